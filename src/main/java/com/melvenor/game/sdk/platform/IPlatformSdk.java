/*
 * Defines the contract a channel SDK adapter implements: the shared classes call into it for init,
 * login, pay, real-name check, logout and exit, and the adapter answers later through
 * PlatformCallBackListener codes. PlatformLogin, PlatformLogout and PlatformPay call it only when
 * an adapter is present and the channel lock status is 2. getLifecycle supplies the Activity
 * callbacks, which are forwarded separately.
 */
package com.melvenor.game.sdk.platform;

import android.app.Activity;
import android.view.KeyEvent;

import com.melvenor.game.sdk.CallBackListener;
import com.melvenor.game.sdk.GameSdkSetting;
import com.melvenor.game.sdk.data.bean.GameRoleInfo;

/**
 * 渠道（平台）SDK适配接口，由 GameAutoSdkPlugin 按配置加载实现类
 */
public interface IPlatformSdk {

	void initPlatformSdk(Activity activity, GameSdkSetting gameSdkSetting, PlatformCallBackListener platformCallBackListener);

	void loginPlatformSdk(Activity activity, GameSdkSetting gameSdkSetting, PlatformCallBackListener platformCallBackListener);

	/**
	 * PlatformPay calls this only after the SDK server has created the order, so payData already
	 * carries the order number set through setBoRanOrderNum.
	 */
	void payPlatformSdk(Activity activity, PayData payData, GameSdkSetting gameSdkSetting, PlatformCallBackListener platformCallBackListener);

	void commitGameRole(Activity activity, GameRoleInfo gameRoleInfo);

	void checkAge(Activity activity, GameSdkSetting gameSdkSetting, PlatformCallBackListener platformCallBackListener);

	boolean exitGame(Activity activity, int keyCode, KeyEvent keyEvent, CallBackListener onExitGameListener);

	void setOnAuthenticationListener(CallBackListener onAuthenticationListener);

	void setOnLogoutListener(CallBackListener onLogoutListener);

	void logOutPlatformSdk(CallBackListener onLogoutListener);

	void onLiuLianInitComplete(Activity activity, GameSdkSetting gameSdkSetting);

	void showFloatView(Activity activity);

	void closeFloatView(Activity activity);

	IPlatformSdkLifecycle getLifecycle();

	String getPlatformName(Activity activity);

	String getPayWayCode(Activity activity);

	boolean hasSplashPage();
}
