import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Per-instance fields hold one sprite's position and animation; the static fields are shared by
 * every sprite, so only one smoke, spark, burst or flash effect can run at a time across all of
 * them.
 */
public class Sprite {

    static byte[] animPush;
    static byte[] animDead;
    static byte[] animGuard;
    static byte[] animStep;
    static byte[] SHAPE_TRIPLE;
    static byte[] animHurt;
    public static final byte STATE_ATTACK = 4;
    static byte[] animFalling;
    static byte[] animRoll;
    static byte[] animSwing;
    static byte[] animBlock;
    static byte[] animBurst;
    static byte[] animLunge;
    static byte[] animSpecial;
    static byte[] animCharge;
    static byte[] animSpawn;
    static byte[] animRest;

    public Image sprite;
    public int posX;

    public int posY;

    public int cellTop;
    boolean facingLeft = false;
    int offsetX;    // 水平方向偏移
    int offsetY;    // 垂直方向偏移
    int[] bounds;
    int[][] boxes;
    boolean armed;
    int width;
    int height;
    byte[] labelBytes;
    short[][] bodyRects;

    byte state;
    byte currentState[];
    int tick;
    /**
     * This is read once, when the class is first initialised, so GameCanvas.instance must already
     * be set before any Sprite is touched.
     */
    static GameCanvas game = GameCanvas.instance;
    int particleSet;
    int frameIndex;
    private int counter;
    int facing;
    public static int[][][] particleRects;
    public static int[][][] bounceRects;

    static int attackState;
    static int lifeCounter;
    static int spawnCounter;
    boolean active = false;

    static int rangeMax;
    static int spawnRange;

    static int[] burstFrames;
    static int burstIndex;
    static int burstHeight;

    public static int effectX;
    public static int effectY;

    static boolean blink;
    static int effectWidth2;           // 单帧宽度
    static int effectHeight2;  // 单帧高度
    static int effectHeight;
    static int effectCounter;
    static int[] effectFrames;  // 帧序列索引
    static int effectIndex;
    static int[][] frameOffsets;
    static int[][] mountOffsets;
    static int[][] attackOffsets;
    static int[][] shieldOffsets;
    static int[][] frameRects;
    static int[] spinnerFrames;
    int spinnerIndex;
    static int[] flashFrames;
    static int[] sparkOffsets;
    static int[][] cellOffsets;
    static byte[][] cullOffsets;
    static byte[][] plainOffsets;

    static byte[][] frameData;
    boolean inCamera;
    boolean dirty;
    boolean attached;
    Sprite owner; // 绑定的精灵对象
    static boolean attacked;
    static boolean bothIdle;
    boolean visible = true;
    boolean grounded;
    boolean doorOpen;

    static int burstWidth;
    static boolean flashActive; // 特效激活标志
    static int flashWidth;            // 单帧边长

    static int flashHeight;       // 单帧高度

    static int flashIndex2;
    static boolean sparkActive;
    static int sparkHeight;
    static int sparkWidth;
    /**
     * Returns the index of the first button whose pad holds this sprite's feet, or -1 if there are
     * no buttons or none match. The feet line is posY + height - offsetY. It must lie strictly
     * within 10 of the button's y, and posX must lie strictly inside the 32-wide span from the
     * button's x.
     */
    public int findTouchedButton() {
        if (game.buttons == null) {
            return -1;
        }
        for (int i = 0; i < game.buttons.length; i++) {
            if ((posX > game.buttons[i][0]) && (posX < game.buttons[i][0] + 32) && (((posY + height) - offsetY) > game.buttons[i][1] - 10) && (((posY + height) - offsetY) < game.buttons[i][1] + 10)) {
                // On level 10, button 2 is ignored while blocks[1][5] is positive, and later
                // buttons are still checked.
                if ((i == 2) && (game.getLevel() == 10) && (game.blocks[1][5] > 0)) {
                    continue;
                }
                return i;
            }
        }
        return -1;
    }
    static int sfxCounter; // 当前特效进度

