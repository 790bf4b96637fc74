import javax.microedition.lcdui.Canvas;

/**
 * Canvas that drives the game screens. actionPending selects the open dialog, and 0 means no
 * dialog is shown.
 */
class GameCanvas extends Canvas implements Runnable {
    public static final byte KEY_D = 68; // 'D'
 
    public static final byte KEY_1 = 49; // '1'
    public static final byte KEY_3 = 51; // '3'

    public static final byte KEY_FIRE = -5;
    public static final byte KEY_SOFT_LEFT = -6;

    int frameCounter;
    int introTimer;
    boolean paused2;

    int actionPending;
    byte[][] board = new byte[8][6];
    int[] gems = new int[4];
    int[] counts = new int[3];
    int difficulty3;
    int screenState;
    int state;
    int counter;
    int[] vars = new int[80];
    int[][][] mapLayers = null;
    byte actionCode;
    int cooldown;
    int animTimer;
    int animStep;
    int loopIndex;

    int[] cellOwners = null;
    int[] cachedRows = null;

    int[] ammo2 = null;
    int[] activeFlags = null;

    byte[] flags = null;

    int gold;
    int baseX;
    int budget;
    int baseY;
    int energy;
    int ammo;
    byte musicOn;
    byte armorTier;
    byte techLevel;
    byte difficulty;
    int collectedAmount;
    int bonusPoints;
    int colorRed;
    int colorGreen;
    int bonus;
    byte cycleCounter;

    byte exploreRoundsLeft;
    byte difficulty2;
    byte developRoundsLeft;
    byte developedAreaIndex;
    byte buff; 
    byte marker;
    int baseValue;
    byte difficultyFlag;
    byte drawMode;

    byte[] cellTypes = null;
    int[] baseValues = null;
    int[] inventory = null;
    int[] itemPrices = null;

    int[] itemWeights = null;

    static int[][] attributes = null;
    static int[] dirLookup = null;
    private int contactIndex;
    private int cursor;

