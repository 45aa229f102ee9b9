/*
 * Account-and-password login screen. It pre-fills both fields from the first saved user in DouYou
 * and lets the user pick another saved account from a popup under the username box. The login
 * button sends the fields through IApi.accountLogin. A successful reply is parsed into a
 * LoginSuccessBean on the DouYou singleton, then either the real-name dialog or
 * DouYouManage.enterBefore runs, the account is saved again through DouYou, and the screen closes.
 * isAgree gates the login and guest buttons, btnIsClick holds off a second request while one is
 * pending, and the other links finish this screen and open another one.
 */
package com.sdk.douyou.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListPopupWindow;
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

import java.util.ArrayList;

import android.support.v4.content.ContextCompat;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 账号密码登陆页面
 */
public class DouYouUserLoginActivity extends Activity implements View.OnClickListener {
    private ImageView dy_activity_user_login_back;//上一级
    private EditText dy_activity_user_login_username;   //账号
    private CheckBox dy_activity_user_login_cb_account; //账号扩展 checkbox
    private EditText dy_activity_user_login_password;   //密码
    private TextView dy_activity_user_login_tourists_try;   //游客试玩
    private TextView dy_activity_user_login_forget_password;    //忘记密码
    private TextView dy_activity_user_login_phone_register; //手机快速注册/登录
    private TextView dy_activity_user_login_btn;//登陆
    private ImageView dy_activity_user_login_agree; //同意协议
    private TextView dy_activity_user_login_agreement;  //协议

    /**
     * Starts true, so login works without first tapping the agree icon. Each tap on that icon
     * flips it and swaps the drawable between douyou_round_agree and douyou_round_disagree.
     */
    private Boolean isAgree  = true;
    /**
     * Set when a request is sent and cleared on success, on a JSONException and in Fail. Taps on
     * the login button while it is true are ignored, so only one request is in flight.
     */
    private boolean btnIsClick = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DYUIUtils.setWindowSize(this);
        // Layout and view ids come from string names through ResourceUtil rather than R constants,
        // so each name here must match a resource in the built package.
        setContentView(ResourceUtil.getLayoutId(this, "douyou_activity_user_login"));
        dy_activity_user_login_back = findViewById(ResourceUtil.getId(this, "dy_activity_user_login_back"));
        dy_activity_user_login_back.setOnClickListener(this);

        dy_activity_user_login_username = findViewById(ResourceUtil.getId(this, "dy_activity_user_login_username"));

        dy_activity_user_login_cb_account = findViewById(ResourceUtil.getId(this,"dy_activity_user_login_cb_account"));
        dy_activity_user_login_cb_account.setOnClickListener(this);

        dy_activity_user_login_password = findViewById(ResourceUtil.getId(this, "dy_activity_user_login_password"));

        dy_activity_user_login_tourists_try = findViewById(ResourceUtil.getId(this, "dy_activity_user_login_tourists_try"));
        dy_activity_user_login_tourists_try.setOnClickListener(this);

        dy_activity_user_login_forget_password = findViewById(ResourceUtil.getId(this, "dy_activity_user_login_forget_password"));
        dy_activity_user_login_forget_password.setOnClickListener(this);

        dy_activity_user_login_phone_register = findViewById(ResourceUtil.getId(this, "dy_activity_user_login_phone_register"));
        dy_activity_user_login_phone_register.setOnClickListener(this);

        dy_activity_user_login_btn = findViewById(ResourceUtil.getId(this, "dy_activity_user_login_btn"));
        dy_activity_user_login_btn.setOnClickListener(this);

        dy_activity_user_login_agree = findViewById(ResourceUtil.getId(this, "dy_activity_user_login_agree"));
        dy_activity_user_login_agree.setOnClickListener(this);

        dy_activity_user_login_agreement = findViewById(ResourceUtil.getId(this, "dy_activity_user_login_agreement"));
        dy_activity_user_login_agreement.setOnClickListener(this);

