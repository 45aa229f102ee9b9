/*
 * Drives single SDK screens directly in Robolectric against a freshly started GameServer, with the
 * game activity launched and logged in so each screen has an account, token and uid to read.
 * Dialog fragments go through showDialog, which runs pending fragment transactions and the main
 * looper so their views exist before any assertion. Plain dialogs, support fragments and
 * activities are built directly. Screens that fetch data are checked by seeding the server with
 * coupons or notices, then stepping the looper with TestGame.waitFor until list counts or static
 * Constant fields change. Web screens are checked through the WebView shadow: the last loaded URL,
 * and whether a script call starts an activity, depending on which page last started loading.
 */
package com.sdk.douyou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.evlarix.demo.SdkUnityFunction;
import com.evlarix.demo.activity.UnityMainActivity;
import com.sdk.douyou.activity.DouYouBallFuncActivity;
import com.sdk.douyou.activity.DouYouBallFuncMoreGamesActivity;
import com.sdk.douyou.activity.DouYouNoticeContentActivity;
import com.sdk.douyou.dialog.DouYouCouponDialog;
import com.sdk.douyou.dialog.DouYouMoreGamesDialog;
import com.sdk.douyou.dialog.DouYouSavePswDialog;
import com.sdk.douyou.dialog.DouYouSaveScreensDialog;
import com.sdk.douyou.dialog.FloatBallFuncDialog;
import com.sdk.douyou.dialog.FloatBallPasswordDialog;
import com.sdk.douyou.dialog.FloatBallRealNameDialog;
import com.sdk.douyou.dialog.news.fragment.CouponFragment;
import com.sdk.douyou.dialog.news.fragment.DouYouQuanXianSmDialog;
import com.sdk.douyou.dialog.news.fragment.NoticeFragment;
import com.sdk.douyou.stub.GameServer;
import com.sdk.douyou.util.ResourceUtil;
import com.sdk.douyou.util.ScreenshotUtils;
import com.sdk.douyou.util.SpUtil;

import java.io.File;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The screens a game can open that nothing in the SDK opens, and the older float menu. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowNullTextToast.class)
public class ScreensTest {

    /**
     * Each test gets its own server: setUp starts it before the game so activation can reach it,
     * and tearDown stops it.
     */
    private GameServer server;
    private UnityMainActivity game;

