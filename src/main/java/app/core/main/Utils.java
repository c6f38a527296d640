package app.core.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.welmenex.filmaa.R;

import java.io.File;

import app.UiUtils;
import app.api.ApiRequest;
import app.core.rating.MarketUtils;

/** App and intent helpers. */
public class Utils {

    /** The store this build is for; none for this build. */
    public static final MarketUtils.Market STORE_MARKET = null;

    public static MarketUtils.Market getStoreMarket() {
        return STORE_MARKET;
    }

    /** The help pages' address; the language code goes at its end. */
    public static String getHelpUrl(Context context) {
        return ApiRequest.baseUrl(context) + "help/";
    }

    public static void openUrl(Context context, String url) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /** "09121234567" -> "0912 123 4567" in the app's digits; "" for none. */
    public static String formatMobile(Context context, String mobile) {
        if (mobile == null) {
            return "";
        }
        return UiUtils.localizeDigits(context, mobile.replaceFirst("^(\\d{4})(\\d{3})(\\d+)$", "$1 $2 $3"));
    }

    /** True when the active network goes through a VPN. */
    public static boolean isVpnActive(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities caps = cm.getNetworkCapabilities(cm.getActiveNetwork());
        return caps != null && caps.hasTransport(NetworkCapabilities.TRANSPORT_VPN);
    }

    /** Hands the app's own package file to a share chooser. */
    public static void shareApk(Activity activity) {
        File apk = new File(activity.getApplicationInfo().sourceDir);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("application/vnd.android.package-archive");
        intent.putExtra(Intent.EXTRA_STREAM,
                FileProvider.getUriForFile(activity, activity.getPackageName() + ".files", apk));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(Intent.createChooser(intent, null));
    }

    public static void shareText(Activity activity, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        activity.startActivity(Intent.createChooser(intent, null));
    }

    public static String getAppLink(Context context) {
        return context.getString(R.string.app_link);
    }
}
