package app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.util.Calendar;

import com.bumptech.glide.request.RequestOptions;
import com.welmenex.filmaa.R;

/** View and formatting helpers shared by the screens. */
public class UiUtils {

    public static RequestOptions personPlaceholder = RequestOptions.placeholderOf(R.drawable.person_placeholder);

    /** Shows an IMDb rate, or hides the view when there is none. */
    public static void bindRating(TextView view, String rate) {
        boolean none = rate == null || rate.isEmpty() || rate.equals("0");
        view.setVisibility(none ? View.GONE : View.VISIBLE);
        view.setText(rate);
    }

    public static void setText(TextView view, String text) {
        if (view != null) {
            view.setText(text);
        }
    }

    /** Sets the text of the TextView with the given id under root, and returns that view. */
    public static View setText(View root, int id, CharSequence text) {
        TextView view = root.findViewById(id);
        view.setText(text);
        return view;
    }

    /** Persian digits when the locale's language is "fa", else the text unchanged. */
    public static String localizeDigits(Context context, String text) {
        if (text == null || !"fa".equals(context.getResources().getConfiguration().locale.getLanguage())) {
            return text;
        }
        StringBuilder sb = new StringBuilder(text);
        for (int i = 0; i < sb.length(); i++) {
            char c = sb.charAt(i);
            if (c >= '0' && c <= '9') {
                sb.setCharAt(i, (char) ('\u06F0' + c - '0'));
            }
        }
        return sb.toString();
    }

    /** Birth-year range: 1930 to this year. */
    public static void styleNumberPicker(Activity activity, NumberPicker picker) {
        picker.setMinValue(1930);
        picker.setMaxValue(Calendar.getInstance().get(Calendar.YEAR));
        picker.setWrapSelectorWheel(false);
    }

    /** The age the server sends, in years, as text. */
    public static String formatAge(Context context, String age) {
        return context.getString(R.string.person_age_years, localizeDigits(context, age));
    }

    // Starts the player; a demo is started for result 102 (RESULT_OK: offer payment).
    public static void play(Activity activity, String id, String title, String streamUrl, String imageUrl,
                            String previewSprite, Object size, String subtitleUrl, boolean showAds, boolean demo) {
        Intent intent = new Intent(activity, com.welmenex.irib.player.PlayerActivity.class);
        intent.putExtra("streamLink", streamUrl);
        intent.putExtra("streamImage", imageUrl);
        intent.putExtra("streamSubtitle", subtitleUrl);
        intent.putExtra("streamPreviewSprite", previewSprite);
        intent.putExtra("streamShowAds", showAds);
        intent.putExtra("streamIsDemo", demo);
        intent.putExtra("caption", title);
        intent.putExtra("productID", id);
        intent.putExtra("productStartTime", 0L);
        if (demo)
            activity.startActivityForResult(intent, 102);
        else
            activity.startActivity(intent);
    }

    /** The position (ms) the player reached in the product, 0 if none. */
    public static long getSavedPosition(Context context, String productId) {
        return context.getSharedPreferences("positions", Context.MODE_PRIVATE).getLong("p" + productId, 0);
    }

    public static void savePosition(Context context, String productId, long position) {
        context.getSharedPreferences("positions", Context.MODE_PRIVATE).edit().putLong("p" + productId, position).apply();
    }
}
