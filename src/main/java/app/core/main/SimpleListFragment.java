/*
 * Base for plain list screens. onCreateView builds a ListView with a string adapter and sends the
 * subclass's requestId() with parameters from fillParams. It also asks HomeFragment.requestSlides
 * for the current section's slides. onResponse tells the two answers apart by id: 18 goes to
 * MainActivity.dispatchSlides, and any other id appends each "list" entry to items and its "name"
 * to adapter. Subclasses supply requestId and onItemClick, and may override fillParams.
 */
package app.core.main;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import app.api.ApiRequest;
import app.core.main.market.home.HomeFragment;

import com.welmenex.irib.MainActivity;

import ir.yrajabi.BetterActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/** A list of the names of the server's "list" for one request; a tap hands the item to onItemClick. */
public abstract class SimpleListFragment extends Fragment implements ApiRequest.ApiCallback {

    /**
     * Kept in step with adapter: entry i here is row i of the list, because onResponse appends to
     * both together.
     */
    public final List<JSONObject> items = new ArrayList<>();
    public ArrayAdapter<String> adapter;

    public abstract int requestId();

    public abstract void onItemClick(JSONObject item);

    /**
     * Adds nothing by default; subclasses put their query parameters here before the request is
     * sent.
     */
    public void fillParams(Map<String, String> params) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView list = new ListView(getContext());
        list.setNestedScrollingEnabled(true);
        adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1);
        list.setAdapter(adapter);
        // The tapped position indexes items directly, which works only because items and adapter
        // are filled in the same order.
        list.setOnItemClickListener((parent, view, position, id) -> onItemClick(items.get(position)));
        Map<String, String> params = new HashMap<>();
        fillParams(params);
        // requestSlides casts the activity to MainActivity, so this fragment must be hosted there.
        new ApiRequest(getActivity(), params, requestId(), this, false).send(BetterActivity.REQUEST_TAG, true, 60);
        // the section's own slides, as HomeFragment asks for them
        HomeFragment.requestSlides(getActivity(), this);
        return list;
    }

    @Override
    public void onResponse(int id, JSONObject response) {
        // 18 is the id requestSlides sends with, so the slides answer lands here. A subclass whose
        // requestId() were 18 would have its list treated as slides.
        if (id == 18) {
            MainActivity.dispatchSlides(getActivity(), response.optJSONArray("slides"), response.optInt("slidetime"));
            return;
        }
        JSONArray list = response.optJSONArray("list");
        // A response without "list" adds nothing and leaves the list as it was.
        for (int i = 0; list != null && i < list.length(); i++) {
            items.add(list.optJSONObject(i));
            // An entry without "name" shows as an empty row but is still clickable.
            adapter.add(list.optJSONObject(i).optString("name"));
        }
    }
}
