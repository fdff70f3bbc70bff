/*
 * Static helpers that read facts about the host app and device through the given Context: whether
 * a package is installed, the app label, package name and icon, a named string resource, whether
 * the window has a display cutout, and the status bar height. Each method stands alone and holds
 * no state.
 */
package com.tool.floatsdk.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.view.WindowInsets;

public class AppUtils {

    //该包名的应用是否已安装
    public static boolean checkPackInfo(Context context, String packageName) {
        try {
            // Flags 0 asks for no extra details; only whether the lookup throws matters.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static String getAppName(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    public static Drawable getAppIcon(Context context) {
        return context.getApplicationInfo().loadIcon(context.getPackageManager());
    }

    public static String getString(Context context, String name) {
        return context.getString(Utils.getIdentifier(context, name, "string"));
    }

    //窗口是否有刘海
    public static boolean hasNotch(Activity activity) {
        // Root insets are null until the decor view is attached, so calling this earlier reports
        // no notch.
        WindowInsets insets = activity.getWindow().getDecorView().getRootWindowInsets();
        return insets != null && insets.getDisplayCutout() != null;
    }

    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }
}
