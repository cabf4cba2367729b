/*
 * Shows a two-button prompt inflated from a layout resource and reports which button was pressed
 * to one listener as an int flag, BIND_CANCEL or BIND_PHONE. The view keeps only the button
 * references it needs for that check, and the caller decides what each flag leads to.
 */
package com.melvenor.game.sdk.view.center;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import com.melvenor.game.common.util.UtilResources;

public class BindPhoneTipsView extends FrameLayout implements View.OnClickListener {
	/**
	 * Flag values passed to bindDialogClick; the listener tells the two buttons apart only by
	 * these numbers.
	 */
	public static final int BIND_CANCEL = 1;
	public static final int BIND_PHONE = 2;

	private String mBindUrl;
	private Activity mActivity;
	private OnBindPhoneDialogClickListener mBindPhoneDialogClickListener;
	private Button btnCancel, btnBind;

	public BindPhoneTipsView(Activity activity, String bindUrl,
			OnBindPhoneDialogClickListener bindPhoneDialogClickListener) {
		super(activity);
		mActivity = activity;
		mBindUrl = bindUrl;
		mBindPhoneDialogClickListener = bindPhoneDialogClickListener;

		initViews();
	}

	private void initViews() {
		// Inflates the layout with this FrameLayout as its root, so the button lookups below must
		// come after it or they find no children.
		inflate(mActivity,
				UtilResources.getLayoutId("melvenor_br_bind_phone_tip"), this);
		btnCancel = (Button) findViewById(UtilResources.getId("btn_cancel"));
		btnBind = (Button) findViewById(UtilResources.getId("btn_bind"));
		btnCancel.setOnClickListener(this);
		btnBind.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Compares by reference with the buttons found in initViews; a click from any other view
		// sends nothing.
		if (v == btnCancel) {
			mBindPhoneDialogClickListener.bindDialogClick(BIND_CANCEL);
		} else if (v == btnBind) {
			mBindPhoneDialogClickListener.bindDialogClick(BIND_PHONE);
		}
	}

	public interface OnBindPhoneDialogClickListener {
		void bindDialogClick(int flag);
	}
}
