import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

/**
 * Game screen holding the board grids, unit tables and loaded images. The images array is static,
 * so all instances share it.
 */
class GameCanvas extends Canvas implements Runnable {

    /**
     * These hold the character codes '1' (49) and '7' (55), the values MIDP gives Canvas.KEY_NUM1
     * and KEY_NUM7.
     */
    public final static byte KEY_1 = '1';
    public final static byte KEY_NUM7 = '7';
    public final static byte KEY_RIGHT = -4;
    public final static byte KEY_FIRE = -5;
    final static String encodedLabel = "\u6885\u8482\u4e9a";
    private static Image[] images = null;
    int actionPending;
    byte[][] board = new byte[8][6];
    int[] counts = new int[3];
    int difficulty3;
    int state;
    int counter;
    int[] vars = new int[80];
    int[][] grid = null;
    int[][] dirtyFlags = null;
    /**
     * Cell codes: -1 is blocked, 0 is free but unreached, and 1 or more is reached, with 1 at the
     * start. findAttackRoot also uses -2 for a target cell. Grids are 16 by 16 and indexed
     * [row][col].
     */
    int[][] distance = null;
    int[][][] mapLayers = null;
    byte actionCode;
    int[] actions = null;
    int frame;
    int animTick;
    int cooldown;
    int animTimer;
    /**
     * loopIndex, innerIndex and stepIdx are shared counters that many methods here overwrite. A
     * caller must not keep a count in them across a call.
     */
    int loopIndex;
    int innerIndex;
    int stepIdx;
    int[] cellOwners = null;
    int[] posX = null;
    int[] posY = null;
    int[] active2 = null;
    int[] cachedRows = null;
    int[] fleetRange = null;
    int[] frames = null;
    int[] colIndex = null;
    int[] cursorRows = null;
    int[] activeFlags = null;
    int[] counters = null;
    int[] attackReach = null;
    byte[] flags = null;
    int gold;
    byte musicOn;
    byte difficulty;
    byte cursorPos;
    int collectedAmount;
    int colorRed;
    int colorGreen;
    int bonus;
    byte cycleCounter;
    byte difficulty2;
    int baseValue;
    byte difficultyFlag;
    int[] inventory = null;
    static int[][] cells = null;
    int[] alive = null;
    int[] attackPower = null;
    int[] enemyX = null;
    int[] enemyY = null;
    int[] animFrame = null;
    int[] enemyVelY = null;
    int[] enemyWidth = null;
    int[] enemyHeight = null;
    int[] spareArray = null;
    int focusIndex;
    private static String[] labels2 = null;
    private int contactIndex;
    private static String[] labels = null;
    private int cursor;

