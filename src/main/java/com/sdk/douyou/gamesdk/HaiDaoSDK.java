/*
 * Adapts DouYou's login, role reporting, payment, exit and lifecycle hooks to the HTBSDK library.
 * initSDK installs an activity callback that forwards lifecycle events to HTBSDK and then starts
 * HTBSDK.sdkInit. The isint flag is set only by a successful init reply and gates login,
 * submitExtraData and the exit cleanup. A successful HTBSDK login is exchanged with the backend
 * through IApi.thirdPartyLogin, and only that reply fills DouYou's loginSuccessBean and
 * Constant.isLogin before the game is told. The logout listener passed at init clears both, and
 * application-level events arrive through the DouyouApplicationListener methods.
 */
package com.sdk.douyou.gamesdk;

import android.app.Application;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.sdk.douyou.Constant;
import com.sdk.douyou.DouYou;
import com.sdk.douyou.bean.LoginSuccessBean;
import com.sdk.douyou.bean.OrderInfoBean;
import com.sdk.douyou.bean.RoleInfoBean;
import com.sdk.douyou.listen.DouyouActivityCallback;
import com.sdk.douyou.listen.DouyouApplicationListener;
import com.sdk.douyou.util.DouYouSDKParams;
import com.sdk.douyou.util.LogUtil;
import com.sdk.douyou.util.net.DouYouPostAsyncTask;
import com.sdk.douyou.util.net.IApi;

import htbsdk.HTBSDK;
import htbsdk.HTListener;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 海岛
 */
public class HaiDaoSDK implements DouyouApplicationListener {
    /**
     * Created lazily on the first getInstance call with no locking; all entry points, including
     * ThirdPay, share this instance and its flags.
     */
    private static HaiDaoSDK instance;
    /**
     * appId, appKey and serverKey are filled by getParams from the APPID, LOGIN_KEY and PAY_KEY
     * entries of the platform config JSON, each defaulting to an empty string when its key is
     * absent.
     */
    private String appId;
    private String appKey;
    private String serverKey;
    /**
     * Set to true by init once the lifecycle callback is installed, whatever the outcome of
     * sdkInit.
     */
    private boolean isSdkInitialized = false;
    private boolean isInit = false;
    private boolean isexit = false;
    /**
     * True only after HTBSDK.sdkInit reports success and never reset in this class; login,
     * submitExtraData and the exit cleanup check it.
     */
    private boolean isint = false;
    private HashMap<String, String> infos0 = new HashMap<>();

    public static HaiDaoSDK getInstance() {
        if (instance == null) {
            instance = new HaiDaoSDK();
        }
        return instance;
    }

    /**
     * 初始化
     *
     * @param sdkParams
     */
    public void initSDK(DouYouSDKParams sdkParams) {
        init();
    }

