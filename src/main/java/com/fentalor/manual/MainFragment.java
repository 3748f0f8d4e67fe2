/*
 * Builds the manual's front page: buttons that each ask the host navigator for one topic page, a
 * label that opens the privacy policy in a browser, a frame animation and an opt-out check box.
 * onAttach reads from the host whether the manual was opened from a menu; it runs before
 * onCreateView, so the check box can be hidden on first inflation. Toggling the check box writes
 * today's date and moves a counter in preferences. Each click goes first to the base class, which
 * acts only on the close button, then to this class's own switch.
 */
package com.fentalor.manual;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import app.net.AgreementChecker;

import com.fentalor.lib.PreferenceUtil;
import com.fentalor.mangotplayer.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class MainFragment extends ManualFragment implements CompoundButton.OnCheckedChangeListener {

    /**
     * Set in initViews; onCreateView hides it when hideNotAgain is true.
     */
    private CheckBox noAgainCheckBox = null;
    /**
     * Copied from ManualMainActivity.isMenuCall() in onAttach; stays false when the host is any
     * other activity.
     */
    private boolean hideNotAgain     = false;


    /*________________________________________________________________________________________________
      Java Override	 */

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if(rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_manual_main, container, false);
            initViews();

            // Checked only on the first inflation, since a kept rootView skips this whole block.
            if(hideNotAgain) {
                noAgainCheckBox.setVisibility(View.GONE);
            }
        }
        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if(getActivity() != null && getActivity() instanceof ManualNavigator) {
            listener = (ManualNavigator)getActivity();
        }
        // onAttach precedes onCreateView, so the flag is already known when the check box is
        // built.
        if(getActivity() != null && getActivity() instanceof ManualMainActivity) {
            hideNotAgain = ((ManualMainActivity)getActivity()).isMenuCall();
        }
    }

	/*________________________________________________________________________________________________
      android.widget.CompoundButton.OnCheckedChangeListener Override	 */

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        // The date string uses the device's default time zone and locale.
        Calendar c = Calendar.getInstance();
        String dateStr = new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());

        int count = 0;

        // Checking stores today's date and adds one to the counter; a negative stored count is
        // first reset to 0, so the stored result is at least 1.
        if(isChecked) {
            PreferenceUtil.putStringPref(getContext(), "MENUAL_DISPLAY_DATE_KEY", dateStr);

            count = PreferenceUtil.getIntPref(getContext(), "MENUAL_DISPLAY_COUNT_KEY", 0);
            if(count < 0) {
                count = 0;
            }
            count++;
            PreferenceUtil.putIntPref(getContext(), "MENUAL_DISPLAY_COUNT_KEY", count);
        } else {
            // Unchecking blanks the date and subtracts one from the counter: a stored 2 becomes 1,
            // a stored 0 becomes -1, and a stored negative value becomes 0.
            PreferenceUtil.putStringPref(getContext(), "MENUAL_DISPLAY_DATE_KEY", "");

            count = PreferenceUtil.getIntPref(getContext(), "MENUAL_DISPLAY_COUNT_KEY", 0);
            if(count >= 0) {
                count--;
            } else {
                count = 0;
            }
            PreferenceUtil.putIntPref(getContext(), "MENUAL_DISPLAY_COUNT_KEY", count);

        }

    }

	/*________________________________________________________________________________________________
	  android.view.View.OnClickListener Override	 */

    @Override
    public void onClick(View v) {
        // The base class handles close_btn; that id then falls to this switch's default case.
        super.onClick(v);

            int viewId = v.getId();
            switch (viewId) {
                // Each button asks the navigator to swap in one topic page; listener must have
                // been set in onAttach.
                case R.id.manual_main_menu_div_btn : listener.showMenuDiv();    break;
                case R.id.manual_main_search_btn   : listener.showSearch();     break;
                case R.id.manual_main_search_save_btn : listener.showSearchSave(); break;
                case R.id.manual_main_menu_func_btn   : listener.showMenuFunc();     break;
                case R.id.manual_main_jacket_btn   : listener.showJacket();     break;
                case R.id.manual_main_myalbum_btn  : listener.showMyAlbum();    break;
                // The browser is opened only when the network state differs from DISCONNECTED_STATE.
                // With DISCONNECTED_STATE a short toast is shown instead.
                case R.id.privacy:
				{
					// 취급방침보기
					if(AgreementChecker.getNetworkState(getContext()) != AgreementChecker.DISCONNECTED_STATE) {
						Intent intent;
						intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.vendor.example/AndroidPrivacyPolicy/privacy_policy_android_kor_mangot.html"));

						getActivity().startActivity(intent);
						// Passing 0, 0 turns off the activity transition animation for the browser
						// launch.
						getActivity().overridePendingTransition(0, 0);
					} else {
						Toast.makeText(getContext(), "개인정보취급방침 URL로 이동할 수 없습니다. 네트워크를 활성화해 주세요.", Toast.LENGTH_SHORT).show();
					}
				} break;
                default : break;
            }
    }

    /*________________________________________________________________________________________________
      Initialize UI Elements	 */

    protected void initViews() {
        // The base call scales layout_group and wires the close button before this page's own
        // views are set up.
        super.initViews();

        noAgainCheckBox = (CheckBox)rootView.findViewById(R.id.notagain);
        // The listener is set after inflation, so the check box's initial state from the layout
        // does not trigger onCheckedChanged.
        noAgainCheckBox.setOnCheckedChangeListener(this);

        ImageButton menuDivBtn     = (ImageButton)rootView.findViewById(R.id.manual_main_menu_div_btn);
        menuDivBtn.setOnClickListener(this);

        ImageButton searchBtn      = (ImageButton)rootView.findViewById(R.id.manual_main_search_btn);
        searchBtn.setOnClickListener(this);

        ImageButton searchSaveBtn  = (ImageButton)rootView.findViewById(R.id.manual_main_search_save_btn);
        searchSaveBtn.setOnClickListener(this);

        ImageButton menuFuncBtn    = (ImageButton)rootView.findViewById(R.id.manual_main_menu_func_btn);
        menuFuncBtn.setOnClickListener(this);

        ImageButton myAlbumBtn     = (ImageButton)rootView.findViewById(R.id.manual_main_myalbum_btn);
        myAlbumBtn.setOnClickListener(this);

        ImageButton jacketBtn      = (ImageButton)rootView.findViewById(R.id.manual_main_jacket_btn);
        jacketBtn.setOnClickListener(this);

        TextView   privacyLabel = (TextView)rootView.findViewById(R.id.privacy);
        privacyLabel.setOnClickListener(this);

        ImageView  mangotAni    = (ImageView)rootView.findViewById(R.id.manual_mangot_ani);
        mangotAni.setVisibility(View.VISIBLE);
        mangotAni.setBackgroundResource(R.drawable.gif_frame);

        // The cast needs gif_frame to be an animation-list drawable; start() then plays it by that
        // drawable's own settings.
        AnimationDrawable frameAnimation = (AnimationDrawable) mangotAni.getBackground();
        frameAnimation.start();

    }
}
