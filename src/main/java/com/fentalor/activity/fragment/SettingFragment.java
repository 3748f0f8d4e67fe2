/*
 * Settings screen that lists the stored authorization entries (coupon, QR and NFC serial codes),
 * keeps two on/off preferences, shows an advertisement pager and lets the user add, select or
 * delete entries. Every add path (typed coupon, QR result, NFC tag, or a serial left in AppGlobals
 * by an incoming intent) goes through requestAuth to ApiClient, which reports back through the
 * ApiListener callbacks here. onAccessCode stores a new entry, and the first entry is selected and
 * logged in at once; onLogin then updates its expiry or clears the saved token. Deletions and some
 * error results go through removeLocalAuth, which picks another entry to log in or clears the
 * token when none remain. Views are built once in initViews, and refreshList must run after every
 * repository change so the adapter and the empty-state layout stay in step.
 */
package com.fentalor.activity.fragment;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.nfc.NfcAdapter;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import app.model.AccessToken;
import app.model.AuthInfo;
import app.model.PagedResult;
import app.auth.AuthTokenStore;
import app.dialog.DialogHelper;
import app.dialog.DialogListener;
import app.net.ApiClient;
import app.net.ApiListener;
import app.store.MediaRepository;

import com.fentalor.activity.NFCActivity;
import com.fentalor.activity.QRCodeActivity;
import com.fentalor.activity.adapter.AdvPagerAdapter;
import com.fentalor.activity.adapter.CouponAdapter;
import com.fentalor.activity.listener.MessageActionListener;
import com.fentalor.activity.listener.MessageBoxListener;
import com.fentalor.lib.AppGlobals;
import com.fentalor.lib.PreferenceUtil;
import com.fentalor.mangotplayer.R;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

