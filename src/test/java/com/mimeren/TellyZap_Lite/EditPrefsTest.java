/*
 * Checks the settings screen. A calendar provider with two calendars is registered, EditPrefs is
 * opened, and the four boolean keys are checked. Then the calendar list and its second choice are
 * tapped. The stored value is the row's id, not its position, so the second calendar gives "3".
 */
package com.mimeren.TellyZap_Lite;

import static org.junit.Assert.*;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.widget.ListView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class EditPrefsTest {

	/** The calendar provider's stand-in: two calendars. */
	public static class CalendarStandIn extends QueryOnlyProvider {
		public Cursor query(Uri uri, String[] p, String sel, String[] a, String o) {
			// The cursor takes the projection EditPrefs asks for, so column 0 holds the ids 1 and
			// 3 and column 1 the names.
			MatrixCursor c = new MatrixCursor(p);
			c.addRow(new Object[] {1, "Home"});
			c.addRow(new Object[] {3, "Work"});
			return c;
		}
	}

	@Test
	public void settingsHoldTheKeysAndTheCalendarListSetsTheChosenCalendar() {
		// The authority must match the one behind Calendars.CONTENT_URI, or EditPrefs' query
		// reaches no provider.
		Robolectric.setupContentProvider(CalendarStandIn.class, "com.android.calendar");
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
		prefs.edit().putBoolean("bSendToCalendar", true).commit();
		EditPrefs settings = Robolectric.buildActivity(EditPrefs.class).setup().get();
		for (String key : new String[] {"bLogosEnabled", "bEnableSMS", "bMultiPartSMS", "bSendToCalendar"})
			assertNotNull(key, settings.findPreference(key));
		ListPreference calendars = (ListPreference) settings.findPreference("iSelectedCalendar");
		assertEquals(Arrays.asList("Home", "Work"), Arrays.asList(calendars.getEntries()));

		ListView screen = settings.getListView();
		// The position passed is the preference's order on the screen, which opens the list's
		// choice dialog.
		screen.performItemClick(null, calendars.getOrder(), 0);
		ShadowLooper.idleMainLooper();
		ListView choices = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
		choices.performItemClick(null, 1, 1);
		ShadowLooper.idleMainLooper();
		assertEquals("3", prefs.getString("iSelectedCalendar", null));
	}
}
