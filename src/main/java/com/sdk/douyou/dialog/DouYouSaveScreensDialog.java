/*
 * Shows the account and password saved in SpUtil under the shanyan login keys and asks for a
 * screenshot once the layout is done. After a 15-second countdown or a button tap it saves the
 * account and moves the player on. The button and the final tick run the same steps: save the user
 * in DouYou again, open real-name auth or call enterBefore, cancel the timer and dismiss. The
 * timer runs on a background thread and posts each step to btn, so time and the views change only
 * on the UI thread. DouYou's loginSuccessBean must be set before the dialog is shown.
 */
package com.sdk.douyou.dialog;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DialogFragment;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.sdk.douyou.DouYou;
import com.sdk.douyou.DouYouManage;
import com.sdk.douyou.bean.UserInfoBean;
import com.sdk.douyou.util.LogUtil;
import com.sdk.douyou.util.ResourceUtil;
import com.sdk.douyou.util.ScreenshotUtils;
import com.sdk.douyou.util.SpUtil;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import android.support.v4.app.ActivityCompat;

public class DouYouSaveScreensDialog extends DialogFragment {

    private Activity context;

    private String password;

    private String account;

    private TextView tvAccount;

    private TextView tvPassword;

    private Timer timer;

    private Button btn;

    /**
     * Seconds left; with no initial delay, the first tick shows 14 at once, and the closing steps
     * run on the fifteenth tick, about 14 seconds later.
     */
    private int time = 15;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.context = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Window window = getDialog().getWindow();
        View view = inflater.inflate(ResourceUtil.getLayoutId(context, "screen_shot_dialog"), container);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().setCancelable(false);
        getDialog().setCanceledOnTouchOutside(false);
        // Both values are empty strings when nothing was stored under the key.
        account = SpUtil.getInstance().getString("shanyan_login_account", "");
        password = SpUtil.getInstance().getString("shanyan_login_password", "");
        tvAccount = view.findViewById(ResourceUtil.getId(context, "tv_dy_screen_account"));
        tvPassword = view.findViewById(ResourceUtil.getId(context, "tv_dy_screen_password"));
        tvAccount.setText("账号 ： " + account);
        tvPassword.setText("密码 ： " + password);

        btn = view.findViewById(ResourceUtil.getId(context, "dy_screen_btn"));
        // Runs once tvAccount has been laid out, so the credentials are on screen. Both branches
        // remove the listener, so the body runs only once even though layout passes repeat.
        tvAccount.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                try {
                    // An IOException here is only logged; the permission check below still runs.
                    ScreenshotUtils.copytocustompicturelib(context);
                } catch (IOException e) {
                    e.printStackTrace();
                }

                // Both read and write storage permissions are checked against DouYou's context; if
                // either is missing, the player is asked by toast to take the screenshot by hand.
                if (ActivityCompat.checkSelfPermission(DouYou.getInstance().context, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                        && ActivityCompat.checkSelfPermission(DouYou.getInstance().context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
//                    截图
                    LogUtil.debug("日志: 截图");

                    tvAccount.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                } else {
                    Toast.makeText(context, "您未开启读取或写入权限，请自行截图", Toast.LENGTH_SHORT).show();
                    tvAccount.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
            }
        });


        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any entry for this account is removed before it is saved again with the stored
                // password.
                DouYou.getInstance().removeUserByAccount(account);
                UserInfoBean userInfoBean = new UserInfoBean();
                userInfoBean.setAccount(account);
                userInfoBean.setPassword(password);

                DouYou.getInstance().setUser(userInfoBean);

                // real 0 with a positive authStatus opens real-name auth; any other combination
                // enters through enterBefore.
                if (DouYou.getInstance().loginSuccessBean.getReal() == 0 && DouYou.getInstance().authStatus > 0) {
                    DouYou.getInstance().showRealNameAuth(context);
                } else {
                    DouYouManage.getInstance().enterBefore();
                }
                // Cancelled so that later ticks do not repeat these steps after the tap.
                timer.cancel();
                dismiss();
            }
        });

        timer = new Timer();
        timer.schedule(new TimerTask() {
            @SuppressLint("SetTextI18n")
            @Override
            public void run() {
                btn.post(new Runnable() {
                    @Override
                    public void run() {
                        time--;
                        btn.setText(time + "S后关闭");
                        // At 0 the same steps as the button run, so the player moves on even
                        // without tapping.
                        if (time <= 0) {
                            DouYou.getInstance().removeUserByAccount(account);
                            UserInfoBean userInfoBean = new UserInfoBean();
                            userInfoBean.setAccount(account);
                            userInfoBean.setPassword(password);

                            DouYou.getInstance().setUser(userInfoBean);

                            if (DouYou.getInstance().loginSuccessBean.getReal() == 0 && DouYou.getInstance().authStatus > 0) {
                                DouYou.getInstance().showRealNameAuth(context);
                            } else {
                                DouYouManage.getInstance().enterBefore();
                            }
                            // Cancelling stops further ticks, so time does not go below 0.
                            timer.cancel();
                            dismiss();
                        }
                    }
                });
            }
        }, 0, 1000);

        return view;
    }
}
