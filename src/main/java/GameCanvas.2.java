import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

/**
 * Canvas that loads screen images from packed resources and sets up each stage. The board and
 * enemy arrays must exist before the stage methods run.
 */
class GameCanvas extends Canvas implements Runnable {

  // 按键码
  public static final byte KEY_RIGHT = -4; // 右
  public static final byte KEY_FIRE = -5; // 开火

  int startValue;
  int height;
  int frameCounter;
  private static Image[] images = null;
  boolean loopMusic;
  int phase;
  int centerY;
  int actionPending;

  // 7x6 方格
  byte[][] board = new byte[8][6];
  int[] gems = new int[4];
  int[] counts = new int[3];
  int difficulty3;
  int screenState;
  int state;
  int counter;
  int[] vars = new int[80];
  int[] levelCaps;
  int[][][] tables;
  byte actionCode;
  int[] values;
  int slotCount;
  int animTick;
  int cooldown;
  int animTimer;
  // 多个方法共用的循环计数
  int loopIndex;
  int[] records;
  int[] buffer;
  int[] frames;
  int[] params;
  boolean[] flags2 = new boolean[10];
  byte[] flags;
  int gold;
  int baseX;
  int budget;
  int maxHealth;
  int energy;
  int ammo;
  int cap;
  byte musicOn;
  byte techLevel;
  byte difficulty;
  byte cursorPos;
  int collectedAmount;
  int bonusPoints;
  int colorRed;
  int colorGreen;
  int bonus;
  byte cycleCounter;
  byte exploreRoundsLeft;
  byte difficulty2;
  byte developRoundsLeft;
  byte developedAreaIndex;
  byte buff;
  byte marker;
  int baseValue;
  byte difficultyFlag;
  byte drawMode;
  byte[] cellTypes;
  int[] inventory;
  static boolean[] achieved;
  static int[][] attributes;
  static int[] bonusTable;

  // 敌人数据, 每项 7 个
  int[] alive;
  int[] attackPower;
  int[] enemyX;
  int[] enemyY;
  int[] animFrame;
  int[] enemyVelY;
  int[] enemyWidth;
  int[] enemyHeight;
  int[] enemyHealth;
  int focusIndex;
  private static String[] texts;

  /**
   * 舞台布置设定
   *
   * @param  rule1 中央图案模式
   * @param  rule2 底部行模式
   */
  public void setupLayout(int rule1, int rule2) {
    // 清空方格
    for (int i = 0; i < 7; i++) {
      for (int j = 0; j < 6; j++) {
        this.board[i][j] = 0;
      }
    }

    // 随机放置 7 个方块
    for (int i = 0; i < 7; i++) {
      int k = randomBetween(0, 6);
      int m = randomBetween(0, 5);

      if (this.board[k][m] == 0) {
        this.board[k][m] = (byte) randomBetween(11, 14);
      } else {
        i--;
      }
    }

    // Center patterns overwrite the random blocks. Case 1 clears four cells and case 5 refills
    // every used cell. Case 4 and other values leave the random layout as it is.
    switch (rule1) {
      case 0:
        this.board[3][2] = 0x09;
        this.board[3][3] = 0x0A;
        break;

      case 1:
        this.board[2][2] = 0;
        this.board[3][3] = 0;
        this.board[4][1] = 0;
        this.board[5][4] = 0;
        break;

      case 2: // 田字
        this.board[2][2] = 0x05;
        this.board[2][3] = 0x06;
        this.board[3][2] = 0x07;
        this.board[3][3] = 0x08;
        break;

      case 3: // 另一个田字
        this.board[2][2] = 0x01;
        this.board[2][3] = 0x02;
        this.board[3][2] = 0x03;
        this.board[3][3] = 0x04;
        break;

      case 5: // 全部随机填充
        for (int k = 0; k < 7; k++) {
          for (int i2 = 0; i2 < 6; i2++) {
            this.board[k][i2] = (byte) randomBetween(11, 14);
          }
        }
        break;

      default:
    }

    // Bottom rows are written last, so they override any center pattern. Values other than 0 and
    // 1, such as the 3 passed from initLevel, keep the bottom rows unchanged.
    switch (rule2) {
      case 0:
        for (int i = 0; i < 6; i++) {
          this.board[5][i] = 18;
          this.board[6][i] = 19;
        }
        break;
      case 1:
        for (int i = 0; i < 6; i++) {
          this.board[4][i] = 15;
          this.board[5][i] = 16;
          this.board[6][i] = 17;
        }
        break;
      default:
    }
  }

