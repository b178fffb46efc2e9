/**
 * Holds a fixed-point viewport (six decimal digits) whose top-left corner is placed so its center
 * sits on a target actor's screen position. setTarget picks the actor and clears arrived. follow,
 * called repeatedly with an elapsed amount, steps each axis toward the target, and focusOn jumps
 * there at once. getInstance lazily creates one shared camera.
 */
public final class Camera {

    public Camera()
    {
        posX = 0;
        posY = 0;
        width = 0;
        height = 0;
        speedX = GameConstants.pieceSpacingX;
        speedY = GameConstants.pieceSpacingY;
        arrived = true;
    }

    public static Camera getInstance()
    {
        if(instance == null)
            instance = new Camera();
        return instance;
    }

    public final int getPosX()
    {
        return Util.fixedToInt(posX);
    }

    public final void resetSpeedX()
    {
        speedX = GameConstants.pieceSpacingX;
    }

    public final void follow(int i)
    {
        if(target != null)
        {
            // Width and height are subtracted from this fixed-point point below, so they are read
            // in that scale too.
            int j = Util.toFixed(QbloxCanvas.getInstance().getGameBoard().toScreenX(target.originX, target.originY, target.level));
            int k = Util.toFixed(QbloxCanvas.getInstance().getGameBoard().toScreenY(target.originX, target.originY, target.level));
            // Block's deltaX and deltaY are added to fixed-point coordinates, so they share that
            // scale.
            if(target.isBlock())
            {
                Block p2 = (Block)target;
                j += p2.deltaX;
                k += p2.deltaY;
            }
            int l = posX + width / 2;
            int i1 = posY + height / 2;
            deltaX = j - l;
            deltaY = k - i1;
            boolean flag = false;
            boolean flag1 = false;
            // i becomes a fixed-point fraction of 1000: divideFixed(i*1,000,000, 1000.0) yields
            // i*1000, so i = 16 gives k1 = 16000, meaning 0.016.
            long l1 = i * 1000000L;
            long l2 = Util.divideFixed(l1, 1000000000L);
            int k1 = (int)l2;
            // The step is speed times that fraction, so a speed of 2,000,000 (2.0) with k1 = 16000
            // gives 32000.
            int i2 = (int)Util.multiplyFixed(speedX, k1);
            // A gap shorter than one step snaps the axis exactly onto the target rather than
            // overshooting it.
            if(Math.abs(deltaX) < Math.abs(i2))
            {
                posX = j - width / 2;
                flag = true;
            } else
            {
                int j1 = deltaX > 0 ? i2 : -i2;
                posX += j1;
            }
            i2 = (int)Util.multiplyFixed(speedY, k1);
            if(Math.abs(deltaY) < Math.abs(i2))
            {
                posY = k - height / 2;
                flag1 = true;
            } else
            {
                int j2 = deltaY > 0 ? i2 : -i2;
                posY += j2;
            }
            // arrived is set only when both axes snap in the same call, and follow never clears
            // it.
            if(flag && flag1)
            {
                arrived = true;
                return;
            }
        }
    }

    public final void setTarget(Actor actor)
    {
        target = actor;
        arrived = false;
    }

    public final boolean isArrived()
    {
        return arrived;
    }

    public final int getPosY()
    {
        return Util.fixedToInt(posY);
    }

    public final void resetSpeed()
    {
        speedX = GameConstants.pieceSpacingX;
        speedY = GameConstants.pieceSpacingY;
    }

    public final void setSpeedX(int i)
    {
        speedX = i;
    }

    public final void focusOn(Actor actor)
    {
        setTarget(actor);
        int i = Util.toFixed(QbloxCanvas.getInstance().getGameBoard().toScreenX(actor.originX, actor.originY, actor.level));
        int j = Util.toFixed(QbloxCanvas.getInstance().getGameBoard().toScreenY(actor.originX, actor.originY, actor.level));
        if(actor.isBlock())
        {
            Block p2 = (Block)actor;
            i += p2.deltaX;
            j += p2.deltaY;
        }
        // This is the same centered position that follow converges on, so arrived holds at once.
        posX = i - width / 2;
        posY = j - height / 2;
        arrived = true;
    }

    public final void resetSpeedY()
    {
        speedY = GameConstants.pieceSpacingY;
    }

    public final void setSpeedY(int i)
    {
        speedY = i;
    }

    private static Camera instance;
    int posX;
    int posY;
    int width;
    int height;
    /**
     * Offset from the view center to the target, kept from the latest follow call.
     */
    int deltaX;
    int deltaY;
    int speedX;
    int speedY;
    private Actor target;
    private boolean arrived;
}