    /*
        Handles a key press while the dialog selected by actionPending is shown.
    */
    public void handleKeyPress(int key2) {
        switch (actionPending) {
            case 1:
                if (key2 == KEY_1) {
                    switch (screenState) {
                        // The resources of the current screen are released before the state is
                        // reinitialised and the game returns to screen 1.
                        case 6:
                            releaseCraftResources();
                            break;
                        case 7:
                            releaseMapData();
                            break;
                        case 3:
                            releaseBattleImages();
                            break;
                        case 9:
                            releaseUnitImages();
                            break;
                    }
                    initState();
                    initResources();
                    actionPending = 0;
                    screenState = 1;
                    state = 0;
                    counter = 1;
                }
                // Key '2' or -7 cancels. Music resumes except on screen 3.
                if (key2 == 50 || key2 == -7) {
                    actionPending = 0;
                    if (screenState != 3) {
                        playMusic(drawMode, true);
                    }
                }
                break;
            case 2:
                if (key2 == KEY_FIRE) {
                    // Sets the quantity to 1 so the picker in dialog 3 opens with a nonzero value.
                    vars[3] = 1;
                    actionPending = 3;
                    cooldown = 0;
                }
                break;
            case 3:
            case 19:
                // The quantity is capped by inventory[14] and by vars[42].
                adjustValue(3, inventory[14], vars[42], key2);
                if (key2 == KEY_FIRE && vars[3] > 0) {
                    difficulty3 = vars[3];
                    // Dialog 19 leads to 20 and dialog 3 leads to 4, so the confirm step can tell
                    // the two entry points apart.
                    if (actionPending == 19) {
                        actionPending = 20;
                    } else {
                        actionPending = 4;
                    }
                    cooldown = 0;
                }
                break;
            case 4:
            case 20:
                if (key2 == KEY_1) {
                    // Each unit costs 500 gold. For example, difficulty3 = 3 needs 1500 gold, and
                    // too little shows dialog 36.
                    if (gold < difficulty3 * 500) {
                        actionPending = 36;
                        cooldown = 0;
                    } else {
                        gold -= difficulty3 * 500;
                        // Only the path through dialog 4 frees the battle images before the
                        // special images load.
                        if (actionPending == 4) {
                            releaseBattleImages();
                        }
                        actionPending = 0;
                        state = 2;
                        counter = 0;
                        vars[0] = 5;
                        loadSpecialImages();
                    }
                }
                if (key2 == 50 || key2 == -7) {
                    actionPending = 0;
                }
                break;
            case 5:
                if (key2 == KEY_FIRE) {
                    // Spends vars[0] units of inventory[14] when leaving the map.
                    inventory[14] = inventory[14] - vars[0];
                    difficultyFlag = 0;
                    releaseMapData();
                    screenState = 3;
                    loadMenuImages();
                    actionPending = 0;
                }
                break;
            case 6:
                if (key2 == KEY_FIRE) {
                    for (loopIndex = 0; loopIndex < 4; loopIndex++) {
                        inventory[loopIndex] += gems[loopIndex];
                    }
                    // Only gems[0] lowers the cell's base value, scaled by itemWeights[0] / 10. At
                    // zero the cell type becomes 3 unless it is already 4.
                    baseValues[difficulty] -= (gems[0] * itemWeights[0]) / 10;
                    if (baseValues[difficulty] <= 0) {
                        baseValues[difficulty] = 0;
                        if (cellTypes[difficulty] != 4) {
                            cellTypes[difficulty] = 3;
                        }
                    }
                    difficultyFlag = 0;
                    actionPending = 0;
                    releaseMapData();
                    loadMenuImages();
                }
                break;
            case 39:
                if (key2 == KEY_1) {
                    releaseBattleImages();
                    actionPending = 0;
                    vars[0] = 0;
                    initGame();
                    animTimer = 0;
                }
                if (key2 == 50) {
                    actionPending = 0;
                }
                break;
            case 8:
            case 40:
                if (key2 == KEY_FIRE) {
                    actionPending = 0;
                }
                break;
            case 21:
                if (key2 == KEY_1) {
                    releaseBattleImages();
                    actionPending = 0;
                    vars[0] = 0;
                    initGame();
                    animTimer = 0;
                }
                if (key2 == 50) {
                    actionPending = 0;
                }
                break;

            case 22:
            case 23:
            case 27:
            case 24:
                if (key2 == KEY_FIRE || key2 == -7) {
                    actionPending = 0;
                }
                break;
            case 26:
                if (key2 == -7) {
                    actionPending = 0;
                }
                if (key2 == KEY_1) {
                    saveGame();
                    // Dialog 24 is shown only if the save has not already switched to dialog 22.
                    if (actionPending != 22) {
                        actionPending = 24;
                        cooldown = 0;
                    }
                }
                if (key2 == 50) {
                    loadGame();
                    // Dialog 27 is shown only if the load has not already switched to dialog 22.
                    if (actionPending != 22) {
                        actionPending = 27;
                        cooldown = 0;
                    }
                }
                break;
            case 25:
                if (key2 == -7) {
                    actionPending = 0;
                }
                if (key2 == KEY_1) {
                    state = 10;
                    counter = 0;
                }
                if (key2 == 50 || key2 == -7) {
                    actionPending = 0;
                }
                break;
            case 28:
                // The full price is 5 per point between baseX and baseY. For example, baseY 40 and
                // baseX 25 cost 75, or 37 when the halving below applies.
                loopIndex = (baseY - baseX) * 5;
                if (inventory[27] == 1 && difficulty == 12) {
                    loopIndex /= 2;
                }
                // When nothing is owed, this dialog only closes.
                if (loopIndex == 0 && budget == energy) {
                    if (key2 == KEY_FIRE || key2 == -7) {
                        actionPending = 0;
                    }
                } else if (key2 == -7) {
                    actionPending = 0;
                } else if (key2 == KEY_1) {
                    // Gold exactly equal to the price takes the partial branch, because the test
                    // is strictly greater.
                    if (gold > loopIndex) {
                        gold -= loopIndex;
                        baseX = baseY;
                        actionPending = 29;
                        cooldown = 0;
                    } else {
                        // only part of the amount is affordable
                        loopIndex = gold / (20 * musicOn);
                        if (inventory[27] == 1 && difficulty % 6 == 2) {
                            loopIndex /= 2;
                        }
                        gold -= loopIndex * (20 * musicOn);
                        baseX += loopIndex;
                        actionPending = 36;
                        cooldown = 0;
                    }
                } else if (key2 == 50) {
                    loopIndex = (energy - budget) * 20 * techLevel;
                    if (inventory[27] == 1 && difficulty % 6 == 2) {
                        loopIndex /= 2;
                    }
                    if (gold > loopIndex) {
                        gold -= loopIndex;
                        budget = energy;
                        actionPending = 78;
                        cooldown = 0;
                    } else {
                        // only part of the amount is affordable
                        loopIndex = gold / (20 * techLevel);
                        if (inventory[27] == 1 && difficulty % 6 == 2) {
                            loopIndex /= 2;
                        }
                        gold -= loopIndex * (20 * techLevel);
                        baseX += loopIndex;
                        actionPending = 36;
                        cooldown = 0;
                    }
                }
                break;
            case 30:
                if (key2 == KEY_1) {
                    if (budget > 0) {

                        releaseBattleImages();
                        loadSpecialImages();
                        state = 8;
                        counter = 0;
                        introTimer = 0;
                        actionPending = 0;
                    } else {
                        actionPending = 36;
                        cooldown = 0;
                    }
                }
                if (key2 == 50 || key2 == -7) {
                    actionPending = 0;
                }
                break;
            case 31:
                adjustValue(3, inventory[vars[2]], inventory[vars[2]], key2);
                if (key2 == KEY_FIRE && vars[3] > 0) {
                    inventory[vars[2]] = inventory[vars[2]] - vars[3];
                    gold = gold + vars[3] * itemPrices[vars[2]];
                    actionPending = 33;
                    cooldown = 0;
                    switch (vars[2]) {
                        case 0:
                            colorGreen = colorGreen + vars[3] / 100;
                            if (flags[9] == 0) {
                                collectedAmount = collectedAmount + vars[3];
                                // The game resets once the weighted total reaches 10000. For
                                // example, weight 20 needs 5000 collected. The return skips the
                                // clamping and the reset of vars[3] below.
                                if (collectedAmount * itemWeights[0] / 10 >= 10000) {
                                    releaseUnitImages();
                                    resetGame();
                                    state = 1;
                                    return;
                                }
                            }

                            // On these cycles the sale pays out a second time.
                            if (cycleCounter % 5 == 1) {
                                gold = gold + vars[3] * itemPrices[vars[2]];
                            }
                            break;
                        case 1:
                            colorGreen = colorGreen + vars[3] / 20;
                            break;
                        case 2:
                            colorGreen = colorGreen - vars[3] / 100;
                            colorRed = colorRed - vars[3] / 70;
                            bonus = bonus - vars[3] / 150;
                            break;
                        case 3:
                            colorGreen = colorGreen + vars[3] / 5;
                            bonus = bonus + vars[3] / 15;
                            break;
                        case 4:
                        case 5:
                            colorGreen = colorGreen + vars[3] / 20;
                            break;
                        case 6:
                        case 7:
                        case 8:
                        case 9:
                            colorGreen = colorGreen + vars[3] / 10;
                            if (vars[2] == 8 && flags[5] != 2) {
                                bonusPoints = bonusPoints + vars[3];
                            }
                            break;
                        case 10:
                        case 11:
                        case 12:
                            colorGreen = colorGreen + vars[3];
                            bonus = bonus + vars[3] / 5;
                            break;
                    }
                    // The colour and bonus values are kept within 0..255 after every sale,
                    // whatever the item's effect.
                    vars[3] = 0;
                    if (colorRed < 0)
                        colorRed = 0;
                    if (colorGreen < 0)
                        colorGreen = 0;
                    if (bonus < 0)
                        bonus = 0;
                    if (colorRed > 255)
                        colorRed = 255;
                    if (colorGreen > 255)
                        colorGreen = 255;
                    if (bonus > 255)
                        bonus = 255;
                }
                break;
            case 32:
                // Items 15, 22 and 20 can be owned up to 1, 5 and 2 units. At that count, dialog
                // 38 is shown instead of the quantity picker.
                if (vars[2] == 15) {
                    if (inventory[vars[2]] == 1) {
                        actionPending = 38;
                        cooldown = 0;
                        break;
                    } else {
                        adjustValue(3, 1, 1, key2);
                    }
                } else if (vars[2] == 22) {
                    if (inventory[vars[2]] == 5) {
                        actionPending = 38;
                        cooldown = 0;
                        break;
                    } else {
                        adjustValue(3, 1, 5, key2);
                    }
                } else if (vars[2] == 20) {
                    if (inventory[vars[2]] == 2) {
                        actionPending = 38;
                        cooldown = 0;
                        break;
                    } else {
                        adjustValue(3, 1, 2, key2);
                    }
                } else {
                    adjustValue(3, 100, 100, key2);
                }
                if (key2 == KEY_FIRE && vars[3] > 0) {
                    // Nothing is bought when the gold does not cover quantity times price; dialog
                    // 36 is shown instead.
                    if (gold < vars[3] * itemPrices[vars[2]]) {
                        actionPending = 36;
                        cooldown = 0;
                    } else {
                        inventory[vars[2]] = inventory[vars[2]] + vars[3];
                        gold = gold - vars[3] * itemPrices[vars[2]];
                        actionPending = 34;
                        cooldown = 0;
                        vars[3] = 0;
                    }
                }
                break;
            case 35:
                if (key2 == KEY_FIRE) {
                    switch (vars[39]) {
                        case 0:
                            difficulty3--;
                            break;
                        case 1:
                            gems[(randomBetween(0, 2))] /= 2;
                            break;
                        case 2:
                            gems[(randomBetween(0, 2))] += randomBetween(1, 8) * difficulty3;
                            break;
                        case 3:
                            inventory[14]++;
                            break;
                    }
                    actionPending = 0;
                    playMusic(drawMode, true);
                }
                break;
            case 36:
                if (key2 == KEY_FIRE || key2 == -7) {
                    actionPending = 0;
                }
                break;
            case 42:
            case 44:
            case 72:
            case 73:
            case 74:
                if (key2 == KEY_1) {
                    releaseBattleImages();
                    actionPending = 0;
                    vars[0] = 1;
                    initGame();
                    animTimer = 0;
                }
                if (key2 == 50) {
                    loopIndex = computeRank();
                    // The rank maps to the chance of closing without penalty: 2 gives 50, 3 gives
                    // 30, 4 gives 10, and any other rank gives 60. A failed roll leads to dialog
                    // 45, which restarts the game.
                    if (loopIndex == 2) loopIndex = 50;
                    else if (loopIndex == 3) loopIndex = 30;
                    else if (loopIndex == 4) loopIndex = 10;
                    else loopIndex = 60;
                    if (randomBetween(0,100) < loopIndex) {
                        actionPending = 0;
                    } else {
                        actionPending = 45;
                        cooldown = 0;
                    }
                }
                break;
            case 45:
                if (key2 == KEY_FIRE) {
                    releaseBattleImages();
                    actionPending = 0;
                    vars[0] = 1;
                    initGame();
                    animTimer = 0;
                }
                break;
            case 43:
                adjustValue(2, inventory[vars[1]], inventory[vars[1]], key2);
                if (key2 == KEY_FIRE && vars[2] > 0) {
                    inventory[vars[1]] = inventory[vars[1]] - vars[2];
                    actionPending = 46;
                    cooldown = 0;
                    recalculateStats();
                }
                break;
            case 47:
                if (key2 == 50 || key2 == -7) {
                    actionPending = 0;
                } else if (key2 == KEY_1) {
                    saveGame();
                    actionPending = 24;
                    cooldown = 0;
                }
                break;
            case 48:
                if (key2 == 50 || key2 == -7) {
                    actionPending = 0;
                } else if (key2 == KEY_1) {
                    loadGame();
                    actionPending = 27;
                    cooldown = 0;
                }
                break;
            case 49:
                adjustValue(3, inventory[23], 10, key2);
                if (key2 == KEY_FIRE && vars[3] > 0) {
                    // A larger amount means fewer rounds: 1-4 give 3, 5-7 give 2, and 8-10 give 1.
                    // The limit of 10 keeps vars[3] within these ranges.
                    if (vars[3] >= 8 && vars[3] <= 10) {
                        exploreRoundsLeft = (byte) 1;
                    } else if (vars[3] >= 1 && vars[3] <= 4) {
                        exploreRoundsLeft = (byte) 3;
                    } else {
                        exploreRoundsLeft = (byte) 2;
                    }
                    difficulty2 = (byte) vars[3];
                    animTimer = 8;
                    animStep = 4;
                    actionPending = 0;
                    vars[0] = 1;
                    inventory[23] = inventory[23] - vars[3];
                }
                break;
            case 50:
            case 51:
            case 68:
            case 69:
                if (key2 == KEY_FIRE) {
                    actionPending = 0;
                }
                break;
            case 52:
                adjustValue(3, inventory[24], 10, key2);
                if (key2 == KEY_FIRE && vars[3] > 0) {
                    // Each pair of amounts takes one round fewer: 1-2 give 5 rounds and 9-10 give
                    // 1. Because the limit is 10, exactly one branch matches.
                    if (vars[3] >= 9 && vars[3] <= 10) {
                        developRoundsLeft = (byte) 1;
                    }
                    if (vars[3] >= 7 && vars[3] <= 8) {
                        developRoundsLeft = (byte) 2;
                    }
                    if (vars[3] >= 5 && vars[3] <= 6) {
                        developRoundsLeft = (byte) 3;
                    }
                    if (vars[3] >= 3 && vars[3] <= 4) {
                        developRoundsLeft = (byte) 4;
                    }
                    if (vars[3] >= 1 && vars[3] <= 2) {
                        developRoundsLeft = (byte) 5;
                    }
                    animTimer = 8;
                    animStep = 5;
                    actionPending = 0;
                    state = 8;
                    vars[0] = 2;
                    inventory[24] = inventory[24] - vars[3];
                }

                break;
            case 53:
                if (key2 == KEY_FIRE) {
                    if (developedAreaIndex == 2) {
                        // A flag value of 1 advances to 2 only in area 2. There, dialog 63
                        // follows, which pays vars[3] when fire is pressed.
                        if (flags[1] == 1) {
                            flags[1] = (byte) 2;
                        }
                        actionPending = 63;
                        vars[3] = 10000;
                    } else {
                        actionPending = 0;
                    }
                }
                break;
            case 76:
                // Only when difficulty is a multiple of 6 does this close the dialog without a
                // charge; otherwise it runs the case 54 code.
                if (difficulty % 6 == 0) {
                    actionPending = 0;
                    break;
                }
                // falls through
            case 54:
                if (key2 == KEY_FIRE) {
                    // This rounds difficulty down to a multiple of 6. For example, 14 becomes 12,
                    // which is then stored in difficulty.
                    vars[3] = (difficulty / 6) * 6;
                    // Budget is floored at zero when the charge would exceed it, instead of going
                    // negative.
                    if (budget < Math.abs((difficulty - vars[3]) * ((ammo / 1000) + 1))) {
                        budget = 0;
                    } else {
                        budget -= Math.abs(difficulty - (vars[0] + vars[1]) * ((ammo / 3000) + 1));
                    }
                    difficulty = (byte) vars[3];
                    releaseBattleImages();
                    actionPending = 0;
                    state = 8;
                    counter = 0;
                    introTimer = 0;
                    loadSpecialImages();
                }
                break;

            case 55:
            case 56:
            case 59:
                if (key2 != 0) {
                    actionPending = 0;
                }
                break;
            case 57:
                adjustValue(3, (inventory[vars[0]] * itemWeights[vars[0]]) / 10, (inventory[vars[0]] * itemWeights[vars[0]]) / 10, key2);
                if (key2 == KEY_FIRE && vars[3] > 0) {
                    // The cost is vars[3] * 50 / techLevel with integer division. For example, 30
                    // at techLevel 3 costs 500 gold.
                    if ((vars[3] * 50) / techLevel > gold) {
                        actionPending = 36;
                        cooldown = 0;
                    } else {
                        gold -= (vars[3] * 50) / techLevel;
                        if (techLevel < 5) {
                            buff = (byte) randomBetween(2, 3);
                        } else {
                            buff = (byte) randomBetween(1, 3);
                        }
                        baseValue = vars[3];
                        marker = (byte) vars[0];
                        animTimer = 8;
                        animStep = 6;
                        actionPending = 0;
                        state = 8;
                        inventory[vars[0]] -= (vars[3] * 10) / itemWeights[vars[0]];
                        // vars[0] is overwritten only after marker and the inventory deduction
                        // have read it, so these lines must keep this order.
                        vars[0] = 3;
                    }
                }

                break;
            case 58:
                if (key2 == KEY_FIRE) {
                    // The stage amounts in vars[5..] are converted back to item counts as amount *
                    // 10 / weight, the inverse of the weighting used elsewhere.
                    inventory[4] += (vars[5] * 10) / itemWeights[4];
                    inventory[6] += (vars[6] * 10) / itemWeights[6];
                    advanceStage();
                }

                break;
            case 60:
            case 61:
            case 62:
                actionPending = 0;
                playMusic(drawMode, true);
                break;
            case 63:
                if (key2 == KEY_FIRE) {
                    gold += vars[3];
                    actionPending = 0;
                }
                break;
            case 64:
                if (key2 == KEY_FIRE) {
                    // The added amount is cast to byte, so only its low 8 bits, as a signed value,
                    // are added.
                    inventory[vars[3]] += (byte) vars[4];
                    actionPending = 0;
                }

                break;
            case 65:
                if (key2 == KEY_FIRE) {
                    inventory[5] += (vars[5] * 10) / itemWeights[5];
                    inventory[7] += (vars[6] * 10) / itemWeights[7];
                    advanceStage();
                }
                break;
            case 66:
                if (key2 == KEY_FIRE) {
                    inventory[0] += (vars[5] * 10) / itemWeights[0];
                    inventory[7] += (vars[6] * 10) / itemWeights[7];
                    inventory[8] += (vars[7] * 10) / itemWeights[8];
                    inventory[10] += (vars[8] * 10) / itemWeights[10];
                    inventory[11] += (vars[9] * 10) / itemWeights[11];
                    advanceStage();
                }
                break;
            case 67:
                if (key2 == KEY_FIRE) {
                    inventory[11] += (vars[5] * 10) / itemWeights[11];
                    inventory[12] += (vars[6] * 10) / itemWeights[12];
                    inventory[13] += (vars[7] * 10) / itemWeights[13];
                    advanceStage();
                }
                break;
            case 70:
            case 71:
                if (key2 == KEY_FIRE) {
                    // Only dialog 70 copies musicOn into armorTier.
                    if (actionPending == 70) {
                        armorTier = musicOn;
                    }
                    actionPending = 0;
                    playMusic(drawMode, true);
                    // State 18 is entered only once the relevant activeFlags are clear: index 1
                    // alone for actionCode 31, otherwise indices 0 through 4. While any is set,
                    // the dialog just closes.
                    if (actionCode == 31) {
                        if (activeFlags[1] != 0) {
                            return;
                        }
                    } else {
                        for (loopIndex = 0; loopIndex < 5; loopIndex++) {
                            if (activeFlags[loopIndex] != 0) {
                                return;
                            }
                        }
                    }
                    state = 18;
                    // vars[35] becomes 3 only when cellOwners[0] is not positive and actionCode is
                    // not 25; every other case gives 4.
                    if (cellOwners[0] <= 0 && actionCode != 25) {
                        vars[35] = 3;
                    } else {
                        vars[35] = 4;
                    }
                    vars[22] = 30;
                }
                break;
            case 81:
                if (key2 == KEY_1) {
                    // Both keys resolve whichever of flags[4] == 2 or flags[5] == 3 is pending,
                    // and flags[4] is checked first.
                    if (flags[4] == 2) {
                        flags[4] = (byte) 1;
                    } else if (flags[5] == 3) {
                        flags[5] = (byte) 1;
                    }
                    actionPending = 0;
                }
                if (key2 == 50) {
                    if (flags[4] == 2) {
                        flags[4] = (byte) 3;
                    } else if (flags[5] == 3) {
                        flags[5] = (byte) 2;
                    }
                    actionPending = 0;
                }
                break;
            case 82:
                if (key2 == KEY_1) {
                    colorRed = 0;
                    colorGreen = 0;
                    bonus = 0;
                    computeRank();
                    actionPending = 0;
                    state = 22;
                } else if (key2 == 50) {
                    actionCode = 26;
                }
                actionPending = 0;
                releaseBattleImages();
                initGame();
                break;
            default:
                actionPending = 0;
                break;
        }
    }

