/*
 * A popup that shows the sort choices of AlignAdapter for the layout type given in the layout_type
 * extra. A tapped row is not returned as an activity result. Its position goes straight to the
 * running PlayerMainActivity instance through updateMainFragment, and then the popup closes. A tap
 * on the background group closes it without any change.
 */
package com.fentalor.activity.popup;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.fentalor.activity.PlayerMainActivity;
import com.fentalor.activity.RootActivity;
import com.fentalor.activity.adapter.AlignAdapter;
import com.fentalor.mangotplayer.R;
import app.layout.ViewScaler;

public class AlignPopupActivity extends RootActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    private ListView listView = null;
    private AlignAdapter adapter = null;
    /**
     * 6 stays in force when the extra is missing.
     */
    private int layoutType = 6;

    private void initViews() {
        LinearLayout layout_group = (LinearLayout)findViewById(R.id.layout_group);
        new ViewScaler(layout_group, this, this);
        layout_group.setOnClickListener(this);

        // ListView
        listView = (ListView)findViewById(R.id.align_list);
        adapter = new AlignAdapter(this, this, layoutType);

        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_group:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isValid()) {
            setContentView(R.layout.popup_align);
            Intent intent = getIntent();
            // This is read before initViews because the adapter is built with this type.
            layoutType = intent.getIntExtra("layout_type", 6);
            initViews();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        try {
            // With no main activity instance the choice is dropped. Any exception from the update
            // is printed, and finish still runs.
            if (PlayerMainActivity.instance != null)
                PlayerMainActivity.instance.updateMainFragment(layoutType, position);
        } catch (Exception e) {
            e.printStackTrace();
        }

        finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Zero animations make the popup close without a transition.
        overridePendingTransition(0,0);
    }
}
