/*
 * Checks how the SDK settles orders after payment: on the game's pause and resume, stored orders
 * are queried against the GameServer stub and the outcome goes to Unity as SDKPayResultCallBack.
 * Each test logs in through AccountTest and pays through the chooser's rl_zfb row, which keeps the
 * order in DouYou's list and under dy_order_info. markPaid on the server, backToGame and the
 * looper clock then decide when each check runs and what it finds. Every test runs with
 * ShadowNullTextToast installed through Config.
 */
package com.sdk.douyou;

import static com.sdk.douyou.TestGame.view;
import static com.sdk.douyou.PaymentTest.backToGame;
import static com.sdk.douyou.PaymentTest.chooser;
import static com.sdk.douyou.PaymentTest.pay;
import static com.sdk.douyou.PaymentTest.payResults;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.evlarix.demo.activity.UnityMainActivity;
import com.sdk.douyou.bean.OrderInfoBean;
import com.sdk.douyou.stub.GameServer;
import com.sdk.douyou.util.SpUtil;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;

/** The order check after the player returns from paying, and stored orders at the next login. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowNullTextToast.class)
public class PaymentCheckTest {

    private GameServer server;

    @Before
    public void setUp() throws Exception {
        server = GameServer.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Logs account in, pays 6 by Alipay and returns the stored order. */
    private OrderInfoBean payByAlipay(UnityMainActivity game, String account) throws Exception {
        AccountTest.login(game, account);
        // pay returns the chooser; clicking rl_zfb creates and stores the order, and the first
        // entry of the list is that order.
        view(pay(game, "6").getView(), "rl_zfb").performClick();
        return DouYou.getInstance().getOrders().get(0);
    }

    @Test
    public void paidOrderIsReportedWhenThePlayerComesBack() throws Exception {
        UnityMainActivity game = TestGame.startGame(server);
        OrderInfoBean order = payByAlipay(game, "payer01");
        // Marked paid before the resume, so the first check already finds it paid.
        server.markPaid(order.getXxx());
        backToGame(game);
        TestGame.waitFor(() -> !payResults().isEmpty());

        JSONObject result = new JSONObject(payResults().get(0));
        assertEquals("suc", result.getString("status"));
        // The data field contains xxx='<id>', so a substring check ties the result to this order.
        assertTrue(result.getString("data").contains("xxx='" + order.getXxx() + "'"));
        assertTrue(DouYou.getInstance().getOrders().isEmpty());
        // The stored copy is rewritten to an empty JSON array once the order is settled.
        assertEquals("[]", SpUtil.getInstance().getString("dy_order_info", null));
        assertNull(chooser(game));
    }

    /** An unpaid order is checked again every 30 s and fails after its third check. */
    @Test
    public void unpaidOrderFailsAfterItsRetries() throws Exception {
        UnityMainActivity game = TestGame.startGame(server);
        OrderInfoBean order = payByAlipay(game, "payer02");
        backToGame(game);
        // Each check lowers checkTimes by one: 3 after ordering, 2 after the resume's check, 1
        // after the next one, and the third check fails it.
        TestGame.waitFor(() -> order.getCheckTimes() == 2);
        // 31 s of looper time lets the 30 s retry run once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        TestGame.waitFor(() -> order.getCheckTimes() == 1);
        // While checks remain, nothing is sent to Unity and the order stays stored.
        assertTrue(payResults().isEmpty());
        assertEquals(1, DouYou.getInstance().getOrders().size());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        TestGame.waitFor(() -> !payResults().isEmpty());

        assertEquals("err", new JSONObject(payResults().get(0)).getString("status"));
        // Exactly one err result, not one per check.
        assertEquals(1, payResults().size());
        assertTrue(DouYou.getInstance().getOrders().isEmpty());
    }

    /** An order left unchecked is kept in dy_order_info and checked after the next login. */
    @Test
    public void storedOrderIsCheckedAtTheNextLogin() throws Exception {
        UnityMainActivity first = TestGame.startGame(server);
        OrderInfoBean order = payByAlipay(first, "payer03");
        server.markPaid(order.getXxx());
        // the player logs out and quits before coming back to the game
        first.getSdkManager().logout(first, first);
        TestGame.settle();

        UnityMainActivity game = TestGame.startGame(server);
        // A fresh start loads the order back from dy_order_info before any login.
        assertEquals(order.getXxx(), DouYou.getInstance().getOrders().get(0).getXxx());
        // The stored order is checked only once the quick login completes.
        AccountTest.quickLogin(game);
        TestGame.waitFor(() -> !payResults().isEmpty());
        JSONObject result = new JSONObject(payResults().get(0));
        assertEquals("suc", result.getString("status"));
        assertTrue(result.getString("data").contains("xxx='" + order.getXxx() + "'"));
        assertTrue(DouYou.getInstance().getOrders().isEmpty());
    }

    /** A stored order the server does not know is dropped without a result. */
    @Test
    public void unknownStoredOrderIsDropped() throws Exception {
        UnityMainActivity game = TestGame.startGame(server);
        OrderInfoBean lost = new OrderInfoBean();
        lost.setXxx("DY404");
        // Placed in the list directly with checks left, so only the server's not-found answer can
        // remove it.
        lost.setCheckTimes(3);
        DouYou.getInstance().setOrders(lost);
        AccountTest.login(game, "payer04");
        // The order disappears after login with no result sent.
        TestGame.waitFor(() -> DouYou.getInstance().getOrders().isEmpty());
        assertTrue(payResults().isEmpty());
    }
}