    /**
     * Runs only while dirty is set. If there is no active unit, dirty stays set, so the hand-off
     * is retried on the next call. After a hand-off, dirty is cleared and attached is set, so it
     * happens once per dirty flag.
     */
    public void assignTarget() {
        if (this.dirty == false) {
            return;
        }
        Sprite sprite = game.getActiveUnit();
        if (sprite != null) {
            if (this.state == 7) {
                sprite.setType((byte) 6);
            } else {
                sprite.setType(STATE_ATTACK);
            }
            sprite.facingLeft = this.facingLeft;
            // This is checked after setType, so it sees whatever state setType left. A unit in
            // state 6 always faces left, whatever this sprite faces.
            if (sprite.state == 6) {
                sprite.facingLeft = true;
            }
            // The unit is placed relative to this sprite by this sprite's state. The x offset is
            // mirrored by facing, and state 7 centres it with no x offset. Any other state leaves
            // the unit where it was.
            if (this.state == 5) {
                if (this.facingLeft) {
                    sprite.setPosition(this.posX - 13, this.posY - 20);
                } else {
                    sprite.setPosition(this.posX + 13, this.posY - 20);
                }
            } else if (this.state == 2) {
                if (this.facingLeft) {
                    sprite.setPosition(this.posX - 15, this.posY - 14);
                } else {
                    sprite.setPosition(this.posX + 15, this.posY - 14);
                }
            } else if (this.state == 3) {
                if (this.facingLeft) {
                    sprite.setPosition(this.posX - 14, this.posY - 17);
                } else {
                    sprite.setPosition(this.posX + 14, this.posY - 17);
                }
            } else if (this.state == 7) {
                if (this.facingLeft) {
                    sprite.setPosition(this.posX, this.posY - 24);
                } else {
                    sprite.setPosition(this.posX, this.posY - 24);
                }
            }
            sprite.owner = this;
            this.dirty = false;
            this.attached = true;
            // The bounds are strict, so a unit exactly on a view edge counts as outside.
            if ((sprite.posX > Camera.cameraX && sprite.posX < Camera.cameraX + Camera.viewWidth) && (sprite.posY > Camera.cameraY && sprite.posY < Camera.cameraY + Camera.viewHeight)) {
                sprite.inCamera = true;
            } else {
                sprite.inCamera = false;
            }
        }
    }

    /**
     * True if an active, visible player in state 0, 1 or 2 is within 50 px vertically and within
     * rangeMax px on the side this sprite faces. Both range ends are inclusive, so a player at the
     * same posX counts for either facing.
     */
    public boolean hasObstacleAhead() {
        Object rock = null;

        for (int i = 0; i < game.players.length; i++) {
            Sprite p = game.players[i];

            if (p.active && p.visible && (p.state == 0 || p.state == 1 || p.state == 2)) {
                if (((Math.abs(this.posY - p.posY) < 50) && ((this.facingLeft && (p.posX >= this.posX - Sprite.rangeMax) && (p.posX <= this.posX)) || (!this.facingLeft && (p.posX >= this.posX) && (p.posX <= this.posX + Sprite.rangeMax))))) {
                    return true;
                }
            }
        }
        return false;
    }

