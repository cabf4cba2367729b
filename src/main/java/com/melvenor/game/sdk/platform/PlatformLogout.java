package com.melvenor.game.sdk.platform;

import android.app.Activity;

import com.melvenor.game.sdk.CallBackListener;
import com.melvenor.game.sdk.GameSdkManager;
import com.melvenor.game.sdk.GameSdkSetting;
import com.melvenor.game.sdk.util.UserCookies;

/**
 * 注销：锁定渠道登录(状态2)且有渠道SDK时由渠道注销，否则清除本SDK会话、隐藏浮标并回调 215
 */
public class PlatformLogout {
	private Activity mActivity;
	private GameSdkSetting mBoRanSdkSetting;
	private IPlatformSdk mPlatformSdk;
	private CallBackListener mOnLogoutListener;

	public PlatformLogout(Activity activity, GameSdkSetting boRanSdkSetting, IPlatformSdk platformSdk, CallBackListener onLogoutListener) {
		mActivity = activity;
		mBoRanSdkSetting = boRanSdkSetting;
		mPlatformSdk = platformSdk;
		mOnLogoutListener = onLogoutListener;
	}

	public void platformLogout() {
		if (mPlatformSdk != null && mBoRanSdkSetting.getLockLoginChannelStatus() == 2) {
			mPlatformSdk.logOutPlatformSdk(mOnLogoutListener);
			return;
		}
		UserCookies.getInstance(mActivity).clearUserInfo();
		GameSdkManager.defaultSDK().handlerShowBoRanFloatingView(false);
		mOnLogoutListener.callBack(215, "注销成功");
	}
}
