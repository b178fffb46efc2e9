/*
 * Runs the game as a message-driven state machine on one canvas. A thread started by start calls
 * tick, which turns elapsed time into fixed 50 ms steps, snapshots the key and pointer input
 * gathered by the platform callbacks, and dispatches message 2 to the current state, while paint
 * draws according to that state. Public methods called by the menu, board and HUD objects dispatch
 * other messages; handlers switch state only through queueState, and dispatchMessage then runs the
 * leave and enter messages. A smaller second machine in processSoundMessage tracks whether music
 * and sounds play. The class also saves and restores player data in a record store, reads level
 * files into the board, and keeps wrapped text blocks addressed by integer handles.
 */
import com.me4android.me4android.Me4Android;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;

/**
 * The constructor stores itself in a static field and creates the static resource loader, so the
 * static helpers here need a canvas to have been built first. tick, drawFrame and paint are
 * synchronized on this object, so drawing and a logic step never overlap.
 */
public final class QbloxCanvas extends BaseCanvas implements Runnable, CommandListener
{
    /**
     * Set by the constructor and read by getInstance and getLanguageCode.
     */
    private static QbloxCanvas instance;
    // pairs of (key bit, key code)
    private static final int[] keyMap = { 1, -6, 2, -7, 4, -5, 8, -1, 16, -2, 32, -3, 64, -4, 128, 49, 256, 50, 512, 51, 1024, 52, 2048, 53, 4096, 54, 8192, 55, 16384, 56, 32768, 57, 65536, 48, 131072, 42, 262144, 35, 524288, -36, 1048576, -37 };
    /**
     * Milliseconds left before music resumes after showNotify; each logic step subtracts 50.
     */
    private int resumeDelay;
    /**
     * Sound machine state: 0 plays nothing, 1 plays music, 2 plays one-shot sounds. It is saved
     * and restored with the player data.
     */
    private int soundState;
    private int nextSoundState;
    /**
     * Handle from addText for the text shown in state 8.
     */
    private int infoTextHandle;
    private int scrollY;
    /**
     * Target of the switch that queueState records and dispatchMessage applies.
     */
    private int nextState;
    /**
     * Key bits pressed since the previous logic step, copied from newPressedKeys at the start of
     * each step.
     */
    private int pressedKeys;
    /**
     * Key bits held at the start of the current step, copied from keyState.
     */
    private int heldKeys;
    /**
     * Collects bits from keyPressed between steps, so a press shorter than one step is still seen
     * once.
     */
    private int newPressedKeys;
    /**
     * Bits of keys currently down, set by keyPressed and cleared by keyReleased.
     */
    private int keyState;
    /**
     * Touch position copied once per step, so every isInRect call in one step tests the same point
     * even if the pointer moves meanwhile.
     */
    private int frameTouchX;
    private int frameTouchY;
    /**
     * Latest pointer position reported by the callbacks.
     */
    private int touchX;
    private int touchY;
    /**
     * Number of x,y pairs in touchPoints, at most 100.
     */
    private int touchCount;
    /**
     * Milliseconds left before a held touch is evaluated as a swipe; computeSwipe and tick reset
     * it to 750.
     */
    private int dragTimer;
    /**
     * Swipe result of the previous step, read by isSwiped. swipeState is -1 after each step, 0
     * after a short gesture and 1 after a swipe.
     */
    private int prevSwipeState;
    private int swipeState;
    /**
     * 0 for a swipe toward the top, 1 toward the bottom, 2 toward the left and 3 toward the right.
     */
    private int swipeDirection;
    /**
     * Moves of the level most recently finished.
     */
    private int moveCount;
    /**
     * Sum of moves over all counted finishes; getStatsText divides it by levelCount.
     */
    private int totalMoves;
    /**
     * Number of levels reached, kept between 0 and maxCount by incrementCount.
     */
    private int levelCount;
    private int averageMoves;
    /**
     * Level being played; it names the file "/l<level>.dat" and the log slot level-1.
     */
    private int level;
    /**
     * frameTime is the clock gap between two ticks, lastTime the clock value at the last tick, and
     * accumulatedTime the part not yet used up by 50 ms steps.
     */
    private long frameTime;
    private long lastTime;
    private long accumulatedTime;
    private GameScreen board;
    private MenuController screen;
    private GameMenuScreen hud;
    /**
     * Message shown while the display has the wrong orientation, chosen each tick by language.
     */
    private String overlayText;
    private boolean running;
    /**
     * True when no saved record could be read at startup, which selects the intro instead of the
     * credits.
     */
    private boolean firstRun;
    private boolean touching;
    /**
     * True for one step after a pointer press, copied from pressedSinceTick.
     */
    private boolean justPressed;
    private boolean pressedSinceTick;
    /**
     * Set by pointerPressed and cleared by computeSwipe, so one press yields at most one swipe
     * evaluation.
     */
    private boolean swipePending;
    /**
     * Set for a hint run; its finish neither counts toward the statistics nor beats a target.
     */
    private boolean autoPlay;
    /**
     * These flags describe the last finish and are passed to the new menu when play returns to it.
     */
    private boolean beatTarget;
    private boolean finishedLastLevel;
    /**
     * True when the display's width and height order differs from that of the 360 by 640 layout.
     */
    private boolean wrongSize;
    /**
     * Set by showNotify; the next step then sends message 3 to the sound machine.
     */
    private boolean resumePending;
    private boolean soundStatePending;
    /**
     * Touch areas by index, each {x, y, width, height} after the margin that shiftRect adds,
     * tested by isInRect.
     */
    private int[][] rects;
    private boolean stateChangePending;
    /**
     * Upper bound on accumulated time, so after a stall tick runs a bounded number of steps
     * instead of catching up.
     */
    private int maxAccumulated;
    /**
     * Pointer trail as interleaved x and y values: 100 points in 200 slots.
     */
    private int[] touchPoints;
    private RecordBuffer store;
    /**
     * The number of log slots and the ceiling of levelCount.
     */
    private int maxCount;
    private String playerName;
    /**
     * One entry per level slot, written as "level moves name" by addLog, or empty.
     */
    private String[] logs;
    private String fallbackText;
    private int selectedMusic;
    private int currentMusic;
    /**
     * Next text handle; handles only increase.
     */
    private int nextHandle;
    /**
     * Maps a text handle to {text, line starts and lengths, font}.
     */
    private IntObjectMap table;
    private int languageId;
    /**
     * Current game state, changed only inside dispatchMessage.
     */
    private int state;
    /**
     * Result of comparing the layout width with the layout height; tick compares the real display
     * against it.
     */
    private int orientation;
    
