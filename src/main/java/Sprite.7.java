import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Animated actor with shared static state for one-shot effects. Each update and draw method steps
 * `tick` by one per call, and `currentState` is the frame sequence being played. The values in
 * `currentState` index `bodyRects` and the offset tables.
 */
public class Sprite {
  static byte[] animDead;
  static byte[] actors;
  static byte[] animGuard;
  static byte[] animHurt;
  public static final byte STATE_ATTACK = 4;
  public static final byte stateDead = 6;
  static byte[] animFalling;
  static byte[] animSwing;
  static byte[] animBlock;
  static byte[] animBurst;
  public static byte[] animFlinch;
  static byte[] animLunge;
  static byte[] animSpecial;
  static byte[] animCharge;
  static byte[] animRecoil2;
  static int dashSpeed;
  static int backStepSpeed;
  static int forwardSpeed;
  static byte[] animHover;
  static byte[] animSpawn;
  static byte[] animJump;
  static byte[] animTurn;
  static byte[] animFall2;
  static byte[] animDefeat;
  static byte[] animBrake;
  static byte[] animLand;
  static int attackState;
  static byte[] animDeath;
  static byte[] animBlock2;
  static byte[] animLeap;
  static byte[] animHit;
  static boolean paused;
  static int[] shotFrames;
  static int bonusCount;
  static boolean levelLoaded;
  static int lifeCounter;
  static int coinCounter;
  static byte[][] frameData;
  boolean active;
  int[] bounds;
  static int baseSpeed;
  int deltaTime;
  boolean dirty;
  static byte[][] hitOffsets;
  static int[][] attackOffsets;
  static int[][] fxFrames;
  static int tileRows;
  static int fxIndex;
  int bounceCount;
  static int rangeMax;
  int facing;
  boolean armed;
  public static int[][][] bounceRects;
  public int flashFrame;
  static byte[][] frameOffsets;
  boolean grounded;
  static boolean bossDefeated;
  static int effectHeight;
  static int[] dustFrames;
  static int effectWidth;
  static int dustIndex;
  static boolean dustFacing;
  static int dustX;
  static int dropCount;
  static boolean attacked;
  int height;
  short[][] bodyRects;
  byte[] currentState;
  int width;
  public int cellTop;
  int[][] boxes;
  int[][] partOffsetsA;
  int[][] enemyGrid;
  static int[][] partOffsetsC;
  public static long elapsedTime;
  public long idleCounter;
  static int[][] partOffsetsD;
  static int[][] cullOffsets;
  static int shootHeight;
  static int shootIndex;
  int offsetX;
  int offsetY;
  int comboCounter;
  public Image sprite;
  static int timeoutMs2;
  boolean visible = true;
  static byte[][] altOffsets;
  static int[][] flashOffsets;
  static int[][] frameRectsAlt;
  static int[] flashFrames;
  public int[] cellIds;
  static GameCanvas game = GameCanvas.instance;
  private int leftLimit;
  private int buttonIndex;
  byte[] cells;
  int frameIndex;
  static int musicTrack;
  static boolean soundMuted;
  static int spawnX;
  static int ammoIcon;
  static boolean stageCleared;
  long startTimeMs;
  static int healthIcon;
  boolean attached;
  boolean airborne;
  int tick;
  boolean doorOpen;
  boolean facingLeft;
  byte state;
  static int flashIndex;
  static boolean paused2;
  static int cooldown;
  static int flashY;
  static boolean flashActive2;
  public int posX;
  public int posY;
  
  public void drawTransition(Graphics g) {
    // Past tick 75 the transition is over and control passes to layer 3. Ticks 60 to 64 show the
    // dialog box and sweat icon.
    if (this.tick > 75) {
      GameCanvas.currentLayer = 3;
      return;
    } 
    drawPlain(g);
    if (this.tick >= 60 && this.tick <= 64) {
      int i = 0;
      int j = 0;
      int k = 0;
      int m = 0;
      int n = 0;
      if (this.facingLeft) {
        j = this.posX + 8;
        k = this.posY - 55;
        m = j + 3;
        n = k + 2;
        i = game.flipMode;
      } else {
        j = this.posX - 12;
        k = this.posY - 55;
        m = j + 3;
        n = k + 2;
      } 
      game.drawImageClipped(g, game.dialogBoxImage, j, k, 0, 0, game.dialogBoxImage.getWidth(), game.dialogBoxImage.getHeight(), 20, i);
      game.drawImageClipped(g, game.sweatImage, m, n, 0, 0, game.sweatImage.getWidth(), game.sweatImage.getHeight(), 20, i);
    } 
    // closing curtains from both screen edges
    if (this.tick >= 65 && this.tick <= 75) {
      // The curtain width grows 8 px per tick, from 8 px at tick 65 to 88 px at tick 75, on the
      // bottom 114 px band.
      int i = (this.tick - 64) * 8;
      int j = 114;
      g.setColor(0);
      g.fillRect(0, game.screenHeight - j, i, j);
      g.fillRect(game.screenWidth - i, game.screenHeight - j, i, j);
    } 
  }
  
