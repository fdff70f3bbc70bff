/*
 * Robolectric tests of SDK init against a local ApiServer on port 18088, started before and
 * stopped after each test. They check what the server's answer does on screen: the prompt page in
 * StatementFragment and its JavaScript bridge, the float's link into WebActivity, refusals passed
 * to initFailure, the process kill on status 2, and the READ_PHONE_STATE request and its survival
 * across recreation. The init answer comes back on OkHttp threads, so tests wait with
 * GameHarness.waitFor rather than a single idle. The last test checks TopicGameConfig's Parcelable
 * round trip.
 */
package com.tool.floatsdk;

import static com.tool.floatsdk.GameHarness.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.Parcel;
import android.os.Process;
import android.webkit.WebView;

import com.tool.floatsdk.entity.TopicGameConfig;
import com.tool.floatsdk.ui.FloatFragment;
import com.tool.floatsdk.ui.PermissionFragment;
import com.tool.floatsdk.ui.ProtocolFragment;
import com.tool.floatsdk.ui.ProtocolInterface;
import com.tool.floatsdk.ui.StatementFragment;
import com.tool.floatsdk.ui.StatementInterface;
import com.tool.floatsdk.ui.WebActivity;
import com.tool.floatsdk.utils.Utils;

import java.util.Collections;