    public QbloxCanvas()
    {
        this.rects = new int[26][4];
        this.stateChangePending = false;
        // Allows at most two 50 ms steps per tick until setSpeed changes it.
        this.maxAccumulated = 100;
        this.touchPoints = new int[200];
        this.store = new RecordBuffer();
        this.maxCount = 60;
        this.playerName = "";
        // logs is sized from maxCount, so maxCount has to be set first.
        this.logs = new String[this.maxCount];
        this.fallbackText = "Switch to portrait mode";
        this.selectedMusic = -1;
        this.currentMusic = -1;
        this.nextHandle = 0;
        this.table = new IntObjectMap();
        // Set before anything that reaches back into the static helpers.
        instance = this;
        this.languageId = GameResources.SEQUENCE[0];
        // Filling with empty strings means splitting and saving never meet a null slot.
        this.clearLog();
        this.setFullScreenMode(true);
        // The loader and the sound manager live in static fields that the state handlers use, so
        // they must exist before the first dispatch.
        final ResourceLoader loader = ResourceLoader.instance = new ResourceLoader(GameResources.RESOURCE_TABLE, GameResources.RESOURCE_PATHS);
        SoundManager.instance = new SoundManager(loader);
        this.state = 0;
        // Runs the enter handler of state 0, which starts loading the common and splash resources;
        // later steps finish the load.
        this.dispatchMessage(0, 0);
        this.orientation = Util.compare(360, 640);
    }
    
    public static QbloxCanvas getInstance() {
        return instance;
    }
    
    /**
     * The thread runs run until running turns false, which state 6 does.
     */
    public final void start()
    {
        this.running = true;
        new Thread(this).start();
    }
    
    public final boolean isRunning()
    {
        return this.running;
    }
    
    /**
     * Strings from resource table 160; getTitle uses table 161.
     */
    public static String getText(final int index) {
        return getString(160, index);
    }
    
    public static String getTitle(final int index) {
        return getString(161, index);
    }
    
    /**
     * Returns null when either id is -1 or the table is not loaded yet; an index outside the table
     * throws.
     */
    public static String getString(final int tableId, final int index) {
        final ResourceLoader loader = ResourceLoader.instance;
        String s;
        if (tableId != -1 && index != -1) {
            final String[] texts = (String[]) loader.resources[tableId];
            s = texts == null ? null : texts[index];
        }
        else {
            s = null;
        }
        return s;
    }
    
