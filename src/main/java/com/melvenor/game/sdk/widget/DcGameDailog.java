/*
 * Builds a two-button dialog with a title, three message areas and two buttons whose text is
 * filled in after creation, and reports which button was pressed through GameDialogListener. Views
 * are looked up in onCreate, which Android runs on the first show() or create(), so the setters
 * that touch views need the dialog created first or they hit null fields. Each message setter
 * hides its TextView on null or empty input. Otherwise it sets the text, enables link taps and
 * picks an alignment once the line count is known. Either button dismisses the dialog and then
 * calls the listener, if one is set.
 */
package com.melvenor.game.sdk.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvenor.game.common.util.UtilResources;

public class DcGameDailog extends Dialog implements View.OnClickListener {

	private LinearLayout layout;
	/**
	 * Three separate message areas, each filled by its own setter and hidden independently when
	 * given no text.
	 */
	private TextView messageTextView,message2TextView,message3TextView;
	private TextView title_tv;
	private Button commitBtn;
	private Button cancelBtn;
	/**
	 * May stay null, in which case the buttons only dismiss the dialog.
	 */
	private GameDialogListener listener;
	/**
	 * Kept only to resolve color resources in the color setters.
	 */
	private Context context;

	/**
	 * onclick is raised by the commit button and onCancelclick by the cancel button, both after
	 * the dialog has been dismissed.
	 */
	public interface GameDialogListener {
		void onclick();
		void onCancelclick();
	}

