// Stand-in for Umeng's update SDK (com.umeng.update.UmengUpdateAgent), which no registry here serves:
// the update check is logged and finds no update, as there is no update server in this build.
package com.umeng.update;

import android.content.Context;
import android.util.Log;

public class UmengUpdateAgent {
    private static final String TAG = "UmengUpdate";
    private static boolean checkConfig = true;

    public static void setUpdateCheckConfig(boolean check) {
        checkConfig = check;
    }

    public static void update(Context context) {
        Log.i(TAG, "update " + context.getPackageName() + " checkConfig " + checkConfig + ": no update");
    }
}
