/*
 * With no listener set, the back key behaves as on a plain Dialog. The listener is asked on every
 * press, so a page can consume presses for its inner views and let a later press close the dialog.
 */
package com.melvenor.game.sdk.widget;

import android.app.Dialog;
import android.content.Context;

import com.melvenor.game.sdk.widget.listener.LoginDialogBackListener;

/**
 * SDK 页面共用的对话框：返回键先问 LoginDialogBackListener，
 * isBackView() 为 true 时由页面自己处理返回，不关闭对话框。
 */
public class SdkDialog extends Dialog {

	private LoginDialogBackListener mDialogBackListener;

	public SdkDialog(Context context, int style) {
		super(context, style);
	}

	public void setDialogBackListener(LoginDialogBackListener dialogBackListener) {
		mDialogBackListener = dialogBackListener;
	}

	@Override
	public void onBackPressed() {
		if (mDialogBackListener != null && mDialogBackListener.isBackView()) {
			return;
		}
		super.onBackPressed();
	}
}