  public void drawFlash(Graphics g) {
    // `flashFrame` becomes `tick` minus 12, so this is only valid while `tick` is from 12 up to 11
    // plus the length of `bounceRects`. At tick 12 it draws `bounceRects[0]`.
    int i = this.posX - Camera.cameraX - this.offsetX + (frameOffsets[this.currentState[this.frameIndex]])[0];
    int j = this.posY - Camera.cameraY - this.offsetY + (frameOffsets[this.currentState[this.frameIndex]])[1];
    if ((i + this.width < 0 || i > Camera.viewWidth) && (j + this.height < 0 || j > Camera.viewHeight))
      return; 
    this.flashFrame = this.tick - 12;
    int k = 0;
    int m = 0;
    if (this.facingLeft) {
      k = i - 8;
      m = j + 16;
    } else {
      k = i + 28;
      m = j + 16;
    } 
    for (int n = 0; n < (bounceRects[this.flashFrame]).length; n++) {
      // The clip is reset for every rectangle so that an earlier clipped draw cannot cut the white
      // flash.
      g.setClip(0, 0, game.screenWidth, game.screenHeight);
      g.setColor(16777215);
      g.fillRect(k + (bounceRects[this.flashFrame])[n][0], m + (bounceRects[this.flashFrame])[n][1], (bounceRects[this.flashFrame])[n][2], (bounceRects[this.flashFrame])[n][3]);
    } 
  }
  
  /**
   * Plays up to four independent one-shot effects from the explode strip, advancing each one frame
   * per call. A flag clears itself and its frame index returns to 0 after the last frame.
   * `startAttack` sets the anchors.
   */
  public static void drawProjectiles(Graphics g) {
    int i = 0;
    int j = 0;
    int k = 0;
    int m = 0;
    if (bossDefeated) {
      i = dustX - Camera.cameraX;
      j = dropCount - Camera.cameraY;
      if (dustFacing) {
        // The source x is the frame number times `effectWidth`, so frame 3 with a 24 px width
        // reads from x 72. The top is `effectHeight` minus 8 above the anchor, so the bottom edge
        // lands 8 px below it.
        game.drawImageClipped(g, game.explodeImage, i, j - (effectHeight - 8), dustFrames[dustIndex] * effectWidth, 0, effectWidth, effectHeight, 20, game.flipMode);
      } else {
        // For the unmirrored case the image is drawn left of the anchor, so it ends at the anchor
        // instead of starting there.
        game.drawImageClipped(g, game.explodeImage, i - effectWidth, j - (effectHeight - 8), dustFrames[dustIndex] * effectWidth, 0, effectWidth, effectHeight, 20, 0);
      } 
      if (++dustIndex >= dustFrames.length) {
        bossDefeated = false;
        dustIndex = 0;
      } 
    } 
    if (paused) {
      k = lifeCounter - Camera.cameraX;
      m = coinCounter - Camera.cameraY;
      if (levelLoaded) {
        game.drawImageClipped(g, game.explodeImage, k, m - (effectHeight - 11), shotFrames[bonusCount] * effectWidth, 0, effectWidth, effectHeight, 20, game.flipMode);
      } else {
        game.drawImageClipped(g, game.explodeImage, k - effectWidth, m - (effectHeight - 11), shotFrames[bonusCount] * effectWidth, 0, effectWidth, effectHeight, 20, 0);
      } 
      if (++bonusCount >= shotFrames.length) {
        paused = false;
        bonusCount = 0;
      } 
    } 
    if (stageCleared) {
      k = spawnX - Camera.cameraX;
      m = ammoIcon - Camera.cameraY;
      if (soundMuted) {
        game.drawImageClipped(g, game.explodeImage, k, m - (effectHeight - 11), shotFrames[musicTrack] * effectWidth, 0, effectWidth, effectHeight, 20, game.flipMode);
      } else {
        game.drawImageClipped(g, game.explodeImage, k - effectWidth, m - (effectHeight - 11), shotFrames[musicTrack] * effectWidth, 0, effectWidth, effectHeight, 20, 0);
      } 
      if (++musicTrack >= shotFrames.length) {
        stageCleared = false;
        musicTrack = 0;
      } 
    } 
    if (flashActive2) {
      k = cooldown - Camera.cameraX;
      m = flashY - Camera.cameraY;
      if (paused2) {
        game.drawImageClipped(g, game.explodeImage, k - 11, m, shotFrames[flashIndex] * effectWidth, 0, effectWidth, effectHeight, 20, game.angleUp);
      } else {
        game.drawImageClipped(g, game.explodeImage, k - 11, m, shotFrames[flashIndex] * effectWidth, 0, effectWidth, effectHeight, 20, game.angleUp);
      } 
      if (++flashIndex >= shotFrames.length) {
        flashActive2 = false;
        flashIndex = 0;
      } 
    } 
  }
  
