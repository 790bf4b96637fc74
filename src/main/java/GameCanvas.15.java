import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class GameCanvas extends Canvas implements Runnable {

    private Graphics graphics = null;

    int frameCounter2 = 0;

    int width;

    int height;

    /**
     * images and labels are static, so every GameCanvas instance shares the loaded images and the
     * current page text.
     */
    private static Image[] images = null;

    int centerX;

    int centerY;

    int state;

    int counter;

    /**
     * vars is a fixed block of 80 ints. Any index used into it must stay below 80.
     */
    int[] vars = new int[80];

    int loopIndex;

    int innerIndex;

    int[] fleetType = null;

    int[] cellOwners = null;

    int[] maxHitPoints = null;

    int[] posX = null;

    int[] posY = null;

    int[] energy2 = null;

    int[] fleetAttack = null;

    int[] fleetDefense = null;

    int[] active2 = null;

    int[] cachedRows = null;

    int[] fleetRange = null;

    int[] frames = null;

    int[] ammo2 = null;

    int[] bonusB = null;

    int[] colIndex = null;

    int[] cursorRows = null;

    int[] bulletY = null;

    int[] atkMax = null;

    int[] atkMin = null;

    int[] activeFlags = null;

    int[] counters = null;

    int[] attackReach = null;

    byte musicOn;

    byte difficulty;

    String[] itemNames2 = null;

    byte[] cellTypes = null;

    int[] baseValues = null;

    int[] eventTypes = null;

    String[] itemNames = null;

    int[] inventory = null;

    int[] itemPrices = null;

    int[] itemWeights = null;

    boolean[] unlocked = null;

    String[] itemDescriptions = null;

    static int[][] grid = null;

    private static String[] labels = null;

    private int cursor;

    public void initUnit(int index, int type) {
        int i = index;
        energy2[i] = 100;
        // Type 1 fills only the fleet arrays. Types 2 to 7 fill only the frames, ammo and attack
        // arrays. Any other type sets energy2 and nothing else. Every array written here must
        // already be allocated and hold index i.
        switch (type) {
        case 1:
            fleetType[i] = 1;
            cellOwners[i] = 1000;
            maxHitPoints[i] = 1000;
            posX[i] = 0;
            posY[i] = 0;
            fleetAttack[i] = 10 + musicOn * 30;
            fleetDefense[i] = 10 + musicOn * 20;
            active2[i] = 0;
            cachedRows[i] = 2;
            fleetRange[i] = 2;
            break;

        case 2:
            frames[i] = 5;
            // difficulty / 3 is integer division, so difficulty 0 to 2 adds nothing and 3 to 5
            // adds one step. For example, difficulty 4 with randomBetween returning 3 gives 500 +
            // (1 + 3) * 100 = 900.
            ammo2[i] = 500 + (difficulty / 3 + randomBetween(1, 5)) * 100;
            // bonusB starts equal to ammo2, so each unit begins with both values the same.
            bonusB[i] = ammo2[i];
            colIndex[i] = 0;
            cursorRows[i] = 0;
            atkMax[i] = 30 + (difficulty / 3) * 25;
            atkMin[i] = 10 + (difficulty / 3) * 25;
            activeFlags[i] = 0;
            counters[i] = 3;
            attackReach[i] = 1;
            break;

        case 3:
            frames[i] = 6;
            ammo2[i] = 700 + (difficulty / 3 + randomBetween(1, 5)) * 150;
            bonusB[i] = ammo2[i];
            colIndex[i] = 0;
            cursorRows[i] = 0;
            atkMax[i] = 45 + (difficulty / 3) * 35;
            atkMin[i] = 25 + (difficulty / 3) * 35;
            activeFlags[i] = 0;
            counters[i] = 3;
            attackReach[i] = 1;
            break;

        case 4:
            frames[i] = 3;
            // musicOn / 2 is integer division, so musicOn 0 or 1 adds no bonus here.
            ammo2[i] = 2500 + (musicOn / 2 + randomBetween(1, 5)) * 100;
            bonusB[i] = ammo2[i];
            colIndex[i] = 0;
            cursorRows[i] = 0;
            atkMax[i] = 100 + (musicOn / 2) * 25;
            atkMin[i] = 70 + (musicOn / 2) * 25;
            activeFlags[i] = 0;
            counters[i] = 3;
            attackReach[i] = 4;
            break;

        case 5:
            frames[i] = 2;
            // This type has no random term, so the same musicOn always gives the same value. For
            // example, musicOn 2 gives 2200.
            ammo2[i] = 2000 + musicOn * 100;
            bonusB[i] = ammo2[i];
            colIndex[i] = 0;
            cursorRows[i] = 0;
            atkMax[i] = 120 + musicOn * 25;
            atkMin[i] = 80 + musicOn * 25;
            activeFlags[i] = 0;
            counters[i] = 3;
            attackReach[i] = 2;
            break;

        case 6:
            frames[i] = 4;
            ammo2[i] = 3500 + (musicOn / 2 + randomBetween(1, 5)) * 100;
            bonusB[i] = ammo2[i];
            colIndex[i] = 0;
            cursorRows[i] = 0;
            atkMax[i] = 90 + (musicOn / 2) * 30;
            atkMin[i] = 80 + (musicOn / 2) * 30;
            activeFlags[i] = 0;
            counters[i] = 4;
            attackReach[i] = 2;
            break;

        case 7:
            frames[i] = 7;
            ammo2[i] = 2000 + (difficulty / 3 + randomBetween(1, 5)) * 150;
            bonusB[i] = ammo2[i];
            colIndex[i] = 0;
            cursorRows[i] = 0;
            atkMax[i] = 100 + (difficulty / 3) * 45;
            atkMin[i] = 120 + (difficulty / 3) * 45;
            activeFlags[i] = 0;
            counters[i] = 3;
            attackReach[i] = 1;
            break;
        }
    }

    public void initTextSlots() {
        // All four slot arrays share the length 50, and setText checks only itemNames2, so they
        // must stay the same length.
        itemNames2 = new String[50];
        cellTypes = new byte[50];
        baseValues = new int[50];
        eventTypes = new int[50];
    }

    public void setText(int index, String text, int value1, int value2, int v3) {
        // Only the upper bound is checked. A negative index still throws, and initTextSlots must
        // run first or the length read fails.
        if (index >= itemNames2.length) {
            return;
        }
        itemNames2[index] = text;
        // The cast keeps only the low 8 bits, so value1 outside -128 to 127 wraps. For example,
        // 200 is stored as -56.
        cellTypes[index] = (byte) value1;
        baseValues[index] = value2;
        eventTypes[index] = v3;
    }

    public void initMenu() {
        // All six menu arrays share the length 30 because setMenuItem checks only itemNames before
        // writing to every one.
        itemNames = new String[30];
        inventory = new int[30];
        itemPrices = new int[30];
        itemWeights = new int[30];
        unlocked = new boolean[30];
        itemDescriptions = new String[30];
    }

    public void setMenuItem(int index, String text, int value1, int value2, int value3, boolean value4, String text2) {
        // As with setText, only the upper bound is guarded, and initMenu must run first. An index
        // of 30 or more is silently ignored.
        if (index >= itemNames.length) {
            return;
        }
        itemNames[index] = text;
        inventory[index] =value1;
        itemPrices[index] = value2;
        itemWeights[index] =value3;
        unlocked[index] = value4;
        itemDescriptions[index] = text2;
    }

    public void drawScene() {
        // Per page of the current scene: text colour index, portrait id and background mode
        byte[] tileA = null;
        byte[] iconIds = null;
        byte[] backMode = null;
        int[] palette = new int[] {
        0xffffff, 0xb8b8b8, 0xffff66, 0xa8ffff, 0xf6a6a6
        };

        switch (state) {
        case 0:
            loadTextFile(3, 60);
            iconIds = new byte[] {
                    0, 0, 0, 0, 0, 1, 1, 1, 1, 1, 
                    1, 1, 1, 0, 2, 2, 2, 2, 2, 2, 
                    2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 
                    2, 2, 2, 2, 2, 2, 2, 0, 0, 0, 
                    0, 0, 0, 0, 1, 1, 1, 0, 
            };
            tileA = new byte[] {
                    0, 0, 0, 0, 0, 4, 0, 0, 0, 0, 
                    4, 4, 0, 1, 0, 0, 0, 3, 3, 0, 
                    0, 3, 3, 3, 3, 3, 3, 3, 3, 3, 
                    3, 3, 3, 3, 3, 3, 3, 1, 0, 0, 
                    0, 0, 0, 0, 0, 4, 0, 
            };
            backMode = new byte[] {
                    2, 2, 2, 2, 2, 0, 0, 0, 0, 0, 
                    0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 
                    0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 
                    0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 
                    0, 0, 0, 0, 0, 0, 4, 4, 
            };

            break;
        case 1:
            loadTextFile(5, 60);
            iconIds = new byte[] {
                    1, 0, 0, 4, 1, 4, 1, 4, 4, 4, 
                    0, 4, 0, 4, 0, 1, 4, 4, 4, 4, 
                    0, 0, 4, 1, 4, 4, 0, 4, 0, 0, 
                    1, 4, 
            };
            tileA = new byte[] {
                    4, 0, 1, 3, 4, 3, 4, 0, 0, 0, 
                    0, 3, 0, 3, 0, 4, 3, 3, 3, 3, 
                    0, 0, 3, 4, 3, 3, 0, 3, 0, 0, 
                    4, 3, 
            };

            break;
        case 2:
            loadTextFile(4, 60);
            iconIds = new byte[] {
                    1, 1, 0, 1, 1, 1, 0, 
            };
            tileA = new byte[] {
                    4, 4, 0, 4, 4, 4, 0, 
            };

            break;
        case 3:
            loadTextFile(6, 60);
            iconIds = new byte[] {
                    1, 0, 1, 0, 1, 0, 0, 2, 2, 2, 
                    2, 2, 2, 2, 2, 2, 2, 0, 2, 2, 
                    2, 0, 1, 1, 0, 1, 1, 0, 
            };
            tileA = new byte[] {
                    4, 0, 4, 0, 4, 1, 0, 3, 3, 0, 
                    3, 3, 3, 3, 3, 3, 3, 0, 3, 3, 
                    3, 1, 4, 4, 0, 4, 4, 0, 
            };

            break;
        case 4:
            loadTextFile(7, 60);
            iconIds = new byte[] {
                    1, 3, 3, 0, 1, 1, 1, 3, 0, 0, 
                    3, 3, 3, 0, 0, 0, 1, 0, 
            };
            tileA = new byte[] {
                    4, 2, 2, 0, 4, 4, 4, 2, 0, 0, 
                    2, 2, 2, 0, 0, 0, 4, 0, 
            };

            break;
        case 5:
            loadTextFile(8, 60);
            iconIds = new byte[] {
                    1, 3, 1, 3, 3, 3, 3, 3, 3, 0, 
                    0, 3, 0, 3, 
            };
            tileA = new byte[] {
                    4, 3, 4, 3, 3, 3, 3, 3, 3, 0, 
                    0, 3, 0, 3, 
            };

            break;
        case 6:
            loadTextFile(9, 60);
            iconIds = new byte[] {
                    1, 0, 1, 0, 0, 1, 0, 0, 0, 0, 
                    0, 1, 0, 1, 
            };
            tileA = new byte[] {
                    4, 0, 4, 0, 0, 4, 2, 0, 2, 2, 
                    0, 4, 0, 4, 
            };

            break;
        case 7:
            loadTextFile(10, 60);
            iconIds = new byte[] {
                    1, 3, 0, 3, 0, 3, 3, 0, 0, 3, 
                    3, 3, 0, 3, 3, 0, 3, 
            };
            tileA = new byte[] {
                    4, 2, 0, 2, 0, 2, 2, 0, 0, 2, 
                    2, 2, 0, 2, 2, 0, 2, 
            };
            backMode = new byte[] {
                    0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 
                    0, 0, 0, 0, 0, 0, 0, 
            };

            break;
        case 8:
            loadTextFile(11, 60);
            iconIds = new byte[] {
                    4, 0, 4, 0, 4, 4, 4, 4, 0, 0, 
                    0, 4, 0, 0, 1, 0, 1, 0, 
            };
            tileA = new byte[] {
                    3, 0, 3, 0, 3, 3, 3, 3, 0, 0, 
                    0, 3, 0, 0, 1, 0, 4, 0, 
            };
            // The image for slot 68 is loaded on first use in this state only. Other states draw
            // images[68] below with no null check.
            if (images[68] == null) {
                images[68] = loadImage("m6");
            }
            break;
        case 9:
            loadTextFile(12, 60);
            iconIds = new byte[] {
                    1, 3, 0, 3, 0, 3, 0, 0, 3, 3, 
                    0, 1, 1, 1, 1, 1, 3, 3, 0, 3, 
                    3, 3, 3, 3, 3, 3, 0, 3, 3, 0, 
                    3, 0, 3, 0, 
            };
            tileA = new byte[] {
                    4, 3, 0, 3, 0, 3, 0, 0, 3, 3, 
                    0, 4, 4, 4, 4, 4, 3, 3, 0, 3, 
                    3, 3, 3, 3, 3, 3, 0, 3, 3, 0, 
                    3, 0, 3, 1, 
            };

            break;
        case 11:
            loadTextFile(13, 60);
            iconIds = new byte[] {
                    1, 0, 0, 2, 0, 0, 2, 2, 0, 2, 
                    2, 2, 2, 0, 2, 2, 0, 0, 0, 1, 
                    0, 1, 0, 1, 0, 1, 
            };
            tileA = new byte[] {
                    4, 0, 0, 2, 0, 0, 2, 2, 0, 2, 
                    2, 2, 2, 0, 2, 2, 0, 1, 0, 4, 
                    0, 4, 0, 4, 0, 4, 
            };

            break;
        case 12:
            loadTextFile(14, 60);
            iconIds = new byte[] {
                    6, 6, 0, 6, 0, 0, 0, 0, 0, 
            };
            tileA = new byte[] {
                    1, 2, 0, 2, 0, 0, 0, 0, 0, 
            };

            break;
        case 13:
            loadTextFile(15, 60);
            iconIds = new byte[] {
                    1, 0, 1, 4, 0, 4, 4, 4, 0, 4, 
                    0, 
            };
            tileA = new byte[] {
                    4, 0, 4, 2, 0, 2, 2, 2, 0, 2, 
                    0, 
            };

            break;
        case 14:
            loadTextFile(16, 60);
            iconIds = new byte[] {
                    1, 0, 1, 3, 3, 3, 3, 3, 3, 3, 
                    3, 0, 0, 3, 3, 3, 0, 0, 1, 0, 
                    1, 
            };
            tileA = new byte[] {
                    4, 0, 4, 2, 2, 2, 2, 2, 2, 2, 
                    2, 0, 0, 2, 2, 2, 1, 0, 4, 0, 
                    4, 
            };

            break;
        case 15:
            loadTextFile(17, 60);
            iconIds = new byte[] {
                    1, 1, 0, 0, 3, 3, 3, 3, 3, 3, 
                    3, 0, 3, 3, 0, 3, 0, 0, 1, 0, 
                    1, 
            };
            tileA = new byte[] {
                    4, 4, 1, 0, 2, 2, 2, 2, 2, 2, 
                    2, 0, 2, 2, 0, 2, 1, 0, 0, 0, 
                    4, 
            };

            break;
        case 16:
            loadTextFile(18, 60);
            iconIds = new byte[] {
                    0, 1, 0, 0, 1, 0, 1, 1, 1, 0, 
                    1, 1, 1, 1, 0, 0, 0, 0, 
            };
            tileA = new byte[] {
                    0, 4, 0, 0, 4, 0, 4, 4, 4, 0, 
                    4, 4, 4, 4, 0, 0, 0, 0, 
            };

            break;
        case 17:
            loadTextFile(19, 60);
            iconIds = new byte[] {
                    0, 1, 0, 1, 1, 0, 1, 1, 0, 0, 
            };
            tileA = new byte[] {
                    0, 4, 0, 4, 4, 0, 4, 4, 0, 0, 
            };

            break;
        case 18:
            loadTextFile(20, 60);
            iconIds = new byte[] {
                    6, 6, 6, 6, 6, 6, 6, 
            };
            tileA = new byte[] {
                    2, 2, 2, 2, 2, 2, 2, 
            };

            break;
        case 19:
            loadTextFile(21, 60);
            iconIds = new byte[] {
                    1, 1, 1, 1, 0, 1, 0, 1, 1, 0, 
                    1, 0, 
                    1, 1, 0, 0, 0, 0, 0, 0, 0, 0, 
                    0, 0, 1, 1, 1, 0, 1, 0, 
            };
            tileA = new byte[] {
                    4, 4, 4, 4, 0, 4, 0, 4, 4, 0, 
                    4, 0, 
                    4, 4, 0, 0, 0, 0, 0, 0, 0, 0, 
                    0, 0, 4, 4, 4, 0, 4, 0, 
            };

            break;
        case 20:
            loadTextFile(22, 60);
            iconIds = new byte[] {
                    1, 0, 1, 1, 0, 1, 
            };
            tileA = new byte[] {
                    4, 0, 4, 4, 0, 4, 
            };

            break;
        case 21:
            loadTextFile(23, 60);
            iconIds = new byte[] {
                    6, 6, 0, 7, 7, 7, 7, 7, 0, 
            };
            tileA = new byte[] {
                    2, 2, 0, 2, 2, 2, 2, 2, 0, 
            };

            break;
        case 22:
            loadTextFile(28, 60);
            iconIds = new byte[] {
                    0, 0, 4, 4, 0, 1, 0, 
            };
            tileA = new byte[] {
                    0, 0, 2, 2, 0, 4, 0, 
            };

            break;
        case 23:
            loadTextFile(24, 60);
            iconIds = new byte[] {
                    1, 0, 1, 0, 1, 1, 0, 1, 0, 1, 
                    0, 1, 0, 1, 1, 0, 1, 0, 1, 0, 
                    5, 5, 5, 5, 5, 0, 0, 0, 0, 0, 
                    0, 
            };
            tileA = new byte[] {
                    4, 0, 4, 0, 4, 4, 0, 4, 0, 4, 
                    0, 4, 0, 4, 4, 0, 4, 1, 4, 1, 
                    1, 1, 1, 1, 1, 0, 0, 0, 0, 0, 
                    0, 
            };

            break;
        case 25:
            loadTextFile(27, 60);
            iconIds = new byte[] {
                    1, 0, 1, 1, 0, 0, 0, 0, 0, 0, 
                    0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 
                    0, 0, 0, 0, 0, 0, 0,
            };
            tileA = new byte[] {
                    4, 0, 4, 4, 0, 0, 0, 0, 0, 0, 
                    0, 0, 0, 0, 1, 1, 1, 1, 0, 1, 
                    1, 1, 1, 1, 1, 1, 0, 
            };

            break;
        case 26:
            loadTextFile(25, 60);
            iconIds = new byte[] {
                    2, 2, 0, 2, 0, 0, 2, 2, 2, 0, 
                    2, 2, 0, 1, 
            };
            tileA = new byte[] {
                    3, 3, 0, 3, 0, 0, 3, 3, 3, 0, 
                    3, 3, 0, 4, 
            };

            break;
        case 27:
            loadTextFile(26, 60);
            iconIds = new byte[] {
                    0, 5, 5, 0, 5, 5, 5, 5, 5, 5, 
                    5, 5, 5, 5, 5, 0, 5, 0, 5, 0, 
                    0, 5, 5, 5, 5, 5, 5, 0, 0, 5, 
                    5, 0, 5, 1, 5, 5, 1, 5, 5, 1, 
            };
            tileA = new byte[] {
                    0, 2, 2, 0, 2, 2, 2, 2, 2, 2, 
                    2, 2, 2, 2, 2, 0, 2, 0, 2, 0, 
                    0, 2, 2, 2, 2, 2, 2, 0, 0, 2, 
                    2, 0, 2, 4, 2, 2, 4, 2, 2, 4, 
            };
            break;
        }

        if (state == 0) {
            // backMode is only built for states 0 and 7 and only read here, so a new state-0 page
            // needs an entry in backMode as well as in iconIds and tileA.
            switch (backMode[counter]) {
            case 0:
            case 1:
                // Slot 68 fills the top 176 by 112 area, and the rest of the screen below y 112 is
                // cleared to black.
                drawImagePart(images[68], 0, 0, 0, 0,
                        176, 112);
                graphics.setColor(0);
                graphics.fillRect(0, 112,
                        width, height - 112);
                break;
            case 2:
                drawBackground(0);
                break;
            case 3:
                drawBackgroundArea(0, 0, 0, 0);
                break;
            case 4:
                // Mode 4 passes vars[1] to drawBackground, and state 0 also uses vars[1] below as
                // the x of images[51], so both follow the same value.
                drawBackground(vars[1]);
                break;
            }
        } else {
            // Every state other than 0 uses the fixed upper picture and black lower area,
            // regardless of page.
            drawImagePart(images[68], 0, 0, 0, 0,
                    176, 112);
            graphics.setColor(0);
            graphics.fillRect(0, 112, width, height - 112);
        }

        // iconIds and tileA are read for every state, so state must be one of the cases above, and
        // counter must be below the length of both tables for the current state.
        switch (iconIds[counter]) {
        case 1:
            // Anchor 20 is Graphics.TOP | Graphics.LEFT. The y of 147 minus the image height puts
            // the portrait's bottom edge on the top of the text panel drawn at y 147.
            graphics.drawImage(images[44], 14,
                    147 - images[44].getHeight(), 20);
            break;
        case 2:
            graphics.drawImage(images[45], 14,
                    147 - images[45].getHeight(), 20);
            break;
        case 3:
            graphics.drawImage(images[47], 14,
                    147 - images[47].getHeight(), 20);
            break;
        case 4:
            graphics.drawImage(images[46], 8,
                    147 - images[46].getHeight(), 20);
            break;
        case 5:
            graphics.drawImage(images[48], 29,
                    147 - images[48].getHeight(), 20);
            break;
        case 6:
            // This x depends on centerX rather than a fixed offset. For example, centerX 88 gives
            // x 48.
            graphics.drawImage(images[49], centerX * 2 - 128,
                    147 - images[49].getHeight(), 20);
            break;
        case 7:
            graphics.drawImage(images[50], 46,
                    147 - images[50].getHeight(), 20);
            break;
        }

        drawPanel(2, 147, 172, 53);

        // Arrows for previous / next page
        if (counter != 0) {
            // Both arrows come from the same sheet at source x 75 and 83, each 8 by 9 pixels.
            drawImagePart(images[6], 126, 193, 75, 0, 8, 9);
        }

        // cursor holds the index of the last page, so the next-page arrow is hidden only on the
        // final page.
        if (counter != cursor) {
            drawImagePart(images[6], 136, 193, 83, 0, 8, 9);
        }

        // Each tileA entry indexes the five-entry palette, so values must stay within 0 to 4.
        drawWrappedText(7, 151, labels[counter], 30, 20, palette[tileA[counter]]);

        switch (state) {
        case 0:
            switch (counter) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
                graphics.setColor(16711680);
                // 16711680 is 0xFF0000, pure red. Anchor 33 is Graphics.BOTTOM | Graphics.HCENTER,
                // so the text is centred on centerX with its baseline area ending at centerY.
                graphics.drawString("公元 2 8 4 6", centerX, centerY, 33);
                graphics.drawImage(images[51], vars[1], centerY + 10, 20);
                break;
            case 69:
            case 70:
                graphics.drawImage(images[51],
                        50, centerY + 10, 20);
                break;
            }
        }
    }

    /**
     * Draws one sprite from a horizontal strip at the grid cell given by innerIndex (column) and
     * loopIndex (row), each 16 pixels. The caller sets those fields before calling. A team outside
     * 0 to 7 draws nothing.
     */
    public void drawSprite(int index, int type, int team, int frame) {
        int y = 0;

        // Odd indices are drawn 8 pixels lower
        if ((index & 0x1) == 0) {
            // An even index sets y to 8, and y is subtracted from the row position, so
            // even-indexed sprites sit 8 pixels higher than odd ones. Odd indices keep y at 0.
            y = 8;
        }

        switch (team) {
        case 0:
            // The offsets centre frames of different sizes on the 16-pixel cell. For example, with
            // innerIndex 2, loopIndex 3 and an even index, this draws at (37, 31), and frame 2
            // reads source x 74.
            drawImagePart(images[59], innerIndex * 16 + 5, loopIndex * 16 - 9 - y,
                    frame * 37, 0, 37, 31);
            break;
        case 1:
            drawImagePart(images[65], innerIndex * 16 + 13, loopIndex * 16 - 4 - y,
                    frame * 20, 0, 20, 20);
            break;
        case 2:
            drawImagePart(images[61], innerIndex * 16 + 5, loopIndex * 16 - 9 - y,
                    frame * 37, 0, 37, 32);
            break;
        case 3:
            drawImagePart(images[62], innerIndex * 16 + 5, loopIndex * 16 - 10 - y,
                    frame * 37, 0, 37, 33);
            break;
        case 4:
            drawImagePart(images[60], innerIndex * 16 + 11, loopIndex * 16 - 6 - y,
                    frame * 24, 0, 24, 24);
            break;
        case 5:
            drawImagePart(images[63], innerIndex * 16 + 11, loopIndex * 16 - 6 - y,
                    frame * 24, 0, 24, 24);
            break;
        case 6:
            drawImagePart(images[64], innerIndex * 16 + 11, loopIndex * 16 - 6 - y,
                    frame * 24, 0, 24, 24);
            break;
        case 7:
            drawImagePart(images[66], innerIndex * 16 + 7, loopIndex * 16 - 7 - y,
                    frame * 32, 0, 32, 27);
            break;
        }
    }

}
