/*
 * Robolectric tests for the floating ball's personal centre, DouYouBallFuncActivity, run against a
 * local stub GameServer. Each test gets a fresh server and a freshly logged-in player,
 * "centreplayer". It then opens the centre, taps and types into views found by resource-id name
 * through FloatBallTest's helpers, and polls with TestGame.waitFor for server, toast or login
 * state to change. The tests cover changing the password, binding a phone by SMS code, real-name
 * checks, recharge history, switching user, and cropping and uploading an avatar. paidOrder is
 * static so other tests can set up a paid order of 6.
 */
package com.sdk.douyou;

import static com.sdk.douyou.FloatBallTest.PASSWORD;
import static com.sdk.douyou.FloatBallTest.ball;
import static com.sdk.douyou.FloatBallTest.click;
import static com.sdk.douyou.FloatBallTest.texts;
import static com.sdk.douyou.FloatBallTest.type;
import static com.sdk.douyou.TestGame.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evlarix.demo.SdkUnityFunction;
import com.evlarix.demo.activity.UnityMainActivity;
import com.sdk.douyou.activity.DouYouBallFuncActivity;
import com.sdk.douyou.activity.DouYouClipImageActivity;
import com.sdk.douyou.activity.DouYouPointLoginActivity;
import com.sdk.douyou.bean.OrderInfoBean;
import com.sdk.douyou.stub.GameServer;
import com.sdk.douyou.util.ResourceUtil;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The personal centre, the centre's first tab. */
@RunWith(RobolectricTestRunner.class)
public class PersonalCentreTest {

    /**
     * A new stub server for every test, stopped in tearDown.
     */
    private GameServer server;
    private UnityMainActivity game;
    /**
     * Set only by openCentre, so it stays null in a test until that is called.
     */
    private DouYouBallFuncActivity centre;

