/*
 * Loads the add-on catalog from addons.json into ordered category and add-on maps and configures
 * the downloader with the base height, the asset URL prefix and the names of installed folders. A
 * purchase starts in buy, which records the product id and listens once for -201; onEvent then
 * marks the add-on pending. On -202 it either probes the disk to pick READY, TO_UPDATE or
 * BOUGHT_NOT_INSTALLED, or reverts the add-on on a cancel. Every state change goes out as a -302
 * event carrying AddOnStateChange objects with the old state. seize takes paid add-ons back until
 * their prices cover an amount, deletes their files on a background thread and queues a save of
 * the enabled ids.
 */
package com.ixtenix.talkingfriends.addon;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixtenix.funnetworks.util.Scheduler;
import com.ixtenix.talkingfriends.MainProxy;
import com.ixtenix.talkingfriends.addon.AddOn.State;
import com.ixtenix.talkingfriends.billing.PurchaseManager;
import com.ixtenix.talkingfriends.billing.PurchaseResult;
import com.ixtenix.talkingfriends.event.EventDispatcher;
import com.ixtenix.talkingfriends.event.EventListener;
import com.ixtenix.talkingfriends.net.AddOnDownloader;
import com.ixtenix.talkingfriends.vca.VcaManager;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;
import org.springframework.util.Assert;
import org.springframework.util.StringUtils;

public class AddOnManager implements EventListener {

    private static final String TAG = AddOnManager.class.getName();

    /**
     * Keyed by add-on id; iteration follows catalog order, which findByIapId relies on for its
     * first match.
     */
    private LinkedHashMap<String, AddOn> addOnMap;
    private LinkedHashMap<String, AddOnCategory> categoryMap;
    /**
     * Enabled add-ons; saveEnabledAddOns writes their ids, and getAddOns exposes a read-only view.
     */
    protected LinkedList<AddOn> addOns;
    /**
     * Product id of the latest buy; a second buy before -201 arrives overwrites it, so only the
     * newest product is marked pending.
     */
    private String pendingIapId;
    /**
     * Insertion-ordered, so seize takes add-ons back in the order they were bought.
     */
    private LinkedHashSet<AddOn> boughtAddOns;
    /**
     * The last save posted, kept so that a newer save can cancel it before it runs.
     */
    private Runnable pendingSave;
    private Context context;
    private EventDispatcher dispatcher;
    private AddOnDownloader downloader;
    private VcaManager vcaManager;
    /**
     * Ids whose file deletion thread is running; every access synchronizes on the set itself.
     */
    private Set<String> installingIds;
    private PurchaseManager purchaseManager;

