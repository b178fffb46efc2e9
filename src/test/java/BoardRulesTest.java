/*
 * Plays the board rules through GameDriver on levels reached from level select. Each test presses
 * keys and then reads the live GameScreen and its blocks to check positions, orientation, score
 * and which tiles are active. Every test opens its level with startLevel, which first walks back
 * to the main menu, so the tests need no set order. Most tests end with finish, which plays the
 * rest of a solution and waits for the results state. The last test loads all sixty levels by
 * reflection into throwaway boards while holding the canvas lock, then puts the playing board
 * back.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;

import org.junit.Test;

/**
 * The board rules, played on levels 1 to 8 from level select with the keys a player presses.
 */
public class BoardRulesTest
{
    /**
     * Looked up through the canvas on every call rather than cached, so a test always reads the
     * board the canvas currently holds.
     */
    private static GameScreen board()
    {
        return GameDriver.canvas().getGameBoard();
    }

    /**
     * Slot 0 is the block the player moves from the start; the later tests treat slots 1 and 2 as
     * the extra blocks of levels 7 and 8.
     */
    private static Block master()
    {
        return board().blocks[0];
    }

    /**
     * Checks the origin cell and the orientation together, with the orientation codes traced in
     * the first test: 0 lies along y, 1 along x and 2 upright.
     */
    private static void assertAt(Block block, int x, int y, int orientation)
    {
        assertEquals(x, block.getOriginX());
        assertEquals(y, block.getOriginY());
        assertEquals(orientation, block.orientation);
    }

    /**
     * Waits up to eight seconds for canvas state 9, the results screen, so a test fails if its
     * keys leave the level unfinished.
     */
    private static void finish(String keys)
    {
        GameDriver.play(keys);
        GameDriver.waitState(9, 8000);
    }

    /** The block falls, then the level starts over with the block upright on the start tile. */
    private static void assertStartsOver(int startY)
    {
        // Board state 7 is seen while the block falls; waitIdle then lets the restart finish
        // before the reset score and the upright block at column 0, row startY are checked.
        GameDriver.waitFor(() -> board().currentState == 7, 5000);
        GameDriver.waitIdle();
        assertEquals(0, board().score);
        assertAt(master(), 0, startY, 2);
    }

    @Test
    public void rollsTurnTheBlockAndHalfSupportFalls()
    {
        GameDriver.startLevel(1);
        // x, y and orientation after each roll: 0 lies along y, 1 along x, 2 stands upright
        String keys = "DRURDL";
        // Starting upright at (0,0), D lays the block along y at (0,1), R rolls it sideways to
        // (1,1), U stands it at (1,0), R lays it along x at (2,0), D rolls it to (2,1) and L
        // stands it at (1,1).
        int[][] expected = {{0, 1, 0}, {1, 1, 0}, {1, 0, 2}, {2, 0, 1}, {2, 1, 1}, {1, 1, 2}};
        for (int i = 0; i < keys.length(); i++) {
            // Each key is played alone and followed by waitIdle, so the position is read after the
            // roll has finished rather than mid-animation.
            GameDriver.play(keys.substring(i, i + 1));
            GameDriver.waitIdle();
            assertAt(master(), expected[i][0], expected[i][1], expected[i][2]);
        }
        // Six rolls give a score of 6, one point per move.
        assertEquals(6, board().score);
        // one cell on row 2, the other off the board
        GameDriver.play("D");
        assertStartsOver(0);
    }

    @Test
    public void collapsibleTileDropsUnderUprightBlock()
    {
        GameDriver.startLevel(2);
        // From upright at (0,1), R lays the block over columns 1 and 2, and a second R stands it
        // on the tile at (3,1) on layer 0, which then drops away.
        GameDriver.play("RR");
        Tile tile = board().findSpriteAt(3, 1, 0);
        GameDriver.waitFor(() -> !tile.isActive(), 5000);
        assertStartsOver(1);
        // Starting over brings the collapsed tile back, so the level can still be finished.
        assertTrue(tile.isActive());
        finish("RULDRRRRRRRULDR");
    }

    @Test
    public void redSwitchBringsInTheBridges()
    {
        GameDriver.startLevel(3);
        // The bridge cell at (4,1) starts inactive, and two rights bring in both cells at columns
        // 4 and 5.
        assertFalse(board().findSpriteAt(4, 1, 0).isActive());
        GameDriver.play("RR");
        GameDriver.waitIdle();
        assertTrue(board().findSpriteAt(4, 1, 0).isActive());
        assertTrue(board().findSpriteAt(5, 1, 0).isActive());
        finish("RRRR");
    }

    @Test
    public void blueSwitchNeedsTheBlockUpright()
    {
        GameDriver.startLevel(4);
        GameDriver.play("RDRU");
        GameDriver.waitIdle();
        // After RDRU the block lies along y at (3,0), on the switch but not upright, so the bridge
        // stays out; DLUUR comes back and brings it in.
        assertAt(master(), 3, 0, 0);
        assertFalse(board().findSpriteAt(4, 1, 0).isActive());
        GameDriver.play("DLUUR");
        GameDriver.waitIdle();
        assertTrue(board().findSpriteAt(4, 1, 0).isActive());
        finish("LDRRRRR");
    }

