package com.welmenex.irib.market;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.welmenex.filmaa.R;

import ir.yrajabi.BetterActivity;

/**
 * Lists the plans of "purchaseType" (2: credit, else subscription). Billing is a stand-in: no
 * store is present, so a buy attempt always ends unpaid (RESULT_CANCELED).
 */
public class PurchaseActivity extends BetterActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_purchase);
        boolean credit = getIntent().getIntExtra("purchaseType", 0) == 2;
        setTitle(credit ? R.string.purchase_credit_title : R.string.purchase_title);
        ListView plans = findViewById(R.id.purchase_plans);
        plans.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1,
                getResources().getStringArray(credit ? R.array.purchase_credit_plans : R.array.purchase_plans)));
        plans.setOnItemClickListener((parent, view, position, id) -> {
            showToast(R.string.purchase_unpaid, Toast.LENGTH_LONG, ToastType.TOAST_ERROR);
            setResult(RESULT_CANCELED);
            finish();
        });
    }
}
