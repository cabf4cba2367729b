/*
 * Finishes a successful login in a fixed order. It encrypts the password, if there is one, with
 * the device id as key, then stores the account and that value in UserCookies. It records a
 * history entry for non-channel logins, and finally passes the listener a JSON message holding
 * userId, account and token. The singleton keeps no state, so the instance only groups these
 * steps.
 */
package com.melvenor.game.sdk.task.liulian;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.melvenor.game.common.code.impl.JsonObjectCoder;
import com.melvenor.game.common.code.impl.MD5Encode;
import com.melvenor.game.sdk.GameSdkManager;
import com.melvenor.game.sdk.data.LoginHistoryService;
import com.melvenor.game.sdk.data.bean.LoginHistory;
import com.melvenor.game.sdk.util.UserCookies;
import com.melvenor.game.sdk.util.Utils;

import java.util.HashMap;
import java.util.Map;

/**
 * 登录成功后的收尾：保存会话(UserCookies)和历史账号(LoginHistoryService)，生成给游戏的 210 消息
 */
public class LoginComplete {

    private static LoginComplete mInstance;

    private LoginComplete() {
    }

    public static synchronized LoginComplete getInstance() {
        if (mInstance == null) {
            mInstance = new LoginComplete();
        }
        return mInstance;
    }

    /**
     * @param isPlatformLogin 渠道登录：没有密码，不记入历史账号
     */
    public void onCompletes(Activity activity, LoginData loginData, boolean isPlatformLogin, OnHandleCompleteListener listener) {
        // A null or empty password is stored as an empty string rather than encrypted.
        String pwd = "";
        if (!TextUtils.isEmpty(loginData.pwd)) {
            // 本机保存的密码用设备ID加密，读取方用同一密钥解密
            pwd = new MD5Encode().authEncode(loginData.pwd, Utils.getInstance().getDeviceId(activity));
        }
        UserCookies.getInstance(activity).saveUserInfo(loginData.account, pwd);
        if (!isPlatformLogin) {
            try {
                // The leading 0 and the empty fifth field are fixed values; the last field is the
                // current time in milliseconds as text.
                new LoginHistoryService(activity).saveOrUpdate(new LoginHistory(0, loginData.userId, loginData.account,
                        pwd, "", loginData.gameName, String.valueOf(System.currentTimeMillis())));
            } catch (Exception e) {
                // A history failure is only logged, so the game still receives its login message.
                Log.i(GameSdkManager.SboRanSdkTag, "保存登录历史失败：" + e.getMessage());
            }
        }
        Map<String, String> msgMap = new HashMap<String, String>();
        msgMap.put("userId", loginData.userId);
        msgMap.put("account", loginData.account);
        msgMap.put("token", loginData.token);
        listener.onHandleComplete(new JsonObjectCoder().encode(msgMap, null));
    }

    public interface OnHandleCompleteListener {
        void onHandleComplete(String msg);
    }
}
