/*
 * Does the SDK's network and screen work through static methods and static fields. init sends game
 * and device fields from InitParams as query parameters to the init endpoint on InitParams.host.
 * On a success code it stores the returned URLs in FloatFragment.result and shows a statement
 * fragment when a prompt URL is present. submitRankInfo records the pending score and then takes
 * one of three paths: it launches a separate tool app's login screen when no access token is
 * known, submits through submitRankData when one is, or offers a download link when that app is
 * not installed. The splash methods share one SplashFragment field, which showSplashView sets and
 * removeSplashView clears.
 */
package com.tool.floatsdk.api;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import com.tool.floatsdk.SDK;
import com.tool.floatsdk.entity.InitParams;
import com.tool.floatsdk.entity.Result;
import com.tool.floatsdk.listener.InitListener;
import com.tool.floatsdk.listener.RankSubmitListener;
import com.tool.floatsdk.ui.FloatFragment;
import com.tool.floatsdk.ui.SplashFragment;
import com.tool.floatsdk.ui.StatementFragment;
import com.tool.floatsdk.utils.AppUtils;
import com.tool.floatsdk.utils.DataUtils;
import com.tool.floatsdk.utils.OkhttpUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

public class SDKAPI {
    /**
     * Holds the activity passed to init; showStatement casts it back to Activity.
     */
    private static Context context;
    private static final String TAG = SDKAPI.class.getSimpleName();
    /**
     * Compared with the response's "code" field for both init and rank. Because optInt yields 0
     * for a missing key, a response without "code" matches this value.
     */
    public static final int STATUS_SUCCESS = 0;
    //排行榜登录之后需要的信息
    public static String mScore;
    /**
     * Overwritten on every submitRankInfo call; this class never clears it.
     */
    public static String mScoreType;
    public static RankSubmitListener mRankSubmitListener;
    /**
     * Each showSplashView overwrites it, so only the most recently shown splash can be updated or
     * removed.
     */
    private static SplashFragment splashFragment;


