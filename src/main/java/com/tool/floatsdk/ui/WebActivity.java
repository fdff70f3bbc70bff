/*
 * Hosts an SDK web page in a full-screen WebView and carries results back from an external login
 * app. onCreate reads token, result and type from the launching intent. A successful return saves
 * the token to SDK and to storage and, when a leaderboard submission is pending, submits it. After
 * the page finishes loading, the token is handed once to the page's jumpAppSuccess or jumpAppFail
 * script. A WebChromeClient turns script alerts and confirms into native dialogs and routes file
 * inputs to an image picker, whose answer comes back through onActivityResult. Music and effect
 * switches read at start are reported to the game listener when the activity is destroyed.
 */
package com.tool.floatsdk.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipData;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.tool.floatsdk.SDK;
import com.tool.floatsdk.api.SDKAPI;
import com.tool.floatsdk.utils.AppUtils;
import com.tool.floatsdk.utils.DataUtils;
import com.tool.floatsdk.utils.Utils;

import java.io.IOException;
import java.lang.ref.WeakReference;

public class WebActivity extends Activity {

    public final String TAG = getClass().getSimpleName();

    public static final String URL = "url";
    public static final String PATH = "path";

    private String token;
    /**
     * Weak so the static field never keeps a finished activity alive; finishActivity does nothing
     * when no instance was created or it has been collected.
     */
    private static WeakReference<WebActivity> weakSelf;
    public static void finishActivity() {
        if (weakSelf == null || weakSelf.get() == null) return;
        WebActivity activity = weakSelf.get();
        activity.finish();
    }

    private boolean openResult;
    private String type;
    private WebView webView;
    /**
     * One file request sets one of these two callbacks: openFileChooser sets the single-Uri one
     * and onShowFileChooser sets the array one. Each is cleared after it gets its answer.
     */
    private ValueCallback<Uri> uploadMessage;
    private ValueCallback<Uri[]> uploadMessageAboveL;
    /**
     * Request code that ties the picker's result in onActivityResult to the pending upload
     * callbacks.
     */
    private final static int FILE_CHOOSER_RESULT_CODE = 1;

    @SuppressLint("JavascriptInterface")
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        super.onCreate(savedInstanceState);

        int statusBarHeight = 0;
        // The status bar height is only measured on devices with a notch; elsewhere it stays 0 and
        // the status_bar view keeps its layout height.
        if (AppUtils.hasNotch(this)) {
            statusBarHeight = AppUtils.getStatusBarHeight(this);
            Log.e(TAG,"--statusBarHeight = " + statusBarHeight);
        }
        Log.e(TAG, "WebActivity onCreate ---MANUFACTURER = " + Build.MANUFACTURER);
        // Replaces any earlier instance, so finishActivity targets the most recently created
        // activity.
        weakSelf = new WeakReference<>(this);
        int layoutId = Utils.getIdentifier(this, "sdk_activity_web", "layout");
        setContentView(layoutId);

        // Sizes the status_bar view to the measured height; for example, a 96 px status bar gives
        // that view a height of 96.
        if (statusBarHeight != 0) {
            View statusBar = Utils.findViewById(this,"status_bar");
            ViewGroup.LayoutParams layoutParams = statusBar.getLayoutParams();
            layoutParams.height = statusBarHeight;
            statusBar.setLayoutParams(layoutParams);
        }

        Intent intent = getIntent();
        token = intent.getStringExtra("token");
        openResult = intent.getBooleanExtra("result", false);
        type = intent.getStringExtra("type");
        intent.getStringExtra("path");
        Log.e(TAG, String.format("token = %s , openresult = %s , type = %s", token, openResult + "", type));
        //工具APP登录回传：保存token，有等待提交的排行榜时提交
        if (openResult && !TextUtils.isEmpty(token)) {
            SDK.access_token = token;
            DataUtils.saveAccessToken(this, token);
            // SDK.jumpMapping is reset to 0 before the call, so the pending rank data held in
            // SDKAPI's static fields is submitted only once; an IOException is only logged.
            if (SDK.jumpMapping == 5) {
                SDK.jumpMapping = 0;
                try {
                    SDKAPI.submitRankData(SDKAPI.mScore, SDKAPI.mScoreType, SDKAPI.mRankSubmitListener);
                } catch (IOException e) {
                    Log.e(TAG, e.getMessage(), e);
                }
            }
        }

        webView = Utils.findViewById(this, "web_view");
        initWebView(webView);
        JsInterface jsInterface = new JsInterface(this);
        // The bridge is exposed to page scripts as toolGame and is added before the first loadUrl,
        // so it is present on the initial page.
        webView.addJavascriptInterface(jsInterface, "toolGame");
        // setWebViewClient keeps one client at a time, so this client replaces the URL-overriding
        // one installed by initWebView, while the WebChromeClient from initWebView stays.
        webView.setWebViewClient(new WebViewClient() {
            public void onPageFinished(WebView webview, String url) {
                Log.e(TAG, "WebActivity onPageFinished ---");
                // The token is cleared after one injection so later page loads in this WebView do
                // not call the callbacks again; with an empty token nothing is injected.
                if (!TextUtils.isEmpty(token)) {
                    if (openResult) {
                        // For example, token abc and type 1 yield
                        // javascript:jumpAppSuccess('abc','1').
                        String jsMethod = String.format("javascript:jumpAppSuccess('%s','%s')", token, type);
                        webView.loadUrl(jsMethod);
                        token = "";
                    } else {
                        String jsMethod = "javascript:jumpAppFail()";
                        webView.loadUrl(jsMethod);
                        token = "";
                    }
                }
            }
        });
        String url = getIntent().getStringExtra(URL);
        Log.e(TAG, "url =========== " + url);
        webView.loadUrl(url);