    /**
     * Adjusts values based on key input.
     */
    public void adjustValue(int index, int maxValue, int limit, int key2) {
        // Increases are clamped to the smaller of maxValue and limit. Decreases never go below
        // zero.
        switch (key2) {
            case -4:
                // up tick
                vars[index]++;
                if (vars[index] > maxValue) {
                    vars[index] = maxValue;
                }
                if (vars[index] > limit) {
                    vars[index] = limit;
                }
                break;

            case -3:
                // down tick
                if (vars[index] > 0) {
                    vars[index]--;
                }
                break;

            case -1:
                // +10 tick
                vars[index] += 10;
                if (vars[index] > maxValue) {
                    vars[index] = maxValue;
                }
                if (vars[index] > limit) {
                    vars[index] = limit;
                }
                break;

            case -2:
                // -10 tick
                if (vars[index] > 10) {
                    vars[index] -= 10;
                }
                break;

            case -7:
                // clear and close the dialog
                vars[index] = 0;
                actionPending = 0;
                break;

            case 42:
                // steps through half of the limit, the limit, then zero
                if (vars[index] < limit / 2) {
                    vars[index] = limit / 2;
                } else if (vars[index] < limit) {
                    vars[index] = limit;
                } else {
                    vars[index] = 0;
                }
                if (vars[index] > maxValue) {
                    vars[index] = maxValue;
                }
                if (vars[index] > limit) {
                    vars[index] = limit;
                }
                break;
        }
    }

