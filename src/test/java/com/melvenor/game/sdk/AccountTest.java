/*
 * Drives the public SDK calls end to end against the server kept by the base class: logging out,
 * reporting a game role, the channel age check and the page calls in SDKActivity's web page. Each
 * test listens through a Recorder and waits for callback codes, because network answers arrive
 * later. Own logins go through ownLogin. Kept passwords are checked by decoding them with the
 * device ID they were encoded with.
 */
package com.melvenor.game.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.melvenor.game.common.code.impl.JsonObjectCoder;
import com.melvenor.game.common.code.impl.MD5Decode;
import com.melvenor.game.common.util.UtilResources;
import com.melvenor.game.sdk.activity.SDKActivity;
import com.melvenor.game.sdk.data.LoginDataContainer;
import com.melvenor.game.sdk.data.LoginHistoryService;
import com.melvenor.game.sdk.data.bean.GameRoleInfo;
import com.melvenor.game.sdk.util.UserCookies;
import com.melvenor.game.sdk.util.Utils;
import com.melvenor.game.sdk.view.center.AutoLoginView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

import java.util.Arrays;
import java.util.Map;

/** logOut, reportGameRole, checkAge and SDKActivity's web page (page 4), after an own login. */
public class AccountTest extends SdkTestSupport {

    /**
     * Builds a role from the given server and role ids; every other field gets a fixed, non-empty
     * value.
     */
    private static GameRoleInfo role(String serverId, String roleId) {
        GameRoleInfo role = new GameRoleInfo();
        role.setServerId(serverId);
        role.setRoleId(roleId);
        role.setServerName("一区");
        role.setRoleName("勇者");
        role.setRoleLevel("1");
        role.setFightingCapacity("100");
        return role;
    }

    private static Object ageType(String json) {
        // Decodes the callback message as a JSON object and returns its ageType entry.
        return ((Map<?, ?>) new JsonObjectCoder().decode(json, null)).get("ageType");
    }

    /** Opens page 4 on the user-centre URL the way its floating-view item does. */
    private WebView webPage() {
        // Uses the first floating-menu item's URL, so a login that fills that list must have run
        // before this.
        String url = LoginDataContainer.getInstance().getFloatingItemList().get(0).getLinkUrl();
        Intent intent = new Intent(activity, SDKActivity.class).putExtra("KEY_POSITION", 4)
                .putExtra(SDKActivity.INTENT_KEY_WEB_VIEW_URL, url);
        // setup runs the Activity through create, start and resume, so the page has already begun
        // loading when the WebView is fetched.
        WebView webView = PayTest.webView(Robolectric.buildActivity(SDKActivity.class, intent).setup().get());
        assertEquals(url, shadowOf(webView).getLastLoadedUrl());
        return webView;
    }

    @Test
    public void logOutClearsTheSessionHidesTheFloatingViewAndGives215() throws Exception {
        ownLogin("quit01", "secret1");
        ShadowSettings.setCanDrawOverlays(true);
        GameSdkManager.defaultSDK().showFloatingButton(activity);
        assertNotNull(floating());
        Recorder recorder = new Recorder();
        GameSdkManager.defaultSDK().logOut(activity, recorder);
        assertEquals(215, recorder.last());
        assertNull(floating());
        assertFalse(UserCookies.getInstance(activity).isLogin());
        // After logout, logging in again must not open the automatic login page, because the kept
        // session is gone.
        GameSdkManager.defaultSDK().login(activity, new Recorder());
        startedSdkActivity(activity);
        FrameLayout subView = ShadowDialog.getLatestDialog().findViewById(UtilResources.getId("br_subView"));
        assertFalse(subView.getChildAt(0) instanceof AutoLoginView);
    }

    @Test
    public void reportGameRoleGives231AndTheServerKeepsTheRole() throws Exception {
        ownLogin("role01", "secret1");
        Recorder recorder = new Recorder();
        GameSdkManager.defaultSDK().reportGameRole(activity, role("s1", "r1"), recorder);
        waitFor(() -> !recorder.codes.isEmpty());
        assertEquals(231, recorder.last());
        assertEquals("勇者", server.role("s1", "r1").get("roleName"));
    }

    @Test
    public void reportGameRoleRefusals() throws Exception {
        Recorder recorder = new Recorder();
        GameSdkManager.defaultSDK().reportGameRole(activity, role("s1", "r1"), recorder);
        // Before any login the report is refused at once with 103, so no wait is needed before the
        // check.
        assertEquals(103, recorder.last());
        init(setting());
        // A role whose server and role ids are "0" must get no callback at all; the sleep and the
        // main-looper idle give a wrong answer time to arrive before the list is compared.
        GameSdkManager.defaultSDK().reportGameRole(activity, role("0", "0"), recorder);
        GameSdkManager.defaultSDK().reportGameRole(activity, role("s1", "r1"), recorder);
        waitFor(() -> recorder.codes.size() >= 2);
        Thread.sleep(500); // time for an answer to the "0"/"0" report, which must not come
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(103, 232), recorder.codes);
        // The second report, made after init but without a login, is refused with 232 and this
        // message.
        assertEquals("登录已失效，请重新登录", recorder.lastMessage());
    }

    @Test
    public void checkAgeThroughTheChannelGives261() throws Exception {
        init(setting());
        Recorder recorder = new Recorder();
        GameSdkManager.defaultSDK().checkAge(activity, recorder);
        waitFor(() -> !recorder.codes.isEmpty());
        assertEquals(261, recorder.last());
        // ageType comes back as the string "4" inside the JSON message, not as a number.
        assertEquals("4", ageType(recorder.lastMessage()));
    }

    @Test
    public void webPageUserExitAndChangeAccountClearTheSessionAndGive215() throws Exception {
        Recorder logout = new Recorder();
        // The account names differ in length (webuser8 and webuser13), so each round logs in a
        // fresh account; the one listener collects codes across both rounds.
        for (String call : new String[]{"userExit", "changeAccount"}) {
            ownLogin("webuser" + call.length(), "secret1");
            GameSdkManager.defaultSDK().setOnLogoutListener(logout);
            PayTest.call(webPage(), call);
            waitFor(() -> !UserCookies.getInstance(activity).isLogin());
            assertEquals(215, logout.last());
        }
        // Exactly one logout callback for each page call, so two in all.
        assertEquals(2, logout.codes.size());
    }

    @Test
    public void webPagePwdChangeUpdatesTheKeptPassword() throws Exception {
        ownLogin("webuser02", "secret1");
        PayTest.call(webPage(), "onPwdChange", "webuser02", "secret2");
        // Waits until the page call has been applied, then checks that the login history also
        // holds the new password.
        waitFor(() -> decoded(UserCookies.getInstance(activity).getPwd()).equals("secret2"));
        assertEquals("secret2", decoded(new LoginHistoryService(activity).findByAccount("webuser02").getPassword()));
    }

    private String decoded(String kept) {
        // Reverses the device-ID-keyed encoding that was used when the password was kept.
        return new MD5Decode().authcodeDecode(kept, Utils.getInstance().getDeviceId(activity));
    }
}
