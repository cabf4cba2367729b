/* Stand-in for the Kyzh channel SDK (sign-in and billing): application start hook; keeps the Application for KyzhLib. */
package com.kyzh.sdk2.init;

import android.app.Application;

public class KyzhSdk {
    static Application sApplication;

    public static void init(Application application) {
        sApplication = application;
    }
}
