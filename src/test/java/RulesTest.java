/*
 * Checks the game's low-level rules by calling them directly and, where they live in the canvas,
 * through the running canvas that GameDriver.start returns. Fields such as the text table and
 * sound state are read and swapped by name. Tests that change that canvas hold its monitor and put
 * back what they changed.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;

import org.junit.Test;

/**
 * The rules the jobs rest on: fixed-point arithmetic, text helpers and wrapping, the text table's
 * map, resource reference counts and the sound-state machine.
 */
public class RulesTest
{
    /**
     * Each call reads the font again from the test classpath; the wrapping numbers below are
     * worked from its glyph sizes.
     */
    private static BitmapFont font() throws Exception
    {
        // arialuni.font: every glyph 8 pixels wide, one pixel between neighbours, 16 pixel lines
        return new BitmapFont(BitmapFont.class.getResourceAsStream("/arialuni.font"), 60);
    }

    @Test
    public void fixedPointKeepsSixDecimalDigits()
    {
        // a 50 ms step in seconds, and the camera's 96 px/s over it
        int step = (int) Util.divideFixed(Util.toFixed(50), Util.toFixed(1000));
        // 50000 is 0.05 s with six decimal digits, and 96 times that is 4.8 px, stored as 4800000.
        assertEquals(50000, step);
        assertEquals(4800000, Util.multiplyFixed(Util.toFixed(96), step));
        assertEquals(2500000, Util.divideFixed(5000000L, 2000000L));
        assertEquals(4500000, Util.multiplyFixed(3000000L, 1500000L));
        assertEquals(-3000000, Util.multiplyFixed(2000000L, -1500000L));
        // fixedToInt truncates toward zero, so -2.5 becomes -2, not -3.
        assertEquals(-2, Util.fixedToInt(-2500000L));
        // snapToGrid rounds to the nearest multiple of 20; -10, exactly halfway, goes down to -20,
        // while -5 goes up to 0.
        assertEquals(40, Util.snapToGrid(34));
        assertEquals(20, Util.snapToGrid(29));
        assertEquals(-20, Util.snapToGrid(-10));
        assertEquals(0, Util.snapToGrid(-5));
    }

    @Test
    public void textHelpersReadFormatAndSplit() throws Exception
    {
        InputStreamReader reader = new InputStreamReader(new ByteArrayInputStream("a=b=c\r\n\nx".getBytes("UTF-8")), "UTF-8");
        // readLine drops the \r\n ending, gives an empty string for a blank line and null once the
        // stream is spent; valueAfterEquals splits only at the first '='.
        assertEquals("b=c", Util.valueAfterEquals(Util.readLine(reader)));
        assertEquals("", Util.readLine(reader));
        assertEquals("x", Util.readLine(reader));
        assertNull(Util.readLine(reader));
        // %nU inserts argument n, and one index may appear more than once.
        assertEquals("3 of 5, 3", Util.format("%0U of %1U, %0U", new Object[] {new Integer(3), new Integer(5)}));
        assertArrayEquals(new String[] {"12", "8", "AB"}, Util.splitOn("12 8 AB", " "));
        assertArrayEquals(new String[] {"", null, null}, Util.splitOn("", " "));
        // split, unlike splitOn, skips leading, trailing and repeated spaces.
        assertArrayEquals(new String[] {"a", "b"}, Util.split(" a  b "));
    }

    @Test(timeout = 60000)
    public void wrappingBreaksAtWordsAndCutsLongWords() throws Exception
    {
        BitmapFont font = font();
        // Two 8-pixel glyphs plus the one-pixel gap between them make 17.
        assertEquals(17, font.stringWidth("ab"));
        // "one two " fits in 80 pixels, so the break falls before "three".
        assertArrayEquals(new String[] {"one two", "three"}, Util.wrapText("one two three", 80, font));
        // A newline forces a break, and the space that opens the next line is dropped.
        assertArrayEquals(new String[] {"one", "two"}, Util.wrapText("one\n two", 80, font));
        QbloxCanvas canvas = GameDriver.start();
        // The canvas's monitor is held while its text table is filled and read.
        synchronized (canvas) {
            // a word is measured with the space after it: "one two " is 71 pixels
            Object[] entry = (Object[]) ((IntObjectMap) GameDriver.get(canvas, "table")).get(canvas.addText("one two three", font, 80, "\n"));
            // Each line is stored as a start index and a length in the source string: "one two"
            // from 0 for 7, "three" from 8 for 5.
            assertArrayEquals(new short[] {0, 7, 8, 5}, (short[]) entry[1]);
            entry = (Object[]) ((IntObjectMap) GameDriver.get(canvas, "table")).get(canvas.addText("one two three", font, 70, "\n"));
            // At 70 pixels "one two " no longer fits, so each word gets its own line.
            assertArrayEquals(new short[] {0, 3, 4, 3, 8, 5}, (short[]) entry[1]);
            // Four glyphs take 35 pixels and a fifth would reach 44, so ten letters wrap 4, 4, 2
            // into three 16-pixel lines.
            assertEquals(3 * 16, canvas.getTextHeight(canvas.addText("abcdefghij", font, 40, "\n")));
            assertEquals(2 * 16, canvas.getTextHeight(canvas.addText("ab\ncd", font, 40, "\n")));
        }
    }

