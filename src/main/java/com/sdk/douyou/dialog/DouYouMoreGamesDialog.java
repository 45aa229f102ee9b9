/*
 * Hosts a left-anchored web page of more games, loaded from Constant.MoreGameUrl with the session
 * token, ad id and uid appended as query parameters. Page scripts can call openUrl and downApp
 * through the JavaScript bridge named AndroidMoreGames. Both act only when the last page to start
 * loading has the same host and scheme as MoreGameUrl; onPageStarted records that page in
 * currentPageUrl. Header buttons go back, reload or close, and closing also brings back DouYou's
 * floating ball.
 */
package com.sdk.douyou.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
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

public class DouYouMoreGamesDialog extends DialogFragment implements View.OnClickListener {

  private Activity context;
  private TextView douyou_activity_more_games_refresh;
  private TextView douyou_activity_more_games_close;
  private LinearLayout douyou_activity_more_games_back;
  private WebView douyou_activity_more_games_web;
  private LinearLayout douyou_ball_closes_white;
  /**
   * Written by onPageStarted on the UI thread and read by the bridge methods, which WebView calls
   * on its own background thread; hence volatile. Null until the first page starts loading.
   */
  private volatile String currentPageUrl;


  public void onAttach(Activity activity) {
    super.onAttach(activity);
    //设置dialogFragment的样式
    setStyle(DialogFragment.STYLE_NO_FRAME, ResourceUtil.getStyleId(activity, "dy_theme"));
    this.context = activity;
  }

  @Override
  public void onStart() {
    super.onStart();

  }

  @SuppressLint("JavascriptInterface")
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {

    setCancelable(false);
    getDialog().setCanceledOnTouchOutside(false);
    // Sized by orientation, with integer division first. Landscape 1920 px wide gives 1920 / 5 * 3
    // = 1152. Portrait 1080 px gives 1080 / 3 = 360, times 2.8 = 1008. Height is the full screen
    // in both cases.
    WindowManager.LayoutParams wl = getDialog().getWindow().getAttributes();
    if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
      wl.width = getResources().getDisplayMetrics().widthPixels / 5 * 3;
      wl.height = getResources().getDisplayMetrics().heightPixels;
    } else {
      wl.width = (int) (getResources().getDisplayMetrics().widthPixels / 3 * 2.8);
      wl.height = getResources().getDisplayMetrics().heightPixels;
    }
    // Gravity.LEFT pins the panel to the left edge of the screen.
    wl.gravity = Gravity.LEFT;
    getDialog().getWindow().setAttributes(wl);

    View view = inflater
        .inflate(ResourceUtil.getLayoutId(context, "douyou_activity_more_games"),
            container);
    douyou_activity_more_games_refresh = view
        .findViewById(
            ResourceUtil.getId(context, "douyou_activity_more_games_refresh"));
    douyou_activity_more_games_refresh.setOnClickListener(this);
    douyou_activity_more_games_close = view
        .findViewById(
            ResourceUtil.getId(context, "douyou_activity_more_games_close"));
    douyou_activity_more_games_close.setOnClickListener(this);
    douyou_activity_more_games_back = view
        .findViewById(
            ResourceUtil.getId(context, "douyou_activity_more_games_back"));
    douyou_activity_more_games_back.setOnClickListener(this);
    douyou_ball_closes_white = view.findViewById(
        ResourceUtil.getId(context, "douyou_ball_closes_white"));
    douyou_ball_closes_white.setOnClickListener(this);
    douyou_activity_more_games_web = view
        .findViewById(ResourceUtil.getId(context, "douyou_activity_more_games_web"));

