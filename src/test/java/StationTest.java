import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The space stations' tabs and the endings, played from the ship screen on 地球. */
public class StationTest {
  static final int LEFT = -3;
  static final int RIGHT = -4;
  static final int FIRE = -5;
  static final int SOFT_RIGHT = -7;
  static final int KEY_6 = 54;

  /** From the area menu shown after shipScreen, back to the ship screen's tab 0. */
  static void tabZero(GameCanvas canvas) {
    GameHarness.keys(canvas, SOFT_RIGHT);
    GameHarness.frames(canvas, 1);
    GameHarness.keys(canvas, LEFT, LEFT);
  }

  @Test
  public void fireOnTheCurrentStationAreaEntersItsTabs() throws Exception {
    GameCanvas canvas = GameHarness.shipScreen();
    tabZero(canvas);
    assertTrue(GameHarness.keys(canvas, FIRE).shows("选择入行"));
    GameHarness.keys(canvas, FIRE);
    assertEquals(9, canvas.screenState);
    assertEquals("the reveal", 5, canvas.state);
    assertTrue(GameHarness.frames(canvas, 10).shows("欢迎来到地球空间站"));
    GameHarness.keys(canvas, FIRE);
    for (int tab = 1; tab <= 5; tab++) {
      GameHarness.keys(canvas, RIGHT);
      assertEquals(tab % 5, canvas.state);
    }
    GameHarness.keys(canvas, LEFT);
    assertEquals(4, canvas.state);
    GameHarness.keys(canvas, KEY_6);
    assertEquals("the keypad's 6 is right as well", 0, canvas.state);
    GameHarness.keys(canvas, FIRE);
    assertEquals(3, canvas.screenState);
  }
}
