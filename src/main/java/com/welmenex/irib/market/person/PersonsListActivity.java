package com.welmenex.irib.market.person;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.welmenex.irib.market.product.ProductsListActivity;

import app.person.ui.PersonListFragment;

/** The persons list screen, with the same search field as the products list. */
public class PersonsListActivity extends ProductsListActivity {

    @Override
    public Fragment createList(String query) {
        Bundle args = new Bundle();
        args.putBoolean("personFullList", true);
        args.putString("search", query);
        Fragment list = new PersonListFragment();
        list.setArguments(args);
        return list;
    }
}