        setMusic(DataUtils.getMusic(this));
        setEffect(DataUtils.getSoundEffect(this));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Hands the switches read in onCreate, or set later through setMusic and setEffect, back
        // to the game when the page closes.
        SDK.getInstance().getGameListener().onSetBackgroundMusic(music);
        SDK.getInstance().getGameListener().onSetSoundEffects(effect);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.e("TAG", TAG + " ====== onResume");
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.e("TAG", TAG + " ====== onPause");
    }

    protected void initWebView(WebView webView) {
        WebSettings webSettings = webView.getSettings();
        webSettings.setBuiltInZoomControls(false);
        webSettings.setSupportZoom(false);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDefaultTextEncodingName("UTF-8");
        webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        //自适应屏幕
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);// 允许弹框
        // This later call overrides the LOAD_CACHE_ELSE_NETWORK set above, so pages load without
        // the cache.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setDatabaseEnabled(false);
        webSettings.setAppCacheEnabled(false);
        webView.clearCache(true);
        webView.clearFormData();
        webView.clearHistory();
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsConfirm(WebView view, String url, final String message, final JsResult result) {
                int titleId = Utils.getIdentifier(WebActivity.this, "sdk_dialog_title", "string");
                int confirmId = Utils.getIdentifier(WebActivity.this, "sdk_dialog_confirm", "string");
                int cancelId = Utils.getIdentifier(WebActivity.this, "sdk_dialog_cancel", "string");
                Dialog dialog = new AlertDialog.Builder(view.getContext())
                        .setTitle(titleId)
                        .setMessage(message)
                        .setPositiveButton(confirmId, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                result.confirm();
                            }
                        })
                        .setNegativeButton(cancelId, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                result.cancel();
                            }
                        })
                        .create();
                dialog.show();
                return true;
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                int titleId = Utils.getIdentifier(WebActivity.this, "sdk_dialog_title", "string");
                int confirmId = Utils.getIdentifier(WebActivity.this, "sdk_dialog_confirm", "string");
                Dialog dialog = new AlertDialog.Builder(view.getContext())
                        .setTitle(titleId)
                        .setMessage(message)
                        .setPositiveButton(confirmId, null)
                        .create();
                dialog.show();
                // Confirmed right away, so the script resumes while the dialog is still showing;
                // the button only dismisses it.
                result.confirm();
                return true;
            }

            public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType, String capture) {
                uploadMessage = valueCallback;
                openImageChooserActivity();
            }

            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                             FileChooserParams fileChooserParams) {
                // Returning true commits to calling filePathCallback later; onActivityResultAboveL
                // does so, with null when nothing was picked.
                uploadMessageAboveL = filePathCallback;
                openImageChooserActivity();
                return true;
            }

            private void openImageChooserActivity() {
                // ACTION_GET_CONTENT with CATEGORY_OPENABLE asks for images that can be opened as
                // a stream, shown in a chooser titled by the sdk_select_photo string.
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("image/*");
                int textId = Utils.getIdentifier(WebActivity.this, "sdk_select_photo", "string");
                startActivityForResult(Intent.createChooser(i, getString(textId)), FILE_CHOOSER_RESULT_CODE);
            }
        });
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading every link in this same WebView keeps navigation inside the activity
                // instead of opening an external browser.
                view.loadUrl(url);
                return true;
            }

            @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                view.loadUrl(request.getUrl().toString());
                return true;
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == FILE_CHOOSER_RESULT_CODE) {
            // There is nothing to deliver when no file request is pending.
            if (null == uploadMessage && null == uploadMessageAboveL) return;
            // A cancelled pick or a missing intent gives a null Uri, used only for the single-Uri
            // callback; null still answers the waiting page.
            Uri result = intent == null || resultCode != RESULT_OK ? null : intent.getData();
            if (uploadMessageAboveL != null) {
                onActivityResultAboveL(requestCode, resultCode, intent);
            } else if (uploadMessage != null) {
                uploadMessage.onReceiveValue(result);
                uploadMessage = null;
            }
        }
    }

    private void onActivityResultAboveL(int requestCode, int resultCode, Intent intent) {
        if (requestCode != FILE_CHOOSER_RESULT_CODE || uploadMessageAboveL == null)
            return;
        // Stays null on cancel or when no intent came back, which tells the WebView no file was
        // chosen.
        Uri[] results = null;
        if (resultCode == Activity.RESULT_OK) {
            if (intent != null) {
                String dataString = intent.getDataString();
                ClipData clipData = intent.getClipData();
                if (clipData != null) {
                    results = new Uri[clipData.getItemCount()];
                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        ClipData.Item item = clipData.getItemAt(i);
                        results[i] = item.getUri();
                    }
                }
                // A single data URI wins over the clip items: for example, three clip items plus a
                // data string yield a one-element array holding that string's Uri.
                if (dataString != null)
                    results = new Uri[]{Uri.parse(dataString)};
            }
        }
        uploadMessageAboveL.onReceiveValue(results);
        // Cleared so a later result cannot call the same callback twice.
        uploadMessageAboveL = null;
    }

    /**
     * Switch values sent to the game listener in onDestroy.
     */
    private boolean music;//背景音效
    private boolean effect;//音效

    public void setMusic(boolean music) {
        this.music = music;
    }
    public void setEffect(boolean effect) {
        this.effect = effect;
    }
}
