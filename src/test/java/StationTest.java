/*
 * Plays a space station's five tabs (leaving, trade, parts, repair and refuel, talk) and the end
 * of the game, asserting on the canvas's fields and the text it draws. A station is entered from
 * the star map by picking the current area, and station() leaves each test on the station's tab 0
 * with its welcome closed. Prices are checked by worked amounts of gold: 5 a hull point, 20 a unit
 * of fuel and 50 a unit of helium. The last test plays round 100 to the two ending texts and back
 * to the title.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The space stations' tabs and the endings, played from the ship screen on 地球. */
public class StationTest {
  static final int DOWN = -2;
  static final int LEFT = -3;
  static final int RIGHT = -4;
  static final int FIRE = -5;
  static final int SOFT_RIGHT = -7;
  static final int KEY_NUM1 = 49;
  static final int KEY_NUM2 = 50;
  static final int KEY_6 = 54;
  static final int STAR = 42;

  /** From the area menu shown after shipScreen, back to the ship screen's tab 0. */
  static void tabZero(GameCanvas canvas) {
    // The right soft key closes the area menu; after one frame two LEFT presses reach tab 0.
    GameHarness.keys(canvas, SOFT_RIGHT);
    GameHarness.frames(canvas, 1);
    GameHarness.keys(canvas, LEFT, LEFT);
  }

