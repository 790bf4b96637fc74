import java.util.Random;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.rms.RecordStore;
import java.io.IOException;
import java.io.InputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import javax.microedition.media.Manager;

/**
 * Single canvas for all screens: screenState selects what paint draws and which update runs, and
 * the thread started in the constructor drives it by repainting.
 */
class GameCanvas extends Canvas implements Runnable {
	//////////////////////////////////////////////////////////////////////////////////////
	// 标准参数属性
   private Graphics graphics = null;
   private Image offscreenImage = null;
  //Run method thread.
   private Thread gameThread = null;
   /**
    * ACTION_MODE_C has the same value, 68, so the two cannot be told apart, and they cannot both
    * be case labels in one switch.
    */
   public static final byte KEY_D = 68;
   public static final byte ACTION_MODE_B = 12;
   public static final byte ACTION_MODE_C = 68;
   boolean running;
  // Key codes.
   /**
    * 48 to 57 and 42 match the character codes that Canvas uses for the keys 0 to 9 and "*", the
    * values of the inherited Canvas.KEY_NUM0 to KEY_NUM9 and KEY_STAR.
    */
   public static final byte KEY_NUM0 = 48;
   public static final byte KEY_NUM1 = 49;
   public static final byte KEY_NUM2 = 50;
   public static final byte KEY_NUM3 = 51;
   public static final byte KEY_NUM4 = 52;
   public static final byte KEY_NUM5 = 53;
   public static final byte KEY_NUM6 = 54;
   public static final byte KEY_NUM7 = 55;
   public static final byte KEY_NUM8 = 56;
   public static final byte KEY_NUM9 = 57;
   public static final byte KEY_STAR = 42;
  // 按键码
   public static final byte KEY_UP = -1;
   public static final byte KEY_DOWN = -2;
   public static final byte KEY_LEFT = -3;
   public static final byte KEY_RIGHT = -4;
   public static final byte KEY_FIRE = -5;
   public static final byte KEY_SOFT_LEFT = -6;
   public static final byte KEY_SOFT_RIGHT = -7;
   int frameCounter2 = 0;
   static final String shipName = "\u963f\u5c14\u6208\u53f7";
   static final String medeaName = "\u6885\u8482\u4e9a";
   static final String gerskyName = "\u683c\u5c14\u65af\u57fa";
   Random random = new Random();
    // 画面宽
   int width;
    // 画面高
   int height;
   int selectedIndex = 0;
  //Game volume, 0 to 5.
   int volume = 2;
    // 帧计数器
   int frameCounter;
   int introTimer;
  //The owning midlet.
   SFlove_midlet midlet = null;
    /**
     * images and textLines are static, so every GameCanvas instance shares the loaded images and the
     * current page text.
     */
    // 所有图像保存(静态)
   private static Image[] images = null;
   boolean loopMusic;
  //Frames left before keys are handled again; keys are only handled while it is 0.
   int keyDelay;
    // 画面中央X
   int centerX;
    // 画面中央Y
   int centerY;
   boolean musicPlaying;
   boolean flagN;
	/**
	 * Sine in 10-degree steps scaled by 1000, so 36 entries make one full turn; index 9 is 90
	 * degrees, which is 1000.
	 */
	//SIN值，每项间隔10度，值扩大1000倍
   static final int[] sinTable = new int[]{
      0, 173, 342, 500, 642, 766, 866, 939, 985, 1000,
      985, 939, 866, 766, 642, 500, 342, 173, 0, -173,
      -342, -500, -642, -766, -866, -939, -985, -1000, -985, -939,
      -866, -766, -642, -500, -342, -173
   };
   // cosine in 10-degree steps, scaled by 1000
    /**
     * Both tables hold 36 entries, so any index into them must stay within 0..35. The angle update
     * in updateMining wraps to keep it there.
     */
	//COS值，每项间隔10度，值扩大1000倍
   static final int[] cosTable = new int[]{
      1000, 985, 939, 866, 766, 642, 500, 342, 173, 0,
      -173, -342, -500, -642, -766, -866, -939, -985, -1000, -985,
      -939, -866, -766, -642, -500, -342, -173, 0, 173, 342,
      500, 642, 766, 866, 939, 985
   };
   boolean helpOpen;
  //Pending action, use to request specific functions.
   int actionPending;
   int pauseMenuState;
  // 7x6 方格
   byte[][] board = new byte[8][6];
    // 晶石信息
   int[] minedOre = new int[4];
    // 计量条数值
   int[] fuelGauges = new int[3];
   int craftsSent;
  //Active screen.
   int screenState;
  //Current state inside the active screen.
	///////////////////////////////////////////////////////////////////////////////////
    // 动作值
   int state;
  //Counter used for several purposes.
	/**
	 * Battle phase 0 to 3, which selects the branch in drawCombatScene.
	 */
    // 人物Y坐标(起始和完成时)
   int counter;
  /**
   * Shared slots, a fixed block of 80 ints (any index must stay below 80), whose meaning depends
   * on the screen. In the menus, vars[0] is the scroll top, vars[1] the cursor row and vars[2] the
   * chosen item id; elsewhere indices 0 to 5 serve as cursors and edited values. In battle, vars[1]
   * is the cursor column, vars[2] the cursor row, 3 the acting unit's index, 5/6 the move target, 7
   * the position in the path, 8/9 the pre-move column/row, 10 the enemy-turn cursor, 12 to 15
   * combat animation offsets, 20 the player-side combatant and 21 the enemy-side one, 22 a frame
   * counter or countdown, 23 is 1 when the enemy side started the fight, 31/32 the damage each side
   * takes, 33/34 an enemy's starting column/row, 35 the step run when the state 18 countdown ends,
   * and 50/51 values set just before grantBattleReward.
   */
	// 全局变量
	//」20, 21 剧情绘制参数
	//」30 信息显示开关
	//」35 回合显示状况
    // 变量
   int[] vars = new int[80];
   String fameText = null;
   int[] levelCaps = null;
    /**
     * grid, cellMarks and distance are indexed [row][column] (grid[posY][posX]), and the cursor
     * is kept within 0..15 on both axes. In grid, values 2..6 hold unit slot value-2 and values
     * 7..11 are targets indexed as value-7.
     */
	/////////////////////////////////////////////////////////////////////////////////////
	// 战场属性
   int[][] grid = null;
   int[][] cellMarks = null;
    /**
     * Cell codes: -1 is blocked, 0 is free but unreached, and 1 or more is reached, with 1 at the
     * start. findReachableTarget also uses -2 for a target cell. Grids are 16 by 16 and indexed
     * [row][col].
     */
   int[][] distance = null;
   static final byte[][] pathTable = new byte[][]{
      {-1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, 0, -1, -1, -1, 0},
      {-1, -1, -1, -1, -1, -1, -1, -1, -1, -1, 9, 1, 2, -1, -1, 0},
      {-1, -1, -1, -1, -1, -1, -1, -1, -1, 18, 10, 11, 3, 4, -1, 0},
      {-1, -1, -1, -1, -1, -1, -1, -1, 27, 19, 20, 12, 13, 5, 6, 0},
      {-1, -1, -1, -1, -1, -1, -1, 36, 28, 29, 21, 22, 14, 15, 7, 8},
      {-1, -1, -1, -1, -1, -1, 45, 37, 38, 30, 31, 23, 24, 16, 17, 0},
      {-1, -1, -1, -1, -1, 54, 46, 47, 39, 40, 32, 33, 25, 26, -1, 0},
      {-1, -1, -1, -1, 63, 55, 56, 48, 49, 41, 42, 34, 35, -1, -1, 0},
      {-1, -1, -1, 72, 64, 65, 57, 58, 50, 51, 43, 44, -1, -1, -1, 0},
      {-1, -1, 81, 73, 74, 66, 67, 59, 60, 52, 53, -1, -1, -1, -1, 0},
      {-1, 90, 82, 83, 75, 76, 68, 69, 61, 62, -1, -1, -1, -1, -1, 0},
      {99, 91, 92, 84, 85, 77, 78, 70, 71, -1, -1, -1, -1, -1, -1, 0},
      {-1, 101, 93, 94, 86, 87, 79, 80, -1, -1, -1, -1, -1, -1, -1, 0},
      {-1, -1, 103, 95, 96, 88, 89, -1, -1, -1, -1, -1, -1, -1, -1, 0},
      {-1, -1, -1, 105, 97, 98, -1, -1, -1, -1, -1, -1, -1, -1, -1, 0},
      {-1, -1, -1, -1, 107, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, 0}
   };
   byte[][] groundTiles = null;
   int[][][] mapLayers = null;
   byte encounterCode;
   int[] pathMoves = null;
   int speed;
   int animTick;
   int dialogScroll;
  //Keys are ignored while this is above 0.
   int taskStatusTimer;
   int taskStatusType;
   boolean flagT;
  //Toggled in the options screen.
   boolean vibrationOn;
  // 多个方法共用的循环计数
    /**
     * loopIndex, innerIndex and stepIdx are shared counters that many methods here overwrite. A
     * caller must not keep a count in them across a call.
     */
    /**
     * Shared loop field. drawPanel and drawFrameTiles reset it, so they must be called before,
     * never inside, a loop that runs on it.
     */
    // 文字行循环用
   int loopIndex;
   int innerIndex;
   int stepIdx;
   int alpha = 255;
	// 我方单位属性 (下标为单位编号-2)
   int[] fleetType = null;
   int[] hitPoints = null;
   int[] maxHitPoints = null;
  /**
   * Player-side columns and rows, used as grid[posY][posX].
   */
   int[] posX = null;
   int[] posY = null;
   int[] fleetEnergy = null;
   int[] fleetAttack = null;
   int[] fleetDefense = null;
  /**
   * Player-side unit status per slot: 0 a free slot (removed), 1 has acted this round or was just
   * placed, 2 may still act; a round ends only when no slot holds 2. Its grid code is index + 2.
   */
   int[] fleetStatus = null;
   int[] fleetMoveRange = null;
   int[] fleetRange = null;
	// 敌方单位属性 (下标为单位编号-7)
   int[] enemyType = null;
   int[] enemyHitPoints = null;
   int[] enemyMaxHitPoints = null;
  /**
   * Enemy-side columns and rows, used as grid[enemyPosY][enemyPosX].
   */
   int[] enemyPosX = null;
   int[] enemyPosY = null;
   int[] enemyEnergy = null;
   int[] enemyAttack = null;
   int[] enemyDefense = null;
  /**
   * Enemy-side unit status with the same 0/1/2 meaning. Its grid code is index + 7.
   */
   int[] enemyStatus = null;
   int[] enemyMoveRange = null;
   int[] enemyRange = null;
   boolean[] flags2 = new boolean[10];
   byte[] storyStages = null;
   int gold;
   int hullPoints;
   int fuelLeft;
   int slot;
   int maxFuel;
   int cargoWeight;
   int cargoCapacity;
   byte battleLevel;
   byte previousBattleLevel;
   byte techLevel;
   int battleExp;
   int techExp;
   int attack;
   int defense;
   byte areaIndex;
  //Upper bound of the map cursor.
   byte knownAreaCount;
   int heliumDelivered;
   int moscoviumOreSold;
   int pending;
   int goodwill;
   int valor;
   byte roundNumber;
   byte exploreRoundsLeft;
   byte dronesSent;
   byte developRoundsLeft;
   byte developedAreaIndex;
   byte refineRoundsLeft;
   byte refineItemIndex;
   int refineAmount;
   byte turnPhase;
  //Music type.
   byte musicId;
   String[] areaNames = null;
  //Type of each map cell.
   byte[] areaStatus = null;
   int[] heliumReserves = null;
   int[] areaEvents = null;
   int[] extraValues = null;
   String[] itemNames = null;
   int[] inventory = null;
   int[] itemPrices = null;
   int[] itemWeights = null;
   boolean[] tradable = null;
   String[] itemDescriptions = null;
   static boolean[] spriteActive = null;
   static int[] tierTable = null;
   static int[][] levelTable = null;
   static byte[] codeBytes = null;
   static byte[] frameLen = null;
   static int[][] frameDelays = null;
   static int[] delayLeft = null;
   static int[] spriteWidth = null;
   static int[] spriteHeight = null;
   static int[] spriteX = null;
   static int[] spriteY = null;
   static byte[] loopsLeft = null;
  //Set from the board screen, cleared by the next -6 key.
   private static boolean keyLocked = false;
  // 敌人数据, 每项 7 个
    // 特效图像编号
   int[] objectType = null;
    // 特效种类
   int[] objectVariant = null;
    // 特效坐标X
   int[] objectX = null;
    // 特效坐标Y
   int[] objectY = null;
   int[] objectVelX = null;
   int[] objectVelY = null;
   int[] objectWidth = null;
   int[] objectHeight = null;
   int[] recordIndex = null;
   private Image splashImage = null;
   int splashFrame;
   private static int staticCounterAX;
  //Resource string holder.
   private static String[] menuLabels = null;
  //Menu item selection pointer.
   private byte menuCursor;
   private int menuState;
   private int contactIndex;
    // 文字行
   private static String[] textLines = null;
    /**
     * Entry n is the byte length of /txt/n.txt: loadTextFile allocates exactly that many bytes, so
     * an entry must match its resource.
     */
   private static final int[] textFileLengths = new int[]{
      360, 672, 264, 2243, 276, 1259, 1018, 696, 609, 538,
      683, 642, 1324, 717, 320, 347, 836, 706, 685, 270,
      304, 1137, 241, 340, 1087, 461, 1645, 763, 184, 380,
      342, 297, 509, 270, 156, 244, 168, 246, 300, 162, 303
   };
   private int scrollOffset;
   private int textLineCount;
   private static final int MAX_LEVEL = 18;
   RecordStore recordStore = null;
   private Player musicPlayer = null;
   private VolumeControl volumeControl = null;
   private Image statLabelImage = null;
  int[][][] tables;
  int[] values = null;
  int[] records;
  int[] buffer;
  int[] params = new int[3];
  int infamy;
  int[] objectMass;
  private static String[] texts;
    int maxHullPoints;
    static int[] spriteImage = null;
    static int[][] frameSeq = null;
    static byte[] frameIdx = null;
    int[] auxValues = null;
    int viewY;
  /**
   * Sizes every unit loop. Grid codes 2..6 and 7..11 hold only with exactly 5 units per side.
   */
  static final byte UNITS_PER_SIDE = 5;
  int[] threeValues = new int[3];
  int x;
  int[] unitValues = null;
  int scratchValue;
  int spareCounter;
  int score2;
  String[] creds = null;
  static int[][] nameIdxTable = null;
  static int[] speedTable2 = null;
  int[] spaceByte = null;
  int strIdx;
  //Indexes.
    int frame;
    static int[][] cells = null;
    public static final byte DUMMY = (byte) '4';
  int initialMode = 2;
  int[] valueTable = null;
    byte[][] mapData = null;
    int[] tempValues = null;
    int encounterType;
    static int[][] sharedTable = null;
  byte alliesCount;
    /**
     * i and j are shared loop counters. drawBitmapText, clearTextLines and loadTextFile overwrite
     * i, so none of them may be called inside a loop over i.
     */
    int i;
    int j;
	int colorValue = 255;
	int mode;
	static int[][] table = null;
	static int[][] tileTable = null;
    boolean dirty;
    // 简便位置
    /**
     * These are indices into minedOre.
     */
    static final int HELIUM = 0;
    static final int TITANIUM = 1;
    static final int MOONSTONE = 2;
    static final int METEORITE = 3;
    // 动作状态
    // 起始
    static final int S_FIRST = 0;
    // 准备
    static final int S_PREPARE = 1;
    // 运行中
    static final int S_RUNNING = 2;
    // 任务完成
    static final int S_FINISH = 3;
    // 燃料耗尽
    static final int S_FAIL = 4;
    // 结束
    static final int S_LAST = 5;

   public GameCanvas(SFlove_midlet midlet) {
      this.midlet = midlet;
      // The screen size is fixed at 176 by 220 and does not come from getWidth or getHeight; every
      // layout value, including the centre point (88, 110), follows from these two numbers.
      this.width = 176;
      this.height = 220;
      this.centerX = this.width / 2;
      this.centerY = this.height / 2;
      // Gives graphics a non-null target of the same size before any init call below runs.
      this.offscreenImage = Image.createImage(this.width, this.height);
      this.graphics = this.offscreenImage.getGraphics();
      this.initAreaTable();
      this.initItemTable();
      // Text slots 0 to 49 and menu slots 0 to 29 are filled in index order before resetState and
      // initResources run.
      this.setArea(0, "\u5730\u7403", 4, 0, 8);
      this.setArea(1, "\u6708\u7403", 2, 100, 1);
      this.setArea(2, "\u6c34\u661f", 1, 300, 0);
      this.setArea(3, "\u91d1\u661f", 1, 0, 0);
      this.setArea(4, "\u6728\u661f", 1, 100, 1);
      this.setArea(5, "\u706b\u661f", 1, 300, 0);
      this.setArea(6, "\u5929\u738b\u661f", 4, 0, 8);
      this.setArea(7, "\u6d77\u738b\u661f", 1, 100, 1);
      this.setArea(8, "\u51a5\u738b\u661f", 1, 300, 0);
      this.setArea(9, "\u571f\u661f", 1, 150, 7);
      this.setArea(10, "\u571f\u536b1\u53f7", 1, 150, 2);
      this.setArea(11, "\u571f\u536b3\u53f7", 1, 300, 6);
      this.setArea(12, "\u52d2\u963f", 4, 0, 8);
      this.setArea(13, "\u7279\u91cc\u987f", 1, 100, 3);
      this.setArea(14, "\u5777\u6d77\u6cb8", 1, 300, 6);
      this.setArea(15, "\u8428\u5c14\u52a0", 1, 0, 3);
      this.setArea(16, "\u963f\u52a0\u5c3c\u5f17", 1, 100, 1);
      this.setArea(17, "\u58a8\u6cb8", 1, 300, 0);
      this.setArea(18, "\u5fb7\u5185\u6ce2", 4, 0, 8);
      this.setArea(19, "\u9ed1\u5c14\u8003\u96f7\u65af", 1, 170, 1);
      this.setArea(20, "\u5821\u5362\u65af", 1, 250, 0);
      this.setArea(21, "\u5355\u5319\u5b8fA", 1, 480, 7);
      this.setArea(22, "\u8d6b\u62c9\u514b\u52d2\u65af", 1, 1, 1);
      this.setArea(23, "M57\u661f\u4e91", 1, 500, 0);
      this.setArea(24, "\u5b89\u5e03\u7f57\u897f\u4e9a", 4, 0, 8);
      this.setArea(25, "\u730e\u6237\u661f\u5ea7", 1, 100, 1);
      this.setArea(26, "\u73c0\u7409\u65af", 1, 1, 4);
      this.setArea(27, "\u5fd2\u62c9\u8499", 1, 1, 6);
      this.setArea(28, "\u8364\u798f\u77ee", 1, 300, 7);
      this.setArea(29, "\u4fc4\u8033\u752b\u65af", 1, 1, 5);
      this.setArea(30, "\u4f0a\u963f\u5b8b", 4, 0, 8);
      this.setArea(31, "\u6885\u62c9\u514bG", 1, 200, 0);
      this.setArea(32, "\u6885\u62c9\u514bF", 1, 100, 6);
      this.setArea(33, "\u897f\u5229\u4e4c\u65af", 1, 300, 0);
      this.setArea(34, "\u7ec7\u5973\u661f", 1, 400, 1);
      this.setArea(35, "\u5c0f\u718a\u661f\u5ea7", 1, 300, 0);
      this.setArea(36, "\u5927\u718a\u661f\u5ea7", 4, 0, 8);
      this.setArea(37, "\u91d1\u725b\u661f\u5ea7", 1, 200, 6);
      this.setArea(38, "\u5904\u5973\u661f\u5ea7", 1, 600, 6);
      this.setArea(39, "\u5929\u874e\u661f\u5ea7", 1, 0, 4);
      this.setArea(40, "\u53cc\u9c7c\u661f\u5ea7", 1, 100, 1);
      this.setArea(41, "\u6469\u7faf\u661f\u5ea7", 1, 300, 0);
      this.setArea(42, "\u5929\u5e73\u661f\u5ea7", 4, 300, 8);
      this.setArea(43, "\u6c34\u74f6\u661f\u5ea7", 1, 200, 0);
      this.setArea(44, "\u5c04\u624b\u661f\u5ea7", 1, 100, 1);
      this.setArea(45, "\u72ee\u5b50\u661f\u5ea7", 1, 200, 0);
      this.setArea(46, "\u5de8\u87f9\u661f\u5ea7", 1, 600, 0);
      this.setArea(47, "\u53cc\u5b50\u661f\u5ea7", 1, 400, 1);
      this.setArea(48, "\u767d\u7f8a\u661f\u5ea7", 4, 0, 8);
      this.setArea(49, "\u5929\u72fc\u661f", 1, 1000, 5);
      this.setItem(0, "\u6c26\u77f3", 20, 50, 1, true, "\u80fd\u6e90\u77ff\u77f3\uff0c\u76ee\u6807\u662f\u6536\u96c6\u4e00\u4e07\u5428\u6b64\u79cd\u77ff\u77f3");
      this.setItem(1, "\u91d1\u5c5e\u949b", 20, 150, 5, true, "\u53ea\u6709\u5728\u5b87\u5b99\u624d\u80fd\u627e\u5230\u7684\u91d1\u5c5e\u539f\u6599");
      this.setItem(2, "\u6708\u77f3", 20, 7, 12, true, "\u867d\u7136\u662f\u5f88\u666e\u901a\u7684\u9668\u77f3\uff0c\u4f46\u542b\u6709\u5c11\u91cf\u8d35\u91d1\u5c5e");
      this.setItem(3, "\u5408\u78b3\u9178\u5ca9", 0, 150, 9, true, "\u4e0d\u660e\u7684\u751f\u7269,\u8ba4\u4e3a\u662f\u5916\u754c\u751f\u7269\u4f53");
      this.setItem(4, "\u4e9a\u6c26\u77f3", 0, 150, 9, true, "\u4ece\u6c26\u77f3\u63d0\u70bc\u51fa\u7684\u80fd\u6e90\u77ff\u77f3\uff0c\u6548\u7387\u9ad8");
      this.setItem(5, "\u63d0\u70bc\u94a2", 0, 300, 12, true, "\u7528\u4ece\u949b\u4e2d\u63d0\u70bc\u51fa\u7684\u7269\u8d28\u5236\u4f5c\u6210\u7684\u63d0\u70bc\u94a2");
      this.setItem(6, "\u8d85\u6c26\u77f3", 0, 400, 8, true, "\u8fdb\u4e00\u6b65\u63d0\u70bc\u4e9a\u6c26\u77f3\uff0c\u7eaf\u5ea6\u66f4\u9ad8\u7684\u9ad8\u7ea7\u80fd\u6e90\u77ff\u77f3");
      this.setItem(7, "\u63d0\u70bc\u7845", 0, 150, 7, true, "\u7528\u4e8e\u6709\u673a\u534a\u5bfc\u4f53\u7684\u539f\u6599\uff0c\u53ef\u4ece\u6708\u77f3\u4e2d\u63d0\u53d6");
      this.setItem(8, "\u9546\u77ff\u77f3", 0, 500, 1, true, "\u88ab\u7269\u7406\u5b66\u5bb6\u72c2\u70ed\u8ffd\u6367\u7684\u9ad8\u6548\u80fd\u6e90\u77ff\u77f3");
      this.setItem(9, "\u590d\u5408\u94a2", 0, 600, 11, true, "\u8fdb\u4e00\u6b65\u63d0\u70bc\u63d0\u70bc\u94a2\u800c\u5f62\u6210\u7684\u591a\u5c42\u590d\u5408\u94a2");
      this.setItem(10, "9L8C\u5143\u7d20", 0, 700, 7, true, "\u957f\u8ddd\u79bb\u7a7a\u95f4\u65c5\u884c\u7814\u7a76\u4e2d\u6700\u57fa\u672c\u7684\u7a7a\u95f4\u5f62\u6210\u7269\u8d28");
      this.setItem(11, "K\u7269\u8d28", 0, 800, 5, true, "\u4ece\u5916\u754c\u751f\u547d\u4f53\u4e2d\u53d1\u73b0\u7684\u77ff\u7269\u6027\u4ee3\u8c22\u7269\u8d28");
      this.setItem(12, "X\u5c04\u7ebf\u79fb\u50cf\u5242", 0, 1000, 1, true, "\u7528\u4e8e\u53cd\u7269\u8d28\u5f15\u64ce\u7814\u7a76\u4e2d\u7684\u7269\u8d28");
      this.setItem(13, "X-DRIVE", 0, 0, 1, false, "\u7528\u4e8e\u53cd\u7269\u8d28\u5f15\u64ce\u7684\u9ad8\u6d53\u5ea6\u53cd\u7269\u8d28");
      this.setItem(14, "\u5c0f\u578b\u8247", 0, 10000, 14, true, "\u7528\u4e8e\u77ff\u7269\u91c7\u96c6\u6216\u6218\u6597\u7684\u5c0f\u578b\u8247");
      this.setItem(15, "\u7275\u5f15\u81c2", 0, 10000, 20, true, "\u63d0\u9ad8\u91c7\u96c6\u901f\u5ea6");
      this.setItem(16, "\u5c0f\u71c3\u6599\u6876", 0, 5000, 7, true, "\u4f7f\u5c0f\u578b\u8247\u91c7\u96c6\u65f6\u95f4\u589e\u52a0\u4e00\u500d");
      this.setItem(17, "\u63d0\u70bc\u94a2\u88c5\u7532", 0, 10000, 0, true, "\u63d0\u70bc\u94a2\u505a\u6210\u7684\u88c5\u7532\u677f\uff0c\u53ef\u4ee5\u589e\u5f3a\u8230\u8239\u7684\u9632\u5fa1");
      this.setItem(18, "\u8247\u70ae\u589e\u5e45\u5668", 0, 500000, 150, true, "\u589e\u52a0\u8230\u70ae\u7684\u653b\u51fb\u529b");
      this.setItem(19, "\u5927\u71c3\u6599\u6876", 0, 25000, 30, true, "\u80fd\u63d0\u9ad8\u5927\u578b\u8230\u8247\u7684\u751f\u547d\u4e0a\u9650");
      this.setItem(20, "\u5f3a\u5316\u7275\u5f15\u81c2", 0, 42000, 115, true, "\u66f4\u9ad8\u6548\u7684\u63d0\u9ad8\u91c7\u96c6\u901f\u5ea6");
      this.setItem(21, "\u590d\u5408\u94a2\u88c5\u7532", 0, 20000, 0, true, "\u590d\u5408\u94a2\u505a\u6210\u7684\u88c5\u7532\uff0c\u9632\u5fa1\u66f4\u9ad8");
      this.setItem(22, "\u8d27\u7269\u50a8\u85cf\u95f4", 0, 120000, 100, true, "\u63d0\u9ad8\u8230\u8247\u7684\u8d27\u7269\u643a\u5e26\u91cf20\u5428");
      this.setItem(23, "\u65e0\u4eba\u63a2\u7d22\u673a", 10, 500, 14, true, "\u63a2\u7d22\u672a\u786e\u8ba4\u533a\u57df\u7684\u65e0\u4eba\u9a7e\u9a76\u4fa6\u6d4b\u673a");
      this.setItem(24, "\u5f00\u53d1\u673a\u5668\u4eba", 10, 500, 7, true, "\u7528\u4e8e\u5f00\u53d1\u7684\u673a\u5668\u4eba");
      this.setItem(25, "SUMA\u7684\u5e7c\u4f53", 0, 12000, 35, true, "\u5b87\u5b99\u751f\u7269\u7a00\u666e\u6d1b\u7684\u5e7c\u4f53");
      this.setItem(26, "\u5e0c\u814a\u795e\u8bdd\u4e66", 0, 0, 0, false, "\u8bb0\u8f7d\u6709\u91d1\u7f8a\u6bdb\u795e\u5316\u7684\u7ae5\u8bdd\u4e66");
      this.setItem(27, "\u52d2\u963f\u7684\u52cb\u7ae0", 0, 0, 0, false, "\u4e3a\u4e86\u611f\u8c22,\u52d2\u963f\u6e2f\u8d60\u9001\u7684\u7269\u54c1\uff0c\u53ef\u4ee5\u4f7f\u4fee\u7406\u8d39\u51cf\u534a");
      this.setItem(28, "\u901a\u884c\u95e8\u56fa\u5b9a\u5668", 0, 0, 100, false, "\u56fa\u5b9a\u901a\u5f80\u5f02\u6b21\u5143\u7a7a\u95f4\u5927\u95e8");
      this.setItem(29, "\u7a7a", 0, 0, 0, true, "");
      this.resetState();
      this.initResources();
      this.splashFrame = 0;
      // The thread starts repainting before full-screen mode is set and before running becomes
      // true.
      this.gameThread = new Thread(this);
      this.gameThread.start();
      this.setFullScreenMode(true);
      this.running = true;
   }

   public void hideNotify() {
      // running is set last in the constructor, so a hide arriving during construction neither
      // locks input nor stops music.
      if (this.running) {
         // keyLocked is static, so the pause state is shared by every instance of this canvas.
         keyLocked = true;
         this.stopMusic();
      }
   }

   public void showNotify() {
   }

   public byte[] intToBytes(int value) {
      byte[] bytes = new byte[4];
      // Big-endian split, most significant byte first: 300 gives {0, 0, 1, 44}. The arithmetic
      // shift can carry the sign into the high bits, but the cast to byte keeps only the low 8, so
      // negative values round-trip.
      bytes[0] = (byte) ((value & -16777216) >> 24);
      bytes[1] = (byte) ((value & 16711680) >> 16);
      // The char literal is promoted to the int mask 0xFF00.
      bytes[2] = (byte) ((value & '\uff00') >> 8);
      bytes[3] = (byte)(value & 255);
      return bytes;
   }

   public int bytesToInt(byte[] bytes) {
      // Each byte is sign-extended when promoted to int, so every shifted term is masked back to
      // its own 8 bits; without "& 255" a last byte of -1 would set all 32 bits. This is the
      // inverse of intToBytes and needs at least four bytes, or indexing throws.
      return bytes[0] << 24 & -16777216
         | bytes[1] << 16 & 16711680
         | bytes[2] << 8 & '\uff00'
         | bytes[3] & 255;
   }

   public void paint(Graphics g) {
      // Drawing goes straight to the Graphics passed in by the platform from the first paint on;
      // the offscreen Graphics set in the constructor is replaced here.
      this.graphics = g;
      // While keyLocked is set, no drawing or update of any screen state runs; only the pause
      // screen below is shown.
      if (!keyLocked) {
         // The char literal compares as 65535, so a keyDelay of 65535 or more is never counted down
         // and stays put. Smaller positive values fall by one per painted frame until they reach
         // 0.
         if (this.keyDelay > 0 && this.keyDelay < '\uffff') {
            this.keyDelay--;
         }

         // States 4, 5 and 8 have no case, so for them only the bottom strip is drawn.
         switch (this.screenState) {
            case 0:
               this.drawSplash();
               break;
            case 1:
               this.drawMenuScreen();
               break;
            case 2:
               this.drawScene();
               break;
            case 3:
               this.drawShipScreen();
               break;
            case 6:
               this.drawBattleScreen();
               break;
            case 7:
               this.drawMiningScreen();
               break;
            case 9:
               this.drawStationScreen();
               break;
            case 10:
               this.drawTravelScreen();
               break;
            case 11:
               this.drawEndingScreen();
         }

         // Blacks out the bottom two rows (218 and 219) of the 220-pixel screen after every screen
         // state has drawn.
         this.graphics.setColor(0);
         this.graphics.fillRect(0, 218, this.width, 2);
         // While a message is up, the per-state updates, turn stepping and taskStatusTimer countdown are
         // all skipped. Only the frame counter advances, and music is restarted when loopMusic is
         // set and musicPlaying is not.
         if (this.pauseMenuState > 0) {
            this.drawPauseMenu();
            this.frameCounter++;
            if (!this.musicPlaying && this.loopMusic) {
               this.playMusic(this.musicId, true);
            }
         } else {
            switch (this.screenState) {
               case 0:
                  if (this.splashFrame == -1) {
                     this.updateTitleFade();
                  }
                  break;
               case 1:
                  this.updateMainMenu();
                  break;
               case 2:
                  this.updateStoryScene();
                  break;
               case 3:
                  this.updateShipScreen();
                  break;
               case 6:
                  this.updateBattle();
                  this.updateSprites();
                  break;
               case 7:
                  this.updateMining();
                  this.updateSprites();
                  break;
               case 9:
                  this.updateStation();
                  break;
               case 10:
                  this.updateTravel();
                  break;
               case 11:
                  this.updateEnding();
            }

            if (this.actionPending != 0) {
               this.drawMessageDialog();
            }

            if (this.taskStatusTimer > 0) {
               this.drawTaskStatus();
               this.taskStatusTimer--;
            }

            // A turn step runs only while the turn's phase, turnPhase, is below 6 (done), and
            // only after the task status countdown has reached 0 and no action is pending.
            if (this.turnPhase < 6 && this.taskStatusTimer == 0 && this.actionPending == 0) {
               this.stepTurn();
            }

            this.frameCounter++;
            // Only this update path wraps the counter, after it reaches 1025, back to 0.
            if (this.frameCounter == 1025) {
               this.frameCounter = 0;
            }
         }
      } else {
         this.graphics.setColor(0);
         this.graphics.fillRect(0, 0, this.width, this.height);
         this.graphics.setColor(16777215);
         // Anchor 16 | 1 is TOP | HCENTER, centring the text horizontally at mid-screen; 32 | 4
         // below is BOTTOM | LEFT, pinning the second label to the lower-left corner.
         this.graphics.drawString("暂  停", this.width >> 1, this.height >> 1, 16 | 1);
         this.graphics.drawString("继续", 0, this.height, 32 | 4);
      }
   }

   public void run() {
      // keyLocked is read once, when the thread starts; if it is already set, the thread ends at
      // once and no repaint loop runs.
      if (!keyLocked) {
         try {
            while(true) {
               this.repaint();
               // One repaint every 75 ms, about 13 frames per second, and paint also advances game
               // state, so this interval sets the game speed. Any exception, including an
               // interrupt, ends the loop for good.
               Thread.sleep(75L);
            }
         } catch (Exception e) {
         }
      }
   }


  /**
   * 舞台布置设定
   *
   * @param  centerPattern 中央图案模式
   * @param  bottomPattern 底部行模式
   */
  public void generateBoardTiles(int centerPattern, int bottomPattern) {
    // 清空方格
    for (int i = 0; i < 7; i++) {
      for (int j = 0; j < 6; j++) {
        this.board[i][j] = 0;
      }
    }

    // 随机放置 7 个方块
    for (int i = 0; i < 7; i++) {
      int row = randomBetween(0, 6);
      int col = randomBetween(0, 5);

      if (this.board[row][col] == 0) {
        this.board[row][col] = (byte) randomBetween(11, 14);
      } else {
        i--;
      }
    }

    // Center patterns overwrite the random blocks. Case 1 clears four cells and case 5 refills
    // every used cell. Case 4 and other values leave the random layout as it is.
    switch (centerPattern) {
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
          for (int j = 0; j < 6; j++) {
            this.board[k][j] = (byte) randomBetween(11, 14);
          }
        }
        break;

      default:
    }

    // Bottom rows are written last, so they override any center pattern. Values other than 0 and
    // 1, such as the 3 passed from initMining, keep the bottom rows unchanged.
    switch (bottomPattern) {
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

    this.knownAreaCount = 4;
    this.heliumDelivered = 0;
    this.moscoviumOreSold = 0;
    this.roundNumber = 1;
    // Clears areaStatus from index 4 through 49 and keeps the first four entries. knownAreaCount starts
    // at 4 and marks the first free cell.
    for (this.loopIndex = this.knownAreaCount; this.loopIndex < 50; this.loopIndex++) {
      this.areaStatus[this.loopIndex] = 0;
    }

    for (this.loopIndex = 0; this.loopIndex < 10; this.loopIndex++) {
      this.flags2[this.loopIndex] = false;
    }
    // loopIndex is shared with other methods, so it is reset after each loop.
    this.loopIndex = 0;

    this.storyStages = new byte[15];
    this.areaIndex = 0;
    this.inventory[14] = 10;

    this.hullPoints = 1000;
    this.fuelLeft = 100;
    this.maxHullPoints = 1000;
    this.maxFuel = 100;
    this.gold = 100000;
    this.cargoWeight = 0;
    this.cargoCapacity = 1000;

    this.infamy = 0;
    this.goodwill = 0;
    this.valor = 0;

    this.techLevel = 1;

    this.battleLevel = 1;

    // Only entries 0 to 12 are cleared. Entry 13 is kept and entry 14 was set to 10 above.
    for (this.loopIndex = 0; this.loopIndex < 13; this.loopIndex++) {
      this.inventory[this.loopIndex] = 0;
    }
    this.loopIndex = 0;

    this.state = 0;
    this.counter = 0;
    this.frameCounter = 0;
    this.dialogScroll = 0;
    this.taskStatusTimer = 0;
    this.animTick = 0;

    this.frame = 9;

    this.turnPhase = 7;

    this.exploreRoundsLeft = 0;
    this.dronesSent = 0;
    this.developRoundsLeft = 0;
    this.developedAreaIndex = 0;

    this.refineRoundsLeft = 0;
    this.refineItemIndex = 0;
    this.refineAmount = 0;

    this.craftsSent = 1;
  }

  /**
   * 按当前 state 加载背景图像并布置舞台
   */
  public void enterStoryScene() {
    this.keyDelay = 2;
    this.taskStatusTimer = 0;

    try {
      if (this.images[6] == null) {
        this.images[6] = Image.createImage("/rsc/t0.png");
      }
    } catch (IOException e) {
    }

    stopMusic();

    this.counter = 0;
    this.musicId = 2;
    this.loopMusic = true;

    // These states play music 11. All other states keep music 2.
    if ((this.state == 14) || (this.state == 15) || (this.state == 6) ||
        (this.state == 20) || (this.state == 23) || (this.state == 24)) {
      this.musicId = 11;
    }

    switch (this.state) {
      case 0:
        this.vars[1] = this.width;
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
        generateBoardTiles(0, 1);
        break;

      case 1:
      case 8:
      case 13:
      case 22:
        cacheImage(68, "m6");
        cacheImage(44, "c6");
        cacheImage(46, "c1");
        generateBoardTiles(0, 0);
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
        generateBoardTiles(0, 1);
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
        generateBoardTiles(0, 1);
        break;

      case 6:
      case 12:
      case 18:
        cacheImage(68, "m6");
        cacheImage(44, "c6");
        cacheImage(49, "c3");
        generateBoardTiles(0, 1);

        // Only state 18 seeds these values, even though it shares images with states 6 and 12.
        if (this.state == 18) {
          this.actionPending = 63;
          this.vars[3] = 300000;
          this.dialogScroll = 0;
        }
        break;

      case 16:
        cacheImage(68, "n1");
        cacheImage(44, "c6");
        cacheImage(49, "c3");
        generateBoardTiles(0, 1);
        break;

      case 21:
        cacheImage(68, "m6");
        cacheImage(50, "c2");
        cacheImage(49, "c3");
        generateBoardTiles(0, 1);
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
    String packName = null;
    // z/c/p -> XX.zxz; e/m/n/t -> XY.zxz; s -> XS.zxz
    if (!name.substring(0, 1).equals("z") && !name.substring(0, 1).equals("c")
        && !name.substring(0, 1).equals("p")) {
      if (!name.substring(0, 1).equals("e") && !name.substring(0, 1).equals("m")
          && !name.substring(0, 1).equals("n") && !name.substring(0, 1).equals("t")) {
        if (name.substring(0, 1).equals("s")) {
          packName = "XS";
        }
      } else {
        packName = "XY";
      }
    } else {
      packName = "XX";
    }
    int hitIndex = 0;
    byte[] data = null;
    int offset = 0;
    int fileSize = 0;
    InputStream is = getClass().getResourceAsStream("/rsc/" + packName + ".zxz");

    try {
      // available() and a single read may each give less than the pack holds, so it is read to
      // its end.
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      byte[] buffer = new byte[1024];
      for (int n = is.read(buffer); n != -1; n = is.read(buffer)) {
        out.write(buffer, 0, n);
      }
      data = out.toByteArray();
      is.close();
      // 释放内存
      System.gc();
    } catch (IOException e) {
    }
    // 索引区长度
    int indexLength = (data[1] << 8 & 0xFF00) | (data[2] & 0xFF);
    char[] nameChars = name.toCharArray();
    int nameLength = nameChars.length;

    // 在索引区中查找名称, 名称前存放偏移和长度
    for (int pos = 0; pos < indexLength; pos++) {
      if (data[pos] == (byte) nameChars[hitIndex]) {
        hitIndex++;
        if (hitIndex >= nameLength) {
          offset = (data[pos - 6 - nameLength + 1] << 8 & 0xFF00) | (data[pos - 5 - nameLength + 1] & 0xFF);
          fileSize = (data[pos - 4 - nameLength + 1] << 8 & 0xFF00) | (data[pos - 3 - nameLength + 1] & 0xFF);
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
    this.splashFrame = -1;
  }

  public void enterShipScreen() {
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
    this.dialogScroll = 0;
    this.screenState = 3;
  }

  public void initMining() {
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

    this.state = S_LAST;
    this.counter = 1;

    // These two entries are cleared again by the loop over vars 0 to 19 below.
    this.vars[1] = 1;
    this.vars[3] = 2;

    initSpritePool();
    this.objectType = new int[7];
    this.objectVariant = new int[7];
    this.objectX = new int[7];
    this.objectY = new int[7];
    this.objectVelX = new int[7];
    this.objectVelY = new int[7];
    this.objectWidth = new int[7];
    this.objectHeight = new int[7];
    this.objectMass = new int[7];

    for (this.loopIndex = 0; this.loopIndex < 7; this.loopIndex++) {
      this.objectType[this.loopIndex] = 0;
    }
    for (this.loopIndex = 0; this.loopIndex < 20; this.loopIndex++) {
      this.vars[this.loopIndex] = 0;
    }
    for (this.loopIndex = 0; this.loopIndex < 4; this.loopIndex++) {
      this.minedOre[this.loopIndex] = 0;
    }

    this.fuelGauges[0] = 100;
    // Each level with a stocked inventory[16] uses one unit to start fuelGauges[1] at 100.
    if (this.inventory[16] > 0) {
      this.fuelGauges[1] = 100;
      this.inventory[16]--;
    } else {
      this.fuelGauges[1] = 0;
    }

    this.dialogScroll = 0;
    this.vars[39] = 0;
    this.vars[42] = 0;
    this.vars[41] = 0;
    this.vars[43] = 0;

    // 生成 3~6 个敌人
    for (int i = 0; i < randomBetween(3, 6); i++) {
      spawnFloatingObjects();

      // 未生成则重试
      if (this.objectType[i] == 0) {
        i--;
        continue;
      }

      this.objectX[i] = (20 + randomBetween(0, 78));
      this.objectVelX[i] = 0;

      // Each enemy is placed either above or below a band around centerY.
      if (randomBetween(0, 1) == 0) {
        this.objectY[i] = randomBetween(40, this.centerY - 20);
      } else {
        this.objectY[i] = randomBetween(this.centerY + 40, this.height - 10);
      }

    }

    if (randomBetween(0, 1) == 0) {
      generateBoardTiles(randomBetween(0, 5), randomBetween(0, 1));
    } else {
      generateBoardTiles(randomBetween(0, 5), 3);
    }
  }

  public void enterStation() {
    this.images[9] = loadImage("n0");
    this.images[39] = loadImage("n1");
    this.images[40] = loadImage("n2");
    this.images[41] = loadImage("c3");

    stopMusic();

    // This special stage runs once. storyStages[6] goes from 0 to 1 here and from 1 to 2 in the next
    // branch.
    if ((this.storyStages[4] != 1) && (this.storyStages[6] == 0) && (this.knownAreaCount < 40) &&
        (this.areaIndex == 18)) {
      this.state = 12;
      releaseStationImages();
      enterStoryScene();
      this.storyStages[6] = 1;

      return;
    }

    if ((this.storyStages[6] == 1) && (this.areaIndex == 12)) {
      this.state = 18;

      // The cursor moves up to 5 steps and never past 49. Each cell it passes gets type 1. When it
      // lands on a multiple of 6, it also marks that cell as type 4 and skips it. For example,
      // from 10: cells 10 and 11 get 1, cell 12 gets 4 and the cursor ends at 13.
      for (this.loopIndex = 0; this.loopIndex < 5; this.loopIndex++) {
        if (this.knownAreaCount == 49) {
          break;
        }
        this.knownAreaCount += 1;
        this.areaStatus[(this.knownAreaCount - 1)] = 1;

        if (this.knownAreaCount % 6 == 0) {
          this.knownAreaCount += 1;
          this.areaStatus[(this.knownAreaCount - 1)] = 4;
        }
      }

      releaseStationImages();
      enterStoryScene();
      this.storyStages[6] = 2;
      this.inventory[28] = 0;

      return;
    }

    this.state = 5;
    this.counter = 1;
    this.dialogScroll = 0;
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

  public void enterTravelScreen() {
    this.images[0] = loadImage("n3");
    this.images[67] = loadImage("s2");
    this.images[10] = loadImage("e6");

    this.images[51] = loadImage("s1");
    this.loopMusic = false;
    this.screenState = 10;
  }

  public void loadBattleMapImages() {
    this.images[2] = loadImage("n7");
    this.images[25] = loadImage("n5");
    this.images[26] = loadImage("n6");
    this.images[51] = loadImage("s1");
    this.images[59] = loadImage("s3");
    this.images[65] = loadImage("s9");
    this.images[67] = loadImage("s2");

    // The images depend on the encounterCode group. Code 30 and codes above 37 load only the common
    // panel images.
    switch (this.encounterCode) {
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

  public void loadCombatImages() {
    cacheImage(0, "n3");
    this.images[28] = loadImage("n4");
    this.images[51] = loadImage("s1");
    this.images[67] = loadImage("s2");
    this.images[68] = loadImage("c7");
    this.images[65] = loadImage("s9");
    switch (this.encounterCode) {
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
        // enemyType is indexed by vars[22], so vars[22] must be a valid index into enemyType.
        if (this.enemyType[this.vars[22]] == 0) {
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
        // Code 31 loads p0 and c5 only when enemyType[vars[22]] is 3. Otherwise it loads s4.
        if (this.enemyType[this.vars[22]] == 3) {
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

    // Empties the story board of the 7x6 tile screens before a battle takes over the screen.
    public void clearBoard() {
        for (loopIndex = 0; loopIndex < 8; loopIndex++) {
            for (innerIndex = 0; innerIndex < 6; innerIndex++) {
                board[loopIndex][innerIndex] = 0;
            }
        }
    }

    public void startBattle() {
        previousBattleLevel = battleLevel;
        this.loadBattleMapImages();
        this.clearBoard();
        this.grid = new int[16][16];
        this.cellMarks = new int[16][16];
        this.distance = new int[16][16];
        this.fleetType = new int[UNITS_PER_SIDE];
        this.hitPoints = new int[UNITS_PER_SIDE];
        this.maxHitPoints = new int[UNITS_PER_SIDE];
        this.posX = new int[UNITS_PER_SIDE];
        this.posY = new int[UNITS_PER_SIDE];
        this.fleetEnergy = new int[UNITS_PER_SIDE];
        this.fleetAttack = new int[UNITS_PER_SIDE];
        this.fleetDefense = new int[UNITS_PER_SIDE];
        this.fleetStatus = new int[UNITS_PER_SIDE];
        this.fleetMoveRange = new int[UNITS_PER_SIDE];
        this.fleetRange = new int[UNITS_PER_SIDE];
        this.enemyType = new int[UNITS_PER_SIDE];
        this.enemyHitPoints = new int[UNITS_PER_SIDE];
        this.enemyMaxHitPoints = new int[UNITS_PER_SIDE];
        this.enemyPosX = new int[UNITS_PER_SIDE];
        this.enemyPosY = new int[UNITS_PER_SIDE];
        this.enemyEnergy = new int[UNITS_PER_SIDE];
        this.enemyAttack = new int[UNITS_PER_SIDE];
        this.enemyDefense = new int[UNITS_PER_SIDE];
        this.enemyStatus = new int[UNITS_PER_SIDE];
        this.enemyMoveRange = new int[UNITS_PER_SIDE];
        this.enemyRange = new int[UNITS_PER_SIDE];
        initSpritePool();
        loopIndex = 0;
        while (loopIndex < 16) {
            innerIndex = 0;
            while (innerIndex < 16) {
                this.grid[loopIndex][innerIndex] = 0;
                this.cellMarks[loopIndex][innerIndex] = 0;
                this.distance[loopIndex][innerIndex] = 0;
                ++innerIndex;
            }
            ++loopIndex;
        }
        this.pathMoves = new int[20];
        // Each layer is 12 rows by 9 columns, matching the loop bounds below.
        this.mapLayers = new int[3][12][9];
        loopIndex = 0;
        while (loopIndex < 12) {
            innerIndex = 0;
            while (innerIndex < 9) {
                this.mapLayers[0][loopIndex][innerIndex] = 0;
                // Layer 1 starts at -1 while layers 0 and 2 start at 0.
                this.mapLayers[1][loopIndex][innerIndex] = -1;
                this.mapLayers[2][loopIndex][innerIndex] = 0;
                ++innerIndex;
            }
            ++loopIndex;
        }
        this.groundTiles = new byte[][]{{1, 1, 7, 7, 0}, {7, 1, 0, 7, 0}, {0, 2, 7, 0, 0}, {0, 7, 0, 7, 0}, {0, 4, 5, 4, 0}, {0, 5, 0, 4, 0}, {7, 6, 4, 0, 4}, {6, 5, 1, 1, 0}, {5, 7, 0, 7, 3}, {1, 7, 1, 6, 1}, {0, 6, 0, 0, 0}, {0, 0, 2, 0, 0}};
        loopIndex = 0;
        while (loopIndex < UNITS_PER_SIDE) {
            this.enemyStatus[loopIndex] = 0;
            this.fleetStatus[loopIndex] = 0;
            ++loopIndex;
        }
        this.musicId = 1;
        this.loopMusic = true;
        // Each group of five codes uses one unit type, and the offset turns the code into a count
        // of 1 to 5. For example code 12 gives 12 - 9 = 3 units of type 4 in slots 0 to 2. This
        // keeps every loop inside the five-slot arrays. Codes 30 and above 37 start no units here.
        switch (this.encounterCode) {
        case 0: // '\0'
        case 1: // '\001'
        case 2: // '\002'
        case 3: // '\003'
        case 4: // '\004'
            loopIndex = 0;
            while (loopIndex < this.encounterCode + 1) {
                // Each unit in this group rolls its own type, so one wave can mix types 2 and 3.
                if (this.randomBetween(0, 10) > 8) {
                    this.initUnit(loopIndex, 3);
                } else {
                    this.initUnit(loopIndex, 2);
                }
                this.enemyStatus[loopIndex] = 1;
                ++loopIndex;
            }
            break;
        case 5: // '\005'
        case 6: // '\006'
        case 7: // '\007'
        case 8: // '\b'
        case 9: // '\t'
            loopIndex = 0;
            // Only in this group does vars[0] equal to 1 call startEnemyPhase inside the switch; the
            // later check calls it again.
            while (loopIndex < this.encounterCode - 4) {
                this.initUnit(loopIndex, 3);
                this.enemyStatus[loopIndex] = 1;
                ++loopIndex;
            }
            if (this.vars[0] == 1) {
                this.startEnemyPhase();
            }
            break;
        case 10: // '\n'
        case 11: // '\013'
        case 12: // '\f'
        case 13: // '\r'
        case 14: // '\016'
            loopIndex = 0;
            while (loopIndex < this.encounterCode - 9) {
                this.initUnit(loopIndex, 4);
                this.enemyStatus[loopIndex] = 1;
                ++loopIndex;
            }
            break;
        case 15: // '\017'
        case 16: // '\020'
        case 17: // '\021'
        case 18: // '\022'
        case 19: // '\023'
            loopIndex = 0;
            while (loopIndex < this.encounterCode - 14) {
                this.initUnit(loopIndex, 6);
                this.enemyStatus[loopIndex] = 1;
                ++loopIndex;
            }
            break;
        case 20: // '\024'
        case 21: // '\025'
        case 22: // '\026'
        case 23: // '\027'
        case 24: // '\030'
            loopIndex = 0;
            while (loopIndex < this.encounterCode - 19) {
                this.initUnit(loopIndex, 7);
                this.enemyStatus[loopIndex] = 1;
                ++loopIndex;
            }
            break;
        case 25: // '\031'
            this.initUnit(0, 5);
            this.enemyStatus[0] = 1;
            break;
        case 26: // '\032'
            this.initUnit(0, 5);
            this.enemyMoveRange[0] = 4;
            this.enemyRange[0] = 3;
            this.enemyStatus[0] = 1;
            break;
        case 27: // '\033'
            this.musicId = 11;
            loopIndex = 0;
            while (loopIndex < 3) {
                this.initUnit(loopIndex, 4);
                this.enemyStatus[loopIndex] = 1;
                ++loopIndex;
            }
            break;
        case 28: // '\034'
            this.musicId = 11;
            loopIndex = 0;
            while (loopIndex < UNITS_PER_SIDE) {
                this.initUnit(loopIndex, 6);
                this.enemyStatus[loopIndex] = 1;
                ++loopIndex;
            }
            // With storyStages[9] set, all five units of this wave get raised enemyHitPoints, enemyMoveRange,
            // enemyAttack and enemyDefense.
            if (this.storyStages[9] == 1) {
                loopIndex = 0;
                while (loopIndex < UNITS_PER_SIDE) {
                    this.enemyHitPoints[loopIndex] += 2000;
                    this.enemyMoveRange[loopIndex]++;
                    this.enemyAttack[loopIndex] += 250;
                    this.enemyDefense[loopIndex] += 190;
                    ++loopIndex;
                }
            }
            break;
        case 29: // '\035'
            this.musicId = 11;
            this.initUnit(0, 7);
            this.enemyStatus[0] = 1;
            this.enemyPosX[0] = 3;
            this.enemyPosY[0] = 9;
            break;
        case 31: // '\037'
            this.initUnit(1, 2);
            this.enemyStatus[0] = 1;
            this.enemyPosX[0] = 4;
            this.enemyPosY[0] = 10;
            this.initUnit(0, 7);
            this.enemyStatus[1] = 1;
            this.enemyPosX[1] = 10;
            this.enemyPosY[1] = 5;
            break;
        case 32: // ' '
            loopIndex = 0;
            while (loopIndex < UNITS_PER_SIDE) {
                this.initUnit(loopIndex, 3);
                // These waves mark units with flag 2 rather than 1.
                this.enemyStatus[loopIndex] = 2;
                ++loopIndex;
            }
            break;
        case 33: // '!'
        case 34: // '"'
        case 35: // '#'
        case 36: // '$'
        case 37: // '%'
            loopIndex = 0;
            while (loopIndex < this.encounterCode - 32) {
                this.initUnit(loopIndex, 3);
                this.enemyStatus[loopIndex] = 2;
                ++loopIndex;
            }
            break;
        }
        // Slot 0 copies attack, defense, hullPoints and maxHullPoints as they stand after recalculateStats,
        // so this call must come first.
        this.recalculateStats();
        this.fleetType[0] = 0;
        this.posX[0] = 8;
        this.posY[0] = 10;
        this.fleetEnergy[0] = 100;
        this.fleetStatus[0] = 2;
        this.fleetMoveRange[0] = 4;
        this.fleetRange[0] = 1;
        this.fleetAttack[0] = this.attack;
        this.fleetDefense[0] = this.defense;
        this.hitPoints[0] = this.hullPoints;
        this.maxHitPoints[0] = this.maxHullPoints;
        // Picks one of four layouts. Only slots whose column and row are both still 0 get a layout
        // default, so positions set above, as in codes 29 and 31, are kept. These values index the
        // 16 by 16 grid, so they are never negative and a sum of 0 means both are 0.
        switch (this.randomBetween(0, 3)) {
        case 0: // '\0'
            if (this.enemyPosX[0] + this.enemyPosY[0] == 0) {
                this.enemyPosX[0] = 8;
                this.enemyPosY[0] = 4;
            }
            if (this.enemyPosX[1] + this.enemyPosY[1] == 0) {
                this.enemyPosX[1] = 4;
                this.enemyPosY[1] = 8;
            }
            if (this.enemyPosX[2] + this.enemyPosY[2] == 0) {
                this.enemyPosX[2] = 6;
                this.enemyPosY[2] = 6;
            }
            if (this.enemyPosX[3] + this.enemyPosY[3] == 0) {
                this.enemyPosX[3] = 10;
                this.enemyPosY[3] = 3;
            }
            if (this.enemyPosX[4] + this.enemyPosY[4] == 0) {
                this.enemyPosX[4] = 4;
                this.enemyPosY[4] = 10;
            }
            // Each layout also moves the player start. If the roll falls outside 0 to 3, the start
            // set just above stays.
            this.posX[0] = 8;
            this.posY[0] = 10;
            break;
        case 1: // '\001'
            if (this.enemyPosX[4] + this.enemyPosY[4] == 0) {
                this.enemyPosX[4] = 8;
                this.enemyPosY[4] = 4;
            }
            if (this.enemyPosX[3] + this.enemyPosY[3] == 0) {
                this.enemyPosX[3] = 4;
                this.enemyPosY[3] = 8;
            }
            if (this.enemyPosX[2] + this.enemyPosY[2] == 0) {
                this.enemyPosX[2] = 6;
                this.enemyPosY[2] = 6;
            }
            if (this.enemyPosX[1] + this.enemyPosY[1] == 0) {
                this.enemyPosX[1] = 10;
                this.enemyPosY[1] = 3;
            }
            if (this.enemyPosX[0] + this.enemyPosY[0] == 0) {
                this.enemyPosX[0] = 4;
                this.enemyPosY[0] = 10;
            }
            this.posX[0] = 8;
            this.posY[0] = 10;
            break;
        case 2: // '\002'
            if (this.enemyPosX[0] + this.enemyPosY[0] == 0) {
                this.enemyPosX[0] = 4;
                this.enemyPosY[0] = 10;
            }
            if (this.enemyPosX[1] + this.enemyPosY[1] == 0) {
                this.enemyPosX[1] = 2;
                this.enemyPosY[1] = 10;
            }
            if (this.enemyPosX[2] + this.enemyPosY[2] == 0) {
                this.enemyPosX[2] = 4;
                this.enemyPosY[2] = 12;
            }
            if (this.enemyPosX[3] + this.enemyPosY[3] == 0) {
                this.enemyPosX[3] = 4;
                this.enemyPosY[3] = 13;
            }
            if (this.enemyPosX[4] + this.enemyPosY[4] == 0) {
                this.enemyPosX[4] = 1;
                this.enemyPosY[4] = 10;
            }
            this.posX[0] = 11;
            this.posY[0] = 4;
            break;
        case 3: // '\003'
            if (this.enemyPosX[0] + this.enemyPosY[0] == 0) {
                this.enemyPosX[0] = 4;
                this.enemyPosY[0] = 12;
            }
            if (this.enemyPosX[1] + this.enemyPosY[1] == 0) {
                this.enemyPosX[1] = 7;
                this.enemyPosY[1] = 11;
            }
            if (this.enemyPosX[2] + this.enemyPosY[2] == 0) {
                this.enemyPosX[2] = 6;
                this.enemyPosY[2] = 5;
            }
            if (this.enemyPosX[3] + this.enemyPosY[3] == 0) {
                this.enemyPosX[3] = 11;
                this.enemyPosY[3] = 7;
            }
            if (this.enemyPosX[4] + this.enemyPosY[4] == 0) {
                this.enemyPosX[4] = 11;
                this.enemyPosY[4] = 2;
            }
            this.posX[0] = 8;
            this.posY[0] = 7;
            break;
        }
        // Slot 0 is always active, whatever the code switch set.
        this.enemyStatus[0] = 1;
        loopIndex = 0;
        // Unit cells are written before fleet cells, so a fleet standing on a unit's cell
        // overwrites it in the grid. All coordinates must lie in 0 to 15.
        while (loopIndex < UNITS_PER_SIDE) {
            if (this.enemyStatus[loopIndex] != 0) {
                // With vars[0] equal to 1, every placed unit switches to flag 2; with vars[0]
                // equal to 0, every fleet's fleetStatus is set to 2.
                if (this.vars[0] == 1) {
                    this.enemyStatus[loopIndex] = 2;
                }
                this.grid[this.enemyPosY[loopIndex]][this.enemyPosX[loopIndex]] = this.enemyType[loopIndex];
            }
            if (this.fleetStatus[loopIndex] != 0) {
                if (this.vars[0] == 0) {
                    this.fleetStatus[loopIndex] = 2;
                }
                this.grid[this.posY[loopIndex]][this.posX[loopIndex]] = this.fleetType[loopIndex];
            }
            ++loopIndex;
        }
        if (this.vars[0] == 1) {
            this.startEnemyPhase();
        }
        // Slots 1 to 4 are reinitialised with type 1 only after the grid placement above has used
        // their earlier values.
        loopIndex = 1;
        while (loopIndex < UNITS_PER_SIDE) {
            this.initUnit(loopIndex, 1);
            ++loopIndex;
        }
        // vars[1] and vars[2] keep the player's start cell after the layout roll.
        this.vars[1] = this.posX[0];
        this.vars[2] = this.posY[0];
        this.vars[30] = 0;
        this.state = 18;
        this.vars[35] = 0;
        // loadCombatImages reads enemyType[vars[22]], so it runs once the enemy slots are filled, for
        // slot 0.
        this.vars[22] = 0;
        this.loadCombatImages();
        this.vars[22] = 14;
        this.screenState = 6;
        this.rebuildBattleMap();
        this.clearRangeMarks();
    }

    // Loads the image into the slot, dropping any image held there first
    public void cacheImage(final int index, final String path) {
        // If the slot is already filled it is emptied and the call repeats, so recursion goes one
        // level deep at most. The images array must already be allocated and index must be inside
        // it.
        if (GameCanvas.images[index] == null) {
            GameCanvas.images[index] = this.loadImage(path);
        } else {
            GameCanvas.images[index] = null;
            this.cacheImage(index, path);
        }
    }

    // Returns 0 on a failed chance roll; otherwise at least 10, doubled on a rare roll
    int calcDamage(final int total, final int current, final int ownLevel, final int otherLevel, final int chance, final int base) {
        int amount = 0;
        int result = 0;
        int bonus = 0;
        // A zero roll fails the reward, except that a chance of 100 never fails whatever the roll
        // returns.
        if (this.randomBetween(0, 100 - chance) == 0 && chance != 100) {
            return 0;
        }
        if (ownLevel == otherLevel) {
            // Worked example: total 100, current 40, equal levels, base 60 gives 20 - 13 + 33 =
            // 40; the bonus is 40 * 60 / 100 = 24, so the reward is 64, or 128 on the rare roll.
            amount = base / 3 - current / 3 + total / 3;
        } else if (ownLevel > otherLevel) {
            amount = base / 2 - current / 3 + total / 2;
        } else {
            amount = base / 4 - current / 2 + total / 3;
        }
        // total must not be zero, or this integer division throws ArithmeticException. The bonus
        // scales with how far current is below total, and is clamped to 0 once current exceeds
        // total.
        bonus = amount * (total - current) / total;
        if (bonus < 0) {
            bonus = 0;
        }
        // amount keeps the summed value, so the rare roll doubles base plus bonus.
        result = (amount += bonus);
        if (this.randomBetween(0, 99) <= 3) {
            result = amount * 2;
        }
        // A negative result becomes 1 while 0 to 9 become 10, so after a passed roll the reward is
        // never 0.
        if (result < 0) {
            result = 1;
        } else if (result < 10) {
            result = 10;
        }
        return result;
    }


  public void updateBattle() {



      // Rebuilds grid and the draw layers from the unit arrays before any state runs, so cells
      // cleared by a move come back for units still present.
      rebuildBattleMap();


      switch (state)
      {


              // These states only keep the looping music running while it is not playing.
              case 0:
              case 1:
              case 2:
              case 3:
              case 4:
              case 5:
              case 6:
              case 7:
              case 11:
              case 12:
                  if ((!musicPlaying)&&(loopMusic)) {
                      playMusic(musicId,true);
                  }
                  break;
              case 8:
                  // Lifts the unit off both grids before stepping. It is put back below only if
                  // its new cell is empty.
                  grid[posY[vars[3]]][posX[vars[3]]] = 0;
                  cellMarks[posY[vars[3]]][posX[vars[3]]] = 0;
                  // Path codes: 0 left, 1 down, 2 up, 3 right, 4 records the current cell in
                  // vars[8]/vars[9], and 5 ends the path.
                  switch (pathMoves[vars[7]])
                  {
                    case 0:
                      posX[vars[3]]--;
                      vars[7]++;

                      break;
                    case 2:
                      posY[vars[3]]--;
                      vars[7]++;

                      break;
                    case 1:
                      posY[vars[3]]++;
                      vars[7]++;

                      break;
                    case 3:
                      posX[vars[3]]++;
                      vars[7]++;

                      break;
                    case 4:
                      vars[8] = posX[vars[3]];
                      vars[9] = posY[vars[3]];
                      vars[7]++;

                      break;
                    case 5:
                      vars[7]--;
                      // Sets the facing shown after the path ends: the previous path code, or
                      // pathMoves[3] once the index is 4 or more.
                      if (vars[7] < 4) {
                        mapLayers[2][getTileGroup(posY[vars[3]], posX[vars[3]])][getTileKind(posY[vars[3]], posX[vars[3]])] = pathMoves[(vars[7]-1)];
                      }
                      else {
                        mapLayers[2][getTileGroup(posY[vars[3]], posX[vars[3]])][getTileKind(posY[vars[3]], posX[vars[3]])] = pathMoves[3];
                      }

                      // A non-zero unit ending on unit 0's cell leads to state 19; any other
                      // ending leads to state 4.
                      if ((vars[3] != 0) && (posY[vars[3]] == posY[0]) && (posX[vars[3]] == posX[0])) {
                        state = 19;
                      }
                      else {
                        state = 4;
                      }

                      cellMarks[vars[9]][vars[8]] = 0;
                      break;
                  }



                  if (grid[posY[vars[3]]][posX[vars[3]]] == 0)
                  {
                    // Player-side units are written as index + 2, with cellMarks 1.
                    grid[posY[vars[3]]][posX[vars[3]]] = vars[3]+2;
                    cellMarks[posY[vars[3]]][posX[vars[3]]] = 1;
                  }

                  break;
              case 9:
                  // The combat animation is frozen while an action is pending.
                  if (actionPending == 1) {
                      break;
                  }
                  switch (counter)
                  {
                    case 0:
                    case 1:
                      // vars[13] and vars[15] are offsets within 32 that carry into the whole
                      // counts vars[12] and vars[14]. These phases move 16 per frame, phase 2
                      // moves 4 and phase 3 moves 2.
                      vars[13]-=16;
                      if (vars[13] < 0)
                      {
                        vars[13] = 16;
                        vars[12]--;
                      }
                      vars[15]+=16;
                      if (vars[15] >= 32)
                      {
                        vars[15] = 0;
                        vars[14]++;
                      }
                      vars[22]++;
                      if (vars[22] == 10) {
                        stopMusic();
                      }
                      // Phase 0 lasts 14 frames and phase 1 lasts 20. Damage is worked out once,
                      // at the end of phase 1.
                      if ((counter == 0) &&
                        (vars[22] >= 14))
                      {
                        vars[22] = 0;
                        counter = 1;
                        playMusic(5,false);
                      }
                      else if ((counter == 1) &&
                        (vars[22] >= 20))
                      {
                        vars[22] = 0;
                        counter = 2;

                        cacheImage(4,"e0");
                        cacheImage(5,"e1");
                        cacheImage(3,"e2");
                        cacheImage(2,"n7");

                        // Manhattan distance between the player-side unit (posX/posY) and the
                        // enemy-side unit (enemyPosX/enemyPosY). Each side deals damage only if this is
                        // within its own range; otherwise its damage slot keeps its earlier value,
                        // which state 13 zeroes before an enemy-started fight.
                        x = Math.abs(posX[vars[20]] - enemyPosX[vars[21]]) +
                        Math.abs(posY[vars[20]] - enemyPosY[vars[21]]);
                        if (x <= fleetRange[vars[20]]) {
                          vars[31] = calcDamage(
                            fleetAttack[vars[20]],
                            enemyDefense[vars[21]],
                            battleLevel,
                            areaIndex / 3,
                            fleetEnergy[vars[20]],
                            enemyMaxHitPoints[vars[21]]);

                          // The byte cast wraps, so a result above 127 turns negative and is
                          // floored to 0 below: 100 becomes 90, but 200 becomes -66 and then 0.
                          fleetEnergy[vars[20]] = ((byte) (fleetEnergy[vars[20]] -
                            10));
                          if (fleetEnergy[vars[20]] < 0)
                            fleetEnergy[vars[20]] = 0;
                          if (fleetType[vars[20]] == 1)
                            vars[31] =
                              ((hitPoints[vars[20]] + 99) / 100 * (vars[31] / 10));
                          // Only a negative result becomes 1; a zero stays zero.
                          if (vars[31] < 0) {
                            vars[31] = 1;
                          }
                        }
                        if (x <= enemyRange[vars[21]]) {
                          vars[32] = calcDamage(
                          enemyAttack[vars[21]],
                          fleetDefense[vars[20]],
                          areaIndex / 3,
                          battleLevel,
                          enemyEnergy[vars[21]],
                          maxHitPoints[vars[20]]);
                          // While storyStages[7] is 11, the enemy side deals no counter damage.
                          if(storyStages[7]==11){vars[32]=0;}
                          enemyEnergy[vars[21]] = ((byte) (enemyEnergy[vars[21]] -
                            10));
                          if (enemyEnergy[vars[21]] < 0)
                            enemyEnergy[vars[21]] = 0;
                          if (enemyType[vars[21]] == 1)
                            vars[32] =
                              ((enemyHitPoints[vars[21]] + 99) / 100 * (vars[32] / 10));
                          if (vars[32] < 0) {
                            vars[32] = 1;
                          }
                        }
                      }
                      break;
                    case 2:
                      vars[13]+=4;
                      if (vars[13] >= 32)
                      {
                        vars[13] = 0;
                        vars[12]++;
                      }
                      vars[15]-=4;
                      if (vars[15] < 0)
                      {
                        vars[15] = 28;
                        vars[14]--;
                      }
                      vars[22]++;
                      if (vars[22] == 6) {
                        playMusic(7,false);
                        vibrateDevice();
                      }
                      // After 20 frames the damage lands. Phase 4 follows unless a side is
                      // destroyed, in which case phase 3 runs first.
                      if (vars[22] >= 20)
                      {
                        counter = 4;
                        vars[22] = 0;

                        enemyHitPoints[vars[21]] -= vars[31];
                        hitPoints[vars[20]] -= vars[32];

                        // 450 damage gives vars[50] = 2.
                        vars[50] = (vars[31] / 200);
                        vars[51] = 0;
                        vars[31] = 0;
                        vars[32] = 0;

                        grantBattleReward();
                        if (hitPoints[vars[20]] <= 0)
                        {
                          hitPoints[vars[20]] = 0;
                          // The slots change meaning here: vars[31] held damage to the enemy side
                          // but 65535 now marks the player-side unit as destroyed, and vars[32] =
                          // 65535 marks the enemy side. Both may be set, and phase 3 tests for
                          // each.
                          vars[31] = 65535;
                          counter = 3;

                          actionPending = 0;
                        }
                        if (enemyHitPoints[vars[21]] <= 0)
                        {
                          enemyHitPoints[vars[21]] = 0;
                          vars[32] = 65535;
                          counter = 3;

                          actionPending = 0;
                        }
                      }
                      break;
                    case 3:
                      vars[13]-=2;
                      if (vars[13] < 0)
                      {
                        vars[13] = 30;
                        vars[12]--;
                      }
                      vars[15]+=2;
                      if (vars[15] >= 32)
                      {
                        vars[15] = 0;
                        vars[14]++;
                      }
                      vars[22]++;
                      if (vars[22] == 8) {
                        playMusic(8,false);
                        vibrateDevice();
                      }
                      if (vars[22] >= 20)
                      {
                        counter = 4;
                        vars[22] = 0;
                        if (vars[31] == 65535) {
                          fleetStatus[vars[20]] = 0;

                          grid[posY[vars[20]]][posX[vars[20]]] = 0;

                          // Losing unit 0 ends the battle through a 20-frame state 18 countdown.
                          // storyStages[2] picks exit step 4 or 3.
                          if (vars[20] == 0)
                          {
                            if (storyStages[2] == 1)
                            {
                              state = 18;
                              vars[35] = 4;
                              vars[22] = 20;
                            }
                            else {
                              state = 18;
                              vars[35] = 3;
                              vars[22] = 20;
                            }
                          }
                        }

                        if (vars[32] == 65535) {
                          enemyStatus[vars[21]] = 0;
                          grid[enemyPosY[vars[21]]][enemyPosX[vars[21]]] = 0;
                          // A kill reward comes from enemyMaxHitPoints: 350 gives vars[50] = 3 and
                          // vars[51] = 1400.
                          vars[50] = (enemyMaxHitPoints[vars[21]] / 100);
                          vars[51] = (enemyMaxHitPoints[vars[21]]*4);
                          grantBattleReward();
                          // Respawn the defeated enemy at the first free spawn point
                          if (((storyStages[4] >= 2)) && (storyStages[4] < 16))
                          {
                            // storyStages[4] counts respawns, and none are made once it reaches 16. With
                            // areaIndex 12 and a roll of 3 this gives 700 + 2 + 90 = 792. areaIndex/6 is
                            // added unscaled here but times 10 for attack and defense, which come
                            // to 45 and 35 at areaIndex 12.
                            enemyHitPoints[vars[21]] = (700 + areaIndex / 6 + (randomBetween(1,5) * 30));
                            enemyAttack[vars[21]] = (25 + areaIndex / 6 * 10);
                            enemyDefense[vars[21]] = (15 + areaIndex / 6 * 10);
                            enemyStatus[vars[21]] = 1;
                            enemyPosX[vars[21]] = 9;
                            enemyPosY[vars[21]] = 2;

                            // Spawn points are tried in the order (9,2), (7,4), (1,10) as column,
                            // row. storyStages[4] rises only when one of them was free.
                            if (grid[enemyPosY[vars[21]]][enemyPosX[vars[21]]] == 0) {
                              grid[enemyPosY[vars[21]]][enemyPosX[vars[21]]] = 6;
                              storyStages[4] = ((byte) (storyStages[4] + 1));
                            }
                            else {
                              enemyPosX[vars[21]] = 7;
                              enemyPosY[vars[21]] = 4;
                              if (grid[enemyPosY[vars[21]]][enemyPosX[vars[21]]] == 0) {
                                grid[enemyPosY[vars[21]]][enemyPosX[vars[21]]] = 6;
                                storyStages[4] = ((byte) (storyStages[4] + 1));
                              }
                              else {
                                enemyPosX[vars[21]] = 1;
                                enemyPosY[vars[21]] = 10;
                                if (grid[enemyPosY[vars[21]]][enemyPosX[vars[21]]] == 0) {
                                  grid[enemyPosY[vars[21]]][enemyPosX[vars[21]]] = 6;
                                  storyStages[4] = ((byte) (storyStages[4] + 1));
                                }
                              }
                            }
                          }
                        }

                      }
                      break;
                    case 4:
                      vars[22]++;

                      if (vars[22] == 10) {
                        stopMusic();
                      }
                      // Phase 4 holds for 10 frames, with music stopping on the last one, before
                      // the board is rebuilt.
                      if (vars[22] < 10)
                        break;
                      clearRangeMarks();

                      rebuildBattleMap();
                      playMusic(musicId, true);

                      // vars[23] is 0 when the player side started the fight. The enemy-started
                      // path below instead advances the enemy cursor.
                      if (vars[23] == 0) {
                        // Marks the surviving player unit as having acted. Any unit still at 2
                        // returns control to the player in state 0; otherwise startEnemyPhase hands the
                        // turn to the enemy side.
                        if (fleetStatus[vars[3]] != 0) {
                          fleetStatus[vars[3]] = 1;
                        }
                        state = 10;
                        for (x = 0; x < UNITS_PER_SIDE; x++) {
                          if (fleetStatus[x] == 2) {
                            state = 0;
                            return;
                          }

                        }


                        startEnemyPhase(); break;
                      }if (enemyStatus[vars[3]] != 0) {
                      enemyStatus[vars[3]] = 1;
                    }
                      cellMarks[vars[9]][vars[8]] = 0;
                      state = 10;
                      vars[10]++;

                      if (vars[10] == UNITS_PER_SIDE) {
                        state = 0;
                        for (x = 0; x < UNITS_PER_SIDE; x++) {
                          if (fleetStatus[x] == 1) {
                            fleetStatus[x] = 2;
                          }
                        }
                      }
                      break;


                  }

                  break;
              case 10:
                  if ((!musicPlaying)&&(loopMusic)) {
                    playMusic(musicId,true);
                  }
                  if (actionPending != 0) {
                      break;
                  }
                  // Enemies not at 2, whether removed or already moved, are skipped. After the
                  // last index, the enemy phase closes through an 8-frame countdown into state 0,
                  // re-arming player units.
                  if(enemyStatus[vars[10]]!=2){
                    clearRangeMarks();

                    vars[10]++;
                    if (vars[10] == UNITS_PER_SIDE)
                    {
                      state = 18;
                      vars[35] = 1;
                      vars[22] = 8;

                      for (x = 0; x < UNITS_PER_SIDE; x++) {
                        if (fleetStatus[x] == 1) {
                          fleetStatus[x] = 2;
                        }
                      }
                    }
                  }
                  else{
                    vars[3]=vars[10];

                    // Keeps the starting cell so state 13 can tell whether this enemy moved.
                    vars[33]=enemyPosX[vars[3]]; vars[34]=enemyPosY[vars[3]];
                    planEnemyMove();
                  }
                  break;

              case 13:
                  grid[enemyPosY[vars[3]]][enemyPosX[vars[3]]] = 0;
                  cellMarks[enemyPosY[vars[3]]][enemyPosX[vars[3]]] = 0;
                  switch (pathMoves[vars[7]])
                  {
                    case 0:
                      enemyPosX[vars[3]]--;
                      vars[7]++;
                      // A step onto a pathTable cell of -1 is undone, but the path index still
                      // advances.
                      if (pathTable[enemyPosY[vars[3]]][enemyPosX[vars[3]]] ==
                        -1) { enemyPosX[vars[3]]++; }
                      break;
                    case 2:
                      enemyPosY[vars[3]]--;
                      vars[7]++;
                      if (pathTable[enemyPosY[vars[3]]][enemyPosX[vars[3]]] ==
                        -1) { enemyPosY[vars[3]]++; }
                      break;
                    case 1:
                      enemyPosY[vars[3]]++;
                      vars[7]++;
                      if (pathTable[enemyPosY[vars[3]]][enemyPosX[vars[3]]] ==
                        -1) { enemyPosY[vars[3]]--; }
                      break;
                    case 3:
                      enemyPosX[vars[3]]++;
                      vars[7]++;
                      if (pathTable[enemyPosY[vars[3]]][enemyPosX[vars[3]]] ==
                        -1) { enemyPosX[vars[3]]--; }
                      break;
                    case 4:
                      vars[8] = enemyPosX[vars[3]];
                      vars[9] = enemyPosY[vars[3]];
                      vars[7]++;
                      break;
                    case 5:
                      vars[7]--;
                      if (vars[7] > 0) {
                        mapLayers[2][getTileGroup(enemyPosY[vars[3]], enemyPosX[vars[3]])][getTileKind(enemyPosY[vars[3]], enemyPosX[vars[3]])] = pathMoves[(vars[7]-1)];
                      }
                      else {
                        mapLayers[2][getTileGroup(enemyPosY[vars[3]], enemyPosX[vars[3]])][getTileKind(enemyPosY[vars[3]], enemyPosX[vars[3]])] = pathMoves[0];
                      }

                      // A result of 8 ends the enemy phase at once, or, when enemyHitPoints[0] is at or
                      // below 0, leads to exit step 4 after 40 frames. A result of 7 means no
                      // fight. Any other value is the player-side index to fight.
                      int unit = pickWeakestTargetInRange(enemyPosX[vars[3]], enemyPosY[vars[3]]);
                      if (unit == 8) {
                        if (enemyHitPoints[0] <= 0) {
                          state = 18;
                          vars[35] = 4;
                          vars[22] = 40;

                          return;
                        }
                        clearRangeMarks();
                        rebuildBattleMap();

                        state = 18;
                        vars[35] = 1;
                        vars[22] = 8;
                        for (x = 0; x < UNITS_PER_SIDE; x++) {
                          if (fleetStatus[x] == 1) {
                            fleetStatus[x] = 2;
                          }
                        }
                        return;
                      }
                      if (unit != 7) {
                        // The enemy-side unit always goes in vars[21] and the player-side one in
                        // vars[20], whoever starts the fight; vars[23] = 1 records that the enemy
                        // side did. State 17 passes to 9 on the next update.
                        vars[21] = vars[3];
                        vars[20] = unit;
                        state = 17;
                        counter = 0;
                        vars[12] = 13;
                        vars[13] = 16;
                        vars[14] = 0;
                        vars[15] = 0;
                        vars[22] = 0;
                        vars[23] = 1;
                        vars[31] = 0;
                        vars[32] = 0;
                        // Returning skips the re-placement at the end of this case. rebuildBattleMap
                        // restores the grid cell on the next update, since enemyStatus stays nonzero.
                        return;
                      } else {


                        // An enemy that stayed put refills enemyEnergy to 100. One that moved gains
                        // 30, capped at 100, so 80 becomes 100.
                        if ((vars[33] == enemyPosX[vars[3]]) && (vars[34] == enemyPosY[vars[3]])) {
                          enemyEnergy[vars[3]] = 100;
                          if (enemyEnergy[vars[3]] > 100) {
                            enemyEnergy[vars[3]] = 100;
                          }
                        } else {
                          enemyEnergy[vars[3]] += 30;
                          if (enemyEnergy[vars[3]] > 100) {
                            enemyEnergy[vars[3]] = 100;
                          }
                        }

                        if (enemyStatus[vars[3]] == 2) {
                          enemyStatus[vars[3]] = 1;
                        }

                        cellMarks[vars[9]][vars[8]] = 0;

                        state = 10;
                        vars[10]++;
                        if (vars[10] == UNITS_PER_SIDE) {
                          clearRangeMarks();
                          rebuildBattleMap();

                          state = 18;
                          vars[35] = 1;
                          vars[22] = 8;
                          for (x = 0; x < UNITS_PER_SIDE; x++) {
                            if (fleetStatus[x] == 1) {
                              fleetStatus[x] = 2;
                            }
                          }
                        }
                      }
                      break;
                    default:


                      break;
                  }
                  // Enemy-side units are written as index + 7 with cellMarks 2, without the
                  // empty-cell check used for player-side moves.
                  grid[enemyPosY[vars[3]]][enemyPosX[vars[3]]] = vars[3]+7;
                  cellMarks[enemyPosY[vars[3]]][enemyPosX[vars[3]]] = 2;
                  break;
              case 17:
                  state = 9;break;
              case 18:
                  if ((!musicPlaying)&&(loopMusic)) {
                    playMusic(musicId,true);
                  }
                  if (actionPending != 0) {
                      return;
                  }

                  // When vars[22] reaches 0, the step in vars[35] runs. Step 0 picks 1 or 2 by
                  // vars[0], 1 returns to player play, 2 starts the enemy phase, 3 restarts from
                  // the intro, and 4 and 5 close the battle.
                  vars[22]--;
                  if (vars[22] == 0) {
                    switch (vars[35])
                    {

                      case 0:
                        if (vars[0] == 0) {
                          vars[35] = 1;
                        }
                        else {
                          vars[35] = 2;
                        }

                        vars[22] = 8;



                        break;
                      case 2:
                        state = 10;break;
                      case 1:
                        state = 0;break;
                      case 5:
                        hullPoints = hitPoints[0];
                        // Surviving units other than 0 add their health in rounded-up hundreds, so
                        // 250 adds 3.
                        for (x = 1; x < UNITS_PER_SIDE; x++) {if((hitPoints[x]>0)&&(fleetStatus[x]!=0)){ inventory[14]+=((hitPoints[x]+99)/100); }}
                        valor -= randomBetween(15,20);
                        if (valor <= 0) {
                          valor = 0;
                        }
                        releaseBattleData();

                        enterShipScreen();
                        actionPending = 0;
                        break;

                      case 4:
                        if (storyStages[2] == 1) {
                          storyStages[2] = 2;
                          state = 8;
                          enterStoryScene();

                          releaseBattleData();
                        }
                        else
                        {
                          hullPoints = hitPoints[0];
                          for (x = 1; x < UNITS_PER_SIDE; x++) {if((hitPoints[x]>0)&&(fleetStatus[x]!=0)){ inventory[14]+=((hitPoints[x]+99)/100); }}

                          switch (encounterCode) {

                            case 0:
                            case 1:
                            case 2:
                            case 3:
                            case 4:
                              infamy += randomBetween(6,10);
                              valor += randomBetween(1,3);
                              break;
                            case 5:
                            case 6:
                            case 7:
                            case 8:
                            case 9:
                            case 33:
                            case 34:
                            case 35:
                            case 36:
                            case 37:
                              valor += randomBetween(4,7);
                              break;
                            case 10:
                            case 11:
                            case 12:
                            case 13:
                            case 14:
                              infamy += randomBetween(6,10);
                              valor += randomBetween(6,10);
                              break;
                            case 15:
                            case 16:
                            case 17:
                            case 18:
                            case 19:
                              infamy -= randomBetween(4,7);
                              valor += randomBetween(4,7);
                              goodwill += randomBetween(4,7);
                              break;
                            case 20:
                            case 21:
                            case 22:
                            case 23:
                            case 24:
                              infamy -= randomBetween(4,7);
                              valor += randomBetween(4,7);
                              goodwill += randomBetween(6,10);
                              actionPending = 64;
                              dialogScroll = 0;

                              vars[3] = 25;

                              // Codes 20..24 become vars[4] = 1..5; for example, 22 gives 3.
                              vars[4] = encounterCode - 19;
                              break;

                            case 26:
                              valor += 20;
                              state = 25;
                              enterStoryScene();


                              return;
                            case 27:
                              infamy += 20;valor += 30;break;
                            case 28:
                              infamy -= 20;
                              goodwill += 20;
                              valor += 30;

                              if (storyStages[7] == 11) {
                                state = 3;
                              }else {
                                state = 2;
                              }

                              startEnding();
                              return;

                            case 29:
                              infamy -= 20;
                              goodwill += 30;
                              break;

                            case 31:
                              storyStages[11] = 2;
                              state = 21;
                              enterStoryScene();
                              return;
                            case 32:
                              storyStages[4] = 20;break;
                            default:
                              break;
                          }
                          // Only cases that break reach these floors; 26, 28 and 31 return before
                          // them.
                          if (infamy < 0) {
                            infamy = 0;
                          }
                          if (goodwill < 0) {
                            goodwill = 0;
                          }
                          if (valor < 0) {
                            valor = 0;
                          }

                          enterShipScreen();
                        }
                        break;
                      case 3:
                        releaseBattleData();
                        initState();
                        actionPending = 0;
                        initResources();

                        introTimer = 0;
                        break;
                      default:


                      break;
                    }
                  }
                  break;
              default:
                  break;
      }
  }



    public void rebuildBattleMap() {

       // Later writes win. For each index the player-side code is written after the enemy one, and
       // higher indices after lower ones.
       for (int i = 0; i < UNITS_PER_SIDE; i++) {
            if (enemyStatus[i] != 0) {
               grid[enemyPosY[i]][enemyPosX[i]] = i + 7;
            }
            if (fleetStatus[i] != 0) {
               grid[posY[i]][posX[i]] = i + 2;
            }
        }

        // Requires pathTable, grid and distance to cover at least 16 by 16. Cells holding -1 in
        // pathTable are left untouched.
        for (int i = 0; i < 16; i++) {
            for (int j = 0; j < 16; j++) {
                if (pathTable[i][j] == -1)
                {


                } else {

                    // Layer 0 holds the cell kind (0 empty, 4 marked, 1 player-side, 2
                    // enemy-side). Layer 1 holds the unit tile, with -1 meaning none. Layer 2
                    // holds the facing, 0 to 4, where 4 means the unit has acted.
                    mapLayers[2][getTileGroup(i, j)][getTileKind(i, j)] = 0;
                    mapLayers[1][getTileGroup(i, j)][getTileKind(i, j)] = -1;
                    mapLayers[0][getTileGroup(i, j)][getTileKind(i, j)] = 0;

                    if (distance[i][j] > 0) {
                        mapLayers[0][getTileGroup(i, j)][getTileKind(i, j)] = 4;
                    }
                    if (((2 <= grid[i][j]) && (grid[i][j] <= 6))
                            && (fleetStatus[(grid[i][j] - 2)] != 0)) {

                        int kind = fleetType[(grid[i][j] - 2)];

                        mapLayers[1][getTileGroup(i, j)][getTileKind(i, j)] = (mapTileIndex(kind));

                        mapLayers[0][getTileGroup(i, j)][getTileKind(i, j)] = 1;

                        if (fleetStatus[(grid[i][j] - 2)] == 1) {
                            mapLayers[2][getTileGroup(i, j)][getTileKind(i, j)] = 4;

                        } else
                        {
                            if (vars[3] == (grid[i][j] - 2)) {
                                // The unit in vars[3] shows its current path code. A 4 there is a
                                // record step, not a direction, so it is shown as 0.
                                mapLayers[2][getTileGroup(i, j)][getTileKind(i, j)] = pathMoves[vars[7]];
                            }
                            if (mapLayers[2][getTileGroup(i, j)][getTileKind(i, j)] == 4) {
                                mapLayers[2][getTileGroup(i, j)][getTileKind(i, j)] = 0;
                            }
                        }
                    } else if (((7 <= grid[i][j]) && (grid[i][j] <= 11))
                            && (enemyStatus[(grid[i][j] - 7)] != 0)) {

                        int kind = enemyType[(grid[i][j] - 7)];

                        mapLayers[1][getTileGroup(i, j)][getTileKind(i, j)] = (mapTileIndex(kind));

                        mapLayers[0][getTileGroup(i, j)][getTileKind(i, j)] = 2;

                        if (enemyStatus[(grid[i][j] - 7)] == 1) {
                            mapLayers[2][getTileGroup(i, j)][getTileKind(i, j)] = 4;

                        } else
                        {
                            if (vars[3] == (grid[i][j] - 7)) {
                                mapLayers[2][getTileGroup(i, j)][getTileKind(i, j)] = pathMoves[vars[7]];
                            }
                            if (mapLayers[2][getTileGroup(i, j)][getTileKind(i, j)] == 4) {
                                mapLayers[2][getTileGroup(i, j)][getTileKind(i, j)] = 0;
                            }
                        }
                    }


                    // Clamps to 0..4, so, for example, the end-of-path code 5 shows as 0.
                    if ((mapLayers[2][getTileGroup(i, j)][getTileKind(i, j)]) < 0 || (mapLayers[2][getTileGroup(i, j)][getTileKind(i, j)])>4) {
                        mapLayers[2][getTileGroup(i, j)][getTileKind(i, j)] = 0;
                    }
                }
            }
        }
    }



    // Remaps a unit type to its tile index.
    int mapTileIndex(int unitType) {
        int tileIndex = 0;

        // Swaps 2, 3, 4 to 4, 2, 3 and swaps 5 with 6. Values 0, 1, 7, 8 and 9 map to themselves,
        // and any other value maps to 0.
        switch (unitType) {
            case 0:
                tileIndex = 0;
                break;
            case 1:
                tileIndex = 1;
                break;
            case 2:
                tileIndex = 4;
                break;
            case 3:
                tileIndex = 2;
                break;
            case 4:
                tileIndex = 3;
                break;
            case 5:
                tileIndex = 6;
                break;
            case 6:
                tileIndex = 5;
                break;
            case 7:
                tileIndex = 7;
                break;
            case 8:
                tileIndex = 8;
                break;
            case 9:
                tileIndex = 9;
                break;
        }




        return tileIndex;
    }


  public void startEnemyPhase() {
        // Starts the enemy phase: living player units are set to 1 (acted), enemies at 1 are
        // re-armed to 2, and after an 8-frame countdown step 2 enters state 10 at enemy 0.
        for (x = 0; x < UNITS_PER_SIDE; x++) {
            if (fleetStatus[x] != 0) {
                fleetStatus[x] = 1;
            }

        }

        state = 18;
        vars[35] = 2;
        vars[22] = 8;
        vars[10] = 0;


        for (x = 0; x < UNITS_PER_SIDE; x++) {
            if (enemyStatus[x] == 1) {
                enemyStatus[x] = 2;
            }
        }

    }

    /**
     * Rebuilds distance as a breadth-first step count from (col, row), limited by the unit's
     * range. Mode 0 takes the range from fleetMoveRange and mode 1 from enemyMoveRange, both
     * indexed by vars[3].
     */
    public void computeMoveRange(int mode, int col, int row, int targetCol, int targetRow) {
        int range = 1;
        for (loopIndex = 0; loopIndex < 16; loopIndex++) {
            for (innerIndex = 0; innerIndex < 16; innerIndex++) {
                switch (mode) {
                    case 0:
                        range = fleetMoveRange[vars[3]] + 1;
                        // Free means grid code 0 or 2 on a cell whose pathTable entry is not -1;
                        // every other cell gets -1 and is never entered. A mode other than 0 or 1
                        // leaves distance as it was and range at 1, so only the start cell is set.
                        if ((grid[loopIndex][innerIndex] == 0 || 2 == grid[loopIndex][innerIndex]) && pathTable[loopIndex][innerIndex] != -1) {
                            distance[loopIndex][innerIndex] = 0;
                        } else {
                            distance[loopIndex][innerIndex] = -1;
                        }
                        break;
                    case 1:
                        range = enemyMoveRange[vars[3]] + 1;
                        if ((grid[loopIndex][innerIndex] == 0 || grid[loopIndex][innerIndex] == 2) && pathTable[loopIndex][innerIndex] != -1) {
                            distance[loopIndex][innerIndex] = 0;
                        } else {
                            distance[loopIndex][innerIndex] = -1;
                        }
                        break;
                }
            }
        }
        if (mode == 1) {
            // The chosen destination is opened even when occupied, so the fill can end on it.
            distance[vars[6]][vars[5]] = 0;
            // 255 in both coordinates means no explicit target. Otherwise the fill runs 30 passes,
            // well past a normal move count.
            if (targetCol != 255 && targetRow != 255) {
                range = 30;
            }
        }
        // Flood fill: each free cell gets its step count from the start cell
        distance[row][col] = 1;
        // With range = enemyMoveRange[vars[3]] + 1 = 4, the passes for 1, 2 and 3 mark cells up to value 4.
        // That is at most three moves from the start.
        for (stepIdx = 1; stepIdx < range; stepIdx++) {
            for (loopIndex = 0; loopIndex < 16; loopIndex++) {
                for (innerIndex = 0; innerIndex < 16; innerIndex++) {
                    // Only cells equal to stepIdx spread. A cell given stepIdx + 1 earlier in the
                    // same sweep waits for the next pass, which keeps the values true step counts.
                    // The start holds 1, so a value d means d - 1 moves.
                    if (distance[loopIndex][innerIndex] == stepIdx) {
                        if (loopIndex > 0 && distance[loopIndex - 1][innerIndex] == 0) {
                            distance[loopIndex - 1][innerIndex] = stepIdx + 1;
                        }
                        if (loopIndex < 15 && distance[loopIndex + 1][innerIndex] == 0) {
                            distance[loopIndex + 1][innerIndex] = stepIdx + 1;
                        }
                        if (innerIndex > 0 && distance[loopIndex][innerIndex - 1] == 0) {
                            distance[loopIndex][innerIndex - 1] = stepIdx + 1;
                        }
                        if (innerIndex < 15 && distance[loopIndex][innerIndex + 1] == 0) {
                            distance[loopIndex][innerIndex + 1] = stepIdx + 1;
                        }
                    }
                }
            }
        }
    }

    /**
     * Writes a move list into pathMoves for unit vars[3] to reach (vars[5], vars[6]), using the last
     * fill in distance. Codes are the moves 0 left, 1 down, 2 up, 3 right, then 4 start, 5 end;
     * the locals up, right, left and down name the side probed for the previous cell, which is
     * opposite to the move.
     */
    private void buildPath(int mode) {
        int up = 1;
        int right = 0;
        int left = 3;
        int down = 2;
        int start = 4;
        int end = 5;
        int col = vars[5];
        int row = vars[6];
        vars[7] = 0;
        pathMoves[0] = start;
        int steps = distance[row][col];
        // Value 1 is the start itself, and 0 or -1 means unreached. In those cases the list is start
        // then end, so the unit stays put.
        if (steps <= 1) {
            pathMoves[1] = end;
            return;
        }
        // Walk back from the target to the start along decreasing distances
        loopIndex = steps;
        // pathMoves[k] gets the move from the cell valued k + 1 to its neighbour valued k. Example:
        // a target valued 4 fills pathMoves[3], [2] and [1], then pathMoves[4] = end. If no neighbour
        // matches, that slot is not written and the position stays.
        while (loopIndex > 1) {
            // The probe order decides which of several equally short routes is kept. It is left,
            // up, right, down for an even vars[3] in mode 0, and right, down, left, up otherwise.
            if (vars[3] % 2 == 0 && mode == 0) {
                if (col > 0 && distance[row][col - 1] == loopIndex - 1) {
                    col--;
                    pathMoves[loopIndex - 1] = left;
                } else if (row > 0 && distance[row - 1][col] == loopIndex - 1) {
                    row--;
                    pathMoves[loopIndex - 1] = up;
                } else if (col < 15 && distance[row][col + 1] == loopIndex - 1) {
                    col++;
                    pathMoves[loopIndex - 1] = right;
                } else if (row < 15 && distance[row + 1][col] == loopIndex - 1) {
                    row++;
                    pathMoves[loopIndex - 1] = down;
                }
            } else if (col < 15 && distance[row][col + 1] == loopIndex - 1) {
                col++;
                pathMoves[loopIndex - 1] = right;
            } else if (row < 15 && distance[row + 1][col] == loopIndex - 1) {
                row++;
                pathMoves[loopIndex - 1] = down;
            } else if (col > 0 && distance[row][col - 1] == loopIndex - 1) {
                col--;
                pathMoves[loopIndex - 1] = left;
            } else if (row > 0 && distance[row - 1][col] == loopIndex - 1) {
                row--;
                pathMoves[loopIndex - 1] = up;
            }
            loopIndex--;
        }
        if (mode == 1) {
            pathMoves[steps] = end;
            // A second end code at the unit's move count cuts the list short. Example: enemyMoveRange =
            // 3 puts end at pathMoves[4], so at most three moves run even when the target is six
            // away.
            pathMoves[enemyMoveRange[vars[3]] + 1] = end;
        } else {
            pathMoves[steps] = end;
        }
    }

    /**
     * Clears both grids, then marks in distance and cellMarks the cells along the four straight
     * lines from (col, row). A line runs up to fleetRange cells (type 0) or enemyRange cells
     * (type 1) and ends early at the board edge or a pathTable -1 cell.
     */
    public void markAttackRange(int type, int col, int row) {
        int range;
        if (type == 0) {
            range = fleetRange[vars[3]];
        } else {
            range = enemyRange[vars[3]];
        }
        clearRangeMarks();
        distance[row][col] = 1;
        cellMarks[row][col] = 1;
        for (loopIndex = col + 1; loopIndex <= col + range && (loopIndex <= 15 && pathTable[row][loopIndex] != -1); loopIndex++) {
            innerIndex = grid[row][loopIndex];
            // For type 1, codes 2 to 6 and 7 to 11 trade places (codes above 11 also drop by 5),
            // so one set of tests serves both sides.
            if (type == 1 && innerIndex > 6) {
                innerIndex -= 5;
            } else if (type == 1 && 2 <= innerIndex && innerIndex <= 6) {
                innerIndex += 5;
            }
            if (innerIndex == 0) {
                distance[row][loopIndex] = 1;
                cellMarks[row][loopIndex] = 1;
                continue;
            }
            // Code 1 or 2 to 6 ends the line without marking the cell. With encounterCode 31, any
            // non-zero cell is marked and ends the line instead. Codes that match no test are
            // passed over unmarked.
            if (innerIndex == 1 && encounterCode != 31 || 2 <= innerIndex && innerIndex <= 6 && encounterCode != 31) {
                break;
            }
            if (7 <= innerIndex && innerIndex <= 11 || encounterCode == 31) {
                distance[row][loopIndex] = 1;
                cellMarks[row][loopIndex] = 1;
                break;
            }
        }
        for (loopIndex = col - 1; loopIndex > col - range - 1 && (loopIndex >= 0 && pathTable[row][loopIndex] != -1); loopIndex--) {
            innerIndex = grid[row][loopIndex];
            if (type == 1 && innerIndex > 6) {
                innerIndex -= 5;
            } else if (type == 1 && 2 <= innerIndex && innerIndex <= 6) {
                innerIndex += 5;
            }
            if (innerIndex == 0) {
                distance[row][loopIndex] = 1;
                cellMarks[row][loopIndex] = 1;
                continue;
            }
            if (innerIndex == 1 && encounterCode != 31 || 2 <= innerIndex && innerIndex <= 6 && encounterCode != 31) {
                break;
            }
            if (7 <= innerIndex && innerIndex <= 11 || encounterCode == 31) {
                distance[row][loopIndex] = 1;
                cellMarks[row][loopIndex] = 1;
                break;
            }
        }
        for (loopIndex = row + 1; loopIndex <= row + range && (loopIndex <= 15 && pathTable[loopIndex][col] != -1); loopIndex++) {
            innerIndex = grid[loopIndex][col];
            if (type == 1 && innerIndex > 6) {
                innerIndex -= 5;
            } else if (type == 1 && 2 <= innerIndex && innerIndex <= 6) {
                innerIndex += 5;
            }
            if (innerIndex == 0) {
                distance[loopIndex][col] = 1;
                cellMarks[loopIndex][col] = 1;
                continue;
            }
            if (innerIndex == 1 && encounterCode != 31 || 2 <= innerIndex && innerIndex <= 6 && encounterCode != 31) {
                break;
            }
            if (7 <= innerIndex && innerIndex <= 11 || encounterCode == 31) {
                distance[loopIndex][col] = 1;
                cellMarks[loopIndex][col] = 1;
                break;
            }
        }
        for (loopIndex = row - 1; loopIndex > row - range - 1 && (loopIndex >= 0 && pathTable[loopIndex][col] != -1); loopIndex--) {
            innerIndex = grid[loopIndex][col];
            if (type == 1 && innerIndex > 6) {
                innerIndex -= 5;
            } else if (type == 1 && 2 <= innerIndex && innerIndex <= 6) {
                innerIndex += 5;
            }
            if (innerIndex == 0) {
                distance[loopIndex][col] = 1;
                cellMarks[loopIndex][col] = 1;
                continue;
            }
            if (innerIndex == 1 && encounterCode != 31 || 2 <= innerIndex && innerIndex <= 6 && encounterCode != 31) {
                // Returning here acts as a break, since this is the last line checked.
                return;
            }
            if (7 <= innerIndex && innerIndex <= 11 || encounterCode == 31) {
                distance[loopIndex][col] = 1;
                cellMarks[loopIndex][col] = 1;
                return;
            }
        }
    }

    /**
     * Returns the index 0 to 4 of an active entry whose cell markAttackRange(1) marked, preferring
     * the lowest hitPoints value and the first index on a tie. It returns 7 when none is marked.
     * The marks stay in distance and cellMarks.
     */
    public int pickWeakestTargetInRange(int col, int row) {
        int weakest = 7;
        markAttackRange(1, col, row);
        // With encounterCode 31 and vars[3] == 1, a marked cell at unit 1's position wins outright
        // with 8, before any entry is scanned.
        if (encounterCode == 31 && distance[enemyPosY[1]][enemyPosX[1]] == 1 && vars[3] == 1) {
            return 8;
        }
        for (int index = 0; index < UNITS_PER_SIDE; index++) {
            if (fleetStatus[index] != 0 && distance[posY[index]][posX[index]] != 0) {
                if (weakest == 7) {
                    weakest = index;
                    continue;
                }
                if (hitPoints[index] < hitPoints[weakest]) {
                    weakest = index;
                }
            }
        }
        return weakest;
    }

    /**
     * Returns the lowest index of an active target that a fill from the unit's cell reaches within
     * range. It returns 126 when none is reached and 127 when an exception is thrown. On success,
     * distance still holds the fill toward that target. Uses loopIndex, innerIndex and stepIdx.
     */
    int findReachableTarget(int unit, int mode) {
        int noRoot = 127;
        try {
            for (loopIndex = 0; loopIndex < UNITS_PER_SIDE; loopIndex++) {
                if (fleetStatus[loopIndex] != 0) {
                    // The target cell is marked -2 so the reset below skips it and the fill may
                    // step onto it. Unlike computeMoveRange, only grid code 0 counts as free here.
                    distance[posY[loopIndex]][posX[loopIndex]] = -2;
                    for (innerIndex = 0; innerIndex < 16; ++innerIndex) {
                        for (stepIdx = 0; stepIdx < 16; ++stepIdx) {
                            if (distance[innerIndex][stepIdx] != -2) {
                                if (grid[innerIndex][stepIdx] == 0 && pathTable[innerIndex][stepIdx] != -1) {
                                    distance[innerIndex][stepIdx] = 0;
                                    continue;
                                }
                                distance[innerIndex][stepIdx] = -1;
                            }
                        }
                    }
                    int range;
                    // Mode 1 spans move plus attack reach, and mode 0 adds 7 passes to look
                    // further. Example: move 3 and reach 2 give 5 in mode 1 and 12 in mode 0.
                    if (mode == 1) {
                        range = enemyMoveRange[unit] + enemyRange[unit];
                    } else {
                        range = enemyMoveRange[unit] + enemyRange[unit] + 7;
                    }
                    distance[enemyPosY[unit]][enemyPosX[unit]] = 1;
                    for (stepIdx = 1; stepIdx < range; ++stepIdx) {
                        for (int r = 0; r < 16; ++r) {
                            for (int c = 0; c < 16; ++c) {
                                if (distance[r][c] == stepIdx) {
                                    if (r > 0 && (distance[r - 1][c] == 0 || distance[r - 1][c] == -2)) {
                                        distance[r - 1][c] = stepIdx + 1;
                                    }
                                    if (c > 0 && (distance[r][c - 1] == 0 || distance[r][c - 1] == -2)) {
                                        distance[r][c - 1] = stepIdx + 1;
                                    }
                                    if (r < 15 && (distance[r + 1][c] == 0 || distance[r + 1][c] == -2)) {
                                        distance[r + 1][c] = stepIdx + 1;
                                    }
                                    if (c < 15 && (distance[r][c + 1] == 0 || distance[r][c + 1] == -2)) {
                                        distance[r][c + 1] = stepIdx + 1;
                                    }
                                }
                            }
                        }
                    }
                    // The target cell was reached by the fill
                    if (distance[posY[loopIndex]][posX[loopIndex]] != -2) {
                        return loopIndex;
                    }
                }
            }
            if (loopIndex == UNITS_PER_SIDE) {
                return 126;
            }
            return 127;
        }
        catch (Exception e) {
            System.out.println("searchCPURoot Exception " + e);
            return noRoot;
        }
    }

    public void planEnemyMove() {
        int moveCode = 4;
        int endCode = 5;
        int nextState = 13;
        // The return value is unused. The call leaves attack-reach marks in cellMarks, while
        // distance is rebuilt by findReachableTarget.
        pickWeakestTargetInRange(enemyPosX[vars[3]], enemyPosY[vars[3]]);
        int target = findReachableTarget(vars[3], 1);
        // 126 means no target lies within move plus reach, so the wider mode 0 search is tried.
        if (target == 126) {
            target = findReachableTarget(vars[3], 0);
        }
        state = nextState;
        pathMoves[0] = moveCode;
        if (target != 127 && target != 126) {
            int targetCol = posX[target];
            int targetRow = posY[target];
            int bestDist = distance[targetRow][targetCol];
            vars[5] = targetCol;
            vars[6] = targetRow;
            // Other units' cells and every target cell, the chosen one included, become -1 so none
            // is picked as a place to stand.
            for (loopIndex = 0; loopIndex < UNITS_PER_SIDE; loopIndex++) {
                if (enemyStatus[loopIndex] != 0 && vars[3] != loopIndex) {
                    distance[enemyPosY[loopIndex]][enemyPosX[loopIndex]] = -1;
                }
                if (fleetStatus[loopIndex] != 0) {
                    distance[posY[loopIndex]][posX[loopIndex]] = -1;
                }
            }
            for (loopIndex = 0; loopIndex < 16; loopIndex++) {
                for (innerIndex = 0; innerIndex < 16; innerIndex++) {
                    // Cells the fill never reached, and pathTable -1 cells, are ruled out as well.
                    if (distance[loopIndex][innerIndex] == 0 || pathTable[loopIndex][innerIndex] == -1) {
                        distance[loopIndex][innerIndex] = -1;
                        continue;
                    }
                }
            }
            // Scans up to enemyRange cells out from the target in each direction for a reached
            // cell to stand on. Each accepted cell sets vars[5] and vars[6] and replaces bestDist,
            // and later checks compare against that new value.
            for (loopIndex = 1; loopIndex <= enemyRange[vars[3]]; loopIndex++) {
                if (posX[target] - loopIndex >= 0 && (bestDist < enemyRange[vars[3]] || distance[targetRow][targetCol - loopIndex] < bestDist) && distance[targetRow][targetCol - loopIndex] > 0 && (distance[targetRow][targetCol - loopIndex] < bestDist || bestDist == 1) && distance[targetRow][targetCol - loopIndex] != -1) {
                    vars[5] = targetCol - loopIndex;
                    vars[6] = targetRow;
                    bestDist = distance[vars[6]][vars[5]];
                }
                if (posX[target] + loopIndex <= 15 && (bestDist < enemyRange[vars[3]] || distance[targetRow][targetCol + loopIndex] < bestDist) && distance[targetRow][targetCol + loopIndex] > 0 && (distance[targetRow][targetCol + loopIndex] < bestDist || bestDist == 1) && distance[targetRow][targetCol + loopIndex] != -1) {
                    vars[5] = targetCol + loopIndex;
                    vars[6] = targetRow;
                    bestDist = distance[vars[6]][vars[5]];
                }
                if (posY[target] - loopIndex >= 0 && (bestDist < enemyRange[vars[3]] || distance[targetRow - loopIndex][targetCol] < bestDist) && distance[targetRow - loopIndex][targetCol] > 0 && (distance[targetRow - loopIndex][targetCol] < bestDist || bestDist == 1) && distance[targetRow - loopIndex][targetCol] != -1) {
                    vars[5] = targetCol;
                    vars[6] = targetRow - loopIndex;
                    bestDist = distance[vars[6]][vars[5]];
                }
                if (posY[target] + loopIndex <= 15 && (bestDist < enemyRange[vars[3]] || distance[targetRow + loopIndex][targetCol] < bestDist) && distance[targetRow + loopIndex][targetCol] > 0 && (distance[targetRow + loopIndex][targetCol] < bestDist || bestDist == 1) && distance[targetRow + loopIndex][targetCol] != -1) {
                    vars[5] = targetCol;
                    vars[6] = targetRow + loopIndex;
                    bestDist = distance[vars[6]][vars[5]];
                }
            }
            // The path is cut at the unit's move count. The fill is then redone for that count
            // (255 means no target) so distance shows the move range with the chosen cell opened.
            buildPath(1);
            computeMoveRange(1, enemyPosX[vars[3]], enemyPosY[vars[3]], 255, 255);
        } else {
            // With no reachable target, the move list is start then end, so the unit stays put.
            pathMoves[0] = moveCode;
            pathMoves[1] = endCode;
            vars[7] = 0;
            computeMoveRange(1, enemyPosX[vars[3]], enemyPosY[vars[3]], 255, 255);
        }
    }

    /**
     * Checks three conditions in order, and each failure puts a message code in actionPending and
     * sets state 2. The codes are 60 when inventory[14] is below 10, 62 when entries 1 to 4 are
     * all active, and 61 when no neighbour is empty. Otherwise the free neighbours are marked and
     * state becomes 7.
     */
    public void prepareCraftLaunch(int col, int row) {
        int count = 0;
        if (inventory[14] < 10) {
            actionPending = 60;
            dialogScroll = 0;
            state = 2;
            return;
        }
        // Counting stops at the first inactive entry, so count reaches 4 only when entries 1 to 4
        // are all active. Entry 0 is not counted.
        for (loopIndex = 1; loopIndex < UNITS_PER_SIDE && fleetStatus[loopIndex] != 0; ++loopIndex) {
            ++count;
        }
        if (count == 4) {
            actionPending = 62;
            dialogScroll = 0;
            state = 2;
            return;
        }
        int moves = 0;
        clearRangeMarks();
        distance[row][col] = 1;
        cellMarks[row][col] = 1;
        // Only grid code 0 counts as empty here, and pathTable is not checked.
        if (col > 0 && grid[row][col - 1] == 0) {
            distance[row][col - 1] = 1;
            cellMarks[row][col - 1] = 1;
            ++moves;
        }
        if (col < 15 && grid[row][col + 1] == 0) {
            distance[row][col + 1] = 1;
            cellMarks[row][col + 1] = 1;
            ++moves;
        }
        if (row > 0 && grid[row - 1][col] == 0) {
            distance[row - 1][col] = 1;
            cellMarks[row - 1][col] = 1;
            ++moves;
        }
        if (row < 15 && grid[row + 1][col] == 0) {
            distance[row + 1][col] = 1;
            cellMarks[row + 1][col] = 1;
            ++moves;
        }
        if (moves == 0) {
            actionPending = 61;
            dialogScroll = 0;
            state = 2;
            return;
        }
        state = 7;
    }

    /**
     * Resets only cells above 1. Cells valued 1, 0 or -1 keep their distance and cellMarks.
     */
    public void clearMoveMarks() {
        for (loopIndex = 0; loopIndex < 16; loopIndex++) {
            for (innerIndex = 0; innerIndex < 16; innerIndex++) {
                if (distance[loopIndex][innerIndex] <= 1) {
                    continue;
                }
                distance[loopIndex][innerIndex] = 0;
                cellMarks[loopIndex][innerIndex] = 0;
            }
        }
    }

    public void clearRangeMarks() {
        for (loopIndex = 0; loopIndex < 16; loopIndex++) {
            for (innerIndex = 0; innerIndex < 16; innerIndex++) {
                distance[loopIndex][innerIndex] = 0;
                cellMarks[loopIndex][innerIndex] = 0;
            }
        }
    }

    /**
     * Sets vars[0] and vars[1] from knownAreaCount and areaIndex. Examples: knownAreaCount 7 with
     * areaIndex 10 gives 2 and 8, and knownAreaCount 20 with areaIndex 10 gives 7 and 3.
     */
    public void scrollAreaListToCurrent() {
        if (knownAreaCount < 5 || areaIndex < 4) {
            vars[0] = 0;
            vars[1] = areaIndex;
            return;
        }
        if (knownAreaCount - 5 < areaIndex) {
            vars[0] = knownAreaCount - 5;
            vars[1] = 5 - (knownAreaCount - areaIndex);
            return;
        }
        vars[0] = areaIndex - 3;
        vars[1] = 3;
        // Caps vars[0] at 51 and moves the excess into vars[1], keeping their sum. Example:
        // areaIndex 60 gives 57 and 3, which become 51 and 9.
        if (vars[0] > 51) {
            vars[1] += vars[0] - 51;
            vars[0] = 51;
        }
    }

    public void releaseImage(int index) {
        if (images[index] != null) {
            images[index] = null;
        }
    }

    /**
     * Clears slots 68 to 135, so images must hold at least 136 entries. The range includes slots
     * 68 and 70, which are also released one at a time elsewhere.
     */
    public void releaseExtraImages() {
        for (loopIndex = 0; loopIndex < 68; loopIndex++) {
            if (images[68 + loopIndex] == null) {
                continue;
            }
            images[68 + loopIndex] = null;
        }
    }

    private void releaseLabels() {
        if (menuLabels != null) {
            int idx = 0;
            while (idx < menuLabels.length) {
                menuLabels[idx] = null;
                ++idx;
            }
            menuLabels = null;
        }
    }

    public void releaseMenuImages() {
        images[2] = null;
        images[51] = null;
        releaseLabels();
        // System.gc() only asks for a collection after the references are dropped. Java does not
        // promise when memory is reclaimed.
        System.gc();
    }

    public void releaseShipScreenImages() {
        images[19] = null;
        images[20] = null;
        images[21] = null;
        images[44] = null;
        images[22] = null;
        images[23] = null;
        images[8] = null;
        images[10] = null;
        images[9] = null;
        System.gc();
    }

    public void releaseMiningData() {
        images[2] = null;
        images[0] = null;
        images[4] = null;
        images[5] = null;
        images[36] = null;
        images[37] = null;
        images[38] = null;
        images[30] = null;
        images[31] = null;
        images[32] = null;
        images[33] = null;
        images[34] = null;
        images[35] = null;
        objectType = null;
        objectVariant = null;
        objectX = null;
        objectY = null;
        objectVelX = null;
        objectVelY = null;
        objectWidth = null;
        objectHeight = null;
        objectMass = null;
        // Value 1 advances to 2, and any other value of storyStages[0] is left as it is.
        if (storyStages[0] == 1) {
            storyStages[0] = 2;
        }
        turnPhase = 0;
        System.gc();
    }

    public void endStoryScene() {
        stopMusic();
        releaseImage(70);
        // Clears the first textLineCount entries of textLines before dropping the array, so textLineCount must not
        // exceed its length.
        for (loopIndex = 0; loopIndex < textLineCount; loopIndex++) {
            textLines[loopIndex] = null;
        }
        textLines = null;
        actionPending = 0;
        dialogScroll = 0;
        // State 0 has no break, so after dropping its own images it runs the shared release of
        // cases 3, 11 and 26. The inner switch there still sees state 0.
        switch (state) {
            case 0: {
                images[1] = null;
                images[2] = null;
                images[51] = null;
                images[0] = null;
            }
            case 3:
            case 11:
            case 26: {
                releaseImage(68);
                releaseImage(44);
                releaseImage(45);
                switch (state) {
                    case 0: {
                        state = 2;
                        enterStoryScene();
                        storyStages[0] = 1;
                        return;
                    }
                    case 3: {
                        enterShipScreen();
                        state = 8;
                        vars[0] = 0;
                        actionPending = 64;
                        vars[3] = 24;
                        vars[4] = 10;
                        return;
                    }
                    case 26: {
                        encounterCode = 28;
                        vars[0] = 0;
                        startBattle();
                        taskStatusTimer = 0;
                        actionPending = 0;
                        return;
                    }
                    case 11: {
                        actionPending = 81;
                        dialogScroll = 0;
                        break;
                    }
                }
                break;
            }
            case 1:
            case 8:
            case 13:
            case 22: {
                releaseImage(68);
                releaseImage(44);
                releaseImage(46);
                switch (state) {
                    case 1: {
                        encounterCode = 25;
                        vars[0] = 0;
                        startBattle();
                        taskStatusTimer = 0;
                        actionPending = 0;
                        return;
                    }
                    case 8: {
                        state = 3;
                        enterStoryScene();
                        storyStages[0] = 3;
                        storyStages[1] = 1;
                        return;
                    }
                    case 13: {
                        actionPending = 82;
                        dialogScroll = 0;
                        break;
                    }
                    case 22: {
                        infamy = 0;
                        goodwill = 0;
                        valor = 0;
                        break;
                    }
                }
                break;
            }
            case 2:
            case 17:
            case 19:
            case 20:
            case 23:
            case 24:
            case 25:
            case 27: {
                releaseImage(68);
                releaseImage(44);
                releaseImage(48);
                switch (state) {
                    case 2: {
                        craftsSent = 1;
                        actionPending = 0;
                        state = 2;
                        counter = 0;
                        vars[0] = 5;
                        enterTravelScreen();
                        return;
                    }
                    case 20: {
                        encounterCode = 31;
                        vars[0] = 0;
                        startBattle();
                        taskStatusTimer = 0;
                        actionPending = 0;
                        return;
                    }
                    case 24: {
                        encounterCode = 0;
                        vars[0] = 0;
                        startBattle();
                        taskStatusTimer = 0;
                        actionPending = 0;
                        return;
                    }
                    case 25: {
                        initState();
                        actionPending = 0;
                        initResources();
                        return;
                    }
                }
                break;
            }
            case 4:
            case 5:
            case 7:
            case 9:
            case 14:
            case 15: {
                releaseImage(68);
                releaseImage(44);
                releaseImage(47);
                // Only states 7 and 9 set a message here. All six states then reach the common
                // tail.
                switch (state) {
                    case 7: {
                        actionPending = 63;
                        vars[3] = 200000;
                        dialogScroll = 0;
                        break;
                    }
                    case 9: {
                        actionPending = 81;
                        dialogScroll = 0;
                        break;
                    }
                }
                break;
            }
            case 6:
            case 12:
            case 16:
            case 18: {
                releaseImage(68);
                releaseImage(44);
                releaseImage(49);
                switch (state) {
                    case 6: {
                        encounterCode = 29;
                        vars[0] = 0;
                        startBattle();
                        taskStatusTimer = 0;
                        actionPending = 0;
                        return;
                    }
                    case 12: {
                        actionPending = 64;
                        vars[3] = 28;
                        vars[4] = 1;
                        dialogScroll = 0;
                        state = 16;
                        enterStoryScene();
                        return;
                    }
                    case 18: {
                        // goodwill rises by 30 on each pass and is held at 255.
                        goodwill += 30;
                        if (goodwill > 255) {
                            goodwill = 255;
                        }
                        break;
                    }
                }
                break;
            }
            case 21: {
                releaseImage(68);
                releaseImage(50);
                releaseImage(49);
                break;
            }
        }
        // Every state whose branch breaks instead of returning, and every state with no case, ends
        // here. All of them load the menu images and land on state 5.
        enterShipScreen();
        state = 5;
        counter = 0;
        vars[0] = 0;
        System.gc();
    }

    public void releaseStationImages() {
        images[2] = null;
        images[10] = null;
        images[9] = null;
        images[39] = null;
        images[40] = null;
        images[41] = null;
        System.gc();
    }

    public void releaseTravelImages() {
        images[0] = null;
        images[2] = null;
        images[10] = null;
        images[51] = null;
        System.gc();
    }

    /**
     * Both instance and static tables are dropped here. The static ones are shared by every
     * instance of this class, and they must be rebuilt before any code reads them again.
     */
    public void releaseBattleData() {
        groundTiles = null;
        mapLayers = null;
        fleetType = null;
        hitPoints = null;
        maxHitPoints = null;
        posX = null;
        posY = null;
        fleetEnergy = null;
        fleetAttack = null;
        fleetDefense = null;
        fleetStatus = null;
        fleetMoveRange = null;
        fleetRange = null;
        enemyType = null;
        enemyHitPoints = null;
        enemyMaxHitPoints = null;
        enemyPosX = null;
        enemyPosY = null;
        enemyEnergy = null;
        enemyAttack = null;
        enemyDefense = null;
        enemyStatus = null;
        enemyMoveRange = null;
        enemyRange = null;
        spriteActive = null;
        spriteImage = null;
        frameSeq = null;
        frameIdx = null;
        frameLen = null;
        frameDelays = null;
        delayLeft = null;
        spriteWidth = null;
        spriteHeight = null;
        spriteX = null;
        spriteY = null;
        loopsLeft = null;

        // Both release methods index images, so images must already have been allocated when this
        // runs.
        releaseBattleMapImages();
        releaseCombatImages();
        stopMusic();
    }

    /**
     * Several slots are also cleared by releaseCombatImages, so calling both, in either order,
     * clears their union. System.gc only asks the VM to collect.
     */
    public void releaseBattleMapImages() {
        images[2] = null;
        images[25] = null;
        images[26] = null;
        images[51] = null;
        images[59] = null;
        images[65] = null;
        images[55] = null;
        images[63] = null;
        images[56] = null;
        images[64] = null;
        images[56] = null;
        images[61] = null;
        images[64] = null;
        images[54] = null;
        images[62] = null;
        images[66] = null;
        images[52] = null;
        images[60] = null;
        images[58] = null;
        System.gc();
    }

    public void releaseCombatImages() {
        images[2] = null;
        images[0] = null;
        images[28] = null;
        images[4] = null;
        images[5] = null;
        images[3] = null;
        images[51] = null;
        images[68] = null;
        images[69] = null;
        images[65] = null;
        images[55] = null;
        images[56] = null;
        images[53] = null;
        images[54] = null;
        images[66] = null;
        images[52] = null;
        images[58] = null;
        System.gc();
    }

    public void drawBoardTiles(int offsetY) {
        // loopIndex and innerIndex are fields that other drawing loops in this class also use. Any
        // call inside this loop that reuses them would change the iteration.
        for (loopIndex = 0; loopIndex < 7; loopIndex++) {
            for (innerIndex = 0; innerIndex < 6; innerIndex++) {
                // Each cell is a 32×32 tile from images[0], and the cell value times 32 gives the
                // source x. For example, value 3 at row 2, column 1 is taken from x 96 and drawn
                // at (32, 64 + offsetY). Only rows 0–6 of the eight-row board are drawn.
                drawImagePart(images[0], innerIndex << 5, (loopIndex << 5) + offsetY, board[loopIndex][innerIndex] << 5, 0, 32, 32);
            }
        }
    }

    public void drawSplash() {
        if (splashFrame >= 0) {
            if (splashImage == null) {
                try {
                    splashImage = Image.createImage("/rsc/z" + (splashFrame == 0 ? 0 : 1) + ".png");
                } catch (IOException e) {
                }
            }
            if (splashImage != null) {
                graphics.setColor(0xffffff);
                graphics.fillRect(0, 0, width, height);
                graphics.drawImage(splashImage, (width - splashImage.getWidth()) >> 1, (height - splashImage.getHeight()) >> 1, 0);

                // The test uses the value before the increment. When the old value is 32, the
                // first splash image is dropped, so the next call loads "z1" because splashFrame is
                // now 33. Frames 0–32 therefore show z0 and frames 33–49 show z1. If the image
                // fails to load, splashFrame does not advance and the load is retried on the next
                // call.
                if (splashFrame++ == 32) {
                    splashImage = null;
                }
                // Reaching 50 sets splashFrame to -1, which hands every later call to the title
                // branch below.
                if (splashFrame == 50) {
                    splashFrame = -1;
                    splashImage = null;
                }
            }
        } else {
            graphics.setColor(0x000000);
            graphics.fillRect(0, 0, width, height);
            graphics.setColor(0xffffff);
            graphics.fillRect(0, 61, width, 80);

            switch (state) {
                case 0:
                    // The logo is drawn at y = 92 - counter, so it rises as counter increases.
                    drawImagePart(images[1], 18, 92 - counter, 0, 0, images[1].getWidth(), images[0].getHeight());
                    graphics.drawImage(images[0], centerX, 92 - counter, 17);
                    graphics.setColor(0xffffff);
                    // These white fills cover anything drawn left of x 31 and right of x 145.
                    graphics.fillRect(0, 61, 31, 80);
                    graphics.fillRect(145, 61, 32, 80);
                    break;
                case 1:
                    drawWaveImage(100, 1, centerX - (images[1].getWidth() >> 1), 77, images[0].getHeight());
                    graphics.drawImage(images[0], centerX, 77, 17);
                    graphics.setColor(0xffffff);
                    graphics.fillRect(centerX - (images[1].getWidth() >> 1), 77 + images[0].getHeight(), 140, images[1].getHeight() - images[0].getHeight());
                    // images[51] slides left by one pixel for each step of counter.
                    graphics.drawImage(images[51], centerX + (images[51].getWidth() >> 1) - counter, 77 + images[0].getHeight(), 0);
                    break;
                case 2:
                    drawWaveImage(100, 1, centerX - (images[1].getWidth() >> 1), 77, images[0].getHeight());
                    graphics.drawImage(images[0], centerX - (images[0].getWidth() >> 1), 77, 20);
                    graphics.setColor(0xffffff);
                    graphics.fillRect(centerX - (images[1].getWidth() >> 1), 77 + images[0].getHeight(), images[1].getWidth(), 25);
                    graphics.drawString("按任意键", centerX, height - 50, 17);
                    graphics.drawImage(images[51], centerX, 77 + images[0].getHeight(), 17);
                    break;
            }

            graphics.setColor(0xffffff);
            // These repeat the side masks over the logo band for every title state.
            graphics.fillRect(0, 77, 31, images[0].getHeight() + 1);
            graphics.fillRect(145, 77, 32, images[0].getHeight() + 1);
        }
    }

    public void drawMenuScreen() {
        int firstIndex = 0;
        if (menuLabels == null) {
            menuLabels = new String[] {"开始游戏", "继续游戏", "设  置", "帮  助", "关  于", "退出游戏"};
        }

        graphics.setColor(0x000000);
        graphics.fillRect(0, 0, width, height);

        graphics.setColor(0xffffff);
        graphics.fillRect(0, 61, 176, 16);
        graphics.fillRect(0, 112, 176, 29);
        graphics.setColor(0x000000);
        graphics.fillRect(0, 0, 176, 61);

        drawWaveImage(50, 1, centerX - 70, 77, images[0].getHeight());
        graphics.drawImage(images[0], centerX - (images[0].getWidth() >> 1), 77, 20);
        graphics.setColor(0xffffff);
        graphics.fillRect(centerX - (images[1].getWidth() >> 1), 77 + images[0].getHeight(), images[1].getWidth(), 25);
        graphics.drawImage(images[51], centerX, 77 + images[0].getHeight(), 17);

        graphics.fillRect(0, 77, 31, 42);
        graphics.fillRect(145, 77, 32, 42);

        // Menu states 30–39 and 40–49 fold back to 0–9, so state 43 gives index 3. Other states
        // pass through unchanged. Where the index is used on menuLabels, it must fall within that
        // array.
        int menuIndex = (40 <= state && state < 50) ? state - 40 : (30 <= state && state < 40) ? state - 30 : state;
        int slotA;
        int slotB;
        int prev2 = menuIndex - 2;
        int prev1 = menuIndex - 1;
        int next1 = menuIndex + 1;
        int next2 = menuIndex + 2;

        if (menuIndex == 0) {
            slotA = 4;
            slotB = 5;
        } else if (menuIndex == 1) {
            slotA = 5;
        } else if (menuIndex == 4) {
            slotA = 0;
        } else if (menuIndex == 5) {
            slotA = 0;
            slotB = 1;
        }

        // States 12 and 11 are loading transitions. They return before the title label and the
        // settings, help and about pages are drawn.
        if (state == 12) {
            graphics.setColor(0xffffff);
            graphics.fillRect(0, 54 - counter, width, 23 + counter);
            graphics.fillRect(0, 139, width, 20 + counter);
            graphics.drawString("读取中...", centerX, centerY, 17);
            return;
        }
        if (state == 11) {
            graphics.setColor(0xffffff);
            graphics.fillRect(0, 0, width, 220);
            graphics.fillRect(0, 139, width, height - 139);
            graphics.setColor(0x000000);
            graphics.fillRect(0, centerY - counter, 176, (counter) * 2);
            graphics.setColor(0xffffff);
            graphics.drawString("读取中...", centerX, centerY, 17);
            return;
        }

        if ((30 <= state && state < 50) || state < 6) {
            graphics.setColor(0xffffff);
            graphics.drawString(menuLabels[menuIndex], width >> 1, 20, 17);
            drawImagePart(images[6], (width >> 1) - 48, 23, 75, 0, 8, 9);
            drawImagePart(images[6], (width >> 1) + 40, 23, 83, 0, 8, 9);
        }

        switch (state) {
            case 13:
                helpOpen = drawHelpPage(1);
                break;
            case 14:
                drawSettingsMenu();
                break;
            case 15:
                drawPanel(1, 40, 174, 160);
                graphics.setColor(0xffffff);
                // This is a fixed text block drawn inside the panel opened on the line above.
                drawWrappedText(3, 44, "游戏名称：星际战神" + "|公司名称：示例科技公司" + "|网址：www.publisher.example" + "|电话：000-0000000" + "|Email：service@publisher.example" + "|开发：示例工作室" + "|版本号： 1.12.0", 30, 20, 0xffffff);
                break;
        }
    }

    public void drawPauseMenu() {
        String[] menuItems = new String[] {"继续游戏", "设   置", "帮   助", "回主菜单"};
        if (pauseMenuState == 13) {
            drawHelpPage(1);
            return;
        }
        if (pauseMenuState == 14) {
            drawSettingsMenu();
            return;
        }

        graphics.setColor(0xffffff);
        graphics.drawRect(centerX - 41, centerY - 44, 82, 77);
        graphics.setColor(0x000000);
        graphics.fillRect(centerX - 40, centerY - 43, 80, 75);

        // highlight bar blinks on every other frame
        if ((frameCounter & 1) == 0) {
            graphics.setColor(128, 128, 128);
            // pauseMenuState 1–4 selects the row, and rows are 18 px apart. For example,
            // pauseMenuState 3 puts the bar at centerY - 4.
            graphics.fillRect(centerX - 38, centerY - 40 + (pauseMenuState - 1) * 18, 76, 18);
        }

        for (loopIndex = 0; loopIndex < 4; loopIndex++) {
            // The selected entry gets a new color from three randomBetween(128, 255) calls on
            // every frame, so it flickers in bright colors.
            if (loopIndex == pauseMenuState - 1) {
                graphics.setColor(randomBetween(128, 255), randomBetween(128, 255), randomBetween(128, 255));
            } else {
                graphics.setColor(0xffffff);
            }
            graphics.drawString(menuItems[loopIndex], centerX, centerY - 40 + loopIndex * 18, 17);
        }
    }

    public boolean drawHelpPage(int option) {
        drawPanel(25, 52, 124, 130);
        switch (menuState) {
            case 0:
                menuLabels = new String[] {"剧情介绍", "游戏规则", "按键说明", "客服信息"};
                // The gray level steps through 0, 63, 126, 189 and 252 as frameCounter advances,
                // giving a pulsing highlight.
                graphics.setColor(63 * (frameCounter % 5), 63 * (frameCounter % 5), 63 * (frameCounter % 5));
                graphics.fillRect((width - 64) >> 1, 60 + menuCursor * 25, 64, 18);
                graphics.setColor(0xffffff);
                for (loopIndex = 0; loopIndex < 4; loopIndex++) {
                    graphics.drawString(menuLabels[loopIndex], centerX, 60 + loopIndex * 25, 17);
                }
                drawImagePart(images[6], centerX - 10, 172, 24, 0, 9, 8);
                drawImagePart(images[6], centerX + 10, 172, 33, 0, 9, 8);
                break;
            case 1:
                // Five lines are shown starting at scrollOffset, so textLines needs at least
                // scrollOffset + 5 entries.
                for (loopIndex = scrollOffset; loopIndex < scrollOffset + 5; loopIndex++) {
                    drawWrappedText(width >> 1, 58 + (loopIndex - scrollOffset) * 18, textLines[loopIndex], 21, 17, 0xffffff);
                }

                if (scrollOffset != 0) {
                    drawImagePart(images[6], centerX - 10, 172, 24, 0, 9, 8);
                }
                // The down arrow appears only while textLineCount is greater than scrollOffset + 5. The
                // up arrow appears whenever scrollOffset is not zero.
                if (scrollOffset + 5 < textLineCount) {
                    drawImagePart(images[6], centerX + 10, 172, 33, 0, 9, 8);
                }
                break;
            case 2:
                drawPanel(15, 40, 144, 165);
                graphics.setColor(0xffffff);
                drawWrappedText(centerX, 42, "示例科技|公司|网址：|www.publisher.example|电话：|000-0000000|Email：|service@publisher.example", 21, 17, 0xffffff);
                break;
            default:
                break;
        }
        return true;
    }

    public void drawShipScreen() {
        switch (state) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
                drawHudBar();
                graphics.setColor(0xffffff);
                graphics.drawString("阿尔戈号 生命", 5, 5, 20);
                graphics.drawString(hullPoints + "/" + maxHullPoints, 50, 25, 20);
                graphics.setColor(0xe0ec24);
                graphics.drawString("金币：", 5, 40, 20);
                graphics.drawString("$" + gold, 55, 40, 20);
                graphics.setColor(0xf86565);
                graphics.drawString("轮数：    " + roundNumber + "/100", 5, 60, 20);
                graphics.setColor(0xff00);
                graphics.drawString(fameText, 5, height - 20, 20);
                break;
            case 5:
                graphics.setColor(0x000000);
                // The fill covers 2*centerX by 2*centerY before the reveal is drawn.
                graphics.fillRect(0, 0, centerX << 1, centerY << 1);
                drawImageReveal(counter, 19, 0, 0);
                break;
            case 7:
                drawHudBar();
                drawDestinationList();
                break;
            case 8:
                drawHudBar();
                drawShipCommandMenu();
                break;
            case 11:
            case 15:
                drawHudBar();
                // counter is the width of the strip taken from the right edge of images[44], so
                // the picture widens as counter grows.
                drawImagePart(images[44], 0, 19, images[44].getWidth() - counter, 0, counter, 120);
                // One copy is drawn for every 20 of counter, spaced 21 px apart and shifted down
                // by counter/10. For counter 60, that gives three copies at y 6, 27 and 48.
                for (loopIndex = 0; loopIndex < counter / 20; loopIndex++) {
                    graphics.drawImage(images[22], 93, counter / 10 + 21 * loopIndex, 20);
                }
                break;
            case 12:
            case 16:
                drawHudBar();
                drawShipCommandMenu();
                drawInfoPanel();
                if (state == 16) {
                    drawPanel(2, 100, 140, 100);
                    graphics.setColor(200, 200, 200);
                    // Weights are stored in tenths, so 25 prints as "2.5". The second term equals
                    // the remainder for non-negative weights. vars[1] selects the item in all
                    // three arrays.
                    graphics.drawString("重量 " + itemWeights[vars[1]] / 10 + "." + (itemWeights[vars[1]] - (itemWeights[vars[1]] / 10) * 10) + "吨/个", 71, 102, 17);
                    drawWrappedText(71, 120, "共有" + inventory[vars[1]] + "个", 24, 17, 0xea00ff);
                    drawWrappedText(71, 140, itemDescriptions[vars[1]], 24, 17, 0xffffff);
                }
                break;
            case 13:
                drawHudBar();
                drawDevelopAreaList();
                break;
            case 14:
                drawHudBar();
                drawSmeltMenu();
                break;
            default:
                break;
        }
    }

    public void drawHudBar() {
        graphics.setColor(0x000000);
        graphics.fillRect(0, images[19].getHeight(), centerX * 2, centerY * 2 - images[19].getHeight());
        graphics.drawImage(images[19], 0, 0, 20);
        if (frameCounter % 3 != 2) {
            // The state is used directly as the icon column, so state 7 reads source x 161 and
            // draws at x 241.
            drawImagePart(images[20], 10 + state * 33, 114, state * 23, (frameCounter % 3) * 23, 23, 23);
        }
    }

    public void drawStationScreen() {
        int iconColumn = 0;
        String text = "";

        switch (state) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 6:
            case 10:
            case 11:
            case 13:
            case 20:
                iconColumn = state;

                // The state is remapped to an icon column: 6→0, 10→2, 11→1 and 20→4, while 0–4 and
                // 13 keep their own value. State 10 therefore draws its icon at x = 10 + 2*33 =
                // 76.
                switch (iconColumn) {
                    case 6:
                        iconColumn = 0;
                        break;
                    case 10:
                        iconColumn = 2;
                        break;
                    case 11:
                        iconColumn = 1;
                        break;
                    case 20:
                        iconColumn = 4;
                        break;
                }

                graphics.setColor(0x000000);
                graphics.fillRect(0, images[39].getHeight(), centerX * 2, centerY * 2 - images[39].getHeight());
                graphics.drawImage(images[39], 0, 0, 20);

                // The icon is hidden on every third frame. On the other frames, source row 0 or 1
                // (23 px each) is used, which makes it blink and animate.
                if (frameCounter % 3 != 2) {
                    drawImagePart(images[40], 10 + iconColumn * 33, 114, iconColumn * 23, (frameCounter % 3) * 23, 23, 23);
                }

                graphics.setColor(0xffffff);
                graphics.drawString("阿尔戈号 生命", 5, 5, 20);

                graphics.drawString(hullPoints + "/" + maxHullPoints, 50, 25, 20);
                graphics.setColor(0xe0ec24);
                graphics.drawString("金币：", 5, 40, 20);
                graphics.drawString("$" + gold, 55, 40, 20);

                graphics.setColor(0xf86565);
                graphics.drawString("轮数： " + roundNumber + "/100", 5, 60, 20);

                computeRank();
                graphics.setColor(0xff00);
                graphics.drawString(fameText, 5, height - 20, 20);

                switch (state) {
                    case 6:
                        graphics.drawImage(images[41], centerX * 2 - 128, 26, 20);
                        drawPanel(2, 147, 172, 53);
                        drawWrappedText(4, 151, "欢迎来到" + areaNames[areaIndex] + "空间站", 30, 20, 0xffffff);
                        break;
                    case 10:
                        // Difficulty thresholds pick item menu 0 (below 7), 1 (7–10), 2 (11–18) or
                        // 3 (19 and above).
                        if (areaIndex < 7) {
                            drawItemMenu(0);
                        } else if (areaIndex < 11) {
                            drawItemMenu(1);
                        } else if (areaIndex < 19) {
                            drawItemMenu(2);
                        } else {
                            drawItemMenu(3);
                        }
                        break;
                    case 11:
                        drawItemMenu(4);
                        break;
                    case 20:
                        graphics.drawImage(images[41], centerX * 2 - 128, 26, 20);
                        // Each band of six areas gets its own line, so areaIndex 14
                        // gives case 2. Bands 0 and 1 fall to the default, where counter 0–3 picks
                        // a tip. Any other counter leaves text as the empty string created above.
                        switch (areaIndex / 6) {
                            case 2:
                                if (storyStages[3] == 8) {
                                    text = "十分感谢你的帮助，这是我的一点心意请收下";
                                } else {
                                    text = "最近在这附近经常会发现稀普洛出现";
                                }
                                break;
                            case 3:
                                text = "因此项技术，宇宙将会进入崭新的时代。";
                                break;
                            case 4:
                                text = "增幅器是提高攻击力的最佳物品";
                                break;
                            case 5:
                                text = "阿尔戈号..不是神话里出现过的名字吗?";
                                break;
                            case 6:
                                text = "有传闻说,地球上发生了政变";
                                break;
                            case 7:
                                text = "浩瀚的宇宙..这么遥远的地域";
                                break;
                            case 8:
                                text = "不管什么奇怪的事情,都有可能在这里发生";
                                break;
                            default:
                                switch (counter) {
                                    case 0:
                                        text = "只有进入空间港后，才能再进入补给站";
                                        break;
                                    case 1:
                                        text = "宇宙中有很多的海盗在抢劫，你准备好应付了吗？";
                                        break;
                                    case 2:
                                        text = "物价会随时波动，趋势是不确定的";
                                        break;
                                    case 3:
                                        text = "定期入港补充时，回收氦石价格是平时的2倍";
                                        break;
                                }
                                break;
                        }
                        drawPanel(2, 147, 172, 53);
                        drawWrappedText(4, 151, text, 30, 20, 0xffffff);
                        break;
                }
                break;
            case 5:
                graphics.setColor(0x000000);
                graphics.fillRect(0, 0, centerX * 2, centerY * 2);
                drawImageReveal(counter, 39, 0, 0);
                break;
            default:
                break;
        }
    }

  /**
   * Draws the dialog frame, then the message chosen by actionPending. Codes without a message
   * clear actionPending and return before any text is drawn.
   */
  public void drawMessageDialog()
  {
    String message = null;
    int pageCount = 1;
    byte[][] frameTiles = { { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 }, { 0, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 0 } };

    // Dialog background: 12 rows of 16 tiles, the first and last rows use tile 0 only
    loopIndex = 0;
    // The frame is 16 tiles of 8 px, 128 px wide, starting 64 px left of centerX. It is 12 rows,
    // 96 px tall, starting 42 px above centerY.
    while (loopIndex < 12) {
      if ((loopIndex == 0) || (loopIndex == 11))
      {
        innerIndex = 0;
        while (innerIndex < 16)
        {
          drawImagePart(images[6], centerX - 64 + innerIndex * 8, centerY - 42 + loopIndex * 8, frameTiles[0][innerIndex] * 8, 0, 8, 8);

          innerIndex++;
        }
      }
      else
      {
        innerIndex = 0;
        while (innerIndex < 16)
        {
          // Inner rows use tile 0 at both ends and tile 1 between them. The source x offset is the
          // tile number times 8.
          drawImagePart(images[6], centerX - 64 + innerIndex * 8, centerY - 42 + loopIndex * 8, frameTiles[1][innerIndex] * 8, 0, 8, 8);

          innerIndex++;
        }
      }
      loopIndex += 1;
    }

    // Message text for the pending action
    switch (actionPending)
    {
    case 3:
    case 19:
      // The craft limit rises with techLevel: below 4 gives 5, 4 to 6 gives 10, 7 to 11 gives 15,
      // 12 and up gives 20. It is stored in vars[42] before the text is built, because the text
      // shows it as the maximum.
      if (techLevel < 4)
        vars[42] = 5;
      else if (techLevel < 7)
        vars[42] = 10;
      else if (techLevel < 12)
        vars[42] = 15;
      else
        vars[42] = 20;

      message = "选择出艇数|拥有" + inventory[14] + "艘" + "|出艇/最大|" + vars[3] + "/" + vars[42];
      pageCount = 0;
      break;
    case 1:
      message = "结束游戏返回主菜单吗？|1.确定  2.取消";
      pageCount = 0;
      break;
    case 2:
      message = "氦石已被采集完毕，只能采集其他矿石";
      pageCount = 0;
      break;
    case 4:
    case 20:
      // Each craft costs 500, so 3 craft show a fee of 1500.
      message = "派出" + craftsSent + "艘艇|费用:$" + craftsSent * 500 + "|1.出艇  2.取消";
      pageCount = 0;
      break;
    case 5:
      message = "因燃料耗尽|" + vars[0] + "艘小型艇|返航失败|";
      pageCount = 0;
      break;
    case 6:
      // Only the first gem count is scaled by itemWeights[0] / 10. The other three are shown as
      // raw counts.
      message = "返航成功！|本次获得：|氦石：" + minedOre[HELIUM] * itemWeights[0] / 10 + "吨|" + "钛石：" + minedOre[TITANIUM] + "吨|" + "月石：" + minedOre[MOONSTONE] + "吨|" + "陨石：" + minedOre[METEORITE] + "个|" + "||||";
      pageCount = 2;
      break;
    case 8:
      message = "现已超出舰船的载重极限，只有丢弃货物";
      pageCount = 0;
      break;
    case 10:
      message = "燃料不足！！|尽快回到基地进行补充";
      pageCount = 0;
      break;
    case 17:
      message = "被磁力风暴卷走了部分货物";
      pageCount = 0;
      break;
    case 18:
      message = "与宇宙垃圾发生碰撞，受损" + vars[3];
      pageCount = 0;
      break;
    case 21:
      message = "遇到普通商船|" + (encounterCode + 1) + "艘|" + "1.攻击  2.绕过";
      pageCount = 0;
      break;
    case 23:
      message = "没有存储的进度读取失败！";
      pageCount = 0;
      break;
    case 24:
      message = "成功存储游戏||进度";
      pageCount = 0;
      break;
    case 26:
      message = "存储游戏进度||1.存储  2.读取";
      pageCount = 0;
      break;
    case 27:
      message = "成功读取游戏||进度";
      pageCount = 0;
      break;
    case 28:
      // loopIndex is reused here as the repair cost, 5 per point of the gap: maxHullPoints 100 and hullPoints
      // 80 give 100. The status-good text appears only when that gap is 0 and fuelLeft equals
      // maxFuel.
      loopIndex = (maxHullPoints - hullPoints) * 5;
      if ((loopIndex == 0) && (fuelLeft == maxFuel))
      {
        message = "阿尔戈号所有系统正常，状态极佳";
        pageCount = 0;
      }
      else
      {
        // Fuel cost is the missing amount times 20 times techLevel: a gap of 30 at level 3 costs
        // 1800.
        message = "1. 生命恢复|(" + loopIndex + " $)" + "|2. 补给燃料|" + "(" + (maxFuel - fuelLeft) * 20 * techLevel + " $)" + "|";

        pageCount = 0;
      }
      break;
    case 29:
      message = "阿尔戈号修理完毕可继续进行战斗";
      pageCount = 0;
      break;
    case 31:
      // Selling item 0 pays double when roundNumber % 5 is 1: 3 units at price 50 give 300
      // instead of 150.
      if ((vars[2] == 0) && (roundNumber % 5 == 1))
        loopIndex = vars[3] * itemPrices[vars[2]] * 2;
      else {
        loopIndex = vars[3] * itemPrices[vars[2]];
      }
      message = itemNames[vars[2]] + "|" + inventory[vars[2]] + "中" + vars[3] + "|" + "贩卖价|" + loopIndex + "|";

      pageCount = 1;
      break;
    case 32:
      message = itemNames[vars[2]] + "|" + vars[3] + "个|" + "购入价|" + vars[3] * itemPrices[vars[2]] + "|";

      pageCount = 0;
      break;
    case 33:
      message = itemNames[vars[2]] + "||" + "贩卖完毕";
      pageCount = 0;
      break;
    case 34:
      message = itemNames[vars[2]] + "||" + "购入完毕";
      pageCount = 0;
      break;
    case 35:
      // Only vars[39] values 0 to 3 set a message here.
      switch (vars[39])
      {
      case 0:
        message = "事故！！！|流星爆炸|小型艇受损|";
        pageCount = 0;
        break;
      case 1:
        message = "事故！！！|异常生命体，吞噬了部分货物逃离";
        pageCount = 0;
        break;
      case 2:
        message = "幸运！！|获得自动分离出的矿石";
        pageCount = 0;
        break;
      case 3:
        message = "幸运！！|发现受损小型艇一艘，修理后就能使用";
        pageCount = 0;
      }

      break;
    case 36:
      message = "缺少金钱";
      pageCount = 0;
      break;
    case 37:
      message = "成功进行了升级!";
      pageCount = 0;
      break;
    case 38:
      message = "现在已经升级到最高级别，无法继续升级";
      pageCount = 0;
      break;
    case 39:
      message = "遇到悬赏艇|" + (encounterCode - 4) + "艘|1.攻击  2.绕过";
      pageCount = 0;
      break;
    case 72:
      message = "赏金猎人！|" + (encounterCode - 32) + "艘靠近|1.迎战  2.逃跑";
      pageCount = 0;
      break;
    case 40:
      message = "此地域不属于采集区域，或未开发区域";
      pageCount = 0;
      break;
    case 42:
      message = "遭遇" + (encounterCode - 4) + "艘海贼艇袭击！|1.反击  2.躲避";
      pageCount = 0;
      break;
    case 43:
      loopIndex = vars[2] * itemWeights[vars[1]];
      // Weight lost is count times item weight, in tenths: 4 items of weight 25 give 100, shown as
      // "10.0".
      message = itemNames[vars[1]] + "|" + inventory[vars[1]] + "中" + vars[2] + "丢弃|" + "重量-" + loopIndex / 10 + "." + (loopIndex - loopIndex / 10 * 10) + "吨|" + "(左右/确认/*)";

      pageCount = 0;
      break;
    case 44:
      message = "遇到银河特警|" + (encounterCode - 9) + "艘|" + "向这里驶来" + "|1.迎战  2.逃跑";
      pageCount = 0;
      break;
    case 45:
      message = "躲避失败！！进入紧急战斗状态";
      pageCount = 0;
      break;
    case 46:
      message = "丢弃了" + itemNames[vars[1]] + "|" + vars[2] + "个|";
      pageCount = 0;
      break;
    case 49:
      message = "派遣探索机：|(现有 " + inventory[23] + "艘)|" + vars[3] + " (最大10)|" + "需要1-3回合";

      pageCount = 0;
      break;
    case 50:
      message = "探索完成|发现|[" + areaNames[vars[3]] + "]";

      pageCount = 0;
      break;
    case 51:
      message = "探索作业完成未发现新区域";
      pageCount = 0;
      break;
    case 52:
      message = "出动机器人|现有 " + inventory[24] + "台|出动" + vars[3] + "(最大10)|" + "需要1-5回合";

      pageCount = 0;
      break;
    case 53:
      message = areaNames[developedAreaIndex] + "|开发完成！！|" + "可进行采集了";

      pageCount = 0;
      break;
    case 54:
      message = "已到定期入港时间将阿尔戈号驶入最近空间站进行补给";

      pageCount = 0;
      break;
    case 55:
      message = "现有探索工作进行中……|还剩" + exploreRoundsLeft + "轮";

      pageCount = 0;
      break;
    case 56:
      message = "现有开发工作进行中……|还剩" + developRoundsLeft + "轮";

      pageCount = 0;
      break;
    case 57:
      // The refining fee uses integer division by techLevel: 7 tons at level 3 gives 350 / 3 =
      // 116. techLevel must be nonzero here or the division throws ArithmeticException.
      message = "从" + inventory[vars[0]] * itemWeights[vars[0]] / 10 + "吨中|" + "提炼" + vars[3] + "吨|(提炼费 " + vars[3] * 50 / techLevel + ")";

      pageCount = 0;
      break;
    case 58:
      if (vars[6] == 0)
      {
        // Amounts are held in tenths of a ton: the integer part, a dot, then the last digit, so 37
        // prints as "3.7".
        message = "提炼完成|" + itemNames[4] + "|" + vars[5] / 10 + "." + (vars[5] - vars[5] / 10 * 10) + "吨";

        pageCount = 0;
      } else {
        message = "提炼完成获得|" + itemNames[4] + "|" + vars[5] / 10 + "." + (vars[5] - vars[5] / 10 * 10) + "吨|" + itemNames[6] + "|" + vars[6] / 10 + "." + (vars[6] - vars[6] / 10 * 10) + "吨";

        pageCount = 2; }
      break;
    case 59:
      message = "现有提炼工作进行中……|还剩" + refineRoundsLeft + "轮";

      pageCount = 0;
      break;
    case 60:
      message = "小型艇最少需要10艘为一个单位参加战斗";

      pageCount = 0;
      break;
    case 61:
      message = "离舰的所有舱门都被堵住，无法出动小型艇";

      pageCount = 0;
      break;
    case 62:
      message = "同时可以使用的小型艇数限定为4个";

      pageCount = 0;
      break;
    case 63:
      message = "获得奖金|" + vars[3] + "|金币";

      pageCount = 0;
      break;
    case 64:
      message = "获得！！|" + vars[4] + "个|[" + itemNames[vars[3]] + "]";

      pageCount = 0;
      break;
    case 65:
      if (vars[6] == 0)
      {
        message = "提炼完成获得|" + itemNames[5] + "|" + vars[5] / 10 + "." + (vars[5] - vars[5] / 10 * 10) + "吨";

        pageCount = 0;
      } else {
        message = "提炼完成|分别获得|" + itemNames[5] + "|" + vars[5] / 10 + "." + (vars[5] - vars[5] / 10 * 10) + "吨|" + itemNames[9] + "|" + vars[6] / 10 + "." + (vars[6] - vars[6] / 10 * 10) + "吨|" + "||||";

        pageCount = 2; }
      break;
    case 66:
      if (vars[6] == 0)
      {
        message = "提炼完成获得|" + itemNames[0] + "|" + vars[5] / 10 + "." + (vars[5] - vars[5] / 10 * 10) + "吨";

        pageCount = 0;
      } else if (vars[7] == 0) {
        message = "提炼完成|分别获得|" + itemNames[0] + "|" + vars[5] / 10 + "." + (vars[5] - vars[5] / 10 * 10) + "吨|" + itemNames[7] + "|" + vars[6] / 10 + "." + (vars[6] - vars[6] / 10 * 10) + "吨|" + "||||";

        pageCount = 2;
      } else if (vars[8] == 0)
      {
        message = "提炼完成|分别获得|" + itemNames[0] + "|" + vars[5] / 10 + "." + (vars[5] - vars[5] / 10 * 10) + "吨|" + itemNames[7] + "|" + vars[6] / 10 + "." + (vars[6] - vars[6] / 10 * 10) + "吨|" + itemNames[8] + "|" + vars[7] / 10 + "." + (vars[7] - vars[7] / 10 * 10) + "吨|" + "||||";

        pageCount = 3;
      } else if (vars[9] == 0)
      {
        message = "提炼完成|分别获得|" + itemNames[0] + "|" + vars[5] / 10 + "." + (vars[5] - vars[5] / 10 * 10) + "吨|" + itemNames[7] + "|" + vars[6] / 10 + "." + (vars[6] - vars[6] / 10 * 10) + "吨|" + itemNames[8] + "|" + vars[7] / 10 + "." + (vars[7] - vars[7] / 10 * 10) + "吨|" + itemNames[10] + "|" + vars[8] / 10 + "." + (vars[8] - vars[8] / 10 * 10) + "吨|" + "||||";

        pageCount = 4;
      } else {
        message = "提炼完成|分别获得|" + itemNames[0] + "|" + vars[5] / 10 + "." + (vars[5] - vars[5] / 10 * 10) + "吨|" + itemNames[7] + "|" + vars[6] / 10 + "." + (vars[6] - vars[6] / 10 * 10) + "吨|" + itemNames[8] + "|" + vars[7] / 10 + "." + (vars[7] - vars[7] / 10 * 10) + "吨|" + itemNames[10] + "|" + vars[8] / 10 + "." + (vars[8] - vars[8] / 10 * 10) + "吨|" + itemNames[11] + "|" + vars[9] / 10 + "." + (vars[9] - vars[9] / 10 * 10) + "吨|" + "||||";

        pageCount = 5;
      }

      break;
    case 67:
      if (vars[6] == 0)
      {
        message = "提炼完成获得|" + itemNames[11] + "|" + vars[5] / 10 + "." + (vars[5] - vars[5] / 10 * 10) + "吨";

        pageCount = 0;
      } else if (vars[7] == 0) {
        message = "提炼完成|分别获得|" + itemNames[11] + "|" + vars[5] / 10 + "." + (vars[5] - vars[5] / 10 * 10) + "t|" + itemNames[12] + "|" + vars[6] / 10 + "." + (vars[6] - vars[6] / 10 * 10) + "吨|" + "||||";

        pageCount = 2;
      }
      else {
        message = "提炼完成|分别获得|" + itemNames[11] + "|" + vars[5] / 10 + "." + (vars[5] - vars[5] / 10 * 10) + "吨|" + itemNames[12] + "|" + vars[6] / 10 + "." + (vars[6] - vars[6] / 10 * 10) + "吨|" + itemNames[13] + "|" + vars[7] / 10 + "." + (vars[7] - vars[7] / 10 * 10) + "吨|" + "||||";

        pageCount = 3;
      }

      break;
    case 68:
      message = "提炼失败，需要更高的提炼技术才可完成";

      pageCount = 0;
      break;
    case 69:
      // The old level is shown as techLevel - 1, so techLevel must already hold the raised value
      // when this code is set.
      message = "技术能力提高||LV " + (techLevel - 1) + "->LV " + techLevel;

      pageCount = 0;
      break;
    case 70:
      message = "战斗能力提高||LV " + previousBattleLevel + "->LV " + battleLevel;

      pageCount = 0;
      break;
    case 71:
      message = "获得：|经验值：" + vars[50] + "|金币：" + vars[51];

      pageCount = 0;
      break;
    case 75:
      message = "超出一回最大航程，请从新选择 (1回|5格以内)";

      pageCount = 0;
      break;
    case 76:
      message = "燃料耗尽,紧急驶入附近区域的空间站";

      pageCount = 0;
      break;
    case 73:
      message = "稀普洛" + (encounterCode - 19) + "个 袭击!|" + "1.攻击  2.躲避";
      pageCount = 0;
      break;
    case 74:
      message = "伊斯顿" + (encounterCode - 14) + "个 袭击|" + "1.迎战  2.逃跑";
      pageCount = 0;
      break;
    case 78:
      message = "阿尔戈号补给燃料完成";

      pageCount = 0;
      break;
    case 79:
      message = "舰船内以无无人探索机,请进行补充";

      pageCount = 0;
      break;
    case 80:
      message = "舰船内已无开发机器人，请进行补充";

      pageCount = 0;
      break;
    case 81:
      message = "是否接受格尔斯基请求？|1.接受  2.拒绝";

      pageCount = 0;
      break;
    case 82:
      message = "是否听从梅蒂亚的劝告？|1.听从  2.拒绝";

      pageCount = 0;
      break;
    case 83:
      message = "已经无法探索到新区域了";

      pageCount = 0;
      break;
    case 98:
      message = "|Argo号100%躲避敌人攻击！！";
      pageCount = 0;
      break;
    case 99:
      message = "|不能攻击客船！！";
      pageCount = 0;
      break;
    case 41:
    case 47:
    case 48:
    // Unlisted and unknown codes all land here, so actionPending is reset and nothing is drawn for
    // them.
    case 77: case 84: case 85: case 86: case 87: case 88: case 89: case 90: case 91: case 92: case 93: case 94: case 95: case 96: case 97: default:
      this.actionPending = 0;
      return;
    }

    // pageCount is 0 for one wrapped block and the page count otherwise. Every case that sets pageCount must
    // keep it consistent with the number of "|" separated sections it builds.
    if (pageCount == 0)
      drawWrappedText(this.centerX, 81, message, 18, 17, 0);
    else {
      // Clamps the scroll position to the last page start. Pages step by 4, so with pageCount = 5 the
      // highest value is 16 and with pageCount = 2 it is 4.
      if (this.dialogScroll >= (pageCount - 1) * 4)
        this.dialogScroll = ((pageCount - 1) * 4);
      drawTextLines(message, this.centerX, 81, 17, 0, 0, 0, 14, 0, this.dialogScroll + 1, 4);
    }
  }

    //飞船图标及其道具数量标记
    public void drawTravelScreen()
    {
        graphics.setColor(80, 80, 80);
        switch(state)
        {
            case 2:
                drawBoardTiles(0);
                // Three frames each of grey, blue and pale violet. Phase 0 keeps the grey set
                // above.
                switch(frameCounter % 9 / 3) //颜色闪烁
                {
                    case 1:
                        graphics.setColor(120, 100, 200);
                        break;
                    case 2:
                        graphics.setColor(220, 200, 255);
                        break;
                    default:
                        break;
                }
                for(loopIndex = 0; loopIndex < craftsSent; loopIndex++)
                {
                    graphics.fillRect(centerX - randomBetween(-5, 5), centerY - 50 + randomBetween(0, 10) + vars[0], 2, 2);
                }
                // One small icon per unit of item 22, spaced 11 pixels apart to the right of the
                // ship image.
                for(loopIndex = 0; loopIndex < inventory[22]; loopIndex++)
                {
                    drawWaveImage(800, 67, centerX - images[51].getWidth() / 2 + 26 + loopIndex * 11, centerY - 50, images[67].getHeight());
                }
                drawWaveImage(800, 51, centerX - images[51].getWidth() / 2, centerY - 50, images[51].getHeight());
                break;

            case 8:
                switch(counter)
                {
                    case 0:
                    case 1:
                    case 2:
                        drawBoardTiles(0);
                        for(loopIndex = 0; loopIndex < inventory[22]; loopIndex++)
                        {
                            // The first argument grows as introTimer falls. At introTimer 50 it is
                            // 0, and at 40 it is 100.
                            drawWaveImage((50 - introTimer) * 10, 67, centerX - 37 + 26 + loopIndex * 11, centerY - 12, images[67].getHeight());
                        }
                        drawWaveImage((50 - introTimer) * 10, 51, centerX - 37, centerY - 12, images[51].getHeight());
                        return;

                    case 3:
                    case 4:
                        drawBoardTiles(0);
                        for(loopIndex = 0; loopIndex < inventory[22]; loopIndex++)
                        {
                            graphics.drawImage(images[67], centerX - 37 + 26 + loopIndex * 11, centerY - 12, Graphics.TOP|Graphics.LEFT);
                        }
                        graphics.drawImage(images[51], centerX - 37, centerY - 12, Graphics.TOP|Graphics.LEFT);
                        return;

                    default:
                        return;
                }

            default:
                break;
        }
    }

//标准版
    public void drawPanel(int x0, int y0, int width, int height)
    {
        for (loopIndex = 0; loopIndex < height; loopIndex++)
        {
            // Vertical gradient from (100,132,255) on the top row to (100,66,119) on the bottom
            // row. Height must be at least 2, because height 1 divides by zero.
            graphics.setColor(100, 132 - 66 * loopIndex / (height - 1), 255 - 136 * loopIndex / (height - 1));
            graphics.fillRect(x0, y0 + loopIndex, width, 1);
        }
        // The border lies one pixel outside the filled area on every side, and the corners are
        // left open.
        graphics.setColor(0xFFFFFF); //外边框线
        graphics.fillRect(x0 - 1, y0, 1, height);
        graphics.fillRect(x0 + width, y0, 1, height);

        graphics.fillRect(x0,  y0 - 1, width, 1);
        graphics.fillRect(x0,  y0 + height, width, 1);
    }

    public void drawFrameTiles(int x0, int y0, int width, int height)
    {
        // Tile numbers for a frame up to 7 columns by 9 rows: each entry times 16 is the x offset
        // of a 16x16 tile in images[9]. Height must be 2 to 9, since rows height-2 and height-1
        // are written and only 9 rows exist.
        byte frame[][] = new byte[9][7];
        frame[0] = new byte[]{0, 1, 1, 1, 1, 2, 3};
        frame[1] = new byte[]{4, 5, 5, 5, 5, 5, 6};
        frame[2] = new byte[]{4, 5, 5, 5, 5, 5, 6};
        frame[3] = new byte[]{4, 5, 5, 5, 5, 5, 6};
        frame[4] = new byte[]{4, 5, 5, 5, 5, 5, 6};
        frame[5] = new byte[]{4, 5, 5, 5, 5, 5, 6};
        frame[6] = new byte[]{4, 5, 5, 5, 5, 5, 6};
        frame[7] = new byte[]{4, 5, 5, 5, 5, 5, 7};
        frame[8] = new byte[]{8, 9, 9, 9, 9, 10, 11};

        //高度不足时把底边两行上移
        if(height < 9)
        {
            for(loopIndex = 0; loopIndex < 7; loopIndex++)
            {
                frame[height - 2][loopIndex] = frame[7][loopIndex];
                frame[height - 1][loopIndex] = frame[8][loopIndex];
            }
        }

        for (loopIndex = 0; loopIndex < height; loopIndex++)  //y方向
        {
            for (innerIndex = 0; innerIndex < width; innerIndex++)
            {
                // Maps the screen column to a tile column. Columns 0 to 3 keep their own tile, the
                // middle repeats tile column 4, and the last two use columns 5 and 6. With width
                // 10: columns 4 to 7 use 4, column 8 uses 5 and column 9 uses 6.
                stepIdx = innerIndex; //设定另一个值进行运算
                if ( 3 < innerIndex && innerIndex < width - 2) stepIdx = 4;
                else if(width - 3 < innerIndex) stepIdx = (7 - (width - innerIndex));

                drawImagePart(images[9], x0 + innerIndex * 16, y0 + loopIndex * 16, frame[loopIndex][stepIdx] * 16, 0, 16, 16);
            }
        }
    }

    //Info select menu
    public void drawItemMenu(int type)
    {
        int screen_counter = 0;
        int listed[] = new int[30];
        int count_max = 0;
        byte shopItemIds[] = null;

        drawPanel(10, 10, 160, 100); //物品列表
        drawPanel(10, 111, 160, 62); //物品选中描述

        if(type == 4)
        {
            // Lists tradable items with nonzero stock among the 30 slots. Slots past count_max
            // stay 0, so they point at item 0.
            for(loopIndex = 0; loopIndex < 30; loopIndex++)
            {
                listed[loopIndex] = 0; //临时列表与清空
                if(tradable[loopIndex] && inventory[loopIndex]!=0)
                {
                    listed[count_max] = loopIndex;
                    count_max++;
                }
            }

            if(count_max > 0)
            {
            // When the five-row window would run past the end with the cursor on row 3, it scrolls
            // to the last page with the cursor on row 4. With 7 items and a top of 3, the top
            // becomes 2 and the cursor row 4, which selects the seventh item.
            if(vars[0] + 5 > count_max && vars[1] == 3) //修正最后一行
            {
                vars[0] = count_max - 5;
                vars[1] = 4;
            }
            if(vars[1] >= count_max) vars[1] = count_max -1;
            // With fewer than 5 items the line above makes the top negative, so it is clamped back
            // to 0.
            if(vars[0] < 0) vars[0] = 0;
            if(inventory[listed[vars[0] + vars[1]]] == 0) //当为零的时候光标移到有物品的列
            {
                if(vars[0] > 0)
                vars[0]--;
                else if(vars[1] > 0)
                vars[1]--;
            }
            }


        // The cursor grey steps through 0, 85, 170 and 255 over four frames.
        graphics.setColor(85 * (frameCounter % 4), 85 * (frameCounter % 4), 85 * (frameCounter % 4));
        graphics.fillRect(15, 12 + vars[1] * 18, 155, 18); //光标

            for (loopIndex = vars[0]; loopIndex < count_max; loopIndex++)
            {
                if(listed[vars[0] + vars[1]] != 0 ||  vars[0] + vars[1] <= 0)
                {
                String name = itemNames[listed[loopIndex]];
                String amount;
                // Stock above 10000 is shown divided by 10000. For example, 25000 shows as *2.
                if(inventory[listed[loopIndex]] > 10000 ) amount = "*" + (inventory[listed[loopIndex]] / 10000);
                else amount = "*" + inventory[listed[loopIndex]];

                graphics.setColor(0xFFFFFF);
                graphics.drawString(name, 15, 12 + screen_counter * 18, Graphics.TOP|Graphics.LEFT);
                graphics.drawString(amount, 156, 12 + screen_counter * 18, Graphics.TOP|Graphics.RIGHT);

                // The chosen item only follows the cursor while no action is pending.
                if(screen_counter == vars[1] && actionPending == 0) vars[2] = listed[vars[0] + vars[1]];

                screen_counter++;
                if(screen_counter == 5) break;
                }
            }

            drawWrappedText(15, 114, itemDescriptions[listed[vars[0] + vars[1]]], 27, 20, 0xFFFFFF);
            drawWrappedText(centerX, 154,
                            "现有" + inventory[listed[vars[0] + vars[1]]] + "个", 27, 17,
                            0xc4c2c2);
        }

        else
        {
            // Type must be 0 to 4. Each list gives the item ids in display order, and these rows
            // show prices instead of stock.
            switch(type)
            {
                case 0:
                    count_max = 6;
                    shopItemIds = new byte[count_max];
                    shopItemIds[0] = 14;
                    shopItemIds[1] = 23;
                    shopItemIds[2] = 24;
                    shopItemIds[3] = 16;
                    shopItemIds[4] = 17;
                    shopItemIds[5] = 20;
                    break;

                case 1:
                    count_max = 7;
                    shopItemIds = new byte[count_max];
                    shopItemIds[0] = 14;
                    shopItemIds[1] = 23;
                    shopItemIds[2] = 24;
                    shopItemIds[3] = 16;
                    shopItemIds[4] = 17;
                    shopItemIds[5] = 20;
                    shopItemIds[6] = 22;
                    break;

                case 2:
                    count_max = 9;
                    shopItemIds = new byte[count_max];
                    shopItemIds[4] = 14;
                    shopItemIds[5] = 23;
                    shopItemIds[6] = 24;
                    shopItemIds[7] = 16;
                    shopItemIds[3] = 17;
                    shopItemIds[2] = 20;
                    shopItemIds[0] = 15;
                    shopItemIds[1] = 18;
                    shopItemIds[8] = 22;
                    break;

                case 3:
                    count_max = 10;
                    shopItemIds = new byte[count_max];
                    shopItemIds[7] = 14;
                    shopItemIds[8] = 23;
                    shopItemIds[9] = 24;
                    shopItemIds[6] = 16;
                    shopItemIds[1] = 21;
                    shopItemIds[2] = 20;
                    shopItemIds[3] = 15;
                    shopItemIds[4] = 18;
                    shopItemIds[5] = 22;
                    shopItemIds[0] = 19;
                    break;
            }

            if(vars[0] + 5 > count_max && vars[1] == 3) //修正最后一行
            {
                vars[0] = count_max - 5;
                vars[1] = 4;
            }

            drawWrappedText(15, 114, itemDescriptions[shopItemIds[vars[0] + vars[1]]], 27, 20, 0xFFFFFF); //描述现有物品

            drawWrappedText(centerX, 154,
                            "现有" + inventory[shopItemIds[vars[0] + vars[1]]] + "个", 27, 17,
           0xc4c2c2);

            graphics.setColor(85 * (frameCounter % 4), 85 * (frameCounter % 4), 85 * (frameCounter % 4));
            graphics.fillRect(15, 12 + vars[1] * 18, 155, 18); //光标



            for (loopIndex = vars[0]; loopIndex < count_max; loopIndex++)
            {
                if(shopItemIds[vars[0] + vars[1]] != 0)
                {
                String name = itemNames[shopItemIds[loopIndex]];
                String price = "" + itemPrices[shopItemIds[loopIndex]];

                graphics.setColor(0xFFFFFF);
                graphics.drawString(name, 15, 12 + screen_counter * 18, Graphics.TOP|Graphics.LEFT);
                graphics.drawString(price, 156, 12 + screen_counter * 18, Graphics.TOP|Graphics.RIGHT);

                if(screen_counter == vars[1] && actionPending == 0) vars[2] = shopItemIds[vars[0] + vars[1]];

                screen_counter++;

                if(screen_counter == 5) break;
                }
            }
        }
    }

        public void drawDestinationList()
    {
        graphics.setColor(0xFFFFFF);
        drawFrameTiles(62, 5 ,7, 9);

        graphics.setColor(85 * (frameCounter % 4), 85 * (frameCounter % 4), 85 * (frameCounter % 4));
        graphics.fillRect(70, 15 + vars[1] * 18, 93, 18);

        // The icon rises one pixel every third frame and swaps between two 26-pixel sprites every
        // four frames.
        drawImagePart(images[8], 45, 15 + vars[1] * 18 - (frameCounter % 3 / 2), 26 * (frameCounter % 8 / 4), 0, 26, 16);
        //上下点方向
        if(vars[1] != 0)
        {
            drawImagePart(images[9], width - 16 - 7, 21, 192, 0, 7, 5);
        }
        if(vars[1] != knownAreaCount)
        {
             drawImagePart(images[9], width - 16 - 7, 133, 192, 6, 7, 5);
        }

        for(loopIndex = 0; loopIndex < 7; loopIndex++)
        {
            if(vars[0] + loopIndex >= knownAreaCount) break;
            // An unknown type keeps the colour of the row above.
            switch(areaStatus[vars[0] + loopIndex])
            {
                    case 1:
                            graphics.setColor(255, 128, 0);
                            break;
                    case 2:
                            graphics.setColor(0xFFFFFF);
                            break;
                    case 3:
                            graphics.setColor(0, 64, 255);
                            break;
                    case 4:
                            graphics.setColor(128, 255, 64);
                            break;
                    case 5:
                            graphics.setColor(0, 255, 255);
                            break;
                    default:
                            break;
            }
            graphics.drawString(areaNames[vars[0] + loopIndex], 71, 15 +  loopIndex * 18, Graphics.TOP|Graphics.LEFT);
        }

        String status;
        String event;

        switch(areaStatus[vars[0] + vars[1]])
        {
        case 1:
        status = "未开发，无法确定";
        break;

        case 2:
        status = "氦石埋藏量:" + heliumReserves[vars[0] + vars[1]] + "吨";
        break;

        case 3:
        status = "采集完毕,废矿";
        break;

        case 4:
        status = "选择入行";
        break;

        case 5:
        status = "未确认";
        break;

        default:
        status = "无特殊事项";
        break;
        }

        switch(areaEvents[vars[0] + vars[1]])
        {
        case 0:
        event = "无特殊事项";
        break;

        case 1:
        event = "宇宙垃圾多发区域";
        break;

        case 2:
        event = "潮气多发区域";
        break;

        case 3:
        event = "注意废物，潮气!";
        break;

        case 4:
        event = "钛金属多产区域";
        break;

        case 5:
        event = "陨石多发地";
        break;

        case 6:
        event = "磁力风暴警告区域";
        break;

        case 7:
        event = "冲撞危险区域";
        break;

        case 8:
        event = "可以进行";
        break;

        default:
        event = "无特殊事项";
        break;
    }

        String areaInfo = areaNames[vars[0] + vars[1]] + "|" + status + "|" + event + "|";
        graphics.setColor(0xFFFFFF);
        drawTextLines(areaInfo, 3, 142, 20, 255, 255, 255, 15, 0, 1, 3);
    }

    public void drawShipCommandMenu()
    {
        int x0 = 20 + 73;
        drawImagePart(images[44], 0, 19, 57, 0, 100, 120);
        for(loopIndex = 0; loopIndex < 5; loopIndex++)
        {
            int pos_x0;
            // The chosen entry is drawn 8 pixels further left. Each label is a 13-pixel-high strip
            // of images[21].
            if(loopIndex == vars[0]) pos_x0 = x0 - 8; //移动选中项
            else pos_x0 = x0;

            graphics.drawImage(images[22], pos_x0, 9 + 21 * loopIndex, Graphics.TOP|Graphics.LEFT);
            drawImagePart(images[21], pos_x0 + 20, 12 + 21 * loopIndex, 0, 13 * loopIndex, 37, 13);
        }
        // The highlight shows on one frame in three.
        if(frameCounter % 3 < 1) graphics.drawImage(images[23], x0 - 4, 14 + 21 * vars[0], Graphics.TOP|Graphics.LEFT);

        // The captions are only built and drawn on state 8.
        if(state == 8)
        {
            menuLabels = new String[]
                                 {
        "检查阿尔戈号系统", "探索新的可以采集区域", "开发探索到的新区域", "提炼采集到的矿物", "存储或读取游戏进度"
                                         };

        drawWrappedText(3, 143, menuLabels[vars[0]], 33, 20, 0xFFFFFF);
        }
    }

        public void drawInfoPanel() {
        String description = ""; //描述
        int x0 = 60;
        int y0 = 26;

        int count = 0;
        int weight_total = 0;
        int stockedItemIds[] = new int[30];

        // Packs the ids of nonzero stock to the front and leaves 29 in every unused slot. The
        // packing holds because count never exceeds i, so writing slot i never overwrites an id
        // already stored.
        for(int i = 0; i < 30; i++)
        {
            stockedItemIds[i] = 29;
            if(inventory[i]!=0)
            {
                stockedItemIds[count] = i;
                count++; //发现有效之后才增加
            }
        }

        computeRank();
        drawPanel(x0, y0, 111, 150);

        if(counter > 2 && state == 16 && actionPending == 0)
        {
           // Turns the cursor row into an item id. On page 5 with cursor row 2 this reads slot 7.
           vars[1] = stockedItemIds[(counter - 4) * 5 + vars[0]]; //修正参数
           graphics.setColor(85 * (frameCounter % 4), 85 * (frameCounter % 4), 85 * (frameCounter % 4));
           graphics.fillRect(x0 + 2, y0 + 7 + 18 + vars[0] * 19, 109, 19); //光标
        }

        for(int i = 0; i < 30; i++)
        {
            // Weight is kept in tenths of a ton. A total of 1234 prints as 123.4.
            weight_total += inventory[i] * itemWeights[i]; //计算重量
        }

        switch(counter)
        {
            case 0:
                String statusLabels[] = new String[]
                           {
                               "所在", "生命", "燃料", "金币","载重"
                           };

                String statusValues[] = new String[]
                                {
                                    areaNames[areaIndex], Integer.toString(hullPoints), Integer.toString(fuelLeft), Integer.toString(gold), Integer.toString(cargoCapacity)
                                };

                for (int i = 0; i < statusLabels.length; i++)
                {
                    drawWrappedText(x0 + 3, y0 + 7 + (i + 1) * 21, statusLabels[i] + ":", 9, 20, 0x6CFF00);
                    drawWrappedText(x0 + 110, y0 + 7 + (i + 1) * 21, statusValues[i], 12, 24, 0xFFFFFF);
                }
            break;

            case 1:
                String levelLabels[] = new String[]
                   {
                   "技术级别", "战斗级别", "攻击力", "防御力", "声望"
                   };

                String levelValues[] = new String[]
        {
        Integer.toString(techLevel), Integer.toString(battleLevel), Integer.toString(attack), Integer.toString(defense), fameText
        };

                for (int i = 0; i < levelLabels.length; i++)
                {
                drawWrappedText(x0 + 3, y0 + 7 + (i + 1) * 21, levelLabels[i] + ":", 15, 20, 0x6CFF00);
                drawWrappedText(x0 + 110, y0 + 7 + (i + 1) * 21, levelValues[i], 15, 24, 0xFFFFFF);
                }
        break;

            case 2: //载货重量
            // The collected amount is also converted to tons through the weight of item 0.
            if(storyStages[9]!=0)
        description = "载货：" + (weight_total/10) + "." + (weight_total - (weight_total/10)*10) + "吨||已完成采集1万吨氦石任务";
            else description = "载货：" + (weight_total/10) + "." + (weight_total - (weight_total/10)*10) + " 吨||已完成采集：" + (heliumDelivered * itemWeights[0] /10) + "吨氦石";
            break;

            case 3:
                drawWrappedText(x0 + 3 + 55, y0 + 3, "阿尔戈号任务", 18, 17, 0xFF6600);
            description = "现无其他要紧事情可做，轻松的进行采集作业吧^_^";

            if(storyStages[1] == 1)
            description = "受银河资源管理局的委托对" + areaNames[2] + "矿山进行开发";

            if(storyStages[3] == 2)
            description = "与断绝联系的" + areaNames[12] + "取得联系，这可是美女" + gerskyName + "的委托";

            if(storyStages[4] == 1)
            description = "攻击" + areaNames[11] + "地域中败逃得海贼舰队";

            if(storyStages[5] == 1)
            description = "收集氦石以外，顺便收集" + itemNames[8];

            if(storyStages[6] == 1)
            description = "请将安定装置运送到" + areaNames[12];

            if(storyStages[9]!=0)
            description = "为了阻止金.凯宾发动的政变，赶往地球";

            if(storyStages[7] == 2)
            description = "查找发出暗号的发信员，到" + areaNames[contactIndex] + "附近看看吧";
            break;

            //道具分页，页内无物品时退回上一页
            case 4:
            case 5:
            if(counter == 5 && count < 6) counter = 4;
            case 6:
            if(counter == 6 && 5 < count && count < 11) counter = 5;
            case 7:
            if(counter == 7 && 10 < count && count < 16) counter = 6;
            case 8:
            if(counter == 8 && 15 < count && count < 21) counter = 7;
            case 9:
                drawWrappedText(x0 + 3 + 55, y0 + 3, "阿尔戈号道具", 18, 17, 0xFF6600);
            if(counter == 9 && 20 < count && count < 26) counter = 8;
            // Lists the five ids of the current page, starting at slot (counter - 4) * 5. Slots
            // past the stocked items hold 29, so their name is shown.
            description = "*" + itemNames[stockedItemIds[(counter - 4) * 5]] + "*|*" + itemNames[stockedItemIds[(counter - 4) * 5 + 1]] + "*|*" + itemNames[stockedItemIds[(counter - 4) * 5 + 2]] + "*|*" + itemNames[stockedItemIds[(counter - 4) * 5 + 3]] + "*|*" + itemNames[stockedItemIds[(counter - 4) * 5 + 4]] + "*|";
            break;
        }

        if(counter <= 2) drawWrappedText(x0 + 3 + 55, y0 + 3, "阿尔戈号状态", 18, 17, 0xFF6600);


        drawWrappedText(x0 + 3 + 55, y0 + 7 + 18, description, 18, 17, 0xFFFFFF);

        // Pages run 0 to 9. The left arrow is hidden on the first page and the right arrow on the
        // last.
        if(counter != 0) drawImagePart(images[6], x0 + 3 + 45, y0 + 140, 24, 0, 9, 8); //左右箭头图标
        if(counter != 9) drawImagePart(images[6], x0 + 3 + 55, y0 + 140, 33, 0, 9, 8);
        }

    public void drawDevelopAreaList() {
        String text;
        String status = null;
        graphics.setColor(0xffffff);
        // Draw calls that end in anchor 20 use TOP|LEFT, 24 uses TOP|RIGHT, and 17 uses
        // TOP|HCENTER.
        drawImagePart(images[44], 0, 19, 57, 0, 100, 120);
        drawFrameTiles(62, 5, 7, 9);
        // The highlight pulses through grey levels 0, 85, 170 and 255 on successive frames.
        graphics
                .setColor(frameCounter % 4 * 85, frameCounter % 4 * 85,
                        frameCounter % 4 * 85);
        graphics.fillRect(70, 16 + vars[1] * 18, 93, 18);
        // The cursor sprite swaps between source x 0 and 26 every 4 frames. It sits 1 pixel higher
        // on one frame in three.
        drawImagePart(images[8], 50, 15 + vars[1] * 18
                - frameCounter % 3 / 2, 26 * (frameCounter % 8 / 4), 0, 26,
                16);
        // vars[0] is the first listed entry and vars[1] is the cursor row inside the 7-row window.
        // Up and down arrows appear only when the cursor can still move that way.
        if (vars[0] + vars[1] != 0) {
            drawImagePart(images[9], width - 16 - 7, 21, 192, 0, 7,
                    5);
        }

        if (vars[0] + vars[1] < knownAreaCount - 1) {
            drawImagePart(images[9], width - 16 - 7, 133, 192, 6, 7,
                    5);
        }

        // Stops at 7 rows or at knownAreaCount entries, whichever comes first.
        for (loopIndex = 0; loopIndex < 7 && vars[0] + loopIndex < knownAreaCount; loopIndex++) {
            text = areaNames[vars[0] + loopIndex];
            // Entry types outside 1..5 set no colour, so they keep the colour left by the previous
            // row or by the highlight.
            switch (areaStatus[vars[0] + loopIndex]) {
                case 1:
                    graphics.setColor(0xff8000);
                    break;

                case 2:
                case 3:
                case 4:
                case 5:
                    graphics.setColor(0x808080);
                    break;
            }
            graphics.drawString(text, 71, 17 + loopIndex * 18, 20);
        }
        switch (areaStatus[vars[0] + vars[1]]) {
            case 1:
                status = "可开发地域";
                break;

            case 2:
            case 3:
            case 4:
            case 5:
                status = "不可开发的地域";
                break;

            default:
                break;
        }
        switch (areaEvents[vars[0] + vars[1]]) {
            case 0:
                text = "无特殊事项";
                break;

            case 1:
                text = "宇宙垃圾多发区域";
                break;

            case 2:
                text = "朝气多发区域";
                break;

            case 3:
                text = "废物/朝气注意!";
                break;

            case 4:
                text = "钛金属多产区域";
                break;

            case 5:
                text = "陨石多发地";
                break;

            case 6:
                text = "磁力风暴警告区域";
                break;

            case 7:
                text = "冲撞危险区域";
                break;

            default:
                text = "无特殊事项";
                break;
        }

        drawWrappedText(3, 142, areaNames[vars[0] + vars[1]] + "|" + status + "|" + text + "|", 33, 20, 0xffffff);
    }

    public void drawSmeltMenu() {
        menuLabels = new String[]{"氦石", "钛石", "月石", "陨石"};
        String text = null;
        graphics.setColor(0xffffff);

        drawImagePart(images[44], 0, 19, 57, 0, 100, 120);
        drawFrameTiles(62, 3, 7, 7);
        graphics.setColor(frameCounter % 4 * 85, frameCounter % 4 * 85,
                frameCounter % 4 * 85);

        graphics.fillRect(70, 16 + vars[0] * 18, 93, 18);

        graphics.setColor(0xffffff);

        for (loopIndex = 0; loopIndex < 4; loopIndex++) {
            // Tonnage is truncated by integer division. For example, 7 units of weight 1 gives
            // 7/10 = 0 tons.
            text = (inventory[loopIndex] * itemWeights[loopIndex] / 10) + " 吨";
            graphics.drawString(menuLabels[loopIndex], 71, 17 + loopIndex * 18, 20);
            graphics.drawString(text, width - 10, 17 + loopIndex * 18, 24);
        }

        // vars[78] is cleared on every draw and set to 1 whenever the selected ore cannot be
        // smelted at all.
        vars[78] = 0;
        if (inventory[vars[0]] * itemWeights[vars[0]] / 10 == 0) {
            text = "提炼作业中需要矿石单位最少为1吨";
            vars[78] = 1;
        } else {
            switch (vars[0]) {
                case 0:
                    if (techLevel < 2) {
                        text = "以目前的提炼技术,无法提炼氦石";
                        vars[78] = 1;
                    } else if (techLevel < 4) {
                        text = "提炼氦石可以获取亚氦石";
                    } else {
                        text = "提炼氦石可以获取亚氦石或超氦石";
                    }
                    break;

                case 1:
                    if (techLevel < 3) {
                        text = "以目前的提炼技术,无法提炼钛金属";
                        vars[78] = 1;
                    } else if (techLevel < 6) {
                        text = "提炼钛石可以获取提炼钢";
                    } else {
                        text = "提炼钛金属可以获取提炼钢或复合钢";
                    }
                    break;

                case 2:
                    if (techLevel < 4) {
                        text = "提炼月石可以获取氦石";
                    } else if (techLevel < 5) {
                        text = "提炼月石可以获取氦石或硅元素";
                    } else if (techLevel < 6) {
                        text = "提炼月石可以获取氦石或硅元素和镁矿石";
                    } else if (techLevel < 7) {
                        text = "提炼月石可以获取氦石,硅元素,镁矿石,9L8C元素";
                    } else {
                        text = "提炼月石可以获取氦石,硅元素,镁矿石,9L8C元素,K物质";
                    }
                    break;

                case 3:
                    // The steps follow the smelting of meteorites: it fails below level 8, gives K
                    // matter from 10, X-ray shifter from 15, catalyst from 20 with storyStages[10] at 10.
                    if (techLevel < 8) {
                        text = "以目前的提炼技术,很难提炼成功";
                    } else if (techLevel < 15) {
                        text = "从陨石中可以获取K物质";
                    } else if (techLevel < 20 || storyStages[10] != 10) {
                        text = "从陨石中可以获取K物质,X射线移像剂";
                    } else {
                        text = "提炼可以获取K物质,X射线移像剂或X射线催化剂";
                    }
                    break;

                default:
                    break;
            }
        }

        drawWrappedText(3, 142, text, 33, 20, 0xffffff);
    }

    public void fillBackground(int red, int green, int blue) {
        graphics.setColor(red, green, blue);
        graphics.fillRect(0, 0, width, height);
    }

    public void drawSettingsMenu() {

        graphics.setColor(220, 200, 120);
        graphics.drawRect(33, 51, 111, 100);

        graphics.setColor(80, 60, 10);
        graphics.fillRect(34, 52, 110, 99);

        graphics.setColor(63 * (frameCounter % 5),
                63 * (frameCounter % 5), 63 * (frameCounter % 5));
        // menuCursor 0 highlights the volume row at y 95 and 1 highlights the vibration row at y
        // 115. The pulse steps through 0, 63, 126, 189 and 252.
        graphics.fillRect(35, 95 + menuCursor * 20, 108, 18);

        graphics.setColor(0xffffff);

        graphics.drawString("游戏设置", centerX, 60, 17);

        graphics.drawString("音量", 36, 95, 20);

        drawImagePart(images[6], 78, 99, 75, 0, 8, 9);

        graphics.drawString("" + volume, 103, 95, 20);

        drawImagePart(images[6], 127, 99, 83, 0, 8, 9);

        graphics.drawString("震动", 36, 115, 20);

        drawImagePart(images[6], 78, 119, 75, 0, 8, 9);

        // The on/off text is taken from vibrationOn.
        graphics.drawString(vibrationOn ? "打开" : "关闭", 92, 115, 20);

        drawImagePart(images[6], 127, 119, 83, 0, 8, 9);
    }

    public void drawTaskStatus() {
        String statusText;
        statusText = null;
        // The panel is 2*halfWidth = 160 pixels wide: an 8-pixel cap at each end plus halfWidth/4-2 = 18 middle
        // tiles of 8 pixels.
        int halfWidth = 80;

        drawImagePart(images[10], centerX - halfWidth, centerY - 18, 0, 0, 8,
                37);

        drawImagePart(images[10], centerX + halfWidth - 8, centerY - 18, 16, 0, 8,
                37);

        for (loopIndex = 0; loopIndex < halfWidth / 4 - 2; loopIndex++) {
            drawImagePart(images[10], centerX - halfWidth + loopIndex * 8 + 8,
                    centerY - 18, 8, 0, 8, 37);

        }

        // Steps 1..3 show the rounds still needed in colour. Steps 4..6 show the cost before
        // starting, in white. Any other value draws the empty frame only.
        switch (taskStatusType) {
            case 0:
                graphics.setColor(0xffffff);
                graphics.drawString(areaNames[areaIndex], centerX,
                        centerY - 6, 17);
                break;

            case 1:
                statusText = "正在探索中需 " + exploreRoundsLeft + "回合";

                drawWrappedText(centerX, centerY - 10, statusText, 33, 17, 0xffff00);
                break;

            case 2:
                statusText = "正在开发中需 " + developRoundsLeft + "回合";

                drawWrappedText(centerX, centerY - 10, statusText, 33, 17, 0x80ff80);
                break;

            case 3:
                statusText = "正在提炼中需 " + refineRoundsLeft + "回合";

                drawWrappedText(centerX, centerY - 10, statusText, 33, 17, 0xffff14);
                break;

            case 4:
                statusText = "开始进行探索需 " + exploreRoundsLeft + "回合";

                drawWrappedText(centerX, centerY - 10, statusText, 33, 17, 0xffffff);
                break;

            case 5:
                statusText = "开始进行开发需 " + developRoundsLeft + "回合";

                drawWrappedText(centerX, centerY - 10, statusText, 33, 17, 0xffffff);
                break;

            case 6:
                statusText = "开始进行提炼需 " + refineRoundsLeft + "回合";

                drawWrappedText(centerX, centerY - 10, statusText, 33, 17, 0xffffff);
                break;
        }
    }

    public void updateTitleFade() {
        switch (state) {
            default:
                break;

            case 0:
                // Grows by 3 per frame but is clamped at 14.
                if (counter < 14) {
                    counter += 3;
                    if (counter >= 14) {
                        counter = 14;
                    }
                    keyDelay = 2;
                }
                // Moves on after 26 calls to this method, whether or not counter has reached 14.
                if (++introTimer > 25) {
                    state = 1;
                    counter = 1;
                    playMusic(0, false);
                }
                break;

            case 1:
                // Slides until the left edge centres image 51. For example, width 176 and image
                // width 100 gives (176-100)>>1 = 38.
                if (counter < (width - images[51].getWidth()) >> 1) {
                    counter += 2;
                    break;
                }
                // Stepping by 2 can overshoot the target, so the value is snapped to it exactly.
                counter = (width - images[51].getWidth()) >> 1;
                state = 2;
                break;
        }
    }

    public void updateMainMenu() {
        if (state == 12) {
            counter += 5;
            if (counter > 61) {
                counter = 0;
                state = 11;
            }
            return;
        }
        if (state == 11) {
            counter += 8;
            if (counter > centerY) {
                counter = 0;
                // Menu images are released before level images load, so both sets are never held
                // at once.
                releaseMenuImages();
                state = 0;
                enterStoryScene();
            }
            return;
        }
        // States 30..39 step the encoded index 0..5 backwards with wrap-around. For example, 32
        // becomes 1 and 30 becomes 5. The result is always below 30, so the block below cannot
        // also apply.
        if (30 <= state && state < 40) {
            state -= 30;
            if (state == 0) {
                state = 5;
            } else {
                state--;
            }
        }
        // States 40..49 step forwards with wrap-around. For example, 43 becomes 4 and 45 becomes
        // 0.
        if (40 <= state && state < 50) {
            state -= 40;
            if (state >= 5) {
                state = 0;
            } else {
                state++;
            }
        }
    }

    public void updateStoryScene() {
        if (!musicPlaying) {
            if (loopMusic) {
                playMusic(musicId, true);
            }
        }
        switch (state) {
            case 0:
                // Above 120 both checks apply, so the value drops by 6 per frame. For example, 130
                // becomes 124. Between 51 and 120 it drops by 2.
                if (vars[1] > 120) {
                    vars[1] -= 4;
                }
                if (vars[1] > 50) {
                    vars[1] -= 2;
                }
                break;

        }
    }

    public void updateShipScreen() {
        switch (state) {
            case 5:
                counter += 16;
                if (counter >= 140) {
                    state = 0;
                }
                break;

            case 11:
                counter += 20;
                if (counter >= 100) {
                    state = 8;
                }
                break;

            case 15:
                counter -= 20;
                if (counter <= 0) {
                    state = 2;
                }
                break;

        }
    }

    public void updateMining() {
        int armLimit = 1;
        switch (state) {
            default:
                break;

            case S_FIRST:
                // Moves 5 pixels per frame until within 24 pixels of centerY, then 2 per frame.
                if (counter < centerY - 24) {
                    counter += 5;
                } else {
                    counter += 2;
                }
                if (counter >= centerY) {
                    state = S_PREPARE;
                    counter = 0;
                }
                break;

            case S_PREPARE:
                counter++;
                if (counter >= 15) {
                    state = S_RUNNING;
                    counter = 0;

                    // Slot 0 uses vars[0..4] and slot 5 uses vars[5..9]. Slot 5 starts with mode
                    // 5, which the slot loop leaves untouched.
                    vars[0] = 0;
                    vars[1] = 1;
                    vars[2] = 0;
                    vars[3] = 2;
                    vars[5] = 5;
                    vars[6] = 1;
                    vars[7] = 0;
                    vars[8] = 2;

                    playMusic(10, true);
                    musicId = 10;
                }
                break;

            case S_FINISH:
                if (!musicPlaying) {
                    if (loopMusic) {
                        playMusic(musicId, true);
                    }
                }
                if (counter > 20) {
                    counter -= 2;
                    break;
                }
                // Once counter has fallen to 20 or below, it hands over to action 6.
                actionPending = 6;
                dialogScroll = 0;
                frameCounter = 0;
                state = 6;
                break;

            case S_FAIL:
                if (!musicPlaying) {
                    if (loopMusic) {
                        playMusic(musicId, true);
                    }
                }
                if (counter > 15) {
                    actionPending = 5;
                    dialogScroll = 0;
                    state = 6;
                    break;
                }
                counter++;
                break;

            case S_LAST:
                state = S_FIRST;
                counter = 0;
                break;

            case 6:
                if (!musicPlaying) {
                    if (loopMusic) {
                        playMusic(musicId, true);
                    }
                }
                break;

            case S_RUNNING:
                if (!musicPlaying) {
                    if (loopMusic) {
                        playMusic(musicId, true);
                    }
                }
                // While an action is pending the playfield does not advance at all.
                if (actionPending != 0) {
                    break;
                }
                // A value above 6 counts down to 6 and is then cleared to 0. Values of 6 or less
                // count down by one per frame.
                if (vars[41] > 0) {
                    vars[41]--;
                    if (vars[41] == 6) {
                        vars[41] = 0;
                    }
                }
                if (vars[43] > 0) {
                    vars[43]--;
                }
                // fuelGauges[1] drains every 4th frame while it is positive. Only after it is empty
                // does fuelGauges[0] drain, every 5th frame.
                if (fuelGauges[1] > 0) {
                    if (frameCounter % 4 == 0) {
                        fuelGauges[1]--;
                    }
                } else if (frameCounter % 5 == 0) {
                    fuelGauges[0]--;
                }
                // This timer reaching exactly 0 is what ends the round: music stops, the device
                // vibrates and state 4 follows.
                if (fuelGauges[0] == 0) {
                    stopMusic();
                    vibrateDevice();

                    state = S_FAIL;
                    counter = 0;
                    vars[0] = randomBetween(1, craftsSent);
                    break;
                }
                for (int obj = 0; obj < 7; obj++) {
                    if (objectType[obj] == 0) {
                        continue;
                    }
                    objectX[obj] = objectX[obj] + objectVelX[obj];
                    objectY[obj] = objectY[obj] + objectVelY[obj];
                    // An object is dropped once it is a full width past either side, or vertically
                    // outside 0..height.
                    if (objectX[obj] < -objectWidth[obj]
                            || objectX[obj] > width + objectWidth[obj]) {
                        objectType[obj] = 0;
                    }
                    if (objectY[obj] < 0 || objectY[obj] > height) {
                        objectType[obj] = 0;
                    }
                    // Objects with value 0x1f never collide, and vars[42] > 0 turns off collisions
                    // for all of them. Stationary objects are skipped below.
                    if (objectType[obj] == 0 || objectType[obj] == 0x1f
                            || vars[42] > 0) {
                        continue;
                    }
                    if (objectVelX[obj] == 0 && objectVelY[obj] == 0) {
                        continue;
                    }
                    // The hit box is centred on (centerX, 114) and spans half of the object's
                    // width and height each way.
                    if (Math.abs(objectX[obj] - centerX) < objectWidth[obj] / 2
                            && Math.abs(objectY[obj] - 114) < objectHeight[obj] / 2) {
                        spawnSprite(1, objectX[obj], objectY[obj]);
                        objectType[obj] = 0;
                        vars[43] = 10;
                        if (fuelGauges[1] > 0) {
                            // Damage is twice the strength and is taken from fuelGauges[1] first.
                            fuelGauges[1] -= objectMass[obj] * 2;
                        } else if (fuelGauges[0] > 0) {
                            fuelGauges[0] -= objectMass[obj] * 2;
                        }
                        if (fuelGauges[1] < 0) {
                            fuelGauges[1] = 0;
                        }
                        // An overshooting hit leaves fuelGauges[0] at 1, not below it.
                        if (fuelGauges[0] < 0) {
                            fuelGauges[0] = 1;
                        }
                    }
                }

                // areaIndex 0..10 spawns every 8 frames and 77 spawns every frame. areaIndex
                // must stay below 88 or the divisor becomes 0.
                if (frameCounter % (8 - areaIndex / 11) == 0) {
                    spawnFloatingObjects();
                }
                // inventory[15] non-zero raises the bound to 6, so arm takes 0 and 5 and both slots
                // update. Otherwise only slot 0 runs.
                if (inventory[15] != 0) {
                    armLimit = 6;
                }
                for (int arm = 0; arm < armLimit; arm += 5) {
                    // Modes 0, 1 and 3 continue and skip the counter after the switch. Modes 2 and
                    // 4 break out and advance vars[arm+4].
                    switch (vars[arm]) {
                        case 0:
                            // Rotates the angle index by vars[arm+1] and wraps it to 0..35. For
                            // example, 35+1 becomes 0.
                            vars[arm + 2] += vars[arm + 1];
                            if (vars[arm + 2] < 0) {
                                vars[arm + 2] = 35;
                            } else if (vars[arm + 2] > 35) {
                                vars[arm + 2] = 0;
                            }
                            continue;

                        case 1:
                            // A frame where tryGrabObject returns true does not extend the reach.
                            if (tryGrabObject(arm)) {
                                continue;
                            }
                            vars[arm + 3]++;
                            // Extends to 9, then switches to mode 2 to pull back.
                            if (vars[arm + 3] == 9) {
                                vars[arm] = 2;
                            }
                            continue;

                        case 2:
                            vars[arm + 3]--;
                            if (vars[arm + 3] <= 2) {
                                vars[arm + 3] = 2;
                                // After retracting to the minimum of 2, a slot goes to mode 5 only
                                // if the other slot's mode is 0.
                                if (arm == 0 && vars[5] == 0) {
                                    vars[arm] = 5;
                                } else if (arm == 5 && vars[0] == 0) {
                                    vars[arm] = 5;
                                } else {
                                    vars[arm] = 0;
                                }
                            }
                            break;

                        case 3:
                            // The pull steps once every strength/(inventory[20]+1) frames, never
                            // less than 1. For example, strength 3 steps every 3rd frame, or every
                            // frame when inventory[20] is 2.
                            int pullDelay = objectMass[vars[arm + 4]]
                                    / (inventory[20] + 1);
                            if (pullDelay == 0) {
                                pullDelay = 1;
                            }
                            if (frameCounter % pullDelay == 0) {
                                vars[arm + 3]--;
                            }
                            int originX = centerX - 4;
                            int originY = centerY + 12;
                            int stepX = sinTable[vars[arm + 2]] * 8;
                            int stepY = cosTable[vars[arm + 2]] * 8;
                            // Position is the angle's sin/cos (scaled by 1000) times 8 times
                            // (length+2). For example, index 9 with length 3 gives x = centerX-4 +
                            // 8000*5/1000, then +4, so centerX+40.
                            int tipX = originX + stepX * (vars[arm + 3] + 2) / 1000;
                            int tipY = originY + stepY * (vars[arm + 3] + 2) / 1000;
                            objectX[vars[arm + 4]] = tipX + 4;
                            objectY[vars[arm + 4]] = tipY + 4;
                            if (vars[arm + 3] <= 0) {
                                vars[arm + 3] = 2;
                                if (arm == 0 && vars[5] == 0) {
                                    vars[arm] = 5;
                                } else if (arm == 5 && vars[0] == 0) {
                                    vars[arm] = 5;
                                } else {
                                    vars[arm] = 0;
                                }
                                switch (objectType[vars[arm + 4]]) {
                                    case 0x20:
                                        vars[41] = 6;
                                        // reward doubles with each strength level above 1
                                        int heliumGain;
                                        // Strength 4 gives 2*2*2 = 8, so with craftsSent 3
                                        // minedOre[HELIUM] gains 24. Strength 0 or below still gives 2.
                                        if (objectMass[vars[arm + 4]] - 1 != 0) {
                                            heliumGain = 2;
                                            for (int doubling = 0; doubling < objectMass[vars[arm + 4]] - 2; doubling++) {
                                                heliumGain *= 2;
                                            }
                                        } else {
                                            heliumGain = 1;
                                        }
                                        minedOre[HELIUM] += heliumGain * craftsSent;
                                        break;

                                    case 0x21:
                                        vars[41] = 6;
                                        minedOre[METEORITE]++;
                                        vars[40] = randomBetween(0, 50);
                                        actionPending = 35;
                                        dialogScroll = 0;
                                        // Each areaIndex/10 widens every band. For example,
                                        // areaIndex 20 gives cut-offs 3, 5, 9 and 11. When
                                        // craftsSent is 2 or less, the second band falls through
                                        // to vars[39] = 2.
                                        if (vars[40] < 1 + areaIndex / 10) {
                                            vars[39] = 1;
                                        } else if (vars[40] < 3 + areaIndex
                                                / 10
                                                && craftsSent > 2) {
                                            vars[39] = 0;
                                        } else if (vars[40] < 7 + areaIndex / 10) {
                                            vars[39] = 2;
                                        } else if (vars[40] < 9 + areaIndex / 10) {
                                            vars[39] = 3;
                                        } else {
                                            // A roll past every band cancels the pending action
                                            // again.
                                            actionPending = 0;
                                        }
                                        break;

                                    case 0x22:
                                        vars[41] = 6;
                                        int moonstoneGain;
                                        if (objectMass[vars[arm + 4]] - 1 != 0) {
                                            moonstoneGain = 2;
                                            for (int doubling = 0; doubling < objectMass[vars[arm + 4]] - 2; doubling++) {
                                                moonstoneGain *= 2;
                                            }
                                        } else {
                                            moonstoneGain = 1;
                                        }
                                        minedOre[MOONSTONE] += moonstoneGain * craftsSent;
                                        break;

                                    case 0x23:
                                        vars[41] = 6;
                                        minedOre[TITANIUM] += craftsSent;

                                        break;
                                }
                                // The captured object is removed whatever its reward type.
                                objectType[vars[arm + 4]] = 0;
                            }
                            continue;

                        case 4:
                            break;

                        default:
                            continue;
                    }
                    vars[arm + 4]++;
                    // In mode 4 this counts up to 20, then resets and sends the slot to mode 2.
                    if (vars[arm + 4] >= 20) {
                        vars[arm + 4] = 0;
                        vars[arm] = 2;
                    }
                }

                break;
        }
    }

    public void updateStation()
    {
        int speed = 16;
        switch(state)
        {
        case 5:
            counter += speed;
            // At 16 per call the counter passes 140 on the ninth call (144).
            if (counter>=140) {
            	state=6;
            	}
            break;

        default:
            break;
        }
    }

    public void updateTravel()
    {
        int step = 2;
        switch(state)
        {
        default:
            break;

        case 2:
            vars[0] += step;
            // Forty calls at 2 each. Base images are released before initMining loads the level.
            if(vars[0] >= 80) {
            screenState = 7;
            releaseTravelImages();
            initMining();
          	}
            break;

        case 8:
            switch(counter)
            {
            case 0:
              generateBoardTiles(1, 3);
              introTimer += 2;
              // A >= test is needed because even steps from 0 skip 45 and stop at 46.
              if(introTimer >= 45) {
              counter++;
              vars[0] = 0;
              }
              break;
            case 1:
            	generateBoardTiles(randomBetween(0, 5),3);
            	vars[0]++;
              if(vars[0] >= 30) {
              counter++;
            	}
              break;

            case 2:
              generateBoardTiles(1, 3);
              introTimer -= 2;
              // Stops only on exactly 0, so introTimer must stay even while falling.
              if(introTimer == 0)
              counter++;
              break;
            case 3:
              counter++;
              break;

            case 4:
              introTimer += 1;
              if(taskStatusTimer == 0) {
            	  taskStatusTimer = 8;
            	  }
              taskStatusType = 0;
              // Starting from 0, the twentieth call releases the base images and starts the event
              // or encounter.
              if(introTimer == 20) {
              taskStatusTimer = 0;
              releaseTravelImages();
              if(!triggerSpecialEvent()) {
            	  enterShipScreen();
            	  // An event's own dialog (17, 18 or 76) takes this arrival in place of an encounter.
            	  if(actionPending == 0) {
            	    pickEncounter();
            	  }
            	}
              }
              break;

            default:
              break;
            }
            break;
        }
    }

    // advances the turn by one phase; turnPhase holds the phase reached (6 = done)
    public void stepTurn()
    {
        // Once 100 cycles have passed the game resets and the phase jumps straight to 6.
        if(roundNumber >= 100) {
            startEnding();
            state = 0;
            turnPhase = 6;
            return;
        }
        if(exploreRoundsLeft > 0 && turnPhase == 0) {
            exploreRoundsLeft--;
            if(exploreRoundsLeft == 0 && knownAreaCount < 49)
            {
                // The left roll spans 0 to 100 - (dronesSent - 1) * 20, so a higher dronesSent
                // narrows it and success grows more likely. Example: dronesSent = 3 gives 0..60
                // against 0..100.
                if(randomBetween(0, 100 - (dronesSent - 1) * 20) < randomBetween(0, 100))
                {
                    actionPending = 50;
                    dialogScroll = 0;
                    knownAreaCount++;
                    vars[3] = knownAreaCount - 1;
                    areaStatus[vars[3]] = 1;
                    // Every sixth position is skipped and its cell marked 4. Example: knownAreaCount 5
                    // becomes 6, areaStatus[5] = 1, then knownAreaCount becomes 7 and areaStatus[6] = 4.
                    // The knownAreaCount < 49 guard keeps the highest cell written at index 48.
                    if(knownAreaCount % 6 == 0) {
                        knownAreaCount++;
                        areaStatus[vars[3] + 1] = 4;
                    }
                    return;
                } else
                {
                    actionPending = 51;
                    dialogScroll = 0;
                    return;
                }
            }
            taskStatusTimer = 8;
            taskStatusType = 1;
            turnPhase = 1;
            return;
        }
        if(turnPhase == 0)
            turnPhase = 1;
        if(developRoundsLeft > 0 && turnPhase == 1) {
            developRoundsLeft--;
            if(developRoundsLeft == 0)
            {
                areaStatus[developedAreaIndex] = 2;
                actionPending = 53;
                dialogScroll = 0;
            } else
            {
                taskStatusTimer = 8;
                taskStatusType = 2;
            }
            turnPhase = 2;
            return;
        }
        // The payout base never drops below 1, so rolls never multiply by zero or a negative
        // value.
        int base = refineAmount;
        if(base <= 0)
            base = 1;
        if(turnPhase == 1)
            turnPhase = 2;
        if(refineRoundsLeft > 0 && turnPhase == 2) {
            refineRoundsLeft--;
            if(refineRoundsLeft == 0)
            {
                // vars[4] collects the total payout and vars[5..9] its parts. vars[4..12] are
                // cleared first so parts from an earlier payout never add in.
                for(loopIndex = 4; loopIndex < 13; loopIndex++)
                    vars[loopIndex] = 0;
                dialogScroll = 0;
                switch(refineItemIndex)
                {
                case 0:
                    if(techLevel >= 2)
                    {
                        // The lower roll bound grows with techLevel but is capped. Example: base
                        // 1000, techLevel 4 gives percent 20, so vars[5] = 1000 * roll(20, 60) /
                        // 100, and that is at least 200.
                        int percent = techLevel * 5;
                        if(percent > 50){
                            percent = 50;
                        }
                        vars[5] = (base * randomBetween(percent, 60)) / 100;
                        vars[4] += vars[5];
                    }
                    if(techLevel >= 4)
                    {
                        int percent = techLevel * 5;
                        if(percent > 20){
                            percent = 20;
                        }
                        vars[6] = (base * randomBetween(percent, 30)) / 100;
                        vars[4] += vars[6];
                    }
                    actionPending = 58;
                    break;

                case 1:
                    if(techLevel >= 3)
                    {
                        int percent = techLevel * 5;
                        if(percent > 50){
                            percent = 50;
                            }
                        vars[5] = (base * randomBetween(percent, 60)) / 100;
                        vars[4] += vars[5];
                    }
                    if(techLevel >= 6)
                    {
                        int percent = techLevel * 5;
                        if(percent > 20){
                            percent = 20;
                            }
                        vars[6] = (base * randomBetween(percent, 30)) / 100;
                        vars[4] += vars[6];
                    }
                    actionPending = 65;
                    break;

                case 2:
                {
                    int percent = techLevel * 5;
                    if(percent > 20){
                        percent = 20;
                        }
                    vars[5] = (base * randomBetween(percent, 30)) / 100;
                    vars[4] += vars[5];
                    if(techLevel >= 4)
                    {
                        int half = techLevel / 2;
                        if(half > 12){
                            half = 12;
                            }
                        vars[6] = (base * randomBetween(half, 15)) / 100;
                        vars[4] += vars[6];
                    }
                    if(techLevel >= 5)
                    {
                        int half = techLevel / 2;
                        if(half > 4){
                        half = 4;
                        }
                        vars[7] = (base * randomBetween(half, 5)) / 100;
                        vars[4] += vars[7];
                    }
                    if(techLevel >= 6)
                    {
                        int half = techLevel / 2;
                        if(half > 4){
                            half = 4;
                            }
                        vars[8] = (base * randomBetween(half, 10)) / 100;
                        vars[4] += vars[8];
                    }
                    if(techLevel >= 7)
                    {
                        int half = techLevel / 2;
                        if(half > 17){
                            half = 17;
                            }
                        vars[9] = (base * randomBetween(half, 20)) / 100;
                        vars[4] += vars[9];
                    }
                    actionPending = 66;
                    break;
                }

                case 3:
                    if(techLevel < 8) {
                        actionPending = 68;
                        break;
                    }
                    if(techLevel >= 10) {
                        int half = techLevel / 2;
                        if(half > 17){
                            half = 17;
                            }
                        vars[5] = (base * randomBetween(half, 20)) / 100;
                        vars[4] += vars[5];
                    }
                    if(techLevel >= 15) {
                        int half = techLevel / 2;
                        if(half > 10){
                            half = 10;
                            }
                        vars[6] = (base * randomBetween(half, 15)) / 100;
                        vars[4] += vars[6];
                    }
                    if(techLevel >= 20 && storyStages[10] == 10) {
                        int half = techLevel / 2;
                        if(half > 7){
                            half = 7;
                            }
                        vars[7] = (base * randomBetween(half, 10)) / 100;
                        vars[4] += vars[7];
                    }
                    actionPending = 67;
                    break;
                }
            } else {
                taskStatusTimer = 8;
                taskStatusType = 3;
            }
            turnPhase = 3;
            return;
        }
        if (turnPhase == 2)
            turnPhase = 3;
        // The fifth-cycle action and story scenes never meet, because checkStoryTrigger returns
        // false whenever roundNumber % 5 == 0.
        if (turnPhase == 3 && (roundNumber % 5) == 0) {
            actionPending = 54;
            dialogScroll = 0;
            turnPhase = 4;
            return;
        }
        if (turnPhase == 3)
            turnPhase = 4;
        if (turnPhase == 4 && checkStoryTrigger()) {
            releaseShipScreenImages();
            enterStoryScene();
            turnPhase = 5;
            return;
        }

        if (turnPhase == 4)
            turnPhase = 5;
        // Only this final phase advances the cycle, so each cycle counts once however many calls
        // it takes.
        roundNumber++;
        updateStocks();
        turnPhase = 6;
    }

    /**
     * Returns true only when a scene takes over from the normal encounter; the caller then skips
     * loading menu images and picking an encounter.
     */
    boolean triggerSpecialEvent() {
    	 if (storyStages[4] == 1 && areaIndex == 11) {
             storyStages[4] = 2;
             encounterCode = 32;
             vars[0] = 0;
             startBattle();
             taskStatusTimer = 0;
             actionPending = 0;
             return true;
         }
        if ((storyStages[9] != 0) && (areaIndex == 0)) {
            state = 26;
            enterStoryScene();
            return true;
        }
        if ((storyStages[7] == 10) && (storyStages[9] != 0) && (areaIndex < 10)) {
            state = 27;
            enterStoryScene();
            storyStages[7] = 11;
            return true;
        }
        // The storyStages[7] chain moves one step per call, and only when areaIndex matches the next
        // expected value. At areaIndex 30 with step 6 a scene plays and the chain ends at 10.
        if ((areaIndex == 22) && (storyStages[7] == 2)) {
            storyStages[7] = 3;
            contactIndex = 26;
        } else if ((areaIndex == 26) && (storyStages[7] == 3)) {
            storyStages[7] = 4;
            contactIndex = 27;
        } else if ((areaIndex == 27) && (storyStages[7] == 4)) {
            storyStages[7] = 5;
            contactIndex = 29;
        } else if ((areaIndex == 29) && (storyStages[7] == 5)) {
            storyStages[7] = 6;
            contactIndex = 30;
        } else if ((areaIndex == 30) && (storyStages[7] == 6)) {
            state = 23;
            enterStoryScene();
            storyStages[7] = 10;
            return true;
        } else if (storyStages[7] == 2) {
            contactIndex = 22;
        }
        // An empty fuelLeft is clamped to 0 and posts action 76 instead of any random event.
        if (fuelLeft <= 0) {
            fuelLeft = 0;
            actionPending = 76;
            dialogScroll = 0;
            return false;
        }
        // Half of the remaining calls produce no random event.
        if (randomBetween(0, 100) < 50) {
            return false;
        }
        switch (areaEvents[areaIndex]) {
        case 6:
        {
        	int itemIndex = randomBetween(0, 20);
            if (tradable[itemIndex] == false) {
                break;
            }
            // Items lose a tenth, rounded down, so counts under 10 are untouched. Example: 37
            // loses 3 and leaves 34.
            int loss = inventory[itemIndex] / 10;
            if (loss == 0) {
                break;
            }
            inventory[itemIndex] -= loss;
            if (inventory[itemIndex] < 0) {
                inventory[itemIndex] = 0;
            }
            actionPending = 17;
            dialogScroll = 0;
            break;
        }
        case 7:
        	// vars[3] is scratch here. Nothing is taken unless defense is at most 100 and hullPoints
        	// exceeds 100 - defense.
        	vars[3] = (100 - defense);
            if ((vars[3] >= 0) && (hullPoints > vars[3])) {
                actionPending = 18;
                dialogScroll = 0;
                hullPoints -= vars[3];
            }
            break;
        default:
            break;
        }
        return false;
    }

       public void pickEncounter()
    {
	       // loopIndex is a shared field: it holds the rank here and is overwritten by any loop
	       // that reuses it.
	       loopIndex = computeRank();

        if ((loopIndex == 2) && (randomBetween(0, 10) < 5)) {
            encounterType = 2;
        } else if ((loopIndex == 3) && (randomBetween(0, 10) < 5)) {
            encounterType = randomBetween(2, 4);
        } else if (loopIndex == 4) {
            encounterType = randomBetween(3, 4);
        } else {
            encounterType = randomBetween(0, 2);
        }
        // These areaIndex ranges, or storyStages[9] set to 1 or 2, can replace the rank-based pick with
        // a special encounter on a further random roll.
        if( ((11 < areaIndex) && (areaIndex < 14)) || (areaIndex > 30)){
        	if(randomBetween(0,10)<randomBetween(0,5))
        	{encounterType=5;}
        }
        else { if(storyStages[9]==1){
        	if(randomBetween(0,10)<randomBetween(0,5))
        	{encounterType=3+randomBetween(0,1);
        	}
        }
        else if(storyStages[9]==2){
        		if(randomBetween(0,10)<randomBetween(0,5))
        		{encounterType=6;
        	}
        }

        }

        // Each encounter type posts its own action and draws encounterCode from its own offset: 0, 5,
        // 5, 10, 33, 20 or 15 for types 0 to 6.
        switch (encounterType) {
            case 0:
                  actionPending = 21;
                  dialogScroll = 0;
                  encounterCode = (byte) randomBetween(0, 4);
              break;
            case 1:
                actionPending = 39;
                dialogScroll = 0;
                encounterCode = (byte) (randomBetween(0, 4) + 5);
                break;
            case 2:

                actionPending = 42;
                dialogScroll = 0;
                encounterCode = (byte) (randomBetween(0, 4)+ 5);
                break;
            case 3:

                actionPending = 44;
                dialogScroll = 0;
                encounterCode = (byte) (randomBetween(0, 4) + 10);
                break;
            case 4:

                actionPending = 72;
                dialogScroll = 0;
                encounterCode = (byte) (randomBetween(0, 4) + 33);
                break;

            case 5:

                actionPending = 73;
                dialogScroll = 0;
                encounterCode = (byte) (randomBetween(0,4) +20);
                break;

                case 6:

                actionPending = 74;
                dialogScroll = 0;
                encounterCode = (byte) (randomBetween(0,4) +15);
                break;
                }

   }

    public void spawnFloatingObjects()
    {
        // The thresholds are cumulative band edges, and one roll below thresholds[5] picks the
        // enemy type by band. Example: base 500, then +200, +30, +20, +40, +10 gives edges 500,
        // 700, 730, 750, 790, 800, so most spawns are type 32.
        int thresholds[] = new int[6];
        thresholds[0] = heliumReserves[areaIndex];
        thresholds[1] = thresholds[0] + randomBetween(1, 3) * 100;
        // Certain areaEvents widen a single band, which makes that enemy type more common at this
        // area.
        if(areaEvents[areaIndex] == 4)
            thresholds[2] = thresholds[1] + randomBetween(1, 5) * 30;
        else
            thresholds[2] = thresholds[1] + randomBetween(1, 5) * 10;
        if(areaEvents[areaIndex] == 1 || areaEvents[areaIndex] == 3)
            thresholds[3] = thresholds[2] + randomBetween(1, 3) * 100;
        else
            thresholds[3] = thresholds[2] + randomBetween(1, 5) * 10;
        if(areaEvents[areaIndex] == 2 || areaEvents[areaIndex] == 3)
            thresholds[4] = thresholds[3] + randomBetween(1, 5) * 100;
        else
            thresholds[4] = thresholds[3] + randomBetween(1, 5) * 10;
        if(areaEvents[areaIndex] == 5)
            thresholds[5] = thresholds[4] + randomBetween(2, 4) * 40;
        else
            thresholds[5] = thresholds[4] + randomBetween(1, 5) * 10;
        // Only free slots (objectType 0) are refilled. The enemy arrays need at least 7 entries.
        for(int k = 0; k < 7; k++)
            if(objectType[k] == 0)
            {
                int roll = randomBetween(0, thresholds[5]);
                objectVariant[k] = 0;
                if(roll < thresholds[0])
                {
                    objectType[k] = 32;
                    objectVariant[k] = randomBetween(0, 3);
                    switch(objectVariant[k])
                    {
                    case 0:
                        objectWidth[k] = 15;
                        objectHeight[k] = 15;
                        objectMass[k] = 1;
                        break;

                    case 1:
                        objectWidth[k] = 21;
                        objectHeight[k] = 21;
                        objectMass[k] = 2;
                        break;

                    case 2:
                        objectWidth[k] = 30;
                        objectHeight[k] = 30;
                        objectMass[k] = 3;
                        break;

                    case 3:
                        objectWidth[k] = 40;
                        objectHeight[k] = 40;
                        objectMass[k] = 4;
                        break;
                    }
                } else
                if(roll < thresholds[1])
                {
                    objectType[k] = 34;
                    objectVariant[k] = randomBetween(0, 1);
                    if(objectVariant[k] == 0)
                    {
                        objectWidth[k] = 18;
                        objectHeight[k] = 18;
                        objectMass[k] = 2;
                    } else
                    {
                        objectWidth[k] = 30;
                        objectHeight[k] = 30;
                        objectMass[k] = 4;
                    }
                } else
                if(roll < thresholds[2])
                {
                    objectType[k] = 35;
                    objectWidth[k] = 13;
                    objectHeight[k] = 13;
                    objectMass[k] = 1;
                } else
                if(roll < thresholds[3])
                {
                    objectType[k] = 30;
                    objectWidth[k] = 35;
                    objectHeight[k] = 11;
                    objectMass[k] = 2;
                } else
                if(roll < thresholds[4])
                {
                    objectType[k] = 31;
                    objectWidth[k] = 37;
                    objectHeight[k] = 17;
                    objectMass[k] = 1;
                } else
                {
                    objectType[k] = 33;
                    objectWidth[k] = 19;
                    objectHeight[k] = 21;
                    objectMass[k] = 1;
                }
                // objectVelX's sign follows the entry side: positive from the left edge, where the
                // enemy starts half off-screen, and negative from x = width.
                int side = randomBetween(0, 1);
                if(side == 0)
                {
                    objectX[k] = -objectWidth[k] / 2;
                    objectVelX[k] = randomBetween(1, 6);
                } else
                {
                    objectX[k] = width;
                    objectVelX[k] = randomBetween(-6, -1);
                    // A non-negative draw is mirrored to a negative one with -1 - v. Example: 0
                    // becomes -1 and 3 becomes -4.
                    if(objectVelX[k] >= 0)
                        objectVelX[k] = -1 - objectVelX[k];
                }
                // Enemies start in a band above or below the centre, never within
                // centerY-20..centerY+40.
                side = randomBetween(0, 1);
                if(side == 0)
                    objectY[k] = randomBetween(40, centerY - 20);
                else
                    objectY[k] = randomBetween(centerY + 40, height - 10);
                // Enemies near the centre band keep no speed from the slot's earlier occupant.
                objectVelY[k] = 0;
                if(roundNumber > 10)
                {
                    if(objectY[k] > centerY + 50)
                        objectVelY[k] = randomBetween(0, 10 - roundNumber) % 7;
                    else
                    if(objectY[k] < centerY - 30)
                        objectVelY[k] = randomBetween(0, roundNumber - 10) % 7;
                } else
                if(roundNumber > 3)
                {
                    // From the fourth cycle on, enemies far below the centre drift up and those
                    // far above drift down, at |objectVelX / 3|. Example: objectVelX -5 gives speed
                    // 1.
                    if(objectY[k] > centerY + 50)
                        objectVelY[k] = -Math.abs(objectVelX[k] / 3);
                    else
                    if(objectY[k] < centerY - 30)
                        objectVelY[k] = Math.abs(objectVelX[k] / 3);
                }
            }

    }

    boolean tryGrabObject(int arm)
    {
        int originX = centerX - 4;
        int originY = centerY + 12;
        // The angle index vars[arm+2] picks a 10-degree step and the reach is 8 * (vars[arm+3] + 2)
        // pixels. Multiplying before dividing by 1000 keeps precision. Example: index 9 with
        // vars[arm+3] = 1 gives sin 1000, so shotX = originX + 8*1000*3/1000 = originX + 24, and cos
        // 0 leaves shotY = originY.
        int shotX = originX + 8 * sinTable[vars[arm + 2]]* (vars[arm + 3] + 2) / 1000;
        int shotY = originY + 8 * cosTable[vars[arm + 2]]* (vars[arm + 3] + 2) / 1000;
        for(loopIndex = 0; loopIndex < 7; loopIndex++)
        {
            // The shot is a 7-pixel box from (shotX, shotY), tested against each enemy's box
            // centred on objectX, objectY with half its width and height. Free slots (objectType 0) are
            // skipped. The first overlapping slot wins.
            if(objectType[loopIndex] == 0 || (shotX + 7 <= objectX[loopIndex] - objectWidth[loopIndex] / 2) || (shotY + 7 <= objectY[loopIndex] - objectHeight[loopIndex] / 2) || (shotX >= objectX[loopIndex] + objectWidth[loopIndex] / 2) ||
            		(shotY >= objectY[loopIndex] + objectHeight[loopIndex] / 2))
                continue;
            vars[arm] = 3;
            vars[arm + 4] = loopIndex;
            // On a hit the enemy is pinned to the shot's centre and stopped, and vars[arm+4] records
            // which slot was caught.
            objectX[loopIndex] = shotX + 4;
            objectY[loopIndex] = shotY + 4;
            objectVelX[loopIndex] = 0;
            objectVelY[loopIndex] = 0;
            // Type 31 is removed at once: the slot is freed and the shot goes to state 4 instead
            // of 3.
            if(objectType[loopIndex] == 31)
            {
                vars[arm] = 4;
                vars[arm + 4] = 0;
                objectType[loopIndex] = 0;
            }
            return true;
        }

        return false;
    }

	public int computeRank() {
        int clampedInfamy = infamy;
        int clampedGoodwill = goodwill;
        int clampedValor = valor;
        // Each component is clamped to 0..255 before testing.
        if(clampedInfamy < 0)
            clampedInfamy = 0;
        else
        if(clampedInfamy > 255)
            clampedInfamy = 255;
        if(clampedGoodwill < 0)
            clampedGoodwill = 0;
        else
        if(clampedGoodwill > 255)
            clampedGoodwill = 255;
        if(clampedValor < 0)
            clampedValor = 0;
        else
        if(clampedValor > 255)
            clampedValor = 255;
        // Tests run in order and the first match wins, so later ranks are shadowed where ranges
        // overlap. Example: clampedInfamy = 160, clampedValor = 50 matches rank 3, so rank 4 needs clampedValor in 64..127.
        if(clampedInfamy < 30 && 30 < clampedValor && clampedValor < 60 && 128 < clampedGoodwill && clampedGoodwill < 255)
        {
            // Each branch also sets fameText, so any call to computeRank, including the ones in
            // checkStoryTrigger, replaces the shown title.
            fameText = "信赖";
            return 1;
        }
        if(50 < clampedInfamy && clampedInfamy < 100 && clampedValor < 60 && clampedGoodwill < 128)
        {
            fameText = "蔑视";
            return 2;
        }
        if(100 < clampedInfamy && clampedInfamy < 255 && clampedValor < 64)
        {
            fameText = "通缉犯";
            return 3;
        }
        if(150 < clampedInfamy && clampedInfamy < 255 && clampedValor < 128)
        {
            fameText = "宇宙海盗";
            return 4;
        }
        if(220 < clampedInfamy && 128 < clampedValor && clampedGoodwill < 128)
        {
            fameText = "破坏魔";
            return 5;
        }
        if(250 < clampedInfamy && 250 < clampedGoodwill && 250 < clampedValor && gold > 0x989680)
        {
            fameText = "大富翁";
            return 6;
        }
        if(clampedInfamy < 200 && 200 < clampedValor && clampedValor < 255)
        {
            fameText = "银河特警";
            return 7;
        }
        if(clampedValor < 60 && 40 < clampedGoodwill && clampedGoodwill < 128)
        {
            fameText = "银河小虾";
            return 8;
        }
        if(clampedInfamy + clampedGoodwill + clampedValor > 750)
        {
            fameText = "银河英雄";
            return 9;
        }
        if(clampedInfamy + clampedGoodwill + clampedValor > 50)
        {
            fameText = "小市民";
            return 10;
        } else
        {
            fameText = "银河无赖";
            return 0;
        }
    }

    /**
     * Checks run in priority order and at most one scene fires per call. Each fired scene moves
     * its flag on so it never fires again from the same state.
     */
    boolean checkStoryTrigger()
    {
        if(roundNumber % 5 == 0)
            return false;
        if(storyStages[0] == 1)
            return false;
        if(storyStages[0] == 2)
        {
            releaseShipScreenImages();
            state = 1;
            enterStoryScene();
            storyStages[2] = 1;
            return true;
        }
        if(storyStages[1] == 0)
        {
            releaseShipScreenImages();
            state = 3;
            enterStoryScene();
            storyStages[1] = 1;
            return true;
        }
        if(storyStages[3] == 0 && roundNumber > 7)
        {
            releaseShipScreenImages();
            state = 4;
            enterStoryScene();
            storyStages[3] = 1;
            return true;
        }
        if(storyStages[3] == 1 && roundNumber > 15 && knownAreaCount > 12 && areaIndex != 12)
        {
            releaseShipScreenImages();
            state = 5;
            enterStoryScene();
            storyStages[3] = 2;
            return true;
        }
        // Values 2 to 6 only count calls, one step each, without firing.
        if(2 <= storyStages[3] && storyStages[3] <= 6)
        {
            storyStages[3]++;
            return false;
        }
        if(storyStages[3] == 9)
        {
            releaseShipScreenImages();
            state = 7;
            enterStoryScene();
            storyStages[3] = 10;
            return true;
        }
        if(storyStages[4] == 0 && roundNumber > 30 && computeRank() > 5 && storyStages[3] == 10)
        {
            releaseShipScreenImages();
            state = 9;
            enterStoryScene();
            storyStages[4] = 2;
            return true;
        }
        if(storyStages[4] == 1)
            return false;
        if(storyStages[5] == 0 && moscoviumOreSold > 300 && roundNumber > 48)
        {
            moscoviumOreSold = 300;
            releaseShipScreenImages();
            state = 11;
            enterStoryScene();
            storyStages[5] = 3;
            return true;
        }
        if(storyStages[6] == 1)
            return false;
        // Rank 4 or 5 is counted up to five calls. The fifth count arms the scene below.
        if(storyStages[8] < 5 && computeRank() >= 4 && computeRank() <= 5)
        {
            storyStages[8]++;
            return false;
        }
        if(storyStages[8] == 5)
        {
            releaseShipScreenImages();
            state = 13;
            enterStoryScene();
            storyStages[8] = 6;
            return true;
        }
        if(storyStages[9] == 0 && storyStages[5] == 1 && moscoviumOreSold >= 1000)
        {
            releaseShipScreenImages();
            state = 14;
            enterStoryScene();
            storyStages[9] = 1;
            return true;
        }
        if(storyStages[9] == 0 && storyStages[5] == 2 && roundNumber > 70)
        {
            releaseShipScreenImages();
            state = 15;
            enterStoryScene();
            storyStages[9] = 2;
            return true;
        }
        if(storyStages[7] == 0 && areaIndex > 21)
        {
           releaseShipScreenImages();
            state = 17;
            enterStoryScene();
            storyStages[7] = 1;
            return true;
        }
        if(storyStages[11] == 0 && storyStages[7] >= 1 && areaIndex > 42)
        {
           releaseShipScreenImages();
            state = 20;
            enterStoryScene();
            storyStages[11] = 1;
            return true;
        }
        if(storyStages[7] == 1 && storyStages[6] == 2 && inventory[26] != 0)
        {
            releaseShipScreenImages();
            state = 19;
            enterStoryScene();
            storyStages[7] = 2;
            return true;
        } else
        {
            return false;
        }
    }

    public void updateStocks()
    {
        for (loopIndex= 0; loopIndex < 30; loopIndex++)
        {
            if (tradable[loopIndex])
            {
            	itemPrices[loopIndex] = itemPrices[loopIndex];
            }
        }
    }

    public void grantBattleReward()
    {
        int levelCapIndex = 9;
        // battleLevel acts as a 1-based level into levelCaps, capped at index 9. Example: battleLevel 3
        // reads levelCaps[2], and battleLevel 12 reads levelCaps[9].
        if(battleLevel <= 9)
            levelCapIndex = battleLevel - 1;
        // With encounterCode 32 a nonzero cash reward is forced to 10000.
        if(vars[51] != 0)
            if(encounterCode == 32)
                vars[51] = 10000;
        battleExp += vars[50];
        gold += vars[51];
        dialogScroll = 0;
        actionPending = 71;
        // On level-up the progress resets to 0, and any excess over the cap is dropped.
        if (battleExp > levelCaps[levelCapIndex])
        {
            battleLevel++;
            battleExp = 0;
            actionPending = 70;
        }
    }

    public void addTechExperience()
    {
        int levelCapIndex = 9;
        // Same level lookup as grantBattleReward, keyed on techLevel and fed by the payout total in
        // vars[4].
        if(techLevel <= 9)
            levelCapIndex = techLevel - 1;
        techExp += vars[4];
        dialogScroll = 0;
        actionPending = 0;
        if(techExp > levelCaps[levelCapIndex])
        {
            techLevel++;
            techExp = 0;
            actionPending = 69;
        }
    }

	public void recalculateStats() {
		int weightSum = 0;
		int baseAttack = 20;
		int baseDefense = 40;
		int baseHullPoints = 1000;
		int baseMaxFuel = 100;
		int baseCargoCapacity = 1000;

		defense = baseDefense + battleLevel * 10 + inventory[17] * 2
				+ inventory[21] * 7;
		attack = (baseAttack + battleLevel * 10) * (inventory[18] + 1);
		maxFuel = baseMaxFuel + inventory[19] * 25;
		// The growth per level steps up at levels 5 and 10. Example: battleLevel 4 gives 1300, 5 gives
		// 1800 and 10 gives 3700.
		if (battleLevel < 5) {
			maxHullPoints = baseHullPoints + (battleLevel - 1) * 100;
		} else
		if (battleLevel < 10)
			maxHullPoints = baseHullPoints + (battleLevel - 1) * 200;
		else
			maxHullPoints = baseHullPoints + (battleLevel - 1) * 300;
		cargoCapacity = baseCargoCapacity + inventory[22] * 200;
		// cargoWeight is the item weight total divided by 10. Both inventory and itemWeights need at
		// least 30 entries.
		for (loopIndex = 0; loopIndex < 30; loopIndex++)
			weightSum += inventory[loopIndex] * itemWeights[loopIndex];

		cargoWeight = weightSum / 10;
	}

  protected void keyPressed(int key) {

    // Ignore keys while keyDelay or the task status timer runs.
    if (keyDelay != 0) {
      return;
    } else if (this.taskStatusTimer > 0) {
      return;
    }

    // While locked, only -6 unlocks and nothing else is handled.
    if (keyLocked) {
      if (key == KEY_SOFT_LEFT) {
        keyLocked = false;
      }

      return;
    }

    // A pending action takes every key before menus and popups, and musicPlaying is cleared only once
    // its handler sets actionPending back to 0.
    if (actionPending != 0) {
      handleDialogKey(key);

      if (actionPending == 0) {
        musicPlaying = false;
      }

      return;
    } else if (helpOpen) {
      handleHelpKey(key);

      return;
    } else if (pauseMenuState != 0) {
      handlePauseMenuKey(key);

      if (pauseMenuState == 0) {
        musicPlaying = false;
      }

      return;
    }

    switch (screenState) {
    case 0:

      // Title keys are handled only while splashFrame is -1.
      if (splashFrame == -1) {
        handleTitleKey(key);

      }

      break;
    case 1:
      handleMainMenuKey(key);

      break;
    case 2:
      handleStoryKey(key);

      break;
    case 3:
      handleShipKey(key);
      break;
    case 6:
      handleBattleKey(key);
      break;
    case 7:
      handleMiningKey(key);
      break;
    case 9:
      handleStationKey(key);
      break;
    case 10:
      handleTravelKey(key);
      break;
    default:
      return;
    }
  }

  public void handleTitleKey(int key) {

    switch (state) {
    case 0:

      if (key == KEY_FIRE) {
        state = 1;
        // A keyDelay of 2 stops keyPressed from handling keys until it returns to 0.
        counter = 1;
        keyDelay = 2;

        playMusic(0, false);
      }

      break;
    case 1:

      if (key == KEY_FIRE) {
        state = 2;
      }

      break;
    case 2:
      // Any nonzero key code moves on.
      if (key != 0) {
        screenState = 1;
        state = 0;
        counter = 0;
      }

    }
  }

  // Input for the title screen.
  public void handleMainMenuKey(int key) {

    // Up and down switch the options line.
    if ((key == KEY_UP || key == KEY_DOWN) && state == 14) {
      // menuCursor switches between 0 (volume line) and 1 (vibration line).
      menuCursor ^= 1;
    } else if (state == 14 && menuCursor == 1 && (key == KEY_RIGHT || key == KEY_LEFT)) {
      this.vibrationOn = !this.vibrationOn;

      if (this.vibrationOn) {
        vibrateDevice();
      }
    } else {
      switch (key) {
      case KEY_SOFT_RIGHT:
        switch (state) {
        case 14:
          state = 2;
          playMusic(0, true);
          break;
        case 15:
          state = 4;
        }

        break;
      case KEY_SOFT_LEFT:
      case KEY_FIRE:

        if (state < 30) {
          switch (state) {
          case 0:
            initState();

            // With no save record, a pending action 23 is dropped.
            if (!hasSaveRecord() && actionPending == 23) {
              actionPending = 0;
            }

            state = 12;
            counter = 0;
            break;
          case 1:
            // Load user game.
            if ((!hasSaveRecord())) {

              actionPending = 23;
              dialogScroll = 0;
            } else {

              // loads saved record.
              if (loadGame()) {
                releaseMenuImages();
                enterShipScreen();
              }
            }

            break;
          case 2:

            // Options screen.
            state = 14;
            menuCursor = 0;
            break;
          case 3:
            state = 13;
            menuCursor = 0;
            animTick = 0;
            frame = 0;
            break;
          case 4:
            state = 15;
            counter = 0;
            break;
          case 5:
            stopMusic();
            gameThread = null;
            midlet.exit();
            break;
          case 14:
            state = 2;
            break;
          case 15:
            counter++;

            // The counter cycles through 0, 1, 2.
            if (counter == 3) {
              counter = 0;
            }

            break;
          }
        }

        break;
      case KEY_RIGHT:
      case KEY_DOWN:
        if (state == 14 && key == KEY_RIGHT && menuCursor == 0) {
          volume++;

          // Volume wraps from 5 back to 0, and the current music is replayed at the new level.
          if (volume == 6) {
            volume = 0;
          }
          playMusic(musicId, false);
        } else if (state == 13) {
          this.animTick++;

        } else if (state < 6) {
          // Right or down moves states 0 to 5 into 40 to 45, left or up into 30 to 35. The fire
          // branch acts only below 30, so these shifted states ignore fire.
          state += 40;
        }

        break;
      case KEY_LEFT:
      case KEY_UP:
        if (state == 14 && key == KEY_LEFT && menuCursor == 0) {
          volume--;

          // Volume wraps from 0 to 5.
          if (volume == -1) {
            volume = 5;
          }
          playMusic(musicId, false);
        } else if (state == 13) {
          if (this.animTick > 0) {
            this.animTick--;
          }

        } else if (state < 6) {
          state += 30;
        }

        break;
      }
    }
  }

  // Screen routines.
  public void handleShipKey(int key) {

    // This runs on every key, before any early return.
    recalculateStats();

    if (key == KEY_FIRE && this.state == 5) {
      this.state = 0;
      return;
    } else if (key == KEY_FIRE && state == 11) {
      this.state = 8;
      return;
    } else if (key == KEY_FIRE && state == 15) {
      this.state = 3;
      return;
    }

    switch (key) {
    case KEY_SOFT_RIGHT:
      // States above 3 step back, and the four tab states 0 to 3 open the message instead.
      if (this.state > 3) {

        releaseLabels();

        switch (this.state) {
        case 7:
          this.state = 0;
          break;
        case 8:
          state = 15;
          counter = 100;
          break;
        case 9:
          this.state = 2;
          break;
        case 10:
          this.state = 1;
          break;
        case 12:
          state = 8;
          vars[0] = 0;
          break;
        case 13:
          state = 8;
          vars[0] = 2;
          break;
        case 14:
          state = 8;
          vars[0] = 3;
          break;
        
        case 16:
          state = 12;
          break;
        }

      } else {
        pauseMenuState = 1;
        animTick = 0;
        frame = 0;
      }

      break;

    case KEY_SOFT_LEFT:
    case KEY_FIRE:
      releaseLabels();
      playMusic(3, false);

      switch (this.state) {
      case 0:
        // A cargoWeight above cargoCapacity blocks the action with pending action 8.
        if (cargoWeight > cargoCapacity) {
          actionPending = 8;
          dialogScroll = 0;
        } else {

          scrollAreaListToCurrent();
          this.state = 7;
        }

        break;
      case 1:

        if (cargoWeight > cargoCapacity) {
          actionPending = 8;
          dialogScroll = 0;
        }

        else if (areaStatus[areaIndex] == 3) {

          actionPending = 2;
          dialogScroll = 0;
        } else if (areaStatus[areaIndex] == 4 || areaStatus[areaIndex] == 1) {

          actionPending = 40;
          dialogScroll = 0;
        } else {

          vars[3] = 1;

          actionPending = 3;
          dialogScroll = 0;
        }

        break;
      case 2:
        state = 11;
        counter = 0;
        vars[0] = 0;

        break;
      case 3:
      case 4:
        actionPending = 1;
        dialogScroll = 0;
        break;
      case 7: // Move
        // Choosing the cell already occupied does not move; cell type 4 at cell 12 with storyStages[3]
        // at 2 takes a one-time branch.
        if (areaIndex == (vars[0] + vars[1])) {

          if (areaStatus[areaIndex] == 4) {

            if (storyStages[3] == 2 && areaIndex == 12) {

              releaseShipScreenImages();
              this.state = 6;
              enterStoryScene();

              // storyStages[3] steps from 2 to 8 here and from 8 to 9 in the setup screen, so each
              // branch fires once.
              storyStages[3] = 8;
            } else {
              screenState = 9;
              releaseShipScreenImages();
              enterStation();
            }
          } else {

            this.state = 0;
          }
        } else if (fuelLeft == 0) {

          // No moves left.
          if ((areaIndex % 6) == 0) {

            actionPending = 10;
          } else {

            actionPending = 76;
          }

          dialogScroll = 0;
        } else if ((Math.abs(areaIndex - (vars[0] + vars[1]))) > 5) {

          // Moves of more than five cells are refused.
          actionPending = 75;
          dialogScroll = 0;
        } else {
          // From cell 3 to cell 5 with fuelLeft 4, the fuelLeft drops to 2.
          fuelLeft = (fuelLeft - (Math.abs(areaIndex - (vars[0] + vars[1]))));

          areaIndex = (byte) (vars[0] + vars[1]);

          releaseShipScreenImages();

          actionPending = 0;
          state = 8;
          counter = 0;

          introTimer = 0;

          enterTravelScreen();
        }

        break;
      case 8:

        // In state 8, vars[0] is the menu selection, 0 to 4, wrapping both ways.
        switch (vars[0]) {
        case 0:

          state = 12;
          counter = 0;
          break;
        case 1:
          if (exploreRoundsLeft > 0) {
            actionPending = 55;
            dialogScroll = 0;
          } else if (inventory[23] == 0) {
            actionPending = 79;
            dialogScroll = 0;
          } else if (knownAreaCount >= 49) {
            // stepTurn finds no area past knownAreaCount 49.
            actionPending = 83;
            dialogScroll = 0;
          } else {
            vars[3] = 1;
            actionPending = 49;
            dialogScroll = 0;
          }

          break;
        case 2:
          if (developRoundsLeft > 0) {
            actionPending = 56;
            dialogScroll = 0;
          } else if (inventory[24] == 0) {
            actionPending = 80;
            dialogScroll = 0;
          } else {
            state = 13;
            scrollAreaListToCurrent();
          }

          break;
        case 3:
          if (refineRoundsLeft > 0) {
            actionPending = 59;
            dialogScroll = 0;
          } else {
            state = 14;
            vars[0] = 0;
          }

          break;
        case 4:
          actionPending = 26;
          dialogScroll = 0;
          break;
        }

        break;
      case 12:
        if (counter > 3) {
          vars[0] = 0;
          state = 16;
        }

        break;
      case 13:
        if (areaStatus[vars[0] + vars[1]] != 1) {
          break;
        }

        developedAreaIndex = (byte) (vars[0] + vars[1]);
        vars[3] = 1;
        actionPending = 52;
        dialogScroll = 0;

        break;
      case 14:
        // The item is refused when inventory times weight is under 10, or when vars[78] is 1.
        if ((inventory[vars[0]] * itemWeights[vars[0]]) < 10 || vars[78] == 1) {
          break;
        }

        actionPending = 57;
        dialogScroll = 0;
        vars[3] = 0;
        break;
      case 16:
        if (!tradable[vars[1]]) {
          break;
        }

        actionPending = 43;
        vars[2] = 0;
        dialogScroll = 0;
        break;
      }

      break;
    case KEY_RIGHT:
    case KEY_NUM6:
      // Left and right cycle the tabs 0 to 3. States 4 to 7 jump to 0, and states 8 and above
      // ignore them.
      if (this.state >= 8) {
        break;
      }

      if (this.state < 3) {
        this.state++;
      } else {
        this.state = 0;
      }

      break;
    case KEY_LEFT:
    case KEY_NUM4:
      if (this.state >= 8) {
        break;
      }

      if (this.state > 0) {
        this.state--;
      } else {
        this.state = 3;
      }

      break;
    case KEY_DOWN:
    case KEY_NUM8:
      switch (this.state) {
      case 7:
      case 13: // Map view selector.

        // The selected cell is vars[0] + vars[1], with vars[1] a visible offset of 0 to 6 and
        // vars[0] the scroll base. The sum never passes knownAreaCount - 1; with knownAreaCount 20, base 0
        // and offset 6, a press scrolls to base 1 and cell 7.
        if ((vars[1] < 6) && ((vars[0] + vars[1]) < (knownAreaCount - 1))) {
          vars[1]++;
        } else if (((vars[0] + vars[1]) < (knownAreaCount - 1))) {
          vars[1] = 6;
          if (((vars[0] + vars[1]) < knownAreaCount)) {
            vars[0]++;
          }
        }

        break;
      case 8:
        if (vars[0] < 4) {
          vars[0]++;
        } else {
          vars[0] = 0;
        }

        break;
      case 12:
        counter++;

        break;
      case 14:
        if (vars[0] < 3) {
          vars[0]++;
        } else {
          vars[0] = 0;
        }

        break;
      case 16:
        if (vars[0] < 4) {
          vars[0]++;
        }

        break;
      }

      break;
    case KEY_UP:
    case KEY_NUM2:
      switch (this.state) {
      case 7:
      case 13: // Map view selector.
        if (vars[1] > 0) {
          vars[1]--;
        } else {

          vars[1] = 0;
          if (vars[0] > 0) {
            vars[0]--;
          }
        }

        break;
      case 8:
        if (vars[0] > 0) {
          vars[0]--;
        } else {
          vars[0] = 4;
        }

        break;
      case 12:
        if (counter > 0) {
          counter--;
        }

        break;
      case 14:
        if (vars[0] > 0) {
          vars[0]--;
        } else {
          vars[0] = 3;
        }

        break;
      case 16:
        if (vars[0] > 0) {
          vars[0]--;
        }

        break;
      }

      break;
    }
  }

  public void handleStationKey(int key) {

    if (this.state == 5) {
      if (key == KEY_FIRE) {
        this.state = 6;
      }

      return;
    } else if (this.state == 6) {
      if (key == KEY_FIRE || key == KEY_SOFT_RIGHT) {
        this.state = 0;
      }

      return;
    }

    switch (this.state) {
    case 0:
    case 1:
    case 2:
    case 3:
    case 4:
      switch (key) {
      case KEY_SOFT_RIGHT:
        pauseMenuState = 1;
        animTick = 0;
        frame = 0;
        break;
      case KEY_SOFT_LEFT:
      case KEY_FIRE:
        releaseLabels();

        playMusic(3, false);

        switch (this.state) {

        case 0:
          releaseStationImages();

          releaseLabels();
          enterShipScreen();
          break;
        case 1:
          this.state = 11;

          // This clears vars[0] to vars[3], the cursor values used by states 10 and 11.
          for (loopIndex = 0; loopIndex < 4; loopIndex++) {
            vars[loopIndex] = 0;
          }
          break;
        case 2:
          state = 10;

          for (loopIndex = 0; loopIndex < 4; loopIndex++) {
            vars[loopIndex] = 0;
          }
          break;
        case 3:
          actionPending = 28;
          dialogScroll = 0;
          break;
        case 4:
          state = 20;
          counter = (randomBetween(0, 3));
          break;
        }

        break;
      case KEY_RIGHT:
      case KEY_NUM6:
        if (state < 4) {
          state++;
        } else {
          state = 0;
        }

        break;
      case KEY_LEFT:
      case KEY_NUM4:
        if (this.state > 0) {
          this.state--;
        } else {
          this.state = 4;
        }

        break;
      }

      break;
    case 5:
      if (key == KEY_FIRE) {
        state = 0;
      }

      break;
    case 10:
    case 11:
      switch (key) {
      case KEY_UP:
      case KEY_NUM2:
        // Once vars[0] is above 0, the offset never drops to 0 and the base scrolls instead: base
        // 2 with offset 1 becomes base 1 with offset 1, cell 3 to 2.
        vars[1] = vars[1] - 1;

        if (vars[1] == 0 && vars[0] > 0) {
          vars[1] = 1;
          vars[0] = vars[0] - 1;
        }

        // Pressing up at cell 0 makes the sum -1, which resets both values to 0.
        if ((vars[0] + vars[1]) < 0) {
          vars[0] = 0;
          vars[1] = 0;
        }

        break;
      case KEY_SOFT_RIGHT:
        if (this.state == 10) {
          state = 2;
        } else {
          state = 1;
        }

        break;
      case KEY_DOWN:
      case KEY_NUM8:
        // Down stops at offset 4. Below total 10 the offset is held at 3 while vars[0] scrolls, so
        // the cell index rises by one per press and tops out at 10.
        if (vars[1] == 4) {
          break;
        }

        vars[1] = vars[1] + 1;

        if (vars[1] == 4 && (vars[0] + vars[1]) < 10) {
          vars[1] = vars[1] - 1;
          vars[0] = vars[0] + 1;
        }

        break;
      case KEY_SOFT_LEFT:
      case KEY_FIRE:
        playMusic(3, false);

        if (this.state == 10) {

          actionPending = 32;
          dialogScroll = 0;
        } else if (this.state == 11) {

          actionPending = 31;
          dialogScroll = 0;
        }

        break;
      }

      break;
    case 20:
      if (key == KEY_FIRE || key == KEY_SOFT_RIGHT) {
        state = 4;

        // This fires only once, because storyStages[3] leaves 8 here.
        if (storyStages[3] == 8) {
          storyStages[3] = 9;

          actionPending = 64;
          vars[3] = 27;
          vars[4] = 1;
          dialogScroll = 0;
        }
      }

      break;
    }
  }

  public void handleMiningKey(int key) {

    // Offset of the edited value group in vars (0 or 5).
    int cursorSelection = 0;

    switch (state) {
    case S_RUNNING:
      // The second group, at vars[5], is edited only when vars[0] is set and inventory[15] is
      // nonzero.
      if (!((vars[0] == 0) || (inventory[15] == 0))) {

        cursorSelection = 5;
      }

      switch (key) {
      case KEY_DOWN:
      case KEY_NUM8:
        // The value's magnitude toggles between 1 and 2 while its sign is kept: 1, 2, 1 or -1, -2,
        // -1. A value of 0 stays 0.
        if (Math.abs(vars[cursorSelection + 1]) == 1) {
          vars[cursorSelection + 1] = vars[cursorSelection + 1] * 2; 
        } else {
          vars[cursorSelection + 1] = vars[cursorSelection + 1] / 2;
        }

        break;
      case KEY_UP:
      case KEY_NUM2:
        vars[cursorSelection + 1] = -(vars[cursorSelection + 1]);
        break;
      case KEY_SOFT_RIGHT:
        pauseMenuState = 1;
        animTick = 0;
        frame = 0;
        break;
      case KEY_FIRE:
      case KEY_NUM5:
        if (vars[cursorSelection] == 0) {
          vars[cursorSelection] = 1;
        }

        // With inventory[15] set, picking one group clears the other group's value if it is 5.
        if (cursorSelection == 0 && inventory[15] != 0 && vars[5] == 5) {
          vars[5] = 0;
        }

        if (cursorSelection == 5 && inventory[15] != 0 && vars[0] == 5) {
          vars[0] = 0;
        }

        break;
      case KEY_SOFT_LEFT:
        keyLocked = true;
        break;
      case KEY_STAR:
        // Key 42 is the '*' key.
        counter = centerY;
        state = S_FINISH;
      }

      break;
    case S_FINISH:
      if ((key == KEY_FIRE)) {
        actionPending = 6;
        dialogScroll = 0;
      }

      break;
    case S_FAIL:
      if ((key == KEY_FIRE)) {
        actionPending = 5;
        dialogScroll = 0;
      }
    }
  }

    /*
        Handles a key press while the dialog selected by actionPending is shown.
    */
    public void handleDialogKey(int key) {
        // Down and Up turn a paged dialog by its 4 lines; drawMessageDialog stops it at the last
        // page, and one-page dialogs do not read it.
        if (key == KEY_DOWN) {
            dialogScroll += 4;
        } else if (key == KEY_UP && dialogScroll > 0) {
            dialogScroll -= 4;
        }
        switch (actionPending) {
            case 1:
                if (key == KEY_NUM1) {
                    switch (screenState) {
                        // The resources of the current screen are released before the state is
                        // reinitialised and the game returns to screen 1.
                        case 6:
                            releaseBattleData();
                            break;
                        case 7:
                            releaseMiningData();
                            break;
                        case 3:
                            releaseShipScreenImages();
                            break;
                        case 9:
                            releaseStationImages();
                            break;
                    }
                    initState();
                    initResources();
                    actionPending = 0;
                    screenState = 1;
                    state = 0;
                    counter = 1;
                }
                // Key '2' or -7 cancels. Music resumes except on screen 3.
                if (key == KEY_NUM2 || key == KEY_SOFT_RIGHT) {
                    actionPending = 0;
                    if (screenState != 3) {
                        playMusic(musicId, true);
                    }
                }
                break;
            case 2:
                if (key == KEY_FIRE) {
                    // Sets the quantity to 1 so the picker in dialog 3 opens with a nonzero value.
                    vars[3] = 1;
                    actionPending = 3;
                    dialogScroll = 0;
                }
                break;
            case 3:
            case 19:
                // The quantity is capped by inventory[14] and by vars[42].
                adjustValue(3, inventory[14], vars[42], key);
                if (key == KEY_FIRE && vars[3] > 0) {
                    craftsSent = vars[3];
                    // Dialog 19 leads to 20 and dialog 3 leads to 4, so the confirm step can tell
                    // the two entry points apart.
                    if (actionPending == 19) {
                        actionPending = 20;
                    } else {
                        actionPending = 4;
                    }
                    dialogScroll = 0;
                }
                break;
            case 4:
            case 20:
                if (key == KEY_NUM1) {
                    // Each unit costs 500 gold. For example, craftsSent = 3 needs 1500 gold, and
                    // too little shows dialog 36.
                    if (gold < craftsSent * 500) {
                        actionPending = 36;
                        dialogScroll = 0;
                    } else {
                        gold -= craftsSent * 500;
                        // Only the path through dialog 4 frees the ship screen images before the
                        // special images load.
                        if (actionPending == 4) {
                            releaseShipScreenImages();
                        }
                        actionPending = 0;
                        state = 2;
                        counter = 0;
                        vars[0] = 5;
                        enterTravelScreen();
                    }
                }
                if (key == KEY_NUM2 || key == KEY_SOFT_RIGHT) {
                    actionPending = 0;
                }
                break;
            case 5:
                if (key == KEY_FIRE) {
                    // Spends vars[0] units of inventory[14] when leaving the map.
                    inventory[14] = inventory[14] - vars[0];
                    turnPhase = 0;
                    releaseMiningData();
                    screenState = 3;
                    enterShipScreen();
                    actionPending = 0;
                }
                break;
            case 6:
                if (key == KEY_FIRE) {
                    for (loopIndex = 0; loopIndex < 4; loopIndex++) {
                        inventory[loopIndex] += minedOre[loopIndex];
                    }
                    // Only minedOre[HELIUM] lowers the cell's base value, scaled by itemWeights[0] / 10. At
                    // zero the cell type becomes 3 unless it is already 4.
                    heliumReserves[areaIndex] -= (minedOre[HELIUM] * itemWeights[0]) / 10;
                    if (heliumReserves[areaIndex] <= 0) {
                        heliumReserves[areaIndex] = 0;
                        if (areaStatus[areaIndex] != 4) {
                            areaStatus[areaIndex] = 3;
                        }
                    }
                    turnPhase = 0;
                    actionPending = 0;
                    releaseMiningData();
                    enterShipScreen();
                }
                break;
            case 39:
                if (key == KEY_NUM1) {
                    releaseShipScreenImages();
                    actionPending = 0;
                    vars[0] = 0;
                    startBattle();
                    taskStatusTimer = 0;
                }
                if (key == KEY_NUM2) {
                    actionPending = 0;
                }
                break;
            case 8:
            case 40:
                if (key == KEY_FIRE) {
                    actionPending = 0;
                }
                break;
            case 21:
                if (key == KEY_NUM1) {
                    releaseShipScreenImages();
                    actionPending = 0;
                    vars[0] = 0;
                    startBattle();
                    taskStatusTimer = 0;
                }
                if (key == KEY_NUM2) {
                    actionPending = 0;
                }
                break;

            case 22:
            case 23:
            case 27:
            case 24:
                if (key == KEY_FIRE || key == KEY_SOFT_RIGHT) {
                    actionPending = 0;
                }
                break;
            case 26:
                if (key == KEY_SOFT_RIGHT) {
                    actionPending = 0;
                }
                if (key == KEY_NUM1) {
                    saveGame();
                    // Dialog 24 is shown only if the save has not already switched to dialog 22.
                    if (actionPending != 22) {
                        actionPending = 24;
                        dialogScroll = 0;
                    }
                }
                if (key == KEY_NUM2) {
                    loadGame();
                    // Dialog 27 is shown only if the load has not already switched to dialog 22.
                    if (actionPending != 22) {
                        actionPending = 27;
                        dialogScroll = 0;
                    }
                }
                break;
            case 25:
                if (key == KEY_SOFT_RIGHT) {
                    actionPending = 0;
                }
                if (key == KEY_NUM1) {
                    state = 10;
                    counter = 0;
                }
                if (key == KEY_NUM2 || key == KEY_SOFT_RIGHT) {
                    actionPending = 0;
                }
                break;
            case 28:
                // The full price is 5 per point between hullPoints and maxHullPoints. For example, maxHullPoints 40 and
                // hullPoints 25 cost 75, or 37 when the halving below applies.
                loopIndex = (maxHullPoints - hullPoints) * 5;
                if (inventory[27] == 1 && areaIndex == 12) {
                    loopIndex /= 2;
                }
                // When nothing is owed, this dialog only closes.
                if (loopIndex == 0 && fuelLeft == maxFuel) {
                    if (key == KEY_FIRE || key == KEY_SOFT_RIGHT) {
                        actionPending = 0;
                    }
                } else if (key == KEY_SOFT_RIGHT) {
                    actionPending = 0;
                } else if (key == KEY_NUM1) {
                    // Gold exactly equal to the price takes the partial branch, because the test
                    // is strictly greater.
                    if (gold > loopIndex) {
                        gold -= loopIndex;
                        hullPoints = maxHullPoints;
                        actionPending = 29;
                        dialogScroll = 0;
                    } else {
                        // only part of the amount is affordable, at the full price's 5 a point
                        loopIndex = gold / 5;
                        if (inventory[27] == 1 && areaIndex % 6 == 2) {
                            loopIndex /= 2;
                        }
                        gold -= loopIndex * 5;
                        hullPoints += loopIndex;
                        actionPending = 36;
                        dialogScroll = 0;
                    }
                } else if (key == KEY_NUM2) {
                    loopIndex = (maxFuel - fuelLeft) * 20 * techLevel;
                    if (inventory[27] == 1 && areaIndex % 6 == 2) {
                        loopIndex /= 2;
                    }
                    if (gold > loopIndex) {
                        gold -= loopIndex;
                        fuelLeft = maxFuel;
                        actionPending = 78;
                        dialogScroll = 0;
                    } else {
                        // only part of the amount is affordable
                        loopIndex = gold / (20 * techLevel);
                        if (inventory[27] == 1 && areaIndex % 6 == 2) {
                            loopIndex /= 2;
                        }
                        gold -= loopIndex * (20 * techLevel);
                        fuelLeft += loopIndex;
                        actionPending = 36;
                        dialogScroll = 0;
                    }
                }
                break;
            case 30:
                if (key == KEY_NUM1) {
                    if (fuelLeft > 0) {

                        releaseShipScreenImages();
                        enterTravelScreen();
                        state = 8;
                        counter = 0;
                        introTimer = 0;
                        actionPending = 0;
                    } else {
                        actionPending = 36;
                        dialogScroll = 0;
                    }
                }
                if (key == KEY_NUM2 || key == KEY_SOFT_RIGHT) {
                    actionPending = 0;
                }
                break;
            case 31:
                adjustValue(3, inventory[vars[2]], inventory[vars[2]], key);
                if (key == KEY_FIRE && vars[3] > 0) {
                    inventory[vars[2]] = inventory[vars[2]] - vars[3];
                    gold = gold + vars[3] * itemPrices[vars[2]];
                    actionPending = 33;
                    dialogScroll = 0;
                    switch (vars[2]) {
                        case 0:
                            goodwill = goodwill + vars[3] / 100;
                            if (storyStages[9] == 0) {
                                heliumDelivered = heliumDelivered + vars[3];
                                // The game resets once the weighted total reaches 10000. For
                                // example, weight 20 needs 5000 collected. The return skips the
                                // clamping and the reset of vars[3] below.
                                if (heliumDelivered * itemWeights[0] / 10 >= 10000) {
                                    releaseStationImages();
                                    startEnding();
                                    state = 1;
                                    return;
                                }
                            }

                            // On these cycles the sale pays out a second time.
                            if (roundNumber % 5 == 1) {
                                gold = gold + vars[3] * itemPrices[vars[2]];
                            }
                            break;
                        case 1:
                            goodwill = goodwill + vars[3] / 20;
                            break;
                        case 2:
                            goodwill = goodwill - vars[3] / 100;
                            infamy = infamy - vars[3] / 70;
                            valor = valor - vars[3] / 150;
                            break;
                        case 3:
                            goodwill = goodwill + vars[3] / 5;
                            valor = valor + vars[3] / 15;
                            break;
                        case 4:
                        case 5:
                            goodwill = goodwill + vars[3] / 20;
                            break;
                        case 6:
                        case 7:
                        case 8:
                        case 9:
                            goodwill = goodwill + vars[3] / 10;
                            if (vars[2] == 8 && storyStages[5] != 2) {
                                moscoviumOreSold = moscoviumOreSold + vars[3];
                            }
                            break;
                        case 10:
                        case 11:
                        case 12:
                            goodwill = goodwill + vars[3];
                            valor = valor + vars[3] / 5;
                            break;
                    }
                    // infamy, goodwill and valor are kept within 0..255 after every sale,
                    // whatever the item's effect.
                    vars[3] = 0;
                    if (infamy < 0)
                        infamy = 0;
                    if (goodwill < 0)
                        goodwill = 0;
                    if (valor < 0)
                        valor = 0;
                    if (infamy > 255)
                        infamy = 255;
                    if (goodwill > 255)
                        goodwill = 255;
                    if (valor > 255)
                        valor = 255;
                }
                break;
            case 32:
                // Items 15, 22 and 20 can be owned up to 1, 5 and 2 units. At that count, dialog
                // 38 is shown instead of the quantity picker.
                if (vars[2] == 15) {
                    if (inventory[vars[2]] == 1) {
                        actionPending = 38;
                        dialogScroll = 0;
                        break;
                    } else {
                        adjustValue(3, 1, 1, key);
                    }
                } else if (vars[2] == 22) {
                    if (inventory[vars[2]] == 5) {
                        actionPending = 38;
                        dialogScroll = 0;
                        break;
                    } else {
                        adjustValue(3, 1, 5, key);
                    }
                } else if (vars[2] == 20) {
                    if (inventory[vars[2]] == 2) {
                        actionPending = 38;
                        dialogScroll = 0;
                        break;
                    } else {
                        adjustValue(3, 1, 2, key);
                    }
                } else {
                    adjustValue(3, 100, 100, key);
                }
                if (key == KEY_FIRE && vars[3] > 0) {
                    // Nothing is bought when the gold does not cover quantity times price; dialog
                    // 36 is shown instead.
                    if (gold < vars[3] * itemPrices[vars[2]]) {
                        actionPending = 36;
                        dialogScroll = 0;
                    } else {
                        inventory[vars[2]] = inventory[vars[2]] + vars[3];
                        gold = gold - vars[3] * itemPrices[vars[2]];
                        actionPending = 34;
                        dialogScroll = 0;
                        vars[3] = 0;
                    }
                }
                break;
            case 35:
                if (key == KEY_FIRE) {
                    switch (vars[39]) {
                        case 0:
                            craftsSent--;
                            break;
                        case 1:
                            minedOre[(randomBetween(0, 2))] /= 2;
                            break;
                        case 2:
                            minedOre[(randomBetween(0, 2))] += randomBetween(1, 8) * craftsSent;
                            break;
                        case 3:
                            inventory[14]++;
                            break;
                    }
                    actionPending = 0;
                    playMusic(musicId, true);
                }
                break;
            case 36:
                if (key == KEY_FIRE || key == KEY_SOFT_RIGHT) {
                    actionPending = 0;
                }
                break;
            case 42:
            case 44:
            case 72:
            case 73:
            case 74:
                if (key == KEY_NUM1) {
                    releaseShipScreenImages();
                    actionPending = 0;
                    vars[0] = 1;
                    startBattle();
                    taskStatusTimer = 0;
                }
                if (key == KEY_NUM2) {
                    loopIndex = computeRank();
                    // The rank maps to the chance of closing without penalty: 2 gives 50, 3 gives
                    // 30, 4 gives 10, and any other rank gives 60. A failed roll leads to dialog
                    // 45, which restarts the game.
                    if (loopIndex == 2) loopIndex = 50;
                    else if (loopIndex == 3) loopIndex = 30;
                    else if (loopIndex == 4) loopIndex = 10;
                    else loopIndex = 60;
                    if (randomBetween(0,100) < loopIndex) {
                        actionPending = 0;
                    } else {
                        actionPending = 45;
                        dialogScroll = 0;
                    }
                }
                break;
            case 45:
                if (key == KEY_FIRE) {
                    releaseShipScreenImages();
                    actionPending = 0;
                    vars[0] = 1;
                    startBattle();
                    taskStatusTimer = 0;
                }
                break;
            case 43:
                adjustValue(2, inventory[vars[1]], inventory[vars[1]], key);
                if (key == KEY_FIRE && vars[2] > 0) {
                    inventory[vars[1]] = inventory[vars[1]] - vars[2];
                    actionPending = 46;
                    dialogScroll = 0;
                    recalculateStats();
                }
                break;
            case 47:
                if (key == KEY_NUM2 || key == KEY_SOFT_RIGHT) {
                    actionPending = 0;
                } else if (key == KEY_NUM1) {
                    saveGame();
                    actionPending = 24;
                    dialogScroll = 0;
                }
                break;
            case 48:
                if (key == KEY_NUM2 || key == KEY_SOFT_RIGHT) {
                    actionPending = 0;
                } else if (key == KEY_NUM1) {
                    loadGame();
                    actionPending = 27;
                    dialogScroll = 0;
                }
                break;
            case 49:
                adjustValue(3, inventory[23], 10, key);
                if (key == KEY_FIRE && vars[3] > 0) {
                    // A larger amount means fewer rounds: 1-4 give 3, 5-7 give 2, and 8-10 give 1.
                    // The limit of 10 keeps vars[3] within these ranges.
                    if (vars[3] >= 8 && vars[3] <= 10) {
                        exploreRoundsLeft = 1;
                    } else if (vars[3] >= 1 && vars[3] <= 4) {
                        exploreRoundsLeft = 3;
                    } else {
                        exploreRoundsLeft = 2;
                    }
                    dronesSent = (byte) vars[3];
                    taskStatusTimer = 8;
                    taskStatusType = 4;
                    actionPending = 0;
                    vars[0] = 1;
                    inventory[23] = inventory[23] - vars[3];
                }
                break;
            case 50:
            case 51:
            case 68:
            case 69:
                if (key == KEY_FIRE) {
                    actionPending = 0;
                }
                break;
            case 52:
                adjustValue(3, inventory[24], 10, key);
                if (key == KEY_FIRE && vars[3] > 0) {
                    // Each pair of amounts takes one round fewer: 1-2 give 5 rounds and 9-10 give
                    // 1. Because the limit is 10, exactly one branch matches.
                    if (vars[3] >= 9 && vars[3] <= 10) {
                        developRoundsLeft = 1;
                    }
                    if (vars[3] >= 7 && vars[3] <= 8) {
                        developRoundsLeft = 2;
                    }
                    if (vars[3] >= 5 && vars[3] <= 6) {
                        developRoundsLeft = 3;
                    }
                    if (vars[3] >= 3 && vars[3] <= 4) {
                        developRoundsLeft = 4;
                    }
                    if (vars[3] >= 1 && vars[3] <= 2) {
                        developRoundsLeft = 5;
                    }
                    taskStatusTimer = 8;
                    taskStatusType = 5;
                    actionPending = 0;
                    state = 8;
                    vars[0] = 2;
                    inventory[24] = inventory[24] - vars[3];
                }

                break;
            case 53:
                if (key == KEY_FIRE) {
                    if (developedAreaIndex == 2) {
                        // A flag value of 1 advances to 2 only in area 2. There, dialog 63
                        // follows, which pays vars[3] when fire is pressed.
                        if (storyStages[1] == 1) {
                            storyStages[1] = 2;
                        }
                        actionPending = 63;
                        vars[3] = 10000;
                    } else {
                        actionPending = 0;
                    }
                }
                break;
            case 76:
                // Only when areaIndex is a multiple of 6 does this close the dialog without a
                // charge; otherwise it runs the case 54 code.
                if (areaIndex % 6 == 0) {
                    actionPending = 0;
                    break;
                }
                // falls through
            case 54:
                if (key == KEY_FIRE) {
                    // This rounds areaIndex down to a multiple of 6. For example, 14 becomes 12,
                    // which is then stored in areaIndex.
                    vars[3] = (areaIndex / 6) * 6;
                    // Budget is floored at zero when the charge would exceed it, instead of going
                    // negative.
                    if (fuelLeft < Math.abs((areaIndex - vars[3]) * ((cargoWeight / 1000) + 1))) {
                        fuelLeft = 0;
                    } else {
                        fuelLeft -= Math.abs((areaIndex - vars[3]) * ((cargoWeight / 1000) + 1));
                    }
                    areaIndex = (byte) vars[3];
                    releaseShipScreenImages();
                    actionPending = 0;
                    state = 8;
                    counter = 0;
                    introTimer = 0;
                    enterTravelScreen();
                }
                break;

            case 55:
            case 56:
            case 59:
                if (key != 0) {
                    actionPending = 0;
                }
                break;
            case 57:
                adjustValue(3, (inventory[vars[0]] * itemWeights[vars[0]]) / 10, (inventory[vars[0]] * itemWeights[vars[0]]) / 10, key);
                if (key == KEY_FIRE && vars[3] > 0) {
                    // The cost is vars[3] * 50 / techLevel with integer division. For example, 30
                    // at techLevel 3 costs 500 gold.
                    if ((vars[3] * 50) / techLevel > gold) {
                        actionPending = 36;
                        dialogScroll = 0;
                    } else {
                        gold -= (vars[3] * 50) / techLevel;
                        if (techLevel < 5) {
                            refineRoundsLeft = (byte) randomBetween(2, 3);
                        } else {
                            refineRoundsLeft = (byte) randomBetween(1, 3);
                        }
                        refineAmount = vars[3];
                        refineItemIndex = (byte) vars[0];
                        taskStatusTimer = 8;
                        taskStatusType = 6;
                        actionPending = 0;
                        state = 8;
                        inventory[vars[0]] -= (vars[3] * 10) / itemWeights[vars[0]];
                        // vars[0] is overwritten only after refineItemIndex and the inventory deduction
                        // have read it, so these lines must keep this order.
                        vars[0] = 3;
                    }
                }

                break;
            case 58:
                if (key == KEY_FIRE) {
                    // The stage amounts in vars[5..] are converted back to item counts as amount *
                    // 10 / weight, the inverse of the weighting used elsewhere.
                    inventory[4] += (vars[5] * 10) / itemWeights[4];
                    inventory[6] += (vars[6] * 10) / itemWeights[6];
                    addTechExperience();
                }

                break;
            case 60:
            case 61:
            case 62:
                actionPending = 0;
                playMusic(musicId, true);
                break;
            case 63:
                if (key == KEY_FIRE) {
                    gold += vars[3];
                    actionPending = 0;
                }
                break;
            case 64:
                if (key == KEY_FIRE) {
                    // The added amount is cast to byte, so only its low 8 bits, as a signed value,
                    // are added.
                    inventory[vars[3]] += (byte) vars[4];
                    actionPending = 0;
                }

                break;
            case 65:
                if (key == KEY_FIRE) {
                    inventory[5] += (vars[5] * 10) / itemWeights[5];
                    inventory[9] += (vars[6] * 10) / itemWeights[9];
                    addTechExperience();
                }
                break;
            case 66:
                if (key == KEY_FIRE) {
                    inventory[0] += (vars[5] * 10) / itemWeights[0];
                    inventory[7] += (vars[6] * 10) / itemWeights[7];
                    inventory[8] += (vars[7] * 10) / itemWeights[8];
                    inventory[10] += (vars[8] * 10) / itemWeights[10];
                    inventory[11] += (vars[9] * 10) / itemWeights[11];
                    addTechExperience();
                }
                break;
            case 67:
                if (key == KEY_FIRE) {
                    inventory[11] += (vars[5] * 10) / itemWeights[11];
                    inventory[12] += (vars[6] * 10) / itemWeights[12];
                    inventory[13] += (vars[7] * 10) / itemWeights[13];
                    addTechExperience();
                }
                break;
            case 70:
            case 71:
                if (key == KEY_FIRE) {
                    // Only dialog 70 copies battleLevel into previousBattleLevel.
                    if (actionPending == 70) {
                        previousBattleLevel = battleLevel;
                    }
                    actionPending = 0;
                    playMusic(musicId, true);
                    // State 18 is entered only once the relevant enemyStatus are clear: index 1
                    // alone for encounterCode 31, otherwise indices 0 through 4. While any is set,
                    // the dialog just closes.
                    if (encounterCode == 31) {
                        if (enemyStatus[1] != 0) {
                            return;
                        }
                    } else {
                        for (loopIndex = 0; loopIndex < UNITS_PER_SIDE; loopIndex++) {
                            if (enemyStatus[loopIndex] != 0) {
                                return;
                            }
                        }
                    }
                    state = 18;
                    // vars[35] becomes 3 only when hitPoints[0] is not positive and encounterCode is
                    // not 25; every other case gives 4.
                    if (hitPoints[0] <= 0 && encounterCode != 25) {
                        vars[35] = 3;
                    } else {
                        vars[35] = 4;
                    }
                    vars[22] = 30;
                }
                break;
            case 81:
                if (key == KEY_NUM1) {
                    // Both keys resolve whichever of storyStages[4] == 2 or storyStages[5] == 3 is pending,
                    // and storyStages[4] is checked first.
                    if (storyStages[4] == 2) {
                        storyStages[4] = 1;
                    } else if (storyStages[5] == 3) {
                        storyStages[5] = 1;
                    }
                    actionPending = 0;
                }
                if (key == KEY_NUM2) {
                    if (storyStages[4] == 2) {
                        storyStages[4] = 3;
                    } else if (storyStages[5] == 3) {
                        storyStages[5] = 2;
                    }
                    actionPending = 0;
                }
                break;
            case 82:
                if (key == KEY_NUM1) {
                    infamy = 0;
                    goodwill = 0;
                    valor = 0;
                    computeRank();
                    actionPending = 0;
                    releaseShipScreenImages();
                    state = 22;
                    enterStoryScene();
                } else if (key == KEY_NUM2) {
                    encounterCode = 26;
                    actionPending = 0;
                    releaseShipScreenImages();
                    startBattle();
                }
                break;
            default:
                actionPending = 0;
                break;
        }
    }

    /**
     * Adjusts values based on key input.
     */
    public void adjustValue(int index, int maxValue, int limit, int key) {
        // Increases are clamped to the smaller of maxValue and limit. Decreases never go below
        // zero.
        switch (key) {
            case KEY_RIGHT:
                // up tick
                vars[index]++;
                if (vars[index] > maxValue) {
                    vars[index] = maxValue;
                }
                if (vars[index] > limit) {
                    vars[index] = limit;
                }
                break;

            case KEY_LEFT:
                // down tick
                if (vars[index] > 0) {
                    vars[index]--;
                }
                break;

            case KEY_UP:
                // +10 tick
                vars[index] += 10;
                if (vars[index] > maxValue) {
                    vars[index] = maxValue;
                }
                if (vars[index] > limit) {
                    vars[index] = limit;
                }
                break;

            case KEY_DOWN:
                // -10 tick
                if (vars[index] > 10) {
                    vars[index] -= 10;
                }
                break;

            case KEY_SOFT_RIGHT:
                // clear and close the dialog
                vars[index] = 0;
                actionPending = 0;
                break;

            case KEY_STAR:
                // steps through half of the limit, the limit, then zero
                if (vars[index] < limit / 2) {
                    vars[index] = limit / 2;
                } else if (vars[index] < limit) {
                    vars[index] = limit;
                } else {
                    vars[index] = 0;
                }
                if (vars[index] > maxValue) {
                    vars[index] = maxValue;
                }
                if (vars[index] > limit) {
                    vars[index] = limit;
                }
                break;
        }
    }

    /*
        Handles a key press depending on the current state.
     */
    public void handleTravelKey(int key) {
        // Key 42 always switches to screen 3 before the state-specific handling below runs.
        if (key == KEY_STAR) {
            releaseTravelImages();
            screenState = 3;
            enterShipScreen();
        }

        switch (state) {
            case 2:
                if (key == KEY_FIRE || key == KEY_SOFT_RIGHT) {
                    screenState = 7;
                    releaseTravelImages();
                    initMining();
                }
                break;

            case 8:
                // The setup for state 8 runs once, because counter is moved to 4. A timer already
                // running is kept.
                if (counter < 4) {
                    counter = 4;
                    introTimer = 0;
                    if (taskStatusTimer == 0) {
                        taskStatusTimer = 8;
                    }
                    taskStatusType = 0;
                }

                // Nothing more happens while taskStatusTimer is positive.
                if (taskStatusTimer > 0) {
                    break;
                }

                releaseTravelImages();
                // The normal encounter is picked only when no special event was triggered and no
                // event posted its own dialog.
                if (!triggerSpecialEvent()) {
                    enterShipScreen();
                    if (actionPending == 0) {
                        pickEncounter();
                    }
                }
                break;

        }
    }

    /*
        keypress handler
     */
    public void handleStoryKey(int key) {
        switch (key) {
            case KEY_FIRE:
            case KEY_RIGHT:
            case KEY_NUM6:
                counter++;
                if (state == 21 && counter == textLineCount - 1 && inventory[26] == 0) {
                    actionPending = 64;
                    vars[3] = 26;
                    // Item 26 is granted through dialog 64 at most once, one step before the end,
                    // and only while none is owned.
                    vars[4] = 1;
                    dialogScroll = 0;
                } else if (state == 27 && counter == textLineCount - 7) {
                    actionPending = 98;
                    dialogScroll = 0;
                }
                // Reaching textLineCount ends this sequence; key -7 below ends it at once.
                if (counter >= textLineCount) {
                    stopMusic();
                    endStoryScene();
                }
                break;

            case KEY_SOFT_RIGHT:
                stopMusic();
                endStoryScene();
                break;

            case KEY_LEFT:
            case KEY_NUM4:
                if (counter > 0) {
                    counter--;
                }
                break;

        }
    }

    public void handleBattleKey(int key) {
        if (key == KEY_STAR) {
            vars[30] = 1 - vars[30];
        }
        if (key == KEY_SOFT_LEFT && state == 0) {
            keyLocked = true;
            return;
        }
        if (key == KEY_SOFT_RIGHT && state == 0) {
            pauseMenuState = 1;
            animTick = 0;
            frame = 0;
            return;
        }
        stateSwitch:
        switch (state) {
            case 0:
                switch (key) {
                    case KEY_UP:
                        if (vars[2] > 0 && pathTable[vars[2] - 1][vars[1]] != -1) {
                            vars[2] -= 1;
                        }
                        break;
                    case KEY_DOWN:
                        if (vars[2] < 15 && pathTable[vars[2] + 1][vars[1]] != -1) {
                            vars[2] += 1;
                        }
                        break;
                    case KEY_LEFT:
                        if (vars[1] > 0 && pathTable[vars[2]][vars[1] - 1] != -1) {
                            vars[1] -= 1;
                        }
                        break;
                    case KEY_RIGHT:
                        if (vars[1] < 15 && pathTable[vars[2]][vars[1] + 1] != -1) {
                            vars[1] += 1;
                        }
                        break;
                    case KEY_FIRE:
                        counter = 0;
                        int tileValue = grid[vars[2]][vars[1]];
                        // Empty or 0/1 cells and target cells 7..11 open state 1. Unit cells 2..6
                        // open that unit's menu, unless the unit has already acted.
                        if (tileValue == 0 || tileValue == 1 || 7 <= tileValue && tileValue <= 11) {
                            state = 1;
                        } else {
                            if (fleetStatus[tileValue - 2] == 1) {
                                state = 1;
                                break;
                            }
                            // Slot 0 (cell value 2) gets the six-entry menu of state 2; other
                            // units get the four-entry menu of state 3.
                            if (tileValue == 2) {
                                this.vars[3] = tileValue - 2;
                                this.state = 2;
                            } else {
                                this.vars[3] = tileValue - 2;
                                this.state = 3;

                                releaseLabels();
                            }
                        }
                        break;
                }
                break;
            case 1:
                if (key == KEY_FIRE) {
                    // End of round: units still pending (2) are set to full energy, and the rest
                    // gain 30, capped at 100. When vars[3] is 0, slot 0 also gains a tenth of its
                    // max for each pending unit, capped: a max of 850 adds 85.
                    for (i = 0; i < UNITS_PER_SIDE; ++i) {
                        if (fleetStatus[i] == 2) {
                            fleetEnergy[i] = 100;
                            if (this.vars[3] == 0) {
                                hitPoints[this.vars[3]] += maxHitPoints[this.vars[3]] / 10;
                                if (hitPoints[this.vars[3]] > maxHitPoints[this.vars[3]]) {
                                    hitPoints[this.vars[3]] = maxHitPoints[this.vars[3]];
                                }
                            }
                        } else {
                            fleetEnergy[i] += 30;
                            if (fleetEnergy[i] > 100) {
                                fleetEnergy[i] = 100;
                            }
                        }
                    }
                    startEnemyPhase();
                } else if (key == KEY_SOFT_RIGHT) {
                    state = 0;
                }
                break;
            case 2:
                switch (key) {
                    case KEY_UP:
                        if (counter > 0) {
                            counter -= 1;
                        } else {
                            counter = 5;
                        }
                        break;
                    case KEY_DOWN:
                        if (counter < 5) {
                            counter += 1;
                        } else {
                            counter = 0;
                        }
                        break;
                    case KEY_FIRE:
                        switch (counter) {
                            case 0:
                                this.vars[3] = grid[vars[2]][vars[1]] - 2; // 获取选中单位的编号
                                computeMoveRange(0, vars[1], vars[2], 255, 255);
                                state = 5;
                                break stateSwitch;
                            case 1:
                                markAttackRange(0, posX[vars[3]], posY[vars[3]]);
                                state = 6;
                                break stateSwitch;
                            case 2:
                                // Waiting as slot 0 refills energy to 100 and heals, then marks
                                // the unit done. The round ends only if no unit is still pending.
                                fleetEnergy[vars[3]] = 100;
                                if (this.vars[3] == 0) {
                                    hitPoints[this.vars[3]] += maxHitPoints[this.vars[3]] / 10;
                                    if (hitPoints[this.vars[3]] > maxHitPoints[this.vars[3]]) {
                                        hitPoints[this.vars[3]] = maxHitPoints[this.vars[3]];
                                    }
                                }
                                clearRangeMarks();
                                rebuildBattleMap();
                                fleetStatus[vars[3]] = 1;

                                for (i = 0; i < UNITS_PER_SIDE; ++i) {
                                    if (fleetStatus[i] == 2) {
                                        state = 0;
                                        return;
                                    }
                                }
                                startEnemyPhase();
                                break stateSwitch;
                            case 3:
                                prepareCraftLaunch(this.posX[0], this.posY[0]);
                                break stateSwitch;
                            case 4:
                                // The listed action codes leave the menu open. Any other code
                                // rolls 0..10: 0..5 (6 of 11 outcomes) falls through to the
                                // end-of-round pass below, and 6..10 enters state 18.
                                if (encounterCode != 2 && encounterCode != 31 && encounterCode != 29 && encounterCode != 30
                                        && encounterCode != 26 && encounterCode != 28 && encounterCode != 25) {
                                    if (randomBetween(0, 10) <= 5) {
                                        // ends the turn below
                                        break;
                                    }
                                    state = 18;
                                    vars[35] = 5;
                                    vars[22] = 20;
                                }
                                break stateSwitch;
                            // Falls through to the end-of-round pass below, like a low roll in
                            // case 4.
                            case 5:
                                break;
                            default:
                                break stateSwitch;
                        }
                        // Reached only from counter 4 (after a low roll) and counter 5.
                        for (i = 0; i < UNITS_PER_SIDE; ++i) {
                            if (fleetStatus[i] == 2) {
                                fleetEnergy[i] = 100;
                                if (this.vars[3] == 0) {
                                    hitPoints[this.vars[3]] += maxHitPoints[this.vars[3]] / 10;
                                    if (hitPoints[this.vars[3]] > maxHitPoints[this.vars[3]]) {
                                        hitPoints[this.vars[3]] = maxHitPoints[this.vars[3]];
                                    }
                                }
                            } else {
                                fleetEnergy[i] += 30;
                                if (fleetEnergy[i] > 100) {
                                    fleetEnergy[i] = 100;
                                }
                            }
                        }
                        startEnemyPhase();
                        break;
                    case KEY_SOFT_RIGHT:
                        state = 0;
                        break;
                }
                break;
            case 3:
                switch (key) {
                    case KEY_UP:
                        if (counter > 0) {
                            counter -= 1;
                        } else {
                            counter = 3;
                        }
                        break;
                    case KEY_DOWN:
                        if (counter < 3) {
                            counter += 1;
                        } else {
                            counter = 0;
                        }
                        break;
                    case KEY_FIRE:
                        switch (counter) {
                            case 0:
                                this.vars[3] = grid[vars[2]][vars[1]] - 2; // 获取选中单位的编号
                                computeMoveRange(0, vars[1], vars[2], 255, 255);
                                state = 11;
                                break;
                            case 1:
                                markAttackRange(0, posX[vars[3]], posY[vars[3]]);
                                state = 12;
                                break;
                            case 2:
                                // Other units that wait gain only 30 energy, capped at 100, with
                                // no heal.
                                fleetEnergy[vars[3]] += 30;
                                if (fleetEnergy[vars[3]] > 100) {
                                    fleetEnergy[vars[3]] = 100;
                                }
                                clearRangeMarks();
                                rebuildBattleMap();
                                fleetStatus[vars[3]] = 1;
                                for (i = 0; i < UNITS_PER_SIDE; ++i) {
                                    if (fleetStatus[i] == 2) {
                                        state = 0;
                                        return;
                                    }
                                }
                                startEnemyPhase();
                                break;
                            case 3:
                                for (i = 0; i < UNITS_PER_SIDE; ++i) {
                                    if (fleetStatus[i] == 2) {
                                        fleetEnergy[i] = 100;
                                        if (this.vars[3] == 0) {
                                            hitPoints[this.vars[3]] += maxHitPoints[this.vars[3]] / 10;
                                            if (hitPoints[this.vars[3]] > maxHitPoints[this.vars[3]]) {
                                                hitPoints[this.vars[3]] = maxHitPoints[this.vars[3]];
                                            }
                                        }
                                    } else {
                                        fleetEnergy[i] += 30;
                                        if (fleetEnergy[i] > 100) {
                                            fleetEnergy[i] = 100;
                                        }
                                    }
                                }
                                startEnemyPhase();
                                break;
                        }
                        break;
                    case KEY_SOFT_RIGHT:
                        state = 0;
                        break;
                }
                break;
            case 4:
                switch (key) {
                    case KEY_SOFT_RIGHT:
                        // Cancels a move: clears the unit from its new cell and puts it back at
                        // vars[8]/vars[9], saved in state 5/11. The range is then recomputed from
                        // there so the move can be picked again, in state 5 for slot 0 and in
                        // state 11 for the other units.
                        grid[posY[vars[3]]][posX[vars[3]]] = 0;
                        cellMarks[posY[vars[3]]][posX[vars[3]]] = 0;
                        posX[vars[3]] = vars[8];
                        posY[vars[3]] = vars[9];
                        clearRangeMarks();
                        rebuildBattleMap();
                        computeMoveRange(0, vars[8], vars[9], 255, 255);
                        if (vars[3] == 0) {
                            state = 5;
                        } else {
                            state = 11;
                        }
                        break;
                    case KEY_FIRE:
                        switch (counter) {
                            case 0:
                                clearMoveMarks();
                                rebuildBattleMap();
                                markAttackRange(0, posX[vars[3]], posY[vars[3]]);
                                // Slot 0 picks targets in state 14, other units in 15; both return
                                // here (state 4) on cancel.
                                if (vars[3] == 0) {
                                    state = 14;
                                } else {
                                    state = 15;
                                }
                                break;
                            case 1:
                                clearRangeMarks();
                                rebuildBattleMap();
                                fleetStatus[vars[3]] = 1;
                                for (i = 0; i < UNITS_PER_SIDE; ++i) {
                                    if (fleetStatus[i] == 2) {
                                        state = 0;
                                        return;
                                    }
                                }
                                startEnemyPhase();
                                break;
                        }
                        break;
                    case KEY_DOWN:
                    case KEY_UP:
                        // Only two entries, so up and down both flip counter between 0 and 1.
                        counter = 1 - counter;
                        break;
                }
                break;
            case 5:
            case 11:
                switch (key) {
                    case KEY_UP:
                        if (vars[2] > 0) {
                            vars[2] -= 1;
                        }
                        // The step is taken first and undone if the new cell is outside the
                        // computed range (distance < 1) or its pathTable entry is 0. The cursor
                        // therefore never leaves the reachable area.
                        if (distance[vars[2]][vars[1]] < 1 || pathTable[vars[2]][vars[1]] == 0) {
                            vars[2] += 1;
                        }
                        break;
                    case KEY_DOWN:
                        if (vars[2] < 15) {
                            vars[2] += 1;
                        }
                        if (distance[vars[2]][vars[1]] < 1 || pathTable[vars[2]][vars[1]] == 0) {
                            vars[2] -= 1;
                        }
                        break;
                    case KEY_LEFT:
                        if (vars[1] > 0) {
                            vars[1] -= 1;
                        }
                        if (distance[vars[2]][vars[1]] < 1 || pathTable[vars[2]][vars[1]] == 0) {
                            vars[1] += 1;
                        }
                        break;
                    case KEY_RIGHT:
                        if (vars[1] < 15) {
                            vars[1] += 1;
                        }
                        if (distance[vars[2]][vars[1]] < 1 || pathTable[vars[2]][vars[1]] == 0) {
                            vars[1] -= 1;
                        }
                        break;
                    case KEY_FIRE:
                        // A move is accepted only onto a cell holding 0 or 2, and never onto the
                        // unit's own cell. The original position must be saved before buildPath,
                        // because cancel in state 4 or 19 restores from vars[8]/vars[9].
                        if ((grid[vars[2]][vars[1]] == 0 || grid[vars[2]][vars[1]] == 2)
                                && !(vars[1] == posX[vars[3]] && vars[2] == posY[vars[3]])) {
                            state = 8;
                            vars[5] = vars[1]; // 移动后的位置
                            vars[6] = vars[2];
                            vars[8] = posX[vars[3]]; // 记录原始位置
                            vars[9] = posY[vars[3]];
                            buildPath(0);
                            clearMoveMarks();
                        }
                        break;
                    case KEY_SOFT_RIGHT:
                        clearMoveMarks();
                        vars[1] = posX[vars[3]]; // 恢复原始位置
                        vars[2] = posY[vars[3]];

                        // Cancel returns to the menu that opened the range: state 5 to 2, state 11
                        // to 3.
                        if (state == 5) {
                            state = 2;
                        } else {
                            state = 3;
                        }
                        break;
                }
                break;
            case 6:
            case 12:
            case 14:
            case 15:
                switch (key) {
                    case KEY_UP:
                        if (vars[2] > 0) {
                            vars[2] -= 1;
                        }
                        // Target selection limits the cursor by distance only; pathTable is not
                        // consulted here.
                        if (distance[vars[2]][vars[1]] < 1) {
                            vars[2] += 1;
                        }
                        break;
                    case KEY_DOWN:
                        if (vars[2] < 15) {
                            vars[2] += 1;
                        }
                        if (distance[vars[2]][vars[1]] < 1) {
                            vars[2] -= 1;
                        }
                        break;
                    case KEY_LEFT:
                        if (vars[1] > 0) {
                            vars[1] -= 1;
                        }
                        if (distance[vars[2]][vars[1]] < 1) {
                            vars[1] += 1;
                        }
                        break;
                    case KEY_RIGHT:
                        if (vars[1] < 15) {
                            vars[1] += 1;
                        }
                        if (distance[vars[2]][vars[1]] < 1) {
                            vars[1] -= 1;
                        }
                        break;
                    case KEY_FIRE:
                        // This combination hands off through actionPending = 99 and leaves state
                        // unchanged.
                        if (encounterCode == 31 && grid[vars[2]][vars[1]] == 8) {
                            actionPending = 99;
                            return;
                        }
                        // Any target cell 7..11 starts the exchange in state 9. The attacker slot
                        // goes in vars[20], the target index (value-7) in vars[21], and the
                        // per-exchange vars are reset.
                        if (grid[vars[2]][vars[1]] >= 7 && grid[vars[2]][vars[1]] <= 11) {
                            vars[20] = vars[3];
                            vars[21] = grid[vars[2]][vars[1]] - 7;
                            state = 9;
                            counter = 0;

                            vars[12] = 13;
                            vars[13] = 16;
                            vars[14] = 0;
                            vars[15] = 0;
                            vars[22] = 0;
                            vars[23] = 0;
                            vars[31] = 0;
                            vars[32] = 0;
                        }
                        break;
                    case KEY_SOFT_RIGHT:
                        vars[1] = posX[vars[3]]; // 恢复原始位置
                        vars[2] = posY[vars[3]];
                        clearRangeMarks();
                        // Cancel goes back one level: state 6 to 2, 12 to 3, and 14/15 to the
                        // post-move menu (state 4).
                        if (state == 6 || state == 12) {
                            if (state == 6) {
                                state = 2;
                            } else {
                                state = 3;
                            }
                        } else {
                            state = 4;
                        }
                        break;
                }
                break;
            case 7:
                switch (key) {
                    case KEY_UP:
                        if (vars[2] > 0) {
                            vars[2] -= 1;
                        }
                        if (distance[vars[2]][vars[1]] < 1) {
                            vars[2] += 1;
                        }
                        break;
                    case KEY_DOWN:
                        if (vars[2] < 15) {
                            vars[2] += 1;
                        }
                        if (distance[vars[2]][vars[1]] < 1) {
                            vars[2] -= 1;
                        }
                        break;
                    case KEY_LEFT:
                        if (vars[1] > 0) {
                            vars[1] -= 1;
                        }
                        if (distance[vars[2]][vars[1]] < 1) {
                            vars[1] += 1;
                        }
                        break;
                    case KEY_RIGHT:
                        if (vars[1] < 15) {
                            vars[1] += 1;
                        }
                        if (distance[vars[2]][vars[1]] < 1) {
                            vars[1] -= 1;
                        }
                        break;
                    case KEY_FIRE:
                        // Placement on slot 0's own cell is ignored.
                        if (vars[1] == posX[0] && vars[2] == posY[0]) {
                            break;
                        }
                        // first free unit slot
                        i = 1;
                        // The search starts at 1, since slot 0 is the unit excluded above. It
                        // stops at 5 when slots 1..4 are all non-zero.
                        while (i < UNITS_PER_SIDE && fleetStatus[i] != 0) {
                            i++;
                        }
                        // A new unit starts at 1000 and is marked as already acted. Its cell value
                        // i+2 matches the decode (value-2) used when selecting.
                        hitPoints[i] = 1000;
                        fleetStatus[i] = 1;
                        posX[i] = vars[1];
                        posY[i] = vars[2];
                        grid[vars[2]][vars[1]] = i + 2;
                        state = 0;
                        // Placing costs 10 from inventory[14] unless storyStages[2] is 1.
                        if (storyStages[2] != 1) {
                            inventory[14] -= 10;
                        }
                        clearRangeMarks();
                        rebuildBattleMap();
                        break;
                    case KEY_SOFT_RIGHT:
                        vars[1] = posX[vars[3]]; // 恢复原始位置
                        vars[2] = posY[vars[3]];
                        clearRangeMarks();
                        state = 2;
                        break;
                }
                break;
            case 19:
                switch (key) {
                    case KEY_SOFT_RIGHT:
                        grid[posY[vars[3]]][posX[vars[3]]] = 0;
                        cellMarks[posY[vars[3]]][posX[vars[3]]] = 0;
                        posX[vars[3]] = vars[8];
                        posY[vars[3]] = vars[9];
                        clearRangeMarks();
                        rebuildBattleMap();
                        // Only units other than slot 0 get here, so their range is state 11.
                        computeMoveRange(0, vars[8], vars[9], 255, 255);
                        state = 11;
                        break;
                    case KEY_FIRE:
                        clearRangeMarks();
                        // The refund is hitPoints/100 rounded up: 1000 returns 10 (the placement
                        // cost), 250 returns 3, and 1 returns 1.
                        inventory[14] += (hitPoints[this.vars[3]] + 99) / 100;
                        fleetStatus[this.vars[3]] = 0;
                        grid[posY[vars[3]]][posX[vars[3]]] = 0;
                        rebuildBattleMap();
                        for (i = 0; i < UNITS_PER_SIDE; ++i) {
                            if (fleetStatus[i] == 2) {
                                state = 0;
                                return;
                            }
                        }
                        startEnemyPhase();
                        break;
                }
                break;
        }
    }

    public void handleHelpKey(int key) {
        switch (key) {
            case KEY_UP:
            case KEY_NUM2:
                if (menuState == 0) {
                    // The four main entries wrap from 0 to 3.
                    menuCursor = (byte) (menuCursor - 1);
                    if (menuCursor < 0) {
                        menuCursor = 3;
                    }
                } else if (menuState == 1) {
                    if (scrollOffset > 0) {
                        scrollOffset -= 1;
                    }
                }
                break;
            case KEY_DOWN:
            case KEY_NUM8:
                if (menuState == 0) {
                    menuCursor = (byte) (menuCursor + 1);
                    if (menuCursor > 3) {
                        menuCursor = 0;
                    }
                } else if (menuState == 1) {
                    // The view shows five lines, so the scroll stops when scrollOffset+5 reaches
                    // the line count: 12 lines allow offsets 0..7.
                    if (scrollOffset + 5 < textLineCount) {
                        scrollOffset += 1;
                    }
                }
                break;
            case KEY_SOFT_LEFT:
            case KEY_FIRE: // 确定
                if (menuCursor == 0 || menuCursor == 1 || menuCursor == 2) {
                    menuState = 1;
                    // Entries 0..2 load /txt/<entry>.txt wrapped at width 21; entry 3 opens state
                    // 2 with no text.
                    loadTextFile(menuCursor, 21);
                } else {
                    menuState = 2;
                }
                break;
            case KEY_SOFT_RIGHT: // 取消
                // Sub-screens return to the main list. From the main list the screen closes, and
                // state becomes 3 when screenState is 1.
                if (menuState == 1 || menuState == 2 || menuState == 3) {
                    menuState = 0;
                    clearTextLines();
                    menuCursor = 0;
                } else {
                    pauseMenuState = 0;
                    releaseLabels();
                    helpOpen = false;
                    if (screenState == 1) {
                        state = 3;
                    }
                }
                break;
        }
    }

    void clearTextLines() {
        // Clearing textLines and zeroing textLineCount lets loadTextFile load a new file, since it loads
        // only while textLines is null.
        for (i = 0; i < textLineCount; ++i) {
            textLines[i] = null;
        }
        textLines = null;
        scrollOffset = 0;
        textLineCount = 0;
    }

    public void handlePauseMenuKey(int key) {
        if (key == KEY_UP || key == KEY_DOWN) {
            // In screen 14 the two rows are selected by flipping menuCursor between 0 and 1. Up
            // and down return here and never reach the switch below.
            if (pauseMenuState == 14) {
                menuCursor = (byte) (menuCursor ^ 1);
                return;
            }
        }
        if (pauseMenuState == 14 && menuCursor == 1) {
            if (key == KEY_LEFT || key == KEY_RIGHT) {
                vibrationOn = !vibrationOn;
                if (vibrationOn) {//震动
                    vibrateDevice();
                }
                return;
            }
        }
        switch (key) {

            case KEY_LEFT:
                if (pauseMenuState == 14 && menuCursor == 0) {
                    // Volume wraps within 0..5 and is applied at once through playMusic.
                    volume -= 1;
                    if (volume == -1) {
                        volume = 5;
                    }
                    playMusic(musicId, false);
                }
                break;
            case KEY_RIGHT:
                if (pauseMenuState == 14 && menuCursor == 0) {
                    volume += 1;
                    if (volume == 6) {
                        volume = 0;
                    }
                    playMusic(musicId, false);
                }
                break;
            case KEY_UP:
                // pauseMenuState selects the screen: 1..4 are main entries, 13 is a paged view and
                // 14 the settings rows. Up stops at 1, down at 4, and up does nothing on 13 or 14.
                if (pauseMenuState > 1 && pauseMenuState < 13) {
                    pauseMenuState -= 1;
                }
                break;
            case KEY_DOWN:
            case KEY_NUM8:
                if (pauseMenuState < 4) {
                    pauseMenuState += 1;
                }
                break;
            case KEY_SOFT_LEFT:
            case KEY_FIRE: // 确定

                switch (pauseMenuState) {
                    case 1:
                        pauseMenuState = 0;
                        break;
                    case 2:
                        pauseMenuState = 14;
                        break;
                    case 3:
                        helpOpen = true;
                        animTick = 0;
                        frame = 0;
                        pauseMenuState = 13;
                        break;
                    case 4:
                        pauseMenuState = 0;
                        actionPending = 1;
                        dialogScroll = 0;
                        break;
                    case 13:
                        animTick = 0;
                        // Pages cycle through 0..5.
                        frame += 1;
                        if (frame == 6) {
                            frame = 0;
                        }
                        break;
                    case 14:
                        pauseMenuState = 2;
                        break;
                }
                break;
            case KEY_SOFT_RIGHT:
                // Back leaves page view 13 to entry 3 and settings 14 to entry 2; from anywhere
                // else it closes the screen (0).
                if (pauseMenuState == 13) {
                    pauseMenuState = 3;
                    helpOpen = false;
                } else if (pauseMenuState == 14) {
                    pauseMenuState = 2;
                } else {
                    pauseMenuState = 0;
                }
                break;
        }
    }

    int getTileKind(int row, int col) {
        // A pathTable value splits as group*9 + kind: 22 gives group 2, kind 4. A -1 entry gives
        // kind -1 and group 0, since Java division and remainder keep the dividend's sign.
        return pathTable[row][col] % 9;
    }

    int getTileGroup(int row, int col) {
        return pathTable[row][col] / 9;
    }

    public int randomBetween(int min, int max) {
        int range;
        if (min < max) {
            range = max - min;
        } else {
            range = min - max;
        }
        // The remainder keeps the sign of nextInt(), hence abs. With min <= max the result covers
        // min..max inclusive: (0, 10) gives 0..10.
        return Math.abs(random.nextInt() % (range + 1)) + min;
    }

    public void drawBitmapText(String text, int x, int y, int anchor) {
        int startX;
        if ((anchor == 17) || (anchor == 65) || (anchor == 33)) {
            // Anchors 17, 65 and 33 are HCENTER combined with TOP, BASELINE and BOTTOM. Centring
            // uses the 6 px advance: "HELLO" at x = 60 starts at 60 - 5*6/2 = 45.
            startX = x - text.length() * 6 / 2;
        } else {
            startX = x;
        }
        for (i = 0; i < text.length(); ++i) {
            // Glyphs are 7x9 cells in images[2], starting from '!', drawn 6 px apart. 'A' (65)
            // reads source x (65-33)*7 = 224.
            drawImagePart(images[2], startX + i * 6, y, (text.charAt(i) - '!') * 7, 0, 7, 9);
        }
    }

    private void loadTextFile(int txtIndex, int resWidth) {
        // Loads only while textLines is null, so clearTextLines must run before a different file can
        // be shown.
        if (textLines == null) {
            int len = textFileLengths[txtIndex];
            byte[] data = new byte[len];
            InputStream input = null;
            String text = null;
            StringBuffer sb = null;
            int lineLength = 0;
            try {
                input = getClass().getResourceAsStream("/txt/" + txtIndex + ".txt");
                // One read may return fewer bytes than asked for, so all len bytes are read.
                new DataInputStream(input).readFully(data);
                input.close();
                input = null;

                // The first three bytes are not decoded; the rest is read as UTF-8.
                text = new String(data, 3, len - 3, "UTF-8");
                data = null;
                char chars[] = text.toCharArray();

                sb = new StringBuffer();
                sb.append(chars);

                // '@' ends a line early: it is removed and the rest of the line is padded with spaces
                for (i = 1; i < chars.length - 1; ++i) {
                    if (chars[i] == 0x40) {
                        // A line holds resWidth/3 characters (7 for 21). An '@' at index 10 gives
                        // 10 % 7 = 3, so 4 spaces fill 10..13 and the text resumes at 14. At a
                        // line start the '@' is only removed. Index 0 and the last character are
                        // never examined.
                        if (i % (resWidth / 3) != 0) {
                            sb.deleteCharAt(i);
                            int padCount = (resWidth / 3) - (i % (resWidth / 3));
                            for (j = 0; j < padCount; ++j) {
                                sb.insert(i + j, " ");
                            }
                        } else {
                            sb.deleteCharAt(i);
                        }

                        // chars is rebuilt after each edit so later indices follow the padded
                        // text.
                        chars = sb.toString().toCharArray();
                    }
                }

                boolean isAscii = false;
                for (i = 0; i < chars.length; ++i) {
                    if (chars[i] < 128) {
                        len += 2;
                        isAscii = true;
                    }
                    if (chars[i] == 32) {
                        ++len;
                    }
                }

                // The line count starts from the file's byte length. It adds 2 per ASCII character
                // and 1 more per space, divides by resWidth, and adds one line if any ASCII was
                // seen.
                textLineCount = len / resWidth + (isAscii ? 1 : 0);
                textLines = new String[textLineCount];

                for (i = 0; i < textLineCount; ++i) {
                    // Line i starts at (i*resWidth)/3 and is at most resWidth/3 long. Both step by
                    // 7 only because resWidth is a multiple of 3.
                    if (chars.length - i * resWidth / 3 >= resWidth / 3) {
                        lineLength = resWidth / 3;
                    } else {
                        lineLength = chars.length - i * resWidth / 3;
                    }
                    textLines[i] = new String(chars, i * resWidth / 3, lineLength);
                }
                chars = null;
                text = null;
                sb = null;
                System.gc();
            } catch (Exception e) {
                // Any exception, including a missing resource, decrements textLineCount by one and leaves
                // textLines as it stood.
                textLineCount--;
            }
        }
    }

    void drawWrappedText(int x, int y, String text, int maxWidth, int anchor, int color) {
        int lineWidth = 0;
        int localMaxWidth = maxWidth;
        String lineText = "";
        int pos = 0;

        if (text == null) {
            return;
        }
        char[] chars = text.toCharArray();
        graphics.setColor(color);
        // Width is counted in columns: ASCII takes 1 and other characters 3. With maxWidth 6,
        // "ab中cd" fills to 6 at c, so "ab中c" is drawn and d starts the next line.
        while (chars.length > pos) {
            if (chars[pos] == '|') {
                // '|' forces a line break and is never drawn; "||" therefore draws an empty line.
                lineWidth = localMaxWidth + 1;
            } else if (chars[pos] >= 128) {
                lineWidth += 3;
            } else {
                ++lineWidth;
            }
            if (lineWidth > localMaxWidth) {
                graphics.drawString(lineText, x, y, anchor);
                lineText = "";
                // Lines are 19 px apart.
                y += 19;
                if (chars[pos] == '|') {
                    lineWidth = 0;
                } else if (chars[pos] >= 128) {
                    lineWidth = 3;
                } else {
                    lineWidth = 1;
                    // After a break on an ASCII character, every following line may be 2 columns
                    // wider.
                    localMaxWidth = maxWidth + 2;
                }
            }
            if (chars[pos] != '|') {
                lineText = lineText + chars[pos];
            }
            ++pos;
        }
        // Nothing is drawn after a trailing '|', since the width was reset to 0.
        if (lineWidth > 0) {
            graphics.drawString(lineText, x, y, anchor);
        }
    }

	// Draws "rows" lines of a '|'-separated text, starting at line number "line" (1-based).
	public void drawTextLines(String text, int x, int y, int anchor, int red,
			int green, int blue, int lineHeight, int outline, int line,
			int rows) {
		int lineCount = 0;
		int offset = 0;
		String lineText = "";

		if (text == null) {
			return;
		}

		// Every line, the last one too, must end with '|'. Characters after the final separator
		// would index past lineLengths.
		for (loopIndex = 0; loopIndex < text.length(); loopIndex++) {
			if (text.charAt(loopIndex) == 124) {
				lineCount++;
			}
		}
		int lineLengths[] = new int[lineCount];
		for (loopIndex = 0; loopIndex < lineCount; loopIndex++) {
			lineLengths[loopIndex] = 0;
		}
		lineCount = 0;
		for (loopIndex = 0; loopIndex < text.length(); loopIndex++) {
			lineLengths[lineCount]++;
			if (text.charAt(loopIndex) == 124) {
				lineCount++;
			}
		}
		for (loopIndex = 0; loopIndex < line - 1; loopIndex++) {
			offset += lineLengths[loopIndex];
		}
		loopIndex = line - 1;
		// Only the first requested line is range-checked. The caller must keep line - 1 + rows <=
		// number of lines.
		if (loopIndex >= lineCount) {
			return;
		}
		for (innerIndex = 0; innerIndex < rows; innerIndex++) {
			// The -1 drops the separator: substring(3,4) gives "C".
			lineText = text.substring(offset, offset + lineLengths[loopIndex + innerIndex] - 1);
			offset += lineLengths[loopIndex + innerIndex];
			// outline 1 draws a black copy offset one pixel in each of four directions; outline 2
			// draws a single shadow down and right.
			if (outline == 1) {
				graphics.setColor(0x00000000);
				graphics.drawString(lineText, x - 1, y + innerIndex * lineHeight, anchor);
				graphics.drawString(lineText, x + 1, y + innerIndex * lineHeight, anchor);
				graphics.drawString(lineText, x, y + innerIndex * lineHeight - 1, anchor);
				graphics.drawString(lineText, x, y + innerIndex * lineHeight + 1, anchor);
			} else if (outline == 2) {
				graphics.setColor(0x00000000);
				graphics.drawString(lineText, x + 1, y + innerIndex * lineHeight + 1, anchor);
			}
			graphics.setColor(red, green, blue);
			graphics.drawString(lineText, x, y + innerIndex * lineHeight, anchor);
		}
	}

	public void drawImageReveal(int wave, int img, int x, int y) {
		if (wave <= 0) {
			graphics.drawImage(images[img], x, y, 20);
		} else {
			// Rows go in from the bottom, one per loop. Once wave exceeds the height, every row is
			// placed; otherwise only the lowest wave rows are. wave is positive here, so the
			// division is defined.
			if (wave > images[img].getHeight()) {
				for (loopIndex = 0; loopIndex < images[img].getHeight(); loopIndex++) {
					drawImagePart(images[img], x, y + images[img].getHeight()
							- loopIndex
							* (y + images[img].getHeight()) / wave, 0,
							images[img].getHeight() - loopIndex - 1, images[img]
									.getWidth(), 1);
				}
			} else {
				for (loopIndex = 0; loopIndex < wave; loopIndex++) {
					drawImagePart(images[img], x, y + images[img].getHeight()
							- loopIndex * (y + images[img].getHeight()) / wave,
							0, images[img].getHeight() - loopIndex - 1,
							images[img].getWidth(), 1);
				}
			}
		}
	}

	public void drawWaveImage(int wave, int img, int x, int y, int rowCount) {
		// 0 and 1000 draw the image unshifted. Any other value divides the sine offset, e.g. wave
		// 100 shifts rows by up to 10 pixels.
		if (wave == 0 || wave == 1000) {
			graphics.drawImage(images[img], x, y, 20);
		} else {
			// shift every pixel row sideways along the sine table
			for (loopIndex = 0; loopIndex < rowCount; loopIndex++) {
				// Adding loopIndex puts each row 10 degrees further along the wave, and
				// frameCounter moves the wave from frame to frame.
				drawImagePart(images[img], x - sinTable[(frameCounter + loopIndex)
						% (sinTable.length)]
						/ wave, y + loopIndex, 0, loopIndex, images[img]
						.getWidth(), 1);
			}
		}
	}

	public void drawImagePart(Image image, int x, int y, int srcX, int srcY,
			int w, int h) {
		// Clips to one w-by-h strip and draws the whole image shifted, so only (srcX,srcY) of the
		// source lands at (x,y). The clip is then reset to the full screen.
		graphics.setClip(x, y, w, h);
		graphics.drawImage(image, x - srcX, y - srcY, 20);
		graphics.setClip(0, 0, width, height);
	}

	public void updateSprites() {
		int oldX = 0, oldY = 0;
		int newX = 0, newY = 0;
		int img, sheetFrame = 0, dirX = 0, dirY = 0;
		int currentFrame, startFrame, frameCount, w, h;
		int spriteIdx;

		// Sprites need both sheets 4 and 5. With neither loaded this returns and leaves the flags
		// as they are; with only one loaded, all sprites are switched off.
		if (images[4] == null && images[5] == null) {
			return;
		}
		if (images[4] != null && images[5] != null) {
			for (spriteIdx = 0; spriteIdx < spriteActive.length; spriteIdx++) {
				if (!spriteActive[spriteIdx]) {
					continue;
				}
				currentFrame = frameIdx[spriteIdx];
				oldX = spriteX[spriteIdx];
				oldY = spriteY[spriteIdx];
				w = spriteWidth[spriteIdx];
				h = spriteHeight[spriteIdx];
				dirX = 0;
				dirY = 0;
				img = spriteImage[spriteIdx];
				startFrame = 0;
				frameCount = frameLen[spriteIdx];
				sheetFrame = frameSeq[spriteIdx][currentFrame];
				// Frames sit side by side in the sheet, so frame number sheetFrame starts at x = sheetFrame * w.
				// The frame is drawn before the animation advances.
				drawImagePart(images[img], oldX, oldY, sheetFrame * w, 0, w, h);
				// dirX and dirY are always 0 here, so sprites never move.
				newX = oldX + dirX;
				newY = oldY + dirY;
				if (--delayLeft[spriteIdx] == 0) {
					if (++currentFrame == frameCount) {
						// loopsLeft 0 repeats forever. 1 frees the slot after one pass, and the
						// last frame is not drawn again.
						if (loopsLeft[spriteIdx] != 0) {
							loopsLeft[spriteIdx]--;
							if (loopsLeft[spriteIdx] == 0) {
								spriteActive[spriteIdx] = false;
								continue;
							}
						}
						currentFrame = startFrame;
					}
					delayLeft[spriteIdx] = frameDelays[spriteIdx][currentFrame];
				}
				spriteX[spriteIdx] = newX;
				spriteY[spriteIdx] = newY;
				frameIdx[spriteIdx] = (byte) currentFrame;
			}
		} else {
			for (spriteIdx = 0; spriteIdx < spriteActive.length; spriteIdx++) {
				spriteActive[spriteIdx] = false;
			}
		}
	}

	public void spawnSprite(int type, int x, int y) {
		int idx = 0;
		// Takes the first free slot. With all slots busy, the spawn is dropped silently.
		for (idx = 0; idx < spriteActive.length; idx++) {
			if (!spriteActive[idx]) {
				break;
			}
		}
		if (idx >= spriteActive.length) {
			return;
		}
		spriteActive[idx] = true;
		spriteX[idx] = x;
		spriteY[idx] = y;

		switch (type) {
		// Type 0 plays four 8x8 frames from sheet 5, one tick each, once. Type 1 does the same
		// with 20x20 frames from sheet 4.
		case 0: {
			spriteImage[idx] = 5;
			frameLen[idx] = 4;
			loopsLeft[idx] = 1;
			spriteWidth[idx] = 8;
			spriteHeight[idx] = 8;
			for (innerIndex = 0; innerIndex < frameLen[idx]; innerIndex++) {
				frameSeq[idx][innerIndex] = innerIndex;
				frameDelays[idx][innerIndex] = 1;
			}
			break;
		}
		case 1: {
			spriteImage[idx] = 4;
			frameLen[idx] = 4;
			loopsLeft[idx] = 1;
			spriteWidth[idx] = 20;
			spriteHeight[idx] = 20;
			for (innerIndex = 0; innerIndex < frameLen[idx]; innerIndex++) {
				frameSeq[idx][innerIndex] = innerIndex;
				frameDelays[idx][innerIndex] = 1;
			}
			break;
		}
		}
		frameIdx[idx] = 0;
		delayLeft[idx] = frameDelays[idx][0];
	}

	// The 20-slot sprite pool that spawnSprite fills and updateSprites draws, for the battle and
	// mining screens.
	public void initSpritePool() {
		spriteActive = new boolean[20];
		spriteImage = new int[20];
		frameSeq = new int[20][10];
		frameIdx = new byte[20];
		frameLen = new byte[20];
		frameDelays = new int[20][10];
		delayLeft = new int[20];
		spriteWidth = new int[20];
		spriteHeight = new int[20];
		spriteX = new int[20];
		spriteY = new int[20];
		loopsLeft = new byte[20];
	}

	public void clearSprites() {
		// Assumes the pool has exactly 20 slots.
		for (loopIndex = 0; loopIndex < 20; loopIndex++) {
			spriteActive[loopIndex] = false;
		}
	}

	boolean hasSaveRecord() {
		try {
			// Opening with create set makes an empty store if none exists, so this reports false
			// rather than failing. The store is closed again before the answer.
			recordStore = RecordStore.openRecordStore("Love", true);
			int recordCount = recordStore.getNumRecords();
			recordStore.closeRecordStore();
			recordStore = null;
			if (recordCount != 0) {
				return true;
			}
		} catch (Exception e) {
		}
		return false;
	}

	// Writes the game state as a fixed 600-byte record.
	void saveGame() {
		// Layout must match loadGame byte for byte. The fixed fields take 91 bytes, so 91 +
		// storyStages.length + 8 * inventory.length + 5 * areaStatus.length must stay <= 600. Past that
		// an index error is swallowed and nothing is saved.
		int pos = 0;
		byte[] data = new byte[600];
		byte[] intBytes = new byte[4];

		try {
			recordStore = RecordStore.openRecordStore("Love", true);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream outputStream = new DataOutputStream(baos);
			for (loopIndex = 0; loopIndex < flags2.length; loopIndex++) {
				// Stored inverted: true is written as 0 and false as 1. loadGame reverses this.
				if (flags2[loopIndex]) {
					data[pos++] = 0;
				} else {
					data[pos++] = 1;
				}
			}
			for (loopIndex = 0; loopIndex < storyStages.length; loopIndex++) {

				data[pos++] = storyStages[loopIndex];
			}
			intBytes = intToBytes(gold);
			for (loopIndex = 0; loopIndex < intBytes.length; loopIndex++) {
				data[pos++] = intBytes[loopIndex];
			}
			intBytes = intToBytes(hullPoints);
			for (loopIndex = 0; loopIndex < intBytes.length; loopIndex++) {
				data[pos++] = intBytes[loopIndex];
			}
			intBytes = intToBytes(fuelLeft);
			for (loopIndex = 0; loopIndex < intBytes.length; loopIndex++) {
				data[pos++] = intBytes[loopIndex];
			}
			intBytes = intToBytes(maxHullPoints);
			for (loopIndex = 0; loopIndex < intBytes.length; loopIndex++) {
				data[pos++] = intBytes[loopIndex];
			}
			intBytes = intToBytes(maxFuel);
			for (loopIndex = 0; loopIndex < intBytes.length; loopIndex++) {
				data[pos++] = intBytes[loopIndex];
			}
			intBytes = intToBytes(cargoWeight);
			for (loopIndex = 0; loopIndex < intBytes.length; loopIndex++) {
				data[pos++] = intBytes[loopIndex];
			}
			intBytes = intToBytes(cargoCapacity);
			for (loopIndex = 0; loopIndex < intBytes.length; loopIndex++) {
				data[pos++] = intBytes[loopIndex];
			}
			data[pos++] = battleLevel;
			data[pos++] = techLevel;

			intBytes = intToBytes(battleExp);
			for (loopIndex = 0; loopIndex < intBytes.length; loopIndex++) {
				data[pos++] = intBytes[loopIndex];
			}

			intBytes = intToBytes(techExp);
			for (loopIndex = 0; loopIndex < intBytes.length; loopIndex++) {
				data[pos++] = intBytes[loopIndex];
			}

			intBytes = intToBytes(attack);
			for (loopIndex = 0; loopIndex < intBytes.length; loopIndex++) {
				data[pos++] = intBytes[loopIndex];
			}
			intBytes = intToBytes(defense);
			for (loopIndex = 0; loopIndex < intBytes.length; loopIndex++) {
				data[pos++] = intBytes[loopIndex];
			}
			data[pos++] = areaIndex;
			data[pos++] = knownAreaCount;
			intBytes = intToBytes(heliumDelivered);
			for (loopIndex = 0; loopIndex < intBytes.length; loopIndex++) {
				data[pos++] = intBytes[loopIndex];
			}
			intBytes = intToBytes(moscoviumOreSold);
			for (loopIndex = 0; loopIndex < intBytes.length; loopIndex++) {
				data[pos++] = intBytes[loopIndex];
			}
			intBytes = intToBytes(infamy);
			for (loopIndex = 0; loopIndex < intBytes.length; loopIndex++) {
				data[pos++] = intBytes[loopIndex];
			}
			intBytes = intToBytes(goodwill);
			for (loopIndex = 0; loopIndex < intBytes.length; loopIndex++) {
				data[pos++] = intBytes[loopIndex];
			}
			intBytes = intToBytes(valor);
			for (loopIndex = 0; loopIndex < intBytes.length; loopIndex++) {
				data[pos++] = intBytes[loopIndex];
			}
			data[pos++] = roundNumber;
			data[pos++] = exploreRoundsLeft;
			data[pos++] = dronesSent;
			data[pos++] = developRoundsLeft;
			data[pos++] = developedAreaIndex;
			data[pos++] = refineRoundsLeft;
			data[pos++] = refineItemIndex;
			intBytes = intToBytes(refineAmount);
			for (loopIndex = 0; loopIndex < intBytes.length; loopIndex++) {
				data[pos++] = intBytes[loopIndex];
			}
			data[pos++] = turnPhase;
			data[pos++] = musicId;
			for (innerIndex = 0; innerIndex < inventory.length; innerIndex++) {
				intBytes = intToBytes(inventory[innerIndex]);
				for (loopIndex = 0; loopIndex < intBytes.length; loopIndex++) {
					data[pos++] = intBytes[loopIndex];
				}
				intBytes = intToBytes(itemPrices[innerIndex]);
				for (loopIndex = 0; loopIndex < intBytes.length; loopIndex++) {
					data[pos++] = intBytes[loopIndex];
				}
			}
			for (innerIndex = 0; innerIndex < areaStatus.length; innerIndex++) {

				data[pos++] = areaStatus[innerIndex];


				intBytes = intToBytes(heliumReserves[innerIndex]);
				for (loopIndex = 0; loopIndex < intBytes.length; loopIndex++) {
					data[pos++] = intBytes[loopIndex];
				}
			}
			// A fresh store gets a 4-byte placeholder first, so that record ID 1 exists for
			// setRecord below. In MIDP the first record added gets ID 1.
			if (recordStore.getNumRecords() == 0) {
				createEmptyRecord();
			}
			// The whole 600-byte buffer is written. Bytes past the last field stay zero.
			for (loopIndex = 0; loopIndex < data.length; loopIndex++) {
				outputStream.writeByte(data[loopIndex]);
			}
			byte[] rec = baos.toByteArray();
			recordStore.setRecord(1, rec, 0, rec.length);
			recordStore.closeRecordStore();
			recordStore = null;
			baos.close();
			baos = null;
			outputStream.close();
			outputStream = null;
		} catch (Exception e) {
			// The store opened above is closed again; if the open itself failed, so does this.
			try {
				recordStore.closeRecordStore();
			} catch (Exception closing) {
			}
		}
	}

	public void createEmptyRecord() {
		ByteArrayOutputStream baos = null;
		byte[] rec = null;
		DataOutputStream outputStream = null;
		try {
			baos = new ByteArrayOutputStream();
			outputStream = new DataOutputStream(baos);
			outputStream.writeInt(0);
			rec = baos.toByteArray();
			outputStream.close();
			recordStore.addRecord(rec, 0, rec.length);

		} catch (Exception e) {
		}
	}

	boolean loadGame() {
		// local counters; the shared loop fields stay untouched here
		int loopIndex;
		int innerIndex;
		int pos = 0;
		byte[] data = new byte[600];
		byte[] intBytes = new byte[4];
		try {
			recordStore = RecordStore.openRecordStore("Love", true);
			byte[] recData = recordStore.getRecord(1);
			ByteArrayInputStream bais = new ByteArrayInputStream(recData);
			DataInputStream inputStream = new DataInputStream(bais);
			// Exactly 600 bytes are read. A shorter record, such as the 4-byte placeholder, throws
			// here and the load reports false.
			for (loopIndex = 0; loopIndex < data.length; loopIndex++) {
				data[loopIndex] = inputStream.readByte();
			}
			inputStream.close();
			inputStream = null;
			bais.close();
			bais = null;
			recordStore.closeRecordStore();
			recordStore = null;
		} catch (Exception e) {
			try {
				recordStore.closeRecordStore();
			} catch (Exception closing) {
			}
			return false;
		}
		// Parsing happens after the try, so it relies on the array lengths matching those used
		// when the record was saved.
		for (loopIndex = 0; loopIndex < flags2.length; loopIndex++) {
			if (data[pos++] == 0) {
				flags2[loopIndex] = true;
			} else {
				flags2[loopIndex] = false;
			}
		}
		for (loopIndex = 0; loopIndex < storyStages.length; loopIndex++) {
			storyStages[loopIndex] = data[pos++];
		}
		for (loopIndex = 0; loopIndex < 4; loopIndex++) {
			intBytes[loopIndex] = data[pos++];
		}
		gold = bytesToInt(intBytes);
		for (loopIndex = 0; loopIndex < 4; loopIndex++) {
			intBytes[loopIndex] = data[pos++];
		}
		hullPoints = bytesToInt(intBytes);
		for (loopIndex = 0; loopIndex < 4; loopIndex++) {
			intBytes[loopIndex] = data[pos++];
		}
		fuelLeft = bytesToInt(intBytes);
		for (loopIndex = 0; loopIndex < 4; loopIndex++) {
			intBytes[loopIndex] = data[pos++];
		}
		maxHullPoints = bytesToInt(intBytes);
		for (loopIndex = 0; loopIndex < 4; loopIndex++) {
			intBytes[loopIndex] = data[pos++];
		}
		maxFuel = bytesToInt(intBytes);
		for (loopIndex = 0; loopIndex < 4; loopIndex++) {
			intBytes[loopIndex] = data[pos++];
		}
		cargoWeight = bytesToInt(intBytes);
		for (loopIndex = 0; loopIndex < 4; loopIndex++) {
			intBytes[loopIndex] = data[pos++];
		}
		cargoCapacity = bytesToInt(intBytes);
		battleLevel = data[pos++];
		techLevel = data[pos++];

		for (loopIndex = 0; loopIndex < 4; loopIndex++) {
			intBytes[loopIndex] = data[pos++];
		}
		battleExp = bytesToInt(intBytes);
		for (loopIndex = 0; loopIndex < 4; loopIndex++) {
			intBytes[loopIndex] = data[pos++];
		}
		techExp = bytesToInt(intBytes);
		for (loopIndex = 0; loopIndex < 4; loopIndex++) {
			intBytes[loopIndex] = data[pos++];
		}
		attack = bytesToInt(intBytes);
		for (loopIndex = 0; loopIndex < 4; loopIndex++) {
			intBytes[loopIndex] = data[pos++];
		}
		defense = bytesToInt(intBytes);
		areaIndex = data[pos++];
		knownAreaCount = data[pos++];
		for (loopIndex = 0; loopIndex < 4; loopIndex++) {
			intBytes[loopIndex] = data[pos++];
		}
		heliumDelivered = bytesToInt(intBytes);
		for (loopIndex = 0; loopIndex < 4; loopIndex++) {
			intBytes[loopIndex] = data[pos++];
		}
		moscoviumOreSold = bytesToInt(intBytes);
		for (loopIndex = 0; loopIndex < 4; loopIndex++) {
			intBytes[loopIndex] = data[pos++];
		}
		infamy = bytesToInt(intBytes);
		for (loopIndex = 0; loopIndex < 4; loopIndex++) {
			intBytes[loopIndex] = data[pos++];
		}
		goodwill = bytesToInt(intBytes);
		for (loopIndex = 0; loopIndex < 4; loopIndex++) {
			intBytes[loopIndex] = data[pos++];
		}
		valor = bytesToInt(intBytes);
		roundNumber = data[pos++];
		exploreRoundsLeft = data[pos++];
		dronesSent = data[pos++];
		developRoundsLeft = data[pos++];
		developedAreaIndex = data[pos++];
		refineRoundsLeft = data[pos++];
		refineItemIndex = data[pos++];
		for (loopIndex = 0; loopIndex < 4; loopIndex++) {
			intBytes[loopIndex] = data[pos++];
		}
		refineAmount = bytesToInt(intBytes);
		turnPhase = data[pos++];
		musicId = data[pos++];
		for (innerIndex = 0; innerIndex < inventory.length; innerIndex++) {
			for (loopIndex = 0; loopIndex < 4; loopIndex++) {
				intBytes[loopIndex] = data[pos++];
			}
			inventory[innerIndex] = bytesToInt(intBytes);
			for (loopIndex = 0; loopIndex < 4; loopIndex++) {
				intBytes[loopIndex] = data[pos++];
			}
			itemPrices[innerIndex] = bytesToInt(intBytes);
		}
		for (innerIndex = 0; innerIndex < areaStatus.length; innerIndex++) {

			areaStatus[innerIndex] = data[pos++];
			for (loopIndex = 0; loopIndex < 4; loopIndex++) {
				intBytes[loopIndex] = data[pos++];
			}

			heliumReserves[innerIndex] = bytesToInt(intBytes);
		}
		return true;
	}

	private void playMusic(int resID, boolean loop) {
		InputStream is = null;
		try {

			if (is != null) {
				is.close();
				is = null;
			}
			// The current track always stops, even for IDs that are then skipped.
			stopMusic();

			// These resource IDs never start music.
			if (resID == 3 || resID == 5 || resID == 6 || resID == 8) {
				return;
			}
			if (volume <= 0) {
				return;
			}
			if (volume > 0) {
				is = this.getClass().getResourceAsStream(
						"/snd/" + resID + ".mid");
				musicPlayer = Manager.createPlayer(is, "audio/midi");
				musicPlayer.realize();
				musicPlayer.prefetch();
				volumeControl = (VolumeControl) musicPlayer
						.getControl("VolumeControl");
				// Level is volume times 20, so volume 5 gives 100, the top of the VolumeControl
				// range, and the default 2 gives 40.
				volumeControl.setLevel(volume * 20);
				// A loop count of -1 repeats without end.
				musicPlayer.setLoopCount(loop ? -1 : 1);
				musicPlayer.start();
				// musicPlaying marks music as playing. loopMusic is kept so updateEnding can restart the
				// track.
				musicPlaying = true;
				loopMusic = loop;
			}
		} catch (Exception e) {
		}
	}

	private void stopMusic() {
		// Cleared first so the flag reads "not playing" even if stopping throws.
		musicPlaying = false;
		try {
			if (musicPlayer != null) {
				musicPlayer.stop();
				musicPlayer.deallocate();
				musicPlayer.close();
				musicPlayer = null;
			}
		} catch (Exception ex) {
		}
	}

	synchronized private void vibrateDevice() {

		// Vibrates for 300 ms, and only while vibrationOn is true.
		if (!vibrationOn) {
			return;
		}

		midlet.display.vibrate(300);
	}

	public void startEnding() {
		images[0] = loadImage("n3");
		screenState = 11;
		counter = 0;
		vars[0] = 0;
		// Starting at -20 delays the first line advance to 46 ticks instead of 26.
		vars[1] = -20;
		vars[3] = 0;
		vars[4] = 0;

		actionPending = 0;
		dialogScroll = 0;
		generateBoardTiles(5, 2);
	}

	public void updateEnding() {
		// Restarts the musicId track whenever looping music has stopped.
		if (!musicPlaying && loopMusic) {
			playMusic(musicId, true);
		}

		// vars[3] == 1 freezes the sequence.
		if (vars[3] == 1) {
			return;
		}

		vars[1]++;

		// Every 26 ticks vars[0] advances by one. At textLineCount - 4 it starts a 78-tick countdown in
		// vars[4].
		if (vars[1] == 13 * 2) {
			if (vars[4] == 0) {
				vars[0]++;
				if (vars[0] == textLineCount - 4) {
					vars[4] = 78;
				}
				vars[1] = 0;
			}
		}
		if (vars[4] > 0) {
			// The post-decrement compares the old value, so this fires on the 76th tick counting
			// the tick that set 78.
			if (vars[4]-- == 3) {
				// After the first pass, or when state is nonzero, everything resets and the game
				// starts. Otherwise the sequence replays once with counter 1 and a 30-tick delay.
				if (state != 0 || counter != 0) {
					stopMusic();
					vars[0] = 0;
					vars[1] = 0;
					vars[3] = 0;
					vars[4] = 0;
					clearTextLines();
					resetState();
					initResources();
					initState();
				} else {

					if (state == 0 && counter == 0) {
						counter = 1;
						clearTextLines();
						vars[0] = 0;
						vars[4] = 0;
						vars[1] = -30;
					}
				}
			}
		}
	}

	public void resetState() {
		helpOpen = false;
		// initState runs with frame 9 and vibrationOn true, and frame is set back to 0 afterward.
		frame = 9;
		flagT = true;
		vibrationOn = true;
		initState();
		frameCounter = 0;
		introTimer = 0;

		dialogScroll = 0;
		animTick = 0;
		frame = 0;
		screenState = 0;
		keyDelay = 0;
	}

    public void initUnit(int index, int type) {
        fleetEnergy[index] = 100;
        // Type 1 fills only the fleet arrays. Types 2 to 7 fill only the enemy
        // arrays. Any other type sets fleetEnergy and nothing else. Every array written here must
        // already be allocated and long enough for index.
        switch (type) {
        case 1:
            fleetType[index] = 1;
            hitPoints[index] = 1000;
            maxHitPoints[index] = 1000;
            posX[index] = 0;
            posY[index] = 0;
            fleetAttack[index] = 10 + battleLevel * 30;
            fleetDefense[index] = 10 + battleLevel * 20;
            fleetStatus[index] = 0;
            fleetMoveRange[index] = 2;
            fleetRange[index] = 2;
            break;

        case 2:
            enemyType[index] = 5;
            // areaIndex / 3 is integer division, so areaIndex 0 to 2 adds nothing and 3 to 5
            // adds one step. For example, areaIndex 4 with randomBetween returning 3 gives 500 +
            // (1 + 3) * 100 = 900.
            enemyHitPoints[index] = 500 + (areaIndex / 3 + randomBetween(1, 5)) * 100;
            // enemyMaxHitPoints starts equal to enemyHitPoints: each unit starts unhurt.
            enemyMaxHitPoints[index] = enemyHitPoints[index];
            enemyPosX[index] = 0;
            enemyPosY[index] = 0;
            enemyAttack[index] = 30 + (areaIndex / 3) * 25;
            enemyDefense[index] = 10 + (areaIndex / 3) * 25;
            enemyStatus[index] = 0;
            enemyMoveRange[index] = 3;
            enemyRange[index] = 1;
            break;

        case 3:
            enemyType[index] = 6;
            enemyHitPoints[index] = 700 + (areaIndex / 3 + randomBetween(1, 5)) * 150;
            enemyMaxHitPoints[index] = enemyHitPoints[index];
            enemyPosX[index] = 0;
            enemyPosY[index] = 0;
            enemyAttack[index] = 45 + (areaIndex / 3) * 35;
            enemyDefense[index] = 25 + (areaIndex / 3) * 35;
            enemyStatus[index] = 0;
            enemyMoveRange[index] = 3;
            enemyRange[index] = 1;
            break;

        case 4:
            enemyType[index] = 3;
            // battleLevel / 2 is integer division, so battleLevel 0 or 1 adds no bonus here.
            enemyHitPoints[index] = 2500 + (battleLevel / 2 + randomBetween(1, 5)) * 100;
            enemyMaxHitPoints[index] = enemyHitPoints[index];
            enemyPosX[index] = 0;
            enemyPosY[index] = 0;
            enemyAttack[index] = 100 + (battleLevel / 2) * 25;
            enemyDefense[index] = 70 + (battleLevel / 2) * 25;
            enemyStatus[index] = 0;
            enemyMoveRange[index] = 3;
            enemyRange[index] = 4;
            break;

        case 5:
            enemyType[index] = 2;
            // This type has no random term, so the same battleLevel always gives the same value. For
            // example, battleLevel 2 gives 2200.
            enemyHitPoints[index] = 2000 + battleLevel * 100;
            enemyMaxHitPoints[index] = enemyHitPoints[index];
            enemyPosX[index] = 0;
            enemyPosY[index] = 0;
            enemyAttack[index] = 120 + battleLevel * 25;
            enemyDefense[index] = 80 + battleLevel * 25;
            enemyStatus[index] = 0;
            enemyMoveRange[index] = 3;
            enemyRange[index] = 2;
            break;

        case 6:
            enemyType[index] = 4;
            enemyHitPoints[index] = 3500 + (battleLevel / 2 + randomBetween(1, 5)) * 100;
            enemyMaxHitPoints[index] = enemyHitPoints[index];
            enemyPosX[index] = 0;
            enemyPosY[index] = 0;
            enemyAttack[index] = 90 + (battleLevel / 2) * 30;
            enemyDefense[index] = 80 + (battleLevel / 2) * 30;
            enemyStatus[index] = 0;
            enemyMoveRange[index] = 4;
            enemyRange[index] = 2;
            break;

        case 7:
            enemyType[index] = 7;
            enemyHitPoints[index] = 2000 + (areaIndex / 3 + randomBetween(1, 5)) * 150;
            enemyMaxHitPoints[index] = enemyHitPoints[index];
            enemyPosX[index] = 0;
            enemyPosY[index] = 0;
            enemyAttack[index] = 100 + (areaIndex / 3) * 45;
            enemyDefense[index] = 120 + (areaIndex / 3) * 45;
            enemyStatus[index] = 0;
            enemyMoveRange[index] = 3;
            enemyRange[index] = 1;
            break;
        }
    }

    public void initAreaTable() {
        // All four slot arrays share the length 50, and setArea checks only areaNames, so they
        // must stay the same length.
        areaNames = new String[50];
        areaStatus = new byte[50];
        heliumReserves = new int[50];
        areaEvents = new int[50];
    }

    public void setArea(int index, String name, int status, int heliumReserve, int event) {
        // Only the upper bound is checked. A negative index still throws, and initAreaTable must
        // run first or the length read fails.
        if (index >= areaNames.length) {
            return;
        }
        areaNames[index] = name;
        // The cast keeps only the low 8 bits, so status outside -128 to 127 wraps. For example,
        // 200 is stored as -56.
        areaStatus[index] = (byte) status;
        heliumReserves[index] = heliumReserve;
        areaEvents[index] = event;
    }

    public void initItemTable() {
        // All six menu arrays share the length 30 because setItem checks only itemNames before
        // writing to every one.
        itemNames = new String[30];
        inventory = new int[30];
        itemPrices = new int[30];
        itemWeights = new int[30];
        tradable = new boolean[30];
        itemDescriptions = new String[30];
    }

    public void setItem(int index, String name, int stock, int price, int weight, boolean isTradable, String description) {
        // As with setArea, only the upper bound is guarded, and initItemTable must run first. An index
        // of 30 or more is silently ignored.
        if (index >= itemNames.length) {
            return;
        }
        itemNames[index] = name;
        inventory[index] =stock;
        itemPrices[index] = price;
        itemWeights[index] =weight;
        tradable[index] = isTradable;
        itemDescriptions[index] = description;
    }

    public void drawScene() {
        // Per page of the current scene: text colour index, portrait id and background mode
        byte[] textColorIds = null;
        byte[] iconIds = null;
        byte[] backMode = null;
        int[] palette = new int[] {
        0xffffff, 0xb8b8b8, 0xffff66, 0xa8ffff, 0xf6a6a6
        };

        switch (state) {
        case 0:
            loadTextFile(3, 60);
            iconIds = new byte[] {
                    0, 0, 0, 0, 0, 1, 1, 1, 1, 1, 
                    1, 1, 1, 0, 2, 2, 2, 2, 2, 2, 
                    2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 
                    2, 2, 2, 2, 2, 2, 2, 0, 0, 0, 
                    0, 0, 0, 0, 1, 1, 1, 0, 
            };
            textColorIds = new byte[] {
                    0, 0, 0, 0, 0, 4, 0, 0, 0, 0, 
                    4, 4, 0, 1, 0, 0, 0, 3, 3, 0, 
                    0, 3, 3, 3, 3, 3, 3, 3, 3, 3, 
                    3, 3, 3, 3, 3, 3, 3, 1, 0, 0, 
                    0, 0, 0, 0, 0, 4, 0, 
            };
            backMode = new byte[] {
                    2, 2, 2, 2, 2, 0, 0, 0, 0, 0, 
                    0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 
                    0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 
                    0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 
                    0, 0, 0, 0, 0, 0, 4, 4, 
            };

            break;
        case 1:
            loadTextFile(5, 60);
            iconIds = new byte[] {
                    1, 0, 0, 4, 1, 4, 1, 4, 4, 4, 
                    0, 4, 0, 4, 0, 1, 4, 4, 4, 4, 
                    0, 0, 4, 1, 4, 4, 0, 4, 0, 0, 
                    1, 4, 
            };
            textColorIds = new byte[] {
                    4, 0, 1, 3, 4, 3, 4, 0, 0, 0, 
                    0, 3, 0, 3, 0, 4, 3, 3, 3, 3, 
                    0, 0, 3, 4, 3, 3, 0, 3, 0, 0, 
                    4, 3, 
            };

            break;
        case 2:
            loadTextFile(4, 60);
            iconIds = new byte[] {
                    1, 1, 0, 1, 1, 1, 0, 
            };
            textColorIds = new byte[] {
                    4, 4, 0, 4, 4, 4, 0, 
            };

            break;
        case 3:
            loadTextFile(6, 60);
            iconIds = new byte[] {
                    1, 0, 1, 0, 1, 0, 0, 2, 2, 2, 
                    2, 2, 2, 2, 2, 2, 2, 0, 2, 2, 
                    2, 0, 1, 1, 0, 1, 1, 0, 
            };
            textColorIds = new byte[] {
                    4, 0, 4, 0, 4, 1, 0, 3, 3, 0, 
                    3, 3, 3, 3, 3, 3, 3, 0, 3, 3, 
                    3, 1, 4, 4, 0, 4, 4, 0, 
            };

            break;
        case 4:
            loadTextFile(7, 60);
            iconIds = new byte[] {
                    1, 3, 3, 0, 1, 1, 1, 3, 0, 0, 
                    3, 3, 3, 0, 0, 0, 1, 0, 
            };
            textColorIds = new byte[] {
                    4, 2, 2, 0, 4, 4, 4, 2, 0, 0, 
                    2, 2, 2, 0, 0, 0, 4, 0, 
            };

            break;
        case 5:
            loadTextFile(8, 60);
            iconIds = new byte[] {
                    1, 3, 1, 3, 3, 3, 3, 3, 3, 0, 
                    0, 3, 0, 3, 
            };
            textColorIds = new byte[] {
                    4, 3, 4, 3, 3, 3, 3, 3, 3, 0, 
                    0, 3, 0, 3, 
            };

            break;
        case 6:
            loadTextFile(9, 60);
            iconIds = new byte[] {
                    1, 0, 1, 0, 0, 1, 0, 0, 0, 0, 
                    0, 1, 0, 1, 
            };
            textColorIds = new byte[] {
                    4, 0, 4, 0, 0, 4, 2, 0, 2, 2, 
                    0, 4, 0, 4, 
            };

            break;
        case 7:
            loadTextFile(10, 60);
            iconIds = new byte[] {
                    1, 3, 0, 3, 0, 3, 3, 0, 0, 3, 
                    3, 3, 0, 3, 3, 0, 3, 
            };
            textColorIds = new byte[] {
                    4, 2, 0, 2, 0, 2, 2, 0, 0, 2, 
                    2, 2, 0, 2, 2, 0, 2, 
            };
            backMode = new byte[] {
                    0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 
                    0, 0, 0, 0, 0, 0, 0, 
            };

            break;
        case 8:
            loadTextFile(11, 60);
            iconIds = new byte[] {
                    4, 0, 4, 0, 4, 4, 4, 4, 0, 0, 
                    0, 4, 0, 0, 1, 0, 1, 0, 
            };
            textColorIds = new byte[] {
                    3, 0, 3, 0, 3, 3, 3, 3, 0, 0, 
                    0, 3, 0, 0, 1, 0, 4, 0, 
            };
            // The image for slot 68 is loaded on first use in this state only. Other states draw
            // images[68] below with no null check.
            if (images[68] == null) {
                images[68] = loadImage("m6");
            }
            break;
        case 9:
            loadTextFile(12, 60);
            iconIds = new byte[] {
                    1, 3, 0, 3, 0, 3, 0, 0, 3, 3, 
                    0, 1, 1, 1, 1, 1, 3, 3, 0, 3, 
                    3, 3, 3, 3, 3, 3, 0, 3, 3, 0, 
                    3, 0, 3, 0, 
            };
            textColorIds = new byte[] {
                    4, 3, 0, 3, 0, 3, 0, 0, 3, 3, 
                    0, 4, 4, 4, 4, 4, 3, 3, 0, 3, 
                    3, 3, 3, 3, 3, 3, 0, 3, 3, 0, 
                    3, 0, 3, 1, 
            };

            break;
        case 11:
            loadTextFile(13, 60);
            iconIds = new byte[] {
                    1, 0, 0, 2, 0, 0, 2, 2, 0, 2, 
                    2, 2, 2, 0, 2, 2, 0, 0, 0, 1, 
                    0, 1, 0, 1, 0, 1, 
            };
            textColorIds = new byte[] {
                    4, 0, 0, 2, 0, 0, 2, 2, 0, 2, 
                    2, 2, 2, 0, 2, 2, 0, 1, 0, 4, 
                    0, 4, 0, 4, 0, 4, 
            };

            break;
        case 12:
            loadTextFile(14, 60);
            iconIds = new byte[] {
                    6, 6, 0, 6, 0, 0, 0, 0, 0, 
            };
            textColorIds = new byte[] {
                    1, 2, 0, 2, 0, 0, 0, 0, 0, 
            };

            break;
        case 13:
            loadTextFile(15, 60);
            iconIds = new byte[] {
                    1, 0, 1, 4, 0, 4, 4, 4, 0, 4, 
                    0, 
            };
            textColorIds = new byte[] {
                    4, 0, 4, 2, 0, 2, 2, 2, 0, 2, 
                    0, 
            };

            break;
        case 14:
            loadTextFile(16, 60);
            iconIds = new byte[] {
                    1, 0, 1, 3, 3, 3, 3, 3, 3, 3, 
                    3, 0, 0, 3, 3, 3, 0, 0, 1, 0, 
                    1, 
            };
            textColorIds = new byte[] {
                    4, 0, 4, 2, 2, 2, 2, 2, 2, 2, 
                    2, 0, 0, 2, 2, 2, 1, 0, 4, 0, 
                    4, 
            };

            break;
        case 15:
            loadTextFile(17, 60);
            iconIds = new byte[] {
                    1, 1, 0, 0, 3, 3, 3, 3, 3, 3, 
                    3, 0, 3, 3, 0, 3, 0, 0, 1, 0, 
                    1, 
            };
            textColorIds = new byte[] {
                    4, 4, 1, 0, 2, 2, 2, 2, 2, 2, 
                    2, 0, 2, 2, 0, 2, 1, 0, 0, 0, 
                    4, 
            };

            break;
        case 16:
            loadTextFile(18, 60);
            iconIds = new byte[] {
                    0, 1, 0, 0, 1, 0, 1, 1, 1, 0, 
                    1, 1, 1, 1, 0, 0, 0, 0, 
            };
            textColorIds = new byte[] {
                    0, 4, 0, 0, 4, 0, 4, 4, 4, 0, 
                    4, 4, 4, 4, 0, 0, 0, 0, 
            };

            break;
        case 17:
            loadTextFile(19, 60);
            iconIds = new byte[] {
                    0, 1, 0, 1, 1, 0, 1, 1, 0, 0, 
            };
            textColorIds = new byte[] {
                    0, 4, 0, 4, 4, 0, 4, 4, 0, 0, 
            };

            break;
        case 18:
            loadTextFile(20, 60);
            iconIds = new byte[] {
                    6, 6, 6, 6, 6, 6, 6, 
            };
            textColorIds = new byte[] {
                    2, 2, 2, 2, 2, 2, 2, 
            };

            break;
        case 19:
            loadTextFile(21, 60);
            iconIds = new byte[] {
                    1, 1, 1, 1, 0, 1, 0, 1, 1, 0, 
                    1, 0, 
                    1, 1, 0, 0, 0, 0, 0, 0, 0, 0, 
                    0, 0, 1, 1, 1, 0, 1, 0, 
            };
            textColorIds = new byte[] {
                    4, 4, 4, 4, 0, 4, 0, 4, 4, 0, 
                    4, 0, 
                    4, 4, 0, 0, 0, 0, 0, 0, 0, 0, 
                    0, 0, 4, 4, 4, 0, 4, 0, 
            };

            break;
        case 20:
            loadTextFile(22, 60);
            iconIds = new byte[] {
                    1, 0, 1, 1, 0, 1, 
            };
            textColorIds = new byte[] {
                    4, 0, 4, 4, 0, 4, 
            };

            break;
        case 21:
            loadTextFile(23, 60);
            iconIds = new byte[] {
                    6, 6, 0, 7, 7, 7, 7, 7, 0, 
            };
            textColorIds = new byte[] {
                    2, 2, 0, 2, 2, 2, 2, 2, 0, 
            };

            break;
        case 22:
            loadTextFile(28, 60);
            iconIds = new byte[] {
                    0, 0, 4, 4, 0, 1, 0, 
            };
            textColorIds = new byte[] {
                    0, 0, 2, 2, 0, 4, 0, 
            };

            break;
        case 23:
            loadTextFile(24, 60);
            iconIds = new byte[] {
                    1, 0, 1, 0, 1, 1, 0, 1, 0, 1, 
                    0, 1, 0, 1, 1, 0, 1, 0, 1, 0, 
                    5, 5, 5, 5, 5, 0, 0, 0, 0, 0, 
                    0, 
            };
            textColorIds = new byte[] {
                    4, 0, 4, 0, 4, 4, 0, 4, 0, 4, 
                    0, 4, 0, 4, 4, 0, 4, 1, 4, 1, 
                    1, 1, 1, 1, 1, 0, 0, 0, 0, 0, 
                    0, 
            };

            break;
        case 25:
            loadTextFile(27, 60);
            iconIds = new byte[] {
                    1, 0, 1, 1, 0, 0, 0, 0, 0, 0, 
                    0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 
                    0, 0, 0, 0, 0, 0, 0,
            };
            textColorIds = new byte[] {
                    4, 0, 4, 4, 0, 0, 0, 0, 0, 0, 
                    0, 0, 0, 0, 1, 1, 1, 1, 0, 1, 
                    1, 1, 1, 1, 1, 1, 0, 
            };

            break;
        case 26:
            loadTextFile(25, 60);
            iconIds = new byte[] {
                    2, 2, 0, 2, 0, 0, 2, 2, 2, 0, 
                    2, 2, 0, 1, 
            };
            textColorIds = new byte[] {
                    3, 3, 0, 3, 0, 0, 3, 3, 3, 0, 
                    3, 3, 0, 4, 
            };

            break;
        case 27:
            loadTextFile(26, 60);
            iconIds = new byte[] {
                    0, 5, 5, 0, 5, 5, 5, 5, 5, 5, 
                    5, 5, 5, 5, 5, 0, 5, 0, 5, 0, 
                    0, 5, 5, 5, 5, 5, 5, 0, 0, 5, 
                    5, 0, 5, 1, 5, 5, 1, 5, 5, 1, 
            };
            textColorIds = new byte[] {
                    0, 2, 2, 0, 2, 2, 2, 2, 2, 2, 
                    2, 2, 2, 2, 2, 0, 2, 0, 2, 0, 
                    0, 2, 2, 2, 2, 2, 2, 0, 0, 2, 
                    2, 0, 2, 4, 2, 2, 4, 2, 2, 4, 
            };
            break;
        }

        if (state == 0) {
            // backMode is only built for states 0 and 7 and only read here, so a new state-0 page
            // needs an entry in backMode as well as in iconIds and textColorIds.
            switch (backMode[counter]) {
            case 0:
            case 1:
                // Slot 68 fills the top 176 by 112 area, and the rest of the screen below y 112 is
                // cleared to black.
                drawImagePart(images[68], 0, 0, 0, 0,
                        176, 112);
                graphics.setColor(0);
                graphics.fillRect(0, 112,
                        width, height - 112);
                break;
            case 2:
                drawBoardTiles(0);
                break;
            case 3:
                fillBackground(0, 0, 0);
                break;
            case 4:
                // Mode 4 passes vars[1] to drawBoardTiles, and state 0 also uses vars[1] below as
                // the x of images[51], so both follow the same value.
                drawBoardTiles(vars[1]);
                break;
            }
        } else {
            // Every state other than 0 uses the fixed upper picture and black lower area,
            // regardless of page.
            drawImagePart(images[68], 0, 0, 0, 0,
                    176, 112);
            graphics.setColor(0);
            graphics.fillRect(0, 112, width, height - 112);
        }

        // iconIds and textColorIds are read for every state, so state must be one of the cases above, and
        // counter must be below the length of both tables for the current state.
        switch (iconIds[counter]) {
        case 1:
            // Anchor 20 is Graphics.TOP | Graphics.LEFT. The y of 147 minus the image height puts
            // the portrait's bottom edge on the top of the text panel drawn at y 147.
            graphics.drawImage(images[44], 14,
                    147 - images[44].getHeight(), 20);
            break;
        case 2:
            graphics.drawImage(images[45], 14,
                    147 - images[45].getHeight(), 20);
            break;
        case 3:
            graphics.drawImage(images[47], 14,
                    147 - images[47].getHeight(), 20);
            break;
        case 4:
            graphics.drawImage(images[46], 8,
                    147 - images[46].getHeight(), 20);
            break;
        case 5:
            graphics.drawImage(images[48], 29,
                    147 - images[48].getHeight(), 20);
            break;
        case 6:
            // This x depends on centerX rather than a fixed offset. For example, centerX 88 gives
            // x 48.
            graphics.drawImage(images[49], centerX * 2 - 128,
                    147 - images[49].getHeight(), 20);
            break;
        case 7:
            graphics.drawImage(images[50], 46,
                    147 - images[50].getHeight(), 20);
            break;
        }

        drawPanel(2, 147, 172, 53);

        // Arrows for previous / next page
        if (counter != 0) {
            // Both arrows come from the same sheet at source x 75 and 83, each 8 by 9 pixels.
            drawImagePart(images[6], 126, 193, 75, 0, 8, 9);
        }

        // textLineCount holds the number of pages, so the next-page arrow is hidden only on the final
        // page, textLineCount - 1.
        if (counter != textLineCount - 1) {
            drawImagePart(images[6], 136, 193, 83, 0, 8, 9);
        }

        // Each textColorIds entry indexes the five-entry palette, so values must stay within 0 to 4.
        drawWrappedText(7, 151, textLines[counter], 30, 20, palette[textColorIds[counter]]);

        switch (state) {
        case 0:
            switch (counter) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
                graphics.setColor(16711680);
                // 16711680 is 0xFF0000, pure red. Anchor 33 is Graphics.BOTTOM | Graphics.HCENTER,
                // so the text is centred on centerX with its baseline area ending at centerY.
                graphics.drawString("公元 2 8 4 6", centerX, centerY, 33);
                graphics.drawImage(images[51], vars[1], centerY + 10, 20);
                break;
            case 69:
            case 70:
                graphics.drawImage(images[51],
                        50, centerY + 10, 20);
                break;
            }
        }
    }

    /**
     * Draws one sprite from a horizontal strip at the grid cell given by innerIndex (column) and
     * loopIndex (row), each 16 pixels. The caller sets those fields before calling. A kind outside
     * 0 to 7 draws nothing.
     */
    public void drawMapUnit(int column, int row, int kind, int animFrame) {
        int y = 0;

        // Odd indices are drawn 8 pixels lower
        if ((column & 0x1) == 0) {
            // An even index sets y to 8, and y is subtracted from the row position, so
            // even-indexed sprites sit 8 pixels higher than odd ones. Odd indices keep y at 0.
            y = 8;
        }

        switch (kind) {
        case 0:
            // The offsets centre frames of different sizes on the 16-pixel cell. For example, with
            // innerIndex 2, loopIndex 3 and an even index, this draws at (37, 31), and frame 2
            // reads source x 74.
            drawImagePart(images[59], innerIndex * 16 + 5, loopIndex * 16 - 9 - y,
                    animFrame * 37, 0, 37, 31);
            break;
        case 1:
            drawImagePart(images[65], innerIndex * 16 + 13, loopIndex * 16 - 4 - y,
                    animFrame * 20, 0, 20, 20);
            break;
        case 2:
            drawImagePart(images[61], innerIndex * 16 + 5, loopIndex * 16 - 9 - y,
                    animFrame * 37, 0, 37, 32);
            break;
        case 3:
            drawImagePart(images[62], innerIndex * 16 + 5, loopIndex * 16 - 10 - y,
                    animFrame * 37, 0, 37, 33);
            break;
        case 4:
            drawImagePart(images[60], innerIndex * 16 + 11, loopIndex * 16 - 6 - y,
                    animFrame * 24, 0, 24, 24);
            break;
        case 5:
            drawImagePart(images[63], innerIndex * 16 + 11, loopIndex * 16 - 6 - y,
                    animFrame * 24, 0, 24, 24);
            break;
        case 6:
            drawImagePart(images[64], innerIndex * 16 + 11, loopIndex * 16 - 6 - y,
                    animFrame * 24, 0, 24, 24);
            break;
        case 7:
            drawImagePart(images[66], innerIndex * 16 + 7, loopIndex * 16 - 7 - y,
                    animFrame * 32, 0, 32, 27);
            break;
        }
    }

	// 画游戏画面
	public void drawBattleScreen() {
		if (state != 9) {
			// 清屏
			graphics.setColor(0x000000);
			graphics.fillRect(0, 0, width, height);

			// 画地面
			for (loopIndex = 0; loopIndex < 12; ++loopIndex) {
				for (innerIndex = 0; innerIndex < 5; ++innerIndex) {
					// 取出32*16的地面块
					drawImagePart(images[25], innerIndex * 32 + 8, loopIndex * 16 + 5, groundTiles[loopIndex][innerIndex] * 32, 0, 32, 16);
				}
			}

			// 画地形层, 奇数列下移半格
			for (loopIndex = 0; loopIndex < 12; ++loopIndex) {
				for (innerIndex = 0; innerIndex < 9; ++innerIndex) {
					if (mapLayers[0][loopIndex][innerIndex] != 0) {
						// Odd columns sit 8 px lower, half a 16 px tile, to form the staggered
						// grid. drawCursor relies on the same offset.
						drawImagePart(images[26], innerIndex * 16 + 8, loopIndex * 16 + 5 + ((innerIndex & 1) == 0 ? 0 : 8),
							mapLayers[0][loopIndex][innerIndex] * 32, 0, 32, 16);
					}
				}
			}
			// 画选择对象闪烁效果
			if ((state == 0) || (state == 5) || (state == 11) || (state == 6) || (state == 12) || (state == 7)
					|| (state == 14) || (state == 15)) {
				drawCursor();
			}
			// 画棋子, 操作状态下选中的棋子闪烁
			for (loopIndex = 0; loopIndex < 12; ++loopIndex) {
				for (innerIndex = 0; innerIndex < 9; ++innerIndex) {
					// A piece is skipped only on the cursor cell, in state 0, for two of every
					// four frames; this makes the selected piece blink while every other piece is
					// always drawn.
					if (mapLayers[1][loopIndex][innerIndex] != -1 && ((innerIndex != getTileKind(this.vars[2], this.vars[1])
							|| loopIndex != getTileGroup(this.vars[2], this.vars[1])) || frameCounter % 4 >= 2 || state != 0)) {
						// Kinds 1, 7 and 8 cycle through four animation frames unless their status
						// layer is 4. Every other kind uses its status value directly as the
						// sprite frame.
						if ((mapLayers[1][loopIndex][innerIndex] == 1 || mapLayers[1][loopIndex][innerIndex] == 7 || mapLayers[1][loopIndex][innerIndex] == 8)
								&& mapLayers[2][loopIndex][innerIndex] != 4) {
							drawMapUnit(innerIndex, loopIndex, mapLayers[1][loopIndex][innerIndex], frameCounter % 4);
						} else {
							drawMapUnit(innerIndex, loopIndex, mapLayers[1][loopIndex][innerIndex], mapLayers[2][loopIndex][innerIndex]);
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
			statLabelImage = null;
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
			drawCombatScene(vars[20], vars[21]);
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
		// with the terrain in drawBattleScreen.
		drawImagePart(images[26], x * 16 + 8, y * 16 + ((x & 1) == 1 ? 13 : 5), 0, 0, 32, 16);
	}

	// 显示单位详细信息
	public void drawShipDetail(int kind) {
		Image portrait = null;
		// 属性标签图
		if (statLabelImage == null) {
			// drawBattleScreen clears this after every state-0 frame, so the label image is loaded again
			// on each such frame.
			statLabelImage = loadImage("n8");
		}
		String description = "";
		int stats[] = new int[6];
		int alive, shipType, hp, maxHp, attackPower, range, moveRange, energy;
		int panelY = 0;
		// 光标在上半屏时信息画在下方
		if (getTileGroup(this.vars[2], this.vars[1]) < 6) {
			panelY = 65;
		}
		// 头像和属性区域
		drawPanel(6, panelY + 1, 166, 75);
		// 说明文字区域
		drawPanel(6, panelY + 77, 118, 40);

		// 2-6为我方单位, 其余为敌方单位
		if ((2 <= kind) && (kind <= 6)) {
			alive = this.fleetStatus[kind - 2];
			shipType = this.fleetType[kind - 2];
			hp = this.hitPoints[kind - 2];
			maxHp = this.maxHitPoints[kind - 2];
			attackPower = this.fleetAttack[kind - 2];
			range = this.fleetRange[kind - 2];
			moveRange = this.fleetMoveRange[kind - 2];
			energy = this.fleetEnergy[kind - 2];
		} else {
			alive = this.enemyStatus[kind - 7];
			shipType = this.enemyType[kind - 7];
			hp = this.enemyHitPoints[kind - 7];
			maxHp = this.enemyMaxHitPoints[kind - 7];
			attackPower = this.enemyAttack[kind - 7];
			range = this.enemyRange[kind - 7];
			moveRange = this.enemyMoveRange[kind - 7];
			energy = this.enemyEnergy[kind - 7];
		}
		// 单位不存在则不画
		if (alive == 0) {
			return;
		}

		// 根据舰种选择头像和说明
		switch (shipType) {
		case 0:
			portrait = images[51];
			description = "主人公的宇宙艇性能高";
			break;
		case 1:
			description = "阿尔戈号中搭载的小型艇";
			break;
		case 2:
			portrait = images[52];
			description = "为了战斗而特别强化的舰艇";
			break;
		case 3:
			portrait = images[53];
			description = "银河特警的主力舰";
			break;
		case 4:
			portrait = images[54];
			description = "银河资源管理局私属舰队主力舰";
			break;
		case 5:
			portrait = images[55];
			description = "广泛被使用的运输舰";
			break;
		case 6:
			portrait = images[56];
			description = "菲利诺西斯武装强化舰";
			break;
		case 7:
			portrait = loadImage("p6");
			description = "不明实体的细胞团";
			break;
		case 8:
			portrait = loadImage("p6");
			description = "蛇形等离子团";
			break;
		default:
			break;
		}
		// 画头像, 小型艇画星星
		if (shipType != 1) {
			graphics.drawImage(portrait, 10, panelY + 35 - portrait.getHeight() / 2, Graphics.TOP | Graphics.LEFT);
		} else {
			drawRating(10, panelY + 8, this.hitPoints[kind - 2]);
		}
		// 画详细
		drawWrappedText(10, panelY + 79, description, 21, 20, 0xffffff);

		// 画属性数值
		stats[0] = hp;
		stats[1] = maxHp;
		stats[2] = attackPower;
		stats[3] = range;
		stats[4] = moveRange;
		stats[5] = energy;
		for (int i = 0; i < 6; ++i) {
			// Each label is a 25 x 12 strip of the image, the i-th starting at x = 25*i.
			drawImagePart(statLabelImage, 95, panelY + 3 + i * 12, 25 * i, 0, 25, 12);
			drawBitmapText(Integer.toString(stats[i]), 130, panelY + 5 + i * 12, 20);

		}
	}

	// 按数值画星星, 每100一颗
	public void drawRating(int x, int y, int points) {
		byte dx[] = new byte[] {12, 35, 58, 0, 23, 46, 69, 12, 35, 58};
		byte dy[] = new byte[] {0, 0, 0, 21, 21, 21, 21, 42, 42, 42};
		// This rounds up to whole hundreds: 0 gives no stars, 100 gives 1, 150 gives 2. dx and dy
		// hold 10 places in rows of 3, 4 and 3, so values above 1000 index past them.
		for (loopIndex = 0; loopIndex < ((points + 99) / 100); ++loopIndex) {
			drawImagePart(images[65], x + dx[loopIndex], y + dy[loopIndex], 2, 3, 16, 13);
		}
	}

	/**
	 * Draws one battle frame: both terrain bands, the frame lines, then units and effects for the
	 * phase in counter, timed by vars[22].
	 */
	public void drawCombatScene(int slotIndex, int targetID) {
		int slotBackdrop = 0;
		int targetBackdrop = 0;
		int slotY = 4;
		int targetY = 102;

		String[] damageText = new String[2];
		int[] lineY = { 4, 100, 102, 198 };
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
		byte[][][] backdropTiles = {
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
		int distToTarget = (Math.abs(posX[slotIndex] - enemyPosX[targetID]) + Math
				.abs(posY[slotIndex] - enemyPosY[targetID]));
		// Terrain values 1, 4 and 7 pick background groups 1 to 3 of backdropTiles, and any other value
		// uses group 0.
		byte slotTerrain = groundTiles[getTileGroup(posY[slotIndex], posX[slotIndex])][getTileKind(
				posY[slotIndex], posX[slotIndex]) / 2];
		if (slotTerrain == 1) {
			slotBackdrop = 1;
		} else if (slotTerrain == 4) {
			slotBackdrop = 2;
		} else if (slotTerrain == 7) {
			slotBackdrop = 3;
		}

		byte targetTerrain = groundTiles[getTileGroup(enemyPosY[targetID], enemyPosX[targetID])][getTileKind(
				enemyPosY[targetID], enemyPosX[targetID]) / 2];
		if (targetTerrain == 1) {
			targetBackdrop = 1;
		} else if (targetTerrain == 4) {
			targetBackdrop = 2;
		} else if (targetTerrain == 7) {
			targetBackdrop = 3;
		}
		//滚动背景
		for (int i = 0; i < 3; i++) {
			for (int j = 0; j < 7; j++) {
				// The strip is 20 tiles wide. Math.abs keeps the index in 0..19 even when vars[12]
				// is negative, mirroring instead of wrapping. Seven 32 px columns cover the 176 px
				// width plus the partly scrolled-off first tile.
				int slotTileCol = Math.abs((j + vars[12]) % 20);
				if (j == 0) {
					// vars[13] is the pixel scroll within a tile and must stay in 0..31. The first
					// column loses that many pixels on its left, and the others shift left by the
					// same amount.
					this.drawImagePart(images[0], 0, (slotY + (i << 5)),
							((backdropTiles[slotBackdrop][i][slotTileCol] << 5) + vars[13]), 0,
							32 - vars[13], 32);
				} else {
					this.drawImagePart(images[0], ((j << 5) - vars[13]), (slotY + (i << 5)),
							backdropTiles[slotBackdrop][i][slotTileCol] << 5, 0, 32, 32);
				}
				int targetTileCol = Math.abs((j + vars[14]) % 20);
				if (j == 0)
					this.drawImagePart(images[0], 0, (targetY + (i << 5)),
							((backdropTiles[targetBackdrop][i][targetTileCol] << 5) + vars[15]), 0,
							32 - vars[15], 32);
				else
					this.drawImagePart(images[0], (j << 5) - vars[15], targetY + (i << 5),
							backdropTiles[targetBackdrop][i][targetTileCol] << 5, 0, 32, 32);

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
			graphics.fillRect(0, lineY[i], 176, 1);
		}
		//Unit
		switch (counter) {
		case 0://fighting begin

			drawCombatants(targetY, slotIndex, vars[21], 0);//攻击方 
			if (vars[22] < 6) {
				// The panel grows 20 px per frame and reaches 120 px at frame 5, which the else
				// branch then holds. images[68] stays aligned to the right edge (centerX * 2), and
				// images[69] shows its rightmost part at the left edge.
				if (fleetType[slotIndex] == 0)
					this.drawImagePart(images[68], centerX * 2 - 20 - vars[22] * 20,
							slotY - 4, 0, 0, 20 + vars[22] * 20, 102);
				if (enemyType[targetID] != 7 && enemyType[targetID] != 8)
					this.drawImagePart(images[69], 0, targetY - 2,
							(images[69].getWidth() - 20 - vars[22] * 20), 0, 20 + vars[22] * 20,
							102);
			} else {
				if (fleetType[slotIndex] == 0)
					this.drawImagePart(images[68], centerX * 2 - 120, slotY - 4, 0, 0, 120, 102);
				if (enemyType[targetID] != 7 && enemyType[targetID] != 8)
					this.drawImagePart(images[69], 0, targetY - 2,
							(images[69].getWidth() - 120), 0, 120, 102);
			}

			break;
		case 1:
			drawCombatants(targetY, slotIndex, vars[21], 0);//攻击方 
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
				drawAmmoBar(88 - vars[22] * 20, slotY + 21, hitPoints[slotIndex]);
			}
			//右方
			if ((enemyType[vars[21]] == 5 || enemyType[vars[21]] == 6) && distToTarget <= enemyRange[targetID]) {
				//攻擊方塔站上,被攻擊左方移動範圍
				if (vars[22] < 8)
					for (int j = 0; j < 9; j++)
						if (attackStateType[2][vars[22]][j] > 0)
							this.drawImagePart(images[28], 32 + j * 16, targetY + 42, 0
									+ (attackStateType[2][vars[22]][j] - 1) * 16, 24, 16, 12);
			} else if (distToTarget <= enemyRange[targetID]) {//在右方的攻撃範囲
				if (vars[22] < 8)
					for (int j = 0; j < 9; j++)
						if (attackStateType[1][vars[22]][j] > 0)
							this.drawImagePart(images[28], 32 + j * 16, targetY + 42, 0
									+ (attackStateType[1][vars[22]][j] - 1) * 16, 12, 16, 12);
			}

			break;
		case 2:
			drawCombatants(targetY, slotIndex, vars[21], 0);//攻击方 
			if (vars[32] == 0 && distToTarget <= enemyRange[targetID])
				damageText[0] = "没打中!!";
			else
				damageText[0] = "-" + vars[32] + "/" + hitPoints[slotIndex];
			if (vars[31] == 0 && distToTarget <= fleetRange[slotIndex])
				damageText[1] = "没打中!!";
			else
				damageText[1] = "-" + vars[31] + "/" + enemyHitPoints[targetID];

			//vars[22]大于3时显示伤害文字
			if (3 < vars[22]) {
				// Damage text slides down 4 px per frame up to frame 5, where 5 * 4 = 20 matches
				// the fixed offset in the else branch.
				if (vars[22] < 6) {
					drawWrappedText(82, slotY + 40 + vars[22] * 4, damageText[0], 21,
							20, 0xffffff);
					drawWrappedText(16, targetY + 40 + vars[22] * 4, damageText[1], 21,
							20, 0xffffff);
				} else {
					drawWrappedText(82, slotY + 40 + 20, damageText[0], 21, 20, 0xffffff);
					drawWrappedText(16, targetY + 40 + 20, damageText[1], 21, 20, 0xffffff);
				}

				if (vars[22] == 7) {
					if (distToTarget <= fleetRange[slotIndex]
							&& fleetType[slotIndex] == 1 && vars[31] > 0)
						drawAmmoPips(30, targetY + 21, hitPoints[slotIndex]);
				}
				if (frameCounter % 2 == 0)//effect
					for (int j = 0; j < randomBetween(1, 3); j++) {
						if (distToTarget <= fleetRange[slotIndex] && fleetType[slotIndex] == 0
								&& vars[31] > 0) {
							spawnSprite(randomBetween(0, 1), randomBetween(16, 70), randomBetween(
									targetY + 28, targetY + 53));
						}
						if (distToTarget <= enemyRange[targetID] && vars[32] > 0) {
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
				drawAmmoBar(190 - vars[22] * 26, targetY + 21, hitPoints[slotIndex]);
			}
			//右方
			if ((enemyType[vars[21]] == 5 || enemyType[vars[21]] == 6) && distToTarget <= enemyRange[targetID]) {//攻擊方塔站上
				//被攻擊左方移動範圍
				if (vars[22] < 5)
					for (int j = 0; j < 11; j++)
						if (strikeStateType[2][vars[22]][j] > 0)
							this.drawImagePart(images[28], j * 16, slotY + 44, 0
									+ (strikeStateType[2][vars[22]][j] - 1) * 16, 24, 16, 12);
			} else if (vars[22] < 5) {
				if (distToTarget <= enemyRange[targetID]) {//在右方的攻撃範圍
					for (int j = 0; j < 11; j++)
						if (strikeStateType[1][vars[22]][j] > 0)
							this.drawImagePart(images[28], j * 16, slotY + 44, 0
									+ (strikeStateType[1][vars[22]][j] - 1) * 16, 12, 16, 12);
				}
			}
			break;
		case 3://fighting end
			if (vars[22] > 14)
				drawCombatants(targetY, slotIndex, vars[21], 1);
			else
				drawCombatants(targetY, slotIndex, vars[21], 0);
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
	}

	//能源-指示
	public void drawAmmoBar(int baseX, int baseY, int energyLevel) {
		final byte[] locX = { 6, 29, 52, -6, 17, 40, 63, 6, 29, 52 };
		final byte[] locY = { 5, 5, 5, 26, 26, 26, 26, 42, 42, 42 };
		// Draws one segment per started 100 units, e.g. 250 gives (250+99)/100 = 3, and zero or
		// negative values draw none. The position tables hold 10 entries, so values above 1000 run
		// past them. The field loopIndex is the counter and is overwritten.
		for (loopIndex = 0; loopIndex < (energyLevel + 99) / 100; loopIndex++) {
			this.drawImagePart(images[28], baseX + locX[loopIndex], baseY
					+ locY[loopIndex], 22 * (frameCounter % 2), 36, 22, 6);
		}
	}

	//能源-同步
	public void drawAmmoPips(int baseX, int baseY, int energyLevel) {
		final byte[] locX = { 6, 29, 52, -6, 17, 40, 63, 6, 29, 52 };
		final byte[] locY = { 5, 5, 5, 26, 26, 26, 26, 42, 42, 42 };
		// Same count and 10-entry limit as drawAmmoBar, but it spawns a sprite per segment instead
		// of drawing one. It also overwrites loopIndex.
		for (loopIndex = 0; loopIndex < (energyLevel + 99) / 100; loopIndex++) {
			this.spawnSprite(0, baseX + locX[loopIndex], baseY + locY[loopIndex]);
		}
	}

	int drawCombatants(int targetY, int attackerIndex, int targetIndex, int hideDefeated) {
		int imgHeight = 0;
		int attackerY = 0;
		if (targetY == 102)
			attackerY = 4;
		else
			attackerY = 102;

		// In phase 2 a side whose damage value is 0 is drawn 6 px lower. attackerY is always the
		// other band.
		if (counter == 2) {
			if (vars[32] == 0)
				attackerY += 6;
		}
		if (counter == 2) {
			if (vars[31] == 0)
				targetY += 6;
		}
		// With hideDefeated set, a side whose value is 65535 is not drawn, so it vanishes at the end of the
		// fight.
		if (!(hideDefeated != 0 && vars[31] == 65535)) {
			switch (fleetType[attackerIndex]) {
			case 0:
				// Draws inventory[22] copies of images[67] 11 px apart from x 126, placed using
				// images[51]'s height.
				for (int j = 0; j < inventory[22]; j++)
					graphics.drawImage(images[67], 126 + j * 11, attackerY + 48
							- (images[51].getHeight() / 2), 20);
				graphics.drawImage(images[51], 100, attackerY + 48 - (images[51].getHeight() / 2),
						20);
				break;
			case 1:

				drawRating(92, attackerY + 21, hitPoints[attackerIndex]);
				break;
			default:
				break;
			}
		}
		if (!(hideDefeated != 0 && vars[32] == 65535)) {
			switch (enemyType[targetIndex]) {
			case 2:
				imgHeight = images[52].getHeight();
				// Anchor 20 is Graphics.TOP | Graphics.LEFT, and y centres the image on targetY +
				// 48.
				graphics.drawImage(images[52], 30, targetY + 48 - (images[52].getHeight() / 2),
						20);
				break;
			case 3:
				imgHeight = images[53].getHeight();
				graphics.drawImage(images[53], 20, targetY + 48 - (images[53].getHeight() / 2),
						20);
				break;
			case 4:
				imgHeight = images[54].getHeight();
				graphics.drawImage(images[54], 20, targetY + 48 - (images[54].getHeight() / 2),
						20);
				break;
			case 5:
				imgHeight = images[55].getHeight();
				graphics.drawImage(images[55], 30, targetY + 48 - (images[55].getHeight() / 2),
						20);
				break;
			case 6:
				imgHeight = images[56].getHeight();
				graphics.drawImage(images[56], 30, targetY + 48 - (images[56].getHeight() / 2),
						20);
				break;
			case 7:
				for (int j = 0; j < 4; j++) {
					int dx = 26;
					int dy = targetY + 28;
					// Four sprites 9 table steps (90 degrees) apart circle (26, targetY + 28) at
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
				graphics.drawImage(images[58], 30, targetY + 48 - (images[58].getHeight() / 2),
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

    // //////////////////////////////////////////////////////////////////////////
    // 状态显示
    public void drawMiningScreen() {

        int imageX = 0;
        int imageY = 0;
        int groupEnd;

        drawBoardTiles(0);

        groupEnd = 1;
        if (inventory[15] != 0)
            groupEnd = 6;

        // Each group of vars spans five slots. With en 1 only i = 0 runs, and en 6 also runs the
        // group at i = 5.
        for (int i = 0; i < groupEnd; i += 5) {

            if (state == S_RUNNING) {
                // Dots sit 8 pixels apart along the direction, and starting j at 2 places the
                // first one 16 pixels out. vars[i + 3] is the dot count.
                for (int j = 2; j < vars[i + 3] + 2; j++) {
                    switch (vars[i]) {
                        case 0:
                        case 2:
                            // The tables hold sin and cos times 1000 in 10-degree steps, so vars[i
                            // + 2] must be 0 to 35. Multiplying before dividing keeps precision:
                            // index 9 with j 2 puts the dot 16 pixels right of centerX - 4.
                            imageX = centerX - 4 + sinTable[vars[i + 2]] * 8
                                    * j / 1000;
                            imageY = centerY + 12 + cosTable[vars[i + 2]] * 8
                                    * j / 1000;
                            drawImagePart(images[36], imageX, imageY, 0, 0, 8, 8);
                            break;
                        case 1:
                        case 3:
                            imageX = centerX - 4 + sinTable[vars[i + 2]] * 8
                                    * j / 1000;
                            imageY = centerY + 12 + cosTable[vars[i + 2]] * 8
                                    * j / 1000;
                            drawImagePart(images[36], imageX, imageY,
                                    (frameCounter % 2) * 8, 0, 8, 8);
                            break;
                        case 4:
                            imageX = centerX - 4 + sinTable[vars[i + 2]] * 8
                                    * j / 1000;
                            imageY = centerY + 12 + cosTable[vars[i + 2]] * 8
                                    * j / 1000;
                            // Type 4 dots are visible 2 of every 4 frames. Types 1 and 3 alternate
                            // between two cells, and types 0 and 2 stay on the first.
                            if ((frameCounter % 4) < 2) {
                                drawImagePart(images[36], imageX, imageY, 16, 0, 8, 8);
                            }
                            break;
                        default:
                            break;
                    }
                }
            }
        }

        // 人物
        switch (state) {
            // S_FIRST and S_FINISH use counter as the character's Y, while the other states use
            // centerY.
            case S_FIRST:
                // 人物显示
                drawImagePart(images[38], centerX - 16, counter,
                        (frameCounter % 4) * 32, 0, 32, 32);
                break;
            case S_PREPARE:
                // 人物显示
                drawImagePart(images[38], centerX - 16, centerY,
                        (frameCounter % 2) * 32, 0, 32, 32);

                // The text shows 3 of every 6 frames, and its grey steps 0, 63, 126, 189 and 252
                // stay within 0 to 255.
                if ((frameCounter % 6) < 3) {
                    graphics.setColor(63 * (frameCounter % 5), 63 * (frameCounter % 5),
                            63 * (frameCounter % 5));
                    graphics.drawString("准备", centerX, centerY - 12, Graphics.HCENTER
                            | Graphics.TOP);
                }
                break;
            case S_RUNNING:

                // 特效绘画
                for (int i = 0; i < 7; i++) {
                    int x = objectX[i];
                    int y = objectY[i];
                    // rate cycles through 3, 4 and 5 so neighbouring effects animate at different
                    // speeds. The effect arrays need at least 7 entries.
                    int rate = (i % 3) + 3;
                    drawFloatingObject(objectType[i], objectVariant[i], x, y, rate);
                }

                // 人物显示(振动)
                if (vars[43] > 0) {
                    // While vars[43] is positive, the character shakes by up to 2 pixels and the
                    // meters turn a random red. vars[42] picks a 32-pixel row of the sprite sheet.
                    drawImagePart(images[38], centerX - 16 + randomBetween(-2, 2),
                            centerY + randomBetween(-2, 2),
                            (frameCounter % 2) * 32, vars[42] * 32, 32, 32);
                } else {

                    drawImagePart(images[38], centerX - 16, centerY,
                            (frameCounter % 2) * 32, vars[42] * 32, 32, 32);
                }

                // The marker blinks on even frames only while vars[41] is 1 to 6.
                if (1 <= vars[41] && vars[41] <= 6
                        && frameCounter % 2 == 0) {
                    drawImagePart(images[6], centerX - 20, centerY
                            + 16, 92, 0, 16, 9);
                }
                break;
            case S_FINISH:
                drawImagePart(images[38], centerX - 16, counter,
                        (frameCounter % 4) * 32, vars[42] * 32, 32, 32);

                if (frameCounter % 2 == 0) {
                    graphics.setColor(0xFF, 0x00, 0x00);
                    graphics.drawString("任务完成", centerX, centerY - 12, Graphics.HCENTER
                            | Graphics.TOP);
                }

                break;
            case S_FAIL:
                graphics.setColor(0xFF, 0x00, 0x00);
                drawImagePart(images[38], centerX - 16, centerY,
                        (frameCounter % 2) * 32, vars[42] * 32, 32, 32);

                String messageDaun = "没燃料了！";
                graphics.drawString(messageDaun,
                        centerX, centerY - 6, Graphics.HCENTER
                                | Graphics.TOP);

                break;
            case S_LAST:
                fillBackground(0,0,0);
                break;
            default:
                break;
        }

        // 晶石显示
        graphics.setColor(0xFF, 0x00, 0x00);
        // The first value is shown divided by ten with truncation, so 57 reads 5. Red is drawn
        // first, and the pink copy 1 pixel right and down overlays it, leaving a red edge.
        graphics.drawString("氦石：" + minedOre[HELIUM] / 10, centerX,
                2, Graphics.RIGHT | Graphics.TOP);

        graphics.drawString("钛石：" + minedOre[TITANIUM], centerX,
                20, Graphics.RIGHT | Graphics.TOP);

        graphics.drawString("月石：" + minedOre[MOONSTONE], centerX + 10,
                2, Graphics.LEFT | Graphics.TOP);

        graphics.drawString("陨石：" + minedOre[METEORITE], centerX + 10,
                20, Graphics.LEFT | Graphics.TOP);

        graphics.setColor(0xF597F2);
        graphics.drawString("氦石：" + minedOre[HELIUM] / 10, centerX + 1,
                3, Graphics.RIGHT | Graphics.TOP);

        graphics.drawString("钛石：" + minedOre[TITANIUM], centerX + 1,
                21, Graphics.RIGHT | Graphics.TOP);

        graphics.drawString("月石：" + minedOre[MOONSTONE], centerX + 10 + 1,
                3, Graphics.LEFT | Graphics.TOP);

        graphics.drawString("陨石：" + minedOre[METEORITE], centerX + 10 + 1,
                21, Graphics.LEFT | Graphics.TOP);

        // 计量条显示
        for (int i = 0; i < 2; i++) {
            // A zero count hides both the frame and the fill. Only fuelGauges[0] and fuelGauges[1] get
            // bars.
            if (fuelGauges[i] != 0) {
                graphics.setColor(0x32, 0xFF, 0x00);
                graphics.drawImage(images[37], 1 + 17 * i,
                        1, Graphics.LEFT | Graphics.TOP);

                // 现在值
                if (vars[43] == 0) {
                    // A count of 31 to 59 turns orange, and 60 or more keeps the green set above.
                    // A count of 1 to 30 blinks red only when fuelGauges[1] and fuelGauges[2] are zero, so
                    // with non-negative counts only the first bar can blink.
                    if (30 < fuelGauges[i] && fuelGauges[i] < 60) {
                        graphics.setColor(0xFA, 0xAA, 0x32);
                    } else if (0 < fuelGauges[i] && fuelGauges[i] <= 30
                            && fuelGauges[1] + fuelGauges[2] == 0) {
                        if (frameCounter % 2 == 0) {
                            graphics.setColor(0xFA, 0x0A, 0x14);
                        } else {
                            graphics.setColor(100, 0, 0);
                        }
                    }
                } else {
                    graphics.setColor(200 + randomBetween(-100, 0), 0, 0);
                }
                // The bar fills upward from y 18 inside a 15-pixel slot, scaled from a count of 0
                // to 100. For example, 60 gives a height of 9 drawn from y 9. Counts above 100
                // grow past the top of the frame.
                graphics.fillRect(9 + 17 * i, 3 + (15 - (15 * fuelGauges[i])
                                / 100), 5, (15 * fuelGauges[i]) / 100);
            }
        }

    }


    // //////////////////////////////////////////////////////////////////////////
    // 屏幕内特殊效果
    public void drawFloatingObject(int id, int variant, int x, int y, int rate) {
        // Unloaded images are skipped, but id must still be inside the images array. Ids outside
        // 30 to 35 draw nothing.
        if (images[id] == null)
            return;
        switch (id) {
            case 30:
                // Anchor 20 is Graphics.LEFT | Graphics.TOP.
                graphics.drawImage(images[id], x - 18, y - 6, 20);
                break;
            case 31:
                x = x - 19;
                y -= 9;
                // frameCounter / rate holds each frame for rate ticks before % picks the next one.
                // The x and y offsets centre the cell on the given point.
                int sx = (frameCounter / rate % 2) * 39;
                int sy = 0;
                drawImagePart(images[id], x, y, sx, sy, 39, 19);
                break;
            case 32:
                // 种类 (0, 1, 2, 3)
                sx = 0;
                sy = 0;
                // The variants take cells of 15, 20, 31 by 30 and 40 pixels from one sheet.
                // Variant 2 starts at sy 40, below the two 20-pixel frames of variant 1.
                switch (variant) {
                    case 0:
                        x = x - 7;
                        y -= 7;
                        sx = 0;
                        sy = (frameCounter / rate % 5) * 15;
                        drawImagePart(images[id], x, y, sx, sy, 15, 15);
                        break;
                    case 1:
                        x -= 10;
                        y -= 10;
                        sx = 15;
                        sy = (frameCounter / rate % 2) * 20;
                        drawImagePart(images[id], x, y, sx, sy, 20, 20);
                        break;
                    case 2:
                        x -= 15;
                        y -= 15;
                        sx = 15;
                        sy = (frameCounter / rate % 2) * 30 + 40;
                        drawImagePart(images[id], x, y, sx, sy, 31, 30);
                        break;
                    case 3:
                        x -= 20;
                        y -= 20;
                        sx = 46;
                        sy = (frameCounter / rate % 2) * 40;
                        drawImagePart(images[id], x, y, sx, sy, 40, 40);
                        break;
                    default:
                        break;
                }
                break;
            case 33:
                x = x - 9;
                y -= 10;
                sx = (frameCounter / rate % 3) * 19;
                sy = 0;
                drawImagePart(images[id], x, y, sx, sy, 19, 21);
                break;
            case 34:
                switch (variant) {
                    case 0:
                        sx = (frameCounter / rate % 3) * 20;
                        sy = 0;
                        x = x - 10;
                        y -= 10;
                        drawImagePart(images[id], x, y, sx, sy, 20, 20);
                        break;

                    case 1:
                        sx = (frameCounter / rate % 2) * 32;
                        // Variant 1 starts below the 20-pixel row of variant 0.
                        sy = 20;
                        x -= 16;
                        y -= 16;
                        drawImagePart(images[id], x, y, sx, sy, 32, 32);
                        break;
                    default:
                        break;
                }
                break;
            case 35:
                x = x - 6;
                y -= 6;
                sx = (frameCounter / rate % 2) * 13;
                sy = 0;
                drawImagePart(images[id], x, y, sx, sy, 13, 13);
                break;
            default:
                break;
        }
    }

    // //////////////////////////////////////////////////////////////////////////
    // 框的显示
    public void drawEndingScreen() {
        drawBoardTiles(0);
        switch (state) {
            case S_FIRST:
                loadRankEndingText();
                break;
            case S_PREPARE:
                loadQuotaEndingText();
                break;
            case S_RUNNING:
                loadBattleEndingText();
                break;
            case S_FINISH:
                musicId = 1;
                loadQuestBattleEndingText();
                break;
            default:
                break;
        }
        loopIndex = 0;
        while (loopIndex < 4) {
            // vars[1] scrolls the four lines up one pixel per unit, 30 pixels apart, and textLines
            // needs at least vars[0] + 4 entries. The yellow copy lands 1 pixel right and down
            // over the magenta one.
            drawWrappedText(6, 50 - vars[1] + loopIndex * 30,
                    textLines[loopIndex + vars[0]], 30,
                    20, 0xFF00FC);
            drawWrappedText(7, 51 - vars[1] + loopIndex * 30,
                    textLines[loopIndex + vars[0]], 30,
                    20, 0xF3ED47);
            loopIndex++;
        }
        loopMusic = true;

        if (state != S_FAIL) {
            graphics.setColor(0);
            graphics.fillRect(0, 0, width, 40);
            // The black bands are drawn after the text so that lines scrolled above y 40 or below
            // y 170 are hidden. In S_FAIL they are left out.
            graphics.fillRect(0, 170, width, height - 170);
        }
    }

    // //////////////////////////////////////////////////////////////////////////
    // 按成绩选择框
    public void loadRankEndingText() {
        // A zero counter loads text 33 whatever the rank.
        if (counter == 0) {
            musicId = 9;
            loadTextFile(33, 30);
        } else {
            // Ranks 0, 1, 2, 8 and 10 leave musicId unchanged, and ranks outside 0 to 10 load no
            // text.
            switch (computeRank()) {
                case 0:
                case 1:
                case 8:
                case 10:
                    loadTextFile(34, 30);
                    break;
                case 2:
                    loadTextFile(35, 30);
                    break;
                case 3:
                    musicId = 11;
                    loadTextFile(36, 30);
                    break;
                case 4:
                    musicId = 11;
                    loadTextFile(37, 30);
                    break;
                case 5:
                    musicId = 11;
                    loadTextFile(38, 30);
                    break;
                case 6:
                    musicId = 10;
                    loadTextFile(39, 30);
                    break;
                case 7:
                case 9:
                    musicId = 10;
                    loadTextFile(40, 30);
                    break;
                default:
                    break;
            }
        }
    }

    // //////////////////////////////////////////////////////////////////////////
    // 准备框显示
    public void loadQuotaEndingText() {
        musicId = 2;
        loadTextFile(32, 30);
    }

    // //////////////////////////////////////////////////////////////////////////
    // 运行中框显示
    public void loadBattleEndingText() {
        loadTextFile(29, 30);
    }

    // //////////////////////////////////////////////////////////////////////////
    // 完成框显示
    public void loadQuestBattleEndingText() {
        loadTextFile(30, 30);
    }
}
