/*
 * Shows a fixed-width list of saved login histories and passes the chosen entry back to the
 * caller's Handler. Tapping a row sends a message with what=1 that carries the account and the
 * stored password. The password is first run through MD5Decode.authcodeDecode, with this device's
 * id as the key. The dialog then dismisses itself. The exit row and the back key dismiss it
 * without sending anything, so in those cases the handler receives no message.
 */
package com.melvenor.game.sdk.widget;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.melvenor.game.common.code.impl.MD5Decode;
import com.melvenor.game.common.util.UtilDPI;
import com.melvenor.game.common.util.UtilResources;
import com.melvenor.game.sdk.adapter.SelectHistoriesListAdapter;
import com.melvenor.game.sdk.data.bean.LoginHistory;
import com.melvenor.game.sdk.util.Utils;

import java.util.List;

/**
 * 选择登录的用户
 */
public class SelectHistoriesUserDialog extends Dialog implements AdapterView.OnItemClickListener, View.OnClickListener {
	private Activity activity;
	private Handler mHandler;
	private List<LoginHistory> mList;
	private MD5Decode decoder;
	private LinearLayout layExit;

	/**
	 * The handler must not be null, since every row tap obtains its message from it; the list is
	 * passed to the adapter as is.
	 */
	public SelectHistoriesUserDialog(Activity activity,Handler handler,List<LoginHistory> list) {
		super(activity, UtilResources.getStyleId("nzw_dialog_login"));
		this.activity = activity;
		this.mHandler=handler;
		this.mList=list;
		decoder=new MD5Decode();

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A touch outside the dialog is ignored, while the back key still closes it without
		// notifying the handler.
		setCanceledOnTouchOutside(false);
		setCancelable(true);
		setContentView(UtilResources.getLayoutId("melvenor_select_account"));
		WindowManager.LayoutParams lp=getWindow().getAttributes();
		// 400 dp is converted to pixels for this activity's screen density; the height is left as
		// the style defines it.
		lp.width=UtilDPI.dpToPx(activity,400);
		getWindow().setAttributes(lp);
		init();
	}

	private void init(){
		ListView lviLoginHistory= (ListView) findViewById(UtilResources.getId("ll_account"));
		SelectHistoriesListAdapter adapter=new SelectHistoriesListAdapter(activity,mList,true);
		lviLoginHistory.setAdapter(adapter);
		lviLoginHistory.setOnItemClickListener(this);
		layExit=(LinearLayout)findViewById(UtilResources.getId("ll_exit"));
		layExit.setOnClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		LoginHistory history=(LoginHistory)parent.getItemAtPosition(position);
		Message message=mHandler.obtainMessage();
		// The receiving handler recognises a selection by what=1 and reads the "account" and
		// "password" keys from the bundle.
		message.what=1;
		Bundle bundle=new Bundle();
		bundle.putString("account",history.getAccount());
		// The password is decoded with the device id as the key before it is put in the bundle.
		bundle.putString("password",
				decoder.authcodeDecode(history.getPassword(), Utils.getInstance().getDeviceId(activity)));
		message.setData(bundle);
		// The message is queued to the handler's thread and handled later, so dismiss runs before
		// the handler sees the selection.
		message.sendToTarget();
		dismiss();
	}

	@Override
	public void onClick(View v) {
		if(v==layExit){
			dismiss();
		}
	}
}
