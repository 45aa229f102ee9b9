/*
 * Shows a small draggable floating ball as a full-screen, non-cancelable dialog window that does
 * not take focus. onCreate sizes the ball, reads the screen size and places the window at the
 * position saved in FloatBallPosition, or at a default spot. onTouchEvent moves the window as the
 * finger drags and saves each new offset back to FloatBallPosition, so the next ball opens where
 * this one was left. A tap that ends where it started closes the ball and opens
 * DouYouBallFuncActivity.
 */
package com.sdk.douyou.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.view.Display;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;

import com.sdk.douyou.DouYou;
import com.sdk.douyou.activity.DouYouBallFuncActivity;
import com.sdk.douyou.bean.FloatBallPosition;
import com.sdk.douyou.util.ResourceUtil;

public class FloatBallDialog extends Dialog {

    private final Context mContext;
    private final DouYou douYou;

    private WindowManager.LayoutParams layoutParams;
    private Window window;
    /**
     * Screen size in pixels, read once in onCreate. All drag offsets are measured against its half
     * width and half height.
     */
    private Point point;

    /**
     * Ball size in pixels, from 49 dp. At density 3.0 it is 49 * 3 + 0.5 = 147.5, cast down to
     * 147.
     */
    private int floatWidth;

    /**
     * Raw screen coordinates of the last ACTION_DOWN. They serve as the drag threshold origin and
     * as the tap test on ACTION_UP.
     */
    private int downX = 0;
    private int downY = 0;

    public FloatBallDialog(Context context, int themeResId) {
        super(context, themeResId);
        mContext = context;
        douYou = DouYou.getInstance();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // This runs before super.onCreate and setContentView, so the fullscreen flag is already on
        // the window when the layout is set.
        applyCompat();
        super.onCreate(savedInstanceState);
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        setContentView(ResourceUtil.getLayoutId(mContext, "float_ball_dialog"));

        float density = mContext.getResources().getDisplayMetrics().density;

        floatWidth = (int) (49 * density + 0.5f);

        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        point = new Point();

        Display display = wm.getDefaultDisplay();
        display.getSize(point);
        window = this.getWindow();
        assert window != null;
        // The ball window does not take input focus, so key input keeps going to the window
        // beneath it.
        window.addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

        layoutParams = window.getAttributes();

        // A saved zero in either coordinate counts as "no saved position" and resets both. For
        // example, on a 1080x1920 screen the default is x = -540 and y = -320.
        if (FloatBallPosition.getX() == 0 || FloatBallPosition.getY() == 0) {
            layoutParams.x = -(point.x / 2);
            layoutParams.y = -(point.y / 6);
        } else {
            layoutParams.x = FloatBallPosition.getX();
            layoutParams.y = FloatBallPosition.getY();
        }

        window.setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        window.setAttributes(layoutParams);

    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {

        int action = event.getAction();
        int x = (int) event.getRawX(); //获取相对于屏幕的坐标，即以屏幕左上角为原点
        int y = (int) event.getRawY();

        if (action == MotionEvent.ACTION_DOWN) { //按下
            downX = x;
            downY = y;
        }

        if (action == MotionEvent.ACTION_MOVE) {   // 滑动

            // The ball's half width is used for both axes. This pulls the window back so its
            // centre sits nearer the finger.
            int xw = floatWidth / 2;

            int mx = 0;
            // The raw x is turned into an offset from the screen centre. With width 1080 and xw
            // 73, a touch at x = 900 gives mx = 900 - 540 - 73 = 287, and a touch at x = 200 gives
            // mx = -(540 - 200) - 73 = -413. Both branches reduce to x - width/2 - xw.
            if (x > point.x / 2) {
                mx = x - point.x / 2 - xw;
            } else {
                mx = -(point.x / 2 - x) - xw;
            }

            // The window moves on an axis only once the finger is more than 10 px from the down
            // point on that axis. Small jitter during a tap leaves the ball where it is.
            if (Math.abs(downX - Math.abs(x)) > 10) {
                layoutParams.x = mx;
                FloatBallPosition.setX(mx);
            }

            int my = 0;
            if (y > point.y / 2) {
                my = y - point.y / 2 - xw;
            } else {
                my = -(point.y / 2 - y) - xw;
            }

            if (Math.abs(downY - Math.abs(y)) > 10) {
                layoutParams.y = my;
                FloatBallPosition.setY(my);
            }

            // The non-focusable flag is added again before every layout update, together with the
            // new offsets.
            window.addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            window.setAttributes(layoutParams);
        }

        if (action == MotionEvent.ACTION_UP) {   // 抬起

            // It counts as a tap only when the up point equals the down point exactly. Any drag,
            // even one below the 10 px threshold, leaves the ball open.
            if (downX == x && downY == y) {
                dismiss();

                // The activity is started from DouYou's stored context, not from this dialog's
                // context.
                DouYou.getInstance().context.startActivity(new Intent(DouYou.getInstance().context, DouYouBallFuncActivity.class));

            }
        }
        // Every touch is consumed, so no event reaches the dialog's default handling.
        return true;
    }


    private void applyCompat() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }


}
