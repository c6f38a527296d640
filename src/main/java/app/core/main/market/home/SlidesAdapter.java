/*
 * A ViewPager adapter that makes one ImageView page per Slide. instantiateItem loads the slide's
 * bg image with Glide over its bgColor, makes a tap open the slide's link through Utils.openUrl,
 * and adds the view to the pager. destroyItem removes the view, and isViewFromObject matches
 * because the view itself serves as the page key.
 */
package app.core.main.market.home;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import app.core.main.Utils;
import app.core.main.market.model.Slide;

import com.bumptech.glide.Glide;

import java.util.List;

public class SlidesAdapter extends PagerAdapter {

    public interface Listener {
    }

    private final Context context;
    /**
     * The given list is held as is; getCount reads its current size, so the pager must be told
     * through notifyDataSetChanged when the list changes.
     */
    private final List<Slide> slides;

    public SlidesAdapter(Context context, List<Slide> slides, Listener listener) {
        this.context = context;
        this.slides = slides;
    }

    @Override
    public int getCount() {
        return slides.size();
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        Slide slide = slides.get(position);
        ImageView view = new ImageView(context);
        // FIT_CENTER shows the whole image, and bgColor fills the margins around it.
        view.setScaleType(ImageView.ScaleType.FIT_CENTER);
        view.setBackgroundColor(slide.bgColor);
        Glide.with(context).load(slide.bg).into(view);
        view.setOnClickListener(v -> Utils.openUrl(context, slide.link));
        // The page has to be added to the container here, since the pager shows what
        // instantiateItem adds.
        container.addView(view);
        // Returning the view itself lets isViewFromObject match pages by identity.
        return view;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }
}
