/*
 * Hosts a login dialog that shows one sub-view at a time inside a single FrameLayout and walks the
 * player from sign-in to the game. On creation it shows an auto-login panel when stored login
 * cookies exist and the caller did not ask to skip auto-login; otherwise it shows the username
 * login view. The phone, one-key and register entries are reached through onLoginClickListener,
 * which the sub-views call back into. Each success path goes through loginSuccess, then
 * LoginComplete, then optional phone-binding and identity panels, and finally doLoginEnd, which
 * reports code 210 and cancels the dialog.
 */
package com.melvenor.game.sdk.view.center;

import android.app.Activity;
import android.content.DialogInterface;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.melvenor.game.common.TwitterRestClient;
import com.melvenor.game.common.code.impl.JsonObjectCoder;
import com.melvenor.game.common.code.impl.MD5Decode;
import com.melvenor.game.common.code.impl.MD5Encode;
import com.melvenor.game.common.util.UtilDPI;
import com.melvenor.game.common.util.UtilResources;
import com.melvenor.game.sdk.GameSdkManager;
import com.melvenor.game.sdk.data.InitDataContainer;
import com.melvenor.game.sdk.data.LoginDataContainer;
import com.melvenor.game.sdk.task.NewFetchSdkUrlParams;
import com.melvenor.game.sdk.task.SdkAsyncHttpStandardResponseHandler;
import com.melvenor.game.sdk.task.liulian.LoginComplete;
import com.melvenor.game.sdk.task.liulian.LoginData;
import com.melvenor.game.sdk.util.SaveViewPhoto;
import com.melvenor.game.sdk.util.SdkUrl;
import com.melvenor.game.sdk.util.UserCookies;
import com.melvenor.game.sdk.util.UtilSharedPreferences;
import com.melvenor.game.sdk.util.Utils;
import com.melvenor.game.sdk.widget.SdkDialog;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The dialog passes itself to each sub-view as its OnLoginTypeListener, so a sub-view switches
 * panels by calling onLoginClickListener with one of the LOGIN_TYPE constants below.
 */
public class LoginHomeDialog extends SdkDialog implements OnLoginTypeListener {

    //登陆方式（1一键登陆，2手机登陆，3账号登陆，4快速注册(填写用户名密码注册)）
    public final static int LOGIN_TYPE_ONE_KEY = 1;
    public final static int LOGIN_TYPE_PHONE = 2;
    public final static int LOGIN_TYPE_USER_NAME = 3;
    public final static int LOGIN_TYPE_USER_REGISTER = 4;

    /**
     * When true, the auto-login panel is skipped even if cookies hold a login. It also selects
     * which log line doLoginEnd writes (account change vs. login).
     */
    private boolean isNotAutoLogin;

    private View mMainRootView;
    /**
     * Holds the one visible panel; each switch clears it with removeAllViews before addView, so
     * panels never stack.
     */
    private FrameLayout mFrameLayoutSubView;

    /**
     * These sub-views are created lazily on first use and kept, so switching back re-adds the same
     * instance with whatever state it already holds.
     */
    private PhoneLoginView mPhoneLoginView;
    private UserLoginView mLoginUserView;
    private UserNameRegisterView mUserNameRegisterView;

    private JsonObjectCoder mJsonObjectCoder;
    private MD5Encode mMd5Encode;

    /**
     * 登录成功后关闭对话框时置为true，避免触发取消登录回调
     */
    private boolean isLoginDialogAutoCancel = false;

    private Activity mActivity;

    public LoginHomeDialog(Activity context, boolean isNotAutoLogin) {
        super(context, UtilResources.getStyleId("nzw_dialog_login"));
        this.mActivity = context;
        mJsonObjectCoder = new JsonObjectCoder();
        mMd5Encode = new MD5Encode();
        this.isNotAutoLogin = isNotAutoLogin;
        // initViews reads isNotAutoLogin, so it must run after that field is assigned above.
        initViews();
    }

