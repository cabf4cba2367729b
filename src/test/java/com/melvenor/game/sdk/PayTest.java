/*
 * Drives GameSdkManager.pay from the game activity and follows each screen it opens. order builds
 * the PayData, and pay hands it over with a Recorder that collects listener codes.
 * startedSdkActivity from the base class turns each requested SDKActivity into a running one.
 * Steps on the pay page go through webView, which takes the first child of the activity's content
 * view, and call, which invokes the WebView's "appAndroidJS" interface by reflection as page
 * script would. Tests that change the static PayTask.setPaid or SdkData.authWindowsFlag reset them
 * in finally so later tests start from the default.
 */
package com.melvenor.game.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.alipay.sdk.app.PayTask;
import com.melvenor.game.common.util.UtilResources;
import com.melvenor.game.sdk.activity.SDKActivity;
import com.melvenor.game.sdk.platform.PayData;
import com.melvenor.game.sdk.util.data.SdkData;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.net.URL;
import java.util.Arrays;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** pay after an own login (server login mode 1): the amount dialog, the pay page and its script calls. */
public class PayTest extends SdkTestSupport {

    /**
     * Orders differ only in money; the fixed server and role fields let tests check what reaches
     * the pay page, for example KEY_SERVERID "s1".
     */
    private static PayData order(float money) {
        PayData payData = new PayData();
        payData.setMoney(money);
        payData.setProductName("60元宝");
        payData.setExtInfo("ext-1");
        payData.setServerId("s1");
        payData.setRoleId("r1");
        payData.setRoleName("勇者");
        return payData;
    }

    /**
     * Returns as soon as pay does; codes may arrive later, so callers either wait with waitFor or
     * check that none came.
     */
    private Recorder pay(float money) throws Exception {
        Recorder recorder = new Recorder();
        GameSdkManager.defaultSDK().pay(activity, order(money), recorder);
        return recorder;
    }