    public void drawBody(Graphics g) {
        // While highlightTimer runs, every frame whose timer is a multiple of 3 is skipped, so the
        // body blinks. Because this returns before drawEffects, the effect frame counters are
        // frozen on those frames too.
        if ((attackState == 0) && (game.highlightTimer > 0) && (game.highlightTimer % 3 == 0)) {
            return;
        }
        int x = (posX - Camera.cameraX - offsetX) + frameData[currentState[frameIndex]][0];
        int y = (posY - Camera.cameraY - offsetY) + frameData[currentState[frameIndex]][1];
        // Drawing is skipped only when the sprite is out of view both horizontally and vertically.
        if (((x + width < 0) || (x > Camera.viewWidth)) && ((y + height < 0 || (y > Camera.viewHeight)))) {
            return;
        }
        if (armed) {
            drawSpinner(g);
            return;
        }
        // facing is used as an index into frameOffsets and mountOffsets. It comes from tick
        // directly or as 6 - tick, so tick must stay between 0 and 6 here. The overlay image uses
        // the same offsets for source and destination, so it must share the body's layout.
        if (currentState == SHAPE_TRIPLE) {
            if (doorOpen) {
                facing = tick;
            } else {
                facing = 6 - tick;
            }
            if (facingLeft) {
                game.drawRegion(g, sprite, x + frameOffsets[facing][0], y + frameOffsets[facing][1], bodyRects[currentState[frameIndex]][0] + frameOffsets[facing][0], bodyRects[currentState[frameIndex]][1] + frameOffsets[facing][1],
                        frameOffsets[facing][2], frameOffsets[facing][3], 20, game.flipMode);
                game.drawRegion(g, game.aliceWinkImage, x + mountOffsets[facing][0], y + mountOffsets[facing][1], mountOffsets[facing][0], mountOffsets[facing][1], mountOffsets[facing][2],
                        mountOffsets[facing][3], 20, game.flipMode);
            } else {
                game.drawRegion(g, sprite, x + frameOffsets[facing][0], y + frameOffsets[facing][1], bodyRects[currentState[frameIndex]][0] + frameOffsets[facing][0], bodyRects[currentState[frameIndex]][1] + frameOffsets[facing][1],
                        frameOffsets[facing][2], frameOffsets[facing][3], 20, 0);
                game.drawRegion(g, game.aliceWinkImage, x + mountOffsets[facing][0], y + mountOffsets[facing][1], mountOffsets[facing][0], mountOffsets[facing][1], mountOffsets[facing][2],
                        mountOffsets[facing][3], 20, 0);
            }
            return;
        }
        // 受伤时隔帧闪烁
        if ((currentState == animHurt) && (tick % 2 != 0)) {
            return;
        }
        // From tick 4 the dead animation is replaced by the particle burst.
        if (currentState == animDead && (tick >= 4)) {
            drawParticles(g);
            return;
        }
        // These are per-frame horizontal corrections, with a separate table for each facing.
        // Frames not listed draw unshifted.
        if (facingLeft) {
            switch (currentState[frameIndex]) {
                case 6:
                    x += 3;
                    break;
                case 7:
                    x += 1;
                    break;
                case 8:
                    x += 5;
                    break;
                case 9:
                    x += 8;
                    break;
                case 10:
                    x += 4;
                    break;
                case 11:
                    x += 3;
                    break;
                case 12:
                    x += 5;
                    break;
                case 13:
                    x += 8;
                    break;
                case 18:
                    x += 6;
                    break;
                case 19:
                    x += 4;
                    break;
                case 20:
                    x += 5;
                    break;
                case 21:
                    x += 5;
                    break;
            }
            game.drawRegion(g, sprite, x, y, bodyRects[currentState[frameIndex]][0], bodyRects[currentState[frameIndex]][1],
                    bodyRects[currentState[frameIndex]][2], bodyRects[currentState[frameIndex]][3], 20, game.flipMode);
        } else {
            switch (currentState[frameIndex]) {
                case 18:
                    x -= 7;
                    break;
                case 19:
                    x -= 7;
                    break;
                case 20:
                    x -= 9;
                    break;
                case 21:
                    x -= 9;
                    break;

            }
            game.drawRegion(g, sprite, x, y, bodyRects[currentState[frameIndex]][0], bodyRects[currentState[frameIndex]][1],
                    bodyRects[currentState[frameIndex]][2], bodyRects[currentState[frameIndex]][3], 20, 0);
        }
        // Effects are drawn only after a normal body draw. The early returns above skip them, and
        // their frames do not advance then.
        drawEffects(g);
    }

