/*
 * Robolectric tests for what the SDK sends to the stub GameServer. They cover role reports made
 * through the SDK API and through the game bridge's JSON calls, cash-out, the rewarded ad, and the
 * attribution manager chosen by the manifest value DY_TOUTIAO_OPEN. Each test starts a fresh
 * server; start() then launches the game and records every onResult code in results, and login
 * takes a new player through first-run one-tap registration. The server keeps each request it
 * receives in server.reports, which reports() filters by path. Ad and purchase events are read
 * back from the log through ShadowLog.
 */
package com.sdk.douyou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.view.View;

import com.evlarix.demo.activity.UnityMainActivity;
import com.sdk.douyou.adapter.DouYouSDKListenerAdapter;
import com.sdk.douyou.bean.RoleInfoBean;
import com.sdk.douyou.dialog.DouYouAgeDescriptionDialog;
import com.sdk.douyou.fun.GdtManagement;
import com.sdk.douyou.fun.KuaiShouManagement;
import com.sdk.douyou.gromoresdk.RewardVideoManagement;
import com.sdk.douyou.stub.GameServer;
import com.sdk.douyou.util.LogUtil;
import com.sdk.douyou.util.ResourceUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** Role reports, the bridge's reports, cash-out, the rewarded ad and the attribution managers. */
@RunWith(RobolectricTestRunner.class)
public class ReportTest {

    private GameServer server;
    private UnityMainActivity game;
    /**
     * Codes in the order onResult delivered them; JUnit builds a new instance for each test, so
     * the list starts empty every time.
     */
    private final List<Integer> results = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = GameServer.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Starts the game and listens to the SDK's results. */
    private void start() {
        game = TestGame.startGame(server);
        DouYou.getInstance().setSDKListener(new DouYouSDKListenerAdapter() {
            @Override
            public void onResult(int code, String msg) {
                results.add(code);
            }
        });
    }

    static void click(Activity a, String id) {
        // Looks the view up by resource-id name through ResourceUtil; performClick runs its click
        // listener before returning.
        a.findViewById(ResourceUtil.getId(a, id)).performClick();
    }

    /** Logs in as a new player: Unity's login, the first-run one-tap registration, its "enter game". */
    static void login(UnityMainActivity game) {
        game.getSdkManager().login(game, game, "");
        TestGame.settle();
        // The activity the game started, here the registration screen.
        Activity register = TestGame.next(game);
        // The agreement box is ticked before the register button is tapped.
        click(register, "dy_activity_agree_register_point");
        click(register, "dy_activity_btn_register_point");
        // save_ll becoming visible marks that registration has finished.
        TestGame.waitFor(() -> register.findViewById(ResourceUtil.getId(register, "save_ll")).getVisibility() == View.VISIBLE);
        // the countdown would log in a second time after 5 s
        ((Timer) TestGame.field(register, "timer")).cancel();
        click(register, "dy_screen_btn");
        TestGame.waitFor(() -> Constant.isLogin);
    }

    /** The reports that reached the server at path, in order. */
    private List<JSONObject> reports(String path) {
        List<JSONObject> out = new ArrayList<>();
        // Iterates while holding the list's own lock, since requests may be appended while the
        // test reads.
        synchronized (server.reports) {
            for (JSONObject r : server.reports) {
                // optString gives "" when a report has no path, so such a report never matches.
                if (path.equals(r.optString("path"))) {
                    out.add(r);
                }
            }
        }
        return out;
    }

    /**
     * Builds a role with fixed id, nickname and server values; only type and level vary between
     * tests.
     */
    private static RoleInfoBean role(int type, String level) {
        RoleInfoBean role = new RoleInfoBean();
        role.setType(type);
        role.setId("r1");
        role.setLevel(level);
        role.setNickname("hero");
        role.setSid("s1");
        role.setServerName("S1");
        return role;
    }

