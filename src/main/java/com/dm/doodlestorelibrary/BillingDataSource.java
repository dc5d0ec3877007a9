/*
 * Keeps one Play Billing client for the app and loads product details and owned purchases from it.
 * The constructor starts the connection. onBillingSetupFinished then queries details for both SKU
 * lists and calls resume, which routes owned in-app purchases through onPurchasesUpdated, the same
 * path as new purchases. A purchase there reaches the consume-start listener only when it is
 * purchased, its signature checks against the key, and it holds an auto-consume SKU. Its SKUs then
 * wait in waitingToConsume until doConsumePurchase succeeds. destroy ends the client and clears
 * the singleton.
 */
package com.dm.doodlestorelibrary;

import android.app.Activity;
import android.app.Application;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * One shared connection to Play Billing: it loads the product details of the known SKUs and the
 * purchases already owned, and hands verified auto-consume purchases on to be consumed.
 */
public class BillingDataSource implements PurchasesUpdatedListener, BillingClientStateListener {
    private static final String TAG = "BillingDataSource";
    /**
     * The single instance. getInstance creates it once, and destroy sets it back to null.
     */
    private static BillingDataSource sInstance;

    private final BillingClient billingClient;
    private final String[] inappSkus;
    private final String[] subscriptionSkus;
    /**
     * Kept as a List so onPurchasesUpdated can test overlap with Collections.disjoint.
     */
    private final List<String> autoConsumeSkus;
    private final String base64PublicKey;
    // Play Billing calls back on the main thread, so these need no locking.
    private final Map<String, ProductDetails> skuDetails = new HashMap<>();
    /**
     * SKUs of verified purchases handed to the consume-start listener whose consume has not yet
     * returned OK. canPurchase refuses them meanwhile.
     */
    private final Set<String> waitingToConsume = new HashSet<>();
    private boolean setupComplete;
    /**
     * 10000 until setup reports, then the setup response code, and 10001 after a disconnect.
     * BillingReportCode exposes it.
     */
    private int reportCode = 10000;
    private OnIabPurchaseFinishedListener purchaseFinishedListener;
    private OnConsumeStartListener consumeStartListener;
    private OnConsumeFinishedListener consumeFinishedListener;

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(BillingResult result, List<Purchase> purchases);
    }

    public interface OnConsumeStartListener {
        void onConsumeStart(Purchase purchase);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase);
    }

    /**
     * Synchronized so two callers cannot build two clients. Once the instance exists, every
     * argument is ignored until destroy runs.
     */
    public static synchronized BillingDataSource getInstance(Application application, String[] inappSkus,
            String[] subscriptionSkus, String[] autoConsumeSkus, String base64PublicKey) {
        if (sInstance == null) {
            sInstance = new BillingDataSource(application, inappSkus, subscriptionSkus, autoConsumeSkus, base64PublicKey);
        }
        return sInstance;
    }

    private BillingDataSource(Application application, String[] inappSkus, String[] subscriptionSkus,
            String[] autoConsumeSkus, String base64PublicKey) {
        this.inappSkus = inappSkus;
        this.subscriptionSkus = subscriptionSkus;
        this.autoConsumeSkus = Arrays.asList(autoConsumeSkus);
        this.base64PublicKey = base64PublicKey;
        // The library's builder requires enablePendingPurchases. Passing this as listener routes
        // purchase results to onPurchasesUpdated.
        billingClient = BillingClient.newBuilder(application).setListener(this).enablePendingPurchases().build();
        // The result arrives later in onBillingSetupFinished. Until then setupComplete is false,
        // skuDetails is empty, and launchBillingFlow and resume do nothing.
        billingClient.startConnection(this);
    }

    public void setListener(OnIabPurchaseFinishedListener purchaseFinishedListener,
            OnConsumeStartListener consumeStartListener, OnConsumeFinishedListener consumeFinishedListener) {
        this.purchaseFinishedListener = purchaseFinishedListener;
        this.consumeStartListener = consumeStartListener;
        this.consumeFinishedListener = consumeFinishedListener;
    }

    @Override
    public void onBillingSetupFinished(BillingResult result) {
        reportCode = result.getResponseCode();
        // Any code other than OK leaves setup incomplete and skips the queries below.
        setupComplete = reportCode == BillingClient.BillingResponseCode.OK;
        Log.d(TAG, "onBillingSetupFinished: " + reportCode + " " + result.getDebugMessage());
        if (setupComplete) {
            queryProductDetails(inappSkus, BillingClient.ProductType.INAPP);
            queryProductDetails(subscriptionSkus, BillingClient.ProductType.SUBS);
            // Fetches purchases owned from earlier sessions so unconsumed ones still reach the
            // consume path.
            resume();
        }
    }

    @Override
    public void onBillingServiceDisconnected() {
        // resume and IsBillingSetupComplete report not ready until onBillingSetupFinished reports
        // OK again. Details already loaded stay in skuDetails.
        setupComplete = false;
        reportCode = 10001;
    }

    private void queryProductDetails(String[] skus, String type) {
        // A null or empty list sends no query, for example the null subscription list the store
        // test passes.
        if (skus == null || skus.length == 0) {
            return;
        }
        List<QueryProductDetailsParams.Product> products = new ArrayList<>();
        for (String sku : skus) {
            products.add(QueryProductDetailsParams.Product.newBuilder().setProductId(sku).setProductType(type).build());
        }
        billingClient.queryProductDetailsAsync(QueryProductDetailsParams.newBuilder().setProductList(products).build(),
                (result, detailsList) -> {
                    // A failed query leaves the map as it was. A repeated query replaces entries
                    // by product id.
                    if (result.getResponseCode() == BillingClient.BillingResponseCode.OK && detailsList != null) {
                        for (ProductDetails details : detailsList) {
                            skuDetails.put(details.getProductId(), details);
                        }
                    }
                });
    }

    public boolean IsBillingSetupComplete() {
        return setupComplete;
    }

    public int BillingReportCode() {
        return reportCode;
    }

    public boolean hasSkuDetails(String sku) {
        return skuDetails.containsKey(sku);
    }

    public boolean canPurchase(String sku) {
        // False until details have loaded and while a purchase of this SKU waits to be consumed.
        return hasSkuDetails(sku) && !waitingToConsume.contains(sku);
    }

    /**
     * Uses the one-time offer's price for in-app products. Otherwise it uses the first pricing
     * phase of the first subscription offer. It returns "" when details are unknown or no offer
     * exists.
     */
    public String getSkuPrice(String sku) {
        ProductDetails details = skuDetails.get(sku);
        if (details == null) {
            return "";
        }
        if (details.getOneTimePurchaseOfferDetails() != null) {
            return details.getOneTimePurchaseOfferDetails().getFormattedPrice();
        }
        ProductDetails.SubscriptionOfferDetails offer = firstSubscriptionOffer(details);
        return offer == null ? "" : offer.getPricingPhases().getPricingPhaseList().get(0).getFormattedPrice();
    }

    private static ProductDetails.SubscriptionOfferDetails firstSubscriptionOffer(ProductDetails details) {
        List<ProductDetails.SubscriptionOfferDetails> offers = details.getSubscriptionOfferDetails();
        return offers == null || offers.isEmpty() ? null : offers.get(0);
    }

    /**
     * Does nothing if the SKU's details have not loaded. Only subscription products have offers,
     * so only they get an offer token. The outcome arrives in onPurchasesUpdated.
     */
    public void launchBillingFlow(Activity activity, String sku, String developerPayload, String purchaseOption) {
        ProductDetails details = skuDetails.get(sku);
        if (details == null) {
            return;
        }
        BillingFlowParams.ProductDetailsParams.Builder product = BillingFlowParams.ProductDetailsParams.newBuilder()
                .setProductDetails(details);
        ProductDetails.SubscriptionOfferDetails offer = firstSubscriptionOffer(details);
        if (offer != null) {
            product.setOfferToken(offer.getOfferToken());
        }
        BillingFlowParams.Builder flow = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(Collections.singletonList(product.build()));
        // An empty payload or option is left off the flow rather than set as an empty id.
        if (!TextUtils.isEmpty(developerPayload)) {
            flow.setObfuscatedAccountId(developerPayload);
        }
        if (!TextUtils.isEmpty(purchaseOption)) {
            flow.setObfuscatedProfileId(purchaseOption);
        }
        billingClient.launchBillingFlow(activity, flow.build());
    }

    public void doConsumePurchase(final Purchase purchase) {
        ConsumeParams params = ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
        // Only an OK result clears the waiting SKUs and notifies the finish listener. On any other
        // code nothing changes.
        billingClient.consumeAsync(params, (result, token) -> {
            if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                // Removes every product of the purchase, not just the auto-consume ones.
                waitingToConsume.removeAll(purchase.getProducts());
                if (consumeFinishedListener != null) {
                    consumeFinishedListener.onConsumeFinished(purchase);
                }
            }
        });
    }

    public void resume() {
        if (!setupComplete) {
            return;
        }
        // Queries only in-app purchases. The results go through onPurchasesUpdated, so the
        // purchase listener also sees owned purchases.
        billingClient.queryPurchasesAsync(
                QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build(),
                this::onPurchasesUpdated);
    }

    @Override
    public void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {
        // The listener sees every result, including errors and a null list, before any filtering.
        if (purchaseFinishedListener != null) {
            purchaseFinishedListener.onIabPurchaseFinished(result, purchases);
        }
        if (result.getResponseCode() != BillingClient.BillingResponseCode.OK || purchases == null) {
            return;
        }
        for (Purchase purchase : purchases) {
            // For example, a purchased ["noads"] with auto-consume SKUs ["noads"] and a valid
            // signature passes. A pending purchase, a bad signature or no shared SKU skips it.
            if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED
                    || !verifyPurchase(base64PublicKey, purchase.getOriginalJson(), purchase.getSignature())
                    || Collections.disjoint(purchase.getProducts(), autoConsumeSkus)) {
                continue;
            }
            // Marked before the listener runs, so canPurchase is already false while consumption
            // is under way.
            waitingToConsume.addAll(purchase.getProducts());
            if (consumeStartListener != null) {
                consumeStartListener.onConsumeStart(purchase);
            }
        }
    }

    /**
     * True only when the signature is a SHA1withRSA signature of the JSON under the given key.
     */
    static boolean verifyPurchase(String base64PublicKey, String signedData, String signature) {
        // No verification is attempted without both a key and a signature.
        if (TextUtils.isEmpty(base64PublicKey) || TextUtils.isEmpty(signature)) {
            Log.w(TAG, "Purchase not verified: no key or signature");
            return false;
        }
        try {
            PublicKey key = KeyFactory.getInstance("RSA")
                    .generatePublic(new X509EncodedKeySpec(Base64.decode(base64PublicKey, Base64.DEFAULT)));
            Signature verifier = Signature.getInstance("SHA1withRSA");
            verifier.initVerify(key);
            // String.getBytes uses the platform default charset, which is UTF-8 on Android.
            verifier.update(signedData.getBytes());
            return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (Exception e) {
            Log.w(TAG, "Purchase not verified: " + e);
            return false;
        }
    }

    /**
     * Ends the connection and clears the singleton. The next getInstance then builds a new client
     * with its new arguments.
     */
    public void destroy() {
        billingClient.endConnection();
        sInstance = null;
    }
}
