/*
 * Shows a scrollable text panel: a frame built from sprite pieces, a tiled grid of cells sized to
 * the text up to 512 pixels high, and text laid out in rows and columns that scrolls inside a clip
 * rectangle. The constructor needs ResourceLoader.instance to already hold fonts 60 and 59 and
 * sprites 47 and 37. setText breaks the string into the cellTexts grid, sizes the panel, centres
 * it on the canvas and computes the clip and scroll range. addImage calls after that register
 * images for "\i" markers in order. scrollUp and scrollDown move scrollOffset between 0 and
 * minScrollOffset, and paint draws from the positions setText stored.
 */
import javax.microedition.lcdui.Graphics;

public final class ScrollText {

    private int column;

    /**
     * After setText, this is the number of rows in use; paint walks that many rows of each column.
     */
    private int row;

    private int rowCount;

    private int itemCount;

    /**
     * Zero shows the first line; more negative values shift the text up, never past
     * minScrollOffset.
     */
    private int scrollOffset;

    /**
     * Zero or negative: the farthest the text can scroll, reached when its end becomes visible.
     */
    private int minScrollOffset;

    private int gridHeight;

    private boolean atTop;

    private boolean atBottom;

    private int maxRows;

    private int columnCount;

    private String[][] cellTexts;

    private int[] clipBounds;

    private int[][] columnSpecs;

    private int[][] columnPositions;

    private int[] imageIds;

    private BitmapFont font;

    private BitmapFont headerFont;

    private SceneItem frame;

    private SceneItem topBorder;

    private SceneItem title;

    SceneItem rightScroll;

    private SceneItem scrollIndicator;

    SceneItem bottomBorder;

    private SceneItem footer;

    private SceneItem leftScroll;

    private SceneItem cell;

    SceneItem leftLabel;

    SceneItem rightLabel;

    private SceneItem headerText;

    private int gridColumns;

    private int gridWidth;

    public ScrollText() {
        maxRows = 300;
        columnCount = GameConstants.levelCount;
        cellTexts = new String[maxRows][columnCount];
        clipBounds = new int[4];
        columnSpecs = GameConstants.stageSizes;
        columnPositions = new int[columnCount + 1][2];
        imageIds = new int[20];
        font = ResourceLoader.instance.getFont(60);
        headerFont = ResourceLoader.instance.getFont(59);

        AnimationData sprites = ResourceLoader.instance.getSprite(47);
        AnimationData labelSprites = ResourceLoader.instance.getSprite(37);
        frame = SceneItem.createSprite(sprites, 0, 0, 0);
        topBorder = SceneItem.createSprite(sprites, 1, 0, 0);
        title = SceneItem.createSprite(sprites, 2, 0, 0);
        rightScroll = SceneItem.createSprite(sprites, 3, 0, 0);
        scrollIndicator = SceneItem.createSprite(sprites, 4, 0, 0);
        bottomBorder = SceneItem.createSprite(sprites, 5, 0, 0);
        footer = SceneItem.createSprite(sprites, 6, 0, 0);
        leftScroll = SceneItem.createSprite(sprites, 7, 0, 0);
        cell = SceneItem.createSprite(sprites, 8, 0, 0);
        leftLabel = SceneItem.createSprite(labelSprites, 2, 0, 0);
        rightLabel = SceneItem.createSprite(labelSprites, 3, 0, 0);
        headerText = SceneItem.createText("", headerFont, 0, 0, 17);
        // Counts the whole cells that fit in 288 pixels after the two side pieces. With sides 16
        // wide and a 32-pixel cell, (288 - 32) / 32 = 8 columns, and gridWidth = 8 * 32 + 32 =
        // 288.
        gridColumns = (288 - (leftScroll.getBounds()[2] + rightScroll.getBounds()[2])) / cell.getBounds()[2];
        gridWidth = gridColumns * cell.getBounds()[2] + leftScroll.getBounds()[2] + rightScroll.getBounds()[2];
        layoutGrid(512);
        computeCellPositions();
    }

    /**
     * Fits whole cell rows between the top and bottom borders, capping the panel at 512 pixels. If
     * the result is shorter than requested and one more row fits under 512, a row is added, so the
     * panel rounds up. For 300 requested, 20-pixel borders and 32-pixel cells, (300 - 40) / 32 = 8
     * rows give 296, and a ninth row gives 328.
     */
    private void layoutGrid(int height) {
        if (height > 512) {
            atBottom = true;
            height = 512;
        }
        rowCount = (height - (topBorder.getBounds()[3] + bottomBorder.getBounds()[3])) / cell.getBounds()[3];
        gridHeight = rowCount * cell.getBounds()[3] + topBorder.getBounds()[3] + bottomBorder.getBounds()[3];
        if (gridHeight < height && gridHeight < 512 && gridHeight + cell.getBounds()[3] <= 512) {
            gridHeight += cell.getBounds()[3];
            rowCount++;
        }
    }

