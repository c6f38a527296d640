/*
 * Binds products to card views in a RecyclerView, choosing the card layout and footer by
 * FooterMode. onCreateViewHolder inflates a priceless layout for PRODUCT_FOOTER_NONE and a footer
 * layout otherwise. onBindViewHolder fills the name, thumbnail, rating and HD badge, plus a price
 * or occupation text in the footer modes. Each CardViewHolder shares the adapter's products list
 * and turns a click into an OnCardClickListener call with the product's id, name and thumbnail
 * URL. In the no-footer mode, a touch listener fades the thumbnail while it is pressed.
 */
package app.product.list;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.UiUtils;
import app.product.model.Product;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.transition.DrawableCrossFadeFactory;
import com.welmenex.filmaa.R;

import java.util.List;

public class ProductCardAdapter extends RecyclerView.Adapter
		<ProductCardAdapter.CardViewHolder> {

	public List<Product> products;
	public FooterMode footerMode;
	public Context context;
	public OnCardClickListener listener;
	public String thumbTransitionName;

	/**
	 * The view passed in is the thumbnail, which already carries the transition name on API 21 and
	 * later when the call is made.
	 */
	public interface OnCardClickListener {
		public void onCardClick(View view, int productId, String productName,
				String imageUrl);
	}

	public static enum FooterMode {
		PRODUCT_FOOTER_NONE, PRODUCT_FOOTER_PRICE, PRODUCT_FOOTER_OCCUPATION
	}

	@Override
	public int getItemCount() {
		return products != null ? products.size() : 0;
	}

	@Override
	@SuppressLint("ClickableViewAccessibility")
	public void onBindViewHolder(ProductCardAdapter.CardViewHolder holder,
			int position) {

		Product p = products.get(position);
		holder.nameView.setText(p.name);
		// Glide loads the thumbnail with a 300 ms cross-fade. The request starts only at into
		// below, after the mode-specific setup.
		RequestBuilder<Drawable> load = Glide.with(context).load(p.thumbUrl);
		DrawableTransitionOptions transOptions = new DrawableTransitionOptions()
				.crossFade(new DrawableCrossFadeFactory.Builder(300).build());
		load.transition(transOptions);

		if (footerMode == FooterMode.PRODUCT_FOOTER_NONE) {
			// Without a footer there is no image placeholder; the name view gets the product's
			// placeholder resource as its background instead.
			holder.nameView.setBackgroundResource(p.placeholderRes);
			load.into(holder.icon);
			holder.itemView
					.setOnTouchListener(new View.OnTouchListener() {
						@Override
						public boolean onTouch(View v, MotionEvent event) {
							return fadeOnTouch(holder, v, event);
						}
					});
		} else {

			if (footerMode == FooterMode.PRODUCT_FOOTER_PRICE) {
				// status above 0 shows the subscribed text with a coin icon. Otherwise the free
				// text is shown and the icon is cleared, which also removes an icon left by a
				// recycled row.
				if (p.status > 0) {
					holder.priceView
							.setText(context.getString(R.string.product_status_subscribed));
					holder.priceView.setCompoundDrawablesWithIntrinsicBounds(
							R.drawable.coins, 0, 0, 0);
				} else {
					holder.priceView
							.setText(context.getString(R.string.product_price_free));
					holder.priceView.setCompoundDrawablesWithIntrinsicBounds(
							0, 0, 0, 0);
				}
			} else if (footerMode == FooterMode.PRODUCT_FOOTER_OCCUPATION) {
				holder.priceView.setText(p.occupation);
			}

			load.placeholder(p.placeholderRes).into(holder.icon);
		}

		// Rating and HD badge are bound in every mode. Setting visibility both ways stops a
		// recycled holder from keeping an old badge.
		UiUtils.bindRating(holder.ratingView, p.imdbRate);

		holder.hdBadge.setVisibility(p.isHd ? View.VISIBLE
				: View.GONE);
	}

	@Override
	public CardViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View v;
		// The layout depends only on footerMode, which is set once in the constructor, so all
		// holders share one layout.
		if (footerMode == FooterMode.PRODUCT_FOOTER_NONE) {
			v = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.products_card_item_priceless, parent, false);
		} else {
			v = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.products_card_item, parent, false);
		}

		return new CardViewHolder(v, listener, products,
				thumbTransitionName);
	}

	public ProductCardAdapter(Context context, List<Product> products,
			OnCardClickListener listener, FooterMode footerMode) {
		this.context = context;
		this.products = products;
		this.listener = listener;
		this.footerMode = footerMode;
		thumbTransitionName = context
				.getString(R.string.transition_product_thumb_image);
	}

	@Override
	public int getItemViewType(int position) {
		// Position 0 reports type 0 and every other position reports 1, so the first card's holder
		// is kept apart from the others when views are recycled.
		switch (position) {
		case 0:
			return 0;
		default:
			return 1;
		}
	}

	public static class CardViewHolder extends RecyclerView.ViewHolder implements
			View.OnClickListener {

		public View itemView;
		public ImageView icon, hdBadge;
		public TextView nameView, priceView, ratingView;
		public List<Product> products;
		public OnCardClickListener listener;
		public String transitionName;

		@SuppressLint("ClickableViewAccessibility")
		public CardViewHolder(View itemView,
				OnCardClickListener mediaClickListener,
				List<Product> products, String transitionName) {
			super(itemView);
			this.products = products;
			this.itemView = itemView;
			icon = itemView.findViewById(R.id.item_icon);
			nameView = itemView.findViewById(R.id.item_name);
			priceView = itemView.findViewById(R.id.item_price);
			ratingView = itemView.findViewById(R.id.item_imdb_rate);
			hdBadge = itemView.findViewById(R.id.item_hd_badge);
			listener = mediaClickListener;
			this.transitionName = transitionName;
			itemView.setOnClickListener(this);
		}

		@Override
		public void onClick(View v) {
			// setTransitionName exists only from API 21, so older devices skip it. The name is set
			// just before the click is reported.
			if (Build.VERSION.SDK_INT >= 21) {
				icon.setTransitionName(transitionName);
			}
			int position = getAdapterPosition();
			// NO_POSITION is returned when the item was removed or the data changed before layout
			// ran; the click is then dropped.
			if (position == RecyclerView.NO_POSITION) {
				return;
			}

			Product product = products.get(position);
			listener.onCardClick(icon, product.id,
					product.name, product.thumbUrl);
		}
	}

	public static boolean fadeOnTouch(CardViewHolder holder, View v,
			MotionEvent event) {
		// Press or hover fades the thumbnail to 10% alpha over 100 ms. Release, cancel, outside
		// touch or hover exit restore full alpha over 400 ms. Any other action returns at once.
		int action = event.getAction();
		ViewPropertyAnimator animator;
		long duration;
		switch (action) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_HOVER_ENTER:
			animator = holder.icon.animate().alpha(0.1f);
			duration = 100;
			break;

		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_OUTSIDE:
		case MotionEvent.ACTION_HOVER_EXIT:
			animator = holder.icon.animate().alpha(1);
			duration = 400;
			break;

		default:
			return false;
		}
		animator.setDuration(duration).start();
		// Returning false leaves the event unconsumed, so the item view still handles it and its
		// click listener still fires.
		return false;
	}
}
