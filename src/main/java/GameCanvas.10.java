import javax.microedition.lcdui.Canvas;

class GameCanvas extends Canvas implements Runnable
{
  int width,height,frameCounter,introTimer,phase,centerX,centerY;
  boolean paused2;

  /**
   * Number keys report their character code as the key code.
   */
  public final static byte KEY_1   = '1';
  public final static byte ACTION_A = '6';

  public final static byte KEY_RIGHT  = -4;
  public final static byte KEY_SOFT_LEFT   = -6;

    // sine and cosine in 10-degree steps, scaled by 1000
    static final int[] sinTable = {0, 173, 342, 500, 642, 766, 866, 939, 985, 1000, 985, 939, 866, 766, 642, 500, 342, 173, 0,
            -173, -342, -500, -642, -766, -866, -939, -985, -1000, -985, -939, -866, -766, -642, -500, -342, -173};
    static final int[] cosTable = {1000, 985, 939, 866, 766, 642, 500, 342, 173, 0, -173, -342, -500, -642, -766, -866, -939,
            -985, -1000, -985, -939, -866, -766, -642, -500, -342, -173, 0, 173, 342, 500, 642, 766, 866, 939, 985};
    int actionPending;
				int[] counts = new int[3];
    int screenState;
    int state;
    int counter;
    int[] vars = new int[80];
    String fameText = null;
    int[] levelCaps = null;
    byte[][] mapData = null;
    byte actionCode;
    int[] tempValues = null;
    int cooldown;
    int animTimer;
    int animStep;
    int loopIndex;
    int encounterType;
    int[] extraValues = null;
    byte[] flags = null;
    int gold;
    int baseX;
    int budget;
    int baseY;
    int energy;
    int ammo;
    int cap;
    byte musicOn;
    byte techLevel;
    int bestTime;
    int elapsedB;
    int attack;
    int deathCount;
    byte difficulty;
    byte cursorPos;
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
    byte[] cellTypes = null;
    int[] baseValues = null;
    int[] eventTypes = null;
    int[] inventory = null;
    int[] itemPrices = null;
    int[] itemWeights = null;
    boolean[] unlocked = null;
    static int[][] sharedTable = null;
    int[] alive = null;
    int[] attackPower = null;
    int[] enemyX = null;
    int[] enemyY = null;
    int[] animFrame = null;
    int[] enemyVelY = null;
    int[] enemyWidth = null;
    int[] enemyHeight = null;
    int[] range = null;
				private int contactIndex;
    private int spareCounter;

    public void updateOpening()
    {
        int speed = 16;
        switch(state)
        {
        case 5:
            counter += speed;
            // At 16 per call the counter passes 140 on the ninth call (144).
            if (counter>=140) {
            	state=6;
            	}
            break;

        default:
            break;
        }
    }
    public void updateScene()
    {
        int step = 2;
        switch(state)
        {
        default:
            break;

        case 2:
            vars[0] += step;
            // Forty calls at 2 each. Base images are released before initLevel loads the level.
            if(vars[0] >= 80) {
            screenState = 7;
            releaseBaseImages();
            initLevel();
          	}
            break;

        case 8:
            switch(counter)
            {
            case 0:
              setupLayout(1, 3);
              introTimer += 2;
              // A >= test is needed because even steps from 0 skip 45 and stop at 46.
              if(introTimer >= 45) {
              counter++;
              vars[0] = 0;
              }
              break;
            case 1:
            	setupLayout(randomBetween(0, 5),3);
            	vars[0]++;
              if(vars[0] >= 30) {
              counter++;
            	}
              break;

            case 2:
              setupLayout(1, 3);
              introTimer -= 2;
              // Stops only on exactly 0, so introTimer must stay even while falling.
              if(introTimer == 0)
              counter++;
              break;
            case 3:
              counter++;
              break;

            case 4:
              introTimer += 1;
              if(animTimer == 0) {
            	  animTimer = 8;
            	  }
              animStep = 0;
              // Starting from 0, the twentieth call releases the base images and starts the event
              // or encounter.
              if(introTimer == 20) {
              animTimer = 0;
              releaseBaseImages();
              if(!triggerSpecialEvent()) {
            	  loadMenuImages();
            	  pickEncounter();
            	}
              }
              break;

            default:
              break;
            }
            break;
        }
    }

