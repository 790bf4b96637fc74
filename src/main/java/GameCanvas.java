import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.rms.RecordStore;

/**
 * Single canvas for all screens: screenState selects what paint draws and which update runs, and
 * the thread started in the constructor drives it by repainting.
 */
class GameCanvas extends Canvas implements Runnable {
   private Graphics graphics = null;
   private Image offscreenImage = null;
   private Thread gameThread = null;
   /**
    * ACTION_MODE_C has the same value, 68, so the two cannot be told apart, and they cannot both
    * be case labels in one switch.
    */
   public static final byte KEY_D = 68;
   public static final byte ACTION_MODE_B = 12;
   public static final byte ACTION_MODE_C = 68;
   boolean running;
   /**
    * 48 to 57 and 42 match the character codes that Canvas uses for the keys 0 to 9 and "*".
    */
   public static final byte KEY_NUM0 = 48;
   public static final byte KEY_1 = 49;
   public static final byte KEY_2 = 50;
   public static final byte KEY_3 = 51;
   public static final byte KEY_NUM4 = 52;
   public static final byte KEY_NUM5 = 53;
   /**
    * ACTION_A and ACTION_B equal the key codes for the digits 6 and 8.
    */
   public static final byte ACTION_A = 54;
   public static final byte KEY_NUM7 = 55;
   public static final byte ACTION_B = 56;
   public static final byte KEY_NUM9 = 57;
   public static final byte KEY_STAR = 42;
   public static final byte GAME_ACTION_UP = -1;
   public static final byte GAME_ACTION_DOWN = -2;
   public static final byte GAME_ACTION_LEFT = -3;
   public static final byte KEY_RIGHT = -4;
   public static final byte KEY_FIRE = -5;
   public static final byte KEY_SOFT_LEFT = -6;
   public static final byte GAME_ACTION_OK = -7;
   int frameCounter2 = 0;
   static final String nameA = "\u963f\u5c14\u6208\u53f7";
   static final String encodedLabel = "\u6885\u8482\u4e9a";
   static final String nameC = "\u683c\u5c14\u65af\u57fa";
   Random random = new Random();
   int width;
   int height;
   int selectedIndex = 0;
   int volume = 2;
   int frameCounter;
   int introTimer;
   SFlove_midlet midlet = null;
   private static Image[] images = null;
   boolean loopMusic;
   int phase;
   int centerX;
   int centerY;
   boolean paused2;
   boolean flagN;
   // sine in 10-degree steps, scaled by 1000
   static final int[] sinTable = new int[]{
      0, 173, 342, 500, 642, 766, 866, 939, 985, 1000,
      985, 939, 866, 766, 642, 500, 342, 173, 0, -173,
      -342, -500, -642, -766, -866, -939, -985, -1000, -985, -939,
      -866, -766, -642, -500, -342, -173
   };
   // cosine in 10-degree steps, scaled by 1000
   static final int[] cosTable = new int[]{
      1000, 985, 939, 866, 766, 642, 500, 342, 173, 0,
      -173, -342, -500, -642, -766, -866, -939, -985, -1000, -985,
      -939, -866, -766, -642, -500, -342, -173, 0, 173, 342,
      500, 642, 766, 866, 939, 985
   };
   boolean animating;
   int actionPending;
   int messageTimer;
   byte[][] board = new byte[8][6];
   int[] gems = new int[4];
   int[] counts = new int[3];
   int difficulty3;
   int screenState;
   int state;
   int counter;
   int[] vars = new int[80];
   String fameText = null;
   int[] levelCaps = null;
   int[][] grid = null;
   int[][] dirtyFlags = null;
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
   byte[][] byteGridAd = null;
   int[][][] mapLayers = null;
   byte actionCode;
   int[] actions = null;
   int speed;
   int animTick;
   int cooldown;
   int animTimer;
   int animStep;
   boolean flagT;
   boolean paused;
   int loopIndex;
   int innerIndex;
   int stepIdx;
   int alpha = 255;
   int[] fleetType = null;
   int[] cellOwners = null;
   int[] maxHitPoints = null;
   int[] posX = null;
   int[] posY = null;
   int[] energy2 = null;
   int[] fleetAttack = null;
   int[] fleetDefense = null;
   int[] active2 = null;
   int[] cachedRows = null;
   int[] fleetRange = null;
   int[] frames = null;
   int[] ammo2 = null;
   int[] bonusB = null;
   int[] colIndex = null;
   int[] cursorRows = null;
   int[] bulletY = null;
   int[] atkMax = null;
   int[] atkMin = null;
   int[] activeFlags = null;
   int[] counters = null;
   int[] attackReach = null;
   boolean[] flags2 = new boolean[10];
   byte[] flags = null;
   int gold;
   int baseX;
   int budget;
   int slot;
   int energy;
   int ammo;
   int cap;
   byte musicOn;
   byte armorTier;
   byte techLevel;
   int bestTime;
   int elapsedB;
   int attack;
   int deathCount;
   byte difficulty;
   byte cursorPos;
   int collectedAmount;
   int bonusPoints;
   int pending;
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
   String[] itemNames2 = null;
   byte[] cellTypes = null;
   int[] baseValues = null;
   int[] eventTypes = null;
   int[] extraValues = null;
   String[] itemNames = null;
   int[] inventory = null;
   int[] itemPrices = null;
   int[] itemWeights = null;
   boolean[] unlocked = null;
   String[] itemDescriptions = null;
   static boolean[] achieved = null;
   static int[] tierTable = null;
   static int[][] levelTable = null;
   static byte[] codeBytes = null;
   static byte[] frameLen = null;
   static int[][] attributes = null;
   static int[] delayLeft = null;
   static int[] dirLookup = null;
   static int[] bonusTable = null;
   static int[] scores = null;
   static int[] lives = null;
   static byte[] loopsLeft = null;
   private static boolean keyLocked = false;
   int[] alive = null;
   int[] attackPower = null;
   int[] enemyX = null;
   int[] enemyY = null;
   int[] animFrame = null;
   int[] enemyVelY = null;
   int[] enemyWidth = null;
   int[] enemyHeight = null;
   int[] recordIndex = null;
   private Image backgroundImageZ = null;
   int focusIndex;
   private static int staticCounterAX;
   private static String[] labels2 = null;
   private byte menuCursor;
   private int menuState;
   private int contactIndex;
   private static String[] labels = null;
   private static final int[] priceTable = new int[]{
      360, 672, 264, 2243, 276, 1259, 1018, 696, 609, 538,
      683, 642, 1324, 717, 320, 347, 836, 706, 685, 270,
      304, 1137, 241, 340, 1087, 461, 1645, 763, 184, 380,
      342, 297, 509, 270, 156, 244, 168, 246, 300, 162, 303
   };
   private int scrollOffset;
   private int cursor;
   private static final int MAX_LEVEL = 18;
   RecordStore recordStore = null;
   private Player musicPlayer = null;
   private VolumeControl volumeControl = null;
   private Image background = null;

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
      this.initTextSlots();
      this.initMenu();
      // Text slots 0 to 49 and menu slots 0 to 29 are filled in index order before resetState and
      // initResources run.
      this.setText(0, "\u5730\u7403", 4, 0, 8);
      this.setText(1, "\u6708\u7403", 2, 100, 1);
      this.setText(2, "\u6c34\u661f", 1, 300, 0);
      this.setText(3, "\u91d1\u661f", 1, 0, 0);
      this.setText(4, "\u6728\u661f", 1, 100, 1);
      this.setText(5, "\u706b\u661f", 1, 300, 0);
      this.setText(6, "\u5929\u738b\u661f", 4, 0, 8);
      this.setText(7, "\u6d77\u738b\u661f", 1, 100, 1);
      this.setText(8, "\u51a5\u738b\u661f", 1, 300, 0);
      this.setText(9, "\u571f\u661f", 1, 150, 7);
      this.setText(10, "\u571f\u536b1\u53f7", 1, 150, 2);
      this.setText(11, "\u571f\u536b3\u53f7", 1, 300, 6);
      this.setText(12, "\u52d2\u963f", 4, 0, 8);
      this.setText(13, "\u7279\u91cc\u987f", 1, 100, 3);
      this.setText(14, "\u5777\u6d77\u6cb8", 1, 300, 6);
      this.setText(15, "\u8428\u5c14\u52a0", 1, 0, 3);
      this.setText(16, "\u963f\u52a0\u5c3c\u5f17", 1, 100, 1);
      this.setText(17, "\u58a8\u6cb8", 1, 300, 0);
      this.setText(18, "\u5fb7\u5185\u6ce2", 4, 0, 8);
      this.setText(19, "\u9ed1\u5c14\u8003\u96f7\u65af", 1, 170, 1);
      this.setText(20, "\u5821\u5362\u65af", 1, 250, 0);
      this.setText(21, "\u5355\u5319\u5b8fA", 1, 480, 7);
      this.setText(22, "\u8d6b\u62c9\u514b\u52d2\u65af", 1, 1, 1);
      this.setText(23, "M57\u661f\u4e91", 1, 500, 0);
      this.setText(24, "\u5b89\u5e03\u7f57\u897f\u4e9a", 4, 0, 8);
      this.setText(25, "\u730e\u6237\u661f\u5ea7", 1, 100, 1);
      this.setText(26, "\u73c0\u7409\u65af", 1, 1, 4);
      this.setText(27, "\u5fd2\u62c9\u8499", 1, 1, 6);
      this.setText(28, "\u8364\u798f\u77ee", 1, 300, 7);
      this.setText(29, "\u4fc4\u8033\u752b\u65af", 1, 1, 5);
      this.setText(30, "\u4f0a\u963f\u5b8b", 4, 0, 8);
      this.setText(31, "\u6885\u62c9\u514bG", 1, 200, 0);
      this.setText(32, "\u6885\u62c9\u514bF", 1, 100, 6);
      this.setText(33, "\u897f\u5229\u4e4c\u65af", 1, 300, 0);
      this.setText(34, "\u7ec7\u5973\u661f", 1, 400, 1);
      this.setText(35, "\u5c0f\u718a\u661f\u5ea7", 1, 300, 0);
      this.setText(36, "\u5927\u718a\u661f\u5ea7", 4, 0, 8);
      this.setText(37, "\u91d1\u725b\u661f\u5ea7", 1, 200, 6);
      this.setText(38, "\u5904\u5973\u661f\u5ea7", 1, 600, 6);
      this.setText(39, "\u5929\u874e\u661f\u5ea7", 1, 0, 4);
      this.setText(40, "\u53cc\u9c7c\u661f\u5ea7", 1, 100, 1);
      this.setText(41, "\u6469\u7faf\u661f\u5ea7", 1, 300, 0);
      this.setText(42, "\u5929\u5e73\u661f\u5ea7", 4, 300, 8);
      this.setText(43, "\u6c34\u74f6\u661f\u5ea7", 1, 200, 0);
      this.setText(44, "\u5c04\u624b\u661f\u5ea7", 1, 100, 1);
      this.setText(45, "\u72ee\u5b50\u661f\u5ea7", 1, 200, 0);
      this.setText(46, "\u5de8\u87f9\u661f\u5ea7", 1, 600, 0);
      this.setText(47, "\u53cc\u5b50\u661f\u5ea7", 1, 400, 1);
      this.setText(48, "\u767d\u7f8a\u661f\u5ea7", 4, 0, 8);
      this.setText(49, "\u5929\u72fc\u661f", 1, 1000, 5);
      this.setMenuItem(0, "\u6c26\u77f3", 20, 50, 1, true, "\u80fd\u6e90\u77ff\u77f3\uff0c\u76ee\u6807\u662f\u6536\u96c6\u4e00\u4e07\u5428\u6b64\u79cd\u77ff\u77f3");
      this.setMenuItem(1, "\u91d1\u5c5e\u949b", 20, 150, 5, true, "\u53ea\u6709\u5728\u5b87\u5b99\u624d\u80fd\u627e\u5230\u7684\u91d1\u5c5e\u539f\u6599");
      this.setMenuItem(2, "\u6708\u77f3", 20, 7, 12, true, "\u867d\u7136\u662f\u5f88\u666e\u901a\u7684\u9668\u77f3\uff0c\u4f46\u542b\u6709\u5c11\u91cf\u8d35\u91d1\u5c5e");
      this.setMenuItem(3, "\u5408\u78b3\u9178\u5ca9", 0, 150, 9, true, "\u4e0d\u660e\u7684\u751f\u7269,\u8ba4\u4e3a\u662f\u5916\u754c\u751f\u7269\u4f53");
      this.setMenuItem(4, "\u4e9a\u6c26\u77f3", 0, 150, 9, true, "\u4ece\u6c26\u77f3\u63d0\u70bc\u51fa\u7684\u80fd\u6e90\u77ff\u77f3\uff0c\u6548\u7387\u9ad8");
      this.setMenuItem(5, "\u63d0\u70bc\u94a2", 0, 300, 12, true, "\u7528\u4ece\u949b\u4e2d\u63d0\u70bc\u51fa\u7684\u7269\u8d28\u5236\u4f5c\u6210\u7684\u63d0\u70bc\u94a2");
      this.setMenuItem(6, "\u8d85\u6c26\u77f3", 0, 400, 8, true, "\u8fdb\u4e00\u6b65\u63d0\u70bc\u4e9a\u6c26\u77f3\uff0c\u7eaf\u5ea6\u66f4\u9ad8\u7684\u9ad8\u7ea7\u80fd\u6e90\u77ff\u77f3");
      this.setMenuItem(7, "\u63d0\u70bc\u7845", 0, 150, 7, true, "\u7528\u4e8e\u6709\u673a\u534a\u5bfc\u4f53\u7684\u539f\u6599\uff0c\u53ef\u4ece\u6708\u77f3\u4e2d\u63d0\u53d6");
      this.setMenuItem(8, "\u9546\u77ff\u77f3", 0, 500, 1, true, "\u88ab\u7269\u7406\u5b66\u5bb6\u72c2\u70ed\u8ffd\u6367\u7684\u9ad8\u6548\u80fd\u6e90\u77ff\u77f3");
      this.setMenuItem(9, "\u590d\u5408\u94a2", 0, 600, 11, true, "\u8fdb\u4e00\u6b65\u63d0\u70bc\u63d0\u70bc\u94a2\u800c\u5f62\u6210\u7684\u591a\u5c42\u590d\u5408\u94a2");
      this.setMenuItem(10, "9L8C\u5143\u7d20", 0, 700, 7, true, "\u957f\u8ddd\u79bb\u7a7a\u95f4\u65c5\u884c\u7814\u7a76\u4e2d\u6700\u57fa\u672c\u7684\u7a7a\u95f4\u5f62\u6210\u7269\u8d28");
      this.setMenuItem(11, "K\u7269\u8d28", 0, 800, 5, true, "\u4ece\u5916\u754c\u751f\u547d\u4f53\u4e2d\u53d1\u73b0\u7684\u77ff\u7269\u6027\u4ee3\u8c22\u7269\u8d28");
      this.setMenuItem(12, "X\u5c04\u7ebf\u79fb\u50cf\u5242", 0, 1000, 1, true, "\u7528\u4e8e\u53cd\u7269\u8d28\u5f15\u64ce\u7814\u7a76\u4e2d\u7684\u7269\u8d28");
      this.setMenuItem(13, "X-DRIVE", 0, 0, 1, false, "\u7528\u4e8e\u53cd\u7269\u8d28\u5f15\u64ce\u7684\u9ad8\u6d53\u5ea6\u53cd\u7269\u8d28");
      this.setMenuItem(14, "\u5c0f\u578b\u8247", 0, 10000, 14, true, "\u7528\u4e8e\u77ff\u7269\u91c7\u96c6\u6216\u6218\u6597\u7684\u5c0f\u578b\u8247");
      this.setMenuItem(15, "\u7275\u5f15\u81c2", 0, 10000, 20, true, "\u63d0\u9ad8\u91c7\u96c6\u901f\u5ea6");
      this.setMenuItem(16, "\u5c0f\u71c3\u6599\u6876", 0, 5000, 7, true, "\u4f7f\u5c0f\u578b\u8247\u91c7\u96c6\u65f6\u95f4\u589e\u52a0\u4e00\u500d");
      this.setMenuItem(17, "\u63d0\u70bc\u94a2\u88c5\u7532", 0, 10000, 0, true, "\u63d0\u70bc\u94a2\u505a\u6210\u7684\u88c5\u7532\u677f\uff0c\u53ef\u4ee5\u589e\u5f3a\u8230\u8239\u7684\u9632\u5fa1");
      this.setMenuItem(18, "\u8247\u70ae\u589e\u5e45\u5668", 0, 500000, 150, true, "\u589e\u52a0\u8230\u70ae\u7684\u653b\u51fb\u529b");
      this.setMenuItem(19, "\u5927\u71c3\u6599\u6876", 0, 25000, 30, true, "\u80fd\u63d0\u9ad8\u5927\u578b\u8230\u8247\u7684\u751f\u547d\u4e0a\u9650");
      this.setMenuItem(20, "\u5f3a\u5316\u7275\u5f15\u81c2", 0, 42000, 115, true, "\u66f4\u9ad8\u6548\u7684\u63d0\u9ad8\u91c7\u96c6\u901f\u5ea6");
      this.setMenuItem(21, "\u590d\u5408\u94a2\u88c5\u7532", 0, 20000, 0, true, "\u590d\u5408\u94a2\u505a\u6210\u7684\u88c5\u7532\uff0c\u9632\u5fa1\u66f4\u9ad8");
      this.setMenuItem(22, "\u8d27\u7269\u50a8\u85cf\u95f4", 0, 120000, 100, true, "\u63d0\u9ad8\u8230\u8247\u7684\u8d27\u7269\u643a\u5e26\u91cf20\u5428");
      this.setMenuItem(23, "\u65e0\u4eba\u63a2\u7d22\u673a", 10, 500, 14, true, "\u63a2\u7d22\u672a\u786e\u8ba4\u533a\u57df\u7684\u65e0\u4eba\u9a7e\u9a76\u4fa6\u6d4b\u673a");
      this.setMenuItem(24, "\u5f00\u53d1\u673a\u5668\u4eba", 10, 500, 7, true, "\u7528\u4e8e\u5f00\u53d1\u7684\u673a\u5668\u4eba");
      this.setMenuItem(25, "SUMA\u7684\u5e7c\u4f53", 0, 12000, 35, true, "\u5b87\u5b99\u751f\u7269\u7a00\u666e\u6d1b\u7684\u5e7c\u4f53");
      this.setMenuItem(26, "\u5e0c\u814a\u795e\u8bdd\u4e66", 0, 0, 0, false, "\u8bb0\u8f7d\u6709\u91d1\u7f8a\u6bdb\u795e\u5316\u7684\u7ae5\u8bdd\u4e66");
      this.setMenuItem(27, "\u52d2\u963f\u7684\u52cb\u7ae0", 0, 0, 0, false, "\u4e3a\u4e86\u611f\u8c22,\u52d2\u963f\u6e2f\u8d60\u9001\u7684\u7269\u54c1\uff0c\u53ef\u4ee5\u4f7f\u4fee\u7406\u8d39\u51cf\u534a");
      this.setMenuItem(28, "\u901a\u884c\u95e8\u56fa\u5b9a\u5668", 0, 0, 100, false, "\u56fa\u5b9a\u901a\u5f80\u5f02\u6b21\u5143\u7a7a\u95f4\u5927\u95e8");
      this.setMenuItem(29, "\u7a7a", 0, 0, 0, true, "");
      this.resetState();
      this.initResources();
      this.focusIndex = 0;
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
      Graphics current = this.graphics;
      // While keyLocked is set, no drawing or update of any screen state runs; only the pause
      // screen below is shown.
      if (!keyLocked) {
         // The char literal compares as 65535, so a phase of 65535 or more is never counted down
         // and stays put. Smaller positive values fall by one per painted frame until they reach
         // 0.
         if (this.phase > 0 && this.phase < '\uffff') {
            this.phase--;
         }

         // States 4, 5 and 8 have no case, so for them only the bottom strip is drawn.
         switch (this.screenState) {
            case 0:
               this.drawIntro();
               break;
            case 1:
               this.drawMenuScreen();
               break;
            case 2:
               this.drawScene();
               break;
            case 3:
               this.drawLoading();
               break;
            case 6:
               this.drawScene2();
               break;
            case 7:
               this.paintStatus();
               break;
            case 9:
               this.drawGameOver();
               break;
            case 10:
               this.paintStatePanel();
               break;
            case 11:
               this.paintFrame();
         }

         // Blacks out the bottom two rows (218 and 219) of the 220-pixel screen after every screen
         // state has drawn.
         this.graphics.setColor(0);
         this.graphics.fillRect(0, 218, this.width, 2);
         // While a message is up, the per-state updates, turn stepping and animTimer countdown are
         // all skipped. Only the frame counter advances, and music is restarted when loopMusic is
         // set and paused2 is not.
         if (this.messageTimer > 0) {
            this.drawMessage();
            this.frameCounter++;
            if (!this.paused2 && this.loopMusic) {
               this.playMusic(this.drawMode, true);
            }
         } else {
            switch (this.screenState) {
               case 0:
                  if (this.focusIndex == -1) {
                     this.updateTitleFade();
                  }
                  break;
               case 1:
                  this.updateStateTransitions();
                  break;
               case 2:
                  this.updateIntro();
                  break;
               case 3:
                  this.updateAnimation();
                  break;
               case 6:
                  this.updateState();
                  this.updateSprites();
                  break;
               case 7:
                  this.updateGame();
                  break;
               case 9:
                  this.tickIntro();
                  break;
               case 10:
                  this.updateScene();
                  break;
               case 11:
                  this.updateTick();
            }

            if (this.actionPending != 0) {
               this.showStatusScreen();
            }

            if (this.animTimer > 0) {
               this.drawTaskStatus();
               this.animTimer--;
            }

            // A turn step runs only for drawMode below 6, and only after the task status countdown
            // has reached 0 and no action is pending.
            if (this.drawMode < 6 && this.animTimer == 0 && this.actionPending == 0) {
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

}
