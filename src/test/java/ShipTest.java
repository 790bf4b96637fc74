import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Random;

import org.junit.Test;

/** The ship screen's jobs, each played from the ship screen of a new game. */
public class ShipTest {
  static final int UP = -1;
  static final int DOWN = -2;
  static final int LEFT = -3;
  static final int FIRE = -5;
  static final int SOFT_RIGHT = -7;
  static final int KEY_1 = 49;
  static final int KEY_2 = 50;
  static final int STAR = 42;

  /** Closes the open ship menu or page and moves to the given tab, 0 to 3. */
  static GameHarness.TextGraphics tab(GameCanvas canvas, int tab) {
    while (canvas.state > 3) {
      GameHarness.keys(canvas, SOFT_RIGHT);
      GameHarness.frames(canvas, 10);
    }
    while (canvas.state != tab) {
      GameHarness.keys(canvas, LEFT);
    }
    return GameHarness.frames(canvas, 1);
  }

  /**
   * Picks the area `down` rows below the current one on the star map and plays the warp. The
   * roll is seeded as the warp starts, so that a new game's ship meets a merchant on arrival.
   */
  static void travel(GameCanvas canvas, int down) {
    tab(canvas, 0);
    GameHarness.keys(canvas, FIRE);
    for (int i = 0; i < down; i++) {
      GameHarness.keys(canvas, DOWN);
    }
    canvas.random = new Random(7);
    GameHarness.keys(canvas, FIRE);
    travelEnds(canvas);
  }

  static void travelEnds(GameCanvas canvas) {
    for (int i = 0; i < 400 && canvas.screenState == 10; i++) {
      GameHarness.frames(canvas, 1);
    }
    GameHarness.frames(canvas, 10);
  }

  /** A new game's ship, moved to the Moon past the merchant it meets there. */
  static GameCanvas atTheMoon() throws Exception {
    GameCanvas canvas = GameHarness.shipScreen();
    travel(canvas, 1);
    assertEquals(21, canvas.actionPending);
    GameHarness.keys(canvas, KEY_2);
    return canvas;
  }

  /** Sends one craft from tab 1 and recalls it at once with '*': one round passes. */
  static GameHarness.TextGraphics mineAndRecall(GameCanvas canvas) {
    tab(canvas, 1);
    GameHarness.keys(canvas, FIRE, FIRE, KEY_1);
    for (int i = 0; i < 400 && canvas.state != 2 || canvas.screenState != 7; i++) {
      GameHarness.frames(canvas, 1);
    }
    GameHarness.keys(canvas, STAR);
    for (int i = 0; i < 100 && canvas.actionPending == 0; i++) {
      GameHarness.frames(canvas, 1);
    }
    assertEquals(6, canvas.actionPending);
    GameHarness.keys(canvas, FIRE);
    return GameHarness.frames(canvas, 20);
  }

  @Test
  public void starMapListsAreasAndTravelSpendsFuel() throws Exception {
    GameCanvas canvas = GameHarness.shipScreen();
    tab(canvas, 0);
    GameHarness.TextGraphics g = GameHarness.keys(canvas, FIRE);
    for (String area : new String[] {"地球", "月球", "水星", "金星", "选择入行"}) {
      assertTrue(area, g.shows(area));
    }
    assertTrue(GameHarness.keys(canvas, DOWN).shows("氦石埋藏量:100吨"));
    assertTrue(GameHarness.keys(canvas, DOWN).shows("未开发，无法确定"));
    GameHarness.keys(canvas, UP);
    int fuel = canvas.budget;
    canvas.keyPressed(FIRE);
    assertEquals(10, canvas.screenState);
    assertEquals(fuel - 1, canvas.budget);
    for (int i = 0; i < 400 && canvas.screenState == 10; i++) {
      GameHarness.frames(canvas, 1);
    }
    assertEquals(3, canvas.screenState);
    assertEquals(1, canvas.difficulty);
    assertEquals("the area's banner opens", 5, canvas.state);
    GameHarness.frames(canvas, 10);
    assertTrue("an encounter is met", canvas.actionPending != 0);
  }