  public void drawParts(Graphics g) {
    int i = this.posX - this.offsetX - Camera.cameraX;
    int j = this.posY - this.offsetY - Camera.cameraY;
    if ((i + this.width < 0 || i > Camera.viewWidth) && (j + this.height < 0 || j > Camera.viewHeight))
      return; 
    int k = 0;
    // Unlike the other draw methods, here the mirrored draw is for the sprite facing right.
    if (!this.facingLeft)
      k = game.flipMode; 
    // `attached` is cleared as soon as it is used, so the attached part layout shows for one draw
    // only and then reverts.
    if (this.attached) {
      this.attached = false;
      if (this.facingLeft) {
        // `boxes` is indexed in parallel with the offset table, so it must have at least as many
        // rows as whichever table is used.
        for (int m = 0; m < this.partOffsetsA.length; m++)
          game.drawImageClipped(g, this.sprite, i + (this.partOffsetsA[m])[0], j + (this.partOffsetsA[m])[1], (this.boxes[m])[0], (this.boxes[m])[1], (this.boxes[m])[2], (this.boxes[m])[3], 20, k); 
      } else {
        for (int m = 0; m < this.enemyGrid.length; m++)
          game.drawImageClipped(g, this.sprite, i + (this.enemyGrid[m])[0], j + (this.enemyGrid[m])[1], (this.boxes[m])[0], (this.boxes[m])[1], (this.boxes[m])[2], (this.boxes[m])[3], 20, k); 
      } 
    } else if (this.facingLeft) {
      for (int m = 0; m < partOffsetsD.length; m++)
        game.drawImageClipped(g, this.sprite, i + (partOffsetsD[m])[0], j + (partOffsetsD[m])[1], (this.boxes[m])[0], (this.boxes[m])[1], (this.boxes[m])[2], (this.boxes[m])[3], 20, k); 
    } else {
      for (int m = 0; m < partOffsetsC.length; m++)
        game.drawImageClipped(g, this.sprite, i + (partOffsetsC[m])[0], j + (partOffsetsC[m])[1], (this.boxes[m])[0], (this.boxes[m])[1], (this.boxes[m])[2], (this.boxes[m])[3], 20, k); 
    } 
  }
  
  public void drawBackground(Graphics g) {
    int i = this.posX - Camera.cameraX - this.offsetX;
    int j = this.posY - Camera.cameraY - this.offsetY;
    if ((i + this.width < 0 || i > Camera.viewWidth) && (j + this.height < 0 || j > Camera.viewHeight))
      return; 
    if (this.facingLeft) {
      // This draws the image and then its mirror directly to the right, making a symmetric strip
      // twice the image width.
      game.drawImageClipped(g, this.sprite, i, j, 0, 0, this.sprite.getWidth(), this.sprite.getHeight(), 20, 0);
      game.drawImageClipped(g, this.sprite, i + this.sprite.getWidth(), j, 0, 0, this.sprite.getWidth(), this.sprite.getHeight(), 20, game.flipMode);
    } else {
      game.drawImageClipped(g, this.sprite, i, j, 0, 0, this.sprite.getWidth(), this.sprite.getHeight(), 20, 0);
      game.drawImageClipped(g, this.sprite, i + this.sprite.getWidth(), j, 0, 0, this.sprite.getWidth(), this.sprite.getHeight(), 20, game.flipMode);
    } 
  }
  
