/*
 * Checks which age bracket the player is in. checkAge first tests the network, then stores the
 * caller's listener. It then either posts to the SDK server's age endpoint or hands the check to a
 * platform SDK, if one was set through setPlatformSdk. Both paths report 261 or 262 to the stored
 * listener, and the platform path also sends the age type back to the server through sendAgeType.
 * The stored listener is shared by all response handlers, and the static jsonObjectCoder is shared
 * by every instance.
 */
package com.melvenor.game.sdk.platform;

import android.app.Activity;
import android.util.Log;

import com.melvenor.game.common.TwitterRestClient;
import com.melvenor.game.common.code.impl.JsonObjectCoder;
import com.melvenor.game.common.util.CommonUtils;
import com.melvenor.game.sdk.CallBackListener;
import com.melvenor.game.sdk.GameSdkManager;
import com.melvenor.game.sdk.GameSdkSetting;
import com.melvenor.game.sdk.task.NewFetchSdkUrlParams;
import com.melvenor.game.sdk.task.SdkAsyncHttpResponseHandler;
import com.melvenor.game.sdk.util.SdkUrl;

import java.util.HashMap;
import java.util.Map;

public class PlatformAdult {
	private Activity mActivity;
	/**
	 * One shared instance; its Activity and setting are fixed when it is built.
	 */
	private static PlatformAdult instance;
	private IPlatformSdk mPlatformSdk;
	/**
	 * Static, and used to encode the JSON passed to listeners. getInstance also rebuilds the
	 * instance if this is null.
	 */
	private static JsonObjectCoder jsonObjectCoder;
	private GameSdkSetting mBoRanSdkSetting;
	private CallBackListener mOnCheckAgeListener;

	private PlatformAdult(Activity activity) {
		mActivity = activity;
		jsonObjectCoder = new JsonObjectCoder();
		mBoRanSdkSetting = GameSdkManager.defaultSDK().getBoRanSdkSetting();
	}

	/**
	 * Once an instance exists, the activity passed in later calls is ignored, and the first
	 * Activity stays in use.
	 */
	public synchronized static PlatformAdult getInstance(Activity activity) {
		if (instance == null || jsonObjectCoder==null) {
			instance = new PlatformAdult(activity);
		}
		return instance;
	}

	/**
	 * Returns this so the call can be chained; until it is set, checkAge uses the server path.
	 */
	public PlatformAdult setPlatformSdk(IPlatformSdk platformSdk){
		this.mPlatformSdk = platformSdk;
		return this;
	}

	/**
	 * With no network, this reports 232 at once and does not replace any listener stored before.
	 * Otherwise the listener is stored before the async work starts. A later call replaces it, so
	 * a response still pending from an earlier call reports to the newer listener.
	 */
	public void checkAge(CallBackListener onCheckAgeListener){
		if(!CommonUtils.getInstance().hasConnectedNetwork(mActivity)){
			if(onCheckAgeListener!=null) {
				onCheckAgeListener.callBack(232, "网络连接异常");
			}
			return;
		}
		mOnCheckAgeListener = onCheckAgeListener;

		if(mPlatformSdk==null){
			boRanCheck();
		}else{
			platformSdkCheck();
		}
	}

