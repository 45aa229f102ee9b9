/*
 * Shows a centred dialog-sized list of notices fetched page by page from the server, where each
 * notice has its own preloaded WebView that is revealed when the notice's title is tapped.
 * getNotice turns the JSON reply into NoticeBean rows appended to the shared list, and adds one
 * hidden WebView per new row to dy_dialog_notice_RL in the same order. So a row's adapter position
 * doubles as the index of its WebView child. Pull-to-refresh and load-more rebuild or extend both
 * collections, and clicks are blocked while a request runs. The close button stays disabled until
 * a short countdown ends.
 */
package com.sdk.douyou.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sdk.douyou.DouYou;
import com.sdk.douyou.bean.NoticeBean;
import com.sdk.douyou.util.LogUtil;
import com.sdk.douyou.util.ResourceUtil;
import com.sdk.douyou.util.net.DouYouPostAsyncTask;
import com.sdk.douyou.util.net.IApi;
import com.sdk.douyou.util.view.ChildClickableLinearLayout;
import com.sdk.douyou.util.view.xlist.XListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DouYouNoticeActivity extends Activity {

    private Activity context;
    private ImageView dy_activity_notice_back;
    private FrameLayout dy_dialog_notice_RL;
    private ChildClickableLinearLayout dy_activity_notice_LL;
    private XListView dy_activity_notice_list;
    private NoticeAdapter noticeAdapter;
    private TextView dy_dialog_notice_close;
    private Handler mHandler;
    /**
     * Server page number, starting at 1; refresh resets it and load-more increments it.
     */
    private int page = 1;
    /**
     * Backing list shared with noticeAdapter; its order must match the WebView children of
     * dy_dialog_notice_RL, because onItemClick picks the child by position.
     */
    private List<NoticeBean> list = new ArrayList<>();
    /**
     * WebView currently shown for a tapped notice; the back button hides it again.
     */
    private WebView itemWebView;
    private CountDownTimer countDownTimer;
    /**
     * Seconds shown on the close button; counted down by countDownTimer's ticks.
     */
    private int value = 4;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        Window window = context.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.CENTER;
        // Window size comes from integer division first and then the fractional factor, e.g.
        // landscape 1920x1080 gives width 1920/5*3 = 1152 and height 1080/3*2.6 = 936, portrait
        // 1080x1920 gives width 1080/3*2.5 = 900 and height 1920/3*1.5 = 960.
        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            params.width = context.getResources().getDisplayMetrics().widthPixels / 5 * 3;
            params.height = (int) (context.getResources().getDisplayMetrics().heightPixels / 3 * 2.6);
        } else {
            params.width = (int) (context.getResources().getDisplayMetrics().widthPixels / 3 * 2.5);
            params.height = (int) (context.getResources().getDisplayMetrics().heightPixels / 3 * 1.5);
        }
        window.setAttributes(params);
        setContentView(ResourceUtil.getLayoutId(this, "douyou_activity_notice"));
        dy_activity_notice_back = findViewById(ResourceUtil.getId(context, "dy_activity_notice_back"));
        dy_activity_notice_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dy_activity_notice_back.setVisibility(View.GONE);
                dy_activity_notice_list.setVisibility(View.VISIBLE);
                dy_dialog_notice_RL.setVisibility(View.GONE);
                itemWebView.setVisibility(View.GONE);
            }
        });
        dy_dialog_notice_RL = findViewById(ResourceUtil.getId(context, "dy_dialog_notice_RL"));
        dy_activity_notice_LL = findViewById(ResourceUtil.getId(context, "dy_activity_notice_LL"));
        dy_activity_notice_list = findViewById(ResourceUtil.getId(context, "dy_activity_notice_list"));
        dy_activity_notice_list.setPullRefreshEnable(true);
        dy_activity_notice_list.setPullLoadEnable(false);
        dy_activity_notice_list.setAutoLoadEnable(false);
        noticeAdapter = new NoticeAdapter(context, ResourceUtil.getLayoutId(context, "douyou_ball_notice_list"), list, new NoticeAdapter.NoticeClickListener() {
            @Override
            public void onItemClick(int position, String url, String u_end_time) {
                // u_end_time is in seconds, so three zeros are appended to compare it with
                // currentTimeMillis, e.g. "12" becomes 12000 ms; a non-numeric value makes
                // parseLong throw.
                String endTiem = u_end_time + "000";
                long endTiemLong = Long.parseLong(endTiem);
                long timeNow = System.currentTimeMillis();
                if (timeNow >= endTiemLong) {
                    Toast.makeText(context, "公告已过时", Toast.LENGTH_SHORT).show();
                } else {
                    // Relies on the WebView children being added in list order, so position
                    // selects this notice's page.
                    itemWebView = (WebView) dy_dialog_notice_RL.getChildAt(position);
                    itemWebView.setVisibility(View.VISIBLE);
                    dy_dialog_notice_RL.setVisibility(View.VISIBLE);
                    dy_activity_notice_list.setVisibility(View.GONE);
                    dy_activity_notice_back.setVisibility(View.VISIBLE);
                }
            }
        });
        dy_activity_notice_list.setAdapter(noticeAdapter);
        dy_activity_notice_list.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                // Child clicks are disabled until getNotice's success or failure callback turns
                // them back on, so a stale position cannot be tapped while rows are replaced.
                dy_activity_notice_LL.setChildClickable(false);
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Refresh starts over: clearing list here lets getNotice treat the reply
                        // as page 1, remove all old WebViews and skip the duplicate check.
                        page = 1;
                        list.clear();
                        noticeAdapter.notifyDataSetChanged();
                        // Load-more is re-enabled by getNotice only once the list again holds at
                        // least 10 rows.
                        dy_activity_notice_list.setPullLoadEnable(false);
                        getNotice(page);
                        dy_activity_notice_list.stopRefresh();
                    }
                }, 1000);
            }

            @Override
            public void onLoadMore() {
                dy_activity_notice_LL.setChildClickable(false);
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // page is advanced before the request; getNotice takes it back if the
                        // request fails.
                        page++;
                        getNotice(page);
                        dy_activity_notice_list.stopLoadMore();
                    }
                }, 1000);
            }
        });
        dy_dialog_notice_close = findViewById(ResourceUtil.getId(context, "dy_dialog_notice_close"));
        dy_dialog_notice_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The close button becomes clickable only in onFinish, so the dialog cannot be dismissed
        // before the countdown ends.
        dy_dialog_notice_close.setClickable(false);
        countDownTimer = new CountDownTimer(4000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Each tick lowers value and shows it in front of the label, dropping the number
                // once it reaches 0.
                value--;
                LogUtil.debug(value + "");
                if (value == 0) {
                    dy_dialog_notice_close.setText("朕知道了");
                } else {
                    dy_dialog_notice_close.setText(value + "s " + "朕知道了");
                }
            }

            @Override
            public void onFinish() {
                dy_dialog_notice_close.setText("朕知道了");
                dy_dialog_notice_close.setClickable(true);
                countDownTimer.cancel();
            }
        };
        countDownTimer.start();
        // Initial load of page 1; mHandler is only used later by the refresh and load-more
        // callbacks, after this method has returned.
        getNotice(page);
        mHandler = new Handler();
    }

    /**
     * Requests 10 notices for the given page and merges them into list and into
     * dy_dialog_notice_RL. The page parameter shadows the field, so the callback sees the value it
     * was called with.
     */
    private void getNotice(final int page) {
        IApi.getInstance().
                ballGetNotice(context, DouYou.getInstance().loginSuccessBean.getToken(), DouYou.getInstance().getAdId(), page, 10, new DouYouPostAsyncTask.HttpGetDataListener() {
                    @Override
                    public void getData(String returnData) {
                        // Page 1 removes and destroys all earlier WebViews, keeping child indices
                        // aligned with a freshly cleared list.
                        if (page == 1) {
                            destroyWebViews();
                        }
                        try {
                            JSONArray jsonArray = new JSONArray(returnData);
                            if (jsonArray.length() > 0) {
                                List<NoticeBean> newList = new ArrayList<>();
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                                    // Only entries of type 1 are shown; a missing type counts as
                                    // 1.
                                    int type = jsonObject.optInt("type", 1);
                                    if (type == 1) {
                                        String url = jsonObject.optString("url", "");
                                        // With an empty list nothing can be a duplicate, so the
                                        // scan below is skipped. Duplicates within one reply are
                                        // not compared against each other, only against rows
                                        // already in list.
                                        if (list.size() == 0) {
                                            String title = jsonObject.optString("title", "");
                                            String u_end_time = jsonObject.optString("u_end_time", "");
                                            NoticeBean noticeBean = new NoticeBean();
                                            noticeBean.setTitle(title);
                                            noticeBean.setUrl(url);
                                            noticeBean.setU_end_time(u_end_time);
                                            newList.add(noticeBean);
                                        } else {
                                            // skip notices whose url is already in the list
                                            boolean istong = false;
                                            for (NoticeBean n : list) {
                                                if (n.getUrl().equals(url)) {
                                                    istong = true;
                                                }
                                            }
                                            if (!istong) {
                                                String title = jsonObject.optString("title", "");
                                                String u_end_time = jsonObject.optString("u_end_time", "");
                                                NoticeBean noticeBean = new NoticeBean();
                                                noticeBean.setTitle(title);
                                                noticeBean.setUrl(url);
                                                noticeBean.setU_end_time(u_end_time);
                                                newList.add(noticeBean);
                                            }
                                        }
                                    }
                                }
                                // New rows and their WebViews are appended in the same order,
                                // preserving the position-to-child mapping.
                                list.addAll(newList);
                                noticeAdapter.notifyDataSetChanged();
                                // Load-more is turned on once at least one full page of 10 rows is
                                // present; nothing here turns it off again, only a refresh does.
                                if (list.size() >= 10) {
                                    dy_activity_notice_list.setPullLoadEnable(true);
                                }
                                if (list.size() > 0) {
                                    for (int i = 0; i < newList.size(); i++) {
                                        WebView webView = getWebView(newList.get(i).getUrl());
                                        webView.setVisibility(View.GONE);
                                        dy_dialog_notice_RL.addView(webView);
                                    }
                                }
                            }
                        } catch (Exception e) {
                            LogUtil.debug("数据解析异常");
                            if (page > 1) {
                                DouYouNoticeActivity.this.page = page - 1;
                            }
                        }
                        // Both callbacks hide the WebView container and re-enable clicks, ending
                        // the lock set in onRefresh or onLoadMore.
                        dy_dialog_notice_RL.setVisibility(View.GONE);
                        dy_activity_notice_LL.setChildClickable(true);
                    }

                    @Override
                    public void Fail(String error) {
                        dy_dialog_notice_RL.setVisibility(View.GONE);
                        LogUtil.debug(error);
                        // A failed load-more gives its page back, so the next one asks for it again.
                        if (page > 1) {
                            DouYouNoticeActivity.this.page = page - 1;
                        }
                        dy_activity_notice_LL.setChildClickable(true);
                    }
                });
    }

    @Override
    protected void onDestroy() {
        destroyWebViews();
        super.onDestroy();
    }

    private void destroyWebViews() {
        while (dy_dialog_notice_RL.getChildCount() > 0) {
            WebView webView = (WebView) dy_dialog_notice_RL.getChildAt(0);
            dy_dialog_notice_RL.removeView(webView);
            webView.destroy();
        }
    }

    @SuppressLint({"JavascriptInterface", "SetJavaScriptEnabled"})
    private WebView getWebView(final String url) {
        final WebView webView = new WebView(this);
        webView.post(new Runnable() {
            @Override
            public void run() {
                webView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT));
                webView.setWebViewClient(new WebViewClient());
                webView.getSettings().setJavaScriptEnabled(true);
                webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
                webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
                webView.getSettings().setLoadWithOverviewMode(true);
                // Remote debugging of web contents follows whether the app was built debuggable.
                WebView.setWebContentsDebuggingEnabled((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
                webView.getSettings().setUseWideViewPort(true);
                webView.getSettings().setTextZoom(100);
                webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
                webView.getSettings().setDomStorageEnabled(true);
                webView.loadUrl(url);
            }
        });
        return webView;
    }

    /**
     * Binds NoticeBean titles to rows inflated from the given layout and reports title taps to the
     * listener with the row's position, URL and end time.
     */
    private static class NoticeAdapter extends ArrayAdapter<NoticeBean> {

        private int resourceId;
        private Context mcontext;
        private NoticeClickListener listener;

        public NoticeAdapter(Context context, int textViewResourceId, List<NoticeBean> objects,
                             NoticeClickListener noticeClickListener) {
            super(context, textViewResourceId, objects);
            mcontext = context;
            resourceId = textViewResourceId;
            listener = noticeClickListener;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Recycled rows reuse their ViewHolder from the tag, avoiding repeated findViewById
            // calls.
            final NoticeBean item = getItem(position);
            ViewHolder viewHolder;
            View view;
            if (convertView == null) {
                view = LayoutInflater.from(getContext()).inflate(resourceId, parent, false);
                viewHolder = new ViewHolder();
                viewHolder.dy_ball_notice_list_title_LL = view.findViewById(ResourceUtil.getId(mcontext, "dy_ball_notice_list_title_LL"));
                viewHolder.dy_ball_notice_list_title = view.findViewById(ResourceUtil.getId(mcontext, "dy_ball_notice_list_title"));
                view.setTag(viewHolder);
            } else {
                view = convertView;
                viewHolder = (ViewHolder) view.getTag();
            }
            viewHolder.dy_ball_notice_list_title.setText(item.getTitle());
            // The listener is set again on every bind so that a recycled row reports its current
            // position and item, not those of an earlier row.
            viewHolder.dy_ball_notice_list_title_LL.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemClick(position, item.getUrl(), item.getU_end_time());
                    }
                }
            });
            return view;
        }

        /**
         * Callback for a tapped notice title; u_end_time is passed as the raw string from the
         * server.
         */
        interface NoticeClickListener {
            void onItemClick(int position, String url, String u_end_time);
        }

        class ViewHolder {
            LinearLayout dy_ball_notice_list_title_LL;
            TextView dy_ball_notice_list_title;
        }
    }
}
