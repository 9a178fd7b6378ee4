/**
 * A movable actor in the game world: position, facing, animation state and overlap checks
 * against the level's objects and the other actors.
 */
public class Sprite {
    /**
     * collidesWith compares state against the literal 4 rather than this constant.
     */
    public static final byte STATE_ATTACK = 4;
    static int burstHeight;
    static boolean paused2;
    static int savedHeight;
    static int tileRows;
    public static long elapsedTime;
    static GameCanvas game = GameCanvas.instance;
    boolean active = false;
    int grabOffset;
    byte state;
    int width;
    int height;
    static int[] burstFrames;
    static byte[] animSwing;
    static byte[] animLunge;
    static byte[] animBlock;
    static byte[] animBurst;
    static byte[] animSpecial;
    static byte[] actors;
    public static byte[] animFlinch;
    int[][] boxes;
    boolean airborne;
    boolean facingLeft = false;
    public int posX;
    public int posY;
    int offsetY;
    static int attackState;
    byte[] currentState;
    public long idleCounter;
    Sprite owner;
    int[][] enemyGrid;
    boolean hitDetected;
    boolean dirty;
    static int focusIndex;
    static int[][] cellOffsets;
    static int[][] attackOffsets;
    static int bsCount;

    public int findCoinAt() {
        int idx;
        // An inactive sprite or a null list finds nothing.
        if (!(active) || game.arrows == null) return -1;
        // The pickup box is 16 px square, from 2 px before the entry's origin to 14 px after. The
        // entry must also be on screen, from 12 px left of the camera window through its width and
        // height. The first match wins.
        for (idx = 0; idx < game.arrows.length; idx++)
            if (this.posX > game.arrows[idx][0] - 2 && this.posX < game.arrows[idx][0] + 14
                    && this.posY > game.arrows[idx][1] - 2 && this.posY < game.arrows[idx][1] + 14
                    && game.arrows[idx][0] - Camera.cameraX > -12 && game.arrows[idx][0] - Camera.cameraX < Camera.viewWidth
                    && game.arrows[idx][1] - Camera.cameraY > 0 && game.arrows[idx][1] - Camera.cameraY < Camera.viewHeight) {
                return idx;
            }

        return -1;
    }

    public int findItemAt() {
        int idx;
        if (!(active) || game.hazards == null) return -1;
        // Only entries with column 2 equal to 0 count. The box is 14 px square, from 2 px before
        // the origin to 12 px after, and the entry must be on screen from 10 px left of the
        // camera.
        for (idx = 0; idx < game.hazards.length; idx++)
            if (game.hazards[idx][2] == 0 && this.posX > game.hazards[idx][0] - 2
                    && this.posX < game.hazards[idx][0] + 12 && this.posY > game.hazards[idx][1] - 2
                    && this.posY < game.hazards[idx][1] + 12
                    && game.hazards[idx][0] - Camera.cameraX > -10
                    && game.hazards[idx][0] - Camera.cameraX < Camera.viewWidth
                    && game.hazards[idx][1] - Camera.cameraY > 0
                    && game.hazards[idx][1] - Camera.cameraY < Camera.viewWidth) {
                return idx;
            }

        return -1;
    }

