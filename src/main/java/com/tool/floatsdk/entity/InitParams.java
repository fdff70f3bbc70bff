/*
 * Collects device and host-app details into one shared InitParams instance that other SDK code
 * reads through getInitParams. Each call to init builds a fresh instance and fills it from the
 * given Context: identifiers, device model, network, versions and screen size. It then logs the
 * result. The private helpers read the Android ID, IMEI and package version data, returning null,
 * empty or fallback values when those are unavailable. The server address and app key are static,
 * so they survive re-initialisation, while instance fields such as appid, campaign_id, user and
 * config are dropped whenever init runs again.
 */
package com.tool.floatsdk.entity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.tool.floatsdk.utils.DataUtils;
import com.tool.floatsdk.utils.NetworkUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.UUID;

/**
 * 初始化接口存储SDK初始化参数的实体类
 */
public class InitParams {
    private static final String TAG = InitParams.class.getSimpleName();
    /**
     * Created eagerly so getInitParams never returns null even before init; this default instance
     * holds only the final fields.
     */
    private static InitParams initParams = new InitParams();

    /**
     * URL地址
     */
    public static String host = "https://api.example/";

    /**
     * 游戏应用ID
     */
    public String appid;
    /**
     * 游戏编号
     */
    public String campaign_id;
    /**
     * 游戏APP密钥
     */
    public static String appkey;
    /**
     * SDK版本号
     */
    public String sdk_version;
    /**
     * 游戏apk版本号
     */
    public String package_version;
    /**
     * 游戏版本号
     */
    public String game_version;
    /**
     * 游戏包名
     */
    public String package_name;
    /**
     * 终端类型. 这里填1
     */
    public final int device = 1;
    /**
     * 设备唯一标识
     */
    public String uuid;
    /**
     * 手机安卓ID
     */
    public String android_id;
    /**
     * 手机设备ID
     */
    public String imei;
    /**
     * 手机品牌
     */
    public final String manufacturer = android.os.Build.MANUFACTURER;
    /**
     * 安卓系统版本
     */
    public final String version = android.os.Build.VERSION.RELEASE;
    /**
     * 手机型号
     */
    public String device_type;
    /**
     * 当前网络状态
     */
    public String network;
    /**
     * 手机屏幕分辨率。例：1280*720
     */
    public String resolution;
    /**
     * 运营商编码
     */
    public String operator;
    /**
     * 应用版本号
     */
    public int innerVersion;

    public User user;

    public TopicGameConfig config;

    /**
     * @param context         上下文
     * @param grantPermission 是否已经授权 {@link android.Manifest.permission#READ_PHONE_STATE} 权限
     */
    public static void init(Context context, boolean grantPermission) {
        // Replacing the instance means values assigned to the previous one, such as appid,
        // campaign_id, user or config, are lost unless set again after init.
        initParams = new InitParams();
        initParams.package_name = context.getPackageName();
        // IMEI and operator are read only when READ_PHONE_STATE is granted; otherwise both stay
        // null and the uuid comes from the stored or newly generated value.
        if (grantPermission) {
            initParams.imei = getIMEI(context);
            initParams.operator = NetworkUtils.getOperator(context);
        }
        // api 28 以上拿不到 android id，此时为 null
        initParams.android_id = getAndroidId(context);
        // 手机型号，URL 编码后传递
        try {
            // Encoding replaces spaces and special characters, e.g. a model "Pixel 3" becomes
            // "Pixel+3"; if encoding throws, device_type stays null.
            initParams.device_type = URLEncoder.encode(android.os.Build.MODEL, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // uuid是玩家的唯一标识，优先使用IMEI，没有就使用随机生成的uuid
        if (!TextUtils.isEmpty(initParams.imei)) {
            // Builds a name-based UUID from the IMEI bytes in the default charset, so the same
            // IMEI always yields the same uuid.
            initParams.uuid = UUID.nameUUIDFromBytes(initParams.imei.getBytes()).toString();
        } else {
            String uuid = DataUtils.getUUID(context);
            // A random uuid is generated only when none is stored, then saved, so later init calls
            // reuse it instead of creating a new one.
            if (TextUtils.isEmpty(uuid)) {
                uuid = UUID.randomUUID().toString();
                DataUtils.saveUUID(context, uuid);
            }
            initParams.uuid = uuid;
        }
        initParams.network = NetworkUtils.getNetworkState(context);
        // 填充当前游戏的版本和SDK的版本
        initParams.innerVersion = getAppVersion(context);
        initParams.sdk_version = getAppVersionName(context);
        initParams.game_version = getAppVersionName(context);
        // 屏幕分辨率，格式 宽*高
        int[] size = DataUtils.getScreenSize(context);
        // Expects at least two elements from getScreenSize; e.g. {720, 1280} gives "720*1280".
        initParams.resolution = size[0] + "*" + size[1];

        // Logs every collected field, device identifiers included, at info level.
        Log.i(TAG, initParams.toString());
    }

    /**
     * Android Q 不能获取android_id
     */
    @SuppressLint("HardwareIds")
    private static String getAndroidId(Context context) {
        // On API 29 and above the value is not read and null is returned; on API 28 and below it
        // comes from Settings.Secure.
        int sdkVersion = android.os.Build.VERSION.SDK_INT;
        String androidId = null;
        if (sdkVersion <= Build.VERSION_CODES.P) {
            androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        return androidId;
    }

    /**
     * Android Q 不能获取IMEI
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    private static String getIMEI(Context context) {
        String imeiImsi = null;
        int sdkVersion = android.os.Build.VERSION.SDK_INT;
        if (sdkVersion <= Build.VERSION_CODES.P) {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // Reached only on API 28 and below; getDeviceId needs READ_PHONE_STATE, which is why
            // init calls this only when grantPermission is true.
            imeiImsi = tm.getDeviceId();
        }
        return imeiImsi;
    }

    /**
     * Returns the host app's versionName, or an empty string when its own package cannot be found.
     */
    private static String getAppVersionName(@NonNull Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
            return packageInfo.versionName;

        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, e.getMessage(), e);
        }
        return "";
    }

    /**
     * Returns the integer versionCode of the host app, defaulting to 1 if the package lookup
     * fails.
     */
    private static int getAppVersion(@NonNull Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
            return packageInfo.versionCode;

        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, e.getMessage(), e);
        }
        return 1;
    }

    @NonNull
    public static InitParams getInitParams() {
        return initParams;
    }

    @NonNull
    @Override
    public String toString() {
        // Leaves out the static host and appkey as well as the user field.
        return "InitParams{" +
                "appid='" + appid + '\'' +
                ", campaign_id='" + campaign_id + '\'' +
                ", sdk_version='" + sdk_version + '\'' +
                ", package_version='" + package_version + '\'' +
                ", game_version='" + game_version + '\'' +
                ", package_name='" + package_name + '\'' +
                ", device=" + device +
                ", uuid='" + uuid + '\'' +
                ", android_id='" + android_id + '\'' +
                ", imei='" + imei + '\'' +
                ", manufacturer='" + manufacturer + '\'' +
                ", version='" + version + '\'' +
                ", device_type='" + device_type + '\'' +
                ", network='" + network + '\'' +
                ", resolution='" + resolution + '\'' +
                ", operator='" + operator + '\'' +
                ", innerVersion=" + innerVersion +
                ", config=" + config +
                '}';
    }
}
