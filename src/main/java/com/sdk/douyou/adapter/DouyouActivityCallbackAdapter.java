/*
 * Implements every DouyouActivityCallback method with an empty body, so a subclass overrides only
 * the lifecycle calls it needs. Nothing is stored here and no call order is assumed.
 */
package com.sdk.douyou.adapter;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.sdk.douyou.listen.DouyouActivityCallback;

/**
 * DouyouActivityCallback that ignores every lifecycle call; override the ones you need.
 */
public class DouyouActivityCallbackAdapter implements DouyouActivityCallback {
    @Override
    public void onCreate(Bundle savedInstanceState) {
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void onRestart() {
    }

    @Override
    public void onBackPressed() {
    }

    @Override
    public void onNewIntent(Intent intent) {
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    }

    /**
     * The request and result codes are dropped; a subclass that starts activities for results must
     * override this to see them.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
    }
}
