/*
 * Plays the ship screen through GameHarness: each test drives a GameCanvas with key presses and
 * frames, then checks its public fields and the text a frame draws. The helpers share one pattern:
 * reach a ship tab, press keys, then run frames until screenState, state or actionPending reaches
 * the value the next step needs. Every wait loop is capped, so a stuck game fails an assertion
 * instead of hanging. Rolls are made repeatable by replacing canvas.random just before the key
 * that starts the rolling step. Mining, probes, robots and smelting need a minable area, so those
 * tests start from atTheMoon rather than the Earth's station.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Random;

import org.junit.Test;

/** The ship screen's jobs, each played from the ship screen of a new game. */
public class ShipTest {
  /**
   * Negative values are the game keys' codes as keyPressed receives them; the positive ones are
   * the character codes of '1' (49), '2' (50) and '*' (42).
   */
  static final int UP = -1;
  static final int DOWN = -2;
  static final int LEFT = -3;
  static final int FIRE = -5;
  static final int SOFT_RIGHT = -7;
  static final int KEY_NUM1 = 49;
  static final int KEY_NUM2 = 50;
  static final int STAR = 42;

  /** Closes the open ship menu or page and moves to the given tab, 0 to 3. */
  static GameHarness.TextGraphics tab(GameCanvas canvas, int tab) {
    // States 0 to 3 are the tabs, and anything higher is a menu or page. Each is closed with the
    // right soft key and given ten frames to go; eight tries is the limit before the test fails.
    for (int i = 0; canvas.state > 3; i++) {
      assertTrue("no way back to the ship's tabs", i < 8);
      GameHarness.keys(canvas, SOFT_RIGHT);
      GameHarness.frames(canvas, 10);
    }
    // LEFT moves one tab per press. Eight presses allow two full turns round the four tabs, so any
    // target is reached from any tab.
    for (int i = 0; canvas.state != tab; i++) {
      assertTrue("not on the ship's tabs", i < 8);
      GameHarness.keys(canvas, LEFT);
    }
    // One frame is run so the returned graphics show the chosen tab as drawn.
    return GameHarness.frames(canvas, 1);
  }

  /**
   * Picks the area `down` rows below the current one on the star map and plays the warp, with
   * the roll seeded as the warp starts: the seeds used here make a new game's ship meet a
   * merchant on arrival.
   */
  static void travel(GameCanvas canvas, int down, long seed) {
    // Tab 0 is the star map; FIRE opens its list of areas in order, starting with the Earth on the
    // top row.
    tab(canvas, 0);
    GameHarness.keys(canvas, FIRE);
    for (int i = 0; i < down; i++) {
      GameHarness.keys(canvas, DOWN);
    }
    // The seed is set after the list is open, so only the warp's own rolls and the arrival that
    // follows it use the seeded sequence.
    canvas.random = new Random(seed);
    GameHarness.keys(canvas, FIRE);
    travelEnds(canvas);
  }

  static void travelEnds(GameCanvas canvas) {
    // screenState 10 is the warp. The ten frames after it let the arrival and its first dialog
    // settle.
    for (int i = 0; i < 400 && canvas.screenState == 10; i++) {
      GameHarness.frames(canvas, 1);
    }
    GameHarness.frames(canvas, 10);
  }

  /** A new game's ship, moved to the Moon past the merchant it meets there. */
  static GameCanvas atTheMoon() throws Exception {
    GameCanvas canvas = GameHarness.shipScreen();
    // One row below the Earth is the Moon. Seed 0 makes the arrival's roll a merchant, dialog 21.
    travel(canvas, 1, 0);
    assertEquals(21, canvas.actionPending);
    // KEY_NUM2 passes the merchant by, with no roll; KEY_NUM1 would start a battle.
    GameHarness.keys(canvas, KEY_NUM2);
    return canvas;
  }

  /**
   * Sends one craft from tab 1 and recalls it at once with '*': one round passes, with its rolls
   * seeded.
   */
  static GameHarness.TextGraphics mineAndRecall(GameCanvas canvas, long seed) {
    launchOne(canvas);
    recall(canvas);
    // Dialog 6 is the trip's result. Closing it ends the round, so the seed set next drives that
    // round's rolls (probes, robots, smelting).
    assertEquals(6, canvas.actionPending);
    canvas.random = new Random(seed);
    GameHarness.keys(canvas, FIRE);
    return GameHarness.frames(canvas, 20);
  }

  /** Sends one craft from tab 1 and plays the launch until the mining trip runs. */
  static void launchOne(GameCanvas canvas) {
    tab(canvas, 1);
    // The first FIRE opens the craft count (dialog 3) and the second accepts one craft (dialog 4).
    // KEY_NUM1 pays 500 gold and starts the launch.
    GameHarness.keys(canvas, FIRE, FIRE, KEY_NUM1);
    untilMining(canvas);
  }

