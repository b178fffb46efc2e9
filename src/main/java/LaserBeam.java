/*
 * Beam segment drawn only while active, its sequence fixed at construction from its kind.
 */
import javax.microedition.lcdui.Graphics;

public final class LaserBeam extends Actor {
    /**
     * Kept only to pick the sequence in the constructor.
     */
    private int kind2;

    /**
     * Kinds 0 and 1 pick sequences 1 and 2; any other kind leaves the sequence unchanged here.
     */
    public LaserBeam(AnimationData data, int typeId, int kind, boolean panelFlag) {
        // The actor kind is always 10.
        super(10, typeId, data, panelFlag);
        this.kind2 = kind;
        if (this.kind2 == 0) {
            this.view.setSequence(1);
        } else if (this.kind2 == 1) {
            this.view.setSequence(2);
        }

    }

    @Override
    public final void paint(Graphics g) {
        // Drawn only while active. Laser clears this flag on refresh.
        if (this.active) {
            this.view.paint(g);
        }

    }
}
