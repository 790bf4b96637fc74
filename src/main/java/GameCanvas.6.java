import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.control.VolumeControl;

/**
 * Every draw method writes through the graphics field, which starts as null. It must be set before
 * any of them is called.
 */
class GameCanvas extends Canvas implements Runnable {

    private Graphics graphics = null;

    /**
     * Canvas number-key codes equal the character codes of the digits, so '5' and '9' match
     * KEY_NUM5 and KEY_NUM9.
     */
    public static final byte DUMMY = (byte) '4';
    public static final byte KEY_NUM5 = (byte) '5';
    public static final byte KEY_NUM9 = (byte) '9';
    public static final byte GAME_ACTION_OK = (byte) -7;

    int width;
    int height;
    int frameCounter;
    private static Image[] images = null;
    int centerX;
    int centerY;
    boolean animating;
    int messageTimer;
    byte[][] board = new byte[8][6];
    int state;
    int counter;
    int[] vars = new int[80];
    String fameText = null;
    int[][] grid = null;
    byte[][] byteGridAd = null;
    int[][][] mapLayers = null;
    boolean flagT;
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
    boolean[] flags2 = new boolean[10];
    byte[] flags = null;
    int gold;
    int baseX;
    int baseY;
    int cap;
    byte techLevel;
    byte difficulty;
    int colorRed;
    byte cycleCounter;
    byte marker;
    String[] itemNames2 = null;
    int[] inventory = null;
    int[] itemWeights = null;
    String[] itemDescriptions = null;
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
    private Image backgroundImageZ = null;
    int focusIndex;
    private static String[] labels2 = null;
    private byte menuCursor;
    private int menuState;
    private static String[] labels = null;
    private int scrollOffset;
    private int cursor;
    private VolumeControl volumeControl = null;

    /**
     * Both instance and static tables are dropped here. The static ones are shared by every
     * instance of this class, and they must be rebuilt before any code reads them again.
     */
    public void clearCaches() {
        byteGridAd = null;
        mapLayers = null;
        fleetType = null;
        cellOwners = null;
        maxHitPoints = null;
        posX = null;
        posY = null;
        energy2 = null;
        fleetAttack = null;
        fleetDefense = null;
        active2 = null;
        cachedRows = null;
        fleetRange = null;
        frames = null;
        ammo2 = null;
        bonusB = null;
        colIndex = null;
        cursorRows = null;
        bulletY = null;
        atkMax = null;
        atkMin = null;
        activeFlags = null;
        counters = null;
        attackReach = null;
        achieved = null;
        spriteImage = null;
        frameSeq = null;
        frameIdx = null;
        frameLen = null;
        attributes = null;
        delayLeft = null;
        dirLookup = null;
        bonusTable = null;
        scores = null;
        lives = null;
        loopsLeft = null;

        // Both release methods index images, so images must already have been allocated when this
        // runs.
        releaseImagesLow();
        releaseImagesHigh();
        stopMusic();
    }

    /**
     * Several slots are also cleared by releaseImagesHigh, so calling both, in either order,
     * clears their union. System.gc only asks the VM to collect.
     */
    public void releaseImagesLow() {
        images[2] = null;
        images[25] = null;
        images[26] = null;
        images[51] = null;
        images[59] = null;
        images[65] = null;
        images[55] = null;
        images[63] = null;
        images[56] = null;
        images[64] = null;
        images[56] = null;
        images[61] = null;
        images[64] = null;
        images[54] = null;
        images[62] = null;
        images[66] = null;
        images[52] = null;
        images[60] = null;
        images[58] = null;
        System.gc();
    }

    public void releaseImagesHigh() {
        images[2] = null;
        images[0] = null;
        images[28] = null;
        images[4] = null;
        images[5] = null;
        images[3] = null;
        images[51] = null;
        images[68] = null;
        images[69] = null;
        images[65] = null;
        images[55] = null;
        images[56] = null;
        images[53] = null;
        images[54] = null;
        images[66] = null;
        images[52] = null;
        images[58] = null;
        System.gc();
    }

