/*
 * Grants and takes back gold coins in response to app events. onEvent turns purchases,
 * subscription changes and user actions into applyReward or seizePack calls. Those calls queue the
 * request in pendingActions while rewards are disabled or the wallet isn't ready, and replay it on
 * event -160. A processed request updates the wallet account and its once-only reward flags, then
 * changeCoins shows the coin change as a bubble. Action 9 starts a background thread that polls
 * the newsletter status and posts -152 once the user is subscribed.
 */
package com.ixtenix.talkingfriends.vca;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;

import com.android.vending.billing.Base64;
import com.ixtenix.funnetworks.FunNetworks;
import com.ixtenix.funnetworks.tracker.TrackerEvents;
import com.ixtenix.funnetworks.util.RestUtil;
import com.ixtenix.talkingfriends.MainProxy;
import com.ixtenix.talkingfriends.MsgElt;
import com.ixtenix.talkingfriends.ResourceIds;
import com.ixtenix.talkingfriends.TalkingFriendsApplication;
import com.ixtenix.talkingfriends.addon.AddOnManager;
import com.ixtenix.talkingfriends.billing.PurchaseManager;
import com.ixtenix.talkingfriends.billing.PurchaseResult;
import com.ixtenix.talkingfriends.config.RewardConfig;
import com.ixtenix.talkingfriends.event.ActionEvent;
import com.ixtenix.talkingfriends.event.EventDispatcher;
import com.ixtenix.talkingfriends.event.EventListener;
import com.ixtenix.util.NotificationPopup;

import java.util.LinkedHashSet;
import java.util.Set;

import org.json.JSONObject;
import org.springframework.util.Assert;
import org.springframework.util.StringUtils;

public class GoldCoinsManager implements EventListener {

    private static final String TAG = GoldCoinsManager.class.getName();
    /**
     * Set in the constructor. When true, each coin change shows its own bubble; otherwise changes
     * add up in pendingCoins and pendingFree.
     */
    private boolean bubbleMode;
    EventDispatcher eventSender;
    private Bitmap cachedBitmap;
    private RewardConfig rewardConfig;

    /**
     * Rewards and seizures in arrival order. Neither class defines equals, so every queued object
     * is kept. The field is null when nothing waits.
     */
    private Set<Object> pendingActions;
    private int pendingCoins;
    private boolean pendingFree;
    MainProxy proxy;
    /**
     * seizePack uses this to take back add-ons when the balance cannot cover a seizure; it may be
     * null.
     */
    private AddOnManager addOnStock;
    private PurchaseManager purchaseManager;
    /**
     * At most one poller is kept, because a new action 9 finishes the old one before starting
     * another.
     */
    private PollingThread pollingThread;

    private VcaManager wallet;

    /**
     * Listens for purchase results (-202), push, newsletter and YouTube subscriptions (-150,
     * -152, -153), actions (-9) and the wallet getting ready (-160). Coin changes show at once
     * as a bubble.
     */
    public GoldCoinsManager(MainProxy proxy, EventDispatcher eventSender, AddOnManager addOnStock, VcaManager wallet) {
        this.proxy = proxy;
        this.eventSender = eventSender;
        this.addOnStock = addOnStock;
        this.wallet = wallet;
        this.purchaseManager = proxy.getPurchaseManager();
        this.rewardConfig = new RewardConfig(proxy);
        this.bubbleMode = true;
        int[] events = {-202, -150, -152, -153, -9, -160};
        for (int event : events) {
            eventSender.addListener(event, this);
        }
    }

    /**
     * Runs, once each and in order, the rewards and seizures that waited for the wallet.
     */
    private void applyPendingActions() {
        // Replay waits until rewards are enabled and the wallet is ready; if either is false, the
        // queue stays.
        if (this.pendingActions != null && this.rewardConfig.isEnabled() && this.wallet.isReady()) {
            Set<Object> actions = this.pendingActions;
            // The queue is detached before the loop, so anything queued again while it runs goes
            // to a fresh set instead of the one being iterated.
            this.pendingActions = null;
            for (Object action : actions) {
                if (action instanceof GoldCoinsPackReward) {
                    applyReward((GoldCoinsPackReward) action);
                } else {
                    // Only rewards and seizures are ever queued, so any other entry is a seizure.
                    seizePack(((GoldCoinsPackSeizure) action).goldCoinsPack);
                }
            }
        }
    }