  public void drawSprite(Graphics g) {
    // blink while hit
    if (attackState == 2 && game.highlightTimer > 0 && game.highlightTimer % 3 == 0)
      return; 
    int i = this.posX - Camera.cameraX - this.offsetX + (altOffsets[this.currentState[this.frameIndex]])[0];
    int j = this.posY - Camera.cameraY - this.offsetY + (altOffsets[this.currentState[this.frameIndex]])[1];
    if ((i + this.width < 0 || i > Camera.viewWidth) && (j + this.height < 0 || j > Camera.viewHeight))
      return; 
    if (this.armed) {
      drawSpinner(g);
      return;
    } 
    if (this.currentState == animDeath && this.tick >= 4) {
      drawParticles(g);
      return;
    } 
    if (this.currentState == animLeap) {
      if (this.doorOpen) {
        // `facing` is derived from `tick` here, so `tick` must stay within 0 to 6 to index
        // `frameRectsAlt` and `flashOffsets`.
        this.facing = this.tick;
      } else {
        this.facing = 6 - this.tick;
      } 
      if (this.facingLeft) {
        // The source rectangle is the body frame moved by the sub-rectangle's own offset, so only
        // that part of the frame is copied.
        game.drawImageClipped(g, this.sprite, i + (frameRectsAlt[this.facing])[0], j + (frameRectsAlt[this.facing])[1], (this.bodyRects[this.currentState[this.frameIndex]])[0] + (frameRectsAlt[this.facing])[0], (this.bodyRects[this.currentState[this.frameIndex]])[1] + (frameRectsAlt[this.facing])[1], (frameRectsAlt[this.facing])[2], (frameRectsAlt[this.facing])[3], 20, game.flipMode);
        game.drawImageClipped(g, game.janeWinkImage, i + (flashOffsets[this.facing])[0], j + (flashOffsets[this.facing])[1], (flashOffsets[this.facing])[0], (flashOffsets[this.facing])[1], (flashOffsets[this.facing])[2], (flashOffsets[this.facing])[3], 20, game.flipMode);
      } else {
        game.drawImageClipped(g, this.sprite, i + (frameRectsAlt[this.facing])[0], j + (frameRectsAlt[this.facing])[1], (this.bodyRects[this.currentState[this.frameIndex]])[0] + (frameRectsAlt[this.facing])[0], (this.bodyRects[this.currentState[this.frameIndex]])[1] + (frameRectsAlt[this.facing])[1], (frameRectsAlt[this.facing])[2], (frameRectsAlt[this.facing])[3], 20, 0);
        game.drawImageClipped(g, game.janeWinkImage, i + (flashOffsets[this.facing])[0], j + (flashOffsets[this.facing])[1], (flashOffsets[this.facing])[0], (flashOffsets[this.facing])[1], (flashOffsets[this.facing])[2], (flashOffsets[this.facing])[3], 20, 0);
      } 
      return;
    } 
    // These shifts combine with the facing-left table below. Facing left, frame 14 nets +9 minus
    // 7, which is +2, and frame 15 nets minus 3 minus 8, which is minus 11.
    if (this.currentState[this.frameIndex] == 14)
      if (this.facingLeft) {
        i += 9;
      } else {
        i -= 9;
      }  
    if (this.currentState[this.frameIndex] >= 15 && this.currentState[this.frameIndex] <= 17)
      if (this.facingLeft) {
        i -= 3;
      } else {
        i += 3;
      }  
    if (this.facingLeft) {
      // per-frame horizontal correction for the mirrored image
      switch (this.currentState[this.frameIndex]) {
        case 3:
          i -= 2;
          break;
        case 4:
          i -= 2;
          break;
        case 5:
          i -= 2;
          break;
        case 6:
          i -= 2;
          break;
        case 7:
          i -= 2;
          break;
        case 8:
          i -= 5;
          break;
        case 9:
          i -= 5;
          break;
        case 10:
          i -= 6;
          break;
        case 11:
          i -= 7;
          break;
        case 12:
          i -= 14;
          break;
        case 13:
          i -= 13;
          break;
        case 14:
          i -= 7;
          break;
        case 15:
          i -= 8;
          break;
        case 16:
          i -= 5;
          break;
        case 17:
          i -= 6;
          break;
        case 20:
          i += 5;
          break;
        case 21:
          i += 5;
          break;
        case 22:
          i += 5;
          break;
        case 23:
          i += 5;
          break;
      } 
      game.drawImageClipped(g, this.sprite, i, j, (this.bodyRects[this.currentState[this.frameIndex]])[0], (this.bodyRects[this.currentState[this.frameIndex]])[1], (this.bodyRects[this.currentState[this.frameIndex]])[2], (this.bodyRects[this.currentState[this.frameIndex]])[3], 20, game.flipMode);
    } else {
      game.drawImageClipped(g, this.sprite, i, j, (this.bodyRects[this.currentState[this.frameIndex]])[0], (this.bodyRects[this.currentState[this.frameIndex]])[1], (this.bodyRects[this.currentState[this.frameIndex]])[2], (this.bodyRects[this.currentState[this.frameIndex]])[3], 20, 0);
    } 
  }
  
