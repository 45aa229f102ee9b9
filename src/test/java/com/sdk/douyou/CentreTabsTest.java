/*
 * Drives the personal centre's tabs and the notice screens against a stub GameServer started for
 * each test. Most tests log a player in through FloatBallTest.login, open DouYouBallFuncActivity,
 * tap a list row by its text and inspect the fragment that row shows. Server config, notices and
 * gift packs are set before the screens ask for them. Pop-ups are read from DouYouManage's private
 * field, copied values from the clipboard, and web pages are checked by calling the WebView
 * client's callbacks by hand.
 */
package com.sdk.douyou;

import static com.sdk.douyou.FloatBallTest.ball;
import static com.sdk.douyou.FloatBallTest.click;
import static com.sdk.douyou.FloatBallTest.text;
import static com.sdk.douyou.FloatBallTest.texts;
import static com.sdk.douyou.TestGame.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evlarix.demo.activity.UnityMainActivity;
import com.sdk.douyou.activity.DouYouBallFuncActivity;
import com.sdk.douyou.activity.DouYouGiftListActivity;
import com.sdk.douyou.activity.DouYouLoginMoreNoticecActivity;
import com.sdk.douyou.activity.DouYouLoginMoreNoticecProActivity;
import com.sdk.douyou.activity.DouYouNoticeActivity;
import com.sdk.douyou.dialog.DouYouAgeDescriptionDialog;
import com.sdk.douyou.dialog.news.fragment.CustomerFragment;
import com.sdk.douyou.dialog.news.fragment.DouYouMoreNoticecFragment;
import com.sdk.douyou.dialog.news.fragment.MoreGameFragment;
import com.sdk.douyou.stub.GameServer;
import com.sdk.douyou.util.ResourceUtil;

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

