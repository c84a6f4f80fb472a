/*
 * Lets callers check support and start a purchase without knowing which store, or none, is behind
 * it; outcomes come back as events, not as return values.
 */
package com.ixtenix.talkingfriends.billing;

/**
 * Buys in-app products from a store. The outcome of a purchase is posted on the main proxy's
 * event bus: -201 whether the request was sent, then -202 with a PurchaseResult.
 */
public interface PurchaseManager {

    String getStoreName();

    boolean isBillingSupported();

    void startPurchase(String productId);
}