    /**
     * Rebuilds distance as a breadth-first step count from (col, row), limited by the unit's
     * range. Mode 0 takes the range from cachedRows and mode 1 from counters, both indexed by
     * vars[3].
     */
    public void computeMoveRange(int mode, int col, int row, int targetCol, int targetRow) {
        int range = 1;
        for (loopIndex = 0; loopIndex < 16; loopIndex++) {
            for (innerIndex = 0; innerIndex < 16; innerIndex++) {
                switch (mode) {
                    case 0:
                        range = cachedRows[vars[3]] + 1;
                        // Free means grid code 0 or 2 on a cell whose pathTable entry is not -1;
                        // every other cell gets -1 and is never entered. A mode other than 0 or 1
                        // leaves distance as it was and range at 1, so only the start cell is set.
                        if ((grid[loopIndex][innerIndex] == 0 || 2 == grid[loopIndex][innerIndex]) && pathTable[loopIndex][innerIndex] != -1) {
                            distance[loopIndex][innerIndex] = 0;
                        } else {
                            distance[loopIndex][innerIndex] = -1;
                        }
                        break;
                    case 1:
                        range = counters[vars[3]] + 1;
                        if ((grid[loopIndex][innerIndex] == 0 || grid[loopIndex][innerIndex] == 2) && pathTable[loopIndex][innerIndex] != -1) {
                            distance[loopIndex][innerIndex] = 0;
                        } else {
                            distance[loopIndex][innerIndex] = -1;
                        }
                        break;
                }
            }
        }
        if (mode == 1) {
            // The chosen destination is opened even when occupied, so the fill can end on it.
            distance[vars[6]][vars[5]] = 0;
            // 255 in both coordinates means no explicit target. Otherwise the fill runs 30 passes,
            // well past a normal move count.
            if (targetCol != 255 && targetRow != 255) {
                range = 30;
            }
        }
        // Flood fill: each free cell gets its step count from the start cell
        distance[row][col] = 1;
        // With range = counters[u] + 1 = 4, the passes for 1, 2 and 3 mark cells up to value 4.
        // That is at most three moves from the start.
        for (stepIdx = 1; stepIdx < range; stepIdx++) {
            for (loopIndex = 0; loopIndex < 16; loopIndex++) {
                for (innerIndex = 0; innerIndex < 16; innerIndex++) {
                    // Only cells equal to stepIdx spread. A cell given stepIdx + 1 earlier in the
                    // same sweep waits for the next pass, which keeps the values true step counts.
                    // The start holds 1, so a value d means d - 1 moves.
                    if (distance[loopIndex][innerIndex] == stepIdx) {
                        if (loopIndex > 0 && distance[loopIndex - 1][innerIndex] == 0) {
                            distance[loopIndex - 1][innerIndex] = stepIdx + 1;
                        }
                        if (loopIndex < 15 && distance[loopIndex + 1][innerIndex] == 0) {
                            distance[loopIndex + 1][innerIndex] = stepIdx + 1;
                        }
                        if (innerIndex > 0 && distance[loopIndex][innerIndex - 1] == 0) {
                            distance[loopIndex][innerIndex - 1] = stepIdx + 1;
                        }
                        if (innerIndex < 15 && distance[loopIndex][innerIndex + 1] == 0) {
                            distance[loopIndex][innerIndex + 1] = stepIdx + 1;
                        }
                    }
                }
            }
        }
    }

    /**
     * Writes a move list into actions for unit vars[3] to reach (vars[5], vars[6]), using the last
     * fill in distance. Codes are 0 right, 1 up, 2 down, 3 left, 4 start, 5 end.
     */
    private void buildPath(int mode) {
        int up = 1;
        int right = 0;
        int left = 3;
        int down = 2;
        int start = 4;
        int end = 5;
        int col = vars[5];
        int row = vars[6];
        vars[7] = 0;
        actions[0] = start;
        int steps = distance[row][col];
        // Value 1 is the start itself, and 0 or -1 means unreached. In those cases only the start
        // code is written and no end code follows.
        if (steps <= 1) {
            return;
        }
        // Walk back from the target to the start along decreasing distances
        loopIndex = steps;
        // actions[k] gets the move from the cell valued k + 1 to its neighbour valued k. Example:
        // a target valued 4 fills actions[3], [2] and [1], then actions[4] = end. If no neighbour
        // matches, that slot is not written and the position stays.
        while (loopIndex > 1) {
            // The probe order decides which of several equally short routes is kept. It is left,
            // up, right, down for an even vars[3] in mode 0, and right, down, left, up otherwise.
            if (vars[3] % 2 == 0 && mode == 0) {
                if (col > 0 && distance[row][col - 1] == loopIndex - 1) {
                    col--;
                    actions[loopIndex - 1] = left;
                } else if (row > 0 && distance[row - 1][col] == loopIndex - 1) {
                    row--;
                    actions[loopIndex - 1] = up;
                } else if (col < 15 && distance[row][col + 1] == loopIndex - 1) {
                    col++;
                    actions[loopIndex - 1] = right;
                } else if (row < 15 && distance[row + 1][col] == loopIndex - 1) {
                    row++;
                    actions[loopIndex - 1] = down;
                }
            } else if (col < 15 && distance[row][col + 1] == loopIndex - 1) {
                col++;
                actions[loopIndex - 1] = right;
            } else if (row < 15 && distance[row + 1][col] == loopIndex - 1) {
                row++;
                actions[loopIndex - 1] = down;
            } else if (col > 0 && distance[row][col - 1] == loopIndex - 1) {
                col--;
                actions[loopIndex - 1] = left;
            } else if (row > 0 && distance[row - 1][col] == loopIndex - 1) {
                row--;
                actions[loopIndex - 1] = up;
            }
            loopIndex--;
        }
        if (mode == 1) {
            actions[steps] = end;
            // A second end code at the unit's move count cuts the list short. Example: counters =
            // 3 puts end at actions[4], so at most three moves run even when the target is six
            // away.
            actions[counters[vars[3]] + 1] = end;
        } else {
            actions[steps] = end;
        }
    }

