import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

/**
 * One game in the sea: the player (Physics) swims over a TileMap, eats the balls it has outgrown
 * and grows with them, until a ball it has not outgrown catches it (result 0) or a soft key quits
 * (result 1).
 */
public final class LevelRunner extends Screen {
	// Mapa: 24 x 28 casillas de sea.ibs, mayor que la pantalla en ambos sentidos
	private static final int COLS = 24;
	private static final int ROWS = 28;
	// Bolas: cuadro de bubbles.ibs, nivel que hay que superar para comérsela y ticks entre saltos
	private static final int[] BALL_FRAMES = { 1, 1, 1, 1, 1, 2, 3, 4 };
	private static final int[] BALL_THRESHOLDS = { -1, -1, -1, -1, -1, 2, 7, 12 };
	/**
	 * A ball jitters on ticks where tick % speed is 0, so speed 2 jitters every other tick and
	 * speed 6 every sixth.
	 */
	private static final int[] BALL_SPEEDS = { 2, 3, 4, 5, 6, 3, 4, 5 };

	private TileMap map;
	Physics player;
	Ball[] balls;
	int result = -1; // -1 mientras se juega
	private boolean[] keys = new boolean[4]; // arriba, abajo, izquierda, derecha
	private int portrait; // primer cuadro de la forma del jugador en player.ibs
	private int tick;

	public LevelRunner() throws Exception {
		byte[][] tiles = new byte[ROWS][COLS];
		for (int row = 0; row < ROWS; row++) {
			for (int col = 0; col < COLS; col++) {
				// The bottom two rows are tile 2; elsewhere (row * 5 + col * 3) % 7 == 0 gives
				// tile 1, e.g. row 1, col 3: 5 + 9 = 14. Every other cell is tile 0.
				tiles[row][col] = (byte) (row >= ROWS - 2 ? 2 : ((row * 5 + col * 3) % 7 == 0 ? 1 : 0));
			}
		}
		map = new TileMap("sea.ibs", tiles, MainCanvas.screenWidth, MainCanvas.screenHeight);
		int mapWidth = map.getMapWidth();
		int mapHeight = map.getMapHeight();
		player = new Physics(0, GameCanvas2.playerData.getWidth(0), GameCanvas2.playerData.getHeight(0), 0, 0, 0,
				mapWidth, mapHeight);
		// BALL_FRAMES, BALL_THRESHOLDS and BALL_SPEEDS are read with the same index, so they must
		// keep the same length.
		balls = new Ball[BALL_FRAMES.length];
		for (int i = 0; i < balls.length; i++) {
			balls[i] = new Ball(BALL_THRESHOLDS[i], BALL_SPEEDS[i], GameCanvas2.bubbleData.getWidth(BALL_FRAMES[i]),
					GameCanvas2.bubbleData.getHeight(BALL_FRAMES[i]), 0, 0, mapWidth, mapHeight);
		}
		// The view is set here so that the first paint already shows the player centred.
		followPlayer();
	}

	public final void play() throws Exception {
		runModal();
	}

	protected final void run() throws Exception {
		// Not running yet, so the title that GameCanvas2 painted stays up for a moment.
		MidiPlayer.sleepFor(1500);
		running = true;
		// The result is checked once per step, so a catch or a quit ends the loop after that
		// step's repaint.
		while (result < 0) {
			MidiPlayer.resetTimer();
			tick();
			repaint();
			MidiPlayer.sleepUntil(50);
		}
		running = false;
	}

	/** Un paso del juego: mueve al jugador y las bolas, y resuelve los contactos */
	final void tick() {
		tick++;
		player.applyInput(keys);
		// Without a key held on an axis the player stops on it.
		if (!keys[0] && !keys[1]) {
			player.setVelY(0);
		}
		if (!keys[2] && !keys[3]) {
			player.setVelX(0);
		}
		// Velocities are cleared after applyInput and before move, so releasing a key stops the
		// player in the same tick.
		player.move();
		int level = getLevel();
		for (int i = 0; i < balls.length; i++) {
			Ball ball = balls[i];
			// A ball the player has outgrown comes again, to be judged anew.
			if (ball.getState() == 2 && level > ball.getThreshold()) {
				ball.setState(0);
			}
			// updateState runs after the reset, so an outgrown ball is judged against this tick's
			// level.
			ball.updateState(level);
			if (tick % ball.getSpeed() == 0) {
				ball.jitter();
			}
			ball.move();
			// The overlap uses the ball's own size. Only states 3 and 2 act on contact, and any
			// other state passes through the player.
			if (ball.overlaps(player.getPosX(), player.getPosY(), player.getWidth(), player.getHeight())) {
				if (ball.getState() == 3) {
					eat(i);
				} else if (ball.getState() == 2) {
					// The loop does not stop here, so the remaining balls still move and can still
					// be eaten in this tick.
					result = 0;
				}
			}
		}
		followPlayer();
	}

