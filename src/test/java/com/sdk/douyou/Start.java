/*
 * Walks the program once, from the agreement screen to the SDK's first login screen, printing what
 * each screen shows; it asserts nothing. Accepting the agreement starts the game activity, which
 * TestGame.next opens. Activation is then awaited, the messages sent to Unity so far are printed,
 * and a login is requested. The server is stopped in finally, even when a step throws.
 */
package com.sdk.douyou;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evlarix.demo.SdkUnityFunction;
import com.evlarix.demo.activity.UnityMainActivity;
import com.sdk.douyou.activity.DouYouAgreementYNActivity;
import com.sdk.douyou.stub.GameServer;
import com.sdk.douyou.util.ResourceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start (README): launches the program in Robolectric with the server stand-in on loopback,
 * walks from the launcher through activation to the SDK's first login screen, and prints what
 * each screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        GameServer server = GameServer.start();
        try {
            DouYouAgreementYNActivity agreement = Robolectric.buildActivity(DouYouAgreementYNActivity.class).setup().get();
            print("Launcher: agreement screen", agreement);
            agreement.findViewById(ResourceUtil.getId(agreement, "dy_activity_agreement_btn_yes")).performClick();

            UnityMainActivity game = TestGame.next(agreement);
            // Activation runs in the background, so the looper is stepped until DouYou's private
            // isInit turns true.
            TestGame.waitFor(() -> Boolean.TRUE.equals(TestGame.field(DouYou.getInstance(), "isInit")));
            System.out.println("\n== Game activity: " + game.getClass().getName());
            System.out.println("SDK activated against " + Constant.GAME_URL + " (channel " + DouYou.getInstance().getAdId() + ")");
            for (String[] m : SdkUnityFunction.sent) {
                System.out.println("to Unity: " + m[0] + " " + m[1]);
            }

            System.out.println("\n== Unity asks for a login");
            game.getSdkManager().login(game, game, "");
            // There is no condition to wait for here, so settle gives the login's requests 400 ms
            // of looper steps to finish.
            TestGame.settle();
            print("SDK's first screen", TestGame.next(game));
        } finally {
            server.stop();
        }
    }

    private static void print(String title, Activity screen) {
        System.out.println("\n== " + title + " (" + screen.getClass().getSimpleName() + ")");
        printTexts(screen.getWindow().getDecorView());
    }

    /**
     * Walks the tree depth first and skips any view that is not VISIBLE, together with all of its
     * children. Text views with empty text print nothing; a hint, when present, comes first, so
     * hint "Account" with text "abc" prints "Account: abc".
     */
    private static void printTexts(View v) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView) {
            CharSequence text = ((TextView) v).getText();
            CharSequence hint = ((TextView) v).getHint();
            if (text.length() > 0) {
                System.out.println(hint != null ? hint + ": " + text : text);
            }
        } else if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                printTexts(g.getChildAt(i));
            }
        }
    }
}
