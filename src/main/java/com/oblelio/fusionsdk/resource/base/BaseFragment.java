/*
 * Base support Fragment that builds its view from a layout name through CustomResourceMgmt and
 * offers hook and styling helpers like BaseActivity's. The layout is created in onCreate and
 * handed back unchanged by onCreateView. The initView and setViewStyle hooks run in
 * onActivityCreated, which the fragment lifecycle calls after onCreateView.
 */
package com.oblelio.fusionsdk.resource.base;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.oblelio.fusionsdk.resource.utils.CustomResourceMgmt;
import com.oblelio.fusionsdk.resource.utils.ResourceUtils;

public class BaseFragment extends Fragment {
	protected View contentRootView;
	protected CustomResourceMgmt crMgmt;

	/**
	 * Subclasses call this overload from onCreate. With a null or empty layoutName,
	 * contentRootView stays null, so onCreateView returns no view and initView receives null.
	 */
	protected void onCreate(Bundle savedInstanceState, String layoutName) {
		super.onCreate(savedInstanceState);

		if (crMgmt == null) {
			crMgmt = CustomResourceMgmt.getInstance(getActivity());
		}
		if (!TextUtils.isEmpty(layoutName)) {
			contentRootView = CustomResourceMgmt.getInstance(getActivity()).getLayout(layoutName);
		}
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return contentRootView;
	}

	public void initView(View contentView) {
	}

	public void setViewStyle() {
	}

	/**
	 * Hooks run here rather than in onCreate because the view returned by onCreateView exists by
	 * now.
	 */
	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initView(contentRootView);
		setViewStyle();
	}

	public void setCommonButtonStyle(Button btn, String text) {
		btn.setText(text);
		btn.setTextSize(15);
		btn.setTextColor(Color.parseColor("#ffffff"));
		ResourceUtils.setBackground(btn, crMgmt.getStatusDrawable("lw_exit_button_bg", "lw_exit_bt", true));
	}

	public void setCommonButtonStyle2(Button btn, String text) {
		btn.setText(text);
		btn.setTextColor(Color.parseColor("#000000"));
		ResourceUtils.setBackground(btn, crMgmt.getStatusDrawable("lw_btn_orange", "lw_btn_orange_press", true));
	}

	public void setViewBackground(View view, String arrKey) {
		ResourceUtils.setBackground(view, crMgmt.getDrawable(arrKey, false));
	}

	/**
	 * isNinePatch is passed through to getDrawable, and the text is applied only when the view is
	 * a Button.
	 */
	public void setViewBackground(View view, String text, String arrKey, boolean isNinePatch) {
		ResourceUtils.setBackground(view, crMgmt.getDrawable(arrKey, isNinePatch));
		if (view instanceof Button) {
			((Button) view).setText(text);
		}
	}

	public void setViewBackgroundDRXML(View view, String arrKey) {
		ResourceUtils.setBackground(view, crMgmt.getDrawableXML(arrKey));
	}

	public void setImageViewSrc(ImageView iv, String arrKey) {
		ResourceUtils.setImageViewSrc(iv, crMgmt.getDrawable(arrKey, false));
	}

	public void setImageButtonSrc(ImageButton ib, String arrKey) {
		ResourceUtils.setImageButtonSrc(ib, crMgmt.getDrawable(arrKey, false));
	}

	public void setTextViewStyle(TextView tv, String text, String color) {
		tv.setText(text);
		tv.setTextColor(Color.parseColor(color));
		tv.setSingleLine(true);
	}

	/**
	 * setCompoundDrawables draws nothing without bounds, so the drawable is first sized to its
	 * minimum width and height.
	 */
	public void setTextViewDrawableLeft(TextView tv, String arrKey) {
		tv.setSingleLine(true);
		Drawable drawable = crMgmt.getDrawable(arrKey, false);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		tv.setCompoundDrawables(drawable, null, null, null);
	}

	/**
	 * The hint and the typed text share one color string, and Color.parseColor throws if it is
	 * malformed.
	 */
	public void setEditTextStyle(EditText et, String hintText, String bgKey, String textColor, boolean isNinePatch) {
		et.setHint(hintText);
		et.setHintTextColor(Color.parseColor(textColor));
		et.setTextColor(Color.parseColor(textColor));
		ResourceUtils.setBackground(et, crMgmt.getDrawable(bgKey, isNinePatch));
	}

	/**
	 * The same transparent drawable sits on both the left and right sides, spacing the text
	 * evenly, and the background is fetched with nine-patch handling enabled.
	 */
	public void setEditTextStyle(EditText et, String bgKey, String textColor) {
		et.setHintTextColor(Color.parseColor(textColor));
		et.setTextColor(Color.parseColor(textColor));
		Drawable drawable = crMgmt.getDrawable("lw_transparent_bg", false);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		et.setCompoundDrawables(drawable, null, drawable, null);
		ResourceUtils.setBackground(et, crMgmt.getDrawable(bgKey, true));
	}

	public void setListViewDivider(ListView listView, String arrKey) {
		ResourceUtils.setDivider(listView, crMgmt.getDrawable(arrKey, false));
	}
}
