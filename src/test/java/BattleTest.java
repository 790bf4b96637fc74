/*
 * Drives the tactical battle through GameHarness key presses and painted frames, and checks the
 * canvas's public fields after each step. Two helpers build the starting positions: tutorialBattle
 * reaches a battle from a new game, and encounterBattle travels from the ship screen until an
 * encounter is fought. Each test edits fields directly (energy, hit points, inventory, the random
 * generator) to set up its case, presses keys, then lets GameHarness.until run frames until a
 * given state returns with no dialog open. seen handles blinking text, and cursorToUnit moves the
 * cursor onto a unit.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Random;

import org.junit.Test;

/** The tactical battle, played in the new game's tutorial battle against one enemy ship. */
public class BattleTest {
  /**
   * Raw key codes as GameCanvas.keyPressed receives them; right (-4) is passed as a literal where
   * used.
   */
  static final int UP = -1;
  static final int DOWN = -2;
  static final int LEFT = -3;
  static final int FIRE = -5;
  static final int BACK = -7;

  /** A new game played to its tutorial battle, on the player's first turn. */
  static GameCanvas tutorialBattle() throws Exception {
    // FIRE on the main menu's first entry starts a new game; playUntil then skips story pages with
    // FIRE every 15 frames until screenState reaches 6.
    final GameCanvas canvas = GameHarness.mainMenu();
    canvas.keyPressed(FIRE);
    GameHarness.playUntil(canvas, 3000, new GameHarness.Condition() {
      public boolean holds() {
        return canvas.screenState == 6;
      }
    });
    // The start message blinks, so it is looked for over eight frames rather than one.
    assertTrue(seen(canvas, 8, "战斗开始"));
    // Waits up to 500 frames for state 0 with no dialog pending and taskStatusTimer at zero, the
    // point where the tests give input.
    GameHarness.until(canvas, 500, 0);
    return canvas;
  }

  /** True when one of count painted frames shows the text (turn messages blink). */
  static boolean seen(GameCanvas canvas, int count, String text) {
    // ORs the result over frames, so one sighting is enough; all count frames are painted even
    // after a hit, so the game always advances exactly count frames.
    boolean shown = false;
    for (int i = 0; i < count; i++) {
      shown |= GameHarness.frames(canvas, 1).shows(text);
    }
    return shown;
  }

  /** Moves the battle cursor onto the player's unit in the slot. */
  static void cursorToUnit(final GameCanvas canvas, final int slot) {
    // Searches over cells whose pathTable entry is not -1. cursorTo never treats the start cell as
    // a target, so it returns false when the cursor already sits on the unit; the second half of
    // the condition accepts that case.
    assertTrue(GameHarness.cursorTo(canvas, new GameHarness.CellTest() {
      public boolean at(int col, int row) {
        return GameCanvas.pathTable[row][col] != -1;
      }
    }, new GameHarness.CellTest() {
      public boolean at(int col, int row) {
        return col == canvas.posX[slot] && row == canvas.posY[slot];
      }
    }) || canvas.vars[1] == canvas.posX[slot] && canvas.vars[2] == canvas.posY[slot]);
  }

  @Test
  public void playerTurnMovesAndAttacksWithTheCloseUp() throws Exception {
    GameCanvas canvas = tutorialBattle();
    // The tutorial opens with the cursor in column 8, and one LEFT moves it to 7.
    assertEquals(8, canvas.vars[1]);
    GameHarness.keys(canvas, LEFT);
    assertEquals(7, canvas.vars[1]);
    // Right brings the cursor back. The star key then shows the info panel with the flagship's
    // name, and a second press hides it.
    GameHarness.keys(canvas, -4);
    GameHarness.TextGraphics g = GameHarness.keys(canvas, GameCanvas.KEY_STAR);
    assertTrue(g.shows("信息 开(*关)") && g.shows("主人公的宇宙艇"));
    g = GameHarness.keys(canvas, GameCanvas.KEY_STAR);
    assertTrue(g.shows("信息 关(*开)") && !g.shows("主人公的宇宙艇"));
    // FIRE on the unit opens its six-entry command menu.
    g = GameHarness.keys(canvas, FIRE);
    for (String entry : new String[] {"移动", "攻击", "休息", "出动", "撤退", "结束"}) {
      assertTrue(entry, g.shows(entry));
    }
    // The first entry leads to state 5, where distance holds the reach; more than four cells above
    // zero shows the reach was marked.
    GameHarness.keys(canvas, FIRE);
    assertEquals(5, canvas.state);
    int reach = 0;
    for (int[] row : canvas.distance) {
      for (int cell : row) {
        reach += cell > 0 ? 1 : 0;
      }
    }
    assertTrue("the reach is marked", reach > 4);
    // Three LEFTs from column 8 and FIRE move the flagship to column 5, which grid marks with 2 in
    // row 10; state 4 is awaited before checking.
    GameHarness.keys(canvas, LEFT, LEFT, LEFT, FIRE);
    GameHarness.until(canvas, 500, 4);
    assertEquals(5, canvas.posX[0]);
    assertEquals(2, canvas.grid[10][5]);

    int enemyHp = canvas.enemyHitPoints[0];
    // FIRE, LEFT, FIRE lead to state 9, whose frames draw images 68 and 69 for the two ships.
    GameHarness.keys(canvas, FIRE, LEFT, FIRE);
    assertEquals(9, canvas.state);
    g = GameHarness.frames(canvas, 3);
    assertTrue("the close-up shows both ships", g.images.contains(GameHarness.image(68)) && g.images.contains(GameHarness.image(69)));
    // until returns at state 0 or 18; either way the enemy's hit points must be below the value
    // read before the attack.
    GameHarness.until(canvas, 1000, 0, 18);
    assertTrue(canvas.enemyHitPoints[0] < enemyHp);
  }

