/*
 * Shows the more-games web page in a WebView and lets that page's scripts open links and start APK
 * downloads through a bridge object registered as AndroidMoreGames. The WebViewClient stores each
 * page's address in currentPageUrl when the page starts loading. It sends every navigation through
 * handleNavigation, which keeps pages with the home page's scheme and host inside the WebView and
 * passes any other address to openUrl. Both bridge methods compare currentPageUrl with the home
 * page before acting, so they do nothing until a page has started loading. The header buttons go
 * back, reload, or finish and bring back the floating ball.
 */
package com.sdk.douyou.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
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

/**
 * 更多游戏
 * **/
public class DouYouBallFuncMoreGamesActivity extends Activity implements View.OnClickListener{
    //标题
    private TextView douyou_acticity_more_game_title;
    //刷新
    private TextView douyou_activity_more_games_refresh;
    //关闭
    private TextView douyou_activity_more_games_close;
    //返回按钮
    private LinearLayout douyou_activity_more_games_back;
    //更多游戏网
    private WebView douyou_activity_more_games_web;
    /**
     * Second close control; onClick treats it exactly like douyou_activity_more_games_close.
     */
    private LinearLayout douyou_ball_closes_white;
    //更多游戏页面地址
    private static final String MORE_GAMES_PAGE_URL = "https://games.example/statics/bl/index.html";
    //当前页面地址，页面脚本只在更多游戏站点的页面上可调用下方接口
    private volatile String currentPageUrl;

