import javax.microedition.lcdui.Canvas;

class GameCanvas extends Canvas implements Runnable {

  // Key codes.

  public static final byte        KEY_D = 68;
  /**
   * The numeric codes 49 to 52 are the character codes of '1' to '4', the values MIDP uses for
   * KEY_NUM1 to KEY_NUM4. The literals 50, 52, 54 and 56 are keys '2', '4', '6' and '8'.
   */
  public static final byte        KEY_1 = 49;
  public static final byte        KEY_2 = 50;
  public static final byte       KEY_3 = 51;
  public static final byte DUMMY = 52;
  public static final byte        GAME_ACTION_DOWN = -2;
  public static final byte        KEY_RIGHT = -4;
  public static final byte        KEY_FIRE = -5;
  
  //The owning midlet.
  SFlove_midlet midlet = null;
  
  //Run method thread.
  private Thread gameThread = null;
  
  //Game phase; keys are only handled while it is 0.
  int phase;
  
  //Toggled in the options screen.
  boolean paused;

  
  boolean paused2;
  
  boolean animating;
  
  //Keys are ignored while this is above 0.
  int animTimer;
  
  //Pending action, use to request specific functions.
  int actionPending;
  
  int centerY;
  
  //Current state inside the active screen.
  int state;
  
  //Active screen.
  int screenState;
  
  int messageTimer;
  
  //Counter used for several purposes.
  int counter;
  
  //Indexes.
  int frame;
  int animTick;
  int loopIndex;
  int moveStep;
  
  int focusIndex;
  
  //Upper bound of the map cursor.
  byte cursorPos;
  

  
  int cooldown;
  
  int[][][] mapLayers = null;
  
  /**
   * Shared scratch slots; indices 0 to 5 serve as cursors and edited values depending on the
   * state.
   */
  int vars[] = new int[80];
  
  byte[][] board = new byte[8][6];
  
  //Type of each map cell.
  byte[] cellTypes = null;
  
  byte[] flags = null;
  
  int[] params = new int[3];
  
  int[] values = null;
  
  //Game volume, 0 to 5.
  int volume = 2;
  
  //Music type.
  byte drawMode;

  //Resource string holder.
  private static String[] labels2 = null;

  //Menu item selection pointer.
  private byte menuCursor;
  
  //Set from the board screen, cleared by the next -6 key.
  private static boolean keyLocked = false;
  
  int[] inventory = null;
  
  int[] itemWeights = null;


  int cap;
  
  int budget;
  

  
  int ammo;
  
  byte difficulty;
  
  boolean[] unlocked = null;
  
  byte exploreRoundsLeft;
  byte developRoundsLeft;
  
  byte buff;
  
  byte developedAreaIndex;

  byte alliesCount;

  
  static int[][] attributes = null;

  protected void keyPressed(int keyCode) {

    int key = keyCode;

    // Ignore keys outside phase 0 and while the animation timer runs.
    if (phase != 0) {
      return;
    } else if (this.animTimer > 0) {
      return;
    }

    // While locked, only -6 unlocks and nothing else is handled.
    if (keyLocked) {
      if (key == -6) {
        keyLocked = false;
      }

      return;
    }

    // A pending action takes every key before menus and popups, and paused2 is cleared only once
    // its handler sets actionPending back to 0.
    if (actionPending != 0) {
      handleKeyPress(key);

      if (actionPending == 0) {
        paused2 = false;
      }

      return;
    } else if (animating) {
      handleMenuKey2(key);

      return;
    } else if (messageTimer != 0) {
      handleScreenKey(key);

      if (messageTimer == 0) {
        paused2 = false;
      }

      return;
    }

    switch (screenState) {
    case 0:

      // Title keys are handled only while focusIndex is -1.
      if (focusIndex == -1) {
        handleMenuKey(key);

      }

      break;
    case 1:
      handleSelectKey(key);

      break;
    case 2:
      handleNavigation(key);

      break;
    case 3:
      handleGameKey(key);
      break;
    case 6:
      handleInput(key);
      break;
    case 7:
      handleBoardKey(key);
      break;
    case 9:
      handleSetupKey(key);
      break;
    case 10:
      handleTick(key);
      break;
    default:
      return;
    }
  }

