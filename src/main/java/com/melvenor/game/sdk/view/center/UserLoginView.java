/*
 * Builds the account-and-password login screen and submits logins to /login. On creation, a worker
 * thread loads the saved login histories and messages HistoriesHandler, which fills the fields
 * from the first entry. SelectHandler fills them again when the user picks an entry in
 * SelectHistoriesUserDialog. The register links hand off to the owner's OnLoginTypeListener, the
 * forgot-password text starts SDKActivity, and a successful login passes the response map and
 * plain password to OnLoginSuccessListener.
 */
package com.melvenor.game.sdk.view.center;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvenor.game.common.TwitterRestClient;
import com.melvenor.game.common.code.impl.JsonObjectCoder;
import com.melvenor.game.common.code.impl.MD5Decode;
import com.melvenor.game.common.code.impl.MD5Encode;
import com.melvenor.game.common.util.UtilResources;
import com.melvenor.game.sdk.activity.SDKActivity;
import com.melvenor.game.sdk.data.InitDataContainer;
import com.melvenor.game.sdk.data.LoginHistoryService;
import com.melvenor.game.sdk.data.bean.LoginHistory;
import com.melvenor.game.sdk.task.NewFetchSdkUrlParams;
import com.melvenor.game.sdk.task.SdkAsyncHttpProgressBarResponseHandler;
import com.melvenor.game.sdk.util.SdkUrl;
import com.melvenor.game.sdk.util.Utils;
import com.melvenor.game.sdk.widget.SelectHistoriesUserDialog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserLoginView extends FrameLayout implements View.OnClickListener {
    private Activity mActivity;
    private OnLoginTypeListener mOnLoginTypeListener;
    private Button mEnterGame;
    private EditText mEdtLoginUserName;
    private EditText mEdtLoginUserPassword;

    /**
     * Written by HistoriesRunnable on a worker thread and read on the handler's thread. It stays
     * null if loading throws, and it is given unchanged to SelectHistoriesUserDialog.
     */
    private List<LoginHistory> mLoginHistories;
    private ImageView mAccountListArrow;
    /**
     * mHandler receives the load-complete message; mSelectHandler is passed to the history picker
     * so it can send back the chosen account.
     */
    private Handler mHandler;
    private Handler mSelectHandler;

    private TextView mOneKeyRegister;
    private TextView mPhoneNumberRegister;
    private TextView mUserNameRegister;
    private TextView mKFTips;
    private TextView mBrGamePlatform;

    private TextView mTvForgetPassword;

    private OnLoginSuccessListener mOnLoginSuccessListener;

    private MD5Encode mMd5Encode;
    private JsonObjectCoder mJsonObjectCoder;

    public UserLoginView(Activity activity, OnLoginTypeListener onLoginTypeListener, OnLoginSuccessListener onLoginSuccessListener) {
        super(activity);
        this.mActivity = activity;
        this.mOnLoginTypeListener = onLoginTypeListener;
        this.mOnLoginSuccessListener = onLoginSuccessListener;
        mMd5Encode = new MD5Encode();
        mJsonObjectCoder = new JsonObjectCoder();
        initViews();
    }

    private void initViews() {
        inflate(mActivity, UtilResources.getLayoutId("melvenor_br_user_login"), this);

        this.mBrGamePlatform = (TextView) this.findViewById(UtilResources.getId("br_GamePlatform"));
        this.mBrGamePlatform.setText(InitDataContainer.getInstance().getSdkTitle());

        this.mTvForgetPassword = (TextView) this.findViewById(UtilResources.getId("tv_forgetPassword"));
        this.mTvForgetPassword.setOnClickListener(this);

        this.mOneKeyRegister = (TextView) this.findViewById(UtilResources.getId("br_oneKeyRegister"));
        this.mPhoneNumberRegister = (TextView) this.findViewById(UtilResources.getId("br_phoneNumberRegister"));
        this.mUserNameRegister = (TextView) this.findViewById(UtilResources.getId("br_user_name_register"));
        this.mKFTips = (TextView) this.findViewById(UtilResources.getId("br_kf_tips"));
        // Each compound drawable gets explicit 60 by 60 pixel bounds, because setCompoundDrawables
        // draws with the drawable's own bounds rather than its intrinsic size.
        Drawable drawable = getResources().getDrawable(UtilResources.getDrawableId("melvenor_br_ic_fast_register_orange"));
        drawable.setBounds(0, 0, 60, 60);
        this.mOneKeyRegister.setCompoundDrawables(null, drawable, null, null);

        drawable = getResources().getDrawable(UtilResources.getDrawableId("melvenor_br_ic_phone_orange"));
        drawable.setBounds(0, 0, 60, 60);
        this.mPhoneNumberRegister.setCompoundDrawables(null, drawable, null, null);
        drawable = getResources().getDrawable(UtilResources.getDrawableId("melvenor_br_ic_user_name"));
        drawable.setBounds(0, 0, 60, 60);
        this.mUserNameRegister.setCompoundDrawables(null, drawable, null, null);

        // The layout's default text stays when the tip from InitDataContainer is null or empty.
        String tips = InitDataContainer.getInstance().getLoginFbTips();
        if (!TextUtils.isEmpty(tips)) {
            this.mKFTips.setText(tips);
        }

        this.mEdtLoginUserName = (EditText) this.findViewById(UtilResources.getId("br_edit_account"));
        this.mEdtLoginUserPassword = (EditText) this.findViewById(UtilResources.getId("edit_password"));
        this.mEnterGame = (Button) this.findViewById(UtilResources.getId("br_btn_enterGame"));
        this.mAccountListArrow = (ImageView) this.findViewById(UtilResources.getId("br_accountListArrow"));

        this.mEnterGame.setOnClickListener(this);

        this.mOneKeyRegister.setOnClickListener(this);
        this.mPhoneNumberRegister.setOnClickListener(this);
        this.mUserNameRegister.setOnClickListener(this);
        this.mAccountListArrow.setOnClickListener(this);

        // Both handlers are created before the thread starts, because HistoriesRunnable uses
        // mHandler as soon as loading ends. new Handler() binds to the looper of the thread
        // running initViews, so dispatchMessage runs there.
        this.mHandler = new HistoriesHandler();
        this.mSelectHandler = new SelectHandler();
        new Thread(new HistoriesRunnable()).start();
    }

    @Override
    public void onClick(View v) {
       if (v == this.mEnterGame) {
            doLoginUser();
        } else if (v == this.mOneKeyRegister) {
            mOnLoginTypeListener.onLoginClickListener(LoginHomeDialog.LOGIN_TYPE_ONE_KEY);
        } else if (v == this.mPhoneNumberRegister) {
            mOnLoginTypeListener.onLoginClickListener(LoginHomeDialog.LOGIN_TYPE_PHONE);
        } else if (v == this.mUserNameRegister) {
            mOnLoginTypeListener.onLoginClickListener(LoginHomeDialog.LOGIN_TYPE_USER_REGISTER);
        } else if (v == this.mAccountListArrow) {
            SelectHistoriesUserDialog dialog = new SelectHistoriesUserDialog(mActivity, mSelectHandler, mLoginHistories);
            dialog.show();
        } else if (v == this.mTvForgetPassword) {
            // Starts SDKActivity with position 4 and the forgot-password URL, passed under
            // SDKActivity's web-view key.
            Intent intent = new Intent(mActivity, SDKActivity.class);
            intent.putExtra("KEY_POSITION", 4);
            intent.putExtra(SDKActivity.INTENT_KEY_WEB_VIEW_URL, InitDataContainer.getInstance().getForgotPwdUrl());
            mActivity.startActivity(intent);
        }
    }

    /**
     * Checks the username and then the password through Utils, stopping at the first failure, then
     * posts the username, the encoded password and the emulator flag. A status of 1 goes to the
     * success listener, any other status toasts the server's msg, and a non-200 code toasts a
     * generic retry message.
     */
    private void doLoginUser() {
        final String username = mEdtLoginUserName.getText().toString();
        final String password = mEdtLoginUserPassword.getText().toString();

        if (!Utils.getInstance().formatUser(mActivity, username)) {
            return;
        }

        if (!Utils.getInstance().formatPass(mActivity, password)) {
            return;
        }

        Map<String, String> postMap = new HashMap<String, String>();
        postMap.put("userName", username);
        // Only the authEncode output of the password is sent; the plain value stays in the final
        // local for the success callback.
        postMap.put("userTemp", mMd5Encode.authEncode(password, "YOUR_AUTH_KEY"));
        postMap.put("emulator", Utils.getInstance().isRunningInEmulator(mActivity) + "");
        Utils.getInstance().showProgress(mActivity, "正在登录");
        TwitterRestClient.post(
                SdkUrl.getNewUserUrl("/login"),
                new NewFetchSdkUrlParams(mActivity).fetchParams(postMap),
                new SdkAsyncHttpProgressBarResponseHandler(mActivity) {

                    @Override
                    public void onSuccess(int statusCode, Map<String, String> headers, byte[] response) {
                        Map<String, Object> dataMap = (Map<String, Object>) mJsonObjectCoder.decode(new String(response), null);
                        if (statusCode == 200) {
                            if (Integer.parseInt(dataMap.get("status").toString()) == 1) {
                                mOnLoginSuccessListener.onLoginSuccess(dataMap, password);
                            } else {
                                Utils.getInstance().toast(mActivity, dataMap.get("msg").toString());
                            }
                        } else {
                            Utils.getInstance().toast(mActivity, "登录失败，请重试");
                        }
                    }
                });
    }

    /**
     * Overrides dispatchMessage, so it sees every message posted to it, and acts only when what is
     * 1. It re-attaches the click listeners, then fills the fields from the first history entry,
     * decoding the stored password with the device id as the key.
     */
    private class HistoriesHandler extends Handler {
        @Override
        public void dispatchMessage(Message msg) {
            if (msg.what == 1) {
                mEnterGame.setOnClickListener(UserLoginView.this);
                mAccountListArrow.setOnClickListener(UserLoginView.this);

                // A null or empty history list leaves both fields as they are.
                if (mLoginHistories != null && mLoginHistories.size() > 0) {
                    mEdtLoginUserName.setText(mLoginHistories.get(0).getAccount());
                    mEdtLoginUserPassword.setText(new MD5Decode().authcodeDecode(mLoginHistories.get(0).getPassword(), Utils.getInstance().getDeviceId(mActivity)));
                }
            }
        }
    }

    /**
     * Loads every saved history off the thread that ran initViews. The message is sent even after
     * an exception, so the handler still runs, and in that case mLoginHistories stays null.
     */
    private class HistoriesRunnable implements Runnable {
        @Override
        public void run() {
            try {
                mLoginHistories = new LoginHistoryService(mActivity).getAll();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // obtainMessage takes a pooled Message already targeted at mHandler; what = 1 is the
            // value HistoriesHandler checks for.
            Message message = mHandler.obtainMessage();
            message.what = 1;
            mHandler.sendMessage(message);
        }
    }

    /**
     * Copies the bundle's account and password strings into the two fields. The password text is
     * set exactly as received, with no decoding here, unlike the prefill in HistoriesHandler.
     */
    private class SelectHandler extends Handler {

        @Override
        public void dispatchMessage(Message msg) {
            Bundle bundle = msg.getData();

            mEdtLoginUserName.setText(bundle.getString("account"));
            mEdtLoginUserPassword.setText(bundle.getString("password"));
        }

    }

    /**
     * Receives the decoded login response map and the plain password the user typed.
     */
    public interface OnLoginSuccessListener {
        void onLoginSuccess(Map<String, Object> dataMap, String password);
    }
}
