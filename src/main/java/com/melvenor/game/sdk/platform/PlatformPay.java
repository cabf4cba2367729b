/*
 * Process-wide singleton that starts a payment for the order held in GameSdkManager.payData. On
 * the channel path it posts the order fields to the SDK server and stores the returned order
 * number in payData. It then hands payData to the adapter and maps the adapter's codes 6, 7 and 8
 * to 223, 221 and 222 on the game's pay listener. Otherwise it passes each order field to
 * SDKActivity as an extra. setPlatformSdk must be called before platformPay for the channel path
 * to be taken.
 */
package com.melvenor.game.sdk.platform;

import android.app.Activity;
import android.content.Intent;

import com.melvenor.game.common.TwitterRestClient;
import com.melvenor.game.common.code.impl.JsonObjectCoder;
import com.melvenor.game.sdk.GameSdkManager;
import com.melvenor.game.sdk.GameSdkSetting;
import com.melvenor.game.sdk.activity.SDKActivity;
import com.melvenor.game.sdk.task.NewFetchSdkUrlParams;
import com.melvenor.game.sdk.task.SdkAsyncHttpResponseHandler;
import com.melvenor.game.sdk.util.SdkUrl;

import java.util.HashMap;
import java.util.Map;

/**
 * 支付：订单在 GameSdkManager.payData。锁定渠道登录(状态2)且有渠道SDK时先在SDK服务器下单再由渠道支付，
 * 否则打开本SDK的充值页
 */
public class PlatformPay {
	/**
	 * Created lazily by getInstance; the adapter and Activity kept in it are shared by every
	 * caller.
	 */
	private static PlatformPay instance;
	private IPlatformSdk mPlatformSdk;
	private Activity mActivity;

	private PlatformPay() {
	}

	public synchronized static PlatformPay getInstance() {
		if (instance == null) {
			instance = new PlatformPay();
		}
		return instance;
	}

	public void setPlatformSdk(IPlatformSdk platformSdk) {
		mPlatformSdk = platformSdk;
	}

	public void platformPay(Activity activity) {
		// The Activity is kept because createOrder's network callbacks and the adapter call still
		// use it after this method returns.
		mActivity = activity;
		// Both paths call payData's getters, so payData must be set before this method runs.
		PayData payData = GameSdkManager.payData;
		if (mPlatformSdk != null && GameSdkManager.defaultSDK().getBoRanSdkSetting().getLockLoginChannelStatus() == 2) {
			createOrder(payData);
			return;
		}
		Intent intent = new Intent(activity, SDKActivity.class);
		intent.putExtra("KEY_POSITION", 2);
		intent.putExtra("KEY_MONEY", payData.getMoney());
		intent.putExtra("KEY_PRDUCTNAME", payData.getProductName());
		intent.putExtra("KEY_EXTINFO", payData.getExtInfo());
		intent.putExtra("KEY_SERVERID", payData.getServerId());
		intent.putExtra("KEY_ROLEID", payData.getRoleId());
		intent.putExtra("KEY_ROLENAME", payData.getRoleName());
		activity.startActivity(intent);
	}

	// 在SDK服务器下单，拿到订单号后调起渠道支付
	private void createOrder(final PayData payData) {
		Map<String, String> postMap = new HashMap<String, String>();
		// Money is sent as its String.valueOf text. A successful reply must hold status and
		// orderNum, and a rejected one must hold msg.
		postMap.put("money", String.valueOf(payData.getMoney()));
		postMap.put("productName", payData.getProductName());
		postMap.put("serverId", payData.getServerId());
		postMap.put("roleId", payData.getRoleId());
		postMap.put("roleName", payData.getRoleName());
		postMap.put("extInfo", payData.getExtInfo());
		TwitterRestClient.post(SdkUrl.getNewUserUrl("/pay/order"),
				new NewFetchSdkUrlParams(mActivity).fetchParams(postMap), new SdkAsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Map<String, String> headers, byte[] responseBody) {
						Map<String, Object> dataMap = null;
						if (statusCode == 200) {
							dataMap = (Map<String, Object>) new JsonObjectCoder().decode(new String(responseBody), null);
						}
						if (dataMap == null) {
							GameSdkManager.defaultSDK().getOnPayListener().callBack(222, "下单失败");
							return;
						}
						if (Integer.parseInt(dataMap.get("status").toString()) != 1) {
							GameSdkManager.defaultSDK().getOnPayListener().callBack(222, dataMap.get("msg").toString());
							return;
						}
						// Saving the order number on the shared payData lets the success branch
						// report it with code 223.
						payData.setBoRanOrderNum(dataMap.get("orderNum").toString());
						GameSdkSetting setting = GameSdkManager.defaultSDK().getBoRanSdkSetting();
						// The adapter answers later, so each result goes to whichever pay listener
						// GameSdkManager holds at that moment.
						mPlatformSdk.payPlatformSdk(mActivity, payData, setting, new PlatformCallBackListener() {
							@Override
							public void callBack(int code, String str, boolean isShowBrProgress) {
								switch (code) {
								case 6:
									GameSdkManager.defaultSDK().getOnPayListener().callBack(223, payData.getBoRanOrderNum());
									break;
								case 7:
									GameSdkManager.defaultSDK().getOnPayListener().callBack(221, str);
									break;
								case 8:
									GameSdkManager.defaultSDK().getOnPayListener().callBack(222, str);
									break;
								// Adapter codes other than 6, 7 and 8 are ignored.
								default:
									break;
								}
							}
						});
					}

					@Override
					public void onFailure(int statusCode, Map<String, String> headers, byte[] responseBody, Throwable error) {
						// A network failure and an unreadable reply both give 222 with the same
						// text.
						GameSdkManager.defaultSDK().getOnPayListener().callBack(222, "下单失败");
					}
				});
	}
}
