/*
 * Shows a web page of more games in a WebView, as a support-library fragment. onCreateView sets up
 * the toolbar, configures the WebView and loads Constant.MoreGameUrl with the logged-in user's
 * token, uid and ad id plus Constant.GAME_URL as query parameters. Page script calls back through
 * the AndroidMoreGames bridge. Its openUrl and downApp act only while currentPageUrl has the same
 * scheme and host as MoreGameUrl. The WebViewClient records currentPageUrl as each page starts.
 * Toolbar clicks go back, reload, or show the float ball.
 */
package com.sdk.douyou.dialog.news.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sdk.douyou.Constant;
import com.sdk.douyou.DouYou;
import com.sdk.douyou.util.DownloadApkTool;
import com.sdk.douyou.util.LogUtil;
import com.sdk.douyou.util.ResourceUtil;

import android.support.v4.app.Fragment;

//更多游戏
public class MoreGameFragment extends Fragment implements View.OnClickListener {

    private WebView douyou_activity_more_games_web;
    /**
     * Host activity, cached in onCreateView. onClick and both bridge methods use it for id
     * lookups, intents, toasts and the download dialog, so they rely on onCreateView having run.
     */
    private Activity context;
    private LinearLayout douyou_activity_more_games_back;
    private TextView douyou_activity_more_games_refresh;
    private TextView douyou_activity_more_games_close;
    private LinearLayout douyou_ball_closes_white;
    private TextView douyou_acticity_more_game_title;
    /**
     * Written on the UI thread by onPageStarted and read by the bridge methods, which WebView
     * calls on its own background thread, hence volatile. It is null until the first page starts,
     * and until then every bridge call is ignored.
     */
    private volatile String currentPageUrl;

    public MoreGameFragment() {
        super();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * DouYou's loginSuccessBean must be set here, because its token and uid are read directly to
     * build the start URL. The layout is inflated with no parent, so its root's XML layout
     * parameters are not applied.
     */
    @SuppressLint("JavascriptInterface")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        context = getActivity();
        View view = LayoutInflater.from(getActivity()).inflate(ResourceUtil.getLayoutId(getActivity(), "douyou_activity_more_games"), null);
        int id = ResourceUtil.getId(context, "douyou_acticity_more_game_title");
        douyou_acticity_more_game_title = (TextView) view
                .findViewById(id);
        douyou_acticity_more_game_title.setText("更多游戏");

        int refreshId = ResourceUtil.getId(context, "douyou_activity_more_games_refresh");
        douyou_activity_more_games_refresh = (TextView) view
                .findViewById(refreshId);
        douyou_activity_more_games_refresh.setOnClickListener(this);

        int v_close = ResourceUtil.getId(context, "douyou_activity_more_games_close");
        douyou_activity_more_games_close = (TextView) view
                .findViewById(v_close);
        douyou_activity_more_games_close.setOnClickListener(this);
        // Both close controls start hidden, so their branches in onClick fire only once something
        // makes them visible.
        douyou_activity_more_games_close.setVisibility(View.GONE);

        int v_back = ResourceUtil.getId(context, "douyou_activity_more_games_back");
        douyou_activity_more_games_back = (LinearLayout) view
                .findViewById(v_back);
        douyou_activity_more_games_back.setOnClickListener(this);

        int closes_white = ResourceUtil.getId(context, "douyou_ball_closes_white");
        douyou_ball_closes_white = (LinearLayout) view
               .findViewById(closes_white);
        douyou_ball_closes_white.setOnClickListener(this);
        douyou_ball_closes_white.setVisibility(View.GONE);

        int webid = ResourceUtil.getId(context, "douyou_activity_more_games_web");
        douyou_activity_more_games_web = (WebView) view.findViewById(webid);
        WebSettings webSetting = douyou_activity_more_games_web.getSettings();
        webSetting.setJavaScriptEnabled(true);
        webSetting.setJavaScriptCanOpenWindowsAutomatically(true);
        webSetting.setAllowFileAccess(true);
        webSetting.setSupportZoom(true);
        webSetting.setBuiltInZoomControls(true);
        webSetting.setUseWideViewPort(true);
        webSetting.setSupportMultipleWindows(true);
        webSetting.setAppCacheEnabled(true);
        webSetting.setDomStorageEnabled(true);
        webSetting.setGeolocationEnabled(true);
        webSetting.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSetting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSetting.setMediaPlaybackRequiresUserGesture(false);

        webSetting.setJavaScriptCanOpenWindowsAutomatically(true);
        webSetting.setUseWideViewPort(true);
        webSetting.setSavePassword(false);
        webSetting.setDomStorageEnabled(true);
        webSetting.setAllowFileAccess(true);
        webSetting.setAppCacheEnabled(true);

        // Exposes this fragment to page script as window.AndroidMoreGames. On API 17 and later
        // only the methods annotated with @JavascriptInterface, openUrl and downApp, can be
        // called.
        douyou_activity_more_games_web.addJavascriptInterface(this, "AndroidMoreGames");
        douyou_activity_more_games_web.setWebViewClient(new WebViewClient() {

            // The default returns false, so navigations stay inside this WebView instead of going
            // to another app.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {

                return super.shouldOverrideUrlLoading(view, request);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Stored before super so the origin check sees the newest page. Moving to another
                // host or scheme turns the bridge off until a MoreGameUrl page loads again.
                currentPageUrl = url;
                super.onPageStarted(view, url, favicon);
            }

        });

