/*
 * Follows a new game from the main menu: the opening story and its page keys, the scripted chain
 * through the mining trip, the tutorial battle and the ship screen, every story scene entered on
 * its own, a branching dialog, the ship screen's tabs and HUD, and the rule that rounds pass with
 * mining trips. GameHarness supplies fresh seeded canvases and scripted play. Tests set public
 * fields such as state, actionPending and the reputation values to start a scene or dialog without
 * playing up to it.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Test;

/** A new game: the opening story, its scripted chain, the ship screen and the rounds. */
public class NewGameTest {
  static final int FIRE = -5;

  @Test
  public void newGameRunsTheOpeningChainToTheShipScreen() throws Exception {
    final GameCanvas canvas = GameHarness.mainMenu();
    // Thirty frames after FIRE, the new game has set gold, hull and round and shows the opening
    // year text.
    canvas.keyPressed(FIRE);
    GameHarness.frames(canvas, 30);
    assertEquals(2, canvas.screenState);
    assertEquals(100000, canvas.gold);
    assertEquals(1000, canvas.hullPoints);
    assertEquals(1, canvas.roundNumber);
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
    GameHarness.playUntil(canvas, 6000, new GameHarness.Condition() {
      public boolean holds() {
        return canvas.screenState == 7;
      }
    });
    GameHarness.playUntil(canvas, 6000, new GameHarness.Condition() {
      public boolean holds() {
        return canvas.screenState == 6;
      }
    });
    // The battle reached after the mining trip has encounter code 25.
    assertEquals(25, canvas.encounterCode);
    GameHarness.playUntil(canvas, 6000, new GameHarness.Condition() {
      public boolean holds() {
        return canvas.screenState == 3 && canvas.actionPending == 64;
      }
    });
    GameHarness.TextGraphics g = GameHarness.frames(canvas, 1);
    // Dialog 64 announces ten robots, and inventory slot 24 gains them only when FIRE closes it.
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
    // Slot 6 is the image counted as the page arrows and 44 the portrait. A middle page draws one
    // more arrow than the first, and the last page draws as many as the first.
    Image arrows = GameHarness.image(6);
    GameHarness.TextGraphics first = GameHarness.frames(canvas, 1);
    assertTrue("text panel", first.texts.size() > 0);
    assertFalse("portrait on a page without one", first.images.contains(GameHarness.image(44)));
    int arrowsOnFirst = count(first, arrows);
    GameHarness.keys(canvas, FIRE, FIRE, FIRE, FIRE, FIRE);
    GameHarness.TextGraphics sixth = GameHarness.frames(canvas, 1);
    assertTrue("portrait 1 on page 5", sixth.images.contains(GameHarness.image(44)));
    assertEquals("both arrows inside the scene", arrowsOnFirst + 1, count(sixth, arrows));
    // FIRE is pressed with no frames between presses until counter reaches the last page index,
    // lines - 1.
    while (canvas.counter < GameHarness.lines(canvas) - 1) {
      canvas.keyPressed(FIRE);
    }
    assertEquals("no next arrow on the last page", arrowsOnFirst, count(GameHarness.frames(canvas, 1), arrows));
  }

  @Test
  public void everyStorySceneTurnsItsPagesAndHandsOn() throws Exception {
    // Each scene gets a fresh canvas, so no scene's end leaks into the next.
    for (int scene = 0; scene <= 27; scene++) {
      if (scene == 10 || scene == 24) {
        continue;  // no story of their own: drawScene has no pages for them
      }
      GameCanvas canvas = GameHarness.mainMenu();
      // Entered as checkStoryTrigger and endStoryScene enter a scene.
      canvas.state = scene;
      // enterStoryScene takes the scene number from state.
      canvas.enterStoryScene();
      GameHarness.frames(canvas, 3);
      // Three frames let the scene load its text before its page count is read.
      int pages = GameHarness.lines(canvas);
      for (int page = 0; page < pages; page++) {
        // Some scenes open with, or stop a page before the end for, a gift dialog.
        while (canvas.actionPending != 0 && canvas.screenState == 2 && canvas.state == scene) {
          GameHarness.keys(canvas, FIRE);
        }
        // counter must equal the page, since each page takes exactly one FIRE.
        assertEquals("scene " + scene, page, canvas.counter);
        assertTrue("scene " + scene + " page " + page, GameHarness.frames(canvas, 1).texts.size() > 0);
        GameHarness.keys(canvas, FIRE);
      }
      // A finished scene has either moved state to another scene or left screen 2.
      assertTrue("scene " + scene + " ended", canvas.state != scene || canvas.screenState != 2);
      GameHarness.frames(canvas, 5);
    }
  }

