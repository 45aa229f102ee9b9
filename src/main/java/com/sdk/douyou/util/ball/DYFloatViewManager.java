/*
 * Shows a draggable floating ball over the current activity through WindowManager, lets the user
 * drag it, snaps it to the nearer side edge on release and opens DouYouBallFuncActivity on a plain
 * tap. One shared instance comes from getInstance, and showFloatView attaches it to the window
 * only when a login result exists. Window manager, layout params and inflated content are static,
 * so every instance shares them; removeFloatView detaches the view, clears them and drops the
 * instance so the next getInstance builds everything again. A three-second CountDownTimer runs
 * after each show or release, and when it finishes the handler plays an edge animation on the
 * content and hides the notice tip two seconds later.
 */
package com.sdk.douyou.util.ball;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sdk.douyou.Constant;
import com.sdk.douyou.DouYou;
import com.sdk.douyou.activity.DouYouBallFuncActivity;
import com.sdk.douyou.util.ResourceUtil;

import java.lang.reflect.Field;

public class DYFloatViewManager extends RelativeLayout {

	/**
	 * Message code that the timer sends to mHandler on finish to start the edge animation.
	 */
	private static final int MOBILE_QUERY = 0x101;

	private static final int MOBILE_Image = 10000;

	/**
	 * Shared instance returned by getInstance; removeFloatView sets it back to null.
	 */
	private static DYFloatViewManager instance;

	private static WindowManager mWindowManager;

	private static Activity mActivity;

	private static WindowManager.LayoutParams mLayoutParams;

	private static ImageView dy_float_ball_img;

	private static View contentView;

	private TextView dy_ball_notice_tip;

	/**
	 * Set only by ACTION_MOVE when the local touch point changes, and cleared at the end of every
	 * ACTION_UP; it is what tells a drag from a tap.
	 */
	private boolean isMove = false;

	/**
	 * isStart is set by onTick and cleared only by onFinish, so the cancel calls guarded by it run
	 * only once the timer has ticked.
	 */
	private TimeCount mTimeCount;

	/**
	 * True after showFloatView attaches the view, false after removeFloatView.
	 */
	public static Boolean isShow;

	// 触控点相对于view的位置
	private float xInView;
	private float yInView;

	private int measureWidth;// 宽
	private int measureHeight;
	/**
	 * Raw touch position with the status bar height subtracted; together with xInView/yInView it
	 * gives the window's top-left corner.
	 */
	private float xDownScreen;
	private float yDownScreen;

	/**
	 * 构造 FloatView对象
	 * 
	 * @param activity
	 * @param attrs
	 */
	public DYFloatViewManager(Activity activity, AttributeSet attrs,
			int defStyle) {
		super(activity, attrs, defStyle);
		mActivity = activity;
		initView(activity);
	}

	public DYFloatViewManager(Activity activity) {
		this(activity, null);
	}

	public DYFloatViewManager(Activity activity, AttributeSet attrs) {
		this(activity, attrs, 0);
	}

	/**
	 * FloatView单独，类似单例模式
	 * 
	 * @param activity
	 * @return
	 */
	public static synchronized DYFloatViewManager getInstance(Activity activity) {
		if (instance == null) {
			instance = new DYFloatViewManager(activity);
		}
		return instance;
	}