    public static void init(final Activity activity, InitParams params, final InitListener listener) {
        // Stored before the request so showStatement can reach the activity from the callback.
        context = activity;

        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("game_id", params.config.gameId);
        paramsMap.put("skin_id", params.config.skinId);
        paramsMap.put("package_name", params.package_name);
        paramsMap.put("inner_version", String.valueOf(params.innerVersion));
        paramsMap.put("game_version", params.game_version);
        paramsMap.put("device", String.valueOf(params.device));
        paramsMap.put("imei", params.imei);
        paramsMap.put("uuid", params.uuid);
        paramsMap.put("android_id", params.android_id);
        paramsMap.put("sdk_version", params.sdk_version);
        paramsMap.put("package_version", params.package_version);
        paramsMap.put("manufacturer", params.manufacturer);
        paramsMap.put("version", params.version);
        paramsMap.put("device_type", params.device_type);
        paramsMap.put("network", params.network);
        paramsMap.put("resolution", params.resolution);
        paramsMap.put("operator", params.operator);
        // Seconds since the epoch: 1700000000123 ms becomes "1700000000".
        paramsMap.put("time", String.valueOf((System.currentTimeMillis() / 1000)));
        paramsMap.put("campaign_id", params.campaign_id);
        paramsMap.put("appid", params.appid);
        // The path is split on "/" into the segments v2, floatSdk and init.
        HttpUrl.Builder url = getUrl("v2/floatSdk/init");
        for (Map.Entry<String, String> entry : paramsMap.entrySet()) {
            // Null fields are left out of the query entirely rather than sent as bare names.
            if (entry.getValue() == null) continue;
            url.addQueryParameter(entry.getKey(), entry.getValue());
        }
        Request request = new Request.Builder()
                .url(url.build())
                .build();
        // enqueue returns at once; OkHttp runs these callbacks on its own background thread, so
        // listener calls arrive off the main thread.
        OkhttpUtils.getHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                Log.e(TAG, e.getMessage(), e);
                listener.initFailure(e.getMessage());
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                // Only status 200 is parsed; any other status is reported to the listener with the
                // code in the message.
                if (response.code() == 200) {
                    ResponseBody responseBody = response.body();
                    if (responseBody == null) {
                        Log.e(TAG, "body is null");
                        return;
                    }
                    // string() reads the body fully and closes it, so it can be called only once.
                    String bodyString = responseBody.string();
                    try {
                        JSONObject result = new JSONObject(bodyString);
                        int code = result.optInt("code");

                        if (STATUS_SUCCESS == code) {
                            JSONObject data = result.optJSONObject("data");
                            int status = data.optInt("status");
                            Log.e("eeee", "status == " + status);
                            // A status of 2 ends the process before the result is stored or the
                            // listener is called.
                            if (status == 2) {
                                android.os.Process.killProcess(android.os.Process.myPid());
                            }
                            // Must be set before showStatement, which reads prompt_url from it.
                            FloatFragment.result = toResult(data);
                            listener.initSuccess();
                            showStatement();
                        } else {
                            String message = result.optString("message");
                            listener.initFailure(message);
                        }
                    } catch (JSONException e) {
                        Log.e(TAG, e.getMessage(), e);
                    }
                } else {
                    Log.w(TAG, "http code = " + response.code());
                    listener.initFailure("http code = " + response.code());
                }
            }
        });
    }

    private static void showStatement() {
        // optString gives "" for a missing key, so an absent prompt_url also skips the statement.
        if (TextUtils.isEmpty(FloatFragment.result.prompt_url)) return;
        StatementFragment statementFragment = (StatementFragment) Fragment.instantiate(context, StatementFragment.class.getName());
        ((Activity) context).getFragmentManager().beginTransaction().add(android.R.id.content, statementFragment).commit();
    }

    /**
     * Only the scheme, host and explicit port of InitParams.host are used; its path is not carried
     * over. For example, a base with port 8443 and path /base gives port 8443 and the path
     * w1/rank/addRank, dropping /base. Uri.getPort returns -1 when no port is given.
     */
    private static HttpUrl.Builder getUrl(String pathString) {
        Uri baseUri = Uri.parse(InitParams.host);
        HttpUrl.Builder url = new HttpUrl.Builder()
                .scheme(baseUri.getScheme())
                .host(baseUri.getHost());
        if (baseUri.getPort() != -1) url.port(baseUri.getPort());
        String[] pathArray = pathString.split("/");
        for (String piece : pathArray) {
            url.addPathSegment(piece);
        }
        return url;
    }

    private static Result toResult(JSONObject data) {
        Result result = new Result();
        result.folat_url = data.optString("folat_url");
        result.prompt_url = data.optString("prompt_url");
        return result;
    }

    //提交排行榜分数
    public static void submitRankInfo(final Activity activity, final String score, final String type, final RankSubmitListener listener) {
        // The tool app's package and activity come from the config, with built-in defaults when
        // they are empty.
        String toolPackagename = SDK.toolConfig.optString("toolPackagename");
        String toolActivity = SDK.toolConfig.optString("toolActivity");
        if (TextUtils.isEmpty(toolPackagename)) {
            toolPackagename = "com.jmhy.tool";
        }
        if (TextUtils.isEmpty(toolActivity)) {
            toolActivity = "com.jmhy.community.ui.ToolActivity";
        }
        String otherType = "login";
        SDK.jumpMapping = 5;
        mScore = score;
        mScoreType = type;
        mRankSubmitListener = listener;

        // The in-memory token wins; the stored one is loaded only when memory holds none.
        if (TextUtils.isEmpty(SDK.access_token)) {
            SDK.access_token = DataUtils.getAccessToken(activity);
        }
        Log.e("eeee", "submitRankInfo access_token empty == " + TextUtils.isEmpty(SDK.access_token));
        if (AppUtils.checkPackInfo(activity, toolPackagename)) {
            // With no token, the tool app's activity is started with this app's name, package and
            // type "login"; no score is sent on this path, and the pending values stay in the
            // static fields.
            if (TextUtils.isEmpty(SDK.access_token)) {
                Intent intent = new Intent(Intent.ACTION_MAIN);
                ComponentName comp = new ComponentName(toolPackagename, toolActivity);
                intent.setComponent(comp);
                intent.putExtra("appName", AppUtils.getAppName(activity));
                intent.putExtra("packageName", AppUtils.getPackageName(activity));
                intent.putExtra("type", otherType);
                // SINGLE_TOP reuses the activity if it is already at the top of its task instead
                // of stacking a new one.
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                activity.startActivity(intent);
            } else {
                try {
                    submitRankData(score, type, listener);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } else {
            // The tool app is missing, so a dialog offers to open the download address in a
            // viewer; cancel simply closes it.
            String downUrl = SDK.toolConfig.optString("appDownUrl");//下载地址
            if (TextUtils.isEmpty(downUrl)) {
                downUrl = "https://download.example/#/";
            }
            // Texts are looked up by resource name through AppUtils.
            String downloadTips = AppUtils.getString(activity, "sdk_download_tips");
            String goToDownload = AppUtils.getString(activity, "sdk_dialog_goToDownload");
            String cancel = AppUtils.getString(activity, "sdk_dialog_cancel");
            final String finalDownUrl = downUrl;
            final Dialog dialog = new AlertDialog.Builder(activity, AlertDialog.THEME_HOLO_LIGHT)
                    .setMessage(downloadTips)
                    .setPositiveButton(goToDownload, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Uri uri = Uri.parse(finalDownUrl);
                            Intent intent = new Intent();
                            intent.setAction(Intent.ACTION_VIEW);
                            intent.setData(uri);
                            activity.startActivity(intent);
                        }
                    }).setNegativeButton(cancel, null)
                    .create();
            dialog.show();
        }
    }

    //提交排行榜分数
    public static void submitRankData(final String score, final String type, final RankSubmitListener listener) throws IOException {
        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("access_token", SDK.access_token);
        paramsMap.put("game_id", SDK.toolConfig.optString("gameId"));
        // The config's skinId is sent under the name package_id.
        paramsMap.put("package_id", SDK.toolConfig.optString("skinId"));
        paramsMap.put("score", score);
        paramsMap.put("type", type);
        // Goes to the same host as init, with the path split into w1, rank and addRank.
        HttpUrl.Builder url = getUrl("w1/rank/addRank");
        for (Map.Entry<String, String> entry : paramsMap.entrySet()) {
            if (entry.getValue() == null) continue;
            url.addQueryParameter(entry.getKey(), entry.getValue());
        }
        Request request = new Request.Builder()
                .url(url.build())
                .build();
        OkhttpUtils.getHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                Log.e(TAG, e.getMessage(), e);
                // A network failure is reported with an empty message.
                listener.submitFailure("");
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                if (response.code() == 200) {
                    ResponseBody responseBody = response.body();
                    if (responseBody == null) {
                        Log.e(TAG, "body is null");
                        return;
                    }
                    String bodyString = responseBody.string();
                    try {
                        JSONObject result = new JSONObject(bodyString);
                        int code = result.optInt("code");
                        Log.e("eeee", "jsonObject == " + result.toString());

                        if (STATUS_SUCCESS == code) {
                            listener.submitSuccess();
                        } else {
                            String message = result.optString("message");
                            listener.submitFailure(message);
                        }
                    } catch (JSONException e) {
                        Log.e(TAG, e.getMessage(), e);
                    }
                } else {
                    // A non-200 status is only logged.
                    Log.w(TAG, "http code = " + response.code());
                }
            }
        });
    }

    //展示闪屏
    public static void showSplashView(Activity activity) {
        // Each call creates a new fragment over the content view and replaces the tracked one.
        splashFragment = (SplashFragment) Fragment.instantiate(activity, SplashFragment.class.getName());
        activity.getFragmentManager().beginTransaction().add(android.R.id.content, splashFragment).commit();
    }

    public static void removeSplashView(Activity activity) {
        if (splashFragment == null) return;
        activity.getFragmentManager().beginTransaction().remove(splashFragment).commit();
        // Cleared so that later calls do nothing.
        splashFragment = null;
    }

    public static void setSplashProgress(int i) {
        if (splashFragment == null) return;
        splashFragment.setSplashProgress(i);
    }

    public static int getSplashProgress() {
        // Returns 0 when no splash exists; SDK.removeSplashView treats that as not finished.
        if (splashFragment == null) return 0;
        return splashFragment.getSplashProgress();
    }

}
