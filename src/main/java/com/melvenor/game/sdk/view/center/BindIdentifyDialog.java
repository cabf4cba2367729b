/*
 * A dialog that verifies the signed-in user's real name and id number. On confirm it checks both
 * fields with Utils, needs a user token from LoginDataContainer, and posts all three values to
 * "/user/bind_identify" with a progress-bar handler. A reply with status 1 closes the dialog;
 * other replies show the server message or a retry toast. When SdkData.authWindowsFlag is 1, the
 * cancel image is hidden and the dialog cannot be cancelled.
 */
package com.melvenor.game.sdk.view.center;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.melvenor.game.common.TwitterRestClient;
import com.melvenor.game.common.code.impl.JsonObjectCoder;
import com.melvenor.game.common.util.UtilDPI;
import com.melvenor.game.common.util.UtilResources;
import com.melvenor.game.sdk.data.LoginDataContainer;
import com.melvenor.game.sdk.task.NewFetchSdkUrlParams;
import com.melvenor.game.sdk.task.SdkAsyncHttpProgressBarResponseHandler;
import com.melvenor.game.sdk.util.SdkUrl;
import com.melvenor.game.sdk.util.Utils;
import com.melvenor.game.sdk.util.data.SdkData;

import java.util.HashMap;
import java.util.Map;

public class BindIdentifyDialog extends Dialog implements View.OnClickListener {

    private ImageView brCancel;
    private EditText editRealName;
    private EditText editCertificationNumber;
    private Button btnConfirm;

    private Activity mActivity;
    /**
     * Decodes the JSON reply into a map so the status and msg fields can be read.
     */
    private JsonObjectCoder mJsonObjectCoder;

    public BindIdentifyDialog(Activity activity) {
        super(activity, UtilResources.getStyleId("nzw_dialog_tips_black"));
        this.mActivity = activity;
        mJsonObjectCoder = new JsonObjectCoder();
        initViews();
    }

    @Override
    public void show() {
        super.show();
    }

    private void initViews() {
        View mMainRootView = View.inflate(mActivity, UtilResources.getLayoutId("melvenor_br_bind_identify"), null);
        setContentView(mMainRootView);
        // 设置弹窗宽度
        WindowManager.LayoutParams attrs = getWindow().getAttributes();
        // Fixes the width at 400 dp converted to pixels for this screen's density.
        attrs.width = UtilDPI.dpToPx(mActivity, 400);
        getWindow().setAttributes(attrs);
        // Touching outside does not dismiss the dialog, and in locked mode neither does the back
        // key, so there the only way out is successful verification.
        setCanceledOnTouchOutside(false);
        editRealName = (EditText)findViewById(UtilResources.getId("edit_realName"));
        editCertificationNumber = (EditText)findViewById(UtilResources.getId("edit_certificationNumber"));
        brCancel = (ImageView)findViewById(UtilResources.getId("br_cancel"));
        btnConfirm = (Button)findViewById(UtilResources.getId("btn_confirm"));
        brCancel.setOnClickListener(this);
        btnConfirm.setOnClickListener(this);
        // 锁定时去掉取消按钮
        if (SdkData.authWindowsFlag == 1) {
            brCancel.setVisibility(View.GONE);
            setCancelable(false);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == brCancel) {
            // Re-reads the static flag at click time, so a cancel is refused whenever the flag is
            // 1 at that moment.
            if (SdkData.authWindowsFlag == 1)
                return;
            // cancel() dismisses the dialog and runs any cancel listener a caller has set.
            cancel();
        } else if (v == btnConfirm) {
            doBindIdentify();
        }
    }

    private void doBindIdentify() {
        String realName = editRealName.getText().toString();
        String certificationNumber = editCertificationNumber.getText().toString();
        // Each check returns false to stop here, so no request is sent for an invalid name or id
        // number.
        if (!Utils.getInstance().formatRealName(mActivity, realName)) {
            return;
        }
        if (!Utils.getInstance().formatIdentify(mActivity, certificationNumber)) {
            return;
        }
        // An empty token stops the request with a toast telling the user to restart the game.
        String userToken = LoginDataContainer.getInstance().getUserToken();
        if (TextUtils.isEmpty(userToken)) {
            Utils.getInstance().toast(mActivity, "账号异常，请退出游戏后重试");
            return;
        }
        Map<String, String> postMap = new HashMap<>();
        postMap.put("userToken", userToken);
        postMap.put("realName", realName);
        postMap.put("identify", certificationNumber);
        // Shows the progress before posting; the handler is built from the same activity.
        Utils.getInstance().showProgress(mActivity, "认证中");
        TwitterRestClient.post(SdkUrl.getNewUserUrl("/user/bind_identify"),
                new NewFetchSdkUrlParams(mActivity).fetchParams(postMap),
                new SdkAsyncHttpProgressBarResponseHandler(mActivity) {

                    @Override
                    public void onSuccess(int statusCode, Map<String, String> headers,
                                          byte[] response) {
                        // Decodes the body before the status code is checked, so a non-JSON body
                        // fails here even when the code is not 200.
                        Map<String, Object> responseMap = (Map<String, Object>)
                                mJsonObjectCoder.decode(new String(response), null);
                        if (statusCode == 200) {
                            // The status is parsed from its text form, and 1 means verification
                            // succeeded.
                            int status = Integer.parseInt(responseMap.get("status").toString());
                            if (status == 1) {
                                Utils.getInstance().toast(mActivity, "实名认证完成");
                                // Qualified with the class name because a bare cancel() here would
                                // resolve against the anonymous handler.
                                BindIdentifyDialog.this.cancel();
                            } else {
                                // Any other status shows the server's msg and leaves the dialog
                                // open for another try.
                                Utils.getInstance().toast(mActivity, responseMap.get("msg").toString());
                            }
                        } else {
                            Utils.getInstance().toast(mActivity, "认证失败，请重试");
                        }
                    }
                });
    }
}