  public void drawByState(Graphics g) {
    if (this.tick > 113) {
      GameCanvas.currentLayer = 2;
      return;
    } 
    switch (this.state) {
      case 2:
        drawSprite(g);
        break;
      case 3:
        drawPlain(g);
        break;
    } 
    if (this.tick >= 103 && this.tick <= 113) {
      // This is the same curtain as `drawTransition`, shifted to ticks 103 to 113. Tick 103 gives
      // 8 px and tick 113 gives 88 px. Past 113, layer 2 takes over.
      int i = (this.tick - 102) * 8;
      int j = 114;
      g.setColor(0);
      g.fillRect(0, game.screenHeight - j, i, j);
      g.fillRect(game.screenWidth - i, game.screenHeight - j, i, j);
    } 
  }
  
  public void drawEffectFrames(Graphics g) {
    int i = this.posX - Camera.cameraX - this.offsetX + (hitOffsets[this.currentState[this.frameIndex]])[0];
    int j = this.posY - Camera.cameraY - this.offsetY + (hitOffsets[this.currentState[this.frameIndex]])[1];
    if ((i + this.width < 0 || i > Camera.viewWidth) && (j + this.height < 0 || j > Camera.viewHeight))
      return; 
    // The shield overlay frame advances only while one of these states is shown, and it wraps to 0
    // after its last entry.
    if (this.currentState == animBlock || this.currentState == animLunge || this.currentState == animFlinch) {
      if (this.facingLeft) {
        i -= 6;
        j += 4;
        game.drawImageClipped(g, game.chestShieldImage, i, j, (fxFrames[fxIndex])[0], (fxFrames[fxIndex])[1], (fxFrames[fxIndex])[2], (fxFrames[fxIndex])[3], 20, game.flipMode);
      } else {
        // When facing right, frames 13 to 15 sit the shield 6 px further left, which is 14 px past
        // `i` instead of 20.
        int k = this.currentState[this.frameIndex];
        switch (k) {
          case 13:
          case 14:
          case 15:
            i -= 6;
            break;
        } 
        i += 20;
        j += 4;
        game.drawImageClipped(g, game.chestShieldImage, i, j, (fxFrames[fxIndex])[0], (fxFrames[fxIndex])[1], (fxFrames[fxIndex])[2], (fxFrames[fxIndex])[3], 20, 0);
      } 
      if (++fxIndex >= fxFrames.length)
        fxIndex = 0; 
    } 
    if (this.currentState == animBurst || this.currentState == animSpecial || this.currentState == animSwing) {
      if (this.facingLeft) {
        i -= 9;
        j -= shootHeight / 2 + 2;
        if (this.currentState == animSwing)
          i -= 3; 
        game.drawImageClipped(g, game.bgImage, i, j, (cullOffsets[shootIndex])[0], (cullOffsets[shootIndex])[1], (cullOffsets[shootIndex])[2], (cullOffsets[shootIndex])[3], 20, game.flipMode);
      } else {
        i--;
        j -= shootHeight / 2 + 2;
        if (this.currentState == animSwing)
          i -= 2; 
        game.drawImageClipped(g, game.bgImage, i, j, (cullOffsets[shootIndex])[0], (cullOffsets[shootIndex])[1], (cullOffsets[shootIndex])[2], (cullOffsets[shootIndex])[3], 20, 0);
      } 
      if (++shootIndex >= cullOffsets.length)
        shootIndex = 0; 
    } 
  }
  
