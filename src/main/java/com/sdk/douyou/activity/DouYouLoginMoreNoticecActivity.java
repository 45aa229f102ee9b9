/*
 * Reads the announcement JSON held in Constant.douyou_more_notice_msg and builds one list row and
 * one MoreNoticeFragment per entry. The titles appear as a list beside a frame in which exactly
 * one fragment is visible. moreNoticeFragmentList, context_list and show_img_flage are filled in
 * the same loop, so index i in each refers to the same notice, and the adapter's row position is
 * used directly as that index. Clicking a row calls fragmentSwitch, which hides every fragment
 * except the chosen one, and the click also clears that row's red dot. intView must run after
 * setContentView because it looks up every view by id.
 */
package com.sdk.douyou.activity;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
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
import com.sdk.douyou.DouYou;
import com.sdk.douyou.bean.Ballbtn;
import com.sdk.douyou.dialog.news.fragment.MoreNoticeFragment;
import com.sdk.douyou.util.LogUtil;
import com.sdk.douyou.util.ResourceUtil;

import java.util.ArrayList;
import java.util.List;

import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DouYouLoginMoreNoticecActivity extends FragmentActivity implements View.OnClickListener
{
    /**
     * Set to this in onCreate before intView runs; used as the Context for resource id lookups
     * here and in onClick.
     */
    private Activity activity;
    private ListView dy_more_notice_list;
    /**
     * One fragment per notice, in the same order as the list rows, context_list and
     * show_img_flage.
     */
    private List<MoreNoticeFragment> moreNoticeFragmentList=new ArrayList<MoreNoticeFragment>();
    
    private FragmentManager manager;
    private FrameLayout pager;
    /**
     * Notice bodies in fragment order; each one is passed to its fragment as the "content"
     * argument.
     */
    private List<String> context_list = new ArrayList<String>();
    /**
     * Per-row dot flag: 0 shows the red dot and 1 hides it. A row becomes 1 when clicked, and the
     * placeholder row starts at 1.
     */
    private List<Integer> show_img_flage = new ArrayList<Integer>();
    private ImageView dy_more_notice_close;
    private ImageView dy_more_notice_back;
    private LinearLayout douyou_more_notice_ll;
    
    
    
    private String shou_img_str = "";
    private List<Integer> show_img_splist = new ArrayList<Integer>();
    
    /**
     * Raw JSON copied from Constant when the views are set up.
     */
    private String more_notice_list;
    
    /**
     * Shows the fragment at position and hides all others in one transaction, so the frame
     * displays a single notice. With three fragments and position 1, fragments 0 and 2 are hidden
     * and 1 is shown. A position outside the list matches no index, so every fragment is hidden.
     */
    private void fragmentSwitch(int position)
    {
        FragmentTransaction fragmentTransaction = manager.beginTransaction();
        for (int i = 0;i < moreNoticeFragmentList.size();i ++)
        {
            if (i == position)
            {
                fragmentTransaction.show(moreNoticeFragmentList.get(position));
            } else
                {
                    fragmentTransaction.hide(moreNoticeFragmentList.get(i));
                }
        }
        fragmentTransaction.commit();
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The layout must be set before intView, since every findViewById there depends on it.
        setContentView(ResourceUtil.getLayoutId(this, "douyou_login_more_notice"));
        activity = this;
        intView();
    }
    
    protected void intView()
    {
        douyou_more_notice_ll=(LinearLayout) findViewById(ResourceUtil.getId(activity, "douyou_more_notice_ll"));
        // The orientation comes from the DouYou singleton's context, not from this activity. In
        // portrait the container is narrowed to the margin_300 dimension.
        Configuration mConfiguration = DouYou.getInstance().context.getResources().getConfiguration(); //获取设置的配置信息  
        int ori = mConfiguration.orientation; //获取屏幕方向   
        if (ori == Configuration.ORIENTATION_PORTRAIT)
        {
            android.view.ViewGroup.LayoutParams layoutParams=douyou_more_notice_ll.getLayoutParams();
            layoutParams.width =(int) DouYou.getInstance().context.getResources().getDimension(ResourceUtil.getDimens(DouYou.getInstance().context, "margin_300"));//宽
            douyou_more_notice_ll.setLayoutParams(layoutParams);
        }
        
        more_notice_list=Constant.douyou_more_notice_msg;

        
        List<Ballbtn> list = new ArrayList<Ballbtn>();
        
        // Each array element supplies "title" for the row text and "content" for the fragment
        // body, and optString turns missing keys into empty strings. A null or empty message takes
        // the else branch, which builds a single placeholder row.
        if (!TextUtils.isEmpty(more_notice_list))
        {
            try
            {
                JSONArray mjsonArray = new JSONArray(more_notice_list);
                for (int i = 0; i < mjsonArray.length(); i++)
                {
                    JSONObject objdata = mjsonArray.getJSONObject(i);
                    LogUtil.debug(objdata.toString());
                    Ballbtn notice = new Ballbtn(objdata.optString("title", ""),  ResourceUtil.getDrawableId(activity, "red_circle"));
                    list.add(notice);
                    MoreNoticeFragment moreNoticeFragment = new MoreNoticeFragment();
                    moreNoticeFragmentList.add(moreNoticeFragment);
                    context_list.add(objdata.optString("content",""));
                    show_img_flage.add(0);
                }
            } catch (JSONException e)
            {
                // Malformed JSON is rethrown unchecked, so onCreate ends with an exception.
                throw new RuntimeException(e);
            }
        } else
            {
                Ballbtn notice = new Ballbtn("暂无公告", ResourceUtil.getDrawableId(activity, "red_circle"));
                MoreNoticeFragment moreNoticeFragment = new MoreNoticeFragment();
                moreNoticeFragmentList.add(moreNoticeFragment);
                context_list.add("暂无公告");
                list.add(notice);
                // The placeholder starts flagged as 1, so its red dot is never shown.
                show_img_flage.add(1);
            }
        
        
        
        dy_more_notice_list=(ListView) findViewById(ResourceUtil.getId(activity, "dy_more_notice_list"));
        // The adapter's callback forwards a row click to fragmentSwitch with the same position,
        // which works because rows and fragments share indices.
        BallAdapter ballAdapter = new BallAdapter(activity, ResourceUtil.getLayoutId(activity, "douyou_login_more_notice_list"), list, new BallAdapterListener()
        {
            @Override
            public void onItemClick(int position)
            {
                LogUtil.debug("onItemClick---------------");
                fragmentSwitch(position);
            }
        });
        dy_more_notice_list.setAdapter(ballAdapter);

        
        pager=(FrameLayout) findViewById(ResourceUtil.getId(activity, "dy_more_notice_frame"));
        // The frame shares this activity's click listener, but onClick only acts on the close id,
        // so taps on the frame do nothing.
        pager.setOnClickListener(this);
        
        dy_more_notice_close=(ImageView) findViewById(ResourceUtil.getId(activity, "dy_more_notice_close"));
        dy_more_notice_close.setVisibility(View.VISIBLE);
        dy_more_notice_close.setOnClickListener(this);
        
        manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        
        LogUtil.debug("context_list:" + context_list.size());
        // Each fragment gets its content Bundle before it is added to the frame. Only index 0 is
        // shown, so the first notice is visible on open, which is the same single-visible state
        // that fragmentSwitch keeps afterwards.
        for (int i = 0; i < moreNoticeFragmentList.size(); i++)
        {
            LogUtil.debug("moreNoticeFragmentList-i:" +i);
            Bundle bundle01 = new Bundle();
            bundle01.putString("content", context_list.get(i));
            moreNoticeFragmentList.get(i).setArguments(bundle01);
            transaction.add(pager.getId(), moreNoticeFragmentList.get(i));
            if (i == 0)
            {
                transaction.show(moreNoticeFragmentList.get(0));
            } else
                {
                    transaction.hide(moreNoticeFragmentList.get(i));
                }
        }
        transaction.commit();
    }
    
    /**
     * Binds each Ballbtn to a row holding a title and a red dot, and reuses recycled rows through
     * a ViewHolder stored as the view's tag.
     */
    private class BallAdapter extends ArrayAdapter<Ballbtn>
    {
        
        private BallAdapterListener listener;
        private Context mcontext;
        private List<View> views = new ArrayList<View>();
        
        public BallAdapter(Context context, int textViewResourceId, List<Ballbtn> objects, BallAdapterListener ballAdapterListener)
        {
            super(context, textViewResourceId, objects);
            resourceId = textViewResourceId;
            mcontext = context;
            listener = ballAdapterListener;
        }
        
        private int resourceId;
        
        @Override
        public View getView(final int position, View convertView, ViewGroup parent)
        {
            Ballbtn ballbtn = getItem(position);
            View view;
            final ViewHolder viewHolder;
            // A row is inflated only when no recycled view is passed in; otherwise the holder from
            // the tag is reused, which avoids repeating the id lookups.
            if (convertView == null)
            {
                view = LayoutInflater.from(getContext()).inflate(resourceId, parent, false);
                viewHolder = new ViewHolder();
                viewHolder.ballbtnName = (TextView) view.findViewById(ResourceUtil.getId(mcontext, "dy_ball_notice_list_title"));
                viewHolder.ballbtnImage = (ImageView) view.findViewById(ResourceUtil.getId(mcontext, "dy_ball_notice_list_red"));
                viewHolder.ballLL=(RelativeLayout) view.findViewById(ResourceUtil.getId(mcontext, "dy_ball_notice_list_rl"));
                view.setTag(viewHolder);
            } else
                {
                    view = convertView;
                    viewHolder = (ViewHolder) view.getTag();
                }
            views.add(view);
            viewHolder.ballbtnName.setText(ballbtn.getName());
            viewHolder.ballbtnImage.setImageResource(ballbtn.getImageId());
          
            // Dot visibility is set on every bind because a recycled row may still carry the
            // previous row's state.
            if (show_img_flage.get(position) == 1)
            {
                viewHolder.ballbtnImage.setVisibility(View.GONE);
            } else
                {
                    viewHolder.ballbtnImage.setVisibility(View.VISIBLE);
                }
            final ViewHolder holder=viewHolder;
            
            // The listener is set again on each bind so that it captures the current position. A
            // click switches the fragment, marks the row as read, hides its dot at once, and
            // refreshes the list so that every bound row reflects show_img_flage.
            viewHolder.ballLL.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    listener.onItemClick(position);
                    show_img_flage.set(position, 1);
                    if (show_img_flage.get(position) == 1)
                    {
                        holder.ballbtnImage.setVisibility(View.GONE);
                    }
                    BallAdapter.this.notifyDataSetChanged();
                }
            });
            return view;
        }
        
        class ViewHolder
        {
            TextView ballbtnName;
            ImageView ballbtnImage;
            RelativeLayout ballLL;
        }
    }
    
    /**
     * Callback from the adapter to the activity; position is the adapter index, which is also the
     * fragment index.
     */
    public interface BallAdapterListener
    {
        public void onItemClick(int position);
    }
    
    @Override
    public void onClick(View v)
    {
        // Only the close image finishes the activity.
        if (v.getId() == ResourceUtil.getId(activity, "dy_more_notice_close"))
        {
            finish();
        }
    }
}
