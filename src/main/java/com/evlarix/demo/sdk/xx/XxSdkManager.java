/*
 * Bridges a Unity game to the DouYou SDK singleton. Calls from Unity carry JSON strings, which are
 * parsed into OrderInfoBean or RoleInfoBean objects and handed to DouYou.getInstance(). SDK
 * results travel back through SdkUnityFunction.CBUnity as a callback name plus a payload. initSdk
 * must run first, because it stores the activity in mainActivity and almost every later method
 * dereferences that field. Most forwards are wrapped in runOnUiThread, so they run at once when
 * already on the UI thread and are queued otherwise.
 */
package com.evlarix.demo.sdk.xx;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.WindowManager;

import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.sdk.douyou.DouYou;
import com.sdk.douyou.adapter.DouYouSDKListenerAdapter;
import com.sdk.douyou.bean.OrderInfoBean;
import com.sdk.douyou.bean.RoleInfoBean;
import com.sdk.douyou.listen.EnterGameInterface;
import com.sdk.douyou.listen.SwitchAccountInterface;
import com.evlarix.demo.ISdkManager;
import com.evlarix.demo.PublicTool;
import com.evlarix.demo.SdkUnityFunction;
import com.evlarix.demo.activity.UnityMainActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class XxSdkManager implements ISdkManager {
    private static final String TAG="EVLARIX";
    /**
     * Activity captured by initSdk and passed to every SDK call; it stays null until initSdk has
     * run.
     */
    private Activity mainActivity;
     /**
      * Request code shared by requestNecessaryPremissions and onRequestPermissionsResult, so only
      * results tagged 1 trigger the permission re-check.
      */
     private static final int REQUEST_CODE = 1;
    /**
     * Fallback returned by getAppId when the manifest has no JY_GAME_APPID meta-data entry.
     */
    private static final String appId="YOUR_APP_ID";
    /**
     * Permissions requested together in a single request; only the overlay permission is listed.
     */
    private static final String[] permission = new String[]{
            Manifest.permission.SYSTEM_ALERT_WINDOW,

    };
    /**
     * Becomes true inside the runnable that initSdk posts, not when initSdk returns, so a login
     * that arrives before that runnable has run is skipped.
     */
    boolean isInited=false;
    @Override
    public void onCreate(Bundle bundle) {

        // Uses mainActivity, so the SDK receives the real activity here only if initSdk has
        // already been called.
        DouYou.getInstance().onCreate(mainActivity, bundle);
        UnityMainActivity.log("XxSdkManager  onCreate"+bundle);
    }

    @Override
    public void initSdk(Activity activity, Context context) {
        UnityMainActivity.log("XxSdkManager  initSdk"+context);
        // Stored before posting, so the runnable and all later methods use the same activity.
        mainActivity = activity;
        mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
            // The flag and the success callback to Unity are sent before the SDK listener is
            // registered, but within the same UI-thread task, so no other posted work can run
            // between them.
            isInited=true;
            SdkUnityFunction.CBUnity("InitSdkCallBack", "success");
                DouYou.getInstance().setSDKListener(new DouYouSDKListenerAdapter() {


                    // payResult 10 is reported to Unity as "suc" and 11 as "err", each with the
                    // order's toString text; any other code sends no callback at all.
                    @Override
                    public void onPayResult(int payResult, OrderInfoBean orderInfoBean) {
                        if (payResult == 10) {
                            SdkUnityFunction.CBUnity("SDKPayResultCallBack",SdkUnityFunction.GenerateString("suc",orderInfoBean.toString()));
                            //支付成功
                        } else if (payResult == 11) {
                            SdkUnityFunction.CBUnity("SDKPayResultCallBack",SdkUnityFunction.GenerateString("err",orderInfoBean.toString()));
                             //支付失败
                        }

                    }

                });
                // Activates the SDK with the game's channel id; a login and a logout reach Unity
                // through these two game callbacks.
                DouYou.getInstance().init(mainActivity, getGameChannelId(), false, new EnterGameInterface() {
                    @Override
                    public void enter(int uid, String token) {
                        SdkUnityFunction.CBUnity("LoginSdkCallBack", SdkUnityFunction.GenerateString("suc", "{\"uid\":\"" + uid + "\",\"token\":\"" + token + "\"}"));
                    }
                }, new SwitchAccountInterface() {
                    @Override
                    public void home() {
                        logoutSuccess();
                    }
                });
            }
        });
    }

    @Override
    public void login(Activity activity, Context context, String s) {
        // Without a completed init the login screen is never shown and Unity gets no callback,
        // only a log line.
        if(isInited)
        {UnityMainActivity.log("+++++++++++++++++++++++++++ login:");
            mainActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    DouYou.getInstance().showLogin(mainActivity);
                }
            });}
        else
        {UnityMainActivity.log("+++++++++++++++++++++++++++ skipe login on SDK not inited");}
    }

    @Override
    public void exitGame() {
        // Starts the SDK's exit flow; this method sends nothing back to Unity.
        mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DouYou.getInstance().exit();
            }
        });
    }

    /**
     * Sends an empty payload under LogoutSdkCallBack; the SDK's home callback calls it once a
     * logout has happened.
     */
    @Override
    public void logoutSuccess() {
        UnityMainActivity.log("注销账号成功!");
        SdkUnityFunction.CBUnity("LogoutSdkCallBack","");
    }


    /**
     * Returns the value's string form when the key exists and an empty string otherwise. A JSON
     * null is stored as JSONObject.NULL, so it comes back as "null" rather than "". Callers that
     * parse integers from this result therefore see "" for a missing key, and Integer.parseInt
     * then throws NumberFormatException.
     */
    private String GetJsonValue(JSONObject jsonobj, String key)
    {

        try {
            if(jsonobj.has(key)&&jsonobj.get(key)!=null)
            {return jsonobj.get(key).toString();}
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return "";
    }

    /**
     * Builds an OrderInfoBean from the Unity order JSON and opens the SDK payment chooser; only
     * the product, amount, custom and role fields reach the bean.
     */
    @Override
    public void payNew(Activity activity, Context context, String s) {
        try {
    UnityMainActivity.log("payNew+++++0"+s);
    JSONObject json=new JSONObject(s);
    String playerId=GetJsonValue(json,"playerId");
    String playerName=GetJsonValue(json,"playerName");
    String playerLevel=GetJsonValue(json,"playerLevel");
    String serverId=GetJsonValue(json,"serverId");
    String serverName=GetJsonValue(json,"serverName");
    String orderId=GetJsonValue(json,"orderId");
    String postAmount=GetJsonValue(json,"postAmount");
    // Read leniently: a missing or decimal postAmount gives 0 or its whole part and never throws.
    // The bean still receives the amount as the original string, so "600" stays "600".
    int postAmountInt= json.optInt("postAmount");
    String productId=GetJsonValue(json,"productId");
    String productName=GetJsonValue(json,"productName");
    String productDesc=GetJsonValue(json,"productDesc");
    String timeStamp=GetJsonValue(json,"timestamp");
    String custom=GetJsonValue(json,"custom");
    String sign=GetJsonValue(json,"sign");
    String diamond=GetJsonValue(json,"diamond");
    String combat=GetJsonValue(json,"combat");
    String vipLevel=GetJsonValue(json,"vipLevel");
    // The timestamp is read as a long the same lenient way, so a missing one or the 13-digit
    // millisecond 1700000000000 does not stop the payment.
    long ts=json.optLong("timestamp");
    OrderInfoBean temp=new OrderInfoBean();
    temp.setProductId(productId);
    temp.setCpOrderMoney(postAmount);
    temp.setOther(custom);
    temp.setProductName(productName);
    temp.setRoleId(playerId);
    temp.setRoleLevel(playerLevel);
    temp.setRoleName(playerName);
    temp.setRoleServiceId(serverId);
    temp.setRoleServiceName(serverName);
            // Called directly on the calling thread, not through runOnUiThread like the other SDK
            // calls.
            DouYou.getInstance().showSwitchPayment(mainActivity,temp);
            UnityMainActivity.log("payNew+++++1"+s);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Behaves exactly like logout: the SDK logs out, and its home callback tells Unity.
     */
    @Override
    public void switchAccount(Activity activity, Context context) {
         mainActivity.runOnUiThread(new Runnable() {
             @Override
             public void run() {
                 DouYou.getInstance().showLogout(mainActivity);
             }
         });
    }

    @Override
    public void logout(Activity activity, Context context) {
         mainActivity.runOnUiThread(new Runnable() {
             @Override
             public void run() {
                 DouYou.getInstance().showLogout(mainActivity);
             }
         });
    }

    @Override
    public void EnterServerLog(Activity activity, Context context, String s) {

    }

    /**
     * Reports a type 1 role built from the JSON on the UI thread; a malformed string is only
     * printed, and Unity receives no error callback.
     */
    @Override
    public void createRoleLogNew(Activity activity, Context context, String s) {
        UnityMainActivity.log("createRoleLogNew+++++"+s);
         mainActivity.runOnUiThread(new Runnable() {
             @Override
             public void run() {
                 try {
                     JSONObject json=new JSONObject(s);
                     RoleInfoBean data=new RoleInfoBean();
                     data.setType(1);
                     data.setId(GetJsonValue(json,"playerId"));
                     data.setLevel(GetJsonValue(json,"playerLevel"));
                     data.setNickname(GetJsonValue(json,"playerName"));
                     data.setSid(GetJsonValue(json,"serverId"));
                     data.setServerName(GetJsonValue(json,"serverName"));
                     DouYou.getInstance().reportRole(mainActivity, data);
                     UnityMainActivity.log("roleLvUpgradeLogNew+++++"+GetJsonValue(json,"serverName"));

                 } catch (JSONException e) {
                     e.printStackTrace();
                 }
             }
         });
    }

    /**
     * Sends the same type 1 role report as createRoleLogNew, with the level taken from
     * playerLevel.
     */
    @Override
    public void roleLvUpgradeLogNew(Activity activity, Context context, String s) {
        UnityMainActivity.log("roleLvUpgradeLogNew+++++"+s);
         mainActivity.runOnUiThread(new Runnable() {
             @Override
             public void run() {
                 try {
                     JSONObject  json=new JSONObject(s);
                     String palyerId=GetJsonValue(json,"playerId");
                     String playerLevel=GetJsonValue(json,"playerLevel");
                     String playerName=GetJsonValue(json,"playerName");
                     String serverId=GetJsonValue(json,"serverId");
                     String serverName=GetJsonValue(json,"serverName");
                     UnityMainActivity.log("roleLvUpgradeLogNew+++++"+serverName);
                     RoleInfoBean data=new RoleInfoBean();
                     data.setType(1);
                     data.setId(palyerId);
                     data.setLevel(playerLevel);
                     data.setNickname(playerName);
                     data.setSid(serverId);
                     data.setServerName(serverName);
                     DouYou.getInstance().reportRole(mainActivity, data);
                     UnityMainActivity.log("roleLvUpgradeLogNew+++++"+data.getServerName());
                 } catch (JSONException e) {
                     e.printStackTrace();
                 }
             }
         });
    }

    @Override
    public void enterSceneLogNew(Activity activity, Context context, String s) {
        // Only logs the payload; the posted task is empty, so no SDK report is made for scene
        // entry.
        UnityMainActivity.log("enterSceneLogNew+++++"+s);
        mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

            }
        });
    }

    @Override
    public void onStart() {
         // Unlike most lifecycle forwards, this one runs directly on the caller's thread.
         DouYou.getInstance().onStart(mainActivity);
    }

    /**
     * From here the lifecycle callbacks are passed to the SDK on the UI thread, using mainActivity
     * or the argument received.
     */
    @Override
    public void onStop() {
            UnityMainActivity.log("onDestroy+++++");
            mainActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    DouYou.getInstance().onStop(mainActivity);
                }
            });

    }

    @Override
    public void onDestroy() {
        UnityMainActivity.log("onDestroy+++++");
             mainActivity.runOnUiThread(new Runnable() {
                 @Override
                 public void run() {
                    DouYou.getInstance().onDestroy(mainActivity);
                 }
             });

    }

    @Override
    public void onResume() {
    UnityMainActivity.log("onResume+++++");
         mainActivity.runOnUiThread(new Runnable() {
             @Override
             public void run() {
                 DouYou.getInstance().onResume(mainActivity);
             }
         });
    }

    @Override
    public String getGameChannelId() {
        // Reads the integer meta-data PACKAGE_ID with a default of 0, so a manifest without it
        // yields the string "0".
        String packageId= String.valueOf(PublicTool.GetIntInAppMetaData(mainActivity,"PACKAGE_ID",0));
        UnityMainActivity.log("+++++++++++getGameChannelId+++++"+packageId);

        return packageId;
    }

    public String getAppId() {
        // Reads the string meta-data JY_GAME_APPID and falls back to the appId constant when it is
        // absent.
        String gameId= String.valueOf(PublicTool.GetStringInAppMetaData(mainActivity,"JY_GAME_APPID",appId));
        UnityMainActivity.log("+++++++++++getGameChannelId+++++"+gameId);

        return gameId;
    }

    /**
     * Audio checking does nothing in this adapter; several interface members below are likewise
     * empty or return fixed values.
     */
    @Override
    public void checkAudio() {

    }

    @Override
    public void onPause() {
        UnityMainActivity.log("onPause+++++");

         mainActivity.runOnUiThread(new Runnable() {
             @Override
             public void run() {
                 DouYou.getInstance().onPause(mainActivity);

             }
         });
    }

    @Override
    public void onRestart() {
        UnityMainActivity.log("onRestart+++++");
                mainActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        DouYou.getInstance().onRestart(mainActivity);

                    }
                });
    }

    @Override
    public void onNewIntent(Intent intent) {
        UnityMainActivity.log("onNewIntent+++++");
                mainActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        DouYou.getInstance().onNewIntent(intent);

                    }
                });
    }


    @Override
    public void onBackPressed() {
        UnityMainActivity.log("onNewIntent+++++");
                mainActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        DouYou.getInstance().onBackPressed();

                    }
                });
    }

    @Override
    public void onActivityResult(int requestCode,int resultCode,Intent data) {
        UnityMainActivity.log("onActivityResult+++++"+requestCode+resultCode);
                mainActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        DouYou.getInstance().onActivityResult( requestCode,resultCode,data);
                    }
                });
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DouYou.getInstance().onConfigurationChanged(newConfig);
            }
        });
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DouYou.getInstance().onSaveInstanceState(outState);
            }
        });
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {

    }

    @Override
    public void onWindowAttributesChanged(WindowManager.LayoutParams params) {

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {

    }



    @Override
    public void onRequestPermissionsResult(
            final int requestCode,
            final String[] permissions,
            final int[] grantResults) {
        // A denied result, or an empty grantResults array (a cancelled request), for REQUEST_CODE
        // calls checkNecessaryPermissions, which here only returns 0. Results for any code are
        // still forwarded to the SDK afterwards.
        if (requestCode == REQUEST_CODE) {
            if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                checkNecessaryPermissions();
            }
        }
                mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DouYou.getInstance().onRequestPermissionResult(mainActivity, requestCode, permissions, grantResults);
            }
        });
    }

    /**
     * Always returns 0; onRequestPermissionsResult ignores the value.
     */
    @Override
    public int checkNecessaryPermissions() {
    return 0;
    }

    @Override
    public String checkFireBase() {
        return null;
    }

    @Override
    public void onLoginVerifyed(Activity activity, String data) {

    }

    @Override
    public int checkIllegalityService(String data) {
        return 0;
    }

    @Override
    public void openCustomerService(String data) {

    }

    @Override
    public boolean hasExitDialog(Context context) {
        return false;
    }

    @Override
    public void showExitDialog(Context context) {

    }

    /**
     * Fixed capability answers: logout reports true, while switch account, exit dialog and channel
     * center report false.
     */
    @Override
    public boolean hasLogout() {
        return true;
    }

    @Override
    public int getUserType() {
        return 0;
    }

    @Override
    public boolean hasSwitchAccount() {
        return false;
    }

    @Override
    public void fixPay() {

    }

    @Override
    public boolean hasChannelCenter(Context context) {
        return false;
    }

    @Override
    public void openChannelCenter(Context context) {

    }

    @Override
    public String getChannelParameter1() {
        return null;
    }

    @Override
    public String getChannelParameter2() {
        return null;
    }

    @Override
    public void fireBaseTopic(String data) {

    }

    @Override
    public String getFireBaseToken() {
        return null;
    }

    @Override
    public void facebookInvite(String fileName) {

    }

    @Override
    public void facebookShare(String fileName) {

    }

    @Override
    public void showFacebookSocialDialog(String str) {

    }

    @Override
    public void openCafe() {

    }

    @Override
    public void showGoogleAchievements() {

    }

    @Override
    public void unlockGoogleAchievement(String achievementId) {

    }

    @Override
    public void inAppMessage(String data) {

    }

    /**
     * Maps a Unity event JSON onto role reports by eventName. A value of 1 reports nothing; 2
     * sends a login report and then a type 2 role report; 3 sends a type 3 role report; any other
     * number sends a type 2 role report. For example, {"eventName":"3", ...} ends in reportRole
     * with type 3.
     */
    @Override
    public void trackEvent(String jsonMsg) {
                mainActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            UnityMainActivity.log("trackEvent======"+jsonMsg);
                        JSONObject json=new JSONObject(jsonMsg);
                         // eventName must parse as an integer. If it is missing, parseInt throws
                         // NumberFormatException, the catch-all below logs it, and nothing is
                         // reported; a missing sex reads as 0.
                         int sex=json.optInt("sex");
                       int eventName= Integer.parseInt(GetJsonValue(json,"eventName"));
                        RoleInfoBean data=new RoleInfoBean();
                        data.setType(2);
                        data.setId(GetJsonValue(json,"playerId"));
                        data.setLevel(GetJsonValue(json,"level"));
                        data.setNickname(GetJsonValue(json,"playerName"));
                        data.setSid(GetJsonValue(json,"serverId"));
                        data.setServerName(GetJsonValue(json,"serverName"));
                            if (eventName==1)
                        {
                           return;
                        }
                        else if (eventName==2) {
                            DouYou.getInstance().reportRoleLogin(mainActivity,data);
                            DouYou.getInstance().reportRole(mainActivity,data);
                        } else if (eventName==3) {
                            // Overrides the type 2 set when the bean was created.
                            data.setType(3);
                            DouYou.getInstance().reportRole(mainActivity,data);
                        }else {
                            DouYou.getInstance().reportRole(mainActivity,data);
                        }

                        }catch (Exception e)
                        {
                            // Catches every exception, including number-format and SDK errors, so
                            // this posted task never throws on the UI thread.
                            UnityMainActivity.log("trackEvent error："+e);
                        }

                    }
                });
    }

    @Override
    public String getMicrophoneStatus() {
        return null;
    }
	
	@Override
    public void igaworks(String jsonMsg) {

    }
    /**
     * Requests the overlay permission only when it is not yet granted; the answer comes back
     * through onRequestPermissionsResult tagged with REQUEST_CODE 1.
     */
    @Override
    public void requestNecessaryPremissions() {
         if (ContextCompat.checkSelfPermission(mainActivity,  Manifest.permission.SYSTEM_ALERT_WINDOW) != PackageManager.PERMISSION_GRANTED) {
             ActivityCompat.requestPermissions(mainActivity, permission, REQUEST_CODE);
         }
    }
}
