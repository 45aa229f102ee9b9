/*
 * Shows a top-anchored banner that cannot be cancelled, with the first saved account, and logs
 * that account in automatically when a three-second CountDownTimer ends, unless the player taps
 * the banner first. onCreateView reads the first saved user and either starts the timer or, if the
 * account or password is empty, closes itself and opens the account login. A tap cancels the timer
 * and opens DouYouPointLoginActivity instead. When the timer finishes, LoginGoing sends the
 * credentials through IApi and stores the parsed LoginSuccessBean on the DouYou singleton. It then
 * routes to real-name auth or game entry and saves the account again; failures fall back to the
 * other login screens.
 */
package com.sdk.douyou.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sdk.douyou.DouYou;
import com.sdk.douyou.DouYouManage;
import com.sdk.douyou.activity.DouYouPointLoginActivity;
import com.sdk.douyou.bean.LoginSuccessBean;
import com.sdk.douyou.bean.UserInfoBean;
import com.sdk.douyou.util.ResourceUtil;
import com.sdk.douyou.util.SpUtil;
import com.sdk.douyou.util.net.DouYouPostAsyncTask;
import com.sdk.douyou.util.net.IApi;

import org.json.JSONException;
import org.json.JSONObject;

public class DouYouQuickLoginDialog extends DialogFragment implements View.OnClickListener {

    private Activity context;
    private Handler mHandler;
    private TextView dy_dialog_quick_login_account;
    private UserInfoBean userInfoBean;
    private LinearLayout dy_dialog_quick_login_LL;
    /**
     * Runs for 3000 ms with a tick every 1000 ms; userInfoBean must be set before start, because
     * onFinish reads it. It is started only from onCreateView and cancelled only by onClick.
     */
    private CountDownTimer countDownTimer = new CountDownTimer(3000, 1000) {

        @Override
        public void onTick(long millisUntilFinished) {
            // Once a tick reports 1000 ms or less, the row stops taking taps, so in the last
            // second onClick can no longer cancel the login that onFinish is about to send.
            if (millisUntilFinished <= 1000) {
                dy_dialog_quick_login_LL.setClickable(false);
            }
        }

        @Override
        public void onFinish() {
            // Sends the account and password of the first saved user, the same entry whose account
            // the banner shows.
            LoginGoing(userInfoBean.getAccount(), userInfoBean.getPassword());
        }
    };


