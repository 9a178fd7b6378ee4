/**
 * An on-screen game entity that moves, collides and animates.
 */
public class Sprite {
    /**
     * Static fields are shared by every Sprite, so one sprite's reset or update changes them for
     * all.
     */
    static byte[] animJump;
    static byte[] animJumpHigh;
    static byte[] animSlide;
    static byte[] animWait;
    static byte[] animStand;
    static byte[] animStandAlt;
    static byte[] animEnterDoor;
    static byte[] animClimb;
    public static byte[] animSpecial;
    static byte[] animPull;
    static byte[] animCarry;
    static int arcStepY;
    static int arcEndStepY;
    static int stepSpeed;
    static int bounceSpeed;
    static int nudgeSpeed;
    static int scriptSpeed;
    static int walkSpeed;
    static int controlId;
    static byte[] animDie;
    static byte[] animFall;
    static byte[] animLand;
    static byte[] animFloat;
    static byte[] animWalk;
    static byte[] animThrow;
    static byte[] animIdle;
    static byte[] animIdleBlink;
    static byte[] animGetUp;
    static byte[] animTeleport;
    static byte[] animTeleportWait;
    static byte[] animHurt;
    static boolean doorUnlocked;
    static int coinsCollected;
    static boolean crushed;
    static int lastSaveX;
    static int lastSaveY;
    static int gravity;
    static byte[][] frameTable;
    public static int score;
    public static int bonus;
    boolean dying = false;
    int[] blockHit;
    boolean pushing;
    int targetIndex;
    int lastLever;
    boolean canMove;
    static int selectedLever;
    static int leverTimer;
    static int[][] partOffsets;
    static int frameCount;
    static int frameStride;
    static int collected;
    int deathTimer;
    static int[] flashColors;
    int animOffset;
    int actionTicks;
    int moveTicks;
    boolean killedByEnemy;
    public static int[][][] partRects;
    public int points;
    boolean carried;
    static boolean keyTaken;
    static int itemsTaken;
    static boolean teleported;
    static int spawnX;
    static int spawnY;
    static int fallMargin;
    static boolean landed;
    static int nextId;
    static int fallCount;
    static int fallDamageStep;
    int fallStartY;
    int height;
    byte[] currentState;
    int width;
    public int tileX;
    public int tileY;
    public int rightTileX;
    public int rightTileY;
    int[][] boxes;
    static int[][] collisionOffsets;
    boolean floatBlocked;
    static int itemTotal;
    int offsetX;
    int offsetY;
    int health;
    boolean onSprite;
    boolean visible = true;
    static int[][] teleportSteps;
    static boolean jumped;
    static int jumpCount;
    int supportIndex;
    public int[] linkedIds;
    static GameCanvas game = GameCanvas.instance;
    static boolean leverActive;
    private int spawnIndex;
    int carryIndex;
    byte[] returnState;
    static boolean levelComplete;
    static int stepCount;
    static int hitCount;
    static boolean trapped;
    static int checkpointX;
    static int checkpointY;
    static boolean bossSeen;
    long lastActionTime;
    boolean stunned;
    boolean hidden;
    static boolean leverLocked;
    static boolean eventDone;
    static int messageIndex;
    static int deaths;
    boolean supportChecked;
    static boolean invincible;
    int frameTick;
    boolean teleportPending;
    boolean facingLeft = false;
    static long levelStartTime;
    byte spriteType;
    static int leverCount;
    static boolean drowned;
    static int rescued;
    static int rescueTotal;
    static boolean secretFound;
    int heldItem;
    int teleportX;
    int teleportY;
    public int posX;
    public int posY;

