/*
 * Returns fixed answers: store name "none" and no billing support.
 */
package com.ixtenix.talkingfriends.billing.noop;

import com.ixtenix.talkingfriends.billing.PurchaseManager;

/**
 * For builds without a store: billing is not supported and nothing can be bought.
 */
public class NoopPurchaseManager implements PurchaseManager {

    @Override
    public String getStoreName() {
        return "none";
    }

    @Override
    public boolean isBillingSupported() {
        return false;
    }

    /**
     * Posts neither -201 nor -202, so listeners waiting for a purchase outcome never hear back.
     */
    @Override
    public void startPurchase(final String productId) {
        // no store to ask
    }
}
