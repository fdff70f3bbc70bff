/*
 * Full-screen fragment that loads SDK.protocolUrl in a WebView with caching turned off. It
 * swallows touches so that nothing behind it reacts. On notched screens it sizes a status-bar
 * spacer view. It exposes a ProtocolInterface under the name "toolGame", which the page uses to
 * remove this fragment.
 */
package com.tool.floatsdk.ui;

import android.app.Fragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.tool.floatsdk.SDK;
import com.tool.floatsdk.utils.AppUtils;
import com.tool.floatsdk.utils.Utils;

public class ProtocolFragment extends Fragment implements View.OnTouchListener {

    public final String TAG = getClass().getSimpleName();

    private WebView webView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        //准备页面
        int id = Utils.getIdentifier(getActivity(), "sdk_protocol_web", "layout");
        return inflater.inflate(id, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        //不让事件往下穿透点击事件
        view.setOnTouchListener(this);

        //适配刘海屏
        int statusHeight = 0;
        // statusHeight stays 0 without a notch, so the spacer then keeps its layout height.
        if (AppUtils.hasNotch(getActivity())) {
            statusHeight = AppUtils.getStatusBarHeight(getActivity());
            Log.e(TAG, "--statusBarHeight = " + statusHeight);
        }
        if (statusHeight != 0) {
            // The spacer is looked up in the activity, not in this fragment's view.
            View status = Utils.findViewById(getActivity(), "status_bar");
            ViewGroup.LayoutParams layoutParams = status.getLayoutParams();
            layoutParams.height = statusHeight;
            status.setLayoutParams(layoutParams);
        }
        //web控件
        webView = Utils.findViewById(view, "web_view");
        //WebView加载web资源
        initWebView(webView);
        //JSBridge交互
        ProtocolInterface bridge = new ProtocolInterface(getActivity(), this);
        // The bridge is attached before loading, so page scripts can call toolGame.closeWebView()
        // from the start.
        webView.addJavascriptInterface(bridge, "toolGame");

        String url = SDK.protocolUrl;
        // With no protocol URL the fragment stays up with an empty WebView but still blocks
        // touches.
        if (url == null) {
            return;
        }
        webView.loadUrl(url);
    }

    /**
     * Each load fetches fresh content: caches are off and cache, form data and history are cleared
     * on setup.
     */
    protected void initWebView(WebView webView) {
        WebSettings s = webView.getSettings();
        s.setBuiltInZoomControls(false);
        s.setSupportZoom(false);
        s.setJavaScriptEnabled(true);
        //设置字符编码集
        s.setDefaultTextEncodingName("UTF-8");
        //禁止使用缓存
        s.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // 页面缩放至适应WebView宽度
        s.setLoadWithOverviewMode(true);
        // 布局方式:
        // 这个方法表示页面布局变为单列布局模式.
        s.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        // Lets page scripts open windows without a user gesture.
        s.setJavaScriptCanOpenWindowsAutomatically(true);
        //不使用缓存
        s.setCacheMode(WebSettings.LOAD_NO_CACHE);
        //关闭数据库存储和应用缓存
        s.setDatabaseEnabled(false);
        s.setAppCacheEnabled(false);
        //清除缓存、表单数据和历史记录
        webView.clearCache(true);
        webView.clearFormData();
        webView.clearHistory();

    }

    /**
     * 不让事件往下穿透点击事件
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning true consumes every touch so taps never reach the views under the fragment.
        return true;
    }
}
