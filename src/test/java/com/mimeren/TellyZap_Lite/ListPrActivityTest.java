/*
 * Drives the programme list's long-press menu: email, SMS and calendar reminder. Each test seeds
 * one channel and three programmes, selects 31 December 2026 and slot time3, and registers a
 * contacts provider under the legacy "contacts" authority. It then opens the list and long-presses
 * a row. choose picks a menu item by its label and answers the contact picker with a person's URI,
 * optionally after recreating the activity so the result reaches a fresh instance. The assertions
 * read what was started, sent, inserted or toasted.
 */
package com.mimeren.TellyZap_Lite;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Binder;
import android.preference.PreferenceManager;
import android.provider.Contacts;
import android.telephony.SmsManager;
import android.widget.ListView;

import com.android.internal.telephony.ISms;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ListPrActivityTest {
	/**
	 * With the subject prefixed, this text needs more than one message, so the SMS test can tell a
	 * single-part send (a prefix) from a multipart one (the whole text).
	 */
	private static final String LONG = "A long description that runs past one text message: the storm comes in "
			+ "over the harbour, the boats are called home, and the town waits through the night for news.";
	private final Context app = RuntimeEnvironment.getApplication();
	private ActivityController<ListPrActivity> controller;
	private ListPrActivity list;
	/**
	 * Read by choose: when set, the picker's result goes to a recreated activity, and the test
	 * then checks that the long-pressed row is still used.
	 */
	private boolean recreate;

	/**
	 * The legacy contacts provider's stand-in: person 1 has two mobiles, a primary address and a primary email,
	 * person 2 no mobile and no primary email.
	 */
	public static class ContactsStandIn extends QueryOnlyProvider {
		public Cursor query(Uri uri, String[] p, String sel, String[] a, String o) {
			// The first path segment picks the table: people, phones, or contact methods, which
			// hold both the postal and the email queries.
			String what = uri.getPathSegments().get(0);
			if (what.equals("people")) {
				MatrixCursor c = new MatrixCursor(new String[] {Contacts.People._ID});
				// Echoes the picked person's id, so the lookup of the picked URI yields one row
				// whatever the id.
				c.addRow(new Object[] {uri.getLastPathSegment()});
				return c;
			}
			// The selection is taken to end with the person id: "=1" gives person 1's full rows,
			// and any other id gives only the sparse ones.
			boolean ann = sel.endsWith("=1");
			if (what.equals("phones")) {
				MatrixCursor c = new MatrixCursor(new String[] {Contacts.Phones.TYPE, Contacts.Phones.NUMBER});
				// Every person has a home number, so person 2 has phones but no mobile; person 1's
				// two mobiles sit among other types, with 0872 last.
				c.addRow(new Object[] {Contacts.Phones.TYPE_HOME, "0100"});
				if (ann) {
					c.addRow(new Object[] {Contacts.Phones.TYPE_MOBILE, "0871"});
					c.addRow(new Object[] {Contacts.Phones.TYPE_WORK, "0200"});
					c.addRow(new Object[] {Contacts.Phones.TYPE_MOBILE, "0872"});
					c.addRow(new Object[] {Contacts.Phones.TYPE_HOME, "0300"});
				}
				return c;
			}
			// One cursor shape serves both contact-method queries; the primary postal row is added
			// only for the non-email query, so an email query never returns an address.
			MatrixCursor c = new MatrixCursor(new String[] {Contacts.ContactMethods.ISPRIMARY, Contacts.ContactMethods.DATA});
			if (ann && !uri.equals(Contacts.ContactMethods.CONTENT_EMAIL_URI))
				c.addRow(new Object[] {1, "1 Harbour Road"});
			// The non-primary email comes first, so a pass proves the ISPRIMARY flag, not the row
			// order, chooses the address.
			c.addRow(new Object[] {0, "old@example.com"});
			if (ann)
				c.addRow(new Object[] {1, "ann@example.com"});
			return c;
		}
	}

	@Before
	public void programmes() {
		// Registers under the legacy authority that Contacts.People.CONTENT_URI uses, so the
		// picker result's lookups land here.
		Robolectric.setupContentProvider(ContactsStandIn.class, "contacts");
		DBHelper db = new DBHelper(app);
		db.insertChannel(new ChannelItem(0, "Channel One", "/logos/one.png", "101"));
		db.insertProgramme(new ProgrammeItem("23:00", "Night Shift", LONG));
		db.insertProgramme(new ProgrammeItem("00:30", "Late News", "The closing headlines."));
		db.insertProgramme(new ProgrammeItem("01:15", "Night Film", "Till close."));
		db.cleanup();
		Utility.setSelectedChannel(app, 0, 0);
		Utility.setSelectedDay(app, 0, "31 December 2026");
		// The day string and slot feed the email subject and the reminder date; time3 is a slot
		// whose after-midnight times move to the next day, as the last test checks.
		Utility.setSelectedTime(app, 0, "time3");
	}

	private void prefs(String key, boolean on) {
		// commit writes synchronously, so the activity opened next already sees the flag.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(key, on).commit();
	}

	/** Opens the list, long-presses a row and returns the context menu that opens. */
	private AlertDialog longPress(int row) {
		// A new activity on each call, so the menu reflects the current preferences.
		controller = Robolectric.buildActivity(ListPrActivity.class).setup();
		list = controller.get();
		// shown also checks that every row is laid out, so child index row is the programme at
		// that position.
		SearchTest.shown(list, R.id.prList).getChildAt(row).performLongClick();
		ShadowLooper.idleMainLooper();
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	/**
	 * Long-presses a row, chooses the menu item with this label, and picks this person if a contact picker opens;
	 * with recreate, the picker returns to a new activity.
	 */
	private void choose(int row, String label, int person) {
		ListView menu = longPress(row).getListView();
		// Clicks by label, since which items appear, and so their positions, depends on the SMS
		// and calendar flags; an absent label clicks nothing.
		for (int i = 0; i < menu.getCount(); i++)
			if (menu.getItemAtPosition(i).toString().equals(label))
				menu.performItemClick(null, i, i);
		ShadowLooper.idleMainLooper();
		// Actions that start no picker leave this null and skip the result step.
		Intent pick = shadowOf(list).getNextStartedActivity();
		if (pick != null) {
			assertEquals(Intent.ACTION_PICK, pick.getAction());
			assertEquals(Contacts.People.CONTENT_URI, pick.getData());
			if (recreate)
				list = controller.recreate().get();
			shadowOf(list).receiveResult(pick, Activity.RESULT_OK,
					new Intent().setData(Uri.withAppendedPath(Contacts.People.CONTENT_URI, "" + person)));
			for (Cursor managed : shadowOf(list).getManagedCursors())
				assertFalse("the platform requeries managed cursors on restart", managed.isClosed());
		}
	}

	@Test
	public void contextMenuOffersEmailAlwaysAndSmsAndCalendarWhenEnabled() {
		List<String> labels = new ArrayList<String>();
		ListView menu = longPress(0).getListView();
		for (int i = 0; i < menu.getCount(); i++)
			labels.add(menu.getItemAtPosition(i).toString());
		// With both flags off, email is the only item.
		assertEquals(Arrays.asList("Email this to a friend"), labels);

		prefs("bEnableSMS", true);
		prefs("bSendToCalendar", true);
		menu = longPress(0).getListView();
		// Three items with SMS first and the reminder last leaves email in the middle.
		assertEquals(3, menu.getCount());
		assertEquals("SMS this to a friend", menu.getItemAtPosition(0).toString());
		assertEquals("Set Calendar reminder", menu.getItemAtPosition(2).toString());
	}

	@Test
	public void emailGoesToTheContactsPrimaryAddressThroughTheChooser() {
		// Row 1 is the 00:30 programme. The subject joins the day, time, channel and title with "
		// - ", and the body is the description.
		choose(1, "Email this to a friend", 1);
		Intent chooser = shadowOf(list).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		// Only the primary email is used, though a non-primary one comes first in the cursor.
		assertArrayEquals(new String[] {"ann@example.com"}, send.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertEquals("31 December 2026 - 00:30 - Channel One - Late News", send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("The closing headlines.", send.getStringExtra(Intent.EXTRA_TEXT));

		// Person 2's cursor has no primary email, so nothing is started.
		choose(1, "Email this to a friend", 2);
		assertNull("no primary address, no email", shadowOf(list).getNextStartedActivity());

		recreate = true;
		choose(1, "Email this to a friend", 1);
		send = shadowOf(list).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("31 December 2026 - 00:30 - Channel One - Late News", send.getStringExtra(Intent.EXTRA_SUBJECT));
	}

	/** The phone's SMS service, which Robolectric lacks: subscription 1, no IMS; Robolectric records the sends. */
	private static void smsService() {
		// Every method answers by its return type alone: any int query gives 1, any boolean false,
		// anything else null, while asBinder returns a fresh Binder to register.
		ShadowServiceManager.addBinderService("isms", ISms.class, (ISms) Proxy.newProxyInstance(ISms.class.getClassLoader(),
				new Class<?>[] {ISms.class}, (p, m, a) -> m.getName().equals("asBinder") ? new Binder() : m.getReturnType() == int.class ? 1 : m.getReturnType() == boolean.class ? false : null));
	}

	@Test
	public void smsGoesToEveryMobileNumberWithTheFirstPartOrAllParts() {
		smsService();
		prefs("bEnableSMS", true);
		// The SMS text is the email subject followed by " - " and the description.
		String text = "31 December 2026 - 23:00 - Channel One - Night Shift - " + LONG;
		choose(0, "SMS this to a friend", 1);
		ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
		// Two toasts match person 1's two mobile numbers; the home and work numbers get nothing,
		// and the last send goes to 0872.
		assertEquals(2, ShadowToast.shownToastCount());
		assertEquals("SMS Sent!", ShadowToast.getTextOfLatestToast());
		assertEquals("0872", sms.getLastSentTextMessageParams().getDestinationAddress());
		String first = sms.getLastSentTextMessageParams().getText();
		// Without bMultiPartSMS only the first part goes out: a proper prefix of the full text.
		assertTrue(first.length() < text.length() && text.startsWith(first));
		assertNull(sms.getLastSentMultipartTextMessageParams());

		prefs("bMultiPartSMS", true);
		choose(0, "SMS this to a friend", 1);
		assertEquals("0872", sms.getLastSentMultipartTextMessageParams().getDestinationAddress());
		// The parts joined give back the whole text exactly.
		assertEquals(text, String.join("", sms.getLastSentMultipartTextMessageParams().getParts()));
	}

	/**
	 * Runs the reminder action on a row and returns the values of the one insert it made into the
	 * calendar events URI; counting inserts beforehand keeps earlier reminders in the same test
	 * out of the check.
	 */
	private ContentValues reminder(int row) {
		ShadowContentResolver cr = shadowOf(app.getContentResolver());
		int before = cr.getInsertStatements().size();
		choose(row, "Set Calendar reminder", 0);
		assertEquals("A reminder was added to your Calendar!", ShadowToast.getTextOfLatestToast());
		assertEquals(before + 1, cr.getInsertStatements().size());
		assertEquals(Uri.parse("content://com.android.calendar/events"), cr.getInsertStatements().get(before).getUri());
		return cr.getInsertStatements().get(before).getContentValues();
	}

	/**
	 * Compares at minute precision because Calendar.set leaves the current seconds and
	 * milliseconds in place.
	 */
	private static long minute(int y, int m, int d, int h, int min) {
		Calendar c = Calendar.getInstance();
		c.set(y, m, d, h, min);
		return c.getTimeInMillis() / 60000;
	}

	@Test
	public void calendarReminderRunsToTheNextProgrammeWithNightTimesOnTheNextDay() {
		prefs("bSendToCalendar", true);
		choose(0, "Set Calendar reminder", 0);
		// No calendar is chosen yet, so the reminder only toasts and inserts nothing.
		assertEquals("Please select a calendar first!", ShadowToast.getTextOfLatestToast());
		assertTrue(shadowOf(app.getContentResolver()).getInsertStatements().isEmpty());

		// The same string preference that EditPrefs stores; it becomes calendar_id unchanged.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("iSelectedCalendar", "3").commit();
		ContentValues ev = reminder(0);
		assertEquals("3", ev.getAsString("calendar_id"));
		assertEquals("Night Shift", ev.getAsString("title"));
		assertEquals(LONG, ev.getAsString("description"));
		assertEquals("Channel One", ev.getAsString("eventLocation"));
		// Row 0 at 23:00 runs until the next row at 00:30, which under time3 falls on 1 January
		// 2027.
		assertEquals(minute(2026, Calendar.DECEMBER, 31, 23, 0), ev.getAsLong("dtstart") / 60000);
		assertEquals(minute(2027, Calendar.JANUARY, 1, 0, 30), ev.getAsLong("dtend") / 60000);

		ev = reminder(2);
		// Row 2 at 01:15 is itself past midnight under time3, so it starts on 1 January.
		assertEquals(minute(2027, Calendar.JANUARY, 1, 1, 15), ev.getAsLong("dtstart") / 60000);
		assertEquals("the last programme lasts an hour", minute(2027, Calendar.JANUARY, 1, 2, 15), ev.getAsLong("dtend") / 60000);

		// Under time1 the start keeps the selected day, yet row 0's end at 00:30, earlier on the
		// clock than its 23:00 start, still moves to the next day. Row 1, starting at 00:30, stays
		// on 31 December.
		Utility.setSelectedTime(app, 0, "time1");
		assertEquals("a programme past midnight ends on the next day", minute(2027, Calendar.JANUARY, 1, 0, 30), reminder(0).getAsLong("dtend") / 60000);
		ev = reminder(1);
		assertEquals("outside time3 and time4 no day is added", minute(2026, Calendar.DECEMBER, 31, 0, 30), ev.getAsLong("dtstart") / 60000);
	}
}
