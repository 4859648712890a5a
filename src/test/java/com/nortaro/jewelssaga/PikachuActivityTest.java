/*
 * Checks the game's Android host under Robolectric: launch counting, the ad banner, store links
 * and their fallbacks, the OK dialog, the share dialog and the interstitial. Each test builds a
 * fresh activity with setup(). Work the activity posts to the main thread only takes effect once
 * the main looper is idled, so most calls are followed by idle(). installedApp makes a given
 * intent resolve to an app, so a chosen link or share action can be started.
 */
package com.nortaro.jewelssaga;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import com.facebook.widget.FacebookDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PikachuActivityTest {

	/**
	 * A minimal ResolveInfo naming a package and an activity in it, enough for the package manager
	 * to report that some app takes the intent.
	 */
	private static ResolveInfo installedApp(String packageName) {
		ResolveInfo app = new ResolveInfo();
		app.activityInfo = new ActivityInfo();
		app.activityInfo.packageName = packageName;
		app.activityInfo.name = packageName + ".Main";
		return app;
	}

	@Test
	public void launchCountsLaunchesAndHostsTheGame() {
		PikachuActivity activity = Robolectric.buildActivity(PikachuActivity.class).setup().get();
		SharedPreferences prefs = activity.getSharedPreferences("Settings", 0);
		// The first launch stores launch_count 1 and a non-zero first-launch time. A second launch
		// must raise the count to 2 and keep that time.
		long firstLaunch = prefs.getLong("date_firstlaunch", 0);
		assertEquals(1, prefs.getInt("launch_count", 0));
		assertTrue(firstLaunch > 0);
		assertTrue(activity.getApplicationListener() instanceof PikachuApp);
		// The ad banner must already be attached to a view by the end of setup.
		assertTrue(activity.adView.getParent() != null);

		Robolectric.buildActivity(PikachuActivity.class).setup();
		assertEquals(2, prefs.getInt("launch_count", 0));
		assertEquals(firstLaunch, prefs.getLong("date_firstlaunch", 0));
	}

	@Test
	public void theMenuPausedWhileItsAssetsLoadStopsNoSong() {
		PikachuActivity activity = Robolectric.buildActivity(PikachuActivity.class).setup().get();
		// The menu is paused straight after creation, before its assets have loaded. The test
		// passes as long as pause() throws nothing.
		new StateMenu((PikachuApp) activity.getApplicationListener()).pause();
	}

	@Test
	public void adsHideAndShowTheBanner() {
		PikachuActivity activity = Robolectric.buildActivity(PikachuActivity.class).setup().get();
		PikachuApp app = (PikachuApp) activity.getApplicationListener();
		// Each call is applied on the main thread, so the looper is idled before the banner's
		// visibility is read.
		app.hideAdv();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, activity.adView.getVisibility());
		app.showAdv();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, activity.adView.getVisibility());
	}

	@Test
	public void storePagesOpenForMoreAppsAndThisApp() {
		PikachuActivity activity = Robolectric.buildActivity(PikachuActivity.class).setup().get();
		((PikachuApp) activity.getApplicationListener()).moreApp();
		// moreApp opens the developer page in the market app and leaves the activity running.
		// gotoApp opens this app's page and finishes the activity.
		assertEquals("market://developer?id=NortaRo", shadowOf(activity).getNextStartedActivity().getDataString());
		assertFalse(activity.isFinishing());
		activity.gotoApp();
		assertEquals("market://details?id=com.nortaro.jewelssaga", shadowOf(activity).getNextStartedActivity().getDataString());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void storePagesFallBackToTheWebAndElseToAToast() {
		PikachuActivity activity = Robolectric.buildActivity(PikachuActivity.class).setup().get();
		// With checkActivities on, starting an intent no app takes throws
		// ActivityNotFoundException. So both the market and web links fail, and only the toast
		// remains.
		shadowOf(activity.getApplication()).checkActivities(true);
		activity.gotoApp();
		assertEquals("Could not open Android market, please install the market app.", ShadowToast.getTextOfLatestToast());

		String web = "https://play.google.com/store/apps/developer?id=NortaRo";
		// Once a browser is registered for the developer web page, moreApp falls back to it after
		// the market link fails.
		shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(web)), installedApp("com.example.browser"));
		((PikachuApp) activity.getApplicationListener()).moreApp();
		assertEquals(web, shadowOf(activity).getNextStartedActivity().getDataString());
	}

	@Test
	public void okDialogShowsTheMessageAndAnswersYes() {
		PikachuActivity activity = Robolectric.buildActivity(PikachuActivity.class).setup().get();
		final boolean[] yes = { false };
		IConfirmHandler handler = new IConfirmHandler() {
			public void yes() {
				yes[0] = true;
			}

			public void no() {
			}
		};
		// Code 1 shows the taken-name message and code 2 the invalid-name message. The positive
		// button calls the handler's yes().
		activity.showOkDialog(handler, 1);
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.taken_userName), shadowOf(dialog).getMessage());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(yes[0]);

		activity.showOkDialog(handler, 2);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(activity.getString(R.string.invalid_username), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	@Test
	public void postOnFacebookPresentsTheShareDialog() {
		PikachuActivity activity = Robolectric.buildActivity(PikachuActivity.class).setup().get();
		// An app registered for the share action lets the share dialog be presented as an activity
		// for result.
		shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(FacebookDialog.SHARE_ACTION), installedApp("com.facebook.katana"));

		PikachuApp app = (PikachuApp) activity.getApplicationListener();
		// Score 1200, mode 1, level 5 and two stars give the level texts. Mode 0 gives the Endless
		// texts, which leave the level out.
		app.postOnFacebook(1200, 1, 5, 2);
		shadowOf(Looper.getMainLooper()).idle();
		ShadowActivity.IntentForResult share = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(FacebookDialog.SHARE_ACTION, share.intent.getAction());
		assertEquals("Awesome! I have passed level 5", share.intent.getStringExtra("name"));
		assertEquals("I have passed level 5 and got 1200 points with two star.", share.intent.getStringExtra("description"));

		app.postOnFacebook(900, 0, 0, 3);
		shadowOf(Looper.getMainLooper()).idle();
		share = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals("Awesome! I got 900 points in Endless mode.", share.intent.getStringExtra("name"));
		assertEquals("I got 900 points with three star in Endless mode.", share.intent.getStringExtra("description"));
	}

	@Test
	public void showStartAppSometimesShowsTheInterstitial() {
		PikachuActivity activity = Robolectric.buildActivity(PikachuActivity.class).setup().get();
		// The interstitial shows only on some calls, so up to 60 calls are tried, idling after
		// each, until a dialog appears.
		for (int i = 0; i < 60 && ShadowDialog.getLatestDialog() == null; i++) {
			((PikachuApp) activity.getApplicationListener()).showStartApp();
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}
}
