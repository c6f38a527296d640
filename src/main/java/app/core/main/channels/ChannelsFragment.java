/*
 * Lists channels through request 5, using the "type" taken from the "chType" argument. A tap plays
 * the item's "stream" through UiUtils.play with its name and image.
 */
package app.core.main.channels;

import app.UiUtils;
import app.core.main.SimpleListFragment;

import java.util.Map;

import org.json.JSONObject;

/** The channels of type "chType" (0 TV, 1 radio, 2 webcam); a tap plays the channel. */
public class ChannelsFragment extends SimpleListFragment {

    @Override
    public int requestId() {
        return 5;
    }

    @Override
    public void fillParams(Map<String, String> params) {
        // getInt gives 0 when "chType" is absent, so the TV type is sent by default.
        params.put("type", String.valueOf(getArguments().getInt("chType")));
    }

    @Override
    public void onItemClick(JSONObject item) {
        UiUtils.play(getActivity(), "", item.optString("name"), item.optString("stream"), item.optString("image"),
                null, 0, null, false, false);
    }
}
