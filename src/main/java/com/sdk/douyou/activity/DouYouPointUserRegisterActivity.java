/*
 * Runs the one-tap account registration screen. On creation it fills the account and password
 * fields with random 8-digit codes. The register button only submits while the agreement flag is
 * set. After the server accepts the account, the form is swapped for a panel showing the
 * credentials, and a 5-second countdown calls h5ReportClick("2"). That call logs in with whatever
 * the fields hold, and a successful login reports "21", which finishes the activity. h5ReportClick
 * is the single place that both sends the click report and performs the navigation for each
 * location id.
 */
package com.sdk.douyou.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sdk.douyou.DouYou;
import com.sdk.douyou.DouYouManage;
import com.sdk.douyou.bean.LoginSuccessBean;
import com.sdk.douyou.bean.UserInfoBean;
import com.sdk.douyou.dialog.DouYouAgeDescriptionDialog;
import com.sdk.douyou.util.DYUIUtils;
import com.sdk.douyou.util.DouYouSDKTools;
import com.sdk.douyou.util.LogUtil;
import com.sdk.douyou.util.ResourceUtil;
import com.sdk.douyou.util.SpUtil;
import com.sdk.douyou.util.net.DouYouPostAsyncTask;
import com.sdk.douyou.util.net.IApi;

