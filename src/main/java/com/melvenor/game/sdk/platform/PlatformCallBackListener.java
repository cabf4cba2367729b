package com.melvenor.game.sdk.platform;

/**
 * 渠道SDK回调：初始化 1/2失败；登录 3(str=uid)/5；支付 6/7取消/8失败；实名 10/11
 */
public interface PlatformCallBackListener {

	/**
	 * Callers ignore any code they do not switch on.
	 */
	void callBack(int code, String str, boolean isShowBrProgress);
}