  public void handleMenuKey(int key) {

    switch (state) {
    case 0:

      if (key == KEY_FIRE) {
        state = 1;
        // Phase 2 stops keyPressed from handling keys until phase returns to 0.
        counter = 1;
        phase = 2;

        playMusic(0, false);
      }

      break;
    case 1:

      if (key == KEY_FIRE) {
        state = 2;
      }

      break;
    case 2:
      // Any nonzero key code moves on.
      if (key != 0) {
        screenState = 1;
        state = 0;
        counter = 0;
      }

    }
  }

  // Input for the title screen.
  public void handleSelectKey(int key) {

    // Up and down switch the options line.
    if ((key == -1 || key == -2) && state == 14) {
      // menuCursor switches between 0 (volume line) and 1 (pause line).
      menuCursor ^= 1;
    } else if (state == 14 && menuCursor == 1 && (key == KEY_RIGHT || key == -3)) {
      this.paused = !this.paused;

      if (this.paused) {
        vibrateDevice();
      }
    } else {
      switch (key) {
      case -7:
        switch (state) {
        case 14:
          state = 2;
          playMusic(0, true);
          break;
        case 15:
          state = 4;
        }

        break;
      case -6:
      case -5:

        if (state < 30) {
          switch (state) {
          case 0:
            initState();

            // With no save record, a pending action 23 is dropped.
            if (!hasSaveRecord() && actionPending == 23) {
              actionPending = 0;
            }

            state = 12;
            counter = 0;
            break;
          case 1:
            // Load user game.
            if ((!hasSaveRecord())) {

              actionPending = 23;
              cooldown = 0;
            } else {

              // loads saved record.
              if (loadGame()) {
                releaseMenuImages();
                loadMenuImages();
              }
            }

            break;
          case 2:

            // Options screen.
            state = 14;
            menuCursor = 0;
            break;
          case 3:
            state = 13;
            menuCursor = 0;
            animTick = 0;
            frame = 0;
            break;
          case 4:
            state = 15;
            counter = 0;
            break;
          case 5:
            stopMusic();
            gameThread = null;
            midlet.exit();
            break;
          case 14:
            state = 2;
            break;
          case 15:
            counter++;

            // The counter cycles through 0, 1, 2.
            if (counter == 3) {
              counter = 0;
            }

            break;
          }
        }

        break;
      case -4:
      case GAME_ACTION_DOWN:
        if (state == 14 && key == KEY_RIGHT && menuCursor == 0) {
          volume++;

          // Volume wraps from 5 back to 0, and the current music is replayed at the new level.
          if (volume == 6) {
            volume = 0;
          }
          playMusic(drawMode, false);
        } else if (state == 13) {
          this.animTick++;

        } else if (state < 6) {
          // Right or down moves states 0 to 5 into 40 to 45, left or up into 30 to 35. The fire
          // branch acts only below 30, so these shifted states ignore fire.
          state += 40;
        }

        break;
      case -3:
      case -1:
        if (state == 14 && key == -3 && menuCursor == 0) {
          volume--;

          // Volume wraps from 0 to 5.
          if (volume == -1) {
            volume = 5;
          }
          playMusic(drawMode, false);
        } else if (state == 13) {
          if (this.animTick > 0) {
            this.animTick--;
          }

        } else if (state < 6) {
          state += 30;
        }

        break;
      }
    }
  }

