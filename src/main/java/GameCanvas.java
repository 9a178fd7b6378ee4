import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;

/**
 * The game screen: the frame loop, the keys, the level and its drawing.
 *
 * A frame is one call of tick(): the thread started by start() calls it every FRAME_MS and then
 * repaints. tick() reads the keys latched since the last frame, runs the game (or the intro) and
 * draws the whole frame into an off-screen buffer; paint() only shows that buffer. Tests stop the
 * loop (stop(), or the MIDlet's pauseApp) and then call keyPressed/keyReleased and tick()
 * themselves.
 */
public class GameCanvas extends Canvas implements Runnable {
    /** The one canvas; Sprite captures it at class init, so it is set before any Sprite exists. */
    static GameCanvas instance;
    /** true = normal item use (see Sprite.useItem). */
    static boolean normalItemUse = true;
    /** Intro scene selector: 1 = C, 2 = D, 3 = B, 0 = A. */
    static int introScene;
    /** What showPanel shows when Cathy changes mode. */
    static Object panelContent = "mode";

    static final int FRAME_MS = 80;
    static final int HUD_HEIGHT = 14;
    static final String LEVEL_FILE = "/level1.txt";
    static final String[] NAMES = {"Alice", "Cathy", "Jane"};
    static final int[] PICKUP_COLORS = {0xff4080, 0xffff00, 0xffd000, 0xff0000, 0x00ffff, 0xffffff};

    // Transforms: the project's Sprite shadows lcdui.game.Sprite, so the numbers are written out.
    int flipMode = 2;   // TRANS_MIRROR
    int verticalShotTransform = 6;   // TRANS_ROT270
    int ceilingImpactTransform = 6;  // TRANS_ROT270

    // Door sequence.
    boolean isMoving;
    int doorStartFrame;
    int frameCounter;
    int targetX;
    int targetY;

    int animPhase;
    int gameState;
    int highlightTimer;
    int framesSinceHit = 1000;
    int flashTimer = 1000;
    int dashCompleted;

    // Intro scene A: the box's and the mushroom's positions.
    int boxX;
    int boxY;
    int mushroomX;
    int mushroomY;
    boolean mushroomShown;

    int screenWidth;
    int screenHeight;
    int pickupWidth = 16;   // pickup box
    int pickupHeight = 16;
    int lockWidth = 32;     // lock area
    int lockHeight = 32;
    int railWidth = 32;     // rails are not used by this level
    int railFootOffset = 0;

    // Level arrays.
    int[][] blocks;
    int[][] crates;
    int[][] platforms;
    int[][] beams;
    int[][] updrafts;
    int[][] pickups;
    int[][] locks;
    int[][] hazards;
    int[][] arrows;
    int[][] levers;
    int[][] doors;
    int[][] talkSpots;
    int[][] rails;

    Sprite[] players;
    Sprite[] npcs;
    Sprite[] shots;
    Camera camera;
    int level;

    /** Where each lift (platform type 1) is heading, in world px. */
    int[] liftTarget;

    Image aliceImage, cathyImage, janeImage, enemyImage;
    Image aliceWinkImage, cathyWinkImage, janeWinkImage;
    Image shotImage, turretImage, largePropImage, spinnerImage, chestShieldImage, overheadShieldImage;
    Image standSmokeImage, rushSmokeImage, fallSmokeImage, jumpSmokeImage, explodeImage;
    Image boxImage, fungusImage, dialogBoxImage, plaintImage, sweatImage, exclaimImage;

    // Keys: game codes 0..16. 15 is the canvas's own item key (*).
    static final int KEYS = 17;
    static final int ITEM_KEY = 15;
    static final int TAP_WINDOW = 6;   // frames between the presses of a double tap
    boolean[] held = new boolean[KEYS];
    boolean[] pending = new boolean[KEYS];
    boolean[] fresh = new boolean[KEYS];
    int[] tapCount = new int[KEYS];
    int[] lastPress = new int[KEYS];
    boolean[] doubleTap = new boolean[KEYS];

    boolean characterDown;
    String dialogText;
    String panelText;
    int panelTimer;

    Image buffer;
    Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    Thread thread;
    boolean running;

    // Intro sprites.
    Sprite introHero;
    Sprite introEnemy;
    Sprite introProp;
    Sprite introShot;
    int introLayer = -1;

    public GameCanvas() {
        instance = this;
        screenWidth = getWidth();
        screenHeight = getHeight();
        buffer = Image.createImage(screenWidth, screenHeight);
        loadImages();
        // The intro plays first (see tickIntro): scene C is layer 1, and scene A, the last, calls
        // initEntities(), which starts the level (gameState 6).
        introScene = 1;
        gameState = 0;
    }

