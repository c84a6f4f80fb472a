/*
 * Holds one receipt string unchanged, for logging next to its transaction.
 */
package com.ixtenix.talkingfriends.vca;

/**
 * The store's proof of a purchase, web-safe Base64 of a small JSON text.
 */
public class Receipt {

    public final String data;

    public Receipt(final String data) {
        this.data = data;
    }

    @Override
    public String toString() {
        // The full receipt text is included, so it shows wherever the receipt is printed.
        return "Receipt [data=" + data + "]";
    }
}
