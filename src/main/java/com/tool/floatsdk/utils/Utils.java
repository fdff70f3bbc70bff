/*
 * Resolves views and resource ids from string names at runtime, looking them up in the app's own
 * package instead of through compiled R constants.
 */
package com.tool.floatsdk.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;

public class Utils {

    public static int getIdentifier(Context context, String name, String defType){
        // getIdentifier returns 0 when no resource of that name and type exists, and callers pass
        // that 0 on unchecked.
        return context.getResources().getIdentifier(name, defType, context.getPackageName());
    }

    public static <T extends View> T findViewById(View view, String idName){
        Context context = view.getContext();
        int id = getIdentifier(context, idName, "id");
        // An unknown name gives id 0, which normally matches no view, so this returns null.
        return view.findViewById(id);
    }

    public static int findViewId(View view, String idName){
        Context context = view.getContext();
        return getIdentifier(context, idName, "id");
    }

    public static <T extends View> T findViewById(Activity activity, String idName){
        int id = getIdentifier(activity, idName, "id");
        return activity.findViewById(id);
    }
}