/** The centre's other tabs (customer service, notices, gift codes, more games) and the notice screens. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowNullTextToast.class)
public class CentreTabsTest {

    /**
     * Started before and stopped after each test, so config, notices and gifts added to it stay
     * within one test.
     */
    private GameServer server;
    private UnityMainActivity game;

    @Before
    public void setUp() throws Exception {
        server = GameServer.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static DouYouBallFuncActivity centre() {
        // setup() takes the activity through create, start and resume. TestGame.settle then runs
        // before the rows are read.
        DouYouBallFuncActivity centre = Robolectric.buildActivity(DouYouBallFuncActivity.class).setup().get();
        TestGame.settle();
        return centre;
    }

    /** Taps the centre's row named name and returns the view of the page it shows, page null for none. */
    private static View tab(DouYouBallFuncActivity centre, String name, Class<? extends Fragment> page) {
        // Every row whose text equals name is clicked, so an empty name clicks only rows with
        // empty text. The fragment search then returns the view of the first fragment of class
        // page, after asserting that fragment is not hidden.
        ListView rows = view(centre, "dy_ball_func_list");
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (name.equals(text(rows.getChildAt(i), "dy_ball_item_text"))) {
                click(rows.getChildAt(i), "dy_ball_item_ll");
            }
        }
        for (Fragment f : centre.getSupportFragmentManager().getFragments()) {
            // A null page skips every fragment and returns null. This is used when a row opens
            // another activity or when the tap only moves off the current tab.
            if (page != null && page.isInstance(f)) {
                assertFalse(f.isHidden());
                return f.getView();
            }
        }
        return null;
    }

    /** The login or pay notice pop-up DouYouManage built last. */
    private static Dialog notice() {
        // Reads DouYouManage's private customizeDialog field. It is null until a notice has been
        // built, which is why callers check for null before isShowing.
        return TestGame.field(DouYouManage.getInstance(), "customizeDialog");
    }

    private static String clipboard() {
        // Expects a clip to be present; with nothing copied, the chain fails instead of returning
        // an empty string.
        ClipboardManager cm = RuntimeEnvironment.getApplication().getSystemService(ClipboardManager.class);
        return cm.getPrimaryClip().getItemAt(0).getText().toString();
    }

    @Test
    public void customerServiceShowsTheContactAndCopiesIt() throws Exception {
        // Contact type 2 is expected to show only the weixin row, with common_contact_no as its
        // text.
        server.config.put("common_contact_type", 2).put("common_contact_no", "douyou_kf");
        game = FloatBallTest.login(server, "tabsplayer");
        DouYouBallFuncActivity centre = centre();
        View page = tab(centre, "客服", CustomerFragment.class);
        TestGame.waitFor(() -> view(page, "dy_ball_customer_weixin_LL").getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, view(page, "dy_ball_customer_QQ_LL").getVisibility());
        assertEquals("douyou_kf", text(page, "dy_ball_customer_weixin"));
        view(page, "dy_ball_customer_weixin_copy").performClick();
        assertEquals("douyou_kf", clipboard());

        // each opening of the tab asks again: now the contact is a QQ number
        server.config.put("common_contact_type", 1).put("common_contact_no", "800000002");
        // The empty name moves off the customer tab; tapping the customer row again makes the
        // fragment ask the server with the changed config.
        tab(centre, "", null);
        tab(centre, "客服", CustomerFragment.class);
        // page is the view from the first opening, so this wait passes only when the same fragment
        // rebinds its rows for type 1.
        TestGame.waitFor(() -> view(page, "dy_ball_customer_QQ_LL").getVisibility() == View.VISIBLE);
        assertEquals("800000002", text(page, "dy_ball_customer_QQ"));
        assertEquals(View.GONE, view(page, "dy_ball_customer_weixin_LL").getVisibility());

        view(page, "dy_ball_customer_asked_question").performClick();
        // The asked-question link is expected to open DouYouAgeDescriptionDialog.
        assertTrue(ShadowDialog.getLatestDialog() instanceof DouYouAgeDescriptionDialog);
    }

    @Test
    public void customerServiceWebPageClosesItsLoadingDialog() throws Exception {
        game = FloatBallTest.login(server, "tabsplayer");
        // Type 3 makes the contact a web address under Constant.GAME_URL, shown in the fragment's
        // WebView instead of the contact rows.
        server.config.put("common_contact_type", 3).put("common_contact_no", Constant.GAME_URL + "kf/index");
        View page = tab(centre(), "客服", CustomerFragment.class);
        WebView web = view(page, "dY_ball_customer_wb");
        TestGame.waitFor(() -> web.getVisibility() == View.VISIBLE);
        // The latest dialog at this point is taken to be the loading dialog shown while the chat
        // page loads.
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        // the chat page finishes loading and goes nowhere else
        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
        assertFalse(loading.isShowing());
    }

    @Test
    public void centreNoticesOpenOneByOneAndCloseShowsTheLoginNotice() {
        // Notices are grouped by kind. The two game notices fill the centre's list, and the login
        // notice is what closing the tab shows.
        server.addNotice("game", "维护公告", "今晚维护");
        server.addNotice("game", "活动公告", "周末双倍");
        server.addNotice("login", "欢迎", "新服开启");
        game = FloatBallTest.login(server, "tabsplayer");
        View page = tab(centre(), "公告", DouYouMoreNoticecFragment.class);
        ListView rows = view(page, "dy_more_notice_list");
        // Only the two game notices are listed, in the order they were added, so child 1 is the
        // second one.
        assertEquals(2, rows.getChildCount());
        assertEquals("活动公告", text(rows.getChildAt(1), "dy_ball_notice_list_title"));

        click(rows.getChildAt(1), "dy_ball_notice_list_rl");
        // Opening a notice hides the list container and puts only that notice's body in the frame.
        // Back makes the list visible again.
        assertEquals(View.GONE, view(page, "dy_more_notice_list_ll").getVisibility());
        String shown = texts(view(page, "dy_more_notice_frame"));
        assertTrue(shown.contains("周末双倍") && !shown.contains("今晚维护"));
        view(page, "dy_more_notice_back").performClick();
        assertEquals(View.VISIBLE, view(page, "dy_more_notice_list_ll").getVisibility());

        view(page, "dy_more_notice_close").performClick();
        // Closing the tab asks for the login notice over the network, hence the wait rather than a
        // direct check.
        TestGame.waitFor(() -> notice() != null && notice().isShowing());
        Dialog notice = notice();
        assertEquals("欢迎", text(notice, "douyou_login_notice_title"));
        assertEquals("新服开启", text(notice, "douyou_hongbao_login_notice_tv"));
        // muting the notice closes it, and the server does not send it again
        view(notice, "dy_activity_shield_notice").performClick();
        TestGame.waitFor(() -> !notice.isShowing());
        // assertSame shows that closing again built no new pop-up: the field still holds the muted
        // dialog.
        click(page, "dy_more_notice_close");
        assertSame(notice, notice());
    }

    @Test
    public void gameNoticeAfterLoginPagesThroughTheNotices() {
        server.addNotice("game", "维护公告", "今晚维护");
        server.addNotice("game", "活动公告", "周末双倍");
        game = FloatBallTest.login(server, "tabsplayer");
        // With game notices on the server and portrait orientation, login opens the pager screen,
        // whose header shows the first notice's title.
        DouYouLoginMoreNoticecProActivity screen = TestGame.next(game);
        assertEquals("维护公告", text(screen, "dy_more_notice_title"));
        ViewPager pager = view(screen, "dy_more_notice_viewpager");
        assertEquals(2, pager.getAdapter().getCount());

        // The title above the pager follows the current page; settle lets the page-change handling
        // run before the title is read.
        pager.setCurrentItem(1);
        TestGame.settle();
        assertEquals("活动公告", text(screen, "dy_more_notice_title"));
        assertTrue(texts(pager).contains("周末双倍"));
        click(screen, "dy_more_notice_close");
        assertTrue(screen.isFinishing());
    }

    @Test
    public void gameNoticeWithAnEmptyListOpensAndCloses() {
        // Sets the static notice payload to an empty JSON array, with no server or login, to check
        // that the screen handles zero pages.
        Constant.douyou_more_notice_msg = "[]";
        DouYouLoginMoreNoticecProActivity screen = Robolectric.buildActivity(DouYouLoginMoreNoticecProActivity.class).setup().get();
        assertEquals(0, ((ViewPager) view(screen, "dy_more_notice_viewpager")).getAdapter().getCount());
        click(screen, "dy_more_notice_close");
        assertTrue(screen.isFinishing());
    }

    @Test
    @Config(qualifiers = "land")
    public void gameNoticeInLandscapeListsTheTitles() {
        server.addNotice("game", "维护公告", "今晚维护");
        game = FloatBallTest.login(server, "tabsplayer");
        DouYouLoginMoreNoticecActivity screen = TestGame.next(game);
        ListView rows = view(screen, "dy_more_notice_list");
        assertEquals("维护公告", text(rows.getChildAt(0), "dy_ball_notice_list_title"));
        assertTrue(texts(view(screen, "dy_more_notice_frame")).contains("今晚维护"));
    }

    @Test
    public void paidOrderShowsThePayNoticeAndTurnsTheBallRed() {
        server.addNotice("pay", "充值到账", "感谢支持");
        game = FloatBallTest.login(server, "tabsplayer");
        // The order from PersonalCentreTest.paidOrder is expected to be reported as paid, so
        // CheckOrder shows the pay notice.
        DouYou.getInstance().CheckOrder(PersonalCentreTest.paidOrder(server, game));
        TestGame.waitFor(() -> notice() != null && notice().isShowing());
        assertEquals("充值到账", text(notice(), "douyou_login_notice_title"));
        ImageView img = view(ball(), "dy_float_ball_img");
        // Compares the resource id the ball's drawable was created from, which checks for the red
        // image without looking at pixels.
        assertEquals(ResourceUtil.getDrawableId(game, "float_ball_red"), shadowOf(img.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void noticeListLoadsTheNextPageAndOpensANotice() {
        // Twelve list notices against a first page of ten leave two for the next page.
        for (int i = 1; i <= 12; i++) {
            server.addNotice("list", "公告" + i, "内容" + i);
        }
        game = FloatBallTest.login(server, "tabsplayer");
        DouYou.getInstance().getNotice();
        TestGame.settle();
        DouYouNoticeActivity screen = TestGame.next(game);
        TestGame.settle();
        ListView rows = view(screen, "dy_activity_notice_list");
        // The adapter adds a pull header and a footer row around the notices, so a count of 12
        // means ten notices.
        assertEquals(10, rows.getAdapter().getCount() - 2); // less the pull header and the footer
        // Close is not clickable yet; the test finds it clickable only after the main looper has
        // been idled several more seconds.
        assertFalse(view(screen, "dy_dialog_notice_close").isClickable());

        // Reads the list's private footer text view by reflection; clicking it requests the next
        // page.
        TextView more = TestGame.field(rows, "mFooterText");
        more.performClick();
        // A second of looper time lets any delayed load start before waiting for the two extra
        // rows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        TestGame.waitFor(() -> rows.getAdapter().getCount() - 2 == 12);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertTrue(view(screen, "dy_dialog_notice_close").isClickable());

        // Child 0 is the header, so position 1 is the first notice. Subtracting the first visible
        // position turns that adapter position into a child index.
        View row = rows.getChildAt(1 - rows.getFirstVisiblePosition()); // the first notice
        assertEquals("公告1", text(row, "dy_ball_notice_list_title"));
        view(row, "dy_ball_notice_list_title_LL").performClick();
        ViewGroup pages = view(screen, "dy_dialog_notice_RL");
        assertEquals(View.VISIBLE, pages.getVisibility());
        // The first child of the pages container is expected to be the WebView for the opened
        // notice, loading notice/show with that notice's id.
        WebView first = (WebView) pages.getChildAt(0);
        assertEquals(View.VISIBLE, first.getVisibility());
        assertTrue(shadowOf(first).getLastLoadedUrl().endsWith("notice/show?id=1"));
    }

    @Test
    public void giftCodeIsClaimedOnce() {
        // The first pack holds two codes and the second holds one; the claim below expects the
        // first pack's first code, CODE-1.
        server.addGift("新手礼包", "见面礼", "钻石x10", "注册即可", "CODE-1", "CODE-2");
        server.addGift("新手礼包", "首充礼", "金币x100", "首充即可", "CODE-9");
        game = FloatBallTest.login(server, "tabsplayer");
        DouYouBallFuncActivity centre = centre();
        // The gift row opens DouYouGiftListActivity and finishes the centre, so no fragment is
        // looked up.
        tab(centre, "礼包", null);
        assertTrue(centre.isFinishing());
        DouYouGiftListActivity gifts = TestGame.next(game);
        TestGame.settle();
        view(gifts, "douyou_ball_gift_gettv").performClick();
        TestGame.waitFor(() -> "CODE-1".equals(text(gifts, "douyou_gift_num")));
        view(gifts, "douyou_gift_copy").performClick();
        assertEquals("CODE-1", clipboard());
        // rows are bound from the packs: a new row shows the received code, and that row reused
        // for the other pack shows no code and offers its get button
        ExpandableListView list = view(gifts, "dy_ball_gif_bag_list");
        // Child 0 is built with no view to reuse. Child 1 is then built into that same row, to
        // check the adapter clears the first pack's code and layout.
        View row = list.getExpandableListAdapter().getChildView(0, 0, false, null, list);
        assertEquals("CODE-1", text(row, "douyou_gift_num"));
        row = list.getExpandableListAdapter().getChildView(0, 1, false, row, list);
        assertEquals("", text(row, "douyou_gift_num"));
        assertEquals(View.GONE, view(row, "douyou_gift_rllayout").getVisibility());
        assertTrue(view(row, "douyou_ball_gift_gettv").isClickable());
        // Closing the gift list brings the floating ball back.
        click(gifts, "douyou_gift_close");
        assertNotNull(ball());

        // opened again, the pack shows the code already claimed and offers no second one
        DouYouGiftListActivity again = Robolectric.buildActivity(DouYouGiftListActivity.class).setup().get();
        TestGame.settle();
        assertEquals("CODE-1", text(again, "douyou_gift_num"));
        assertFalse(view(again, "douyou_ball_gift_gettv").isClickable());
    }

    @Test
    public void moreGamesLoadsTheOperatorsPage() {
        game = FloatBallTest.login(server, "tabsplayer");
        DouYouBallFuncActivity centre = centre();
        View page = tab(centre, "更多游戏", MoreGameFragment.class);
        WebView web = view(page, "douyou_activity_more_games_web");
        String url = shadowOf(web).getLastLoadedUrl();
        // The operator page URL carries the login token right after game/index and the uid as its
        // last parameter; the URL is the failure message.
        assertTrue(url, url.startsWith(Constant.GAME_URL + "game/index?token=" + DouYou.getInstance().loginSuccessBean.getToken()));
        assertTrue(url, url.endsWith("&uid=" + DouYou.getInstance().loginSuccessBean.getUid()));

        // the page's download link: ignored from another site; from the operator's page the
        // package is fetched and handed to the installer
        MoreGameFragment js = (MoreGameFragment) shadowOf(web).getJavascriptInterface("AndroidMoreGames");
        // The fragment itself is registered under AndroidMoreGames as the page's script interface.
        // onPageStarted records the current page, which decides whether downApp acts.
        String apk = Constant.GAME_URL + "game/index";
        shadowOf(web).getWebViewClient().onPageStarted(web, "https://elsewhere.example/", null);
        // With a page outside Constant.GAME_URL current, downApp is expected to start nothing.
        js.downApp(apk);
        TestGame.settle();
        assertNull(shadowOf(centre).getNextStartedActivity());
        shadowOf(web).getWebViewClient().onPageStarted(web, apk, null);
        js.downApp(apk);
        // A one-element array lets the lambda store the intent it found for the assertion after
        // the wait.
        android.content.Intent[] installer = new android.content.Intent[1];
        TestGame.waitFor(() -> (installer[0] = shadowOf(centre).getNextStartedActivity()) != null);
        // The started intent carries the APK MIME type, which makes the system hand it to the
        // package installer.
        assertEquals("application/vnd.android.package-archive", installer[0].getType());
    }
}
