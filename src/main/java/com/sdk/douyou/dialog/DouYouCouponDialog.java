/*
 * Shows a pull-to-refresh list of the user's coupons, fetched ten per page with the session token
 * and ad id from DouYou. Each response is parsed into CouponBean objects that are appended to one
 * shared list. Page 1 builds a new adapter over that list, and later pages only notify it. Pulling
 * down clears the list and reloads page 1, and pulling up fetches the next page. Row taps are
 * blocked during a refresh until the response or failure turns them back on. Tapping a coupon
 * passes its id and a display label to the caller's getItemValue callback and closes the dialog.
 */
package com.sdk.douyou.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.sdk.douyou.DouYou;
import com.sdk.douyou.bean.CouponBean;
import com.sdk.douyou.util.LogUtil;
import com.sdk.douyou.util.ResourceUtil;
import com.sdk.douyou.util.TimeUtil;
import com.sdk.douyou.util.net.DouYouPostAsyncTask;
import com.sdk.douyou.util.net.IApi;
import com.sdk.douyou.util.view.ChildClickableLinearLayout;
import com.sdk.douyou.util.view.DouYouListViewSwipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DouYouCouponDialog extends Dialog {

  private final Context mContext;
  private ChildClickableLinearLayout dy_ball_coupon_LL;
  private DouYouListViewSwipeRefreshLayout dy_ball_coupon_list_refresh_layout;
  private ListView dy_ball_coupon_lv;
  /**
   * Backs the adapter directly: getData appends to it and the refresh handler clears it. The field
   * is never reassigned, so every adapter built here wraps this same list object.
   */
  private List<CouponBean> list = new ArrayList<>();
  private CouponListAdapter couponListAdapter;
  private Handler mHandler;
  private getItemValue getItemValue;
  /**
   * The last page requested. It starts at 1, is reset to 1 on refresh, and is incremented before
   * each load-more request.
   */
  private int page = 1;

  public DouYouCouponDialog(Context context, int themeResId,
      getItemValue itemValueClack) {
    super(context, themeResId);
    this.mContext = context;
    getItemValue = itemValueClack;
  }

  protected void onCreate(Bundle savedInstanceState) {
    setContentView(ResourceUtil.getLayoutId(mContext, "douyou_ball_coupon"));
    dy_ball_coupon_LL = findViewById(ResourceUtil.getId(mContext, "dy_ball_coupon_LL"));
    dy_ball_coupon_list_refresh_layout = findViewById(
        ResourceUtil.getId(mContext, "dy_ball_coupon_list_refresh_layout"));
    dy_ball_coupon_lv = findViewById(
        ResourceUtil.getId(mContext, "dy_ball_coupon_lv"));
    dy_ball_coupon_list_refresh_layout.setListView(
        dy_ball_coupon_lv,
        ResourceUtil.getLayoutId(mContext, "douyou_swipe_load_layout"),
        ResourceUtil.getId(mContext, "id_root_layout"));
    dy_ball_coupon_list_refresh_layout.setColorSchemeColors(Color.BLUE, Color.GREEN, Color.RED);
    dy_ball_coupon_list_refresh_layout
        .setProgressBackgroundColorSchemeColor(Color.argb(105, 22, 55, 66));
    dy_ball_coupon_list_refresh_layout.setSize(SwipeRefreshLayout.DEFAULT);
    // Fetches the first page right away, before the refresh and load listeners or mHandler exist.
    // Those are needed only once the user drags the list.
    getData(page);
    //下拉刷新
    dy_ball_coupon_list_refresh_layout
        .setOnRefreshDealListener(new DouYouListViewSwipeRefreshLayout.OnRefreshDealListener() {
          @Override
          public void onLoading() {
            LogUtil.debug("正在加载");
          }

          @Override
          public void onRefresh() {
            // Blocks taps on list rows while the list is cleared and refetched. getData's callback
            // turns them back on.
            dy_ball_coupon_LL.setChildClickable(false);
            mHandler.postDelayed(new Runnable() {
              @Override
              public void run() {
                // Clearing before the fetch keeps old rows from being duplicated when page 1 is
                // appended again. setRefreshingComplete runs right after the request is issued,
                // not when its data arrives.
                list.clear();
                page = 1;
                getData(page);
                dy_ball_coupon_list_refresh_layout.setRefreshingComplete();
              }
            }, 1000);
          }
        });
    //上拉加载
    dy_ball_coupon_list_refresh_layout
        .setOnLoadListener(new DouYouListViewSwipeRefreshLayout.OnLoadListener() {
          @Override
          public void onRefreshing() {
            LogUtil.debug("正在刷新");
          }

          @Override
          public void onLoad() {
            mHandler.postDelayed(new Runnable() {
              @Override
              public void run() {
                // The counter advances before the request and is not rolled back if that page
                // comes back empty or fails.
                page += 1;
                getData(page);
                dy_ball_coupon_list_refresh_layout.setLoadingComplete();
              }
            }, 1000);
          }
        });
    // Created last, after the listeners that use it. They read it only when a refresh or load
    // fires, so it is set by then.
    mHandler = new Handler();
  }

  /**
   * The page parameter shadows the field. The callback compares this captured value, so a response
   * counts as page 1 only if it was requested as page 1.
   */
  private void getData(final int page) {
    IApi.getInstance().couponGetCoupon(mContext,
        DouYou.getInstance().loginSuccessBean.getToken(),
        DouYou.getInstance().getAdId(), page, 10,
        new DouYouPostAsyncTask.HttpGetDataListener() {
          @Override
          public void getData(String returnData) {
            try {
              // The response must be a bare JSON array of coupon objects. Anything else throws
              // JSONException, and the list is hidden.
              JSONArray jsonArray = new JSONArray(returnData);
              if (jsonArray.length() > 0) {
                dy_ball_coupon_list_refresh_layout.setVisibility(View.VISIBLE);
                for (int i = 0; i < jsonArray.length(); i++) {
                  CouponBean couponBean = new CouponBean();
                  JSONObject jsonObject = jsonArray.getJSONObject(i);
                  couponBean.setUser_coupon_id(jsonObject.optString("user_coupon_id", ""));
                  couponBean.setName(jsonObject.optString("name", ""));
                  couponBean.setStart_time(jsonObject.optString("start_time", ""));
                  couponBean.setEnd_time(jsonObject.optString("end_time", ""));
                  couponBean.setCoupon_type(jsonObject.optString("coupon_type", ""));
                  // Only type "2" reads discount, parsed as a float and left unset when blank.
                  // Every other type reads reduce_price instead.
                  if ("2"
                      .equals(jsonObject.optString("coupon_type"))) {
                    String discount = jsonObject.optString("discount", "");
                    if (!"".equals(discount)) {
                      couponBean
                          .setDiscount(Float.parseFloat(discount));
                    }
                  } else {
                    couponBean
                        .setReduce_price(jsonObject.optString("reduce_price", ""));
                  }
                  couponBean.setCount_type(jsonObject.optString("count_type", ""));
                  list.add(couponBean);
                }

                // Page 1 builds a fresh adapter over the shared list, replacing any earlier one
                // after a refresh. Later pages only notify the existing adapter about the rows
                // just appended.
                if (page == 1) {
                  couponListAdapter = new CouponListAdapter(mContext,
                      ResourceUtil.getLayoutId(mContext, "douyou_ball_coupon_list"), list,
                      new CouponListAdapter.setOnClickItem() {
                        @Override
                        public void item(int postion, String user_coupon_id, String deletion) {
                          // The callback is optional, but the dialog closes on every row tap
                          // either way.
                          if (getItemValue != null) {
                            getItemValue.value(user_coupon_id, deletion);
                          }
                          DouYouCouponDialog.this.dismiss();
                        }
                      });
                  dy_ball_coupon_lv.setAdapter(couponListAdapter);
                } else {
                  couponListAdapter.notifyDataSetChanged();
                }

              } else {
                // An empty page 1 hides the list. An empty later page leaves the rows already
                // shown.
                if (page == 1) {
                  dy_ball_coupon_list_refresh_layout.setVisibility(View.GONE);
                }
              }
            } catch (JSONException e) {
              e.printStackTrace();
              dy_ball_coupon_list_refresh_layout.setVisibility(View.GONE);
            }
            // Turns row taps back on after any parsed or failed-to-parse response, undoing the
            // block set in onRefresh.
            dy_ball_coupon_LL.setChildClickable(true);
          }

          @Override
          public void Fail(String error) {
            // A failed first page hides the list. A failed later page keeps the current rows.
            if (page == 1) {
              dy_ball_coupon_list_refresh_layout.setVisibility(View.GONE);
            }
            LogUtil.debug(error);
            dy_ball_coupon_LL.setChildClickable(true);
          }
        });
  }

  /**
   * Receives the chosen coupon's user_coupon_id and the label built in the adapter: "- ¥" plus the
   * reduce price, or a discount label ending in 折.
   */
  interface getItemValue {
    void value(String user_coupon_id, String deletion);
  }

  private static class CouponListAdapter extends ArrayAdapter<CouponBean> {

    private int resourceId;
    private Context mcontext;
    private setOnClickItem setOnClickItem;

    public CouponListAdapter(Context context, int textViewResourceId,
        List<CouponBean> objects, setOnClickItem setOnClickItem) {
      super(context, textViewResourceId, objects);
      resourceId = textViewResourceId;
      this.mcontext = context;
      this.setOnClickItem = setOnClickItem;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
      final CouponBean item = getItem(position);
      ViewHolder viewHolder;
      // Uses the holder pattern: each inflated row's views are looked up once and reused through
      // the tag when the ListView recycles convertView.
      if (convertView == null) {
        viewHolder = new ViewHolder();
        convertView = LayoutInflater.from(getContext()).inflate(resourceId, null);
        viewHolder.dy_ball_coupon_list_all_ll = convertView
            .findViewById(
                ResourceUtil.getId(mcontext, "dy_ball_coupon_list_all_ll"));
        viewHolder.dy_ball_coupon_list_name = convertView
            .findViewById(ResourceUtil.getId(mcontext, "dy_ball_coupon_list_name"));
        viewHolder.dy_ball_coupon_list_time_title = convertView
            .findViewById(
                ResourceUtil.getId(mcontext, "dy_ball_coupon_list_time_title"));
        viewHolder.dy_ball_coupon_list_time = convertView
            .findViewById(ResourceUtil.getId(mcontext, "dy_ball_coupon_list_time"));
        viewHolder.dy_ball_coupon_list_value = convertView
            .findViewById(ResourceUtil.getId(mcontext, "dy_ball_coupon_list_value"));
        viewHolder.dy_ball_coupon_list_cishu = convertView
            .findViewById(ResourceUtil.getId(mcontext, "dy_ball_coupon_list_cishu"));
        convertView.setTag(viewHolder);
      } else {
        viewHolder = (ViewHolder) convertView.getTag();
      }
      viewHolder.dy_ball_coupon_list_name.setText(item.getName());
      // Type "1" shows the raw reduce_price. Every other type shows a discount label; for example,
      // a stored discount of 80 gives (100 - 80) / 10 = 2, and then 折 is appended.
      if ("1".equals(item.getCoupon_type())) {
        viewHolder.dy_ball_coupon_list_value.setText(item.getReduce_price());
      } else {
        String discountText = String.valueOf((100 - item.getDiscount()) / 10);
          viewHolder.dy_ball_coupon_list_value.setText(discountText + "折");
        }
        // Count type "1" reads as single use. Any other value, including empty, shows unlimited.
        if ("1".equals(item.getCount_type())) {
          viewHolder.dy_ball_coupon_list_cishu.setText("1次");
        } else {
          viewHolder.dy_ball_coupon_list_cishu.setText("无限次");
        }
        viewHolder.dy_ball_coupon_list_time_title.setVisibility(View.VISIBLE);
        // Both times are converted by TimeUtil.stampToDateTen and joined as start - end.
        String start_time = TimeUtil.stampToDateTen(item.getStart_time());
        String end_time = TimeUtil.stampToDateTen(item.getEnd_time());
        viewHolder.dy_ball_coupon_list_time.setText(start_time + " - " + end_time);
        // The listener is reattached on every bind so it captures this call's position and item,
        // not those from the row's earlier use.
        viewHolder.dy_ball_coupon_list_all_ll.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            if (setOnClickItem != null) {
              if ("1".equals(item.getCoupon_type())) {
                setOnClickItem
                    .item(position, item.getUser_coupon_id(), "- ¥" + item.getReduce_price());
                          } else {
                            // Uses the same discount formula as the displayed value, so the label
                            // passed back matches what the row shows.
                            String discountText = String.valueOf((100 - item.getDiscount()) / 10);
                            setOnClickItem
                                .item(position, item.getUser_coupon_id(), discountText + "折");
                          }
                        }
                      }
                    });

            return convertView;
          }

          interface setOnClickItem {

            void item(int postion, String user_coupon_id, String deletion);
          }

          class ViewHolder {

            LinearLayout dy_ball_coupon_list_all_ll;
            TextView dy_ball_coupon_list_name;
            TextView dy_ball_coupon_list_value;
            TextView dy_ball_coupon_list_time_title;
            TextView dy_ball_coupon_list_time;
            TextView dy_ball_coupon_list_cishu;
          }

        }

      }