    /**
     * Clears both grids, then marks in distance and dirtyFlags the cells along the four straight
     * lines from (col, row). A line runs up to fleetRange cells (type 0) or attackReach cells
     * (type 1) and ends early at the board edge or a pathTable -1 cell.
     */
    public void markReachable(int type, int col, int row) {
        int range;
        if (type == 0) {
            range = fleetRange[vars[3]];
        } else {
            range = attackReach[vars[3]];
        }
        clearGrids();
        distance[row][col] = 1;
        dirtyFlags[row][col] = 1;
        for (loopIndex = col + 1; loopIndex <= col + range && (loopIndex <= 15 && pathTable[row][loopIndex] != -1); loopIndex++) {
            innerIndex = grid[row][loopIndex];
            // For type 1, codes 2 to 6 and 7 to 11 trade places (codes above 11 also drop by 5),
            // so one set of tests serves both sides.
            if (type == 1 && innerIndex > 6) {
                innerIndex -= 5;
            } else if (type == 1 && 2 <= innerIndex && innerIndex <= 6) {
                innerIndex += 5;
            }
            if (innerIndex == 0) {
                distance[row][loopIndex] = 1;
                dirtyFlags[row][loopIndex] = 1;
                continue;
            }
            // Code 1 or 2 to 6 ends the line without marking the cell. With actionCode 31, any
            // non-zero cell is marked and ends the line instead. Codes that match no test are
            // passed over unmarked.
            if (innerIndex == 1 && actionCode != 31 || 2 <= innerIndex && innerIndex <= 6 && actionCode != 31) {
                break;
            }
            if (7 <= innerIndex && innerIndex <= 11 || actionCode == 31) {
                distance[row][loopIndex] = 1;
                dirtyFlags[row][loopIndex] = 1;
                break;
            }
        }
        for (loopIndex = col - 1; loopIndex > col - range - 1 && (loopIndex >= 0 && pathTable[row][loopIndex] != -1); loopIndex--) {
            innerIndex = grid[row][loopIndex];
            if (type == 1 && innerIndex > 6) {
                innerIndex -= 5;
            } else if (type == 1 && 2 <= innerIndex && innerIndex <= 6) {
                innerIndex += 5;
            }
            if (innerIndex == 0) {
                distance[row][loopIndex] = 1;
                dirtyFlags[row][loopIndex] = 1;
                continue;
            }
            if (innerIndex == 1 && actionCode != 31 || 2 <= innerIndex && innerIndex <= 6 && actionCode != 31) {
                break;
            }
            if (7 <= innerIndex && innerIndex <= 11 || actionCode == 31) {
                distance[row][loopIndex] = 1;
                dirtyFlags[row][loopIndex] = 1;
                break;
            }
        }
        for (loopIndex = row + 1; loopIndex <= row + range && (loopIndex <= 15 && pathTable[loopIndex][col] != -1); loopIndex++) {
            innerIndex = grid[loopIndex][col];
            if (type == 1 && innerIndex > 6) {
                innerIndex -= 5;
            } else if (type == 1 && 2 <= innerIndex && innerIndex <= 6) {
                innerIndex += 5;
            }
            if (innerIndex == 0) {
                distance[loopIndex][col] = 1;
                dirtyFlags[loopIndex][col] = 1;
                continue;
            }
            if (innerIndex == 1 && actionCode != 31 || 2 <= innerIndex && innerIndex <= 6 && actionCode != 31) {
                break;
            }
            if (7 <= innerIndex && innerIndex <= 11 || actionCode == 31) {
                distance[loopIndex][col] = 1;
                dirtyFlags[loopIndex][col] = 1;
                break;
            }
        }
        for (loopIndex = row - 1; loopIndex > row - range - 1 && (loopIndex >= 0 && pathTable[loopIndex][col] != -1); loopIndex--) {
            innerIndex = grid[loopIndex][col];
            if (type == 1 && innerIndex > 6) {
                innerIndex -= 5;
            } else if (type == 1 && 2 <= innerIndex && innerIndex <= 6) {
                innerIndex += 5;
            }
            if (innerIndex == 0) {
                distance[loopIndex][col] = 1;
                dirtyFlags[loopIndex][col] = 1;
                continue;
            }
            if (innerIndex == 1 && actionCode != 31 || 2 <= innerIndex && innerIndex <= 6 && actionCode != 31) {
                // Returning here acts as a break, since this is the last line checked.
                return;
            }
            if (7 <= innerIndex && innerIndex <= 11 || actionCode == 31) {
                distance[loopIndex][col] = 1;
                dirtyFlags[loopIndex][col] = 1;
                return;
            }
        }
    }

