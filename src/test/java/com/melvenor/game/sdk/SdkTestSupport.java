package com.melvenor.game.sdk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.melvenor.game.common.util.UtilResources;
import com.melvenor.game.sdk.activity.SDKActivity;
import com.melvenor.game.sdk.view.center.LoginHomeDialog;
import com.melvenor.game.sdk.widget.floating.FloatingView;
import com.melvenor.game.sdk.util.SdkUrl;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubserver.SdkStubServer;

/**
 * Test base: a fresh server stand-in and game activity for each test, the SDK's singletons reset, and
 * a bounded wait that lets the main looper run while answers come back from the server.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestSupport {

    /** Singletons that would otherwise carry one test's state into the next. */
    private static final String[][] SINGLETONS = {
            {"com.melvenor.game.sdk.GameSdkManager", "sdkManager"},
            {"com.melvenor.game.sdk.data.InitDataContainer", "mInstance"},
            {"com.melvenor.game.sdk.data.LoginDataContainer", "mInstance"},
            {"com.melvenor.game.sdk.platform.PlatformPay", "instance"},
            {"com.melvenor.game.sdk.platform.PlatformAdult", "instance"},
            {"com.melvenor.game.sdk.widget.floating.FloatWindowPermission", "mInstance"},
    };

    protected SdkStubServer server;
    protected Activity activity;

    @Before
    public void startServerAndGame() throws Exception {
        // Nulls each static field by reflection before every test; a class or field missing from
        // the build throws and fails every test.
        for (String[] singleton : SINGLETONS) {
            Field field = Class.forName(singleton[0]).getDeclaredField(singleton[1]);
            field.setAccessible(true);
            // The receiver is null because the fields are static.
            field.set(null, null);
        }
        server = SdkStubServer.start(0);
        // HOST is static and must point at this test's server before any SDK call builds a URL.
        SdkUrl.HOST = server.url();
        // setup() takes the plain Activity through create, start and resume, as a running game
        // would be.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void stopServer() {
        // Each test gets its own server, so it is stopped after every test.
        server.stop();
    }

    /** Runs the main looper (advancing its clock) until the condition holds, for 15 s at most. */
    protected static void waitFor(BooleanSupplier condition) {
        // The 15 s limit is real time; each round moves the looper's clock 50 ms and sleeps 10 ms,
        // so about 1500 rounds can run the looper up to about 75 s ahead.
        long end = System.nanoTime() + 15_000_000_000L;
        while (!condition.getAsBoolean() && System.nanoTime() < end) {
            // Runs posted tasks and any delayed tasks that fall due within these 50 ms.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                // Gives the server's thread real time to answer.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // Checked once more, so a condition met right at the deadline still passes.
        assertTrue("timed out waiting", condition.getAsBoolean());
    }

    protected static GameSdkSetting setting() {
        GameSdkSetting setting = new GameSdkSetting();
        setting.setAppid("1001");
        setting.setAppkey("key1001");
        setting.setOrientation(1);
        return setting;
    }

    /** initSDK as a game calls it, waiting for its answer; returns the codes the listener got. */
    protected Recorder init(GameSdkSetting setting) throws Exception {
        Recorder recorder = new Recorder();
        GameSdkManager.defaultSDK().initSDK(activity, setting, recorder);
        // Returns after the first answer; later codes may still arrive.
        waitFor(() -> !recorder.codes.isEmpty());
        return recorder;
    }

    /** Plays the system's part for the SDKActivity that the SDK asked to start. */
    protected SDKActivity startedSdkActivity(Activity from) {
        // getNextStartedActivity consumes the intent, so each call takes the next activity this
        // one asked to start.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertTrue("no SDKActivity started", intent != null
                && SDKActivity.class.getName().equals(intent.getComponent().getClassName()));
        // setup() runs the SDK activity's onCreate and onResume before it is returned.
        return Robolectric.buildActivity(SDKActivity.class, intent).setup().get();
    }

    /**
     * Own login (server login mode 1) as a player does it: init, login, and on SDKActivity's login
     * dialog the user-name registration form. Returns the login listener's record (210 on success).
     */
    protected Recorder ownLogin(String userName, String password) throws Exception {
        init(setting());
        Recorder login = new Recorder();
        GameSdkManager.defaultSDK().login(activity, login);
        // Started only so that its login dialog is shown; the activity is not kept.
        startedSdkActivity(activity);
        register((LoginHomeDialog) ShadowDialog.getLatestDialog(), userName, password);
        // The answer comes back from the server, so the test waits for the listener.
        waitFor(() -> !login.codes.isEmpty());
        return login;
    }

    /** The player fills the login dialog's user-name registration form and submits it. */
    protected static void register(LoginHomeDialog dialog, String userName, String password) {
        // Switches the dialog to the registration form before its fields are filled.
        dialog.onLoginClickListener(LoginHomeDialog.LOGIN_TYPE_USER_REGISTER);
        type(dialog.findViewById(UtilResources.getId("br_edit_account")), userName);
        type(dialog.findViewById(UtilResources.getId("edit_password")), password);
        // The confirmation field gets the same password, so the two entries agree.
        type(dialog.findViewById(UtilResources.getId("edit_password_re")), password);
        dialog.findViewById(UtilResources.getId("btn_register")).performClick();
    }

    /** The SDK's floating view on the game's window, or null. */
    protected FloatingView floating() {
        // The floating view sits on the game's window manager, not in the activity's layout, so it
        // is looked up there.
        ShadowWindowManagerImpl wm = Shadow.extract(activity.getWindowManager());
        for (View view : wm.getViews()) {
            if (view instanceof FloatingView) {
                return (FloatingView) view;
            }
        }
        return null;
    }

    /**
     * Throws ClassCastException unless the view is an EditText; setText notifies the field's text
     * watchers as typing would.
     */
    protected static void type(View editText, String text) {
        ((EditText) editText).setText(text);
    }

    /** A listener that records what the SDK answers. */
    public static class Recorder implements CallBackListener {
        public final List<Integer> codes = new ArrayList<>();
        public final List<String> messages = new ArrayList<>();

        @Override
        public void callBack(int code, String msg) {
            // Codes and messages are appended together, so the same index pairs a code with its
            // message.
            codes.add(code);
            messages.add(msg);
        }

        public int last() {
            // Throws IndexOutOfBoundsException when nothing has been recorded yet, so wait for an
            // answer first.
            return codes.get(codes.size() - 1);
        }

        public String lastMessage() {
            return messages.get(messages.size() - 1);
        }
    }
}
