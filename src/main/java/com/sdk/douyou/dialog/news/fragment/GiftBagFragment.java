/*
 * Lists gift bags for the logged-in user and lets the user claim one. getGiftList sends the login
 * token and ad id through IApi, parses the JSON array reply into GifBagBean rows and appends them
 * to the shared list behind GifBagAdapter. getGiftReceive stores a claimed code in the tapped
 * gift's bean, which the adapter shows. Pull-to-refresh, load-more and becoming visible again all
 * end in getGiftList. Refresh and load-more also block taps on the list's children until the
 * reply or the failure callback arrives. The adapter is static and reaches the fragment only through
 * GifBagAdapterListener.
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sdk.douyou.DouYou;
import com.sdk.douyou.bean.GifBagBean;
import com.sdk.douyou.util.DouYouSDKTools;
import com.sdk.douyou.util.LogUtil;
import com.sdk.douyou.util.ResourceUtil;
import com.sdk.douyou.util.net.DouYouPostAsyncTask;
import com.sdk.douyou.util.net.IApi;
import com.sdk.douyou.util.view.ChildClickableLinearLayout;
import com.sdk.douyou.util.view.xlist.XListView;

import java.util.ArrayList;
import java.util.List;

import android.support.v4.app.Fragment;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 礼品界面
 */
public class GiftBagFragment extends Fragment {
    private XListView dy_ball_gif_bag_list;
    private GifBagAdapter gifBagAdapter;
    /**
     * Wrapper whose children stop taking taps after setChildClickable(false); the pull callbacks
     * set it before loading, and both of getGiftList's callbacks set it back.
     */
    private ChildClickableLinearLayout dy_ball_gif_bag_ban_TouchEvent;
    /**
     * Created at the end of onCreateView and used only by the pull callbacks, which can fire only
     * after that.
     */
    private Handler mHandlerGiftBag;
    /**
     * Page counter: reset to 1 on refresh and when the fragment is shown again, and increased on
     * load-more.
     */
    private int page = 1;
    /**
     * Backing list for gifBagAdapter, shared by reference, so clearing or appending here changes
     * what the adapter shows after notifyDataSetChanged.
     */
    private List<GifBagBean> list=new ArrayList<GifBagBean>();
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity =getActivity();
        View v = LayoutInflater.from(getActivity()).inflate(ResourceUtil.
                getLayoutId(getActivity(), "douyou_ball_gif_bag"), null);

        dy_ball_gif_bag_ban_TouchEvent = (ChildClickableLinearLayout) v.findViewById(ResourceUtil.
                getId(getActivity(), "dy_ball_gif_bag_ban_TouchEvent"));

        dy_ball_gif_bag_list = (XListView) v.findViewById(ResourceUtil.
                getId(getActivity(), "dy_ball_gif_bag_list"));
        // Only pull-to-refresh starts enabled; getGiftList turns load-more on once 10 or more
        // gifts are held.
        dy_ball_gif_bag_list.setPullRefreshEnable(true);
        dy_ball_gif_bag_list.setPullLoadEnable(false);
        dy_ball_gif_bag_list.setAutoLoadEnable(false);

        gifBagAdapter =new GifBagAdapter(activity, ResourceUtil.
                getLayoutId(activity, "douyou_ball_git_bag_list"),list
                , new GifBagAdapter.GifBagAdapterListener() {
                    @Override
                    public void onItemClick(int position,String gift_code_id,TextView douyou_gift_num,RelativeLayout douyou_gift_rllayout) {
                        //领取礼包
                        getGiftReceive(position,gift_code_id,douyou_gift_num,douyou_gift_rllayout);
                    }
                });
        dy_ball_gif_bag_list.setAdapter(gifBagAdapter);
        dy_ball_gif_bag_list.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                //下拉刷新
                dy_ball_gif_bag_ban_TouchEvent.setChildClickable(false);
                // After a one-second delay, the list goes back to page 1 and is emptied, the empty
                // state is drawn, and load-more is disabled until a reply holds enough rows. A new
                // request is then sent, and the refresh indicator stops as soon as getGiftList
                // returns.
                mHandlerGiftBag.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        page =1;
                        //清空列表数据
                        list.clear();
                        //更新下布局，就是调一次getview
                        gifBagAdapter.notifyDataSetChanged();
                        //刷新时先关闭加载更多
                        dy_ball_gif_bag_list.setPullLoadEnable(false);

