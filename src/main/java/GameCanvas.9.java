import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Runs as the game loop's Runnable. The update methods advance the same state and counter fields
 * that the draw methods read.
 */
class GameCanvas extends Canvas implements Runnable {

    private Graphics graphics = null;

    /**
     * 54 and 56 are the same values as Canvas.KEY_NUM6 and Canvas.KEY_NUM8.
     */
    public static final byte ACTION_A = 54, ACTION_B = 56,
            KEY_RIGHT = -4;

    int frameCounter2 = 0;

    int width, height;

    int volume = 2;
    int frameCounter;
    int introTimer;

    static private Image[] images = null;
    boolean loopMusic;
    int phase;
    int centerX;

    int centerY;
    boolean paused2;
    // sine and cosine scaled by 1000, in steps of 10 degrees
    static final int[] sinTable = {0, 173, 342, 500, 642, 766, 866, 939, 985, 1000, 985, 939, 866, 766, 642, 500, 342, 173, 0, -173, -342, -500, -642, -766, -866, -939, -985, -1000, -985, -939, -866, -766, -642, -500, -342, -173};
    /**
     * Both tables hold 36 entries, so any index into them must stay within 0..35. The angle update
     * in updateGame wraps to keep it there.
     */
    static final int[] cosTable = {1000, 985, 939, 866, 766, 642, 500, 342, 173, 0, -173, -342, -500, -642, -766, -866, -939, -985, -1000, -985, -939, -866, -766, -642, -500, -342, -173, 0, 173, 342, 500, 642, 766, 866, 939, 985};

    int actionPending;
    int[] gems = new int[4];
    int[] counts = new int[3];
    int difficulty3;
    int state;
    int counter;
    int[] vars = new int[80];

    int frame;

    int cooldown;

    int animStep;
    boolean paused;
    int loopIndex;
    int[] cachedRows = null;

    byte[] flags = null;
    int baseX;
    int budget;

    int cap;
    byte techLevel;
    byte difficulty;
    byte cursorPos;

    int colorRed, bonus;
    byte exploreRoundsLeft, developRoundsLeft, buff, marker, drawMode;
    String[] itemNames2 = null;
    byte[] cellTypes = null;
    int[] eventTypes = null;
    int[] inventory = null;

    int[] itemWeights = null;
    String[] itemDescriptions = null;

    static int[][] grid = null;
    int[] alive = null, enemyX = null, enemyY = null, animFrame = null, enemyVelY = null, enemyWidth = null, enemyHeight = null, strengths = null;

    private static String[] labels2 = null;

    private byte menuCursor;

