/* Stand-in for the union SDK host (com.elbeto.sdk.union): the base class of a channel plug-in. It keeps
 * the listeners and settings its user (the host's caller) sets, hands the plug-in's results on to those
 * listeners, and tracks the app's activities. Its token check is local (no union server): a non-empty
 * token passes. */
package com.elbeto.sdk.union.bridge;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.text.TextUtils;
import android.util.Log;

import com.elbeto.sdk.union.api.OnExitListener;
import com.elbeto.sdk.union.api.OnLoginListener;
import com.elbeto.sdk.union.api.OnLogoutListener;
import com.elbeto.sdk.union.api.OnPayListener;
import com.elbeto.sdk.union.api.PayInfo;
import com.elbeto.sdk.union.api.RoleInfo;
import com.elbeto.sdk.union.plugin.TokenVerifyResponse;

import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class AbsSDKPlugin {
    /** Live activities, the one resumed last at the end. */
    private final List<Activity> mActivities = new CopyOnWriteArrayList<>();
    private OnLoginListener mOnLoginListener;
    private OnPayListener mOnPayListener;
    private OnLogoutListener mOnSdkLogoutListener;
    private String mSdkParams = "{}";
    private String mIsDebug = "0";
    private int mOrientation;

    public AbsSDKPlugin(Context context) {
        Context app = context.getApplicationContext();
        if (app instanceof Application) {
            ((Application) app).registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                    mActivities.add(activity);
                }

                @Override
                public void onActivityStarted(Activity activity) {
                }

                @Override
                public void onActivityResumed(Activity activity) {
                    mActivities.remove(activity);
                    mActivities.add(activity);
                }

                @Override
                public void onActivityPaused(Activity activity) {
                }

                @Override
                public void onActivityStopped(Activity activity) {
                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                }

                @Override
                public void onActivityDestroyed(Activity activity) {
                    mActivities.remove(activity);
                }
            });
        }
    }

    // ---- set by the host's user ----

    /** sdkParams: the channel parameters as JSON; isDebug: "1" for debug; orientation: 1 or 0. */
    public void setConfig(String sdkParams, String isDebug, int orientation) {
        mSdkParams = sdkParams;
        mIsDebug = isDebug;
        mOrientation = orientation;
    }

    public void setOnLoginListener(OnLoginListener listener) {
        mOnLoginListener = listener;
    }

    public void setOnPayListener(OnPayListener listener) {
        mOnPayListener = listener;
    }

    public void setOnSdkLogoutListener(OnLogoutListener listener) {
        mOnSdkLogoutListener = listener;
    }

    // ---- implemented by the plug-in ----

    public abstract void onApplicationCreate(Application application);

    public abstract void onUSDKInit();

    public abstract void onCreate(Activity activity);

    public abstract void onStart(Activity activity);

    public abstract void onRestart(Activity activity);

    public abstract void onPause(Activity activity);

    public abstract void onResume(Activity activity);

    public abstract void onStop(Activity activity);

    public abstract void onDestroy(Activity activity);

    public abstract void onNewIntent(Activity activity, Intent intent);

    public abstract void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

    public abstract void login(Activity activity);

    public abstract void logout(Activity activity);

    public abstract void pay(Activity activity, PayInfo payInfo);

    public abstract void onReportRoleInfo(RoleInfo roleInfo);

    public abstract void exit(Activity activity, RoleInfo roleInfo, OnExitListener listener);

    // ---- called by the plug-in ----

    protected String getSDKParams() {
        return mSdkParams;
    }

    protected String getIsDebug() {
        return mIsDebug;
    }

    protected int getOrientation() {
        return mOrientation;
    }

    protected void debug(String msg) {
        Log.d(getClass().getSimpleName(), msg);
    }

    protected Activity getCurrentActivity() {
        return mActivities.isEmpty() ? null : mActivities.get(mActivities.size() - 1);
    }

    protected void runOnUiThread(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /** The host keeps the signed-in user for itself; nothing here reads it. */
    protected void setCurrentUser(UserInfo userInfo) {
    }

    protected OnLogoutListener getOnSdkLogoutListener() {
        return mOnSdkLogoutListener;
    }

    protected TokenVerifyResponse tokenVerify(Activity activity, String uid, Hashtable<String, Object> extra) {
        Object token = extra.get("token");
        if (token == null || TextUtils.isEmpty(token.toString())) {
            return new TokenVerifyResponse(false, "token is empty", uid, null);
        }
        return new TokenVerifyResponse(true, "ok", uid, token.toString());
    }

    protected UserInfo createUsdkUserInfo(TokenVerifyResponse resp) {
        return new UserInfo(resp.getUserId(), resp.getToken());
    }

    protected void notifyLoginSuccess(UserInfo userInfo) {
        if (mOnLoginListener != null) {
            Bundle msg = new Bundle();
            msg.putString("key_user_id", userInfo.getUserId());
            msg.putString("key_token", userInfo.getToken());
            mOnLoginListener.onLoginSuccess(msg);
        }
    }

    protected void notifyLoginFailed(String message) {
        if (mOnLoginListener != null) {
            mOnLoginListener.onLoginFailed(message);
        }
    }

    protected void notifyPaySuccess() {
        if (mOnPayListener != null) {
            mOnPayListener.onPaySuccess(new Bundle());
        }
    }

    protected void notifyPayCancel() {
        if (mOnPayListener != null) {
            mOnPayListener.onPayCancel();
        }
    }

    protected void notifyPayFailed(String message) {
        if (mOnPayListener != null) {
            mOnPayListener.onPayFailed(message);
        }
    }

    protected void finishAllActivity() {
        for (Activity activity : mActivities) {
            activity.finish();
        }
    }

    protected void killProcess() {
        Process.killProcess(Process.myPid());
    }
}
