public class Sprite {
    static byte[] spareFrames;
    static byte[] altFrames;
    static byte[] animDying;
    static byte[] animGetUp;
    static byte[] animFall;
    static byte[] animLandSoft;
    static byte[] animRideFall;
    static byte[] animFly;
    static byte[] animWalk;
    static byte[] animCarryWalk;
    static byte[] animRideWalk;
    static byte[] animIdle;
    static byte[] animCarryIdle;
    static byte[] animRideIdle;
    static byte[] animIdleFidget;
    static byte[] animStand;
    static byte[] animCarryStart;
    static byte[] animEnterDoor;
    static byte[] animInDoor;
    static byte[] animHurt;
    static int dashSpeed;
    static int runSpeed;
    static int climbSpeed;
    static int backStepSpeed;
    static int airSpeed;
    static int dropSpeed;
    static int focusedObject;
    static byte[] extraFrames;
    static int gravity;
    static byte[][] frameSets;
    boolean active = false;
    int[] sideHit;
    static int highlightedLadder;
    static int highlightedTile;
    static int[][] enterDoorSteps;
    static int stage;
    static int bonusCount;
    static int lifeCount;
    int attackTimer;
    boolean crushed;
    static boolean landed;
    static int checkpoint;
    static int fallDamageHeight;
    int fallStartY;
    byte[] currentAnim;
    public int cellLeft;
    public int cellTop;
    public int footX;
    public int footY;
    int[][] hitBoxes;
    static int[][] offsetTable;
    boolean flyBlocked;
    static int score;
    int offsetY;
    int health;
    boolean stomping;
    boolean visible = true;
    int pushIndex;
    static GameCanvas game = GameCanvas.instance;
    static boolean resumeCarry;
    byte[] resumeAnim;
    boolean attached;
    boolean locked;
    static boolean anyStomping;
    static int selectedIndex;
    boolean bounced;
    static boolean invincible;
    int tick;
    boolean doorOpen;
    boolean facingLeft = false;
    byte scriptId;
    static int globalTimer;
    int exitX;
    int exitY;
    public int posX;
    public int posY;

