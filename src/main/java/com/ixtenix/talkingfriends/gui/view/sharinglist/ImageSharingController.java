/*
 * Drives the image-sharing screen. It holds the share data (subject, text, image URI and MIME
 * type), lists matching targets either as buttons inside a container view or as icons in a
 * SharingIconsView, and carries out the chosen share. Button touches fire ImageSharingAction
 * values into uiStateManager, whose state objects are handed this controller. App and MMS shares
 * first save the image to the gallery and park a pendingAction, which the media-scan callback runs
 * once a URI exists. Actions other than gallery pass the age check in onStateAllowed first; held
 * actions wait in pendingStateAndData until the age dialog replays them.
 */
package com.ixtenix.talkingfriends.gui.view.sharinglist;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.model.GraphObject;
import com.ixtenix.funnetworks.ui.UiAdapter;
import com.ixtenix.funnetworks.util.MmsUtil;
import com.ixtenix.funnetworks.util.NetworkUtil;
import com.ixtenix.media.gallery.GallerySaver;
import com.ixtenix.talkingfriends.AnalyticsTracker;
import com.ixtenix.talkingfriends.MainProxy;
import com.ixtenix.talkingfriends.ResourceIds;
import com.ixtenix.talkingfriends.TalkingFriendsApplication;
import com.ixtenix.talkingfriends.gui.O7ImageButton;
import com.ixtenix.talkingfriends.gui.view.agegate.AgeGateAction;
import com.ixtenix.talkingfriends.gui.view.agegate.AgeGateDialog;
import com.ixtenix.talkingfriends.gui.view.agegate.AgeGateUtil;
import com.ixtenix.talkingfriends.gui.view.agegate.AgeGateUtil.AgeCheckResult;
import com.ixtenix.talkingfriends.gui.view.agegate.AgeGateView;
import com.ixtenix.talkingfriends.ui.state.UiAction;
import com.ixtenix.talkingfriends.ui.state.UiStateManager;
import com.ixtenix.util.MediaScanner;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;

import org.springframework.util.Assert;

public class ImageSharingController extends UiAdapter {
	
	/**
	 * These values feed trackShareEvent, which logs only when all three are non-null; onHide
	 * clears them while the start state is current.
	 */
	private String shareCategory;
	private String shareTargetPackage;
	private String shareTargetClass;

	
	public ShareActionHandler actionHandler;
	
	/**
	 * When set, the close button calls this instead of close().
	 */
	public CloseHandler closeHandler;

	protected MainProxy mainProxy;
	private ViewGroup containerView;
	private SharingListView sharingListView;
	private SharedPreferences prefs;
	private PackageManager packageManager;
	private LinkedList<ShareTargetDefinition> shareTargets;
	private ScrollView scrollView;
	private O7ImageButton galleryButton;
	private LinearLayout buttonsListView;

	public interface ShareActionHandler {
		public boolean handleAction(Object actionData);
	}


	/**
	 * A value of -1 makes saveImage show the default save-success text.
	 */
	private int statusTextResId = -1;
	/**
	 * Replaced in the constructor by the pixel size of a dimension resource.
	 */
	private int textShareToHeight = 40;
	
	
	SharingIconsView sharingIconsView;
	
	public UiStateManager uiStateManager;
	
	/**
	 * Action and data held back by onStateAllowed. The age dialog replays it through fire, or
	 * through the gallery action, and then clears it.
	 */
	Pair<UiAction, Object> pendingStateAndData;
	
	Runnable rewardRunnable;
	
	private ImageSharingStartState startState;
	
	SharingListStatusView statusView;
	private View sharingMainView;
	
	/**
	 * Set just before a share activity is launched for a result; onShow resets it.
	 */
	boolean waitingForResult = false;
	
	/**
	 * Share step that runs once the image is in the gallery. The scan callback runs it and clears
	 * it, and onShow discards any leftover step.
	 */
	Runnable pendingAction;
	
	int rewardTextResId = -1;
	
	public String shareText;
	public String shareSubject;
	public Uri shareImageUri;
	public String mimeType;
	
	/**
	 * Gallery URI reported by the media scan; it replaces EXTRA_STREAM on the current share
	 * intent.
	 */
	Uri scannedImageUri;
	Intent shareIntent;
	
