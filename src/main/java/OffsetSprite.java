/**
 * A sprite with its own offset X and offset Y values
 */
public final class OffsetSprite extends AnimatedSprite
{
    int offsetX;
    int offsetY;
    public OffsetSprite(AnimationData aData, int initialOffsetX, int initialOffsetY)
    {
        super(aData);
        offsetX=initialOffsetX;
        offsetY=initialOffsetY;
    }
    /**
     * Accumulates the per-frame offsets passed in by advance, so the sprite drifts by each new
     * frame's offset x and y, which paint adds to every command position.
     */
    @Override
    public final void shift(int dx, int dy)
    {
        offsetX+=dx;
        offsetY+=dy;
    }
    @Override
    public final int getOffsetX()
    {
        return offsetX;
    }
    @Override
    public final int getOffsetY()
    {
        return offsetY;
    }
}
