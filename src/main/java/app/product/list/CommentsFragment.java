/*
 * Shows a product's comments in a paged grid and lets a logged-in user post replies. onViewCreated
 * calls loadComments, which either rebinds the list it already holds or requests page one through
 * fetchComments. onResponse appends each parsed page to the shared comments list and refreshes the
 * adapter. EndlessRecyclerView then asks for more pages through shouldLoad and loadNextPage,
 * guarded by the loading and endReached flags. loadData resets page, list and cache use for a
 * refresh, and a failure goes to onRequestFinished or onLoadFailed, which show the empty state,
 * mark the end or offer a retry.
 */
package app.product.list;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;

import app.AppUtils;
import app.api.ApiRequest;
import app.api.ListPagerCallback;
import app.common.ContentCategory;
import app.common.RefreshableFragment;
import app.product.model.Comment;
import app.profile.PostLoginAction;

import com.github.yasevich.endlessrecyclerview.EndlessRecyclerView;
import com.welmenex.account.AccountUtils;
import com.welmenex.filmaa.R;
import com.welmenex.irib.market.product.ProductActivity;

import ir.yrajabi.BetterActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class CommentsFragment extends RefreshableFragment implements
		CommentAdapter.OnReplyListener, ApiRequest.ApiCallback, ListPagerCallback,
		EndlessRecyclerView.Pager, View.OnClickListener {

	public EndlessRecyclerView recyclerView;
	public List<Comment> comments;
	/**
	 * page is 1-based: onCreate and loadData set it to 1, and loadNextPage increments it before
	 * each fetch.
	 */
	public int productId, page;
	public boolean loading = false, endReached = false;
	public int perPage = 24;
	public boolean showingEmpty;
	public boolean useCache = true; // false after a pull-to-refresh

	/**
	 * parentId is used as an index into comments, and that comment's id goes into the "comment"
	 * parameter, so it must be a valid position. A user who is not logged in is sent to login with
	 * a post-login action instead, and nothing is sent.
	 */
	public final void postComment(int parentId, Map<String, String> params, int type) {
		if (!AccountUtils.isLoggedIn(getActivity())) {
			AppUtils.openLogin(getActivity(),
					PostLoginAction.POR_WRITE_REVIEW);
			return;
		}
		params.put("comment", String.valueOf(comments.get(parentId).id));
		ApiRequest request = new ApiRequest(getActivity(),
				AccountUtils.getUserAndToken(getActivity(), params), type,
				this, false);
		request.send(BetterActivity.REQUEST_TAG, false, 0);
		BetterActivity.showToast(getActivity(), R.string.review_sending,
				Toast.LENGTH_SHORT, BetterActivity.ToastType.TOAST_NONE);
	}

	@Override
	public boolean onRequestFinished(int type, boolean resultOk) {
		switch (type) {
		case 13:

			// A failed fetch when the count is a multiple of perPage means the last page was full.
			// With perPage 24, 48 comments gives 48 % 24 = 0, so a nonempty list stops paging and
			// an empty one shows the empty state. 30 comments gives 6 and changes nothing.
			if (!resultOk && comments.size() % perPage == 0) {
				if (comments.size() == 0) {
					AppUtils.showEmptyInfoWithButton(getView(), R.id.list_empty_info,
							R.id.list_empty_btn, this,
							ContentCategory.COMMENTS);
					showingEmpty = true;
				} else {
					endReached = true;
				}
			}

			loading = false;
			hideRefreshing();
			break;
		}

		return false;
	}

	@Override
	public void onResponse(int requestId, JSONObject response) {
		switch (requestId) {
		case 13:
			try {
				JSONArray ar = response.getJSONArray("comments");
				for (int i = 0; i < ar.length(); i++) {
					JSONObject obj = ar.getJSONObject(i);
					Comment comment = new Comment();
					comment.parse(getActivity(), obj);
					comments.add(comment);
				}
				// A short page ends paging: 24 items with perPage 24 keeps it going, while 10
				// items ends it.
				endReached = ar.length() < perPage;

			} catch (Exception e) {
				e.printStackTrace();
			}
			// Parse errors are only printed, so items added before the error stay in the list, and
			// the adapter is still refreshed and the loading state cleared.
			recyclerView.getAdapter().notifyDataSetChanged();
			loading = false;
			hideRefreshing();
			break;
		}
	}

	@Override
	public void onRetry() {
		AppUtils.removeRetry(getChildFragmentManager());
		loadComments();
	}

	@Override
	public boolean onLoadFailed(int requestCode) {
		AppUtils.updateRetry(getChildFragmentManager(), this,
				R.id.list_container, true);
		loading = false;
		hideRefreshing();
		return true;
	}

	public void loadComments() {
		if (comments == null) {
			comments = new ArrayList<Comment>();
		}

		// A complete list, or a known empty result, is rebound without a new request, for example
		// when the view is recreated while the fragment keeps its fields.
		if (comments.size() > 0 && endReached) {
			bindAdapter();
		} else if (showingEmpty) {
			bindAdapter();
			AppUtils.showEmptyInfoWithButton(getView(), R.id.list_empty_info,
					R.id.list_empty_btn, this, ContentCategory.COMMENTS);
			showingEmpty = true;
		} else {
			// The adapter wraps the same comments list that onResponse appends to, so
			// notifyDataSetChanged there shows the new items.
			fetchComments(page);
			bindAdapter();
		}
	}

	public final void fetchComments(int page) {
		showRefreshing();
		Map<String, String> params = new HashMap<String, String>();
		params.put("product", String.valueOf(productId));
		params.put("perpage", String.valueOf(perPage));
		params.put("page", String.valueOf(page));
		ApiRequest request = new ApiRequest(getActivity(), params,
				13, this, false);
		request.send(BetterActivity.REQUEST_TAG, useCache, 60);
	}

	public final void bindAdapter() {
		recyclerView.setAdapter(new CommentAdapter(getActivity(), comments,
				this));
	}

	@Override
	public boolean shouldLoad() {
		// Called by EndlessRecyclerView; it blocks a second page request while one is pending or
		// after the last page.
		return !loading && !endReached;
	}

	@Override
	public void loadNextPage() {
		// loading is set before the fetch so that a scroll event arriving meanwhile does not
		// request the same page again.
		loading = true;
		page++;
		fetchComments(page);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View root = inflater.inflate(R.layout.fragment_list_endless_recycler,
				container, false);

		recyclerView = root.findViewById(R.id.base_list);
		recyclerView.setHasFixedSize(true);

		// Integer division halves the span count, so a value of 3 gives 1 column. The lookup makes
		// position 0 fill the whole row and every other item take one span.
		GridLayoutManager lm = new GridLayoutManager(getActivity(),
				getResources().getInteger(R.integer.cards_span_count) / 2);
		lm.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
			@Override
			public int getSpanSize(int position) {
				if (position == 0) {
					return lm.getSpanCount();
				} else {
					return 1;
				}
			}
		});

		recyclerView.setLayoutManager(lm);
		recyclerView.setPager(this);
		setupRefreshLayout(root, R.id.swipe_refresh_layout);
		if(!AppUtils.showsRefreshAndVisits(getContext())){
			disableRefresh();
		}
		return root;
	}

	@Override
	public void loadData() {
		// On refresh the list and empty flag are cleared and the cache is bypassed, so
		// loadComments fetches page 1 again.
		page = 1;
		comments = null;
		showingEmpty = false;
		useCache = false;
		loadComments();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		if (args != null) {
			// getInt returns 0 when the key is missing, so productId stays 0 without a "productID"
			// argument.
			productId = args.getInt("productID");
		}
		page = 1;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		loadComments();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.list_empty_btn:
			// The empty-state button casts the host to ProductActivity, so this fragment must be
			// shown inside that activity.
			if (getActivity() != null) {
				((ProductActivity) getActivity()).openReviewDialog(0);
			}
			break;
		}
	}
}
