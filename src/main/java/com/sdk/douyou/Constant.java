/*
 * Holds process-wide configuration and session state as public static fields, with no methods.
 * Final fields are fixed constants, while non-final ones start at defaults and are meant to be
 * reassigned by other code at runtime. All of it is read and written directly, without
 * synchronization.
 */
package com.sdk.douyou;

public class Constant {
    /**
     * Not final and starts false, so any class can switch it at runtime.
     */
    public static boolean HeartbeatService = false;
    public static final String BASE_URL = "https://h5api.sdk.example/";
    /**
     * Unlike BASE_URL this is reassignable; it starts as BASE_URL's value plus one more path
     * segment.
     */
    public static String GAME_URL = "https://h5api.sdk.example/v2/";
    /**
     * Boxed Integer; comparing it with == against another Integer tests identity, not value.
     */
    public static final Integer CONN_TIMEOUT = 3;
    /**
     * Mutable copy with the same initial value as the final CONTACT_WAY_VIP, so the two can
     * diverge once this one is reassigned.
     */
    public static String CONTACT_WAY = "https://wpa1.qq.com/CONTACT_ID?_type=wpa&qidian=true";
    public static final String CONTACT_WAY_VIP = "https://wpa1.qq.com/CONTACT_ID?_type=wpa&qidian=true";
    public static final Integer OS = 1;
    public static String UA = "";
    public static boolean is_register = false;
    public static boolean isLogin = false;
    public static boolean isSimulator = false;
    public static String androidId = "";
    public static String imei = "";
    public static String oaid = "";

    public static boolean openAD = false;
    /**
     * Not initialised, so this stays null until assigned, and readers must handle null.
     */
    public static String DY_GROMORE_APPID;
    public static String DY_GROMORE_NAME;

    public static boolean isInitShanYan = false;
    public static boolean openMoreGame = false;
    public static String MoreGameUrl = "";

    public static int kf_type = 0;
    public static String kf_link = "";
    public static String kf_info = "";
    public static int platform_currency_status = 0;

    public static String user_info_phone = "";
    public static String user_info_idname = "";
    public static String user_info_idcard = "";
    /**
     * Numeric-looking values are kept as strings, so callers must parse them before doing
     * arithmetic.
     */
    public static String platform_currency = "0";
    public static String platform_currency_tips = "0";

    public static String douyou_notice_title = "";
    public static String douyou_notice_id = "";
    public static String douyou_notice_content = "";

    public static final String REMEMBER_PHONE_LOGIN_NUMBER = "phone_login_number";
    public static final String MEMBER_LOGIN_HABITUATION = "phone_login_habituation";
    public static final String FORGET_PHONE_NUMBER = "forget_phone_number";
    public static final String FORGET_PHONE_CODE = "forget_phone_code";
    public static final String FORGET_PHONE_ACCOUNT = "forget_phone_account";
    public static final String SHANYAN_LOGIN_ACCOUNT = "shanyan_login_account";
    public static final String SHANYAN_LOGIN_PASSWORD = "shanyan_login_password";
    public static final String SHANYAN_LOGIN_TIME = "shanyan_login_tiem";
    public static final String USER_LOGIN_TIME = "user_login_time";

    public final static String USER_INFO = "dy_user_info";
    public final static String ORDER_INFO = "dy_order_info";
    public final static int STORAGE_USER_NUM = 3;//存缓存用户的数量

    public final static int PLUGIN_TYPE_USER = 1;
    public final static int PLUGIN_TYPE_PAY = 2;
    public final static String NOOPENPOWER = "no_open_power";

    public static String douyou_more_notice_msg = "";

    public static String third_platform_sdk_config = "";
    public static boolean fromQieUser = false;

    /**
     * Not final, unlike the other string constants around it, so its value can be replaced at
     * runtime.
     */
    public static String IsFirstTTAgree = "IsTTAgree";
    /**
     * Boxed Boolean that starts false, so unboxing only fails if it is later set to null.
     */
    public static Boolean IsFirstTBall=false;

    public static String DOUYOU_UUID = "douyou_uuid";

    public static int GO_LOGIN = 0;
    public static String GAME_INDEX = "";

    public static String sdkBan = "3.5.7";
    /**
     * Both ad unit ids are null until assigned.
     */
    public static String ADadUnitIdVERTICAL;
    public static String ADadUnitIdHORIZONTAL;
}
