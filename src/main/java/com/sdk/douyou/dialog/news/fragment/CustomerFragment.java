/*
 * Builds the customer-service tab. It shows QQ and WeChat contact rows, a link to the service
 * page, a FAQ dialog and an embedded WebView chat page. onCreateView resolves views by name, sets
 * their starting visibility from meta-data and Constant values, and configures the WebView.
 * ballGetStaffInfo fetches the user's assigned contact, chooses the VIP or common fields, and
 * passes the type and account to CustomerType. CustomerType reveals a single channel: a QQ row, a
 * WeChat row, or the WebView behind a progress dialog. The WebView client dismisses that dialog on
 * the first intercepted navigation or when a page finishes. It hands QQ scheme links to the QQ
 * app and finishes the activity, and loads every other URL in place.
 */
package com.sdk.douyou.dialog.news.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sdk.douyou.DouYou;
import com.sdk.douyou.dialog.DouYouAgeDescriptionDialog;
import com.sdk.douyou.util.DeviceUtil;
import com.sdk.douyou.util.DouYouSDKTools;
import com.sdk.douyou.util.DouYouSimulatorCheck;
import com.sdk.douyou.util.LogUtil;
import com.sdk.douyou.util.ResourceUtil;
import com.sdk.douyou.util.net.DouYouPostAsyncTask;
import com.sdk.douyou.util.net.IApi;

import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;

import org.json.JSONObject;

/**
 *  客服fragment
 */
