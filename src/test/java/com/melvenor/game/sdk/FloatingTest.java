/*
 * Checks the floating button that GameSdkManager shows after an own-screen login, by sending
 * MotionEvents to it and reading its window LayoutParams and item views. loggedInAndShown allows
 * overlay drawing, logs in and shows the button; the other helpers tap and find the button and
 * item container by resource id. Tests cover the item list and the side it opens on, docking after
 * a drag in portrait and landscape, an item opening an SDK page, pause, resume and hide, the need
 * for init and login, and the dialog shown without overlay permission.
 */
package com.melvenor.game.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.melvenor.game.common.util.UtilResources;
import com.melvenor.game.sdk.activity.SDKActivity;
import com.melvenor.game.sdk.widget.floating.FloatingDialog;
import com.melvenor.game.sdk.widget.floating.FloatingView;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

/** The floating button (server floating mode 1) through GameSdkManager, as a game shows it. */
public class FloatingTest extends SdkTestSupport {

    private FloatingView loggedInAndShown() throws Exception {
        // Without this grant, showing goes to FloatingDialog instead, as the last test shows.
        ShadowSettings.setCanDrawOverlays(true);
        assertEquals(210, ownLogin("floater1", "secret1").last());
        GameSdkManager.defaultSDK().showFloatingButton(activity);
        return floating();
    }

