package app.core.main.channels;

import java.util.Map;

/** The channels of type "chType" in the category "chCat". */
public class ChannelCategoryFragment extends ChannelsFragment {

    @Override
    public void fillParams(Map<String, String> params) {
        super.fillParams(params);
        params.put("cat", String.valueOf(getArguments().getInt("chCat")));
    }
}