    /**
     * Parses Constant.third_platform_sdk_config as JSON; if it is not valid JSON the trace is
     * printed and the three fields keep their previous values.
     */
    private void getParams(DouYouSDKParams params) {

        try {
            Log.d("DouYou", "third_platform_sdk_config:" + Constant.third_platform_sdk_config);
            JSONObject objdata = new JSONObject(Constant.third_platform_sdk_config);
            appId = objdata.optString("APPID", "");
            appKey = objdata.optString("LOGIN_KEY", "");
            serverKey = objdata.optString("PAY_KEY", "");

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Installs the lifecycle bridge before calling HaiDaoInitSDK, so lifecycle forwarding does not
     * depend on whether sdkInit succeeds.
     */
    private void init() {
        DouYou.getInstance().setActivityCallback(new DouyouActivityCallback() {

            @Override
            public void onStart() {
                LogUtil.debug("----------HTBSDK.onStart----------");

                HTBSDK.onStart();
            }

            @Override
            public void onStop() {
                LogUtil.debug("----------HTBSDK.onStop----------");

                HTBSDK.onStop();
            }

            @Override
            public void onResume() {
                LogUtil.debug("----------HTBSDK.onResume----------");
                HTBSDK.onResume();
            }

            @Override
            public void onSaveInstanceState(Bundle paramBundle) {

            }

            @Override
            public void onPause() {
                LogUtil.debug("----------HTBSDK.onPause----------");

                HTBSDK.onPause();
            }

            @Override
            public void onDestroy() {
                LogUtil.debug("----------HTBSDK.onDestroy----------");

                HTBSDK.onDestroy();
            }

            @Override
            public void onCreate(Bundle savedInstanceState) {
                LogUtil.debug("----------HTBSDK.onCreate----------");

                // HTBSDK receives DouYou's shared context rather than the Bundle; that context is
                // the same object exit later calls finish on.
                HTBSDK.onCreate(DouYou.getInstance().context);
            }

            @Override
            public void onConfigurationChanged(Configuration newConfig) {

                LogUtil.debug("----------HTBSDK.onConfigurationChanged----------");

                HTBSDK.onConfigurationChanged(DouYou.getInstance().context, newConfig);
            }

            @Override
            public void onBackPressed() {
                LogUtil.debug("----------HTBSDK.onBackPressed----------");
                // A back press is not passed to HTBSDK as a plain event; it starts exit, whose
                // HTBSDK listener decides whether the app closes.
                exit();

            }

            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {

                LogUtil.debug("----------HTBSDK.onActivityResult----------");

                HTBSDK.onActivityResult(DouYou.getInstance().context, requestCode, resultCode, data);

            }

            @Override
            public void onWindowFocusChanged(boolean hasFocus) {

            }

            @Override
            public void onNewIntent(Intent newIntent) {

                LogUtil.debug("----------HTBSDK.onNewIntent----------");
                HTBSDK.onNewIntent(newIntent);
            }

            @Override
            public void onRestart() {
                LogUtil.debug("----------HTBSDK.onRestart----------");

                HTBSDK.onRestart();

            }

            @Override
            public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
                LogUtil.debug("----------HTBSDK.onRequestPermissionsResult----------");


                HTBSDK.onRequestPermissionsResult(DouYou.getInstance().context, requestCode, permissions, grantResults);

            }
        });

        isSdkInitialized = true;

        HaiDaoInitSDK();
    }

    /**
     * Guarded by isint, so once init has succeeded further calls do nothing, while a failed
     * attempt leaves isint false and a later call tries again. The first listener handles the init
     * reply; the second clears login state when HTBSDK reports a successful logout.
     */
    private void HaiDaoInitSDK() {
        if (!isint)
            HTBSDK.sdkInit(DouYou.getInstance().context, 0, new HTListener() {
                @Override
                public void onFinish(Map<String, String> result, boolean isSuccess) {
                    if (isSuccess) {
                        Log.d("DouYou", "海岛-初始化成功:" + isSuccess);
                        // Only a successful reply sets the flag; after a failed init, login and
                        // submitExtraData stay no-ops.
                        isint = true;
                    }
                }
            }, new HTListener() {
                @Override
                public void onFinish(Map<String, String> result, boolean isSuccess) {
                    // 登出后清除登录状态并回到主页
                    if (isSuccess) {
                        Log.d("DouYou", "登出回调:" + result.toString());

                        // Both login markers are reset before gameHomeCallback.home is called, so
                        // gameHomeCallback must already be set when a logout arrives.
                        Constant.isLogin = false;
                        DouYou.getInstance().loginSuccessBean = null;
                        DouYou.getInstance().gameHomeCallback.home();
                    }
                }
            });
    }

    /**
     * Does nothing until HTBSDK init has succeeded. On HTBSDK success the uid and token are sent
     * to the backend, and only the backend reply yields the uid and token the game receives; an
     * HTBSDK failure gives no callback and no message.
     */
    public void login() {

        if (isint) {
            HTBSDK.login(new HTListener() {
                @Override
                public void onFinish(Map<String, String> result, boolean isSuccess) {
                    if (isSuccess) {
                        // result.get returns null for a missing key, and org.json's put with a
                        // null value removes the key, so a missing uid or token is simply left out
                        // of the request.
                        String userID = result.get("uid");
                        String token = result.get("token");
                        JSONObject login_json = new JSONObject();
                        try {
                            login_json.put("uid", userID);
                            login_json.put("token", token);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        IApi.getInstance().thirdPartyLogin(DouYou.getInstance().context, DouYou.getInstance().getAdId(), login_json.toString(), new DouYouPostAsyncTask.HttpGetDataListener() {
                            @Override
                            public void getData(String returnData) {
                                try {
                                    JSONObject objdata = new JSONObject(returnData);
                                    // optInt gives 0 for a missing or non-numeric field and
                                    // optString gives an empty string, so the bean is filled even
                                    // from a partial reply; e.g. {"token":"t"} yields uid 0 and
                                    // real 0.
                                    int uid = objdata.optInt("uid");
                                    int real = objdata.optInt("real");
                                    String token = objdata.optString("token");
                                    LoginSuccessBean loginSuccessBean = new LoginSuccessBean();
                                    loginSuccessBean.setUid(uid);
                                    loginSuccessBean.setReal(real);
                                    loginSuccessBean.setToken(token);
                                    DouYou.getInstance().loginSuccessBean = loginSuccessBean;

                                    Log.d("DouYou", "" + uid);
                                    // isLogin and loginSuccessBean are set before
                                    // gameCallback.enter, so code run from enter already sees the
                                    // logged-in state.
                                    Constant.isLogin = true;
                                    DouYou.getInstance().gameCallback.enter(uid, token);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    Fail(returnData);
                                }
                            }

                            @Override
                            public void Fail(String error) {
                                // A backend failure, or a reply that is not JSON, is logged and
                                // shown as a short toast; no game callback is made.
                                Log.d("DouYou", "登陆失败：  " + error);
                                Toast.makeText(DouYou.getInstance().context, "登录失败", Toast.LENGTH_SHORT).show();
                            }
                        });

                    }
                }
            });
        }
    }

    /**
     * Builds role parameters, with "0" for any empty field, and sends them to HTBSDK only after
     * init has succeeded. DouYou type 1 maps to reportType "1", type 2 to "3" and type 3 to "2";
     * any other type is sent without a reportType.
     */
    public void submitExtraData(RoleInfoBean extraData) {
        Log.e("DouYou", extraData.toString());
        Map<String, String> roleParams = new HashMap<>();
        // TextUtils.isEmpty is true for both null and "", so either becomes "0"; a non-empty id
        // such as "1001" is sent as is.
        roleParams.put("roleId", TextUtils.isEmpty(extraData.getId()) ? "0" : extraData.getId() != null ? extraData.getId() : "0");//角色id
        roleParams.put("roleLevel", TextUtils.isEmpty(extraData.getLevel()) ? "0" : extraData.getLevel() != null ? extraData.getLevel() : "0");//角色等级
        roleParams.put("roleName", TextUtils.isEmpty(extraData.getNickname()) ? "0" : extraData.getNickname() != null ? extraData.getNickname() : "0");//角色名称
        roleParams.put("serverId", TextUtils.isEmpty(extraData.getSid()) ? "0" : extraData.getSid() != null ? extraData.getSid() : "0");//角色服务器id
        roleParams.put("serverName", TextUtils.isEmpty(extraData.getServerName()) ? "0" : extraData.getServerName() != null ? extraData.getServerName() : "0");//服务器名字

        if (!isint) {
            return;
        }
        if (extraData == null) {
            return;
        }

        if (extraData.getType() == 1) {
            roleParams.put("reportType", "1");
        } else if (extraData.getType() == 2) {
            roleParams.put("reportType", "3");
        } else if (extraData.getType() == 3) {
            roleParams.put("reportType", "2");
        }

        // The reply from reportData is ignored.
        HTBSDK.reportData(roleParams, new HTListener() {
            @Override
            public void onFinish(Map<String, String> result, boolean isSuccess) {
            }
        });

    }

    /**
     * Maps the order onto HTBSDK's pay parameters and starts payment without checking isint;
     * success is only logged, and no result goes back to the caller or the game.
     */
    public void pay(OrderInfoBean data) {
        Log.d("DouYou", data.toString());
        Map<String, String> payParams = new HashMap<>();

        // The order id is sent twice, as cpOrderId and as the pass-through ext value.
        payParams.put("cpOrderId", data.getOrderID());//cp点订单号
        payParams.put("money", data.getCpOrderMoney());// (必须)此次下单金额，单位元
        payParams.put("buyCount", "1");//（必须）此次下单数量
        payParams.put("productId", data.getProductId());//（必须）道具id，商品id
        payParams.put("productName", data.getProductName());//(必须)道具名字，商品名字
        payParams.put("productDes", data.getProductName());//(必须)道具描述，商品描述
        payParams.put("roleId", data.getRoleId());//（必须）角色Id
        payParams.put("roleLevel", data.getRoleLevel());//(必须)角色等级
        payParams.put("roleName", data.getRoleName());//(必须)角色名
        payParams.put("serverId", data.getRoleServiceId());//(必须)服务器Id
        payParams.put("serverName", data.getRoleServiceName());//（必须）服务器名
        payParams.put("ext", data.getOrderID());//(必须)游戏透传参数


        HTBSDK.pay(payParams, new HTListener() {
            @Override
            public void onFinish(Map<String, String> result, boolean isSuccess) {
                if (isSuccess) {
                    Log.d("DouYou", "支付成功");
                }
            }
        });
    }

    /**
     * Asks HTBSDK to run its exit flow. When it calls back, the activity is finished and the
     * process killed whatever isSuccess says, but only if HTBSDK init had succeeded.
     */
    public void exit() {
        LogUtil.debug("--------HTBSDK.exit----------");

        HTBSDK.exit(new HTListener() {
            @Override
            public void onFinish(Map<String, String> result, boolean isSuccess) {
                LogUtil.debug("--------HTBSDK.onFinish----------" + isint);
                if (isint) {
                    DouYou.getInstance().context.finish();

                    // Killing the process after finish ends the app outright instead of leaving it
                    // in the background.
                    android.os.Process.killProcess(android.os.Process.myPid());

                }

            }
        });
    }

    /**
     * This only calls HTBSDK; local login state is cleared in the logout listener given to
     * sdkInit, when HTBSDK invokes it.
     */
    public void logout() {
        HTBSDK.loginOut();
    }

    public void doCheckAge() {

    }

    /**
     * Of the application-level hooks, only create, attachBaseContext and terminate are passed to
     * HTBSDK; the others are left empty.
     */
    @Override
    public void onDyProxyCreate(Application application) {
        Log.d("DouYou", "haidao--applicationOnCreate");
        HTBSDK.applicationOnCreate(application);
    }

    @Override
    public void onDyProxyAttachBaseContext(Application application) {
        Log.d("DouYou", "haidao--applicationAttachBaseContext");
        HTBSDK.applicationAttachBaseContext(application);
    }

    @Override
    public void onDyProxyConfigurationChanged(Configuration newConfig) {

    }

    @Override
    public void onDyProxyLowMemory() {

    }

    @Override
    public void onDyProxyTrimMemory(int level) {

    }

    @Override
    public void onDyProxyTerminate(Application application) {
        Log.d("DouYou", "haidao--applicationOnTerminate");
        HTBSDK.applicationOnTerminate(application);

    }

}