  /** Recalls the craft with '*' and plays on until the trip's result dialog opens. */
  static void recall(GameCanvas canvas) {
    GameHarness.keys(canvas, STAR);
    // Up to 100 frames are given for the craft to return and the result dialog to open.
    for (int i = 0; i < 100 && canvas.actionPending == 0; i++) {
      GameHarness.frames(canvas, 1);
    }
  }

  /** Plays the launch until the mining trip runs. */
  static void untilMining(GameCanvas canvas) {
    // The trip runs while screenState is 7 and state is 2; state 4 is the craft out of fuel, as
    // craftOutOfFuelAreLost waits for.
    for (int i = 0; i < 400 && (canvas.screenState != 7 || canvas.state != 2); i++) {
      GameHarness.frames(canvas, 1);
    }
  }

  @Test
  public void starMapListsAreasAndTravelSpendsFuel() throws Exception {
    GameCanvas canvas = GameHarness.shipScreen();
    tab(canvas, 0);
    GameHarness.TextGraphics g = GameHarness.keys(canvas, FIRE);
    // A new game knows four areas, and the list ends with the prompt to enter the current area's
    // station.
    for (String area : new String[] {"地球", "月球", "水星", "金星", "选择入行"}) {
      assertTrue(area, g.shows(area));
    }
    // The Moon's row shows its helium reserve. The row below it is Mercury, not yet developed, so
    // its reserve text says it can't be known.
    assertTrue(GameHarness.keys(canvas, DOWN).shows("氦石埋藏量:100吨"));
    assertTrue(GameHarness.keys(canvas, DOWN).shows("未开发，无法确定"));
    GameHarness.keys(canvas, UP);
    int fuel = canvas.fuelLeft;
    // keyPressed is called without a frame, so the checks below see the warp begin and its one
    // unit of fuel (one row's distance) spent at the key press itself.
    canvas.keyPressed(FIRE);
    assertEquals(10, canvas.screenState);
    assertEquals(fuel - 1, canvas.fuelLeft);
    boolean banner = false;
    for (int i = 0; i < 400 && canvas.screenState == 10; i++) {
      // The banner shows only for part of the warp, so any frame that shows it counts.
      banner |= GameHarness.frames(canvas, 1).shows("月球");
    }
    assertTrue("the area's banner", banner);
    // Back on the ship screen (3) at area 1, the Moon.
    assertEquals(3, canvas.screenState);
    assertEquals(1, canvas.areaIndex);
    GameHarness.frames(canvas, 10);
    assertTrue("an encounter is met", canvas.actionPending != 0);
  }

  @Test
  public void travelRefusedOutOfFuelOutOfReachAndOverloaded() throws Exception {
    GameCanvas canvas = GameHarness.shipScreen();
    // An empty tank, at the Earth's station.
    canvas.fuelLeft = 0;
    // With an empty tank the warp is refused at once with dialog 10, whatever the seed.
    travel(canvas, 1, 7);
    assertEquals(10, canvas.actionPending);
    assertTrue(GameHarness.frames(canvas, 1).shows("燃料不足！！"));
    GameHarness.keys(canvas, FIRE);

    // Ten known areas stand for several exploration trips.
    canvas.knownAreaCount = 10;
    // One unit of fuel left: enough for the Moon, reached with an empty tank.
    canvas.fuelLeft = 1;
    // Six rows down is an area too far for one trip, so dialog 75 refuses it before any fuel is
    // spent; the tank still holds its one unit for the next warp.
    travel(canvas, 6, 7);
    assertEquals(75, canvas.actionPending);
    assertTrue(GameHarness.frames(canvas, 1).shows("超出一回最大航程"));
    GameHarness.keys(canvas, FIRE);
    // The Moon costs the last unit: the warp is made and arrives with dialog 76 and an empty tank.
    travel(canvas, 1, 7);
    assertEquals(0, canvas.fuelLeft);
    assertEquals(76, canvas.actionPending);
    assertTrue(GameHarness.frames(canvas, 1).shows("燃料耗尽"));
    assertEquals(1, canvas.areaIndex);
    // Towed to the Earth's station.
    canvas.random = new Random(7);
    // FIRE on dialog 76 starts the tow to the Earth; travelEnds waits out that warp too.
    GameHarness.keys(canvas, FIRE);
    travelEnds(canvas);
    assertEquals(0, canvas.areaIndex);
    // Still empty: the station's arrival says so too, and FIRE only closes it there.
    assertEquals(76, canvas.actionPending);
    GameHarness.keys(canvas, FIRE);
    assertEquals(0, canvas.actionPending);

    // An overfull hold: 2000 tons of helium.
    canvas.inventory[0] = 20000;
    tab(canvas, 0);
    GameHarness.keys(canvas, FIRE);
    // The overload check runs on FIRE before the star map opens, so dialog 8 shows while the ship
    // stays on tab 0.
    assertEquals(8, canvas.actionPending);
    assertEquals(0, canvas.state);
  }

