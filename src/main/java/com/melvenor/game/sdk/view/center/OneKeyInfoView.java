/*
 * Shows the game name, account and password from a one-key registration, then hands control back
 * through OnJoinGameListener when its close image is tapped. The values are fixed at construction
 * and written into the inflated layout once.
 */
package com.melvenor.game.sdk.view.center;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvenor.game.common.util.UtilResources;

public class OneKeyInfoView extends FrameLayout implements View.OnClickListener {
    private Activity mActivity;

    private TextView tvResultGame;
    private TextView tvResultAccount;
    private TextView tvResultPassword;
    private ImageView ivCloseRegisterResult;
    private Button mBtnBindPhone;
    private Button mBtnLoginGameSuccess;

    private String mBindUrl;

    private String mGameName;
    private String mAccount;
    private String mPassword;

    private OnJoinGameListener mOnJoinGameListener;

    public OneKeyInfoView(Activity context, String bindUrl, String gameName, String account, String password, OnJoinGameListener onJoinGameListener) {
        super(context);
        this.mActivity = context;
        mBindUrl = bindUrl;
        mGameName = gameName;
        mAccount = account;
        mPassword = password;
        mOnJoinGameListener = onJoinGameListener;

        initViews();
    }

    private void initViews() {
        // Inflating with this as the root attaches the layout's children directly to this
        // FrameLayout, which is what lets the findViewById calls below find them.
        inflate(mActivity, UtilResources.getLayoutId("melvenor_br_quick_register_view"), this);

        tvResultGame = (TextView) findViewById(UtilResources.getId("tv_resultGame"));
        tvResultAccount = (TextView) findViewById(UtilResources.getId("tv_resultAccount"));
        tvResultPassword = (TextView) findViewById(UtilResources.getId("tv_resultPassword"));
        ivCloseRegisterResult = (ImageView) findViewById(UtilResources.getId("iv_closeRegisterResult"));

        tvResultGame.setText(mGameName);
        tvResultAccount.setText(mAccount);
        // The password appears as plain text, exactly as the caller passed it in.
        tvResultPassword.setText(mPassword);

        ivCloseRegisterResult.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the close image registers this listener, so only it triggers onJoinGame. The
        // listener given at construction must be non-null.
        if (v == ivCloseRegisterResult) {
            mOnJoinGameListener.onJoinGame();
        }
    }

    /**
     * The host implements this single callback to continue the login once the user closes the
     * result.
     */
    public interface OnJoinGameListener {
        void onJoinGame();
    }
}
