/*
 * Serves as the game's entry point. init reads a local config and passes the context to
 * CrashHandler. It then asks for phone-state permission, and once that is answered it fills the
 * shared InitParams and hands them to SDKAPI for the server handshake. As a FromGameListener it
 * adds and removes a floating fragment, which it holds only through a weak reference, and stores
 * sound and music choices. Rank submission and the launch splash go through SDKAPI. init should
 * run first, because the listener methods return early while context is null and the static
 * toolConfig it loads is read here and by SDKAPI.
 */
package com.tool.floatsdk;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.tool.floatsdk.api.SDKAPI;
import com.tool.floatsdk.entity.InitParams;
import com.tool.floatsdk.entity.TopicGameConfig;
import com.tool.floatsdk.entity.User;
import com.tool.floatsdk.listener.FromGameListener;
import com.tool.floatsdk.listener.InitListener;
import com.tool.floatsdk.listener.OnGameListener;
import com.tool.floatsdk.listener.RankSubmitListener;
import com.tool.floatsdk.ui.FloatFragment;
import com.tool.floatsdk.ui.PermissionFragment;
import com.tool.floatsdk.ui.RankDialog;
import com.tool.floatsdk.utils.ConfigUtils;
import com.tool.floatsdk.utils.CrashHandler;
import com.tool.floatsdk.utils.DataUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONObject;

public class SDK implements FromGameListener {
    /**
     * Created lazily by getInstance, which is the only place that assigns it.
     */
    private static SDK sdk;
    private Context context;
    private OnGameListener listener;
    /**
     * Empty until SDKAPI.submitRankInfo loads a stored token; SDKAPI.submitRankData sends whatever
     * value it holds.
     */
    public static String access_token = "";
    public static int jumpMapping = 0; //5:排行榜
    public static String protocolUrl = "";
    /**
     * Loaded by init; getConfig and both SDKAPI rank methods dereference it, so none of them may
     * run before init.
     */
    public static JSONObject toolConfig;
    /**
     * False until the READ_PHONE_STATE callback reports the user's answer; getReadPhoneState
     * returns it.
     */
    private static boolean isGrant = false;
    public static String TAG = "Float_SDK";
    /**
     * Minimum splash display time in milliseconds, measured from startTime.
     */
    private static final long minTime = 3000;
    /**
     * Bound to the main looper, so the delayed splash checks run on the UI thread.
     */
    private Handler handler;
    private long startTime;

    private SDK() {
    }

    public static SDK getInstance() {
        if (sdk == null) {
            sdk = new SDK();
            sdk.handler = new Handler(Looper.getMainLooper());
        }
        return sdk;
    }

    /**
     * Null or cleared means no float is tracked, and addFloat will then build a new fragment.
     */
    private WeakReference<FloatFragment> reference;

    public void init(final Activity activity, final InitListener listener) {
        Log.i(TAG, "init: start...");
        // The application context is kept rather than the activity, so this long-lived singleton
        // does not hold on to a screen.
        this.context = activity.getApplicationContext();
        // Must be loaded before the permission callback, because getConfig reads it there.
        toolConfig = ConfigUtils.getConfigData(activity);
        CrashHandler.getInstance().init(context);
        ArrayList<String> permissionList = new ArrayList<>();
        permissionList.add(Manifest.permission.READ_PHONE_STATE);
        // Network init waits for the user's answer, since everything that builds the request runs
        // inside this callback.
        PermissionFragment.requestPermission(activity, permissionList, new PermissionFragment.PermissionResultListener() {
            @Override
            public void onPermissionResult(boolean grant) {
                isGrant = grant;
                Log.i(TAG, "init: isGrant..." + isGrant);
                // Order matters here. InitParams.init runs first, then getConfig overwrites user,
                // version, campaign, appid, appkey and host on the shared instance, and only then
                // does SDKAPI.init read them.
                InitParams.init(activity, grant);
                InitParams initParams = InitParams.getInitParams();
                initParams.config = getConfig(activity);
                SDKAPI.init(activity, initParams, listener);
            }
        });
    }