    /**
     * Resetting a type 0 sprite clears the level-wide statics and type 1 clears the lever statics.
     * Other types leave all statics alone. linkedIds must not be null.
     */
    public void reset() {
        visible = true;
        facingLeft = false;
        floatBlocked = false;
        teleportPending = true;
        actionTicks = 0;
        // -1 means none in every index field reset here.
        carryIndex = -1;
        supportIndex = -1;
        lastLever = -1;
        heldItem = -1;
        moveTicks = 0;
        fallStartY = 2147483637;
        pushing = false;
        teleportX = 0;
        teleportY = 0;
        if (spriteType == 1) {
            leverActive = false;
            leverLocked = false;
            leverTimer = 0;
            selectedLever = -1;
        }
        canMove = true;
        stunned = false;
        targetIndex = -1;
        hidden = false;
        lastActionTime = 0L;
        carried = false;
        if (spriteType == 0) {
            levelStartTime = 0L;
            levelComplete = false;
            jumped = false;
            landed = false;
            eventDone = false;
            stepCount = 0;
            jumpCount = 0;
            fallCount = 0;
            deaths = 0;
            score = 0;
            bonus = 0;
            keyTaken = false;
            doorUnlocked = false;
            bossSeen = false;
            secretFound = false;
            itemsTaken = 0;
            coinsCollected = 0;
            hitCount = 0;
            leverCount = 0;
            lastSaveX = 0;
            lastSaveY = 0;
            checkpointX = 0;
            checkpointY = 0;
            spawnX = 0;
            spawnY = 0;
            rescued = 0;
            rescueTotal = 0;
            teleported = false;
            drowned = false;
            crushed = false;
            trapped = false;
        }
        for (int i = 0; i < linkedIds.length; i++) {
            linkedIds[i] = -1;
        }
        animOffset = 0;
        killedByEnemy = false;
        deathTimer = 0;
        points = 0;
    }

    /** Returns the index of the lever in reach of this sprite, or -1. */
    public int findLever() {
        // The lowest-index lever in reach wins. With no lever array, every call returns -1.
        if (game.levers == null) {
            return -1;
        }
        for (int i = 0; i < game.levers.length; i++) {
            // Reach is measured from the foot, posY + height - offsetY. Pulling facing left
            // accepts lever x - 5 to x + 27, and facing right x + 7 to x + 39. Carrying accepts x
            // - 2 to x + 28.
            if (spriteType == 1) {
                if (currentState == animPull) {
                    if (facingLeft) {
                        if (posX >= game.levers[i][0] - 5 && posX <= game.levers[i][0] + 32 - 5 && posY + height - offsetY > game.levers[i][1] - 10
                                && posY + height - offsetY < game.levers[i][1] + 8) {
                            // Lever 0 on stage 5 is never returned. Reaching it opens dialog 2 and
                            // reports no lever.
                            if (game.getStage() == 5 && i == 0) {
                                game.showDialog(2, 4, controlId);
                                return -1;
                            }
                            return i;
                        }
                    } else if (posX >= game.levers[i][0] + 7 && posX <= game.levers[i][0] + 32 + 7
                            && posY + height - offsetY > game.levers[i][1] - 10 && posY + height - offsetY < game.levers[i][1] + 8) {
                        if (game.getStage() == 5 && i == 0) {
                            game.showDialog(2, 4, controlId);
                            return -1;
                        }
                        return i;
                    }
                } else if (currentState == animCarry) {
                    if (posX >= game.levers[i][0] - 2 && posX <= game.levers[i][0] + 28 && posY + height - offsetY > game.levers[i][1] - 10
                            && posY + height - offsetY < game.levers[i][1] + 8) {
                        if (game.getStage() == 5 && i == 0) {
                            game.showDialog(2, 4, controlId);
                            return -1;
                        }
                        return i;
                    }
                } else if (posX > game.levers[i][0] && posX < game.levers[i][0] + 32 && posY + height - offsetY > game.levers[i][1] - 10
                        && posY + height - offsetY < game.levers[i][1] + 5) {
                    if (game.getStage() == 5 && i == 0) {
                        game.showDialog(2, 4, controlId);
                        return -1;
                    }
                    return i;
                }
            } else if ((spriteType == 0 || spriteType == 2) && (posX > game.levers[i][0] && posX < game.levers[i][0] + 32
                    && posY + height - offsetY > game.levers[i][1] - 10 && posY + height - offsetY < game.levers[i][1] + 5)) {
                if (game.getStage() == 5 && i == 0) {
                    game.showDialog(2, 4, controlId);
                    return -1;
                }
                return i;
            }
        }
        return -1;
    }

