/*
 * An account-and-password login screen. onCreate prefills the fields from the first saved user.
 * Login is allowed only when no request is in flight (btnIsClick) and the agreement is accepted
 * (loginAgree). A successful response is parsed into a LoginSuccessBean stored on the DouYou
 * singleton. The flow then either opens real-name authentication or calls
 * DouYouManage.enterBefore, and re-saves the account and password. Other links open the
 * password-reset, phone-login, register and agreement screens, the middle two after sending a
 * click report.
 */
package com.sdk.douyou.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.sdk.douyou.DouYou;
import com.sdk.douyou.DouYouManage;
import com.sdk.douyou.bean.LoginSuccessBean;
import com.sdk.douyou.bean.UserInfoBean;
import com.sdk.douyou.util.DYUIUtils;
import com.sdk.douyou.util.DouYouSDKTools;
import com.sdk.douyou.util.ResourceUtil;
import com.sdk.douyou.util.SpUtil;
import com.sdk.douyou.util.net.DouYouPostAsyncTask;
import com.sdk.douyou.util.net.IApi;

import java.util.ArrayList;

import android.support.v4.content.ContextCompat;

import org.json.JSONException;
import org.json.JSONObject;

public class DouYouPointLoginActivity extends Activity implements View.OnClickListener {
    private EditText dy_activity_username_login_point;
    private EditText dy_activity_password_login_point;
    private CheckBox dy_activity_cb_account_login_point;
    private CheckBox dy_activity_cb_password_login_point;
    private TextView dy_activity_forget_password_login_point;
    private TextView dy_activity_btn_login_point;
    private TextView dy_activity_phone_login_point;
    private TextView dy_activity_register_login_point;
    private ImageView dy_activity_point_login_agree;
    private TextView dy_activity_point_login_agreement;
    private LinearLayout dy_activity_point_login_agree_LL;
    private LinearLayout showToast;

    /**
     * Starts false and is toggled by the agree icon. While it is false, the login button only
     * flashes the showToast view.
     */
    private Boolean loginAgree = false;
    /**
     * True while an accountLogin request is outstanding, so repeated taps do not send duplicate
     * requests. It is reset on success, on a JSON parse failure and in Fail.
     */
    private boolean btnIsClick = false;
    /**
     * Hides the showToast view 1500 ms after it is shown; onTick does nothing.
     */
    private CountDownTimer ToastcountDownTime;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DYUIUtils.setWindowSize(this);
        setContentView(ResourceUtil.getLayoutId(this, "douyou_activity_point_login"));

        dy_activity_username_login_point = findViewById(ResourceUtil.getId(this, "dy_activity_username_login_point"));
        dy_activity_password_login_point = findViewById(ResourceUtil.getId(this, "dy_activity_password_login_point"));
        dy_activity_cb_account_login_point = findViewById(ResourceUtil.getId(this, "dy_activity_cb_account_login_point"));
        dy_activity_cb_account_login_point.setOnClickListener(this);
        dy_activity_cb_password_login_point = findViewById(ResourceUtil.getId(this, "dy_activity_cb_password_login_point"));
        dy_activity_cb_password_login_point.setOnClickListener(this);
        dy_activity_forget_password_login_point = findViewById(ResourceUtil.getId(this, "dy_activity_forget_password_login_point"));
        dy_activity_forget_password_login_point.setOnClickListener(this);
        dy_activity_btn_login_point = findViewById(ResourceUtil.getId(this, "dy_activity_btn_login_point"));
        dy_activity_btn_login_point.setOnClickListener(this);
        dy_activity_phone_login_point = findViewById(ResourceUtil.getId(this, "dy_activity_phone_login_point"));
        dy_activity_phone_login_point.setOnClickListener(this);
        dy_activity_register_login_point = findViewById(ResourceUtil.getId(this, "dy_activity_register_login_point"));
        dy_activity_register_login_point.setOnClickListener(this);

        dy_activity_point_login_agree_LL = findViewById(ResourceUtil.getId(this, "dy_activity_point_login_agree_LL"));
        dy_activity_point_login_agree = findViewById(ResourceUtil.getId(this, "dy_activity_point_login_agree"));
        dy_activity_point_login_agree.setOnClickListener(this);
        dy_activity_point_login_agreement = findViewById(ResourceUtil.getId(this, "dy_activity_point_login_agreement"));
        dy_activity_point_login_agreement.setOnClickListener(this);
        showToast = findViewById(ResourceUtil.getId(this, "showToast"));