    /**
     * Messages 0 and 1 mark entering and leaving a state, and 2 is the logic step with arg = 50.
     * Message 16 switches to state 8 from any state, before the per-state handling.
     */
    private void handleMessage(final int state, final int message, final int arg)
    {
        if (message == 16) {
            this.queueState(8);
            return;
        }
        switch (state) {
            case 0: {
                switch (message) {
                    case 0: {
                        // Loads the common resources followed by the splash resources as one
                        // batch.
                        final int[] array = new int[GameConstants.commonResources.length + GameConstants.splashResources.length];
                        System.arraycopy(GameConstants.commonResources, 0, array, 0, GameConstants.commonResources.length);
                        System.arraycopy(GameConstants.splashResources, 0, array, GameConstants.commonResources.length, GameConstants.splashResources.length);
                        ResourceLoader.instance.startLoad(array, this.languageId);
                        break;
                    }
                    case 2: {
                        // Each step calls loadNext once, so loading spreads over many steps; when
                        // it finishes, state 1 loads the intro resources.
                        ResourceLoader.instance.loadNext();
                        if (ResourceLoader.instance.finished) {
                            this.queueState(1);
                        }
                        break;
                    }
                }
                break;
            }
            case 1: {
                switch (message) {
                    case 0: {
                        ResourceLoader.instance.startLoad(GameConstants.introResources, this.languageId);
                        break;
                    }
                    case 2: {
                        ResourceLoader.instance.loadNext();
                        if (ResourceLoader.instance.finished) {
                            // stays true unless a saved record is read back
                            this.firstRun = true;
                            try {
                                // The record is read in the order saveState writes it: name, sound
                                // state, language, 60 log lines, total moves and level count; the
                                // trailing boolean that saveState writes is not read. If a read
                                // throws midway, the fields read so far keep their new values and
                                // firstRun stays true.
                                final RecordBuffer buffer = this.store;
                                try {
                                    // Passing true creates the store when it is absent; only
                                    // record 1 is used.
                                    buffer.recordStore = RecordStore.openRecordStore("qbloxGameParams", true);
                                    if (buffer.recordStore.getNumRecords() > 0) {
                                        final byte[] record = buffer.recordStore.getRecord(1);
                                        buffer.byteInput = new ByteArrayInputStream(record);
                                        buffer.dataInput = new DataInputStream(buffer.byteInput);
                                        buffer.hasData = true;
                                    }
                                    buffer.recordStore.closeRecordStore();
                                    buffer.recordStore = null;
                                }
                                catch (Exception ex) {}
                                if (this.store.hasData) {
                                    this.playerName = this.store.dataInput.readUTF();
                                    this.soundState = this.store.dataInput.readInt();
                                    this.languageId = this.store.dataInput.readInt();
                                    for (int i = 0; i < this.logs.length; ++i) {
                                        this.logs[i] = this.store.dataInput.readUTF();
                                    }
                                    this.totalMoves = this.store.dataInput.readInt();
                                    this.levelCount = this.store.dataInput.readInt();
                                    final RecordBuffer input = this.store;
                                    try {
                                        input.dataInput.close();
                                        input.byteInput.close();
                                        input.dataInput = null;
                                        input.byteInput = null;
                                    }
                                    catch (Exception ex) {}
                                    this.firstRun = false;
                                }
                            }
                            catch (Exception ex) {}
                            // A first run shows the intro and then the menu state 2; otherwise the
                            // credits show and state 7 reloads the saved language's texts before
                            // the main menu.
                            this.screen = new MenuController();
                            if (this.firstRun) {
                                this.screen.showIntro();
                                this.queueState(2);
                            }
                            else {
                                this.screen.showCredits();
                                this.queueState(7);
                            }
                        }
                        break;
                    }
                }
                break;
            }
            case 2: {
                switch (message) {
                    case 2: {
                        this.screen.update(arg);
                        break;
                    }
                    // Starts a level: arg is the level number, the previous result flags are
                    // cleared, and state 4 loads the game resources.
                    case 4: {
                        this.beatTarget = false;
                        this.finishedLastLevel = false;
                        this.level = arg;
                        this.queueState(4);
                        break;
                    }
                    // Message 9 from openPauseScreen leads to state 5 from the menu as well.
                    case 9: {
                        this.queueState(5);
                        break;
                    }
                    // Message 13 ends the game through state 6.
                    case 13: {
                        this.queueState(6);
                        break;
                    }
                    // Stores the chosen language; state 7 then reloads the language resources for
                    // it.
                    case 14: {
                        this.languageId = arg;
                        this.queueState(7);
                        break;
                    }
                }
                break;
            }
            case 3: {
                switch (message) {
                    case 0: {
                        // Entering play shows the menu button and, if block 2 is active, one
                        // arrow, chosen by whether block 2 is the active block. This also runs
                        // when play resumes from the pause state.
                        final GameScreen board = this.board;
                        board.menuButton.visible = true;
                        if (board.blocks[2].active) {
                            if (board.activeBlockIndex == 2) {
                                board.leftArrow.visible = true;
                            }
                            else {
                                board.rightArrow.visible = true;
                            }
                        }
                        board.submitResults();
                        break;
                    }
                    case 2: {
                        // The step argument, 50, hands the elapsed milliseconds to the board.
                        this.board.layoutSprites(arg);
                        break;
                    }
                    case 6: {
                        this.queueState(5);
                        break;
                    }
                    case 7: {
                        this.moveCount = arg;
                        final int level = this.level;
                        // The target starts at GameConstants.maxScore and is replaced by the moves
                        // of any log entry for this level whose move and name fields are filled;
                        // the last match wins. An entry "12 35 name" at level 12 makes 30 moves
                        // beat the target, while 35 moves do not.
                        int target = GameConstants.maxScore;
                        for (int j = 0; j < this.logs.length; ++j) {
                            final String[] splitOn = Util.splitOn(this.logs[j], " ");
                            if (splitOn[0].equals(String.valueOf(level)) && !splitOn[1].equals("") && !splitOn[2].equals("")) {
                                target = Integer.parseInt(splitOn[1]);
                            }
                        }
                        this.beatTarget = (this.moveCount < target && !this.autoPlay);
                        this.finishedLastLevel = (this.level == 60 && !this.autoPlay);
                        // The count rises only for a level above levelCount, so a replayed earlier
                        // level adds its moves to the total without raising the count: with
                        // levelCount 5, finishing level 6 gives 6, while finishing level 3 leaves
                        // 5.
                        if (!this.autoPlay) {
                            if (this.level > this.levelCount) {
                                this.incrementCount();
                            }
                            this.totalMoves = this.moveCount + this.totalMoves;
                        }
                        String s;
                        // Text 23 reports a beaten target and text 22 a normal finish, both filled
                        // with the move count, wrapped to 340 pixels in font 58 and handed to the
                        // HUD before the results state 9.
                        if (this.beatTarget) {
                            s = Util.format(getText(23), new Integer[] { new Integer(this.moveCount) });
                        }
                        else {
                            s = Util.format(getText(22), new Integer[] { new Integer(this.moveCount) });
                        }
                        this.hud.setHighlight(this.addText(s, ResourceLoader.instance.getFont(58), this.getWidth() - 20, "\n"));
                        this.playSound(151);
                        this.queueState(9);
                        break;
                    }
                }
                break;
            }
            case 4: {
                switch (message) {
                    case 0: {
                        // Leaving the menu drops the menu screen, stops the music and swaps the
                        // menu resources for the game resources.
                        this.screen = null;
                        this.setMusic(-1);
                        ResourceLoader.instance.releaseIds(GameConstants.menuResources, this.languageId);
                        ResourceLoader.instance.startLoad(GameConstants.gameResources, this.languageId);
                        break;
                    }
                    case 2: {
                        if (!ResourceLoader.instance.finished) {
                            ResourceLoader.instance.loadNext();
                            break;
                        }
                        // The board must exist before loadLevel, which adds the level's sprites to
                        // it.
                        this.hud = new GameMenuScreen();
                        this.board = new GameScreen();
                        this.board.gridSizes = this.loadLevel(this.level);
                        // The board runs its state 8, then state 3 starts play.
                        this.board.runState(8, 0);
                        this.queueState(3);
                        break;
                    }
                }
                break;
            }
            case 5: {
                switch (message) {
                    case 0: {
                        // Hides the board's buttons while the pause screen is up; entering state 3
                        // shows them again.
                        this.board.menuButton.visible = false;
                        this.board.leftArrow.visible = false;
                        this.board.rightArrow.visible = false;
                        this.hud.onBack();
                        break;
                    }
                    case 2: {
                        this.hud.update(arg);
                        break;
                    }
                    // Message 4 reloads the level through state 4, as it does from the menu.
                    case 4: {
                        this.queueState(4);
                        break;
                    }
                    case 5: {
                        this.queueState(3);
                        break;
                    }
                    // Message 8 returns to the menu through state 10.
                    case 8: {
                        this.queueState(10);
                        break;
                    }
                    case 12: {
                        this.board.runState(6, 0);
                        break;
                    }
                    // Sets the board's currentState to 8, runs its state 0 and resumes play
                    // without reloading resources.
                    case 15: {
                        this.board.currentState = 8;
                        this.board.runState(0, 0);
                        this.queueState(3);
                        break;
                    }
                }
                break;
            }
            case 6: {
                switch (message) {
                    case 0: {
                        // Releases all resources and stops the loop before asking the platform to
                        // destroy the app.
                        ResourceLoader.instance.releaseAll();
                        this.running = false;
                        Game.instance.destroyApp(false);
                        break;
                    }
                }
                break;
            }
            case 7: {
                switch (message) {
                    case 0: {
                        // Releasing first makes startLoad fetch the language resources again for
                        // the current languageId.
                        ResourceLoader.instance.releaseIds(GameConstants.languageResources, this.languageId);
                        ResourceLoader.instance.startLoad(GameConstants.languageResources, this.languageId);
                        break;
                    }
                    case 2: {
                        ResourceLoader.instance.loadNext();
                        if (ResourceLoader.instance.finished) {
                            this.screen.showMainMenu();
                            this.queueState(2);
                        }
                        break;
                    }
                }
                break;
            }
            case 8: {
                switch (message) {
                    case 0: {
                        this.infoTextHandle = this.addText(null, ResourceLoader.instance.getFont(60), (short)this.getWidth(), "\n");
                        break;
                    }
                    case 2: {
                        // Mask 2052 joins bits 4 and 2048, which keyMap ties to codes -5 and 53;
                        // 264 joins bits 8 and 256 (codes -1 and 50), and 16400 joins bits 16 and
                        // 16384 (codes -2 and 56). Each step scrolls by 5 pixels.
                        if (this.isKeyPressed(2052)) {
                            Game.instance.notifyDestroyed();
                        }
                        else if (this.isKeyPressed(264)) {
                            this.scrollY += 5;
                        }
                        else if (this.isKeyPressed(16400)) {
                            this.scrollY -= 5;
                        }
                        break;
                    }
                }
                break;
            }
            case 9: {
                switch (message) {
                    case 2: {
                        this.hud.update(arg);
                        break;
                    }
                    // Message 17 leaves the results for the menu.
                    case 17: {
                        this.queueState(10);
                        break;
                    }
                }
                break;
            }
            case 10: {
                switch (message) {
                    case 0: {
                        // Returning to the menu stops the music, drops the board and HUD, and
                        // swaps the game resources back for the menu resources.
                        this.setMusic(-1);
                        this.board = null;
                        this.hud = null;
                        ResourceLoader.instance.releaseIds(GameConstants.gameResources, this.languageId);
                        ResourceLoader.instance.startLoad(GameConstants.menuResources, this.languageId);
                        break;
                    }
                    case 2: {
                        if (!ResourceLoader.instance.finished) {
                            ResourceLoader.instance.loadNext();
                            break;
                        }
                        // The new menu receives the result flags of the last finish.
                        this.screen = new MenuController();
                        this.screen.loadCodeFromSave();
                        this.screen.setFlags(this.autoPlay, this.beatTarget, this.finishedLastLevel);
                        this.queueState(2);
                        break;
                    }
                }
                break;
            }
        }
    }
    
    /**
     * Only records the switch; dispatchMessage applies it after the current handler returns, and a
     * second call before then replaces the first target.
     */
    private void queueState(final int newState)
    {
        this.stateChangePending = true;
        this.nextState = newState;
    }
    
    /**
     * Handles the message in the current state, then keeps switching for as long as handlers queue
     * a new state, passing the same argument along. Unlike processSoundMessage, there is no limit on
     * switches per call.
     */
    private void dispatchMessage(final int message, final int arg)
    {
        this.handleMessage(this.state, message, arg);
        // message 1 leaves the old state, message 0 enters the new one
        while (this.stateChangePending) {
            this.handleMessage(this.state, 1, arg);
            this.state = this.nextState;
            this.stateChangePending = false;
            this.handleMessage(this.state, 0, arg);
        }
    }
    