  // Screen routines.
  public void handleGameKey(int key) {

    // This runs on every key, before any early return.
    recalculateStats();

    if (key == KEY_FIRE && this.state == 5) {
      this.state = 0;
      return;
    } else if (key == KEY_FIRE && state == 11) {
      this.state = 8;
      return;
    } else if (key == KEY_FIRE && state == 15) {
      this.state = 3;
      return;
    }

    switch (key) {
    case -7:
      // States above 3 step back, and the four tab states 0 to 3 open the message instead.
      if (this.state > 3) {

        releaseLabels();

        switch (this.state) {
        case 7:
          this.state = 0;
          break;
        case 8:
          state = 15;
          counter = 100;
          break;
        case 9:
          this.state = 2;
          break;
        case 10:
          this.state = 1;
          break;
        case 12:
          state = 8;
          vars[0] = 0;
          break;
        case 13:
          state = 8;
          vars[0] = 2;
          break;
        case 14:
          state = 8;
          vars[0] = 3;
          break;
        
        case 16:
          state = 12;
          break;
        }

      } else {
        messageTimer = 1;
        animTick = 0;
        frame = 0;
      }

      break;

    case -6:
    case -5:
      releaseLabels();
      playMusic(3, false);

      switch (this.state) {
      case 0:
        // An ammo value above cap blocks the action with pending action 8.
        if (ammo > cap) {
          actionPending = 8;
          cooldown = 0;
        } else {

          updateScroll2();
          this.state = 7;
        }

        break;
      case 1:

        if (ammo > cap) {
          actionPending = 8;
          cooldown = 0;
        }

        else if (cellTypes[difficulty] == 3) {

          actionPending = 2;
          cooldown = 0;
        } else if (cellTypes[difficulty] == 4 || cellTypes[difficulty] == 1) {

          actionPending = 40;
          cooldown = 0;
        } else {

          vars[3] = 1;

          actionPending = 3;
          cooldown = 0;
        }

        break;
      case 2:
        state = 11;
        counter = 0;
        vars[0] = 0;

        break;
      case 3:
      case 4:
        actionPending = 1;
        cooldown = 0;
        break;
      case 7: // Move
        // Choosing the cell already occupied does not move; cell type 4 at cell 12 with flags[3]
        // at 2 takes a one-time branch.
        if (difficulty == (vars[0] + vars[1])) {

          if (cellTypes[difficulty] == 4) {

            if (flags[3] == 2 && difficulty == 12) {

              releaseBattleImages();
              this.state = 6;
              loadLevelImages();

              // flags[3] steps from 2 to 8 here and from 8 to 9 in the setup screen, so each
              // branch fires once.
              flags[3] = 8;
            } else {
              screenState = 9;
              releaseBattleImages();
              updateStage();
            }
          } else {

            this.state = 0;
          }
        } else if (budget == 0) {

          // No moves left.
          if ((difficulty % 6) == 0) {

            actionPending = 10;
          } else {

            actionPending = 76;
          }

          cooldown = 0;
        } else if ((Math.abs(difficulty - (vars[0] + vars[1]))) > 5) {

          // Moves of more than five cells are refused.
          actionPending = 75;
          cooldown = 0;
        } else {
          // From cell 3 to cell 5 with budget 4, the budget drops to 2.
          budget = (budget - (Math.abs(difficulty - (vars[0] + vars[1]))));

          difficulty = (byte) (vars[0] + vars[1]);

          releaseBattleImages();

          actionPending = 0;
          state = 8;
          counter = 0;

          moveStep = 0;

          loadSpecialImages();
        }

        break;
      case 8:

        // In state 8, vars[0] is the menu selection, 0 to 4, wrapping both ways.
        switch (vars[0]) {
        case 0:

          state = 12;
          counter = 0;
          break;
        case 1:
          if (exploreRoundsLeft > 0) {
            actionPending = 55;
            cooldown = 0;
          } else if (inventory[23] == 0) {
            actionPending = 79;
            cooldown = 0;
          } else {
            vars[3] = 1;
            actionPending = 49;
            cooldown = 0;
          }

          break;
        case 2:
          if (developRoundsLeft > 0) {
            actionPending = 56;
            cooldown = 0;
          } else if (inventory[24] == 0) {
            actionPending = 80;
            cooldown = 0;
          } else {
            state = 13;
            updateScroll2();
          }

          break;
        case 3:
          if (buff > 0) {
            actionPending = 59;
            cooldown = 0;
          } else {
            state = 14;
            vars[0] = 0;
          }

          break;
        case 4:
          actionPending = 26;
          cooldown = 0;
          break;
        }

        break;
      case 12:
        if (counter > 3) {
          vars[0] = 0;
          state = 16;
        }

        break;
      case 13:
        if (cellTypes[vars[0] + vars[1]] != 1) {
          break;
        }

        developedAreaIndex = (byte) (vars[0] + vars[1]);
        vars[3] = 1;
        actionPending = 52;
        cooldown = 0;

        break;
      case 14:
        // The item is refused when inventory times weight is under 10, or when vars[78] is 1.
        if ((inventory[vars[0]] * itemWeights[vars[0]]) < 10 || vars[78] == 1) {
          break;
        }

        actionPending = 57;
        cooldown = 0;
        vars[3] = 0;
        break;
      case 16:
        if (!unlocked[vars[1]]) {
          break;
        }

        actionPending = 43;
        vars[2] = 0;
        cooldown = 0;
        break;
      }

      break;
    case KEY_RIGHT:
    case 54:
      // Left and right cycle the tabs 0 to 3. States 4 to 7 jump to 0, and states 8 and above
      // ignore them.
      if (this.state >= 8) {
        break;
      }

      if (this.state < 3) {
        this.state++;
      } else {
        this.state = 0;
      }

      break;
    case -3:
    case 52:
      if (this.state >= 8) {
        break;
      }

      if (this.state > 0) {
        this.state--;
      } else {
        this.state = 3;
      }

      break;
    case GAME_ACTION_DOWN:
    case 56:
      switch (this.state) {
      case 7:
      case 13: // Map view selector.

        // The selected cell is vars[0] + vars[1], with vars[1] a visible offset of 0 to 6 and
        // vars[0] the scroll base. The sum never passes cursorPos - 1; with cursorPos 20, base 0
        // and offset 6, a press scrolls to base 1 and cell 7.
        if ((vars[1] < 6) && ((vars[0] + vars[1]) < (cursorPos - 1))) {
          vars[1]++;
        } else if (((vars[0] + vars[1]) < (cursorPos - 1))) {
          vars[1] = 6;
          if (((vars[0] + vars[1]) < cursorPos)) {
            vars[0]++;
          }
        }

        break;
      case 8:
        if (vars[0] < 4) {
          vars[0]++;
        } else {
          vars[0] = 0;
        }

        break;
      case 12:
        counter++;

        break;
      case 14:
        if (vars[0] < 3) {
          vars[0]++;
        } else {
          vars[0] = 0;
        }

        break;
      case 16:
        if (vars[0] < 4) {
          vars[0]++;
        }

        break;
      }

      break;
    case -1:
    case 50:
      switch (this.state) {
      case 7:
      case 13: // Map view selector.
        if (vars[1] > 0) {
          vars[1]--;
        } else {

          vars[1] = 0;
          if (vars[0] > 0) {
            vars[0]--;
          }
        }

        break;
      case 8:
        if (vars[0] > 0) {
          vars[0]--;
        } else {
          vars[0] = 4;
        }

        break;
      case 12:
        if (counter > 0) {
          counter--;
        }

        break;
      case 14:
        if (vars[0] > 0) {
          vars[0]--;
        } else {
          vars[0] = 3;
        }

        break;
      case 16:
        if (vars[0] > 0) {
          vars[0]--;
        }

        break;
      }

      break;
    }
  }

