/*
 * Base Activity that builds its screen from a layout name through CustomResourceMgmt rather than a
 * resource ID, then runs the initView and setViewStyle hooks for subclasses. The styling helpers
 * fetch drawables from crMgmt by key and apply them with ResourceUtils.
 */
package com.oblelio.fusionsdk.resource.base;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.oblelio.fusionsdk.resource.utils.CustomResourceMgmt;
import com.oblelio.fusionsdk.resource.utils.ResourceUtils;

public class BaseActivity extends Activity {
	protected View contentRootView;
	protected CustomResourceMgmt crMgmt;

	/**
	 * Subclasses call this overload from their own onCreate; a null or empty layoutName skips
	 * setContentView and both hooks. The hooks run after setContentView, so initView receives the
	 * attached root.
	 */
	protected void onCreate(Bundle savedInstanceState, String layoutName) {
		super.onCreate(savedInstanceState);

		if (crMgmt == null) {
			crMgmt = CustomResourceMgmt.getInstance(getApplicationContext());
		}
		if (!TextUtils.isEmpty(layoutName)) {
			contentRootView = CustomResourceMgmt.getInstance(this).getLayout(layoutName);
			setContentView(contentRootView);
			initView(contentRootView);
			setViewStyle();
		}
	}

	public void initView(View contentRootView) {
	}

	public void setViewStyle() {
	}

	public void setCommonButtonStyle(Button btn, String text) {
		btn.setText(text);
		btn.setTextColor(Color.parseColor("#ffffff"));
		ResourceUtils.setBackground(btn, crMgmt.getStatusDrawable("lw_exit_bt", "lw_exit_button_bg", true));
	}


	public void setViewBackground(View view, String arrKey) {
		ResourceUtils.setBackground(view, crMgmt.getDrawable(arrKey, false));
	}

	public void setImageViewSrc(ImageView iv, String arrKey) {
		ResourceUtils.setImageViewSrc(iv, crMgmt.getDrawable(arrKey, false));
	}

	/**
	 * Color.parseColor throws IllegalArgumentException for a malformed color string, such as "fff"
	 * without the leading #.
	 */
	public void setTextViewStyle(TextView tv, String text, float textSize, String color) {
		tv.setText(text);
		tv.setTextColor(Color.parseColor(color));
		tv.setTextSize(textSize);
		tv.setSingleLine(true);
	}

	public void setEditTextStyle(EditText et, String hintText, String bgKey) {
		et.setHint(hintText);
		et.setHintTextColor(Color.parseColor("#ffffff"));
		et.setTextColor(Color.parseColor("#ffffff"));
		ResourceUtils.setBackground(et, crMgmt.getDrawable(bgKey, false));
	}
}