  // 新游戏时初始化参数
  public void initState() {
    this.levelCaps = new int[] { 32, 48, 64, 96, 128, 160, 192, 224, 256,
        320 };

    this.cursorPos = 4;
    this.collectedAmount = 0;
    this.bonusPoints = 0;
    this.cycleCounter = 1;
    // Clears cellTypes from index 4 through 49 and keeps the first four entries. cursorPos starts
    // at 4 and marks the first free cell.
    for (this.loopIndex = this.cursorPos; this.loopIndex < 50; this.loopIndex++) {
      this.cellTypes[this.loopIndex] = 0;
    }

    for (this.loopIndex = 0; this.loopIndex < 10; this.loopIndex++) {
      this.flags2[this.loopIndex] = false;
    }
    // loopIndex is shared with other methods, so it is reset after each loop.
    this.loopIndex = 0;

    this.flags = new byte[15];
    this.difficulty = 0;
    this.inventory[14] = 10;

    this.baseX = 1000;
    this.budget = 100;
    this.maxHealth = 1000;
    this.energy = 100;
    this.gold = 100000;
    this.ammo = 0;
    this.cap = 1000;

    this.colorRed = 0;
    this.colorGreen = 0;
    this.bonus = 0;

    this.techLevel = 1;

    this.musicOn = 1;

    // Only entries 0 to 12 are cleared. Entry 13 is kept and entry 14 was set to 10 above.
    for (this.loopIndex = 0; this.loopIndex < 13; this.loopIndex++) {
      this.inventory[this.loopIndex] = 0;
    }
    this.loopIndex = 0;

    this.state = 0;
    this.counter = 0;
    this.frameCounter = 0;
    this.cooldown = 0;
    this.animTimer = 0;
    this.animTick = 0;

    this.slotCount = 9;

    this.difficultyFlag = 7;

    this.exploreRoundsLeft = 0;
    this.difficulty2 = 0;
    this.developRoundsLeft = 0;
    this.developedAreaIndex = 0;

    this.buff = 0;
    this.marker = 0;
    this.baseValue = 0;

    this.difficulty3 = 1;
  }