    Image loadImage(String name) {
        PngPalette png = new PngPalette();
        png.loadFromResource("/" + name + ".png");
        return png.toImage();
    }

    void loadImages() {
        aliceImage = loadImage("alice");
        cathyImage = loadImage("cathy");
        janeImage = loadImage("jane");
        enemyImage = loadImage("enemy");
        aliceWinkImage = loadImage("aliceWink");
        cathyWinkImage = loadImage("cathyWink");
        janeWinkImage = loadImage("janeWink");
        shotImage = loadImage("shot");
        turretImage = loadImage("turret");
        largePropImage = loadImage("largeProp");
        spinnerImage = loadImage("spinner");
        chestShieldImage = loadImage("chestShield");
        overheadShieldImage = loadImage("overheadShield");
        standSmokeImage = loadImage("standSmoke");
        rushSmokeImage = loadImage("rushSmoke");
        fallSmokeImage = loadImage("fallSmoke");
        jumpSmokeImage = loadImage("jumpSmoke");
        explodeImage = loadImage("explode");
        boxImage = loadImage("box");
        fungusImage = loadImage("fungus");
        dialogBoxImage = loadImage("dialogBox");
        plaintImage = loadImage("plaint");
        sweatImage = loadImage("sweat");
        exclaimImage = loadImage("exclaim");
    }

    // ------------------------------------------------------------------ loop

    public synchronized void start() {
        if (running) {
            return;
        }
        running = true;
        thread = new Thread(this);
        thread.start();
    }

    public void stop() {
        Thread t;
        synchronized (this) {
            running = false;
            t = thread;
            thread = null;
        }
        if (t != null && t != Thread.currentThread()) {
            try {
                t.join();
            } catch (InterruptedException e) {
            }
        }
    }

    public void run() {
        while (true) {
            long begin = System.currentTimeMillis();
            synchronized (this) {
                if (!running || thread != Thread.currentThread()) {
                    return;
                }
                tick();
            }
            repaint();
            long rest = FRAME_MS - (System.currentTimeMillis() - begin);
            if (rest > 0) {
                try {
                    Thread.sleep(rest);
                } catch (InterruptedException e) {
                }
            }
        }
    }

    /** One frame: latch the keys, run the intro or the game, draw into the buffer. */
    public synchronized void tick() {
        for (int c = 0; c < KEYS; c++) {
            fresh[c] = pending[c];
            pending[c] = false;
        }
        if (gameState != 6) {
            tickIntro();
            return;
        }
        if (dialogText == null) {
            tickGame();
        }
        render();
    }

    void tickGame() {
        frameCounter++;
        // Only the active heroine reads keys. Asking the others too would let the one a key 16
        // switches to read that same fresh press and switch on again within the frame.
        players[Sprite.activeCharacter].handleInput();
        for (int i = 0; i < players.length; i++) {
            players[i].update();
        }
        for (int i = 0; i < npcs.length; i++) {
            npcs[i].update();
        }
        for (int i = 0; i < shots.length; i++) {
            shots[i].update();
        }
        runLevers();
        moveLifts();
        Sprite hero = players[Sprite.activeCharacter];
        if (fresh[ITEM_KEY] && hero.active) {
            hero.useItem();
        }
        followDown();
        hero = players[Sprite.activeCharacter];
        if (isMoving) {
            // Door: pan to the exit, then let the sprite come out.
            if (camera.panTo(targetX, targetY - 16, 24) && frameCounter - doorStartFrame > 4) {
                isMoving = false;
            }
        } else {
            camera.lookAt(hero.posX, hero.posY - 16);
        }
        if (highlightTimer > 0) {
            highlightTimer--;
        }
        if (framesSinceHit < 1000) {
            framesSinceHit++;
        }
        if (flashTimer >= 0 && flashTimer < 1000) {
            flashTimer++;
        }
        if (panelTimer > 0) {
            panelTimer--;
        }
        // A full dash has no further effect here.
        dashCompleted = 0;
    }

    /** A lever's command sends the lift it drives to its top (key up) or bottom (key down). */
    void runLevers() {
        if (levers == null) {
            return;
        }
        for (int l = 0; l < levers.length; l++) {
            if (levers[l][3] != 0) {
                int lift = levers[l][4];
                liftTarget[lift] = levers[l][3] > 0 ? levers[l][5] : levers[l][6];
                levers[l][3] = 0;
            }
        }
    }

