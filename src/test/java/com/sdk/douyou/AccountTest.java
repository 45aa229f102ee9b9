/*
 * Drives the SDK's account flows end to end under Robolectric against a GameServer stub started
 * for each test. Each test starts the game activity and logs a new account in through the screens
 * a player uses. It then checks the messages sent to Unity, the toasts and dialogs shown, and the
 * login state held in Constant and DouYou. The server's realNameStatus decides whether the
 * real-name prompt follows login and whether its dialog can be closed. The unity helper filters
 * the recorded bridge messages by name, so tests can count login and logout callbacks.
 */
package com.sdk.douyou;

import static com.sdk.douyou.TestGame.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.evlarix.demo.SdkUnityFunction;
import com.evlarix.demo.activity.UnityMainActivity;
import com.sdk.douyou.activity.DouYouPointLoginActivity;
import com.sdk.douyou.activity.DouYouSwitchRealNameActivity;
import com.sdk.douyou.stub.GameServer;
import com.sdk.douyou.util.ResourceUtil;
import com.sdk.douyou.util.SpUtil;
import com.sdk.douyou.util.ball.DYFloatViewManager;
import com.sdk.douyou.util.net.DouYouPostAsyncTask;
import com.sdk.douyou.util.net.IApi;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Real-name at login and on demand, logout and switch account, the login callback to Unity. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowNullTextToast.class)
public class AccountTest {

    /**
     * An ID number the stub accepts for real-name verification. One test swaps its last character
     * for a number the server refuses.
     */
    static final String ID_CARD = "11010519491231002X";
    private GameServer server;

