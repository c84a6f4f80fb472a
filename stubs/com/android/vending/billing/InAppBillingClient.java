// Stand-in for the store's in-app billing service, which is not part of this build. Every
// purchase is answered unpaid, so it ends CANCELED; only a test's own call to setAnswerPaid makes
// it answer paid.
package com.android.vending.billing;

public class InAppBillingClient {

    public interface Listener {
        void onPurchaseFinished(String productId, boolean paid, String orderId, long time, String payload);
    }

    private static volatile boolean answerPaid;
    private static int orders;

    /** For tests only: the following purchases are answered paid (true) or unpaid (false). */
    public static void setAnswerPaid(final boolean paid) {
        answerPaid = paid;
    }

    public boolean isBillingSupported() {
        return true;
    }

    public void purchase(final String productId, final String payload, final Listener listener) {
        final String orderId;
        synchronized (InAppBillingClient.class) {
            orderId = "stub-order-" + (++orders);
        }
        listener.onPurchaseFinished(productId, answerPaid, orderId, System.currentTimeMillis(), payload);
    }
}
