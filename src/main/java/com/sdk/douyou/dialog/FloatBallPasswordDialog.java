/*
 * Lets the logged-in user set a new password from the float ball menu. Both fields are checked
 * locally before the request is sent with the current login token. On success the in-memory login
 * record and the stored account entry are updated with the new password, and the user is returned
 * to the function menu. The dialog cannot be cancelled, so the back button and a successful change
 * are its only exits.
 */
package com.sdk.douyou.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.sdk.douyou.DouYou;
import com.sdk.douyou.bean.UserInfoBean;
import com.sdk.douyou.util.ResourceUtil;
import com.sdk.douyou.util.net.DouYouPostAsyncTask;
import com.sdk.douyou.util.net.IApi;

public class FloatBallPasswordDialog extends Dialog {

    private final Context mContext;
    private final DouYou douYou;

    private EditText etPassword, etConfirm;
    /**
     * Read from the fields on each submit. The success callback later reads password from here.
     */
    private String password, confirm;

    public FloatBallPasswordDialog(Context context, int themeResId) {
        super(context, themeResId);
        mContext = context;
        douYou = DouYou.getInstance();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        setContentView(ResourceUtil.getLayoutId(mContext, "float_ball_password_dialog"));


        etPassword = findViewById(ResourceUtil.getId(mContext, "ball_edit_password"));
        etConfirm = findViewById(ResourceUtil.getId(mContext, "ball_edit_password_confirm"));


        findViewById(ResourceUtil.getId(mContext, "float_ball_modify_password_back")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // Going back reopens the function menu, not the float ball.
                douYou.showFloatFunc(mContext);
            }
        });

        findViewById(ResourceUtil.getId(mContext, "float_ball_modify_password")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                password = etPassword.getText().toString();
                confirm = etConfirm.getText().toString();

                // Checks run in order: password length, then confirm length, then equality.
                // Exactly 6 characters passes; "12345" stops at the first check.
                if (password.length() < 6) {
                    Toast toast = Toast.makeText(mContext, null, Toast.LENGTH_SHORT);
                    toast.setText("密码长度大于6!!!");
                    toast.show();
                } else if (confirm.length() < 6) {
                    Toast toast = Toast.makeText(mContext, null, Toast.LENGTH_SHORT);
                    toast.setText("密码长度大于6!!!");
                    toast.show();
                } else if (!password.equals(confirm)) {
                    Toast toast = Toast.makeText(mContext, null, Toast.LENGTH_SHORT);
                    toast.setText("两次输入不一致");
                    toast.show();
                } else {


                    // The call sends the current token, an empty second argument and the new
                    // password.
                    IApi.getInstance().ballRePassword(
                            DouYou.getInstance().loginSuccessBean.getToken(),
                            "",
                            password,
                            new DouYouPostAsyncTask.HttpGetDataListener() {
                                @Override
                                public void getData(String returnData) {

                                    String account = DouYou.getInstance().loginSuccessBean.getAccount();
                                    DouYou.getInstance().loginSuccessBean.setPassword(password);
                                    // The old stored entry for this account is removed, then a new
                                    // one holding only the account and the new password is saved.
                                    // The entry is replaced rather than edited.
                                    DouYou.getInstance().removeUserByAccount(account);

                                    UserInfoBean userInfoBean = new UserInfoBean();
                                    userInfoBean.setAccount(account);
                                    userInfoBean.setPassword(password);

                                    DouYou.getInstance().setUser(userInfoBean);

                                    Toast toast = Toast.makeText(mContext, null, Toast.LENGTH_SHORT);
                                    toast.setText("修改成功");
                                    toast.show();
                                    DouYou.getInstance().showFloatFunc(mContext);
                                    dismiss();
                                }

                                // On failure the server's message is shown and the dialog stays
                                // open, so the user can edit and resubmit.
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
