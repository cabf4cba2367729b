/*
 * Builds the splash view shown while the game SDK starts, then asks the server for this channel's
 * init settings and reports the outcome. The constructor first copies any splash image ids saved
 * under "hh_sdk_config" into the settings, then inflates the view and chooses the splash for the
 * orientation (init), then checks the app id, key and channel and sends the request on the UI
 * thread (getData). On success the response sets the login and floating lock statuses, caches both
 * splash URLs for the next launch, fills InitDataContainer and calls close(), which after two
 * seconds dismisses the dialog and reports code 101. The failure branches set isInitFail and show
 * a toast, and all but the null-settings branch report code 103 through the init listener.
 */
package com.melvenor.game.sdk.view;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.melvenor.game.common.TwitterRestClient;
import com.melvenor.game.common.util.UtilResources;
import com.melvenor.game.common.volley.custom.ImageHelper;
import com.melvenor.game.sdk.GameSdkManager;
import com.melvenor.game.sdk.GameSdkSetting;
import com.melvenor.game.sdk.data.InitDataContainer;
import com.melvenor.game.sdk.data.JsonDataParser;
import com.melvenor.game.sdk.data.bean.UserInitRes;
import com.melvenor.game.sdk.platform.PlatformInit;
import com.melvenor.game.sdk.task.NewFetchSdkUrlParams;
import com.melvenor.game.sdk.task.SdkAsyncHttpResponseHandler;
import com.melvenor.game.sdk.util.SdkUrl;
import com.melvenor.game.sdk.util.UtilSharedPreferences;
import com.melvenor.game.sdk.util.Utils;
import com.melvenor.game.sdk.widget.SdkDialog;

import java.util.HashMap;
import java.util.Map;

/**
 * * 游戏SDK 引导页面
 *
 */

public class InitView {
    private View mConvertMainView; // 整体 view
    private WindowManager.LayoutParams mLayoutParams;
    private boolean isXiaoMiOS = false;
    /**
     * Starts false and is set to true by every failing branch of the init request; nothing resets
     * it, and callers read it through isInitFail().
     */
    private boolean isInitFail = false;
    private Activity mActivity;
    /**
     * Setting object from the caller; the constructor may overwrite its splash images, and init()
     * reads its orientation and splash ids, while the request code reads the manager's global
     * setting instead.
     */
    private GameSdkSetting sboranSdkSetting;
    /**
     * Dialog hosting this view, dismissed by the delayed task in close().
     */
    private SdkDialog mSdkDialog;
    /**
     * May be null; close() checks for that before calling it.
     */
    private PlatformInit.OnLiuLianInitCompleteListener mOnLiuLianInitCompleteListener;

    public InitView(Activity activity, SdkDialog sdkDialog, GameSdkSetting sboranSdkSetting,
                    PlatformInit.OnLiuLianInitCompleteListener onLiuLianInitCompleteListener) {
        this.mOnLiuLianInitCompleteListener = onLiuLianInitCompleteListener;
        this.mActivity = activity;
        this.mSdkDialog = sdkDialog;
        this.sboranSdkSetting = sboranSdkSetting;
        // Both keys must be stored for either to be applied; with only "splashImgH" saved, neither
        // is copied into the setting.
        SharedPreferences sp = activity.getSharedPreferences("hh_sdk_config", Context.MODE_PRIVATE);
        if (sp.getString("splashImgH", null) != null && sp.getString("splashImgV", null) != null) {
            this.sboranSdkSetting.setSplashImg(sp.getString("splashImgH", null),
                    sp.getString("splashImgV", null));
        }
        // init() runs after the saved splash ids are applied so its placeholder choice sees them,
        // and before getData() so the view exists before any response arrives.
        init();
        getData();

    }

