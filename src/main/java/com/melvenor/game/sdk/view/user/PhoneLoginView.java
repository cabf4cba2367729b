/*
 * Provides the phone screen, where the user requests an SMS verification code and then registers
 * with that phone, the code and a password. A click on the verify button runs getPhoneSms. It
 * posts the phone to /register/get_phone and, when the reply status is 1, starts a 60-second
 * countdown that keeps that button unclickable until the countdown finishes. A click on the submit
 * button runs registerByPhone. It posts the phone, the code and an encoded password to
 * /register/auth_phone, then hands the decoded reply and the plain password to the
 * OnLoginSuccessListener. The third clickable text asks the ChooseLoginView listener to switch to
 * the user-name type.
 */
package com.melvenor.game.sdk.view.user;

import android.app.Activity;
import android.os.CountDownTimer;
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

public class PhoneLoginView extends FrameLayout implements View.OnClickListener {

    private Activity mActivity;
    private EditText mEdtLoginPhone;
    private EditText mEdtPhoneVerify;
    private EditText mEdtPhonePassword;
    private Button mBtnLoginPhoneVerify;
    private Button mBtnLoginPhoneSubmit;
    private TextView mTxtUserNameRegister;

    private JsonObjectCoder mJsonObjectCoder;

    private OnLoginSuccessListener mOnLoginSuccessListener;

    private MD5Encode mMd5Encode;

    /**
     * Receives the switch request when the user-name link is clicked; onClick calls it without a
     * null check, so it must be non-null.
     */
    private ChooseLoginView.OnLoginClickListener mOnLoginClickListener;

    /**
     * The listeners and coders are stored before initViews because the click handlers wired there
     * reach them. initViews inflates at once, so the layout and ids looked up by name through
     * UtilResources must exist.
     */
    public PhoneLoginView(Activity activity, OnLoginSuccessListener l, ChooseLoginView.OnLoginClickListener listener) {
        super(activity);
        mActivity = activity;
        this.mOnLoginClickListener = listener;
        mJsonObjectCoder = new JsonObjectCoder();
        mOnLoginSuccessListener = l;
        mMd5Encode = new MD5Encode();
        initViews();
    }

    public void initViews() {
        // Inflating with this as the root attaches the layout under this FrameLayout, which is why
        // the findViewById calls on this view below find its children.
        inflate(mActivity, UtilResources.getLayoutId("melvenor_login_phone_view"), this);
        mEdtLoginPhone = (EditText) findViewById(UtilResources.getId("edt_loginPhone"));
        mEdtPhoneVerify = (EditText) findViewById(UtilResources.getId("edt_loginPhoneVerify"));
        mEdtPhonePassword = (EditText) findViewById(UtilResources.getId("edt_loginPhonePassword"));
        mTxtUserNameRegister = (TextView) findViewById(UtilResources.getId("txt_user_name_register"));
        mTxtUserNameRegister.setOnClickListener(this);
        mBtnLoginPhoneVerify = (Button) findViewById(UtilResources.getId("btn_phoneResendVerify"));
        mBtnLoginPhoneVerify.setOnClickListener(this);
        mBtnLoginPhoneSubmit = (Button) findViewById(UtilResources.getId("btn_loginPhone"));
        mBtnLoginPhoneSubmit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Clicks are told apart by identity against the fields set in initViews; a click from any
        // other view does nothing.
        if (v == mBtnLoginPhoneVerify) {

            getPhoneSms();

        } else if (v == mBtnLoginPhoneSubmit) {

            registerByPhone();

        } else if (v == mTxtUserNameRegister) {

            mOnLoginClickListener.onLoginClickListener(ChooseLoginView.LOGIN_TYPE_USER_NAME);

        }
    }

