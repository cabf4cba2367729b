/*
 * Starts a login and turns its outcome into codes for the game's login listener: 210 with a JSON
 * message on success, 211 with a reason on failure. On the channel path, the adapter's code 3
 * carries the channel uid, which is posted to the SDK server. A status-1 answer is stored in
 * LoginDataContainer and finished by LoginComplete before 210 is sent. The adapter's code 5 is
 * passed on as 211 with its text unchanged.
 */
package com.melvenor.game.sdk.platform;

import android.app.Activity;
import android.content.Intent;

import com.melvenor.game.common.TwitterRestClient;
import com.melvenor.game.common.code.impl.JsonObjectCoder;
import com.melvenor.game.sdk.CallBackListener;
import com.melvenor.game.sdk.GameSdkSetting;
import com.melvenor.game.sdk.activity.SDKActivity;
import com.melvenor.game.sdk.data.LoginDataContainer;
import com.melvenor.game.sdk.task.NewFetchSdkUrlParams;
import com.melvenor.game.sdk.task.SdkAsyncHttpResponseHandler;
import com.melvenor.game.sdk.task.liulian.LoginComplete;
import com.melvenor.game.sdk.task.liulian.LoginData;
import com.melvenor.game.sdk.util.SdkUrl;

import java.util.HashMap;
import java.util.Map;

/**
 * 登录：锁定渠道登录(状态2)且有渠道SDK时走渠道登录并在SDK服务器换取会话，否则打开本SDK的登录页
 */
public class PlatformLogin {
	private Activity mActivity;
	private GameSdkSetting mBoRanSdkSetting;
	private IPlatformSdk mPlatformSdk;
	private CallBackListener mOnLoginListener;

	/**
	 * The listener must be non-null, because every outcome, including a network failure, is
	 * reported through it.
	 */
	public PlatformLogin(Activity activity, GameSdkSetting boRanSdkSetting, IPlatformSdk platformSdk, CallBackListener onLoginListener) {
		mActivity = activity;
		mBoRanSdkSetting = boRanSdkSetting;
		mPlatformSdk = platformSdk;
		mOnLoginListener = onLoginListener;
	}

	public void platformLogin() {
		if (mPlatformSdk != null && mBoRanSdkSetting.getLockLoginChannelStatus() == 2) {
			mPlatformSdk.loginPlatformSdk(mActivity, mBoRanSdkSetting, mPlatformCallBackListener);
		} else {
			Intent intent = new Intent(mActivity, SDKActivity.class);
			// Position 1 is the value this class uses to open the login page in SDKActivity;
			// PlatformPay uses 2 for its recharge page.
			intent.putExtra("KEY_POSITION", 1);
			intent.putExtra("KEY_IS_NOT_AUTO_LOGIN", false);
			mActivity.startActivity(intent);
		}
	}

	/**
	 * Translates adapter codes; any code other than 3 and 5 is ignored, so the game hears nothing
	 * for it.
	 */
	private PlatformCallBackListener mPlatformCallBackListener = new PlatformCallBackListener() {

		@Override
		public void callBack(int code, String str, boolean isShowBrProgress) {
			switch (code) {
			case 3:
				channelLogin(str);
				break;
			case 5:
				mOnLoginListener.callBack(211, str);
				break;
			default:
				break;
			}
		}
	};

	// 渠道用户在SDK服务器登录，应答与 /login 相同
	private void channelLogin(String uid) {
		// The uid is the only field set here; NewFetchSdkUrlParams adds the app, channel, device
		// and version fields before posting.
		Map<String, String> postMap = new HashMap<String, String>();
		postMap.put("uid", uid);
		TwitterRestClient.post(SdkUrl.getNewUserUrl("/login/channel"),
				new NewFetchSdkUrlParams(mActivity).fetchParams(postMap), new SdkAsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Map<String, String> headers, byte[] responseBody) {
						Map<String, Object> dataMap = null;
						// A non-200 reply leaves dataMap null and is reported the same way as an
						// unreadable body.
						if (statusCode == 200) {
							dataMap = (Map<String, Object>) new JsonObjectCoder().decode(new String(responseBody), null);
						}
						if (dataMap == null) {
							mOnLoginListener.callBack(211, "登录失败，请重试");
							return;
						}
						// The reply must carry status, and also msg whenever status is not 1.
						if (Integer.parseInt(dataMap.get("status").toString()) != 1) {
							mOnLoginListener.callBack(211, dataMap.get("msg").toString());
							return;
						}
						// Stores the reply map in the shared LoginDataContainer before the
						// completion step runs.
						LoginDataContainer.getInstance().initData(dataMap);
						// Defaults to false when the key is absent; Boolean.parseBoolean also
						// yields false for any text other than "true", ignoring case.
						boolean isBindPhone = dataMap.get("isBindPhone") != null
								&& Boolean.parseBoolean(dataMap.get("isBindPhone").toString());
						// Password is empty because a channel login has none; userId, account,
						// gameName and token must all be present in the reply.
						LoginData loginData = new LoginData(dataMap.get("userId").toString(), dataMap.get("account").toString(),
								"", dataMap.get("gameName").toString(), dataMap.get("token").toString(), isBindPhone);
						// Passing true marks this as a channel login, so LoginComplete skips the
						// login history.
						LoginComplete.getInstance().onCompletes(mActivity, loginData, true, new LoginComplete.OnHandleCompleteListener() {
							@Override
							public void onHandleComplete(String msg) {
								mOnLoginListener.callBack(210, msg);
							}
						});
					}

					@Override
					public void onFailure(int statusCode, Map<String, String> headers, byte[] responseBody, Throwable error) {
						// A network error gives the same generic message as a non-200 or
						// unreadable reply.
						mOnLoginListener.callBack(211, "登录失败，请重试");
					}
				});
	}
}
