/*
 * Parses assets/rewards.json once in the constructor and answers reward lookups from the parsed
 * object. A missing file, bad JSON or a missing "rewards" object makes construction fail with
 * IllegalStateException.
 */
package com.ixtenix.talkingfriends.config;

import android.content.Context;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

/**
 * Gold coin amounts per product id, read from assets/rewards.json:
 * {"enabled": true, "rewards": {"<product id>": {"coins": 100}}}.
 */
public class RewardConfig {

    private final boolean enabled;
    private final JSONObject rewards;

    public RewardConfig(final Context context) {
        try (InputStream in = context.getAssets().open("rewards.json")) {
            final JSONObject json = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            // An absent "enabled" counts as false.
            enabled = json.optBoolean("enabled", false);
            rewards = json.getJSONObject("rewards");
        } catch (Exception e) {
            throw new IllegalStateException("Cannot read rewards.json", e);
        }
    }

    /** Rewards are handed out only while enabled. */
    public boolean isEnabled() {
        return enabled;
    }

    /** The value of key (such as "coins") for productId, or null when the config has none. */
    public Integer getAmount(final String productId, final String key) {
        final JSONObject reward = rewards.optJSONObject(productId);
        // Example: with {"p1": {"coins": 100}}, ("p1", "coins") gives 100, while ("p1", "gems")
        // and ("p2", "coins") give null; a present but non-numeric value gives 0.
        return (reward == null || !reward.has(key)) ? null : Integer.valueOf(reward.optInt(key));
    }
}
