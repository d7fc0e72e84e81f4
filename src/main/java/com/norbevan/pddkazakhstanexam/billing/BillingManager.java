/*
 * Both the owned-purchases query, made only after a successful setup, and the client's live
 * updates go through onPurchasesUpdated, so the listener handles owned and new purchases on one
 * path. A purchase starts with querySkuDetailsAsync to get SkuDetails, then initiatePurchaseFlow;
 * its outcome arrives later through onPurchasesUpdated, after which acknowledgePurchase can be
 * called. destroy closes the connection that the constructor opens.
 */
package com.norbevan.pddkazakhstanexam.billing;

import android.app.Activity;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.List;

/** Wraps the Play billing client: connects on creation, then reports the finished setup and the
 * owned purchases, and every purchase update, to its listener. */
public class BillingManager implements PurchasesUpdatedListener {
    public interface BillingUpdatesListener {
        void onBillingClientSetupFinished();

        void onConsumeFinished(String token, BillingResult result);

        void onPurchasesUpdated(List<Purchase> purchases);
    }

    private final Activity activity;
    private final BillingUpdatesListener listener;
    private final BillingClient billingClient;

    public BillingManager(Activity activity, BillingUpdatesListener listener) {
        this.activity = activity;
        this.listener = listener;
        // Registering this object as the listener routes every purchase update from the client
        // into onPurchasesUpdated below.
        billingClient = BillingClient.newBuilder(activity).setListener(this).enablePendingPurchases().build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // On a failed setup the listener hears nothing, and owned purchases are not
                // queried.
                if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) return;
                BillingManager.this.listener.onBillingClientSetupFinished();
                // Owned in-app purchases are replayed through onPurchasesUpdated, so they are
                // filtered and delivered exactly like new ones.
                billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP, new PurchasesResponseListener() {
                    @Override
                    public void onQueryPurchasesResponse(BillingResult result, List<Purchase> purchases) {
                        onPurchasesUpdated(result, purchases);
                    }
                });
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        // Any non-OK code and a null list are dropped without telling the listener, but an OK
        // empty list is still passed on.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
            listener.onPurchasesUpdated(purchases);
        }
    }

    /**
     * The result goes straight to the caller's listener, not through BillingUpdatesListener.
     */
    public void querySkuDetailsAsync(String skuType, List<String> skuList, SkuDetailsResponseListener responseListener) {
        billingClient.querySkuDetailsAsync(SkuDetailsParams.newBuilder().setType(skuType).setSkusList(skuList).build(),
                responseListener);
    }

    /**
     * The flow's outcome is not returned here; it arrives later in onPurchasesUpdated.
     */
    public void initiatePurchaseFlow(SkuDetails skuDetails) {
        billingClient.launchBillingFlow(activity, BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build());
    }

    public void acknowledgePurchase(Purchase purchase) {
        // Purchases that are already acknowledged are skipped, so this may be called for every
        // purchase the listener receives.
        if (purchase.isAcknowledged()) return;
        billingClient.acknowledgePurchase(AcknowledgePurchaseParams.newBuilder()
                .setPurchaseToken(purchase.getPurchaseToken()).build(), new AcknowledgePurchaseResponseListener() {
                    @Override
                    public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                    }
                });
    }

    public void destroy() {
        billingClient.endConnection();
    }
}