    /**
     * Reads the catalog from assets/addons.json and listens for purchase results (-202); the
     * downloader listens for resume, pause and destroy (-1, -2, -7).
     */
    public AddOnManager(final MainProxy proxy, final EventDispatcher dispatcher, final VcaManager vcaManager) {
        this.context = proxy;
        this.dispatcher = dispatcher;
        this.vcaManager = vcaManager;
        this.purchaseManager = proxy.getPurchaseManager();
        addOns = new LinkedList<AddOn>();
        boughtAddOns = new LinkedHashSet<AddOn>();
        installingIds = new HashSet<String>();
        downloader = new AddOnDownloader();
        // Any failure here, from a missing asset or a missing required key to malformed JSON,
        // becomes an IllegalStateException, so no manager exists with a partial catalog; the
        // stream is closed either way.
        try (InputStream in = proxy.getAssets().open("addons.json")) {
            final JSONObject catalog = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            // "height" is required, because getInt throws when it is absent; the URL prefix is
            // optional and becomes null.
            downloader.config = new AddOnConfig(proxy, catalog.getInt("height"), catalog.optString("assetsUrlPrefix", null));
            downloader.installedNames = new HashSet<String>();
            final JSONArray names = catalog.getJSONArray("installedNames");
            for (int i = 0; i < names.length(); i++) {
                downloader.installedNames.add(names.getString(i));
            }
            final LinkedHashMap<String, AddOnCategory> categories = new LinkedHashMap<String, AddOnCategory>();
            final JSONArray categoryArray = catalog.getJSONArray("categories");
            for (int i = 0; i < categoryArray.length(); i++) {
                final JSONObject c = categoryArray.getJSONObject(i);
                // A repeated category id replaces the earlier value but keeps the earlier slot in
                // the map's order.
                categories.put(c.getString("id"), new AddOnCategory(c.getString("id"), c.getString("name")));
            }
            final LinkedHashMap<String, AddOn> available = new LinkedHashMap<String, AddOn>();
            final JSONArray addOnArray = catalog.getJSONArray("addOns");
            for (int i = 0; i < addOnArray.length(); i++) {
                final JSONObject a = addOnArray.getJSONObject(i);
                final LinkedHashMap<String, AddOnCategory> inCategories = new LinkedHashMap<String, AddOnCategory>();
                final JSONArray categoryIds = a.getJSONArray("categories");
                for (int j = 0; j < categoryIds.length(); j++) {
                    // An id missing from the categories maps to null here, because get finds
                    // nothing.
                    inCategories.put(categoryIds.getString(j), categories.get(categoryIds.getString(j)));
                }
                final Set<String> conflictClasses = new HashSet<String>();
                final JSONArray conflicts = a.optJSONArray("conflictClasses");
                // The null check in the loop condition turns an absent array into an empty set
                // instead of an exception.
                for (int j = 0; conflicts != null && j < conflicts.length(); j++) {
                    conflictClasses.add(conflicts.getString(j));
                }
                // Position is the array index i. A repeated add-on id replaces the earlier entry,
                // keeps its order slot and takes the later index as its position.
                available.put(a.getString("id"), new AddOn(a.getString("id"), a.optString("animationFolder", null),
                        a.optString("animationUrls", null), a.optInt("buyAgainDiscount"), inCategories, conflictClasses,
                        a.optString("description", null), a.optString("iconFolder", null), a.optString("iconUrl", null),
                        a.optString("onClickUrl", null), a.optString("onClickDialogTitle", null), a.optString("onClickDialogText", null),
                        a.optString("onClickDialogIcon", null), i, a.optString("previewFolder", null), a.optString("previewOffUrl", null),
                        a.optString("previewOnUrl", null), a.optString("thumbnailUrl", null), a.optInt("price"), a.optInt("returnDiscount"),
                        a.optInt("z"), a.optString("backgrounds", null), a.optString("compatibleCharacters", null), a.optString("vopt", null),
                        a.optString("iapId", null), a.optString("iapPrice", null)));
            }
            // Both maps are assigned only after the whole catalog parsed, which is what onEvent's
            // null check relies on.
            categoryMap = categories;
            addOnMap = available;
        } catch (Exception e) {
            throw new IllegalStateException("Cannot read addons.json", e);
        }
        // Reached only after a successful parse, so a failed constructor leaves no listener
        // registered.
        dispatcher.addListener(-202, this);
        dispatcher.addListener(-1, downloader);
        dispatcher.addListener(-2, downloader);
        dispatcher.addListener(-7, downloader);
    }

    /**
     * Asks the store for the add-on's product. The next -201 marks it pending; -202 brings the
     * store's answer.
     */
    public final void buy(final String addOnId) {
        // An unknown id makes get return null, and this line then throws NullPointerException
        // before any listener is added.
        pendingIapId = addOnMap.get(addOnId).getIapId();
        // Added on each buy and removed when the first -201 arrives, so each purchase gets one
        // pending notification.
        dispatcher.addListener(-201, this);
        purchaseManager.startPurchase(pendingIapId);
    }

    private void saveEnabledAddOns() {
        // Ids are copied now, so later changes to addOns cannot alter what this save writes.
        final List<String> ids = new ArrayList<String>(addOns.size());
        for (final AddOn addOn : addOns) {
            ids.add(addOn.getId());
        }
        // Cancels the earlier queued save, so that with several calls before the scheduler runs
        // only the newest snapshot is written.
        if (pendingSave != null) {
            final Scheduler scheduler = Scheduler.getInstance();
            final Runnable runnable = pendingSave;
            Assert.notNull(runnable, "runnable must not be null");
            scheduler.handler.removeCallbacks(runnable);
        }
        pendingSave = new Runnable() {
            @Override
            public void run() {
                final SharedPreferences.Editor editor = context.getSharedPreferences("prefs", Context.MODE_PRIVATE).edit();
                // Ids are joined with plain commas: [a, b] is stored as "a,b", and an empty list
                // as "".
                editor.putString("addOns.enabled", StringUtils.collectionToCommaDelimitedString(ids));
                editor.commit();
            }
        };
        Scheduler.getInstance().post(pendingSave);
    }