public class CustomerFragment extends Fragment implements View.OnClickListener{
    private Activity activity;
    private SwipeRefreshLayout dy_ball_customer_swipeRefresh;// 刷新布局
    private LinearLayout dy_ball_customer_copy_ll;//个人客服布局
    private LinearLayout dy_ball_customer_just_LL;//跳转客服页面
    private LinearLayout dy_ball_customer_big_ll;//跳转大客服
    private LinearLayout dy_ball_customer_QQ_LL;//QQ布局
    private TextView dy_ball_customer_QQ_tv;//是否为VIPQQ 文案
    private TextView dy_ball_customer_QQ;//客服QQ号码
    private TextView dy_ball_customer_QQ_copy;//QQ复制
    private LinearLayout dy_ball_customer_weixin_LL;//微信布局
    private TextView dy_ball_customer_weixin_tv;//是否为VIP微信 文案
    private TextView dy_ball_customer_weixin;//客服微信
    private TextView dy_ball_customer_weixin_copy;//微信复制
    private LinearLayout dy_ball_customer_asked_question;//客服常见问题
    private WebView web;//客服链接
    /**
     * Guards the swipe listener against posting another stop while one is pending; it is set and
     * cleared inside the same posted runnable.
     */
    private boolean isRefresh = false;
    /**
     * Created only by CustomerType for type 3, and dismissed in shouldOverrideUrlLoading or
     * onPageFinished.
     */
    private Dialog progressDialog;//加载窗
    private int opentime=0;//打开次数
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity = getActivity();
        View v = LayoutInflater.from(getActivity()).inflate(ResourceUtil.getLayoutId(getActivity(),"douyou_ball_customer_service"),null);
        //刷新初始化
        dy_ball_customer_swipeRefresh=(SwipeRefreshLayout)v.findViewById(ResourceUtil.getId(activity,"dy_ball_customer_swipeRefresh"));
        //客服参数初始化
        dy_ball_customer_copy_ll=(LinearLayout)v.findViewById(ResourceUtil.getId(activity,"dy_ball_customer_copy_ll"));//个人客服布局
        //网页客服
        dy_ball_customer_just_LL=(LinearLayout)v.findViewById(ResourceUtil.getId(activity,"dy_ball_customer_just_LL"));//跳转客服页面
        //大客服
        dy_ball_customer_big_ll=(LinearLayout)v.findViewById(ResourceUtil.getId(activity,"dy_ball_customer_big_ll"));//大客服
        //常见问题
        dy_ball_customer_asked_question=(LinearLayout)v.findViewById(ResourceUtil.getId(activity,"dy_ball_customer_asked_question"));//常见问题
        dy_ball_customer_asked_question.setOnClickListener(this);//常见问题点击事件
        // Meta-data DY_QUESTION_OPEN equal to "0" hides the FAQ entry. Any other value, including
        // null, leaves it visible.
        if("0".equals(DouYouSDKTools.getMetaData(activity,"DY_QUESTION_OPEN"))){
            dy_ball_customer_asked_question.setVisibility(View.GONE);
        }
        dy_ball_customer_just_LL.setOnClickListener(this);//跳转客服页面点击事件
        //大客服版本
        if (com.sdk.douyou.Constant.kf_type==1){
            dy_ball_customer_big_ll.setVisibility(View.VISIBLE);
        }else {
            dy_ball_customer_big_ll.setVisibility(View.GONE);
        }
        //个人客服布局
        dy_ball_customer_QQ_tv=(TextView)v.findViewById(ResourceUtil.getId(activity,"dy_ball_customer_QQ_tv"));
        dy_ball_customer_weixin_tv=(TextView)v.findViewById(ResourceUtil.getId(activity,"dy_ball_customer_weixin_tv"));
        dy_ball_customer_QQ_LL=(LinearLayout)v.findViewById(ResourceUtil.getId(activity,"dy_ball_customer_QQ_LL"));//QQ布局
        // The QQ row starts visible, with Constant.kf_info rendered as HTML, until
        // ballGetStaffInfo hides it or overwrites the number.
        dy_ball_customer_QQ_LL.setVisibility(View.VISIBLE);
        dy_ball_customer_weixin_LL=(LinearLayout)v.findViewById(ResourceUtil.getId(activity,"dy_ball_customer_weixin_LL"));//微信布局
        dy_ball_customer_QQ=(TextView)v.findViewById(ResourceUtil.getId(activity,"dy_ball_customer_QQ"));//QQ
        dy_ball_customer_QQ.setText(Html.fromHtml(com.sdk.douyou.Constant.kf_info));
        dy_ball_customer_weixin=(TextView)v.findViewById(ResourceUtil.getId(activity,"dy_ball_customer_weixin"));//微信
        dy_ball_customer_QQ_copy=(TextView)v.findViewById(ResourceUtil.getId(activity,"dy_ball_customer_QQ_copy"));//QQ复制
        dy_ball_customer_QQ_copy.setOnClickListener(this);//复制事件
        // The QQ copy button is registered for clicks but starts hidden. The WeChat copy button
        // keeps its layout visibility.
        dy_ball_customer_QQ_copy.setVisibility(View.GONE);
        dy_ball_customer_weixin_copy=(TextView)v.findViewById(ResourceUtil.getId(activity,"dy_ball_customer_weixin_copy"));//微信
        //微信
        dy_ball_customer_weixin_copy.setOnClickListener(this);//复制事件

        //接入网络客服布局
        web=(WebView)v.findViewById(ResourceUtil.getId(getActivity(), "dY_ball_customer_wb"));
        WebSettings webSetting = web.getSettings();
        // JavaScript and DOM storage are enabled for the web chat page. LOAD_CACHE_ELSE_NETWORK
        // uses a cached copy whenever one exists, even if stale, and only goes to the network
        // otherwise.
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
        webSetting.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        webSetting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSetting.setMediaPlaybackRequiresUserGesture(false);
        webSetting.setJavaScriptCanOpenWindowsAutomatically(true);
        webSetting.setUseWideViewPort(true);
        webSetting.setSavePassword(false);
        webSetting.setDomStorageEnabled(true);
        webSetting.setAllowFileAccess(true);
        webSetting.setAppCacheEnabled(true);

