/*
 * Sends the trimmed text of one field as API request 17, with the user and token added when signed
 * in. A server error is shown on the field and the screen stays open. A success shows a toast and
 * closes; a failed load shows an error toast.
 */
package com.welmenex.irib;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import app.api.ApiRequest;

import com.welmenex.account.AccountUtils;
import com.welmenex.filmaa.R;

import ir.yrajabi.BetterActivity;

import java.util.Map;

import org.json.JSONObject;

/** Sends the user's message to the server. */
public class FeedbackActivity extends BetterActivity implements ApiRequest.ApiCallback {

    public EditText text;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        text = findViewById(R.id.feedback_text);
    }

    public void send(View view) {
        Map<String, String> params = AccountUtils.getUserAndToken(this, null);
        params.put("text", text.getText().toString().trim());
        new ApiRequest(this, params, 17, this, false).send(REQUEST_TAG, false, 0);
    }

    @Override
    public void onResponse(int id, JSONObject response) {
        if (response.has("error")) {
            // The field keeps its text, so the user can correct it and send again.
            text.setError(response.optString("error"));
        } else {
            showToast(R.string.feedback_sent, Toast.LENGTH_SHORT, ToastType.TOAST_INFO);
            finish();
        }
    }

    @Override
    public boolean onLoadFailed(int id) {
        showToast(R.string.profile_network_bad_response, Toast.LENGTH_SHORT, ToastType.TOAST_ERROR);
        return true;
    }
}
