/*
 * A dialog fragment with a code field, a result line and a submit button. onCreateView fills the
 * field from the optional "codeToSubmit" argument. submit sends request 10 with the account's user
 * and token parameters plus the code. onResponse or onLoadFailed then writes the outcome into
 * result.
 */
package app.core.main;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import app.api.ApiRequest;

import com.welmenex.account.AccountUtils;
import com.welmenex.filmaa.R;

import ir.yrajabi.BetterActivity;

import java.util.Map;

import org.json.JSONObject;

/** Sends a gift code (preset from "codeToSubmit") to the server and shows its answer. */
public class GiftCodeDialog extends DialogFragment implements ApiRequest.ApiCallback {

    public EditText code;
    public TextView result;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_gift_code, container, false);
        code = view.findViewById(R.id.gift_code);
        result = view.findViewById(R.id.gift_code_result);
        if (getArguments() != null) {
            // Without arguments the field starts empty and the user types the code.
            code.setText(getArguments().getString("codeToSubmit"));
        }
        view.findViewById(R.id.gift_code_submit).setOnClickListener(v -> submit());
        return view;
    }

    public void submit() {
        // Starts from the account's user and token parameters; the code is added to the same map.
        Map<String, String> params = AccountUtils.getUserAndToken(getActivity(), null);
        // trim drops spaces around pasted codes before they are sent.
        params.put("code", code.getText().toString().trim());
        new ApiRequest(getActivity(), params, 10, this, false).send(BetterActivity.REQUEST_TAG, false, 0);
    }

    @Override
    public void onResponse(int id, JSONObject response) {
        // An "error" key wins and its text is shown as is. Otherwise, for example,
        // {"added":5,"credit":20} formats gift_code_added with 5 and 20, and missing numbers
        // become 0.
        result.setText(response.has("error") ? response.optString("error")
                : result.getContext().getString(R.string.gift_code_added, response.optInt("added"), response.optInt("credit")));
    }

    @Override
    public boolean onLoadFailed(int id) {
        // A failed load shows the bad-response message in the same result line.
        result.setText(R.string.profile_network_bad_response);
        return true;
    }
}