  /** Plays frames, closing the battle's messages, until the player's first turn. */
  static void untilPlayersTurn(GameCanvas canvas) {
    // The player's turn is state 0 with no status timer and no dialog. Dialogs are closed on every
    // tenth frame only, so each is drawn before FIRE closes it.
    for (int i = 0; i < 2000 && !(canvas.state == 0 && canvas.taskStatusTimer == 0 && canvas.actionPending == 0); i++) {
      GameHarness.frames(canvas, 1);
      if (canvas.actionPending != 0 && i % 10 == 0) {
        canvas.keyPressed(FIRE);
      }
    }
  }

  @Test
  public void anArrivalEventShowsItsDialogAndLossWithNoEncounterOverIt() throws Exception {
    GameCanvas canvas = GameHarness.shipScreen();
    // Precondition: the Moon is a collision danger area (event type 7, as area 9 is); seed 0 rolls
    // the event on arrival.
    canvas.areaEvents[1] = 7;
    int hull = canvas.hullPoints;
    travel(canvas, 1, 0);
    assertEquals(18, canvas.actionPending);
    // The event's damage is taken as the dialog opens, before FIRE closes it.
    assertTrue(GameHarness.frames(canvas, 1).shows("与宇宙垃圾发生碰撞，受损50"));
    assertEquals(hull - 50, canvas.hullPoints);
    GameHarness.keys(canvas, FIRE);
    // Twenty frames after the event's dialog closes, no encounter dialog has opened and the ship
    // screen is still shown.
    GameHarness.frames(canvas, 20);
    assertEquals(0, canvas.actionPending);
    assertEquals(3, canvas.screenState);
  }

  @Test
  public void probesWithEveryAreaFoundAreRefusedWithDialog83() throws Exception {
    GameCanvas canvas = GameHarness.shipScreen();
    // Precondition: the probes have found every area there is.
    canvas.knownAreaCount = 49;
    int probes = canvas.inventory[23];
    // Menu entry 1 sends probes; with all 49 areas known it opens dialog 83 instead.
    assertTrue(menu(canvas, 1).shows("已经无法探索到新区域了"));
    assertEquals(83, canvas.actionPending);
    GameHarness.keys(canvas, FIRE);
    assertEquals(0, canvas.actionPending);
    // The refusal spends no probe (slot 23) and starts no exploration rounds.
    assertEquals(probes, canvas.inventory[23]);
    assertEquals(0, canvas.exploreRoundsLeft);
  }

  @Test
  public void everyEncounterShowsItsDialogAndOneStartsTheBattle() throws Exception {
    // Each row is {dialog number, encounterCode, text that dialog shows}.
    Object[][] encounters = {
      {21, 0, "遇到普通商船"}, {39, 5, "遇到悬赏艇"}, {42, 7, "3艘海贼艇袭击"}, {44, 11, "遇到银河特警"},
      {72, 35, "赏金猎人"}, {73, 22, "稀普洛3个"}, {74, 17, "伊斯顿3个"},
    };
    for (Object[] encounter : encounters) {
      GameCanvas canvas = GameHarness.shipScreen();
      // The encounter the arrival's roll would pick.
      canvas.actionPending = (Integer) encounter[0];
      // The array holds Integers, so the code is unboxed to int before it is narrowed to byte.
      canvas.encounterCode = (byte) (int) (Integer) encounter[1];
      assertTrue(encounter[2].toString(), GameHarness.frames(canvas, 1).shows(encounter[2].toString()));
      // With this seed the police's first ship starts within reach of the flagship.
      canvas.random = new Random(3);
      // KEY_NUM1 fights: every encounter here goes straight to the battle screen, 6.
      GameHarness.keys(canvas, KEY_NUM1);
      assertEquals(6, canvas.screenState);
      untilPlayersTurn(canvas);
      // Each battle is still running at the player's first turn, so none ends during the opening
      // moves.
      assertEquals(encounter[2].toString(), 6, canvas.screenState);
      assertEquals(0, canvas.state);
    }
  }