    public static int imageWidth(final int id) {
        return ResourceLoader.instance.getImage(id).getWidth();
    }
    
    public static int imageHeight(final int id) {
        return ResourceLoader.instance.getImage(id).getHeight();
    }
    
    /**
     * The game lays out for a fixed 360 by 640 area; super.getWidth and super.getHeight give the
     * real display size, used only for the orientation check and its overlay.
     */
    @Override
    public final int getWidth() {
        return 360;
    }
    
    @Override
    public final int getHeight() {
        return 640;
    }
    
    /**
     * Synchronized like tick, so a frame never shows a half-applied step.
     */
    private synchronized void drawFrame(final Graphics graphics) {
        if (this.wrongSize) {
        	// Anchor 17 places the string by its horizontal center and top, the Graphics constants
        	// HCENTER and TOP.
        	graphics.setColor(0);
        	graphics.fillRect(0, 0, super.getWidth(), super.getHeight());
            if (this.overlayText != null) {
            	graphics.setColor(16777215);
            	graphics.drawString(this.overlayText, super.getWidth() / 2, super.getHeight() / 2, 17);
            }
        }
        else {
            switch (this.state) {
                case 2: {
                    this.screen.paint(graphics);
                    return;
                }
                case 3: {
                    this.board.paint(graphics);
                    return;
                }
                case 4:
                case 10: {
                    // Draws image 52 anchored at its bottom center (0x21), then a red bar at y 512
                    // whose width is the load percentage of 360; 50 percent gives 180 pixels.
                    drawImage(graphics, 52, this.getWidth() / 2, this.getHeight(), 0x21);
                    final int progress = ResourceLoader.instance.getProgress();
                    graphics.setColor(16711680);
                    graphics.setClip(0, 0, this.getWidth(), this.getHeight());
                    graphics.fillRect(0, 512, progress * this.getWidth() / 100, 5);
                    return;
                }
                // The pause state draws the board under a translucent white layer, then falls
                // through to the HUD.
                case 5: {
                    this.board.paint(graphics);
                    final int width = this.getWidth();
                    final int height = this.getHeight();
                    // translucent overlay tile
                    final int[] array = new int[1024];
                    for (int i = 0; i < array.length; ++i) {
                        // Alpha 0x8A over white; drawRGB blends it because its processAlpha
                        // argument is true.
                        array[i] = 0x8AFFFFFF;
                    }
                    graphics.setClip(0, 0, width, height);
                    // Tiles cover 360 by 640 in 32 pixel steps; the last column starts at 352 and
                    // is drawn 8 pixels wide, since the host's drawRGB ignores the clip.
                    for (int j = 0; j < height; j += 32) {
                        for (int k = 0; k < width; k += 32) {
                            graphics.drawRGB(array, 0, 32, k, j, Math.min(32, width - k), 32, true);
                        }
                    }
                    break;
                }
                case 8: {
                    final int width = this.getWidth();
                    final int height = this.getHeight();
                    graphics.setClip(0, 0, width, height);
                    graphics.setColor(16777215);
                    graphics.fillRect(0, 0, width, height);
                    this.drawText(graphics, this.infoTextHandle, 0, this.scrollY, 20);
                    return;
                }
                // The results state draws the board, then the HUD after the switch.
                case 9: {
                    this.board.paint(graphics);
                    break;
                }
                // States 0, 1, 6 and 7 draw nothing.
                default: {
                    return;
                }
            }
            // Only states 5 and 9 reach this line.
            this.hud.render(graphics);
        }
    }
    
    public static void drawImage(final Graphics graphics, final int id, final int x, final int y, final int anchor) {
        graphics.drawImage(ResourceLoader.instance.getImage(id), x, y, anchor);
    }
    
    public final int getLevel() {
        return this.level;
    }
    
    public final int getCount() {
        return this.levelCount;
    }
    
    public final void setMusic(final int music) {
        // Only a change reaches the sound machine. In sound state 1, message 9 stops the old music
        // and starts the new one unless music is -1.
        if (music != this.selectedMusic) {
            this.selectedMusic = music;
            this.processSoundMessage(9, 0);
        }
    }
    
    /**
     * Message 10 is handled only in sound state 0 and message 8 only in states 1 and 2, so
     * enabling keeps a mode that is already running, and disabling from 0 does nothing.
     */
    public final void setSoundEnabled(final boolean b) {
        if (b) {
            this.processSoundMessage(10, 0);
        }
        else {
            this.processSoundMessage(8, 0);
        }
    }
    
    /**
     * Message 6 acts only in play state 3, where it opens the pause state 5; every other state
     * ignores it.
     */
    public final void pause() {
        this.dispatchMessage(6, 0);
    }
    
    /**
     * Acts only in the pause state 5, where the board runs its state 6.
     */
    public final void showLoading() {
        this.dispatchMessage(12, 0);
    }
    
    /**
     * Acts only in the menu state 2, which switches to state 6 and ends the app.
     */
    public final void skipLevel() {
        this.dispatchMessage(13, 0);
    }
    
    /**
     * autoPlay is cleared so the finish counts; the message acts in the menu state 2 and the pause
     * state 5.
     */
    public final void startLevel(final int level) {
        this.autoPlay = false;
        this.dispatchMessage(4, level);
    }
    
    /**
     * Plays a level from Util.randomRange(60, 1) with autoPlay set, so its finish leaves the
     * statistics unchanged.
     */
    public final void startHint() {
        this.autoPlay = true;
        this.dispatchMessage(4, Util.randomRange(60, 1));
    }
    
    /**
     * Acts only in the menu state 2, which switches to state 5.
     */
    public final void openPauseScreen() {
        this.dispatchMessage(9, 0);
    }
    
    /**
     * Acts only in the results state 9.
     */
    public final void closeResults() {
        this.dispatchMessage(17, 0);
    }
    
    /**
     * Acts only in the pause state 5, which returns to the menu through state 10.
     */
    public final void showMenu() {
        this.dispatchMessage(8, 0);
    }
    
    /**
     * Acts only in the pause state 5.
     */
    public final void restart() {
        this.dispatchMessage(15, 0);
    }
    
    /**
     * Acts only in the pause state 5, returning to play.
     */
    public final void resume() {
        this.dispatchMessage(5, 0);
    }
    
    /**
     * Acts only in play state 3, where moves becomes moveCount and decides the result text.
     */
    public final void finishLevel(final int moves) {
        this.dispatchMessage(7, moves);
    }
    
    /**
     * Cycles the sound states 0, 1, 2 and back to 0.
     */
    public final void cycleSoundMode() {
        this.processSoundMessage(2, 0);
    }
    
    /**
     * Acts only in the menu state 2; the argument is the new language id.
     */
    public final void startScreen(final int language) {
        this.dispatchMessage(14, language);
    }
    
    public final boolean isSoundOff() {
        return this.soundState == 0;
    }
    
    public final boolean isMusicOn() {
        return this.soundState == 1;
    }
    
    /**
     * Sets the count to its maximum of 60, so later finishes no longer raise it.
     */
    public final void resetCount() {
        this.levelCount = this.maxCount;
    }
    
