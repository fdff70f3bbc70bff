/*
 * Robolectric tests of the floating button and the splash screen, driven through the SDK singleton
 * on a GameHarness activity. Each step that adds or removes a fragment is followed by idling the
 * main looper, because fragment transactions and the SDK's delayed removal only run there. The
 * splash test also moves the looper clock forward to check timing.
 */
package com.tool.floatsdk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.tool.floatsdk.ui.FloatFragment;
import com.tool.floatsdk.ui.SplashFragment;
import com.tool.floatsdk.utils.Utils;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FloatAndSplashTest {

    @Test
    public void floatButtonTellsTheGameToPauseAndPlay() {
        GameHarness game = new GameHarness();
        SDK.getInstance().addFloat(game.activity);
        shadowOf(Looper.getMainLooper()).idle();
        FloatFragment floatFragment = game.fragment(FloatFragment.class);
        View state = Utils.findViewById(floatFragment.getView(), "state");

        state.performClick();
        SDK.getInstance().setPlayState(false);
        // The first click reports false. setPlayState(false) records the state without a callback
        // of its own, so the next click reports true.
        state.performClick();
        assertEquals(Arrays.asList("onPlayState:false", "onPlayState:true"), game.events);

        SDK.getInstance().removeFloat(game.activity);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(game.fragment(FloatFragment.class));
    }

    @Test
    public void splashShowsAppAndCreatorAndStaysUntilDoneAndThreeSeconds() {
        GameHarness game = new GameHarness().init();
        SDK.getInstance().showSplashView(game.activity);
        // Progress set before the looper runs still shows as 60% once the fragment view is built.
        SDK.getInstance().setSplashProgress(60);
        shadowOf(Looper.getMainLooper()).idle();
        View splash = game.fragment(SplashFragment.class).getView();
        assertEquals("com.tool.floatsdk", text(splash, "sdk_app_name"));
        assertEquals("Demo Creator", text(splash, "sdk_creator_name"));
        assertEquals("ID:42", text(splash, "sdk_creator_id"));
        assertEquals("60%", text(splash, "tv_sdk_progress"));

        // asked to go before 3 s: kept 3 s, then still kept while the progress is short of 100
        SDK.getInstance().removeSplashView(game.activity);
        // The removal was asked for at time zero. At 2.9 s the splash is still up. At 3.1 s the 3
        // s minimum has passed, but progress is only 60, so it stays.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertNotNull(game.fragment(SplashFragment.class));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertNotNull(game.fragment(SplashFragment.class));

        // the game's progress reaches 100 afterwards: the splash goes with no second call
        SDK.getInstance().setSplashProgress(100);
        // About 3 s after progress reaches 100, the splash is gone without another
        // removeSplashView call.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
        assertNull(game.fragment(SplashFragment.class));
    }

    /**
     * Finds a view by its id name through Utils and returns its text. Throws if that view is not a
     * TextView.
     */
    private static String text(View root, String id) {
        return ((TextView) Utils.findViewById(root, id)).getText().toString();
    }
}