        // Only the first saved user is used for the pre-fill; with an empty saved list both fields
        // stay blank.
        if(!DouYou.getInstance().getUser().isEmpty()){
            final UserInfoBean userInfoBean = DouYou.getInstance().getUser().get(0);
            // The text is set through post, so it runs on the main thread after onCreate returns,
            // by which time the TextWatcher below is already registered. The password post is
            // queued after this one, so a password cleared by the watcher is filled in again.
            dy_activity_user_login_username.post(new Runnable() {
                @Override
                public void run() {
                    dy_activity_user_login_username.setText(userInfoBean.getAccount());
                }
            });
            dy_activity_user_login_password.post(new Runnable() {
                @Override
                public void run() {
                    dy_activity_user_login_password.setText(userInfoBean.getPassword());
                }
            });
        }
        dy_activity_user_login_username.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // This also fires for programmatic setText calls, such as the pre-fill and the
                // dropdown, not only for typing.
                if(editable.toString().isEmpty()){  //如果账号输入空 则密码也清空
                    dy_activity_user_login_password.setText("");
                }
            }
        });
    }
    @Override
    public void onClick(View v) {
        // Each branch resolves its id by name on every click and compares it with the clicked
        // view's id.
        if (v.getId() == ResourceUtil.getId(this, "dy_activity_user_login_tourists_try")) {
            // Guest play is switched off. With agreement it only shows a notice, without agreement
            // it shows the agreement prompt, and nothing else happens either way.
            if (isAgree) {
                Toast.makeText(this, "已关闭游客注册", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, "请先勾选同意《用户协议》和《隐私协议》", Toast.LENGTH_SHORT).show();
            }
        } else if (v.getId() == ResourceUtil.getId(this, "dy_activity_user_login_forget_password")) {
            // The navigation links finish this screen after starting the next one, so it is not
            // kept underneath; the agreement link further down does not finish.
            startActivity(new Intent(this, DouYouFindPasswordActivity.class));
            finish();
        } else if (v.getId() == ResourceUtil.getId(this, "dy_activity_user_login_phone_register")) {
            startActivity(new Intent(this, DouYouPhoneRegisterLoginActivity.class));
            finish();
        } else if (v.getId() == ResourceUtil.getId(this, "dy_activity_user_login_btn")) {
            // Login needs the agreement flag and no pending request. A tap while a request is
            // pending does nothing and shows no message.
            if (isAgree) {
                if(! btnIsClick) {
                    // Fields are sent exactly as typed, empty strings included; no local check
                    // happens before the request.
                    String account = dy_activity_user_login_username.getText().toString();
                    String password = dy_activity_user_login_password.getText().toString();
                    accountPasswordDoLogin(account, password);
                }
            } else {
                Toast.makeText(this, "请先勾选同意《用户协议》和《隐私协议》", Toast.LENGTH_SHORT).show();
            }
        } else if (v.getId() == ResourceUtil.getId(this, "dy_activity_user_login_back")) {

            // The back icon opens the phone register/login screen instead of returning to the
            // previous screen.
            startActivity(new Intent(this, DouYouPhoneRegisterLoginActivity.class));
            finish();
        } else if (v.getId() == ResourceUtil.getId(this, "dy_activity_user_login_agree")) {

            if (isAgree) {
                isAgree = false;
                dy_activity_user_login_agree.setImageResource(ResourceUtil.getDrawableId(this, "douyou_round_disagree"));
            } else {
                dy_activity_user_login_agree.setImageResource(ResourceUtil.getDrawableId(this, "douyou_round_agree"));
                isAgree = true;
            }
        } else if (v.getId() == ResourceUtil.getId(this, "dy_activity_user_login_agreement")) {

            // Opened without finish, so returning from the agreement keeps the typed fields and
            // the agree state.
            startActivity(new Intent(this, DouYouAgreementActivity.class));

        }else if(v.getId() == ResourceUtil.getId(this,"dy_activity_user_login_cb_account")){     //账号下拉
            showMoreAccount();
        }
    }

    /**
     * Sends the credentials together with DouYou's ad id. The listener's getData receives the
     * reply body and Fail receives an error text. account and password are final so the anonymous
     * listener can save them after a successful login.
     */
    private void  accountPasswordDoLogin(final String account,final String password){
        btnIsClick = true;
        IApi.getInstance().accountLogin(DouYouUserLoginActivity.this,account,password, DouYou.getInstance().getAdId(), new DouYouPostAsyncTask.HttpGetDataListener() {
            @Override
            public void getData(String returnData) {
                try {
                    JSONObject objdata = new JSONObject(returnData);
                    // optInt and optString fall back to 0 and an empty string for missing keys.
                    // For example, a reply of {"uid":5} gives real 0, is_bind_phone 0 and token
                    // "", so that account is treated as not real-name verified.
                    int uid = objdata.optInt("uid");
                    int real = objdata.optInt("real");
                    int is_bind_phone = objdata.optInt("is_bind_phone");
                    String token = objdata.optString("token");

                    SpUtil.getInstance().putInt("phone_login_habituation",1);//登陆成功后记录登陆习惯
                    LoginSuccessBean loginSuccessBean  = new LoginSuccessBean();
                    loginSuccessBean.setUid(uid);
                    loginSuccessBean.setReal(real);
                    loginSuccessBean.setIs_bind_phone(is_bind_phone);
                    loginSuccessBean.setToken(token);
                    loginSuccessBean.setAccount(account);
                    loginSuccessBean.setPassword(password);
                    loginSuccessBean.setShow_official_link(objdata.optInt("show_official_link",0));
                    loginSuccessBean.setBind_phone(objdata.optInt("bind_phone",0));
                    loginSuccessBean.setOfficial_link(objdata.optString("official_link",""));
                    DouYou.getInstance().loginSuccessBean = loginSuccessBean;
                    //判断是否实名认证并且实名开关开启
                    if(DouYou.getInstance().loginSuccessBean.getReal() == 0 &&  DouYou.getInstance().authStatus > 0){    //未实名认证
                        // The dialog uses DouYou's stored context rather than this activity, which
                        // finishes a few steps later.
                        DouYou.getInstance().showRealNameAuth(DouYou.getInstance().context);
                    }else {
                        DouYouManage.getInstance().enterBefore();   //回调给游戏接口

                    }
                    btnIsClick = false;
                    //移除 同一账号的 原先数据
                    DouYou.getInstance().removeUserByAccount(account);
                    UserInfoBean userInfoBean = new UserInfoBean();
                    userInfoBean.setAccount(account);
                    userInfoBean.setPassword(password);
                    DouYou.getInstance().setUser(userInfoBean);
                    // Both branches end here, so the screen closes only on success; on failure it
                    // stays open for another try.
                    finish();
                } catch (JSONException e) {
                    e.printStackTrace();
                    btnIsClick = false;
                }

            }

            @Override
            public void Fail(String error) {
                //登陆失败
                Toast.makeText(DouYouUserLoginActivity.this,error,Toast.LENGTH_LONG).show();
                btnIsClick = false;
            }
        });
    }
    /**
     * Back presses are ignored, so this screen is left only by a successful login or one of its
     * links.
     */
    @Override
    public void onBackPressed() {
    }

    /**
     * Builds the popup rows from DouYou's saved users in list order, so row i of the popup stands
     * for user.get(i).
     */
    private void showMoreAccount(){     //显示账号下拉框
        final ArrayList<UserInfoBean> user = DouYou.getInstance().getUser();


        for(UserInfoBean row :user){
            LogUtil.debug(row.getAccount()+"---******");
        }
        // With no saved users the array is empty and the popup opens with no rows.
        String[] userList = new String[user.size()];
        for(int j = 0;j < user.size(); j++){
            UserInfoBean userInfoBean = user.get(j);
            userList[j] = userInfoBean.account;
        }

        final ListPopupWindow listPopupWindow = new ListPopupWindow(this);
        listPopupWindow.setAdapter(new ArrayAdapter<>(this, ResourceUtil.getLayoutId(this,"dy_simple_expandable_list_item_1"), userList));
        listPopupWindow.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this, ResourceUtil.getColorId(this,"mintcream"))));//设置背景(区别于点击无效果)
        listPopupWindow.setAnchorView(dy_activity_user_login_username);    //设置参照的view（体现在它的下边，与他左边对齐）
        // A modal popup takes input focus until it is dismissed, so taps outside it close it
        // instead of reaching the fields.
        listPopupWindow.setModal(true);//设置是否是模式
        listPopupWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The position indexes the list captured when the popup was built, matching the
                // order of userList.
                final UserInfoBean userInfoBean = user.get(i);
                dy_activity_user_login_username.post(new Runnable() {
                    @Override
                    public void run() {
                        dy_activity_user_login_username.setText(userInfoBean.getAccount());
                        // Focus moves to the username field and the cursor goes to the end of the
                        // chosen account, ready for editing.
                        dy_activity_user_login_username.requestFocus();
                        dy_activity_user_login_username.setSelection(dy_activity_user_login_username.getText().length());
                    }
                });
                dy_activity_user_login_password.post(new Runnable() {
                    @Override
                    public void run() {
                        dy_activity_user_login_password.setText(userInfoBean.getPassword());
                    }
                });

                listPopupWindow.dismiss();
            }
        });
        listPopupWindow.show();
    }
}