    // advances the turn by one phase; difficultyFlag holds the phase reached (6 = done)
    public void stepTurn()
    {
        // Once 100 cycles have passed the game resets and the phase jumps straight to 6.
        if(cycleCounter >= 100) {
            resetGame();
            state = 0;
            difficultyFlag = 6;
            return;
        }
        if(exploreRoundsLeft > 0 && difficultyFlag == 0) {
            exploreRoundsLeft--;
            if(exploreRoundsLeft == 0 && cursorPos < 49)
            {
                // The left roll spans 0 to 100 - (difficulty2 - 1) * 20, so a higher difficulty2
                // narrows it and success grows more likely. Example: difficulty2 = 3 gives 0..60
                // against 0..100.
                if(randomBetween(0, 100 - (difficulty2 - 1) * 20) < randomBetween(0, 100))
                {
                    actionPending = 50;
                    cooldown = 0;
                    cursorPos++;
                    vars[3] = cursorPos - 1;
                    cellTypes[vars[3]] = 1;
                    // Every sixth position is skipped and its cell marked 4. Example: cursorPos 5
                    // becomes 6, cellTypes[5] = 1, then cursorPos becomes 7 and cellTypes[6] = 4.
                    // The cursorPos < 49 guard keeps the highest cell written at index 48.
                    if(cursorPos % 6 == 0) {
                        cursorPos++;
                        cellTypes[vars[3] + 1] = 4;
                    }
                    return;
                } else
                {
                    actionPending = 51;
                    cooldown = 0;
                    return;
                }
            }
            animTimer = 8;
            animStep = 1;
            difficultyFlag = 1;
            return;
        }
        if(difficultyFlag == 0)
            difficultyFlag = 1;
        if(developRoundsLeft > 0 && difficultyFlag == 1) {
            developRoundsLeft--;
            if(developRoundsLeft == 0)
            {
                cellTypes[developedAreaIndex] = 2;
                actionPending = 53;
                cooldown = 0;
            } else
            {
                animTimer = 8;
                animStep = 2;
                difficultyFlag = 2;
            }
            difficultyFlag = 2;
            return;
        }
        // The payout base never drops below 1, so rolls never multiply by zero or a negative
        // value.
        int base = baseValue;
        if(base <= 0)
            base = 1;
        if(difficultyFlag == 1)
            difficultyFlag = 2;
        if(buff > 0 && difficultyFlag == 2) {
            buff--;
            if(buff == 0)
            {
                // vars[4] collects the total payout and vars[5..9] its parts. vars[4..12] are
                // cleared first so parts from an earlier payout never add in.
                for(loopIndex = 4; loopIndex < 13; loopIndex++)
                    vars[loopIndex] = 0;
                cooldown = 0;
                switch(marker)
                {
                case 0:
                    if(techLevel >= 2)
                    {
                        // The lower roll bound grows with techLevel but is capped. Example: base
                        // 1000, techLevel 4 gives percent 20, so vars[5] = 1000 * roll(20, 60) /
                        // 100, and that is at least 200.
                        int percent = techLevel * 5;
                        if(percent > 50){
                            percent = 50;
                        }
                        vars[5] = (base * randomBetween(percent, 60)) / 100;
                        vars[4] += vars[5];
                    }
                    if(techLevel >= 4)
                    {
                        int percent = techLevel * 5;
                        if(percent > 20){
                            percent = 20;
                        }
                        vars[6] = (base * randomBetween(percent, 30)) / 100;
                        vars[4] += vars[6];
                    }
                    actionPending = 58;
                    break;

                case 1:
                    if(techLevel >= 3)
                    {
                        int percent = techLevel * 5;
                        if(percent > 50){
                            percent = 50;
                            }
                        vars[5] = (base * randomBetween(percent, 60)) / 100;
                        vars[4] += vars[5];
                    }
                    if(techLevel >= 6)
                    {
                        int percent = techLevel * 5;
                        if(percent > 20){
                            percent = 20;
                            }
                        vars[6] = (base * randomBetween(percent, 30)) / 100;
                        vars[4] += vars[6];
                    }
                    actionPending = 65;
                    break;

                case 2:
                {
                    int percent = techLevel * 5;
                    if(percent > 20){
                        percent = 20;
                        }
                    vars[5] = (base * randomBetween(percent, 30)) / 100;
                    vars[4] += vars[5];
                    if(techLevel >= 4)
                    {
                        int half = techLevel / 2;
                        if(half > 12){
                            half = 12;
                            }
                        vars[6] = (base * randomBetween(half, 15)) / 100;
                        vars[4] += vars[6];
                    }
                    if(techLevel >= 5)
                    {
                        int half = techLevel / 2;
                        if(half > 4){
                        half = 4;
                        }
                        vars[7] = (base * randomBetween(half, 5)) / 100;
                        vars[4] += vars[7];
                    }
                    if(techLevel >= 6)
                    {
                        int half = techLevel / 2;
                        if(half > 4){
                            half = 4;
                            }
                        vars[8] = (base * randomBetween(half, 10)) / 100;
                        vars[4] += vars[8];
                    }
                    if(techLevel >= 7)
                    {
                        int half = techLevel / 2;
                        if(half > 17){
                            half = 17;
                            }
                        vars[9] = (base * randomBetween(half, 20)) / 100;
                        vars[4] += vars[9];
                    }
                    actionPending = 66;
                    break;
                }

                case 3:
                    if(techLevel < 8) {
                        actionPending = 68;
                        break;
                    }
                    if(techLevel >= 10) {
                        int half = techLevel / 2;
                        if(half > 17){
                            half = 17;
                            }
                        vars[5] = (base * randomBetween(half, 20)) / 100;
                        vars[4] += vars[5];
                    }
                    if(techLevel >= 15) {
                        int half = techLevel / 2;
                        if(half > 10){
                            half = 10;
                            }
                        vars[6] = (base * randomBetween(half, 15)) / 100;
                        vars[4] += vars[6];
                    }
                    if(techLevel >= 20 && flags[10] == 10) {
                        int half = techLevel / 2;
                        if(half > 7){
                            half = 7;
                            }
                        vars[7] = (base * randomBetween(half, 10)) / 100;
                        vars[4] += vars[7];
                    }
                    actionPending = 67;
                    break;
                }
            } else {
                animTimer = 8;
                animStep = 3;
            }
            difficultyFlag = 3;
            return;
        }
        if (difficultyFlag == 2)
            difficultyFlag = 3;
        // The fifth-cycle action and story scenes never meet, because checkStoryTrigger returns
        // false whenever cycleCounter % 5 == 0.
        if (difficultyFlag == 3 && (cycleCounter % 5) == 0) {
            actionPending = 54;
            cooldown = 0;
            difficultyFlag = 4;
            return;
        }
        if (difficultyFlag == 3)
            difficultyFlag = 4;
        if (difficultyFlag == 4 && checkStoryTrigger()) {
            releaseBattleImages();
            loadLevelImages();
            difficultyFlag = 5;
            return;
        }

        if (difficultyFlag == 4)
            difficultyFlag = 5;
        // Only this final phase advances the cycle, so each cycle counts once however many calls
        // it takes.
        cycleCounter++;
        updateStocks();
        difficultyFlag = 6;
        return;
    }

