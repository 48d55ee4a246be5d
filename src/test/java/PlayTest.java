/*
 * Plays new games through the MIDlet's own loop, where the run ticks by itself about every 50 ms
 * and the test can only nudge it. meet keeps putting the player on a ball, waiting 60 ms each
 * time, until the run reacts. Each ending is read from the dialogs that follow, and then the test
 * returns to the menu for the next test.
 */
import static org.junit.Assert.*;

import java.util.function.BooleanSupplier;

import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;

/** New games from the main menu, played through to their ends. */
public class PlayTest {

	@BeforeClass
	public static void startToMenu() {
		Host.startToMenu();
	}

	/** Through the intro and the title into play. */
	private static LevelRunner newGame() {
		Host.choose(0);
		assertEquals(TextUtil.getString(24), Host.text(Host.next()));
		Host.choose(0);
		return (LevelRunner) Host.next();
	}

	/** Keeps putting the player on the ball, in the given state, until the run reacts. */
	private static void meet(LevelRunner run, int ball, int state, BooleanSupplier until) {
		Host.waitFor(() -> {
			Host.meet(run, ball, state);
			MidiPlayer.sleepFor(60);
			return until.getAsBoolean();
		});
	}

	/** A score equal to the table's lowest is too low: the table keeps only a higher one. */
	@Test
	public void aRunCaughtWithALowScoreShowsGameOverAndReturnsToTheMenu() {
		LevelRunner run = newGame();
		int x = run.player.getPosX();
		Host.canvas().keyPressed(Host.RIGHT);
		MidiPlayer.sleepFor(300);
		Host.canvas().keyReleased(Host.RIGHT);
		assertTrue(run.player.getPosX() > x);
		assertFalse(run.player.isFlipped());
		// Ball 0 is worth 10, so three eats give 30 but only level 1. Ball 5, with threshold 2,
		// still catches the player.
		meet(run, 0, 3, () -> run.getScore() >= 30);
		meet(run, 5, 2, () -> run.getResult() == 0);
		assertEquals(TextUtil.getString(31) + "~~30", Host.text(Host.next()));
		Host.press(Host.SELECT);
		assertEquals("New game", Host.options(Host.next())[0]);
	}

	@Test
	public void aHighScoreIsSavedUnderTheEnteredNameAndShownOnTheBoard() throws Exception {
		LevelRunner run = newGame();
		// One eat of ball 7 gives 40 and level 1, which is still below ball 5's threshold. The 40
		// beats the table's lowest score of 30.
		meet(run, 7, 3, () -> run.getScore() >= 40);
		meet(run, 5, 2, () -> run.getResult() == 0);
		assertEquals(TextUtil.getString(30) + "~~40", Host.text(Host.next()));
		Host.choose(0);
		Screen game = Host.game();
		Host.waitFor(() -> (Integer) Host.get(game, "gameState") == 6 && game.isRunning());
		for (int key : new int[] { '8', '6', '8', '8' }) {
			Host.press(key);
			Host.waitFor(() -> (Integer) Host.get(game, "inputState") == 2);
		}
		assertEquals("BCA", Host.get(game, "enteredName"));
		Host.press('5');
		Screen board = Host.next();
		// The 40 goes in as the fifth and last row, in place of the 30.
		assertEquals("BCA", ((String[]) Host.get(board, "labels"))[4]);
		assertEquals(40, ((int[]) Host.get(board, "counts"))[4]);
		assertEquals(run.getPortrait(), ((byte[]) Host.get(board, "portrait"))[4]);
		assertArrayEquals(run.getPortraitParts(), ((byte[][]) Host.get(board, "portraitParts"))[4]);
		// In record 2 the fifth name starts at byte 2 + 4 * 11 = 46.
		byte[] stored = RecordStore.openRecordStore("store", false).getRecord(2);
		assertEquals("BCA", new String(stored, 2 + 4 * 11, 3));
		Host.press(Host.SELECT);
		Host.next();
	}

	@Test
	public void aSoftKeyQuitsToTheExitQuestion() {
		newGame();
		Host.press(Host.SOFT_LEFT);
		assertEquals(TextUtil.getString(22), Host.text(Host.next()));
		Host.choose(1);
		assertEquals("New game", Host.options(Host.next())[0]);
	}
}
