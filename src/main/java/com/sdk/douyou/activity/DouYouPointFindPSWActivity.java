/*
 * A password-reset screen where the user enters an account, a phone number, an SMS code and a new
 * password. Tapping the get-code button calls IApi.sendCode and, on success, starts a one-second
 * Timer that counts shanyanTime down from 60 and shows the seconds on the button. While the count
 * is not 60, a new send is refused. Submitting checks the fields and shows a non-cancellable
 * progress dialog. It then chains verifyCode and rePassword, re-saves the account with the new
 * password, and returns to DouYouPointLoginActivity.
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
import com.sdk.douyou.bean.UserInfoBean;
import com.sdk.douyou.util.DYUIUtils;
import com.sdk.douyou.util.ResourceUtil;
import com.sdk.douyou.util.net.DouYouPostAsyncTask;
import com.sdk.douyou.util.net.IApi;

import java.util.Timer;
import java.util.TimerTask;

public class DouYouPointFindPSWActivity extends Activity implements View.OnClickListener {
    private ImageView dy_activity_find_password_back;
    private EditText dy_activity_find_password_user;
    private EditText dy_activity_find_password_phone;
    private EditText dy_activity_find_password_message;
    private TextView dy_activity_find_password_get_message;

    private EditText dy_activity_find_password_password;
    private TextView dy_activity_find_password_btn;

    private Dialog progressDialog;
    /**
     * Countdown shared between the UI thread (read in shanyanSendCode) and the Timer thread
     * (decremented each tick); volatile so each thread sees the other's writes. 60 means idle, and
     * any other value means a countdown is running.
     */
    private volatile int shanyanTime = 60;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        DYUIUtils.setWindowSize(this);
        setContentView(ResourceUtil.getLayoutId(this, "douyou_activity_point_find_psw"));
        // Built once here and reused by findPassword. It cannot be cancelled by back or outside
        // touch, so it only goes away when a request callback calls dismiss.
        progressDialog = new Dialog(this, ResourceUtil.getStyleId(this, "douyou_progress_dialog"));
        progressDialog.setContentView(ResourceUtil.getLayoutId(this, "douyou_load_dialog"));
        progressDialog.getWindow().setBackgroundDrawableResource(ResourceUtil.getColorId(this, "transparent"));
        TextView msg = progressDialog.findViewById(ResourceUtil.getId(this, "dy_dialog_tv_loadingmsg"));
        msg.setText("fp加载中");
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);

        dy_activity_find_password_back = findViewById(ResourceUtil.getId(this, "dy_activity_find_password_back"));
        dy_activity_find_password_back.setOnClickListener(this);
        dy_activity_find_password_user = findViewById(ResourceUtil.getId(this, "dy_activity_find_password_user"));
        dy_activity_find_password_phone = findViewById(ResourceUtil.getId(this, "dy_activity_find_password_phone"));
        dy_activity_find_password_message = findViewById(ResourceUtil.getId(this, "dy_activity_find_password_message"));
        dy_activity_find_password_get_message = findViewById(ResourceUtil.getId(this, "dy_activity_find_password_get_message"));
        dy_activity_find_password_get_message.setOnClickListener(this);
        dy_activity_find_password_password = findViewById(ResourceUtil.getId(this, "dy_activity_find_password_password"));
        dy_activity_find_password_btn = findViewById(ResourceUtil.getId(this, "dy_activity_find_password_btn"));
        dy_activity_find_password_btn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // View ids are looked up by name through ResourceUtil at runtime, which is why this is an
        // if/else chain rather than a switch on constants.
        if (v.getId() == ResourceUtil.getId(this, "dy_activity_find_password_get_message")){
            // Trimmed so that spaces around the number do not count toward the 11-character check
            // in shanyanSendCode.
            String phone = dy_activity_find_password_phone.getText().toString().trim();
            shanyanSendCode(phone, dy_activity_find_password_get_message);
        }else if (v.getId() == ResourceUtil.getId(this, "dy_activity_find_password_btn")){
            findPassword();
        }else if (v.getId() == ResourceUtil.getId(this, "dy_activity_find_password_back")){
            startActivity(new Intent(this, DouYouPointLoginActivity.class));
            finish();
        }
    }

    /**
     * Checks run in order: phone, code and password must be non-empty, then the password must be
     * at least 6 characters. The first failure shows a toast and returns; for example, "abc12" has
     * length 5 and is rejected. The account field is read only after the code is verified.
     */
    private void findPassword() {
        String phone = dy_activity_find_password_phone.getText().toString();
        String code = dy_activity_find_password_message.getText().toString();
        String password = dy_activity_find_password_password.getText().toString();
        if (phone.isEmpty()){
            Toast.makeText(this, "手机号码不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
        if (code.isEmpty()){
            Toast.makeText(this, "验证码不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
        if (password.isEmpty()){
            Toast.makeText(this, "密码不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
        if (password.length() < 6){
            Toast.makeText(this, "密码不能小于6位数", Toast.LENGTH_SHORT).show();
            return;
        }
        //显示加载进度
        progressDialog.show();
        //校验验证码后重置密码
        IApi.getInstance().verifyCode(phone, code, new DouYouPostAsyncTask.HttpGetDataListener() {
            @Override
            public void getData(String returnData) {
                String account = dy_activity_find_password_user.getText().toString().trim();
                IApi.getInstance().rePassword(account, phone, code, password, new DouYouPostAsyncTask.HttpGetDataListener() {
                    @Override
                    public void getData(String returnData) {
                        // Removes the saved entry for this account and then saves it again with
                        // the new password, which the login screen reads to prefill its fields.
                        DouYou.getInstance().removeUserByAccount(account);
                        //保存账号
                        UserInfoBean userInfoBean = new UserInfoBean();
                        userInfoBean.setAccount(account);
                        userInfoBean.setPassword(password);
                        DouYou.getInstance().setUser(userInfoBean);
                        progressDialog.dismiss();
                        finish();
                        startActivity(new Intent(DouYouPointFindPSWActivity.this, DouYouPointLoginActivity.class));
                    }

                    @Override
                    public void Fail(String error) {
                        Toast.makeText(DouYouPointFindPSWActivity.this, error, Toast.LENGTH_LONG).show();
                        progressDialog.dismiss();
                    }
                });
            }

            @Override
            public void Fail(String error) {
                Toast.makeText(DouYouPointFindPSWActivity.this, error, Toast.LENGTH_LONG).show();
                progressDialog.dismiss();
            }
        });

    }


    /**
     * The back key is swallowed, so this screen is left only through the back icon (to login) or a
     * successful reset.
     */
    @Override
    public void onBackPressed() {
    }

    //手机号获取验证码
    private void shanyanSendCode(String phone, TextView view) {
        // Any value other than 60 means a countdown from an earlier send is still running, so a
        // second send is refused.
        if(shanyanTime != 60){
            Toast.makeText(this, "信息已发送!!!", Toast.LENGTH_LONG).show();
            return;
        }
        // Only the length is checked: exactly 11 characters is required, and the characters
        // themselves are not tested.
        if (phone.length() != 11){
            Toast.makeText(this, "手机号码长度不正确!!!", Toast.LENGTH_LONG).show();
            return;
        }
        // Disabled while the request is outstanding to stop duplicate sends; both callbacks
        // re-enable it. After a successful send, repeats are blocked by the shanyanTime check
        // instead.
        view.setClickable(false);
        IApi.getInstance().sendCode(phone, new DouYouPostAsyncTask.HttpGetDataListener() {
            @Override
            public void getData(String returnData) {
                Toast.makeText(DouYouPointFindPSWActivity.this, "已发送", Toast.LENGTH_LONG).show();
                view.setBackground(getDrawable(ResourceUtil.getDrawableId(DouYouPointFindPSWActivity.this, "douyou_btn_bg_modoul")));
                view.setClickable(true);
                // The Timer runs on its own background thread with a first tick immediately (delay
                // 0) and then one every 1000 ms. All view changes are therefore posted to the
                // view's UI thread.
                Timer timer = new Timer();
                timer.schedule(new TimerTask() {
                    @SuppressLint("SetTextI18n")
                    @Override
                    public void run() {
                        // Trace: the first tick takes 60 to 59 and shows "59s". After 60 ticks the
                        // count reaches 0, the text is cleared and the original background
                        // restored, the timer is cancelled and the count reset to 60 so another
                        // code can be requested.
                        shanyanTime--;
                        view.post(new Runnable() {
                            @Override
                            public void run() {
                                view.setText(shanyanTime+"s");
                            }
                        });
                        if (shanyanTime == 0){
                            view.post(new Runnable() {
                                @Override
                                public void run() {
                                    view.setText("");
                                    view.setBackground(getDrawable(ResourceUtil.getDrawableId(DouYouPointFindPSWActivity.this, "douyou_get_message_phone_btn")));
                                }
                            });
                        }
                        if(shanyanTime == 0) {
                            timer.cancel();
                            shanyanTime = 60;
                        }
                    }
                },0L, 1000);
            }

            @Override
            public void Fail(String error) {
                Toast.makeText(DouYouPointFindPSWActivity.this, error, Toast.LENGTH_LONG).show();
                view.setClickable(true);
            }
        });

    }
}
