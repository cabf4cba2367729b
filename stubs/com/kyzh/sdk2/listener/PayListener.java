/* Stand-in for the Kyzh channel SDK (sign-in and billing): pay result listener. */
package com.kyzh.sdk2.listener;

public interface PayListener {
    void success(String cpOrder);

    void error(String error);
}
