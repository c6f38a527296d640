package app.core.rating;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import app.core.main.Utils;

import com.welmenex.filmaa.R;

/** The app stores the app can be rated in. */
public class MarketUtils {

    public enum Market { BAZAAR, MYKET }

    // in Market's order
    public static int[] nameResIds = {R.string.market_bazaar, R.string.market_myket};
    public static String[] packageNames = {"com.farsitel.bazaar", "ir.mservices.market"};

    public static boolean isInstalled(Context context, Market market) {
        try {
            context.getPackageManager().getPackageInfo(packageNames[market.ordinal()], 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** Opens this app's page in the store. */
    public static void rate(Activity activity, Market market) {
        openStorePage(activity, market, activity.getPackageName());
    }

    public static void rateWithoutMarket(Activity activity) {
        Utils.openUrl(activity, Utils.getAppLink(activity));
    }

    /** Opens the store page of packageName, where its maker's apps are listed; false without a store. */
    public static boolean showOtherApps(Activity activity, Market market, String packageName) {
        if (market == null || !isInstalled(activity, market)) {
            return false;
        }
        openStorePage(activity, market, packageName);
        return true;
    }

    static void openStorePage(Activity activity, Market market, String packageName) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        intent.setPackage(packageNames[market.ordinal()]);
        activity.startActivity(intent);
    }
}
