/*
 * Shows the same announcement JSON as a swipeable ViewPager of MoreNoticeFragment pages, with a
 * title line and a row of indicator dots. intView parses Constant.douyou_more_notice_msg into
 * fragments, bodies and titles that share indices, builds one dot per fragment, and then installs
 * a FragmentPagerAdapter over the fragment list. When a page is selected, the title is updated and
 * fragmentSwitch colours the chosen dot blue, turns the rest grey and shows only that fragment.
 * Because the dots are built in intView, fragmentSwitch depends on intView having run first.
 */
package com.sdk.douyou.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sdk.douyou.Constant;
import com.sdk.douyou.bean.Ballbtn;
import com.sdk.douyou.dialog.news.fragment.MoreNoticeFragment;
import com.sdk.douyou.util.LogUtil;
import com.sdk.douyou.util.ResourceUtil;

import java.util.ArrayList;
import java.util.List;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DouYouLoginMoreNoticecProActivity extends FragmentActivity implements View.OnClickListener
{
    private Activity activity;
    
    private FrameLayout pager;
    /**
     * One fragment per page, in the same order as context_list, title_list and the indicator dots.
     */
    private List<MoreNoticeFragment> moreNoticeFragmentList = new ArrayList<MoreNoticeFragment>();
    private FragmentManager manager;
    
    private TextView dy_more_notice_title;
    private ViewPager dy_more_notice_viewpager;
    private LinearLayout dy_more_notice_list_ll;
    
    private ImageView dy_more_notice_close;
    
    private List<String> context_list = new ArrayList<String>();
    /**
     * Titles in page order; the first is shown on open and each later one when its page is
     * selected.
     */
    private List<String> title_list = new ArrayList<String>();
    private List<Integer> show_img_flage = new ArrayList<Integer>();
    private String more_notice_list;
    
    /**
     * One dot per fragment; the array is sized once in intView and indexed by page position.
     */
    private ImageView[] indicationPoint;
    
    /**
     * For three pages and position 2, dots 0 and 1 turn grey and dot 2 turns blue. Every fragment
     * stays shown, so the pager's neighbouring pages are not blank while swiping. Each index needs
     * a matching dot, so this runs only after intView has filled indicationPoint.
     */
    private void fragmentSwitch(int position)
    {
        FragmentTransaction fragmentTransaction = manager.beginTransaction();
        for (int i = 0; i < moreNoticeFragmentList.size(); i++)
        {
            if (i == position)
            {
                fragmentTransaction.show(moreNoticeFragmentList.get(position));
                
                indicationPoint[i].setBackgroundResource(ResourceUtil.getDrawableId(activity, "douyou_blue_circle"));
            } else
                {
                    fragmentTransaction.show(moreNoticeFragmentList.get(i));
                    indicationPoint[i].setBackgroundResource(ResourceUtil.getDrawableId(activity, "douyou_grey_circle"));
                }
        }
        fragmentTransaction.commit();
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // This layout supplies the title, the pager, the dot row, the frame and the close button
        // that intView looks up.
        setContentView(ResourceUtil.getLayoutId(this, "douyou_login_more_notice_por"));
        activity = this;
        intView();
    }
    
    protected void intView()
    {
        more_notice_list = Constant.douyou_more_notice_msg;
        
        List<Ballbtn> list = new ArrayList<Ballbtn>();
        dy_more_notice_title = (TextView) findViewById(ResourceUtil.getId(activity, "dy_more_notice_title"));
        dy_more_notice_viewpager = (ViewPager) findViewById(ResourceUtil.getId(activity, "dy_more_notice_viewpager"));

        
        // The array format is the same as in the list view: "title" and "content" per element,
        // with empty strings for missing keys. A null or empty message gives one placeholder page.
        if (!TextUtils.isEmpty(more_notice_list))
        {
            try
            {
                JSONArray mjsonArray = new JSONArray(more_notice_list);
                for (int i = 0; i < mjsonArray.length(); i++)
                {
                    JSONObject objdata = mjsonArray.getJSONObject(i);
                    LogUtil.debug(objdata.toString());
                    Ballbtn notice = new Ballbtn(objdata.optString("title", ""), ResourceUtil.getDrawableId(activity, "red_circle"));
                    list.add(notice);
                    MoreNoticeFragment moreNoticeFragment = new MoreNoticeFragment();
                    moreNoticeFragmentList.add(moreNoticeFragment);
                    context_list.add(objdata.optString("content", ""));
                    title_list.add(objdata.optString("title", ""));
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
                // The placeholder also supplies a title, so the title line below has an entry at
                // index 0.
                title_list.add("公告");
                list.add(notice);
                show_img_flage.add(1);
            }
        // The first title is shown at open because the ViewPager starts on page 0; an empty array
        // gives no page and no title.
        dy_more_notice_title.setText(title_list.isEmpty() ? "" : title_list.get(0));
        
        dy_more_notice_list_ll=(LinearLayout) findViewById(ResourceUtil.getId(activity, "dy_more_notice_list_ll"));
        // The dots are square, sized by margin_05 with margin_01 on each side, and dot 0 starts
        // blue to match the first page.
        indicationPoint = new ImageView[moreNoticeFragmentList.size()];
        for (int i = 0; i < indicationPoint.length; i++) 
        {  
            ImageView point = new ImageView(this); 
            LinearLayout.LayoutParams layout=new LinearLayout.LayoutParams((int) getResources().getDimension(ResourceUtil.getDimens(this, "margin_05")), (int) getResources().getDimension(ResourceUtil.getDimens(this, "margin_05")));
            layout.setMargins((int) getResources().getDimension(ResourceUtil.getDimens(this, "margin_01")), 0, (int) getResources().getDimension(ResourceUtil.getDimens(this, "margin_01")), 0);
            point.setLayoutParams(layout);
            indicationPoint[i] = point;  
            if (i == 0) 
            {  
                indicationPoint[i].setBackgroundResource(ResourceUtil.getDrawableId(activity, "douyou_blue_circle"));  
            } else 
            {  
                indicationPoint[i].setBackgroundResource(ResourceUtil.getDrawableId(activity, "douyou_grey_circle"));  
            }  
            dy_more_notice_list_ll.addView(indicationPoint[i]); // 把点点加入到ViewGroup中  
        } 
        
        pager=(FrameLayout) findViewById(ResourceUtil.getId(activity, "dy_more_notice_frame"));
        pager.setOnClickListener(this);
        
        dy_more_notice_close=(ImageView) findViewById(ResourceUtil.getId(activity, "dy_more_notice_close"));
        dy_more_notice_close.setVisibility(View.VISIBLE);
        dy_more_notice_close.setOnClickListener(this);
        
        manager = getSupportFragmentManager();
        // getCount follows the fragment list, so the number of pages matches the dots and the
        // titles. getItem attaches the content Bundle when the pager asks for a page and returns
        // the fragment already built for that index.
        dy_more_notice_viewpager.setAdapter(new FragmentPagerAdapter(manager)
        {
            
            @Override
            public int getCount()
            {
                return moreNoticeFragmentList.size();
            }
            
            @Override
            public Fragment getItem(int i)
            {
                Bundle bundle01 = new Bundle();
                bundle01.putString("content", context_list.get(i));
                moreNoticeFragmentList.get(i).setArguments(bundle01);
                return moreNoticeFragmentList.get(i);
            }
        });
        // Only onPageSelected acts; the scroll callbacks are left empty.
        dy_more_notice_viewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {
            
            @Override
            public void onPageSelected(int position)
            {
                LogUtil.debug("onItemClick---------------");
                dy_more_notice_title.setText(title_list.get(position));
                fragmentSwitch(position);
            }
            
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
            {
                
            }
            
            @Override
            public void onPageScrollStateChanged(int state)
            {
                
            }
        });
    }
    
    @Override
    public void onClick(View v)
    {
        // Only the close image finishes the activity; the frame shares this listener but matches
        // no branch.
        if (v.getId() == ResourceUtil.getId(activity, "dy_more_notice_close"))
        {
            finish();
        }
    }
}
