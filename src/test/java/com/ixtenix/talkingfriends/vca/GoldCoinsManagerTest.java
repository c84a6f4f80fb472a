/*
 * Checks the coin balance kept by VcaManager. Coin packs bought through the purchase manager are
 * credited and logged with a receipt. Rewards and seizures come from events fired on
 * main.eventBus, and each reward pays once. Events that arrive before the wallet is ready wait and
 * apply once it is. A seizure larger than the balance also takes back add-ons, and a popup shows
 * each change in turn. AddOnsHarness builds the app and gives balance, buy, changes and idle.
 */
package com.ixtenix.talkingfriends.vca;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.android.vending.billing.InAppBillingClient;
import com.ixtenix.funnetworks.util.Scheduler;
import com.ixtenix.talkingfriends.AddOnsHarness;
import com.ixtenix.talkingfriends.R;
import com.ixtenix.talkingfriends.addon.AddOn;
import com.ixtenix.talkingfriends.event.ActionEvent;
import com.ixtenix.talkingsantaginger.Main;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GoldCoinsManagerTest {

    /**
     * Product id prefix; "pouch" and "vault" are appended to it.
     */
    private static final String GC = "com.ixtenix.talkingsantaginger.goldcoins.";

    private void fire(Main main, int event, Object data) {
        main.eventBus.fireEvent(event, data);
    }

    @Test
    public void paidCoinPackIsCreditedAndRecordedWithItsReceipt() {
        AddOnsHarness h = new AddOnsHarness();
        // Only this purchase is answered as paid; the flag is reset before idling, so the later
        // "vault" purchase goes unpaid and leaves 250.
        InAppBillingClient.setAnswerPaid(true);
        h.main.getPurchaseManager().startPurchase(GC + "pouch");
        InAppBillingClient.setAnswerPaid(false);
        AddOnsHarness.idle();
        assertEquals(250, h.balance());
        VcaManager.TransactionLog.Entry entry = h.main.vcaManager.transactionLog.entries.get(0);
        assertEquals("gc", entry.transaction.type);
        assertEquals(250, entry.transaction.amount);
        // The receipt data is base64url text that must name the purchase's order id and the
        // PURCHASED state.
        String receipt = new String(Base64.getUrlDecoder().decode(entry.receipt.data));
        assertTrue(receipt.contains(entry.purchase.orderId) && receipt.contains("PURCHASED"));
        // The balance is also written to the "vca" preferences.
        assertEquals(250, h.main.getSharedPreferences("vca", 0).getInt("balance", 0));
        h.main.getPurchaseManager().startPurchase(GC + "vault");
        AddOnsHarness.idle();
        assertEquals(250, h.balance());
    }

    @Test
    public void subscriptionsRewardOnceAndSeizeOnFalse() {
        AddOnsHarness h = new AddOnsHarness();
        // Event -150 true pays 50 only once. False takes it back to 0 and clears isPushRewarded.
        // -152 true adds 100 and stores "subscribed" as "true". -153 pays 50 once, so the total is
        // 150.
        fire(h.main, -150, true);
        fire(h.main, -150, true);
        assertEquals(50, h.balance());
        fire(h.main, -150, false);
        assertEquals(0, h.balance());
        assertFalse(h.main.vcaManager.account.isPushRewarded());
        fire(h.main, -152, true);
        assertEquals(100, h.balance());
        assertEquals("true", h.main.getSharedPreferences("prefs", 0).getString("subscribed", null));
        fire(h.main, -153, true);
        fire(h.main, -153, true);
        assertEquals(150, h.balance());
    }

    @Test
    public void actionsRewardPostAndOpenSignUp() {
        AddOnsHarness h = new AddOnsHarness();
        // These three actions together leave a balance of 100.
        fire(h.main, -9, new ActionEvent(10));
        fire(h.main, -9, new ActionEvent(10));
        fire(h.main, -9, new ActionEvent(13));
        assertEquals(100, h.balance());
        List<Integer> seen = new ArrayList<Integer>();
        h.main.eventBus.addListener(-11, (event, data) -> seen.add(event));
        // Action 12 fires no -11 event.
        fire(h.main, -9, new ActionEvent(12));
        assertTrue(seen.isEmpty());
        // Drains the activities started so far, so the checks below see only what action 11
        // starts.
        while (shadowOf(h.main).getNextStartedActivity() != null) {
        }
        // Action 11 starts nothing straight away. After idling there is one -11 event and a VIEW
        // intent whose URI ends in "newsletter".
        fire(h.main, -9, new ActionEvent(11));
        assertEquals(null, shadowOf(h.main).getNextStartedActivity());
        AddOnsHarness.idle();
        assertEquals(1, seen.size());
        Intent signUp = shadowOf(h.main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, signUp.getAction());
        assertTrue(signUp.getDataString().endsWith("newsletter"));
    }

    @Test
    public void rewardsWaitForTheWalletAndApplyOnce() throws Exception {
        CountDownLatch gate = new CountDownLatch(1);
        // Occupies the Scheduler with a task waiting on the latch; while it waits the wallet is
        // not ready, as asserted below.
        Scheduler.getInstance().post(() -> {
            try {
                gate.await();
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        });
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        // Both events are held until the latch opens, then they apply as 50 + 100 = 150.
        fire(main, -150, true);
        fire(main, -152, true);
        assertFalse(main.vcaManager.isReady());
        gate.countDown();
        AddOnsHarness.idle();
        assertEquals(150, main.vcaManager.account.getBalance());
        // Event -160 leaves both the balance and the two log entries unchanged, so nothing is
        // applied twice.
        fire(main, -160, null);
        assertEquals(150, main.vcaManager.account.getBalance());
        assertEquals(2, main.vcaManager.transactionLog.entries.size());
    }

    @Test
    public void seizureBeyondTheBalanceSeizesAddOns() {
        AddOnsHarness h = new AddOnsHarness();
        for (String id : new String[] {"santa_hat", "antlers", "scarf"}) {
            h.buy(id, true);
        }
        AddOn scarf = h.last("scarf").addOn;
        // Credit 100 and spend 80, then take the 100 back. The balance cannot cover it, so add-ons
        // are seized too. That makes two recorded changes and leaves 20 + 60 + 50 - 100 = 30, and
        // the scarf ends bought but not installed.
        fire(h.main, -152, true);
        h.main.vcaManager.account.debit(80);
        // Cleared so only the changes from the seizure are counted.
        h.changes.clear();
        fire(h.main, -152, false);
        assertEquals(2, h.changes.size());
        assertEquals(20 + 60 + 50 - 100, h.balance());
        assertFalse(h.main.vcaManager.account.isNewsletterRewarded());
        assertEquals(AddOn.State.BOUGHT_NOT_INSTALLED, scarf.getState());
    }

    @Test
    public void eachCoinChangeShowsTheBubbleInTurn() throws InterruptedException {
        AddOnsHarness h = new AddOnsHarness();
        // +50 then -50 queue two bubbles. The first must show "+50", and the second appears only
        // after the first expires.
        fire(h.main, -150, true);
        fire(h.main, -150, false);
        AddOnsHarness.idle();
        TextView amount = h.main.findViewById(R.id.popupAmount);
        assertEquals("+50", amount.getText().toString());
        // an untouched bubble expires by the wall clock, more than 3 s after it showed
        Thread.sleep(3100);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        amount = h.main.findViewById(R.id.popupAmount);
        assertEquals("-50", amount.getText().toString());
    }
}
