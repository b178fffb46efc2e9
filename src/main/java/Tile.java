/*
 * Board tile whose per-tick behaviour depends on its kind: update() inspects the Block held in
 * target and, when that piece is upright or otherwise meets the kind's rule, writes into the game
 * board by running board states, pushing chain data, queueing teleports or placing a spare block.
 * Latch flags keep each effect to one firing until the condition lapses or the animation ends.
 * update(int) advances the animation, with kinds 3, 4 and 6 frozen while inactive, and paint skips
 * inactive kinds 3 and 4. onHide toggles bridges and raises triggered, which hasExtra reports.
 */
import javax.microedition.lcdui.Graphics;

/**
 * Behaviour is chosen by kind. The create methods fix it as 4 bridge, 5 switch, 6 teleport and 7
 * spawner, and createAt takes kinds 0 to 3 directly.
 */
public final class Tile extends Actor {
    /**
     * Actor checked in update(); null or a non-Block means no effect, and kind 3 clears it when
     * its animation ends.
     */
    Actor target;
    private boolean triggered;
    /**
     * Subtype for switches and spawners; chosen at creation and never changed.
     */
    private int mode;
    /**
     * Teleport destination as a flat index and layer, converted by the board's wrapIndex and
     * getRowIndex.
     */
    private int index;
    private byte layer;
    /**
     * Spawner placement: a flat cell index, and a byte handed to initAt as the level and, in mode
     * 1, to the board's index conversions.
     */
    private int offset;
    private byte direction;
    /**
     * Latches for switches and spawners (started) and teleports (queued), cleared whenever the
     * condition fails.
     */
    private boolean started;
    private boolean queued;
    /**
     * The switch's chain data, held as the same array that gets pushed onto board.chains.
     */
    private short[] data;
    /**
     * True while kind 3 plays sequence 20 after firing.
     */
    private boolean waiting;

    /**
     * Only the create methods call this, each fixing kind and sequence.
     */
    private Tile(int kind, int level, AnimationData data, boolean active) {
    	super(kind, level, data, active);
        waiting = false;
    }

    public static Tile createAt(AnimationData data, int kind, int level) {
        Tile a = new Tile(kind, level, data, true);
        if(kind == 3) {
            a.view.setSequence(19);
        } else if(kind == 1) {
            a.view.setSequence(17);
        } else if(kind == 0) {
            a.view.setSequence(18);
        } else if(kind == 2) {
            // randomRange takes the upper bound first and both bounds are inclusive, so any entry
            // of levelTable can be picked.
            int i = Util.randomRange(GameConstants.levelTable.length - 1, 0);
            a.view.setSequence(GameConstants.levelTable[i]);
        }
        return a;
    }

    public static Tile createTeleport(AnimationData data, int kind, int index, byte layer, boolean active) {
        // The kind argument is passed where the constructor takes a level; the actor kind is
        // always 6.
        Tile a = new Tile(6, kind, data, active);
        a.index = index;
        a.layer = layer;
        a.view.setSequence(8);
        return a;
    }

    public static Tile createSpawner(AnimationData data, int kind, int mode, int offset, byte direction, boolean active)
    {
        Tile a = new Tile(7, kind, data, active);
        a.mode = mode;
        a.offset = offset;
        a.direction = direction;
        // Mode 1 shows sequence 9 and every other mode sequence 10.
        if(mode == 1)
	        a.view.setSequence(9);
        else
	        a.view.setSequence(10);
        return a;
    }

    public static Tile createSwitch(AnimationData data, int kind, int mode, short[] buffer, boolean active) {
        Tile a = new Tile(5, kind, data, active);
        a.mode = mode;
        a.data = buffer;
        // Modes other than 0 and 1 keep the sequence the constructor left.
        if(a.mode == 0)
	        a.view.setSequence(11);
        else if(a.mode == 1)
	        a.view.setSequence(12);
        return a;
    }