  @Test
  public void twoBypassesOrAfterDialog45StartsTheBattle() throws Exception {
    GameCanvas canvas = GameHarness.shipScreen();
    canvas.actionPending = 21;
    // A merchant is passed with no roll at all.
    GameHarness.keys(canvas, KEY_NUM2);
    assertEquals(0, canvas.actionPending);
    // Pirates, with a roll of 35 against the 60 a new captain needs to slip away.
    canvas.actionPending = 42;
    canvas.encounterCode = 5;
    canvas.random = new Random(0);
    GameHarness.keys(canvas, KEY_NUM2);
    // The pirates' roll of 35 is under the 60 needed, so the bypass works and the ship screen
    // stays.
    assertEquals(0, canvas.actionPending);
    assertEquals(3, canvas.screenState);
    // Police, with a roll of 75.
    canvas.actionPending = 44;
    canvas.encounterCode = 10;
    canvas.random = new Random(1);
    GameHarness.TextGraphics g = GameHarness.keys(canvas, KEY_NUM2);
    // The police's 75 is over it, so dialog 45 opens, and FIRE closing it enters the battle.
    assertEquals(45, canvas.actionPending);
    assertTrue(g.shows("躲避失败！！进入紧急战斗状态"));
    GameHarness.keys(canvas, FIRE);
    assertEquals(6, canvas.screenState);
  }

  @Test
  public void miningTripCatchesOresAndBringsThemHome() throws Exception {
    GameCanvas canvas = atTheMoon();
    tab(canvas, 1);
    GameHarness.TextGraphics g = GameHarness.keys(canvas, FIRE);
    assertEquals(3, canvas.actionPending);
    assertTrue(g.shows("选择出艇数"));
    // -4 is the right key. Four presses raise the count from 1 to 5, and 5 × 500 gives the $2500
    // fee.
    g = GameHarness.keys(canvas, -4, -4, -4, -4, FIRE);
    assertEquals(4, canvas.actionPending);
    assertTrue(g.shows("派出5艘艇") && g.shows("费用:$2500"));
    int gold = canvas.gold;
    GameHarness.keys(canvas, KEY_NUM1);
    assertEquals(gold - 2500, canvas.gold);
    assertEquals(10, canvas.screenState);
    untilMining(canvas);
    GameHarness.keys(canvas, UP);
    // vars[1] is the arm's turn step: UP flips its sign, and DOWN then doubles it from -1 to -2.
    assertEquals("up reverses the arm's turn", -1, canvas.vars[1]);
    GameHarness.keys(canvas, DOWN);
    assertEquals("down doubles its speed", -2, canvas.vars[1]);
    recall(canvas);
    assertEquals("recalled", 6, canvas.actionPending);
    GameHarness.keys(canvas, FIRE);

    // A second trip, its objects seeded; the first trip's end reset the frame count they follow.
    tab(canvas, 1);
    GameHarness.keys(canvas, FIRE, -4, -4, -4, -4, FIRE);
    // The seed is set after the craft count is chosen and before KEY_NUM1, so it drives the launch
    // and the objects the trip brings.
    canvas.random = new Random(4);
    GameHarness.keys(canvas, KEY_NUM1);
    untilMining(canvas);
    // Shots until a ton of helium is caught; a lucky or unlucky find (dialog 35) is closed.
    for (int i = 0; i < 1000 && canvas.minedOre[0] < 10 && canvas.state == 2; i++) {
      if (canvas.actionPending != 0) {
        canvas.keyPressed(FIRE);
      } else if (canvas.vars[0] == 0) {
        canvas.keyPressed(FIRE);
        assertEquals("FIRE sends the arm out", 1, canvas.vars[0]);
      }
      GameHarness.frames(canvas, 1);
    }
    int helium = canvas.minedOre[0];
    assertTrue(helium >= 10);
    // The panel shows whole tons, so a catch of 17 tenths shows as 1.
    assertTrue(GameHarness.frames(canvas, 1).shows("氦石：" + helium / 10));
    recall(canvas);
    assertEquals(6, canvas.actionPending);
    assertTrue(GameHarness.frames(canvas, 1).shows("返航成功！本次获得：氦石：" + helium / 10 + "吨"));
    int[] before = canvas.inventory.clone();
    int reserve = canvas.heliumReserves[1];
    GameHarness.keys(canvas, FIRE);
    // The four ores fill inventory slots 0 to 3, and the caught amounts are added as they are,
    // with no scaling.
    for (int i = 0; i < 4; i++) {
      assertEquals(before[i] + canvas.minedOre[i], canvas.inventory[i]);
    }
    // The Moon's reserve drops by whole tons only: with 17 tenths caught, by 1.
    assertEquals(reserve - helium / 10, canvas.heliumReserves[1]);
    assertEquals(3, canvas.screenState);
  }

