/*
 * Shows a person's photos in a grid. It fetches the photo URLs from the API when none are held and
 * opens a gallery activity on a tap. The photos list outlives view recreation: refreshAdapter
 * reuses it when it has entries and requests otherwise, while loadData always requests again
 * without allowing cancellation. A response replaces the list's contents and installs a new
 * adapter. Failed or empty outcomes hide the spinner and show the retry or empty-info view.
 */
package app.person.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.welmenex.filmaa.R;
import com.welmenex.irib.market.ImageGalleryActivity;
import com.welmenex.irib.ui.widgets.GridAutofitLayoutManager;

import app.AppUtils;
import app.api.ApiRequest;
import app.api.ListPagerCallback;
import app.common.ContentCategory;
import app.common.RefreshableFragment;
import ir.yrajabi.BetterActivity;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * shows a person's photo gallery.
 */
public class PersonGalleryFragment extends RefreshableFragment implements
        PersonGalleryAdapter.GalleryClickListener,
        ApiRequest.ApiCallback, ListPagerCallback {

    public int personId;
    public ArrayList<String> photos;

    // views
    public RecyclerView recyclerView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // get initial parameters
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Without arguments personId stays 0, and that value is still sent in requests.
            personId = bundle.getInt("personID");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_list_recycler, container, false);

        // init views
        recyclerView = view.findViewById(R.id.base_list);
        recyclerView.setHasFixedSize(false);
        recyclerView.setLayoutManager(new
                GridAutofitLayoutManager(getActivity(), getResources().getInteger(
                    R.integer.person_gallery_photo_width_dips)));

        setupRefreshLayout(view, R.id.swipe_refresh_layout);

        // Runs only after the list and refresh layout are set up, because refreshAdapter installs
        // an adapter and may show the refreshing indicator.
        refreshAdapter();

        return view;
    }


    /** event handler on image gallery click. */
    public void onItemClick(View view, int index) {
        Intent intent = new Intent(getActivity(), ImageGalleryActivity.class);
        Bundle bundle = new Bundle();
        // The whole URL list and the tapped index are handed over, so the gallery opens at the
        // same photo.
        bundle.putStringArrayList("galleryImages", photos);
        bundle.putInt("galleryPosition", index);
        intent.putExtras(bundle);
        startActivity(intent);
    }


    @Override
    public void onResponse(int id, JSONObject jsonObject) {
        // hide loading
        hideRefreshing();
        // extract and load images
        photos.clear();
        // The list is emptied first, so a reload replaces its contents rather than appending. A
        // response without a photos array leaves the grid empty. A parse error midway keeps the
        // entries added before it.
        try {
            JSONArray photosJsonArray = jsonObject.optJSONArray("photos");
            if (photosJsonArray != null) {
                for (int i = 0; i < photosJsonArray.length(); i++) {
                    String thumb = photosJsonArray.getString(i);
                    photos.add(thumb);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // refresh adapter
        recyclerView.setAdapter(new PersonGalleryAdapter(getActivity(), photos, this));
    }

    /**
     * refreshes adapter.
     */
    public final void refreshAdapter() {
        if (photos == null) photos = new ArrayList<>();
        // Entries already held, such as after the view is recreated, are shown without a new
        // request. An empty list triggers a cancellable one.
        if (photos.size() > 0) {
            recyclerView.setAdapter(new PersonGalleryAdapter(getActivity(), photos, this));
            return;
        }
        requestPhotos(true);
    }

    /** requests the person's photos. */
    public void requestPhotos(boolean cancellable) {
        // The spinner shown here is hidden again in onResponse, onLoadFailed or onRequestFinished.
        showRefreshing();

        HashMap<String, String> params = new HashMap<>();
        params.put("person", String.valueOf(personId));

        // make request
        new ApiRequest(getActivity(), params, 12, this, false)
                .send(BetterActivity.REQUEST_TAG, cancellable, 60);
    }

    @Override
    public void loadData() {
        // Passes false so the request is not cancellable, and the current photos stay until the
        // response clears them.
        requestPhotos(false);
    }

    /**
     * On retry, refreshes the adapter or loads data from API.
     */
    @Override
    public void onRetry() {
        // The retry view is removed before refreshAdapter, which requests again whenever the list
        // is still empty.
        AppUtils.removeRetry(getChildFragmentManager());
        refreshAdapter();
    }

    /** handles a failed request. */
    @Override
    public boolean onLoadFailed(int id) {
        hideRefreshing();
        AppUtils.updateRetry(getChildFragmentManager(), this, R.id.list_container, true);
        return true;
    }

    /**
     * handles a completed request, showing the empty state if no photos came back.
     */
    @Override
    public boolean onRequestFinished(int id, boolean hasItems) {
        // disable loading layout
        hideRefreshing();

        if (hasItems) {
            // When items came back, any retry view is cleared. Otherwise the photos empty-info
            // view is shown, and both paths return true.
            AppUtils.updateRetry(getChildFragmentManager(), this, R.id.list_container, false);
            return true;
        }
        AppUtils.showEmptyInfo(getView(), R.id.list_empty_info, ContentCategory.PHOTOS);
        return true;
    }

}
