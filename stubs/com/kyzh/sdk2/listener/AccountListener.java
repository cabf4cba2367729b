/* Stand-in for the Kyzh channel SDK (sign-in and billing): login result listener. */
package com.kyzh.sdk2.listener;

public interface AccountListener {
    void success(String token, String uid);

    void error(String error);
}
