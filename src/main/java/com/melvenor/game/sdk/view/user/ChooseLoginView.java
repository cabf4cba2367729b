/*
 * Offers three sign-in choices and reports the chosen one to a listener as an integer login type,
 * leaving all further handling to the caller. The layout is inflated in the constructor, and each
 * of the three text views is wired to this view's onClick.
 */
package com.melvenor.game.sdk.view.user;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.melvenor.game.common.util.UtilResources;

public class ChooseLoginView extends FrameLayout implements View.OnClickListener {

    /**
     * These are the login type codes that onClick passes to OnLoginClickListener.
     */
    public static final int LOGIN_TYPE_VISITOR = 1;

    public static final int LOGIN_TYPE_PHONE = 2;

    public static final int LOGIN_TYPE_LIU_LIAN = 3;

    public static final int LOGIN_TYPE_USER_NAME = 4;

    private Activity mActivity;

    private TextView mTvLoginRegister, mTvLoginPhone, mTvLoginUser;

    private OnLoginClickListener mOnLoginClickListener;

    public ChooseLoginView(Activity activity, OnLoginClickListener onLoginClickListener) {
        super(activity);
        this.mActivity = activity;
        this.mOnLoginClickListener = onLoginClickListener;
        initViews();
    }

    private void initViews() {
        inflate(mActivity, UtilResources.getLayoutId("melvenor_login_choose_view"), this);
        mTvLoginRegister = findViewById(UtilResources.getId("tv_loginRegister"));
        mTvLoginPhone = findViewById(UtilResources.getId("tv_loginPhone"));
        mTvLoginUser = findViewById(UtilResources.getId("tv_loginUser"));
        mTvLoginRegister.setOnClickListener(this);
        mTvLoginPhone.setOnClickListener(this);
        mTvLoginUser.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // The user text view maps to LOGIN_TYPE_LIU_LIAN, the phone view to LOGIN_TYPE_PHONE and
        // the register view to LOGIN_TYPE_VISITOR. Views are matched by identity.
        if (view == mTvLoginUser) {
            mOnLoginClickListener.onLoginClickListener(LOGIN_TYPE_LIU_LIAN);
        } else if (view == mTvLoginPhone) {
            mOnLoginClickListener.onLoginClickListener(LOGIN_TYPE_PHONE);
        } else if (view == mTvLoginRegister) {
            mOnLoginClickListener.onLoginClickListener(LOGIN_TYPE_VISITOR);
        }
    }

    public interface OnLoginClickListener {
        void onLoginClickListener(int loginType);
    }
}
