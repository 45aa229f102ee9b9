/*
 * Collects a real name and ID card number and submits them to authCard for the logged-in user.
 * DouYou.authStatus decides whether the player may skip: with 1, closing continues into
 * DouYouManage.enterBefore; with 2, the close control is hidden, so only a successful submission
 * leaves the dialog. On success the login bean is marked real and enterBefore runs, so both exits
 * lead into the same entry step.
 */
package com.sdk.douyou.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.sdk.douyou.DouYou;
import com.sdk.douyou.DouYouManage;
import com.sdk.douyou.util.ResourceUtil;
import com.sdk.douyou.util.net.DouYouPostAsyncTask;
import com.sdk.douyou.util.net.IApi;

//实名认证
public class RealNameAuthDialog extends Dialog {

    private final Context mContext;
    /**
     * Singleton cached at construction; read in onCreate only for authStatus.
     */
    private final DouYou douYou;
    private EditText etName, etCard;
    private String name, card;
    /**
     * Reused for both field icons; each drawable is fetched fresh before its bounds are set.
     */
    private Drawable drawable;

    public RealNameAuthDialog(Context context, int themeResId) {
        super(context, themeResId);
        mContext = context;
        douYou = DouYou.getInstance();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getLayoutId(mContext, "real_name_auth_dialog"));
        setCanceledOnTouchOutside(false);
        // Back presses and outside taps are ignored; the only exits are the close text (authStatus
        // 1) and a successful submission.
        setCancelable(false);
        TextView closeText = findViewById(ResourceUtil.getId(mContext, "auth_close"));
        // Any authStatus other than 1 or 2 leaves the close text visible but with no listener, so
        // tapping it does nothing.
        if (douYou.authStatus == 1) {
            closeText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                    DouYouManage.getInstance().enterBefore();
                }
            });
        } else if (douYou.authStatus == 2) {
            closeText.setVisibility(View.GONE);
        }
        etName = findViewById(ResourceUtil.getId(mContext, "auth_name"));
        drawable = mContext.getResources().getDrawable(ResourceUtil.getDrawableId(mContext, "douyou_id_card_user"));
        // setCompoundDrawables uses the drawable's own bounds, unlike the WithIntrinsicBounds
        // variant, so without this 35x35 pixel box the icon would not be drawn.
        drawable.setBounds(0, 0, 35, 35);
        etName.setCompoundDrawables(drawable, null, null, null);
        etCard = findViewById(ResourceUtil.getId(mContext, "auth_card"));
        drawable = mContext.getResources().getDrawable(ResourceUtil.getDrawableId(mContext, "douyou_id_card"));
        drawable.setBounds(0, 0, 35, 35);
        etCard.setCompoundDrawables(drawable, null, null, null);
        Button btSubmit = (Button) findViewById(ResourceUtil.getId(mContext, "auth_btn"));
        btSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                name = etName.getText().toString();
                card = etCard.getText().toString();
                // Only lengths are checked: a name needs at least 2 characters and a card 15 to 18
                // inclusive. For example 16 passes, while 14 or 19 is rejected. Content is not
                // checked.
                if (name.length() < 2) {
                    // The toast is created with no text and filled by setText.
                    Toast toast = Toast.makeText(mContext, null, Toast.LENGTH_SHORT);
                    toast.setText("姓名输入不正确!!!");
                    toast.show();
                } else if (card.length() < 15 || card.length() > 18) {
                    Toast toast = Toast.makeText(mContext, null, Toast.LENGTH_SHORT);
                    toast.setText("身份证号输入不正确!!!");
                    toast.show();
                } else {
                    // The uid is turned into a string by concatenation; requires loginSuccessBean
                    // to be non-null.
                    IApi.getInstance().authCard(DouYou.getInstance().loginSuccessBean.getToken(),""+DouYou.getInstance().loginSuccessBean.getUid(),name,card, new DouYouPostAsyncTask.HttpGetDataListener() {
                        @Override
                        public void getData(String returnData) {
                            Toast toast = Toast.makeText(mContext, null, Toast.LENGTH_SHORT);
                            toast.setText("实名成功");
                            toast.show();
                            // The local flag is set before enterBefore runs, so the entry step
                            // already sees the user as verified.
                            DouYou.getInstance().loginSuccessBean.setReal(1);
                            DouYouManage.getInstance().enterBefore();
                            dismiss();
                        }

                        @Override
                        public void Fail(String error) {
                            Toast toast = Toast.makeText(mContext, null, Toast.LENGTH_LONG);
                            toast.setText(error);
                            toast.show();
                        }
                    });
                }
            }
        });
    }
}
