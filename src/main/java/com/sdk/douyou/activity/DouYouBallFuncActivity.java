/*
 * Floating-ball function screen: a ListView of buttons on one side and a FrameLayout where
 * fragments are stacked and shown one at a time. intView builds ballbtnList and fragmentMap
 * together, keyed by button name. It adds a fragment to the frame for each button that has a page
 * and stores null for buttons that act instead, the gift list and the QQ group link. A row tap
 * goes through BallAdapter to the listener, which calls fragmentSwitch by position and swaps
 * red-dot icons for plain ones. Closing the screen shows the floating ball again through DouYou.
 */
package com.sdk.douyou.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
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
import android.widget.Toast;

import com.sdk.douyou.Constant;
import com.sdk.douyou.DouYou;
import com.sdk.douyou.bean.Ballbtn;
import com.sdk.douyou.dialog.news.fragment.CouponFragment;
import com.sdk.douyou.dialog.news.fragment.CustomerFragment;
import com.sdk.douyou.dialog.news.fragment.DouYouMoreNoticecFragment;
import com.sdk.douyou.dialog.news.fragment.MoreGameFragment;
import com.sdk.douyou.dialog.news.fragment.PersonalFragment;
import com.sdk.douyou.util.DouYouSDKTools;
import com.sdk.douyou.util.LogUtil;
import com.sdk.douyou.util.ResourceUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

public class DouYouBallFuncActivity extends FragmentActivity implements View.OnClickListener {

	private FragmentManager manager;
	private Activity activity;
	private ListView dy_ball_func_list;
	private ImageView dy_ball_func_back;
	private RelativeLayout right_back;
	private LinearLayout douyou_ball_func_ll;
	private FrameLayout pager;
	/**
	 * Maps a button name to its fragment; a null value marks a button that launches something
	 * instead of showing a page.
	 */
	private Map<String, Fragment> fragmentMap;
	private PersonalFragment personalFragment01;
	private CouponFragment couponFragment;
	private CustomerFragment customerFragment03;
	private DouYouMoreNoticecFragment moreNoticecFragment04;
	private MoreGameFragment moreGameFragment05;

	/**
	 * Row order of the list. Position 0 is always the personal entry with an empty name, which
	 * fragmentSwitch(0) relies on.
	 */
	private List<Ballbtn> ballbtnList;

	private BallAdapter ballAdapter;