    /**
     * Raises the count by one, capped at 60.
     */
    public final void addMove() {
        this.incrementCount();
    }
    
    public final GameScreen getGameBoard() {
        return this.board;
    }
    
    public final String getPlayerName() {
        return this.playerName;
    }
    
    public final String getStatsText() {
        if (this.levelCount != 0) {
            // Integer division, so 125 moves over 4 levels gives 31. With levelCount 0, the
            // previous average is kept; resetAllData sets it to 0.
            this.averageMoves = this.totalMoves / this.levelCount;
        }
        return Util.format(getText(31), new Object[] { new Integer(this.levelCount), new Integer(this.totalMoves), new Integer(this.averageMoves) });
    }
    
    /**
     * Builds one numbered line per slot, from 1 to 60, using text 28 with the move and name
     * fields; missing fields become empty. Lines are joined by a space, the two characters
     * backslash and n, and another space, not by a newline character.
     */
    public final String buildLog() {
        String string = "";
        for (int i = 0; i < this.logs.length; ++i) {
            final String[] splitOn = Util.splitOn(this.logs[i], " ");
            if (splitOn[1] == null) {
                splitOn[1] = "";
            }
            if (splitOn[2] == null) {
                splitOn[2] = "";
            }
            string = string + Util.format(getText(28), new Object[] { new Integer(i + 1), splitOn[1], splitOn[2] }) + " " + "\\n" + " ";
        }
        return string;
    }
    
    /**
     * Writes slot level-1 with the current level and the last moveCount: level 7 with 42 moves
     * gives "7 42 name" in logs[6]. level must be 1 to 60. The name also becomes the stored player
     * name.
     */
    public final void addLog(final String playerName) {
        final int level = this.level;
        final int moveCount = this.moveCount;
        this.logs[level - 1] = level + " " + moveCount + " " + playerName;
        this.playerName = playerName;
    }
    
    /**
     * Changes memory only; saveState writes the values out.
     */
    public final void resetAllData() {
        this.playerName = "";
        this.clearLog();
        this.levelCount = 0;
        this.totalMoves = 0;
        this.averageMoves = 0;
    }
    
    /**
     * Empties the log slots but keeps the name, count and totals.
     */
    public final void resetLog() {
        this.clearLog();
    }
    
    private void clearLog() {
        for (int i = 0; i < this.logs.length; ++i) {
            this.logs[i] = "";
        }
    }
    
    private void incrementCount() {
        // Util.clamp keeps the count within 0 to 60, so at 60 it stays 60.
        this.levelCount = Util.clamp(this.levelCount + 1, 0, this.maxCount);
    }
    
    public final void setRect(final int area, final int[] rect) {
        this.rects[area][0] = rect[0];
        this.rects[area][1] = rect[1];
        this.rects[area][2] = rect[2];
        this.rects[area][3] = rect[3];
        // Areas 2 to 7 are widened by 10 pixels on each side, all others by 4. area must be 0 to 25.
        switch (area) {
            case 2:
            case 3: {
                this.shiftRect(area, 10);
                return;
            }
            case 4:
            case 5:
            case 6:
            case 7: {
                this.shiftRect(area, 10);
                return;
            }
            default: {
                this.shiftRect(area, 4);
            }
        }
    }
    
    // grows the rect by the margin on every side
    private void shiftRect(final int area, final int margin) {
        // With margin 4, {100, 200, 40, 40} becomes {96, 196, 48, 48}.
        this.rects[area][0] -= margin;
        this.rects[area][1] -= margin;
        this.rects[area][2] += (margin << 1);
        this.rects[area][3] += (margin << 1);
    }
    
    public final void setSpeed(final int steps) {
        // Bounds how many 50 ms steps one tick may run. steps 2 gives 101, so at most two steps with 1
        // ms left over.
        this.maxAccumulated = steps * 50 + 1;
    }
    
    /**
     * Afterwards every area is an empty rect at the origin.
     */
    public final void clearRects() {
        for (int i = 0; i < this.rects.length; ++i) {
            for (int j = 0; j < this.rects[i].length; ++j) {
                this.rects[i][j] = 0;
            }
        }
    }
    
    /**
     * Scans the pairs for the code at the odd index and returns the bit before it, so code -5
     * gives 4; an unmapped code gives 0, and keyPressed and keyReleased then change nothing.
     */
    private static int keyToBit(final int keyCode) {
        for (int i = 0; i < QbloxCanvas.keyMap.length; i += 2) {
            if (QbloxCanvas.keyMap[i + 1] == keyCode) {
                return QbloxCanvas.keyMap[i];
            }
        }
        return 0;
    }
    
    public static boolean testFlag(final int mask) {
        return (mask & 0x0) != 0x0;
    }
    
    /**
     * Points past the 100th are dropped until computeSwipe empties the trail.
     */
    private void addTouchPoint(final int x, final int y) {
        if (this.touchCount < 100) {
            this.touchPoints[this.touchCount << 1] = x;
            this.touchPoints[(this.touchCount << 1) + 1] = y;
            ++this.touchCount;
        }
    }
    
    /**
     * The summed steps equal the last point minus the first. Movement of 50 pixels or less on both
     * axes is no swipe; otherwise the larger axis and its sign choose the direction. From (100,
     * 300) to (40, 310), dx is -60 and dy is 10, so the direction is 2.
     */
    private void computeSwipe() {
        int dy = 0;
        int dx = 0;
        for (int i = 0; i < this.touchCount - 1; ++i) {
            final int stepX = this.touchPoints[i + 1 << 1] - this.touchPoints[i << 1];
            final int stepY = this.touchPoints[(i + 1 << 1) + 1] - this.touchPoints[(i << 1) + 1];
            dx += stepX;
            dy += stepY;
        }
        final int absX = Math.abs(dx);
        final int absY = Math.abs(dy);
        if (absX <= 50 && absY <= 50) {
            this.swipeState = 0;
        }
        else {
            if (absX > absY) {
                if (dx < 0) {
                    this.swipeDirection = 2;
                }
                else {
                    this.swipeDirection = 3;
                }
            }
            else if (dy < 0) {
                this.swipeDirection = 0;
            }
            else {
                this.swipeDirection = 1;
            }
            this.swipeState = 1;
        }
        // The trail restarts, the drag timer rearms and swipePending clears, so a release after a
        // timer-triggered evaluation does not evaluate again.
        this.touchCount = 0;
        this.dragTimer = 750;
        this.swipePending = false;
    }
    
    public final boolean isTouching() {
        return this.touching;
    }
    
    public final boolean wasJustPressed() {
        return this.justPressed;
    }
    
    /**
     * The next step copies swipeState here and resets it to -1, so a swipe reads true for exactly
     * one step.
     */
    public final boolean isSwiped() {
        return this.prevSwipeState == 1;
    }
    
    public final int getSwipeDirection() {
        return this.swipeDirection;
    }
    
    /**
     * Uses the per-step snapshot, which still holds the last touch point after release.
     */
    public final boolean isInRect(final int area) {
        return Util.inRect(this.frameTouchX, this.frameTouchY, this.rects[area]);
    }
    
    /**
     * Tests bits pressed during the last step; isHeld tests keys that were down at the step's
     * start.
     */
    public final boolean isKeyPressed(final int mask) {
        return (this.pressedKeys & mask) != 0x0;
    }
    