    @Override
    public final void onEvent(final int event, final Object data) {
        // Both maps are always set once the constructor returns normally; the check only stops
        // events from being handled before that.
        if (categoryMap != null && addOnMap != null) {
            switch (event) {

                case -201:
                    dispatcher.removeListener(-201, this);
                    // Unboxing means data must be a non-null Boolean. The add-on moves to
                    // PENDING_PURCHASE only on true, when its product is found and it is not yet
                    // bought.
                    if ((Boolean) data) {
                        final AddOn addOn = findByIapId(pendingIapId);
                        if (addOn != null && !addOn.getState().isBought()) {
                            final State oldState = addOn.getState();
                            addOn.setState(State.PENDING_PURCHASE);
                            final AddOnStateChange change = new AddOnStateChange(addOn, oldState);
                            dispatcher.postEvent(-302, Collections.singletonList(change));
                        }
                    }
                    break;

                case -202:
                    final PurchaseResult result = (PurchaseResult) data;
                    // Results for products missing from the catalog are ignored, and so is any
                    // result state other than PURCHASED or CANCELED.
                    final AddOn addOn = findByIapId(result.productId);
                    if (addOn != null) {
                        switch (result.state) {

                            case PURCHASED: {
                                // A second PURCHASED result for an add-on that is already bought
                                // throws IllegalStateException here.
                                Assert.state(!addOn.getState().isBought(), "Add-on is already bought: "+addOn);
                                final State oldState = addOn.getState();
                                final AddOnDownloader.State installed;
                                // Probe order: the animation file at the configured height exists
                                // (READY). Otherwise an animation at another height is found and
                                // kept as oldHeight, e.g. 480 (READY). Otherwise resolveVersion
                                // with false, then with true, returns a positive value (TO_UPDATE;
                                // the true case resets oldHeight to 0). If none of these hold, the
                                // add-on is BOUGHT_NOT_INSTALLED.
                                if (downloader.getAnimationFile(addOn, null).exists()) {
                                    installed = AddOnDownloader.State.INSTALLED;
                                } else {
                                    final int height = downloader.findMaxHeight(addOn, addOn.getAnimationUrls());
                                    if (height > 0) {
                                        addOn.setOldHeight(height);
                                        installed = AddOnDownloader.State.INSTALLED;
                                    } else if (downloader.resolveVersion(addOn, false) > 0) {
                                        installed = AddOnDownloader.State.INSTALLED_BUT_UPDATABLE;
                                    } else if (downloader.resolveVersion(addOn, true) > 0) {
                                        addOn.setOldHeight(0);
                                        installed = AddOnDownloader.State.INSTALLED_BUT_UPDATABLE;
                                    } else {
                                        installed = AddOnDownloader.State.NOT_INSTALLED;
                                    }
                                }
                                switch (installed) {

                                    case INSTALLED:
                                        addOn.setState(State.READY);
                                        break;

                                    case INSTALLED_BUT_UPDATABLE:
                                        addOn.setState(State.TO_UPDATE);
                                        break;

                                    case NOT_INSTALLED:
                                        addOn.setState(State.BOUGHT_NOT_INSTALLED);
                                        break;

                                    default:
                                        throw new IllegalStateException("Unkown install state "+installed+" of add-on "+addOn);
                                }
                                boughtAddOns.add(addOn);
                                // Puts the add-on into the shared "myitems" category; the value is
                                // null if the catalog defines no category with that id.
                                addOn.getCategoryMap().put("myitems", categoryMap.get("myitems"));
                                final AddOnStateChange change = new AddOnStateChange(addOn, oldState);
                                dispatcher.postEvent(-302, Collections.singletonList(change));
                                break;
                            }

                            case CANCELED:
                                // Only a bought add-on that is not installing is reverted; a
                                // PENDING_PURCHASE add-on does not count as bought, so a cancel
                                // leaves it pending.
                                if (!addOn.getState().isInstalling() && addOn.getState().isBought()) {
                                    final State oldState = addOn.getState();
                                    addOn.setState(State.NOT_BOUGHT);
                                    boughtAddOns.remove(addOn);
                                    addOn.getCategoryMap().remove("myitems");
                                    final AddOnStateChange change = new AddOnStateChange(addOn, oldState);
                                    dispatcher.postEvent(-302, Collections.singletonList(change));
                                }
                                break;
                        }
                    }
                    break;

            }
        }
    }

    /**
     * Scans in catalog order and returns the first match, or null; add-ons without a product id
     * are skipped, and iapId itself must be non-null.
     */
    private AddOn findByIapId(final String iapId) {
        AddOn addOn = null;
        for (AddOn available : addOnMap.values()) {
            if (available.getIapId() != null && iapId.equals(available.getIapId())) {
                addOn = available;
                break;
            }
        }
        return addOn;
    }

