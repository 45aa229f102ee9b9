/*
 * First-login choice screen that routes to phone registration, account login, or the agreement
 * page, with a toggle for consent to the agreements. isAgree starts true, and tapping the check
 * image flips it and swaps its drawable. Visitor play never registers anyone: it says visitor
 * registration is closed when consent is given, and otherwise asks the user to tick the
 * agreements. Phone registration and account login open whatever isAgree holds. The back image
 * leads to account login, and the back key does nothing.
 */
package com.sdk.douyou.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.sdk.douyou.util.DYUIUtils;
import com.sdk.douyou.util.ResourceUtil;

/**
 * 首次登录
 * **/
public class DouYouFirstLoginActivity extends Activity implements View.OnClickListener{
    //返回
    private ImageView dy_activity_first_login_back;
    //手机号注册
    private TextView dy_activity_login_phone_register;
    //游客注册
    private TextView dy_activity_login_visitor_play;
    //账号密码登录
    private TextView dy_activity_login_user;
    //是否同意
    private ImageView dy_activity_first_login_agree;
    //是否同意
    private Boolean isAgree = true;
    //协议
    private TextView dy_activity_first_login_agreement;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DYUIUtils.setWindowSize(this);
        setContentView(ResourceUtil.getLayoutId(this,"douyou_activity_first_login"));
        dy_activity_first_login_back = (ImageView) findViewById(ResourceUtil.getId(this,"dy_activity_first_login_back"));
        dy_activity_first_login_back.setOnClickListener(this);
        dy_activity_login_phone_register = (TextView) findViewById(ResourceUtil.getId(this,"dy_activity_login_phone_register"));
        dy_activity_login_phone_register.setOnClickListener(this);
        dy_activity_login_visitor_play = (TextView) findViewById(ResourceUtil.getId(this,"dy_activity_login_visitor_play"));
        dy_activity_login_visitor_play.setOnClickListener(this);
        dy_activity_login_user = (TextView) findViewById(ResourceUtil.getId(this,"dy_activity_login_user"));
        dy_activity_login_user.setOnClickListener(this);
        dy_activity_first_login_agree = (ImageView) findViewById(ResourceUtil.getId(this,"dy_activity_first_login_agree"));
        dy_activity_first_login_agree.setOnClickListener(this);
        dy_activity_first_login_agreement = (TextView) findViewById(ResourceUtil.getId(this,"dy_activity_first_login_agreement"));
        dy_activity_first_login_agreement.setOnClickListener(this);
    }

    /**
     * Ignoring the back key keeps the user on this screen until one of the options is chosen.
     */
    @Override
    public void onBackPressed() { //点击手机物理返回键
        //不执行父类点击事件
    }

    @Override
    public void onClick(View view) {
        if(view.getId()==ResourceUtil.getId(this,"dy_activity_first_login_back")){ //返回
            startActivity(new Intent(DouYouFirstLoginActivity.this,DouYouUserLoginActivity.class));
            finish();
        }else if(view.getId()==ResourceUtil.getId(this,"dy_activity_login_phone_register")){ //手机号注册
            // Finishing here means leaving registration does not return to this screen.
            startActivity(new Intent(DouYouFirstLoginActivity.this,DouYouPhoneRegisterLoginActivity.class));
            finish();
        }else if(view.getId()==ResourceUtil.getId(this,"dy_activity_login_visitor_play")){ //游客试玩
            // Both branches only show a toast; isAgree just chooses which message appears.
            if(isAgree){
                Toast.makeText(DouYouFirstLoginActivity.this, "已关闭游客注册", Toast.LENGTH_SHORT).show();
            }else{
                Toast.makeText(DouYouFirstLoginActivity.this, "请先勾选同意《用户协议》和《隐私协议》", Toast.LENGTH_SHORT).show();
            }
        }else if(view.getId()==ResourceUtil.getId(this,"dy_activity_login_user")){ //账号密码登陆
            startActivity(new Intent(DouYouFirstLoginActivity.this,DouYouUserLoginActivity.class));
            finish();
        }else if(view.getId()==ResourceUtil.getId(this,"dy_activity_first_login_agree")){ //是否同意
            // The flag and the drawable change together, so the image always shows the current
            // consent state.
            if(isAgree){
                isAgree = false;
                dy_activity_first_login_agree.setImageResource(ResourceUtil.getDrawableId(this,"douyou_round_disagree"));
            }else{
                dy_activity_first_login_agree.setImageResource(ResourceUtil.getDrawableId(this,"douyou_round_agree"));
                isAgree = true;
            }
        }else if(view.getId()==ResourceUtil.getId(this,"dy_activity_first_login_agreement")){ //协议
            // No finish here, so closing the agreement page returns to this screen with its
            // consent state unchanged.
            startActivity(new Intent(DouYouFirstLoginActivity.this,DouYouAgreementActivity.class));
        }
    }
}