    public void drawTileInfo() {
        Object o = null;
        String s;
        String s2 = null;
        Object o2 = null;
        graphics.setColor(0xffffff);
        // Draw calls that end in anchor 20 use TOP|LEFT, 24 uses TOP|RIGHT, and 17 uses
        // TOP|HCENTER.
        drawImagePart(images[44], 0, 19, 57, 0, 100, 120);
        drawFrameTiles(62, 5, 7, 9);
        // The highlight pulses through grey levels 0, 85, 170 and 255 on successive frames.
        graphics
                .setColor(frameCounter % 4 * 85, frameCounter % 4 * 85,
                        frameCounter % 4 * 85);
        graphics.fillRect(70, 16 + vars[1] * 18, 93, 18);
        // The cursor sprite swaps between source x 0 and 26 every 4 frames. It sits 1 pixel higher
        // on one frame in three.
        drawImagePart(images[8], 50, 15 + vars[1] * 18
                - frameCounter % 3 / 2, 26 * (frameCounter % 8 / 4), 0, 26,
                16);
        // vars[0] is the first listed entry and vars[1] is the cursor row inside the 7-row window.
        // Up and down arrows appear only when the cursor can still move that way.
        if (vars[1] != 0) {
            drawImagePart(images[9], width - 16 - 7, 21, 192, 0, 7,
                    5);
        }

        if (vars[1] != cursorPos) {
            drawImagePart(images[9], width - 16 - 7, 133, 192, 6, 7,
                    5);
        }

        // Stops at 7 rows or at cursorPos entries, whichever comes first.
        for (loopIndex = 0; loopIndex < 7 && vars[0] + loopIndex < cursorPos; loopIndex++) {
            s = new String(itemNames2[vars[0] + loopIndex]);
            // Entry types outside 1..5 set no colour, so they keep the colour left by the previous
            // row or by the highlight.
            switch (cellTypes[vars[0] + loopIndex]) {
                case 1:
                    graphics.setColor(0xff8000);
                    break;

                case 2:
                case 3:
                case 4:
                case 5:
                    graphics.setColor(0x808080);
                    break;
            }
            graphics.drawString(s, 71, 17 + loopIndex * 18, 20);
        }
        switch (cellTypes[vars[0] + vars[1]]) {
            case 1:
                s2 = "可开发地域";
                break;

            case 2:
            case 3:
            case 4:
            case 5:
                s2 = "不可开发的地域";
                break;

            default:
                break;
        }
        switch (eventTypes[vars[0] + vars[1]]) {
            case 0:
                s = "无特殊事项";
                break;

            case 1:
                s = "宇宙垃圾多发区域";
                break;

            case 2:
                s = "朝气多发区域";
                break;

            case 3:
                s = "废物/朝气注意!";
                break;

            case 4:
                s = "钛金属多产区域";
                break;

            case 5:
                s = "陨石多发地";
                break;

            case 6:
                s = "磁力风暴警告区域";
                break;

            case 7:
                s = "冲撞危险区域";
                break;

            default:
                s = "无特殊事项";
                break;
        }

        drawWrappedText(3, 142, new StringBuffer().append(itemNames2[vars[0] + vars[1]]).append("|").append(s2).append("|").append(s).append("|").toString(), 33, 20, 0xffffff);
    }

    public void drawSmeltMenu() {
        labels2 = new String[]{"氦石", "钛石", "月石", "陨石"};
        String s = null;
        graphics.setColor(0xffffff);

        drawImagePart(images[44], 0, 19, 57, 0, 100, 120);
        drawFrameTiles(62, 3, 7, 7);
        graphics.setColor(frameCounter % 4 * 85, frameCounter % 4 * 85,
                frameCounter % 4 * 85);

        graphics.fillRect(70, 16 + vars[0] * 18, 93, 18);

        graphics.setColor(0xffffff);

        for (loopIndex = 0; loopIndex < 4; loopIndex++) {
            // Tonnage is truncated by integer division. For example, 7 units of weight 1 gives
            // 7/10 = 0 tons.
            s = new StringBuffer().append(inventory[loopIndex] * itemWeights[loopIndex] / 10).append(" 吨").toString();
            graphics.drawString(labels2[loopIndex], 71, 17 + loopIndex * 18, 20);
            graphics.drawString(s, width - 10, 17 + loopIndex * 18, 24);
        }

        // vars[78] is cleared on every draw and set to 1 whenever the selected ore cannot be
        // smelted at all.
        vars[78] = 0;
        if (inventory[vars[0]] * itemWeights[vars[0]] / 10 == 0) {
            s = "提炼作业中需要矿石单位最少为1吨";
            vars[78] = 1;
        } else {
            switch (vars[0]) {
                case 0:
                    if (techLevel < 2) {
                        s = "以目前的提炼技术,无法提炼氦石";
                        vars[78] = 1;
                    } else if (techLevel < 4) {
                        s = "提炼氦石可以获取亚氦石";
                    } else {
                        s = "提炼氦石可以获取亚氦石或超氦石";
                    }
                    break;

                case 1:
                    if (techLevel < 3) {
                        s = "以目前的提炼技术,无法提炼钛金属";
                        vars[78] = 1;
                    } else if (techLevel < 6) {
                        s = "提炼钛石可以获取提炼钢";
                    } else {
                        s = "提炼钛金属可以获取提炼钢或复合钢";
                    }
                    break;

                case 2:
                    if (techLevel < 4) {
                        s = "提炼月石可以获取氦石";
                    } else if (techLevel < 5) {
                        s = "提炼月石可以获取氦石或硅元素";
                    } else if (techLevel < 6) {
                        s = "提炼月石可以获取氦石或硅元素和镁矿石";
                    } else if (techLevel < 7) {
                        s = "提炼月石可以获取氦石,硅元素,镁矿石,9L8C元素";
                    } else {
                        s = "提炼月石可以获取氦石,硅元素,镁矿石,9L8C元素,K物质";
                    }
                    break;

                case 3:
                    if (techLevel < 8) {
                        s = "以目前的提炼技术,很难提炼成功";
                    } else if (techLevel < 8) {
                        s = "从陨石中可以获取K物质";
                    } else if (techLevel < 10) {
                        s = "从陨石中可以获取K物质,X射线移像剂";
                    } else if (techLevel < 10 && flags[5] == 4) {
                        s = "提炼可以获取K物质,X射线移像剂或X射线催化剂";
                    }
                    break;

                default:
                    break;
            }
        }

        drawWrappedText(3, 142, s, 33, 20, 0xffffff);
    }