    /**
     * Column i starts at the sum of the earlier columns' widths, each width a percentage of
     * gridWidth from columnSpecs[i][0]. A column aligned TOP | LEFT draws at its start; any other
     * alignment draws at half its width. With two 50 percent columns and gridWidth 288, the starts
     * are 0 and 144, and a centred column draws 72 in. Exceptions, such as specs shorter than
     * columnCount, are swallowed and leave the remaining entries as they were.
     */
    private void computeCellPositions() {
        try {
            columnPositions[0][0] = 0;
            for (int i = 1; i < columnPositions.length; i++) {
                columnPositions[i][0] = columnPositions[i - 1][0] + gridWidth * columnSpecs[i - 1][0] / 100;
                if (columnSpecs[i - 1][1] == (Graphics.TOP | Graphics.LEFT)) {
                    columnPositions[i - 1][1] = 0;
                } else {
                    columnPositions[i - 1][1] = gridWidth * columnSpecs[i - 1][0] / 100 / 2;
                }
            }
        } catch (Exception ex) {
        }
    }

    /**
     * atTop becomes true once the text has moved up from its start, and atBottom while more text
     * remains below. leftLabel and rightLabel show those two states.
     */
    private void updateEdgeFlags() {
        atTop = scrollOffset < 0;
        atBottom = scrollOffset > minScrollOffset;
        leftLabel.visible = atTop;
        rightLabel.visible = atBottom;
    }

    public final void scrollUp() {
        // Moves the text down one line, clamped so it never passes its starting position.
        scrollOffset += font.lineHeight;
        if (scrollOffset > 0) {
            scrollOffset = 0;
        }
        updateEdgeFlags();
    }

    /**
     * Each call supplies the image for the next "\i" marker in paint order. It lowers the scroll
     * limit by the image height plus one line, the space paint adds beyond the marker's counted
     * row. It must follow setText, which resets itemCount and recomputes minScrollOffset; only 20
     * ids fit.
     */
    public final void addImage(int imageId) {
        imageIds[itemCount] = imageId;
        itemCount++;
        minScrollOffset -= QbloxCanvas.imageHeight(imageId) + font.lineHeight;
    }

    public final void setText(String text) {
        scrollOffset = 0;
        row = 0;
        column = 0;
        itemCount = 0;
        for (int i = 0; i < cellTexts.length; i++) {
            for (int j = 0; j < cellTexts[i].length; j++) {
                cellTexts[i][j] = null;
            }
        }
        int maxWidth = cell.getBounds()[2] * gridColumns - 10;
        String[] tokens = Util.split(text);
        int i = 0;
        // Tokens are literal backslash sequences. "\n" starts a new row at column 0 and "\t" moves
        // to the next column. "\i" leaves an empty row, stores the marker on its own row and
        // continues below it. Other tokens join the current cell with a space while the result
        // stays narrower than maxWidth, and otherwise wrap to column 0 of the next row.
        while (i < tokens.length) {
            String token = tokens[i];
            if (token.equals("\\n")) {
                row++;
                column = 0;
            } else if (token.equals("\\t")) {
                column++;
            } else {
                if (token.equals("\\i")) {
                    row++;
                    cellTexts[row][column] = token;
                    row++;
                    column = 0;
                } else if (cellTexts[row][column] == null) {
                    cellTexts[row][column] = token;
                } else if (font.stringWidth(new StringBuffer().append(cellTexts[row][column]).append(" ").append(token).toString()) < maxWidth) {
                    cellTexts[row][column] = new StringBuffer().append(cellTexts[row][column]).append(" ").append(token).toString();
                } else {
                    row++;
                    column = 0;
                    cellTexts[row][column] = token;
                }
            }
            i++;
        }
        // Turns row into a count of used rows, except after a trailing "\n ", where the newline
        // already opened an empty row.
        row++;
        if (text.endsWith("\\n ")) {
            row--;
        }
        // Fixed vertical space around the text: borders, header, both labels and their gaps. The
        // text height is added to this to size the panel.
        i = topBorder.getBounds()[3] + 10 + headerText.getBounds()[3] + 10;
        i += leftLabel.getBounds()[3] + 5 + (bottomBorder.getBounds()[3] + 5 + rightLabel.getBounds()[3] + 5);
        int textHeight = row * font.lineHeight;
        atTop = false;
        atBottom = false;
        layoutGrid(i + textHeight);
        // Centres the panel on the canvas; every other piece is placed relative to frame, footer
        // or the labels.
        int screenX = (QbloxCanvas.getInstance().getWidth() - gridWidth) / 2;
        int screenY = (QbloxCanvas.getInstance().getHeight() - gridHeight) / 2;
        frame.setPosition(screenX, screenY);
        topBorder.setY(screenY);
        title.setPosition(frame.getRight() + gridColumns * cell.getBounds()[2], screenY);
        leftScroll.setX(screenX);
        rightScroll.setX(title.x);
        footer.setPosition(screenX, screenY + gridHeight - footer.getBounds()[3]);
        bottomBorder.setY(footer.getBounds()[1]);
        scrollIndicator.setPosition(title.getBounds()[0], footer.getBounds()[1]);
        headerText.setX(QbloxCanvas.getInstance().getWidth() / 2);
        headerText.setY(topBorder.getBottom() + 10);
        leftLabel.setX(frame.getBounds()[0] + gridWidth / 2);
        leftLabel.setY(headerText.getBottom() + 10 - leftLabel.offsets[1]);
        rightLabel.setX(leftLabel.x);
        rightLabel.setY(bottomBorder.getBounds()[1] - 5 - rightLabel.offsets[3] - rightLabel.offsets[1]);
        clipBounds[0] = frame.getRight() + 5;
        clipBounds[1] = leftLabel.getBottom() + 5;
        clipBounds[2] = gridWidth - (leftScroll.getBounds()[2] + 10 + rightScroll.getBounds()[2]);
        clipBounds[3] = rightLabel.getBounds()[1] - leftLabel.getBottom() - 10;
        // Cuts the clip height to whole lines: 105 with 12-pixel lines gives 96.
        clipBounds[3] = clipBounds[3] / font.lineHeight * font.lineHeight;
        // Negative only when the text is taller than the clip: 20 lines of 12 pixels in a 96-pixel
        // clip give 96 - 240 = -144.
        minScrollOffset = Math.min(clipBounds[3] - textHeight, 0);
        leftLabel.visible = atTop;
        rightLabel.visible = atBottom;
        updateEdgeFlags();
    }

