/*
 * Lets the user type a custom top-up amount inside a parent SdkDialog and opens the payment screen
 * with it. init inflates the form, wires the exit, cancel and confirm controls, and installs a
 * dismiss listener on the dialog. That listener finishes the hosting activity on every dismissal.
 * It also reports pay-cancel code 221 unless isDismissedForPayPage was set. Confirm validates and
 * trims the amount, starts SDKActivity with the amount and the order fields from the bundle, and
 * then dismisses the dialog with the flag set, so no cancel is reported.
 */
package com.melvenor.game.sdk.view.pay;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.melvenor.game.common.util.UtilResources;
import com.melvenor.game.sdk.GameSdkManager;
import com.melvenor.game.sdk.activity.SDKActivity;
import com.melvenor.game.sdk.util.Utils;
import com.melvenor.game.sdk.widget.SdkDialog;

/**
 * 功能描述: 自定义支付金额界面
 */

public class PayGameUserEnterView extends RelativeLayout implements View.OnClickListener {

    /*父对话框*/
    private SdkDialog mSdkDialog;
    /*Activity*/
    private Activity mActivity;
    /*主界面*/
    private View convertMainView;
    /*退出*/
    private LinearLayout layRechargeUserEngerExit;
    /*用户输入*/
    private EditText edtUserEnterValue;
    /*取消按钮*/
    private Button btnCancel;
    /*确认充值*/
    private Button btnConfirm;
    /**
     * Supplies the product name, extra info, server id, role id and role name, which are copied
     * unchanged into the payment intent.
     */
    private Bundle bundle;
    private float moneyFloat;
    /**
     * 是否是打开支付页时自动关闭dialog的
     */
    private boolean isDismissedForPayPage = false;

    /*自定义支付金额*/
    public PayGameUserEnterView(Activity activity, SdkDialog parentSdkDialog, Bundle bundle) {
        // The frame itself uses the application context, but its layout is inflated with mActivity
        // in init.
        super(activity.getApplicationContext());
        mActivity = activity;
        mSdkDialog = parentSdkDialog;
        this.bundle = bundle;
        init();
    }

    /**
     * This constructor sets no activity, dialog or bundle and does not run init, so no child views
     * are added.
     */
    public PayGameUserEnterView(Context context) {
        super(context);
    }

    private void init() {
        convertMainView = View.inflate(mActivity, UtilResources.getLayoutId("melvenor_recharge_user_enter"), null);
        addView(convertMainView);
        layRechargeUserEngerExit = (LinearLayout) convertMainView.findViewById(UtilResources.getId("ll_recharge_user_enger_exit"));
        edtUserEnterValue = (EditText) convertMainView.findViewById(UtilResources.getId("ll_user_enter_value"));
        btnCancel = (Button) convertMainView.findViewById(UtilResources.getId("ll_cancel_button"));
        btnConfirm = (Button) convertMainView.findViewById(UtilResources.getId("ll_confirm_button"));
        layRechargeUserEngerExit.setOnClickListener(this);
        btnConfirm.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
        // Runs on every dismissal of the dialog, whether from cancel, exit, confirm or any other
        // cause.
        mSdkDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (!isDismissedForPayPage) {
                    GameSdkManager.defaultSDK().getOnPayListener().callBack(221,
                            mActivity.getResources().getString(UtilResources.getStringId("nzw_pay_cancel")));
                }
                mActivity.finish();
            }
        });
    }

    @Override
    public void onClick(View view) {
        if (view == btnCancel || view == layRechargeUserEngerExit) {
            isDismissedForPayPage = false;
            mSdkDialog.dismiss();
        } else if (view == btnConfirm) {
            String money = edtUserEnterValue.getText().toString();

            // Rejects empty input and a lone ".".
            if (money == null || money.length() == 0 || ".".equals(money)) {
                Utils.getInstance().toast(mActivity, "充值金额不能为空");
                return;
            }
            //如果输入的点后面超过2位，则截掉
            int index = money.indexOf(".");
            // Keeps at most two decimals: "12.345" has index 2 and length 6, and 6 - 2 = 4 > 2, so
            // it becomes substring(0, 5) = "12.34". "12.3" gives 4 - 2 = 2 and is kept as is.
            if (index != -1 && money.length() - index > 2) {
                money = money.substring(0, index + 3);
            }
            moneyFloat = Float.parseFloat(money);
            // Truncation can reach zero: "0.001" becomes "0.00", parses to 0 and is rejected here.
            if (moneyFloat <= 0) {
                Utils.getInstance().toast(mActivity, "充值金额最低不能小于0.01元");
                return;
            }
            // 10000 itself is rejected; 9999.99 passes.
            if (moneyFloat >= 10000) {
                Utils.getInstance().toast(mActivity, "最大充值金额不能超过一万元");
                return;
            }
            // The extra keys, including the spelling KEY_PRDUCTNAME, match the keys PayWebView
            // reads from its bundle.
            Intent intent = new Intent(mActivity, SDKActivity.class);
            intent.putExtra("KEY_POSITION", 2);
            intent.putExtra("KEY_MONEY", moneyFloat);
            intent.putExtra("KEY_PRDUCTNAME", bundle.getString("KEY_PRDUCTNAME"));
            intent.putExtra("KEY_EXTINFO", bundle.getString("KEY_EXTINFO"));
            intent.putExtra("KEY_SERVERID", bundle.getString("KEY_SERVERID"));
            intent.putExtra("KEY_ROLEID", bundle.getString("KEY_ROLEID"));
            intent.putExtra("KEY_ROLENAME", bundle.getString("KEY_ROLENAME"));
            mActivity.startActivity(intent);
            // The flag is set before dismiss so the dismiss listener skips the cancel callback;
            // the listener still finishes mActivity.
            if (mSdkDialog != null && mSdkDialog.isShowing()) {
                isDismissedForPayPage = true;
                mSdkDialog.dismiss();
            }
        }
    }
}
