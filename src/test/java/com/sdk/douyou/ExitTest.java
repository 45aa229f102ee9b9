/*
 * Covers the exit confirmation screen and the denied-permission path, each test starting with a
 * fresh stub GameServer. Exit is reached through the SDK manager's exitGame and through a second
 * back press, and replacing DouYou's developInfo can switch the screen off. The permission test
 * starts the game with no reachable server, then changes the manifest meta-data between two
 * identical permission results to choose between carrying on and a settings dialog.
 */
package com.sdk.douyou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;

import com.evlarix.demo.activity.UnityMainActivity;
import com.sdk.douyou.activity.DouYouExitActivity;
import com.sdk.douyou.stub.GameServer;
import com.sdk.douyou.util.DouYouSDKParams;

import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Exit (up to the confirm screen: its "yes" ends the process) and the missing-permission dialog. */
@RunWith(RobolectricTestRunner.class)
public class ExitTest {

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
    public void exitGameOpensTheConfirmScreen() {
        UnityMainActivity game = TestGame.startGame(server);
        game.getSdkManager().exitGame();
        DouYouExitActivity exit = TestGame.next(game);
        // Only the no button is pressed; it just finishes the confirm screen.
        ReportTest.click(exit, "dy_activity_exit_no");
        assertTrue(exit.isFinishing());
    }

    @Test
    public void secondBackPressOpensTheConfirmScreenUnlessSwitchedOff() {
        UnityMainActivity game = TestGame.startGame(server);
        // The first back press starts no activity; only the second opens the confirm screen.
        game.onBackPressed();
        assertNull(shadowOf(game).getNextStartedActivity());
        game.onBackPressed();
        assertEquals(DouYouExitActivity.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());

        // Douyou_EXIT=0 in douyou.properties: no exit screen
        DouYou.getInstance().developInfo = new DouYouSDKParams(Collections.singletonMap("Douyou_EXIT", "0"));
        // developInfo was replaced with a one-key map, so Douyou_EXIT is the only parameter DouYou
        // sees from here on.
        game.onBackPressed();
        assertNull(shadowOf(game).getNextStartedActivity());
    }

    @Test
    public void deniedPermissionOffersSettingsWhenToutiaoIsOff() {
        // the activation has not come back (no server there) when the player answers
        TestGame.reset();
        // Nothing is expected to answer on port 1, so the activation never returns before the
        // permission result arrives.
        Constant.GAME_URL = "http://127.0.0.1:1/";
        UnityMainActivity game = Robolectric.buildActivity(UnityMainActivity.class).setup().get();
        TestGame.settle();
        String[] permissions = {Manifest.permission.READ_PHONE_STATE};
        int[] denied = {PackageManager.PERMISSION_DENIED};

        // DY_TOUTIAO_OPEN "1" (the manifest): the SDK carries on without the dialog
        game.onRequestPermissionsResult(555444, permissions, denied);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData
                .putString("DY_TOUTIAO_OPEN", "0");
        // Same request code and denied result as before; only the meta-data value read for the
        // manifest flag has changed.
        game.onRequestPermissionsResult(555444, permissions, denied);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The positive button sets DouYou.toSetpremission and starts the app's own details page in
        // the system settings.
        TestGame.waitFor(() -> DouYou.getInstance().toSetpremission);
        Intent settings = shadowOf(game).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + app.getPackageName(), settings.getDataString());

        // back from the settings: the SDK initialises again
        game.getSdkManager().onResume();
        // onResume sees toSetpremission set, runs initialisation again and clears the flag.
        assertFalse(DouYou.getInstance().toSetpremission);
    }
}
