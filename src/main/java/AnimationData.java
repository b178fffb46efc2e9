import java.util.Vector;

/**
 * A data source that an AnimatedSprite refers to.
 * This is shared by all agents using this data source.
 */
public final class AnimationData
{
    /**
     * Entries are five ints for arcs and roundRects and three for lines and rects. The last int of
     * each is the colour.
     */
    public int[] arcs;
    public int[] lines;
    public int[] rects;
    public int[] roundRects;
    public short[] sequenceRanges; // 2 is divisor; [sequence #][first frame, last frame]
    public short[] frames; // 4 is divisor; [frame #][cell #, duration, offset-x, offset-y]
    /**
     * Four shorts per command: object index, x, y, type.
     */
    public short[] commands;
    public short[] cells; // 4 is divisor; [cell #][crop-x, crop-y, crop-w, crop-h]
    public short[] cellBounds; // 2 is divisor; [cell #][bounds-w, bounds-h]
    short[] cellCommandRanges; // 2 is divisor; [cell #][command start index, command end index]
    Vector images=new Vector(); // int[] of image ref #s per image #, indexed by orientation
    protected AnimationData()
    {
    }
}
