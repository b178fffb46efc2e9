/*
 * Plays frame animations from a shared AnimationData table and draws the current cell with MIDP
 * Graphics. setSequence picks a sequence and restarts it at its first frame through setFrame,
 * which looks up the frame's cell. advance is called repeatedly to count ticks against each
 * frame's duration, move to the next frame and pass that frame's offset to the subclass's shift.
 * paint walks the current cell's command list, adding the subclass's offset to every position, and
 * getBounds scans the same list for a bounds entry. frameCount stays zero until setSequence runs.
 */
import javax.microedition.lcdui.Graphics;

/**
 * A game object animated through sequences of frames, each of which
 * shows one cell for some duration. A cell is a list of drawing
 * commands (image crops, arcs, lines, rectangles and round rectangles).
 */
public abstract class AnimatedSprite
{
    int frame;
    /**
     * Number of advance calls counted since the current frame was set; compared with that frame's
     * duration.
     */
    private int tick;
    /**
     * Cell shown by the current frame, cached by setFrame so paint and getBounds need no frame
     * lookup.
     */
    int cellIndex;
    AnimationData data;
    int sequence;
    int frameCount;
    /**
     * Frame a finished sequence loops back to, while a negative value holds the last frame; it
     * starts at zero, so sequences loop from their start until resetLoopLimit runs.
     */
    int loopLimit;
    /**
     * Reused by getBounds for every result, so a returned array is overwritten by the next call.
     */
    private int[] boundsBuffer=new int[4];
    
    protected abstract int getOffsetX();
    protected abstract int getOffsetY();
    protected abstract void shift(int dx, int dy);
    
    public AnimatedSprite(AnimationData aData)
    {
        data=aData; // ref to shared data
    }

    public final int getFrameCount()
    {
        return frameCount;
    }

    public final void resetLoopLimit()
    {
        loopLimit=-1;
    }

    public final void setSequence(int aSequence)
    {
        sequence=aSequence;
        int seqIndex=(sequence)<<1;
        // sequenceRanges holds the first and last frame of each sequence, both inclusive: first 10
        // and last 13 give frameCount 4.
        frameCount=(int)data.sequenceRanges[seqIndex+1]-(int)data.sequenceRanges[seqIndex]+1;
        setFrame(0);
    }

    public final void paint(Graphics g)
    {
        // Each command takes four shorts (object index, x, y, type), and this cell's commands lie
        // between the start and end index stored here.
        int index=data.cellCommandRanges[(cellIndex)<<1];
        short end=data.cellCommandRanges[((cellIndex)<<1)+1];
        // The caller's clip is saved because image commands narrow it.
        int clipx=g.getClipX();
        int clipy=g.getClipY();
        int clipw=g.getClipWidth();
        int cliph=g.getClipHeight();
        while(index<end)
        {
            int objIndex=(int)data.commands[index++]; // index of object: cell # or line # or ...
            int commandRectX=(int)data.commands[index++];
            int commandRectY=(int)data.commands[index++];
            byte commandType=(byte)data.commands[index++];
            // Bit 0 clear marks an image, with the orientation in bits 1-2 and the image number in
            // bits 3-7; type 26 gives orientation 1 and image 3.
            if((commandType&1)==0) // if it's an image
            {
                byte orientation=(byte)((commandType&0x07)>>1);
                byte imageIndex=(byte)((commandType&0xf8)>>3);
                int cellBase=objIndex<<2;
                int cellCropX=(int)data.cells[cellBase];
                int cellCropY=(int)data.cells[cellBase+1];
                int cellCropW=(int)data.cells[cellBase+2];
                int cellCropH=(int)data.cells[cellBase+3];
                if(orientation==0) orientation=0;
                else orientation=orientation;
                int[] theImages=(int[])data.images.elementAt((int)imageIndex);
                if(orientation==1)
                {
                    // Mirrors the crop horizontally within the base image: width 100, crop x 10
                    // and crop width 20 give crop x 70.
                    cellCropX=QbloxCanvas.imageWidth(theImages[0])-cellCropW-cellCropX;
                    cellCropY=cellCropY;
                }
                else if(orientation==2)
                {
                    cellCropX=cellCropX;
                    // Mirrors the crop vertically in the same way, using the base image's height.
                    cellCropY=QbloxCanvas.imageHeight(theImages[0])-cellCropH-cellCropY;
                }
                int drawX=commandRectX+getOffsetX();
                int drawY=commandRectY+getOffsetY();
                // Clips to the destination rectangle and shifts the whole image so only the crop
                // region shows at drawX, drawY.
                g.clipRect(drawX,drawY,cellCropW,cellCropH); 
                QbloxCanvas.drawImage(g,theImages[(int)orientation],
                    drawX-cellCropX,
                    drawY-cellCropY,
                    Graphics.TOP|Graphics.LEFT);
            }
            else if(commandType==1||commandType==3) // if it's an arc or an arc fill
            {
                // Five ints per arc, the last one its colour.
                int lineBase=objIndex*5;
                int arcX=data.arcs[lineBase];
                int arcY=data.arcs[lineBase+1];
                int arcW=data.arcs[lineBase+2];
                int arcH=data.arcs[lineBase+3];
                int arcColor=data.arcs[lineBase+4];
                boolean fill=commandType==3;
                int drawX=commandRectX+getOffsetX();
                int drawY=commandRectY+getOffsetY();
                g.setColor(arcColor);
                if(fill) g.fillArc(drawX,drawY,arcX,arcY,arcW,arcH);
                else g.drawArc(drawX,drawY,arcX,arcY,arcW,arcH);
            }
            else if(commandType==5) // if it's a line
            {
                int lineBase=objIndex*3;
                // Three ints per line: end x, end y, colour; the end point is shifted by the
                // sprite offset just like the start.
                int endX=data.lines[lineBase];
                int endY=data.lines[lineBase+1];
                int lineColor=data.lines[lineBase+2];
                int startPointX=commandRectX+getOffsetX();
                int endPointX=endX+getOffsetX();
                int startPointY=commandRectY+getOffsetY();
                int endPointY=endY+getOffsetY();
                g.setColor(lineColor);
                g.drawLine(startPointX,startPointY,endPointX,endPointY);
            }
            else if(commandType==7||commandType==9) // if it's a rectangle or a rectangle fill
            {
                int rectBase=objIndex*3;
                int rectWidth=data.rects[rectBase];
                int rectHeight=data.rects[rectBase+1];
                int rectColor=data.rects[rectBase+2];
                boolean fill=(commandType==9);
                g.setColor(rectColor);
                int drawX=commandRectX+getOffsetX();
                int drawY=commandRectY+getOffsetY();
                if(fill) g.fillRect(drawX,drawY,rectWidth,rectHeight);
                else g.drawRect(drawX,drawY,rectWidth,rectHeight);
            }
            else if(commandType==11||commandType==13) // round rect or a round rect fill
            {
                // Five ints per round rectangle: width, height, arc width, arc height, colour.
                int rectBase=objIndex*5;
                int rectWidth=data.roundRects[rectBase];
                int rectHeight=data.roundRects[rectBase+1];
                int arcWidth=data.roundRects[rectBase+2];
                int arcHeight=data.roundRects[rectBase+3];
                int rectColor=data.roundRects[rectBase+4];
                boolean fill=(commandType==13);
                int drawX=commandRectX+getOffsetX();
                int drawY=commandRectY+getOffsetY();
                g.setColor(rectColor);
                if(fill) g.fillRoundRect(drawX,drawY,rectWidth,rectHeight,arcWidth,arcHeight);
                else g.drawRoundRect(drawX,drawY,rectWidth,rectHeight,arcWidth,arcHeight);
            }
            // Restores the clip so one image's crop cannot cut off later commands; types handled
            // by no branch, such as the bounds type 15, draw nothing.
            g.setClip(clipx,clipy,clipw,cliph);
        }
    }

