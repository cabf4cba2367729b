/*
 * Runs initSDK through GameSdkManager against the server object and checks the codes a Recorder
 * gets: 101 on success and 103 on each failure. Server flags set before init choose the case, a
 * refusal, a stopped server, or login and floating modes that init copies into the setting. Other
 * tests cover the splash dialog, a channel init failure forced through NFGameData.appId, and the
 * listener and thread preconditions.
 */
package com.melvenor.game.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Dialog;

import com.melvenor.game.sdk.data.InitDataContainer;
import com.melvenor.game.sdk.platform.game94.NFGameData;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Executors;

/** initSDK through NFGameSdkImpl's init, PlatformInit and InitView against the server stand-in. */
public class InitTest extends SdkTestSupport {

    @Test
    public void initReaches101AndStoresTheLockStatuses() throws Exception {
        server.loginMode = 2;
        server.floatingMode = 1;
        GameSdkSetting setting = setting();
        Recorder recorder = new Recorder();
        GameSdkManager.defaultSDK().initSDK(activity, setting, recorder);
        // The splash dialog shows while init runs and is gone once the code arrives.
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog splash = ShadowDialog.getLatestDialog();
        assertTrue(splash.isShowing());
        waitFor(() -> !recorder.codes.isEmpty());
        assertFalse(splash.isShowing());
        assertEquals(Integer.valueOf(101), recorder.codes.get(0));
        // Init reports exactly one callback.
        assertEquals(1, recorder.codes.size());
        assertTrue(InitDataContainer.getInstance().isInitSuc());
        // The server's login mode 2 and floating mode 1 end up in the setting as its lock
        // statuses.
        assertEquals(2, setting.getLockLoginChannelStatus());
        assertEquals(1, setting.getLockFloatingCannelStatus());
        assertEquals("jiusiwan", GameSdkManager.getChannel());
    }

    @Test
    public void serverRefusalGives103WithItsMessage() throws Exception {
        server.initRefused = true;
        Recorder recorder = init(setting());
        assertEquals(103, recorder.last());
        assertEquals("游戏暂未开放", recorder.lastMessage());
    }

    @Test
    public void unreachableServerGives103() throws Exception {
        server.stop();
        Recorder recorder = init(setting());
        assertEquals(103, recorder.last());
    }

    @Test
    public void failedChannelInitGives103() throws Exception {
        // An empty appId makes the channel SDK init fail; the finally block sets it back to null
        // so later tests are unaffected.
        NFGameData.appId = "";
        try {
            Recorder recorder = init(setting());
            assertEquals(103, recorder.last());
            assertEquals("渠道SDK初始化失败", recorder.lastMessage());
        } finally {
            NFGameData.appId = null;
        }
    }

    @Test
    public void skipSplashShowsNoDialog() throws Exception {
        GameSdkSetting setting = setting();
        // With skipSplash set, init still reaches 101 but never shows the splash dialog.
        setting.setSkipSplash(true);
        assertEquals(101, init(setting).last());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void preconditionsAreRefused() throws Exception {
        try {
            // A null listener throws before any init work starts.
            GameSdkManager.defaultSDK().initSDK(activity, setting(), null);
            fail("a null listener must throw");
        } catch (SDKCallbackListenerNullException expected) {
        }
        Recorder offMain = new Recorder();
        // Called from a worker thread, init answers 103 instead of throwing; get waits for that
        // call to finish.
        Executors.newSingleThreadExecutor().submit(() -> {
            GameSdkManager.defaultSDK().initSDK(activity, setting(), offMain);
            return null;
        }).get();
        assertEquals(103, offMain.last());

        GameSdkSetting noKey = setting();
        // An empty app key fails with 103 and the app-key-not-set message; the first callback is
        // the one checked.
        noKey.setAppkey("");
        Recorder recorder = init(noKey);
        assertEquals(103, recorder.codes.get(0).intValue());
        assertEquals("APPKEY未设置！", recorder.messages.get(0));
    }
}
