package app.core.main.channels;

import android.content.Intent;

import app.core.main.SimpleListFragment;

import com.welmenex.irib.player.PlayerActivity;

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
        params.put("type", String.valueOf(getArguments().getInt("chType")));
    }

    @Override
    public void onItemClick(JSONObject item) {
        startActivity(new Intent(getActivity(), PlayerActivity.class)
                .putExtra("streamLink", item.optString("stream"))
                .putExtra("streamImage", item.optString("image"))
                .putExtra("caption", item.optString("name")));
    }
}
