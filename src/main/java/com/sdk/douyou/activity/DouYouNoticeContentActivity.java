/*
 * Shows a single web page, whose address comes from the starting Intent's "url" extra, in a
 * centred window sized like the notice list dialog. onCreate sizes the window, inflates the layout
 * through ResourceUtil and configures the WebView with the same settings getWebView uses in the
 * list screen. The back button simply finishes the activity.
 */
package com.sdk.douyou.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.sdk.douyou.util.ResourceUtil;

public class DouYouNoticeContentActivity extends Activity {
    private Activity context;
    private ImageView dy_activity_notice_content_back;
    private WebView dy_activity_notice_content_wv;

    @SuppressLint({"JavascriptInterface", "SetJavaScriptEnabled"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        // Read before any setup; loadUrl at the end receives it as is.
        String url = getIntent().getStringExtra("url");
        Window window = context.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.CENTER;
        // Same sizing rule as the notice list, e.g. landscape 1920x1080 gives 1152 by 936 pixels.
        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            params.width = context.getResources().getDisplayMetrics().widthPixels / 5 * 3;
            params.height = (int) (context.getResources().getDisplayMetrics().heightPixels / 3 * 2.6);
        } else {
            params.width = (int) (context.getResources().getDisplayMetrics().widthPixels / 3 * 2.5);
            params.height = (int) (context.getResources().getDisplayMetrics().heightPixels / 3 * 1.5);
        }
        window.setAttributes(params);
        setContentView(ResourceUtil.getLayoutId(this, "douyou_activity_notice_content"));
        dy_activity_notice_content_back = findViewById(ResourceUtil.getId(this, "dy_activity_notice_content_back"));
        dy_activity_notice_content_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        dy_activity_notice_content_wv = findViewById(ResourceUtil.getId(this, "dy_activity_notice_content_wv"));
        dy_activity_notice_content_wv.setWebViewClient(new WebViewClient());
        // JavaScript, automatic window opening and DOM storage are enabled so notice pages behave
        // as in the list screen's WebViews.
        dy_activity_notice_content_wv.getSettings().setJavaScriptEnabled(true);
        dy_activity_notice_content_wv.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        dy_activity_notice_content_wv.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        dy_activity_notice_content_wv.getSettings().setLoadWithOverviewMode(true);
        // Debugging of web contents is enabled only when the app is built debuggable.
        WebView.setWebContentsDebuggingEnabled((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        dy_activity_notice_content_wv.getSettings().setUseWideViewPort(true);
        dy_activity_notice_content_wv.getSettings().setTextZoom(100);
        dy_activity_notice_content_wv.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        dy_activity_notice_content_wv.getSettings().setDomStorageEnabled(true);
        // Loading starts only after all settings above are applied, so the first page load already
        // uses them.
        dy_activity_notice_content_wv.loadUrl(url);
    }
}
