/*
 * A WebView for an Activity that sets its settings, clients and download listener and then loads
 * the given URL at construction. It exposes a JavaScript bridge named appAndroidJS. Page script
 * calls the bridge to close the activity, log out, update a stored password, start a payment, go
 * back, check for an installed app or copy text. Bridge methods post their work to the main
 * thread, and payment and app-check results go back to the page as javascript: URLs that call page
 * functions. The host must forward onActivityResult here so the chrome client gets file-chooser or
 * similar results.
 */
package com.melvenor.game.sdk.view;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;

import com.melvenor.game.common.code.impl.MD5Encode;
import com.melvenor.game.sdk.GameSdkManager;
import com.melvenor.game.sdk.data.LoginHistoryService;
import com.melvenor.game.sdk.task.PayPlatformCallBackListener;
import com.melvenor.game.sdk.task.alipay.Alipay;
import com.melvenor.game.sdk.util.UserCookies;
import com.melvenor.game.sdk.util.Utils;
import com.melvenor.game.sdk.view.pay.PayWebView;
import com.melvenor.game.sdk.view.web.BoRanWebChromeClient;
import com.melvenor.game.sdk.view.web.BoRanWebViewClient;
import com.melvenor.game.sdk.view.web.BoRanWebViewDownLoadListener;

public class CommonWebView extends WebView {

    private Activity mActivity;
    private String mUrl;
    private BoRanWebChromeClient mBoRanWebChromeClient;
    private ClipboardManager mClipboardManager;

    public CommonWebView(Activity activity, String url) {
        super(activity);
        mActivity = activity;
        mUrl = url;

        // Fetched once and reused by the bridge's copyText.
        mClipboardManager = (ClipboardManager) mActivity.getSystemService(Activity.CLIPBOARD_SERVICE);


        initView();
    }

    /**
     * Configuration comes before loadUrl, so the clients and the bridge are in place when the
     * first page loads.
     */
    private void initView() {
        configWebView();
        loadUrl(mUrl);
    }

