/*
 * Hosts a payment page in a WebView. It loads pay_channel_url from the intent, hands weixin: and
 * alipay-prefixed links to external apps, and lets page scripts call closeAndroidWebview through
 * the ThirstPatyCallBack object. Launching an external app sets isPay. When the activity is
 * destroyed with isPay set, the OrderInfoBean from the intent is given a check count of 3, stored
 * with DouYou.setOrders and passed to DouYou.CheckOrder.
 */
package com.sdk.douyou.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.sdk.douyou.DouYou;
import com.sdk.douyou.bean.OrderInfoBean;
import com.sdk.douyou.util.ResourceUtil;

import java.util.List;

public class ThirstPayWebViewActivity extends Activity {

    private WebView webView;
    /**
     * Becomes true once a payment link has been handed to an external app; onDestroy uses it to
     * decide whether to queue the order check.
     */
    private boolean isPay = false;
    private OrderInfoBean orderInfoBean;
    @SuppressLint("JavascriptInterface")
    @Override
    protected void onCreate( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getLayoutId(this,"douyou_activity_thirst_pay_webview"));
        /**
         * pay_channel_url 支付渠道的url
         */
        String pay_channel_url = getIntent().getStringExtra("pay_channel_url");
        //缓存订单数据
        orderInfoBean = (OrderInfoBean) getIntent().getExtras().get("orderInfoBean");
        webView = this.findViewById(ResourceUtil.getId(this,"thirst_pay_webView"));

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webView.getSettings().setDomStorageEnabled(true);
        // Exposes this activity to page scripts as ThirstPatyCallBack. On API 17 and above only
        // methods marked @JavascriptInterface, here closeAndroidWebview, can be called from the
        // page.
        webView.addJavascriptInterface(this, "ThirstPatyCallBack");

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.d("baizePay", "url: " + url);
                if(url.startsWith("weixin:")){
                    // Without the required app a toast is shown and the page closes; isPay stays
                    // false, so no order check is queued.
                    if(isWxInstall(ThirstPayWebViewActivity.this)) {   //判断是否安装微信
                        isPay = true;
                        Intent in = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(in);
                    }else{
                        Toast.makeText(ThirstPayWebViewActivity.this,"请安装微信后再尝试支付",Toast.LENGTH_SHORT).show();
                        finish();
                    }
                } else {
                    if(url.startsWith("alipays:") || url.startsWith("alipay")) {  //拉起支付宝
                        // If starting the app throws, for example because nothing handles the
                        // link, the exception is logged and the URL is still kept out of the
                        // WebView.
                        try {
                            isPay = true;
                            Intent in = new Intent(Intent.ACTION_VIEW,Uri.parse(url));
                            startActivity(in);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return true;
                    }
                    return  false;
                }
                return true;
            }
        });
        webView.loadUrl(pay_channel_url);
    }

    /**
     * 供网页调用，关闭支付页面
     */
    @JavascriptInterface
    public void closeAndroidWebview(){
        // Called from page JavaScript; finish leads to onDestroy, which runs the order check if a
        // payment app was launched.
        finish();
    }

    /**
     *   判断微信是否安装
     */
    public static boolean isWxInstall(Context mContext){
        PackageManager pm = mContext.getPackageManager();
        List<PackageInfo> pinfo = pm.getInstalledPackages(0);
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                String pn = pinfo.get(i).packageName;
                if (pn.equals("com.tencent.mm")) {
                    return true;
                }
            }
        }
        return false;
    }
    /**
     * 判断 用户是否安装支付宝客户端
     */
    public static boolean checkAliPayInstalled(Context context) {
        Uri uri = Uri.parse("alipays://platformapi/startApp");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        ComponentName componentName = intent.resolveActivity(context.getPackageManager());
        return componentName != null;
    }
    @Override
    protected void onDestroy() {
        // This runs on every destroy, whether the page closed itself, the app was missing, or the
        // system destroyed the activity. The order check is queued only when a payment app was
        // launched.
        if(isPay){
            //查单操作
            orderInfoBean.setCheckTimes(3);
            DouYou.getInstance().setOrders(orderInfoBean);
            DouYou.getInstance().CheckOrder(orderInfoBean);
        }
        super.onDestroy();

    }
}
