/*
 * Runs phone-number login: the user enters an 11-digit number, requests a code, then submits the
 * number with a 4-character code. sendVerifyByPhone calls IApi.sendCode and starts a one-second
 * Timer that counts the shared field time from 60 down to 0. onClick only allows a new request
 * while time is 60. login checks the lengths, calls IApi.phoneLogin and stores the reply in
 * DouYou's loginSuccessBean and saved-user list, then hands off to real-name auth or
 * DouYouManage.enterBefore. The last number used is kept in SpUtil under phone_login_number and
 * prefilled in onCreate.
 */
package com.sdk.douyou.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.sdk.douyou.DouYou;
import com.sdk.douyou.DouYouManage;
import com.sdk.douyou.bean.LoginSuccessBean;
import com.sdk.douyou.bean.UserInfoBean;
import com.sdk.douyou.util.DYUIUtils;
import com.sdk.douyou.util.LogUtil;
import com.sdk.douyou.util.ResourceUtil;
import com.sdk.douyou.util.SpUtil;
import com.sdk.douyou.util.net.DouYouPostAsyncTask;
import com.sdk.douyou.util.net.IApi;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class DouYouPhoneRegisterLoginActivity extends Activity implements View.OnClickListener {

    private ImageView dy_activity_phone_register_login_back;
    private EditText dy_activity_phone_register_login_phone;
    private EditText dy_activity_phone_register_login_message;
    private TextView dy_activity_phone_register_login_get_message;
    private TextView dy_activity_phone_register_login_btn;

    private TextView dy_activity_phone_register_login_user;

    private ImageView dy_activity_phone_register_login_agree;
    private TextView dy_activity_phone_register_login_agreement;

    /**
     * Agreement checkbox state. It starts checked, the agree icon toggles it, and login is refused
     * while it is false.
     */
    private boolean isAgree = true;
    /**
     * Loading dialog shown only around the phoneLogin request; every callback path of that request
     * dismisses it.
     */
    private Dialog progressDialog;

    /**
     * Countdown seconds for the code button. 60 means idle and is the only value that lets a new
     * code request through; the timer lowers it to 0 and then sets it back to 60.
     */
    private volatile int time = 60;
    /**
     * Countdown of the code button; cancelled when the screen is destroyed.
     */
    private Timer timer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DYUIUtils.setWindowSize(this);
        setContentView(ResourceUtil.getLayoutId(this,"douyou_activity_phone_register_login"));

        // Built once with its own loading text; both cancel flags are off, so neither the back key
        // nor a touch outside can close it mid-request.
        progressDialog = new Dialog(this, ResourceUtil.getStyleId(this, "douyou_progress_dialog"));
        progressDialog.setContentView(ResourceUtil.getLayoutId(this, "douyou_load_dialog"));
        progressDialog.getWindow().setBackgroundDrawableResource(ResourceUtil.getColorId(this, "transparent"));
        TextView msg = (TextView) progressDialog.findViewById(ResourceUtil.getId(this, "dy_dialog_tv_loadingmsg"));
        msg.setText("rg加载中");
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);

        dy_activity_phone_register_login_back = findViewById(ResourceUtil.getId(this,"dy_activity_phone_register_login_back"));
        dy_activity_phone_register_login_back.setOnClickListener(this);

        dy_activity_phone_register_login_phone= findViewById(ResourceUtil.getId(this,"dy_activity_phone_register_login_phone"));
        dy_activity_phone_register_login_message=findViewById(ResourceUtil.getId(this,"dy_activity_phone_register_login_message"));
        dy_activity_phone_register_login_get_message=findViewById(ResourceUtil.getId(this,"dy_activity_phone_register_login_get_message"));
        dy_activity_phone_register_login_get_message.setOnClickListener(this);
        dy_activity_phone_register_login_btn=findViewById(ResourceUtil.getId(this,"dy_activity_phone_register_login_btn"));
        dy_activity_phone_register_login_btn.setOnClickListener(this);

        dy_activity_phone_register_login_user=findViewById(ResourceUtil.getId(this,"dy_activity_phone_register_login_user"));
        dy_activity_phone_register_login_user.setOnClickListener(this);

        dy_activity_phone_register_login_agree=findViewById(ResourceUtil.getId(this,"dy_activity_phone_register_login_agree"));
        dy_activity_phone_register_login_agree.setOnClickListener(this);

        dy_activity_phone_register_login_agreement=findViewById(ResourceUtil.getId(this,"dy_activity_phone_register_login_agreement"));
        dy_activity_phone_register_login_agreement.setOnClickListener(this);

        // Prefills the number saved by an earlier code request or login, or an empty string when
        // none was saved.
        String phone_login_number = SpUtil.getInstance().getString("phone_login_number","");
        dy_activity_phone_register_login_phone.setText(phone_login_number);

    }

    @Override
    public void onClick(View view) {
        // Ids are looked up by resource name through ResourceUtil, so each branch compares the
        // clicked id with the id resolved for that name.
        if (view.getId()==ResourceUtil.getId(this,"dy_activity_phone_register_login_back")){
            // Closes this screen and reopens the account login UI on the context held by DouYou.
            finish();
            DouYou.getInstance().showAccountLogin(DouYou.getInstance().context);
        }else if (view.getId()==ResourceUtil.getId(this,"dy_activity_phone_register_login_get_message")){
            // Taps during a running countdown (time below 60) are ignored, and sendVerifyByPhone
            // blocks the button from the request until its reply, so at most one code request
            // goes out per 60-second window.
            if (time==60){
                sendVerifyByPhone();
            }

        }else if (view.getId()==ResourceUtil.getId(this,"dy_activity_phone_register_login_btn")){
            if (isAgree){
                // Blocks further taps on the button; login re-enables it when a length check or
                // the request fails.
                dy_activity_phone_register_login_btn.setClickable(false);
                login();
            }else {
                LogUtil.debug("isAgree ："+isAgree);
                Toast.makeText(this,"请先勾选同意《用户协议》和《隐私协议》",Toast.LENGTH_SHORT).show();
            }
        }else if (view.getId()==ResourceUtil.getId(this,"dy_activity_phone_register_login_agree")){
            // Flips the flag and swaps the icon between the douyou_point_no and douyou_point_yes
            // drawables to match.
            if (isAgree){
                isAgree=false;
                dy_activity_phone_register_login_agree.setImageResource(ResourceUtil.getDrawableId(this,"douyou_point_no"));
            }else {
                dy_activity_phone_register_login_agree.setImageResource(ResourceUtil.getDrawableId(this,"douyou_point_yes"));
                isAgree=true;
            }
        }else if (view.getId()==ResourceUtil.getId(this,"dy_activity_phone_register_login_agreement")){
            startActivity(new Intent(this,DouYouAgreementActivity.class));
        }else if (view.getId()==ResourceUtil.getId( this,"dy_activity_register_login_point") ){
            startActivity(new Intent(this,DouYouPointUserRegisterActivity.class));
            finish();
        }else if (view.getId()==ResourceUtil.getId( this,"dy_activity_phone_register_login_user") ){
            startActivity(new Intent(this,DouYouUserLoginActivity.class));
            finish();
        }
    }

    /**
     * Empty override, so the hardware back key does nothing here and the back icon is the only way
     * out.
     */
    @Override
    public void onBackPressed() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (timer != null) {
            timer.cancel();
        }
    }

    private void login() {
        // The phone text is trimmed but the code is not, so a code with surrounding spaces fails
        // the length-4 check.
        String phone = dy_activity_phone_register_login_phone.getText().toString().trim();
        String code = dy_activity_phone_register_login_message.getText().toString();
        // Only an exact length of 11 passes and the digits are not checked. A 10-character entry
        // gets a toast and the button becomes clickable again.
        if (phone.length()!=11){
            Toast.makeText(DouYou.getInstance().context,"手机号码长度不正确!!!",Toast.LENGTH_LONG).show();
            dy_activity_phone_register_login_btn.setClickable(true);
        }else if (code.length()!=4){
            Toast.makeText(DouYou.getInstance().context,"验证码不正确!!!",Toast.LENGTH_LONG).show();
            dy_activity_phone_register_login_btn.setClickable(true);
        }else {
            progressDialog.show();
            IApi.getInstance().phoneLogin(this, phone, code,DouYou.getInstance().getAdId(),new DouYouPostAsyncTask.HttpGetDataListener() {
                @Override
                public void getData(String returnData) {
                    try {
                        SpUtil.getInstance().putString("phone_login_number",phone);
                        // optInt and optString supply 0 or an empty string for missing fields, so
                        // a sparse reply still builds a complete LoginSuccessBean.
                        JSONObject  objdata=new JSONObject(returnData);
                        int uid = objdata.optInt("uid");
                        int real = objdata.optInt("real");
                        int is_bind_phone = objdata.optInt("is_bind_phone");
                        String token = objdata.optString("token");
                        String password = objdata.optString("password", "");
                        LogUtil.debug(uid+"");
                        SpUtil.getInstance().putInt("phone_login_habituation",2);
                        LoginSuccessBean loginSuccessBean = new LoginSuccessBean();
                        loginSuccessBean.setUid(uid);
                        loginSuccessBean.setReal(real);
                        loginSuccessBean.setIs_bind_phone(is_bind_phone);
                        loginSuccessBean.setToken(token);
                        loginSuccessBean.setAccount(phone);
                        loginSuccessBean.setShow_official_link(objdata.optInt("show_official_link", 0));
                        loginSuccessBean.setBind_phone(objdata.optInt("bind_phone", 0));
                        loginSuccessBean.setOfficial_link(objdata.optString("official_link", ""));
                        // Stored on DouYou so later steps, such as the real-name check below, read
                        // the session from there.
                        DouYou.getInstance().loginSuccessBean = loginSuccessBean;

                        SpUtil.getInstance().putString("phone_login_number",phone);
                        //如果帐号存在先移除
                        DouYou.getInstance().removeUserByAccount(phone);
                        //保存账户密码信息
                        UserInfoBean userInfoBean = new UserInfoBean();
                        userInfoBean.setAccount(phone);
                        userInfoBean.setPassword(password);
                        // Removing the old entry first keeps one saved user per phone number. The
                        // password is whatever the server returned, or an empty string if the
                        // reply has none.
                        DouYou.getInstance().setUser(userInfoBean);

                        // DouYouManage.register is called only when the reply carries is_register
                        // equal to 1; any other or missing value skips it.
                        if (objdata.optInt("is_register", 0) == 1) {
                            DouYouManage.getInstance().register();
                        }
                        progressDialog.dismiss();
                        // Real-name auth opens only when real is 0 and DouYou.authStatus is
                        // positive. For example, real=0 with authStatus=1 shows auth, while real=1
                        // goes straight to enterBefore.
                        if (DouYou.getInstance().loginSuccessBean.getReal() == 0 && DouYou.getInstance().authStatus > 0){
                            DouYou.getInstance().showRealNameAuth(DouYou.getInstance().context);
                        }else{
                            DouYouManage.getInstance().enterBefore();
                        }
                        // The screen closes in both branches, after the session and user data are
                        // stored.
                        finish();
                    } catch (JSONException e) {
                        progressDialog.dismiss();
                        e.printStackTrace();
                        Toast.makeText(DouYou.getInstance().context,"网络异常",Toast.LENGTH_LONG).show();
                        dy_activity_phone_register_login_btn.setClickable(true);
                    }
                }

                @Override
                public void Fail(String error) {
                    progressDialog.dismiss();
                    // A failed request shows a network-error toast after dismissing the dialog and
                    // lets the user try again.
                    Toast.makeText(DouYou.getInstance().context,"网络异常",Toast.LENGTH_LONG).show();
                    dy_activity_phone_register_login_btn.setClickable(true);

                }
            });
        }
    }


    private void sendVerifyByPhone() {
        // Repeats the guard in onClick: a running countdown shows a "sent" toast instead of making
        // another request.
        if (time!=60){
            Toast.makeText(DouYou.getInstance().context,"信息已发送!!!",Toast.LENGTH_LONG).show();
        }else {
            //获取手机填写框输入的手机号码信息
            String phone = dy_activity_phone_register_login_phone.getText().toString();
            // This text is not trimmed, so spaces count toward the 11-character check here, unlike
            // in login.
            if (phone.length()!=11){
                Toast.makeText(DouYou.getInstance().context,"手机号码长度不正确!!!",Toast.LENGTH_LONG).show();
            }else {

                //点击获取验证码存储手机号
                SpUtil.getInstance().putString("phone_login_number",phone);

                dy_activity_phone_register_login_get_message.setClickable(false);
                IApi.getInstance().sendCode(phone,new DouYouPostAsyncTask.HttpGetDataListener() {
                    @Override
                    public void getData(String returnData) {

                        Toast.makeText(DouYou.getInstance().context," 已发送 ",Toast.LENGTH_LONG).show();

                        // Switches the button to its counting background; the original background
                        // comes back when the count reaches 0.
                        dy_activity_phone_register_login_get_message.setBackground(getDrawable(ResourceUtil.getDrawableId(DouYouPhoneRegisterLoginActivity.this,"douyou_btn_bg_modoul")));

                        //每秒倒计时，归零后恢复按钮
                        dy_activity_phone_register_login_get_message.setClickable(true);
                        timer = new Timer();
                        // Runs at once and then every 1000 ms, and java.util.Timer runs it on a
                        // background thread, so text changes are posted to the view. The first
                        // tick shows 59s. After 60 ticks time is 0: the text clears, the
                        // get-message background returns, the timer is cancelled and time goes
                        // back to 60 so a new request is allowed.
                        timer.schedule(new TimerTask() {
                            @SuppressLint("SetTextI18n")
                            @Override
                            public void run() {
                                time--;
                                dy_activity_phone_register_login_get_message.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        dy_activity_phone_register_login_get_message.setText(time+"s");
                                    }
                                });
                                if (time==0){
                                    dy_activity_phone_register_login_get_message.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            dy_activity_phone_register_login_get_message.setText("");
                                            dy_activity_phone_register_login_get_message.setBackground(getDrawable(ResourceUtil.getDrawableId(DouYouPhoneRegisterLoginActivity.this,"douyou_get_message_phone_btn")));
                                        }
                                    });
                                }
                                if (time == 0) {
                                    timer.cancel();
                                    time = 60;
                                }
                            }
                        }, 0, 1000);
                    }

                    @Override
                    public void Fail(String error) {
                        // Shows the server's error text unchanged. No countdown starts, so time
                        // stays 60 and the user can retry at once.
                        Toast.makeText(DouYou.getInstance().context,error,Toast.LENGTH_LONG).show();
                        dy_activity_phone_register_login_get_message.setClickable(true);

                    }
                });

            }
        }
    }
}