    public boolean collidesWith(Sprite other) {
        if (!(active)) return false;
        // The literal 4 here is the same value as STATE_ATTACK. Changing that constant alone does
        // not change this branch. When attacking, only the leading edge is tested: the left edge
        // when facing left, otherwise the right edge. It is tested against the other sprite's box,
        // which runs from posY - offsetY for height px.
        if (this.state == 4) {
            // A riding contact is consumed here rather than reported as a hit. It switches to
            // action 6, deactivates this sprite and marks the owner airborne. The caller sees
            // false. owner must be set before this path can run.
            if (other.state == 1 && isRidingOther()) {
                setAction(6);
                this.active = false;
                this.owner.airborne = true;
                return false;
            }
            if (this.facingLeft) {
                if (this.posX - this.width / 2 > other.posX - other.width / 2
                        && this.posX - this.width / 2 < other.posX + other.width / 2
                        && this.posY > other.posY - other.offsetY && this.posY < other.posY + other.height - other.offsetY) {
                    return true;
                }
            } else if (this.posX + this.width / 2 > other.posX - other.width / 2
                    && this.posX + this.width / 2 < other.posX + other.width / 2
                    && this.posY > other.posY - other.offsetY && this.posY < other.posY + other.height - other.offsetY) {
                return true;
            }
        } else if (this.facingLeft) {
            if (this.posX >= other.posX - 12 && this.posX <= other.posX + 12
                    && this.posY > other.posY - other.offsetY - 6 && this.posY < other.posY + other.height - other.offsetY + 6) {
                return true;
            }
        } else if (this.posX >= other.posX - 12 && this.posX <= other.posX + 12
                && this.posY > other.posY - other.offsetY - 6 && this.posY < other.posY + other.height - other.offsetY + 6) {
            return true;
        }

        return false;
    }

    public boolean isRidingOther() {
        // Only players[1] is examined. Its currentState is compared by reference, so it must hold
        // the exact animBlock or animLunge array. The two sprites must face opposite ways.
        if (!(game.players[1].active)) return false;
        if (game.players[1].currentState == animBlock || game.players[1].currentState == animLunge) {
            // Facing left, the test point is posX - 6 and must fall strictly within the 20 px in
            // front of the other player. For example, with the other at x 100, a posX of 110 gives
            // 104, which lies in 100..120.
            if (this.facingLeft) {
                if (!(game.players[1].facingLeft)
                        && (this.posX - 6 > game.players[1].posX && this.posX - 6 < game.players[1].posX + 20)
                        & (this.posY > game.players[1].posY - game.players[1].offsetY)
                        & (this.posY < game.players[1].posY - game.players[1].offsetY + game.players[1].height)) {
                    return true;
                }
            } else if (game.players[1].facingLeft
                    && (this.posX + 6 > game.players[1].posX - 20 && this.posX + 6 < game.players[1].posX)
                    & (this.posY > game.players[1].posY - game.players[1].offsetY)
                    & (this.posY < game.players[1].posY - game.players[1].offsetY + game.players[1].height)) {
                return true;
            }
        }

        return false;
    }

    public int findBlockHit() {
        int idx;
        if (!(active)) return -1;
        for (idx = 0; idx < game.blocks.length; idx++)
            if (game.blocks[idx][5] > 0 && this.posX > game.blocks[idx][0]
                    && this.posX < game.blocks[idx][0] + game.blocks[idx][2] * Camera.tileWidth
                    && this.posY > game.blocks[idx][1]
                    && this.posY < game.blocks[idx][1] + game.blocks[idx][3] * Camera.tileHeight) {
                return idx;
            }

        return -1;
    }

    public boolean isStompingEnemy() {
        // hitDetected is rewritten on every call, including the early return. It always mirrors
        // the latest result.
        if (!(game.players[1].active)) {
            this.hitDetected = false;
            return false;
        }
        if (game.players[1].currentState == animBurst
                || game.players[1].currentState == animSpecial) {
            // The window is 36 px wide and 15 px tall, lying 40..55 px above the other player's
            // posY. It shifts 1 px left when that player faces left and 5 px right otherwise. For
            // example, with the player at x 100 facing right, posX must be in 87..123 exclusive.
            if (game.players[1].facingLeft) {
                if (this.posX > game.players[1].posX - 18 - 1
                        && this.posX < game.players[1].posX + 18 - 1
                        && this.posY > game.players[1].posY - 55
                        && this.posY < game.players[1].posY - 40) {
                    this.hitDetected = true;
                    return true;
                }
            } else if (this.posX > game.players[1].posX - 18 + 5
                    && this.posX < game.players[1].posX + 18 + 5
                    && this.posY > game.players[1].posY - 55
                    && this.posY < game.players[1].posY - 40) {
                this.hitDetected = true;
                return true;
            }
        }
        this.hitDetected = false;
        return false;
    }

