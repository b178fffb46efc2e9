/*
 * Draws text from one glyph sheet image, and separately parses a binary animation resource. A font
 * reads its metrics from a stream into seven parallel per-glyph arrays. stringWidth and drawString
 * find each character in those arrays with a linear search. drawString aligns the string by its
 * anchor bits, then clips to each glyph's box and draws the whole sheet shifted so only that glyph
 * shows. The static loadFont reads a fixed sequence of count-prefixed tables into a new
 * AnimationData and needs no font instance.
 */
import com.me4android.me4android.Me4Android;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;

public final class BitmapFont
{
    /**
     * Pixel height of one text line, used to shift text up for vertical-centre or bottom anchors.
     */
    int lineHeight;
    /**
     * Character code of each glyph; every array below is indexed by the same glyph number, and
     * readGlyphs fills all of them together.
     */
    private short[] charCodes;
    /**
     * originX and originY give the glyph's top-left corner inside the sheet image; drawString
     * subtracts them so that corner lands on the glyph's clip box.
     */
    private short[] originX;
    private short[] originY;
    /**
     * Width of the glyph's clip box and the main part of each pen step.
     */
    private short[] advance;
    /**
     * Height of the glyph's clip box.
     */
    private short[] glyphHeight;
    /**
     * offsetX and offsetY move the glyph's box away from the pen position; offsetX also adds to
     * the pen step and to stringWidth.
     */
    private short[] offsetX;
    private short[] offsetY;
    /**
     * Image index passed to QbloxCanvas.drawImage for every glyph.
     */
    private int sheetIndex;
    
    /**
     * Leaves every glyph array null, so only fonts built from a stream can measure or draw text.
     */
    public BitmapFont() {
    }
    
    /**
     * Reads and closes the stream before recording the sheet index; if reading throws, no font is
     * created.
     */
    public BitmapFont(final InputStream inputStream, final int sheetIndex) throws IOException {
        readGlyphs(inputStream);
        this.sheetIndex = sheetIndex;
    }
    
    /**
     * Both sides are compared as signed shorts, the same way readGlyphs stored the codes. A
     * character with no glyph falls back to glyph 0 rather than failing, so unknown characters
     * draw as the first glyph.
     */
    private int indexOf(final char c) {
        for (int i = 0; i < this.charCodes.length; ++i) {
            if ((short)c == this.charCodes[i]) {
                return i;
            }
        }
        return 0;
    }
    