    /**
     * The client and the bridge are set before loadUrl, so onPageStarted records the very first
     * page and its links are already filtered.
     */
    @SuppressLint("JavascriptInterface")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getLayoutId(this,"douyou_activity_more_games"));
        douyou_acticity_more_game_title = (TextView) findViewById(ResourceUtil.getId(this,"douyou_acticity_more_game_title"));
        douyou_acticity_more_game_title.setText("更多游戏");
        douyou_activity_more_games_refresh = (TextView) findViewById(ResourceUtil.getId(this,"douyou_activity_more_games_refresh"));
        douyou_activity_more_games_refresh.setOnClickListener(this);
        douyou_activity_more_games_close = (TextView) findViewById(ResourceUtil.getId(this,"douyou_activity_more_games_close"));
        douyou_activity_more_games_close.setOnClickListener(this);
        douyou_activity_more_games_back = (LinearLayout) findViewById(ResourceUtil.getId(this,"douyou_activity_more_games_back"));
        douyou_activity_more_games_back.setOnClickListener(this);

        douyou_ball_closes_white = (LinearLayout) findViewById(ResourceUtil.getId(this,"douyou_ball_closes_white"));
        douyou_ball_closes_white.setOnClickListener(this);

        douyou_activity_more_games_web = (WebView) findViewById(ResourceUtil.getId(this,"douyou_activity_more_games_web"));
        //设置WebView属性，能够执行JavaScript脚本
        WebSettings webSetting = douyou_activity_more_games_web.getSettings();
        //允许使用JavaScript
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
        //开启DomStorage缓存
        webSetting.setDomStorageEnabled(true);
        webSetting.setAllowFileAccess(true);//设置可以访问文件
        webSetting.setAppCacheEnabled(true);//是否使用缓存

        //将本对象注册到js全局变量AndroidMoreGames中
        douyou_activity_more_games_web.addJavascriptInterface(this,"AndroidMoreGames");

        douyou_activity_more_games_web.setWebViewClient(new WebViewClient() {
            // Newer overload taking a request object; it and the String overload below both
            // delegate to handleNavigation, so the same rule holds whichever one the WebView
            // calls.
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return handleNavigation(request.getUrl());
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return handleNavigation(Uri.parse(url));
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // volatile because JavascriptInterface methods run on a WebView background thread,
                // not the UI thread that writes this field.
                currentPageUrl = url;
            }
        });
        // Only logs the request parameters, with the token masked; it calls getUid on
        // loginSuccessBean, so a login must have set that bean first.
        LogUtil.debug(Constant.MoreGameUrl+"?token=***"
                +"&os=1&url="+Constant.GAME_URL+"&ad_id="+DouYou.getInstance().getAdId()+"&uid="+DouYou.getInstance().loginSuccessBean.getUid());
        // The page actually loaded is the fixed MORE_GAMES_PAGE_URL, not the address built in the
        // log line.
        douyou_activity_more_games_web.loadUrl(MORE_GAMES_PAGE_URL);
    }

    /**
     * 仅在WebView内打开更多游戏站点的页面，其他链接交给外部浏览器
     */
    private boolean handleNavigation(Uri uri) {
        // Returning false lets the WebView load the page itself; returning true cancels the load.
        if (isMoreGamesPage(uri)) {
            return false;
        }
        // The cancel holds even when openUrl declines because the current page is off-site, so
        // such a link simply goes nowhere.
        openUrl(uri.toString());
        return true;
    }

    /**
     * Only scheme and host are compared, case-insensitively; path, port and query are ignored. A
     * null uri or a missing scheme or host gives false, because equalsIgnoreCase(null) is false.
     */
    private boolean isMoreGamesPage(Uri uri) {
        Uri home = Uri.parse(MORE_GAMES_PAGE_URL);
        return uri != null
                && home.getScheme().equalsIgnoreCase(uri.getScheme())
                && home.getHost().equalsIgnoreCase(uri.getHost());
    }
    /**
     * Reached both from page script and from handleNavigation; it does nothing unless the page
     * currently shown is on the more-games site.
     */
    @JavascriptInterface
    public void openUrl(String url){
        if (currentPageUrl == null || !isMoreGamesPage(Uri.parse(currentPageUrl))) {
            return;
        }
        LogUtil.debug(url);
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        Uri content_url = Uri.parse(url);
        intent.setData(content_url);
        //跳转页面前需要进行判断,否则会造成崩溃
        if (intent.resolveActivity(getPackageManager()) != null) {
            // The chooser lets the user pick which app handles the address; resolveActivity above
            // avoids ActivityNotFoundException when no app can.
            startActivity(Intent.createChooser(intent,"请选择浏览器"));
        }else{
            Toast.makeText(this, "链接错误或无浏览器",Toast.LENGTH_LONG).show();
        }
    }

    /**
     * 下载app
     */
    @JavascriptInterface
    public void downApp(String url){
        // Same site check as openUrl, so only pages on the more-games site can start a download.
        if (currentPageUrl == null || !isMoreGamesPage(Uri.parse(currentPageUrl))) {
            return;
        }
        DownloadApkTool.getInstance().showDownloadProgressDialog(this,url);
    }
    /**
     * With this empty, the back key neither closes the activity nor moves back in WebView history;
     * only the header buttons do.
     */
    @Override
    public void onBackPressed() {
        //不执行父类点击事件
    }

    @Override
    public void onClick(View v) {
        // View ids are resolved by resource name on every click through ResourceUtil, because the
        // layout is looked up by name at runtime.
        if(v.getId()==ResourceUtil.getId(this,"douyou_activity_more_games_back")){  //返回
            //返回前一个页面
            douyou_activity_more_games_web.goBack();
        }else if(v.getId()==ResourceUtil.getId(this,"douyou_activity_more_games_refresh")){ //刷新
            //刷新当前页面
            douyou_activity_more_games_web.reload();
        }else if(v.getId()==ResourceUtil.getId(this,"douyou_activity_more_games_close")){ //关闭
            // The float ball is shown with the SDK's stored context, not with this activity, which
            // is finishing.
            finish();
            DouYou.getInstance().showFloatBall(DouYou.getInstance().context);
        }else if(v.getId()==ResourceUtil.getId(this,"douyou_ball_closes_white")){ //关闭
            finish();
            DouYou.getInstance().showFloatBall(DouYou.getInstance().context);
        }
    }
}