    /**
     * Each missing value sends its own 103 callback, so up to three can fire, yet the request
     * below is still sent in every case.
     */
    private void getData() {
        String brAppID = GameSdkManager.defaultSDK().getBoRanSdkSetting()
                .getAppid();
        String brAppKey = GameSdkManager.defaultSDK().getBoRanSdkSetting()
                .getAppkey();
        String brMerchantCode = GameSdkManager.getChannel();
        if (Utils.getInstance().isEmpty(brAppID)) {
            GameSdkManager.defaultSDK().getOnInitListener().callBack(103, "APPID未设置！");
        }
        if (Utils.getInstance().isEmpty(brAppKey)) {
            GameSdkManager.defaultSDK().getOnInitListener().callBack(103, "APPKEY未设置！");
        }
        if (Utils.getInstance().isEmpty(brMerchantCode)) {
            GameSdkManager.defaultSDK().getOnInitListener().callBack(103, "CHANNEL未设置！");
        }
        // runOnUiThread runs the task at once when already on the UI thread and posts it
        // otherwise, so the response handler's toasts start from the UI thread.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getGameChannelStatus();
            }
        });
    }

    /**
     * Inflates the splash layout with no parent; the caller gets it through getMainView() and
     * places it in the dialog.
     */
    private void init() {
        mConvertMainView = View.inflate(mActivity, UtilResources
                .getLayoutId("melvenor_init_view"), null);
        ImageView imgBg = (ImageView) mConvertMainView
                .findViewById(UtilResources.getId("ll_init_bg"));
        // Any orientation other than portrait uses the landscape splash.
        if (sboranSdkSetting.getOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) { // 竖屏
            // URL saved by an earlier successful init response; the logo below is only the
            // placeholder shown while it loads.
            String url = UtilSharedPreferences.getInstance(mActivity).getSplashPicUrl(true);
            int logo;
            // Zero means no custom portrait image was set, so the bundled portrait logo is used.
            if (sboranSdkSetting.getSplashImgV() != 0) {
                logo = sboranSdkSetting.getSplashImgV();
            } else {
                logo = UtilResources.getDrawableId("melvenor_init_logo_p");
            }
            ImageHelper.with(mActivity).load(url).placeholder(logo).into(imgBg);
        } else { // 横屏
            String url = UtilSharedPreferences.getInstance(mActivity).getSplashPicUrl(false);
            int logo;
            // Same rule as the portrait branch: a zero id falls back to the bundled landscape
            // logo.
            if (sboranSdkSetting.getSplashImgH() != 0) {
                logo = sboranSdkSetting.getSplashImgH();
            } else {
                logo = UtilResources.getDrawableId("melvenor_init_logo_h");
            }
            ImageHelper.with(mActivity).load(url).placeholder(logo).into(imgBg);
        }
    }

    /**
     * Returns the view built by init(), so it is non-null once the constructor has run.
     */
    public View getMainView() {
        return this.mConvertMainView;
    }

    /**
     * 初始化后台获取锁定渠道
     */
    private void getGameChannelStatus() {
        // Only the channel code is supplied here; fetchParams builds the posted parameters from
        // this map.
        Map<String, String> map = new HashMap<>();
        map.put("channelCode", GameSdkManager.getChannel());
        TwitterRestClient.post(SdkUrl.getNewUserUrl("/init"),
                new NewFetchSdkUrlParams(mActivity).fetchParams(map),
                new SdkAsyncHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, Map<String, String> headers,
                                          byte[] response) {
                        // Checked before the status code; this branch only shows a toast, sends no
                        // listener callback and never reaches close().
                        if (GameSdkManager.defaultSDK().getBoRanSdkSetting() == null) {
                            isInitFail = true;
                            Toast.makeText(mActivity, "游戏SDK初始化失败失败 SboranSdkSetting is null", Toast.LENGTH_LONG).show();
                            return;
                        }
                        // Any other status code in onSuccess is treated as a failed init with code
                        // 103.
                        if (statusCode == 200) {
                            UserInitRes userInitRes = JsonDataParser
                                    .userInitInfoParser(new String(response));
                            Log.d("InitView", String.valueOf(userInitRes));
                            // A response the parser cannot turn into a result is treated as
                            // failure and reported as code 103.
                            if (userInitRes == null) {
                                isInitFail = true;
                                Toast.makeText(mActivity, "游戏SDK初始化失败失败 userInitRes is null", Toast.LENGTH_LONG)
                                        .show();
                                GameSdkManager.defaultSDK().getOnInitListener()
                                        .callBack(103, "userInitRes is null");
                                return;
                            }
                            if (userInitRes.isSuccess()) {
                                // 登录锁定状态
                                if (userInitRes.getLoginMode() == 2) {
                                    GameSdkManager.defaultSDK().getBoRanSdkSetting()
                                            .setLockLoginChannelStatus(2);
                                } else {
                                    GameSdkManager.defaultSDK().getBoRanSdkSetting()
                                            .setLockLoginChannelStatus(1);
                                }
                                // 浮点锁定状态
                                if (userInitRes.getFloatingMode() == 2) {
                                    GameSdkManager.defaultSDK().getBoRanSdkSetting()
                                            .setLockFloatingCannelStatus(2);
                                } else {
                                    GameSdkManager.defaultSDK().getBoRanSdkSetting()
                                            .setLockFloatingCannelStatus(1);
                                }
                                //开屏图片
                                String splashPUrl = userInitRes.getSplash_p();
                                // The URL is saved for init() on the next launch and the image is
                                // downloaded now; an empty value stores "" and replaces any
                                // earlier URL.
                                if (!TextUtils.isEmpty(splashPUrl)) {
                                    UtilSharedPreferences.getInstance(mActivity)
                                            .setSplashPicUrl(true, splashPUrl);
                                    ImageHelper.with(mActivity).load(splashPUrl).download();
                                } else {
                                    UtilSharedPreferences.getInstance(mActivity)
                                            .setSplashPicUrl(true, "");
                                }
                                String splashHUrl = userInitRes.getSplash_h();
                                if (!TextUtils.isEmpty(splashHUrl)) {
                                    UtilSharedPreferences.getInstance(mActivity)
                                            .setSplashPicUrl(false, splashHUrl);
                                    ImageHelper.with(mActivity).load(splashHUrl).download();
                                } else {
                                    UtilSharedPreferences.getInstance(mActivity)
                                            .setSplashPicUrl(false, "");
                                }
                                // Runs only on the success path, so close() and the 101 report
                                // always follow a filled data container.
                                InitDataContainer.getInstance().initData(userInitRes);
                                close();
                            } else {
                                // The server's own message is forwarded with code 103 instead of a
                                // fixed text.
                                isInitFail = true;
                                Toast.makeText(mActivity, "游戏SDK初始化失败失败 isSuccess = false", Toast.LENGTH_LONG).show();
                                GameSdkManager.defaultSDK().getOnInitListener()
                                        .callBack(103, userInitRes.getMsg());
                            }
                        } else {
                            isInitFail = true;
                            Toast.makeText(mActivity, "游戏SDK初始化失败失败 statusCode(2) = " +
                                            statusCode,
                                    Toast.LENGTH_LONG).show();
                            GameSdkManager.defaultSDK().getOnInitListener()
                                    .callBack(103, "游戏SDKSDK初始化失败");
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Map<String, String> headers,
                                          byte[] errorResponse, Throwable e) {
                        // Appends the exception message when there is one, e.g. a message
                        // "timeout" gives the suffix " _ timeout".
                        String fail = "";
                        if (e != null)
                            fail += " _ " + e.getMessage();
                        Toast.makeText(mActivity, "游戏SDK初始化失败失败 statusCode(1) = " + statusCode + fail,
                                Toast.LENGTH_LONG).show();
                        isInitFail = true;
                        GameSdkManager.defaultSDK().getOnInitListener()
                                .callBack(103, "游戏SDK初始化失败");
                    }
                });
    }

    /**
     * Also called from XiaomiNotifyView. new Handler() binds to the calling thread's Looper, so
     * this must run on a thread that has one; the task keeps the splash visible for two more
     * seconds, then dismisses the dialog, notifies the optional listener and reports 101, in that
     * order.
     */
    public void close() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mSdkDialog.dismiss();
                if (mOnLiuLianInitCompleteListener != null)
                    mOnLiuLianInitCompleteListener.onLiuLianInitComplete();
                GameSdkManager.defaultSDK().getOnInitListener().callBack(101, "游戏SDK初始化成功");
            }
        }, 2000);
    }


    /**
     * True once any request failure branch has run, false before a response or after success.
     */
    public boolean isInitFail() {
        return this.isInitFail;
    }

}
