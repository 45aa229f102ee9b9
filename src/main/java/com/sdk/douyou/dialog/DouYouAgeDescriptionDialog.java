/*
 * Shows a modal text dialog with a title, body text and one button. Touching outside and pressing
 * back are both disabled, so the button is the only way to close it. The button reports to the
 * caller's listener and then closes the dialog.
 */
package com.sdk.douyou.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.sdk.douyou.DouYou;
import com.sdk.douyou.util.ResourceUtil;

public class DouYouAgeDescriptionDialog extends Dialog {

  /**
   * Called without a null check on the button click, so callers must pass a non-null listener.
   */
  private DouYouQuanXianListener douYouQuanXianListener;
  private final Context mContext;
  private final DouYou douYou;
  private TextView dy_activity_age_black_btn;
  private TextView dy_activity_age_content;
  private TextView dy_activity_age_titile;
  private String title;
  private String content;
  private static final int SHANYAN_READ_PHONE_STATE = 1000111;

  public DouYouAgeDescriptionDialog(Context context, int themeResId, String title,
      String content, DouYouQuanXianListener douYouQuanXianListener) {
    super(context, themeResId);
    this.mContext = context;
    douYou = DouYou.getInstance();
    this.title = title;
    this.content = content;
    this.douYouQuanXianListener = douYouQuanXianListener;
  }

  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Layout and view ids are resolved by name at runtime through ResourceUtil.
    setContentView(ResourceUtil.getLayoutId(mContext, "douyou_activity_rg_age"));
    setCanceledOnTouchOutside(false);
    this.setCancelable(false);
    dy_activity_age_black_btn = findViewById(
        ResourceUtil.getId(mContext, "dy_activity_age_black_btn"));
    dy_activity_age_content = findViewById(
        ResourceUtil.getId(mContext, "dy_activity_age_content"));
    dy_activity_age_titile = findViewById(
        ResourceUtil.getId(mContext, "dy_activity_age_titile"));
    // A null or empty title or content leaves whatever text the layout already defines.
    if (!TextUtils.isEmpty(title)) {
      dy_activity_age_titile.setText(title);
    }
    if (!TextUtils.isEmpty(content)) {
      dy_activity_age_content.setText(content);
    }

    findViewById(ResourceUtil.getId(mContext, "dy_activity_age_black_btn"))
        .setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            // The listener runs before dismiss, so the dialog is still showing while it runs.
            douYouQuanXianListener.onDouYouFinish();
            DouYouAgeDescriptionDialog.this.dismiss();
          }
        });
  }

  public interface DouYouQuanXianListener {
    void onDouYouFinish();
  }

}