    public void drawBoard(int offsetY) {
        // loopIndex and innerIndex are fields that other drawing loops in this class also use. Any
        // call inside this loop that reuses them would change the iteration.
        for (loopIndex = 0; loopIndex < 7; loopIndex++) {
            for (innerIndex = 0; innerIndex < 6; innerIndex++) {
                // Each cell is a 32×32 tile from images[0], and the cell value times 32 gives the
                // source x. For example, value 3 at row 2, column 1 is taken from x 96 and drawn
                // at (32, 64 + offsetY). Only rows 0–6 of the eight-row board are drawn.
                drawImagePart(images[0], innerIndex << 5, (loopIndex << 5) + offsetY, board[loopIndex][innerIndex] << 5, 0, 32, 32);
            }
        }
    }

    public void drawSplash() {
        if (focusIndex >= 0) {
            if (backgroundImageZ == null) {
                try {
                    backgroundImageZ = Image.createImage("/rsc/z" + (focusIndex == 0 ? 0 : 1) + ".png");
                } catch (IOException e) {
                }
            }
            if (backgroundImageZ != null) {
                graphics.setColor(0xffffff);
                graphics.fillRect(0, 0, width, height);
                graphics.drawImage(backgroundImageZ, (width - backgroundImageZ.getWidth()) >> 1, (height - backgroundImageZ.getHeight()) >> 1, 0);

                // The test uses the value before the increment. When the old value is 32, the
                // first splash image is dropped, so the next call loads "z1" because focusIndex is
                // now 33. Frames 0–32 therefore show z0 and frames 33–49 show z1. If the image
                // fails to load, focusIndex does not advance and the load is retried on the next
                // call.
                if (focusIndex++ == 32) {
                    backgroundImageZ = null;
                }
                // Reaching 50 sets focusIndex to -1, which hands every later call to the title
                // branch below.
                if (focusIndex == 50) {
                    focusIndex = -1;
                    backgroundImageZ = null;
                }
            }
        } else {
            graphics.setColor((int) 0x000000);
            graphics.fillRect(0, 0, width, height);
            graphics.setColor(0xffffff);
            graphics.fillRect(0, 61, width, 80);

            switch (state) {
                case 0:
                    // The logo is drawn at y = 92 - counter, so it rises as counter increases.
                    drawImagePart(images[1], 18, 92 - counter, 0, 0, images[1].getWidth(), images[0].getHeight());
                    graphics.drawImage(images[0], centerX, 92 - counter, 17);
                    graphics.setColor(0xffffff);
                    // These white fills cover anything drawn left of x 31 and right of x 145.
                    graphics.fillRect(0, 61, 31, 80);
                    graphics.fillRect(145, 61, 32, 80);
                    break;
                case 1:
                    drawWaveImage(100, 1, centerX - (images[1].getWidth() >> 1), 77, images[0].getHeight());
                    graphics.drawImage(images[0], centerX, 77, 17);
                    graphics.setColor(0xffffff);
                    graphics.fillRect(centerX - (images[1].getWidth() >> 1), 77 + images[0].getHeight(), 140, images[1].getHeight() - images[0].getHeight());
                    // images[51] slides left by one pixel for each step of counter.
                    graphics.drawImage(images[51], centerX + (images[51].getWidth() >> 1) - counter, 77 + images[0].getHeight(), 0);
                    break;
                case 2:
                    drawWaveImage(100, 1, centerX - (images[1].getWidth() >> 1), 77, images[0].getHeight());
                    graphics.drawImage(images[0], centerX - (images[0].getWidth() >> 1), 77, 20);
                    graphics.setColor(0xffffff);
                    graphics.fillRect(centerX - (images[1].getWidth() >> 1), 77 + images[0].getHeight(), images[1].getWidth(), 25);
                    graphics.drawString("按任意键", centerX, height - 50, 17);
                    graphics.drawImage(images[51], centerX, 77 + images[0].getHeight(), 17);
                    break;
            }

            graphics.setColor(0xffffff);
            // These repeat the side masks over the logo band for every title state.
            graphics.fillRect(0, 77, 31, images[0].getHeight() + 1);
            graphics.fillRect(145, 77, 32, images[0].getHeight() + 1);
        }
    }