import java.security.SecureRandom;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class DouYouPointUserRegisterActivity extends Activity implements View.OnClickListener {
    private EditText dy_activity_username_register_point;
    private EditText dy_activity_password_register_point;
    private CheckBox dy_activity_cb_password_register_point;
    private ImageView dy_activity_back_register_point;
    private ImageView dy_activity_agree_register_point;
    private ImageView douyou_register_age16;
    /**
     * Hides the agreement hint again 1.5 seconds after it is shown; a new instance is created on
     * every rejected tap.
     */
    private CountDownTimer ToastcountDownTime;
    private TextView dy_activity_register_agreement_point;
    private TextView dy_activity_btn_register_point;
    private TextView dy_activity_phone_login_register_point;
    private TextView dy_activity_login_register_point;
    /**
     * Inline hint made visible when register is tapped before the agreement is accepted.
     */
    private LinearLayout showToast;
    /**
     * register_ll holds the form and save_ll the credential panel; only one is visible after a
     * successful registration.
     */
    private LinearLayout register_ll, save_ll;
    private TextView tvAccount;
    private TextView tvPassword;
    private Button dy_screen_btn;
    /**
     * Created per successful registration; its task runs off the UI thread, so every tick posts
     * its work back to timeTv. Cancelled when the player enters or the screen is destroyed.
     */
    private Timer timer;
    private TextView timeTv;
    /**
     * Seconds left before the automatic login; decremented once per timer tick and checked against
     * zero.
     */
    private int time = 5;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window sizing is applied before the layout is inflated.
        DYUIUtils.setWindowSize(DouYouPointUserRegisterActivity.this);
        // Layout and view ids are resolved by resource name at runtime rather than through R
        // constants.
        setContentView(ResourceUtil.getLayoutId(DouYouPointUserRegisterActivity.this, "douyou_activity_point_user_register"));
        register_ll = findViewById(ResourceUtil.getId(DouYouPointUserRegisterActivity.this,"register_ll"));
        dy_activity_back_register_point = findViewById(ResourceUtil.getId(DouYouPointUserRegisterActivity.this, "dy_activity_back_register_point"));
        dy_activity_back_register_point.setOnClickListener(this);
        dy_activity_username_register_point = findViewById(ResourceUtil.getId(DouYouPointUserRegisterActivity.this, "dy_activity_username_register_point"));
        dy_activity_password_register_point = findViewById(ResourceUtil.getId(DouYouPointUserRegisterActivity.this, "dy_activity_password_register_point"));
        dy_activity_cb_password_register_point = findViewById(ResourceUtil.getId(DouYouPointUserRegisterActivity.this, "dy_activity_cb_password_register_point"));
        dy_activity_cb_password_register_point.setOnClickListener(this);
        dy_activity_agree_register_point = findViewById(ResourceUtil.getId(DouYouPointUserRegisterActivity.this,"dy_activity_agree_register_point"));
        dy_activity_agree_register_point.setOnClickListener(this);
        douyou_register_age16 = findViewById(ResourceUtil.getId(DouYouPointUserRegisterActivity.this,"douyou_register_age16"));
        douyou_register_age16.setOnClickListener(this);
        dy_activity_register_agreement_point = findViewById(ResourceUtil.getId(DouYouPointUserRegisterActivity.this, "dy_activity_register_agreement_point"));
        dy_activity_register_agreement_point.setOnClickListener(this);
        dy_activity_btn_register_point = findViewById(ResourceUtil.getId(DouYouPointUserRegisterActivity.this, "dy_activity_btn_register_point"));
        dy_activity_btn_register_point.setOnClickListener(this);
        dy_activity_phone_login_register_point = findViewById(ResourceUtil.getId(DouYouPointUserRegisterActivity.this,"dy_activity_phone_login_register_point"));
        dy_activity_phone_login_register_point.setOnClickListener(this);
        dy_activity_login_register_point = findViewById(ResourceUtil.getId(DouYouPointUserRegisterActivity.this,"dy_activity_login_register_point"));
        dy_activity_login_register_point.setOnClickListener(this);
        showToast = findViewById(ResourceUtil.getId(DouYouPointUserRegisterActivity.this, "showToast"));
        save_ll = findViewById(ResourceUtil.getId(DouYouPointUserRegisterActivity.this,"save_ll"));
        tvAccount = findViewById(ResourceUtil.getId(DouYouPointUserRegisterActivity.this,"tv_dy_screen_account"));
        tvPassword = findViewById(ResourceUtil.getId(DouYouPointUserRegisterActivity.this,"tv_dy_screen_password"));
        timeTv = findViewById(ResourceUtil.getId(DouYouPointUserRegisterActivity.this,"timeTv"));
        dy_screen_btn  = findViewById(ResourceUtil.getId(DouYouPointUserRegisterActivity.this,"dy_screen_btn"));
        dy_screen_btn.setOnClickListener(this);

        // Posted so the text is set on the UI thread once the view is attached; the username and
        // password each get their own independent genCodes result.
        dy_activity_username_register_point.post(new Runnable() {
            @Override
            public void run() {
                String username = genCodes();
                dy_activity_username_register_point.setText(username);
            }
        });

        dy_activity_password_register_point.post(new Runnable() {
            @Override
            public void run() {
                String passwordCode = genCodes();
                dy_activity_password_register_point.setText(passwordCode);
            }
        });
        // Only the exact meta-data value "0" pre-accepts the agreement; a missing or different
        // value leaves isAgree false and the unchecked image in place.
        if ("0".equals(DouYouSDKTools.getMetaData(this, "DY_TOUTIAO_OPEN"))) {
            isAgree = true;
            dy_activity_agree_register_point.setImageResource(ResourceUtil.getDrawableId(DouYouPointUserRegisterActivity.this, "douyou_point_yes"));
        }

    }

    /**
     * Gates the register button; toggled by the agreement image and possibly preset in onCreate.
     */
    private boolean isAgree = false;
    @Override
    public void onClick(View v) {
        // Each branch resolves the expected id by name and compares it with the clicked view's id;
        // the ids are distinct, so at most one branch runs.
        if (v.getId() == ResourceUtil.getId(DouYouPointUserRegisterActivity.this, "dy_activity_back_register_point")) {
            /**
             * 返回上一级
             */
            startActivity(new Intent(DouYouPointUserRegisterActivity.this, DouYouPointLoginActivity.class));
            // Finishing keeps this screen from remaining underneath the login screen.
            finish();
        } else if (v.getId() == ResourceUtil.getId(DouYouPointUserRegisterActivity.this, "dy_activity_cb_password_register_point")) {
            /**
             * 隐藏显示密码
             */
            if (dy_activity_cb_password_register_point.isChecked()) {
                // Checked shows the password as plain text; unchecked masks it again.
                dy_activity_password_register_point.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            } else {
                dy_activity_password_register_point.setTransformationMethod(PasswordTransformationMethod.getInstance());
            }
        } else if(v.getId() == ResourceUtil.getId(DouYouPointUserRegisterActivity.this,"dy_activity_agree_register_point")){
            if (isAgree) {
                isAgree = false;
                dy_activity_agree_register_point.setImageResource(ResourceUtil.getDrawableId(DouYouPointUserRegisterActivity.this, "douyou_point_no"));
            } else {
                dy_activity_agree_register_point.setImageResource(ResourceUtil.getDrawableId(DouYouPointUserRegisterActivity.this, "douyou_point_yes"));
                isAgree = true;
            }
        }else if (v.getId() == ResourceUtil.getId(DouYouPointUserRegisterActivity.this,"douyou_register_age16")) {
            // Dialog is built with the SDK's stored context for its style, given empty strings,
            // and its finish callback does nothing.
            new DouYouAgeDescriptionDialog(DouYouPointUserRegisterActivity.this, ResourceUtil.getStyleId(DouYou.getInstance().context, "CustomDialog"), "", "", new DouYouAgeDescriptionDialog.DouYouQuanXianListener() {
                @Override
                public void onDouYouFinish() {
                }
            }).show();
        } else if (v.getId() == ResourceUtil.getId(DouYouPointUserRegisterActivity.this, "dy_activity_register_agreement_point")) {
            /**
             * 显示注册协议
             */
            startActivity(new Intent(DouYouPointUserRegisterActivity.this, DouYouAgreementActivity.class));
        } else if (v.getId() == ResourceUtil.getId(DouYouPointUserRegisterActivity.this, "dy_activity_btn_register_point")) {
            /**
             * 注册
             */
            if (isAgree == true) {
                // Disabled to block duplicate submissions; handleSubmitEvent re-enables it on
                // validation or network failure, but it stays disabled after success.
                dy_activity_btn_register_point.setClickable(false);
                handleSubmitEvent();
            } else {
                LogUtil.debug("isAgree ：" + isAgree);
                showToast.setVisibility(View.VISIBLE);
                // 1500 ms total with 500 ms ticks; the ticks are ignored and only onFinish
                // matters.
                ToastcountDownTime = new CountDownTimer(1500, 500) {
                    @Override
                    public void onTick(long l) {
                    }

                    @Override
                    public void onFinish() {
                        showToast.setVisibility(View.INVISIBLE);
                        ToastcountDownTime.cancel();
                    }
                };
                ToastcountDownTime.start();
            }
        } else if(v.getId() == ResourceUtil.getId(DouYouPointUserRegisterActivity.this, "dy_activity_phone_login_register_point")) {
            // Location ids double as navigation codes inside h5ReportClick: "3" opens phone login,
            // "5" opens account login, "2" logs in with the current field values.
            h5ReportClick("3");
        } else if(v.getId() == ResourceUtil.getId(DouYouPointUserRegisterActivity.this,"dy_activity_login_register_point")) {
            h5ReportClick("5");
        } else if(v.getId() == ResourceUtil.getId(DouYouPointUserRegisterActivity.this,"dy_screen_btn")) {
            // Entering now ends the countdown, so it does not log in a second time.
            timer.cancel();
            h5ReportClick("2");
        }
    }

    /**
     * Back is swallowed, so the screen can only be left through its own links, the back icon or a
     * completed login.
     */
    @Override
    public void onBackPressed() {
        // back navigation is disabled on this screen
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (timer != null) {
            timer.cancel();
        }
    }

    /**
     * 生成随机数
     */
    public static String genCodes() {
        // Appends eight digits from 0 to 9, so the result is always 8 characters, e.g. "04718236";
        // leading zeros survive because it is built as a string.
        Random random = new SecureRandom();
        String result="";
        for (int i=0;i<8;i++)
        {
            result+=random.nextInt(10);
        }
        return result;
    }

    /**
     * 注册信息处理
     */
    private void handleSubmitEvent() {
        // Both values are captured as finals because the asynchronous callbacks below reuse them.
        final String account = dy_activity_username_register_point.getText().toString();
        final String password = dy_activity_password_register_point.getText().toString();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Keyboard is hidden before any toast or panel change is shown.
        imm.hideSoftInputFromWindow(dy_activity_btn_register_point.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

        // Password checks run after the account checks and overwrite tip, so when both fail the
        // password message wins. For example, account "abc" with an empty password shows only the
        // missing-password text. The accepted ranges are 6 to 24 characters for the account and 6
        // to 32 for the password; generated codes (8) always pass.
        String tip = "";
        if (account.equals("")) {
            tip = "请输入账号!!!";
        } else if (account.length() < 6) {
            tip = "账号长度必须大于等于6位!!!";
        } else if (account.length() > 24) {
            tip = "账号长度必须小于24位!!!";
        }
        if (password.equals("")) {
            tip = "请输入密码!!!";
        } else if (password.length() <6) {
            tip = "密码长度必须大于等于6位!!!";
        } else if (password.length() > 32) {
            tip = "密码长度必须小于32位!!!";
        }
        // Any non-empty tip means rejection, so the button is released for another attempt.
        if (tip.length()>0) {
            Toast.makeText(DouYou.getInstance().context, tip, Toast.LENGTH_LONG).show();
            dy_activity_btn_register_point.setClickable(true);
        } else {
            // Registration is sent together with the ad id from the SDK singleton.
            IApi.getInstance().accountRegister(this, account, password, DouYou.getInstance().getAdId(), new DouYouPostAsyncTask.HttpGetDataListener() {
                @Override
                public void getData(String returnData) {
                    try {
                        JSONObject objdata = new JSONObject(returnData);
                        // optInt yields 0 when "user_id" is missing instead of throwing.
                        int uid = objdata.optInt("user_id");
                        UserInfoBean userInfoBean = new UserInfoBean();
                        userInfoBean.setAccount(account);
                        userInfoBean.setPassword(password);
                        // Credentials are stored in the SDK before the shared login bean is
                        // replaced and the manager's register hook is called.
                        DouYou.getInstance().setUser(userInfoBean);

                        LoginSuccessBean loginSuccessBean = new LoginSuccessBean();
                        loginSuccessBean.setUid(uid);
                        loginSuccessBean.setShow_official_link(objdata.optInt("show_official_link", 0));
                        loginSuccessBean.setBind_phone(objdata.optInt("bind_phone", 0));
                        loginSuccessBean.setOfficial_link(objdata.optString("official_link", ""));
                        DouYou.getInstance().loginSuccessBean = loginSuccessBean;
                        DouYouManage.getInstance().register();
                        Toast.makeText(DouYou.getInstance().context, "注册成功", Toast.LENGTH_LONG).show();
                        // The form is swapped for the credential panel; its text views are filled
                        // through posted runnables.
                        register_ll.setVisibility(View.GONE);
                        save_ll.setVisibility(View.VISIBLE);
                        tvAccount.post(new Runnable() {
                            @Override
                            public void run() {
                                tvAccount.setText("账号 ： "+account);
                            }
                        });
                        tvPassword.post(new Runnable() {
                            @Override
                            public void run() {
                                tvPassword.setText("密码 ： "+password);
                            }
                        });
                        // count down, then log in automatically with the new account
                        timer = new Timer();
                        timer.schedule(new TimerTask() {
                            @SuppressLint("SetTextI18n")
                            @Override
                            public void run() {
                                timeTv.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        time--;
                                        timeTv.setText(time+"秒后游戏自动登录");
                                        if (time<=0){
                                            timer.cancel();
                                            h5ReportClick("2");
                                        }
                                    }
                                });

                            }
                        }, 1000, 1000);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void Fail(String error) {
                    // Server or network failure re-enables the button and shows the error text as
                    // a toast.
                    dy_activity_btn_register_point.setClickable(true);
                    Toast.makeText(DouYou.getInstance().context, error, Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    /**
     * Logs in with the given credentials. On success it fills a fresh LoginSuccessBean, including
     * token and real-name flag, and replaces the SDK's shared bean. It then routes to real-name
     * authentication or entry, re-stores the credentials and reports "21" to close this screen.
     */
    private void accountPasswordDoLogin(final String account, final String password) {
        IApi.getInstance().accountLogin(this, account, password, DouYou.getInstance().getAdId(), new DouYouPostAsyncTask.HttpGetDataListener() {
            @Override
            public void getData(String returnData) {
                try {
                    JSONObject objdata = new JSONObject(returnData);
                    int uid = objdata.optInt("uid");
                    int real = objdata.optInt("real");
                    int is_bind_phone = objdata.optInt("is_bind_phone");
                    String token = objdata.optString("token");
                    // Saves 1 under "phone_login_habituation" in SpUtil before routing.
                    SpUtil.getInstance().putInt("phone_login_habituation", 1);
                    LoginSuccessBean loginSuccessBean = new LoginSuccessBean();
                    loginSuccessBean.setUid(uid);
                    loginSuccessBean.setReal(real);
                    loginSuccessBean.setIs_bind_phone(is_bind_phone);
                    loginSuccessBean.setToken(token);
                    loginSuccessBean.setAccount(account);
                    loginSuccessBean.setPassword(password);
                    loginSuccessBean.setShow_official_link(objdata.optInt("show_official_link", 0));
                    loginSuccessBean.setBind_phone(objdata.optInt("bind_phone", 0));
                    loginSuccessBean.setOfficial_link(objdata.optString("official_link", ""));
                    DouYou.getInstance().loginSuccessBean = loginSuccessBean;
                    // Real-name authentication is shown only when the account is unverified (real
                    // 0) and the SDK's authStatus is positive; otherwise the manager's enterBefore
                    // runs.
                    if (DouYou.getInstance().loginSuccessBean.getReal() == 0 && DouYou.getInstance().authStatus > 0) {
                        DouYou.getInstance().showRealNameAuth(DouYou.getInstance().context);
                    } else {
                        DouYouManage.getInstance().enterBefore();
                    }
                    // removeUserByAccount is called before setUser for the same account.
                    DouYou.getInstance().removeUserByAccount(account);

                    UserInfoBean userInfoBean = new UserInfoBean();
                    userInfoBean.setAccount(account);
                    userInfoBean.setPassword(password);
                    DouYou.getInstance().setUser(userInfoBean);
                    // Reporting "21" is what finishes this activity after login.
                    h5ReportClick("21");
                } catch (JSONException e) {
                    // On a parse failure no bean is set and the button becomes clickable again.
                    e.printStackTrace();
                    dy_activity_btn_register_point.setClickable(true);
                }
            }

            @Override
            public void Fail(String error) {
                dy_activity_btn_register_point.setClickable(true);
                Toast.makeText(DouYou.getInstance().context, error, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Both callbacks are empty, so the report's outcome is ignored. The navigation below runs
     * immediately after the request is issued, without waiting for the report's result.
     */
    private void h5ReportClick(String location_id){
        IApi.getInstance().h5ReportClick(this, DouYou.getInstance().getAdId(), location_id, "", new DouYouPostAsyncTask.HttpGetDataListener() {
            @Override
            public void getData(String returnData) {
            }

            @Override
            public void Fail(String error) {
            }
        });
        if ("3".equals(location_id)){
            startActivity(new Intent(DouYouPointUserRegisterActivity.this, DouYouPointPhoneLoginActivity.class));
            finish();
        }else if("5".equals(location_id)){
            startActivity(new Intent(DouYouPointUserRegisterActivity.this, DouYouPointLoginActivity.class));
            finish();
        }else if("2".equals(location_id)){
            // Field contents are read at call time, so any edits made during the countdown are
            // what get logged in.
            accountPasswordDoLogin(dy_activity_username_register_point.getText().toString(),dy_activity_password_register_point.getText().toString());
        }else if("21".equals(location_id)){
            finish();
        }
    }
}
