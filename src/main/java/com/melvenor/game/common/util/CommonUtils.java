/*
 * Eager singleton whose one method asks ConnectivityManager about the active network.
 */
package com.melvenor.game.common.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 通用工具（单例）。
 */
public class CommonUtils {

    private static final CommonUtils sInstance = new CommonUtils();

    public static CommonUtils getInstance() {
        return sInstance;
    }

    /** 当前是否有已连接的网络 */
    public boolean hasConnectedNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo is null when there is no default network, which counts as not
        // connected.
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
