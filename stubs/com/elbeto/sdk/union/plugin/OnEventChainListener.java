/* Stand-in for the union SDK host (com.elbeto.sdk.union): one step's result in a plug-in's call chain. */
package com.elbeto.sdk.union.plugin;

public interface OnEventChainListener {
    void onExecute(boolean isSuccess, String msg);
}
