/*
 * Adds scores straight to SaveData on a new store that has only got past the first question. 120
 * goes between 150 and 100 and pushes out the last 30, while 60 only ties the new lowest and is
 * not kept.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

/** The high score table and its round trip through StaticFile's record store. */
public class SaveDataTest {

	@BeforeClass
	public static void startOnANewStore() {
		Host.start("memory");
		Host.next();
	}

	@Test
	public void addScoreKeepsTheTableInOrderAndSurvivesSaveAndLoad() throws Exception {
		SaveData.addScore("ZED", (byte) 4, new byte[] { 1, 2, 3 }, 120);
		SaveData.addScore("LOW", (byte) 0, new byte[3], 60);
		String[] names = { "ANA", "LEO", "ZED", "SOL", "MAR" };
		int[] scores = { 200, 150, 120, 100, 60 };
		assertArrayEquals(names, SaveData.getNames());
		assertArrayEquals(scores, SaveData.getScores());
		SaveData.save();
		SaveData.load();
		assertArrayEquals(names, SaveData.getNames());
		assertArrayEquals(scores, SaveData.getScores());
		// ZED's form and parts come back on its row, index 2.
		assertEquals(4, SaveData.getStages()[2]);
		assertArrayEquals(new byte[] { 1, 2, 3 }, SaveData.getStats()[2]);
	}
}
