/*
 * Drives the side drawer of the player screen. It fills the header with the app version, installs
 * the list adapter, then scales and sizes the drawer, and listens both to list clicks and to
 * drawer state changes. Each state change refreshes the list and re-reads the checked
 * authorization, then shows or hides the formatted serial and the expiry date. A list click is
 * routed by the clicked view's id either to the manual activity or to
 * SelectionListener.showFragmentById, and then the drawer closes without animation. Callers need
 * not keep the instance, since the DrawerLayout and the ListView hold it as their listener.
 */
package com.fentalor.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.drawerlayout.widget.DrawerLayout;

import app.layout.LayoutUtil;
import app.layout.ViewScaler;
import app.model.AuthInfo;
import app.store.MediaRepository;
import com.fentalor.activity.adapter.DrawerMenuAdapter;
import com.fentalor.activity.listener.SelectionListener;
import com.fentalor.lib.AppGlobals;
import com.fentalor.mangotplayer.R;
import com.fentalor.manual.ManualMainActivity;

public class DrawerMenu implements AdapterView.OnItemClickListener, DrawerLayout.DrawerListener {
    private Context context = null;
    private Activity activity = null;
    private View menuView = null;
    private DrawerLayout drawerLayout = null;
    private ListView menuList = null;
    private DrawerMenuAdapter menuAdapter = null;
    private SelectionListener listener = null;
    private TextView serialText = null;
    private TextView expireText = null;

    public DrawerMenu(Context context, Activity activity, View view, DrawerLayout layout, SelectionListener listener) {
        this.context = context;
        this.activity = activity;
        this.menuView = view;
        this.drawerLayout = layout;
        this.listener = listener;
        // These two views are left as the layout sets them until the first drawer state change
        // fills or hides them.
        this.serialText = (TextView)this.menuView.findViewById(R.id.user_serial);
        this.expireText = (TextView)this.menuView.findViewById(R.id.expire_date);
        TextView versionText = (TextView)this.menuView.findViewById(R.id.version);
        try {
            PackageManager manager = this.context.getPackageManager();
            PackageInfo info = manager.getPackageInfo(this.context.getPackageName(), 0);
            String version = info.versionName;
            // A null or empty versionName leaves the version view with its layout text; otherwise
            // the name is shown with a "v" prefix.
            if (version != null) {
                if (version.isEmpty() == false) {
                    versionText.setText("v" + version);
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            // Looking up this app's own package should not fail; if it does, only the version
            // label is skipped and the drawer is still built.
            e.printStackTrace();
        }
        menuList = (ListView)menuView.findViewById(R.id.list_menu);
        menuAdapter = new DrawerMenuAdapter(context, activity);
        menuList.setAdapter(menuAdapter);
        // Clicks on menu rows come back to onItemClick below.
        menuList.setOnItemClickListener(this);

        LinearLayout mainLayout = (LinearLayout)menuView.findViewById(R.id.layout_group);
        // The ViewScaler is built only for what its constructor does to the group; the instance is
        // not kept.
        new ViewScaler(mainLayout, this.context, this.activity);

        // This registration is what makes onDrawerStateChanged run; without it the serial and
        // expiry lines keep their initial layout text.
        drawerLayout.addDrawerListener(this);

        // Set the width of the drawer menu.
        ViewGroup.LayoutParams layoutParam = view.getLayoutParams();
        // Overrides the layout width with 540 passed through LayoutUtil.scaleSize; getLayoutParams
        // must not return null, so the view must already carry layout params from its parent.
        layoutParam.width = (int)LayoutUtil.scaleSize(540.0f);
        view.setLayoutParams(layoutParam);
    }

    private void closeDrawer() {
        // The false argument closes the left drawer immediately, with no slide animation.
        drawerLayout.closeDrawer(Gravity.LEFT, false);
    }

    // Refreshes the menu and the serial / expire date info.
    @Override
    public void onDrawerStateChanged(int newState)
    {
        // DrawerLayout reports each move between idle, dragging and settling, so one open or close
        // can run this refresh several times.
        this.menuAdapter.notifyDataSetChanged();
        MediaRepository mediaRepository = new MediaRepository();
        AuthInfo info = mediaRepository.getCheckedAuth();
        // A null result means there is no checked authorization, so both lines are hidden below.
        if (info != null) {
            String serialKey = info.getSerialCode();
            // Only a 16-character code is grouped; for example "ABCD1234EFGH5678" becomes
            // "ABCD-1234-EFGH-5678". Other lengths are shown unchanged.
            if (info.getSerialCode().length() == 16) {
                try {
                    serialKey = serialKey.substring(0, 4) + "-" + serialKey.substring(4, 8) + "-" + serialKey.substring(8, 12) + "-" + serialKey.substring(12, 16);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            serialText.setVisibility(View.VISIBLE);
            expireText.setVisibility(View.VISIBLE);

            serialText.setText(serialKey);
            // The expiry line is the menu_expire string, then " : ", then the date exactly as
            // AuthInfo returns it.
            expireText.setText(this.context.getResources().getString(R.string.menu_expire) + " : " + info.getExpireDate());
        } else {
            serialText.setVisibility(View.GONE);
            expireText.setVisibility(View.GONE);

            // Clearing the text as well as hiding it keeps old values from showing if the views
            // are made visible again.
            serialText.setText("");
            expireText.setText("");
        }
    }

    @Override
    public void onDrawerOpened(View drawerView) {}

    @Override
    public void onDrawerSlide(View drawerView, float slideOffset) {}

    @Override
    public void onDrawerClosed(View drawerView) {}

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The match is on the clicked row view's id, not its position; the same numbers are passed
        // to showFragmentById, which PlayerMainActivity maps to settings (112), message box (80)
        // and request (96).
        switch (view.getId()) {
            // manual
            case 144:
                // menucall is true here, while PlayerMainActivity passes false when it opens the
                // manual on its own.
                activity.startActivity(new Intent(context, ManualMainActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).putExtra("menucall", true));
                // Passing 0 and 0 turns off the activity transition animation.
                activity.overridePendingTransition(0, 0);
                break;
            // message box
            case 80:
                listener.showFragmentById(80);
                break;
            // request
            case 96:
                String serialKey = AppGlobals.getSerialCode();
                // With no serial the request screen is not opened and a toast is shown instead;
                // the drawer still closes after the switch.
                if (serialKey.isEmpty() == true) {
                    Toast.makeText(context, R.string.message_unrigister, Toast.LENGTH_SHORT).show();
                } else {
                    listener.showFragmentById(96);
                }
                break;
            // setting
            case 112:
                listener.showFragmentById(112);
                break;
            default:
                // Unknown ids return before closeDrawer, so the drawer stays open.
                return;
        }
        closeDrawer();
    }
}
