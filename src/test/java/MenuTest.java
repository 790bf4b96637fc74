/*
 * Plays the splash, the title and each main menu entry on a fresh canvas from GameHarness,
 * pressing raw key codes and reading the painted text. field reads private GameCanvas fields by
 * reflection, mainly to check the music player. Each test starts from newCanvas or mainMenu, which
 * reset the statics; the midlet and the record store are shared.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** The splash, the title and the main menu's entries, played from the start. */
public class MenuTest {
  static final int UP = -1;
  static final int DOWN = -2;
  static final int LEFT = -3;
  static final int RIGHT = -4;
  static final int FIRE = -5;
  static final int SOFT_LEFT = -6;
  static final int SOFT_RIGHT = -7;

  /**
   * Reads a declared field, private or not; static fields can be read this way too.
   */
  static Object field(GameCanvas canvas, String name) throws Exception {
    Field field = GameCanvas.class.getDeclaredField(name);
    field.setAccessible(true);
    return field.get(canvas);
  }

  @Test
  public void splashEndsByItselfAndTitleKeysReachTheMenu() throws Exception {
    GameCanvas canvas = GameHarness.newCanvas();
    // The splash is still counting at frame 49 and reads -1 by frame 60.
    GameHarness.frames(canvas, 49);
    assertTrue("splash still showing", canvas.splashFrame > 0);
    GameHarness.frames(canvas, 11);
    assertEquals(-1, canvas.splashFrame);
    GameHarness.keys(canvas, FIRE);
    assertEquals(1, canvas.state);
    assertTrue(GameHarness.keys(canvas, FIRE).shows("按任意键"));
    GameHarness.TextGraphics g = GameHarness.keys(canvas, GameCanvas.KEY_NUM5);
    assertEquals(1, canvas.screenState);
    assertTrue(g.toString(), g.shows("开始游戏"));
  }

  @Test
  public void upAndDownMoveTheChoiceAndWrap() throws Exception {
    GameCanvas canvas = GameHarness.mainMenu();
    // UP from the first entry wraps to the last, exit, and DOWN comes back.
    assertTrue(GameHarness.keys(canvas, UP).shows("退出游戏"));
    assertTrue(GameHarness.keys(canvas, DOWN).shows("开始游戏"));
    assertTrue(GameHarness.keys(canvas, DOWN).shows("继续游戏"));
    // Five DOWNs from entry 1 land on entry 0, which fits a six-entry menu wrapping at the end.
    GameHarness.TextGraphics g = GameHarness.keys(canvas, DOWN, DOWN, DOWN, DOWN, DOWN);
    assertEquals(0, canvas.state);
    assertTrue(g.shows("开始游戏"));
  }

  @Test
  public void settingsChangeVolumeAndVibration() throws Exception {
    GameCanvas canvas = GameHarness.mainMenu();
    // Two DOWNs reach settings, which opens at volume 2 with vibration on; RIGHT raises the volume
    // to 3 with the music playing.
    GameHarness.TextGraphics g = GameHarness.keys(canvas, DOWN, DOWN, FIRE);
    assertTrue(g.shows("音量") && g.shows("2") && g.shows("打开"));
    GameHarness.keys(canvas, RIGHT);
    assertTrue(GameHarness.frames(canvas, 1).shows("3"));
    Player player = (Player) field(canvas, "musicPlayer");
    assertNotNull(player);
    assertEquals(Player.STARTED, player.getState());
    assertEquals(3, canvas.volume);
    // Three LEFTs take the volume from 3 to 0, which removes the player. One more LEFT wraps to 5,
    // and a player exists again.
    GameHarness.keys(canvas, LEFT, LEFT, LEFT);
    assertTrue(GameHarness.frames(canvas, 1).shows("0"));
    assertNull("volume 0 is silent", field(canvas, "musicPlayer"));
    GameHarness.keys(canvas, LEFT);
    assertEquals(5, canvas.volume);
    assertNotNull(field(canvas, "musicPlayer"));

    // DOWN moves to vibration, where RIGHT turns it off and LEFT on. SOFT_RIGHT then returns to
    // the menu, still on entry 2.
    GameHarness.keys(canvas, DOWN, RIGHT);
    assertTrue(GameHarness.frames(canvas, 1).shows("关闭"));
    GameHarness.keys(canvas, LEFT);
    assertTrue(GameHarness.frames(canvas, 1).shows("打开"));
    assertTrue(GameHarness.keys(canvas, SOFT_RIGHT).shows("设  置"));
    assertEquals(2, canvas.state);
  }

