import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class GameCanvas extends Canvas implements Runnable {
	private Graphics graphics = null;

	int frameCounter;

	private static Image[] images = null;
	int centerX;
	//SIN值，每项间隔10度，值扩大1000倍
	static final int[] sinTable = { 0, 173, 342, 500, 642, 766, 866, 939, 985,
			1000, 985, 939, 866, 766, 642, 500, 342, 173, 0, -173, -342, -500,
			-642, -766, -866, -939, -985, -1000, -985, -939, -866, -766, -642,
			-500, -342, -173 };
	//COS值，每项间隔10度，值扩大1000倍
	static final int[] cosTable = { 1000, 985, 939, 866, 766, 642, 500, 342,
			173, 0, -173, -342, -500, -642, -766, -866, -939, -985, -1000, -985,
			-939, -866, -766, -642, -500, -342, -173, 0, 173, 342, 500, 642,
			766, 866, 939, 985 };
	/**
	 * Battle phase 0 to 3, which selects the branch in drawScene.
	 */
	int counter;//用于显示的标志

	int[] vars = new int[80];
	byte[][] byteGridAd = null;

	int loopIndex;
	int[] fleetType = null;
	int[] cellOwners = null;
	int[] posX = null;
	int[] posY = null;
	int[] fleetRange = null;
	int[] frames = null;

	int[] ammo2 = null;

	int[] colIndex = null;
	int[] cursorRows = null;
	int[] bulletY = null;

	int[] attackReach = null;//射程
	int[] inventory = null;
	static int[][] tileTable = null;

	/**
	 * Draws one battle frame: both terrain bands, the frame lines, then units and effects for the
	 * phase in counter, timed by vars[22].
	 */
	public void drawScene(int slotIndex, int targetID) {
		int sceneType_g = 0;
		int sceneType_b = 0;
		int slotY = 4;
		int targetY = 102;

		String[] lineBuffer = new String[2];
		int[] screenX = { 4, 100, 102, 198 };
		// Indexed [kind][vars[22] frame][cell]: 8 frames of 9 cells, 16 px each. A cell value v
		// draws source x (v - 1) * 16 from images[28], and 0 draws nothing.
		byte[][][] attackStateType = {
				{ { 0, 0, 0, 0, 0, 0, 1, 0, 1 }, { 0, 0, 0, 0, 0, 0, 2, 0, 2 },
						{ 0, 0, 0, 0, 0, 3, 5, 3, 5 }, { 0, 0, 3, 4, 4, 4, 4, 4, 5 },
						{ 4, 4, 4, 4, 4, 4, 4, 4, 5 }, { 4, 4, 4, 4, 4, 4, 4, 4, 5 },
						{ 4, 4, 4, 4, 6, 0, 0, 0, 0 }, { 4, 6, 0, 0, 0, 0, 0, 0, 0 } },
				{ { 1, 0, 1, 0, 0, 0, 0, 0, 0 }, { 2, 0, 2, 0, 0, 0, 0, 0, 0 },
						{ 3, 5, 3, 5, 0, 0, 0, 0, 0 }, { 3, 4, 4, 4, 4, 4, 5, 0, 0 },
						{ 3, 4, 4, 4, 4, 4, 4, 4, 4 }, { 3, 4, 4, 4, 4, 4, 4, 4, 4 },
						{ 0, 0, 0, 0, 6, 4, 4, 4, 4 }, { 0, 0, 0, 0, 0, 0, 0, 6, 4 } },
				{ { 0, 0, 1, 0, 0, 0, 0, 0, 0 }, { 0, 0, 2, 0, 0, 0, 0, 0, 0 },
						{ 0, 0, 3, 5, 0, 0, 0, 0, 0 }, { 0, 0, 3, 4, 4, 4, 5, 0, 0 },
						{ 0, 0, 3, 4, 4, 4, 4, 4, 4 }, { 0, 0, 3, 4, 4, 4, 4, 4, 4 },
						{ 0, 0, 0, 0, 0, 6, 4, 4, 4 }, { 0, 0, 0, 0, 0, 0, 0, 0, 6 } } };
		// Same layout for phase 2: 5 frames of 11 cells, and 11 * 16 = 176 px spans the full
		// width.
		byte[][][] strikeStateType = {
				{ { 0, 0, 0, 0, 0, 0, 3, 4, 4, 4, 4 }, { 0, 0, 3, 4, 4, 4, 4, 4, 4, 4, 4 },
						{ 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4 }, { 4, 4, 4, 4, 4, 6, 0, 0, 0, 0, 0 },
						{ 4, 6, 0, 0, 0, 0, 0, 0, 0, 0, 0 } },
				{ { 4, 4, 4, 4, 5, 0, 0, 0, 0, 0, 0 }, { 4, 4, 4, 4, 4, 4, 4, 5, 0, 0, 0 },
						{ 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4 }, { 0, 0, 0, 0, 0, 6, 4, 4, 4, 4, 4 },
						{ 0, 0, 0, 0, 0, 0, 0, 0, 0, 6, 4 } },
				{ { 4, 4, 4, 4, 5, 0, 0, 0, 0, 0, 0 }, { 4, 4, 4, 4, 4, 4, 4, 5, 0, 0, 0 },
						{ 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4 }, { 0, 0, 0, 0, 0, 6, 4, 4, 4, 4, 4 },
						{ 0, 0, 0, 0, 0, 0, 0, 0, 0, 6, 4 } } };
		//背景tile，按地形分组
		byte[][][] grid1 = {
				{ { 13, 0, 13, 0, 0, 13, 0, 13, 0, 0, 13, 0, 13, 12, 0, 0, 12, 0, 13, 0 },
						{ 0, 14, 0, 0, 11, 13, 12, 0, 0, 0, 0, 12, 11, 0, 12, 13, 0, 14, 0, 12 },
						{ 0, 13, 0, 14, 0, 14, 0, 14, 0, 0, 0, 14, 0, 13, 0, 13, 12, 0, 0, 0 } },
				{ { 0, 12, 0, 0, 13, 0, 12, 0, 0, 13, 12, 0, 0, 11, 0, 0, 13, 12, 0, 0 },
						{ 0, 14, 0, 0, 11, 13, 12, 0, 0, 0, 0, 12, 11, 0, 12, 13, 0, 14, 0, 12 },
						{ 15, 15, 15, 15, 15, 15, 15, 15, 15, 15, 15, 15, 15, 15, 15, 15, 15, 15, 15, 15 } },
				{ { 0, 14, 0, 0, 11, 0, 12, 0, 0, 0, 0, 0, 11, 0, 5, 6, 0, 14, 0, 12 },
						{ 0, 0, 12, 11, 12, 5, 6, 0, 13, 0, 0, 12, 0, 0, 7, 8, 14, 0, 12, 0 },
						{ 0, 0, 0, 14, 0, 7, 8, 11, 0, 0, 12, 0, 13, 12, 0, 13, 14, 0, 13, 0 } },
				{ { 0, 12, 0, 0, 13, 0, 12, 0, 0, 13, 12, 0, 0, 11, 0, 0, 13, 12, 0, 0 },
						{ 0, 13, 0, 14, 0, 14, 0, 14, 0, 0, 0, 14, 0, 13, 0, 13, 12, 0, 0, 0 },
						{ 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18 } } };

		// A nonzero vars[23] swaps the two 96 px bands, putting slotIndex in the lower one.
		if (vars[23] != 0) {
			slotY = 102;
			targetY = 4;
		}

		// Manhattan distance in cells, e.g. (2,3) to (5,1) gives 3 + 2 = 5. Each side only shows
		// its attack when this is within its own range.
		int distToTarget = (Math.abs(posX[slotIndex] - colIndex[targetID]) + Math
				.abs(posY[slotIndex] - cursorRows[targetID]));
		// Terrain values 1, 4 and 7 pick background groups 1 to 3 of grid1, and any other value
		// uses group 0.
		byte tempByte = byteGridAd[getTileGroup(posY[slotIndex], posX[slotIndex])][getTileKind(
				posY[slotIndex], posX[slotIndex]) / 2];
		if (tempByte == 1) {
			sceneType_g = 1;
		} else if (tempByte == 4) {
			sceneType_g = 2;
		} else if (tempByte == 7) {
			sceneType_g = 3;
		}

		byte tempB = byteGridAd[getTileGroup(cursorRows[targetID], colIndex[targetID])][getTileKind(
				cursorRows[targetID], colIndex[targetID]) / 2];
		if (tempB == 1) {
			sceneType_b = 1;
		} else if (tempB == 4) {
			sceneType_b = 2;
		} else if (tempB == 7) {
			sceneType_b = 3;
		}
		//滚动背景
		for (int i = 0; i < 3; i++) {
			for (int j = 0; j < 7; j++) {
				// The strip is 20 tiles wide. Math.abs keeps the index in 0..19 even when vars[12]
				// is negative, mirroring instead of wrapping. Seven 32 px columns cover the 176 px
				// width plus the partly scrolled-off first tile.
				int var_g = Math.abs((j + vars[12]) % 20);
				if (j == 0) {
					// vars[13] is the pixel scroll within a tile and must stay in 0..31. The first
					// column loses that many pixels on its left, and the others shift left by the
					// same amount.
					this.drawImagePart(images[0], 0, (slotY + (i << 5)),
							((grid1[sceneType_g][i][var_g] << 5) + vars[13]), 0,
							32 - vars[13], 32);
				} else {
					this.drawImagePart(images[0], ((j << 5) - vars[13]), (slotY + (i << 5)),
							grid1[sceneType_g][i][var_g] << 5, 0, 32, 32);
				}
				int var_b = Math.abs((j + vars[14]) % 20);
				if (j == 0)
					this.drawImagePart(images[0], 0, (targetY + (i << 5)),
							((grid1[sceneType_b][i][var_b] << 5) + vars[15]), 0,
							32 - vars[15], 32);
				else
					this.drawImagePart(images[0], (j << 5) - vars[15], targetY + (i << 5),
							grid1[sceneType_b][i][var_b] << 5, 0, 32, 32);

			}
		}

		//背景
		graphics.setColor(0x000000);
		// Black rows 0-3, 101 and 199-201 plus white lines at 4, 100, 102 and 198 frame the two
		// bands.
		graphics.fillRect(0, 0, 176, 4);
		graphics.fillRect(0, 99 + 2, 176, 1);
		graphics.fillRect(0, 197 + 2, 176, 3);
		for (int i = 0; i < 4; i++) {
			graphics.setColor(0xffffff);
			graphics.fillRect(0, screenX[i], 176, 1);
		}
		//Unit
		switch (counter) {
		case 0://fighting begin

			drawUnit(targetY, slotIndex, vars[21], 0);//攻击方 
			if (vars[22] < 6) {
				// The panel grows 20 px per frame and reaches 120 px at frame 5, which the else
				// branch then holds. images[68] stays aligned to the right edge (centerX * 2), and
				// images[69] shows its rightmost part at the left edge.
				if (fleetType[slotIndex] == 0)
					this.drawImagePart(images[68], centerX * 2 - 20 - vars[22] * 20,
							slotY - 4, 0, 0, 20 + vars[22] * 20, 102);
				if (frames[targetID] != 7 && frames[targetID] != 8)
					this.drawImagePart(images[69], 0, targetY - 2,
							(images[69].getWidth() - 20 - vars[22] * 20), 0, 20 + vars[22] * 20,
							102);
			} else {
				if (fleetType[slotIndex] == 0)
					this.drawImagePart(images[68], centerX * 2 - 120, slotY - 4, 0, 0, 120, 102);
				if (frames[targetID] != 7 && frames[targetID] != 8)
					this.drawImagePart(images[69], 0, targetY - 2,
							(images[69].getWidth() - 120), 0, 120, 102);
			}

			break;
		case 1:
			drawUnit(targetY, slotIndex, vars[21], 0);//攻击方 
			//顯示範圍和命中
			if (fleetType[slotIndex] == 0 && distToTarget <= fleetRange[slotIndex]) {
				//左方戰艦的攻擊範圍
				if (vars[22] < 8)
					for (int j = 0; j < 9; j++)
						if (attackStateType[0][vars[22]][j] > 0)
							this.drawImagePart(images[28], j * 16, slotY + 44, 0
									+ (attackStateType[0][vars[22]][j] - 1) * 16, 0, 16, 12);
			} else if (fleetType[slotIndex] == 1 && distToTarget <= fleetRange[slotIndex]) {
				//左方塔的攻擊範圍
				drawAmmoBar(88 - vars[22] * 20, slotY + 21, cellOwners[slotIndex]);
			}
			//右方
			if ((frames[vars[21]] == 5 || frames[vars[21]] == 6) && distToTarget <= attackReach[targetID]) {
				//攻擊方塔站上,被攻擊左方移動範圍
				if (vars[22] < 8)
					for (int j = 0; j < 9; j++)
						if (attackStateType[2][vars[22]][j] > 0)
							this.drawImagePart(images[28], 32 + j * 16, targetY + 42, 0
									+ (attackStateType[2][vars[22]][j] - 1) * 16, 24, 16, 12);
			} else if (distToTarget <= attackReach[targetID]) {//在右方的攻撃範囲
				if (vars[22] < 8)
					for (int j = 0; j < 9; j++)
						if (attackStateType[1][vars[22]][j] > 0)
							this.drawImagePart(images[28], 32 + j * 16, targetY + 42, 0
									+ (attackStateType[1][vars[22]][j] - 1) * 16, 12, 16, 12);
			}

			break;
		case 2:
			drawUnit(targetY, slotIndex, vars[21], 0);//攻击方 
			if (vars[32] == 0 && distToTarget <= attackReach[targetID])
				lineBuffer[0] = "没打中!!";
			else
				lineBuffer[0] = "-" + vars[32] + "/" + cellOwners[slotIndex];
			if (vars[31] == 0 && distToTarget <= fleetRange[slotIndex])
				lineBuffer[1] = "没打中!!";
			else
				lineBuffer[1] = "-" + vars[31] + "/" + ammo2[targetID];

			//vars[22]大于3时显示伤害文字
			if (3 < vars[22]) {
				// Damage text slides down 4 px per frame up to frame 5, where 5 * 4 = 20 matches
				// the fixed offset in the else branch.
				if (vars[22] < 6) {
					drawWrappedText(82, slotY + 40 + vars[22] * 4, lineBuffer[0], 21,
							20, 0xffffff);
					drawWrappedText(16, targetY + 40 + vars[22] * 4, lineBuffer[1], 21,
							20, 0xffffff);
				} else {
					drawWrappedText(82, slotY + 40 + 20, lineBuffer[0], 21, 20, 0xffffff);
					drawWrappedText(16, targetY + 40 + 20, lineBuffer[1], 21, 20, 0xffffff);
				}

				if (vars[22] == 7) {
					if (distToTarget <= fleetRange[slotIndex]
							&& fleetType[slotIndex] == 1 && vars[31] > 0)
						drawAmmoPips(30, targetY + 21, cellOwners[slotIndex]);
				}
				if (frameCounter % 2 == 0)//effect
					for (int j = 0; j < randomBetween(1, 3); j++) {
						if (distToTarget <= fleetRange[slotIndex] && fleetType[slotIndex] == 0
								&& vars[31] > 0) {
							spawnSprite(randomBetween(0, 1), randomBetween(16, 70), randomBetween(
									targetY + 28, targetY + 53));
						}
						if (distToTarget <= attackReach[targetID] && vars[32] > 0) {
							spawnSprite(randomBetween(0, 1), randomBetween(102, 156), randomBetween(
									slotY + 28, slotY + 53));
						}
					}
			}
			//左方
			//命中靶的表现形式
			if (fleetType[slotIndex] == 0 && distToTarget <= fleetRange[slotIndex]) {
				//左方單位的攻擊範圍
				if (vars[22] < 5)
					for (int j = 0; j < 11; j++)
						if (strikeStateType[0][vars[22]][j] > 0)
							this.drawImagePart(images[28], j * 16, targetY + 42, 0
									+ (strikeStateType[0][vars[22]][j] - 1) * 16, 0, 16, 12);
			} else if (fleetType[slotIndex] == 1 && distToTarget <= fleetRange[slotIndex]
					&& vars[22] < 7) {//左方塔的攻擊範圍
				// The bar moves 26 px left per frame from x 190, and only while vars[22] < 7.
				drawAmmoBar(190 - vars[22] * 26, targetY + 21, cellOwners[slotIndex]);
			}
			//右方
			if ((frames[vars[21]] == 5 || frames[vars[21]] == 6) && distToTarget <= attackReach[targetID]) {//攻擊方塔站上
				//被攻擊左方移動範圍
				if (vars[22] < 5)
					for (int j = 0; j < 11; j++)
						if (strikeStateType[2][vars[22]][j] > 0)
							this.drawImagePart(images[28], j * 16, slotY + 44, 0
									+ (strikeStateType[2][vars[22]][j] - 1) * 16, 24, 16, 12);
			} else if (vars[22] < 5) {
				if (distToTarget <= attackReach[targetID]) {//在右方的攻撃範圍
					for (int j = 0; j < 11; j++)
						if (strikeStateType[1][vars[22]][j] > 0)
							this.drawImagePart(images[28], j * 16, slotY + 44, 0
									+ (strikeStateType[1][vars[22]][j] - 1) * 16, 12, 16, 12);
				}
			}
			break;
		case 3://fighting end
			if (vars[22] > 14)
				drawUnit(targetY, slotIndex, vars[21], 1);
			else
				drawUnit(targetY, slotIndex, vars[21], 0);
			//effect
			if (8 < vars[22] && vars[22] < 16) {
				// 65535 flags a side. Frames 9 to 15 step through seven 36 px frames of images[3],
				// source x 0 to 216.
				if (vars[31] == 65535)
					this.drawImagePart(images[3], 120, slotY + 28, (vars[22] - 9) * 36, 0,
							36, 36);
				if (vars[32] == 65535)
					this.drawImagePart(images[3], 32, targetY + 28, (vars[22] - 9) * 36, 0, 36,
							36);
			}
			// Throttles the spawns by frame. Below 7 the divisor is 1, so the remainder is always
			// 0. From 7 to 13 it is 2 and never exceeds 1. From 14 on it is 3, so every third
			// frame (remainder 2) skips the spawn.
			if (frameCounter % (vars[22] / 7 + 1) > 1)
				break;
			if (vars[31] == 65535)
				spawnSprite(randomBetween(0, 1), randomBetween(102, 156), randomBetween(slotY
						+ 28, slotY + 53));
			if (vars[32] == 65535)
				spawnSprite(randomBetween(0, 1), randomBetween(16, 70), randomBetween(targetY
						+ 28, targetY + 53));
			break;
		default:
			break;
		}
		screenX = null;
		lineBuffer = null;
		screenX = null;

	}

	//能源-指示
	public void drawAmmoBar(int screenX1, int screenY1, int energyLevel) {
		final byte[] locX = { 6, 29, 52, -6, 17, 40, 63, 6, 29, 52 };
		final byte[] locY = { 5, 5, 5, 26, 26, 26, 26, 42, 42, 42 };
		// Draws one segment per started 100 units, e.g. 250 gives (250+99)/100 = 3, and zero or
		// negative values draw none. The position tables hold 10 entries, so values above 1000 run
		// past them. The field loopIndex is the counter and is overwritten.
		for (loopIndex = 0; loopIndex < (energyLevel + 99) / 100; loopIndex++) {
			this.drawImagePart(images[28], screenX1 + locX[loopIndex], screenY1
					+ locY[loopIndex], 22 * (frameCounter % 2), 36, 22, 6);
		}
	}

	//能源-同步
	public void drawAmmoPips(int screenX1, int screenY1, int energyLevel) {
		final byte[] locX = { 6, 29, 52, -6, 17, 40, 63, 6, 29, 52 };
		final byte[] locY = { 5, 5, 5, 26, 26, 26, 26, 42, 42, 42 };
		// Same count and 10-entry limit as drawAmmoBar, but it spawns a sprite per segment instead
		// of drawing one. It also overwrites loopIndex.
		for (loopIndex = 0; loopIndex < (energyLevel + 99) / 100; loopIndex++) {
			this.spawnSprite(0, screenX1 + locX[loopIndex], screenY1 + locY[loopIndex]);
		}
	}

	int drawUnit(int yBase, int attackerIDs, int targetIDs, int f) {
		int imgHeight = 0;
		int yBase2 = 0;
		if (yBase == 102)
			yBase2 = 4;
		else
			yBase2 = 102;

		// In phase 2 a side whose damage value is 0 is drawn 6 px lower. yBase2 is always the
		// other band.
		if (counter == 2) {
			if (vars[32] == 0)
				yBase2 += 6;
		}
		if (counter == 2) {
			if (vars[31] == 0)
				yBase += 6;
		}
		// With f set, a side whose value is 65535 is not drawn, so it vanishes at the end of the
		// fight.
		if (!(f != 0 && vars[31] == 65535)) {
			switch (fleetType[attackerIDs]) {
			case 0:
				// Draws inventory[22] copies of images[67] 11 px apart from x 126, placed using
				// images[51]'s height.
				for (int j = 0; j < inventory[22]; j++)
					graphics.drawImage(images[67], 126 + j * 11, yBase2 + 48
							- (images[51].getHeight() / 2), 20);
				graphics.drawImage(images[51], 100, yBase2 + 48 - (images[51].getHeight() / 2),
						20);
				break;
			case 1:

				drawRating(92, yBase2 + 21, cellOwners[attackerIDs]);
				break;
			default:
				break;
			}
		}
		if (!(f != 0 && vars[32] == 65535)) {
			switch (frames[targetIDs]) {
			case 2:
				imgHeight = images[52].getHeight();
				// Anchor 20 is Graphics.TOP | Graphics.LEFT, and y centres the image on yBase +
				// 48.
				graphics.drawImage(images[52], 30, yBase + 48 - (images[52].getHeight() / 2),
						20);
				break;
			case 3:
				imgHeight = images[53].getHeight();
				graphics.drawImage(images[53], 20, yBase + 48 - (images[53].getHeight() / 2),
						20);
				break;
			case 4:
				imgHeight = images[54].getHeight();
				graphics.drawImage(images[54], 20, yBase + 48 - (images[54].getHeight() / 2),
						20);
				break;
			case 5:
				imgHeight = images[55].getHeight();
				graphics.drawImage(images[55], 30, yBase + 48 - (images[55].getHeight() / 2),
						20);
				break;
			case 6:
				imgHeight = images[56].getHeight();
				graphics.drawImage(images[56], 30, yBase + 48 - (images[56].getHeight() / 2),
						20);
				break;
			case 7:
				for (int j = 0; j < 4; j++) {
					int dx = 26;
					int dy = yBase + 28;
					// Four sprites 9 table steps (90 degrees) apart circle (26, yBase + 28) at
					// radius 16: the table value times 16 over 1000, e.g. index 9 gives 16000/1000
					// = 16 px. Each frame advances them 10 degrees.
					int x = sinTable[(frameCounter + j * 9) % 36] << 4;
					int y = cosTable[(frameCounter + j * 9) % 36] << 4;
					this.drawImagePart(images[66], dx + x / 1000, dy + y / 1000,
							32 * ((frameCounter + j) % 4), 0, 32, 27);
				}
				break;
			case 8:
				imgHeight = images[58].getHeight();
				graphics.drawImage(images[58], 30, yBase + 48 - (images[58].getHeight() / 2),
						20);
				break;
			default:
				break;
			}
		}
		// Height of the drawn target image, or 0 when it is hidden, orbiting or of an unlisted
		// kind.
		return imgHeight;

	}

}
