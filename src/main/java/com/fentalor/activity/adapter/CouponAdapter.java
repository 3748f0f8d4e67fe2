/*
 * Lists saved coupon authorizations as rows of item_list_setting, each with a serial code, an auth
 * type label, a default checkbox and a remove icon. setItems copies the entries the adapter reads
 * from, and getView binds one row, striking through disabled entries. Row actions do not change
 * data here: choosing a default and deleting are both passed to the MessageActionListener.
 * setItems does not call notifyDataSetChanged, so the caller must refresh the list after it.
 */
package com.fentalor.activity.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fentalor.activity.listener.MessageActionListener;
import com.fentalor.mangotplayer.R;

import app.store.MediaRepository;
import app.dialog.DialogHelper;
import app.dialog.DialogListener;
import app.model.AuthInfo;
import app.layout.ViewScaler;

import java.util.ArrayList;

public class CouponAdapter extends BaseAdapter {

  private Context context = null;
  private Activity activity = null;

  private ArrayList<AuthInfo> items = new ArrayList<>();

  private MessageActionListener callback = null;

  public CouponAdapter(Context context, Activity activity, MessageActionListener callback) {


    LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    this.context = context;
    this.activity = activity;

    this.callback = callback;

  }

  /**
   * Copies the entries into the adapter's own list, so later adds or removes in the caller's list
   * are not seen; clearing first makes each call a full replace.
   */
  public void setItems(ArrayList<AuthInfo> items) {
    this.items.clear();
    this.items.addAll(items);
  }

  @Override
  public int getCount() {
    return items.size();
  }

  /**
   * getItem and getItemId both return the position itself, not the AuthInfo.
   */
  @Override
  public Object getItem(int position) {
    return position;
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    // A recycled row already has its layout inflated and scaled, so only a null convertView
    // inflates and scales a new one.
    View result = convertView;
    if(result == null) {
      LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      result = inflater.inflate(R.layout.item_list_setting, parent, false);
      LinearLayout itemGroup = (LinearLayout)result.findViewById(R.id.item_setting_group);
      new ViewScaler(itemGroup, context, activity);
    }

    TextView serial = (TextView)result.findViewById(R.id.serial);
    TextView authType = (TextView)result.findViewById(R.id.auth_type);
    CheckBox basic = (CheckBox)result.findViewById(R.id.basic);
    ImageView remove = (ImageView)result.findViewById(R.id.remove);

    AuthInfo item = items.get(position);

    // Types 1, 2 and 3 map to the NFC, QR code and serial labels; any other value leaves the label
    // empty.
    String authTypeVal = "";
    switch(item.getAuthType()) {
      case 1:
        authTypeVal = context.getResources().getString(R.string.coupon_nfc);
        break;
      case 2:
        authTypeVal = context.getResources().getString(R.string.coupon_qrcode);
        break;
      case 3:
        authTypeVal = context.getResources().getString(R.string.coupon_serial);
        break;
    }

    // An enable value of 1 shows plain text; any other value wraps both texts in a strikethrough
    // with a colored font. Both paths go through Html.fromHtml, so markup inside the serial code
    // is rendered as HTML.
    if(item.getEnable() == 1) {
      serial.setText(Html.fromHtml(item.getSerialCode()));
      authType.setText(Html.fromHtml(authTypeVal));
    } else {
      serial.setText(Html.fromHtml("<s><font color='#782032'>"+item.getSerialCode()+"</font></s>"));
      authType.setText(Html.fromHtml("<s><font color='#782032'>"+authTypeVal+"</font></s>"));
    }

    if(item.getCheckYn().equals("Y")) {
      basic.setChecked(true);
    } else {
      basic.setChecked(false);
    }

    // Taken after the box is set from the data, so it records the stored default state of this
    // row, not the state after a tap.
    final boolean prevState = basic.isChecked();

    basic.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {

        MediaRepository mediaDB = new MediaRepository();
        // The CheckBox has already toggled itself by the time onClick runs. A tap that leaves it
        // checked, or that unchecks a box stored as checked, reports this serial as the chosen
        // one; the listener is replaced on every bind, so position refers to the row currently
        // shown.
        if(basic.isChecked() || (prevState && !basic.isChecked())) {
          callback.onAuthSelected(items.get(position).getSerialCode());
        } else {
          // Otherwise the row is redrawn from the stored data instead of keeping the tapped box
          // state.
          if(mediaDB.countAuths() == 1 || prevState) {
            notifyDataSetChanged();
          }
        }
      }
    });

    remove.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {

        DialogHelper.showConfirmDialog(context, activity,
            context.getResources().getString(R.string.dialog_coupon_delete_title),
            "'"+items.get(position).getSerialCode()+"' "+context.getResources().getString(R.string.dialog_coupon_delete_message),
            context.getResources().getString(R.string.dialog_coupon_delete_delete),
            context.getResources().getString(R.string.dialog_coupon_delete_cancel), new DialogListener() {
          @Override
          public void onConfirm() {

          }

          @Override
          public void onInput(String result) {

          }

          // The delete request is sent from onCancel, while onConfirm and onInput do nothing;
          // which dialog button leads to onCancel is decided inside DialogHelper.
          @Override
          public void onCancel() {
            callback.onAuthDeleteRequested(items.get(position).getSerialCode());
          }
        });
      }
    });

    return result;
  }
}