    /**
     * Parses the named resource into a fresh AnimationData, copying frame into each images entry
     * it adds. Any failure, checked or not, leaves through rethrowUnchecked without being
     * declared.
     */
    public static AnimationData loadFont(final String name, final int frame) {
        try {
            final AnimationData animationData = new AnimationData();
            final DataInputStream dataInputStream = new DataInputStream(Me4Android.getResourceAsStream(animationData.getClass(), name));
            short[] array;
            short[] array2;
            short[] frameParts;
            short[] frameRanges;
            short[] partQuads;
            int[] boxes;
            int[] ints3a;
            int[] ints3b;
            int[] boxes2;
            short[] extraPairs;
            try {
                // A leading short and a UTF string are read and discarded to reach the first
                // table.
                dataInputStream.readShort();
                dataInputStream.readUTF();
                // The pair count is a single signed byte; each pair is two shorts, so array holds
                // 2 × byte1 entries.
                final byte byte1 = dataInputStream.readByte();
                array = new short[byte1 << 1];
                for (int i = 0; i < byte1; ++i) {
                    array[i << 1] = dataInputStream.readShort();
                    array[(i << 1) + 1] = dataInputStream.readShort();
                }
                // Each entry takes four slots, and its second value is read from a single byte
                // rather than a short.
                final short quadCount = dataInputStream.readShort();
                array2 = new short[quadCount << 2];
                for (int j = 0; j < quadCount; ++j) {
                    array2[j << 2] = dataInputStream.readShort();
                    array2[(j << 2) + 1] = (short)dataInputStream.readByte();
                    array2[(j << 2) + 2] = dataInputStream.readShort();
                    array2[(j << 2) + 3] = dataInputStream.readShort();
                }
                // frameParts is sized by a total read up front; it must cover four slots for every
                // part in all frames, or the loop below runs past its end.
                frameParts = new short[dataInputStream.readShort()];
                final short frameCount = dataInputStream.readShort();
                // Two slots per frame hold the first and last index, both inclusive, of that
                // frame's parts in frameParts. Example: a first frame with 2 parts gets {0, 7},
                // and a following frame with 1 part gets {8, 11}. A frame with no parts gets a
                // last index one below its first.
                frameRanges = new short[frameCount << 1];
                short partIndex = 0;
                for (int k = 0; k < frameCount; ++k) {
                    frameRanges[k << 1] = partIndex;
                    final short partsInFrame = dataInputStream.readShort();
                    for (int l = 0; l < partsInFrame; ++l) {
                        frameParts[partIndex] = dataInputStream.readShort();
                        partIndex = (short)(partIndex + 1);
                        frameParts[partIndex] = dataInputStream.readShort();
                        partIndex = (short)(partIndex + 1);
                        frameParts[partIndex] = dataInputStream.readShort();
                        partIndex = (short)(partIndex + 1);
                        // The fourth value of a part is a single byte widened to short.
                        frameParts[partIndex] = (short)dataInputStream.readByte();
                        partIndex = (short)(partIndex + 1);
                    }
                    frameRanges[(k << 1) + 1] = (short)(partIndex - 1);
                }
                final short totalQuads = dataInputStream.readShort();
                final byte groupCount = dataInputStream.readByte();
                // Every quad in every group takes four consecutive shorts, so totalQuads must be
                // at least the sum of the per-group counts.
                partQuads = new short[totalQuads << 2];
                final short[] partStarts = new short[groupCount];
                short quadIndex = 0;
                // quadTotal counts quads while quadIndex counts slots, four per quad; after groups
                // of 2 and 3 quads they are 5 and 20.
                short quadTotal = 0;
                for (int n18 = 0; n18 < groupCount; ++n18) {
                    partStarts[n18] = quadTotal;
                    final short quadsInGroup = dataInputStream.readShort();
                    for (int n20 = 0; n20 < quadsInGroup; ++n20) {
                        partQuads[quadIndex] = dataInputStream.readShort();
                        quadIndex = (short)(quadIndex + 1);
                        partQuads[quadIndex] = dataInputStream.readShort();
                        quadIndex = (short)(quadIndex + 1);
                        partQuads[quadIndex] = dataInputStream.readShort();
                        quadIndex = (short)(quadIndex + 1);
                        partQuads[quadIndex] = dataInputStream.readShort();
                        quadIndex = (short)(quadIndex + 1);
                    }
                    quadTotal += quadsInGroup;
                    // One {frame, -1, -1} entry is added per group, so images grows by groupCount
                    // on every call.
                    animationData.images.addElement(new int[] { frame, -1, -1 });
                }
                final short boxCount = dataInputStream.readShort();
                // Five ints per entry: four shorts, then a full int.
                boxes = new int[boxCount * 5];
                for (int n26 = 0; n26 < boxCount; ++n26) {
                    boxes[n26 * 5] = dataInputStream.readShort();
                    boxes[n26 * 5 + 1] = dataInputStream.readShort();
                    boxes[n26 * 5 + 2] = dataInputStream.readShort();
                    boxes[n26 * 5 + 3] = dataInputStream.readShort();
                    boxes[n26 * 5 + 4] = dataInputStream.readInt();
                }
                final short countA = dataInputStream.readShort();
                // Three ints per entry: two shorts, then a full int; the next table uses the same
                // layout.
                ints3a = new int[countA * 3];
                for (int n32 = 0; n32 < countA; ++n32) {
                    ints3a[n32 * 3] = dataInputStream.readShort();
                    ints3a[n32 * 3 + 1] = dataInputStream.readShort();
                    ints3a[n32 * 3 + 2] = dataInputStream.readInt();
                }
                final short countB = dataInputStream.readShort();
                ints3b = new int[countB * 3];
                for (int n36 = 0; n36 < countB; ++n36) {
                    ints3b[n36 * 3] = dataInputStream.readShort();
                    ints3b[n36 * 3 + 1] = dataInputStream.readShort();
                    ints3b[n36 * 3 + 2] = dataInputStream.readInt();
                }
                final short boxCount2 = dataInputStream.readShort();
                // Same five-slot layout as the earlier box table.
                boxes2 = new int[boxCount2 * 5];
                for (int n40 = 0; n40 < boxCount2; ++n40) {
                    boxes2[n40 * 5] = dataInputStream.readShort();
                    boxes2[n40 * 5 + 1] = dataInputStream.readShort();
                    boxes2[n40 * 5 + 2] = dataInputStream.readShort();
                    boxes2[n40 * 5 + 3] = dataInputStream.readShort();
                    boxes2[n40 * 5 + 4] = dataInputStream.readInt();
                }
                final short extraCount = dataInputStream.readShort();
                // Two shorts per entry; this is the last table read.
                extraPairs = new short[extraCount << 1];
                for (int n46 = 0; n46 < extraCount; ++n46) {
                    extraPairs[n46 << 1] = dataInputStream.readShort();
                    extraPairs[(n46 << 1) + 1] = dataInputStream.readShort();
                }
            }
            catch (Exception ex) {
                throw ex;
            }
            finally {
                // The finally block runs on both success and failure, so the resource stream is
                // always closed.
                dataInputStream.close();
            }
            // Fields are assigned only after every table has been read, so a failed parse throws
            // instead of returning a partly filled object.
            animationData.sequenceRanges = array;
            animationData.frames = array2;
            animationData.cellCommandRanges = frameRanges;
            animationData.commands = frameParts;
            animationData.cells = partQuads;
            animationData.arcs = boxes;
            animationData.lines = ints3a;
            animationData.rects = ints3b;
            animationData.roundRects = boxes2;
            animationData.cellBounds = extraPairs;
            return animationData;
        }
        catch (Throwable thrown) {
            // rethrowUnchecked throws the Throwable itself, so this throw is never reached; it
            // only tells the compiler the method ends here.
            throw rethrowUnchecked(thrown);
        }
    }
    