  /**
   * Fills the first free cell, where -1 marks free, and returns false when every cell is taken.
   * Storing -1 as a value would leave the cell looking free.
   */
  public boolean addSlot(byte value, int markerIndex) {
    for (int i = 0; i < this.cells.length; i++) {
      if (this.cells[i] == -1) {
        this.cells[i] = value;
        this.cellIds[i] = (game.markers[markerIndex])[4];
        // `bounceCount` keeps the first cell filled since the last `clearSlots`.
        if (this.bounceCount == -1)
          this.bounceCount = i; 
        return true;
      } 
    } 
    return false;
  }
  
  public void updateState() {
    int i = 0;
    // The counter wraps to 0 just below `Integer.MAX_VALUE` so that adding 1 never overflows.
    if (++this.tick > 2147483637)
      this.tick = 0; 
    // tiles left and right of the sprite: head height, feet, and one cell below
    short s1 = game.camera.tileAt(this.posX - 18, this.posY - 40);
    game.camera.tileAt(this.posX, this.posY - 40);
    short s3 = game.camera.tileAt(this.posX + 18, this.posY - 40);
    short s4 = game.camera.tileAt(this.posX - 18, this.posY);
    game.camera.tileAt(this.posX, this.posY);
    short s6 = game.camera.tileAt(this.posX + 18, this.posY);
    short s7 = game.camera.tileAt(this.posX - 18, this.posY + Camera.cellHeight);
    game.camera.tileAt(this.posX, this.posY + Camera.cellHeight);
    short s9 = game.camera.tileAt(this.posX + 18, this.posY + Camera.cellHeight);
    // With no combo left, the sprite switches to `animSpawn` once. When that sequence has run
    // through, `active` is cleared.
    if (this.comboCounter <= 0 && this.currentState != animSpawn) {
      setAnimation(animSpawn);
      return;
    } 
    if (this.currentState == animDefeat) {
      // Facing lasts three ticks per frame of `animDefeat`, and then the sprite turns around and
      // walks.
      if (this.tick > animDefeat.length * 3) {
        this.facingLeft = !this.facingLeft;
        setAnimation(animTurn);
        return;
      } 
      i = findTarget();
      if (i == 0 && this.grounded) {
        this.grounded = false;
        setAnimation(animBrake);
        return;
      } 
      if (i == 1 && this.dirty) {
        this.grounded = false;
        setAnimation(animJump);
        return;
      } 
      if (i == -1)
        this.grounded = true; 
    } else if (this.currentState == animTurn) {
      i = findTarget();
      if (i == 0 && this.grounded) {
        this.grounded = false;
        setAnimation(animBrake);
        return;
      } 
      if (i == 1 && this.dirty) {
        this.grounded = false;
        setAnimation(animJump);
        return;
      } 
      if (i == -1)
        this.grounded = true; 
      if (this.facingLeft) {
        // Walking needs void at head and feet height ahead and ground one cell below. Otherwise
        // the sprite stops.
        if (!isBelowVoid(s1) || !isBelowVoid(s4) || !isAboveVoid(s7)) {
          setAnimation(animDefeat);
          return;
        } 
        moveBy(-forwardSpeed, 0);
        // The step is undone if it lands on a platform, so the sprite never ends up inside one.
        if (findPlatformUnder() != -1) {
          moveBy(forwardSpeed, 0);
          setAnimation(animDefeat);
          return;
        } 
        // `leftLimit` and `buttonIndex` bound the walk on the left and right.
        if (this.posX < this.leftLimit) {
          setAnimation(animDefeat);
          return;
        } 
      } else {
        if (!isBelowVoid(s3) || !isBelowVoid(s6) || !isAboveVoid(s9)) {
          setAnimation(animDefeat);
          return;
        } 
        moveBy(forwardSpeed, 0);
        if (findPlatformUnder() != -1) {
          moveBy(-forwardSpeed, 0);
          setAnimation(animDefeat);
          return;
        } 
        if (this.posX > this.buttonIndex) {
          setAnimation(animDefeat);
          return;
        } 
      } 
    } else if (this.currentState == animBrake) {
      // Braking holds for five ticks per frame.
      if (this.tick > animBrake.length * 5) {
        setAnimation(animTurn);
        return;
      } 
    } else if (this.currentState == animJump) {
      if (game.animPhase == 2) {
        setAnimation(animDefeat);
        return;
      } 
      if (this.tick >= animJump.length) {
        setAnimation(animFall2);
        return;
      } 
    } else if (this.currentState == animFall2) {
      // `animFall2` lasts one update. It picks a target and goes straight to hovering.
      assignTarget();
      setAnimation(animHover);
      return;
    } else if (this.currentState == animHover) {
      if (findTarget() != 1) {
        this.startTimeMs = 0L;
        this.grounded = true;
        setAnimation(animLand);
        return;
      } 
      // A `startTimeMs` of 0 means the hover timer is not running. After `timeoutMs2` ms without a
      // near target, the sprite falls again.
      if (this.startTimeMs == 0L) {
        this.startTimeMs = System.currentTimeMillis();
      } else if (System.currentTimeMillis() > this.startTimeMs + timeoutMs2) {
        setAnimation(animFall2);
        this.startTimeMs = 0L;
        return;
      } 
    } else if (this.currentState == animLand) {
      if (this.tick > animLand.length) {
        setAnimation(animDefeat);
        return;
      } 
    } else if (this.currentState == animSpawn && this.tick >= animSpawn.length) {
      this.active = false;
    } 
    // Every early return above skips this, so a state change does not also advance a frame.
    advanceFrame();
  }
  