    /**
     * Walks a copy of the bought set, so removal during the loop is allowed, and skips free and
     * installing add-ons. With A=100, B=0, C=50, D=80 bought and amount 120: A is taken (total
     * 100), B is skipped, C is taken (150), and the loop stops with D kept. An amount of 0 or less
     * still takes the first paid add-on.
     */
    public final void seize(final int amount) {
        if (!boughtAddOns.isEmpty()) {
            final List<AddOn> seized = new LinkedList<AddOn>();
            final List<AddOnStateChange> changes = new LinkedList<AddOnStateChange>();
            int total = 0;
            for (final AddOn addOn : new ArrayList<AddOn>(boughtAddOns)) {
                if (addOn.getPrice() > 0 && !addOn.getState().isInstalling()) {
                    Assert.state(addOn.getState().isBought() && !addOn.getState().isInstalling(), "Add-on is NOT bought yet or is installing: "+addOn);
                    final State state = addOn.getState();
                    // An enabled add-on also leaves the enabled list; the change event records the
                    // state captured before either setState call.
                    if (state == State.ENABLED) {
                        addOn.setState(State.READY);
                        addOns.remove(addOn);
                    }
                    addOn.setState(State.NOT_BOUGHT);
                    boughtAddOns.remove(addOn);
                    deleteInstallMarker(addOn);
                    // Throws IllegalStateException if the add-on had no "myitems" entry; otherwise
                    // the removal happens as part of the check.
                    Assert.state(addOn.getCategoryMap().remove("myitems") != null, "Add-on was NOT in My items category: "+addOn);
                    final AddOnStateChange change = new AddOnStateChange(addOn, state);
                    seized.add(addOn);
                    changes.add(change);
                    total += addOn.getPrice();
                    if (total >= amount) {
                        break;
                    }
                }
            }
            // Runs only if something was taken, and then sends all changes in a single -302 event
            // after the save and the VCA notification.
            if (!seized.isEmpty()) {
                saveEnabledAddOns();
                vcaManager.addOnsSeized(seized);
                dispatcher.fireEvent(-302, changes);
            }
        }
    }

    /**
     * Returns at once if a thread for this id is still running; otherwise a background thread
     * removes the add-on's files, and the finally block clears the id even if the thread throws.
     */
    private final void deleteInstallMarker(final AddOn addOn) {
        synchronized (installingIds) {
            if (!installingIds.add(addOn.getId())) {
                return;
            }
        }
        new Thread() {
            @Override
            public void run() {
                try {
                    File marker = downloader.getAnimationFile(addOn, null);
                    if (!marker.exists()) {
                        final int height = downloader.findMaxHeight(addOn, addOn.getAnimationUrls());
                        if (height > 0) {
                            // Replaces the configured height with the height found in the marker's
                            // path, e.g. ".720.a." becomes ".480.a.".
                            marker = new File(downloader.getAnimationFile(addOn, null).getAbsolutePath().replace("."+downloader.config.height+".a.", "."+height+".a."));
                        }
                    }
                    if (marker.exists()) {
                        for (final File dir : AddOnDownloader.getAnimationDir((addOn.getVopt() == null)).listFiles()) {
                            if (dir.isDirectory()) {
                                boolean installed = false;
                                if (dir != null) {
                                    final String dirName = dir.getName();
                                    // Directories named in installedNames keep their copy of the
                                    // add-on's folder; the folder is removed from every other
                                    // directory.
                                    if (downloader.installedNames.contains(dirName)) {
                                        installed = true;
                                    }
                                }
                                if (!installed) {
                                    final File folder = new File(dir, addOn.getId());
                                    if (folder.exists()) {
                                        for (final File file : folder.listFiles()) {
                                            file.delete();
                                        }
                                        folder.delete();
                                    }
                                }
                            }
                        }
                        // The marker is deleted only after the folders, so a run that stops early
                        // leaves it in place for the next call to find.
                        marker.delete();
                    }
                } finally {
                    synchronized (installingIds) {
                        installingIds.remove(addOn.getId());
                    }
                }
            };
        }.start();
    }

    /**
     * Returns null rather than an empty list when nothing is enabled; otherwise it returns a
     * read-only view that reflects later changes to the list.
     */
    public final List<AddOn> getAddOns() {
        return (addOns.isEmpty() ? null : Collections.unmodifiableList(addOns));
    }

}
