/*
 * Binds a list of person items to grid cards. When item types are enabled, it picks between a
 * standard and an alternate card layout from each item's type. Binding fills names, occupation and
 * either likes or a born-today label, then loads the photo with Glide. Every holder keeps the
 * adapter's list and forwards card taps to the listener with the photo view and the item's id,
 * nameFa and image URL.
 */
package app.person.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.welmenex.filmaa.R;

import java.util.List;

import app.UiUtils;
import app.person.model.PersonItem;

/**
 * adapter displaying person cards in a grid, optionally alternating between two layouts.
 */
public class PersonCardAdapter extends RecyclerView.Adapter {

    public Context context;
    public List<PersonItem> persons;
    public PersonClickListener listener;
    public boolean useItemTypes;

    public PersonCardAdapter(Context context, List<PersonItem> persons,
                             boolean useItemTypes, PersonClickListener listener) {
        this.context = context;
        this.persons = persons;
        this.useItemTypes = useItemTypes;
        this.listener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        if (useItemTypes) {
            // this feature is to alternate between layouts.
            try {
                // itemType is parsed as an integer, so "1" gives view type 1. A null or
                // non-numeric value, or any other exception here, falls back to type 0.
                return Integer.valueOf(persons.get(position).itemType);
            } catch (Exception e) {
                return 0;
            }
        } else {
            return 0;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View cardView;
        cardView = LayoutInflater.from(viewGroup.getContext())
                .inflate(i == 0 ? R.layout.person_card_item : R.layout.person_card_item_alt, viewGroup, false);
        // The holder gets the adapter's own list reference, so clicks resolve against the same
        // items that are bound.
        return new PersonCardViewHolder(cardView, listener, persons);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        PersonCardViewHolder cardViewHolder = (PersonCardViewHolder) holder;
        PersonItem person = persons.get(position);

        // item card description
        cardViewHolder.nameFaView.setText(person.nameFa);
        cardViewHolder.nameEnView.setText(person.nameEn);
        // Cards of type 0 show the likes value, and all other types show the born-today string
        // instead.
        cardViewHolder.likesView.setText(holder.getItemViewType() == 0 ? person.likes : context.getString(R.string.person_born_today));
        cardViewHolder.occupationView.setText(person.occupation);

        // image
        try {
            // Image load exceptions are printed and skipped, so the text fields set above stay
            // bound.
            Glide.with(context)
                    .load(person.imageUrl)
                    .apply(UiUtils.personPlaceholder)
                    .into(cardViewHolder.photoView);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public int getItemCount() {
        // A null list is shown as zero items.
        return persons != null ? persons.size() : 0;
    }

    public static class PersonCardViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {

        public List<PersonItem> persons;
        public TextView nameFaView;
        public TextView nameEnView;
        public TextView likesView;
        public TextView occupationView;
        public ImageView photoView;
        public PersonClickListener listener;

        public PersonCardViewHolder(View v, PersonClickListener listener,
                                    List<PersonItem> persons) {
            super(v);
            this.persons = persons;
            photoView = v.findViewById(R.id.person_photo);
            nameFaView = v.findViewById(R.id.person_name_fa);
            nameEnView = v.findViewById(R.id.person_name_en);
            likesView = v.findViewById(R.id.person_likes);
            occupationView = v.findViewById(R.id.person_occupation);
            this.listener = listener;
            v.setOnClickListener(this);
        }

        /**
         * Looks up the item at the holder's current adapter position. It passes the photo view
         * along with that item's id, nameFa and image URL.
         */
        @Override
        public void onClick(View v) {
            // item id
            PersonItem person = persons.get(getAdapterPosition());
            // pass to fragment handler
            listener.onPersonClick(photoView, person.id, person.nameFa, person.imageUrl);
        }

    }

    /** on card item clicked. */
    public interface PersonClickListener {
        /**
         * thumbView is the card's photo view, and title receives the item's nameFa.
         */
        void onPersonClick(View thumbView, int id, String title, String imageUrl);
    }

}