	//切换页面
	private void fragmentSwitch(int i) {
		// A transaction is opened and committed on every call, even when the chosen branch only
		// starts an activity or opens a link.
		FragmentTransaction fragmentTransaction = manager.beginTransaction();
		LogUtil.debug("fragmentSwitch:" + i);
		// Gift entry: this screen closes first, and DouYouGiftListActivity is started from
		// DouYou's stored context, not from this activity.
		if (ballbtnList.get(i).getName().equals("礼包")) {
			finish();
			DouYou.getInstance().context.startActivity(new Intent(DouYou.getInstance().context, DouYouGiftListActivity.class));
		} else if (ballbtnList.get(i).getName().equals("加Q群")) {
			openQqGroupLink();
		} else {
			// Shows the fragment at position i and hides every other mapped fragment, skipping
			// null entries. For example, with rows ["", 客服, 公告] and i = 1: j=0 hides personal, j=1
			// shows 客服, j=2 hides 公告.
			for (int j = 0; j < ballbtnList.size(); j++) {
				if (fragmentMap.get(ballbtnList.get(i).getName()) != null && i == j) {
					fragmentTransaction.show(fragmentMap.get(ballbtnList.get(i).getName()));
				} else {
					if (fragmentMap.get(ballbtnList.get(j).getName()) != null) {
						fragmentTransaction.hide(fragmentMap.get(ballbtnList.get(j).getName()));
					}
				}
			}

		}
		fragmentTransaction.commit();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceUtil.getLayoutId(this, "douyou_ball_func"));
		// Kept as the Context for every ResourceUtil lookup and for openQqGroupLink.
		activity = this;
		intView();

	}

	private void intView() {
		pager = (FrameLayout) findViewById(ResourceUtil.getId(activity, "dy_ball_func_frame"));
		// Frame clicks reach onClick but match no branch there, so they are taken without any
		// action.
		pager.setOnClickListener(this);
		fragmentMap = new HashMap<>();
		ballbtnList = new ArrayList<>();
		manager = getSupportFragmentManager();
		// All adds here and the show/hide loop below share this one transaction, committed once at
		// the end of intView.
		FragmentTransaction transaction = manager.beginTransaction();
		// The first row has an empty name and the float_ball icon; its label is hidden by the
		// adapter.
		Ballbtn personal = new Ballbtn("", ResourceUtil.getDrawableId(activity, "float_ball"));
		ballbtnList.add(personal);
		personalFragment01 = new PersonalFragment();
		// 以按钮名为键，与 fragmentSwitch 中的查找一致
		fragmentMap.put("", personalFragment01);
		transaction.add(pager.getId(), personalFragment01);

		// The customer entry is always present, so it is always position 1.
		Ballbtn customer = new Ballbtn("客服", ResourceUtil.getDrawableId(activity, "douyou_customer_red"));
		ballbtnList.add(customer);
		customerFragment03 = new CustomerFragment();
		fragmentMap.put("客服", customerFragment03);
		transaction.add(pager.getId(), customerFragment03);

		// The notice page is added only when the meta-data DY_NOTICE_OPEN is exactly "1".
		if ("1".equals(DouYouSDKTools.getMetaData(activity, "DY_NOTICE_OPEN"))) {
			Ballbtn notice = new Ballbtn("公告", ResourceUtil.getDrawableId(activity, "douyou_func_notice_red"));
			ballbtnList.add(notice);
			moreNoticecFragment04 = new DouYouMoreNoticecFragment();
			fragmentMap.put("公告", moreNoticecFragment04);
			transaction.add(pager.getId(), moreNoticecFragment04);
		}
		if ("1".equals(DouYouSDKTools.getMetaData(activity, "DY_GIFT_OPEN"))) {
			Ballbtn gift = new Ballbtn("礼包", ResourceUtil.getDrawableId(activity, "douyou_gift_bag"));
			ballbtnList.add(gift);
			// A null entry means the show/hide loops skip this row; fragmentSwitch handles it by
			// name.
			fragmentMap.put("礼包", null);
		}

		// The QQ group row appears only when the login result carries a non-empty official link,
		// the same link openQqGroupLink opens.
		if (!TextUtils.isEmpty(DouYou.getInstance().loginSuccessBean.getOfficial_link())) {
			Ballbtn qqcrowd = new Ballbtn("加Q群", ResourceUtil.getDrawableId(activity, "douyou_ball_qq_crowd"));
			ballbtnList.add(qqcrowd);
			fragmentMap.put("加Q群", null);
		}
		// The more-games page depends on the static flag Constant.openMoreGame at the time the
		// screen is built.
		if (Constant.openMoreGame) {
			Ballbtn moregame = new Ballbtn("更多游戏", ResourceUtil.getDrawableId(activity, "douyou_more_games"));
			ballbtnList.add(moregame);
			moreGameFragment05 = new MoreGameFragment();
			fragmentMap.put("更多游戏", moreGameFragment05);
			transaction.add(pager.getId(), moreGameFragment05);
		}

		dy_ball_func_list = (ListView) findViewById(ResourceUtil.getId(activity, "dy_ball_func_list"));
		ballAdapter = new BallAdapter(activity, ResourceUtil.getLayoutId(activity, "douyou_ball_func_list"), ballbtnList, new BallAdapterListener() {
			@Override
			public void onItemClick(int position) {
				fragmentSwitch(position);

				//小红点变成灰色
				if (ballAdapter.getItem(position).getName().equals("客服")) {
					ballAdapter.getItem(position).setImageId(ResourceUtil.getDrawableId(activity, "douyou_customer"));
				}
				if (ballAdapter.getItem(position).getName().equals("公告")) {
					ballAdapter.getItem(position).setImageId(ResourceUtil.getDrawableId(activity, "douyou_func_notice"));
				}
				// Redraws the rows so the new icons appear.
				ballAdapter.notifyDataSetChanged();
			}
		});

		dy_ball_func_list.setAdapter(ballAdapter);
		dy_ball_func_back = (ImageView) findViewById(ResourceUtil.getId(activity, "dy_ball_func_back"));
		dy_ball_func_back.setOnClickListener(this);
		right_back = (RelativeLayout) findViewById(ResourceUtil.getId(activity, "right_back"));
		right_back.setOnClickListener(this);
		douyou_ball_func_ll = (LinearLayout) findViewById(ResourceUtil.getId(activity, "douyou_ball_func_ll"));
		douyou_ball_func_ll.setOnClickListener(this);

		// Starting state: the personal page at position 0 is shown and every other mapped fragment
		// is hidden, so the frame opens on the personal page.
		for (int i = 0; i < ballbtnList.size(); i++) {
			if (i == 0) {
				transaction.show(personalFragment01);
			} else {
				if (fragmentMap.get(ballbtnList.get(i).getName()) != null) {
					transaction.hide(fragmentMap.get(ballbtnList.get(i).getName()));
				}
			}
		}

		transaction.commit();
	}

	// 跳转QQ群的功能
	private void openQqGroupLink() {
		try {
			LogUtil.debug("跳转qq群地址-----------------------");
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(DouYou.getInstance().loginSuccessBean.getOfficial_link()));
			if (intent.resolveActivity(activity.getPackageManager()) != null) {
				activity.startActivity(Intent.createChooser(intent, "请选择浏览器"));
			} else {
				Toast toast = Toast.makeText(activity, null, Toast.LENGTH_LONG);
				toast.setText("链接错误或无浏览器");
				toast.show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 适配器的封装
	private class BallAdapter extends ArrayAdapter<Ballbtn> {

		private int resourceId;
		private Context mcontext;
		private BallAdapterListener listener;

		/**
		 * Collects every view that getView returns so a click can reset the scale of the other
		 * rows.
		 */
		private List<View> views = new ArrayList<>();

		/**
		 * Despite its name, textViewResourceId is the row layout that getView inflates.
		 */
		public BallAdapter(Context context, int textViewResourceId, List<Ballbtn> objects, BallAdapterListener ballbtnSelect) {
			super(context, textViewResourceId, objects);
			resourceId = textViewResourceId;
			mcontext = context;
			listener = ballbtnSelect;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			Ballbtn ballbtn = getItem(position);
			View view;
			ViewHolder viewHolder;
			// New rows inflate the layout and cache their child views in a ViewHolder stored as
			// the tag; recycled rows reuse that holder.
			if (convertView == null) {
				view = LayoutInflater.from(getContext()).inflate(resourceId, parent, false);
				viewHolder = new ViewHolder();
				viewHolder.ballbtnImage = (ImageView) view.findViewById(ResourceUtil.getId(mcontext, "dy_ball_item_image"));
				viewHolder.ballbtnName = (TextView) view.findViewById(ResourceUtil.getId(mcontext, "dy_ball_item_text"));
				viewHolder.ballLL = (LinearLayout) view.findViewById(ResourceUtil.getId(mcontext, "dy_ball_item_ll"));
				view.setTag(viewHolder);
			} else {
				view = convertView;
				viewHolder = (ViewHolder) view.getTag();
			}
			views.add(view);
			viewHolder.ballbtnImage.setImageResource(ballbtn.getImageId());
			// An empty name, as on the personal row, hides the label.
			if (TextUtils.isEmpty(ballbtn.getName())) {
				viewHolder.ballbtnName.setVisibility(View.GONE);
			}
			viewHolder.ballbtnName.setText(ballbtn.getName());
			// The listener is set again on every bind, so the captured position always matches the
			// row's current item.
			viewHolder.ballLL.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The tapped row is scaled to 1.2 to mark it as selected, and every other
					// collected row is reset to 1.0 before the listener runs.
					v.setScaleX(1.2f);
					v.setScaleY(1.2f);
					for (View view1 : views) {
						if (view1 != v) {
							view1.setScaleX(1.0f);
							view1.setScaleY(1.0f);
						}
					}
					listener.onItemClick(position);
					BallAdapter.this.notifyDataSetChanged();
				}
			});

			return view;
		}

		class ViewHolder {
			ImageView ballbtnImage;
			TextView ballbtnName;
			LinearLayout ballLL;
		}
	}

	/**
	 * 悬浮球功能列表点击事件
	 */
	public interface BallAdapterListener {
		/**
		 * position is an index into ballbtnList, passed straight to fragmentSwitch.
		 */
		void onItemClick(int position);
	}


	@Override
	public void onClick(View v) {
		// The right-side area and the outer layout both close the screen and show the floating
		// ball again using DouYou's stored context.
		if (v.getId() == ResourceUtil.getId(activity, "right_back")) {
			finish();
			DouYou.getInstance().showFloatBall(DouYou.getInstance().context);
		} else if (v.getId() == ResourceUtil.getId(activity, "douyou_ball_func_ll")) {
			finish();
			DouYou.getInstance().showFloatBall(DouYou.getInstance().context);
		} else if (v.getId() == ResourceUtil.getId(activity, "dy_ball_func_back")) {
			// The back icon returns to the personal page at position 0 without closing the screen.
			fragmentSwitch(0);
		}
	}
}
