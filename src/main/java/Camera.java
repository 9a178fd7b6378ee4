import javax.microedition.lcdui.Graphics;

/**
 * The tile map of the level and the view onto it. Tiles are shorts: a value below voidTile is
 * solid (wall or floor), a value above it is passable (air). voidTile itself never appears in a
 * map. Cells outside the map read as solid, so sprites land at the bottom and shots stop at the
 * edges.
 */
public class Camera {
    static int tileWidth = 16;
    static int tileHeight = 16;
    static short voidTile = 10;
    static short solidTile = 1;
    static short airTile = 11;

    // View origin in world px, and view size in px.
    static int cameraX;
    static int cameraY;
    static int viewWidth;
    static int viewHeight;

    // Map size in px.
    static int worldWidth;
    static int worldHeight;

    // tiles[row][col]
    short[][] tiles;
    int cols;
    int rows;

    public Camera(short[][] tiles) {
        this.tiles = tiles;
        rows = tiles.length;
        cols = tiles[0].length;
        worldWidth = cols * tileWidth;
        worldHeight = rows * tileHeight;
    }

    public short tileAtCell(int col, int row) {
        if (col < 0 || row < 0 || col >= cols || row >= rows) {
            return solidTile;
        }
        return tiles[row][col];
    }

    public short tileAtPixel(int x, int y) {
        // Truncating division, as Sprite computes its cells (-5 / 16 == 0).
        return tileAtCell(x / tileWidth, y / tileHeight);
    }

    /** Centres the view on (x, y), kept inside the world. */
    public void lookAt(int x, int y) {
        cameraX = clamp(x - viewWidth / 2, worldWidth - viewWidth);
        cameraY = clamp(y - viewHeight / 2, worldHeight - viewHeight);
    }

    /**
     * Moves the view towards the one centred on (x, y) by at most step px on each axis. Returns
     * true once it is there.
     */
    public boolean panTo(int x, int y, int step) {
        int tx = clamp(x - viewWidth / 2, worldWidth - viewWidth);
        int ty = clamp(y - viewHeight / 2, worldHeight - viewHeight);
        cameraX = approach(cameraX, tx, step);
        cameraY = approach(cameraY, ty, step);
        return cameraX == tx && cameraY == ty;
    }

    private static int clamp(int v, int max) {
        if (v > max) {
            v = max;
        }
        if (v < 0) {
            v = 0;
        }
        return v;
    }

    private static int approach(int v, int target, int step) {
        if (v < target) {
            return Math.min(v + step, target);
        }
        return Math.max(v - step, target);
    }

    /** Draws the visible tiles as filled rects; the graphics origin is the view's top-left. */
    public void draw(Graphics g) {
        int c0 = cameraX / tileWidth;
        int r0 = cameraY / tileHeight;
        int c1 = (cameraX + viewWidth - 1) / tileWidth;
        int r1 = (cameraY + viewHeight - 1) / tileHeight;
        for (int r = r0; r <= r1; r++) {
            for (int c = c0; c <= c1; c++) {
                int x = c * tileWidth - cameraX;
                int y = r * tileHeight - cameraY;
                if (tileAtCell(c, r) < voidTile) {
                    g.setColor(0x6b4f2a);
                    g.fillRect(x, y, tileWidth, tileHeight);
                    g.setColor(0x8a6a3c);
                    g.drawRect(x, y, tileWidth - 1, tileHeight - 1);
                }
            }
        }
    }
}
