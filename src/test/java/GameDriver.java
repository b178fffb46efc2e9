/*
 * Runs the game once per JVM in a headless MicroEmulator host. Tests use it for small steps: key
 * presses and pointer swipes sent straight to the canvas, polling waits, and reflective reads and
 * writes of private fields. Most helpers call canvas() each time, so after relaunch they follow
 * the new canvas. Every wait polls every 20 ms until a Condition holds, or throws AssertionError
 * once its time is up. The navigation helpers toMainMenu, startLevel and choose are built on
 * press, the state readers and waitIdle, which is the usual point to sync with the game's tick.
 */
import java.lang.reflect.Field;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.device.DeviceFactory;
import org.microemu.device.impl.Rectangle;
import org.microemu.device.j2se.J2SEDeviceDisplay;

/**
 * Starts Game once per test JVM in MicroEmulator, headless, and drives it through the key and
 * pointer calls its canvas receives. States are read from the game's own fields.
 */
final class GameDriver
{
    /**
     * Key codes as the canvas receives them; SOFT_RIGHT acts as back in the menus and pauses play.
     */
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_RIGHT = -7;

    private GameDriver()
    {
    }

    /**
     * synchronized so that two callers cannot both see no instance and boot the host twice; later
     * calls only return the existing canvas.
     */
    static synchronized QbloxCanvas start()
    {
        if (QbloxCanvas.getInstance() == null) {
            System.setProperty("java.awt.headless", "true");
            // The memory record store keeps saved data for this JVM only. The system class loader
            // lets the tests reach the game's classes, such as QbloxCanvas.getInstance, directly.
            Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "Game", "--propertiesjad", "Game.jad"});
            // Waits up to ten seconds until the canvas exists and reports running.
            waitFor(() -> QbloxCanvas.getInstance() != null && QbloxCanvas.getInstance().isRunning(), 10000);
        }
        return QbloxCanvas.getInstance();
    }

    static QbloxCanvas canvas()
    {
        return QbloxCanvas.getInstance();
    }

    interface Condition
    {
        boolean holds();
    }

    static void waitFor(Condition condition, long millis)
    {
        // The deadline is checked only after the condition fails, so a condition that already
        // holds returns at once, even with zero millis.
        long end = System.currentTimeMillis() + millis;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            sleep(20);
        }
    }

    static void sleep(long millis)
    {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // Interruption is rethrown unchecked so that the lambdas and callers need no throws
            // clause.
            throw new RuntimeException(e);
        }
    }

    /** A press and release, with time for the game's 50 ms step to latch it. */
    static void press(int keyCode)
    {
        canvas().keyPressed(keyCode);
        // 70 ms on each side is longer than one 50 ms step, so a tick sees the key down and a
        // later tick sees it up.
        sleep(70);
        canvas().keyReleased(keyCode);
        sleep(70);
    }

    static void swipe(int x, int y, int dx, int dy)
    {
        canvas().pointerPressed(x, y);
        // One drag halfway between press and release; the 120 ms sleep gives the game time to act
        // on the gesture.
        canvas().pointerDragged(x + dx / 2, y + dy / 2);
        canvas().pointerReleased(x + dx, y + dy);
        sleep(120);
    }

    private static Field field(Object owner, String name) throws NoSuchFieldException
    {
        // Only fields declared on the object's own class are found, not inherited ones; a missing
        // name ends in RuntimeException from get or set.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    static Object get(Object owner, String name)
    {
        try {
            return field(owner, name).get(owner);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    static void set(Object owner, String name, Object value)
    {
        try {
            field(owner, name).set(owner, value);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    static int getInt(Object owner, String name)
    {
        // Unboxes the value, so the field must hold an Integer; any other type fails with
        // ClassCastException.
        return ((Integer) get(owner, name)).intValue();
    }

    /** QbloxCanvas state: 2 menus, 3 playing, 5 paused, 9 results. */
    static int state()
    {
        return getInt(canvas(), "state");
    }

    static MenuController menu()
    {
        return (MenuController) get(canvas(), "screen");
    }

    static int menuState()
    {
        MenuController menu = menu();
        // -2 is returned when the canvas holds no menu controller.
        return menu == null ? -2 : getInt(menu, "currentState");
    }

    static GameMenuScreen hud()
    {
        return (GameMenuScreen) get(canvas(), "hud");
    }

    static int hudState()
    {
        return getInt(hud(), "state");
    }

    static void waitState(final int state, long millis)
    {
        waitFor(() -> state() == state, millis);
    }

    static void waitMenu(final int menuState, long millis)
    {
        // Both the canvas state and the menu state must hold at once.
        waitFor(() -> state() == 2 && menuState() == menuState, millis);
    }

    /** From wherever the game is, on to the main menu (a first run picks English, sound off). */
    static void toMainMenu()
    {
        start();
        // Each poll takes at most one step toward the main menu and returns false, so the state is
        // read again after every action until menu state 0 appears or 40 s pass.
        waitFor(() -> {
            int s = state();
            if (s == 2) {
                int m = menuState();
                if (m == 0) {
                    return true;
                }
                // Menu states 18, 15 and 23 take FIRE and 12 takes UP then FIRE, the keys JobsTest
                // uses on those pages. States -1, 17 and 20 are left to change by themselves, and
                // any other page is backed out of.
                if (m == 18 || m == 15 || m == 23) {
                    press(FIRE);
                } else if (m == 12) {
                    press(UP);
                    press(FIRE);
                } else if (m != -1 && m != 17 && m != 20) {
                    press(SOFT_RIGHT);
                }
            } else if (s == 3) {
                press(SOFT_RIGHT);
            } else if (s == 5) {
                // Paused: hud state 11 is answered with FIRE and any other pause page with back.
                press(hudState() == 11 ? FIRE : SOFT_RIGHT);
            } else if (s == 9) {
                press(FIRE);
            }
            sleep(50);
            return false;
        }, 40000);
    }

    /** The host starts the MIDlet again once the game has closed, as a player restarting it. */
    static void relaunch() throws Exception
    {
        final QbloxCanvas old = canvas();
        // The old canvas must have stopped first. The host's Common is held in a private static
        // field, which is read reflectively to start the MIDlet again.
        waitFor(() -> !old.isRunning(), 5000);
        Field field = Common.class.getDeclaredField("instance");
        field.setAccessible(true);
        ((Common) field.get(null)).initMIDlet(true);
        // A different canvas instance that is running marks the second run.
        waitFor(() -> canvas() != old && canvas().isRunning(), 10000);
    }

    /** Resizes the host's screen, as turning the device does. */
    static void setScreen(int width, int height)
    {
        J2SEDeviceDisplay display = (J2SEDeviceDisplay) DeviceFactory.getDevice().getDeviceDisplay();
        // Both the display and paintable rectangles are set before the MIDlet is told of the size
        // change; the 200 ms sleep gives the game time to lay itself out again.
        display.setDisplayRectangle(new Rectangle(0, 0, width, height));
        display.setDisplayPaintable(new Rectangle(0, 0, width, height));
        ((DisplayAccess) MIDletBridge.getMIDletAccess().getDisplayAccess()).sizeChanged();
        sleep(200);
    }

    static String text(SceneItem item)
    {
        return (String) get(item, "text");
    }

    /** Text shown through QbloxCanvas.addText, by its handle. */
    static String handleText(int handle)
    {
        IntObjectMap table = (IntObjectMap) get(canvas(), "table");
        // Each table entry is an Object array whose first element is the shown text.
        return (String) ((Object[]) table.get(handle))[0];
    }

    static SceneItem page(int page, int slot)
    {
        return ((SceneItem[][]) get(menu(), "pages"))[page][slot];
    }

    /**
     * Board in its play state with every active block at rest, read between two ticks: within a
     * tick a block comes to rest before the board leaves play for a switch's chain.
     */
    static void waitIdle()
    {
        waitFor(() -> {
            synchronized (canvas()) {
                GameScreen board = canvas().getGameBoard();
                // Not idle unless the canvas is playing (state 3), a board exists and the board is
                // in its play state 1.
                if (state() != 3 || board == null || board.currentState != 1) {
                    return false;
                }
                for (int i = 0; i < board.blocks.length; i++) {
                    // Inactive blocks are skipped, so a block that is not yet in play never holds
                    // up the wait.
                    if (board.blocks[i].active && getInt(board.blocks[i], "currentState") != 0) {
                        return false;
                    }
                }
                return true;
            }
        }, 20000);
    }

    /** Two lefts first: the sequence counters keep a matched prefix from earlier keys. */
    static final int[] UNLOCK_ALL = {LEFT, LEFT, RIGHT, LEFT, DOWN, UP, RIGHT, LEFT, DOWN, UP};

    /** Main menu to level n through level select, after unlocking every level. */
    static void startLevel(int n)
    {
        // The unlock keys are pressed on the main menu, and after all 60 are unlocked, level
        // select opens on level 60, as JobsTest checks.
        toMainMenu();
        for (int key : UNLOCK_ALL) {
            press(key);
        }
        choose(0);
        waitMenu(1, 5000);
        // up from 60 wraps to 1
        for (int i = 0; i < (n <= 30 ? n : 60 - n); i++) {
            press(n <= 30 ? UP : DOWN);
        }
        press(FIRE);
        waitIdle();
    }

    /** The id of the focused list item, in the menus or in the pause menu. */
    static int focusedId()
    {
        if (state() == 2) {
            SceneItem[][] pages = (SceneItem[][]) get(menu(), "pages");
            // List items start at slot 8, so the focused item is slot 8 plus the focus index on
            // the active page; the pause menu keeps its own widgets and index fields.
            return pages[getInt(menu(), "activePage")][8 + getInt(menu(), "focusIndex")].id;
        }
        SceneItem[][] widgets = (SceneItem[][]) get(hud(), "widgets");
        return widgets[getInt(hud(), "currentPage")][8 + getInt(hud(), "selectedIndex")].id;
    }

    /** Moves the focus down to the list item with this id, then confirms it. */
    static void choose(int id)
    {
        // Tries at most ten DOWNs; if the id is never reached, FIRE still confirms whatever has
        // focus, so a wrong id shows up later as an unexpected state.
        for (int i = 0; i < 10 && focusedId() != id; i++) {
            press(DOWN);
        }
        press(FIRE);
    }

    /** Plays keys given as U, D, L, R and F (select), each once the blocks are at rest. */
    static void play(String keys)
    {
        for (int i = 0; i < keys.length(); i++) {
            // Waiting before each key rather than after leaves the caller to wait for the last
            // key's result, usually with waitIdle.
            waitIdle();
            press(code(keys.charAt(i)));
        }
    }

    static int code(char key)
    {
        // Any letter outside UDLRF maps to 0, which press still sends as a key code.
        return "UDLRF".indexOf(key) < 0 ? 0 : new int[] {UP, DOWN, LEFT, RIGHT, FIRE}["UDLRF".indexOf(key)];
    }
}
