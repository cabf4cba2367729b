/*
 * Takes its style, layout and text view from resource names looked up through UtilResources.
 * Touches outside do not close it, though the back key still cancels it as on any Dialog.
 */
package com.melvenor.game.sdk.widget;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.melvenor.game.common.util.UtilResources;

/**
 * 等待框：一个转圈的 ProgressBar 加一行提示文字。
 */
public class WaitingDialog extends Dialog {

	private TextView mTvText;

	public WaitingDialog(Context context) {
		super(context, UtilResources.getStyleId("melvenor_waiting_dialog_style"));
		setContentView(UtilResources.getLayoutId("melvenor_waiting_dialog"));
		mTvText = (TextView) findViewById(UtilResources.getId("melvenor_waiting_text"));
		setCanceledOnTouchOutside(false);
	}

	public void setText(String text) {
		mTvText.setText(text);
	}
}
