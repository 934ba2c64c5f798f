/*
 * Shows the current account with buttons for changing the password and binding a phone. initView
 * reads the saved account name and shows either a "no registered account" text or a prefix
 * followed by the name, then makes this fragment the click listener of all three controls. onClick
 * uses the same 500 ms debounce as the other screens. Back finishes the whole activity. The other
 * two buttons add a new fragment into this fragment's own container, so this screen stays beneath
 * it.
 */
package com.oblelio.fusionsdk.sdks.kkuusdk.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.oblelio.fusionsdk.resource.base.BaseFragment;
import com.oblelio.fusionsdk.resource.utils.ResourceString;
import com.oblelio.fusionsdk.sdks.kkuusdk.utils.KKUULocalSaveHelper;

/**
 * 用户中心：当前账号、修改密码、绑定手机
 */
public class JyUsersFragment extends BaseFragment implements View.OnClickListener {

    private ImageView backImageView;

    private Button modifyPsdButton;

    private Button bindMobileButton;

    /** 防抖动 */
    private long lastClickTime = 0;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, "jy_kkuu_fragment_users_layout");
        ((ObleLioSDKAcitivity) getActivity()).setCurrentFragmentType(16);
    }

    @Override
    public void initView(View layoutView) {
        super.initView(layoutView);

        backImageView = (ImageView) layoutView.findViewWithTag("users_fragment_back_im");
        TextView titleTextView = (TextView) layoutView.findViewWithTag("users_fragment_title_tv");
        TextView accountTextView = (TextView) layoutView.findViewWithTag("users_fragment_account_tv");
        modifyPsdButton = (Button) layoutView.findViewWithTag("users_fragment_modify_psd_btn");
        bindMobileButton = (Button) layoutView.findViewWithTag("users_fragment_bind_mobile_btn");

        setImageViewSrc(backImageView, "jy_title_back");
        titleTextView.setText(ResourceString.getString("lw_account"));
        String accountName = KKUULocalSaveHelper.getInstance().getKkuuAccount();
        // TextUtils.isEmpty treats null and "" the same way, so an account that was never saved
        // and an empty one both show the "no registered account" text.
        if (TextUtils.isEmpty(accountName)) {
            accountTextView.setText(ResourceString.getString("lw_no_reg_account"));
        } else {
            accountTextView.setText(ResourceString.getString("lw_your_account") + accountName);
        }
        setCommonButtonStyle(modifyPsdButton, ResourceString.getString("jy_modify_pass"));
        setCommonButtonStyle(bindMobileButton, "绑定手机");

        backImageView.setOnClickListener(this);
        modifyPsdButton.setOnClickListener(this);
        bindMobileButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        //防连点操作，2次点击时间间隔500ms
        if (System.currentTimeMillis() - lastClickTime > 500) {
            lastClickTime = System.currentTimeMillis();
        } else {
            return;
        }
        if (v == backImageView) {
            // Finishes the hosting activity instead of removing this fragment, which closes the
            // user centre together with any fragment stacked on it.
            getActivity().finish();
        } else if (v == modifyPsdButton) {
            // 修改密码盖在用户中心之上，关闭时移除自己
            getActivity().getSupportFragmentManager().beginTransaction()
                    .add(getId(), new JyModifyPsdFragment()).commit();
        } else if (v == bindMobileButton) {
            // 带参数且没有iS_FINISH，关闭时只移除绑定界面
            JyBindMobileFragment bindMobileFragment = new JyBindMobileFragment();
            bindMobileFragment.setArguments(new Bundle());
            // getId() is this fragment's container, and add is used rather than replace, so the
            // user centre stays in place under the new screen.
            getActivity().getSupportFragmentManager().beginTransaction()
                    .add(getId(), bindMobileFragment).commit();
        }
    }
}