    /**
     * Returns true only when a scene takes over from the normal encounter; the caller then skips
     * loading menu images and picking an encounter.
     */
    boolean triggerSpecialEvent() {
    	 if (flags[4] == 1 && difficulty == 11) {
             flags[4] = 2;
             actionCode = 32;
             vars[0] = 0;
             initGame();
             animTimer = 0;
             actionPending = 0;
             return true;
         }
        if ((flags[9] != 0) && (difficulty == 0)) {
            state = 26;
            loadLevelImages();
            return true;
        }
        if ((flags[7] == 10) && (flags[9] != 0) && (difficulty < 10)) {
            state = 27;
            loadLevelImages();
            flags[7] = 11;
            return true;
        }
        // The flags[7] chain moves one step per call, and only when difficulty matches the next
        // expected value. At difficulty 30 with step 6 a scene plays and the chain ends at 10.
        if ((difficulty == 22) && (flags[7] == 2)) {
            flags[7] = 3;
            contactIndex = 26;
        } else if ((difficulty == 26) && (flags[7] == 3)) {
            flags[7] = 4;
            contactIndex = 27;
        } else if ((difficulty == 27) && (flags[7] == 4)) {
            flags[7] = 5;
            contactIndex = 29;
        } else if ((difficulty == 29) && (flags[7] == 5)) {
            flags[7] = 6;
            contactIndex = 30;
        } else if ((difficulty == 30) && (flags[7] == 6)) {
            state = 23;
            loadLevelImages();
            flags[7] = 10;
            return true;
        } else if (flags[7] == 2) {
            contactIndex = 22;
        }
        // An empty budget is clamped to 0 and posts action 76 instead of any random event.
        if (budget <= 0) {
            budget = 0;
            actionPending = 76;
            cooldown = 0;
            return false;
        }
        // Half of the remaining calls produce no random event.
        if (randomBetween(0, 100) < 50) {
            return false;
        }
        switch (eventTypes[difficulty]) {
        case 6:
        {
        	int itemIndex = randomBetween(0, 20);
            if (unlocked[itemIndex] == false) {
                break;
            }
            // Items lose a tenth, rounded down, so counts under 10 are untouched. Example: 37
            // loses 3 and leaves 34.
            int loss = inventory[itemIndex] / 10;
            if (loss == 0) {
                break;
            }
            inventory[itemIndex] -= loss;
            if (inventory[itemIndex] < 0) {
                inventory[itemIndex] = 0;
            }
            actionPending = 17;
            cooldown = 0;
            break;
        }
        case 7:
        	// vars[3] is scratch here. Nothing is taken unless deathCount is at most 100 and baseX
        	// exceeds 100 - deathCount.
        	vars[3] = (100 - deathCount);
            if ((vars[3] >= 0) && (baseX > vars[3])) {
                actionPending = 18;
                cooldown = 0;
                baseX -= vars[3];
            }
            break;
        default:
            break;
        }
        return false;
    }

