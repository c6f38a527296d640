/*
 * Carries the optional filters of a product list and turns them into request params or into a
 * Parcel. NAMES, values() and createFromParcel list the eleven fields in the same order, and each
 * conversion relies on that order.
 */
package com.welmenex.irib.market.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Map;

/** Filters of a product list; each field that is set goes to the request as a param. */
public class ListParams implements Parcelable {

    public static final String[] NAMES = {"bookmarked", "purchases", "pack", "order", "genre",
            "category", "search", "occupation", "source", "provider", "person"};

    public String bookmarked, purchases, packId, order, genreId, categoryId, query, occupation,
            source, providerId, person;

    public String[] values() {
        return new String[]{bookmarked, purchases, packId, order, genreId, categoryId, query,
                occupation, source, providerId, person};
    }

    public void fillParams(Map<String, String> params) {
        String[] values = values();
        // Only non-null fields are sent; with just person set to "12", params gets the single
        // entry person=12.
        for (int i = 0; i < NAMES.length; i++) {
            if (values[i] != null) {
                params.put(NAMES[i], values[i]);
            }
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Nulls survive inside the string array, so unset filters stay unset after the round trip.
        dest.writeStringArray(values());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ListParams> CREATOR = new Creator<ListParams>() {
        @Override
        public ListParams createFromParcel(Parcel in) {
            String[] v = in.createStringArray();
            ListParams p = new ListParams();
            // Indexes follow the order of values(), so a new field has to be added to NAMES,
            // values() and this method together.
            p.bookmarked = v[0];
            p.purchases = v[1];
            p.packId = v[2];
            p.order = v[3];
            p.genreId = v[4];
            p.categoryId = v[5];
            p.query = v[6];
            p.occupation = v[7];
            p.source = v[8];
            p.providerId = v[9];
            p.person = v[10];
            return p;
        }

        @Override
        public ListParams[] newArray(int size) {
            return new ListParams[size];
        }
    };
}