    /** True when the sprite's centre lies inside the camera view. */
    public boolean isOnScreen() {
        // The centre must lie strictly inside the view. A centre exactly on the view edge counts
        // as off screen.
        int screenX = posX - offsetX + width / 2 - Camera.x;
        int screenY = posY - offsetY + height / 2 - Camera.y;
        if (screenX > 0 && screenX < Camera.width && screenY > 0 && screenY < Camera.height) {
            return true;
        }
        return false;
    }

    public void updateSupport() {
        supportIndex = findSupport();
    }

    public void update() {
        supportChecked = false;
        int index = -1;
        // frameTick goes back to 0 before it can overflow. States that compare it against
        // animation lengths or fixed ticks would misfire if it turned negative.
        if (++frameTick > 2147483637) {
            frameTick = 0;
        }
        game.tileMap.tileAt(tileX - 1, tileY - 1);
        game.tileMap.tileAt(tileX, tileY - 1);
        game.tileMap.tileAt(tileX + 1, tileY - 1);
        game.tileMap.tileAt(tileX - 1, tileY);
        game.tileMap.tileAt(tileX, tileY);
        game.tileMap.tileAt(tileX + 1, tileY);
        short belowLeftTile = game.tileMap.tileAt(tileX - 1, tileY + 1);
        short belowTile = game.tileMap.tileAt(tileX, tileY + 1);
        game.tileMap.tileAt(tileX + 1, tileY + 1);
        game.tileMap.tileAt(rightTileX - 1, rightTileY - 1);
        game.tileMap.tileAt(rightTileX, rightTileY - 1);
        game.tileMap.tileAt(rightTileX + 1, rightTileY - 1);
        game.tileMap.tileAt(rightTileX - 1, rightTileY);
        game.tileMap.tileAt(rightTileX, rightTileY);
        game.tileMap.tileAt(rightTileX + 1, rightTileY);
        game.tileMap.tileAt(rightTileX - 1, rightTileY + 1);
        short belowRightFootTile = game.tileMap.tileAt(rightTileX, rightTileY + 1);
        short belowRightTile = game.tileMap.tileAt(rightTileX + 1, rightTileY + 1);
        short leftUpperTile = game.tileMap.tileAtPixel(posX - 20, posY - 30);
        short leftLowerTile = game.tileMap.tileAtPixel(posX - 20, posY + 4);
        game.tileMap.tileAtPixel(posX - 6, posY + 5);
        short rightUpperTile = game.tileMap.tileAtPixel(posX + 20, posY - 30);
        short rightLowerTile = game.tileMap.tileAtPixel(posX + 20, posY + 4);
        game.tileMap.tileAtPixel(posX + 6, posY + 5);
        // Any state other than falling drops the recorded fall start, so fall damage counts only
        // one unbroken fall.
        if (currentState != animFall) {
            fallStartY = 2147483637;
        }
        // Health at or below zero is skipped while animHurt runs, so the hurt animation plays out
        // first. Its own branch then picks animDie or animGetUp.
        if (health <= 0 && currentState != animHurt) {
            // With invincible set, health is refilled to 30000 and the rest of this tick is
            // skipped.
            if (invincible) {
                health = 30000;
                return;
            }
            if (currentState != animDie) {
                setState(animDie);
                return;
            }
        }
        // An updraft switches to animFloat unless floatBlocked is set. Leaving the updraft while
        // floating always drops into animFall.
        if (health > 0 && isInUpdraft()) {
            if (!floatBlocked && currentState != animFloat) {
                setState(animFloat);
                return;
            }
        } else if (currentState == animFloat) {
            setState(animFall);
            return;
        }
        // Enemy contact kills at once. killedByEnemy makes animDie run past tick 20 before
        // removal, against past tick 6 for other deaths.
        if (findEnemy() != -1 && !invincible && currentState != animDie) {
            killedByEnemy = true;
            health = 0;
            setState(animDie);
            return;
        }
        int itemIndex = findItem();
        if (itemIndex != -1) {
            // Type 2 items always clear column 3 and add to collected, which is capped at 12.
            // Other types clear it only when collect() accepts them.
            if (game.items[itemIndex][2] == 2) {
                collected++;
                if (collected > 12) {
                    collected = 12;
                }
                game.items[itemIndex][3] = 0;
            } else if (collect((byte) game.items[itemIndex][2], itemIndex)) {
                game.items[itemIndex][3] = 0;
            }
        }
        // Action states are handled here. Idle, get-up, blink and walk go to the else branch at
        // the bottom.
        if (currentState != animIdle && currentState != animGetUp && currentState != animIdleBlink && currentState != animWalk) {
            if (currentState == animThrow) {
                // The held item is released on tick 7 of the throw. The state ends once frameTick
                // passes animThrow.length.
                if (frameTick == 7) {
                    game.playSound(Sounds.release, 1);
                    release();
                }
                if (frameTick > animThrow.length) {
                    setState(animIdle);
                    return;
                }
            } else if (currentState == animFall) {
                if (fallStartY == 2147483637) {
                    fallStartY = posY;
                }
                // Fall speed is 4 + gravity * frameTick, capped at 14 px per tick. With gravity 2
                // that gives 6 on tick 1 and 12 on tick 4, and 14 from tick 5 on.
                if (isPassable(belowTile) && isPassable(belowRightFootTile)) {
                    // fall speed grows with time in the air, capped at 14
                    if (4 + gravity * frameTick > 14) {
                        move(0, 14);
                    } else {
                        move(0, 4 + gravity * frameTick);
                    }
                }
                if (game.isKeyDown((byte) 12) && controlId == 2) {
                    facingLeft = true;
                    if (isPassable(leftUpperTile) && isPassable(leftLowerTile) && isPassable(belowLeftTile)) {
                        move(-walkSpeed, 0);
                    }
                    // A sideways step that ends on a support is undone, so steering in the air
                    // cannot push the sprite into it.
                    if (findSupport() != -1) {
                        move(walkSpeed, 0);
                    }
                } else {
                    if (game.isKeyDown((byte) 13) && controlId == 2) {
                        facingLeft = false;
                        if (isPassable(rightUpperTile) && isPassable(rightLowerTile) && isPassable(belowRightTile)) {
                            move(walkSpeed, 0);
                        }
                        if (findSupport() != -1) {
                            move(-walkSpeed, 0);
                        }
                    }
                }
                if (game.sprites[1].posY - fallStartY > fallMargin) {
                    onSprite = isOnSprite();
                } else {
                    onSprite = false;
                }
                // Landing is tried in order: on a sprite, on a support, on a block, then on ground
                // tiles. The first match sets the state and returns.
                if (onSprite) {
                    land(6);
                    // a long fall costs health in steps of fallDamageStep
                    if (posY - fallStartY >= fallDamageStep) {
                        if (posY - fallStartY >= fallDamageStep && posY - fallStartY < fallDamageStep * 2) {
                            health--;
                        } else if (posY - fallStartY >= fallDamageStep * 2 && posY - fallStartY < fallDamageStep * 3) {
                            health -= 2;
                        } else {
                            health -= 3;
                        }
                        fallStartY = 2147483637;
                        setState(animHurt);
                        return;
                    }
                    landed = true;
                    fallStartY = 2147483637;
                    setState(animLand);
                    return;
                }
                supportIndex = findSupport();
                if (supportIndex != -1) {
                    land(2);
                    if (posY - fallStartY >= fallDamageStep) {
                        if (posY - fallStartY >= fallDamageStep && posY - fallStartY < fallDamageStep * 2) {
                            health--;
                        } else if (posY - fallStartY >= fallDamageStep * 2 && posY - fallStartY < fallDamageStep * 3) {
                            health -= 2;
                        } else {
                            health -= 3;
                        }
                        fallStartY = 2147483637;
                        fallStartY = 2147483637;
                        setState(animHurt);
                        return;
                    }
                    // supportChecked is cleared at the top of update(). If it is true here, the
                    // sprite skips the landing animation and goes on to the block and ground
                    // checks.
                    if (!supportChecked) {
                        landed = true;
                        fallStartY = 2147483637;
                        fallStartY = 2147483637;
                        setState(animLand);
                        return;
                    }
                }
                blockHit = findBlock();
                if (blockHit[1] != -1) {
                    land(3);
                    if (posY - fallStartY >= fallDamageStep) {
                        if (posY - fallStartY >= fallDamageStep && posY - fallStartY < fallDamageStep * 2) {
                            health--;
                        } else if (posY - fallStartY >= fallDamageStep * 2 && posY - fallStartY < fallDamageStep * 3) {
                            health -= 2;
                        } else {
                            health -= 3;
                        }
                        fallStartY = 2147483637;
                        fallStartY = 2147483637;
                        setState(animHurt);
                        return;
                    }
                    landed = true;
                    fallStartY = 2147483637;
                    fallStartY = 2147483637;
                    setState(animLand);
                    return;
                }
                if (isGround(belowTile) || isGround(belowRightFootTile)) {
                    land(1);
                    if (posY - fallStartY >= fallDamageStep) {
                        if (posY - fallStartY >= fallDamageStep && posY - fallStartY < fallDamageStep * 2) {
                            health--;
                        } else if (posY - fallStartY >= fallDamageStep * 2 && posY - fallStartY < fallDamageStep * 3) {
                            health -= 2;
                        } else {
                            health -= 3;
                        }
                        fallStartY = 2147483637;
                        fallStartY = 2147483637;
                        setState(animHurt);
                        return;
                    }
                    landed = true;
                    fallStartY = 2147483637;
                    fallStartY = 2147483637;
                    setState(animLand);
                    return;
                }
            } else if (currentState == animFloat) {
                if (game.isKeyDown((byte) 12) && controlId == 2) {
                    facingLeft = true;
                    if (isPassable(leftUpperTile) && isPassable(leftLowerTile)) {
                        move(-walkSpeed, 0);
                    }
                } else {
                    if (game.isKeyDown((byte) 13) && controlId == 2) {
                        facingLeft = false;
                        if (isPassable(rightUpperTile) && isPassable(rightLowerTile)) {
                            move(walkSpeed, 0);
                        }
                    }
                }
                // The float rises stepSpeed each tick. Both top corners, 8 px either side of posX,
                // are then checked against solid tiles.
                move(0, -stepSpeed);
                // keep the head below a solid ceiling tile
                int leftX = posX - 8;
                int leftTop = posY - offsetY;
                int leftCol = leftX / Camera.tileWidth;
                int leftRow = leftTop / Camera.tileHeight;
                if (!isPassable(game.tileMap.tileAt(leftCol, leftRow))) {
                    // The sprite is pushed down so its top sits on the lower edge of that tile
                    // row. With tileHeight 16 and a top at y 37, the row is 2 and the new top is
                    // 48, so posY becomes 48 + offsetY.
                    setPosition(posX, (leftRow + 1) * Camera.tileHeight + offsetY);
                }
                int rightX = posX + 8;
                int rightTop = posY - offsetY;
                int rightCol = rightX / Camera.tileWidth;
                int rightRow = rightTop / Camera.tileHeight;
                if (!isPassable(game.tileMap.tileAt(rightCol, rightRow))) {
                    setPosition(posX, (rightRow + 1) * Camera.tileHeight + offsetY);
                }
            } else if (currentState == animHurt) {
                // The hurt state ends after animHurt.length ticks. Staying hurt any longer is not
                // possible.
                if (frameTick >= animHurt.length) {
                    if (health <= 0 && !invincible) {
                        if (currentState != animDie) {
                            setState(animDie);
                            return;
                        }
                    } else {
                        setState(animGetUp);
                    }
                    return;
                }
                // Ticks 0 to 2 rise bounceSpeed and ticks 3 to 5 drop by the same amount, so the
                // bounce nets zero height.
                switch (frameTick) {
                    case 0:
                    case 1:
                    case 2:
                        move(0, -bounceSpeed);
                        break;
                    case 3:
                    case 4:
                    case 5:
                        move(0, bounceSpeed);
                        break;
                    default:
                        break;
                }
                // Knockback pushes opposite to the facing direction, and only while both side
                // probes are passable.
                if (facingLeft) {
                    if (isPassable(rightUpperTile) && isPassable(rightLowerTile)) {
                        move(bounceSpeed, 0);
                    }
                } else if (isPassable(leftUpperTile) && isPassable(leftLowerTile)) {
                    move(-bounceSpeed, 0);
                }
                // Touching ground during the bounce cuts the hurt state short and goes straight to
                // animGetUp.
                if (isGround(game.tileMap.tileAtPixel(posX - 8, posY + 5)) || isGround(game.tileMap.tileAtPixel(posX + 8, posY + 5))) {
                    snapToGround();
                    land(1);
                    setState(animGetUp);
                    return;
                }
            } else if (currentState == animDie) {
                if (killedByEnemy) {
                    if (frameTick > 20) {
                        dying = false;
                        remove();
                        killedByEnemy = false;
                        deathTimer = 0;
                    }
                } else if (frameTick > 6) {
                    dying = false;
                    remove();
                }
            } else if (currentState == animTeleport) {
                // The first pass, with teleportPending set, hides the sprite, moves it to the
                // target and waits in animTeleportWait. The second pass, after game.teleporting is
                // cleared, ends in returnState.
                if (frameTick >= teleportSteps.length) {
                    if (teleportPending) {
                        visible = false;
                        setPosition(teleportX, teleportY);
                        game.teleporting = true;
                        game.teleportStartTick = game.tick;
                        setState(animTeleportWait);
                        return;
                    }
                    setState(returnState);
                    return;
                }
            } else if (currentState == animTeleportWait) {
                // This clears teleportPending, so the replayed animTeleport reaches returnState
                // instead of jumping again.
                if (!game.teleporting) {
                    visible = true;
                    teleportPending = false;
                    setState(animTeleport);
                    return;
                }
            } else if (currentState == animLand && frameTick > animLand.length * 2) {
                setState(animGetUp);
                return;
            }
        } else {
            if (currentState != animIdle && currentState != animGetUp && currentState != animIdleBlink) {
                if (currentState == animWalk) {
                    if (facingLeft) {
                        // Walking stops as soon as the key for the facing direction is released,
                        // or when this sprite is not control id 2.
                        if (!game.isKeyDown((byte) 12) || controlId != 2) {
                            setState(animIdle);
                            return;
                        }
                        if (isPassable(leftUpperTile) && isPassable(leftLowerTile)) {
                            move(-walkSpeed, 0);
                        }
                    } else {
                        if (!game.isKeyDown((byte) 13) || controlId != 2) {
                            setState(animIdle);
                            return;
                        }
                        if (isPassable(rightUpperTile) && isPassable(rightLowerTile)) {
                            move(walkSpeed, 0);
                        }
                    }
                }
            } else {
                if (currentState == animIdle) {
                    // The blink starts whenever frameTick is a multiple of 50 while idle.
                    if (frameTick % 50 == 0) {
                        setState(animIdleBlink);
                        return;
                    }
                } else if (currentState == animGetUp) {
                    if (frameTick > animGetUp.length) {
                        setState(animIdle);
                        return;
                    }
                } else if (currentState == animIdleBlink && frameTick > animIdleBlink.length) {
                    setState(animIdle);
                    return;
                }
                // Lever keys write 1 or -1 into column 3, and only when column 2 of that lever is
                // 0.
                if (game.isKeyDown((byte) 10) && controlId == 2) {
                    int leverIndex = findLever();
                    if (leverIndex != -1 && game.levers[leverIndex][2] == 0) {
                        game.levers[leverIndex][3] = 1;
                    }
                } else {
                    if (game.isKeyDown((byte) 11) && controlId == 2) {
                        int leverIndex = findLever();
                        if (leverIndex != -1 && game.levers[leverIndex][2] == 0) {
                            game.levers[leverIndex][3] = -1;
                        }
                    } else {
                        // Starting a walk takes one stepSpeed step if the probes 17 px left or 15
                        // px right are clear. It enters animWalk even when blocked.
                        if (game.isKeyDown((byte) 12) && controlId == 2) {
                            facingLeft = true;
                            if (isPassable(game.tileMap.tileAtPixel(posX - 17, posY - 30)) && isPassable(game.tileMap.tileAtPixel(posX - 17, posY))) {
                                move(-stepSpeed, 0);
                            }
                            setState(animWalk);
                            return;
                        }
                        if (game.isKeyDown((byte) 13) && controlId == 2) {
                            facingLeft = false;
                            if (isPassable(game.tileMap.tileAtPixel(posX + 15, posY - 30)) && isPassable(game.tileMap.tileAtPixel(posX + 15, posY))) {
                                move(stepSpeed, 0);
                            }
                            setState(animWalk);
                            return;
                        }
                    }
                }
            }
            onSprite = isOnSprite();
            supportIndex = findSupport();
            blockHit = findBlock();
            // nothing underfoot: start falling, nudged away from a ledge edge
            if (!onSprite && supportIndex == -1 && blockHit[1] == -1 && (isPassable(game.tileMap.tileAtPixel(posX - 6, posY + 7)) && isPassable(game.tileMap.tileAtPixel(posX + 6, posY + 7)))) {
                setState(animFall);
                // A solid tile 11 px to one side at foot level nudges the sprite the other way by
                // nudgeSpeed. The new fall then does not catch on the ledge edge.
                if (!isPassable(game.tileMap.tileAtPixel(posX - 11, posY + 7))) {
                    move(nudgeSpeed, 0);
                }
                if (!isPassable(game.tileMap.tileAtPixel(posX + 11, posY + 7))) {
                    move(-nudgeSpeed, 0);
                }
                return;
            }
        }
        // Frames advance only on ticks where no state change returned early.
        advanceFrame();
    }

