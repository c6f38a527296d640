/*
 * Builds one text view from the fragment's arguments: the teaser, a facts line, the genre and tag
 * names, then the description parsed as HTML. The arguments must be set and hold every key read
 * here.
 */
package app.core.common.product.list;

import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.welmenex.filmaa.R;

import app.UiUtils;
import app.core.common.product.model.ProductDetail;

/** The details tab of a product: teaser, facts, genres and tags, description. */
public class ProductDetailsFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_product_text, container, false);
        Bundle args = getArguments();
        // The facts string is formatted with the year, the length as an int and the IMDb rate.
        String info = getString(R.string.product_details_info, args.getString("productYear"),
                args.getInt("productLength"), args.getString("productImdbRate"));
        if (args.getBoolean("productHasSub"))
            info += " · " + getString(R.string.product_has_sub);
        StringBuilder labels = new StringBuilder();
        // Both lists must be present, since a missing key gives null and the loop would fail; each
        // name is followed by two spaces.
        for (String key : new String[]{"productGenres", "productTags"})
            for (ProductDetail.Label label : args.<ProductDetail.Label>getParcelableArrayList(key))
                labels.append(label.name).append("  ");
        // TextUtils.concat keeps spans, so the HTML description's formatting survives.
        UiUtils.setText(root, R.id.product_text, TextUtils.concat(args.getString("productTeaser"), "\n", info,
                "\n", labels, "\n\n", Html.fromHtml(args.getString("productDesc"))));
        return root;
    }
}