  @Test
  public void anObjectThatHitsTheMiningShipExplodesAndTakesItsDamageFromTheTrip() throws Exception {
    GameCanvas canvas = atTheMoon();
    launchOne(canvas);
    // Precondition: a drifting object of strength 5 that reaches the ship's hit box next frame.
    canvas.objectType[0] = 1;
    // Starting one pixel left of the centre and moving one pixel right each frame, the object
    // reaches the ship's hit box on the next frame.
    canvas.objectX[0] = canvas.centerX - 1;
    canvas.objectY[0] = 114;
    canvas.objectVelX[0] = 1;
    canvas.objectVelY[0] = 0;
    canvas.objectWidth[0] = 20;
    canvas.objectHeight[0] = 20;
    canvas.objectMass[0] = 5;
    // The craft's fuel is the sum of both gauges, so the check doesn't depend on which gauge the
    // damage comes from.
    int left = canvas.fuelGauges[0] + canvas.fuelGauges[1];
    GameHarness.TextGraphics g = GameHarness.frames(canvas, 1);
    // Type 0 marks the object slot as empty after the hit.
    assertEquals(0, canvas.objectType[0]);
    // Twice the strength, and at most the one unit that drains this frame.
    int lost = left - canvas.fuelGauges[0] - canvas.fuelGauges[1];
    // The hit costs 2 × 5 = 10. The frame's own drain may take one unit more, so 10 or 11 are both
    // allowed.
    assertTrue("lost " + lost, lost == 10 || lost == 11);
    // Image 4 is the explosion drawn where the object hit.
    assertTrue("the explosion is drawn", g.images.contains(GameHarness.image(4)));
  }

  @Test
  public void theTripResultsSecondPageIsReadWithDownAndUpGoesBack() throws Exception {
    GameCanvas canvas = atTheMoon();
    launchOne(canvas);
    // Precondition: the arm has caught some of each ore.
    canvas.minedOre[1] = 3;
    canvas.minedOre[2] = 4;
    canvas.minedOre[3] = 2;
    recall(canvas);
    assertEquals(6, canvas.actionPending);
    GameHarness.TextGraphics g = GameHarness.frames(canvas, 1);
    // These ores are shown as they are, 3 showing as 3 tons, unlike helium, which is divided by
    // ten. Moon rock's row belongs to the second page.
    assertTrue(g.shows("钛石：3吨") && !g.shows("月石：4吨"));
    // Two DOWN presses reach the second page, which holds moon rock and meteorites but not
    // titanium.
    g = GameHarness.keys(canvas, DOWN, DOWN);
    assertTrue(g.shows("月石：4吨陨石：2个") && !g.shows("钛石：3吨"));
    assertTrue(GameHarness.keys(canvas, UP).shows("返航成功！"));
    int[] before = canvas.inventory.clone();
    GameHarness.keys(canvas, FIRE);
    assertEquals(before[1] + 3, canvas.inventory[1]);
    assertEquals(before[2] + 4, canvas.inventory[2]);
    assertEquals(before[3] + 2, canvas.inventory[3]);
  }

  @Test
  public void craftOutOfFuelAreLost() throws Exception {
    GameCanvas canvas = atTheMoon();
    tab(canvas, 1);
    GameHarness.keys(canvas, FIRE, FIRE, KEY_NUM1);
    // Up to 2000 frames let the single craft burn its fuel with no recall, until state 4.
    for (int i = 0; i < 2000 && (canvas.screenState != 7 || canvas.state != 4); i++) {
      GameHarness.frames(canvas, 1);
    }
    assertTrue(GameHarness.frames(canvas, 1).shows("没燃料了！"));
    for (int i = 0; i < 100 && canvas.actionPending == 0; i++) {
      GameHarness.frames(canvas, 1);
    }
    assertEquals(5, canvas.actionPending);
    assertTrue(GameHarness.frames(canvas, 1).shows("因燃料耗尽1艘小型艇返航失败"));
    // Slot 14 counts the small craft; one is lost once the dialog is closed.
    int craft = canvas.inventory[14];
    GameHarness.keys(canvas, FIRE);
    assertEquals(craft - 1, canvas.inventory[14]);
    assertEquals(3, canvas.screenState);
  }

