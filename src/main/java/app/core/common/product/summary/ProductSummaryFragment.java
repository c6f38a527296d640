/*
 * Shows a product's summary text. onCreateView inflates the text layout and sends request 7 for
 * the "productID" argument. onResponse later puts the answer's "summary" into product_text.
 */
package app.core.common.product.summary;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.welmenex.filmaa.R;

import org.json.JSONObject;

import java.util.HashMap;

import app.UiUtils;
import app.api.ApiRequest;
import ir.yrajabi.BetterActivity;

/** The summary tab of a product, asked of the server (request 7). */
public class ProductSummaryFragment extends Fragment implements ApiRequest.ApiCallback {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_product_text, container, false);
        HashMap<String, String> params = new HashMap<>();
        // getInt gives 0 when the "productID" argument is absent, and that 0 is then sent as the
        // product.
        params.put("product", String.valueOf(getArguments().getInt("productID")));
        new ApiRequest(getContext(), params, 7, this, false)
                .send(BetterActivity.REQUEST_TAG, true, 60);
        return root;
    }

    @Override public void onResponse(int id, JSONObject response) {
        // The answer can come back after the view is gone; getView() is then null and the summary
        // is dropped instead of touching a dead layout.
        if (getView() != null)
            UiUtils.setText(getView(), R.id.product_text, response.optString("summary"));
    }
}
