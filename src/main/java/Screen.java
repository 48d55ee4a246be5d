import javax.microedition.lcdui.Graphics;

/**
 * Base for screens on MainCanvas's stack; only running screens are painted or receive keys.
 */
public abstract class Screen {
	protected boolean running;

	public final void runModal() throws Exception {
		MainCanvas.push(this);
		try {
			// Cleared before run so paint skips this screen until run has finished its layout and
			// sets it to true.
			running = false;
			run();
		} finally {
			// Pops whether run returns or throws, so the stack stays balanced.
			MainCanvas.pop();
		}
	}

	/**
	 * Devuelve verdadero si la pantalla se está ejecutando o falso en caso contrario
	 * 
	 * @return boolean
	 */
	public final boolean isRunning() {
		return running;
	}

	protected abstract void run() throws Exception;

	protected abstract void paint(Graphics g, boolean refresh);

	protected abstract void keyPressed(int keyCode);

	protected void keyReleased(int keyCode) {
	}

	protected final void repaint() {
		MainCanvas.redraw();
	}

	protected void onHide() {
	}

}
