package com.melvenor.game.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.melvenor.game.common.code.impl.JsonObjectCoder;
import com.melvenor.game.common.code.impl.MD5Decode;
import com.melvenor.game.common.code.impl.MD5Encode;
import com.prilerel.fgysdk.GameCofig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

/** GameCofig's reads of assets/ddt.properties, the authcode of the protocol and the JSON coder. */
@RunWith(RobolectricTestRunner.class)
public class CodecAndConfigTest {

    @Test
    public void gameCofigReadsDdtProperties() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("123123", GameCofig.getAppid(context));
        assertEquals("1232131231321", GameCofig.getAppkey(context));
        assertEquals("ddt_secret", GameCofig.getThirdSecret(context));
        assertTrue(GameCofig.getGamepay_back(context).endsWith("/pay/notify"));
        assertTrue(GameCofig.checkProperties(context, "third_id", "123123"));
        assertFalse(GameCofig.checkProperties(context, "third_id", "999"));
        assertFalse(GameCofig.checkProperties(context, "no_such_key", "123123"));
    }

    @Test
    public void authcodeRoundTripNeedsTheSameKey() {
        String encoded = new MD5Encode().authEncode("密码pass123", "YOUR_AUTH_KEY");
        assertFalse(encoded.contains("pass123"));
        assertEquals("密码pass123", new MD5Decode().authcodeDecode(encoded, "YOUR_AUTH_KEY"));
        assertEquals("", new MD5Decode().authcodeDecode(encoded, "another key"));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void jsonCoderDecodesNestedObjectsWithListsAndEncodesMaps() {
        Map<String, Object> data = (Map<String, Object>) new JsonObjectCoder().decode(
                "{\"status\":1,\"user\":{\"name\":\"a\",\"items\":[{\"id\":2},\"x\"]}}", null);
        Map<String, Object> user = (Map<String, Object>) data.get("user");
        List<Object> items = (List<Object>) user.get("items");
        assertEquals("1", data.get("status").toString());
        assertEquals("a", user.get("name"));
        assertEquals("2", ((Map<String, Object>) items.get(0)).get("id").toString());
        assertEquals("x", items.get(1));
        assertNull(new JsonObjectCoder().decode("not json", null));
        String json = new JsonObjectCoder().encode(user, null);
        assertEquals(user.toString(), new JsonObjectCoder().decode(json, null).toString());
    }
}
