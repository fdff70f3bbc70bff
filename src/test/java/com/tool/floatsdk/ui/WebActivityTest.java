package com.tool.floatsdk.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.tool.floatsdk.GameHarness;
import com.tool.floatsdk.SDK;
import com.tool.floatsdk.utils.Utils;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {
    private static final String FLOAT_URL = "http://127.0.0.1:18088/float";

    private ActivityController<WebActivity> open(GameHarness game) {
        Intent intent = new Intent(game.activity, WebActivity.class).putExtra("url", FLOAT_URL);
        return Robolectric.buildActivity(WebActivity.class, intent).setup();
    }

    private static JsInterface bridge(WebActivity activity) {
        WebView webView = Utils.findViewById(activity, "web_view");
        return (JsInterface) shadowOf(webView).getJavascriptInterface("toolGame");
    }

    @Test
    public void pageBridgeDrivesTheGameAndReportsSoundOnClose() {
        GameHarness game = new GameHarness().init();
        SDK.getInstance().setBackgroundMusic(false);
        ActivityController<WebActivity> controller = open(game);
        WebView webView = Utils.findViewById(controller.get(), "web_view");
        assertEquals(FLOAT_URL, shadowOf(webView).getLastLoadedUrl());
        JsInterface bridge = bridge(controller.get());

        assertEquals("{\"music\":0,\"soundEffect\":1}", bridge.getConfig());
        assertEquals("{\"game_id\":\"1001\",\"package_id\":\"1\"}", bridge.getGameConfig());
        bridge.pauseGame("pause");
        bridge.pauseGame("start");
        bridge.resurrection("resurrection");
        bridge.gameSound("open");
        bridge.gameSoundEffect("close");
        bridge.closeWebView();
        assertTrue(controller.get().isFinishing());
        controller.pause().stop().destroy();
        assertEquals(Arrays.asList("initSuccess", "onPlayState:false", "onPlayState:true", "onRevive",
                "onSetBackgroundMusic:true", "onSetSoundEffects:false"), game.events);
    }

    @Test
    public void jumpToJiMiAppOpensTheUrlOrTheToolApp() {
        GameHarness game = new GameHarness().init();
        WebActivity activity = open(game).get();

        bridge(activity).jumpToJiMiApp("http://127.0.0.1:18088/download", "login");
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("http://127.0.0.1:18088/download", started.getDataString());

        game.installToolApp();
        bridge(activity).jumpToJiMiApp("http://127.0.0.1:18088/download", "login");
        started = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.jmhy.tool/com.jmhy.community.ui.ToolActivity", started.getComponent().flattenToString());
        assertEquals("login", started.getStringExtra("type"));
        assertEquals("com.tool.floatsdk", started.getStringExtra("packageName"));
    }
}
