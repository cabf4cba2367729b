/*
 * Collects a phone number and an SMS verification code, asks the server to send the code, then
 * posts both with the user token to bind the phone. A text watcher enables the send button only
 * for an 11-character number, and a successful send starts a 60-second countdown that keeps the
 * button disabled until it finishes. Both requests share one JSON decoder and a progress-bar
 * response handler. A successful bind is passed to the listener as BIND_CONFIRM, and the close
 * icon as BIND_CANCEL.
 */
package com.melvenor.game.sdk.view.center;

import android.app.Activity;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.melvenor.game.common.TwitterRestClient;
import com.melvenor.game.common.code.impl.JsonObjectCoder;
import com.melvenor.game.common.util.UtilResources;
import com.melvenor.game.sdk.task.NewFetchSdkUrlParams;
import com.melvenor.game.sdk.task.SdkAsyncHttpProgressBarResponseHandler;
import com.melvenor.game.sdk.util.SdkUrl;
import com.melvenor.game.sdk.util.Utils;
import com.melvenor.game.sdk.util.data.SdkData;

import java.util.HashMap;
import java.util.Map;

public class BindPhoneView extends FrameLayout implements View.OnClickListener {
	/**
	 * Flags handed to bindPhoneClick; BIND_CONFIRM is sent only after the server reports status 1
	 * for the bind request.
	 */
	public static final int BIND_CANCEL = 1;
	public static final int BIND_CONFIRM = 2;

	private Activity mActivity;

	private OnBindPhoneListener mBindPhoneListener;

	private String mUserToken;
	private EditText editPhone, editVerifyCode;
	private ImageView brCancel;
	private Button btnSendVerifyCode, btnConfirm;

	/**
	 * Shared by both response handlers to turn the response body into a map read for its status
	 * and msg entries.
	 */
	private JsonObjectCoder mJsonObjectCoder;

	public BindPhoneView(Activity activity, String userToken,
			OnBindPhoneListener bindPhoneListener) {
		super(activity);
		this.mActivity = activity;
		this.mBindPhoneListener = bindPhoneListener;
		mUserToken = userToken;
		mJsonObjectCoder = new JsonObjectCoder();

		initViews();
	}

