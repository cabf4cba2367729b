/* Stand-in for the union SDK host (com.elbeto.sdk.union): the game's pay listener. */
package com.elbeto.sdk.union.api;

import android.os.Bundle;

public interface OnPayListener {
    void onPaySuccess(Bundle msg);

    void onPayCancel();

    void onPayFailed(String message);
}
