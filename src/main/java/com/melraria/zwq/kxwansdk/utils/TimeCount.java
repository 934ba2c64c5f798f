/*
 * Countdown timer that drives a resend button: each tick disables the button and shows the whole
 * seconds left, and on finish it re-enables the button with retry text.
 */
package com.melraria.zwq.kxwansdk.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.CountDownTimer;
import android.widget.Button;

public class TimeCount extends CountDownTimer {

	private Activity activity;
	private Button button;
	
	public TimeCount(Activity activity,long millisInFuture, long countDownInterval,Button button)
    {
          super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔
        this.activity=activity;
        this.button=button;
        }
   
   @SuppressLint("NewApi")
   @Override
	public void onFinish() {//计时完毕时触发
   
    	button.setText("重新获取");
    	button.setClickable(true);

   }

@SuppressLint("NewApi")
@Override
  public void onTick(long millisUntilFinished){//计时过程显示
    	button.setClickable(false);
    	
    	// Integer division truncates, so with 59,999 ms left the button shows 59秒.
    	button.setText(millisUntilFinished / 1000+"秒");
    }
		

}
