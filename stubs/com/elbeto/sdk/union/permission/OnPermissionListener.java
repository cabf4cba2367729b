/* Stand-in for the union SDK host (com.elbeto.sdk.union): permission check result listener. */
package com.elbeto.sdk.union.permission;

public interface OnPermissionListener {
    void onPermissionGranted();

    void onPermissionDenied();
}
