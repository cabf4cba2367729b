/*
 * Drives the SDK's own login screens by clicking and typing inside the dialog that SDKActivity
 * shows. openLogin runs init only when needed, starts login with a fresh Recorder and keeps the
 * SDK activity and latest dialog in fields that view, click and text read. loggedIn waits for 210,
 * checks that the dialog and activity are closing and returns the token. Tests cover user-name,
 * one-key and phone registration, saved accounts, automatic sign-in, forced phone binding and
 * identity checks, linked pages, cancelling, a refused password, input checks and the bulletin.
 */
package com.melvenor.game.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.melvenor.game.common.code.impl.MD5Decode;
import com.melvenor.game.common.code.impl.JsonObjectCoder;
import com.melvenor.game.common.util.UtilResources;
import com.melvenor.game.sdk.activity.SDKActivity;
import com.melvenor.game.sdk.data.InitDataContainer;
import com.melvenor.game.sdk.data.LoginHistoryService;
import com.melvenor.game.sdk.util.UserCookies;
import com.melvenor.game.sdk.util.Utils;
import com.melvenor.game.sdk.view.center.LoginHomeDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Map;

/** Login with the SDK's own screens (server login mode 1): LoginHomeDialog and its sub-views. */
public class OwnLoginScreensTest extends SdkTestSupport {

    /**
     * Replaced by each openLogin; the view helpers look ids up in the current dialog, so sub-views
     * switched inside it are still found.
     */
    private Recorder login;
    private SDKActivity sdkActivity;
    private Dialog dialog;

    /** init (when not done), login, and the login dialog that SDKActivity page 1 shows. */
    private void openLogin() throws Exception {
        // Init is skipped when already done, as after ownLogin.
        if (!InitDataContainer.getInstance().isInitSuc()) {
            init(setting());
        }
        login = new Recorder();
        GameSdkManager.defaultSDK().login(activity, login);
        sdkActivity = startedSdkActivity(activity);
        dialog = ShadowDialog.getLatestDialog();
    }

    private View view(String id) {
        return dialog.findViewById(UtilResources.getId(id));
    }

    private void click(String id) {
        view(id).performClick();
    }

    private String text(String id) {
        return ((TextView) view(id)).getText().toString();
    }

    private String loggedIn() {
        waitFor(() -> !login.codes.isEmpty());
        assertEquals(210, login.last());
        assertFalse(dialog.isShowing());
        // Runs pending main-thread work so the SDK activity's finish has taken effect before it is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(sdkActivity.isFinishing());
        return ((Map<?, ?>) new JsonObjectCoder().decode(login.lastMessage(), null)).get("token").toString();
    }

    private String waitingText() {
        // Read from the latest dialog, because the waiting dialog is a separate one shown over the
        // login dialog.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(UtilResources.getId("melvenor_waiting_text")))
                .getText().toString();
    }

    @Test
    public void userNameRegistrationGives210WithTokenAndKeepsSessionAndAccount() throws Exception {
        Recorder recorder = ownLogin("player01", "secret1");
        assertEquals(210, recorder.last());
        Map<?, ?> msg = (Map<?, ?>) new JsonObjectCoder().decode(recorder.lastMessage(), null);
        assertEquals("player01", msg.get("account"));
        // The token must be 32 characters long.
        assertEquals(32, msg.get("token").toString().length());
        UserCookies cookies = UserCookies.getInstance(activity);
        assertTrue(cookies.isLogin());
        assertEquals("player01", cookies.getAccount());
        String deviceId = Utils.getInstance().getDeviceId(activity);
        // The stored password is encoded with the device id as key and decodes back to "secret1".
        assertEquals("secret1", new MD5Decode().authcodeDecode(cookies.getPwd(), deviceId));
        assertEquals("player01", new LoginHistoryService(activity).getAll().get(0).getAccount());
    }

