/*
 * Shows the floating ball's function menu: the user's UID, change password, bind phone, switch
 * account, contact support, real-name verification and an optional "more games" entry. Each entry
 * dismisses this dialog and hands off to a DouYou show method, DouYouManage or an activity. The
 * float ball itself is brought back only on cancel or after the support lookup ends. Contact
 * support first fetches a link from the server, then opens it with the system browser chooser.
 */
package com.sdk.douyou.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sdk.douyou.Constant;
import com.sdk.douyou.DouYou;
import com.sdk.douyou.DouYouManage;
import com.sdk.douyou.activity.DouYouBallFuncMoreGamesActivity;
import com.sdk.douyou.util.LogUtil;
import com.sdk.douyou.util.ResourceUtil;
import com.sdk.douyou.util.net.DouYouPostAsyncTask;
import com.sdk.douyou.util.net.IApi;

import org.json.JSONException;
import org.json.JSONObject;

public class FloatBallFuncDialog extends Dialog {

    private final Context mContext;
    private final DouYou douYou;
    /**
     * UID label. It is filled in by a posted Runnable, not directly in onCreate.
     */
    private TextView tv;

    public FloatBallFuncDialog(Context context, int themeResId) {
        super(context, themeResId);
        mContext = context;
        douYou = DouYou.getInstance();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {


        super.onCreate(savedInstanceState);
        // Touching outside cancels the dialog, which fires the cancel listener below and shows the
        // float ball again.
        setCanceledOnTouchOutside(true);
        setContentView(ResourceUtil.getLayoutId(mContext, "float_ball_func_dialog"));

        // Only cancel (outside touch or back) reaches this listener; a plain dismiss() does not.
        // So the menu entries that call dismiss() do not bring the ball back.
        setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                douYou.showFloatBall(mContext);
            }
        });

        tv = findViewById(ResourceUtil.getId(mContext, "tv_uid"));
        tv.post(new Runnable() {
            @Override
            public void run() {
                // The UID comes from the DouYou singleton's login result, read when the Runnable
                // runs.
                tv.setText("UID: " + douYou.loginSuccessBean.getUid());
            }
        });


        findViewById(ResourceUtil.getId(mContext, "ll_mod_pass")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                douYou.showFloatFuncModifyPassword(mContext);
            }
        });

        findViewById(ResourceUtil.getId(mContext, "ll_bind_phone")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                douYou.showFloatFuncBindPhone(mContext);
            }
        });

        findViewById(ResourceUtil.getId(mContext, "ll_check_account")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();

                // The login flags are reset before homeBefore is called, so the flow it starts
                // sees a logged-out state marked as coming from a user switch.
                Constant.isLogin = false;
                Constant.fromQieUser = true;
                DouYouManage.getInstance().homeBefore();

            }
        });


        findViewById(ResourceUtil.getId(mContext, "ll_contact_serv")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog stays open while the request runs. reportGetInfo dismisses it when
                // the response or the error arrives.
                reportGetInfo();
            }
        });

        //实名认证
        LinearLayout real = (LinearLayout) findViewById(ResourceUtil.getId(mContext, "ll_user_real"));
        real.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                douYou.showFloatFuncRealName(mContext);
            }
        });

        //更多游戏
        if (Constant.openMoreGame) {
            findViewById(ResourceUtil.getId(mContext, "ll_more_games")).setVisibility(View.VISIBLE);
        }

        findViewById(ResourceUtil.getId(mContext, "ll_more_games")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // The intent is built with DouYou's stored context but started with this dialog's
                // context.
                mContext.startActivity(new Intent(DouYou.getInstance().context,
                        DouYouBallFuncMoreGamesActivity.class));
            }
        });

    }

    /**
     * Asks the server for support info, using DouYou's ad id. On success the link is opened
     * through an ACTION_VIEW chooser. Whatever the outcome, the float ball is shown again and this
     * dialog is dismissed.
     */
    private void reportGetInfo() {
        IApi.getInstance().reportGetInfo(mContext, DouYou.getInstance().getAdId(), new DouYouPostAsyncTask.HttpGetDataListener() {
            @Override
            public void getData(String returnData) {
                try {
                    LogUtil.debug(returnData);
                    JSONObject jsonObject = new JSONObject(returnData);
                    // A missing or empty kf_link keeps the previous Constant.CONTACT_WAY. A
                    // non-empty one replaces it for later calls too.
                    String kf_link = jsonObject.optString("kf_link", "");
                    if (!kf_link.isEmpty()) {
                        Constant.CONTACT_WAY = kf_link;
                    }
                    LogUtil.debug(Constant.CONTACT_WAY);
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);

                    Uri uri = Uri.parse(Constant.CONTACT_WAY);

                    intent.setData(uri);

                    // If no installed activity can handle the URI, a toast is shown instead of
                    // starting the chooser.
                    if (intent.resolveActivity(mContext.getPackageManager()) != null) {
                        intent.resolveActivity(mContext.getPackageManager());
                        mContext.startActivity(Intent.createChooser(intent, "请选择浏览器"));
                    } else {
                        Toast toast = Toast.makeText(mContext, null, Toast.LENGTH_LONG);
                        toast.setText("链接错误或无浏览器");
                        toast.show();
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }
                douYou.showFloatBall(mContext);
                dismiss();
            }

            @Override
            public void Fail(String error) {

                LogUtil.debug(error);

                douYou.showFloatBall(mContext);
                dismiss();
            }
        });
    }
}
