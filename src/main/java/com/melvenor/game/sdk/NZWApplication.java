/*
 * Application subclass that publishes itself through a static getter, then runs
 * SboRanApplicationUtils and KyzhSdk initialization in onCreate.
 */
package com.melvenor.game.sdk;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.kyzh.sdk2.init.KyzhSdk;
import com.melvenor.game.sdk.util.SboRanApplicationUtils;

public class NZWApplication extends Application {
	private static Application application;

	public NZWApplication() {
	}

	public NZWApplication(int i) {
	}

	public static Application getApplication() {
		return application;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Set before the two init calls so that code they run can reach getApplication(); before
		// onCreate runs, the getter returns null.
		application = this;
        Log.i("69you_Sdk","进入自己的applicaton");
		SboRanApplicationUtils.onCreate(this);
		
		// kyzh 初始化
	    KyzhSdk.init(this);
    }


	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
	}
}