    WebSettings webSetting = douyou_activity_more_games_web.getSettings();
    webSetting.setJavaScriptEnabled(true);
    webSetting.setJavaScriptCanOpenWindowsAutomatically(true);
    webSetting.setAllowFileAccess(true);
    webSetting.setSupportZoom(true);//设置支持缩放
    webSetting.setBuiltInZoomControls(true);//设置是否支持缩放控件
    webSetting.setUseWideViewPort(true);
    webSetting.setSupportMultipleWindows(true); //多窗口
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
    // Exposes this fragment's @JavascriptInterface methods to page scripts as
    // window.AndroidMoreGames.
    douyou_activity_more_games_web.addJavascriptInterface(this, "AndroidMoreGames");
    douyou_activity_more_games_web.setWebViewClient(new WebViewClient() {
      @Override
      public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        return super.shouldOverrideUrlLoading(view, request);
      }

      @Override
      public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        // Records each page as it starts loading; isMoreGamesPage checks this value before the
        // bridge acts.
        currentPageUrl = url;
      }
    });
    // token is masked so it never reaches the log
    LogUtil.debug(
        Constant.MoreGameUrl + "?token=***"
            + "&os=1&url="
            + Constant.GAME_URL + "&ad_id=" + DouYou.getInstance().getAdId() + "&uid="
            + DouYou.getInstance().loginSuccessBean.getUid());
    // Same URL as the one logged above, but with the real token; a change to one should be made to
    // both.
    douyou_activity_more_games_web
        .loadUrl(Constant.MoreGameUrl + "?token="
            + DouYou.getInstance().loginSuccessBean.getToken() + "&os=1&url="
            + Constant.GAME_URL + "&ad_id=" + DouYou.getInstance().getAdId() + "&uid="
            + DouYou.getInstance().loginSuccessBean.getUid());
    return view;
  }

  @JavascriptInterface
  public void openUrl(String url) {
    // Ignored unless the current page matches MoreGameUrl's host and scheme.
    if (!isMoreGamesPage()) {
      return;
    }
    Intent intent = new Intent();
    intent.setAction(Intent.ACTION_VIEW);
    intent.setData(Uri.parse(url));
    // Opens a chooser only when some app can handle the link; otherwise a toast reports a bad link
    // or a missing browser.
    if (intent.resolveActivity(context.getPackageManager()) != null) {
      startActivity(Intent.createChooser(intent, "请选择浏览器"));
    } else {
      Toast.makeText(context, "链接错误或无浏览器", Toast.LENGTH_LONG).show();
    }
  }

  @JavascriptInterface
  public void downApp(String url) {
    if (!isMoreGamesPage()) {
      return;
    }
    // Hands the link to the shared DownloadApkTool via showDownloadProgressDialog, using this
    // fragment's activity.
    DownloadApkTool.getInstance().showDownloadProgressDialog(context, url);
  }

  private boolean isMoreGamesPage() {
    // Copied once into a local, so host and scheme are both compared against the same value even
    // if onPageStarted changes the field meanwhile.
    String pageUrl = currentPageUrl;
    if (pageUrl == null) {
      return false;
    }
    Uri page = Uri.parse(pageUrl);
    Uri base = Uri.parse(Constant.MoreGameUrl);
    // Port and path are not compared. A page over the same scheme on the same host passes with any
    // path, case-insensitively, while the same host over a different scheme fails.
    return base.getHost() != null && base.getHost().equalsIgnoreCase(page.getHost())
        && base.getScheme() != null && base.getScheme().equalsIgnoreCase(page.getScheme());
  }


  @Override
  public void onDestroyView() {
    // Destroys the WebView before the base class tears the view down.
    douyou_activity_more_games_web.destroy();
    super.onDestroyView();
  }

  @Override
  public void onClick(View v) {
    // Ids are resolved by name on each click and compared in turn.
    if (v.getId() == ResourceUtil.getId(context, "douyou_activity_more_games_back")) {
      douyou_activity_more_games_web.goBack();
    } else if (v.getId() == ResourceUtil.getId(context, "douyou_activity_more_games_refresh")) {
      douyou_activity_more_games_web.reload();
    } else if (v.getId() == ResourceUtil.getId(context, "douyou_activity_more_games_close")) {
      // Both close buttons do the same thing: dismiss, then show the floating ball again using the
      // context stored on DouYou.
      this.dismiss();
      DouYou.getInstance().showFloatBall(DouYou.getInstance().context);
    } else if (v.getId() == ResourceUtil.getId(context, "douyou_ball_closes_white")) {
      this.dismiss();
      DouYou.getInstance().showFloatBall(DouYou.getInstance().context);
    }
  }
}