    public final boolean isHeld(final int mask) {
        return (this.heldKeys & mask) != 0x0;
    }
    
    public final int getLanguage() {
        return this.languageId;
    }
    
    /**
     * Any exception from platformRequest is ignored.
     */
    public static void openUrl(final String url) {
        try {
            Game.instance.platformRequest(url);
        }
        catch (Exception ex) {}
    }
    
    /**
     * Language ids 0 to 4 map to two-letter codes; any other id gives null.
     */
    public static String getLanguageCode() {
        String s = null;
        switch (instance.languageId) {
            case 0: {
                s = "en";
                break;
            }
            case 1: {
                s = "de";
                break;
            }
            case 2: {
                s = "es";
                break;
            }
            case 3: {
                s = "fr";
                break;
            }
            case 4: {
                s = "it";
                break;
            }
            default: {
                break;
            }
        }
        return s;
    }
    
    public static int[] getIndexTable() {
        return GameResources.SEQUENCE;
    }
    
    /**
     * Writes in the order the startup loader reads, followed by a false boolean, then stores the
     * bytes as record 1, adding the record when the store is empty. An IOException from the writes
     * reaches the caller, while record store errors are ignored.
     */
    public final void saveState() throws IOException {
        this.store.getOutput().writeUTF(this.playerName);
        this.store.getOutput().writeInt(this.soundState);
        this.store.getOutput().writeInt(this.languageId);
        for (int i = 0; i < this.logs.length; ++i) {
            this.store.getOutput().writeUTF(this.logs[i]);
        }
        this.store.getOutput().writeInt(this.totalMoves);
        this.store.getOutput().writeInt(this.levelCount);
        this.store.getOutput().writeBoolean(false);
        final RecordBuffer buffer = this.store;
        try {
            buffer.recordStore = RecordStore.openRecordStore("qbloxGameParams", true);
            final byte[] bytes = buffer.byteOutput.toByteArray();
            if (buffer.recordStore.getNumRecords() == 0) {
                buffer.recordStore.addRecord(bytes, 0, bytes.length);
            }
            else {
                buffer.recordStore.setRecord(1, bytes, 0, bytes.length);
            }
            buffer.dataOutput.close();
            buffer.byteOutput.close();
            buffer.recordStore.closeRecordStore();
            buffer.recordStore = null;
            buffer.dataOutput = null;
            buffer.byteOutput = null;
        }
        catch (Exception ex) {}
    }
    
    /**
     * Raises the volume in steps of 20 and wraps from 100 or more to 20: 60 becomes 80, and 100
     * becomes 20.
     */
    public static void cycleVolume() {
        int volume = SoundManager.instance.volume;
        if (volume < 100) {
            volume += 20;
            SoundManager.instance.setVolume(Util.snapToGrid(volume));
        }
        else {
            SoundManager.instance.setVolume(20);
        }
    }
    
    /**
     * Uses the same leave-and-enter loop as dispatchMessage, but the 22nd switch in one call
     * throws, which stops endless cycling between sound states.
     */
    private void processSoundMessage(final int message, final int arg) {
        this.handleSoundMessage(this.soundState, message, arg);
        int switches = 0;
        while (this.soundStatePending) {
            this.handleSoundMessage(this.soundState, 1, arg);
            this.soundState = this.nextSoundState;
            this.soundStatePending = false;
            this.handleSoundMessage(this.soundState, 0, arg);
            if (switches > 20) {
                throw new RuntimeException("State machine encountered error: there were " + switches + " state switches during one processMessage() call");
            }
            ++switches;
        }
    }
    
    /**
     * Message 2 cycles the states 0, 1, 2, 0. From 0, message 10 goes to 1, and message 8 returns
     * 1 or 2 to 0. State 1 plays the selected music on entry or message 3 and stops it on leaving
     * or message 4. One-shot sounds from message 5 play only in state 2.
     */
    private void handleSoundMessage(final int state, final int message, final int arg) {
        switch (state) {
            case 0: {
                switch (message) {
                    case 2:
                    case 10: {
                        this.queueSoundState(1);
                        break;
                    }
                }
                break;
            }
            case 1: {
                switch (message) {
                    case 0:
                    case 3: {
                        // Entering state 1 also starts the music, so cycling back to 1 resumes the
                        // selected track.
                        if (this.selectedMusic != -1) {
                            this.playMusic(this.selectedMusic);
                        }
                        break;
                    }
                    case 1:
                    case 4: {
                        this.stopMusic();
                        break;
                    }
                    case 2: {
                        this.queueSoundState(2);
                        break;
                    }
                    // Message 7 stops the track but keeps currentMusic set, unlike stopMusic, so
                    // message 6 can start the same track looping again.
                    case 6: {
                        if (this.currentMusic != -1) {
                            SoundManager.instance.startPlayback(this.currentMusic, -1, -1, true);
                        }
                        break;
                    }
                    case 7: {
                        if (this.currentMusic != -1) {
                            SoundManager.instance.stopSound(this.currentMusic);
                        }
                        break;
                    }
                    case 8: {
                        this.queueSoundState(0);
                        break;
                    }
                    // Sent by setMusic; replaces the playing track with the newly selected one, or
                    // leaves silence for -1.
                    case 9: {
                        this.stopMusic();
                        if (this.selectedMusic != -1) {
                            this.playMusic(this.selectedMusic);
                        }
                        break;
                    }
                }
                break;
            }
            case 2: {
                switch (message) {
                    case 2: {
                        this.queueSoundState(0);
                        break;
                    }
                    case 5: {
                        SoundManager.instance.play(arg, 10, 1);
                        break;
                    }
                    case 8: {
                        this.queueSoundState(0);
                        break;
                    }
                }
                break;
            }
        }
    }
    
    /**
     * Like queueState, takes effect in processSoundMessage after the handler returns.
     */
    private void queueSoundState(final int nextSoundState) {
        this.soundStatePending = true;
        this.nextSoundState = nextSoundState;
    }
    
    /**
     * Stopping first keeps at most one track playing.
     */
    private void playMusic(final int music) {
        this.stopMusic();
        SoundManager.instance.play(music, 1, 0);
        this.currentMusic = music;
    }
    
    /**
     * -1 means no track, and clearing it keeps a later stop from reaching the sound manager twice.
     */
    private void stopMusic() {
        if (this.currentMusic != -1) {
            SoundManager.instance.stopSound(this.currentMusic);
            this.currentMusic = -1;
        }
    }
    
    public final void playSound(final int sound) {
        this.processSoundMessage(5, sound);
    }
    
    /**
     * Setting both the per-step bits and the held bits means a press between steps shows in
     * isKeyPressed even if the key is released before the step.
     */
    @Override
    public final void keyPressed(final int keyCode) {
        this.newPressedKeys |= keyToBit(keyCode);
        this.keyState |= keyToBit(keyCode);
    }
    
    @Override
    protected final void keyReleased(final int keyCode) {
        // Clears the bit that the matching keyPressed set, and leaves it clear without one.
        this.keyState &= ~keyToBit(keyCode);
    }
    
    /**
     * Repeats add no presses; a held key shows only through isHeld.
     */
    @Override
    protected final void keyRepeated(final int keyCode) {
    }
    