    @Before
    public void setUp() throws Exception {
        // Started before the game because TestGame.startGame keeps the Constant.GAME_URL this
        // start sets and waits for activation against it.
        server = GameServer.start();
        game = TestGame.startGame(server);
        // After this, loginSuccessBean holds the account, password, token and uid that the screens
        // below are expected to show.
        ReportTest.login(game);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * The theme id is resolved by name at run time, so the plain Dialog subclasses get the same
     * CustomDialog style id that ResourceUtil finds for the SDK.
     */
    private int style() {
        return ResourceUtil.getStyleId(game, "CustomDialog");
    }

    /**
     * Ids are resolved by name through ResourceUtil using the dialog's own context, not through
     * compiled constants.
     */
    private static View find(Dialog d, String id) {
        return d.findViewById(ResourceUtil.getId(d.getContext(), id));
    }

    /**
     * The cast is unchecked, so a missing id or a view that is not a TextView fails the test with
     * an exception rather than an assertion message.
     */
    private static String text(View root, String id) {
        return ((TextView) root.findViewById(ResourceUtil.getId(root.getContext(), id))).getText().toString();
    }

    /** A browser on the device, for the links that pages open. */
    private void installBrowser() throws Exception {
        // The names are arbitrary; all the package manager shadow needs is one activity matching a
        // VIEW intent on http and https, so links that pages open resolve and the started intent
        // is recorded.
        ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Main");
        shadowOf(game.getPackageManager()).addActivityIfNotPresent(browser);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("http");
        filter.addDataScheme("https");
        shadowOf(game.getPackageManager()).addIntentFilterForActivity(browser, filter);
    }

    /**
     * Runs the pending transactions at once so getView() and getDialog() are filled, then idles
     * the main looper so work the dialog posts while showing has run before the caller asserts.
     */
    private void showDialog(android.app.DialogFragment dialog) {
        dialog.show(game.getFragmentManager(), "dialog");
        game.getFragmentManager().executePendingTransactions();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void savePasswordDialogShowsTheAccount() {
        DouYouSavePswDialog dialog = new DouYouSavePswDialog();
        showDialog(dialog);
        // The labels, including the full-width colon and the spaces around it, must match exactly,
        // followed by the logged-in account and then the password.
        assertEquals("账号 ： " + DouYou.getInstance().loginSuccessBean.getAccount(), text(dialog.getView(), "tv_dy_screen_account"));
        assertEquals("密码 ： " + DouYou.getInstance().loginSuccessBean.getPassword(), text(dialog.getView(), "tv_dy_screen_password"));
        find(dialog.getDialog(), "dy_screen_btn").performClick();
        // Either outcome counts as closed: the fragment may have released its dialog, or the
        // dialog may only be hidden.
        assertTrue(dialog.getDialog() == null || !dialog.getDialog().isShowing());
    }

    @Test
    public void saveScreenshotDialogWritesTheScreenshotThenEnters() {
        // a one-tap login leaves the new account's credentials here
        String account = DouYou.getInstance().loginSuccessBean.getAccount();
        // The dialog is expected to show the account stored under this key, as the assertion on
        // tv_dy_screen_account checks.
        SpUtil.getInstance().putString("shanyan_login_account", account);
        SpUtil.getInstance().putString("shanyan_login_password", DouYou.getInstance().loginSuccessBean.getPassword());
        // Storage permissions are granted on the application's shadow before the dialog is shown,
        // because showing it must leave a screenshot in folder.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Exactly one file is expected here afterwards, so this folder must hold no earlier
        // screenshot when the test starts.
        File folder = new File(ScreenshotUtils.getRealPath(game), ScreenshotUtils.getAppName(game));
        // Emptied so that index 0 of the messages to Unity is the one the enter button causes.
        SdkUnityFunction.sent.clear();

        DouYouSaveScreensDialog dialog = new DouYouSaveScreensDialog();
        showDialog(dialog);
        assertEquals("账号 ： " + account, text(dialog.getView(), "tv_dy_screen_account"));
        File[] shots = folder.listFiles();
        // If nothing created the folder, listFiles returns null and the test ends with an
        // exception here instead of a failed count.
        assertEquals(1, shots.length);
        assertTrue(shots[0].getName().endsWith(".png") && shots[0].length() > 0);

        find(dialog.getDialog(), "dy_screen_btn").performClick();
        // Entering must put the saved account first in the SDK's user list and send
        // LoginSdkCallBack as the first message to Unity.
        assertEquals(account, DouYou.getInstance().getUser().get(0).getAccount());
        assertEquals("LoginSdkCallBack", SdkUnityFunction.sent.get(0)[0]);
    }

    @Test
    public void couponDialogLoadsTheNextPageAtTheEnd() {
        String account = DouYou.getInstance().loginSuccessBean.getAccount();
        // Eleven coupons: with ten rows to a page, as the counts below show, page 1 is full and
        // page 2 holds one.
        for (int i = 1; i <= 11; i++) {
            server.addCoupon(account, "券" + i, "1", "10", "1");
        }
        DouYouCouponDialog dialog = new DouYouCouponDialog(game, style(), null);
        dialog.show();
        ListView list = (ListView) find(dialog, "dy_ball_coupon_lv");
        // waitFor steps the looper until the reply to the background fetch has filled the adapter.
        TestGame.waitFor(() -> list.getCount() == 12); // the list's header and footer and page 1's 10 rows

        // the list stops at its last row: the next page is fetched
        list.setSelection(list.getCount() - 2);
        // Lets the layout pass for the new selection run first. The list's own scroll listener is
        // then called with SCROLL_STATE_IDLE, as a fling coming to rest at the bottom would call
        // it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        // 13 rows: the header, eleven coupons and the footer.
        TestGame.waitFor(() -> list.getCount() == 13);
    }

    @Test
    public void couponFragmentListsTheCouponsWhenShown() {
        // The assertions below expect this coupon's row to show its name, the value 5 and 无限次 in
        // the count column.
        server.addCoupon(DouYou.getInstance().loginSuccessBean.getAccount(), "满减券", "1", "5", "2");
        // The float-ball centre activity provides dy_ball_func_frame as the container for the
        // support fragment.
        DouYouBallFuncActivity centre = Robolectric.buildActivity(DouYouBallFuncActivity.class).setup().get();
        CouponFragment fragment = new CouponFragment();
        int frame = ResourceUtil.getId(centre, "dy_ball_func_frame");
        // Added hidden, then shown in a second commit, so the fragment goes through the change
        // from hidden to shown; the list is expected to load then.
        centre.getSupportFragmentManager().beginTransaction().add(frame, fragment).hide(fragment).commitNow();
        centre.getSupportFragmentManager().beginTransaction().show(fragment).commitNow();
        // The id is resolved through the game's context; both activities share the application's
        // resources, so it is the same id.
        ListView coupons = fragment.getView().findViewById(ResourceUtil.getId(game, "dy_ball_coupon_lv"));
        TestGame.waitFor(() -> coupons.getCount() == 3); // header, the coupon, footer
        // Position 1 skips the header at position 0 and builds the coupon's own row.
        View row = coupons.getAdapter().getView(1, null, coupons);
        assertEquals("满减券", text(row, "dy_ball_coupon_list_name"));
        assertEquals("5", text(row, "dy_ball_coupon_list_value"));
        assertEquals("无限次", text(row, "dy_ball_coupon_list_cishu"));
    }

    @Test
    public void couponFragmentLoadsMoreAndIsShownAgain() {
        String account = DouYou.getInstance().loginSuccessBean.getAccount();
        for (int i = 1; i <= 11; i++) {
            server.addCoupon(account, "券" + i, "1", "10", "1");
        }
        DouYouBallFuncActivity centre = Robolectric.buildActivity(DouYouBallFuncActivity.class).setup().get();
        CouponFragment fragment = new CouponFragment();
        FragmentManager fm = centre.getSupportFragmentManager();
        fm.beginTransaction().add(ResourceUtil.getId(centre, "dy_ball_func_frame"), fragment).hide(fragment).commitNow();
        fm.beginTransaction().show(fragment).commitNow();
        ListView coupons = fragment.getView().findViewById(ResourceUtil.getId(game, "dy_ball_coupon_lv"));
        TestGame.waitFor(() -> coupons.getCount() == 12); // header, page 1's 10 coupons, footer
        // mFooterText is private to the list and read by reflection; it must be visible while a
        // further page may follow.
        TextView more = TestGame.field(coupons, "mFooterText");
        assertEquals(View.VISIBLE, more.getVisibility());
        more.performClick();
        // A full second of looper time runs any delayed work the click posted before the wait for
        // the new row starts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // 13 rows: page 2's single coupon is added after page 1's ten.
        TestGame.waitFor(() -> coupons.getCount() == 13);

        // shown again, the list lays out before page 1 is back
        fm.beginTransaction().hide(fragment).commitNow();
        // Hiding and showing again makes the fragment load from page 1 anew.
        fm.beginTransaction().show(fragment).commitNow();
        // One extra pixel of height forces a new layout before the reply arrives. At that point
        // the footer must be GONE, and the count must settle back at 12, so page 1 replaces the
        // eleven loaded rows instead of being appended to them.
        coupons.layout(0, 0, coupons.getWidth(), coupons.getHeight() + 1);
        assertEquals(View.GONE, more.getVisibility());
        TestGame.waitFor(() -> coupons.getCount() == 12);
    }

    @Test
    public void noticeFragmentShowsTheLastLoginNotice() {
        server.addNotice("login", "开服公告", "<p>欢迎来到新服</p>");
        // The notice is fetched in the background, and its title lands in the static
        // Constant.douyou_notice_title; the fragment is created only after the title is there.
        DouYouManage.getInstance().getLoginNotice();
        TestGame.waitFor(() -> "开服公告".equals(Constant.douyou_notice_title));
        NoticeFragment fragment = new NoticeFragment();
        // A framework fragment on the activity's content root; commitNow makes its view exist for
        // the assertions.
        game.getFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        assertEquals("开服公告", text(fragment.getView(), "douyou_login_notice_title"));
        // Trimmed because HTML rendering of a paragraph leaves trailing line breaks around the
        // text.
        assertEquals("欢迎来到新服", text(fragment.getView(), "douyou_hongbao_login_notice_tv").trim());
    }

    @Test
    public void moreGamesDialogLoadsThePageWithTheSession() throws Exception {
        // Without a browser, the chooser that openUrl starts would have no target.
        installBrowser();
        // The more-games address arrives from the server after start, so the test waits until it
        // is no longer empty.
        TestGame.waitFor(() -> !Constant.MoreGameUrl.isEmpty());
        DouYouMoreGamesDialog dialog = new DouYouMoreGamesDialog();
        showDialog(dialog);
        WebView web = (WebView) find(dialog.getDialog(), "douyou_activity_more_games_web");
        String url = shadowOf(web).getLastLoadedUrl();
        // Only the start, with the token as the first query parameter, and the trailing uid are
        // checked; anything between them may vary.
        assertTrue(url, url.startsWith(Constant.MoreGameUrl + "?token=" + DouYou.getInstance().loginSuccessBean.getToken()));
        assertTrue(url, url.endsWith("&uid=" + DouYou.getInstance().loginSuccessBean.getUid()));
        // the page's script opens the link it names; another site's script opens nothing
        shadowOf(web).getWebViewClient().onPageStarted(web, "https://elsewhere.example/", null);
        dialog.openUrl("https://games.example/detail?id=7");
        // While another site's page is the one that last started, the call starts no activity at
        // all.
        assertEquals(null, shadowOf(game).getNextStartedActivity());
        shadowOf(web).getWebViewClient().onPageStarted(web, url, null);
        dialog.openUrl("https://games.example/detail?id=7");
        Intent chooser = shadowOf(game).getNextStartedActivity();
        // Once the dialog's own URL has started again, the same call starts a chooser whose
        // EXTRA_INTENT carries the link unchanged.
        assertEquals("https://games.example/detail?id=7", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getDataString());
        find(dialog.getDialog(), "douyou_activity_more_games_close").performClick();
        assertTrue(dialog.getDialog() == null || !dialog.getDialog().isShowing());
    }

    @Test
    public void permissionDescriptionClosesItselfAfterFiveSeconds() {
        DouYouQuanXianSmDialog dialog = new DouYouQuanXianSmDialog(game, style());
        dialog.show();
        // A back press must not close it; only the timer does.
        dialog.onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4900));
        assertTrue(dialog.isShowing());
        // After 4900 ms plus 200 ms, 5100 ms have passed, just beyond five seconds, so the dialog
        // must have closed by now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void noticeContentActivityLoadsItsUrl() {
        // Passed as the url extra; the WebView must load exactly this string.
        String url = Constant.GAME_URL + "notice/show?id=1";
        DouYouNoticeContentActivity page = Robolectric.buildActivity(DouYouNoticeContentActivity.class,
                new Intent(game, DouYouNoticeContentActivity.class).putExtra("url", url)).setup().get();
        WebView web = page.findViewById(ResourceUtil.getId(page, "dy_activity_notice_content_wv"));
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        ReportTest.click(page, "dy_activity_notice_content_back");
        // The back view finishes the activity rather than navigating inside the page.
        assertTrue(page.isFinishing());
    }

