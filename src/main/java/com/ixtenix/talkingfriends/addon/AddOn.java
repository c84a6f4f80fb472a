/*
 * Models one catalog add-on together with its current purchase and install status. The constructor
 * fills every catalog field at once. The id, discounts, position, click-dialog texts and store
 * product id stay fixed after that, while description, price, z, folders, URLs and store price can
 * be replaced through setters. The State enum lists the purchase stages before the install stages,
 * and its two predicates group them for callers. The category map, install progress, install error
 * and state are marked transient, so Java serialization leaves them out.
 */
package com.ixtenix.talkingfriends.addon;

import com.ixtenix.funnetworks.util.NonObfuscatable;

import java.util.Map;
import java.util.Set;

public class AddOn implements NonObfuscatable {

    /**
     * Stages an add-on passes through, from unbought through purchase to install and enabling; the
     * manager sets them and reports each change with the previous value.
     */
    public enum State {

        NOT_BOUGHT, PENDING_PURCHASE, PURCHASE_ERROR,
        BOUGHT_NOT_INSTALLED, INSTALL_ERROR,
        TO_UPDATE, PENDING_INSTALL, DOWNLOADING, EXTRACTING, READY, ENABLED;

        /**
         * True for the eight states from BOUGHT_NOT_INSTALLED to ENABLED, INSTALL_ERROR included;
         * false only for NOT_BOUGHT, PENDING_PURCHASE and PURCHASE_ERROR.
         */
        public final boolean isBought() {
            return this != NOT_BOUGHT && this != PENDING_PURCHASE && this != PURCHASE_ERROR;
        }

        /**
         * Covers only the three in-progress install states; each of them also counts as bought, so
         * an installing add-on is always a bought one.
         */
        public final boolean isInstalling() {
            return this == PENDING_INSTALL || this == DOWNLOADING || this == EXTRACTING;
        }

    }

    /**
     * Set as given by the caller and returned as is by its getter; the manager passes an empty set
     * when the catalog entry has none.
     */
    private final Set<String> conflictClasses;
    /**
     * Only the reference is final: the map itself is shared with callers, and the manager adds and
     * removes its "myitems" entry after a purchase, a cancel or a seizure.
     */
    private final transient Map<String, AddOnCategory> categoryMap;
    /**
     * Not transient, unlike the runtime fields below; the manager sets it to a height found on
     * disk, or to 0, while it decides the install state after a purchase.
     */
    private int oldHeight;
    private transient int installProgress;
    private transient Exception installError;
    /**
     * Every new instance starts unbought; only setState changes it.
     */
    private transient State state = State.NOT_BOUGHT;

    private int z;
    private String description;
    private int price;
    /**
     * Whole-number percentages read from the catalog, 0 when the entry leaves them out;
     * returnDiscount feeds calculateReturnPrice.
     */
    private final int returnDiscount, buyAgainDiscount;
    /**
     * Index of the add-on in the catalog's add-on array, as passed by the manager.
     */
    private final int position;
    private final String id, vopt, compatibleCharacters;
    private String previewFolder, iconFolder, animationFolder;
    private final String onClickUrl, onClickDialogTitle, onClickDialogText, onClickDialogIcon;
    private String previewOffUrl, previewOnUrl, thumbnailUrl, iconUrl, animationUrls;
    private String iapPrice;
    private final String iapId;
    private final String backgrounds;

    /**
     * Stores every argument as given, with no checks and no copies; the manager passes null for
     * absent optional strings and 0 for absent numbers.
     */
    public AddOn(final String id, final String animationFolder,
            final String animationUrls, final int buyAgainDiscount,
            final Map<String, AddOnCategory> categoryMap,
            final Set<String> conflictClasses, final String description,
            final String iconFolder, final String iconUrl,
            final String onClickUrl, final String onClickDialogTitle,
            final String onClickDialogText, final String onClickDialogIcon,
            final int position, final String previewFolder,
            final String previewOffUrl, final String previewOnUrl,
            final String thumbnailUrl, final int price,
            final int returnDiscount, final int z,
            final String backgrounds, final String compatibleCharacters,
            final String vopt, final String iapId, final String iapPrice) {
        this.id = id;
        this.animationFolder = animationFolder;
        this.animationUrls = animationUrls;
        this.buyAgainDiscount = buyAgainDiscount;
        this.categoryMap = categoryMap;
        this.conflictClasses = conflictClasses;
        this.description = description;
        this.iconFolder = iconFolder;
        this.iconUrl = iconUrl;
        this.onClickUrl = onClickUrl;
        this.onClickDialogTitle = onClickDialogTitle;
        this.onClickDialogText = onClickDialogText;
        this.onClickDialogIcon = onClickDialogIcon;
        this.position = position;
        this.previewFolder = previewFolder;
        this.previewOffUrl = previewOffUrl;
        this.previewOnUrl = previewOnUrl;
        this.thumbnailUrl = thumbnailUrl;
        this.price = price;
        this.returnDiscount = returnDiscount;
        this.z = z;
        this.backgrounds = backgrounds;
        this.compatibleCharacters = compatibleCharacters;
        this.vopt = vopt;
        this.iapId = iapId;
        this.iapPrice = iapPrice;
    }