    /*
        Handles a key press depending on the current state.
     */
    public void handleTick(int tickParam) {
        // Key 42 always switches to screen 3 before the state-specific handling below runs.
        if (tickParam == 42) {
            releaseBaseImages();
            screenState = 3;
            loadMenuImages();
        }

        switch (state) {
            case 2:
                if (tickParam == KEY_FIRE || tickParam == -7) {
                    screenState = 7;
                    releaseBaseImages();
                    initLevel();
                }
                break;

            case 8:
                // The setup for state 8 runs once, because counter is moved to 4. A timer already
                // running is kept.
                if (counter < 4) {
                    counter = 4;
                    introTimer = 0;
                    if (animTimer == 0) {
                        animTimer = 8;
                    }
                    animStep = 0;
                }

                // Nothing more happens while animTimer is positive.
                if (animTimer > 0) {
                    break;
                }

                releaseBaseImages();
                // The normal encounter is picked only when no special event was triggered.
                if (!triggerSpecialEvent()) {
                    loadMenuImages();
                    pickEncounter();
                }
                break;

        }
    }

    /*
        keypress handler
     */
    public void handleNavigation(int keyParam) {
        switch (keyParam) {
            case -5:
            case -4:
            case 54:
                counter++;
                if (state == 21 && counter == cursor - 1 && inventory[26] == 0) {
                    actionPending = 64;
                    vars[3] = 26;
                    // Item 26 is granted through dialog 64 at most once, one step before the end,
                    // and only while none is owned.
                    vars[4] = 1;
                    cooldown = 0;
                } else if (state == 27 && counter == cursor - 7) {
                    actionPending = 98;
                    cooldown = 0;
                }
                // Reaching cursor ends this sequence; key -7 below ends it at once.
                if (counter >= cursor) {
                    stopMusic();
                    changeState();
                }
                break;

            case -7:
                stopMusic();
                changeState();
                break;

            case -3:
            case 52:
                if (counter > 0) {
                    counter--;
                }
                break;

        }
    }

}