	//通过SDK服务器检测年龄区间
	private void boRanCheck(){
		// The map is empty; NewFetchSdkUrlParams adds whatever common parameters it builds.
		Map<String, String> postMap = new HashMap<String, String>();
		TwitterRestClient.post(SdkUrl.getNewUserUrl("/user/check/age_type"),
				new NewFetchSdkUrlParams(mActivity).fetchParams(postMap), new SdkAsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Map<String, String> headers, byte[] res) {
						// Without a stored listener, the response is dropped.
						if (mOnCheckAgeListener == null) {
							return;
						}
						if (statusCode == 200) {
							JsonObjectCoder jsonObjectCoder = new JsonObjectCoder();
							Map<String, Object> dataMap = (Map<String, Object>) jsonObjectCoder.decode(
									new String(res), null);
							System.out.println("heihei"+"_实名:"+new String(res));
							if (dataMap != null) {
								// The server's status arrives as any object and is parsed from its
								// string form; only 1 counts as verified.
								int status = Integer.parseInt(dataMap.get("status").toString());
								if (status == 1) {
									//已实名
									Map<String, String> gameDataMap = new HashMap<String, String>();
									gameDataMap.put("msg", "检测成功");
									String ageType=dataMap.get("ageType").toString();
									gameDataMap.put("ageType", ageType);
									if(dataMap.containsKey("pi")){
										gameDataMap.put("pi", dataMap.get("pi").toString());
									}
									if(dataMap.containsKey("userName")){
										gameDataMap.put("userName", dataMap.get("userName").toString());
									}
									if(dataMap.containsKey("identify")){
										gameDataMap.put("identify", dataMap.get("identify").toString());
									}
									// Code 261 carries JSON made of msg and ageType, plus pi,
									// userName and identify only when the server sent them.
									mOnCheckAgeListener.callBack(261, PlatformAdult.jsonObjectCoder.encode(gameDataMap, null));
								} else {
									//未实名
									mOnCheckAgeListener.callBack(262, dataMap.get("msg").toString());
								}
							} else {
								// The suffix tells the two failures apart: (1) means a 200
								// response whose body decoded to null, and (2) means a status
								// other than 200.
								mOnCheckAgeListener.callBack(262, "服务器异常，请联系游戏SDK技术(1)");
							}
						} else {
							mOnCheckAgeListener.callBack(262, "服务器异常，请联系游戏SDK技术(2)");
						}
					}
				});
	}

	//第三方检测年龄区间
	private void platformSdkCheck(){
		// The result comes back through mPlatformCallBackListener, which maps it to 261 or 262.
		if(mPlatformSdk!=null)
			mPlatformSdk.checkAge(mActivity, mBoRanSdkSetting, mPlatformCallBackListener);
	}

	/**
	 * Sends the platform's age type to the server. The result is only logged and is never passed
	 * to a listener.
	 */
	public void sendAgeType(String type){
		Map<String, String> postMap = new HashMap<String, String>();
		postMap.put("ageType", type);
		TwitterRestClient.post(SdkUrl.getNewUserUrl("/user/send/age_type"),
				new NewFetchSdkUrlParams(mActivity).fetchParams(postMap), new SdkAsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Map<String, String> headers, byte[] res) {
						// This needs a stored listener even though it only logs, so with no
						// listener, nothing is logged.
						if (mOnCheckAgeListener == null) {
							return;
						}
						if (statusCode == 200) {
							JsonObjectCoder jsonObjectCoder = new JsonObjectCoder();
							Map<String, Object> dataMap = (Map<String, Object>) jsonObjectCoder.decode(
									new String(res), null);
							if (dataMap != null) {
								int status = Integer.parseInt(dataMap.get("status").toString());
								if (status == 1) {
									//成功
									Log.i(GameSdkManager.SboRanSdkTag, "第三方年龄区间上报成功");
								} else {
									//失败
									Log.i(GameSdkManager.SboRanSdkTag, "第三方年龄区间上报失败："+dataMap.get("msg").toString());
								}
							} else {
								Log.i(GameSdkManager.SboRanSdkTag, "第三方年龄区间上报异常：");
							}
						} else {
							Log.i(GameSdkManager.SboRanSdkTag, "第三方年龄区间上报异常：");
						}
					}
				});
	}

	
	/**
	 * Code 10 becomes 261 and code 11 becomes 262, and both carry JSON with msg and ageType equal
	 * to str. For example, (10, "2") gives 261 with {"msg":"检测成功","ageType":"2"}. Other codes
	 * reach no listener.
	 */
	private PlatformCallBackListener mPlatformCallBackListener = new PlatformCallBackListener() {
		
		@Override
		public void callBack(int code, String str, boolean isShowBrProgress) {
			
			
			Map<String, String> gameDataMap = new HashMap<String, String>();
			gameDataMap.put("msg", "检测成功");
			switch (code) {
			case 10:
				gameDataMap.put("ageType", str);
				mOnCheckAgeListener.callBack(261, jsonObjectCoder.encode(gameDataMap, null));
				break;
			case 11:
				gameDataMap.put("ageType", str);
				mOnCheckAgeListener.callBack(262, jsonObjectCoder.encode(gameDataMap, null));
				break;
			default:
				break;
			}
			// This runs for every code, including those the switch ignores, so str is sent to the
			// server as the age type each time.
			sendAgeType(str);
		}
	};

}