    /**
     * Returns the index 0 to 4 of an active entry whose cell markReachable(1) marked, preferring
     * the lowest cellOwners value and the first index on a tie. It returns 7 when none is marked.
     * The marks stay in distance and dirtyFlags.
     */
    public int pickClosestUnit(int col, int row) {
        int closest = 7;
        markReachable(1, col, row);
        // With actionCode 31 and vars[3] == 1, a marked cell at unit 1's position wins outright
        // with 8, before any entry is scanned.
        if (actionCode == 31 && distance[cursorRows[1]][colIndex[1]] == 1 && vars[3] == 1) {
            return 8;
        }
        for (int index = 0; index < 5; index++) {
            if (active2[index] != 0 && distance[posY[index]][posX[index]] != 0) {
                if (closest == 7) {
                    closest = index;
                    continue;
                }
                if (cellOwners[index] < cellOwners[closest]) {
                    closest = index;
                }
            }
        }
        return closest;
    }

    /**
     * Returns the lowest index of an active target that a fill from the unit's cell reaches within
     * range. It returns 126 when none is reached and 127 when an exception is thrown. On success,
     * distance still holds the fill toward that target. Uses loopIndex, innerIndex and stepIdx.
     */
    int findAttackRoot(int unit, int mode) {
        int noRoot = 127;
        try {
            for (loopIndex = 0; loopIndex < 5; loopIndex++) {
                if (active2[loopIndex] != 0) {
                    // The target cell is marked -2 so the reset below skips it and the fill may
                    // step onto it. Unlike computeMoveRange, only grid code 0 counts as free here.
                    distance[posY[loopIndex]][posX[loopIndex]] = -2;
                    for (innerIndex = 0; innerIndex < 16; ++innerIndex) {
                        for (stepIdx = 0; stepIdx < 16; ++stepIdx) {
                            if (distance[innerIndex][stepIdx] != -2) {
                                if (grid[innerIndex][stepIdx] == 0 && pathTable[innerIndex][stepIdx] != -1) {
                                    distance[innerIndex][stepIdx] = 0;
                                    continue;
                                }
                                distance[innerIndex][stepIdx] = -1;
                            }
                        }
                    }
                    int range;
                    // Mode 1 spans move plus attack reach, and mode 0 adds 7 passes to look
                    // further. Example: move 3 and reach 2 give 5 in mode 1 and 12 in mode 0.
                    if (mode == 1) {
                        range = counters[unit] + attackReach[unit];
                    } else {
                        range = counters[unit] + attackReach[unit] + 7;
                    }
                    distance[cursorRows[unit]][colIndex[unit]] = 1;
                    for (stepIdx = 1; stepIdx < range; ++stepIdx) {
                        for (int r = 0; r < 16; ++r) {
                            for (int c = 0; c < 16; ++c) {
                                if (distance[r][c] == stepIdx) {
                                    if (r > 0 && (distance[r - 1][c] == 0 || distance[r - 1][c] == -2)) {
                                        distance[r - 1][c] = stepIdx + 1;
                                    }
                                    if (c > 0 && (distance[r][c - 1] == 0 || distance[r][c - 1] == -2)) {
                                        distance[r][c - 1] = stepIdx + 1;
                                    }
                                    if (r < 15 && (distance[r + 1][c] == 0 || distance[r + 1][c] == -2)) {
                                        distance[r + 1][c] = stepIdx + 1;
                                    }
                                    if (c < 15 && (distance[r][c + 1] == 0 || distance[r][c + 1] == -2)) {
                                        distance[r][c + 1] = stepIdx + 1;
                                    }
                                }
                            }
                        }
                    }
                    // The target cell was reached by the fill
                    if (distance[posY[loopIndex]][posX[loopIndex]] != -2) {
                        return loopIndex;
                    }
                }
            }
            if (loopIndex == 5) {
                return 126;
            }
            return 127;
        }
        catch (Exception e) {
            System.out.println(new StringBuffer().append("searchCPURoot Exception ").append(e).toString());
            return noRoot;
        }
    }