    /**
     * Layout: a short line height, a short glyph count n, then n records of seven shorts in the
     * order charCodes, originX, originY, advance, glyphHeight, offsetX, offsetY. Closing the
     * wrapper also closes the caller's stream.
     */
    private void readGlyphs(final InputStream inputStream) throws IOException {
        final DataInputStream dataInputStream = new DataInputStream(inputStream);
        this.lineHeight = dataInputStream.readShort();
        final int n = dataInputStream.readShort();
        this.charCodes = new short[n];
        this.originX = new short[n];
        this.originY = new short[n];
        this.advance = new short[n];
        this.glyphHeight = new short[n];
        this.offsetX = new short[n];
        this.offsetY = new short[n];
        for (short n2 = 0; n2 < n; ++n2) {
            this.charCodes[n2] = dataInputStream.readShort();
            this.originX[n2] = dataInputStream.readShort();
            this.originY[n2] = dataInputStream.readShort();
            this.advance[n2] = dataInputStream.readShort();
            this.glyphHeight[n2] = dataInputStream.readShort();
            this.offsetX[n2] = dataInputStream.readShort();
            this.offsetY[n2] = dataInputStream.readShort();
        }
        dataInputStream.close();
    }
    
    public final int getLineHeight() {
        return this.lineHeight;
    }
    
