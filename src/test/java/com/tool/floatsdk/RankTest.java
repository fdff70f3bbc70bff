/*
 * Robolectric tests of submitRankInfo against a local ApiServer that knows game 1001 with the demo
 * appkey. The first test walks the rank dialog: cancel, then confirm with no_ask ticked. Without
 * the tool app, that leads to a download prompt that opens a link, and afterwards the prompt comes
 * straight away. The others install the tool app and send the player there to log in. They hand
 * the token back through WebActivity as the tool app would, then check the score on the server,
 * the kept token and a refused one.
 */
package com.tool.floatsdk;

import static com.tool.floatsdk.GameHarness.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.CheckBox;

import com.tool.floatsdk.ui.RankDialog;
import com.tool.floatsdk.ui.WebActivity;
import com.tool.floatsdk.utils.DataUtils;
import com.tool.floatsdk.utils.Utils;

import java.util.Arrays;

import apiserver.ApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class RankTest {
    private ApiServer server;

    @Before
    public void startServer() throws Exception {
        server = new ApiServer(18088);
        // Empty prompt URL, so init adds no prompt page.
        server.addGame("1001", "demo-appkey", 0, "http://127.0.0.1:18088/float", "");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void rankDialogAsksUntilToldNotToAndAMissingToolAppOffersTheDownload() {
        GameHarness game = new GameHarness().init();
        SDK.getInstance().submitRankInfo(game.activity, "10", "week", game);
        Dialog rank = ShadowDialog.getLatestDialog();
        Utils.findViewById(rank.getWindow().getDecorView(), "cancel").performClick();
        // After cancel the rank dialog is still the latest dialog, so no follow-up dialog was
        // shown.
        assertSame(rank, ShadowDialog.getLatestDialog());

        SDK.getInstance().submitRankInfo(game.activity, "10", "week", game);
        rank = ShadowDialog.getLatestDialog();
        assertTrue(rank instanceof RankDialog);
        ((CheckBox) Utils.findViewById(rank.getWindow().getDecorView(), "no_ask")).setChecked(true);
        Utils.findViewById(rank.getWindow().getDecorView(), "confirm").performClick();
        // With the tool app missing, confirm leads to an AlertDialog offering the download, whose
        // positive button opens a link with ACTION_VIEW.
        AlertDialog download = (AlertDialog) ShadowDialog.getLatestDialog();
        download.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(game.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("https://download.example/#/", started.getDataString());

        SDK.getInstance().submitRankInfo(game.activity, "10", "week", game);
        // The rank dialog is skipped and a new download AlertDialog is shown at once.
        assertTrue(ShadowDialog.getLatestDialog() instanceof AlertDialog);
        assertNotSame(download, ShadowDialog.getLatestDialog());
    }

    @Test
    public void toolAppLoginHandBackSubmitsTheWaitingScoreAndKeepsTheToken() throws Exception {
        server.addToken("player-token");
        GameHarness game = new GameHarness().init();
        game.installToolApp();
        // Saved as true, this lets the submit go straight on without the rank dialog, as the login
        // intent started right after shows.
        DataUtils.saveRankAskAgain(game.activity, true);
        SDK.getInstance().submitRankInfo(game.activity, "120", "week", game);
        // No token is held yet, so the SDK starts the tool app's activity with type "login".
        Intent login = shadowOf(game.activity).getNextStartedActivity();
        assertEquals("com.jmhy.tool/com.jmhy.community.ui.ToolActivity", login.getComponent().flattenToString());
        assertEquals("login", login.getStringExtra("type"));

        // the tool app hands the login back as it does on a phone
        Intent back = new Intent(game.activity, WebActivity.class)
                .putExtra("token", "player-token").putExtra("result", true).putExtra("type", "login");
        // Building WebActivity with token, result and type "login" runs the hand-back, which
        // submits the waiting score 120 with that token.
        WebActivity page = Robolectric.buildActivity(WebActivity.class, back).setup().get();
        waitFor(() -> game.events.contains("submitSuccess"));
        // The server parsed "120" as the double 120.0.
        assertEquals(Arrays.asList(120.0), server.scores("1001", "week"));
        // jumpMapping is back to 0 once the hand-back is handled.
        assertEquals(0, SDK.jumpMapping);
        WebView webView = Utils.findViewById(page, "web_view");
        // Finishing the page load makes WebActivity call the page's jumpAppSuccess with the token
        // and the type.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, "");
        assertEquals("javascript:jumpAppSuccess('player-token','login')", shadowOf(webView).getLastLoadedUrl());

        // the kept token submits the next score with no new login
        SDK.access_token = "";
        // With the in-memory token cleared, this second score still goes in and no login activity
        // is started, so the token was kept elsewhere.
        SDK.getInstance().submitRankInfo(game.activity, "90", "week", game);
        waitFor(() -> server.scores("1001", "week").size() == 2);
        assertNull(shadowOf(game.activity).getNextStartedActivity());
    }

    @Test
    public void aTokenTheServerDoesNotKnowIsRefused() throws Exception {
        GameHarness game = new GameHarness().init();
        game.installToolApp();
        DataUtils.saveRankAskAgain(game.activity, true);
        // A token saved on the device but unknown to the server: the submit reaches the server,
        // whose "access_token invalid" answer is passed to submitFailure.
        DataUtils.saveAccessToken(game.activity, "stale-token");
        SDK.getInstance().submitRankInfo(game.activity, "5", "week", game);
        waitFor(() -> game.events.contains("submitFailure:access_token invalid"));
    }
}
