/*
 * Shows a notice screen after a failed phone login, picking the landscape or portrait layout from
 * the current orientation, and closes itself when its single button is tapped.
 */
package com.melraria.zwq.kxwansdk.activity;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

public class KxwFailPhoneLoginActivity extends KxwBaseActivity {

    private Button kxw_btnSure;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getResources().getConfiguration().orientation ==
                Configuration.ORIENTATION_LANDSCAPE) {
            setContentView(getResources().getIdentifier("activity_kxw_fail_phone_login_land",
                    "layout", getPackageName()));
        } else if (getResources().getConfiguration().orientation ==
                Configuration.ORIENTATION_PORTRAIT) {
            setContentView(getResources().getIdentifier("activity_kxw_fail_phone_login_port",
                    "layout", getPackageName()));
        }
        // The button id is looked up by name at runtime, so both layout variants must contain a
        // view named kxw_btn_sure; otherwise findViewById returns null and setting the listener
        // fails.
        kxw_btnSure = (Button) findViewById(getResources()
                .getIdentifier("kxw_btn_sure", "id", getPackageName()));
        kxw_btnSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
