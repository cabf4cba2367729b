/*
 * Holds one RequestQueue for the whole app; getRequestQueue returns null until initialize has run.
 */
package com.melvenor.game.common;

import android.app.Application;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * 全局唯一的 Volley 请求队列，在 Application 启动时初始化。
 */
public class VolleySingleton {

    private static RequestQueue sRequestQueue;

    public static void initialize(Application application) {
        // A second initialize stops the old queue's dispatchers before replacing it.
        if (sRequestQueue != null) {
            sRequestQueue.stop();
        }
        sRequestQueue = Volley.newRequestQueue(application);
    }

    public static RequestQueue getRequestQueue() {
        return sRequestQueue;
    }
}
