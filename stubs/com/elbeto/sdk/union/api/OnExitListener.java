/* Stand-in for the union SDK host (com.elbeto.sdk.union): the game's exit listener. */
package com.elbeto.sdk.union.api;

public interface OnExitListener {
    void onSdkExit();
}
