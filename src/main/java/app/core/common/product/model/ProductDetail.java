/*
 * Holds one product's page data, filled from a server JSON object by parse. The constructor only
 * sets the id, and parse keeps that id when the JSON has no "id" key. Missing keys leave empty
 * strings, zero or false, because the opt getters supply those defaults. The "genres" and "tags"
 * arrays become Label lists through labels, and the "sources" and "files" arrays become
 * ProductFile lists through files. Label is Parcelable, so genres and tags can travel in a Parcel.
 */
package app.core.common.product.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import app.product.model.ProductFile;

/** A product as the product page shows it (answer of request 2). */
public class ProductDetail {

    /** A genre or a tag: an id to list by, and a name to show. */
    public static class Label implements Parcelable {
        public String id, name;

        Label(String id, String name) {
            this.id = id;
            this.name = name;
        }

        @Override public int describeContents() {
            return 0;
        }

        @Override public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(id);
            dest.writeString(name);
        }

        public static final Creator<Label> CREATOR = new Creator<Label>() {
            @Override public Label createFromParcel(Parcel in) {
                // Reads id before name, the order writeToParcel writes them; reading them the
                // other way round would swap the two values.
                return new Label(in.readString(), in.readString());
            }

            @Override public Label[] newArray(int size) {
                return new Label[size];
            }
        };
    }

    public int id, length, price;
    public long visits;
    public String title = "", teaser, year = "", description = "", imdbRate, streamUrl = "", imageUrl,
            thumbUrl, channel, subtitleUrl, buyType = "", category, categoryId, originalName, providerId;
    public boolean hasSubtitles, isPack, purchased, fullChannel, hd;
    public ArrayList<Label> genres = new ArrayList<>(), tags = new ArrayList<>();
    public List<ProductFile> sources = new ArrayList<>(), downloadFiles = new ArrayList<>();

    public ProductDetail(int id) {
        this.id = id;
    }

    /** streamPolicy "all" offers every source; any other policy only the first. */
    public void parse(Context context, JSONObject json, String streamPolicy) {
        // The constructor's id is the fallback here, so a response without "id" keeps the id the
        // object was created with.
        id = json.optInt("id", id);
        title = json.optString("name");
        originalName = json.optString("originalName");
        teaser = json.optString("teaser");
        length = json.optInt("length");
        year = json.optString("year");
        description = json.optString("description");
        imdbRate = json.optString("imdb");
        hasSubtitles = json.optBoolean("subtitles");
        isPack = json.optBoolean("pack");
        price = json.optInt("price");
        purchased = json.optBoolean("purchased");
        streamUrl = json.optString("stream");
        imageUrl = json.optString("image");
        thumbUrl = json.optString("thumb");
        channel = json.optString("channel");
        subtitleUrl = json.optString("subtitle");
        category = json.optString("category");
        categoryId = json.optString("categoryId");
        providerId = json.optString("provider");
        hd = json.optBoolean("hd");
        visits = json.optLong("visits");
        genres = labels(json.optJSONArray("genres"));
        tags = labels(json.optJSONArray("tags"));
        // Example: policy "hd" with three sources keeps only a one-element subList view of the
        // parsed list, while "all" keeps all three. A null policy also counts as not "all".
        sources = files(json.optJSONArray("sources"));
        if (!"all".equals(streamPolicy) && sources.size() > 1)
            sources = sources.subList(0, 1);
        downloadFiles = files(json.optJSONArray("files"));
    }

    private static ArrayList<Label> labels(JSONArray array) {
        ArrayList<Label> list = new ArrayList<>();
        // A missing or non-array key gives an empty list, never null, so callers can loop over
        // genres and tags without checks.
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject o = array.optJSONObject(i);
            // Each element yields its "id" and "name" as strings, empty when a key is absent.
            list.add(new Label(o.optString("id"), o.optString("name")));
        }
        return list;
    }

    private static List<ProductFile> files(JSONArray array) {
        List<ProductFile> list = new ArrayList<>();
        // Each element is handed to ProductFile.parse. A null array returns an empty list, so
        // sources and downloadFiles stay non-null after parse.
        for (int i = 0; array != null && i < array.length(); i++)
            list.add(ProductFile.parse(array.optJSONObject(i)));
        return list;
    }
}
