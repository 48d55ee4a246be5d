import javax.microedition.midlet.MIDlet;

/**
 * MIDlet entry point that runs the game loop on its own thread, so the lifecycle callbacks return
 * promptly.
 */
public class AppLink extends MIDlet implements Runnable {
    
    public static AppLink instance;
    private boolean running;
    
    public AppLink() {
        instance = this;
    }

    public final void startApp() {
        try {
            MainCanvas.init();
            // Only starts one loop thread; running is set before the thread starts, so a quick
            // second startApp does not start another.
            if (!running) {
                running = true;
                Thread t = new Thread(this);
                t.start();
            }
        } catch (Exception ex) {
            destroyApp(true);
        }
    }

    public final void pauseApp() {
    }

    public final void destroyApp(boolean unconditional) {
        notifyDestroyed();
    }

    public final void run() {
        try {
            new GameCanvas2().runModal();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // When the game loop returns or fails, the whole MIDlet exits.
        destroyApp(true);
    }
}