  @Test
  public void restRestoresEnergyThenTheEnemyMovesAndAttacks() throws Exception {
    GameCanvas canvas = tutorialBattle();
    canvas.fleetEnergy[0] = 40;  // as after attacks, which spend energy
    canvas.hitPoints[0] = 500;  // as after hits
    int enemyCol = canvas.enemyPosX[0];
    // Two DOWNs select the third entry, rest. It lifts energy from 40 to 100 and adds a tenth of
    // max hit points: with a max of 1000, 500 becomes 600.
    GameHarness.keys(canvas, FIRE, DOWN, DOWN, FIRE);
    assertEquals(100, canvas.fleetEnergy[0]);
    assertEquals(500 + canvas.maxHitPoints[0] / 10, canvas.hitPoints[0]);
    // Resting ends the flagship's turn, the only unit, so the enemy's turn follows.
    assertTrue(seen(canvas, 8, "敌人回合"));
    GameHarness.until(canvas, 2000, 0);
    // Comparing the enemy's column with its start shows that it moved; hit points below the
    // post-rest value show that it attacked.
    assertTrue("the enemy moved", canvas.enemyPosX[0] != enemyCol);
    assertTrue("the enemy attacked", canvas.hitPoints[0] < 500 + canvas.maxHitPoints[0] / 10);
  }

  @Test
  public void deployedCraftFightAndAreRecalledOntoTheFlagship() throws Exception {
    GameCanvas canvas = tutorialBattle();
    canvas.inventory[14] = 10;  // ten craft make the one unit that may sortie
    // Three DOWNs select sortie (state 7). Right then FIRE place the craft as slot 1 with status 1
    // in column 9, marked 3 in grid row 10.
    GameHarness.keys(canvas, FIRE, DOWN, DOWN, DOWN, FIRE);
    assertEquals(7, canvas.state);
    GameHarness.keys(canvas, -4, FIRE);
    assertEquals(1, canvas.fleetStatus[1]);
    assertEquals(3, canvas.grid[10][9]);
    assertEquals(9, canvas.posX[1]);

    // 结束 passes the turn; on the next one the craft moves back onto the flagship: 收纳.
    cursorToUnit(canvas, 0);
    // UP then FIRE select 结束, the menu's last entry; until then plays out the enemy's turn.
    GameHarness.keys(canvas, FIRE, UP, FIRE);
    GameHarness.until(canvas, 2000, 0);
    // The flagship rests; then the craft's 结束 ends the turn, giving the flagship 30 energy.
    cursorToUnit(canvas, 0);
    GameHarness.keys(canvas, FIRE, DOWN, DOWN, FIRE);
    canvas.fleetEnergy[0] = 40;  // as after attacks
    cursorToUnit(canvas, 1);
    GameHarness.keys(canvas, FIRE, UP, FIRE);
    // The craft's 结束 adds 30 to the flagship's 40 to make 70, and the craft itself has 100.
    assertEquals(70, canvas.fleetEnergy[0]);
    assertEquals(100, canvas.fleetEnergy[1]);
    GameHarness.until(canvas, 2000, 0);
    // Read after the sortie has spent its ten craft, so the refund checked below adds onto this
    // count.
    int craft = canvas.inventory[14];
    cursorToUnit(canvas, 1);
    // A deployed craft's menu offers move but not sortie.
    GameHarness.TextGraphics g = GameHarness.keys(canvas, FIRE);
    assertTrue(g.shows("移动") && !g.shows("出动"));
    // The craft's move, with the cursor on the flagship, stops at state 19 with the recall prompt.
    GameHarness.keys(canvas, FIRE);
    cursorToUnit(canvas, 0);
    GameHarness.keys(canvas, FIRE);
    GameHarness.until(canvas, 500, 19);
    assertTrue(GameHarness.frames(canvas, 1).shows("收纳"));
    // Going back puts the craft back in its own range, then in its own four-entry menu.
    GameHarness.keys(canvas, BACK);
    assertEquals(11, canvas.state);
    GameHarness.keys(canvas, BACK);
    assertEquals(3, canvas.state);
    // The same path as before reopens the recall prompt, now confirmed with FIRE.
    GameHarness.keys(canvas, FIRE);
    cursorToUnit(canvas, 0);
    GameHarness.keys(canvas, FIRE);
    GameHarness.until(canvas, 500, 19);
    // The refund is hit points divided by 100, rounded up: 250 hit points give (250 + 99) / 100 =
    // 3 craft.
    int refund = (canvas.hitPoints[1] + 99) / 100;
    GameHarness.keys(canvas, FIRE);
    assertEquals(craft + refund, canvas.inventory[14]);
    // Status 0 marks slot 1 free again after the recall.
    assertEquals(0, canvas.fleetStatus[1]);
  }