    /** Moves each lift 4 px a frame towards its target and carries whoever stands on it. */
    void moveLifts() {
        if (platforms == null) {
            return;
        }
        for (int i = 0; i < platforms.length; i++) {
            if (platforms[i][2] != 1 || platforms[i][1] == liftTarget[i]) {
                continue;
            }
            for (int p = 0; p < players.length; p++) {
                if (players[p].active) {
                    players[p].updateSupport();
                }
            }
            int dy = liftTarget[i] - platforms[i][1];
            if (dy > 4) {
                dy = 4;
            } else if (dy < -4) {
                dy = -4;
            }
            platforms[i][1] += dy;
            for (int p = 0; p < players.length; p++) {
                if (players[p].active && players[p].groundIndex == i) {
                    players[p].snapToSurface(2);
                }
            }
        }
    }

    /** After a death: switch away from a fallen active heroine; restart when all are down. */
    void followDown() {
        if (!characterDown) {
            return;
        }
        boolean dying = false;
        for (int i = 0; i < players.length; i++) {
            if (players[i].active && players[i].hitPoints <= 0) {
                dying = true;
            }
        }
        if (!players[Sprite.activeCharacter].active) {
            // The same hand-over as key 16; when nobody is left to take it, the level restarts.
            players[Sprite.activeCharacter].switchCharacter();
            if (!players[Sprite.activeCharacter].active) {
                initEntities();
                return;
            }
        }
        if (!dying) {
            characterDown = false;
        }
    }

    // ------------------------------------------------------------------ keys

    /** Maps a phone key to a game code, or -1. */
    int gameCode(int keyCode) {
        switch (keyCode) {
            case KEY_NUM4: return 12;
            case KEY_NUM6: return 13;
            case KEY_NUM2: return 10;
            case KEY_NUM8: return 11;
            case KEY_NUM5: return 14;
            case KEY_NUM1: return 1;
            case KEY_NUM3: return 3;
            case KEY_POUND: return 16;
            case KEY_STAR: return ITEM_KEY;
        }
        int action = 0;
        try {
            action = getGameAction(keyCode);
        } catch (IllegalArgumentException e) {
        }
        switch (action) {
            case LEFT: return 12;
            case RIGHT: return 13;
            case UP: return 10;
            case DOWN: return 11;
            case FIRE: return 14;
        }
        return -1;
    }

    public synchronized void keyPressed(int keyCode) {
        if (dialogText != null) {
            // Any key closes a dialog; that press does nothing else.
            dialogText = null;
            return;
        }
        int c = gameCode(keyCode);
        if (c < 0) {
            return;
        }
        held[c] = true;
        pending[c] = true;
        if (frameCounter - lastPress[c] <= TAP_WINDOW && tapCount[c] > 0) {
            tapCount[c]++;
        } else {
            tapCount[c] = 1;
        }
        lastPress[c] = frameCounter;
        doubleTap[c] = tapCount[c] >= 2;
    }

    /**
     * The emulator reports a typed # or * again as a repeat, since their release comes back
     * under another code; those two keys count each repeat as a new press.
     */
    public void keyRepeated(int keyCode) {
        int c = gameCode(keyCode);
        if (c == 16 || c == ITEM_KEY) {
            keyPressed(keyCode);
        }
    }

    public synchronized void keyReleased(int keyCode) {
        int c = gameCode(keyCode);
        if (c >= 0) {
            held[c] = false;
        }
    }

    /**
     * Codes 12/13 report a held key (or one pressed since the last frame); the others report a
     * press since the last frame, to every reader, for that one frame.
     */
    public boolean isKeyPressed(byte code) {
        if (code == 12 || code == 13) {
            return held[code] || fresh[code];
        }
        return fresh[code];
    }

    /** True once per double tap (press, release, press within TAP_WINDOW frames) of the key. */
    public boolean consumeDoubleTap(byte code) {
        if (doubleTap[code]) {
            doubleTap[code] = false;
            tapCount[code] = 0;
            return true;
        }
        return false;
    }

    /** Forgets the taps counted so far, so only short taps make a double tap. */
    public void resetTaps() {
        for (int c = 0; c < KEYS; c++) {
            tapCount[c] = 0;
        }
    }

    // ------------------------------------------------------------------ services for Sprite

    /** A free shot from the pool, or null. */
    public Sprite getFreeShot() {
        for (int i = 0; i < shots.length; i++) {
            if (!shots[i].active) {
                return shots[i];
            }
        }
        return null;
    }

    /** Called when a heroine starts dying; handled after the frame's updates (followDown). */
    public void onCharacterDown() {
        characterDown = true;
    }