  @Test
  public void miningRefusedWhereNotMinableOverloadedOrTooPoorAndWarnedWhenUsedUp() throws Exception {
    GameCanvas canvas = GameHarness.shipScreen();
    tab(canvas, 1);
    // The Earth's area is not minable, so FIRE on tab 1 opens dialog 40 instead of the craft
    // count.
    GameHarness.TextGraphics g = GameHarness.keys(canvas, FIRE);
    assertEquals(40, canvas.actionPending);
    assertTrue(g.shows("此地域不属于采集区域，或未开发区域"));
    GameHarness.keys(canvas, FIRE);
    travel(canvas, 1, 0);
    GameHarness.keys(canvas, KEY_NUM2);

    // Too little gold for one craft.
    canvas.gold = 400;
    tab(canvas, 1);
    GameHarness.keys(canvas, FIRE, FIRE, KEY_NUM1);
    assertEquals(36, canvas.actionPending);
    assertEquals(400, canvas.gold);
    GameHarness.keys(canvas, FIRE);

    // The Moon's helium mined out: the other ores may still be taken.
    canvas.areaStatus[1] = 3;
    g = GameHarness.keys(canvas, FIRE);
    // The warning opens first (dialog 2), and FIRE then goes on to the craft count (dialog 3), so
    // the other ores may still be mined.
    assertEquals(2, canvas.actionPending);
    assertTrue(g.shows("氦石已被采集完毕"));
    GameHarness.keys(canvas, FIRE);
    assertEquals(3, canvas.actionPending);
    GameHarness.keys(canvas, SOFT_RIGHT);

    // An overfull hold: 2000 tons of helium.
    canvas.inventory[0] = 20000;
    // The overload check comes before the craft count, as it does on the star map.
    GameHarness.keys(canvas, FIRE);
    assertEquals(8, canvas.actionPending);
  }

  /** Opens the ship menu on tab 2 and picks its entry: 0 status to 4 save. */
  static GameHarness.TextGraphics menu(GameCanvas canvas, int entry) {
    tab(canvas, 2);
    GameHarness.keys(canvas, FIRE);
    // Ten frames let the menu finish opening before DOWN moves in it.
    GameHarness.frames(canvas, 10);
    for (int i = 0; i < entry; i++) {
      GameHarness.keys(canvas, DOWN);
    }
    return GameHarness.keys(canvas, FIRE);
  }

  @Test
  public void statusPagesShowTheShipAndAnItemIsDiscarded() throws Exception {
    GameCanvas canvas = GameHarness.shipScreen();
    GameHarness.TextGraphics g = menu(canvas, 0);
    // The status pages show the ship's current values, so the expected text is built from the same
    // fields.
    for (String s : new String[] {"所在:地球", "生命:" + canvas.hullPoints, "燃料:" + canvas.fuelLeft, "金币:" + canvas.gold, "载重:"}) {
      assertTrue(s, g.shows(s));
    }
    g = GameHarness.keys(canvas, DOWN);
    for (String s : new String[] {"技术级别:1", "战斗级别:" + canvas.battleLevel, "声望:银河无赖"}) {
      assertTrue(s, g.shows(s));
    }
    assertTrue(GameHarness.keys(canvas, DOWN).shows("已完成采集：0吨氦石"));
    // Two more pages bring the item list, which starts with the craft, the probes and the robots.
    g = GameHarness.keys(canvas, DOWN, DOWN);
    assertTrue(g.shows("*小型艇*") && g.shows("*无人探索机*") && g.shows("*开发机器人*"));
    g = GameHarness.keys(canvas, FIRE);
    int craft = canvas.inventory[14];
    assertTrue(g.shows("共有" + craft + "个"));
    // FIRE opens the discard count; two right presses set it to 2, which dialog 43 shows.
    g = GameHarness.keys(canvas, FIRE, -4, -4);
    assertEquals(43, canvas.actionPending);
    assertTrue(g.shows("小型艇" + craft + "中2丢弃"));
    g = GameHarness.keys(canvas, FIRE);
    assertEquals(46, canvas.actionPending);
    assertTrue(g.shows("丢弃了小型艇2个"));
    assertEquals(craft - 2, canvas.inventory[14]);
  }

  @Test
  public void probesFindANewAreaAfterTheirRounds() throws Exception {
    GameCanvas canvas = atTheMoon();
    GameHarness.TextGraphics g = menu(canvas, 1);
    // Dialog 49 asks how many probes to send and says the search takes one to three rounds.
    assertEquals(49, canvas.actionPending);
    assertTrue(g.shows("派遣探索机：") && g.shows("需要1-3回合"));
    // After UP and FIRE, one round is left to wait and slot 23 holds no probes: all the hold's
    // probes went.
    GameHarness.keys(canvas, UP, FIRE);
    assertEquals(1, canvas.exploreRoundsLeft);
    assertEquals(0, canvas.inventory[23]);
    // A roll that finds an area.
    mineAndRecall(canvas, 2);
    assertEquals(50, canvas.actionPending);
    assertTrue(GameHarness.frames(canvas, 1).shows("探索完成发现[木星]"));
    // Four known areas plus the new one.
    assertEquals(5, canvas.knownAreaCount);
    GameHarness.keys(canvas, FIRE);
    tab(canvas, 0);
    assertTrue(GameHarness.keys(canvas, FIRE).shows("木星"));
  }

