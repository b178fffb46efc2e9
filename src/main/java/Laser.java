/*
 * Laser actor that flips between active and inactive whenever it is hidden, holding up to 100
 * LaserBeam items. onHide only raises a flag. The next update applies the flip, changes the
 * sequence, clears the items' active flags when switching off, and has the board run state 24,
 * reattach blocks and resolve links for this laser.
 */
import javax.microedition.lcdui.Graphics;

/**
 * Shows sequence 21 while active and 0 while inactive. Mode 4 starts at 21, is never set back to
 * 0, and its animation is not advanced.
 */
public final class Laser extends Actor {
    /**
     * Count of valid entries at the front of items; this class never reads entries past it.
     */
    public int itemCount;
    private boolean reloadPending;
    private boolean refreshPending = false;
    /**
     * itemCount must not exceed 100.
     */
    public LaserBeam[] items = new LaserBeam[100];
    int mode;

    public Laser(AnimationData data, int colorId, int mode, boolean panelFlag) {
        super(8, colorId, data, panelFlag);
        this.mode = mode;
        // A mode other than 4 starts at sequence 0 only if the super call left the laser inactive.
        if (mode != 4 && !this.active) {
            this.view.setSequence(0);
        } else {
            this.view.setSequence(21);
        }

    }

    @Override
    public final void update(int dt) {
        if (this.mode != 4) {
            this.view.advance();
        }

        GameScreen board;
        // The switch that onHide requests happens here, on the next update. It is followed by
        // board state 24 and relinking of items.
        if (this.reloadPending) {
            // Unlike a refresh, a reload leaves the items' active flags unchanged.
            this.active = true;
            if (this.view.sequence != 21) {
                this.view.setSequence(21);
            }

            QbloxCanvas.getInstance().getGameBoard().runState(24, 0);
            board = QbloxCanvas.getInstance().getGameBoard();
            board.attachBlocks();
            board.resolveLinks(this, this.items, this.itemCount);
            this.reloadPending = false;
        }

        if (this.refreshPending) {
            this.active = false;

            // Only the first itemCount entries are touched. LaserBeam paints only while active,
            // so this hides them.
            for(int i = 0; i < this.itemCount; ++i) {
                this.items[i].active = false;
            }

            if (this.view.sequence != 0 && this.mode != 4) {
                this.view.setSequence(0);
            }

            // Both branches finish with the same three board calls, passing only the first
            // itemCount items.
            QbloxCanvas.getInstance().getGameBoard().runState(24, 0);
            board = QbloxCanvas.getInstance().getGameBoard();
            board.attachBlocks();
            board.resolveLinks(this, this.items, this.itemCount);
            this.refreshPending = false;
        }

    }

    @Override
    public final void paint(Graphics g) {
        // Always drawn, in sequence 0 or 21.
        this.view.paint(g);
    }

    @Override
    public final void reset() {
        super.reset();
        // After super.reset, the sequence is matched to whatever active is now.
        if (this.active) {
            if (this.view.sequence != 21) {
                this.view.setSequence(21);
            }
        } else if (this.view.sequence != 0 && this.mode != 4) {
            this.view.setSequence(0);
        }

    }

    /**
     * Flips the active state: an active laser is refreshed to inactive and an inactive one is
     * reloaded to active, both deferred to update.
     */
    @Override
    public final void onHide() {
        if (this.active) {
            this.refreshPending = true;
        } else {
            this.reloadPending = true;
        }

    }

    /**
     * True from onHide on an inactive laser until the next update.
     */
    @Override
    public final boolean hasExtra() {
        return this.reloadPending;
    }
}