    public void drawStatusIcons(Graphics g) {
        // After tick 53 this hands over to layer 1 and draws nothing more.
        if (tick > 53) {
            game.initEntities();
            GameCanvas.currentLayer = 1;
            return;
        }
        if (game.skipAnimation) {
            game.drawRegion(g, game.fungusImage, game.menuWidth, game.menuHeight, 0, 0, game.fungusImage.getWidth(), game.fungusImage.getHeight(), 20, 0);
        }
        game.drawRegion(g, game.boxImage, game.menuX, game.menuY, 0, 0, 32, 32, 20, 0);
        drawBody(g);
        // The bubble shows only on ticks 6 and 8, so it flashes twice.
        if (tick == 6 || tick == 8) {
            int x = 0, y = 0, spriteSheetW = 0, spriteSheetH = 0;
            int flip = 0;          // 翻转模式
            int imgWidth = 0;
            int imgHeight = 0;
            int drawX = 0, drawY = 0;
            if (facingLeft) {
                // The bubble sits 55 px above posY: 8 px right of posX when facing left, 12 px
                // left of it when facing right. The icon is inset 3, 2 inside it.
                drawX = this.posX + 8;
                drawY = this.posY - 55; // 特效垂直位置
                x = drawX + 3;
                y = drawY + 2;
                flip = game.flipMode;
            } else {
                drawX = this.posX - 12;
                drawY = this.posY - 55; // 特效垂直位置
                x = drawX + 3;
                y = drawY + 2;
                flip = 0;
            }
            game.drawRegion(g, game.dialogBoxImage, drawX, drawY, 0, 0, game.dialogBoxImage.getWidth(), game.dialogBoxImage.getHeight(), 20, flip);
            game.drawRegion(g, game.hudImage, x, y, 0, 0, game.sweatImage.getWidth(), game.sweatImage.getHeight(), 20, flip);
        }
        if (tick >= 22 && tick <= 28) {
            int x = 0, y = 0, spriteSheetW = 0, spriteSheetH = 0;
            int flip = 0;          // 翻转模式
            int imgWidth = 0;
            int imgHeight = 0;
            int drawX = 0, drawY = 0;
            if (facingLeft) {
                drawX = this.posX + 8;
                drawY = this.posY - 55; // 特效垂直位置
                x = drawX + 3;
                y = drawY + 2;
                flip = game.flipMode;
            } else {
                drawX = this.posX - 12;
                drawY = this.posY - 55; // 特效垂直位置
                x = drawX + 3;
                y = drawY + 2;
                flip = 0;
            }
            // Ticks 26 to 28 drop the sweat icon by 1, 2 and 3 px.
            switch (tick) {
                case 26:
                    y = y + 1;
                    break;
                case 27:
                    y = y + 2;
                    break;
                case 28:
                    y = y + 3;
                    break;
            }
            game.drawRegion(g, game.dialogBoxImage, drawX, drawY, 0, 0, game.dialogBoxImage.getWidth(), game.dialogBoxImage.getHeight(), 20, flip);
            game.drawRegion(g, game.sweatImage, x, y, 0, 0, game.sweatImage.getWidth(), game.sweatImage.getHeight(), 20, flip);
        }
        // 两侧黑幕向中间收拢
        if (tick >= 43 && tick <= 53) {
            // Each bar grows 8 px per tick: 8 px wide at tick 43, 88 px at tick 53. Both bars fill
            // a 114 px band at the bottom of the screen.
            int width = (tick - 42) * 8;
            int height = 114;
            g.setColor(0);
            g.fillRect(0, game.screenHeight - height, width, height);
            g.fillRect(game.screenWidth - width, game.screenHeight - height, width, height);
        }
    }