    public void drawMenuScreen() {
        int firstIndex = 0;
        if (labels2 == null) {
            labels2 = new String[] {"开始游戏", "继续游戏", "设  置", "帮  助", "关  于", "退出游戏"};
        }

        graphics.setColor((int) 0x000000);
        graphics.fillRect(0, 0, width, height);

        graphics.setColor(0xffffff);
        graphics.fillRect(0, 61, 176, 16);
        graphics.fillRect(0, 112, 176, 29);
        graphics.setColor((int) 0x000000);
        graphics.fillRect(0, 0, 176, 61);

        drawWaveImage(50, 1, centerX - 70, 77, images[0].getHeight());
        graphics.drawImage(images[0], centerX - (images[0].getWidth() >> 1), 77, 20);
        graphics.setColor(0xffffff);
        graphics.fillRect(centerX - (images[1].getWidth() >> 1), 77 + images[0].getHeight(), images[1].getWidth(), 25);
        graphics.drawImage(images[51], centerX, 77 + images[0].getHeight(), 17);

        graphics.fillRect(0, 77, 31, 42);
        graphics.fillRect(145, 77, 32, 42);

        // Menu states 30–39 and 40–49 fold back to 0–9, so state 43 gives index 3. Other states
        // pass through unchanged. Where the index is used on labels2, it must fall within that
        // array.
        int menuIndex = (40 <= state && state < 50) ? state - 40 : (30 <= state && state < 40) ? state - 30 : state;
        int slotA;
        int slotB;
        int prev2 = menuIndex - 2;
        int prev1 = menuIndex - 1;
        int next1 = menuIndex + 1;
        int next2 = menuIndex + 2;

        if (menuIndex == 0) {
            slotA = 4;
            slotB = 5;
        } else if (menuIndex == 1) {
            slotA = 5;
        } else if (menuIndex == 4) {
            slotA = 0;
        } else if (menuIndex == 5) {
            slotA = 0;
            slotB = 1;
        }

        // States 12 and 11 are loading transitions. They return before the title label and the
        // settings, help and about pages are drawn.
        if (state == 12) {
            graphics.setColor(0xffffff);
            graphics.fillRect(0, 54 - counter, width, 23 + counter);
            graphics.fillRect(0, 139, width, 20 + counter);
            graphics.drawString("读取中...", centerX, centerY, 17);
            return;
        }
        if (state == 11) {
            graphics.setColor(0xffffff);
            graphics.fillRect(0, 0, width, 220);
            graphics.fillRect(0, 139, width, height - 139);
            graphics.setColor((int) 0x000000);
            graphics.fillRect(0, centerY - counter, 176, (counter) * 2);
            graphics.setColor(0xffffff);
            graphics.drawString("读取中...", centerX, centerY, 17);
            return;
        }

        if ((30 <= state && state < 50) || state < 6) {
            graphics.setColor(0xffffff);
            graphics.drawString(labels2[menuIndex], width >> 1, 20, 17);
            drawImagePart(images[6], (width >> 1) - 48, 23, 75, 0, 8, 9);
            drawImagePart(images[6], (width >> 1) + 40, 23, 83, 0, 8, 9);
        }

        switch (state) {
            case 13:
                animating = drawMenuPage(1);
                break;
            case 14:
                drawSettingsMenu();
                break;
            case 15:
                drawPanel(1, 40, 174, 160);
                graphics.setColor(0xffffff);
                // This is a fixed text block drawn inside the panel opened on the line above.
                drawWrappedText(3, 44, "游戏名称：星际战神" + "|公司名称：示例科技公司" + "|网址：www.publisher.example" + "|电话：000-0000000" + "|Email：service@publisher.example" + "|开发：示例工作室" + "|版本号： 1.12.0", 30, 20, 0xffffff);
                break;
        }
    }

