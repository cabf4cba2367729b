/*
 * Builds the phone-number registration screen: the user types an 11-digit number, requests an SMS
 * verification code, then enters the code and a password and submits. Every inflated control uses
 * this class as its click listener, and onClick sends each tap to a helper or to the owner's
 * OnLoginTypeListener. Both requests go through TwitterRestClient with parameters wrapped by
 * NewFetchSdkUrlParams, and each response is decoded to a map whose status of 1 means success. The
 * phone watcher and the countdown timer both work on btnSendVerifyCode, switching its enabled
 * state, label and clickability.
 */
package com.melvenor.game.sdk.view.center;

import android.app.Activity;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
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

public class PhoneLoginView extends FrameLayout implements View.OnClickListener {
    private Button btnRegister;
    private Button btnSendVerifyCode;
    private TextView tvTitle;
    private ImageView ivBack;
    private EditText editPhone;
    private EditText editVerifyCode;
    private ImageView ivShowOrHidePassword;
    private EditText mEdtPhonePassword;
    private TextView tvClause;
    private Activity mActivity;
    private OnLoginTypeListener mLoginTypeListener;
    private JsonObjectCoder mJsonObjectCoder;
    private OnLoginSuccessListener mLoginSuccessListener;
    private MD5Encode mMd5Encode;

    /**
     * Stores the listeners and coders before initViews runs. Field initializers for phoneWatcher
     * and timer have already run at this point, so initViews can attach the watcher without it
     * being null.
     */
    public PhoneLoginView(Activity activity, OnLoginTypeListener loginTypeListener, OnLoginSuccessListener loginSuccessListener){
        super(activity);
        this.mActivity = activity;
        this.mLoginTypeListener = loginTypeListener;
        this.mLoginSuccessListener = loginSuccessListener;
        this.mJsonObjectCoder = new JsonObjectCoder();
        this.mMd5Encode = new MD5Encode();
        initViews();
    }

    /**
     * Inflates the layout into this FrameLayout and finds each view by resource name through
     * UtilResources. The layout must provide every id used here, or findViewById returns null and
     * the following setter call throws.
     */
    public void initViews(){
        inflate(mActivity, UtilResources.getLayoutId("melvenor_br_phone_login"), this);
        this.ivBack = (ImageView) this.findViewById(UtilResources.getId("iv_back"));
        this.ivBack.setOnClickListener(this);
        this.tvTitle = (TextView) this.findViewById(UtilResources.getId("tv_title"));
        this.tvTitle.setText("手机注册");
        this.tvTitle.setOnClickListener(this);

        this.editPhone = (EditText) findViewById(UtilResources.getId("edit_account"));
        this.editPhone.addTextChangedListener(phoneWatcher);
        this.editVerifyCode = (EditText) findViewById(UtilResources.getId("edit_verifyCode"));
        this.btnSendVerifyCode = (Button) findViewById(UtilResources.getId("btn_sendVerifyCode"));
        // The button starts disabled, and phoneWatcher enables it only once the number is 11
        // characters long.
        this.btnSendVerifyCode.setEnabled(false);
        this.btnSendVerifyCode.setOnClickListener(this);

        this.mEdtPhonePassword = (EditText) findViewById(UtilResources.getId("edit_password"));
        this.ivShowOrHidePassword = (ImageView) findViewById(UtilResources.getId("iv_showOrHidePassword"));
        this.ivShowOrHidePassword.setOnClickListener(this);

        this.btnRegister = (Button) findViewById(UtilResources.getId("btn_register"));
        this.btnRegister.setOnClickListener(this);

        this.tvClause = (TextView) findViewById(UtilResources.getId("tv_clause"));
        this.tvClause.setOnClickListener(this);
    }



    @Override
    public void onClick(View view) {
        // The back arrow and the title both return to the username login screen through the type
        // listener.
        if (view == this.ivBack || view == this.tvTitle) {
            mLoginTypeListener.onLoginClickListener(LoginHomeDialog.LOGIN_TYPE_USER_NAME);
        } else if (view == this.btnSendVerifyCode){
            getPhoneSms();
        } else if(view == this.ivShowOrHidePassword){
            // The icon's selected state doubles as the visibility flag. Selected means the
            // password is shown as plain text, so each tap flips the flag and the transformation
            // together.
            if (this.ivShowOrHidePassword.isSelected()) {
                this.ivShowOrHidePassword.setSelected(false);
                this.mEdtPhonePassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
            } else {
                this.ivShowOrHidePassword.setSelected(true);
                this.mEdtPhonePassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            }
        } else if (view == this.btnRegister){
            registerByPhone();
        } else if(view == this.tvClause){
            new UserClauseDialog(mActivity).show();
        }
    }

