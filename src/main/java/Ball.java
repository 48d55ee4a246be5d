/**
 * A moving target driven by its state. updateState turns state 0 into a newly placed, still state
 * 1, then picks state 2 or 3 by comparing the player's level with threshold. Only in states 2 and
 * 3 do jitter and move act: jitter nudges the velocity at random within maxVel, and move applies
 * it inside the minX to maxY box. overlaps tests any rectangle against the ball's current box.
 */
public final class Ball {
    // Ball positioning & sizing
	private int posX, posY;
	private int velX, velY;
	private int width;

	private int height;
	private int timer;
	private int speed;
	private int state;
	private int minX, minY, maxX, maxY;
	private int threshold;

	private int accel = 2;
	/**
	 * Seven of the nine entries are zero, so on each call an axis usually keeps its velocity and
	 * otherwise changes by minus or plus accel, which is 2.
	 */
	public int[] jitterTable = { -accel, 0, 0, 0, 0, 0, 0, 0, accel };
	private int maxVel = 3;

	public Ball(int threshold, int speedParam, int widthParam, int heightParam,
			int minXParam, int minYParam, int maxXParam, int maxYParam) {
		
		this.threshold = threshold;
		placeInZone(MidiPlayer.randomInRange(0, 3));
		width = widthParam;
		height = heightParam;
		velX = 0;
		velY = 0;
		timer = 0;
		speed = speedParam;
		state = 0;
		minX = minXParam;
		minY = minYParam;
		maxX = maxXParam;
		maxY = maxYParam;
	}

	public final int getPosX() {
		return posX;
	}

	public final int getPosY() {
		return posY;
	}

	public final int getWidth() {
		return width;
	}

	public final int getHeight() {
		return height;
	}

	public final int getVelX() {
		return velX;
	}

	public final int getThreshold() {
		return threshold;
	}

	public final void setTimer(int value) {
		timer = value;
	}

	public final int getTimer() {
		return timer;
	}

	public final int getSpeed() {
		return speed;
	}

	public final void setState(int value) {
		state = value;
	}

	public final int getState() {
		return state;
	}

	/**
	 * State 0 respawns into state 1; state 1 waits five calls, then the player's level picks state 3
	 * above threshold, else state 2. Other states are left alone.
	 */
	public final void updateState(int playerLevel) {
		switch (state) {
		case 0:
			state = 1;
			timer = 0;
			placeInZone(MidiPlayer.randomInRange(0, 3));
			velX = 0;
			velY = 0;
			break;
		case 1:
			if (timer < 4) {
				timer += 1;
			} else {
				// The comparison is strict, so a level equal to threshold gives state 2.
				if (playerLevel > threshold) {
					state = 3;
				} else {
					state = 2;
				}
				timer = 0;
			}
			break;
		}
	}

	/**
	 * Zones 0 and 1 split the box left and right at a quarter of maxX, and zones 2 and 3 split it
	 * top and bottom at a quarter of maxY. Each zone keeps a margin of one width or height from
	 * the edges, and any other zone value leaves the position unchanged.
	 */
	private void placeInZone(int zone) {
		switch (zone) {
		case 0:
			posX = MidiPlayer.randomInRange(minX + width, maxX / 4 - width);
			posY = MidiPlayer.randomInRange(minY + height, maxY - height);
			break;
		case 1:
			posX = MidiPlayer.randomInRange(maxX / 4 + width, maxX - width);
			posY = MidiPlayer.randomInRange(minY + height, maxY - height);
			break;
		case 2:
			posX = MidiPlayer.randomInRange(minX + width, maxX - width);
			posY = MidiPlayer.randomInRange(minY + height, maxY / 4 - height);
			break;
		case 3:
			posX = MidiPlayer.randomInRange(minX + width, maxX - width);
			posY = MidiPlayer.randomInRange(maxY / 4 + height, maxY - height);
			break;
		}
	}

	public final void move() {
		if (state == 2 || state == 3) {
			posX = posX + velX;
			// A wall stops the ball on that axis rather than bouncing it. At the left edge velX -3
			// becomes 597, which is positive, so it is set to 0; only a speed beyond 600 would
			// reverse.
			if (posX < minX) {
				posX = minX;
				velX = velX + accel*300;
				if (velX > 0) {
					velX = 0;
				} else {
					velX = velX * -1;
				}
			} else if (posX + width > maxX) {
				posX = maxX - width;
				velX = velX - accel*300;
				if (velX < 0) {
					velX = 0;
				} else {
					velX = velX * -1;
				}
			}

			posY = posY + velY;
			if (posY < minY) {
				posY = minY;
				velY = velY + accel*300;
				if (velY > 0) {
					velY = 0;
				} else {
					velY = velY * -1;
				}
			} else if (posY + height > maxY) {
				posY = maxY - height;
				velY = velY - accel*300;
				if (velY < 0) {
					velY = 0;
				} else {
					velY = velY * -1;
				}
			}
		}
	}

	public final void jitter() {
		if (state == 2 || state == 3) {
			velX = velX + jitterTable[MidiPlayer.randomInRange(0, jitterTable.length - 1)];
			// The clamp follows each step, so velX 2 plus 2 gives 3, not 4.
			if (velX > maxVel) {
				velX = maxVel;
			} else if (velX < -maxVel) {
				velX = -maxVel;
			}
			velY = velY + jitterTable[MidiPlayer.randomInRange(0, jitterTable.length - 1)];
			if (velY > maxVel) {
				velY = maxVel;
			} else if (velY < -maxVel) {
				velY = -maxVel;
			}
		}
	}

	public final boolean overlaps(int x, int y, int width, int height) {
		// Edges that only touch still count as overlap: a ball at x 10 with width 5 ends at 15,
		// and a box starting at 15 is not a miss.
		boolean miss = posX + this.width < x || posX > x + width || posY > y + height || posY + this.height < y;

		return !miss;
	}
	
}
