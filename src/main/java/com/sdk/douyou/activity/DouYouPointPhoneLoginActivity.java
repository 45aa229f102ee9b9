/*
 * Runs the phone-number and SMS-code login screen. onCreate builds the layout and fills in the
 * last saved number. It also pre-ticks the agreement when the DY_TOUTIAO_OPEN meta-data is "0".
 * onClick routes each tap by comparing the view id with ids looked up by name. The code button
 * calls sendVerifyByPhone, which runs a once-per-second countdown on the shared time field, where
 * 60 means idle. login checks input lengths, posts the request, stores a LoginSuccessBean on the
 * DouYou singleton and hands off to real-name auth or enterBefore. It then reports click "41",
 * which closes the screen.
 */
package com.sdk.douyou.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sdk.douyou.DouYou;
import com.sdk.douyou.DouYouManage;
import com.sdk.douyou.bean.LoginSuccessBean;
import com.sdk.douyou.bean.UserInfoBean;
import com.sdk.douyou.util.DYUIUtils;
import com.sdk.douyou.util.DouYouSDKTools;
import com.sdk.douyou.util.LogUtil;
import com.sdk.douyou.util.ResourceUtil;
import com.sdk.douyou.util.SpUtil;
import com.sdk.douyou.util.net.DouYouPostAsyncTask;
import com.sdk.douyou.util.net.IApi;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class DouYouPointPhoneLoginActivity extends Activity implements View.OnClickListener {

    private ImageView dy_activity_phone_register_login_back;
    private EditText dy_activity_phone_register_login_phone;
    private EditText dy_activity_phone_register_login_message;
    private TextView dy_activity_phone_register_login_get_message;
    private TextView dy_activity_phone_register_login_btn;
    private TextView dy_activity_register_login_point;
    private TextView dy_activity_phone_login_point;
    private ImageView dy_activity_phone_register_login_agree;
    private TextView dy_activity_phone_register_login_agreement;
    /**
     * login only proceeds while this is true. The agree image toggles it, and it starts true when
     * DY_TOUTIAO_OPEN is "0".
     */
    private boolean isAgree = false;
    /**
     * Prompt layout shown for 1.5 s when login is tapped without agreeing.
     */
    private LinearLayout showToast;
    /**
     * A new timer is created and assigned here on every such tap.
     */
    private CountDownTimer ToastcountDownTime;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DYUIUtils.setWindowSize(this);
        // The layout and every view id are resolved from their resource names through
        // ResourceUtil.
        setContentView(ResourceUtil.getLayoutId(this, "douyou_activity_point_phone_login"));
        dy_activity_phone_register_login_back = findViewById(ResourceUtil.getId(this, "dy_activity_phone_register_login_back"));
        dy_activity_phone_register_login_back.setOnClickListener(this);
        dy_activity_phone_register_login_phone = findViewById(ResourceUtil.getId(this, "dy_activity_phone_register_login_phone"));
        dy_activity_phone_register_login_message = findViewById(ResourceUtil.getId(this, "dy_activity_phone_register_login_message"));
        dy_activity_phone_register_login_get_message = findViewById(ResourceUtil.getId(this, "dy_activity_phone_register_login_get_message"));
        dy_activity_phone_register_login_get_message.setOnClickListener(this);
        dy_activity_phone_register_login_btn = findViewById(ResourceUtil.getId(this, "dy_activity_phone_register_login_btn"));
        dy_activity_phone_register_login_btn.setOnClickListener(this);
        dy_activity_register_login_point = findViewById(ResourceUtil.getId(this, "dy_activity_register_login_point"));
        dy_activity_register_login_point.setOnClickListener(this);
        dy_activity_phone_login_point = findViewById(ResourceUtil.getId(this, "dy_activity_phone_login_point"));
        dy_activity_phone_login_point.setOnClickListener(this);
        dy_activity_phone_register_login_agree = findViewById(ResourceUtil.getId(this, "dy_activity_phone_register_login_agree"));
        dy_activity_phone_register_login_agree.setOnClickListener(this);
        dy_activity_phone_register_login_agreement = findViewById(ResourceUtil.getId(this, "dy_activity_phone_register_login_agreement"));
        dy_activity_phone_register_login_agreement.setOnClickListener(this);
        showToast = findViewById(ResourceUtil.getId(this, "showToast"));
        // Fills in the number stored under "phone_login_number", which is written on code send and
        // on successful login. The empty default leaves the field blank.
        String phone_login_number = SpUtil.getInstance().getString("phone_login_number", "");
        dy_activity_phone_register_login_phone.setText(phone_login_number);

        //DY_TOUTIAO_OPEN 为 0 时默认同意用户协议
        if ("0".equals(DouYouSDKTools.getMetaData(this, "DY_TOUTIAO_OPEN"))) {
            isAgree = true;
            // The image is switched along with the flag so the checkbox shows the preset state.
            dy_activity_phone_register_login_agree.setImageResource(ResourceUtil.getDrawableId(this, "douyou_point_yes"));
        }
    }

    /**
     * With back disabled, the back image is the only way out to DouYouPointLoginActivity.
     */
    @Override
    public void onBackPressed() {
        //屏蔽按返回
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (timer != null) {
            timer.cancel();
        }
    }


    @Override
    public void onClick(View v) {
        // Each id is looked up by name on every click. A view matching no branch does nothing.
        if (v.getId() == ResourceUtil.getId(this, "dy_activity_phone_register_login_back")) {
            startActivity(new Intent(this, DouYouPointLoginActivity.class));
            finish();
        } else if (v.getId() == ResourceUtil.getId(this, "dy_activity_phone_register_login_get_message")) {
            // time is 60 only when no countdown is running, so taps during a countdown are
            // ignored.
            if (time == 60) {
                sendVerifyByPhone();
            }
        } else if (v.getId() == ResourceUtil.getId(this, "dy_activity_phone_register_login_btn")) {
            if (isAgree) {
                login();
            } else {
                //弹框提示
                showToast.setVisibility(View.VISIBLE);
                // Runs 1500 ms with 500 ms ticks. onTick is empty, and only onFinish matters,
                // hiding the prompt again.
                ToastcountDownTime = new CountDownTimer(1500, 500) {
                    @Override
                    public void onTick(long millisUntilFinished) {

                    }

                    @Override
                    public void onFinish() {
                        showToast.setVisibility(View.INVISIBLE);
                        ToastcountDownTime.cancel();

                    }
                };
                ToastcountDownTime.start();
            }
        } else if (v.getId() == ResourceUtil.getId(this, "dy_activity_phone_register_login_agree")) {
            // The flag and the image are switched together so they stay in sync.
            if (isAgree) {
                isAgree = false;
                dy_activity_phone_register_login_agree.setImageResource(ResourceUtil.getDrawableId(this, "douyou_point_no"));
            } else {
                dy_activity_phone_register_login_agree.setImageResource(ResourceUtil.getDrawableId(this, "douyou_point_yes"));
                isAgree = true;
            }
        } else if (v.getId() == ResourceUtil.getId(this, "dy_activity_phone_register_login_agreement")) {
            // Opened on top without finish, so returning comes back here with the typed input
            // kept.
            startActivity(new Intent(this, DouYouAgreementActivity.class));
        } else if (v.getId() == ResourceUtil.getId(this, "dy_activity_register_login_point")) {
            // Switching to registration or account login replaces this screen.
            startActivity(new Intent(this, DouYouPointUserRegisterActivity.class));
            finish();
        } else if (v.getId() == ResourceUtil.getId(this, "dy_activity_phone_login_point")) {
            startActivity(new Intent(this, DouYouPointLoginActivity.class));
            finish();
        }
    }


    /**
     * 手机号登陆
     */
    private void login() {
        // The phone is trimmed but the code is not, so " 1234" has length 5 and fails the code
        // check.
        final String phone = dy_activity_phone_register_login_phone.getText().toString().trim();
        String message = dy_activity_phone_register_login_message.getText().toString();
        // Only lengths are checked: 11 characters for the phone and 4 for the code, whatever the
        // characters are.
        if (phone.length() != 11) {
            Toast.makeText(this, "手机号码长度不正确!!!", Toast.LENGTH_LONG).show();
        } else if (message.length() != 4) {
            Toast.makeText(this, "验证码不正确!!!", Toast.LENGTH_LONG).show();
        } else {
            IApi.getInstance().phoneLogin(this, phone, message, DouYou.getInstance().getAdId(), new DouYouPostAsyncTask.HttpGetDataListener() {
                @Override
                public void getData(String returnData) {
                    try {
                        // Report "4" is sent before parsing, so it goes out even when the response
                        // is not valid JSON.
                        h5ReportClick("4");
                        JSONObject objdata = new JSONObject(returnData);
                        // optInt yields 0 for a missing key, so a response without "real" counts
                        // as not verified.
                        int uid = objdata.optInt("uid");
                        int real = objdata.optInt("real");
                        int is_bind_phone = objdata.optInt("is_bind_phone");
                        // The "token" value becomes the bean's token.
                        String token = objdata.optString("token");
                        LogUtil.debug("" + uid);
                        SpUtil.getInstance().putInt("phone_login_habituation", 2);
                        LoginSuccessBean loginSuccessBean = new LoginSuccessBean();
                        loginSuccessBean.setUid(uid);
                        loginSuccessBean.setReal(real);
                        loginSuccessBean.setIs_bind_phone(is_bind_phone);
                        loginSuccessBean.setToken(token);
                        loginSuccessBean.setAccount(phone);
                        loginSuccessBean.setShow_official_link(objdata.optInt("show_official_link", 0));
                        loginSuccessBean.setBind_phone(objdata.optInt("bind_phone", 0));
                        loginSuccessBean.setOfficial_link(objdata.optString("official_link", ""));

                        // The bean is published on the singleton before branching, and the check
                        // below reads real back from it.
                        DouYou.getInstance().loginSuccessBean = loginSuccessBean;
                        if (objdata.optInt("is_register") == 1){
                            // Runs only when is_register is 1, in addition to the normal login
                            // path below.
                            DouYouManage.getInstance().register();
                        }
                        //如果没有实名认证就去认证
                        if (DouYou.getInstance().loginSuccessBean.getReal() == 0 && DouYou.getInstance().authStatus > 0) {
                            //未实名就显示
                            DouYou.getInstance().showRealNameAuth(DouYou.getInstance().context);
                        } else {
                            DouYouManage.getInstance().enterBefore();
                        }
                        // Saved so the next visit fills in this number.
                        SpUtil.getInstance().putString("phone_login_number", phone);
                        //如果本地存在数据，移除
                        DouYou.getInstance().removeUserByAccount(phone);
                        //保存数据
                        UserInfoBean userInfoBean = new UserInfoBean();
                        userInfoBean.setAccount(phone);
                        userInfoBean.setPassword("");
                        DouYou.getInstance().setUser(userInfoBean);
                        // Sent last because h5ReportClick finishes the activity for "41", so the
                        // screen closes only after all the steps above.
                        h5ReportClick("41");
                    } catch (JSONException e) {
                        // On a parse failure, only the stack trace is printed. The screen stays
                        // open, and report "4" has already gone out.
                        e.printStackTrace();
                    }
                }

                @Override
                public void Fail(String error) {
                    // Shows the error text passed to Fail, and the screen stays open for another
                    // try.
                    Toast.makeText(DouYouPointPhoneLoginActivity.this, error, Toast.LENGTH_LONG).show();
                }
            });
        }

    }

    /**
     * 发送验证码
     */
    private void sendVerifyByPhone() {
        // Repeats the idle check from onClick. Any time other than 60 means a code is already
        // pending.
        if (time != 60) {
            Toast.makeText(this, "信息已发送!!!", Toast.LENGTH_LONG).show();
        } else {
            // Unlike login, this number is not trimmed before the 11-character check.
            String phone = this.dy_activity_phone_register_login_phone.getText().toString();
            if (phone.length() != 11) {
                Toast.makeText(this, "手机号码长度不正确!!!", Toast.LENGTH_LONG).show();
            } else {
                // Stored before the request, so the number is filled in next time even if sending
                // fails.
                SpUtil.getInstance().putString("phone_login_number", phone);
                dy_activity_phone_register_login_get_message.setClickable(false);
                IApi.getInstance().sendCode(phone, new DouYouPostAsyncTask.HttpGetDataListener() {
                    @Override
                    public void getData(String returnData) {
                        Toast.makeText(DouYouPointPhoneLoginActivity.this, "已发送", Toast.LENGTH_LONG).show();
                        // Switches the button to its countdown background. The original one is
                        // restored when time reaches 0.
                        dy_activity_phone_register_login_get_message.setBackground(getDrawable(ResourceUtil.getDrawableId(DouYouPointPhoneLoginActivity.this, "douyou_btn_bg_modoul")));
                        // The task fires immediately and then every 1000 ms on the Timer thread.
                        // From 60 it shows "59s" first, and after 60 runs it reaches 0, then stops
                        // and resets.
                        dy_activity_phone_register_login_get_message.setClickable(true);
                        timer = new Timer();
                        timer.schedule(new TimerTask() {
                            @SuppressLint("SetTextI18n")
                            @Override
                            public void run() {
                                // Decremented on the Timer thread. Text changes are posted to the
                                // view so they run on the UI thread.
                                time--;
                                dy_activity_phone_register_login_get_message.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        dy_activity_phone_register_login_get_message.setText(time + "s");
                                    }
                                });
                                if (time == 0) {
                                    // At zero the label is cleared and the get-code background
                                    // comes back.
                                    dy_activity_phone_register_login_get_message.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            dy_activity_phone_register_login_get_message.setText("");
                                            dy_activity_phone_register_login_get_message.setBackground(getDrawable(ResourceUtil.getDrawableId(DouYouPointPhoneLoginActivity.this, "douyou_get_message_phone_btn")));
                                        }
                                    });
                                }
                                // Setting time back to 60 after cancelling is what lets the
                                // get-code button send again.
                                if (time == 0) {
                                    timer.cancel();
                                    time = 60;
                                }
                            }
                        }, 0, 1000);

                    }

                    @Override
                    public void Fail(String error) {
                        Toast.makeText(DouYouPointPhoneLoginActivity.this, error, Toast.LENGTH_LONG).show();
                        dy_activity_phone_register_login_get_message.setClickable(true);
                    }
                });
            }
        }


    }

    /**
     * Seconds left in the resend countdown, where 60 means idle. onClick, sendVerifyByPhone and
     * the timer task all share it.
     */
    private volatile int time = 60;
    /**
     * The running resend countdown; cancelled when the screen is destroyed.
     */
    private Timer timer;


    /**
     * 点击上报
     */

    private void h5ReportClick(String location_id) {

        //点击上报
        IApi.getInstance().h5ReportClick(this, DouYou.getInstance().getAdId(), location_id, "", new DouYouPostAsyncTask.HttpGetDataListener() {
            // Both callbacks are empty, so the report's outcome never affects the screen.
            @Override
            public void getData(String returnData) {

            }

            @Override
            public void Fail(String error) {

            }
        });
        //在这个位置 关闭界面
        if ("41".equals(location_id)) {
            // Only "41" closes the screen, right after the report is queued and without waiting
            // for its reply.
            finish();
        }
    }
}
