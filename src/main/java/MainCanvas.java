/*
 * A single full-screen GameCanvas owns the screen size, a fixed stack of screens and the key state
 * table, all held in static fields. init builds the canvas once and makes it the current display
 * on every call. Screens are pushed and popped around their run loop; redraw paints the background
 * and then each running screen from bottom to top, passing the full-repaint flag, and flushes the
 * result. Key events are turned into one shared set of codes, recorded, and passed only to the top
 * screen while it is running.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

public final class MainCanvas extends GameCanvas {
	private static MainCanvas instance; // instancia única
	public static int screenWidth; // ancho pantalla de juego
	public static int screenHeight; // alto pantalla de juego
	public static int centerX; // posición x centro pantallas
	public static int centerY; // posición y centro pantallas
	private static Screen[] screenStack; // pila de pantallas
	private static int stackSize; // tamaño pila de pantalla
	private static boolean[] keyStates; // estado de las teclas pulsadas
	private static Image background; // fondo de pantalla
	/**
	 * Starts true and is set again by hideNotify; paint passes it to every screen and then clears
	 * it, so only the next full paint sees true.
	 */
	private static boolean repaintNeeded; // true para redibujar toda la pantalla

	public static final void init() {
		if (instance == null) {
			instance = new MainCanvas();
			instance.setFullScreenMode(true);
			screenWidth = instance.getWidth();
			centerX = screenWidth / 2;
			screenHeight = instance.getHeight();
			centerY = screenHeight / 2;
			// The stack holds at most ten screens; push and pop check no bounds, so each pop must
			// match an earlier push.
			screenStack = new Screen[10];
			stackSize = 0;
			keyStates = new boolean[19]; // 19 teclas
			background = null;
			repaintNeeded = true;
		}
		Display.getDisplay(AppLink.instance).setCurrent(instance);
	}

	public static final void push(Screen s) {
		screenStack[stackSize++] = s;
	}

	public static final void pop() {
		screenStack[--stackSize] = null;
	}

	public static final void redraw() {
		// Paints straight into the off-screen graphics and flushes it at once, instead of queueing
		// a repaint, so each call shows a finished frame.
		instance.paint(instance.getGraphics());
		instance.flushGraphics();
	}

	static final int KEY_SOFT_RIGHT = -7;
	static final int KEY_SOFT_LEFT = -6;
	static final int KEY_SELECT = -5;

	public MainCanvas() {
		// Passing false keeps key events on, so keyPressed and keyReleased below are called.
		super(false);
	}

	public final void sizeChanged(int w, int h) {
		// Only the static values change; anything already laid out from the old size keeps its old
		// positions.
		screenWidth = w;
		centerX = screenWidth / 2;
		screenHeight = h;
		centerY = screenHeight / 2;
	}

	protected final void hideNotify() {
		for (int i = 0; i < stackSize; i++) {
			screenStack[i].onHide();
		}
		// Clears every held key, so no key is left marked as pressed when the canvas is shown
		// again.
		for (int i = keyStates.length; --i >= 0;) {
			keyStates[i] = false;
		}
		repaintNeeded = true;
	}

	protected final void showNotify() {
	}

	public final void paint(Graphics g) {
		try {
			if (background != null) {
				g.drawImage(background, 0, 0, Graphics.TOP | Graphics.LEFT);
			}
			// Index 0 is the bottom of the stack, so screens higher up paint over the ones below
			// them.
			for (int i = 0; i < stackSize; i++) {
				if (screenStack[i].isRunning()) {
					screenStack[i].paint(g, repaintNeeded);
				}
			}
			repaintNeeded = false;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public final void keyPressed(int keyCode) {
		// The mapped code is used both for the state table and for the screen, so screens compare
		// against Canvas.UP or KEY_NUM2 and never see raw device codes.
		keyCode = mapKey(keyCode);
		setKeyState(keyCode, true);
		if ((stackSize > 0) && screenStack[stackSize - 1].isRunning()) {
			screenStack[stackSize - 1].keyPressed(keyCode);
		}
	}

	public final void keyReleased(int keyCode) {
		keyCode = mapKey(keyCode);
		setKeyState(keyCode, false);
		if ((stackSize > 0) && screenStack[stackSize - 1].isRunning()) {
			screenStack[stackSize - 1].keyReleased(keyCode);
		}
	}

	/**
	 * Digit, star, pound, soft and select codes pass through unchanged. Any other code becomes UP,
	 * LEFT, RIGHT or DOWN through its game action, or 0 if it has none.
	 */
	private int mapKey(int keyCode) {
		switch (keyCode) {
		case KEY_NUM0:
		case KEY_NUM1:
		case KEY_NUM2:
		case KEY_NUM3:
		case KEY_NUM4:
		case KEY_NUM5:
		case KEY_NUM6:
		case KEY_NUM7:
		case KEY_NUM8:
		case KEY_NUM9:
		case KEY_STAR:
		case KEY_POUND:
		case KEY_SOFT_RIGHT:
		case KEY_SOFT_LEFT:
		case KEY_SELECT:
			break;
		default:
			switch (getGameAction(keyCode)) {
			case UP:
				keyCode = UP;
				break;
			case LEFT:
				keyCode = LEFT;
				break;
			case RIGHT:
				keyCode = RIGHT;
				break;
			case DOWN:
				keyCode = DOWN;
				break;
			default:
				// A code of 0 matches no case in setKeyState and no key test in the screens, so
				// the key is ignored.
				keyCode = 0;
				break;
			}
			break;
		}
		return keyCode;
	}

	private void setKeyState(int keyCode, boolean pressed) {
		// Slots 0 to 9 are the digits, 10 pound, 11 star, 12 to 14 soft left, soft right and
		// select, and 15 to 18 the directions, which fills all 19 entries of keyStates.
		switch (keyCode) {
		case KEY_NUM0:
			keyStates[0] = pressed;
			break;
		case KEY_NUM1:
			keyStates[1] = pressed;
			break;
		case KEY_NUM2:
			keyStates[2] = pressed;
			break;
		case KEY_NUM3:
			keyStates[3] = pressed;
			break;
		case KEY_NUM4:
			keyStates[4] = pressed;
			break;
		case KEY_NUM5:
			keyStates[5] = pressed;
			break;
		case KEY_NUM6:
			keyStates[6] = pressed;
			break;
		case KEY_NUM7:
			keyStates[7] = pressed;
			break;
		case KEY_NUM8:
			keyStates[8] = pressed;
			break;
		case KEY_NUM9:
			keyStates[9] = pressed;
			break;
		case KEY_POUND:
			keyStates[10] = pressed;
			break;
		case KEY_STAR:
			keyStates[11] = pressed;
			break;
		case KEY_SOFT_LEFT:
			keyStates[12] = pressed;
			break;
		case KEY_SOFT_RIGHT:
			keyStates[13] = pressed;
			break;
		case KEY_SELECT:
			keyStates[14] = pressed;
			break;
		case LEFT:
			keyStates[15] = pressed;
			break;
		case RIGHT:
			keyStates[16] = pressed;
			break;
		case UP:
			keyStates[17] = pressed;
			break;
		case DOWN:
			keyStates[18] = pressed;
			break;
		}
	}

}