    @Test
    public void accountLoginPicksAndDeletesSavedAccounts() throws Exception {
        ownLogin("player01", "secret1");
        openLogin();
        // Switching account leaves the automatic sign-in and shows the account form prefilled with
        // the last account.
        click("tv_switchAccount");
        waitFor(() -> text("br_edit_account").equals("player01"));
        assertEquals("secret1", text("edit_password"));
        assertEquals("九四玩", text("br_GamePlatform"));

        // Both fields are cleared so only the pick from the list can refill them.
        type(view("br_edit_account"), "");
        type(view("edit_password"), "");
        click("br_accountListArrow");
        Dialog list = ShadowDialog.getLatestDialog();
        ListView accounts = list.findViewById(UtilResources.getId("ll_account"));
        // Lets the ListView lay out its rows before getChildAt(0) is used.
        shadowOf(Looper.getMainLooper()).idle();
        accounts.performItemClick(accounts.getChildAt(0), 0, 0);
        waitFor(() -> text("br_edit_account").equals("player01"));
        assertEquals("secret1", text("edit_password"));
        assertFalse(list.isShowing());

        click("br_accountListArrow");
        list = ShadowDialog.getLatestDialog();
        accounts = list.findViewById(UtilResources.getId("ll_account"));
        shadowOf(Looper.getMainLooper()).idle();
        // Deleting the only saved account empties both the list adapter and the stored history.
        accounts.getChildAt(0).findViewById(UtilResources.getId("ll_delete")).performClick();
        assertEquals(0, accounts.getAdapter().getCount());
        assertTrue(new LoginHistoryService(activity).getAll().isEmpty());
        list.findViewById(UtilResources.getId("ll_exit")).performClick();

        // The fields still hold the picked account, so entering the game logs in and writes a
        // single history entry again.
        click("br_btn_enterGame");
        assertEquals("正在登录", waitingText());
        loggedIn();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(1, new LoginHistoryService(activity).getAll().size());
    }

    @Test
    public void oneKeyRegistrationShowsAndSavesTheNewAccount() throws Exception {
        openLogin();
        click("br_oneKeyRegister");
        // The result view exists only once the server has answered the one-key registration.
        waitFor(() -> view("tv_resultAccount") != null);
        String account = text("tv_resultAccount");
        String password = text("tv_resultPassword");
        // The generated account starts with "jsw" and its password has 8 characters.
        assertTrue(account.startsWith("jsw"));
        assertEquals(8, password.length());

        // Closing the result view finishes the login with the new account.
        click("iv_closeRegisterResult");
        loggedIn();
        assertEquals(account, UserCookies.getInstance(activity).getAccount());
        assertEquals(password, new MD5Decode().authcodeDecode(UserCookies.getInstance(activity).getPwd(),
                Utils.getInstance().getDeviceId(activity)));
    }

    @Test
    public void phoneRegistrationWithSmsCodeAndCountdown() throws Exception {
        openLogin();
        click("br_phoneNumberRegister");
        // The send button stays disabled until a phone number is typed.
        assertFalse(view("btn_sendVerifyCode").isEnabled());
        type(view("edit_account"), "13800000000");
        click("btn_sendVerifyCode");
        waitFor(() -> text("btn_sendVerifyCode").endsWith("秒后重试"));
        assertFalse(view("btn_sendVerifyCode").isEnabled());
        // Advancing the main looper 60 s runs the countdown to its end, which restores the label
        // and enables the button.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertEquals("获取验证码", text("btn_sendVerifyCode"));
        assertTrue(view("btn_sendVerifyCode").isEnabled());

        // The code typed is the one the server recorded for this number.
        type(view("edit_verifyCode"), server.lastSmsCode("13800000000"));
        type(view("edit_password"), "secret1");
        click("btn_register");
        assertEquals("正在注册", waitingText());
        loggedIn();
        assertEquals("13800000000", UserCookies.getInstance(activity).getAccount());
    }

    @Test
    public void nextLoginSignsInAfterCountdownOrSwitchesAccount() throws Exception {
        String firstToken = ((Map<?, ?>) new JsonObjectCoder().decode(ownLogin("player01", "secret1").lastMessage(), null))
                .get("token").toString();
        openLogin();
        // A returning player sees the automatic sign-in with its countdown on the submit button.
        assertEquals("账号 player01 登录中...", text("tv_loginAccount"));
        assertTrue(text("btn_switchLoginAccountSubmit").startsWith("进入游戏 ("));
        // After 2 s of looper time no answer has been recorded yet; loggedIn then waits for the
        // sign-in, whose token must differ from the first.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(login.codes.isEmpty());
        assertFalse(firstToken.equals(loggedIn()));

        openLogin();
        click("tv_switchAccount");
        // Switching account stops the automatic sign-in: 5 s later no code exists and the account
        // form's enter button is shown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(login.codes.isEmpty());
        assertTrue(view("br_btn_enterGame").isShown());
    }

    @Test
    public void serverAskingForPhoneAndIdentityShowsBothFormsBefore210() throws Exception {
        // With both flags, the server asks for a bound phone and an identity check before login
        // completes.
        server.askBindPhone = true;
        server.askIdentify = true;
        openLogin();
        register((LoginHomeDialog) dialog, "player01", "secret1");
        waitFor(() -> view("btn_bind") != null);
        // The session is already stored before the forms, yet the 210 comes only after both are
        // submitted.
        assertTrue(UserCookies.getInstance(activity).isLogin());
        click("btn_bind");
        type(view("edit_account"), "13900000000");
        click("btn_sendVerifyCode");
        waitFor(() -> server.lastSmsCode("13900000000") != null);
        type(view("edit_verifyCode"), server.lastSmsCode("13900000000"));
        click("btn_confirm");
        waitFor(() -> view("edit_realName") != null);
        type(view("edit_realName"), "张三");
        type(view("edit_certificationNumber"), "110101199001011234");
        click("btn_confirm");
        assertEquals("认证中", waitingText());
        loggedIn();
    }

