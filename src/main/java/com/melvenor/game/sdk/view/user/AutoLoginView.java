/*
 * Shows the saved account and counts down three seconds before signing in on its own, with a
 * button to sign in at once and a link to switch accounts. The timer starts in the constructor, so
 * counting begins when the view is built rather than when it is shown. Either click cancels the
 * timer before calling its listener, and detachment cancels it too, so the finish callback fires
 * only when none of these came first.
 */
package com.melvenor.game.sdk.view.user;

import android.app.Activity;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.melvenor.game.common.util.UtilResources;
import com.melvenor.game.sdk.util.UserCookies;

import java.util.Locale;

public class AutoLoginView extends FrameLayout implements View.OnClickListener {

    private Activity mActivity;
    private Button mBtnJoinGame;
    private TextView mTvSwitchLoginAccount;
    /**
     * Shared by the tick and finish callbacks, onClick and onDetachedFromWindow; it is built and
     * started once in initViews.
     */
    private CountDownTimer mCountDownTimer;
    private OnAutoLoginListener mOnAutoLoginListener;
    private OnSwitchAccountListener mOnSwitchAccountListener;

    public AutoLoginView(Activity activity, OnAutoLoginListener onAutoLoginListener, OnSwitchAccountListener onSwitchAccountListener) {
        super(activity);
        this.mActivity = activity;
        this.mOnAutoLoginListener = onAutoLoginListener;
        this.mOnSwitchAccountListener = onSwitchAccountListener;
        initViews();
    }

    private void initViews() {
        inflate(mActivity, UtilResources.getLayoutId("melvenor_login_auto_view"), this);
        String account = UserCookies.getInstance(mActivity).getAccount();
        TextView tvLoginAccount = findViewById(UtilResources.getId("tv_loginAccount"));
        mTvSwitchLoginAccount = findViewById(UtilResources.getId("tv_switchAccount"));
        mTvSwitchLoginAccount.setOnClickListener(this);
        tvLoginAccount.setText(String.format(Locale.getDefault(), "玩家账号 %s 登录中...", account));
        mBtnJoinGame = findViewById(UtilResources.getId("btn_switchLoginAccountSubmit"));
        mBtnJoinGame.setOnClickListener(this);
        // The button label starts at 3, so the full count shows before the first tick arrives.
        mBtnJoinGame.setText(mActivity.getResources()
                .getString(UtilResources.getStringId("nzw_login_switch_account"), 3));
        mCountDownTimer = new CountDownTimer(3000L, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division truncates the remaining milliseconds, so 2400 ms left shows 2.
                mBtnJoinGame.setText(mActivity.getResources()
                        .getString(UtilResources.getStringId("nzw_login_switch_account"),
                                (int) Math.abs(millisUntilFinished / 1000)));
            }

            @Override
            public void onFinish() {
                //自动登录
                mBtnJoinGame.setText(mActivity.getResources()
                        .getString(UtilResources.getStringId("nzw_login_switch_account"),
                                0));
                // Reached only if neither click nor detachment cancelled the timer first; the
                // label is set to 0 just before this call.
                mOnAutoLoginListener.onAutoLoginListener();
            }
        };
        mCountDownTimer.start();
    }

    @Override
    public void onClick(View view) {
        // Views are matched by identity against the two clickable children, and any other view is
        // ignored.
        if (view == mBtnJoinGame) {
            mCountDownTimer.cancel();
            mOnAutoLoginListener.onAutoLoginListener();
        } else if (view == mTvSwitchLoginAccount) {
            mCountDownTimer.cancel();
            mOnSwitchAccountListener.onSwitchAccountListener();
        }
    }

    /**
     * A view removed before the three seconds end must not sign in on its own.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mCountDownTimer.cancel();
    }

    public interface OnAutoLoginListener {
        void onAutoLoginListener();
    }

    public interface OnSwitchAccountListener {
        void onSwitchAccountListener();
    }

}