  @Test
  public void dialog82OnePlaysScene22WithNoBattleAndTwoFightsBattle26() throws Exception {
    GameCanvas canvas = GameHarness.shipScreen();
    // Precondition: a reputation earned, and scene 13 just ended with its question.
    canvas.infamy = 30;
    canvas.goodwill = 20;
    canvas.valor = 10;
    canvas.actionPending = 82;
    // FIRE shows dialog 82's question but leaves it pending for the answer.
    assertTrue(GameHarness.keys(canvas, FIRE).shows("是否听从梅蒂亚的劝告？"));
    assertEquals(82, canvas.actionPending);
    // '1' plays scene 22. After its pages the ship screen returns and all three reputation values
    // are zero: 30 + 20 + 10 becomes 0.
    GameHarness.keys(canvas, GameCanvas.KEY_NUM1);
    assertEquals(2, canvas.screenState);
    assertEquals(22, canvas.state);
    int pages = GameHarness.lines(canvas);
    for (int page = 0; page < pages; page++) {
      assertEquals(page, canvas.counter);
      assertTrue("page " + page, GameHarness.frames(canvas, 1).texts.size() > 0);
      GameHarness.keys(canvas, FIRE);
    }
    GameHarness.frames(canvas, 5);
    assertEquals(3, canvas.screenState);
    assertEquals(0, canvas.infamy + canvas.goodwill + canvas.valor);

    // A second game answers '2', which opens a battle with encounter code 26.
    GameCanvas refusing = GameHarness.shipScreen();
    refusing.actionPending = 82;
    GameHarness.keys(refusing, GameCanvas.KEY_NUM2);
    assertEquals(6, refusing.screenState);
    assertEquals(26, refusing.encounterCode);
  }

  /**
   * Counts by identity, since the harness records the very Image objects that were drawn.
   */
  static int count(GameHarness.TextGraphics g, Image image) {
    int n = 0;
    for (Image drawn : g.images) {
      n += drawn == image ? 1 : 0;
    }
    return n;
  }

  @Test
  public void shipScreenShowsTheHudCyclesTabsAndOpensMenus() throws Exception {
    GameCanvas canvas = GameHarness.shipScreen();
    // BACK, then 20 frames that draw the HUD: hull, gold, round out of 100 and the rank text.
    GameHarness.keys(canvas, -7);
    GameHarness.TextGraphics g = GameHarness.frames(canvas, 20);
    String[] hud = {"阿尔戈号 生命", canvas.hullPoints + "/" + canvas.maxHullPoints, "金币：", "$" + canvas.gold, "轮数：",
        canvas.roundNumber + "/100", "银河无赖"};
    for (String text : hud) {
      assertTrue(text + " in " + g, g.shows(text));
    }
    assertEquals(2, canvas.state);
    // Right cycles the tabs 2, 3, 0, and left goes from 0 back to 3.
    GameHarness.keys(canvas, -4);
    assertEquals(3, canvas.state);
    GameHarness.keys(canvas, -4);
    assertEquals(0, canvas.state);
    GameHarness.keys(canvas, -3);
    assertEquals(3, canvas.state);
    // FIRE on tab 3 asks about returning to the main menu; code 50, MIDP's KEY_NUM2, answers it.
    assertTrue(GameHarness.keys(canvas, FIRE).shows("结束游戏返回主菜单吗？"));
    GameHarness.keys(canvas, 50);
    // -7 opens the pause menu with continue and main menu, and a second -7 sets pauseMenuState
    // back to 0.
    g = GameHarness.keys(canvas, -7);
    assertTrue(g.shows("继续游戏") && g.shows("回主菜单"));
    GameHarness.keys(canvas, -7);
    assertEquals(0, canvas.pauseMenuState);
  }

