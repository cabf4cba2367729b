/*
 * Runs the SDK's login dialog. When a saved login exists and auto-login is not suppressed, it
 * first shows an auto-login page; otherwise it shows a page for choosing visitor, phone, account
 * or username-registration login. Each choice swaps one child page into a single frame, records
 * the page in mCurViewMode, and adjusts the title and back image. The back key and back image read
 * that mode to decide whether to return to the chooser. Every successful path funnels into
 * loginSuccess, which builds LoginData, runs LoginComplete, may show a tips dialog, and then has
 * doEnd cancel the dialog, whose dismissal finishes the host Activity.
 */
package com.melvenor.game.sdk.view.user;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvenor.game.common.TwitterRestClient;
import com.melvenor.game.common.code.impl.JsonObjectCoder;
import com.melvenor.game.common.code.impl.MD5Decode;
import com.melvenor.game.common.code.impl.MD5Encode;
import com.melvenor.game.common.util.UtilResources;
import com.melvenor.game.sdk.GameSdkManager;
import com.melvenor.game.sdk.data.InitDataContainer;
import com.melvenor.game.sdk.data.LoginDataContainer;
import com.melvenor.game.sdk.task.NewFetchSdkUrlParams;
import com.melvenor.game.sdk.task.SdkAsyncHttpStandardResponseHandler;
import com.melvenor.game.sdk.task.liulian.LoginComplete;
import com.melvenor.game.sdk.task.liulian.LoginData;
import com.melvenor.game.sdk.util.SdkUrl;
import com.melvenor.game.sdk.util.UserCookies;
import com.melvenor.game.sdk.util.Utils;
import com.melvenor.game.sdk.widget.SdkDialog;
import com.melvenor.game.sdk.widget.listener.LoginDialogBackImpl;

import java.util.HashMap;
import java.util.Map;

/**
 * view视图：登录界面
 */
public class LoginMainDialog extends SdkDialog implements ChooseLoginView.OnLoginClickListener, View.OnClickListener {
    /**
     * Only loginSuccess sets this, before completion runs. The dismiss listener reads it to tell a
     * successful close from a user cancel, so it must already be true when doEnd reaches cancel().
     */
    private boolean isLoginDialogAutoCancel = false;
    /**
     * When true, the saved login is ignored so the chooser shows first, and doEnd logs an account
     * change instead of a login.
     */
    private boolean isNotAutoLogin;
    /**
     * Page identifiers stored in mCurViewMode. The key listener blocks back on the auto-login and
     * visitor pages, leaves it to the dialog on the initialize and chooser pages, and otherwise
     * returns to the chooser.
     */
    private static final int VIEW_MODE_AUTO_LOGIN_VIEW = 1;
    private static final int VIEW_MODE_CHOOSE_LOGIN_VIEW = 2;
    private static final int VIEW_MODE_PHONE_LOGIN_VIEW = 3;
    private static final int VIEW_MODE_USER_LOGIN_VIEW = 4;
    private static final int VIEW_MODE_VISITOR_LOGIN_VIEW = 5;
    private static final int VIEW_MODE_INITIALIZE = 0;

    /**
     * Shared decoder for server JSON bodies; its result is cast to a map and may be null, which
     * the response handlers check.
     */
    private JsonObjectCoder mJsonObjectCoder;
    /**
     * Encodes the decoded saved password again before autoLoginUser sends it.
     */
    private MD5Encode mMd5Encode;

    private Activity mActivity;

    /**
     * Kept so loginSuccess can hide the whole login UI while a tips dialog is open, without
     * dismissing this dialog.
     */
    private View mMainRootView;//view-主窗口

    private ImageView mBack;//返回键
    private TextView mTvLoginMainTitle;//标题