                        getGiftList();
                        dy_ball_gif_bag_list.stopRefresh();
                    }
                }, 1000);
            }
            @Override
            public void onLoadMore() {
                dy_ball_gif_bag_ban_TouchEvent.setChildClickable(false);
                // Same delay, but the existing rows are kept, so the reply's rows are appended
                // after them.
                mHandlerGiftBag.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        page++;

                        getGiftList();

                        dy_ball_gif_bag_list.stopLoadMore();
                    }
                }, 1000);
            }
        });
        mHandlerGiftBag =new Handler();

        return v;
    }

    private void getGiftList() {
        // Needs DouYou's loginSuccessBean to be set, because its token is read here for every
        // load.
        IApi.getInstance().getGiftList(getActivity()
                , DouYou.getInstance().loginSuccessBean.getToken(),
                DouYou.getInstance().getAdId(), new DouYouPostAsyncTask.HttpGetDataListener() {
                    @Override
                    public void getData(String returnData) {
                        LogUtil.debug("GiftList:" + returnData);
                        try {
                            JSONArray jsonArray = new JSONArray(returnData);
                            // An empty reply adds no rows and skips the adapter update.
                            if(jsonArray.length()>0){
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    GifBagBean gifBagBean=new GifBagBean();
                                    JSONObject jsonObject =jsonArray.getJSONObject(i);
                                    gifBagBean.setGift_code_id(jsonObject.optString("gift_code_id",""));
                                    gifBagBean.setTitle(jsonObject.optString("title",""));
                                    gifBagBean.setContent(jsonObject.optString("content",""));
                                    gifBagBean.setTotal(jsonObject.optInt("total",0));
                                    gifBagBean.setReceive(jsonObject.optInt("receive",0));
                                    // A missing state defaults to 1, which the adapter shows as
                                    // already claimed; missing counts default to 0 and missing
                                    // strings to empty.
                                    gifBagBean.setState(jsonObject.optInt("state",1));
                                    gifBagBean.setResidue(jsonObject.optString("residue",""));
                                    list.add(gifBagBean);
                                }
                                // Example: a first reply of 10 gifts gives a list size of 10 and
                                // turns load-more on, while 9 gifts leave it off. The check counts
                                // the whole list, so rows appended by later pages keep it true.
                                if(list.size()>=10){
                                    dy_ball_gif_bag_list.setPullLoadEnable(true);
                                }
                                gifBagAdapter.notifyDataSetChanged();
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                            LogUtil.debug("数据解析失败");
                        }
                       // Sits outside the try, so taps are re-enabled even when parsing throws.
                       dy_ball_gif_bag_ban_TouchEvent.setChildClickable(true);
                    }

                    @Override
                    public void Fail(String error) {
                        LogUtil.debug(error);
                        dy_ball_gif_bag_ban_TouchEvent.setChildClickable(true);
                    }
                });
    }

    //领取礼包码
    private void getGiftReceive(int position,String gift_code_id,final TextView douyou_gift_num,final RelativeLayout douyou_gift_rllayout) {
        // The reply's code goes into the tapped gift's bean, taken at the tap, which is then
        // marked claimed; the adapter shows it in whichever row holds that gift by then. A reply
        // without a "code" field gives an empty code.
        final GifBagBean gifBagBean = list.get(position);
        IApi.getInstance().getGiftReceive(activity
                , DouYou.getInstance().loginSuccessBean.getToken(),
                DouYou.getInstance().getAdId(),gift_code_id,new DouYouPostAsyncTask.HttpGetDataListener() {
                    @Override
                    public void getData(String returnData) {
                        try {
                            JSONObject jsonObject=new JSONObject(returnData);
                            String gift_code =jsonObject.optString("code","");
                            LogUtil.debug(gift_code);
                            gifBagBean.setCode(gift_code);
                            gifBagBean.setState(1);
                            gifBagAdapter.notifyDataSetChanged();

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void Fail(String error) {
                        // A failure only shows the error text in a short toast; the row is left as
                        // it was.
                        Toast.makeText(GiftBagFragment.this.activity, error, Toast.LENGTH_SHORT).show();
                    }
                });
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Each time the fragment becomes visible again, it starts over from page 1 with an empty
        // list, notifies the adapter and turns load-more off as a refresh does, and reloads;
        // hiding it does nothing.
        if(!hidden){
            page =1;
            list.clear();
            gifBagAdapter.notifyDataSetChanged();
            dy_ball_gif_bag_list.setPullLoadEnable(false);

            getGiftList();
        }
    }

    /**
     * Set in onCreateView and used as the context for the adapter, the claim request and the
     * failure toast.
     */
    private Activity activity;
    /**
     * Static, so it holds no reference to the fragment; claims are passed out through the listener
     * given to the constructor.
     */
    private static class GifBagAdapter extends ArrayAdapter<GifBagBean>{

        private int resourceId;
        private Context mcontext;
        private GifBagAdapterListener listener;

        public GifBagAdapter(Context context, int textViewResourceId, List<GifBagBean> objects, GifBagAdapterListener listener) {
            super(context, textViewResourceId, objects);
            this.mcontext = context;
            this.resourceId = textViewResourceId;
            this.listener = listener;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            final GifBagBean gifBagBean = getItem(position);   //获取当前项实例

            final ViewHolder viewHolder;
            // Inflates and looks up the row's views only for a new row; a recycled row reuses the
            // ViewHolder kept in its tag.
            if(convertView==null) {
                convertView = LayoutInflater.from(getContext()).inflate(resourceId, parent, false);

                viewHolder=new ViewHolder();

                viewHolder.douyou_gift_title = (TextView) convertView.findViewById(ResourceUtil.
                        getId(mcontext, "douyou_gift_title"));

                viewHolder.douyou_gift_content =(TextView) convertView.findViewById(ResourceUtil.
                        getId(mcontext, "douyou_gift_content"));

                viewHolder.douyou_gift_residue =(TextView) convertView.findViewById(ResourceUtil.
                        getId(mcontext, "douyou_gift_residue"));

                viewHolder.douyou_gift_num =(TextView) convertView.findViewById(ResourceUtil.
                        getId(mcontext, "douyou_gift_num"));

                viewHolder.douyou_ball_gift_gettv =(TextView) convertView.findViewById(ResourceUtil.
                        getId(mcontext, "douyou_ball_gift_gettv"));
                viewHolder.douyou_gift_copy =(TextView) convertView.findViewById(ResourceUtil.
                        getId(mcontext, "douyou_gift_copy"));
                viewHolder.douyou_gift_rllayout=(RelativeLayout) convertView.findViewById(ResourceUtil.
                        getId(mcontext, "douyou_gift_rllayout"));

                convertView.setTag(viewHolder);
            }
            else {
                viewHolder=(ViewHolder) convertView.getTag();
            }

            // 1：已领取；2：不可领取
            if(gifBagBean.getState()==1){
                viewHolder.douyou_ball_gift_gettv.setText("已领取");
                viewHolder.douyou_ball_gift_gettv.setClickable(false);
            }else if(gifBagBean.getState()==2){
                viewHolder.douyou_ball_gift_gettv.setText("不可领取");
                viewHolder.douyou_ball_gift_gettv.setClickable(false);
            }else {
                viewHolder.douyou_ball_gift_gettv.setText("领取");
                viewHolder.douyou_ball_gift_gettv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        listener.onItemClick(position,gifBagBean.getGift_code_id(),viewHolder.douyou_gift_num
                        ,viewHolder.douyou_gift_rllayout);
                    }
                });
            }

            viewHolder.douyou_gift_title.setText(gifBagBean.getTitle());
            viewHolder.douyou_gift_content.setText(gifBagBean.getContent());
            viewHolder.douyou_gift_residue.setText(gifBagBean.getResidue());
            // The code area shows the gift's own claimed code, and stays hidden while it has none.
            viewHolder.douyou_gift_num.setText(gifBagBean.getCode());
            viewHolder.douyou_gift_rllayout.setVisibility(gifBagBean.getCode().isEmpty() ? View.GONE : View.VISIBLE);

            // Copies whatever the code view currently shows, through DouYouSDKTools.copy with a
            // prompt label.
            viewHolder.douyou_gift_copy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    DouYouSDKTools.copy(mcontext
                            ,viewHolder.douyou_gift_num.getText().toString(),"你的礼包码是");
                }
            });

            return convertView;
        }
        class  ViewHolder{
            TextView douyou_gift_title,douyou_gift_content,douyou_gift_residue,douyou_gift_num,douyou_ball_gift_gettv,douyou_gift_copy;
            RelativeLayout douyou_gift_rllayout;
        }
        /**
         * Carries a claim tap from a row to the fragment, together with the row's code text view
         * and code area; the reply fills the gift's bean, from which the adapter shows them.
         */
        interface GifBagAdapterListener{
            void onItemClick(int position, String gift_code_id, TextView douyou_gift_num, RelativeLayout douyou_gift_rllayout);
        }
    }
}