    public void showDialog(int kind, int target, int who) {
        if (kind == 2) {
            dialogText = NAMES[who] + ": this lever will not move.";
        } else {
            dialogText = NAMES[who] + " talks (script " + target + ").";
        }
    }

    public void showPanel(Object content, int who) {
        panelText = NAMES[who] + ": " + content;
        panelTimer = 15;
    }

    public void playSound(int id, int n) {
        int note = id == Sounds.jump ? 72 : 84;
        for (int i = 0; i < n; i++) {
            try {
                Manager.playTone(note, 60, 60);
            } catch (MediaException e) {
            }
        }
    }

    public int getLevel() {
        return level;
    }

    public void drawRegion(Graphics g, Image img, int x, int y, int sx, int sy, int w, int h, int anchor, int transform) {
        g.drawRegion(img, sx, sy, w, h, transform, x, y, anchor);
    }

    // ------------------------------------------------------------------ level

    // The level file's names for blocks, crates, platforms, beams, updrafts, pickups, locks,
    // hazards, arrows, levers, doors and talkSpots, in that order.
    static final String[] ARRAYS = {"blocks", "coins", "pathData", "ladders", "conveyors", "markers",
            "bounceZones", "hazards", "arrows", "levers", "buttons", "hitBoxes"};

    /**
     * Builds the level from LEVEL_FILE and starts play. The file is read line by line; blank
     * lines and lines starting with '#' are skipped; numbers are separated by spaces:
     *   level N                       the level number (getLevel)
     *   map ... end                   the tile rows between these lines, one char per 16x16 tile:
     *                                 '#' solid, anything else air
     *   alice|cathy|jane col row left the heroine's start cell (feet on the cell floor), left = 1
     *                                 faces left; a heroine without a line is absent
     *   enemy col row range left      an enemy patrolling posX +- range px
     *   turret col row left           a turret standing on the cell floor
     *   largeprop col row             a large prop standing on the cell floor
     *   interval N                    the large props' firing interval in frames
     *   <array> v0 v1 ...             one row of a level array (names in ARRAYS), world px;
     *                                 levers carry 3 more values: lift (platform index), topY,
     *                                 bottomY (where key up and key down send that lift)
     */
    public void initEntities() {
        Vector[] rows = new Vector[ARRAYS.length];
        for (int a = 0; a < rows.length; a++) {
            rows[a] = new Vector();
        }
        Vector mapRows = new Vector();
        Vector heroLines = new Vector();
        Vector npcLines = new Vector();
        String text = readText(LEVEL_FILE);
        boolean inMap = false;
        int interval = 20;
        int start = 0;
        while (start < text.length()) {
            int end = text.indexOf('\n', start);
            if (end < 0) {
                end = text.length();
            }
            String line = text.substring(start, end);
            start = end + 1;
            if (line.endsWith("\r")) {
                line = line.substring(0, line.length() - 1);
            }
            if (inMap) {
                if (line.trim().equals("end")) {
                    inMap = false;
                } else {
                    mapRows.addElement(line);
                }
                continue;
            }
            line = line.trim();
            if (line.length() == 0 || line.charAt(0) == '#') {
                continue;
            }
            int sp = line.indexOf(' ');
            String key = sp < 0 ? line : line.substring(0, sp);
            int[] v = sp < 0 ? new int[0] : numbers(line.substring(sp + 1));
            if (key.equals("map")) {
                inMap = true;
            } else if (key.equals("level")) {
                level = v[0];
            } else if (key.equals("interval")) {
                interval = v[0];
            } else if (key.equals("alice") || key.equals("cathy") || key.equals("jane")) {
                heroLines.addElement(new Object[]{key, v});
            } else if (key.equals("enemy") || key.equals("turret") || key.equals("largeprop")) {
                npcLines.addElement(new Object[]{key, v});
            } else {
                for (int a = 0; a < ARRAYS.length; a++) {
                    if (ARRAYS[a].equals(key)) {
                        rows[a].addElement(v);
                    }
                }
            }
        }

        short[][] tiles = new short[mapRows.size()][];
        for (int r = 0; r < tiles.length; r++) {
            String s = (String) mapRows.elementAt(r);
            tiles[r] = new short[s.length()];
            for (int c = 0; c < s.length(); c++) {
                tiles[r][c] = s.charAt(c) == '#' ? Camera.solidTile : Camera.airTile;
            }
        }
        camera = new Camera(tiles);
        Camera.viewWidth = screenWidth;
        Camera.viewHeight = screenHeight - HUD_HEIGHT;

        blocks = table(rows[0]);
        crates = table(rows[1]);
        platforms = table(rows[2]);
        beams = table(rows[3]);
        updrafts = table(rows[4]);
        pickups = table(rows[5]);
        locks = table(rows[6]);
        hazards = table(rows[7]);
        arrows = table(rows[8]);
        levers = table(rows[9]);
        doors = table(rows[10]);
        talkSpots = table(rows[11]);
        rails = null;
        liftTarget = new int[platforms.length];
        for (int i = 0; i < platforms.length; i++) {
            liftTarget[i] = platforms[i][1];
        }

        gameState = 6;
        animPhase = 0;
        isMoving = false;
        highlightTimer = 0;
        framesSinceHit = 1000;
        flashTimer = 1000;
        dashCompleted = 0;
        characterDown = false;
        dialogText = null;
        panelText = null;
        panelTimer = 0;
        normalItemUse = true;
        Sprite.activeCharacter = 0;
        Sprite.invincible = false;
        Sprite.collected = 0;
        Sprite.fireInterval = interval;

        players = new Sprite[3];
        String[] heroKeys = {"alice", "cathy", "jane"};
        for (int i = 0; i < 3; i++) {
            players[i] = new Sprite();
            players[i].setType((byte) i);
            players[i].active = false;
            for (int h = 0; h < heroLines.size(); h++) {
                Object[] e = (Object[]) heroLines.elementAt(h);
                if (heroKeys[i].equals(e[0])) {
                    int[] v = (int[]) e[1];
                    players[i].active = true;
                    players[i].setCell(v[0], v[1]);
                    players[i].facingLeft = v[2] == 1;
                }
            }
        }
        while (!players[Sprite.activeCharacter].active && Sprite.activeCharacter < 2) {
            Sprite.activeCharacter++;
        }

        npcs = new Sprite[npcLines.size()];
        for (int n = 0; n < npcs.length; n++) {
            Object[] e = (Object[]) npcLines.elementAt(n);
            int[] v = (int[]) e[1];
            Sprite s = new Sprite();
            if (e[0].equals("enemy")) {
                s.setType((byte) 3);
                s.setCell(v[0], v[1]);
                s.setRange(v[2]);
                s.facingLeft = v[3] == 1;
            } else if (e[0].equals("turret")) {
                s.setType((byte) 5);
                s.setCell(v[0], v[1]);
                s.facingLeft = v[2] == 1;
            } else {
                s.setType((byte) 7);
                s.setCell(v[0], v[1]);
            }
            npcs[n] = s;
        }
        shots = new Sprite[6];
        for (int i = 0; i < shots.length; i++) {
            shots[i] = new Sprite();
        }
        Sprite hero = players[Sprite.activeCharacter];
        camera.lookAt(hero.posX, hero.posY - 16);
    }

