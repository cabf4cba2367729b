/*
 * Starts up the SDK. An optional platform SDK is initialised first, and then this SDK's own init
 * dialog is shown. If the platform has its own splash page, this SDK's init waits for the
 * platform's callback. Otherwise it starts right after the platform init call. The completion
 * listener is stored in initPlatform and passed to InitView when the dialog is built.
 */
package com.melvenor.game.sdk.platform;

import android.app.Activity;

import com.melvenor.game.common.util.UtilResources;
import com.melvenor.game.sdk.GameSdkManager;
import com.melvenor.game.sdk.GameSdkSetting;
import com.melvenor.game.sdk.view.InitView;
import com.melvenor.game.sdk.widget.SdkDialog;

public class PlatformInit {
	private GameSdkSetting mSboranSdkSetting;
	/**
	 * Read once in the constructor; false when no platform SDK is given.
	 */
	private boolean hasPlatformSplashPage;
	private Activity mActivity;
	private IPlatformSdk mPlatformSdk;
	private OnLiuLianInitCompleteListener mOnLiuLianInitCompleteListener;

	public PlatformInit(Activity activity, GameSdkSetting sboranSdkSetting, IPlatformSdk platformSdk) {
		mActivity = activity;
		mSboranSdkSetting = sboranSdkSetting;
		mPlatformSdk = platformSdk;
		if(platformSdk!=null){
			hasPlatformSplashPage = platformSdk.hasSplashPage();
		}
		
	}
	
	/**
	 * Without a platform splash page, every callback here is ignored, because the init has already
	 * started in initPlatform.
	 */
	PlatformCallBackListener mPlatformCallBackListener = new PlatformCallBackListener() {
		
		@Override
		public void callBack(int code, String str, boolean isShowBrProgress) {
			// With a platform splash page, this SDK's init waits for code 1 from the platform. Any
			// other code ends the init with 103.
			if(code==1&&hasPlatformSplashPage){
				initBoRanSdk();
			}else if(hasPlatformSplashPage){
				GameSdkManager.defaultSDK().getOnInitListener().callBack(103, str);
			}
		}
	};

	/**
	 * The listener must be stored before initBoRanSdk runs, because the dialog's InitView is built
	 * with it.
	 */
	public void initPlatform(OnLiuLianInitCompleteListener onLiuLianInitCompleteListener) {
		mOnLiuLianInitCompleteListener = onLiuLianInitCompleteListener;
		if(mPlatformSdk!=null){
			System.out.println("第三方初始化:"+mPlatformSdk.getClass().getName());
			mPlatformSdk.initPlatformSdk(mActivity, mSboranSdkSetting, mPlatformCallBackListener);
			// 第三方自带启动页时，等其回调后再初始化
			if(hasPlatformSplashPage){
				return;
			}
		}
		initBoRanSdk();
		
	}
	
	/**
	 * Dialogs must be built on the UI thread, so the work is posted there.
	 */
	private void initBoRanSdk(){
		mActivity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				try {
					SdkDialog sdkDialog = new SdkDialog(mActivity, UtilResources.getStyleId("nzw_full_screen_dialog"));
					InitView initView = new InitView(mActivity, sdkDialog, mSboranSdkSetting, mOnLiuLianInitCompleteListener);
					sdkDialog.setContentView(initView.getMainView());
					// The dialog cannot be dismissed by touching outside or pressing back.
					sdkDialog.setCanceledOnTouchOutside(false);
					sdkDialog.setCancelable(false);
					// With skipSplash set, the dialog and InitView are still built, but the dialog
					// is never shown.
					if (!mSboranSdkSetting.isSkipSplash()) {
						sdkDialog.show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});
	}
	
	/**
	 * Passed to InitView when the init dialog is built.
	 */
	public interface OnLiuLianInitCompleteListener{
		public void onLiuLianInitComplete();
	}

}
