/*
 * Shows a modal prompt with a fixed tip text and two buttons, and reports which button was pressed
 * to an OnFloatingDialogListener as an int code. The style, layout and view ids are looked up by
 * name at runtime through UtilResources, so those resources must exist under exactly these names.
 * Touching outside or pressing Back does not close the dialog, and its click handler never
 * dismisses it, so closing it is left to the listener.
 */
package com.melvenor.game.sdk.widget.floating;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.melvenor.game.common.util.UtilDPI;
import com.melvenor.game.common.util.UtilResources;

public class FloatingDialog extends Dialog implements View.OnClickListener {

    /**
     * Codes passed to floatingSettingType: 1 for the cancel button, 2 for the settings button.
     */
    public static final int FLOATING_SETTING_TYPE_CANCEL = 1;
    public static final int FLOATING_SETTING_TYPE_COMMIT = 2;
    private TextView tvTipLv2;
    private Button btnCancel;
    private Button btnSetting;
    private Context mContext;
    private OnFloatingDialogListener mFloatingDialogListener;

    public FloatingDialog(Context context, OnFloatingDialogListener floatingDialogListener) {
        super(context, UtilResources.getStyleId("nzw_dialog_login"));
        mContext = context;
        mFloatingDialogListener = floatingDialogListener;
        initViews();
    }

    @Override
    public void show() {
        super.show();
    }

    private void initViews() {
        View mMainRootView = View.inflate(mContext, UtilResources.getLayoutId("melvenor_br_floating_dialog"), null);
        setContentView(mMainRootView);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // The width is fixed at 320 dp converted to pixels, so it scales with screen density.
        lp.width = UtilDPI.dpToPx(mContext, 320);
        getWindow().setAttributes(lp);
        tvTipLv2 = findViewById(UtilResources.getId("tv_updateTipLv2"));
        tvTipLv2.setText("您尚未开启悬浮窗,会影响游戏功能正常运作,请将应用\"悬浮窗/在其他应用的上层显示\"权限开启");
        btnCancel = findViewById(UtilResources.getId("btn_cancel"));
        btnCancel.setOnClickListener(this);
        btnSetting = findViewById(UtilResources.getId("btn_setting"));
        btnSetting.setOnClickListener(this);
        setCanceledOnTouchOutside(false);
        setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Consuming the Back key-down keeps the dialog from cancelling itself on Back;
                // every other key returns false and gets default handling.
                return keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN;
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Buttons are matched by identity, and the listener is called without a null check, so it
        // must be non-null.
        if (v == btnCancel) {
            mFloatingDialogListener.floatingSettingType(FLOATING_SETTING_TYPE_CANCEL);
        } else if (v == btnSetting) {
            mFloatingDialogListener.floatingSettingType(FLOATING_SETTING_TYPE_COMMIT);
        }
    }

    public interface OnFloatingDialogListener {
        void floatingSettingType(int settingType);
    }
}