       public void pickEncounter()
    {
	       // loopIndex is a shared field: it holds the rank here and is overwritten by any loop
	       // that reuses it.
	       loopIndex = computeRank();

        if ((loopIndex == 2) && (randomBetween(0, 10) < 5)) {
            encounterType = 2;
        } else if ((loopIndex == 3) && (randomBetween(0, 10) < 5)) {
            encounterType = randomBetween(2, 4);
        } else if (loopIndex == 4) {
            encounterType = randomBetween(3, 4);
        } else {
            encounterType = randomBetween(0, 2);
        }
        // These difficulty ranges, or flags[9] set to 1 or 2, can replace the rank-based pick with
        // a special encounter on a further random roll.
        if( ((11 < difficulty) && (difficulty < 14)) || (difficulty > 30)){
        	if(randomBetween(0,10)<randomBetween(0,5))
        	{encounterType=5;}
        }
        else { if(flags[9]==1){
        	if(randomBetween(0,10)<randomBetween(0,5))
        	{encounterType=3+randomBetween(0,1);
        	}
        }
        else if(flags[9]==2){
        		if(randomBetween(0,10)<randomBetween(0,5))
        		{encounterType=6;
        	}
        }

        }

        // Each encounter type posts its own action and draws actionCode from its own offset: 0, 5,
        // 5, 10, 33, 20 or 15 for types 0 to 6.
        switch (encounterType) {
            case 0:
                  actionPending = 21;
                  cooldown = 0;
                  actionCode = (byte) randomBetween(0, 4);
              break;
            case 1:
                actionPending = 39;
                cooldown = 0;
                actionCode = (byte) (randomBetween(0, 4) + 5);
                break;
            case 2:

                actionPending = 42;
                cooldown = 0;
                actionCode = (byte) (randomBetween(0, 4)+ 5);
                break;
            case 3:

                actionPending = 44;
                cooldown = 0;
                actionCode = (byte) (randomBetween(0, 4) + 10);
                break;
            case 4:

                actionPending = 72;
                cooldown = 0;
                actionCode = (byte) (randomBetween(0, 4) + 33);
                break;

            case 5:

                actionPending = 73;
                cooldown = 0;
                actionCode = (byte) (randomBetween(0,4) +20);
                break;

                case 6:

                actionPending = 74;
                cooldown = 0;
                actionCode = (byte) (randomBetween(0,4) +15);
                break;
                }

   }

