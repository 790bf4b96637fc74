import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

class GameCanvas extends Canvas implements Runnable {
    private static Image[] images = null;

    boolean loopMusic;
    int screenState;
    int state;
    int[] vars = new int[80];
    int[][] grid = null;
    int[][] dirtyFlags = null;
    int[][] distance = null;
    byte[][] byteGrid = null;
    int[][][] mapLayers = null;
    byte actionCode;
    int[] rowOrder = null;
    int loopIndex;
    int innerIndex;
    int[] fleetType = null;
    int[] cellOwners = null;
    int[] maxHitPoints = null;
    int[] posX = null;
    int[] posY = null;
    int[] hitPoints = null;
    int[] fleetAttack = null;
    int[] fleetDefense = null;
    int[] attackTimer = null;
    int[] cachedRows = null;
    int[] fleetRange = null;
    int[] frames = null;
    int[] ammo2 = null;
    int[] bonusB = null;
    int[] colIndex = null;
    int[] cursorRows = null;
    int[] fleetSize = null;
    int[] atkMax = null;
    int[] atkMin = null;
    int[] activeFlags = null;
    int[] boss = null;
    int[] attackReach = null;
    byte[] flags = null;
    int baseX;
    int baseY;
    byte musicOn;
    byte armorTier;
    int elapsedB;
    int attack;
    int deathCount;
    byte drawMode;
    static boolean[] achieved = null;
    static int[] spriteImage = null;
    static int[][] frameSeq = null;
    static byte[] frameIdx = null;
    static byte[] frameLen = null;
    static int[][] attributes = null;
    static int[] delayLeft = null;
    static int[] dirLookup = null;
    static int[] bonusTable = null;
    static int[] scores = null;
    static int[] lives = null;
    static byte[] loopsLeft = null;
    int[] auxValues = null;
    int viewY;

