/*
 * Exercises AddOnManager through AddOnsHarness: purchases and their state changes, cancel and
 * repeat purchase events, install state read from files on storage, and seize, which takes add-ons
 * back for coins. Purchase results are fired on the event bus as −202, carrying the full product
 * id. Test files are created empty under the storage dir's animations folder, so only their names
 * and paths matter.
 */
package com.ixtenix.talkingfriends.addon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.ixtenix.talkingfriends.AddOnsHarness;
import com.ixtenix.talkingfriends.TalkingFriendsApplication;
import com.ixtenix.talkingfriends.addon.AddOn.State;
import com.ixtenix.talkingfriends.billing.PurchaseResult;
import com.ixtenix.talkingfriends.billing.PurchaseResult.PurchaseState;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AddOnManagerTest {

    /**
     * Joined with a short add-on id, this forms the product id used in purchase results.
     */
    private static final String IAP = "com.ixtenix.talkingsantaginger.addon.";

    private final AddOnsHarness h = new AddOnsHarness();

    /**
     * Makes the parent folders and an empty file; an existing file is left as it is.
     */
    private static File file(String path) throws IOException {
        File f = new File(TalkingFriendsApplication.getStorageDir(), "animations/" + path);
        f.getParentFile().mkdirs();
        f.createNewFile();
        return f;
    }

    private void fire(String addOnId, PurchaseState state) {
        // "o" and 1L fill the remaining PurchaseResult arguments, and the last argument is null.
        h.main.eventBus.fireEvent(-202, new PurchaseResult(IAP + addOnId, state, "o", 1L, null));
    }

    @Test
    public void paidPurchaseGoesPendingThenBoughtIntoMyItems() {
        h.buy("santa_hat", true);
        // A paid buy gives two changes, NOT_BOUGHT to pending and pending to BOUGHT_NOT_INSTALLED,
        // after which the add-on is listed under myitems.
        assertEquals(State.NOT_BOUGHT, h.changes.get(0).oldState);
        assertEquals(State.PENDING_PURCHASE, h.changes.get(1).oldState);
        AddOn hat = h.last("santa_hat").addOn;
        assertEquals(State.BOUGHT_NOT_INSTALLED, hat.getState());
        assertTrue(hat.getCategoryMap().containsKey("myitems"));
    }

    @Test
    public void unpaidPurchaseStaysPendingAndCancelRevertsOnlyBoughtNotInstalling() {
        // An unpaid buy stops after its first change and stays pending.
        h.buy("scarf", false);
        assertEquals(1, h.changes.size());
        assertEquals(State.PENDING_PURCHASE, h.last("scarf").addOn.getState());
        h.buy("santa_hat", true);
        h.buy("antlers", true);
        AddOn antlers = h.last("antlers").addOn;
        // antlers is moved to DOWNLOADING by hand so its cancel is ignored. The hat, still
        // BOUGHT_NOT_INSTALLED, goes back to NOT_BOUGHT and leaves myitems.
        antlers.setState(State.DOWNLOADING);
        fire("santa_hat", PurchaseState.CANCELED);
        fire("antlers", PurchaseState.CANCELED);
        h.idle();
        AddOn hat = h.last("santa_hat").addOn;
        assertEquals(State.NOT_BOUGHT, hat.getState());
        assertFalse(hat.getCategoryMap().containsKey("myitems"));
        assertEquals(State.DOWNLOADING, antlers.getState());
    }

    @Test
    public void installStateFollowsWhatIsOnStorageInOrder() throws IOException {
        // Going by the assertions, a name ending .a.3 gives READY and one ending .a.2 gives
        // TO_UPDATE, whatever the height, and an add-on with no file stays BOUGHT_NOT_INSTALLED. A
        // READY file at 320 reports old height 320, while a TO_UPDATE one at 320 reports 0.
        file("santa_hat.480.a.3.zip.sd");
        file("antlers.320.a.3.zip.sd");
        file("scarf.480.a.2.zip.sd");
        file("candy_cane.320.a.2.zip.sd");
        for (String id : new String[] {"santa_hat", "antlers", "scarf", "candy_cane", "elf_ears"}) {
            h.buy(id, true);
        }
        assertEquals(State.READY, h.last("santa_hat").addOn.getState());
        assertEquals(State.READY, h.last("antlers").addOn.getState());
        assertEquals(320, h.last("antlers").addOn.getOldHeight());
        assertEquals(State.TO_UPDATE, h.last("scarf").addOn.getState());
        assertEquals(State.TO_UPDATE, h.last("candy_cane").addOn.getState());
        assertEquals(0, h.last("candy_cane").addOn.getOldHeight());
        assertEquals(State.BOUGHT_NOT_INSTALLED, h.last("elf_ears").addOn.getState());
    }

    @Test
    public void secondPurchasedIsRefused() {
        h.buy("santa_hat", true);
        int changes = h.changes.size();
        // A second PURCHASED for an add-on already owned throws out of fireEvent, records no
        // change and leaves the state as it was.
        assertThrows(IllegalStateException.class, () -> fire("santa_hat", PurchaseState.PURCHASED));
        h.idle();
        assertEquals(changes, h.changes.size());
        assertEquals(State.BOUGHT_NOT_INSTALLED, h.last("santa_hat").addOn.getState());
    }

    @Test
    public void seizeTakesPricedNotInstallingAddOnsUntilCovered() throws Exception {
        // Only santa_hat has a marker file, so it alone is READY. Its file under hats must go with
        // it when seized, while the one under default stays.
        File marker = file("santa_hat.480.a.3.zip.sd");
        File seizedFile = file("hats/santa_hat/frame.png");
        File keptFile = file("default/santa_hat/frame.png");
        for (String id : new String[] {"elf_ears", "candy_cane", "santa_hat", "antlers", "scarf"}) {
            h.buy(id, true);
        }
        // candy_cane is set to DOWNLOADING so that seize must pass it by.
        h.last("candy_cane").addOn.setState(State.DOWNLOADING);
        int before = h.balance();
        h.changes.clear();
        // seize(100) takes santa_hat and then antlers, two changes, and credits 110, which covers
        // the 100. elf_ears, although bought first, is not taken.
        h.main.addOnManager.seize(100);
        assertEquals(2, h.changes.size());
        assertEquals("santa_hat", h.changes.get(0).addOn.getId());
        assertEquals(State.READY, h.changes.get(0).oldState);
        assertEquals("antlers", h.changes.get(1).addOn.getId());
        assertEquals(before + 110, h.balance());
        assertNull(h.changes.get(0).addOn.getCategoryMap().get("myitems"));
        // The files are removed later than seize returns, so the test polls up to 100 times, 20 ms
        // apart.
        for (int i = 0; i < 100 && marker.exists(); i++) {
            Thread.sleep(20);
        }
        assertFalse(marker.exists());
        assertFalse(seizedFile.exists());
        assertTrue(keptFile.exists());
        h.idle();
        assertEquals("", h.main.getSharedPreferences("prefs", 0).getString("addOns.enabled", null));
        // Even seize(0) takes one more add-on, scarf, and returns it to NOT_BOUGHT, making three
        // changes in all.
        h.main.addOnManager.seize(0);
        assertEquals(3, h.changes.size());
        assertEquals("scarf", h.changes.get(2).addOn.getId());
        assertEquals(State.NOT_BOUGHT, h.last("scarf").addOn.getState());
    }
}