    public void spawnEnemies()
    {
        // The thresholds are cumulative band edges, and one roll below thresholds[5] picks the
        // enemy type by band. Example: base 500, then +200, +30, +20, +40, +10 gives edges 500,
        // 700, 730, 750, 790, 800, so most spawns are type 32.
        int thresholds[] = new int[6];
        thresholds[0] = baseValues[difficulty];
        thresholds[1] = thresholds[0] + randomBetween(1, 3) * 100;
        // Certain eventTypes widen a single band, which makes that enemy type more common at this
        // difficulty.
        if(eventTypes[difficulty] == 4)
            thresholds[2] = thresholds[1] + randomBetween(1, 5) * 30;
        else
            thresholds[2] = thresholds[1] + randomBetween(1, 5) * 10;
        if(eventTypes[difficulty] == 1 || eventTypes[difficulty] == 3)
            thresholds[3] = thresholds[2] + randomBetween(1, 3) * 100;
        else
            thresholds[3] = thresholds[2] + randomBetween(1, 5) * 10;
        if(eventTypes[difficulty] == 2 || eventTypes[difficulty] == 3)
            thresholds[4] = thresholds[3] + randomBetween(1, 5) * 100;
        else
            thresholds[4] = thresholds[3] + randomBetween(1, 5) * 10;
        if(eventTypes[difficulty] == 5)
            thresholds[5] = thresholds[4] + randomBetween(2, 4) * 40;
        else
            thresholds[5] = thresholds[4] + randomBetween(1, 5) * 10;
        // Only free slots (alive 0) are refilled. The enemy arrays need at least 7 entries.
        for(int k = 0; k < 7; k++)
            if(alive[k] == 0)
            {
                int roll = randomBetween(0, thresholds[5]);
                attackPower[k] = 0;
                if(roll < thresholds[0])
                {
                    alive[k] = 32;
                    attackPower[k] = randomBetween(0, 3);
                    switch(attackPower[k])
                    {
                    case 0:
                        enemyWidth[k] = 15;
                        enemyHeight[k] = 15;
                        range[k] = 1;
                        break;

                    case 1:
                        enemyWidth[k] = 21;
                        enemyHeight[k] = 21;
                        range[k] = 2;
                        break;

                    case 2:
                        enemyWidth[k] = 30;
                        enemyHeight[k] = 30;
                        range[k] = 3;
                        break;

                    case 3:
                        enemyWidth[k] = 40;
                        enemyHeight[k] = 40;
                        range[k] = 4;
                        break;
                    }
                } else
                if(roll < thresholds[1])
                {
                    alive[k] = 34;
                    attackPower[k] = randomBetween(0, 1);
                    if(attackPower[k] == 0)
                    {
                        enemyWidth[k] = 18;
                        enemyHeight[k] = 18;
                        range[k] = 2;
                    } else
                    {
                        enemyWidth[k] = 30;
                        enemyHeight[k] = 30;
                        range[k] = 4;
                    }
                } else
                if(roll < thresholds[2])
                {
                    alive[k] = 35;
                    enemyWidth[k] = 13;
                    enemyHeight[k] = 13;
                    range[k] = 1;
                } else
                if(roll < thresholds[3])
                {
                    alive[k] = 30;
                    enemyWidth[k] = 35;
                    enemyHeight[k] = 11;
                    range[k] = 2;
                } else
                if(roll < thresholds[4])
                {
                    alive[k] = 31;
                    enemyWidth[k] = 37;
                    enemyHeight[k] = 17;
                    range[k] = 1;
                } else
                {
                    alive[k] = 33;
                    enemyWidth[k] = 19;
                    enemyHeight[k] = 21;
                    range[k] = 1;
                }
                // animFrame's sign follows the entry side: positive from the left edge, where the
                // enemy starts half off-screen, and negative from x = width.
                int side = randomBetween(0, 1);
                if(side == 0)
                {
                    enemyX[k] = -enemyWidth[k] / 2;
                    animFrame[k] = randomBetween(1, 6);
                } else
                {
                    enemyX[k] = width;
                    animFrame[k] = randomBetween(-6, -1);
                    // A non-negative draw is mirrored to a negative one with -1 - v. Example: 0
                    // becomes -1 and 3 becomes -4.
                    if(animFrame[k] >= 0)
                        animFrame[k] = -1 - animFrame[k];
                }
                // Enemies start in a band above or below the centre, never within
                // centerY-20..centerY+40.
                side = randomBetween(0, 1);
                if(side == 0)
                    enemyY[k] = randomBetween(40, centerY - 20);
                else
                    enemyY[k] = randomBetween(centerY + 40, height - 10);
                if(cycleCounter > 10)
                {
                    if(enemyY[k] > centerY + 50)
                        enemyVelY[k] = randomBetween(0, 10 - cycleCounter) % 7;
                    else
                    if(enemyY[k] < centerY - 30)
                        enemyVelY[k] = randomBetween(0, cycleCounter - 10) % 7;
                } else
                if(cycleCounter > 3)
                {
                    // From the fourth cycle on, enemies far below the centre drift up and those
                    // far above drift down, at |animFrame / 3|. Example: animFrame -5 gives speed
                    // 1.
                    if(enemyY[k] > centerY + 50)
                        enemyVelY[k] = -Math.abs(animFrame[k] / 3);
                    else
                    if(enemyY[k] < centerY - 30)
                        enemyVelY[k] = Math.abs(animFrame[k] / 3);
                } else
                {
                    enemyVelY[k] = 0;
                }
            }

    }
    boolean tryHitEnemy(int i)
    {
        int originX = centerX - 4;
        int originY = centerY + 12;
        // The angle index vars[i+2] picks a 10-degree step and the reach is 8 * (vars[i+3] + 2)
        // pixels. Multiplying before dividing by 1000 keeps precision. Example: index 9 with
        // vars[i+3] = 1 gives sin 1000, so shotX = originX + 8*1000*3/1000 = originX + 24, and cos
        // 0 leaves shotY = originY.
        int shotX = originX + 8 * sinTable[vars[i + 2]]* (vars[i + 3] + 2) / 1000;
        int shotY = originY + 8 * cosTable[vars[i + 2]]* (vars[i + 3] + 2) / 1000;
        for(loopIndex = 0; loopIndex < 7; loopIndex++)
        {
            // The shot is a 7-pixel box from (shotX, shotY), tested against each enemy's box
            // centred on enemyX, enemyY with half its width and height. Free slots (alive 0) are
            // skipped. The first overlapping slot wins.
            if(alive[loopIndex] == 0 || (shotX + 7 <= enemyX[loopIndex] - enemyWidth[loopIndex] / 2) || (shotY + 7 <= enemyY[loopIndex] - enemyHeight[loopIndex] / 2) || (shotX >= enemyX[loopIndex] + enemyWidth[loopIndex] / 2) ||
            		(shotY >= enemyY[loopIndex] + enemyHeight[loopIndex] / 2))
                continue;
            vars[i] = 3;
            vars[i + 4] = loopIndex;
            // On a hit the enemy is pinned to the shot's centre and stopped, and vars[i+4] records
            // which slot was caught.
            enemyX[loopIndex] = shotX + 4;
            enemyY[loopIndex] = shotY + 4;
            animFrame[loopIndex] = 0;
            enemyVelY[loopIndex] = 0;
            // Type 31 is removed at once: the slot is freed and the shot goes to state 4 instead
            // of 3.
            if(alive[loopIndex] == 31)
            {
                vars[i] = 4;
                vars[i + 4] = 0;
                alive[loopIndex] = 0;
            }
            return true;
        }

        return false;
    }
	public int computeRank() {
        int i = colorRed;
        int j = colorGreen;
        int k = bonus;
        // Each component is clamped to 0..255 before testing.
        if(i < 0)
            i = 0;
        else
        if(i > 255)
            i = 255;
        if(j < 0)
            j = 0;
        else
        if(j > 255)
            j = 255;
        if(k < 0)
            k = 0;
        else
        if(k > 255)
            k = 255;
        // Tests run in order and the first match wins, so later ranks are shadowed where ranges
        // overlap. Example: i = 160, k = 50 matches rank 3, so rank 4 needs k in 64..127.
        if(i < 30 && 30 < k && k < 60 && 128 < j && j < 255)
        {
            // Each branch also sets fameText, so any call to computeRank, including the ones in
            // checkStoryTrigger, replaces the shown title.
            fameText = "信赖";
            return 1;
        }
        if(50 < i && i < 100 && k < 60 && j < 128)
        {
            fameText = "蔑视";
            return 2;
        }
        if(100 < i && i < 255 && k < 64)
        {
            fameText = "通缉犯";
            return 3;
        }
        if(150 < i && i < 255 && k < 128)
        {
            fameText = "宇宙海盗";
            return 4;
        }
        if(220 < i && 128 < k && j < 128)
        {
            fameText = "破坏魔";
            return 5;
        }
        if(250 < i && 250 < k && 250 < k && gold > 0x989680)
        {
            fameText = "大富翁";
            return 6;
        }
        if(i < 200 && 200 < k && k < 255)
        {
            fameText = "银河特警";
            return 7;
        }
        if(k < 60 && 40 < j && j < 128)
        {
            fameText = "银河小虾";
            return 8;
        }
        if(i + j + k > 750)
        {
            fameText = "银河英雄";
            return 9;
        }
        if(i + j + k > 50)
        {
            fameText = "小市民";
            return 10;
        } else
        {
            fameText = "银河无赖";
            return 0;
        }
    }

