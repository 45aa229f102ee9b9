/*
 * Stand-in for the Unity game shell (a host program that is not rebuilt): the game's activity.
 * It creates the SDK bridge, initialises it and hands it every lifecycle call, as the shell does.
 */
package com.evlarix.demo.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;

import com.evlarix.demo.ISdkManager;
import com.evlarix.demo.sdk.xx.XxSdkManager;

public class UnityMainActivity extends Activity {
    private static final String TAG = "Unity";
    private ISdkManager sdkManager;

    public static void log(String msg) {
        Log.d(TAG, msg);
    }

    /** The bridge Unity's scripts call (login, pay, role reports...). */
    public ISdkManager getSdkManager() {
        return sdkManager;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sdkManager = new XxSdkManager();
        sdkManager.initSdk(this, this);
        sdkManager.onCreate(savedInstanceState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        sdkManager.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        sdkManager.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        sdkManager.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        sdkManager.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        sdkManager.onDestroy();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        sdkManager.onRestart();
    }

    /** The SDK decides what back does (its exit dialog), so the activity is not finished here. */
    @Override
    public void onBackPressed() {
        sdkManager.onBackPressed();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        sdkManager.onNewIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        sdkManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        sdkManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        sdkManager.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        sdkManager.onSaveInstanceState(outState);
    }
}
