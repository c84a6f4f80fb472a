/*
 * Opens the image sharing list through SharingHarness with a user age of 30, one installed sharing
 * app and MMS support, then presses its buttons by label. It checks the list order, the gallery
 * save and back-key handling, the intents started for the app and MMS buttons, the upload into the
 * outbox folder and the offline path. Results that come from background work are waited for with
 * await, until the started activity or the status text appears.
 */
package com.ixtenix.talkingfriends.gui.view.sharinglist;

import static com.ixtenix.talkingfriends.gui.view.sharinglist.SharingHarness.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.view.View;

import com.ixtenix.media.gallery.GallerySaver;
import com.ixtenix.talkingfriends.R;
import com.ixtenix.talkingfriends.event.EventListener;
import com.ixtenix.talkingsantaginger.Main;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ImageSharingButtonsTest {

	private Main main;
	private ImageSharingController c;

	@Before
	public void openList() throws Exception {
		main = main();
		// The age and the app setup go in before open(), so the list is built with them.
		main.getSharedPreferences("prefs", Context.MODE_PRIVATE).edit().putInt("userAge", 30).commit();
		install(main, "com.whatsapp");
		// Telephony messaging support is what brings the MMS entry into the list.
		shadowOf(main.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY_MESSAGING, true);
		c = controller(main);
		c.open();
	}

	@Test
	public void listShowsInstalledAppsAndHardcodedGroups() {
		// The installed app is listed by its share activity's class name, between the hardcoded
		// entries.
		assertEquals(Arrays.asList("Gallery", "Facebook", "com.whatsapp.Share", "MMS"), labels(c));
	}

	@Test
	public void galleryButtonSavesAndBackHidesStatusThenCloses() {
		press(c, "Gallery");
		// The saved image is card.jpg in the gallery dir, and the status view reports the save.
		assertTrue(new File(GallerySaver.getGalleryDir(), "card.jpg").exists());
		assertEquals("The postcard was saved to the gallery.", status(c));
		assertTrue(c.statusView.isShown());

		// The first back key only hides the status and returns true, with the list still open. A
		// second back key closes the list and leaves box with no children.
		assertTrue(c.handleBackKey());
		assertFalse(c.statusView.isShown());
		assertTrue(c.opened);
		c.handleBackKey();
		assertFalse(c.opened);
		assertEquals(0, box.getChildCount());
	}

	@Test
	public void defaultButtonStartsTheChosenAppWithTheImage() throws Exception {
		press(c, "com.whatsapp.Share");
		// The activity is started asynchronously, so the test awaits it before reading it.
		assertTrue(await(() -> shadowOf(main).peekNextStartedActivityForResult() != null));
		IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
		assertEquals("com.whatsapp.Share", started.intent.getComponent().getClassName());
		assertEquals("image/jpeg", started.intent.getType());
		// The shared image URI travels as EXTRA_STREAM and the text "Ho ho" as EXTRA_TEXT.
		assertEquals(c.shareImageUri, started.intent.getParcelableExtra(Intent.EXTRA_STREAM));
		assertEquals("Ho ho", started.intent.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void mmsButtonSendsThroughAChooser() throws Exception {
		press(c, "MMS");
		assertTrue(await(() -> shadowOf(main).peekNextStartedActivityForResult() != null));
		IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
		// The MMS intent is wrapped as the EXTRA_INTENT of an outer intent started with request
		// code 7. The text travels as sms_body and the type stays image/jpeg.
		assertEquals(7, started.requestCode);
		Intent mms = started.intent.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("Ho ho", mms.getStringExtra("sms_body"));
		assertEquals("image/jpeg", mms.getType());
	}

	@Test
	public void facebookButtonUploadsToTheOutbox() throws Exception {
		press(c, "Facebook");
		// While the upload runs, the status shows its progress view. Once it is done, a .txt file
		// in the outbox holds the share text.
		assertEquals("Uploading image…", status(c));
		assertEquals(View.VISIBLE, c.statusView.progressView.getVisibility());
		assertTrue(await(() -> status(c).equals("Image uploaded to Facebook.")));
		File[] sent = new File(main.getFilesDir(), "outbox").listFiles((d, n) -> n.endsWith(".txt"));
		assertEquals("Ho ho", Files.readString(sent[0].toPath()));
	}

	@Test
	public void facebookOfflineClosesTheListAndShowsTheConnectionError() {
		// With no network, pressing closes the list first and then shows billing_error_msg3 as an
		// error dialog.
		shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		press(c, "Facebook");
		assertFalse(c.opened);
		assertEquals(0, box.getChildCount());
		AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(error.isShowing());
		assertEquals(main.getString(R.string.billing_error_msg3), shadowOf(error).getMessage().toString());
	}

	@Test
	public void facebookOfflineFiresMinus9AndCloses() throws Exception {
		shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		final List<Integer> events = new ArrayList<Integer>();
		EventListener recorder = (id, data) -> events.add(id);
		main.eventBus.addListener(-9, recorder);
		main.eventBus.addListener(-26, recorder);
		// The first controller is closed and a new one is built over a bare icons view. Firing the
		// hardcoded action directly then records −9 followed by −26 twice, and the list ends
		// closed.
		c.close();
		c = controller(main);
		c.showSharingIcons(new SharingIconsView(main), "image/jpeg");
		c.uiStateManager.fire(ImageSharingAction.BUTTON_HARDCODED_FACEBOOK, new ShareTarget());
		assertEquals(Arrays.asList(-9, -26, -26), events);
		assertFalse(c.opened);
	}
}
