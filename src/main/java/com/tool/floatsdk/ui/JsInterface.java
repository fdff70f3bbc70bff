/*
 * Exposes methods that JavaScript in WebActivity's page can call. Page actions such as "start",
 * "pause", "open" and "close" are turned into game-listener calls or WebActivity audio settings,
 * and saved settings and game ids are returned as JSON strings. It can also close the page or
 * launch a companion tool app, falling back to the given URL. The activity is mainly reached
 * through a weak reference, so each call first checks that it still exists.
 */
package com.tool.floatsdk.ui;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.tool.floatsdk.SDK;
import com.tool.floatsdk.utils.AppUtils;
import com.tool.floatsdk.utils.DataUtils;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

class JsInterface {
    private static final String TAG = JsInterface.class.getSimpleName();
    /**
     * Weak reference lets each bridge call detect that the activity has been garbage-collected and
     * skip its work.
     */
    private WeakReference<WebActivity> reference;
    /**
     * Used as the context for app lookups and startActivity in jumpToJiMiApp.
     */
    private Context mContext;

    JsInterface(WebActivity activity) {
        mContext = activity;
        reference = new WeakReference<>(activity);
    }

    /**
     * 暂停、开始游戏
     *
     * @param action start : 开始, pause：暂停
     */
    @JavascriptInterface
    public void pauseGame(String action) {
        // JavascriptInterface methods run on a WebView background thread, not the UI thread.
        Log.i(TAG, "pauseGame " + action);
        // Every game-related action is a no-op while no game listener is registered.
        if (SDK.getInstance().getGameListener() == null) return;
        // Any other action string, including null, is ignored; TextUtils.equals accepts null.
        if (TextUtils.equals(action, "start")) {
            SDK.getInstance().getGameListener().onPlayState(true);
        } else if (TextUtils.equals(action, "pause")) {
            SDK.getInstance().getGameListener().onPlayState(false);
        }
    }

    /**
     * 游戏音乐开启和静音
     *
     * @param action open: 开启 close：静音
     */
    @JavascriptInterface
    public void gameSound(String action) {
        Log.i(TAG, "gameSound " + action);
        if (SDK.getInstance().getGameListener() == null) return;
        WebActivity activity = reference.get();
        if (activity == null) return;

        if (TextUtils.equals(action, "open")) {
            activity.setMusic(true);
        } else if (TextUtils.equals(action, "close")) {
            activity.setMusic(false);
        }
    }

    /**
     * 游戏数据
     *
     * @return Json {"game_id":"123","package_id":"456"}
     */
    @JavascriptInterface
    public String getGameConfig() {
        JSONObject gameConfig = new JSONObject();

        try {
            // optString gives "" for a missing key, so an unset config yields
            // {"game_id":"","package_id":""}.
            gameConfig.put("game_id", SDK.toolConfig.optString("gameId"));
            gameConfig.put("package_id", SDK.toolConfig.optString("skinId"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.i(TAG, "getGameConfig " + gameConfig.toString());

        return gameConfig.toString();
    }

    /**
     * 获取本地保存的配置
     *
     * @return Json，开启为 1，关闭为 0
     */
    @JavascriptInterface
    public String getConfig() {
        Log.i(TAG, "getConfig");
        WebActivity activity = reference.get();
        // JavaScript receives null instead of JSON once the activity is gone.
        if (activity == null) return null;

        JSONObject jsonObject = new JSONObject();
        try {
            // Booleans are sent as numbers, for example music on and effects off gives
            // {"music":1,"soundEffect":0}.
            jsonObject.put("music", DataUtils.getMusic(activity) ? 1 : 0);
            jsonObject.put("soundEffect", DataUtils.getSoundEffect(activity) ? 1 : 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Log.i(TAG, "getConfig " + jsonObject.toString());
        return jsonObject.toString();
    }

    /**
     * open ：开启音效 close：静音
     */
    @JavascriptInterface
    public void gameSoundEffect(String action) {
        Log.i(TAG, "gameSoundEffect " + action);
        // Needs both a game listener and a live activity; if either is missing the request is
        // dropped.
        if (SDK.getInstance().getGameListener() == null) return;
        WebActivity activity = reference.get();
        if (activity == null) return;

        // open: 开启, close：静音
        if (TextUtils.equals(action, "open")) {
            activity.setEffect(true);
        } else if (TextUtils.equals(action, "close")) {
            activity.setEffect(false);
        }
    }

    /**
     * 游戏复活
     */
    @JavascriptInterface
    public void resurrection(String action) {
        Log.i(TAG, "resurrection " + action);
        if (SDK.getInstance().getGameListener() == null) return;
        // resurrection : 游戏复活
        if (TextUtils.equals(action, "resurrection")) {
            SDK.getInstance().getGameListener().onRevive();
        }
    }

    @JavascriptInterface
    public void closeWebView() {
        WebActivity activity = reference.get();
        if (activity == null) return;
        // Finishing the activity closes the page together with this bridge's host.
        activity.finish();
    }

    @JavascriptInterface
    public void jumpToJiMiApp(String url, String type) {
        Log.i(TAG, "jumpToJiMiApp");
        // Keys missing from toolConfig give empty strings, which are replaced by the built-in
        // defaults below.
        String packageName = SDK.toolConfig.optString("toolPackagename");
        String activityName = SDK.toolConfig.optString("toolActivity");
        if(TextUtils.isEmpty(packageName)){
            packageName = "com.jmhy.tool";
        }
        if(TextUtils.isEmpty(activityName)){
            activityName = "com.jmhy.community.ui.ToolActivity";
        }
        Log.i(TAG, "packageName ==== "+packageName);
        Log.i(TAG, "activityName ==== "+activityName);
        // If the package check passes, the named activity is launched directly and told this app's
        // name and package and the requested type.
        if (AppUtils.checkPackInfo(mContext, packageName)) {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            ComponentName componentName = new ComponentName(packageName, activityName);
            intent.setComponent(componentName);
            intent.putExtra("appName", AppUtils.getAppName(mContext));
            intent.putExtra("packageName", AppUtils.getPackageName(mContext));
            intent.putExtra("type", type);
            // SINGLE_TOP reuses the target activity when it is already at the top of its task.
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            mContext.startActivity(intent);
        } else {// 未安装指定的APP，打开传入的链接
            // Otherwise the url is opened with ACTION_VIEW; type is not used on this path.
            Uri uri = Uri.parse(url);
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(uri);
            mContext.startActivity(intent);
        }

    }
}
