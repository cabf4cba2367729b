/*
 * Returns the raw channel meta-data string from the app's own manifest, without splitting it.
 */
package com.melvenor.game.common.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * 读取打包进应用的渠道：AndroidManifest.xml 的 application 下
 * {@code <meta-data android:name="channel" android:value="..."/>}，值可为 "adid||channel"；没有时返回 null。
 */
public class ApkChannelHelper {

    public static String getChannel(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            return info.metaData == null ? null : info.metaData.getString("channel");
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
