/*
 * Shows the agreement text read from the app's raw resource named protocol and reports the user's
 * choice to the activity that started it. Accept returns RESULT_OK with data "1", and decline
 * returns RESULT_OK with data "2". Back and delete only finish, which leaves the default
 * RESULT_CANCELED with no data.
 */
package com.melraria.zwq.kxwansdk.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.DataInputStream;
import java.io.InputStream;

public class KxwProtocolActivity extends KxwBaseActivity {

    private TextView kxw_tvText;
    private ImageView kxw_ivBack;
    private ImageView kxw_ivLogo;
    private ImageView kxw_ivDelete;
    private Button kxw_btnAccept;
    private Button kxw_btnDisaccept;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Layout chosen by orientation, looked up by name, so the host app must provide
        // activity_kxw_protocol_land and activity_kxw_protocol_port.
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setContentView(this.getResources().getIdentifier("activity_kxw_protocol_land", "layout", this.getPackageName()));
        }else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
            setContentView(this.getResources().getIdentifier("activity_kxw_protocol_port", "layout", this.getPackageName()));
        }
        initView();

        //读取渠道自定义的协议
        String res = "";
        // Any failure here, such as the protocol resource missing (getIdentifier then returns 0),
        // is printed and leaves res empty, so the text view is blank.
        try{
            InputStream in = getResources().openRawResource(getResources().getIdentifier("protocol","raw",getPackageName()));

            // available() is used as the full size of the raw resource, and readFully() reads
            // until the buffer is full.
            int length = in.available();
            byte [] buffer = new byte[length];
            new DataInputStream(in).readFully(buffer);

            // The bytes are decoded as UTF-8, so the protocol file must be saved in that encoding.
            res = new String(buffer,"utf-8");
            in.close();
        }catch(Exception e){
            e.printStackTrace();
        }
        kxw_tvText.setText(res.toString());

        initListener();
    }

    /**
     * Views are found by resource name, so the layout must define kxw_tv_text, kxw_iv_back,
     * kxw_iv_logo, kxw_iv_delete, kxw_btn_accept and kxw_btn_disaccept.
     */
    public void initView(){
        kxw_tvText = (TextView) this.findViewById(this.getResources().getIdentifier("kxw_tv_text","id",this.getPackageName()));
        kxw_ivBack= (ImageView) this.findViewById(this.getResources().getIdentifier("kxw_iv_back", "id", this.getPackageName()));
        kxw_ivLogo = (ImageView) this.findViewById(this.getResources().getIdentifier("kxw_iv_logo", "id", this.getPackageName()));
        kxw_ivDelete=(ImageView) this.findViewById(this.getResources().getIdentifier("kxw_iv_delete", "id", this.getPackageName()));
        kxw_btnAccept = (Button) this.findViewById(this.getResources().getIdentifier("kxw_btn_accept", "id", this.getPackageName()));
        kxw_btnDisaccept=(Button) this.findViewById(this.getResources().getIdentifier("kxw_btn_disaccept", "id", this.getPackageName()));
    }

    private void initListener() {
        kxw_ivBack.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        kxw_ivDelete.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Both buttons report RESULT_OK and differ only in the data extra, so the caller must read
        // data to tell accept from decline.
        kxw_btnAccept.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent data = new Intent();
                data.putExtra("data","1");
                KxwProtocolActivity.this.setResult(RESULT_OK, data);
                finish();

            }
        });

        kxw_btnDisaccept.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent data = new Intent();
                data.putExtra("data","2");
                KxwProtocolActivity.this.setResult(RESULT_OK, data);
                finish();

            }
        });
    }
}
