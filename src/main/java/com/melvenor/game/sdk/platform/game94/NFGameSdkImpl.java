/*
 * Adapts the kyzh channel library to the IPlatformSdk contract by turning the library's success
 * and error callbacks into numeric status codes. The codes are 1/2 for init, 3/5 for login, 6/8
 * for pay, 10 for verification, 215 for logout and 241 for exit. The init, login, pay and
 * verification calls each store the caller's PlatformCallBackListener in their own field.
 * initPlatformSdk must run first, because it loads NFGameData and creates the object returned by
 * getLifecycle. Login has two stages: the library's token goes to the server check in loginCheck,
 * and only a response with code 1 gives status 3 with the uid. Logout results go to the listener
 * given through setOnLogoutListener.
 */
package com.melvenor.game.sdk.platform.game94;

import android.app.Activity;
import android.util.Log;
import android.view.KeyEvent;

import com.kyzh.sdk2.init.KyzhLib;
import com.kyzh.sdk2.listener.AccountListener;
import com.kyzh.sdk2.listener.GuestLoginListener;
import com.kyzh.sdk2.listener.InitListener;
import com.kyzh.sdk2.listener.LogoutListener;
import com.kyzh.sdk2.listener.PayListener;
import com.melvenor.game.common.TwitterRestClient;
import com.melvenor.game.sdk.CallBackListener;
import com.melvenor.game.sdk.GameSdkSetting;
import com.melvenor.game.sdk.data.bean.GameRoleInfo;
import com.melvenor.game.sdk.platform.IPlatformSdk;
import com.melvenor.game.sdk.platform.IPlatformSdkLifecycle;
import com.melvenor.game.sdk.platform.PayData;
import com.melvenor.game.sdk.platform.PlatformCallBackListener;
import com.melvenor.game.sdk.task.SdkAsyncHttpStandardResponseHandler;
import com.melvenor.game.sdk.util.SboRanApplicationUtils;
import com.melvenor.game.sdk.util.SdkUrl;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 重写平台接口方法
 */
public class NFGameSdkImpl implements IPlatformSdk {
     /**
      * Created anew on each initPlatformSdk call, so getLifecycle returns null until init has run.
      */
     private NFGameLifecycleImpl mPlatformLifecycleImpl;
    private Activity mActivity;
    private PlatformCallBackListener mInitPlatformCallBackListener; //初始化PlatformCallBackListener
    private PlatformCallBackListener mLoginPlatformCallBackListener; //登录PlatformCallBackListener
    private PlatformCallBackListener mPayPlatformCallBackListener;   //支付PlatformCallBackListener
    private PlatformCallBackListener mVerPlatformCallBackListener;   //验证PlatformCallBackListener
    private CallBackListener mOnExitGameListener;   //退出游戏CallBackListener
    /**
     * Set only by setOnLogoutListener and read when logout succeeds, so it must be set before a
     * logout completes.
     */
    private CallBackListener mLogOutPlatformCallBackListener;

    private String appId;
    private static final String TAG = "lequwan_SDK";
    private String json;