import apiserver.ApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class InitTest {
    /**
     * Only compared as loaded URLs; nothing here checks what they serve.
     */
    private static final String FLOAT_URL = "http://127.0.0.1:18088/float";
    private static final String PROMPT_URL = "http://127.0.0.1:18088/prompt";
    private ApiServer server;

    @Before
    public void startServer() throws Exception {
        // A new server per test keeps each test's games and tokens apart. The fixed port is where
        // the SDK's requests reach it in these tests.
        server = new ApiServer(18088);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void initShowsThePromptPageAndTheFloatOpensTheFloatUrl() throws Exception {
        // Status 0 with both URLs set: init should succeed and show the prompt page.
        server.addGame("1001", "demo-appkey", 0, FLOAT_URL, PROMPT_URL);
        GameHarness game = new GameHarness().init();
        // The prompt fragment appears only after the HTTP answer, so the test waits for it instead
        // of idling once.
        waitFor(() -> game.fragment(StatementFragment.class) != null);
        // initSuccess arrives exactly once and no other callback reaches the game.
        assertEquals(Collections.singletonList("initSuccess"), game.events);
        WebView prompt = (WebView) game.fragment(StatementFragment.class).getView();
        assertEquals(PROMPT_URL, shadowOf(prompt).getLastLoadedUrl());

        SDK.getInstance().addFloat(game.activity);
        shadowOf(Looper.getMainLooper()).idle();
        // The float's "more" view opens WebActivity with the server's float URL in the "url"
        // extra.
        Utils.findViewById(game.fragment(FloatFragment.class).getView(), "more").performClick();
        Intent started = shadowOf(game.activity).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(FLOAT_URL, started.getStringExtra("url"));
        SDK.getInstance().removeFloat(game.activity);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void promptPageBridgeOpensAndClosesPages() throws Exception {
        server.addGame("1001", "demo-appkey", 0, FLOAT_URL, PROMPT_URL);
        GameHarness game = new GameHarness().init();
        waitFor(() -> game.fragment(StatementFragment.class) != null);
        WebView prompt = (WebView) game.fragment(StatementFragment.class).getView();
        // The bridge object is taken from the WebView under the name "toolGame", the name the page
        // uses for it.
        StatementInterface statement = (StatementInterface) shadowOf(prompt).getJavascriptInterface("toolGame");

        // An empty URL opens no protocol page.
        statement.openProtocolUrl("");
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(game.fragment(ProtocolFragment.class));

        statement.openProtocolUrl("http://127.0.0.1:18088/protocol");
        shadowOf(Looper.getMainLooper()).idle();
        WebView page = Utils.findViewById(game.fragment(ProtocolFragment.class).getView(), "web_view");
        assertEquals("http://127.0.0.1:18088/protocol", shadowOf(page).getLastLoadedUrl());

        ((ProtocolInterface) shadowOf(page).getJavascriptInterface("toolGame")).closeWebView();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(game.fragment(ProtocolFragment.class));
        assertNotNull(game.fragment(StatementFragment.class));
        statement.closeWebView();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(game.fragment(StatementFragment.class));
    }

    @Test
    public void serverRefusalsReachTheGame() throws Exception {
        // No game has been added yet, so the server answers "unknown game" and that message
        // reaches initFailure unchanged.
        GameHarness unknown = new GameHarness().init();
        waitFor(() -> !unknown.events.isEmpty());
        assertEquals(Collections.singletonList("initFailure:unknown game"), unknown.events);

        // the server keeps another appkey than the game's config: the sign is refused
        server.addGame("1001", "another-appkey", 0, FLOAT_URL, PROMPT_URL);
        GameHarness badSign = new GameHarness().init();
        waitFor(() -> !badSign.events.isEmpty());
        assertEquals(Collections.singletonList("initFailure:sign error"), badSign.events);

        // the server can't be reached
        server.stop();
        GameHarness offline = new GameHarness().init();
        waitFor(() -> !offline.events.isEmpty());
        assertTrue(offline.events.get(0).startsWith("initFailure:"));
    }

    @Test
    public void status2KillsTheProcessAndAnEmptyPromptUrlShowsNoPage() throws Exception {
        server.addGame("1001", "demo-appkey", 2, FLOAT_URL, "");
        GameHarness game = new GameHarness().init();
        // Robolectric records the kill instead of ending the JVM. The wait also needs
        // FloatFragment.result, which the harness cleared, to be set again by this init.
        waitFor(() -> ShadowProcess.wasKilled(Process.myPid()) && FloatFragment.result != null);
        // The short sleep and extra idle let any late main-thread work run, so the null check
        // below means no prompt page was added for the empty URL.
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(game.fragment(StatementFragment.class));
    }

    @Test
    public void refusedPhonePermissionStillInits() throws Exception {
        server.addGame("1001", "demo-appkey", 0, FLOAT_URL, "");
        GameHarness game = new GameHarness();
        // Without READ_PHONE_STATE granted, init first asks for it and reports nothing, as the
        // empty event list confirms.
        SDK.getInstance().init(game.activity, game);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(game.events.isEmpty());

        // the player refuses READ_PHONE_STATE in the system dialog
        Intent request = shadowOf(game.activity).getNextStartedActivityForResult().intent;
        Intent answer = new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, new String[]{Manifest.permission.READ_PHONE_STATE})
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[]{PackageManager.PERMISSION_DENIED});
        shadowOf(game.activity).receiveResult(request, Activity.RESULT_OK, answer);
        waitFor(() -> !game.events.isEmpty());
        // A refusal still lets init succeed. The SDK records the permission as missing, and the
        // headless fragment has removed itself.
        assertEquals(Collections.singletonList("initSuccess"), game.events);
        assertFalse(SDK.getInstance().getReadPhoneState());
        assertNull(game.fragment(PermissionFragment.class));
    }

    @Test
    public void aPendingPermissionRequestOutlivesTheActivityBeingRecreated() {
        GameHarness game = new GameHarness();
        // An ActivityController is used, unlike the harness's activity, because it can recreate
        // the activity.
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        SDK.getInstance().init(controller.get(), game);
        shadowOf(Looper.getMainLooper()).idle();
        controller.recreate();
        // After recreate, the fragment manager restores the fragment under its class-name tag as a
        // new instance whose permissions and listener are null, so it does not ask again.
        Fragment restored = controller.get().getFragmentManager().findFragmentByTag(PermissionFragment.class.getName());
        // The result is delivered by hand with the fragment's request code 1001. With no listener
        // left, it must still remove itself.
        restored.onRequestPermissionsResult(1001, new String[]{Manifest.permission.READ_PHONE_STATE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(controller.get().getFragmentManager().findFragmentByTag(PermissionFragment.class.getName()));
    }

    @Test
    public void gameConfigKeepsEveryFieldThroughAParcel() {
        TopicGameConfig config = new TopicGameConfig();
        config.gameId = "1001";
        config.screen_type = TopicGameConfig.SCREEN_ORIENTATION_LANDSCAPE;
        config.package_name = "com.example.game";
        // A size beyond the int range, to show a long value keeps all its digits.
        config.size = 5_000_000_000L;
        config.score = 120;
        Parcel parcel = Parcel.obtain();
        parcel.writeParcelable(config, 0);
        parcel.setDataPosition(0);
        TopicGameConfig back = parcel.readParcelable(TopicGameConfig.class.getClassLoader());
        // Compared by toString, so this covers only the fields toString prints.
        assertEquals(config.toString(), back.toString());
    }
}
