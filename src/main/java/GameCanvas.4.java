import javax.microedition.lcdui.Canvas;

class GameCanvas
    extends Canvas
    implements Runnable
  {
  public static final byte KEY_RIGHT = -4;

  /**
   * Sizes every unit loop. Grid codes 2..6 and 7..11 hold only with exactly 5 units per side.
   */
  static final byte MAX_PLAYERS = 5;

  int introCounter;
  boolean loopMusic;
  boolean paused;
  int actionPending;

  byte[][] board = new byte[8][6];

  int[] threeValues = new int[3];

  int state;
  int counter;

  /**
   * Shared register slots. In this code, 3 holds the acting unit's index, 7 the position in path,
   * 8/9 a recorded column/row, 10 the enemy-turn cursor, 12 to 15 combat animation offsets, 20 the
   * player-side combatant and 21 the enemy-side one, 22 a frame counter or countdown, 23 is 1 when
   * the enemy side started the fight, 31/32 the damage each side takes, 33/34 an enemy's starting
   * column/row, 35 the step run when the state 18 countdown ends, and 50/51 values set just before
   * collectCash.
   */
  int[] vars = new int[80];

  int[][] grid = null;
  int[][] altGrid = null;
  int[][] markGrid = null;

  int[][][] pathGrid = null;
  byte actionCode;
  int[] path = null;

  int cooldown;
  int x;

  int[] type = null;
  int[] shipHealth = null;
  int[] playerRank = null;

  /**
   * Player-side columns and rows, used as grid[yy][xx].
   */
  int[] xx = null;
  int[] yy = null;

  int[] shipFuel = null;
  int[] shipAttack = null;
  int[] playerDefense = null;

  /**
   * Player-side unit status: 0 removed, 1 has acted this round, 2 may still act. Its grid code is
   * index + 2.
   */
  int[] active2 = null;
  int[] unitValues = null;

  int[] shipRange = null;
  int[] shipType = null;
  int[] shipAmmo = null;
  int[] itemRange2 = null;

  /**
   * Enemy-side columns and rows, used as grid[rowLoc][colLoc].
   */
  int[] colLoc = null;
  int[] rowLoc = null;

  int[] shipSpeed = null;
  int[] itemAttack2 = null;
  int[] shipDefense = null;
  /**
   * Enemy-side unit status with the same 0/1/2 meaning. Its grid code is index + 7.
   */
  int[] owner = null;
  int[] shipMoveSpeed = null;

  byte[] flags = null;

  int savedHealth;
  int scratchValue;

  byte soundFlag;

  int spareCounter;

  byte diff;
  int cash;
  int score1;
  int score3;
  int score2;

  byte stackBaseIndex;

  String[] creds = null;
  int[] statistics = null;

  static int[][] nameIdxTable = null;
  static int[] speedTable2 = null;
  int[] spaceByte = null;
  int strIdx;


  public void updateState() {



      // Rebuilds grid and the draw layers from the unit arrays before any state runs, so cells
      // cleared by a move come back for units still present.
      refreshLayers();


      switch (state)
      {


              // These states only keep the looping music running while not paused.
              case 0:
              case 1:
              case 2:
              case 3:
              case 4:
              case 5:
              case 6:
              case 7:
              case 11:
              case 12:
                  if ((!paused)&&(loopMusic)) {
                      playMusic(stackBaseIndex,true);
                  }
                  break;
              case 8:
                  // Lifts the unit off both grids before stepping. It is put back below only if
                  // its new cell is empty.
                  grid[yy[vars[3]]][xx[vars[3]]] = 0;
                  altGrid[yy[vars[3]]][xx[vars[3]]] = 0;
                  // Path codes: 0 left, 1 down, 2 up, 3 right, 4 records the current cell in
                  // vars[8]/vars[9], and 5 ends the path.
                  switch (path[vars[7]])
                  {
                    case 0:
                      xx[vars[3]]--;
                      vars[7]++;

                      break;
                    case 2:
                      yy[vars[3]]--;
                      vars[7]++;

                      break;
                    case 1:
                      yy[vars[3]]++;
                      vars[7]++;

                      break;
                    case 3:
                      xx[vars[3]]++;
                      vars[7]++;

                      break;
                    case 4:
                      vars[8] = xx[vars[3]];
                      vars[9] = yy[vars[3]];
                      vars[7]++;

                      break;
                    case 5:
                      vars[7]--;
                      // Sets the facing shown after the path ends: the previous path code, or
                      // path[3] once the index is 4 or more.
                      if (vars[7] < 4) {
                        pathGrid[2][getTileGroup(yy[vars[3]], xx[vars[3]])][getTileKind(yy[vars[3]], xx[vars[3]])] = path[(vars[7]-1)];
                      }
                      else {
                        pathGrid[2][getTileGroup(yy[vars[3]], xx[vars[3]])][getTileKind(yy[vars[3]], xx[vars[3]])] = path[3];
                      }

                      // A non-zero unit ending on unit 0's cell leads to state 19; any other
                      // ending leads to state 4.
                      if ((vars[3] != 0) && (yy[vars[3]] == yy[0]) && (xx[vars[3]] == xx[0])) {
                        state = 19;
                      }
                      else {
                        state = 4;
                      }

                      altGrid[vars[9]][vars[8]] = 0;
                      break;
                  }



                  if (grid[yy[vars[3]]][xx[vars[3]]] == 0)
                  {
                    // Player-side units are written as index + 2, with altGrid 1.
                    grid[yy[vars[3]]][xx[vars[3]]] = vars[3]+2;
                    altGrid[yy[vars[3]]][xx[vars[3]]] = 1;
                  }

                  break;
              case 9:
                  // The combat animation is frozen while an action is pending.
                  if (actionPending == 1) {
                      break;
                  }
                  switch (counter)
                  {
                    case 0:
                    case 1:
                      // vars[13] and vars[15] are offsets within 32 that carry into the whole
                      // counts vars[12] and vars[14]. These phases move 16 per frame, phase 2
                      // moves 4 and phase 3 moves 2.
                      vars[13]-=16;
                      if (vars[13] < 0)
                      {
                        vars[13] = 16;
                        vars[12]--;
                      }
                      vars[15]+=16;
                      if (vars[15] >= 32)
                      {
                        vars[15] = 0;
                        vars[14]++;
                      }
                      vars[22]++;
                      if (vars[22] == 10) {
                        stopMusic();
                      }
                      // Phase 0 lasts 14 frames and phase 1 lasts 20. Damage is worked out once,
                      // at the end of phase 1.
                      if ((counter == 0) &&
                        (vars[22] >= 14))
                      {
                        vars[22] = 0;
                        counter = 1;
                        playMusic(5,false);
                      }
                      else if ((counter == 1) &&
                        (vars[22] >= 20))
                      {
                        vars[22] = 0;
                        counter = 2;

                        cacheImage(4,"e0");
                        cacheImage(5,"e1");
                        cacheImage(3,"e2");
                        cacheImage(2,"n7");

                        // Manhattan distance between the player-side unit (xx/yy) and the
                        // enemy-side unit (colLoc/rowLoc). Each side deals damage only if this is
                        // within its own range; otherwise its damage slot keeps its earlier value,
                        // which state 13 zeroes before an enemy-started fight.
                        x = Math.abs(xx[vars[20]] - colLoc[vars[21]]) +
                        Math.abs(yy[vars[20]] - rowLoc[vars[21]]);
                        if (x <= shipRange[vars[20]]) {
                          vars[31] = calcReward(
                            shipAttack[vars[20]],
                            shipDefense[vars[21]],
                            soundFlag,
                            diff / 3,
                            shipFuel[vars[20]],
                            itemRange2[vars[21]]);

                          // The byte cast wraps, so a result above 127 turns negative and is
                          // floored to 0 below: 100 becomes 90, but 200 becomes -66 and then 0.
                          shipFuel[vars[20]] = ((byte) (shipFuel[vars[20]] -
                            10));
                          if (shipFuel[vars[20]] < 0)
                            shipFuel[vars[20]] = 0;
                          if (type[vars[20]] == 1)
                            vars[31] =
                              ((shipHealth[vars[20]] + 99) / 100 * (vars[31] / 10));
                          // Only a negative result becomes 1; a zero stays zero.
                          if (vars[31] < 0) {
                            vars[31] = 1;
                          }
                        }
                        if (x <= shipMoveSpeed[vars[21]]) {
                          vars[32] = calcReward(
                          itemAttack2[vars[21]],
                          playerDefense[vars[20]],
                          diff / 3,
                          soundFlag,
                          shipSpeed[vars[21]],
                          playerRank[vars[20]]);
                          // While flags[7] is 11, the enemy side deals no counter damage.
                          if(flags[7]==11){vars[32]=0;};
                          shipSpeed[vars[21]] = ((byte) (shipSpeed[vars[21]] -
                            10));
                          if (shipSpeed[vars[21]] < 0)
                            shipSpeed[vars[21]] = 0;
                          if (shipType[vars[21]] == 1)
                            vars[32] =
                              ((shipAmmo[vars[21]] + 99) / 100 * (vars[32] / 10));
                          if (vars[32] < 0) {
                            vars[32] = 1;
                          }
                        }
                      }
                      break;
                    case 2:
                      vars[13]+=4;
                      if (vars[13] >= 32)
                      {
                        vars[13] = 0;
                        vars[12]++;
                      }
                      vars[15]-=4;
                      if (vars[15] < 0)
                      {
                        vars[15] = 28;
                        vars[14]--;
                      }
                      vars[22]++;
                      if (vars[22] == 6) {
                        playMusic(7,false);
                        vibrateDevice();
                      }
                      // After 20 frames the damage lands. Phase 4 follows unless a side is
                      // destroyed, in which case phase 3 runs first.
                      if (vars[22] >= 20)
                      {
                        counter = 4;
                        vars[22] = 0;

                        // shipAmmo serves as the enemy-side hit points and shipHealth as the
                        // player-side ones.
                        shipAmmo[vars[21]] -= vars[31];
                        shipHealth[vars[20]] -= vars[32];

                        // 450 damage gives vars[50] = 2.
                        vars[50] = (vars[31] / 200);
                        vars[51] = 0;
                        vars[31] = 0;
                        vars[32] = 0;

                        collectCash();
                        if (shipHealth[vars[20]] <= 0)
                        {
                          shipHealth[vars[20]] = 0;
                          // The slots change meaning here: vars[31] held damage to the enemy side
                          // but 65535 now marks the player-side unit as destroyed, and vars[32] =
                          // 65535 marks the enemy side. Both may be set, and phase 3 tests for
                          // each.
                          vars[31] = 65535;
                          counter = 3;

                          actionPending = 0;
                        }
                        if (shipAmmo[vars[21]] <= 0)
                        {
                          shipAmmo[vars[21]] = 0;
                          vars[32] = 65535;
                          counter = 3;

                          actionPending = 0;
                        }
                      }
                      break;
                    case 3:
                      vars[13]-=2;
                      if (vars[13] < 0)
                      {
                        vars[13] = 30;
                        vars[12]--;
                      }
                      vars[15]+=2;
                      if (vars[15] >= 32)
                      {
                        vars[15] = 0;
                        vars[14]++;
                      }
                      vars[22]++;
                      if (vars[22] == 8) {
                        playMusic(8,false);
                        vibrateDevice();
                      }
                      if (vars[22] >= 20)
                      {
                        counter = 4;
                        vars[22] = 0;
                        if (vars[31] == 65535) {
                          active2[vars[20]] = 0;

                          grid[yy[vars[20]]][xx[vars[20]]] = 0;

                          // Losing unit 0 ends the battle through a 20-frame state 18 countdown.
                          // flags[2] picks exit step 4 or 3.
                          if (vars[20] == 0)
                          {
                            if (flags[2] == 1)
                            {
                              state = 18;
                              vars[35] = 4;
                              vars[22] = 20;
                            }
                            else {
                              state = 18;
                              vars[35] = 3;
                              vars[22] = 20;
                            }
                          }
                        }

                        if (vars[32] == 65535) {
                          owner[vars[21]] = 0;
                          grid[rowLoc[vars[21]]][colLoc[vars[21]]] = 0;
                          // A kill reward comes from itemRange2: 350 gives vars[50] = 3 and
                          // vars[51] = 1400.
                          vars[50] = (itemRange2[vars[21]] / 100);
                          vars[51] = (itemRange2[vars[21]]*4);
                          collectCash();
                          // Respawn the defeated enemy at the first free spawn point
                          if (((flags[4] >= 2)) && (flags[4] < 16))
                          {
                            // flags[4] counts respawns, and none are made once it reaches 16. With
                            // diff 12 and a roll of 3 this gives 700 + 2 + 90 = 792. diff/6 is
                            // added unscaled here but times 10 for attack and defense, which come
                            // to 45 and 35 at diff 12.
                            shipAmmo[vars[21]] = (700 + diff / 6 + (randomBetween(1,5) * 30));
                            itemAttack2[vars[21]] = (25 + diff / 6 * 10);
                            shipDefense[vars[21]] = (15 + diff / 6 * 10);
                            owner[vars[21]] = 1;
                            colLoc[vars[21]] = 9;
                            rowLoc[vars[21]] = 2;

                            // Spawn points are tried in the order (9,2), (7,4), (1,10) as column,
                            // row. flags[4] rises only when one of them was free.
                            if (grid[rowLoc[vars[21]]][colLoc[vars[21]]] == 0) {
                              grid[rowLoc[vars[21]]][colLoc[vars[21]]] = 6;
                              flags[4] = ((byte) (flags[4] + 1));
                            }
                            else {
                              colLoc[vars[21]] = 7;
                              rowLoc[vars[21]] = 4;
                              if (grid[rowLoc[vars[21]]][colLoc[vars[21]]] == 0) {
                                grid[rowLoc[vars[21]]][colLoc[vars[21]]] = 6;
                                flags[4] = ((byte) (flags[4] + 1));
                              }
                              else {
                                colLoc[vars[21]] = 1;
                                rowLoc[vars[21]] = 10;
                                if (grid[rowLoc[vars[21]]][colLoc[vars[21]]] == 0) {
                                  grid[rowLoc[vars[21]]][colLoc[vars[21]]] = 6;
                                  flags[4] = ((byte) (flags[4] + 1));
                                }
                              }
                            }
                          }
                        }

                      }
                      break;
                    case 4:
                      vars[22]++;

                      if (vars[22] == 10) {
                        stopMusic();
                      }
                      // Phase 4 holds for 10 frames, with music stopping on the last one, before
                      // the board is rebuilt.
                      if (vars[22] < 10)
                        break;
                      clearGrids();

                      refreshLayers();
                      playMusic(stackBaseIndex, true);

                      // vars[23] is 0 when the player side started the fight. The enemy-started
                      // path below instead advances the enemy cursor.
                      if (vars[23] == 0) {
                        // Marks the surviving player unit as having acted. Any unit still at 2
                        // returns control to the player in state 0; otherwise resetRound hands the
                        // turn to the enemy side.
                        if (active2[vars[3]] != 0) {
                          active2[vars[3]] = 1;
                        }
                        state = 10;
                        for (x = 0; x < MAX_PLAYERS; x++) {
                          if (active2[x] == 2) {
                            state = 0;
                            return;
                          }

                        }


                        resetRound(); break;
                      }if (owner[vars[3]] != 0) {
                      owner[vars[3]] = 1;
                    }
                      altGrid[vars[9]][vars[8]] = 0;
                      state = 10;
                      vars[10]++;

                      if (vars[10] == MAX_PLAYERS) {
                        state = 0;
                        for (x = 0; x < MAX_PLAYERS; x++) {
                          if (active2[x] == 1) {
                            active2[x] = 2;
                          }
                        }
                      }
                      break;


                  }

                  break;
              case 10:
                  if ((!paused)&&(loopMusic)) {
                    playMusic(stackBaseIndex,true);
                  }
                  if (actionPending != 0) {
                      break;
                  }
                  // Enemies not at 2, whether removed or already moved, are skipped. After the
                  // last index, the enemy phase closes through an 8-frame countdown into state 0,
                  // re-arming player units.
                  if(owner[vars[10]]!=2){
                    clearGrids();

                    vars[10]++;
                    if (vars[10] == MAX_PLAYERS)
                    {
                      state = 18;
                      vars[35] = 1;
                      vars[22] = 8;

                      for (x = 0; x < MAX_PLAYERS; x++) {
                        if (active2[x] == 1) {
                          active2[x] = 2;
                        }
                      }
                    }
                  }
                  else{
                    vars[3]=vars[10];

                    // Keeps the starting cell so state 13 can tell whether this enemy moved.
                    vars[33]=colLoc[vars[3]]; vars[34]=rowLoc[vars[3]];
                    runCpuTurn();
                  };
                  break;

              case 13:
                  grid[rowLoc[vars[3]]][colLoc[vars[3]]] = 0;
                  altGrid[rowLoc[vars[3]]][colLoc[vars[3]]] = 0;
                  switch (path[vars[7]])
                  {
                    case 0:
                      colLoc[vars[3]]--;
                      vars[7]++;
                      // A step onto a pathTable cell of -1 is undone, but the path index still
                      // advances.
                      if (pathTable[rowLoc[vars[3]]][colLoc[vars[3]]] ==
                        -1) { colLoc[vars[3]]++; }
                      break;
                    case 2:
                      rowLoc[vars[3]]--;
                      vars[7]++;
                      if (pathTable[rowLoc[vars[3]]][colLoc[vars[3]]] ==
                        -1) { rowLoc[vars[3]]++; }
                      break;
                    case 1:
                      rowLoc[vars[3]]++;
                      vars[7]++;
                      if (pathTable[rowLoc[vars[3]]][colLoc[vars[3]]] ==
                        -1) { rowLoc[vars[3]]--; }
                      break;
                    case 3:
                      colLoc[vars[3]]++;
                      vars[7]++;
                      if (pathTable[rowLoc[vars[3]]][colLoc[vars[3]]] ==
                        -1) { colLoc[vars[3]]--; }
                      break;
                    case 4:
                      vars[8] = colLoc[vars[3]];
                      vars[9] = rowLoc[vars[3]];
                      vars[7]++;
                      break;
                    case 5:
                      vars[7]--;
                      if (vars[7] > 0) {
                        pathGrid[2][getTileGroup(rowLoc[vars[3]], colLoc[vars[3]])][getTileKind(rowLoc[vars[3]], colLoc[vars[3]])] = path[(vars[7]-1)];
                      }
                      else {
                        pathGrid[2][getTileGroup(rowLoc[vars[3]], colLoc[vars[3]])][getTileKind(rowLoc[vars[3]], colLoc[vars[3]])] = path[0];
                      }

                      // A result of 8 ends the enemy phase at once, or, when shipAmmo[0] is at or
                      // below 0, leads to exit step 4 after 40 frames. A result of 7 means no
                      // fight. Any other value is the player-side index to fight.
                      int unit = pickClosestUnit(colLoc[vars[3]], rowLoc[vars[3]]);
                      if (unit == 8) {
                        if (shipAmmo[0] <= 0) {
                          state = 18;
                          vars[35] = 4;
                          vars[22] = 40;

                          return;
                        }
                        clearGrids();
                        refreshLayers();

                        state = 18;
                        vars[35] = 1;
                        vars[22] = 8;
                        for (x = 0; x < MAX_PLAYERS; x++) {
                          if (active2[x] == 1) {
                            active2[x] = 2;
                          }
                        }
                        return;
                      }
                      if (unit != 7) {
                        // The enemy-side unit always goes in vars[21] and the player-side one in
                        // vars[20], whoever starts the fight; vars[23] = 1 records that the enemy
                        // side did. State 17 passes to 9 on the next update.
                        vars[21] = vars[3];
                        vars[20] = unit;
                        state = 17;
                        counter = 0;
                        vars[12] = 13;
                        vars[13] = 16;
                        vars[14] = 0;
                        vars[15] = 0;
                        vars[22] = 0;
                        vars[23] = 1;
                        vars[31] = 0;
                        vars[32] = 0;
                        // Returning skips the re-placement at the end of this case. refreshLayers
                        // restores the grid cell on the next update, since owner stays nonzero.
                        return;
                      } else {


                        // An enemy that stayed put refills shipSpeed to 100. One that moved gains
                        // 30, capped at 100, so 80 becomes 100.
                        if ((vars[33] == colLoc[vars[3]]) && (vars[34] == rowLoc[vars[3]])) {
                          shipSpeed[vars[3]] = 100;
                          if (shipSpeed[vars[3]] > 100) {
                            shipSpeed[vars[3]] = 100;
                          }
                        } else {
                          shipSpeed[vars[3]] += 30;
                          if (shipSpeed[vars[3]] > 100) {
                            shipSpeed[vars[3]] = 100;
                          }
                        }

                        if (owner[vars[3]] == 2) {
                          owner[vars[3]] = 1;
                        }

                        altGrid[vars[9]][vars[8]] = 0;

                        state = 10;
                        vars[10]++;
                        if (vars[10] == MAX_PLAYERS) {
                          clearGrids();
                          refreshLayers();

                          state = 18;
                          vars[35] = 1;
                          vars[22] = 8;
                          for (x = 0; x < MAX_PLAYERS; x++) {
                            if (active2[x] == 1) {
                              active2[x] = 2;
                            }
                          }
                        }
                      }
                      break;
                    default:


                      break;
                  }
                  // Enemy-side units are written as index + 7 with altGrid 2, without the
                  // empty-cell check used for player-side moves.
                  grid[rowLoc[vars[3]]][colLoc[vars[3]]] = vars[3]+7;
                  altGrid[rowLoc[vars[3]]][colLoc[vars[3]]] = 2;
                  break;
              case 17:
                  state = 9;break;
              case 18:
                  if ((!paused)&&(loopMusic)) {
                    playMusic(stackBaseIndex,true);
                  }
                  if (actionPending != 0) {
                      return;
                  }

                  // When vars[22] reaches 0, the step in vars[35] runs. Step 0 picks 1 or 2 by
                  // vars[0], 1 returns to player play, 2 starts the enemy phase, 3 restarts from
                  // the intro, and 4 and 5 close the battle.
                  vars[22]--;
                  if (vars[22] == 0) {
                    switch (vars[35])
                    {

                      case 0:
                        if (vars[0] == 0) {
                          vars[35] = 1;
                        }
                        else {
                          vars[35] = 2;
                        }

                        vars[22] = 8;



                        break;
                      case 2:
                        state = 10;break;
                      case 1:
                        state = 0;break;
                      case 5:
                        savedHealth = shipHealth[0];
                        // Surviving units other than 0 add their health in rounded-up hundreds, so
                        // 250 adds 3.
                        for (x = 1; x < MAX_PLAYERS; x++) {if((shipHealth[x]>0)&&(active2[x]!=0)){ statistics[14]+=((shipHealth[x]+99)/100); }};
                        score3 -= randomBetween(15,20);
                        if (score3 <= 0) {
                          score3 = 0;
                        }
                        endRound();

                        loadMenuImages();
                        actionPending = 0;
                        break;

                      case 4:
                        if (flags[2] == 1) {
                          flags[2] = 2;
                          state = 8;
                          loadLevelImages();

                          endRound();
                        }
                        else
                        {
                          savedHealth = shipHealth[0];
                          for (x = 1; x < MAX_PLAYERS; x++) {if((shipHealth[x]>0)&&(active2[x]!=0)){ statistics[14]+=((shipHealth[x]+99)/100); }};

                          switch (actionCode) {

                            case 0:
                            case 1:
                            case 2:
                            case 3:
                            case 4:
                              cash += randomBetween(6,10);
                              score3 += randomBetween(1,3);
                              break;
                            case 5:
                            case 6:
                            case 7:
                            case 8:
                            case 9:
                            case 33:
                            case 34:
                            case 35:
                            case 36:
                            case 37:
                              score3 += randomBetween(4,7);
                              break;
                            case 10:
                            case 11:
                            case 12:
                            case 13:
                            case 14:
                              cash += randomBetween(6,10);
                              score3 += randomBetween(6,10);
                              break;
                            case 15:
                            case 16:
                            case 17:
                            case 18:
                            case 19:
                              cash -= randomBetween(4,7);
                              score3 += randomBetween(4,7);
                              score1 += randomBetween(4,7);
                              break;
                            case 20:
                            case 21:
                            case 22:
                            case 23:
                            case 24:
                              cash -= randomBetween(4,7);
                              score3 += randomBetween(4,7);
                              score1 += randomBetween(6,10);
                              actionPending = 64;
                              cooldown = 0;

                              vars[3] = 25;

                              // Codes 20..24 become vars[4] = 1..5; for example, 22 gives 3.
                              vars[4] = actionCode - 19;
                              break;

                            case 26:
                              score3 += 20;
                              state = 25;
                              loadLevelImages();


                              return;
                            case 27:
                              cash += 20;score3 += 30;break;
                            case 28:
                              cash -= 20;
                              score1 += 20;
                              score3 += 30;

                              if (flags[7] == 11) {
                                state = 3;
                              }else {
                                state = 2;
                              }

                              resetGame();
                              return;

                            case 29:
                              cash -= 20;
                              score1 += 30;
                              break;

                            case 31:
                              flags[11] = 2;
                              state = 21;
                              loadLevelImages();
                              return;
                            case 32:
                              flags[4] = 20;break;
                            default:
                              break;
                          }
                          // Only cases that break reach these floors; 26, 28 and 31 return before
                          // them.
                          if (cash < 0) {
                            cash = 0;
                          }
                          if (score1 < 0) {
                            score1 = 0;
                          }
                          if (score3 < 0) {
                            score3 = 0;
                          }

                          loadMenuImages();
                        }
                        break;
                      case 3:
                        endRound();
                        initState();
                        actionPending = 0;
                        initResources();

                        introCounter = 0;
                        break;
                      default:


                      break;
                    }
                  }
                  break;
              default:
                  break;
      }
  }



    public void refreshLayers() {

       // Later writes win. For each index the player-side code is written after the enemy one, and
       // higher indices after lower ones.
       for (int i = 0; i < MAX_PLAYERS; i++) {
            if (owner[i] != 0) {
               grid[rowLoc[i]][colLoc[i]] = i + 7;
            }
            if (active2[i] != 0) {
               grid[yy[i]][xx[i]] = i + 2;
            }
        }

        // Requires pathTable, grid and markGrid to cover at least 16 by 16. Cells holding -1 in
        // pathTable are left untouched.
        for (int i = 0; i < 16; i++) {
            for (int j = 0; j < 16; j++) {
                if ((int) pathTable[i][j] == -1)
                {


                } else {

                    // Layer 0 holds the cell kind (0 empty, 4 marked, 1 player-side, 2
                    // enemy-side). Layer 1 holds the unit tile, with -1 meaning none. Layer 2
                    // holds the facing, 0 to 4, where 4 means the unit has acted.
                    pathGrid[2][getTileGroup(i, j)][getTileKind(i, j)] = 0;
                    pathGrid[1][getTileGroup(i, j)][getTileKind(i, j)] = -1;
                    pathGrid[0][getTileGroup(i, j)][getTileKind(i, j)] = 0;

                    if ((int) markGrid[i][j] > 0) {
                        pathGrid[0][getTileGroup(i, j)][getTileKind(i, j)] = 4;
                    }
                    if (((2 <= grid[i][j]) && (grid[i][j] <= 6))
                            && (active2[(grid[i][j] - 2)] != 0)) {

                        int n1 = (int) type[(grid[i][j] - 2)];

                        pathGrid[1][getTileGroup(i, j)][getTileKind(i, j)] = (mapTileIndex(n1));

                        pathGrid[0][getTileGroup(i, j)][getTileKind(i, j)] = 1;

                        if (active2[(grid[i][j] - 2)] == 1) {
                            pathGrid[2][getTileGroup(i, j)][getTileKind(i, j)] = 4;

                        } else
                        {
                            if (vars[3] == (grid[i][j] - 2)) {
                                // The unit in vars[3] shows its current path code. A 4 there is a
                                // record step, not a direction, so it is shown as 0.
                                pathGrid[2][getTileGroup(i, j)][getTileKind(i, j)] = path[vars[7]];
                            }
                            if ((int) pathGrid[2][getTileGroup(i, j)][getTileKind(i, j)] == 4) {
                                pathGrid[2][getTileGroup(i, j)][getTileKind(i, j)] = 0;
                            }
                        }
                    } else if (((7 <= grid[i][j]) && (grid[i][j] <= 11))
                            && (owner[(grid[i][j] - 7)] != 0)) {

                        int n1 = (int) shipType[(grid[i][j] - 7)];

                        pathGrid[1][getTileGroup(i, j)][getTileKind(i, j)] = (mapTileIndex(n1));

                        pathGrid[0][getTileGroup(i, j)][getTileKind(i, j)] = 2;

                        if (owner[(grid[i][j] - 7)] == 1) {
                            pathGrid[2][getTileGroup(i, j)][getTileKind(i, j)] = 4;

                        } else
                        {
                            if (vars[3] == (grid[i][j] - 7)) {
                                pathGrid[2][getTileGroup(i, j)][getTileKind(i, j)] = path[vars[7]];
                            }
                            if ((int) pathGrid[2][getTileGroup(i, j)][getTileKind(i, j)] == 4) {
                                pathGrid[2][getTileGroup(i, j)][getTileKind(i, j)] = 0;
                            }
                        }
                    }


                    // Clamps to 0..4, so, for example, the end-of-path code 5 shows as 0.
                    if (((int) pathGrid[2][getTileGroup(i, j)][getTileKind(i, j)]) < 0 || ((int)pathGrid[2][getTileGroup(i, j)][getTileKind(i, j)])>4) {
                        pathGrid[2][getTileGroup(i, j)][getTileKind(i, j)] = 0;
                    }
                }
            }
        }
    }



    // Remaps a unit type to its tile index.
    int mapTileIndex(int n) {
        int i = 0;

        // Swaps 2, 3, 4 to 4, 2, 3 and swaps 5 with 6. Values 0, 1, 7, 8 and 9 map to themselves,
        // and any other value maps to 0.
        switch (n) {
            case 0:
                i = 0;
                break;
            case 1:
                i = 1;
                break;
            case 2:
                i = 4;
                break;
            case 3:
                i = 2;
                break;
            case 4:
                i = 3;
                break;
            case 5:
                i = 6;
                break;
            case 6:
                i = 5;
                break;
            case 7:
                i = 7;
                break;
            case 8:
                i = 8;
                break;
            case 9:
                i = 9;
                break;
        }




        return i;
    }


  public void resetRound() {
        // Starts the enemy phase: living player units are set to 1 (acted), enemies at 1 are
        // re-armed to 2, and after an 8-frame countdown step 2 enters state 10 at enemy 0.
        for (x = 0; x < MAX_PLAYERS; x++) {
            if (active2[x] != 0) {
                active2[x] = 1;
            }

        }

        state = 18;
        vars[35] = 2;
        vars[22] = 8;
        vars[10] = 0;


        for (x = 0; x < MAX_PLAYERS; x++) {
            if (owner[x] == 1) {
                owner[x] = 2;
            }
        }

    }
};
