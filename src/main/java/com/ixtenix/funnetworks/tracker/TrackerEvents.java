/*
 * Holds the event names passed to the analytics tracker as constants.
 */
package com.ixtenix.funnetworks.tracker;

/**
 * Names of the events sent to the analytics tracker.
 */
public class TrackerEvents {

    public static final String GOLD_COINS_REWARDED = "GoldCoinsRewarded";
}
