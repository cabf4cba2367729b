/*
 * Drives BaoLiangSdkPlugin the way a host would and checks which strings reach the game's
 * listeners. startPlugin wires config, listeners and lifecycle calls, then builds a fresh
 * activity, and each test calls it before using plugin. Every listener callback appends to the
 * shared results list, so tests poll it with waitFor or take entries off its front. loginDialog
 * and login build on each other: the plug-in starts an SDK activity, that activity shows
 * LoginHomeDialog, and register fills it in. After login, tests cover pay, role reports, logout
 * and exit.
 */
package com.melvenor.game.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Process;

import com.elbeto.sdk.union.api.OnLoginListener;
import com.elbeto.sdk.union.api.OnPayListener;
import com.elbeto.sdk.union.api.PayInfo;
import com.elbeto.sdk.union.api.RoleInfo;
import com.elbeto.sdk.union.plugin.BaoLiangSdkPlugin;
import com.melvenor.game.sdk.view.center.LoginHomeDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowSettings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/** The union SDK host's part is the test's: it loads BaoLiangSdkPlugin, configures it and sets its listeners. */
public class BaoLiangSdkPluginTest extends SdkTestSupport {

    /** What the plug-in told the game; login results come from a worker thread. */
    private final List<String> results = Collections.synchronizedList(new ArrayList<>());
    private BaoLiangSdkPlugin plugin;

    /** As the host starts it: config and listeners, application start, USDK init, then the game's activity. */
    private void startPlugin() {
        Application app = RuntimeEnvironment.getApplication();
        plugin = new BaoLiangSdkPlugin(app);
        plugin.setConfig("{\"app_id\":\"1001\",\"app_key\":\"key1001\"}", "0", 1);
        plugin.setOnLoginListener(new OnLoginListener() {
            @Override
            public void onLoginSuccess(Bundle msg) {
                // The recorded text is "login " plus key_token, so the first test's pattern "login
                // \\w+" needs a token of at least one word character.
                results.add("login " + msg.getString("key_token"));
            }

            @Override
            public void onLoginFailed(String message) {
                results.add("login failed " + message);
            }
        });
        plugin.setOnPayListener(new OnPayListener() {
            @Override
            public void onPaySuccess(Bundle msg) {
                results.add("paid");
            }

            @Override
            public void onPayCancel() {
                results.add("pay cancelled");
            }

            @Override
            public void onPayFailed(String message) {
                results.add("pay failed " + message);
            }
        });
        // The logout test compares results with exactly this one entry, so nothing else may be
        // recorded between login and logout.
        plugin.setOnSdkLogoutListener(bundle -> results.add("logout"));
        // onApplicationCreate and onUSDKInit run before any activity exists, matching the host's
        // start order.
        plugin.onApplicationCreate(app);
        plugin.onUSDKInit();
        // Replaces the inherited activity with one built through setup (create, start and resume),
        // which the plug-in calls below receive.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private static void grantPermissions() {
        // Without these three grants, login fails at once with the onPermissionDenied message, as
        // the denied-permissions test shows.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
    }