    String readText(String path) {
        StringBuffer sb = new StringBuffer();
        try {
            InputStream in = getClass().getResourceAsStream(path);
            int b;
            while ((b = in.read()) != -1) {
                sb.append((char) b);
            }
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sb.toString();
    }

    static int[] numbers(String s) {
        Vector v = new Vector();
        int i = 0;
        while (i < s.length()) {
            while (i < s.length() && s.charAt(i) == ' ') {
                i++;
            }
            int j = i;
            while (j < s.length() && s.charAt(j) != ' ') {
                j++;
            }
            if (j > i) {
                v.addElement(s.substring(i, j));
            }
            i = j;
        }
        int[] out = new int[v.size()];
        for (int k = 0; k < out.length; k++) {
            out[k] = Integer.parseInt((String) v.elementAt(k));
        }
        return out;
    }

    static int[][] table(Vector rows) {
        int[][] t = new int[rows.size()][];
        for (int i = 0; i < t.length; i++) {
            t[i] = (int[]) rows.elementAt(i);
        }
        return t;
    }

    // ------------------------------------------------------------------ drawing

    protected synchronized void paint(Graphics g) {
        g.drawImage(buffer, 0, 0, Graphics.TOP | Graphics.LEFT);
    }

    void render() {
        Graphics g = buffer.getGraphics();
        g.setFont(font);
        g.setClip(0, 0, screenWidth, screenHeight);
        g.setColor(0x202838);
        g.fillRect(0, 0, screenWidth, screenHeight);
        g.translate(0, HUD_HEIGHT);
        g.setClip(0, 0, Camera.viewWidth, Camera.viewHeight);
        camera.draw(g);
        drawObjects(g);
        for (int i = 0; i < npcs.length; i++) {
            npcs[i].draw(g);
        }
        for (int i = 0; i < players.length; i++) {
            players[i].draw(g);
        }
        for (int i = 0; i < shots.length; i++) {
            shots[i].draw(g);
        }
        Sprite.drawImpactEffects(g);
        g.translate(0, -HUD_HEIGHT);
        g.setClip(0, 0, screenWidth, screenHeight);
        drawHud(g);
        if (panelTimer > 0 && panelText != null) {
            drawBox(g, panelText, screenHeight - font.getHeight() - 6, 0x204060);
        }
        if (dialogText != null) {
            drawBox(g, dialogText, screenHeight - 2 * font.getHeight() - 8, 0x303030);
            g.setColor(0xc0c0c0);
            g.drawString("(any key)", screenWidth - 4, screenHeight - 4, Graphics.BOTTOM | Graphics.RIGHT);
        }
    }

    void drawBox(Graphics g, String text, int y, int color) {
        g.setColor(color);
        g.fillRect(2, y, screenWidth - 4, screenHeight - y - 2);
        g.setColor(0xffffff);
        g.drawRect(2, y, screenWidth - 5, screenHeight - y - 3);
        g.drawString(text, 6, y + 3, Graphics.TOP | Graphics.LEFT);
    }

    /** Level objects as plain shapes in their state; the origin is the view's top-left. */
    void drawObjects(Graphics g) {
        int cx = Camera.cameraX;
        int cy = Camera.cameraY;
        int[] r;
        // Updrafts.
        for (int i = 0; i < updrafts.length; i++) {
            r = updrafts[i];
            if (r[4] == 1) {
                g.setColor(0x4060a0);
                for (int x = r[0] + 4; x < r[0] + r[2] * Camera.tileWidth; x += 8) {
                    for (int y = r[1] + (frameCounter * 2) % 8; y < r[1] + r[3] * Camera.tileHeight; y += 8) {
                        g.drawLine(x - cx, y - cy, x - cx, y + 3 - cy);
                    }
                }
            }
        }
        // Doors: a frame above the button line.
        for (int i = 0; i < doors.length; i++) {
            r = doors[i];
            g.setColor(0x503018);
            g.fillRect(r[0] + 4 - cx, r[1] - 40 - cy, 24, 40);
            g.setColor(0xd0a040);
            g.drawRect(r[0] + 4 - cx, r[1] - 40 - cy, 23, 39);
            g.fillRect(r[0] + 8 - cx, r[1] - 3 - cy, 16, 3);
        }
        // Talk spots: a small figure.
        for (int i = 0; i < talkSpots.length; i++) {
            r = talkSpots[i];
            g.setColor(0x40c0c0);
            g.fillArc(r[0] + 4 - cx, r[1] + 4 - cy, 8, 8, 0, 360);
            g.fillRect(r[0] + 5 - cx, r[1] + 12 - cy, 6, 20);
        }
        // Levers: a post and a handle.
        for (int i = 0; i < levers.length; i++) {
            r = levers[i];
            g.setColor(r[2] == 0 ? 0xc0c0c0 : 0x606060);
            g.fillRect(r[0] + 12 - cx, r[1] - 4 - cy, 8, 4);
            int up = liftTarget[r[4]] == r[5] ? -1 : 1;
            g.drawLine(r[0] + 16 - cx, r[1] - 4 - cy, r[0] + 16 + 6 * up - cx, r[1] - 18 - cy);
        }
        // Platforms: type 0 ledges grey, type 1 lifts yellow.
        for (int i = 0; i < platforms.length; i++) {
            r = platforms[i];
            g.setColor(r[2] == 1 ? 0xe0c020 : 0x909090);
            g.fillRect(r[0] - cx, r[1] - cy, 32, 4);
        }
        // Locks: closed (count shown) or open.
        for (int i = 0; i < locks.length; i++) {
            r = locks[i];
            if (r[2] > 0) {
                g.setColor(0xa02020);
                g.fillRect(r[0] - cx, r[1] - cy, lockWidth, lockHeight);
                g.setColor(0xffffff);
                g.drawString("" + r[2], r[0] + 4 - cx, r[1] + 2 - cy, Graphics.TOP | Graphics.LEFT);
            } else {
                g.setColor(0x20a020);
                g.drawRect(r[0] - cx, r[1] - cy, lockWidth - 1, lockHeight - 1);
            }
        }
        // Hazards: armed (filled) or set off (outline).
        for (int i = 0; i < hazards.length; i++) {
            r = hazards[i];
            g.setColor(0xff6000);
            if (r[2] == 0) {
                g.fillRect(r[0] - cx, r[1] - cy, 14, 14);
            } else {
                g.drawRect(r[0] - cx, r[1] - cy, 13, 13);
                g.drawLine(r[0] - cx, r[1] - cy, r[0] + 13 - cx, r[1] + 13 - cy);
            }
        }
        // Arrows (switches): pointing left (0) or right (1).
        for (int i = 0; i < arrows.length; i++) {
            r = arrows[i];
            int x = r[0] - cx;
            int y = r[1] - cy;
            g.setColor(0x80ff80);
            if (r[2] == 0) {
                g.fillTriangle(x, y + 8, x + 15, y, x + 15, y + 15);
            } else {
                g.fillTriangle(x + 15, y + 8, x, y, x, y + 15);
            }
        }
        // Blocks with hit points left.
        for (int i = 0; i < blocks.length; i++) {
            r = blocks[i];
            if (r[5] > 0) {
                g.setColor(r[4] == 1 ? 0x3050c0 : 0x808080);
                g.fillRect(r[0] - cx, r[1] - cy, r[2] * Camera.tileWidth, r[3] * Camera.tileHeight);
                g.setColor(0xffffff);
                g.drawRect(r[0] - cx, r[1] - cy, r[2] * Camera.tileWidth - 1, r[3] * Camera.tileHeight - 1);
                g.drawString("" + r[5], r[0] + 3 - cx, r[1] + 2 - cy, Graphics.TOP | Graphics.LEFT);
            }
        }
        // Crates with hit points left.
        for (int i = 0; i < crates.length; i++) {
            r = crates[i];
            if (r[5] > 0) {
                g.setColor(r[4] == 1 ? 0xb08040 : 0x705020);
                g.fillRect(r[0] - cx, r[1] - cy, 32, 32);
                g.setColor(0x302010);
                g.drawRect(r[0] - cx, r[1] - cy, 31, 31);
                g.drawLine(r[0] - cx, r[1] - cy, r[0] + 31 - cx, r[1] + 31 - cy);
                g.setColor(0xffffff);
                g.drawString("" + r[5], r[0] + 3 - cx, r[1] + 2 - cy, Graphics.TOP | Graphics.LEFT);
            }
        }
        // Pickups, coloured by type.
        for (int i = 0; i < pickups.length; i++) {
            r = pickups[i];
            if (r[3] == 1) {
                g.setColor(PICKUP_COLORS[r[2] % PICKUP_COLORS.length]);
                g.fillRect(r[0] + 2 - cx, r[1] + 2 - cy, pickupWidth - 4, pickupHeight - 4);
                g.setColor(0);
                g.drawString("" + r[2], r[0] + 4 - cx, r[1] + 2 - cy, Graphics.TOP | Graphics.LEFT);
            }
        }
        // Beams: kind 1 deadly lines red, kind 0 vertical beams orange.
        for (int i = 0; i < beams.length; i++) {
            r = beams[i];
            if (r[4] == 1) {
                if (r[5] == 1) {
                    g.setColor(0xff0000);
                    g.drawLine(r[0] - cx, r[1] - cy, r[2] - cx, r[3] - cy);
                    g.drawLine(r[0] - cx, r[1] + 1 - cy, r[2] - cx, r[3] + 1 - cy);
                } else {
                    g.setColor(0xffa000);
                    g.fillRect(r[0] - 1 - cx, r[1] - cy, 3, r[3] - r[1]);
                }
            }
        }
    }

    /** HP of each heroine, pickups collected, and the active heroine's inventory. */
    void drawHud(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, screenWidth, HUD_HEIGHT);
        int x = 2;
        for (int i = 0; i < 3; i++) {
            Sprite p = players[i];
            g.setColor(i == Sprite.activeCharacter ? 0xffff00 : 0x808080);
            g.drawString(NAMES[i].substring(0, 1), x, 1, Graphics.TOP | Graphics.LEFT);
            x += 8;
            for (int h = 0; h < 3; h++) {
                if (p.active && h < p.hitPoints) {
                    g.setColor(0xff3030);
                    g.fillRect(x, 4, 4, 6);
                } else {
                    g.setColor(0x404040);
                    g.drawRect(x, 4, 3, 5);
                }
                x += 5;
            }
            x += 4;
        }
        g.setColor(0xffd000);
        g.drawString("*" + Sprite.collected, x, 1, Graphics.TOP | Graphics.LEFT);
        Sprite hero = players[Sprite.activeCharacter];
        int cx = screenWidth - 4 * 12 - 2;
        for (int c = 0; c < 4; c++) {
            boolean selected = c == hero.selectedCell;
            g.setColor(selected && flashTimer < 8 && flashTimer % 2 == 0 ? 0xffffff : selected ? 0xffff00 : 0x606060);
            g.drawRect(cx + c * 12, 1, 10, 11);
            if (hero.cells != null && hero.cells[c] != -1) {
                g.setColor(0xffffff);
                g.drawString("" + hero.cells[c], cx + c * 12 + 3, 1, Graphics.TOP | Graphics.LEFT);
            }
        }
    }

