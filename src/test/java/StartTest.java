/*
 * Runs three starts in name order on one file store under a new user.home. The first start asks
 * language and sound, then an exit saves, and a second start must restore what was saved.
 */
import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** A first start on a new file store, the exit that saves it, and the next start that reads it. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StartTest {

	@BeforeClass
	public static void newHome() throws Exception {
		File home = Files.createTempDirectory("home").toFile();
		System.setProperty("user.home", home.getPath());
	}

	private static int gameState() {
		return (Integer) Host.get(Host.game(), "gameState");
	}

	@Test
	public void a_firstStartShowsLogoAndLoadingThenAsksLanguageAndSound() {
		Host.start("file");
		// gameState 1 is the logo and 2 is the loading.
		Host.waitFor(() -> Host.top() instanceof GameCanvas2 && gameState() == 1);
		Host.waitFor(() -> gameState() == 2);
		Screen language = Host.next();
		// The first question comes in Spanish.
		assertEquals("Elige tu idioma", Host.text(language));
		assertArrayEquals(new String[] { "Español", "English", "Français" }, Host.options(language));
		Host.choose(1);
		assertEquals("Do you want sound?", Host.text(Host.next()));
		Host.choose(1);
		assertEquals(8, Host.options(Host.next()).length);
		assertFalse(MidiPlayer.soundEnabled);
	}

	@Test
	public void b_exitAnsweredYesShowsTheLogoSavesAndEnds() {
		// Option 7 is exit, and 0 answers Yes.
		Host.choose(7);
		Host.next();
		Host.choose(0);
		Host.waitFor(() -> gameState() == 1);
		// The MIDlet has ended once nothing is left on the screen stack.
		Host.waitFor(() -> Host.top() == null);
	}

	@Test
	public void c_nextStartAsksNoLanguageAndBringsBackLanguageSoundAndTable() throws Exception {
		// Spanish is loaded first, so an English sound question can only come from the saved
		// language.
		TextUtil.loadLanguage("sp.str");
		Host.start("file");
		assertEquals("Do you want sound?", Host.text(Host.next()));
		// The No answer to sound was saved too.
		assertFalse((Boolean) Host.get(SaveData.class, "soundEnabled"));
		assertArrayEquals(new String[] { "ANA", "LEO", "SOL", "MAR", "RIO" }, SaveData.getNames());
		assertArrayEquals(new int[] { 200, 150, 100, 60, 30 }, SaveData.getScores());
	}
}
