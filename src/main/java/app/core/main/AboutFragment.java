/*
 * Builds an alert dialog titled with the app name. Its message formats the installed version name
 * into about_version, and its OK button only closes the dialog.
 */
package app.core.main;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.welmenex.filmaa.R;

/** The app's name and version. */
public class AboutFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Context context = requireContext();
        // Starts empty, so the message still builds if the lookup below throws.
        String version = "";
        try {
            // Asks the package manager about the app's own package. On NameNotFoundException the
            // trace is printed and the empty version is kept.
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return new AlertDialog.Builder(context)
                .setTitle(R.string.app_name)
                .setMessage(getString(R.string.about_version, version))
                .setPositiveButton(R.string.dialog_ok, null)
                .create();
    }
}