    public void fillBackground(int i, int i2, int i3, int i4) {
        graphics.setColor(i, i2, i3);
        graphics.fillRect(0, 0, width, i4 == 0 ? height : height);
    }

    public void drawSettingsMenu() {

        graphics.setColor(220, 200, 120);
        graphics.drawRect(33, 51, 111, 100);

        graphics.setColor(80, 60, 10);
        graphics.fillRect(34, 52, 110, 99);

        graphics.setColor(63 * (frameCounter % 5),
                63 * (frameCounter % 5), 63 * (frameCounter % 5));
        // menuCursor 0 highlights the volume row at y 95 and 1 highlights the vibration row at y
        // 115. The pulse steps through 0, 63, 126, 189 and 252.
        graphics.fillRect(35, 95 + menuCursor * 20, 108, 18);

        graphics.setColor(0xffffff);

        graphics.drawString("游戏设置", centerX, 60, 17);

        graphics.drawString("音量", 36, 95, 20);

        drawImagePart(images[6], 78, 99, 75, 0, 8, 9);

        graphics.drawString(new StringBuffer().append("").append(volume).toString(), 103, 95, 20);

        drawImagePart(images[6], 127, 99, 83, 0, 8, 9);

        graphics.drawString("震动", 36, 115, 20);

        drawImagePart(images[6], 78, 119, 75, 0, 8, 9);

        // The on/off text is taken from paused.
        graphics.drawString(new StringBuffer().append("").append(paused ? "打开" : "关闭").toString(), 92, 115, 20);

        drawImagePart(images[6], 127, 119, 83, 0, 8, 9);
    }

