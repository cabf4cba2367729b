/*
 * Checks that starting the application under Robolectric picks the channel adapter: the plugin
 * must return NFGameSdkImpl, and that adapter must report its expected platform name.
 */
package com.melvenor.game.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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
    public void applicationStartLoadsTheChannelAdapterFromTheAsset() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof NZWApplication);

        // Only application creation has run at this point, so the adapter must already be loaded
        // without any SDK init call.
        IPlatformSdk platformSdk = GameAutoSdkPlugin.getInstance().getAutoPlatformSdk();
        assertTrue(platformSdk instanceof NFGameSdkImpl);
        assertEquals("jiusiwan", platformSdk.getPlatformName(null));
    }
}
