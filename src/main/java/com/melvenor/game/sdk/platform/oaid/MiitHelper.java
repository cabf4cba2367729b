/*
 * Looks up the OAID SDK by reflection, so the app builds and runs without it. callFromReflect
 * builds a dynamic proxy for the SDK's listener interface and calls InitSdk. A result either
 * arrives through the proxy's OnSupport callback, which stores the id in OAID and notifies the
 * AppIdsUpdater, or is reported at once as onOAID(false, "") when InitSdk returns an unlisted code
 * or any reflection step throws.
 */
package com.melvenor.game.sdk.platform.oaid;

import android.content.Context;
import android.util.Log;

import com.melvenor.game.sdk.GameSdkManager;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * 通过反射调用设备的移动安全联盟 OAID SDK（com.bun.miitmdid）取得 OAID；
 * 应用未打包该 SDK 或设备不支持时回调 onOAID(false, "")。
 */
public class MiitHelper {

    /** 最近一次取得的 OAID */
    public static String OAID = "";

    // OAID SDK 的返回码：已在回调中给出结果 / 结果稍后在回调中给出（旧版本成功返回 0）
    private static final int INIT_RESULT_OK = 1008610;
    private static final int INIT_RESULT_DELAY = 1008614;

    /**
     * Receives every result, so it must be non-null: both the success and the failure paths call
     * it.
     */
    private AppIdsUpdater mAppIdsUpdater;

    public MiitHelper(AppIdsUpdater appIdsUpdater) {
        this.mAppIdsUpdater = appIdsUpdater;
    }

    public void callFromReflect(Context context) {
        try {
            Class<?> helperClass = Class.forName("com.bun.miitmdid.core.MdidSdkHelper");
            Class<?> listenerClass = Class.forName("com.bun.miitmdid.interfaces.IIdentifierListener");
            Object listener = Proxy.newProxyInstance(listenerClass.getClassLoader(), new Class<?>[]{listenerClass}, new IdentifierHandler());
            Method initSdk = helperClass.getMethod("InitSdk", Context.class, boolean.class, listenerClass);
            // Unboxing assumes InitSdk returns an int; any other return type throws here and ends
            // in the catch block as a failure.
            int code = (Integer) initSdk.invoke(null, context, true, listener);
            Log.i(GameSdkManager.SboRanSdkTag, "OAID InitSdk code = " + code);
            // 其它返回码表示设备/厂商不支持或出错
            if (code != 0 && code != INIT_RESULT_OK && code != INIT_RESULT_DELAY) {
                mAppIdsUpdater.onOAID(false, "");
            }
        } catch (Throwable e) {
            Log.i(GameSdkManager.SboRanSdkTag, "OAID SDK 不可用：" + e);
            mAppIdsUpdater.onOAID(false, "");
        }
    }

    /**
     * IIdentifierListener 的回调：OnSupport(boolean isSupport, IdSupplier) 或 onSupport(IdSupplier)，供应者在最后一个参数。
     */
    private class IdentifierHandler implements InvocationHandler {
        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            // equals, hashCode and toString on the proxy are answered by this handler instead of
            // being treated as SDK callbacks.
            if (method.getDeclaringClass() == Object.class) {
                return method.invoke(this, args);
            }
            if (!method.getName().equalsIgnoreCase("OnSupport") || args == null || args.length == 0) {
                return null;
            }
            // Taking the last argument handles both callback shapes: for onSupport(supplier) it is
            // the only one, and for OnSupport(isSupport, supplier) it is the second.
            Object supplier = args[args.length - 1];
            String oaid = "";
            if (supplier != null) {
                Object value = supplier.getClass().getMethod("getOAID").invoke(supplier);
                oaid = value == null ? "" : value.toString();
            }
            // Without a Boolean first argument, support is inferred from a non-empty id.
            boolean isSupport = args[0] instanceof Boolean ? (Boolean) args[0] : !oaid.isEmpty();
            OAID = oaid;
            // OnIdsAvalid runs before onOAID with the same string, even when that string is empty.
            mAppIdsUpdater.OnIdsAvalid(oaid);
            mAppIdsUpdater.onOAID(isSupport, oaid);
            return null;
        }
    }

    public interface AppIdsUpdater {
        void OnIdsAvalid(String ids);

        void onOAID(boolean support, String oaid);
    }
}
