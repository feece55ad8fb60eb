package com.mimeren.TellyZap_Lite;

import android.database.Cursor;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.provider.CalendarContract.Calendars;

import java.util.ArrayList;
import java.util.List;

/**
 * Settings screen built from R.xml.prefs. The calendar list is filled from the device's calendars
 * each time the screen opens: their names are shown and the chosen one's id is stored, as a
 * string, under iSelectedCalendar.
 */
public class EditPrefs extends PreferenceActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.prefs);

		List<String> names = new ArrayList<String>();
		List<String> ids = new ArrayList<String>();
		Cursor c = getContentResolver().query(Calendars.CONTENT_URI,
				new String[] {Calendars._ID, Calendars.CALENDAR_DISPLAY_NAME}, null, null, null);
		// A device without a calendar provider gives no cursor, and so an empty list.
		if (c != null) {
			while (c.moveToNext()) {
				ids.add(c.getString(0));
				names.add(c.getString(1));
			}
			c.close();
		}
		ListPreference calendars = (ListPreference) findPreference("iSelectedCalendar");
		calendars.setEntries(names.toArray(new String[0]));
		calendars.setEntryValues(ids.toArray(new String[0]));
	}
}