    @Test
    public void olderFloatMenuChangesPasswordRealNameAndOpensMoreGames() throws Exception {
        // Needed for the more-games activity reached at the end of this walk.
        installBrowser();
        String account = DouYou.getInstance().loginSuccessBean.getAccount();
        DouYou.getInstance().showFloatFunc(game);
        Dialog menu = ShadowDialog.getLatestDialog();
        // The menu is captured first; idling then lets it fill in tv_uid.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("UID: " + DouYou.getInstance().loginSuccessBean.getUid(), ((TextView) find(menu, "tv_uid")).getText().toString());

        find(menu, "ll_mod_pass").performClick();
        Dialog password = ShadowDialog.getLatestDialog();
        // Opening the password form must also close the menu.
        assertTrue(password instanceof FloatBallPasswordDialog && !menu.isShowing());
        ((EditText) find(password, "ball_edit_password")).setText("newpass1");
        ((EditText) find(password, "ball_edit_password_confirm")).setText("newpass2");
        find(password, "float_ball_modify_password").performClick();
        // SDK toasts can be read here because the class-level @Config installs
        // ShadowNullTextToast.
        assertEquals("两次输入不一致", ShadowToast.getTextOfLatestToast());
        ((EditText) find(password, "ball_edit_password_confirm")).setText("newpass1");
        find(password, "float_ball_modify_password").performClick();
        // With matching entries a request is sent; the wait ends on the success toast, after which
        // the stored user keeps its account and takes the new password.
        TestGame.waitFor(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(account, DouYou.getInstance().getUser().get(0).getAccount());
        assertEquals("newpass1", DouYou.getInstance().getUser().get(0).getPassword());

        // back on the menu
        menu = ShadowDialog.getLatestDialog();
        // When the password form is done, the latest dialog is the menu again.
        assertTrue(menu instanceof FloatBallFuncDialog);
        find(menu, "ll_user_real").performClick();
        Dialog realName = ShadowDialog.getLatestDialog();
        assertTrue(realName instanceof FloatBallRealNameDialog);
        ((EditText) find(realName, "real_name")).setText("张三");
        ((EditText) find(realName, "real_card")).setText("11010519491231002X");
        find(realName, "float_ball_real_password").performClick();
        TestGame.waitFor(() -> "实名成功".equals(ShadowToast.getTextOfLatestToast()));
        // A successful real-name request must set the logged-in user's real flag to 1.
        assertEquals(1, DouYou.getInstance().loginSuccessBean.getReal());

        find(ShadowDialog.getLatestDialog(), "ll_more_games").performClick();
        // The menu's more-games entry starts an activity; TestGame.next builds it from the
        // recorded intent.
        DouYouBallFuncMoreGamesActivity games = TestGame.next(game);
        // only a script of the more-games site reaches the page's bridge
        WebView web = games.findViewById(ResourceUtil.getId(games, "douyou_activity_more_games_web"));
        // The object registered as AndroidMoreGames is the activity itself, so calling openUrl on
        // it is what a page script's call would do.
        DouYouBallFuncMoreGamesActivity js = (DouYouBallFuncMoreGamesActivity) shadowOf(web).getJavascriptInterface("AndroidMoreGames");
        shadowOf(web).getWebViewClient().onPageStarted(web, "https://elsewhere.example/", null);
        js.openUrl("https://games.example/detail?id=7");
        assertEquals(null, shadowOf(games).getNextStartedActivity());
        // Starting the last loaded URL again makes the more-games page current, so the same call
        // now starts an activity.
        shadowOf(web).getWebViewClient().onPageStarted(web, shadowOf(web).getLastLoadedUrl(), null);
        js.openUrl("https://games.example/detail?id=7");
        assertTrue(shadowOf(games).getNextStartedActivity() != null);
    }
}
