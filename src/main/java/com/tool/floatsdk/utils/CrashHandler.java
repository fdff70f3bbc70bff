/*
 * A process-wide singleton that, once init is called, logs each uncaught exception and then hands
 * it to whichever default handler was installed before it.
 */
package com.tool.floatsdk.utils;

import android.content.Context;
import android.util.Log;

public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static final String TAG = CrashHandler.class.getSimpleName();
    private static final CrashHandler instance = new CrashHandler();
    private Thread.UncaughtExceptionHandler defaultHandler;

    public static CrashHandler getInstance() {
        return instance;
    }

    public void init(Context context) {
        // Without this guard, a second init would save this handler as its own predecessor and
        // recurse forever on a crash.
        if (Thread.getDefaultUncaughtExceptionHandler() == this) return;
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    //记录崩溃，再交给原来的处理器
    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        Log.e(TAG, "crash in " + thread.getName(), ex);
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, ex);
        }
    }
}
