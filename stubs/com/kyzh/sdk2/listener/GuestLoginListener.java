/* Stand-in for the Kyzh channel SDK (sign-in and billing): result listener of role report and account logoff. */
package com.kyzh.sdk2.listener;

public interface GuestLoginListener {
    void success();

    void error(String error);
}