    public void drawTaskStatus() {
        String o;
        o = null;
        // The panel is 2*i = 160 pixels wide: an 8-pixel cap at each end plus i/4-2 = 18 middle
        // tiles of 8 pixels.
        int i = 80;

        drawImagePart(images[10], centerX - i, centerY - 18, 0, 0, 8,
                37);

        drawImagePart(images[10], centerX + i - 8, centerY - 18, 16, 0, 8,
                37);

        for (loopIndex = 0; loopIndex < i / 4 - 2; loopIndex++) {
            drawImagePart(images[10], centerX - i + loopIndex * 8 + 8,
                    centerY - 18, 8, 0, 8, 37);

        }

        // Steps 1..3 show the rounds still needed in colour. Steps 4..6 show the cost before
        // starting, in white. Any other value draws the empty frame only.
        switch (animStep) {
            case 0:
                graphics.setColor(0xffffff);
                graphics.drawString(itemNames2[difficulty], centerX,
                        centerY - 6, 17);
                break;

            case 1:
                o = new String(new StringBuffer().append("正在探索中需 ").append(exploreRoundsLeft).append("回合").toString());

                drawWrappedText(centerX, centerY - 10, o, 33, 17, 0xffff00);
                break;

            case 2:
                o = new String(new StringBuffer().append("正在开发中需 ").append(developRoundsLeft).append("回合").toString());

                drawWrappedText(centerX, centerY - 10, o, 33, 17, 0x80ff80);
                break;

            case 3:
                o = new String(new StringBuffer().append("正在提炼中需 ").append(buff).append("回合").toString());

                drawWrappedText(centerX, centerY - 10, o, 33, 17, 0xffff14);
                break;

            case 4:
                o = new String(new StringBuffer().append("开始进行探索需 ").append(exploreRoundsLeft).append("回合").toString());

                drawWrappedText(centerX, centerY - 10, o, 33, 17, 0xffffff);
                break;

            case 5:
                o = new String(new StringBuffer().append("开始进行开发需 ").append(developRoundsLeft).append("回合").toString());

                drawWrappedText(centerX, centerY - 10, o, 33, 17, 0xffffff);
                break;

            case 6:
                o = new String(new StringBuffer().append("开始进行提炼需 ").append(buff).append("回合").toString());

                drawWrappedText(centerX, centerY - 10, o, 33, 17, 0xffffff);
                break;
        }
    }

    public void updateTitleFade() {
        switch (state) {
            default:
                break;

            case 0:
                // Grows by 3 per frame but is clamped at 14.
                if (counter < 14) {
                    counter += 3;
                    if (counter >= 14) {
                        counter = 14;
                    }
                    phase = 2;
                }
                // Moves on after 26 calls to this method, whether or not counter has reached 14.
                if (++introTimer > 25) {
                    state = 1;
                    counter = 1;
                    playMusic(0, false);
                }
                break;

            case 1:
                // Slides until the left edge centres image 51. For example, width 176 and image
                // width 100 gives (176-100)>>1 = 38.
                if (counter < (width - images[51].getWidth()) >> 1) {
                    counter += 2;
                    break;
                }
                // Stepping by 2 can overshoot the target, so the value is snapped to it exactly.
                counter = (width - images[51].getWidth()) >> 1;
                state = 2;
                break;
        }
    }

    public void updateStateTransitions() {
        if (state == 12) {
            counter += 5;
            if (counter > 61) {
                counter = 0;
                state = 11;
            }
            return;
        }
        if (state == 11) {
            counter += 8;
            if (counter > centerY) {
                counter = 0;
                // Menu images are released before level images load, so both sets are never held
                // at once.
                releaseMenuImages();
                state = 0;
                loadLevelImages();
            }
            return;
        }
        // States 30..39 step the encoded index 0..5 backwards with wrap-around. For example, 32
        // becomes 1 and 30 becomes 5. The result is always below 30, so the block below cannot
        // also apply.
        if (30 <= state && state < 40) {
            state -= 30;
            if (state == 0) {
                state = 5;
            } else {
                state--;
            }
        }
        // States 40..49 step forwards with wrap-around. For example, 43 becomes 4 and 45 becomes
        // 0.
        if (40 <= state && state < 50) {
            state -= 40;
            if (state >= 5) {
                state = 0;
            } else {
                state++;
            }
        }
    }

    public void updateScroll() {
        if (!paused2) {
            if (loopMusic) {
                playMusic(drawMode, true);
            }
        }
        switch (state) {
            case 0:
                // Above 120 both checks apply, so the value drops by 6 per frame. For example, 130
                // becomes 124. Between 51 and 120 it drops by 2.
                if (vars[1] > 120) {
                    vars[1] -= 4;
                }
                if (vars[1] > 50) {
                    vars[1] -= 2;
                }
                break;

        }
    }