    /** Returns {coin index, side code 0..7}, or {-1, -1} when nothing is touched. */
    public int[] findHitSide() {
        // Sides are reported by a two-stage test. A coin must first be touched by a sprite corner,
        // and then the first of eight region tests that matches decides the side code. Reordering
        // the tests below changes which code wins where regions overlap.
        int[] result = new int[2];
        int idx;
        result[0] = -1;
        result[1] = -1;
        if (game.coins.length <= 0) return result;
        for (idx = 0; idx < game.coins.length; idx++) {
            if (game.coins[idx][6] == 0) continue;
            int flag = 0;
            // Only coins with a positive column 5 can set the flag. The probes are the sprite's
            // left and right edges, at head height (posY - offsetY) and at the feet (posY + 5),
            // strictly inside the 32x32 square. If no corner is inside, no side is reported for
            // that coin.
            if (game.coins[idx][5] > 0) {
                if (this.posX - this.width / 2 > game.coins[idx][0]
                        && this.posX - this.width / 2 < game.coins[idx][0] + 32
                        && this.posY - this.offsetY > game.coins[idx][1]
                        && this.posY - this.offsetY < game.coins[idx][1] + 32) {
                    flag = 1;
                }
                if (this.posX + this.width / 2 > game.coins[idx][0]
                        && this.posX + this.width / 2 < game.coins[idx][0] + 32
                        && this.posY - this.offsetY > game.coins[idx][1]
                        && this.posY - this.offsetY < game.coins[idx][1] + 32) {
                    flag = 1;
                }
                if (this.posX - this.width / 2 > game.coins[idx][0]
                        && this.posX - this.width / 2 < game.coins[idx][0] + 32
                        && this.posY + 5 >= game.coins[idx][1]
                        && this.posY + 5 <= game.coins[idx][1] + 32) {
                    flag = 1;
                }
                if (this.posX + this.width / 2 > game.coins[idx][0]
                        && this.posX + this.width / 2 < game.coins[idx][0] + 32
                        && this.posY + 5 >= game.coins[idx][1]
                        && this.posY + 5 <= game.coins[idx][1] + 32) {
                    flag = 1;
                }
            }
            // Side 0 is tested first, so a sprite standing on the coin wins over every other code.
            // For example, with a coin at (100, 200) and the sprite at (110, 198), posY + 5 = 203
            // lies in 190..215, so the result is {idx, 0}.
            if (flag != 0) {
                if (this.posX > game.coins[idx][0] - 5
                        && this.posX < game.coins[idx][0] + 32 + 5
                        && this.posY + 5 >= game.coins[idx][1] - 10
                        && this.posY + 5 <= game.coins[idx][1] + 15) {
                    result[0] = idx;
                    result[1] = 0;
                    return result;
                }
                if (this.posX > game.coins[idx][0] - 3
                        && this.posX < game.coins[idx][0] + 32 + 3
                        && this.posY - this.offsetY > game.coins[idx][1]
                        && this.posY - this.offsetY < game.coins[idx][1] + 32) {
                    result[0] = idx;
                    result[1] = 1;
                    return result;
                }
                if (this.posX <= game.coins[idx][0] - 3
                        && this.posY - this.offsetY >= game.coins[idx][1]
                        && this.posY - this.offsetY <= game.coins[idx][1] + 32) {
                    result[0] = idx;
                    result[1] = 2;
                    return result;
                }
                if (this.posX >= game.coins[idx][0] + 32 + 3
                        && this.posY - this.offsetY >= game.coins[idx][1]
                        && this.posY - this.offsetY <= game.coins[idx][1] + 32) {
                    result[0] = idx;
                    result[1] = 3;
                    return result;
                }
                // Sides 4 and 5 split the coin at x + 16 into a left half (x - 3 .. x + 16) and a
                // right half (x + 16 .. x + 35). In animLunge or animBlock each half reaches 5 px
                // further outward.
                if ((this.posX > game.coins[idx][0] - 3 && this.posX < game.coins[idx][0] + 16
                        && this.posY > game.coins[idx][1] && this.posY < game.coins[idx][1] + 32)
                        || ((this.currentState == animLunge
                                || this.currentState == animBlock)
                                && this.posX > game.coins[idx][0] - 3 - 5
                                && this.posX < game.coins[idx][0] + 16
                                && this.posY > game.coins[idx][1]
                                && this.posY < game.coins[idx][1] + 32)) {
                    result[0] = idx;
                    result[1] = 4;
                    return result;
                }
                if ((this.posX >= game.coins[idx][0] + 16
                        && this.posX < game.coins[idx][0] + 32 + 3
                        && this.posY > game.coins[idx][1]
                        && this.posY < game.coins[idx][1] + 32)
                        || ((this.currentState == animLunge
                                || this.currentState == animBlock)
                                && this.posX >= game.coins[idx][0] + 16
                                && this.posX < game.coins[idx][0] + 32 + 3 + 5
                                && this.posY > game.coins[idx][1]
                                && this.posY < game.coins[idx][1] + 32)) {
                    result[0] = idx;
                    result[1] = 5;
                    return result;
                }
                // Sides 6 and 7 repeat the outside-left and outside-right tests of 2 and 3. They
                // use posY rather than the head height, so they catch a sprite whose head is above
                // the coin but whose origin is beside it.
                if (this.posX <= game.coins[idx][0] - 3
                        && this.posY > game.coins[idx][1]
                        && this.posY < game.coins[idx][1] + 32) {
                    result[0] = idx;
                    result[1] = 6;
                    return result;
                }
                if (this.posX >= game.coins[idx][0] + 32 + 3
                        && this.posY > game.coins[idx][1]
                        && this.posY < game.coins[idx][1] + 32) {
                    result[0] = idx;
                    result[1] = 7;
                    return result;
                }
            }
        }
        result[0] = -1;
        result[1] = -1;
        return result;
    }

