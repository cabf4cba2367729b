/*
 * An embeddable FrameLayout version of the real-name verification form. It checks the name and id
 * number with Utils and posts them with the token given to the constructor to
 * "/user/bind_identify". It never closes itself: it reports BIND_CANCEL or BIND_CONFIRM through
 * OnBindIdentifyListener, and the host decides what to show next. When SdkData.authWindowsFlag is
 * 1, the cancel image is hidden and cancel clicks are ignored.
 */
package com.melvenor.game.sdk.view.center;

import android.app.Activity;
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

public class BindIdentifyView extends FrameLayout implements View.OnClickListener {

    /**
     * Passed to the listener when the user cancels; BIND_CONFIRM is passed only after the server
     * returns status 1.
     */
    public static final int BIND_CANCEL = 0X01;

    public static final int BIND_CONFIRM = 0X02;

    private ImageView brCancel;
    private EditText editRealName;
    private EditText editCertificationNumber;
    private Button btnConfirm;
    private OnBindIdentifyListener mBindIdentifyListener;
    private Activity mActivity;
    /**
     * Token supplied by the caller and sent unchanged with each request, without a check for empty
     * here.
     */
    private String mUserToken;
    private JsonObjectCoder mJsonObjectCoder;

    public BindIdentifyView(Activity activity, String userToken,
                            OnBindIdentifyListener bindIdentifyListener) {
        super(activity);
        this.mActivity = activity;
        this.mBindIdentifyListener = bindIdentifyListener;
        this.mUserToken = userToken;
        mJsonObjectCoder = new JsonObjectCoder();
        initViews();
    }

    private void initViews() {
        inflate(mActivity, UtilResources.getLayoutId("melvenor_br_bind_identify"), this);
        editRealName = (EditText)findViewById(UtilResources.getId("edit_realName"));
        editCertificationNumber = (EditText)findViewById(UtilResources.getId("edit_certificationNumber"));
        brCancel = (ImageView)findViewById(UtilResources.getId("br_cancel"));
        btnConfirm = (Button)findViewById(UtilResources.getId("btn_confirm"));
        brCancel.setOnClickListener(this);
        btnConfirm.setOnClickListener(this);
        // 锁定时去掉取消按钮
        if (SdkData.authWindowsFlag == 1) {
            // Only hides the image; unlike the dialog version this view has no back-key handling
            // of its own.
            brCancel.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == brCancel) {
            // Re-reads the flag at click time, so no BIND_CANCEL is sent while verification is
            // locked.
            if (SdkData.authWindowsFlag == 1)
                return;
            mBindIdentifyListener.bindIdentifyClick(BIND_CANCEL);
        } else if (v == btnConfirm) {
            doBindIdentify();
        }
    }

    private void doBindIdentify() {
        String realName = editRealName.getText().toString();
        String certificationNumber = editCertificationNumber.getText().toString();
        if (!Utils.getInstance().formatRealName(mActivity, realName)) {
            return;
        }
        if (!Utils.getInstance().formatIdentify(mActivity, certificationNumber)) {
            return;
        }
        Map<String, String> postMap = new HashMap<>();
        postMap.put("userToken", mUserToken);
        postMap.put("realName", realName);
        postMap.put("identify", certificationNumber);
        Utils.getInstance().showProgress(mActivity, "认证中");
        TwitterRestClient.post(SdkUrl.getNewUserUrl("/user/bind_identify"),
                new NewFetchSdkUrlParams(mActivity).fetchParams(postMap),
                new SdkAsyncHttpProgressBarResponseHandler(mActivity) {

                    @Override
                    public void onSuccess(int statusCode, Map<String, String> headers,
                                          byte[] response) {
                        // The body is decoded before the status code is checked, as in the dialog
                        // version.
                        Map<String, Object> responseMap = (Map<String, Object>)
                                mJsonObjectCoder.decode(new String(response), null);
                        if (statusCode == 200) {
                            int status = Integer.parseInt(responseMap.get("status").toString());
                            if (status == 1) {
                                // Success is only reported; the listener must remove or replace
                                // this view.
                                mBindIdentifyListener.bindIdentifyClick(BIND_CONFIRM);
                            } else {
                                // A status other than 1 shows the server's msg and keeps the form
                                // on screen.
                                Utils.getInstance().toast(mActivity, responseMap.get("msg").toString());
                            }
                        } else {
                            Utils.getInstance().toast(mActivity, "认证失败，请重试");
                        }
                    }
                });
    }

    /**
     * Receives BIND_CANCEL or BIND_CONFIRM, the only two values this view sends.
     */
    public interface OnBindIdentifyListener {
        void bindIdentifyClick(int type);
    }
}
