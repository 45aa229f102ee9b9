/*
 * Checks under Robolectric that the manifest's application class builds the game-application proxy
 * named in the manifest through the DouYou singleton, and forwards each later lifecycle call to
 * DouYou's listener list. The test reads that list by reflection and checks that the proxy already
 * logged its attach and create hooks under the DouYou tag. It then appends a recording listener
 * and drives the application's remaining callbacks.
 */
package com.sdk.douyou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.res.Configuration;

import com.sdk.douyou.gamesdk.HaiDaoSDK;
import com.sdk.douyou.listen.DouyouApplicationListener;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** The manifest's application hands its lifecycle to DouYou, which hands it to the DY_Game_Application proxy. */
@RunWith(RobolectricTestRunner.class)
public class ApplicationTest {

    @Test
    public void applicationForwardsToTheGameApplicationProxy() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof DouyouApplication);
        DouYou dy = DouYou.getInstance();
        assertEquals("com.evlarix.demo.activity.UnityMainActivity", dy.getSDKParams().getString("DY_HIDE_ACTIVITY"));

        // the manifest's .gamesdk.HaiDaoSDK was created and its attach and create hooks ran
        List<DouyouApplicationListener> proxies = TestGame.field(dy, "applicationListeners");
        // The test needs the live list, not a copy, because the listener added to it below must be
        // called by DouYou.
        assertEquals(1, proxies.size());
        assertTrue(proxies.get(0) instanceof HaiDaoSDK);
        assertTrue(logged("haidao--applicationAttachBaseContext"));
        assertTrue(logged("haidao--applicationOnCreate"));

        // every later application call reaches the proxies
        List<String> calls = new ArrayList<>();
        // Attach and create have already run, so this recorder can see only the four calls made
        // next, in the order they are made.
        proxies.add(new DouyouApplicationListener() {
            public void onDyProxyCreate(Application a) {
                calls.add("create");
            }

            public void onDyProxyAttachBaseContext(Application a) {
                calls.add("attach");
            }

            public void onDyProxyConfigurationChanged(Configuration c) {
                calls.add("config");
            }

            public void onDyProxyLowMemory() {
                calls.add("lowMemory");
            }

            public void onDyProxyTrimMemory(int level) {
                calls.add("trim" + level);
            }

            public void onDyProxyTerminate(Application a) {
                calls.add("terminate");
            }
        });
        app.onConfigurationChanged(new Configuration());
        app.onLowMemory();
        app.onTrimMemory(Application.TRIM_MEMORY_BACKGROUND);
        app.onTerminate();
        // TRIM_MEMORY_BACKGROUND is 40, which gives the expected entry trim40.
        assertEquals("[config, lowMemory, trim40, terminate]", calls.toString());
        assertTrue(logged("haidao--applicationOnTerminate"));
    }

    /**
     * Scans Robolectric's captured log lines for the DouYou tag. The whole message must match, so
     * a longer line that contains msg does not count.
     */
    private static boolean logged(String msg) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("DouYou")) {
            if (msg.equals(item.msg)) {
                return true;
            }
        }
        return false;
    }
}
