/*
 * Robolectric tests of IApi requests against a GameServer that is started before each test and
 * stopped after it. Every request gets a Reply listener. Reply.await polls for up to five seconds,
 * idling the main looper so that callbacks posted to it can run, and then asserts that the
 * callback came on the main thread. The tests check registration and password login, and SMS code
 * checking and phone login.
 */
package com.sdk.douyou.util.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sdk.douyou.stub.GameServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IApiTest {

    private GameServer server;

    /** What a listener got, and on which thread. */
    private static class Reply implements DouYouPostAsyncTask.HttpGetDataListener {
        /**
         * getData sets data and Fail sets error, so after a reply one of the two is set and the
         * other stays null.
         */
        String data, error;
        /**
         * This is set by either callback, so it marks that some reply has arrived.
         */
        Thread thread;

        @Override
        public void getData(String returnData) {
            data = returnData;
            thread = Thread.currentThread();
        }

        @Override
        public void Fail(String error) {
            this.error = error;
            thread = Thread.currentThread();
        }

        /**
         * The loop sleeps 10 ms and then runs any tasks queued on the main looper. It stops when a
         * callback has run or 5000 ms have passed. On a timeout thread is still null, so the
         * assertSame below fails.
         */
        Reply await() throws InterruptedException {
            long end = System.currentTimeMillis() + 5000;
            while (thread == null && System.currentTimeMillis() < end) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertSame(Looper.getMainLooper().getThread(), thread);
            return this;
        }
    }

    @Before
    public void setUp() throws Exception {
        server = GameServer.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void loginChecksThePassword() throws Exception {
        Reply register = new Reply();
        IApi.getInstance().accountRegister(null, "player01", "secret01", "1001", register);
        // The user_id returned by registration must match the uid that login returns.
        int uid = new JSONObject(register.await().data).getInt("user_id");

        Reply good = new Reply();
        IApi.getInstance().accountLogin(null, "player01", "secret01", "1001", good);
        JSONObject login = new JSONObject(good.await().data);
        assertEquals(uid, login.getInt("uid"));
        assertEquals(32, login.getString("token").length());

        Reply bad = new Reply();
        IApi.getInstance().accountLogin(null, "player01", "wrong-pw", "1001", bad);
        // A wrong password gives no data, only the server's error text.
        assertNull(bad.await().data);
        assertEquals("密码错误", bad.error);
    }

    @Test
    public void smsCodeMustMatch() throws Exception {
        Reply sent = new Reply();
        IApi.getInstance().sendCode("13800138000", sent);
        // A successful send returns an empty string as its data.
        assertEquals("", sent.await().data);
        // This is the code the server issued for that number.
        String code = server.smsCode("13800138000");
        assertNotNull(code);

        Reply bad = new Reply();
        // This picks a code that is sure to differ from the real one: "1111" when the real code is
        // "0000", and "0000" otherwise.
        IApi.getInstance().verifyCode("13800138000", code.equals("0000") ? "1111" : "0000", bad);
        assertEquals("验证码错误", bad.await().error);

        Reply good = new Reply();
        IApi.getInstance().phoneLogin(null, "13800138000", code, "1001", good);
        // This number has no account on the fresh server, and login with the right code reports
        // is_register as 1.
        assertEquals(1, new JSONObject(good.await().data).getInt("is_register"));
    }
}
