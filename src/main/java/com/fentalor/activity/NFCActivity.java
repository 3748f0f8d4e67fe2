package com.fentalor.activity;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.Window;
import android.widget.Toast;

import com.fentalor.mangotplayer.R;

public class NFCActivity extends Activity {

	private NfcAdapter nfcAdapter = null;
	
	
	private void handleIntent(Intent intent) {
		
		if (NfcAdapter.ACTION_NDEF_DISCOVERED.equals(intent.getAction()) || 
				NfcAdapter.ACTION_TAG_DISCOVERED.equals(intent.getAction())) {
			
			Parcelable[] rawMsgs = intent.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES);
			NdefMessage msg = null;
			
			if (rawMsgs != null && rawMsgs.length > 0)
				msg = (NdefMessage) rawMsgs[0];
			
			if (msg == null) {
				Toast.makeText(this, R.string.message_cant_read_tag, Toast.LENGTH_SHORT).show();
				return;
			}
			
			NdefRecord[] records = msg.getRecords();
			
			for (NdefRecord record: records) {
				
				String payload = new String(record.getPayload());
				
				if (payload.startsWith("\u0002en")) {
					payload = payload.replace("\u0002en", "");
				}
				
				if (payload.equals("com.fentalor.mangotplayer"))
					continue;
				if (payload.length() < 16) {
					Toast.makeText(this, R.string.message_invaild_coupon, Toast.LENGTH_SHORT).show();
					return;
				}
				
				PlayerMainActivity.instance.requestNfcAuth(payload);
				
				finish();
				
				return;
			}
		}
		else {
			Toast.makeText(this, R.string.message_cant_read_tag, Toast.LENGTH_SHORT).show();
		}
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        
		setContentView(R.layout.activity_nfc);

		nfcAdapter = NfcAdapter.getDefaultAdapter(this);
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		Intent target = new Intent(this, NFCActivity.class).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		IntentFilter iFilter = new IntentFilter(NfcAdapter.ACTION_TAG_DISCOVERED);
		IntentFilter[] mFilters = new IntentFilter[] {iFilter,};
		PendingIntent pIntent = PendingIntent.getActivity(this, 0, target, 0);

		if (nfcAdapter != null)
			nfcAdapter.enableForegroundDispatch(this, pIntent, mFilters, null);	
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		
		handleIntent(intent);
		
	}
	
	@Override
	protected void onPause() {
		
		super.onPause();
		
		if (nfcAdapter != null)
			nfcAdapter.disableForegroundDispatch(this);
	}
	
	@Override
	public void setRequestedOrientation(int requestedOrientation) {
		if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
			super.setRequestedOrientation(requestedOrientation);
		}
	}

}
