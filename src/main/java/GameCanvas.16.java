import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

//////////////////////////////////////////////////////////////////////////////////////
//游戏画布类
/////////////////////////////////////////////////////////////////////////////////////
class GameCanvas extends Canvas implements Runnable {
	//////////////////////////////////////////////////////////////////////////////////////
	// 标准参数属性
	private Graphics graphics = null; // 画笔
	int width;// 画布宽
	int height;// 画布高
	int frameCounter; // 帧计数
	private static Image[] images = null; // 图片数组
	int centerX;// 居中绘制X参数
	int centerY;// 居中绘制Y参数
	///////////////////////////////////////////////////////////////////////////////////
	int state; // 游戏阶段状态, 9为剧情对话, 18为回合表现
	int counter; // 菜单当前选中项
	// 全局变量
	//」20, 21 剧情绘制参数
	//」30 信息显示开关
	//」35 回合显示状况
	int[] vars = new int[80];
	/////////////////////////////////////////////////////////////////////////////////////
	// 战场属性
	int[][] grid = null;// 各格上的单位编号
	byte[][] byteGridAd = null;// 地面图块
	int[][][] mapLayers = null;// 0: 地形层 1: 单位层 2: 单位状态层
	int row;// 行循环变量
	int col;// 列循环变量
	int colorValue = 255;
	// 我方单位属性 (下标为单位编号-2)
	int[] ownType = null;
	int[] ownHp = null;
	int[] ownRange = null;
	int[] ownMaxHp = null;
	int[] ownAttack = null;
	int[] ownAlive = null;
	int[] ownExp = null;
	int[] ownMove = null;
	// 敌方单位属性 (下标为单位编号-7)
	int[] enemyType = null;
	int[] enemyHp = null;
	int[] enemyRange = null;
	int[] enemyMaxHp = null;
	int[] enemyAttack = null;
	int[] enemyAlive = null;
	int[] enemyExp = null;
	int[] enemyMove = null;
	int mode;
	static int[][] table = null;
	private Image backgroundImageZ = null;
	private Image background = null;

