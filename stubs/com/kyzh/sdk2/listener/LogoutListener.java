/* Stand-in for the Kyzh channel SDK (sign-in and billing): logout result listener. */
package com.kyzh.sdk2.listener;

public interface LogoutListener {
    void success();

    void error(String error);
}
