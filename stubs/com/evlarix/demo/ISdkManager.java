/*
 * Stand-in for the Unity game shell (a host program that is not rebuilt): the interface its SDK
 * bridges implement. Only the methods XxSdkManager overrides.
 */
package com.evlarix.demo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.WindowManager;

public interface ISdkManager {
    void onCreate(Bundle bundle);
    void initSdk(Activity activity, Context context);
    void login(Activity activity, Context context, String s);
    void exitGame();
    void logoutSuccess();
    void payNew(Activity activity, Context context, String s);
    void switchAccount(Activity activity, Context context);
    void logout(Activity activity, Context context);
    void EnterServerLog(Activity activity, Context context, String s);
    void createRoleLogNew(Activity activity, Context context, String s);
    void roleLvUpgradeLogNew(Activity activity, Context context, String s);
    void enterSceneLogNew(Activity activity, Context context, String s);
    void onStart();
    void onStop();
    void onDestroy();
    void onResume();
    String getGameChannelId();
    void checkAudio();
    void onPause();
    void onRestart();
    void onNewIntent(Intent intent);
    void onBackPressed();
    void onActivityResult(int requestCode, int resultCode, Intent data);
    void onConfigurationChanged(Configuration newConfig);
    void onSaveInstanceState(Bundle outState);
    void onRestoreInstanceState(Bundle savedInstanceState);
    void onWindowAttributesChanged(WindowManager.LayoutParams params);
    void onWindowFocusChanged(boolean hasFocus);
    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
    int checkNecessaryPermissions();
    String checkFireBase();
    void onLoginVerifyed(Activity activity, String data);
    int checkIllegalityService(String data);
    void openCustomerService(String data);
    boolean hasExitDialog(Context context);
    void showExitDialog(Context context);
    boolean hasLogout();
    int getUserType();
    boolean hasSwitchAccount();
    void fixPay();
    boolean hasChannelCenter(Context context);
    void openChannelCenter(Context context);
    String getChannelParameter1();
    String getChannelParameter2();
    void fireBaseTopic(String data);
    String getFireBaseToken();
    void facebookInvite(String fileName);
    void facebookShare(String fileName);
    void showFacebookSocialDialog(String str);
    void openCafe();
    void showGoogleAchievements();
    void unlockGoogleAchievement(String achievementId);
    void inAppMessage(String data);
    void trackEvent(String jsonMsg);
    String getMicrophoneStatus();
    void igaworks(String jsonMsg);
    void requestNecessaryPremissions();
}