    public void updateAnimation() {
        switch (state) {
            case 5:
                counter += 16;
                if (counter >= 140) {
                    state = 0;
                }
                break;

            case 11:
                counter += 20;
                if (counter >= 100) {
                    state = 8;
                }
                break;

            case 15:
                counter -= 20;
                if (counter <= 0) {
                    state = 2;
                }
                break;

        }
    }

    public void updateGame() {
        int i = 0;
        int j = 1;
        int k = 1;
        int l = 0;
        switch (state) {
            default:
                break;

            case 0:
                // Moves 5 pixels per frame until within 24 pixels of centerY, then 2 per frame.
                if (counter < centerY - 24) {
                    counter += 5;
                } else {
                    counter += 2;
                }
                if (counter >= centerY) {
                    state = 1;
                    counter = 0;
                }
                break;

            case 1:
                counter++;
                if (counter >= 15) {
                    state = 2;
                    counter = 0;

                    // Slot 0 uses vars[0..4] and slot 5 uses vars[5..9]. Slot 5 starts with mode
                    // 5, which the slot loop leaves untouched.
                    vars[0] = 0;
                    vars[1] = 1;
                    vars[2] = 0;
                    vars[3] = 2;
                    vars[5] = 5;
                    vars[6] = 1;
                    vars[7] = 0;
                    vars[8] = 2;

                    playMusic(10, true);
                    drawMode = 10;
                }
                break;

            case 3:
                if (!paused2) {
                    if (loopMusic) {
                        playMusic(drawMode, true);
                    }
                }
                if (counter > 20) {
                    counter -= 2;
                    break;
                }
                // Once counter has fallen to 20 or below, it hands over to action 6.
                actionPending = 6;
                frameCounter = 0;
                state = 6;
                break;

            case 4:
                if (!paused2) {
                    if (loopMusic) {
                        playMusic(drawMode, true);
                    }
                }
                if (counter > 15) {
                    actionPending = 5;
                    cooldown = 0;
                    state = 6;
                    break;
                }
                counter++;
                break;

            case 5:
                state = 0;
                counter = 0;
                break;

            case 6:
                if (!paused2) {
                    if (loopMusic) {
                        playMusic(drawMode, true);
                    }
                }
                break;

            case 2:
                if (!paused2) {
                    if (loopMusic) {
                        playMusic(drawMode, true);
                    }
                }
                // While an action is pending the playfield does not advance at all.
                if (actionPending != 0) {
                    break;
                }
                // A value above 6 counts down to 6 and is then cleared to 0. Values of 6 or less
                // count down by one per frame.
                if (vars[41] > 0) {
                    vars[41]--;
                    if (vars[41] == 6) {
                        vars[41] = 0;
                    }
                }
                if (vars[43] > 0) {
                    vars[43]--;
                }
                // counts[1] drains every 4th frame while it is positive. Only after it is empty
                // does counts[0] drain, every 5th frame.
                if (counts[1] > 0) {
                    if (frameCounter % 4 == 0) {
                        counts[1]--;
                    }
                } else if (frameCounter % 5 == 0) {
                    counts[0]--;
                }
                // This timer reaching exactly 0 is what ends the round: music stops, the device
                // vibrates and state 4 follows.
                if (counts[0] == 0) {
                    stopMusic();
                    vibrateDevice();

                    state = 4;
                    counter = 0;
                    vars[0] = randomBetween(1, difficulty3);
                    break;
                }
                for (int i2 = 0; i2 < 7; i2++) {
                    if (alive[i2] == 0) {
                        continue;
                    }
                    enemyX[i2] = enemyX[i2] + animFrame[i2];
                    enemyY[i2] = enemyY[i2] + enemyVelY[i2];
                    // An object is dropped once it is a full width past either side, or vertically
                    // outside 0..height.
                    if (enemyX[i2] < -enemyWidth[i2]
                            || enemyX[i2] > width + enemyWidth[i2]) {
                        alive[i2] = 0;
                    }
                    if (enemyY[i2] < 0 || enemyY[i2] > height) {
                        alive[i2] = 0;
                    }
                    // Objects with value 0x1f never collide, and vars[42] > 0 turns off collisions
                    // for all of them. Stationary objects are skipped below.
                    if (alive[i2] == 0 || alive[i2] == 0x1f
                            || vars[42] > 0) {
                        continue;
                    }
                    if (animFrame[i2] == 0 && enemyVelY[i2] == 0) {
                        continue;
                    }
                    // The hit box is centred on (centerX, 114) and spans half of the object's
                    // width and height each way.
                    if (Math.abs(enemyX[i2] - centerX) < enemyWidth[i2] / 2
                            && Math.abs(enemyY[i2] - 114) < enemyHeight[i2] / 2) {
                        spawnSprite(1, enemyX[i2], enemyY[i2]);
                        alive[i2] = 0;
                        vars[43] = 10;
                        if (counts[1] > 0) {
                            // Damage is twice the strength and is taken from counts[1] first.
                            counts[1] -= strengths[i2] * 2;
                        } else if (counts[0] > 0) {
                            counts[0] -= strengths[i2] * 2;
                        }
                        if (counts[1] < 0) {
                            counts[1] = 0;
                        }
                        // An overshooting hit leaves counts[0] at 1, not below it.
                        if (counts[0] < 0) {
                            counts[0] = 1;
                        }
                    }
                }

                // difficulty 0..10 spawns every 8 frames and 77 spawns every frame. difficulty
                // must stay below 88 or the divisor becomes 0.
                if (frameCounter % (8 - difficulty / 11) == 0) {
                    spawnEnemies();
                }
                // inventory[15] non-zero raises the bound to 6, so j2 takes 0 and 5 and both slots
                // update. Otherwise only slot 0 runs.
                if (inventory[15] != 0) {
                    j = 6;
                }
                for (int j2 = 0; j2 < j; j2 += 5) {
                    // Modes 0, 1 and 3 continue and skip the counter after the switch. Modes 2 and
                    // 4 break out and advance vars[j2+4].
                    switch (vars[j2]) {
                        case 0:
                            // Rotates the angle index by vars[j2+1] and wraps it to 0..35. For
                            // example, 35+1 becomes 0.
                            vars[j2 + 2] += vars[j2 + 1];
                            if (vars[j2 + 2] < 0) {
                                vars[j2 + 2] = 35;
                            } else if (vars[j2 + 2] > 35) {
                                vars[j2 + 2] = 0;
                            }
                            continue;

                        case 1:
                            // A frame where tryHitEnemy returns true does not extend the reach.
                            if (tryHitEnemy(j2)) {
                                continue;
                            }
                            vars[j2 + 3]++;
                            // Extends to 9, then switches to mode 2 to pull back.
                            if (vars[j2 + 3] == 9) {
                                vars[j2] = 2;
                            }
                            continue;

                        case 2:
                            vars[j2 + 3]--;
                            if (vars[j2 + 3] <= 2) {
                                vars[j2 + 3] = 2;
                                // After retracting to the minimum of 2, a slot goes to mode 5 only
                                // if the other slot's mode is 0.
                                if (j2 == 0 && vars[5] == 0) {
                                    vars[j2] = 5;
                                } else if (j2 == 5 && vars[0] == 0) {
                                    vars[j2] = 5;
                                } else {
                                    vars[j2] = 0;
                                }
                            }
                            break;

                        case 3:
                            // The pull steps once every strength/(inventory[20]+1) frames, never
                            // less than 1. For example, strength 3 steps every 3rd frame, or every
                            // frame when inventory[20] is 2.
                            int l2 = strengths[vars[j2 + 4]]
                                    / (inventory[20] + 1);
                            if (l2 == 0) {
                                l2 = 1;
                            }
                            if (frameCounter % (1 * l2) == 0) {
                                vars[j2 + 3]--;
                            }
                            int i3 = centerX - 4;
                            int j3 = centerY + 12;
                            int k3 = sinTable[vars[j2 + 2]] * 8;
                            int l3 = cosTable[vars[j2 + 2]] * 8;
                            // Position is the angle's sin/cos (scaled by 1000) times 8 times
                            // (length+2). For example, index 9 with length 3 gives x = centerX-4 +
                            // 8000*5/1000, then +4, so centerX+40.
                            int i4 = i3 + k3 * (vars[j2 + 3] + 2) / 1000;
                            int j4 = j3 + l3 * (vars[j2 + 3] + 2) / 1000;
                            enemyX[vars[j2 + 4]] = i4 + 4;
                            enemyY[vars[j2 + 4]] = j4 + 4;
                            if (vars[j2 + 3] <= 0) {
                                vars[j2 + 3] = 2;
                                if (j2 == 0 && vars[5] == 0) {
                                    vars[j2] = 5;
                                } else if (j2 == 5 && vars[0] == 0) {
                                    vars[j2] = 5;
                                } else {
                                    vars[j2] = 0;
                                }
                                switch (alive[vars[j2 + 4]]) {
                                    case 0x20:
                                        vars[41] = 6;
                                        // reward doubles with each strength level above 1
                                        int l4;
                                        // Strength 4 gives 2*2*2 = 8, so with difficulty3 3
                                        // gems[0] gains 24. Strength 0 or below still gives 2.
                                        if (strengths[vars[j2 + 4]] - 1 != 0) {
                                            l4 = 2;
                                            for (int k2 = 0; k2 < strengths[vars[j2 + 4]] - 2; k2++) {
                                                l4 *= 2;
                                            }
                                        } else {
                                            l4 = 1;
                                        }
                                        gems[0] += l4 * difficulty3;
                                        break;

                                    case 0x21:
                                        vars[41] = 6;
                                        gems[3]++;
                                        vars[40] = randomBetween(0, 50);
                                        actionPending = 35;
                                        cooldown = 0;
                                        // Each difficulty/10 widens every band. For example,
                                        // difficulty 20 gives cut-offs 3, 5, 9 and 11. When
                                        // difficulty3 is 2 or less, the second band falls through
                                        // to vars[39] = 2.
                                        if (vars[40] < 1 + difficulty / 10) {
                                            vars[39] = 1;
                                        } else if (vars[40] < 3 + difficulty
                                                / 10
                                                && difficulty3 > 2) {
                                            vars[39] = 0;
                                        } else if (vars[40] < 7 + difficulty / 10) {
                                            vars[39] = 2;
                                        } else if (vars[40] < 9 + difficulty / 10) {
                                            vars[39] = 3;
                                        } else {
                                            // A roll past every band cancels the pending action
                                            // again.
                                            actionPending = 0;
                                        }
                                        break;

                                    case 0x22:
                                        vars[41] = 6;
                                        int k4;
                                        if (strengths[vars[j2 + 4]] - 1 != 0) {
                                            k4 = 2;
                                            for (int k2 = 0; k2 < strengths[vars[j2 + 4]] - 2; k2++) {
                                                k4 *= 2;
                                            }
                                        } else {
                                            k4 = 1;
                                        }
                                        gems[2] += k4 * difficulty3;
                                        break;

                                    case 0x23:
                                        vars[41] = 6;
                                        gems[1] += difficulty3;

                                        break;
                                }
                                // The captured object is removed whatever its reward type.
                                alive[vars[j2 + 4]] = 0;
                            }
                            continue;

                        case 4:
                            break;

                        default:
                            continue;
                    }
                    vars[j2 + 4]++;
                    // In mode 4 this counts up to 20, then resets and sends the slot to mode 2.
                    if (vars[j2 + 4] >= 20) {
                        vars[j2 + 4] = 0;
                        vars[j2] = 2;
                    }
                }

                break;
        }
    }
}
