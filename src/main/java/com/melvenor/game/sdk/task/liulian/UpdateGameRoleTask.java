/*
 * Posts the game's role details to the SDK server's /role/update path and reports 231 or 232 to
 * the caller's listener. getInstance returns one shared instance but rebinds its Activity on each
 * call, so updateGameRole uses whichever Activity was passed last. Each role field becomes one
 * string parameter, and NewFetchSdkUrlParams adds the common fields before posting.
 */
package com.melvenor.game.sdk.task.liulian;

import android.app.Activity;

import com.melvenor.game.common.TwitterRestClient;
import com.melvenor.game.common.code.impl.JsonObjectCoder;
import com.melvenor.game.sdk.CallBackListener;
import com.melvenor.game.sdk.data.bean.GameRoleInfo;
import com.melvenor.game.sdk.task.NewFetchSdkUrlParams;
import com.melvenor.game.sdk.task.SdkAsyncHttpResponseHandler;
import com.melvenor.game.sdk.util.SdkUrl;

import java.util.HashMap;
import java.util.Map;

/**
 * 向SDK服务器上报游戏角色：成功 231，失败 232
 */
public class UpdateGameRoleTask {

    private static UpdateGameRoleTask mInstance;
    private Activity mActivity;

    private UpdateGameRoleTask() {
    }

    public static synchronized UpdateGameRoleTask getInstance(Activity activity) {
        if (mInstance == null) {
            mInstance = new UpdateGameRoleTask();
        }
        // Assigned on every call, not only at creation, so the Activity is replaced each time.
        mInstance.mActivity = activity;
        return mInstance;
    }

    /**
     * Both listener and role must be non-null; status 1 gives 231, and every other reply or a
     * network failure gives 232.
     */
    public void updateGameRole(final CallBackListener listener, GameRoleInfo role) {
        Map<String, String> postMap = new HashMap<String, String>();
        postMap.put("serverId", role.getServerId());
        postMap.put("serverName", role.getServerName());
        postMap.put("roleId", role.getRoleId());
        postMap.put("roleName", role.getRoleName());
        postMap.put("roleLevel", role.getRoleLevel());
        // roleCTime, balance and uploadType are converted with String.valueOf; the other fields
        // are passed as their getters return them.
        postMap.put("roleCTime", String.valueOf(role.getRoleCTime()));
        postMap.put("balance", String.valueOf(role.getBalance()));
        postMap.put("roleVip", role.getRoleVip());
        postMap.put("reincarnation", role.getReincarnation());
        postMap.put("fightingCapacity", role.getFightingCapacity());
        postMap.put("partyName", role.getPartyName());
        postMap.put("uploadType", String.valueOf(role.getUploadType()));
        TwitterRestClient.post(SdkUrl.getNewUserUrl("/role/update"),
                new NewFetchSdkUrlParams(mActivity).fetchParams(postMap), new SdkAsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Map<String, String> headers, byte[] responseBody) {
                        Map<String, Object> dataMap = null;
                        if (statusCode == 200) {
                            dataMap = (Map<String, Object>) new JsonObjectCoder().decode(new String(responseBody), null);
                        }
                        if (dataMap == null) {
                            listener.callBack(232, "角色上报失败");
                        } else if (Integer.parseInt(dataMap.get("status").toString()) == 1) {
                            // String.valueOf turns a missing msg into the text "null" instead of
                            // throwing, unlike the status lookup above.
                            listener.callBack(231, String.valueOf(dataMap.get("msg")));
                        } else {
                            listener.callBack(232, String.valueOf(dataMap.get("msg")));
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Map<String, String> headers, byte[] responseBody, Throwable error) {
                        // A network failure uses the same fixed message as a non-200 or unreadable
                        // reply.
                        listener.callBack(232, "角色上报失败");
                    }
                });
    }
}