  public void handleSetupKey(int key) {

    if (this.state == 5) {
      if (key == KEY_FIRE) {
        this.state = 6;
      }

      return;
    } else if (this.state == 6) {
      if (key == KEY_FIRE || key == -7) {
        this.state = 0;
      }

      return;
    }

    switch (this.state) {
    case 0:
    case 1:
    case 2:
    case 3:
    case 4:
      switch (key) {
      case -7:
        messageTimer = 1;
        animTick = 0;
        frame = 0;
        break;
      case -6:
      case -5:
        releaseLabels();

        playMusic(3, false);

        switch (this.state) {

        case 0:
          newGame();

          releaseLabels();
          loadMenuImages();
          break;
        case 1:
          this.state = 11;

          // This clears vars[0] to vars[3], the cursor values used by states 10 and 11.
          for (loopIndex = 0; loopIndex < 4; loopIndex++) {
            vars[loopIndex] = 0;
          }
          break;
        case 2:
          state = 10;

          for (loopIndex = 0; loopIndex < 4; loopIndex++) {
            vars[loopIndex] = 0;
          }
          break;
        case 3:
          actionPending = 28;
          cooldown = 0;
          break;
        case 4:
          state = 20;
          counter = (randomBetween(0, 3));
          break;
        }

        break;
      case -4:
      case 56:
        if (state < 4) {
          state++;
        } else {
          state = 0;
        }

        break;
      case -3:
      case 52:
        if (this.state > 0) {
          this.state--;
        } else {
          this.state = 4;
        }

        break;
      }

      break;
    case 5:
      if (key == KEY_FIRE) {
        state = 0;
      }

      break;
    case 10:
    case 11:
      switch (key) {
      case -1:
      case 50:
        // Once vars[0] is above 0, the offset never drops to 0 and the base scrolls instead: base
        // 2 with offset 1 becomes base 1 with offset 1, cell 3 to 2.
        vars[1] = vars[1] - 1;

        if (vars[1] == 0 && vars[0] > 0) {
          vars[1] = 1;
          vars[0] = vars[0] - 1;
        }

        // Pressing up at cell 0 makes the sum -1, which resets both values to 0.
        if ((vars[0] + vars[1]) < 0) {
          vars[0] = 0;
          vars[1] = 0;
        }

        break;
      case -7:
        if (this.state == 10) {
          state = 2;
        } else {
          state = 1;
        }

        break;
      case -2:
      case 56:
        // Down stops at offset 4. Below total 10 the offset is held at 3 while vars[0] scrolls, so
        // the cell index rises by one per press and tops out at 10.
        if (vars[1] == 4) {
          break;
        }

        vars[1] = vars[1] + 1;

        if (vars[1] == 4 && (vars[0] + vars[1]) < 10) {
          vars[1] = vars[1] - 1;
          vars[0] = vars[0] + 1;
        }

        break;
      case -6:
      case -5:
        playMusic(3, false);

        if (this.state == 10) {

          actionPending = 32;
          cooldown = 0;
        } else if (this.state == 11) {

          actionPending = 31;
          cooldown = 0;
        }

        break;
      }

      break;
    case 20:
      if (key == KEY_FIRE || key == -7) {
        state = 4;

        // This fires only once, because flags[3] leaves 8 here.
        if (flags[3] == 8) {
          flags[3] = 9;

          actionPending = 64;
          vars[3] = 27;
          vars[4] = 1;
          cooldown = 0;
        }
      }

      break;
    }
  }