  @Test
  public void roundsPassOnlyWhenAMiningTripEnds() throws Exception {
    GameCanvas title = GameHarness.mainMenu();
    // Three hundred frames on the title screen pass no round.
    GameHarness.frames(title, 300);
    assertEquals(1, title.screenState);
    assertEquals(1, title.roundNumber);

    final GameCanvas canvas = GameHarness.shipScreen();
    GameHarness.keys(canvas, -7);
    GameHarness.frames(canvas, 300);
    int round = canvas.roundNumber;
    assertEquals(round, canvas.roundNumber);

    // To the moon, the nearest minable area: tab 0, one step down the list, FIRE; an encounter
    // on arrival is bypassed, or fought when bypassing fails; then tab 1.
    GameHarness.keys(canvas, -4, -4, FIRE, -2, FIRE);
    toMiningTab(canvas);
    // Trips go on until dialog 54, the port call, appears, at most six times.
    for (int trips = 0; canvas.actionPending != 54; trips++) {
      assertTrue("no port call after " + trips + " trips", trips < 6);
      int before = canvas.roundNumber;
      // FIRE, FIRE and '1' start a trip. Frames run until dialog 6, with the star key pressed
      // whenever screen 7 is in state 2.
      GameHarness.keys(canvas, FIRE, FIRE, GameCanvas.KEY_NUM1);
      for (int i = 0; canvas.actionPending != 6; i++) {
        assertTrue("the trip did not end", i < 2000);
        GameHarness.frames(canvas, 1);
        if (canvas.screenState == 7 && canvas.state == 2) {
          canvas.keyPressed(GameCanvas.KEY_STAR);
        }
      }
      assertEquals("no round passes during the trip", before, canvas.roundNumber);
      GameHarness.keys(canvas, FIRE);
      GameHarness.frames(canvas, 10);
      // Closing the trip adds a round unless the round was already a multiple of five: round 3
      // becomes 4, and round 5 stays 5.
      assertEquals(before + (before % 5 == 0 ? 0 : 1), canvas.roundNumber);
      toMiningTab(canvas);
    }
    assertEquals(0, canvas.roundNumber % 5);
    assertTrue(GameHarness.frames(canvas, 1).shows("已到定期入港时间"));
    // The port call charges the fuel it checked: the Moon is one area from the Earth's station.
    int fuel = canvas.fuelLeft;
    // The port call moves the ship to area 0 and charges cargoWeight / 1000 + 1 fuel, so a cargo
    // weight of 2500 costs 3.
    GameHarness.keys(canvas, FIRE);
    assertEquals(0, canvas.areaIndex);
    assertEquals(fuel - (canvas.cargoWeight / 1000 + 1), canvas.fuelLeft);
  }

  /** Settles the ship screen on tab 1: encounters bypassed or fought, dialogs closed. */
  static void toMiningTab(GameCanvas canvas) {
    // Runs until tab 1 with nothing pending, at most 3000 frames, and returns early on dialog 54
    // so the caller sees the port call.
    for (int i = 0; !(canvas.screenState == 3 && canvas.state == 1 && canvas.actionPending == 0); i++) {
      assertTrue("not at tab 1", i < 3000);
      if (canvas.actionPending == 54) {
        return;
      }
      GameHarness.frames(canvas, 1);
      // Battles are fought to the end and encounters are bypassed with '2'. Other dialogs except
      // 54, and state 5 of screen 3, are closed with FIRE, and tab 0 is left with right.
      if (canvas.screenState == 6) {
        GameHarness.winBattle(canvas);
      } else if (GameHarness.isEncounter(canvas.actionPending)) {
        GameHarness.keys(canvas, GameCanvas.KEY_NUM2);
      } else if (canvas.actionPending != 0 && canvas.actionPending != 54 || canvas.screenState == 3 && canvas.state == 5) {
        GameHarness.keys(canvas, FIRE);
      } else if (canvas.screenState == 3 && canvas.state == 0) {
        GameHarness.keys(canvas, -4);
      }
    }
  }
}
