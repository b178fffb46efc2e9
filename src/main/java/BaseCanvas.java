import javax.microedition.lcdui.Canvas;

/**
 * The canvas the game draws on; the host's Canvas does all the work.
 */
public abstract class BaseCanvas extends Canvas
{
}