    /**
     * Holds the current child page. Page switches clear it with removeAllViews before adding the
     * next page, so only one page shows at a time.
     */
    private FrameLayout mFrameLayoutSubView;
    private ChooseLoginView mChooseLoginView;//手机，账号，游戏选择登录
    /**
     * The phone, account and register pages are created on first selection and then reused on
     * later visits.
     */
    private PhoneLoginView mPhoneLoginView;
    private UserLoginView mUserLoginView;
    private UserNameRegisterView mUserNameRegisterView;//view-账号注册

    /**
     * Starts at INITIALIZE; initViews always replaces it with the auto-login or chooser mode
     * before the dialog is shown.
     */
    private int mCurViewMode = VIEW_MODE_INITIALIZE;

    /**
     * isNotAutoLogin is stored before initViews because initViews reads it to pick the first page.
     */
    public LoginMainDialog(Activity context, boolean isNotAutoLogin) {
        super(context, UtilResources.getStyleId("nzw_dialog_login"));
        mActivity = context;
        mJsonObjectCoder = new JsonObjectCoder();
        mMd5Encode = new MD5Encode();
        this.isNotAutoLogin = isNotAutoLogin;
        initViews();
    }

    private void initViews() {
        // The layout must be set as content before the findViewById lookups below can find its
        // views.
        mMainRootView = View.inflate(mActivity, UtilResources.getLayoutId("melvenor_login_main_view"), null);
        this.setContentView(mMainRootView);
        mBack = (ImageView) findViewById(UtilResources.getId("ll_back"));
        mTvLoginMainTitle = (TextView) findViewById(UtilResources.getId("tv_LoginMainTitle"));
        mTvLoginMainTitle.setText(InitDataContainer.getInstance().getSdkTitle());
        // 根据屏幕宽度设置对话框宽度
        DisplayMetrics outMetrics = new DisplayMetrics();
        // Screen width in pixels, used below to size the root view.
        getWindow().getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
        int screenWidth = outMetrics.widthPixels;
        Window dialogWindow = getWindow();

        // A transparent window background lets only the inflated layout's own background show.
        dialogWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        FrameLayout.LayoutParams flp = null;
        // Width example: landscape uses 46% of the screen width and portrait 94%. A 2000px
        // landscape width gives (int)(2000*0.46f)=920px; a 1080px portrait width gives
        // (int)(1015.2)=1015px.
        if (GameSdkManager.defaultSDK().getBoRanSdkSetting().getOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            // 横屏
            flp = new FrameLayout.LayoutParams((int) (screenWidth * 0.46f), FrameLayout.LayoutParams.WRAP_CONTENT);
        } else {
            // 竖屏
            flp = new FrameLayout.LayoutParams((int) (screenWidth * 0.94f), FrameLayout.LayoutParams.WRAP_CONTENT);
        }
        flp.gravity = Gravity.CENTER;
        mMainRootView.setLayoutParams(flp);
        // The window spans the full width while the narrower root is centred inside it by the
        // gravity set above.
        dialogWindow.setLayout(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        this.setCanceledOnTouchOutside(false);//点击窗口外部不关闭
        // 设置子窗口
        mFrameLayoutSubView = (FrameLayout) findViewById(UtilResources.getId("fl_subView"));
        // Built up front even on the auto-login path, because switching account calls
        // toChooseLoginView, which reuses this instance.
        mChooseLoginView = new ChooseLoginView(mActivity, this);
        // The auto-login page appears only when the caller did not suppress it and the cookies
        // report a saved login.
        if (!isNotAutoLogin && UserCookies.getInstance(mActivity).isLogin()) {
            // 显示自动登录页面

            AutoLoginView autoLoginView = new AutoLoginView(mActivity, new AutoLoginView.OnAutoLoginListener() {

                @Override
                public void onAutoLoginListener() {
                    String username = UserCookies.getInstance(mActivity).getAccount();
                    // The stored password is decoded using the device ID as key, then handed to
                    // autoLoginUser, which encodes it again for the request.
                    String password = new MD5Decode().authcodeDecode(UserCookies.getInstance(mActivity).getPwd(),
                            Utils.getInstance().getDeviceId(mActivity));
                    autoLoginUser(username, password);
                }
            }, new AutoLoginView.OnSwitchAccountListener() {

                @Override
                public void onSwitchAccountListener() {
                    // 切换账号
                    toChooseLoginView();
                }
            });
            mCurViewMode = VIEW_MODE_AUTO_LOGIN_VIEW;
            mFrameLayoutSubView.removeAllViews();
            mFrameLayoutSubView.addView(autoLoginView);
            // The title and back image are hidden here, and the key listener also swallows back in
            // this mode, so leaving this page means logging in or switching account.
            mTvLoginMainTitle.setVisibility(View.INVISIBLE);
            mBack.setVisibility(View.GONE);
        } else {
            // 显示登录方式选择页面
            mCurViewMode = VIEW_MODE_CHOOSE_LOGIN_VIEW;
            mFrameLayoutSubView.addView(mChooseLoginView);
        }
        setDialogBackListener(new LoginDialogBackImpl(this));
        setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                // A cancel is reported only when no login succeeded; a successful login sets the
                // flag first, so it produces no cancel callback.
                if (!isLoginDialogAutoCancel) {
                    GameSdkManager.defaultSDK().getOnLoginListener().callBack(212,"取消登录");
                }
                // The host Activity finishes on every dismissal, success or cancel, so the
                // Activity lives only as long as this dialog.
                mActivity.finish();
            }
        });
        setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
                // Only ACTION_DOWN of the back key is handled; the matching up event and all other
                // keys fall through to false.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (mCurViewMode == VIEW_MODE_AUTO_LOGIN_VIEW) {
                        return true;//屏蔽
                    } else if (mCurViewMode == VIEW_MODE_VISITOR_LOGIN_VIEW) {
                        return true;//屏蔽
                    } else if (mCurViewMode == VIEW_MODE_INITIALIZE || mCurViewMode == VIEW_MODE_CHOOSE_LOGIN_VIEW) {
                        // Returning false leaves the key to the dialog's default handling on the
                        // first page.
                        return false;
                    } else {
                        // The phone, account and register pages all step back to the chooser
                        // instead of closing the dialog.
                        toChooseLoginView();
                        return true;
                    }
                }
                return false;
            }
        });
    }

    @Override
    public void onClick(View v) {
        // mBack gets this listener only when a phone, account or register page is shown, which are
        // also the only pages where it is visible.
        if (v == mBack) {
            toChooseLoginView();
        }
    }

    @Override
    public void onLoginClickListener(int loginMode) {

        switch (loginMode) {
            case ChooseLoginView.LOGIN_TYPE_VISITOR:
                // 游客登录
                if ("1".equals(InitDataContainer.getInstance().getSimulatorRegister()) && Utils.getInstance().isRunningInEmulator(mActivity)) {
                    Utils.getInstance().toast(mActivity, "请在手机上登录");
                } else {
                    Map<String, String> postMap = new HashMap<String, String>();
                    // The emulator flag is sent as the string "true" or "false".
                    postMap.put("emulator", Utils.getInstance().isRunningInEmulator(mActivity) + "");
                    Utils.getInstance().showProgress(mActivity, "登录中，请稍等...");
                    TwitterRestClient.post(SdkUrl.getNewUserUrl("/register/auto"),
                            new NewFetchSdkUrlParams(mActivity).fetchParams(postMap),
                            new SdkAsyncHttpStandardResponseHandler() {

                                @Override
                                public void onSuccess(int state, Map<String, String> headers, byte[] content) {
                                    // decode may return null, so it is checked together with the
                                    // HTTP state before any field is read.
                                    final Map<String, Object> registerSuccessDataMap = (Map<String, Object>) mJsonObjectCoder
                                            .decode(new String(content), null);
                                    if (state == 200 && registerSuccessDataMap != null) {
                                        // Status 1 means the registration succeeded; any other
                                        // status shows the server's msg and leaves the chooser in
                                        // place.
                                        if (Integer.parseInt(registerSuccessDataMap.get("status").toString()) == 1) {
                                            // The decoded gameToken becomes the password passed on
                                            // to loginSuccess.
                                            final String password = new MD5Decode()
                                                    .authcodeDecode(registerSuccessDataMap.get("gameToken").toString(), "YOUR_AUTHCODE_KEY");
                                            // Registration alone does not finish login:
                                            // loginSuccess runs only when the user chooses to join
                                            // the game from the visitor page, which also shows
                                            // bindPhoneUrl.
                                            VisitorLoginView visitorLoginView = new VisitorLoginView(mActivity,
                                                    registerSuccessDataMap.get("bindPhoneUrl").toString(), new VisitorLoginView.OnJoinGameListener() {

                                                @Override
                                                public void onJoinGame() {
                                                    loginSuccess(registerSuccessDataMap, password);
                                                }
                                            });
                                            // The key listener swallows back in this mode, and the
                                            // back image is hidden, so the visitor page cannot
                                            // return to the chooser.
                                            mCurViewMode = VIEW_MODE_VISITOR_LOGIN_VIEW;
                                            mFrameLayoutSubView.removeAllViews();
                                            mFrameLayoutSubView.addView(visitorLoginView);
                                            mTvLoginMainTitle.setVisibility(View.INVISIBLE);
                                            mBack.setVisibility(View.GONE);
                                        } else {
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
                                    // Hides the progress shown before the post, whichever outcome
                                    // came first.
                                    Utils.getInstance().dissmissProgress();
                                }
                            });
                }
                break;
            case ChooseLoginView.LOGIN_TYPE_PHONE:
                // 手机登录
                if ("1".equals(InitDataContainer.getInstance().getSimulatorRegister()) && Utils.getInstance().isRunningInEmulator(mActivity)) {
                    Utils.getInstance().toast(mActivity, "请在手机上登录");
                } else {
                    if (mPhoneLoginView == null) {
                        // This dialog is also passed as the view's click listener.
                        mPhoneLoginView = new PhoneLoginView(mActivity, new PhoneLoginView.OnLoginSuccessListener() {

                            @Override
                            public void onLoginSuccess(Map<String, Object> dataMap, String password) {
                                loginSuccess(dataMap, password);
                            }
                        }, this);
                    }
                    mCurViewMode = VIEW_MODE_PHONE_LOGIN_VIEW;
                    mFrameLayoutSubView.removeAllViews();
                    mFrameLayoutSubView.addView(mPhoneLoginView);
                    mTvLoginMainTitle.setText("手机注册");
                    mBack.setVisibility(View.VISIBLE);
                    mBack.setOnClickListener(this);
                }
                break;
            // Account login is not gated by the emulator check, and autoLoginUser also falls back
            // to this page when auto-login fails.
            case ChooseLoginView.LOGIN_TYPE_LIU_LIAN:
                // 账号登录
                if (mUserLoginView == null) {
                    mUserLoginView = new UserLoginView(mActivity, new UserLoginView.OnLoginSuccessListener() {

                        @Override
                        public void onLoginSuccess(Map<String, Object> dataMap, String password) {
                            loginSuccess(dataMap, password);
                        }
                    });
                }
                mCurViewMode = VIEW_MODE_USER_LOGIN_VIEW;
                mFrameLayoutSubView.removeAllViews();
                mFrameLayoutSubView.addView(mUserLoginView);
                mTvLoginMainTitle.setText("账号登录");
                // Visibility is set explicitly here because the auto-login or visitor page may
                // have left the title invisible.
                mTvLoginMainTitle.setVisibility(View.VISIBLE);
                mBack.setVisibility(View.VISIBLE);
                mBack.setOnClickListener(this);
                break;
            case ChooseLoginView.LOGIN_TYPE_USER_NAME:
                // 账号注册
                if ("1".equals(InitDataContainer.getInstance().getSimulatorRegister())
                        && Utils.getInstance().isRunningInEmulator(mActivity)) {
                    Utils.getInstance().toast(mActivity, "请在手机上登录");
                } else {
                    if (mUserNameRegisterView == null) {
                        mUserNameRegisterView = new UserNameRegisterView(mActivity, new UserNameRegisterView.OnLoginSuccessListener() {
                            @Override
                            public void onLoginSuccess(Map<String, Object> dataMap, String password) {
                                loginSuccess(dataMap, password);
                            }
                        }, this);
                    }
                    // 3 is the phone-login mode value, so the key listener treats the register
                    // page like the other sub-pages and returns back to the chooser.
                    mCurViewMode = 3;
                    mFrameLayoutSubView.removeAllViews();
                    mFrameLayoutSubView.addView(mUserNameRegisterView);
                    mTvLoginMainTitle.setText("账号注册");
                    mBack.setVisibility(View.VISIBLE);
                    mBack.setOnClickListener(this);
                }
                break;
        }
    }

    /**
     * isBindPhone defaults to false when absent; parseBoolean turns only a case-insensitive "true"
     * into true. userId, account, gameName and token are read with toString and must be present.
     */
    private void loginSuccess(final Map<String, Object> dataMap, final String password) {
        Object tempIsBindPhone = dataMap.get("isBindPhone");
        boolean isBindPhone = false;
        if (tempIsBindPhone != null) {
            isBindPhone = Boolean.parseBoolean(tempIsBindPhone.toString());
        }
        final LoginData loginData = new LoginData(dataMap.get("userId").toString(), dataMap.get("account").toString(),
                password, dataMap.get("gameName").toString(), dataMap.get("token").toString(), isBindPhone);
        // Set before completion so the cancel() reached later through doEnd is not reported to the
        // login listener as a user cancel.
        isLoginDialogAutoCancel = true;
        // The login data is initialized here for LoginComplete and again in doEnd with the same
        // map.
        LoginDataContainer.getInstance().initData(dataMap);

        LoginComplete.getInstance().onCompletes(mActivity, loginData, false, new LoginComplete.OnHandleCompleteListener() {
            @Override
            public void onHandleComplete(final String msg) {
                // The tips block is optional; without it completion goes straight to doEnd.
                if (dataMap.containsKey("dialogTips") && dataMap.get("dialogTips") != null) {
                    final Map<String, Object> dialogTipsMap = (Map<String, Object>) dataMap.get("dialogTips");
                    boolean isCancelTips = Boolean.parseBoolean(dialogTipsMap.get("isCancelTips").toString());//是否控制关闭状态
                    final int type = Integer.parseInt(dialogTipsMap.get("type").toString());//类型
                    // The tips dialog is skipped only when the server marks it closable and the
                    // cookies record that the user has already closed this type.
                    if (isCancelTips && UserCookies.getInstance(mActivity).isNotShowTipsDialog(type)) {
                        //如果关闭，并且强制点击过关闭按钮，就不显示提示框了
                        doEnd(dataMap, msg);
                    } else {
                        final String tipsMsg = dialogTipsMap.get("msg").toString();
                        final String btnText = dialogTipsMap.get("btnText").toString();
                        final String linkUrl = dialogTipsMap.get("linkUrl").toString();
                        // The root is hidden rather than dismissed, so this dialog and its
                        // Activity stay alive until BindTipsDialog's close callback runs doEnd.
                        mMainRootView.setVisibility(View.INVISIBLE);
                        new BindTipsDialog(mActivity, type, tipsMsg, btnText, linkUrl, isCancelTips, new BindTipsDialog.OnCloseListener() {
                            @Override
                            public void onCloseListener() {
                                doEnd(dataMap, msg);
                            }
                        }).show();
                    }
                } else {
                    doEnd(dataMap, msg);
                }
            }
        });
    }

    /**
     * Last step of every successful login. cancel() dismisses the dialog; since
     * isLoginDialogAutoCancel is already true, the dismiss listener only finishes the Activity and
     * reports no cancel.
     */
    private void doEnd(final Map<String, Object> dataMap, final String msg) {
        LoginDataContainer.getInstance().initData(dataMap);
        if (isNotAutoLogin) {
            Log.i(GameSdkManager.SboRanSdkTag, "sboRan change account success");
        } else {
            Log.i(GameSdkManager.SboRanSdkTag, "sboRan login success");
        }
        cancel();
    }

    /**
     * Restores the chooser and undoes what the auto-login and visitor pages changed: title
     * visibility, the SDK title text, and a hidden back image.
     */
    private void toChooseLoginView() {
        mCurViewMode = VIEW_MODE_CHOOSE_LOGIN_VIEW;
        mFrameLayoutSubView.removeAllViews();
        mFrameLayoutSubView.addView(mChooseLoginView);
        mTvLoginMainTitle.setVisibility(View.VISIBLE);
        mTvLoginMainTitle.setText(InitDataContainer.getInstance().getSdkTitle());
        mBack.setVisibility(View.GONE);
    }

    /**
     * Posts the saved account to /login. On status 1 it passes the plain password to loginSuccess.
     * A non-1 status, a bad state or a null body, and a network failure each show a toast and
     * switch to the account-login page.
     */
    private void autoLoginUser(final String username, final String password) {
        Map<String, String> postMap = new HashMap<>();
        // The password travels encoded under a fixed key string; the username is sent as is.
        postMap.put("userTemp", mMd5Encode.authEncode(password, "YOUR_AUTHCODE_KEY"));
        postMap.put("userName", username);
        postMap.put("emulator", Utils.getInstance().isRunningInEmulator(mActivity) + "");
        Utils.getInstance().showProgress(mActivity, "登录中，请稍等...");
        TwitterRestClient.post(SdkUrl.getNewUserUrl("/login"),
                new NewFetchSdkUrlParams(mActivity).fetchParams(postMap), new SdkAsyncHttpStandardResponseHandler() {

                    @Override
                    public void onSuccess(int state, Map<String, String> headers, byte[] content) {
                        Map<String, Object> dataMap = (Map<String, Object>) mJsonObjectCoder.decode(
                                new String(content), null);
                        if (state == 200 && dataMap != null) {
                            if (Integer.parseInt(dataMap.get("status").toString()) == 1) {
                                // 登录成功
                                loginSuccess(dataMap, password);
                            } else {
                                Utils.getInstance().toast(mActivity, dataMap.get("msg").toString());
                                // Falling back to account login lets the user retry by hand after
                                // the server rejected the saved credentials.
                                onLoginClickListener(ChooseLoginView.LOGIN_TYPE_LIU_LIAN);// 进入账号登录界面
                            }
                        } else {
                            Utils.getInstance().toast(mActivity, "登录失败，请重试");
                            onLoginClickListener(ChooseLoginView.LOGIN_TYPE_LIU_LIAN);// 进入账号登录界面
                        }
                    }

                    @Override
                    public void onFailure(int state, Map<String, String> headers, byte[] content, Throwable error) {
                        Utils.getInstance().toast(mActivity, "登录失败，请重试");
                        // On a network failure the user also lands on the account-login page
                        // rather than staying on the auto-login page, where back is blocked.
                        onLoginClickListener(ChooseLoginView.LOGIN_TYPE_LIU_LIAN);// 进入账号登录界面
                    }

                    @Override
                    public void onFinish() {
                        // Hides the progress shown in autoLoginUser before the post, after success
                        // or failure.
                        Utils.getInstance().dissmissProgress();
                    }
                });
    }
}
