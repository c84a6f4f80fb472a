/*
 * Marks a coin pack to be taken back. GoldCoinsManager queues it next to rewards in one ordered
 * set and, once the wallet is ready, passes its pack to seizePack.
 */
package com.ixtenix.talkingfriends.vca;

import com.ixtenix.talkingfriends.billing.PurchaseResult;

public final class GoldCoinsPackSeizure {
    final GoldCoinsPack goldCoinsPack;
    final PurchaseResult purchaseData;
    final String receiptData;

    public GoldCoinsPackSeizure(GoldCoinsPack goldCoinsPack, String receiptData, PurchaseResult purchaseData) {
        this.goldCoinsPack = goldCoinsPack;
        this.receiptData = null;
        this.purchaseData = null;
    }

    @Override
    public final String toString() {
        return "GoldCoinsPackSeizure [goldCoinsPack=" + goldCoinsPack + ", receiptData=" + receiptData + ", purchaseData=" + purchaseData + "]";
    }
}