	// 画游戏画面
	public void drawScene() {
		if (state != 9) {
			// 清屏
			graphics.setColor(0x000000);
			graphics.fillRect(0, 0, width, height);

			// 画地面
			for (row = 0; row < 12; ++row) {
				for (col = 0; col < 5; ++col) {
					// 取出32*16的地面块
					drawImagePart(images[25], col * 32 + 8, row * 16 + 5, byteGridAd[row][col] * 32, 0, 32, 16);
				}
			}

			// 画地形层, 奇数列下移半格
			for (row = 0; row < 12; ++row) {
				for (col = 0; col < 9; ++col) {
					if (mapLayers[0][row][col] != 0) {
						// Odd columns sit 8 px lower, half a 16 px tile, to form the staggered
						// grid. drawCursor relies on the same offset.
						drawImagePart(images[26], col * 16 + 8, row * 16 + 5 + ((col & 1) == 0 ? 0 : 8),
							mapLayers[0][row][col] * 32, 0, 32, 16);
					}
				}
			}
			// 画选择对象闪烁效果
			if ((state == 0) || (state == 5) || (state == 11) || (state == 6) || (state == 12) || (state == 7)
					|| (state == 14) || (state == 15)) {
				drawCursor();
			}
			// 画棋子, 操作状态下选中的棋子闪烁
			for (row = 0; row < 12; ++row) {
				for (col = 0; col < 9; ++col) {
					// A piece is skipped only on the cursor cell, in state 0, for two of every
					// four frames; this makes the selected piece blink while every other piece is
					// always drawn.
					if (mapLayers[1][row][col] != -1 && ((col != getTileKind(this.vars[2], this.vars[1])
							|| row != getTileGroup(this.vars[2], this.vars[1])) || frameCounter % 4 >= 2 || state != 0)) {
						// Kinds 1, 7 and 8 cycle through four animation frames unless their status
						// layer is 4. Every other kind uses its status value directly as the
						// sprite frame.
						if ((mapLayers[1][row][col] == 1 || mapLayers[1][row][col] == 7 || mapLayers[1][row][col] == 8)
								&& mapLayers[2][row][col] != 4) {
							drawSprite(col, row, mapLayers[1][row][col], frameCounter % 4);
						} else {
							drawSprite(col, row, mapLayers[1][row][col], mapLayers[2][row][col]);
						}
					}
				}
			}
		}
		// 画菜单
		switch (state) {
		case 0:			// 信息开启时显示光标处单位详细
			// A grid value of 0 means the cell is empty.
			if (grid[vars[2]][vars[1]] != 0 && vars[30] == 1) {
				drawShipDetail(grid[vars[2]][vars[1]]);
			}
			background = null;
			break;

		case 1:			// 画一单行菜单
			drawPanel(6, 6, 53, 22);
			// The gray level steps through 0, 63, 126, 189 and 252, so it never exceeds 255.
			graphics.setColor(63 * (frameCounter % 5), 63 * (frameCounter % 5), 63 * (frameCounter % 5));
			// The 15 px step per item matches the line spacing passed to drawTextLines, keeping
			// the bar on the selected line.
			graphics.fillRect(8, 8 + counter * 15, 49, 18);
			drawTextLines("结束|", 18, 8, 20, 255, 255, 255, 15, 0, 1, 1);
			break;

		case 2:			// 画命令菜单
			drawPanel(6, 6, 53, 96);
			graphics.setColor(63 * (frameCounter % 5), 63 * (frameCounter % 5), 63 * (frameCounter % 5));
			graphics.fillRect(8, 8 + counter * 15, 49, 18);
			drawTextLines("移动|攻击|休息|出动|撤退|结束|", 18, 8, 20, 255, 255, 255, 15, 0, 1, 6);
			break;

		case 3:			// 画命令菜单
			drawPanel(6, 6, 53, 65);
			graphics.setColor(63 * (frameCounter % 5), 63 * (frameCounter % 5), 63 * (frameCounter % 5));
			graphics.fillRect(8, 8 + counter * 15, 49, 18);
			drawTextLines("移动|攻击|休息|结束|", 18, 8, 20, 255, 255, 255, 15, 0, 1, 4);
			break;

		case 4:			// 画确认菜单
			drawPanel(6, 6, 53, 36);
			graphics.setColor(63 * (frameCounter % 5), 63 * (frameCounter % 5), 63 * (frameCounter % 5));
			graphics.fillRect(8, 8 + counter * 15, 49, 18);
			drawTextLines("攻击|确认|", 18, 8, 20, 255, 255, 255, 15, 0, 1, 2);
			break;

		case 9:			// 处于剧情状态，需要调用剧情方法去处理画面
			drawScene2(vars[20], vars[21]);
			break;
		case 18:			// 提示回合信息
			// Returning on half the frames makes the turn message blink and also skips the info
			// hint below.
			if (frameCounter % 4 < 2) {
				return;
			}
			graphics.setColor(0xff0000);
			switch (vars[35]) {
			case 0:
				graphics.drawString("战斗开始", centerX, centerY - 6, Graphics.HCENTER | Graphics.TOP);
				break;
			case 1:
				graphics.drawString("自己回合", centerX, centerY - 6, Graphics.HCENTER | Graphics.TOP);
				break;
			case 2:
				graphics.drawString("敌人回合", centerX, centerY - 6, Graphics.HCENTER | Graphics.TOP);
				break;
			case 3:
				graphics.drawString("游戏结束", centerX, centerY - 6, Graphics.HCENTER | Graphics.TOP);
				break;
			case 4:
				graphics.drawString("任务完成", centerX, centerY - 6, Graphics.HCENTER | Graphics.TOP);
				break;
			case 5:
				graphics.drawString("成功逃脱", centerX, centerY - 6, Graphics.HCENTER | Graphics.TOP);
				break;
			default:
				break;
			}
			break;
		case 19:
			drawPanel(6, 6, 53, 15);
			graphics.setColor(63 * (frameCounter % 5), 63 * (frameCounter % 5), 63 * (frameCounter % 5));
			graphics.fillRect(8, 8 + counter * 15, 49, 18);
			drawTextLines("收纳|", 18, 8, 20, 255, 255, 255, 15, 0, 1, 1);
			
			break;
		}
		// 剧情状态下不画信息提示
		if (state == 9) {
			return;
		}

		if (state == 0) {
			graphics.setColor(0xff00ff);
			if (vars[30] == 0) {
				graphics.drawString("信息 关(*开)", 1, 192, Graphics.TOP | Graphics.LEFT);
			} else {
				graphics.drawString("信息 开(*关)", 1, 192, Graphics.TOP | Graphics.LEFT);
			}

		}

	}
	// 画光标
	public void drawCursor() {
		int x = getTileKind(vars[2], vars[1]);
		int y = getTileGroup(vars[2], vars[1]);
		// 13 is the base 5 plus the 8 px half-tile drop for odd columns, so the cursor lines up
		// with the terrain in drawScene.
		drawImagePart(images[26], x * 16 + 8, y * 16 + ((x & 1) == 1 ? 13 : 5), 0, 0, 32, 16);
	}

