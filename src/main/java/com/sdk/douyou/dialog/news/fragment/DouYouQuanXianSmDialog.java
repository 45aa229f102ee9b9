/*
 * A dialog pinned to the top of the window at full width shows the permission explanation layout,
 * ignores cancel attempts and dismisses itself five seconds after onCreate.
 */
package com.sdk.douyou.dialog.news.fragment;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.WindowManager;

import com.sdk.douyou.DouYou;
import com.sdk.douyou.util.ResourceUtil;

/**
 * 授权页面说明的dialog
 *
 */

public class DouYouQuanXianSmDialog extends Dialog {

	private final Context mContext;
	private final DouYou douYou;

	public DouYouQuanXianSmDialog(Context context, int themeId) {
		super(context, themeId);

		this.mContext = context;
		this.douYou =DouYou.getInstance();
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceUtil.getLayoutId(mContext, "douyou_dialog_quanxian_shuoming"));

		// 出现在上方
		getWindow().setGravity(Gravity.TOP);
		// 显示时宽度铺满
		getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
				 WindowManager.LayoutParams.WRAP_CONTENT);

		// Both outside touches and the back key are ignored, so the timed dismiss below is the
		// only way this class closes it.
		setCanceledOnTouchOutside(false);
		setCancelable(false);

		// 5秒后自动关闭
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				// Runs 5000 ms after onCreate, on the looper of the thread that created the
				// Handler. A window already closed with its screen is not dismissed again.
				if (getWindow().getDecorView().isAttachedToWindow()) {
					dismiss();
				}
			}
		}, 5000);
	}

}
