/*
 * Runs one rewarded-video ad flow on top of the GroMore SDK. GroMoreInit stores the portrait and
 * landscape ad unit ids and records the Activity's orientation. Only when the user is logged in
 * and ads are enabled does it also build both listeners and the loader. showGroMoreAD shows a
 * blocking loading dialog, asks the server for an ad order id, then loads the ad unit that matches
 * the stored orientation. The loader callbacks close that dialog and show the ad once its video is
 * cached. The isClickShow and mLoadSuccess flags carry state between these asynchronous steps, so
 * GroMoreInit must run before showGroMoreAD.
 */
package com.sdk.douyou.gromoresdk;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;
import android.widget.Toast;

import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.TToast;
import com.bytedance.msdk.api.reward.RewardItem;
import com.bytedance.msdk.api.v2.ad.reward.GMRewardedAdListener;
import com.bytedance.msdk.api.v2.ad.reward.GMRewardedAdLoadCallback;
import com.sdk.douyou.Constant;
import com.sdk.douyou.DouYou;
import com.sdk.douyou.util.LogUtil;
import com.sdk.douyou.util.ResourceUtil;
import com.sdk.douyou.util.net.DouYouPostAsyncTask;
import com.sdk.douyou.util.net.IApi;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RewardVideoManagement {

    /**
     * Created lazily by getInstance, so every caller shares the same flags, listeners, manager and
     * dialog below.
     */
    private static volatile RewardVideoManagement groMoreManagement = null;

    /**
     * Created by initAdLoader and stays null unless GroMoreInit ran with login and ads enabled;
     * showGroMoreAD, showRewardAd and closeGroMoreAD check for that null.
     */
    private AdRewardManager mAdRewardManager;
    private GMRewardedAdListener mGMRewardedAdListener;
    private GMRewardedAdListener mGMRewardedPlayAgainListener;
    private String ADadUnitIdVERTICAL;//集合平台 广告代码位 竖屏
    private String ADadUnitIdHORIZONTAL;//集合平台 广告代码位 横屏
    /**
     * Set when the server returns an ad order id, meaning the user asked for an ad;
     * onRewardVideoCached reads it, clears it and shows the ad once.
     */
    private boolean isClickShow = false;
    /**
     * True after a load or cache callback succeeds, and cleared on load failure and after each
     * show, so one loaded ad is shown at most once.
     */
    private boolean mLoadSuccess;
    private Activity mCcontext;
    /**
     * Orientation read once at init and compared with Configuration.ORIENTATION_PORTRAIT to pick
     * the ad unit; later rotation does not change it.
     */
    private int ori = Configuration.ORIENTATION_PORTRAIT;
    /**
     * Order id returned by the server in showGroMoreAD and passed into the ad load; it is empty
     * when the response has no advert_order_id.
     */
    private String adOrderId;

    //进度条dialog
    private Dialog progressDialog;

    private RewardVideoManagement() {
    }

    /**
     * The class lock is taken on every call, not only the first, and the volatile field makes the
     * created instance visible to other threads.
     */
    public static RewardVideoManagement getInstance() {
        synchronized (RewardVideoManagement.class) {
            if (null == groMoreManagement) {
                groMoreManagement = new RewardVideoManagement();
            }
        }
        return groMoreManagement;

    }

    /**
     * The unit ids are always copied, but listeners and loader are only built when both
     * Constant.isLogin and Constant.openAD are true; otherwise it shows a login toast or logs that
     * ads are off, and mAdRewardManager stays unset.
     */
    public void GroMoreInit(Activity context) {
        LogUtil.debug("ADadUnitIdVERTICAL : " + Constant.ADadUnitIdVERTICAL + " - "
                + " ADadUnitIdHORIZONTAL : " + Constant.ADadUnitIdHORIZONTAL + " - "
                + " DY_GROMORE_APPID : " + Constant.DY_GROMORE_APPID + " - "
                + " DY_GROMORE_NAME : " + Constant.DY_GROMORE_NAME
        );

        ADadUnitIdVERTICAL = Constant.ADadUnitIdVERTICAL;
        ADadUnitIdHORIZONTAL = Constant.ADadUnitIdHORIZONTAL;

        if (Constant.isLogin && Constant.openAD) {
            this.mCcontext = context;
            ori = mCcontext.getResources().getConfiguration().orientation;
            // The holder is initialized before initAdLoader creates the manager that loads through
            // it.
            GMAdManagerHolder.init(mCcontext);

            // Listeners are built before the loader, so they already exist when a cached ad is
            // shown.
            initListener();
            initAdLoader();
        } else {
            if (!Constant.isLogin) {
                Toast.makeText(context, "先登录", Toast.LENGTH_SHORT).show();
            }
            if (!Constant.openAD) {
                LogUtil.debug("未开启集合广告");
            }
        }

    }

    /**
     * Builds two listeners with the same reward handling, one for the first play and one for the
     * play-again round; apart from reward verification they only log events.
     */
    private void initListener() {
        mGMRewardedAdListener = new GMRewardedAdListener() {
            @Override
            public void onRewardedAdShow() {
                LogUtil.debug("激励onRewardedAdShow！");
            }

            @Override
            public void onRewardedAdShowFail(AdError error) {
                // A null error is ignored, so the log line never reads fields from it.
                if (error == null) {
                    return;
                }
                LogUtil.debug("激励onRewardedAdShowFail！ errCode: " + error.code + ", errMsg: " + error.message);
            }

            @Override
            public void onRewardClick() {
                LogUtil.debug("激励onRewardClick！");
            }

            @Override
            public void onRewardedAdClosed() {
                LogUtil.debug("激励onRewardedAdClosed！");
            }

            @Override
            public void onVideoComplete() {
                LogUtil.debug("激励onVideoComplete！");
            }

            @Override
            public void onVideoError() {
                LogUtil.debug("激励onVideoError！");
            }

            @Override
            public void onRewardVerify(RewardItem rewardItem) {

                // The custom data picks the verification path: when isGroMoreServerSideVerify is
                // true the item is verified with rewardVerify and the server-side fields are
                // logged; otherwise the adn name is read and only the gdt case logs its transId.
                Map<String, Object> customData = rewardItem.getCustomData();

                if (customData != null) {
                    // A missing flag counts as false and takes the client-side branch.
                    Boolean serverSideVerify = (Boolean) customData.get("isGroMoreServerSideVerify");
                    //当服务器数值为true，为gromore相关平台sdk回传验证，此时应该使用rewardItem.rewardVerify()进行自动验证。
                    if (serverSideVerify != null && serverSideVerify) {
                        rewardItem.rewardVerify();
                        if (customData.get("reason") != null) {
                            //开发者服务器回传的reason，开发者不传时为空。
                            LogUtil.debug("rewardItem，开发者服务器回传的reason，开发者不传时为空");
                        }
                        if (customData.get("errorCode") != null) {
                            int errorCode = (int) customData.get("errorCode");
                            String errorMsg = (String) customData.get("errorMsg");
                            LogUtil.debug("rewardItem, gromore服务端验证异常时的错误信息，未发生异常时为0或20000：errorCode:" + errorCode
                                    + ", errMsg: " + errorMsg);
                        }

                        String gromoreExtra = (String) customData.get("gromoreExtra");
                        //开发者通过AdSlot传入的extra信息，会透传给媒体的服务器。开发者不传时为空
                        LogUtil.debug("rewardItem, 开发者通过AdSlot传入的extra信息，会透传给媒体的服务器。开发者不传时为空，extra:"
                                + gromoreExtra);

                        String transId = (String) customData.get("transId");
                        //gromore服务端验证产生的transId，一次广告播放会产生的唯一的transid
                        LogUtil.debug("rewardItem, gromore服务端验证产生的transId，一次广告播放会产生的唯一的transid: " + transId);
                    } else {

                        //当isGroMoreServerSideVerify=false,为客户端回传验证，此时develop应该通过广告回调callback回传服务器。
                        String adnName = (String) customData.get("adnName");
                        if (!TextUtils.isEmpty(adnName)) {
                            // Only the "gdt" name is handled; any other name passes through with
                            // no action.
                            switch (adnName) {
                                case "gdt":
                                    LogUtil.debug("rewardItem gdt: " + customData.get("transId"));

                                    break;
                            }
                        }
                    }
                }

                LogUtil.debug("onRewardVerify！");
            }

            // Skipping the video triggers nothing here.
            @Override
            public void onSkippedVideo() {

            }
        };

        // Attached as the play-again listener in showRewardAd; it handles rewards like the first
        // listener and differs only in its log tags.
        mGMRewardedPlayAgainListener = new GMRewardedAdListener() {
            @Override
            public void onRewardedAdShow() {
                LogUtil.debug("onRewardedAdShow---play again");
            }

            @Override
            public void onRewardedAdShowFail(AdError error) {
                if (error == null) {
                    return;
                }
                LogUtil.debug("onRewardedAdShowFail---play again, errCode: " + error.code + ", errMsg: " + error.message);
            }

            @Override
            public void onRewardClick() {
                LogUtil.debug("激励onRewardClick---play again");
            }

            @Override
            public void onRewardedAdClosed() {
                LogUtil.debug("激励onRewardedAdClosed---play again");
            }

            @Override
            public void onVideoComplete() {
                LogUtil.debug("激励onVideoComplete---play again");
            }

            @Override
            public void onVideoError() {
                LogUtil.debug("激励onVideoError---play again");
            }

            @Override
            public void onRewardVerify(RewardItem rewardItem) {

                Map<String, Object> customData = rewardItem.getCustomData();

                if (customData != null) {
                    Boolean serverSideVerify = (Boolean) customData.get("isGroMoreServerSideVerify");
                    //当服务器数值为true，为gromore相关平台sdk回传验证，此时应该使用rewardItem.rewardVerify()进行自动验证。
                    if (serverSideVerify != null && serverSideVerify) {
                        rewardItem.rewardVerify();
                        if (customData.get("reason") != null) {
                            //开发者服务器回传的reason，开发者不传时为空。
                            LogUtil.debug("rewardItem，开发者服务器回传的reason，开发者不传时为空");
                        }
                        if (customData.get("errorCode") != null) {
                            int errorCode = (int) customData.get("errorCode");
                            String errorMsg = (String) customData.get("errorMsg");
                            LogUtil.debug("rewardItem, gromore服务端验证异常时的错误信息，未发生异常时为0或20000：errorCode:" + errorCode
                                    + ", errMsg: " + errorMsg);
                        }

                        String gromoreExtra = (String) customData.get("gromoreExtra");
                        //开发者通过AdSlot传入的extra信息，会透传给媒体的服务器。开发者不传时为空
                        LogUtil.debug("rewardItem, 开发者通过AdSlot传入的extra信息，会透传给媒体的服务器。开发者不传时为空，extra:"
                                + gromoreExtra);

                        String transId = (String) customData.get("transId");
                        //gromore服务端验证产生的transId，一次广告播放会产生的唯一的transid
                        LogUtil.debug("rewardItem, gromore服务端验证产生的transId，一次广告播放会产生的唯一的transid: " + transId);

                    } else {
                        //当isGroMoreServerSideVerify=false,为客户端回传验证，此时develop应该通过广告回调callback回传服务器。
                        String adnName = (String) customData.get("adnName");
                        if (!TextUtils.isEmpty(adnName)) {
                            switch (adnName) {
                                case "gdt":
                                    LogUtil.debug("rewardItem gdt: " + customData.get("transId"));
                                    break;
                            }
                        }

                        //穿山甲激励视频服务器奖励回调的相关参数
                        if (customData != null) {
                            String rewardName = (String) customData.get("rewardType");
                            Bundle extraInfo = (Bundle) customData.get("extraInfo");
                        }
                    }
                }

                LogUtil.debug("onRewardVerify---play again");
            }

            @Override
            public void onSkippedVideo() {

            }
        };
    }

    /**
     * Callbacks here close the loading dialog made in showGroMoreAD and update mLoadSuccess; a
     * finished load alone never shows the ad, only the cached callback does.
     */
    private void initAdLoader() {
        mAdRewardManager = new AdRewardManager(mCcontext, new GMRewardedAdLoadCallback() {
            /**
             * load方法失败回调
             */
            @Override
            public void onRewardVideoLoadFail(AdError adError) {

                // Dismissed on failure because the dialog cannot be canceled by the user and would
                // otherwise stay on screen.
                progressDialog.dismiss();
                mLoadSuccess = false;
                LogUtil.debug("load RewardVideo ad error : " + adError.code + ", " + adError.message);
                mAdRewardManager.printLoadFailAdnInfo();
            }

            /**
             * load方法成功回调
             */
            @Override
            public void onRewardVideoAdLoad() {
                progressDialog.dismiss();
                // The ad counts as loaded here, but showing waits for onRewardVideoCached.
                mLoadSuccess = true;

                LogUtil.debug("load RewardVideo ad success !");
                mAdRewardManager.printLoadAdInfo();
                mAdRewardManager.printLoadFailAdnInfo();
            }

            /**
             * 视频素材缓存完成后回调，若用户已点击展示则直接展示广告。
             */
            @Override
            public void onRewardVideoCached() {
                mLoadSuccess = true;

                LogUtil.debug("onRewardVideoCached....缓存成功");
                LogUtil.debug("激励视频素材缓存成功！");

                // Shows only when the request came through showGroMoreAD, and the flag is cleared
                // first so a later cache callback does not show the ad again.
                if (isClickShow) {
                    isClickShow = false;
                    progressDialog.dismiss();
                    showRewardAd();
                }

            }
        });

    }

    /**
     * Returns with a toast if the ad was never loaded, the manager is missing or the ad is not
     * ready; otherwise it attaches both listeners before showing, so this play's callbacks reach
     * them.
     */
    private void showRewardAd() {
        if (!mLoadSuccess || mAdRewardManager == null) {
            TToast.show(mCcontext, "请先加载广告");
            return;
        }
        //判断广告是否准备好
        if (mAdRewardManager.getGMRewardAd() == null || !mAdRewardManager.getGMRewardAd().isReady()) {
            TToast.show(mCcontext, "当前广告不满足show的条件");
            return;
        }

        mAdRewardManager.getGMRewardAd().setRewardAdListener(mGMRewardedAdListener);

        mAdRewardManager.getGMRewardAd().setRewardPlayAgainListener(mGMRewardedPlayAgainListener);

        mAdRewardManager.getGMRewardAd().showRewardAd(mCcontext);
        mAdRewardManager.printSHowAdInfo();
        // Cleared so the same ad cannot be shown twice; the next show needs a new load.
        mLoadSuccess = false;
    }

    /**
     * Without a manager from GroMoreInit it only shows a toast. Otherwise a new dialog is created
     * on every call and stays up until a loader callback or a failed request dismisses it.
     */
    public void showGroMoreAD(String cpAdOrderId, String cpExtra, String cpExtraSecond) {
        if (mAdRewardManager == null) {
            TToast.show(DouYou.getInstance().context, "请先加载广告");
            return;
        }
        progressDialog = new Dialog(DouYou.getInstance().context, ResourceUtil.getStyleId(DouYou.getInstance().context, "douyou_progress_dialog"));
        progressDialog.setContentView(ResourceUtil.getLayoutId(DouYou.getInstance().context, "douyou_load_dialog"));
        progressDialog.getWindow().setBackgroundDrawableResource(ResourceUtil.getColorId(DouYou.getInstance().context, "colorTransparent"));
        TextView mDialogTx = progressDialog.findViewById(ResourceUtil.getId(DouYou.getInstance().context, "dy_dialog_tv_loadingmsg"));
        mDialogTx.setText("AD加载中");
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
        // The server request comes first so that the returned order id can be attached to the ad
        // load.
        IApi.getInstance().csjAdvertCreateInspire(DouYou.getInstance().context,
                cpAdOrderId,
                cpExtra,
                cpExtraSecond,
                DouYou.getInstance().getAdId(), new DouYouPostAsyncTask.HttpGetDataListener() {
            @Override
            public void getData(String value) {
                try {
                    // Set before the load starts so that the cached callback shows the ad this
                    // load produces.
                    isClickShow = true;
                    LogUtil.debug(value);
                    JSONObject o = new JSONObject(value);
                    // Falls back to an empty string when advert_order_id is missing.
                    adOrderId = o.optString("advert_order_id", "");
                    LogUtil.debug(" cpAdOrderId : " + cpAdOrderId + "--- adOrderId : " + adOrderId);
                    // For example, ori 1 (portrait) loads ADadUnitIdVERTICAL, while any other
                    // value, such as 2 for landscape, loads ADadUnitIdHORIZONTAL.
                    if (ori == Configuration.ORIENTATION_PORTRAIT) {
                        LogUtil.debug("竖屏");
                        mAdRewardManager.loadAdWithCallback(ADadUnitIdVERTICAL, ori, adOrderId);
                    } else {
                        LogUtil.debug("横屏");
                        mAdRewardManager.loadAdWithCallback(ADadUnitIdHORIZONTAL, ori, adOrderId);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void Fail(String value) {
                LogUtil.debug(value);
                // When the request fails the dialog closes and no load is started.
                progressDialog.dismiss();
            }
        });
    }

    /**
     * Releases the loaded ad through the manager, and does nothing if init never created one.
     */
    public void closeGroMoreAD() {
        if (mAdRewardManager != null) {
            mAdRewardManager.destroy();
        }
    }
}