    /**
     * Checks run in priority order and at most one scene fires per call. Each fired scene moves
     * its flag on so it never fires again from the same state.
     */
    boolean checkStoryTrigger()
    {
        if(cycleCounter % 5 == 0)
            return false;
        if(flags[0] == 1)
            return false;
        if(flags[0] == 2)
        {
            releaseBattleImages();
            state = 1;
            loadLevelImages();
            flags[2] = 1;
            return true;
        }
        if(flags[1] == 0)
        {
            releaseBattleImages();
            state = 3;
            loadLevelImages();
            flags[1] = 1;
            return true;
        }
        if(flags[3] == 0 && cycleCounter > 7)
        {
            releaseBattleImages();
            state = 4;
            loadLevelImages();
            flags[3] = 1;
            return true;
        }
        if(flags[3] == 1 && cycleCounter > 15 && cursorPos > 12 && difficulty != 12)
        {
            releaseBattleImages();
            state = 5;
            loadLevelImages();
            flags[3] = 2;
            return true;
        }
        // Values 2 to 6 only count calls, one step each, without firing.
        if(2 <= flags[3] && flags[3] <= 6)
        {
            flags[3]++;
            return false;
        }
        if(flags[3] == 9)
        {
            releaseBattleImages();
            state = 7;
            loadLevelImages();
            flags[3] = 10;
            return true;
        }
        if(flags[4] == 0 && cycleCounter > 30 && computeRank() > 5 && flags[3] == 10)
        {
            releaseBattleImages();
            state = 9;
            loadLevelImages();
            flags[4] = 2;
            return true;
        }
        if(flags[4] == 1)
            return false;
        if(flags[5] == 0 && bonusPoints > 300 && cycleCounter > 48)
        {
            bonusPoints = 300;
            releaseBattleImages();
            state = 11;
            loadLevelImages();
            flags[5] = 3;
            return true;
        }
        if(flags[6] == 1)
            return false;
        // Rank 4 or 5 is counted up to five calls. The fifth count arms the scene below.
        if(flags[8] < 5 && computeRank() >= 4 && computeRank() <= 5)
        {
            flags[8]++;
            return false;
        }
        if(flags[8] == 5)
        {
            releaseBattleImages();
            state = 13;
            loadLevelImages();
            flags[8] = 6;
            return true;
        }
        if(flags[9] == 0 && flags[5] == 1 && bonusPoints >= 1000)
        {
            releaseBattleImages();
            state = 14;
            loadLevelImages();
            flags[9] = 1;
            return true;
        }
        if(flags[9] == 0 && flags[5] == 2 && cycleCounter > 70)
        {
            releaseBattleImages();
            state = 15;
            loadLevelImages();
            flags[9] = 2;
            return true;
        }
        if(flags[7] == 0 && difficulty > 21)
        {
           releaseBattleImages();
            state = 17;
            loadLevelImages();
            flags[7] = 1;
            return true;
        }
        if(flags[11] == 0 && flags[7] >= 1 && difficulty > 42)
        {
           releaseBattleImages();
            state = 20;
            loadLevelImages();
            flags[11] = 1;
            return true;
        }
        if(flags[7] == 1 && flags[6] == 2 && inventory[26] != 0)
        {
            releaseBattleImages();
            state = 19;
            loadLevelImages();
            flags[7] = 2;
            return true;
        } else
        {
            return false;
        }
    }