    /**
     * Looks up the coins amount under the product id, or under productId-gcId when gcId has text;
     * for product p and gcId g the key is p-g.
     */
    private Integer getCoinsAmount(GoldCoinsPack reward, String gcId) {
        Integer amount;
        if (gcId == null || gcId.equals("")) {
            amount = this.rewardConfig.getAmount(reward.getProductId(this.proxy), "coins");
        } else {
            amount = this.rewardConfig.getAmount(reward.getProductId(this.proxy) + "-" + gcId, "coins");
        }
        return amount;
    }

    private void rewardPack(GoldCoinsPack reward) {
        applyReward(new GoldCoinsPackReward(reward, null, null));
    }

    /**
     * Queues the reward when coins cannot be paid yet. Otherwise it finds the amount, updates the
     * account according to the kind of pack, then shows the change with changeCoins.
     */
    private boolean applyReward(GoldCoinsPackReward reward) {
        boolean executed = true;
        if (!this.rewardConfig.isEnabled() || !this.wallet.isReady()) {
            if (this.pendingActions == null) {
                this.pendingActions = new LinkedHashSet<>();
            }
            this.pendingActions.add(reward);
        } else {
            GoldCoinsPack pack = reward.goldCoinsPack;
            Integer amount = getCoinsAmount(pack, reward.gcId);
            // If no amount is configured for the gcId-specific key, the pack's plain amount is
            // used.
            if (amount == null) {
                amount = getCoinsAmount(pack, null);
            }
            // A missing or negative amount grants nothing; zero passes through, and changeCoins
            // then ignores it.
            if (amount == null || amount.intValue() < 0) {
                executed = false;
            } else {
                // The transaction id is always the pack's product id, not the reward's gcId.
                String gcId = pack.getProductId(this.proxy);
                String receiptData = reward.receiptData;
                switch (pack) {
                    // Daily, push and wheel packs can be granted any number of times, and they go
                    // through wallet.grantCoins with the receipt.
                    case DAILY:
                    case DAILY_REMINDER:
                        this.wallet.grantCoins(gcId, receiptData, amount.intValue());
                        this.proxy.getTracker().logEvent(TrackerEvents.GOLD_COINS_REWARDED, "p2", pack.id, "p3", amount.toString(), "p4", String.valueOf(this.wallet.account.getBalance()));
                        break;
                    // Once-only packs set their flag before granting. When the flag is already
                    // set, the method returns before changeCoins, so no bubble appears and no
                    // coins are granted twice.
                    case FACEBOOK_LIKE:
                        if (!this.wallet.account.isFacebookLikeRewarded()) {
                            this.wallet.account.setFacebookLikeRewarded(true);
                            this.wallet.grantCoins(gcId, receiptData, amount.intValue());
                            this.proxy.getTracker().logEvent(TrackerEvents.GOLD_COINS_REWARDED, "p2", pack.id, "p3", amount.toString(), "p4", String.valueOf(this.wallet.account.getBalance()));
                            break;
                        }
                        return false;
                    case PUSH:
                        this.wallet.grantCoins(gcId, receiptData, amount.intValue());
                        this.proxy.getTracker().logEvent(TrackerEvents.GOLD_COINS_REWARDED, "p2", pack.id, "p3", amount.toString(), "p4", String.valueOf(this.wallet.account.getBalance()));
                        break;
                    case SUBSCRIBE_TO_NEWSLETTER:
                        if (!this.wallet.account.isNewsletterRewarded()) {
                            this.wallet.account.setNewsletterRewarded(true);
                            this.wallet.grantCoins(gcId, receiptData, amount.intValue());
                            this.proxy.getTracker().logEvent(TrackerEvents.GOLD_COINS_REWARDED, "p2", pack.id, "p3", amount.toString(), "p4", String.valueOf(this.wallet.account.getBalance()));
                            break;
                        }
                        return false;
                    case SUBSCRIBE_TO_PUSH:
                        if (!this.wallet.account.isPushRewarded()) {
                            this.wallet.account.setPushRewarded(true);
                            this.wallet.grantCoins(gcId, receiptData, amount.intValue());
                            this.proxy.getTracker().logEvent(TrackerEvents.GOLD_COINS_REWARDED, "p2", pack.id, "p3", amount.toString(), "p4", String.valueOf(this.wallet.account.getBalance()));
                            break;
                        }
                        return false;
                    case TWITTER_FOLLOW:
                        if (!this.wallet.account.isTwitterFollowRewarded()) {
                            this.wallet.account.setTwitterFollowRewarded(true);
                            this.wallet.grantCoins(gcId, receiptData, amount.intValue());
                            this.proxy.getTracker().logEvent(TrackerEvents.GOLD_COINS_REWARDED, "p2", pack.id, "p3", amount.toString(), "p4", String.valueOf(this.wallet.account.getBalance()));
                            break;
                        }
                        return false;
                    case WHEEL_OF_FORTUNE:
                        this.wallet.grantCoins(gcId, receiptData, amount.intValue());
                        this.proxy.getTracker().logEvent(TrackerEvents.GOLD_COINS_REWARDED, "p2", pack.id, "p3", amount.toString(), "p4", String.valueOf(this.wallet.account.getBalance()));
                        break;
                    case YOUTUBE_SUBSCRIBE:
                        if (!this.wallet.account.isYouTubeSubscribeRewarded()) {
                            this.wallet.account.setYouTubeSubscribeRewarded(true);
                            this.wallet.grantCoins(gcId, receiptData, amount.intValue());
                            this.proxy.getTracker().logEvent(TrackerEvents.GOLD_COINS_REWARDED, "p2", pack.id, "p3", amount.toString(), "p4", String.valueOf(this.wallet.account.getBalance()));
                            break;
                        }
                        return false;
                    case STACK:
                    case POUCH:
                    case BAG:
                    case CHEST:
                    case VAULT:
                        {
                            // credit purchased coins and record the transaction with its receipt
                            PurchaseResult purchaseData = reward.purchaseData;
                            int coins = amount.intValue();
                            // Purchased packs credit the account directly and need a product id
                            // with text; Assert.hasText throws IllegalArgumentException otherwise.
                            Assert.hasText(gcId, "gcId must not be empty");
                            int balance = wallet.account.getBalance();
                            wallet.account.credit(coins);
                            wallet.account.purchased(coins);
                            VcaTransaction transaction = new VcaTransaction(gcId, "gc", coins, wallet.account.getBalance());
                            Receipt receipt = StringUtils.hasText(receiptData) ? new Receipt(receiptData) : null;
                            wallet.transactionLog.record(wallet.account, wallet.profile, transaction, receipt, purchaseData);
                            // Receives the balance from before the credit.
                            wallet.onBalanceChanged(balance);
                            break;
                        }
                    default:
                        // Any pack not listed above throws before coins are shown.
                        throw new IllegalArgumentException("Unknown gold coins pack " + pack);
                }
                // Free packs mark the bubble as free coins.
                changeCoins(amount.intValue(), pack.free);
                return false;
            }
        }
        return executed;
    }

