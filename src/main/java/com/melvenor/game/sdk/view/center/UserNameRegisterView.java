/*
 * Builds the account-registration form and sends the sign-up request. initViews inflates the
 * layout into this frame and routes every click to onClick. The register button runs
 * userNameRegister, which checks the network, the user name, the password and the confirmation in
 * that order. Then it posts the name, an encoded form of the password and an emulator flag. A
 * reply with status 1 hands the decoded map and the typed password to OnLoginSuccessListener. The
 * back arrow and the title return to the user-name login screen through OnLoginTypeListener.
 */
package com.melvenor.game.sdk.view.center;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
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

/**
 * 功能描述: 账号注册
 */

public class UserNameRegisterView extends FrameLayout implements View.OnClickListener {

    /**
     * Activity对象
     */

    private Activity mActivity;

    /**
     * 登陆方式切换接口
     */

    private OnLoginTypeListener mLoginTypeListener;

    private EditText mEdtRegisterUserName;

    private EditText mEdtRegisterUserPassword;

    /**
     * 确认密码
     */

    private EditText mEdtRegisterUserRePassword;

    private Button btnRegister;

    private JsonObjectCoder mJsonObjectCoder;

    /**
     * MD5加密
     */

    private MD5Encode mMd5Encode;
    private ImageView ivBack;
    private TextView tvTitle;
    private TextView tvClause;

    /**
     * mActivity must be assigned before initViews, because initViews inflates the layout with it.
     */
    public UserNameRegisterView(Activity activity, OnLoginTypeListener listener, OnLoginSuccessListener loginSuccessListener) {
        super(activity);
        this.mActivity = activity;
        this.mLoginTypeListener = listener;
        this.mJsonObjectCoder = new JsonObjectCoder();
        this.mOnLoginSuccessListener = loginSuccessListener;
        this.mMd5Encode = new MD5Encode();
        initViews();
    }

    /**
     * Called only on a status-1 reply, with the whole decoded response and the password exactly as
     * typed, not the encoded form that was sent.
     */
    public interface OnLoginSuccessListener {

        /**
         * 登陆成功
         */

        public void onLoginSuccess(Map<String, Object> dataMap, String password);


    }

    private OnLoginSuccessListener mOnLoginSuccessListener;

    public void initViews() {
        // Passing this as the root attaches the layout to this frame, so the findViewById calls
        // below search the inflated children.
        inflate(mActivity, UtilResources.getLayoutId("melvenor_br_user_name_register"), this);
        ivBack = (ImageView) findViewById(UtilResources.getId("iv_back"));
        ivBack.setOnClickListener(this);
        tvTitle = (TextView) findViewById(UtilResources.getId("tv_title"));
        tvTitle.setText("账号注册");
        tvTitle.setOnClickListener(this);
        tvClause = (TextView) findViewById(UtilResources.getId("tv_clause"));
        tvClause.setOnClickListener(this);
        mEdtRegisterUserName = (EditText) findViewById(UtilResources.getId("br_edit_account"));
        mEdtRegisterUserPassword = (EditText) findViewById(UtilResources.getId("edit_password"));
        mEdtRegisterUserRePassword = (EditText) findViewById(UtilResources.getId("edit_password_re"));
        btnRegister = (Button) findViewById(UtilResources.getId("btn_register"));
        btnRegister.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Views are matched by reference against the fields set in initViews, and a click from any
        // other view does nothing.
        if (view == btnRegister) {
            userNameRegister();
        } else if (view == ivBack || view == tvTitle){
            mLoginTypeListener.onLoginClickListener(LoginHomeDialog.LOGIN_TYPE_USER_NAME);
        } else if (view == tvClause) {
            new UserClauseDialog(mActivity).show();
        }
    }


    private void userNameRegister() {
        final String userName = mEdtRegisterUserName.getText().toString();
        final String password = mEdtRegisterUserPassword.getText().toString();
        final String rePassword = mEdtRegisterUserRePassword.getText().toString();

        // Each check returns false on failure and the method stops there, so the confirmation is
        // compared only after the network, name and password checks pass.
        if (!Utils.getInstance().checkNet(mActivity))
            return;
        if (!Utils.getInstance().formatUserName(mActivity, userName))
            return;
        if (!Utils.getInstance().formatPhonePassword(mActivity, password))
            return;
        if (!Utils.getInstance().formatRePassword(mActivity, password, rePassword))
            return;

        Map<String, String> userNameParam = new HashMap<>();
        userNameParam.put("userName", userName);
        // The plain password is not put in the request; userTemp carries the authEncode result.
        userNameParam.put("userTemp", mMd5Encode.authEncode(password, "YOUR_AUTH_KEY"));
        // The boolean is concatenated, so the value sent is "true" or "false".
        userNameParam.put("emulator", Utils.getInstance().isRunningInEmulator(mActivity) + "");

        Utils.getInstance().showProgress(mActivity, "正在注册");
        TwitterRestClient.post(SdkUrl.getNewUserUrl("/register/user_name"), new NewFetchSdkUrlParams(mActivity).fetchParams(userNameParam),
                new SdkAsyncHttpProgressBarResponseHandler(mActivity) {
                    @Override
                    public void onSuccess(int statusCode, Map<String, String> headers, byte[] responseBody) {
                        // The body is decoded before the status code is checked.
                        Map<String, Object> dataMap = (Map<String, Object>) mJsonObjectCoder.decode(new String(responseBody), null);
                        // Only a 200 reply is handled; any other code reaching onSuccess does
                        // nothing here.
                        if (statusCode == 200) {
                            int status = Integer.parseInt(dataMap.get("status").toString());
                            // A status of 1 means success; any other value shows the server's msg
                            // text as a toast.
                            if (status == 1) {
                                mOnLoginSuccessListener.onLoginSuccess(dataMap, password);
                            } else {
                                String msg = dataMap.get("msg").toString();
                                Utils.getInstance().toast(mActivity, msg);
                            }
                        }
                    }
                });
    }
}
