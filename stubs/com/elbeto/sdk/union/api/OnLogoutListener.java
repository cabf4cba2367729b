/* Stand-in for the union SDK host (com.elbeto.sdk.union): the game's logout listener. */
package com.elbeto.sdk.union.api;

import android.os.Bundle;

public interface OnLogoutListener {
    void onLogout(Bundle bundle);
}