    public void update() {
        this.bounced = false;
        int i = -1;
        // Wrapping before Integer.MAX_VALUE keeps the ++ from overflowing into negative values,
        // which would break the tick >= length and tick % 40 checks below.
        if (++this.tick > Integer.MAX_VALUE - 10) {
            this.tick = 0;
        }
        // This value is used by the carry turn check further down, before it is recomputed after
        // movement.
        this.pushIndex = this.findPushable();

        // Tiles around the head cell and the foot cell
        game.camera.tileAtCell(this.cellLeft - 1, this.cellTop - 1);
        game.camera.tileAtCell(this.cellLeft, this.cellTop - 1);
        game.camera.tileAtCell(this.cellLeft + 1, this.cellTop - 1);
        game.camera.tileAtCell(this.cellLeft - 1, this.cellTop);
        game.camera.tileAtCell(this.cellLeft, this.cellTop);
        game.camera.tileAtCell(this.cellLeft + 1, this.cellTop);
        short leftLow = game.camera.tileAtCell(this.cellLeft - 1, this.cellTop + 1);
        short midLow = game.camera.tileAtCell(this.cellLeft, this.cellTop + 1);
        game.camera.tileAtCell(this.cellLeft + 1, this.cellTop + 1);
        game.camera.tileAtCell(this.footX - 1, this.footY - 1);
        game.camera.tileAtCell(this.footX, this.footY - 1);
        game.camera.tileAtCell(this.footX + 1, this.footY - 1);
        game.camera.tileAtCell(this.footX - 1, this.footY);
        game.camera.tileAtCell(this.footX, this.footY);
        game.camera.tileAtCell(this.footX + 1, this.footY);
        game.camera.tileAtCell(this.footX - 1, this.footY + 1);
        short tileS = game.camera.tileAtCell(this.footX, this.footY + 1);
        short tileSE = game.camera.tileAtCell(this.footX + 1, this.footY + 1);

        // Tiles at the sprite's left and right edges, by pixel position
        short headLeft = game.camera.tileAt(this.posX - 20, this.posY - 30);
        short footLeft = game.camera.tileAt(this.posX - 20, this.posY + 4);
        game.camera.tileAt(this.posX - 6, this.posY + 5);
        short headRight = game.camera.tileAt(this.posX + 20, this.posY - 30);
        short footRight = game.camera.tileAt(this.posX + 20, this.posY + 4);
        game.camera.tileAt(this.posX + 6, this.posY + 5);

        // Player 1 is never tested, and anyStomping looks only at players 0 and 2, so players must
        // hold at least three entries. An inactive player keeps its last stomping value, and that
        // value still counts here.
        for (int j = 0; j < game.players.length; j++) {
            if (game.players[j].active && j != 1) {
                game.players[j].stomping = game.players[j].isStompingEnemy();
            }
        }
        if (!game.players[0].stomping && !game.players[2].stomping) {
            anyStomping = false;
        } else {
            anyStomping = true;
        }

        // Integer.MAX_VALUE - 10 marks fallStartY as "not falling". It is latched to posY on the
        // first animFall frame and put back after every landing, so fall distance is measured only
        // from where the fall began.
        if (this.currentAnim != animFall) {
            this.fallStartY = Integer.MAX_VALUE - 10;
        }
        // During animHurt, health at or below zero waits for that animation to finish. Otherwise
        // invincible resets health to 30000 and ends this update. Without it, the first such frame
        // switches to animDying, and later frames fall through to the dying branch.
        if (this.health <= 0 && this.currentAnim != animHurt) {
            if (invincible) {
                this.health = 30000;
                return;
            }
            if (this.currentAnim != animDying) {
                this.setAnimation(animDying);
                return;
            }
        }
        // Leaving a ladder while flying drops the sprite into animFall at once; flyBlocked
        // prevents the switch into flying.
        if (this.health > 0 && this.isOverLadder()) {
            if (!this.flyBlocked && this.currentAnim != animFly) {
                this.setAnimation(animFly);
                return;
            }
        } else if (this.currentAnim == animFly) {
            this.setAnimation(animFall);
            return;
        }

        // A platform under the sprite kills it unless the platform's [5] is 0 and the sprite is
        // riding; invincible skips this test. Only one platform's [3] can be overridden at a time.
        // A highlightedTile of 0 means nothing is saved, so the saved value is put back on every
        // path that leaves the ride or dies.
        int platformIndex = this.findPlatformUnder();
        if (platformIndex != -1 && !invincible) {
            if (game.ladders[platformIndex][5] == 0) {
                if (this.currentAnim != animRideIdle && this.currentAnim != animRideWalk) {
                    if (this.currentAnim != animDying) {
                        if (highlightedTile != 0) {
                            game.ladders[highlightedLadder][3] = highlightedTile;
                            highlightedTile = 0;
                        }
                        this.crushed = true;
                        this.health = 0;
                        this.setAnimation(animDying);
                        return;
                    }
                } else if (highlightedTile == 0) {
                    // Remember the platform's height while it is ridden
                    highlightedLadder = platformIndex;
                    highlightedTile = game.ladders[platformIndex][3];
                    // While ridden, the platform's [3] follows the rider, 8 px above posY -
                    // offsetY, until it is restored.
                    game.ladders[platformIndex][3] = this.posY - this.offsetY - 8;
                }
            } else if (this.currentAnim != animDying) {
                if (highlightedTile != 0) {
                    game.ladders[highlightedLadder][3] = highlightedTile;
                    highlightedTile = 0;
                }
                this.crushed = true;
                this.health = 0;
                this.setAnimation(animDying);
                return;
            }
        } else if (highlightedTile != 0) {
            game.ladders[highlightedLadder][3] = highlightedTile;
            highlightedTile = 0;
        }

        // A life pickup (type 2) always takes the marker, with lifeCount capped at 12. Any other
        // type is taken only when addSlot accepts it; a refused one stays in place and is tried
        // again next update.
        int itemIndex = this.findFloatingBlock();
        if (itemIndex != -1) {
            if (game.markers[itemIndex][2] == 2) {
                lifeCount++;
                if (lifeCount > 12) {
                    lifeCount = 12;
                }
                game.markers[itemIndex][3] = 0;
            } else if (this.addSlot((byte) game.markers[itemIndex][2], itemIndex)) {
                game.markers[itemIndex][3] = 0;
            }
        }

        if (this.currentAnim != animIdle && this.currentAnim != animStand && this.currentAnim != animIdleFidget
                && this.currentAnim != animWalk) {
            if (this.currentAnim != animCarryIdle && this.currentAnim != animCarryWalk) {
                if (this.currentAnim != animRideIdle && this.currentAnim != animRideWalk) {
                    if (this.currentAnim == animRideFall) {
                        // On tick 1 an extra dropSpeed step is added to the backStepSpeed descent,
                        // while both cells below pass isBelowVoid.
                        if (this.tick == 1 && (this.isBelowVoid(midLow) && this.isBelowVoid(tileS))) {
                            this.moveBy(0, dropSpeed);
                        }
                        if (this.isBelowVoid(midLow) && this.isBelowVoid(tileS)) {
                            this.moveBy(0, backStepSpeed);
                        }
                        if (GameCanvas.isKeyPressed((byte) 12) && focusedObject == 1) {
                            this.facingLeft = true;
                            if (this.isBelowVoid(headLeft) && this.isBelowVoid(footLeft) && this.isBelowVoid(leftLow)
                                    && this.isBelowVoid(game.camera.tileAt(this.posX - 20, this.posY - 20))
                                    && this.isBelowVoid(game.camera.tileAt(this.posX - 20, this.posY - 10))) {
                                this.moveBy(-airSpeed, 0);
                            }
                        } else if (GameCanvas.isKeyPressed((byte) 13) && focusedObject == 1) {
                            this.facingLeft = false;
                            if (this.isBelowVoid(headRight) && this.isBelowVoid(footRight) && this.isBelowVoid(tileSE)
                                    && this.isBelowVoid(game.camera.tileAt(this.posX + 20, this.posY - 20))
                                    && this.isBelowVoid(game.camera.tileAt(this.posX + 20, this.posY - 10))) {
                                this.moveBy(airSpeed, 0);
                            }
                        }
                        // Landing is tried in a fixed order: a pushable object (snap mode 2), then
                        // a side hit (mode 3), then a tile below (mode 1). The first match wins.
                        this.pushIndex = this.findPushable();
                        if (this.pushIndex != -1) {
                            this.snapToSurface(2);
                            this.setAnimation(animRideIdle);
                            return;
                        }
                        this.sideHit = this.findHitSide();
                        if (this.sideHit[1] != -1) {
                            this.snapToSurface(3);
                            this.setAnimation(animRideIdle);
                            return;
                        }
                        if (this.isAboveVoid(midLow) || this.isAboveVoid(tileS)) {
                            this.snapToSurface(1);
                            this.setAnimation(animRideIdle);
                            return;
                        }
                    } else if (this.currentAnim == animFall) {
                        if (this.fallStartY == Integer.MAX_VALUE - 10) {
                            this.fallStartY = this.posY;
                        }
                        if (this.isBelowVoid(midLow) && this.isBelowVoid(tileS)
                                && (this.isBelowVoid(midLow) && this.isBelowVoid(tileS))) {
                            // Fall speed grows with time, capped at 14
                            if (4 + gravity * this.tick > 14) {
                                this.moveBy(0, 14);
                            } else {
                                this.moveBy(0, 4 + gravity * this.tick);
                            }
                        }
                        if (GameCanvas.isKeyPressed((byte) 12) && focusedObject == 1) {
                            this.facingLeft = true;
                            if (this.isBelowVoid(headLeft) && this.isBelowVoid(footLeft) && this.isBelowVoid(leftLow)) {
                                this.moveBy(-airSpeed, 0);
                            }
                            // Undo the air step if it moved the sprite into a pushable object.
                            if (this.findPushable() != -1) {
                                this.moveBy(airSpeed, 0);
                            }
                        } else if (GameCanvas.isKeyPressed((byte) 13) && focusedObject == 1) {
                            this.facingLeft = false;
                            if (this.isBelowVoid(headRight) && this.isBelowVoid(footRight) && this.isBelowVoid(tileSE)) {
                                this.moveBy(airSpeed, 0);
                            }
                            if (this.findPushable() != -1) {
                                this.moveBy(-airSpeed, 0);
                            }
                        }
                        this.pushIndex = this.findPushable();
                        if (this.pushIndex != -1) {
                            this.snapToSurface(2);
                            // Fall distance d = posY - fallStartY costs 1 health for
                            // fallDamageHeight <= d < 2x, 2 for 2x <= d < 3x, and 3 beyond. With
                            // fallDamageHeight 50, a 120 px drop costs 2, and a drop under 50
                            // costs nothing. Switching to animHurt defers any death until that
                            // animation ends.
                            if (this.posY - this.fallStartY >= fallDamageHeight) {
                                // Damage depends on how far the sprite fell
                                if (this.posY - this.fallStartY >= fallDamageHeight
                                        && this.posY - this.fallStartY < fallDamageHeight * 2) {
                                    this.health--;
                                } else if (this.posY - this.fallStartY >= fallDamageHeight * 2
                                        && this.posY - this.fallStartY < fallDamageHeight * 3) {
                                    this.health -= 2;
                                } else {
                                    this.health -= 3;
                                }
                                this.fallStartY = Integer.MAX_VALUE - 10;
                                this.fallStartY = Integer.MAX_VALUE - 10;
                                this.setAnimation(animHurt);
                                return;
                            }
                            // When bounced is set during this update, the pushable landing is
                            // skipped and the fall goes on to the side and ground checks.
                            if (!this.bounced) {
                                landed = true;
                                this.fallStartY = Integer.MAX_VALUE - 10;
                                this.fallStartY = Integer.MAX_VALUE - 10;
                                // resumeCarry is static, so every sprite shares it. It returns the
                                // sprite to the animation it was carrying with when the fall
                                // began.
                                if (resumeCarry) {
                                    resumeCarry = false;
                                    this.setAnimation(this.resumeAnim);
                                } else {
                                    this.setAnimation(animLandSoft);
                                }
                                return;
                            }
                        }
                        this.sideHit = this.findHitSide();
                        if (this.sideHit[1] != -1) {
                            this.snapToSurface(3);
                            if (this.posY - this.fallStartY >= fallDamageHeight) {
                                if (this.posY - this.fallStartY >= fallDamageHeight
                                        && this.posY - this.fallStartY < fallDamageHeight * 2) {
                                    this.health--;
                                } else if (this.posY - this.fallStartY >= fallDamageHeight * 2
                                        && this.posY - this.fallStartY < fallDamageHeight * 3) {
                                    this.health -= 2;
                                } else {
                                    this.health -= 3;
                                }
                                this.fallStartY = Integer.MAX_VALUE - 10;
                                this.fallStartY = Integer.MAX_VALUE - 10;
                                this.setAnimation(animHurt);
                                return;
                            }
                            landed = true;
                            this.fallStartY = Integer.MAX_VALUE - 10;
                            this.fallStartY = Integer.MAX_VALUE - 10;
                            if (resumeCarry) {
                                resumeCarry = false;
                                this.setAnimation(this.resumeAnim);
                            } else {
                                this.setAnimation(animLandSoft);
                            }
                            return;
                        }
                        if (this.isAboveVoid(midLow) || this.isAboveVoid(tileS)) {
                            this.snapToSurface(1);
                            if (this.posY - this.fallStartY >= fallDamageHeight) {
                                if (this.posY - this.fallStartY >= fallDamageHeight
                                        && this.posY - this.fallStartY < fallDamageHeight * 2) {
                                    this.health--;
                                } else if (this.posY - this.fallStartY >= fallDamageHeight * 2
                                        && this.posY - this.fallStartY < fallDamageHeight * 3) {
                                    this.health -= 2;
                                } else {
                                    this.health -= 3;
                                }
                                this.fallStartY = Integer.MAX_VALUE - 10;
                                this.fallStartY = Integer.MAX_VALUE - 10;
                                this.setAnimation(animHurt);
                                return;
                            }
                            landed = true;
                            this.fallStartY = Integer.MAX_VALUE - 10;
                            this.fallStartY = Integer.MAX_VALUE - 10;
                            if (resumeCarry) {
                                resumeCarry = false;
                                this.setAnimation(this.resumeAnim);
                            } else {
                                this.setAnimation(animLandSoft);
                            }
                            return;
                        }
                    } else if (this.currentAnim == animFly) {
                        if (GameCanvas.isKeyPressed((byte) 12) && focusedObject == 1) {
                            this.facingLeft = true;
                            if (this.isBelowVoid(headLeft) && this.isBelowVoid(footLeft)) {
                                this.moveBy(-airSpeed, 0);
                            }
                        } else if (GameCanvas.isKeyPressed((byte) 13) && focusedObject == 1) {
                            this.facingLeft = false;
                            if (this.isBelowVoid(headRight) && this.isBelowVoid(footRight)) {
                                this.moveBy(airSpeed, 0);
                            }
                        }
                        // Flying climbs runSpeed each update before the ceiling check pulls the
                        // sprite back below any solid tile.
                        this.moveBy(0, -runSpeed);
                        // Stop at the ceiling above the left and right edges
                        int leftX = this.posX - 8;
                        int leftTopY = this.posY - this.offsetY;
                        // Integer division picks the tile cell. With tileHeight 16, a top at y 37
                        // lies in row 2, so posY becomes 48 + offsetY, just under that row.
                        int leftCellX = leftX / TileMap.tileWidth;
                        int leftCellY = leftTopY / TileMap.tileHeight;
                        if (!this.isBelowVoid(game.camera.tileAtCell(leftCellX, leftCellY))) {
                            this.setPosition(this.posX, (leftCellY + 1) * TileMap.tileHeight + this.offsetY);
                        }
                        int rightX = this.posX + 8;
                        int rightTopY = this.posY - this.offsetY;
                        int rightCellX = rightX / TileMap.tileWidth;
                        int rightCellY = rightTopY / TileMap.tileHeight;
                        if (!this.isBelowVoid(game.camera.tileAtCell(rightCellX, rightCellY))) {
                            this.setPosition(this.posX, (rightCellY + 1) * TileMap.tileHeight + this.offsetY);
                        }
                    } else if (this.currentAnim == animHurt) {
                        if (this.tick >= animHurt.length) {
                            if (this.health <= 0 && !invincible) {
                                if (this.currentAnim != animDying) {
                                    this.setAnimation(animDying);
                                    return;
                                }
                            } else {
                                this.setAnimation(animStand);
                            }
                            return;
                        }
                        // Three ticks up and three ticks down by climbSpeed give a hop with no net
                        // height change; later ticks only slide sideways.
                        switch (this.tick) {
                            case 0:
                            case 1:
                            case 2:
                                this.moveBy(0, -climbSpeed);
                                break;
                            case 3:
                            case 4:
                            case 5:
                                this.moveBy(0, climbSpeed);
                                break;
                            default:
                                break;
                        }
                        // Knocked back away from the facing direction
                        if (this.facingLeft) {
                            if (this.isBelowVoid(headRight) && this.isBelowVoid(footRight)) {
                                this.moveBy(climbSpeed, 0);
                            }
                        } else if (this.isBelowVoid(headLeft) && this.isBelowVoid(footLeft)) {
                            this.moveBy(-climbSpeed, 0);
                        }
                        // Probes 8 px either side and 5 px below posY detect ground; clampPosition
                        // runs before the snap.
                        if (this.isAboveVoid(game.camera.tileAt(this.posX - 8, this.posY + 5))
                                || this.isAboveVoid(game.camera.tileAt(this.posX + 8, this.posY + 5))) {
                            this.clampPosition();
                            this.snapToSurface(1);
                            this.setAnimation(animStand);
                            return;
                        }
                    } else if (this.currentAnim == animDying) {
                        // A crushed death lasts until tick 12 has passed, any other death until
                        // tick 6. The sprite then goes inactive and its slots are cleared.
                        if (this.crushed) {
                            if (this.tick > 12) {
                                this.active = false;
                                this.clearSlots();
                                this.crushed = false;
                                this.attackTimer = 0;
                            }
                        } else if (this.tick > 6) {
                            this.active = false;
                            this.clearSlots();
                        }
                    } else if (this.currentAnim == animEnterDoor) {
                        // After enterDoorSteps.length ticks, an open door moves the hidden sprite
                        // to exitX, exitY and starts the game moving. A closed door goes back to
                        // resumeAnim, which must be set before entering.
                        if (this.tick >= enterDoorSteps.length) {
                            if (this.doorOpen) {
                                this.visible = false;
                                this.setPosition(this.exitX, this.exitY);
                                game.isMoving = true;
                                game.currentFrame = game.baseFrame;
                                this.setAnimation(animInDoor);
                                return;
                            }
                            this.setAnimation(this.resumeAnim);
                            return;
                        }
                    } else if (this.currentAnim == animInDoor) {
                        // Once the game stops moving, the enter animation is replayed with
                        // doorOpen false, so it ends by restoring resumeAnim instead of
                        // teleporting again.
                        if (!game.isMoving) {
                            this.visible = true;
                            this.doorOpen = false;
                            this.setAnimation(animEnterDoor);
                            return;
                        }
                    } else if (this.currentAnim == animLandSoft) {
                        // The soft landing is held for twice its frame count.
                        if (this.tick > animLandSoft.length * 2) {
                            this.setAnimation(animStand);
                            return;
                        }
                    } else if (this.currentAnim == animCarryStart) {
                        if (this.tick >= animCarryStart.length) {
                            this.setAnimation(animCarryIdle);
                            return;
                        }
                    } else if (this.currentAnim == animGetUp && this.tick >= animGetUp.length) {
                        this.setAnimation(animIdle);
                        return;
                    }
                } else {
                    if (this.currentAnim == animRideIdle) {
                        // Keys 10 and 11 set pathData[i][3] to 1 or -1, but only for an entry
                        // whose [2] is 0. All input here also requires focusedObject to be 1.
                        if (GameCanvas.isKeyPressed((byte) 10) && focusedObject == 1) {
                            int switchIndex = this.findHitEnemy();
                            if (switchIndex != -1 && game.pathData[switchIndex][2] == 0) {
                                game.pathData[switchIndex][3] = 1;
                            }
                        } else if (GameCanvas.isKeyPressed((byte) 11) && focusedObject == 1) {
                            int switchIndex = this.findHitEnemy();
                            if (switchIndex != -1 && game.pathData[switchIndex][2] == 0) {
                                game.pathData[switchIndex][3] = -1;
                            }
                        } else {
                            if (GameCanvas.isKeyPressed((byte) 12) && focusedObject == 1) {
                                this.facingLeft = true;
                                if (this.isBelowVoid(headLeft) && this.isBelowVoid(footLeft)) {
                                    this.moveBy(-runSpeed, 0);
                                }
                                this.setAnimation(animRideWalk);
                                return;
                            }
                            if (GameCanvas.isKeyPressed((byte) 13) && focusedObject == 1) {
                                this.facingLeft = false;
                                if (this.isBelowVoid(headRight) && this.isBelowVoid(footRight)) {
                                    this.moveBy(runSpeed, 0);
                                }
                                this.setAnimation(animRideWalk);
                                return;
                            }
                        }
                    } else if (this.currentAnim == animRideWalk) {
                        // Walking while riding steps backStepSpeed per update and drops back to
                        // animRideIdle as soon as the facing key is released.
                        if (this.facingLeft) {
                            if (!GameCanvas.isKeyPressed((byte) 12) || focusedObject != 1) {
                                this.setAnimation(animRideIdle);
                                return;
                            }
                            if (this.isBelowVoid(headLeft) && this.isBelowVoid(footLeft)) {
                                this.moveBy(-backStepSpeed, 0);
                            }
                        } else {
                            if (!GameCanvas.isKeyPressed((byte) 13) || focusedObject != 1) {
                                this.setAnimation(animRideIdle);
                                return;
                            }
                            if (this.isBelowVoid(headRight) && this.isBelowVoid(footRight)) {
                                this.moveBy(backStepSpeed, 0);
                            }
                        }
                    }
                    this.pushIndex = this.findPushable();
                    this.sideHit = this.findHitSide();
                    // Both probes, 6 px either side and 7 px below posY, must be open to start a
                    // fall. If a probe 11 px out still hits something, the sprite steps away from
                    // it by backStepSpeed so the edge does not catch it.
                    if (this.pushIndex == -1 && this.sideHit[1] == -1
                            && (this.isBelowVoid(game.camera.tileAt(this.posX - 6, this.posY + 7))
                            && this.isBelowVoid(game.camera.tileAt(this.posX + 6, this.posY + 7)))) {
                        this.setAnimation(animRideFall);
                        if (!this.isBelowVoid(game.camera.tileAt(this.posX - 11, this.posY + 7))) {
                            this.moveBy(backStepSpeed, 0);
                        }
                        if (!this.isBelowVoid(game.camera.tileAt(this.posX + 11, this.posY + 7))) {
                            this.moveBy(-backStepSpeed, 0);
                        }
                        return;
                    }
                }
            } else {
                if (this.currentAnim == animCarryIdle) {
                    if (GameCanvas.isKeyPressed((byte) 10) && focusedObject == 1) {
                        int switchIndex = this.findHitEnemy();
                        if (switchIndex != -1 && game.pathData[switchIndex][2] == 0) {
                            game.pathData[switchIndex][3] = 1;
                        }
                    } else if (GameCanvas.isKeyPressed((byte) 11) && focusedObject == 1) {
                        int switchIndex = this.findHitEnemy();
                        if (switchIndex != -1 && game.pathData[switchIndex][2] == 0) {
                            game.pathData[switchIndex][3] = -1;
                        }
                    } else {
                        if (GameCanvas.isKeyPressed((byte) 12) && focusedObject == 1) {
                            // Turning left while pushIndex is set adds a dashSpeed step before the
                            // runSpeed step.
                            if (!this.facingLeft && (this.pushIndex != -1
                                    && (this.isBelowVoid(headLeft) && this.isBelowVoid(footLeft)))) {
                                this.moveBy(-dashSpeed, 0);
                            }
                            this.facingLeft = true;
                            if (this.isBelowVoid(headLeft) && this.isBelowVoid(footLeft)) {
                                this.moveBy(-runSpeed, 0);
                            }
                            this.setAnimation(animCarryWalk);
                            return;
                        }
                        if (GameCanvas.isKeyPressed((byte) 13) && focusedObject == 1) {
                            if (this.facingLeft && (this.pushIndex != -1
                                    && (this.isBelowVoid(headRight) && this.isBelowVoid(footRight)))) {
                                this.moveBy(dashSpeed, 0);
                            }
                            this.facingLeft = false;
                            if (this.isBelowVoid(headRight) && this.isBelowVoid(footRight)) {
                                this.moveBy(runSpeed, 0);
                            }
                            this.setAnimation(animCarryWalk);
                            return;
                        }
                    }
                } else if (this.currentAnim == animCarryWalk) {
                    if (this.facingLeft) {
                        if (!GameCanvas.isKeyPressed((byte) 12) || focusedObject != 1) {
                            this.setAnimation(animCarryIdle);
                            return;
                        }
                        if (this.isBelowVoid(headLeft) && this.isBelowVoid(footLeft)) {
                            this.moveBy(-backStepSpeed, 0);
                        }
                    } else {
                        if (!GameCanvas.isKeyPressed((byte) 13) || focusedObject != 1) {
                            this.setAnimation(animCarryIdle);
                            return;
                        }
                        if (this.isBelowVoid(headRight) && this.isBelowVoid(footRight)) {
                            this.moveBy(backStepSpeed, 0);
                        }
                    }
                }
                this.pushIndex = this.findPushable();
                this.sideHit = this.findHitSide();
                if (this.pushIndex == -1 && this.sideHit[1] == -1
                        && (this.isBelowVoid(game.camera.tileAt(this.posX - 6, this.posY + 7))
                        && this.isBelowVoid(game.camera.tileAt(this.posX + 6, this.posY + 7)))) {
                    // Fall, and go back to the carrying animation after landing
                    resumeCarry = true;
                    // resumeAnim holds that carry animation until the landing reads it.
                    this.resumeAnim = this.currentAnim;
                    this.setAnimation(animFall);
                    if (!this.isBelowVoid(game.camera.tileAt(this.posX - 11, this.posY + 7))) {
                        this.moveBy(backStepSpeed, 0);
                    }
                    if (!this.isBelowVoid(game.camera.tileAt(this.posX + 11, this.posY + 7))) {
                        this.moveBy(-backStepSpeed, 0);
                    }
                    return;
                }
            }
        } else {
            if (this.currentAnim != animIdle && this.currentAnim != animStand && this.currentAnim != animIdleFidget) {
                if (this.currentAnim == animWalk) {
                    if (this.facingLeft) {
                        if (!GameCanvas.isKeyPressed((byte) 12) || focusedObject != 1) {
                            this.setAnimation(animIdle);
                            return;
                        }
                        if (this.isBelowVoid(headLeft) && this.isBelowVoid(footLeft)) {
                            this.moveBy(-airSpeed, 0);
                        }
                    } else {
                        if (!GameCanvas.isKeyPressed((byte) 13) || focusedObject != 1) {
                            this.setAnimation(animIdle);
                            return;
                        }
                        if (this.isBelowVoid(headRight) && this.isBelowVoid(footRight)) {
                            this.moveBy(airSpeed, 0);
                        }
                    }
                }
            } else {
                if (this.currentAnim == animIdle) {
                    // Every 40th tick of idle plays the fidget; tick % 40 is also 0 at tick 0.
                    if (this.tick % 40 == 0) {
                        this.setAnimation(animIdleFidget);
                        return;
                    }
                } else if (this.currentAnim == animStand) {
                    if (this.tick > animStand.length) {
                        this.setAnimation(animIdle);
                        return;
                    }
                } else if (this.currentAnim == animIdleFidget && this.tick > animIdleFidget.length) {
                    this.setAnimation(animIdle);
                    return;
                }
                if (GameCanvas.isKeyPressed((byte) 10) && focusedObject == 1) {
                    int switchIndex = this.findHitEnemy();
                    if (switchIndex != -1 && game.pathData[switchIndex][2] == 0) {
                        game.pathData[switchIndex][3] = 1;
                    }
                } else if (GameCanvas.isKeyPressed((byte) 11) && focusedObject == 1) {
                    int switchIndex = this.findHitEnemy();
                    if (switchIndex != -1 && game.pathData[switchIndex][2] == 0) {
                        game.pathData[switchIndex][3] = -1;
                    }
                } else {
                    if (GameCanvas.isKeyPressed((byte) 12) && focusedObject == 1) {
                        this.facingLeft = true;
                        // Starting to walk probes 15 px out at head height and at posY, closer
                        // than the 20 px edge probes used once walking.
                        if (this.isBelowVoid(game.camera.tileAt(this.posX - 15, this.posY - 30))
                                && this.isBelowVoid(game.camera.tileAt(this.posX - 15, this.posY))) {
                            this.moveBy(-runSpeed, 0);
                        }
                        this.setAnimation(animWalk);
                        return;
                    }
                    if (GameCanvas.isKeyPressed((byte) 13) && focusedObject == 1) {
                        this.facingLeft = false;
                        if (this.isBelowVoid(game.camera.tileAt(this.posX + 15, this.posY - 30))
                                && this.isBelowVoid(game.camera.tileAt(this.posX + 15, this.posY))) {
                            this.moveBy(runSpeed, 0);
                        }
                        this.setAnimation(animWalk);
                        return;
                    }
                }
            }
            this.pushIndex = this.findPushable();
            this.sideHit = this.findHitSide();
            if (this.pushIndex == -1 && this.sideHit[1] == -1
                    && (this.isBelowVoid(game.camera.tileAt(this.posX - 6, this.posY + 7))
                    && this.isBelowVoid(game.camera.tileAt(this.posX + 6, this.posY + 7)))) {
                this.setAnimation(animFall);
                if (!this.isBelowVoid(game.camera.tileAt(this.posX - 11, this.posY + 7))) {
                    this.moveBy(backStepSpeed, 0);
                }
                if (!this.isBelowVoid(game.camera.tileAt(this.posX + 11, this.posY + 7))) {
                    this.moveBy(-backStepSpeed, 0);
                }
                return;
            }
        }
        // Reached only when no branch changed the animation. Every setAnimation above returns
        // first, so on those updates the frame is not advanced.
        this.advanceFrame();
    }

