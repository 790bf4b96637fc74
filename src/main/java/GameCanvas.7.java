import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

class GameCanvas extends Canvas implements Runnable
{
  int initialMode = 2;
  private static Image[] images = null;
  int baseX;
  int baseY;
  int actionPending;
  int difficulty3;
  byte techLevel;
  byte armorTier;
  byte musicOn;
  int budget;
  int energy;

  static int[][] attributes = null;
  String[] itemNames = null;
  int[] inventory = null;
  String[] itemNames2 = null;
  int[] itemPrices = null;
  int[] itemWeights = null;
  int[] gems = new int[4];
  int[] vars = new int[80];
  int[] valueTable = null;
  byte difficulty;
  int centerX;
  int centerY;
  byte cycleCounter;
  int loopIndex;
  int innerIndex;
  byte exploreRoundsLeft;
  byte developRoundsLeft;
  byte developedAreaIndex;
  byte buff;
  int cooldown;
  byte actionCode;

  /**
   * Draws the dialog frame, then the message chosen by actionPending. Codes without a message
   * clear actionPending and return before any text is drawn.
   */
  public void showStatusScreen()
  {
    String localObject = null;
    int i1 = 1;
    byte[][] arrayOfByte1 = { { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 }, { 0, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 0 } };
    Math.abs(difficulty - vars[0]);

    // Dialog background: 12 rows of 16 tiles, the first and last rows use tile 0 only
    loopIndex = 0;
    // The frame is 16 tiles of 8 px, 128 px wide, starting 64 px left of centerX. It is 12 rows,
    // 96 px tall, starting 42 px above centerY.
    while (loopIndex < 12) {
      if ((loopIndex == 0) || (loopIndex == 11))
      {
        innerIndex = 0;
        while (innerIndex < 16)
        {
          drawImagePart(images[6], centerX - 64 + innerIndex * 8, centerY - 42 + loopIndex * 8, arrayOfByte1[0][innerIndex] * 8, 0, 8, 8);

          innerIndex++;
        }
      }
      else
      {
        innerIndex = 0;
        while (innerIndex < 16)
        {
          // Inner rows use tile 0 at both ends and tile 1 between them. The source x offset is the
          // tile number times 8.
          drawImagePart(images[6], centerX - 64 + innerIndex * 8, centerY - 42 + loopIndex * 8, arrayOfByte1[1][innerIndex] * 8, 0, 8, 8);

          innerIndex++;
        }
      }
      loopIndex += 1;
    }

    // Message text for the pending action; i1 is the number of text pages (0 = single wrapped text)
    switch (actionPending)
    {
    case 3:
    case 19:
      // The craft limit rises with techLevel: below 4 gives 5, 4 to 6 gives 10, 7 to 11 gives 15,
      // 12 and up gives 20. It is stored in vars[42] before the text is built, because the text
      // shows it as the maximum.
      if (techLevel < 4)
        vars[42] = 5;
      else if (techLevel < 7)
        vars[42] = 10;
      else if (techLevel < 12)
        vars[42] = 15;
      else
        vars[42] = 20;

      String str = "选择出艇数|拥有" + inventory[14] + "艘" + "|出艇/最大|" + vars[3] + "/" + vars[42];
      localObject = new String(str);
      i1 = 0;
      break;
    case 1:
      localObject = new String("结束游戏返回主菜单吗？|1.确定  2.取消");
      i1 = 0;
      break;
    case 2:
      localObject = new String("氦石已被采集完毕，只能采集其他矿石");
      i1 = 0;
      break;
    case 4:
    case 20:
      // Each craft costs 500, so 3 craft show a fee of 1500.
      str = "派出" + difficulty3 + "艘艇|费用:$" + difficulty3 * 500 + "|1.出艇  2.取消";
      localObject = new String(str);
      i1 = 0;
      break;
    case 5:
      localObject = new String("因燃料耗尽|" + vars[0] + "艘小型艇|返航失败|");
      i1 = 0;
      break;
    case 6:
      // Only the first gem count is scaled by itemWeights[0] / 10. The other three are shown as
      // raw counts.
      str = "返航成功！|本次获得：|氦石：" + gems[0] * itemWeights[0] / 10 + "吨|" + "钛石：" + gems[1] + "吨|" + "月石：" + gems[2] + "吨|" + "陨石：" + gems[3] + "个|" + "||||";

      localObject = new String(str);
      i1 = 2;
      break;
    case 8:
      localObject = new String("现已超出舰船的载重极限，只有丢弃货物");
      i1 = 0;
      break;
    case 10:
      localObject = new String("燃料不足！！|尽快回到基地进行补充");
      i1 = 0;
      break;
    case 17:
      localObject = new String("被磁力风暴卷走了部分货物");
      i1 = 0;
      break;
    case 18:
      localObject = new String("与宇宙垃圾发生碰撞，受损" + vars[3]);
      i1 = 0;
      break;
    case 21:
      str = "遇到普通商船|" + (actionCode + 1) + "艘|" + "1.攻击  2.绕过";
      localObject = new String(str);
      i1 = 0;
      break;
    case 23:
      localObject = new String("没有存储的进度读取失败！");
      i1 = 0;
      break;
    case 24:
      localObject = new String("成功存储游戏||进度");
      i1 = 0;
      break;
    case 26:
      localObject = new String("存储游戏进度||1.存储  2.读取");
      i1 = 0;
      break;
    case 27:
      localObject = new String("成功读取游戏||进度");
      i1 = 0;
      break;
    case 28:
      // loopIndex is reused here as the repair cost, 5 per point of the gap: baseY 100 and baseX
      // 80 give 100. The status-good text appears only when that gap is 0 and budget equals
      // energy.
      loopIndex = (baseY - baseX) * 5;
      if ((loopIndex == 0) && (budget == energy))
      {
        localObject = new String("阿尔戈号所有系统正常，状态极佳");
        i1 = 0;
      }
      else
      {
        // Fuel cost is the missing amount times 20 times techLevel: a gap of 30 at level 3 costs
        // 1800.
        localObject = new String("1. 生命恢复|(" + loopIndex + " $)" + "|2. 补给燃料|" + "(" + (energy - budget) * 20 * techLevel + " $)" + "|");

        i1 = 0;
      }
      break;
    case 29:
      localObject = new String("阿尔戈号修理完毕可继续进行战斗");
      i1 = 0;
      break;
    case 31:
      // Selling item 0 pays double when cycleCounter % 5 is 1: 3 units at price 50 give 300
      // instead of 150.
      if ((vars[2] == 0) && (cycleCounter % 5 == 1))
        loopIndex = vars[3] * itemPrices[vars[2]] * 2;
      else {
        loopIndex = vars[3] * itemPrices[vars[2]];
      }
      localObject = new String(itemNames[vars[2]] + "|" + inventory[vars[2]] + "中" + vars[3] + "|" + "贩卖价|" + loopIndex + "|");

      i1 = 1;
      break;
    case 32:
      localObject = new String(itemNames[vars[2]] + "|" + vars[3] + "个|" + "购入价|" + vars[3] * itemPrices[vars[2]] + "|");

      i1 = 0;
      break;
    case 33:
      localObject = new String(itemNames[vars[2]] + "||" + "贩卖完毕");
      i1 = 0;
      break;
    case 34:
      localObject = new String(itemNames[vars[2]] + "||" + "购入完毕");
      i1 = 0;
      break;
    case 35:
      // Only vars[39] values 0 to 3 set a message here.
      switch (vars[39])
      {
      case 0:
        localObject = new String("事故！！！|流星爆炸|小型艇受损|");
        i1 = 0;
        break;
      case 1:
        localObject = new String("事故！！！|异常生命体，吞噬了部分货物逃离");
        i1 = 0;
        break;
      case 2:
        localObject = new String("幸运！！|获得自动分离出的矿石");
        i1 = 0;
        break;
      case 3:
        localObject = new String("幸运！！|发现受损小型艇一艘，修理后就能使用");
        i1 = 0;
      }

      break;
    case 36:
      localObject = new String("缺少金钱");
      i1 = 0;
      break;
    case 37:
      localObject = new String("成功进行了升级!");
      i1 = 0;
      break;
    case 38:
      localObject = new String("现在已经升级到最高级别，无法继续升级");
      i1 = 0;
      break;
    case 39:
      localObject = new String("遇到悬赏艇|" + (actionCode - 4) + "艘|1.攻击  2.绕过");
      i1 = 0;
      break;
    case 72:
      localObject = new String("赏金猎人！|" + (actionCode - 32) + "艘靠近|1.迎战  2.逃跑");
      i1 = 0;
      break;
    case 40:
      localObject = new String("此地域不属于采集区域，或未开发区域");
      i1 = 0;
      break;
    case 42:
      localObject = new String("遭遇" + (actionCode - 4) + "艘海贼艇袭击！|1.反击  2.躲避");
      i1 = 0;
      break;
    case 43:
      loopIndex = vars[2] * itemWeights[vars[1]];
      // Weight lost is count times item weight, in tenths: 4 items of weight 25 give 100, shown as
      // "10.0".
      localObject = new String(itemNames[vars[1]] + "|" + inventory[vars[1]] + "中" + vars[2] + "丢弃|" + "重量-" + loopIndex / 10 + "." + (loopIndex - loopIndex / 10 * 10) + "吨|" + "(左右/确认/*)");

      i1 = 0;
      break;
    case 44:
      localObject = new String("遇到银河特警|" + (actionCode - 9) + "艘|" + "向这里驶来" + "|1.迎战  2.逃跑");
      i1 = 0;
      break;
    case 45:
      localObject = new String("躲避失败！！进入紧急战斗状态");
      i1 = 0;
      break;
    case 46:
      localObject = new String("丢弃了" + itemNames[vars[1]] + "|" + vars[2] + "个|");
      i1 = 0;
      break;
    case 49:
      localObject = new String("派遣探索机：|(现有 " + inventory[23] + "艘)|" + vars[3] + " (最大10)|" + "需要1-3回合");

      i1 = 0;
      break;
    case 50:
      localObject = new String("探索完成|发现|[" + itemNames2[vars[3]] + "]");

      i1 = 0;
      break;
    case 51:
      localObject = new String("探索作业完成未发现新区域");
      i1 = 0;
      break;
    case 52:
      localObject = new String("出动机器人|现有 " + inventory[24] + "台|出动" + vars[3] + "(最大10)|" + "需要1-5回合");

      i1 = 0;
      break;
    case 53:
      localObject = new String(itemNames2[developedAreaIndex] + "|开发完成！！|" + "可进行采集了");

      i1 = 0;
      break;
    case 54:
      localObject = new String("已到定期入港时间将阿尔戈号驶入最近空间站进行补给");

      i1 = 0;
      break;
    case 55:
      localObject = new String("现有探索工作进行中……|还剩" + exploreRoundsLeft + "轮");

      i1 = 0;
      break;
    case 56:
      localObject = new String("现有开发工作进行中……|还剩" + developRoundsLeft + "轮");

      i1 = 0;
      break;
    case 57:
      // The refining fee uses integer division by techLevel: 7 tons at level 3 gives 350 / 3 =
      // 116. techLevel must be nonzero here or the division throws ArithmeticException.
      localObject = new String("从" + inventory[vars[0]] * itemWeights[vars[0]] / 10 + "吨中|" + "提炼" + vars[3] + "吨|(提炼费 " + vars[3] * 50 / techLevel + ")");

      i1 = 0;
      break;
    case 58:
      if (vars[6] == 0)
      {
        // Amounts are held in tenths of a ton: the integer part, a dot, then the last digit, so 37
        // prints as "3.7".
        localObject = new String("提炼完成|" + itemNames[4] + "|" + vars[5] / 10 + "." + (vars[5] - vars[5] / 10 * 10) + "吨");

        i1 = 0;
      } else {
        localObject = new String("提炼完成获得|" + itemNames[4] + "|" + vars[5] / 10 + "." + (vars[5] - vars[5] / 10 * 10) + "吨|" + itemNames[6] + "|" + vars[6] / 10 + "." + (vars[6] - vars[6] / 10 * 10) + "吨");

        i1 = 2; }
      break;
    case 59:
      localObject = new String("现有提炼工作进行中……|还剩" + buff + "轮");

      i1 = 0;
      break;
    case 60:
      localObject = new String("小型艇最少需要10艘为一个单位参加战斗");

      i1 = 0;
      break;
    case 61:
      localObject = new String("离舰的所有舱门都被堵住，无法出动小型艇");

      i1 = 0;
      break;
    case 62:
      localObject = new String("同时可以使用的小型艇数限定为4个");

      i1 = 0;
      break;
    case 63:
      localObject = new String("获得奖金|" + vars[3] + "|金币");

      i1 = 0;
      break;
    case 64:
      localObject = new String("获得！！|" + vars[4] + "个|[" + itemNames[vars[3]] + "]");

      i1 = 0;
      break;
    case 65:
      if (vars[6] == 0)
      {
        localObject = new String("提炼完成获得|" + itemNames[5] + "|" + vars[5] / 10 + "." + (vars[5] - vars[5] / 10 * 10) + "吨");

        i1 = 0;
      } else {
        localObject = new String("提炼完成|分别获得|" + itemNames[5] + "|" + vars[5] / 10 + "." + (vars[5] - vars[5] / 10 * 10) + "吨|" + itemNames[9] + "|" + vars[6] / 10 + "." + (vars[6] - vars[6] / 10 * 10) + "吨|" + "||||");

        i1 = 2; }
      break;
    case 66:
      if (vars[6] == 0)
      {
        localObject = new String("提炼完成获得|" + itemNames[0] + "|" + vars[5] / 10 + "." + (vars[5] - vars[5] / 10 * 10) + "吨");

        i1 = 0;
      } else if (vars[7] == 0) {
        localObject = new String("提炼完成|分别获得|" + itemNames[0] + "|" + vars[5] / 10 + "." + (vars[5] - vars[5] / 10 * 10) + "吨|" + itemNames[7] + "|" + vars[6] / 10 + "." + (vars[6] - vars[6] / 10 * 10) + "吨|" + "||||");

        i1 = 2;
      } else if (vars[8] == 0)
      {
        localObject = new String("提炼完成|分别获得|" + itemNames[0] + "|" + vars[5] / 10 + "." + (vars[5] - vars[5] / 10 * 10) + "吨|" + itemNames[7] + "|" + vars[6] / 10 + "." + (vars[6] - vars[6] / 10 * 10) + "吨|" + itemNames[8] + "|" + vars[7] / 10 + "." + (vars[7] - vars[7] / 10 * 10) + "吨|" + "||||");

        i1 = 3;
      } else if (vars[9] == 0)
      {
        localObject = new String("提炼完成|分别获得|" + itemNames[0] + "|" + vars[5] / 10 + "." + (vars[5] - vars[5] / 10 * 10) + "吨|" + itemNames[7] + "|" + vars[6] / 10 + "." + (vars[6] - vars[6] / 10 * 10) + "吨|" + itemNames[8] + "|" + vars[7] / 10 + "." + (vars[7] - vars[7] / 10 * 10) + "吨|" + itemNames[10] + "|" + vars[8] / 10 + "." + (vars[8] - vars[8] / 10 * 10) + "吨|" + "||||");

        i1 = 4;
      } else {
        localObject = new String("提炼完成|分别获得|" + itemNames[0] + "|" + vars[5] / 10 + "." + (vars[5] - vars[5] / 10 * 10) + "吨|" + itemNames[7] + "|" + vars[6] / 10 + "." + (vars[6] - vars[6] / 10 * 10) + "吨|" + itemNames[8] + "|" + vars[7] / 10 + "." + (vars[7] - vars[7] / 10 * 10) + "吨|" + itemNames[10] + "|" + vars[8] / 10 + "." + (vars[8] - vars[8] / 10 * 10) + "吨|" + itemNames[11] + "|" + vars[9] / 10 + "." + (vars[9] - vars[9] / 10 * 10) + "吨|" + "||||");

        i1 = 5;
      }

      break;
    case 67:
      if (vars[6] == 0)
      {
        localObject = new String("提炼完成获得|" + itemNames[11] + "|" + vars[5] / 10 + "." + (vars[5] - vars[5] / 10 * 10) + "吨");

        i1 = 0;
      } else if (vars[7] == 0) {
        localObject = new String("提炼完成|分别获得|" + itemNames[11] + "|" + vars[5] / 10 + "." + (vars[5] - vars[5] / 10 * 10) + "t|" + itemNames[12] + "|" + vars[6] / 10 + "." + (vars[6] - vars[6] / 10 * 10) + "吨|" + "||||");

        i1 = 2;
      }
      else {
        localObject = new String("提炼完成|分别获得|" + itemNames[11] + "|" + vars[5] / 10 + "." + (vars[5] - vars[5] / 10 * 10) + "吨|" + itemNames[12] + "|" + vars[6] / 10 + "." + (vars[6] - vars[6] / 10 * 10) + "吨|" + itemNames[13] + "|" + vars[7] / 10 + "." + (vars[7] - vars[7] / 10 * 10) + "吨|" + "||||");

        i1 = 3;
      }

      break;
    case 68:
      localObject = new String("提炼失败，需要更高的提炼技术才可完成");

      i1 = 0;
      break;
    case 69:
      // The old level is shown as techLevel - 1, so techLevel must already hold the raised value
      // when this code is set.
      localObject = new String("技术能力提高||LV " + (techLevel - 1) + "->LV " + techLevel);

      i1 = 0;
      break;
    case 70:
      localObject = new String("战斗能力提高||LV " + armorTier + "->LV " + musicOn);

      i1 = 0;
      break;
    case 71:
      localObject = new String("获得：|经验值：" + vars[50] + "|金币：" + vars[51]);

      i1 = 0;
      break;
    case 75:
      localObject = new String("超出一回最大航程，请从新选择 (1回|5格以内)");

      i1 = 0;
      break;
    case 76:
      localObject = new String("燃料耗尽,紧急驶入附近区域的空间站");

      i1 = 0;
      break;
    case 73:
      str = "稀普洛" + (actionCode - 19) + "个 袭击!|" + "1.攻击  2.躲避";
      localObject = new String(str);
      i1 = 0;
      break;
    case 74:
      str = "伊斯顿" + (actionCode - 14) + "个 袭击|" + "1.迎战  2.逃跑";
      localObject = new String(str);
      i1 = 0;
      break;
    case 78:
      localObject = new String("阿尔戈号补给燃料完成");

      i1 = 0;
      break;
    case 79:
      localObject = new String("舰船内以无无人探索机,请进行补充");

      i1 = 0;
      break;
    case 80:
      localObject = new String("舰船内已无开发机器人，请进行补充");

      i1 = 0;
      break;
    case 81:
      localObject = new String("是否接受格尔斯基请求？|1.接受  2.拒绝");

      i1 = 0;
      break;
    case 82:
      localObject = new String("是否听从梅蒂亚的劝告？|1.听从  2.拒绝");

      i1 = 0;
      break;
    case 83:
      localObject = new String("已经无法探索到新区域了");

      i1 = 0;
      break;
    case 98:
      localObject = new String("|Argo号100%躲避敌人攻击！！");
      i1 = 0;
      break;
    case 99:
      localObject = new String("|不能攻击客船！！");
      i1 = 0;
      break;
    case 41:
    case 47:
    case 48:
    // Unlisted and unknown codes all land here, so actionPending is reset and nothing is drawn for
    // them.
    case 77: case 84: case 85: case 86: case 87: case 88: case 89: case 90: case 91: case 92: case 93: case 94: case 95: case 96: case 97: default:
      this.actionPending = 0;
      return;
    }

    // i1 is 0 for one wrapped block and the page count otherwise. Every case that sets i1 must
    // keep it consistent with the number of "|" separated sections it builds.
    if (i1 == 0)
      drawWrappedText(this.centerX, 81, localObject, 18, 17, 0);
    else {
      // Clamps the scroll position to the last page start. Pages step by 4, so with i1 = 5 the
      // highest value is 16 and with i1 = 2 it is 4.
      if (this.cooldown >= (i1 - 1) * 4)
        this.cooldown = ((i1 - 1) * 4);
      drawTextLines(localObject, this.centerX, 81, 17, 0, 0, 0, 14, 0, this.cooldown + 1, 4);
    }

    localObject = null;
  }
}
