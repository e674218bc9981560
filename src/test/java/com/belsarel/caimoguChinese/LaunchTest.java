/*
 * Launches UnityPlayerNativeActivity once under Robolectric and checks its start-up effects: the
 * player view, full screen, purchase and player setup, and a process kill. It also holds logged,
 * the log search that GameCallsTest imports.
 */
package com.belsarel.caimoguChinese;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Process;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    @Test
    public void launchShowsPlayerFullScreenAndRunsIntegrityCheck() {
        UnityPlayerNativeActivity activity = Robolectric.setupActivity(UnityPlayerNativeActivity.class);

        // The first child of the content frame must be the player itself, not a wrapper around it.
        View content = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(content instanceof UnityPlayer);
        // The player is made focusable in the stub, so being focused shows that the activity
        // requested focus for it.
        assertTrue(content.isFocused());
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        // The Purchase stub logs the listener's toString, so matching the activity's toString
        // shows that the activity registered itself as the listener.
        assertTrue(logged("MMPurchase", "listener " + activity));
        assertTrue(logged("Unity", "init gles_mode 1"));
        // Robolectric only records killProcess, so the test can go on to assert that the
        // activity's own pid was killed during launch.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    /**
     * Substring match over every message for the tag, so logged("Unity", "pause") is also true for
     * any longer line that contains "pause".
     */
    static boolean logged(String tag, String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }
}
