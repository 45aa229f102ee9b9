/*
 * Shows the logged-in user's account page inside a floating-ball dialog, switching among panels of
 * one inflated layout: the home index, password change, phone binding, real-name check and
 * recharge history. onCreateView binds every view and wires each panel once. After that, onClick
 * sets the title text and calls hideAllFrameLayout before showing the chosen panel; the title must
 * be set first because that helper reads it. Account data comes from the DouYou singleton's
 * loginSuccessBean and from static fields on Constant, which getBallIsReal refreshes from the
 * server. Tapping the avatar starts a photo flow of permission, camera or gallery, crop activity
 * and a multipart upload on a background thread, with the steps joined through onActivityResult.
 */
package com.sdk.douyou.dialog.news.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannedString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sdk.douyou.Constant;
import com.sdk.douyou.DouYou;
import com.sdk.douyou.activity.DouYouClipImageActivity;
import com.sdk.douyou.activity.DouYouPlatformRatioActivity;
import com.sdk.douyou.bean.OrdersListBean;
import com.sdk.douyou.bean.UserInfoBean;
import com.sdk.douyou.dialog.DouYouAgeDescriptionDialog;
import com.sdk.douyou.util.DouYouSimulatorCheck;
import com.sdk.douyou.util.FileUtil;
import com.sdk.douyou.util.LogUtil;
import com.sdk.douyou.util.ResourceUtil;
import com.sdk.douyou.util.TimeUtil;
import com.sdk.douyou.util.net.DouYouPostAsyncTask;
import com.sdk.douyou.util.net.IApi;
import com.sdk.douyou.util.view.ChildClickableLinearLayout;
import com.sdk.douyou.util.view.clip.CircleImageView;
import com.sdk.douyou.util.view.xlist.XListView;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PersonalFragment extends Fragment implements View.OnClickListener {

    /**
     * Pieces of the multipart/form-data body that upLoadFile writes by hand. boundary is also sent
     * in the Content-Type header, so the body delimiters and the header always use the same value.
     */
    private static final String twoHyphens = "--";
    private static final String boundary = "android";
    private static final String nextLine = "\r\n";
    /**
     * The first three codes route onActivityResult and the two permission codes route
     * onRequestPermissionsResult. Each dispatch is a plain equality test, so all five values must
     * stay distinct.
     */
    private static final int REQUEST_CAPTURE = 100;
    private static final int REQUEST_PICK = 101;
    private static final int REQUEST_CROP_PHOTO = 102;
    private static final int READ_EXTERNAL_STORAGE_REQUEST_CODE = 103;
    private static final int WRITE_EXTERNAL_STORAGE_REQUEST_CODE = 104;
    /**
     * Message codes read by handler: LOAD_SUCCESS decodes a local image into the avatar, and
     * LOAD_ERROR shows a toast.
     */
    private static final int LOAD_SUCCESS = 1;
    private static final int LOAD_ERROR = -1;

    private Activity activity;
    private TextView dy_ball_personal_title;
    private ImageView dy_ball_recharge_ratio_tip;
    private ImageView dy_ball_personal_back;
    private LinearLayout dy_ball_personal_lly;
    private LinearLayout dy_ball_goods_lly;
    private ImageView dy_ball_bind_phone_im;
    private TextView dy_ball_bind_phone_text;
    private RelativeLayout dy_ball_change_password, dy_ball_bind_phone, dy_ball_real_name, dy_ball_money_note, dy_ball_out_user;
    private RelativeLayout douyou_ball_head_person_h;
    private CircleImageView roundImageView;
    private TextView dy_ball_recharge_ratio, dy_ball_platform_ratio;
    private TextView douyou_ball_phone_tv, douyou_ball_idcard_tv;
    private ImageView douyou_ball_idcard_im;
    private TextView dyBallUid;
    private FrameLayout indexFrameLayout;
    private FrameLayout pwFrameLayout;
    private FrameLayout bpFrameLayout;

    private TextView banNum;

    private EditText etPassword, etConfirm;
    private EditText etPhone, etCode;
    private TextView sendCode, submit;
    private EditText ball_edit_old_password;

    /**
     * Output file for a camera shot. gotoCamera assigns it and onActivityResult reads it again for
     * REQUEST_CAPTURE, so the capture result depends on gotoCamera having run earlier in this same
     * instance.
     */
    private File tempFile;

    private LinearLayout.LayoutParams person_h_Params;
    /**
     * Guard for the bind-phone submit. handleBindEvent sets it at the start and clears it on every
     * validation failure and on both network outcomes, so taps made while a request is pending are
     * dropped.
     */
    private boolean btnIsClick = false;
    /**
     * Seconds left in the resend countdown, where 60 means idle. sendCode treats any other value
     * as a countdown in progress and will not request another code.
     */
    private int time = 60;

    /**
     * Backing list shared with ordersListAdapter. getOrderList appends to it, and opening the
     * history panel or pulling to refresh clears it.
     */
    private List<OrdersListBean> list = new ArrayList<>();
    private FrameLayout olFramelayout;
    private XListView dy_ball_orders_list;
    private Handler mHandlerOl;
    private OrdersListAdapter ordersListAdapter;
    /**
     * Page number passed to getOrderList. It is reset to 1 on open and on refresh, and onLoadMore
     * raises it by one.
     */
    private int page = 1;
    private ChildClickableLinearLayout dy_ball_personal_ol_LL;
    private FrameLayout rmFrameLayout;
    private LinearLayout dy_ball_personal_rm_no;
    private EditText etRmName, etRmCard;
    private TextView btRmSubmit, dy_ball_personal_rm_value;
    private LinearLayout dy_ball_personal_rm_yes;
    private ImageView bindPhoneRed, realNameRed;

    /**
     * Handles messages on the main thread. For LOAD_SUCCESS it reads pic.jpg from the root of
     * external storage and puts it in the avatar; if the file is missing, the exception is printed
     * and the avatar is left as it was.
     */
    private Handler handler = new Handler() {

        public void handleMessage(Message msg) {
            switch (msg.what) {
                case LOAD_SUCCESS:
                    File imageFile = new File(Environment.getExternalStorageDirectory(), "pic.jpg");
                    try {
                        FileInputStream fis = new FileInputStream(imageFile);
                        Bitmap bitmap = BitmapFactory.decodeStream(fis);

                        roundImageView.setImageBitmap(bitmap);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                    break;
                case LOAD_ERROR:
                    Toast.makeText(activity, "头像加载失败", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity = getActivity();
        // The layout and every view id below are looked up by resource name through ResourceUtil,
        // not by generated R constants. Inflation uses a null parent.
        View v = LayoutInflater.from(getActivity()).inflate(ResourceUtil.getLayoutId(getActivity(), "douyou_ball_personal_center"), null);
        LogUtil.debug("PersonalFragment-----------------");
        dy_ball_personal_title = v.findViewById(ResourceUtil.getId(getActivity(), "dy_ball_personal_title"));
        dy_ball_personal_back = v.findViewById(ResourceUtil.getId(getActivity(), "dy_ball_personal_back"));
        dy_ball_personal_back.setOnClickListener(this);

        roundImageView = v.findViewById(ResourceUtil.getId(getActivity(), "dy_ball_personal_image"));
        roundImageView.setOnClickListener(this);
        // The stored head URL is loaded into the avatar only when it is non-empty; otherwise the
        // layout's default image stays.
        if (!DouYou.getInstance().loginSuccessBean.getDy_user_head().isEmpty()) {
            roundImageView.setImageURL(DouYou.getInstance().loginSuccessBean.getDy_user_head());
        }
        dyBallUid = v.findViewById(ResourceUtil.getId(getActivity(), "dy_ball_uids"));
        dyBallUid.setText("ID:" + DouYou.getInstance().loginSuccessBean.getUid());
        dy_ball_goods_lly = v.findViewById(ResourceUtil.getId(getActivity(), "dy_ball_goods_lly"));
        // The platform-currency area is shown only when the status flag equals 1. Any other value
        // leaves it as the layout declares it.
        if (Constant.platform_currency_status == 1) {
            dy_ball_goods_lly.setVisibility(View.VISIBLE);
        }
        dy_ball_platform_ratio = v.findViewById(ResourceUtil.getId(getActivity(), "dy_ball_platform_ratio"));
        dy_ball_platform_ratio.setText("平台币余额:" + Constant.platform_currency);
        dy_ball_recharge_ratio_tip = v.findViewById(ResourceUtil.getId(getActivity(), "dy_ball_recharge_ratio_tip"));
        dy_ball_recharge_ratio_tip.setOnClickListener(this);
        dy_ball_recharge_ratio = v.findViewById(ResourceUtil.getId(getActivity(), "dy_ball_recharge_ratio"));
        dy_ball_recharge_ratio.setOnClickListener(this);
        dy_ball_change_password = v.findViewById(ResourceUtil.getId(getActivity(), "dy_ball_change_password"));
        dy_ball_change_password.setOnClickListener(this);
        dy_ball_bind_phone = v.findViewById(ResourceUtil.getId(getActivity(), "dy_ball_bind_phone"));
        dy_ball_bind_phone.setOnClickListener(this);
        dy_ball_real_name = v.findViewById(ResourceUtil.getId(getActivity(), "dy_ball_real_name"));
        dy_ball_real_name.setOnClickListener(this);
        dy_ball_money_note = v.findViewById(ResourceUtil.getId(getActivity(), "dy_ball_money_note"));
        dy_ball_money_note.setOnClickListener(this);
        dy_ball_out_user = v.findViewById(ResourceUtil.getId(getActivity(), "dy_ball_out_user"));
        dy_ball_out_user.setOnClickListener(this);
        douyou_ball_head_person_h = v.findViewById(ResourceUtil.getId(getActivity(), "douyou_ball_head_person_h"));
        dy_ball_personal_lly = v.findViewById(ResourceUtil.getId(getActivity(), "dy_ball_personal_lly"));
        bindPhoneRed = v.findViewById(ResourceUtil.getId(getActivity(), "dy_ball_bind_phone_red"));
        dy_ball_bind_phone_im = v.findViewById(ResourceUtil.getId(getActivity(), "dy_ball_bind_phone_im"));
        douyou_ball_phone_tv = v.findViewById(ResourceUtil.getId(getActivity(), "douyou_ball_phone_tv"));
        // When a phone number is on record, it is shown and the red dot and bind arrow are hidden.
        // The bind panel can still be opened.
        if (!TextUtils.isEmpty(Constant.user_info_phone)) {
            douyou_ball_phone_tv.setVisibility(View.VISIBLE);
            douyou_ball_phone_tv.setText(Constant.user_info_phone);
            bindPhoneRed.setVisibility(View.GONE);
            dy_ball_bind_phone_im.setVisibility(View.GONE);
        }
        douyou_ball_idcard_im = v.findViewById(ResourceUtil.getId(getActivity(), "douyou_ball_idcard_im"));
        douyou_ball_idcard_tv = v.findViewById(ResourceUtil.getId(getActivity(), "douyou_ball_idcard_tv"));
        // A non-empty stored ID card swaps the real-name arrow for the status text. An empty or
        // null value keeps the arrow.
        if (!TextUtils.isEmpty(Constant.user_info_idcard)) {
            douyou_ball_idcard_im.setVisibility(View.GONE);
            douyou_ball_idcard_tv.setVisibility(View.VISIBLE);
        }
        realNameRed = v.findViewById(ResourceUtil.getId(getActivity(), "dy_ball_real_name_red"));
        // real == 1 hides the real-name red dot. A successful submit in rmFrameLayoutView also
        // sets real to 1, so both paths agree.
        if (DouYou.getInstance().loginSuccessBean.getReal() == 1) {
            realNameRed.setVisibility(View.GONE);
        }
        dy_ball_bind_phone_text = v.findViewById(ResourceUtil.getId(getActivity(), "dy_ball_bind_phone_text"));
        banNum = v.findViewById(ResourceUtil.getId(getActivity(), "dy_ball_ban_num"));
        banNum.setText(Constant.sdkBan);
        indexFrameLayout = v.findViewById(ResourceUtil.getId(getActivity(), "dy_ball_personal_index"));
        pwFrameLayout = v.findViewById(ResourceUtil.getId(getActivity(), "dy_ball_personal_pw"));
        // Each panel helper finds its own children under v and attaches listeners. They run once
        // per view creation, so fields such as etPassword and etRmName are bound before any click
        // can reach onClick.
        pwFrameLayoutView(v);
        bpFrameLayout = v.findViewById(ResourceUtil.getId(getActivity(), "dy_ball_personal_bp"));
        bpFrameLayoutView(v);
        rmFrameLayout = v.findViewById(ResourceUtil.getId(getActivity(), "dy_ball_personal_rm"));
        rmFrameLayoutView(v);
        olFramelayout = v.findViewById(ResourceUtil.getId(getActivity(), "dy_ball_personal_ol"));
        olFramelayoutView(v);

        return v;
    }

    /**
     * Chooses the header from the current title text. With the home title it hides the title,
     * shows the main info block and puts white_ellipse behind the avatar. With any other title it
     * shows the title and uses the douyou_ball_head background. It then hides all five panels and
     * shows the back button; callers show the panel they want afterwards and, for home, hide the
     * back button again.
     */
    private void hideAllFrameLayout() {
        if (dy_ball_personal_title.getText().equals("个人中心")) {
            Log.e("DouYou", "hideAllFrameLayout1:" + dy_ball_personal_title.getText().toString());
            dy_ball_personal_title.setVisibility(View.GONE);
            dy_ball_personal_lly.setVisibility(View.VISIBLE);
            douyou_ball_head_person_h.setBackground(getResources().getDrawable(ResourceUtil.getDrawableId(activity, "white_ellipse")));
        } else {
            Log.e("DouYou", "hideAllFrameLayout2:" + dy_ball_personal_title.getText().toString());
            dy_ball_personal_title.setVisibility(View.VISIBLE);
            douyou_ball_head_person_h.setBackground(getResources().getDrawable(ResourceUtil.getDrawableId(getActivity(), "douyou_ball_head")));
        }
        Log.e("DouYou", "hideAllFrameLayout3:" + dy_ball_personal_title.getText().toString());
        indexFrameLayout.setVisibility(View.GONE);
        pwFrameLayout.setVisibility(View.GONE);
        bpFrameLayout.setVisibility(View.GONE);
        rmFrameLayout.setVisibility(View.GONE);
        olFramelayout.setVisibility(View.GONE);
        dy_ball_personal_back.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        // Ids are resolved by name at runtime, so they are not compile-time constants; that is why
        // this is an if-chain rather than a switch.
        if (v.getId() == ResourceUtil.getId(getActivity(), "dy_ball_change_password")) {
            dy_ball_personal_title.setText("修改密码");
            hideAllFrameLayout();
            pwFrameLayout.setVisibility(View.VISIBLE);
            dy_ball_personal_lly.setVisibility(View.GONE);
        } else if (v.getId() == ResourceUtil.getId(getActivity(), "dy_ball_bind_phone")) {
            dy_ball_personal_title.setText("绑定手机");
            hideAllFrameLayout();
            bpFrameLayout.setVisibility(View.VISIBLE);
            dy_ball_personal_lly.setVisibility(View.GONE);
        } else if (v.getId() == ResourceUtil.getId(getActivity(), "dy_ball_real_name")) {
            dy_ball_personal_title.setText("实名认证");
            hideAllFrameLayout();
            rmFrameLayout.setVisibility(View.VISIBLE);
            dy_ball_personal_lly.setVisibility(View.GONE);
            // Opening the real-name panel fetches the user info again so the name, card and button
            // state match the server.
            getBallIsReal();
        } else if (v.getId() == ResourceUtil.getId(getActivity(), "dy_ball_money_note")) {
            dy_ball_personal_title.setText("充值记录");
            hideAllFrameLayout();
            dy_ball_personal_lly.setVisibility(View.GONE);
            // Opening the history always starts again at page 1 with an empty list, of which the
            // adapter is told at once, so rows from earlier visits don't pile up.
            page = 1;
            list.clear();
            ordersListAdapter.notifyDataSetChanged();
            getOrderList(page);
            olFramelayout.setVisibility(View.VISIBLE);
        } else if (v.getId() == ResourceUtil.getId(getActivity(), "dy_ball_out_user")) {
            //切换用户
            activity.finish();
            // The host activity is finished first. The flag is set before showLogout is called, so
            // it is already in place when that call runs.
            Constant.fromQieUser = true;
            DouYou.getInstance().showLogout(DouYou.getInstance().context);
        } else if (v.getId() == ResourceUtil.getId(getActivity(), "dy_ball_personal_image")) {
            changeIcon();
        } else if (v.getId() == ResourceUtil.getId(getActivity(), "dy_ball_personal_back")) {
            // Back returns to home. The title is set before hideAllFrameLayout so the helper picks
            // the home header; then the index is shown, back is hidden and every panel input is
            // cleared.
            dy_ball_personal_title.setText("个人中心");
            hideAllFrameLayout();
            dy_ball_personal_lly.setVisibility(View.VISIBLE);
            indexFrameLayout.setVisibility(View.VISIBLE);
            dy_ball_personal_back.setVisibility(View.GONE);
            etPassword.setText("");
            etConfirm.setText("");
            etPhone.setText("");
            etCode.setText("");
            etRmName.setText("");
            etRmCard.setText("");
        } else if (v.getId() == ResourceUtil.getId(getActivity(), "dy_ball_recharge_ratio")) {
            //平台币交易
            DouYou.getInstance().context.startActivity(new Intent(DouYou.getInstance().context, DouYouPlatformRatioActivity.class));
            activity.finish();
            DouYou.getInstance().showFloatBall(DouYou.getInstance().context);
        } else if (v.getId() == ResourceUtil.getId(getActivity(), "dy_ball_recharge_ratio_tip")) {
            //平台币说明
            String tipText;
            // Tip text from the server wins. The bundled douyou_goods_tip string is used when that
            // text is empty or null, since TextUtils.isEmpty covers both.
            if (!TextUtils.isEmpty(Constant.platform_currency_tips)) {
                tipText = Constant.platform_currency_tips;
            } else {
                tipText = getResources().getString(ResourceUtil.getStringId(activity, "douyou_goods_tip"));
            }
            // The listener is empty, so closing the dialog does nothing beyond dismissing it.
            new DouYouAgeDescriptionDialog(activity, ResourceUtil.getStyleId(DouYou.getInstance().context, "CustomDialog"), "温馨提示", tipText, new DouYouAgeDescriptionDialog.DouYouQuanXianListener() {
                @Override
                public void onDouYouFinish() {

                }
            }).show();
        }
    }

    /**
     * Sets up the password panel by delegating all binding to noShanyan.
     */
    private void pwFrameLayoutView(View v) {
        noShanyan(v);
    }

    /**
     * Binds the password-change fields and attaches the submit listener that checks the input and
     * calls ballRePassword.
     */
    private void noShanyan(View v) {
        etPassword = v.findViewById(ResourceUtil.getId(activity, "ball_edit_password"));
        // Both fields drop focus when the view is built, so the panel opens with no field focused.
        etPassword.clearFocus();
        etPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // Once the new-password field gains focus, its text becomes selectable.
                    etPassword.setTextIsSelectable(true);
                }
            }
        });
        ball_edit_old_password = v.findViewById(ResourceUtil.getId(activity, "ball_edit_old_password"));
        etConfirm = v.findViewById(ResourceUtil.getId(activity, "ball_edit_password_confirm"));
        etConfirm.clearFocus();
        v.findViewById(ResourceUtil.getId(activity, "float_ball_modify_password")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String password = etPassword.getText().toString();
                String confirm = etConfirm.getText().toString();
                // The checks run in order and stop at the first failure: old password at least 6
                // characters, then new password at least 6, then confirmation at least 6, and only
                // then equality. For example, "abc123" and "abc124" pass every length check and
                // fail on equality.
                if (ball_edit_old_password.getText().toString().length() < 6) {
                    Toast.makeText(activity, "请输入原密码!!!", Toast.LENGTH_SHORT).show();
                } else if (password.length() < 6) {
                    Toast.makeText(activity, "密码长度大于6!!!", Toast.LENGTH_SHORT).show();
                } else if (confirm.length() < 6) {
                    Toast.makeText(activity, "密码长度大于6!!!", Toast.LENGTH_SHORT).show();
                } else {
                    if (!password.equals(confirm)) {
                        Toast.makeText(activity, "两次输入不一致", Toast.LENGTH_SHORT).show();
                    } else {
                        // Sends the session token from the login bean with the old and new
                        // passwords. The result arrives in the listener below.
                        IApi.getInstance().ballRePassword(DouYou.getInstance().loginSuccessBean.getToken(),
                                ball_edit_old_password.getText().toString(), password,
                                new DouYouPostAsyncTask.HttpGetDataListener() {
                                    @Override
                                    public void getData(String returnData) {
                                        // On success the stored password is blanked in two places:
                                        // the login bean, and the saved user entry, which is
                                        // removed by account and added again with the same account
                                        // and an empty password. The host then finishes and
                                        // showLogout runs with fromQieUser set, the same path as
                                        // the switch-user button.
                                        String account = DouYou.getInstance().loginSuccessBean.getAccount();
                                        DouYou.getInstance().loginSuccessBean.setPassword("");
                                        DouYou.getInstance().removeUserByAccount(account);
                                        UserInfoBean userInfoBean = new UserInfoBean();
                                        userInfoBean.setAccount(account);
                                        userInfoBean.setPassword("");
                                        DouYou.getInstance().setUser(userInfoBean);
                                        Toast.makeText(activity, "修改成功", Toast.LENGTH_SHORT).show();
                                        activity.finish();
                                        Constant.fromQieUser = true;
                                        DouYou.getInstance().showLogout(DouYou.getInstance().context);
                                    }

                                    @Override
                                    public void Fail(String error) {
                                        // The server's error text is shown as-is, and the panel
                                        // stays open with its input intact.
                                        Toast.makeText(activity, error, Toast.LENGTH_SHORT).show();
                                    }
                                });
                    }
                }
            }
        });

    }

    /**
     * Binds the phone-binding panel: phone and code fields with smaller hints, the send-code
     * button and the submit button.
     */
    private void bpFrameLayoutView(View v) {
        etPhone = v.findViewById(ResourceUtil.getId(activity, "dy_ball_find_password_phone"));
        // Both hints are drawn at 13dp, whatever text size the EditText uses.
        setEditTextHintSize(etPhone, "11位手机号", 13);
        etCode = v.findViewById(ResourceUtil.getId(activity, "dy_ball_find_password_message"));
        setEditTextHintSize(etCode, "4位手机验证码", 13);
        sendCode = v.findViewById(ResourceUtil.getId(activity, "dy_ball_find_password_get_message"));
        submit = v.findViewById(ResourceUtil.getId(activity, "dy_ball_bind_password_btn"));
        sendCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendCode();
            }
        });
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps that arrive while btnIsClick is true are dropped, so only one bind request
                // is in flight.
                if (btnIsClick == false) {
                    handleBindEvent();
                }
            }
        });
    }

    /**
     * Builds a hint whose whole text carries an AbsoluteSizeSpan. The second argument true makes
     * size mean dp, so 13 gives 13dp. Wrapping in SpannedString keeps the span when the hint is
     * set.
     */
    public static void setEditTextHintSize(EditText editText, String hintText, int size) {
        // 新建一个可以添加属性的文本对象
        SpannableString ss = new SpannableString(hintText);
        // 新建一个属性对象,设置文字的大小
        AbsoluteSizeSpan ass = new AbsoluteSizeSpan(size, true);
        // 附加属性到文本
        ss.setSpan(ass, 0, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // 设置hint
        editText.setHint(new SpannedString(ss));
    }

    /**
     * The guard is set before validation starts, so every exit below must clear it or later taps
     * will be ignored for good.
     */
    private void handleBindEvent() {
        btnIsClick = true;
        String phone = etPhone.getText().toString();
        // Only the length is checked, and it must be exactly 11 characters. For example,
        // "1380013800" (10 characters) is rejected, and digits are not verified.
        if (phone.length() != 11) {
            btnIsClick = false;
            Toast.makeText(activity, "手机号码长度不正确!!!", Toast.LENGTH_SHORT).show();
        } else {
            String code = etCode.getText().toString();
            // The code must be exactly 4 characters long; any other length clears the guard and
            // shows a toast.
            if (code.length() != 4) {
                btnIsClick = false;
                Toast.makeText(activity, "验证码长度不正确!!!", Toast.LENGTH_SHORT).show();
            } else {
                IApi.getInstance().ballBindPHone(DouYou.getInstance().loginSuccessBean.getToken(), phone, code, new DouYouPostAsyncTask.HttpGetDataListener() {
                    @Override
                    public void getData(String returnData) {
                        // On success the red dot is hidden, the guard is cleared, the view goes
                        // back to the index panel and the phone and code fields are emptied.
                        Toast.makeText(activity, "绑定成功", Toast.LENGTH_SHORT).show();
                        bindPhoneRed.setVisibility(View.GONE);
                        btnIsClick = false;
                        dy_ball_personal_title.setText("个人中心");
                        hideAllFrameLayout();
                        indexFrameLayout.setVisibility(View.VISIBLE);
                        dy_ball_personal_back.setVisibility(View.GONE);
                        etPhone.setText("");
                        etCode.setText("");
                    }

                    @Override
                    public void Fail(String error) {
                        Toast.makeText(activity, error, Toast.LENGTH_SHORT).show();
                        // The guard is cleared on failure too, so the user can correct the input
                        // and submit again.
                        btnIsClick = false;
                    }
                });
            }
        }
    }

    /**
     * Requests an SMS code and runs a 60-second countdown on the button. Any time value other than
     * 60 means a countdown is running and the request is refused.
     */
    private void sendCode() {
        if (time != 60) {
            Toast.makeText(activity, "信息已发送!!!", Toast.LENGTH_SHORT).show();
        } else {
            String phone = etPhone.getText().toString();
            if (phone.length() != 11) {
                Toast.makeText(activity, "手机号码长度不正确!!!", Toast.LENGTH_SHORT).show();
            } else {
                // The button is greyed as soon as the request is sent, before the server answers.
                // The countdown's last tick restores its normal background.
                sendCode.setBackground(activity.getDrawable(ResourceUtil.getDrawableId(activity, "douyou_btn_bg_modoul")));
                IApi.getInstance().sendCode(phone, new DouYouPostAsyncTask.HttpGetDataListener() {
                    @Override
                    public void getData(String returnData) {
                        Toast.makeText(activity, "已发送", Toast.LENGTH_SHORT).show();
                        // A fresh Timer is made for each successful send. It first runs at once,
                        // then every 1000 ms.
                        final Timer timer = new Timer();
                        timer.schedule(new TimerTask() {
                            @SuppressLint("SetTextI18n")
                            public void run() {
                                // This runs on the Timer's own thread, so each text change is
                                // posted to sendCode's UI thread. Example: the first tick turns 60
                                // into 59 and shows "59s"; the 60th tick reaches 0, clears the
                                // text and restores the background.
                                time--;
                                sendCode.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        sendCode.setText(time + "s");
                                    }
                                });
                                if (time == 0) {
                                    sendCode.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            sendCode.setText("");
                                            sendCode.setBackground(activity.getDrawable(ResourceUtil.getDrawableId(activity, "douyou_get_message_phone_btn")));
                                        }
                                    });
                                }
                                // The timer is cancelled at 0 and time is set back to 60, so the
                                // next tap passes the idle check in sendCode.
                                if (time == 0) {
                                    timer.cancel();
                                    time = 60;
                                }
                            }
                        }, 0, 1000);
                    }

                    @Override
                    public void Fail(String error) {
                        Toast.makeText(activity, error, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }
    }

    /**
     * Binds the real-name panel and its submit handler, then loads the current user info once so
     * the fields start filled.
     */
    private void rmFrameLayoutView(View v) {
        dy_ball_personal_rm_no = v.findViewById(ResourceUtil.getId(activity, "dy_ball_personal_rm_no"));
        etRmName = v.findViewById(ResourceUtil.getId(activity, "dy_ball_auth_name"));
        etRmCard = v.findViewById(ResourceUtil.getId(activity, "dy_ball_auth_card"));
        btRmSubmit = v.findViewById(ResourceUtil.getId(activity, "dy_ball_auth_btn"));
        dy_ball_personal_rm_yes = v.findViewById(ResourceUtil.getId(activity, "dy_ball_personal_rm_yes"));
        dy_ball_personal_rm_value = v.findViewById(ResourceUtil.getId(activity, "dy_ball_personal_rm_value"));
        btRmSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String name = etRmName.getText().toString();
                String card = etRmCard.getText().toString();
                // The name needs at least 2 characters and the ID card 15 to 18 characters. For
                // example, an 18-character card passes and a 14-character one is rejected. Only
                // the length is checked.
                if (name.length() < 2) {
                    Toast.makeText(activity, "姓名输入不正确!!!", Toast.LENGTH_SHORT).show();
                } else if (card.length() < 15 || card.length() > 18) {
                    Toast.makeText(activity, "身份证号输入不正确!!!", Toast.LENGTH_SHORT).show();
                } else {
                    // The uid is concatenated with "" so it is passed as a string next to the
                    // token, name and card.
                    IApi.getInstance().authCard(DouYou.getInstance().loginSuccessBean.getToken(), DouYou.getInstance().loginSuccessBean.getUid() + "", name, card, new DouYouPostAsyncTask.HttpGetDataListener() {
                        @Override
                        public void getData(String returnData) {
                            Toast.makeText(activity, "实名成功", Toast.LENGTH_SHORT).show();
                            // real is set to 1 locally so the red-dot rule in onCreateView agrees
                            // on the next build without another fetch.
                            DouYou.getInstance().loginSuccessBean.setReal(1);
                            realNameRed.setVisibility(View.GONE);
                            dy_ball_personal_title.setText("个人中心");
                            hideAllFrameLayout();
                            indexFrameLayout.setVisibility(View.VISIBLE);
                            dy_ball_personal_back.setVisibility(View.GONE);
                            etRmName.setText("");
                            etRmCard.setText("");
                            // After success the two status blocks are set back: rm_no is shown and
                            // rm_yes is hidden.
                            dy_ball_personal_rm_no.setVisibility(View.VISIBLE);
                            dy_ball_personal_rm_yes.setVisibility(View.GONE);
                        }

                        @Override
                        public void Fail(String error) {
                            Toast.makeText(activity, error, Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });
        // Fetched at build time as well as whenever the panel is opened, so the balance and
        // verification state are current on first display.
        getBallIsReal();

    }

    /**
     * Gets the user info with the session token and copies phone, ID name, ID card, balance and
     * tips into Constant's static fields. It then refreshes the balance text and fills the
     * real-name fields. These static values outlive this fragment and are read by onCreateView and
     * the tip dialog.
     */
    private void getBallIsReal() {
        IApi.getInstance().ballGetUserInfo(activity, DouYou.getInstance().loginSuccessBean.getToken(), new DouYouPostAsyncTask.HttpGetDataListener() {
            @Override
            public void getData(String returnData) {
                //判断是否实名
                try {
                    JSONObject jsonObject = new JSONObject(returnData);
                    // Each key is read with an empty-string default, so a missing key becomes "".
                    // The TextUtils.isEmpty checks treat "" as not bound or not verified.
                    Constant.user_info_phone = jsonObject.optString("en_phone", "");
                    Constant.user_info_idname = jsonObject.optString("en_id_name", "");
                    Constant.user_info_idcard = jsonObject.optString("en_id_card", "");
                    Constant.platform_currency = jsonObject.optString("platform_currency", "");
                    Constant.platform_currency_tips = jsonObject.optString("platform_currency_tips", "");
                    dy_ball_platform_ratio.setText("平台币余额:" + Constant.platform_currency);
                    etRmName.setText(Constant.user_info_idname);
                    etRmName.setTextColor(ContextCompat.getColor(activity, ResourceUtil.getColorId(activity, "dy_edittext")));
                    etRmCard.setText(Constant.user_info_idcard);
                    etRmCard.setTextColor(ContextCompat.getColor(activity, ResourceUtil.getColorId(activity, "dy_edittext")));
                    // A non-empty ID card marks the submit button as done and makes it
                    // non-clickable. An empty card leaves the button as it was.
                    if (!TextUtils.isEmpty(Constant.user_info_idcard)) {
                        btRmSubmit.setText("已实名");
                        btRmSubmit.setClickable(false);
                    }
                } catch (JSONException e) {
                    // On a parse failure the trace is only printed, and the fields keep whatever
                    // they showed before.
                    e.printStackTrace();
                }
            }

            @Override
            public void Fail(String error) {
                Toast.makeText(activity, error, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 显示订单列表
     */
    private void olFramelayoutView(View v) {
        // Sets up the recharge-history list. Pull-to-refresh is on, while load-more stays off
        // until a page with data arrives.
        dy_ball_personal_ol_LL = v.findViewById(ResourceUtil.getId(activity, "dy_ball_personal_ol_LL"));
        dy_ball_orders_list = v.findViewById(ResourceUtil.getId(activity, "dy_ball_orders_list"));
        dy_ball_orders_list.setPullRefreshEnable(true);
        dy_ball_orders_list.setPullLoadEnable(false);
        dy_ball_orders_list.setAutoLoadEnable(false);

        // The adapter wraps the shared list field, so changes made to list appear after
        // notifyDataSetChanged.
        ordersListAdapter = new OrdersListAdapter(activity, ResourceUtil.getLayoutId(activity, "douyou_ball_orders_list"), list);
        dy_ball_orders_list.setAdapter(ordersListAdapter);
        dy_ball_orders_list.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                // Children are made non-clickable during a refresh. Both getOrderList callbacks
                // make them clickable again.
                dy_ball_personal_ol_LL.setChildClickable(false);
                // mHandlerOl is assigned at the end of this method, after the listener is
                // attached. Its callbacks only fire on user gestures, so by then the handler
                // exists. Both actions wait 1000 ms before running.
                mHandlerOl.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        // A refresh resets to page 1, empties the list, notifies the adapter at
                        // once and turns load-more off until getOrderList finds data again.
                        page = 1;
                        list.clear();
                        ordersListAdapter.notifyDataSetChanged();
                        dy_ball_orders_list.setPullLoadEnable(false);
                        getOrderList(page);
                        dy_ball_orders_list.stopRefresh();
                    }

                }, 1000);


            }

            @Override
            public void onLoadMore() {
                mHandlerOl.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // page is raised before the request and is never lowered on failure, so
                        // the next load-more asks for the page after the one that failed.
                        page = page + 1;
                        getOrderList(page);
                        dy_ball_orders_list.stopLoadMore();
                    }
                }, 1000);
            }
        });

        mHandlerOl = new Handler();
    }

    /**
     * 获取充值记录，每页10条
     */
    private void getOrderList(final int page) {
        // Asks for the given page with a page size of 10, sending the token and the ad id from
        // DouYou.
        IApi.getInstance().ballRecharge(activity, DouYou.getInstance().loginSuccessBean.getToken(), DouYou.getInstance().getAdId(), page, 10, new DouYouPostAsyncTask.HttpGetDataListener() {
            @Override
            public void getData(String returnData) {
                try {
                    // A top-level JSON array is expected. Each element's order_id, order_money and
                    // payment_time are read with "" defaults and appended to list. An empty array
                    // changes nothing.
                    JSONArray jsonArray = new JSONArray(returnData);
                    if (jsonArray.length() > 0) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            OrdersListBean ordersListBean = new OrdersListBean();
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            ordersListBean.setOrder_id(jsonObject.optString("order_id", ""));
                            ordersListBean.setOrder_money(jsonObject.optString("order_money", ""));
                            ordersListBean.setPayment_time(jsonObject.optString("payment_time", ""));
                            list.add(ordersListBean);
                        }
                        // The adapter is notified for every page, the first included.
                        ordersListAdapter.notifyDataSetChanged();
                        // Load-more is turned on once the list holds any rows, so an empty first
                        // page keeps it off.
                        if (list.size() > 0) {
                            dy_ball_orders_list.setPullLoadEnable(true);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    LogUtil.debug("数据解析失败");
                }
                // Runs after both a successful parse and a failed one, so the list is always
                // clickable again after a response.
                dy_ball_personal_ol_LL.setChildClickable(true);
            }

            @Override
            public void Fail(String error) {
                LogUtil.debug(error);
                dy_ball_personal_ol_LL.setChildClickable(true);
            }
        });
    }

    /**
     * ArrayAdapter over OrdersListBean that inflates one row per order and fills id, money and
     * formatted payment time.
     */
    private static class OrdersListAdapter extends ArrayAdapter<OrdersListBean> {

        private int resourceId;
        private Context mcontext;

        /**
         * Keeps the row layout id for inflation and the context for looking up child ids by name.
         */
        public OrdersListAdapter(Context context, int textViewResourceId, List<OrdersListBean> objects) {
            super(context, textViewResourceId, objects);
            resourceId = textViewResourceId;
            mcontext = context;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            OrdersListBean item = getItem(position);

            ViewHolder viewHolder;
            // New rows are inflated and their children cached in a ViewHolder tag. Recycled rows
            // reuse the tag, so findViewById runs only once per row view.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(resourceId, parent, false);
                viewHolder = new ViewHolder();
                viewHolder.dy_ball_order_list_id = convertView.findViewById(ResourceUtil.getId(mcontext, "dy_ball_order_list_id"));
                viewHolder.dy_ball_order_list_time = convertView.findViewById(ResourceUtil.getId(mcontext, "dy_ball_order_list_time"));
                viewHolder.dy_ball_order_list_money = convertView.findViewById(ResourceUtil.getId(mcontext, "dy_ball_order_list_money"));
                viewHolder.dy_ball_order_list_result = convertView.findViewById(ResourceUtil.getId(mcontext, "dy_ball_order_list_result"));
                convertView.setTag(viewHolder);

            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            viewHolder.dy_ball_order_list_money.setText(item.getOrder_money());
            // The raw payment_time string goes through TimeUtil.stampToDateTen before display.
            String paymentTime = TimeUtil.stampToDateTen(item.getPayment_time());
            viewHolder.dy_ball_order_list_time.setText(paymentTime);
            viewHolder.dy_ball_order_list_id.setText(item.getOrder_id());


            return convertView;
        }

        /**
         * Holds the row's child views so a recycled row is not searched again.
         */
        class ViewHolder {
            TextView dy_ball_order_list_time;
            TextView dy_ball_order_list_id;
            TextView dy_ball_order_list_money;
            TextView dy_ball_order_list_result;
        }

    }

    /**
     * Shows a full-width popup at the bottom of the screen with camera and gallery choices. Each
     * choice checks its storage permission, then either opens the picker or asks for the
     * permission and continues in onRequestPermissionsResult.
     */
    private void changeIcon() {
        View popupView = View.inflate(getActivity(), ResourceUtil.getLayoutId(activity, "douyou_dialog_select_photo"), null);
        final PopupWindow popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
            }
        });
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupView.findViewById(ResourceUtil.getId(activity, "dy_ball_tv_select_camera")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //拍照
                if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, WRITE_EXTERNAL_STORAGE_REQUEST_CODE);
                } else {
                    gotoCamera();
                }
                // The popup is dismissed whichever branch ran, including when a permission request
                // was just made.
                popupWindow.dismiss();
            }
        });
        popupView.findViewById(ResourceUtil.getId(activity, "dy_ball_tv_select_gallery")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //相册
                if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, READ_EXTERNAL_STORAGE_REQUEST_CODE);
                } else {
                    gotoPhoto();
                }
                popupWindow.dismiss();
            }
        });

        if (popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        popupWindow.showAtLocation(popupView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }


    /**
     * Opens a chooser around ACTION_PICK on external images. The picked Uri comes back in
     * onActivityResult under REQUEST_PICK.
     */
    private void gotoPhoto() {
        Log.d("devtag", "*****************打开图库********************");
        // 跳转到图库
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(Intent.createChooser(intent, "请选择图片"), REQUEST_PICK);
    }

    private void gotoCamera() {
        // When readSysProperty returns true, the camera is not launched and only a toast is shown.
        if (DouYouSimulatorCheck.getInstance().readSysProperty(activity)) {
            Toast.makeText(activity, "该模拟器无照相机功能", Toast.LENGTH_SHORT).show();
        } else {
            Log.d("devtag", "*****************打开相机********************");

            // The file name is the current time in milliseconds plus ".jpg", so each shot gets a
            // new file under the image directory; the path first goes through
            // FileUtil.checkDirPath.
            tempFile = new File(FileUtil.checkDirPath(Environment.getExternalStorageDirectory().getPath() + "/image/"), System.currentTimeMillis() + ".jpg");
            // 跳转到调用系统相机
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {   //如果在Android7.0以上,使用FileProvider获取Uri
                intent.setFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                Uri contentUri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileProvider", tempFile);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, contentUri);
            } else {    //否则使用Uri.fromFile(file)方法获取Uri
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
            }
            startActivityForResult(intent, REQUEST_CAPTURE);
        }
    }

    /**
     * Sends the image to DouYouClipImageActivity with type 1 for cropping. The result arrives
     * under REQUEST_CROP_PHOTO, and a null uri is ignored.
     */
    public void gotoClipActivity(Uri uri) {
        if (uri == null) {
            return;
        }
        Intent ClipImageActivityIntent = new Intent();
        ClipImageActivityIntent.setClass(activity, DouYouClipImageActivity.class);
        ClipImageActivityIntent.putExtra("type", 1);
        ClipImageActivityIntent.setData(uri);
        startActivityForResult(ClipImageActivityIntent, REQUEST_CROP_PHOTO);
    }

    // 以multipart/form-data上传头像图片，成功后更新头像地址
    private void upLoadFile(final String url, final String filePath) {
        // The request runs on a new plain Thread, so nothing here may touch views. Its only effect
        // on success is to store the new head URL in loginSuccessBean.
        new Thread() {
            public void run() {
                super.run();
                File file = new File(filePath);
                try {
                    // 转换成网络地址
                    URL url1 = new URL(url);
                    // 建立网络链接
                    HttpURLConnection connection = (HttpURLConnection) url1.openConnection();
                    // 设置连接参数
                    connection.setDoOutput(true);
                    // 设置数据格式
                    connection.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);

                    // The raw session token is sent as the Authorization header value.
                    connection.setRequestProperty("Authorization", DouYou.getInstance().loginSuccessBean.getToken());
                    // 通过连接对象获取一个输出流
                    OutputStream outputStream = new DataOutputStream(connection.getOutputStream());

                    // With boundary "android", this part header is
                    // "--android\r\nContent-Disposition:
                    // form-data;name=\"image\";filename=\"<name>\"\r\n\r\n", followed by the file
                    // bytes.
                    String partHeader = twoHyphens + boundary + nextLine +
                            "Content-Disposition: form-data;name=\"image\";filename=\"" +
                            file.getName() + "\"" + nextLine + nextLine;

                    // 将资源资源写入到服务器
                    outputStream.write(partHeader.getBytes());

                    // 开始写文件
                    // 获得文件内容流
                    FileInputStream fileInputStream = new FileInputStream(file);
                    // The file is copied to the connection in 1 KB chunks until read returns -1.
                    byte[] bytes = new byte[1024];
                    // 读取值
                    int len;
                    while ((len = fileInputStream.read(bytes)) != -1) {
                        // 写出到服务器
                        outputStream.write(bytes, 0, len);
                    }

                    // After the data comes a CRLF, then the closing line "\r\n--android--\r\n".
                    // The trailing "--" marks the end of the multipart body.
                    outputStream.write(nextLine.getBytes());
                    outputStream.write((nextLine + twoHyphens + boundary + twoHyphens + nextLine).getBytes());
                    // 刷新
                    outputStream.flush();

                    // 获取服务器响应码：

                    // 如果连接成功，则后台返回的响应码为200
                    if (connection.getResponseCode() == 200) {
                        // The response is read only on HTTP 200. Any other code leaves the head
                        // URL unchanged and shows nothing to the user.
                        InputStream is = connection.getInputStream();
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        // 缓存区
                        byte[] buffer = new byte[1024];
                        // 长度
                        int len2;
                        // 循环读取
                        while ((len2 = is.read(buffer)) != -1) {
                            baos.write(buffer, 0, len2);
                        }
                        baos.close();
                        is.close();
                        byte[] byteArray = baos.toByteArray();
                        // 返回字符串
                        String json = new String(byteArray);
                        LogUtil.debug("头像上传成功 ： " + json);
                        JSONObject jsonObject = new JSONObject(json);
                        String msg = jsonObject.optString("msg", "");
                        // The head URL is updated only when msg is "success" and data is a
                        // non-empty object with a url field. The next onCreateView then loads that
                        // URL into the avatar.
                        if ("success".equals(msg)) {
                            String data = jsonObject.optString("data", "");
                            if (!data.isEmpty()) {
                                JSONObject jsonObject1 = new JSONObject(data);
                                String dy_user_head = jsonObject1.optString("url", "");
                                DouYou.getInstance().loginSuccessBean.setDy_user_head(dy_user_head);
                            }
                        }
                    }
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    // All failures on this thread, including JSON parse errors, are only printed.
                    e.printStackTrace();
                }
            }
        }.start();
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, Intent intent) {
        // Joins the avatar flow: camera and gallery results go to cropping, and the crop result is
        // uploaded and previewed.
        switch (requestCode) {
            case REQUEST_CAPTURE: //调用系统相机返回
                if (resultCode == Activity.RESULT_OK) {
                    // The camera writes to tempFile, so its file Uri is handed to the crop step;
                    // the returned intent is not used.
                    gotoClipActivity(Uri.fromFile(tempFile));
                }
                break;
            case REQUEST_PICK:  //调用系统相册返回
                if (resultCode == Activity.RESULT_OK) {
                    // A gallery pick returns its image Uri in the result intent's data.
                    Uri uri = intent.getData();
                    gotoClipActivity(uri);
                }
                break;
            case REQUEST_CROP_PHOTO:  //剪切图片返回
                if (resultCode == Activity.RESULT_OK) {
                    final Uri uri = intent.getData();
                    if (uri == null) {
                        return;
                    }
                    // The cropped file's path is resolved from the returned Uri. The upload starts
                    // on its own thread while the local preview is decoded right away, so the
                    // avatar changes before the server answers.
                    final String cropImagePath = FileUtil.getRealFilePathFromUri(activity, uri);
                    upLoadFile(Constant.GAME_URL + "ball/uploadImg", cropImagePath);
                    final Bitmap bitMap = BitmapFactory.decodeFile(cropImagePath);
                    // The bitmap is set through post, so it is applied on the avatar view's UI
                    // thread.
                    roundImageView.post(new Runnable() {
                        @Override
                        public void run() {
                            roundImageView.setImageBitmap(bitMap);
                        }
                    });
                }
                break;
        }
        // super runs for every request code except a crop result with a null Uri, which returns
        // early above.
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override//动态获取权限的回调
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the first grant result is read, since each request here asks for a single
        // permission.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A granted write permission resumes the camera path and a granted read permission resumes
        // the gallery path. A denial does nothing.
        if (requestCode == WRITE_EXTERNAL_STORAGE_REQUEST_CODE) {//相机权限
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                gotoCamera();
            }
        } else if (requestCode == READ_EXTERNAL_STORAGE_REQUEST_CODE) {//相册权限
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                gotoPhoto();
            }
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            dy_ball_personal_title.setText("个人中心");
            hideAllFrameLayout();
            indexFrameLayout.setVisibility(View.VISIBLE);
            dy_ball_personal_back.setVisibility(View.GONE);
        }
    }
}
