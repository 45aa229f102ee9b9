/*
 * Shows a prompt that a player must complete real-name verification, with the key phrase rendered
 * in red through Html.fromHtml, and offers two exits. Switching account sets the login flags in
 * Constant, hands control to the manager's homeBefore and closes the screen. Choosing verification
 * opens RealNameAuthDialog and closes the screen right away.
 */
package com.sdk.douyou.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.sdk.douyou.Constant;
import com.sdk.douyou.DouYou;
import com.sdk.douyou.DouYouManage;
import com.sdk.douyou.dialog.RealNameAuthDialog;
import com.sdk.douyou.util.DYUIUtils;
import com.sdk.douyou.util.ResourceUtil;

public class DouYouSwitchRealNameActivity extends Activity implements View.OnClickListener {
    private TextView dy_activity_switch;
    private TextView dy_activity_realname;
    private TextView douyou_realname_tip_tv;
    private RealNameAuthDialog authDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DYUIUtils.setWindowSize(DouYouSwitchRealNameActivity.this);
        setContentView(ResourceUtil.getLayoutId(DouYouSwitchRealNameActivity.this, "douyou_activity_realname_switch"));
        dy_activity_switch = findViewById(ResourceUtil.getId(DouYouSwitchRealNameActivity.this, "dy_activity_switch"));
        dy_activity_switch.setOnClickListener(this);
        dy_activity_realname = findViewById(ResourceUtil.getId(DouYouSwitchRealNameActivity.this, "dy_activity_realname"));
        dy_activity_realname.setOnClickListener(this);
        douyou_realname_tip_tv = findViewById(ResourceUtil.getId(DouYouSwitchRealNameActivity.this, "douyou_realname_tip_tv"));
        // Html.fromHtml collapses plain leading spaces, so &nbsp; entities provide the first-line
        // indent.
        String tipText = "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;根据国家新闻出版署发布的《关于防止未成年人沉迷网络游戏的通知》规定, 游戏玩家需进行<font color='#f53f3f'>实名认证</font>";
        douyou_realname_tip_tv.setText(Html.fromHtml(tipText));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == ResourceUtil.getId(DouYouSwitchRealNameActivity.this, "dy_activity_switch")) {
            // Flags are set before homeBefore runs.
            Constant.isLogin = false;
            Constant.fromQieUser = true;
            DouYouManage.getInstance().homeBefore();
            finish();
        }else if (v.getId() == ResourceUtil.getId(DouYouSwitchRealNameActivity.this, "dy_activity_realname")) {
                // The dialog is created with the SDK's stored context rather than this activity,
                // and the activity finishes immediately after showing it.
                authDialog = new RealNameAuthDialog(DouYou.getInstance().context, ResourceUtil.getStyleId(DouYou.getInstance().context, "CustomDialog"));
                authDialog.show();
                finish();
        }
    }
}