    /**
     * Refund is price times the returnDiscount percentage, computed in float and rounded to the
     * nearest int; price 120 with returnDiscount 25 gives 0.01 * 120 * 25 = 30.
     */
    public int calculateReturnPrice() {
        return Math.round(0.01f * price * returnDiscount);
    }

    public String getId() {
        return id;
    }

    public Set<String> getConflictClasses() {
        return conflictClasses;
    }

    public String getDescription() {
        return description;
    }

    public int getPrice() {
        return price;
    }

    public int getReturnDiscount() {
        return returnDiscount;
    }

    public int getBuyAgainDiscount() {
        return buyAgainDiscount;
    }

    public int getPosition() {
        return position;
    }

    public int getZ() {
        return z;
    }

    public String getPreviewFolder() {
        return previewFolder;
    }

    public String getIconFolder() {
        return iconFolder;
    }

    public String getAnimationFolder() {
        return animationFolder;
    }

    public String getPreviewOffUrl() {
        return previewOffUrl;
    }

    public String getPreviewOnUrl() {
        return previewOnUrl;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getAnimationUrls() {
        return animationUrls;
    }

    public String getVopt() {
        return vopt;
    }

    public String getBackgrounds() {
        return backgrounds;
    }

    public String getCompatibleCharacters() {
        return compatibleCharacters;
    }

    public String getOnClickUrl() {
        return onClickUrl;
    }

    public String getOnClickDialogIcon() {
        return onClickDialogIcon;
    }

    public String getOnClickDialogText() {
        return onClickDialogText;
    }

    public String getOnClickDialogTitle() {
        return onClickDialogTitle;
    }

    public String getIapId() {
        return iapId;
    }

    public String getIapPrice() {
        return iapPrice;
    }

    public void setDescription(final String description) {
        this.description = description;
    }

    public void setPrice(final int price) {
        this.price = price;
    }

    public void setPreviewFolder(final String folder) {
        previewFolder = folder;
    }

    public void setIconFolder(final String folder) {
        iconFolder = folder;
    }

    public void setAnimationFolder(final String folder) {
        animationFolder = folder;
    }

    public void setPreviewOffUrl(final String url) {
        previewOffUrl = url;
    }

    public void setPreviewOnUrl(final String url) {
        previewOnUrl = url;
    }

    public void setThumbnailUrl(final String url) {
        thumbnailUrl = url;
    }

    public void setIconUrl(final String url) {
        iconUrl = url;
    }

    public void setAnimationUrls(final String urls) {
        animationUrls = urls;
    }

    public void setIapPrice(final String price) {
        iapPrice = price;
    }

    public void setZ(final int z) {
        this.z = z;
    }

    /**
     * Returns the live map, so a caller's put or remove changes this add-on's categories directly.
     */
    public Map<String, AddOnCategory> getCategoryMap() {
        return categoryMap;
    }

    public int getInstallProgress() {
        return installProgress;
    }

    public void setInstallProgress(final int installProgress) {
        this.installProgress = installProgress;
    }

    public State getState() {
        return state;
    }

    /**
     * Plain setter with no transition checks; the caller decides the order of states and sends any
     * change event itself.
     */
    public void setState(final State state) {
        this.state = state;
    }

    public Exception getInstallError() {
        return installError;
    }

    /**
     * Kept only in memory because the field is transient.
     */
    public void setInstallError(final Exception installError) {
        this.installError = installError;
    }

    public void setOldHeight(final int oldHeight) {
        this.oldHeight = oldHeight;
    }

    public int getOldHeight() {
        return oldHeight;
    }

    /**
     * Lists every catalog field; the category map, oldHeight and the transient runtime fields are
     * left out. The manager's assertion messages embed this text.
     */
    @Override
    public String toString() {
        return "AddOn [id=" + id + ", conflictClasses=" + conflictClasses + ", description=" + description + ", price=" + price + ", returnDiscount=" + returnDiscount + ", buyAgainDiscount=" + buyAgainDiscount + ", position=" + position + ", z=" + z + ", previewFolder=" + previewFolder + ", iconFolder=" + iconFolder + ", animationFolder=" + animationFolder + ", previewOffUrl=" + previewOffUrl + ", previewOnUrl=" + previewOnUrl + ", thumbnailUrl=" + thumbnailUrl + ", iconUrl=" + iconUrl + ", animationUrls=" + animationUrls + ", vopt=" + vopt + ", backgrounds=" + backgrounds + ", compatibleCharacters=" + compatibleCharacters + ", onClickUrl=" + onClickUrl + ", onClickDialogTitle=" + onClickDialogTitle + ", onClickDialogText=" + onClickDialogText + ", onClickDialogIcon=" + onClickDialogIcon + ", iapId=" + iapId + ", iapPrice=" + iapPrice + "]";
    }

}
