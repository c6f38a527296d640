/*
 * Lists categories through request 4. A tap opens CategoryActivity with the tapped item's "id" as
 * the "catID" extra.
 */
package app.core.main.market.category;

import android.content.Intent;

import app.core.main.SimpleListFragment;

import com.welmenex.irib.market.category.CategoryActivity;

import org.json.JSONObject;

/** The categories; a tap lists that category's products. */
public class CategoriesFragment extends SimpleListFragment {

    @Override
    public int requestId() {
        return 4;
    }

    @Override
    public void onItemClick(JSONObject item) {
        // The id is passed as a string; an item without "id" passes an empty string.
        startActivity(new Intent(getActivity(), CategoryActivity.class).putExtra("catID", item.optString("id")));
    }
}