    @Test
    public void roleReportsReachTheServerOnlyWhenLoggedIn() throws Exception {
        start();
        // Before login the report is dropped: no result code arrives and nothing reaches
        // report/role.
        DouYou.getInstance().reportRole(game, role(1, "1"));
        TestGame.settle();
        assertTrue(results.isEmpty());
        assertTrue(reports("report/role").isEmpty());

        login(game);
        DouYou.getInstance().reportRole(game, role(3, "7"));
        TestGame.waitFor(() -> reports("report/role").size() == 1);
        JSONObject sent = reports("report/role").get(0);
        // Numbers are sent as strings, so type 3 and level "7" arrive as "3" and "7".
        assertEquals("7", sent.getString("level"));
        assertEquals("3", sent.getString("type"));
        assertEquals("r1", sent.getString("role_id"));
        // After the report, results must include code 41.
        assertTrue(results.contains(41));
        // the started attribution manager (GdtManagement) reports the level-up too
        TestGame.waitFor(() -> reports("report/oceanengine").stream().anyMatch(r -> "3".equals(r.optString("type"))));

        DouYou.getInstance().reportRoleLogin(game, role(2, "7"));
        String uid = String.valueOf(DouYou.getInstance().loginSuccessBean.getUid());
        // The role-login call sends a roleLogin report and also an h5ReportClick with location_id
        // "10" and the player's uid.
        TestGame.waitFor(() -> reports("report/roleLogin").size() == 1 && reports("report/h5ReportClick").stream()
                .anyMatch(r -> "10".equals(r.optString("location_id")) && uid.equals(r.optString("uid"))));
    }

    @Test
    public void bridgeReportsCarryTheRoleFromUnity() throws Exception {
        start();
        login(game);
        String json = "{\"playerId\":\"p9\",\"playerLevel\":\"12\",\"playerName\":\"hero\",\"serverId\":\"s1\",\"serverName\":\"S1\"}";
        // The bridge call turns the JSON into a type "1" role report, with playerId as role_id and
        // playerLevel as level.
        game.getSdkManager().createRoleLogNew(game, game, json);
        TestGame.waitFor(() -> reports("report/role").size() == 1);
        JSONObject created = reports("report/role").get(0);
        assertEquals("12", created.getString("level"));
        assertEquals("1", created.getString("type"));
        assertEquals("p9", created.getString("role_id"));

        // Replacing "12" with "13" in the JSON gives a second role report at level 13.
        game.getSdkManager().roleLvUpgradeLogNew(game, game, json.replace("\"12\"", "\"13\""));
        TestGame.waitFor(() -> reports("report/role").size() == 2);
        assertEquals("13", reports("report/role").get(1).getString("level"));

        String event = "{\"sex\":\"1\",\"playerId\":\"p9\",\"level\":\"14\",\"playerName\":\"hero\",\"serverId\":\"s1\",\"serverName\":\"S1\",\"eventName\":\"%d\"}";
        // eventName "1" sends nothing: after settle there are still 2 role reports and no
        // roleLogin report.
        game.getSdkManager().trackEvent(String.format(event, 1));
        TestGame.settle();
        assertEquals(2, reports("report/role").size());
        assertTrue(reports("report/roleLogin").isEmpty());

        // eventName "2" sends a type "2" role report and a roleLogin report, both using the
        // event's "level" key, here 14.
        game.getSdkManager().trackEvent(String.format(event, 2));
        TestGame.waitFor(() -> reports("report/role").size() == 3 && reports("report/roleLogin").size() == 1);
        assertEquals("2", reports("report/role").get(2).getString("type"));
        assertEquals("14", reports("report/roleLogin").get(0).getString("level"));

        // eventName "3" sends a type "3" role report.
        game.getSdkManager().trackEvent(String.format(event, 3));
        TestGame.waitFor(() -> reports("report/role").size() == 4);
        assertEquals("3", reports("report/role").get(3).getString("type"));
    }