    /**
     * Queues the seizure while coins cannot be changed. Otherwise it reverses a subscription
     * reward or a purchase and shows the negative change.
     */
    private void seizePack(GoldCoinsPack pack) {
        GoldCoinsPackSeizure seizure = new GoldCoinsPackSeizure(pack, null, null);
        if (!this.rewardConfig.isEnabled() || !this.wallet.isReady()) {
            if (this.pendingActions == null) {
                this.pendingActions = new LinkedHashSet<>();
            }
            this.pendingActions.add(seizure);
        } else {
            // Seizures use only the pack's plain amount, never a gcId key.
            Integer amount = getCoinsAmount(pack, null);
            if (amount != null && amount.intValue() >= 0) {
                int balance = this.wallet.account.getBalance();
                // When the balance cannot cover the amount, the shortfall is taken through add-ons
                // first: a balance of 30 and an amount of 100 seize 70.
                if (balance < amount.intValue() && this.addOnStock != null) {
                    this.addOnStock.seize(amount.intValue() - balance);
                }
                String gcId = pack.getProductId(this.proxy);
                switch (pack) {
                    // Only a reward that was granted is revoked; otherwise the method returns and
                    // no bubble shows.
                    case SUBSCRIBE_TO_NEWSLETTER:
                        if (this.wallet.account.isNewsletterRewarded()) {
                            this.wallet.account.setNewsletterRewarded(false);
                            this.wallet.revokeReward(gcId, amount.intValue());
                            break;
                        }
                        return;
                    case SUBSCRIBE_TO_PUSH:
                        if (this.wallet.account.isPushRewarded()) {
                            this.wallet.account.setPushRewarded(false);
                            this.wallet.revokeReward(gcId, amount.intValue());
                            break;
                        }
                        return;
                    case STACK:
                    case POUCH:
                    case BAG:
                    case CHEST:
                    case VAULT:
                        {
                            // debit refunded coins and record the transaction with its receipt
                            String receiptData = seizure.receiptData;
                            PurchaseResult purchaseData = seizure.purchaseData;
                            int coins = amount.intValue();
                            Assert.hasText(gcId, "gcId must not be empty");
                            int oldBalance = wallet.account.getBalance();
                            wallet.account.debit(coins);
                            wallet.account.refunded(coins);
                            // The debit is recorded as a negative transaction, so a 100-coin
                            // refund writes -100 with the new balance.
                            VcaTransaction transaction = new VcaTransaction(gcId, "gc", -coins, wallet.account.getBalance());
                            Receipt receipt = StringUtils.hasText(receiptData) ? new Receipt(receiptData) : null;
                            wallet.transactionLog.record(wallet.account, wallet.profile, transaction, receipt, purchaseData);
                            wallet.onBalanceChanged(oldBalance);
                            break;
                        }
                    default:
                        throw new IllegalArgumentException("Unknown gold coins pack " + pack);
                }
                // Seized coins are never shown as free.
                changeCoins(-amount.intValue(), false);
            }
        }
    }