    @Test
    public void teleportsMoveTheBlockBetweenLayers()
    {
        GameDriver.startLevel(5);
        GameDriver.play("DRRULDDR");
        GameDriver.waitIdle();
        // These eight keys end on layer 1, upright at (14,0); RDDR then returns the block to layer
        // 0 at (9,2).
        assertEquals(1, master().getLevel());
        assertAt(master(), 14, 0, 2);
        GameDriver.play("RDDR");
        GameDriver.waitIdle();
        assertEquals(0, master().getLevel());
        assertAt(master(), 9, 2, 2);
        finish("URRDLUR");
    }

    @Test
    public void laserBeamStopsTheMasterBlockUntilItsSwitchTurnsItOff()
    {
        GameDriver.startLevel(6);
        GameDriver.play("DRRRR");
        GameDriver.waitIdle();
        // The fifth right is refused: x stays 4 and the score stays 5, so a blocked move scores
        // nothing.
        assertEquals(4, master().getOriginX());
        GameDriver.play("R");
        GameDriver.waitIdle();
        assertEquals(4, master().getOriginX());
        assertEquals(5, board().score);
        GameDriver.play("UL");
        GameDriver.waitIdle();
        // The Laser is reached through the target of the tile at (5,0); after UL both the Laser
        // and its first item are inactive.
        Laser laser = (Laser) board().findSpriteAt(5, 0, 0).target;
        assertFalse(laser.isActive());
        assertFalse(laser.items[0].isActive());
        finish("RDRRD");
    }

    @Test
    public void mirrorBlockSpawnsAndRollsAlong()
    {
        GameDriver.startLevel(7);
        // Slot 1 is inactive until two rights bring it in upright at (3,4); one more right rolls
        // it along x to (4,4).
        Block mirror = board().blocks[1];
        assertFalse(mirror.isActive());
        GameDriver.play("RR");
        GameDriver.waitIdle();
        assertTrue(mirror.isActive());
        assertAt(mirror, 3, 4, 2);
        GameDriver.play("R");
        GameDriver.waitIdle();
        assertAt(mirror, 4, 4, 1);
        assertTrue(board().findSpriteAt(6, 1, 0).isActive());
        finish("RRR");
    }

    @Test
    public void ghostBlockTakesControlPassesTheBeamAndHandsBack()
    {
        GameDriver.startLevel(8);
        GameDriver.play("RR");
        GameDriver.waitIdle();
        // Control passes to slot 2 through activeBlockIndex. The master waits upright at (3,1)
        // while the ghost rolls to (7,3), and after one more R, F hands control back to slot 0.
        Block ghost = board().blocks[2];
        assertTrue(ghost.isActive());
        assertEquals(2, board().activeBlockIndex);
        GameDriver.play("RRRR");
        GameDriver.waitIdle();
        assertAt(ghost, 7, 3, 2);
        assertAt(master(), 3, 1, 2);
        GameDriver.play("RF");
        GameDriver.waitIdle();
        assertEquals(0, board().activeBlockIndex);
        finish("RRRRRR");
    }

    @Test
    public void everyLevelLoadsWithOneStartAndOneEndTile() throws Exception
    {
        // Level 1 is started first so that a board and a canvas in play exist; SOFT_RIGHT then
        // pauses it before any board is swapped in.
        GameDriver.startLevel(1);
        QbloxCanvas canvas = GameDriver.canvas();
        Method load = QbloxCanvas.class.getDeclaredMethod("loadLevel", int.class);
        load.setAccessible(true);
        GameDriver.press(GameDriver.SOFT_RIGHT);
        // The swaps happen under the canvas lock, the same lock waitIdle takes to read the board
        // consistently.
        synchronized (canvas) {
            GameScreen playing = board();
            java.lang.reflect.Field boardField = QbloxCanvas.class.getDeclaredField("board");
            boardField.setAccessible(true);
            try {
                for (int n = 1; n <= 60; n++) {
                    GameScreen fresh = new GameScreen();
                    boardField.set(canvas, fresh);
                    // loadLevel fills whatever board the field holds and returns bounds whose
                    // first row must be positive in both entries.
                    int[][] bounds = (int[][]) load.invoke(canvas, n);
                    assertTrue(bounds[0][0] > 0 && bounds[0][1] > 0);
                    Actor[] sprites = (Actor[]) GameDriver.get(fresh, "sprites");
                    int starts = 0, ends = 0;
                    for (int i = 0; i < GameDriver.getInt(fresh, "spriteCount"); i++) {
                        // Only layer-0 tiles count; kind 0 is counted as the start tile and kind 1
                        // as the end tile, and each must occur exactly once.
                        if (sprites[i].isTile() && sprites[i].level == 0) {
                            starts += sprites[i].kind == 0 ? 1 : 0;
                            ends += sprites[i].kind == 1 ? 1 : 0;
                        }
                    }
                    assertEquals("level " + n, 1, starts);
                    assertEquals("level " + n, 1, ends);
                }
            } finally {
                // Restored in finally, so later tests see the board that was playing even if a
                // level fails.
                boardField.set(canvas, playing);
            }
        }
    }
}