    public void drawPauseMenu() {
        String[] menuItems = new String[] {"继续游戏", "设   置", "帮   助", "回主菜单"};
        if (messageTimer == 13) {
            drawMenuPage(1);
            return;
        }
        if (messageTimer == 14) {
            drawSettingsMenu();
            return;
        }

        graphics.setColor(0xffffff);
        graphics.drawRect(centerX - 41, centerY - 44, 82, 77);
        graphics.setColor((int) 0x000000);
        graphics.fillRect(centerX - 40, centerY - 43, 80, 75);

        // highlight bar blinks on every other frame
        if ((frameCounter & 1) == 0) {
            graphics.setColor(128, 128, 128);
            // messageTimer 1–4 selects the row, and rows are 18 px apart. For example,
            // messageTimer 3 puts the bar at centerY - 4.
            graphics.fillRect(centerX - 38, centerY - 40 + (messageTimer - 1) * 18, 76, 18);
        }

        for (loopIndex = 0; loopIndex < 4; loopIndex++) {
            // The selected entry gets a new color from three randomBetween(128, 255) calls on
            // every frame, so it flickers in bright colors.
            if (loopIndex == messageTimer - 1) {
                graphics.setColor(randomBetween(128, 255), randomBetween(128, 255), randomBetween(128, 255));
            } else {
                graphics.setColor(0xffffff);
            }
            graphics.drawString(menuItems[loopIndex], centerX, centerY - 40 + loopIndex * 18, 17);
        }
    }

    public boolean drawMenuPage(int option) {
        drawPanel(25, 52, 124, 130);
        switch (menuState) {
            case 0:
                labels2 = new String[] {"剧情介绍", "游戏规则", "按键说明", "客服信息"};
                // The gray level steps through 0, 63, 126, 189 and 252 as frameCounter advances,
                // giving a pulsing highlight.
                graphics.setColor((int) 63 * (frameCounter % 5), (int) 63 * (frameCounter % 5), (int) 63 * (frameCounter % 5));
                graphics.fillRect((width - 64) >> 1, 60 + menuCursor * 25, 64, 18);
                graphics.setColor(0xffffff);
                for (loopIndex = 0; loopIndex < 4; loopIndex++) {
                    graphics.drawString(labels2[loopIndex], centerX, 60 + loopIndex * 25, 17);
                }
                drawImagePart(images[6], centerX - 10, 172, 24, 0, 9, 8);
                drawImagePart(images[6], centerX + 10, 172, 33, 0, 9, 8);
                break;
            case 1:
                // Five lines are shown starting at scrollOffset, so labels needs at least
                // scrollOffset + 5 entries.
                for (loopIndex = scrollOffset; loopIndex < scrollOffset + 5; loopIndex++) {
                    drawWrappedText(width >> 1, 58 + (loopIndex - scrollOffset) * 18, labels[loopIndex], 21, 17, 0xffffff);
                }

                if (scrollOffset != 0) {
                    drawImagePart(images[6], centerX - 10, 172, 24, 0, 9, 8);
                }
                // The down arrow appears only while cursor is greater than scrollOffset + 5. The
                // up arrow appears whenever scrollOffset is not zero.
                if (scrollOffset + 5 < cursor) {
                    drawImagePart(images[6], centerX + 10, 172, 33, 0, 9, 8);
                }
                break;
            case 2:
                drawPanel(15, 40, 144, 165);
                graphics.setColor(0xffffff);
                drawWrappedText(centerX, 42, "示例科技|公司|网址：|www.publisher.example|电话：|000-0000000|Email：|service@publisher.example", 21, 17, 0xffffff);
                break;
            default:
                break;
        }
        return true;
    }

