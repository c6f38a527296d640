/*
 * Builds one product list from the intent. onCreate takes the ListParams extra, or a blank one,
 * and lays the catID and providerID extras over it. showList then puts a ProductListFragment made
 * by createList into the container. A submitted search goes back through showList, which writes
 * the query into the same params object and swaps in a fresh fragment, so each search keeps the
 * category and provider filters.
 */
package com.welmenex.irib.market.product;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;

import com.welmenex.filmaa.R;
import com.welmenex.irib.market.models.ListParams;

import app.product.list.ProductListFragment;
import ir.yrajabi.BetterActivity;

/**
 * A list screen: the list of the intent's params (a category's with "catID", a provider's with
 * "providerID") under a toolbar whose search field lists what matches the submitted query.
 */
public class ProductsListActivity extends BetterActivity implements SearchView.OnQueryTextListener {

    public ListParams params;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);
        Intent intent = getIntent();
        params = intent.getParcelableExtra("productsParams");
        if (params == null) {
            params = new ListParams();
        }
        // catID / providerID may come as int or String
        if (intent.hasExtra("catID")) {
            params.categoryId = String.valueOf(intent.getExtras().get("catID"));
        }
        if (intent.hasExtra("providerID")) {
            params.providerId = String.valueOf(intent.getExtras().get("providerID"));
        }
        // After a recreation the fragment manager brings back the fragment already in the
        // container, so a new list is added only on the first creation.
        if (savedInstanceState == null) {
            showList(params.query);
        }
    }

    public Fragment createList(String query) {
        params.query = query;
        // Sorting is off and the cache is on unless the intent's productsSortable and
        // productsUseCache extras say otherwise.
        return new ProductListFragment(params, getIntent().getBooleanExtra("productsSortable", false),
                getIntent().getBooleanExtra("productsUseCache", true));
    }

    public void showList(String query) {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, createList(query)).commit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        SearchView searchView = new SearchView(this);
        searchView.setOnQueryTextListener(this);
        MenuItem item = menu.add(R.string.search).setActionView(searchView);
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        if (getIntent().getBooleanExtra("expandSearch", false)) {
            item.expandActionView();
        }
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        showList(query);
        // Returning false leaves the SearchView's own default handling of the submit in place;
        // typing alone never reloads, since onQueryTextChange does nothing.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        return false;
    }
}
