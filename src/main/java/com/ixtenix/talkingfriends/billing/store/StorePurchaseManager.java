/*
 * Wraps one InAppBillingClient per manager: startPurchase announces the request with -201, hands
 * the product id to the client, and turns the client's callback into a PurchaseResult posted as
 * -202. Both events go through postEvent, so listeners run later on the main thread whatever
 * thread the client calls back on.
 */
package com.ixtenix.talkingfriends.billing.store;

import com.android.vending.billing.InAppBillingClient;
import com.ixtenix.talkingfriends.MainProxy;
import com.ixtenix.talkingfriends.billing.PurchaseManager;
import com.ixtenix.talkingfriends.billing.PurchaseResult;

/**
 * Buys through the store's in-app billing client. The request and the store's answer are posted
 * on the proxy's event bus as -201 and -202.
 */
public class StorePurchaseManager implements PurchaseManager {

    private final MainProxy proxy;
    private final InAppBillingClient client = new InAppBillingClient();

    /**
     * helper and config are the store library's own objects; the billing client here needs
     * neither.
     */
    public StorePurchaseManager(final MainProxy proxy, final Object helper, final Object config) {
        this.proxy = proxy;
    }

    @Override
    public String getStoreName() {
        return "google";
    }

    @Override
    public boolean isBillingSupported() {
        return client.isBillingSupported();
    }

    @Override
    public void startPurchase(final String productId) {
        // Always TRUE, and posted before the client is asked.
        proxy.eventBus.postEvent(-201, Boolean.TRUE);
        client.purchase(productId, null, new InAppBillingClient.Listener() {
            @Override
            public void onPurchaseFinished(final String productId, final boolean paid, final String orderId, final long time, final String payload) {
                // Any unpaid answer becomes CANCELED; productId, orderId, time and payload are
                // passed through as the client gives them.
                final PurchaseResult result = new PurchaseResult(productId, paid ? PurchaseResult.PurchaseState.PURCHASED : PurchaseResult.PurchaseState.CANCELED, orderId, time, payload);
                proxy.eventBus.postEvent(-202, result);
            }
        });
    }
}
