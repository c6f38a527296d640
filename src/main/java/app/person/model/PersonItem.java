/*
 * A person card of a list, filled from a JSON object by parseJson. A missing "id" gives 0, and any
 * other missing key gives an empty string.
 */
package app.person.model;

import android.content.Context;

import org.json.JSONObject;

/** A person card of a list. */
public class PersonItem {

    public int id;
    public String nameFa, nameEn, likes, occupation, imageUrl, itemType;

    public void parseJson(Context context, JSONObject json) {
        id = json.optInt("id");
        nameFa = json.optString("nameFa");
        nameEn = json.optString("nameEn");
        likes = json.optString("likes");
        occupation = json.optString("occupation");
        imageUrl = json.optString("image");
        itemType = json.optString("itemType");
    }
}
