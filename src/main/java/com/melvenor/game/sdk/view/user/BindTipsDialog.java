/*
 * Builds a centred dialog that asks the player to bind their account, with optional custom tip
 * text, an optional button label and an optional checkbox to stop the prompt. The constructor does
 * all setup and sizes the content to a fraction of the screen width, chosen by the SDK's
 * configured orientation. Touches outside the dialog do not close it. The bind button opens
 * SDKActivity with the given URL and leaves the dialog open, while the close icon dismisses it.
 * Every dismissal reaches the close listener through the dismiss listener.
 */
package com.melvenor.game.sdk.view.user;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvenor.game.common.util.UtilResources;
import com.melvenor.game.sdk.GameSdkManager;
import com.melvenor.game.sdk.activity.SDKActivity;
import com.melvenor.game.sdk.util.UserCookies;

public class BindTipsDialog extends Dialog implements View.OnClickListener {

    private Activity mActivity;
    /**
     * Key under which the checkbox state is stored in UserCookies, so each prompt type keeps its
     * own flag.
     */
    private int mType;
    private String mBindTipsContent, mBindText, mBindUrl;
    private boolean mIsCancelTips = false;
    private Button mBtnBind;
    private ImageView mIvClose;
    private OnCloseListener mOnCloseListener;

    public BindTipsDialog(Activity activity, int type, String bindTipsContent, String bindText, String bindUrl, boolean isCancelTips, OnCloseListener onCloseListener) {
        super(activity, UtilResources.getStyleId("nzw_dialog_login"));
        this.mActivity = activity;
        this.mType = type;
        this.mBindTipsContent = bindTipsContent;
        this.mBindText = bindText;
        this.mBindUrl = bindUrl;
        this.mIsCancelTips = isCancelTips;
        this.mOnCloseListener = onCloseListener;
        initViews();
    }

    private void initViews() {
        View mainRootView = View.inflate(mActivity, UtilResources.getLayoutId("melvenor_ll_bind_tips_view"), null);
        setContentView(mainRootView);
        DisplayMetrics dm = new DisplayMetrics();
        // The width comes from the default display's metrics, not from the activity's content
        // area.
        getWindow().getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels;
        Window window = this.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setGravity(Gravity.CENTER);
        window.getAttributes();
        FrameLayout.LayoutParams layoutParams;
        // Only the exact landscape constant picks the narrow width, and any other orientation
        // value takes the 94% branch. For example, a 2340-pixel landscape width gives 1450 pixels,
        // and a 1080-pixel portrait width gives 1015, because the cast truncates.
        if (GameSdkManager.defaultSDK().getBoRanSdkSetting().getOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            layoutParams = new FrameLayout.LayoutParams((int) (screenWidth * 0.62F), ViewGroup.LayoutParams.WRAP_CONTENT);
        } else {
            layoutParams = new FrameLayout.LayoutParams((int) (screenWidth * 0.94F), ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        layoutParams.gravity = Gravity.CENTER;
        mainRootView.setLayoutParams(layoutParams);
        // The window spans the full width, while the root view keeps the narrower centred width
        // set above.
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
        this.setCanceledOnTouchOutside(false);
        TextView tvBindTipsContent = findViewById(UtilResources.getId("tv_bindTips"));
        // For both the tip and the button label, an empty or null argument keeps the text defined
        // in the layout.
        if (!TextUtils.isEmpty(mBindTipsContent)) {
            tvBindTipsContent.setText(mBindTipsContent);
        }
        mBtnBind = findViewById(UtilResources.getId("btn_bindSub"));
        if (!TextUtils.isEmpty(mBindText)) {
            mBtnBind.setText(mBindText);
        }
        mBtnBind.setOnClickListener(this);
        mIvClose = findViewById(UtilResources.getId("iv_close"));
        mIvClose.setOnClickListener(this);
        CheckBox cbNotPrompt = findViewById(UtilResources.getId("cb_prompt"));
        // The checkbox appears only when the caller allows opting out. Each change is written at
        // once under mType, so unchecking it again clears the flag.
        if (mIsCancelTips) {
            cbNotPrompt.setVisibility(View.VISIBLE);
            cbNotPrompt.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    UserCookies
                            .getInstance(mActivity)
                            .setNotShowTipsDialog(mType, isChecked);
                }
            });
        } else {
            cbNotPrompt.setVisibility(View.GONE);
        }

        setCanceledOnTouchOutside(false);
        this.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Runs on any dismissal, including the one from the close icon.
                mOnCloseListener.onCloseListener();
            }
        });
    }

    @Override
    public void show() {
        super.show();
    }

    @Override
    public void onClick(View view) {
        if (view == mBtnBind) {
            // The dialog is not dismissed here, so the close listener does not run on this path.
            Intent intent = new Intent(mActivity, SDKActivity.class);
            intent.putExtra("KEY_POSITION", 4);
            intent.putExtra(SDKActivity.INTENT_KEY_WEB_VIEW_URL, mBindUrl);
            mActivity.startActivity(intent);
        } else if (view == mIvClose) {
            dismiss();
        }
    }

    public interface OnCloseListener {
        void onCloseListener();
    }
}