    public static Tile createBridge(AnimationData data, int level, boolean active) {
        Tile a = new Tile(4, level, data, active);
        a.view.loopLimit = -1;
        a.view.setSequence(13);
        // Starts parked on the last frame of sequence 13.
        a.view.setFrame(a.view.frameCount - 1);
        return a;
    }
    /**
     * Per-tick checks against target. Kind 1 has no latch, so state 6 is requested on every tick
     * the condition holds.
     */
    public final void update() {
        switch(kind) {
        case 1:
            // The isBlock test guards the cast to Block.
            if(target != null && target.isBlock()) {
                Block px = (Block)target;
                // Only kind 18 standing upright counts.
                if(px.isMaster() && px.isUpright()) {
                    GameScreen board = QbloxCanvas.getInstance().getGameBoard();
                    board.runState(6, 0);
                }
            }
            break;

        case 3:
            // Kind 3 runs once per activation. The first match switches to sequence 20 and sets
            // waiting. On the last frame the tile goes inactive, returns to sequence 19 and
            // drops target.
            if(active)
                if(waiting) {
                    // Same finish as in update(int), so whichever runs first ends the animation.
                    if(view.frame == view.frameCount - 1) {
                        active = false;
                        waiting = false;
                        view.setSequence(19);
                        target = null;
                    }
                } else if(target != null && target.isBlock() && ((Block)target).isUpright()) {
                    GameScreen board = QbloxCanvas.getInstance().getGameBoard();
                    Block p2 = (Block)target;
                    board.boardDirty = true;
                    // setFlags(false, false) sends a resting piece into its falling state; a piece
                    // in any other state just keeps the flags.
                    p2.setFlags(false, false);
                    QbloxCanvas.getInstance().playSound(148);
                    view.setSequence(20);
                    waiting = true;
                }
            break;

        case 4:
            if(active) {
                // triggered is set by onHide. While active, state 24 waits for the last frame;
                // while inactive it runs on the next tick. Clearing the flag first keeps it to one
                // run per onHide.
                if(view.frame == view.frameCount - 1 && triggered) {
                    triggered = false;
                    GameScreen board = QbloxCanvas.getInstance().getGameBoard();
                    board.runState(24, 0);
                }
            } else if(triggered) {
                triggered = false;
                GameScreen board = QbloxCanvas.getInstance().getGameBoard();
                board.runState(24, 0);
            }
            break;

        case 5:
            if(target != null && target.isBlock()) {
                Block player2 = (Block)target;
                if(mode != 0 || player2.isUpright()) {
                    // started latches the push, so the data is queued once per stretch the
                    // condition holds. Mode 0 additionally needs orientation two. chainDepth
                    // advances after the store.
                    if(!started) {
                        GameScreen board = QbloxCanvas.getInstance().getGameBoard();
                        short buf[] = data;
                        QbloxCanvas.getInstance().playSound(157);
                        board.chains[board.chainDepth++] = buf;
                        started = true;
                    }
                } else {
                    started = false;
                }
            } else {
                started = false;
            }
            break;

        case 6:
            if(target != null && target.isBlock() && ((Block)target).isUpright()) {
                // queued latches, so one entry is appended to actions and players per stretch the
                // target stays in orientation two.
                if(!queued) {
                    GameScreen board = QbloxCanvas.getInstance().getGameBoard();
                    Block p2 = (Block)target;
                    int x = index;
                    byte comp = layer;
                    // The board turns the flat index into a column and row within the layer, and
                    // the tile found there is both the current target and the newest queue entry.
                    int wrapX = board.wrapIndex(x, comp);
                    int y = board.getRowIndex(x, comp);
                    Tile lvl = board.findSpriteAt(wrapX, y, comp);
                    board.teleportTarget = lvl;
                    // Target and block are written at the same index.
                    board.teleportTargets[board.teleportCount] = lvl;
                    board.teleportBlocks[board.teleportCount] = p2;
                    board.teleportCount++;
                    board.pendingSwap = true;
                    queued = true;
                }
            } else {
                queued = false;
            }
            break;

        case 7:
            // Modes 0 and 1 need orientation two. Any other mode only sets the latch.
            if(target == null || !target.isBlock() || ((mode == 1 || mode == 0) && !((Block)target).isUpright())) {
                started = false;
                break;
            }
            if(started) break;
            if(mode == 0) {
                GameScreen b = QbloxCanvas.getInstance().getGameBoard();
                int idx2 = offset;
                byte orient = direction;
                // A block that is already active is left alone, though started is still set.
                if(!b.blocks[1].active) {
                    // offset is a flat index split by the row width of the block's level. For
                    // example, width 8 and offset 19 give column 3, row 2.
                    int nx = idx2 % b.gridSizes[b.blocks[1].level][0];
                    int ny = idx2 / b.gridSizes[b.blocks[1].level][0];
                    // initAt leaves the block inactive, so active is set after it, and the board
                    // then runs state 12.
                    b.blocks[1].weight = 1;
                    b.blocks[1].initAt(nx, ny, orient);
                    b.blocks[1].active = true;
                    b.runState(12, 0);
                }
            } else if(mode == 1) {
                GameScreen b = QbloxCanvas.getInstance().getGameBoard();
                int idx3 = offset;
                byte orient2 = direction;
                if(!b.blocks[2].active) {
                    // Unlike mode 0, the position comes from the board's wrapIndex and getRowIndex
                    // with direction as the layer.
                    int nx2 = b.wrapIndex(idx3, orient2);
                    int ny2 = b.getRowIndex(idx3, orient2);
                    b.blocks[2].weight = 1;
                    b.blocks[2].initAt(nx2, ny2, orient2);
                    b.blocks[2].active = true;
                    // Block 2 also becomes the board's active block before state 11 runs.
                    b.activeBlockIndex = 2;
                    b.runState(11, 0);
                }
            }
            // Set whether or not a block was placed, so the spawner stays spent until the
            // condition lapses.
            started = true;
            break;
        }
    }