    public void initGame() {
        armorTier = musicOn;
        this.loadPanelImages();
        this.loadHudImages();
        this.clearBoard();
        this.grid = new int[16][16];
        this.dirtyFlags = new int[16][16];
        this.distance = new int[16][16];
        this.fleetType = new int[5];
        this.cellOwners = new int[5];
        this.maxHitPoints = new int[5];
        this.posX = new int[5];
        this.posY = new int[5];
        this.hitPoints = new int[5];
        this.fleetAttack = new int[5];
        this.fleetDefense = new int[5];
        this.attackTimer = new int[5];
        this.cachedRows = new int[5];
        this.fleetRange = new int[5];
        this.frames = new int[5];
        this.ammo2 = new int[5];
        this.bonusB = new int[5];
        this.colIndex = new int[5];
        this.cursorRows = new int[5];
        this.fleetSize = new int[5];
        this.atkMax = new int[5];
        this.atkMin = new int[5];
        this.activeFlags = new int[5];
        this.boss = new int[5];
        this.attackReach = new int[5];
        achieved = new boolean[20];
        spriteImage = new int[20];
        frameSeq = new int[20][10];
        frameIdx = new byte[20];
        frameLen = new byte[20];
        attributes = new int[20][10];
        delayLeft = new int[20];
        dirLookup = new int[20];
        bonusTable = new int[20];
        scores = new int[20];
        lives = new int[20];
        loopsLeft = new byte[20];
        loopIndex = 0;
        while (loopIndex < 16) {
            innerIndex = 0;
            while (innerIndex < 16) {
                this.grid[loopIndex][innerIndex] = 0;
                this.dirtyFlags[loopIndex][innerIndex] = 0;
                this.distance[loopIndex][innerIndex] = 0;
                ++innerIndex;
            }
            ++loopIndex;
        }
        this.rowOrder = new int[20];
        // Each layer is 12 rows by 9 columns, matching the loop bounds below.
        this.mapLayers = new int[3][12][9];
        loopIndex = 0;
        while (loopIndex < 12) {
            innerIndex = 0;
            while (innerIndex < 9) {
                this.mapLayers[0][loopIndex][innerIndex] = 0;
                // Layer 1 starts at -1 while layers 0 and 2 start at 0.
                this.mapLayers[1][loopIndex][innerIndex] = -1;
                this.mapLayers[2][loopIndex][innerIndex] = 0;
                ++innerIndex;
            }
            ++loopIndex;
        }
        this.byteGrid = new byte[][]{{1, 1, 7, 7, 0}, {7, 1, 0, 7, 0}, {0, 2, 7, 0, 0}, {0, 7, 0, 7, 0}, {0, 4, 5, 4, 0}, {0, 5, 0, 4, 0}, {7, 6, 4, 0, 4}, {6, 5, 1, 1, 0}, {5, 7, 0, 7, 3}, {1, 7, 1, 6, 1}, {0, 6, 0, 0, 0}, {0, 0, 2, 0, 0}};
        loopIndex = 0;
        while (loopIndex < 5) {
            this.activeFlags[loopIndex] = 0;
            this.attackTimer[loopIndex] = 0;
            ++loopIndex;
        }
        this.drawMode = 1;
        this.loopMusic = true;
        // Each group of five codes uses one unit type, and the offset turns the code into a count
        // of 1 to 5. For example code 12 gives 12 - 9 = 3 units of type 4 in slots 0 to 2. This
        // keeps every loop inside the five-slot arrays. Codes 30 and above 37 start no units here.
        switch (this.actionCode) {
        case 0: // '\0'
        case 1: // '\001'
        case 2: // '\002'
        case 3: // '\003'
        case 4: // '\004'
            loopIndex = 0;
            while (loopIndex < this.actionCode + 1) {
                // Each unit in this group rolls its own type, so one wave can mix types 2 and 3.
                if (this.randomBetween(0, 10) > 8) {
                    this.initUnit(loopIndex, 3);
                } else {
                    this.initUnit(loopIndex, 2);
                }
                this.activeFlags[loopIndex] = 1;
                ++loopIndex;
            }
            break;
        case 5: // '\005'
        case 6: // '\006'
        case 7: // '\007'
        case 8: // '\b'
        case 9: // '\t'
            loopIndex = 0;
            // Only in this group does vars[0] equal to 1 call resetRound inside the switch; the
            // later check calls it again.
            while (loopIndex < this.actionCode - 4) {
                this.initUnit(loopIndex, 3);
                this.activeFlags[loopIndex] = 1;
                ++loopIndex;
            }
            if (this.vars[0] == 1) {
                this.resetRound();
            }
            break;
        case 10: // '\n'
        case 11: // '\013'
        case 12: // '\f'
        case 13: // '\r'
        case 14: // '\016'
            loopIndex = 0;
            while (loopIndex < this.actionCode - 9) {
                this.initUnit(loopIndex, 4);
                this.activeFlags[loopIndex] = 1;
                ++loopIndex;
            }
            break;
        case 15: // '\017'
        case 16: // '\020'
        case 17: // '\021'
        case 18: // '\022'
        case 19: // '\023'
            loopIndex = 0;
            while (loopIndex < this.actionCode - 14) {
                this.initUnit(loopIndex, 6);
                this.activeFlags[loopIndex] = 1;
                ++loopIndex;
            }
            break;
        case 20: // '\024'
        case 21: // '\025'
        case 22: // '\026'
        case 23: // '\027'
        case 24: // '\030'
            loopIndex = 0;
            while (loopIndex < this.actionCode - 19) {
                this.initUnit(loopIndex, 7);
                this.activeFlags[loopIndex] = 1;
                ++loopIndex;
            }
            break;
        case 25: // '\031'
            this.initUnit(0, 5);
            this.activeFlags[0] = 1;
            break;
        case 26: // '\032'
            this.initUnit(0, 5);
            this.boss[0] = 4;
            this.attackReach[0] = 3;
            this.activeFlags[0] = 1;
            break;
        case 27: // '\033'
            this.drawMode = 11;
            loopIndex = 0;
            while (loopIndex < 3) {
                this.initUnit(loopIndex, 4);
                this.activeFlags[loopIndex] = 1;
                ++loopIndex;
            }
            break;
        case 28: // '\034'
            this.drawMode = 11;
            loopIndex = 0;
            while (loopIndex < 5) {
                this.initUnit(loopIndex, 6);
                this.activeFlags[loopIndex] = 1;
                ++loopIndex;
            }
            // With flags[9] set, all five units of this wave get raised ammo2, boss and attack
            // range.
            if (this.flags[9] == 1) {
                loopIndex = 0;
                while (loopIndex < 5) {
                    this.ammo2[loopIndex] += 2000;
                    this.boss[loopIndex]++;
                    this.atkMax[loopIndex] += 250;
                    this.atkMin[loopIndex] += 190;
                    ++loopIndex;
                }
            }
            break;
        case 29: // '\035'
            this.drawMode = 11;
            this.initUnit(0, 7);
            this.activeFlags[0] = 1;
            this.colIndex[0] = 3;
            this.cursorRows[0] = 9;
            break;
        case 31: // '\037'
            this.initUnit(1, 2);
            this.activeFlags[0] = 1;
            this.colIndex[0] = 4;
            this.cursorRows[0] = 10;
            this.initUnit(0, 7);
            this.activeFlags[1] = 1;
            this.colIndex[1] = 10;
            this.cursorRows[1] = 5;
            break;
        case 32: // ' '
            loopIndex = 0;
            while (loopIndex < 5) {
                this.initUnit(loopIndex, 3);
                // These waves mark units with flag 2 rather than 1.
                this.activeFlags[loopIndex] = 2;
                ++loopIndex;
            }
            break;
        case 33: // '!'
        case 34: // '"'
        case 35: // '#'
        case 36: // '$'
        case 37: // '%'
            loopIndex = 0;
            while (loopIndex < this.actionCode - 32) {
                this.initUnit(loopIndex, 3);
                this.activeFlags[loopIndex] = 2;
                ++loopIndex;
            }
            break;
        }
        // Slot 0 copies attack, deathCount, baseX and baseY as they stand after recalculateStats,
        // so this call must come first.
        this.recalculateStats();
        this.fleetType[0] = 0;
        this.posX[0] = 8;
        this.posY[0] = 10;
        this.hitPoints[0] = 100;
        this.attackTimer[0] = 2;
        this.cachedRows[0] = 4;
        this.fleetRange[0] = 1;
        this.fleetAttack[0] = this.attack;
        this.fleetDefense[0] = this.deathCount;
        this.cellOwners[0] = this.baseX;
        this.maxHitPoints[0] = this.baseY;
        // Picks one of four layouts. Only slots whose column and row are both still 0 get a layout
        // default, so positions set above, as in codes 29 and 31, are kept. These values index the
        // 16 by 16 grid, so they are never negative and a sum of 0 means both are 0.
        switch (this.randomBetween(0, 3)) {
        case 0: // '\0'
            if (this.colIndex[0] + this.cursorRows[0] == 0) {
                this.colIndex[0] = 8;
                this.cursorRows[0] = 4;
            }
            if (this.colIndex[1] + this.cursorRows[1] == 0) {
                this.colIndex[1] = 4;
                this.cursorRows[1] = 8;
            }
            if (this.colIndex[2] + this.cursorRows[2] == 0) {
                this.colIndex[2] = 6;
                this.cursorRows[2] = 6;
            }
            if (this.colIndex[3] + this.cursorRows[3] == 0) {
                this.colIndex[3] = 10;
                this.cursorRows[3] = 3;
            }
            if (this.colIndex[4] + this.cursorRows[4] == 0) {
                this.colIndex[4] = 4;
                this.cursorRows[4] = 10;
            }
            // Each layout also moves the player start. If the roll falls outside 0 to 3, the start
            // set just above stays.
            this.posX[0] = 8;
            this.posY[0] = 10;
            break;
        case 1: // '\001'
            if (this.colIndex[4] + this.cursorRows[4] == 0) {
                this.colIndex[4] = 8;
                this.cursorRows[4] = 4;
            }
            if (this.colIndex[3] + this.cursorRows[3] == 0) {
                this.colIndex[3] = 4;
                this.cursorRows[3] = 8;
            }
            if (this.colIndex[2] + this.cursorRows[2] == 0) {
                this.colIndex[2] = 6;
                this.cursorRows[2] = 6;
            }
            if (this.colIndex[1] + this.cursorRows[1] == 0) {
                this.colIndex[1] = 10;
                this.cursorRows[1] = 3;
            }
            if (this.colIndex[0] + this.cursorRows[0] == 0) {
                this.colIndex[0] = 4;
                this.cursorRows[0] = 10;
            }
            this.posX[0] = 8;
            this.posY[0] = 10;
            break;
        case 2: // '\002'
            if (this.colIndex[0] + this.cursorRows[0] == 0) {
                this.colIndex[0] = 4;
                this.cursorRows[0] = 10;
            }
            if (this.colIndex[1] + this.cursorRows[1] == 0) {
                this.colIndex[1] = 2;
                this.cursorRows[1] = 10;
            }
            if (this.colIndex[2] + this.cursorRows[2] == 0) {
                this.colIndex[2] = 4;
                this.cursorRows[2] = 12;
            }
            if (this.colIndex[3] + this.cursorRows[3] == 0) {
                this.colIndex[3] = 4;
                this.cursorRows[3] = 13;
            }
            if (this.colIndex[4] + this.cursorRows[4] == 0) {
                this.colIndex[4] = 1;
                this.cursorRows[4] = 10;
            }
            this.posX[0] = 11;
            this.posY[0] = 4;
            break;
        case 3: // '\003'
            if (this.colIndex[0] + this.cursorRows[0] == 0) {
                this.colIndex[0] = 4;
                this.cursorRows[0] = 12;
            }
            if (this.colIndex[1] + this.cursorRows[1] == 0) {
                this.colIndex[1] = 7;
                this.cursorRows[1] = 11;
            }
            if (this.colIndex[2] + this.cursorRows[2] == 0) {
                this.colIndex[2] = 6;
                this.cursorRows[2] = 5;
            }
            if (this.colIndex[3] + this.cursorRows[3] == 0) {
                this.colIndex[3] = 11;
                this.cursorRows[3] = 7;
            }
            if (this.colIndex[4] + this.cursorRows[4] == 0) {
                this.colIndex[4] = 11;
                this.cursorRows[4] = 2;
            }
            this.posX[0] = 8;
            this.posY[0] = 7;
            break;
        }
        // Slot 0 is always active, whatever the code switch set.
        this.activeFlags[0] = 1;
        loopIndex = 0;
        // Unit cells are written before fleet cells, so a fleet standing on a unit's cell
        // overwrites it in the grid. All coordinates must lie in 0 to 15.
        while (loopIndex < 5) {
            if (this.activeFlags[loopIndex] != 0) {
                // With vars[0] equal to 1, every placed unit switches to flag 2; with vars[0]
                // equal to 0, every fleet's attackTimer is set to 2.
                if (this.vars[0] == 1) {
                    this.activeFlags[loopIndex] = 2;
                }
                this.grid[this.cursorRows[loopIndex]][this.colIndex[loopIndex]] = this.frames[loopIndex];
            }
            if (this.attackTimer[loopIndex] != 0) {
                if (this.vars[0] == 0) {
                    this.attackTimer[loopIndex] = 2;
                }
                this.grid[this.posY[loopIndex]][this.posX[loopIndex]] = this.fleetType[loopIndex];
            }
            ++loopIndex;
        }
        if (this.vars[0] == 1) {
            this.resetRound();
        }
        // Slots 1 to 4 are reinitialised with type 1 only after the grid placement above has used
        // their earlier values.
        loopIndex = 1;
        while (loopIndex < 5) {
            this.initUnit(loopIndex, 1);
            ++loopIndex;
        }
        // vars[1] and vars[2] keep the player's start cell after the layout roll.
        this.vars[1] = this.posX[0];
        this.vars[2] = this.posY[0];
        this.vars[30] = 0;
        this.state = 18;
        this.vars[35] = 0;
        this.vars[22] = 14;
        this.screenState = 6;
        this.redrawAll();
        this.clearGrids();
    }

