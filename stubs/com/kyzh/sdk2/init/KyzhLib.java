/* Stand-in for the Kyzh channel SDK (sign-in and billing): plain sign-in (uid kept per install, fresh token
 * each login) and billing that answers unpaid unless a test's own call set it paid. Answers reach the
 * listeners on the main looper. */
package com.kyzh.sdk2.init;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.kyzh.sdk2.listener.AccountListener;
import com.kyzh.sdk2.listener.GuestLoginListener;
import com.kyzh.sdk2.listener.InitListener;
import com.kyzh.sdk2.listener.LogoutListener;
import com.kyzh.sdk2.listener.PayListener;

import java.util.UUID;

public class KyzhLib {
    private static boolean sPaid;

    /** Tests only: true makes startPay answer success, false (the default) answers "unpaid". */
    public static void setPayResultForTest(boolean paid) {
        sPaid = paid;
    }

    /** The two flags are taken as the callers pass them; this stand-in does not use them. */
    public static void init(Activity activity, final String appId, String loginKey, String payKey,
                            boolean flag1, boolean flag2, final InitListener listener) {
        post(new Runnable() {
            @Override
            public void run() {
                if (!TextUtils.isEmpty(appId)) {
                    listener.success();
                } else {
                    listener.error();
                }
            }
        });
    }

    public static void startLogin(final AccountListener listener) {
        post(new Runnable() {
            @Override
            public void run() {
                if (KyzhSdk.sApplication == null) {
                    listener.error("KyzhSdk.init not called");
                    return;
                }
                SharedPreferences sp = KyzhSdk.sApplication.getSharedPreferences("kyzh_sdk", Context.MODE_PRIVATE);
                String uid = sp.getString("uid", null);
                if (uid == null) {
                    uid = UUID.randomUUID().toString().replace("-", "");
                    sp.edit().putString("uid", uid).apply();
                }
                listener.success(UUID.randomUUID().toString().replace("-", ""), uid);
            }
        });
    }

    public static void pushRoleInfo(String roleName, String roleId, String roleLevel, String fightingCapacity,
                                    String serverId, String serverName, final GuestLoginListener listener) {
        post(new Runnable() {
            @Override
            public void run() {
                listener.success();
            }
        });
    }

    public static void LogoffAmount(final GuestLoginListener listener) {
        post(new Runnable() {
            @Override
            public void run() {
                listener.success();
            }
        });
    }

    public static void logOut(final LogoutListener listener) {
        post(new Runnable() {
            @Override
            public void run() {
                listener.success();
            }
        });
    }

    private static void post(Runnable answer) {
        new Handler(Looper.getMainLooper()).post(answer);
    }

    public static void startPay(Activity activity, final String cpOrder, String serverId, String money,
                                String roleId, String ext, final PayListener listener) {
        final boolean paid = sPaid;
        post(new Runnable() {
            @Override
            public void run() {
                if (paid) {
                    listener.success(cpOrder);
                } else {
                    listener.error("unpaid");
                }
            }
        });
    }
}
