/*
 * The send button posts the product id, the rounded star count and the text as request 16, with
 * the params passed through AccountUtils.getUserAndToken. The button stays disabled while the
 * request is in flight, which blocks duplicate sends. An answer with an "error" key shows that
 * message and re-enables the button. Any other answer makes the host ProductActivity fetch the
 * product again and closes the dialog.
 */
package app.core.common.product.list;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.welmenex.account.AccountUtils;
import com.welmenex.filmaa.R;
import com.welmenex.irib.market.product.ProductActivity;
import com.willy.ratingbar.ScaleRatingBar;

import org.json.JSONObject;

import java.util.HashMap;

import app.api.ApiRequest;
import ir.yrajabi.BetterActivity;

/** Stars and a text about a product, sent to the server (request 16); the page then reloads its rating. */
public class ReviewDialogFragment extends DialogFragment implements ApiRequest.ApiCallback {
    private View sendButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.dialog_review, container, false);
        ScaleRatingBar ratingBar = root.findViewById(R.id.review_rating);
        EditText text = root.findViewById(R.id.review_text);
        // The arguments must hold "initialRate" and "productID".
        ratingBar.setRating(getArguments().getFloat("initialRate"));
        sendButton = root.findViewById(R.id.review_send);
        sendButton.setOnClickListener(v -> {
            HashMap<String, String> params = new HashMap<>();
            params.put("product", String.valueOf(getArguments().getInt("productID")));
            // Math.round rounds half up: 3.5 stars sends 4 and 2.4 sends 2.
            params.put("rate", String.valueOf(Math.round(ratingBar.getRating())));
            params.put("text", text.getText().toString());
            sendButton.setEnabled(false);
            // No cache and 0 minutes makes ApiRequest delete cached answers before posting. The
            // tag and this context let cancelAll drop the reply.
            new ApiRequest(getContext(), AccountUtils.getUserAndToken(getContext(), params), 16, this, false)
                    .send(BetterActivity.REQUEST_TAG, false, 0);
        });
        return root;
    }

    /**
     * The host activity must be a ProductActivity, or the cast fails on a successful answer.
     */
    @Override public void onResponse(int id, JSONObject response) {
        if (response.has("error")) {
            Toast.makeText(getContext(), response.optString("error"), Toast.LENGTH_LONG).show();
            sendButton.setEnabled(true);
            return;
        }
        ((ProductActivity) getActivity()).fetchProduct(false);
        dismiss();
    }

    /**
     * Re-enables the button so the user can retry; send ignores the returned value.
     */
    @Override public boolean onLoadFailed(int id) {
        sendButton.setEnabled(true);
        return false;
    }
}
