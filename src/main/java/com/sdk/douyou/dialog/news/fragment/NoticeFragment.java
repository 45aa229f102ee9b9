/*
 * Shows the notice in Constant.douyou_notice_content as scrollable HTML in a platform fragment,
 * titled with Constant.douyou_notice_title when that is set. onCreateView styles the header, hides
 * the image, computes intwidth from the screen size and orientation of DouYou's context, and
 * parses the HTML through HtmlImageGetter. Each image starts as a loading placeholder in a
 * LevelListDrawable. LoadImage downloads it in the background, swaps it in at level 1 scaled to at
 * most intwidth, and sets the text again so the new size is laid out.
 */
package com.sdk.douyou.dialog.news.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LevelListDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sdk.douyou.Constant;
import com.sdk.douyou.DouYou;
import com.sdk.douyou.util.LogUtil;
import com.sdk.douyou.util.ResourceUtil;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

public class NoticeFragment extends Fragment {
    private Activity activity;

    public NoticeFragment() {
    }

    private int page = 1;
    private int intwidth, intheight;
    private TextView douyou_hongbao_login_notice_tv;
    private TextView douyou_login_notice_title;
    private RelativeLayout douyou_ball_notice_ly;
    private ImageView douyou_hongbao_login_notice_img;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity = getActivity();
        View v = LayoutInflater.from(getActivity()).inflate(ResourceUtil.getLayoutId(getActivity(), "douyou_hongbao_login_notice_dialog"), null);
        douyou_ball_notice_ly = (RelativeLayout) v.findViewById(ResourceUtil.getId(getActivity(), "douyou_ball_notice_ly"));
        // Here the header stays visible with the douyou_ball_head background. Activity.getDrawable
        // needs API 21.
        douyou_ball_notice_ly.setBackground(activity.getDrawable(ResourceUtil.getDrawableId(activity,
                 "douyou_ball_head")));
        int imgId = ResourceUtil.getId(getActivity(), "douyou_hongbao_login_notice_img");
        douyou_hongbao_login_notice_img = (ImageView) v.findViewById(imgId);
        douyou_hongbao_login_notice_img.setVisibility(View.GONE);

        // Integer division comes first. A portrait width of 1080 gives 1080/3=360, ×2.5=900,
        // −20=880 pixels; a landscape width of 1920 gives 1920/6*3−20=940.
        if (DouYou.getInstance().context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            intwidth = DouYou.getInstance().context.getResources().getDisplayMetrics().widthPixels / 6 * 3 - 20;
            intheight = (int) (DouYou.getInstance().context.getResources().getDisplayMetrics().heightPixels / 3 * 2.6);

        } else {
            intwidth = (int) (DouYou.getInstance().context.getResources().getDisplayMetrics().widthPixels / 3 * 2.5 - 20);
            intheight = (int) (DouYou.getInstance().context.getResources().getDisplayMetrics().heightPixels / 3 *
                    1.5);
        }
        douyou_hongbao_login_notice_tv = (TextView) v.findViewById(ResourceUtil.getId(DouYou.getInstance().context,
                "douyou_hongbao_login_notice_tv"));
        String data = Constant.douyou_notice_content;
        // TextUtils.isEmpty treats null and empty alike, so either one shows the no-notice text.
        if (!TextUtils.isEmpty(data)) {
            HtmlImageGetter htmlImageGetter = new HtmlImageGetter();
            // fromHtml calls getDrawable for every img tag during this call, so all downloads
            // begin before the text is set.
            Spanned spanned = Html.fromHtml(data, htmlImageGetter, null);
            douyou_hongbao_login_notice_tv.setText(spanned);
        } else {
            douyou_hongbao_login_notice_tv.setText("暂无公告");
        }
        douyou_hongbao_login_notice_tv.setMovementMethod(ScrollingMovementMethod.getInstance());
        //公告标题赋值
        douyou_login_notice_title = (TextView) v.findViewById(ResourceUtil.getId(getActivity(), "douyou_login_notice_title"));
        if (!TextUtils.isEmpty(Constant.douyou_notice_title)) {
            douyou_login_notice_title.setText(Constant.douyou_notice_title);
        }
        return v;
    }

    class HtmlImageGetter implements Html.ImageGetter {

        @Override
        public Drawable getDrawable(String source) {
            LevelListDrawable d = new LevelListDrawable();
            Drawable empty = DouYou.getInstance().context.getResources().getDrawable(ResourceUtil.getDrawableId(DouYou.getInstance().context, "ic_loading_white_01"));
            d.addLevel(0, 0, empty);
            // The span holds this same drawable, so later level and bounds changes show through.
            // Until then the placeholder is intwidth wide and its own height tall.
            d.setBounds(0, 0, intwidth, empty.getIntrinsicHeight());
            new LoadImage().execute(source, d);
            return d;

        }

        class LoadImage extends AsyncTask<Object, Void, Bitmap> {

            private LevelListDrawable mDrawable;

            @Override
            protected Bitmap doInBackground(Object... params) {
                String source = (String) params[0];
                mDrawable = (LevelListDrawable) params[1];
                try (InputStream in = new URL(source).openStream()) {
                    return BitmapFactory.decodeStream(in);
                } catch (FileNotFoundException e1) {
                    e1.printStackTrace();
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                if (bitmap != null) {
                    BitmapDrawable d = new BitmapDrawable(bitmap);
                    mDrawable.addLevel(1, 1, d);
                    mDrawable = getDrawableAdapter(DouYou.getInstance().context, mDrawable, bitmap.getWidth(), bitmap.getHeight
                            ());
                    mDrawable.setLevel(1);
                    douyou_hongbao_login_notice_tv.invalidate();
                    CharSequence t = douyou_hongbao_login_notice_tv.getText();
                    douyou_hongbao_login_notice_tv.setText(t);
                    LogUtil.debug("mtextView_content:" + douyou_hongbao_login_notice_tv.getText());
                }
            }

            /**
             * Narrow images keep their natural size; wider ones shrink to intwidth with the same
             * aspect ratio. With intwidth 940, a 1880×1000 bitmap gets 940×500.
             */
            public LevelListDrawable getDrawableAdapter(Context context, LevelListDrawable drawable, int oldWidth, int oldHeight) {
                int newWidth = oldWidth;
                long newHeight = oldHeight;
                if (oldWidth > intwidth) {
                    newWidth = intwidth;
                    newHeight = newWidth * oldHeight / oldWidth;
                }
                drawable.setBounds(0, 0, newWidth, (int) newHeight);
                return drawable;
            }
        }
    }
}
