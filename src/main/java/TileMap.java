import javax.microedition.lcdui.Graphics;

/**
 * Draws a grid of tile indices through a viewport; negative indices are left blank.
 */
public final class TileMap {

    private SpriteSheet tileSet;
    private byte[][] tiles;
    private int tileWidth;
    private int tileHeight;
    private int cols, rows;
    private int viewX, viewY;
    private int viewW, viewH;

    public TileMap(String sheetPath, byte[][] tiles, int viewWidth, int viewHeight) throws Exception {
        // Needs at least one row, all as wide as row 0.
        this.cols = tiles[0].length;
        this.rows = tiles.length;
        this.tileSet = new SpriteSheet(sheetPath);
        // Tile size comes from frame 0 of the sheet.
        this.tileWidth = tileSet.getWidth(0);
        this.tileHeight= tileSet.getHeight(0);
        this.viewW = viewWidth;
        this.viewH = viewHeight;
        this.tiles = tiles;
    }

    public final void setView(int x, int y) {
        viewX = x;
        viewY = y;
        clampView();
    }

    public final int getViewX() {
        return viewX;
    }

    public final int getViewY() {
        return viewY;
    }

    public final int getTileWidth() {
        return tileWidth;
    }

    public final int getTileHeight() {
        return tileHeight;
    }

    public final int getMapWidth() {
        return cols * tileWidth;
    }

    public final int getMapHeight() {
        return rows * tileHeight;
    }

    /**
     * The view stays one pixel short of the far edge. With a 160-wide map and a 100-wide view,
     * viewX ranges over 0 to 59; a map no larger than the view is drawn from 0.
     */
    private void clampView() {
        if (viewX < 0) {
            viewX = 0;
        } else {
            int limit = getMapWidth() - viewW;
            if (viewX >= limit) {
                viewX = Math.max(limit - 1, 0);
            }
        }
        if (viewY < 0) {
            viewY = 0;
        } else {
            int limit = getMapHeight() - viewH;
            if (viewY >= limit) {
                viewY = Math.max(limit - 1, 0);
            }
        }
    }

    public final void paint(Graphics g) {
        int startCol = viewX / tileWidth;
        int startRow = viewY / tileHeight;
        // Includes the partly visible last tile, and stops at the last column and row of a map
        // that does not fill the view, so the array is never read past its end.
        int endCol = Math.min((viewX + viewW) / tileWidth, cols - 1);
        int endRow = Math.min((viewY + viewH) / tileHeight, rows - 1);
        // Negative offset shifts the first tile left by the part scrolled past, for example viewX
        // 37 with 16-wide tiles gives -5.
        int baseX = -(viewX % tileWidth);
        int baseY = -(viewY % tileHeight);

        int destY = baseY;
        for (int row = startRow; row <= endRow; row++) {
            int destX = baseX;
            for (int col = startCol; col <= endCol; col++) {
                byte tile = tiles[row][col];
                if (tile >= 0) {
                    tileSet.draw(g, tile, destX, destY, Graphics.TOP | Graphics.LEFT, 0);
                }
                destX += tileWidth;
            }
            destY += tileHeight;
        }
    }

}
