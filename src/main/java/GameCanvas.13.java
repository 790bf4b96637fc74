import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class GameCanvas extends Canvas implements Runnable {
    private Graphics graphics = null;
    public static final byte KEY_NUM0 = 0x30;
    int frameCounter2 = 0;
    Random random = new Random();
    int volume = 2;
    private static Image[] images = null;
    boolean animating;
    int actionPending;
    int messageTimer;
    int screenState;
    int state;
    int counter;
    /**
     * Slots used here: vars[1] is the cursor column, vars[2] the cursor row, and vars[3] the
     * selected unit slot. vars[8]/vars[9] hold the pre-move position, and vars[5]/vars[6] the move
     * target.
     */
    int[] vars = new int[80];
    /**
     * grid, dirtyFlags and distance are indexed [row][column] (grid[posY][posX]), and the cursor
     * is kept within 0..15 on both axes. In grid, values 2..6 hold unit slot value-2 and values
     * 7..11 are targets indexed as value-7.
     */
    int[][] grid = null;
    int[][] dirtyFlags = null;
    int[][] distance = null;
    byte actionCode;
    int frame;
    int animTick;
    int cooldown;
    boolean paused;
    /**
     * i and j are shared loop counters. drawBitmapText, clearTextLines and loadTextFile overwrite
     * i, so none of them may be called inside a loop over i.
     */
    int i;
    int j;
    int[] cellOwners = null;
    int[] maxHitPoints = null;
    int[] posX = null;
    int[] posY = null;
    int[] energy2 = null;
    /**
     * Per slot: 0 is a free slot, 1 has acted or was just placed, and 2 is still to act this
     * round. A round ends only when no slot holds 2.
     */
    int[] active2 = null;
    int[] cursorRows = null;
    int[] bulletY = null;
    byte[] flags = null;
    int gold;
    int budget;
    byte musicOn;
    int elapsedB;
    byte difficulty2;
    byte drawMode;
    int[] inventory = null;
    static int[][] attributes = null;
    private static boolean keyLocked = false;
    int[] spareArray = null;
    int focusIndex;
    private byte menuCursor;
    private int menuState;
    private static String[] labels = null;
    /**
     * Entry n is the byte length of /txt/n.txt: loadTextFile allocates exactly that many bytes, so
     * an entry must match its resource.
     */
    private static final int[] priceTable = new int[41];

    static {
        priceTable[0] = 360;
        priceTable[1] = 672;

        priceTable[2] = 264;
        priceTable[3] = 2243;
        priceTable[4] = 276;
        priceTable[5] = 1259;
        priceTable[6] = 1018;
        priceTable[7] = 696;
        priceTable[8] = 609;
        priceTable[9] = 538;
        priceTable[10] = 683;
        priceTable[11] = 642;
        priceTable[12] = 1324;
        priceTable[13] = 717;
        priceTable[14] = 320;
        priceTable[15] = 347;
        priceTable[16] = 836;
        priceTable[17] = 706;
        priceTable[18] = 685;
        priceTable[19] = 270;
        priceTable[20] = 304;
        priceTable[21] = 1137;
        priceTable[22] = 241;
        priceTable[23] = 340;
        priceTable[24] = 1087;
        priceTable[25] = 461;
        priceTable[26] = 1645;
        priceTable[27] = 763;
        priceTable[28] = 184;
        priceTable[29] = 380;

        priceTable[30] = 342;
        priceTable[31] = 297;
        priceTable[32] = 509;
        priceTable[33] = 270;

        priceTable[34] = 156;
        priceTable[35] = 244;
        priceTable[36] = 168;
        priceTable[37] = 246;
        priceTable[38] = 300;
        priceTable[39] = 162;
        priceTable[40] = 303;
    }

    private int scrollOffset;
    private int cursor;

    public void handleInput(int key) {
        getTileKind(vars[2], vars[1]);
        getTileGroup(vars[2], vars[1]);
        if (key == Canvas.KEY_STAR) {
            vars[30] = 1 - vars[30];
        }
        if (key == -6 && state == 0) {
            keyLocked = true;
            return;
        }
        if (key == -7 && state == 0) {
            messageTimer = 1;
            animTick = 0;
            frame = 0;
            return;
        }
        stateSwitch:
        switch (state) {
            case 0:
                switch (key) {
                    case -1:
                        if (vars[2] > 0 && pathTable[vars[2] - 1][vars[1]] != -1) {
                            vars[2] -= 1;
                        }
                        break;
                    case -2:
                        if (vars[2] < 15 && pathTable[vars[2] + 1][vars[1]] != -1) {
                            vars[2] += 1;
                        }
                        break;
                    case -3:
                        if (vars[1] > 0 && pathTable[vars[2]][vars[1] - 1] != -1) {
                            vars[1] -= 1;
                        }
                        break;
                    case -4:
                        if (vars[1] < 15 && pathTable[vars[2]][vars[1] + 1] != -1) {
                            vars[1] += 1;
                        }
                        break;
                    case -5:
                        counter = 0;
                        int tileValue = grid[vars[2]][vars[1]];
                        // Empty or 0/1 cells and target cells 7..11 open state 1. Unit cells 2..6
                        // open that unit's menu, unless the unit has already acted.
                        if (tileValue == 0 || tileValue == 1 || 7 <= tileValue && tileValue <= 11) {
                            state = 1;
                        } else {
                            if (active2[tileValue - 2] == 1) {
                                state = 1;
                                break;
                            }
                            // Slot 0 (cell value 2) gets the six-entry menu of state 2; other
                            // units get the four-entry menu of state 3.
                            if (tileValue == 2) {
                                this.vars[3] = tileValue - 2;
                                this.state = 2;
                            } else {
                                this.vars[3] = tileValue - 2;
                                this.state = 3;

                                releaseLabels();
                            }
                        }
                        break;
                }
                break;
            case 1:
                if (key == -5) {
                    // End of round: units still pending (2) are set to full energy, and the rest
                    // gain 30, capped at 100. When vars[3] is 0, slot 0 also gains a tenth of its
                    // max for each pending unit, capped: a max of 850 adds 85.
                    for (i = 0; i < 5; ++i) {
                        if (active2[i] == 2) {
                            energy2[i] = 100;
                            if (this.vars[3] == 0) {
                                cellOwners[this.vars[3]] += maxHitPoints[this.vars[3]] / 10;
                                if (cellOwners[this.vars[3]] > maxHitPoints[this.vars[3]]) {
                                    cellOwners[this.vars[3]] = maxHitPoints[this.vars[3]];
                                }
                            }
                        } else {
                            energy2[i] += 30;
                            if (energy2[i] > 100) {
                                energy2[i] = 100;
                            }
                        }
                    }
                    resetRound();
                } else if (key == -7) {
                    state = 0;
                }
                break;
            case 2:
                switch (key) {
                    case -1:
                        if (counter > 0) {
                            counter -= 1;
                        } else {
                            counter = 5;
                        }
                        break;
                    case -2:
                        if (counter < 5) {
                            counter += 1;
                        } else {
                            counter = 0;
                        }
                        break;
                    case -5:
                        switch (counter) {
                            case 0:
                                this.vars[3] = grid[vars[2]][vars[1]] - 2; // 获取选中单位的编号
                                computeMoveRange(0, vars[1], vars[2], 255, 255);
                                state = 5;
                                break stateSwitch;
                            case 1:
                                markReachable(0, posX[vars[3]], posY[vars[3]]);
                                state = 6;
                                break stateSwitch;
                            case 2:
                                // Waiting as slot 0 refills energy to 100 and heals, then marks
                                // the unit done. The round ends only if no unit is still pending.
                                energy2[vars[3]] = 100;
                                if (this.vars[3] == 0) {
                                    cellOwners[this.vars[3]] += maxHitPoints[this.vars[3]] / 10;
                                    if (cellOwners[this.vars[3]] > maxHitPoints[this.vars[3]]) {
                                        cellOwners[this.vars[3]] = maxHitPoints[this.vars[3]];
                                    }
                                }
                                clearGrids();
                                updateBoard();
                                active2[vars[3]] = 1;

                                for (i = 0; i < 5; ++i) {
                                    if (active2[i] == 2) {
                                        state = 0;
                                        return;
                                    }
                                }
                                resetRound();
                                break stateSwitch;
                            case 3:
                                showActionMenu(this.posX[0], this.posY[0]);
                                break stateSwitch;
                            case 4:
                                // The listed action codes leave the menu open. Any other code
                                // rolls 0..10: 0..5 (6 of 11 outcomes) falls through to the
                                // end-of-round pass below, and 6..10 enters state 18.
                                if (actionCode != 2 && actionCode != 31 && actionCode != 29 && actionCode != 30
                                        && actionCode != 26 && actionCode != 28 && actionCode != 25) {
                                    if (randomBetween(0, 10) <= 5) {
                                        // ends the turn below
                                        break;
                                    }
                                    state = 18;
                                    vars[35] = 5;
                                    vars[22] = 20;
                                }
                                break stateSwitch;
                            // Falls through to the end-of-round pass below, like a low roll in
                            // case 4.
                            case 5:
                                break;
                            default:
                                break stateSwitch;
                        }
                        // Reached only from counter 4 (after a low roll) and counter 5.
                        for (i = 0; i < 5; ++i) {
                            if (active2[i] == 2) {
                                energy2[i] = 100;
                                if (this.vars[3] == 0) {
                                    cellOwners[this.vars[3]] += maxHitPoints[this.vars[3]] / 10;
                                    if (cellOwners[this.vars[3]] > maxHitPoints[this.vars[3]]) {
                                        cellOwners[this.vars[3]] = maxHitPoints[this.vars[3]];
                                    }
                                }
                            } else {
                                energy2[i] += 30;
                                if (energy2[i] > 100) {
                                    energy2[i] = 100;
                                }
                            }
                        }
                        resetRound();
                        break;
                    case -7:
                        state = 0;
                        break;
                }
                break;
            case 3:
                switch (key) {
                    case -1:
                        if (counter > 0) {
                            counter -= 1;
                        } else {
                            counter = 3;
                        }
                        break;
                    case -2:
                        if (counter < 3) {
                            counter += 1;
                        } else {
                            counter = 0;
                        }
                        break;
                    case -5:
                        switch (counter) {
                            case 0:
                                this.vars[3] = grid[vars[2]][vars[1]] - 2; // 获取选中单位的编号
                                computeMoveRange(0, vars[1], vars[2], 255, 255);
                                state = 11;
                                break;
                            case 1:
                                markReachable(0, posX[vars[3]], posY[vars[3]]);
                                state = 12;
                                break;
                            case 2:
                                // Other units that wait gain only 30 energy, capped at 100, with
                                // no heal.
                                energy2[vars[3]] += 30;
                                if (energy2[vars[3]] > 100) {
                                    energy2[vars[3]] = 100;
                                }
                                clearGrids();
                                updateBoard();
                                active2[vars[3]] = 1;
                                for (i = 0; i < 5; ++i) {
                                    if (active2[i] == 2) {
                                        state = 0;
                                        return;
                                    }
                                }
                                resetRound();
                                break;
                            case 3:
                                for (i = 0; i < 5; ++i) {
                                    if (active2[i] == 2) {
                                        energy2[i] = 100;
                                        if (this.vars[3] == 0) {
                                            cellOwners[this.vars[3]] += maxHitPoints[this.vars[3]] / 10;
                                            if (cellOwners[this.vars[3]] > maxHitPoints[this.vars[3]]) {
                                                cellOwners[this.vars[3]] = maxHitPoints[this.vars[3]];
                                            }
                                        }
                                    } else {
                                        energy2[i] = 30;
                                        if (energy2[i] > 100) {
                                            energy2[i] = 100;
                                        }
                                    }
                                }
                                resetRound();
                                break;
                        }
                        break;
                    case -7:
                        state = 0;
                        break;
                }
                break;
            case 4:
                switch (key) {
                    case -7:
                        // Cancels a move: clears the unit from its new cell and puts it back at
                        // vars[8]/vars[9], saved in state 5/11. The range is then recomputed from
                        // there so the move can be picked again.
                        grid[posY[vars[3]]][posX[vars[3]]] = 0;
                        dirtyFlags[posY[vars[3]]][posX[vars[3]]] = 0;
                        posX[vars[3]] = vars[8];
                        posY[vars[3]] = vars[9];
                        clearGrids();
                        updateBoard();
                        computeMoveRange(0, vars[8], vars[9], 255, 255);
                        state = 5;
                        break;
                    case -5:
                        switch (counter) {
                            case 0:
                                clearMoveMarks();
                                updateBoard();
                                markReachable(0, posX[vars[3]], posY[vars[3]]);
                                // Slot 0 picks targets in state 14, other units in 15; both return
                                // here (state 4) on cancel.
                                if (vars[3] == 0) {
                                    state = 14;
                                } else {
                                    state = 15;
                                }
                                break;
                            case 1:
                                clearGrids();
                                updateBoard();
                                active2[vars[3]] = 1;
                                for (i = 0; i < 5; ++i) {
                                    if (active2[i] == 2) {
                                        state = 0;
                                        return;
                                    }
                                }
                                resetRound();
                                break;
                        }
                        break;
                    case -2:
                    case -1:
                        // Only two entries, so up and down both flip counter between 0 and 1.
                        counter = 1 - counter;
                        break;
                }
                break;
            case 5:
            case 11:
                int moveRange = distance[vars[2]][vars[1]];
                switch (key) {
                    case -1:
                        if (vars[2] > 0) {
                            vars[2] -= 1;
                        }
                        // The step is taken first and undone if the new cell is outside the
                        // computed range (distance < 1) or its pathTable entry is 0. The cursor
                        // therefore never leaves the reachable area.
                        if (distance[vars[2]][vars[1]] < 1 || pathTable[vars[2]][vars[1]] == 0) {
                            vars[2] += 1;
                        }
                        break;
                    case -2:
                        if (vars[2] < 15) {
                            vars[2] += 1;
                        }
                        if (distance[vars[2]][vars[1]] < 1 || pathTable[vars[2]][vars[1]] == 0) {
                            vars[2] -= 1;
                        }
                        break;
                    case -3:
                        if (vars[1] > 0) {
                            vars[1] -= 1;
                        }
                        if (distance[vars[2]][vars[1]] < 1 || pathTable[vars[2]][vars[1]] == 0) {
                            vars[1] += 1;
                        }
                        break;
                    case -4:
                        if (vars[1] < 15) {
                            vars[1] += 1;
                        }
                        if (distance[vars[2]][vars[1]] < 1 || pathTable[vars[2]][vars[1]] == 0) {
                            vars[1] -= 1;
                        }
                        break;
                    case -5:
                        // A move is accepted only onto a cell holding 0 or 2, and never onto the
                        // unit's own cell. The original position must be saved before buildPath,
                        // because cancel in state 4 or 19 restores from vars[8]/vars[9].
                        if ((grid[vars[2]][vars[1]] == 0 || grid[vars[2]][vars[1]] == 2)
                                && !(vars[1] == posX[vars[3]] && vars[2] == posY[vars[3]])) {
                            state = 8;
                            vars[5] = vars[1]; // 移动后的位置
                            vars[6] = vars[2];
                            vars[8] = posX[vars[3]]; // 记录原始位置
                            vars[9] = posY[vars[3]];
                            buildPath(0);
                            clearMoveMarks();
                        }
                        break;
                    case -7:
                        clearMoveMarks();
                        vars[1] = posX[vars[3]]; // 恢复原始位置
                        vars[2] = posY[vars[3]];

                        // Cancel returns to the menu that opened the range: state 5 to 2, state 11
                        // to 3.
                        if (state == 5) {
                            state = 2;
                        } else {
                            state = 3;
                        }
                        break;
                }
                break;
            case 6:
            case 12:
            case 14:
            case 15:
                int visitCount = dirtyFlags[vars[2]][vars[1]];
                switch (key) {
                    case -1:
                        if (vars[2] > 0) {
                            vars[2] -= 1;
                        }
                        // Target selection limits the cursor by distance only; pathTable is not
                        // consulted here.
                        if (distance[vars[2]][vars[1]] < 1) {
                            vars[2] += 1;
                        }
                        break;
                    case -2:
                        if (vars[2] < 15) {
                            vars[2] += 1;
                        }
                        if (distance[vars[2]][vars[1]] < 1) {
                            vars[2] -= 1;
                        }
                        break;
                    case -3:
                        if (vars[1] > 0) {
                            vars[1] -= 1;
                        }
                        if (distance[vars[2]][vars[1]] < 1) {
                            vars[1] += 1;
                        }
                        break;
                    case -4:
                        if (vars[1] < 15) {
                            vars[1] += 1;
                        }
                        if (distance[vars[2]][vars[1]] < 1) {
                            vars[1] -= 1;
                        }
                        break;
                    case -5:
                        // This combination hands off through actionPending = 99 and leaves state
                        // unchanged.
                        if (actionCode == 31 && grid[vars[2]][vars[1]] == 8) {
                            actionPending = 99;
                            return;
                        }
                        // Any target cell 7..11 starts the exchange in state 9. The attacker slot
                        // goes in vars[20], the target index (value-7) in vars[21], and the
                        // per-exchange vars are reset.
                        if (grid[vars[2]][vars[1]] >= 7 && grid[vars[2]][vars[1]] <= 11) {
                            vars[20] = vars[3];
                            vars[21] = grid[vars[2]][vars[1]] - 7;
                            state = 9;
                            counter = 0;

                            vars[12] = 13;
                            vars[13] = 16;
                            vars[14] = 0;
                            vars[15] = 0;
                            vars[22] = 0;
                            vars[23] = 0;
                            vars[31] = 0;
                            vars[32] = 0;
                        }
                        break;
                    case -7:
                        vars[1] = posX[vars[3]]; // 恢复原始位置
                        vars[2] = posY[vars[3]];
                        clearGrids();
                        // Cancel goes back one level: state 6 to 2, 12 to 3, and 14/15 to the
                        // post-move menu (state 4).
                        if (state == 6 || state == 12) {
                            if (state == 6) {
                                state = 2;
                            } else {
                                state = 3;
                            }
                        } else {
                            state = 4;
                        }
                        break;
                }
                break;
            case 7:
                int value = dirtyFlags[vars[2]][vars[1]];
                switch (key) {
                    case -1:
                        if (vars[2] > 0) {
                            vars[2] -= 1;
                        }
                        if (distance[vars[2]][vars[1]] < 1) {
                            vars[2] += 1;
                        }
                        break;
                    case -2:
                        if (vars[2] < 15) {
                            vars[2] += 1;
                        }
                        if (distance[vars[2]][vars[1]] < 1) {
                            vars[2] -= 1;
                        }
                        break;
                    case -3:
                        if (vars[1] > 0) {
                            vars[1] -= 1;
                        }
                        if (distance[vars[2]][vars[1]] < 1) {
                            vars[1] += 1;
                        }
                        break;
                    case -4:
                        if (vars[1] < 15) {
                            vars[1] += 1;
                        }
                        if (distance[vars[2]][vars[1]] < 1) {
                            vars[1] -= 1;
                        }
                        break;
                    case -5:
                        // Placement on slot 0's own cell is ignored.
                        if (vars[1] == posX[0] && vars[2] == posY[0]) {
                            break;
                        }
                        // first free unit slot
                        i = 1;
                        // The search starts at 1, since slot 0 is the unit excluded above. It
                        // stops at 5 when slots 1..4 are all non-zero.
                        while (i < 5 && active2[i] != 0) {
                            i++;
                        }
                        // A new unit starts at 1000 and is marked as already acted. Its cell value
                        // i+2 matches the decode (value-2) used when selecting.
                        cellOwners[i] = 1000;
                        active2[i] = 1;
                        posX[i] = vars[1];
                        posY[i] = vars[2];
                        grid[vars[2]][vars[1]] = i + 2;
                        state = 0;
                        // Placing costs 10 from inventory[14] unless flags[2] is 1.
                        if (flags[2] != 1) {
                            inventory[14] -= 10;
                        }
                        clearGrids();
                        updateBoard();
                        break;
                    case -7:
                        vars[1] = posX[vars[3]]; // 恢复原始位置
                        vars[2] = posY[vars[3]];
                        clearGrids();
                        state = 2;
                        break;
                }
                break;
            case 19:
                switch (key) {
                    case -7:
                        grid[posY[vars[3]]][posX[vars[3]]] = 0;
                        dirtyFlags[posY[vars[3]]][posX[vars[3]]] = 0;
                        posX[vars[3]] = vars[8];
                        posY[vars[3]] = vars[9];
                        clearGrids();
                        updateBoard();
                        computeMoveRange(0, vars[8], vars[9], 255, 255);
                        state = 5;
                        break;
                    case -5:
                        clearGrids();
                        // The refund is cellOwners/100 rounded up: 1000 returns 10 (the placement
                        // cost), 250 returns 3, and 1 returns 1.
                        inventory[14] += (cellOwners[this.vars[3]] + 99) / 100;
                        active2[this.vars[3]] = 0;
                        grid[posY[vars[3]]][posX[vars[3]]] = 0;
                        updateBoard();
                        for (i = 0; i < 5; ++i) {
                            if (active2[i] == 2) {
                                state = 0;
                                return;
                            }
                        }
                        resetRound();
                        break;
                }
                break;
        }
    }

    public void handleMenuKey2(int key) {
        switch (key) {
            case -1:
            case KEY_NUM2:
                if (menuState == 0) {
                    // The four main entries wrap from 0 to 3.
                    menuCursor = (byte) (menuCursor - 1);
                    if (menuCursor < 0) {
                        menuCursor = 3;
                    }
                } else if (menuState == 1) {
                    if (scrollOffset > 0) {
                        scrollOffset -= 1;
                    }
                }
                break;
            case -2:
            case Canvas.KEY_NUM8:
                if (menuState == 0) {
                    menuCursor = (byte) (menuCursor + 1);
                    if (menuCursor > 3) {
                        menuCursor = 0;
                    }
                } else if (menuState == 1) {
                    // The view shows five lines, so the scroll stops when scrollOffset+5 reaches
                    // the line count: 12 lines allow offsets 0..7.
                    if (scrollOffset + 5 < cursor) {
                        scrollOffset += 1;
                    }
                }
                break;
            case -6:
            case -5: // 确定
                if (menuCursor == 0 || menuCursor == 1 || menuCursor == 2) {
                    menuState = 1;
                    // Entries 0..2 load /txt/<entry>.txt wrapped at width 21; entry 3 opens state
                    // 2 with no text.
                    loadTextFile(menuCursor, 21);
                } else {
                    menuState = 2;
                }
                break;
            case -7: // 取消
                // Sub-screens return to the main list. From the main list the screen closes, and
                // state becomes 3 when screenState is 1.
                if (menuState == 1 || menuState == 2 || menuState == 3) {
                    menuState = 0;
                    clearTextLines();
                    menuCursor = 0;
                } else {
                    messageTimer = 0;
                    releaseLabels();
                    animating = false;
                    if (screenState == 1) {
                        state = 3;
                    }
                }
                break;
        }
    }

    void clearTextLines() {
        // Clearing labels and zeroing cursor lets loadTextFile load a new file, since it loads
        // only while labels is null.
        for (i = 0; i < cursor; ++i) {
            labels[i] = null;
        }
        labels = null;
        scrollOffset = 0;
        cursor = 0;
    }

    public void handleScreenKey(int key) {
        if (key == -1 || key == -2) {
            // In screen 14 the two rows are selected by flipping menuCursor between 0 and 1. Up
            // and down return here and never reach the switch below.
            if (messageTimer == 14) {
                menuCursor = (byte) (menuCursor ^ 1);
                return;
            }
        }
        if (messageTimer == 14 && menuCursor == 1) {
            if (key == -3 || key == -4) {
                paused = !paused;
                if (paused) {//震动
                    vibrateDevice();
                }
                return;
            }
        }
        switch (key) {

            case -3:
                if (messageTimer == 14 && menuCursor == 0) {
                    // Volume wraps within 0..5 and is applied at once through playMusic.
                    volume -= 1;
                    if (volume == -1) {
                        volume = 5;
                    }
                    playMusic(drawMode, false);
                }
                break;
            case -4:
                if (messageTimer == 14 && menuCursor == 0) {
                    volume += 1;
                    if (volume == 6) {
                        volume = 0;
                    }
                    playMusic(drawMode, false);
                }
                break;
            case -1:
                // messageTimer selects the screen: 1..4 are main entries, 13 is a paged view and
                // 14 the settings rows. Up stops at 1, down at 4, and up does nothing on 13 or 14.
                if (messageTimer > 1 && messageTimer < 13) {
                    messageTimer -= 1;
                }
                break;
            case -2:
            case Canvas.KEY_NUM8:
                if (messageTimer < 4) {
                    messageTimer += 1;
                }
                break;
            case -6:
            case -5: // 确定

                switch (messageTimer) {
                    case 1:
                        messageTimer = 0;
                        break;
                    case 2:
                        messageTimer = 14;
                        break;
                    case 3:
                        animating = true;
                        animTick = 0;
                        frame = 0;
                        messageTimer = 13;
                        break;
                    case 4:
                        messageTimer = 0;
                        actionPending = 1;
                        cooldown = 0;
                        break;
                    case 13:
                        animTick = 0;
                        // Pages cycle through 0..5.
                        frame += 1;
                        if (frame == 6) {
                            frame = 0;
                        }
                        break;
                    case 14:
                        messageTimer = 2;
                        break;
                }
                break;
            case -7:
                // Back leaves page view 13 to entry 3 and settings 14 to entry 2; from anywhere
                // else it closes the screen (0).
                if (messageTimer == 13) {
                    messageTimer = 3;
                    animating = false;
                } else if (messageTimer == 14) {
                    messageTimer = 2;
                } else {
                    messageTimer = 0;
                }
                break;
        }
    }

    int getTileKind(int x, int y) {
        // A pathTable value splits as group*9 + kind: 22 gives group 2, kind 4. A -1 entry gives
        // kind -1 and group 0, since Java division and remainder keep the dividend's sign.
        return pathTable[x][y] % 9;
    }

    int getTileGroup(int x, int y) {
        return pathTable[x][y] / 9;
    }

    public int randomBetween(int min, int max) {
        int range;
        if (min < max) {
            range = max - min;
        } else {
            range = min - max;
        }
        // The remainder keeps the sign of nextInt(), hence abs. With min <= max the result covers
        // min..max inclusive: (0, 10) gives 0..10.
        return Math.abs(random.nextInt() % (range + 1)) + min;
    }

    public void drawBitmapText(String text, int x, int y, int anchor) {
        int startX;
        if ((anchor == 17) || (anchor == 65) || (anchor == 33)) {
            // Anchors 17, 65 and 33 are HCENTER combined with TOP, BASELINE and BOTTOM. Centring
            // uses the 6 px advance: "HELLO" at x = 60 starts at 60 - 5*6/2 = 45.
            startX = x - text.length() * 6 / 2;
        } else {
            startX = x;
        }
        for (i = 0; i < text.length(); ++i) {
            // Glyphs are 7x9 cells in images[2], starting from '!', drawn 6 px apart. 'A' (65)
            // reads source x (65-33)*7 = 224.
            drawImagePart(images[2], startX + i * 6, y, (text.charAt(i) - '!') * 7, 0, 7, 9);
        }
    }

    private void loadTextFile(int txtIndex, int resWidth) {
        // Loads only while labels is null, so clearTextLines must run before a different file can
        // be shown.
        if (labels == null) {
            int len = priceTable[txtIndex];
            byte[] data = new byte[len];
            InputStream input = null;
            String text = null;
            StringBuffer sb = null;
            int width = 0;
            try {
                input = getClass().getResourceAsStream(new StringBuffer().append("/txt/").append(
                        txtIndex).append(".txt").toString());
                input.read(data);
                input.close();
                input = null;

                // The first three bytes are not decoded; the rest is read as UTF-8.
                text = new String(data, 3, len - 3, "UTF-8");
                data = null;
                char charByte[] = text.toCharArray();

                sb = new StringBuffer();
                sb.append(charByte);

                // '@' ends a line early: it is removed and the rest of the line is padded with spaces
                for (i = 1; i < charByte.length - 1; ++i) {
                    if (charByte[i] == 0x40) {
                        // A line holds resWidth/3 characters (7 for 21). An '@' at index 10 gives
                        // 10 % 7 = 3, so 4 spaces fill 10..13 and the text resumes at 14. At a
                        // line start the '@' is only removed. Index 0 and the last character are
                        // never examined.
                        if (i % (resWidth / 3) != 0) {
                            sb.deleteCharAt(i);
                            int k = (resWidth / 3) - (i % (resWidth / 3));
                            for (j = 0; j < k; ++j) {
                                sb.insert(i + j, " ");
                            }
                        } else {
                            sb.deleteCharAt(i);
                        }

                        char temp[] = new char[sb.length()];
                        // charByte is rebuilt after each edit so later indices follow the padded
                        // text.
                        charByte = sb.toString().toCharArray();
                    }
                }

                boolean isAscii = false;
                for (i = 0; i < charByte.length; ++i) {
                    if (charByte[i] < 128) {
                        len += 2;
                        isAscii = true;
                    }
                    if (charByte[i] == 32) {
                        ++len;
                    }
                }

                // The line count starts from the file's byte length. It adds 2 per ASCII character
                // and 1 more per space, divides by resWidth, and adds one line if any ASCII was
                // seen.
                cursor = len / resWidth + (isAscii == true ? 1 : 0);
                labels = new String[cursor];

                for (i = 0; i < cursor; ++i) {
                    // Line i starts at (i*resWidth)/3 and is at most resWidth/3 long. Both step by
                    // 7 only because resWidth is a multiple of 3.
                    if (charByte.length - i * resWidth / 3 >= resWidth / 3) {
                        width = resWidth / 3;
                    } else {
                        width = charByte.length - i * resWidth / 3;
                    }
                    labels[i] = new String(charByte, i * resWidth / 3, width);
                }
                charByte = null;
                text = null;
                sb = null;
                System.gc();
            } catch (Exception e) {
                // Any exception, including a missing resource, decrements cursor by one and leaves
                // labels as it stood.
                cursor--;
            }
        }
    }

    void drawWrappedText(int x, int y, String text, int maxWidth, int anchor, int color) {
        int lineWidth = 0;
        int localMaxWidth = maxWidth;
        String temp = "";
        int counter = 0;

        if (text == null) {
            return;
        }
        char[] chars = text.toCharArray();
        graphics.setColor(color);
        // Width is counted in columns: ASCII takes 1 and other characters 3. With maxWidth 6,
        // "ab中cd" fills to 6 at c, so "ab中c" is drawn and d starts the next line.
        while (chars.length > counter) {
            // '|' forces a line break; non-ASCII characters count as three columns
            if (chars[counter] == '|') {
                // '|' forces a line break and is never drawn; "||" therefore draws an empty line.
                lineWidth = localMaxWidth + 1;
            } else if (chars[counter] >= 128) {
                lineWidth += 3;
            } else {
                ++lineWidth;
            }
            if (lineWidth > localMaxWidth) {
                graphics.drawString(temp, x, y, anchor);
                temp = "";
                // Lines are 19 px apart.
                y += 19;
                if (chars[counter] == '|') {
                    lineWidth = 0;
                } else if (chars[counter] >= 128) {
                    lineWidth = 3;
                } else {
                    lineWidth = 1;
                    // After a break on an ASCII character, every following line may be 2 columns
                    // wider.
                    localMaxWidth = maxWidth + 2;
                }
            }
            if (chars[counter] != '|') {
                temp = new StringBuffer().append(temp).append(chars[counter]).toString();
            }
            ++counter;
        }
        // Nothing is drawn after a trailing '|', since the width was reset to 0.
        if (lineWidth > 0) {
            graphics.drawString(temp, x, y, anchor);
        }
    }

}
