package app.person.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.app.ActivityCompat;
import androidx.core.app.ActivityOptionsCompat;
import androidx.recyclerview.widget.GridLayoutManager;

import com.github.yasevich.endlessrecyclerview.EndlessRecyclerView;
import com.welmenex.filmaa.R;
import com.welmenex.irib.MainActivity;
import com.welmenex.irib.market.person.PersonActivity;

import app.AppUtils;
import app.api.ApiRequest;
import app.api.ListPagerCallback;
import app.common.ContentCategory;
import app.common.RefreshableFragment;
import app.person.model.PersonItem;
import ir.yrajabi.BetterActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * fragment containing a list of persons in grid layout.
 */
public class PersonListFragment extends RefreshableFragment
        implements PersonCardAdapter.PersonClickListener, ApiRequest.ApiCallback,
        ListPagerCallback, EndlessRecyclerView.Pager {

    public EndlessRecyclerView recyclerView;

    // parameters
    public int productId;
    /**
     * perPage is both the request size and the end test: a page shorter than 24 items stops
     * paging.
     */
    public int perPage = 24;
    public boolean fullList;
    public String searchQuery;

    // temporary variables
    public int page;
    public List<PersonItem> persons;

    /**
     * loading blocks a second page request while one is in flight. endReached stops paging.
     * emptyShown makes setupAdapter show the empty state again instead of requesting again.
     */
    public boolean loading = false;
    public boolean endReached = false;
    public boolean emptyShown;
    public boolean useCache = true; // false after a pull-to-refresh

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // init bundle arguments.
        Bundle bundle = getArguments();
        if (bundle != null) {
            productId = bundle.getInt("productID", 0);
            searchQuery = bundle.getString("search", null);
            // fullList also turns on alternate card layouts, the "today" parameter and slide
            // dispatch on page 1.
            fullList = bundle.getBoolean("personFullList", false);
        }
        // reset page to 1.
        page = 1;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_list_endless_recycler, container, false);

        // init views
        recyclerView = view.findViewById(R.id.base_list);
        recyclerView.setHasFixedSize(true);
        // Integer division halves the span count, so a resource value of 5 gives 2 columns.
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(),
                getResources().getInteger(R.integer.cards_span_count) / 2));

        setupRefreshLayout(view, R.id.swipe_refresh_layout);
        if (!AppUtils.showsRefreshAndVisits(getContext())) disableRefresh();

        // events
        recyclerView.setPager(this);

        return view;

    }

    /** initiate first load. */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The adapter is set up here, after onCreateView has assigned recyclerView.
        setupAdapter();
    }


    /** event handler on card item click. */
    public void onPersonClick(View thumbView, int id, String title, String imageUrl) {
        Intent intent = new Intent(getActivity(), PersonActivity.class);
        intent.putExtra("personID", id);
        intent.putExtra("personName", title);
        intent.putExtra("personImage", imageUrl);

        // The tapped card's photo becomes the shared element under the
        // transition_person_thumb_image name.
        ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(
                getActivity(), thumbView, getString(R.string.transition_person_thumb_image));
        ActivityCompat.startActivity(getActivity(), intent, options.toBundle());
    }

    @Override
    public void onResponse(int id, JSONObject jsonObject) {
        // ignore responses arriving after the fragment was removed or detached.
        if (!isAdded()) return;

        try {
            // getJSONArray throws when "list" is absent. Any items added before an exception stay
            // in the list.
            JSONArray jsonArray = jsonObject.getJSONArray("list");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonPerson = jsonArray.getJSONObject(i);
                PersonItem personItem = new PersonItem();
                personItem.parseJson(getActivity().getApplicationContext(), jsonPerson);
                persons.add(personItem);
            }
            // check last page
            endReached = jsonArray.length() < perPage;

            // dispatch slideshow data
            if (fullList && page == 1) {
                MainActivity.dispatchSlides(getActivity(), jsonObject.optJSONArray("slides"),
                        jsonObject.optInt("slidetime", 4000));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // notify dataset
        recyclerView.getAdapter().notifyDataSetChanged();
        loading = false;
        // disable list progress
        hideRefreshing();
    }

    /**
     * setup person adapter.
     */
    public final void setupAdapter() {
        if (persons == null) persons = new ArrayList<>();
        // reuse loaded items once the end is reached, otherwise request the current page.
        if (persons.size() > 0 && endReached) {
            recyclerView.setAdapter(new PersonCardAdapter(getActivity(), persons, fullList, this));
        } else {
            if (emptyShown) {
                showEmptyState();
                return;
            }
            requestPersons(page, useCache);
            // The adapter wraps the same list that onResponse appends to, so the response needs
            // only a notify.
            recyclerView.setAdapter(new PersonCardAdapter(getActivity(), persons, fullList, this));
        }
    }

    /** requests a page of persons. */
    public void requestPersons(int page, boolean cancellable) {
        HashMap<String, String> params = new HashMap<>();
        params.put("product", String.valueOf(productId));
        params.put("page", String.valueOf(page));
        params.put("perpage", String.valueOf(perPage));

        // A non-empty search takes precedence over "today". An empty query counts as no search.
        if (searchQuery != null && searchQuery.length() > 0) {
            params.put("search", searchQuery);
        } else if (fullList) {
            // if full list, add today param
            params.put("today", String.valueOf(true));
        }
        showRefreshing();
        // make request
        new ApiRequest(getActivity(), params, 9, this, false)
                .send(BetterActivity.REQUEST_TAG, cancellable, 30);
    }

    /**
     * show empty state view, for search results if a query is set.
     */
    public final boolean showEmptyState() {
        // show empty info
        AppUtils.showEmptyInfo(getView(), R.id.list_empty_info, searchQuery == null ?
                ContentCategory.PERSONS : ContentCategory.SEARCH_RESULT);
        emptyShown = true;
        return true;
    }

    /**
     * @return true if more data can be loaded.
     */
    @Override
    public boolean shouldLoad() {
        // Paging continues only when no request is in flight and the last page has not been seen.
        return !loading && !endReached;
    }

    /**
     * this is called on users scrolled to the last item and more data is available.
     * requesting more data.
     */
    @Override
    public void loadNextPage() {
        // loading is set before the request, so shouldLoad() returns false until a response or error clears
        // it.
        loading = true;
        page += 1;
        requestPersons(page, useCache);
    }

    /**
     * On retry, sets up the adapter or loads data from API.
     */
    @Override
    public void onRetry() {
        AppUtils.removeRetry(getFragmentManager());
        setupAdapter();
    }

    /**
     * cleans the data and reloads it.
     */
    @Override
    public void loadData() {
        // page and emptyShown are reset and the list dropped, so setupAdapter builds a fresh list
        // and requests page 1.
        page = 1;
        persons = null;
        emptyShown = false;
        useCache = false;
        setupAdapter();
    }

    /** handles a failed request. */
    @Override
    public boolean onLoadFailed(int id) {
        AppUtils.updateRetry(getFragmentManager(), this, R.id.list_container, true);
        loading = false;
        // disable loading layout
        hideRefreshing();
        return true;
    }

    /**
     * handles a completed request and detects the end of the list.
     */
    @Override
    public boolean onRequestFinished(int id, boolean hasItems) {
        loading = false;
        // disable loading layout
        hideRefreshing();

        // check end of list
        if (!hasItems && persons.size() % perPage == 0) {
            if (persons.size() == 0) {
                showEmptyState();
            } else {
                // no more pages
                endReached = true;
            }
        }

        // The return value follows hasItems.
        if (hasItems) {
            AppUtils.updateRetry(getFragmentManager(), this, R.id.list_container, false);
            return true;
        } else {
            return false;
        }
    }
}
