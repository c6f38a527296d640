package app.core.common.product.model;

import org.json.JSONObject;

/** Average rating (of 5) and vote count of a product. */
public class Rating {
    public float average;
    public int count;

    public void parse(JSONObject json) {
        average = (float) json.optDouble("average", 0);
        count = json.optInt("count");
    }
}
