/**
 * Anything with a position that an AnchoredSprite can follow.
 */
public interface Locatable
{
    /**
     * Block reports its drawn position here, roll offsets included.
     */
    int getX();
    int getY();
}