    public int findBrickBelow() {
        // An empty block list returns -1 before the loop runs.
        if (game.blocks.length <= 0) return -1;
        int idx = 0;
        int range;
        // The probe reach is 20 px in state 3 and 10 px otherwise.
        if (this.state == 3) {
            range = 20;
        } else {
            range = 10;
        }
        // Six points are probed, each at posX ± range: at head height, at posY - 15, and at the
        // feet (posY - offsetY + height). The first enabled block (column 5 > 0) containing any of
        // them is returned.
        for (idx = 0; idx < game.blocks.length; idx++)
            if (game.blocks[idx][5] > 0) {
                if (this.posX - range > game.blocks[idx][0]
                        && this.posX - range < game.blocks[idx][0] + game.blocks[idx][2] * Camera.tileWidth
                        && this.posY - this.offsetY > game.blocks[idx][1]
                        && this.posY - this.offsetY < game.blocks[idx][1] + game.blocks[idx][3] * Camera.tileHeight) {
                    return idx;
                }
                if (this.posX + range > game.blocks[idx][0]
                        && this.posX + range < game.blocks[idx][0] + game.blocks[idx][2] * Camera.tileWidth
                        && this.posY - this.offsetY > game.blocks[idx][1]
                        && this.posY - this.offsetY < game.blocks[idx][1] + game.blocks[idx][3] * Camera.tileHeight) {
                    return idx;
                }
                if (this.posX + range > game.blocks[idx][0]
                        && this.posX + range < game.blocks[idx][0] + game.blocks[idx][2] * Camera.tileWidth
                        && this.posY - 15 > game.blocks[idx][1]
                        && this.posY - 15 < game.blocks[idx][1] + game.blocks[idx][3] * Camera.tileHeight) {
                    return idx;
                }
                if (this.posX - range > game.blocks[idx][0]
                        && this.posX - range < game.blocks[idx][0] + game.blocks[idx][2] * Camera.tileWidth
                        && this.posY - 15 > game.blocks[idx][1]
                        && this.posY - 15 < game.blocks[idx][1] + game.blocks[idx][3] * Camera.tileHeight) {
                    return idx;
                }
                if (this.posX - range > game.blocks[idx][0]
                        && this.posX - range < game.blocks[idx][0] + game.blocks[idx][2] * Camera.tileWidth
                        && this.posY - this.offsetY + this.height > game.blocks[idx][1]
                        && this.posY - this.offsetY + this.height < game.blocks[idx][1] + game.blocks[idx][3] * Camera.tileHeight) {
                    return idx;
                }
                if (this.posX + range > game.blocks[idx][0]
                        && this.posX + range < game.blocks[idx][0] + game.blocks[idx][2] * Camera.tileWidth
                        && this.posY - this.offsetY + this.height > game.blocks[idx][1]
                        && this.posY - this.offsetY + this.height < game.blocks[idx][1] + game.blocks[idx][3] * Camera.tileHeight) {
                    return idx;
                }
            }

        return -1;
    }