    /** plugin.login up to the SDK's login dialog. */
    private LoginHomeDialog loginDialog() {
        // The size taken before the call lets the wait also end when the plug-in answers with a
        // failure instead of starting an activity, so the wait does not depend on a success.
        int before = results.size();
        plugin.login(activity);
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null || results.size() > before);
        startedSdkActivity(activity);
        // The cast fails if the latest dialog is of another type.
        return (LoginHomeDialog) ShadowDialog.getLatestDialog();
    }

    /** The player registers on the login dialog; returns what the game was told. */
    private String login() {
        register(loginDialog(), "player01", "secret01");
        waitFor(() -> !results.isEmpty());
        // Removing the first entry leaves results as it was before login, so later exact-list
        // assertions start from an empty list.
        return results.remove(0);
    }

    @Test
    public void loginInitialisesTheSdkChecksTheTokenAndShowsTheFloatingButton() {
        // Overlay drawing is allowed so the floating button can appear after login.
        ShadowSettings.setCanDrawOverlays(true);
        startPlugin();
        plugin.onCreate(activity);
        // A second onCreate must not attach a second fragment; the next line checks that exactly
        // one exists.
        plugin.onCreate(activity);
        assertEquals(1, activity.getFragmentManager().getFragments().size());
        grantPermissions();

        String result = login();
        assertTrue(result, result.matches("login \\w+"));
        // The floating button appears after the login answer, so the test polls for it.
        waitFor(() -> floating() != null);

        plugin.logout(activity);
        assertEquals(Arrays.asList("logout"), results);
        assertNull(floating());
    }

    @Test
    public void deniedPermissionsRefusedInitAndCancelFailTheLogin() {
        startPlugin();
        // With no permissions granted, the failure is recorded synchronously, so the next line
        // reads it without waiting.
        plugin.login(activity);
        assertEquals("login failed 渠道SDK初始化失败（onPermissionDenied）", results.remove(0));

        grantPermissions();
        // A refused init turns into a login failure whose message starts with the init failure
        // text and code 103.
        server.initRefused = true;
        plugin.login(activity);
        waitFor(() -> !results.isEmpty());
        assertTrue(results.remove(0).startsWith("login failed 渠道SDK初始化失败.code:103"));

        server.initRefused = false;
        // Closing the login dialog without logging in gives the single cancel-login failure.
        loginDialog().dismiss();
        waitFor(() -> !results.isEmpty());
        assertEquals(Arrays.asList("login failed 取消登录"), results);
    }

    @Test
    public void payTurnsTheServerPayDataIntoAnOrderAndRefusesABadOne() throws Exception {
        startPlugin();
        grantPermissions();
        login();
        PayInfo payInfo = new PayInfo();
        payInfo.setServerId("s1");
        payInfo.setRoleId("r1");
        // This payload has no productCount; the pay fails at once with the number-parse message
        // for an empty string.
        payInfo.setServerPayData("{\"money\":6,\"extInfo\":\"ext\",\"exchangeRate\":10}");
        plugin.pay(activity, payInfo);
        // The failure is reported synchronously, so the list is checked without waiting.
        assertEquals(Arrays.asList("pay failed For input string: \"\""), results);
        results.clear();

        payInfo.setServerPayData("{\"money\":6,\"extInfo\":\"ext\",\"productCount\":1,\"exchangeRate\":10}");
        plugin.pay(activity, payInfo);
        // Calls paySuccess with ORDER1 on the pay page's WebView, as the page would; onPaySuccess
        // then records "paid".
        PayTest.call(PayTest.webView(startedSdkActivity(activity)), "paySuccess", "ORDER1");
        waitFor(() -> !results.isEmpty());
        assertEquals(Arrays.asList("paid"), results);
    }

    @Test
    public void roleReportsReachTheServerWithTheirUploadType() {
        startPlugin();
        grantPermissions();
        login();
        // Each pair maps a RoleInfo type to the uploadType the server must store: 1→3, 2→2, 3→4
        // and 5→6.
        int[][] types = {{1, 3}, {2, 2}, {3, 4}, {5, 6}};
        for (int[] type : types) {
            RoleInfo role = new RoleInfo();
            role.setType(type[0]);
            role.setServerId("s1");
            role.setRoleId("r1");
            role.setRoleName("hero");
            // Every report uses server s1 and role r1, so roleLevel carries the type to let the
            // wait tell this report's arrival from the previous one.
            role.setRoleLevel(String.valueOf(type[0]));
            plugin.onReportRoleInfo(role);
            waitFor(() -> {
                Map<String, String> got = server.role("s1", "r1");
                return got != null && String.valueOf(type[0]).equals(got.get("roleLevel"));
            });
            assertEquals(String.valueOf(type[1]), server.role("s1", "r1").get("uploadType"));
        }
    }

    @Test
    public void exitTellsTheGameThenFinishesEveryActivity() {
        startPlugin();
        // no platform SDK joined yet (no onCreate, no init): the SDK answers 243
        plugin.exit(activity, new RoleInfo(), () -> results.add("exit"));
        // The exit callback runs synchronously, before the activity finishes and the process kill
        // is recorded by ShadowProcess.
        assertEquals(Arrays.asList("exit"), results);
        assertTrue(activity.isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }
}
