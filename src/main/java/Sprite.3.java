public class Sprite {
	// ---------------------------------------------------------------
	// Static resources
	// ---------------------------------------------------------------
	public static final byte STATE_ATTACK = 4;

	public static final byte stateDead = 6;

	static int[][] attackOffsets;

	static int[] burstFrames;

	static int[][] cullOffsets;

	public static long elapsedTime;

	static int[] flashFrames;

	static byte[] animBase, animCharge, animDead, animDeath, animFalling, animGuard, animHit, animHurt, animLeap,
			animRecoil2, animSpawn; // animation frame data

	static int stepY;
	static int fallStepMid;

	static byte[][] frameData;

	// ---------------------------------------------------------------
	// Shared resources
	// ---------------------------------------------------------------
	static GameCanvas game = GameCanvas.instance;

	boolean active;
	int type;
	byte state; // current animation state
	byte[] currentState; // current animation byte[]
	int frameIndex;
	int cellLeft;
	int tick; // current tick within state
	int width;
	public int height;
	boolean facingLeft; // which direction it moves
	boolean inCamera; // if the object is in the camera
	public int posX, posY; // world coordinates
	int deltaTime;
	boolean dirty; // dirty flag

	boolean grounded;

	boolean visible;

	Sprite owner;

	static boolean paused2;

	int comboCounter;

	{
		visible = true;

		facingLeft = false;

		active = false;
	}

	// Scripted per-tick movement sequence
	public void advanceTick() {

		tick++;
		// Wraps before Integer.MAX_VALUE so tick stays non-negative; the switch then sees 0 and
		// takes the default branch.
		if (tick > 2147483637) {
			tick = 0;
		}

		switch (tick) {
		case 1:
			break;

		case 2:
			moveBy(4, 5);
			break;
		case 3:
			moveBy(8, 5);
			break;

		case 4:
			moveBy(8, 5);
			break;

		case 5:
			moveBy(12, 20);
			break;

		case 6:
			break;
		case 7:
			break;
		case 8:
			break;
		case 9:
			break;
		case 10:
			moveBy(28, -14);
			break;

		case 11:
			moveBy(13, -10);
			break;

		case 12:
			moveBy(8, -6);
			break;

		case 13:
			moveBy(4, -2);
			break;

		case 14:
			moveBy(0, 0);
			break;

		case 15:
			// Offset by the +5 on tick 16, so menuY returns to its value from before tick 15.
			game.menuY -= 5;

			game.skipAnimation = true;
			break;

		case 16:
			moveBy(3, 8);

			game.menuY += 5;
			break;

		case 17:
			moveBy(3, 10);
			game.menuHeight -= 5;
			break;

		case 18:
			moveBy(4, 14);

			game.menuHeight -= 5;
			break;
		// Empty cases fall through: ticks 19–21 each widen the menu by 10, 22–28 each raise its
		// height by 14, and 29–35 each widen it by 10.
		case 19:

		case 20:

		case 21:
			game.menuWidth += 10;
			break;

		case 22:

		case 23:

		case 24:

		case 25:

		case 26:

		case 27:

		case 28:
			game.menuHeight += 14;
			break;

		case 29:

		case 30:

		case 31:

		case 32:

		case 33:

		case 34:

		case 35:
			game.menuWidth += 10;
			break;

		// Every tick from 36 on widens the menu and moves right by fallStepMid.
		default:
			game.menuWidth += 10;

			moveBy(fallStepMid, 0);
			break;
		}

		advanceFrame();
	}

	public void moveAndCollide() {

		// No check returns early, so later checks still run after deactivation, startAttack can
		// fire more than once, and the final move always happens.
		if (facingLeft) {

			if (!isBelowVoid(game.camera.tileAt(posX - width / 2, posY))) {
				startAttack(4);

				active = false;

				owner.dirty = true;

			}
		} else {

			if (!isBelowVoid(game.camera.tileAt(posX + width / 2, posY))) {
				startAttack(4);

				active = false;

				owner.dirty = true;

			}
		}

		deltaTime = findHoveredItem();

		if (deltaTime != -1) {

			if (owner.state == 2) {

				game.coins[deltaTime][5] -= 1;

				startAttack(3);
			} else {
				startAttack(2);
			}

			active = false;

			owner.dirty = true;

		}

		int blockIndex = findBlockHit();

		if (blockIndex != -1) {// if there is a block being hit

			// Blocks take damage only while the owner is in state 2 and the block's field 4 is 0.
			if ((owner.state == 2) && (game.blocks[blockIndex][4] == 0)) {

				game.blocks[blockIndex][5] -= 1;

				startAttack(1);

			} else {

				startAttack(0);

			}

			active = false;

			owner.dirty = true;

		}

		// Culls only once inside the camera, with a 9-pixel horizontal margin but none vertically.
		if (inCamera && ((posX - Camera.scrollX) <= -9 || (posX - Camera.scrollX) >= Camera.viewWidth + 9
				|| (posY - Camera.scrollY) <= 0 || (posY - Camera.scrollY) >= Camera.viewHeight)) {

			active = false;

			owner.dirty = true;

		}

		if (owner.state == 2) {

			for (int npcIndex = 0; npcIndex < game.npcs.length; npcIndex++) {
				if (game.npcs[npcIndex].active && (game.npcs[npcIndex].state == 3)
						&& (game.npcs[npcIndex].currentState != Sprite.animSpawn)
						&& collidesWith(game.npcs[npcIndex])) {

					game.npcs[npcIndex].comboCounter = 0;

					active = false;

					owner.dirty = true;

				}
			}

			int itemIndex = findItemAt();
			if (itemIndex != -1) {

				game.hazards[itemIndex][2] = 1;

				active = false;

				owner.dirty = true;

			}

			int coinIndex = findCoinAt();

			if (coinIndex != -1) {

				// Toggles the flag; any value other than 1 becomes 1.
				game.arrows[coinIndex][2] = (game.arrows[coinIndex][2] == 1 ? 0 : 1);

				active = false;

				owner.dirty = true;

			}

		} else if (((owner.state == 5) || (owner.state == 3)) && game.animPhase != 2) {

			int[] hits = sortThreeByPosition();

			if (facingLeft) {
				// Scans front to back when facing left and back to front otherwise, stopping at
				// the first player tryHit accepts, so at most one player is hit.
				for (int k = 0; (k < hits.length) && !tryHit(game.players[hits[k]]); k++) {
				}
			} else {
				for (int k = hits.length - 1; (k >= 0) && !tryHit(game.players[hits[k]]); k--) {
				}
			}
		}

		if (facingLeft) {

			moveBy(-fallStepMid, 0);
		} else {

			moveBy(fallStepMid, 0);
		}

	}

	public void pushNeighbors() {

		if (facingLeft) {

			if (!isBelowVoid(game.camera.tileAt(posX, posY - width / 2))) {
				startAttack(5);

				active = false;

				owner.dirty = true;

			}
		} else {
			if (!isBelowVoid(game.camera.tileAt(posX, posY + width / 2))) {
				startAttack(5);

				active = false;

				owner.dirty = true;
			}
		}

		if (inCamera && (posX - Camera.scrollX < -width / 2 || posX - Camera.scrollX > Camera.viewWidth + width / 2)) {
			active = false;

			owner.dirty = true;
		}

		deltaTime = findHoveredItem();
		if (deltaTime != -1) {
			active = false;

			owner.dirty = true;
		}

		for (int idx = 0; idx < game.players.length; idx++) {
			if (game.players[idx].active && game.players[idx].visible) {
				// Counter is decremented only while positive, so it never goes negative here.
				if (game.players[idx].comboCounter > 0) {
					if ((game.players[idx].currentState != Sprite.animGuard)
							&& (game.players[idx].currentState != Sprite.animFalling)
							&& (game.players[idx].currentState != Sprite.animLeap)
							&& (game.players[idx].currentState != Sprite.animHurt)
							&& (game.players[idx].currentState != Sprite.animRecoil2)
							&& (game.players[idx].currentState != Sprite.animHit)
							&& (game.players[idx].currentState != Sprite.animDead)
							&& (game.players[idx].currentState != Sprite.animCharge)
							&& (game.players[idx].currentState != Sprite.animDeath) && collidesWith(game.players[idx])) {

						game.players[idx].comboCounter--;

						// Owner states other than 0–2 decrement the counter without changing the
						// animation.
						if (game.players[idx].state == 0) {
							game.players[idx].setAnimation(Sprite.animHurt);

						} else if (game.players[idx].state == 1) {
							game.players[idx].setAnimation(Sprite.animRecoil2);

						} else if (game.players[idx].state == 2) {
							game.players[idx].setAnimation(Sprite.animHit);

						}
						active = false;

						owner.dirty = true;

						// Only the first player hit is handled, and returning here also skips the
						// vertical move for this tick.
						return;

					}
				}
			}
		}

		// Facing left means moving up (negative Y) in this vertical mover.
		if (facingLeft) {
			
			moveBy(0, - stepY);
		} else {
			
			moveBy(0, stepY);
		}

	}

	/**
	 * Strict comparison, so a tile equal to voidTile is neither below nor above.
	 */
	public boolean isBelowVoid(short terrainTile) {
		if (terrainTile > Camera.voidTile) {
			return true;
		} else {
			return false;
		}
	}

	public boolean isAboveVoid(short terrainTile) {
		if (terrainTile < Camera.voidTile) {
			return true;
		} else {
			return false;
		}
	}

}
