/*
 * Builds a full-screen, black ViewPager in code over the intent's image URLs. It creates one
 * ImageView per page only when the pager asks for it, and Glide loads each one.
 */
package com.welmenex.irib.market;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.welmenex.filmaa.R;

import java.util.ArrayList;

/** Shows the photos of "galleryImages" in a pager, opened at "galleryPosition". */
public class ImageGalleryActivity extends AppCompatActivity {

    public ArrayList<String> images;
    public ViewPager pager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        images = getIntent().getStringArrayListExtra("galleryImages");
        pager = new ViewPager(this);
        // ViewPager saves and restores its state by view id, so a pager built in code needs one.
        pager.setId(R.id.pager);
        pager.setBackgroundColor(Color.BLACK);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return images.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // Each page's key object is its ImageView itself, so the pager matches views to
                // pages by identity.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView image = new ImageView(ImageGalleryActivity.this);
                Glide.with(ImageGalleryActivity.this).load(images.get(position)).into(image);
                container.addView(image);
                return image;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // Pages far from the current one are dropped from the container, and
                // instantiateItem rebuilds them when they are needed again.
                container.removeView((View) object);
            }
        });
        // ViewPager clamps the position into range, so an index that is too large opens the last
        // photo.
        pager.setCurrentItem(getIntent().getIntExtra("galleryPosition", 0));
        setContentView(pager);
    }
}