    /**
     * Adds advance plus offsetX for every character, then one pixel of spacing between each pair
     * of neighbours. Example: advances 5 and 6 with offsets 0 and 1 give 5 + 0 + 6 + 1 + 1 = 13.
     * An empty string yields -1.
     */
    public final int stringWidth(final String s) {
        int n = 0;
        for (int i = 0; i < s.length(); ++i) {
            final int indexOf = this.indexOf(s.charAt(i));
            n += this.advance[indexOf] + this.offsetX[indexOf];
        }
        return 1 * (s.length() - 1) + n;
    }
    
    /**
     * n and n2 are the anchor point, and n3 holds Graphics anchor bits. HCENTER (0x1) or RIGHT
     * (0x8) shifts the text left by half or all of stringWidth. VCENTER (0x2) or BOTTOM (0x20)
     * shifts it up by half or all of lineHeight. With none of these bits the point is the
     * top-left. The caller's clip is saved first because each glyph narrows it.
     */
    public final void drawString(final Graphics graphics, final String s, final int n, final int n2, final int n3) {
        final int clipX = graphics.getClipX();
        final int clipY = graphics.getClipY();
        final int clipWidth = graphics.getClipWidth();
        final int clipHeight = graphics.getClipHeight();
        int n4 = 0;
        int n5 = 0;
        if ((n3 & 0x1) != 0x0) {
            // Unary minus applies before the division, so a width of 13 gives -13 / 2 = -6.
            n4 = -this.stringWidth(s) / 2;
        }
        else if ((n3 & 0x8) != 0x0) {
            n4 = -this.stringWidth(s);
        }
        if ((n3 & 0x2) != 0x0) {
            n5 = -(this.lineHeight / 2);
        }
        else if ((n3 & 0x20) != 0x0) {
            n5 = -this.lineHeight;
        }
        for (int i = 0; i < s.length(); ++i) {
            final int indexOf = this.indexOf(s.charAt(i));
            final short n6 = this.originX[indexOf];
            final short n7 = this.originY[indexOf];
            final short n8 = this.advance[indexOf];
            final short n9 = this.glyphHeight[indexOf];
            // Sheet position that puts the glyph's corner (originX, originY) on the clip box's
            // corner.
            final int n10 = n - n6 + this.offsetX[indexOf] + n4;
            final int n11 = n2 - n7 + this.offsetY[indexOf] + n5;
            // clipRect intersects with the current clip, so a glyph never draws outside the
            // caller's clip; the box is advance wide and glyphHeight tall.
            graphics.clipRect(n + this.offsetX[indexOf] + n4, n2 + this.offsetY[indexOf] + n5, n8, n9);
            // 20 is TOP | LEFT, so the sheet's top-left corner is placed at (n10, n11).
            QbloxCanvas.drawImage(graphics, this.sheetIndex, n10, n11, 20);
            // The pen step matches stringWidth's spacing: advance, plus offsetX, plus one pixel.
            n4 += this.advance[indexOf] + 1 + this.offsetX[indexOf];
            // Restoring the saved clip after each glyph stops the next clipRect from intersecting
            // with this glyph's box.
            graphics.setClip(clipX, clipY, clipWidth, clipHeight);
        }
    }
    
    /**
     * Height of the '0' glyph, or of glyph 0 if the font has no '0'.
     */
    public final int getZeroHeight() {
        return this.glyphHeight[this.indexOf('0')];
    }
    
    /**
     * Vertical offset of the '0' glyph, with the same fallback to glyph 0.
     */
    public final int getZeroBearingY() {
        return this.offsetY[this.indexOf('0')];
    }
    
    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(final Throwable thrown) throws T {
        // Erasure makes the cast to T unchecked at run time, so the original Throwable propagates
        // unchanged; the RuntimeException return type only lets callers write throw.
        throw (T) thrown;
    }
}
