/*
 * Provides the account-and-password login screen, pre-filled from saved login history. initViews
 * starts a background thread that runs HistoriesRunnable. It loads every LoginHistory into
 * mLoginHistories, then messages HistoriesHandler on the thread whose looper was current when the
 * view was built. That handler wires the submit and name-picker clicks and fills in the first
 * entry's account and decoded password. Picking a name in SelectHistoriesUserDialog reaches
 * SelectHandler, which copies the chosen account and password into the fields. Submitting runs
 * doLoginUser, which posts to /login and passes a status-1 reply and the plain password to the
 * OnLoginSuccessListener.
 */
package com.melvenor.game.sdk.view.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvenor.game.common.TwitterRestClient;
import com.melvenor.game.common.code.impl.JsonObjectCoder;
import com.melvenor.game.common.code.impl.MD5Decode;
import com.melvenor.game.common.code.impl.MD5Encode;
import com.melvenor.game.common.util.UtilResources;
import com.melvenor.game.sdk.GameSdkManager;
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
    private EditText mEdtLoginUserName;
    private EditText mEdtLoginUserPassword;
    private Button mBtnLoginUserSubmit;
    private LinearLayout mLaySelectName;
    private LinearLayout mLayForgetPass;

    /**
     * Both handlers are created with no looper argument in initViews, so their messages run on the
     * constructing thread and not on the loader thread.
     */
    private Handler mHandler;
    private Handler mSelectHandler;
    /**
     * Written by the loader thread and read after its message is handled; stays null if loading
     * throws.
     */
    private List<LoginHistory> mLoginHistories;

    private JsonObjectCoder mJsonObjectCoder;

    private OnLoginSuccessListener mOnLoginSuccessListener;

    private MD5Encode mMd5Encode;

    public UserLoginView(Activity activity, OnLoginSuccessListener l) {
        super(activity);
        mActivity = activity;
        mJsonObjectCoder = new JsonObjectCoder();
        mOnLoginSuccessListener = l;
        mMd5Encode = new MD5Encode();
        initViews();
    }

    private void initViews() {
        inflate(mActivity, UtilResources.getLayoutId("melvenor_login_user_view"), this);
        mEdtLoginUserName = (EditText) findViewById(UtilResources.getId("edt_loginUserUsername"));
        mEdtLoginUserPassword = (EditText) findViewById(UtilResources.getId("edt_loginUserPassword"));
        mBtnLoginUserSubmit = (Button) findViewById(UtilResources.getId("btn_loginUserSubmit"));
        mBtnLoginUserSubmit.setOnClickListener(this);

        TextView tvKeFuQQ = (TextView) findViewById(UtilResources.getId("tv_keFuQQ"));
        TextView tvLoginVersionName = (TextView) findViewById(UtilResources.getId("tv_loginVersionName"));
        // The tip text replaces the layout's default only when it is non-empty; otherwise the
        // inflated text is left as it is.
        String content = InitDataContainer.getInstance().getLoginFbTips();
        if (!TextUtils.isEmpty(content)) {
            tvKeFuQQ.setText(content);
        }
        tvLoginVersionName.setText(GameSdkManager.SDK_VERSION_NAME);
        mLaySelectName = (LinearLayout) findViewById(UtilResources.getId("ll_selectName"));
        mLayForgetPass = (LinearLayout) findViewById(UtilResources.getId("ll_forgetPassword"));
        mLayForgetPass.setOnClickListener(this);
        // The handlers must exist before the thread starts, because HistoriesRunnable uses
        // mHandler as soon as loading ends.
        mHandler = new HistoriesHandler();
        mSelectHandler = new SelectHandler();
        // Load saved login histories off the UI thread; the handler fills in the fields afterwards.
        Thread thread = new Thread(new HistoriesRunnable());
        thread.start();
    }

    @Override
    public void onClick(View v) {
        if (v == mBtnLoginUserSubmit) {

            doLoginUser();

        } else if (v == mLaySelectName) {

            // The dialog gets mSelectHandler to report the chosen entry and the list loaded
            // earlier, which is null if loading failed.
            new SelectHistoriesUserDialog(mActivity, mSelectHandler, mLoginHistories).show();

        } else if (v == mLayForgetPass) {
            Intent forgotIntent = new Intent(mActivity, SDKActivity.class);
            // KEY_POSITION 4 is the same value VisitorLoginView passes together with a web-view
            // URL for SDKActivity.
            forgotIntent.putExtra("KEY_POSITION", 4);
            forgotIntent.putExtra(SDKActivity.INTENT_KEY_WEB_VIEW_URL, InitDataContainer.getInstance().getForgotPwdUrl());
            mActivity.startActivity(forgotIntent);
        }
    }

    private void doLoginUser() {
        String username = mEdtLoginUserName.getText().toString();
        final String password = mEdtLoginUserPassword.getText().toString();
        // Unlike the register views, this path has no network check; only the user-name and
        // password format checks gate the request.
        if (!Utils.getInstance().formatUser(mActivity, username)) return;
        if (!Utils.getInstance().formatPass(mActivity, password)) return;
        Map<String, String> postMap = new HashMap<String, String>();
        postMap.put("userName", username);
        // The password is sent only in its authEncode form, under the key userTemp.
        postMap.put("userTemp", mMd5Encode.authEncode(password, "AUTH_ENCODE_KEY_PLACEHOLDER"));
        postMap.put("emulator", Utils.getInstance().isRunningInEmulator(mActivity) + "");
        Utils.getInstance().showProgress(mActivity, "正在登录");
        TwitterRestClient.post(SdkUrl.getNewUserUrl("/login"),
                new NewFetchSdkUrlParams(mActivity).fetchParams(postMap),
                new SdkAsyncHttpProgressBarResponseHandler(mActivity) {
                    @Override
                    public void onSuccess(int statusCode, Map<String, String> headers, byte[] responseBody) {
                        // The reply is decoded before the code is tested. A non-200 code shows a
                        // generic retry toast, while a 200 reply with any status other than 1
                        // shows the server's msg.
                        Map<String, Object> dataMap = (Map<String, Object>) mJsonObjectCoder.decode(new String(responseBody), null);
                        if (statusCode == 200) {
                            if (Integer.parseInt(dataMap.get("status").toString()) == 1) {
                                mOnLoginSuccessListener.onLoginSuccess(dataMap, password);
                            } else {
                                String msg = dataMap.get("msg").toString();

                                Utils.getInstance().toast(mActivity , msg);
                            }
                        } else {
                            Utils.getInstance().toast(mActivity, "登录失败，请重试");
                        }
                    }
                });
    }


    private class HistoriesHandler extends Handler {
        public void dispatchMessage(Message msg) {
            // Only message code 1, which HistoriesRunnable sends, is acted on.
            if (msg.what == 1) {
                // The name-picker area gets its click listener only here, so it does nothing until
                // loading ends. The submit listener from initViews is set again to the same
                // object.
                mBtnLoginUserSubmit.setOnClickListener(UserLoginView.this);
                mLaySelectName.setOnClickListener(UserLoginView.this);
                if (mLoginHistories != null && mLoginHistories.size() > 0) {
                    mEdtLoginUserName.setText(mLoginHistories.get(0).getAccount());
                    // The first entry returned by getAll fills both fields. Its stored password is
                    // decoded with authcodeDecode, using the device id as the key, before it is
                    // shown.
                    mEdtLoginUserPassword.setText(new MD5Decode().authcodeDecode(mLoginHistories.get(0).getPassword(), Utils.getInstance().getDeviceId(mActivity)));
                }
            }
        }
    }

    private class HistoriesRunnable implements Runnable {
        public void run() {
            try {
                // An exception is printed and swallowed, which leaves mLoginHistories unchanged,
                // so the message below is still sent and the clicks still get wired.
                mLoginHistories = new LoginHistoryService(mActivity).getAll();
            } catch (Exception e) {
                e.printStackTrace();
            }
            Message msg = mHandler.obtainMessage();
            msg.what = 1;
            mHandler.sendMessage(msg);
        }
    }

    private class SelectHandler extends Handler {
        public void dispatchMessage(Message msg) {
            // Reads the bundle keys account and password filled in by the dialog; the password is
            // shown exactly as given, with no decoding.
            Bundle bundle = msg.getData();
            mEdtLoginUserName.setText(bundle.getString("account"));
            mEdtLoginUserPassword.setText(bundle.getString("password"));
        }
    }

    /**
     * Called with the decoded login reply and the password as typed, when the reply has status 1.
     */
    public interface OnLoginSuccessListener {
        void onLoginSuccess(Map<String, Object> map, String password);
    }
}
