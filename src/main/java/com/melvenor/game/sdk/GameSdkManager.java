/*
 * Acts as the single entry point a game uses for SDK start-up, login, logout, payment, age checks,
 * role reporting, the floating button and activity lifecycle forwarding. initSDK validates its
 * input, stores the setting, activity and init listener, loads the platform implementation from
 * GameAutoSdkPlugin, derives the channel, hands the platform to PlatformPay and PlatformAdult, and
 * starts PlatformInit. login, pay, checkAge, reportGameRole and showFloatingButton each check that
 * InitDataContainer reports a successful init before they delegate to the Platform* helpers;
 * login, pay and checkAge also check the network. Each of these calls keeps its latest listener in
 * a field that the getters expose. onDestroy clears the held objects and the singleton reference,
 * so the next defaultSDK() call builds a new instance, while the static channel values stay as
 * they were.
 */
package com.melvenor.game.sdk;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.melvenor.game.common.util.ApkChannelHelper;
import com.melvenor.game.common.util.UtilResources;
import com.melvenor.game.sdk.autosdf.GameAutoSdkPlugin;
import com.melvenor.game.sdk.bulletin.BulletinDialog;
import com.melvenor.game.sdk.data.InitDataContainer;
import com.melvenor.game.sdk.data.LoginDataContainer;
import com.melvenor.game.sdk.data.bean.GameRoleInfo;
import com.melvenor.game.sdk.platform.IPlatformSdk;
import com.melvenor.game.sdk.platform.PayData;
import com.melvenor.game.sdk.platform.PlatformAdult;
import com.melvenor.game.sdk.platform.PlatformInit;
import com.melvenor.game.sdk.platform.PlatformLogin;
import com.melvenor.game.sdk.platform.PlatformLogout;
import com.melvenor.game.sdk.platform.PlatformPay;
import com.melvenor.game.sdk.task.liulian.UpdateGameRoleTask;
import com.melvenor.game.sdk.util.CheckAlertWindowsPermission;
import com.melvenor.game.sdk.util.HeiHeiConstat;
import com.melvenor.game.sdk.util.SdkUrl;
import com.melvenor.game.sdk.util.UserCookies;
import com.melvenor.game.sdk.util.Utils;
import com.melvenor.game.sdk.util.XPreferenceUtil;
import com.melvenor.game.sdk.util.data.SdkData;
import com.melvenor.game.sdk.widget.DcGameDailog;
import com.melvenor.game.sdk.widget.SpannableStringUtil;
import com.melvenor.game.sdk.widget.floating.FloatWindowPermission;
import com.melvenor.game.sdk.widget.floating.FloatingViewWindow;

import java.lang.reflect.InvocationTargetException;
import java.util.List;

/**
 * Gsdk 对外聚合类
 */
public class GameSdkManager {


    /**
     * Set by initSDK once its checks pass, exposed through getOnInitListener, and used by the
     * permission callbacks to report code 103.
     */
    private CallBackListener mOnInitListener; //   SDK初始化监听器
    private CallBackListener mOnLoginListener;  //  登录监听器
    /**
     * Only assigned after every check in pay has passed, so a rejected payment leaves the previous
     * listener in place.
     */
    private CallBackListener mOnPayListener;   //   支付监听器
    /**
     * Listener the game registers through setOnLogoutListener; initSDK also forwards it to the
     * platform when it was set before init.
     */
    private  CallBackListener mOnLogoutListener;  //登出监听器
    /**
     * Separate from mOnLogoutListener: this one holds only the listener of the latest explicit
     * logOut call and is passed to PlatformLogout.
     */
    private CallBackListener mLogoutListener;
    /**
     * Reset to null in onDestroy, so any later defaultSDK() call creates a fresh instance with
     * empty fields.
     */
    private static GameSdkManager sdkManager;
    /**
     * Overwritten by most public calls, so the floating view, dialogs and platform callbacks work
     * with the activity from the most recent call.
     */
    private Activity mActivity;
    private GameSdkSetting mBoRanSdkSetting;
    /**
     * Default name, kept unless the platform returns a non-empty name in initSDK. initChannel also
     * uses it as the fallback channel, and showFloatingButton compares against it.
     */
    private String mPlatformName = "yxchannelmain"; // 平台名字
    private IPlatformSdk mPlatformSdk;
    public static final String SDK_VERSION_NAME = "v9.2.5";
    public static final int SDK_VERSION_CODE = 9;
    public static final int REQUEST_READ_PHONE_STATE = 10000;
    /**
     * Records that the game asked for the floating button, so onResume can show it again after
     * onPause has hidden it.
     */
    private boolean isUserShowFloatingView = false;
    public static String SboRanSdkTag = "NZGameSdk";
    /**
     * Minimum gap in milliseconds between two accepted pay calls.
     */
    private static final long PAY_CLICK_INTERVAL_TIME = 3000;
    private long mLastPayClickTime;
    private FloatingViewWindow mFloatingViewWindow; // 浮标
    /**
     * Static and public; pay stores the order data here just before it hands control to
     * PlatformPay.
     */
    public static PayData payData;//传递支付信息
    /**
     * Loaded from preferences in initSDK and defaults to false when nothing has been saved yet.
     */
    private boolean isAgree;  //判断是否同意隐私政策
    /**
     * Static, filled by initChannel and not cleared by onDestroy, so it outlives any single
     * manager instance.
     */
    private static String mChannel; //渠道编号
    /**
     * Only replaced when the raw channel contains the "||" separator; otherwise it keeps its
     * initial value.
     */
    private static String mAdid = ""; //渠道标识
    private CallBackListener mOnCheckAgeListener; //成人信息校验监听器

