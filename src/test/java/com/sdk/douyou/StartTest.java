/*
 * Checks the start of the program: the agreement gate remembers a yes, activation reports to the
 * server and tells Unity, and a failed activation blocks logins until a later init succeeds. Each
 * test starts its own server. The tests that need activation to fail stop that server first, then
 * keep GAME_URL across TestGame.reset, so activation goes to the stopped address instead of to
 * another one.
 */
package com.sdk.douyou;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.evlarix.demo.SdkUnityFunction;
import com.evlarix.demo.activity.UnityMainActivity;
import com.sdk.douyou.activity.DouYouAgreementYNActivity;
import com.sdk.douyou.stub.GameServer;
import com.sdk.douyou.util.ResourceUtil;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The start: the agreement gate, the game shell's activity, activation and InitSdkCallBack. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private GameServer server;

    @Before
    public void setUp() throws Exception {
        server = GameServer.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void agreementYesOpensTheGameAndIsAskedOnlyOnce() {
        // The first launch shows the agreement text and buttons and starts nothing until the user
        // answers.
        DouYouAgreementYNActivity first = Robolectric.buildActivity(DouYouAgreementYNActivity.class).setup().get();
        assertEquals(View.VISIBLE, first.findViewById(ResourceUtil.getId(first, "agreement_yn_ll")).getVisibility());
        assertFalse(TextUtils.isEmpty(((TextView) first.findViewById(ResourceUtil.getId(first, "dy_activity_agreement_content"))).getText()));
        assertNull(shadowOf(first).getNextStartedActivity());

        first.findViewById(ResourceUtil.getId(first, "dy_activity_agreement_btn_yes")).performClick();
        Intent game = shadowOf(first).getNextStartedActivity();
        assertEquals(UnityMainActivity.class.getName(), game.getComponent().getClassName());
        assertTrue(first.isFinishing());

        // the next launch goes straight on to the game
        DouYouAgreementYNActivity again = Robolectric.buildActivity(DouYouAgreementYNActivity.class).setup().get();
        // On a second instance the buttons are hidden and the game starts at once, so the yes must
        // have been stored beyond the first activity.
        assertEquals(View.GONE, again.findViewById(ResourceUtil.getId(again, "agreement_yn_ll")).getVisibility());
        assertEquals(UnityMainActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        assertTrue(again.isFinishing());
    }

    @Test
    public void gameActivatesAgainstTheServerAndTellsUnity() throws Exception {
        // Set before the game starts; the activation reply must carry them into DouYou's
        // phone_number_login_status and authStatus.
        server.phoneNumberLoginStatus = 1;
        server.realNameStatus = 2;
        UnityMainActivity game = TestGame.startGame(server);

        DouYou dy = DouYou.getInstance();
        assertTrue(dy.context == game);
        assertEquals(1, dy.phone_number_login_status);
        assertEquals(2, dy.authStatus);
        // The first report received must be the activation, on path report/active, with ad_id
        // 1001.
        JSONObject active = server.reports.get(0);
        assertEquals("report/active", active.getString("path"));
        assertEquals("1001", active.getString("ad_id"));
        // InitSdkCallBack with success must be the first message to Unity.
        assertArrayEquals(new String[]{"InitSdkCallBack", "success"}, SdkUnityFunction.sent.get(0));
    }

    @Test
    public void withoutActivationALoginOpensNoScreen() {
        server.stop();
        // Saved before reset and put back afterwards, because reset restores the first value
        // Constant had, while activation must go to the stopped server.
        String url = Constant.GAME_URL;
        TestGame.reset();
        Constant.GAME_URL = url;
        UnityMainActivity game = Robolectric.buildActivity(UnityMainActivity.class).setup().get();
        TestGame.settle();
        assertFalse((Boolean) TestGame.field(DouYou.getInstance(), "isInit"));

        game.getSdkManager().login(game, game, "");
        TestGame.settle();
        // Without activation, a login request must start no activity.
        assertNull(shadowOf(game).getNextStartedActivity());
    }

    @Test
    public void activationThatFailedAtStartIsAskedAgainByTheNextInit() throws Exception {
        server.stop();
        String url = Constant.GAME_URL;
        TestGame.reset();
        Constant.GAME_URL = url;
        Robolectric.buildActivity(UnityMainActivity.class).setup();
        TestGame.settle();
        assertFalse((Boolean) TestGame.field(DouYou.getInstance(), "isInit"));

        // the network is back and the game's activity starts again
        server = GameServer.start();
        UnityMainActivity game = Robolectric.buildActivity(UnityMainActivity.class).setup().get();
        TestGame.waitFor(() -> Boolean.TRUE.equals(TestGame.field(DouYou.getInstance(), "isInit")));
        game.getSdkManager().login(game, game, "");
        TestGame.settle();
        assertNotNull(shadowOf(game).getNextStartedActivity());
    }
}