	/**
	 * Runs from the constructor, so it resets the static window manager, params and content each
	 * time a new instance is built.
	 */
	private void initView(Activity activity) {
		mWindowManager = (WindowManager) activity
				.getSystemService(Context.WINDOW_SERVICE);
		measureWidth = getWidth(activity);
		measureHeight = getHeight(activity);
		mTimeCount = new TimeCount(3000, 1000);// 构造CountDownTimer对象

		mLayoutParams = new WindowManager.LayoutParams();
		mLayoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
		mLayoutParams.format = PixelFormat.RGBA_8888;
		mLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;

		mLayoutParams.gravity = Gravity.LEFT | Gravity.TOP;
		mLayoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
		mLayoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

		mLayoutParams.x = 0;
		// Starts at the left edge, roughly halfway down the visible frame; the height here is
		// still the WRAP_CONTENT constant, not a measured size.
		mLayoutParams.y = measureHeight / 2 - (mLayoutParams.height / 2);

		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(mLayoutParams.width,
				mLayoutParams.height);
		contentView = LayoutInflater.from(mActivity).inflate(
				ResourceUtil.getLayoutId(mActivity, "float_ball_dialog"), null);

		contentView.setLayoutParams(params);
		dy_float_ball_img = (ImageView) contentView
				.findViewById(ResourceUtil.getId(mActivity, "dy_float_ball_img"));
		dy_ball_notice_tip=(TextView) contentView.findViewById(ResourceUtil.getId(mActivity, "dy_ball_notice_tip"));
		
		// The notice tip is shown only when the login result asks for the official link; later it
		// also selects the left animation with a tip.
		if(DouYou.getInstance().loginSuccessBean!=null){
			if(DouYou.getInstance().loginSuccessBean.getShow_official_link()==1){
				dy_ball_notice_tip.setVisibility(VISIBLE);
				
			}
			
		}
		if(Constant.IsFirstTBall){
			dy_float_ball_img.setImageResource(ResourceUtil.getDrawableId(mActivity, "float_ball"));
		}
		
		// The inflated layout becomes this view's only child, so this view is what gets added to
		// the window.
		addView(contentView);

	}


	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Sizes are read again on every event so that the snap decision uses the current visible
		// frame.
		measureWidth = getWidth(mActivity);
		measureHeight = getHeight(mActivity);
		switch (event.getAction()) {
		// Stops any running animation and timer, and remembers where inside the view the finger
		// landed so that dragging keeps that point under it.
		case MotionEvent.ACTION_DOWN:
			contentView.clearAnimation();
			if (mTimeCount.isStart) {
				mTimeCount.cancel();
			}
			newx = event.getX();
			newy = event.getY();
			xInView = event.getX();
			yInView = event.getY();
			xDownScreen = event.getRawX();
			yDownScreen = event.getRawY() - getStatusBarHeight();
			Log.i("Float", "ACTION_DOWN:{xInView:" + xInView + "\n" + "yInView:"
					+ yInView + "\n" + "xInScreen:" + xDownScreen + "\n"
					+ "yInScreen:" + yDownScreen + "}");
			break;
		case MotionEvent.ACTION_UP:
			if (isMove) {
				float x = xDownScreen - xInView;
				float y = yDownScreen - yInView;
				Log.i("Float", "ACTION_UP:{x:" + x + "}");
				Log.i("Float", "ACTION_UP:{y:" + y + "}");
				Log.i("Float", "ACTION_UP:{width:"
						+ (measureWidth - mLayoutParams.width) + "}");
				Log.i("jxp", "" + (measureWidth - mLayoutParams.width));
				Log.i("jxp", "x:" + x);
				// 松手后贴靠到最近的屏幕边缘
				if (x <= measureWidth / 2) {
					xDownScreen = 0;
					xInView = 0;
				} else {
					xDownScreen = measureWidth;
					xInView = 0;
				}
				updateViewPosition();
				if (mTimeCount.isStart) {
					mTimeCount.cancel();
				}
				mTimeCount.start();
			} else {
				// A tap removes the ball entirely, which also clears the shared state, then starts
				// the function activity from the SDK's stored context.
				Constant.IsFirstTBall=true;
				removeFloatView();
				DouYou.getInstance().context.startActivity(new Intent(DouYou.getInstance().context,DouYouBallFuncActivity.class));
			}
			isMove = false;
			break;

		case MotionEvent.ACTION_MOVE:// 滑动
			Log.i("1newx:", newx + "");
			Log.i("1newy:", newy + "");
			// A move counts as a drag only if the local coordinates differ from the last ones
			// seen, so MOVE events at an unchanged point do not turn a tap into a drag.
			if (newx != event.getX() || newy != event.getY()) {
				newx = event.getX();
				newy = event.getY();

				Log.i("2newx:", newx + "");
				Log.i("2newy:", newy + "");
				isMove = true;
				Log.d("jxp", "" + getStatusBarHeight());
				xDownScreen = event.getRawX();
				yDownScreen = event.getRawY() - getStatusBarHeight();
				updateViewPosition();
				Log.d("jxp", "移动停止计时");

				if (xDownScreen - xInView != 0
						&& xDownScreen - xInView != measureWidth
								- mLayoutParams.width) {

				}

			}
			break;
		}
		return false;// 触摸屏幕就调用
	}

	// 倒计时：参数1：总的倒计时时间；参数2：时间间隔
    private class TimeCount extends CountDownTimer {  
    	boolean isStart = false;
        public TimeCount(long millisInFuture, long countDownInterval) {  
            super(millisInFuture, countDownInterval);//参数依次为总的倒计时时间，和每次倒计时的时间间隔，单位都是毫秒  
        }  
      
        @Override  
        /** 
         * 计时完毕后的方法 
         */  
        public void onFinish() {  
        	mHandler.sendEmptyMessage(MOBILE_QUERY);
        	isStart = false;
        }  
      
        @Override  
        /** 
         * 计时过程显示 
         */  
        public void onTick(long millisUntilFinished) {  
            isStart = true;  
        }  
    }  
	
	/**
	 * 将FloatView添加到WindowManager
	 */
	public void showFloatView() {
		Log.i("Float", "显示悬浮窗");
		if(DouYou.getInstance().loginSuccessBean!=null){
			if (getParent() == null) {
				mWindowManager.addView(this, mLayoutParams);
			} else {
				mWindowManager.updateViewLayout(this, mLayoutParams);
			}
			if (mTimeCount.isStart) {
				mTimeCount.cancel();
			}
			mTimeCount.start();
			isShow = true;
		}
		
	}
	
	/**
	 * Swaps the ball image for the red drawable once logged in; it does not attach the view.
	 */
	public void showFloatRedView() {
		Log.i("Float", "显示悬浮窗");
		if(DouYou.getInstance().loginSuccessBean!=null&&dy_float_ball_img!=null){
			dy_float_ball_img.setImageResource(ResourceUtil.getDrawableId(mActivity, "float_ball_red"));
		}
		
	}

	/**
	 * 移除FloatView
	 */
	
	public void removeFloatView() {
		Log.i("Float", "移除悬浮窗");
		if (getParent() != null)
			mWindowManager.removeViewImmediate(this);

		mWindowManager = null;
		mLayoutParams = null;
		instance = null;
		if (contentView != null) {
			removeView(contentView);
			contentView = null;
		}
		if (mTimeCount.isStart) {
			mTimeCount.cancel();
		}
		isShow = false;
	}

	/**
	 * 设置FloatView大小
	 * 
	 * @param width
	 *            宽度
	 * @param height
	 *            高度
	 */
	public void setFloatViewSize(Context context, int width, int height) {
		if (mLayoutParams != null) {
			mLayoutParams.width = dip2px(context, width);
			mLayoutParams.height = dip2px(context, height);
			if (getParent() == null) {
				mWindowManager.addView(this, mLayoutParams);
			} else {
				mWindowManager.updateViewLayout(this, mLayoutParams);
			}

		}
	}

	float newx = 0;
	float newy = 0;

	/**
	 * 更新FloatView位置
	 */
	private void updateViewPosition() {
		// Puts the window's top-left corner so that the touch point stays under the finger: rawX
		// 500 with xInView 30 gives x = 470.
		mLayoutParams.x = (int) (xDownScreen - xInView);
		mLayoutParams.y = (int) (yDownScreen - yInView);
		mWindowManager.updateViewLayout(this, mLayoutParams);
	}

	/**
	 * 获取状态栏高度
	 */
	private float getStatusBarHeight() {
		int statusBarHeight = 0;
		if (statusBarHeight == 0) {
			try {
				Class<?> c = Class.forName("com.android.internal.R$dimen");
				Object o = c.newInstance();
				Field field = c.getField("status_bar_height");
				int x = (Integer) field.get(o);
				statusBarHeight = getResources().getDimensionPixelSize(x);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return statusBarHeight;
	}

	/**
	 * Width of the activity's visible display frame, which leaves out areas covered by system
	 * bars.
	 */
	private int getWidth(Context ctx) {
		Rect outRect = new Rect();
		mActivity.getWindow().getDecorView()
				.getWindowVisibleDisplayFrame(outRect);
		Log.e("jxps", "outRect.right-outRect.left : "
				+ (outRect.right - outRect.left));
		Log.e("jxps", "Width : " + mWindowManager.getDefaultDisplay().getWidth());
		return outRect.right - outRect.left;
	}

	private int getHeight(Context ctx) {
		Rect outRect = new Rect();
		mActivity.getWindow().getDecorView()
				.getWindowVisibleDisplayFrame(outRect);
		Log.e("jxps", "outRect.bottom-outRect.top : "
				+ (outRect.bottom - outRect.top));
		Log.e("jxps", "Height : " + mWindowManager.getDefaultDisplay().getHeight());
		return outRect.bottom - outRect.top;
	}

	/**
	 * Rounds to the nearest pixel: at density 1.5, 25 dp gives 37.5 + 0.5 = 38.
	 */
	private int dip2px(Context ctx, int dpValue) {
		final float scale = ctx.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}


	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {

			case MOBILE_QUERY:
				// The ball may have been removed while the timer ran, so the animation starts only
				// if this view is still attached and the content still exists.
				if (getParent() != null && contentView != null) {

					Animation animation;
					// Right-side balls get the right animation; left-side ones get the variant
					// that matches whether the notice tip is visible.
					if (xDownScreen - xInView > getWidth(mActivity) / 2) {
						animation = AnimationUtils.loadAnimation(mActivity,
								ResourceUtil.getAnim(mActivity, "douyou_float_right_anim"));
					} else {
						animation = AnimationUtils.loadAnimation(mActivity,
								ResourceUtil.getAnim(mActivity, "douyou_float_left_anim_notv"));
						if(dy_ball_notice_tip!=null){
							if(dy_ball_notice_tip.getVisibility()==VISIBLE){
								 animation = AnimationUtils.loadAnimation(mActivity,
											ResourceUtil.getAnim(mActivity, "douyou_float_left_anim"));
							}
						}
					}
						
					// Hides the notice tip two seconds after the edge animation starts, so it is
					// shown only until the first one.
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							if(dy_ball_notice_tip!=null){
								if(dy_ball_notice_tip.getVisibility()==VISIBLE){
									dy_ball_notice_tip.setVisibility(GONE);
								}
							}
							
						}
					}, 2000);
					
					contentView.setAnimation(animation);
					contentView.startAnimation(animation);
				}
				break;
			default:
				break;
			}
		}

	};

}
