/*
 * Adapts the framework's AbsSDKPlugin callbacks to the channel SDK's GameSdkManager singleton. App
 * id and key are read from the plugin's SDK params JSON when the application is created. They are
 * used later, when login requests permissions and initializes the channel SDK, with mSDKInitState
 * stopping a second initialization. A successful channel login hands its token to a background
 * thread that verifies it through tokenVerify before storing the user and notifying the game.
 * Payment, role reporting, logout and exit convert framework data into the SDK's types and map its
 * numeric result codes back onto notify calls, while the Activity lifecycle methods forward
 * straight to the SDK.
 */
package com.elbeto.sdk.union.plugin;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.elbeto.sdk.union.api.OnExitListener;
import com.elbeto.sdk.union.api.PayInfo;
import com.elbeto.sdk.union.api.RoleInfo;
import com.elbeto.sdk.union.bridge.AbsSDKPlugin;
import com.elbeto.sdk.union.bridge.UserInfo;
import com.elbeto.sdk.union.permission.OnPermissionListener;
import com.elbeto.sdk.union.permission.PermissionActivity;
import com.melvenor.game.sdk.CallBackListener;
import com.melvenor.game.sdk.GameSdkManager;
import com.melvenor.game.sdk.GameSdkSetting;
import com.melvenor.game.sdk.SDKCallbackListenerNullException;
import com.melvenor.game.sdk.data.bean.GameRoleInfo;
import com.melvenor.game.sdk.platform.PayData;

import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 包亮渠道 SDK 插件
 */
public class BaoLiangSdkPlugin extends AbsSDKPlugin {

    /** SDK权限 */
    private final String[] mSdkPermission = new String[]{
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE
    };

    /**
     * Moves from UN_INIT to INIT_ING when initSDK is called, then to INIT_SUCCESS or INIT_FAIL
     * from its callback or the catch. _initSDK returns early on INIT_SUCCESS and INIT_ING, so a
     * failed init is attempted again on the next login, while a pending one is not started twice.
     */
    private SDKInitState mSDKInitState = SDKInitState.UN_INIT;
    /**
     * Set from "app_id" in onApplicationCreate. optString yields "" when the key is absent, and
     * the field stays null if parsing fails or the process check is false.
     */
    private String mAppId;
    private String mAppKey;

    public BaoLiangSdkPlugin(Context context) {
        super(context);
    }