    @Test
    public void intObjectMapProbesPastCollisionsAndGrows()
    {
        IntObjectMap map = new IntObjectMap();
        // 5, 133 and 261 differ by multiples of 128, so they share a home slot in a 128-slot key
        // array and must be reached by probing.
        map.put(5, "a");
        map.put(133, "b");
        // Putting an existing key replaces its value without raising size.
        map.put(5, "c");
        assertEquals("c", map.get(5));
        assertEquals("b", map.get(133));
        assertEquals(2, map.size);
        assertNull(map.get(261));
        // Reaching 96 entries, three quarters of 128, doubles the key array to 256, and older
        // entries stay reachable after the move.
        for (int k = 200; map.size < 96; k++) {
            map.put(k, new Integer(k));
        }
        assertEquals(256, map.keys.length);
        assertEquals("b", map.get(133));
        assertEquals(new Integer(250), map.get(250));
        map.put(-5, "n");
        assertEquals("n", map.get(-5));
    }

    @Test
    public void removedTextLeavesLaterCollidingHandlesReachable() throws Exception
    {
        QbloxCanvas canvas = GameDriver.start();
        synchronized (canvas) {
            // The live table is saved and a small table with two colliding keys is swapped in, so
            // removeText acts on a known layout.
            Object live = GameDriver.get(canvas, "table");
            IntObjectMap table = new IntObjectMap();
            table.put(5, "a");
            table.put(133, "b");
            GameDriver.set(canvas, "table", table);
            try {
                // Removing the first key of a probe chain must not cut off 133, further along that
                // chain.
                canvas.removeText(5);
                assertNull(table.get(5));
                assertEquals("b", table.get(133));
                assertEquals(1, table.size);
                // Removing a handle that is already gone changes nothing.
                canvas.removeText(5);
                assertEquals(1, table.size);
                // 261 collides too and must be stored and found after the removal.
                table.put(261, "c");
                assertEquals("c", table.get(261));
                assertEquals(2, table.size);
            } finally {
                // The game's own table goes back even when an assertion fails.
                GameDriver.set(canvas, "table", live);
            }
        }
    }

    @Test
    public void resourcesLoadOnceAndFreeWhenTheLastReferenceGoes()
    {
        ResourceLoader loader = new ResourceLoader(GameResources.RESOURCE_TABLE, GameResources.RESOURCE_PATHS);
        // The list has three entries, the -1 among them, so one loadNext of three gives 33.
        loader.startLoad(new int[] {161, -1, 161}, 0);
        loader.loadNext();
        assertEquals(33, loader.getProgress());
        Object common = loader.resources[161];
        // The second request for 161 reuses the loaded array instead of reading it again.
        loader.loadNext();
        loader.loadNext();
        assertEquals(true, loader.isFinished());
        assertEquals(common, loader.resources[161]);
        assertEquals("English", ((String[]) common)[1]);
        // One release leaves 161 loaded; two more free it.
        loader.releaseIds(new int[] {161}, 0);
        assertNotNull(loader.resources[161]);
        loader.releaseIds(new int[] {161, 161}, 0);
        assertNull(loader.resources[161]);
        // A single load and a single release free it again.
        loader.startLoad(new int[] {161}, 0);
        loader.loadNext();
        loader.releaseIds(new int[] {161}, 0);
        assertNull(loader.resources[161]);
        // after releasing everything, a new load reads the file again; sounds close the game's players
        GameDriver.start();
        loader.startLoad(new int[] {161}, 0);
        loader.loadNext();
        // After releaseAll, the next load must read 161 again and leave it loaded.
        loader.releaseAll();
        loader.startLoad(new int[] {161}, 0);
        loader.loadNext();
        assertNotNull(loader.resources[161]);
        // a language slot picks its own file; slot 3 is French
        loader.startLoad(new int[] {160}, 3);
        loader.loadNext();
        assertEquals("Jouer", ((String[]) loader.resources[160])[0]);
    }

    @Test
    public void soundModesCycleAndOnlyMusicModePlaysTheSelectedItem()
    {
        QbloxCanvas canvas = GameDriver.start();
        synchronized (canvas) {
            // The current mode is saved and restored at the end.
            int saved = GameDriver.getInt(canvas, "soundState");
            canvas.setSoundEnabled(false);
            // With sound disabled the state is 0; a track chosen then is only remembered and
            // currentMusic stays -1.
            assertEquals(0, GameDriver.getInt(canvas, "soundState"));
            canvas.setMusic(-1);
            canvas.setMusic(145);
            assertEquals(-1, GameDriver.getInt(canvas, "currentMusic"));
            // Cycling moves 0 to 1, and in state 1 the remembered track 145 starts.
            canvas.cycleSoundMode();
            assertEquals(1, GameDriver.getInt(canvas, "soundState"));
            assertEquals(145, GameDriver.getInt(canvas, "currentMusic"));
            // State 2 stops the music, leaving currentMusic at -1.
            canvas.cycleSoundMode();
            assertEquals(2, GameDriver.getInt(canvas, "soundState"));
            assertEquals(-1, GameDriver.getInt(canvas, "currentMusic"));
            // Enabling sound leaves state 2 alone; only from 0 does it move to 1, as checked
            // below.
            canvas.setSoundEnabled(true);
            assertEquals(2, GameDriver.getInt(canvas, "soundState"));
            // From 2 the cycle wraps to 0.
            canvas.cycleSoundMode();
            assertEquals(0, GameDriver.getInt(canvas, "soundState"));
            canvas.setSoundEnabled(true);
            assertEquals(1, GameDriver.getInt(canvas, "soundState"));
            // Cycling until the saved mode returns works because the three states loop.
            while (GameDriver.getInt(canvas, "soundState") != saved) {
                canvas.cycleSoundMode();
            }
        }
    }
}
