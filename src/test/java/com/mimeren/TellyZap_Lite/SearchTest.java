/*
 * Walks the search flow against the local listings site. Each test first opens MainActivity so its
 * download fills the database. It then drives TVSearchActivity, the channel list and the programme
 * list, building each started intent as its own activity. shown is shared with ListPrActivityTest,
 * to get a laid-out list whose rows are all on screen.
 */
package com.mimeren.TellyZap_Lite;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import launcher.Launcher;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {
	private final Context app = RuntimeEnvironment.getApplication();

	@Before
	public void listings() throws Exception {
		Launcher.startSite();
		// In each fresh test environment this start downloads the listings, and the test waits for
		// its dialog to close.
		Robolectric.buildActivity(MainActivity.class).setup();
		assertTrue(Launcher.awaitDialog());
	}

	/** The list as the activity's window lays it out, with every row on screen. */
	static ListView shown(Activity a, int id) {
		// Idling first lets the pending layout pass run.
		ShadowLooper.idleMainLooper();
		ListView lv = (ListView) a.findViewById(id);
		// Equal counts mean no row is off screen or recycled, so a child's index is its list
		// position.
		assertEquals(lv.getCount(), lv.getChildCount());
		assertTrue(lv.getChildAt(lv.getChildCount() - 1).getBottom() <= lv.getHeight());
		return lv;
	}

	/** Picks the options at these positions and presses Search. */
	private void search(TVSearchActivity s, int type, int day, int time) throws Exception {
		((Spinner) s.findViewById(R.id.typeSpinner)).setSelection(type);
		((Spinner) s.findViewById(R.id.daySpinner)).setSelection(day);
		((Spinner) s.findViewById(R.id.timeSpinner)).setSelection(time);
		// Idles the UI thread so the spinners' selection listeners run before the click; the
		// supplier holds at once.
		Launcher.await(() -> true);
		s.findViewById(R.id.SearchButton).performClick();
		assertTrue(Launcher.awaitDialog());
	}

	@Test
	public void chosenChannelAndOptionsListTheMatchingProgrammes() throws Exception {
		ActivityController<TVSearchActivity> c = Robolectric.buildActivity(TVSearchActivity.class).setup();
		TVSearchActivity s = c.get();
		ImageButton channel = (ImageButton) s.findViewById(R.id.channelButton);
		// With no channel chosen yet, the button shows the question-mark image and Search is
		// disabled.
		assertEquals(R.drawable.question48x48, shadowOf(channel.getDrawable()).getCreatedFromResId());
		assertFalse(s.findViewById(R.id.SearchButton).isEnabled());

		channel.performClick();
		Intent next = shadowOf(s).getNextStartedActivity();
		ListChActivity list = Robolectric.buildActivity(ListChActivity.class, next).setup().get();
		ListView lv = shown(list, R.id.list);
		assertEquals(4, lv.getCount());
		// Picks the second channel, Channel Two, after which the list finishes.
		lv.performItemClick(lv.getChildAt(1), 1, lv.getItemIdAtPosition(1));
		assertTrue(list.isFinishing());

		// Pausing and resuming makes the search screen read the channel just chosen.
		c.pause().resume();
		assertTrue(s.findViewById(R.id.SearchButton).isEnabled());
		// The logo loads off the UI thread, so the test polls until a bitmap is set.
		assertTrue(Launcher.await(() -> channel.getDrawable() instanceof BitmapDrawable));

		// The third type, the first day and the third slot.
		search(s, 2, 0, 2);
		Intent shown = shadowOf(s).getNextStartedActivity();
		assertEquals(ListPrActivity.class.getName(), shown.getComponent().getClassName());
		ListPrActivity pr = Robolectric.buildActivity(ListPrActivity.class, shown).setup().get();
		// The title is the channel name, a newline and the selected day.
		assertEquals("Channel Two\n" + Utility.getSelectedDay(app), ((TextView) pr.findViewById(R.id.chListTitle)).getText().toString());
		ListView rows = shown(pr, R.id.prList);
		assertEquals(4, rows.getCount());
		// A row's text joins the time, the title and the description.
		assertEquals("01:45 The Last Train Mystery on the night express.", rows.getItemAtPosition(3).toString());
		assertEquals("River Town", ((TextView) rows.getChildAt(0).findViewById(R.id.prtitle)).getText().toString());
	}

	@Test
	public void searchWithNoMatchToasts() throws Exception {
		Utility.setSelectedChannel(app, 0, 3);
		// With this channel and the first option of every spinner, no programme matches.
		search(Robolectric.buildActivity(TVSearchActivity.class).setup().get(), 0, 0, 0);
		assertEquals("No TV Programs found with the above options!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void channelListShowsLogosOnlyWhenEnabled() throws Exception {
		ActivityController<ListChActivity> c = Robolectric.buildActivity(ListChActivity.class).setup();
		ListView off = shown(c.get(), R.id.list);
		assertEquals("Channel One", ((TextView) off.getChildAt(0).findViewById(R.id.chname)).getText().toString());
		// The first list is ended before logos are switched on; its views stay reachable for the
		// check below.
		c.pause().stop().destroy();

		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("bLogosEnabled", true).commit();
		ListView on = shown(Robolectric.buildActivity(ListChActivity.class).setup().get(), R.id.list);
		assertTrue(Launcher.await(() -> ((ImageView) on.getChildAt(0).findViewById(R.id.chlogo)).getDrawable() instanceof BitmapDrawable));
		// Images load in the order asked, so by now any for the first list would be set too.
		assertNull(((ImageView) off.getChildAt(0).findViewById(R.id.chlogo)).getDrawable());

		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("bLogosEnabled", false).commit();
		// Rebuilds row 1 into the first row's view, which holds a logo, with logos now off.
		View recycled = on.getAdapter().getView(1, on.getChildAt(0), on);
		assertNull("a recycled row drops its logo", ((ImageView) recycled.findViewById(R.id.chlogo)).getDrawable());
	}
}