	String lastShareTarget;
	String lastShareAction;

	/**
	 * True once the image has been saved during this showing, so later shares reuse that copy
	 * instead of saving again.
	 */
	private boolean sharingStarted = false;
	private boolean uploadInProgress = false;
	MediaScanner scanListener;
	
	/**
	 * When false, only gallery targets are listed. refreshSharingList recomputes it from
	 * AgeGateUtil, and an under-age result switches it off.
	 */
	boolean ageAllowsAll = true;
	
	/**
	 * mainProxy must be usable at once, because prefs, the package manager and a dimension are
	 * read here. A share intent is built from the still-empty share data, so shareIntent is set
	 * before any scan callback writes to it.
	 */
	public ImageSharingController(MainProxy mp, ViewGroup container) {
		super();
		
		this.mainProxy = mp;
		this.containerView = container;

		this.prefs = mainProxy.getSharedPreferences("prefs", Context.MODE_PRIVATE);
		this.packageManager = mainProxy.getPackageManager();
		
		textShareToHeight = mainProxy.getResources().getDimensionPixelSize(ResourceIds.dimen.sharing_list_text_share_to_height);
		
		
		uiStateManager = new UiStateManager();
		startState = new ImageSharingStartState();
		// The start state receives this controller. onShow fires START into it only when no state
		// is current.
		startState.controller = this;
		
		buildShareIntent();
		
		// Posted to the UI thread after a successful upload.
		rewardRunnable = new Runnable() {

			@Override
			public void run() {
				// The check skips the update if the status view has already been hidden.
				if (statusView.isShown()) {
					statusView.showProgress(false);
					statusView.setStatusText(rewardTextResId != -1 ? rewardTextResId : ResourceIds.string.image_uploaded_to_facebook);
					statusView.setVisibility(View.VISIBLE);
				}
			}
		};
		
		// GallerySaver reports the finished media scan here. The listener stores the URI, puts it
		// on the share intent and then runs the parked share step once.
		scanListener = new MediaScanner(mainProxy, null) {
			@Override
			public final void onScanCompleted(String path, Uri uri) {
				super.onScanCompleted(path, uri);
				
				scannedImageUri = uri;
				shareIntent.putExtra(Intent.EXTRA_STREAM, scannedImageUri);

				if (pendingAction != null) {
					pendingAction.run();
					pendingAction = null;
				}
			}
		};
	}

	@Override
	protected final boolean hasRequiredContent() {
		boolean result = true;

		// All four share fields must be set. For example, a null mimeType gives false even when
		// the other three are present.
		result = result & shareSubject != null;
		result = result & shareText != null;
		result = result & shareImageUri != null;
		result = result & mimeType != null;
		
		return result;
	}

	@Override
	protected final boolean handleBack() {
		// Back is always consumed here and becomes a BACK action for the current state.
		uiStateManager.fire(ImageSharingAction.BACK);
		return true;
	}

	@Override
	public void onShow() {
		// Must come first, because it assigns statusView, scrollView and the other views that the
		// next lines use.
		refreshSharingList();

		statusView.setVisibility(View.GONE);
		scrollView.scrollTo(0, 0);

		pendingAction = null;
		
		sharingStarted = false;
		waitingForResult = false;
		
		if (uiStateManager.state == null) {
			uiStateManager.fireInState(startState, ImageSharingAction.START, null);
		}
		
		containerView.addView(sharingListView);
		// mainProxy points at this controller only while it is shown; onHide resets the field.
		mainProxy.sharingList = this;
	}

	@Override
	public void onHide() {
		mainProxy.sharingList = null;
		containerView.removeView(sharingListView);
		hideStatusView();
		sharingViewShown = false;
		
		lastShareTarget = null;
		lastShareAction = null;
		
		// share data is cleared only while the start state is current
		if (uiStateManager.state instanceof ImageSharingStartState) {
			
			shareSubject = null;
			shareText = null;
			shareImageUri = null;
			mimeType = null;
			shareCategory = null;
			shareTargetPackage = null;
			shareTargetClass = null;
			sharingIconsView = null;			
			shareTargets = null;
			
			// Clearing the state lets the next onShow fire START into the start state again.
			uiStateManager.fireInState(null, null, null);
		}
		// Dropped so that the next refreshSharingList inflates a fresh layout.
		sharingListView = null;
	}