  /**
   * 按当前 state 加载背景图像并布置舞台
   */
  public void loadLevelImages() {
    this.phase = 2;
    this.animTimer = 0;

    try {
      if (this.images[6] == null) {
        this.images[6] = Image.createImage("/rsc/t0.png");
      }
    } catch (IOException e) {
    }

    stopMusic();

    this.counter = 0;
    this.drawMode = 2;
    this.loopMusic = true;

    // These states draw in mode 11. All other states keep mode 2.
    if ((this.state == 14) || (this.state == 15) || (this.state == 6) ||
        (this.state == 20) || (this.state == 23) || (this.state == 24)) {
      this.drawMode = 11;
    }

    switch (this.state) {
      case 0:
        this.vars[1] = this.startValue;
        this.images[2] = loadImage("n7");
        this.images[51] = loadImage("s1");
        this.images[0] = loadImage("n3");
        // 继续执行下面的分支
      case 3:
      case 11:
      case 26:
        cacheImage(68, "m6");
        cacheImage(44, "c6");
        cacheImage(45, "c0");
        setupLayout(0, 1);
        break;

      case 1:
      case 8:
      case 13:
        cacheImage(68, "m6");
        cacheImage(44, "c6");
        cacheImage(46, "c1");
        setupLayout(0, 0);
        break;

      case 2:
      case 17:
      case 19:
      case 20:
      case 23:
      case 24:
      case 25:
      case 27:
        cacheImage(68, "m6");
        cacheImage(44, "c6");
        cacheImage(48, "c8");
        setupLayout(0, 1);
        break;

      case 4:
      case 5:
      case 7:
      case 9:
      case 14:
      case 15:
        cacheImage(68, "m6");
        cacheImage(44, "c6");
        cacheImage(47, "c4");
        setupLayout(0, 1);
        break;

      case 6:
      case 12:
      case 18:
        cacheImage(68, "m6");
        cacheImage(44, "c6");
        cacheImage(49, "c3");
        setupLayout(0, 1);

        // Only state 18 seeds these values, even though it shares images with states 6 and 12.
        if (this.state == 18) {
          this.actionPending = 63;
          this.vars[3] = 300000;
          this.cooldown = 0;
        }
        break;

      case 16:
        cacheImage(68, "n1");
        cacheImage(44, "c6");
        cacheImage(49, "c3");
        setupLayout(0, 1);
        break;

      case 21:
        cacheImage(68, "m6");
        cacheImage(50, "c2");
        cacheImage(49, "c3");
        setupLayout(0, 1);
        break;

      default:
        break;
    }
    this.screenState = 2;
  }

  /**
   * 从资源包中取出图像数据, 补上 PNG 文件头和结尾后生成图像
   */
  public Image loadImage(String name) {
    String str = null;
    // z/c/p -> XX.zxz; e/m/n/t -> XY.zxz; s -> XS.zxz
    if (!name.substring(0, 1).equals("z") && !name.substring(0, 1).equals("c")
        && !name.substring(0, 1).equals("p")) {
      if (!name.substring(0, 1).equals("e") && !name.substring(0, 1).equals("m")
          && !name.substring(0, 1).equals("n") && !name.substring(0, 1).equals("t")) {
        if (name.substring(0, 1).equals("s")) {
          str = "XS";
        }
      } else {
        str = "XY";
      }
    } else {
      str = "XX";
    }
    Object fileContent = null;
    Image img = null;
    int i = 0;
    int hitIndex = 0;
    byte[] data = null;
    int k = 0;
    int offset = 0;
    int fileSize = 0;
    InputStream is = getClass().getResourceAsStream("/rsc/" + str + ".zxz");

    try {
      data = new byte[is.available()];
      is.read(data);
      is.close();
      fileContent = null;
      // 释放内存
      System.gc();
    } catch (IOException e) {
    }
    // 索引区长度
    int m = (data[1] << 8 & 0xFF00) | (data[2] & 0xFF);
    char[] chars = name.toCharArray();
    int n = chars.length;

    // 在索引区中查找名称, 名称前存放偏移和长度
    for (int i1 = 0; i1 < m; i1++) {
      if (data[i1] == (byte) chars[hitIndex]) {
        hitIndex++;
        if (hitIndex >= n) {
          int offA = i1 - 6 - n + 1;
          offset = (data[offA] << 8 & 0xFF00) | (data[i1 - 5 - n + 1] & 0xFF);
          int sizeCandidate = (data[i1 - 4 - n + 1] << 8 & 0xFF00) | (data[i1 - 3 - n + 1] & 0xFF);

          fileSize = sizeCandidate;
          hitIndex = 0;
        }
      } else {
        hitIndex = 0;
      }
    }

    // PNG 签名 + IHDR + PLTE 块头
    byte[] pngHeader = { -119, 80, 78, 71, 13, 10, 26, 10,
        0, 0, 0, 13,
        73, 72, 68, 82,
        0, 0, 0, 0,
        0, 0, 0, 0,
        8, 3,
        0, 0, 0,
        0, 0, 0, 0,
        0, 0, 0, 0,
        80, 76, 84, 69, // PLTE
    };

    byte[] pngTrailer = { 0, 0, 0, 0, // IEND
        73, 69, 78, 68,
        -82, 66, 96, -126 };

    // The last 9 bytes of each resource are metadata and are not copied as data. For example, a
    // 1000-byte resource gives 41 + 12 + 991 = 1044 bytes.
    byte[] imageData = new byte[pngHeader.length + pngTrailer.length + fileSize - 9];
    byte[] fileData = new byte[fileSize];
    System.arraycopy(data, offset, fileData, 0, fileSize);

    // IHDR 的 CRC
    byte[] crc = new byte[4];
    // Resource bytes -9 to -6 are the IHDR CRC. They are written to header bytes 29-32 below.
    System.arraycopy(fileData, fileSize - 9, crc, 0, 4);

    System.arraycopy(pngHeader, 0,
        imageData, 0,
        pngHeader.length);
    System.arraycopy(fileData, 0,
        imageData, pngHeader.length,
        fileSize - 9);
    System.arraycopy(pngTrailer, 0,
        imageData, pngHeader.length + fileSize - 9,
        pngTrailer.length);

    // 宽、高及调色板长度存放在资源末尾
    imageData[18] = fileData[fileSize - 5];
    imageData[19] = fileData[fileSize - 4];
    imageData[22] = fileData[fileSize - 3];
    imageData[23] = fileData[fileSize - 2];
    imageData[36] = fileData[fileSize - 1];

    System.arraycopy(crc, 0,
        imageData, 29,
        4);
    pngTrailer = null;
    fileData = null;
    System.gc();
    return Image.createImage(imageData, 0, imageData.length);
  }