    public final int[] getBounds()
    {
        // Returns the first type 15 command of the current cell as x, y, width, height, with x and
        // y taken unshifted from the command and the size from cellBounds; null when the cell has
        // none.
        int index=data.cellCommandRanges[(cellIndex)<<1];
        short end=data.cellCommandRanges[((cellIndex)<<1)+1];
        while(index<end)
        {
            int objIndex=(int)data.commands[index++]; // index of object: cell # or line # or ...
            int commandRectX=(int)data.commands[index++];
            int commandRectY=(int)data.commands[index++];
            byte commandType=(byte)data.commands[index++];
            if(commandType!=15) continue; // only bounds commands are of interest
            int base=(objIndex)<<1;

            boundsBuffer[2]=(int)data.cellBounds[base];
            boundsBuffer[3]=(int)data.cellBounds[base+1];
            boundsBuffer[0]=commandRectX;
            boundsBuffer[1]=commandRectY;

            return boundsBuffer;
        }
        return null;
    }

    public final int getFrame()
    {
        return frame;
    }

    /**
     * Advance the current frame to the next if duration is satisfied.
     */
    public final void advance()
    {
        // frames holds four shorts per frame (cell, duration, offset x, offset y), indexed by the
        // sequence's first frame plus the relative frame.
        int seqFrame=(int)data.sequenceRanges[sequence<<1]+frame;
        int duration=(int)data.frames[(seqFrame<<2)+1];
        if(tick>=duration)
        {
            if(frame>=frameCount-1)
            {
                // A negative loopLimit holds the last frame, and further calls return without
                // counting ticks.
                if(loopLimit<0)
                {
                    return;
                }
                else
                {
                    // Set one below so the following setFrame lands on loopLimit: with five frames
                    // and loopLimit 2, frame 4 is followed by frame 2.
                    frame=loopLimit-1;
                }
            }
            setFrame(frame+1);
            int nextSeqFrame=(int)data.sequenceRanges[sequence<<1]+frame;
            // The newly entered frame's offset is passed to shift once, on entry; setFrame alone
            // never shifts.
            shift((int)data.frames[(nextSeqFrame<<2)+2],(int)data.frames[(nextSeqFrame<<2)+3]);
            tick++;
        }
        else tick++;
    }
    
    /**
     * Set current frame withOUT advancing.
     * The frame number is relative to the start of the current sequence.
     */
    public final void setFrame(int f)
    {
        // Resets the tick count and caches the frame's cell; f is not checked against frameCount.
        frame=f;
        tick=0;
        int seqFrame=(int)data.sequenceRanges[sequence<<1]+f;
        cellIndex=(int)data.frames[(seqFrame<<2)];
    }
}