  @Test
  public void sinkingTheEnemyShowsTheRewardAndMissionComplete() throws Exception {
    GameCanvas canvas = tutorialBattle();
    canvas.enemyHitPoints[0] = 1;  // one hit from sinking
    int gold = canvas.gold;
    // Four gold per enemy max hit point and one experience per hundred: a max of 1200 gives 4800
    // gold and 12 experience. drawn is cleared so only this battle's text is searched.
    int reward = canvas.enemyMaxHitPoints[0] * 4;
    int experience = canvas.enemyMaxHitPoints[0] / 100;
    GameHarness.drawn.clear();
    GameHarness.winBattle(canvas);
    assertTrue(GameHarness.drawn.contains("经验值：" + experience));
    assertTrue(GameHarness.drawn.contains("金币：" + reward));
    assertTrue(GameHarness.drawn.contains("任务完成"));
    assertEquals(gold + reward, canvas.gold);
    // After the win, play goes back to screenState 2.
    assertEquals(2, canvas.screenState);
  }

  /** A ship screen game that travels until an encounter, and takes up the fight ('1'). */
  static GameCanvas encounterBattle() throws Exception {
    GameCanvas canvas = GameHarness.shipScreen();
    // BACK, then 20 frames; the two rights cycle the tabs from 2 through 3 to 0.
    GameHarness.keys(canvas, BACK);
    GameHarness.frames(canvas, 20);
    GameHarness.keys(canvas, -4, -4);
    // At most ten trips. Trips 0 and 1 go DOWN and trips 2 and 3 go UP, so the ship moves between
    // neighbouring areas instead of running off the list.
    for (int trip = 0; canvas.screenState != 6; trip++) {
      assertTrue("no encounter", trip < 10);
      // Tab 0, the next area down the list (back up at the end), FIRE to travel.
      GameHarness.keys(canvas, FIRE, trip % 4 < 2 ? DOWN : UP, FIRE);
      // Each trip gets 400 frames. Encounter dialogs are fought with '1', while other dialogs and
      // state 5 of screen 3 are closed with FIRE. A return to tab 0 with nothing pending ends the
      // trip so the next one can start.
      for (int i = 0; i < 400 && canvas.screenState != 6; i++) {
        GameHarness.frames(canvas, 1);
        int dialog = canvas.actionPending;
        if (GameHarness.isEncounter(dialog)) {
          GameHarness.keys(canvas, GameCanvas.KEY_NUM1);
        } else if (dialog != 0 || canvas.screenState == 3 && canvas.state == 5) {
          GameHarness.keys(canvas, FIRE);
        } else if (canvas.screenState == 3 && canvas.state == 0) {
          break;
        }
      }
    }
    GameHarness.until(canvas, 500, 0);
    return canvas;
  }

  @Test
  public void retreatEscapesOrFails() throws Exception {
    GameCanvas canvas = encounterBattle();
    // Rolls that first fail and then let the ship escape, so the test sees both outcomes.
    canvas.random = new Random(2);
    boolean failed = false;
    for (int turn = 0; canvas.screenState == 6; turn++) {
      assertTrue("never escaped", turn < 20);
      cursorToUnit(canvas, 0);
      // Four DOWNs select retreat. State 18 with vars[35] at 5 means an escape; with vars[35] at
      // 2, a failed roll has handed the turn to the enemy.
      GameHarness.keys(canvas, FIRE, DOWN, DOWN, DOWN, DOWN, FIRE);
      if (canvas.state == 18 && canvas.vars[35] == 5) {
        assertTrue(seen(canvas, 8, "成功逃脱"));
        // With no states given, until runs until the battle screen closes or 500 frames pass.
        GameHarness.until(canvas, 500);
      } else {
        failed = true;
        assertTrue("a failed retreat hands the turn over", canvas.state == 18 && canvas.vars[35] == 2);
        GameHarness.until(canvas, 2000, 0);
      }
    }
    // Both outcomes must have happened, and the escape leaves the game on screenState 3.
    assertTrue(failed);
    assertEquals(3, canvas.screenState);
  }

  @Test
  public void losingTheFlagshipEndsTheGame() throws Exception {
    GameCanvas canvas = encounterBattle();
    canvas.hitPoints[0] = 1;  // one hit from sinking
    GameHarness.drawn.clear();
    // winBattle keeps attacking, but the flagship sinks to the enemy's reply; the game-over text
    // is drawn and screenState drops to 0.
    GameHarness.winBattle(canvas);
    assertTrue(GameHarness.drawn.contains("游戏结束"));
    assertEquals(0, canvas.screenState);
  }
}
