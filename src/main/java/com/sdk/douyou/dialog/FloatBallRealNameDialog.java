/*
 * Collects a name and an ID card number and submits them for real-name verification with the
 * current login token. Input is checked for length only before the request is sent. On success the
 * login record is marked as verified and the user returns to the function menu. On failure the
 * error is shown and the dialog stays open.
 */
package com.sdk.douyou.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.sdk.douyou.DouYou;
import com.sdk.douyou.util.ResourceUtil;
import com.sdk.douyou.util.net.DouYouPostAsyncTask;
import com.sdk.douyou.util.net.IApi;

public class FloatBallRealNameDialog extends Dialog {

    private final Context mContext;

    private EditText etName, etCard;
    private String name, card;
    public FloatBallRealNameDialog(Context context, int themeResId) {
        super(context, themeResId);
        mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        // The dialog cannot be cancelled, so it closes only through the back button or a
        // successful submit.
        setContentView(ResourceUtil.getLayoutId(mContext, "float_ball_real_name_dialog"));

        findViewById(ResourceUtil.getId(mContext, "float_ball_real_name_back")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                DouYou.getInstance().showFloatFunc(mContext);
            }
        });

        etName = findViewById(ResourceUtil.getId(mContext, "real_name"));
        etCard = findViewById(ResourceUtil.getId(mContext, "real_card"));

        DouYou.getInstance();
        findViewById(ResourceUtil.getId(mContext, "float_ball_real_password")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                name = etName.getText().toString();
                card = etCard.getText().toString();

                // A name needs at least 2 characters. The card number must be 15 to 18 characters
                // inclusive: 18 passes, 14 or 19 reach the final else.
                if (name.length() < 2) {
                    Toast toast = Toast.makeText(mContext, null, Toast.LENGTH_SHORT);
                    toast.setText("姓名输入不正确!!!");
                    toast.show();
                } else if (card.length() >= 15 && card.length() <= 18) {

                    IApi.getInstance().ballRealName(
                            DouYou.getInstance().loginSuccessBean.getToken(),
                            name,
                            card,
                            new DouYouPostAsyncTask.HttpGetDataListener() {
                                @Override
                                public void getData(String returnData) {
                                    Toast toast = Toast.makeText(mContext, null, Toast.LENGTH_SHORT);
                                    toast.setText("实名成功");
                                    toast.show();
                                    // Only the local login record is marked verified (real = 1).
                                    // Other code that reads it will now treat this session as
                                    // verified.
                                    DouYou.getInstance().loginSuccessBean.setReal(1);
                                    DouYou.getInstance().showFloatFunc(mContext);
                                    dismiss();
                                }

                                @Override
                                public void Fail(String error) {
                                    Toast toast = Toast.makeText(mContext, null, Toast.LENGTH_LONG);
                                    toast.setText(error);
                                    toast.show();
                                }
                            });


                } else {
                    Toast toast = Toast.makeText(mContext, null, Toast.LENGTH_SHORT);
                    toast.setText("身份证号输入不正确!!!");
                    toast.show();
                }
            }
        });
    }
}
