/*
 * Opens PersonActivity for a person id against the test server and checks the bio header, the
 * photo gallery tab, the works tab and the collapsing title. open() stores the activity in the
 * field a, which the helpers read, so it must run first in each test. tab() finds a tab's root
 * view by fragment class, and text() reads a label under a given root.
 */
package com.welmenex.irib.market.person;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;
import com.welmenex.filmaa.R;
import com.welmenex.irib.market.ImageGalleryActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import app.person.ui.PersonGalleryFragment;
import app.product.list.ProductListFragment;
import testutil.AppTest;

public class PersonActivityTest extends AppTest {

    PersonActivity a;

    void open(int id) {
        // The name extra is "?", so the title that is checked must come from the loaded person
        // data.
        a = Robolectric.buildActivity(PersonActivity.class, new Intent(app(), PersonActivity.class)
                .putExtra("personID", id).putExtra("personName", "?")).setup().get();
        idle();
    }

    View tab(Class<? extends Fragment> tab) {
        for (Fragment f : a.getSupportFragmentManager().getFragments())
            if (tab.isInstance(f)) return f.getView();
        return null;
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void showsBioPhotosAndWorks() {
        open(1);
        View gallery = tab(PersonGalleryFragment.class);
        assertEquals("Ali Karimi", text(a.findViewById(R.id.appbar), R.id.person_title));
        assertEquals("Age: 58 years, born in Tehran", text(a.getWindow().getDecorView(), R.id.person_age_birthplace));
        assertEquals("Nationality: Iranian", text(a.getWindow().getDecorView(), R.id.person_nationality));

        RecyclerView photos = gallery.findViewById(R.id.base_list);
        assertEquals(3, photos.getAdapter().getItemCount());
        // Tapping the third photo opens the gallery with all 3 images and the pager at index 2.
        photos.findViewHolderForAdapterPosition(2).itemView.performClick();
        Intent shown = shadowOf(a).getNextStartedActivity();
        ImageGalleryActivity g = Robolectric.buildActivity(ImageGalleryActivity.class, shown).setup().get();
        assertEquals(3, g.images.size());
        assertEquals(2, g.pager.getCurrentItem());

        View works = tab(ProductListFragment.class);
        assertTrue(((RecyclerView) works.findViewById(R.id.base_list)).getAdapter().getItemCount() > 0);

        // The title is hidden while the app bar is expanded, and collapsing the bar without
        // animation makes it appear.
        assertEquals(0, a.titleView.getAlpha(), 0);
        ((AppBarLayout) a.findViewById(R.id.appbar)).setExpanded(false, false);
        idle();
        assertTrue(a.titleView.getAlpha() > 0);
    }

    @Test
    public void personWithoutPhotosShowsEmptyState() {
        open(2);
        View gallery = tab(PersonGalleryFragment.class);
        // Person 2 has no photos, so the gallery shows its empty state in place of the list.
        assertEquals(View.VISIBLE, gallery.findViewById(R.id.list_empty_info).getVisibility());
        assertEquals("No photos", text(gallery, R.id.list_empty_text));
    }
}