  /**
   * 初始化图像数组并加载标题画面图像
   */
  public void initResources() {
    // Labels are released before the image array is replaced. The new array drops every image
    // loaded earlier.
    releaseLabels();

    this.images = new Image[80];

    this.images[0] = loadImage("t2");
    try {
      this.images[1] = Image.createImage("/rsc/t1.png");
    } catch (IOException e) {
    }
    this.images[2] = loadImage("z2");

    this.images[51] = loadImage("s1");

    try {
      this.images[6] = Image.createImage("/rsc/t0.png");
    } catch (IOException e) {
    }

    stopMusic();

    this.state = 0;
    this.counter = 1;

    this.screenState = 0;
    this.focusIndex = -1;
  }

  public void loadMenuImages() {
    this.images[19] = loadImage("m6");
    this.images[20] = loadImage("m7");
    this.images[22] = loadImage("m9");
    this.images[23] = loadImage("m8");
    this.images[21] = loadImage("n9");
    this.images[44] = loadImage("c6");

    this.images[8] = loadImage("s0");
    this.images[10] = loadImage("e6");
    this.images[9] = loadImage("n0");

    // Stats are recalculated before the rank is computed.
    recalculateStats();
    computeRank();

    this.state = 5;
    this.counter = 1;
    this.cooldown = 0;
    this.screenState = 3;
  }

