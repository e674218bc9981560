// Stand-in for the MM purchase SDK (mm.purchasesdk.Purchase), a billing service that can't be had here:
// it takes the app's info and listener and answers every order unpaid through onBillingFinish.
package mm.purchasesdk;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;

public class Purchase {
    private static final String TAG = "MMPurchase";
    static final int UNPAID = 401;
    static final int BAD_PAYCODE = 402;
    private static Purchase instance;
    private String appId;

    public static Purchase getInstance() {
        if (instance == null) {
            instance = new Purchase();
        }
        return instance;
    }

    public static String getReason(int code) {
        switch (code) {
        case UNPAID:
            return "not paid: no billing service";
        case BAD_PAYCODE:
            return "refused: no such pay code";
        default:
            return "code " + code;
        }
    }

    public void setAppInfo(String appId, String appKey) {
        this.appId = appId;
    }

    public void init(Context context, OnPurchaseListener listener) {
        Log.i(TAG, "init " + appId + " listener " + listener);
    }

    public String order(Context context, String paycode, int count, String tradeId, boolean multi,
            OnPurchaseListener listener) {
        Log.i(TAG, "order " + paycode + " x" + count);
        HashMap<String, String> info = new HashMap<String, String>();
        info.put("Paycode", paycode);
        // The answer comes before order returns: 401 for a 14-digit paycode and 402 for any other.
        // No payment is ever taken.
        listener.onBillingFinish(paycode.matches("\\d{14}") ? UNPAID : BAD_PAYCODE, info);
        return null;
    }
}
