/*
 * Provides the user-name registration screen: a name, a password and its repeat, plus a link that
 * asks the ChooseLoginView listener to switch to the phone type. Submitting runs userNameRegister.
 * It validates the input locally, posts the name and encoded password to /register/user_name and,
 * on a reply with status 1, passes the decoded reply and the plain password to the
 * OnLoginSuccessListener.
 */
package com.melvenor.game.sdk.view.user;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.melvenor.game.common.TwitterRestClient;
import com.melvenor.game.common.code.impl.JsonObjectCoder;
import com.melvenor.game.common.code.impl.MD5Encode;
import com.melvenor.game.common.util.UtilResources;
import com.melvenor.game.sdk.task.NewFetchSdkUrlParams;
import com.melvenor.game.sdk.task.SdkAsyncHttpProgressBarResponseHandler;
import com.melvenor.game.sdk.util.SdkUrl;
import com.melvenor.game.sdk.util.Utils;

import java.util.HashMap;
import java.util.Map;

public class UserNameRegisterView extends FrameLayout implements View.OnClickListener {
    private Activity mActivity;
    private EditText mEdtRegisterUserName;
    private EditText mEdtRegisterUserPassword;
    private EditText mEdtRegisterUserRePassword;
    private Button mBtnRegisterUserName;
    private TextView mTxtPhoneRegister;

    private JsonObjectCoder mJsonObjectCoder;

    private OnLoginSuccessListener mOnLoginSuccessListener;

    private MD5Encode mMd5Encode;

    /**
     * Receives the switch to the phone type; onClick calls it without a null check, so it must be
     * non-null.
     */
    private ChooseLoginView.OnLoginClickListener mOnLoginClickListener;

    public UserNameRegisterView(Activity activity, OnLoginSuccessListener l, ChooseLoginView.OnLoginClickListener listener) {
        super(activity);
        mActivity = activity;
        this.mOnLoginClickListener = listener;
        mJsonObjectCoder = new JsonObjectCoder();
        mOnLoginSuccessListener = l;
        mMd5Encode = new MD5Encode();
        initViews();
    }

    public void initViews() {
        inflate(mActivity, UtilResources.getLayoutId("melvenor_user_name_register_view"), this);

        mEdtRegisterUserName = (EditText) findViewById(UtilResources.getId("edt_registerUserName"));
        mEdtRegisterUserPassword = (EditText) findViewById(UtilResources.getId("edt_registerUserPassword"));
        mEdtRegisterUserRePassword = (EditText) findViewById(UtilResources.getId("edt_registerUserRePassword"));
        mTxtPhoneRegister = (TextView) findViewById(UtilResources.getId("txt_phone_register"));
        mTxtPhoneRegister.setOnClickListener(this);
        mBtnRegisterUserName = (Button) findViewById(UtilResources.getId("btn_registerUserName"));
        mBtnRegisterUserName.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Clicks are matched by identity against the two views wired in initViews; any other view
        // is ignored.
        if (v == mBtnRegisterUserName) {
            userNameRegister();
        } else if (v == mTxtPhoneRegister) {

            mOnLoginClickListener.onLoginClickListener(ChooseLoginView.LOGIN_TYPE_PHONE);

        }
    }

    private void userNameRegister() {
        String userName = mEdtRegisterUserName.getText().toString();
        // password is final because the response handler reads it after the request completes.
        // rePassword is only compared locally and is never sent.
        final String password = mEdtRegisterUserPassword.getText().toString();
        String rePassword = mEdtRegisterUserRePassword.getText().toString();
        // Checks run in this order: network, name format, password format, then the repeat match;
        // the first one that returns false ends the method with no request sent.
        if (!Utils.getInstance().checkNet(mActivity)) return;
        if (!Utils.getInstance().formatUserName(mActivity, userName)) return;
        // The password format check is the same one the phone view uses.
        if (!Utils.getInstance().formatPhonePassword(mActivity, password)) return;
        if (!Utils.getInstance().formatRePassword(mActivity, password, rePassword)) return;
        Map<String, String> postMap = new HashMap<String, String>();
        postMap.put("userName", userName);
        // The post map carries the password only in its authEncode form, under the key userTemp.
        postMap.put("userTemp", mMd5Encode.authEncode(password, "AUTH_ENCODE_KEY_PLACEHOLDER"));
        postMap.put("emulator", Utils.getInstance().isRunningInEmulator(mActivity) + "");
        Utils.getInstance().showProgress(mActivity, "正在注册");
        TwitterRestClient.post(SdkUrl.getNewUserUrl("/register/user_name"),
                new NewFetchSdkUrlParams(mActivity).fetchParams(postMap),
                new SdkAsyncHttpProgressBarResponseHandler(mActivity) {
                    @Override
                    public void onSuccess(int statusCode, Map<String, String> headers, byte[] responseBody) {
                        // A 200 reply is decoded to a map whose status must parse as an integer.
                        // Any status other than 1 shows msg, and a non-200 code shows nothing
                        // here.
                        Map<String, Object> dataMap = (Map<String, Object>) mJsonObjectCoder.decode(new String(responseBody), null);
                        if (statusCode == 200) {
                            if (Integer.parseInt(dataMap.get("status").toString()) == 1) {
                                mOnLoginSuccessListener.onLoginSuccess(dataMap, password);
                            } else {
                                Utils.getInstance().toast(mActivity, dataMap.get("msg").toString());
                            }
                        }
                    }
                });
    }


    /**
     * Called with the decoded registration reply and the password as typed, when the reply has
     * status 1.
     */
    public interface OnLoginSuccessListener {
        void onLoginSuccess(Map<String, Object> map, String password);
    }
}
