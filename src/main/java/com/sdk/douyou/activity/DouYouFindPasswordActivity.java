/*
 * Recovers an account password through phone verification. The get-code button sends an SMS code
 * and starts a 60-second countdown. The confirm button checks the fields, verifies the code, and
 * then calls rePassword from inside verifyCode's success callback. On success the stored user for
 * that account is replaced by one holding the new password, and the login screen opens.
 * shanyanTime is shared by the click handler and the timer thread, and the value 60 means no
 * countdown is running.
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

import com.sdk.douyou.Constant;
import com.sdk.douyou.DouYou;
import com.sdk.douyou.bean.UserInfoBean;
import com.sdk.douyou.util.DYUIUtils;
import com.sdk.douyou.util.ResourceUtil;
import com.sdk.douyou.util.net.DouYouPostAsyncTask;
import com.sdk.douyou.util.net.IApi;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 找回密码
 * **/
public class DouYouFindPasswordActivity extends Activity implements View.OnClickListener{
    //返回
    private ImageView dy_activity_find_password_back;
    //账号
    private EditText dy_activity_find_password_user;
    //手机号码
    private EditText dy_activity_find_password_phone;
    //验证码
    private EditText dy_activity_find_password_message;
    //获取验证码
    private TextView dy_activity_find_password_get_message;
    //密码
    private EditText dy_activity_find_password_password;
    //确定
    private TextView dy_activity_find_password_btn;
    //版本号
    private TextView dy_activity_find_password_version_num;

    //点击获取验证码后倒计时
    private volatile int shanyanTime = 60;

    //加载提示弹出框
    private Dialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DYUIUtils.setWindowSize(this);
        setContentView(ResourceUtil.getLayoutId(this,"douyou_activity_find_password"));

