/*
 * Confirms quitting the game: yes finishes this activity and calls System.exit(0), ending the
 * whole process, while no only finishes and returns to the screen underneath.
 */
package com.sdk.douyou.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.sdk.douyou.util.DYUIUtils;
import com.sdk.douyou.util.ResourceUtil;

/**
 * 退出游戏提示
 * **/
public class DouYouExitActivity extends Activity implements View.OnClickListener{
    //退出
    private TextView dy_activity_exit_yes;
    //不退出
    private TextView dy_activity_exit_no;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window is sized before the content view is set.
        DYUIUtils.setWindowSize(this);
        setContentView(ResourceUtil.getLayoutId(this,"douyou_activity_exit"));
        dy_activity_exit_yes = (TextView) findViewById(ResourceUtil.getId(this,"dy_activity_exit_yes"));
        dy_activity_exit_yes.setOnClickListener(this);
        dy_activity_exit_no = (TextView) findViewById(ResourceUtil.getId(this,"dy_activity_exit_no"));
        dy_activity_exit_no.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if(view.getId()==ResourceUtil.getId(this,"dy_activity_exit_yes")){
            finish();
            // Exits the process outright, with no further callbacks to the game.
            System.exit(0);
        }else if(view.getId()==ResourceUtil.getId(this,"dy_activity_exit_no")){
            finish();
        }
    }
}
