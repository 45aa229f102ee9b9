/*
 * Runs the SDK's session and payment steps around the shared DouYou singleton and the static
 * Constant fields. enterBefore runs after login: it shows the float ball, checks a pending order,
 * starts ads, calls the game's enter callback, shows the game notice and offers the bind-phone
 * panel. homeBefore undoes this on logout. Pending orders are checked one at a time: checkOrder
 * asks the server, and while an order is still pending pollingCheckOrder waits on a CountDownTimer
 * before handing it back to DouYou.CheckOrder, until it is paid or its check count runs out.
 * Config, user-info and notice replies are copied into Constant, and showLoginNotice builds a
 * dialog whose HTML images load in the background. Most methods read loginSuccessBean, so they
 * need a finished login.
 */
package com.sdk.douyou;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LevelListDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.CountDownTimer;
import android.provider.Settings;
import android.text.Html;
import android.text.Spanned;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sdk.douyou.activity.DouYouLoginMoreNoticecActivity;
import com.sdk.douyou.activity.DouYouLoginMoreNoticecProActivity;
import com.sdk.douyou.bean.OrderInfoBean;
import com.sdk.douyou.fun.DouYouGroMore;
import com.sdk.douyou.util.LogUtil;
import com.sdk.douyou.util.ResourceUtil;
import com.sdk.douyou.util.SpUtil;
import com.sdk.douyou.util.TimeUtil;
import com.sdk.douyou.util.ball.DYFloatViewManager;
import com.sdk.douyou.util.net.DouYouPostAsyncTask;
import com.sdk.douyou.util.net.IApi;
import com.sdk.douyou.util.view.TipDialog;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 业务管理
 */
public class DouYouManage {
    /**
     * Created on the first getInstance call and reused for every later call.
     */
    private static DouYouManage instance;
    /**
     * Body text view of the dialog most recently built by showLoginNotice; LoadImage re-sets its
     * text after each image arrives so the new image bounds take effect.
     */
    private TextView textView;
    /**
     * Image width cap in pixels, set by showLoginNotice from screen width and orientation;
     * HtmlImageGetter uses it for placeholder bounds and getDrawableAdapter uses it to shrink wide
     * images.
     */
    private int intwidth;
    private int intheight;
    /**
     * Most recently built notice dialog. Its close image and a successful getShielNotice reply
     * dismiss it; when the content has images, onPostExecute shows it.
     */
    private Dialog customizeDialog;
    private TextView douyou_login_notice_title;
    private LinearLayout dy_activity_more_notice_ll;
    private TextView dy_activity_contact_service;
    private TextView dy_activity_shield_notice;

    public static DouYouManage getInstance() {
        if (instance == null) {
            instance = new DouYouManage();
        }
        return instance;
    }

    /**
     * Ends the session. Ad shutdown errors are only logged so the rest always runs. Flags are
     * cleared and loginSuccessBean is dropped before gameHomeCallback.home, so the game sees a
     * logged-out state.
     */
    public void homeBefore() {

        //注销聚合广告
        if (Constant.openAD) {
            try {
                DouYouGroMore.getInstance().closeGroMoreAD();
            } catch (Exception e) {
                LogUtil.debug("聚合广告 问题可忽略");
            }
        }

        Constant.is_register = false;
        Constant.isLogin = false;
        //隐藏球
        DouYou.getInstance().hideFloatBall();
        //登录信息清空
        DouYou.getInstance().loginSuccessBean = null;

        //接口通知
        DouYou.getInstance().gameHomeCallback.home();
    }

    /**
     * Needs loginSuccessBean to be set, because the log line, the enter callback, getGameNotice
     * and showBingPhone all read it without a null check.
     */
    public void enterBefore() {
        Constant.isLogin = true;

        //显示球
        DouYou.getInstance().showFloatBall(DouYou.getInstance().context);
        ///检查订单
        if (DouYou.getInstance().getOrders().size() > 0) {
            // Only the head of the stored list is checked here; checkOrder moves on to the next
            // order after this one ends as paid or expired.
            OrderInfoBean orderInfoBean = DouYou.getInstance().getOrders().get(0);
            DouYou.getInstance().CheckOrder(orderInfoBean);
        }

        if (Constant.openAD) {
            //初始化聚合广告
            try {
                // Ad init errors are swallowed so login still reaches the game callback.
                DouYouGroMore.getInstance().init();
            } catch (Exception e) {
                LogUtil.debug("聚合广告 问题可忽略");
            }
        }
        //操作登录次数;
        SpUtil.getInstance().putInt("user_login_time", 1);
        //通知游戏
        LogUtil.debug("登录成功通知研发 ： " + DouYou.getInstance().loginSuccessBean.getUid() + " : " +
                DouYou.getInstance().loginSuccessBean.getToken());
        // The game gets the uid and token only after the float ball, order check and ads have been
        // started.
        DouYou.getInstance().gameCallback.enter(DouYou.getInstance().loginSuccessBean.getUid(),
                DouYou.getInstance().loginSuccessBean.getToken());

        //登录成功--弹出登录游戏滚动公告
        getGameNotice();

        //显示绑定手机
        showBingPhone();

    }


