import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Display;

import org.microemu.app.Headless;

/**
 * Runs AppLink in MicroEmulator's headless host inside the test JVM and plays it with the
 * device's key codes, as a player would.
 */
final class Host {
	/**
	 * These are raw key codes of the emulated device, sent straight to the canvas.
	 */
	static final int UP = -1, LEFT = -3, RIGHT = -4, SELECT = -5, SOFT_LEFT = -6;
	private static Screen last;

	/** Starts the MIDlet with record stores kept in memory or in files under user.home. */
	static void start(String rms) {
		// Clearing last makes a new start's first screen count as new.
		last = null;
		Headless.main(new String[] { "--usesystemclassloader", "--rms", rms, "--propertiesjad", "AppLink.jad", "AppLink" });
	}

	/** Starts the MIDlet on a new store and answers the language (English) and sound (No) questions. */
	static Screen startToMenu() {
		start("memory");
		next();
		// Option 1 is English in the language list, and option 1 is No in the sound question.
		choose(1);
		next();
		choose(1);
		return next();
	}

	static MainCanvas canvas() {
		return (MainCanvas) Display.getDisplay(AppLink.instance).getCurrent();
	}

	static void press(int key) {
		// The key is released at once. To hold a key, call the canvas directly.
		canvas().keyPressed(key);
		canvas().keyReleased(key);
	}

	/** The GameCanvas2 at the bottom of the stack. */
	static Screen game() {
		return ((Screen[]) get(MainCanvas.class, "screenStack"))[0];
	}

	static Screen top() {
		int size = (Integer) get(MainCanvas.class, "stackSize");
		// An empty stack gives null.
		return size > 0 ? ((Screen[]) get(MainCanvas.class, "screenStack"))[size - 1] : null;
	}

	/** Waits for a running dialog or level on top, other than the last one seen, and returns it. */
	static Screen next() {
		waitFor(() -> {
			Screen s = top();
			// GameCanvas2 stays at the bottom and never counts. isRunning waits until the screen's
			// loop has started.
			return s != null && s != last && !(s instanceof GameCanvas2) && s.isRunning();
		});
		return last = top();
	}

	/** Moves the last dialog's selection up to the option, one slide at a time, and selects it. */
	static void choose(int option) {
		Screen dialog = last;
		// This assumes the selection starts at 0 and each UP adds one. It waits out each slide
		// before the next press.
		for (int i = 1; i <= option; i++) {
			press(UP);
			int wanted = i;
			waitFor(() -> (Integer) get(dialog, "selected") == wanted && !(Boolean) get(dialog, "animating"));
		}
		press(SELECT);
	}

	/** Puts the player on the ball, set to the state, and holds every other ball waiting. */
	static void meet(LevelRunner run, int ball, int state) {
		for (int i = 0; i < run.balls.length; i++) {
			// The other balls are set to state 1, which neither eats nor catches in tick.
			run.balls[i].setState(i == ball ? state : 1);
			run.balls[i].setTimer(0);
		}
		// The shared top-left corner makes the overlap certain.
		run.player.setPosX(run.balls[ball].getPosX());
		run.player.setPosY(run.balls[ball].getPosY());
	}

	static String text(Screen dialog) {
		return (String) get(dialog, "text");
	}

	static String[] options(Screen dialog) {
		return (String[]) get(dialog, "options");
	}

	static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			MidiPlayer.sleepFor(20);
		}
	}

	/** Reads a field, private or not, of an object or (given a class) a static one. */
	static Object get(Object owner, String name) {
		try {
			Class<?> type = owner instanceof Class ? (Class<?>) owner : owner.getClass();
			Field field = type.getDeclaredField(name);
			field.setAccessible(true);
			// Static fields are read with a null receiver.
			return field.get(owner instanceof Class ? null : owner);
		} catch (ReflectiveOperationException ex) {
			throw new AssertionError(ex);
		}
	}
}