    public int findPipeAhead() {
        int idx;
        if (game.arrows == null) return -1;
        for (idx = 0; idx < game.arrows.length; idx++)
            if (game.arrows[idx][0] + 6 > this.posX - 15 && game.arrows[idx][0] + 6 < this.posX + 15
                    && game.arrows[idx][1] > this.posY - this.offsetY
                    && game.arrows[idx][1] < this.posY + this.height - this.offsetY) {
                return idx;
            }

        return -1;
    }

    public int findDoorTarget() {
        int idx;
        if (game.hitBoxes == null) return -1;
        for (idx = 0; idx < game.hitBoxes.length; idx++)
            if (this.posX > game.hitBoxes[idx][0] - 10
                    && this.posX < game.hitBoxes[idx][0] + 16 + 10
                    && this.posY > game.hitBoxes[idx][1]
                    && this.posY < game.hitBoxes[idx][1] + 32
                    && (game.hitBoxes[idx][3] == Sprite.attackState
                            || game.hitBoxes[idx][3] == 3)) {
                // The value in column 2 is returned, not the index. A column 3 of 3 matches
                // whatever attackState holds.
                return game.hitBoxes[idx][2];
            }

        return -1;
    }

    public int findPlatformUnder() {
        int idx;
        if (game.ladders == null) return -1;
        for (idx = 0; idx < game.ladders.length; idx++) {
            // Only entries with column 4 equal to 1 are considered. The first matching index is
            // returned.
            if (game.ladders[idx][4] == 1)
                if (game.ladders[idx][5] == 1) {
                    // With column 5 equal to 1 the ladder is a line. It is vertical when x0 == x2
                    // and horizontal when y1 == y3, and a line that is neither never matches. A
                    // vertical line counts when an edge is within 5 px of it or it runs between
                    // the edges.
                    if (game.ladders[idx][0] == game.ladders[idx][2]) {
                        if ((this.posX - this.width / 2 > game.ladders[idx][0] - 5
                                && this.posX - this.width / 2 < game.ladders[idx][0] + 5
                                || game.ladders[idx][0] > this.posX - this.width / 2
                                && game.ladders[idx][0] < this.posX + this.width / 2
                                || this.posX + this.width / 2 > game.ladders[idx][0] - 5
                                && this.posX + this.width / 2 < game.ladders[idx][0] + 5)
                                && (this.posY - this.offsetY
                                        > game.ladders[idx][1]
                                        && this.posY - this.offsetY
                                        < game.ladders[idx][3]
                                        || this.posY + 5 > game.ladders[idx][1]
                                        && this.posY + 5
                                        < game.ladders[idx][3])) {
                            return idx;
                        }
                    } else if (game.ladders[idx][1] == game.ladders[idx][3]
                            && ((this.posX - this.width / 2 > game.ladders[idx][0]
                                    && this.posX - this.width / 2 < game.ladders[idx][2]
                                    || this.posX + this.width / 2 > game.ladders[idx][0]
                                    && this.posX + this.width / 2 < game.ladders[idx][2])
                                    && (this.posY - this.offsetY
                                            > game.ladders[idx][1] - 5
                                            && this.posY - this.offsetY
                                            < game.ladders[idx][1] + 5
                                            || this.posY - 3 > game.ladders[idx][1] - 5
                                            && this.posY - 3
                                            < game.ladders[idx][1] + 5
                                            || this.posY + 5 > game.ladders[idx][1] - 5
                                            && this.posY + 5
                                            < game.ladders[idx][1] + 5))) {
                        return idx;
                    }
                } else if (game.ladders[idx][5] == 0) {
                    // The first check applies only to the ladder selected by focusIndex. Its upper
                    // bound is savedHeight instead of the ladder's own end in column 3. The reach
                    // is wider on the facing side: 23 px ahead and 16 px behind when facing left,
                    // 13 px behind and 23 px ahead otherwise.
                    if (this.state == 1 && Sprite.focusIndex == idx) {
                        if (this.facingLeft) {
                            if (this.posX - 23 < game.ladders[idx][0]
                                    && this.posX + 16 > game.ladders[idx][0]
                                    && (this.posY - this.offsetY
                                            > game.ladders[idx][1]
                                            && this.posY - this.offsetY
                                            < Sprite.savedHeight
                                            || this.posY + this.height - this.offsetY
                                            > game.ladders[idx][1]
                                            && this.posY + this.height - this.offsetY
                                            < Sprite.savedHeight)) {
                                return idx;
                            }
                        } else if (this.posX - 13 < game.ladders[idx][0]
                                && this.posX + 23 > game.ladders[idx][0]
                                && (this.posY - this.offsetY
                                        > game.ladders[idx][1]
                                        && this.posY - this.offsetY
                                        < Sprite.savedHeight
                                        || this.posY + this.height - this.offsetY
                                        > game.ladders[idx][1]
                                        && this.posY + this.height - this.offsetY
                                        < Sprite.savedHeight)) {
                            return idx;
                        }
                    }
                    if (this.state == 1
                            && (this.currentState == animBurst
                                    || this.currentState == animSpecial)) {
                        if (this.facingLeft) {
                            if (this.posX - 23 < game.ladders[idx][0]
                                    && this.posX + 16 > game.ladders[idx][0]
                                    && (this.posY - this.offsetY
                                            > game.ladders[idx][1]
                                            && this.posY - this.offsetY
                                            < game.ladders[idx][3]
                                            || this.posY + this.height - this.offsetY
                                            > game.ladders[idx][1]
                                            && this.posY + this.height - this.offsetY
                                            < game.ladders[idx][3])) {
                                return idx;
                            }
                        } else if (this.posX - 13 < game.ladders[idx][0]
                                && this.posX + 22 > game.ladders[idx][0]
                                && (this.posY - this.offsetY
                                        > game.ladders[idx][1]
                                        && this.posY - this.offsetY
                                        < game.ladders[idx][3]
                                        || this.posY + this.height - this.offsetY
                                        > game.ladders[idx][1]
                                        && this.posY + this.height - this.offsetY
                                        < game.ladders[idx][3])) {
                            return idx;
                        }
                    }
                    // This fallback holds for any state: the ladder's x must lie strictly between
                    // the sprite's edges, with the head or foot inside y1..y3.
                    if (this.posX - this.width / 2 < game.ladders[idx][0]
                            && this.posX + this.width / 2 > game.ladders[idx][0]
                            && (this.posY - this.offsetY > game.ladders[idx][1]
                            && this.posY - this.offsetY < game.ladders[idx][3]
                            || this.posY + this.height - this.offsetY > game.ladders[idx][1]
                            && this.posY + this.height - this.offsetY < game.ladders[idx][3])) {
                        return idx;
                    }
                }
        }

        return -1;
    }

