/*
 * Turns on purchases: the purchase manager is built from the proxy, its billing helper and the
 * application billing config, and hasPurchases reports true.
 */
package com.ixtenix.talkingfriends.platform;

import com.ixtenix.talkingfriends.MainProxy;
import com.ixtenix.talkingfriends.TalkingFriendsApplication;
import com.ixtenix.talkingfriends.billing.PurchaseManager;
import com.ixtenix.talkingfriends.billing.store.StorePurchaseManager;

public final class StorePlatform extends Platform {

    @Override
    public final PurchaseManager createPurchaseManager(MainProxy proxy) {
        return new StorePurchaseManager(proxy, proxy.billingHelper, TalkingFriendsApplication.billingConfig);
    }

    @Override
    public final boolean hasPurchases() {
        return true;
    }
}
