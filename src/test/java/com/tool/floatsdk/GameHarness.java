/*
 * Shared fixture for the Robolectric tests. It builds a plain Activity, clears static SDK state so
 * one test's token, jump flag or float result does not carry into the next, and registers itself
 * as the game listener. Every callback is appended to events as a string, which tests compare with
 * expected lists. waitFor pumps the main looper while network answers arrive, and fragment finds
 * what the activity currently shows.
 */
package com.tool.floatsdk;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.tool.floatsdk.listener.InitListener;
import com.tool.floatsdk.listener.OnGameListener;
import com.tool.floatsdk.listener.RankSubmitListener;
import com.tool.floatsdk.ui.FloatFragment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;

/** A plain game Activity whose listeners record every SDK callback. */
public class GameHarness implements OnGameListener, InitListener, RankSubmitListener {
    /**
     * A copy-on-write list, because callbacks may be added from OkHttp threads while the test
     * thread reads it.
     */
    public final List<String> events = new CopyOnWriteArrayList<>();
    /**
     * setup() runs the activity up to resumed, so fragments can be committed right away.
     */
    public final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    public GameHarness() {
        // These are static SDK fields that live across tests in one JVM, so each new harness
        // clears them.
        SDK.access_token = "";
        SDK.jumpMapping = 0;
        FloatFragment.result = null;
        SDK.getInstance().setGameListener(this);
    }

    /** init with READ_PHONE_STATE granted, as most players have it. */
    public GameHarness init() {
        // Granted before init, so no system permission request is expected.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        SDK.getInstance().init(activity, this);
        return this;
    }

    public void installToolApp() {
        PackageInfo info = new PackageInfo();
        // Tests call this to move the SDK from offering a download to starting the tool app's
        // activity.
        info.packageName = "com.jmhy.tool";
        shadowOf(activity.getPackageManager()).installPackage(info);
    }

    /** Runs the main looper until the condition holds: SDK callbacks come from OkHttp's threads. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Up to 200 rounds with 25 ms sleeps, about 5 s plus idle time, before failing. The
        // condition is checked after each idle, so main-thread work posted by the callbacks has
        // run first.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            Thread.sleep(25);
        }
        fail("timed out");
    }

    /**
     * Returns the first attached fragment of the type, or null when none is attached. Tests read
     * null as removed.
     */
    public <T extends Fragment> T fragment(Class<T> type) {
        for (Fragment f : activity.getFragmentManager().getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
        }
        return null;
    }

    @Override public void onPlayState(boolean state) { events.add("onPlayState:" + state); }
    @Override public void onSetSoundEffects(boolean enable) { events.add("onSetSoundEffects:" + enable); }
    @Override public void onSetBackgroundMusic(boolean enable) { events.add("onSetBackgroundMusic:" + enable); }
    @Override public void onRevive() { events.add("onRevive"); }
    @Override public void initSuccess() { events.add("initSuccess"); }
    @Override public void initFailure(String msg) { events.add("initFailure:" + msg); }
    @Override public void submitSuccess() { events.add("submitSuccess"); }
    @Override public void submitFailure(String msg) { events.add("submitFailure:" + msg); }
}
