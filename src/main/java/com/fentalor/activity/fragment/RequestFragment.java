/*
 * Song request form: collects a title, singer and album, checks that each is non-blank, and sends
 * them as query parameters of an HTTP GET through NetworkManager while a progress dialog is shown.
 * The request's onResult callback routes into onRequestResult, which reports the outcome, clears
 * the form only on success and dismisses the dialog. initViews wires the close and request buttons
 * to onClick, and onAttach picks up the hosting activity as the MessageBoxListener used for
 * closing.
 */
package com.fentalor.activity.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import app.model.PagedResult;
import app.net.AgreementChecker;
import app.net.ApiResponse;
import app.net.NetworkManager;

import com.fentalor.activity.listener.MessageBoxListener;
import com.fentalor.mangotplayer.R;

import java.net.URLEncoder;

public class RequestFragment extends BaseFragment {
    private EditText titleInput = null;
    private EditText singerInput = null;
    private EditText albumInput = null;
    /**
     * Created for each valid submission in submitRequest and dismissed in onRequestResult; stays
     * null until the first valid submission.
     */
    private ProgressDialog progressDialog = null;

    private void submitRequest() {
        String title = this.titleInput.getText().toString().trim();
        String singer = this.singerInput.getText().toString().trim();
        String album = this.albumInput.getText().toString().trim();

        // Fields are checked in the order title, singer, album, and only the first blank one gets
        // a toast; nothing is sent in that case. Input is trimmed first, so a field holding only
        // spaces counts as empty.
        if (title == null || title.isEmpty()) {
            Toast.makeText(getContext(), R.string.message_input_title, Toast.LENGTH_SHORT).show();
        } else if (singer == null || singer.isEmpty()) {
            Toast.makeText(getContext(), R.string.message_input_singer, Toast.LENGTH_SHORT).show();
        } else if (album == null || album.isEmpty()) {
            Toast.makeText(getContext(), R.string.message_input_album, Toast.LENGTH_SHORT).show();
        } else {
            this.progressDialog = ProgressDialog.show(getContext(), "Please wait...", "Requesting");
            try {
                // Each value is URL-encoded before it goes into the query string, so a title like
                // "a b&c" becomes "a+b%26c" and cannot split into extra parameters.
                title = URLEncoder.encode(title, "UTF-8");
                singer = URLEncoder.encode(singer, "UTF-8");
                album = URLEncoder.encode(album, "UTF-8");
            } catch (Exception e) {
                e.printStackTrace();
            }
            new NetworkManager(getContext(), String.format("http://api.player.example/api/app/requestsong?songTitle=%s&songArtist=%s&songAlbum=%s", title, singer, album)) {

                @Override // app.net.NetworkManager
                public void onResult(boolean isSuccess, ApiResponse apiResponse, String msg) {
                    // A null response counts as a network failure, but it still goes through
                    // onRequestResult so the progress dialog is dismissed.
                    if (apiResponse == null) {
                        AgreementChecker.showNetworkError(RequestFragment.this.getContext());
                        RequestFragment.this.onRequestResult(false);
                        return;
                    }
                    PagedResult pagedResult = new PagedResult();
                    pagedResult.statusCode = apiResponse.statusCode;
                    RequestFragment.this.onRequestResult(isSuccess);
                }
            }.requestGet();
        }
    }

    /**
     * Inputs are cleared only on success, so a failed request can be resent unchanged; the dialog
     * is dismissed on both outcomes.
     */
    private void onRequestResult(boolean isSuccess) {
        if (isSuccess) {
            Toast.makeText(getContext(), R.string.message_request_success, Toast.LENGTH_SHORT).show();
            this.titleInput.setText("");
            this.singerInput.setText("");
            this.albumInput.setText("");
        } else {
            Toast.makeText(getContext(), R.string.message_request_failure, Toast.LENGTH_SHORT).show();
        }
        if (this.progressDialog != null) {
            this.progressDialog.dismiss();
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // The inflated view is kept in rootView, so initViews runs once and later calls return the
        // same view with its field references intact.
        if (this.rootView == null) {
            this.rootView = layoutInflater.inflate(R.layout.fragment_request, viewGroup, false);
            initViews();
        }
        return this.rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // listener is set only when the hosting activity implements MessageBoxListener; the close
        // branch of onClick relies on it.
        if (getActivity() != null && (getActivity() instanceof MessageBoxListener)) {
            this.listener = (MessageBoxListener) getActivity();
        }
        // On the first attach the inputs are still null and this does nothing; when the fragment
        // is attached again after its view exists, leftover text is cleared.
        clearInputs();
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        int id = view.getId();
        if (id != R.id.btn_close) {
            if (id == R.id.btn_request) {
                submitRequest();
            }
        } else {
            this.listener.close();
        }
    }

    @Override // com.fentalor.activity.fragment.BaseFragment
    protected void initViews() {
        super.initViews();
        ((ImageButton) this.rootView.findViewById(R.id.btn_close)).setOnClickListener(this);
        ((TextView) this.rootView.findViewById(R.id.nav_title)).setText(R.string.fragment_title_request);
        this.titleInput = (EditText) this.rootView.findViewById(R.id.title);
        this.singerInput = (EditText) this.rootView.findViewById(R.id.singer);
        this.albumInput = (EditText) this.rootView.findViewById(R.id.album);
        ((Button) this.rootView.findViewById(R.id.btn_request)).setOnClickListener(this);
    }

    /**
     * Each field is null-checked because this can run before initViews has looked the fields up.
     */
    public void clearInputs() {
        if (this.titleInput != null) {
            this.titleInput.setText("");
        }
        if (this.singerInput != null) {
            this.singerInput.setText("");
        }
        if (this.albumInput != null) {
            this.albumInput.setText("");
        }
    }
}