	// 显示单位详细信息
	public void drawShipDetail(int kind) {
		Image chara = null;
		// 属性标签图
		if (background == null) {
			// drawScene clears this after every state-0 frame, so the label image is loaded again
			// on each such frame.
			background = loadImage("n8");
		}
		String tachi = new String();
		int stat[] = new int[6];
		int alive, shipType, Hp, MHp, AP, Range, MP, Exp;
		int ud = 0;
		// 光标在上半屏时信息画在下方
		if (getTileGroup(this.vars[2], this.vars[1]) < 6) {
			ud = 65;
		}
		// 头像和属性区域
		drawPanel(6, ud + 1, 166, 75);
		// 说明文字区域
		drawPanel(6, ud + 77, 118, 40);

		// 2-6为我方单位, 其余为敌方单位
		if ((2 <= kind) && (kind <= 6)) {
			alive = this.ownAlive[kind - 2];
			shipType = this.ownType[kind - 2];
			Hp = this.ownHp[kind - 2];
			MHp = this.ownMaxHp[kind - 2];
			AP = this.ownAttack[kind - 2];
			Range = this.ownRange[kind - 2];
			MP = this.ownMove[kind - 2];
			Exp = this.ownExp[kind - 2];
		} else {
			alive = this.enemyAlive[kind - 7];
			shipType = this.enemyType[kind - 7];
			Hp = this.enemyHp[kind - 7];
			MHp = this.enemyMaxHp[kind - 7];
			AP = this.enemyAttack[kind - 7];
			Range = this.enemyRange[kind - 7];
			MP = this.enemyMove[kind - 7];
			Exp = this.enemyExp[kind - 7];
		}
		// 单位不存在则不画
		if (alive == 0) {
			return;
		}

		// 根据舰种选择头像和说明
		switch (shipType) {
		case 0:
			chara = images[51];
			tachi = "主人公的宇宙艇性能高";
			break;
		case 1:
			tachi = "阿尔戈号中搭载的小型艇";
			break;
		case 2:
			chara = images[52];
			tachi = "为了战斗而特别强化的舰艇";
			break;
		case 3:
			chara = images[53];
			tachi = "银河特警的主力舰";
			break;
		case 4:
			chara = images[54];
			tachi = "银河资源管理局私属舰队主力舰";
			break;
		case 5:
			chara = images[55];
			tachi = "广泛被使用的运输舰";
			break;
		case 6:
			chara = images[56];
			tachi = "菲利诺西斯武装强化舰";
			break;
		case 7:
			chara = loadImage("p6");
			tachi = "不明实体的细胞团";
			break;
		case 8:
			chara = loadImage("p6");
			tachi = "蛇形等离子团";
			break;
		default:
			break;
		}
		// 画头像, 小型艇画星星
		if (shipType != 1) {
			graphics.drawImage(chara, 10, ud + 35 - chara.getHeight() / 2, Graphics.TOP | Graphics.LEFT);
		} else {
			drawRating(10, ud + 8, this.ownHp[kind - 2]);
		}
		// 画详细
		drawWrappedText(10, ud + 79, tachi, 21, 20, 0xffffff);

		// 画属性数值
		stat[0] = Hp;
		stat[1] = MHp;
		stat[2] = AP;
		stat[3] = Range;
		stat[4] = MP;
		stat[5] = Exp;
		for (int i = 0; i < 6; ++i) {
			// Each label is a 25 x 12 strip of the image, the i-th starting at x = 25*i.
			drawImagePart(background, 95, ud + 3 + i * 12, 0 + 25 * i, 0, 25, 12);
			drawBitmapText(Integer.toString(stat[i]), 130, ud + 5 + i * 12, 20);

		}
	}

	// 按数值画星星, 每100一颗
	public void drawRating(int x, int y, int rExp) {
		byte dx[] = new byte[] {12, 35, 58, 0, 23, 46, 69, 12, 35, 58};
		byte dy[] = new byte[] {0, 0, 0, 21, 21, 21, 21, 42, 42, 42};
		// This rounds up to whole hundreds: 0 gives no stars, 100 gives 1, 150 gives 2. dx and dy
		// hold 10 places in rows of 3, 4 and 3, so values above 1000 index past them.
		for (row = 0; row < ((rExp + 99) / 100); ++row) {
			drawImagePart(images[65], x + dx[row], y + dy[row], 2, 3, 16, 13);
		}
	}

}