    /**
     * Each active effect advances one frame per call, so its speed follows the draw rate. All four
     * share effectX and effectY. The value (0, 0) means unset, and the anchor is taken from this
     * sprite on the first frame. When any effect ends it clears the anchor, so an effect still
     * running re-anchors to the current sprite on its next frame.
     */
    public void drawEffects(Graphics g) {
        if (blink) {
            if (effectX == 0 && effectY == 0) {
                effectX = this.posX;
                effectY = this.posY;
            }

            // 计算屏幕坐标
            int x = effectX - Camera.cameraX;
            int y = effectY - Camera.cameraY + 2;

            // 绘制当前帧
            if (facingLeft) {
                game.drawRegion(g, game.standSmokeImage, x + 12, y - effectHeight2, 0, effectFrames[effectIndex] * effectHeight2, effectWidth2, effectHeight2, 20, game.flipMode);
            } else {
                game.drawRegion(g, Sprite.game.standSmokeImage, x - 14 - effectWidth2, y - effectHeight2, 0, effectFrames[effectIndex] * effectHeight2, effectWidth2, effectHeight2, 20, 0);
            }
            // 更新帧
            if (++effectIndex >= effectFrames.length) {
                effectIndex = 0;
                blink = false;
                effectX = 0; // 重置位置
                effectY = 0;
            }
        }
        if (sparkActive) {
            if (effectX == 0 && effectY == 0) {
                effectX = this.posX;
                effectY = this.posY;
            }

            // 计算屏幕坐标
            int x = effectX - Camera.cameraX;
            int y = effectY - Camera.cameraY + 2;

            if (facingLeft) {
                game.drawRegion(g, Sprite.game.rushSmokeImage, x, y - sparkHeight, 0, sparkOffsets[sfxCounter] * sparkHeight, sparkWidth, sparkHeight, 20, game.flipMode);
            } else {
                game.drawRegion(g, Sprite.game.rushSmokeImage, x - 40, y - sparkHeight, 0, sparkOffsets[sfxCounter] * sparkHeight, sparkWidth, sparkHeight, 20, 0);
            }

            // 更新帧
            if (++sfxCounter >= sparkOffsets.length) {
                sfxCounter = 0;
                sparkActive = false;
                effectX = 0; // 重置位置
                effectY = 0;
            }
        }
        if (attacked) {
            if (effectX == 0 && effectY == 0) {
                effectX = this.posX;
                effectY = this.posY;
            }

            // 计算屏幕坐标
            int x = effectX - Camera.cameraX;
            int y = effectY - Camera.cameraY + 2;

            if (facingLeft) {
                game.drawRegion(g, Sprite.game.fallSmokeImage, x - burstWidth / 2, y - burstHeight / 2, 0, burstFrames[burstIndex] * burstHeight, burstWidth, burstHeight, 20, game.flipMode);
            } else {
                game.drawRegion(g, Sprite.game.fallSmokeImage, x - burstWidth / 2, y - burstHeight / 2, 0, burstFrames[burstIndex] * burstHeight, burstWidth, burstHeight, 20, 0);
            }

            // 更新帧
            if (++burstIndex >= burstFrames.length) {
                burstIndex = 0;
                attacked = false;
                effectX = 0; // 重置位置
                effectY = 0;
            }
        }

        if (flashActive) {
            // 首次激活时锁定基准坐标
            if (effectX == 0 && effectY == 0) {

                effectX = this.posX;
                effectY = this.posY;
            }

            // 计算屏幕坐标
            int drawX = effectX - Camera.cameraX;
            int drawY = effectY - Camera.cameraY + 2;

            if (facingLeft) {
                game.drawRegion(g, Sprite.game.jumpSmokeImage,
                        drawX - flashWidth / 2,         // 目标X坐标
                        drawY - flashHeight / 2,        // 目标Y坐标
                        0,                             // 源素材X坐标
                        flashFrames[flashIndex2] * flashHeight,  // 源素材Y坐标
                        flashWidth,                     // 源素材宽度
                        flashHeight,                    // 源素材高度
                        20,
                        game.flipMode);                      // 水平翻转
            } else {
                game.drawRegion(g, Sprite.game.jumpSmokeImage,
                        drawX - flashWidth / 2,
                        drawY - flashHeight / 2,
                        0,
                        flashFrames[flashIndex2] * flashHeight,
                        flashWidth,
                        flashHeight,
                        20,
                        0);               // 无水平翻转
            }

            // 帧动画状态管理
            if (++flashIndex2 >= flashFrames.length) { // 当帧数达到上限时
                flashIndex2 = 0;                      // 重置计数器
                flashActive = false;                 // 关闭特效
                effectX = 0;                           // 重置位置锁定
                effectY = 0;

            }
        }
    }

    /**
     * owner must be set before this is called. Source row 0 is used when the owner is in state 2,
     * otherwise row 1.
     */
    public void drawSimple(Graphics g) {
        int x = (posX - offsetX) - Camera.cameraX;
        int y = (posY - offsetY) - Camera.cameraY;
        if (((x + width < 0) || (x > Camera.viewWidth)) && ((y + height < 0 || (y > Camera.viewHeight)))) {
            return;
        }
        int srcY = owner.state == 2 ? 0 : 1;
        if (facingLeft) {
            game.drawRegion(g, sprite, x, y, 0, srcY * height, width, height, 20, game.flipMode);
        } else {
            game.drawRegion(g, sprite, x, y, 0, srcY * height, width, height, 20, 0);
        }
    }

    /**
     * offsetX and offsetY swap roles here: offsetY shifts x and offsetX shifts y. The same
     * angleLeft transform is used for both facings.
     */
    public void drawSimpleAlt(Graphics g) {
        int x = (posX - Camera.cameraX) - offsetY;
        int y = (posY - Camera.cameraY) - offsetX;
        if (((x + width < 0) || (x > Camera.viewWidth)) && ((y + height < 0 || (y > Camera.viewHeight)))) {
            return;
        }
        int srcY = owner.state == 2 ? 0 : 1;

        if (facingLeft) {
            game.drawRegion(g, sprite, x, y, 0, srcY * height, width, height, 20, game.angleLeft);
        } else {
            game.drawRegion(g, sprite, x, y, 0, srcY * height, width, height, 20, game.angleLeft);
        }
    }

