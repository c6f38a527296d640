package util;

import android.app.Activity;
import android.content.Intent;

import com.welmenex.irib.market.PurchaseActivity;

public class PurchaseUtils {

    /** Opens the purchase screen for result; purchaseType 2 offers credit, others subscriptions. */
    public static void startPurchase(Activity activity, int purchaseType, int requestCode) {
        Intent intent = new Intent(activity, PurchaseActivity.class);
        intent.putExtra("purchaseType", purchaseType);
        activity.startActivityForResult(intent, requestCode);
    }
}
