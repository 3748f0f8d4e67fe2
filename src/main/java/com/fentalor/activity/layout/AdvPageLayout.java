/*
 * Builds a full-size page that shows one remote web page in a WebView, picked by a zero-based page
 * index. The index-taking constructor inflates the layout, adds its group to this view and starts
 * loading at once. The attribute-set constructor does none of this, so its WebView stays null.
 */
package com.fentalor.activity.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.fentalor.mangotplayer.R;

import app.layout.LayoutUtil;

public class AdvPageLayout extends LinearLayout
{
    private Context context = null;
    protected WebView webView = null;

    public AdvPageLayout(Context context, int page)
    {
        super(context);
        this.context = context;
        setInitLayout(page);
    }

    public AdvPageLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    private void setInitLayout(int page)
    {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_page_adv, null);
        addView((LinearLayout) view.findViewById(R.id.item_adv_group), LayoutUtil.createFullParams());

        webView = (WebView) view.findViewById(R.id.webview_adv);

        WebSettings settings = webView.getSettings();
        // Caching is off, so each load fetches the page again, and JavaScript is allowed to run.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setJavaScriptEnabled(true);

        // The index is shifted by one, so page 0 loads advertisement_page1.html and page 2 loads
        // advertisement_page3.html.
        String url = "https://www.player-vendor.example/musicplayer/advertisement_page" + (page + 1) + ".html";
        webView.loadUrl(url);
    }
}
