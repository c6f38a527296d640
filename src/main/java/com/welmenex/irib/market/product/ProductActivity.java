/*
 * Shows one catalogue product. onCreate fills a provisional header from the intent and sends two
 * requests: a product request (type 2) and a ratings request (type 14). onResponse then fills the
 * header, badges, tabs and menu once the product arrives. The product field stays null until the
 * first response, and the pager adapter, menu and most click handlers read it, so the tabs are
 * built only from that response. Actions that need an account go to login with request code 100.
 * The chosen PostLoginAction comes back as a result code, is stored as an intent extra, survives
 * recreate() and is replayed once after the product reloads.
 */
package com.welmenex.irib.market.product;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.GranularRoundedCorners;
import com.google.android.material.appbar.AppBarLayout;
import com.welmenex.account.AccountUtils;
import com.welmenex.filmaa.R;
import com.welmenex.irib.App;
import com.welmenex.irib.market.FullImageActivity;
import com.welmenex.irib.market.category.CategoryActivity;
import com.welmenex.irib.market.models.ListParams;
import com.welmenex.irib.market.provider.ProviderActivity;
import com.welmenex.irib.ui.TabbedActivity;
import com.willy.ratingbar.ScaleRatingBar;

import ir.yrajabi.BetterActivity;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import app.AppUtils;
import app.api.ApiRequest;
import app.core.common.network.ApiRequestQueue;
import app.ProfileTabs;
import app.UiUtils;
import app.core.common.image.transform.BlurTransformation;
import app.core.common.product.model.ProductDetail;
import app.product.model.ProductFile;
import app.core.common.product.model.Rating;
import app.core.common.product.list.DownloadAdapter;
import app.product.list.FileListAdapter;
import app.core.common.product.list.ProductDetailsFragment;
import app.product.list.ProductListFragment;
import app.core.common.product.list.ReviewDialogFragment;
import app.product.list.CommentsFragment;
import app.core.common.product.summary.ProductSummaryFragment;
import app.profile.PostLoginAction;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every API result arrives through onResponse, onRequestFinished or onLoadFailed, keyed by request
 * type: 2 is the product, 14 the ratings, and 28 and 29 add and remove a favorite.
 */
public class ProductActivity extends TabbedActivity implements View.OnClickListener, ApiRequest.ApiCallback, DownloadAdapter.Listener {
    /**
     * Comes from the "productID" extra, or from an app link's id query parameter, which takes
     * precedence; it is 0 when the link id is missing or not a number.
     */
    public int productId;
    /**
     * Null until the first onResponse, which creates it with only productId; the type 2 response
     * then fills it through parse.
     */
    public ProductDetail product;
    /**
     * Read from the "productThumbImage" extra and used only for the provisional header in
     * onCreate.
     */
    public String thumbImage;
    /**
     * favorite is read from the "favorit" key of the product response and picks the bookmark icon;
     * showAd is passed on to the details tab.
     */
    public boolean favorite, showAd;
    /**
     * Holds whichever list dialog, sources or downloads, was opened last, so the source click
     * listener and onStop can dismiss it.
     */
    public AlertDialog dialog;
    /**
     * Set from the "actionAfterLogin" extra, cleared at the start of every activity result, and
     * cleared again after it is replayed in the type 2 response.
     */
    public PostLoginAction pendingAction;

    public ImageView thumbView;
    public TextView toolbarTitle;
    /**
     * Kept in a field so that a refetch can remove the previous listener before adding one built
     * with the newly measured halfRange.
     */
    public AppBarLayout.OnOffsetChangedListener titleFader;

    /**
     * Only the id and name are put in the intent, so onCreate reads null for the thumbnail and
     * post-login action extras when started this way.
     */
    public static void launch(Context context, int productId, String productName) {
        Intent productIntent = new Intent(context, ProductActivity.class);
        productIntent.putExtra("productID", productId);
        productIntent.putExtra("productName", productName);
        context.startActivity(productIntent);
    }

    /**
     * Builds the tab fragments from the product field, so it must only be created after a type 2
     * response has been parsed, as onResponse does.
     */
    public class ProductPagerAdapter extends FragmentPagerAdapter {

