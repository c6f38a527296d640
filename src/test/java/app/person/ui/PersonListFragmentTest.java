/*
 * Drives PersonsListActivity against the test server. It covers the first page of 24 persons, the
 * born-today label on the first card, loading the rest on scrolling to the last row, a tap opening
 * PersonActivity, and a search that keeps only matching names.
 */
package app.person.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.welmenex.filmaa.R;
import com.welmenex.irib.market.person.PersonActivity;
import com.welmenex.irib.market.person.PersonsListActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import app.person.model.PersonItem;
import testutil.AppTest;

public class PersonListFragmentTest extends AppTest {

    @Test
    public void todayFirstPagingAndTap() throws Exception {
        // With this today value on the server, person 1 comes first and its person_likes view
        // shows the born-today text.
        server.today = "03-21";
        PersonsListActivity a = Robolectric.setupActivity(PersonsListActivity.class);
        idle();
        PersonListFragment f = (PersonListFragment) a.getSupportFragmentManager().findFragmentById(R.id.container);
        assertEquals(24, f.persons.size());
        assertEquals(1, f.persons.get(0).id);
        View card = f.recyclerView.findViewHolderForAdapterPosition(0).itemView;
        assertEquals(a.getString(R.string.person_born_today),
                ((TextView) card.findViewById(R.id.person_likes)).getText().toString());
        // Reaching row 23, the last of the first page, loads the remaining persons and marks the
        // end.
        f.recyclerView.scrollToPosition(23);
        idle();
        assertEquals(server.data.getJSONArray("persons").length(), f.persons.size());
        assertTrue(f.endReached);
        f.recyclerView.findViewHolderForAdapterPosition(23).itemView.performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(PersonActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(f.persons.get(23).id, next.getIntExtra("personID", 0));
    }

    @Test
    public void searchListsOnlyMatchingPersons() {
        PersonsListActivity a = Robolectric.setupActivity(PersonsListActivity.class);
        // Submitting replaces the fragment in the container, so it is looked up only after idle.
        a.onQueryTextSubmit("ali");
        idle();
        PersonListFragment f = (PersonListFragment) a.getSupportFragmentManager().findFragmentById(R.id.container);
        assertEquals(2, f.persons.size());
        for (PersonItem p : f.persons)
            assertTrue(p.nameEn.toLowerCase().contains("ali"));
    }
}
