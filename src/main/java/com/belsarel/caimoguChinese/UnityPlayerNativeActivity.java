/*
 * Hosts the Unity player inside a NativeActivity and connects it to purchase and analytics
 * services. onCreate stores the instance in the static self, then sets up analytics, the purchase
 * singleton and the Unity view, and finally checks the installed package's integrity. Unity-side
 * code calls the static methods setPay_type, startToBuy and openQuitAlert, which reach the UI
 * thread through self. Purchase results come back through onBillingFinish, which reports them to
 * Unity with UnitySendMessage. Lifecycle callbacks pass pause, resume, focus and configuration
 * changes on to the player and the analytics agents.
 */
package com.belsarel.caimoguChinese;

import android.app.AlertDialog;
import android.app.NativeActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Process;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.umeng.analytics.game.UMGameAgent;
import com.umeng.update.UmengUpdateAgent;
import com.unity3d.player.UnityPlayer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import mm.purchasesdk.OnPurchaseListener;
import mm.purchasesdk.Purchase;

public class UnityPlayerNativeActivity extends NativeActivity
        implements OnPurchaseListener {

    protected UnityPlayer mUnityPlayer;
    private String APPKEY = "YOUR_APP_KEY";
    private String APPID = "YOUR_APP_ID";
    public static Purchase purchase;
    /**
     * Set in onCreate. Every static entry point dereferences it, so none of them may be called
     * before the activity has been created.
     */
    static UnityPlayerNativeActivity self;
    /**
     * Set by startToBuy and cleared by onBillingFinish, so Unity is told the result of an order it
     * started, and told only once.
     */
    public static Boolean isPurchaseStartBoolean = false;
    public static int pay_ret = -1;
    /**
     * Chosen by setPay_type. Values 1 and 2 select pay codes in startToBuy, and 1 also doubles the
     * amount reported in onBillingFinish.
     */
    public static int pay_type = 0;
    public static int score = 0;

    /**
     * Called from the Unity side; the dialog has to be built on the UI thread, hence
     * runOnUiThread.
     */
    public static void openQuitAlert() {
        self.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                self.normal_quit();
            }

        });
    }

    public static void openRank() {

    }

    public static void submitScore() {

    }

    public static void openReview() {

    }

    public static void shareGame() {

    }

    public static void shareScore() {

    }

    private byte[] Bitmap2Bytes(Bitmap bm) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        return baos.toByteArray();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must come before purchase.init, which receives self as both context and listener.
        self = this;
        // disable the title label of the application
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        UMGameAgent.init(this);

        purchase = Purchase.getInstance();
        // Failures in setAppInfo or init are only printed, so the activity still starts even if
        // billing is unusable.
        try {
            purchase.setAppInfo(APPID, APPKEY);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            purchase.init(self, self);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Passing null keeps the window from handing its surface to the native callbacks, which
        // leaves rendering to the player view set below.
        getWindow().takeSurface(null);
        setTheme(android.R.style.Theme_NoTitleBar_Fullscreen);
        getWindow().setFormat(PixelFormat.RGB_565);
        mUnityPlayer = new UnityPlayer(this);
        // Hides the status bar by default when the player settings lack the key.
        if (mUnityPlayer.getSettings().getBoolean("hide_status_bar", true)) {
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        // gles_mode defaults to 1, and 32-bit colour stays off to match the RGB_565 format set
        // above.
        int glesMode = mUnityPlayer.getSettings().getInt("gles_mode", 1);
        boolean trueColor8888 = false;
        mUnityPlayer.init(glesMode, trueColor8888);
        View playerView = mUnityPlayer.getView();
        setContentView(playerView);
        playerView.requestFocus();
        UmengUpdateAgent.setUpdateCheckConfig(false);
        UmengUpdateAgent.update(this);
        // Runs last, after analytics and the player are ready; its return value is ignored.
        createActivity();
    }

    /**
     * 退出询问
     */
    public void normal_quit() {
        // The dialog cannot be cancelled, so back or outside taps do not dismiss it. YES finishes
        // the activity, while NO only closes the dialog.
        new AlertDialog.Builder(this)
                .setTitle("Alert")
                .setMessage("QUIT？")
                .setNegativeButton("NO",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                    int which) {
                            }
                        })
                .setPositiveButton("YES", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // 退出程序
                        finish();
                    }
                }).setCancelable(false).show();

    }

    @Override
    public void onStart() {
        super.onStart();
        Log.d("record", "start********************************");
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // The player shuts down before the superclass tears down the activity.
        mUnityPlayer.quit();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mUnityPlayer.pause();
        MobclickAgent.onPause(this);
        UMGameAgent.onPause(self);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mUnityPlayer.resume();
        MobclickAgent.onResume(this);
        UMGameAgent.onResume(self);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mUnityPlayer.configurationChanged(newConfig);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        mUnityPlayer.windowFocusChanged(hasFocus);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only ACTION_MULTIPLE events go straight to the player; all others take the normal
        // dispatch path.
        if (event.getAction() == KeyEvent.ACTION_MULTIPLE) {
            return mUnityPlayer.onKeyMultiple(event.getKeyCode(),
                    event.getRepeatCount(), event);
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onAfterApply() {

    }

    @Override
    public void onAfterDownload() {

    }

    @Override
    public void onBeforeApply() {

    }

    @Override
    public void onBeforeDownload() {

    }

    @Override
    public void onBillingFinish(int code, HashMap arg1) {
        String result = "onBillFinish result:";
        // pay_start is logged when the result arrives, for every outcome, before the success or
        // failure branch.
        MobclickAgent.onEvent(self, "pay_start");
        // Any other code is a failure, and its text comes from Purchase.getReason.
        if (code == 102 || code == 104) { // 只要返回码是102或者104均认为是购买成功
            // Each field is appended only when it is present and not blank. For example, an
            // OrderId of "A1" with a blank TradeID yields "onBillFinish result:,OrderID: A1".
            if (arg1 != null) {
                String tmp = (String) arg1.get("LeftDay");
                if (tmp != null && tmp.trim().length() != 0) {
                    result = result + ",LeftDay: " + tmp;
                }
                tmp = (String) arg1.get("OrderId");
                if (tmp != null && tmp.trim().length() != 0) {
                    result = result + ",OrderID: " + tmp;
                }
                tmp = (String) arg1.get("Paycode");
                if (tmp != null && tmp.trim().length() != 0) {
                    result = result + ",Paycode:" + tmp;
                }
                tmp = (String) arg1.get("TradeID");
                if (tmp != null && tmp.trim().length() != 0) {
                    result = result + ",tradeID:" + tmp;
                }
                tmp = (String) arg1.get("OrderType");
                if (tmp != null && tmp.trim().length() != 0) {
                    result = result + ",ORDERTYPE:" + tmp;
                }
            }
            // The amount is held in hundredths. pay_type 1 gives 200, which integer division
            // reports as 2; any other type gives 100, reported as 1.
            int pay_num = 100;
            if (pay_type == 1) {
                pay_num = 200;
            } else {
                pay_num = 100;
            }
            UMGameAgent.buy("" + pay_num / 100, 1, pay_num / 100);
            UMGameAgent.pay(pay_num / 100, "" + pay_num / 100, 1, 1.0, 5);
            // Unity receives "0" on success and "1" on failure, and only when the order was
            // started by startToBuy.
            if (isPurchaseStartBoolean) {
                UnityPlayer.UnitySendMessage("gameController", "getPayRet",
                        "0");
                isPurchaseStartBoolean = false;
            }
            MobclickAgent.onEvent(self, "pay_suc");
            Toast.makeText(self, "购买成功", Toast.LENGTH_LONG).show();

        } else {
            result = "失败原因:" + Purchase.getReason(code);
            if (isPurchaseStartBoolean) {
                UnityPlayer.UnitySendMessage("gameController", "getPayRet",
                        "1");
                isPurchaseStartBoolean = false;
            }
            MobclickAgent.onEvent(self, "pay_fai");

            Toast.makeText(self, result, Toast.LENGTH_LONG).show();

        }
        // The result string is printed after the toast on both branches.
        System.out.println(result);
        return;
    }

    @Override
    public void onInitFinish(int arg0) {

    }

    @Override
    public void onQueryFinish(int arg0, HashMap arg1) {

    }

    @Override
    public void onUnsubscribeFinish(int arg0) {

    }

    public static void startToBuy() {
        Log.d("record", "*********startToBuy******************");
        self.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String payCodeString = "0000000";
                // Types other than 1 and 2 keep the default code string.
                switch (pay_type) {
                case 1:
                    payCodeString = "30000826593001";
                    break;
                case 2:
                    payCodeString = "30000826593002";
                    break;
                default:
                    break;
                }
                // The flag is set before order is called, so that the billing callback knows to
                // notify Unity.
                UnityPlayerNativeActivity.isPurchaseStartBoolean = true;
                UnityPlayerNativeActivity.purchase
                        .order(self, payCodeString, 1, null, true, self);
            }
        });
    }

    /**
     * Only stores the type. startToBuy reads it later, when it starts the purchase.
     */
    public static void setPay_type(int num) {
        UnityPlayerNativeActivity.pay_type = num;
        System.out.print("pay_type:" + UnityPlayerNativeActivity.pay_type);
    }

    // Kills the process if the CRCs of the manifest or classes.dex in the installed package differ from the expected values
    private boolean createActivity() {
        long clib = Long.parseLong("970496808");
        // The expected CRC of the second entry comes from the app_id string resource, which must
        // parse as a long or parseLong throws.
        long classes_chk = Long.parseLong(getString(R.string.app_id));
        String alib = "";
        String achk = "";
        alib += "And";
        alib += "roi";
        alib += "dMa";
        alib += "nif";
        alib += "est";
        alib += ".x";
        alib += "ml";
        achk += "cla";
        achk += "ss";
        achk += "es";
        achk += ".d";
        achk += "ex";
        try {
            // Opens the installed package as a zip to read the CRC stored for each entry.
            ZipFile zf = new ZipFile(getApplicationContext().getPackageCodePath());
            ZipEntry ze = zf.getEntry(alib);
            Log.d("", "clib:" + String.valueOf(ze.getCrc()));
            // A mismatch kills the process at once. The second entry is checked only if the first
            // one matches.
            if (ze.getCrc() != clib) {
                Process.killProcess(Process.myPid());
            }
            ze = zf.getEntry(achk);
            Log.d("", "clib:" + String.valueOf(ze.getCrc()));
            if (ze.getCrc() != classes_chk) {
                Process.killProcess(Process.myPid());

            }
        } catch (IOException e) {

            // An unreadable package is only logged. Both paths return false, and onCreate ignores
            // the result.
            e.printStackTrace();
            return false;
        }
        return false;

    }
}