    public int findPushable() {
        int idx;
        if (game.pathData == null) return -1;
        for (idx = 0; idx < game.pathData.length; idx++)
            if (this.state == 1) {
                // The horizontal reach depends on the pose. The default is x - 5 .. x + 37
                // inclusive. animLunge facing left uses x - 10 .. x + 32, animLunge facing right
                // uses x + 2 .. x + 44, and animSpecial uses x - 7 .. x + 33. The feet must be
                // within 8 px of the entry's y in every case.
                if (this.currentState == animLunge) {
                    if (this.facingLeft) {
                        if (this.posX >= game.pathData[idx][0] - 5 - 5
                                && this.posX <= game.pathData[idx][0] + 32 - 5 + 5
                                && this.posY + this.height - this.offsetY > game.pathData[idx][1] - 8
                                && this.posY + this.height - this.offsetY < game.pathData[idx][1] + 8) {
                            // grabOffset is recorded only for entries whose column 2 is 1. A match
                            // on any other entry leaves the previous grabOffset in place.
                            if (game.pathData[idx][2] == 1) {
                                this.grabOffset = this.posX - game.pathData[idx][0];
                            }
                            return idx;
                        }
                    } else if (this.posX >= game.pathData[idx][0] + 7 - 5
                            && this.posX <= game.pathData[idx][0] + 32 + 7 + 5
                            && this.posY + this.height - this.offsetY > game.pathData[idx][1] - 8
                            && this.posY + this.height - this.offsetY < game.pathData[idx][1] + 8) {
                        if (game.pathData[idx][2] == 1) {
                            this.grabOffset = this.posX - game.pathData[idx][0];
                        }
                        return idx;
                    }
                } else if (this.currentState == animSpecial) {
                    if (this.posX >= game.pathData[idx][0] - 2 - 5
                            && this.posX <= game.pathData[idx][0] + 28 + 5
                            && this.posY + this.height - this.offsetY > game.pathData[idx][1] - 8
                            && this.posY + this.height - this.offsetY < game.pathData[idx][1] + 8) {
                        if (game.pathData[idx][2] == 1) {
                            this.grabOffset = this.posX - game.pathData[idx][0];
                        }
                        return idx;
                    }
                } else if (this.posX >= game.pathData[idx][0] - 5
                        && this.posX <= game.pathData[idx][0] + 32 + 5
                        && this.posY + this.height - this.offsetY > game.pathData[idx][1] - 8
                        && this.posY + this.height - this.offsetY < game.pathData[idx][1] + 8) {
                    if (game.pathData[idx][2] == 1) {
                        this.grabOffset = this.posX - game.pathData[idx][0];
                    }
                    return idx;
                }
            } else if (this.posX >= game.pathData[idx][0] - 5
                    && this.posX <= game.pathData[idx][0] + 32 + 5
                    && this.posY + this.height - this.offsetY > game.pathData[idx][1] - 8
                    && this.posY + this.height - this.offsetY < game.pathData[idx][1] + 8) {
                if (game.pathData[idx][2] == 1) {
                    this.grabOffset = this.posX - game.pathData[idx][0];
                }
                return idx;
            }

        // grabOffset is set to 100 only when nothing matched.
        this.grabOffset = 100;
        return -1;
    }

