package com.melvenor.game.example;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;

import com.elbeto.sdk.union.api.OnLoginListener;
import com.elbeto.sdk.union.api.OnPayListener;
import com.elbeto.sdk.union.api.PayInfo;
import com.elbeto.sdk.union.plugin.BaoLiangSdkPlugin;
import com.melvenor.game.common.util.UtilResources;
import com.melvenor.game.sdk.CallBackListener;
import com.melvenor.game.sdk.GameSdkManager;
import com.melvenor.game.sdk.GameSdkSetting;
import com.melvenor.game.sdk.activity.SDKActivity;
import com.melvenor.game.sdk.data.bean.GameRoleInfo;
import com.melvenor.game.sdk.platform.PayData;
import com.melvenor.game.sdk.util.SdkUrl;
import com.melvenor.game.sdk.view.center.LoginHomeDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSettings;

import java.lang.reflect.Method;
import java.net.URL;
import java.time.Duration;
import java.util.Arrays;
import java.util.Scanner;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import stubserver.SdkStubServer;

/**
 * Example: a game's part, run under Robolectric (the Android host here). It starts the server stand-in,
 * calls the SDK in the order a game does and prints every callback; the player's taps are made here.
 * exitGame ends the process through the channel SDK, as it does on a device.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleGame {

    /**
     * Set by every listener this class creates and read by the waiting loop; volatile so a write
     * made on any thread is seen by that loop.
     */
    private volatile boolean answered;
    /**
     * Activity the SDK starts its screens from; register and payPage take the next started intent
     * from it, so it is replaced before the plug-in path.
     */
    private Activity game;

    /**
     * Builds a listener labelled with the call's name; code 5 with msg "ok" from login prints
     * "login -> 5 ok" and marks the call answered.
     */
    private CallBackListener print(final String call) {
        return new CallBackListener() {
            @Override
            public void callBack(int code, String msg) {
                System.out.println(call + " -> " + code + " " + msg);
                answered = true;
            }
        };
    }

    /** Lets the game's main thread run until the condition holds; stops the run after 15 s without it. */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Each round advances the paused main looper by 50 ms and runs what is due, so 300 rounds
        // give the 15 s of looper time. The 10 ms real sleep lets worker threads post their
        // results. The condition is checked before each round, so one that already holds returns
        // at once.
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
        // Checked once more so an answer that came in the last round still counts.
        if (!condition.getAsBoolean()) {
            throw new IllegalStateException("no answer within 15 s");
        }
    }

    private void waitForAnswer() throws InterruptedException {
        waitFor(() -> answered);
        // Clearing the flag after the wait makes the next waitForAnswer wait for a new callback
        // instead of passing on this one.
        answered = false;
    }

    /** The player signs up on the SDK's login dialog. */
    private void register(String userName) {
        // getNextStartedActivity removes the intent from the game's queue, so each started screen
        // is taken once; setup drives the activity through create, start and resume.
        Intent intent = shadowOf(game).getNextStartedActivity();
        Robolectric.buildActivity(SDKActivity.class, intent).setup();
        // Taken as the most recently shown dialog; the cast fails if the SDK showed some other
        // dialog last.
        LoginHomeDialog dialog = (LoginHomeDialog) ShadowDialog.getLatestDialog();
        // The register type is selected first; only then are its fields filled.
        dialog.onLoginClickListener(LoginHomeDialog.LOGIN_TYPE_USER_REGISTER);
        ((EditText) dialog.findViewById(UtilResources.getId("br_edit_account"))).setText(userName);
        ((EditText) dialog.findViewById(UtilResources.getId("edit_password"))).setText("secret01");
        ((EditText) dialog.findViewById(UtilResources.getId("edit_password_re"))).setText("secret01");
        // The answer to this click comes later through the login listener, which the caller's
        // waitForAnswer waits on.
        dialog.findViewById(UtilResources.getId("btn_register")).performClick();
    }

    /** The player on the pay page: taps its Alipay button (the billing stand-in answers unpaid), then its cancel. */
    private void payPage() throws Exception {
        // The pay screen is the next activity started from the game.
        Activity page = Robolectric.buildActivity(SDKActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
        // The page's WebView is taken as the first child of the content view.
        WebView webView = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        // Robolectric's WebView renders nothing, so the page HTML is fetched again from the URL it
        // was given; the \A delimiter makes next() return the whole stream.
        String html = new Scanner(new URL(shadowOf(webView).getLastLoadedUrl()).openStream(), "UTF-8").useDelimiter("\\A").next();
        // Captures the product name, amount and order number shown on the page; group() throws
        // IllegalStateException if find() matched nothing.
        Matcher shown = Pattern.compile("商品：(.*?)</p><p>金额：(.*?)</p><p>订单号：(\\w+)").matcher(html);
        shown.find();
        // The object the page's script reaches under the name appAndroidJS; tap calls its methods
        // as the page's buttons would.
        Object script = shadowOf(webView).getJavascriptInterface("appAndroidJS");
        // ShadowLog keeps lines from earlier payments. Counting them before the tap lets the wait
        // and the print below pick out only this tap's answer.
        long answers = alipayAnswers().count();
        tap(script, "androidAliPay", shown.group(1), shown.group(2), shown.group(3));
        waitFor(() -> alipayAnswers().count() > answers);
        // skip(answers) drops the older lines, so the first remaining one is this tap's result.
        System.out.println("Alipay -> " + alipayAnswers().skip(answers).findFirst().get());
        // After cancel, the caller's waitForAnswer waits for the pay listener.
        tap(script, "payCancel");
    }

    private static Stream<String> alipayAnswers() {
        // Messages under the SDK's tag that begin with the Alipay result prefix, in logging order;
        // a new stream is built on each call, so it can be counted and read again.
        return ShadowLog.getLogsForTag(GameSdkManager.SboRanSdkTag).stream().map(log -> log.msg).filter(msg -> msg.startsWith("支付宝支付结果"));
    }

    /** A button of the page calls its script's method. */
    private static void tap(Object script, String name, String... args) throws Exception {
        // Matches by name alone and takes the first match. get() throws NoSuchElementException if
        // there is no such method, and invoke fails if the number of strings differs from its
        // parameters.
        Method method = Arrays.stream(script.getClass().getMethods()).filter(m -> m.getName().equals(name)).findFirst().get();
        // getMethods also returns public methods of classes that are not themselves public, such
        // as anonymous ones; reflection refuses to invoke those unless they are made accessible.
        method.setAccessible(true);
        // The cast passes the strings as the argument array rather than as a single argument.
        method.invoke(script, (Object[]) args);
    }

    @Test
    public void play() throws Exception {
        SdkStubServer server = SdkStubServer.start(0);
        // HOST is set before onCreate and initSDK, which follow.
        SdkUrl.HOST = server.url();
        System.out.println("server stand-in at " + server.url() + ", login mode " + server.loginMode);
        // Granted up front so that storage and phone-state permission checks succeed under
        // Robolectric.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        // Reports the overlay permission as granted before showFloatingButton below.
        ShadowSettings.setCanDrawOverlays(true);
        // A plain Activity stands in for the game's; setup brings it to the resumed state.
        game = Robolectric.buildActivity(Activity.class).setup().get();
        GameSdkManager sdk = GameSdkManager.defaultSDK();

        sdk.onCreate(game);
        sdk.setOnLogoutListener(print("logout listener"));
        GameSdkSetting setting = new GameSdkSetting();
        setting.setAppid("1001");
        setting.setAppkey("key1001");
        setting.setOrientation(1);
        sdk.initSDK(game, setting, print("initSDK"));
        // Each SDK call is followed by a wait, so its callback has printed before the next call
        // starts.
        waitForAnswer();

        sdk.login(game, print("login"));
        // Only in login mode 1 does this code fill the login dialog; in other modes it just waits
        // for the login answer.
        if (server.loginMode == 1) {
            register("player01");
        }
        waitForAnswer();

        GameRoleInfo role = new GameRoleInfo();
        role.setServerId("1");
        role.setServerName("s1");
        role.setRoleId("1001");
        role.setRoleName("hero");
        role.setRoleLevel("10");
        role.setFightingCapacity("500");
        role.setUploadType(3);
        sdk.reportGameRole(game, role, print("reportGameRole"));
        waitForAnswer();

        sdk.checkAge(game, print("checkAge"));
        waitForAnswer();

        // It is given no listener, so no wait follows.
        sdk.showFloatingButton(game);

        PayData payData = new PayData();
        payData.setMoney(6);
        payData.setProductName("60 gems");
        payData.setServerId("1");
        payData.setRoleId("1001");
        payData.setRoleName("hero");
        sdk.pay(game, payData, print("pay"));
        // In login mode 1 the pay screen opens, and payPage taps Alipay and then cancel before the
        // pay answer is awaited.
        if (server.loginMode == 1) {
            payPage();
        }
        waitForAnswer();

        sdk.logOut(game, print("logOut"));
        waitForAnswer();

        // the union SDK host's part: it loads the plug-in, which joins the SDK the same way
        BaoLiangSdkPlugin plugin = new BaoLiangSdkPlugin(RuntimeEnvironment.getApplication());
        plugin.setConfig("{\"app_id\":\"1001\",\"app_key\":\"key1001\"}", "0", 1);
        plugin.setOnLoginListener(new OnLoginListener() {
            @Override
            public void onLoginSuccess(android.os.Bundle msg) {
                System.out.println("plug-in login -> success, token " + msg.getString("key_token"));
                answered = true;
            }

            @Override
            public void onLoginFailed(String message) {
                System.out.println("plug-in login -> failed: " + message);
                answered = true;
            }
        });
        plugin.setOnPayListener(new OnPayListener() {
            @Override
            public void onPaySuccess(android.os.Bundle msg) {
                System.out.println("plug-in pay -> success");
                answered = true;
            }

            @Override
            public void onPayCancel() {
                System.out.println("plug-in pay -> cancelled");
                answered = true;
            }

            @Override
            public void onPayFailed(String message) {
                System.out.println("plug-in pay -> failed: " + message);
                answered = true;
            }
        });
        // The host's order of calls: application create, SDK init, activity create, then login.
        plugin.onApplicationCreate(RuntimeEnvironment.getApplication());
        plugin.onUSDKInit();
        // A fresh Activity, so its started-activity queue holds only what the plug-in's login
        // starts and nothing left from the SDK path.
        game = Robolectric.buildActivity(Activity.class).setup().get();
        plugin.onCreate(game);
        plugin.login(game);
        if (server.loginMode == 1) {
            // Waits until the plug-in's login has started a screen; peek, unlike get, leaves the
            // intent queued for register to take.
            waitFor(() -> shadowOf(game).peekNextStartedActivity() != null);
            register("player02");
        }
        waitForAnswer();

        PayInfo payInfo = new PayInfo();
        payInfo.setProductName("60 gems");
        payInfo.setServerId("1");
        payInfo.setRoleId("1001");
        payInfo.setRoleName("hero");
        payInfo.setServerPayData("{\"money\":6,\"productCount\":1,\"exchangeRate\":10,\"extInfo\":\"ext\"}");
        Thread.sleep(3000); // pay ignores a second call within 3 s
        plugin.pay(game, payInfo);
        if (server.loginMode == 1) {
            payPage();
        }
        waitForAnswer();

        // last, the game's exit: the channel SDK ends the process after 241
        sdk.exitGame(game, 0, null, print("exitGame"));
        waitForAnswer();
    }
}
