import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Sprite {
	static byte[] aliceStrikeHit;
	static byte[] aliceDeath;
	static byte[] aliceLand;
	public static byte[] miscAnimation;
	static byte[] holdLong;
	static byte[] holdShort;
	static byte[] aliceStrike;
	static byte[] aliceIdle;
	static byte[] auxAnimation;
	static byte[] aliceExit;
	static byte[] auxAnimationAlt;
	static byte[] aliceHurt;
	static byte[] cathyDeath;
	static byte[] cathyToggleBack;
	static byte[] cathyLand;
	static byte[] reserveAnimation;
	static byte[] cathyGetUp;
	static byte[] cathyPush;
	static byte[] cathyReadyMove;
	public static byte[] miscAnimationAlt;
	static byte[] cathyIdle;
	static byte[] cathyWalk;
	static byte[] cathyReady;
	static byte[] cathyRest;
	static byte[] cathyStand;
	static byte[] cathyToggle;
	static byte[] cathyExit;
	static byte[] cathyHurt;
	static byte[] enemyIdle;
	static int activeCharacter; // character currently controlled by the player
	static byte[] janeDeath;
	static byte[] janeLand;
	static byte[] reserveAnimationAlt;
	static byte[] janeWait;
	static byte[] janeRetrieve;
	static byte[] janeIdle;
	static byte[] janeRest;
	static byte[] janeStand;
	static byte[] janeExit;
	static byte[] janeHurt;
	boolean active = false;
	int[] hitInfo;
	static int pushStep;
	boolean hurt;
	int auxValue;
	boolean shotHit;
	static int rescueIndex;
	static int rescueValue;
	static int[][] sharedTable;
	static int[][] sharedTableAlt;
	int auxCounter;
	private static int halfWidth;
	boolean defeated;
	static boolean aliceLanded;
	static int fallUnit; // fall height per point of damage
	int fallStartY;
	Sprite owner;
	int height;
	short[][] frames;
	byte[] currentState; // Current animation sequence
	int width;
	public int cellLeft;
	public int cellTop;
	public int footX;
	public int footY;
	public int cellX;
	public int cellY;
	int[][] boundsTable;
	int[][] boundsTableAlt;
	static int[][] lookupTable;
	public long timeStamp;
	static int[][] lookupTableAlt;
	int offsetX;
	int offsetY;
	int attackStartY;
	public Image sprite;
	boolean visible = true;
	static int[][] spareTable;
	public int leftX; // Left edge of the sprite
	public int topY; // Top edge of the sprite
	int floorIndex;
	static GameCanvas game = GameCanvas.instance;
	int range; // Range of the sprite
	private int leftLimit;
	private int rightLimit;
	byte[] stateBeforeExit;
	public int rightX; // Right edge of the sprite
	public int bottomY; // Bottom edge of the sprite
	int frameIndex; // Current frame index in the animation sequence
	static boolean sharedFlag;
	static int sharedCounter;
	static int sharedIndex;
	boolean fellHard;
	int tick; // Tick counter for animating the sprite
	boolean enteringExit;
	boolean facingLeft = false; // Flag indicating if the sprite is facing left
	int frameCount;
	byte state;
	static int sharedValue;
	int blockIndex;
	int exitX;
	int exitY;
	public int posX; // X position of the sprite
	public int posY; // Y position of the sprite

	public void handleCathyInput() {
		if (activeCharacter != 1)
			return;
		if (currentState == cathyIdle || currentState == cathyStand || currentState == cathyRest) {
			// Key 16 switches character, 14 acts at an exit button or toggles the panel, and 10
			// opens a door dialog.
			if (game.isKeyPressed((byte) 16) && activeCharacter == 1) {
				switchCharacter();
			} else if (game.isKeyPressed((byte) 14) && activeCharacter == 1) {
				int buttonIdx = findTouchedButton();
				if (buttonIdx != -1) {
					// Walk target is 16 pixels right of and 5 pixels above the button's origin;
					// stateBeforeExit keeps the state to return to.
					game.targetX = exitX = game.buttons[buttonIdx][2] + 16;
					game.targetY = exitY = game.buttons[buttonIdx][3] - 5;
					enteringExit = true;
					stateBeforeExit = currentState;
					setAnimation(cathyExit);
					return;
				}
				game.showPanel(GameLogic.panelContent, 1);
				setAnimation(cathyToggle);
			} else if (game.isKeyPressed((byte) 10) && activeCharacter == 1) {
				int doorTarget = findDoorTarget();
				if (doorTarget != -1)
					game.startDialog(1, doorTarget, 1);
			}
		} else if (currentState == cathyWalk) {
			if (game.isKeyPressed((byte) 16) && activeCharacter == 1) {
				switchCharacter();
			} else if (game.isKeyPressed((byte) 14) && activeCharacter == 1) {
				int buttonIdx = findTouchedButton();
				if (buttonIdx != -1) {
					game.targetX = exitX = game.buttons[buttonIdx][2] + 16;
					game.targetY = exitY = game.buttons[buttonIdx][3] - 5;
					enteringExit = true;
					stateBeforeExit = currentState;
					setAnimation(cathyExit);
					return;
				}
				game.showPanel(GameLogic.panelContent, 1);
				setAnimation(cathyReady);
			} else if (game.isKeyPressed((byte) 10) && activeCharacter == 1) {
				int doorTarget = findDoorTarget();
				if (doorTarget != -1)
					game.startDialog(1, doorTarget, 1);
			}
		} else if (currentState == cathyPush) {
			// From the push, ready-move and get-up states key 10 does nothing.
			if (game.isKeyPressed((byte) 16) && activeCharacter == 1) {
				switchCharacter();
			} else if (game.isKeyPressed((byte) 14) && activeCharacter == 1) {
				int buttonIdx = findTouchedButton();
				if (buttonIdx != -1) {
					game.targetX = exitX = game.buttons[buttonIdx][2] + 16;
					game.targetY = exitY = game.buttons[buttonIdx][3] - 5;
					enteringExit = true;
					stateBeforeExit = currentState;
					setAnimation(cathyExit);
					return;
				}
				game.showPanel(GameLogic.panelContent, 1);
				setAnimation(cathyReady);
			}
		} else if (currentState == cathyReady) {
			if (game.isKeyPressed((byte) 16) && activeCharacter == 1) {
				switchCharacter();
			} else if (game.isKeyPressed((byte) 14) && activeCharacter == 1) {
				int buttonIdx = findTouchedButton();
				if (buttonIdx != -1) {
					game.targetX = exitX = game.buttons[buttonIdx][2] + 16;
					game.targetY = exitY = game.buttons[buttonIdx][3] - 5;
					enteringExit = true;
					stateBeforeExit = currentState;
					setAnimation(cathyExit);
					return;
				}
				game.showPanel(GameLogic.panelContent, 1);
				setAnimation(cathyToggleBack);
			} else if (game.isKeyPressed((byte) 10) && activeCharacter == 1) {
				int doorTarget = findDoorTarget();
				if (doorTarget != -1)
					game.startDialog(1, doorTarget, 1);
			}
		} else if (currentState == cathyReadyMove) {
			if (game.isKeyPressed((byte) 16) && activeCharacter == 1) {
				switchCharacter();
			} else if (game.isKeyPressed((byte) 14) && activeCharacter == 1) {
				int buttonIdx = findTouchedButton();
				if (buttonIdx != -1) {
					game.targetX = exitX = game.buttons[buttonIdx][2] + 16;
					game.targetY = exitY = game.buttons[buttonIdx][3] - 5;
					enteringExit = true;
					stateBeforeExit = currentState;
					setAnimation(cathyExit);
					return;
				}
				game.showPanel(GameLogic.panelContent, 1);
				setAnimation(cathyToggleBack);
			}
		} else if (currentState == cathyGetUp) {
			if (game.isKeyPressed((byte) 16) && activeCharacter == 1) {
				switchCharacter();
			} else if (game.isKeyPressed((byte) 14) && activeCharacter == 1) {
				int buttonIdx = findTouchedButton();
				if (buttonIdx != -1) {
					game.targetX = exitX = game.buttons[buttonIdx][2] + 16;
					game.targetY = exitY = game.buttons[buttonIdx][3] - 5;
					enteringExit = true;
					stateBeforeExit = currentState;
					setAnimation(cathyExit);
					return;
				}
				game.showPanel(GameLogic.panelContent, 1);
				setAnimation(cathyToggle);
			}
		}
	}

	public void handleInput() {
		if (!active) {
			return;
		}
		// Exceptions are printed and dropped so one sprite cannot stop the frame.
		try {
			switch (state) {
				case 0:
					handleAliceInput();
					break;
				case 1:
					handleCathyInput();
					break;
				case 2:
					handleJaneInput();
					break;
				default:
					break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void handleJaneInput() {
		if (activeCharacter != 2)
			return;
		if (currentState == janeIdle || currentState == janeStand || currentState == janeRest) {
			if (game.isKeyPressed((byte) 16) && activeCharacter == 2) {
				switchCharacter();
			} else if (game.isKeyPressed((byte) 14) && activeCharacter == 2) {
				int buttonIdx = findTouchedButton();
				if (buttonIdx != -1) {
					game.targetX = exitX = game.buttons[buttonIdx][2] + 16;
					game.targetY = exitY = game.buttons[buttonIdx][3] - 5;
					enteringExit = true;
					stateBeforeExit = currentState;
					setAnimation(janeExit);
					return;
				}
				// Jane can retrieve only after her shot has hit.
				if (shotHit) {
					setAnimation(janeRetrieve);
				}
			} else if (game.isKeyPressed((byte) 10) && activeCharacter == 2) {
				int doorTarget = findDoorTarget();
				if (doorTarget != -1)
					game.startDialog(1, doorTarget, 2);
			}
		} else if (currentState == janeWait) {
			if (game.isKeyPressed((byte) 16) && activeCharacter == 2) {
				switchCharacter();
			} else if (game.isKeyPressed((byte) 14) && activeCharacter == 2) {
				int buttonIdx = findTouchedButton();
				if (buttonIdx != -1) {
					game.targetX = exitX = game.buttons[buttonIdx][2] + 16;
					game.targetY = exitY = game.buttons[buttonIdx][3] - 5;
					enteringExit = true;
					stateBeforeExit = currentState;
					setAnimation(janeExit);
					return;
				}
				if (shotHit) {
					setAnimation(janeRetrieve);
				}
			}
		}
	}

	public boolean checkHit(Sprite target) {
		if (!active)
			return false;

		// attackStartY is remaining health; a sprite already exiting, hurt or dying cannot be hit
		// again.
		if (target.active && target.visible && target.attackStartY > 0 && target.currentState != aliceExit
				&& target.currentState != cathyExit && target.currentState != janeExit
				&& target.currentState != aliceHurt && target.currentState != cathyHurt
				&& target.currentState != janeHurt && target.currentState != aliceDeath
				&& target.currentState != cathyDeath && target.currentState != janeDeath && collidesWith(target)) {
			target.attackStartY--;
			target.hurt = true;
			game.hitCounter = 0;
			// The target turns to face the shooter.
			target.facingLeft = !facingLeft;
			if (target.state == 0) {
				target.setAnimation(aliceHurt);
			} else if (target.state == 1) {
				target.setAnimation(cathyHurt);
				// While Cathy carries a rescue value, a hit hands it to its rescue slot and knocks
				// her out at once.
				if (rescueValue != 0) {
					game.rescueSlots[rescueIndex][3] = rescueValue;
					rescueValue = 0;
					target.defeated = true;
					target.attackStartY = 0;
					target.setAnimation(cathyDeath);
				}
			} else if (target.state == 2) {
				target.setAnimation(janeHurt);
			}
			// This shot is spent; owner must be set, and its shotHit lets Jane start janeRetrieve.
			active = false;
			owner.shotHit = true;
			return true;
		}
		return false;
	}

	public void loadFrames(String path) {
		try {
			// File layout: a big-endian short frame count, then four shorts per frame. A missing
			// or short resource is swallowed, leaving frameCount and frames as they were.
			InputStream is = "".getClass().getResourceAsStream(path);
			DataInputStream dis = new DataInputStream(is);

			frameCount = dis.readShort();
			frames = new short[frameCount][4];
			for (int i = 0; i < frameCount; i++) {
				frames[i][0] = dis.readShort();
				frames[i][1] = dis.readShort();
				frames[i][2] = dis.readShort();
				frames[i][3] = dis.readShort();
			}
			is.close();
			dis.close();
		} catch (Exception e) {
		}
	}

	public void move(int dx, int dy) {
		// A fast fall first probes a 10-pixel drop, so a floor is not skipped. Only a hard landing
		// keeps the probe; otherwise it is reverted and the full step is applied.
		if (dy >= 12) {
			posX += dx;
			posY += 10;
			if (checkLanding())
				return;
			posX -= dx;
			posY -= 10;
		}
		posX += dx;
		posY += dy;
		if (game.game_state != 6)
			return;
		blockIndex = findBrickBelow();
		// Shots (types 4 and 6) pass through blocks and crates.
		if (blockIndex != -1 && state != 4 && state != 6) {
			// Alice's strike clears a block whose field 4 is 1 by zeroing field 5; isPathClear and
			// the block checks then ignore it.
			if (state == 0 && currentState == aliceStrike && game.blocks[blockIndex][4] == 1) {
				game.blocks[blockIndex][5] = 0;
				setAnimation(aliceStrikeHit);
				return;
			}
			// Players stop 15 pixels short of the block's side; an enemy only reverts its x and
			// goes idle.
			if (state == 0 || state == 1 || state == 2) {
				if (dx > 0)
					posX = game.blocks[blockIndex][0] - 15;
				else
					posX = game.blocks[blockIndex][0] + game.blocks[blockIndex][2] * Camera.BLOCK_WIDTH + 15;
			} else if (state == 3) {
				posX -= dx;
			}
			posY -= dy;
			if (state == 3) {
				setAnimation(enemyIdle);
				return;
			}
			blockIndex = -1;
		} else if (state == 0 || state == 1 || state == 2) {
			// Probe 5 pixels ahead so players stop 15 pixels from a block before overlapping it;
			// no block means the probe is undone.
			if (dx > 0) {
				posX += 5;
				blockIndex = findBrickBelow();
				if (blockIndex != -1)
					posX = game.blocks[blockIndex][0] - 15;
				else
					posX -= 5;
			} else {
				posX -= 5;
				blockIndex = findBrickBelow();
				if (blockIndex != -1)
					posX = game.blocks[blockIndex][0] + game.blocks[blockIndex][2] * Camera.BLOCK_WIDTH + 15;
				else
					posX += 5;
			}
			blockIndex = -1;
		}
		hitInfo = findHitSide();
		// hitInfo[0] is a crate index and hitInfo[1] the side code; codes 4/6 push right and 5/7
		// push left.
		if (hitInfo[1] != -1 && state != 4 && state != 6)
			switch (hitInfo[1]) {
				case 0:
					snapToSurface(3);
					break;
				case 2:
					snapToSurface(4);
					break;
				case 3:
					snapToSurface(5);
					break;
				case 4:
				case 6: {
					// Only Cathy walking or pushing can move a crate; anyone else is just held
					// back.
					if (currentState != cathyPush && currentState != cathyWalk) {
						posX -= dx;
						if (state == 3) {
							setAnimation(enemyIdle);
							return;
						}
						break;
					}
					posX -= dx;
					// Crates whose field 4 is not 1 cannot be pushed.
					if (game.crates[hitInfo[0]][4] != 1) {
						clampPosition();
						return;
					}
					// push the crate one step, undo if something blocks it
					posX += pushStep;
					// Push the crate one pushStep with Cathy, then undo both if Alice, Jane or any
					// active enemy now touches that same crate, so a crate never shoves another
					// body.
					game.crates[hitInfo[0]][0] += pushStep;
					int[] firstHit = game.players[0].findHitSide();
					int[] thirdHit = game.players[2].findHitSide();
					boolean flag = false;
					for (int i = 0; i < game.npcs.length; i++) {
						if (game.npcs[i].active && game.npcs[i].state == 3) {
							int[] npcHit = game.npcs[i].findHitSide();
							if (npcHit[0] == hitInfo[0] && npcHit[1] != -1)
								flag = true;
						}
					}
					if (firstHit[0] == hitInfo[0] && firstHit[1] != -1 || thirdHit[0] == hitInfo[0] && thirdHit[1] != -1 || flag) {
						game.crates[hitInfo[0]][0] -= pushStep;
						posX -= pushStep;
					}
					// A block beside the crate stops it flush against the block's left edge, 32
					// pixels to its left, and takes Cathy back one step.
					int sideBlock = findBlockNextTo(hitInfo[0]);
					if (sideBlock != -1) {
						game.crates[hitInfo[0]][0] = game.blocks[sideBlock][0] - 32;
						posX -= pushStep;
					}
					// Snaps the crate down to a multiple of 16, e.g. x 37 becomes 32.
					if (blockAlignment(hitInfo[0]) == 1) {
						game.crates[hitInfo[0]][0] = game.crates[hitInfo[0]][0] / 16 * 16;
						posX -= pushStep;
					}
					break;
				}
				case 5:
				case 7: {
					if (currentState != cathyPush && currentState != cathyWalk) {
						posX -= dx;
						if (state == 3) {
							setAnimation(enemyIdle);
							return;
						}
						break;
					}
					posX -= dx;
					if (game.crates[hitInfo[0]][4] != 1) {
						clampPosition();
						return;
					}
					// Mirror of the rightward push: the crate moves by -pushStep and is undone or
					// snapped the same way.
					posX += -pushStep;
					game.crates[hitInfo[0]][0] += -pushStep;
					int[] firstHit = game.players[0].findHitSide();
					int[] thirdHit = game.players[2].findHitSide();
					boolean flag = false;
					for (int i = 0; i < game.npcs.length; i++) {
						if (game.npcs[i].active && game.npcs[i].state == 3) {
							int[] npcHit = game.npcs[i].findHitSide();
							if (npcHit[0] == hitInfo[0] && npcHit[1] != -1)
								flag = true;
						}
					}
					if (firstHit[0] == hitInfo[0] && firstHit[1] != -1 || thirdHit[0] == hitInfo[0] && thirdHit[1] != -1 || flag) {
						game.crates[hitInfo[0]][0] -= -pushStep;
						posX -= -pushStep;
					}
					int sideBlock = findBlockNextTo(hitInfo[0]);
					if (sideBlock != -1) {
						game.crates[hitInfo[0]][0] = game.blocks[sideBlock][0] + game.blocks[sideBlock][2] * Camera.BLOCK_WIDTH;
						posX -= -pushStep;
					}
					if (blockAlignment(hitInfo[0]) == 0) {
						// Snaps the crate up to the next multiple of 16, e.g. x 37 becomes 48.
						game.crates[hitInfo[0]][0] = (game.crates[hitInfo[0]][0] / 16 + 1) * 16;
						posX -= -pushStep;
					}
					break;
				}
				default:
					break;
			}
		clampPosition();
	}

	public void nextFrame() {
		// tick % 1 is always 0, so the frame advances on every call.
		if (tick % 1 == 0)
			frameIndex = (frameIndex + 1) % currentState.length;
		// these sequences hold their last frame once played long enough
		if (currentState == holdShort && tick > 12)
			frameIndex = getFrameCount() - 1;
		if (currentState == holdLong && tick > 18)
			frameIndex = getFrameCount() - 1;
	}

	public final void draw(Graphics g) {
		if (!active || !visible)
			return;
		try {
			switch (state) {
				case 0:
					drawAlice(g);
					break;
				case 1:
					drawCathy(g);
					break;
				case 2:
					drawJane(g);
					break;
				case 3:
					drawEnemy(g);
					break;
				case 4:
					drawShot(g);
					break;
				case 5:
					drawProp(g);
					break;
				case 6:
					drawOtherShot(g);
					break;
				case 7:
					drawLargeProp(g);
					break;
				default:
					break;
			}
		} catch (Exception e) {
			System.out.println("Exception in paint");
			e.printStackTrace();
		}
	}

	public boolean isPathClear(int x1, int y1, int x2, int y2) {
		int midY = (y1 + y2) / 2;
		int maxX;
		int minX;
		if (x1 > x2) {
			maxX = x1;
			minX = x2;
		} else {
			maxX = x2;
			minX = x1;
		}
		// Samples one point per block width along the midpoint row; maxX itself is missed when the
		// span is not a multiple of BLOCK_WIDTH.
		for (int x = minX; x <= maxX; x += Camera.BLOCK_WIDTH) {
			if (!isPassable(game.camera.getTile(x, midY)))
				return false;
			for (int i = 0; i < game.blocks.length; i++) {
				// Only blocks with field 5 above 0 obstruct, and the strict bounds let points on a
				// block edge through.
				if (game.blocks[i][5] > 0 && (x > game.blocks[i][0] && x < game.blocks[i][0] + game.blocks[i][2] * Camera.BLOCK_WIDTH
						&& midY > game.blocks[i][1] && midY < game.blocks[i][1] + game.blocks[i][3] * Camera.BLOCK_HEIGHT))
					return false;
			}
		}
		return true;
	}

	public void setFrame(int frameIndex) {
		if (frameIndex >= 0 && frameIndex < currentState.length) {
			this.frameIndex = frameIndex;
			return;
		}
		throw new IndexOutOfBoundsException();
	}

	public void setAnimation(byte[] sequence) {
		// Every entry must be a valid frame index, so loadFrames must run before any animation is
		// set.
		if (sequence != null && sequence.length >= 1) {
			for (int i = 0; i < sequence.length; i++) {
				if (sequence[i] < 0 || sequence[i] >= frameCount)
					throw new ArrayIndexOutOfBoundsException();
			}
			this.currentState = sequence;
			frameIndex = 0;
			tick = 0;
			// Entering any death sequence notifies the game.
			if (this.currentState == aliceDeath || this.currentState == cathyDeath || this.currentState == janeDeath)
				game.onCharacterDown();
			return;
		}
		throw new IllegalArgumentException();
	}

	public final void setCell(int cellX, int cellY) {
		this.cellX = cellX;
		this.cellY = cellY;
		// Centres posX in the cell and rests the feet on the cell's floor: for Alice height -
		// offsetY is 5, so posY sits 5 pixels above the cell bottom.
		posX = cellX * Camera.BLOCK_WIDTH + Camera.BLOCK_WIDTH / 2;
		posY = (cellY + 1) * Camera.BLOCK_HEIGHT - (height - offsetY);
		clampPosition();
	}

	/**
	 * Patrol limits are taken from the current position, so place the sprite first.
	 */
	public void setRange(int range) {
		this.range = range;
		leftLimit = posX - range;
		rightLimit = posX + range;
	}

	public void setPosition(int posX, int posY) {
		this.posX = posX;
		this.posY = posY;
		clampPosition();
	}

	public void setType(byte type) {
		state = type;
		resetFields();
		switch (type) {
			case 0:
				sprite = game.aliceImage;
				loadFrames("/alice.tdat");
				width = 24;
				height = 38;
				offsetX = width / 2;
				// Characters keep posY 5 pixels above their feet; props use offsetY = height so
				// posY is their bottom, and shots are centred.
				offsetY = height - 5;
				attackStartY = 3;
				active = true;
				// Frames are loaded before setAnimation, which checks indices against frameCount.
				initPlayer();
				setAnimation(aliceIdle);
				break;
			case 1:
				sprite = game.cathyImage;
				loadFrames("/cathy.tdat");
				width = 22;
				height = 40;
				offsetX = width / 2;
				offsetY = height - 5;
				attackStartY = 3;
				active = true;
				initPlayer();
				setAnimation(cathyIdle);
				break;
			case 2:
				sprite = game.janeImage;
				loadFrames("/jane.tdat");
				width = 22;
				height = 39;
				offsetX = width / 2;
				offsetY = height - 5;
				attackStartY = 3;
				active = true;
				initPlayer();
				setAnimation(janeIdle);
				break;
			case 3:
				sprite = game.enemyImage;
				loadFrames("/enemy.tdat");
				width = 40;
				height = 45;
				offsetX = width / 2;
				offsetY = height - 5;
				attackStartY = 1;
				active = true;
				setAnimation(enemyIdle);
				break;
			case 4:
				sprite = game.shotImage;
				width = 13;
				height = 2;
				offsetX = width / 2;
				offsetY = height / 2;
				active = true;
				break;
			case 5:
				sprite = game.propImage;
				width = 29;
				height = 28;
				offsetX = width / 2;
				offsetY = height;
				active = true;
				break;
			case 6:
				sprite = game.shotImage;
				width = 13;
				height = 2;
				offsetX = width / 2;
				offsetY = height / 2;
				active = true;
				break;
			case 7:
				sprite = game.largePropImage;
				width = 32;
				height = 31;
				offsetX = width / 2;
				offsetY = height;
				active = true;
				break;
			default:
				break;
		}
	}

	public boolean checkLanding() {
		if (state != 0 && state != 1 && state != 2)
			return false;
		floorIndex = findFloor();
		if (floorIndex != -1) {
			snapToSurface(2);
			if (posY - fallStartY >= fallUnit) {
				// damage grows with the height of the fall
				if (posY - fallStartY >= fallUnit && posY - fallStartY < fallUnit * 2)
					attackStartY--;
				else if (posY - fallStartY >= fallUnit * 2 && posY - fallStartY < fallUnit * 3)
					attackStartY -= 2;
				else
					attackStartY -= 3;
				fellHard = true;
				// Parking fallStartY near Integer.MAX_VALUE makes posY - fallStartY hugely
				// negative, so later landings count as soft until a new fall start is recorded.
				fallStartY = 2147483637;
				if (state == 0) {
					setAnimation(aliceHurt);
					return true;
				}
				if (state == 1) {
					setAnimation(cathyHurt);
					return true;
				}
				if (state == 2) {
					setAnimation(janeHurt);
					return true;
				}
			} else {
				// A soft landing returns false, so move() still reverts its probe step.
				fellHard = false;
				if (state == 0) {
					aliceLanded = true;
					fallStartY = 2147483637;
					setAnimation(aliceLand);
					return false;
				}
				if (state == 1) {
					fallStartY = 2147483637;
					setAnimation(cathyLand);
					return false;
				}
				if (state == 2) {
					fallStartY = 2147483637;
					setAnimation(janeLand);
					return false;
				}
			}
		}
		return false;
	}

	public void update() {
		if (!active) {
			// Inactive sprites are parked near the world corner every tick.
			setPosition(10, 10);
			return;
		}
		try {
			switch (state) {
				case 0:
					updateAlice();
					break;
				case 1:
					updateCathy();
					break;
				case 2:
					updateJane();
					break;
				case 3:
					updateEnemy();
					break;
				case 4:
					updateShot();
					break;
				case 5:
					updateProp();
					break;
				case 6:
					updateOtherShot();
					break;
				case 7:
					updateLargeProp();
					break;
				default:
					break;
			}
		} catch (Exception e) {
			System.out.println("GameObject tick Exception");
			e.printStackTrace();
		}
	}

	private void clampPosition() {
		leftX = posX - halfWidth;
		rightX = posX + halfWidth;

		// The vertical bounds collapse to the single row posY.
		topY = bottomY = posY;
		if (leftX < 0) {
			leftX = 0;
			posX = leftX + halfWidth;
			rightX = posX + halfWidth;
		}
		// posY never goes above offsetY, and never so low that the height - offsetY part below it
		// leaves the world.
		if (posY < offsetY) {
			posY = offsetY;
			topY = bottomY = posY;
		}
		if (rightX > Camera.worldWidth) {
			rightX = Camera.worldWidth;
			posX = rightX - halfWidth;
			leftX = posX - halfWidth;
		}
		if (posY > Camera.worldHeight - (height - offsetY)) {
			posY = Camera.worldHeight - (height - offsetY);
			topY = bottomY = posY;
		}

		// Cell indices are recomputed after clamping so they match the final position.
		cellX = posX / Camera.BLOCK_WIDTH;
		cellY = posY / Camera.BLOCK_HEIGHT;

		cellLeft = leftX / Camera.BLOCK_WIDTH;
		cellTop = topY / Camera.BLOCK_HEIGHT;

		// The foot cell is taken from the right edge, not the centre.
		footX = rightX / Camera.BLOCK_WIDTH;
		footY = bottomY / Camera.BLOCK_HEIGHT;
	}
}
