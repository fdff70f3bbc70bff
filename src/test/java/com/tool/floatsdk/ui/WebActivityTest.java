/*
 * Robolectric tests of WebActivity and its JavaScript bridge, opened on the float URL for a
 * GameHarness game. open builds the activity with the "url" extra, and bridge takes the
 * JsInterface the page sees as toolGame from the web_view. The tests call bridge methods directly,
 * as page script would. They check game callbacks, started intents, the config JSON, and how the
 * WebChromeClient answers confirm dialogs and file choosers. No ApiServer runs here, so init
 * fails.
 */
package com.tool.floatsdk.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.tool.floatsdk.GameHarness;
import com.tool.floatsdk.SDK;
import com.tool.floatsdk.utils.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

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
    public void pageBridgeDrivesTheGameAndReportsSoundOnClose() throws Exception {
        GameHarness game = new GameHarness().init();
        GameHarness.waitFor(() -> !game.events.isEmpty()); // no server here: init fails, the config stays
        // Cleared so only the bridge's own callbacks are compared below.
        game.events.clear();
        // Music is turned off before the page opens, so getConfig reports music as 0 while sound
        // effects stay 1.
        SDK.getInstance().setBackgroundMusic(false);
        ActivityController<WebActivity> controller = open(game);
        WebView webView = Utils.findViewById(controller.get(), "web_view");
        assertEquals(FLOAT_URL, shadowOf(webView).getLastLoadedUrl());
        JsInterface bridge = bridge(controller.get());

        assertEquals("{\"music\":0,\"soundEffect\":1}", bridge.getConfig());
        // Game id and package id are still reported although init failed.
        assertEquals("{\"game_id\":\"1001\",\"package_id\":\"1\"}", bridge.getGameConfig());
        // "pause" and "start" map to onPlayState false and true, and "resurrection" maps to
        // onRevive.
        bridge.pauseGame("pause");
        bridge.pauseGame("start");
        bridge.resurrection("resurrection");
        // The sound calls report enabled as a boolean: "open" gives true, "close" gives false.
        bridge.gameSound("open");
        bridge.gameSoundEffect("close");
        bridge.closeWebView();
        assertTrue(controller.get().isFinishing());
        // The lifecycle is run to destroy before the events are compared, so callbacks sent while
        // closing are included.
        controller.pause().stop().destroy();
        assertEquals(Arrays.asList("onPlayState:false", "onPlayState:true", "onRevive",
                "onSetBackgroundMusic:true", "onSetSoundEffects:false"), game.events);
    }

    @Test
    public void jumpToJiMiAppOpensTheUrlOrTheToolApp() {
        GameHarness game = new GameHarness().init();
        WebActivity activity = open(game).get();

        // Without the tool app, the bridge opens the given URL with ACTION_VIEW.
        bridge(activity).jumpToJiMiApp("http://127.0.0.1:18088/download", "login");
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("http://127.0.0.1:18088/download", started.getDataString());

        game.installToolApp();
        // With the tool app installed, the same call starts its activity instead, passing the type
        // and this app's package name as extras.
        bridge(activity).jumpToJiMiApp("http://127.0.0.1:18088/download", "login");
        started = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.jmhy.tool/com.jmhy.community.ui.ToolActivity", started.getComponent().flattenToString());
        assertEquals("login", started.getStringExtra("type"));
        assertEquals("com.tool.floatsdk", started.getStringExtra("packageName"));
    }

    @Test
    public void jsConfirmAndImageChooserAnswerThePage() {
        WebActivity activity = open(new GameHarness().init()).get();
        WebView webView = Utils.findViewById(activity, "web_view");
        WebChromeClient chrome = shadowOf(webView).getWebChromeClient();
        List<String> chosen = new ArrayList<>();

        // A JsResult with a null receiver; its shadow records whether confirm or cancel was
        // called.
        JsResult confirm = new JsResult(null);
        chrome.onJsConfirm(webView, FLOAT_URL, "Quit?", confirm);
        // The confirm dialog's negative button cancels the page's confirm.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(confirm).wasCancelled());

        // File chooser params are null here. The chooser still starts for result with
        // ACTION_CHOOSER, and the picked URI reaches the callback as a one-element array.
        chrome.onShowFileChooser(webView, uris -> chosen.add(Arrays.toString(uris)), null);
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://photos/1")));
        assertEquals(Arrays.asList("[content://photos/1]"), chosen);
    }
}