	/** Se come la bola i: suma puntos, hace crecer una parte y la bola vuelve a salir */
	private void eat(int i) {
		// Ball 0 (frame 1) scores 10 and ball 7 (frame 4) scores 40.
		player.addScore(10 * BALL_FRAMES[i]);
		// Balls 0, 3 and 6 feed part 0, balls 1, 4 and 7 feed part 1, and balls 2 and 5 feed part
		// 2.
		int part = i % 3;
		// Only 2 is taken off per eat, so the rest carries over. Four eats of ball 7 give counts
		// 4, 6, 8, 10, raise part 1 to level 4 and leave 8.
		player.addPartCount(part, BALL_FRAMES[i]);
		// Two counts eaten toward a part raise its level, up to 6.
		if (player.getPartCount(part) >= 2 && player.getPartLevel(part) < 6) {
			player.addPartCount(part, -2);
			player.addPartLevel(part, 1);
			// Forms start every four frames; each five levels grown bring the next one.
			portrait = Math.min((getLevel() + 1) / 5, 3) * 4;
			player.setWidth(GameCanvas2.playerData.getWidth(portrait));
			player.setHeight(GameCanvas2.playerData.getHeight(portrait));
		}
		// The eaten ball goes back to state 0 and is judged again.
		balls[i].setState(0);
	}

	/** Nivel del jugador: la suma de los niveles de sus tres partes */
	private int getLevel() {
		return player.getPartLevel(0) + player.getPartLevel(1) + player.getPartLevel(2);
	}

	private void followPlayer() {
		map.setView(player.getPosX() + player.getWidth() / 2 - MainCanvas.centerX,
				player.getPosY() + player.getHeight() / 2 - MainCanvas.centerY);
	}

	protected final void paint(Graphics g, boolean refresh) {
		map.paint(g);
		int viewX = map.getViewX();
		int viewY = map.getViewY();
		for (int i = 0; i < balls.length; i++) {
			Ball ball = balls[i];
			if (ball.getState() >= 2) {
				int x = ball.getPosX() - viewX;
				int y = ball.getPosY() - viewY;
				GameCanvas2.bubbleData.draw(g, BALL_FRAMES[i], x, y, Graphics.TOP | Graphics.LEFT, 0);
				if (ball.getState() == 2) {
					// Red ring: this ball catches the player.
					g.setColor(0xFF0000);
					// The ring is one pixel wider and taller than the ball.
					g.drawArc(x - 1, y - 1, ball.getWidth() + 1, ball.getHeight() + 1, 0, 360);
				}
			}
		}
		// Player and its parts, drawn as DialogScreen draws them on the board, mirrored when flipped.
		int frame = (tick / 2) % 4;
		int transform = player.isFlipped() ? Sprite.TRANS_MIRROR : 0;
		// x is the player's horizontal centre, matching the HCENTER anchor.
		int x = player.getPosX() + player.getWidth() / 2 - viewX;
		int y = player.getPosY() - viewY;
		GameCanvas2.playerData.draw(g, portrait + frame, x, y, Graphics.HCENTER | Graphics.TOP, transform);
		// The portrait is always 0, 4, 8 or 12, so parts are drawn only from the second form on.
		if (portrait >= 3) {
			for (int f = 0; f < 3; f++) {
				int part = player.getPartLevel(f);
				if (part > 0) {
					// The index is the part level minus 1, which is 0 to 5 because eat caps levels
					// at 6.
					int sprite = GameCanvas2.levelTable[f][part - 1][frame];
					int offset = player.isFlipped() ? -GameCanvas2.partOffsetX[sprite] : GameCanvas2.partOffsetX[sprite];
					GameCanvas2.evolutionData.draw(g, sprite, x + offset, y + GameCanvas2.partOffsetY[sprite],
							Graphics.HCENTER | Graphics.TOP, transform);
				}
			}
		}
		TextUtil.setFont("ft");
		TextUtil.drawText(g, 4, 2, Graphics.LEFT | Graphics.TOP, "" + player.getScore());
	}

	protected final void keyPressed(int keyCode) {
		setKey(keyCode, true);
	}

	protected final void keyReleased(int keyCode) {
		setKey(keyCode, false);
	}

	private void setKey(int keyCode, boolean down) {
		switch (keyCode) {
		case Canvas.UP:
		case Canvas.KEY_NUM2:
			keys[0] = down;
			break;
		case Canvas.DOWN:
		case Canvas.KEY_NUM8:
			keys[1] = down;
			break;
		case Canvas.LEFT:
		case Canvas.KEY_NUM4:
			keys[2] = down;
			break;
		case Canvas.RIGHT:
		case Canvas.KEY_NUM6:
			keys[3] = down;
			break;
		case MainCanvas.KEY_SOFT_LEFT:
		case MainCanvas.KEY_SOFT_RIGHT:
			// Only the press quits; the release of a soft key does nothing.
			if (down) {
				result = 1;
			}
			break;
		}
	}

	public final int getResult() {
		return result;
	}

	public final int getScore() {
		return player.getScore();
	}

	public final byte getPortrait() {
		// The cast cannot lose bits, since the portrait is at most 12.
		return (byte) portrait;
	}

	public final byte[] getPortraitParts() {
		return player.toBytes();
	}

	/** Suelta el mapa, con su hoja de casillas, y las bolas */
	public final void release() {
		// tick and paint use map and balls, so neither may run after this.
		map = null;
		balls = null;
	}
}
