package app;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.welmenex.filmaa.R;

import app.api.ListPagerCallback;
import app.common.ContentCategory;
import app.profile.PostLoginAction;
import app.profile.ProfileActivity;

/** Static helpers: analytics events, the login screen, and a list's retry and empty states. */
public class AppUtils {

    /** Records an analytics event in the log and in the "analytics" preferences' "events" lines. */
    public static void logEvent(Context context, String category, String action, String label) {
        String event = category + " " + action + " " + label;
        Log.i("analytics", event);
        SharedPreferences prefs = context.getSharedPreferences("analytics", Context.MODE_PRIVATE);
        prefs.edit().putString("events", prefs.getString("events", "") + event + "\n").apply();
    }

    // opens the login/profile screen with an action to run after login
    public static void openLogin(Activity activity, PostLoginAction action) {
        activity.startActivity(new Intent(activity, ProfileActivity.class).putExtra("actionAfterLogin", action));
    }

    // the same, for result (result code = action ordinal + 1); url = deep link to open after login
    public static void openLoginForResult(Activity activity, PostLoginAction action, String url, int requestCode) {
        activity.startActivityForResult(new Intent(activity, ProfileActivity.class)
                .putExtra("actionAfterLogin", action).putExtra("deepLinkUrl", url), requestCode);
    }

    public static void removeRetry(FragmentManager fm) {
        Fragment retry = fm.findFragmentByTag("retry");
        if (retry != null) {
            fm.beginTransaction().remove(retry).commitAllowingStateLoss();
        }
    }

    public static void updateRetry(FragmentManager fm, ListPagerCallback callback, int containerId, boolean failed) {
        if (fm == null) {
            return; // the list was removed (section switched, activity recreated) before its answer
        }
        if (!failed) {
            removeRetry(fm);
        } else {
            // one restored after a recreation has no callback yet
            RetryFragment retry = (RetryFragment) fm.findFragmentByTag("retry");
            if (retry == null) {
                retry = new RetryFragment();
                fm.beginTransaction().add(containerId, retry, "retry").commitAllowingStateLoss();
            }
            retry.callback = callback;
        }
    }

    /** A retry button over a list whose loading failed. */
    public static class RetryFragment extends Fragment {
        public ListPagerCallback callback;

        public RetryFragment() {
            super(R.layout.list_retry);
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            view.findViewById(R.id.list_retry_btn).setOnClickListener(v -> callback.onRetry());
        }
    }

    public static void showEmptyInfoWithButton(View root, int infoId, int buttonId, View.OnClickListener listener, ContentCategory category) {
        showEmptyInfo(root, infoId, category);
        View button = root.findViewById(buttonId);
        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(listener);
    }

    /** Shows the empty state with the text of the category (R.array.empty_texts, in ContentCategory order). */
    public static void showEmptyInfo(View root, int infoId, ContentCategory category) {
        if (root == null) {
            return; // the list's view is gone (page left) before its answer
        }
        View info = root.findViewById(infoId);
        info.setVisibility(View.VISIBLE);
        UiUtils.setText(info, R.id.list_empty_text,
                root.getResources().getStringArray(R.array.empty_texts)[category.ordinal()]);
    }

    /** Whether pull-to-refresh and the visits line are shown: always, on this build. */
    public static boolean showsRefreshAndVisits(Context context) {
        return true;
    }
}
