package com.melvenor.game.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.kyzh.sdk2.init.KyzhLib;
import com.kyzh.sdk2.listener.AccountListener;
import com.melvenor.game.sdk.autosdf.GameAutoSdkPlugin;
import com.melvenor.game.sdk.platform.IPlatformSdk;
import com.melvenor.game.sdk.platform.game94.NFGameSdkImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Application start: Robolectric creates NZWApplication as the manifest names it. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void applicationStartsKyzhAndLoadsTheChannelAdapterFromTheAsset() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof NZWApplication);
        assertEquals(RuntimeEnvironment.getApplication(), NZWApplication.getApplication());

        IPlatformSdk platformSdk = GameAutoSdkPlugin.getInstance().getAutoPlatformSdk();
        assertTrue(platformSdk instanceof NFGameSdkImpl);
        assertEquals("jiusiwan", platformSdk.getPlatformName(null));

        // the Kyzh SDK signs in only once KyzhSdk.init has run at application start
        final String[] uid = new String[1];
        KyzhLib.startLogin(new AccountListener() {
            @Override
            public void success(String token, String id) {
                uid[0] = id;
            }

            @Override
            public void error(String error) {
                uid[0] = "";
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(uid[0].isEmpty());
    }
}
