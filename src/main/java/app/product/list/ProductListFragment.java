/*
 * Shows a paged, optionally sortable grid of product cards built from a ListParams query. onCreate
 * restores the params and flags from arguments or saved state, onCreateView sets up the grid, sort
 * menu and refresh layout, and onViewCreated starts loadProducts. fetchProducts turns the params
 * into request fields. onResponse appends each parsed page to the shared products list, gives each
 * product a random placeholder and refreshes the adapter. EndlessRecyclerView asks for more pages
 * through shouldLoad and loadNextPage, while sortBy and loadData reset the list and page before
 * reloading.
 */
package app.product.list;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.github.clans.fab.FloatingActionMenu;
import com.github.yasevich.endlessrecyclerview.EndlessRecyclerView;
import com.welmenex.account.AccountUtils;
import com.welmenex.filmaa.R;
import com.welmenex.irib.market.models.ListParams;
import com.welmenex.irib.market.product.ProductActivity;
import com.welmenex.irib.ui.widgets.GridAutofitLayoutManager;

import app.AppUtils;
import app.ProfileTabs;
import app.api.ApiRequest;
import app.api.ListPagerCallback;
import app.common.ContentCategory;
import app.common.RefreshableFragment;
import app.product.model.Product;

import ir.yrajabi.BetterActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProductListFragment extends RefreshableFragment implements
		ProductCardAdapter.OnCardClickListener, ApiRequest.ApiCallback, ListPagerCallback,
		EndlessRecyclerView.Pager, View.OnClickListener {

	public EndlessRecyclerView recyclerView;
	public ListParams params;
	public List<Product> products;
	public int page;
	public boolean loading = false, endReached = false;
	public int perPage = 24;
	public boolean sortable;
	/**
	 * useCache comes from the arguments, defaulting to true, and loadData sets it to false.
	 */
	public boolean useCache;
	public FloatingActionMenu sortMenu;
	public Random random;
	public boolean showingEmpty;

	/**
	 * Values travel in the arguments bundle so the framework can recreate the fragment through the
	 * empty constructor, and onCreate can read them back.
	 */
	public ProductListFragment(ListParams params, boolean sortable,
			boolean useCache) {
		Bundle args = new Bundle();
		args.putParcelable("productsParams", params);
		args.putBoolean("productsSortable", sortable);
		args.putBoolean("productsUseCache", useCache);
		setArguments(args);
	}

	public ProductListFragment() {

	}

	@Override
	public boolean onRequestFinished(int type, boolean resultOk) {
		loading = false;
		hideRefreshing();
		// A failure when products.size() is a multiple of perPage, such as 0 or 24 with perPage
		// 24, shows the empty state for 0 and stops paging otherwise.
		if (!resultOk && products.size() % perPage == 0) {
			if (products.size() == 0) {
				showEmptyState();
			} else {
				endReached = true;
			}
		}

		if (resultOk) {
			// On success the retry view is cleared. getChildFragmentManager is called only while
			// the fragment is added; after detach, null is passed instead.
			AppUtils.updateRetry(isAdded() ? getChildFragmentManager() : null, this, R.id.list_container, false);
			return true;
		}

		return false;
	}

	@Override
	public void onResponse(int requestId, JSONObject response) {
		// Responses that arrive after the fragment is removed or detached are dropped before they
		// touch the view or context.
		if (!isAdded()) {
			return;
		}
		try {
			JSONArray ar = response.getJSONArray("list");
			for (int i = 0; i < ar.length(); i++) {
				JSONObject obj = ar.getJSONObject(i);
				Product product = new Product();
				product.parse(getContext(), obj);
				// Each product gets a placeholder picked at random from ProfileTabs.thumbs. random
				// is created in onCreate, before any request is sent.
				product.placeholderRes = ProfileTabs.thumbs[random
						.nextInt(ProfileTabs.thumbs.length)];
				products.add(product);
			}
			// Fewer items than perPage marks the last page: with perPage 24, 24 items keep paging
			// and 10 stop it. Under random ordering perPage is 96 here.
			endReached = ar.length() < perPage;
		} catch (Exception e) {
			e.printStackTrace();
		}
		recyclerView.getAdapter().notifyDataSetChanged();
		loading = false;
		hideRefreshing();
	}

	@Override
	public void onRetry() {
		AppUtils.removeRetry(getChildFragmentManager());
		loadProducts();
	}

	@Override
	public boolean onLoadFailed(int requestCode) {
		AppUtils.updateRetry(isAdded() ? getChildFragmentManager() : null, this, R.id.list_container, true);
		loading = false;
		hideRefreshing();
		return true;
	}

	public void loadProducts() {
		if (products == null) {
			products = new ArrayList<Product>();
		}

		// A complete list, or a known empty result, is shown again without a request, for example
		// when the view is recreated while the fragment keeps its fields.
		if (products.size() > 0 && endReached) {
			bindAdapter();

		} else if (showingEmpty) {
			showEmptyState();
		} else {
			// The adapter is bound over the same products list that onResponse appends to, so
			// notifyDataSetChanged there shows the new items.
			fetchProducts(page, useCache);
			bindAdapter();
		}
	}

	public final void showEmptyState() {
		// A search query takes priority over purchases; otherwise the generic products message is
		// used.
		ContentCategory category = ContentCategory.PRODUCTS;
		if (params.query != null) {
			category = ContentCategory.SEARCH_RESULT;
		} else if (params.purchases != null) {
			category = ContentCategory.PURCHASES;
		}
		AppUtils.showEmptyInfo(getView(),
				R.id.list_empty_info, category);
		showingEmpty = true;
		// sortMenu is assigned in onCreateView only for sortable lists, so it is touched only
		// under this check.
		if (sortable) {
			sortMenu.setVisibility(View.GONE);
		}
	}

	public void bindAdapter() {
		recyclerView.setAdapter(new ProductCardAdapter(getContext(), products,
				this, params.occupation == null ? ProductCardAdapter.FooterMode.PRODUCT_FOOTER_PRICE
						: ProductCardAdapter.FooterMode.PRODUCT_FOOTER_OCCUPATION));
	}

	public final void sortBy(String by) {
		// A missing params object is created so the order can be stored. Clearing products and
		// resetting page makes loadProducts fetch page 1 in the new order.
		if (params == null) {
			params = new ListParams();
		}
		params.order = by;
		products = null;
		page = 1;

		View v = getView();
		// The empty info and sort menu are reset only when a view exists; loadProducts runs either
		// way.
		if (v != null) {
			v.findViewById(R.id.list_empty_info).setVisibility(View.INVISIBLE);
			showingEmpty = false;
			if (sortable) {
				sortMenu.setVisibility(View.VISIBLE);
			}
		}
		loadProducts();
	}

	public final void fetchProducts(int page, boolean cache) {
		
		showRefreshing();
		Map<String, String> params = new HashMap<String, String>();
		if (this.params != null) {
			this.params.fillParams(params);
			// random ordering skips the cache and loads a larger page
			if (this.params.order != null
					&& this.params.order.startsWith("random")) {
				// perPage is a field, so the larger page size stays for later pages and for the
				// end-of-list checks, even after another order is chosen.
				cache = false;
				perPage = 96;
			}
		}
		params.put("perpage", String.valueOf(perPage));
		params.put("page", String.valueOf(page));

		params.put("imdb", "1");
		// User and token fields are added to the request parameters, which are sent as request
		// type 1.
		ApiRequest request = new ApiRequest(getActivity(),
				AccountUtils.getUserAndToken(getActivity(), params), 1, this, false);
		request.send(BetterActivity.REQUEST_TAG, cache, 10);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		if (args != null) {
			params = args.getParcelable("productsParams");
			sortable = args.getBoolean("productsSortable", false);
			useCache = args.getBoolean("productsUseCache", true);
			try {
				// Lists whose source begins with "module:" are never sortable. The empty catch
				// also covers params or source being null.
				if (params.source.startsWith("module:")) {
					sortable = false;
				}
			} catch (Exception e) {
			}
		}
		if (savedInstanceState != null) {
			// Saved state overrides the arguments, so an order chosen with sortBy survives
			// recreation.
			params = savedInstanceState.getParcelable("productsParams");
		}
		page = 1;
		random = new Random();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		loadProducts();
	}

	@Override
	public void onCardClick(View view, int productID, String productName,
			String thumbImageUrl) {
		Intent intent = new Intent(getActivity(), ProductActivity.class);
		intent.putExtra("productID", productID);
		intent.putExtra("productName", productName);
		intent.putExtra("productThumbImage", thumbImageUrl);
		startActivity(intent);
	}

	@Override
	public boolean shouldLoad() {
		return !loading && !endReached;
	}

	@Override
	public void loadNextPage() {
		// loading is set before the fetch so that the pager does not ask for the same page again
		// while it is pending.
		loading = true;
		page++;
		fetchProducts(page, useCache);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_list_endless_recycler,
				container, false);

		recyclerView = root.findViewById(R.id.base_list);
		recyclerView.setHasFixedSize(true);
		GridAutofitLayoutManager lm = new GridAutofitLayoutManager(
				getActivity(), getResources().getInteger(
						R.integer.product_card_width_dips));
		recyclerView.setLayoutManager(lm);
		recyclerView.setPager(this);

		// Sort buttons and the menu are wired only for sortable lists, and showEmptyState and
		// sortBy rely on sortMenu being set in that case.
		if (sortable) {
			root.findViewById(R.id.list_sort_by_time).setOnClickListener(this);
			root.findViewById(R.id.list_sort_by_name).setOnClickListener(this);
			root.findViewById(R.id.list_sort_by_visits).setOnClickListener(this);
			root.findViewById(R.id.list_sort_by_production_year)
					.setOnClickListener(this);
			sortMenu = root.findViewById(R.id.list_sort_menu);
			sortMenu.setVisibility(View.VISIBLE);
			sortMenu.setClosedOnTouchOutside(true);
		}

		setupRefreshLayout(root, R.id.swipe_refresh_layout);
		if(!AppUtils.showsRefreshAndVisits(getContext())){
			disableRefresh();
		}
		return root;
	}

	@Override
	public void loadData() {
		// On refresh the cache is skipped from now on, and the list, page and empty info are
		// reset. getView() must be non-null when this runs.
		page = 1;
		useCache = false;
		products = null;
		showingEmpty = false;
		getView().findViewById(R.id.list_empty_info).setVisibility(View.INVISIBLE);

		loadProducts();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Saving params keeps the current order, which sortBy writes into params.
		outState.putParcelable("productsParams", params);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onClick(View v) {
		// Only the sort buttons are handled, and the order keys sent are "new", "name", "allvisit"
		// and "recent".
		if (!sortable) {
			return;
		}
		switch (v.getId()) {
		case R.id.list_sort_by_time:
			sortBy("new");
			break;

		case R.id.list_sort_by_name:
			sortBy("name");
			break;

		case R.id.list_sort_by_visits:
			sortBy("allvisit");
			break;

		case R.id.list_sort_by_production_year:
			sortBy("recent");
			break;
		}

		// On a sortable list the menu closes with animation after any click.
		sortMenu.close(true);
	}

}