        public ProductPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment;
            Bundle bundle = new Bundle();
            switch (position) {
                case 0:
                // Any position outside 1 to 3 falls through to the details tab as well.
                default:
                    fragment = new ProductDetailsFragment();

                    bundle.putString("productName", product.title);
                    bundle.putString("productTeaser", product.teaser);
                    bundle.putInt("productLength", product.length);
                    // Years shorter than four characters are shown as "-": "" or "95" become "-",
                    // while "1995" is kept.
                    String shownYear = product.year.length() < 4 ? "-" : product.year;
                    bundle.putString("productYear", shownYear);
                    bundle.putString("productDesc", product.description);
                    bundle.putString("productImdbRate", product.imdbRate);
                    bundle.putBoolean("productHasSub", product.hasSubtitles);
                    bundle.putBoolean("productShowAd", showAd);
                    bundle.putParcelableArrayList("productGenres", product.genres);
                    bundle.putParcelableArrayList("productTags", product.tags);
                    break;
                case 1:
                    fragment = new ProductSummaryFragment();
                    bundle.putInt("productID", productId);
                    break;
                case 2:
                    fragment = new ProductListFragment();
                    ListParams listParams = new ListParams();
                    // A pack lists its own items by pack id; any other product lists random
                    // products from its first genre.
                    if (product.isPack) {
                        listParams.packId = String.valueOf(product.id);
                    } else {
                        listParams.order = "random";
                        // With an empty or null genre list the lookup throws, and the catch falls
                        // back to the product's category, so listParams then carries categoryId
                        // instead of genreId.
                        try {
                            listParams.genreId = product.genres.get(0).id;
                        } catch (Exception e) {
                            listParams.categoryId = product.categoryId;
                        }
                    }
                    bundle.putParcelable("productsParams", listParams);
                    break;
                case 3:
                    fragment = new CommentsFragment();
                    bundle.putInt("productID", productId);
                    break;
            }
            fragment.setArguments(bundle);
            return fragment;
        }