    // Loads the image into the slot, dropping any image held there first
    public void cacheImage(final int index, final String path) {
        // If the slot is already filled it is emptied and the call repeats, so recursion goes one
        // level deep at most. The images array must already be allocated and index must be inside
        // it.
        if (GameCanvas.images[index] == null) {
            GameCanvas.images[index] = this.loadImage(path);
        } else {
            GameCanvas.images[index] = null;
            this.cacheImage(index, path);
        }
    }

    // Returns 0 on a failed chance roll; otherwise at least 10, doubled on a rare roll
    int calcReward(final int total, final int current, final int ownLevel, final int otherLevel, final int chance, final int base) {
        int amount = 0;
        int result = 0;
        int bonus = 0;
        // A zero roll fails the reward, except that a chance of 100 never fails whatever the roll
        // returns.
        if (this.randomBetween(0, 100 - chance) == 0 && chance != 100) {
            return 0;
        }
        if (ownLevel == otherLevel) {
            // Worked example: total 100, current 40, equal levels, base 60 gives 20 - 13 + 33 =
            // 40; the bonus is 40 * 60 / 100 = 24, so the reward is 64, or 128 on the rare roll.
            amount = base / 3 - current / 3 + total / 3;
        } else if (ownLevel > otherLevel) {
            amount = base / 2 - current / 3 + total / 2;
        } else {
            amount = base / 4 - current / 2 + total / 3;
        }
        // total must not be zero, or this integer division throws ArithmeticException. The bonus
        // scales with how far current is below total, and is clamped to 0 once current exceeds
        // total.
        bonus = amount * (total - current) / total;
        if (bonus < 0) {
            bonus = 0;
        }
        // amount keeps the summed value, so the rare roll doubles base plus bonus.
        result = (amount += bonus);
        if (this.randomBetween(0, 99) <= 3) {
            result = amount * 2;
        }
        // A negative result becomes 1 while 0 to 9 become 10, so after a passed roll the reward is
        // never 0.
        if (result < 0) {
            result = 1;
        } else if (result < 10) {
            result = 10;
        }
        return result;
    }

}
