/*
 * Lets the user buy platform currency. onCreate requests the purchasable amounts through
 * IApi.plaformratio, and the reply fills the shared list that the inner adapter draws as a grid.
 * Tapping a cell stores its amount in order_money and highlights the cell. The confirm view then
 * sends that amount to creategoodsorder, whose reply builds an OrderInfoBean and opens a
 * PaymentDialog before this screen closes. Both requests send the token from DouYou's
 * loginSuccessBean, so a login must already have filled it.
 */
package com.sdk.douyou.activity;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sdk.douyou.DouYou;
import com.sdk.douyou.bean.OrderInfoBean;
import com.sdk.douyou.dialog.PaymentDialog;
import com.sdk.douyou.util.DYUIUtils;
import com.sdk.douyou.util.LogUtil;
import com.sdk.douyou.util.ResourceUtil;
import com.sdk.douyou.util.net.DouYouPostAsyncTask;
import com.sdk.douyou.util.net.IApi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DouYouPlatformRatioActivity extends Activity implements View.OnClickListener {
    private ImageView douyou_recharge_ratio_close;
    private TextView douyou_ball_recharge_ratio;
    private GridView dy_ball_show_recharge_ratio;
    private DouYouPlatformRatioAdapter adapter;
    /**
     * Stays null until the plaformratio reply arrives. Each entry is a one-key map from "goods" to
     * one amount string from the server's goods array.
     */
    private List<Map<String, Object>> list;
    /**
     * An empty string means no amount is selected; the confirm tap checks this before ordering.
     */
    private String order_money = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DYUIUtils.setWindowSize(this);
        setContentView(ResourceUtil.getLayoutId(this,"douyou_ball_platform_ratio"));
        douyou_recharge_ratio_close = (ImageView) findViewById(ResourceUtil.getId(this,"douyou_recharge_ratio_close"));
        douyou_recharge_ratio_close.setOnClickListener(this);

        douyou_ball_recharge_ratio = (TextView) findViewById(ResourceUtil.getId(this,"douyou_ball_recharge_ratio"));
        douyou_ball_recharge_ratio.setOnClickListener(this);

        dy_ball_show_recharge_ratio = (GridView) findViewById(ResourceUtil.getId(this,"dy_ball_show_recharge_ratio"));
        // The adapter is created now but attached to the grid only after the list is built,
        // because getCount reads list.size().
        adapter = new DouYouPlatformRatioAdapter();
        getPlaformRatio();
        dy_ball_show_recharge_ratio.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                LogUtil.debug("你要充值的平台币："+DouYouPlatformRatioActivity.this.list.get(position).get("goods").toString());
                // Marks the tapped position and stores its amount. The redraw that follows moves
                // the highlight off any earlier cell.
                adapter.setSelectItem(position);
                order_money = list.get(position).get("goods").toString();
                adapter.notifyDataSetChanged();
            }
        });

    }
    //平台币兑换比例
    public void getPlaformRatio(){
        IApi.getInstance().plaformratio(DouYou.getInstance().context,DouYou.getInstance().loginSuccessBean.getToken(),
                DouYou.getInstance().getAdId(),new DouYouPostAsyncTask.HttpGetDataListener() {
                    @Override
                    public void getData(String returnData) {
                        try {
                            LogUtil.debug(returnData);
                            JSONObject  objdata=new JSONObject(returnData);
                            list = new ArrayList<>();
                            // getJSONArray throws when goods is missing or not an array. In that
                            // case the adapter is never attached and the grid stays empty.
                            // getString turns each element into text, whether it is a number or a
                            // string.
                            JSONArray goodsArr = objdata.getJSONArray("goods");
                            for (int i = 0; i < goodsArr.length(); i++) {
                                Map<String,Object> map = new HashMap<>();
                                map.put("goods",goodsArr.getString(i));
                                list.add(map);
                            }
                            dy_ball_show_recharge_ratio.setAdapter(adapter);
                            adapter.notifyDataSetChanged();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void Fail(String error) {
                        // A failure is only logged; the grid stays empty, so confirm will report
                        // that no amount is chosen.
                        LogUtil.debug(error);
                    }
                });

    }

    @Override
    public void onClick(View view) {
        if (view.getId()==ResourceUtil.getId(this,"douyou_recharge_ratio_close")){
            finish();
        }else if (view.getId()==ResourceUtil.getId(this,"douyou_ball_recharge_ratio")){
            //下单   拉起支付
            if (!TextUtils.isEmpty(order_money)){
                creategoodsorder(order_money);
            }else {
                Toast.makeText(this,"请选择充值额度",Toast.LENGTH_SHORT).show();
            }
        }
    }
    //生成订单
    public void creategoodsorder(String order_money){
        IApi.getInstance().creategoodsorder(DouYou.getInstance().context,DouYou.getInstance().loginSuccessBean.getToken(),
                DouYou.getInstance().getAdId(),order_money,new DouYouPostAsyncTask.HttpGetDataListener() {
                    @Override
                    public void getData(String returnData) {
                        try {
                            LogUtil.debug(returnData);
                            JSONObject  objdata=new JSONObject(returnData);
                            OrderInfoBean orderInfoBean = new OrderInfoBean();
                            orderInfoBean.setXxx(objdata.optString("order_id")); //order_id
                            // true_money fills both the CP order money and the true money;
                            // optString gives "" for any of these fields that is missing.
                            orderInfoBean.setCpOrderMoney(objdata.optString("true_money", ""));
                            orderInfoBean.setTrue_money(objdata.optString("true_money", ""));
                            orderInfoBean.setDiscount_money(objdata.optString("discount_money", ""));
                            orderInfoBean.setProductName("平台币");
                            final PaymentDialog paymentDialog = new PaymentDialog();
                            // Pay type 1 and the fixed product name mark this as a
                            // platform-currency order. The dialog is attached to the
                            // FragmentManager of DouYou's context, not of this activity.
                            paymentDialog.setPayType(1);
                            paymentDialog.setOrderInfo(orderInfoBean);
                            paymentDialog.show(DouYou.getInstance().context.getFragmentManager(),"PaymentDialog");
                            // This activity finishes right after showing the dialog, so the
                            // payment flow continues without it.
                            finish();
                        } catch (JSONException e) {
                            e.printStackTrace(); 
                        }
                    }

                    @Override
                    public void Fail(String error) {
                        // An order failure is only logged; the screen stays open with the
                        // selection kept, so the user can confirm again.
                        LogUtil.debug(error);

                    }
                });
    }




    class DouYouPlatformRatioAdapter extends BaseAdapter {
        /**
         * Position of the highlighted cell; -1 means none is highlighted.
         */
        private int selectItem = -1;

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        public void setSelectItem(int selectItem) {
            this.selectItem = selectItem;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Cell views are recycled. A new view is inflated only when convertView is null, and
            // the ViewHolder kept in its tag saves repeated lookups.
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(DouYouPlatformRatioActivity.this).inflate(ResourceUtil.getLayoutId(DouYouPlatformRatioActivity.this,"douyou_ball_platform_ratio_item"),null);
                holder = new ViewHolder();
                holder.douyou_recharge_ratio_grid_tv = (TextView) convertView.findViewById(ResourceUtil.getId(DouYouPlatformRatioActivity.this,"douyou_recharge_ratio_grid_tv"));
                holder.douyou_recharge_ratio_grid_ll = (LinearLayout) convertView.findViewById(ResourceUtil.getId(DouYouPlatformRatioActivity.this,"douyou_recharge_ratio_grid_ll"));
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // The amount is shown with a yuan suffix, for example goods "30" becomes "30元".
            holder.douyou_recharge_ratio_grid_tv.setText(list.get(position).get("goods")+"元");
            // Every cell is first reset to the normal color and grey box, so a recycled view that
            // was highlighted does not keep the highlight. Only the selectItem position then turns
            // orange.
            holder.douyou_recharge_ratio_grid_tv.setTextColor(DouYouPlatformRatioActivity.this.getResources().getColor(ResourceUtil.getColorId(DouYouPlatformRatioActivity.this,"dy_login_line")));
            holder.douyou_recharge_ratio_grid_ll.setBackgroundResource(ResourceUtil.getDrawableId(DouYouPlatformRatioActivity.this,"douyou_grey_input_box"));

            if (selectItem == position ) {
                holder.douyou_recharge_ratio_grid_tv.setTextColor(Color.parseColor("#f5873f"));
                holder.douyou_recharge_ratio_grid_ll.setBackgroundResource(ResourceUtil.getDrawableId(DouYouPlatformRatioActivity.this,"douyou_organ_input_box"));
            }
            return convertView;
        }

    }

    /**
     * Caches the text and layout views of one grid cell in the cell's tag.
     */
    class ViewHolder {
        TextView douyou_recharge_ratio_grid_tv;
        LinearLayout douyou_recharge_ratio_grid_ll;
    }
}
