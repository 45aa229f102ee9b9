/*
 * Shows the agreement text read from the asset douyou_agreement.txt in a window sized by
 * DYUIUtils.setWindowSize, and closes when its single button is tapped. Layout and views are found
 * by resource name through ResourceUtil instead of generated R fields.
 */
package com.sdk.douyou.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.sdk.douyou.util.DYUIUtils;
import com.sdk.douyou.util.DouYouSDKTools;
import com.sdk.douyou.util.ResourceUtil;

public class DouYouAgreementActivity extends Activity implements View.OnClickListener {

	private TextView dy_activity_agreement_content;
	private TextView dy_activity_agreement_btn;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DYUIUtils.setWindowSize(this);
		setContentView(ResourceUtil.getLayoutId(this, "douyou_activity_agreement"));
		dy_activity_agreement_content = (TextView) findViewById(ResourceUtil.getId(this, "dy_activity_agreement_content"));
		dy_activity_agreement_btn = (TextView) findViewById(ResourceUtil.getId(this, "dy_activity_agreement_btn"));
		dy_activity_agreement_content.setText(DouYouSDKTools.getFromAsset(this, "douyou_agreement.txt"));
		dy_activity_agreement_btn.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		// The button id is looked up by name on each click; any other view routed to this listener
		// is ignored.
		if (view.getId() == ResourceUtil.getId(this, "dy_activity_agreement_btn")) {
			finish();
		}
	}

}