    public void runCpuTurn() {
        int moveCode = 4;
        int endCode = 5;
        int nextState = 13;
        // The return value is unused. The call leaves attack-reach marks in dirtyFlags, while
        // distance is rebuilt by findAttackRoot.
        pickClosestUnit(colIndex[vars[3]], cursorRows[vars[3]]);
        int root = findAttackRoot(vars[3], 1);
        // 126 means no target lies within move plus reach, so the wider mode 0 search is tried.
        if (root == 126) {
            root = findAttackRoot(vars[3], 0);
        }
        state = nextState;
        actions[0] = moveCode;
        if (root != 127 && root != 126) {
            int targetCol = posX[root];
            int targetRow = posY[root];
            int bestDist = distance[targetRow][targetCol];
            int startDist = bestDist;
            vars[5] = targetCol;
            vars[6] = targetRow;
            // Other units' cells and every target cell, the chosen one included, become -1 so none
            // is picked as a place to stand.
            for (loopIndex = 0; loopIndex < 5; loopIndex++) {
                if (activeFlags[loopIndex] != 0 && vars[3] != loopIndex) {
                    distance[cursorRows[loopIndex]][colIndex[loopIndex]] = -1;
                }
                if (active2[loopIndex] != 0) {
                    distance[posY[loopIndex]][posX[loopIndex]] = -1;
                }
            }
            for (loopIndex = 0; loopIndex < 16; loopIndex++) {
                for (innerIndex = 0; innerIndex < 16; innerIndex++) {
                    // Cells the fill never reached, and pathTable -1 cells, are ruled out as well.
                    if (distance[loopIndex][innerIndex] == 0 || pathTable[loopIndex][innerIndex] == -1) {
                        distance[loopIndex][innerIndex] = -1;
                        continue;
                    }
                }
            }
            // Scans up to attackReach cells out from the target in each direction for a reached
            // cell to stand on. Each accepted cell sets vars[5] and vars[6] and replaces bestDist,
            // and later checks compare against that new value.
            for (loopIndex = 1; loopIndex <= attackReach[vars[3]]; loopIndex++) {
                if (posX[root] - loopIndex >= 0 && (bestDist < attackReach[vars[3]] || distance[targetRow][targetCol - loopIndex] < bestDist) && distance[targetRow][targetCol - loopIndex] > 0 && (distance[targetRow][targetCol - loopIndex] < bestDist || bestDist == 1) && distance[targetRow][targetCol - loopIndex] != -1) {
                    vars[5] = targetCol - loopIndex;
                    vars[6] = targetRow;
                    bestDist = distance[vars[6]][vars[5]];
                }
                if (posX[root] + loopIndex <= 15 && (bestDist < attackReach[vars[3]] || distance[targetRow][targetCol + loopIndex] < bestDist) && distance[targetRow][targetCol + loopIndex] > 0 && (distance[targetRow][targetCol + loopIndex] < bestDist || bestDist == 1) && distance[targetRow][targetCol + loopIndex] != -1) {
                    vars[5] = targetCol + loopIndex;
                    vars[6] = targetRow;
                    bestDist = distance[vars[6]][vars[5]];
                }
                if (posY[root] - loopIndex >= 0 && (bestDist < attackReach[vars[3]] || distance[targetRow - loopIndex][targetCol] < bestDist) && distance[targetRow - loopIndex][targetCol] > 0 && (distance[targetRow - loopIndex][targetCol] < bestDist || bestDist == 1) && distance[targetRow - loopIndex][targetCol] != -1) {
                    vars[5] = targetCol;
                    vars[6] = targetRow - loopIndex;
                    bestDist = distance[vars[6]][vars[5]];
                }
                if (posY[root] + loopIndex <= 15 && (bestDist < attackReach[vars[3]] || distance[targetRow + loopIndex][targetCol] < bestDist) && distance[targetRow + loopIndex][targetCol] > 0 && (distance[targetRow + loopIndex][targetCol] < bestDist || bestDist == 1) && distance[targetRow + loopIndex][targetCol] != -1) {
                    vars[5] = targetCol;
                    vars[6] = targetRow + loopIndex;
                    bestDist = distance[vars[6]][vars[5]];
                }
            }
            // The path is cut at the unit's move count. The fill is then redone for that count
            // (255 means no target) so distance shows the move range with the chosen cell opened.
            buildPath(1);
            computeMoveRange(1, colIndex[vars[3]], cursorRows[vars[3]], 255, 255);
        } else {
            // With no reachable target, the move list is start then end, so the unit stays put.
            actions[0] = moveCode;
            actions[1] = endCode;
            vars[7] = 0;
            computeMoveRange(1, colIndex[vars[3]], cursorRows[vars[3]], 255, 255);
        }
    }

