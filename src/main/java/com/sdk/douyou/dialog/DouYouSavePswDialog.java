/*
 * Shows the account and password of the new login, read from DouYou's loginSuccessBean, in a
 * transparent dialog that cannot be cancelled. It closes itself after five seconds or when its
 * button is tapped. A java.util.Timer drives the countdown from a background thread and posts each
 * step through timeTv to the UI thread.
 */
package com.sdk.douyou.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DialogFragment;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.sdk.douyou.DouYou;
import com.sdk.douyou.util.ResourceUtil;

import java.util.Timer;
import java.util.TimerTask;

public class DouYouSavePswDialog extends DialogFragment {

    private Activity context;


    private TextView tvAccount;

    private TextView tvPassword;

    private Button dy_screen_btn;

    private Timer timer;

    private TextView timeTv;

    /**
     * Seconds left; changed only inside runnables posted to timeTv, so only the UI thread touches
     * it.
     */
    private int time = 5;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.context = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Window window = getDialog().getWindow();
        View view = inflater.inflate(ResourceUtil.getLayoutId(context, "douyou_dialog_save_psw"), container);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().setCancelable(false);
        getDialog().setCanceledOnTouchOutside(false);
        tvAccount = view.findViewById(ResourceUtil.getId(context, "tv_dy_screen_account"));
        tvPassword = view.findViewById(ResourceUtil.getId(context, "tv_dy_screen_password"));
        timeTv = view.findViewById(ResourceUtil.getId(context, "timeTv"));
        // loginSuccessBean must already be set, as both labels read from it.
        tvAccount.setText("账号 ： " + DouYou.getInstance().loginSuccessBean.getAccount());
        tvPassword.setText("密码 ： " + DouYou.getInstance().loginSuccessBean.getPassword());

        dy_screen_btn = view.findViewById(ResourceUtil.getId(context, "dy_screen_btn"));
        dy_screen_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancelled first so that no later tick runs after the tap.
                timer.cancel();
                dismiss();
            }
        });

        timer = new Timer();
        // The first tick comes after 1000 ms and then one every 1000 ms. The first tick takes time
        // from 5 to 4, and the fifth reaches 0, shows the 0-second text, cancels the timer and
        // dismisses.
        timer.schedule(new TimerTask() {
            @SuppressLint("SetTextI18n")
            @Override
            public void run() {
                timeTv.post(new Runnable() {
                    @Override
                    public void run() {
                        time--;
                        timeTv.setText(time + "秒后游戏自动登录");
                        if (time <= 0) {
                            timer.cancel();
                            dismiss();
                        }
                    }
                });
            }
        }, 1000, 1000);
        return view;
    }
}
