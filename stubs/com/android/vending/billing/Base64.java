// Stand-in for com.android.vending.billing.Base64, the helper class of the store's billing
// sample code; it hands on to java.util.Base64.
package com.android.vending.billing;

public class Base64 {

    /** URL- and file-safe alphabet ('-' and '_'), without line breaks. */
    public static String encodeWebSafe(final byte[] source, final boolean doPadding) {
        final java.util.Base64.Encoder encoder = java.util.Base64.getUrlEncoder();
        return (doPadding ? encoder : encoder.withoutPadding()).encodeToString(source);
    }
}