  public void updateTimer() {
    if (++this.tick > 2147483637)
      this.tick = 0; 
    // Odd ticks 1 to 41 give 21 back steps of `backStepSpeed`. At tick 47 the sprite dashes
    // forward once and turns around.
    if (this.tick <= 42 && this.tick % 2 == 1)
      if (this.facingLeft) {
        moveBy(backStepSpeed, 0);
      } else {
        moveBy(-backStepSpeed, 0);
      }  
    if (this.tick == 47) {
      if (this.facingLeft) {
        moveBy(-dashSpeed, 0);
      } else {
        moveBy(dashSpeed, 0);
      } 
      this.facingLeft = !this.facingLeft;
    } 
    advanceFrame();
  }
  
  /** Returns 0 for a target in far range, 1 for one in near range, -1 for none. */
  public int findTarget() {
    Sprite sprite = null;
    int i = -1;
    for (int j = 0; j < game.players.length; j++) {
      sprite = game.players[j];
      // This ignores players who are inactive, hidden, or in a hurt, guard or death state. It also
      // ignores those whose `posY` is not strictly between the sprite's top (`posY` minus
      // `offsetY`) and 8 px below its feet.
      if (!sprite.active || !sprite.visible || sprite.currentState == animGuard || sprite.currentState == animCharge || sprite.currentState == animLeap || sprite.currentState == animHurt || sprite.currentState == animRecoil2 || sprite.currentState == animHit || sprite.currentState == animDead || sprite.currentState == animFalling || sprite.currentState == animDeath || (sprite.posY <= this.posY - this.offsetY || sprite.posY >= this.posY + 8))
        continue; 
      // The far band runs from `healthIcon` to `rangeMax` px ahead. A far hit only counts while
      // nothing has been found yet.
      if ((this.facingLeft && sprite.posX >= this.posX - rangeMax && sprite.posX <= this.posX - healthIcon) || (!this.facingLeft && sprite.posX >= this.posX + healthIcon && sprite.posX <= this.posX + rangeMax)) {
        if (isPathClear(this.posX, this.posY, sprite.posX, sprite.posY) && i == -1) {
          i = 0;
          continue;
        } 
        continue;
      } 
      // The near band runs from 15 px up to, but not including, `healthIcon` ahead. A near hit
      // overrides a far one, and a later far hit cannot undo it.
      if ((this.facingLeft && sprite.posX > this.posX - healthIcon && sprite.posX <= this.posX - 15) || (!this.facingLeft && sprite.posX >= this.posX + 15 && sprite.posX < this.posX + healthIcon))
        if (isPathClear(this.posX, this.posY, sprite.posX, sprite.posY)) {
          i = 1;
          continue;
        }  
    } 
    return i;
  }
  
