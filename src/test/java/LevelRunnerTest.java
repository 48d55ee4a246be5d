/*
 * Steps LevelRunner.tick by hand on runs that are never played, so nothing moves between a
 * placement and its check. The local meet places the player on a ball and then ticks once.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

/** The rules of a run, stepped tick by tick on a LevelRunner that is not played. */
public class LevelRunnerTest {

	@BeforeClass
	public static void startToMenu() {
		Host.startToMenu();
	}

	private static void meet(LevelRunner run, int ball, int state) {
		Host.meet(run, ball, state);
		run.tick();
	}

	@Test
	public void eatingRaisesTheScoreGrowsAPartAndThenTheForm() throws Exception {
		LevelRunner run = new LevelRunner();
		// Ball 0 is frame 1 of part 0: each eat adds 10 points and one count, so the second eat
		// lifts part 0 to level 1.
		meet(run, 0, 3);
		assertEquals(10, run.getScore());
		assertEquals(0, run.balls[0].getState());
		assertEquals(0, run.getPortraitParts()[0]);
		meet(run, 0, 3);
		assertEquals(20, run.getScore());
		assertEquals(1, run.getPortraitParts()[0]);
		assertEquals(0, run.getPortrait());
		// Ball 7 is frame 4 of part 1. Each eat adds four counts, takes back two and raises part 1
		// one level, so four eats give level 5 and form min(6 / 5, 3) * 4 = 4.
		for (int i = 0; i < 4; i++) {
			meet(run, 7, 3);
		}
		assertArrayEquals(new byte[] { 1, 4, 0 }, run.getPortraitParts());
		assertEquals(4, run.getPortrait());
		assertEquals(GameCanvas2.playerData.getWidth(4), run.player.getWidth());
		assertEquals(-1, run.getResult());
	}

	@Test
	public void aBallIsMetByItsOwnSizeSoAPlayerPastASmallBallsEdgeEatsNothing() throws Exception {
		LevelRunner run = new LevelRunner();
		Host.meet(run, 0, 3);
		// Four pixels past the ball's right edge, the two boxes no longer overlap.
		run.player.setPosX(run.balls[0].getPosX() + run.balls[0].getWidth() + 4);
		run.tick();
		assertEquals(0, run.getScore());
		assertEquals(3, run.balls[0].getState());
	}

	@Test
	public void aCatchingBallEndsTheRunWithResultZeroUntilThePlayerOutgrowsIt() throws Exception {
		LevelRunner run = new LevelRunner();
		// Three ball 7 eats make level 3. That is past ball 5's threshold of 2 but short of ball
		// 6's 7.
		for (int i = 0; i < 3; i++) {
			meet(run, 7, 3);
		}
		run.balls[5].setState(2);
		run.tick();
		assertEquals(1, run.balls[5].getState());
		meet(run, 6, 2);
		assertEquals(0, run.getResult());
	}

	@Test
	public void theQuitKeyEndsTheRunWithANonZeroResult() throws Exception {
		LevelRunner run = new LevelRunner();
		run.keyPressed(MainCanvas.KEY_SOFT_RIGHT);
		assertTrue(run.getResult() > 0);
	}

	@Test
	public void aSeaSmallerThanTheScreenIsDrawnFromItsCorner() throws Exception {
		TileMap map = new TileMap("sea.ibs", new byte[2][3], MainCanvas.screenWidth, MainCanvas.screenHeight);
		map.setView(5, 5);
		assertEquals(0, map.getViewX());
		assertEquals(0, map.getViewY());
		map.paint(javax.microedition.lcdui.Image.createImage(MainCanvas.screenWidth, MainCanvas.screenHeight).getGraphics());
	}
}
