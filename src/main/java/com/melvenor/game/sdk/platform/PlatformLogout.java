/*
 * Logs the player out by clearing the stored user info and hiding the floating view first, so the
 * local session is gone on both paths. On the channel path the adapter receives the game's
 * listener and reports the result itself; otherwise 215 is sent from here.
 */
package com.melvenor.game.sdk.platform;

import android.app.Activity;

import com.melvenor.game.sdk.CallBackListener;
import com.melvenor.game.sdk.GameSdkManager;
import com.melvenor.game.sdk.GameSdkSetting;
import com.melvenor.game.sdk.util.UserCookies;

/**
 * 注销：清除本SDK会话并隐藏浮标；锁定渠道登录(状态2)且有渠道SDK时再由渠道注销，否则回调 215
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
		UserCookies.getInstance(mActivity).clearUserInfo();
		GameSdkManager.defaultSDK().handlerShowBoRanFloatingView(false);
		if (mPlatformSdk != null && mBoRanSdkSetting.getLockLoginChannelStatus() == 2) {
			mPlatformSdk.logOutPlatformSdk(mOnLogoutListener);
			return;
		}
		mOnLogoutListener.callBack(215, "注销成功");
	}
}
