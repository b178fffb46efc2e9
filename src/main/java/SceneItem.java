/*
 * Represents one positioned drawable: an image tile, an animated sprite, one line of bitmap-font
 * text or a block of text lines, chosen by kind 0 to 3 through the four factory methods. Each item
 * keeps x and y as its anchor point. offsets[0] and offsets[1] shift from that point to the
 * top-left corner, and offsets[2] and offsets[3] hold width and height. Setters that change size
 * re-measure and call computeAnchor so getBounds, getRight and getBottom stay consistent. For
 * sprites, setX and setY also move the sprite itself.
 */
import javax.microedition.lcdui.Graphics;

public final class SceneItem {

    int id;

    private int columns;

    private int rows;

    private int anchor;

    private int tile;

    BitmapFont itemFont;

    private String text;

    OffsetSprite sprite;

    private String[] lines;

    int[] offsets;

    /**
     * Reused by every getBounds call, so a caller that keeps the returned array sees it change on
     * the next call.
     */
    private int[] bounds;

    private int kind;

    boolean visible;

    int x;

    int y;

    private SceneItem(int kind, int x, int y) {
        offsets = new int[4];
        bounds = new int[4];
        this.kind = kind;
        visible = true;
        this.x = x;
        this.y = y;
    }

    /**
     * Rows and columns stay 1, so paint steps by the full image size and draws the tile once over
     * its bounds.
     */
    public static SceneItem createTile(int tile, int x, int y, int anchor) {
        SceneItem item = new SceneItem(0, x, y);
        item.tile = tile;
        item.anchor = anchor;
        item.rows = 1;
        item.columns = 1;
        item.offsets[2] = QbloxCanvas.imageWidth(tile);
        item.offsets[3] = QbloxCanvas.imageHeight(tile);
        item.computeAnchor();
        return item;
    }

    public static SceneItem createText(String text, BitmapFont font, int x, int y, int anchor) {
        SceneItem item = new SceneItem(2, x, y);
        item.itemFont = font;
        item.text = text;
        item.anchor = anchor;
        item.offsets[2] = font.stringWidth(text);
        item.offsets[3] = font.lineHeight;
        item.computeAnchor();
        return item;
    }

    /**
     * The sprite's offsetX and offsetY follow the item's position. Size is copied from the
     * sprite's bounds only if the current cell has at least one command whose code byte equals 15;
     * otherwise offsets stay zero and the item reports an empty box at x, y.
     */
    public static SceneItem createSprite(AnimationData anim, int sequence, int x, int y) {
        SceneItem item = new SceneItem(1, x, y);
        item.sprite = new OffsetSprite(anim, x, x);
        item.sprite.offsetX = x;
        item.sprite.offsetY = y;
        if (sequence >= 0) {
            item.sprite.setSequence(sequence);
        }
        int cellStart = item.sprite.data.cellCommandRanges[item.sprite.cellIndex * 2];
        int cellEnd = item.sprite.data.cellCommandRanges[item.sprite.cellIndex * 2 + 1];
        int count = 0;
        // Each entry spans four values; the last one holds the code
        for (int i = cellStart; i < cellEnd; i += 4) {
            if ((byte) item.sprite.data.commands[i + 3] == 15) {
                count++;
            }
        }
        if (count > 0) {
            item.offsets[0] = item.sprite.getBounds()[0];
            item.offsets[1] = item.sprite.getBounds()[1];
            item.offsets[2] = item.sprite.getBounds()[2];
            item.offsets[3] = item.sprite.getBounds()[3];
        }
        return item;
    }

    public static SceneItem createLines(String[] lines, BitmapFont font, int x, int y, int anchor) {
        SceneItem item = new SceneItem(3, x, y);
        item.lines = lines;
        item.itemFont = font;
        item.anchor = anchor;
        item.measureLines();
        item.computeAnchor();
        return item;
    }

    /**
     * Tests the MIDP Graphics bits HCENTER (1), RIGHT (8), VCENTER (2) and BOTTOM (32). For a
     * width of 40, HCENTER gives offsets[0] = -20 and RIGHT gives -40. When neither bit of an axis
     * is set, that offset is left as it was, which for a new item is zero and puts the anchor at
     * the left or top edge.
     */
    private void computeAnchor() {
        if ((anchor & 1) != 0) {
            offsets[0] = -offsets[2] / 2;
        } else if ((anchor & 8) != 0) {
            offsets[0] = -offsets[2];
        }
        if ((anchor & 2) != 0) {
            offsets[1] = -offsets[3] / 2;
        } else if ((anchor & 32) != 0) {
            offsets[1] = -offsets[3];
        }
    }

