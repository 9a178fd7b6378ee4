/**
 * 角色类：处理玩家或敌人的移动、动画及物理行为。
 */
public class Sprite {
    static byte[] animPush;
    static byte[] animDead;
    static byte[] stateRun;
    static byte[] animRecoil;
    static byte[] animFinishA;
    static byte[] animFinishB;
    static byte[] actors;
    static byte[] stateCrouch;
    static byte[] animHurt2;
    static byte[] animEnter;
    static byte[] animWalk;
    static byte[] stateTurn;
    static byte[] animGuard;
    static byte[] animFall;
    static byte[] animHurt;
    static byte[] animSwing;
    static int dashSpeed;
    static int jumpSpeedHigh;
    static int jumpStepMid;
    static int jumpSpeedMid;
    static int runSpeed;
    static int crouchSlideSpeed;
    static int climbSpeed;
    static int backStepSpeed;
    static int badgeImage;
    static int jumpPower;
    static int fallStepMid;
    static int inputLock;
    static int attackStep;
    static byte[][] frameTables;
    static int[][] attackOffsets;
    boolean active = false;
    int[] boxes;
    static int[][] partOffsetsA;
    static int tileRows;
    static int blockCount;
    static int airTime;
    int attackTimer;
    boolean armed;
    static int bounceHeight;
    static boolean attacked;
    static int burstHeight;
    static int attackRange;
    /**
     * attackStartY holds 2147483637 when no drop is being measured. While falling it holds the
     * posY where the fall began, and landing code computes the drop height as posY minus this
     * value.
     */
    int attackStartY;
    byte[] currentState;
    public int cellLeft;
    public int cellTop;
    public int footX;
    public int footY;
    int[][] boxTable;
    static int[][] partOffsetsC;
    public static long elapsedTime;
    boolean bonusTaken;
    static int enemyCount;
    int hHeight;
    /**
     * comboCounter acts as the hit points tested for death. Falls subtract 1 to 3 from it, and
     * invincibility refills it to 30000.
     */
    int comboCounter;
    boolean hitDetected;
    boolean visible = true;
    int groundIndex;
    static GameCanvas game = GameCanvas.instance;
    byte[] labelBytes;
    static boolean sparkActive;
    boolean airborne;
    static boolean blink;
    static int effectHeight2;
    boolean canClimb;
    static boolean invincible;
    int tick;
    boolean exitReady;
    boolean facingLeft = false;
    static long timeoutMs;
    /**
     * lastHitTime is 0 when no double-tap window is open. Otherwise it holds the millisecond time
     * at which the window started.
     */
    static long lastHitTime;
    static int sharedCounter;
    int exitX;
    int exitY;
    public int posX;
    public int posY;