  public void initLevel() {
    this.images[2] = loadImage("n7");
    this.images[0] = loadImage("n3");

    this.images[4] = loadImage("e0");
    this.images[5] = loadImage("e1");
    this.images[36] = loadImage("e3");
    this.images[37] = loadImage("e4");
    this.images[38] = loadImage("e5");

    this.images[30] = loadImage("m0");
    this.images[31] = loadImage("m1");
    this.images[32] = loadImage("m2");
    this.images[33] = loadImage("m3");
    this.images[34] = loadImage("m4");
    this.images[35] = loadImage("m5");

    this.state = 5;
    this.counter = 1;

    // These two entries are cleared again by the loop over vars 0 to 19 below.
    this.vars[1] = 1;
    this.vars[3] = 2;

    achieved = new boolean[20];
    this.alive = new int[7];
    this.attackPower = new int[7];
    this.enemyX = new int[7];
    this.enemyY = new int[7];
    this.animFrame = new int[7];
    this.enemyVelY = new int[7];
    this.enemyWidth = new int[7];
    this.enemyHeight = new int[7];
    this.enemyHealth = new int[7];

    for (this.loopIndex = 0; this.loopIndex < 7; this.loopIndex++) {
      this.alive[this.loopIndex] = 0;
    }
    for (this.loopIndex = 0; this.loopIndex < 20; this.loopIndex++) {
      this.vars[this.loopIndex] = 0;
    }
    for (this.loopIndex = 0; this.loopIndex < 4; this.loopIndex++) {
      this.gems[this.loopIndex] = 0;
    }

    this.counts[0] = 100;
    // Each level with a stocked inventory[16] uses one unit to start counts[1] at 100.
    if (this.inventory[16] > 0) {
      this.counts[1] = 100;
      this.inventory[16]--;
    } else {
      this.counts[1] = 0;
    }

    this.cooldown = 0;
    this.vars[39] = 0;
    this.vars[42] = 0;
    this.vars[41] = 0;
    this.vars[43] = 0;

    // 生成 3~6 个敌人
    for (int i = 0; i < randomBetween(3, 6); i++) {
      spawnEnemies();

      // 未生成则重试
      if (this.alive[i] == 0) {
        i--;
        continue;
      }

      this.enemyX[i] = (20 + randomBetween(0, 78));
      this.animFrame[i] = 0;

      // Each enemy is placed either above or below a band around centerY.
      if (randomBetween(0, 1) == 0) {
        this.enemyY[i] = randomBetween(40, this.centerY - 20);
      } else {
        this.enemyY[i] = randomBetween(this.centerY + 40, this.height - 10);
      }

    }

    if (randomBetween(0, 1) == 0) {
      setupLayout(randomBetween(0, 5), randomBetween(0, 1));
    } else {
      setupLayout(randomBetween(0, 5), 3);
    }
  }

  public void updateStage() {
    this.images[9] = loadImage("n0");
    this.images[39] = loadImage("n1");
    this.images[40] = loadImage("n2");
    this.images[41] = loadImage("c3");

    stopMusic();

    // This special stage runs once. flags[6] goes from 0 to 1 here and from 1 to 2 in the next
    // branch.
    if ((this.flags[4] != 1) && (this.flags[6] == 0) && (this.cursorPos < 40) &&
        (this.difficulty == 18)) {
      this.state = 12;
      releaseUnitImages();
      loadLevelImages();
      this.flags[6] = 1;

      return;
    }

    if ((this.flags[6] == 1) && (this.difficulty == 12)) {
      this.state = 18;

      // The cursor moves up to 5 steps and never past 49. Each cell it passes gets type 1. When it
      // lands on a multiple of 6, it also marks that cell as type 4 and skips it. For example,
      // from 10: cells 10 and 11 get 1, cell 12 gets 4 and the cursor ends at 13.
      for (this.loopIndex = 0; this.loopIndex < 5; this.loopIndex++) {
        if (this.cursorPos == 49) {
          break;
        }
        this.cursorPos += 1;
        this.cellTypes[(this.cursorPos - 1)] = 1;

        if (this.cursorPos % 6 == 0) {
          this.cursorPos += 1;
          this.cellTypes[(this.cursorPos - 1)] = 4;
        }
      }

      releaseUnitImages();
      loadLevelImages();
      this.flags[6] = 2;
      this.inventory[28] = 0;

      return;
    }

    this.state = 5;
    this.counter = 1;
    this.cooldown = 0;
    this.vars[0] = 0;
    this.vars[1] = 0;
    this.vars[2] = 0;
    this.vars[3] = 0;
    this.vars[4] = 0;
    this.vars[5] = 0;
    this.vars[6] = 0;
    this.vars[7] = 0;
    this.vars[8] = 0;
    this.screenState = 9;
  }

