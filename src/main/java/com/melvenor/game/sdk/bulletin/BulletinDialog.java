/*
 * Shows a web announcement in a centered dialog and lets the player hide it for the rest of the
 * current day. The constructor first compares today's date with a date stored in
 * SharedPreferences. If they match, it reports the close at once and marks the dialog so show()
 * does nothing. Otherwise it inflates the layout, binds views in initView, sizes the window from
 * the screen size and the SDK's configured orientation, and loads the announcement URL. Links
 * tapped in the announcement open in a separate full-screen details dialog, and the given listener
 * runs whenever the main dialog is dismissed.
 */
package com.melvenor.game.sdk.bulletin;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melvenor.game.common.util.UtilResources;
import com.melvenor.game.sdk.GameSdkManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 游戏公告对话框
 */
public class BulletinDialog extends Dialog {

    /**
     * The stored value is the yyyy-MM-dd date on which the box was ticked, so the day's
     * suppression lapses by itself once the date changes.
     */
    private final static String SP_KEY_NOT_SHOW_TIME = "not_show_time";//不再提示公告日期的SP的key

    private Context mContext;

    private WebView mWvContent;

    /**
     * A new instance is built on every link tap in the main WebView, and the close button of its
     * layout dismisses whichever instance was created last.
     */
    private Dialog mNoticeDetailsDialog;

    /**
     * Captured once in the constructor and reused both for the main dialog size and for the
     * details dialog, which takes the full width and height.
     */
    private int mScreenWidth, mScreenHeight;

    private SharedPreferences mSharedPreferences;

    private SimpleDateFormat mSdf;

    private RelativeLayout mRlTopContainer;

    private FrameLayout mFlFooterContainer;

    private OnCloseListener mOnCloseListener;

    /**
     * Set only on the suppressed path, where the constructor returns before any view or window
     * setup, so show() must check it.
     */
    private boolean isNotShow;

    private String mBulletinUrl;

    public BulletinDialog(Context context, String bulletinUrl) {
        this(context, bulletinUrl, null);
    }