    /**
     * Runs one tick of movement, state transitions, landing damage and pickups for this sprite,
     * driven by currentState and tick. It reads map tiles through game.camera and key state
     * through game.
     */
    public void think() {

        // canClimb is cleared at the start of every call, so only a value set later in this same
        // call can affect the pushable-landing branches.
        this.canClimb = false;
        int l = -1;
        // The tick counter wraps to 0 once it passes 2147483637, so the pre-increment can never
        // overflow into a negative value. Any check written as "tick > n" briefly becomes false
        // again after the wrap.
        if (++this.tick > 2147483637) {
            this.tick = 0;
        }
        game.camera.tileAt(this.cellLeft - 1, this.cellTop - 1);
        game.camera.tileAt(this.cellLeft, this.cellTop - 1);
        game.camera.tileAt(this.cellLeft + 1, this.cellTop - 1);
        game.camera.tileAt(this.cellLeft - 1, this.cellTop);
        short tileCenter = game.camera.tileAt(this.cellLeft, this.cellTop);
        game.camera.tileAt(this.cellLeft + 1, this.cellTop);
        short tileBelowLeft = game.camera.tileAt(this.cellLeft - 1, this.cellTop + 1);
        short tileBelow = game.camera.tileAt(this.cellLeft, this.cellTop + 1);
        game.camera.tileAt(this.cellLeft + 1, this.cellTop + 1);
        game.camera.tileAt(this.footX - 1, this.footY - 1);
        game.camera.tileAt(this.footX, this.footY - 1);
        game.camera.tileAt(this.footX + 1, this.footY - 1);
        game.camera.tileAt(this.footX - 1, this.footY);
        short footCenter = game.camera.tileAt(this.footX, this.footY);
        game.camera.tileAt(this.footX + 1, this.footY);
        game.camera.tileAt(this.footX - 1, this.footY + 1);
        short footBelow = game.camera.tileAt(this.footX, this.footY + 1);
        short footBelowRight = game.camera.tileAt(this.footX + 1, this.footY + 1);
        // Side probes sit 20 px out from posX, one at posY - 30 and one at posY + 4. Horizontal
        // moves are gated on both of them.
        short leftHigh = game.camera.tileAtPixel(this.posX - 20, this.posY - 30);
        short leftLow = game.camera.tileAtPixel(this.posX - 20, this.posY + 4);
        game.camera.tileAtPixel(this.posX - 6, this.posY + 7);
        short rightHigh = game.camera.tileAtPixel(this.posX + 20, this.posY - 30);
        short rightLow = game.camera.tileAtPixel(this.posX + 20, this.posY + 4);
        game.camera.tileAtPixel(this.posX + 6, this.posY + 7);

        // A sprite whose comboCounter reaches 0 or less dies here, unless it is in animHurt.
        // animHurt is skipped so the knockback can finish; its own end-of-animation check decides
        // death at that point.
        if (this.comboCounter <= 0 && this.currentState != Sprite.animHurt) {
            if (Sprite.invincible) {
                // When invincible, the counter is refilled to 30000 and the rest of the tick is
                // skipped, so no movement or frame advance happens on that call.
                this.comboCounter = 30000;
                return;
            }

            if (this.currentState != Sprite.animDead) {
                this.setAnimation(Sprite.animDead);
                return;
            }
        }

        // Any state other than the three airborne ones clears the drop start. A fall interrupted
        // by another state therefore never carries its height into a later landing.
        if (this.currentState != Sprite.stateRun && this.currentState != Sprite.animFinishB && this.currentState != Sprite.animFinishA) {
            this.attackStartY = 2147483637;
        }

        // Entering or leaving the ladder state takes priority over everything below. Leaving it
        // always switches to stateRun, so the sprite starts falling from the ladder.
        if (this.comboCounter <= 0 || !this.isOverLadder()) {
            if (this.currentState == Sprite.actors) {
                this.setAnimation(Sprite.stateRun);
                return;
            }
        } else if (!this.bonusTaken && this.currentState != Sprite.actors) {
            this.setAnimation(Sprite.actors);
            return;
        }

        // Standing on a platform kills the sprite unless invincible. When ladders[l][5] is 0, an
        // animHurt2 sprite is spared; when it is non-zero, only an already-dead sprite is spared.
        l = this.findPlatformUnder();
        if (l != -1 && !Sprite.invincible) {
            if (game.ladders[l][5] == 0) {
                if (this.currentState != Sprite.animHurt2 && this.currentState != Sprite.animDead) {
                    // armed makes the death animation run until tick 12 instead of 6, and it is
                    // cleared together with attackTimer when the sprite deactivates.
                    this.armed = true;
                    this.comboCounter = 0;
                    if (this.currentState != Sprite.animDead) {
                        this.setAnimation(Sprite.animDead);
                        return;
                    }
                }
            } else if (this.currentState != Sprite.animDead) {
                this.armed = true;
                this.comboCounter = 0;
                this.setAnimation(Sprite.animDead);
                return;
            }
        }

        l = this.findFloatingBlock();
        if (l != -1) {
            // A marker of kind 2 raises the shared airTime, capped at 12. Any other kind is only
            // consumed, by zeroing markers[l][3], when addSlot accepts it. A refused item stays
            // where it is.
            if (game.markers[l][2] == 2) {
                Sprite.airTime++;
                if (Sprite.airTime > 12) {
                    Sprite.airTime = 12;
                }

                game.markers[l][3] = 0;
            } else if (this.addSlot((byte) game.markers[l][2], l)) {
                game.markers[l][3] = 0;
            }
        }

        // States handled in this branch move on their own; animEnter, animWalk, stateCrouch and
        // animHurt2 are the ground states driven by direction keys in the else branch.
        if (this.currentState != Sprite.animEnter && this.currentState != Sprite.animWalk && this.currentState != Sprite.stateCrouch && this.currentState != Sprite.animHurt2) {
            if (this.currentState == Sprite.stateTurn) {
                // stateTurn flips facingLeft only at the end of its animation and then settles
                // into animWalk.
                if (this.tick >= Sprite.stateTurn.length) {
                    this.facingLeft = !this.facingLeft;
                    this.setAnimation(Sprite.animWalk);
                    return;
                }

                // While turning, the sprite keeps moving by runSpeed as long as both side probes
                // in the current facing pass isBelowVoid.
                if (this.facingLeft) {
                    if (this.isBelowVoid(leftHigh) && this.isBelowVoid(leftLow)) {
                        this.moveBy(-Sprite.runSpeed, 0);
                    }
                } else if (this.isBelowVoid(rightHigh) && this.isBelowVoid(rightLow)) {
                    this.moveBy(Sprite.runSpeed, 0);
                }

                this.hitDetected = this.isStompingEnemy();
                this.groundIndex = this.findPushable();
                this.boxes = this.findHitSide();
                // Starts a fall only when nothing was stomped, pushed or side-hit and both foot
                // probes, 6 px either side at posY + 7, pass isBelowVoid.
                if (!this.hitDetected && this.groundIndex == -1 && this.boxes[1] == -1
                        && (this.isBelowVoid(game.camera.tileAtPixel(this.posX - 6, this.posY + 7)) && this.isBelowVoid(game.camera.tileAtPixel(this.posX + 6, this.posY + 7)))) {
                    this.setAnimation(Sprite.stateRun);
                    // Steps away by backStepSpeed from a solid tile 11 px to either side at foot
                    // height, so the fall does not begin overlapping that tile.
                    if (!this.isBelowVoid(game.camera.tileAtPixel(this.posX - 11, this.posY + 7))) {
                        this.moveBy(Sprite.backStepSpeed, 0);
                    }

                    if (!this.isBelowVoid(game.camera.tileAtPixel(this.posX + 11, this.posY + 7))) {
                        this.moveBy(-Sprite.backStepSpeed, 0);
                    }

                    return;
                }
            } else if (this.currentState == Sprite.animFinishA) {
                // animFinishA rises during ticks 1 to 8 and falls from tick 9 on. The drop start
                // is recorded on the first falling tick.
                if (this.tick >= 9) {
                    if (this.attackStartY == 2147483637) {
                        this.attackStartY = this.posY;
                    }

                    if (game.isKeyPressed((byte) 12) && Sprite.inputLock == 0) {
                        this.facingLeft = true;
                        // A steered move needs three clear probes: high and low beside the body,
                        // plus the cell diagonally below in that direction.
                        if (this.isBelowVoid(leftHigh) && this.isBelowVoid(leftLow) && this.isBelowVoid(tileBelowLeft)) {
                            this.moveBy(-Sprite.jumpPower, 0);
                        }
                    } else if (game.isKeyPressed((byte) 13) && Sprite.inputLock == 0) {
                        this.facingLeft = false;
                        if (this.isBelowVoid(rightHigh) && this.isBelowVoid(rightLow) && this.isBelowVoid(footBelowRight)) {
                            this.moveBy(Sprite.jumpPower, 0);
                        }
                    } else if (this.facingLeft) {
                        if (this.isBelowVoid(leftHigh) && this.isBelowVoid(leftLow) && this.isBelowVoid(tileBelowLeft) && this.isBelowVoid(game.camera.tileAtPixel(this.posX - 20, this.posY - 15))) {
                            this.moveBy(-Sprite.jumpPower, 0);
                        }
                    } else if (this.isBelowVoid(rightHigh) & this.isBelowVoid(rightLow) && this.isBelowVoid(footBelowRight) && this.isBelowVoid(game.camera.tileAtPixel(this.posX + 20, this.posY - 15))) {
                        this.moveBy(Sprite.jumpPower, 0);
                    }

                    // Fall step by tick: 10 to 14 use badgeImage, 15 uses fallStepMid, 16 uses
                    // jumpSpeedHigh, 17 uses jumpStepMid, and later ticks use jumpSpeedMid. Each
                    // step is applied only while both cells below pass isBelowVoid.
                    switch (this.tick) {
                        case 10:
                        case 11:
                        case 12:
                        case 13:
                        case 14:
                            if (this.isBelowVoid(tileBelow) && this.isBelowVoid(footBelow)) {
                                this.moveBy(0, Sprite.badgeImage);
                            }
                            break;

                        case 15:
                            if (this.isBelowVoid(tileBelow) && this.isBelowVoid(footBelow)) {
                                this.moveBy(0, Sprite.fallStepMid);
                            }
                            break;

                        case 16:
                            if (this.isBelowVoid(tileBelow) && this.isBelowVoid(footBelow)) {
                                this.moveBy(0, Sprite.jumpSpeedHigh);
                            }
                            break;

                        case 17:
                            if (this.isBelowVoid(tileBelow) && this.isBelowVoid(footBelow)) {
                                this.moveBy(0, Sprite.jumpStepMid);
                            }
                            break;

                        case 18:
                            if (this.isBelowVoid(tileBelow) && this.isBelowVoid(footBelow)) {
                                this.moveBy(0, Sprite.jumpSpeedMid);
                            }
                            break;

                        default:
                            if (this.isBelowVoid(tileBelow) && this.isBelowVoid(footBelow)) {
                                this.moveBy(0, Sprite.jumpSpeedMid);
                            }
                            break;
                    }

                    // Stomp detection only runs once players[1].posY is more than bounceHeight
                    // below attackStartY. Otherwise hitDetected is forced to false for this tick.
                    if (game.players[1].posY - this.attackStartY > Sprite.bounceHeight) {
                        this.hitDetected = this.isStompingEnemy();
                    } else {
                        this.hitDetected = false;
                    }

                    // Fall damage grows with the height dropped since attackStartY.
                    if (this.hitDetected) {
                        // Landing checks run in a fixed order: stomp (snapToSurface 6), pushable
                        // (2), hit side (3), then a non-void tile below (1). The first match wins
                        // and returns, so reordering them changes which surface the sprite snaps
                        // to.
                        this.snapToSurface(6);
                        if (this.posY - this.attackStartY >= Sprite.attackRange) {
                            // Damage bands for a drop of d = posY - attackStartY. With attackRange
                            // 40, a drop of 40 to 79 costs 1 point, 80 to 119 costs 2, and 120 or
                            // more costs 3. A drop under 40 costs nothing and ends in animRecoil
                            // instead.
                            if (this.posY - this.attackStartY >= Sprite.attackRange && this.posY - this.attackStartY < Sprite.attackRange * 2) {
                                --this.comboCounter;
                            } else if (this.posY - this.attackStartY >= Sprite.attackRange * 2 && this.posY - this.attackStartY < Sprite.attackRange * 3) {
                                this.comboCounter -= 2;
                            } else {
                                this.comboCounter -= 3;
                            }

                            // The start height is reset to the sentinel before the state changes,
                            // so the next fall measures from its own starting point and not from
                            // this one.
                            this.attackStartY = 2147483637;
                            this.setAnimation(Sprite.animHurt);
                            return;
                        }

                        Sprite.attacked = true;
                        this.attackStartY = 2147483637;
                        this.setAnimation(Sprite.animRecoil);
                        return;
                    }

                    this.groundIndex = this.findPushable();
                    if (this.groundIndex != -1) {
                        this.snapToSurface(2);
                        if (this.posY - this.attackStartY >= Sprite.attackRange) {
                            if (this.posY - this.attackStartY >= Sprite.attackRange && this.posY - this.attackStartY < Sprite.attackRange * 2) {
                                --this.comboCounter;
                            } else if (this.posY - this.attackStartY >= Sprite.attackRange * 2 && this.posY - this.attackStartY < Sprite.attackRange * 3) {
                                this.comboCounter -= 2;
                            } else {
                                this.comboCounter -= 3;
                            }

                            this.attackStartY = 2147483637;
                            this.setAnimation(Sprite.animHurt);
                            return;
                        }

                        // A pushable landing only ends the fall when canClimb is false. With
                        // canClimb set, control falls through to the side-hit and tile-below
                        // checks.
                        if (!this.canClimb) {
                            Sprite.attacked = true;
                            this.attackStartY = 2147483637;
                            this.setAnimation(Sprite.animRecoil);
                            return;
                        }
                    }

                    this.boxes = this.findHitSide();
                    if (this.boxes[1] != -1) {
                        this.snapToSurface(3);
                        if (this.posY - this.attackStartY >= Sprite.attackRange) {
                            if (this.posY - this.attackStartY >= Sprite.attackRange && this.posY - this.attackStartY < Sprite.attackRange * 2) {
                                --this.comboCounter;
                            } else if (this.posY - this.attackStartY >= Sprite.attackRange * 2 && this.posY - this.attackStartY < Sprite.attackRange * 3) {
                                this.comboCounter -= 2;
                            } else {
                                this.comboCounter -= 3;
                            }

                            this.attackStartY = 2147483637;
                            this.setAnimation(Sprite.animHurt);
                            return;
                        }

                        Sprite.attacked = true;
                        this.attackStartY = 2147483637;
                        this.setAnimation(Sprite.animRecoil);
                        return;
                    }

                    if (this.isAboveVoid(tileBelow) || this.isAboveVoid(footBelow)) {
                        this.snapToSurface(1);
                        if (this.posY - this.attackStartY >= Sprite.attackRange) {
                            if (this.posY - this.attackStartY >= Sprite.attackRange && this.posY - this.attackStartY < Sprite.attackRange * 2) {
                                --this.comboCounter;
                            } else if (this.posY - this.attackStartY >= Sprite.attackRange * 2 && this.posY - this.attackStartY < Sprite.attackRange * 3) {
                                this.comboCounter -= 2;
                            } else {
                                this.comboCounter -= 3;
                            }

                            this.attackStartY = 2147483637;
                            this.setAnimation(Sprite.animHurt);
                            return;
                        }

                        Sprite.attacked = true;
                        this.attackStartY = 2147483637;
                        this.setAnimation(Sprite.animRecoil);
                        return;
                    }
                } else if (this.tick > 0 && this.tick <= 8) {
                    // Rise profile: ticks 1 to 4 move up by jumpSpeedHigh, then ticks 5 to 8 move
                    // up by badgeImage.
                    switch (this.tick) {
                        case 1:
                        case 2:
                        case 3:
                        case 4:
                            this.moveBy(0, -Sprite.jumpSpeedHigh);
                            break;

                        case 5:
                        case 6:
                        case 7:
                        case 8:
                        case 9:
                            this.moveBy(0, -Sprite.badgeImage);
                            break;

                        default:
                            break;
                    }

                    // Push the sprite back below a ceiling tile hit by its head.
                    int wx = this.posX - 8;
                    // Head probes sit 8 px either side of posX at posY - hHeight. Columns are
                    // divided by Camera.tableSize and rows by Camera.tileHeight.
                    int wy = this.posY - this.hHeight;
                    int i = wx / Camera.tableSize;
                    int j = wy / Camera.tileHeight;
                    if (!this.isBelowVoid(game.camera.tileAt(i, j))) {
                        // Snaps the head to the bottom edge of the blocking row. With tileHeight
                        // 16 and hHeight 30, posY 50 gives wy 20 and row 1, so posY becomes 2*16 +
                        // 30 = 62.
                        this.setPosition(this.posX, (j + 1) * Camera.tileHeight + this.hHeight);
                    }

                    wx = this.posX + 8;
                    wy = this.posY - this.hHeight;
                    i = wx / Camera.tableSize;
                    j = wy / Camera.tileHeight;
                    // The right probe is rechecked after the left one may already have moved posY,
                    // so it tests the corrected position.
                    if (!this.isBelowVoid(game.camera.tileAt(i, j))) {
                        this.setPosition(this.posX, (j + 1) * Camera.tileHeight + this.hHeight);
                    }

                    // Airborne steering checks three probes 20 px out, at posY - 30, posY - 15 and
                    // posY. Without input, the sprite keeps drifting in its facing direction.
                    if (game.isKeyPressed((byte) 12) && Sprite.inputLock == 0) {
                        this.facingLeft = true;
                        if (this.isBelowVoid(game.camera.tileAtPixel(this.posX - 20, this.posY - 30)) && this.isBelowVoid(game.camera.tileAtPixel(this.posX - 20, this.posY - 15))
                                && this.isBelowVoid(game.camera.tileAtPixel(this.posX - 20, this.posY))) {
                            this.moveBy(-Sprite.jumpPower, 0);
                        }
                    } else if (game.isKeyPressed((byte) 13) && Sprite.inputLock == 0) {
                        this.facingLeft = false;
                        if (this.isBelowVoid(game.camera.tileAtPixel(this.posX + 20, this.posY - 30)) && this.isBelowVoid(game.camera.tileAtPixel(this.posX + 20, this.posY - 15))
                                && this.isBelowVoid(game.camera.tileAtPixel(this.posX + 20, this.posY))) {
                            this.moveBy(Sprite.jumpPower, 0);
                        }
                    } else if (this.facingLeft) {
                        if (this.isBelowVoid(game.camera.tileAtPixel(this.posX - 20, this.posY - 30)) && this.isBelowVoid(game.camera.tileAtPixel(this.posX - 20, this.posY - 15))
                                && this.isBelowVoid(game.camera.tileAtPixel(this.posX - 20, this.posY))) {
                            this.moveBy(-Sprite.jumpPower, 0);
                        }
                    } else if (this.isBelowVoid(game.camera.tileAtPixel(this.posX + 20, this.posY - 30)) && this.isBelowVoid(game.camera.tileAtPixel(this.posX + 20, this.posY - 15))
                            && this.isBelowVoid(game.camera.tileAtPixel(this.posX + 20, this.posY))) {
                        this.moveBy(Sprite.jumpPower, 0);
                    }
                }
            } else if (this.currentState == Sprite.animFinishB) {
                // animFinishB rises during ticks 1 to 6 and falls from tick 7 on. Unlike
                // animFinishA, it has no drift when no key is held.
                if (this.tick > 6) {
                    if (this.attackStartY == 2147483637) {
                        this.attackStartY = this.posY;
                    }

                    if (game.isKeyPressed((byte) 12) && Sprite.inputLock == 0) {
                        this.facingLeft = true;
                        if (this.isBelowVoid(leftHigh) && this.isBelowVoid(leftLow) && this.isBelowVoid(tileBelowLeft)) {
                            this.moveBy(-Sprite.jumpPower, 0);
                        }
                    } else if (game.isKeyPressed((byte) 13) && Sprite.inputLock == 0) {
                        this.facingLeft = false;
                        if (this.isBelowVoid(rightHigh) && this.isBelowVoid(rightLow) && this.isBelowVoid(footBelowRight)) {
                            this.moveBy(Sprite.jumpPower, 0);
                        }
                    }

                    // Falling ticks 7 to 9 use badgeImage; tick 10 and later use jumpSpeedHigh.
                    switch (this.tick) {
                        case 7:
                        case 8:
                        case 9:
                            if (this.isBelowVoid(tileBelow) && this.isBelowVoid(footBelow)) {
                                this.moveBy(0, Sprite.badgeImage);
                            }
                            break;

                        case 10:
                        case 11:
                        case 12:
                            if (this.isBelowVoid(tileBelow) && this.isBelowVoid(footBelow)) {
                                this.moveBy(0, Sprite.jumpSpeedHigh);
                            }
                            break;

                        default:
                            if (this.isBelowVoid(tileBelow) && this.isBelowVoid(footBelow)) {
                                this.moveBy(0, Sprite.jumpSpeedHigh);
                            }
                            break;
                    }

                    if (game.players[1].posY - this.attackStartY > Sprite.bounceHeight) {
                        this.hitDetected = this.isStompingEnemy();
                    } else {
                        this.hitDetected = false;
                    }

                    if (this.hitDetected) {
                        this.snapToSurface(6);
                        if (this.posY - this.attackStartY >= Sprite.attackRange) {
                            if (this.posY - this.attackStartY >= Sprite.attackRange && this.posY - this.attackStartY < Sprite.attackRange * 2) {
                                --this.comboCounter;
                            } else if (this.posY - this.attackStartY >= Sprite.attackRange * 2 && this.posY - this.attackStartY < Sprite.attackRange * 3) {
                                this.comboCounter -= 2;
                            } else {
                                this.comboCounter -= 3;
                            }

                            this.attackStartY = 2147483637;
                            this.setAnimation(Sprite.animHurt);
                            return;
                        }

                        Sprite.attacked = true;
                        this.attackStartY = 2147483637;
                        this.setAnimation(Sprite.animRecoil);
                        return;
                    }

                    this.groundIndex = this.findPushable();
                    if (this.groundIndex != -1) {
                        this.snapToSurface(2);
                        if (this.posY - this.attackStartY >= Sprite.attackRange) {
                            if (this.posY - this.attackStartY >= Sprite.attackRange && this.posY - this.attackStartY < Sprite.attackRange * 2) {
                                --this.comboCounter;
                            } else if (this.posY - this.attackStartY >= Sprite.attackRange * 2 && this.posY - this.attackStartY < Sprite.attackRange * 3) {
                                this.comboCounter -= 2;
                            } else {
                                this.comboCounter -= 3;
                            }

                            this.attackStartY = 2147483637;
                            this.setAnimation(Sprite.animHurt);
                            return;
                        }

                        if (!this.canClimb) {
                            Sprite.attacked = true;
                            this.attackStartY = 2147483637;
                            this.setAnimation(Sprite.animRecoil);
                            return;
                        }
                    }

                    this.boxes = this.findHitSide();
                    if (this.boxes[1] != -1) {
                        this.snapToSurface(3);
                        if (this.posY - this.attackStartY >= Sprite.attackRange) {
                            if (this.posY - this.attackStartY >= Sprite.attackRange && this.posY - this.attackStartY < Sprite.attackRange * 2) {
                                --this.comboCounter;
                            } else if (this.posY - this.attackStartY >= Sprite.attackRange * 2 && this.posY - this.attackStartY < Sprite.attackRange * 3) {
                                this.comboCounter -= 2;
                            } else {
                                this.comboCounter -= 3;
                            }

                            this.attackStartY = 2147483637;
                            this.setAnimation(Sprite.animHurt);
                            return;
                        }

                        Sprite.attacked = true;
                        this.attackStartY = 2147483637;
                        this.setAnimation(Sprite.animRecoil);
                        return;
                    }

                    if (this.isAboveVoid(tileBelow) || this.isAboveVoid(footBelow)) {
                        this.snapToSurface(1);
                        if (this.posY - this.attackStartY >= Sprite.attackRange) {
                            if (this.posY - this.attackStartY >= Sprite.attackRange && this.posY - this.attackStartY < Sprite.attackRange * 2) {
                                --this.comboCounter;
                            } else if (this.posY - this.attackStartY >= Sprite.attackRange * 2 && this.posY - this.attackStartY < Sprite.attackRange * 3) {
                                this.comboCounter -= 2;
                            } else {
                                this.comboCounter -= 3;
                            }

                            this.attackStartY = 2147483637;
                            this.setAnimation(Sprite.animHurt);
                            return;
                        }

                        Sprite.attacked = true;
                        this.attackStartY = 2147483637;
                        this.setAnimation(Sprite.animRecoil);
                        return;
                    }
                } else if (this.tick > 0 && this.tick <= 9) {
                    if (game.isKeyPressed((byte) 12) && Sprite.inputLock == 0) {
                        this.facingLeft = true;
                        if (this.isBelowVoid(leftHigh) && this.isBelowVoid(leftLow)) {
                            this.moveBy(-Sprite.jumpPower, 0);
                        }
                    } else if (game.isKeyPressed((byte) 13) && Sprite.inputLock == 0) {
                        this.facingLeft = false;
                        if (this.isBelowVoid(rightHigh) && this.isBelowVoid(rightLow)) {
                            this.moveBy(Sprite.jumpPower, 0);
                        }
                    }

                    // Rise profile: ticks 1 to 3 move up by jumpSpeedHigh, then ticks 4 to 6 move
                    // up by badgeImage.
                    switch (this.tick) {
                        case 1:
                        case 2:
                        case 3:
                            this.moveBy(0, -Sprite.jumpSpeedHigh);
                            break;

                        case 4:
                        case 5:
                        case 6:
                            this.moveBy(0, -Sprite.badgeImage);
                            break;

                        default:
                            break;
                    }

                    int wx = this.posX - 8;
                    int wy = this.posY - this.hHeight;
                    int i = wx / Camera.tableSize;
                    int j = wy / Camera.tileHeight;
                    if (!this.isBelowVoid(game.camera.tileAt(i, j))) {
                        this.setPosition(this.posX, (j + 1) * Camera.tileHeight + this.hHeight);
                    }

                    wx = this.posX + 8;
                    wy = this.posY - this.hHeight;
                    i = wx / Camera.tableSize;
                    j = wy / Camera.tileHeight;
                    if (!this.isBelowVoid(game.camera.tileAt(i, j))) {
                        this.setPosition(this.posX, (j + 1) * Camera.tileHeight + this.hHeight);
                    }
                }
            } else if (this.currentState == Sprite.stateRun) {
                // stateRun is the plain fall. It records its start height the first time it runs
                // after the sentinel was set.
                if (this.attackStartY == 2147483637) {
                    this.attackStartY = this.posY;
                }

                // The fall step is only applied while both the cell below cellTop and the cell
                // below footY pass isBelowVoid.
                if (this.isBelowVoid(tileBelow) && this.isBelowVoid(footBelow)) {
                    // Free-fall speed grows with tick and is capped at 14 pixels per tick. With
                    // attackStep 2, tick 0 moves 4, tick 3 moves 10, and from tick 5 onward the
                    // move stays at 14.
                    if (4 + Sprite.attackStep * this.tick > 14) {
                        this.moveBy(0, 14);
                    } else {
                        this.moveBy(0, 4 + Sprite.attackStep * this.tick);
                    }
                }

                if (game.isKeyPressed((byte) 12) && Sprite.inputLock == 0) {
                    this.facingLeft = true;
                    if (this.isBelowVoid(leftHigh) && this.isBelowVoid(leftLow) && this.isBelowVoid(tileBelowLeft)) {
                        this.moveBy(-Sprite.jumpPower, 0);
                    }

                    // A sideways step that ends inside a pushable is undone by the same amount.
                    if (this.findPushable() != -1) {
                        this.moveBy(Sprite.jumpPower, 0);
                    }
                } else if (game.isKeyPressed((byte) 13) && Sprite.inputLock == 0) {
                    this.facingLeft = false;
                    if (this.isBelowVoid(rightHigh) && this.isBelowVoid(rightLow) && this.isBelowVoid(footBelowRight)) {
                        this.moveBy(Sprite.jumpPower, 0);
                    }

                    if (this.findPushable() != -1) {
                        this.moveBy(-Sprite.jumpPower, 0);
                    }
                }

                if (game.players[1].posY - this.attackStartY > Sprite.bounceHeight) {
                    this.hitDetected = this.isStompingEnemy();
                } else {
                    this.hitDetected = false;
                }

                if (this.hitDetected) {
                    this.snapToSurface(6);
                    if (this.posY - this.attackStartY >= Sprite.attackRange) {
                        if (this.posY - this.attackStartY >= Sprite.attackRange && this.posY - this.attackStartY < Sprite.attackRange * 2) {
                            --this.comboCounter;
                        } else if (this.posY - this.attackStartY >= Sprite.attackRange * 2 && this.posY - this.attackStartY < Sprite.attackRange * 3) {
                            this.comboCounter -= 2;
                        } else {
                            this.comboCounter -= 3;
                        }

                        this.attackStartY = 2147483637;
                        this.setAnimation(Sprite.animHurt);
                        return;
                    }

                    Sprite.attacked = true;
                    this.attackStartY = 2147483637;
                    this.setAnimation(Sprite.animRecoil);
                    return;
                }

                this.groundIndex = this.findPushable();
                if (this.groundIndex != -1) {
                    this.snapToSurface(2);
                    if (this.posY - this.attackStartY >= Sprite.attackRange) {
                        if (this.posY - this.attackStartY >= Sprite.attackRange && this.posY - this.attackStartY < Sprite.attackRange * 2) {
                            --this.comboCounter;
                        } else if (this.posY - this.attackStartY >= Sprite.attackRange * 2 && this.posY - this.attackStartY < Sprite.attackRange * 3) {
                            this.comboCounter -= 2;
                        } else {
                            this.comboCounter -= 3;
                        }

                        this.attackStartY = 2147483637;
                        this.setAnimation(Sprite.animHurt);
                        return;
                    }

                    if (!this.canClimb) {
                        Sprite.attacked = true;
                        this.attackStartY = 2147483637;
                        this.setAnimation(Sprite.animRecoil);
                        return;
                    }
                }

                this.boxes = this.findHitSide();
                if (this.boxes[1] != -1) {
                    this.snapToSurface(3);
                    if (this.posY - this.attackStartY >= Sprite.attackRange) {
                        if (this.posY - this.attackStartY >= Sprite.attackRange && this.posY - this.attackStartY < Sprite.attackRange * 2) {
                            --this.comboCounter;
                        } else if (this.posY - this.attackStartY >= Sprite.attackRange * 2 && this.posY - this.attackStartY < Sprite.attackRange * 3) {
                            this.comboCounter -= 2;
                        } else {
                            this.comboCounter -= 3;
                        }

                        this.attackStartY = 2147483637;
                        this.setAnimation(Sprite.animHurt);
                        return;
                    }

                    Sprite.attacked = true;
                    this.attackStartY = 2147483637;
                    this.setAnimation(Sprite.animRecoil);
                    return;
                }

                if (this.isAboveVoid(tileBelow) || this.isAboveVoid(footBelow)) {
                    this.snapToSurface(1);
                    if (this.posY - this.attackStartY >= Sprite.attackRange) {
                        if (this.posY - this.attackStartY >= Sprite.attackRange && this.posY - this.attackStartY < Sprite.attackRange * 2) {
                            --this.comboCounter;
                        } else if (this.posY - this.attackStartY >= Sprite.attackRange * 2 && this.posY - this.attackStartY < Sprite.attackRange * 3) {
                            this.comboCounter -= 2;
                        } else {
                            this.comboCounter -= 3;
                        }

                        this.attackStartY = 2147483637;
                        this.setAnimation(Sprite.animHurt);
                        return;
                    }

                    Sprite.attacked = true;
                    this.attackStartY = 2147483637;
                    this.setAnimation(Sprite.animRecoil);
                    return;
                }
            } else if (this.currentState == Sprite.actors) {
                if (game.isKeyPressed((byte) 12) && Sprite.inputLock == 0) {
                    this.facingLeft = true;
                    if (this.isBelowVoid(leftHigh) && this.isBelowVoid(leftLow)) {
                        this.moveBy(-Sprite.jumpPower, 0);
                    }
                } else if (game.isKeyPressed((byte) 13) && Sprite.inputLock == 0) {
                    this.facingLeft = false;
                    if (this.isBelowVoid(rightHigh) && this.isBelowVoid(rightLow)) {
                        this.moveBy(Sprite.jumpPower, 0);
                    }
                }

                this.moveBy(0, -Sprite.runSpeed);
                int wx = this.posX - 8;
                int wy = this.posY - this.hHeight;
                int i = wx / Camera.tableSize;
                int j = wy / Camera.tileHeight;
                if (!this.isBelowVoid(game.camera.tileAt(i, j))) {
                    this.setPosition(this.posX, (j + 1) * Camera.tileHeight + this.hHeight);
                }

                wx = this.posX + 8;
                wy = this.posY - this.hHeight;
                i = wx / Camera.tableSize;
                j = wy / Camera.tileHeight;
                if (!this.isBelowVoid(game.camera.tileAt(i, j))) {
                    this.setPosition(this.posX, (j + 1) * Camera.tileHeight + this.hHeight);
                }
            } else if (this.currentState == Sprite.animHurt) {
                // When knockback finishes, the sprite dies if comboCounter is 0 or less and it is
                // not invincible. Otherwise it returns to animWalk.
                if (this.tick >= Sprite.animHurt.length) {
                    if (this.comboCounter <= 0 && !Sprite.invincible) {
                        if (this.currentState != Sprite.animDead) {
                            this.setAnimation(Sprite.animDead);
                            return;
                        }
                    } else {
                        this.setAnimation(Sprite.animWalk);
                    }

                    return;
                }

                // Knockback arc: ticks 0 to 2 move up by climbSpeed and ticks 3 to 5 move down by
                // the same amount, so the net vertical shift is zero unless a move is blocked.
                switch (this.tick) {
                    case 0:
                    case 1:
                    case 2:
                        this.moveBy(0, -Sprite.climbSpeed);
                        break;

                    case 3:
                    case 4:
                    case 5:
                        this.moveBy(0, Sprite.climbSpeed);
                        break;

                    default:
                        break;
                }

                // Knockback pushes the sprite away from its facing, checking the probes on the
                // side it moves toward.
                if (this.facingLeft) {
                    if (this.isBelowVoid(rightHigh) && this.isBelowVoid(rightLow)) {
                        this.moveBy(Sprite.climbSpeed, 0);
                    }
                } else if (this.isBelowVoid(leftHigh) && this.isBelowVoid(leftLow)) {
                    this.moveBy(-Sprite.climbSpeed, 0);
                }

                // The knockback ends early when a tile 5 px below either ±8 px point is not void.
                // The position is clamped before snapping.
                if (this.isAboveVoid(game.camera.tileAtPixel(this.posX - 8, this.posY + 5)) || this.isAboveVoid(game.camera.tileAtPixel(this.posX + 8, this.posY + 5))) {
                    this.clampPosition();
                    this.snapToSurface(1);
                    this.setAnimation(Sprite.animWalk);
                    return;
                }
            } else if (this.currentState == Sprite.animDead) {
                // The death animation runs on with no return, so frames keep advancing until the
                // sprite deactivates after 12 ticks (armed) or 6 ticks.
                if (this.armed) {
                    if (this.tick > 12) {
                        this.active = false;
                        this.clearSlots();
                        this.armed = false;
                        this.attackTimer = 0;
                    }
                } else if (this.tick > 6) {
                    this.active = false;
                    this.clearSlots();
                }
            } else if (this.currentState == Sprite.animPush) {
                if (this.tick >= Sprite.animPush.length) {
                    this.setAnimation(Sprite.animWalk);
                    return;
                }

                // Push arc: ticks 1 to 4 move up by dashSpeed and ticks 5 to 8 move back down by
                // dashSpeed.
                switch (this.tick) {
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                        this.moveBy(0, -Sprite.dashSpeed);
                        break;

                    case 5:
                    case 6:
                    case 7:
                    case 8:
                        this.moveBy(0, Sprite.dashSpeed);
                        break;

                    default:
                        break;
                }

                if (this.facingLeft) {
                    if (this.isBelowVoid(leftHigh) && this.isBelowVoid(leftLow)) {
                        this.moveBy(Sprite.badgeImage, 0);
                    }
                } else if (this.isBelowVoid(leftHigh) && this.isBelowVoid(leftLow)) {
                    this.moveBy(-Sprite.badgeImage, 0);
                }

                // Landing is tested on the centre cells of both the cellTop and footY grids.
                if (this.isAboveVoid(tileCenter) || this.isAboveVoid(footCenter)) {
                    this.snapToSurface(1);
                    this.setAnimation(Sprite.animWalk);
                    return;
                }
            } else if (this.currentState == Sprite.animGuard) {
                if (this.tick >= Sprite.attackOffsets.length) {
                    // With an exit pending, the sprite is hidden and moved to exitX, exitY.
                    // game.isMoving is raised, and the sprite waits in animFall until that flag
                    // clears.
                    if (this.exitReady) {
                        this.visible = false;
                        this.setPosition(this.exitX, this.exitY);
                        game.isMoving = true;
                        game.currentFrame = game.frameCounter;
                        this.setAnimation(Sprite.animFall);
                        return;
                    }

                    // Without an exit, the animation stored in labelBytes is resumed.
                    this.setAnimation(this.labelBytes);
                    return;
                }
            } else if (this.currentState == Sprite.animFall) {
                // When game.isMoving clears, the sprite becomes visible again and exitReady is
                // dropped, so the exit cannot fire twice.
                if (!game.isMoving) {
                    this.visible = true;
                    this.exitReady = false;
                    this.setAnimation(Sprite.animGuard);
                    return;
                }
            } else if (this.currentState == Sprite.animRecoil && this.tick > Sprite.animRecoil.length * 2) {
                this.setAnimation(Sprite.animWalk);
                return;
            }
        } else {
            if (this.currentState != Sprite.animEnter && this.currentState != Sprite.animWalk) {
                if (this.currentState == Sprite.stateCrouch || this.currentState == Sprite.animHurt2) {
                    if (this.currentState == Sprite.animHurt2) {
                        // animHurt2 raises sparkActive once at tick 3. After tick 22 it sets
                        // game.specialFlag to 1 and drops back into stateCrouch.
                        if (this.tick == 3) {
                            Sprite.sparkActive = true;
                        }

                        if (this.tick > 22) {
                            game.specialFlag = 1;
                            this.setAnimation(Sprite.stateCrouch);
                            return;
                        }
                    }

                    if (this.facingLeft) {
                        // consumeSpecial is only called while facing left, and animHurt2 cannot
                        // restart itself from inside animHurt2.
                        if (game.consumeSpecial((byte) 12) && Sprite.inputLock == 0 && this.currentState != Sprite.animHurt2) {
                            this.setAnimation(Sprite.animHurt2);
                            return;
                        }

                        if (!game.isKeyPressed((byte) 12) || Sprite.inputLock != 0) {
                            // Pressing the opposite key while crouched slides the sprite by
                            // crouchSlideSpeed. It then ends the crouch, into stateTurn after more
                            // than 8 ticks of stateCrouch or into animEnter otherwise.
                            if (game.isKeyPressed((byte) 13) && Sprite.inputLock == 0) {
                                if (this.isBelowVoid(leftHigh) && this.isBelowVoid(leftLow)) {
                                    this.moveBy(-Sprite.crouchSlideSpeed, 0);
                                }

                                if (this.tick > 8) {
                                    if (this.currentState == Sprite.stateCrouch) {
                                        this.setAnimation(Sprite.stateTurn);
                                    } else {
                                        this.setAnimation(Sprite.animEnter);
                                    }
                                } else {
                                    this.setAnimation(Sprite.animEnter);
                                }

                                game.resetCounters();
                                return;
                            }

                            // When the held direction is released, a crouch longer than 8 ticks
                            // stamps the current time so a quick re-press can trigger the double
                            // tap. A shorter press clears the stamp. animHurt2 past tick 8 leaves
                            // the stamp unchanged.
                            if (this.tick > 8) {
                                if (this.currentState == Sprite.stateCrouch) {
                                    Sprite.lastHitTime = System.currentTimeMillis();
                                }
                            } else {
                                Sprite.lastHitTime = 0L;
                            }

                            // Counters are only reset when the key was held for more than 2 ticks,
                            // so a very short tap leaves them untouched.
                            if (this.tick > 2) {
                                game.resetCounters();
                            }

                            this.setAnimation(Sprite.animEnter);
                            return;
                        }

                        if (this.isBelowVoid(leftHigh) && this.isBelowVoid(leftLow)) {
                            this.moveBy(-Sprite.jumpPower, 0);
                            // On tick 3 of animHurt2, an extra jumpSpeedHigh burst is added on top
                            // of jumpPower, but only if the side probes at posY - 30 and posY are
                            // both clear.
                            if (this.tick == 3 && this.currentState == Sprite.animHurt2 && (this.isBelowVoid(game.camera.tileAtPixel(this.posX - 20, this.posY - 30)) && this.isBelowVoid(game.camera.tileAtPixel(this.posX - 20, this.posY)))) {
                                this.moveBy(-Sprite.jumpSpeedHigh, 0);
                            }
                        }
                    } else {
                        if (game.consumeSpecial((byte) 13) && Sprite.inputLock == 0 && this.currentState != Sprite.animHurt2) {
                            this.setAnimation(Sprite.animHurt2);
                            return;
                        }

                        if (!game.isKeyPressed((byte) 13) || Sprite.inputLock != 0) {
                            if (game.isKeyPressed((byte) 12) && Sprite.inputLock == 0) {
                                if (this.isBelowVoid(rightHigh) && this.isBelowVoid(rightLow)) {
                                    this.moveBy(Sprite.crouchSlideSpeed, 0);
                                }

                                if (this.tick > 8) {
                                    if (this.currentState == Sprite.stateCrouch) {
                                        this.setAnimation(Sprite.stateTurn);
                                    } else {
                                        this.setAnimation(Sprite.animEnter);
                                    }
                                } else {
                                    this.setAnimation(Sprite.animEnter);
                                }

                                game.resetCounters();
                                return;
                            }

                            if (this.tick > 8) {
                                if (this.currentState == Sprite.stateCrouch) {
                                    Sprite.lastHitTime = System.currentTimeMillis();
                                }
                            } else {
                                Sprite.lastHitTime = 0L;
                            }

                            if (this.tick > 2) {
                                game.resetCounters();
                            }

                            this.setAnimation(Sprite.animEnter);
                            return;
                        }

                        if (this.isBelowVoid(rightHigh) && this.isBelowVoid(rightLow)) {
                            this.moveBy(Sprite.jumpPower, 0);
                            if (this.tick == 3 && this.currentState == Sprite.animHurt2 && (this.isBelowVoid(game.camera.tileAtPixel(this.posX + 20, this.posY - 30)) && this.isBelowVoid(game.camera.tileAtPixel(this.posX + 20, this.posY)))) {
                                this.moveBy(Sprite.jumpSpeedHigh, 0);
                            }
                        }
                    }
                }
            } else {
                // animWalk hands over to animEnter once tick exceeds its frame count.
                if (this.currentState == Sprite.animWalk && this.tick > Sprite.animWalk.length) {
                    this.setAnimation(Sprite.animEnter);
                    return;
                }

                // blink is raised every 30th tick of animEnter, including tick 0.
                if (this.currentState == Sprite.animEnter && this.tick % 30 == 0) {
                    Sprite.blink = true;
                }

                // Only one key acts per tick, in the order 10, 11, 12, 13. Keys 10 and 11 set
                // switchStates[l][3] to 1 or -1, but only for a switch whose [2] entry is 0.
                if (game.isKeyPressed((byte) 10) && Sprite.inputLock == 0) {
                    l = this.findHitEnemy();
                    if (l != -1 && game.switchStates[l][2] == 0) {
                        game.switchStates[l][3] = 1;
                    }
                } else if (game.isKeyPressed((byte) 11) && Sprite.inputLock == 0) {
                    l = this.findHitEnemy();
                    if (l != -1 && game.switchStates[l][2] == 0) {
                        game.switchStates[l][3] = -1;
                    }
                } else if (game.isKeyPressed((byte) 12) && Sprite.inputLock == 0) {
                    // lastHitTime works as a double-tap window. If the same direction key is
                    // pressed again before lastHitTime + timeoutMs, the sprite either runs
                    // immediately or, when it faces the other way, enters stateTurn. With
                    // timeoutMs 300, a press 250 ms after release runs; a press 400 ms after
                    // release clears the window and walks normally.
                    if (Sprite.lastHitTime != 0L) {
                        if (System.currentTimeMillis() < Sprite.lastHitTime + Sprite.timeoutMs) {
                            if (!this.facingLeft) {
                                this.setAnimation(Sprite.stateTurn);
                                return;
                            }

                            if (this.isBelowVoid(game.camera.tileAtPixel(this.posX - 15, this.posY - 30)) && this.isBelowVoid(game.camera.tileAtPixel(this.posX - 15, this.posY))) {
                                this.moveBy(-Sprite.runSpeed, 0);
                            }
                        } else {
                            this.facingLeft = true;
                            if (this.isBelowVoid(game.camera.tileAtPixel(this.posX - 15, this.posY - 30)) && this.isBelowVoid(game.camera.tileAtPixel(this.posX - 15, this.posY))) {
                                this.moveBy(-Sprite.runSpeed, 0);
                            }

                            // Once the window has expired, lastHitTime is set back to 0, so the
                            // next press goes through the ordinary start-of-movement path at 1048.
                            Sprite.lastHitTime = 0L;
                        }
                    } else {
                        // A first press moves by runSpeed and then enters stateCrouch, or
                        // animHurt2 when consumeSpecial accepts the key.
                        this.facingLeft = true;
                        if (this.isBelowVoid(game.camera.tileAtPixel(this.posX - 15, this.posY - 30)) && this.isBelowVoid(game.camera.tileAtPixel(this.posX - 15, this.posY))) {
                            this.moveBy(-Sprite.runSpeed, 0);
                        }

                        if (game.consumeSpecial((byte) 12)) {
                            if (this.currentState != Sprite.animHurt2) {
                                this.setAnimation(Sprite.animHurt2);
                                return;
                            }
                        } else if (this.currentState != Sprite.stateCrouch) {
                            this.setAnimation(Sprite.stateCrouch);
                            return;
                        }
                    }
                } else if (game.isKeyPressed((byte) 13) && Sprite.inputLock == 0) {
                    if (Sprite.lastHitTime != 0L) {
                        if (System.currentTimeMillis() < Sprite.lastHitTime + Sprite.timeoutMs) {
                            if (this.facingLeft) {
                                this.setAnimation(Sprite.stateTurn);
                                return;
                            }

                            if (this.isBelowVoid(game.camera.tileAtPixel(this.posX + 15, this.posY - 30)) && this.isBelowVoid(game.camera.tileAtPixel(this.posX + 15, this.posY))) {
                                this.moveBy(Sprite.runSpeed, 0);
                            }
                        } else {
                            this.facingLeft = false;
                            if (this.isBelowVoid(game.camera.tileAtPixel(this.posX + 15, this.posY - 30)) && this.isBelowVoid(game.camera.tileAtPixel(this.posX + 15, this.posY))) {
                                this.moveBy(Sprite.runSpeed, 0);
                            }

                            Sprite.lastHitTime = 0L;
                        }
                    } else {
                        this.facingLeft = false;
                        if (this.isBelowVoid(game.camera.tileAtPixel(this.posX + 15, this.posY - 30)) && this.isBelowVoid(game.camera.tileAtPixel(this.posX + 15, this.posY))) {
                            this.moveBy(Sprite.runSpeed, 0);
                        }

                        if (game.consumeSpecial((byte) 13)) {
                            if (this.currentState != Sprite.animHurt2) {
                                this.setAnimation(Sprite.animHurt2);
                                return;
                            }
                        } else if (this.currentState != Sprite.stateCrouch) {
                            this.setAnimation(Sprite.stateCrouch);
                            return;
                        }
                    }
                }
            }

            // Start falling when nothing supports the sprite.
            this.hitDetected = this.isStompingEnemy();
            this.groundIndex = this.findPushable();
            this.boxes = this.findHitSide();
            // Uses the same support test as the turning branch; a ground sprite with nothing under
            // it switches to stateRun.
            if (!this.hitDetected && this.groundIndex == -1 && this.boxes[1] == -1 && (this.isBelowVoid(game.camera.tileAtPixel(this.posX - 6, this.posY + 7)) && this.isBelowVoid(game.camera.tileAtPixel(this.posX + 6, this.posY + 7)))) {
                this.setAnimation(Sprite.stateRun);
                if (!this.isBelowVoid(game.camera.tileAtPixel(this.posX - 11, this.posY + 7))) {
                    this.moveBy(Sprite.backStepSpeed, 0);
                }

                if (!this.isBelowVoid(game.camera.tileAtPixel(this.posX + 11, this.posY + 7))) {
                    this.moveBy(-Sprite.backStepSpeed, 0);
                }

                return;
            }
        }

        // Every setAnimation call above is followed by a return, so a state change never advances
        // a frame on the tick it happens. Only ticks that stay in their state reach this line.
        this.advanceFrame();
    }
}