    /**
     * Width becomes the larger of its current value and each line's width. Height is line count
     * times line height, so 3 lines of 12 pixels give 36.
     */
    private void measureLines() {
        for (int i = 0; i < lines.length; i++) {
            int w = itemFont.stringWidth(lines[i]);
            if (w > offsets[2]) {
                offsets[2] = w;
            }
        }
        offsets[3] = lines.length * itemFont.lineHeight;
    }

    public final int getX() {
        return x;
    }

    public final void animate() {
        switch (kind) {
            case 1:
                sprite.advance();
                break;
            default:
                break;
        }
    }

    public final void setTile(int tile) {
        this.tile = tile;
        offsets[2] = QbloxCanvas.imageWidth(this.tile);
        offsets[3] = QbloxCanvas.imageHeight(this.tile);
        computeAnchor();
    }

    public final void setPosition(int x, int y) {
        setX(x);
        setY(y);
    }

    public final void setFont(BitmapFont font) {
        itemFont = font;
        offsets[2] = font.stringWidth(text);
        offsets[3] = font.lineHeight;
        computeAnchor();
    }

    /**
     * Only the width is re-measured; the height from the font set earlier is kept.
     */
    public final void setText(String s) {
        text = s;
        offsets[2] = itemFont.stringWidth(text);
        computeAnchor();
    }

    public final void paint(Graphics g) {
        if (visible) {
            switch (kind) {
                case 0: // fill with tiles
                    {
                        // The step is the bounds size divided by columns and rows, both 1 as
                        // created, so each loop runs once.
                        int tw = getBounds()[2] / columns;
                        int th = getBounds()[3] / rows;
                        for (int ty = getBounds()[1]; ty < getBottom(); ty += th) {
                            for (int tx = getBounds()[0]; tx < getRight(); tx += tw) {
                                QbloxCanvas.drawImage(g, tile, tx, ty, Graphics.TOP | Graphics.LEFT);
                            }
                        }
                    }
                    break;
                case 1: // animated sprite
                    sprite.paint(g);
                    break;
                case 2: // text
                    // The font receives the raw anchor and positions the string itself; offsets
                    // here only shape the reported bounds.
                    itemFont.drawString(g, text, x, y, anchor);
                    break;
                case 3: // multi-line text
                    {
                        BitmapFont f = itemFont;
                        String[] ln = lines;
                        int lx = x;
                        int ly = y;
                        int lanchor = anchor;
                        // Vertical anchoring is applied to the whole block, and the VCENTER and
                        // BOTTOM bits are cleared before each line is drawn downward from the top.
                        // For 4 lines of 10 pixels centred at y = 100, drawing starts at 80.
                        if ((lanchor & 2) != 0) {
                            ly -= (f.lineHeight * ln.length) / 2;
                        } else if ((lanchor & 32) != 0) {
                            ly -= f.lineHeight * ln.length;
                        }
                        for (int j = 0; j < ln.length; j++) {
                            f.drawString(g, ln[j], lx, ly + j * f.lineHeight, lanchor & ~(2 | 32));
                        }
                    }
                    break;
            }
        }
    }

    public final void setVisible(boolean visible) {
        this.visible = visible;
    }

    public final void setLines(String[] lines) {
        this.lines = lines;
        measureLines();
        computeAnchor();
    }

    public final int[] getBounds() {
        bounds[0] = x + offsets[0];
        bounds[1] = y + offsets[1];
        bounds[2] = offsets[2];
        bounds[3] = offsets[3];
        return bounds;
    }

    public final int getRight() {
        return getBounds()[0] + getBounds()[2];
    }

    /**
     * With the bottom-centre anchor, x, y becomes the middle of the bottom edge.
     */
    public final void resetAnchor() {
        anchor = Graphics.BOTTOM | Graphics.HCENTER;
        computeAnchor();
    }

    /**
     * Sprites draw from their own offsetX, so it is kept equal to x.
     */
    public final void setX(int x) {
        this.x = x;
        if (kind == 1) {
            sprite.offsetX = x;
        }
    }

    public final int getBottom() {
        return getBounds()[1] + getBounds()[3];
    }

    public final void setY(int y) {
        this.y = y;
        if (kind == 1) {
            sprite.offsetY = y;
        }
    }

    public final int getId() {
        return id;
    }

}
