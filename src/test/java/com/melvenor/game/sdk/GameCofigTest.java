/*
 * Reads assets/ddt.properties through GameCofig's static getters with the Robolectric application
 * context and checks each value the file holds. checkProperties gives true for a key holding the
 * given value and false for a key the file lacks.
 */
package com.melvenor.game.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.prilerel.fgysdk.GameCofig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** GameCofig's reads of assets/ddt.properties. */
@RunWith(RobolectricTestRunner.class)
public class GameCofigTest {

    @Test
    public void gameCofigReadsDdtProperties() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("123123", GameCofig.getAppid(context));
        assertEquals("1232131231321", GameCofig.getAppkey(context));
        assertEquals("ddt_secret", GameCofig.getThirdSecret(context));
        assertTrue(GameCofig.getGamepay_back(context).endsWith("/pay/notify"));
        assertTrue(GameCofig.checkProperties(context, "third_id", "123123"));
        assertFalse(GameCofig.checkProperties(context, "no_such_key", "123123"));
    }
}
