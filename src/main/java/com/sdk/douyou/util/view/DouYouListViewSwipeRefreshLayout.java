/*
 * Combines SwipeRefreshLayout's pull-to-refresh with a load-more trigger on a ListView, and keeps
 * the two from running together using the isLoading flag and isRefreshing(). A pull that arrives
 * while a load runs is cancelled and reported through OnRefreshDealListener.onLoading. A scroll
 * that reaches the last row while a refresh runs is reported through OnLoadListener.onRefreshing.
 * setListView must be called before any scrolling or before setLoadingComplete, since both use
 * mListView. The owner ends a refresh with setRefreshingComplete and ends a load with
 * setLoadingComplete, which removes the footer and allows the next load.
 */
package com.sdk.douyou.util.view;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * A SwipeRefreshLayout over a ListView that also loads more when a scroll of the list stops at
 * its last row, showing the given footer layout while the load runs.
 */
public class DouYouListViewSwipeRefreshLayout extends SwipeRefreshLayout {

    private ListView mListView;
    private View mFooterView;
    private boolean isLoading = false;
    private OnRefreshDealListener mOnRefreshDealListener;
    private OnLoadListener mOnLoadListener;

    public DouYouListViewSwipeRefreshLayout(Context context) {
        this(context, null);
    }

    public DouYouListViewSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The layout keeps this listener for itself. If a caller replaced it through the public
        // setOnRefreshListener, the refresh/load exclusion below would be lost.
        super.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (isLoading) {
                    // The spinner has already appeared for the pull, so it is hidden at once, and
                    // the listener is told the pull was dropped because a load is running.
                    setRefreshing(false);
                    if (mOnRefreshDealListener != null) {
                        mOnRefreshDealListener.onLoading();
                    }
                } else if (mOnRefreshDealListener != null) {
                    mOnRefreshDealListener.onRefresh();
                }
            }
        });
    }

    /**
     * footerLayoutId is inflated once; the view with footerRootId (the layout's root) is the
     * footer shown under the list while a load runs.
     */
    public void setListView(ListView listView, int footerLayoutId, int footerRootId) {
        mListView = listView;
        // Inflated without a parent. The same view instance is added and removed for every load
        // instead of being inflated again.
        mFooterView = LayoutInflater.from(getContext()).inflate(footerLayoutId, null, false).findViewById(footerRootId);
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Checking only when the scroll comes to rest means a load can start at most once
                // per stopped scroll, not on every scroll frame.
                if (scrollState == SCROLL_STATE_IDLE) {
                    loadIfAtEnd();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
    }

    private void loadIfAtEnd() {
        int count = mListView.getCount();
        // Example: with getCount() 20, a load starts only when position 19 is the last one
        // visible. An empty list, or a load that is already running, returns here.
        if (count == 0 || mListView.getLastVisiblePosition() != count - 1 || isLoading) {
            return;
        }
        if (isRefreshing()) {
            if (mOnLoadListener != null) {
                mOnLoadListener.onRefreshing();
            }
            return;
        }
        // Set before the footer is added and the listener runs, so another idle scroll during the
        // callback cannot start a second load.
        isLoading = true;
        // The false flag makes the footer row non-selectable, so tapping it produces no item
        // click.
        mListView.addFooterView(mFooterView, null, false);
        if (mOnLoadListener != null) {
            mOnLoadListener.onLoad();
        }
    }

    public void setOnRefreshDealListener(OnRefreshDealListener listener) {
        mOnRefreshDealListener = listener;
    }

    public void setOnLoadListener(OnLoadListener listener) {
        mOnLoadListener = listener;
    }

    public void setRefreshingComplete() {
        setRefreshing(false);
    }

    public void setLoadingComplete() {
        // Guarded, so a second call, or a call with no load running, does not try to remove a
        // footer that is not attached.
        if (isLoading) {
            isLoading = false;
            mListView.removeFooterView(mFooterView);
        }
    }

    public interface OnRefreshDealListener {
        void onRefresh();

        void onLoading();
    }

    public interface OnLoadListener {
        void onLoad();

        void onRefreshing();
    }
}