    @Test
    public void cashOutShowsTheExplanation() throws Exception {
        start();
        login(game);
        DouYou.getInstance().cashOut(game, role(2, "20"));
        // Code 42 is checked right after the call, with no wait.
        assertTrue(results.contains(42));
        TestGame.waitFor(() -> ShadowDialog.getLatestDialog() instanceof DouYouAgeDescriptionDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Read without a wait of its own, so the cashOut report must be in by the time the dialog
        // is up.
        JSONObject sent = reports("report/cashOut").get(0);
        assertEquals("20", sent.getString("level"));
        assertEquals("r1", sent.getString("role_id"));
    }

    @Test
    public void rewardedAdPlaysOnlyAfterLogin() throws Exception {
        // With isAdvert set to 1 on the server, start() leads to Constant.openAD becoming true,
        // which the next line awaits.
        server.isAdvert = 1;
        start();
        TestGame.waitFor(() -> Constant.openAD);
        DouYou.getInstance().openGroMoreAD("cp-ad-1", "u", "r1");
        // Before login, the call gives a toast and sends no createInspire request.
        assertEquals("先登录", ShadowToast.getTextOfLatestToast());
        assertTrue(reports("csjAdvert/createInspire").isEmpty());

        login(game);
        LogUtil.setDebug(true); // the ad listeners' events show in the SDK's debug log
        ShadowLog.clear();
        DouYou.getInstance().openGroMoreAD("cp-ad-1", "u", "r1");
        // Four listener events, in order: show, video complete, reward verify, closed.
        TestGame.waitFor(() -> adEvents().size() == 4);
        assertEquals("[激励onRewardedAdShow！, 激励onVideoComplete！, onRewardVerify！, 激励onRewardedAdClosed！]", adEvents().toString());
        assertEquals("cp-ad-1", reports("csjAdvert/createInspire").get(0).getString("cp_ad_order_id"));
        // The loading dialog is dismissed once the ad is done.
        assertTrue(!ShadowDialog.getLatestDialog().isShowing()); // the loading dialog

        // on an emulator a tip dialog says rewarded ads are not supported there
        Constant.isSimulator = true;
        DouYou.getInstance().openGroMoreAD("cp-ad-2", "u", "r1");
        android.app.Dialog tip = ShadowDialog.getLatestDialog();
        assertTrue(tip instanceof com.sdk.douyou.util.view.TipDialog && tip.isShowing());
        android.view.ViewGroup panel = (android.view.ViewGroup) tip.findViewById(android.R.id.content);
        assertEquals("\u6fc0\u52b1\u5e7f\u544a\u6682\u4e0d\u652f\u6301\u6a21\u62df\u5668",
                ((android.widget.TextView) ((android.view.ViewGroup) panel.getChildAt(0)).getChildAt(0)).getText().toString());
        // On an emulator no new createInspire request is made, so the count stays at 1.
        assertEquals(1, reports("csjAdvert/createInspire").size());
    }

    /** Without a successful ad init, showing an ad leaves no loading dialog and asks the server for nothing. */
    @Test
    public void adWithoutInitLeavesNoLoadingDialog() throws Exception {
        server.isAdvert = 1;
        start();
        RewardVideoManagement.getInstance().GroMoreInit(game); // logged out: no ad manager
        // With no ad manager, showing gives a toast and no request.
        RewardVideoManagement.getInstance().showGroMoreAD("cp-ad-1", "u", "r1");
        TestGame.settle();
        assertEquals("请先加载广告", ShadowToast.getTextOfLatestToast());
        // There may be no dialog at all, so null is accepted here as well as a hidden dialog.
        assertTrue(ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
        assertTrue(reports("csjAdvert/createInspire").isEmpty());
    }

    /** The player pays a 6 order by WeChat and the server finds it paid. */
    private void payOrder() {
        // Opens the payment screen for 6 and taps the rl_wx option; the order appears in getOrders
        // once it is created.
        View v = PaymentTest.pay(game, "6").getView();
        TestGame.view(v, "rl_wx").performClick();
        TestGame.waitFor(() -> !DouYou.getInstance().getOrders().isEmpty());
        // Only the first order in the list is marked paid.
        server.markPaid(DouYou.getInstance().getOrders().get(0).getXxx());
        PaymentTest.backToGame(game);
    }

    /** The last line logged under tag that starts with prefix, or null. */
    static String logged(String tag, String prefix) {
        // Every matching line overwrites found, so the last one wins; null if none match.
        String found = null;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.startsWith(prefix)) {
                found = item.msg;
            }
        }
        return found;
    }