    /**
     * Assumes the WebView is the first child of the content view; any other first child makes the
     * cast throw ClassCastException.
     */
    static WebView webView(Activity page) {
        return (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
    }

    /** Calls a method of the page's JavaScript interface as the page's script does. */
    static void call(WebView page, String name, Object... args) throws Exception {
        // The interface is looked up by the name the page script uses; if nothing was added under
        // that name the next line fails.
        Object js = shadowOf(page).getJavascriptInterface("appAndroidJS");
        // Takes the first public method with that name, so overloads are not told apart; a missing
        // name throws NoSuchElementException from get(), and mismatched args make invoke throw
        // IllegalArgumentException.
        Method method = Arrays.stream(js.getClass().getMethods()).filter(m -> m.getName().equals(name)).findFirst().get();
        // Needed when the interface class itself is not public: invoking even its public methods
        // reflectively from another package would otherwise throw IllegalAccessException.
        method.setAccessible(true);
        method.invoke(js, args);
    }

    @Test
    public void noAmountOpensTheEntryDialogWhoseConfirmGoesToThePayPage() throws Exception {
        ownLogin("payer01", "secret1");
        Recorder recorder = pay(0);
        // Money 0 makes the SDK ask for the amount on the entry dialog of this first SDKActivity.
        SDKActivity page = startedSdkActivity(activity);
        Dialog dialog = ShadowDialog.getLatestDialog();
        type(dialog.findViewById(UtilResources.getId("ll_user_enter_value")), "6.5");
        dialog.findViewById(UtilResources.getId("ll_confirm_button")).performClick();
        SDKActivity payPage = startedSdkActivity(page);
        // Delta 0 demands an exact match; 6.5 is exactly representable as a float, so the typed
        // text must reach the intent unchanged.
        assertEquals(6.5f, payPage.getIntent().getFloatExtra("KEY_MONEY", 0), 0);
        assertEquals("s1", payPage.getIntent().getStringExtra("KEY_SERVERID"));
        assertTrue(page.isFinishing());
        assertTrue(recorder.codes.isEmpty());
    }

    @Test
    public void entryAmountChecksRefuseAndClosingGives221() throws Exception {
        ownLogin("payer02", "secret1");
        // A negative amount also leads to the entry dialog, like 0.
        Recorder recorder = pay(-1);
        SDKActivity page = startedSdkActivity(activity);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Each pair is the typed input and the toast expected: empty, 0 below the 0.01 minimum,
        // and 10000 over the upper limit; none may start an activity.
        String[][] refused = {{"", "充值金额不能为空"}, {"0", "充值金额最低不能小于0.01元"},
                {"10000", "最大充值金额不能超过一万元"}};
        for (String[] amount : refused) {
            type(dialog.findViewById(UtilResources.getId("ll_user_enter_value")), amount[0]);
            dialog.findViewById(UtilResources.getId("ll_confirm_button")).performClick();
            assertEquals(amount[1], ShadowToast.getTextOfLatestToast());
        }
        assertNull(shadowOf(page).getNextStartedActivity());
        dialog.findViewById(UtilResources.getId("ll_recharge_user_enger_exit")).performClick();
        // Closing reports through the listener asynchronously, so the looper must run before the
        // code appears.
        waitFor(() -> !recorder.codes.isEmpty());
        assertEquals(221, recorder.last());
        assertEquals("取消支付", recorder.lastMessage());
        assertTrue(page.isFinishing());
    }

    @Test
    public void amountOpensTheSignedPayPageWhosePaidAlipayGives223() throws Exception {
        ownLogin("payer03", "secret1");
        Recorder recorder = pay(6);
        SDKActivity page = startedSdkActivity(activity);
        // The URL must point at the server's pay page with 6 formatted as the float 6.0 and carry
        // a sign parameter.
        String url = shadowOf(webView(page)).getLastLoadedUrl();
        assertTrue(url, url.startsWith(server.payWebViewUrl + "?") && url.contains("orderMoney=6.0")
                && url.contains("&sign="));
        // Fetches the page as the WebView would; the \A delimiter makes next() return the whole
        // body as one token.
        String html = new Scanner(new URL(url).openStream(), "UTF-8").useDelimiter("\\A").next();
        // Captures product, amount and order number as the page shows them, so the script call
        // below passes exactly what the page would.
        Matcher shown = Pattern.compile("商品：(.*?)</p><p>金额：(.*?)</p><p>订单号：(\\w+)").matcher(html);
        assertTrue(html, shown.find());
        // Makes PayTask.payV2 answer 9000; the flag is static, so finally resets it to keep later
        // tests unpaid.
        PayTask.setPaid(true);
        try {
            call(webView(page), "androidAliPay", shown.group(1), shown.group(2), shown.group(3));
            waitFor(() -> !recorder.codes.isEmpty());
        } finally {
            PayTask.setPaid(false);
        }
        assertEquals(223, recorder.last());
        // The success message is the order number from the page, tying the callback to this order.
        assertEquals(shown.group(3), recorder.lastMessage());
        assertTrue(page.isFinishing());
    }

    @Test
    public void alipayAnswersUnpaidSoOnlyPayCancelEndsThePage() throws Exception {
        ownLogin("payer04", "secret1");
        Recorder recorder = pay(6);
        SDKActivity page = startedSdkActivity(activity);
        WebView payPage = webView(page);
        // PayTask answers 6001 by default; the SDK only logs that under its tag and sends no
        // listener code, so the page stays open.
        call(payPage, "androidAliPay", "60元宝", "6.0", "JSW1");
        // The log line is the only sign that the Alipay result was handled, since no callback
        // comes.
        waitFor(() -> ShadowLog.getLogsForTag(GameSdkManager.SboRanSdkTag).stream()
                .anyMatch(log -> log.msg.endsWith("6001")));
        assertTrue(recorder.codes.isEmpty());
        assertFalse(page.isFinishing());
        // payCancel ends the page and reports 221, the same code as closing the entry dialog.
        call(payPage, "payCancel");
        waitFor(() -> !recorder.codes.isEmpty());
        assertEquals(221, recorder.last());
        assertTrue(page.isFinishing());
    }

    @Test
    public void backKeyLeavesTheLockedIdentityFormOfThePayPageOpen() throws Exception {
        ownLogin("payer05", "secret1");
        pay(6);
        SDKActivity page = startedSdkActivity(activity);
        // With authWindowsFlag 1 the identity form refuses the back key; it is static, so finally
        // sets it back to 0.
        SdkData.authWindowsFlag = 1;
        try {
            call(webView(page), "bindIdentify");
            // bindIdentify shows its dialog through the main looper, which must run before the
            // latest dialog is the identity form.
            shadowOf(Looper.getMainLooper()).idle();
            Dialog identify = ShadowDialog.getLatestDialog();
            identify.onBackPressed();
            assertTrue(identify.isShowing());
        } finally {
            SdkData.authWindowsFlag = 0;
        }
    }

    @Test
    public void payBeforeLoginGives222AndARepeatWithin3sIsIgnored() throws Exception {
        init(setting());
        Recorder recorder = pay(6);
        // Without a login the answer comes before pay returns, so no waitFor is needed.
        assertEquals(222, recorder.last());
        assertEquals("玩家未登录", recorder.lastMessage());
        // An immediate repeat leaves the count at 1: the SDK drops a second pay within 3 s.
        GameSdkManager.defaultSDK().pay(activity, order(6), recorder);
        assertEquals(1, recorder.codes.size());
        // Real time passes here; after 3 s the next call is answered again, giving 2 codes.
        Thread.sleep(3000);
        GameSdkManager.defaultSDK().pay(activity, order(6), recorder);
        assertEquals(2, recorder.codes.size());
        // Neither answered call starts an SDKActivity.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
