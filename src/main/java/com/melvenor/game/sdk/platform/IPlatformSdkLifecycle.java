/*
 * Mirrors the Activity lifecycle so a channel SDK can react to each stage; every method takes the
 * current Activity, and the last three carry the same arguments as the matching Activity
 * callbacks.
 */
package com.melvenor.game.sdk.platform;

import android.app.Activity;
import android.content.Intent;

/**
 * 渠道SDK的Activity生命周期回调，GameSdkManager 原样转发
 */
public interface IPlatformSdkLifecycle {

	void onCreate(Activity activity, Intent intent);

	void onStart(Activity activity);

	void onRestart(Activity activity);

	void onPause(Activity activity);

	void onResume(Activity activity);

	void onStop(Activity activity);

	void onDestroy(Activity activity);

	void onNewIntent(Activity activity, Intent intent);

	void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

	void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults);
}
