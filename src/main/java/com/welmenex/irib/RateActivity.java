/*
 * Lets the user rate the app in an app store. A configured primary store is used directly;
 * otherwise every installed store is collected. With fewer than two candidates it rates in the
 * only store, or without any store, and then finishes. With two or more it shows a list whose rows
 * and clicks both index the parallel marketNames and markets lists.
 */
package com.welmenex.irib;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import app.core.main.Utils;
import app.core.rating.MarketUtils;

import com.welmenex.filmaa.R;

import ir.yrajabi.BetterActivity;

import java.util.ArrayList;

public class RateActivity extends BetterActivity implements AdapterView.OnItemClickListener {

    /**
     * Parallel to markets: entry i is the display name of markets entry i.
     */
    public ArrayList<String> marketNames;
    public ArrayList<MarketUtils.Market> markets;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rate);

        marketNames = new ArrayList<>();
        markets = new ArrayList<>();
        MarketUtils.Market primary = Utils.getStoreMarket();
        if (primary == null) {
            // no specific market was specified, so try to find all installed markets and display them.
            for (MarketUtils.Market market : MarketUtils.Market.values()) {
                if (!MarketUtils.isInstalled(this, market)) {
                    continue;
                }
                // The name and package arrays are indexed by enum ordinal, so their entries must
                // follow the order of the Market constants.
                marketNames.add(getString(MarketUtils.nameResIds[market.ordinal()]));
                markets.add(market);
            }
        } else {
            marketNames.add(getString(MarketUtils.nameResIds[primary.ordinal()]));
            markets.add(primary);
        }

        if (markets.size() < 2) {
            // rate in the only market, or without a market if none, then finish to remove from stack.
            if (!markets.isEmpty()) {
                MarketUtils.rate(this, markets.get(0));
                showToast(R.string.toast_please_wait, Toast.LENGTH_SHORT, BetterActivity.ToastType.TOAST_NONE);
            } else {
                MarketUtils.rateWithoutMarket(this);
            }
            finish();
            return;
        }

        MarketAdapter adapter = new MarketAdapter(this);
        ListView list = findViewById(R.id.rate_markets_list);
        list.setOnItemClickListener(this);
        list.setAdapter(adapter);

    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        MarketUtils.Market market = markets.get(position);
        MarketUtils.rate(this, market);
        showToast(R.string.toast_please_wait, Toast.LENGTH_SHORT, BetterActivity.ToastType.TOAST_NONE);
    }

    public class MarketAdapter extends ArrayAdapter<String> {

        public MarketAdapter(Context context) {
            super(context, R.layout.markets_row, R.id.market_name, marketNames);
        }


        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = super.getView(position, convertView, parent);

            TextView marketName = v.findViewById(R.id.market_name);
            marketName.setText(marketNames.get(position));

            ImageView icon = v.findViewById(R.id.market_logo);
            Drawable ic = null;
            try {
                ic = getPackageManager().getApplicationIcon(MarketUtils.packageNames[markets.get(position).ordinal()]);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            icon.setImageDrawable(ic);

            return v;
        }
    }
}
