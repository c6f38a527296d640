package com.welmenex.irib.market.provider;

import com.welmenex.irib.market.product.ProductsListActivity;

/** The products of the provider "providerID" (read by ProductsListActivity). */
public class ProviderActivity extends ProductsListActivity {
}