  public void handleBoardKey(int key) {

    // Offset of the edited value group in vars (0 or 5).
    int cursorSelection = 0;

    switch (state) {
    case 2:
      // The second group, at vars[5], is edited only when vars[0] is set and inventory[15] is
      // nonzero.
      if (!((vars[0] == 0) || (inventory[15] == 0))) {

        cursorSelection = 5;
      }

      switch (key) {
      case -2:
      case 56:
        // The value's magnitude toggles between 1 and 2 while its sign is kept: 1, 2, 1 or -1, -2,
        // -1. A value of 0 stays 0.
        if (Math.abs(vars[cursorSelection + 1]) == 1) {
          vars[cursorSelection + 1] = vars[cursorSelection + 1] * 2; 
        } else {
          vars[cursorSelection + 1] = vars[cursorSelection + 1] / 2;
        }

        break;
      case -1:
      case 50:
        vars[cursorSelection + 1] = -(vars[cursorSelection + 1]);
        break;
      case -7:
        messageTimer = 1;
        animTick = 0;
        frame = 0;
        break;
      case -5:
      case 53:
        if (vars[cursorSelection] == 0) {
          vars[cursorSelection] = 1;
        }

        // With inventory[15] set, picking one group clears the other group's value if it is 5.
        if (cursorSelection == 0 && inventory[15] != 0 && vars[5] == 5) {
          vars[5] = 0;
        }

        if (cursorSelection == 5 && inventory[15] != 0 && vars[0] == 5) {
          vars[0] = 0;
        }

        break;
      case -6:
        keyLocked = true;
        break;
      case 42:
        // Key 42 is the '*' key.
        counter = centerY;
        state = 3;
      }

      break;
    case 3:
      if ((key == -5)) {
        actionPending = 6;
        cooldown = 0;
      }

      break;
    case 4:
      if ((key == -5)) {
        actionPending = 5;
        cooldown = 0;
      }
    }
  }
}
