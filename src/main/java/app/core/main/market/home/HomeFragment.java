package app.core.main.market.home;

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
        // SECTION_MOVIES -> "movies"
        String section = ((MainActivity) getActivity()).currentSection.name().substring(8).toLowerCase(Locale.US);
        if (savedInstanceState == null) {
            ListParams p = new ListParams();
            p.source = "module:" + section;
            getChildFragmentManager().beginTransaction()
                    .replace(R.id.home_products, new ProductListFragment(p, false, true)).commit();
        }
        Map<String, String> params = new HashMap<>();
        params.put("section", section);
        new ApiRequest(getActivity(), params, 18, this, false).send(BetterActivity.REQUEST_TAG, true, 10);
    }

    @Override
    public void onResponse(int id, JSONObject response) {
        MainActivity.dispatchSlides(getActivity(), response.optJSONArray("slides"), response.optInt("slidetime"));
    }
}