    /**
     * Checks three conditions in order, and each failure puts a message code in actionPending and
     * sets state 2. The codes are 60 when inventory[14] is below 10, 62 when entries 1 to 4 are
     * all active, and 61 when no neighbour is empty. Otherwise the free neighbours are marked and
     * state becomes 7.
     */
    public void showActionMenu(int col, int row) {
        int count = 0;
        if (inventory[14] < 10) {
            actionPending = 60;
            cooldown = 0;
            state = 2;
            return;
        }
        // Counting stops at the first inactive entry, so count reaches 4 only when entries 1 to 4
        // are all active. Entry 0 is not counted.
        for (loopIndex = 1; loopIndex < 5 && active2[loopIndex] != 0; ++loopIndex) {
            ++count;
        }
        if (count == 4) {
            actionPending = 62;
            cooldown = 0;
            state = 2;
            return;
        }
        int moves = 0;
        clearGrids();
        distance[row][col] = 1;
        dirtyFlags[row][col] = 1;
        // Only grid code 0 counts as empty here, and pathTable is not checked.
        if (col > 0 && grid[row][col - 1] == 0) {
            distance[row][col - 1] = 1;
            dirtyFlags[row][col - 1] = 1;
            ++moves;
        }
        if (col < 15 && grid[row][col + 1] == 0) {
            distance[row][col + 1] = 1;
            dirtyFlags[row][col + 1] = 1;
            ++moves;
        }
        if (row > 0 && grid[row - 1][col] == 0) {
            distance[row - 1][col] = 1;
            dirtyFlags[row - 1][col] = 1;
            ++moves;
        }
        if (row < 15 && grid[row + 1][col] == 0) {
            distance[row + 1][col] = 1;
            dirtyFlags[row + 1][col] = 1;
            ++moves;
        }
        if (moves == 0) {
            actionPending = 61;
            cooldown = 0;
            state = 2;
            return;
        }
        state = 7;
    }

    /**
     * Resets only cells above 1. Cells valued 1, 0 or -1 keep their distance and dirtyFlags.
     */
    public void clearMoveMarks() {
        for (loopIndex = 0; loopIndex < 16; loopIndex++) {
            for (innerIndex = 0; innerIndex < 16; innerIndex++) {
                if (distance[loopIndex][innerIndex] <= 1) {
                    continue;
                }
                distance[loopIndex][innerIndex] = 0;
                dirtyFlags[loopIndex][innerIndex] = 0;
            }
        }
    }

