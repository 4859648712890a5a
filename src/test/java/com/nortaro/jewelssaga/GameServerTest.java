/*
 * Runs a local GameServer for each test, serving src/test/resources/server on the port from the
 * http.proxyPort property, and stops it afterwards. The activity talks to that server on its own
 * threads, so the helpers poll. launchUpdated waits until the stored VersionCode reaches 2.
 * awaitRequest scans the received request lines, each of which starts with the page name and a
 * space. Tests cover statistics, stored level updates, the offline case and the exit dialog's
 * promoted apps and buttons.
 */
package com.nortaro.jewelssaga;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.nortaro.stubs.GameServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

/**
 * Statistics, level updates and the exit dialog against the game's server stand-in, which the
 * JVM's proxy setting puts behind the game's host.
 */
@RunWith(RobolectricTestRunner.class)
public class GameServerTest {
	private GameServer server;

	@Before
	public void startServer() throws Exception {
		// Integer.getInteger reads the proxy port, the port the JVM sends the app's HTTP to, so
		// the game's requests arrive at this server.
		server = new GameServer(new File("src/test/resources/server"), Integer.getInteger("http.proxyPort"));
	}

	@After
	public void stopServer() {
		// One test stops and clears the server itself, so a null server is skipped here.
		if (server != null)
			server.stop();
	}

	private PikachuActivity launch() {
		return Robolectric.buildActivity(PikachuActivity.class).setup().get();
	}

	/** A launch whose level update has come in. */
	private PikachuActivity launchUpdated() throws InterruptedException {
		PikachuActivity activity = launch();
		// Polls up to 200 times, 50 ms apart, about ten seconds. The default of 1 stands for no
		// update stored yet.
		for (int i = 0; i < 200 && activity.getSharedPreferences("Update", 0).getInt("VersionCode", 1) != 2; i++)
			Thread.sleep(50);
		assertEquals(2, activity.getSharedPreferences("Update", 0).getInt("VersionCode", 1));
		return activity;
	}

	/**
	 * Returns the first received request for the page, or null after about ten seconds. The
	 * trailing space keeps "Statistic.aspx" from matching "StatisticF.aspx".
	 */
	private String awaitRequest(String page) throws InterruptedException {
		for (int i = 0; i < 200; i++) {
			for (String request : server.received())
				if (request.startsWith(page + " "))
					return request;
			Thread.sleep(50);
		}
		return null;
	}

	/**
	 * Counts the matching requests received so far, without waiting.
	 */
	private int count(String page) {
		int n = 0;
		for (String request : server.received())
			if (request.startsWith(page + " "))
				n++;
		return n;
	}

	@Test
	public void submitWinAndFailReachTheServer() throws Exception {
		PikachuActivity activity = launchUpdated();
		String user = activity.getSharedPreferences("Update", 0).getString("userName", "");
		PikachuApp app = (PikachuApp) activity.getApplicationListener();
		app.submitWin(5, 3, 1200, 2);
		// The request line is the page, a space, then fields joined by "||". For submitWin(5, 3,
		// 1200, 2) these are 1, then level 5, the stored user name, move 3, score 1200 and fail 2,
		// then 2.
		assertEquals("Statistic.aspx 1||5||" + user + "||3||1200||2||2", awaitRequest("Statistic.aspx"));
		app.submitFail(7, 4);
		assertEquals("StatisticF.aspx 1||7||" + user + "||4||2", awaitRequest("StatisticF.aspx"));
	}

	@Test
	public void nothingIsSentWithoutNetwork() {
		PikachuActivity activity = launch();
		// With no active network the device looks offline, and neither submit may reach the
		// server.
		shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		GameHelper helper = new GameHelper(activity);
		helper.submitWin(activity, 5, 3, 1200, 2);
		helper.submitFail(activity, 7, 4);
		assertEquals(0, count("Statistic.aspx") + count("StatisticF.aspx"));
	}

	@Test
	public void newerLevelsAreStoredAndPlayedOnTheNextLaunch() throws Exception {
		// The first launch stores the newer levels. The second launch must read level 5 from them:
		// 33 moves in Score mode, where the bundled file gives 16 moves in CellType.
		launchUpdated();
		PikachuActivity next = launch();
		LevelInfo info = new LevelInfo();
		info.Load((PikachuApp) next.getApplicationListener(), 5);
		assertEquals(33, info.nMove);
		assertEquals(LevelInfo.TargetMode.Score, info.mode);
		// A later updateLevel call must send no further Update.aspx request.
		int updates = count("Update.aspx");
		new GameHelper(next).updateLevel(next);
		assertEquals(updates, count("Update.aspx"));
	}

