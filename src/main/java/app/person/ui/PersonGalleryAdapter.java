/*
 * Shows a list of photo URLs as grid tiles and loads each into its tile with Glide. Tile taps are
 * reported to a listener by position.
 */
package app.person.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.welmenex.filmaa.R;

import java.util.ArrayList;

public class PersonGalleryAdapter extends RecyclerView.Adapter {

    public Context context;
    public ArrayList<String> photos;
    public GalleryClickListener listener;

    public PersonGalleryAdapter(Context context, ArrayList<String> photos,
                                GalleryClickListener listener) {
        this.context = context;
        this.photos = photos;
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View photoView;
        photoView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.person_gallery_photo, parent, false);
        // Every item uses the same photo layout, so viewType is not consulted.
        return new PhotoViewHolder(photoView, listener);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        PhotoViewHolder photoViewHolder = (PhotoViewHolder) holder;
        try {
            // Each list entry is passed directly to Glide as the load source. Load exceptions are
            // printed instead of thrown.
            Glide.with(context)
                    .load(photos.get(position))
                    .into(photoViewHolder.photoView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        // A null list yields zero tiles.
        return photos != null ? photos.size() : 0;
    }

    public static class PhotoViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {

        public ImageView photoView;
        public GalleryClickListener listener;

        public PhotoViewHolder(View v, GalleryClickListener listener) {
            super(v);
            photoView = v.findViewById(R.id.person_photo);
            this.listener = listener;
            // The whole tile view is the click target, not only the image.
            v.setOnClickListener(this);
        }

        /**
         * Reports the tapped view and its current adapter position, leaving the listener to map
         * that position back to its list.
         */
        @Override
        public void onClick(View v) {
            //pass click event to fragment's handler.
            listener.onItemClick(v, getAdapterPosition());
        }

    }

    public interface GalleryClickListener {
        /**
         * position indexes the photo list the adapter was built with.
         */
        void onItemClick(View view, int position);
    }
}