    public void drawActor(Graphics g) {
        // Same blink as drawBody, but keyed to attackState 1, so only one of the two bodies blinks
        // at a time.
        if ((attackState == 1) && (game.highlightTimer > 0) && (game.highlightTimer % 3 == 0)) {
            return;
        }
        int x = (posX - Camera.cameraX - offsetX) + cullOffsets[currentState[frameIndex]][0];
        // Actor frames sit 6 px lower than their cullOffsets entry.
        int y = (posY - Camera.cameraY - offsetY) + cullOffsets[currentState[frameIndex]][1] + 6;
        if (((x + width < 0) || (x > Camera.viewWidth)) && ((y + height < 0 || (y > Camera.viewHeight)))) {
            return;
        }
        if (armed) {
            drawSpinner(g);
            return;
        }
        if (currentState == animFalling && (tick >= 4)) {
            drawParticles(g);
            return;
        }

        // Same two-layer drawing as the SHAPE_TRIPLE case in drawBody, using shieldOffsets for the
        // body and attackOffsets for the overlay. tick must again stay between 0 and 6.
        if (currentState == animCharge) {
            if (doorOpen) {
                facing = tick;
            } else {
                facing = 6 - tick;
            }
            if (this.facingLeft) {
                game.drawRegion(g, this.sprite, (x + shieldOffsets[facing][0]), y + shieldOffsets[facing][1], bodyRects[currentState[frameIndex]][0] + shieldOffsets[facing][0], bodyRects[currentState[frameIndex]][1] + shieldOffsets[facing][1], shieldOffsets[facing][2], shieldOffsets[facing][3], 20, game.flipMode);
                game.drawRegion(g, game.cathyWinkImage,
                        (x + attackOffsets[facing][0]),
                        (y + attackOffsets[facing][1]),
                        attackOffsets[facing][0], // 源裁剪左边界
                        attackOffsets[facing][1], // 源裁剪上边界
                        attackOffsets[facing][2], // 源裁剪宽度
                        attackOffsets[facing][3], // 源裁剪高度
                        20,
                        game.flipMode
                );
            } else {
                game.drawRegion(g, this.sprite, (x + shieldOffsets[facing][0]), y + shieldOffsets[facing][1], bodyRects[currentState[frameIndex]][0] + shieldOffsets[facing][0], bodyRects[currentState[frameIndex]][1] + shieldOffsets[facing][1], shieldOffsets[facing][2], shieldOffsets[facing][3], 20, 0);
                game.drawRegion(g, game.cathyWinkImage,
                        (x + attackOffsets[facing][0]),
                        (y + attackOffsets[facing][1]),
                        attackOffsets[facing][0], // 源裁剪左边界
                        attackOffsets[facing][1], // 源裁剪上边界
                        attackOffsets[facing][2], // 源裁剪宽度
                        attackOffsets[facing][3], // 源裁剪高度
                        20,
                        0
                );
            }
            return;
        }
        if (this.facingLeft) {
            switch (currentState[frameIndex]) {
                case 4:
                    x += 4;
                    break;
                case 5:
                    x += 3;
                    break;
                case 19:
                    x += 2;
                    break;
                case 20:
                    x += 2;
                    break;
                case 21:
                    x += 7;
                    break;
                case 22:
                    x += 0;
                    break;
            }
            game.drawRegion(g, this.sprite, x, y, bodyRects[currentState[frameIndex]][0], bodyRects[currentState[frameIndex]][1],
                    bodyRects[currentState[frameIndex]][2], bodyRects[currentState[frameIndex]][3], 20, game.flipMode);
        } else {
            switch (currentState[frameIndex]) {
                case 13:
                    x -= 6;
                    break;
                case 14:
                    x -= 6;
                    break;
                case 15:
                    x -= 6;
                    break;
            }
            game.drawRegion(g, this.sprite, x, y, bodyRects[currentState[frameIndex]][0], bodyRects[currentState[frameIndex]][1],
                    bodyRects[currentState[frameIndex]][2], bodyRects[currentState[frameIndex]][3], 20, 0);
        }
        // Only these animations carry the extra effect frames.
        if (currentState == animBlock || currentState == animLunge || currentState == animBurst || currentState == animSpecial || currentState == animSwing) {
            drawEffectFrames(g);
        }
    }

