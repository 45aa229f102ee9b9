/*
 * Shows the logged-in user's gift packs in an expandable list, with one group per server category
 * and one child row per pack, and lets the user request a pack code and copy it. intView binds the
 * views and starts getGiftList, then builds DouYOuGiftListAdapter over the same giftgroupBeans
 * list and douyou_giftmap map that the request callback later fills before it calls
 * notifyDataSetChanged. Tapping a child's get button goes through GifBagAdapterListener to
 * getGiftReceive, which writes the returned code into that row's TextView and its pack. The close
 * button finishes the screen and brings back the floating ball.
 */
package com.sdk.douyou.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sdk.douyou.DouYou;
import com.sdk.douyou.bean.GifBagBean;
import com.sdk.douyou.bean.GiftListBean;
import com.sdk.douyou.util.DouYouSDKTools;
import com.sdk.douyou.util.LogUtil;
import com.sdk.douyou.util.ResourceUtil;
import com.sdk.douyou.util.net.DouYouPostAsyncTask;
import com.sdk.douyou.util.net.IApi;
import com.sdk.douyou.util.view.ChildClickableLinearLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import android.support.v4.app.FragmentActivity;

import org.json.JSONArray;
import org.json.JSONObject;

public class DouYouGiftListActivity extends FragmentActivity implements View.OnClickListener {