    public void updateStocks()
    {
        for (loopIndex= 0; loopIndex < 30; loopIndex++)
        {
            if (unlocked[loopIndex])
            {
            	itemPrices[loopIndex] = itemPrices[loopIndex];
            }
        }
    }
    public void collectCash()
    {
        int i = 9;
        // musicOn acts as a 1-based level into levelCaps, capped at index 9. Example: musicOn 3
        // reads levelCaps[2], and musicOn 12 reads levelCaps[9].
        if(musicOn <= 9)
            i = musicOn - 1;
        // With actionCode 32 a nonzero cash reward is forced to 10000.
        if(vars[51] != 0)
            if(actionCode == 32)
                vars[51] = 10000;
        bestTime += vars[50];
        gold += vars[51];
        cooldown = 0;
        actionPending = 71;
        // On level-up the progress resets to 0, and any excess over the cap is dropped.
        if (bestTime > levelCaps[i])
        {
            musicOn++;
            bestTime = 0;
            actionPending = 70;
        }
    }

    public void advanceStage()
    {
        int i = 9;
        // Same level lookup as collectCash, keyed on techLevel and fed by the payout total in
        // vars[4].
        if(techLevel <= 9)
            i = techLevel - 1;
        elapsedB += vars[4];
        cooldown = 0;
        actionPending = 0;
        if(elapsedB > levelCaps[i])
        {
            techLevel++;
            elapsedB = 0;
            actionPending = 69;
        }
    }
	public void recalculateStats() {
		int weightSum = 0;
		int baseAttack = 20;
		int baseDeathCount = 40;
		int baseYStart = 1000;
		int baseEnergy = 100;
		int baseCap = 1000;

		deathCount = baseDeathCount + musicOn * 10 + inventory[17] * 2
				+ inventory[21] * 7;
		attack = (baseAttack + musicOn * 10) * (inventory[18] + 1);
		energy = baseEnergy + inventory[19] * 25;
		// The growth per level steps up at levels 5 and 10. Example: musicOn 4 gives 1300, 5 gives
		// 1800 and 10 gives 3700.
		if (musicOn < 5) {
			baseY = baseYStart + (musicOn - 1) * 100;
		} else
		if (musicOn < 10)
			baseY = baseYStart + (musicOn - 1) * 200;
		else
			baseY = baseYStart + (musicOn - 1) * 300;
		cap = baseCap + inventory[22] * 200;
		// ammo is the item weight total divided by 10. Both inventory and itemWeights need at
		// least 30 entries.
		for (loopIndex = 0; loopIndex < 30; loopIndex++)
			weightSum += inventory[loopIndex] * itemWeights[loopIndex];

		ammo = weightSum / 10;
	}
}
