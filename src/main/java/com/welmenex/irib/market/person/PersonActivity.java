/*
 * Shows a person's page. The name and image passed in the intent appear at once, then API request
 * 8 loads the details, and only once those arrive are the bio, photos and works tabs set up. The
 * loading flag and PersonInfo.loaded keep requestRefresh to one request at a time, and to none
 * after a successful load. onRequestFinished clears the flag and the progress view whether the
 * load worked or not. PersonAppBarListener, added in onCreate, calls back into this activity
 * through contentController.
 */
package com.welmenex.irib.market.person;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;

import com.bumptech.glide.Glide;
import com.google.android.material.appbar.AppBarLayout;
import com.welmenex.filmaa.R;
import com.welmenex.irib.market.models.ListParams;
import com.welmenex.irib.ui.TabbedActivity;

import java.util.HashMap;

import org.json.JSONObject;

import app.api.ApiRequest;
import app.person.ui.PersonAppBarListener;
import app.person.ui.PersonBioFragment;
import app.person.ui.PersonGalleryFragment;
import app.product.list.ProductListFragment;

/** A person's page: photo and name in a collapsing header, tabs for the bio, photos and works. */
public class PersonActivity extends TabbedActivity implements ApiRequest.ApiCallback {

    public int personId;
    public PersonInfo personInfo = new PersonInfo();
    public TextView titleView;
    // what PersonAppBarListener asks to load the person or show the refresh state
    public PersonActivity contentController = this;
    public boolean loading;

    public static class PersonInfo {
        /**
         * The fields stay null until parse runs, and optString turns a missing key into an empty
         * string.
         */
        public String name, bio, age, birthPlace, nationality, occupation;
        public boolean loaded;

        public void parse(JSONObject json) {
            name = json.optString("name");
            bio = json.optString("bio");
            age = json.optString("age");
            birthPlace = json.optString("birthPlace");
            nationality = json.optString("nationality");
            occupation = json.optString("occupation");
            // Once this is set, requestRefresh sends no further request.
            loaded = true;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_person);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        personId = getIntent().getIntExtra("personID", 0);
        titleView = findViewById(R.id.person_title);
        // The intent's name shows until the details load; onResponse then replaces it with the
        // loaded name.
        showName(getIntent().getStringExtra("personName"));
        ImageView image = findViewById(R.id.person_image);
        ViewCompat.setTransitionName(image, getString(R.string.transition_person_thumb_image));
        Glide.with(this).load(getIntent().getStringExtra("personImage")).into(image);

        AppBarLayout appBar = findViewById(R.id.appbar);
        appBar.addOnOffsetChangedListener(new PersonAppBarListener(this,
                (int) (80 * getResources().getDisplayMetrics().density)));
        requestRefresh(true);
    }

    public void showName(String name) {
        titleView.setText(name);
        ((TextView) findViewById(R.id.person_name)).setText(name);
    }

    /** Loads the person's details unless they are loaded or on their way. */
    public void requestRefresh(boolean useCache) {
        // Guards against a second request while one is running, and against any request once the
        // details are in.
        if (personInfo.loaded || loading) return;
        loading = true;
        setRefreshing(true);
        HashMap<String, String> params = new HashMap<>();
        params.put("person", String.valueOf(personId));
        new ApiRequest(this, params, 8, this, false).send(REQUEST_TAG, useCache, 60);
    }

    /** Shows the progress view while the person is being loaded (hidden with INVISIBLE: a layout
     * pass reports an app bar offset, and PersonAppBarListener would ask again). */
    public void setRefreshing(boolean refreshing) {
        findViewById(R.id.progress_view).setVisibility(
                refreshing && loading ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void onResponse(int id, JSONObject response) {
        JSONObject person = response.optJSONObject("person");
        // A reply without a person object leaves the page as it is; loaded stays false, so a later
        // requestRefresh can try again.
        if (person == null) return;
        personInfo.parse(person);
        showName(personInfo.name);
        // Tabs are created only here, so none exist until the details arrive.
        setupTabs(new PersonPagerAdapter(), R.layout.tab_light);
    }

    @Override
    public boolean onRequestFinished(int id, boolean gotItems) {
        // This runs on success and on failure alike, so a finished request never blocks the next
        // requestRefresh.
        loading = false;
        setRefreshing(false);
        return true;
    }

    /** Expanding the app bar again retries. */
    @Override
    public boolean onLoadFailed(int id) {
        return onRequestFinished(id, false);
    }

    public class PersonPagerAdapter extends FragmentPagerAdapter {

        /**
         * The tab order is bio, photos, works, and getItem uses the same positions.
         */
        public final int[] titles = {R.string.person_tab_bio, R.string.person_tab_photos,
                R.string.person_tab_products};

        public PersonPagerAdapter() {
            super(getSupportFragmentManager());
        }

        @Override
        public int getCount() {
            return titles.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return getString(titles[position]);
        }

        @Override
        public Fragment getItem(int position) {
            Bundle args = new Bundle();
            Fragment fragment;
            // Each tab gets a fresh fragment built from personInfo, which is already filled when
            // setupTabs creates this adapter.
            if (position == 0) {
                fragment = new PersonBioFragment();
                args.putString("personBio", personInfo.bio);
                args.putString("personAge", personInfo.age);
                args.putString("personNat", personInfo.nationality);
                args.putString("personBP", personInfo.birthPlace);
            } else if (position == 1) {
                fragment = new PersonGalleryFragment();
                args.putInt("personID", personId);
            } else {
                ListParams params = new ListParams();
                params.person = String.valueOf(personId);
                params.occupation = personInfo.occupation;
                // Any position past 1 is the works list, filtered by this person and their
                // occupation; it is returned directly, so args go unused.
                return new ProductListFragment(params, false, true);
            }
            fragment.setArguments(args);
            return fragment;
        }
    }
}
