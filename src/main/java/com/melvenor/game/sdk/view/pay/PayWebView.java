/*
 * Loads the payment web page and bridges it to the SDK's pay callbacks. The constructor copies the
 * order details from the bundle and configures the WebView. It then builds a signed URL that
 * carries the login token's session parameters and loads it. Scripts on the page call into
 * JSInterfaceObj under the name appAndroidJS. A cancel reports code 221 and a success reports code
 * 223 with the order number; both finish the activity. Bridge work that touches views is posted to
 * mHandler, which is bound to the thread that built this view. The back key cancels the payment on
 * the home page and steps back in page history elsewhere.
 */
package com.melvenor.game.sdk.view.pay;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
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

import com.melvenor.game.common.util.UtilResources;
import com.melvenor.game.sdk.GameSdkManager;
import com.melvenor.game.sdk.data.LoginDataContainer;
import com.melvenor.game.sdk.task.NewFetchSdkUrlParams;
import com.melvenor.game.sdk.task.PayPlatformCallBackListener;
import com.melvenor.game.sdk.task.alipay.Alipay;
import com.melvenor.game.sdk.util.SdkUrl;
import com.melvenor.game.sdk.util.Utils;
import com.melvenor.game.sdk.view.center.BindIdentifyDialog;
import com.melvenor.game.sdk.view.web.BoRanWebChromeClient;
import com.melvenor.game.sdk.view.web.BoRanWebViewClient;
import com.melvenor.game.sdk.view.web.BoRanWebViewDownLoadListener;

import java.util.Map;

/**
 * 功能描述: Pay的WebView内容
 */

public class PayWebView extends WebView {

    public static final int PAY_COIN = 1;
    /**
     * Passed to doAlipay as the payment type for game purchases.
     */
    public static final int PAY_GAME = 2;
    /**
     * The no-argument Handler binds to the Looper of the constructing thread; JavascriptInterface
     * methods run off that thread, so their UI work is posted here.
     */
    private Handler mHandler = new Handler();

    private Activity mActivity;

    private float mMoney;
    private String mProductName;
    private String mExtInfo;
    private String mServerId;
    private String mRoleId;
    private String mRoleName;
    private ClipboardManager mClipboardManager;

    public PayWebView(final Activity activity, Bundle bundle) {
        super(activity);
        this.mActivity = activity;

        // These keys match the extras PayGameUserEnterView puts into the payment intent.
        mMoney = bundle.getFloat("KEY_MONEY");
        mProductName = bundle.getString("KEY_PRDUCTNAME");
        mExtInfo = bundle.getString("KEY_EXTINFO");
        mServerId = bundle.getString("KEY_SERVERID");
        mRoleId = bundle.getString("KEY_ROLEID");
        mRoleName = bundle.getString("KEY_ROLENAME");
        this.mClipboardManager = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);

