/*
 * Holds one product card's fields, filled by parse from a JSON object; keys missing from the
 * object leave 0, false or an empty string, since that is what the org.json opt getters return.
 */
package app.product.model;

import android.content.Context;

import org.json.JSONObject;

/** A product card of a list. */
public class Product {

    public int id, status, price, placeholderRes;
    public String name, thumbUrl, imdbRate, occupation;
    public boolean isHd;

    public void parse(Context context, JSONObject json) {
        id = json.optInt("id");
        name = json.optString("name");
        thumbUrl = json.optString("thumb");
        status = json.optInt("status");
        price = json.optInt("price");
        imdbRate = json.optString("imdb");
        isHd = json.optBoolean("hd");
        occupation = json.optString("occupation");
    }
}
