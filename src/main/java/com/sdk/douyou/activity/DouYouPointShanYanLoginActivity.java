/*
 * Runs the entry login screen that starts one-tap login through ShanyanManagement. From here the
 * user can switch to phone-code login, account login or registration, or open the agreement.
 * Agreement state starts ticked when the DY_TOUTIAO_OPEN meta-data is "0", and the agree image
 * toggles it. Back is disabled, so leaving happens only through the links, each of which finishes
 * this screen.
 */
package com.sdk.douyou.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sdk.douyou.DouYou;
import com.sdk.douyou.shanyan.ShanyanManagement;
import com.sdk.douyou.util.DYUIUtils;
import com.sdk.douyou.util.DouYouSDKTools;
import com.sdk.douyou.util.GameCofigUtil;
import com.sdk.douyou.util.ResourceUtil;
import com.sdk.douyou.util.net.DouYouPostAsyncTask;
import com.sdk.douyou.util.net.IApi;

public class DouYouPointShanYanLoginActivity extends Activity  implements View.OnClickListener {

    private TextView dy_activity_phone_register_login_btn;
    private TextView dy_activity_register_login_point;
    private TextView dy_activity_shanyan_register_login_btn;
    private TextView dy_activity_phone_login_point;
    private ImageView dy_activity_phone_register_login_agree;
    private TextView dy_activity_phone_register_login_agreement;
    /**
     * Toggled by the agree image, and preset to true when DY_TOUTIAO_OPEN is "0"; one-tap login
     * starts only while it is true.
     */
    private boolean isAgree = false;
    private LinearLayout showToast;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DYUIUtils.setWindowSize(this);
        setContentView(ResourceUtil.getLayoutId(this, "douyou_activity_shanyan_phone_login"));
        dy_activity_shanyan_register_login_btn = findViewById(ResourceUtil.getId(this, "dy_activity_shanyan_register_login_btn"));
        dy_activity_shanyan_register_login_btn.setOnClickListener(this);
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
        //DY_TOUTIAO_OPEN 为 0 时默认同意用户协议
        if ("0".equals(DouYouSDKTools.getMetaData(this, "DY_TOUTIAO_OPEN"))) {
            // The flag and the image are set together so the checkbox matches the preset.
            isAgree = true;
            dy_activity_phone_register_login_agree.setImageResource(ResourceUtil.getDrawableId(this, "douyou_point_yes"));
        }
    }

    /**
     * Back is disabled, so the switch links are the way out of this screen.
     */
    @Override
    public void onBackPressed() {
        //屏蔽按返回
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == ResourceUtil.getId(this, "dy_activity_shanyan_register_login_btn")) {
            if (isAgree) {
                // Passes the app id from GameCofigUtil and the DouYou context, not this activity,
                // then reports the click and closes this screen.
                ShanyanManagement.getInstance().ShanYanInit(GameCofigUtil.getShanYanAppId(DouYou.getInstance().context),DouYou.getInstance().context);
                h5ReportClick("41");
            } else {
                // The agreement prompt shows for 1.5 s, as on the other login screens.
                showToast.setVisibility(View.VISIBLE);
                showToast.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showToast.setVisibility(View.INVISIBLE);
                    }
                }, 1500);
            }
        } else if (v.getId() == ResourceUtil.getId(this, "dy_activity_phone_register_login_agree")) {
            // The flag and the image are flipped together so they stay in sync.
            if (isAgree) {
                isAgree = false;
                dy_activity_phone_register_login_agree.setImageResource(ResourceUtil.getDrawableId(this, "douyou_point_no"));
            } else {
                dy_activity_phone_register_login_agree.setImageResource(ResourceUtil.getDrawableId(this, "douyou_point_yes"));
                isAgree = true;
            }
        } else if (v.getId() == ResourceUtil.getId(this, "dy_activity_phone_register_login_agreement")) {
            // Opened without finish, so closing the agreement returns here.
            startActivity(new Intent(this, DouYouAgreementActivity.class));
        } else if (v.getId() == ResourceUtil.getId(this, "dy_activity_register_login_point")) {
            // The registration and account-login links replace this screen.
            startActivity(new Intent(this, DouYouPointUserRegisterActivity.class));
            finish();
        } else if (v.getId() == ResourceUtil.getId(this, "dy_activity_phone_login_point")) {
            startActivity(new Intent(this, DouYouPointLoginActivity.class));
            finish();
        } else if (v.getId() == ResourceUtil.getId(this, "dy_activity_phone_register_login_btn")) {
            // The phone-code screen replaces this one, and its back image leads to
            // DouYouPointLoginActivity rather than here.
            startActivity(new Intent(this, DouYouPointPhoneLoginActivity.class));
            finish();
        }
    }

    /**
     * 点击上报
     */

    private void h5ReportClick(String location_id) {

        //点击上报
        IApi.getInstance().h5ReportClick(this, DouYou.getInstance().getAdId(), location_id, "", new DouYouPostAsyncTask.HttpGetDataListener() {
            // Both callbacks are empty, so report results are ignored.
            @Override
            public void getData(String returnData) {

            }

            @Override
            public void Fail(String error) {

            }
        });
        //在这个位置 关闭界面
        if ("41".equals(location_id)) {
            // Only id "41" closes the screen, right after the report is queued.
            finish();
        }
    }
}
