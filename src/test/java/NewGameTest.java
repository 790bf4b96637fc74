import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Image;

import org.junit.Test;

/** A new game: the opening story, its scripted chain, the ship screen and the rounds. */
public class NewGameTest {
  static final int FIRE = -5;

  static Image image(int slot) throws Exception {
    Field field = GameCanvas.class.getDeclaredField("images");
    field.setAccessible(true);
    return ((Image[]) field.get(null))[slot];
  }

  /** Plays on, FIRE every 15 frames and the battles by the flagship, until done says so. */
  static void playUntil(GameCanvas canvas, Condition done) {
    for (int i = 1; i < 6000 && !done.holds(); i++) {
      GameHarness.frames(canvas, 1);
      if (canvas.screenState == 6) {
        GameHarness.winBattle(canvas);
      }
      if (i % 15 == 0 && !done.holds()) {
        canvas.keyPressed(FIRE);
      }
    }
    assertTrue("never reached", done.holds());
  }

  interface Condition {
    boolean holds();
  }

  @Test
  public void newGameRunsTheOpeningChainToTheShipScreen() throws Exception {
    final GameCanvas canvas = GameHarness.mainMenu();
    canvas.keyPressed(FIRE);
    GameHarness.frames(canvas, 30);
    assertEquals(2, canvas.screenState);
    assertEquals(100000, canvas.gold);
    assertEquals(1000, canvas.baseX);
    assertEquals(1, canvas.cycleCounter);
    assertTrue(GameHarness.frames(canvas, 1).shows("公元 2 8 4 6"));

    // FIRE and right page forward, left back; -7 skips the scene, and scene 0 hands on to 2.
    GameHarness.keys(canvas, FIRE, -4);
    assertEquals(2, canvas.counter);
    GameHarness.keys(canvas, -3);
    assertEquals(1, canvas.counter);
    GameHarness.keys(canvas, -7);
    assertEquals(2, canvas.state);
    assertEquals(0, canvas.counter);

    // Scene 2 leads to the free mining trip, scene 1 to the tutorial battle, scene 3 to the ship.
    playUntil(canvas, new Condition() {
      public boolean holds() {
        return canvas.screenState == 7;
      }
    });
    playUntil(canvas, new Condition() {
      public boolean holds() {
        return canvas.screenState == 6;
      }
    });
    assertEquals(25, canvas.actionCode);
    playUntil(canvas, new Condition() {
      public boolean holds() {
        return canvas.screenState == 3 && canvas.actionPending == 64;
      }
    });
    GameHarness.TextGraphics g = GameHarness.frames(canvas, 1);
    assertTrue(g.toString(), g.shows("获得！！") && g.shows("10个") && g.shows("开发机器人"));
    int robots = canvas.inventory[24];
    GameHarness.keys(canvas, FIRE);
    assertEquals(0, canvas.actionPending);
    assertEquals(robots + 10, canvas.inventory[24]);
  }

  @Test
  public void storyPagesShowPortraitTextPanelAndArrows() throws Exception {
    GameCanvas canvas = GameHarness.mainMenu();
    canvas.keyPressed(FIRE);
    GameHarness.frames(canvas, 30);
    Image arrows = image(6);
    GameHarness.TextGraphics first = GameHarness.frames(canvas, 1);
    assertTrue("text panel", first.texts.size() > 0);
    assertFalse("portrait on a page without one", first.images.contains(image(44)));
    int arrowsOnFirst = count(first, arrows);
    GameHarness.keys(canvas, FIRE, FIRE, FIRE, FIRE, FIRE);
    GameHarness.TextGraphics sixth = GameHarness.frames(canvas, 1);
    assertTrue("portrait 1 on page 5", sixth.images.contains(image(44)));
    assertEquals("both arrows inside the scene", arrowsOnFirst + 1, count(sixth, arrows));
    Field lines = GameCanvas.class.getDeclaredField("cursor");
    lines.setAccessible(true);
    while (canvas.counter < lines.getInt(canvas) - 1) {
      canvas.keyPressed(FIRE);
    }
    assertEquals("no next arrow on the last page", arrowsOnFirst, count(GameHarness.frames(canvas, 1), arrows));
  }

  static int count(GameHarness.TextGraphics g, Image image) {
    int n = 0;
    for (Image drawn : g.images) {
      n += drawn == image ? 1 : 0;
    }
    return n;
  }
}