    public int findTileAbove() {
        int idx;
        if (game.bounceZones == null) return -1;
        for (idx = 0; idx < game.bounceZones.length; idx++)
            if (game.bounceZones[idx][3] == 0 && this.posX > game.bounceZones[idx][0]
                    && this.posX < game.bounceZones[idx][0] + game.spawnRange
                    && this.posY - this.offsetY > game.bounceZones[idx][1] - 20
                    && this.posY - this.offsetY < game.bounceZones[idx][1] + game.switchHeight) {
                return idx;
            }

        return -1;
    }

    public int findCoinUnder() {
        int idx;
        if (game.hazards == null) return -1;
        for (idx = 0; idx < game.hazards.length; idx++)
            if (game.hazards[idx][2] == 0 && game.hazards[idx][0] + 5 > this.posX - 15
                    && game.hazards[idx][0] + 5 < this.posX + 15
                    && game.hazards[idx][1] > this.posY - this.offsetY
                    && game.hazards[idx][1] < this.posY + this.height - this.offsetY) {
                return idx;
            }

        return -1;
    }

    public int findFloatingBlock() {
        int idx;
        if (game.markers == null) return -1;
        int range = 10;
        // Only markers with column 3 equal to 1 count. The first four probes put sprite points at
        // ±10 px, at head and feet, inside the cell. The last four put cell corners inside the
        // sprite's 20 px wide strip, which catches a cell smaller than the sprite.
        for (idx = 0; idx < game.markers.length; idx++)
            if (game.markers[idx][3] == 1) {
                if (this.posX - range > game.markers[idx][0]
                        && this.posX - range < game.markers[idx][0] + game.cellWidth
                        && this.posY - this.offsetY > game.markers[idx][1]
                        && this.posY - this.offsetY < game.markers[idx][1] + game.cellHeight) {
                    return idx;
                }
                if (this.posX + range > game.markers[idx][0]
                        && this.posX + range < game.markers[idx][0] + game.cellWidth
                        && this.posY - this.offsetY > game.markers[idx][1]
                        && this.posY - this.offsetY < game.markers[idx][1] + game.cellHeight) {
                    return idx;
                }
                if (this.posX - range > game.markers[idx][0]
                        && this.posX - range < game.markers[idx][0] + game.cellWidth
                        && this.posY + this.height - this.offsetY > game.markers[idx][1]
                        && this.posY + this.height - this.offsetY < game.markers[idx][1] + game.cellHeight) {
                    return idx;
                }
                if (this.posX + range > game.markers[idx][0]
                        && this.posX + range < game.markers[idx][0] + game.cellWidth
                        && this.posY + this.height - this.offsetY > game.markers[idx][1]
                        && this.posY + this.height - this.offsetY < game.markers[idx][1] + game.cellHeight) {
                    return idx;
                }
                if (game.markers[idx][0] > this.posX - range
                        && game.markers[idx][0] < this.posX + range
                        && game.markers[idx][1] > this.posY - this.offsetY
                        && game.markers[idx][1] < this.posY - this.offsetY + this.height) {
                    return idx;
                }
                if (game.markers[idx][0] + game.cellWidth > this.posX - range
                        && game.markers[idx][0] + game.cellWidth < this.posX + range
                        && game.markers[idx][1] > this.posY - this.offsetY
                        && game.markers[idx][1] < this.posY - this.offsetY + this.height) {
                    return idx;
                }
                if (game.markers[idx][0] > this.posX - range
                        && game.markers[idx][0] < this.posX + range
                        && game.markers[idx][1] + game.cellHeight > this.posY - this.offsetY
                        && game.markers[idx][1] + game.cellHeight < this.posY - this.offsetY + this.height) {
                    return idx;
                }
                if (game.markers[idx][0] + game.cellWidth > this.posX - range
                        && game.markers[idx][0] + game.cellWidth < this.posX + range
                        && game.markers[idx][1] + game.cellHeight > this.posY - this.offsetY
                        && game.markers[idx][1] + game.cellHeight < this.posY - this.offsetY + this.height) {
                    return idx;
                }
            }

        return -1;
    }

    public boolean isOverLadder() {
        int idx;
        if (game.conveyors == null) return false;
        for (idx = 0; idx < game.conveyors.length; idx++)
            if (game.conveyors[idx][4] == 1
                    && this.posX >= game.conveyors[idx][0]
                    && this.posX <= game.conveyors[idx][0] + game.conveyors[idx][2] * Camera.tileWidth
                    && (this.posY - this.offsetY > game.conveyors[idx][1]
                    && this.posY - this.offsetY < game.conveyors[idx][1] + game.conveyors[idx][3] * Camera.tileHeight
                    || this.posY - this.offsetY + this.height > game.conveyors[idx][1]
                    && this.posY - this.offsetY + this.height < game.conveyors[idx][1] + game.conveyors[idx][3] * Camera.tileHeight)) {
                return true;
            }

        return false;
    }

}
