/*
 * Turns the initialization response text into a UserInitRes, always reading status (defaulting to
 * -1) and msg when the JSON parses. The remaining fields are filled only when the result reports
 * success, and malformed JSON returns null instead of throwing.
 */
package com.melvenor.game.sdk.data;

import com.melvenor.game.sdk.data.bean.UserInitRes;
import com.melvenor.game.sdk.util.data.SdkData;

import org.json.JSONException;
import org.json.JSONObject;

public final class JsonDataParser {

    public static UserInitRes userInitInfoParser(String resStr) {
        try {
            JSONObject jsonObject = new JSONObject(resStr);
            UserInitRes initRes = new UserInitRes(jsonObject.optInt("status", -1), jsonObject.optString("msg"));
            if (initRes.isSuccess()) {
                initRes.setGameName(jsonObject.optString("gameName"));
                // A missing loginMode or floatingMode defaults to 1, and missing string fields
                // become empty strings through optString.
                initRes.setLoginMode(jsonObject.optInt("loginMode", 1));
                initRes.setFloatingMode(jsonObject.optInt("floatingMode", 1));
                initRes.setSplash_p(jsonObject.optString("splash_p"));
                initRes.setSplash_h(jsonObject.optString("splash_h"));
                initRes.setForgotPwdUrl(jsonObject.optString("forgotPwdUrl"));
                initRes.setLoginFbTips(jsonObject.optString("loginFbTips"));
                initRes.setBulletinUrl(jsonObject.optString("bulletinUrl"));
                initRes.setSdkTitle(jsonObject.optString("sdkTitle"));
                initRes.setUserClauseUrl(jsonObject.optString("userClauseUrl"));
                initRes.setSimulatorRegister(jsonObject.optString("simulatorRegister"));
                // urforce is copied into the shared SdkData flag only when it is present and an
                // int; otherwise the flag keeps its previous value.
                try {
                    SdkData.authWindowsFlag = jsonObject.getInt("urforce");
                } catch (Exception e) {
                }
            }
            return initRes;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

}
