/*
 * Keeps the coin balance and one-time reward flags in the "vca" prefs and logs every change in
 * memory. The constructor loads the Account and Profile on the scheduler thread and hands them to
 * the main thread, so account and profile stay null until event -160 fires and isReady() turns
 * true. Each balance method reads the old balance, changes the Account, records a VcaTransaction
 * carrying the new balance, then calls onBalanceChanged, which commits the whole account. Callers
 * must wait for ready before using them, since they dereference account and profile.
 */
package com.ixtenix.talkingfriends.vca;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixtenix.funnetworks.FunNetworks;
import com.ixtenix.funnetworks.util.Scheduler;
import com.ixtenix.talkingfriends.MainProxy;
import com.ixtenix.talkingfriends.addon.AddOn;
import com.ixtenix.talkingfriends.billing.PurchaseResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The gold coin wallet: the account (balance and reward flags, kept in the "vca" prefs), the
 * user's profile and the log of transactions.
 */
public class VcaManager {

    /** The balance, the coins bought and refunded, and which one-time rewards were given. */
    public static final class Account {

        /**
         * The three counters are only read and changed inside synchronized methods of Account.
         */
        private int balance, purchasedCoins, refundedCoins;
        private boolean facebookLikeRewarded, newsletterRewarded, pushRewarded, twitterFollowRewarded, youTubeSubscribeRewarded;

        /**
         * Missing keys, as on a first run, read as zero coins and no rewards given.
         */
        Account(final SharedPreferences prefs) {
            balance = prefs.getInt("balance", 0);
            purchasedCoins = prefs.getInt("purchasedCoins", 0);
            refundedCoins = prefs.getInt("refundedCoins", 0);
            facebookLikeRewarded = prefs.getBoolean("facebookLikeRewarded", false);
            newsletterRewarded = prefs.getBoolean("newsletterRewarded", false);
            pushRewarded = prefs.getBoolean("pushRewarded", false);
            twitterFollowRewarded = prefs.getBoolean("twitterFollowRewarded", false);
            youTubeSubscribeRewarded = prefs.getBoolean("youTubeSubscribeRewarded", false);
        }

        void save(final SharedPreferences prefs) {
            // All keys go in one edit and commit() writes them synchronously, so they are stored
            // together before save returns.
            prefs.edit().putInt("balance", balance).putInt("purchasedCoins", purchasedCoins).putInt("refundedCoins", refundedCoins)
                    .putBoolean("facebookLikeRewarded", facebookLikeRewarded).putBoolean("newsletterRewarded", newsletterRewarded)
                    .putBoolean("pushRewarded", pushRewarded).putBoolean("twitterFollowRewarded", twitterFollowRewarded)
                    .putBoolean("youTubeSubscribeRewarded", youTubeSubscribeRewarded).commit();
        }

        public synchronized int getBalance() {
            return balance;
        }

        public synchronized void credit(final int coins) {
            balance += coins;
        }

        /**
         * No bound is checked, so a debit larger than the balance leaves it negative.
         */
        public synchronized void debit(final int coins) {
            balance -= coins;
        }

        public synchronized void purchased(final int coins) {
            purchasedCoins += coins;
        }

        public synchronized void refunded(final int coins) {
            refundedCoins += coins;
        }

        public boolean isFacebookLikeRewarded() {
            return facebookLikeRewarded;
        }

        public void setFacebookLikeRewarded(final boolean rewarded) {
            facebookLikeRewarded = rewarded;
        }

        public boolean isNewsletterRewarded() {
            return newsletterRewarded;
        }

        public void setNewsletterRewarded(final boolean rewarded) {
            newsletterRewarded = rewarded;
        }

        public boolean isPushRewarded() {
            return pushRewarded;
        }

        public void setPushRewarded(final boolean rewarded) {
            pushRewarded = rewarded;
        }

        public boolean isTwitterFollowRewarded() {
            return twitterFollowRewarded;
        }

        public void setTwitterFollowRewarded(final boolean rewarded) {
            twitterFollowRewarded = rewarded;
        }

        public boolean isYouTubeSubscribeRewarded() {
            return youTubeSubscribeRewarded;
        }

        public void setYouTubeSubscribeRewarded(final boolean rewarded) {
            youTubeSubscribeRewarded = rewarded;
        }
    }