    /**
     * Starts a gesture trail, which is evaluated on release or by the drag timer in tick.
     */
    @Override
    protected final void pointerPressed(final int x, final int y) {
        this.touchX = x;
        this.touchY = y;
        this.touching = true;
        this.pressedSinceTick = true;
        this.addTouchPoint(x, y);
        this.swipePending = true;
    }
    
    @Override
    protected final void pointerDragged(final int x, final int y) {
        this.touchX = x;
        this.touchY = y;
        this.addTouchPoint(x, y);
    }
    
    /**
     * The final point joins the trail before the swipe is evaluated, unless the drag timer already
     * evaluated this press.
     */
    @Override
    protected final void pointerReleased(final int x, final int y) {
        this.touchX = x;
        this.touchY = y;
        this.touching = false;
        this.addTouchPoint(x, y);
        if (this.swipePending) {
            this.computeSwipe();
        }
    }
    
    @Override
    public final void commandAction(final Command command, final Displayable displayable) {
    }
    
    /**
     * Exceptions from drawing are swallowed, so one failed frame does not stop later repaints.
     */
    @Override
    public final synchronized void paint(final Graphics graphics) {
        try {
            this.drawFrame(graphics);
        }
        catch (Exception ex) {}
    }
    
    /**
     * Each pass sleeps 5 ms, runs the logic, then serviceRepaints waits for the paint to finish.
     * The loop ends when running is false, or silently on any exception.
     */
    @Override
    public final void run() {
        try {
            this.lastTime = System.currentTimeMillis();
            while (this.isRunning()) {
                try {
                    Thread.sleep(5L);
                }
                catch (Exception ex) {}
                this.tick();
                this.repaint();
                this.serviceRepaints();
            }
        }
        catch (Exception ex2) {}
    }
    
    private synchronized void tick() {
        // Compares the width and height order of the real display with that of the layout;
        // language ids 0 to 4 pick title texts 6, 9, 10, 7 and 8, and other ids get the fixed
        // fallback text.
        this.wrongSize = (Util.compare(super.getWidth(), super.getHeight()) != this.orientation);
        if (this.wrongSize) {
            switch (languageId) {
                case 0: {
                    overlayText = getTitle(6);
                    break;
                }
                case 1: {
                    overlayText = getTitle(9);
                    break;
                }
                case 2: {
                    overlayText = getTitle(10);
                    break;
                }
                case 3: {
                    overlayText = getTitle(7);
                    break;
                }
                case 4: {
                    overlayText = getTitle(8);
                    break;
                }
                default: {
                    overlayText = fallbackText;
                    break;
                }
            }
        }
        // lastTime advances by the measured gap, so it ends equal to the current clock. Clamping
        // at maxAccumulated, 100 by default, means a 330 ms stall still runs only two steps.
        this.frameTime = System.currentTimeMillis() - this.lastTime;
        this.lastTime += this.frameTime;
        this.accumulatedTime += this.frameTime;
        this.accumulatedTime = Util.clamp((int)this.accumulatedTime, 0, this.maxAccumulated);
        // fixed 50 ms logic steps
        while (this.accumulatedTime >= 50L) {
            // showNotify sets the delay to 0, so the first step takes it to -50, and message 3
            // restarts the selected music in sound state 1.
            if (this.resumePending) {
                this.resumeDelay -= 50;
                if (this.resumeDelay < 0) {
                    this.processSoundMessage(3, 0);
                    this.resumePending = false;
                }
            }
            // Input gathered by the callbacks since the last step becomes this step's state, and
            // the collectors start over.
            this.pressedKeys = this.newPressedKeys;
            this.newPressedKeys = 0;
            this.heldKeys = this.keyState;
            this.justPressed = this.pressedSinceTick;
            this.pressedSinceTick = false;
            this.frameTouchX = this.touchX;
            this.frameTouchY = this.touchY;
            // While the finger stays down, every 750 ms (15 steps) the trail so far is evaluated
            // as a swipe if this press has not produced one yet.
            if (this.touching) {
                this.dragTimer -= 50;
                if (this.dragTimer < 0) {
                    this.dragTimer = 750;
                    if (this.swipePending) {
                        this.computeSwipe();
                    }
                }
            }
            // The last step's swipe result becomes visible for this step, and the new one starts
            // unset.
            this.prevSwipeState = this.swipeState;
            this.swipeState = -1;
            this.dispatchMessage(2, 50);
            // Leftover time under 50 ms carries over to the next tick.
            this.accumulatedTime -= 50L;
        }
    }
    
    /**
     * Music resumes in the next logic step rather than inside the callback.
     */
    @Override
    protected final void showNotify() {
        this.resumePending = true;
        this.resumeDelay = 0;
    }
    
    @Override
    protected final void hideNotify() {
        // Message 4 stops the current looping music in sound state 1.
        this.processSoundMessage(4, 0);
    }
    
    /**
     * Returns a new handle. The first wrapText pass counts lines so the second can fill an array
     * of two shorts per line. If the table already holds an entry under the new handle, its array
     * is reused. n is the wrap width in pixels and s2 the separator that forces a line break.
     */
    public final int addText(final String s, final BitmapFont bitmapFont, final int n, final String s2) {
        final int nextHandle = this.nextHandle;
        this.nextHandle = nextHandle + 1;
        Object[] array = (Object[])this.table.get(nextHandle);
        if (array == null) {
            array = new Object[3];
        }
        final short[] array2 = new short[wrapText(s, bitmapFont, n, s2, null) << 1];
        wrapText(s, bitmapFont, n, s2, array2);
        array[0] = s;
        array[1] = array2;
        array[2] = bitmapFont;
        this.table.put(nextHandle, array);
        return nextHandle;
    }
    
    /**
     * Probes from n modulo the capacity, passing removed slots and other keys, until it reaches n,
     * an empty slot, or its starting slot again. A found entry is marked removed rather than
     * emptied, so lookups for keys stored further along the same probe run keep going past it.
     */
    public final void removeText(final int n) {
        final IntObjectMap map = this.table;
        int slot = n % map.keys.length;
        int start = -1;
        // MIN_VALUE marks a removed slot, MIN_VALUE + 1 an empty one
        for (; slot != start
                && (map.keys[slot] == Integer.MIN_VALUE || map.keys[slot] != -2147483647 && map.keys[slot] != n); slot++, slot %= map.keys.length) {
            if (start == -1) {
                start = slot;
            }
        }
        if (slot != start && map.keys[slot] != -2147483647) {
            map.keys[slot] = Integer.MIN_VALUE;
            map.values[slot] = null;
            map.size--;
        }
    }
    
    /**
     * Vertical anchor bits apply to the whole block: VCENTER (2) lifts it by half its height and
     * BOTTOM (0x20) by all of it. The horizontal bits are kept, and each line is drawn
     * top-anchored. For 3 lines of height 20 centered at y 300, the first line's top is at 270.
     */
    public final void drawText(final Graphics graphics, final int n, final int n2, final int n3, final int n4) {
        final Object[] array = (Object[])this.table.get(n);
        final String str = (String)array[0];
        final short[] array2 = (short[])array[1];
        final BitmapFont bitmapFont = (BitmapFont)array[2];
        final int lineHeight = bitmapFont.lineHeight;
        final int n5 = n2;
        int n6 = n3;
        final int n7 = array2.length / 2 * bitmapFont.lineHeight;
        final int n8 = n4 & 0xD;
        if ((n4 & 0x2) != 0) {
            n6 -= n7 / 2;
        }
        else if ((n4 & 0x20) != 0) {
            n6 -= n7;
        }
        for (int i = 0; i < array2.length; i += 2) {
            final short start = array2[i];
            bitmapFont.drawString(graphics, str.substring(start, array2[i + 1] + start), n5, n6, n8 | 0x10);
            n6 += lineHeight;
        }
    }
    