    public BulletinDialog(Context context, String bulletinUrl, OnCloseListener onCloseListener) {
        super(context, UtilResources.getStyleId("nzw_dialog_login"));
        this.mContext = context;

        // 判断当天是否不再提示
        mSharedPreferences = context.getSharedPreferences("ll_bulletin_date", Context.MODE_PRIVATE);
        mSdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        String todayTime = mSdf.format(new Date());
        String notShowTime = mSharedPreferences.getString(SP_KEY_NOT_SHOW_TIME, null);
        // Example: if the box was ticked earlier today, both strings hold the same date and the
        // listener fires right away. A stored null never equals the formatted date, so a first run
        // falls through and the dialog is built.
        if (todayTime.equals(notShowTime)) {
            if (onCloseListener != null) {
                onCloseListener.onClose();
            }
            isNotShow = true;
            // Returning here leaves the content view, window size and dismiss listener unset, and
            // mOnCloseListener stays null.
            return;
        }

        // Stored only on the showing path, where the dismiss listener below invokes it.
        this.mOnCloseListener = onCloseListener;
        this.mBulletinUrl = bulletinUrl;
		//引用自定义布局文件
        View view = View.inflate(context, UtilResources.getLayoutId("melvenor_dialog_bulletin"), null);
        setContentView(view);

        // initView must run before the sizing code below, because it assigns mRlTopContainer and
        // mFlFooterContainer.
        initView(view);

        DisplayMetrics dm = new DisplayMetrics();
        getWindow().getWindowManager().getDefaultDisplay().getMetrics(dm);
        mScreenWidth = dm.widthPixels;
        mScreenHeight = dm.heightPixels;
        //设置窗口宽度
        Window dialogWindow = getWindow();
        dialogWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialogWindow.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // Landscape sizing makes the width 64% of the screen and the height 64% of that width. A
        // 1920-pixel-wide screen gives 1228 by 785, with a 109-pixel header and an 86-pixel
        // footer.
        if (GameSdkManager.defaultSDK().getBoRanSdkSetting().getOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            lp.width = (int) (0.64f * mScreenWidth);
            lp.height = (int) (0.64f * lp.width);
            ViewGroup.MarginLayoutParams topContainerParams = (ViewGroup.MarginLayoutParams) mRlTopContainer.getLayoutParams();
            topContainerParams.height = (int) (0.14f * lp.height);
            mRlTopContainer.setLayoutParams(topContainerParams);
            ViewGroup.MarginLayoutParams footerContainerParams = (ViewGroup.MarginLayoutParams) mFlFooterContainer.getLayoutParams();
            footerContainerParams.height = (int) (0.11f * lp.height);
            mFlFooterContainer.setLayoutParams(footerContainerParams);
        } else {
            // Every orientation other than landscape takes this branch, with width 71.5% of the
            // screen and height 1.4 times the width. A 1080-pixel-wide screen gives 772 by 1080,
            // with a 103-pixel header and an 82-pixel footer.
            lp.width = (int) (0.715f * mScreenWidth);
            lp.height = (int) (1.4f * lp.width);
            ViewGroup.MarginLayoutParams topContainerParams = (ViewGroup.MarginLayoutParams) mRlTopContainer.getLayoutParams();
            topContainerParams.height = (int) (0.096f * lp.height);
            mRlTopContainer.setLayoutParams(topContainerParams);
            ViewGroup.MarginLayoutParams footerContainerParams = (ViewGroup.MarginLayoutParams) mFlFooterContainer.getLayoutParams();
            footerContainerParams.height = (int) (0.076f * lp.height);
            mFlFooterContainer.setLayoutParams(footerContainerParams);
            // Adds mode=1 with & when the URL already has a query and with ? otherwise. This
            // happens only in this branch, so landscape loads the URL unchanged, and bulletinUrl
            // must be non-null here.
            if (mBulletinUrl.contains("?")) {
                mBulletinUrl += "&mode=1";
            } else {
                mBulletinUrl += "?mode=1";
            }
        }
        dialogWindow.setAttributes(lp);
        // Outside touches are ignored, so the dialog closes through the close hot spot or a
        // back-key cancel.
        setCanceledOnTouchOutside(false);
        // Runs on every dismissal, whether from the close hot spot or a cancel, so the caller
        // always learns that the bulletin has closed.
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (mOnCloseListener != null) {
                    mOnCloseListener.onClose();
                }
            }
        });
        if (GameSdkManager.defaultSDK().getBoRanSdkSetting().isDEBUG())
            Log.i(GameSdkManager.SboRanSdkTag, "mBulletinUrl > " + mBulletinUrl);
        // Loaded last, once the URL has its final form.
        mWvContent.loadUrl(mBulletinUrl);
    }

    @Override
    public void show() {
        // On a suppressed day the window was never set up, so the dialog is not shown.
        if (isNotShow) return;
        super.show();
    }

    /**
     * Binds the views the constructor needs and wires the link handler, the suppress checkbox and
     * the close hot spot.
     */
    private void initView(View view) {
        mWvContent = (WebView) view.findViewById(UtilResources.getId("wv_bulletinContent"));
        mRlTopContainer = (RelativeLayout) view.findViewById(UtilResources.getId("rl_topContainer"));
        mFlFooterContainer = (FrameLayout) view.findViewById(UtilResources.getId("fl_footerContainer"));

        //使WebView支持JavaScript
        mWvContent.getSettings().setJavaScriptEnabled(true);
        //重写WebViewClient,使超链接在公告详情对话框中打开
        mWvContent.setWebViewClient(new WebViewClient() {
            // Intercepts every navigation from the announcement and builds a new full-screen
            // dialog for the target URL. Returning true keeps the main WebView on the
            // announcement.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (GameSdkManager.defaultSDK().getBoRanSdkSetting().isDEBUG()) {
                    Log.i(GameSdkManager.SboRanSdkTag, "shouldOverrideUrlLoading > url > " + url);
                }
                View detailsView = View.inflate(mContext, UtilResources.getLayoutId("melvenor_dialog_bulletin_details"), null);
                final TextView tvTitle = (TextView) detailsView.findViewById(UtilResources.getId("ll_tv_dialog_bulletin_title"));
                detailsView.findViewById(UtilResources.getId("iv_close")).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mNoticeDetailsDialog.dismiss();
                    }
                });
                WebView wvContent = (WebView) detailsView.findViewById(UtilResources.getId("wv_content"));
                // Further navigation in the details page stays inside the same WebView.
                wvContent.setWebViewClient(new WebViewClient() {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        view.loadUrl(url);
                        return true;
                    }
                });

                // Once the page's title arrives, it becomes the header text of the details dialog.
                WebChromeClient chromeClient = new WebChromeClient() {
                    @Override
                    public void onReceivedTitle(WebView view, String title) {
                        super.onReceivedTitle(view, title);
                        tvTitle.setText(title);
                    }
                };
                wvContent.setWebChromeClient(chromeClient);
                wvContent.loadUrl(url);
                mNoticeDetailsDialog = new Dialog(mContext, UtilResources.getStyleId("nzw_dialog_login"));
                mNoticeDetailsDialog.setContentView(detailsView);
                Window dialogWindow = mNoticeDetailsDialog.getWindow();
                WindowManager.LayoutParams lp = dialogWindow.getAttributes();
                // Uses the full screen size in pixels captured in the constructor.
                lp.width = mScreenWidth;
                lp.height = mScreenHeight;
                mNoticeDetailsDialog.getWindow().setAttributes(lp);
                mNoticeDetailsDialog.show();
                return true;
            }
        });

        CheckBox cbPrompt = (CheckBox) view.findViewById(UtilResources.getId("cb_prompt"));
        cbPrompt.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checking the box stores today's date, so the next construction today is
                // suppressed, and unchecking removes the key to restore display. commit() writes
                // synchronously before the listener returns.
                if (isChecked) {
                    mSharedPreferences.edit().putString(SP_KEY_NOT_SHOW_TIME, mSdf.format(new Date())).commit();
                } else {
                    mSharedPreferences.edit().remove(SP_KEY_NOT_SHOW_TIME).commit();
                }
            }
        });

        // dismiss() triggers the dismiss listener set in the constructor, which in turn calls the
        // close listener.
        view.findViewById(UtilResources.getId("view_closeHotSpot")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BulletinDialog.this.dismiss();
            }
        });
    }

    /**
     * Called once at construction when the bulletin is suppressed for the day, and otherwise on
     * each dismissal.
     */
    public interface OnCloseListener {
        void onClose();
    }

}