    /** Who the transactions belong to. */
    public static final class Profile {

        public final String userId;

        Profile(final String userId) {
            this.userId = userId;
        }
    }

    /** Every transaction of this run, oldest first, with its receipt and store answer if any. */
    public static final class TransactionLog {

        /**
         * One log line: the user id is copied when recorded, so it stays with the entry.
         */
        public static final class Entry {
            public final String userId;
            public final VcaTransaction transaction;
            public final Receipt receipt;
            public final PurchaseResult purchase;

            Entry(final String userId, final VcaTransaction transaction, final Receipt receipt, final PurchaseResult purchase) {
                this.userId = userId;
                this.transaction = transaction;
                this.receipt = receipt;
                this.purchase = purchase;
            }
        }

        /**
         * The synchronized list locks each add and get; iterating over it still needs a
         * synchronized block on entries.
         */
        public final List<Entry> entries = Collections.synchronizedList(new ArrayList<Entry>());

        public void record(final Account account, final Profile profile, final VcaTransaction transaction, final Receipt receipt, final PurchaseResult purchase) {
            // Needs a non-null profile; its userId is read at the moment of recording.
            entries.add(new Entry(profile.userId, transaction, receipt, purchase));
        }
    }

    /**
     * Null until the loaded account is handed over on the main thread.
     */
    public Account account;
    public Profile profile;
    public final TransactionLog transactionLog = new TransactionLog();

    private final SharedPreferences prefs;
    /**
     * Volatile and set after account and profile, so a thread that sees true also sees both
     * fields.
     */
    private volatile boolean ready;

    /**
     * The account and profile are read on the scheduler thread. Once they are in, the wallet is
     * ready and event -160 is fired on the main thread.
     */
    public VcaManager(final MainProxy proxy) {
        // The prefs handle is taken on the calling thread; only the reads run on the scheduler.
        prefs = proxy.getSharedPreferences("vca", Context.MODE_PRIVATE);
        Scheduler.getInstance().post(new Runnable() {
            @Override
            public void run() {
                final Account loadedAccount = new Account(prefs);
                final Profile loadedProfile = new Profile(FunNetworks.getUserId(proxy));
                // The fields are assigned on the main thread, so main-thread code never sees them
                // half set.
                proxy.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        account = loadedAccount;
                        profile = loadedProfile;
                        ready = true;
                        proxy.eventBus.fireEvent(-160, null);
                    }
                });
            }
        });
    }

    public boolean isReady() {
        return ready;
    }

    /** Credits a free reward. */
    public void grantCoins(final String gcId, final String receiptData, final int coins) {
        final int oldBalance = account.getBalance();
        account.credit(coins);
        // Example: balance 100, grant 25, logs a "reward" of 25 with balance 125; a null or empty
        // receiptData logs no receipt.
        transactionLog.record(account, profile, new VcaTransaction(gcId, "reward", coins, account.getBalance()), receiptData != null && !receiptData.isEmpty() ? new Receipt(receiptData) : null, null);
        onBalanceChanged(oldBalance);
    }

    /** Takes a reward back. */
    public void revokeReward(final String gcId, final int coins) {
        final int oldBalance = account.getBalance();
        account.debit(coins);
        // The amount is logged negative, so revoking 25 from 125 records -25 with balance 100.
        transactionLog.record(account, profile, new VcaTransaction(gcId, "reward", -coins, account.getBalance()), null, null);
        onBalanceChanged(oldBalance);
    }

    /** Seized add-ons give their price back to the balance. */
    public void addOnsSeized(final List<AddOn> addOns) {
        final int oldBalance = account.getBalance();
        // One transaction per add-on with the running balance: prices 30 and 20 from 100 log
        // balances 130 then 150, saved once at the end; an empty list logs nothing but still
        // saves.
        for (final AddOn addOn : addOns) {
            account.credit(addOn.getPrice());
            transactionLog.record(account, profile, new VcaTransaction(addOn.getId(), "addon", addOn.getPrice(), account.getBalance()), null, null);
        }
        onBalanceChanged(oldBalance);
    }

    /** Keeps the account in the prefs after each change. */
    public void onBalanceChanged(final int oldBalance) {
        // The whole account, including the reward flags, is rewritten on every change.
        account.save(prefs);
    }
}