    @Test
    public void clauseAndForgotPasswordOpenTheirPages() throws Exception {
        openLogin();
        click("tv_forgetPassword");
        // Forgot password starts page 4 with the server's forgot-password link.
        Intent intent = shadowOf(sdkActivity).getNextStartedActivity();
        assertEquals(4, intent.getIntExtra("KEY_POSITION", 0));
        assertEquals(server.forgotPwdUrl, intent.getStringExtra(SDKActivity.INTENT_KEY_WEB_VIEW_URL));

        click("br_user_name_register");
        click("tv_clause");
        // The clause opens in its own dialog over the login dialog, which stays showing after the
        // clause is cancelled.
        Dialog clause = ShadowDialog.getLatestDialog();
        WebView page = clause.findViewById(UtilResources.getId("br_clause_web_view"));
        assertEquals(server.userClauseUrl, shadowOf(page).getLastLoadedUrl());
        clause.findViewById(UtilResources.getId("br_cancel")).performClick();
        assertFalse(clause.isShowing());
        assertTrue(dialog.isShowing());
    }

    @Test
    public void closingTheDialogGives212() throws Exception {
        openLogin();
        // Cancelling the dialog gives 212 and finishes the SDK activity.
        dialog.cancel();
        waitFor(() -> !login.codes.isEmpty());
        assertEquals(212, login.last());
        assertTrue(sdkActivity.isFinishing());
    }

    @Test
    public void refusedPasswordShowsTheServerMessageAndStays() throws Exception {
        ownLogin("player01", "secret1");
        // Clears the session but keeps the saved account, so the form comes up prefilled with
        // player01.
        UserCookies.getInstance(activity).clearUserInfo();
        openLogin();
        waitFor(() -> text("br_edit_account").equals("player01"));
        type(view("edit_password"), "wrong12");
        click("br_btn_enterGame");
        // The server's refusal text shows as a toast; no code is sent and the dialog stays open.
        waitFor(() -> "账号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(login.codes.isEmpty());
        assertTrue(dialog.isShowing());
        assertFalse(UserCookies.getInstance(activity).isLogin());
    }

    @Test
    public void badInputGivesAToastAndSendsNothing() throws Exception {
        openLogin();
        // An empty account is refused with a toast before any request.
        expectToast("br_btn_enterGame", "请输入账号");

        click("br_user_name_register");
        type(view("br_edit_account"), "abcdef");
        type(view("edit_password"), "123456");
        type(view("edit_password_re"), "123457");
        expectToast("btn_register", "两次输入的密码不一致");

        click("iv_back");
        click("br_phoneNumberRegister");
        // The trailing x makes the number fail the 11-digit check.
        type(view("edit_account"), "1380000000x");
        expectToast("btn_sendVerifyCode", "请输入11位手机号码");

        // After a second of looper time no other dialog has appeared, no SMS went to the server
        // and no code was sent.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(dialog, ShadowDialog.getLatestDialog());
        assertNull(server.lastSmsCode("1380000000x"));
        assertTrue(login.codes.isEmpty());
    }

    private void expectToast(String button, String toast) {
        click(button);
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void bulletinComesFirstAndNotTodayKeepsItAway() throws Exception {
        // A bulletin link makes login show the bulletin before anything else, with ?mode=1 added
        // to the URL.
        server.bulletinUrl = server.url() + "/web/service";
        init(setting());
        Recorder first = new Recorder();
        GameSdkManager.defaultSDK().login(activity, first);
        Dialog bulletin = ShadowDialog.getLatestDialog();
        WebView page = bulletin.findViewById(UtilResources.getId("wv_bulletinContent"));
        assertEquals(server.bulletinUrl + "?mode=1", shadowOf(page).getLastLoadedUrl());
        // No SDK activity starts while the bulletin is open.
        assertNull(shadowOf(activity).getNextStartedActivity());

        ((CheckBox) bulletin.findViewById(UtilResources.getId("cb_prompt"))).setChecked(true);
        // Checking the box and closing the bulletin lets login go on to the SDK activity.
        bulletin.findViewById(UtilResources.getId("view_closeHotSpot")).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        startedSdkActivity(activity);

        openLogin();
        // The next login skips the bulletin and shows LoginHomeDialog directly.
        assertTrue(dialog instanceof LoginHomeDialog);
    }
}