    @Override
    public final void update(int elapsed) {
        // The base update runs first, then the animation step depends on kind.
        super.update(elapsed);
        switch(kind) {
        case 3:
        case 4:
        case 6:
            // Kinds 3, 4 and 6 animate only while active. Only kind 3 sets waiting, and its finish
            // is checked both here and in update().
            if(active) {
                view.advance();
                if(waiting && view.frame == view.frameCount - 1) {
                    active = false;
                    waiting = false;
                    view.setSequence(19);
                    target = null;
                }
            }
            break;

        default:
            // Every other kind animates every tick, active or not.
            view.advance();
            break;
        }
    }
    @Override
    public final void paint(Graphics g) {
        switch(kind) {
        case 3:
            // Inactive kind 3 and 4 actions are not drawn; all other kinds always are.
            if(!active) return;
            break;

        case 4:
            if(!active) return;
            break;

        default:
            break;
        }
        view.paint(g);
    }

    public final boolean isIdle() {
        return kind == 0;
    }

    @Override
    public final void reset() {
        // Adds nothing to the base reset; the latches and waiting are left as they are.
        super.reset();
    }

    @Override
    public final void onHide() {
        // triggered is raised for every kind, but only kind 4 consumes it in update(). hasExtra
        // reports it.
        triggered = true;
        switch(kind) {
        case 4:
            // Kind 4 toggles. Hiding an active one deactivates it, and hiding an inactive one
            // restarts sequence 13.
            if(active) {
                // Deactivating hides it and freezes its animation until it is re-armed.
                active = false;
            } else {
                active = true;
                view.setSequence(13);
                view.loopLimit = -1;
            }
            break;

        default:
            break;
        }
    }

    @Override
    public final boolean hasExtra() {
        // Stays true after the first onHide for every kind but 4, since only kind 4's update
        // clears it.
        return triggered;
    }
}