  /** Enters the station of the current area and closes its welcome, on the station's tab 0. */
  static GameCanvas station(GameCanvas canvas) {
    tabZero(canvas);
    // The first FIRE opens the star map and the second picks the current area, the top row, which
    // enters its station.
    GameHarness.keys(canvas, FIRE, FIRE);
    // Ten frames play the station's reveal (state 5) before its welcome is closed.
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
      // RIGHT wraps round the five tabs: 1, 2, 3, 4, then 0.
      assertEquals(tab % 5, canvas.state);
    }
    GameHarness.keys(canvas, LEFT);
    assertEquals(4, canvas.state);
    GameHarness.keys(canvas, KEY_6);
    assertEquals("the keypad's 6 is right as well", 0, canvas.state);
    // FIRE on tab 0 leaves the station for the ship screen.
    GameHarness.keys(canvas, FIRE);
    assertEquals(3, canvas.screenState);
  }

  @Test
  public void repairAndRefuelChargeTheirPrices() throws Exception {
    GameCanvas canvas = station(GameHarness.shipScreen());
    // Hull and fuel spent, as after a battle and some travel.
    canvas.hullPoints = canvas.maxHullPoints - 500;
    canvas.fuelLeft = 40;
    int gold = canvas.gold;
    // Two LEFT presses wrap from tab 0 to tab 3, repair and refuel. The prices are 500 points × 5
    // = 2500 and 60 units × 20 = 1200.
    GameHarness.TextGraphics g = GameHarness.keys(canvas, LEFT, LEFT, FIRE);
    assertEquals(28, canvas.actionPending);
    assertTrue(g.toString(), g.shows("(2500 $)") && g.shows("(1200 $)"));
    GameHarness.keys(canvas, KEY_NUM1);
    assertEquals(29, canvas.actionPending);
    assertEquals(canvas.maxHullPoints, canvas.hullPoints);
    assertEquals(gold - 2500, canvas.gold);
    // The two FIREs close dialog 29 and open the choice again; KEY_NUM2 refuels to the tank's 100.
    GameHarness.keys(canvas, FIRE, FIRE, KEY_NUM2);
    assertEquals(78, canvas.actionPending);
    assertEquals(100, canvas.fuelLeft);
    assertEquals(gold - 3700, canvas.gold);
  }

  @Test
  public void tooLittleGoldRepairsAndRefuelsOnlyPart() throws Exception {
    GameCanvas canvas = station(GameHarness.shipScreen());
    // Hull and fuel spent, and 600 gold left.
    canvas.hullPoints = 500;
    canvas.fuelLeft = 40;
    canvas.gold = 600;
    GameHarness.keys(canvas, LEFT, LEFT, FIRE, KEY_NUM2);
    assertEquals(36, canvas.actionPending);
    // 600 / 20 = 30 units, so the tank goes from 40 to 70 and every coin is spent; dialog 36
    // reports the shortfall.
    assertEquals("600 gold at 20 a unit of fuel", 70, canvas.fuelLeft);
    assertEquals(500, canvas.hullPoints);
    assertEquals(0, canvas.gold);
    canvas.gold = 600;
    GameHarness.keys(canvas, FIRE, FIRE, KEY_NUM1);
    assertEquals(36, canvas.actionPending);
    assertEquals("at 5 a point, as the full repair", 500 + 600 / 5, canvas.hullPoints);
    assertEquals(0, canvas.gold);
  }

  @Test
  public void sellingCargoPaysItsPriceAndMovesTheReputation() throws Exception {
    GameCanvas canvas = station(GameHarness.shipScreen());
    // 500 t of helium in the hold, the yield of many mining trips.
    canvas.inventory[0] = 5000;
    int gold = canvas.gold;
    // Tab 1 trades. The list shows helium's count and the current rank.
    GameHarness.TextGraphics g = GameHarness.keys(canvas, RIGHT, FIRE);
    assertTrue(g.toString(), g.shows("氦石") && g.shows("*5000") && g.shows("银河无赖"));
    GameHarness.keys(canvas, FIRE);
    assertEquals(31, canvas.actionPending);
    // Two '*' presses set the whole 5000; 5000 × 50 = 250000.
    assertTrue(GameHarness.keys(canvas, STAR, STAR).shows("250000"));
    g = GameHarness.keys(canvas, FIRE);
    assertEquals(33, canvas.actionPending);
    assertTrue(g.shows("贩卖完毕"));
    assertEquals(gold + 5000 * 50, canvas.gold);
    assertEquals(0, canvas.inventory[0]);
    // Goodwill rises by the units sold ÷ 100, and 50 is enough for the next rank.
    assertEquals(50, canvas.goodwill);
    assertTrue(GameHarness.keys(canvas, FIRE).shows("银河小虾"));
  }

  @Test
  public void buyingArmourTakesItsPriceAndRaisesTheDefence() throws Exception {
    GameCanvas canvas = station(GameHarness.shipScreen());
    int gold = canvas.gold;
    int defence = canvas.defense;
    // Tab 2 sells parts; four DOWN presses reach the fifth row, steel armour at 10000.
    GameHarness.TextGraphics g = GameHarness.keys(canvas, RIGHT, RIGHT, FIRE, DOWN, DOWN, DOWN, DOWN);
    assertTrue(g.toString(), g.shows("提炼钢装甲") && g.shows("10000"));
    // FIRE picks it, and RIGHT raises the count to one (dialog 32).
    GameHarness.keys(canvas, FIRE, RIGHT);
    assertEquals(32, canvas.actionPending);
    g = GameHarness.keys(canvas, FIRE);
    assertEquals(34, canvas.actionPending);
    assertTrue(g.shows("购入完毕"));
    assertEquals(gold - 10000, canvas.gold);
    assertEquals(1, canvas.inventory[17]);
    // FIRE closes the receipt and SOFT_RIGHT the list; two LEFT presses wrap back to tab 0, and
    // FIRE leaves. By then the armour's +2 is in the defence.
    GameHarness.keys(canvas, FIRE, SOFT_RIGHT, LEFT, LEFT, FIRE);
    assertEquals(3, canvas.screenState);
    assertEquals(defence + 2, canvas.defense);
  }

  static boolean showsATip(GameHarness.TextGraphics g) {
    return g.shows("只有进入空间港后") || g.shows("宇宙中有很多的海盗") || g.shows("物价会随时波动")
        || g.shows("定期入港补充时");
  }

  @Test
  public void stationTalkShowsATipAndGivesTheMedalOnce() throws Exception {
    GameCanvas canvas = GameHarness.shipScreen();
    // The rescue at 勒阿 that earns the medal is done.
    canvas.storyStages[3] = 8;
    station(canvas);
    // LEFT wraps to tab 4, talk; its first FIRE shows one of the tips.
    GameHarness.TextGraphics g = GameHarness.keys(canvas, LEFT, FIRE);
    assertTrue(g.toString(), showsATip(g));
    g = GameHarness.keys(canvas, FIRE);
    assertEquals(64, canvas.actionPending);
    assertTrue(g.shows("勒阿的勋章"));
    // Closing dialog 64 gives the medal, item slot 27.
    GameHarness.keys(canvas, FIRE);
    assertEquals(1, canvas.inventory[27]);
    assertTrue(showsATip(GameHarness.keys(canvas, FIRE)));
    GameHarness.keys(canvas, FIRE);
    assertEquals(0, canvas.actionPending);
    // A second talk shows a tip only, so the medal is given once.
    assertEquals(1, canvas.inventory[27]);
  }

  /** Lines of an ending text: 30 bytes (ten CJK characters) each. */
  static int linesOf(int text) throws Exception {
    return GameCanvas.class.getResourceAsStream("/txt/" + text + ".txt").available() / 30;
  }

  @Test
  public void theHundredthRoundEndsWithTheRanksEndingThenTheTitle() throws Exception {
    GameCanvas canvas = GameHarness.shipScreen();
    // 99 rounds played; the seed brings a bounty ship, passed by, on the way to 月球.
    canvas.roundNumber = 100;
    canvas.random = new java.util.Random(2);
    tabZero(canvas);
    // FIRE opens the star map, DOWN picks the Moon, and FIRE starts the warp; the wait ends when
    // the arrival's dialog opens.
    GameHarness.keys(canvas, FIRE, DOWN, FIRE);
    for (int i = 0; i < 600 && canvas.actionPending == 0; i++) {
      GameHarness.frames(canvas, 1);
    }
    assertEquals(39, canvas.actionPending);
    GameHarness.keys(canvas, KEY_NUM2);
    GameHarness.frames(canvas, 10);
    // The 100th round's mining trip: one craft out, called back at once with '*'.
    GameHarness.keys(canvas, RIGHT, FIRE, FIRE, KEY_NUM1);
    for (int i = 0; i < 300 && !(canvas.screenState == 7 && canvas.state == 2); i++) {
      GameHarness.frames(canvas, 1);
    }
    GameHarness.keys(canvas, STAR);
    for (int i = 0; i < 300 && canvas.actionPending != 6; i++) {
      GameHarness.frames(canvas, 1);
    }
    // Closing the trip's result ends round 100, and screenState 11 shows the first ending text,
    // number 33.
    GameHarness.keys(canvas, FIRE);
    assertEquals(11, canvas.screenState);
    assertEquals(linesOf(33), GameHarness.lines(canvas));
    // counter stays 0 while the first text runs; one frame after it changes, the rank's ending,
    // text 34, is shown with the reputation's title.
    for (int i = 0; i < 2000 && canvas.counter == 0; i++) {
      GameHarness.frames(canvas, 1);
    }
    GameHarness.frames(canvas, 1);
    assertEquals("银河无赖", canvas.fameText);
    assertEquals(linesOf(34), GameHarness.lines(canvas));
    for (int i = 0; i < 2000 && canvas.screenState == 11; i++) {
      GameHarness.frames(canvas, 1);
    }
    // Once the ending screen ends, screenState 0 is the title.
    assertEquals(0, canvas.screenState);
  }
}
