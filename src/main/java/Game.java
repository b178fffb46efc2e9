/*
 * Runs the game as a MIDlet. The constructor reads the more-games flags from application
 * properties and builds the shared canvas. startApp starts the canvas and shows it, pauseApp
 * pauses it, and destroyApp saves its state and releases loaded resources before exiting.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class Game extends MIDlet
{
    static Game instance = null;
    private static QbloxCanvas screen;
    boolean moreGamesEnabled = false;
    private boolean moreGamesDynamic = false;
    private boolean closeAppAfterBrowser = false;
    private Display display;

    public Game()
    {
        instance = this;
        String moreGamesEnabledStr = getAppProperty("MoreGames-Enabled");
        // Only the exact value "true" enables a flag; a missing property counts as false.
        moreGamesEnabled = (moreGamesEnabledStr != null) && moreGamesEnabledStr.equals("true");
        // The other two flags are read only when more games is enabled; otherwise they stay false.
        if (moreGamesEnabled) {
            String moreGamesDynamicStr = getAppProperty("MoreGames-Dynamic");
            moreGamesDynamic = (moreGamesDynamicStr != null) && moreGamesDynamicStr.equals("true");
            String closeAppAfterBrowserStr = getAppProperty("MoreGames-CloseAppAfterOpeningBrowser");
            closeAppAfterBrowser = (closeAppAfterBrowserStr != null) && closeAppAfterBrowserStr.equals("true");
        }
        // Errors here are dropped, which leaves display or screen null.
        try {
            display = Display.getDisplay(this);
            screen = new QbloxCanvas();
        } catch (Exception exception) {
            /* empty */
        }
    }

    public static Game getInstance() {
        return instance;
    }

	public final boolean isMoreGamesDynamic() {
		return moreGamesDynamic;
	}

	public final boolean isCloseAppAfterBrowser() {
		return closeAppAfterBrowser;
	}

    @Override
    public void destroyApp(boolean unconditional) {
        try {
            // A failed save is ignored so the release and notifyDestroyed still run.
            screen.saveState();
        } catch (Exception exception) {
            /* empty */
        }
        ResourceLoader.instance.releaseAll();
        System.gc();
        notifyDestroyed();
    }

    @Override
    public void pauseApp() {
    	screen.pause();
        notifyPaused();
    }

    @Override
    public void startApp() {
        // startApp also runs on every resume. start is called only if the canvas is not already
        // running.
        if (!screen.isRunning()) {
            screen.start();
        }
        display.setCurrent(screen);
    }
}