    /** Advances a scripted movement sequence for sprite types 2 and 3. */
    public void updateScripted(int mode) {
        // This has its own tick wrap, like update(), since scripted sprites may not go through
        // update().
        frameTick++;
        if (frameTick > 2147483637) {
            frameTick = 0;
        }
        switch (spriteType) {
            case 2:
                // Ticks 1 to 5 trace an arc and 6 to 9 walk. Ticks 10 to 15 pause.
                switch (frameTick) {
                    case 1:
                        move(stepSpeed, stepSpeed);
                        break;
                    case 2:
                        move(bounceSpeed, stepSpeed);
                        break;
                    case 3:
                        move(scriptSpeed, nudgeSpeed);
                        break;
                    case 4:
                        move(scriptSpeed, arcStepY);
                        break;
                    case 5:
                        move(scriptSpeed, arcEndStepY);
                        break;
                    case 6:
                    case 7:
                    case 8:
                    case 9:
                        move(walkSpeed, 0);
                        break;
                    case 10:
                    case 11:
                    case 12:
                    case 13:
                    case 14:
                    case 15:
                        break;
                    case 16:
                    case 17:
                    case 18:
                    case 19:
                    case 20:
                    case 21:
                    case 22:
                    case 23:
                    case 24:
                    case 25:
                    case 26:
                    case 27:
                    case 28:
                    case 29:
                    case 30:
                    case 31:
                    case 32:
                    case 33:
                    case 34:
                    case 35:
                    case 36:
                    case 37:
                        // posX changes directly here instead of through move(). Over ticks 16 to
                        // 37 that adds 22 * 7 = 154 px.
                        posX += 7;
                        break;
                    case 38:
                        facingLeft = true;
                        move(-walkSpeed, 0);
                        break;
                    // From tick 39 on there is no end tick: the sprite keeps moving 7 px left each
                    // call.
                    default:
                        posX -= 7;
                        break;
                }
                break;
            case 3:
                // In mode 1 the sprite goes left for ticks 1 to 10, pauses for 11 to 15, then
                // turns and goes right. Other modes stand still until tick 46 and then slide left.
                if (mode == 1) {
                    if (frameTick >= 1 && frameTick <= 10) {
                        move(-scriptSpeed, 0);
                        break;
                    }
                    if (frameTick > 15) {
                        facingLeft = false;
                        move(scriptSpeed, 0);
                    }
                    break;
                }
                if (frameTick >= 46) {
                    posX -= scriptSpeed;
                }
                break;
            default:
                break;
        }
        advanceFrame();
    }

