package com.dm.doodlestorelibrary;

import com.android.billingclient.api.Purchase;

/**
 * A product sold in the store, known by its SKU. The store calls onPurchaseSuccess once a
 * purchase holding that SKU has been consumed.
 */
public abstract class Goods {
    public final String sku;

    public Goods(String sku) {
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }

    public abstract void onPurchaseSuccess(Purchase purchase);
}
