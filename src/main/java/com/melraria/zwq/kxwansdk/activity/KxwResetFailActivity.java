/*
 * Shows a one-button notice screen, in a layout chosen by orientation, that closes when the button
 * is tapped.
 */
package com.melraria.zwq.kxwansdk.activity;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

public class KxwResetFailActivity extends KxwBaseActivity {


    private Button kxw_btnSure;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
//  横屏幕
            setContentView(getResources().getIdentifier("activity_kxw_reset_fail_land", "layout", getPackageName()));
        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
//  竖屏幕
            setContentView(getResources().getIdentifier("activity_kxw_reset_fail_port", "layout", getPackageName()));
        }
        // The button only finishes the screen, returning no result.
        kxw_btnSure = (Button) findViewById(getResources().getIdentifier("kxw_btn_sure", "id", getPackageName()));
        kxw_btnSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

}
