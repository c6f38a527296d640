/*
 * Callback that receives a slides JSON array and its time in milliseconds.
 */
package app.core.main.market.home;

import org.json.JSONArray;

public interface SlidesListener {
    void onSlidesLoaded(JSONArray slides, int timeMs);
}