    public void drawHud() {
        switch (state) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
                drawHudBar();
                graphics.setColor(0xffffff);
                graphics.drawString("阿尔戈号 生命", 5, 5, 20);
                graphics.drawString(baseX + "/" + baseY, 50, 25, 20);
                graphics.setColor(0xe0ec24);
                graphics.drawString("金币：", 5, 40, 20);
                graphics.drawString("$" + gold, 55, 40, 20);
                graphics.setColor(0xf86565);
                graphics.drawString("轮数：    " + cycleCounter + "/100", 5, 60, 20);
                graphics.setColor(0xff00);
                graphics.drawString(fameText, 5, height - 20, 20);
                break;
            case 5:
                graphics.setColor((int) 0x000000);
                // The fill covers 2*centerX by 2*centerY before the reveal is drawn.
                graphics.fillRect(0, 0, centerX << 1, centerY << 1);
                drawImageReveal(counter, 19, 0, 0);
                break;
            case 7:
                drawHudBar();
                drawTileDetails();
                break;
            case 8:
                drawHudBar();
                drawMainMenu();
                break;
            case 11:
            case 15:
                drawHudBar();
                // counter is the width of the strip taken from the right edge of images[44], so
                // the picture widens as counter grows.
                drawImagePart(images[44], 0, 19, images[44].getWidth() - counter, 0, counter, 120);
                // One copy is drawn for every 20 of counter, spaced 21 px apart and shifted down
                // by counter/10. For counter 60, that gives three copies at y 6, 27 and 48.
                for (loopIndex = 0; loopIndex < counter / 20; loopIndex++) {
                    graphics.drawImage(images[22], 93, counter / 10 + 21 * loopIndex, 20);
                }
                break;
            case 12:
            case 16:
                drawHudBar();
                drawMainMenu();
                drawInfoPanel();
                if (state == 16) {
                    drawPanel(2, 100, 140, 100);
                    graphics.setColor(200, 200, 200);
                    // Weights are stored in tenths, so 25 prints as "2.5". The second term equals
                    // the remainder for non-negative weights. vars[1] selects the item in all
                    // three arrays.
                    graphics.drawString("重量 " + itemWeights[vars[1]] / 10 + "." + (itemWeights[vars[1]] - (itemWeights[vars[1]] / 10) * 10) + "吨/个", 71, 102, 17);
                    drawWrappedText(71, 120, "共有" + inventory[vars[1]] + "个", 24, 17, 0xea00ff);
                    drawWrappedText(71, 140, itemDescriptions[vars[1]], 24, 17, 0xffffff);
                }
                break;
            case 13:
                drawHudBar();
                drawTileInfo();
                break;
            case 14:
                drawHudBar();
                drawSmeltMenu();
                break;
            default:
                break;
        }
    }

    public void drawHudBar() {
        graphics.setColor((int) 0x000000);
        graphics.fillRect(0, images[19].getHeight(), centerX * 2, centerY * 2 - images[19].getHeight());
        graphics.drawImage(images[19], 0, 0, 20);
        if (frameCounter % 3 != 2) {
            // The state is used directly as the icon column, so state 7 reads source x 161 and
            // draws at x 241.
            drawImagePart(images[20], 10 + state * 33, 114, state * 23, (frameCounter % 3) * 23, 23, 23);
        }
    }

    public void drawScreen() {
        int screen = 0;
        String text = new String();

        switch (state) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 6:
            case 10:
            case 11:
            case 13:
            case 20:
                screen = state;

                // The state is remapped to an icon column: 6→0, 10→2, 11→1 and 20→4, while 0–4 and
                // 13 keep their own value. State 10 therefore draws its icon at x = 10 + 2*33 =
                // 76.
                switch (screen) {
                    case 6:
                        screen = 0;
                        break;
                    case 10:
                        screen = 2;
                        break;
                    case 11:
                        screen = 1;
                        break;
                    case 20:
                        screen = 4;
                        break;
                }

                graphics.setColor((int) 0x000000);
                graphics.fillRect(0, images[39].getHeight(), centerX * 2, centerY * 2 - images[39].getHeight());
                graphics.drawImage(images[39], 0, 0, 20);

                // The icon is hidden on every third frame. On the other frames, source row 0 or 1
                // (23 px each) is used, which makes it blink and animate.
                if (frameCounter % 3 != 2) {
                    drawImagePart(images[40], 10 + screen * 33, 114, screen * 23, (frameCounter % 3) * 23, 23, 23);
                }

                graphics.setColor(0xffffff);
                graphics.drawString("阿尔戈号 生命", 5, 5, 20);

                graphics.drawString(baseX + "/" + baseY, 50, 25, 20);
                graphics.setColor(0xe0ec24);
                graphics.drawString("金币：", 5, 40, 20);
                graphics.drawString("$" + gold, 55, 40, 20);

                graphics.setColor(0xf86565);
                graphics.drawString("轮数： " + cycleCounter + "/100", 5, 60, 20);

                computeRank();
                graphics.setColor(0xff00);
                graphics.drawString(fameText, 5, height - 20, 20);

                switch (state) {
                    case 6:
                        graphics.drawImage(images[41], centerX * 2 - 128, 26, 20);
                        drawPanel(2, 147, 172, 53);
                        drawWrappedText(4, 151, "欢迎来到" + itemNames2[difficulty] + "空间站", 30, 20, 0xffffff);
                        break;
                    case 10:
                        // Difficulty thresholds pick item menu 0 (below 7), 1 (7–10), 2 (11–18) or
                        // 3 (19 and above).
                        if (difficulty < 7) {
                            drawItemMenu(0);
                        } else if (difficulty < 11) {
                            drawItemMenu(1);
                        } else if (difficulty < 19) {
                            drawItemMenu(2);
                        } else {
                            drawItemMenu(3);
                        }
                        break;
                    case 11:
                        drawItemMenu(4);
                        break;
                    case 20:
                        graphics.drawImage(images[41], centerX * 2 - 128, 26, 20);
                        // Each band of six difficulty levels gets its own line, so difficulty 14
                        // gives case 2. Bands 0 and 1 fall to the default, where counter 0–3 picks
                        // a tip. Any other counter leaves text as the empty string created above.
                        switch (difficulty / 6) {
                            case 2:
                                if (flags[3] == (byte) 8) {
                                    text = "十分感谢你的帮助，这是我的一点心意请收下";
                                } else {
                                    text = "最近在这附近经常会发现稀普洛出现";
                                }
                                break;
                            case 3:
                                text = "因此项技术，宇宙将会进入崭新的时代。";
                                break;
                            case 4:
                                text = "增幅器是提高攻击力的最佳物品";
                                break;
                            case 5:
                                text = "阿尔戈号..不是神话里出现过的名字吗?";
                                break;
                            case 6:
                                text = "有传闻说,地球上发生了政变";
                                break;
                            case 7:
                                text = "浩瀚的宇宙..这么遥远的地域";
                                break;
                            case 8:
                                text = "不管什么奇怪的事情,都有可能在这里发生";
                                break;
                            default:
                                switch (counter) {
                                    case 0:
                                        text = "只有进入空间港后，才能再进入补给站";
                                        break;
                                    case 1:
                                        text = "宇宙中有很多的海盗在抢劫，你准备好应付了吗？";
                                        break;
                                    case 2:
                                        text = "物价会随时波动，趋势是不确定的";
                                        break;
                                    case 3:
                                        text = "定期入港补充时，回收氦石价格是平时的2倍";
                                        break;
                                }
                                break;
                        }
                        drawPanel(2, 147, 172, 53);
                        drawWrappedText(4, 151, text, 30, 20, 0xffffff);
                        break;
                }
                break;
            case 5:
                graphics.setColor((int) 0x000000);
                graphics.fillRect(0, 0, centerX * 2, centerY * 2);
                drawImageReveal(counter, 39, 0, 0);
                break;
            default:
                break;
        }
    }

}
