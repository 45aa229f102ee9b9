/*
 * Tests the floating ball shown after login and the bind-phone prompt, and provides static helpers
 * that CentreTabsTest and PersonalCentreTest reuse. login registers an account directly through
 * IApi and waits for the reply. It then logs in on DouYouPointLoginActivity and waits for
 * Constant.isLogin. The text, texts, click and type helpers find views by resource id name through
 * TestGame.view. Touches are built as MotionEvents at a fixed height, so a tap and a drag differ
 * only in x.
 */
package com.sdk.douyou;

import static com.sdk.douyou.TestGame.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.evlarix.demo.activity.UnityMainActivity;
import com.sdk.douyou.activity.DouYouBallFuncActivity;
import com.sdk.douyou.activity.DouYouPointLoginActivity;
import com.sdk.douyou.dialog.FloatBallBindPhoneDialog;
import com.sdk.douyou.stub.GameServer;
import com.sdk.douyou.util.ResourceUtil;
import com.sdk.douyou.util.ball.DYFloatViewManager;
import com.sdk.douyou.util.net.DouYouPostAsyncTask;
import com.sdk.douyou.util.net.IApi;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The floating ball after login, and the bind-phone prompt; helpers for PersonalCentreTest and CentreTabsTest. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowNullTextToast.class)
public class FloatBallTest {

    /**
     * Every account login registers gets this password, and the login screen is filled with it.
     */
    static final String PASSWORD = "secret01";
    private GameServer server;

    @Before
    public void setUp() throws Exception {
        server = GameServer.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Starts the game, registers account on the server and logs it in on the account-login screen. */
    static UnityMainActivity login(GameServer server, String account) {
        UnityMainActivity game = TestGame.startGame(server);
        String[] reply = {null};
        // Registration goes through the API instead of a screen. Both the reply and an error fill
        // the same slot, so either ends the wait and login goes on to the login screen.
        IApi.getInstance().accountRegister(null, account, PASSWORD, DouYou.getInstance().getAdId(), new DouYouPostAsyncTask.HttpGetDataListener() {
            public void getData(String returnData) {
                reply[0] = returnData;
            }

            public void Fail(String error) {
                reply[0] = error;
            }
        });
        TestGame.waitFor(() -> reply[0] != null);
        Activity screen = Robolectric.buildActivity(DouYouPointLoginActivity.class).setup().get();
        type(screen, "dy_activity_username_login_point", account);
        type(screen, "dy_activity_password_login_point", PASSWORD);
        // The agreement box is ticked before the login button is pressed.
        click(screen, "dy_activity_point_login_agree");
        click(screen, "dy_activity_btn_login_point");
        TestGame.waitFor(() -> Constant.isLogin);
        return game;
    }

    static String text(Object in, String id) {
        return ((TextView) view(in, id)).getText().toString();
    }

    /** Every visible text under v, one a line. */
    static String texts(View v) {
        // Recurses depth-first. A view that is not visible drops its whole subtree, and a
        // TextView, including a Button, stops the recursion with its own text. Any other leaf adds
        // nothing.
        if (v.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (v instanceof TextView) {
            return ((TextView) v).getText() + "\n";
        }
        StringBuilder out = new StringBuilder();
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            out.append(texts(((ViewGroup) v).getChildAt(i)));
        }
        return out.toString();
    }

    static void click(Object in, String id) {
        view(in, id).performClick();
        // Settles after each click, so work the click posted has run before the caller's next
        // check.
        TestGame.settle();
    }

    static void type(Object in, String id, String text) {
        ((TextView) view(in, id)).setText(text);
    }

    /** The ball on screen, or null when it is not attached to a window. */
    static DYFloatViewManager ball() {
        // Reads the manager's static instance field. The object can exist while detached from any
        // window, which a null parent shows.
        DYFloatViewManager ball = TestGame.field(DYFloatViewManager.class, "instance");
        return ball != null && ball.getParent() != null ? ball : null;
    }

    private static void touch(View v, int action, float x) {
        long now = SystemClock.uptimeMillis();
        // Meta state 0 and a fixed y of 10. Down and up at the same x make a tap; a move far
        // across makes a drag.
        v.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, 10, 0));
    }

    @Test
    public void tapOpensTheCentreAndClosingItBringsTheBallBack() {
        UnityMainActivity game = login(server, "ballplayer");
        DYFloatViewManager ball = ball();
        assertNotNull(ball);

        touch(ball, MotionEvent.ACTION_DOWN, 10);
        touch(ball, MotionEvent.ACTION_UP, 10);
        // The ball is detached while the centre is open and attached again when the centre closes.
        assertNull(ball());
        DouYouBallFuncActivity centre = TestGame.next(game);
        assertEquals(View.VISIBLE, view(centre, "dy_ball_uids").getVisibility());

        click(centre, "right_back");
        assertTrue(centre.isFinishing());
        assertNotNull(ball());
    }

    @Test
    public void dragSnapsToTheNearerEdgeWithoutOpeningTheCentre() {
        UnityMainActivity game = login(server, "ballplayer");
        DYFloatViewManager ball = ball();
        int width = game.getWindow().getDecorView().getWidth();

        touch(ball, MotionEvent.ACTION_DOWN, 10);
        touch(ball, MotionEvent.ACTION_MOVE, width - 20);
        touch(ball, MotionEvent.ACTION_UP, width - 20);
        assertNull(shadowOf(game).getNextStartedActivity());
        assertSame(ball, ball());
        // Released near the right edge, the ball's window x snaps to the full decor width.
        assertEquals(width, ((WindowManager.LayoutParams) ball.getLayoutParams()).x);
    }

    @Test
    public void bindPhonePromptAfterLoginBindsWithTheSmsCode() {
        // Value 1 gives a prompt with a back button; value 2, used below, gives one without.
        server.bindPhonePrompt = 1;
        login(server, "ballplayer");
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt instanceof FloatBallBindPhoneDialog && prompt.isShowing());
        assertEquals(View.VISIBLE, view(prompt, "float_ball_bind_phone_back").getVisibility());

        type(prompt, "bind_phone_number", "13800138001");
        click(prompt, "forget_password_send_btn");
        TestGame.waitFor(() -> server.smsCode("13800138001") != null);
        String code = server.smsCode("13800138001");
        // Types a code that surely differs from the one the server sent, so the error toast comes
        // first.
        type(prompt, "float_ball_bind_view", code.equals("0000") ? "1111" : "0000");
        click(prompt, "bind_btn");
        // A wrong code leaves the prompt open; only the right code closes it.
        TestGame.waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(prompt.isShowing());

        type(prompt, "float_ball_bind_view", code);
        click(prompt, "bind_btn");
        TestGame.waitFor(() -> "绑定成功".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(prompt.isShowing());
    }

    @Test
    public void requiredBindPhonePromptHasNoWayBack() {
        server.bindPhonePrompt = 2;
        login(server, "ballplayer");
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt instanceof FloatBallBindPhoneDialog && prompt.isShowing());
        assertEquals(View.GONE, view(prompt, "float_ball_bind_phone_back").getVisibility());
    }
}
