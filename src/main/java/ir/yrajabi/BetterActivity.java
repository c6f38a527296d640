/*
 * Base activity for the app's screens. Its setContentView wires the layout's toolbar, when there
 * is one, in as the action bar, and its menu handler opens RateActivity for the rate item. The
 * static helpers show a styled toast, a message dialog with up to three optional buttons, and a
 * one-time hint toast under a view, remembered in the tap_targets preferences.
 */
package ir.yrajabi;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.welmenex.filmaa.R;
import com.welmenex.irib.RateActivity;

public class BetterActivity extends AppCompatActivity {

    public enum ToastType {TOAST_INFO, TOAST_NONE, TOAST_ERROR}

    public static final String REQUEST_TAG = "BetterActivity";
    /**
     * 20 × 1024 × 1024 = 20,971,520 bytes.
     */
    public static long cacheLimit = 20L * 1024 * 1024;

    public Toolbar toolbar;
    public Context context = this;
    public Context analytics = this;

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Looked up right after inflation, so a layout without a toolbar leaves the field null and
        // the action bar untouched.
        toolbar = findViewById(R.id.toolbar);
        if (toolbar != null)
            setSupportActionBar(toolbar);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_rate) {
            startActivity(new Intent(this, RateActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void showToast(int resId, int duration, ToastType type) {
        showToast(this, resId, duration, type);
    }

    public static void showToast(Activity activity, int resId, int duration, ToastType type) {
        // Uses the app's toast layout and gravity 0, which keeps the system's default toast
        // position.
        showToast(activity, R.layout.toast, R.id.toast_text, activity.getText(resId), duration, type, 0);
    }

    public static Toast showToast(Activity activity, int layoutRes, int textViewId, CharSequence text,
            int duration, ToastType type, int gravity) {
        View view = activity.getLayoutInflater().inflate(layoutRes, null);
        TextView textView = view.findViewById(textViewId);
        textView.setText(text);
        // TOAST_NONE leaves the layout's own background on the text.
        if (type == ToastType.TOAST_ERROR)
            textView.setBackgroundColor(0xDDC62828);
        else if (type == ToastType.TOAST_INFO)
            textView.setBackgroundColor(0xDD1565C0);
        Toast toast = new Toast(activity);
        toast.setView(view);
        toast.setDuration(duration);
        if (gravity != 0)
            toast.setGravity(gravity | Gravity.CENTER_VERTICAL, 0, 0);
        toast.show();
        return toast;
    }

    // btn1 neutral, btn2 positive, btn3 negative; 0 = none
    public static AlertDialog showMessageDialog(Activity activity, int titleRes, int msgRes, int btn1Res,
            int btn2Res, int btn3Res, DialogInterface.OnClickListener l1, DialogInterface.OnClickListener l2,
            DialogInterface.OnClickListener l3, boolean cancelable) {
        // The message is always set; the title and each button are added only when their resource
        // id is non-zero.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity).setMessage(msgRes).setCancelable(cancelable);
        if (titleRes != 0)
            builder.setTitle(titleRes);
        if (btn1Res != 0)
            builder.setNeutralButton(btn1Res, l1);
        if (btn2Res != 0)
            builder.setPositiveButton(btn2Res, l2);
        if (btn3Res != 0)
            builder.setNegativeButton(btn3Res, l3);
        return builder.show();
    }

    // A hint beside the view, shown once per id.
    public static void showTapTarget(Activity activity, View view, int stringRes, String id) {
        SharedPreferences prefs = activity.getSharedPreferences("tap_targets", MODE_PRIVATE);
        if (prefs.getBoolean(id, false))
            return;
        // The id is marked as shown before the toast is built, so the hint appears at most once
        // per id even if showing it fails.
        prefs.edit().putBoolean(id, true).apply();
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        Toast toast = Toast.makeText(activity, stringRes, Toast.LENGTH_LONG);
        // The toast's top-left goes at the view's on-screen left edge, just below its bottom.
        toast.setGravity(Gravity.TOP | Gravity.START, location[0], location[1] + view.getHeight());
        toast.show();
    }
}
