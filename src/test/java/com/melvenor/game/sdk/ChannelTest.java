/*
 * Checks the jiusiwan channel path through GameSdkManager, reading result codes and messages from
 * Recorder listeners. channelLogin and channelPay chain init, login and pay, each waiting for its
 * first answer before tests check the last code. KyzhLib's test pay switch decides whether a
 * channel pay succeeds, and the @After method turns it off again so a paid result cannot carry
 * into the next test.
 */
package com.melvenor.game.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.kyzh.sdk2.init.KyzhLib;
import com.melvenor.game.sdk.platform.PayData;
import com.melvenor.game.sdk.util.UserCookies;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;

/** The jiusiwan channel through NFGameSdkImpl with the server's login mode 2 (locked to the channel). */
public class ChannelTest extends SdkTestSupport {

    @After
    public void unpaid() {
        KyzhLib.setPayResultForTest(false);
    }

    private Recorder channelLogin() throws Exception {
        // The mode must be set before init, because init takes it from the server.
        server.loginMode = 2;
        init(setting());
        Recorder login = new Recorder();
        GameSdkManager.defaultSDK().login(activity, login);
        waitFor(() -> !login.codes.isEmpty());
        return login;
    }

    @Test
    public void channelLoginGives210WithToken() throws Exception {
        Recorder login = channelLogin();
        assertEquals(210, login.last());
        assertTrue(new JSONObject(login.lastMessage()).getString("token").length() > 0);
    }

    @Test
    public void refusedOrUnreachableChannelCheckGives211() throws Exception {
        // A channel app id the server does not expect makes the channel check fail with 211.
        server.channelAppId = "other";
        Recorder login = channelLogin();
        assertEquals(211, login.last());
        assertEquals("登录验证失败", login.lastMessage());

        // Reuses the init already done, but with the server stopped the same check cannot be
        // reached and gives the same 211 and message.
        server.stop();
        Recorder unreachable = new Recorder();
        GameSdkManager.defaultSDK().login(activity, unreachable);
        waitFor(() -> !unreachable.codes.isEmpty());
        assertEquals(211, unreachable.last());
        assertEquals("登录验证失败", unreachable.lastMessage());
    }

    private Recorder channelPay() throws Exception {
        // Pay is attempted only after a 210 channel login.
        assertEquals(210, channelLogin().last());
        PayData order = new PayData();
        order.setMoney(6);
        order.setProductName("60 gems");
        order.setServerId("s1");
        order.setRoleId("r1");
        order.setRoleName("hero");
        Recorder pay = new Recorder();
        GameSdkManager.defaultSDK().pay(activity, order, pay);
        waitFor(() -> !pay.codes.isEmpty());
        return pay;
    }

    @Test
    public void unpaidChannelPayGives222() throws Exception {
        Recorder pay = channelPay();
        // The pay switch is off by default, so the channel pay ends with 222 and the pay-failed
        // message.
        assertEquals(222, pay.last());
        assertEquals("支付失败", pay.lastMessage());
    }

    @Test
    public void paidChannelPayGives223WithOrderNumber() throws Exception {
        KyzhLib.setPayResultForTest(true);
        Recorder pay = channelPay();
        assertEquals(223, pay.last());
        assertTrue(pay.lastMessage().startsWith("JSW"));
        // The JSW order number reported to the game is the same one GameSdkManager keeps in
        // payData.
        assertEquals(pay.lastMessage(), GameSdkManager.payData.getBoRanOrderNum());
    }

    @Test
    public void logoutReaches215OnTheLogoutListener() throws Exception {
        Recorder onLogout = new Recorder();
        // Set before login so the 215 from logOut reaches this listener; the call recorder's own
        // result is not checked.
        GameSdkManager.defaultSDK().setOnLogoutListener(onLogout);
        assertEquals(210, channelLogin().last());
        Recorder call = new Recorder();
        GameSdkManager.defaultSDK().logOut(activity, call);
        waitFor(() -> !onLogout.codes.isEmpty());
        assertEquals(215, onLogout.last());
        // Logout clears the login state, so the pay right after is refused with 222 and the
        // not-logged-in message.
        assertFalse(UserCookies.getInstance(activity).isLogin());
        Recorder pay = new Recorder();
        GameSdkManager.defaultSDK().pay(activity, new PayData(), pay);
        waitFor(() -> !pay.codes.isEmpty());
        assertEquals(222, pay.last());
        assertEquals("玩家未登录", pay.lastMessage());
    }

    @Test
    public void exitGives241BeforeTheProcessEnds() throws Exception {
        server.loginMode = 2;
        init(setting());
        Recorder exit = new Recorder() {
            @Override
            public void callBack(int code, String msg) {
                super.callBack(code, msg);
                throw new IllegalStateException("stop before System.exit");
            }
        };
        // exitGame answers false; the 241 arrives later through the listener.
        assertEquals(false, GameSdkManager.defaultSDK().exitGame(activity, 0, null, exit));
        try {
            // The listener's throw must come out of waitFor; if the wait ends without it, fail
            // runs.
            waitFor(() -> !exit.codes.isEmpty());
            fail("the listener's throw must stop the exit");
        } catch (IllegalStateException expected) {
        }
        assertEquals(241, exit.last());
    }
}