    public void updateScripted() {
        // Same wrap as in update, keeping tick non-negative.
        this.tick++;
        if (this.tick > Integer.MAX_VALUE - 10) {
            this.tick = 0;
        }

        switch (this.scriptId) {
            case 1:
                this.advanceFrame();
                break;
            case 4:
                // The tick numbers are absolute, so each event fires once per run of tick. The
                // sprite is shown at 24, moves left by dashSpeed on ticks 25 to 33 (nine steps, 9
                // * dashSpeed in all), and is hidden at 34.
                if (this.tick == 24) {
                    this.visible = true;
                }
                if (this.tick >= 25 && this.tick <= 33) {
                    this.moveBy(-dashSpeed, 0);
                }
                if (this.tick == 34) {
                    this.visible = false;
                }
                break;
            case 5:
                // Attaches once, on tick 24; other script ids only count ticks, and id 1 also
                // advances frames.
                if (this.tick == 24) {
                    this.attached = true;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Returns 0 when the tile at the coin's x fails isBelowVoid, otherwise 1 when the tile 32 px
     * to the right fails it, otherwise -1. Only the coin's own y is probed.
     */
    public int findFreeSide(int j) {
        short tile = game.camera.tileAt(game.coins[j][0], game.coins[j][1]);
        if (!this.isBelowVoid(tile)) return 0;
        tile = game.camera.tileAt(game.coins[j][0] + 32, game.coins[j][1]);
        if (!this.isBelowVoid(tile)) return 1;
        return -1;
    }

    /**
     * Tests two points, 16 px below the coin's y at its x and at x + 32. Each point must lie
     * strictly inside a block with [5] > 0, sized [2] tiles by [3] tiles; a point on an edge does
     * not count. Returns the first such block, or -1, including when blocks is null.
     */
    public int findOverlappingSolid(int j) {
        if (game.blocks == null || game.blocks.length < 0) return -1;
        for (int i = 0; i < game.blocks.length; i++)
            if (game.blocks[i][5] > 0) {
                if (game.coins[j][0] > game.blocks[i][0] && game.coins[j][0] < game.blocks[i][0] + game.blocks[i][2] * TileMap.tileWidth && game.coins[j][1] + 16 > game.blocks[i][1] && game.coins[j][1] + 16 < game.blocks[i][1] + game.blocks[i][3] * TileMap.tileHeight)
                    return i;
                if (game.coins[j][0] + 32 > game.blocks[i][0] && game.coins[j][0] + 32 < game.blocks[i][0] + game.blocks[i][2] * TileMap.tileWidth && game.coins[j][1] + 16 > game.blocks[i][1] && game.coins[j][1] + 16 < game.blocks[i][1] + game.blocks[i][3] * TileMap.tileHeight)
                    return i;
            }

        return -1;
    }

    /**
     * Returns the first coin with [5] > 0 whose 32 by 32 box strictly contains posX, posY. Returns
     * -1 when this sprite is inactive, when coins is null, or when none match.
     */
    public int findHoveredItem() {
        if (!this.active) return -1;
        if (game.coins == null) return -1;
        for (int i = 0; i < game.coins.length; i++)
            if (game.coins[i][5] > 0) if (this.posX > game.coins[i][0] && this.posX < game.coins[i][0] + 32 && this.posY > game.coins[i][1] && this.posY < game.coins[i][1] + 32)
                return i;
        return -1;
    }

}
