public class Sprite {
    static GameCanvas game = GameCanvas.instance;

    static byte[] actors;
    static byte[] animBlock;
    static byte[] animLunge;

    public static final byte STATE_ATTACK = 4;

    static int[][] cellOffsets;

    /**
     * Horizontal position, compared when ordering the players.
     */
    public int posX;

    int facing;

    static int[] keyBuffer;
    byte[] currentState;

    byte[] cells;

    /** Expected tile value for each cell, checked against the tile above. */
    public int[] cellIds;

    int bounceCount;

    boolean facingLeft = false;

    int[][] enemyGrid;

    boolean bonusTaken;

    int comboCounter;

    /**
     * Marks the current cell as used and moves on to the next unused one, wrapping around;
     * sets the index to -1 when none are left.
     */
    public void advanceToNextCell() {
        // Callers must not call this when the index is -1, since the array write would then throw.
        // The method act checks for -1 before every call.
        cells[bounceCount] = -1;
        game.flashTimer = 0;
        // The scan starts at the cell just cleared and covers every cell once, wrapping with the
        // modulo. With 4 cells and index 2 it checks 2, 3, 0, 1, so the first hit is the next
        // unused cell after the current one.
        for (int i = bounceCount; i < bounceCount + cells.length; i++) {
            if (cells[i % cells.length] != -1) {
                bounceCount = i % cells.length;
                return;
            }
        }
        bounceCount = -1;
    }

    /**
     * Applies the current cell to whatever the sprite is touching: a tile above, a coin below,
     * a pipe ahead or the landed enemies on screen.
     */
    public void act() {
        if (GameCanvas.active) {
            if (bounceCount == -1) {
                return;
            }
            switch (cells[bounceCount]) {
                case 0:
                    // At 3 the cell is not advanced, so it stays current on later calls.
                    if (comboCounter == 3) return;
                    comboCounter++;
                    advanceToNextCell();
                    break;
                case 1:
                    int questionBlockIndex = findTileAbove();
                    // The tile counter drops only when the tile matches the expected id. A
                    // mismatch leaves the cell in place.
                    if (questionBlockIndex != -1 && game.bounceZones[questionBlockIndex][6] == cellIds[bounceCount]) {
                        game.bounceZones[questionBlockIndex][2]--;
                        advanceToNextCell();
                    }
                    break;
                case 3:
                    for (int i = 0; i < game.npcs.length; i++) {
                        if (game.npcs[i].state == 3 && game.npcs[i].active && game.npcs[i].isOnScreen()) {
                            game.npcs[i].comboCounter--;
                        }
                    }
                    advanceToNextCell();
                    break;
                case 4:
                    int questionCoinIndex = findCoinUnder();
                    // The coin takes priority over the pipe. Neither branch advances the cell, so
                    // it can be applied again.
                    if (questionCoinIndex != -1) {
                        game.hazards[questionCoinIndex][2] = 1;
                        game.flashTimer = 0;
                        return;
                    }
                    int pipeIndex = findPipeAhead();
                    if (pipeIndex != -1) {
                        // This toggles between 0 and 1. Any other state is left as is.
                        if (game.arrows[pipeIndex][2] == 0) {
                            game.arrows[pipeIndex][2] = 1;
                        } else if (game.arrows[pipeIndex][2] == 1) {
                            game.arrows[pipeIndex][2] = 0;
                        }
                        game.flashTimer = 0;
                        return;
                    }
                    break;
                case 5:
                    if (!bonusTaken) {
                        bonusTaken = true;
                        advanceToNextCell();
                    }
                    break;
            }
        } else {
            // With no cells left, the first match among tile above, coin under, pipe ahead and
            // then enemies is applied, and the search returns after it.
            if (bounceCount == -1) {
                game.flashTimer = -2;
                int questionBlockIndex = findTileAbove();
                if (questionBlockIndex != -1) {
                    game.bounceZones[questionBlockIndex][2] = 0;
                    return;
                }
                int questionCoinIndex = findCoinUnder();
                if (questionCoinIndex != -1) {
                    game.hazards[questionCoinIndex][2] = 1;
                    return;
                }
                int pipeIndex = findPipeAhead();
                if (pipeIndex != -1) {
                    if (game.arrows[pipeIndex][2] == 0) {
                        game.arrows[pipeIndex][2] = 1;
                    } else if (game.arrows[pipeIndex][2] == 1) {
                        game.arrows[pipeIndex][2] = 0;
                    }
                    return;
                }
                for (int i = 0; i < game.npcs.length; i++) {
                    if (game.npcs[i].state == 3 && game.npcs[i].active && game.npcs[i].isOnScreen()) {
                        game.npcs[i].comboCounter--;
                    }
                }
                return;
            }
            switch (cells[bounceCount]) {
                case 0:
                    if (comboCounter == 3) {
                        // This stays -1 if nothing is found and no enemy qualifies. It becomes -2
                        // as soon as one target is hit.
                        game.flashTimer = -1;
                        int questionBlockIndex = findTileAbove();
                        if (questionBlockIndex != -1) {
                            game.flashTimer = -2;
                            game.bounceZones[questionBlockIndex][2] = 0;
                            return;
                        }
                        int questionCoinIndex = findCoinUnder();
                        if (questionCoinIndex != -1) {
                            game.flashTimer = -2;
                            game.hazards[questionCoinIndex][2] = 1;
                            return;
                        }
                        int pipeIndex = findPipeAhead();
                        if (pipeIndex != -1) {
                            if (game.arrows[pipeIndex][2] == 0) {
                                game.arrows[pipeIndex][2] = 1;
                            } else if (game.arrows[pipeIndex][2] == 1) {
                                game.arrows[pipeIndex][2] = 0;
                            }
                            game.flashTimer = -2;
                            return;
                        }
                        for (int i = 0; i < game.npcs.length; i++) {
                            if (game.npcs[i].state == 3 && game.npcs[i].active && game.npcs[i].isOnScreen()) {
                                game.npcs[i].comboCounter--;
                                game.flashTimer = -2;
                            }
                        }
                        return;
                    }
                // Only reached when the combo counter is not 3, so it stops at 3 if it starts at
                // or below 3.
                comboCounter++;
                advanceToNextCell();
                return;
                case 5:
                    if (!bonusTaken) {
                        bonusTaken = true;
                        advanceToNextCell();
                    }
                    return;
            }
            // Cell values other than 0 and 5 end up here without using up the cell. The first
            // match among tile above, coin under, pipe ahead and on-screen enemies is applied.
            game.flashTimer = -2;
            int questionBlockIndex = findTileAbove();
            if (questionBlockIndex != -1) {
                game.bounceZones[questionBlockIndex][2] = 0;
                return;
            }
            int questionCoinIndex = findCoinUnder();
            if (questionCoinIndex != -1) {
                game.hazards[questionCoinIndex][2] = 1;
                return;
            }
            int pipeIndex = findPipeAhead();
            if (pipeIndex != -1) {
                if (game.arrows[pipeIndex][2] == 0) {
                    game.arrows[pipeIndex][2] = 1;
                } else if (game.arrows[pipeIndex][2] == 1) {
                    game.arrows[pipeIndex][2] = 0;
                }
                return;
            }
            for (int i = 0; i < game.npcs.length; i++) {
                if (game.npcs[i].state == 3 && game.npcs[i].active && game.npcs[i].isOnScreen()) {
                    game.npcs[i].comboCounter--;
                }
            }
            return;
        }
    }