    // ------------------------------------------------------------------ intro

    /*
     * The four intro scenes play while gameState != 6, in the order
     * C (introScene 1) -> D (2) -> B (3) -> A (0). Each scene's end test is in its sprites' draw
     * methods, which set the next layer; scene A ends by calling initEntities() (gameState 6)
     * and setting introScene back to 1. Everything happens on the bottom 114 px band of the
     * screen, on the floor line introFloor.
     */

    /** One intro frame: set up a new scene if the layer changed, step its sprites, draw them. */
    void tickIntro() {
        if (introLayer != introScene) {
            setUpScene();
        }
        switch (introScene) {
            case 1:
                introHero.updateJaneIntro(1);
                introEnemy.updateJaneIntro(1);
                break;
            case 2:
                introEnemy.updateEnemyIntro();
                break;
            case 3:
                introHero.updateCathyIntro();
                introProp.updateCathyIntro();
                introShot.updateCathyIntro();
                break;
            default:
                introHero.updateAliceIntro();
                break;
        }
        Graphics g = buffer.getGraphics();
        g.setClip(0, 0, screenWidth, screenHeight);
        g.setColor(0x202838);
        g.fillRect(0, 0, screenWidth, screenHeight);
        g.setColor(0x6b4f2a);
        g.fillRect(0, introFloor(), screenWidth, screenHeight - introFloor());
        switch (introLayer) {
            case 1:
                introHero.drawJaneIntro(g);
                introEnemy.drawJaneIntro(g);
                break;
            case 2:
                introEnemy.drawEnemyIntro(g);
                break;
            case 3:
                introHero.drawCathyIntro(g);
                introProp.drawCathyIntro(g);
                introShot.drawCathyIntro(g);
                break;
            default:
                introHero.drawAliceIntro(g);
                break;
        }
        if (gameState == 6) {
            // Scene A has just started the level.
            render();
        }
    }