    /**
     * Hidden at start; shown when the response array is empty, fails to parse or the request
     * fails.
     */
    private RelativeLayout dy_ball_git_no_data_image_F; //未找到数据背景
    private int page = 1;
    /**
     * Its children are made clickable once the gift list request ends, whether it succeeds, fails
     * to parse or fails.
     */
    private ChildClickableLinearLayout dy_ball_gif_bag_ban_TouchEvent;
    private ExpandableListView dy_ball_gif_bag_list;
    /**
     * One GiftListBean per element of the response array, in response order; the adapter holds
     * this same list, so additions show after notifyDataSetChanged.
     */
    private List<GiftListBean> giftgroupBeans = new ArrayList<>();
    /**
     * Keys are group indexes 0, 1, … matching positions in giftgroupBeans; for two groups the keys
     * are 0 and 1. Each group gets a key even when its list is empty, and getChildrenCount depends
     * on that.
     */
    private Map<Integer, List<GifBagBean>> douyou_giftmap = new HashMap<Integer, List<GifBagBean>>();
    private Handler mHandlerGiftBag;
    private DouYOuGiftListAdapter douYOuGiftListAdapter;
    private ImageView douyou_gift_close;
    private RelativeLayout douyou_gift_title_rllayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Layout, ids and drawables are looked up by name through ResourceUtil rather than through
        // generated constants.
        setContentView(ResourceUtil.getLayoutId(this, "douyou_ball_gif_bag"));
        intView();
    }

    /**
     * Binds views and starts the list request, then attaches the adapter and group click handling;
     * the request callback and the adapter share giftgroupBeans and douyou_giftmap.
     */
    protected void intView() {
        dy_ball_git_no_data_image_F = (RelativeLayout) findViewById(ResourceUtil.getId(this, "dy_ball_git_no_data_image_F"));
        dy_ball_git_no_data_image_F.setVisibility(View.GONE);

        douyou_gift_close = (ImageView) findViewById(ResourceUtil.getId(this, "douyou_gift_close"));
        douyou_gift_close.setVisibility(View.VISIBLE);
        douyou_gift_close.setOnClickListener(this);
        douyou_gift_title_rllayout = (RelativeLayout) findViewById(ResourceUtil.getId(this, "douyou_gift_title_rllayout"));
        douyou_gift_title_rllayout.setBackgroundResource(ResourceUtil.getDrawableId(this, "douyou_gift_title_bg"));

        dy_ball_gif_bag_ban_TouchEvent = (ChildClickableLinearLayout) findViewById(ResourceUtil.getId(this, "dy_ball_gif_bag_ban_TouchEvent"));
        dy_ball_gif_bag_list = (ExpandableListView) findViewById(ResourceUtil.getId(this, "dy_ball_gif_bag_list"));
        // The response callback fills the shared collections and then calls notifyDataSetChanged
        // on douYOuGiftListAdapter, so that field must be assigned by the time the response is
        // handled.
        getGiftList(); // 加载礼包数据

        // Passes the tapped row's code TextView and code layout on, so the receive response can be
        // written straight into that row.
        douYOuGiftListAdapter = new DouYOuGiftListAdapter(this, giftgroupBeans, douyou_giftmap, new GifBagAdapterListener() {
            @Override
            public void onItemClick(int position, String gift_code_id, TextView douyou_gift_num, RelativeLayout douyou_gift_rllayout) {
                getGiftReceive(position, gift_code_id, douyou_gift_num, douyou_gift_rllayout);
            }
        });
        dy_ball_gif_bag_list.setAdapter(douYOuGiftListAdapter);
        // Expands only if groups are already present here; otherwise the request callback expands
        // group 0 after filling the data.
        if (giftgroupBeans.size() != 0) {
            dy_ball_gif_bag_list.expandGroup(0); //默认展开第一个
        }
        dy_ball_gif_bag_list.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView expandableListView, View view, int i, long id) {
                // Runs before the list toggles the group, so a group that is expanded now is about
                // to collapse and gets the down icon, and a collapsed one gets the up icon.
                if (expandableListView.isGroupExpanded(i)) {
                    view.findViewById(ResourceUtil.getId(DouYouGiftListActivity.this, "douyou_group_view_icon")).setBackgroundResource(ResourceUtil.getDrawableId(DouYouGiftListActivity.this, "douyou_gift_dwon"));
                } else {
                    view.findViewById(ResourceUtil.getId(DouYouGiftListActivity.this, "douyou_group_view_icon")).setBackgroundResource(ResourceUtil.getDrawableId(DouYouGiftListActivity.this, "douyou_gift_up"));
                }
                // Returning false lets ExpandableListView carry out its own expand or collapse
                // after the icon swap.
                return false;
            }
        });
        mHandlerGiftBag = new Handler();
    }


	/*************************** 数据处理段 ******************************/

    /**
     * 获取礼包列表数据
     */

    private void getGiftList() {
        // Sends the token from DouYou's loginSuccessBean and the ad id, so a successful login must
        // have set loginSuccessBean first.
        IApi.getInstance().getGiftList(DouYouGiftListActivity.this, DouYou.getInstance().loginSuccessBean.getToken(), DouYou.getInstance().getAdId(), new DouYouPostAsyncTask.HttpGetDataListener() {
            @Override
            public void getData(String returnData) {
                LogUtil.debug("GiftList:" + returnData);
                try {
                    // The body must be a top-level JSON array; anything else throws and falls to
                    // the catch, which shows the no-data view.
                    JSONArray giftListarray = new JSONArray(returnData);
                    if (giftListarray.length() > 0) {
                        for (int i = 0; i < giftListarray.length(); i++) {
                            JSONObject giftListjson = giftListarray.getJSONObject(i);
                            GiftListBean mgiftListBean = new GiftListBean();
                            mgiftListBean.setTitle(giftListjson.optString("title", ""));
                            mgiftListBean.setTips(giftListjson.optInt("tips", 0));
                            mgiftListBean.setNum(giftListjson.optInt("num", 0));
                            // The nested list is kept as a raw string and parsed again below as a
                            // JSONArray.
                            mgiftListBean.setList(giftListjson.optString("list", ""));
                            //设置数据
                            giftgroupBeans.add(mgiftListBean);
                            List<GifBagBean> gifBagBeans = new ArrayList<GifBagBean>();
                            // The empty list is registered before the children are parsed, so
                            // group i keeps a key even if it has no items.
                            douyou_giftmap.put(i, gifBagBeans);
                            // A missing or non-array "list" leaves the group without packs.
                            JSONArray jsonArray = giftListjson.optJSONArray("list");
                            if (jsonArray != null && jsonArray.length() > 0) {
                                for (int j = 0; j < jsonArray.length(); j++) {
                                    GifBagBean gifBagBean = new GifBagBean();
                                    JSONObject jsonObject = jsonArray.getJSONObject(j);
                                    gifBagBean.setGift_code_id(jsonObject.optString("gift_code_id", ""));
                                    gifBagBean.setTitle(jsonObject.optString("title", ""));
                                    // Display labels are prefixed here so the adapter can set
                                    // these strings directly.
                                    gifBagBean.setContent("礼包详情：" + jsonObject.optString("content", ""));
                                    gifBagBean.setTotal(jsonObject.optInt("total", 0));
                                    gifBagBean.setReceive(jsonObject.optInt("receive", 0));
                                    // A missing state defaults to 1, which getChildView treats as
                                    // showing the stored code with the get button disabled.
                                    gifBagBean.setState(jsonObject.optInt("state", 1));
                                    gifBagBean.setResidue("剩余：" + jsonObject.optString("residue", ""));
                                    gifBagBean.setCondition("领取条件：" + jsonObject.optString("condition", ""));
                                    gifBagBean.setCode(jsonObject.optString("code", ""));
                                    // Adds to the list just stored under key i.
                                    douyou_giftmap.get(i).add(gifBagBean);
                                }
                            }
                        }
                        // The length check above guarantees that group 0 exists here.
                        if (!dy_ball_gif_bag_list.isGroupExpanded(0)) {
                            dy_ball_gif_bag_list.expandGroup(0); //默认展开第一个
                        }
                        douYOuGiftListAdapter.notifyDataSetChanged();
                    } else {
                        dy_ball_git_no_data_image_F.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtil.debug("数据解析失败");
                    dy_ball_git_no_data_image_F.setVisibility(View.VISIBLE);
                }
                // Reached after both success and parse failure; Fail does the same, so touch is
                // restored on every outcome.
                dy_ball_gif_bag_ban_TouchEvent.setChildClickable(true);
            }

            @Override
            public void Fail(String error) {
                LogUtil.debug(error);
                dy_ball_git_no_data_image_F.setVisibility(View.VISIBLE);
                dy_ball_gif_bag_ban_TouchEvent.setChildClickable(true);
            }
        });
    }


    /**
     * 获取领取礼包号码
     */
    private void getGiftReceive(final int position, final String gift_code_id, final TextView douyou_gift_num, final RelativeLayout douyou_gift_rllayout) {

        // gift_code_id identifies the pack whose code is requested; token and ad id come from the
        // same DouYou session as the list request.
        IApi.getInstance().getGiftReceive(this, DouYou.getInstance().loginSuccessBean.getToken(), DouYou.getInstance().getAdId(), gift_code_id, new DouYouPostAsyncTask.HttpGetDataListener() {
            @Override
            public void getData(final String returnData) {
                try {
                    // The code area is made visible before parsing, so it appears even when the
                    // body fails to parse and no code is written.
                    douyou_gift_rllayout.setVisibility(View.VISIBLE);
                    JSONObject jsonResult = new JSONObject(returnData);
                    // A missing "code" field yields an empty string, which leaves the row's code
                    // text blank.
                    String gift_code = jsonResult.optString("code", "");
                    LogUtil.debug(gift_code);
                    // Writes into the TextView of the row that was tapped and keeps the code in
                    // the pack, now received; notifyDataSetChanged then rebinds the visible rows.
                    douyou_gift_num.setText(gift_code);
                    for (List<GifBagBean> packs : douyou_giftmap.values()) {
                        for (GifBagBean pack : packs) {
                            if (pack.getGift_code_id().equals(gift_code_id)) {
                                pack.setState(1);
                                pack.setCode(gift_code);
                            }
                        }
                    }
                    douYOuGiftListAdapter.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                    Fail("数据解析失败");
                }
            }

            @Override
            public void Fail(String error) {
                // Shows the error text; rebinding the rows shows the get button of the pack that
                // is still unreceived again.
                Toast.makeText(DouYouGiftListActivity.this, error, Toast.LENGTH_SHORT).show();
                douYOuGiftListAdapter.notifyDataSetChanged();
            }
        });
    }


    /**
     * 礼包适配器
     */
    public class DouYOuGiftListAdapter extends BaseExpandableListAdapter {
        /**
         * Same list object that the activity fills, stored by reference.
         */
        private List<GiftListBean> giftgroupBeans;
        /**
         * Same map object that the activity fills; its keys must cover every group position.
         */
        private Map<Integer, List<GifBagBean>> douyou_giftmap;
        private Context mcontext;

        /**
         * Receives get-button taps from child rows with the row's views.
         */
        private GifBagAdapterListener listener;

        /**
         * Keeps references to the caller's list and map, so later changes to them reach the
         * adapter once it is notified.
         */
        public DouYOuGiftListAdapter(Context mcontext, List<GiftListBean> giftListBean, Map<Integer, List<GifBagBean>> douyou_giftmap, GifBagAdapterListener gifBagAdapterListener) {
            this.giftgroupBeans = giftListBean;
            this.douyou_giftmap = douyou_giftmap;
            this.mcontext = mcontext;
            listener = gifBagAdapterListener;
        }

        @Override
        public int getGroupCount() {
            // One group per GiftListBean.
            return giftgroupBeans.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // Looks up the list under the group index; this works only because getGiftList puts a
            // list for every group it adds.
            return douyou_giftmap.get(groupPosition).size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return null;
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return null;
        }

        @Override
        public long getGroupId(int groupPosition) {
            return 0;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return 0;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            // Group data comes straight from the shared list by position.
            final GiftListBean mgiftListBean = giftgroupBeans.get(groupPosition);
            GroupViewHolder viewHolder;
            // Inflates only when no recycled view is given; the holder stored as the tag saves
            // repeated findViewById calls on reuse.
            if (convertView == null) {
                convertView = LayoutInflater.from(mcontext).inflate(ResourceUtil.getLayoutId(mcontext, "douyou_gift_group_view"), parent, false);
                viewHolder = new GroupViewHolder();
                viewHolder.douyou_group_view_tip = (TextView) convertView.findViewById(ResourceUtil.getId(mcontext, "douyou_group_view_tip"));
                viewHolder.douyou_group_view_red = (ImageView) convertView.findViewById(ResourceUtil.getId(mcontext, "douyou_group_view_red"));
                viewHolder.douyou_group_view_icon = (ImageView) convertView.findViewById(ResourceUtil.getId(mcontext, "douyou_group_view_icon"));
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (GroupViewHolder) convertView.getTag();
            }
            viewHolder.douyou_group_view_tip.setText(mgiftListBean.getTitle());
            // A tips value of 1 shows the red marker; other values hide it.
            if (mgiftListBean.getTips() == 1) {
                viewHolder.douyou_group_view_red.setVisibility(View.VISIBLE);
            } else {
                viewHolder.douyou_group_view_red.setVisibility(View.GONE);
            }
            //第一组已展开时显示收起箭头
            if (groupPosition == 0 && dy_ball_gif_bag_list.isGroupExpanded(0)) {
                viewHolder.douyou_group_view_icon.setBackgroundResource(ResourceUtil.getDrawableId(DouYouGiftListActivity.this, "douyou_gift_up"));
            }
            return convertView;
        }

        @Override
        public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            // Fetches the child list by group key, then the child by position.
            final GifBagBean gifBagBean = douyou_giftmap.get(groupPosition).get(childPosition);
            ChildViewHolder viewHolder;
            if (convertView == null) {
                convertView = LayoutInflater.from(mcontext).inflate(ResourceUtil.getLayoutId(mcontext, "douyou_ball_git_bag_list"), parent, false);
                viewHolder = new ChildViewHolder();
                viewHolder.douyou_gift_title = (TextView) convertView.findViewById(ResourceUtil.getId(mcontext, "douyou_gift_title"));
                viewHolder.douyou_gift_content = (TextView) convertView.findViewById(ResourceUtil.getId(mcontext, "douyou_gift_content"));
                viewHolder.douyou_gift_residue = (TextView) convertView.findViewById(ResourceUtil.getId(mcontext, "douyou_gift_residue"));
                viewHolder.douyou_gift_num = (TextView) convertView.findViewById(ResourceUtil.getId(mcontext, "douyou_gift_num"));
                viewHolder.douyou_ball_gift_gettv = (TextView) convertView.findViewById(ResourceUtil.getId(mcontext, "douyou_ball_gift_gettv"));
                viewHolder.douyou_gift_copy = (TextView) convertView.findViewById(ResourceUtil.getId(mcontext, "douyou_gift_copy"));
                viewHolder.douyou_gift_rllayout = (RelativeLayout) convertView.findViewById(ResourceUtil.getId(mcontext, "douyou_gift_rllayout"));
                viewHolder.douyou_gift_condition = (TextView) convertView.findViewById(ResourceUtil.getId(mcontext, "douyou_gift_condition"));
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ChildViewHolder) convertView.getTag();
            }
            // Final copy so the click listeners below can reach this row's views.
            final ChildViewHolder holder = viewHolder;
            // A recycled row may still show another pack's code; only a received pack shows one.
            if (gifBagBean.getState() != 1) {
                viewHolder.douyou_gift_num.setText("");
                viewHolder.douyou_gift_rllayout.setVisibility(View.GONE);
            }
            // A row whose code text is empty shows the get button.
            if (TextUtils.isEmpty(viewHolder.douyou_gift_num.getText().toString())) {
                viewHolder.douyou_ball_gift_gettv.setVisibility(View.VISIBLE);
            }
            // State 1: button disabled and greyed, stored code shown, code area visible.
            if (gifBagBean.getState() == 1) {
                viewHolder.douyou_ball_gift_gettv.setClickable(false);
                viewHolder.douyou_ball_gift_gettv.setBackgroundResource(ResourceUtil.getDrawableId(mcontext, "douyou_logout_cannel"));
                viewHolder.douyou_gift_num.setText(gifBagBean.getCode());
                viewHolder.douyou_gift_rllayout.setVisibility(View.VISIBLE);
            } else if (gifBagBean.getState() == 2) {
                viewHolder.douyou_ball_gift_gettv.setClickable(false);
                viewHolder.douyou_ball_gift_gettv.setBackgroundResource(ResourceUtil.getDrawableId(mcontext, "douyou_logout_cannel"));
            } else {
                // Any other state: a tap hides the button and requests a code, and the response
                // fills this holder's code view.
                viewHolder.douyou_ball_gift_gettv.setBackgroundResource(0);
                viewHolder.douyou_ball_gift_gettv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        holder.douyou_ball_gift_gettv.setVisibility(View.GONE);
                        // The first argument is the child position within its group, not a group
                        // index.
                        listener.onItemClick(childPosition, gifBagBean.getGift_code_id(), holder.douyou_gift_num, holder.douyou_gift_rllayout);
                    }

                });
            }
            viewHolder.douyou_gift_title.setText(gifBagBean.getTitle());
            viewHolder.douyou_gift_content.setText(gifBagBean.getContent());
            viewHolder.douyou_gift_residue.setText(gifBagBean.getResidue());
            viewHolder.douyou_gift_condition.setText(gifBagBean.getCondition());
            // Copies whatever code text the row currently shows, so after a receive it copies the
            // newly returned code.
            viewHolder.douyou_gift_copy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    DouYouSDKTools.copy(mcontext, holder.douyou_gift_num.getText().toString(), "你的礼包码是");
                }

            });
            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            // Returns true so child rows can be selected and receive clicks.
            return true;
        }

        /**
         * Calls through to the base class, which keeps its default behavior, and only adds a log
         * line.
         */
        @Override
        public void onGroupCollapsed(int groupPosition) {
            super.onGroupCollapsed(groupPosition);
            LogUtil.debug("折叠组---------------");
        }

        @Override
        public void onGroupExpanded(int groupPosition) {
            super.onGroupExpanded(groupPosition);
            LogUtil.debug("展开组---------------");
        }

    }

    /**
     * Views of one group row, kept in the row's tag for reuse.
     */
    class GroupViewHolder {
        TextView douyou_group_view_tip;
        ImageView douyou_group_view_red;
        ImageView douyou_group_view_icon;
    }

    /**
     * Views of one pack row, kept in the row's tag for reuse.
     */
    class ChildViewHolder {
        TextView douyou_gift_title, douyou_gift_content, douyou_gift_residue, douyou_gift_num, douyou_ball_gift_gettv, douyou_gift_copy, douyou_gift_condition;
        RelativeLayout douyou_gift_rllayout;
    }


    /**
     * Only douyou_gift_close has this listener set in intView.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == ResourceUtil.getId(this, "douyou_gift_close")) {
            this.finish();
            // Shows the floating ball again with DouYou's stored context, since this activity is
            // finishing.
            DouYou.getInstance().showFloatBall(DouYou.getInstance().context);
        }
    }

    /**
     * Links the adapter's get button to the activity's network call.
     */
    interface GifBagAdapterListener {
        public void onItemClick(int position, String gift_code_id, TextView douyou_gift_num, RelativeLayout douyou_gift_rllayout);
    }
}