    /**
     * Returns the indices of the three players ordered by position, largest first. The second
     * player's position is shifted while lunging or blocking in the matching direction.
     * 
     * @return The player order.
     */
    public int[] sortThreeByPosition() {
        int[] order = { 0, 1, 2 };
        int block = 0;
        // This compares array references, so only the exact shared animation arrays count as
        // lunging or blocking.
        if (game.players[1].currentState != animLunge && game.players[1].currentState != animBlock) {
            block = game.players[1].posX;
        } else if (game.players[1].facingLeft != !facingLeft) {
            block = game.players[1].posX;
        } else {
            if (game.players[1].facingLeft) {
                // The shift is asymmetric. For example, a second player at 100 becomes 94 when
                // facing left and 108 when facing right.
                block = game.players[1].posX - 6;
            } else {
                block = game.players[1].posX + 8;
            }
        }
        // Each test uses >=, so on ties the earlier branch wins. Three equal positions give 0, 1,
        // 2. The six branches cover every ordering, so the initial order is kept only for ties.
        if (game.players[0].posX >= block && block >= game.players[2].posX) {
            order[0] = 0;
            order[1] = 1;
            order[2] = 2;
        } else if (game.players[0].posX >= game.players[2].posX && game.players[2].posX >= block) {
            order[0] = 0;
            order[1] = 2;
            order[2] = 1;
        } else if (block >= game.players[0].posX && game.players[0].posX >= game.players[2].posX) {
            order[0] = 1;
            order[1] = 0;
            order[2] = 2;
        } else if (block >= game.players[2].posX && game.players[2].posX >= game.players[0].posX) {
            order[0] = 1;
            order[1] = 2;
            order[2] = 0;
        } else if (game.players[2].posX >= game.players[0].posX && game.players[0].posX >= block) {
            order[0] = 2;
            order[1] = 0;
            order[2] = 1;
        } else if (game.players[2].posX >= block && block >= game.players[0].posX) {
            order[0] = 2;
            order[1] = 1;
            order[2] = 0;
        }
        return order;
    }

}
