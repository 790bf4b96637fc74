import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class GameCanvas extends Canvas implements Runnable {
    private Graphics graphics = null;

    /**
     * This holds the same value, 53, as the inherited Canvas.KEY_NUM5.
     */
    public static final byte KEY_NUM5 = '5';

    // 画面宽
    int width;

    // 画面高
    int height;

    // 帧计数器
    int frameCounter;

    // 所有图像保存(静态)
    private static Image[] images = null;

    boolean loopMusic;

    // 画面中央X
    int centerX;
    // 画面中央Y
    int centerY;

    boolean dirty;

    // sin定数表
    static final int[] sinTable = { 0, 173, 342, 500, 642, 766, 866, 939, 985, 1000, 985, 939,
            866, 766, 642, 500, 342, 173,
            0, -173, -342, -500, -642, -766, -866, -939, -985, -1000, -985, -939,
            -866, -766, -642, -500, -342, -173
    };

    // cos定数表
    static final int[] cosTable = { 1000, 985, 939, 866, 766, 642, 500, 342,
            173, 0, -173, -342, -500, -642, -766, -866, -939, -985,
            -1000, -985, -939, -866, -766, -642, -500, -342, -173, 0,
            173, 342, 500, 642, 766, 866, 939, 985
    };

    // 晶石信息
    int[] gems = new int[4];
    // 简便位置
    static final int JING = 0;
    /**
     * These are indices into gems.
     */
    static final int YIN = 1;
    static final int GUANG = 2;
    static final int YING = 3;

    // 计量条数值
    int[] counts = new int[3];

    // 动作状态
    // 起始
    static final int S_FIRST = 0;
    // 准备
    static final int S_PREPARE = 1;
    // 运行中
    static final int S_RUNNING = 2;
    // 任务完成
    static final int S_FINISH = 3;
    // 燃料耗尽
    static final int S_FAIL = 4;
    // 结束
    static final int S_LAST = 5;

    // 动作值
    int state;
    // 人物Y坐标(起始和完成时)
    int counter;

    // 变量
    int[] vars = new int[80];
    // 文字行循环用
    int loopIndex;

    int[] cellOwners = null;

    int[] counters = null;

    // 画图种类
    byte drawMode;

    int[] inventory = null;

    static int[][] grid = null;

    // 特效图像编号
    int[] alive = null;

    // 特效种类
    int[] attackPower = null;

    // 特效坐标X
    // 特效坐标Y
    int[] enemyX = null;
    int[] enemyY = null;

    // 文字行
    private static String[] labels = null;

    private Image background = null;

    // //////////////////////////////////////////////////////////////////////////
    // 状态显示
    public void paintStatus() {

        int imageX = 0;
        int imageY = 0;
        int en;

        setStage(0);

        en = 1;
        if (inventory[15] != 0)
            en = 6;

        // Each group of vars spans five slots. With en 1 only i = 0 runs, and en 6 also runs the
        // group at i = 5.
        for (int i = 0; i < en; i += 5) {

            if (state == S_RUNNING) {
                // Dots sit 8 pixels apart along the direction, and starting j at 2 places the
                // first one 16 pixels out. vars[i + 3] is the dot count.
                for (int j = 2; j < vars[i + 3] + 2; j++) {
                    switch (vars[i + 0]) {
                        case 0:
                        case 2:
                            // The tables hold sin and cos times 1000 in 10-degree steps, so vars[i
                            // + 2] must be 0 to 35. Multiplying before dividing keeps precision:
                            // index 9 with j 2 puts the dot 16 pixels right of centerX - 4.
                            imageX = centerX - 4 + sinTable[vars[i + 2]] * 8
                                    * j / 1000;
                            imageY = centerY + 12 + cosTable[vars[i + 2]] * 8
                                    * j / 1000;
                            drawImagePart(images[36], imageX, imageY, 0, 0, 8, 8);
                            break;
                        case 1:
                        case 3:
                            imageX = centerX - 4 + sinTable[vars[i + 2]] * 8
                                    * j / 1000;
                            imageY = centerY + 12 + cosTable[vars[i + 2]] * 8
                                    * j / 1000;
                            drawImagePart(images[36], imageX, imageY,
                                    (frameCounter % 2) * 8, 0, 8, 8);
                            break;
                        case 4:
                            imageX = centerX - 4 + sinTable[vars[i + 2]] * 8
                                    * j / 1000;
                            imageY = centerY + 12 + cosTable[vars[i + 2]] * 8
                                    * j / 1000;
                            // Type 4 dots are visible 2 of every 4 frames. Types 1 and 3 alternate
                            // between two cells, and types 0 and 2 stay on the first.
                            if ((frameCounter % 4) < 2) {
                                drawImagePart(images[36], imageX, imageY, 16, 0, 8, 8);
                            }
                            break;
                        default:
                            break;
                    }
                }
            }
        }

        // 人物
        switch (state) {
            // S_FIRST and S_FINISH use counter as the character's Y, while the other states use
            // centerY.
            case S_FIRST:
                // 人物显示
                drawImagePart(images[38], centerX - 16, counter,
                        (frameCounter % 4) * 32, 0, 32, 32);
                break;
            case S_PREPARE:
                // 人物显示
                drawImagePart(images[38], centerX - 16, centerY,
                        (frameCounter % 2) * 32, 0, 32, 32);

                // The text shows 3 of every 6 frames, and its grey steps 0, 63, 126, 189 and 252
                // stay within 0 to 255.
                if ((frameCounter % 6) < 3) {
                    graphics.setColor(63 * (frameCounter % 5), 63 * (frameCounter % 5),
                            63 * (frameCounter % 5));
                    graphics.drawString("准备", centerX, centerY - 12, Graphics.HCENTER
                            | Graphics.TOP);
                }
                break;
            case S_RUNNING:

                // 特效绘画
                for (int i = 0; i < 7; i++) {
                    int x = enemyX[i];
                    int y = enemyY[i];
                    // rate cycles through 3, 4 and 5 so neighbouring effects animate at different
                    // speeds. The effect arrays need at least 7 entries.
                    int rate = (i % 3) + 3;
                    drawEffect(alive[i], attackPower[i], x, y, rate);
                }

                // 人物显示(振动)
                if (vars[43] > 0) {
                    // While vars[43] is positive, the character shakes by up to 2 pixels and the
                    // meters turn a random red. vars[42] picks a 32-pixel row of the sprite sheet.
                    drawImagePart(images[38], centerX - 16 + randomBetween(-2, 2),
                            centerY + randomBetween(-2, 2),
                            (frameCounter % 2) * 32, vars[42] * 32, 32, 32);
                } else {

                    drawImagePart(images[38], centerX - 16, centerY,
                            (frameCounter % 2) * 32, vars[42] * 32, 32, 32);
                }

                // The marker blinks on even frames only while vars[41] is 1 to 6.
                if (1 <= vars[41] && vars[41] <= 6
                        && frameCounter % 2 == 0) {
                    drawImagePart(images[6], centerX - 20, centerY
                            + 16, 92, 0, 16, 9);
                }
                break;
            case S_FINISH:
                drawImagePart(images[38], centerX - 16, counter,
                        (frameCounter % 4) * 32, vars[42] * 32, 32, 32);

                if (frameCounter % 2 == 0) {
                    graphics.setColor(0xFF, 0x00, 0x00);
                    graphics.drawString("任务完成", centerX, centerY - 12, Graphics.HCENTER
                            | Graphics.TOP);
                }

                break;
            case S_FAIL:
                graphics.setColor(0xFF, 0x00, 0x00);
                drawImagePart(images[38], centerX - 16, centerY,
                        (frameCounter % 2) * 32, vars[42] * 32, 32, 32);

                String messageDaun = "没燃料了！";
                graphics.drawString(messageDaun,
                        centerX, centerY - 6, Graphics.HCENTER
                                | Graphics.TOP);

                break;
            case S_LAST:
                fillBackground(0,0,0,0);
                break;
            default:
                break;
        }

        // 晶石显示
        graphics.setColor(0xFF, 0x00, 0x00);
        // The first value is shown divided by ten with truncation, so 57 reads 5. Red is drawn
        // first, and the pink copy 1 pixel right and down overlays it, leaving a red edge.
        graphics.drawString("氦石：" + gems[JING] / 10, centerX,
                2, Graphics.RIGHT | Graphics.TOP);

        graphics.drawString("钛石：" + gems[YIN], centerX,
                20, Graphics.RIGHT | Graphics.TOP);

        graphics.drawString("月石：" + gems[GUANG], centerX + 10,
                2, Graphics.LEFT | Graphics.TOP);

        graphics.drawString("陨石：" + gems[YING], centerX + 10,
                20, Graphics.LEFT | Graphics.TOP);

        graphics.setColor(0xF597F2);
        graphics.drawString("氦石：" + gems[JING] / 10, centerX + 1,
                3, Graphics.RIGHT | Graphics.TOP);

        graphics.drawString("钛石：" + gems[YIN], centerX + 1,
                21, Graphics.RIGHT | Graphics.TOP);

        graphics.drawString("月石：" + gems[GUANG], centerX + 10 + 1,
                3, Graphics.LEFT | Graphics.TOP);

        graphics.drawString("陨石：" + gems[YING], centerX + 10 + 1,
                21, Graphics.LEFT | Graphics.TOP);

        // 计量条显示
        for (int i = 0; i < 2; i++) {
            // A zero count hides both the frame and the fill. Only counts[0] and counts[1] get
            // bars.
            if (counts[i] != 0) {
                graphics.setColor(0x32, 0xFF, 0x00);
                graphics.drawImage(images[37], 1 + 17 * i,
                        1, Graphics.LEFT | Graphics.TOP);

                // 现在值
                if (vars[43] == 0) {
                    // A count of 31 to 59 turns orange, and 60 or more keeps the green set above.
                    // A count of 1 to 30 blinks red only when counts[1] and counts[2] are zero, so
                    // with non-negative counts only the first bar can blink.
                    if (30 < counts[i] && counts[i] < 60) {
                        graphics.setColor(0xFA, 0xAA, 0x32);
                    } else if (0 < counts[i] && counts[i] <= 30
                            && counts[1] + counts[2] == 0) {
                        if (frameCounter % 2 == 0) {
                            graphics.setColor(0xFA, 0x0A, 0x14);
                        } else {
                            graphics.setColor(100, 0, 0);
                        }
                    }
                } else {
                    graphics.setColor(200 + randomBetween(-100, 0), 0, 0);
                }
                // The bar fills upward from y 18 inside a 15-pixel slot, scaled from a count of 0
                // to 100. For example, 60 gives a height of 9 drawn from y 9. Counts above 100
                // grow past the top of the frame.
                graphics.fillRect(9 + 17 * i, 3 + (15 - (15 * counts[i])
                                / 100), 5, (15 * counts[i]) / 100);
            }
        }

    }


    // //////////////////////////////////////////////////////////////////////////
    // 屏幕内特殊效果
    public void drawEffect(int id, int variant, int x, int y, int rate) {
        // Unloaded images are skipped, but id must still be inside the images array. Ids outside
        // 30 to 35 draw nothing.
        if (images[id] == null)
            return;
        switch (id) {
            case 30:
                // Anchor 20 is Graphics.LEFT | Graphics.TOP.
                graphics.drawImage(images[id], x - 18, y - 6, 20);
                break;
            case 31:
                x = x - 19;
                y -= 9;
                // frameCounter / rate holds each frame for rate ticks before % picks the next one.
                // The x and y offsets centre the cell on the given point.
                int sx = (frameCounter / rate % 2) * 39;
                int sy = 0;
                drawImagePart(images[id], x, y, sx, sy, 39, 19);
                break;
            case 32:
                // 种类 (0, 1, 2, 3)
                sx = 0;
                sy = 0;
                // The variants take cells of 15, 20, 31 by 30 and 40 pixels from one sheet.
                // Variant 2 starts at sy 40, below the two 20-pixel frames of variant 1.
                switch (variant) {
                    case 0:
                        x = x - 7;
                        y -= 7;
                        sx = 0;
                        sy = (frameCounter / rate % 5) * 15;
                        drawImagePart(images[id], x, y, sx, sy, 15, 15);
                        break;
                    case 1:
                        x -= 10;
                        y -= 10;
                        sx = 15;
                        sy = (frameCounter / rate % 2) * 20;
                        drawImagePart(images[id], x, y, sx, sy, 20, 20);
                        break;
                    case 2:
                        x -= 15;
                        y -= 15;
                        sx = 15;
                        sy = (frameCounter / rate % 2) * 30 + 40;
                        drawImagePart(images[id], x, y, sx, sy, 31, 30);
                        break;
                    case 3:
                        x -= 20;
                        y -= 20;
                        sx = 46;
                        sy = (frameCounter / rate % 2) * 40;
                        drawImagePart(images[id], x, y, sx, sy, 40, 40);
                        break;
                    default:
                        break;
                }
                break;
            case 33:
                x = x - 9;
                y -= 10;
                sx = (frameCounter / rate % 3) * 19;
                sy = 0;
                drawImagePart(images[id], x, y, sx, sy, 19, 21);
                break;
            case 34:
                switch (variant) {
                    case 0:
                        sx = (frameCounter / rate % 3) * 20;
                        sy = 0;
                        x = x - 10;
                        y -= 10;
                        drawImagePart(images[id], x, y, sx, sy, 20, 20);
                        break;

                    case 1:
                        sx = (frameCounter / rate % 2) * 32;
                        // Variant 1 starts below the 20-pixel row of variant 0.
                        sy = 20;
                        x -= 16;
                        y -= 16;
                        drawImagePart(images[id], x, y, sx, sy, 32, 32);
                        break;
                    default:
                        break;
                }
                break;
            case 35:
                x = x - 6;
                y -= 6;
                sx = (frameCounter / rate % 2) * 13;
                sy = 0;
                drawImagePart(images[id], x, y, sx, sy, 13, 13);
                break;
            default:
                break;
        }
    }

    // //////////////////////////////////////////////////////////////////////////
    // 框的显示
    public void paintFrame() {
        setStage(0);
        switch (state) {
            case S_FIRST:
                selectEffect();
                break;
            case S_PREPARE:
                showPrepare();
                break;
            case S_RUNNING:
                showStart();
                break;
            case S_FINISH:
                drawMode = 1;
                showEnd();
                break;
            default:
                break;
        }
        loopIndex = 0;
        while (loopIndex < 4) {
            // vars[1] scrolls the four lines up one pixel per unit, 30 pixels apart, and labels
            // needs at least vars[0] + 4 entries. The yellow copy lands 1 pixel right and down
            // over the magenta one.
            drawWrappedText(6, 50 - vars[1] + loopIndex * 30,
                    labels[loopIndex + vars[0]], 30,
                    20, 0xFF00FC);
            drawWrappedText(7, 51 - vars[1] + loopIndex * 30,
                    labels[loopIndex + vars[0]], 30,
                    20, 0xF3ED47);
            loopIndex++;
        }
        loopMusic = true;

        if (state != S_FAIL) {
            graphics.setColor(0);
            graphics.fillRect(0, 0, width, 40);
            // The black bands are drawn after the text so that lines scrolled above y 40 or below
            // y 170 are hidden. In S_FAIL they are left out.
            graphics.fillRect(0, 170, width, height - 170);
        }
    }

    // //////////////////////////////////////////////////////////////////////////
    // 按成绩选择框
    public void selectEffect() {
        // A zero counter takes frame 33 whatever the rank.
        if (counter == 0) {
            drawMode = 9;
            drawFrame(33, 30);
        } else {
            // Ranks 0, 1, 2, 8 and 10 leave drawMode unchanged, and ranks outside 0 to 10 draw no
            // frame.
            switch (computeRank()) {
                case 0:
                case 1:
                case 8:
                case 10:
                    drawFrame(34, 30);
                    break;
                case 2:
                    drawFrame(35, 30);
                    break;
                case 3:
                    drawMode = 11;
                    drawFrame(36, 30);
                    break;
                case 4:
                    drawMode = 11;
                    drawFrame(37, 30);
                    break;
                case 5:
                    drawMode = 11;
                    drawFrame(38, 30);
                    break;
                case 6:
                    drawMode = 10;
                    drawFrame(39, 30);
                    break;
                case 7:
                case 9:
                    drawMode = 10;
                    drawFrame(40, 30);
                    break;
                default:
                    break;
            }
        }
    }

    // //////////////////////////////////////////////////////////////////////////
    // 准备框显示
    public void showPrepare() {
        drawMode = 2;
        drawFrame(32, 30);
    }

    // //////////////////////////////////////////////////////////////////////////
    // 运行中框显示
    public void showStart() {
        drawFrame(29, 30);
    }

    // //////////////////////////////////////////////////////////////////////////
    // 完成框显示
    public void showEnd() {
        drawFrame(30, 30);
    }

}