    @Override
    public void onStart() {
        super.onStart();
        //居顶部
        Dialog dialog = getDialog();
        Window window = dialog.getWindow();
        // Anchors the window to the top of the screen instead of the default centre.
        window.setGravity(Gravity.TOP);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // setStyle has to run before the fragment builds its dialog, which is why it sits in
        // onAttach; the theme is looked up by name through ResourceUtil.
        setStyle(DialogFragment.STYLE_NO_FRAME, ResourceUtil.getStyleId(activity, "dy_theme"));
        this.context = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Neither back nor an outside touch closes the banner, so it ends only by a tap, by the
        // auto login, or by the fallback branch below.
        setCancelable(false);
        getDialog().setCanceledOnTouchOutside(false);

        View view = inflater.inflate(ResourceUtil.getLayoutId(context, "douyou_quick_login_dialog"), container);

        dy_dialog_quick_login_LL = view.findViewById(ResourceUtil.getId(context, "dy_dialog_quick_login_LL"));
        dy_dialog_quick_login_LL.setOnClickListener(this);
        dy_dialog_quick_login_account = view.findViewById(ResourceUtil.getId(context, "dy_dialog_quick_login_account"));
        // Created on the thread building the view, the main thread; it serves only the deferred
        // dismiss below.
        mHandler = new Handler();


        // Takes the first stored user; the auto login always targets this entry.
        userInfoBean = DouYou.getInstance().getUser().get(0);
        // Both fields must be non-empty to log in automatically; for example, a saved account with
        // an empty password takes the else branch and opens the account login screen instead.
        if (!userInfoBean.getAccount().isEmpty() && !userInfoBean.getPassword().isEmpty()) {
            dy_dialog_quick_login_account.setText(userInfoBean.getAccount());
            countDownTimer.start();
        } else {
            // Posted, as the dialog cannot be dismissed while its view is being created.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    dismiss();
                }
            });
            DouYou.getInstance().showAccountLogin(DouYou.getInstance().context);
        }
        return view;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == ResourceUtil.getId(context, "dy_dialog_quick_login_LL")) {
            // Cancelled before dismissing so that onFinish cannot still log in after the player
            // chose another login route.
            countDownTimer.cancel();
            dismiss();
            // Started from DouYou's stored context rather than from this fragment, which is
            // dismissed on the line above.
            DouYou.getInstance().context.startActivity(new Intent(DouYou.getInstance().context, DouYouPointLoginActivity.class));
        }
    }

    private void LoginGoing(String account, String password) {
        // DouYou's ad id is sent along with the credentials; every callback path below ends by
        // dismissing the banner.
        IApi.getInstance().accountLogin(context, account, password,
                DouYou.getInstance().getAdId(), new DouYouPostAsyncTask.HttpGetDataListener() {
                    @Override
                    public void getData(String returnData) {
                        try {
                            JSONObject objdata = new JSONObject(returnData);
                            // optInt and optString give 0 and an empty string for missing keys, so
                            // a reply without them still yields a bean; only text that is not
                            // valid JSON reaches the catch.
                            int uid = objdata.optInt("uid");
                            int real = objdata.optInt("real");
                            int is_bind_phone = objdata.optInt("is_bind_phone");
                            String token = objdata.optString("token");

                            SpUtil.getInstance().putInt("phone_login_habituation", 1);

                            LoginSuccessBean loginSuccessBean = new LoginSuccessBean();
                            loginSuccessBean.setUid(uid);
                            loginSuccessBean.setReal(real);
                            loginSuccessBean.setIs_bind_phone(is_bind_phone);
                            loginSuccessBean.setToken(token);

                            loginSuccessBean.setAccount(account);
                            loginSuccessBean.setPassword(password);

                            loginSuccessBean.setShow_official_link(objdata.optInt("show_official_link", 0));
                            loginSuccessBean.setBind_phone(objdata.optInt("bind_phone", 0));
                            loginSuccessBean.setOfficial_link(objdata.optString("official_link", ""));

                            // Stored before the branch below, which reads real back from the
                            // singleton.
                            DouYou.getInstance().loginSuccessBean = loginSuccessBean;

                            //登陆成功
                            if (DouYou.getInstance().loginSuccessBean.getReal() == 0 && DouYou.getInstance().authStatus > 0) {
                                DouYou.getInstance().showRealNameAuth(context);
                            } else {
                                DouYouManage.getInstance().enterBefore();
                            }

                            // Any existing entry for the account is removed first, then the
                            // account is saved again with the password that just succeeded.
                            DouYou.getInstance().removeUserByAccount(account);

                            UserInfoBean userInfoBean = new UserInfoBean();
                            userInfoBean.setAccount(account);
                            userInfoBean.setPassword(password);

                            DouYou.getInstance().setUser(userInfoBean);

                            dismiss();

                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A reply that cannot be parsed falls back to
                            // DouYouPointLoginActivity, started through this fragment before it
                            // dismisses.
                            startActivity(new Intent(context, DouYouPointLoginActivity.class));
                            dismiss();
                        }
                    }

                    @Override
                    public void Fail(String error) {
                        // The server's error text is shown, then the player is sent to the manual
                        // account login.
                        Toast.makeText(context, error, Toast.LENGTH_SHORT).show();
                        dismiss();
                        DouYou.getInstance().showAccountLogin(DouYou.getInstance().context);
                    }
                });
    }

}
