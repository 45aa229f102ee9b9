/*
 * Drives the older login screens under Robolectric against a local GameServer and checks that each
 * path ends with a LoginSdkCallBack uid sent to Unity. setUp starts a fresh server and game, then
 * builds the first-login screen. Each test moves from screen to screen with TestGame.next, typing
 * and clicking views by resource name through LoginTest's static helpers. Accounts are made
 * directly through IApi helpers, so the uid the server assigned is known and can be compared with
 * what Unity receives. tearDown stops the server after every test.
 */
package com.sdk.douyou;

import static com.sdk.douyou.LoginTest.click;
import static com.sdk.douyou.LoginTest.type;
import static com.sdk.douyou.LoginTest.unityLogins;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.sdk.douyou.activity.DouYouFindPasswordActivity;
import com.sdk.douyou.activity.DouYouFirstLoginActivity;
import com.sdk.douyou.activity.DouYouPhoneRegisterLoginActivity;
import com.sdk.douyou.activity.DouYouUserLoginActivity;
import com.sdk.douyou.stub.GameServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The older login screens reached from DouYouFirstLoginActivity. */
@RunWith(RobolectricTestRunner.class)
public class LoginLegacyTest {

    private GameServer server;
    private DouYouFirstLoginActivity first;

    @Before
    public void setUp() throws Exception {
        // TestGame.startGame takes the running server, so it has to be started first.
        server = GameServer.start();
        TestGame.startGame(server);
        // setup() runs create, start and resume, so the screen's views exist before click looks
        // them up by id.
        first = Robolectric.buildActivity(DouYouFirstLoginActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void accountLoginReachesUnity() throws Exception {
        // Registering through IApi instead of the screens gives the uid the server chose, which
        // the last assertions compare against.
        String uid = LoginTest.register("player01", "secret01");
        click(first, "dy_activity_login_user");
        DouYouUserLoginActivity login = TestGame.next(first);
        type(login, "dy_activity_user_login_username", "player01", "dy_activity_user_login_password", "secret01");
        click(login, "dy_activity_user_login_btn");
        // The login request is asynchronous; waitFor polls until exactly one login callback has
        // reached Unity.
        TestGame.waitFor(() -> unityLogins().size() == 1);

        assertEquals(uid, unityLogins().get(0));
        assertTrue(login.isFinishing());
        assertEquals("player01", DouYou.getInstance().getUser().get(0).getAccount());
    }

    @Test
    public void phoneScreensAccountLinkOpensAccountLogin() {
        click(first, "dy_activity_login_phone_register");
        DouYouPhoneRegisterLoginActivity phone = TestGame.next(first);
        click(phone, "dy_activity_phone_register_login_user");
        // Only the started intent's target is checked; the account screen itself is never built in
        // this test.
        assertEquals(DouYouUserLoginActivity.class.getName(), shadowOf(phone).getNextStartedActivity().getComponent().getClassName());
        assertTrue(phone.isFinishing());
    }

    /** A finger's tap: unlike performClick, a view that is not clickable lets it pass. */
    private static void tap(View v) {
        // Both events share the down time t, and ACTION_UP is stamped 50 ms later, so the pair
        // reads as one short press.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
        // idle() runs whatever the touch posted to the main looper, such as the click handler,
        // before the caller goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void phoneScreenSendsOneCodeForTwoTapsAndLogsInAfterAFailedTry() {
        click(first, "dy_activity_login_phone_register");
        DouYouPhoneRegisterLoginActivity phone = TestGame.next(first);
        type(phone, "dy_activity_phone_register_login_phone", "13800138000");
        // Baseline count, so later assertions measure only the toasts this test causes.
        int toasts = ShadowToast.shownToastCount();
        tap(TestGame.view(phone, "dy_activity_phone_register_login_get_message"));
        // The second tap must not send a second code: exactly one extra toast is expected after
        // the code arrives.
        tap(TestGame.view(phone, "dy_activity_phone_register_login_get_message"));
        TestGame.waitFor(() -> server.smsCode("13800138000") != null);
        TestGame.settle();
        assertEquals(toasts + 1, ShadowToast.shownToastCount()); // one "sent"

        String code = server.smsCode("13800138000");
        // Picks a code that cannot match: if the server's code is "0000" it types "1111",
        // otherwise "0000", so this first try always fails.
        type(phone, "dy_activity_phone_register_login_message", code.equals("0000") ? "1111" : "0000");
        tap(TestGame.view(phone, "dy_activity_phone_register_login_btn"));
        // The wrong-code message is the second toast since the baseline (one for "sent", one for
        // the refusal).
        TestGame.waitFor(() -> ShadowToast.shownToastCount() == toasts + 2);
        type(phone, "dy_activity_phone_register_login_message", code);
        tap(TestGame.view(phone, "dy_activity_phone_register_login_btn"));
        TestGame.waitFor(() -> unityLogins().size() == 1);
    }

    @Test
    public void findPasswordResetsItAndTheNewPasswordLogsIn() throws Exception {
        // phoneAccount logs the number in through IApi, which creates an account named after the
        // phone and returns its uid.
        String uid = LoginTest.phoneAccount(server, "13900139000");

        click(first, "dy_activity_login_user");
        DouYouUserLoginActivity login = TestGame.next(first);
        click(login, "dy_activity_user_login_forget_password");
        DouYouFindPasswordActivity find = TestGame.next(login);
        // The same number goes in as both the user and the phone, since the account was named
        // after the phone.
        type(find, "dy_activity_find_password_user", "13900139000", "dy_activity_find_password_phone", "13900139000");
        click(find, "dy_activity_find_password_get_message");
        TestGame.waitFor(() -> server.smsCode("13900139000") != null);
        type(find, "dy_activity_find_password_message", server.smsCode("13900139000"), "dy_activity_find_password_password", "renewed1");
        click(find, "dy_activity_find_password_btn");
        TestGame.waitFor(find::isFinishing);

        // After the reset, the screen started from the find-password screen is the account login
        // screen.
        DouYouUserLoginActivity again = TestGame.next(find);
        // The new password is filled in for the player, so clicking login with no typing uses it.
        assertEquals("renewed1", LoginTest.text(again, "dy_activity_user_login_password"));
        click(again, "dy_activity_user_login_btn");
        TestGame.waitFor(() -> unityLogins().size() == 1);
        assertEquals(uid, unityLogins().get(0));
    }
}