        web.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // Closes the non-cancelable loading dialog from CustomerType once the page starts
                // its first navigation.
                progressDialog.dismiss();
                final String url = request.getUrl().toString();
                Uri uri=request.getUrl();
                Log.e("打印Scheme", uri.getScheme()+"=="+url);
                if (DouYouSimulatorCheck.getInstance().readSysProperty(activity)){
                    if ((DeviceUtil.isQQClientAvailable(activity)&&(url.startsWith("mqqwpa://")|| url.startsWith("mqqapi://")))){
                        LogUtil.debug("模拟器启用客服，将跳转去QQ");
                        LogUtil.debug(uri.getScheme()+"=="+url);
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(intent);
                        activity.finish();
                    }
                }else {
                    if (url.startsWith("mqqwpa://")|| url.startsWith("mqqapi://")){
                        LogUtil.debug(uri.getScheme()+"=="+url);
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(intent);
                        activity.finish();
                    }
                }
                if(!url.startsWith("mqqwpa://") && !url.startsWith("mqqapi://")){
                    Log.e("打印3", uri.getScheme()+"=="+url);
                    web.loadUrl(url);
                }
                return true;
            }
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // A page that finishes without any navigation closes the loading dialog too.
                progressDialog.dismiss();
            }
        });
        //监听刷新
        dy_ball_customer_swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener(){

            @Override
            public void onRefresh() {
                // Pulling down reloads nothing; the posted runnable only hides the spinner on the
                // next pass of the main thread.
                if (!isRefresh) {
                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            isRefresh = true;
                            dy_ball_customer_swipeRefresh.setRefreshing(false);
                            isRefresh = false;
                      }
                 });
                }
            }
        });
        return v;
    }

    /**
     * 接口获取个人客服列表
     */
    private void ballGetStaffInfo() {
        // Sends the login token and ad id. The response is parsed as a JSON object with the fields
        // listed below.
        IApi.getInstance().ballGetStaffInfo(activity, DouYou.getInstance().loginSuccessBean.getToken(),
                DouYou.getInstance().getAdId(),
                new DouYouPostAsyncTask.HttpGetDataListener() {
                    @Override
                    public void getData(String returnData) {
                        JSONObject jsonObject = null;
                        // Both contact rows and the WebView are hidden before parsing, so only the
                        // channel chosen by CustomerType ends up visible.
                        dy_ball_customer_QQ_LL.setVisibility(View.GONE);
                        dy_ball_customer_weixin_LL.setVisibility(View.GONE);

                        web.setVisibility(View.GONE);
                        /* 获取个人客服
                         * @param is_vip_user 0=普通用户，其它=vip
                         * @param common_contact_type  普通客服类型  1、QQ  2、微信  3、网页
                         * @param common_contact_no  普通客服账号
                         * @param vip_contact_type  VIP客服类型  1、QQ  2、微信  3、网页
                         * @param vip_contact_no VIP客服账号
                         */
                        try {
                            jsonObject = new JSONObject(returnData);
                            dy_ball_customer_copy_ll.setVisibility(View.VISIBLE);
                            // A missing is_vip_user defaults to 0. Only 0 selects the common
                            // labels and common_contact fields; any other value selects the VIP
                            // labels and vip_contact fields.
                            int is_vip_user = jsonObject.optInt("is_vip_user", 0);

                            if (is_vip_user==0){
                                dy_ball_customer_QQ_tv.setText(" Q Q  ：");
                                dy_ball_customer_weixin_tv.setText(" 微信 ：");
                                int common_contact_type=jsonObject.optInt("common_contact_type", 0);
                                String common_contact_no=jsonObject.optString("common_contact_no", "");
                                 CustomerType(common_contact_type,common_contact_no);
                            }else {
                                dy_ball_customer_QQ_tv.setText("VIP Q Q  ：");
                                dy_ball_customer_weixin_tv.setText("VIP 微信 ：");
                                int vip_contact_type=jsonObject.optInt("vip_contact_type", 0);
                                String vip_contact_no=jsonObject.optString("vip_contact_no", "");
                                CustomerType(vip_contact_type,vip_contact_no);
                            }
                        } catch (Exception e) {
                             LogUtil.debug("网络异常");
                            dy_ball_customer_copy_ll.setVisibility(View.GONE);
                        }
                    }
                    @Override
                    public void Fail(String error) {
                        dy_ball_customer_copy_ll.setVisibility(View.GONE);
                        LogUtil.debug(error);
                    }
                });
    }

    /**
     * The type picks the channel: 1 fills the QQ row, 2 fills the WeChat row, and 3 treats the
     * account as a URL for the WebView. Any other value, such as the default 0 from optInt, shows
     * no channel because the caller has already hidden them all.
     */
    private void CustomerType(int type, String no){
        if (type==1){
            dy_ball_customer_QQ_LL.setVisibility(View.VISIBLE);
            dy_ball_customer_QQ.setText(no);
        }else if (type==2){
            dy_ball_customer_weixin_LL.setVisibility(View.VISIBLE);
            dy_ball_customer_weixin.setText(no);
        }else if (type==3){
            // The dialog cannot be cancelled by back or outside touch, so it stays up until the
            // WebView client dismisses it.
            progressDialog = new Dialog(activity, ResourceUtil.getStyleId(activity, "douyou_progress_dialog"));
            progressDialog.setContentView(ResourceUtil.getLayoutId(activity, "douyou_load_dialog"));
            progressDialog.getWindow().setBackgroundDrawableResource(ResourceUtil.getColorId(activity, "transparent"));
            TextView msg = (TextView) progressDialog.findViewById(ResourceUtil.getId(activity, "dy_dialog_tv_loadingmsg"));
            msg.setText("game加载中");
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
            web.setVisibility(View.VISIBLE);
            web.loadUrl(no);
        }
    }

    @Override
    public void onClick(View v) {
        // View ids are resolved by name at runtime, so each branch compares against a ResourceUtil
        // lookup rather than a constant.
        if (v.getId()==ResourceUtil.getId(activity,"dy_ball_customer_QQ_copy")){
            String qq=dy_ball_customer_QQ.getText().toString();
            LogUtil.debug(qq);
            // Copies whatever the QQ text view currently shows, which is kf_info or the account
            // set by CustomerType, under the label passed to DouYouSDKTools.copy.
            DouYouSDKTools.copy(activity,qq,"客服");

        }else if (v.getId()==ResourceUtil.getId(activity, "dy_ball_customer_weixin_copy")){
            String weixin=dy_ball_customer_weixin.getText().toString();
            LogUtil.debug(weixin);
            DouYouSDKTools.copy(activity,weixin,"客服");
        }else if (v.getId()==ResourceUtil.getId(activity, "dy_ball_customer_just_LL")){
            try {
                LogUtil.debug("跳转客服地址-----------------------");
                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                // Opens Constant.kf_link through a chooser only if some activity can handle it.
                // Otherwise it shows a toast, and a malformed link or failed start is caught and
                // only printed.
                Uri content_url = Uri.parse(com.sdk.douyou.Constant.kf_link);
                intent.setData(content_url);
                if(intent.resolveActivity(activity.getPackageManager()) != null) {
                    intent.resolveActivity(activity.getPackageManager());
                    activity.startActivity(Intent.createChooser(intent, "请选择浏览器"));
                }else {
                    Toast toast = Toast.makeText(activity, null, Toast.LENGTH_LONG);
                    toast.setText("链接错误或无浏览器");
                    toast.show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }else if (v.getId()==ResourceUtil.getId(activity, "dy_ball_customer_asked_question")){
            // Shows the FAQ text from the douyou_ask_question string resource in a
            // DouYouAgeDescriptionDialog, whose finish callback does nothing here.
            new DouYouAgeDescriptionDialog(activity, ResourceUtil.getStyleId(DouYou.getInstance().context,"CustomDialog"), "常见问题", getResources().getString(ResourceUtil.getStringId(activity,"douyou_ask_question")),
                    new DouYouAgeDescriptionDialog.DouYouQuanXianListener() {
                        @Override
                        public void onDouYouFinish() {
                        }
                    }).show();
        }
    }
    /**
     * Runs only when the hidden state changes. Each time the fragment becomes visible, it adds one
     * to opentime and refetches the player's service contact.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        if(hidden==false){
            opentime++;
            if (opentime!=0) {
                ballGetStaffInfo();
            }
        }
    }
}
