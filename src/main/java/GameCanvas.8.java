import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class GameCanvas extends Canvas implements Runnable {
    private Graphics graphics = null;

    public static final byte KEY_3 = 0x33;
    public static final byte KEY_NUM5 = 0x35;

    int width; //显示宽度

    int frameCounter; //动画帧计数
    int introTimer;

    private static Image[] images = null;
    int centerX; //图像显示居中位置
    int centerY;

    int actionPending;
    int particleCount;

    int state; //显示控制方式
    int counter;
    /**
     * Shared slots whose meaning depends on the screen. In the menus, vars[0] is the scroll top,
     * vars[1] the cursor row and vars[2] the chosen item id.
     */
    int[] vars = new int[80];

    String fameText = null;

    int[][] grid = null;

    /**
     * Shared loop field. drawPanel and drawFrameTiles reset it, so they must be called before,
     * never inside, a loop that runs on it.
     */
    int loopIndex; //当前循环索引号
    int innerIndex; //内层循环索引号
    int stepIdx;

    int[] cellOwners = null;
    int[] bulletY = null;
    byte[] flags = null; //事件控制标记
    int gold; //金币
    int baseX; //生命
    int budget;
    int cap; //载重
    byte luckFactor;
    byte text; //技术水平
    int attack;
    int deathCount;
    byte difficulty;

    byte cursorPos;
    int collectedAmount;

    String[] itemNames2 = null; //区域名称
    byte[] cellTypes = null; //格子类型
    int[] baseValues = null; //格子资源值
    int[] eventTypes = null; //格子出现的事物
    String[] itemNames = null;
    int[] inventory = null; //每项物资的库存
    int[] itemPrices = null; //每项物资的物价
    int[] itemWeights = null; //每种物品的重量
    boolean[] unlocked = null; //物品是否解锁
    String[] itemDescriptions = null; //物品描述

    static boolean[] achieved = null;
    static int[][] attributes = null;
    private static String[] labels2 = null; //菜单描述

    private int contactIndex;

    //飞船图标及其道具数量标记
    public void drawShipIcon()
    {
        graphics.setColor(80, 80, 80);
        switch(state)
        {
            case 2:
                prepareDraw(0);
                // Three frames each of grey, blue and pale violet. Phase 0 keeps the grey set
                // above.
                switch(frameCounter % 9 / 3) //颜色闪烁
                {
                    case 1:
                        graphics.setColor(120, 100, 200);
                        break;
                    case 2:
                        graphics.setColor(220, 200, 255);
                        break;
                    default:
                        break;
                }
                for(loopIndex = 0; loopIndex < particleCount; loopIndex++)
                {
                    graphics.fillRect(centerX - randomBetween(-5, 5), centerY - 50 + randomBetween(0, 10) + vars[0], 2, 2);
                }
                // One small icon per unit of item 22, spaced 11 pixels apart to the right of the
                // ship image.
                for(loopIndex = 0; loopIndex < inventory[22]; loopIndex++)
                {
                    drawWaveImage(800, 67, centerX - images[51].getWidth() / 2 + 26 + loopIndex * 11, centerY - 50, images[67].getHeight());
                }
                drawWaveImage(800, 51, centerX - images[51].getWidth() / 2, centerY - 50, images[51].getHeight());
                break;

            case 8:
                switch(counter)
                {
                    case 0:
                    case 1:
                    case 2:
                        prepareDraw(0);
                        for(loopIndex = 0; loopIndex < inventory[22]; loopIndex++)
                        {
                            // The first argument grows as introTimer falls. At introTimer 50 it is
                            // 0, and at 40 it is 100.
                            drawWaveImage((50 - introTimer) * 10, 67, centerX - 37 + 26 + loopIndex * 11, centerY - 12, images[67].getHeight());
                        }
                        drawWaveImage((50 - introTimer) * 10, 51, centerX - 37, centerY - 12, images[51].getHeight());
                        return;

                    case 3:
                    case 4:
                        prepareDraw(0);
                        for(loopIndex = 0; loopIndex < inventory[22]; loopIndex++)
                        {
                            graphics.drawImage(images[67], centerX - 37 + 26 + loopIndex * 11, centerY - 12, Graphics.TOP|Graphics.LEFT);
                        }
                        graphics.drawImage(images[51], centerX - 37, centerY - 12, Graphics.TOP|Graphics.LEFT);
                        return;

                    default:
                        return;
                }

            default:
                break;
        }
    }

//标准版
    public void drawPanel(int x0, int y0, int width, int height)
    {
        for (loopIndex = 0; loopIndex < height; loopIndex++)
        {
            // Vertical gradient from (100,132,255) on the top row to (100,66,119) on the bottom
            // row. Height must be at least 2, because height 1 divides by zero.
            graphics.setColor(100, 132 - 66 * loopIndex / (height - 1), 255 - 136 * loopIndex / (height - 1));
            graphics.fillRect(x0, y0 + loopIndex, width, 1);
        }
        // The border lies one pixel outside the filled area on every side, and the corners are
        // left open.
        graphics.setColor(0xFFFFFF); //外边框线
        graphics.fillRect(x0 - 1, y0, 1, height);
        graphics.fillRect(x0 + width, y0, 1, height);

        graphics.fillRect(x0,  y0 - 1, width, 1);
        graphics.fillRect(x0,  y0 + height, width, 1);
    }

    public void drawFrameTiles(int x0, int y0, int width, int height)
    {
        // Tile numbers for a frame up to 7 columns by 9 rows: each entry times 16 is the x offset
        // of a 16x16 tile in images[9]. Height must be 2 to 9, since rows height-2 and height-1
        // are written and only 9 rows exist.
        byte frame[][] = new byte[9][7];
        frame[0] = new byte[]{0, 1, 1, 1, 1, 2, 3};
        frame[1] = new byte[]{4, 5, 5, 5, 5, 5, 6};
        frame[2] = new byte[]{4, 5, 5, 5, 5, 5, 6};
        frame[3] = new byte[]{4, 5, 5, 5, 5, 5, 6};
        frame[4] = new byte[]{4, 5, 5, 5, 5, 5, 6};
        frame[5] = new byte[]{4, 5, 5, 5, 5, 5, 6};
        frame[6] = new byte[]{4, 5, 5, 5, 5, 5, 6};
        frame[7] = new byte[]{4, 5, 5, 5, 5, 5, 7};
        frame[8] = new byte[]{8, 9, 9, 9, 9, 10, 11};

        //高度不足时把底边两行上移
        if(height < 9)
        {
            for(loopIndex = 0; loopIndex < 7; loopIndex++)
            {
                frame[height - 2][loopIndex] = frame[7][loopIndex];
                frame[height - 1][loopIndex] = frame[8][loopIndex];
            }
        }

        for (loopIndex = 0; loopIndex < height; loopIndex++)  //y方向
        {
            for (innerIndex = 0; innerIndex < width; innerIndex++)
            {
                // Maps the screen column to a tile column. Columns 0 to 3 keep their own tile, the
                // middle repeats tile column 4, and the last two use columns 5 and 6. With width
                // 10: columns 4 to 7 use 4, column 8 uses 5 and column 9 uses 6.
                stepIdx = innerIndex; //设定另一个值进行运算
                if ( 3 < innerIndex && innerIndex < width - 2) stepIdx = 4;
                else if(width - 3 < innerIndex) stepIdx = (7 - (width - innerIndex));

                drawImagePart(images[9], x0 + innerIndex * 16, y0 + loopIndex * 16, frame[loopIndex][stepIdx] * 16, 0, 16, 16);
            }
        }
    }

    //Info select menu
    public void drawItemMenu(int type)
    {
        int screen_counter = 0;
        int listed[] = new int[30];
        String temp4 = new String();
        String temp3 = new String();
        int count_max = 0;
        byte function_lists[] = null;

        drawPanel(10, 10, 160, 100); //物品列表
        drawPanel(10, 111, 160, 62); //物品选中描述

        if(type == 4)
        {
            // Lists unlocked items with nonzero stock among the 30 slots. Slots past count_max
            // stay 0, so they point at item 0.
            for(loopIndex = 0; loopIndex < 30; loopIndex++)
            {
                listed[loopIndex] = 0; //临时列表与清空
                if(unlocked[loopIndex] && inventory[loopIndex]!=0)
                {
                    listed[count_max] = loopIndex;
                    count_max++;
                }
            }

            if(count_max > 0)
            {
            // When the five-row window would run past the end with the cursor on row 3, it scrolls
            // to the last page with the cursor on row 4. With 7 items and a top of 3, the top
            // becomes 2 and the cursor row 4, which selects the seventh item.
            if(vars[0] + 5 > count_max && vars[1] == 3) //修正最后一行
            {
                vars[0] = count_max - 5;
                vars[1] = 4;
            }
            if(vars[1] >= count_max) vars[1] = count_max -1;
            // With fewer than 5 items the line above makes the top negative, so it is clamped back
            // to 0.
            if(vars[0] < 0) vars[0] = 0;
            if(inventory[listed[vars[0] + vars[1]]] == 0) //当为零的时候光标移到有物品的列
            {
                if(vars[0] > 0)
                vars[0]--;
                else if(vars[1] > 0)
                vars[1]--;
            }
            }


        // The cursor grey steps through 0, 85, 170 and 255 over four frames.
        graphics.setColor(85 * (frameCounter % 4), 85 * (frameCounter % 4), 85 * (frameCounter % 4));
        graphics.fillRect(15, 12 + vars[1] * 18, 155, 18); //光标

            for (loopIndex = vars[0]; loopIndex < count_max; loopIndex++)
            {
                if(listed[vars[0] + vars[1]] != 0 ||  vars[0] + vars[1] <= 0)
                {
                String str1 = itemNames[listed[loopIndex]];
                String str2;
                // Stock above 10000 is shown divided by 10000. For example, 25000 shows as *2.
                if(inventory[listed[loopIndex]] > 10000 ) str2 = new StringBuffer().append("*").append(inventory[listed[loopIndex]] / 10000).toString();
                else str2 = new StringBuffer().append("*").append(inventory[listed[loopIndex]]).toString();

                graphics.setColor(0xFFFFFF);
                graphics.drawString(str1, 15, 12 + screen_counter * 18, Graphics.TOP|Graphics.LEFT);
                graphics.drawString(str2, 156, 12 + screen_counter * 18, Graphics.TOP|Graphics.RIGHT);

                // The chosen item only follows the cursor while no action is pending.
                if(screen_counter == vars[1] && actionPending == 0) vars[2] = listed[vars[0] + vars[1]];

                screen_counter++;
                if(screen_counter == 5) break;
                }
            }

            drawWrappedText(15, 114, new StringBuffer().append("").append(itemDescriptions[listed[vars[0] + vars[1]]]).toString(), 27, 20, 0xFFFFFF);
            drawWrappedText(centerX, 154,
                            new StringBuffer().append("现有").append(inventory[listed[vars[0] + vars[1]]]).append("个").toString(), 27, 17,
                            0xc4c2c2);
        }

        else
        {
            // Type must be 0 to 4. Each list gives the item ids in display order, and these rows
            // show prices instead of stock.
            switch(type)
            {
                case 0:
                    count_max = 6;
                    function_lists = new byte[count_max];
                    function_lists[0] = 14;
                    function_lists[1] = 23;
                    function_lists[2] = 24;
                    function_lists[3] = 16;
                    function_lists[4] = 17;
                    function_lists[5] = 20;
                    break;

                case 1:
                    count_max = 7;
                    function_lists = new byte[count_max];
                    function_lists[0] = 14;
                    function_lists[1] = 23;
                    function_lists[2] = 24;
                    function_lists[3] = 16;
                    function_lists[4] = 17;
                    function_lists[5] = 20;
                    function_lists[6] = 22;
                    break;

                case 2:
                    count_max = 9;
                    function_lists = new byte[count_max];
                    function_lists[4] = 14;
                    function_lists[5] = 23;
                    function_lists[6] = 24;
                    function_lists[7] = 16;
                    function_lists[3] = 17;
                    function_lists[2] = 20;
                    function_lists[0] = 15;
                    function_lists[1] = 18;
                    function_lists[8] = 22;
                    break;

                case 3:
                    count_max = 10;
                    function_lists = new byte[count_max];
                    function_lists[7] = 14;
                    function_lists[8] = 23;
                    function_lists[9] = 24;
                    function_lists[6] = 16;
                    function_lists[1] = 21;
                    function_lists[2] = 20;
                    function_lists[3] = 15;
                    function_lists[4] = 18;
                    function_lists[5] = 22;
                    function_lists[0] = 19;
                    break;
            }

            if(vars[0] + 5 > count_max && vars[1] == 3) //修正最后一行
            {
                vars[0] = count_max - 5;
                vars[1] = 4;
            }

            String temp0 = "";
            temp0 = new StringBuffer().append("").append(itemDescriptions[function_lists[vars[0] + vars[1]]]).toString(); //描述现有物品
            drawWrappedText(15, 114, temp0, 27, 20, 0xFFFFFF);

            drawWrappedText(centerX, 154,
                            new StringBuffer().append("现有").append(inventory[function_lists[vars[0] + vars[1]]]).append("个").toString(), 27, 17,
           0xc4c2c2);

            graphics.setColor(85 * (frameCounter % 4), 85 * (frameCounter % 4), 85 * (frameCounter % 4));
            graphics.fillRect(15, 12 + vars[1] * 18, 155, 18); //光标



            for (loopIndex = vars[0]; loopIndex < count_max; loopIndex++)
            {
                if(function_lists[vars[0] + vars[1]] != 0)
                {
                String str1 = new StringBuffer().append("").append(itemNames[function_lists[loopIndex]]).toString();
                String str2 = new StringBuffer().append("").append(itemPrices[function_lists[loopIndex]]).toString();

                graphics.setColor(0xFFFFFF);
                graphics.drawString(str1, 15, 12 + screen_counter * 18, Graphics.TOP|Graphics.LEFT);
                graphics.drawString(str2, 156, 12 + screen_counter * 18, Graphics.TOP|Graphics.RIGHT);

                if(screen_counter == vars[1] && actionPending == 0) vars[2] = function_lists[vars[0] + vars[1]];

                screen_counter++;

                if(screen_counter == 5) break;
                }
            }
        }
    }

        public void drawTileDetails()
    {
        String temp2 = new String();
        String temp3 = new String();
        graphics.setColor(0xFFFFFF);
        drawFrameTiles(62, 5 ,7, 9);

        graphics.setColor(85 * (frameCounter % 4), 85 * (frameCounter % 4), 85 * (frameCounter % 4));
        graphics.fillRect(70, 15 + vars[1] * 18, 93, 18);

        // The icon rises one pixel every third frame and swaps between two 26-pixel sprites every
        // four frames.
        drawImagePart(images[8], 45, 15 + vars[1] * 18 - (frameCounter % 3 / 2), 26 * (frameCounter % 8 / 4), 0, 26, 16);
        //上下点方向
        if(vars[1] != 0)
        {
            drawImagePart(images[9], width - 16 - 7, 21, 192, 0, 7, 5);
        }
        if(vars[1] != cursorPos)
        {
             drawImagePart(images[9], width - 16 - 7, 133, 192, 6, 7, 5);
        }

        for(loopIndex = 0; loopIndex < 7; loopIndex++)
        {
            if(vars[0] + loopIndex >= cursorPos) break;
            // An unknown type keeps the colour of the row above.
            switch(cellTypes[vars[0] + loopIndex])
            {
                    case 1:
                            graphics.setColor(255, 128, 0);
                            break;
                    case 2:
                            graphics.setColor(0xFFFFFF);
                            break;
                    case 3:
                            graphics.setColor(0, 64, 255);
                            break;
                    case 4:
                            graphics.setColor(128, 255, 64);
                            break;
                    case 5:
                            graphics.setColor(0, 255, 255);
                            break;
                    default:
                            break;
            }
            graphics.drawString(itemNames2[vars[0] + loopIndex], 71, 15 +  loopIndex * 18, Graphics.TOP|Graphics.LEFT);
        }

        String status;
        String event;

        switch(cellTypes[vars[0] + vars[1]])
        {
        case 1:
        status = "未开发，无法确定";
        break;

        case 2:
        status = new StringBuffer().append("氦石埋藏量:").append(baseValues[vars[0] + vars[1]]).append("吨").toString();
        break;

        case 3:
        status = "采集完毕,废矿";
        break;

        case 4:
        status = "选择入行";
        break;

        case 5:
        status = "未确认";
        break;

        default:
        status = "无特殊事项";
        break;
        }

        switch(eventTypes[vars[0] + vars[1]])
        {
        case 0:
        event = new String("无特殊事项");
        break;

        case 1:
        event = new String("宇宙垃圾多发区域");
        break;

        case 2:
        event = new String("潮气多发区域");
        break;

        case 3:
        event = new String("注意废物，潮气!");
        break;

        case 4:
        event = new String("钛金属多产区域");
        break;

        case 5:
        event = new String("陨石多发地");
        break;

        case 6:
        event = new String("磁力风暴警告区域");
        break;

        case 7:
        event = new String("冲撞危险区域");
        break;

        case 8:
        event = new String("可以进行");
        break;

        default:
        event = new String("无特殊事项");
        break;
    }

        String string = new StringBuffer().append(itemNames2[vars[0] + vars[1]]).append("|").append(status).append("|").append(event).append("|").toString();
        graphics.setColor(0xFFFFFF);
        drawTextLines(string, 3, 142, 20, 255, 255, 255, 15, 0, 1, 3);
    }

    public void drawMainMenu()
    {
        int x0 = 20 + 73;
        drawImagePart(images[44], 0, 19, 57, 0, 100, 120);
        for(loopIndex = 0; loopIndex < 5; loopIndex++)
        {
            int pos_x0;
            // The chosen entry is drawn 8 pixels further left. Each label is a 13-pixel-high strip
            // of images[21].
            if(loopIndex == vars[0]) pos_x0 = x0 - 8; //移动选中项
            else pos_x0 = x0;

            graphics.drawImage(images[22], pos_x0, 9 + 21 * loopIndex, Graphics.TOP|Graphics.LEFT);
            drawImagePart(images[21], pos_x0 + 20, 12 + 21 * loopIndex, 0, 13 * loopIndex, 37, 13);
        }
        // The highlight shows on one frame in three.
        if(frameCounter % 3 < 1) graphics.drawImage(images[23], x0 - 4, 14 + 21 * vars[0], Graphics.TOP|Graphics.LEFT);

        // The captions are only built and drawn on state 8.
        if(state == 8)
        {
            labels2 = new String[]
                                 {
        "检查阿尔戈号系统", "探索新的可以采集区域", "开发探索到的新区域", "提炼采集到的矿物", "存储或读取游戏进度"
                                         };

        drawWrappedText(3, 143, labels2[vars[0]], 33, 20, 0xFFFFFF);
        }
    }

        public void drawInfoPanel() {
        String description = new String(); //描述
        int x0 = 60;
        int y0 = 26;

        int count = 0;
        int weight_total = 0;
        int function_lists[] = new int[30];

        // Packs the ids of nonzero stock to the front and leaves 29 in every unused slot. The
        // packing holds because count never exceeds i, so writing slot i never overwrites an id
        // already stored.
        for(int i = 0; i < 30; i++)
        {
            function_lists[i] = 29;
            if(inventory[i]!=0)
            {
                function_lists[count] = i;
                count++; //发现有效之后才增加
            }
        }

        computeRank();
        drawPanel(x0, y0, 111, 150);

        if(counter > 2 && state == 16 && actionPending == 0)
        {
           // Turns the cursor row into an item id. On page 5 with cursor row 2 this reads slot 7.
           vars[1] = function_lists[(counter - 4) * 5 + vars[0]]; //修正参数
           graphics.setColor(85 * (frameCounter % 4), 85 * (frameCounter % 4), 85 * (frameCounter % 4));
           graphics.fillRect(x0 + 2, y0 + 7 + 18 + vars[0] * 19, 109, 19); //光标
        }

        for(int i = 0; i < 30; i++)
        {
            // Weight is kept in tenths of a ton. A total of 1234 prints as 123.4.
            weight_total += inventory[i] * itemWeights[i]; //计算重量
        }

        switch(counter)
        {
            case 0:
                String str1[] = new String[]
                           {
                               "所在", "生命", "燃料", "金币","载重"
                           };

                String str2[] = new String[]
                                {
                                    itemNames2[difficulty], Integer.toString(baseX), Integer.toString(budget), Integer.toString(gold), Integer.toString(cap)
                                };

                for (int i = 0; i < str1.length; i++)
                {
                    drawWrappedText(x0 + 3, y0 + 7 + (i + 1) * 21, new StringBuffer().append(str1[i]).append(":").toString(), 9, 20, 0x6CFF00);
                    drawWrappedText(x0 + 110, y0 + 7 + (i + 1) * 21, str2[i], 12, 24, 0xFFFFFF);
                }
            break;

            case 1:
                String str3[] = new String[]
                   {
                   "技术级别", "战斗级别", "攻击力", "防御力", "声望"
                   };

                String str4[] = new String[]
        {
        Integer.toString(text), Integer.toString(luckFactor), Integer.toString(attack), Integer.toString(deathCount), fameText
        };

                for (int i = 0; i < str3.length; i++)
                {
                drawWrappedText(x0 + 3, y0 + 7 + (i + 1) * 21, new StringBuffer().append(str3[i]).append(":").toString(), 15, 20, 0x6CFF00);
                drawWrappedText(x0 + 110, y0 + 7 + (i + 1) * 21, str4[i], 15, 24, 0xFFFFFF);
                }
        break;

            case 2: //载货重量
            // The collected amount is also converted to tons through the weight of item 0.
            if(flags[9]!=0)
        description = new StringBuffer().append("载货：").append(weight_total/10).append(".").append(weight_total - (weight_total/10)*10).append("吨||已完成采集1万吨氦石任务").toString();
            else description = new StringBuffer().append("载货：").append(weight_total/10).append(".").append(weight_total - (weight_total/10)*10).append(  " 吨||已完成采集：").append(collectedAmount * itemWeights[0] /10).append("吨氦石").toString();
            break;

            case 3:
                drawWrappedText(x0 + 3 + 55, y0 + 3, "阿尔戈号任务", 18, 17, 0xFF6600);
            description = "现无其他要紧事情可做，轻松的进行采集作业吧^_^";

            if(flags[1] == 1)
            description = new StringBuffer().append("受银河资源管理局的委托对").append(itemNames2[2]).append("矿山进行开发").toString();

            if(flags[3] == 2)
            description = new StringBuffer().append("与断绝联系的").append(itemNames2[12]).append("取得联系，这可是美女")
            .append("格尔斯基").append("的委托").toString();

            if(flags[4] == 1)
            description = new StringBuffer().append("攻击").append(itemNames2[11]).append("地域中败逃得海贼舰队").toString();

            if(flags[5] == 1)
            description = new StringBuffer().append("收集氦石以外，顺便收集").append(itemNames[8]).toString();

            if(flags[6] == 1)
            description = new StringBuffer().append("请将安定装置运送到").append(itemNames2[12]).toString();

            if(flags[9]!=0)
            description = "为了阻止金.凯宾发动的政变，赶往地球";

            if(flags[7] == 2)
            description = new StringBuffer().append("查找发出暗号的发信员，到").append(itemNames2[contactIndex]).append("附近看看吧").toString();
            break;

            //道具分页，页内无物品时退回上一页
            case 4:
            case 5:
            if(counter == 5 && count < 6) counter = 4;
            case 6:
            if(counter == 6 && 5 < count && count < 11) counter = 5;
            case 7:
            if(counter == 7 && 10 < count && count < 16) counter = 6;
            case 8:
            if(counter == 8 && 15 < count && count < 21) counter = 7;
            case 9:
                drawWrappedText(x0 + 3 + 55, y0 + 3, "阿尔戈号道具", 18, 17, 0xFF6600);
            if(counter == 9 && 20 < count && count < 26) counter = 8;
            // Lists the five ids of the current page, starting at slot (counter - 4) * 5. Slots
            // past the stocked items hold 29, so their name is shown.
            description = new StringBuffer().append("*").append(itemNames[function_lists[(counter - 4) * 5]]).append("*|*").append(itemNames[function_lists[(counter - 4) * 5 + 1]]).append("*|*").append(itemNames[function_lists[(counter - 4) * 5 + 2]]).append("*|*").append(itemNames[function_lists[(counter - 4) * 5 + 3]]).append("*|*").append(itemNames[function_lists[(counter - 4) * 5 + 4]]).append("*|").toString();
            break;
        }

        if(counter <= 2) drawWrappedText(x0 + 3 + 55, y0 + 3, "阿尔戈号状态", 18, 17, 0xFF6600);


        drawWrappedText(x0 + 3 + 55, y0 + 7 + 18, description, 18, 17, 0xFFFFFF);

        // Pages run 0 to 9. The left arrow is hidden on the first page and the right arrow on the
        // last.
        if(counter != 0) drawImagePart(images[6], x0 + 3 + 45, y0 + 140, 24, 0, 9, 8); //左右箭头图标
        if(counter != 9) drawImagePart(images[6], x0 + 3 + 55, y0 + 140, 33, 0, 9, 8);
        }
}
