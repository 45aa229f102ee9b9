/*
 * Binds a phone number to the logged-in account from a dialog that cannot be cancelled. The player
 * first requests a verification code, then submits phone and code with the session token through
 * IApi. sendCode and handleBindEvent each check the phone length before any request. A 60-second
 * countdown, kept in the volatile time field, blocks new code requests until it ends. A successful
 * bind dismisses the dialog; a failure shows the server error and leaves it open for another try.
 */
package com.sdk.douyou.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.sdk.douyou.DouYou;
import com.sdk.douyou.util.ResourceUtil;
import com.sdk.douyou.util.net.DouYouPostAsyncTask;
import com.sdk.douyou.util.net.IApi;

import java.util.Timer;
import java.util.TimerTask;

public class FloatBallBindPhoneDialog extends Dialog {

    private final Context mContext;
    private EditText etPhone;
    private EditText etCode;
    private TextView sendCode;
    private final DouYou douYou;
    /**
     * True while a bind request is in flight; it is reset on every validation failure and in both
     * callbacks, so submit works again afterwards.
     */
    private boolean btnIsClick = false;
    /**
     * Countdown seconds for the code button, where 60 means idle; it is written on the Timer
     * thread and read on the UI thread, hence volatile.
     */
    private volatile int time = 60;
    private ImageView float_ball_bind_phone_back;

