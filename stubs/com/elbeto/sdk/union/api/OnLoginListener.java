/* Stand-in for the union SDK host (com.elbeto.sdk.union): the game's login listener; the success Bundle
 * carries "key_user_id" and "key_token". */
package com.elbeto.sdk.union.api;

import android.os.Bundle;

public interface OnLoginListener {
    void onLoginSuccess(Bundle msg);

    void onLoginFailed(String message);
}
