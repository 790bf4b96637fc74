import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The space stations' tabs and the endings, played from the ship screen on 地球. */
public class StationTest {
  static final int LEFT = -3;
  static final int RIGHT = -4;
  static final int FIRE = -5;
  static final int SOFT_RIGHT = -7;
  static final int KEY_1 = 49;
  static final int KEY_2 = 50;
  static final int KEY_6 = 54;

  /** From the area menu shown after shipScreen, back to the ship screen's tab 0. */
  static void tabZero(GameCanvas canvas) {
    GameHarness.keys(canvas, SOFT_RIGHT);
    GameHarness.frames(canvas, 1);
    GameHarness.keys(canvas, LEFT, LEFT);
  }

  /** Enters the station of the current area and closes its welcome, on the station's tab 0. */
  static GameCanvas station(GameCanvas canvas) {
    tabZero(canvas);
    GameHarness.keys(canvas, FIRE, FIRE);
    GameHarness.frames(canvas, 10);
    GameHarness.keys(canvas, FIRE);
    return canvas;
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

  @Test
  public void repairAndRefuelChargeTheirPrices() throws Exception {
    GameCanvas canvas = station(GameHarness.shipScreen());
    // Hull and fuel spent, as after a battle and some travel.
    canvas.baseX = canvas.baseY - 500;
    canvas.budget = 40;
    int gold = canvas.gold;
    GameHarness.TextGraphics g = GameHarness.keys(canvas, LEFT, LEFT, FIRE);
    assertEquals(28, canvas.actionPending);
    assertTrue(g.toString(), g.shows("(2500 $)") && g.shows("(1200 $)"));
    GameHarness.keys(canvas, KEY_1);
    assertEquals(29, canvas.actionPending);
    assertEquals(canvas.baseY, canvas.baseX);
    assertEquals(gold - 2500, canvas.gold);
    GameHarness.keys(canvas, FIRE, FIRE, KEY_2);
    assertEquals(78, canvas.actionPending);
    assertEquals(100, canvas.budget);
    assertEquals(gold - 3700, canvas.gold);
  }

  @Test
  public void tooLittleGoldRepairsAndRefuelsOnlyPart() throws Exception {
    GameCanvas canvas = station(GameHarness.shipScreen());
    // Hull and fuel spent, and 600 gold left.
    canvas.baseX = 500;
    canvas.budget = 40;
    canvas.gold = 600;
    GameHarness.keys(canvas, LEFT, LEFT, FIRE, KEY_2);
    assertEquals(36, canvas.actionPending);
    assertEquals("600 gold at 20 a unit of fuel", 70, canvas.budget);
    assertEquals(500, canvas.baseX);
    assertEquals(0, canvas.gold);
    canvas.gold = 600;
    GameHarness.keys(canvas, FIRE, FIRE, KEY_1);
    assertEquals(36, canvas.actionPending);
    assertEquals("at 20 a point per battle level", 500 + 600 / (20 * canvas.musicOn), canvas.baseX);
    assertEquals(0, canvas.gold);
  }
}
