/*
 * A runnable example with no assertions: a game Activity calls the SDK in the order a real game
 * would, and the single test plays it against a local ApiServer, printing each step. onCreate
 * registers the listener, starts init and shows the splash. loaded feeds the splash progress, and
 * at 100 it removes the splash and adds the float. gameOver submits a score whose result goes to
 * an anonymous RankSubmitListener. The test grants READ_PHONE_STATE and installs the tool app
 * first, so init asks for nothing and the rank submit leads to login.
 */
package com.tool.floatsdk.example;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;

import com.tool.floatsdk.SDK;
import com.tool.floatsdk.listener.InitListener;
import com.tool.floatsdk.listener.OnGameListener;
import com.tool.floatsdk.listener.RankSubmitListener;
import com.tool.floatsdk.ui.WebActivity;
import com.tool.floatsdk.utils.Utils;

import java.time.Duration;

import apiserver.ApiServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * An example game: its Activity drives the SDK as a real game does. Robolectric is the phone,
 * the API stand-in of stubs/ is the maker's server. Run: mvn -q test -Dtest=ExampleGame
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleGame {

    public static class GameActivity extends Activity implements OnGameListener {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The activity itself receives play, sound and revive callbacks; it is registered
            // before init and the splash start.
            SDK.getInstance().setGameListener(this);
            SDK.getInstance().init(this, new InitListener() {
                @Override
                public void initSuccess() {
                    System.out.println("GAME: init succeeded");
                }

                @Override
                public void initFailure(String msg) {
                    System.out.println("GAME: init failed: " + msg);
                }
            });
            // Shown right after init starts, without waiting for its answer, so the splash covers
            // loading.
            SDK.getInstance().showSplashView(this);
        }

        /**
         * Percentages go straight to the splash. removeSplashView at 100 still keeps the splash up
         * until its 3 s minimum has passed, as FloatAndSplashTest shows.
         */
        void loaded(int percent) {
            System.out.println("GAME: loading " + percent + "%");
            SDK.getInstance().setSplashProgress(percent);
            if (percent == 100) {
                SDK.getInstance().removeSplashView(this);
                SDK.getInstance().addFloat(this);
            }
        }

        void gameOver(String score) {
            System.out.println("GAME: submitting score " + score);
            // The server files this score under game id and type, here "1001/week".
            SDK.getInstance().submitRankInfo(this, score, "week", new RankSubmitListener() {
                @Override
                public void submitSuccess() {
                    System.out.println("GAME: rank submitted");
                }

                @Override
                public void submitFailure(String msg) {
                    System.out.println("GAME: rank refused: " + msg);
                }
            });
        }

        @Override public void onPlayState(boolean state) { System.out.println("GAME: play state " + state); }
        @Override public void onSetSoundEffects(boolean enable) { System.out.println("GAME: sound effects " + enable); }
        @Override public void onSetBackgroundMusic(boolean enable) { System.out.println("GAME: music " + enable); }
        @Override public void onRevive() { System.out.println("GAME: revive"); }
    }

    @Test
    public void play() throws Exception {
        // Robolectric's log output goes to the console, so SDK logs appear among the GAME lines.
        ShadowLog.stream = System.out;
        ApiServer server = new ApiServer(18088);
        server.addGame("1001", "demo-appkey", 0, "http://127.0.0.1:18088/float", "");
        // The token the tool app hands back later must be known to the server, or the score is
        // refused.
        server.addToken("player-token");
        // the player's phone: READ_PHONE_STATE granted, the tool app installed
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        PackageInfo tool = new PackageInfo();
        tool.packageName = "com.jmhy.tool";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(tool);
        // finally stops the server even when a step throws, which frees port 18088 for later
        // tests.
        try {
            GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
            // Loads at 20, 60 and 100 percent, one simulated second apart. The next value, 140,
            // ends the loop.
            for (int percent = 20; percent <= 100; percent += 40) {
                game.loaded(percent);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            }
            // Three more seconds let the splash's delayed removal run before the fragments on
            // screen are listed.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            for (android.app.Fragment shown : game.getFragmentManager().getFragments()) {
                System.out.println("GAME: on screen: " + shown.getClass().getSimpleName());
            }
            game.gameOver("120");
            System.out.println("GAME: the player confirms the rank dialog");
            // Nothing has been saved about asking again, so the rank dialog shows and is confirmed
            // by its confirm view.
            Utils.findViewById(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "confirm").performClick();
            // With the tool app installed and no token, confirming starts the tool app's login
            // activity instead of a download prompt.
            Intent login = shadowOf(game).getNextStartedActivity();
            System.out.println("GAME: the SDK asks the tool app to log in: " + login);
            // the tool app logs the player in and hands the token back
            Robolectric.buildActivity(WebActivity.class, new Intent(game, WebActivity.class)
                    .putExtra("token", "player-token").putExtra("result", true).putExtra("type", "login")).setup();
            // Polls up to 40 times at 50 ms, about 2 s, for the score to reach the server, since
            // the submit runs on OkHttp's threads.
            for (int i = 0; i < 40 && server.scores("1001", "week").isEmpty(); i++) {
                Thread.sleep(50);
            }
            // Runs main-thread callbacks posted by the submit, such as the submitSuccess print.
            shadowOf(Looper.getMainLooper()).idle();
            System.out.println("SERVER: week ranking of game 1001: " + server.scores("1001", "week"));
        } finally {
            server.stop();
        }
    }
}
