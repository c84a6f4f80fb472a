/*
 * Builds the fixtures the sharing tests share: a started Main activity, fake image share apps
 * registered with Robolectric's package manager shadow, and an ImageSharingController whose
 * sharing list is hosted in a new FrameLayout kept in the static box. labels and press find
 * buttons by the text shown on them, and status reads the controller's status text. Because box is
 * static, labels and press always work on the list of the most recent controller call, so call
 * controller (and open the controller) before using them. await drives the main looper so work
 * posted from background threads runs.
 */
package com.ixtenix.talkingfriends.gui.view.sharinglist;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixtenix.talkingfriends.R;
import com.ixtenix.talkingsantaginger.Main;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPackageManager;

/** Shared steps of the sharing tests: the app, installed share targets, list buttons. */
final class SharingHarness {

	/** Holds the sharing list of the last controller made here. */
	static FrameLayout box;

	static Main main() {
		// setup runs the activity through create, start and resume, so its views and preferences
		// are ready when it is returned.
		return Robolectric.buildActivity(Main.class).setup().get();
	}

	/** Makes an app with an image share activity known to the package manager. */
	static void install(Context c, String pkg) throws Exception {
		// The tests press this app's button by the activity's class name, for example
		// "com.whatsapp.Share".
		ComponentName cn = new ComponentName(pkg, pkg + ".Share");
		ShadowPackageManager pm = shadowOf(c.getPackageManager());
		pm.addActivityIfNotPresent(cn);
		// ACTION_SEND with the default category and any image type lets a query for sending
		// image/jpeg resolve to this activity.
		IntentFilter f = new IntentFilter(Intent.ACTION_SEND);
		f.addCategory(Intent.CATEGORY_DEFAULT);
		f.addDataType("image/*");
		pm.addIntentFilterForActivity(cn, f);
	}

	static ImageSharingController controller(Main main) throws Exception {
		File jpeg = new File(main.getFilesDir(), "card.jpg");
		// The bytes only give the share URI an existing, non-empty file to point at.
		Files.write(jpeg.toPath(), new byte[] { 1, 2, 3 });
		// Each call makes a new box and adds it over the content; earlier boxes stay in the
		// activity.
		box = new FrameLayout(main);
		// -1 is MATCH_PARENT, so the box fills the window in both directions.
		main.addContentView(box, new ViewGroup.LayoutParams(-1, -1));
		ImageSharingController c = new ImageSharingController(main, box);
		c.shareSubject = "Card";
		c.shareText = "Ho ho";
		c.shareImageUri = Uri.fromFile(jpeg);
		c.mimeType = "image/jpeg";
		return c;
	}

	static List<String> labels(ImageSharingController c) {
		List<String> labels = new ArrayList<String>();
		// This assumes open() has put a SharingListView as the box's first child; the labels come
		// out in button order, which press relies on.
		LinearLayout list = ((SharingListView) box.getChildAt(0)).getButtonsListView();
		for (int i = 0; i < list.getChildCount(); i++) {
			labels.add(((TextView) list.getChildAt(i).findViewById(R.id.o7ImageButtonText)).getText().toString());
		}
		return labels;
	}

	/** Touches and releases the list button with that label. */
	static void press(ImageSharingController c, String label) {
		// The label must be on the list: indexOf gives the button's position because labels walks
		// the same children in the same order.
		View button = ((SharingListView) box.getChildAt(0)).getButtonsListView().getChildAt(labels(c).indexOf(label));
		// DOWN and UP with the same times at the button's top-left corner make a tap that its
		// touch handling takes at once.
		long t = SystemClock.uptimeMillis();
		button.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, 0, 0));
		button.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 0, 0, 0));
	}

	static String status(ImageSharingController c) {
		// The tests compare this text with the messages they expect after a share.
		return ((TextView) c.statusView.findViewById(R.id.sharingListStatusText)).getText().toString();
	}

	/** Runs the main looper until the condition holds (background work may post to it). */
	static boolean await(BooleanSupplier condition) throws InterruptedException {
		// Up to 200 rounds with a 25 ms sleep each, so roughly five seconds before it gives up
		// with false; the sleep lets background threads finish and post to the main looper.
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return true;
			}
			Thread.sleep(25);
		}
		return false;
	}
}