    @Override
    public void onApplicationCreate(Application application) {
        // 主进程中读取渠道参数
        if (MainProcessUtil.isMainProcess(application)) {
            // A malformed params string is only printed, so mAppId and mAppKey stay null and are
            // passed to GameSdkSetting as they are.
            try {
                String json = getSDKParams();
                JSONObject jsonObject = new JSONObject(json);
                mAppId = jsonObject.optString("app_id");
                mAppKey = jsonObject.optString("app_key");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onUSDKInit() {
        debug("onUSDKInit");

        // 注销SDK回调
        GameSdkManager.defaultSDK().setOnLogoutListener(new CallBackListener() {
            @Override
            public void callBack(int code, String msg) {
                debug("GameSdkManager.setOnLogoutListener.callBack->code:" + code + ",msg:" + msg);
                // Codes 215 and 216 take the same path: clear the current user, then tell the
                // game's logout listener with a null argument. Any other code is only logged.
                if (code == 215) {
                    // 注销成功，通知游戏登出
                    setCurrentUser(null);

                    if (getOnSdkLogoutListener() != null) {
                        debug("注销成功->通知游戏登出");
                        getOnSdkLogoutListener().onLogout(null);
                    } else {
                        debug("注销成功->getOnSdkLogoutListener() is null");
                    }
                }

                if (code == 216) {
                    // 切换账号注销成功
                    setCurrentUser(null);

                    if (getOnSdkLogoutListener() != null) {
                        debug("切换账号成功->通知游戏登出");
                        getOnSdkLogoutListener().onLogout(null);
                    } else {
                        debug("切换账号成功->getOnSdkLogoutListener() is null");
                    }
                }
            }
        });
    }

    @Override
    public void onCreate(Activity activity) {
        debug("onCreate");

        // 权限处理
        FragmentManager fragmentManager = activity.getFragmentManager();
        if (fragmentManager != null) {
            // Looks the fragment up by tag so that a re-created activity reuses it instead of
            // adding a second one. executePendingTransactions commits the add at once, so the
            // fragment is attached before the SDK's onCreate below runs.
            PermissionFragment permissionFragment = (PermissionFragment) fragmentManager.findFragmentByTag("TAG_PERMISSION_FRAGMENT");
            if (permissionFragment == null) {
                permissionFragment = new PermissionFragment();
                fragmentManager.beginTransaction().add(permissionFragment, "TAG_PERMISSION_FRAGMENT").commitAllowingStateLoss();
                fragmentManager.executePendingTransactions();
            }
        }
        //调用SDK
        GameSdkManager.defaultSDK().onCreate(activity);
    }

    @Override
    public void onStart(Activity activity) {
        debug("onStart");
        //调用SDK
        GameSdkManager.defaultSDK().onStart(activity);
    }

    @Override
    public void onRestart(Activity activity) {
        debug("onRestart");
        //调用SDK
        GameSdkManager.defaultSDK().onRestart(activity);
    }

    @Override
    public void onPause(Activity activity) {
        debug("onPause");
        //调用SDK
        GameSdkManager.defaultSDK().onPause(activity);
    }

    @Override
    public void onResume(Activity activity) {
        debug("onResume");
        //调用SDK
        GameSdkManager.defaultSDK().onResume(activity);
    }

    @Override
    public void onStop(Activity activity) {
        debug("onStop");
        //调用SDK
        GameSdkManager.defaultSDK().onStop(activity);
    }

    @Override
    public void onDestroy(Activity activity) {
        debug("onDestroy");
        GameSdkManager.defaultSDK().onDestroy(activity);
    }

    @Override
    public void onNewIntent(Activity activity, Intent intent) {
        debug("onNewIntent");
        //调用SDK
        GameSdkManager.defaultSDK().onNewIntent(activity, intent);
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        debug("onActivityResult");
        //调用SDK
        GameSdkManager.defaultSDK().onActivityResult(activity, requestCode, resultCode, data);
    }

    @Override
    public void login(final Activity activity) {
        // Every login goes through initChannelSDK first, so permissions are checked each time,
        // while the init itself is skipped once it has succeeded.
        debug("login");
        //渠道SDK初始化
        initChannelSDK(activity, new OnEventChainListener() {
            @Override
            public void onExecute(boolean isSuccess, String msg) {
                // A denied permission or a failed init both arrive here as isSuccess false and
                // become a login failure with the chain's message.
                if (!isSuccess) {
                    //初始化失败，通知游戏登录失败
                    notifyLoginFailed(msg);
                } else {
                    //渠道SDK登录
                    channelSDKLogin(activity);
                }
            }
        });
    }

    @Override
    public void logout(Activity activity) {
        debug("logout");
        // Only code 215 reaches the game's logout listener, and the current user is not cleared on
        // this path. If the SDK throws SDKCallbackListenerNullException, the exception is only
        // logged and the game gets no callback.
        try {
            GameSdkManager.defaultSDK().logOut(activity, new CallBackListener() {
                @Override
                public void callBack(int code, String msg) {
                    debug("GameSdkManager.logOut.callBack->code:" + code + ",msg:" + msg);
                    if (code == 215) {

                        if (getOnSdkLogoutListener() != null) {
                            debug("注销成功->通知游戏登出");
                            getOnSdkLogoutListener().onLogout(null);
                        } else {
                            debug("注销成功->getOnSdkLogoutListener() is null");
                        }
                    }
                }
            });
        } catch (SDKCallbackListenerNullException e) {
            e.printStackTrace();
            debug("注销异常->catch->" + e.getMessage());
        }

    }

    @Override
    public void pay(Activity activity, PayInfo payInfo) {
        debug("pay");

        // serverPayData must be a JSON object carrying money, extInfo, productCount, exchangeRate,
        // balance and partyName. An empty value fails at once without calling the SDK.
        String serverPayData = payInfo.getServerPayData();
        if (TextUtils.isEmpty(serverPayData)) {
            notifyPayFailed("server pay data is null");
            return;
        }
        try {
            JSONObject joData = new JSONObject(serverPayData);
            int price = joData.optInt("money");
            String extInfo = joData.optString("extInfo");
            String productCount = joData.optString("productCount");
            String exchangeRate = joData.optString("exchangeRate");
            int balance = joData.optInt("balance");
            String partyName = joData.optString("partyName");

            PayData payData = new PayData();
            payData.setMoney(price);
            payData.setProductName(!TextUtils.isEmpty(payInfo.getProductName()) ? payInfo.getProductName() : "游戏充值");
            payData.setProductDec("");
            payData.setProductId("");
            // Integer.parseInt throws when productCount or exchangeRate is missing (optString
            // gives "") or not numeric, and the catch below reports that as a pay failure. For
            // example, {"money":6,"productCount":"60","exchangeRate":"10"} gives money 6, count 60
            // and rate 10.
            payData.setProductCount(Integer.parseInt(productCount));
            payData.setCurrencyName("金币");
            payData.setExchangeRate(Integer.parseInt(exchangeRate));
            payData.setExtInfo(extInfo);
            // Null server and role fields are sent as empty strings. VIP is fixed at "0", and
            // description and product id are always empty.
            payData.setServerId(payInfo.getServerId() != null ? payInfo.getServerId() : "");
            payData.setServerName(payInfo.getServerName() != null ? payInfo.getServerName() : "");
            payData.setRoleId(payInfo.getRoleId() != null ? payInfo.getRoleId() : "");
            payData.setRoleName(payInfo.getRoleName() != null ? payInfo.getRoleName() : "");
            payData.setRoleLevel(payInfo.getRoleLevel() != null ? payInfo.getRoleLevel() : "");
            payData.setBalance(balance);
            payData.setRoleVip("0");
            payData.setPartyName(partyName);

            GameSdkManager.defaultSDK().pay(activity, payData, new CallBackListener() {
                @Override
                public void callBack(int code, String msg) {
                    debug("GameSdkManager.pay.callBack->code:" + code + ",msg:" + msg);
                    // 223 maps to success and 221 to cancel. 222 maps to failure with the SDK's
                    // message, or a default text when that is empty. Any other code is only
                    // logged, and the game receives no pay result for it.
                    switch (code) {
                        case 223:
                            notifyPaySuccess();
                            break;
                        case 221:
                            notifyPayCancel();
                            break;
                        case 222:
                            notifyPayFailed(!TextUtils.isEmpty(msg) ? msg : "支付失败");
                            break;

                        default:
                            break;
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
            debug("pay->payError->catch=" + e.getMessage());
            notifyPayFailed(!TextUtils.isEmpty(e.getMessage()) ? e.getMessage() : "支付失败.");
        }
    }

    @Override
    public void onReportRoleInfo(RoleInfo roleInfo) {
        if (roleInfo != null)
            debug("onReportRoleInfo->" + roleInfo.getType());
        else
            debug("onReportRoleInfo->null");

        // A null roleInfo is logged above, and reportRoleInfo then returns without reporting
        // anything.
        reportRoleInfo(roleInfo);
    }

    @Override
    public void exit(final Activity activity, RoleInfo roleInfo, final OnExitListener listener) {
        debug("退出");

        // The exit request is passed to exitGame as a synthetic back-key down event together with
        // KEYCODE_BACK.
        KeyEvent keyEvent = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        GameSdkManager.defaultSDK().exitGame(activity, KeyEvent.KEYCODE_BACK, keyEvent, new CallBackListener() {
            @Override
            public void callBack(int code, String msg) {
                debug("GameSdkManager.exitGame.callBack->code:" + code + ",msg:" + msg);
                // Only codes 241 and 243 end the game. The listener is told first, then all
                // activities are finished and the process is killed. Any other code leaves the
                // game running.
                if (code == 241
                        || code == 243) {
                    if (listener != null) {
                        listener.onSdkExit();
                    }

                    finishAllActivity();
                    killProcess();
                }
            }
        });

    }

    /**
     * 服务器校验token
     *
     * @param uid   渠道用户 id
     * @param token 渠道 sdk token
     */
    private void tokenCheck(final String uid, final String token) {

        // tokenVerify returns its response directly, so the check runs on a new thread. The login
        // notifications therefore fire from that thread, and only the floating button is posted
        // back to the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Hashtable<String, Object> extra = new Hashtable<>();
                    extra.put("token", token);
                    // The token travels under "token" in the extra table. uid is passed
                    // separately, and channelSDKLogin always passes "".
                    TokenVerifyResponse resp = tokenVerify(getCurrentActivity(), uid, extra);

                    if (resp != null) {
                        if (resp.isSuccess()) {
                            // The user is built and stored before notifyLoginSuccess, so the game
                            // sees the current user already set. A non-success response reports
                            // its own message, a null response or any exception reports "登录失败.".
                            UserInfo userInfo = createUsdkUserInfo(resp);
                            setCurrentUser(userInfo);
                            // 通知登录成功
                            notifyLoginSuccess(userInfo);

                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // getCurrentActivity is evaluated when this runnable runs on
                                    // the UI thread, not when the login started.
                                    GameSdkManager.defaultSDK().showFloatingButton(getCurrentActivity());
                                }
                            });

                        } else {
                            // 通知登录失败
                            notifyLoginFailed(resp.getRespMsg());
                        }
                    } else {
                        // 通知登录失败
                        notifyLoginFailed("登录失败.");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // 通知登录失败
                    notifyLoginFailed("登录失败.");
                }
            }
        }).start();
    }

    /**
     * 渠道SDK上传角色数据
     *
     * @param roleInfo 角色数据
     */
    private void reportRoleInfo(RoleInfo roleInfo) {
        // A null roleInfo returns at once, so onReportRoleInfo never reports an empty role.
        if (roleInfo == null) {
            return;
        }

        GameRoleInfo gameRoleInfo = new GameRoleInfo();
        gameRoleInfo.setServerId(roleInfo.getServerId() != null ? roleInfo.getServerId() : "");
        gameRoleInfo.setServerName(roleInfo.getServerName() != null ? roleInfo.getServerName() : "");
        gameRoleInfo.setRoleId(roleInfo.getRoleId() != null ? roleInfo.getRoleId() : "");
        gameRoleInfo.setRoleName(roleInfo.getRoleName() != null ? roleInfo.getRoleName() : "");
        gameRoleInfo.setRoleLevel(roleInfo.getRoleLevel() != null ? roleInfo.getRoleLevel() : "");
        // The creation time is sent in whole seconds, taken from the current time at reporting.
        // For example, 5999 ms becomes 5.
        gameRoleInfo.setRoleCTime(System.currentTimeMillis() / 1000);
        gameRoleInfo.setBalance(0f);
        gameRoleInfo.setRoleVip("0");
        gameRoleInfo.setReincarnation("0");
        // Fighting capacity falls back to "0". Balance, VIP, reincarnation and party name are
        // fixed values that do not come from roleInfo.
        gameRoleInfo.setFightingCapacity(roleInfo.getRolePower() != null ? roleInfo.getRolePower() : "0");
        gameRoleInfo.setPartyName("无帮派");

        // Maps framework report types to upload types: 1 to 3, 2 to 2, 3 to 4 and 5 to 6. Any
        // other value, including 4, becomes 1, so type 3 is sent as upload type 4.
        int type = roleInfo.getType();

        // 将上报类型转换为渠道SDK的上传类型
        if (type == 1) {
            gameRoleInfo.setUploadType(3);
        } else if (type == 2) {
            gameRoleInfo.setUploadType(2);
        } else if (type == 3) {
            gameRoleInfo.setUploadType(4);
        } else if (type == 5) {
            gameRoleInfo.setUploadType(6);
        } else {
            gameRoleInfo.setUploadType(1);
        }

        try {
            // Both result codes, 231 and 232, are only logged, so the game learns nothing about
            // whether the upload worked.
            GameSdkManager.defaultSDK().reportGameRole(getCurrentActivity(), gameRoleInfo, new CallBackListener() {
                @Override
                public void callBack(int code, String msg) {
                    debug("GameSdkManager.reportGameRole.callBack->code:" + code + ",msg:" + msg);
                    switch (code) {
                        case 231:
                            debug("GameSdkManager角色上传成功");
                            break;
                        case 232:
                            debug("GameSdkManager角色上传失败");
                            break;
                    }
                }
            });
        } catch (SDKCallbackListenerNullException e) {
            e.printStackTrace();
            debug("GameSdkManager.reportGameRole catch->" + e.getMessage());
        }
    }

    /**
     * 渠道 sdk 登录
     *
     * @param activity 当前activity
     */
    private void channelSDKLogin(final Activity activity) {
        try {
            GameSdkManager.defaultSDK().login(activity, new CallBackListener() {
                @Override
                public void callBack(int code, String msg) {

                    // 210 is the only success path and carries the token inside msg. 212 is
                    // reported as a cancel. Every other code becomes a failure that includes the
                    // code and msg.
                    switch (code) {
                        case 210: {
                            debug("渠道SDK登录成功->msg:" + msg);

                            try {
                                // The token comes from the msg string parsed as JSON. If msg is
                                // not JSON, the game receives a login failure.
                                JSONObject joData = new JSONObject(msg);
                                // A JSON msg with no "token" key gives "", which still goes to
                                // tokenCheck and is left to the server verification to reject.
                                String token = joData.optString("token");
                                tokenCheck("", token);

                            } catch (JSONException e) {
                                e.printStackTrace();
                                notifyLoginFailed("登录错误.code:" + code + ",msg:" + msg);
                            }


                            break;
                        }

                        case 212: {
                            debug("渠道SDK取消登录");
                            notifyLoginFailed("取消登录");
                            break;
                        }

                        default: {
                            debug("渠道SDK登录错误");
                            notifyLoginFailed("登录错误.code:" + code + ",msg:" + msg);
                            break;
                        }
                    }
                }
            });
        } catch (SDKCallbackListenerNullException e) {
            // This catch turns the SDK's listener exception into a login failure, so the game
            // always hears back on this path.
            e.printStackTrace();
            debug("渠道SDK登录异常->catch->" + e.getMessage());
            notifyLoginFailed("登录异常." + e.getMessage());
        }
    }

    /**
     * Grant leads to _initSDK. Denial calls the listener with false, which login turns into
     * notifyLoginFailed. The false argument is passed to checkAndRequestPermissions unchanged.
     */
    private void initChannelSDK(final Activity activity, final OnEventChainListener listener) {
        // 申请权限后初始化SDK
        PermissionActivity.checkAndRequestPermissions(
                activity,
                mSdkPermission,
                false,
                new OnPermissionListener() {
                    @Override
                    public void onPermissionGranted() {
                        debug("initSDKWithRequestPermission.onPermissionGranted");
                        _initSDK(activity, listener);
                    }

                    @Override
                    public void onPermissionDenied() {
                        debug("initSDKWithRequestPermission.onPermissionDenied");
                        if (listener != null) {
                            listener.onExecute(false, "渠道SDK初始化失败（onPermissionDenied）");
                        }
                    }
                }
        );
    }

    private void _initSDK(final Activity activity, final OnEventChainListener listener) {
        // An SDK that is already initialized reports success to the listener straight away, so
        // repeated logins go directly on to channelSDKLogin.
        if (mSDKInitState == SDKInitState.INIT_SUCCESS) {
            if (listener != null) {
                listener.onExecute(true, "渠道SDK已初始化成功");
            }
            return;
        }

        // While an init is pending this returns without calling the listener. A second login in
        // that window therefore never gets a result, and only the first listener hears from the
        // pending callback.
        if (mSDKInitState == SDKInitState.INIT_ING) {
            debug("渠道SDK正在初始化，请稍候");
            return;
        }

        try {
            GameSdkSetting setting = new GameSdkSetting();
            setting.setAppid(mAppId);
            setting.setAppkey(mAppKey);
            // Debug mode is on only when the value is exactly "1". An orientation of 1 is kept,
            // and every other value becomes 0.
            setting.setDEBUG(getIsDebug().equals("1"));
            setting.setOrientation(getOrientation() == 1 ? 1 : 0);

            debug("GameSdkManager.initSDK");
            // The state is set before initSDK is called, so a callback that arrives during the
            // call can still overwrite it with the final state.
            mSDKInitState = SDKInitState.INIT_ING;
            GameSdkManager.defaultSDK().initSDK(activity, setting, new CallBackListener() {
                @Override
                public void callBack(int code, String msg) {
                    switch (code) {
                        // 101 is the only success. 103 and every other code set INIT_FAIL, which
                        // lets the next login retry the init.
                        case 101:
                            mSDKInitState = SDKInitState.INIT_SUCCESS;

                            debug("GameSdkManager初始化成功->code:" + code + ",msg:" + msg);
                            if (listener != null) {
                                listener.onExecute(true, "渠道SDK初始化成功");
                            }
                            break;

                        case 103:
                            mSDKInitState = SDKInitState.INIT_FAIL;

                            debug("GameSdkManager初始化失败->code:" + code + ",msg:" + msg);
                            if (listener != null) {
                                listener.onExecute(false, "渠道SDK初始化失败.code:" + code + ",msg:" + msg);
                            }
                            break;

                        default:
                            mSDKInitState = SDKInitState.INIT_FAIL;

                            debug("GameSdkManager初始化失败（其它）->code:" + code + ",msg:" + msg);
                            if (listener != null) {
                                listener.onExecute(false, "渠道SDK初始化失败（其它）.code:" + code + ",msg:" + msg);
                            }
                            break;
                    }
                }
            });
        } catch (SDKCallbackListenerNullException e) {
            // The state becomes INIT_FAIL, but the listener is not called here, so the login that
            // started this init gets no result.
            e.printStackTrace();
            mSDKInitState = SDKInitState.INIT_FAIL;
            debug("GameSdkManager.initSDK->catch->" + e.getMessage());
        }
    }

    /**
     * SDK 初始化状态
     */
    public enum SDKInitState {
        /**
         * 未初始化
         */
        UN_INIT,

        /**
         * 正在初始化
         */
        INIT_ING,

        /**
         * 初始化成功
         */
        INIT_SUCCESS,

        /**
         * 初始化失败
         */
        INIT_FAIL
    }
}
