/*
 * Robolectric tests of the game's login, pay, role report and logout flows with the HaiDao channel
 * config set on a local GameServer. Each test starts a fresh server with that config, boots the
 * game activity through TestGame, logs in and waits until Constant.isLogin is set, and tearDown
 * stops the server. The tests then check three outputs: the messages sent to Unity in
 * SdkUnityFunction.sent, the lines the platform logs under tag HTBSDK, and the reports the server
 * recorded.
 */
package com.sdk.douyou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.evlarix.demo.SdkUnityFunction;
import com.evlarix.demo.activity.UnityMainActivity;
import com.sdk.douyou.bean.OrderInfoBean;
import com.sdk.douyou.bean.RoleInfoBean;
import com.sdk.douyou.stub.GameServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** The HaiDao channel platform, switched on by the activation reply's third_platform_sdk_config. */
@RunWith(RobolectricTestRunner.class)
public class ThirdPartyTest {

    private GameServer server;
    private UnityMainActivity game;

    @Before
    public void setUp() throws Exception {
        server = GameServer.start();
        // The config is set before startGame so that it is already in place when the game starts
        // and talks to the server.
        server.thirdPlatformSdkConfig = "{\"APPID\":\"9001\",\"LOGIN_KEY\":\"lk\",\"PAY_KEY\":\"pk\"}";
        game = TestGame.startGame(server);
        // Every test begins logged in, because setUp does not return until login has set
        // Constant.isLogin.
        game.getSdkManager().login(game, game, "");
        TestGame.waitFor(() -> Constant.isLogin);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The last message the platform stand-in logged that starts with prefix, or null. */
    private static String platformLog(String prefix) {
        return ReportTest.logged("HTBSDK", prefix);
    }

    @Test
    public void loginGivesTheGameTheServersAccount() throws Exception {
        // After setUp, the login callback should be the last message sent to Unity.
        String[] last = SdkUnityFunction.sent.get(SdkUnityFunction.sent.size() - 1);
        assertEquals("LoginSdkCallBack", last[0]);
        // The payload has the form {"status":...,"data":...}, and data is itself JSON text, so it
        // is parsed twice.
        JSONObject data = new JSONObject(new JSONObject(last[1]).getString("data"));
        // the server's first account, not the platform's uid
        assertEquals("10001", data.getString("uid"));
        assertNotEquals("login uid=10001", platformLog("login uid="));
        assertEquals(DouYou.getInstance().loginSuccessBean.getToken(), data.getString("token"));
        // The token handed to Unity is the same one kept in loginSuccessBean, and it is 32
        // characters long.
        assertEquals(32, data.getString("token").length());
    }

    @Test
    public void payTakesTheServersOrderToThePlatform() {
        OrderInfoBean order = new OrderInfoBean();
        order.setCpOrderMoney("6");
        order.setProductId("gem6");
        order.setProductName("60 gems");
        order.setRoleId("r1");
        order.setRoleLevel("3");
        order.setRoleName("hero");
        order.setRoleServiceId("s1");
        order.setRoleServiceName("S1");
        order.setOther("cp-1");
        DouYou.getInstance().showSwitchPayment(game, order);
        TestGame.waitFor(() -> platformLog("pay uid=") != null);
        // showSwitchPayment fills the order id into the same bean, so after the wait the bean
        // holds the server's DY order id.
        assertTrue(order.getOrderID().startsWith("DY"));
        assertTrue(platformLog("pay uid=").contains("cpOrderId=" + order.getOrderID()));
        assertTrue(platformLog("pay uid=").contains("money=6"));
        // one item bought, whatever the amount
        assertTrue(platformLog("pay uid=").contains("buyCount=1"));
        // the billing stand-in answers unpaid, so no successful payment is logged
        TestGame.settle();
        assertTrue(ShadowLog.getLogsForTag("DouYou").stream().noneMatch(item -> "支付成功".equals(item.msg)));
    }

    @Test
    public void roleReportGoesToServerAndPlatform() {
        RoleInfoBean role = new RoleInfoBean();
        role.setType(3);
        role.setId("r1");
        role.setLevel("8");
        role.setNickname("hero");
        role.setSid("s1");
        role.setServerName("S1");
        DouYou.getInstance().reportRole(game, role);
        TestGame.waitFor(() -> platformLog("reportData") != null);
        // The list is read under its own lock, since the server may add to it from another thread.
        synchronized (server.reports) {
            assertTrue(server.reports.stream().anyMatch(r -> "report/role".equals(r.optString("path")) && "8".equals(r.optString("level"))));
        }
        String sent = platformLog("reportData");
        // a level-up (type 3) is the platform's report type 2
        assertTrue(sent, sent.contains("reportType=2") && sent.contains("roleLevel=8"));
    }

    @Test
    public void logoutComesBackThroughThePlatform() {
        // Clearing the list first makes index 0 the logout callback rather than the earlier login
        // callback.
        SdkUnityFunction.sent.clear();
        DouYou.getInstance().showLogout(game);
        TestGame.waitFor(() -> !SdkUnityFunction.sent.isEmpty());
        assertEquals("LogoutSdkCallBack", SdkUnityFunction.sent.get(0)[0]);
        assertTrue(!Constant.isLogin);
        // A logout clears both the login flag and the saved login result.
        assertNull(DouYou.getInstance().loginSuccessBean);
    }
}
