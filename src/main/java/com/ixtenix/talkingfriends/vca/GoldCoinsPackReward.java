/*
 * Carries a coin pack to grant, with an optional receipt, purchase result and gcId.
 * GoldCoinsManager queues it while the wallet isn't ready and reads its fields when granting.
 */
package com.ixtenix.talkingfriends.vca;

import com.ixtenix.talkingfriends.billing.PurchaseResult;

public final class GoldCoinsPackReward {
    /**
     * Suffix for the reward-config key. When it is null or empty, or no amount is configured for
     * the suffixed key, the pack's plain product id is used.
     */
    final String gcId;
    final GoldCoinsPack goldCoinsPack;
    final PurchaseResult purchaseData;
    final String receiptData;

    public GoldCoinsPackReward(GoldCoinsPack goldCoinsPack, String receiptData, PurchaseResult purchaseData) {
        this(goldCoinsPack, null, null, null);
    }

    public GoldCoinsPackReward(GoldCoinsPack goldCoinsPack, String receiptData, PurchaseResult purchaseData, String gcId) {
        this.goldCoinsPack = goldCoinsPack;
        this.receiptData = receiptData;
        this.purchaseData = purchaseData;
        this.gcId = gcId;
    }

    @Override
    public final String toString() {
        return "GoldCoinsPackReward [goldCoinsPack=" + goldCoinsPack + ", receiptData=" + receiptData + ", purchaseData=" + purchaseData + "]";
    }
}