    public void clearGrids() {
        for (loopIndex = 0; loopIndex < 16; loopIndex++) {
            for (innerIndex = 0; innerIndex < 16; innerIndex++) {
                distance[loopIndex][innerIndex] = 0;
                dirtyFlags[loopIndex][innerIndex] = 0;
            }
        }
    }

    /**
     * Sets vars[0] and vars[1] from cursorPos and difficulty. Examples: cursorPos 7 with
     * difficulty 10 gives 2 and 8, and cursorPos 20 with difficulty 10 gives 7 and 3.
     */
    public void updateScroll2() {
        if (cursorPos < 5 || difficulty < 4) {
            vars[0] = 0;
            vars[1] = difficulty;
            return;
        }
        if (cursorPos - 5 < difficulty) {
            vars[0] = cursorPos - 5;
            vars[1] = 5 - (cursorPos - difficulty);
            return;
        }
        vars[0] = difficulty - 3;
        vars[1] = 3;
        // Caps vars[0] at 51 and moves the excess into vars[1], keeping their sum. Example:
        // difficulty 60 gives 57 and 3, which become 51 and 9.
        if (vars[0] > 51) {
            vars[1] += vars[0] - 51;
            vars[0] = 51;
        }
    }

    public void releaseImage(int index) {
        if (images[index] != null) {
            images[index] = null;
        }
    }

    /**
     * Clears slots 68 to 135, so images must hold at least 136 entries. The range includes slots
     * 68 and 70, which are also released one at a time elsewhere.
     */
    public void releaseExtraImages() {
        for (loopIndex = 0; loopIndex < 68; loopIndex++) {
            if (images[68 + loopIndex] == null) {
                continue;
            }
            images[68 + loopIndex] = null;
        }
    }

    private void releaseLabels() {
        if (labels2 != null) {
            int idx = 0;
            while (idx < labels2.length) {
                labels2[idx] = null;
                ++idx;
            }
            labels2 = null;
            return;
        }
    }

    public void releaseMenuImages() {
        images[2] = null;
        images[51] = null;
        releaseLabels();
        // System.gc() only asks for a collection after the references are dropped. Java does not
        // promise when memory is reclaimed.
        System.gc();
    }

    public void releaseBattleImages() {
        images[19] = null;
        images[20] = null;
        images[21] = null;
        images[44] = null;
        images[22] = null;
        images[23] = null;
        images[8] = null;
        images[10] = null;
        images[9] = null;
        System.gc();
    }

    public void releaseMapData() {
        images[2] = null;
        images[0] = null;
        images[4] = null;
        images[5] = null;
        images[36] = null;
        images[37] = null;
        images[38] = null;
        images[30] = null;
        images[31] = null;
        images[32] = null;
        images[33] = null;
        images[34] = null;
        images[35] = null;
        alive = null;
        attackPower = null;
        enemyX = null;
        enemyY = null;
        animFrame = null;
        enemyVelY = null;
        enemyWidth = null;
        enemyHeight = null;
        spareArray = null;
        // Value 1 advances to 2, and any other value of flags[0] is left as it is.
        if (flags[0] == 1) {
            flags[0] = 2;
        }
        difficultyFlag = 0;
        System.gc();
    }

