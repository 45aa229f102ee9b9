/*
 * Shows the logged-in user's coupons in a pull-to-refresh list, fetched from the server ten per
 * page. onCreateView wires the list to an adapter that shares the fragment's own list object, so
 * getData only appends parsed coupons and notifies the adapter. A pull-to-refresh or load-more
 * first disables taps on the layout, waits one second on mHandlerCoupon, and then requests a page.
 * The request callback re-enables taps whether it succeeds or fails. Each time the fragment is
 * shown again, it resets to page 1 and reloads.
 */
package com.sdk.douyou.dialog.news.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.sdk.douyou.DouYou;
import com.sdk.douyou.bean.CouponBean;
import com.sdk.douyou.util.LogUtil;
import com.sdk.douyou.util.ResourceUtil;
import com.sdk.douyou.util.TimeUtil;
import com.sdk.douyou.util.net.DouYouPostAsyncTask;
import com.sdk.douyou.util.net.IApi;
import com.sdk.douyou.util.view.ChildClickableLinearLayout;
import com.sdk.douyou.util.view.xlist.XListView;

import java.util.ArrayList;
import java.util.List;

import android.support.v4.app.Fragment;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *  优惠券fragment
 */
public class CouponFragment extends Fragment {
    private Activity activity;
    private ChildClickableLinearLayout dy_ball_coupon_LL;//优惠券主布局
    private XListView dy_ball_coupon_lv;//优惠券下拉刷新列表
    private CouponListAdapter couponListAdapter;// 列表显示适配器
    /**
     * This same list object is passed to CouponListAdapter, so rows change only by mutating this
     * list and then calling notifyDataSetChanged; the request callback appends to it.
     */
    private List<CouponBean> list = new ArrayList<>();// 列表参数
    /**
     * Assigned at the end of onCreateView. The pull listeners only use it when the user pulls,
     * which happens after the view has been returned, so it is set by then.
     */
    private Handler mHandlerCoupon;//回调
    /**
     * One-based page index sent to the server. Refresh and re-showing reset it to 1, and load-more
     * adds 1 before each request.
     */
    private int page = 1;//优惠券分页
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity = getActivity();
        // Inflated with no parent. Layout and view ids are resolved at runtime by resource name
        // through ResourceUtil.
        View v = LayoutInflater.from(getActivity()).inflate(ResourceUtil.getLayoutId(getActivity(),"douyou_ball_coupon"),null);
        //init
        dy_ball_coupon_LL=(ChildClickableLinearLayout) v.findViewById(ResourceUtil.getId(getActivity(),"dy_ball_coupon_LL"));//优惠券主布局
        dy_ball_coupon_lv=(XListView) v.findViewById(ResourceUtil.getId(getActivity(),"dy_ball_coupon_lv"));//优惠券下拉刷新列表
        //down more
        dy_ball_coupon_lv.setPullRefreshEnable(true);
        dy_ball_coupon_lv.setPullLoadEnable(false);
        dy_ball_coupon_lv.setAutoLoadEnable(false);
        // 适配器
        couponListAdapter = new CouponListAdapter(activity, ResourceUtil.getLayoutId(activity,"douyou_ball_coupon_list"), list);
        //绑定适配器
        dy_ball_coupon_lv.setAdapter(couponListAdapter);
        //监听下拉
        dy_ball_coupon_lv.setXListViewListener(new XListView.IXListViewListener(){

            @Override
            public void onRefresh() {
                // Taps inside the main layout stay blocked through the one-second delay and the
                // request, until getData's success or failure callback turns them back on.
                dy_ball_coupon_LL.setChildClickable(false);
                mHandlerCoupon.postDelayed(new Runnable() {
                    @Override
                    public void run(){
                        // Emptying the list and notifying the adapter before the request clears
                        // the old rows immediately. getData is asynchronous, so stopRefresh ends
                        // the spinner before the new page arrives.
                        page=1;
                        list.clear();
                        couponListAdapter.notifyDataSetChanged();
                        dy_ball_coupon_lv.setPullLoadEnable(false);
                        getData(page);
                        dy_ball_coupon_lv.stopRefresh();
                    }
                }, 1000);
            }
            @Override
            public void onLoadMore() {
                dy_ball_coupon_LL.setChildClickable(false);
                mHandlerCoupon.postDelayed(new Runnable() {
                    @Override
                    public void run(){
                        // Unlike refresh, the list is not cleared, so the next page's coupons are
                        // appended below those already shown.
                        page++;
                        getData(page);
                        dy_ball_coupon_lv.stopLoadMore();
                    }
                }, 1000);
            }
        });
        mHandlerCoupon = new Handler();
        return v;
    }

    /**获取优惠券
     * @param page 当前页
     */
    private void getData(int page) {
        // Passes the login token, the ad id, the page number and a page size of 10. The listener's
        // getData receives the raw response text, and Fail receives an error message.
        IApi.getInstance().couponGetCoupon(getActivity(), DouYou.getInstance().loginSuccessBean.getToken(), DouYou.getInstance().getAdId(),
                page, 10, new DouYouPostAsyncTask.HttpGetDataListener() {
                    @Override
                    public void getData(String returnData) {
                        try {
                            // The response must be a JSON array with one object per coupon;
                            // missing fields become empty strings. An empty array adds nothing,
                            // but the adapter is still notified.
                            JSONArray jsonArray= new JSONArray(returnData);
                            if(jsonArray.length()>0){
                                for (int i=0;i<jsonArray.length();i++){
                                    CouponBean couponBean= new CouponBean();
                                    JSONObject jsonObject=jsonArray.getJSONObject(i);
                                    couponBean.setUser_coupon_id(jsonObject.optString("user_coupon_id",""));
                                    couponBean.setName(jsonObject.optString("name",""));
                                    couponBean.setStart_time(jsonObject.optString("start_time",""));
                                    couponBean.setEnd_time(jsonObject.optString("end_time",""));
                                    couponBean.setCoupon_type(jsonObject.optString("coupon_type",""));//优惠券类型 1、固定金额 2、折扣
                                    // A discount is stored only for type "2" and only when
                                    // non-empty. Every other type keeps reduce_price instead.
                                    if ("2".equals(jsonObject.optString("coupon_type"))){
                                        String discount=jsonObject.optString("discount","");
                                        if (!"".equals(discount)){
                                            couponBean.setDiscount(Float.parseFloat(discount));
                                        }
                                    }else {
                                        couponBean.setReduce_price(jsonObject.optString("reduce_price",""));
                                    }
                                    couponBean.setCount_type(jsonObject.optString("count_type",""));//使用次数类型 1、一次性 2、无限次
                                    list.add(couponBean);
                                }
                                // Load-more is turned on once 10 or more coupons are held.
                                if(list.size()>=10){
                                    dy_ball_coupon_lv.setPullLoadEnable(true);
                                }
                            }
                            couponListAdapter.notifyDataSetChanged();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            LogUtil.debug("数据解析异常");
                        }

                        // Runs after both a successful and a failed parse, so the layout never
                        // stays unclickable after a response.
                        dy_ball_coupon_LL.setChildClickable(true);
                    }
                    @Override
                    public void Fail(String error) {
                        LogUtil.debug(error);
                        dy_ball_coupon_LL.setChildClickable(true);
                    }
                });
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Every time the fragment becomes visible, it returns to page 1, empties the list and
        // notifies the adapter at once, turns load-more off as a refresh does, and refetches.
        if(hidden==false){
            page=1;
            list.clear();
            couponListAdapter.notifyDataSetChanged();
            dy_ball_coupon_lv.setPullLoadEnable(false);
            getData(page);
        }
    }

    /**
     * 拟定一个列表显示的适配器设置参数适配器的功用就终究就是由于当有数据动态加载
     * 到view上后防止内存无限制的开支，从而影响视图的回收及展示。
     */
    private static class CouponListAdapter extends ArrayAdapter<CouponBean> {
        /**
         * Layout id used to inflate each row. mcontext is used for ResourceUtil id lookups.
         */
        private int resourceId;
        private Context mcontext;
        public CouponListAdapter(Context context, int textViewResourceId, List<CouponBean> objects) {
            super(context, textViewResourceId, objects);
            resourceId = textViewResourceId;
            mcontext=context;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows keep their ViewHolder in the view tag, so the by-name id lookups
            // happen only when a row is first inflated.
            CouponBean item = getItem(position);
            ViewHolder viewHolder;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(getContext()).inflate(resourceId, null);
                viewHolder.dy_ball_coupon_list_name = (TextView) convertView.findViewById(ResourceUtil.getId(mcontext,"dy_ball_coupon_list_name"));
                viewHolder.dy_ball_coupon_list_time_title = (TextView) convertView.findViewById(ResourceUtil.getId(mcontext,"dy_ball_coupon_list_time_title"));
                viewHolder.dy_ball_coupon_list_time = (TextView) convertView.findViewById(ResourceUtil.getId(mcontext,"dy_ball_coupon_list_time"));
                viewHolder.dy_ball_coupon_list_value = (TextView) convertView.findViewById(ResourceUtil.getId(mcontext,"dy_ball_coupon_list_value"));
                viewHolder.dy_ball_coupon_list_cishu=(TextView) convertView.findViewById(ResourceUtil.getId(mcontext,"dy_ball_coupon_list_cishu"));
                convertView.setTag(viewHolder);
            }else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            viewHolder.dy_ball_coupon_list_name.setText(item.getName());
            // Type "1" shows reduce_price as received. Any other type converts the discount with
            // (100 - discount) / 10. For example, a discount of 20 gives 80 / 10 = 8.0 and shows
            // "8.0折", and 15 shows "8.5折".
            if ("1".equals(item.getCoupon_type())){
                viewHolder.dy_ball_coupon_list_value.setText(item.getReduce_price());
            }else {
                String discountText=String.valueOf((100.00f-item.getDiscount())/10);
                viewHolder.dy_ball_coupon_list_value.setText(discountText+"折");
            }
            // Only count_type "1" shows the one-use label; every other value, including empty,
            // shows the unlimited label.
            if ("1".equals(item.getCount_type())){
                viewHolder.dy_ball_coupon_list_cishu.setText("1次");
            }else{
                viewHolder.dy_ball_coupon_list_cishu.setText("无限次");
            }
            viewHolder.dy_ball_coupon_list_time_title.setVisibility(View.VISIBLE);
            // Both raw start_time and end_time strings go through TimeUtil.stampToDateTen and are
            // joined with " - ".
            String startTime= TimeUtil.stampToDateTen(item.getStart_time());
            String endTime=TimeUtil.stampToDateTen(item.getEnd_time());
            viewHolder.dy_ball_coupon_list_time.setText(startTime+" - "+endTime);
           return convertView;
        }
        class ViewHolder {
            TextView dy_ball_coupon_list_name;
            TextView dy_ball_coupon_list_time_title;
            TextView dy_ball_coupon_list_time;
            TextView dy_ball_coupon_list_value;
            TextView dy_ball_coupon_list_cishu;
        }

    }
}
