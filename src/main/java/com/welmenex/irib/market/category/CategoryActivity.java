package com.welmenex.irib.market.category;

import com.welmenex.irib.market.product.ProductsListActivity;

/** The products of the category "catID" (read by ProductsListActivity). */
public class CategoryActivity extends ProductsListActivity {
}
