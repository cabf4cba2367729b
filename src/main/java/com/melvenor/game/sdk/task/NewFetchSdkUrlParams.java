/*
 * Builds the parameter map sent with each SDK server request. It copies the caller's entries into
 * a new map, so the caller's map is never changed, then writes the common fields over them.
 */
package com.melvenor.game.sdk.task;

import android.content.Context;
import android.text.TextUtils;

import com.melvenor.game.sdk.GameSdkManager;
import com.melvenor.game.sdk.data.LoginDataContainer;
import com.melvenor.game.sdk.util.Utils;

import java.util.HashMap;
import java.util.Map;

/**
 * 请求SDK服务器的公共参数：调用方的参数加上应用、渠道、设备和SDK版本，已登录时带上 userToken
 */
public class NewFetchSdkUrlParams {

    private Context mContext;

    public NewFetchSdkUrlParams(Context context) {
        mContext = context;
    }

    public Map<String, String> fetchParams(Map<String, String> params) {
        Map<String, String> map = new HashMap<String, String>();
        if (params != null) {
            map.putAll(params);
        }
        // These five keys overwrite any caller value with the same name.
        map.put("appId", GameSdkManager.defaultSDK().getBoRanSdkSetting().getAppid());
        map.put("channel", GameSdkManager.getChannel());
        map.put("adid", GameSdkManager.getAdid());
        map.put("deviceId", Utils.getInstance().getDeviceId(mContext));
        map.put("sdkVersion", GameSdkManager.SDK_VERSION_NAME);
        String userToken = LoginDataContainer.getInstance().getUserToken();
        // A userToken supplied by the caller is kept, and nothing is added when the stored token
        // is null or empty.
        if (!TextUtils.isEmpty(userToken) && !map.containsKey("userToken")) {
            map.put("userToken", userToken);
        }
        return map;
    }
}