        // Built once and made non-cancelable, so the user cannot dismiss it while a request is in
        // flight; every callback path dismisses it.
        progressDialog = new Dialog(this, ResourceUtil.getStyleId(this,"douyou_progress_dialog"));
        progressDialog.setContentView(ResourceUtil.getLayoutId(this,"douyou_load_dialog"));
        progressDialog.getWindow().setBackgroundDrawableResource(ResourceUtil.getColorId(this,"transparent"));
        ((TextView) progressDialog.findViewById(ResourceUtil.getId(this,"dy_dialog_tv_loadingmsg"))).setText("ps加载中");
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);

        dy_activity_find_password_back = (ImageView) findViewById(ResourceUtil.getId(this,"dy_activity_find_password_back"));
        dy_activity_find_password_back.setOnClickListener(this);
        dy_activity_find_password_user = (EditText) findViewById(ResourceUtil.getId(this,"dy_activity_find_password_user"));
        dy_activity_find_password_phone = (EditText) findViewById(ResourceUtil.getId(this,"dy_activity_find_password_phone"));
        dy_activity_find_password_message = (EditText) findViewById(ResourceUtil.getId(this,"dy_activity_find_password_message"));
        dy_activity_find_password_get_message = (TextView) findViewById(ResourceUtil.getId(this,"dy_activity_find_password_get_message"));
        dy_activity_find_password_get_message.setOnClickListener(this);
        dy_activity_find_password_password = (EditText) findViewById(ResourceUtil.getId(this,"dy_activity_find_password_password"));
        dy_activity_find_password_btn = (TextView) findViewById(ResourceUtil.getId(this,"dy_activity_find_password_btn"));
        dy_activity_find_password_btn.setOnClickListener(this);
        dy_activity_find_password_version_num = (TextView) findViewById(ResourceUtil.getId(this,"dy_activity_find_password_version_num"));
        dy_activity_find_password_version_num.setText("V "+Constant.sdkBan);
    }

    /**
     * The back key is ignored, so this screen is left only through the back image, which reopens
     * login, or through a successful reset.
     */
    @Override
    public void onBackPressed() { //点击手机物理返回键
        //不执行父类点击事件
    }

    @Override
    public void onClick(View view) {
        if(view.getId()==ResourceUtil.getId(this,"dy_activity_find_password_get_message")){ //获取验证码
            // The phone is trimmed before the code is sent, while findPassword reads all fields
            // untrimmed.
            String phone = dy_activity_find_password_phone.getText().toString().trim();
            shanyanSendCode(phone,dy_activity_find_password_get_message);
        }else if(view.getId()==ResourceUtil.getId(this,"dy_activity_find_password_btn")){ //确定
            findPassword();
        }else if(view.getId()==ResourceUtil.getId(this,"dy_activity_find_password_back")){ //点击菜单返回按钮
            startActivity(new Intent(DouYouFindPasswordActivity.this, DouYouUserLoginActivity.class));
            finish();
        }
    }

    /**
     * 找回密码
     */
    private void findPassword(){
        String phone = dy_activity_find_password_phone.getText().toString();
        String code = dy_activity_find_password_message.getText().toString();
        String password = dy_activity_find_password_password.getText().toString();
        // The first failing check shows its toast and stops. For example, "12345" is rejected as
        // under 6 characters and "123456" passes. The account field is not checked here.
        if(phone.isEmpty()){
            Toast.makeText(DouYouFindPasswordActivity.this, "手机号码不能为空", Toast.LENGTH_SHORT).show();
        }else if(code.isEmpty()){
            Toast.makeText(DouYouFindPasswordActivity.this, "验证码不能为空", Toast.LENGTH_SHORT).show();
        }else if(password.isEmpty()){
            Toast.makeText(DouYouFindPasswordActivity.this, "密码不能为空", Toast.LENGTH_SHORT).show();
        }else if(password.length()<6){
            Toast.makeText(DouYouFindPasswordActivity.this, "密码不能小于6位数", Toast.LENGTH_SHORT).show();
        }else{
            progressDialog.show();
            // rePassword runs only after verifyCode succeeds; a verification failure shows the
            // server message and dismisses the dialog.
            IApi.getInstance().verifyCode(phone, code, new DouYouPostAsyncTask.HttpGetDataListener() {
                @Override
                public void getData(String returnData) {  //验证成功，则修改密码
                    // The account is read when the callback fires, so edits made during
                    // verification are what get sent.
                    String account = dy_activity_find_password_user.getText().toString().trim();
                    IApi.getInstance().rePassword(account, phone, code, password, new DouYouPostAsyncTask.HttpGetDataListener() {
                        @Override
                        public void getData(String returnData) { //密码修改成功
                            // The old entry for the account is removed before the new user is set,
                            // so only one entry holds the new password.
                            DouYou.getInstance().removeUserByAccount(account);
                            UserInfoBean user = new UserInfoBean();
                            user.setAccount(account);
                            user.setPassword(password);
                            DouYou.getInstance().setUser(user);
                            progressDialog.dismiss();
                            finish();
                            startActivity(new Intent(DouYouFindPasswordActivity.this,DouYouUserLoginActivity.class));
                        }
                        @Override
                        public void Fail(String error) { //密码修改失败
                            Toast.makeText(DouYouFindPasswordActivity.this, error, Toast.LENGTH_LONG).show();
                            progressDialog.dismiss();
                        }
                    });
                }
                @Override
                public void Fail(String error) { //验证失败
                    Toast.makeText(DouYouFindPasswordActivity.this, error, Toast.LENGTH_LONG).show();
                    progressDialog.dismiss();
                }
            });
        }
    }

    /**
     * 该方法为获取验证码点击事件（界面上的发送验证码）
     */
    private void shanyanSendCode(String phone, final TextView view) {
        // Any value other than 60 means a countdown is running, so repeated taps only show a toast
        // instead of sending again.
        if (shanyanTime != 60) {
            Toast.makeText(this, "信息已发送!!!", Toast.LENGTH_LONG).show();
        } else {
            // Exactly 11 characters are required, e.g. a 10-digit number is rejected; the
            // characters themselves are not checked.
            if(phone.length()!=11){
                Toast.makeText(this, "手机号码长度不正确!!!", Toast.LENGTH_LONG).show();
                return;
            }
            // The button stays disabled during the request and is re-enabled on either result;
            // while the countdown runs, the 60 check above blocks resends.
            view.setClickable(false);
            IApi.getInstance().sendCode(phone, new DouYouPostAsyncTask.HttpGetDataListener() {
                @Override
                public void getData(String returnData) {
                    Toast.makeText(DouYouFindPasswordActivity.this, "已发送", Toast.LENGTH_LONG).show();
                    view.setClickable(true);
                    // The timer ticks every 1000 ms starting at once, on its own thread, so text
                    // updates are posted to the view's UI thread.
                    Timer timer = new Timer();
                    timer.schedule(new TimerTask() {
                        @SuppressLint("SetTextI18n")
                        @Override
                        public void run() {
                            // Trace: the first tick moves 60 to 59 and shows "59s". After 60 ticks
                            // the value reaches 0, "0s" is posted and then the label text, and
                            // both posts run in that order.
                            shanyanTime--;
                            view.post(new Runnable() {
                                @Override
                                public void run() {
                                    view.setText(shanyanTime + "s");
                                }
                            });
                            if (shanyanTime == 0)
                                view.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        view.setText(ResourceUtil.getStringId(DouYouFindPasswordActivity.this,"send_btn"));
                                    }
                                });
                            if (shanyanTime == 0) {
                                timer.cancel();
                                // Resetting to 60 marks the countdown as finished and allows a new
                                // code to be sent.
                                shanyanTime = 60;
                            }
                        }
                    }, 0, 1000);
                }
                @Override
                public void Fail(String error) {
                    // On failure no countdown starts, so shanyanTime stays 60 and the user can
                    // retry at once.
                    Toast.makeText(DouYouFindPasswordActivity.this, error, Toast.LENGTH_LONG).show();
                    view.setClickable(true);
                }
            });
        }
    }

}
