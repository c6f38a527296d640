/*
 * Fills the biography screen from its arguments bundle. The bio is rendered as HTML, age and birth
 * place share one formatted line, and nationality follows a label.
 */
package app.person.ui;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welmenex.filmaa.R;

import app.UiUtils;

/** fragment shows biography details. */
public class PersonBioFragment extends ui.base.BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_person_bio, container, false);

        Bundle bundle = getArguments();
        // Without arguments, the inflated layout is returned with none of its texts set.
        if (bundle != null) {
            // All four values are read as strings under these keys, and a missing key yields null.
            String bio = bundle.getString("personBio");
            String age = bundle.getString("personAge");
            String nationality = bundle.getString("personNat");
            String birthPlace = bundle.getString("personBP");
            // bio
            UiUtils.setText(view, R.id.person_bio_text, Html.fromHtml(bio));
            // age + birth place
            UiUtils.setText(view, R.id.person_age_birthplace, String.format(getString(R.string.person_age_and_birth_place),
                    UiUtils.formatAge(getContext(), age), birthPlace));
            // nationality
            UiUtils.setText(view, R.id.person_nationality, getString(R.string.person_nationality) + " " + nationality);
        }

        return view;
    }
}