    private void initViews() {
        mMainRootView = View.inflate(mActivity, UtilResources.getLayoutId("melvenor_br_login_home_view"), null);
        setContentView(mMainRootView);

        WindowManager.LayoutParams wl = getWindow().getAttributes();
        // Only the width is forced, to 400dp converted to pixels for this device's density; the
        // height keeps the window's existing value.
        wl.width = UtilDPI.dpToPx(mActivity, 400);
        getWindow().setAttributes(wl);

        setCanceledOnTouchOutside(false);

        mFrameLayoutSubView = (FrameLayout) findViewById(UtilResources.getId("br_subView"));
        // Built eagerly even when the auto-login panel is shown, so the null check in the
        // LOGIN_TYPE_USER_NAME branch only reuses this instance.
        mLoginUserView = new UserLoginView(mActivity, this, new UserLoginView.OnLoginSuccessListener() {
            @Override
            public void onLoginSuccess(Map<String, Object> dataMap, String password) {
                loginSuccess(dataMap, password);
            }
        });
        //是否需要自动登陆
        if (!isNotAutoLogin//非切换账号且有登陆信息时自动登陆
                && UserCookies.getInstance(mActivity).isLogin()) {
            //自动登陆 和 切换账号
            AutoLoginView autoLoginView = new AutoLoginView(mActivity, new AutoLoginView.OnAutoLoginListener() {
                @Override
                public void onAutoLoginListener() {
                    String username = UserCookies.getInstance(mActivity).getAccount();
                    // The cookie password is decoded with this device's id as the key, and
                    // autoLoginUser then encodes it again for the request.
                    String password = new MD5Decode().authcodeDecode(UserCookies.getInstance(mActivity).getPwd(), Utils.getInstance().getDeviceId(mActivity));
                    autoLoginUser(username, password);
                }
            }, new AutoLoginView.OnSwitchAccountListener() {
                @Override
                public void onSwitchAccountListener() {
                    //显示登陆界面
                    onLoginClickListener(LOGIN_TYPE_USER_NAME);
                }
            });

            mFrameLayoutSubView.removeAllViews();
            mFrameLayoutSubView.addView(autoLoginView);
        } else {
            //否则显示正常的登陆界面
            mFrameLayoutSubView.addView(mLoginUserView);
        }

        // Runs on every dismissal, including the cancel() in doLoginEnd; the flag tells a user
        // cancel (code 212) apart from a finished login. The host Activity is finished either way.
        setOnDismissListener(new OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                if (!isLoginDialogAutoCancel) {
                    GameSdkManager.defaultSDK().getOnLoginListener().callBack(212, "取消登录");
                }

                mActivity.finish();
            }
        });

        //禁用系统返回键
        setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
                // Swallowing the down press of Back stops the back key from closing the dialog;
                // every other key and the up event pass through with false.
                if (keyCode == KeyEvent.KEYCODE_BACK && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                    return true;
                } else {
                    return false; //默认返回 false
                }
            }
        });
    }


    @Override
    public void onLoginClickListener(int loginMode) {
        // Modes 1, 2 and 4 are refused with a toast when init data's simulator flag is "1" and the
        // device is detected as an emulator. Mode 3 is always allowed, and any value outside 1 to
        // 4 does nothing.
        switch (loginMode) {
            case LOGIN_TYPE_ONE_KEY: {
                if ("1".equals(InitDataContainer.getInstance().getSimulatorRegister()) && Utils.getInstance().isRunningInEmulator(mActivity)) {
                    Utils.getInstance().toast(mActivity, "请在手机上登录");
                    return;
                }
                // No panel is swapped here; oneKeyRegister swaps in OneKeyInfoView only after the
                // server reports success.
                oneKeyRegister();
                break;
            }
            case LOGIN_TYPE_PHONE: {
                if ("1".equals(InitDataContainer.getInstance().getSimulatorRegister()) && Utils.getInstance().isRunningInEmulator(mActivity)) {
                    Utils.getInstance().toast(mActivity, "请在手机上登录");
                    return;
                }
                if (mPhoneLoginView == null) {
                    mPhoneLoginView = new PhoneLoginView(mActivity, this, new PhoneLoginView.OnLoginSuccessListener() {
                        @Override
                        public void onLoginSuccess(Map<String, Object> dataMap, String password) {
                            loginSuccess(dataMap, password);
                        }
                    });
                }
                mFrameLayoutSubView.removeAllViews();
                mFrameLayoutSubView.addView(mPhoneLoginView);
                break;
            }
            case LOGIN_TYPE_USER_NAME: {
                if (mLoginUserView == null) {
                    mLoginUserView = new UserLoginView(mActivity, this, new UserLoginView.OnLoginSuccessListener() {
                        @Override
                        public void onLoginSuccess(Map<String, Object> dataMap, String password) {
                            loginSuccess(dataMap, password);
                        }
                    });
                }
                mFrameLayoutSubView.removeAllViews();
                mFrameLayoutSubView.addView(mLoginUserView);
                break;
            }
            case LOGIN_TYPE_USER_REGISTER: {
                if ("1".equals(InitDataContainer.getInstance().getSimulatorRegister()) && Utils.getInstance().isRunningInEmulator(mActivity)) {
                    Utils.getInstance().toast(mActivity, "请在手机上登录");
                    return;
                }
                if (mUserNameRegisterView == null) {
                    mUserNameRegisterView = new UserNameRegisterView(mActivity, this, new UserNameRegisterView.OnLoginSuccessListener() {
                        @Override
                        public void onLoginSuccess(Map<String, Object> dataMap, String password) {
                            loginSuccess(dataMap, password);
                        }
                    });
                }
                mFrameLayoutSubView.removeAllViews();
                mFrameLayoutSubView.addView(mUserNameRegisterView);
                break;
            }

        }
    }


    /**
     * 自动登陆
     */
    private void autoLoginUser(final String username, final String password) {

        Map<String, String> postMap = new HashMap<String, String>();
        // The password is encoded before sending, while the username goes as typed. The emulator
        // flag is sent as the string "true" or "false" through concatenation.
        postMap.put("userTemp", mMd5Encode.authEncode(password, "YOUR_AUTH_KEY"));
        postMap.put("userName", username);
        postMap.put("emulator", Utils.getInstance().isRunningInEmulator(mActivity) + "");

        // The progress dialog shown here is hidden in onFinish, which runs after either onSuccess
        // or onFailure.
        Utils.getInstance().showProgress(mActivity, "登录中，请稍等...");

        TwitterRestClient.post(SdkUrl.getNewUserUrl("/login"), new NewFetchSdkUrlParams(mActivity).fetchParams(postMap), new SdkAsyncHttpStandardResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Map<String, String> headers, byte[] response) {

                Map<String, Object> dataMap = (Map<String, Object>) mJsonObjectCoder.decode(new String(response), null);

                if (200 == statusCode) {

                    // The status is compared through its string form, so a numeric 1 or a string
                    // "1" both count as success.
                    if (Integer.parseInt(dataMap.get("status").toString()) == 1) {

                        loginSuccess(dataMap, password);
                    } else {
                        // Any other status shows the server's msg and falls back to the username
                        // login panel, so a failed auto-login always leaves the user on manual
                        // login.
                        Utils.getInstance().toast(mActivity, dataMap.get("msg").toString());
                        //显示登陆界面
                        onLoginClickListener(LOGIN_TYPE_USER_NAME);
                    }

                } else {
                    // A non-200 code takes the same fallback as a rejected status.
                    Utils.getInstance().toast(mActivity, "登录失败，请重试");
                    //显示登陆界面
                    onLoginClickListener(LOGIN_TYPE_USER_NAME);
                }
            }

            @Override
            public void onFailure(int statusCode, Map<String, String> headers, byte[] responseBody, Throwable error) {

                // Network or transport failure also lands on the username login panel.
                Utils.getInstance().toast(mActivity, "登录失败，请重试");
                //显示登陆界面
                onLoginClickListener(LOGIN_TYPE_USER_NAME);
            }

            @Override
            public void onFinish() {
                Utils.getInstance().dissmissProgress();
            }
        });
    }


    /**
     * 一键注册
     */
    private void oneKeyRegister() {
        // The progress dialog stays up until onFinish, whichever callback ends the request.
        Utils.getInstance().showProgress(mActivity, "登录中，请稍等...");

        Map<String, String> postMap = new HashMap<String, String>();
        postMap.put("emulator", Utils.getInstance().isRunningInEmulator(mActivity) + "");

        TwitterRestClient.post(SdkUrl.getNewUserUrl("/register/auto"), new NewFetchSdkUrlParams(mActivity).fetchParams(postMap), new SdkAsyncHttpStandardResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Map<String, String> headers, byte[] response) {
                final Map<String, Object> registerSuccessDataMap = (Map<String, Object>) mJsonObjectCoder.decode(new String(response), null);

                // Unlike autoLoginUser, a null decode result is checked here before the status is
                // read.
                if (200 == statusCode && registerSuccessDataMap != null) {

                    if (Integer.parseInt(registerSuccessDataMap.get("status").toString()) == 1) {

                        String gameToken = registerSuccessDataMap.get("gameToken").toString();
                        // The plain password is decoded from gameToken. It is both displayed in
                        // OneKeyInfoView and passed to loginSuccess once the user taps close
                        // there. Login is not completed until that tap.
                        final String password = new MD5Decode().authcodeDecode(gameToken, "YOUR_AUTH_KEY");

                        OneKeyInfoView oneKeyInfoView = new OneKeyInfoView(mActivity, registerSuccessDataMap.get("bindPhoneUrl").toString(), registerSuccessDataMap.get("gameName").toString(), registerSuccessDataMap.get("account").toString(), password, new OneKeyInfoView.OnJoinGameListener() {
                            @Override
                            public void onJoinGame() {

                                loginSuccess(registerSuccessDataMap, password);

                            }
                        });
                        mFrameLayoutSubView.removeAllViews();
                        mFrameLayoutSubView.addView(oneKeyInfoView);

                        // After 1200 ms on a Timer thread, the container, which now shows the
                        // account and password, is captured by SaveViewPhoto. The delay gives the
                        // newly added view time to lay out and draw first.
                        Timer timer=new Timer();//新建一个计时器
                        timer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                SaveViewPhoto savePhoto=new SaveViewPhoto(mActivity);
                                savePhoto.SaveBitmapFromView(mFrameLayoutSubView);
                            }
                        }, 1200);
                    } else {
                        // A rejected registration only shows the server's msg and leaves the
                        // current panel in place, with no fallback panel as in autoLoginUser.
                        Utils.getInstance().toast(mActivity, registerSuccessDataMap.get("msg").toString());
                    }
                } else {
                    Utils.getInstance().toast(mActivity, "登录失败，请重试(1)...");
                }

            }

            @Override
            public void onFailure(int statusCode, Map<String, String> headers, byte[] responseBody, Throwable error) {
                Utils.getInstance().toast(mActivity, "登录失败，请重试(2)...");
            }

            @Override
            public void onFinish() {
                Utils.getInstance().dissmissProgress();
            }
        });
    }

    /**
     * 数据封装，回调
     */
    private void doLoginEnd(Map<String, Object> dataMap, String msg) {
        // The login data is stored before the 210 callback, so it is already in place when the
        // listener runs.
        LoginDataContainer.getInstance().initData(dataMap);
        if (isNotAutoLogin) {
            Log.i(GameSdkManager.SboRanSdkTag, "sboRan change account success");
        } else {
            Log.i(GameSdkManager.SboRanSdkTag, "sboRan login success");
        }
        GameSdkManager.defaultSDK().getOnLoginListener().callBack(210, msg);
        // cancel() triggers the dismiss listener. Because loginSuccess set isLoginDialogAutoCancel
        // first, code 212 is not sent, and the host Activity is still finished.
        cancel();
    }


    private void checkBindIdentify(final Map<String, Object> dataMap, final String msg) {
        String userAccount = dataMap.get("account").toString();

        // A missing or null identifyDialogTips ends the login at once. Otherwise the identity
        // panel is shown, and its callback ends the login whatever type is clicked.
        if (!dataMap.containsKey("identifyDialogTips") || dataMap.get("identifyDialogTips") == null) {
            doLoginEnd(dataMap, msg);
            return;
        }
        Map identifyDialogTipsMap = (Map) dataMap.get("identifyDialogTips");

        String linkUrl = identifyDialogTipsMap.get("linkUrl").toString();
        String userToken = dataMap.get("userToken").toString();
        BindIdentifyView bindIdentifyView = new BindIdentifyView(mActivity, userToken, new BindIdentifyView.OnBindIdentifyListener() {
            @Override
            public void bindIdentifyClick(int type) {
                doLoginEnd(dataMap, msg);
            }
        });

        mFrameLayoutSubView.removeAllViews();
        mFrameLayoutSubView.addView(bindIdentifyView);

        // The account is recorded in shared preferences only when the identity panel is actually
        // shown.
        UtilSharedPreferences.getInstance(mActivity).saveDayIdentifyNotify(userAccount);
    }

    /**
     * dataMap must contain userId, account, gameName and token, because each is read with
     * toString. isBindPhone defaults to false.
     */
    private void loginSuccess(final Map<String, Object> dataMap, final String password) {
        boolean isBindPhone = false;
        Object tempIsBindPhone = dataMap.get("isBindPhone");

        if (tempIsBindPhone != null) {
            // parseBoolean is true only for "true" in any letter case. For example, "TRUE" gives
            // true, while 1 or "1" gives false.
            isBindPhone = Boolean.parseBoolean(tempIsBindPhone.toString());
        }
        LoginData loginData = new LoginData(dataMap.get("userId").toString(), dataMap.get("account").toString(), password, dataMap.get("gameName").toString(), dataMap.get("token").toString(), isBindPhone);

        // This is set before LoginComplete runs, so any dismissal from this point is not reported
        // as a user cancel.
        isLoginDialogAutoCancel = true;

        LoginComplete.getInstance().onCompletes(mActivity, loginData, false, new LoginComplete.OnHandleCompleteListener() {
            @Override
            public void onHandleComplete(final String msg) {

                // Order after completion: an optional phone-binding tip, then optionally the
                // bind-phone view, then the identity check, then doLoginEnd. Without
                // phoneDialogTips it goes straight to the identity check.
                if (!dataMap.containsKey("phoneDialogTips") || dataMap.get("phoneDialogTips") == null) {
                    checkBindIdentify(dataMap, msg);
                    return;
                }
                Map phoneDialogTipsMap = (Map) dataMap.get("phoneDialogTips");
                String linkUrl = phoneDialogTipsMap.get("linkUrl").toString();

                BindPhoneTipsView bindPhoneTipsView = new BindPhoneTipsView(mActivity, linkUrl, new BindPhoneTipsView.OnBindPhoneDialogClickListener() {
                    @Override
                    public void bindDialogClick(int type) {
                        switch (type) {
                            case BindPhoneTipsView.BIND_CANCEL:
                                // Declining the tip skips phone binding but still goes through the
                                // identity check; any other type value leaves the tip panel shown.
                                checkBindIdentify(dataMap, msg);
                                break;
                            case BindPhoneTipsView.BIND_PHONE:
                                showBindPhoneView(dataMap, msg);
                                break;
                        }
                    }
                });
                mFrameLayoutSubView.removeAllViews();
                mFrameLayoutSubView.addView(bindPhoneTipsView);
            }
        });
    }

    /**
     * Both cancel and confirm go on to the identity check. Any other type leaves the bind-phone
     * view on screen.
     */
    private void showBindPhoneView(final Map<String, Object> dataMap, final String msg) {
        String userToken = dataMap.get("userToken").toString();
        BindPhoneView bindPhoneView = new BindPhoneView(mActivity, userToken, new BindPhoneView.OnBindPhoneListener() {
            @Override
            public void bindPhoneClick(int type) {
                switch (type) {
                    case BindPhoneView.BIND_CANCEL:
                        checkBindIdentify(dataMap, msg);
                        break;
                    case BindPhoneView.BIND_CONFIRM:
                        checkBindIdentify(dataMap, msg);
                        break;
                }
            }
        });
        mFrameLayoutSubView.removeAllViews();
        mFrameLayoutSubView.addView(bindPhoneView);
    }
}
