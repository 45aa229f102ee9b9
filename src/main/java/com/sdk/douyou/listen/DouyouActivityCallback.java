/*
 * Mirrors the game activity's callbacks one for one, each method taking the same arguments as the
 * Activity method of the same name.
 */
package com.sdk.douyou.listen;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

/**
 * The game activity's lifecycle, handed on by DouYou to whoever registered for it.
 */
public interface DouyouActivityCallback {
    void onCreate(Bundle savedInstanceState);

    void onStart();

    void onResume();

    void onPause();

    void onStop();

    void onDestroy();

    void onRestart();

    void onBackPressed();

    void onNewIntent(Intent intent);

    void onSaveInstanceState(Bundle outState);

    void onConfigurationChanged(Configuration newConfig);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    /**
     * The two arrays are parallel: grantResults[i] is PERMISSION_GRANTED or PERMISSION_DENIED for
     * permissions[i].
     */
    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

    void onWindowFocusChanged(boolean hasFocus);
}