	public DcGameDailog(Context context) {
		super(context, UtilResources.getStyleId("FullScreenDialogStyle"));
		this.context = context;
		// Only this constructor stretches the window to full width with wrapped height; the
		// gravity constructor leaves the style's size.
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	public DcGameDailog(Context context, int gravity) {
		super(context, UtilResources.getStyleId("FullScreenDialogStyle"));
		this.context = context;
		getWindow().getAttributes().gravity = gravity;

	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The view fields below stay null until this runs, which is why the view setters must
		// follow show() or create().
		setContentView(UtilResources.getLayoutId("melvenor_agreement_dialog_v1"));

		layout  = (LinearLayout) findViewById(UtilResources.getId("game_dialog_layouts"));
		messageTextView = (TextView) findViewById(UtilResources.getId("dialog_messages"));
		message2TextView= (TextView) findViewById(UtilResources.getId("dialog_message_v2s"));
		message3TextView = (TextView) findViewById(UtilResources.getId("dialog_message_v3s"));
		title_tv = (TextView) findViewById(UtilResources.getId("tv_logos"));
		commitBtn = (Button) findViewById(UtilResources.getId("sures"));
		cancelBtn = (Button) findViewById(UtilResources.getId("cancels"));
		// Both buttons share this dialog as their listener and are told apart by identity in
		// onClick.
		commitBtn.setOnClickListener(this);
		cancelBtn.setOnClickListener(this);
	}

	public void onClick(View v) {
		// The dialog is dismissed before the callback runs, so the listener sees it already
		// closing.
		if (v == commitBtn) {
			dismiss();
			if (listener != null) {
				listener.onclick();
			}
		}
		if(v == cancelBtn){
			dismiss();
			if (listener != null) {
				listener.onCancelclick();
			}
		}

	}

	public void replaceResource(String title,String commit, String cancel){
		title_tv.setText(title);
		commitBtn.setText(commit);
		cancelBtn.setText(cancel);
	}

	public void setMessage0(String message) {
		// GONE rather than INVISIBLE, so an empty message takes no layout space.
		if ((message == null) || (message.length() <= 0)) {
			this.messageTextView.setVisibility(View.GONE);
		} else {
			this.messageTextView.setVisibility(View.VISIBLE);
			this.messageTextView.setText(message);
			// Line count is only known after layout, so alignment is chosen just before drawing:
			// single lines are centered and wrapped text is left-aligned, vertically centered.
			// The listener is never removed, so each call adds another one.
			this.messageTextView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
				public boolean onPreDraw() {
					if (messageTextView.getLineCount() <= 1) {
						messageTextView.setGravity(Gravity.CENTER);
					} else {
						messageTextView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
					}
					return true;
				}
			});
			// Left alignment holds only until the first pre-draw pass replaces it.
			this.messageTextView.setGravity(Gravity.LEFT);
			// Needed so that any ClickableSpan in the text reacts to taps.
			messageTextView.setMovementMethod(LinkMovementMethod.getInstance());
		}
	}
    /**
     * Takes a SpannableString so the clickable spans built by SpannableStringUtil reach the view;
     * alignment works as in setMessage0.
     */
    public void setMessage(SpannableString message) {
		if ((message == null) || (message.length() <= 0)) {
			this.messageTextView.setVisibility(View.GONE);
		} else {
			this.messageTextView.setVisibility(View.VISIBLE);
			this.messageTextView.setText(message);
			this.messageTextView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
				public boolean onPreDraw() {
					if (messageTextView.getLineCount() <= 1) {
						// Unlike the other setters, a single line here is centered horizontally only.
						messageTextView.setGravity(Gravity.CENTER_HORIZONTAL);
					} else {
						messageTextView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
					}
					return true;
				}
			});
			this.messageTextView.setGravity(Gravity.LEFT);
			// Without this movement method the ClickableSpans would be drawn but would not respond
			// to taps.
			messageTextView.setMovementMethod(LinkMovementMethod.getInstance());
		}
	}


	/**
	 * Sizes are in sp, the default unit of TextView.setTextSize(float), and values of 1 or less
	 * are ignored. For example, setTextSize(0, 14) keeps the title size and sets the message to
	 * 14sp. The null checks make a call before onCreate do nothing instead of throwing.
	 */
	public void setTextSize(int titleSize,int messageSize){

		if (title_tv != null && titleSize > 1){
			title_tv.setTextSize(titleSize);
		}
		if (messageTextView != null && messageSize > 1){
			messageTextView.setTextSize(messageSize);
		}
	}
	/**
	 * Same alignment and link handling as setMessage0, applied to the second message area.
	 */
	public void setMessagev2(SpannableString message) {
		if ((message == null) || (message.length() <= 0)) {
			this.message2TextView.setVisibility(View.GONE);
		} else {
			this.message2TextView.setVisibility(View.VISIBLE);
			this.message2TextView.setText(message);
			this.message2TextView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
				public boolean onPreDraw() {
					if (message2TextView.getLineCount() <= 1) {
						message2TextView.setGravity(Gravity.CENTER);
					} else {
						message2TextView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
					}
					return true;
				}
			});
			this.message2TextView.setGravity(Gravity.LEFT);
			message2TextView.setMovementMethod(LinkMovementMethod.getInstance());
		}
	}
	/**
	 * Takes a plain String, so this third area carries no clickable spans.
	 */
	public void setMessagev3(String message) {
		if ((message == null) || (message.length() <= 0)) {
			this.message3TextView.setVisibility(View.GONE);
		} else {
			this.message3TextView.setVisibility(View.VISIBLE);
			this.message3TextView.setText(message);
			this.message3TextView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
				public boolean onPreDraw() {
					if (message3TextView.getLineCount() <= 1) {
						message3TextView.setGravity(Gravity.CENTER);
					} else {
						message3TextView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
					}
					return true;
				}
			});
			this.message3TextView.setGravity(Gravity.LEFT);
			message3TextView.setMovementMethod(LinkMovementMethod.getInstance());
		}
	}
	/**
	 * GONE removes the cancel button from the layout instead of leaving a blank gap.
	 */
	public void setCancelButtonShow(boolean isVisible) {
		if (isVisible) {
			this.cancelBtn.setVisibility(View.VISIBLE);
		} else {
			this.cancelBtn.setVisibility(View.GONE);
		}
	}
	/**
	 * The name is looked up as a color resource, whose color value is then applied.
	 */
	public void setTextMsgColor(String color){
		// Unlike the button color setters there is no try block here, so a name that fails to
		// resolve, or a call before onCreate, throws to the caller.
		int colorId = UtilResources.getColorId(color);
		messageTextView.setTextColor(context.getResources().getColor(colorId));
	}

	public void setCancelButtonMsg(String str) {
		cancelBtn.setText(str);

	}

	public void setCancelButtonMsgColor(String color) {
		// Any failure, including a call before onCreate, is printed and leaves the button color
		// unchanged.
		try {
			int colorId = UtilResources.getColorId(color);
			cancelBtn.setTextColor(context.getResources().getColor(colorId));
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void setCommitButtonMsg(String str) {
		commitBtn.setText(str);

	}

	/**
	 * Behaves like setCancelButtonMsgColor, but for the commit button.
	 */
	public void setCommitButtonMsgColor(String color) {
		try {
			int colorId = UtilResources.getColorId(color);
			commitBtn.setTextColor(context.getResources().getColor(colorId));
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	/**
	 * Replaces any earlier listener and only needs to be set before a button is pressed.
	 */
	public void setDialogListener(GameDialogListener listener) {
		this.listener = listener;
	}



}