  /**
   * Sets the anchor for an effect drawn by `drawProjectiles`. Kinds 0, 2 and 4 share one effect
   * slot. Restarting one while it plays moves the anchor but keeps the current frame index.
   */
  public void startAttack(int kind) {
    switch (kind) {
      case 0:
        paused = true;
        levelLoaded = this.facingLeft;
        coinCounter = this.posY;
        if (this.facingLeft) {
          // This snaps to a cell edge. Facing left it takes the right edge of the cell holding
          // `posX`, otherwise the left edge. With `cellWidth` 16 and `posX` 37, that gives 48 or
          // 32.
          lifeCounter = (this.posX / Camera.cellWidth + 1) * Camera.cellWidth;
          break;
        } 
        lifeCounter = this.posX / Camera.cellWidth * Camera.cellWidth;
        break;
      case 1:
        bossDefeated = true;
        dustFacing = this.facingLeft;
        dropCount = this.posY;
        if (this.facingLeft) {
          dustX = (this.posX / Camera.cellWidth + 1) * Camera.cellWidth;
          break;
        } 
        dustX = this.posX / Camera.cellWidth * Camera.cellWidth;
        break;
      case 2:
        paused = true;
        levelLoaded = this.facingLeft;
        coinCounter = this.posY;
        if (this.facingLeft) {
          lifeCounter = game.coins[this.deltaTime][0] + 32;
          break;
        } 
        lifeCounter = game.coins[this.deltaTime][0];
        break;
      case 3:
        bossDefeated = true;
        dustFacing = this.facingLeft;
        dropCount = this.posY;
        if (this.facingLeft) {
          dustX = game.coins[this.deltaTime][0] + 32;
          break;
        } 
        dustX = game.coins[this.deltaTime][0];
        break;
      case 4:
        paused = true;
        levelLoaded = this.facingLeft;
        coinCounter = this.posY;
        if (this.facingLeft) {
          // The snap uses the sprite's leading half-width edge instead of its centre.
          lifeCounter = ((this.posX - this.width / 2) / Camera.cellWidth + 1) * Camera.cellWidth;
          break;
        } 
        lifeCounter = (this.posX + this.width / 2) / Camera.cellWidth * Camera.cellWidth;
        break;
      case 5:
        flashActive2 = true;
        paused2 = this.facingLeft;
        cooldown = this.posX;
        if (this.facingLeft) {
          flashY = ((this.posY - this.width / 2) / Camera.cellWidth + 1) * Camera.cellWidth;
          break;
        } 
        flashY = (this.posY + this.width / 2) / Camera.cellWidth * Camera.cellWidth;
        break;
      case 6:
        stageCleared = true;
        soundMuted = this.facingLeft;
        ammoIcon = this.posY;
        if (this.facingLeft) {
          // Needs at least two entries in `game.players`. The effect is placed beside the second
          // one.
          spawnX = game.players[1].posX + 17;
          break;
        } 
        spawnX = game.players[1].posX - 16;
        break;
    } 
  }
  
  public int getFrameIndex() {
    return this.frameIndex;
  }
  
  public int getFrameCount() {
    // This is the length of the current frame sequence.
    return this.currentState.length;
  }
  
  public void checkTimeout() {
    if (this.startTimeMs == 0L) {
      this.airborne = hasObstacleAhead();
      // The timer only starts when an obstacle is ahead and `dirty` is set.
      if (this.airborne && this.dirty)
        this.startTimeMs = System.currentTimeMillis(); 
    } 
    this.airborne = hasObstacleAhead();
    if (this.airborne) {
      // If the timer never started, `startTimeMs` is still 0 and this test passes at once.
      if (System.currentTimeMillis() > this.startTimeMs + timeoutMs2) {
        assignTarget();
        this.airborne = false;
        this.startTimeMs = 0L;
      } 
    } else {
      this.startTimeMs = 0L;
    } 
  }
  
  public void updateIdle() {
    // `idleCounter` counts calls, not milliseconds. It only resets when `dirty` is set, so it
    // keeps rising meanwhile and fires on the first call after `dirty` becomes true.
    if (++this.idleCounter > elapsedTime && this.dirty) {
      assignTarget();
      this.idleCounter = 0L;
    } 
  }
  
  public void clearSlots() {
    for (int i = 0; i < this.cells.length; i++)
      this.cells[i] = -1; 
    // With every cell free, the next `addSlot` records a new first slot.
    this.bounceCount = -1;
  }
}
