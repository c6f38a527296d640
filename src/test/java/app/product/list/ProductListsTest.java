/*
 * Exercises the product lists in ProductsListActivity and the comments tab of ProductActivity
 * against the test server. open starts the list screen with a ListParams extra and the sortable
 * flag, lets the first page arrive and returns the fragment from the container; comments opens a
 * product page on its comments tab. The tests cover paging to a short last page, pull to refresh
 * and the product page cache, answers arriving after a screen stopped or a list was removed, empty
 * states, search, sorting, the retry view and posting a reply.
 */
package app.product.list;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.welmenex.filmaa.R;
import com.welmenex.irib.market.models.ListParams;
import com.welmenex.irib.market.product.ProductActivity;
import com.welmenex.irib.market.product.ProductsListActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import app.api.ApiRequest;
import app.common.ContentCategory;
import app.product.model.Comment;
import app.product.model.Product;
import server.ApiServer;
import testutil.AppTest;

public class ProductListsTest extends AppTest {
    ProductsListActivity activity;

    ProductListFragment open(ListParams p, boolean sortable) {
        activity = Robolectric.buildActivity(ProductsListActivity.class, new Intent(app(), ProductsListActivity.class)
                .putExtra("productsParams", p).putExtra("productsSortable", sortable)).setup().get();
        idle();
        return (ProductListFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    int total() throws Exception {
        return server.data.getJSONArray("products").length();
    }

    @Test
    public void pagesUntilAShortPageAndOpensAProduct() throws Exception {
        ProductListFragment f = open(new ListParams(), false);
        assertEquals(24, f.products.size());
        f.recyclerView.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ProductActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(f.products.get(0).id, next.getIntExtra("productID", 0));
        f.recyclerView.scrollToPosition(23);
        idle();
        // Scrolling to row 23 fetched the rest, which is shorter than a page, so endReached is
        // set; scrolling to the last row afterwards loads nothing more.
        assertEquals(total(), f.products.size());
        assertTrue(f.endReached);
        f.recyclerView.scrollToPosition(total() - 1);
        idle();
        assertEquals(total(), f.products.size());
    }

    @Test
    public void pullToRefreshAsksTheServerAndProductPagesStayCached() throws Exception {
        ProductListFragment f = open(new ListParams(), false);
        f.recyclerView.scrollToPosition(23);
        idle();
        assertEquals(2, f.page);
        server.data.getJSONArray("products").getJSONObject(0).put("name", "Renamed");
        // The refresh listener is read from the SwipeRefreshLayout's private mListener field, so
        // the refresh runs without a swipe gesture.
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(f.refreshLayout, "mListener").onRefresh();
        idle();
        // A refresh starts again from page 1 and asks the server, so the renamed product shows and
        // the spinner is off afterwards.
        assertEquals(1, f.page);
        assertEquals(24, f.products.size());
        assertEquals("Renamed", f.products.get(0).name);
        assertFalse(f.refreshLayout.isRefreshing());

        product(1); // opened again after a rename, the page has its cached answer
        server.data.getJSONArray("products").getJSONObject(0).put("name", "Again");
        assertEquals("Renamed", ((TextView) product(1).findViewById(R.id.product_name)).getText().toString());
    }

    @Test
    public void aListOpenedFromAProductPageFillsAfterThatPageStops() {
        ActivityController<ProductActivity> page = Robolectric.buildActivity(ProductActivity.class,
                new Intent(app(), ProductActivity.class).putExtra("productID", 1)).setup();
        idle();
        List<Runnable> pending = new ArrayList<>();
        // Requests are only queued here, so they can be run after the product page has been paused
        // and stopped.
        ApiRequest.executor = pending::add;
        ProductListFragment f = open(new ListParams(), false);
        page.pause().stop();
        // The list still fills even though its answers arrive after the product page has stopped.
        pending.forEach(Runnable::run);
        idle();
        assertEquals(24, f.products.size());

        ApiRequest.executor = pending::add;
        // Clearing after swapping the executor drops the requests already run above, so only the
        // new list's requests are replayed.
        pending.clear();
        f = open(new ListParams(), false);
        activity.getSupportFragmentManager().beginTransaction().remove(f).commitNow();
        pending.forEach(Runnable::run);
        idle();
        assertEquals(0, f.products.size()); // its answer came after it was removed
    }

    ProductActivity product(int id) {
        ProductActivity a = Robolectric.buildActivity(ProductActivity.class,
                new Intent(app(), ProductActivity.class).putExtra("productID", id)).setup().get();
        idle();
        return a;
    }

    CommentsFragment comments(int product) {
        ProductActivity a = product(product);
        // Index 3 of the product page's pager is the comments tab; the method returns null if no
        // CommentsFragment has been created.
        a.viewPager.setCurrentItem(3);
        idle();
        for (Fragment c : a.getSupportFragmentManager().getFragments())
            if (c instanceof CommentsFragment) return (CommentsFragment) c;
        return null;
    }

    @Test
    public void commentsPageToTheEndOrShowTheEmptyState() {
        CommentsFragment f = comments(1);
        assertEquals(24, f.comments.size());
        f.recyclerView.scrollToPosition(23);
        idle();
        // The second page brings the remaining 6 of 30 comments and ends the list.
        assertEquals(30, f.comments.size());
        assertTrue(f.endReached);

        login("ali", "1234");
        // Product 2 has no comments, so the empty state shows the comments text; its button, with
        // ali logged in, opens the reviewDialog fragment.
        CommentsFragment empty = comments(2);
        assertEmpty(empty.getView(), ContentCategory.COMMENTS);
        empty.getView().findViewById(R.id.list_empty_btn).performClick();
        idle();
        assertNotNull(empty.getParentFragmentManager().findFragmentByTag("reviewDialog"));
    }

    @Test
    public void emptyStatesAndSearch() throws Exception {
        ListParams products = new ListParams(), purchases = new ListParams(), search = new ListParams();
        products.categoryId = "99";
        purchases.purchases = "1";
        search.query = "zzz";
        // Each call opens a new screen, so activity ends up as the search list for zzz.
        assertEmpty(products, ContentCategory.PRODUCTS);
        assertEmpty(purchases, ContentCategory.PURCHASES);
        assertEmpty(search, ContentCategory.SEARCH_RESULT);
        server.data.getJSONArray("products").getJSONObject(0).put("name", "Star zzz");
        ProductListFragment empty = (ProductListFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container);
        // With product 0 renamed to contain zzz, the search now finds exactly that product and
        // hides the empty-state view.
        empty.loadData(); // pull to refresh asks again
        idle();
        assertEquals(1, empty.products.size());
        assertEquals(View.INVISIBLE, empty.getView().findViewById(R.id.list_empty_info).getVisibility());
        activity.onQueryTextSubmit("star");
        idle();
        ProductListFragment f = (ProductListFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container);
        assertFalse(f.products.isEmpty());
        for (Product p : f.products)
            assertTrue(p.name.toLowerCase().contains("star"));
    }

    void assertEmpty(ListParams p, ContentCategory category) {
        assertEmpty(open(p, false).getView(), category);
    }

    void assertEmpty(View v, ContentCategory category) {
        assertEquals(View.VISIBLE, v.findViewById(R.id.list_empty_info).getVisibility());
        // The expected text is the empty_texts entry at the category's ordinal, so the array order
        // must follow the ContentCategory order.
        assertEquals(app().getResources().getStringArray(R.array.empty_texts)[category.ordinal()],
                ((TextView) v.findViewById(R.id.list_empty_text)).getText().toString());
    }

    @Test
    public void sortButtonsReloadPageOneAndRandomSkipsTheCache() throws Exception {
        ProductListFragment f = open(new ListParams(), true);
        // Loading a second page first shows that each sort button goes back to page 1.
        f.loadNextPage();
        idle();
        int[] buttons = {R.id.list_sort_by_time, R.id.list_sort_by_name, R.id.list_sort_by_visits,
                R.id.list_sort_by_production_year};
        // orders[i] is the order value that button i must set: time maps to new, visits to
        // allvisit and production year to recent.
        String[] orders = {"new", "name", "allvisit", "recent"};
        for (int i = 0; i < 4; i++) {
            f.getView().findViewById(buttons[i]).performClick();
            idle();
            assertEquals(orders[i], f.params.order);
            assertEquals(1, f.page);
            assertEquals(24, f.products.size());
        }
        f.sortBy("name");
        idle();
        // Sorted by name, the first row's name comes before the 24th.
        assertTrue(f.products.get(0).name.compareTo(f.products.get(23).name) < 0);
        f.sortBy("random");
        idle();
        // Random sort asks for 96 per page and gets all products in one load.
        assertEquals(96, f.perPage);
        assertEquals(total(), f.products.size());
        server.data.getJSONArray("products").remove(0);
        f.sortBy("random");
        idle();
        // After a product is removed on the server, a second random sort still matches the new
        // total, so that answer did not come from the cache.
        assertEquals(total(), f.products.size());
    }

    @Test
    public void retryViewLoadsOnceTheServerIsBack() throws Exception {
        server.stop();
        ProductListFragment f = open(new ListParams(), false);
        // With the server down, the list shows a retry child fragment and no products.
        Fragment retry = f.getChildFragmentManager().findFragmentByTag("retry");
        assertEquals(0, f.products.size());
        server = ApiServer.start(0);
        // The restarted server may listen elsewhere, so the api_url preference is pointed at its
        // URL before retrying.
        PreferenceManager.getDefaultSharedPreferences(app()).edit().putString("api_url", server.url()).commit();
        retry.getView().findViewById(R.id.list_retry_btn).performClick();
        idle();
        assertEquals(24, f.products.size());
        assertNull(f.getChildFragmentManager().findFragmentByTag("retry"));
    }

    @Test
    public void replyIsPostedAndShownAfterReload() {
        login("ali", "1234");
        CommentsFragment f = comments(1);
        assertEquals(24, f.comments.size());
        int parent = f.comments.get(0).id;
        f.recyclerView.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.comment_reply).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(android.R.id.input)).setText("Me too");
        ((AlertDialog) d).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        f.loadData();
        idle();
        Comment reply = f.comments.get(0);
        assertEquals("Me too", reply.text);
        // After a reload the reply leads the list, and its parent is the comment it answered.
        assertEquals(parent, reply.parent);
    }
}
