/*
 * Adds pull-to-refresh and load-more to a ListView. It does this by changing a header TextView's
 * height from touch moves, and the footer TextView's text and visibility from taps and scrolling.
 * onTouchEvent grows the header as the finger drags down at the top of the list. Releasing past
 * mRefreshHeight holds the header at that height and calls onRefresh; otherwise the header
 * collapses. Load-more starts from a footer tap or, with auto-load on, when the end of the list
 * scrolls into view. mPullRefreshing and mPullLoading block repeat callbacks until the owner calls
 * stopRefresh or stopLoadMore.
 */
package com.sdk.douyou.util.view.xlist;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * A ListView with a pull-down refresh header and a "load more" footer, both plain TextViews
 * built in code. Pull-refresh and load-more start disabled.
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

    /**
     * Divisor applied to finger travel, so the header grows 1 px for every 1.8 px dragged.
     */
    private static final float OFFSET_RADIO = 1.8f;

    private IXListViewListener mListener;
    private TextView mHeaderText;
    private TextView mFooterText;
    private int mRefreshHeight;
    /**
     * -1 marks that no drag position is recorded; it is reset at the end of each gesture.
     */
    private float mLastY = -1;

    private boolean mEnablePullRefresh = false;
    private boolean mPullRefreshing = false;
    private boolean mEnablePullLoad = false;
    private boolean mPullLoading = false;
    private boolean mEnableAutoLoad = false;

    public XListView(Context context) {
        super(context);
        initView(context);
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        // The release threshold, 50 dp in pixels; a header taller than this when the finger lifts
        // triggers a refresh.
        mRefreshHeight = (int) (50 * context.getResources().getDisplayMetrics().density);

        LinearLayout header = new LinearLayout(context);
        mHeaderText = new TextView(context);
        mHeaderText.setGravity(Gravity.CENTER);
        mHeaderText.setText("下拉刷新");
        // The header text starts at height 0, so the header takes no space until a pull stretches
        // it.
        header.addView(mHeaderText, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0));
        // Added as non-selectable, so the header and footer rows give no item clicks.
        addHeaderView(header, null, false);

        LinearLayout footer = new LinearLayout(context);
        mFooterText = new TextView(context);
        mFooterText.setGravity(Gravity.CENTER);
        mFooterText.setPadding(0, padding, 0, padding);
        mFooterText.setText("加载更多");
        mFooterText.setVisibility(View.GONE);
        mFooterText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
        footer.addView(mFooterText, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        addFooterView(footer, null, false);

        // The list is its own scroll listener so that onScroll can auto-load. A later
        // setOnScrollListener call from a caller would replace it and stop auto-load.
        super.setOnScrollListener(this);
    }

    public void setPullRefreshEnable(boolean enable) {
        mEnablePullRefresh = enable;
        if (!enable) {
            resetHeader();
        }
    }

    /**
     * Turning load-more off also clears a load in progress. The footer text is reset whichever way
     * the flag is set.
     */
    public void setPullLoadEnable(boolean enable) {
        mEnablePullLoad = enable;
        if (!enable) {
            mPullLoading = false;
        }
        mFooterText.setText("加载更多");
        mFooterText.setVisibility(enable ? View.VISIBLE : View.GONE);
    }

    public void setAutoLoadEnable(boolean enable) {
        mEnableAutoLoad = enable;
    }

    public void setXListViewListener(IXListViewListener listener) {
        mListener = listener;
    }

    public void stopRefresh() {
        resetHeader();
    }

    public void stopLoadMore() {
        mPullLoading = false;
        mFooterText.setText("加载更多");
    }

    private void resetHeader() {
        mPullRefreshing = false;
        mHeaderText.setText("下拉刷新");
        setHeaderHeight(0);
    }

    private int getHeaderHeight() {
        return mHeaderText.getLayoutParams().height;
    }

    private void setHeaderHeight(int height) {
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mHeaderText.getLayoutParams();
        // Clamped at 0, so dragging up past the closed position cannot give a negative height.
        lp.height = Math.max(0, height);
        mHeaderText.setLayoutParams(lp);
    }

    private void startLoadMore() {
        if (!mEnablePullLoad || mPullLoading) {
            return;
        }
        mPullLoading = true;
        mFooterText.setText("正在加载...");
        if (mListener != null) {
            mListener.onLoadMore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // With pull-refresh off, or while a refresh runs, touches go straight to the list and the
        // header keeps its current height.
        if (!mEnablePullRefresh || mPullRefreshing) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                // When no DOWN was recorded for this gesture, the first MOVE only sets the
                // reference point, giving a delta of 0.
                if (mLastY == -1) {
                    mLastY = ev.getRawY();
                }
                float deltaY = ev.getRawY() - mLastY;
                mLastY = ev.getRawY();
                // Acts only when the list is at the top, and only if the header is already open or
                // the finger moved down. Otherwise an upward drag scrolls normally. Example: a 90
                // px downward move makes the header 50 px taller.
                if (getFirstVisiblePosition() == 0 && (getHeaderHeight() > 0 || deltaY > 0)) {
                    setHeaderHeight(getHeaderHeight() + (int) (deltaY / OFFSET_RADIO));
                    mHeaderText.setText(getHeaderHeight() > mRefreshHeight ? "松开刷新" : "下拉刷新");
                    // Keeps the list pinned to the top so the rows do not scroll while the header
                    // grows.
                    setSelection(0);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mLastY = -1;
                // Example: at density 2 the threshold is 100 px. Releasing at 120 px starts a
                // refresh and snaps the header to 100 px, while releasing at 80 px collapses it to
                // 0.
                if (getHeaderHeight() > mRefreshHeight) {
                    mPullRefreshing = true;
                    mHeaderText.setText("正在刷新...");
                    setHeaderHeight(mRefreshHeight);
                    if (mListener != null) {
                        mListener.onRefresh();
                    }
                } else {
                    setHeaderHeight(0);
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // The counts include header and footer rows. Example: with 12 rows in total, showing rows
        // 0 to 9 gives 0 + 10 < 12 and no load, while 2 + 10 = 12 starts one. startLoadMore
        // ignores repeats while a load runs.
        if (mEnableAutoLoad && visibleItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
            startLoadMore();
        }
    }

    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }
}
