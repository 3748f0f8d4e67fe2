/*
 * A popup that lists the rows of AlbumTypeAdapter. The tapped row's position is returned to the
 * caller under the extra "result". A tap on the background group closes the popup without setting
 * a result. The views are built only when isValid passes; otherwise no content view is set.
 */
package com.fentalor.activity.popup;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.fentalor.activity.RootActivity;
import com.fentalor.activity.adapter.AlbumTypeAdapter;
import com.fentalor.mangotplayer.R;
import app.layout.ViewScaler;

public class AlbumTypePopupActivity extends RootActivity
    implements View.OnClickListener, AdapterView.OnItemClickListener {

    private ListView listView = null;
    private AlbumTypeAdapter adapter = null;

    private void initViews() {

        LinearLayout layout_group = (LinearLayout)findViewById(R.id.layout_group);
        new ViewScaler(layout_group, this, this);
        // The background group is the click target that closes the popup.
        layout_group.setOnClickListener(this);

        // ListView
        listView = (ListView)findViewById(R.id.album_list);
        adapter = new AlbumTypeAdapter(this, this);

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
        // When isValid fails, listView and adapter stay null and no listeners are attached.
        if (isValid()) {
            setContentView(R.layout.popup_albumtype);
            initViews();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent();
        intent.putExtra("result", position);
        // The caller receives result code 6401 (0x1901) rather than RESULT_OK. The row position
        // under "result" is 0-based.
        setResult(0x1901, intent);
        finish();
    }

    @Override
    protected void onPause() {

        super.onPause();
        // Zero animations make the popup leave without a transition.
        overridePendingTransition(0,0);
    }
}
