/*
 * A FrameLayout that shows the stored account and signs in by itself after a three-second
 * countdown. The countdown and the join button both call the auto-login listener, while the
 * switch-account text cancels the countdown and calls the switch listener instead. Each click path
 * cancels the timer before calling out, and detaching the view cancels it too.
 */
package com.melvenor.game.sdk.view.center;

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
    private OnAutoLoginListener mOnAutoLoginListener;
    private OnSwitchAccountListener mOnSwitchAccountListener;
    private TextView mTvSwitchLoginAccount;
    private Button mBtnJoinGame;
    private CountDownTimer mCountDownTimer;

    public AutoLoginView(Activity activity, OnAutoLoginListener onAutoLoginListener,
                         OnSwitchAccountListener onSwitchAccountListener) {
        super(activity);
        this.mActivity = activity;
        mOnAutoLoginListener = onAutoLoginListener;
        mOnSwitchAccountListener = onSwitchAccountListener;
        initViews();
    }

    private void initViews() {
        inflate(mActivity, UtilResources.getLayoutId("melvenor_br_auto_login_view"), this);
        // Account read from UserCookies; it is only shown in the label and not passed to the
        // listener.
        String brAccount = UserCookies.getInstance(mActivity).getAccount();
        TextView tvAccount = findViewById(UtilResources.getId("tv_loginAccount"));
        mTvSwitchLoginAccount = findViewById(UtilResources.getId("tv_switchAccount"));
        mTvSwitchLoginAccount.setOnClickListener(this);
        tvAccount.setText(String.format(Locale.getDefault(), "账号 %s 登录中...", brAccount));
        mBtnJoinGame = findViewById(UtilResources.getId("btn_switchLoginAccountSubmit"));
        mBtnJoinGame.setOnClickListener(this);

        // Sets the label to 3 before the timer's first tick, so the button never shows the bare
        // format string.
        String format = mActivity.getResources().getString(UtilResources
                .getStringId("nzw_login_switch_account"), 3);
        mBtnJoinGame.setText(format);
        // Counts 3000 ms in 1000 ms steps; onTick shows whole seconds left by integer division, so
        // a tick at 1998 ms shows 1.
        mCountDownTimer = new CountDownTimer(3000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                String format = mActivity.getResources().getString(UtilResources
                        .getStringId("nzw_login_switch_account"), (int)
                        Math.abs(millisUntilFinished / 1000));
                mBtnJoinGame.setText(format);
            }

            @Override
            public void onFinish() {
                // onFinish shows 0 and then signs in; it runs only if no click or detach cancelled
                // the timer first.
                String format = mActivity.getResources().getString(UtilResources
                        .getStringId("nzw_login_switch_account"), 0);
                mBtnJoinGame.setText(format);
                mOnAutoLoginListener.onAutoLoginListener();
            }
        };
        mCountDownTimer.start();
    }


    @Override
    public void onClick(View v) {
        // Cancelling first stops onFinish from calling the auto-login listener a second time after
        // this click.
        if (v == mBtnJoinGame) {
            mCountDownTimer.cancel();
            mOnAutoLoginListener.onAutoLoginListener();
        } else if (v == mTvSwitchLoginAccount) {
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

        /**
         * 自动登录的监听
         */
        void onAutoLoginListener();
    }

    public interface OnSwitchAccountListener {

        /**
         * 切换账号的监听
         */
        void onSwitchAccountListener();
    }
}