        // 日志中不输出 token
        LogUtil.debug(Constant.MoreGameUrl + "?token=***"
                + "&os=1&url=" + Constant.GAME_URL + "&ad_id=" + DouYou.getInstance().getAdId() + "&" +
                "uid=" + DouYou.getInstance().loginSuccessBean.getUid());
        // Same request as the logged line, but with the real token. With base B, token T, game URL
        // G, ad id A and uid U, the WebView loads B?token=T&os=1&url=G&ad_id=A&uid=U.
        douyou_activity_more_games_web.loadUrl(Constant.MoreGameUrl + "?token=" + DouYou.getInstance().loginSuccessBean.getToken()
                + "&os=1&url=" + Constant.GAME_URL + "&ad_id=" + DouYou.getInstance().getAdId() + "&" +
                "uid=" + DouYou.getInstance().loginSuccessBean.getUid());
        return view;
    }

    private boolean isFromMoreGamePage() {
        // Read once into a local so the null check and the parse use the same value, even if
        // onPageStarted replaces it in between.
        String page = currentPageUrl;
        if (page == null || Constant.MoreGameUrl == null) {
            return false;
        }
        Uri pageUri = Uri.parse(page);
        Uri baseUri = Uri.parse(Constant.MoreGameUrl);
        return baseUri.getHost() != null && baseUri.getHost().equalsIgnoreCase(pageUri.getHost())
                && baseUri.getScheme() != null && baseUri.getScheme().equalsIgnoreCase(pageUri.getScheme());
    }

    /**
     * Invoked from page script. After the origin check it builds a VIEW intent for the URL. If an
     * installed activity can handle it, a browser chooser opens; otherwise a long toast says the
     * link is bad or there is no browser.
     */
    @JavascriptInterface
    public void openUrl(String Url) {
        if (!isFromMoreGamePage()) {
            return;
        }
        //  调用系统自带的浏览器
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        Uri content_url = Uri.parse(Url);
        intent.setData(content_url);
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            startActivity(Intent.createChooser(intent, "请选择浏览器"));
        } else {
            Toast.makeText(context, "链接错误或无浏览器", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * After the same origin check, passes the URL and host activity to DownloadApkTool's shared
     * instance, which shows a download progress dialog.
     */
    @JavascriptInterface
    public void downApp(String url) {
        if (!isFromMoreGamePage()) {
            return;
        }
        /* 更多游戏下载提示 */
        DownloadApkTool.getInstance().showDownloadProgressDialog(context, url);
    }

    /**
     * Looks up each control's id by name on every click and compares it with the clicked view's
     * id. Both close controls call showFloatBall with DouYou's own context, not this fragment's
     * activity.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == ResourceUtil.getId(context, "douyou_activity_more_games_back")) {
            douyou_activity_more_games_web.goBack();
        } else if (view.getId() == ResourceUtil.getId(context, "douyou_activity_more_games_refresh")) {
            douyou_activity_more_games_web.reload();
        } else if (view.getId() == ResourceUtil.getId(context, "douyou_activity_more_games_close")) {
            DouYou.getInstance().showFloatBall(DouYou.getInstance().context);
        } else if (view.getId() == ResourceUtil.getId(context, "douyou_ball_closes_white")) {
            DouYou.getInstance().showFloatBall(DouYou.getInstance().context);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }
}