  @Test
  public void helpPagesOpenScrollAndGoBack() throws Exception {
    GameCanvas canvas = GameHarness.mainMenu();
    // Help is the fourth entry, and it lists four pages.
    GameHarness.TextGraphics g = GameHarness.keys(canvas, DOWN, DOWN, DOWN, FIRE);
    for (String page : new String[] {"剧情介绍", "游戏规则", "按键说明", "客服信息"}) {
      assertTrue(page, g.shows(page));
    }
    // The first string of the first page is compared after DOWN and after UP, to show the page
    // scrolls and comes back.
    String first = GameHarness.keys(canvas, FIRE).texts.get(0);
    GameHarness.keys(canvas, DOWN);
    assertFalse("scrolls down", first.equals(GameHarness.frames(canvas, 1).texts.get(0)));
    GameHarness.keys(canvas, UP);
    assertEquals(first, GameHarness.frames(canvas, 1).texts.get(0));
    // SOFT_RIGHT returns to the page list. UP from the first page wraps to the last, and FIRE
    // opens it.
    assertTrue(GameHarness.keys(canvas, SOFT_RIGHT).shows("游戏规则"));
    assertTrue(GameHarness.keys(canvas, UP, FIRE).shows("www.publisher.example"));
    // Two SOFT_RIGHTs leave the page and then the list, ending on the main menu with help shown.
    GameHarness.keys(canvas, SOFT_RIGHT, SOFT_RIGHT);
    assertTrue(GameHarness.frames(canvas, 1).shows("帮  助"));
  }

  @Test
  public void aboutShowsNameAndVersion() throws Exception {
    GameCanvas canvas = GameHarness.mainMenu();
    // Two UPs from the first entry reach about, the second-to-last entry.
    GameHarness.TextGraphics g = GameHarness.keys(canvas, UP, UP, FIRE);
    assertTrue(g.toString(), g.shows("星际战神") && g.shows("1.12.0"));
    assertTrue(GameHarness.keys(canvas, SOFT_RIGHT).shows("关  于"));
  }

  @Test
  public void continueWithNoSaveShowsDialog23() throws Exception {
    GameCanvas canvas = GameHarness.mainMenu();
    // Empties the record store named Love, so continue finds nothing to load whatever earlier
    // tests saved.
    RecordStore store = RecordStore.openRecordStore("Love", true);
    while (store.getNumRecords() > 0) {
      store.deleteRecord(store.enumerateRecords(null, null, false).nextRecordId());
    }
    GameHarness.TextGraphics g = GameHarness.keys(canvas, DOWN, FIRE);
    assertTrue(g.toString(), g.shows("没有存储的进度读取失败！"));
    // Dialog 23 stays pending until FIRE closes it, and the menu is back on continue.
    assertEquals(23, canvas.actionPending);
    GameHarness.keys(canvas, FIRE);
    assertEquals(0, canvas.actionPending);
    assertTrue(GameHarness.frames(canvas, 1).shows("继续游戏"));
  }

  @Test
  public void exitStopsMusicAndEndsTheMidlet() throws Exception {
    GameCanvas canvas = GameHarness.mainMenu();
    assertNotNull(field(canvas, "musicPlayer"));
    // UP wraps to exit. Afterwards the emulator's current MIDlet is no longer the one the harness
    // started.
    GameHarness.keys(canvas, UP, FIRE);
    assertNull(field(canvas, "musicPlayer"));
    assertNotSame(GameHarness.midlet(), MIDletBridge.getCurrentMIDlet());
  }

  @Test
  public void hideNotifyLocksTheGameUntilTheLeftSoftKey() throws Exception {
    GameCanvas canvas = GameHarness.mainMenu();
    // Calling hideNotify directly sets the lock that newCanvas clears. DOWN and FIRE then only
    // show the pause panel and leave the choice at 0; after SOFT_LEFT, DOWN moves to continue.
    canvas.hideNotify();
    GameHarness.TextGraphics g = GameHarness.keys(canvas, DOWN, FIRE);
    assertTrue(g.shows("暂  停") && g.shows("继续"));
    assertEquals(0, canvas.state);
    GameHarness.keys(canvas, SOFT_LEFT);
    assertTrue(GameHarness.keys(canvas, DOWN).shows("继续游戏"));
  }
}