        initView();
        // genUrl returns an empty string and shows a toast when no login token is stored.
        String url = genUrl();
        try {
            // Extra info starting with "pay2" switches the home page file to its "2" variant. A
            // null mExtInfo throws here; the catch below logs it, and the URL loads without the
            // switch or the debug log.
            if (mExtInfo.startsWith("pay2")) {
                url = url.replace("index_6lyx_init_home.html", "index_6lyx_init_home2.html");
            }
            if (GameSdkManager.defaultSDK().getBoRanSdkSetting().isDEBUG()) {
                Log.i(GameSdkManager.SboRanSdkTag, "支付url：" + url);
            }
        } catch (Exception e) {
            Log.i(GameSdkManager.SboRanSdkTag, "支付页面检查DEBUG：" + e.getMessage());
        }
        loadUrl(url);
    }

    private void initView() {
        configWebView();
    }

    private void configWebView() {
        this.setVerticalScrollBarEnabled(false);
        this.setHorizontalScrollBarEnabled(false);
        WebSettings webSettings = this.getSettings();
        // 不保存表单数据
        webSettings.setSaveFormData(false);
        webSettings.setUseWideViewPort(true);
        webSettings.setAllowFileAccess(true);
        // JavaScript must be on for the page to reach the appAndroidJS bridge.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setBuiltInZoomControls(false);
        // No caching, together with the clears below, so each load fetches the page fresh with no
        // earlier history or form data.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setDomStorageEnabled(true);
        this.requestFocus();
        this.clearCache(true);
        this.clearHistory();
        this.clearFormData();

        this.setWebChromeClient(new BoRanWebChromeClient(mActivity));
        this.setWebViewClient(new BoRanWebViewClient(mActivity, false, false));
        this.setDownloadListener(new BoRanWebViewDownLoadListener(mActivity));
        this.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the back key's down event is handled and consumed; every other key event
                // passes through.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {////监听键盘上返回按钮

                    try {
                        // Both home page variants contain this text, so back on either one cancels
                        // the payment. A null getUrl throws into the catch and is only logged.
                        if (getUrl().contains("_6lyx_init_home")) {
                            new JSInterfaceObj().payCancel();
                        } else {
                            System.out.println("触发返回");
                            loadUrl("javascript:history.back()");
                        }
                    } catch (Exception e) {
                        Log.i(GameSdkManager.SboRanSdkTag, "判断官方地址失败：" + e.getMessage());
                    }

                    return true;
                }
                return false;
            }
        });
        // Page scripts call the methods below through the global name appAndroidJS.
        this.addJavascriptInterface(new JSInterfaceObj(), "appAndroidJS");
    }

    /**
     * Starts from the shared SDK parameters and adds the order fields. orderMoney is the float's
     * String.valueOf form, so 12.34f is sent as "12.34". genParamsStr joins them into a query
     * string signed with the given key.
     */
    private String genUrl() {
        String loginToken = LoginDataContainer.getInstance().getUserToken();
        if (TextUtils.isEmpty(loginToken)) {
            Utils.getInstance().toast(mActivity, "没有登录");
            return "";
        }
        Map<String, String> params = new NewFetchSdkUrlParams(mActivity).fetchParams(null);
        params.put("serverId", mServerId);
        params.put("orderMoney", String.valueOf(mMoney));
        params.put("roleId", mRoleId);
        params.put("roleName", mRoleName);
        params.put("product", mProductName);
        params.put("extInfo", mExtInfo);

        return LoginDataContainer.getInstance().getPayWebViewUrl() + "?" + SdkUrl.genParamsStr(params, "YOUR_SIGN_KEY");
    }

    /**
     * finish is posted to mHandler, so it runs on the handler's thread even when close is called
     * from elsewhere.
     */
    public void close() {
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                mActivity.finish();
            }
        });
    }

    /**
     * Reports success code 223 with the page's order number, then closes the payment activity.
     */
    private void callBackSuccess(String orderNum) {
        GameSdkManager.defaultSDK().getOnPayListener().callBack(223, orderNum);
        mActivity.finish();
    }

    /**
     * 添加注入sdk的js对象
     */
    class JSInterfaceObj {

        // js中调用这个方法
        @JavascriptInterface
        public void payCancel() {
            System.out.println("取消支付");
            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    GameSdkManager.defaultSDK().getOnPayListener().callBack(221,
                            mActivity.getResources().getString(UtilResources.getStringId("nzw_pay_cancel")));
                    mActivity.finish();
                }
            });
        }

        // 支付成功
        @JavascriptInterface
        public void paySuccess(final String orderNum) {
            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    callBackSuccess(orderNum);
                }
            });
        }

        // 检查是否安装微信
        @JavascriptInterface
        public void haveWeChat() {
            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    // Calls the page's haveWeChat function with 1 when the com.tencent.mm package
                    // is installed and 2 when it is not, for example "javascript: haveWeChat(1)".
                    String callback = "javascript: haveWeChat(";
                    if (checkApkExist(mActivity, "com.tencent.mm")) {
                        callback += "1";
                    } else {
                        callback += "2";
                    }
                    callback += ")";
                    loadUrl(callback);
                }
            });
        }

        // 支付宝支付
        @JavascriptInterface
        public void androidAliPay(String payTitle, String payAmount, String outTradeNo) {
            // Only callback code 1 counts as success, and its msg is passed on as the order
            // number; any other code does nothing here.
            new Alipay(mActivity).doAlipay(payTitle, payAmount, outTradeNo, PAY_GAME, new PayPlatformCallBackListener() {

                @Override
                public void callBack(int code, String msg) {
                    if (code == 1) {
                        callBackSuccess(msg);
                    }
                }
            });
        }

        // 返回
        @JavascriptInterface
        public void webGoBack() {
            System.out.println("调用了GoBack");
            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    // Steps back only when the WebView has history; otherwise the call does
                    // nothing.
                    if (canGoBack()) {
                        PayWebView.super.goBack();
                    }
                }
            });
        }

        @JavascriptInterface
        //复制文字
        public void copyText(final String content) {
            // Uses a new main-looper handler rather than mHandler, so the clipboard write and the
            // toast run on the main thread.
            Handler mainHandler = new Handler(Looper.getMainLooper());
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    mClipboardManager.setPrimaryClip(ClipData.newPlainText(null, content));
                    Toast.makeText(mActivity, "内容复制成功", Toast.LENGTH_SHORT).show();
                }
            });
        }

        @JavascriptInterface
        public void bindIdentify() {
            Handler mainHandler = new Handler(Looper.getMainLooper());
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    new BindIdentifyDialog(mActivity).show();
                }
            });
        }
    }

    /**
     * Returns true when the package manager finds the application; null, empty and unknown names
     * return false.
     */
    private boolean checkApkExist(Context context, String packageName) {
        if (packageName == null || "".equals(packageName))
            return false;
        try {
            context.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