    public final void paint(Graphics g) {
        frame.paint(g);
        title.paint(g);
        footer.paint(g);
        scrollIndicator.paint(g);
        // frame serves as the top-left corner; the border, side and cell sprites are each moved
        // and painted repeatedly, once per column or row.
        for (int i = 0; i < gridColumns; i++) {
            topBorder.setX(frame.getRight() + topBorder.getBounds()[2] * i);
            bottomBorder.setX(topBorder.x);
            topBorder.paint(g);
            bottomBorder.paint(g);
        }
        for (int i = 0; i < rowCount; i++) {
            leftScroll.setY(frame.getBottom() + leftScroll.getBounds()[3] * i);
            rightScroll.setY(leftScroll.y);
            leftScroll.paint(g);
            rightScroll.paint(g);
        }
        for (int i = 0; i < rowCount; i++) {
            cell.setY(frame.getBottom() + cell.getBounds()[3] * i);
            for (int j = 0; j < gridColumns; j++) {
                cell.setX(frame.getRight() + cell.getBounds()[2] * j);
                cell.paint(g);
            }
        }
        leftLabel.paint(g);
        rightLabel.paint(g);

        // Save current clip and set scroll text region
        int savedClipX = g.getClipX();
        int savedClipY = g.getClipY();
        int savedClipW = g.getClipWidth();
        int savedClipH = g.getClipHeight();
        // The clip keeps scrolled text inside the panel; the old clip is restored afterwards so
        // later drawing is unaffected.
        g.setClip(clipBounds[0], clipBounds[1], clipBounds[2], clipBounds[3]);

        // Draw scrolling text columns
        int imgIndex = 0;
        int clipX = clipBounds[0];
        int clipY = clipBounds[1] + scrollOffset;

        for (int col = 0; col < columnCount; col++) {
            int drawX = clipX + columnPositions[col][0] + columnPositions[col][1];
            int drawY = clipY;

            for (int row = 0; row < this.row; row++) {
                if (cellTexts[row][col] != null) {
                    if (cellTexts[row][col].equals("\\i")) {
                        // imgIndex runs across all columns in the order markers are met. A marker
                        // whose id is not positive advances nothing.
                        if (imageIds[imgIndex] > 0) {
                            drawY += font.lineHeight;
                            QbloxCanvas.drawImage(g, imageIds[imgIndex], drawX, drawY, Graphics.TOP | Graphics.LEFT);
                            drawY += QbloxCanvas.imageHeight(imageIds[imgIndex]) + font.lineHeight;
                            imgIndex++;
                        }
                        // An image cell moves the cursor by its own height only
                        continue;
                    } else {
                        font.drawString(g, cellTexts[row][col], drawX, drawY, columnSpecs[col][1]);
                    }
                }
                drawY += font.lineHeight;
            }
        }

        // Restore clip
        g.setClip(savedClipX, savedClipY, savedClipW, savedClipH);

        // Draw header
        if (headerText != null) {
            headerText.paint(g);
        }
    }

    /**
     * Replaces the column layout and discards any laid-out text; setText must be called again to
     * fill the new grid.
     */
    public final void setData(int[][] specs, int colCount) {
        columnSpecs = specs;
        columnCount = colCount;
        columnPositions = new int[columnCount + 1][2];
        cellTexts = new String[maxRows][columnCount];
        computeCellPositions();
    }

    public final void scrollDown() {
        scrollOffset -= font.lineHeight;
        if (scrollOffset < minScrollOffset) {
            scrollOffset = minScrollOffset;
        }
        updateEdgeFlags();
    }

    public final void setHeader(String text) {
        // headerText is anchored TOP | HCENTER (17), so the new width re-centres it on the middle
        // of the canvas.
        headerText.setText(text);
    }

}