    /**
     * A zero change does nothing. In bubble mode any pending total is dropped and a popup shows
     * this change alone; otherwise the change adds to pendingCoins.
     */
    private void changeCoins(int amount, boolean isFreeCoins) {
        if (amount != 0) {
            TalkingFriendsApplication.refreshState();
            if (this.bubbleMode) {
                this.pendingCoins = 0;
                this.pendingFree = false;
                this.cachedBitmap = null;
                NotificationPopup popup = new NotificationPopup(this.proxy, isFreeCoins);
                String customFont = TalkingFriendsApplication.getAppContext().getResources().getString(ResourceIds.string.custom_bubble_font);
                if (customFont != null && !customFont.equals("")) {
                    popup.setCustomFont(customFont);
                }
                // Formats with a sign and grouping, so 1500 shows as +1,500 and -200 as -200 in an
                // English locale.
                popup.addMessage(MsgElt.MessageType.REWARD_BUBBLE, ResourceIds.drawable.wardrobe_reward_coins, String.format("%+,d", amount), null);
                popup.enabled = true;
                MainProxy.notifications.show(popup);
                return;
            }
            // Pending totals combine changes: +50 free followed by -80 leaves -30, and a negative
            // total clears the free mark.
            this.pendingCoins += amount;
            if (isFreeCoins) {
                this.pendingFree = true;
            }
            if (this.pendingCoins < 0) {
                this.pendingFree = false;
            }
            this.cachedBitmap = null;
        }
    }