    public void changeState() {
        stopMusic();
        releaseImage(70);
        // Clears the first cursor entries of labels before dropping the array, so cursor must not
        // exceed its length.
        for (loopIndex = 0; loopIndex < cursor; loopIndex++) {
            labels[loopIndex] = null;
        }
        labels = null;
        actionPending = 0;
        cooldown = 0;
        // State 0 has no break, so after dropping its own images it runs the shared release of
        // cases 3, 11 and 26. The inner switch there still sees state 0.
        switch (state) {
            case 0: {
                images[1] = null;
                images[2] = null;
                images[51] = null;
                images[0] = null;
            }
            case 3:
            case 11:
            case 26: {
                releaseImage(68);
                releaseImage(44);
                releaseImage(45);
                switch (state) {
                    case 0: {
                        state = 2;
                        loadLevelImages();
                        flags[0] = 1;
                        return;
                    }
                    case 3: {
                        loadMenuImages();
                        state = 8;
                        vars[0] = 0;
                        actionPending = 64;
                        vars[3] = 24;
                        vars[4] = 10;
                        return;
                    }
                    case 26: {
                        actionCode = 28;
                        vars[0] = 0;
                        initGame();
                        animTimer = 0;
                        actionPending = 0;
                        return;
                    }
                    case 11: {
                        actionPending = 81;
                        cooldown = 0;
                        break;
                    }
                }
                break;
            }
            case 1:
            case 8:
            case 13:
            case 22: {
                releaseImage(68);
                releaseImage(44);
                releaseImage(46);
                switch (state) {
                    case 1: {
                        actionCode = 25;
                        vars[0] = 0;
                        initGame();
                        animTimer = 0;
                        actionPending = 0;
                        return;
                    }
                    case 8: {
                        state = 3;
                        loadLevelImages();
                        flags[0] = 3;
                        flags[1] = 1;
                        return;
                    }
                    case 13: {
                        actionPending = 82;
                        cooldown = 0;
                        return;
                    }
                    case 22: {
                        colorRed = 0;
                        colorGreen = 0;
                        bonus = 0;
                        break;
                    }
                }
                break;
            }
            case 2:
            case 17:
            case 19:
            case 20:
            case 23:
            case 24:
            case 25:
            case 27: {
                releaseImage(68);
                releaseImage(44);
                releaseImage(48);
                switch (state) {
                    case 2: {
                        difficulty3 = 1;
                        actionPending = 0;
                        state = 2;
                        counter = 0;
                        vars[0] = 5;
                        loadSpecialImages();
                        return;
                    }
                    case 20: {
                        actionCode = 31;
                        vars[0] = 0;
                        initGame();
                        animTimer = 0;
                        actionPending = 0;
                        return;
                    }
                    case 24: {
                        actionCode = 0;
                        vars[0] = 0;
                        initGame();
                        animTimer = 0;
                        actionPending = 0;
                        return;
                    }
                    case 25: {
                        initState();
                        actionPending = 0;
                        initResources();
                        return;
                    }
                }
                break;
            }
            case 4:
            case 5:
            case 7:
            case 9:
            case 14:
            case 15: {
                releaseImage(68);
                releaseImage(44);
                releaseImage(47);
                // Only states 7 and 9 set a message here. All six states then reach the common
                // tail.
                switch (state) {
                    case 7: {
                        actionPending = 63;
                        vars[3] = 200000;
                        cooldown = 0;
                        break;
                    }
                    case 9: {
                        actionPending = 81;
                        cooldown = 0;
                        break;
                    }
                }
                break;
            }
            case 6:
            case 12:
            case 16:
            case 18: {
                releaseImage(68);
                releaseImage(44);
                releaseImage(49);
                switch (state) {
                    case 6: {
                        actionCode = 29;
                        vars[0] = 0;
                        initGame();
                        animTimer = 0;
                        actionPending = 0;
                        return;
                    }
                    case 12: {
                        actionPending = 64;
                        vars[3] = 28;
                        vars[4] = 1;
                        cooldown = 0;
                        state = 16;
                        loadLevelImages();
                        return;
                    }
                    case 18: {
                        // colorGreen rises by 30 on each pass and is held at 255.
                        colorGreen += 30;
                        if (colorGreen > 255) {
                            colorGreen = 255;
                        }
                        break;
                    }
                }
                break;
            }
            case 21: {
                releaseImage(68);
                releaseImage(50);
                releaseImage(49);
                break;
            }
        }
        // Every state whose branch breaks instead of returning, and every state with no case, ends
        // here. All of them load the menu images and land on state 5.
        loadMenuImages();
        state = 5;
        counter = 0;
        vars[0] = 0;
        System.gc();
    }

    public void releaseUnitImages() {
        images[2] = null;
        images[10] = null;
        images[9] = null;
        images[39] = null;
        images[40] = null;
        images[41] = null;
        System.gc();
    }

    public void releaseBaseImages() {
        images[0] = null;
        images[2] = null;
        images[10] = null;
        images[51] = null;
        System.gc();
    }
}