    /**
     * getInstance for Singleton
     */
    private GameSdkManager() {
    }

    /**
     * @return 单例
     */
    public static GameSdkManager defaultSDK() {
        // Double-checked creation: the second null check inside the lock stops two threads that
        // both saw null from each building an instance.
        if (sdkManager == null) {
            synchronized (GameSdkManager.class) {
                if (sdkManager == null) {
                    sdkManager = new GameSdkManager();
                }
            }
        }
        return sdkManager;
    }

    /**
     * 初始化 SDK
     *
     * @param activity                   UI的上下文
     * @param sboRanSdkSetting 设置对象
     * @param callBackListener           回调监听
     */
    public void initSDK(
            final Activity activity,
            final
            GameSdkSetting sboRanSdkSetting,
            CallBackListener callBackListener) throws SDKCallbackListenerNullException {
        Log.i(SboRanSdkTag, "initSDK -> " + SDK_VERSION_NAME);


        // A null listener throws, because there would be nowhere to report to. Every later failure
        // is reported to the listener as code 103, and the checks run in this order: activity,
        // setting, thread.
        if (callBackListener == null) {
            throw new SDKCallbackListenerNullException("回调侦听器（listener）为空");
        }

        if (activity == null) {
            callBackListener.callBack(103, "Context 上下文不存在");
            return;
        }
        if (sboRanSdkSetting == null) {
            callBackListener.callBack(103, "GameSdkSetting不能为空");
            return;
        }
        // Initialisation must run on the main looper, since it goes on to work with views, dialogs
        // and the activity.
        if (Looper.getMainLooper() != Looper.myLooper()){
            callBackListener.callBack(103, "请在主线程执行初始化");
            return;
        }
        // Passes when the application class name contains NZWApplication or an NZWApplication
        // instance is registered. If neither holds, it throws instead of calling back.
        if(!activity.getApplication().getClass().getName().contains("NZWApplication")&& NZWApplication.getApplication() ==null){
            System.out.println("application = "+ activity.getApplication().getClass().getName()+" "+NZWApplication.getApplication());
            throw new RuntimeException("未继承NZWApplication");
        }

        // State is stored only after all checks succeed, so a rejected call leaves the setting,
        // activity and listener from any earlier call untouched.
        mBoRanSdkSetting = sboRanSdkSetting;
        // Copies the debug switch into a static flag that SdkUrl reads globally.
        SdkUrl.DEBUG = sboRanSdkSetting.isDEBUG();
        mActivity = activity;
        mOnInitListener = callBackListener;
        //获取oaid支持状态
        try {
            // If the legacy JLibrary class loads, OAID support is switched off. A failed load
            // lands in the catch block, which reflectively calls the static
            // OaidHelper.init(Context) with a null receiver; any reflection failure there also
            // switches support off.
            Class aClass = activity.getClassLoader().loadClass("com.bun.miitmdid.core.JLibrary");
            String name = aClass.getName();
            if ( name!=null){
                SdkData.oaid_support = false;
                System.out.println("heihei oaid version <1.0.23");
            }

        } catch (Exception e) {
            try {
                activity.getClassLoader().loadClass("com.melvenor.game.sdk.platform.oaid.OaidHelper").getMethod("init", Context.class).invoke(null, mActivity);
                System.out.println("heihei oaid version >=1.0.23");
            } catch (IllegalAccessException | InvocationTargetException | NoSuchMethodException | ClassNotFoundException reflectException) {
                SdkData.oaid_support = false;
            }
        }

        // check net
        Utils.getInstance().checkNet(mActivity);

        // 初始化 UtilResources
        UtilResources.initResourcesContext(mActivity);
        // onCreate may already have resolved the platform, and that instance is reused here.
        if (mPlatformSdk == null) {
            mPlatformSdk = GameAutoSdkPlugin.getInstance().getAutoPlatformSdk();
        }
        // 从对应的 Jar 包里面拿到平台标识，默认为yxchannelmain
        if (mPlatformSdk != null && !TextUtils.isEmpty(mPlatformSdk.getPlatformName(activity))) {
            Log.i(SboRanSdkTag, "platformName" + mPlatformSdk);
            mPlatformName = mPlatformSdk.getPlatformName(activity);
        }
        // Must come after the platform name is settled, because initChannel falls back to
        // mPlatformName when no channel is found.
        initChannel();
        Log.i(SboRanSdkTag, "platformName = " + mPlatformName + " _ channel = " + getChannel());
        // notice third SDK set logout
        if (mPlatformSdk != null && mOnLogoutListener != null) {
            mPlatformSdk.setOnLogoutListener(mOnLogoutListener);
        }

        // notice third SDK set platform

        PlatformPay.getInstance().setPlatformSdk(mPlatformSdk);
        PlatformAdult.getInstance(mActivity).setPlatformSdk(mPlatformSdk);

        //判断是否同意了权限
        isAgree = (boolean) XPreferenceUtil.getPreference(activity, "isAgree", false);
        if (!isAgree) {
            getPlatformInit(activity);
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (ContextCompat.checkSelfPermission(activity, android.Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED &&
                        ContextCompat.checkSelfPermission(activity, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {

                    Log.i("SdkManager", "初始化第三方sdk");
                    getPlatformInit(activity);
                } else {
                    getPlatformInit(activity);
                }
            } else {
                getPlatformInit(activity);
            }
        }
    }

    /**
     * Builds a PlatformInit from the current setting and platform. When it signals completion, the
     * platform gets onLiuLianInitComplete with mActivity, which is the field and not the activity
     * passed in here.
     */
    private void getPlatformInit(Activity activity) {
        new PlatformInit(activity, mBoRanSdkSetting, mPlatformSdk).initPlatform(
                new PlatformInit.OnLiuLianInitCompleteListener() {
                    @Override
                    public void onLiuLianInitComplete() {
                        if (mPlatformSdk != null) {
                            mPlatformSdk.onLiuLianInitComplete(mActivity, mBoRanSdkSetting);
                        }
                    }
                });
    }

    /**
     * Requests permissions through XXPermissions with unchecked(). Only a full grant runs the same
     * PlatformInit flow as getPlatformInit; a partial grant or a denial reports code 103 to
     * mOnInitListener, so initSDK must have stored that listener first.
     */
    private void getPermissions(Activity activity) {
        XXPermissions.with(activity)
                .unchecked()
                .request(new OnPermissionCallback() {

                    @Override
                    public void onGranted(List<String> permissions, boolean all) {
                        if (all) {
                            new PlatformInit(activity, mBoRanSdkSetting, mPlatformSdk).initPlatform(
                                    new PlatformInit.OnLiuLianInitCompleteListener() {
                                        @Override
                                        public void onLiuLianInitComplete() {
                                            if (mPlatformSdk != null) {
                                                mPlatformSdk.onLiuLianInitComplete(mActivity, mBoRanSdkSetting);

                                            }
                                        }
                                    });
                        } else {
                            mOnInitListener.callBack(103, "初始化失败，请检查是否有读外部存储的权限");
                        }
                    }

                    @Override
                    public void onDenied(List<String> permissions, boolean never) {
                        // On a permanent denial it also shows a toast and opens the system
                        // permission page before reporting the failure.
                        if (never) {
                            Toast.makeText(mActivity, "被永久拒绝授权，请手动授予权限", Toast.LENGTH_LONG).show();
                            // 如果是被永久拒绝就跳转到应用权限系统设置页面
                            XXPermissions.startPermissionActivity(activity, permissions);
                            mOnInitListener.callBack(103, "初始化失败，请检查是否有读外部存储的权限");
                        } else {
                            mOnInitListener.callBack(103, "初始化失败，请检查是否有读外部存储的权限");
                        }
                    }
                });
    }


    /**
     * Bottom dialog that cannot be dismissed with back. Agreeing saves isAgree as true and starts
     * platform init; declining saves false, finishes the activity and kills the process.
     */
    private void showSureDialog(final Activity activity, CallBackListener listener) {
        DcGameDailog dcGameDailog = new DcGameDailog(activity, Gravity.BOTTOM);

        dcGameDailog.setCancelable(false);
        dcGameDailog.setDialogListener(new DcGameDailog.GameDialogListener() {
            @Override
            public void onclick() {
                Log.i("SdkManager", "初始化第三方sdk");
                XPreferenceUtil.savePreference(activity, "isAgree", true);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (ContextCompat.checkSelfPermission(activity, android.Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED &&
                            ContextCompat.checkSelfPermission(activity, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                        getPlatformInit(activity);
                    } else {
                        getPlatformInit(activity);
                    }
                } else {
                    getPlatformInit(activity);
                }
            }

            @Override
            public void onCancelclick() {
                XPreferenceUtil.savePreference(activity, "isAgree", false);
                activity.finish();
                // Killing the process ends the whole app, so the game gets no callback after a
                // refusal.
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        });

        dcGameDailog.show();

        // Link handlers are attached after show(), because setView works on the
        // dialog's inflated views. Both links fall back to fixed URLs when the configured ones are
        // null.
        SpannableStringUtil.setView(activity, dcGameDailog, new SpannableStringUtil.SpannaListener() {
            @Override
            public void onUserAgreementClick() {
                if (HeiHeiConstat.user_agree != null) {
                    showAgreementDialog(activity, HeiHeiConstat.user_agree, "用户协议");
                } else {
                    showAgreementDialog(activity, "https://res.sdkhost.example/privacy/user_agree.html", "用户协议");
                }
            }

            @Override
            public void onPrivacyPolicyClick() {
                if (HeiHeiConstat.privacy != null) {
                    showAgreementDialog(activity, HeiHeiConstat.privacy, "隐私政策");
                } else {
                    showAgreementDialog(activity, "https://res.sdkhost.example/privacy/privacy.html", "隐私政策");
                }
            }
        });

    }

    /**
     * Full-screen dialog that shows the given URL in a WebView under the given title. Its layout,
     * style and view ids are looked up through UtilResources, so initResourcesContext must have
     * run first.
     */
    private void showAgreementDialog(Activity activity, String url, String title) {
        final Dialog dialog = new Dialog(activity, UtilResources.getStyleId("FullScreenDialogStyle"));
        dialog.setContentView(UtilResources.getLayoutId("melvenor_agreement_dialog_v2"));
        WebView webView = dialog.findViewById(UtilResources.getId("mywebview"));
        Button cancel = (Button) dialog.findViewById(UtilResources.getId("cancel"));
        TextView tv_logo = dialog.findViewById(UtilResources.getId("tv_logo"));
        tv_logo.setText(title);

        webView.loadUrl(url);
        //不用系统浏览器打开
        webView.setWebViewClient(new WebViewClient() {
            // Returning true after loading the URL in the same view keeps link taps inside the
            // dialog.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.loadUrl(url);
        dialog.setCancelable(false);
        dialog.show();
        // The window is stretched to fill the screen only after show().
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

    }

    /**
     * 用户登入
     *
     * @param activity 页面UI 上下文
     * @param listener 登录回调监听器
     */
    public void login(final Activity activity, CallBackListener listener) throws SDKCallbackListenerNullException {
        // The activity is stored before the listener check, so even a call that throws replaces
        // mActivity.
        mActivity = activity;
        if (listener == null) {
            throw new SDKCallbackListenerNullException("登录回调侦听器（listener）为空！");
        }
        // Stored before the checks, so every failure below is reported to this listener with code
        // 211.
        mOnLoginListener = listener;
        // judge first
        if (mBoRanSdkSetting == null
                || Utils.getInstance().isEmpty(mBoRanSdkSetting.getAppid())
                || Utils.getInstance().isEmpty(mBoRanSdkSetting.getAppkey())
                || Utils.getInstance().isEmpty(getChannel())
                || !InitDataContainer.getInstance().isInitSuc()) {
            mOnLoginListener.callBack(211, "未初始化SDK！");
            return;
        }
        // net
        if (!Utils.getInstance().checkNet(activity)) {
            mOnLoginListener.callBack(211, "网络不可用");
            return;
        }
        // bulltein
        String bulletinUrl = InitDataContainer.getInstance().getBulletinUrl();
        // With no bulletin the platform login starts at once; otherwise the bulletin is shown
        // first and login starts only when it closes.
        if (TextUtils.isEmpty(bulletinUrl)) {
            new PlatformLogin(activity, mBoRanSdkSetting, mPlatformSdk, mOnLoginListener).platformLogin();
        } else {
            new BulletinDialog(mActivity, bulletinUrl, new BulletinDialog.OnCloseListener() {
                @Override
                public void onClose() {
                    new PlatformLogin(activity, mBoRanSdkSetting, mPlatformSdk, mOnLoginListener).platformLogin();
                }
            }).show();
        }
    }

    /**
     * 用户登出
     *
     * @param activity 页面UI 上下文
     * @param listener 注销回调监听器
     */
    public void logOut(final Activity activity, CallBackListener listener) throws SDKCallbackListenerNullException {
        mActivity = activity;
        // Stored before the null check, so a call that throws leaves this field null. logOut makes
        // no init or network check of its own.
        mLogoutListener = listener;
        if (listener == null) {
            throw new SDKCallbackListenerNullException("注销回调侦听器（listener）为空！");
        }


        new PlatformLogout(activity,mBoRanSdkSetting, mPlatformSdk, mLogoutListener).platformLogout();
    }



    /**
     * pay
     *
     * @param activity UI THread context
     * @param gPayData 支付参数
     * @param callBackListener      支付结果回调
     */
    public void pay(final Activity activity,
                    PayData gPayData,
                    CallBackListener callBackListener) throws SDKCallbackListenerNullException {


        // Silent debounce with no callback. The time is stored before any other check, so even a
        // call that fails later opens a new window. Example: an accepted call at 10000 ms means a
        // call at 12000 is dropped and one at 13000 passes, since 3000 is not below the limit.
        if (System.currentTimeMillis() - mLastPayClickTime < PAY_CLICK_INTERVAL_TIME) {
            return;
        } else {
            mLastPayClickTime = System.currentTimeMillis();
        }
        if (callBackListener == null) {
            throw new SDKCallbackListenerNullException("回调侦听器（listener）为空");
        }
        // Failures are reported with code 222 in this order: init, activity, network, login.
        if (!InitDataContainer.getInstance().isInitSuc()) {
            callBackListener.callBack(222, "SDK未初始化成功");
            return;
        }
        if (activity == null) {
            callBackListener.callBack(222, "Context 上下文不存在");
            return;
        }
        mActivity = activity;
        // net
        if (!Utils.getInstance().checkNet(activity)) {
            callBackListener.callBack(222, "网络不可用");
            return;
        }
        // login
        boolean isLogin = UserCookies.getInstance(activity).isLogin();
        if (!isLogin) {
            callBackListener.callBack(222, "玩家未登录");
            return;
        }
        // Listener and order data are stored only after every check passes, right before
        // PlatformPay starts the platform payment.
        mOnPayListener = callBackListener;
        payData = gPayData;
        PlatformPay.getInstance().platformPay(activity);
    }

    /**
     * 成人信息校验接口，接口异步回调
     * @param activity  页面UI 上下文
     * @param listener  登录回调监听器
     */
    public void checkAge(final Activity activity, CallBackListener listener) throws SDKCallbackListenerNullException {
        // Uses the same gate as login, with code 211, then hands the listener to PlatformAdult,
        // which received the platform in initSDK.
        mActivity = activity;
        if (listener == null) {
            throw new SDKCallbackListenerNullException("登录回调侦听器（listener）为空！");
        }
        mOnCheckAgeListener = listener;
        // judge first
        if (mBoRanSdkSetting == null
                || Utils.getInstance().isEmpty(mBoRanSdkSetting.getAppid())
                || Utils.getInstance().isEmpty(mBoRanSdkSetting.getAppkey())
                || Utils.getInstance().isEmpty(getChannel())
                || !InitDataContainer.getInstance().isInitSuc()) {
            mOnCheckAgeListener.callBack(211, "未初始化SDK！");
            return;
        }
        // net
        if (!Utils.getInstance().checkNet(activity)) {
            mOnCheckAgeListener.callBack(211, "网络不可用");
            return;
        }
        //执行成人校验信息
        PlatformAdult.getInstance(activity).checkAge(listener);


    }

    /**
     * commint gameRoleInfo
     *
     * @param activity         UI上下文
     * @param gameRoleInfo     玩家角色信息
     * @param listener         玩家信息回调监听器
     */
    public void reportGameRole(final Activity activity,
                               final GameRoleInfo gameRoleInfo,
                               CallBackListener listener)
            throws SDKCallbackListenerNullException {

        if (listener == null) {
            throw new SDKCallbackListenerNullException("登录回调侦听器（listener）为空！");
        }
        // A null role also throws SDKCallbackListenerNullException, just like a null listener.
        if (gameRoleInfo == null) {
            throw new SDKCallbackListenerNullException("角色信息对象为空（gameRoleInfo）为空！");
        }
        if (!InitDataContainer.getInstance().isInitSuc()) {
            listener.callBack(103, "SDK未初始化成功");
            return;
        }
        // 服务器ID与角色ID都为"0"时不上报
        try{
            if (gameRoleInfo.getServerId().equals("0")&&gameRoleInfo.getRoleId().equals("0")){
                return;
            }
        }catch (Exception exception){
        }

        System.out.println("gameRoleInfo = " + gameRoleInfo.toString());
        // The role goes first to the SDK's own update task, with the listener, and then to the
        // platform without it.
        UpdateGameRoleTask.getInstance(activity).updateGameRole(listener, gameRoleInfo);
        if (mPlatformSdk != null) {
            mPlatformSdk.commitGameRole(activity, gameRoleInfo);
        }
    }

    /**
     * 显示BoRan浮动按钮
     *
     * @param activity
     */
    public void showFloatingButton(Activity activity) {
        if (!InitDataContainer.getInstance().isInitSuc()) {
            Log.i(SboRanSdkTag, "游戏SDK未初始化成功，不执行 showFloatingButton");
            return;
        }
        mActivity = activity;
        // Set before the permission checks, so a refused permission still lets onResume try again.
        isUserShowFloatingView = true;
        // When the login-channel lock is 1 or the default platform is in use, it first runs the
        // floating-window permission check and ignores any error from it.
        if (GameSdkManager.defaultSDK().getBoRanSdkSetting().getLockLoginChannelStatus() == 1 ||
                GameSdkManager.defaultSDK().getPlatformName().equals("yxchannelmain")){
            try {
                FloatWindowPermission.getInstance().checkFloatWindowPermission(mActivity);
            } catch (Exception ignored) {
            }
        }
        // Without the overlay permission nothing is shown and the platform is not told.
        boolean isOpen = new CheckAlertWindowsPermission().isGetAlertWindowsPermission(mActivity);
        if (!isOpen)//如果用户没赋予权限不显示
            return;
        // LiuLian hanlder
        handlerShowBoRanFloatingView(true);
        // refresh floating items
        if (mFloatingViewWindow != null) {
            mFloatingViewWindow.refItemsData();
        }

        // 如果配置了锁定渠道浮标，需要通知渠道
        if (mPlatformSdk == null || mBoRanSdkSetting == null) {
            return;
        }
        // The platform's own float view is shown only for lock status 2. With status 1 the SDK
        // view is used and the platform is skipped.
        if (mBoRanSdkSetting.getLockFloatingCannelStatus() != 2) {
            return;
        }
        mPlatformSdk.showFloatView(activity);
    }

    /**
     * 隐藏BoRan浮动按钮
     */
    public void hideFloatingButton() {
        if (!InitDataContainer.getInstance().isInitSuc()) {
            Log.i(SboRanSdkTag, "游戏SDK未初始化成功，不执行 hideFloatingButton");
            return;
        }
        // Clearing the flag after hiding stops onResume from bringing the button back.
        handlerShowBoRanFloatingView(false);
        isUserShowFloatingView = false;

        // 如果配置了锁定渠道浮标，需要通知渠道
        if (mPlatformSdk == null || mBoRanSdkSetting == null) {
            return;
        }
        if (mBoRanSdkSetting.getLockFloatingCannelStatus() != 2) {
            return;
        }
        // Uses the stored mActivity, because this method takes no activity.
        mPlatformSdk.closeFloatView(mActivity);
    }

    /**
     * Does nothing unless a setting exists with floating lock status 1. Showing also needs a
     * logged-in user and a floating item list; the window is created once and then reused for each
     * later show or hide.
     */
    public void handlerShowBoRanFloatingView(boolean show) {
        // BoRan hanlder
        final GameSdkSetting gPlatformSdkSetting = mBoRanSdkSetting;
        if (gPlatformSdkSetting != null
                && gPlatformSdkSetting.getLockFloatingCannelStatus() == 1) {
            if (show) {
                Log.i(SboRanSdkTag, "开始悬浮框调用");
                // is not login
                if (!UserCookies.getInstance(mActivity).isLogin()
                        || LoginDataContainer.getInstance().getFloatingItemList() == null) {
                    Log.i(SboRanSdkTag, "悬浮框调用异常:请先登录");
                    return;
                }
                // create popupwindow
                if (mFloatingViewWindow == null) {
                    mFloatingViewWindow = new FloatingViewWindow(mActivity);
                }
                mFloatingViewWindow.showFloatingView();
            } else {
                // Hiding before any window was created only writes a log line.
                if (mFloatingViewWindow == null) {
                    Log.i(SboRanSdkTag, "悬浮框隐藏失败（当前没有显示）");
                    return;
                }
                mFloatingViewWindow.hideFloatingView();
            }
        }
    }

    /**
     * SDK Lifecycle Activity - onCreate
     *
     * @param activity
     */
    public void onCreate(Activity activity) {
        Log.i(SboRanSdkTag, "SDK Lifecycle ->  onCreate");
        // Lifecycle calls can come before initSDK, so the platform is resolved here too and
        // initSDK later reuses it.
        if (mPlatformSdk == null) {
            mPlatformSdk = GameAutoSdkPlugin.getInstance().getAutoPlatformSdk();
        }
        if (mPlatformSdk != null && mPlatformSdk.getLifecycle() != null) {
            mPlatformSdk.getLifecycle().onCreate(activity, activity.getIntent());
        }

    }

    /**
     * SDK Lifecycle Activity - onStart
     *
     * @param activity
     */
    public void onStart(Activity activity) {
        Log.i(SboRanSdkTag, "SDK Lifecycle ->  onStart");
        if (mPlatformSdk != null && mPlatformSdk.getLifecycle() != null) {
            mPlatformSdk.getLifecycle().onStart(activity);
        }
    }


    /**
     * SDK Lifecycle Activity - onRestart
     *
     * @param activity
     */
    public void onRestart(Activity activity) {
        Log.i(SboRanSdkTag, "SDK Lifecycle -> onRestart");
        if (mPlatformSdk != null && mPlatformSdk.getLifecycle() != null) {
            mPlatformSdk.getLifecycle().onRestart(activity);
        }
    }

    /**
     * SDK Lifecycle Activity - onPause
     *
     * @param activity
     */
    public void onPause(Activity activity) {
        Log.i(SboRanSdkTag, "SDK Lifecycle ->  onPause");
        // Hides the SDK floating view without clearing isUserShowFloatingView, so onResume brings
        // it back.
        handlerShowBoRanFloatingView(false);
        if (mPlatformSdk != null && mPlatformSdk.getLifecycle() != null) {
            mPlatformSdk.getLifecycle().onPause(activity);
        }
    }

    /**
     * SDK Lifecycle Activity - onResume
     *
     * @param activity
     */
    public void onResume(Activity activity) {
        Log.i(SboRanSdkTag, "SDK Lifecycle -> onResume..." + " isUserShowFloatingView = " + isUserShowFloatingView);
        // Goes through showFloatingButton, so the init, permission and login checks run again on
        // each resume.
        if (isUserShowFloatingView) {
            showFloatingButton(activity);
        }
        if (mPlatformSdk != null && mPlatformSdk.getLifecycle() != null) {
            mPlatformSdk.getLifecycle().onResume(activity);
        }
    }

    /**
     * SDK Lifecycle Activity - onStop
     *
     * @param activity
     */
    public void onStop(Activity activity) {
        Log.i(SboRanSdkTag, "SDK Lifecycle ->  onStop");
        if (mPlatformSdk != null && mPlatformSdk.getLifecycle() != null) {
            mPlatformSdk.getLifecycle().onStop(activity);
        }
    }

    /**
     * SDK Lifecycle Activity - onDestroy，释放SDK持有的对象
     *
     * @param activity
     */
    public void onDestroy(Activity activity) {
        Log.i(SboRanSdkTag, "SDK Lifecycle ->  onDestroy");
        if (mPlatformSdk != null && mPlatformSdk.getLifecycle() != null) {
            mPlatformSdk.getLifecycle().onDestroy(activity);
        }

        // Clears the held references so the activity and listeners can be collected. The static
        // channel, adid and payData stay as they were.
        mActivity = null;
        mOnInitListener = null;
        mOnLoginListener = null;
        mOnLogoutListener = null;
        mOnPayListener = null;
        this.mPlatformSdk = null;
        // Once this is null, callers that kept the old reference still see its cleared fields,
        // while defaultSDK() returns a new instance.
        sdkManager = null;
        mOnCheckAgeListener = null;
        UtilResources.destroy();

    }

    /**
     * This is called for activities that set launchMode to "singleTask" or "singleTop" in its manifest, or if a client used the  FLAG_ACTIVITY_SINGLE_TOP flag when calling startActivity(Intent).
     *
     * @param activity
     * @param intent
     */
    public void onNewIntent(Activity activity, Intent intent) {
        Log.i(SboRanSdkTag, "SDK Lifecycle ->  onNewIntent");
        if (mPlatformSdk != null && mPlatformSdk.getLifecycle() != null) {
            mPlatformSdk.getLifecycle().onNewIntent(activity, intent);
        }
    }

    /**
     * SDK Lifecycle Activity - onActivityResult
     *
     * @param activity
     * @param requestCode
     * @param resultCode
     * @param data
     */
    public void onActivityResult(Activity activity,
                                 int requestCode,
                                 int resultCode,
                                 Intent data) {
        Log.i(SboRanSdkTag, "SDK Lifecycle ->  onActivityResult");
        if (mPlatformSdk != null && mPlatformSdk.getLifecycle() != null) {
            mPlatformSdk.getLifecycle().onActivityResult(activity, requestCode, resultCode, data);
        }
    }

    /**
     * SDK Lifecycle Activity - onRequestPermissionsResult
     *
     * @param activity
     * @param requestCode
     * @param permissions
     * @param grantResults
     */
    public void onRequestPermissionsResult(Activity activity, int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {
        Log.i(SboRanSdkTag, "SDK Lifecycle ->  onRequestPermissionsResult");
        if (mPlatformSdk != null && mPlatformSdk.getLifecycle() != null) {
            mPlatformSdk.getLifecycle().onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
        }
        for (int item : grantResults) {
        }
    }

    /**
     * Works before or after initSDK: if the platform is already known it is told now, otherwise
     * initSDK forwards the listener later.
     */
    public void setOnLogoutListener(CallBackListener onLogoutListener) {
        Log.i(SboRanSdkTag, "SDK ->  setOnLogoutListener");
        mOnLogoutListener = onLogoutListener;
        // notice third SDK
        if (mPlatformSdk != null) {
            mPlatformSdk.setOnLogoutListener(onLogoutListener);
        }
    }

    public boolean exitGame(Activity activity, int keyCode, KeyEvent event, CallBackListener callBackListener) {
        Log.i(SboRanSdkTag, "SDK ->  exitGame keyCode = " + keyCode);
        // A back-key press, or keyCode 0 with a null event for a programmatic exit, triggers the
        // exit flow. Without a platform SDK the listener gets 243 and false is returned. A null
        // event with a non-zero keyCode makes the check throw.
        if ((keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) ||
                (keyCode == 0 && event == null)) {
            if (mPlatformSdk != null) {
                return mPlatformSdk.exitGame(activity, keyCode, event, callBackListener);
            } else if (callBackListener != null) {
                callBackListener.callBack(243, null);
                return false;
            }
        }
        // Any other key, or a back action other than down, returns false so the event counts as
        // unhandled.
        return false;
    }

    /**
     * Null until initSDK has run initChannel; login and checkAge treat an empty value as not
     * initialised.
     */
    public static String getChannel() {
        return mChannel;
    }

    public static String getAdid() {
        return mAdid;
    }

    public GameSdkSetting getBoRanSdkSetting() {
        return mBoRanSdkSetting;
    }

    public CallBackListener getOnInitListener() {
        return mOnInitListener;
    }

    public CallBackListener getOnLoginListener() {
        return mOnLoginListener;
    }

    public CallBackListener getOnPayListener() {
        return mOnPayListener;
    }

    public CallBackListener getOnLogoutListener() {
        return mOnLogoutListener;
    }

    public String getPlatformName() {
        return mPlatformName;
    }

    /**
     * 初始化channel信息，格式为 "adid||channel" 时拆分出渠道标识
     */
    private void initChannel() {
        mChannel = ApkChannelHelper.getChannel(mActivity);
        if (mChannel != null) {
            // Example: "ad01||ch7" gives separator index 4, channel "ch7" (from index 6, trimmed)
            // and adid "ad01". Splitting at the last separator turns "a||b||c" into adid "a||b"
            // and channel "c". Only the channel part is trimmed.
            if (mChannel.contains("||")) {
                int separatorIndex = mChannel.lastIndexOf("||");
                String channel = mChannel.substring(separatorIndex + 2).trim();
                mAdid = mChannel.substring(0, separatorIndex);
                mChannel = channel;
                Log.i("init mChannel = ", mChannel);
                Log.i("init mAdid = ", mAdid);
            }
        }
        // A null channel, or an empty channel part such as in "ad01||", falls back to the platform
        // name.
        if (TextUtils.isEmpty(mChannel)) {
            mChannel = mPlatformName;
        }
    }


}
