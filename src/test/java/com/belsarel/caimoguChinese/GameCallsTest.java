/*
 * Drives UnityPlayerNativeActivity under Robolectric with Umeng's static analytics entry points
 * mocked. Each test starts a fresh activity, then triggers purchases, the quit alert or lifecycle
 * events through the activity's static calls or its controller. It then checks what reached the
 * purchase stub, toasts, dialogs, the mocks and the Unity stub's log. Log-based checks read
 * ShadowLog, which Robolectric resets between tests, through payRets here and LaunchTest.logged.
 */
package com.belsarel.caimoguChinese;

import static com.belsarel.caimoguChinese.LaunchTest.logged;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.mockStatic;
import static org.mockito.Mockito.times;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Looper;
import android.view.KeyEvent;

import com.umeng.analytics.MobclickAgent;
import com.umeng.analytics.game.UMGameAgent;

import java.util.HashMap;

import mm.purchasesdk.OnPurchaseListener;
import mm.purchasesdk.Purchase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.MockedStatic;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GameCallsTest {
    /**
     * Static mocks stay registered until closed, so close() must release both, or mockStatic in
     * the next test fails because the class is already mocked.
     */
    private MockedStatic<MobclickAgent> umeng;
    private MockedStatic<UMGameAgent> umGame;
    private ActivityController<UnityPlayerNativeActivity> controller;
    private UnityPlayerNativeActivity activity;

    @Before
    public void launch() {
        umeng = mockStatic(MobclickAgent.class);
        umGame = mockStatic(UMGameAgent.class);
        // setup() runs create through resume, so any launch-time analytics calls are made here,
        // before the test body.
        controller = Robolectric.buildActivity(UnityPlayerNativeActivity.class).setup();
        activity = controller.get();
        // Drops MobclickAgent calls made during launch so that verify counts cover only the test
        // body; UMGameAgent calls are not cleared.
        umeng.clearInvocations();
    }

    @After
    public void close() {
        umGame.close();
        umeng.close();
    }

    /**
     * Uses an exact match on the line the UnityPlayer stub logs for UnitySendMessage, unlike
     * logged, which matches substrings; the failed-order test expects payRets("1") to be 1 and the
     * paid test expects payRets("0") to be 1.
     */
    private static int payRets(String ret) {
        int n = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            n += item.msg.equals("UnitySendMessage gameController getPayRet " + ret) ? 1 : 0;
        }
        return n;
    }

    @Test
    public void unpaidPurchaseFailsOncePerStart() {
        UnityPlayerNativeActivity.setPay_type(1);
        UnityPlayerNativeActivity.startToBuy();
        // Pay type 1 gives a 14-digit paycode, so the Purchase stub answers at once with 401.
        assertTrue(logged("MMPurchase", "order 30000826593001 x1"));
        // The toast text starts with the prefix and then the stub's getReason(401) text.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("失败原因:not paid"));
        // A repeated failure callback must not send a second getPayRet 1 to the game, yet both
        // events are expected twice after one start and this repeat.
        activity.onBillingFinish(401, null);
        assertEquals(1, payRets("1"));
        umeng.verify(() -> MobclickAgent.onEvent(activity, "pay_fai"), times(2));
        umeng.verify(() -> MobclickAgent.onEvent(activity, "pay_start"), times(2));
    }

    @Test
    public void payCodeFollowsType() {
        UnityPlayerNativeActivity.setPay_type(2);
        UnityPlayerNativeActivity.startToBuy();
        // Pay type 2 only changes the last digit, giving 30000826593002.
        assertTrue(logged("MMPurchase", "order 30000826593002 x1"));
        UnityPlayerNativeActivity.setPay_type(0);
        UnityPlayerNativeActivity.startToBuy();
        // Pay type 0 gives a 7-digit paycode, so the stub answers 402 and the toast reads
        // "refused".
        assertTrue(logged("MMPurchase", "order 0000000 x1"));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("失败原因:refused"));
    }

    @Test
    public void paidPurchaseReportsTypeOneAsTwo() {
        // Replaces the SDK instance the activity orders through with one that answers
        // synchronously with code 102 and an OrderId, the success case.
        UnityPlayerNativeActivity.purchase = new Purchase() {
            @Override
            public String order(Context context, String paycode, int count, String tradeId, boolean multi,
                    OnPurchaseListener listener) {
                HashMap<String, String> details = new HashMap<String, String>();
                details.put("OrderId", "42");
                listener.onBillingFinish(102, details);
                return null;
            }
        };
        UnityPlayerNativeActivity.setPay_type(1);
        UnityPlayerNativeActivity.startToBuy();
        assertEquals("购买成功", ShadowToast.getTextOfLatestToast());
        // Type 1 is expected to reach UMGameAgent as item "2", with these exact counts and amounts
        // in buy and pay.
        umGame.verify(() -> UMGameAgent.buy("2", 1, 2));
        umGame.verify(() -> UMGameAgent.pay(2, "2", 1, 1.0, 5));
        umeng.verify(() -> MobclickAgent.onEvent(activity, "pay_suc"));
        assertEquals(1, payRets("0"));
    }

    @Test
    public void quitAlertNoStaysYesFinishes() {
        UnityPlayerNativeActivity.openQuitAlert();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Alert", shadowOf(dialog).getTitle().toString());
        assertEquals("QUIT？", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Runs the dismissal that the click posts to the main looper; without this, isShowing
        // could still be true when it is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());
        // The first dialog is gone, so a new one is opened to test the positive button.
        UnityPlayerNativeActivity.openQuitAlert();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void lifecycleReachesPlayerAndAnalytics() {
        controller.pause();
        assertTrue(logged("Unity", "pause"));
        // Each single pause is expected to produce two MobclickAgent.onPause calls, and each
        // resume two onResume calls.
        umeng.verify(() -> MobclickAgent.onPause(activity), times(2));
        controller.resume();
        umeng.verify(() -> MobclickAgent.onResume(activity), times(2));
        // Copies the current configuration and changes only the orientation. Robolectric calls
        // onConfigurationChanged only when the activity's declared configChanges cover the
        // difference and recreates it otherwise, so this log line also depends on the manifest.
        Configuration config = new Configuration(activity.getResources().getConfiguration());
        config.orientation = Configuration.ORIENTATION_LANDSCAPE;
        controller.configurationChange(config);
        assertTrue(logged("Unity", "configurationChanged"));
        controller.windowFocusChanged(false);
        assertTrue(logged("Unity", "windowFocusChanged false"));
        // KEYCODE_A is 29 and the repeat count is 3, so the player's onKeyMultiple logs
        // "onKeyMultiple 29 3".
        activity.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_MULTIPLE, KeyEvent.KEYCODE_A, 3));
        assertTrue(logged("Unity", "onKeyMultiple 29 3"));
        // The activity is resumed again at this point, so it has to be paused before it can stop;
        // destroy is expected to call the player's quit.
        controller.pause().stop().destroy();
        assertTrue(logged("Unity", "quit"));
    }
}