        @Override
        public int getCount() {
            // The tab count comes from the product tab list for packs too, while getPageTitle
            // picks titles from the pack list when isPack is set.
            return ProfileTabs.PRODUCT_TABS.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return getString(product.isPack ? ProfileTabs.PACK_TABS[position] : ProfileTabs.PRODUCT_TABS[position]);
        }
    }

    // Purchase and star
    // -----------------------------------------------------------------------------------------------------------------

    public final void openPaymentDialog() {
        // Request code 101 returns through onActivityResult, which refetches the product so the
        // price and purchase state reflect the payment.
        util.PurchaseUtils.startPurchase(this, 0, 101);
    }

    /**
     * Sends the product request (type 2) with the user and token added, and the ratings request
     * (type 14) without them. Both are tagged with REQUEST_TAG so onStop cancels them. showLoader
     * applies only to the product request; the ratings request passes true.
     */
    public final void fetchProduct(boolean showLoader) {
        // Hide buttons and ask for latest ratings
        findViewById(R.id.product_buttons_layout).setVisibility(View.INVISIBLE);

        HashMap<String, String> params = new HashMap<>();
        params.put("product", String.valueOf(productId));

        new ApiRequest(this, AccountUtils.getUserAndToken(this, params), 2,
                this, findViewById(R.id.progress_view))
                .send(BetterActivity.REQUEST_TAG, showLoader, 10);

        new ApiRequest(this, params, 14, this, false)
                .send(BetterActivity.REQUEST_TAG, true, 360);
    }

    /**
     * The checks run in order: login, then price, then pack, then sources. A logged-out user is
     * sent to login with POR_WATCH_PRODUCT, and the watch is replayed after the reload.
     */
    public final void watchProduct() {

        // User authorization
        if (!AccountUtils.isLoggedIn(this)) {
            AppUtils.openLoginForResult(this, PostLoginAction.POR_WATCH_PRODUCT, null, 100);
            return;
        }

        // A priced, unpurchased product that is not a pack and has a stream URL goes straight to
        // the player with the final flag true. Without a stream URL, or as a pack, it opens the
        // purchase flow instead.
        if (product.price > 0 && !product.purchased) {
            if (!product.streamUrl.isEmpty() && !product.isPack) {
                UiUtils.play(this, String.valueOf(product.id), product.title,
                        product.streamUrl, product.imageUrl, product.channel, 0, product.subtitleUrl,
                        product.length > 2 && !product.fullChannel, true);
                return;
            }
            openPaymentDialog();
            return;
        }

        // Packs have no playable sources of their own, so a guide message is shown instead.
        if (product.isPack) {
            BetterActivity.showMessageDialog(this,
                    0, R.string.product_pack_guide, R.string.dialog_ok, 0, 0,
                    null, null, null, true);
            return;
        }

        chooseSource(product.sources);
    }

    /**
     * newValue picks request type 28 when true and 29 when false. Both responses call
     * fetchProduct(false), which reloads the favorite flag and, through invalidateOptionsMenu, the
     * bookmark icon.
     */
    public final void toggleFavorite(boolean newValue) {

        // User authorization
        if (!AccountUtils.isLoggedIn(this)) {
            AppUtils.openLoginForResult(this,
                    PostLoginAction.POR_FAVORITE_PRODUCT, null, 100);
            return;
        }

        HashMap<String, String> params = new HashMap<>();
        params.put("product", String.valueOf(productId));

        ApiRequest request = new ApiRequest(this, AccountUtils.getUserAndToken(this, params),
                newValue ? 28 : 29,
                this, false);
        request.send(BetterActivity.REQUEST_TAG, false, 10);
    }

    /**
     * Same player call as the stream branch of watchProduct, but with the chosen source's URL and
     * size and the final flag false.
     */
    public final void playSource(ProductFile source) {
        String id = String.valueOf(product.id);
        UiUtils.play(this, id, product.title, source.url, product.imageUrl,
                product.channel, source.size, product.subtitleUrl,
                product.length > 2 && !product.fullChannel, false);
    }

    /**
     * Both start callbacks stamp the product image onto the file before handing it to the download
     * controller together with the fragment manager.
     */
    @Override public void onDownloadStarted(ProductFile fileToDownload) {
        fileToDownload.image = product.imageUrl;
        App.getDownloadController().startDownload(getSupportFragmentManager(), fileToDownload, null);
    }

    @Override
    public void onDownloadRequested(ProductFile fileToDownload) {
        fileToDownload.image = product.imageUrl;

        App.getDownloadController().startDownload(getSupportFragmentManager(), fileToDownload, null);
    }

    @Override public void onDownloadRemoved(ProductFile fileToRemove) {
        App.getDownloadController().removeDownload(fileToRemove);
    }

    @Override public void onDownloadFinished(ProductFile readyFile) {}

    /**
     * Its signature matches DialogInterface.OnClickListener, so onClick can pass it as a method
     * reference to the login-to-download dialog; POR_NONE means nothing is replayed after login.
     */
    public void openLoginForResult(DialogInterface dialog, int which) {
        AppUtils.openLoginForResult(this, PostLoginAction.POR_NONE, null, 100);
    }

    /**
     * prevRating becomes the dialog's "initialRate" argument; every caller in this class passes 0.
     */
    public void openReviewDialog(float prevRating) {

        // User authorization
        if (!AccountUtils.isLoggedIn(this)) {
            AppUtils.openLoginForResult(this,
                    PostLoginAction.POR_WRITE_REVIEW, null, 100);
            return;
        }

        ReviewDialogFragment rateDialog = new ReviewDialogFragment();
        rateDialog.setStyle(DialogFragment.STYLE_NO_TITLE, R.style.DialogTheme_NoTitle);

        Bundle reviewParams = new Bundle();
        reviewParams.putInt("productID", productId);
        reviewParams.putFloat("initialRate", prevRating);
        rateDialog.setArguments(reviewParams);

        // Shown with the tag "reviewDialog" through the support fragment manager.
        rateDialog.show(getSupportFragmentManager(), "reviewDialog");
    }

    // Views and callbacks
    // -----------------------------------------------------------------------------------------------------------------

    public final void bindHeader(String title, String image) {
        // Called twice: from onCreate with the intent's name and thumbnail, and from the type 2
        // response with the fetched title and thumbUrl, which overwrite the first values.
        UiUtils.setText(findViewById(R.id.product_name), title);

        // toolbarTitle is only looked up in the type 2 response, so the call from onCreate skips
        // this step.
        if (toolbarTitle != null)
            toolbarTitle.setText(title);

        thumbView = findViewById(R.id.product_image_small);
        // A tap opens the full image through onClick, which ignores the tap until the product has
        // loaded.
        thumbView.setOnClickListener(this);
        // Each Glide load has its own try block, so a failure on the thumbnail does not stop the
        // blurred background from loading.
        try {
            // GranularRoundedCorners takes top-left, top-right, bottom-right and bottom-left
            // radii, so only the top-right corner is rounded, by 16 pixels.
            Glide.with(this).load(image).placeholder(R.color.transparent).fitCenter()
                    .transform(new GranularRoundedCorners(0f, 16f, 0f, 0f)).into(thumbView);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        try {
            ImageView headerBg = findViewById(R.id.product_header_bg);
            // The background uses the same image, centre-cropped first and then blurred.
            Glide.with(this).load(image).placeholder(R.color.transparent)
                    .transform(new MultiTransformation<>(new CenterCrop(), new BlurTransformation(16, 2)))
                    .into(headerBg);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Receives either the parsed ratings or an empty Rating when the ratings request failed, so
     * the rating row appears in both cases.
     */
    public final void showRating(Rating rating) {
        findViewById(R.id.product_rating_layout).setVisibility(View.VISIBLE);

        ScaleRatingBar ratingBar = findViewById(R.id.product_overall_rating);
        // The bar receives the average divided by 5; an average of 4.0 sets 0.8.
        ratingBar.setRating(rating.average / 5);
        ratingBar.setVisibility(View.VISIBLE);
        findViewById(R.id.product_rating_layout).setOnClickListener(this);

        // A count below 1 shows the no-rating text. Otherwise the format string gets the average
        // and count, formatted with the US locale so the digits are Western before localizeDigits
        // converts them.
        String ratingDetail = (rating.count < 1) ? getString(R.string.product_no_rating):
                UiUtils.localizeDigits(this, String.format(Locale.US,
                    getString(R.string.product_rating),
                    rating.average, rating.count));
        UiUtils.setText(findViewById(R.id.product_rating_count), ratingDetail);

        // Prompt user to rate this
        if (rating.count == 0 && productId % 3 == 2)
            showTapTarget(this, ratingBar, R.string.showcase_product_rate, "product_rate");
    }

    /**
     * One source plays at once and several open a picker; an empty list does nothing.
     */
    public final void chooseSource(List<ProductFile> sources) {
        if (sources.size() == 1) {
            playSource(sources.get(0));
            return;
        }

        if (sources.size() > 1) {
            // The listener reads the dialog field, which is assigned below before the dialog is
            // shown, so it is set by the time an item is tapped.
            AdapterView.OnItemClickListener itemClickListener = (parent, view, position, id) -> {
                dialog.dismiss();
                playSource((ProductFile) parent.getItemAtPosition(position));
            };
            @SuppressLint("InflateParams")
            View dialogView = getLayoutInflater()
                    .inflate(R.layout.base_list, null);
            ListView sourcesList = dialogView.findViewById(R.id.base_list);
            TextView title = dialogView.findViewById(R.id.list_title);

            // We have a list. Load it.
            sourcesList.setAdapter(new FileListAdapter(this, sources));
            sourcesList.setOnItemClickListener(itemClickListener);

            title.setText(R.string.product_play_select);

            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.DialogTheme);
            builder.setView(dialogView);
            // Stored in the field so the item listener and onStop can dismiss it.
            dialog = builder.create();
            dialog.show();
        }
    }

    // Activity life cycle and events
    // -----------------------------------------------------------------------------------------------------------------

    @Override public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product);
        setTitle("");

        // With no extras, productName stays "" and thumbImage stays "". If the extras lack the
        // thumbnail key, getString returns null instead.
        String productName = "";
        thumbImage = "";
        Bundle intentExtras = getIntent().getExtras();
        if (intentExtras != null) {
            productId = intentExtras.getInt("productID");
            productName = intentExtras.getString("productName");
            thumbImage = intentExtras.getString("productThumbImage");
            // Present only when the activity was recreated after a login that asked for a
            // follow-up action.
            pendingAction = (PostLoginAction) intentExtras.get("actionAfterLogin");
        }

        // An app link's id overrides the extra. A missing or non-numeric value, such as "abc",
        // makes Integer.valueOf throw, and productId becomes 0.
        Uri appLink = getIntent().getData();
        if (appLink != null) {
            String idParam = appLink.getQueryParameter("id");
            try {
                productId = Integer.valueOf(idParam);
            } catch (NumberFormatException ex) {
                productId = 0;
            }
        }

        // We even prefill extra details while product is loading
        bindHeader(productName, thumbImage);

        // Fetch product from server
        fetchProduct(true);

        // Listen to the download controller
        App.getDownloadController().subscribe(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Cancels the requests sent with REQUEST_TAG: both fetchProduct requests and the favorite
        // requests. It also closes any source or download list dialog.
        ApiRequestQueue.cancelAll(this, BetterActivity.REQUEST_TAG);
        if (dialog != null && dialog.isShowing())
            dialog.dismiss();
    }

    @Override public void onResponse(int requestCode, JSONObject response) {
        // The ratings response can arrive before the product response, so product is created here
        // with only the id, and the type 2 case fills it later.
        if (product == null)
            product = new ProductDetail(productId);

        switch (requestCode) {
            case 14:
                // If the rates object is missing or malformed, the empty Rating is shown as it
                // stands.
                Rating rates = new Rating();
                try {
                    JSONObject ratesJson = response.getJSONObject("rates");
                    rates.parse(ratesJson);
                } catch (JSONException jsException) {
                    jsException.printStackTrace();
                }
                showRating(rates);
                break;
            case 28:
            case 29:
                // A favorite change refetches the product without the loader, to pick up the new
                // favorite flag.
                fetchProduct(false);
                break;
            case 2:
                try {
                    JSONObject productJson = response.getJSONObject("product");
                    // streamPolicy defaults to "all" when absent. The fields read after parse use
                    // opt methods, so missing keys become false or "" rather than throwing.
                    product.parse(this, productJson,
                            response.optString("streamPolicy", "all"));
                    favorite = response.optBoolean("favorit");
                    showAd = response.optBoolean("showAd");
                    product.buyType = response.optString("buy_type");
                    product.fullChannel = response.optBoolean("fullChannel");
                    response.getJSONArray("chPr").length();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Get support for collapsing toolbar

                View decor = getWindow().getDecorView();
                View rootLayout = decor.getRootView();
                // Everything below, including tab setup and the post-login replay, runs only when
                // the decor view yields a root view.
                if (rootLayout != null) {
                    AppBarLayout appBar = findViewById(R.id.appbar);
                    if (appBar != null) {
                        toolbarTitle = appBar.findViewById(R.id.toolbar_product_name);

                        // halfRange is half of the scroll range measured when the product arrives.
                        // While the bar is less than halfway collapsed the title stays hidden. Past
                        // that point alpha rises linearly: with range 400 and halfRange 200, offset
                        // -300 gives |−100|/400*2 = 0.5, and full collapse at -400 gives 1.0.
                        final int halfRange = appBar.getTotalScrollRange()/2;
                        // a refetch swaps the previous listener for one with the new halfRange
                        appBar.removeOnOffsetChangedListener(titleFader);
                        appBar.addOnOffsetChangedListener(titleFader =
                            (appBarLayout, verticalOffset) -> {
                                if (verticalOffset > -halfRange)
                                    toolbarTitle.setAlpha(0f);
                                else {
                                    float offsetAlpha = (float) Math.abs(verticalOffset + halfRange) / appBarLayout.getTotalScrollRange();
                                    toolbarTitle.setAlpha(offsetAlpha * 2f);
                                }
                            });
                    }

                    // Take care of header
                    bindHeader(product.title, product.thumbUrl);

                    // Display category
                    String category = product.category;
                    // The listener is attached only here, after parsing, so the category case in
                    // onClick can read product without a null check.
                    TextView categoryView = rootLayout.findViewById(R.id.product_category);
                    UiUtils.setText(categoryView, category);
                    categoryView.setOnClickListener(this);

                    // If it is HD, show HD badge
                    findViewById(R.id.product_hd_badge)
                            .setVisibility(product.hd ? View.VISIBLE : View.GONE);

                    // Visit count
                    if (AppUtils.showsRefreshAndVisits(this)) {
                        // Visits are grouped in the US format before digit localization; 12345
                        // becomes "12,345".
                        String visitsText = getString(R.string.product_visits_count) + " " +
                                UiUtils.localizeDigits(this, String.format(Locale.US, "%,d", product.visits));
                        UiUtils.setText(rootLayout.findViewById(R.id.product_visits), visitsText);
                    }

                    // Show action buttons
                    findViewById(R.id.product_buttons_layout).setVisibility(View.VISIBLE);

                    // Assign a pager adapter to navigate freely
                    ProductPagerAdapter pagerAdapter = new ProductPagerAdapter(getSupportFragmentManager());
                    // A new adapter is built on each product response. Packs open on the third
                    // tab, which lists the pack's items.
                    setupTabs(pagerAdapter, R.layout.tab_light);
                    if (product.isPack) {
                        viewPager.setCurrentItem(2);
                    }

                    // Rebuilds the menu now that product is set, so onCreateOptionsMenu inflates
                    // it and picks the bookmark icon from favorite.
                    invalidateOptionsMenu();

                    // Do we have an action to perform after login? (e.g. watch)
                    if (pendingAction == null)
                        break;

                    // Taken once: a later reload must not replay it.
                    PostLoginAction action = pendingAction;
                    pendingAction = null;
                    getIntent().removeExtra("actionAfterLogin");
                    // Replays the action chosen before login, now that product is loaded and the
                    // login check passes.
                    switch (action) {
                        case POR_FAVORITE_PRODUCT:
                            toggleFavorite(true);
                            break;
                        case POR_WATCH_PRODUCT:
                            watchProduct();
                            break;
                        case POR_WRITE_REVIEW:
                            openReviewDialog(0);
                            break;
                        default:
                            break;
                    }
                }
                break;
        }
    }

    /**
     * Until the product arrives the menu stays empty, so share and favorite cannot be used before
     * product exists.
     */
    @Override public boolean onCreateOptionsMenu(Menu menu) {
        if (product == null)
            return true;

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.product, menu);

        MenuItem favoriteIcon = menu.findItem(R.id.action_favorite_product);
        favoriteIcon.setIcon((favorite) ? R.drawable.ic_action_bookmark_filled
                : R.drawable.ic_action_bookmark_empty);

        return true;
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The share text joins the formatted title and original name, a product link carrying
            // the id, and the description with its HTML markup removed by Html.fromHtml.
            case R.id.action_share_product:
                String shareText = getString(R.string.product_share_text,
                        product.title, product.originalName);
                shareText += "http://video-shop.example/product/?id=" + product.id;
                shareText += "\n\n" + Html.fromHtml(product.description);
                app.core.main.Utils.shareText(this, shareText);
                // Logs the share with the product title and a "product/" path built from the id.
                AppUtils.logEvent(analytics, "PRODUCT", product.title, "product/"+product.id);
                return true;
            case R.id.action_favorite_product:
                toggleFavorite(!favorite);
                return true;
            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Returns false in every case. A failed product request shows the retry button; a failed
     * ratings request shows an empty Rating so the rating row still appears.
     */
    @Override public boolean onRequestFinished(int requestType, boolean gotValidData) {
        switch (requestType) {
            case 2:
                if (!gotValidData)
                    findViewById(R.id.product_retry_btn).setVisibility(View.VISIBLE);
                break;
            case 14:
                if (!gotValidData)
                    showRating(new Rating());
                break;
        }
        return false;
    }

    /**
     * Only a product request (type 2) shows the retry button; the other request types fail
     * silently.
     */
    @Override public boolean onLoadFailed(int requestType) {
        // If it isn't a product fetch request don't show this nagging crap
        if (requestType == 2)
            findViewById(R.id.product_retry_btn).setVisibility(View.VISIBLE);

        return false;
    }

    /**
     * pendingAction is cleared first, so an action from the extras is not replayed after an
     * unrelated result.
     */
    @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        pendingAction = null;
        switch (requestCode) {
            case 100:
                // resultCode 1 maps to the first PostLoginAction constant, 2 to the second, and so
                // on. RESULT_OK (-1) and RESULT_CANCELED (0) skip the replay. recreate() makes
                // onCreate read the stored extra again.
                if (resultCode >= 1) {
                    PostLoginAction action = PostLoginAction.values()[resultCode-1];
                    getIntent().putExtra("actionAfterLogin", action);
                    recreate();
                }
                break;
            case 101:
                // Refetches after the purchase flow returns, whatever the result code, so a
                // completed payment is reflected.
                fetchProduct(false);
                break;
            case 102:
                // Opens the payment flow only when that activity reports RESULT_OK.
                if (resultCode == Activity.RESULT_OK) {
                    openPaymentDialog();
                }
                break;
        }
    }

    @Override public void onClick(View v) {
        // Cases that open another activity fill this intent and break to startActivity at the end;
        // every other case returns early.
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.product_image_small:
                // Taps on the thumbnail before the product loads are ignored.
                if (product == null)
                    return;
                intent.setClass(this, FullImageActivity.class);
                intent.putExtra("url", product.imageUrl);
                intent.putExtra("caption", product.title);
                ActivityOptionsCompat options = ActivityOptionsCompat
                        .makeSceneTransitionAnimation(this, thumbView, getString(R.string.transition_product_thumb_image));
                ContextCompat.startActivity(this, intent, options.toBundle());
                return;
            case R.id.product_rating_layout:
                openReviewDialog(0);
                return;
            case R.id.product_watch_btn:
                watchProduct();
                return;
            case R.id.product_category:
                intent.setClass(this, CategoryActivity.class);
                intent.putExtra("catID", product.categoryId);
                break;
            case R.id.product_download_btn:
                // Check for login
                if (!AccountUtils.isLoggedIn(this)) {
                    BetterActivity.showMessageDialog(this, 0, R.string.dialog_login_needed_to_download, R.string.dialog_cancel,
                            R.string.dialog_login_to_download, 0, null, this::openLoginForResult, null, true);
                    return;
                }

                // Check if user has bought it
                if (product.price > 0 && !product.buyType.equals("product")) {
                    openPaymentDialog();
                    return;
                }

                // Show download list options and take one

                List<ProductFile> dlItems = product.downloadFiles;
                // The adapter's timer is cancelled and purged when the dialog is dismissed,
                // whether by the user or by onStop.
                DownloadAdapter adapter = new DownloadAdapter(dlItems, this);
                @SuppressLint("InflateParams")
                View dialogView = getLayoutInflater()
                        .inflate(R.layout.list_rv_titled, null);
                RecyclerView itemsList = dialogView.findViewById(R.id.base_list);
                TextView title = dialogView.findViewById(R.id.list_title);

                // We have a list. Load it.
                LinearLayoutManager manager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
                itemsList.setLayoutManager(manager);
                itemsList.setHasFixedSize(true);
                itemsList.setAdapter(adapter);

                title.setText(R.string.product_dl_select);

                AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.DialogTheme);
                builder.setView(dialogView);
                dialog = builder.create();
                dialog.setOnDismissListener(dialogInterface -> {
                    adapter.timer.cancel();
                    adapter.timer.purge();
                });
                dialog.show();
                return;
            case R.id.product_provider:
                intent.setClass(this, ProviderActivity.class);
                // Opens the provider screen with "ProductPage" as its providerRef.
                intent.putExtra("providerID", product.providerId);
                intent.putExtra("providerRef", "ProductPage");
                break;
            case R.id.product_retry_btn:
                // The retry button hides itself and refetches with the loader; the type 2 failure
                // paths show it again if this attempt fails too.
                v.setVisibility(View.GONE);
                fetchProduct(true);
                return;
            default:
                return;
        }
        startActivity(intent);
    }
}
