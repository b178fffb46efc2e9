import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.microedition.lcdui.Image;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * One test for each job of the game, played in order on one run of the MIDlet, as a player
 * would: a first run, then play, then exit and a second run with the saved data.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class JobsTest
{
    /**
     * Short names for GameDriver's key codes; BACK is the right soft key.
     */
    private static final int UP = GameDriver.UP, DOWN = GameDriver.DOWN, LEFT = GameDriver.LEFT,
            RIGHT = GameDriver.RIGHT, FIRE = GameDriver.FIRE, BACK = GameDriver.SOFT_RIGHT;

    /**
     * Written by t16 before the exit and read by t17 after the relaunch, so both must run in order
     * in one JVM.
     */
    private static String savedName;
    private static String[] savedLogs;
    private static int savedSound, savedMoves, savedCount;

    /**
     * Presses each key in turn with GameDriver's press-and-release timing.
     */
    private static void press(int... keys)
    {
        for (int key : keys) {
            GameDriver.press(key);
        }
    }

    private static int count()
    {
        return GameDriver.canvas().getCount();
    }

    private static String[] logs()
    {
        return (String[]) GameDriver.get(GameDriver.canvas(), "logs");
    }

    @Test
    public void t01_job1_firstRunLoadsAndShowsLanguagePage()
    {
        // The memory store starts empty, so this is a first run, which opens on the language page,
        // menu state 18.
        GameDriver.start();
        GameDriver.waitMenu(18, 20000);
        assertNotNull(ResourceLoader.instance.resources[161]);
        assertTrue((Boolean) GameDriver.get(GameDriver.canvas(), "firstRun"));
    }

    @Test
    public void t02_job2_languagePageLoadsChosenTextsTitleAndFlag()
    {
        // DOWN moves to the second language, whose flag item on page 14, slot 21 shows tileIds[1].
        // FIRE then loads language 1, whose text 0 is Spielen, and goes on to the splash, menu
        // state 15.
        press(DOWN);
        assertEquals(GameConstants.tileIds[1], GameDriver.getInt(GameDriver.page(14, 21), "tile"));
        press(FIRE);
        GameDriver.waitMenu(15, 10000);
        assertEquals(1, GameDriver.canvas().getLanguage());
        assertEquals("Spielen", QbloxCanvas.getText(0));
        assertNotNull(ResourceLoader.instance.getImage(21));
    }

    @Test
    public void t03_job3_splashStepsThenSoundQuestionThenMainMenu()
    {
        // The splash moves timerStep to 1 by itself; one FIRE takes it to 2, the next leads to the
        // sound question, menu state 16, where FIRE turns music on.
        GameDriver.waitFor(() -> GameDriver.getInt(GameDriver.menu(), "timerStep") == 1, 3000);
        press(FIRE);
        assertEquals(2, GameDriver.getInt(GameDriver.menu(), "timerStep"));
        press(FIRE);
        GameDriver.waitMenu(16, 3000);
        press(FIRE);
        assertTrue(GameDriver.canvas().isMusicOn());
        GameDriver.waitMenu(0, 20000);
        // leaving the splash frees its pictures
        assertNull(ResourceLoader.instance.resources[0]);
        assertNull(ResourceLoader.instance.resources[4]);
        // The font with id 60 must still be loaded once the main menu shows.
        assertNotNull(ResourceLoader.instance.getFont(60));
    }

    @Test
    public void t04_job2_optionsLanguagePageSwitchesTexts()
    {
        // Id 5 opens Options (menu 2) and id 14 its language page (menu 19); UP then FIRE picks
        // language 0, and the labels on pages 4 and 0 read English again.
        GameDriver.choose(5);
        GameDriver.waitMenu(2, 3000);
        GameDriver.choose(14);
        GameDriver.waitMenu(19, 3000);
        press(UP, FIRE);
        GameDriver.waitMenu(2, 10000);
        assertEquals(0, GameDriver.canvas().getLanguage());
        assertEquals("Language", GameDriver.text(GameDriver.page(4, 12)));
        assertEquals("Options", GameDriver.text(GameDriver.page(0, 13)));
    }

    @Test
    public void t05_job14_directionSequencesRaiseAndUnlockLevels()
    {
        GameDriver.toMainMenu();
        int before = count();
        // two lefts first: the counters keep a matched prefix from earlier keys
        press(LEFT, LEFT, UP, DOWN, LEFT, RIGHT, UP, DOWN, LEFT, RIGHT);
        // The first sequence raises the unlocked count by exactly one; UNLOCK_ALL then raises it
        // to all 60.
        assertEquals(before + 1, count());
        press(GameDriver.UNLOCK_ALL);
        assertEquals(60, count());
    }

    @Test
    public void t06_job4_levelSelectWrapsAndRollsCount()
    {
        GameDriver.toMainMenu();
        GameDriver.choose(0);
        GameDriver.waitMenu(1, 3000);
        // With every level unlocked, level select starts on 60, UP wraps to 1 and DOWN wraps back
        // to 60.
        assertEquals(60, GameDriver.getInt(GameDriver.menu(), "selectedLevel"));
        press(UP);
        assertEquals(1, GameDriver.getInt(GameDriver.menu(), "selectedLevel"));
        press(DOWN);
        assertEquals(60, GameDriver.getInt(GameDriver.menu(), "selectedLevel"));
        press(UP, FIRE);
        GameDriver.waitIdle();
        GameScreen board = GameDriver.canvas().getGameBoard();
        // levelLabel shows L followed by the level number.
        assertEquals("L1", GameDriver.text((SceneItem) GameDriver.get(board, "levelLabel")));
        press(RIGHT);
        GameDriver.waitIdle();
        assertEquals(1, board.score);
        // A leftward swipe of 120 px with a 10 px drift counts as a move like a key: the score
        // goes from 1 after RIGHT to 2, and the block ends upright again.
        GameDriver.swipe(200, 300, -120, 10);
        GameDriver.waitIdle();
        assertEquals(2, board.score);
        assertEquals("2", GameDriver.text(board.scoreText));
        assertTrue(board.blocks[0].isUpright());
    }

    @Test
    public void t07_job5_fallStartsOverAndEndTileFinishes()
    {
        GameScreen board = GameDriver.canvas().getGameBoard();
        // From upright at (0,0), UP rolls the block off the board; it passes through board state 7
        // and restarts at (0,0) with score 0.
        press(UP);
        GameDriver.waitFor(() -> board.currentState == 7, 5000);
        GameDriver.waitIdle();
        assertEquals(0, board.score);
        assertEquals(0, board.blocks[0].getOriginX());
        assertEquals(0, board.blocks[0].getOriginY());
        // Eight moves finish level 1 and reach canvas state 9.
        GameDriver.play("DRRURDDR");
        GameDriver.waitState(9, 8000);
    }

    @Test
    public void t08_job6_resultsThenNameEntryRecordsScore()
    {
        // highlightX holds a text handle, and a first finish in 8 moves gives this message.
        assertEquals("New best: 8 moves!", GameDriver.handleText(GameDriver.getInt(GameDriver.hud(), "highlightX")));
        // a tap on the left soft key's right end, past the touch area of the board's left arrow
        SceneItem softKey = ((SceneItem[][]) GameDriver.get(GameDriver.hud(), "widgets"))[17][2];
        // A zero-length swipe, so press, drag and release all land on one point and act as a tap.
        GameDriver.swipe(softKey.getRight() - 2, softKey.getBottom() - 2, 0, 0);
        GameDriver.waitMenu(12, 15000);
        press(FIRE);
        assertTrue(GameDriver.page(5, 18).visible);
        // These keys enter the name AB, and the first log line records level 1, 8 moves and the
        // name.
        press(UP, RIGHT, UP, UP, FIRE);
        GameDriver.waitMenu(1, 3000);
        assertEquals("1 8 AB", logs()[0]);
        assertEquals("AB", GameDriver.canvas().getPlayerName());
    }

    @Test
    public void t09_job8_pauseMenuContinueRestartPagesOptionsAndQuit()
    {
        // A level is started and one move is made, so the restart below has a score to reset.
        press(UP, FIRE);
        GameDriver.waitIdle();
        GameScreen board = GameDriver.canvas().getGameBoard();
        press(RIGHT);
        GameDriver.waitIdle();
        press(BACK);
        assertEquals(5, GameDriver.state());
        GameDriver.choose(6);
        assertEquals(3, GameDriver.state());
        // pauseApp from the host pauses running play, as BACK does, and after startApp the test
        // goes straight on to the pause list.
        Game.getInstance().pauseApp();
        assertEquals(5, GameDriver.state());
        Game.getInstance().startApp();
        // Id 7 asks for a restart (hud state 14); FIRE confirms it, putting the block back at x 0
        // with score 0.
        GameDriver.choose(7);
        assertEquals(14, GameDriver.hudState());
        press(FIRE);
        GameDriver.waitIdle();
        assertEquals(0, board.score);
        assertEquals(0, board.blocks[0].getOriginX());
        press(BACK);
        // Ids 2 and 4 open hud pages 22 and 23, FIRE on 23 leads to 24, and two BACKs return to
        // the list.
        GameDriver.choose(2);
        assertEquals(22, GameDriver.hudState());
        press(BACK);
        GameDriver.choose(4);
        assertEquals(23, GameDriver.hudState());
        press(FIRE);
        assertEquals(24, GameDriver.hudState());
        press(BACK, BACK);
        GameDriver.choose(5);
        assertEquals(21, GameDriver.hudState());
        int sound = GameDriver.getInt(GameDriver.canvas(), "soundState");
        press(FIRE);
        // The sound state cycles through three values: FIRE takes it to (sound + 1) % 3, for
        // example from 2 to 0.
        assertEquals((sound + 1) % 3, GameDriver.getInt(GameDriver.canvas(), "soundState"));
        press(BACK, BACK);
        assertEquals(11, GameDriver.hudState());
        press(BACK);
        assertEquals(10, GameDriver.hudState());
        // From hud state 10, BACK then FIRE leaves play for level select, menu state 1.
        press(BACK, FIRE);
        GameDriver.waitMenu(1, 15000);
    }

    @Test
    public void t10_job7_randomLevelIsNotCounted()
    {
        GameDriver.toMainMenu();
        // Moves, unlocked count and logs are copied before play so that the random level can be
        // shown to change none of them.
        int moves = GameDriver.getInt(GameDriver.canvas(), "totalMoves");
        int count = count();
        String[] logs = logs().clone();
        // Id 1 starts a random level, which must be between 1 and 60.
        GameDriver.choose(1);
        GameDriver.waitIdle();
        int level = GameDriver.canvas().getLevel();
        assertTrue(level >= 1 && level <= 60);
        press(BACK);
        // the third direction sequence finishes the level being played
        press(DOWN, DOWN, LEFT, LEFT, LEFT, RIGHT, RIGHT, RIGHT, LEFT, LEFT, LEFT, RIGHT, RIGHT, RIGHT);
        // Id 6 continues play, and the level the sequence finished shows its results; FIRE there
        // returns to the main menu.
        GameDriver.choose(6);
        GameDriver.waitState(9, 8000);
        press(FIRE);
        GameDriver.waitMenu(0, 15000);
        assertEquals(moves, GameDriver.getInt(GameDriver.canvas(), "totalMoves"));
        assertEquals(count, count());
        assertEquals(Arrays.asList(logs), Arrays.asList(logs()));
    }

    @Test
    public void t11_job9_helpAboutScoresAndStatistics()
    {
        GameDriver.toMainMenu();
        GameDriver.choose(2);
        GameDriver.waitMenu(8, 3000);
        // The help panel opens with 8 items, and its right label's bottom sits 5 below the second
        // bounds value of the bottom border.
        ScrollText help = (ScrollText) GameDriver.get(GameDriver.menu(), "infoPanel");
        assertEquals(8, GameDriver.getInt(help, "itemCount"));
        assertEquals(help.bottomBorder.getBounds()[1] - 5, help.rightLabel.getBottom());
        press(DOWN);
        // DOWN scrolls the text, which shows as a negative scrollOffset.
        assertTrue(GameDriver.getInt(help, "scrollOffset") < 0);
        synchronized (GameDriver.canvas()) {
            // a text set again counts its images from the first
            help.setText(QbloxCanvas.getText(20) + QbloxCanvas.getText(18));
            for (int i = 0; i < GameConstants.rowKinds.length; i++) {
                help.addImage(GameConstants.rowKinds[i]);
            }
            // After the text is set again and one image is added per row kind, the count must be
            // back at 8, the same as when the page opened.
            assertEquals(8, GameDriver.getInt(help, "itemCount"));
        }
        press(BACK);
        GameDriver.choose(3);
        GameDriver.waitMenu(9, 3000);
        assertEquals("1.0.0", GameDriver.text(GameDriver.page(3, 21)));
        press(BACK);
        GameDriver.choose(4);
        GameDriver.waitMenu(6, 3000);
        ScrollText stats = (ScrollText) GameDriver.get(GameDriver.menu(), "statsPanel");
        synchronized (GameDriver.canvas()) {
            // a text that ended in a later column, then the table again from the first column
            stats.setText("1 \\t 8");
            stats.setText(GameDriver.canvas().buildLog());
        }
        // The rebuilt table splits the log line "1 8 AB" into the cells 1, 8 and AB, so the column
        // where the earlier text ended does not carry over.
        String[][] rows = (String[][]) GameDriver.get(stats, "cellTexts");
        assertEquals(Arrays.asList("1", "8", "AB"), Arrays.asList(rows[0]));
        press(FIRE);
        GameDriver.waitMenu(7, 3000);
        rows = (String[][]) GameDriver.get(GameDriver.get(GameDriver.menu(), "scorePanel"), "cellTexts");
        // The scores page, menu state 7, shows all 60 unlocked and the 8 moves of level 1; the
        // random level added nothing.
        assertEquals("Levels finished: 60", rows[0][0]);
        assertEquals("Total moves: 8", rows[1][0]);
        assertEquals("Average moves: 0", rows[2][0]);
        press(BACK, BACK);
        GameDriver.waitMenu(0, 3000);
    }

    @Test
    public void t12_job10_optionsSoundVolumeAndResets()
    {
        GameDriver.choose(5);
        GameDriver.waitMenu(2, 3000);
        int sound = GameDriver.getInt(GameDriver.canvas(), "soundState");
        for (int i = 1; i <= 3; i++) {
            press(FIRE);
            // After three FIREs the sound state is back where it started.
            assertEquals((sound + i) % 3, GameDriver.getInt(GameDriver.canvas(), "soundState"));
        }
        assertEquals(100, SoundManager.instance.volume);
        GameDriver.choose(10);
        // Volume starts at 100, and choosing id 10 presses FIRE once, which gives 20, so each FIRE
        // steps by 20 and wraps past 100; one more FIRE shows 40%.
        assertEquals(20, SoundManager.instance.volume);
        press(FIRE);
        assertEquals("40%", GameDriver.text(GameDriver.page(4, 9)));
        GameDriver.choose(12);
        // Id 12 opens a confirm page, menu 4. BACK leaves the logs alone, while choosing 12 again
        // and FIRE clears them but keeps the player name.
        GameDriver.waitMenu(4, 3000);
        press(BACK);
        GameDriver.waitMenu(2, 3000);
        assertEquals("1 8 AB", logs()[0]);
        GameDriver.choose(12);
        press(FIRE);
        GameDriver.waitMenu(2, 3000);
        assertEquals("", logs()[0]);
        assertEquals("AB", GameDriver.canvas().getPlayerName());
        // Id 11 leads to menu 5, where FIRE clears the name, the unlocked count and the total
        // moves.
        GameDriver.choose(11);
        GameDriver.waitMenu(5, 3000);
        press(FIRE);
        GameDriver.waitMenu(2, 3000);
        assertEquals("", GameDriver.canvas().getPlayerName());
        assertEquals(0, count());
        assertEquals(0, GameDriver.getInt(GameDriver.canvas(), "totalMoves"));
        press(BACK);
        GameDriver.waitMenu(0, 3000);
    }

    @Test
    public void t13_job6_lastLevelShowsClosingText()
    {
        // After the resets, startLevel unlocks everything again; 60 - 60 gives zero DOWN presses,
        // so select stays on 60.
        GameDriver.startLevel(60);
        GameDriver.play("RURRRRRRRRDRRRRR");
        GameDriver.waitState(9, 8000);
        press(FIRE);
        GameDriver.waitMenu(12, 15000);
        // After the last level, UP then FIRE on menu 12 leads to the closing text, menu 23, which
        // must finish scrolling before FIRE returns to the main menu.
        press(UP, FIRE);
        GameDriver.waitMenu(23, 3000);
        assertEquals(QbloxCanvas.getText(21), GameDriver.handleText(GameDriver.getInt(GameDriver.menu(), "textHandle")));
        GameDriver.waitFor(() -> (Boolean) GameDriver.get(GameDriver.menu(), "scrollDone"), 30000);
        press(FIRE);
        GameDriver.waitMenu(0, 3000);
    }

    @Test
    public void t14_job11_moreGamesBrowseAndShowAddress()
    {
        GameDriver.toMainMenu();
        GameDriver.choose(13);
        GameDriver.waitMenu(13, 3000);
        press(RIGHT);
        // entryIndex wraps: from 1, two LEFTs give 0 and then 3, so the entries are numbered 0 to
        // 3.
        assertEquals(1, GameDriver.getInt(GameDriver.menu(), "entryIndex"));
        press(LEFT, LEFT);
        assertEquals(3, GameDriver.getInt(GameDriver.menu(), "entryIndex"));
        press(RIGHT, FIRE);
        GameDriver.waitMenu(21, 3000);
        // Menu 21 shows a text ending with the chosen entry's address; BACK returns to the list.
        assertTrue(GameDriver.handleText(GameDriver.getInt(GameDriver.menu(), "pendingTextHandle"))
                .endsWith(":\n\nhttp://localhost/games/app1"));
        press(BACK);
        GameDriver.waitMenu(13, 3000);
        // the confirm page's text, centred on mid-screen, paints as the same lines hung from its top
        SceneItem centred = GameDriver.page(20, 18);
        BitmapFont font = (BitmapFont) GameDriver.get(centred, "itemFont");
        String[] lines = (String[]) GameDriver.get(centred, "lines");
        // The hung copy starts half the text's height above the centred y; for example, three
        // lines of height 20 start 30 px higher.
        SceneItem hung = SceneItem.createLines(lines, font, centred.x, centred.y - lines.length * font.lineHeight / 2, 17);
        assertArrayEquals(pixels(centred), pixels(hung));
        // with no picture loaded the page paints without one
        MenuController menu = GameDriver.menu();
        Object picture = GameDriver.get(menu, "appImage");
        synchronized (GameDriver.canvas()) {
            // appImage is put back in finally so later tests see the picture again; painting to an
            // off-screen image must not throw when it is null.
            GameDriver.set(menu, "appImage", null);
            try {
                menu.paint(Image.createImage(360, 640).getGraphics());
            } finally {
                GameDriver.set(menu, "appImage", picture);
            }
        }
    }

    /**
     * Paints the item onto a fresh 360 by 640 image under the canvas lock and returns every pixel,
     * row by row, for an exact comparison.
     */
    private static int[] pixels(SceneItem item)
    {
        Image image = Image.createImage(360, 640);
        synchronized (GameDriver.canvas()) {
            item.paint(image.getGraphics());
        }
        int[] rgb = new int[360 * 640];
        image.getRGB(rgb, 0, 360, 0, 0, 360, 640);
        return rgb;
    }

    @Test
    public void t15_job15_landscapeShowsTurnUprightText()
    {
        try {
            // A 640 by 360 screen is wider than tall, which sets wrongSize and the upright
            // message; finally restores 176 by 220 even if an assertion fails, and the flag must
            // clear.
            GameDriver.setScreen(640, 360);
            assertTrue((Boolean) GameDriver.get(GameDriver.canvas(), "wrongSize"));
            assertEquals("Turn the device upright", GameDriver.get(GameDriver.canvas(), "overlayText"));
        } finally {
            GameDriver.setScreen(176, 220);
        }
        assertFalse((Boolean) GameDriver.get(GameDriver.canvas(), "wrongSize"));
    }

    @Test
    public void t16_job12_exitSavesAndCloses() throws Exception
    {
        GameDriver.toMainMenu();
        QbloxCanvas canvas = GameDriver.canvas();
        // Copied before the exit so the second run can be compared against them.
        savedName = canvas.getPlayerName();
        savedLogs = logs().clone();
        savedSound = GameDriver.getInt(canvas, "soundState");
        savedMoves = GameDriver.getInt(canvas, "totalMoves");
        savedCount = count();
        // BACK on the main menu opens the exit page, menu 3; FIRE confirms, the canvas stops and
        // its state is left at 6.
        press(BACK);
        GameDriver.waitMenu(3, 3000);
        press(FIRE);
        GameDriver.waitFor(() -> !canvas.isRunning(), 5000);
        assertEquals(6, GameDriver.state());
    }

    @Test
    public void t17_job13_secondRunRestoresProgressThroughSplash() throws Exception
    {
        GameDriver.relaunch();
        // The second run skips the language page and goes straight to the splash, menu 15, with
        // settings and progress read back from the memory store.
        GameDriver.waitFor(() -> GameDriver.state() == 2 && GameDriver.menuState() == 15, 15000);
        QbloxCanvas canvas = GameDriver.canvas();
        assertFalse((Boolean) GameDriver.get(canvas, "firstRun"));
        assertEquals(savedName, canvas.getPlayerName());
        assertEquals(savedSound, GameDriver.getInt(canvas, "soundState"));
        // Language 0 was picked in t04 and is restored, so text 0 reads Play.
        assertEquals(0, canvas.getLanguage());
        assertEquals(Arrays.asList(savedLogs), Arrays.asList(logs()));
        assertEquals(savedMoves, GameDriver.getInt(canvas, "totalMoves"));
        assertEquals(savedCount, count());
        assertEquals("Play", QbloxCanvas.getText(0));
    }
}