    /** Reads the keys for the player-controlled sprite (control id 0). */
    public void handleInput() {
        // Only the sprite with control id 0 reads these keys. Jumps, doors, the special action and
        // talking are allowed only from the stand and wait states.
        if (controlId != 0) {
            return;
        }
        if (currentState != animStand && currentState != animStandAlt) {
            if (currentState == animWait) {
                if (game.isKeyDown((byte) 16) && controlId == 0) {
                    useSpecial();
                    return;
                }
                if (game.isKeyDown((byte) 14) && controlId == 0) {
                    int doorIndex = findDoor();
                    if (doorIndex != -1) {
                        // The door target is column 2 plus 16 and column 3 minus 5. A door with
                        // (200, 96) there gives a target of (216, 91), and both the game and this
                        // sprite keep it.
                        game.targetX = teleportX = game.doors[doorIndex][2] + 16;
                        game.targetY = teleportY = game.doors[doorIndex][3] - 5;
                        teleportPending = true;
                        // returnState holds the state to go back to once the door sequence ends.
                        returnState = currentState;
                        setState(animEnterDoor);
                        return;
                    }
                    game.playSound(Sounds.jump, 1);
                    jumped = true;
                    setState(animJump);
                    return;
                }
                if (game.isKeyDown((byte) 1) && controlId == 0) {
                    game.playSound(Sounds.jump, 1);
                    facingLeft = true;
                    jumped = true;
                    setState(animJump);
                    return;
                }
                if (game.isKeyDown((byte) 3) && controlId == 0) {
                    game.playSound(Sounds.jump, 1);
                    facingLeft = false;
                    jumped = true;
                    setState(animJump);
                    return;
                }
            }
        } else {
            if (game.isKeyDown((byte) 16) && controlId == 0) {
                useSpecial();
                return;
            }
            if (game.isKeyDown((byte) 14) && controlId == 0) {
                int doorIndex = findDoor();
                if (doorIndex != -1) {
                    game.targetX = teleportX = game.doors[doorIndex][2] + 16;
                    game.targetY = teleportY = game.doors[doorIndex][3] - 5;
                    teleportPending = true;
                    returnState = currentState;
                    setState(animEnterDoor);
                    return;
                }
                // With no door in reach, this key gives the high jump from standing but the normal
                // jump from waiting.
                game.playSound(Sounds.jump, 1);
                jumped = true;
                setState(animJumpHigh);
                return;
            }
            if (game.isKeyDown((byte) 1) && controlId == 0) {
                game.playSound(Sounds.jump, 1);
                facingLeft = true;
                jumped = true;
                setState(animJump);
                return;
            }
            if (game.isKeyDown((byte) 3) && controlId == 0) {
                game.playSound(Sounds.jump, 1);
                facingLeft = false;
                jumped = true;
                setState(animJump);
                return;
            }
            // Talking is checked last and only from the stand states. A jump or door key pressed
            // in the same tick wins.
            if (game.isKeyDown((byte) 10) && controlId == 0) {
                int talkTarget = findTalkTarget();
                if (talkTarget != -1) {
                    game.showDialog(1, talkTarget, 0);
                    return;
                }
            }
        }
    }
}