  @Test
  public void robotsDevelopAnAreaForMining() throws Exception {
    GameCanvas canvas = atTheMoon();
    menu(canvas, 2);
    // State 13 is the list of areas the robots can develop; DOWN picks Mercury.
    assertEquals(13, canvas.state);
    GameHarness.TextGraphics g = GameHarness.keys(canvas, DOWN);
    assertTrue(g.shows("水星") && g.shows("可开发地域"));
    g = GameHarness.keys(canvas, FIRE);
    assertEquals(52, canvas.actionPending);
    assertTrue(g.shows("出动机器人") && g.shows("需要1-5回合"));
    // After UP and FIRE, one round is left, so the next round's end finishes the work.
    GameHarness.keys(canvas, UP, FIRE);
    assertEquals(1, canvas.developRoundsLeft);
    mineAndRecall(canvas, 0);
    assertEquals(53, canvas.actionPending);
    assertTrue(GameHarness.frames(canvas, 1).shows("水星开发完成！！可进行采集了"));
    // Status 2 is the value a developed area gets, the one that lets it be mined.
    assertEquals(2, canvas.areaStatus[2]);
  }

  @Test
  public void smeltingChargesItsFeeAndRaisesTheTechLevel() throws Exception {
    GameCanvas canvas = atTheMoon();
    // 840 tons of moon rock in the hold, from many mining trips.
    canvas.inventory[2] = 700;
    menu(canvas, 3);
    assertEquals(14, canvas.state);
    GameHarness.TextGraphics g = GameHarness.keys(canvas, DOWN, DOWN);
    assertTrue(g.shows("840 吨") && g.shows("提炼月石可以获取氦石"));
    GameHarness.keys(canvas, FIRE);
    assertEquals(57, canvas.actionPending);
    // Two '*' presses raise the amount to the whole 840 tons. The fee is 840 × 50 = 42000.
    g = GameHarness.keys(canvas, STAR, STAR);
    assertTrue(g.shows("从840吨中提炼840吨(提炼费 42000)"));
    int gold = canvas.gold;
    GameHarness.keys(canvas, FIRE);
    assertEquals(gold - 42000, canvas.gold);
    assertEquals(0, canvas.inventory[2]);
    // Smelting takes up to three rounds, each passed by one short trip, until dialog 66 opens.
    for (int trip = 0; trip < 3 && canvas.actionPending != 66; trip++) {
      mineAndRecall(canvas, 0);
    }
    assertEquals(66, canvas.actionPending);
    assertTrue(GameHarness.frames(canvas, 1).shows("提炼完成获得"));
    int helium = canvas.inventory[0];
    int refined = canvas.vars[5];
    GameHarness.keys(canvas, FIRE);
    // The refined amount, vars[5], is turned into helium units by × 10 / helium's item weight.
    assertEquals(helium + refined * 10 / canvas.itemWeights[0], canvas.inventory[0]);
    // Closing the result raises the tech level straight away, shown by dialog 69.
    assertEquals(69, canvas.actionPending);
    assertTrue(GameHarness.frames(canvas, 1).shows("技术能力提高LV 1->LV 2"));
    assertEquals(2, canvas.techLevel);
  }

  @Test
  public void smeltedTitaniumGivesSteelAndCompositeSteel() throws Exception {
    GameCanvas canvas = atTheMoon();
    // Tech level 6, from many smelting jobs, and 200 tons of titanium in the hold.
    canvas.techLevel = 6;
    canvas.inventory[1] = 400;
    menu(canvas, 3);
    GameHarness.TextGraphics g = GameHarness.keys(canvas, DOWN);
    assertTrue(g.shows("提炼钛金属可以获取提炼钢或复合钢"));
    // FIRE picks titanium, two '*' take it all, and FIRE confirms and pays.
    GameHarness.keys(canvas, FIRE, STAR, STAR, FIRE);
    for (int trip = 0; trip < 3 && canvas.actionPending != 65; trip++) {
      mineAndRecall(canvas, 0);
    }
    assertEquals(65, canvas.actionPending);
    assertTrue(GameHarness.frames(canvas, 1).shows("提炼完成分别获得提炼钢"));
    int[] before = canvas.inventory.clone();
    int steel = canvas.vars[5];
    int composite = canvas.vars[6];
    GameHarness.keys(canvas, FIRE);
    // vars[5] and vars[6] are the steel and composite steel made, each turned into units by its
    // own slot's weight (slots 5 and 9).
    assertEquals(before[5] + steel * 10 / canvas.itemWeights[5], canvas.inventory[5]);
    assertEquals(before[9] + composite * 10 / canvas.itemWeights[9], canvas.inventory[9]);
    assertEquals("no silicon", before[7], canvas.inventory[7]);
    // From tech level 10 meteorites smelt into K matter, and their help says so.
    canvas.techLevel = 10;
    canvas.inventory[3] = 100;
    // The meteorite help (fourth row) changes with the tech level, shown here at level 10.
    menu(canvas, 3);
    assertTrue(GameHarness.keys(canvas, DOWN, DOWN, DOWN).shows("从陨石中可以获取K物质"));
  }