	@Test
	public void aBrokenLevelUpdateFallsBackToTheBundledLevel() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// Stores version 2 and a last update time of now, then writes a Level5.xml cut off mid-tag
		// into the app's files. Loading must then fall back to the bundled level 5 (CellType, 16
		// moves).
		context.getSharedPreferences("Update", 0).edit().putInt("VersionCode", 2).putLong("LastUpdate", System.currentTimeMillis()).commit();
		FileOutputStream out = context.openFileOutput("Level5.xml", Context.MODE_PRIVATE);
		out.write("<LevelInfo><Level>5</Level><Mode>Sco".getBytes());
		out.close();
		PikachuActivity activity = launch();
		LevelInfo info = new LevelInfo();
		info.Load((PikachuApp) activity.getApplicationListener(), 5);
		assertEquals(LevelInfo.TargetMode.CellType, info.mode);
		assertEquals(16, info.nMove);
	}

	@Test
	public void exitDialogShowsThePromotedAppsAndActs() throws Exception {
		PikachuActivity activity = launch();
		// The images load only once the network lets them through, as on a slow network.
		final CountDownLatch network = new CountDownLatch(1);
		// Each AsyncTask runs on a new thread that waits on the latch, for at most five seconds,
		// before loading. So right after the dialog shows, its images are still empty.
		ShadowPausedAsyncTask.overrideExecutor(new Executor() {
			public void execute(final Runnable load) {
				new Thread(new Runnable() {
					public void run() {
						try {
							network.await(5, TimeUnit.SECONDS);
						} catch (InterruptedException e) {
						}
						load.run();
					}
				}).start();
			}
		});
		((PikachuApp) activity.getApplicationListener()).showRateDialog();
		// Idling the main looper runs the work the activity posted, which shows the dialog.
		shadowOf(Looper.getMainLooper()).idle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.pnlMoreApps).getVisibility());
		assertNull(((ImageView) dialog.findViewById(R.id.btnGame1)).getDrawable());
		network.countDown();
		for (int id : new int[] { R.id.btnGame1, R.id.btnGame2, R.id.btnGame3, R.id.btnGame4 }) {
			ImageView image = (ImageView) dialog.findViewById(id);
			// Each image is polled for up to about ten seconds, idling the main looper each time
			// so results posted from the loading threads are applied.
			for (int i = 0; i < 200 && image.getDrawable() == null; i++) {
				Thread.sleep(50);
				shadowOf(Looper.getMainLooper()).idle();
			}
			assertNotNull(image.getDrawable());
		}
		// btnNo only closes the dialog.
		dialog.findViewById(R.id.btnNo).performClick();
		assertFalse(dialog.isShowing());

		activity.showRateDialog();
		shadowOf(Looper.getMainLooper()).idle();
		// Rating opens this app's store page and leaves the activity running. A promoted app's
		// button opens its link and finishes the activity.
		ShadowDialog.getLatestDialog().findViewById(R.id.btnRateApp).performClick();
		assertEquals("market://details?id=com.nortaro.jewelssaga", shadowOf(activity).getNextStartedActivity().getDataString());
		assertFalse(activity.isFinishing());

		activity.showRateDialog();
		shadowOf(Looper.getMainLooper()).idle();
		ShadowDialog.getLatestDialog().findViewById(R.id.btnGame2).performClick();
		assertEquals("market://details?id=com.nortaro.game2", shadowOf(activity).getNextStartedActivity().getDataString());
		assertTrue(activity.isFinishing());

		// A fresh activity is needed because the previous one is finishing. btnYes then finishes
		// this one.
		activity = launch();
		activity.showRateDialog();
		shadowOf(Looper.getMainLooper()).idle();
		ShadowDialog.getLatestDialog().findViewById(R.id.btnYes).performClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void exitDialogHidesThePanelWithoutPromotionData() {
		// With the server stopped, no promotion data comes back, and the panel must be hidden.
		server.stop();
		server = null;
		PikachuActivity activity = launch();
		activity.showRateDialog();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.pnlMoreApps).getVisibility());
	}
}