  @Test
  public void travelRefusedOutOfFuelOutOfReachAndOverloaded() throws Exception {
    GameCanvas canvas = GameHarness.shipScreen();
    // An empty tank, at the Earth's station.
    canvas.budget = 0;
    travel(canvas, 1);
    assertEquals(10, canvas.actionPending);
    assertTrue(GameHarness.frames(canvas, 1).shows("燃料不足！！"));
    GameHarness.keys(canvas, FIRE);

    // Ten known areas stand for several exploration trips.
    canvas.cursorPos = 10;
    // One unit of fuel left: enough for the Moon, where the seeded roll meets a merchant.
    canvas.budget = 1;
    travel(canvas, 6);
    assertEquals(75, canvas.actionPending);
    assertTrue(GameHarness.frames(canvas, 1).shows("超出一回最大航程"));
    GameHarness.keys(canvas, FIRE);
    travel(canvas, 1);
    assertEquals(21, canvas.actionPending);
    GameHarness.keys(canvas, KEY_2);
    assertEquals(0, canvas.budget);

    travel(canvas, 1);
    assertEquals(76, canvas.actionPending);
    assertTrue(GameHarness.frames(canvas, 1).shows("燃料耗尽"));
    assertEquals(1, canvas.difficulty);
    // Towed to the Earth's station, where the seeded roll meets a merchant again.
    canvas.random = new Random(7);
    GameHarness.keys(canvas, FIRE);
    travelEnds(canvas);
    assertEquals(0, canvas.difficulty);
    assertEquals(21, canvas.actionPending);
    GameHarness.keys(canvas, KEY_2);

    // An overfull hold: 2000 tons of helium.
    canvas.inventory[0] = 20000;
    tab(canvas, 0);
    GameHarness.keys(canvas, FIRE);
    assertEquals(8, canvas.actionPending);
    assertEquals(0, canvas.state);
  }

  /** Plays frames, closing the battle's messages, until the player's first turn. */
  static void untilPlayersTurn(GameCanvas canvas) {
    for (int i = 0; i < 2000 && !(canvas.state == 0 && canvas.animTimer == 0 && canvas.actionPending == 0); i++) {
      GameHarness.frames(canvas, 1);
      if (canvas.actionPending != 0 && i % 10 == 0) {
        canvas.keyPressed(FIRE);
      }
    }
  }

  @Test
  public void everyEncounterShowsItsDialogAndOneStartsTheBattle() throws Exception {
    Object[][] encounters = {
      {21, 0, "遇到普通商船"}, {39, 5, "遇到悬赏艇"}, {42, 7, "3艘海贼艇袭击"}, {44, 11, "遇到银河特警"},
      {72, 35, "赏金猎人"}, {73, 22, "稀普洛3个"}, {74, 17, "伊斯顿3个"},
    };
    for (Object[] encounter : encounters) {
      GameCanvas canvas = GameHarness.shipScreen();
      // The encounter the arrival's roll would pick.
      canvas.actionPending = (Integer) encounter[0];
      canvas.actionCode = (byte) (int) (Integer) encounter[1];
      assertTrue(encounter[2].toString(), GameHarness.frames(canvas, 1).shows(encounter[2].toString()));
      // With this seed the police's first ship starts within reach of the flagship.
      canvas.random = new Random(3);
      GameHarness.keys(canvas, KEY_1);
      assertEquals(6, canvas.screenState);
      untilPlayersTurn(canvas);
      assertEquals(encounter[2].toString(), 6, canvas.screenState);
      assertEquals(0, canvas.state);
    }
  }

  @Test
  public void twoBypassesOrAfterDialog45StartsTheBattle() throws Exception {
    GameCanvas canvas = GameHarness.shipScreen();
    canvas.actionPending = 21;
    GameHarness.keys(canvas, KEY_2);
    assertEquals(0, canvas.actionPending);
    // Pirates, with a roll of 35 against the 60 a new captain needs to slip away.
    canvas.actionPending = 42;
    canvas.actionCode = 5;
    canvas.random = new Random(0);
    GameHarness.keys(canvas, KEY_2);
    assertEquals(0, canvas.actionPending);
    assertEquals(3, canvas.screenState);
    // Police, with a roll of 75.
    canvas.actionPending = 44;
    canvas.actionCode = 10;
    canvas.random = new Random(1);
    GameHarness.TextGraphics g = GameHarness.keys(canvas, KEY_2);
    assertEquals(45, canvas.actionPending);
    assertTrue(g.shows("躲避失败！！进入紧急战斗状态"));
    GameHarness.keys(canvas, FIRE);
    assertEquals(6, canvas.screenState);
  }
}
