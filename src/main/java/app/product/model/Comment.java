package app.product.model;

import androidx.fragment.app.FragmentActivity;

import app.UiUtils;

import org.json.JSONObject;

/** A comment of a product; parent is the id of the comment it replies to, 0 for none. */
public class Comment {

    public int id, parent;
    public String user, text, date;

    public void parse(FragmentActivity activity, JSONObject json) {
        id = json.optInt("id");
        parent = json.optInt("parent");
        user = json.optString("user");
        text = json.optString("text");
        date = UiUtils.localizeDigits(activity, json.optString("date"));
    }
}
