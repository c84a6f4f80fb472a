/*
 * Immutable record of one purchase answer, built by a purchase manager and read by the -202
 * listeners.
 */
package com.ixtenix.talkingfriends.billing;

/**
 * The store's answer to one purchase, sent as the payload of event -202.
 */
public class PurchaseResult {

    /**
     * Only two outcomes: StorePurchaseManager maps every unpaid answer, whatever its cause, to
     * CANCELED.
     */
    public enum PurchaseState {
        PURCHASED, CANCELED
    }

    public final String productId;
    public final PurchaseState state;
    public final String orderId;
    public final long timestamp;
    public final String developerPayload;

    public PurchaseResult(final String productId, final PurchaseState state, final String orderId, final long timestamp, final String developerPayload) {
        this.productId = productId;
        this.state = state;
        this.orderId = orderId;
        this.timestamp = timestamp;
        this.developerPayload = developerPayload;
    }

    @Override
    public String toString() {
        return "PurchaseResult [productId=" + productId + ", state=" + state + ", orderId=" + orderId + ", timestamp=" + timestamp + ", developerPayload=" + developerPayload + "]";
    }
}
