/*
 * Each test opens one main-menu option with Host.choose, whose count of UP presses is the option's
 * index (0 New game, 1 progress, up to 7 exit). Each test must end back on the English menu,
 * because all tests share one started MIDlet and its state.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

/** The main menu's jobs, each started from the menu and ending back on it. */
public class MenuJobsTest {

	@BeforeClass
	public static void startToMenu() {
		Host.startToMenu();
	}

	private static void backToMenu() {
		// SELECT closes the shown screen. A first option of "New game" shows that the next screen
		// is the main menu.
		Host.press(Host.SELECT);
		assertEquals("New game", Host.options(Host.next())[0]);
	}

	@Test
	public void progressShowsTheBoard() {
		Host.choose(1);
		Screen board = Host.next();
		// The board gets SaveData's own arrays, not copies, and a new store holds the default
		// table.
		assertSame(SaveData.getStages(), Host.get(board, "portrait"));
		assertSame(SaveData.getStats(), Host.get(board, "portraitParts"));
		assertArrayEquals(new String[] { "ANA", "LEO", "SOL", "MAR", "RIO" }, (String[]) Host.get(board, "labels"));
		assertArrayEquals(new int[] { 200, 150, 100, 60, 30 }, (int[]) Host.get(board, "counts"));
		backToMenu();
	}

	@Test
	public void languageChangesTheTextsAtOnce() {
		Host.choose(2);
		Host.next();
		// Option 2 of the language question is French, and option 1 is English.
		Host.choose(2);
		assertEquals("Nouvelle partie", Host.options(Host.next())[0]);
		Host.choose(2);
		Host.next();
		Host.choose(1);
		assertEquals("New game", Host.options(Host.next())[0]);
	}

	@Test
	public void soundTurnsTheMusicOnAndOff() {
		Host.choose(3);
		assertEquals("Do you want sound?", Host.text(Host.next()));
		Host.choose(0);
		Host.next();
		assertTrue(MidiPlayer.soundEnabled);
		Host.choose(3);
		Host.next();
		Host.choose(1);
		Host.next();
		assertFalse(MidiPlayer.soundEnabled);
	}

	@Test
	public void tipsAndHelpTurnPages() {
		for (int option = 4; option <= 5; option++) {
			Host.choose(option);
			Screen page = Host.next();
			assertEquals(TextUtil.getString(option == 4 ? 37 : 19), Host.text(page));
			assertTrue((Integer) Host.get(page, "pageCount") > 1);
			// '6' and '4' are the number keys' codes, so both digits and arrows turn pages.
			Host.press('6');
			assertEquals(1, Host.get(page, "currentPage"));
			Host.press(Host.LEFT);
			assertEquals(0, Host.get(page, "currentPage"));
			Host.press(Host.RIGHT);
			assertEquals(1, Host.get(page, "currentPage"));
			Host.press('4');
			assertEquals(0, Host.get(page, "currentPage"));
			backToMenu();
		}
	}

	@Test
	public void versionShowsTheDescriptorsVersion() {
		Host.choose(6);
		assertTrue(Host.text(Host.next()).startsWith("Version 1.0.0~"));
		backToMenu();
	}

	@Test
	public void exitAnsweredNoReturnsToTheMenu() {
		Host.choose(7);
		assertEquals("Do you want to exit?", Host.text(Host.next()));
		Host.choose(1);
		assertEquals("New game", Host.options(Host.next())[0]);
	}
}
