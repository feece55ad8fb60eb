/*
 * Pins down Utility's page cutting and DBHelper's insert and lookup rules with direct calls, with
 * no activity or network.
 */
package com.mimeren.TellyZap_Lite;

import static org.junit.Assert.*;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The page-cutting helpers and the database rules that the refresh and the search rest on. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {
	private final Context app = RuntimeEnvironment.getApplication();

	@Test
	public void getBlockCutsFromTheFirstOpenTagToTheNextCloseTag() {
		String page = "<b>x</b><i>y</i><b>z</b>";
		// The cut keeps the open tag and stops before the first close tag after it. From "<i>" the
		// next "</b>" lies past the second block, so the cut spans it.
		assertEquals("<b>x", Utility.getBlock(page, "<b>", "</b>"));
		assertEquals("<i>y</i><b>z", Utility.getBlock(page, "<i>", "</b>"));
		try {
			Utility.getBlock(page, "<u>", "</u>");
			fail("a missing tag throws, which ends a refresh");
		} catch (StringIndexOutOfBoundsException expected) {
		}
	}

	@Test
	public void removeTagDropsEveryComment() {
		// Each tag pair, with what it encloses, becomes one space.
		assertEquals("<a> <b> <c>", Utility.removeTag("<a><!-- one --><b><!-- two --><c>", "<!--", "-->"));
		assertEquals("no comment", Utility.removeTag("no comment", "<!--", "-->"));
		assertEquals("<a> <b>", Utility.removeTag("<a><!-- menu ( --><b>", "<!--", "-->"));
		// A close tag with no open tag before it stays as plain text.
		assertEquals("x --> y z", Utility.removeTag("x --> y<!-- -->z", "<!--", "-->"));
		assertEquals("a c", Utility.removeTag("a<i>b</i>c", "<i>", "</i>"));
		assertEquals("an unclosed comment runs to the end", "a ", Utility.removeTag("a<!-- b", "<!--", "-->"));
	}

	@Test
	public void databaseKeepsNamesUniqueAndIdsInListOrder() {
		DBHelper db = new DBHelper(app);
		db.ResetDB();
		for (String name : new String[] {"One", "Two", "One", "Three"})
			db.insertChannel(new ChannelItem(0, name, "/" + name, null));
		// The repeated "One" adds no row, so three rows remain, with ids 1 to 3 in insert order.
		assertEquals(3, db.getAllChannels().size());
		assertEquals("Three", db.getChannel(2 + 1).name);
		assertNull(db.getChannel("Four"));

		ChannelItem two = db.getChannel("Two");
		two.code = "102";
		// The item read by name carries id 2, which is the row the update changes.
		db.updateChannel(two);
		assertEquals("102", db.getChannel(2).code);

		db.insertType(new TypeItem("film", "Films"));
		db.insertType(new TypeItem("film", "Movies"));
		// A repeated type name adds no row.
		assertEquals(1, db.getAllTypes().size());
		assertNull("descr is not read back", db.getType("film").descr);

		db.insertProgramme(new ProgrammeItem("20:00", "News", "Headlines"));
		db.deleteAllProgs();
		assertTrue(db.getAllProgrammes().isEmpty());
		db.cleanup();
	}
}
