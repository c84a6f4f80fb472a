/*
 * Checks the sharing rules. Share target definitions stored in preferences are matched against
 * installed apps. The age gate result follows the stored preferences and narrows the list. A press
 * under ASK_FOR_AGE opens the gate dialog and replays the held action once the age is accepted.
 * The icon grid is capped with a fixed first and last icon. Both sharing states throw
 * IllegalStateException for callers they do not expect. Each test starts a fresh Main and builds
 * its controller through SharingHarness.
 */
package com.ixtenix.talkingfriends.gui.view.sharinglist;

import static com.ixtenix.talkingfriends.gui.view.sharinglist.SharingHarness.*;
import static org.junit.Assert.*;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.util.Pair;
import android.view.View;
import android.widget.TextView;

import com.ixtenix.talkingfriends.R;
import com.ixtenix.talkingfriends.gui.view.agegate.AgeGateDialog;
import com.ixtenix.talkingfriends.gui.view.agegate.AgeGateUtil;
import com.ixtenix.talkingfriends.gui.view.agegate.AgeGateUtil.AgeCheckResult;
import com.ixtenix.talkingsantaginger.Main;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SharingRulesTest {

	/**
	 * Only the package name is filled in, which is enough for matching by package in this test.
	 */
	private static ResolveInfo app(String pkg) {
		ResolveInfo info = new ResolveInfo();
		info.activityInfo = new ActivityInfo();
		info.activityInfo.packageName = pkg;
		return info;
	}

	@Test
	public void storedTargetsMatchInOrderOncePerKey() {
		SharedPreferences prefs = main().getSharedPreferences("prefs", Context.MODE_PRIVATE);
		// com.a is not installed, yet MAIL still appears, because a later MAIL entry's app is
		// installed. The expected keys show each key once, in the order of its first stored entry,
		// with an empty second part.
		prefs.edit().putString("androidImageShare", "[\"MAIL:com.a\",\"mail:com.b\",\"GALLERY\",\"WA:com.whatsapp\",\"MAIL:com.c\"]").commit();
		List<Pair<String, String>> keys = new ArrayList<Pair<String, String>>(ShareTargetDefinition.matchInstalledTargets(
				ShareTargetDefinition.loadImageTargets(prefs), Arrays.asList(app("com.c"), app("com.whatsapp"), app("com.b"))).keySet());
		assertEquals(Arrays.asList(Pair.create("MAIL", ""), Pair.create("GALLERY", ""), Pair.create("WA", "")), keys);

		// Text that is not valid JSON makes loadImageTargets fall back to the full default list.
		prefs.edit().putString("androidImageShare", "{broken").commit();
		assertEquals(ShareTargetDefinition.defaultImageTargets.length, ShareTargetDefinition.loadImageTargets(prefs).size());
	}

	@Test
	public void ageBranches() throws Exception {
		Main main = main();
		SharedPreferences prefs = main.getSharedPreferences("prefs", Context.MODE_PRIVATE);
		// Fresh preferences give ASK_FOR_AGE. ageGate false gives DONT_ASK_FOR_AGE. The stored age
		// is weighed ahead of that flag, since ageGate stays false while 13 passes and 12 fails,
		// so 13 is the lowest accepted age.
		assertEquals(AgeCheckResult.ASK_FOR_AGE, AgeGateUtil.checkAge(main));
		prefs.edit().putBoolean("ageGate", false).commit();
		assertEquals(AgeCheckResult.DONT_ASK_FOR_AGE, AgeGateUtil.checkAge(main));
		prefs.edit().putInt("userAge", 13).commit();
		assertEquals(AgeCheckResult.IS_OLD_ENOUGH, AgeGateUtil.checkAge(main));
		prefs.edit().putInt("userAge", 12).commit();
		assertEquals(AgeCheckResult.NOT_OLD_ENOUGH, AgeGateUtil.checkAge(main));

		// With age 12 still stored, the installed app gets no button and only Gallery is offered.
		install(main, "com.whatsapp");
		ImageSharingController c = controller(main);
		c.open();
		assertEquals(Arrays.asList("Gallery"), labels(c));
	}

	@Test
	public void askForAgeHoldsTheActionAndReplaysItWhenOldEnough() throws Exception {
		Main main = main();
		install(main, "com.whatsapp");
		ImageSharingController c = controller(main);
		c.open();
		// No age is stored, so the Facebook press opens the gate dialog instead of sharing, and
		// the status view stays hidden until it is answered.
		press(c, "Facebook");
		AgeGateDialog gate = (AgeGateDialog) ShadowDialog.getLatestDialog();
		assertFalse(c.statusView.isShown());

		((TextView) gate.ageGateView.ageInputView).setText("30");
		gate.ageGateView.submitView.performClick();
		assertFalse(gate.isShowing());
		assertEquals("Uploading image…", status(c));
		assertTrue(await(() -> status(c).equals("Image uploaded to Facebook.")));
	}

	@Test
	public void underAgeAnswerLeavesOnlyTheGallery() throws Exception {
		Main main = main();
		install(main, "com.whatsapp");
		ImageSharingController c = controller(main);
		c.open();
		press(c, "com.whatsapp.Share");
		AgeGateDialog gate = (AgeGateDialog) ShadowDialog.getLatestDialog();
		((TextView) gate.ageGateView.ageInputView).setText("8");
		gate.ageGateView.submitView.performClick();
		assertEquals(View.VISIBLE, gate.ageGateView.underAgeView.getVisibility());
		assertEquals(Arrays.asList("Gallery"), labels(c));

		// The dialog's own gallery button saves the postcard and sets the status text.
		gate.findViewById(R.id.ageGateGallery).performClick();
		assertEquals("The postcard was saved to the gallery.", status(c));
	}

	@Test
	public void iconsAreLimitedWithTheGalleryLast() throws Exception {
		Main main = main();
		// Age 30 means no gate and every target allowed. Eight installed apps plus the built-in
		// buttons exceed the eight icons shown, and Facebook stays first while Gallery takes the
		// last slot, index 7.
		main.getSharedPreferences("prefs", Context.MODE_PRIVATE).edit().putInt("userAge", 30).commit();
		for (String pkg : new String[] { "com.twitter.android", "com.google.android.apps.plus", "com.whatsapp",
				"com.kakao.talk", "com.btb.minihompy", "com.sina.weibo", "com.tencent.WBlog", "com.qzone" }) {
			install(main, pkg);
		}
		SharingIconsView icons = new SharingIconsView(main);
		controller(main).showSharingIcons(icons, "image/jpeg");
		List<ShareTarget> shown = icons.getAppItems();
		assertEquals(8, shown.size());
		assertEquals(ImageSharingAction.BUTTON_HARDCODED_FACEBOOK, shown.get(0).action);
		assertEquals(ImageSharingAction.BUTTON_HARDCODED_GALLERY, shown.get(7).action);
	}

	@Test
	public void statesRejectForeignCallers() {
		// Each call passes a caller the state must refuse: another instance of the same class,
		// null, or the other state.
		ImageSharingStartState list = new ImageSharingStartState();
		ImageSharingState icons = new ImageSharingState();
		assertRejects(() -> list.handle(ImageSharingAction.START, null, new ImageSharingStartState()));
		assertRejects(() -> list.handle(ImageSharingAction.BACK, null, null));
		assertRejects(() -> icons.handle(ImageSharingAction.CLOSE, null, new ImageSharingState()));
		assertRejects(() -> icons.handle(ImageSharingAction.START, null, list));
	}

	/**
	 * fail throws AssertionError, not IllegalStateException, so an accepted call escapes the catch
	 * and fails the test.
	 */
	private static void assertRejects(Runnable call) {
		try {
			call.run();
			fail("caller accepted");
		} catch (IllegalStateException expected) {
		}
	}
}
