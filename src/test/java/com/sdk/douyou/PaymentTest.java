/*
 * Covers the pay flow that begins when Unity calls payNew with an order JSON: the SDK gets an
 * order from the GameServer stub and shows PaymentDialog, the chooser. Its rows hand off
 * differently: rl_wx opens a wPay/h5 link with ACTION_VIEW, rl_zfb starts H5PayActivity with an
 * aPay/index url, and rl_goods pays with platform currency. The order picked for payment is stored
 * in DouYou's list and under dy_order_info, and backToGame's pause and resume makes the SDK check
 * it and report SDKPayResultCallBack to Unity. The static helpers here are reused by
 * PaymentCheckTest.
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
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.evlarix.demo.activity.UnityMainActivity;
import com.sdk.douyou.activity.DouYouPlatformRatioActivity;
import com.sdk.douyou.activity.H5PayActivity;
import com.sdk.douyou.activity.ThirstPayWebViewActivity;
import com.sdk.douyou.bean.OrderInfoBean;
import com.sdk.douyou.dialog.PaymentDialog;
import com.sdk.douyou.stub.GameServer;
import com.sdk.douyou.util.SpUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

/** Payment through the bridge's payNew: the order, the chooser, the third-party H5 page, platform currency. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowNullTextToast.class)
public class PaymentTest {

    private GameServer server;
    /**
     * Set by loginGame and used by the tests that log in through it.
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

    /** Unity's order JSON for payNew. */
    static String order(String amount) {
        // Only postAmount varies: order("6") sends "6" as a string; orderId and custom are both
        // "cp-1".
        return "{\"playerId\":\"r1\",\"playerName\":\"hero\",\"playerLevel\":\"10\",\"serverId\":\"s1\",\"serverName\":\"S1\","
                + "\"orderId\":\"cp-1\",\"postAmount\":\"" + amount + "\",\"productId\":\"p1\",\"productName\":\"60钻石\","
                + "\"productDesc\":\"\",\"timestamp\":\"1700000000\",\"custom\":\"cp-1\",\"sign\":\"x\"}";
    }

    static PaymentDialog chooser(Activity game) {
        // Null while no chooser fragment is added under that tag.
        return (PaymentDialog) game.getFragmentManager().findFragmentByTag("PaymentDialog");
    }

    /** Unity asks to pay amount; returns the chooser once it shows. */
    static PaymentDialog pay(UnityMainActivity game, String amount) {
        game.getSdkManager().payNew(game, game, order(amount));
        // getDialog must also be non-null, so the returned chooser is showing and its view can be
        // read.
        TestGame.waitFor(() -> chooser(game) != null && chooser(game).getDialog() != null);
        return chooser(game);
    }

    /** The player comes back from the payment app: the game activity pauses and resumes. */
    static void backToGame(UnityMainActivity game) {
        // Pause then resume, in that order, as when the player returns from another app.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(game);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(game);
    }

    /** The pay results sent to Unity, as {status, data}. */
    static List<String> payResults() {
        // Filters the messages sent to Unity down to SDKPayResultCallBack ones.
        return AccountTest.unity("SDKPayResultCallBack");
    }

    private void loginGame(String account) throws Exception {
        game = TestGame.startGame(server);
        AccountTest.login(game, account);
    }

    @Test
    public void payNewOrdersAndShowsTheChooser() throws Exception {
        loginGame("buyer01");
        View v = pay(game, "6").getView();
        assertEquals("60钻石", ((TextView) view(v, "tv_productName")).getText().toString());
        assertEquals("¥ 6", ((TextView) view(v, "tv_orderMoney")).getText().toString());
        // The order money shows the amount as sent ("6"), the amount to pay is formatted with two
        // decimals ("6.00").
        assertEquals("¥ 6.00", ((TextView) view(v, "douyou_pay_true_money_tv")).getText().toString());
        // the coupon row: the discount from the order and the coupon choices
        assertEquals("0.00", ((TextView) view(v, "dy_dialog_youhuijuan_deletion")).getText().toString());
        // The coupon spinner lists 5 choices for this order.
        assertEquals(5, ((Spinner) view(v, "douyou_pay_coupon_spinner")).getAdapter().getCount());
        assertEquals(View.VISIBLE, view(v, "rl_goods").getVisibility());
        // Showing the chooser stores no order; one is stored only after a pay row is clicked.
        assertTrue(DouYou.getInstance().getOrders().isEmpty());
    }

    /** Unity's amount in decimal form and a millisecond or missing timestamp still open the chooser. */
    @Test
    public void payNewTakesADecimalAmountAndAnyTimestamp() throws Exception {
        loginGame("buyer09");
        // Turns the 10-digit timestamp into the 13-digit millisecond form.
        String order = order("6.5").replace("1700000000", "1700000000000");
        game.getSdkManager().payNew(game, game, order);
        TestGame.waitFor(() -> chooser(game) != null && chooser(game).getDialog() != null);
        View v = chooser(game).getView();
        // A decimal amount of 6.5 is shown as 6.50.
        assertEquals("¥ 6.50", ((TextView) view(v, "douyou_pay_true_money_tv")).getText().toString());
        // The chooser must be gone before the second payNew, or the wait below would see the old
        // one.
        view(v, "payment_close").performClick();
        TestGame.waitFor(() -> chooser(game) == null);
        // The same order with the timestamp field removed entirely.
        game.getSdkManager().payNew(game, game, order.replace(",\"timestamp\":\"1700000000000\"", ""));
        TestGame.waitFor(() -> chooser(game) != null && chooser(game).getDialog() != null);
    }

    /** No order before a login; a refused order is reported in a toast and opens no chooser. */
    @Test
    public void payNeedsALoginAndAnOrderTheServerAccepts() throws Exception {
        game = TestGame.startGame(server);
        // Before a login no chooser appears.
        game.getSdkManager().payNew(game, game, order("6"));
        TestGame.settle();
        assertNull(chooser(game));

        AccountTest.login(game, "buyer02");
        // An amount of 0 is refused by the server, whose message is shown in a toast.
        game.getSdkManager().payNew(game, game, order("0"));
        TestGame.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("获取订单异常订单金额不正确", ShadowToast.getTextOfLatestToast());
        assertNull(chooser(game));
    }

    @Test
    public void weChatOpensThePayUrlAndStoresTheOrder() throws Exception {
        loginGame("buyer03");
        View v = pay(game, "6").getView();
        // Clears earlier intents, so the next started one is the payment link.
        shadowOf(game).clearNextStartedActivities();
        view(v, "rl_wx").performClick();
        // Once one row is clicked, the other pay rows stop taking clicks.
        assertFalse(view(v, "rl_zfb").isClickable());
        TestGame.waitFor(() -> !DouYou.getInstance().getOrders().isEmpty());

        OrderInfoBean order = DouYou.getInstance().getOrders().get(0);
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Constant.GAME_URL + "wPay/h5?order_id=" + order.getXxx(), intent.getDataString());
        // A new order starts with 3 checks left.
        assertEquals(3, order.getCheckTimes());
        // dy_order_info holds a JSON array whose first object carries the same xxx.
        assertEquals(order.getXxx(), new JSONArray(SpUtil.getInstance().getString("dy_order_info", "[]"))
                .getJSONObject(0).getString("xxx"));
    }

    @Test
    public void alipayOpensTheH5PayPage() throws Exception {
        loginGame("buyer04");
        view(pay(game, "6").getView(), "rl_zfb").performClick();
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(H5PayActivity.class.getName(), intent.getComponent().getClassName());
        String id = DouYou.getInstance().getOrders().get(0).getXxx();
        // Without a coupon the url carries is_use_coupon=0 and coupon_id=0.
        assertEquals(Constant.GAME_URL + "aPay/index?order_id=" + id + "&is_use_coupon=0&coupon_id=0",
                intent.getStringExtra("url"));
        // the page loads that address in its WebView
        H5PayActivity page = Robolectric.buildActivity(H5PayActivity.class, intent).setup().get();
        // The page's WebView is the first child of its content view.
        android.webkit.WebView web = (android.webkit.WebView) ((android.view.ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(intent.getStringExtra("url"), shadowOf(web).getLastLoadedUrl());
    }

    /** Taps the chooser's coupon text, waits for the picker to list the player's two coupons and picks the one at row. */
    private static void pickCoupon(View chooser, int row) {
        // Clicking the coupon text opens the picker dialog, the latest dialog shown.
        view(chooser, "dy_dialog_youhuijuan_deletion").performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        // The adapter is filled after the coupons load, so the field is polled until it is set.
        TestGame.waitFor(() -> TestGame.field(picker, "couponListAdapter") != null);
        ArrayAdapter<?> coupons = TestGame.field(picker, "couponListAdapter");
        assertEquals(2, coupons.getCount());
        // getView builds the row's view; clicking its dy_dialog_ll area picks that coupon.
        view(coupons.getView(row, null, view(picker, "dy_ball_coupon_lv")), "dy_ball_coupon_list_all_ll").performClick();
        assertFalse(picker.isShowing());
    }

    /** A page of the server stand-in, as the payment app or the H5 page would load it. */
    private static String page(String url) throws Exception {
        // Opens a real HTTP connection to the stub server and reads the whole body as UTF-8.
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** The coupon picked in the chooser goes with the WeChat request and the Alipay page, and the server takes it off the price. */
    @Test
    public void aPickedCouponGoesWithThePayment() throws Exception {
        loginGame("buyer08");
        server.addCoupon("buyer08", "立减2元", "1", "2", "1");
        // The returned coupon id is the one expected in the Alipay url below.
        int percent = server.addCoupon("buyer08", "七折", "2", "30", "2");

        View v = pay(game, "10").getView();
        pickCoupon(v, 0);
        // With 10 to pay and the first coupon taking 2 off, the page shows 8.00.
        assertEquals("- ¥2", ((TextView) view(v, "dy_dialog_youhuijuan_deletion")).getText().toString());
        view(v, "rl_wx").performClick();
        TestGame.waitFor(() -> shadowOf(game).peekNextStartedActivity() != null);
        assertTrue(page(shadowOf(game).getNextStartedActivity().getDataString()).contains("¥8.00"));
        backToGame(game);
        // Returning to the game closes the chooser before the second payment.
        TestGame.waitFor(() -> chooser(game) == null);

        v = pay(game, "10").getView();
        pickCoupon(v, 1);
        assertEquals("7.0折", ((TextView) view(v, "dy_dialog_youhuijuan_deletion")).getText().toString());
        view(v, "rl_zfb").performClick();
        String url = shadowOf(game).getNextStartedActivity().getStringExtra("url");
        // Paying 10 with the second coupon (shown as 7.0折) gives 7.00 on the page.
        assertTrue(url, url.endsWith("&is_use_coupon=1&coupon_id=" + percent));
        assertTrue(page(url).contains("¥7.00"));
    }

    /** With a pay_channel_url the order goes to the third-party page; after its payment-app link, closing it checks the order. */
    @Test
    public void thirdPartyPageChecksTheOrderWhenClosed() throws Exception {
        String url = "http://127.0.0.1/h5pay/channel";
        // With pay_channel_url in the server config, payNew skips the chooser and starts the
        // third-party page.
        server.config.put("pay_channel_url", url);
        loginGame("buyer05");
        game.getSdkManager().payNew(game, game, order("6"));
        TestGame.waitFor(() -> shadowOf(game).peekNextStartedActivity() != null);
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(ThirstPayWebViewActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(url, intent.getStringExtra("pay_channel_url"));
        assertNull(chooser(game));

        // The controller is kept so the page can be paused, stopped and destroyed later.
        ActivityController<ThirstPayWebViewActivity> page = Robolectric.buildActivity(ThirstPayWebViewActivity.class, intent).setup();
        WebView web = view(page.get(), "thirst_pay_webView");
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        // the payment app takes the link; the page does not load it too
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "alipays://platformapi/startapp?appId=20000067"));
        // The order travels with the intent as a serializable extra.
        String id = ((OrderInfoBean) intent.getSerializableExtra("orderInfoBean")).getXxx();
        server.markPaid(id);
        // Destroying the page runs the order check, which finds it paid.
        page.pause().stop().destroy();
        TestGame.waitFor(() -> !payResults().isEmpty());
        assertTrue(new JSONObject(payResults().get(0)).getString("data").contains("xxx='" + id + "'"));
    }

    /** Paying with platform currency the player lacks: the server's 1045 opens the currency screen. */
    @Test
    public void tooLittlePlatformCurrencyOpensTheRatioScreen() throws Exception {
        loginGame("buyer06");
        PaymentDialog dialog = pay(game, "6");
        shadowOf(game).clearNextStartedActivities();
        // The player has no platform currency yet, so this payment is refused.
        view(dialog.getView(), "rl_goods").performClick();
        TestGame.waitFor(() -> shadowOf(game).peekNextStartedActivity() != null);
        assertEquals("平台币余额不足", ShadowToast.getTextOfLatestToast());
        assertEquals(DouYouPlatformRatioActivity.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());
        assertNull(chooser(game));
        // A refused currency payment stores no order.
        assertTrue(DouYou.getInstance().getOrders().isEmpty());
    }

    /** The currency screen: an amount → creategoodsorder → the chooser for currency (payType 1); then the balance pays a game order. */
    @Test
    public void buyPlatformCurrencyThenPayWithIt() throws Exception {
        loginGame("buyer07");
        DouYouPlatformRatioActivity ratio = Robolectric.buildActivity(DouYouPlatformRatioActivity.class).setup().get();
        view(ratio, "douyou_ball_recharge_ratio").performClick();
        // Without a chosen amount the button only shows a prompt.
        assertEquals("请选择充值额度", ShadowToast.getTextOfLatestToast());
        GridView grid = view(ratio, "dy_ball_show_recharge_ratio");
        TestGame.waitFor(() -> grid.getAdapter() != null);
        // The grid lists 6 amounts once loaded.
        assertEquals(6, grid.getAdapter().getCount());
        // Position 1 is the 30.00 amount the chooser shows below.
        grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
        view(ratio, "douyou_ball_recharge_ratio").performClick();
        TestGame.waitFor(() -> chooser(game) != null && chooser(game).getDialog() != null);
        assertTrue(ratio.isFinishing());

        View v = chooser(game).getView();
        assertEquals("平台币", ((TextView) view(v, "tv_productName")).getText().toString());
        assertEquals("¥ 30.00", ((TextView) view(v, "douyou_pay_true_money_tv")).getText().toString());
        // The platform-currency row is hidden when buying platform currency itself.
        assertEquals(View.GONE, view(v, "rl_goods").getVisibility());
        view(v, "rl_wx").performClick();
        TestGame.waitFor(() -> shadowOf(game).peekNextStartedActivity() != null);
        String id = DouYou.getInstance().getOrders().get(0).getXxx();
        assertEquals(Constant.GAME_URL + "wPay/h5?order_id=" + id, shadowOf(game).getNextStartedActivity().getDataString());
        server.markPaid(id);
        backToGame(game);
        // The first result is for the currency purchase.
        TestGame.waitFor(() -> payResults().size() == 1);

        // 30 in platform currency now pays a 6 order: paygoods pays it at once, and the next check finds it paid
        view(pay(game, "6").getView(), "rl_goods").performClick();
        // Paying from the balance closes the chooser at once; the order stays stored until the
        // next check.
        TestGame.waitFor(() -> chooser(game) == null);
        assertEquals(1, DouYou.getInstance().getOrders().size());
        backToGame(game);
        TestGame.waitFor(() -> payResults().size() == 2);
        assertEquals("suc", new JSONObject(payResults().get(1)).getString("status"));
        assertTrue(DouYou.getInstance().getOrders().isEmpty());
    }
}
