/*
 * Lists every way coins are gained, each with a short id and a flag telling free rewards from paid
 * packs. The store product id is built at call time from the app's package name, so the same enum
 * serves any app that uses it. findByProductId maps a store answer back to its pack by building
 * each id and comparing.
 */
package com.ixtenix.talkingfriends.vca;

import com.ixtenix.talkingfriends.MainProxy;

/**
 * The ways to get gold coins: free rewards and the packs bought in the store. Each has a product
 * id under the app's package; the amounts are in RewardConfig.
 */
public enum GoldCoinsPack {

    DAILY("daily", true), DAILY_REMINDER("daily_reminder", true), FACEBOOK_LIKE("facebook_like", true),
    PUSH("push", true), SUBSCRIBE_TO_NEWSLETTER("subscribe_to_newsletter", true), SUBSCRIBE_TO_PUSH("subscribe_to_push", true),
    TWITTER_FOLLOW("twitter_follow", true), WHEEL_OF_FORTUNE("wheel_of_fortune", true), YOUTUBE_SUBSCRIBE("youtube_subscribe", true),
    /**
     * Only these five have free set to false, so they are the store packs.
     */
    STACK("stack", false), POUCH("pouch", false), BAG("bag", false), CHEST("chest", false), VAULT("vault", false);

    public final String id;
    public final boolean free;

    GoldCoinsPack(final String id, final boolean free) {
        this.id = id;
        this.free = free;
    }

    /** For example "com.ixtenix.talkingsantaginger.goldcoins.pouch". */
    public String getProductId(final MainProxy proxy) {
        // The package name comes from the proxy on each call, so ids follow whichever app is
        // running.
        return proxy.getPackageName() + ".goldcoins." + id;
    }

    /** The pack with this product id, or null. */
    public static GoldCoinsPack findByProductId(final MainProxy proxy, final String productId) {
        // A linear scan in declaration order; ids are distinct, so at most one pack matches.
        for (final GoldCoinsPack pack : values()) {
            if (pack.getProductId(proxy).equals(productId)) {
                return pack;
            }
        }
        // Reached for unknown ids and for a null productId, since equals(null) is false.
        return null;
    }
}