    /**
     * Gives the same height that drawText uses: the line count times the font's line height.
     */
    public final int getTextHeight(final int n) {
        final Object[] array = (Object[])this.table.get(n);
        final short[] array2 = (short[])array[1];
        final BitmapFont bitmapFont = (BitmapFont)array[2];
        return array2.length / 2 * bitmapFont.lineHeight;
    }
    
    // counts the wrapped lines; when array is given, also stores each line's start and length
    private static int wrapText(final String s, final BitmapFont bitmapFont, final int n, final String s2, final short[] array) {
        final int length = s.length();
        final int length2 = s2.length();
        final boolean b = array != null;
        int n2 = 0;
        int index2;
        for (int i = 0; i < length; i = index2) {
            // indexOf returns -1 when no separator follows, which makes index2 equal length2 - 1;
            // the segment then runs to the end of the text.
            index2 = s.indexOf(s2, i) + length2;
            if (index2 == length2 - 1) {
                index2 = length + length2;
            }
            // n3 is the segment's length without its separator.
            final int n3 = index2 - length2 - i;
            // A segment that fits becomes one line.
            if (bitmapFont.stringWidth(s.substring(i, i + n3)) <= n) {
                if (b) {
                    array[n2 << 1] = (short)i;
                    array[(n2 << 1) + 1] = (short)n3;
                }
                ++n2;
            }
            else {
                // Otherwise the segment is cut into lines at spaces: each word, with its trailing
                // space, is added while the line still fits.
                final int n5 = index2 - length2;
                int n4;
                for (; i < n5; i += n4) {
                    final int n6 = n5 - i + i;
                    int k = i;
                    while (k < n6) {
                        int n7 = s.indexOf(32, k) + 1;
                        if (n7 == 0 || n7 > n6) {
                            n7 = n6;
                        }
                        final int n8 = n7 - i;
                        if (bitmapFont.stringWidth(s.substring(i, i + n8)) <= n) {
                            k = n7;
                            continue;
                        }
                        // When not even the first word fits, the word is cut before the first
                        // character that makes it too wide.
                        if (k == i) {
                            for (int n9 = 1; n9 < n8; ++n9) {
                                if (bitmapFont.stringWidth(s.substring(i, i + n9)) > n) {
                                    k = n9 + i - 1;
                                    break;
                                }
                            }
                        }
                        break;
                    }
                    n4 = k - i;
                    if (b) {
                        // A trailing space is left out of the stored length but still skipped, so
                        // the next line does not start with it. If "ab cd ef" is too wide but "ab
                        // cd " fits, the lines are "ab cd" and "ef".
                        final int n10 = (s.charAt(i + n4 - 1) == ' ') ? (n4 - 1) : n4;
                        array[n2 << 1] = (short)i;
                        array[(n2 << 1) + 1] = (short)n10;
                    }
                    ++n2;
                }
            }
        }
        return n2;
    }
    
    /**
     * Reads "/l<n>.dat" into this.board, which must already exist, and returns for each layer its
     * columns, rows and two further header values. Each of the 3 layers has a header, a grid of
     * one byte per cell, and a list of objects. If reading fails, the array keeps what was read so
     * far and the board keeps the sprites already added.
     */
    private int[][] loadLevel(final int n) {
        final int[][] array = new int[3][4];
        try {
            final AnimationData sprite = ResourceLoader.instance.getSprite(42);
            final String string = "/l" + n + ".dat";
            final DataInputStream dataInputStream = new DataInputStream(Me4Android.getResourceAsStream(this.getClass(), string));
            for (int i = 0; i < 3; ++i) {
                // One header byte is skipped; the four shorts land in slots 2, 3, 0 and 1, and
                // slots 0 and 1 serve as columns and rows below.
                dataInputStream.readByte();
                final int n2 = dataInputStream.readShort();
                final int n3 = dataInputStream.readShort();
                final int n4 = dataInputStream.readShort();
                final int n5 = dataInputStream.readShort();
                array[i][2] = n2;
                array[i][3] = n3;
                array[i][0] = n4;
                array[i][1] = n5;
                final int n6 = array[i][0] * array[i][1];
                final byte[] array2 = new byte[n6];
                dataInputStream.read(array2, 0, n6);
                // Cell values 0 to 3 become tiles at column j % columns and row j / columns, and
                // other values leave the cell empty. With 5 columns, cell 12 is column 2, row 2.
                for (int j = 0; j < n6; ++j) {
                    switch (array2[j]) {
                        case 0:
                        case 1:
                        case 2:
                        case 3: {
                            final Actor at = Tile.createAt(sprite, array2[j], i);
                            at.setOrigin(j % array[i][0], j / array[i][0]);
                            this.board.addSprite(at);
                            break;
                        }
                    }
                }
                // Each object has a type byte, a short for pendingAction, a short cell index and a
                // flag byte where 1 means true, followed by fields that depend on the type.
                final int short1 = dataInputStream.readShort();
                for (int k = 0; k < short1; ++k) {
                    final int byte1 = dataInputStream.readByte();
                    final int short2 = dataInputStream.readShort();
                    final int short3 = dataInputStream.readShort();
                    final boolean b = dataInputStream.readByte() == 1;
                    // The cell index becomes a column and a row the same way as in the grid.
                    final int n7 = short3 % array[i][0];
                    final int n8 = short3 / array[i][0];
                    Actor actor = null;
                    switch (byte1) {
                        case 4: {
                            actor = Tile.createBridge(sprite, i, b);
                            break;
                        }
                        case 5: {
                            final byte byte2 = dataInputStream.readByte();
                            final int byte3 = dataInputStream.readByte();
                            final short[] array3 = new short[byte3];
                            for (int l = 0; l < byte3; ++l) {
                                array3[l] = dataInputStream.readShort();
                            }
                            actor = Tile.createSwitch(sprite, i, byte2, array3, b);
                            break;
                        }
                        case 6: {
                            actor = Tile.createTeleport(sprite, i, dataInputStream.readShort(), dataInputStream.readByte(), b);
                            break;
                        }
                        case 7: {
                            actor = Tile.createSpawner(sprite, i, dataInputStream.readByte(), dataInputStream.readShort(), dataInputStream.readByte(), b);
                            break;
                        }
                        // A laser also gets a kind-2 tile in its cell, whose target is the laser.
                        case 8: {
                            actor = new Laser(sprite, i, dataInputStream.readByte(), b);
                            final Tile at2 = Tile.createAt(sprite, 2, i);
                            at2.setOrigin(n7, n8);
                            at2.target = actor;
                            this.board.addSprite(at2);
                            break;
                        }
                    }
                    // pendingAction and position are applied to every object type read.
                    actor.pendingAction = (short)short2;
                    actor.setOrigin(n7, n8);
                    this.board.addSprite(actor);
                }
            }
            dataInputStream.close();
        }
        catch (Exception ex) {}
        return array;
    }
}
