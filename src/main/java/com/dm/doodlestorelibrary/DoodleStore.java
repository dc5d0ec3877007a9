/*
 * Sells a fixed set of goods through a billing data source. The constructor records the goods and
 * their SKUs, onCreate creates the data source with three callbacks, and buy checks readiness
 * before launching the purchase flow. When a purchase is ready to consume, it goes to the static
 * consume listener or is consumed at once. When consumption finishes, each matching goods item is
 * credited. Before onCreate or after onDestroy, buy, getPrice and consumePurchase do nothing.
 */
package com.dm.doodlestorelibrary;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;

import java.util.List;

public class DoodleStore {
    private static final String TAG = "DoodleStore";
    /**
     * These are copies of billing response codes; of them, only OK is compared here, when buy
     * checks getBillingReportCode.
     */
    int SERVICE_TIMEOUT = -3;
    int FEATURE_NOT_SUPPORTED = -2;
    int SERVICE_DISCONNECTED = -1;
    int OK = 0;
    int USER_CANCELED = 1;
    int SERVICE_UNAVAILABLE = 2;
    int BILLING_UNAVAILABLE = 3;
    int ITEM_UNAVAILABLE = 4;
    int DEVELOPER_ERROR = 5;
    int ERROR = 6;
    int ITEM_ALREADY_OWNED = 7;
    int ITEM_NOT_OWNED = 8;


    /**
     * Local report codes start at 10000, so they cannot clash with the response codes above and
     * share one int return.
     */
    int billingReportCode_NotSetup = 10000;
    int billingReportCode_Disconnect = 10001;
    int billingReportCode_CanNotPurchase = 10002;
    int billingReportCode_NoSkuDetails = 10003;
    int billingReportCode_Null = 10004;

    private BillingDataSource billingDataSource;
    private Goods[] goodsArray;
    private String[] goodsSkus;
    Activity activity;
    String base64EncodedPublicKey;
    /**
     * Both listeners are static, so one listener serves every instance; each callback reads it
     * when it fires, so it may be set before or after onCreate.
     */
    static PurchaseFinishedListener purchaseFinishedListener;
    static InAppBillingStartConsumeListener inAppBillingStartConsumeListener;


    public static void setInAppBillingStartConsumeListener(InAppBillingStartConsumeListener inAppBillingStartConsumeListener) {
        DoodleStore.inAppBillingStartConsumeListener = inAppBillingStartConsumeListener;
    }

    public static void setPurchaseFinishedListener(PurchaseFinishedListener purchaseFinishedListener) {
        DoodleStore.purchaseFinishedListener = purchaseFinishedListener;
    }


    /**
     * Keeps a copy of the goods array and a SKU array at matching indexes; the data source is
     * created with those SKUs.
     */
    public DoodleStore(final String base64EncodedPublicKey, Goods... goods) {
        this.base64EncodedPublicKey = base64EncodedPublicKey;
        goodsArray = goods.clone();
        goodsSkus = new String[goods.length];
        for (int i = 0; i < goods.length; i++) {
            goodsSkus[i] = goods[i].sku;
        }
    }

    /**
     * Must run before any purchase; the activity is kept for launching flows and showing toasts.
     */
    public void onCreate(Activity activity){
        this.activity = activity;
        billingDataSource = BillingDataSource.getInstance(activity.getApplication(), goodsSkus,null, goodsSkus, base64EncodedPublicKey);
        billingDataSource.setListener(onIabPurchaseFinishedListener, onConsumeStartListener, onConsumeFinishedListener);

    }

    BillingDataSource.OnIabPurchaseFinishedListener onIabPurchaseFinishedListener = new BillingDataSource.OnIabPurchaseFinishedListener() {
        @Override
        public void onIabPurchaseFinished(BillingResult result, List<Purchase> purchases) {
            // Without a listener the result is dropped; any code other than OK, a user cancel
            // included, is reported as a failure with the debug message.
            if (purchaseFinishedListener != null) {
                if (result.getResponseCode() == BillingClient.BillingResponseCode.OK)
                    purchaseFinishedListener.onPurchaseSuccess();
                else {
                    purchaseFinishedListener.onPurchaseFail(result.getDebugMessage());
                }
            }
        }
    };