    /**
     * Checks the network and the phone format, returning silently on the first failure, then posts
     * the number to /register/get_phone. A status of 1 starts the 60-second countdown; any other
     * status shows the server's msg.
     */
    private void getPhoneSms() {
        final String phone = editPhone.getText().toString();
        if(!Utils.getInstance().checkNet(mActivity)){
            return;
        }
        if (!Utils.getInstance().formatPhone(mActivity, phone)) {
            return;
        }
        Map<String, String> postMap = new HashMap<String, String>();
        postMap.put("phone", phone);
        // String concatenation sends the emulator flag as the text "true" or "false".
        postMap.put("emulator", Utils.getInstance().isRunningInEmulator(mActivity) + "");
        Utils.getInstance().showProgress(mActivity, "正在获取验证码");
        TwitterRestClient.post(
                SdkUrl.getNewUserUrl("/register/get_phone"),
                new NewFetchSdkUrlParams(mActivity).fetchParams(postMap), new SdkAsyncHttpProgressBarResponseHandler(mActivity) {

                    @Override
                    public void onSuccess(int statusCode, Map<String, String> headers, byte[] response) {
                        // The body is decoded before the status code is checked, and a non-200
                        // code gets no feedback from this handler.
                        Map<String, Object> dataMap = (Map<String, Object>) mJsonObjectCoder.decode(new String(response), null);
                        if(statusCode == 200){
                            if(Integer.parseInt(dataMap.get("status").toString()) == 1){
                                timer.start();
                                // Clickability is switched off as well as the enabled state, so
                                // taps stay blocked even if phoneWatcher re-enables the button
                                // during the countdown. timer.onFinish makes it clickable again.
                                btnSendVerifyCode.setClickable(false);
                            } else {
                                Utils.getInstance().toast(mActivity, dataMap.get("msg").toString());
                            }
                        }
                    }
                });
    }

    /**
     * Runs four checks in order (network, phone format, code format, password format) and stops at
     * the first that fails, then posts to /register/auth_phone. The plain password is kept final
     * so the success callback can pass it to OnLoginSuccessListener together with the response
     * map.
     */
    private void registerByPhone() {
        final String phone = editPhone.getText().toString();
        String code = editVerifyCode.getText().toString();
        final String password = mEdtPhonePassword.getText().toString();

        if (!Utils.getInstance().checkNet(mActivity)) {
            return;
        }

        if (!Utils.getInstance().formatPhone(mActivity, phone)) {
            return;
        }

        if (!Utils.getInstance().formatPhoneCode(mActivity, code)) {
            return;
        }

        if (!Utils.getInstance().formatPhonePassword(mActivity, password)) {
            return;
        }
        Map<String, String> postMap = new HashMap<String, String>();
        postMap.put("phone", phone);
        postMap.put("phoneCode", code);
        // The request carries the password only as the authEncode output, under the key userTemp.
        postMap.put("userTemp", mMd5Encode.authEncode(password, "YOUR_AUTH_KEY"));
        postMap.put("emulator", Utils.getInstance().isRunningInEmulator(mActivity) + "");
        Utils.getInstance().showProgress(mActivity, "正在注册");
        TwitterRestClient.post(
                SdkUrl.getNewUserUrl("/register/auth_phone"),
                new NewFetchSdkUrlParams(mActivity).fetchParams(postMap),
                new SdkAsyncHttpProgressBarResponseHandler(mActivity) {

                    @Override
                    public void onSuccess(int statusCode, Map<String, String> headers, byte[] response) {
                        Map<String, Object> dataMap = (Map<String, Object>) mJsonObjectCoder.decode(new String(response), null);
                        // As in getPhoneSms, a non-200 code is ignored, and a status other than 1
                        // shows the server's msg.
                        if (statusCode == 200) {
                            if (Integer.parseInt(dataMap.get("status").toString()) == 1) {
                                mLoginSuccessListener.onLoginSuccess(dataMap, password);
                            } else {
                                Utils.getInstance().toast(mActivity, dataMap.get("msg").toString());
                            }
                        }
                    }
                });
    }

    /**
     * Only afterTextChanged acts. It reads the field's full text, so exactly 11 characters enable
     * sending, while 10 or 12 disable it. Length is the only check here; the format is checked
     * later by formatPhone.
     */
    private TextWatcher phoneWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            String phone = editPhone.getText().toString();
            if (phone.length() == 11){
                btnSendVerifyCode.setEnabled(true);
            } else {
                btnSendVerifyCode.setEnabled(false);
            }
        }
    };

    /**
     * Counts down 60 seconds in 1-second ticks. Each tick writes the whole seconds left into the
     * label (59400 ms shows 59) and keeps the button disabled. onFinish restores the label from
     * the string resource and makes the button enabled and clickable again.
     */
    private CountDownTimer timer = new CountDownTimer(60000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            btnSendVerifyCode.setText(millisUntilFinished/1000 + "秒后重试");
            btnSendVerifyCode.setEnabled(false);
        }

        @Override
        public void onFinish() {
            btnSendVerifyCode.setText(UtilResources.getStringId("nzw_br_send_phone_verify"));
            btnSendVerifyCode.setEnabled(true);
            btnSendVerifyCode.setClickable(true);
        }
    };

    /**
     * Receives the decoded response map and the plain password after a successful registration.
     */
    public interface OnLoginSuccessListener {
        void onLoginSuccess(Map<String, Object> dataMap, String password);
    }

}