    int introFloor() {
        return screenHeight - 12;
    }

    /** Places the sprites of the scene introScene selects, all at tick 0. */
    void setUpScene() {
        introLayer = introScene;
        Camera.cameraX = 0;
        Camera.cameraY = 0;
        Camera.viewWidth = screenWidth;
        Camera.viewHeight = screenHeight;
        Camera.worldWidth = screenWidth;
        Camera.worldHeight = screenHeight;
        highlightTimer = 0;
        platforms = null;
        int floor = introFloor();
        introHero = new Sprite();
        introEnemy = new Sprite();
        introProp = new Sprite();
        introShot = new Sprite();
        switch (introScene) {
            case 1: // C: Jane drops in and chases the enemy away
                introHero.setType((byte) 2);
                introHero.setAnimation(Sprite.janeIntro);
                introHero.facingLeft = false;
                introHero.setPosition(12, floor - 5 - 36);
                introEnemy.setType((byte) 3);
                introEnemy.setAnimation(Sprite.enemyFleeIntro);
                introEnemy.facingLeft = true;
                introEnemy.setPosition(162, floor - 5);
                break;
            case 2: // D: the enemy backs away alone
                introEnemy.setType((byte) 3);
                introEnemy.setAnimation(Sprite.enemyRetreatIntro);
                introEnemy.facingLeft = true;
                introEnemy.setPosition(screenWidth / 2, floor - 5);
                break;
            case 3: // B: Cathy shields herself from the turret's shot
                introHero.setType((byte) 1);
                introHero.setAnimation(Sprite.cathyIntro);
                introHero.facingLeft = false;
                introHero.setPosition(30, floor - 5);
                introProp.setType((byte) 5);
                introProp.facingLeft = true;
                introProp.setPosition(150, floor);
                introShot.setType((byte) 4);
                introShot.visible = false;
                introShot.owner = introProp;
                introShot.facingLeft = true;
                introShot.setPosition(150 - 13, floor - 20);
                break;
            default: // A: Alice bumps the box and the mushroom comes out
                int x0 = 10;
                int y0 = floor - 40;
                introHero.setType((byte) 0);
                introHero.setAnimation(Sprite.aliceIntro);
                introHero.facingLeft = false;
                introHero.setPosition(x0, y0);
                boxX = x0 + 69;
                boxY = y0 - 58;
                mushroomX = boxX + 8;
                mushroomY = y0 + 40 - 88 - fungusImage.getHeight();
                mushroomShown = false;
                break;
        }
    }
}
