/*
 * Caches the device OAID in static state shared by all entry points. Each entry point ends in
 * init, which returns early once a non-null OAID is cached and otherwise starts a new MiitHelper
 * lookup. The shared callback stores a value and sets haveInit only when the OAID is non-empty.
 * getOaid prefers the cache and falls back to MiitHelper.OAID.
 */
package com.melvenor.game.sdk.platform.oaid;

import android.Manifest;
import android.content.Context;
import android.text.TextUtils;

import java.util.Arrays;

public class OaidHelper {
    private static String OAID_CACHE = null;
    private static boolean haveInit = false;
    /**
     * A null or empty OAID leaves the cache and haveInit unchanged, so a later call retries.
     */
    private static MiitHelper.AppIdsUpdater callback = new MiitHelper.AppIdsUpdater() {
        @Override
        public void OnIdsAvalid(String oaid) {

        }

        @Override
        public void onOAID(boolean isSupport, String oaid) {
            //如果获取成功，则不再请求
            if (!TextUtils.isEmpty(oaid)) {
                OaidHelper.haveInit = true;
                OaidHelper.OAID_CACHE = oaid;
            }
        }
    };

    /**
     * 获得读取手机状态权限后初始化
     */
    public static void onRequestPermissionsResult(Context context, int requestCode, String[] permissions, int[] grantResults) {
        try {
            //sdk内部权限申请
            if(Arrays.asList(permissions).contains(Manifest.permission.READ_PHONE_STATE)) {
                if (!haveInit) {
                    init(context);
                }
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 在Provider create()中调用，尚未获取成功时初始化
     */
    public static void onContentProviderCreate(Context context) {
        if (!haveInit) {
            init(context);
        }
    }

    /**
     * 尝试初始化
     */
    public static void checkAndTryToInit(Context context) {
        // This skips the haveInit check, but init still returns early once a value is cached.
        init(context);
    }

    /**
     * sdk 权限通过后直接初始化
     */
    public static void init(Context context) {
        if (OAID_CACHE != null) {
            return;
        }

        MiitHelper miitHelper = new MiitHelper(callback);
        miitHelper.callFromReflect(context);
    }

    public static String getOaid() {
        if(OAID_CACHE != null) {
            return OAID_CACHE;
        }
        // Until a callback succeeds, this returns whatever MiitHelper.OAID currently holds.
        return MiitHelper.OAID;
    }

}