  @Test
  public void saveAndLoadInGameAndContinueAfterARestart() throws Exception {
    GameCanvas canvas = atTheMoon();
    GameHarness.TextGraphics g = menu(canvas, 4);
    assertEquals(26, canvas.actionPending);
    // KEY_NUM1 saves and KEY_NUM2 loads, each confirmed by its own dialog (24 and 27).
    assertTrue(g.shows("存储游戏进度") && g.shows("1.存储  2.读取"));
    assertTrue(GameHarness.keys(canvas, KEY_NUM1).shows("成功存储游戏进度"));
    assertEquals(24, canvas.actionPending);
    GameHarness.keys(canvas, FIRE);
    int gold = canvas.gold;
    int round = canvas.roundNumber;
    // A trip after saving changes gold (one craft, 500) and the round, so a successful load can be
    // seen.
    mineAndRecall(canvas, 0);
    assertEquals(gold - 500, canvas.gold);
    assertEquals(round + 1, canvas.roundNumber);

    menu(canvas, 4);
    assertTrue(GameHarness.keys(canvas, KEY_NUM2).shows("成功读取游戏进度"));
    assertEquals(27, canvas.actionPending);
    assertEquals(gold, canvas.gold);
    assertEquals(round, canvas.roundNumber);

    // A fresh canvas at the main menu; DOWN then FIRE continues from the saved record, arriving on
    // the ship screen at the Moon.
    GameCanvas restarted = GameHarness.mainMenu();
    GameHarness.keys(restarted, DOWN, FIRE);
    assertEquals(3, restarted.screenState);
    assertEquals(1, restarted.areaIndex);
    assertEquals(gold, restarted.gold);
    assertEquals(round, restarted.roundNumber);
    assertTrue(GameHarness.frames(restarted, 20).shows("$" + gold));
  }

  /** Opens the pause menu with the right soft key and checks its four entries. */
  static void pause(GameCanvas canvas) {
    GameHarness.TextGraphics g = GameHarness.keys(canvas, SOFT_RIGHT);
    // pauseMenuState 1 marks the pause menu open.
    assertEquals(1, canvas.pauseMenuState);
    for (String entry : new String[] {"继续游戏", "设   置", "帮   助", "回主菜单"}) {
      assertTrue(entry, g.shows(entry));
    }
  }

  @Test
  public void pauseMenuOnTheShipInMiningAndInBattleAndBackToTheMainMenu() throws Exception {
    GameCanvas canvas = atTheMoon();
    tab(canvas, 0);
    pause(canvas);
    // FIRE on the first entry resumes and closes the menu.
    GameHarness.keys(canvas, FIRE);
    assertEquals(0, canvas.pauseMenuState);

    launchOne(canvas);
    pause(canvas);
    int fuel = canvas.fuelGauges[0];
    GameHarness.frames(canvas, 20);
    // While paused no frame drains the craft's fuel.
    assertEquals("the trip waits", fuel, canvas.fuelGauges[0]);
    GameHarness.keys(canvas, FIRE);
    assertEquals(0, canvas.pauseMenuState);
    recall(canvas);
    GameHarness.keys(canvas, FIRE);

    // A merchant met on the way.
    canvas.actionPending = 21;
    GameHarness.keys(canvas, KEY_NUM1);
    untilPlayersTurn(canvas);
    assertEquals(6, canvas.screenState);
    // These image slots are loaded for the battle; the return to the main menu must free them
    // again.
    int[] battleImages = {28, 65, 67, 68};
    for (int slot : battleImages) {
      assertTrue("image " + slot, ((Object[]) MenuTest.field(canvas, "images"))[slot] != null);
    }
    pause(canvas);
    // Three DOWN presses reach the fourth entry, whose confirmation is dialog 1.
    GameHarness.TextGraphics g = GameHarness.keys(canvas, DOWN, DOWN, DOWN, FIRE);
    assertEquals(1, canvas.actionPending);
    assertTrue(g.shows("结束游戏返回主菜单吗？"));
    GameHarness.keys(canvas, KEY_NUM1);
    // KEY_NUM1 confirms: screenState 1 is the main menu.
    assertEquals(1, canvas.screenState);
    assertTrue(GameHarness.frames(canvas, 1).shows("开始游戏"));
    for (int slot : battleImages) {
      assertEquals("image " + slot, null, ((Object[]) MenuTest.field(canvas, "images"))[slot]);
    }
  }
}
