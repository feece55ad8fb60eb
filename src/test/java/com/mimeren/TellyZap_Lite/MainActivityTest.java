/*
 * Checks the main screen's start-up against the local listings site, waiting each time for the
 * loading dialog to close. The tests cover the first download filling types, days, slots and
 * channels; a refresh only when the last start fell on an earlier calendar day; a failed download
 * leaving the tables empty and no refresh time; an offline start; and the buttons and options
 * menu.
 */
package com.mimeren.TellyZap_Lite;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.Menu;
import android.widget.TextView;

import java.util.Calendar;

import launcher.Launcher;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	private final Context app = RuntimeEnvironment.getApplication();

	@Before
	public void site() throws Exception {
		Launcher.startSite();
	}

	private MainActivity start() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// awaitDialog gives false after 20 seconds, so a hung download fails here.
		assertTrue(Launcher.awaitDialog());
		return main;
	}

	@Test
	public void firstStartDownloadsTheListingsAndRecordsTheRefresh() throws Exception {
		start();
		DBHelper db = new DBHelper(app);
		// These counts and names come from the listings file that the site serves.
		assertEquals(4, db.getAllTypes().size());
		assertEquals("Films", db.getAllTypes().get(2).toString());
		assertEquals(7, db.getAllDays().size());
		assertTrue(db.getAllDays().get(0).name.matches("\\d\\d [A-Z][a-z]+ \\d{4}"));
		assertEquals("time3", db.getAllTimes().get(2).name);
		ChannelItem two = db.getChannel(2);
		assertEquals("Channel Two", two.name);
		assertEquals("/logos/two.png", two.logosrc);
		assertEquals("102", two.code);
		assertEquals(4, db.getAllChannels().size());
		db.cleanup();
		// A successful refresh records its time, here within the last minute.
		assertTrue(System.currentTimeMillis() - Utility.getLastStarted(app) < 60000);
	}

	@Test
	public void refreshesOncePerCalendarDay() throws Exception {
		Utility.setLastStarted(app, 0, System.currentTimeMillis());
		start();
		assertNull("no download on the same day", ShadowDialog.getLatestDialog());

		Calendar yesterday = Calendar.getInstance();
		yesterday.add(Calendar.DAY_OF_MONTH, -1);
		// 23:59 yesterday is the latest time still on an earlier day, so this checks the calendar
		// day rather than 24 hours elapsed.
		yesterday.set(Calendar.HOUR_OF_DAY, 23);
		yesterday.set(Calendar.MINUTE, 59);
		Utility.setLastStarted(app, 0, yesterday.getTimeInMillis());
		start();
		assertNotNull("a download on a new day", ShadowDialog.getLatestDialog());
		assertTrue(Utility.getLastStarted(app) > yesterday.getTimeInMillis());
	}

	@Test
	public void failedDownloadLeavesTheTablesEmptyAndRecordsNoRefresh() throws Exception {
		String port = System.getProperty("http.proxyPort");
		// Port 1 makes the download fail; the finally restores the port, since the site and its
		// proxy settings last for the whole JVM.
		System.setProperty("http.proxyPort", "1");
		try {
			start();
		} finally {
			System.setProperty("http.proxyPort", port);
		}
		DBHelper db = new DBHelper(app);
		assertTrue(db.getAllTypes().isEmpty());
		assertTrue(db.getAllChannels().isEmpty());
		db.cleanup();
		// -1 is what getLastStarted gives when no refresh has been recorded.
		assertEquals(-1, Utility.getLastStarted(app));
	}

	@Test
	public void offlineStartAsksToConnectAndDisablesSearchAndRefresh() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Clearing both network types leaves the app with no connection.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
		MainActivity main = start();
		assertEquals("Please connect!", ShadowToast.getTextOfLatestToast());
		assertFalse(main.findViewById(R.id.mnuTV).isEnabled());
		assertNull(ShadowDialog.getLatestDialog());
		// The options menu is built by hand so onPrepareOptionsMenu can be seen disabling the
		// refresh item, Menu.FIRST.
		Menu menu = new RoboMenu(main);
		main.onCreateOptionsMenu(menu);
		main.onPrepareOptionsMenu(menu);
		assertFalse(menu.findItem(Menu.FIRST).isEnabled());
		assertEquals(-1, Utility.getLastStarted(app));
	}

	@Test
	public void menuButtonsAndOptionsMenuOpenTheirScreens() throws Exception {
		MainActivity main = start();
		main.findViewById(R.id.mnuTV).performClick();
		assertEquals(TVSearchActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		main.findViewById(R.id.mnuHelp).performClick();
		// The help screen is built from the intent that was started, so its version text is
		// checked as opened.
		HelpActivity help = Robolectric.buildActivity(HelpActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		assertEquals("Version 1.0", ((TextView) help.findViewById(R.id.hlpVer)).getText().toString());

		// Menu.NONE is settings, Menu.FIRST refresh and Menu.FIRST + 1 exit.
		assertTrue(shadowOf(main).clickMenuItem(Menu.NONE));
		assertEquals(EditPrefs.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		DBHelper db = new DBHelper(app);
		// Emptying the database first shows that the four channels come from this refresh, not
		// from the start's download.
		db.ResetDB();
		shadowOf(main).clickMenuItem(Menu.FIRST);
		assertTrue(Launcher.awaitDialog());
		assertEquals(4, db.getAllChannels().size());
		db.cleanup();

		shadowOf(main).clickMenuItem(Menu.FIRST + 1);
		assertTrue(main.isFinishing());
	}
}
