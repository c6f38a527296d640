/*
 * Describes one streamable or downloadable file and maps its quality number to a label and an icon
 * through two parallel arrays, both indexed by quality.
 */
package app.product.model;

import com.welmenex.filmaa.R;

import org.json.JSONObject;

/** One stream source or download file of a product. */
public class ProductFile {
    public static final String[] qualityNames = {"Default", "Low quality", "Medium quality", "High quality"};
    public static final int[] qualityIcons = {R.drawable.quality_0, R.drawable.quality_1,
            R.drawable.quality_2, R.drawable.quality_3};

    public int quality;
    public String title, size, url, image;

    public static ProductFile parse(JSONObject json) {
        ProductFile file = new ProductFile();
        // The quality is clamped into the arrays' range, so 7 becomes 3 and -2 becomes 0, and
        // indexing either array with a parsed quality stays in bounds.
        file.quality = Math.max(0, Math.min(json.optInt("quality"), qualityNames.length - 1));
        file.title = json.optString("title");
        file.size = json.optString("size");
        file.url = json.optString("url");
        return file;
    }
}
