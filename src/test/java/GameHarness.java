import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.lcdui.Display;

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
  private static SFlove_midlet midlet;

  static synchronized SFlove_midlet midlet() throws Exception {
    if (midlet == null) {
      System.setProperty("java.awt.headless", "true");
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
    Field locked = GameCanvas.class.getDeclaredField("keyLocked");
    locked.setAccessible(true);
    locked.setBoolean(null, false);
    GameCanvas canvas = new GameCanvas(midlet());
    stopThread(canvas);
    return canvas;
  }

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
    frames(canvas, 60);
    keys(canvas, GameCanvas.KEY_FIRE, GameCanvas.KEY_FIRE, GameCanvas.KEY_NUM5);
    return canvas;
  }

  /** Paints frames, and returns the text the last frame drew. */
  static TextGraphics frames(GameCanvas canvas, int count) {
    TextGraphics g = null;
    for (int i = 0; i < count; i++) {
      g = new TextGraphics();
      canvas.paint(g);
    }
    return g;
  }

  /** Presses each key, each followed by the frames that let the screen settle. */
  static TextGraphics keys(GameCanvas canvas, int... codes) {
    TextGraphics g = null;
    for (int code : codes) {
      canvas.keyPressed(code);
      g = frames(canvas, 4);
    }
    return g;
  }

  /** Draws into a 176x220 image as the phone's screen does, and records every string drawn. */
  static final class TextGraphics extends J2SEDisplayGraphics {
    final List<String> texts = new ArrayList<String>();

    TextGraphics() {
      this(new J2SEMutableImage(176, 220));
    }

    private TextGraphics(J2SEMutableImage image) {
      super(clipped((BufferedImage) image.getImage()), image);
    }

    private static Graphics2D clipped(BufferedImage image) {
      Graphics2D g = image.createGraphics();
      g.setClip(0, 0, image.getWidth(), image.getHeight());
      return g;
    }

    public void drawString(String s, int x, int y, int anchor) {
      texts.add(s);
      super.drawString(s, x, y, anchor);
    }

    public void drawSubstring(String s, int offset, int len, int x, int y, int anchor) {
      texts.add(s.substring(offset, offset + len));
      super.drawSubstring(s, offset, len, x, y, anchor);
    }

    public void drawChars(char[] data, int offset, int length, int x, int y, int anchor) {
      texts.add(new String(data, offset, length));
      super.drawChars(data, offset, length, x, y, anchor);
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
