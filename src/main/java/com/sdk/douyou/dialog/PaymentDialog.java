/*
 * Shows a modal payment sheet for an order that already exists. The player can pay by WeChat or
 * Alipay or, when the platform-currency feature is on, exchange items for a gift pack. The host
 * must call setOrderInfo and setPayType before the fragment is shown, because onCreateView reads
 * payType to decide which rows appear and every handler reads orderInfo. Each payment path hands
 * the order to DouYou.setOrders with a check count of 3 and sets isStartUp. A resume callback
 * registered with DouYou then runs one CheckOrder and closes the dialog once the user comes back
 * from the payment app or page.
 */
package com.sdk.douyou.dialog;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.sdk.douyou.Constant;
import com.sdk.douyou.DouYou;
import com.sdk.douyou.activity.DouYouPlatformRatioActivity;
import com.sdk.douyou.activity.H5PayActivity;
import com.sdk.douyou.adapter.DouyouActivityCallbackAdapter;
import com.sdk.douyou.bean.OrderInfoBean;
import com.sdk.douyou.listen.ZfbPaymentInterface;
import com.sdk.douyou.util.DeviceUtil;
import com.sdk.douyou.util.LogUtil;
import com.sdk.douyou.util.ResourceUtil;
import com.sdk.douyou.util.net.DouYouPostAsyncTask;
import com.sdk.douyou.util.net.IApi;

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentDialog extends DialogFragment {

    /**
     * Hosting Activity captured in onAttach; used for resources, toasts and starting payment
     * screens, so every method that touches it needs the fragment to be attached.
     */
    private Activity mContext;
    private TextView tvProduct;
    private TextView tvMoney;
    private TextView dy_dialog_youhuijuan_deletion;
    private TextView douyou_pay_true_money_tv;
    private RelativeLayout rl_goods;
    private OrderInfoBean orderInfo;
    private ZfbPaymentInterface zfbCallback;
    /**
     * Coupon flag and id are passed unchanged to the Alipay URL and the WeChat request; both start
     * as the string "0".
     */
    private String is_use_coupon = "0";
    private String coupon_id = "0";

    private String[] items; //声明自定义型数据，在下面赋值
    private Spinner douyou_pay_coupon_spinner;
    private LinearLayout dy_dialog_youhuijuan_ll;
    private Long clickTime;
    /**
     * Gates the resume callback: until a payment has been handed off, a resume of the host does
     * not check the order or close the dialog.
     */
    private boolean isStartUp = false;  //是否已跳转微信或支付宝
    /**
     * Starts at 1 and is set to 0 after the first check, so CheckOrder runs at most once for this
     * dialog instance.
     */
    private int resumeTime = 1;     //回调次数
    /**
     * Read both when the view is built and on every click, so it must be set before the dialog is
     * shown.
     */
    private int payType = 0;    //支付方式：0——充值平台币，1——购买道具礼包

    /**
     * The style is set here, before the dialog is created, so the frameless CustomDialog theme
     * applies when onCreateView runs.
     */
    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
        setStyle(DialogFragment.STYLE_NO_FRAME, ResourceUtil.getStyleId(context, "CustomDialog"));
        this.mContext = context;
    }

    /**
     * Must be called before showing; onStart and every payment path dereference orderInfo without
     * a null check.
     */
    public void setOrderInfo(OrderInfoBean orderInfo) {
        this.orderInfo = orderInfo;
    }

    /**
     * Changing this after the view exists affects the click handlers but not whether the goods row
     * is visible.
     */
    public void setPayType(int payType){
        this.payType = payType;
    }

    /**
     * Kept in a field so the anonymous callback can unregister itself from DouYou after it fires.
     */
    private DouyouActivityCallbackAdapter douyouActivityCallbackAdapter = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Back presses and outside taps are ignored, so the dialog closes only through the close
        // button, the resume callback or a dismiss in a request handler.
        setCancelable(false);
        getDialog().setCanceledOnTouchOutside(false);
        View view = inflater.inflate(ResourceUtil.getLayoutId(mContext, "payment_dialog"), container);
        view.findViewById(ResourceUtil.getId(mContext, "payment_close")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        dy_dialog_youhuijuan_ll = (LinearLayout) view.findViewById(ResourceUtil.getId(mContext, "dy_dialog_youhuijuan_ll"));
        // Index 0 is the prompt row, which the adapter draws with its icon and tip; the listener
        // indexes this same array by spinner position.
        items = new String[]{"请选择", "不使用", "10元档位0.1折券", "10元档位0.2折券", "10元档位0.3折券"}; //为数据赋值
        douyou_pay_coupon_spinner = (Spinner) view.findViewById(ResourceUtil.getId(mContext, "douyou_pay_coupon_spinner"));
        DouYouCouponAdapter adapter = new DouYouCouponAdapter(items, mContext);
        douyou_pay_coupon_spinner.setAdapter(adapter); //加载适配器
        douyou_pay_coupon_spinner.setOnItemSelectedListener(new DouYouSelectedListener());

        tvProduct = (TextView) view.findViewById(ResourceUtil.getId(mContext, "tv_productName"));
        tvMoney = (TextView) view.findViewById(ResourceUtil.getId(mContext, "tv_orderMoney"));

        dy_dialog_youhuijuan_deletion = view.findViewById(ResourceUtil.getId(mContext, "dy_dialog_youhuijuan_deletion"));
        // Tapping the coupon text opens the picker; the chosen coupon goes with the payment.
        dy_dialog_youhuijuan_deletion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DouYouCouponDialog(mContext, ResourceUtil.getStyleId(mContext, "CustomDialog"), new DouYouCouponDialog.getItemValue() {
                    @Override
                    public void value(String user_coupon_id, String deletion) {
                        is_use_coupon = "1";
                        coupon_id = user_coupon_id;
                        dy_dialog_youhuijuan_deletion.setText(deletion);
                    }
                }).show();
            }
        });
        douyou_pay_true_money_tv = view.findViewById(ResourceUtil.getId(mContext, "douyou_pay_true_money_tv"));

        rl_goods = view.findViewById(ResourceUtil.getId(mContext, "rl_goods"));
        // The goods exchange row is made visible and clickable only when recharging platform
        // currency (payType 0) and the global platform_currency_status equals 1.
        if(payType == 0 && Constant.platform_currency_status == 1){
            rl_goods.setVisibility(View.VISIBLE);
            rl_goods.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    douyouGoods();  //道具兑换礼包
                }
            });
        }


        final RelativeLayout rl_wx = (RelativeLayout) view.findViewById(ResourceUtil.getId(mContext, "rl_wx"));
        final RelativeLayout rl_zfb = (RelativeLayout) view.findViewById(ResourceUtil.getId(mContext, "rl_zfb"));
        rl_wx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both rows are disabled as soon as either is tapped, so a double tap cannot start
                // two payments.
                rl_wx.setClickable(false);
                rl_zfb.setClickable(false);
                // For the WeChat row, payType 0 goes to wPayIndex with the coupon fields and
                // payType 1 goes to the H5 goods payment; any other value does nothing.
                if (payType == 0) {
                    wechatPayment(is_use_coupon, coupon_id);
                } else if (payType == 1) {
                    goodsPayment(1);
                }
            }
        });
        rl_zfb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rl_wx.setClickable(false);
                rl_zfb.setClickable(false);
                // Alipay covers both pay types itself, switching its URL on payType.
                zfbPayment(is_use_coupon, coupon_id);
            }
        });

        // When DouYou reports a resume after a handoff, the callback requests one order check,
        // unregisters itself and closes the dialog.
        douyouActivityCallbackAdapter = new DouyouActivityCallbackAdapter() {
            @Override
            public void onResume() {
                if (isStartUp) {
                    if (resumeTime == 1) {
                        DouYou.getInstance().CheckOrder(orderInfo);
                        resumeTime = 0;
                    }
                    DouYou.getInstance().removeActivityCallback(douyouActivityCallbackAdapter);
                    dismiss();
                }
            }
        };
        // Registered on every onCreateView; the callback removes itself inside onResume once
        // isStartUp is true, and onDestroyView removes it when no handoff has started.
        DouYou.getInstance().setActivityCallback(douyouActivityCallbackAdapter);

        return view;
    }

    @Override
    public void onDestroyView() {
        if (!isStartUp) {
            DouYou.getInstance().removeActivityCallback(douyouActivityCallbackAdapter);
        }
        super.onDestroyView();
    }

    /**
     * 道具兑换礼包
     */
    private void douyouGoods() {
        // Sends the order id and login token to paygoods; requires DouYou's loginSuccessBean to be
        // non-null.
        IApi.getInstance().paygoods(mContext, orderInfo.getXxx(), DouYou.getInstance().loginSuccessBean.getToken(), new DouYouPostAsyncTask.HttpGetDataListener() {
            @Override
            public void getData(String returnData) {
                try {
                    LogUtil.debug("paygoods:" + returnData);
                    JSONObject jsonObject = new JSONObject(returnData);
                    // Success is an "ok" value of 1. The order is then queued like the other
                    // payment paths and the dialog closes. Any other value leaves the dialog open
                    // and unchanged.
                    if (jsonObject.optInt("ok") == 1) {
                        isStartUp = true;
                        orderInfo.setCheckTimes(3);
                        DouYou.getInstance().setOrders(orderInfo);
                        dismiss();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    dismiss();
                }
            }

            @Override
            public void Fail(String error) {
                // The dialog is closed first. The error text is then parsed as JSON; code 1045
                // shows the server's msg and opens the ratio screen through DouYou's context. A
                // non-JSON error falls into the catch.
                LogUtil.debug("paygoods-error:" + error);
                dismiss();
                try {
                    JSONObject objdata = new JSONObject(error);
                    int code = objdata.optInt("code");
                    if (code == 1045) { //跳转平台币比例页面
                        Toast.makeText(mContext, objdata.getString("msg"), Toast.LENGTH_SHORT).show();
                        DouYou.getInstance().context.startActivity(new Intent(DouYou.getInstance().context, DouYouPlatformRatioActivity.class));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    dismiss();
                }
            }
        });
    }

    /**
     * Spinner adapter over the items array; each row's id is simply its position.
     */
    class DouYouCouponAdapter extends BaseAdapter {
        private String[] _myDataList;
        private Context _context;
        public DouYouCouponAdapter(String[] myDataList, Context context) {
            _myDataList = myDataList;
            _context = context;
        }
        @Override
        public int getCount() {
            return _myDataList.length;
        }
        @Override
        public Object getItem(int position) {
            return _myDataList[position];
        }
        @Override
        public long getItemId(int position) {
            return position;
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A row is inflated only when no recycled view is offered; the ViewHolder stored in
            // the tag avoids repeated findViewById on reuse.
            ViewHolder holder = null;
            if(convertView == null) {
                convertView = LayoutInflater.from(_context).inflate(ResourceUtil.getLayoutId(_context, "douyou_custom_spinner_layout"), parent, false);
                holder = new ViewHolder();
                holder.douyou_couponlist_icon = (ImageView) convertView.findViewById(ResourceUtil.getId(_context, "douyou_couponlist_icon"));
                holder.douyou_couponlist_txt = (TextView) convertView.findViewById(ResourceUtil.getId(_context, "douyou_couponlist_txt"));
                holder.douyou_couponlist_tip = (TextView) convertView.findViewById(ResourceUtil.getId(_context, "douyou_couponlist_tip"));
                convertView.setTag(holder);
            }else{
                holder = (ViewHolder) convertView.getTag();
            }
            // Position 0, the prompt, shows the icon and tip; every other row hides both and shows
            // only its text.
            if(position == 0){
                holder.douyou_couponlist_icon.setVisibility(View.VISIBLE);
                holder.douyou_couponlist_txt.setText(_myDataList[position]);
                holder.douyou_couponlist_tip.setVisibility(View.VISIBLE);
            }else{
                holder.douyou_couponlist_icon.setVisibility(View.GONE);
                holder.douyou_couponlist_txt.setText(_myDataList[position]);
                holder.douyou_couponlist_tip.setVisibility(View.GONE);
                if(holder.douyou_couponlist_icon.getVisibility() == View.GONE) {
                    holder.douyou_couponlist_icon.setBackground(mContext.getDrawable(ResourceUtil.getDrawableId(mContext, "account_up")));
                }
            }
            return convertView;
        }

        class ViewHolder{
            ImageView douyou_couponlist_icon;
            TextView douyou_couponlist_txt;
            TextView douyou_couponlist_tip;
        }
    }
    /**
     * On selection, the given row view gets its tip and icon shown with the account_down drawable,
     * and the chosen text is logged. Here i indexes items because the adapter wraps that same
     * array.
     */
    class DouYouSelectedListener implements AdapterView.OnItemSelectedListener {
        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
            view.findViewById(ResourceUtil.getId(mContext, "douyou_couponlist_tip")).setVisibility(View.VISIBLE);
            view.findViewById(ResourceUtil.getId(mContext, "douyou_couponlist_icon")).setVisibility(View.VISIBLE);
            view.findViewById(ResourceUtil.getId(mContext, "douyou_couponlist_icon")).setBackground(mContext.getDrawable(ResourceUtil.getDrawableId(mContext, "account_down")));
            LogUtil.debug("onItemSelected：" + items[i]);
        }

        public void onNothingSelected(AdapterView<?> adapterView) {
            LogUtil.debug("onNothingSelected：" + adapterView.getCount());
        }
    };



    /**
     * Each text is set through post, so it runs on the UI thread after the views are attached.
     * Both money fields get a "¥ " prefix, while the discount text is shown as returned.
     */
    @Override
    public void onStart() {
        super.onStart();
        tvProduct.post(new Runnable() {
            @Override
            public void run() {
                tvProduct.setText(orderInfo.getProductName());
            }
        });
        tvMoney.post(new Runnable() {
            @Override
            public void run() {
                tvMoney.setText("¥ " + orderInfo.getCpOrderMoney());
            }
        });

        dy_dialog_youhuijuan_deletion.post(new Runnable() {
            @Override
            public void run() {
                dy_dialog_youhuijuan_deletion.setText(orderInfo.getDiscount_money());
            }
        });
        douyou_pay_true_money_tv.post(new Runnable() {
            @Override
            public void run() {
                douyou_pay_true_money_tv.setText("¥ " + orderInfo.getTrue_money());
            }
        });
    }

    /**
     * 支付宝支付
     *
     * @param is_use_coupon
     * @param coupon_id
     */
    private void zfbPayment(String is_use_coupon, String coupon_id) {
        // For recharge, order "A1" with coupon values "0" gives GAME_URL +
        // "aPay/index?order_id=A1&is_use_coupon=0&coupon_id=0". Values are appended without URL
        // encoding.
        String payUrl = Constant.GAME_URL + "aPay/index?order_id=" + orderInfo.getXxx();
        payUrl += "&is_use_coupon=" + is_use_coupon;
        payUrl += "&coupon_id=" + coupon_id;
        if (payType == 1) {
            // Item purchase replaces the whole URL with pfc/zfbPay, carrying ad id, Android id and
            // token and dropping the coupon fields.
            payUrl = Constant.GAME_URL + "pfc/zfbPay?order_id=" + orderInfo.getXxx();
            payUrl += "&ad_id=" + DouYou.getInstance().getAdId();
            payUrl += "&uuid=" + DeviceUtil.getAndroidId(mContext);
            payUrl += "&token=" + DouYou.getInstance().loginSuccessBean.getToken();
        }
        LogUtil.debug(payUrl);

        Intent intent = new Intent(mContext, H5PayActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("url", payUrl);
        intent.putExtras(bundle);
        mContext.startActivity(intent);
        // Marked as started right after launching H5PayActivity, without waiting for any reply, so
        // the next resume triggers the order check.
        isStartUp = true;
        // Queues the order with DouYou using the same check count of 3 as every other payment
        // path.
        orderInfo.setCheckTimes(3);
        DouYou.getInstance().setOrders(orderInfo);
    }

    private void wechatPayment(String is_use_coupon, String coupon_id) {
        boolean wechatInstalled = true;
        if (wechatInstalled) {
            // Sends the order id and coupon fields to wPayIndex; the reply's url is launched as an
            // intent.
            IApi.getInstance().wPayIndex(mContext, orderInfo.getXxx(), is_use_coupon, coupon_id, new DouYouPostAsyncTask.HttpGetDataListener() {
                @Override
                public void getData(String returnData) {
                    try {
                        JSONObject jsonObject = new JSONObject(returnData);
                        String url = jsonObject.optString("url");
                        LogUtil.debug(url);
                        // optString returns "" for a missing url, so nothing is launched and the
                        // dialog stays open.
                        if (!url.equals("")) {
                            // The URL is parsed as an intent: URI. Adding BROWSABLE and clearing
                            // component and selector makes the system resolve it to a browsable
                            // activity instead of a component named in the server string.
                            Intent payIntent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                            payIntent.addCategory(Intent.CATEGORY_BROWSABLE);
                            payIntent.setComponent(null);
                            payIntent.setSelector(null);
                            mContext.startActivity(payIntent);
                            isStartUp = true;
                            orderInfo.setCheckTimes(3);
                            DouYou.getInstance().setOrders(orderInfo);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(mContext, "请先安装微信", Toast.LENGTH_SHORT).show();
                        dismiss();
                    }
                }

                @Override
                public void Fail(String error) {
                    dismiss();
                }
            });
        } else {
            Toast.makeText(mContext, "请先安装微信", Toast.LENGTH_SHORT).show();
            dismiss();
        }
    }

    public void setZfbCallback(ZfbPaymentInterface callback) {
        this.zfbCallback = callback;
    }

    /**
     * 微信H5支付
     * @param payType   1：微信H5支付
     */
    private void goodsPayment(int payType) {
        // The parameter shadows the payType field and is not read. The method posts the token, ad
        // id and order id, then launches the returned url exactly as wechatPayment does.
        IApi.getInstance().goodsPayment(DouYou.getInstance().context,
                DouYou.getInstance().loginSuccessBean.getToken(),
                DouYou.getInstance().getAdId(),
                orderInfo.getXxx(),
                new DouYouPostAsyncTask.HttpGetDataListener() {
                    @Override
                    public void getData(String returnData) {
                        try {
                            LogUtil.debug(returnData);
                            JSONObject jsonObject = new JSONObject(returnData);
                            String url = jsonObject.optString("url");
                            if (!url.equals("")) {
                                Intent payIntent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                                payIntent.addCategory(Intent.CATEGORY_BROWSABLE);
                                payIntent.setComponent(null);
                                payIntent.setSelector(null);
                                mContext.startActivity(payIntent);
                                isStartUp = true;
                                orderInfo.setCheckTimes(3);
                                DouYou.getInstance().setOrders(orderInfo);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(mContext, "请先安装微信", Toast.LENGTH_SHORT).show();
                            dismiss();
                        }
                    }

                    @Override
                    public void Fail(String error) {
                        LogUtil.debug(error);
                        dismiss();
                    }
                });
    }
}