	@Override
	@Deprecated
	public final void open() {
		super.open();
	}

	protected final void refreshSharingList() {

		// This is recomputed on every refresh, so a later passing age check widens the list again.
		this.ageAllowsAll = AgeGateUtil.checkAge(mainProxy) != AgeCheckResult.NOT_OLD_ENOUGH;
		
		if (sharingListView == null) {
			sharingListView = (SharingListView) View.inflate(mainProxy, ResourceIds.layout.sharing_list, null);
		}
		statusView = sharingListView.getStatusView();
		sharingMainView = sharingListView.getSharingListMainView();
		buttonsListView = sharingListView.getButtonsListView();
		scrollView = sharingListView.getSharingListScrollView();
		
		if (shareTargets == null) {
			// Definitions are loaded once and kept until onHide clears them in the start state.
			shareTargets = ShareTargetDefinition.loadImageTargets(prefs);
		}
		
		
		buildShareIntent();
		
		buttonsListView.removeAllViews();
		
		// Must follow buildShareIntent, because the query matches the current MIME type and
		// extras.
		List<ResolveInfo> shareTargetsList = packageManager.queryIntentActivities(shareIntent, 0);

		// Keys are (group id, second part) pairs in insertion order. A null value marks a fixed
		// entry with no installed app, and a non-null value is the app that handles it.
		LinkedHashMap<Pair<String, String>, ResolveInfo> matchedShareTargets = ShareTargetDefinition.matchInstalledTargets(shareTargets, shareTargetsList);
		//for each key in matchedShareTargets ....
		for (Pair<String, String> key: matchedShareTargets.keySet()) {
			ResolveInfo value = matchedShareTargets.get(key);
			//if key does not have value
			if (value == null) {
				
				String fbid = key.second;
				String groupid = key.first;
				
				// without age clearance only the gallery button is offered
				if (this.ageAllowsAll || groupid.equalsIgnoreCase("GALLERY")) {

					O7ImageButton groupButton = null;

					if (groupid.equalsIgnoreCase("GALLERY")){
						groupButton = createIconButton(ResourceIds.string.recorder_menu_button_gallery,
								ResourceIds.drawable.recorder_menu_button_icon_gallery);
						groupButton.setOnTouchListener(new GalleryButtonTouchListener(this, true, Color.LTGRAY, groupid));
						galleryButton = groupButton;

					} else if (groupid.equalsIgnoreCase("MMS")) {
						// The MMS button is added only when the device can send MMS. Otherwise
						// groupButton stays null and nothing is added.
						if (NetworkUtil.canSendMms(mainProxy)) {
							groupButton = createIconButton(ResourceIds.string.recorder_menu_button_mms,
									ResourceIds.drawable.menu_sharing_button_icon_mss);
							groupButton.setOnTouchListener(new MmsButtonTouchListener(this, true, Color.LTGRAY, groupid));
						}

					} else if (groupid.equalsIgnoreCase("FB") && fbid != null && fbid.equalsIgnoreCase("HC")) {
						// This overrides mimeType for later intent builds; the intent that was
						// already queried above keeps its type.
						this.mimeType = "image/jpeg";
						
						groupButton = createIconButton(ResourceIds.string.facebook,
								ResourceIds.drawable.menu_sharing_button_icon_facebook);
						groupButton.setOnTouchListener(new FacebookButtonTouchListener(this, true, Color.LTGRAY, groupid));
						
					}
					
					if (groupButton != null) {
						buttonsListView.addView(groupButton);
					}

				}

			} else if (this.ageAllowsAll) {
				
				// Buttons for installed apps appear only when ageAllowsAll is set. The label and
				// icon come from the app through PackageManager.
				String shareTargetName = value.loadLabel(packageManager).toString();
				Drawable shareTargetIcon = value.loadIcon(packageManager);
				
				ShareTarget shareTarget = new ShareTarget(shareTargetName, shareTargetIcon, ImageSharingAction.BUTTON_DEFAULT);
				shareTarget.resolveInfo = value;
				shareTarget.groupId = key.first;
				
				
				O7ImageButton appButton = (O7ImageButton) mainProxy.getLayoutInflater().inflate(ResourceIds.layout.o7_image_button, null);
				appButton.setTextAndIcon(shareTargetName, shareTargetIcon);
				appButton.setOnTouchListener(new DefaultButtonTouchListener(this, true, Color.LTGRAY, shareTarget));
				
				buttonsListView.addView(appButton);
			}
		}
		
		// The listener is set again on each refresh, so the latest closeHandler is used.
		sharingListView.getButtonClose().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (closeHandler != null) {
					closeHandler.onClose();
				} else {
					close();
				}
			}
		});
	}

	private O7ImageButton createIconButton(int textResId, int iconResId) {
		O7ImageButton button = (O7ImageButton) mainProxy.getLayoutInflater().inflate(ResourceIds.layout.o7_image_button, null);
		button.setTextAndIconRes(textResId, iconResId);
		return button;
	}

	/**
	 * Needs a target with resolveInfo, as built for BUTTON_DEFAULT. It records the first chosen
	 * package for analytics and parks a runnable that launches that exact activity.
	 * saveImage(false) then either saves the image, leaving the launch to the scan callback, or
	 * runs the launch at once if the image is already saved.
	 */
	public final void shareToApp(ShareTarget shareTarget) {
		String packageName = shareTarget.resolveInfo.activityInfo.packageName;
		String className = shareTarget.resolveInfo.activityInfo.name;
		if (shareTargetPackage == null) {
			shareTargetPackage = packageName;
		}
		trackShareEvent(shareCategory, shareTargetPackage, shareTargetClass);
		pendingAction = new StartShareActivityRunnable(this, packageName, className);
		saveImage(false);
	}

	public static interface CloseHandler {
		boolean onClose();
	}
	
	/**
	 * Logs only when all three values are non-null; for example, a null category skips logging
	 * entirely.
	 */
	static void trackShareEvent(String shareCategory, String shareTargetPackage, String shareTargetClass) {
		if (shareCategory != null && shareTargetPackage != null && shareTargetClass != null) {
			AnalyticsTracker.logEvent(shareCategory, shareTargetPackage, shareTargetClass);
		}
	}
	
	private void trackShare(String target) {
		// The given target replaces the stored package for this event.
		trackShareEvent(this.shareCategory, target, this.shareTargetClass);
	}
	
	public final void saveImage(boolean saveToGallery) {
		trackShare("library");
		
		// With false, the first call saves the image and leaves pendingAction to the scan
		// callback; later calls in the same showing run pendingAction directly. With true, the
		// image is saved if needed and the outcome is shown in the status view in place of the
		// target list.
		if (!sharingStarted && !saveToGallery) {
			GallerySaver.getInstance();
			if (GallerySaver.saveToGallery(mainProxy, new File(shareImageUri.getPath()), this.scanListener)) {
				// If the save fails, sharingStarted stays false and the parked step is never run.
				sharingStarted = true;
			}
		} else if (saveToGallery) {
			// An earlier save counts as success without writing the file again.
			boolean hasSaved = sharingStarted;
			
			if (!sharingStarted) {
				GallerySaver.getInstance();
				hasSaved = GallerySaver.saveToGallery(mainProxy, new File(shareImageUri.getPath()), this.scanListener);
			}
			
			// the image is now saved locally and can be shared from there
			if (hasSaved) {
				sharingStarted = true;
				statusView.setStatusText(this.statusTextResId != - 1 ? this.statusTextResId : ResourceIds.string.sharing_list_postcard_save_success);
			} else {
				statusView.setStatusText(ResourceIds.string.sharing_list_postcard_save_fail);
			}
			
			statusView.setStatusIcon(ResourceIds.drawable.recorder_menu_button_icon_gallery);
			statusView.setVisibility(View.VISIBLE);
			hideSharingMainView();
		} else if (pendingAction != null) {
			pendingAction.run();
		}
	}

	// Intent that shares text and image over MMS
	public final void shareViaMms() {
		trackShare("mms");

		// Sending happens inside the parked step, so it uses the URI that the media scan returned
		// rather than the original file URI.
		this.pendingAction = new Runnable() {

			@Override
			public void run() {
				
				String mmsTitle = mainProxy.getResources().getString(ResourceIds.string.publish_menu_mms_intent);
				MmsUtil.sendMms(mainProxy, shareText, 
						scanListener.getScannedUri(), ImageSharingController.this.mimeType,
						mmsTitle, 7);
				
			}

		};

		saveImage(false);
	}
	
	/**
	 * Opens the controller if needed, switches the status view to an uploading state and uploads
	 * the image file with the active Facebook session. Both outcomes reach the views through
	 * runOnUiThread.
	 */
	public final void shareToFacebook(final boolean enableReward) {
		trackShare("facebook");
		
		if (!opened) {
			super.open();
		}
			
		statusView.setStatusIcon(ResourceIds.drawable.menu_sharing_button_icon_facebook_enabled);
		statusView.setStatusText(ResourceIds.string.image_uploading);
		statusView.showProgress(true);
		hideSharingMainView();
		statusView.setVisibility(View.VISIBLE);
		
		try {
			Session session = Session.getActiveSession();
			Request request = Request.newUploadPhotoRequest(session, new File(shareImageUri.getPath()), new Request.Callback() {
				@Override
				public void onCompleted(Response response) {
					GraphObject r = response.getGraphObject();
					
					// Success needs no error and a response object that has an id; anything else
					// shows the failure text.
					if (response.getError() == null            		&&
						r 			  != null                   	&&
						r.getProperty("id")  != null) {
						
						trackShareEvent("ShareImageSharedSuccessfully", "image", "facebook");

						mainProxy.runOnUiThread(rewardRunnable);
						
					} else {
						showUploadFailed();
					}
				}
			});
			
			Bundle params = request.getParameters();
			// The message goes into the request parameters before executeAsync sends it.
			params.putString("message", shareText);

			request.executeAsync();
			
		} catch (Exception e2) {
			showUploadFailed();
		}
	}

	private void showUploadFailed() {
		// Posted to the UI thread because the request callback also calls it.
		mainProxy.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				statusView.showProgress(false);
				statusView.setStatusText(ResourceIds.string.upload_failed);
				statusView.setVisibility(View.VISIBLE);
			}
		});
	}
	
	/**
	 * Creates a new ACTION_SEND intent from the current share fields each time, so a component or
	 * scanned stream set on the old intent is lost. Callers rebuild it after mimeType changes and
	 * before querying activities. The share text goes into the title, text and sms_body extras.
	 */
	void buildShareIntent() {
		
		// build intent
		shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.putExtra(Intent.EXTRA_SUBJECT, shareSubject);
		shareIntent.putExtra(Intent.EXTRA_STREAM, shareImageUri);
		shareIntent.putExtra(Intent.EXTRA_TITLE, shareText);
		shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
		shareIntent.putExtra("sms_body", shareText);
		shareIntent.setType(mimeType);
		shareIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
		
	}

	private void hideSharingMainView() {
		sharingMainView.setVisibility(View.GONE);
	}
	/**
	 * Returns true only if the status view was on screen; in that case it also restores the target
	 * list.
	 */
	public final boolean hideStatusView() {
		boolean result = false;
		
		if (statusView.isShown()) {
			statusView.setVisibility(View.GONE);
			statusView.progressView.setVisibility(View.GONE);
			sharingMainView.setVisibility(View.VISIBLE);
			result = true;
		}
		
		return result;
	}
	
	/**
	 * Icon-grid form of the listing. If no definitions are loaded yet it loads the secondary ones,
	 * matches them against apps that accept the given MIME type, fills the grid and enters the
	 * sharing state with START. It can only switch ageAllowsAll off, never back on.
	 */
	public final void showSharingIcons(SharingIconsView sharingIconsView, String mimeType) {
		
		if (this.sharingIconsView != sharingIconsView) {
			this.sharingIconsView = sharingIconsView;
		}

		if (AgeGateUtil.checkAge(mainProxy) == AgeCheckResult.NOT_OLD_ENOUGH) {
			this.ageAllowsAll = false;
		}
		
		sharingIconsView.setupAdapter(uiStateManager);
		
		// Definitions already loaded by refreshSharingList are reused here instead of the
		// secondary set.
		if (shareTargets == null) {
			shareTargets = ShareTargetDefinition.loadSecondaryImageTargets(prefs);
		}
		
		// Fails fast on a null type, since the intent query and later sends rely on it.
		Assert.notNull(mimeType, "Mime type must not be null here!");
		this.mimeType = mimeType;
		
		buildShareIntent();
		
		LinkedList<ShareTarget> shareTargetsList = new LinkedList<ShareTarget>();

		List<ResolveInfo> resolveInfoList = packageManager.queryIntentActivities(shareIntent, 0);
		LinkedHashMap<Pair<String, String>, ResolveInfo> matchedShareTargets =
				ShareTargetDefinition.matchInstalledTargets(shareTargets, resolveInfoList);
		for (Pair<String, String> key: matchedShareTargets.keySet()) {
			ResolveInfo info = matchedShareTargets.get(key);
			if (this.ageAllowsAll || key.first.equalsIgnoreCase("GALLERY")) {
				
				String sharingText;
				Drawable sharingIcon;
				ShareTarget shareTarget;

				if (info == null) {
					if (key.first.equalsIgnoreCase("GALLERY")) {

						sharingText = mainProxy.getString(ResourceIds.string.recorder_menu_button_gallery);
						shareTarget = new ShareTarget(sharingText, ResourceIds.drawable.menu_sharing_button_icon_gallery, ImageSharingAction.BUTTON_HARDCODED_GALLERY);

					} else if (key.first.equalsIgnoreCase("MMS")) {

						sharingText = mainProxy.getString(ResourceIds.string.recorder_menu_button_mms);
						shareTarget = new ShareTarget(sharingText, ResourceIds.drawable.menu_sharing_button_icon_mss, ImageSharingAction.BUTTON_HARDCODED_MMS);

					} else if (key.first.equalsIgnoreCase("FB")) {
						
						sharingText = mainProxy.getString(ResourceIds.string.recorder_menu_button_facebook);
						shareTarget = new ShareTarget(sharingText, ResourceIds.drawable.menu_sharing_button_icon_facebook, ImageSharingAction.BUTTON_HARDCODED_FACEBOOK);

					} else {
						// Fixed keys other than GALLERY, MMS and FB are skipped.
						continue;
					}

					shareTarget.groupId = key.first;

				} else {
					sharingText = info.loadLabel(packageManager).toString();
					sharingIcon = info.loadIcon(packageManager);

					shareTarget = new ShareTarget(sharingText, sharingIcon, ImageSharingAction.BUTTON_DEFAULT);
					shareTarget.resolveInfo = info;
					shareTarget.groupId = key.first;
				}
				shareTargetsList.add(shareTarget);
			}
		}
		
		LinkedList<ShareTarget> list = new LinkedList<ShareTarget>();
		ShareTarget gallery = null;

		// One slot is kept for the gallery. Example: a resource value of 5 with 7 targets gives
		// min(5,7)-1 = 4 other icons plus the gallery; with 3 targets it gives min(5,3)-1 = 2.
		int numOfIcons = Math.min(mainProxy.getResources().getInteger(ResourceIds.integer.imageSharingIconsNumOfIcons), shareTargetsList.size()) - 1;

		// the gallery target always goes last
		for (int i = 0; i < shareTargetsList.size(); i++) {
			// If several gallery entries exist, the last one is used.
			if (shareTargetsList.get(i).action == ImageSharingAction.BUTTON_HARDCODED_GALLERY) {
				gallery = shareTargetsList.get(i);
			} else {
				if (list.size() < numOfIcons) {
					list.add(shareTargetsList.get(i));
				}
			}
		}

		if (gallery != null) {
			list.add(gallery);
		}
		
		sharingIconsView.setAppItems(list);
		sharingIconsView.setNumColumns(list.size());
		
		// The sharing state is created once and reused on later calls.
		if (sharingStateListener == null) {
			sharingStateListener = new ImageSharingState();
			sharingStateListener.controller = this;
		}
		uiStateManager.fireInState(sharingStateListener, ImageSharingAction.START, null);
	}

	/**
	 * Shows the age dialog for the action held in pendingStateAndData. A passing result replays
	 * that action. An under-age result turns the dialog into the unavailable message, sets
	 * ageAllowsAll to false and rebuilds whichever listing is in use, so only the gallery remains.
	 * The dialog's gallery button fires the gallery action with the held data.
	 */
	public final void showAgeGate() {
		AgeGateDialog ageGateDialog = new AgeGateDialog(mainProxy);
		ageGateDialog.resultListener = new AgeGateDialog.ResultListener() {
			
			@Override
			public void onResult(AgeCheckResult r, AgeGateDialog dialog) {
				switch (r) {
				default:
					uiStateManager.fire(pendingStateAndData.first, pendingStateAndData.second);
					pendingStateAndData = null;
					dialog.dismiss();
					break;

				case NOT_OLD_ENOUGH:
					AgeGateView view = dialog.ageGateView;
					
					view.ageInputView.setVisibility(View.GONE);
					view.messageView.setText(ResourceIds.string.sharing_not_available_image);
					view.submitView.setVisibility(View.GONE);
					view.underAgeView.setVisibility(View.VISIBLE);

					ageAllowsAll = false;

					if (sharingIconsView == null) {
						refreshSharingList();
					} else {
						showSharingIcons(sharingIconsView, mimeType);
					}
					break;
				}
				
			}
		};
		ageGateDialog.actionListener = new AgeGateDialog.ActionListener() {
			
			@Override
			public void onAction(AgeGateAction action, AgeGateDialog dialog) {
				switch (action) {
				case BUTTON_GALLERY:
					uiStateManager.fire(ImageSharingAction.BUTTON_HARDCODED_GALLERY, pendingStateAndData.second);
					pendingStateAndData = null;
					break;

				case START:
				default:
					break;
				}
				dialog.dismiss();
			}
		};
		ageGateDialog.show();
	}
	
	private ImageSharingState sharingStateListener;
	
	// returns true when the action is held back because of the age check
	protected final boolean onStateAllowed(UiAction action, Object data) {
		// Gallery actions always pass. NOT_OLD_ENOUGH holds the action without a dialog, and
		// IS_OLD_ENOUGH lets it pass. ASK_FOR_AGE, and DONT_ASK_FOR_AGE in debug mode, show the
		// dialog and hold the action; any other result lets it pass.
		ImageSharingAction state = (ImageSharingAction) action;
		
		switch (state) {
		case BUTTON_HARDCODED_GALLERY:
			break;

		default:
			AgeCheckResult result = AgeGateUtil.checkAge(mainProxy);

			switch (result) {
			case NOT_OLD_ENOUGH:
				pendingStateAndData = new Pair<UiAction, Object>(action, data);
				return true;

			case IS_OLD_ENOUGH:
				return false;

			case DONT_ASK_FOR_AGE:
				if (!TalkingFriendsApplication.isDebugMode()) {
					return false;
				}
				break;

			case ASK_FOR_AGE:
				break;

			default:
				return false;
			}
			
			// The dialog reads pendingStateAndData only when the user answers, so it is set after
			// show() is called.
			showAgeGate();
			pendingStateAndData = new Pair<UiAction, Object>(action, data);
			return true;
		}
		return false;
	}
	
	protected final void onStateEntered(UiAction nextState) {
		// Only START is accepted; any other action throws IllegalStateException naming the action
		// and this controller.
		AgeGateAction action = (AgeGateAction) nextState;
		switch (action) {
		case START:
			
			break;
			
		default:
			if (nextState != null) {
				throw new IllegalStateException("Unknown action = " + nextState.getClass().getSimpleName() + "." + nextState + ", state = " + this);
			}
			throw new IllegalStateException("Unknown action = " + nextState + ", state = " + this);
		}
	}
	
	public final MainProxy getMainProxy() {
		return mainProxy;
	}
	
	// Extra analytics pair logged with each share; none by default.
	String additionalEventKey;
	String additionalEventValue;

	// Set while the sharing view was opened for a share started from the icons.
	boolean sharingViewShown;

	boolean canShowSharingView() {
		return hasRequiredContent();
	}

	void showImageSharingView() {
		// Marks the view as opened through this path before open(); onHide clears the flag.
		sharingViewShown = true;
		open();
	}

	void finishSharing() {
		close();
	}
}