    /** A paid order reaches GdtManagement's purchase event in fen, also from a decimal report_money. */
    @Test
    public void gdtPurchaseTakesADecimalReportMoney() throws Exception {
        // A report_money of "6.5" is logged as 650 CNY: 6.5 × 100 = 650 fen.
        server.reportMoney = "6.5";
        start();
        AccountTest.login(game, "payer01");
        payOrder();
        TestGame.waitFor(() -> logged("GDTAction", "logAction PURCHASE") != null);
        // The log line must contain the amount followed by " CNY".
        assertTrue(logged("GDTAction", "logAction PURCHASE").contains(" 650 CNY"));
    }

    /** A paid order reaches Kuaishou's pay event; without a number in report_money, with the order's own amount. */
    @Test
    public void kuaishouPurchaseTakesAnyReportMoney() throws Exception {
        // An empty report_money falls back to the order's amount, so the pay event logs "onPay 6
        // ".
        server.reportMoney = "";
        Application app = RuntimeEnvironment.getApplication();
        // Edits the installed package's metaData so DY_TOUTIAO_OPEN reads "2"; this is done before
        // start() so the SDK sees it at startup.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData
                .putString("DY_TOUTIAO_OPEN", "2");
        start();
        AccountTest.login(game, "payer02");
        payOrder();
        TestGame.waitFor(() -> logged("TurboAgent", "onPay") != null);
        assertTrue(logged("TurboAgent", "onPay").startsWith("onPay 6 "));
    }

    /** The rewarded-ad listener's events in the SDK's debug log. */
    private static List<String> adEvents() {
        List<String> events = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("DouYou")) {
            // Keeps the lines starting with "激励on" and the exact verify line, and skips the SDK's
            // other log lines.
            if (item.msg.startsWith("激励on") || item.msg.equals("onRewardVerify！")) {
                events.add(item.msg);
            }
        }
        return events;
    }

    @Test
    public void attributionManagerFollowsToutiaoOpen() throws Exception {
        // the manifest's DY_TOUTIAO_OPEN "1": GdtManagement
        start();
        // Startup sends exactly one oceanengine report, of type "0".
        TestGame.waitFor(() -> reports("report/oceanengine").size() == 1);
        assertEquals("0", reports("report/oceanengine").get(0).getString("type"));
        // Only GdtManagement's static instance is set; KuaiShouManagement's stays null.
        assertNotNull(TestGame.field(GdtManagement.class, "instance"));
        assertNull(TestGame.field(KuaiShouManagement.class, "instance"));
        // registration (result 39) is reported as well
        login(game);
        // Logging in adds a type "1" oceanengine report.
        TestGame.waitFor(() -> reports("report/oceanengine").stream().anyMatch(r -> "1".equals(r.optString("type"))));

        // "2": Kuaishou
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData
                .putString("DY_TOUTIAO_OPEN", "2");
        // Clearing the reports lets the second start's report count start from zero again.
        server.reports.clear();
        start();
        TestGame.waitFor(() -> reports("report/oceanengine").size() == 1);
        assertEquals("0", reports("report/oceanengine").get(0).getString("type"));
        assertNotNull(TestGame.field(KuaiShouManagement.class, "instance"));
        // After the restart with "2", only KuaiShouManagement's instance is set and
        // GdtManagement's is null.
        assertNull(TestGame.field(GdtManagement.class, "instance"));
    }
}
