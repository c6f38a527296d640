/*
 * Lists genres through request 3. A tap opens ProductsListActivity with a ListParams whose genreId
 * is the tapped item's id, under the extra "productsParams".
 */
package app.core.main.market.home;

import android.content.Intent;

import app.core.main.SimpleListFragment;

import com.welmenex.irib.market.models.ListParams;
import com.welmenex.irib.market.product.ProductsListActivity;

import org.json.JSONObject;

/** The genres; a tap lists that genre's products. */
public class GenresFragment extends SimpleListFragment {

    @Override
    public int requestId() {
        return 3;
    }

    @Override
    public void onItemClick(JSONObject item) {
        ListParams p = new ListParams();
        p.genreId = item.optString("id");
        // Passing ListParams through putExtra requires it to be Serializable or Parcelable.
        startActivity(new Intent(getActivity(), ProductsListActivity.class).putExtra("productsParams", p));
    }
}
