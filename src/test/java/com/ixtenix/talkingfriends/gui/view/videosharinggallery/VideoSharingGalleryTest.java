/*
 * Checks VideoSharingGallery, a singleton that loads its blacklist and three video lists from JSON
 * files in the app's files directory on a task posted to its handler. It drops blacklisted,
 * id-less and malformed entries, keeps my list free of duplicates with the newest first, and saves
 * lists with the impression flag cleared. The local gallery dialog shows titles from the top list.
 * resetGallery clears the static instance by reflection so the next getInstance builds a new one
 * and posts the load again. Each test idles the handler's looper before reading the lists.
 */
package com.ixtenix.talkingfriends.gui.view.videosharinggallery;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import com.ixtenix.talkingsantaginger.Main;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class VideoSharingGalleryTest {

	private static File file(String name) {
		// The gallery reads and writes its lists by these names in this directory.
		return new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
	}

	/** As in a fresh process: the next getInstance prepares the files and posts the load. */
	private static void resetGallery() throws Exception {
		// This must run before getInstance, so the new instance reads the files written just
		// before.
		Field instance = VideoSharingGallery.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
	}

	@Test
	public void listsLoadAtStartAndTheLocalGalleryShowsTopList() throws Exception {
		// Fixtures: the blacklist names "banned", the top list holds one good entry, one
		// blacklisted entry and one without an id, the new list is cut-off JSON, and my list holds
		// one entry.
		Files.writeString(file("galleryBlacklist").toPath(), "[\"banned\"]");
		Files.writeString(file("topGalleryList").toPath(),
				"[{\"videoId\":\"a\",\"title\":\"Santa\"},{\"videoId\":\"banned\"},{\"title\":\"no id\"}]");
		Files.writeString(file("newGalleryList").toPath(), "[{\"videoId\":");
		Files.writeString(file("myGalleryList").toPath(), "[{\"videoId\":\"m\"}]");

		resetGallery();
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		VideoSharingGallery gallery = VideoSharingGallery.getInstance();
		// Runs the posted load; the lists are empty until then.
		shadowOf(gallery.handler.getLooper()).idle();

		assertTrue(gallery.loaded);
		// Only "a" is kept. The expected object has a null title but still equals the loaded
		// "Santa" entry, so equality goes by video id alone.
		assertEquals(List.of(new VideoSharingGalleryObject("a", null)), gallery.topGalleryList);
		// The cut-off file leaves its list empty while loaded still becomes true, so one bad file
		// does not stop the others.
		assertTrue(gallery.newGalleryList.isEmpty());
		assertEquals("m", gallery.myGalleryList.get(0).getVideoId());

		// The dialog lists the top list's titles, one item here, "Santa".
		main.getVideoGallery().open();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals(1, dialog.getListView().getAdapter().getCount());
		assertEquals("Santa", dialog.getListView().getAdapter().getItem(0));
	}

	@Test
	public void addIsUniqueSaveResetsImpressionsParseSkipsBlacklist() throws Exception {
		resetGallery();
		VideoSharingGallery gallery = VideoSharingGallery.getInstance();
		shadowOf(gallery.handler.getLooper()).idle();
		VideoSharingGalleryObject first = new VideoSharingGalleryObject("v1", "One");
		// The flag is set so the save below can show that it is written cleared.
		first.setImpressionShown(true);
		assertTrue(gallery.addToMyGalleryList(first));
		assertTrue(gallery.addToMyGalleryList(new VideoSharingGalleryObject("v2", "Two")));
		// A second "v1" is refused and changes nothing; the newest addition sits at index 0, so
		// "v2" comes before "v1".
		assertFalse(gallery.addToMyGalleryList(new VideoSharingGalleryObject("v1", "Again")));
		assertEquals("v2", gallery.myGalleryList.get(0).getVideoId());
		assertEquals(2, gallery.myGalleryList.size());

		VideoSharingGallery.saveList("myGalleryList", gallery.myGalleryList);
		String saved = Files.readString(file("myGalleryList").toPath());
		// No "true" anywhere in the saved text shows every entry was written with impressionShown
		// false.
		assertTrue(saved, saved.contains("\"impressionShown\":false") && !saved.contains("true"));
		List<VideoSharingGalleryObject> reloaded = new ArrayList<>();
		gallery.loadList("myGalleryList", reloaded);
		// A reload into a new list equals the saved one, again compared by video id.
		assertEquals(gallery.myGalleryList, reloaded);

		// The entry is removed in finally so the shared blacklist returns to its old contents even
		// if an assertion fails.
		gallery.blacklist.put("banned", "banned");
		try {
			List<VideoSharingGalleryObject> parsed = new ArrayList<>();
			// An array of objects returns true, keeping "x" while dropping the blacklisted and the
			// id-less entry. An array holding a number returns false.
			assertTrue(gallery.parseVideoList(new JSONArray("[{\"videoId\":\"x\"},{\"videoId\":\"banned\"},{}]"), parsed));
			assertEquals(List.of(new VideoSharingGalleryObject("x", null)), parsed);
			assertFalse(gallery.parseVideoList(new JSONArray("[1]"), parsed));
		} finally {
			gallery.blacklist.remove("banned");
		}
	}
}