  public void loadSpecialImages() {
    this.images[0] = loadImage("n3");
    this.images[67] = loadImage("s2");
    this.images[10] = loadImage("e6");

    this.images[51] = loadImage("s1");
    this.loopMusic = false;
    this.screenState = 10;
  }

  public void loadPanelImages() {
    this.images[2] = loadImage("n7");
    this.images[25] = loadImage("n5");
    this.images[26] = loadImage("n6");
    this.images[51] = loadImage("s1");
    this.images[59] = loadImage("s3");
    this.images[65] = loadImage("s9");
    this.images[67] = loadImage("s2");

    // The images depend on the actionCode group. Code 30 and codes above 37 load only the common
    // panel images.
    switch (this.actionCode) {
      case 0:
      case 1:
      case 2:
      case 3:
      case 4:
      case 5:
      case 6:
      case 7:
      case 8:
      case 9:
      case 32:
      case 33:
      case 34:
      case 35:
      case 36:
      case 37:
        this.images[56] = loadImage("p1");
        this.images[64] = loadImage("p2");
        this.images[55] = loadImage("p0");
        this.images[63] = loadImage("p3");
        break;

      case 10:
      case 11:
      case 12:
      case 13:
      case 14:
      case 27:
        this.images[53] = loadImage("p4");
        this.images[61] = loadImage("p5");
        break;

      case 15:
      case 16:
      case 17:
      case 18:
      case 19:
      case 28:
        this.images[54] = loadImage("s5");
        this.images[62] = loadImage("s6");
        break;

      case 20:
      case 21:
      case 22:
      case 23:
      case 24:
      case 29:
        this.images[66] = loadImage("s4");
        break;

      case 25:
      case 26:
        this.images[52] = loadImage("s7");
        this.images[60] = loadImage("s8");
        break;

      case 31:
        this.images[55] = loadImage("p0");
        this.images[64] = loadImage("p3");
        this.images[66] = loadImage("s4");
        break;

      default:
        break;
    }
  }

  public void loadHudImages() {
    cacheImage(0, "n3");
    this.images[28] = loadImage("n4");
    this.images[51] = loadImage("s1");
    this.images[67] = loadImage("s2");
    this.images[68] = loadImage("c7");
    this.images[65] = loadImage("s9");
    switch (this.actionCode) {
      case 0:
      case 1:
      case 2:
      case 3:
      case 4:
      case 5:
      case 6:
      case 7:
      case 8:
      case 9:
      case 32:
      case 33:
      case 34:
      case 35:
      case 36:
      case 37:
        this.images[55] = loadImage("p0");
        this.images[56] = loadImage("p1");
        this.images[69] = loadImage("c5");
        break;

      case 10:
      case 11:
      case 12:
      case 13:
      case 14:
      case 27:
        // frames is indexed by vars[22], so vars[22] must be a valid index into frames.
        if (this.frames[this.vars[22]] == 0) {
          this.images[53] = loadImage("p4");
          if (this.vars[22] == 0)
            this.images[69] = loadImage("c4");
          else
            this.images[69] = loadImage("c5");
        } else {
          this.images[56] = loadImage("p1");
          this.images[69] = loadImage("c5");
        }
        break;

      case 15:
      case 16:
      case 17:
      case 18:
      case 19:
      case 28:
        this.images[54] = loadImage("s5");
        this.images[69] = loadImage("c0");
        break;

      case 20:
      case 21:
      case 22:
      case 23:
      case 24:
      case 29:
        this.images[66] = loadImage("s4");
        break;

      case 25:
      case 26:
        this.images[52] = loadImage("s7");
        this.images[69] = loadImage("c1");
        break;

      case 31:
        // Code 31 loads p0 and c5 only when the current frame value is 3. Otherwise it loads s4.
        if (this.frames[this.vars[22]] == 3) {
          this.images[55] = loadImage("p0");
          this.images[69] = loadImage("c5");
        } else {
          this.images[66] = loadImage("s4");
        }
        break;

      default:
        break;
    }

  }
}
