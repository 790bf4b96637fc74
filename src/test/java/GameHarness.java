/*
 * Starts MicroEmulator headless once per JVM, then builds fresh GameCanvas objects whose
 * background thread is stopped, so a test moves the game only through keyPressed and through paint
 * calls made by frames and keys. Painting goes into TextGraphics, which records each string and
 * image drawn so tests can check screens by their text; drawn gathers strings across frames until
 * a test clears it. On top of that sit scripted players: playUntil skips through story and
 * battles, until waits for a battle state, cursorTo steers the battle cursor by breadth-first
 * search, and winBattle fights a battle with the flagship. The midlet and drawn are static and
 * shared by every test in the JVM.
 */
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.j2se.J2SEDisplayGraphics;
import org.microemu.device.j2se.J2SEMutableImage;

/**
 * Starts MicroEmulator headless once per JVM with SFlove_midlet, and gives each test a GameCanvas
 * made as startApp makes it. The canvas's repaint thread is stopped, so only the test's own
 * keyPressed and paint calls move the game, one frame per paint.
 */
final class GameHarness {
  /**
   * Created by midlet() on first use and reused afterwards; every later canvas is constructed
   * against it.
   */
  private static SFlove_midlet midlet;

  /**
   * Synchronized so the emulator starts only once. It polls every 20 ms until the MIDlet has a
   * displayable on screen, then stops that first canvas's thread so it no longer runs beside the
   * tests' canvases.
   */
  static synchronized SFlove_midlet midlet() throws Exception {
    if (midlet == null) {
      System.setProperty("java.awt.headless", "true");
      // Record stores live in memory, and the game classes load through the system class loader
      // from the test classpath.
      Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "SFlove_midlet"});
      while (Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent() == null) {
        Thread.sleep(20);
      }
      midlet = (SFlove_midlet) MIDletBridge.getCurrentMIDlet();
      stopThread((GameCanvas) midlet.display.getCurrent());
    }
    return midlet;
  }

  /** A new canvas as SFlove_midlet.startApp creates it, at the splash screen. */
  static GameCanvas newCanvas() throws Exception {
    // A new program starts with the class's statics fresh: the pause lock off, no text loaded.
    Field locked = GameCanvas.class.getDeclaredField("keyLocked");
    locked.setAccessible(true);
    locked.setBoolean(null, false);
    Field textLines = GameCanvas.class.getDeclaredField("textLines");
    textLines.setAccessible(true);
    textLines.set(null, null);
    // The constructor starts gameThread, which is stopped at once. The seed is set afterwards and
    // replaces the generator the constructor set.
    GameCanvas canvas = new GameCanvas(midlet());
    stopThread(canvas);
    // Every roll comes from this generator: a fixed seed makes each test play the same game.
    canvas.random = new Random(7);
    return canvas;
  }

  /**
   * Reads the private gameThread, interrupts it and joins it, so when this returns the thread has
   * ended; join blocks for as long as the thread keeps running.
   */
  private static void stopThread(GameCanvas canvas) throws Exception {
    Field field = GameCanvas.class.getDeclaredField("gameThread");
    field.setAccessible(true);
    Thread thread = (Thread) field.get(canvas);
    thread.interrupt();
    thread.join();
  }

  /** A new canvas, past the splash and the title, on the main menu's first entry. */
  static GameCanvas mainMenu() throws Exception {
    GameCanvas canvas = newCanvas();
    // Sixty frames let the splash end on its own (MenuTest sees it over by frame 60); FIRE, FIRE
    // and 5 then pass the title.
    frames(canvas, 60);
    keys(canvas, GameCanvas.KEY_FIRE, GameCanvas.KEY_FIRE, GameCanvas.KEY_NUM5);
    return canvas;
  }

  /**
   * A new game played from the main menu, through the opening story, the free mining trip and
   * the tutorial battle, to the ship screen with its first dialog closed.
   */
  static GameCanvas shipScreen() throws Exception {
    final GameCanvas canvas = mainMenu();
    // FIRE starts a new game. The condition also requires no pending dialog and a zero keyDelay,
    // so the test's next key meets an idle screen.
    canvas.keyPressed(KEY_FIRE_CODE);
    playUntil(canvas, 6000, new Condition() {
      public boolean holds() {
        return canvas.screenState == 3 && canvas.actionPending == 0 && canvas.keyDelay == 0;
      }
    });
    return canvas;
  }

  /**
   * Tested by playUntil after every painted frame.
   */
  interface Condition {
    boolean holds();
  }

  /**
   * Plays on as a player skipping through: FIRE every 15 frames and the battles by the
   * flagship, until a painted frame finds done holding, within limit frames.
   */
  static void playUntil(GameCanvas canvas, int limit, Condition done) {
    // Counting from 1 puts the first FIRE on frame 15 and one on every fifteenth frame after. A
    // battle is handed to winBattle unless being in it is already the goal, and the goal is
    // rechecked afterwards, so a battle's end can satisfy it. After limit - 1 frames it fails with
    // AssertionError.
    for (int i = 1; i < limit; i++) {
      frames(canvas, 1);
      if (canvas.screenState == 6 && !done.holds()) {
        winBattle(canvas);
      }
      if (done.holds()) {
        return;
      }
      if (i % 15 == 0) {
        canvas.keyPressed(KEY_FIRE_CODE);
      }
    }
    throw new AssertionError("never reached");
  }

  /** The dialogs of the encounters met on arrival, which '1' fights and '2' bypasses. */
  static boolean isEncounter(int dialog) {
    return dialog == 21 || dialog == 39 || dialog == 42 || dialog == 44 || dialog >= 72 && dialog <= 74;
  }

  /** The image in a slot of the canvas's shared image array. */
  static Image image(int slot) throws Exception {
    // images is static, hence get(null); tests compare the result by identity with the images
    // TextGraphics recorded.
    Field field = GameCanvas.class.getDeclaredField("images");
    field.setAccessible(true);
    return ((Image[]) field.get(null))[slot];
  }

  /** The line count of the text loaded for the current story, help page or ending. */
  static int lines(GameCanvas canvas) throws Exception {
    // Read from this canvas; tests use it as the number of pages of the current text.
    Field field = GameCanvas.class.getDeclaredField("textLineCount");
    field.setAccessible(true);
    return field.getInt(canvas);
  }

  /**
   * Paints frames, closing dialogs such as a hit's reward with FIRE, until the state is one of
   * those given, or the battle screen has closed.
   */
  static void until(GameCanvas canvas, int limit, int... states) {
    // The states are checked before painting, so a state that already matches returns with no
    // frame painted. A state counts only when no dialog is pending and taskStatusTimer is zero.
    // FIRE is sent to a dialog only once keyDelay has reached zero. Reaching the limit returns
    // quietly without failing.
    for (int i = 0; i < limit && canvas.screenState == 6; i++) {
      for (int state : states) {
        if (canvas.state == state && canvas.actionPending == 0 && canvas.taskStatusTimer == 0) {
          return;
        }
      }
      if (canvas.actionPending != 0 && canvas.keyDelay == 0) {
        canvas.keyPressed(KEY_FIRE_CODE);
      }
      frames(canvas, 1);
    }
  }

  /**
   * Moves the battle cursor, one arrow key a cell, to a cell for which open says true, over cells
   * for which pass says true; false when none can be reached.
   */
  static boolean cursorTo(GameCanvas canvas, CellTest pass, CellTest open) {
    // Holds, for each cell of the 16x16 board, the index into steps of the move that first reached
    // it: -1 means unvisited and -2 marks the start.
    int[][] from = new int[16][16];
    for (int[] row : from) {
      java.util.Arrays.fill(row, -1);
    }
    java.util.ArrayDeque<int[]> queue = new java.util.ArrayDeque<int[]>();
    int startCol = canvas.vars[1];
    int startRow = canvas.vars[2];
    from[startRow][startCol] = -2;
    queue.add(new int[] {startCol, startRow});
    // Each entry is a column change, a row change and the key code for that move: up, down, left,
    // right.
    int[][] steps = {{0, -1, -1}, {0, 1, -2}, {-1, 0, -3}, {1, 0, -4}};
    while (!queue.isEmpty()) {
      int[] cell = queue.poll();
      // The start never counts as a target, so a cursor already on one gives false. Breadth-first
      // order makes the first target found a nearest one.
      if (open.at(cell[0], cell[1]) && !(cell[0] == startCol && cell[1] == startRow)) {
        java.util.LinkedList<Integer> keys = new java.util.LinkedList<Integer>();
        int col = cell[0];
        int row = cell[1];
        // Walks back from the target, undoing each step and putting its key in front, so keys ends
        // up in press order: a target reached by right and then up yields [-4, -1].
        while (from[row][col] >= 0) {
          int[] step = steps[from[row][col]];
          keys.addFirst(step[2]);
          col -= step[0];
          row -= step[1];
        }
        // All keys are pressed with no frames between them, and a single frame is painted
        // afterwards.
        for (int key : keys) {
          canvas.keyPressed(key);
        }
        frames(canvas, 1);
        return true;
      }
      for (int k = 0; k < 4; k++) {
        int col = cell[0] + steps[k][0];
        int row = cell[1] + steps[k][1];
        // A cell is entered only if pass accepts it, and open is tested only on entered cells, so
        // a target must also pass.
        if (col >= 0 && row >= 0 && col < 16 && row < 16 && from[row][col] == -1 && pass.at(col, row)) {
          from[row][col] = k;
          queue.add(new int[] {col, row});
        }
      }
    }
    return false;
  }

  /**
   * cursorTo uses one CellTest to filter the cells it may cross and another to pick the target.
   */
  interface CellTest {
    boolean at(int col, int row);
  }

  /** Plays the flagship's turns, moving towards the enemy and attacking, until the battle ends. */
  static void winBattle(final GameCanvas canvas) {
    // At most 200 turns. Each turn waits for state 0, puts the cursor on the flagship and presses
    // FIRE, DOWN, FIRE for the second entry, which fills distance with the attack reach. A cell
    // with a grid value from 7 to 11 inside that reach is attacked at once.
    for (int turn = 0; turn < 200 && canvas.screenState == 6; turn++) {
      until(canvas, 2000, 0);
      if (canvas.screenState != 6) {
        return;
      }
      final CellTest enemy = new CellTest() {
        public boolean at(int col, int row) {
          return canvas.grid[row][col] >= 7 && canvas.grid[row][col] <= 11 && canvas.distance[row][col] > 0;
        }
      };
      final CellTest inRange = new CellTest() {
        public boolean at(int col, int row) {
          return canvas.distance[row][col] > 0;
        }
      };
      cursorTo(canvas, new CellTest() {
        public boolean at(int col, int row) {
          return GameCanvas.pathTable[row][col] != -1;
        }
      }, new CellTest() {
        public boolean at(int col, int row) {
          return col == canvas.posX[0] && row == canvas.posY[0];
        }
      });
      keys(canvas, KEY_FIRE_CODE, -2, KEY_FIRE_CODE);
      if (cursorTo(canvas, inRange, enemy)) {
        keys(canvas, KEY_FIRE_CODE);
        continue;
      }
      // With no target in reach, BACK, UP, FIRE switch to the first entry, move.
      keys(canvas, -7, -1, KEY_FIRE_CODE);
      // Picks the free reachable cell (distance above 0, pathTable not 0, grid 0) nearest by
      // Manhattan distance to any live enemy. Ties keep the first cell in row order: for an enemy
      // at column 12, row 10, cell (10,9) scores 3 before (9,10) also scores 3, so (10,9) stays.
      // With no such cell, the cursor's own cell is kept.
      int best = Integer.MAX_VALUE;
      int bestCol = canvas.vars[1];
      int bestRow = canvas.vars[2];
      for (int row = 0; row < 16; row++) {
        for (int col = 0; col < 16; col++) {
          if (canvas.distance[row][col] > 0 && GameCanvas.pathTable[row][col] != 0 && canvas.grid[row][col] == 0) {
            for (int e = 0; e < 5; e++) {
              if (canvas.enemyStatus[e] != 0) {
                int d = Math.abs(canvas.enemyPosX[e] - col) + Math.abs(canvas.enemyPosY[e] - row);
                if (d < best) {
                  best = d;
                  bestCol = col;
                  bestRow = row;
                }
              }
            }
          }
        }
      }
      final int targetCol = bestCol;
      final int targetRow = bestRow;
      cursorTo(canvas, new CellTest() {
        public boolean at(int col, int row) {
          return canvas.distance[row][col] > 0 && GameCanvas.pathTable[row][col] != 0;
        }
      }, new CellTest() {
        public boolean at(int col, int row) {
          return col == targetCol && row == targetRow;
        }
      });
      // After the move settles at state 4, FIRE and a fresh search look for an enemy in reach; if
      // there is none, BACK, DOWN, FIRE choose the entry below.
      keys(canvas, KEY_FIRE_CODE);
      until(canvas, 500, 4);
      keys(canvas, KEY_FIRE_CODE);
      if (cursorTo(canvas, inRange, enemy)) {
        keys(canvas, KEY_FIRE_CODE);
      } else {
        keys(canvas, -7, -2, KEY_FIRE_CODE);
      }
    }
  }

  private static final int KEY_FIRE_CODE = -5;

  /** Every string drawn since the test last cleared it. */
  static final List<String> drawn = new ArrayList<String>();

  /** Paints frames, and returns the text the last frame drew. */
  static TextGraphics frames(GameCanvas canvas, int count) {
    // Each frame gets a new TextGraphics, so the result holds only the last frame's drawing, or
    // null when count is 0.
    TextGraphics g = null;
    for (int i = 0; i < count; i++) {
      g = new TextGraphics();
      canvas.paint(g);
      drawn.addAll(g.texts);
    }
    return g;
  }

  /** Presses each key, each followed by the frames that let the screen settle. */
  static TextGraphics keys(GameCanvas canvas, int... codes) {
    // Four frames follow each key; the result is null when no codes are given.
    TextGraphics g = null;
    for (int code : codes) {
      canvas.keyPressed(code);
      g = frames(canvas, 4);
    }
    return g;
  }

  /** Draws into a 176x220 image as the phone's screen does, and records every string drawn. */
  static final class TextGraphics extends J2SEDisplayGraphics {
    /**
     * Filled in draw order, for this frame only.
     */
    final List<String> texts = new ArrayList<String>();
    final List<Image> images = new ArrayList<Image>();

    TextGraphics() {
      this(new J2SEMutableImage(176, 220));
    }

    private TextGraphics(J2SEMutableImage image) {
      super(clipped((BufferedImage) image.getImage()), image);
    }

    private static Graphics2D clipped(BufferedImage image) {
      // The clip is set to the whole 176x220 image before the base class receives the Graphics2D.
      Graphics2D g = image.createGraphics();
      g.setClip(0, 0, image.getWidth(), image.getHeight());
      return g;
    }

    public void drawString(String s, int x, int y, int anchor) {
      texts.add(s);
      super.drawString(s, x, y, anchor);
    }

    public void drawSubstring(String s, int offset, int len, int x, int y, int anchor) {
      // Only the drawn part of the string is recorded.
      texts.add(s.substring(offset, offset + len));
      super.drawSubstring(s, offset, len, x, y, anchor);
    }

    public void drawChars(char[] data, int offset, int length, int x, int y, int anchor) {
      texts.add(new String(data, offset, length));
      super.drawChars(data, offset, length, x, y, anchor);
    }

    public void drawImage(Image image, int x, int y, int anchor) {
      images.add(image);
      super.drawImage(image, x, y, anchor);
    }

    public void drawChar(char c, int x, int y, int anchor) {
      texts.add(String.valueOf(c));
      super.drawChar(c, x, y, anchor);
    }

    /** True when the text was drawn, in one string or wrapped over several in a row. */
    boolean shows(String text) {
      StringBuilder all = new StringBuilder();
      for (String s : texts) {
        all.append(s);
      }
      return all.indexOf(text) >= 0;
    }

    public String toString() {
      return texts.toString();
    }
  }
}