        // Comparing from the literal means a missing meta-data value (null) gives false instead of
        // throwing. When the value is "0", the agreement row is hidden and agreement is treated as
        // given.
        if ("0".equals(DouYouSDKTools.getMetaData(this, "DY_TOUTIAO_OPEN"))) {
            dy_activity_point_login_agree_LL.setVisibility(View.GONE);
            loginAgree = true;
        }

        // Index 0 of the saved user list is used as the prefill. The setText calls are posted to
        // each view's message queue, so they run after onCreate returns.
        if (!DouYou.getInstance().getUser().isEmpty()){
            UserInfoBean userInfoBean = DouYou.getInstance().getUser().get(0);
            dy_activity_username_login_point.post(new Runnable() {
                @Override
                public void run() {
                    dy_activity_username_login_point.setText(userInfoBean.getAccount());
                }
            });
            dy_activity_password_login_point.post(new Runnable() {
                @Override
                public void run() {
                    dy_activity_password_login_point.setText(userInfoBean.getPassword());
                }
            });
        }

        dy_activity_username_login_point.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Emptying the username also clears the password, so a prefilled password is not
                // sent with a different account the user then types.
                if (editable.toString().isEmpty()) {
                    dy_activity_password_login_point.setText("");
                }
            }
        });
    }


    @Override
    public void onClick(View view) {
        if (view.getId() == ResourceUtil.getId(this, "dy_activity_cb_account_login_point")){
            showMoreAccount();
        }else if (view.getId() == ResourceUtil.getId(this, "dy_activity_cb_password_login_point")){
            // The checkbox state is read after the click has toggled it: checked shows the
            // password as plain text, and unchecked masks it again.
            if (dy_activity_cb_password_login_point.isChecked())
                dy_activity_password_login_point.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            else
                dy_activity_password_login_point.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }else if (view.getId() == ResourceUtil.getId(this, "dy_activity_forget_password_login_point")){
            startActivity(new Intent(this, DouYouPointFindPSWActivity.class));
            finish();
        }else if (view.getId() == ResourceUtil.getId(this, "dy_activity_btn_login_point")){
            // Taps are ignored while a login is in flight. Without agreement, the showToast view
            // is shown for 1500 ms instead of sending a request.
            if(!btnIsClick){
                if(loginAgree) {
                    String account = dy_activity_username_login_point.getText().toString();
                    String password = dy_activity_password_login_point.getText().toString();
                    //执行登陆请求
                    accountPasswordDoLogin(account, password);

                }else {
                    showToast.setVisibility(View.VISIBLE);
                    // Each tap without agreement creates and starts a new timer, which hides the
                    // view when it finishes.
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
            }
        }else if (view.getId() == ResourceUtil.getId(this, "dy_activity_phone_login_point")){
            // The location id sent with the report also decides which screen h5ReportClick opens:
            // "3" opens phone login and "1" opens register.
            h5ReportClick("3");
        }else if (view.getId() == ResourceUtil.getId(this, "dy_activity_register_login_point")){
            h5ReportClick("1");
        }else if (view.getId() == ResourceUtil.getId(this, "dy_activity_point_login_agree")){
            if (loginAgree){
                loginAgree = false;
                dy_activity_point_login_agree.setImageResource(ResourceUtil.getDrawableId(this, "douyou_point_no"));
            }else {
                loginAgree = true;
                dy_activity_point_login_agree.setImageResource(ResourceUtil.getDrawableId(this, "douyou_point_yes"));
            }
        }else if(view.getId() == ResourceUtil.getId(this, "dy_activity_point_login_agreement")){
            startActivity(new Intent(this, DouYouAgreementActivity.class));
        }
    }


    // 点击登录按钮
    private void accountPasswordDoLogin(String account, String password) {
        //执行登录请求
        btnIsClick = true;
        // The advertising id from the DouYou singleton is sent along with the credentials.
        IApi.getInstance().accountLogin(this,account, password, DouYou.getInstance().getAdId(), new DouYouPostAsyncTask.HttpGetDataListener() {
            @Override
            public void getData(String returnData) {
                try {
                    JSONObject objdata = new JSONObject(returnData);
                    // optInt returns 0 for a missing key, so a response without "real" is treated
                    // as not verified. The later fields give their defaults (0 or "") explicitly.
                    int uid = objdata.optInt("uid");
                    int real = objdata.optInt("real");
                    int is_bind_phone = objdata.optInt("is_bind_phone");
                    String token = objdata.optString("token");
                    // Stores 1 under the key phone_login_habituation on every successful account
                    // login.
                    SpUtil.getInstance().putInt("phone_login_habituation", 1);

                    LoginSuccessBean loginSuccessBean = new LoginSuccessBean();
                    loginSuccessBean.setUid(uid);
                    loginSuccessBean.setReal(real);
                    loginSuccessBean.setIs_bind_phone(is_bind_phone);
                    loginSuccessBean.setToken(token);
                    loginSuccessBean.setAccount(account);
                    loginSuccessBean.setPassword(password);
                    loginSuccessBean.setShow_official_link(objdata.optInt("show_official_link",0));
                    loginSuccessBean.setBind_phone(objdata.optInt("bind_phone",0));
                    loginSuccessBean.setOfficial_link(objdata.optString("official_link", ""));
                    DouYou.getInstance().loginSuccessBean = loginSuccessBean;

                    //判断是否进行实名认证
                    if (DouYou.getInstance().loginSuccessBean.getReal() == 0 && DouYou.getInstance().authStatus > 0) {
                        DouYou.getInstance().showRealNameAuth(DouYou.getInstance().context);
                    } else {
                        DouYouManage.getInstance().enterBefore();
                    }
                    btnIsClick = false;
                    // The same remove-then-save step as the reset screen: the old entry for this
                    // account is dropped and the typed password saved, which later launches read
                    // back as the prefill.
                    DouYou.getInstance().removeUserByAccount(account);
                    //保存账号密码
                    UserInfoBean userInfoBean = new UserInfoBean();
                    userInfoBean.setAccount(account);
                    userInfoBean.setPassword(password);
                    DouYou.getInstance().setUser(userInfoBean);
                    finish();
                } catch (JSONException e) {
                    e.printStackTrace();
                    btnIsClick = false;
                }
            }

            @Override
            public void Fail(String error) {
                 Toast.makeText(DouYouPointLoginActivity.this, error, Toast.LENGTH_LONG).show();
                 btnIsClick = false;
            }
        });
    }

    /**
     * Builds an array of account names in the same order as the saved list, so popup position i
     * maps straight to user.get(i) in the click listener.
     */
    private void showMoreAccount() {
        //选择账号弹窗
        ArrayList<UserInfoBean> user = DouYou.getInstance().getUser();
        String[] userList = new String[user.size()];
        for (int j = 0;j < user.size();j++){
            UserInfoBean userInfoBean = user.get(j);
            userList[j] = userInfoBean.account;
        }

        final ListPopupWindow listPopupWindow;
        //创建一个ListPopupWindow对象
        listPopupWindow = new ListPopupWindow(DouYouPointLoginActivity.this);

        listPopupWindow.setAdapter(new ArrayAdapter<String>(this,
                ResourceUtil.getLayoutId(this, "dy_simple_expandable_list_item_1"), userList));
        listPopupWindow.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this, ResourceUtil.getColorId(this, "mintcream"))));
        listPopupWindow.setAnchorView(dy_activity_username_login_point);
        // The popup hangs under the username field, offset 3 pixels downward.
        listPopupWindow.setVerticalOffset(3);
        // Modal, so a touch outside closes the popup instead of reaching the views beneath it.
        listPopupWindow.setModal(true);
        listPopupWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                UserInfoBean userInfoBean = user.get(i);
                dy_activity_username_login_point.post(new Runnable() {
                    @Override
                    public void run() {
                        dy_activity_username_login_point.setText(userInfoBean.getAccount());
                        dy_activity_username_login_point.requestFocus();
                        dy_activity_username_login_point.setSelection(dy_activity_username_login_point.getText().length());
                    }
                });
                dy_activity_password_login_point.post(new Runnable() {
                    @Override
                    public void run() {
                        dy_activity_password_login_point.setText(userInfoBean.getPassword());
                    }
                });
                listPopupWindow.dismiss();
            }
        });
        // The popup closes either through a selection or an outside touch; both paths uncheck the
        // account checkbox.
        listPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                dy_activity_cb_account_login_point.setChecked(false);
            }
        });
        listPopupWindow.show();
    }


    /**
     * The back key is ignored, so this screen is left only by a successful login or one of its
     * links.
     */
    @Override
    public void onBackPressed() {
    }


    //点击事件上报
    private void h5ReportClick(String location_id) {
        // The report is fire-and-forget: both callbacks are empty, and the screen switch below
        // happens without waiting for the response.
        IApi.getInstance().h5ReportClick(this, DouYou.getInstance().getAdId(), location_id, "", new DouYouPostAsyncTask.HttpGetDataListener() {
            @Override
            public void getData(String returnData) {
            }

            @Override
            public void Fail(String error) {
            }
        });

        // Ids other than "3" and "1" only send the report and keep this screen open.
        if ("3".equals(location_id)){
            startActivity(new Intent(this, DouYouPointPhoneLoginActivity.class));
            finish();
        }else if("1".equals(location_id)){
            startActivity(new Intent(this, DouYouPointUserRegisterActivity.class));
            finish();
        }
    }
}