    @Override
    public final void onEvent(int code, Object args) {
        PurchaseResult result;
        switch (code) {
            case -202:
                result = (PurchaseResult) args;
                String sku = result.productId;
                String developerPayload = result.developerPayload;
                // A product id that matches no pack is ignored.
                GoldCoinsPack reward = GoldCoinsPack.findByProductId(this.proxy, sku);
                if (reward != null) {
                    // The receipt is a small JSON object with the store name, order id, state and
                    // timestamp, encoded as web-safe Base64 and passed on with the reward.
                    String receiptData = Base64.encodeWebSafe(("{ \"store\": \"" + this.purchaseManager.getStoreName() + "\", \"orderId\": \"" + result.orderId + "\", \"purchaseState\": \"" + result.state + "\", \"ts\": \"" + result.timestamp + "\" }").getBytes(), false);
                    // Only a PURCHASED result grants coins; results in other states are dropped
                    // without being queued.
                    switch (result.state) {
                        case PURCHASED:
                            applyReward(new GoldCoinsPackReward(reward, receiptData, result, developerPayload));
                            break;
                        default:
                            break;
                    }
                    return;
                }
                return;
            case -152:
                // The argument must be a Boolean; a null would throw on unboxing.
                boolean subscribed = (Boolean) args;
                if (subscribed) {
                    rewardPack(GoldCoinsPack.SUBSCRIBE_TO_NEWSLETTER);
                } else {
                    seizePack(GoldCoinsPack.SUBSCRIBE_TO_NEWSLETTER);
                }
                // The subscription state is also saved in prefs as the text true or false; commit
                // writes synchronously.
                SharedPreferences.Editor editor = this.proxy.getSharedPreferences("prefs", Context.MODE_PRIVATE).edit();
                editor.putString("subscribed", subscribed + "");
                editor.commit();
                return;
            case -150:
                if ((Boolean) args) {
                    rewardPack(GoldCoinsPack.SUBSCRIBE_TO_PUSH);
                    return;
                } else {
                    seizePack(GoldCoinsPack.SUBSCRIBE_TO_PUSH);
                    return;
                }
            case -153:
                // Unsubscribing from YouTube takes nothing back.
                if ((Boolean) args) {
                    rewardPack(GoldCoinsPack.YOUTUBE_SUBSCRIBE);
                    return;
                }
                return;
            case -160:
                // The wallet becoming ready is the cue to replay queued requests.
                applyPendingActions();
                return;
            case -9:
                // -9 without an action (the sharing screen's offline notice) is not for this manager
                if (!(args instanceof ActionEvent)) {
                    return;
                }
                ActionEvent arg = (ActionEvent) args;
                switch (arg.actionId) {
                    case 9:
                        // An earlier poller that is still running is told to finish, so only one
                        // polls at a time; its flag is checked at the start of each attempt and
                        // before posting.
                        if (!(this.pollingThread == null || this.pollingThread.isFinished())) {
                            this.pollingThread.finish();
                            this.pollingThread = null;
                        }
                        // polls the subscription status with a doubling interval until subscribed or out of attempts
                        this.pollingThread = new PollingThread() {
                            @Override
                            public final void run() {
                                // Ten attempts sleep 1, 2, 4 and so on up to 512 seconds, about 17
                                // minutes in all; the interval doubles even after a failed
                                // request.
                                for (int i = 0; i < this.attempts; i++) {
                                    try {
                                        if (this.finished) {
                                            break;
                                        }
                                        Thread.sleep((long) this.intervalMs);
                                        JSONObject json = RestUtil.getJson(FunNetworks.getNewsletterStatusUrl(FunNetworks.getUserId((Context) GoldCoinsManager.this.proxy)), null, false, FunNetworks.getUserAgent());
                                        // Only a subscribed field with the text true ends polling;
                                        // a missing field or a null response waits for the next
                                        // attempt.
                                        if (json != null && json.has("subscribed") && json.getString("subscribed").equals("true")) {
                                            if (!this.finished) {
                                                // Posting -152 with true leads to the -152 case,
                                                // which grants the newsletter reward and saves the
                                                // state.
                                                GoldCoinsManager.this.eventSender.postEvent(-152, true);
                                            }
                                            break;
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    this.intervalMs *= 2;
                                }
                                // Marks the thread done whenever the loop ends, so isFinished
                                // tells action 9 there is nothing left to stop.
                                this.finished = true;
                            }
                        };
                        this.pollingThread.start();
                        // -151 is posted right after the poller starts, without waiting for its
                        // result.
                        this.eventSender.postEvent(-151, null);
                        return;
                    case 10:
                        // Facebook like and Twitter follow are rewarded at once, and their
                        // once-only flags in applyReward stop repeats.
                        rewardPack(GoldCoinsPack.FACEBOOK_LIKE);
                        return;
                    case 11:
                        // Starting the newsletter subscription is handed to the main thread.
                        this.proxy.runOnMainThread(new Runnable() {
                            @Override
                            public final void run() {
                                GoldCoinsManager.this.proxy.startNewsletterSubscription();
                            }
                        });
                        return;
                    case 12:
                        this.eventSender.postEvent(-11, null);
                        return;
                    case 13:
                        rewardPack(GoldCoinsPack.TWITTER_FOLLOW);
                        return;
                    // Other action ids are ignored.
                    default:
                        return;
                }
            default:
                throw new IllegalArgumentException("Unknown eventId " + code);
        }
    }
}
