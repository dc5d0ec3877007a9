/*
 * Goods item that, once its purchase is consumed, passes the ad-free flag given at construction to
 * the main activity and then tells the Unity object Platform which SKU succeeded.
 */
package com.yx.boxinghero;

import com.android.billingclient.api.Purchase;
import com.dm.doodlestorelibrary.Goods;
import com.unity3d.player.UnityPlayer;

public class HintGoods extends Goods {
    private String sku;
    private boolean isAdFree;
    private MainActivity mainActivity;


    public HintGoods(MainActivity mainActivity, String sku, boolean isAdFree) {
        super(sku);
        this.mainActivity = mainActivity;
        this.sku = sku;
        this.isAdFree = isAdFree;
    }


    @Override
    public final void onPurchaseSuccess(Purchase purchase) {

        mainActivity.setAdsFree(isAdFree);
        UnityPlayer.UnitySendMessage("Platform", "OnPurchaseSuccess", sku);
    }

}