    /**
     * 显示绑定手机
     */
    private void showBingPhone() {
        // Any non-zero bind_phone value opens the panel, including negative ones.
        if (DouYou.getInstance().loginSuccessBean.getBind_phone() != 0) {
            DouYou.getInstance().showFloatFuncBindPhone(DouYou.getInstance().context);
        }
    }

    public void register() {
        // Marks a fresh registration, which homeBefore clears again, and reports result code 39
        // through DouYou.onResult.
        Constant.is_register = true;

        DouYou.getInstance().onResult(39, "注册成功");

    }

    /**
     * Timer for the next order poll. Each pollingCheckOrder call replaces it, and onFinish reaches
     * the timer through this field.
     */
    CountDownTimer countDownTimer;

    /**
     * 轮循查单
     */
    public void pollingCheckOrder(final OrderInfoBean orderInfoBean) {

        //时间
        int times = 0;
        // Receives the count after checkOrder has already lowered it. A count of 1 or 2 waits 30 s
        // and 3 waits 1 s; any other value leaves times at 0, so the timer finishes at once.
        // Example: an order stored with checkTimes 3 that is still pending drops to 2, waits 30 s,
        // then drops to 1 and waits 30 s, and at the next pending reply it expires.
        switch (orderInfoBean.getCheckTimes()) {
            case 1:
                //30s
                times = 30 * 1000;
                break;
            case 2:
                //30s
                times = 30 * 1000;
                break;
            case 3:
                //1s
                times = 1 * 1000;
                break;
        }

        // onTick does nothing; only the final callback matters. It passes the same bean, with its
        // lowered count, to DouYou.CheckOrder.
        countDownTimer = new CountDownTimer(times, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                countDownTimer.cancel();
                DouYou.getInstance().CheckOrder(orderInfoBean);
            }
        };
        countDownTimer.start();
    }


    /**
     * Asks the server whether the order is paid, and does nothing when no user is logged in. The
     * getXxx value is both the ID sent to the server and the key used to remove the order. There
     * are three outcomes: paid gives result 10, the pay notice, removal and the next order;
     * pending with checks left lowers the count, stores it and polls again; pending with none left
     * gives result 11, removal and the next order.
     */
    public void checkOrder(final OrderInfoBean orderInfoBean) {
        LogUtil.debug("校验订单 : " + orderInfoBean.toString());

        final String orderID = orderInfoBean.getXxx();
        if (DouYou.getInstance().loginSuccessBean != null) {
            IApi.getInstance().orderStatus(DouYou.getInstance().context, DouYou.getInstance().loginSuccessBean.getToken(), orderID, new DouYouPostAsyncTask.HttpGetDataListener() {
                @Override
                public void getData(String returnData) {
                    try {
                        JSONObject objdata = new JSONObject(returnData);
                        // A missing is_pay field counts as not paid.
                        if (objdata.optInt("is_pay", 0) == 1) {
                            DouYou.getInstance().onPayResult(10, orderInfoBean);
                            //获取支付公告
                            getPayNotice();
                            //删除订单
                            DouYou.getInstance().removeOrderById(orderID);
                            //检查剩余的订单
                            if (DouYou.getInstance().getOrders().size() > 0) {
                                OrderInfoBean nextOrder = DouYou.getInstance().getOrders().get(0);
                                DouYou.getInstance().CheckOrder(nextOrder);
                            }
                        } else {//订单状态在等待中
                            // Example: checkTimes 2 becomes 1, is stored and polled again;
                            // checkTimes 1 becomes 0 and the order ends with result 11.
                            int times = orderInfoBean.getCheckTimes();
                            times = times - 1;
                            if (times > 0) {
                                orderInfoBean.setCheckTimes(times);
                                //将订单继续写入本地
                                DouYou.getInstance().setOrders(orderInfoBean);
                                pollingCheckOrder(orderInfoBean);
                            } else {
                                DouYou.getInstance().onPayResult(11, orderInfoBean);
                                //删除订单
                                DouYou.getInstance().removeOrderById(orderID);
                                //检查剩余的订单
                                if (DouYou.getInstance().getOrders().size() > 0) {
                                    OrderInfoBean nextOrder = DouYou.getInstance().getOrders().get(0);
                                    DouYou.getInstance().CheckOrder(nextOrder);
                                }
                            }
                        }
                    } catch (Exception e) {
                        // After a parse or callback error the order stays stored and no further
                        // poll or next-order check is started.
                        e.printStackTrace();
                        LogUtil.debug("订单查询异常");
                    }
                }

                @Override
                public void Fail(String error) {
                    LogUtil.debug(error);
                    // Only the server's exact order-not-found message removes the order. Other
                    // failures keep it stored. In neither case is the next stored order checked
                    // from here.
                    if ("找不到该订单".equals(error)) {
                        //删除订单
                        DouYou.getInstance().removeOrderById(orderID);
                    }
                }
            });
        }
    }

    /**
     * Copies float-ball config into Constant. more_game_status can only switch openMoreGame on: a
     * 0 or missing value leaves an earlier true in place. The other fields fall back to an empty
     * string or 0 when missing.
     */
    public void ballGetConfig() {
        IApi.getInstance().ballGetConfig(DouYou.getInstance().context, DouYou.getInstance().getAdId(),
                new DouYouPostAsyncTask.HttpGetDataListener() {
                    @Override
                    public void getData(String returnData) {
                        try {
                            JSONObject objdata = new JSONObject(returnData);
                            //更多游戏开关、
                            if (objdata.optInt("more_game_status", 0) == 1) {
                                Constant.openMoreGame = true;
                            }
                            //更多游戏链接地址
                            Constant.MoreGameUrl = objdata.optString("more_game_url", "");
                            //是否支持平台充值
                            Constant.platform_currency_status = objdata.optInt("platform_currency_status", 0);
                            //客服类型
                            Constant.kf_type = objdata.optInt("kf_type", 0);
                            //客服链接
                            Constant.kf_link = objdata.optString("kf_link", "");
                            //客服描述
                            Constant.kf_info = objdata.optString("kf_info", "");

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void Fail(String msg) {
                        LogUtil.debug(msg);
                    }
                });
    }


    /**
     * Needs a logged-in user for the token. Copies the phone, name and ID-card fields and the
     * platform currency values into Constant, each defaulting to an empty string. A reply that is
     * not JSON leaves the earlier values in place.
     */
    public void ballGetUserInfo() {

        IApi.getInstance().ballGetUserInfo(DouYou.getInstance().context, DouYou.getInstance().loginSuccessBean.getToken(), new DouYouPostAsyncTask.HttpGetDataListener() {
            @Override
            public void getData(String returnData) {
                LogUtil.debug("returnData:" + returnData);
                try {
                    JSONObject objdata = new JSONObject(returnData);
                    //用户手机
                    Constant.user_info_phone = objdata.optString("en_phone", "");
                    //用户真实姓名
                    Constant.user_info_idname = objdata.optString("en_id_name", "");
                    //用户实名身份证
                    Constant.user_info_idcard = objdata.optString("en_id_card", "");

                    Constant.platform_currency = objdata.optString("platform_currency", "");
                    Constant.platform_currency_tips = objdata.optString("platform_currency_tips", "");

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void Fail(String msg) {
                LogUtil.debug(msg);
            }
        });
    }


    /**
     * Help dialog that back and outside touches cannot close, so the user must choose. Exit
     * finishes DouYou's context activity and ends the process with status 1. Settings sets
     * DouYou.toSetpremission and then opens the app-details screen.
     */
    public void showMissingPermissionDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(DouYou.getInstance().context);
        builder.setTitle("帮助");
        builder.setMessage("当前应用缺少必要权限。请点击\"设置\"-\"权限\"-打开所需权限。最后点击两次后退按钮，即可返回");
        // 拒绝, 退出应用
        builder.setNegativeButton("退出",
            new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    DouYou.getInstance().context.finish();
                    System.exit(1);
                }
            });
        builder.setPositiveButton("设置",
            new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    DouYou.getInstance().toSetpremission = true;
                    startAppSettings();
                }
            });
        builder.setCancelable(false);
        builder.show();
    }


    /**
     * 启动应用的设置,用于跳到APP应用权限界面
     */
    private void startAppSettings() {
        // Opens the system app-details page for this package through a package: URI.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.parse("package:" + DouYou.getInstance().context.getPackageName()));
        DouYou.getInstance().context.startActivity(intent);
    }


    /**
     * Uses the caller's context, not DouYou's stored one.
     */
    public void showNormalDialog(Context context, String content) {
        Dialog dialog = new TipDialog(context, content);
        dialog.show();
    }


    /**
     * Stores the notice title, content and id in Constant and opens the dialog with them.
     * getShielNotice later sends the stored id.
     */
    public void getLoginNotice() {
        // The converted time is sent as a decimal string.
        long timestamp = TimeUtil.timestampConvent(System.currentTimeMillis());
        IApi.getInstance().LoginNotice(DouYou.getInstance().context, DouYou.getInstance().loginSuccessBean.getToken(), DouYou.getInstance().getAdId(), "" + timestamp, new DouYouPostAsyncTask.HttpGetDataListener() {
            @Override
            public void getData(String returnData) {
                try {
                    LogUtil.debug(returnData);
                    JSONObject objdata = new JSONObject(returnData);
                    Constant.douyou_notice_title = objdata.optString("title", "");
                    Constant.douyou_notice_content = objdata.optString("content", "");
                    Constant.douyou_notice_id = objdata.optString("id", "");

                    String content = objdata.optString("content", "");
                    showLoginNotice(objdata.optString("title", ""), content);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void Fail(String msg) {
                LogUtil.debug(msg);
            }
        });
    }


    /**
     * Runs from enterBefore. The reply is not parsed here: it is stored raw in
     * Constant.douyou_more_notice_msg, and then the portrait or landscape notice activity starts,
     * chosen by the current orientation.
     */
    public void getGameNotice() {
        long timestamp = TimeUtil.timestampConvent(System.currentTimeMillis());
        IApi.getInstance().GameNotice(DouYou.getInstance().context, DouYou.getInstance().loginSuccessBean.getToken(), DouYou.getInstance().getAdId(), "" + timestamp, new DouYouPostAsyncTask.HttpGetDataListener() {
            @Override
            public void getData(String returnData) {
                try {
                    Constant.douyou_more_notice_msg = returnData;
                    LogUtil.debug("getGameNotice:" + returnData);
                    Configuration mConfiguration = DouYou.getInstance().context.getResources().getConfiguration();
                    if (mConfiguration.orientation == Configuration.ORIENTATION_PORTRAIT) {
                        DouYou.getInstance().context.startActivity(new Intent(DouYou.getInstance().context, DouYouLoginMoreNoticecProActivity.class));
                    } else {
                        DouYou.getInstance().context.startActivity(new Intent(DouYou.getInstance().context, DouYouLoginMoreNoticecActivity.class));
                    }


                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void Fail(String msg) {
                LogUtil.debug(msg);
            }
        });
    }


    /**
     * Runs after an order is paid. It works like getLoginNotice but also turns on the float ball's
     * red marker before showing the dialog.
     */
    public void getPayNotice() {
        long timestamp = TimeUtil.timestampConvent(System.currentTimeMillis());
        IApi.getInstance().PayNotice(DouYou.getInstance().context, DouYou.getInstance().loginSuccessBean.getToken(), DouYou.getInstance().getAdId(), "" + timestamp, new DouYouPostAsyncTask.HttpGetDataListener() {
            @Override
            public void getData(String returnData) {
                try {
                    LogUtil.debug(returnData);
                    JSONObject objdata = new JSONObject(returnData);
                    Constant.douyou_notice_title = objdata.optString("title", "");
                    Constant.douyou_notice_content = objdata.optString("content", "");
                    Constant.douyou_notice_id = objdata.optString("id", "");

                    String content = objdata.optString("content", "");
                    DYFloatViewManager.getInstance(DouYou.getInstance().context).showFloatRedView();
                    showLoginNotice(objdata.optString("title", ""), content);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void Fail(String msg) {
                LogUtil.debug(msg);
            }
        });
    }


    //跳转给客服系统
    public void JustContactSetvice() {
        // Opens Constant.kf_link, which ballGetConfig fills, through a browser chooser when some
        // activity can handle the VIEW intent; otherwise it shows a toast. Any exception is only
        // printed.
        try {

            LogUtil.debug("DouYouManage-跳转客服地址:" + Constant.kf_link);

            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            Uri content_url = Uri.parse(Constant.kf_link);
            intent.setData(content_url);
            if (intent.resolveActivity(DouYou.getInstance().context.getPackageManager()) != null) {//防止没有安装的情况
                intent.resolveActivity(DouYou.getInstance().context.getPackageManager());
                DouYou.getInstance().context.startActivity(Intent.createChooser(intent, "请选择浏览器"));
            } else {
                // The toast is made with null text and then filled in with setText.
                Toast toast = Toast.makeText(DouYou.getInstance().context, null, Toast.LENGTH_LONG);
                toast.setText("链接错误或无浏览器");
                toast.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Sends the notice id stored by the last login or pay notice. On success it dismisses
     * customizeDialog, so showLoginNotice must have built one; on failure the dialog stays open.
     */
    public void getShielNotice() {
        long timestamp = TimeUtil.timestampConvent(System.currentTimeMillis());
        IApi.getInstance().ShieldNotice(DouYou.getInstance().context, DouYou.getInstance().loginSuccessBean.getToken(), Constant.douyou_notice_id, "" + timestamp, new DouYouPostAsyncTask.HttpGetDataListener() {
            @Override
            public void getData(String returnData) {
                LogUtil.debug(returnData);
                customizeDialog.dismiss();
            }

            @Override
            public void Fail(String msg) {
                LogUtil.debug(msg);
            }
        });
    }


    /**
     * Builds a new dialog on every call and replaces the view fields, so later callbacks act on
     * the newest dialog.
     */
    public void showLoginNotice(String title, String content) {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        customizeDialog = new Dialog(DouYou.getInstance().context, ResourceUtil.getStyleId(DouYou.getInstance().context, "CustomDialog"));
        View dialogView = LayoutInflater.from(DouYou.getInstance().context)
                .inflate(ResourceUtil.getLayoutId(DouYou.getInstance().context, "douyou_hongbao_login_notice_dialog"), null);

        if (DouYou.getInstance().context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // Integer division comes first. Landscape example: width 1920 gives 1920/6 = 320,
            // times 3 = 960, minus 20 = 940. Portrait example: width 1080 gives 1080/3 = 360,
            // times 2.5 = 900.0, minus 20 = 880.
            intwidth = (DouYou.getInstance().context.getResources().getDisplayMetrics().widthPixels) / 6 * 3 - 20;
            intheight = (int) ((DouYou.getInstance().context.getResources().getDisplayMetrics().heightPixels) / 3 * 2.6);
        } else {
            intwidth = (int) ((DouYou.getInstance().context.getResources().getDisplayMetrics().widthPixels) / 3 * 2.5 - 20);
            intheight = (int) ((DouYou.getInstance().context.getResources().getDisplayMetrics().heightPixels) / 3 * 1.5);
        }
        // The dialog's size comes from dimension resources (margin_300 wide, margin_290 high,
        // margin_400 high in portrait), not from intwidth or intheight.
        layoutParams.height = (int) DouYou.getInstance().context.getResources().getDimension(ResourceUtil.getDimens(DouYou.getInstance().context, "margin_290"));
        layoutParams.width = (int) DouYou.getInstance().context.getResources().getDimension(ResourceUtil.getDimens(DouYou.getInstance().context, "margin_300"));

        Configuration mConfiguration = DouYou.getInstance().context.getResources().getConfiguration(); //获取设置的配置信息
        if (mConfiguration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            layoutParams.height = (int) DouYou.getInstance().context.getResources().getDimension(ResourceUtil.getDimens(DouYou.getInstance().context, "margin_400"));
        }

        // Each img tag gets a placeholder from HtmlImageGetter, which also starts that image's
        // download, so fromHtml returns before any image has arrived.
        Html.ImageGetter imgGetter = new HtmlImageGetter();
        Spanned spanned = Html.fromHtml(content, imgGetter, null);

        textView = dialogView.findViewById(ResourceUtil.getId(DouYou.getInstance().context, "douyou_hongbao_login_notice_tv"));
        textView.setText(spanned);

        douyou_login_notice_title = dialogView.findViewById(ResourceUtil.getId(DouYou.getInstance().context, "douyou_login_notice_title"));
        douyou_login_notice_title.setText(title);

        dy_activity_more_notice_ll = dialogView.findViewById(ResourceUtil.getId(DouYou.getInstance().context, "dy_activity_more_notice_ll"));
        dy_activity_more_notice_ll.setVisibility(View.VISIBLE);

        dy_activity_contact_service = dialogView.findViewById(ResourceUtil.getId(DouYou.getInstance().context, "dy_activity_contact_service"));
        dy_activity_contact_service.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JustContactSetvice();
            }
        });

        dy_activity_shield_notice = dialogView.findViewById(ResourceUtil.getId(DouYou.getInstance().context, "dy_activity_shield_notice"));
        dy_activity_shield_notice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mutes this notice on the server; the reply then closes the dialog.
                getInstance().getShielNotice();
            }
        });

        // Long notices scroll inside the text view.
        textView.setMovementMethod(ScrollingMovementMethod.getInstance());
        ImageView douyou_hongbao_login_notice_img = dialogView.findViewById(ResourceUtil.getId(DouYou.getInstance().context, "douyou_hongbao_login_notice_img"));
        douyou_hongbao_login_notice_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                customizeDialog.dismiss();
            }
        });
        customizeDialog.setContentView(dialogView, layoutParams);
        // Back cannot close the dialog; only the close image or a successful mute closes it.
        customizeDialog.setCancelable(false);
        // A zero colour is fully transparent, so only the inflated layout's own background shows.
        customizeDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // 含图片时等图片加载完成后再显示
        if (!content.contains("<img")) {
            // With images, the dialog is shown only from onPostExecute, and only after a bitmap
            // has actually decoded.
            customizeDialog.show();
        }
    }

    /**
     * Returns a LevelListDrawable whose level 0 is a loading image, intwidth wide and as tall as
     * that image. LoadImage later adds the downloaded bitmap as level 1 and switches to it.
     */
    class HtmlImageGetter implements Html.ImageGetter {
        @Override
        public Drawable getDrawable(String source) {
            LevelListDrawable levelDrawable = new LevelListDrawable();
            Drawable emptyDrawable = DouYou.getInstance().context.getResources().getDrawable(ResourceUtil.getDrawableId(DouYou.getInstance().context, "ic_loading_white_01"));
            levelDrawable.addLevel(0, 0, emptyDrawable);
            // Html lays out the span with these bounds until the text is set again.
            levelDrawable.setBounds(0, 0, intwidth, emptyDrawable.getIntrinsicHeight());
            // Arguments are passed in the order LoadImage expects: URL string first, drawable
            // second.
            new LoadImage().execute(source, levelDrawable);
            return levelDrawable;
        }


        /**
         * Downloads one image per task and fills in the drawable it was given.
         */
        class LoadImage extends AsyncTask<Object, Void, Bitmap> {
            private LevelListDrawable mDrawable;

            @Override
            protected Bitmap doInBackground(Object... params) {
                String source = (String) params[0];
                mDrawable = (LevelListDrawable) params[1];
                try (InputStream is = new URL(source).openStream()) {
                    // Runs off the main thread. Any IO or URL error returns null, and then
                    // onPostExecute does nothing.
                    return BitmapFactory.decodeStream(is);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                if (bitmap != null) {
                    // 根据Bitmap 对象创建 BitmapDrawable 对象
                    BitmapDrawable bitmapDrawable = new BitmapDrawable(bitmap);
                    // Level 1 holds the bitmap; setLevel(1) below makes it the visible level.
                    mDrawable.addLevel(1, 1, bitmapDrawable);
                    // 调整 LevelListDrawable 大小，图片宽度超过显示宽度时按比例缩小
                    mDrawable = getDrawableAdapter(DouYou.getInstance().context, mDrawable, bitmap.getWidth(), bitmap.getHeight());
                    // 设置 为 LevelListDrawable 对象 设置图片 Level 。
                    //一定要调用LevelListDrawable.setLevel() 方法 这样上面的addLevel 方法才会生效
                    mDrawable.setLevel(1);
                    // 刷新 TextView
                    textView.invalidate();
                    // Setting the same text again makes the TextView lay out the spans with the
                    // new drawable bounds.
                    CharSequence text = textView.getText();
                    textView.setText(text);
                    // Runs once for each successful image, so the dialog appears with the first
                    // image that loads.
                    customizeDialog.show();

                }
            }

            /**
             * Example: with intwidth 940, a 1200x600 image becomes 940x470 (940*600/1200). Images
             * no wider than intwidth keep their own size. The drawable passed in is changed and
             * returned.
             */
            public LevelListDrawable getDrawableAdapter(Context context, LevelListDrawable drawable, int widthAdapter, int heightAdapter) {
                int width = widthAdapter;
                int height = heightAdapter;
                if (widthAdapter > intwidth) {
                    width = intwidth;
                    height = width * heightAdapter / widthAdapter;
                }
                drawable.setBounds(0, 0, width, height);
                return drawable;
            }
        }
    }


}