    BillingDataSource.OnConsumeStartListener onConsumeStartListener = new BillingDataSource.OnConsumeStartListener() {
        @Override
        public void onConsumeStart(Purchase purchase) {
            // A set listener takes over and nothing here consumes the purchase, so it must call
            // consumePurchase when ready; otherwise the purchase is consumed at once.
            if (inAppBillingStartConsumeListener != null) {
                inAppBillingStartConsumeListener.onInAppBillingStartConsume(purchase);
            } else
                consumePurchase(purchase);

        }
    };

    public void consumePurchase(Purchase purchase) {
        if (billingDataSource == null) {
            return;
        }
        billingDataSource.doConsumePurchase(purchase);
    }

    BillingDataSource.OnConsumeFinishedListener onConsumeFinishedListener = new BillingDataSource.OnConsumeFinishedListener() {
        @Override
        public void onConsumeFinished(Purchase purchase) {
            // Every goods item whose SKU the purchase lists is credited, so a purchase holding
            // several products credits each of them.
            for (Goods goods : goodsArray) {

                if(purchase.getProducts().contains(goods.getSku())){

                    goods.onPurchaseSuccess(purchase);
                }
            }
        }
    };

    public void buy(Goods goods) {

        buy(goods, "", "");
    }


    /**
     * The purchase flow only starts when getBillingReportCode returns OK. Otherwise the code is
     * logged and shown as a toast.
     */
    public void buy(Goods goods, String developerPayload, String purchaseOption) {
        if (billingDataSource == null) {
            return;
        }
        // Example: setup is complete and details are loaded, but canPurchase is false, so this
        // returns 10002, the toast reads code=10002 and no flow starts.
        int code = getBillingReportCode(goods);
        if (code != OK) {
            complain("Not support, sorry! code=" + code);
            return;
        }
        Log.i(TAG, "start purchase");
        billingDataSource.launchBillingFlow(activity, goods.getSku(), developerPayload, purchaseOption);
    }

    public int getBillingReportCode(Goods goods) {


        if (billingDataSource == null) {
            return billingReportCode_Null;
        }


        // Until setup completes, the code comes from the data source itself.
        if (!billingDataSource.IsBillingSetupComplete()) {

            return billingDataSource.BillingReportCode();

        }

        if (!billingDataSource.hasSkuDetails(goods.getSku())) {

            return billingReportCode_NoSkuDetails;

        }

        // The checks run in this order, so a SKU without details reports 10003 even if it also
        // could not be purchased.
        if (!billingDataSource.canPurchase(goods.getSku())) {

            return billingReportCode_CanNotPurchase;

        }

        return OK;

    }

    public String getPrice(Goods goods) {
        if (billingDataSource == null) {
            return "";
        }

        return billingDataSource.getSkuPrice(goods.getSku());
    }

    public void onResume() {
        if (billingDataSource != null) {
            billingDataSource.resume();
        }
    }


    public interface PurchaseFinishedListener {
        void onPurchaseSuccess();

        void onPurchaseFail(String error);
    }

    public interface InAppBillingStartConsumeListener {
        void onInAppBillingStartConsume(Purchase purchase);
    }

    public void onDestroy() {
        Log.d(TAG, "Destroying DoodleStore");
        if (billingDataSource != null) {
            billingDataSource.destroy();
        }
        // Nulling the reference makes later calls no-ops until onCreate runs again.
        billingDataSource = null;
    }

    void complain(String message) {
        Log.e(TAG, "****Error: " + message);
        alert(message);
    }

    void alert(String message) {

        // Any exception from showing the toast is printed and swallowed, so a failed alert never
        // aborts buy.
        try {
            if (activity != null) {
                Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

}