    private void configWebView() {
        //去掉滚动条
        setVerticalScrollBarEnabled(false);
        setHorizontalScrollBarEnabled(false);

        //全局的一些配置可以写在这里
        WebSettings webSettings = getSettings();
        webSettings.setSaveFormData(false);
        webSettings.setUseWideViewPort(true);
        webSettings.setAllowFileAccess(true);
        // JavaScript must be on for the appAndroidJS bridge and for the javascript: callbacks sent
        // back to the page.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setBuiltInZoomControls(false);
        // Together with the clearCache call below, this makes pages load from the network instead
        // of the cache.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setDomStorageEnabled(true);//启用DOM存储

        // Kept in a field so onActivityResult can pass results to it.
        mBoRanWebChromeClient = new BoRanWebChromeClient(mActivity);
        setWebChromeClient(mBoRanWebChromeClient);
        setWebViewClient(new BoRanWebViewClient(mActivity, true, true));

        setDownloadListener(new BoRanWebViewDownLoadListener(mActivity));

        setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the back key's down event is handled, so one press acts once. The key-up
                // event falls through with false.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                    // A page whose URL contains this marker acts as the root page: back closes the
                    // activity instead of navigating.
                    if (getUrl().contains("_6lyx_init_home")) {
                        mActivity.finish();
                    } else {

                        goBack();
                    }
                    return true;
                }
                return false;
            }

        });


        // Focus is requested so the key listener above receives the back key.
        requestFocus();
        clearCache(true);//清除webview缓存
        clearHistory();//清除浏览记录
        clearFormData(); //清除表单数据
        // Page script reaches the inner class's annotated methods through the global object
        // appAndroidJS.
        addJavascriptInterface(new JSInterfaceObj(), "appAndroidJS");
    }

    /**
     * Must be called from the host Activity's onActivityResult, or results meant for the chrome
     * client are lost.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (mBoRanWebChromeClient != null)
            mBoRanWebChromeClient.onActivityResult(requestCode, resultCode, data);
    }


    class JSInterfaceObj {

        @JavascriptInterface
        public void exitWebView() {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (mActivity != null) {
                        mActivity.finish();
                    }
                }
            });

        }

        @JavascriptInterface
        public void userExit() {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (mActivity != null) {

                        //如果是横屏，退出竖屏
                        if (GameSdkManager.defaultSDK().getBoRanSdkSetting().getOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                            mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                        }

                        // User info is cleared and code 215 is reported only when a logout
                        // listener is set. The activity is finished either way.
                        if (GameSdkManager.defaultSDK().getOnLogoutListener() != null) {
                            //清理数据
                            UserCookies.getInstance(mActivity).clearUserInfo();
                            GameSdkManager.defaultSDK().getOnLogoutListener().callBack(215, "注销");
                        }
                        mActivity.finish();
                    }
                }
            });

        }

        @JavascriptInterface
        public void changeAccount() {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (mActivity != null) {

                        //如果是横屏，退出竖屏
                        if (GameSdkManager.defaultSDK().getBoRanSdkSetting().getOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                            mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                        }

                        if (GameSdkManager.defaultSDK().getOnLogoutListener() != null) {
                            //清理数据
                            UserCookies.getInstance(mActivity).clearUserInfo();
                            GameSdkManager.defaultSDK().getOnLogoutListener().callBack(215, "注销");
                        }
                        mActivity.finish();
                    }
                }
            });
        }

        @JavascriptInterface
        public void onPwdChange(String account, String pwd) {
            // An empty account or password is ignored before anything is posted.
            if (!TextUtils.isEmpty(account) && !TextUtils.isEmpty(pwd)) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (mActivity != null) {
                            if (UserCookies.getInstance(mActivity).isLogin()) {
                                // Only the currently logged-in account can change its password.
                                // The new password is hashed together with the device id before it
                                // is stored.
                                if (UserCookies.getInstance(mActivity).getAccount().equals(account)) {
                                    // 进行修改
                                    String finalNewPwd = new MD5Encode().authEncode(pwd, Utils.getInstance().getDeviceId(mActivity));
                                    UserCookies.getInstance(mActivity).pwdChange(finalNewPwd);
                                    // If the login history update fails, the exception is only
                                    // printed, and the password already saved in UserCookies stays
                                    // changed.
                                    try {
                                        LoginHistoryService loginHistoryService = new LoginHistoryService(mActivity);
                                        loginHistoryService.updatePwd(account, finalNewPwd);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }

                    }
                });
            }

        }

        @JavascriptInterface
        public void identityAuthenticationCallBack(int code) {
            Log.d("JSInterfaceObj", "code:" + code);
        }

        @JavascriptInterface
        public void androidAliPay(String productName, String money, String orderNum) {
            // All three values must be non-empty, or no payment starts.
            if (!TextUtils.isEmpty(productName) && !TextUtils.isEmpty(money) && !TextUtils.isEmpty(orderNum)) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // Pays as PAY_COIN. A callback code of 1 calls the page's paySuccess, and
                        // any other code calls payFail, each with the order number passed as a
                        // quoted literal.
                        new Alipay(mActivity).doAlipay(productName, money, orderNum, PayWebView.PAY_COIN, new PayPlatformCallBackListener() {
                            @Override
                            public void callBack(int code, String msg) {
                                if (code == 1) {
                                    loadUrl("javascript: paySuccess(" + toJsString(orderNum) + ")");
                                } else {
                                    //错误提示
                                    loadUrl("javascript: payFail(" + toJsString(orderNum) + ")");
                                }
                            }
                        });
                    }
                });

            }
        }

        @JavascriptInterface
        public void webGoBack() {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    // Goes back only when history exists. super.goBack calls WebView's method
                    // directly, not through this class.
                    if (canGoBack()) {
                        CommonWebView.super.goBack();
                    }
                }
            });
        }

        @JavascriptInterface
        public void haveWeChat() {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    // Sends 1 to the page's haveWeChat function if the named package is installed,
                    // otherwise 2.
                    loadUrl("javascript: haveWeChat(" + (checkApkExist(mActivity, "com.tencent.mm") ? 1 : 2) + ")");
                }
            });
        }


        @JavascriptInterface
        public void copyText(final String content) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    // Copies the text as a plain-text clip with no label, then confirms with a
                    // short toast.
                    mClipboardManager.setPrimaryClip(ClipData.newPlainText(null, content));
                    Toast.makeText(mActivity, "内容复制成功", Toast.LENGTH_SHORT).show();
                }
            });
        }

    }

    private static String toJsString(String value) {
        StringBuilder sb = new StringBuilder("\"");
        for (char c : value.toCharArray()) {
            if (c < 128 && Character.isLetterOrDigit(c)) {
                sb.append(c);
            } else {
                sb.append(String.format("\\u%04x", (int) c));
            }
        }
        return sb.append('"').toString();
    }

    /**
     * @param context    上下文
     * @param packageStr 跳转包名
     * @return true:已安装  ,     false:未安装
     */
    private boolean checkApkExist(Context context, String packageStr) {
        // A null or empty package name returns false without querying the PackageManager.
        if (packageStr == null || "".equals(packageStr))
            return false;
        try {
            context.getPackageManager().getApplicationInfo(packageStr, PackageManager.GET_META_DATA);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            // NameNotFoundException is the PackageManager's signal that the package is not
            // installed.
            return false;
        }
    }
}