    private void getPhoneSms() {
        String phone = mEdtLoginPhone.getText().toString();
        // The network check runs before the phone format check; either one returning false ends
        // the method before any progress is shown or any request is sent.
        if (!Utils.getInstance().checkNet(mActivity)) return;
        if (!Utils.getInstance().formatPhone(mActivity, phone)) return;
        Map<String, String> postMap = new HashMap<String, String>();
        postMap.put("phone", phone);
        // The emulator flag is sent as the text of a boolean, either "true" or "false".
        postMap.put("emulator", Utils.getInstance().isRunningInEmulator(mActivity) + "");
        Utils.getInstance().showProgress(mActivity, "正在获取验证码");
        TwitterRestClient.post(SdkUrl.getNewUserUrl("/register/get_phone"),
                new NewFetchSdkUrlParams(mActivity).fetchParams(postMap),
                new SdkAsyncHttpProgressBarResponseHandler(mActivity) {
                    @Override
                    public void onSuccess(int statusCode, Map<String, String> headers, byte[] responseBody) {
                        // The body is decoded into a map before the status code is tested. The
                        // reply must carry a status field that parses as an integer, and a msg
                        // field whenever status is not 1.
                        Map<String, Object> dataMap = (Map<String, Object>) mJsonObjectCoder.decode(new String(responseBody), null);
                        if (statusCode == 200) {
                            if (Integer.parseInt(dataMap.get("status").toString()) == 1) {
                                // On status 1 the countdown starts and the button stops taking
                                // clicks. onFinish makes it clickable again, so another code can
                                // be requested only after the 60 seconds have run out.
                                timer.start();
                                mBtnLoginPhoneVerify.setClickable(false);
                            } else {
                                Utils.getInstance().toast(mActivity, dataMap.get("msg").toString());
                            }
                        }
                    }
                });
    }

    private void registerByPhone() {
        String phone = mEdtLoginPhone.getText().toString();
        // password is final because the anonymous response handler passes it to the listener when
        // the reply arrives.
        final String code = mEdtPhoneVerify.getText().toString();
        final String password = mEdtPhonePassword.getText().toString();
        // Checks run in this order: network, phone, code, then password; the first one that fails
        // stops the registration.
        if (!Utils.getInstance().checkNet(mActivity)) return;
        if (!Utils.getInstance().formatPhone(mActivity, phone)) return;
        if (!Utils.getInstance().formatPhoneCode(mActivity, code)) return;
        if (!Utils.getInstance().formatPhonePassword(mActivity, password)) return;
        Map<String, String> postMap = new HashMap<String, String>();
        postMap.put("phone", phone);
        postMap.put("phoneCode", code);
        // The post map carries the password only in its authEncode form, under the key userTemp.
        postMap.put("userTemp", mMd5Encode.authEncode(password, "AUTH_ENCODE_KEY_PLACEHOLDER"));
        postMap.put("emulator", Utils.getInstance().isRunningInEmulator(mActivity) + "");
        Utils.getInstance().showProgress(mActivity, "正在注册");
        TwitterRestClient.post(SdkUrl.getNewUserUrl("/register/auth_phone"),
                new NewFetchSdkUrlParams(mActivity).fetchParams(postMap),
                new SdkAsyncHttpProgressBarResponseHandler(mActivity) {
                    @Override
                    public void onSuccess(int statusCode, Map<String, String> headers, byte[] responseBody) {
                        Map<String, Object> dataMap = (Map<String, Object>) mJsonObjectCoder.decode(new String(responseBody), null);
                        if (statusCode == 200) {
                            if (Integer.parseInt(dataMap.get("status").toString()) == 1) {
                                // On success the whole decoded reply and the password as typed
                                // both go to the listener.
                                mOnLoginSuccessListener.onLoginSuccess(dataMap, password);
                            } else {
                                Utils.getInstance().toast(mActivity, dataMap.get("msg").toString());
                            }
                        }
                    }
                });
    }

    /**
     * Counts 60000 ms in steps of 1000 ms. onTick shows whole seconds left through integer
     * division, for example 59998 ms left shows 59, and switches the button to the pressed-look
     * background.
     */
    private CountDownTimer timer = new CountDownTimer(60000, 1000) {
        public void onTick(long millisUntilFinished) {
            mBtnLoginPhoneVerify.setText(millisUntilFinished / 1000 + "秒后重试");
            mBtnLoginPhoneVerify.setBackgroundResource(UtilResources.getDrawableId("melvenor_get_code_btn_bg_down"));
        }

        // Restores the label, the normal background and the clickability that getPhoneSms switched
        // off.
        public void onFinish() {
            mBtnLoginPhoneVerify.setText("获取验证码");
            mBtnLoginPhoneVerify.setBackgroundResource(UtilResources.getDrawableId("melvenor_get_code_btn_bg_normal"));
            mBtnLoginPhoneVerify.setClickable(true);
        }
    };


    /**
     * Called with the decoded server reply and the password as entered, once the registration
     * reply has status 1.
     */
    public interface OnLoginSuccessListener {
        void onLoginSuccess(Map<String, Object> map, String password);
    }
}
