/*
 * Tests the store under Robolectric. One test buys without a Play Store. One feeds a consumed
 * purchase straight to the store's finish listener. One runs BillingDataSource.onPurchasesUpdated
 * with a purchase signed by a fresh RSA key next to a tampered copy.
 */
package com.dm.doodlestorelibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.yx.boxinghero.DoodlePreferences;
import com.yx.boxinghero.HintGoods;
import com.yx.boxinghero.MainActivity;
import com.yx.boxinghero.MainActivityTest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DoodleStoreTest {
    /**
     * A purchase of the noads SKU. The third test signs these exact bytes.
     */
    private static final String NOADS_JSON = "{\"orderId\":\"GPA.1\",\"packageName\":\"com.yx.boxinghero\","
            + "\"productId\":\"noads\",\"purchaseTime\":1,\"purchaseState\":0,\"purchaseToken\":\"token\"}";
    private ActivityController<MainActivity> controller;

    private MainActivity launch() {
        // setup() runs create, start and resume, so the store is created and resumed before the
        // test acts.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        return controller.get();
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void buyWithoutPlayStoreIsRefused() {
        MainActivity activity = launch();
        activity.Purchase("noads");
        // The test asserts the refusal is a toast carrying the code, that no billing activity
        // starts, and that no price is known.
        assertEquals("Not support, sorry! code=3", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("", activity.GetPrice("noads"));
    }

    @Test
    public void consumedPurchaseGrantsOnlyItsGoods() throws Exception {
        MainActivity activity = launch();
        HintGoods noads = new HintGoods(activity, "noads", true);
        HintGoods coins = new HintGoods(activity, "coins", false);
        // Coins is listed first, so the match must come from the SKU and not from position.
        DoodleStore store = new DoodleStore("", coins, noads);
        // Drops the logs from launch so only the grant is compared.
        ShadowLog.clear();
        // Calls the finish listener directly, with no billing client involved.
        store.onConsumeFinishedListener.onConsumeFinished(new Purchase(NOADS_JSON, ""));
        assertTrue(new DoodlePreferences(activity).isAdFree());
        // Exactly one Unity message, naming noads, so the coins goods gets nothing.
        assertEquals(List.of("Platform.OnPurchaseSuccess(noads)"), MainActivityTest.log("Unity"));
    }

    @Test
    public void onlyVerifiedPurchasesAreConsumed() throws Exception {
        // Signs with the same SHA1withRSA algorithm that verifyPurchase checks.
        KeyPair keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(keys.getPrivate());
        signer.update(NOADS_JSON.getBytes());
        String signature = Base64.getEncoder().encodeToString(signer.sign());
        // getEncoded on an RSA public key gives the X.509 form that verifyPurchase's key spec
        // expects.
        String key = Base64.getEncoder().encodeToString(keys.getPublic().getEncoded());

        // The null subscription list means no subscription query is sent.
        BillingDataSource source = BillingDataSource.getInstance(RuntimeEnvironment.getApplication(),
                new String[]{"noads"}, null, new String[]{"noads"}, key);
        List<Purchase> started = new ArrayList<>();
        source.setListener(null, started::add, null);
        Purchase good = new Purchase(NOADS_JSON, signature);
        // Same signature over changed JSON, so verification must fail.
        Purchase tampered = new Purchase(NOADS_JSON.replace("GPA.1", "GPA.2"), signature);
        source.onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build(),
                List.of(good, tampered));
        // Only the untouched purchase reaches the consume-start listener.
        assertEquals(List.of(good), started);
        // Clears the singleton so a later getInstance is not stuck with this key.
        source.destroy();
    }
}