    /**
     * The config and the application utility's onCreate are loaded only while NFGameData.appId is
     * null, so repeated init calls reuse the first values. If the ini has no appId line, they run
     * again on every call. KyzhLib.init then gets appId, loginKey and payKey straight from the
     * static fields, which may be null. Success reports 1 and error reports 2.
     */
    @Override
    public void initPlatformSdk(final Activity activity, GameSdkSetting gameSdkSetting, PlatformCallBackListener platformCallBackListener) {
        this.mActivity = activity;
        mInitPlatformCallBackListener = platformCallBackListener;  //初始化
        mPlatformLifecycleImpl = new NFGameLifecycleImpl();
        Log.i(TAG, "初始化1");
        if (NFGameData.appId == null) {
            try {
                NFGameData.initData(activity);
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Still runs when initData threw, because the catch above only logs.
            SboRanApplicationUtils.onCreate(activity.getApplication());
        }

        //初始化成功状态码为1
        KyzhLib.init(activity, NFGameData.appId, NFGameData.loginKey, NFGameData.payKey, true, true, new InitListener() {
            @Override
            public void success() {
                //初始化成功
                mInitPlatformCallBackListener.callBack(1, "初始化成功", false);
            }

            @Override
            public void error() {
                //失败
                mInitPlatformCallBackListener.callBack(2, "渠道SDK初始化失败", false);
            }
        });
    }

    /**
     * On library success, the uid and token go to loginCheck, which picks 3 or 5. On library
     * error, 5 is reported with the library's own message. An exception thrown directly by
     * startLogin is only logged, and the listener is never called.
     */
    @Override
    public void loginPlatformSdk(final Activity activity, GameSdkSetting gameSdkSetting, PlatformCallBackListener platformCallBackListener) {
        this.mActivity = activity;
        mLoginPlatformCallBackListener = platformCallBackListener; //登录

        try {
            System.out.println("调用登陆");
            KyzhLib.startLogin(new AccountListener() {
                @Override
                public void success(String token, String uid) {
                    //成功后显示回执消息
                    Log.e("success: ", uid);
                    //渠道登录验证，通过后回调状态码为3
                    loginCheck(activity,uid,token);
                }

                @Override
                public void error(String error) {
                    //失败后显示回执消息
                    Log.e("success: ", error);
                    mLoginPlatformCallBackListener.callBack(5, error, false);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * The order number is passed both as the CP trade number and as the last argument. Empty role
     * and server ids are sent as "NULL". Success reports 6 and error reports 8.
     */
    @Override
    public void payPlatformSdk(final Activity activity, PayData payData, GameSdkSetting gameSdkSetting, PlatformCallBackListener platformCallBackListener) {
        this.mActivity = activity;
        mPayPlatformCallBackListener = platformCallBackListener;
        String cp_trade_no = payData.getBoRanOrderNum();
        // 金额取整数部分
        String money = String.valueOf((int) payData.getMoney());
        String serverId = payData.getServerId();
        String roleId = payData.getRoleId();
         // TextNULL calls equals on its argument, so the role and server ids must be non-null
         // here.
         roleId = TextNULL(roleId);
        serverId = TextNULL(serverId);
        TextNULL(payData.getServerName());
        TextNULL(payData.getPartyName());
        TextNULL(payData.getProductDec());
        TextNULL(payData.getRoleName());
        TextNULL(payData.getBoRanOrderNum());
        TextNULL(payData.getRoleLevel());
        KyzhLib.startPay(activity, cp_trade_no, serverId, money, roleId,cp_trade_no , new PayListener() {
            @Override
            public void success(String cpOrder) {
                //成功后回调
                mPayPlatformCallBackListener.callBack(6, "支付成功", false);
            }

            @Override
            public void error(String error) {
                //失败后回调
                mPayPlatformCallBackListener.callBack(8, "支付失败", false);
            }
        });

    }
    /**
     * Turns an empty string into the literal "NULL" and returns any other text unchanged. A null
     * argument throws NullPointerException.
     */
    private String TextNULL(String text) {
        if (text.equals("")||text.isEmpty()){
            text="NULL";
        }
        return text;
    }
    /**
     * Sends role name, role id, level, fighting capacity, server id and server name in that order,
     * each through TextNULL. Both outcomes of the listener are ignored, so the caller gets no
     * result.
     */
    @Override
    public void commitGameRole(final Activity activity, GameRoleInfo roleInfo) {
        this.mActivity = activity;
        KyzhLib.pushRoleInfo(TextNULL(roleInfo.getRoleName()), TextNULL(roleInfo.getRoleId()), TextNULL( roleInfo.getRoleLevel()), TextNULL( roleInfo.getFightingCapacity()), TextNULL(roleInfo.getServerId()), TextNULL( roleInfo.getServerName()), new GuestLoginListener() {

            @Override
            public void success() {

            }

            @Override
            public void error(String error) {

            }
        });
    }


    @Override
    public void checkAge(Activity activity, GameSdkSetting gameSdkSetting, PlatformCallBackListener platformCallBackListener) {
        // 实名验证：直接回调平台码10（PlatformAdult 转为 261）
        Log.i(TAG, "研发获取身份信息:"+json);

        // The listener is called synchronously, before this method returns.
        mVerPlatformCallBackListener = platformCallBackListener;
        // Real-name verification always reports 10 (adult, "4") without asking the platform.
        mVerPlatformCallBackListener.callBack(10, "4", false);
    }

    /**
     * Asks the library to log off and always returns false; keyCode and keyEvent are not examined.
     * On success it reports 241 and then ends the process. On error it only logs and does not call
     * the listener.
     */
    @Override
    public boolean exitGame(Activity activity, int keyCode, KeyEvent keyEvent, final CallBackListener onExitGameListener) {
        /**
         *回调状态码为241
         **/
        mOnExitGameListener = onExitGameListener;
        System.out.println("调用退出");
        KyzhLib.LogoffAmount(new GuestLoginListener() {

            @Override
            public void success() {
                onExitGameListener.callBack(241, "退出账号");
                // Exits right after the callback, so the listener must finish its work
                // synchronously.
                System.exit(0);
            }

            @Override
            public void error(String s) {
                Log.e(TAG, "error: "+s );
            }
        });
        return false;
    }

    @Override
    public void setOnAuthenticationListener(CallBackListener onAuthenticationListener) {
    }

    @Override
    public void setOnLogoutListener(CallBackListener onLogoutListener) {
        mLogOutPlatformCallBackListener = onLogoutListener;

    }

    /**
     * The listener passed in here is not called. Success goes to the listener from
     * setOnLogoutListener with 215, and errors are dropped.
     */
    @Override
    public void logOutPlatformSdk(final CallBackListener onLogoutListener) {
        KyzhLib.logOut(new LogoutListener() {
            @Override
            public void success() {
                //注销成功，回调状态码为215
                Log.e("TAG", "success: ");
                mLogOutPlatformCallBackListener.callBack(215, "注销成功");
            }

            @Override
            public void error(String error) {
                //失败
            }
        });
    }

    @Override
    public void onLiuLianInitComplete(Activity activity, GameSdkSetting gameSdkSetting) {
    }


    @Override
    public void showFloatView(Activity activity) {
    }

    @Override
    public void closeFloatView(Activity activity) {
    }


    @Override
    public IPlatformSdkLifecycle getLifecycle() {
        return mPlatformLifecycleImpl;
    }

    /**
     * Fixed channel identifiers; the activity argument is not read.
     */
    @Override
    public String getPlatformName(Activity activity) {
        return "jiusiwan";
    }

    @Override
    public String getPayWayCode(Activity activity) {
        return "jiusiwan_sdk";
    }

    @Override
    public boolean hasSplashPage() {
        return true;
    }

    /**
     * 渠道登录验证接口
     */

    private void loginCheck(final Activity activity, final String uid, String token) {
        // The token is posted as "sessionid", and the result goes to the login listener. Code 1
        // gives 3 with the uid. Any other code, an unparsable body or an HTTP failure gives 5. An
        // exception while building the request is only logged, and the listener is not called.
        try {
            HashMap<String, String> request = new HashMap<>();
            request.put("sessionid", token);
            Log.i("登录验证==>", "appId:" + NFGameData.appId);
            // The token goes in as "sessionid"; the check is posted to SdkUrl's host and its path ends
            // with the loaded appId, so a null appId yields ".../null".
            TwitterRestClient.post(SdkUrl.getNewUserUrl("/paysdk/sdklogin/jiusiwan/" + NFGameData.appId), request, new SdkAsyncHttpStandardResponseHandler() {
                @Override
                public void onFailure(int statusCode, Map<String, String> headers, byte[] errorResponse, Throwable e) {
                    e.printStackTrace();
                    mLoginPlatformCallBackListener.callBack(5, "登录验证失败", false);
                }

                @Override
                public void onSuccess(int statusCode, Map<String, String> headers, byte[] responseBody) {
                    try {
                        Log.i("登录验证==>", new String(responseBody));
                        JSONObject jsonObject = new JSONObject(new String(responseBody));
                        jsonObject.optJSONObject("data");
                        // optInt returns 0 for a missing or non-numeric "code". For example,
                        // {"code":1} reports 3, while {"msg":"x"} reads 0 and reports 5.
                        int code = jsonObject.optInt("code");

                        if (code == 1) {
                            mLoginPlatformCallBackListener.callBack(3, uid, false);
                        } else {
                            mLoginPlatformCallBackListener.callBack(5, "登录验证失败", false);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        mLoginPlatformCallBackListener.callBack(5, "登录验证失败", false);
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
