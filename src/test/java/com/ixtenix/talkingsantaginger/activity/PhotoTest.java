/*
 * Follows the postcard path from the main scene into the Photo activity. The first test waits for
 * the start-up intro to finish and for the engine to fall quiet, then sends action 4. It polls
 * until Main starts Photo for a result and checks the request code and extras. The second test
 * builds Photo directly: its text comes from the stored "lastText" and edits are written straight
 * back there, and the share button fills the sharing container with a list for a saved JPEG, which
 * back removes again.
 */
package com.ixtenix.talkingsantaginger.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;

import com.ixtenix.engine.GameEngine;
import com.ixtenix.talkingfriends.gui.view.sharinglist.SharingListView;
import com.ixtenix.talkingsantaginger.Main;
import com.ixtenix.talkingsantaginger.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class PhotoTest {

	@Test
	public void postcardEndsInPhotoForResult() throws Exception {
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		// the start-up intro has played and nothing plays or waits
		for (int i = 0; i < 1200 && (GameEngine.getInstance().player.quietTime() < 0 || ShadowLog.getLogsForTag("GameEngine")
				.stream().noneMatch(l -> l.msg.equals("animation santa_app_start"))); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(25);
		}
		main.sendAction(4);
		IntentForResult started = null;
		// The launch comes from posted work, so the looper is idled between polls for up to about
		// 30 s.
		for (int i = 0; i < 1200 && started == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			started = shadowOf(main).getNextStartedActivityForResult();
			Thread.sleep(25);
		}
		// Photo is started for result with request code 666 and a "postcard_" still. wasRecording
		// is false, since its default here is true, and the postcard text is enabled.
		assertEquals(666, started.requestCode);
		assertEquals(Photo.class.getName(), started.intent.getComponent().getClassName());
		assertTrue(started.intent.getStringExtra("stillPhoto").startsWith("postcard_"));
		assertFalse(started.intent.getBooleanExtra("wasRecording", true));
		assertTrue(main.postcardImage.textEnabled);
	}

	@Test
	public void photoKeepsEditedTextAndOpensTheSharingList() {
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		main.getSharedPreferences("prefs", Context.MODE_PRIVATE).edit().putString("lastText", "Ho ho").commit();
		Photo photo = Robolectric.buildActivity(Photo.class,
				new Intent(main, Photo.class).putExtra("stillPhoto", "postcard_beard")).setup().get();
		EditText text = photo.findViewById(R.id.photoText);
		assertEquals("Ho ho", text.getText().toString());
		text.setText("Hi");
		// Read straight after setText with no idling, so the edit is saved to preferences
		// synchronously.
		assertEquals("Hi", main.getSharedPreferences("prefs", Context.MODE_PRIVATE).getString("lastText", null));

		// Share puts a SharingListView in the container. Its controller gets the JPEG type, the
		// edited text and a non-empty image file.
		photo.findViewById(R.id.photoShare).performClick();
		ViewGroup box = photo.findViewById(R.id.photoSharingContainer);
		assertTrue(box.getChildAt(0) instanceof SharingListView);
		assertEquals("image/jpeg", photo.sharingController.mimeType);
		assertEquals("Hi", photo.sharingController.shareText);
		assertTrue(new java.io.File(photo.sharingController.shareImageUri.getPath()).length() > 0);

		// Back closes the sharing list and empties the container.
		photo.onBackPressed();
		assertEquals(0, box.getChildCount());
	}
}
