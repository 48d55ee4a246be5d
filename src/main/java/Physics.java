/**
 * Holds the player body's position, velocity and counters, and steps it inside the minX to maxY
 * box. applyInput turns four flags into velocity changes and the facing flag, and move then
 * applies that velocity, halting the body at any wall. The part level and count arrays, counter,
 * step and phase are plain state for callers, and toBytes packs the part levels into a byte array.
 */
public final class Physics {
	// Positioning & sizing

	private int posX, posY;
	private int velX, velY;
	
	private int width;
	private int height;
	private int originX;
	private int step;
	private int minX, minY, maxX, maxY;
	private int counter;
	
	private int phase;
	private int[] partLevels;
	private int[] partCounts;
	private int score;
	private boolean flipped;
	
	private int accel = 2;
	private int maxVel = 2;
	private int moveLimit = 3;
	
	public Physics(int originXParam, int widthParam, int heightParam, int scoreParam, int minXParam, int minYParam, int maxXParam, int maxYParam) {
		minX = minXParam;
		minY = minYParam;
		maxX = maxXParam;
		maxY = maxYParam;
                
		originX = originXParam;
		width = widthParam;
		height = heightParam;
		// The body starts centred in a box measured from 0, not from minX: maxX 176 and width 16
		// give posX 80.
		posX = (maxX / 2) - (width / 2);
		posY = (maxY / 2) - (height / 2);
		velX = 0;
		velY = 0;
		
		score = scoreParam;
		counter = 0;
		step = 1;
		phase = 0;
		// Each array has three slots, so any index outside 0 to 2 throws
		// ArrayIndexOutOfBoundsException in the getters and adders.
		partLevels = new int[3];
		partCounts = new int[3];
		clearPartLevels();
		clearPartCounts();
		flipped = true;
	}

	public final void setPosX(int value) {
		posX = value;
	}

	public final int getPosX() {
		return posX;
	}

	public final void setPosY(int value) {
		posY = value;
	}

	public final int getPosY() {
		return posY;
	}
	public final void setWidth(int value)
	{
		width = value;
	}

	public final int getWidth() {
		return width;
	}

	public final void setHeight(int value) {
		height = value;
	}

	public final int getHeight() {
		return height;
	}

	public final void setVelX(int value) {
		velX = value;
	}

	public final void setVelY(int value) {
		velY = value;
	}

	public final void setOriginX(int value) {
		originX = value;
	}

	public final int getOriginX() {
		return originX;
	}

	public final int getScore() {
		return score;
	}

	public final void addScore(int value) {
		score += value;
	}

	public final void setCounter(int value) {
		counter = value;
	}

	public final int getCounter() {
		return counter;
	}

	public final void addCounter(int value) {
		counter += value;
	}

	public final void setPhase(int value) {
		phase = value;
	}

	public final int getPhase() {
		return phase;
	}

	public final void setStep(int value) {
		step = value;
	}

	public final int getStep() {
		return step;
	}

	public final void setFlipped(boolean value) {
		flipped = value;
	}

	public final boolean isFlipped() {
		return flipped;
	}

	public final int getPartLevel(int index) {
		return partLevels[index];
	}

	public final void clearPartLevels() {
		for (int i = 0; i < partLevels.length; i++) {
			partLevels[i] = 0;
		}
	}

	public final void addPartLevel(int index, int value) {
		partLevels[index] += value;
	}

	public final int getPartCount(int index) {
		return partCounts[index];
	}

	public final void clearPartCounts() {
		for (int i = 0; i < partCounts.length; i++) {
			partCounts[i] = 0;
		}
	}

	public final void addPartCount(int index, int value) {
		partCounts[index] += value;
	}

	/**
	 * Each part level is cut to one byte, so values outside minus 128 to 127 wrap.
	 */
	public final byte[] toBytes() {
		byte[] entry = new byte[partLevels.length];
		for (int i = 0; i < partLevels.length; i++) {
			entry[i] = (byte) partLevels[i];
		}
		

		return entry;
	}

	public final void move() {
		posX = posX + velX;
		// Hitting a side zeroes both velocities as long as they stay below 600. velX -2 becomes
		// 598 and then 0; velY 2 becomes -598 and then 0, and velY -2 becomes 598 and then 0. So
		// any wall contact halts the body.
		if (posX < minX) {
			posX = minX;
			velX = velX + accel*300;
			if (velX > 0) {
				velX = 0;
			} else {
				velX = velX * -1;
			}
			if (velY < 0) {
				velY = velY + accel*300;
				if (velY > 0) {
					velY = 0;
				}
			} else {
				velY = velY - accel*300;
				if (velY < 0) {
					velY = 0;
				}
			}
		} else if (posX + width > maxX) {
			posX = maxX - width;
			velX = velX - accel*300;
			if (velX < 0) {
				velX = 0;
			} else {
				velX = velX * -1;
			}
			if (velY < 0) {
				velY = velY + accel*300;
				if (velY > 0) {
					velY = 0;
				}
			} else {
				velY = velY - accel*300;
				if (velY < 0) {
					velY = 0;
				}
			}
		}
		// Y moves only after the X wall check, so a side hit has already zeroed velY and the body
		// does not move vertically on that step.
		posY = posY + velY;
		if (posY < minY) {
			posY = minY;
			velY = velY + accel*300;
			if (velY > 0) {
				velY = 0;
			} else {
				velY = velY * -1;
			}
			if (velX < 0) {
				velX = velX + accel*300;
				if (velX > 0) {
					velX = 0;
				}
			} else {
				velX = velX - accel*300;
				if (velX < 0) {
					velX = 0;
				}
			}
		} else if (posY + height > maxY) {
			posY = maxY - height;
			velY = velY - accel*300;
			if (velY < 0) {
				velY = 0;
			} else {
				velY = velY * -1;
			}
			if (velX < 0) {
				velX = velX + accel*300;
				if (velX > 0) {
					velX = 0;
				}
			} else {
				velX = velX - accel*300;
				if (velX < 0) {
					velX = 0;
				}
			}
		}
	}
	/**
	 * flags needs at least four entries. The limit is checked before adding, so from rest repeated
	 * presses give 0, 2, 4 and then stop, and the speed can reach 4. If flags 2 and 3 are both
	 * set, velX 0 goes to -2 and back to 0, and flipped ends false because flag 3 is handled last.
	 */
	public final void applyInput(boolean[] flags) {
		if (flags[0]) {
			if (velY > -moveLimit) {
				velY = velY - accel;
			}
		}
		if (flags[1]) {
			if (velY < moveLimit) {
				velY = velY + accel;
			}
		}
		if (flags[2]) {
			if (velX > -moveLimit) {
				velX = velX - accel;
			}
			flipped = true;
		}
		if (flags[3]) {
			if (velX < moveLimit) {
				velX = velX + accel;
			}
			flipped = false;
		}
	}
	
}