public class SettingFragment extends BaseFragment
        implements CompoundButton.OnCheckedChangeListener, MessageActionListener, ApiListener{
    /**
     * Shown in place of the list when the adapter has no entries; refreshList switches between the
     * two.
     */
    protected LinearLayout emptyLayout = null;
    protected ListView listView = null;
    /**
     * Backs listView and receives this fragment as its MessageActionListener, so row actions come
     * back through onAuthSelected and onAuthDeleteRequested.
     */
    protected CouponAdapter authAdapter = null;
    private ViewPager adPager = null;
    /**
     * Created with one page in initViews and replaced by applyAdCount once the server count
     * arrives.
     */
    private AdvPagerAdapter adPagerAdapter = null;
    /**
     * Reused across refreshes: it is cleared and refilled in place, then handed back to the
     * adapter.
     */
    private ArrayList<AuthInfo> authList = null;
    /**
     * Visible only while AppGlobals holds a non-empty serial code; see updateCloseButton.
     */
    private ImageButton closeButton = null;


    /**
     * The result comes back asynchronously in onAccessCode, or in onError on failure.
     */
    private void requestAuth(int mode, String value) {
        new ApiClient(getContext(), this).requestAccessCode(value, mode);
    }

    /**
     * Takes the trimmed text fetched by fetchAdCount. For example, "3" builds a new three-page
     * adapter, while "0", "-2" or text that does not parse leaves the current adapter in place; a
     * NumberFormatException is caught and only logged.
     */
    private void applyAdCount(String count) {
        try {
            int totalCount = Integer.parseInt(count);
            if (totalCount > 0) {
                // adPagerAdapter is set in initViews before fetchAdCount starts, so this check
                // passes whenever the views have been built.
                if (adPagerAdapter != null) {
                    adPagerAdapter = null;
                    adPagerAdapter = new AdvPagerAdapter(getContext(), totalCount);
                    adPager.setAdapter(adPagerAdapter);
                    adPagerAdapter.notifyDataSetChanged();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Drops the entry locally and then keeps one entry selected. If entries remain but none is
     * checked, the first one is checked and logged in; if none remain, the saved token is cleared
     * and the music group hidden.
     */
    private void removeLocalAuth(String serialCode) {
        MediaRepository repository = new MediaRepository();
        repository.removeAuth(serialCode);

        // The list is refreshed before the repository is queried again, so the screen already
        // reflects the removal while the follow-up login is pending.
        refreshList();
        authAdapter.notifyDataSetChanged();

        if (repository.countAuths() > 0) {
            int count = repository.countCheckedAuths();
            if (count == 0) {
                String serial = repository.getFirstSerialCode();

                // The entry is marked checked before login so the refreshed list shows it as
                // selected; the login result arrives in onLogin.
                repository.setCheckedSerial(serial);
                new ApiClient(getContext(), this).login(serial, true);
            }
        } else {
            new AuthTokenStore().saveToken(getContext(), null);
            refreshList();
            listener.hideMusicGroup();
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    private boolean checkCameraPermission() {
        // Below Android 6.0 the permission is granted at install time, so no runtime check is
        // needed.
        if (Build.VERSION_CODES.M > Build.VERSION.SDK_INT) {
            return true;
        }
        if (ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.CAMERA) == PackageManager.PERMISSION_DENIED) {
            // Returns false after asking, so the QR screen does not open on this tap; the user
            // must tap again once the permission is granted.
            requestCameraPermission();
            return false;
        } else {
            return true;
        }
    }

    private void updateCloseButton() {
        // A serial code is present only after a successful selection elsewhere in the app, and the
        // close button lets the user leave settings only in that state.
        if (AppGlobals.getSerialCode().isEmpty()) {
            closeButton.setVisibility(View.GONE);
        } else {
            closeButton.setVisibility(View.VISIBLE);
        }
    }

    private void fetchAdCount() {
        // Runs the download on the shared thread pool so it does not wait behind other AsyncTasks
        // on the default serial executor.
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                HttpURLConnection httpURLConnection = null;
                try {
                    URL url = new URL("https://www.vendor.example/music/advertisement_count.txt");
                    httpURLConnection = (HttpURLConnection)url.openConnection();
                    httpURLConnection.setReadTimeout(10000);
                    httpURLConnection.setConnectTimeout(15000);
                    httpURLConnection.setUseCaches(false);
                    httpURLConnection.setDoInput(true);

                    InputStream inputStream = httpURLConnection.getInputStream();
                    if (inputStream != null) {
                        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
                        String line = "";
                        String result = "";
                        // Lines are joined without separators, so "3\n" becomes "3"; any
                        // surrounding whitespace is trimmed later in onPostExecute.
                        while ((line = bufferedReader.readLine()) != null) {
                            result += line;
                        }
                        inputStream.close();
                        return result;
                    }
                } catch (Exception e) {
                    // Network and read failures fall through to return null, which onPostExecute
                    // ignores, so the pager keeps its single page.
                    Log.e("log_tag", "Error converting result " + e.toString());
                } finally {
                    // Disconnecting also closes the stream that a failed read left open.
                    if (httpURLConnection != null) {
                        httpURLConnection.disconnect();
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(String count) {
                // onPostExecute runs on the main thread, which is why the pager adapter can be
                // replaced here.
                if (count != null) {
                    try {
                        applyAdCount(count.trim());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void refreshList() {
        if (authList == null) {
            authList = new ArrayList<AuthInfo>();
        }

        // MediaRepository fills the list passed to it, so the old contents are cleared first to
        // avoid duplicate rows.
        authList.clear();
        (new MediaRepository()).loadAuths(authList, false);
        authAdapter.setItems(authList);
        authAdapter.notifyDataSetChanged();


        // emptyLayout and listView are never visible together: an empty repository shows only the
        // placeholder.
        if (authAdapter.getCount() == 0) {
            emptyLayout.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        } else {
            emptyLayout.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Both branches send the same request; the outcome is delivered to the host activity's
     * onRequestPermissionsResult with request code 928.
     */
    private void requestCameraPermission() {
        if (ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                    Manifest.permission.CAMERA)) {
                ActivityCompat.requestPermissions(getActivity(),
                        new String[] {Manifest.permission.CAMERA},
                        928);
            } else {
                ActivityCompat.requestPermissions(getActivity(),
                        new String[]{Manifest.permission.CAMERA},
                        928);
            }
        }
    }

    private void openNfc() {
        NfcAdapter nfcAdapter = NfcAdapter.getDefaultAdapter(getActivity());
        // A null adapter means the device has no NFC hardware, which gets a different message from
        // NFC being switched off.
        if (nfcAdapter == null) {
            Toast toast = Toast.makeText(getActivity(), R.string.message_nfc_not_another, Toast.LENGTH_SHORT);
            toast.show();
        }
        else {
            if (!nfcAdapter.isEnabled()) {
                Toast toast = Toast.makeText(getActivity(), R.string.message_nfc_not_work, Toast.LENGTH_SHORT);
                toast.show();
            }
            else {
                Intent intent = new Intent(getActivity(), NFCActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                getActivity().startActivity(intent);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated and wired only once and then reused. onDestroyView clears rootView so the next
        // call builds a fresh one.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_setting, container, false);
            initViews();
            updateCloseButton();
        }

        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // listener is assigned only when the host activity implements MessageBoxListener; the
        // callbacks below that call hideMusicGroup, showManualIfNeeded or close depend on this.
        if (getActivity() != null) {
            if (getActivity() instanceof MessageBoxListener) {
                listener = (MessageBoxListener) getActivity();
            }
        }

        // onAttach can run before onCreateView, when closeButton is still null; after that the
        // button state is refreshed on each attach.
        if (closeButton != null) {
            updateCloseButton();
        }
    }

    @Override
    public void onTokenSent(String serialCode) {
    }

    @Override
    public void onLogin(String serialCode, PagedResult<AccessToken> result) {
        // statusCode is compared against 200 and 400 as a result code. Anything else, including
        // null, only shows a failure toast.
        if (result != null && result.statusCode == 200) {
            // On success the expiry from the token is stored with 1 as the last argument, and the
            // host may show its manual.
            MediaRepository repository = new MediaRepository();
            repository.updateAuthExpire(serialCode, result.data.getExpireDate(), 1);
            listener.showManualIfNeeded();
        } else if (result != null && result.statusCode == 400) {
            MediaRepository repository = new MediaRepository();
            // On a 400 result the expiry is kept only if the server sent one, stored with 0 as the
            // last argument, and the token is cleared so playback features are hidden.
            int tokenType = 0;

            if (result.data != null) {
                if (result.data.getExpireDate() != null) {
                    repository.updateAuthExpire(serialCode, result.data.getExpireDate(), tokenType);
                }
            }

            new AuthTokenStore().saveToken(getContext(), null);
            listener.hideMusicGroup();
            updateCloseButton();
        } else {
            Toast.makeText(getActivity(), R.string.message_auth_work_failure, Toast.LENGTH_SHORT).show();
        }

        // Runs for every outcome, so the list reflects expiry changes made above and also the
        // entry selected before login.
        refreshList();
        authAdapter.notifyDataSetChanged();
        updateCloseButton();
    }

    @Override
    public void onLoginError(int errorCode, String message) {
        Toast.makeText(getActivity(), R.string.message_auth_work_failure, Toast.LENGTH_SHORT).show();
        refreshList();
        authAdapter.notifyDataSetChanged();

        // A failed login leaves the entry checked in the repository but hides the music group.
        listener.hideMusicGroup();
    }

    @Override
    public void onAccessCode(PagedResult<AuthInfo> result) {
        if (result != null && result.statusCode == 200) {
            MediaRepository repository = new MediaRepository();
            // The count is read before insertion, so it is zero only when this is the first entry.
            // In this branch the list is refreshed later by onLogin or onLoginError rather than
            // here.
            if (repository.countAuths() == 0) {
                // first auth: select it and log in right away
                repository.insertAuth(result.data);
                repository.setCheckedSerial(result.data.getSerialCode());
                new ApiClient(getContext(), this).login(result.data.getSerialCode(), true);
            }
            else {
                repository.insertAuth(result.data);

                refreshList();
            }
        } else {
            Toast.makeText(getActivity(), R.string.message_auth_upload_failure, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onVerified(String serialCode, PagedResult<String> result) {
        // A 401 result is treated like 200: the local entry is removed either way.
        if (result != null && (result.statusCode == 200
                || result.statusCode == 401)) {
            removeLocalAuth(serialCode);
        }
        else {
            Toast.makeText(getActivity(), R.string.message_auth_delete_failure, Toast.LENGTH_SHORT).show();
        }

        updateCloseButton();
    }

    @Override
    public void onError(int errorCode, String message) {
        // For error code 500 the message string is passed on as the serial code to remove locally.
        if (errorCode == 500) {
            removeLocalAuth(message);
        }
        else {
            refreshList();
            authAdapter.notifyDataSetChanged();
            Toast.makeText(getActivity(), R.string.message_auth_work_failure, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onAuthSelected(String serialCode) {
        MediaRepository repository = new MediaRepository();
        // The choice is stored before the login call, so the repository shows it as checked even
        // if login later fails.
        repository.setCheckedSerial(serialCode);
        new ApiClient(getContext(), this).login(serialCode, true);
    }

    @Override
    public void onAuthDeleteRequested(String serialCode) {
        // Uses the one-argument requestAccessCode overload; its result is handled through the
        // listener callbacks of this fragment.
        new ApiClient(getContext(), this).requestAccessCode(serialCode);
    }

    @Override
    public void onResume() {
        super.onResume();

        // AppGlobals.intentSerial carries a serial from an incoming coupon link or NFC tag into
        // this screen. Checking it in onResume picks it up when the fragment first appears and
        // again when it is brought back.
        if (AppGlobals.intentSerial != null && !AppGlobals.intentSerial.isEmpty()) {
            // The same minimum as typed coupons applies: the trimmed value must exceed 6
            // characters, so "ABC123" is rejected and "ABC1234" accepted.
            if (AppGlobals.intentSerial.trim().length() > 6) {
                int mode = AuthInfo.TYPE_COUPON;
                // Modes match the other entry points (AuthInfo): 1 for NFC, 2 for QR, 3 for typed or
                // linked coupons.
                if (AppGlobals.serialFromNfc) {
                    mode = AuthInfo.TYPE_NFC;
                }
                requestAuth(mode, AppGlobals.intentSerial);
            } else {
                Toast toast = Toast.makeText(getActivity(), R.string.message_invaild_coupon_link, Toast.LENGTH_SHORT);
                toast.show();
            }

            // The globals are cleared in both branches so the same serial is not sent again on the
            // next resume.
            AppGlobals.intentSerial = "";
            AppGlobals.serialFromNfc = false;
        }
    }

    /**
     * Entry point for a scanned QR value, which then follows the same path as a typed coupon.
     */
    public void requestQrCodeAuth(String value) {
        requestAuth(AuthInfo.TYPE_QRCODE, value);
    }

    public void requestNfcAuth(String value) {
        requestAuth(AuthInfo.TYPE_NFC, value);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.lteSwitch:
                // Each switch writes its own preference key at once; initViews restores both,
                // defaulting to true.
                PreferenceUtil.putBooleanPref(getContext(), "SETTING_3GLTE", isChecked);
                break;

            case R.id.messageSwitch:
                PreferenceUtil.putBooleanPref(getContext(), "SETTING_MESSAGE", isChecked);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        switch (v.getId()) {
            case R.id.btn_coupon:
                DialogHelper.showInputDialog(getContext(), getActivity(),
                    getContext().getResources().getString(R.string.dialog_coupon_input_title),
                    getContext().getResources().getString(R.string.dialog_coupon_input_ok),
                    getContext().getResources().getString(R.string.dialog_coupon_input_cancel),
                    "", new DialogListener() {
                        @Override
                        public void onConfirm() {
                        }
                        @Override
                        public void onCancel() {}

                        @Override
                        public void onInput(String inputText) {
                            // The minimum length is measured on the trimmed text, but the text is
                            // sent untrimmed; "  ABC1234 " passes with 7 characters.
                            if (inputText != null && inputText.trim().length() > 6) {
                                requestAuth(AuthInfo.TYPE_COUPON, inputText);
                            } else {
                                Toast.makeText(getActivity(), R.string.message_input_coupon, Toast.LENGTH_SHORT).show();
                            }
                        }
                    }, 1);
                break;

            case R.id.btn_qrcode:
                // When the permission is missing, checkCameraPermission has already requested it
                // and this tap does nothing else.
                if (checkCameraPermission()) {
                    Intent intent = new Intent(getActivity(), QRCodeActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    getActivity().startActivity(intent);
                }
                break;

            case R.id.btn_nfc:
                openNfc();
                break;

            case R.id.privacy:
                Intent privacyPolicyIntent = new Intent(Intent.ACTION_VIEW);
                privacyPolicyIntent.
                        setData(Uri.parse("https://www.vendor.example/music/android_privacy_policy.html"));
                getActivity().startActivity(privacyPolicyIntent);
                break;

            case R.id.btn_close:
                listener.close();
                break;
        }
    }

    @Override
    protected void initViews() {
        super.initViews();

        // Assigned first so updateCloseButton, which onCreateView calls right after initViews,
        // finds the button.
        closeButton = rootView.findViewById(R.id.btn_close);
        closeButton.setOnClickListener(this);

        ((TextView)rootView.findViewById(R.id.nav_title)).setText(R.string.fragment_title_setting);

        Switch lteSwitch = rootView.findViewById(R.id.lteSwitch);
        Switch messageSwitch = rootView.findViewById(R.id.messageSwitch);
        // Listeners are attached before setChecked, so restoring a stored value that differs from
        // the layout default writes that same value back.
        lteSwitch.setOnCheckedChangeListener(this);
        messageSwitch.setOnCheckedChangeListener(this);
        lteSwitch.setChecked(PreferenceUtil.getBooleanPref(getContext(), "SETTING_3GLTE", true));
        messageSwitch.setChecked(PreferenceUtil.getBooleanPref(getContext(), "SETTING_MESSAGE", true));

        emptyLayout = rootView.findViewById(R.id.nothing_layout);
        listView = rootView.findViewById(R.id.auth_list);
        authAdapter = new CouponAdapter(getContext(), getActivity(), this);
        listView.setAdapter(authAdapter);
        // Hidden only until refreshList below sets the correct state from the adapter count.
        emptyLayout.setVisibility(View.GONE);

        Button qrCodeButton = rootView.findViewById(R.id.btn_qrcode);
        qrCodeButton.setOnClickListener(this);

        Button couponButton = rootView.findViewById(R.id.btn_coupon);
        couponButton.setOnClickListener(this);
        TextView privacyPolicyButton = rootView.findViewById(R.id.privacy);
        privacyPolicyButton.setOnClickListener(this);
        Button nfcButton = rootView.findViewById(R.id.btn_nfc);
        nfcButton.setOnClickListener(this);
        // Starts with one page so the pager has content before fetchAdCount finishes or if it
        // fails.
        adPagerAdapter = new AdvPagerAdapter(getContext(), 1);
        adPager = rootView.findViewById(R.id.adv_pager);
        adPager.setAdapter(adPagerAdapter);
        refreshList();
        // Starts the network fetch last, after adPager and its adapter exist for applyAdCount to
        // use.
        fetchAdCount();
    }

    @Override
    public void onDestroyView() {
        if (rootView != null) {
            // Clearing rootView makes onCreateView inflate a new layout and rebind all fields,
            // rather than reusing a view detached from the old container.
            rootView = null;
        }
        super.onDestroyView();
    }
}
