/*
 * Shows the screen after a visitor login, offering either to bind a phone or to go on into the
 * game. The bind button opens SDKActivity with KEY_POSITION 4 and, as its web-view URL, the bind
 * URL given to the constructor. The other button calls OnJoinGameListener.onJoinGame.
 */
package com.melvenor.game.sdk.view.user;

import android.app.Activity;
import android.content.Intent;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.melvenor.game.common.util.UtilResources;
import com.melvenor.game.sdk.activity.SDKActivity;

public class VisitorLoginView extends FrameLayout implements View.OnClickListener {

    private Activity mActivity;
    private Button mBtnBindPhone;
    private Button mBtnLoginGameSuccess;
    private String mBindUrl;

    private OnJoinGameListener mOnJoinGameListener;

    public VisitorLoginView(Activity activity, String bindUrl, OnJoinGameListener l) {
        super(activity);
        mActivity = activity;
        mBindUrl = bindUrl;
        mOnJoinGameListener = l;
        initViews();
    }

    private void initViews() {
        inflate(mActivity, UtilResources.getLayoutId("melvenor_login_visitor_view"), this);
        mBtnBindPhone = (Button) findViewById(UtilResources.getId("btn_bindVisitorSubmit"));
        mBtnLoginGameSuccess = (Button) findViewById(UtilResources.getId("btn_loginVisitorGameSuccessSubmit"));
        mBtnBindPhone.setOnClickListener(this);
        mBtnLoginGameSuccess.setOnClickListener(this);

        TextView tvBindPromptContent = (TextView) findViewById(UtilResources.getId("tv_bindPromptContent"));
        String content = mActivity.getResources().getString(UtilResources.getStringId("nzw_bind_phone_prompt"));
        // The prompt string resource is parsed as HTML, so tags in it render as formatting rather
        // than as text.
        tvBindPromptContent.setText(Html.fromHtml(content));
    }

    @Override
    public void onClick(View v) {
        if (v == mBtnBindPhone) {
            Intent bindIntent = new Intent(mActivity, SDKActivity.class);
            bindIntent.putExtra("KEY_POSITION", 4);
            bindIntent.putExtra(SDKActivity.INTENT_KEY_WEB_VIEW_URL, mBindUrl);
            mActivity.startActivity(bindIntent);
        } else if (v == mBtnLoginGameSuccess) {
            // The listener from the constructor is called directly and must be non-null.
            mOnJoinGameListener.onJoinGame();
        }
    }

    /**
     * Implemented by the host to carry on into the game when the join button is clicked.
     */
    public interface OnJoinGameListener {
        void onJoinGame();
    }
}
