/*
 * Reads and writes a handful of settings (a UUID, an access token, music, sound effect and the
 * rank ask-again flag) in one private SharedPreferences file, and reports the screen size in
 * pixels. Each value has a save/get pair that opens the file afresh on every call, so the two
 * sides work from any Context of the same app and need no setup or call order.
 */
package com.tool.floatsdk.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.WindowManager;

public class DataUtils {
    /**
     * Every pair below reads and writes this one file, so keys must stay distinct across the
     * class.
     */
    private static final String PRIVATE_FILE = "tool";

    private static final String KEY_UUID = "uuid";
    private static final String KEY_PLAY_STATE = "playState";
    private static final String KEY_MUSIC = "music";
    private static final String KEY_SOUND_EFFECT = "soundEffect";
    private static final String KEY_ACCESS_TOKEN = "access_token";
    private static final String KEY_RANK_ASK_AGAIN = "rankAskAgain";

    /**
     * apply() updates the in-memory preferences at once and writes to disk in the background, so a
     * get right after a save already sees the new value, though nothing here reports a failed disk
     * write.
     */
    public static void saveUUID(Context context, String uuid){
        SharedPreferences preferences = context.getSharedPreferences(PRIVATE_FILE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(KEY_UUID, uuid);
        editor.apply();
    }

    public static String getUUID(Context context){
        SharedPreferences preferences = context.getSharedPreferences(PRIVATE_FILE, Context.MODE_PRIVATE);
        // Returns "" until a UUID has been saved, so callers test for empty rather than null.
        return preferences.getString(KEY_UUID, "");
    }

    public static void saveMusic(Context context, boolean isOpen){
        SharedPreferences preferences = context.getSharedPreferences(PRIVATE_FILE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(KEY_MUSIC, isOpen);
        editor.apply();
    }

    public static boolean getMusic(Context context){
        SharedPreferences preferences = context.getSharedPreferences(PRIVATE_FILE, Context.MODE_PRIVATE);
        // Music counts as on until the user turns it off; sound effect below has the same default.
        return preferences.getBoolean(KEY_MUSIC, true);
    }

    public static void saveSoundEffect(Context context, boolean isOpen){
        SharedPreferences preferences = context.getSharedPreferences(PRIVATE_FILE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(KEY_SOUND_EFFECT, isOpen);
        editor.apply();
    }

    public static boolean getSoundEffect(Context context){
        SharedPreferences preferences = context.getSharedPreferences(PRIVATE_FILE, Context.MODE_PRIVATE);
        return preferences.getBoolean(KEY_SOUND_EFFECT, true);
    }

    public static void saveRankAskAgain(Context context, boolean askAgain){
        SharedPreferences preferences = context.getSharedPreferences(PRIVATE_FILE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(KEY_RANK_ASK_AGAIN, askAgain);
        editor.apply();
    }

    public static boolean getRankAskAgain(Context context){
        SharedPreferences preferences = context.getSharedPreferences(PRIVATE_FILE, Context.MODE_PRIVATE);
        // Defaults to false, unlike the music and sound flags.
        return preferences.getBoolean(KEY_RANK_ASK_AGAIN, false);
    }

    public static void saveAccessToken(Context context, String token){
        SharedPreferences preferences = context.getSharedPreferences(PRIVATE_FILE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(KEY_ACCESS_TOKEN, token);
        editor.apply();
    }

    public static String getAccessToken(Context context){
        SharedPreferences preferences = context.getSharedPreferences(PRIVATE_FILE, Context.MODE_PRIVATE);
        // An empty string means no token has been saved yet.
        return preferences.getString(KEY_ACCESS_TOKEN, "");
    }

    /**
     * Returns {width, height} in pixels, or {0, 0} when no WindowManager is available.
     */
    public static int[] getScreenSize(Context context){
        int[] data = new int[2];
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if(windowManager == null){
            return data;
        }

        DisplayMetrics displayMetrics = new DisplayMetrics();
        // From API 17 getRealMetrics measures the whole display, including areas such as the
        // navigation bar; older versions fall back to getMetrics, which can report a smaller
        // height.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1){
            windowManager.getDefaultDisplay().getRealMetrics(displayMetrics);
        } else{
            windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        }

        data[0] = displayMetrics.widthPixels;
        data[1] = displayMetrics.heightPixels;
        return data;
    }

}