    @Before
    public void setUp() throws Exception {
        server = GameServer.start();
        // Runs before every test, so each test begins logged in and the logout tests can see
        // Constant.isLogin flip to false.
        game = FloatBallTest.login(server, "centreplayer");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void openCentre() {
        // setup() takes the activity through create, start and resume so its views exist before
        // any tap.
        centre = Robolectric.buildActivity(DouYouBallFuncActivity.class).setup().get();
        TestGame.settle();
    }

    /** Orders 6 through the payment chooser and has the server mark it paid. */
    static OrderInfoBean paidOrder(GameServer server, UnityMainActivity game) {
        OrderInfoBean order = new OrderInfoBean();
        order.setCpOrderMoney("6");
        order.setOther("cp-1");
        DouYou.getInstance().showSwitchPayment(game, order);
        // The chooser fills the order's id asynchronously, so this polls until getXxx is non-empty
        // and markPaid gets a real id.
        TestGame.waitFor(() -> !order.getXxx().isEmpty());
        // Asserting markPaid's result makes a setup failure show up here and not later in the test
        // that uses the order.
        assertTrue(server.markPaid(order.getXxx()));
        return order;
    }

    /** The centre shows its home header: no title, the player's info block. */
    private void assertHomeHeader() {
        // Used after binding and after real-name to check the centre went back to its home view.
        assertEquals(View.GONE, view(centre, "dy_ball_personal_title").getVisibility());
        assertEquals(View.VISIBLE, view(centre, "dy_ball_personal_lly").getVisibility());
    }

    private static void assertLoggedOut() {
        assertFalse(Constant.isLogin);
        // The last message sent through SdkUnityFunction must be the logout callback; if nothing
        // was sent, the index size() - 1 is -1 and the get fails.
        assertEquals("LogoutSdkCallBack", SdkUnityFunction.sent.get(SdkUnityFunction.sent.size() - 1)[0]);
        // A null ball() means the floating ball is gone after logout.
        assertNull(ball());
    }

    @Test
    public void passwordChangeWithTheRightOldPasswordLogsOut() {
        openCentre();
        click(centre, "dy_ball_change_password");
        type(centre, "ball_edit_old_password", PASSWORD);
        type(centre, "ball_edit_password", "secret02");
        type(centre, "ball_edit_password_confirm", "secret02");
        click(centre, "float_ball_modify_password");
        // The change finishes asynchronously, and the logout it causes is the signal that it is
        // done.
        TestGame.waitFor(() -> !Constant.isLogin);

        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        assertTrue(centre.isFinishing());
        assertEquals("centreplayer", DouYou.getInstance().getUser().get(0).getAccount());
        // The saved account keeps its name but its stored password becomes "", so the old password
        // is not reused at the next login.
        assertEquals("", DouYou.getInstance().getUser().get(0).getPassword());
        assertLoggedOut();
    }

    @Test
    public void passwordChangeRefusesAMismatchOrAWrongOldPassword() {
        openCentre();
        click(centre, "dy_ball_change_password");
        type(centre, "ball_edit_old_password", "wrong-pw");
        type(centre, "ball_edit_password", "secret02");
        // The confirm field differs from the new password, and the mismatch toast is read at once
        // with no wait, so this check runs before any request.
        type(centre, "ball_edit_password_confirm", "secret03");
        click(centre, "float_ball_modify_password");
        assertEquals("两次输入不一致", ShadowToast.getTextOfLatestToast());

        // With the confirm fixed, the wrong old password gets its toast only after a wait; the
        // player stays logged in and the password panel stays open.
        type(centre, "ball_edit_password_confirm", "secret02");
        click(centre, "float_ball_modify_password");
        TestGame.waitFor(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(Constant.isLogin);
        assertEquals(View.VISIBLE, view(centre, "dy_ball_personal_pw").getVisibility());
    }

    @Test
    public void bindPhoneWithTheSmsCode() {
        openCentre();
        click(centre, "dy_ball_bind_phone");
        type(centre, "dy_ball_find_password_phone", "13800138000");
        click(centre, "dy_ball_find_password_get_message");
        // The stub server records the code it issued for each phone, and polling for it waits for
        // the request to arrive.
        TestGame.waitFor(() -> server.smsCode("13800138000") != null);
        String code = server.smsCode("13800138000");
        // The hint must start with the code's length followed by "位", so a 4-character code needs
        // a hint starting "4位".
        assertTrue(((TextView) view(centre, "dy_ball_find_password_message")).getHint().toString().startsWith(code.length() + "位"));
        type(centre, "dy_ball_find_password_message", code);
        click(centre, "dy_ball_bind_password_btn");
        TestGame.waitFor(() -> "绑定成功".equals(ShadowToast.getTextOfLatestToast()));

        // After binding, the bind-phone red dot is hidden and the centre's index view shows again.
        assertEquals(View.GONE, view(centre, "dy_ball_bind_phone_red").getVisibility());
        assertEquals(View.VISIBLE, view(centre, "dy_ball_personal_index").getVisibility());
        assertHomeHeader();
        click(centre, "dy_ball_real_name"); // fetches the player's details again
        // The stored phone is masked down to its first 3 and last 4 digits: 13800138000 becomes
        // 138****8000.
        TestGame.waitFor(() -> "138****8000".equals(Constant.user_info_phone));
    }

    @Test
    public void realNameChecksTheIdCard() {
        openCentre();
        click(centre, "dy_ball_real_name");
        // The name field's text colour must be the dy_edittext colour resource.
        assertEquals(centre.getColor(ResourceUtil.getColorId(centre, "dy_edittext")),
                ((TextView) view(centre, "dy_ball_auth_name")).getCurrentTextColor());
        type(centre, "dy_ball_auth_name", "张三");
        // A 14-character number is refused at once with a toast, with no wait.
        type(centre, "dy_ball_auth_card", "11010519491231");
        click(centre, "dy_ball_auth_btn");
        assertEquals("身份证号输入不正确!!!", ShadowToast.getTextOfLatestToast());

        // 18 characters get past that first check, and this rejection is awaited, not read at
        // once.
        type(centre, "dy_ball_auth_card", "110105194912310021");
        click(centre, "dy_ball_auth_btn");
        TestGame.waitFor(() -> "身份证号码不正确".equals(ShadowToast.getTextOfLatestToast()));

        // An 18-character number ending in X is accepted, and loginSuccessBean's real flag becomes
        // 1.
        type(centre, "dy_ball_auth_card", "11010519491231002X");
        click(centre, "dy_ball_auth_btn");
        TestGame.waitFor(() -> "实名成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, DouYou.getInstance().loginSuccessBean.getReal());
        assertEquals(View.GONE, view(centre, "dy_ball_real_name_red").getVisibility());
        assertHomeHeader();
    }

    @Test
    public void rechargeHistoryShowsThePaidOrder() {
        // The paid order is made before the centre opens, so the history's first page already
        // holds it.
        OrderInfoBean order = paidOrder(server, game);
        openCentre();
        click(centre, "dy_ball_money_note");
        View history = view(centre, "dy_ball_personal_ol");
        TestGame.waitFor(() -> texts(history).contains(order.getXxx()));
        // The order's amount of "6" is listed as "6.00".
        assertTrue(texts(history).contains("6.00"));

        // a pull-down refresh keeps taps from the rows until the first page is back
        com.sdk.douyou.util.view.ChildClickableLinearLayout rows = view(centre, "dy_ball_personal_ol_LL");
        // A down event at (1, 1), used only to ask the row container whether it would intercept.
        android.view.MotionEvent down = android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 1, 1, 0);
        ((com.sdk.douyou.util.view.xlist.XListView.IXListViewListener) TestGame.field(view(centre, "dy_ball_orders_list"), "mListener")).onRefresh();
        // While the refresh is pending, the container intercepts touches, so the rows get no taps.
        assertTrue(rows.onInterceptTouchEvent(down));
        // Once the first page is back, interception is off again and the order is still listed.
        TestGame.waitFor(() -> !rows.onInterceptTouchEvent(down) && texts(history).contains(order.getXxx()));

        // opened again: the list lays out before the first page is back
        click(centre, "dy_ball_personal_back");
        view(centre, "dy_ball_money_note").performClick();
        View list = view(centre, "dy_ball_orders_list");
        // Making the list one pixel taller forces a layout pass while the request is still
        // pending, and the order must still appear afterwards.
        list.layout(0, 0, list.getWidth(), list.getHeight() + 1);
        TestGame.waitFor(() -> texts(history).contains(order.getXxx()));
    }

    @Test
    public void switchUserLogsOutAndOffersTheLoginScreen() {
        openCentre();
        // Tapping switch user finishes the centre and logs the player out.
        click(centre, "dy_ball_out_user");
        assertTrue(centre.isFinishing());
        assertLoggedOut();

        // the saved account is not logged in again at once: the login screen opens instead
        DouYou.getInstance().showAccountLogin(game);
        // The next activity started by the game is the login screen, so the saved account was not
        // logged in again.
        assertEquals(DouYouPointLoginActivity.class.getName(),
                shadowOf(game).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void avatarFromTheGalleryIsCroppedShownAndUploaded() throws Exception {
        openCentre();
        click(centre, "dy_ball_personal_image");
        // Tapping the avatar opens a popup of choices, fetched as the application's latest popup
        // window.
        View choices = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        view(choices, "dy_ball_tv_select_gallery").performClick();
        // Choosing the gallery first requests storage permission; the request code is kept so the
        // result can be delivered back.
        int request = shadowOf(centre).getLastRequestedPermission().requestCode;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // The test grants the permission and delivers the result to the activity by hand.
        centre.onRequestPermissionsResult(request, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        Intent chooser = shadowOf(centre).getNextStartedActivity();
        // The centre starts a chooser whose EXTRA_INTENT wraps an ACTION_PICK intent.
        assertEquals(Intent.ACTION_PICK, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());

        File photo = new File(centre.getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // A 40 by 30 PNG in the cache dir stands as the picked picture and is returned as a
            // file URI.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(centre).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        Intent crop = shadowOf(centre).getNextStartedActivity();
        // The crop intent the centre started is used to launch the clip activity directly.
        Activity clip = Robolectric.buildActivity(DouYouClipImageActivity.class, crop).setup().get();
        ViewGroup content = clip.findViewById(android.R.id.content);
        ((ViewGroup) content.getChildAt(0)).getChildAt(1).performClick(); // confirm
        assertEquals(Activity.RESULT_OK, shadowOf(clip).getResultCode());
        // Feeding the clip's result intent back to the centre sets off the upload.
        shadowOf(centre).receiveResult(crop, Activity.RESULT_OK, shadowOf(clip).getResultIntent());

        TestGame.waitFor(() -> !DouYou.getInstance().loginSuccessBean.getDy_user_head().isEmpty());
        // The uploaded head URL must lie under Constant.GAME_URL + "ball/img".
        assertTrue(DouYou.getInstance().loginSuccessBean.getDy_user_head().startsWith(Constant.GAME_URL + "ball/img"));
        Bitmap shown = ((BitmapDrawable) ((ImageView) view(centre, "dy_ball_personal_image")).getDrawable()).getBitmap();
        // The avatar shown is 30 by 30: a square whose side is the 40 by 30 picture's shorter
        // edge.
        assertEquals(30, shown.getWidth());
        assertEquals(30, shown.getHeight());
    }
}
