/*
 * Models one game object: its kind, level, active flag and coordinates, with an animated sprite
 * that draws it. The constructor records the starting active flag so that reset can restore it. It
 * builds the sprite with this actor as the sprite's Locatable, and paint hands drawing to that
 * sprite. The kind checks split objects into lasers, laser beams, blocks and tiles. update and
 * onHide do nothing here.
 */
import javax.microedition.lcdui.Graphics;

public class Actor implements Locatable
{
	int weight;
	int originY;
	int originX;
	int rank;
	int priority;
	int baseX;
	int baseY;
	int kind;
	int level;
	boolean active;
	/**
	 * Set only in the constructor, so reset always returns active to its value at construction.
	 */
	private boolean initiallyActive;
	protected AnimatedSprite view;
	public int offsetX;
	public int offsetY;
	int pendingAction;

	public Actor(int newKind, int newLevel, AnimationData data, boolean isActive)
	{
		kind = newKind;
		level = newLevel;
		active = isActive;
		initiallyActive = isActive;
		// Because this actor is the sprite's Locatable, the sprite can read getX and getY, which
		// return baseX and baseY, not originX and originY.
		view = new AnchoredSprite(data, this);
		offsetX = 0;
		offsetY = 0;
		pendingAction = -1;
	}

	@Override
	public int getX() {
		return baseX;
	}
	public void update(int elapsed) {
		
	}
	
	public final void setOrigin(int x, int y)
	{
		originX = x;
		originY = y;
	}

	public void paint(Graphics graphics)
	{
		view.paint(graphics);
	}

	public final void setActive(boolean isActive)
	{
		active = isActive;
	}

	@Override
	public int getY() {
		return baseY;
	}
	public final void setOriginX(int x)
	{
		originX = x;
	}

	public final void setOriginY(int y)
	{
		originY = y;
	}

	public final void setPriority(int newPriority)
	{
		priority = newPriority;
	}

	public final int getOriginX()
	{
		return originX;
	}

	public final void setLevel(int newLevel)
	{
		level = newLevel;
	}

	public final int getOriginY()
	{
		return originY;
	}

	public final void setWeight(int newWeight)
	{
		weight = newWeight;
	}

	public final int getLevel()
	{
		return level;
	}

	public void reset()
	{
		active = initiallyActive;
	}

	public void onHide()
	{
		
	}

	public final boolean isActive()
	{
		return active;
	}

	public final boolean isLaser()
	{
		return kind == 8;
	}

	public final boolean isBlock()
	{
		return kind == 20 || kind == 18 || kind == 19;
	}

	public final boolean isLaserBeam()
	{
		return kind == 10;
	}

	public final boolean isTile()
	{
		// Tile is whatever is left over: any kind except 8, 10, 18, 19 and 20, so kind 5 counts as
		// a tile.
		return !isBlock() && !isLaser() && !isLaserBeam();
	}
	
	public boolean hasExtra() { return false; }

}
