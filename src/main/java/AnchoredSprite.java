/**
 * A sprite which is anchored to another Locatable.
 */
public final class AnchoredSprite extends AnimatedSprite
{
    /**
     * The sprite's drawn position comes from this object's current coordinates, read on every
     * paint.
     */
    private Locatable anchor;
    public AnchoredSprite(AnimationData aData, Locatable anAnchor)
    {
        super(aData);
        anchor=anAnchor;
    }
    /**
     * Empty, so the per-frame offsets that advance passes in have no effect on this sprite.
     */
    @Override
    public final void shift(int dx, int dy)
    {
    }
    @Override
    public final int getOffsetX()
    {
        return anchor.getX();
    }
    @Override
    public final int getOffsetY()
    {
        return anchor.getY();
    }
}
