/*
 * Exercises each login route of the newer Point screens end to end under Robolectric against a
 * local GameServer stub, and holds the static helpers LoginLegacyTest imports. Most tests call
 * loginRequest, which starts UnityMainActivity and asks its SDK manager to log in, then follow the
 * screens with TestGame.next while typing and clicking views by resource name. Success is read
 * from SdkUnityFunction.sent, which unityLogins decodes into uids; results() installs an SDK
 * listener that records result codes. Accounts and SMS codes are set up through IApi calls and
 * GameServer.smsCode, so expected uids are known before the screens run.
 */
package com.sdk.douyou;

import static com.sdk.douyou.TestGame.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.chuanglan.shanyan_sdk.OneKeyLoginManager;
import com.chuanglan.shanyan_sdk.listener.OneKeyLoginListener;
import com.chuanglan.shanyan_sdk.listener.OpenLoginAuthListener;
import com.evlarix.demo.SdkUnityFunction;
import com.evlarix.demo.activity.UnityMainActivity;
import com.sdk.douyou.activity.DouYouBallFuncActivity;
import com.sdk.douyou.activity.DouYouPointFindPSWActivity;
import com.sdk.douyou.activity.DouYouPointLoginActivity;
import com.sdk.douyou.activity.DouYouPointPhoneLoginActivity;
import com.sdk.douyou.activity.DouYouPointShanYanLoginActivity;
import com.sdk.douyou.activity.DouYouPointUserRegisterActivity;
import com.sdk.douyou.adapter.DouYouSDKListenerAdapter;
import com.sdk.douyou.stub.GameServer;
import com.sdk.douyou.util.ResourceUtil;
import com.sdk.douyou.util.SpUtil;
import com.sdk.douyou.util.net.DouYouPostAsyncTask;
import com.sdk.douyou.util.net.IApi;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Login: account, one-tap registration, phone + SMS code, carrier one-tap, quick login, find password. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    private GameServer server;
    /**
     * Set by loginRequest and read by tests that inspect what the game activity started; null
     * until loginRequest runs.
     */
    private UnityMainActivity game;

    @Before
    public void setUp() throws Exception {
        server = GameServer.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    // ---- helpers (LoginLegacyTest uses them too)

    /** Calls the server through IApi as the SDK does and returns the reply's data. */
    static JSONObject api(Consumer<DouYouPostAsyncTask.HttpGetDataListener> call) throws JSONException {
        // reply[0] holds the data and reply[1] the error; the array lets the anonymous listener
        // write them and the waitFor lambda read them.
        String[] reply = new String[2];
        call.accept(new DouYouPostAsyncTask.HttpGetDataListener() {
            public void getData(String data) {
                // A null body becomes "" so a finished call still ends the wait below.
                reply[0] = data == null ? "" : data;
            }

            public void Fail(String error) {
                reply[1] = error;
            }
        });
        // Polls until either callback has fired.
        TestGame.waitFor(() -> reply[0] != null || reply[1] != null);
        // A Fail message fails the test, with the error shown as the actual value.
        assertEquals(null, reply[1]);
        // An empty body returns null rather than an empty JSONObject.
        return reply[0].isEmpty() ? null : new JSONObject(reply[0]);
    }

    /** Registers an account on the server and returns its uid. */
    static String register(String account, String password) throws JSONException {
        // The uid is read from user_id here, while phoneAccount reads the uid key from its reply.
        return api(l -> IApi.getInstance().accountRegister(null, account, password, "1001", l)).getString("user_id");
    }

    /** Logs phone in through the server (which registers an account named after it); returns the uid. */
    static String phoneAccount(GameServer server, String phone) throws JSONException {
        // The code has to be sent first so the server has one for smsCode to return in the login
        // call below.
        api(l -> IApi.getInstance().sendCode(phone, l));
        // server.smsCode(phone) runs inside the lambda, after the send above has finished.
        return api(l -> IApi.getInstance().phoneLogin(null, phone, server.smsCode(phone), "1001", l)).getString("uid");
    }

    /** The uids Unity was sent with LoginSdkCallBack, in order. */
    static List<String> unityLogins() {
        List<String> uids = new ArrayList<>();
        // Each sent entry is a {method, message} pair; only LoginSdkCallBack messages are read, in
        // the order they were sent.
        for (String[] m : SdkUnityFunction.sent) {
            if ("LoginSdkCallBack".equals(m[0])) {
                try {
                    // The message's data field is itself a JSON string, hence two parses:
                    // {"data":"{\"uid\":\"7\"}"} yields "7".
                    uids.add(new JSONObject(new JSONObject(m[1]).getString("data")).getString("uid"));
                } catch (JSONException e) {
                    // Bad JSON is rethrown as an AssertionError so it fails the test without a
                    // checked exception.
                    throw new AssertionError(e);
                }
            }
        }
        return uids;
    }

    static void click(Activity a, String id) {
        view(a, id).performClick();
    }

    static String text(Activity a, String id) {
        return ((TextView) view(a, id)).getText().toString();
    }

    /** Types into fields: id, text, id, text... */
    static void type(Activity a, String... idText) {
        // Reads two arguments per pass: ("a","x","b","y") puts x in a and y in b; with an odd
        // count the last id has no text and the index runs past the end.
        for (int i = 0; i < idText.length; i += 2) {
            ((TextView) view(a, idText[i])).setText(idText[i + 1]);
        }
    }

    /** Starts the game and asks for a login as Unity does; returns the screen the SDK opened. */
    private <T extends Activity> T loginRequest() {
        game = TestGame.startGame(server);
        // settle lets the SDK open its first screen before next reads what the game started.
        game.getSdkManager().login(game, game, "");
        TestGame.settle();
        // The caller's variable type decides which screen class is expected.
        return TestGame.next(game);
    }

    /** From a fresh install's registration screen to the account login screen. */
    private DouYouPointLoginActivity accountLoginScreen() {
        // On a fresh install the first screen the SDK opens is the registration screen.
        DouYouPointUserRegisterActivity register = loginRequest();
        click(register, "dy_activity_login_register_point");
        return TestGame.next(register);
    }

    private DouYouPointLoginActivity accountLogin(String account, String password) {
        DouYouPointLoginActivity login = accountLoginScreen();
        type(login, "dy_activity_username_login_point", account, "dy_activity_password_login_point", password);
        // The agreement box must be ticked, or the login button only shows the in-screen notice
        // (see the refusal test).
        click(login, "dy_activity_point_login_agree");
        click(login, "dy_activity_btn_login_point");
        return login;
    }

    private static List<Integer> results() {
        List<Integer> codes = new ArrayList<>();
        // Replaces the SDK listener for the rest of the test; the returned list fills as onResult
        // runs, so callers keep it and poll it.
        DouYou.getInstance().setSDKListener(new DouYouSDKListenerAdapter() {
            @Override
            public void onResult(int code, String msg) {
                codes.add(code);
            }
        });
        return codes;
    }

    // ---- account login

    @Test
    public void accountLoginReachesUnityWithTheServersUid() throws Exception {
        // The account has to exist on the server before the screens log in with it.
        String uid = register("player01", "secret01");
        DouYouPointLoginActivity login = accountLogin("player01", "secret01");
        TestGame.waitFor(() -> unityLogins().size() == 1);

        assertEquals(uid, unityLogins().get(0));
        assertTrue(login.isFinishing());
        // The login also sets the global Constant.isLogin flag.
        assertTrue(Constant.isLogin);
        assertEquals("player01", DouYou.getInstance().getUser().get(0).getAccount());
    }

    @Test
    public void accountLoginRefusesWithoutTheAgreementAndShowsTheServersMessage() throws Exception {
        register("player01", "secret01");
        DouYouPointLoginActivity login = accountLoginScreen();
        // Wrong password, so the attempt with the agreement ticked is refused by the server.
        type(login, "dy_activity_username_login_point", "player01", "dy_activity_password_login_point", "wrong-pw");
        int toasts = ShadowToast.shownToastCount();
        click(login, "dy_activity_btn_login_point");
        // Without the agreement, only the in-screen showToast view appears; the unchanged toast
        // count after settle shows no request went out.
        assertEquals(View.VISIBLE, view(login, "showToast").getVisibility());
        TestGame.settle();
        assertEquals(toasts, ShadowToast.shownToastCount());

        click(login, "dy_activity_point_login_agree");
        click(login, "dy_activity_btn_login_point");
        // With the agreement ticked the request reaches the server, and its refusal comes back as
        // exactly one toast.
        TestGame.waitFor(() -> ShadowToast.shownToastCount() == toasts + 1);
        assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
        assertTrue(unityLogins().isEmpty());
    }

    // ---- one-tap registration

    @Test
    public void registrationReportsResult39AndLogsInAfterTheCountdown() {
        DouYouPointUserRegisterActivity register = loginRequest();
        List<Integer> results = results();
        String account = text(register, "dy_activity_username_register_point");
        // The screen fills in a generated 8-character account name before the player types
        // anything.
        assertEquals(8, account.length());
        click(register, "dy_activity_agree_register_point");
        click(register, "dy_activity_btn_register_point");
        // Result code 39 is reported when registration succeeds, before Unity hears of any login.
        TestGame.waitFor(() -> results.contains(39));

        // save_ll is shown after registration while the countdown runs.
        assertEquals(View.VISIBLE, view(register, "save_ll").getVisibility());
        assertEquals(account, DouYou.getInstance().getUser().get(0).getAccount());
        // Unity's login arrives only after the countdown, later than code 39.
        TestGame.waitFor(() -> unityLogins().size() == 1);
        // The uid comes from loginSuccessBean because the generated account's uid is not known in
        // advance.
        assertEquals(String.valueOf(DouYou.getInstance().loginSuccessBean.getUid()), unityLogins().get(0));
        assertTrue(register.isFinishing());
    }

    @Test
    public void enteringDuringTheRegistrationCountdownLogsInOnce() {
        DouYouPointUserRegisterActivity register = loginRequest();
        List<Integer> results = results();
        click(register, "dy_activity_agree_register_point");
        click(register, "dy_activity_btn_register_point");
        TestGame.waitFor(() -> results.contains(39));
        // dy_screen_btn enters the game before the countdown ends.
        click(register, "dy_screen_btn");
        TestGame.waitFor(() -> unityLogins().size() == 1);
        // The count must stay at 1: the countdown's own login must not fire again after the early
        // entry.
        for (int i = 0; i < 15; i++) { // past the end of the 5-second countdown
            TestGame.settle();
        }
        assertEquals(1, unityLogins().size());
    }

    // ---- phone + SMS code

    @Test
    public void phoneLoginRefusesAWrongCodeThenLogsInAndRegisters() {
        DouYouPointUserRegisterActivity register = loginRequest();
        click(register, "dy_activity_phone_login_register_point");
        DouYouPointPhoneLoginActivity phone = TestGame.next(register);
        // Listener installed after the phone screen opens; only codes from this screen's login are
        // recorded.
        List<Integer> results = results();
        type(phone, "dy_activity_phone_register_login_phone", "13800138000");
        click(phone, "dy_activity_phone_register_login_get_message");
        TestGame.waitFor(() -> server.smsCode("13800138000") != null);
        String code = server.smsCode("13800138000");
        // The agreement is ticked first, so the wrong code below is refused by the server rather
        // than by the notice.
        click(phone, "dy_activity_phone_register_login_agree");

        // Picks a code that cannot match: "1111" if the real one is "0000", otherwise "0000".
        type(phone, "dy_activity_phone_register_login_message", code.equals("0000") ? "1111" : "0000");
        click(phone, "dy_activity_phone_register_login_btn");
        // Waits for the server's wrong-code message as the latest toast; the screen must stay
        // open.
        TestGame.waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(phone.isFinishing());

        type(phone, "dy_activity_phone_register_login_message", code);
        click(phone, "dy_activity_phone_register_login_btn");
        TestGame.waitFor(() -> unityLogins().size() == 1);
        // Code 39 also comes from a phone login that registers a new account.
        assertTrue(results.contains(39));
        assertTrue(phone.isFinishing());
        assertEquals("13800138000", DouYou.getInstance().getUser().get(0).getAccount());
        // The number is kept in SpUtil under phone_login_number.
        assertEquals("13800138000", SpUtil.getInstance().getString("phone_login_number", ""));
    }

    // ---- carrier one-tap

    private DouYouPointShanYanLoginActivity oneTapLogin() {
        // With this server status and READ_PHONE_STATE granted, loginRequest is expected to open
        // the one-tap screen instead of registration.
        server.phoneNumberLoginStatus = 1;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        DouYouPointShanYanLoginActivity entry = loginRequest();
        click(entry, "dy_activity_phone_register_login_agree");
        click(entry, "dy_activity_shanyan_register_login_btn");
        TestGame.waitFor(() -> unityLogins().size() == 1);
        return entry;
    }

    @Test
    public void oneTapAsksForTheAgreementFirst() {
        server.phoneNumberLoginStatus = 1;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        DouYouPointShanYanLoginActivity entry = loginRequest();
        // The agreement is not ticked here, so only the in-screen notice should appear.
        click(entry, "dy_activity_shanyan_register_login_btn");
        assertEquals(View.VISIBLE, view(entry, "showToast").getVisibility());
        TestGame.settle();
        assertFalse(entry.isFinishing());
        assertTrue(unityLogins().isEmpty());
    }

    @Test
    public void oneTapRefusedByTheCarrierFallsBackToAccountLogin() throws Exception {
        // Swaps OneKeyLoginManager's static instance field, by reflection, for a subclass whose
        // openLoginAuth answers at once: the auth page reports 1000, the login 1011.
        Field instance = OneKeyLoginManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, new OneKeyLoginManager() {
            @Override
            public void openLoginAuth(boolean isFinish, OpenLoginAuthListener open, OneKeyLoginListener login) {
                open.getOpenLoginAuthStatus(1000, "auth page opened");
                login.getOneKeyLoginStatus(1011, "one-tap login failed"); // any code but 1000
            }
        });
        try {
            server.phoneNumberLoginStatus = 1;
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
            DouYouPointShanYanLoginActivity entry = loginRequest();
            click(entry, "dy_activity_phone_register_login_agree");
            click(entry, "dy_activity_shanyan_register_login_btn");
            TestGame.settle();
            // The fallback screen is started from the game activity, so the game's next started
            // intent is checked.
            assertEquals(DouYouPointUserRegisterActivity.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());
        } finally {
            // Reset in finally, so the fake does not leak into later tests even when an assertion
            // fails.
            instance.set(null, null);
        }
    }

    @Test
    public void carrierOneTapLogsInAndLeavesTheGameOnTop() {
        DouYouPointShanYanLoginActivity entry = oneTapLogin();
        assertTrue(entry.isFinishing());
        assertEquals(String.valueOf(DouYou.getInstance().loginSuccessBean.getUid()), unityLogins().get(0));
        // The shanyan_login_tiem counter in SpUtil reads 1 after the first one-tap login.
        assertEquals(1, SpUtil.getInstance().getInt("shanyan_login_tiem", 0));
        assertTrue(Constant.isLogin);
    }

    @Test
    public void passwordChangeAfterOneTapKeepsTheAccountAndTheNextLoginOpens() {
        oneTapLogin();
        // The one-tap login leaves an account and password in loginSuccessBean; the password is
        // used as the old one below.
        String account = DouYou.getInstance().loginSuccessBean.getAccount();
        String password = DouYou.getInstance().loginSuccessBean.getPassword();
        assertNotNull(account);

        // the player centre's password change, with the one-tap account's password as the old one
        DouYouBallFuncActivity centre = Robolectric.buildActivity(DouYouBallFuncActivity.class).setup().get();
        click(centre, "dy_ball_change_password");
        type(centre, "ball_edit_old_password", password, "ball_edit_password", "newpass1", "ball_edit_password_confirm", "newpass1");
        click(centre, "float_ball_modify_password");
        TestGame.waitFor(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));
        // The stored user keeps the same account after its password changes.
        assertEquals(account, DouYou.getInstance().getUser().get(0).getAccount());

        // The next login must open the account login screen from the game.
        DouYou.getInstance().showAccountLogin(game);
        assertEquals(DouYouPointLoginActivity.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());
    }

    // ---- quick login of the saved account

    @Test
    public void quickLoginLogsTheSavedAccountInAtTheNextStart() throws Exception {
        String uid = register("player01", "secret01");
        accountLogin("player01", "secret01");
        TestGame.waitFor(() -> unityLogins().size() == 1);
        // idleFor moves the main looper clock 10 s ahead, running any work posted in that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10)); // the game runs a while

        // The second start keeps the DouYou singleton and SpUtil storage from the first login.
        game = TestGame.startGame(server);
        game.getSdkManager().login(game, game, "");
        TestGame.settle();
        // no screen: the quick-login dialog over the game, which logs in after its countdown
        assertNull(shadowOf(game).getNextStartedActivity());
        // The dialog is a fragment found by its tag, and its view holds the saved account name.
        View quick = game.getFragmentManager().findFragmentByTag("DouYouQuickLoginDialog").getView();
        assertEquals("player01", ((TextView) quick.findViewById(ResourceUtil.getId(game, "dy_dialog_quick_login_account"))).getText().toString());
        TestGame.waitFor(() -> unityLogins().size() == 1);
        assertEquals(uid, unityLogins().get(0));
    }

    // ---- find password

    @Test
    public void findPasswordResetsItAndTheNewPasswordLogsIn() throws Exception {
        // The account is created by a phone login, so its account name is the phone number.
        String uid = phoneAccount(server, "13900139000");

        DouYouPointLoginActivity login = accountLoginScreen();
        click(login, "dy_activity_forget_password_login_point");
        DouYouPointFindPSWActivity find = TestGame.next(login);
        // The phone number goes in as both user and phone, matching the account phoneAccount made.
        type(find, "dy_activity_find_password_user", "13900139000", "dy_activity_find_password_phone", "13900139000");
        click(find, "dy_activity_find_password_get_message");
        TestGame.waitFor(() -> server.smsCode("13900139000") != null);
        type(find, "dy_activity_find_password_message", server.smsCode("13900139000"), "dy_activity_find_password_password", "renewed1");
        click(find, "dy_activity_find_password_btn");
        TestGame.waitFor(find::isFinishing);

        DouYouPointLoginActivity again = TestGame.next(find);
        // The new password is filled in for the player on the returned login screen.
        assertEquals("renewed1", text(again, "dy_activity_password_login_point"));
        click(again, "dy_activity_point_login_agree");
        click(again, "dy_activity_btn_login_point");
        TestGame.waitFor(() -> unityLogins().size() == 1);
        assertEquals(uid, unityLogins().get(0));
    }
}
