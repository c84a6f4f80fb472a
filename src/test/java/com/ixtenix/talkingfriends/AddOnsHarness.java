/*
 * Builds Main, records every add-on state change sent as event −302, and idles up to 50 rounds
 * until vcaManager is ready, failing if it never is. Tests then buy through the billing client
 * stub and read the newest change per add-on and the coin balance. idle() drains the scheduler
 * thread's looper before the main looper, so work the scheduler posts to the main thread runs in
 * the same call.
 */
package com.ixtenix.talkingfriends;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.vending.billing.InAppBillingClient;
import com.ixtenix.funnetworks.util.Scheduler;
import com.ixtenix.talkingfriends.addon.AddOnStateChange;
import com.ixtenix.talkingsantaginger.Main;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;

/** Starts Main as the app does and drives its threads for the add-on and gold coin tests. */
public final class AddOnsHarness {

    public final Main main = Robolectric.buildActivity(Main.class).setup().get();
    /** Every add-on state change sent with -302, in order. */
    public final List<AddOnStateChange> changes = new ArrayList<AddOnStateChange>();

    @SuppressWarnings("unchecked")
    public AddOnsHarness() {
        // The listener is added before the idle loop, so changes made during start-up are recorded
        // too.
        main.eventBus.addListener(-302, (event, data) -> changes.addAll((List<AddOnStateChange>) data));
        // Each round runs both loopers once; 50 rounds is the limit before the readiness assertion
        // fails.
        for (int i = 0; i < 50 && !main.vcaManager.isReady(); i++) {
            idle();
        }
        assertTrue(main.vcaManager.isReady());
    }

    /** Runs what is due on the scheduler thread and then on the main thread. */
    public static void idle() {
        shadowOf(Scheduler.getInstance().handler.getLooper()).idle();
        shadowOf(Looper.getMainLooper()).idle();
    }

    public void buy(String addOnId, boolean paid) {
        // The paid answer is set only around this one buy and then put back to false, so later
        // purchases default to unpaid.
        InAppBillingClient.setAnswerPaid(paid);
        main.addOnManager.buy(addOnId);
        InAppBillingClient.setAnswerPaid(false);
        idle();
    }

    /** The add-on as last seen in a state change. */
    public AddOnStateChange last(String addOnId) {
        // The search runs from the end so the newest change wins; it gives null if the add-on
        // never changed.
        for (int i = changes.size() - 1; i >= 0; i--) {
            if (changes.get(i).addOn.getId().equals(addOnId)) {
                return changes.get(i);
            }
        }
        return null;
    }

    public int balance() {
        return main.vcaManager.account.getBalance();
    }
}
