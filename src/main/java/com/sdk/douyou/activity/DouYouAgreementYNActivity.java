/*
 * Decides whether the user must accept the agreement before the game starts. On create it opens a
 * preferences file tied to the install channel and checks the DY_TOUTIAO_OPEN meta-data and a
 * saved agreed flag. Then it either goes straight on to the activity named by the SDK param
 * DY_HIDE_ACTIVITY or shows the yes/no panel. Yes saves the flag and goes on; no finishes and
 * exits the process.
 */
package com.sdk.douyou.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meituan.android.walle.WalleChannelReader;
import com.sdk.douyou.Constant;
import com.sdk.douyou.DouYou;
import com.sdk.douyou.util.DouYouSDKTools;
import com.sdk.douyou.util.ResourceUtil;

/**
 * @Description: 做用户协议接入
 */
public class DouYouAgreementYNActivity extends Activity implements View.OnClickListener{

	private TextView dy_activity_agreement_content;
	private TextView dy_activity_agreement_btn_yes;
	private TextView dy_activity_agreement_btn_no;
	private SharedPreferences sharedPreferences;
	private LinearLayout agreement_yn_ll;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceUtil.getLayoutId(this, "douyou_activity_agreement_yn"));
		agreement_yn_ll = (LinearLayout) findViewById(ResourceUtil.getId(this,"agreement_yn_ll"));
		dy_activity_agreement_content = (TextView) findViewById(ResourceUtil.getId(this, "dy_activity_agreement_content"));
		dy_activity_agreement_btn_yes = (TextView) findViewById(ResourceUtil.getId(this, "dy_activity_agreement_btn_yes"));
		dy_activity_agreement_btn_yes.setOnClickListener(this);
		dy_activity_agreement_btn_no = (TextView) findViewById(ResourceUtil.getId(this, "dy_activity_agreement_btn_no"));
		dy_activity_agreement_btn_no.setOnClickListener(this);

		String channel = WalleChannelReader.getChannel(this);
		// The file name is the package name with the channel appended, so the agreed flag is kept
		// per channel; for example, package com.x on channel a uses the file com.xa.
		sharedPreferences = getSharedPreferences (getPackageName () + channel, Context.MODE_PRIVATE);

		dy_activity_agreement_content.setText(DouYouSDKTools.getFromAsset(this, "douyou_agreement.txt"));

		// Defaults to false, so a fresh install or cleared app data shows the panel.
		Boolean agreed = sharedPreferences.getBoolean(Constant.IsFirstTTAgree, false);
		// Only the exact string "0" skips the agreement; any other value goes through the
		// agreement path.
		if ("0".equals(DouYouSDKTools.getMetaData(this, "DY_TOUTIAO_OPEN"))) {
			//不接入协议的请直接传0
			GotoGameMainActivity();
		} else {
			//只有在包含突条还有读取突条协议的选项开启的情况下：
			if (!agreed){
				//第一次弹出
				agreement_yn_ll.setVisibility(View.VISIBLE);
			} else {
				// Already agreed: it goes on only when DY_HIDE_ACTIVITY is non-empty; otherwise it
				// only logs an error and this activity stays open.
				if (!"".equals(DouYou.getInstance().getSDKParams().getString("DY_HIDE_ACTIVITY")) && DouYou.getInstance().getSDKParams().getString("DY_HIDE_ACTIVITY") != null) {
					agreement_yn_ll.setVisibility(View.GONE);
					GotoGameMainActivity ();
				}else {
					Log.e("DouYou","DY_HIDE_ACTIVITY 值有问题");
				}
			}
		}
	}

	// 屏蔽返回键
	@Override
	public void onBackPressed(){

	}

	/**
	 * Starts the class named by DY_HIDE_ACTIVITY inside this app's package, then finishes so
	 * pressing back in the game does not return here.
	 */
	private void GotoGameMainActivity (){
		Intent intent = new Intent();
		intent.setClassName(getPackageName(), DouYou.getInstance().getSDKParams().getString("DY_HIDE_ACTIVITY"));
		startActivity(intent);
		finish();
	}
	@Override
	public void onClick(View view) {
		if (view.getId() == ResourceUtil.getId(this, "dy_activity_agreement_btn_yes")) {
			if (!"".equals(DouYou.getInstance().getSDKParams().getString("DY_HIDE_ACTIVITY")) && DouYou.getInstance().getSDKParams().getString("DY_HIDE_ACTIVITY") != null) {
				agreement_yn_ll.setVisibility(View.GONE);
				// The flag is saved with apply(), an asynchronous write, and only after the target
				// name passes the check. A refused jump therefore asks again on the next launch.
				sharedPreferences.edit().putBoolean(Constant.IsFirstTTAgree, true).apply();
				GotoGameMainActivity();
			}
			else {
				Log.e("DouYou","DY_HIDE_ACTIVITY 值有问题");
			}
		}else if (view.getId() == ResourceUtil.getId(this, "dy_activity_agreement_btn_no")) {
			finish();
			// After finish, System.exit(0) ends the whole process, not just this screen.
			System.exit(0);
		}
	}
}