	private void initViews() {
		inflate(mActivity, UtilResources.getLayoutId("melvenor_br_bind_phone"),
				this);

		editPhone = (EditText) findViewById(UtilResources.getId("edit_account"));
		editVerifyCode = (EditText) findViewById(UtilResources
				.getId("edit_verifyCode"));
		btnSendVerifyCode = (Button) findViewById(UtilResources
				.getId("btn_sendVerifyCode"));
		// Starts disabled so no code can be requested until the watcher sees 11 characters.
		btnSendVerifyCode.setEnabled(false);
		editPhone.addTextChangedListener(phoneWatcher);

		brCancel = (ImageView) findViewById(UtilResources.getId("br_cancel"));
		btnConfirm = (Button) findViewById(UtilResources.getId("btn_confirm"));
		brCancel.setOnClickListener(this);
		btnConfirm.setOnClickListener(this);
		btnSendVerifyCode.setOnClickListener(this);
		// When authWindowsFlag is 1 the close icon is hidden, and onClick also ignores it, so the
		// view cannot be dismissed without binding.
		if (SdkData.authWindowsFlag == 1) {
			brCancel.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		if (v == brCancel) {
			if (SdkData.authWindowsFlag == 1) {
				return;
			}
			mBindPhoneListener.bindPhoneClick(BIND_CANCEL);
		} else if (v == btnConfirm) {
			doBindPhone();
		} else if (v == btnSendVerifyCode) {
			getPhoneSms();
		}
	}

	/**
	 * 获取验证码
	 */
	private void getPhoneSms() {
		String phoneStr = editPhone.getText().toString();

		// Each check returns before any progress dialog or request when it fails.
		if (!Utils.getInstance().checkNet(mActivity))
			return;

		if (!Utils.getInstance().formatPhone(mActivity, phoneStr))
			return;

		// These raw fields go through NewFetchSdkUrlParams.fetchParams to build the posted
		// parameters.
		Map<String, String> postMap = new HashMap<String, String>();
		postMap.put("phone", phoneStr);
		postMap.put("userToken", mUserToken);

		Utils.getInstance().showProgress(mActivity, "正在获取验证码");
		TwitterRestClient.post(SdkUrl.getNewUserUrl("/user/bind_phone/get_code"),
				new NewFetchSdkUrlParams(mActivity).fetchParams(postMap),
				new SdkAsyncHttpProgressBarResponseHandler(mActivity) {

					@SuppressWarnings("unchecked")
					@Override
					public void onSuccess(int statusCode,
							Map<String, String> headers, byte[] responseBody) {
						Map<String, Object> dataMap = (Map<String, Object>) mJsonObjectCoder
								.decode(new String(responseBody), null);
						// A body status of 1 means the code was sent: the countdown starts and the
						// button is disabled at once instead of waiting for the first tick; any
						// other status shows the server's msg.
						if (statusCode == 200) {
							if (Integer.parseInt(dataMap.get("status")
									.toString()) == 1) {
								timer.start();
								btnSendVerifyCode.setEnabled(false);
							} else {
								Utils.getInstance().toast(mActivity,
										dataMap.get("msg").toString());
							}
						}
					}
				});


	}

	/**
	 * 绑定手机号
	 */
	private void doBindPhone() {
		String phoneStr = editPhone.getText().toString();
		String verifyCodeStr = editVerifyCode.getText().toString();

		if (!Utils.getInstance().checkNet(mActivity))
			return;

		if (!Utils.getInstance().formatPhone(mActivity, phoneStr))
			return;

		// The code is checked only after the phone number, so a bad number is reported first.
		if (!Utils.getInstance().formatPhoneCode(mActivity, verifyCodeStr))
			return;

		Map<String, String> postMap = new HashMap<String, String>();
		postMap.put("userToken", mUserToken);
		postMap.put("phone", phoneStr);
		postMap.put("phoneCode", verifyCodeStr);

		Utils.getInstance().showProgress(mActivity, "绑定中");
		TwitterRestClient.post(SdkUrl.getNewUserUrl("/user/bind_phone/auth"),
				new NewFetchSdkUrlParams(mActivity).fetchParams(postMap),
				new SdkAsyncHttpProgressBarResponseHandler(mActivity) {

					@SuppressWarnings("unchecked")
					@Override
					public void onSuccess(int statusCode,
							Map<String, String> headers, byte[] responseBody) {
						Map<String, Object> dataMap = (Map<String, Object>) mJsonObjectCoder
								.decode(new String(responseBody), null);
						// A non-200 status arriving here gets a generic failure toast instead of
						// the server message.
						if (statusCode == 200) {
							if (Integer.parseInt(dataMap.get("status")
									.toString()) == 1) {
								mBindPhoneListener.bindPhoneClick(BIND_CONFIRM);
							} else {
								Utils.getInstance().toast(mActivity,
										dataMap.get("msg").toString());
							}

						} else {
							Utils.getInstance().toast(mActivity, "绑定失败，请重试");
						}
					}
				});

	}

	/**
	 * 监控输入框
	 */
	private TextWatcher phoneWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			String phone = editPhone.getText().toString();
			// 判断是否是手机号码
			if (phone.length() == 11) {
				btnSendVerifyCode.setEnabled(true);
			} else {
				btnSendVerifyCode.setEnabled(false);
			}
		}
	};

	/**
	 * 定时的倒计时
	 */
	private CountDownTimer timer = new CountDownTimer(60000, 1000) {

		@Override
		public void onTick(long millisUntilFinished) {
			btnSendVerifyCode.setText(millisUntilFinished / 1000 + "秒后重试");
			// Disabling on every tick undoes the watcher if it re-enables the button while the
			// countdown is running.
			btnSendVerifyCode.setEnabled(false);
		}

		@Override
		public void onFinish() {
			// Restores the label from the string resource and allows another code request.
			btnSendVerifyCode.setText(UtilResources
					.getStringId("nzw_br_send_phone_verify"));
			btnSendVerifyCode.setEnabled(true);
		}
	};

	/**
	 * Implemented by the host view's owner; it receives BIND_CANCEL or BIND_CONFIRM.
	 */
	public interface OnBindPhoneListener {
		void bindPhoneClick(int flag);
	}
}