    public FloatBallBindPhoneDialog(Context context, int themeId) {
        super(context, themeId);
        this.mContext = context;
        douYou = DouYou.getInstance();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        int layoutFloatBallBindPhoneDialog = ResourceUtil.getLayoutId(mContext,
                "float_ball_bind_phone_dialog");
        setContentView(layoutFloatBallBindPhoneDialog);

        float_ball_bind_phone_back = findViewById(ResourceUtil.getId(mContext, "float_ball_bind_phone_back"));
        // With bind_phone equal to 2 the back view is hidden; since the dialog also ignores back
        // and outside touches, only a successful bind closes it then.
        if (DouYou.getInstance().loginSuccessBean.getBind_phone() == 2) {
            float_ball_bind_phone_back.setVisibility(View.GONE);
        }
        float_ball_bind_phone_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FloatBallBindPhoneDialog.this.dismiss();
            }
        });

        sendCode = findViewById(ResourceUtil.getId(mContext, "forget_password_send_btn"));
        etPhone = findViewById(ResourceUtil.getId(mContext, "bind_phone_number"));
        etCode = findViewById(ResourceUtil.getId(mContext, "float_ball_bind_view"));
        TextView submit = findViewById(ResourceUtil.getId(mContext, "bind_btn"));

        sendCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendCode();
            }
        });
        // 各个组件添加点击事件
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (btnIsClick) {
                    //重复提交
                    return;
                }
                handleBindEvent();
            }
        });
    }

    // 处理绑定事件
    private void handleBindEvent() {
        // Set before validation; each early return below clears it again.
        btnIsClick = true;
        String phoneInputCtx = etPhone.getText().toString();
        // Only the length is checked; for example, a 10-character input is rejected before any
        // request is sent.
        if (phoneInputCtx.length() != 11) {
            // 手机号码错误
            btnIsClick = false;
            Toast toast = Toast.makeText(mContext, null, Toast.LENGTH_LONG);
            toast.setText("手机号码长度不正确!!!");
            toast.show();
            return;
        }
        String codeInputCtx = etCode.getText().toString();
        // The code must be exactly 4 characters long.
        if (codeInputCtx.length() != 4) {
            // 验证码长度不正确
            btnIsClick = false;
            Toast toast = Toast.makeText(mContext, null, Toast.LENGTH_LONG);
            toast.setText("验证码长度不正确!!!");
            toast.show();
            return;
        }
        // The token comes from the current loginSuccessBean, so a login must have completed first.
        IApi.getInstance().ballBindPHone(DouYou.getInstance().loginSuccessBean.getToken(), phoneInputCtx
                , codeInputCtx, new DouYouPostAsyncTask.HttpGetDataListener() {
                    @Override
                    public void getData(String returnData) {
                        Toast toast = Toast.makeText(mContext, null, Toast.LENGTH_LONG);
                        toast.setText("绑定成功");
                        toast.show();
                        btnIsClick = false;
                        dismiss();
                    }

                    @Override
                    public void Fail(String error) {
                        Toast toast = Toast.makeText(mContext, null, Toast.LENGTH_LONG);
                        toast.setText(error);
                        toast.show();
                        btnIsClick = false;
                    }
                });
    }

    private void sendCode() {
        // Any value other than 60 means a countdown is running; the timer puts time back to 60
        // when it reaches 0.
        if (time != 60) {
            Toast toast = Toast.makeText(mContext, null, Toast.LENGTH_LONG);
            toast.setText("信息已发送!!!");
            toast.show();
            return;
        }

        String phoneInputCtx = etPhone.getText().toString();
        // Same 11-character rule as the bind; no request is sent for other lengths.
        if (phoneInputCtx.length() != 11) {
            // 手机号码错误
            Toast toast = Toast.makeText(mContext, null, Toast.LENGTH_LONG);
            toast.setText("手机号码长度不正确!!!");
            toast.show();
            return;
        }
        // blocked until the reply, so a second tap neither asks for a second code nor starts a
        // second timer
        sendCode.setClickable(false);
        IApi.getInstance().sendCode(phoneInputCtx, new DouYouPostAsyncTask.HttpGetDataListener() {
            @Override
            public void getData(String returnData) {
                Toast toast = Toast.makeText(mContext, null, Toast.LENGTH_LONG);
                toast.setText("已发送");
                toast.show();
                // The background is swapped for the countdown and restored when it reaches 0.
                sendCode.setBackground(mContext.getDrawable(ResourceUtil.getDrawableId(mContext, "douyou_btn_bg_modoul")));
                sendCode.setClickable(true);
                // A new Timer is started for each successful send. With delay 0, the first tick
                // brings time to 59 and shows 59s at once; the sixtieth tick, about 59 seconds
                // later, reaches 0.
                Timer timer = new Timer();
                timer.schedule(new TimerTask() {
                    @SuppressLint("SetTextI18n")
                    @Override
                    public void run() {
                        // Decremented on the timer thread; the text update is posted because views
                        // may only be changed on the UI thread.
                        time--;
                        sendCode.post(new Runnable() {
                            @Override
                            public void run() {
                                sendCode.setText(time + "s");
                            }
                        });

                        // At 0 the label is cleared and the original background is restored on the
                        // UI thread.
                        if (time == 0) {
                            sendCode.post(new Runnable() {
                                @Override
                                public void run() {
                                    sendCode.setText("");
                                    sendCode.setBackground(mContext.getDrawable(ResourceUtil.getDrawableId(mContext, "douyou_get_message_phone_btn")));
                                }
                            });
                        }

                        // Cancelling the timer and restoring 60 lets sendCode accept a new
                        // request.
                        if (time == 0) {
                            timer.cancel();
                            time = 60;
                        }

                    }
                }, 0, 1000);
            }

            @Override
            public void Fail(String error) {
                Toast toast = Toast.makeText(mContext, null, Toast.LENGTH_LONG);
                toast.setText(error);
                toast.show();
                // The button is enabled again so the player can retry; time is still 60, so the
                // next tap sends straight away.
                sendCode.setClickable(true);
            }
        });

    }


    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @SuppressLint("SetTextI18n")
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1000) { // 接收到的是发送验证码之后的,结果,
                int arg1 = msg.arg1;
                sendCode.post(new Runnable() {
                    @Override
                    public void run() {
                        sendCode.setText(arg1 + "s");
                    }
                });

                if (arg1 == 0) {
                    sendCode.post(new Runnable() {
                        @Override
                        public void run() {
                            sendCode.setText(ResourceUtil.getStringId(mContext, "send_btn"));
                        }
                    });
                }
            }
        }
    };


}