    @Before
    public void setUp() throws Exception {
        // Started before each test and stopped after it, so a realNameStatus set by one test does
        // not carry into the next.
        server = GameServer.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The Unity messages named name, in order. */
    static List<String> unity(String name) {
        // Each entry of SdkUnityFunction.sent holds a message name and its payload. The payloads
        // whose name matches are returned in the order they were sent.
        List<String> out = new ArrayList<>();
        for (String[] m : SdkUnityFunction.sent) {
            if (m[0].equals(name)) {
                out.add(m[1]);
            }
        }
        return out;
    }

    /**
     * Registers account on the server, then logs it in as a returning player would: Unity asks
     * the bridge for a login, the account login screen opens, the player types and taps login.
     * Returns the uid the server gave the account.
     */
    static int login(UnityMainActivity game, String account) throws Exception {
        final String[] reply = new String[1];
        // Registration goes straight through the API, so only the login screens are exercised
        // through the UI. reply is a one-slot array because the anonymous listener can only write
        // into an effectively final local.
        IApi.getInstance().accountRegister(null, account, "secret01", "1001", new DouYouPostAsyncTask.HttpGetDataListener() {
            @Override
            public void getData(String returnData) {
                reply[0] = returnData;
            }

            @Override
            public void Fail(String error) {
                throw new AssertionError(error);
            }
        });
        TestGame.waitFor(() -> reply[0] != null);
        // Written before login(), matching the returning-player path that the helper's description
        // says opens the account login screen.
        SpUtil.getInstance().putInt("user_login_time", 1);
        game.getSdkManager().login(game, game, "");
        TestGame.settle();
        DouYouPointLoginActivity screen = TestGame.next(game);
        ((TextView) view(screen, "dy_activity_username_login_point")).setText(account);
        ((TextView) view(screen, "dy_activity_password_login_point")).setText("secret01");
        view(screen, "dy_activity_point_login_agree").performClick();
        view(screen, "dy_activity_btn_login_point").performClick();
        // The login screen finishing marks the end of the login. The uid returned comes from the
        // registration reply, not from the login.
        TestGame.waitFor(screen::isFinishing);
        return new JSONObject(reply[0]).getInt("user_id");
    }

    /** Logs the last saved account in again: Unity asks for a login and the quick-login dialog counts down 3 s. */
    static void quickLogin(UnityMainActivity game) {
        game.getSdkManager().login(game, game, "");
        TestGame.settle();
        // Advances the main looper clock by 4 s, past the dialog's 3 s countdown, so its automatic
        // login fires without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        TestGame.waitFor(() -> Constant.isLogin);
    }

    @Test
    public void loginSendsTheServersUidAndTokenToUnity() throws Exception {
        UnityMainActivity game = TestGame.startGame(server);
        int uid = login(game, "player01");

        assertTrue(Constant.isLogin);
        // Exactly one callback, so a login that is reported twice would fail here.
        assertEquals(1, unity("LoginSdkCallBack").size());
        JSONObject msg = new JSONObject(unity("LoginSdkCallBack").get(0));
        assertEquals("suc", msg.getString("status"));
        JSONObject data = new JSONObject(msg.getString("data"));
        assertEquals(String.valueOf(uid), data.getString("uid"));
        assertEquals(DouYou.getInstance().loginSuccessBean.getToken(), data.getString("token"));
        assertEquals(32, data.getString("token").length());
        assertTrue(DYFloatViewManager.isShow);
    }

    /** With real_name_status 1 an unverified account goes through the real-name screen before the game hears of it. */
    @Test
    public void realNameAtLoginComesBeforeEnter() throws Exception {
        server.realNameStatus = 1;
        UnityMainActivity game = TestGame.startGame(server);
        login(game, "player02");

        // No callback yet: with status 1 and an unverified account, login stops at the prompt.
        assertTrue(unity("LoginSdkCallBack").isEmpty());
        DouYouSwitchRealNameActivity prompt = TestGame.next(game);
        view(prompt, "dy_activity_realname").performClick();
        // The prompt finishes as soon as it opens the real-name dialog.
        assertTrue(prompt.isFinishing());
        Dialog auth = ShadowDialog.getLatestDialog();
        ((TextView) view(auth, "auth_name")).setText("张三");
        ((TextView) view(auth, "auth_card")).setText(ID_CARD);
        view(auth, "auth_btn").performClick();
        TestGame.waitFor(() -> !unity("LoginSdkCallBack").isEmpty());

        assertEquals("实名成功", ShadowToast.getTextOfLatestToast());
        assertFalse(auth.isShowing());
        assertEquals(1, DouYou.getInstance().loginSuccessBean.getReal());
    }

    /** The dialog's rules: length checks before any request, the server's refusal shown, status 2 has no way out. */
    @Test
    public void realNameDialogRejectsBadInputAndForcedOneCannotBeClosed() throws Exception {
        server.realNameStatus = 2;
        UnityMainActivity game = TestGame.startGame(server);
        login(game, "player03");
        view(TestGame.next(game), "dy_activity_realname").performClick();
        Dialog auth = ShadowDialog.getLatestDialog();
        // Status 2 hides the close button, so submitting is the only way out of the dialog.
        assertEquals(View.GONE, view(auth, "auth_close").getVisibility());

        ((TextView) view(auth, "auth_name")).setText("张");
        ((TextView) view(auth, "auth_card")).setText(ID_CARD);
        view(auth, "auth_btn").performClick();
        // A one-character name is refused on the device, and the toast appears without any wait
        // for a reply.
        assertEquals("姓名输入不正确!!!", ShadowToast.getTextOfLatestToast());

        ((TextView) view(auth, "auth_name")).setText("张三");
        ((TextView) view(auth, "auth_card")).setText("1101051949123");
        view(auth, "auth_btn").performClick();
        // A 13-character ID is refused on the device in the same way.
        assertEquals("身份证号输入不正确!!!", ShadowToast.getTextOfLatestToast());

        ((TextView) view(auth, "auth_card")).setText("110105194912310021");
        // This ID has the checked length, so it reaches the server. The refusal arrives
        // asynchronously, which is why a wait is needed before the toast can be checked.
        view(auth, "auth_btn").performClick();
        TestGame.waitFor(() -> "身份证号码不正确".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(auth.isShowing());
        assertTrue(unity("LoginSdkCallBack").isEmpty());
    }

    /** Status 1 lets the player close the dialog and still enter the game, unverified. */
    @Test
    public void optionalRealNameCanBeSkipped() throws Exception {
        server.realNameStatus = 1;
        UnityMainActivity game = TestGame.startGame(server);
        login(game, "player04");
        view(TestGame.next(game), "dy_activity_realname").performClick();
        // Closing is allowed under status 1, and it lets the login callback through immediately.
        view(ShadowDialog.getLatestDialog(), "auth_close").performClick();
        assertEquals(1, unity("LoginSdkCallBack").size());
        assertEquals(0, DouYou.getInstance().loginSuccessBean.getReal());
    }

    /** "Switch account" on the real-name prompt goes home: Unity hears of a logout, not a login. */
    @Test
    public void realNamePromptCanSwitchAccount() throws Exception {
        server.realNameStatus = 1;
        UnityMainActivity game = TestGame.startGame(server);
        login(game, "player05");
        DouYouSwitchRealNameActivity prompt = TestGame.next(game);
        view(prompt, "dy_activity_switch").performClick();
        assertTrue(prompt.isFinishing());
        assertTrue(unity("LoginSdkCallBack").isEmpty());
        assertEquals(1, unity("LogoutSdkCallBack").size());
        assertFalse(Constant.isLogin);
        // Switching account from the prompt leaves the logged-out state with fromQieUser set.
        assertTrue(Constant.fromQieUser);
    }

    /**
     * With the default realNameStatus, login reports to Unity at once. Running real-name
     * verification afterwards sends a second LoginSdkCallBack, this time for a verified account.
     */
    @Test
    public void realNameOnDemandEntersAgainWhenVerified() throws Exception {
        UnityMainActivity game = TestGame.startGame(server);
        login(game, "player08");
        DouYou.getInstance().showRealNameAuth(game);
        view(TestGame.next(game), "dy_activity_realname").performClick();
        Dialog auth = ShadowDialog.getLatestDialog();
        ((TextView) view(auth, "auth_name")).setText("李四");
        ((TextView) view(auth, "auth_card")).setText(ID_CARD);
        view(auth, "auth_btn").performClick();
        TestGame.waitFor(() -> unity("LoginSdkCallBack").size() == 2);
        assertEquals(1, DouYou.getInstance().loginSuccessBean.getReal());
    }

    /**
     * Logout clears login state, the float ball and loginSuccessBean, and sends one logout
     * callback. A quick login then raises the login count to 2, and switching account sends the
     * second logout.
     */
    @Test
    public void logoutAndSwitchAccountThroughTheBridgeGoHome() throws Exception {
        UnityMainActivity game = TestGame.startGame(server);
        login(game, "player06");
        game.getSdkManager().logout(game, game);
        TestGame.settle();
        assertFalse(Constant.isLogin);
        assertFalse(DYFloatViewManager.isShow);
        assertNull(DouYou.getInstance().loginSuccessBean);
        assertEquals(1, unity("LogoutSdkCallBack").size());

        quickLogin(game);
        assertEquals(2, unity("LoginSdkCallBack").size());
        game.getSdkManager().switchAccount(game, game);
        TestGame.settle();
        assertFalse(Constant.isLogin);
        assertFalse(DYFloatViewManager.isShow);
        assertEquals(2, unity("LogoutSdkCallBack").size());
    }
}