    public void drawByState2(Graphics g) {
        // After tick 50 this hands back to layer 0 without drawing.
        if (tick > 50) {
            GameCanvas.currentLayer = 0;
            return;
        }
        switch (state) {
            case 1:
                drawActor(g);
                // Effect frames are added on ticks 5, 7 and 14 only.
                if ((tick == 5) || (tick == 7) || (tick == 14)) {
                    drawEffectFrames(g);
                }
                // The plaint icon shows on tick 9 and then on ticks 19 to 26. The icon is inset 5
                // px here.
                if (tick == 9 || (tick >= 19 && tick <= 26)) {
                    // 参数定义
                    int width;
                    int height;
                    int imgWidth;
                    int imgHeight;
                    int x, y, spriteSheetW = 0, spriteSheetH = 0;

                    int drawX = 0, drawY = 0;
                    int flip = 0;          // 翻转模式
                    // 确定图像方向和坐标偏移
                    if (facingLeft) {
                        // 向左
                        drawX = this.posX + 8;
                        drawY = this.posY - 55; // 特效垂直位置
                        x = drawX + 5;
                        y = drawY + 2;
                        flip = game.flipMode;
                    } else {
                        // 向右
                        drawX = this.posX - 12;
                        drawY = this.posY - 55; // 特效垂直位置
                        x = drawX + 5;
                        y = drawY + 2;
                        flip = 0;
                    }

                    // Ticks 20 to 25 jitter the icon by +2, -1, +1, -2, +1, -1 px.
                    switch (tick) {
                        case 20:
                            x = x + 2;
                            break;
                        case 21:
                            x = x - 1;
                            break;
                        case 22:
                            x = x + 1;
                            break;
                        case 23:
                            x = x - 2;
                            break;
                        case 24:
                            x = x + 1;
                            break;
                        case 25:
                            x = x - 1;
                            break;
                    }
                    // 绘制背景对话框

                    game.drawRegion(g, game.dialogBoxImage, drawX, drawY, 0, 0, game.dialogBoxImage.getWidth(), game.dialogBoxImage.getHeight(), 20, flip);

                    // 绘制图像
                    game.drawRegion(g, game.plaintImage, x, y, 0, 0, game.plaintImage.getWidth(), game.plaintImage.getHeight(), 20, flip);
                }
                // Ticks 27 to 33 show the sweat icon, dropping 1 to 3 px on ticks 31 to 33.
                if (tick >= 27 && tick <= 33) {
                    // 参数定义
                    int width;
                    int height;
                    int imgWidth;
                    int imgHeight;
                    int x, y, spriteSheetW = 0, spriteSheetH = 0;

                    int drawX = 0, drawY = 0;
                    int flip = 0;          // 翻转模式

                    // 确定图像方向和坐标偏移
                    if (facingLeft) {
                        // 向左
                        drawX = this.posX + 8;
                        drawY = this.posY - 55; // 特效垂直位置
                        x = drawX + 3;
                        y = drawY + 2;
                        flip = game.flipMode;
                    } else {
                        // 向右
                        drawX = this.posX - 12;
                        drawY = this.posY - 55; // 特效垂直位置
                        x = drawX + 3;
                        y = drawY + 2;
                        flip = 0;
                    }

                    switch (tick) {
                        case 31:
                            y = y + 1;
                            break;
                        case 32:
                            y = y + 2;
                            break;
                        case 33:
                            y = y + 3;
                            break;
                    }
                    // 绘制背景对话框

                    game.drawRegion(g, game.dialogBoxImage, drawX, drawY, 0, 0, game.dialogBoxImage.getWidth(), game.dialogBoxImage.getHeight(), 20, flip);

                    // 绘制图像
                    game.drawRegion(g, game.sweatImage, x, y, 0, 0, game.sweatImage.getWidth(), game.sweatImage.getHeight(), 20, flip);
                }
                break;
            case 4:
                if (visible) {
                    drawSimple(g);
                }
                break;
            // State 6 draws nothing. The curtain below still closes for every state.
            case 5:
                drawParts(g);
                break;
            case 6:
                break;
        }
        // 两侧黑幕向中间收拢
        if (tick >= 40 && tick <= 50) {
            // Bars are 8 px wide at tick 40 and 88 px at tick 50.
            int length = (tick - 39) * 8;
            int height = 114;
            g.setColor(0);
            g.fillRect(0, game.screenHeight - height, length, height);
            g.fillRect(game.screenWidth - length, game.screenHeight - height, length, height);
        }
    }

