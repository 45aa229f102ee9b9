/*
 * Shows a notice page: the notice JSON in Constant.douyou_more_notice_msg becomes a list of titled
 * rows, and each row is paired by index with a MoreNoticeFragment that carries that notice's
 * content. Tapping a row hides the list, reveals the frame that holds the fragments and shows only
 * the matching fragment, and a per-row flag keeps that row's red dot hidden from then on. The back
 * button returns to the list, and the close button hands control to DouYouManage. The adapter's
 * list, moreNoticeFragmentList, context_list and show_img_flage are filled in the same loop, so
 * one row position indexes all four.
 */
package com.sdk.douyou.dialog.news.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sdk.douyou.Constant;
import com.sdk.douyou.DouYouManage;
import com.sdk.douyou.bean.Ballbtn;
import com.sdk.douyou.util.LogUtil;
import com.sdk.douyou.util.ResourceUtil;

import java.util.ArrayList;
import java.util.List;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DouYouMoreNoticecFragment extends Fragment implements View.OnClickListener{

    /**
     * Raw JSON array text of notices, read again from Constant every time the view is created.
     */
    private String more_notice_list;


    private ListView dy_more_notice_list;
    private FragmentManager manager;
    private FrameLayout pager;
    private Activity activity;
    private ImageView dy_more_notice_close,dy_more_notice_back;
    private LinearLayout dy_more_notice_list_ll;


    /**
     * One fragment per notice row, at the same index as the adapter row; all of them are added to
     * the pager frame in onCreateView.
     */
    private List<MoreNoticeFragment> moreNoticeFragmentList = new ArrayList<MoreNoticeFragment>();
    /**
     * Content string per row, handed to the matching fragment's arguments under the key "content".
     */
    private List<String> context_list = new ArrayList<>();

    /**
     * Red-dot flag per row: 0 shows the dot and 1 hides it; the adapter sets it to 1 once the row
     * is tapped.
     */
    private List<Integer> show_img_flage = new ArrayList<>();
    private String shou_img_str = "";
    private List<Integer> show_img_splist = new ArrayList<>();


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity =getActivity();
        View v = LayoutInflater.from(getActivity()).inflate(ResourceUtil.
                getLayoutId(getActivity(), "douyou_more_notice"), null);

        more_notice_list = Constant.douyou_more_notice_msg;


        List<Ballbtn> list = new ArrayList<Ballbtn>();


        // Example: [{"title":"A","content":"x"},{"title":"B","content":"y"}] gives rows A and B,
        // context_list [x, y] and flags [0, 0], with fragment 0 shown first; a missing title or
        // content becomes an empty string.
        if(!TextUtils.isEmpty(more_notice_list)){
            {
                try {
                    JSONArray mjsonArray=new JSONArray(more_notice_list);
                    for (int i = 0; i < mjsonArray.length(); i++) {
                        JSONObject objdata = mjsonArray.getJSONObject(i);
                        LogUtil.debug(objdata.toString());
                        Ballbtn notice =new Ballbtn(objdata.optString("title",""),ResourceUtil.
                                getDrawableId(activity, "red_circle"));

                        list.add(notice);

                        MoreNoticeFragment moreNoticeFragment =new MoreNoticeFragment();
                        moreNoticeFragmentList.add(moreNoticeFragment);
                        //把内容存入数组
                       context_list.add(objdata.optString("content",""));
                        //是否显示红点的标志：0是显示，1是不显示
                        show_img_flage.add(0);
                    }

                } catch (JSONException e) {
                    // Any parse error is rethrown unchecked, so a malformed notice string fails
                    // the whole view creation.
                    throw new RuntimeException(e);
                }
            }
        }else {

            // With no notices, a single placeholder row titled 暂无公告 (no notices) is built with
            // flag 1, so it has no red dot; tapping it still opens a fragment that shows the same
            // placeholder text.
            Ballbtn notice =new Ballbtn("暂无公告",ResourceUtil.
                    getDrawableId(activity, "red_circle"));


            MoreNoticeFragment moreNoticeFragment =new MoreNoticeFragment();
            moreNoticeFragmentList.add(moreNoticeFragment);


            context_list.add("暂无公告");
            list.add(notice);
            //是否显示红点的标志：0是显示，1是不显示
            show_img_flage.add(1);
        }



        //获取公告列表所在的线性布局
        dy_more_notice_list_ll=(LinearLayout) v.findViewById(ResourceUtil.getId(activity, "dy_more_notice_list_ll"));

        dy_more_notice_list=(ListView) v.findViewById(ResourceUtil.getId(activity, "dy_more_notice_list"));

        // Rows handle taps themselves through BallAdapterListener instead of the ListView item
        // listener. The callback reads dy_more_notice_back and pager, which are assigned further
        // down; this works because taps can only arrive after onCreateView has finished.
        BallAdapter ballAdapter =new BallAdapter(activity, ResourceUtil.
                getLayoutId(activity, "douyou_more_notice_list"),list,
                new BallAdapterListener() {
            @Override
            public void onItemClick(int position) {
                //点击列表的监听事件
                LogUtil.debug("onItemClick---------------");
                //让返回按钮显示并能点击
                dy_more_notice_back.setVisibility(View.VISIBLE);
                //让界面出现
                pager.setVisibility(View.VISIBLE);
                //隐藏公告列表
                dy_more_notice_list_ll.setVisibility(View.GONE);
                //显示对应的公告内容
                fragmentSwitch(position);

            }
        });
        dy_more_notice_list.setAdapter(ballAdapter);


        pager =(FrameLayout) v.findViewById(ResourceUtil.getId(activity, "dy_more_notice_frame"));

        // Clicks on the frame are routed to onClick, which compares ids only with the close and
        // back buttons.
        pager.setOnClickListener(this);

        //获取关闭按钮
        dy_more_notice_close =  (ImageView) v.findViewById(ResourceUtil.getId(activity, "dy_more_notice_close"));
        dy_more_notice_close.setOnClickListener(this);

        //控制这间界面下返回上一级得按键
        dy_more_notice_back = (ImageView) v.findViewById(ResourceUtil.getId(activity, "dy_more_notice_back"));
        dy_more_notice_back.setOnClickListener(this);

        // All notice fragments go into the frame in one transaction: each gets its content Bundle
        // before it is added, fragment 0 is shown and the rest are hidden, so only one is visible
        // at a time.
        manager = getFragmentManager();
        FragmentTransaction transaction =manager.beginTransaction();



        LogUtil.debug("context_list:"+context_list.size());
        /**
         * 这里面
         * fragment中的text 也通过数组对对应的内容循环获取
         */
        for (int i = 0; i <moreNoticeFragmentList.size() ; i++) {
            LogUtil.debug("moreNoticeFragmentList-i:"+i);
            Bundle bundle = new Bundle();
            bundle.putString("content", context_list.get(i));
            moreNoticeFragmentList.get(i).setArguments(bundle);

            transaction.add(pager.getId(),moreNoticeFragmentList.get(i));

             if(i==0){
                 transaction.show(moreNoticeFragmentList.get(0));
            }else {
                 transaction.hide(moreNoticeFragmentList.get(i));
            }

        }
        transaction.commit();
        return v;
    }


    /**
     *
     * fragment切换，只显示选中位置的fragment
     * @param position
     */
    private void fragmentSwitch(int position) {

        // Loops over every fragment instead of tracking the current one, so whatever came before,
        // exactly the chosen position ends up shown; for example, position 1 of 3 hides 0 and 2
        // and shows 1. A position outside the list hides them all.
        FragmentTransaction fragmentTransaction =manager.beginTransaction();

        for (int i = 0; i <moreNoticeFragmentList.size() ; i++) {

            if(i==position){
                fragmentTransaction.show(moreNoticeFragmentList.get(position));
            }else {
                fragmentTransaction.hide(moreNoticeFragmentList.get(i));
            }
        }
        fragmentTransaction.commit();
    }


    /**
     * Close defers to DouYouManage.getLoginNotice. Back undoes what a row tap does: it hides the
     * frame and the back button and shows the list again, while the last shown fragment stays
     * selected inside the hidden frame.
     */
    @Override
    public void onClick(View view) {
        //关闭按钮
        if(view.getId()==ResourceUtil.getId(activity, "dy_more_notice_close")){
            DouYouManage.getInstance().getLoginNotice();
        }else if(view.getId()==ResourceUtil.getId(activity, "dy_more_notice_back")){
            //返回按钮：回到公告列表
            pager.setVisibility(View.GONE);
            dy_more_notice_list_ll.setVisibility(View.VISIBLE);
            dy_more_notice_back.setVisibility(View.GONE);

        }
    }


    /**
     * Row adapter over Ballbtn items; because it is an inner class, it reads and updates the
     * fragment's show_img_flage directly.
     */
    private class BallAdapter extends ArrayAdapter<Ballbtn>{

        private int resourceId;
        private Context mcontext;
        private BallAdapterListener listener;
        private List<View> views = new ArrayList<>();

        public BallAdapter(Context context, int textViewResourceId, List<Ballbtn> objects, BallAdapterListener ballAdapterListener) {
            super(context, textViewResourceId, objects);
            resourceId = textViewResourceId;
            mcontext=context;

            listener=ballAdapterListener;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            final Ballbtn ballbtn = getItem(position);   //获取当前项实例
            View view;
            ViewHolder viewHolder;
            // Inflates a row only when the ListView passes no recycled view; otherwise the
            // ViewHolder stored in the tag avoids repeating the findViewById lookups.
            if (convertView==null) {
                view = LayoutInflater.from(getContext()).inflate(resourceId, parent, false);
                viewHolder = new ViewHolder();
                viewHolder.ballbtnName = (TextView) view.findViewById(ResourceUtil.
                        getId(mcontext, "dy_ball_notice_list_title"));   //将布局控件初始化
                viewHolder.ballbtnImage = (ImageView) view.findViewById(ResourceUtil.
                        getId(mcontext, "dy_ball_notice_list_red"));

                viewHolder.ballLL =(RelativeLayout) view.findViewById(ResourceUtil.
                        getId(mcontext, "dy_ball_notice_list_rl"));

                view.setTag(viewHolder);
            } else {
                view = convertView;
                viewHolder = (ViewHolder) view.getTag();
            }
            views.add(view);
            viewHolder.ballbtnName.setText(ballbtn.getName());
            viewHolder.ballbtnImage.setImageResource(ballbtn.getImageId());


                // Visibility is set in both branches because a recycled row may still carry the
                // previous row's dot state.
                if(show_img_flage.get(position)==1){
                    viewHolder.ballbtnImage.setVisibility(View.GONE);
                }
                else {
                    viewHolder.ballbtnImage.setVisibility(View.VISIBLE);
                }
            //根据标志决定是否显示对应的红色圆点


            final ViewHolder holder =viewHolder;
            // The listener is replaced on every bind so that it captures this call's position. It
            // opens the notice, marks the row read, hides the dot at once, and then
            // notifyDataSetChanged rebinds all rows from the flags.
            viewHolder.ballLL.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onItemClick(position);

                    //标记为已读，不再显示红点
                    show_img_flage.set(position, 1);

                    if(show_img_flage.get(position)==1){
                        holder.ballbtnImage.setVisibility(View.GONE);
                    }
                    /**
                     *
                     * 这是刷新 页面的
                     */
                    notifyDataSetChanged();
                }
            });

            return view;
        }

        class ViewHolder{
            TextView ballbtnName;
            ImageView ballbtnImage;
            RelativeLayout ballLL;
        }

    }
    /**
     * Callback from a row tap to the fragment, carrying the row index that the per-row lists
     * share.
     */
    public interface BallAdapterListener{
        void onItemClick(int position);
    }
}
