/*
 * Maps a bottom-bar tab's resource entry name to a MainActivity.Section constant and navigates to
 * that section.
 */
package app.core.main;

import com.roughike.bottombar.OnTabSelectListener;
import com.welmenex.irib.MainActivity;

import java.util.Locale;

/** Shows the section a bottom bar tab's id names (section_movies -> SECTION_MOVIES). */
public class TabSelectListener implements OnTabSelectListener {

    private final MainActivity activity;

    public TabSelectListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onTabSelected(int tabId) {
        // Example: a tab whose id entry is section_movies gives "SECTION_MOVIES". Locale.US keeps
        // the upper-casing independent of the device language.
        String section = activity.getResources().getResourceEntryName(tabId).toUpperCase(Locale.US);
        // valueOf throws IllegalArgumentException when no constant matches, so every tab id must
        // be named after a Section.
        MainActivity.navigateToSection(activity, MainActivity.Section.valueOf(section));
    }
}
