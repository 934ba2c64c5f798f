/*
 * Host activity for the SDK screens: it inflates the "lwsdk" layout, picks the first fragment from
 * the fragment_type extra, and tracks the current fragment type for the back key. Fragments update
 * that type themselves, as the bind-mobile screen does with 17. On types 11 and 13, back reports a
 * cancelled login to the stored listener. A second back within two seconds exits KKUU, finishes
 * the collected activities and ends the process.
 */
package com.oblelio.fusionsdk.sdks.kkuusdk.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import com.oblelio.fusionsdk.define.JySDKStateCode;
import com.oblelio.fusionsdk.helper.FsLocalSaveHelper;
import com.oblelio.fusionsdk.listener.FsListener;
import com.oblelio.fusionsdk.resource.utils.CustomResourceMgmt;
import com.oblelio.fusionsdk.sdks.kkuusdk.utils.KKUULocalSaveHelper;
import com.oblelio.fusionsdk.sdks.kkuusdk.utils.KKUUSDKHelper;
import com.oblelio.fusionsdk.util.JyActivityCollector;

/**
 * SDK界面的Activity
 * 
 */
public class ObleLioSDKAcitivity extends FragmentActivity {
	/** 当前Fragment的类型 */
	private int currentFragmentType = 11;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		JyActivityCollector.addActivity(this);

		View contentView = CustomResourceMgmt.getInstance(this).getLayout(
				"lwsdk");
		// Fragments are added into the view tagged container, using its id.
		View container = contentView.findViewWithTag("container");
		setContentView(contentView);

		// A missing extra defaults to 11, the login and register screen.
		currentFragmentType = getIntent().getIntExtra("fragment_type", 11);
		// Fragments are added only on a fresh start; after recreation the fragment manager
		// restores the existing one.
		if (savedInstanceState == null) {
			switch (currentFragmentType) {
			case 11: // 登录和注册
				JyLoginRegFragment loginRegFragment = new JyLoginRegFragment();
				getSupportFragmentManager().beginTransaction()
						.add(container.getId(), loginRegFragment).commit();
				break;
			case 13: // 注册
				JyRegisterFragment registerFragment = new JyRegisterFragment();
				getSupportFragmentManager().beginTransaction()
						.add(container.getId(), registerFragment).commit();
				break;
			case 14: // 助手
				JyHelpFragment helpFragment = new JyHelpFragment();
				getSupportFragmentManager().beginTransaction()
						.add(container.getId(), helpFragment).commit();
				break;
			case 15:
				JyReceiverGiftFragment receiverGiftFragment = new JyReceiverGiftFragment();
				getSupportFragmentManager().beginTransaction()
						.add(container.getId(), receiverGiftFragment).commit();
				break;
			case 16:
				JyUsersFragment usersFragment = new JyUsersFragment();
				getSupportFragmentManager().beginTransaction()
						.add(container.getId(), usersFragment).commit();
				break;
			case 17:
				JyBindMobileFragment bindMobileFragment = new JyBindMobileFragment();
				Bundle bindMobileBundle = new Bundle();
				// Bind-mobile opened here always finishes this activity when closed.
				bindMobileBundle.putBoolean("iS_FINISH", true);
				bindMobileFragment.setArguments(bindMobileBundle);
				getSupportFragmentManager().beginTransaction()
						.add(container.getId(), bindMobileFragment).commit();
				break;

			// Unknown types add no fragment.
			default:
				break;
			}
		}
	}

	public void setCurrentFragmentType(int currentFragmentType) {
		this.currentFragmentType = currentFragmentType;
	}

	private long exitTime = 0;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only types 11 and 13 catch back; other screens get default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& (currentFragmentType == 11 || currentFragmentType == 13)) {
			KKUULocalSaveHelper.getInstance().setLoginState(10003);
			// Every such press reports a cancelled login, including the first.
			FsListener loginListener = FsLocalSaveHelper.getInstance()
					.getFsListener();
			String loginPlatform = FsLocalSaveHelper.getInstance()
					.getLoginPlatform();
			if (loginListener != null) {
				loginListener
						.onLoginFailed(
								loginPlatform,
								2,
								JySDKStateCode.JYFUSIONSDK_LOGIN_CANCEL,
								"登录取消");
			}
			// Example: the first press, with exitTime 0, shows the toast; a press 1,500 ms later
			// exits; one 2,500 ms later shows the toast again.
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				Toast.makeText(getApplicationContext(), "再按一次退出程序",
						Toast.LENGTH_SHORT).show();
				exitTime = System.currentTimeMillis();
			} else {
				KKUUSDKHelper.exitKKUU();
				JyActivityCollector.finishAll();
				System.exit(0);
			}
			// Returning false without calling super keeps back from closing the activity.
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}
}
