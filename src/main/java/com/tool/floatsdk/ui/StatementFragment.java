/*
 * Displays a statement page in a WebView whose URL comes from FloatFragment.result.prompt_url. A
 * StatementInterface bridge lets the page's scripts call back into the host activity and this
 * fragment. The root view swallows all touches, so the page blocks whatever lies behind it.
 */
package com.tool.floatsdk.ui;

import android.app.Fragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.tool.floatsdk.utils.Utils;

public class StatementFragment extends Fragment implements View.OnTouchListener {

    public final String TAG = getClass().getSimpleName();

    private WebView webView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        int layoutId = Utils.getIdentifier(getActivity(), "sdk_statement_web", "layout");
        return inflater.inflate(layoutId, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.setOnTouchListener(this);
        webView = Utils.findViewById(view, "web_view");
        initWebView(webView);
        StatementInterface statementInterface = new StatementInterface(getActivity(), this);
        // Exposed to page JavaScript as toolGame, and added before loadUrl so the first page load
        // already sees it.
        webView.addJavascriptInterface(statementInterface, "toolGame");
        // When no result has been stored yet, no URL is loaded and the WebView stays blank.
        if (FloatFragment.result == null) return;
        String url = FloatFragment.result.prompt_url;
        webView.loadUrl(url);
    }

    protected void initWebView(WebView webView) {
        WebSettings webSettings = webView.getSettings();
        webSettings.setBuiltInZoomControls(false);
        webSettings.setSupportZoom(false);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDefaultTextEncodingName("UTF-8");
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);// 允许弹框
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setDatabaseEnabled(false);
        webSettings.setAppCacheEnabled(false);
        // Clearing cache, form data and history, together with LOAD_NO_CACHE and the disabled
        // database and app cache, means every display fetches the statement from the network.
        webView.clearCache(true);
        webView.clearFormData();
        webView.clearHistory();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return true;
    }
}