    /**
     * Besides returning the game fields, it writes the user and ids into the shared InitParams as
     * a side effect. optString turns any missing key into an empty string, not null.
     */
    private TopicGameConfig getConfig(Activity activity) {
        TopicGameConfig config = new TopicGameConfig();
        config.gameId = toolConfig.optString("gameId");
        config.gameName = toolConfig.optString("gameName");
        config.gameIcon = toolConfig.optString("gameIcon");
        config.skinId = toolConfig.optString("skinId");
        config.gameUrl = toolConfig.optString("gameUrl");
        InitParams.getInitParams().user = new User();
        InitParams.getInitParams().user.name = toolConfig.optString("userName");
        InitParams.getInitParams().user.id = toolConfig.optString("userId");
        InitParams.getInitParams().user.desc = toolConfig.optString("userDesc");
        InitParams.getInitParams().package_version = toolConfig.optString("buildTime");
        InitParams.getInitParams().campaign_id = toolConfig.optString("agent");
        InitParams.getInitParams().appid = toolConfig.optString("appId");
        InitParams.appkey = toolConfig.optString("appkey");
        String host=toolConfig.optString("host");
        // The host is replaced only when the config gives one; otherwise InitParams keeps its
        // default. SDKAPI.getUrl builds every request from this value.
        if(!TextUtils.isEmpty(host)){
            InitParams.host=host;
        }
        return config;
    }

    @Override
    public void setPlayState(boolean play) {
        // Ignored when no float was added or the fragment has been collected.
        if (reference == null) {
            return;
        }
        FloatFragment floatFragment = reference.get();
        if (floatFragment == null) {
            return;
        }
        floatFragment.setPlayState(play);
    }

    @Override
    public void setSoundEffects(boolean sound) {
        // Before init, context is null and the preference is dropped.
        if (context == null) {
            return;
        }
        DataUtils.saveSoundEffect(context, sound);
    }

    @Override
    public void setBackgroundMusic(boolean backgroundMusic) {
        if (context == null) {
            return;
        }
        DataUtils.saveMusic(context, backgroundMusic);
    }

    @Override
    public void setRevive(boolean allow) {

    }

    @Override
    public void addFloat(Activity activity) {
        // While the tracked fragment is alive, repeated calls do nothing, so at most one float is
        // added through this path.
        if (reference != null) {
            FloatFragment floatFragment = reference.get();
            if (floatFragment != null) return;
        }
        // The fragment is added to android.R.id.content, so it sits over the activity's root view.
        FloatFragment floatFragment = (FloatFragment) Fragment.instantiate(activity, FloatFragment.class.getName());
        reference = new WeakReference<>(floatFragment);
        activity.getFragmentManager().beginTransaction().add(android.R.id.content, floatFragment).commit();
    }

    @Override
    public void removeFloat(Activity activity) {
        if (reference == null) {
            return;
        }
        FloatFragment floatFragment = reference.get();
        if (floatFragment == null) {
            return;
        }
        activity.getFragmentManager().beginTransaction().remove(floatFragment).commit();
        // Cleared so that the next addFloat creates a fresh fragment.
        reference = null;
    }

    public void setGameListener(OnGameListener listener) {
        this.listener = listener;
    }

    public OnGameListener getGameListener() {
        return listener;
    }

    public boolean getReadPhoneState() {
        return isGrant;
    }

    //提交排行榜信息 score：排行中得分，type：排行榜的类型
    public void submitRankInfo(final Activity activity, final String score, final String type, final RankSubmitListener listener) {
        // When the stored flag is true, the score is submitted at once. Otherwise a non-cancelable
        // RankDialog is shown, and submission happens only from its click listener.
        boolean isAskAgain = DataUtils.getRankAskAgain(activity);
        if (isAskAgain) {
            SDKAPI.submitRankInfo(activity, score, type, listener);
        } else {
            RankDialog dialog = new RankDialog(activity, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SDKAPI.submitRankInfo(activity, score, type, listener);
                }
            });
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        }
    }

    //展示游戏启动闪屏
    public void showSplashView(Activity activity) {
        SDKAPI.showSplashView(activity);
        // removeSplashView measures the elapsed time from this moment.
        startTime = System.currentTimeMillis();
    }

    public void removeSplashView(final Activity activity) {
        handler.removeCallbacksAndMessages(null); // a newer call replaces a waiting check
        // Example: a call 1200 ms after showSplashView gives time 1200, which is not above 3000,
        // so a check is posted 1800 ms later. A call at 3500 ms removes the splash at once,
        // whatever its progress.
        long time = System.currentTimeMillis() - startTime;
        if (time > minTime) {
            SDKAPI.removeSplashView(activity);
        } else {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Only a progress of exactly 100 removes the splash; any other value reposts
                    // this same runnable 200 ms later.
                    int progress = SDKAPI.getSplashProgress();
                    if (progress == 100) {
                        SDKAPI.removeSplashView(activity);
                    } else {
                        handler.postDelayed(this, 200);
                    }
                }
            }, minTime - time);
        }
    }

    //给进度的百分比
    public void setSplashProgress(int percent) {
        // Does nothing while no splash is shown.
        SDKAPI.setSplashProgress(percent);
    }

}
