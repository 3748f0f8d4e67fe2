/*
 * Lists stored messages from MediaRepository and shows a "nothing" text instead when there are
 * none. Views are inflated and wired only once, and every resume refreshes the rows and the empty
 * state. A long press opens a confirm dialog, and its onCancel callback deletes that row's message
 * and then reloads the list. The close button forwards to the host activity that onAttach stored
 * as listener.
 */
package com.fentalor.activity.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import app.dialog.DialogHelper;
import app.dialog.DialogListener;
import app.store.MediaRepository;

import com.fentalor.activity.adapter.MessageListAdapter;
import com.fentalor.activity.listener.MessageBoxListener;
import com.fentalor.mangotplayer.R;

import java.util.ArrayList;

import app.model.LinkInfo;

public class MessageBoxFragment extends BaseFragment implements AdapterView.OnItemLongClickListener
{

    private TextView emptyView = null;
    private ListView listView = null;
    private MessageListAdapter adapter = null;

    /**
     * Keeps exactly one of emptyView and listView visible; a count of 0 shows the empty text and
     * hides the list.
     */
    private void updateEmptyState() {
        if (this.adapter.getCount() > 0) {
            this.emptyView.setVisibility(TextView.GONE);
            this.listView.setVisibility(ListView.VISIBLE);
        } else {
            this.emptyView.setVisibility(TextView.VISIBLE);
            this.listView.setVisibility(ListView.GONE);
        }
    }

    /**
     * Builds a new MediaRepository on each call and swaps the adapter's items, and
     * notifyDataSetChanged makes the ListView redraw with the new rows.
     */
    private void loadMessages() {
        ArrayList<LinkInfo> messages = new MediaRepository().getMessages();
        this.adapter.setItems(messages);
        this.adapter.notifyDataSetChanged();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView is kept across view recreation, so inflation and initViews run only on the
        // first call and later calls return the same view.
        if (this.rootView == null) {
            this.rootView = inflater.inflate(R.layout.fragment_messagebox, container, false);
            this.initViews();
        }
        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // listener is set only when getActivity() is a MessageBoxListener; otherwise it stays null.
        if (this.getActivity() != null && this.getActivity() instanceof MessageBoxListener) {
            this.listener = (MessageBoxListener) this.getActivity();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads the list and scrolls back to the top each time onResume runs.
        this.refresh();
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        // Relies on the host activity implementing MessageBoxListener, because otherwise listener
        // is still null here.
        if (view.getId() == R.id.btn_close) {
            this.listener.close();
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> adapterView, View view, final int position, long id)
    {
        DialogHelper.showConfirmDialog(
                this.getContext(),
                this.getActivity(),
                this.getContext().getResources().getString(R.string.dialog_message_title),
                this.getContext().getResources().getString(R.string.dialog_message_message),
                this.getContext().getResources().getString(R.string.dialog_message_delete),
                this.getContext().getResources().getString(R.string.dialog_message_cancel),
                new DialogListener()
                {
                    @Override
                    public void onConfirm() {

                    }

                    @Override
                    public void onInput(String input) {

                    }

                    @Override
                    public void onCancel() {
                        // The position was captured when the dialog opened, so the id is read at
                        // that index of the adapter's current items.
                        new MediaRepository().deleteMessage(adapter.getIdAt(position));
                        loadMessages();
                        updateEmptyState();
                    }
                });
        // Returning true consumes the long press, so no item click follows it.
        return true;
    }

    @Override
    protected void initViews() {
        super.initViews();
        // 初始化显示内容
        ImageButton btnClose = this.rootView.findViewById(R.id.btn_close);
        btnClose.setOnClickListener(this);

        TextView navTile = this.rootView.findViewById(R.id.nav_title);
        navTile.setText(R.string.fragment_title_message);

        this.emptyView = this.rootView.findViewById(R.id.nothing_data);
        this.listView = this.rootView.findViewById(R.id.message_list);

        // The adapter starts without items, so the list stays empty until refresh fills it on
        // resume.
        this.adapter = new MessageListAdapter(this.getContext(), this.getActivity());
        this.listView.setAdapter(this.adapter);
        this.listView.setOnItemLongClickListener(this);
    }

    /**
     * Depends on initViews having set adapter, listView and emptyView, and runs the reload before
     * the visibility check so the check sees the new count.
     */
    public void refresh() {
        this.resetList();
        this.updateEmptyState();
    }

    /**
     * 重置列表
     */
    public void resetList() {
        this.loadMessages();
        // Loading runs first, so the jump to row 0 at offset 0 applies to the new rows.
        this.listView.setSelectionFromTop(0, 0);
    }
}
