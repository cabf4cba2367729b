/*
 * Fills a DcGameDailog with consent text. setView builds the first-launch message with the user
 * agreement and privacy policy titles colored and tappable, then adds a confirmation paragraph and
 * a plain permissions paragraph. setViewExit builds the shorter text used when consent is refused.
 * Taps on the spans are forwarded to the caller's SpannaListener. Both methods call the dialog's
 * view setters, so the dialog must already be created.
 */
package com.melvenor.game.sdk.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;

public class SpannableStringUtil {

	/**
	 * spannaListener is not checked for null, and a null listener only fails when a span is
	 * tapped; the context is used only at draw time to resolve white.
	 */
	public static void setView(final Context context, DcGameDailog dialog, SpannaListener spannaListener){

		SpannableString ss = new SpannableString("感谢您下载使用本游戏，我们非常重视您的个人信息和隐私保护。为了更好地保护您的个人权益，在您使用我们的服务前，请您务必打开链接并审慎阅读《用户协议》和《隐私政策》的全部内容。本游戏是由星云工作室研发的史诗大作《三国擒雄》");
		// The span offsets are hard-coded, so they must be recounted whenever the text changes; an
		// end past the string's length makes setSpan throw IndexOutOfBoundsException.
		String htmlColor = "#FE545F";//修改颜色
		// 《用户协议》 and 《隐私政策》 sit at [67,73) and [74,80)
		ss.setSpan(new ForegroundColorSpan(Color.parseColor(htmlColor)), 67, 73, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		ss.setSpan(new ForegroundColorSpan(Color.parseColor(htmlColor)), 74, 80, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		// updateDrawState is overridden without calling super, which skips ClickableSpan's default
		// link color. The red therefore comes from the ForegroundColorSpan on the same range, and
		// this override adds the underline and a white background.
		ss.setSpan(new ClickableSpan() {
			@Override
			public void onClick(View view) {
				spannaListener.onUserAgreementClick();
			}

			@Override
			public void updateDrawState(TextPaint ds) {
				ds.setUnderlineText(true);
				ds.bgColor = context.getResources().getColor(android.R.color.white);
			}
		}, 67, 73, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		ss.setSpan(new ClickableSpan() {
			@Override
			public void onClick(View view) {
				spannaListener.onPrivacyPolicyClick();
			}

			@Override
			public void updateDrawState(TextPaint ds) {
				ds.setUnderlineText(true);
				ds.bgColor = context.getResources().getColor(android.R.color.white);

			}
		}, 74, 80, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		// This paragraph has no spans, so its agreement titles show as plain, untappable text.
		SpannableString ss3= new SpannableString("如您已详细阅读并同意《用户协议》、《隐私政策》，请您点击“同意”开始使用我们的服务；如您拒绝点击“不同意”，将会退出关闭游戏。");

		// setMessage and setMessagev2 install LinkMovementMethod, which is what makes the
		// ClickableSpans respond to taps.
		dialog.setMessage(ss);
		dialog.setMessagev2(ss3);
		dialog.setMessagev3("为了提供完整的游戏游戏体验我们会向您申请必要的权限。权限包括：设备信息（读取设备唯一标识用于校验IMEI码防止玩家账号被盗、账号遗失找回）");
	}

	public static void setViewExit(final Context context, DcGameDailog dialog, SpannaListener spannaListener){

		SpannableString ss2 = new SpannableString("不授权同意《用户协议》和《隐私政策》，您将无法进行游戏");
		String htmlColor = "#FE545F";//修改颜色
		// Counting from 0, 《用户协议》 spans [5,11) and 《隐私政策》 spans [12,18) in ss2.
		ss2.setSpan(new ForegroundColorSpan(Color.parseColor(htmlColor)), 5, 11, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		ss2.setSpan(new ForegroundColorSpan(Color.parseColor(htmlColor)), 12, 18, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		ss2.setSpan(new ClickableSpan() {
			@Override
			public void onClick(View view) {
				spannaListener.onUserAgreementClick();
			}

			@Override
			public void updateDrawState(TextPaint ds) {
				ds.setUnderlineText(true);
				ds.bgColor = context.getResources().getColor(android.R.color.white);

			}
		}, 5, 11, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		ss2.setSpan(new ClickableSpan() {
			@Override
			public void onClick(View view) {
				spannaListener.onPrivacyPolicyClick();
			}

			@Override
			public void updateDrawState(TextPaint ds) {
				ds.setUnderlineText(true);
				ds.bgColor = context.getResources().getColor(android.R.color.white);

			}
		}, 12, 18, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		SpannableString ss3= new SpannableString("是否确认取消授权并退出游戏");
		// ss3 is 13 characters long, so [4,13) colors everything from 取 to the end.
		ss3.setSpan(new ForegroundColorSpan(Color.parseColor(htmlColor)), 4, 13, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		ss3.setSpan(new ClickableSpan() {
			@Override
			public void onClick(View view) {
				spannaListener.onUserAgreementClick();
			}

			@Override
			public void updateDrawState(TextPaint ds) {
				// This is the only span here that draws without an underline.
				ds.setUnderlineText(false);//去除超链接的下划线
				ds.bgColor = context.getResources().getColor(android.R.color.white);
			}
		}, 4, 13, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		dialog.setMessage(ss2);
		// setMessagev3 is not called here, so the third area keeps whatever it showed before.
		dialog.setMessagev2(ss3);
	}

	public  interface SpannaListener{
		void onUserAgreementClick();
		void onPrivacyPolicyClick();
	}
}