    /**
     * Set tick - 4 of particleRects is drawn, so tick 4 uses set 0. Callers only get here from
     * tick 4 on. A tick past the last set would index out of range.
     */
    public void drawParticles(Graphics g) {
        int x = (posX - Camera.cameraX - offsetX) + frameData[currentState[frameIndex]][0];
        int y = (posY - Camera.cameraY - offsetY) + frameData[currentState[frameIndex]][1];
        if (((x + width < 0) || (x > Camera.viewWidth)) && ((y + height < 0 || (y > Camera.viewHeight)))) {
            return;
        }
        particleSet = tick - 4;
        int centerX, centerY;

        // Both facings use the same centre. Only states 1 and 2 nudge it, by 2 px left or right
        // and 5 px down.
        if (facingLeft) {
            centerX = x + 12;
            centerY = y + 10;
        } else {
            centerX = x + 12;
            centerY = y + 10;
        }
        if (this.state == 1) {
            centerX = centerX - 2;
            centerY = centerY + 5;
        } else if (this.state == 2) {
            centerX = centerX + 2;
            centerY = centerY + 5;
        }
        for (int i = 0; i < particleRects[particleSet].length; i++) {
            // The clip is reset to the full screen before each rect, so an earlier clip cannot cut
            // particles off.
            g.setClip(0, 0, game.screenWidth, game.screenHeight);
            g.setColor(16777215);
            g.fillRect(centerX + particleRects[particleSet][i][0], centerY + particleRects[particleSet][i][1], particleRects[particleSet][i][2], particleRects[particleSet][i][3]);
        }
    }

    public void drawSpinner(Graphics g) {
        int x = posX - Camera.cameraX - offsetX;
        int y = posY - Camera.cameraY - offsetY;
        if (facingLeft) {
            game.drawRegion(g, game.bannerImage, x, y, frameRects[spinnerFrames[spinnerIndex]][0], frameRects[spinnerFrames[spinnerIndex]][1], frameRects[spinnerFrames[spinnerIndex]][2], frameRects[spinnerFrames[spinnerIndex]][3], 20, game.flipMode);
        } else {
            game.drawRegion(g, game.bannerImage, x, y, frameRects[spinnerFrames[spinnerIndex]][0], frameRects[spinnerFrames[spinnerIndex]][1], frameRects[spinnerFrames[spinnerIndex]][2], frameRects[spinnerFrames[spinnerIndex]][3], 20, 0);
        }
        // The spinner advances one frame per draw and wraps to 0 after the last entry.
        spinnerIndex = ++spinnerIndex % spinnerFrames.length;
    }

    public void drawPlain(Graphics g) {
        int x = (posX - Camera.cameraX - offsetX) + plainOffsets[currentState[frameIndex]][0];
        int y = (posY - Camera.cameraY - offsetY) + plainOffsets[currentState[frameIndex]][1];

        // Like drawBody, this skips drawing only when the sprite is out of view on both axes.
        if (((x + width < 0) || (x > Camera.viewWidth)) && ((y + height < 0) || (y > Camera.viewHeight))) {
            return;
        }
        // From tick 12 the spawn animation is replaced by the flash effect.
        if (currentState == animSpawn) {
            if (tick >= 12) {
                drawFlash(g);
                return;
            }
        }
        if (this.facingLeft) {
            // When facing left, frames 8, 16, 17 and 18 are shifted 30 px left. The right-facing
            // draw has no per-frame shifts.
            switch (currentState[frameIndex]) {
                case 8:
                    x -= 30;
                    break;
                case 16:
                    x -= 30;
                    break;
                case 17:
                    x -= 30;
                    break;
                case 18:
                    x -= 30;
                    break;
            }
            game.drawRegion(g, sprite, x, y, bodyRects[currentState[frameIndex]][0], bodyRects[currentState[frameIndex]][1],
                    bodyRects[currentState[frameIndex]][2], bodyRects[currentState[frameIndex]][3], 20, game.flipMode);
        } else {
            game.drawRegion(g, sprite, x, y, bodyRects[currentState[frameIndex]][0], bodyRects[currentState[frameIndex]][1],
                    bodyRects[currentState[frameIndex]][2], bodyRects[currentState[frameIndex]][3], 20, 0);
        }
    }
}
