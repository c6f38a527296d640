/*
 * Shows a section's product list and starts loading its slides. onViewCreated calls requestSlides,
 * which reads MainActivity's current section, sends request 18 with its lower-case name and
 * returns that name. The name also forms the product list's source "module:<section>". onResponse
 * passes the slides and their time to MainActivity.dispatchSlides. SimpleListFragment reuses
 * requestSlides for its own screens.
 */
package app.core.main.market.home;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import app.api.ApiRequest;
import app.product.list.ProductListFragment;

import com.welmenex.filmaa.R;
import com.welmenex.irib.MainActivity;
import com.welmenex.irib.market.models.ListParams;

import ir.yrajabi.BetterActivity;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

/** The products and slides of MainActivity's current section (movies, clips or main). */
public class HomeFragment extends Fragment implements ApiRequest.ApiCallback {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_home, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        String section = requestSlides(getActivity(), this);
        // Slides are requested on every view creation. The child list is added only on a fresh
        // start, because after recreation the child fragment manager restores the earlier one and
        // a second replace would rebuild it.
        if (savedInstanceState == null) {
            ListParams p = new ListParams();
            // Example: the movies section gives the source "module:movies".
            p.source = "module:" + section;
            getChildFragmentManager().beginTransaction()
                    .replace(R.id.home_products, new ProductListFragment(p, false, true)).commit();
        }
    }

    /** Asks for the slides of MainActivity's current section (SECTION_MOVIES -> "movies"), answered
     * to the callback as request 18; returns that section. */
    public static String requestSlides(Activity activity, ApiRequest.ApiCallback callback) {
        // The cast requires a MainActivity host. substring(8) drops the eight-character "SECTION_"
        // prefix, so SECTION_MOVIES becomes "movies"; every Section name must carry that prefix.
        String section = ((MainActivity) activity).currentSection.name().substring(8).toLowerCase(Locale.US);
        Map<String, String> params = new HashMap<>();
        params.put("section", section);
        new ApiRequest(activity, params, 18, callback, false).send(BetterActivity.REQUEST_TAG, true, 10);
        return section;
    }

    @Override
    public void onResponse(int id, JSONObject response) {
        // A missing "slides" key passes null, and a missing "slidetime" passes 0.
        MainActivity.dispatchSlides(getActivity(), response.optJSONArray("slides"), response.optInt("slidetime"));
    }
}
