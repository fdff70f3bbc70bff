/*
 * Loads the bundled JSON config asset into a JSONObject and falls back to an empty object on any
 * failure, so callers never get null.
 */
package com.tool.floatsdk.utils;

import android.content.Context;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import org.json.JSONObject;

public class ConfigUtils {
    private static final String TAG = ConfigUtils.class.getSimpleName();
    private static final String CONFIG_FILE = "tool_config.json";

    //读取游戏 assets 中的配置，没有时返回空对象
    public static JSONObject getConfigData(Context context) {
        try (InputStream in = context.getAssets().open(CONFIG_FILE)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            // All bytes are gathered before decoding, so a multi-byte UTF-8 character split across
            // two buffer reads is not broken.
            return new JSONObject(out.toString("UTF-8"));
        } catch (Exception e) {
            Log.e(TAG, "read " + CONFIG_FILE + " failed", e);
            return new JSONObject();
        }
    }
}