    private static void touch(View view, int action, float x, float y, long at) {
        // Down time and event time are both set to the given moment; the touch helper recycles the
        // event after dispatch.
        MotionEvent event = MotionEvent.obtain(at, at, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    private static void tap(View button, float x) {
        long now = SystemClock.uptimeMillis();
        // Down and up at the same point 20 ms apart count as a tap rather than a drag.
        touch(button, MotionEvent.ACTION_DOWN, x, 100, now);
        touch(button, MotionEvent.ACTION_UP, x, 100, now + 20);
    }

    private static View button(FloatingView view) {
        return view.findViewById(UtilResources.getId("melvenor_floating_button"));
    }

    private static ViewGroup items(FloatingView view) {
        return view.findViewById(UtilResources.getId("melvenor_floating_items"));
    }

    @Test
    public void shownAfterLoginWithItsItemsOnTheLeft() throws Exception {
        FloatingView view = loggedInAndShown();
        assertNotNull(view);
        WindowManager.LayoutParams lp = (WindowManager.LayoutParams) view.getLayoutParams();
        // An overlay window type, so it needs the draw-overlay grant made in loggedInAndShown.
        assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, lp.type);
        ViewGroup items = items(view);
        assertEquals(View.GONE, items.getVisibility());

        tap(button(view), 10);
        assertEquals(View.VISIBLE, items.getVisibility());
        // At index 1 the items follow the button, so with the button docked at the left they open
        // to its right.
        assertEquals(1, view.indexOfChild(items));
        assertEquals(2, items.getChildCount());
        View first = items.getChildAt(0);
        View second = items.getChildAt(1);
        assertEquals("用户中心", ((TextView) first.findViewById(UtilResources.getId("melvenor_floating_item_name"))).getText());
        assertEquals("客服", ((TextView) second.findViewById(UtilResources.getId("melvenor_floating_item_name"))).getText());
        assertEquals(View.VISIBLE, first.findViewById(UtilResources.getId("melvenor_floating_item_mark")).getVisibility());
        // Only the first item, the user centre, shows its mark.
        assertEquals(View.GONE, second.findViewById(UtilResources.getId("melvenor_floating_item_mark")).getVisibility());

        // A second tap closes the items again.
        tap(button(view), 10);
        assertEquals(View.GONE, items.getVisibility());
    }

    @Test
    public void draggedRightItDocksThereAndOpensItsItemsOnThatSide() throws Exception {
        dragRightDocksAtTheEdgeAndOpensItemsOnTheLeftOfTheButton();
    }

    @Test
    @Config(qualifiers = "land")
    public void inLandscapeItDocksAtTheRightEdgeToo() throws Exception {
        // Runs the same drag with the landscape qualifier to check docking in that orientation.
        dragRightDocksAtTheEdgeAndOpensItemsOnTheLeftOfTheButton();
    }

    private void dragRightDocksAtTheEdgeAndOpensItemsOnTheLeftOfTheButton() throws Exception {
        FloatingView view = loggedInAndShown();
        View button = button(view);
        long now = SystemClock.uptimeMillis();
        touch(button, MotionEvent.ACTION_DOWN, 10, 100, now);
        touch(button, MotionEvent.ACTION_MOVE, 150, 150, now + 30);
        touch(button, MotionEvent.ACTION_MOVE, 300, 200, now + 60);
        WindowManager.LayoutParams lp = (WindowManager.LayoutParams) view.getLayoutParams();
        // The window follows the finger's offset from the down point: down at x 10, moved to x
        // 300, gives lp.x 300 - 10 = 290.
        assertEquals(290, lp.x);
        touch(button, MotionEvent.ACTION_UP, 300, 200, now + 90);
        int width = activity.getResources().getDisplayMetrics().widthPixels;
        // After release, the button slides until lp.x equals the screen width in pixels, which is
        // its docked position at the right.
        waitFor(() -> lp.x == width);

        tap(button, width - 10);
        ViewGroup items = items(view);
        assertEquals(View.VISIBLE, items.getVisibility());
        // Docked at the right, the items come first at index 0 and so open to the left of the
        // button.
        assertEquals(0, view.indexOfChild(items));
    }

    @Test
    public void anItemOpensWebPage4WithItsLink() throws Exception {
        FloatingView view = loggedInAndShown();
        tap(button(view), 10);
        // The second item is customer service; clicking it hides the items and starts page 4 on
        // its link.
        items(view).getChildAt(1).performClick();
        assertEquals(View.GONE, items(view).getVisibility());
        SDKActivity page = startedSdkActivity(activity);
        assertEquals(4, page.getIntent().getIntExtra("KEY_POSITION", 0));
        String url = shadowOf(PayTest.webView(page)).getLastLoadedUrl();
        // The WebView of the started page loads the server's service path.
        assertEquals(server.url() + "/web/service", url);
    }

    @Test
    public void pauseAndHideTakeItAwayResumeBringsItBackOnlyIfAsked() throws Exception {
        loggedInAndShown();
        GameSdkManager.defaultSDK().onPause(activity);
        // onPause removes the button and onResume restores it while it is still wanted.
        assertNull(floating());
        GameSdkManager.defaultSDK().onResume(activity);
        assertNotNull(floating());

        GameSdkManager.defaultSDK().hideFloatingButton();
        assertNull(floating());
        GameSdkManager.defaultSDK().onPause(activity);
        GameSdkManager.defaultSDK().onResume(activity);
        // After hideFloatingButton, a pause and resume pair no longer brings it back.
        assertNull(floating());
    }

    @Test
    public void nothingShowsBeforeInitOrBeforeLogin() throws Exception {
        ShadowSettings.setCanDrawOverlays(true);
        GameSdkManager.defaultSDK().showFloatingButton(activity);
        GameSdkManager.defaultSDK().onResume(activity);
        // Before init, neither show nor resume creates a button.
        assertNull(floating());
        init(setting());
        GameSdkManager.defaultSDK().showFloatingButton(activity);
        // After init but without login, show still does nothing.
        assertNull(floating());
    }

    @Test
    public void withoutThePermissionTheDialogExplainsAndOpensTheOverlayPage() throws Exception {
        // The overlay grant is never set here, so showing falls back to the explaining dialog.
        assertEquals(210, ownLogin("floater2", "secret2").last());
        // Drains the activity started by the login, so the later checks see only the settings
        // intent or nothing.
        shadowOf(activity).getNextStartedActivity();
        GameSdkManager.defaultSDK().showFloatingButton(activity);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof FloatingDialog && dialog.isShowing());
        assertTrue(((TextView) dialog.findViewById(UtilResources.getId("tv_updateTipLv2"))).getText().toString().contains("悬浮窗"));
        assertNull(floating());

        // The settings button closes the dialog and opens the overlay permission page for this
        // package.
        dialog.findViewById(UtilResources.getId("btn_setting")).performClick();
        assertFalse(dialog.isShowing());
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, intent.getAction());
        assertEquals("package:" + activity.getPackageName(), intent.getDataString());

        // Back in the game with the permission still missing, onResume shows a new dialog rather
        // than reusing the old one.
        GameSdkManager.defaultSDK().onResume(activity);
        Dialog again = ShadowDialog.getLatestDialog();
        assertTrue(again != dialog && again.isShowing());
        // Cancel closes it without starting any activity, and no button appears.
        again.findViewById(UtilResources.getId("btn_cancel")).performClick();
        assertFalse(again.isShowing());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertNull(floating());
    }
}
