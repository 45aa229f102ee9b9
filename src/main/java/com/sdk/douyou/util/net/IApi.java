/*
 * Turns each server action into a call to one private post helper. That helper pairs up the given
 * key/value strings, appends the same six device fields to every request, and starts a
 * DouYouPostAsyncTask for the action's path. The public methods differ only in path and field
 * names. They hold no state beyond the lazily created singleton, so any number of requests can run
 * at once, each on its own thread. Only paygoods asks for the whole envelope on failure.
 */
package com.sdk.douyou.util.net;

import android.app.Activity;
import android.content.Context;

import com.sdk.douyou.Constant;
import com.sdk.douyou.bean.RoleInfoBean;
import com.sdk.douyou.util.LogUtil;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The SDK server's API. Every call is a form POST to Constant.GAME_URL (read at each call, since
 * activation may move it) plus the action's path, with the device fields init gathered; the
 * reply comes back through the listener on the main thread (see DouYouPostAsyncTask).
 */
public class IApi {

    private static IApi instance;

    private IApi() {
    }

    public static synchronized IApi getInstance() {
        if (instance == null) {
            instance = new IApi();
        }
        return instance;
    }

    /** Sends the key/value pairs to path; the values themselves are never logged. */
    private void post(String path, boolean failWithEnvelope, DouYouPostAsyncTask.HttpGetDataListener listener, String... keyValues) {
        // LinkedHashMap keeps keys in the order given, so the form body lists the call's own
        // fields first and the device fields last.
        Map<String, String> params = new LinkedHashMap<>();
        // Strings are taken in pairs, and a trailing key with no value is dropped, so ("a", "1",
        // "b") sends only a=1.
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            params.put(keyValues[i], keyValues[i + 1]);
        }
        // These puts come after the call's pairs, so a call field with one of these six names is
        // overwritten by the device value while keeping its earlier position.
        params.put("os", String.valueOf(Constant.OS));
        params.put("sdk_ban", Constant.sdkBan);
        params.put("android_id", Constant.androidId);
        params.put("imei", Constant.imei);
        params.put("oaid", Constant.oaid);
        params.put("is_simulator", String.valueOf(Constant.isSimulator));
        LogUtil.debug("IApi " + path);
        new DouYouPostAsyncTask(path, params, failWithEnvelope, listener).execute();
    }

    /**
     * Used by every public call except paygoods, so Fail receives only the server's msg.
     */
    private void post(String path, DouYouPostAsyncTask.HttpGetDataListener listener, String... keyValues) {
        post(path, false, listener, keyValues);
    }

    // ---- activation and device

    public void reportActive(String adId, Activity activity, DouYouPostAsyncTask.HttpGetDataListener listener) {
        // The user agent goes out twice: here as the ua form field and, when non-empty, as the
        // User-Agent header set by the task.
        post("report/active", listener, "ad_id", adId, "ua", Constant.UA);
    }

    public void reportGetAccountList(Context context, DouYouPostAsyncTask.HttpGetDataListener listener) {
        // Carries only the six device fields, with no account or token.
        post("report/getAccountList", listener);
    }

    public void ballGetConfig(Context context, String adId, DouYouPostAsyncTask.HttpGetDataListener listener) {
        // ad_id is the only call field; ballGetConfig, gameAdvert and reportGetInfo differ only in
        // path.
        post("ball/getConfig", listener, "ad_id", adId);
    }

    public void gameAdvert(Context context, String adId, DouYouPostAsyncTask.HttpGetDataListener listener) {
        post("game/advert", listener, "ad_id", adId);
    }

    public void reportGetInfo(Context context, String adId, DouYouPostAsyncTask.HttpGetDataListener listener) {
        post("report/getInfo", listener, "ad_id", adId);
    }

    // ---- accounts

    public void accountLogin(Context context, String account, String password, String adId, DouYouPostAsyncTask.HttpGetDataListener listener) {
        // The password goes into the form body exactly as passed, next to account and ad_id.
        post("user/login", listener, "account", account, "password", password, "ad_id", adId);
    }

    public void accountRegister(Context context, String account, String password, String adId, DouYouPostAsyncTask.HttpGetDataListener listener) {
        // Sends the same three fields as login, to user/register.
        post("user/register", listener, "account", account, "password", password, "ad_id", adId);
    }

    public void phoneLogin(Context context, String phone, String code, String adId, DouYouPostAsyncTask.HttpGetDataListener listener) {
        // Sends the phone and the code the caller supplies, plus ad_id.
        post("user/phoneLogin", listener, "phone", phone, "code", code, "ad_id", adId);
    }

    public void shanYanLogin(Context context, String shanYanToken, String phoneIp, String shanYanAppId, String shanYanAppKey, String adId, DouYouPostAsyncTask.HttpGetDataListener listener) {
        // Passes the carrier login token together with the phone IP, the app id and key as given,
        // and ad_id.
        post("user/shanYanLogin", listener, "shan_yan_token", shanYanToken, "phone_ip", phoneIp,
                "app_id", shanYanAppId, "app_key", shanYanAppKey, "ad_id", adId);
    }

    public void thirdPartyLogin(Context context, String adId, String loginJson, DouYouPostAsyncTask.HttpGetDataListener listener) {
        // loginJson goes up as one text field, login_data, and is not parsed here.
        post("user/thirdPartyLogin", listener, "ad_id", adId, "login_data", loginJson);
    }

    public void sendCode(String phone, DouYouPostAsyncTask.HttpGetDataListener listener) {
        // No token is sent; the phone number is the only call field.
        post("user/sendCode", listener, "phone", phone);
    }

    public void verifyCode(String phone, String code, DouYouPostAsyncTask.HttpGetDataListener listener) {
        // Checks a phone code without any token.
        post("user/verifyCode", listener, "phone", phone, "code", code);
    }

    public void rePassword(String account, String phone, String code, String password, DouYouPostAsyncTask.HttpGetDataListener listener) {
        // Names the account by account, phone and code rather than by token.
        post("user/rePassword", listener, "account", account, "phone", phone, "code", code, "password", password);
    }

    public void authCard(String token, String uid, String realName, String idCard, DouYouPostAsyncTask.HttpGetDataListener listener) {
        // Sends both token and uid with the name and ID number, whereas ballRealName sends the
        // token alone.
        post("user/authCard", listener, "token", token, "uid", uid, "real_name", realName, "id_card", idCard);
    }

    public void ballRealName(String token, String realName, String idCard, DouYouPostAsyncTask.HttpGetDataListener listener) {
        post("ball/realName", listener, "token", token, "real_name", realName, "id_card", idCard);
    }

    public void ballBindPHone(String token, String phone, String code, DouYouPostAsyncTask.HttpGetDataListener listener) {
        post("ball/bindPhone", listener, "token", token, "phone", phone, "code", code);
    }

    public void ballRePassword(String token, String oldPassword, String newPassword, DouYouPostAsyncTask.HttpGetDataListener listener) {
        post("ball/rePassword", listener, "token", token, "old_password", oldPassword, "new_password", newPassword);
    }

    public void ballGetUserInfo(Context context, String token, DouYouPostAsyncTask.HttpGetDataListener listener) {
        // The token is the only call field; ballGetStaffInfo adds ad_id.
        post("ball/getUserInfo", listener, "token", token);
    }

    public void ballGetStaffInfo(Context context, String token, String adId, DouYouPostAsyncTask.HttpGetDataListener listener) {
        post("ball/getStaffInfo", listener, "token", token, "ad_id", adId);
    }

    // ---- orders and payment

    public void orderIndex(Context context, String adId, String cpOrderMoney, String roleId, String roleLevel, String roleServiceId,
                           String roleName, String productName, String other, String token, DouYouPostAsyncTask.HttpGetDataListener listener) {
        // Sends nine call fields in a fixed order, and the amount stays the string passed in, with
        // no formatting applied here.
        post("order/index", listener, "ad_id", adId, "cp_order_money", cpOrderMoney, "role_id", roleId, "role_level", roleLevel,
                "role_service_id", roleServiceId, "role_name", roleName, "product_name", productName, "other", other, "token", token);
    }

    public void thirdPartyOrderId(Context context, String sdkKey, String adId, String cpOrderMoney, String roleId, String roleLevel, String roleServiceId,
                                  String roleName, String productName, String other, String token, DouYouPostAsyncTask.HttpGetDataListener listener) {
        // Sends the same fields as orderIndex, with sdk_key put first.
        post("order/thirdPartyOrderId", listener, "sdk_key", sdkKey, "ad_id", adId, "cp_order_money", cpOrderMoney, "role_id", roleId,
                "role_level", roleLevel, "role_service_id", roleServiceId, "role_name", roleName, "product_name", productName,
                "other", other, "token", token);
    }

    public void orderStatus(Context context, String token, String orderId, DouYouPostAsyncTask.HttpGetDataListener listener) {
        // Queries one order's status by token and order_id.
        post("order/status", listener, "token", token, "order_id", orderId);
    }

    public void wPayIndex(Context context, String orderId, String isUseCoupon, String couponId, DouYouPostAsyncTask.HttpGetDataListener listener) {
        // No token is sent: the order is named by order_id, and the coupon flag and id go as the
        // strings passed.
        post("wPay/index", listener, "order_id", orderId, "is_use_coupon", isUseCoupon, "coupon_id", couponId);
    }

    public void plaformratio(Context context, String token, String adId, DouYouPostAsyncTask.HttpGetDataListener listener) {
        post("pfc/ratio", listener, "token", token, "ad_id", adId);
    }

    public void creategoodsorder(Context context, String token, String adId, String orderMoney, DouYouPostAsyncTask.HttpGetDataListener listener) {
        post("pfc/createGoodsOrder", listener, "token", token, "ad_id", adId, "order_money", orderMoney);
    }

    public void goodsPayment(Context context, String token, String adId, String orderId, DouYouPostAsyncTask.HttpGetDataListener listener) {
        post("pfc/wxPay", listener, "token", token, "ad_id", adId, "order_id", orderId);
    }

    /** Fail gets the whole envelope {code, msg}: the caller reads code 1045 (too little platform currency). */
    public void paygoods(Context context, String orderId, String token, DouYouPostAsyncTask.HttpGetDataListener listener) {
        post("pfc/payGoods", true, listener, "order_id", orderId, "token", token);
    }

    public void ballRecharge(Context context, String token, String adId, int page, int pageSize, DouYouPostAsyncTask.HttpGetDataListener listener) {
        // Page numbers are turned into text, so page 2 with pageSize 20 sends page=2 and
        // page_size=20; couponGetCoupon and ballGetNotice page the same way.
        post("ball/recharge", listener, "token", token, "ad_id", adId, "page", String.valueOf(page), "page_size", String.valueOf(pageSize));
    }

    public void couponGetCoupon(Context context, String token, String adId, int page, int pageSize, DouYouPostAsyncTask.HttpGetDataListener listener) {
        post("coupon/getCoupon", listener, "token", token, "ad_id", adId, "page", String.valueOf(page), "page_size", String.valueOf(pageSize));
    }

    // ---- gifts and notices

    public void getGiftList(Context context, String token, String adId, DouYouPostAsyncTask.HttpGetDataListener listener) {
        // Lists gifts by token and ad_id, and getGiftReceive adds the chosen gift_code_id.
        post("gift/getList", listener, "token", token, "ad_id", adId);
    }

    public void getGiftReceive(Context context, String token, String adId, String giftCodeId, DouYouPostAsyncTask.HttpGetDataListener listener) {
        post("gift/receive", listener, "token", token, "ad_id", adId, "gift_code_id", giftCodeId);
    }

    public void ballGetNotice(Context context, String token, String adId, int page, int pageSize, DouYouPostAsyncTask.HttpGetDataListener listener) {
        post("ball/getNotice", listener, "token", token, "ad_id", adId, "page", String.valueOf(page), "page_size", String.valueOf(pageSize));
    }

    public void LoginNotice(Context context, String token, String adId, String timestamp, DouYouPostAsyncTask.HttpGetDataListener listener) {
        // The timestamp is forwarded as given; LoginNotice, GameNotice and PayNotice share their
        // fields and differ only in path.
        post("notice/login", listener, "token", token, "ad_id", adId, "timestamp", timestamp);
    }

    public void GameNotice(Context context, String token, String adId, String timestamp, DouYouPostAsyncTask.HttpGetDataListener listener) {
        post("notice/game", listener, "token", token, "ad_id", adId, "timestamp", timestamp);
    }

    public void PayNotice(Context context, String token, String adId, String timestamp, DouYouPostAsyncTask.HttpGetDataListener listener) {
        post("notice/pay", listener, "token", token, "ad_id", adId, "timestamp", timestamp);
    }

    public void ShieldNotice(Context context, String token, String noticeId, String timestamp, DouYouPostAsyncTask.HttpGetDataListener listener) {
        // Unlike the other notice calls, this one sends notice_id in place of ad_id.
        post("notice/shield", listener, "token", token, "notice_id", noticeId, "timestamp", timestamp);
    }

    // ---- reports

    public void h5ReportClick(Context context, String adId, String locationId, String uid, DouYouPostAsyncTask.HttpGetDataListener listener) {
        post("report/h5ReportClick", listener, "ad_id", adId, "location_id", locationId, "uid", uid);
    }

    public void roleLogin(Context context, String token, String adId, String roleId, String nickname, String level, String sid,
                          DouYouPostAsyncTask.HttpGetDataListener listener) {
        // Takes the role fields one by one, whereas reportRole reads them from a RoleInfoBean.
        post("report/roleLogin", listener, "token", token, "ad_id", adId, "role_id", roleId, "nickname", nickname, "level", level, "sid", sid);
    }

    public void reportRole(Context context, RoleInfoBean role, String token, String adId, DouYouPostAsyncTask.HttpGetDataListener listener) {
        // A null role throws NullPointerException before any request is made, and type is turned
        // into text with String.valueOf.
        post("report/role", listener, "token", token, "ad_id", adId, "role_id", role.getId(), "nickname", role.getNickname(),
                "level", role.getLevel(), "sid", role.getSid(), "server_name", role.getServerName(), "type", String.valueOf(role.getType()));
    }

    public void cashOut(Context context, RoleInfoBean role, String token, String adId, DouYouPostAsyncTask.HttpGetDataListener listener) {
        // Sends the same fields as reportRole; only the path differs.
        post("report/cashOut", listener, "token", token, "ad_id", adId, "role_id", role.getId(), "nickname", role.getNickname(),
                "level", role.getLevel(), "sid", role.getSid(), "server_name", role.getServerName(), "type", String.valueOf(role.getType()));
    }

    public void oceanengineReport(Context context, String type, String reportJson, String adId, DouYouPostAsyncTask.HttpGetDataListener listener) {
        // reportJson travels as one text field, report, next to type and ad_id.
        post("report/oceanengine", listener, "type", type, "report", reportJson, "ad_id", adId);
    }

    public void csjAdvertCreateInspire(Context context, String cpAdOrderId, String cpExtra, String cpExtraSecond, String adId,
                                       DouYouPostAsyncTask.HttpGetDataListener listener) {
        // The ad order id and both extra strings are forwarded untouched, along with ad_id.
        post("csjAdvert/createInspire", listener, "cp_ad_order_id", cpAdOrderId, "cp_extra", cpExtra, "cp_extra_second", cpExtraSecond, "ad_id", adId);
    }
}
