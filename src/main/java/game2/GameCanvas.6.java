package game2;
import java.util.Random;
import javax.microedition.lcdui.Graphics;

import unnamed.Launcher;

public final class GameCanvas extends BaseCanvas {

    public Graphics graphics2;

    public byte[] choices = new byte[34];

    public int upKey = 0;
    public int downKey = 0;
    public int leftKey = 0;
    public int rightKey = 0;
    public int fireKey = 0;

    public int delay = 0;
    public int dirtyFlag = 0;
    public int chargeKey = 0;

    public int countA = 0;
    public int countB = 0;
    public int bonusA = 0;

    public boolean canFire = true;

    public int nextState = 3;
    public int phase = 1;
    public int timer;
    public byte[] saveData = new byte[220];
    private Random random;

    public int flagX = 0;

    public int loopIndex;
    private int drawY;

    public byte[] objX = new byte[354]; // X positions
    public int[] objY = new int[354]; // Y positions
    public byte[] objType = new byte[355]; // actor types
    public byte[] objParam = new byte[354]; // actor parameters
    public int[] objAnim = new int[354]; // actor animation counters
    public int[] objState = new int[354]; // actor state timers

    public int[] bestTimes = {0, 0, 0, 0, 0, 0};

    public int bossHp;
    public int bossPhase;
    public int comboCount;
    public int damageTaken;
    public int cursorX;
    public int delayTimer;
    public int dropY;
    public int characterIndex;
    public int hitBoxY;
    public int hitBoxW;
    public int playerX;
    public int playerY;
    public int dirSign;
    public int facing;
    public int eventType;
    public int modeTimer = 0;
    public int bonus;
    public int bonusCount;
    public int crashFlag;
    public int doorY;
    public int cameraY2;
    public int countdown;
    public int coins;
    public int bonusCount2;
    public int score;
    public int bonusTimer;
    public int messageTimer;
    public int fadeLevel;
    public int daylight;
    public int introDone = 0;
    public int attempts = 0;
    public int hoverRow = 0;
    public int animFrame;
    public int ammo;
    public int iconIndex;
    public int hitTimer;
    public int bulletTimer;
    public int boostFlag;
    public int fuelLevel;
    public int hitTimer2;
    public int bossPhase2;
    public int saveSlot;
    public int lastKey;
    public int carWidth;
    public int bodyHeightA;
    public int bodyWidth;
    public int bodyHeightB;
    public int angle;
    public int angleStep;
    public int enemyX;
    public int accumX;
    public int accelStep;
    public int bulletY;
    public int bulletSpeed;

    public int[] sineTable =
    {
    0, 98, 181, 237, 256, 237, 181, 98,
    0, -98, -181, -237, -256, -237, -181, -98,
    0, 98, 181, 237,
    };
    public int animState = 0;
    public int fadeDir;
    public int fadeTimer;
    public int[] patternTable =
    { 1, 12, 8, 19, 71, 79, 79 };

    public String demoMode = Launcher.getAppProperty(GameMidlet.instance, "ms-demoMode");

    public int glyphX;
    public int lineCount;
    public int actorHp;
    public int bonusEnergy;
    public int bonusReserve;
    public int hitStun;
    public int introPlayed;
    public int hasSave;
    public int lastCellIndex = -1;
    public int bonusHundreds;
    public int bonusUnits;
    public int buttonW;
    public int buttonH;
    public int dialogX;
    public int dialogY;
    public int charBuffer2;
    public int objCount;

    /**
     * phase 1 means the state was just entered. This block runs once, then phase becomes 0.
     */
    private void updateMenu()
    {
      if (phase == 1)
      {
        timer = 10;
        phase = 0;
        setTarget(1, 0);
        choices[6] = 0;
        lineCount = bonusCount2;
      }
      if (lineCount == 0)
      {
        cycleChoice(6, 2);
        if (bossHp == 0)
        {
          resetCounters();
          nextState = 9;
        }
        if (bossHp == 1)
        {
          // Only demoMode "1" or "2" goes through checkDemo to state 32; any other value goes to
          // state 2.
          if (!demoMode.equals("1") && !demoMode.equals("2"))
          {
            nextState = 2;
            return;
          }
          checkDemo();
          nextState = 32;
          return;
        }
      } else
      {
        pollFire();
        if (bossHp != -1)
        {
          bonusCount2--;
          nextState = 9;
        }
      }
    }

    private void updateLevelEnd()
    {
      if (phase == 1)
      {
        int changed = 0;
        timer = 10;
        phase = 0;
        setTarget(1, 0);
        choices[14] = 0;
        // Unlocks the slot after this entry only while introDone is below 20, and after entry 17
        // only with at least 50 coins. A slot that is already set leaves changed untouched.
        if (introDone < 20 && (introDone != 17 || coins >= 50) && saveData[introDone + 10 + 1] == 0)
        {
          saveData[introDone + 10 + 1] = 1;
          changed = 1;
        }
        // Fifty or more coins marks this entry's own slot with 2.
        if (coins >= 50 && saveData[introDone + 10] != 2)
        {
          saveData[introDone + 10] = 2;
          changed = 1;
        }
        bonusHundreds = 0;
        bonusUnits = 12500;
        if (comboCount > 1)
        {
          // The penalty counts only past the first comboCount unit, at 100 per damageTaken tick.
          // Example: comboCount 2 and damageTaken 5 give 12500 - 100 * 65 = 6000.
          bonusUnits -= 100 * ((comboCount - 1) * 60 + damageTaken);
          if (bonusUnits < 0)
          {
            bonusUnits = 0;
          }
        }
        int total = score + coins * 100 + bonusUnits;

        int target;
        // Stored values are compared by magnitude, so a negative entry counts as its absolute
        // value.
        if ((target = getColor(introDone, 0)) < 0)
        {
          target = 0 - target;
        }
        hasSave = 1;
        // Inserts total into the three ranked entries and shifts the lower ones down, so the old
        // third entry drops out. A total equal to an entry does not displace it.
        if (total > target)
        {
          setColor(introDone, 2, getColor(introDone, 1));
          setColor(introDone, 1, getColor(introDone, 0));
          setColor(introDone, 0, total);
          changed = 1;
          // With characterIndex = introDone / 3 and hitBoxY = introDone % 3, as computed below,
          // this equals introDone * 3 + rank.
          lastCellIndex = characterIndex * 9 + hitBoxY * 3 + 0;
        } else
        {
          int altTarget;
          if ((altTarget = getColor(introDone, 1)) < 0)
          {
            altTarget = 0 - altTarget;
          }
          if (total > altTarget)
          {
            setColor(introDone, 2, getColor(introDone, 1));
            setColor(introDone, 1, total);
            changed = 1;
            lastCellIndex = characterIndex * 9 + hitBoxY * 3 + 1;
          } else
          {
            int thirdTarget;
            if ((thirdTarget = getColor(introDone, 2)) < 0)
            {
              thirdTarget = 0 - thirdTarget;
            }
            if (total > thirdTarget)
            {
              setColor(introDone, 2, total);
              changed = 1;
              lastCellIndex = characterIndex * 9 + hitBoxY * 3 + 2;
            } else
            {
              hasSave = 0;
            }
          }
        }
        // The save is written only when an unlock, a coin mark or a rank changed.
        if (changed != 0)
        {
          writeSave();
        }
      }

      cycleChoice(14, 2);
      if (bossHp == 0)
      {
        nextState = 24;
      }
      if (bossHp == 1)
      {
        if (demoMode.equals("1") || demoMode.equals("2"))
        {
          attempts++;
          animFrame = 0;
          dropY = 0;
          fireKey = 0;
          timer = 5;
          // attempts is bumped before use, so the following entry is loaded. hitBoxW is capped at
          // 5, which keeps animState in updateObjects within 107..112.
          introDone = attempts + hoverRow * 3;
          characterIndex = introDone / 3;
          hitBoxY = introDone - characterIndex * 3;
          hitBoxW = characterIndex;
          if (hitBoxW > 5)
          {
            hitBoxW = 5;
          }
          nextState = 9;
          return;
        }
        nextState = 5;
      }
    }

    private void startFadeOut()
    {
      // Starts only when no fade is running, so a running fade is never replaced.
      if (fadeDir == 0)
      {
        fadeDir = 2;
        fadeTimer = 40;
        animState = 104;
      }
    }

    private void startFadeIn()
    {
      if (fadeDir == 0)
      {
        fadeDir = 1;
        fadeTimer = 30;
        animState = 101;
      }
    }

    // Interpolates the sine table at the given angle (0..255) and scales by amplitude
    private void computeVector(int angle, int amplitude)
    {
      int value;
      int index;
      // angle is masked to 0..255, so callers may pass negative or ever-growing angles. There are
      // 16 table steps per turn, and nextIndex wraps from 15 back to 0.
      int nextIndex = (index = (value = angle & 0xFF) >> 4) + 1 & 0xF;
      int frac = value & 0xF;
      int a0 = amplitude * sineTable[index] >> 8;
      // Reading 4 entries further on (a quarter turn) gives the cosine. The table has 4 extra
      // entries so that index + 4 never runs past 19.
      int b0 = amplitude * sineTable[index + 4] >> 8;
      int a1 = amplitude * sineTable[nextIndex] >> 8;
      int b1 = amplitude * sineTable[nextIndex + 4] >> 8;
      int dx;
      // Linear interpolation in sixteenths. Example with angle 40 and amplitude 30: index 2, frac
      // 8, a0 21, a1 27, so xPos 24. Then b0 21, b1 11, so yPos 16.
      int xPos = (dx = (a1 - a0) * frac >> 4) + a0;
      int dy;
      int yPos = (dy = (b1 - b0) * frac >> 4) + b0;
      carWidth = xPos;
      // y is stored negated. carWidth and bodyHeightA are the only outputs, so a caller needing
      // two vectors must copy the first before calling again.
      bodyHeightA = -yPos;
    }

  private void resetShip()
  {
    bonusCount = 0;
    bonus = 0;
    // The starting speed of -9 launches higher than a jump's -6.
    doorY = -9;
    crashFlag = 0;
    eventType = 3;
  }

  private void updateObjects()
  {
    if (phase == 1)
    {
      phase = 0;
      setTarget(0, 4);
      timer = 5;
      animState = 107 + hitBoxW;
    }

    if (delayTimer > 0)
    {
      delayTimer--;
    }

    for (loopIndex = 0; loopIndex < objCount; loopIndex++)
    {
      // objType -1 marks a free slot, and buttonW is reused to hold the type.
      if ((buttonW = objType[loopIndex]) > -1)
      {
        drawY = objY[loopIndex] - cameraY2;
        switch (buttonW)
        {
        case 0:
          if (drawY > 128 && drawY < -16)
          {
            break;
          }
          if (hitStun != 0)
          {
            break;
          }
          if (objState[loopIndex] > 0)
          {
            objState[loopIndex] = objState[loopIndex] - 2;
          }
          // Actors 128 rows below the camera top are freed.
          if (objY[loopIndex] >= cameraY2 + 128)
          {
            objType[loopIndex] = -1;
          }
          break;
        case 1:
          if (drawY > 128 && drawY < -16)
          {
            break;
          }
          if (objState[loopIndex] > 0)
          {
            objState[loopIndex]++;
          }
          // Type 1 becomes 16 for 50 frames and then reverts to 1; types 13 and 17 pair the same
          // way. bossPhase2 == 2 cuts the wait short.
          if (objState[loopIndex] == 10)
          {
            objType[loopIndex] = 16;
            objState[loopIndex] = 50;
          }
          if (objY[loopIndex] >= cameraY2 + 128)
          {
            objType[loopIndex] = -1;
          }
          break;
        case 2:
          if (drawY > 128 && drawY < -16)
          {
            break;
          }
          if (objState[loopIndex] > 0)
          {
            objState[loopIndex] = objState[loopIndex] - 2;
          }
          if (objY[loopIndex] >= cameraY2 + 128)
          {
            objType[loopIndex] = -1;
          }
          break;
        case 3:
          if (drawY > 128 && drawY < -16)
          {
            break;
          }
          if (objState[loopIndex] > 0)
          {
            objState[loopIndex]++;
          }
          if (objState[loopIndex] == 6)
          {
            objType[loopIndex] = -1;
          }
          break;
        case 4:
          if (drawY > 128 && drawY < -16)
          {
            break;
          }
          if (objState[loopIndex] > 0)
          {
            objState[loopIndex] = objState[loopIndex] - 2;
          }
          if (objY[loopIndex] >= cameraY2 + 128)
          {
            objType[loopIndex] = -1;
          }
          break;
        case 5:
          if (drawY > 128 && drawY < -16)
          {
            break;
          }
          if (objState[loopIndex] <= 0)
          {
            break;
          }
          objState[loopIndex]++;
          if (objState[loopIndex] == 12)
          {
            objType[loopIndex] = -1;
          }
          break;
        case 6:
          if (drawY > 128 && drawY < -16)
          {
            break;
          }
          if (objState[loopIndex] <= 0)
          {
            break;
          }
          objState[loopIndex]++;
          if (objState[loopIndex] == 36)
          {
            objState[loopIndex] = 0;
          }
          break;
        // Type 7 bobs as objAnim runs 0..48 and back, with objParam as the direction. When
        // objState counts down to 0, it becomes a type 19 effect shifted by objAnim - 9 and scores
        // 2000.
        case 7:
          if (objState[loopIndex] > 0)
          {
            objState[loopIndex]--;
            if (objState[loopIndex] == 0)
            {
              objX[loopIndex] += objAnim[loopIndex] - 9;
              animState = 103;
              flagX = 2;
              objType[loopIndex] = 19;
              objState[loopIndex] = 0;
              score += 2000;
            }
          } else if (objParam[loopIndex] == 0)
          {
            objAnim[loopIndex]++;
            if (objAnim[loopIndex] == 48)
            {
              objParam[loopIndex] = 1;
            }
          } else
          {
            objAnim[loopIndex]--;
            if (objAnim[loopIndex] == 0)
            {
              objParam[loopIndex] = 0;
            }
          }
          break;
        case 8:
          if (drawY > 128 && drawY < -16)
          {
            break;
          }
          if (hitBoxY < 2)
          {
            if (fadeDir == 1)
            {
              fadeLevel += 32;
              if (fadeLevel == 256)
              {
                daylight = 1;
              }
              if (fadeLevel > 384)
              {
                fadeLevel = 384;
              }
            }
            break;
          }
          if (objState[loopIndex] > 0 && objAnim[loopIndex] < 16)
          {
            objAnim[loopIndex] += 2;
          }
          if (objY[loopIndex] >= cameraY2 + 120)
          {
            objType[loopIndex] = -1;
          }
          break;
        case 9:
        case 11:
        case 12:
          if (objState[loopIndex] > 0)
          {
            objState[loopIndex] = objState[loopIndex] - 2;
          }
          if (objParam[loopIndex] == 0)
          {
            objAnim[loopIndex]++;
            if (objAnim[loopIndex] == 48)
            {
              objParam[loopIndex] = 1;
            }
          } else
          {
            objAnim[loopIndex]--;
            if (objAnim[loopIndex] == 0)
            {
              objParam[loopIndex] = 0;
            }
          }
          if (objY[loopIndex] >= cameraY2 + 128)
          {
            objType[loopIndex] = -1;
          }
          break;
        case 10:
          if (drawY > 128 && drawY < -16)
          {
            break;
          }
          objY[loopIndex] -= 2;
          objState[loopIndex]++;
          if (objState[loopIndex] == 6)
          {
            objType[loopIndex] = -1;
          }
          break;
        case 13:
          if (objParam[loopIndex] == 0)
          {
            objAnim[loopIndex]++;
            if (objAnim[loopIndex] == 48)
            {
              objParam[loopIndex] = 1;
            }
          } else
          {
            objAnim[loopIndex]--;
            if (objAnim[loopIndex] == 0)
            {
              objParam[loopIndex] = 0;
            }
          }
          if (objState[loopIndex] > 0)
          {
            objState[loopIndex]++;
          }
          if (objState[loopIndex] == 10)
          {
            objType[loopIndex] = 17;
            objState[loopIndex] = 50;
          }
          if (objY[loopIndex] >= cameraY2 + 128)
          {
            objType[loopIndex] = -1;
          }
          break;
        case 14:
          if (objState[loopIndex] > 0 && objAnim[loopIndex] < 16)
          {
            objAnim[loopIndex] += 2;
          }
          if (objY[loopIndex] >= cameraY2 + 120)
          {
            objType[loopIndex] = -1;
          }
          break;
        case 16:
          objState[loopIndex]--;
          if (bossPhase2 == 2)
          {
            objState[loopIndex] = 0;
          }
          if (objState[loopIndex] == 0)
          {
            objType[loopIndex] = 1;
          }
          if (objY[loopIndex] >= cameraY2 + 128)
          {
            objType[loopIndex] = -1;
          }
          break;
        case 17:
          objState[loopIndex]--;
          if (bossPhase2 == 2)
          {
            objState[loopIndex] = 0;
          }
          if (objState[loopIndex] == 0)
          {
            objType[loopIndex] = 13;
          }
          if (objY[loopIndex] >= cameraY2 + 128)
          {
            objType[loopIndex] = -1;
          }
          break;
        case 18:
          // objAnim is the x step and objState the y step. The y step grows by 1 each frame, so
          // the actor falls faster and faster.
          objX[loopIndex] += objAnim[loopIndex];
          objY[loopIndex] += objState[loopIndex];
          objState[loopIndex]++;
          if (objY[loopIndex] >= cameraY2 + 128)
          {
            objType[loopIndex] = -1;
          }
          break;
        case 19:
          objState[loopIndex]++;
          if (objState[loopIndex] == 8)
          {
            objType[loopIndex] = -1;
          }
          break;
        case 20:
          if (hitStun == 0)
          {
            if (hitTimer2 > 0)
            {
              hitTimer2--;
            }
            if (boostFlag > 0)
            {
              boostFlag--;
            }
            switch (bossPhase2)
            {
            case 0:
              lastKey = patternTable[characterIndex];
              saveSlot = eventTable[lastKey * 5 + 2];
              bossPhase2 = 1;
              carWidth = 0;
              bodyHeightA = 5;
              bodyWidth = 0;
              bodyHeightB = 5;
              angle = 123;
              angleStep = 11;
              enemyX = 24;
              accumX = 0;
              accelStep = 0;
              break;
            case 1:
              // Each eventTable record has five entries: x step, y step, duration, next record
              // index, motion mode.
              buttonH = lastKey * 5;
              dialogX = eventTable[buttonH + 0];
              dialogY = eventTable[buttonH + 1];
              saveSlot--;
              // charBuffer2 maps the remaining time to 0..19, and the duration must be nonzero.
              // Example with duration 40: saveSlot 39 gives 19 (half speed) and saveSlot 20 gives
              // 10 (one and a half speed), so the path eases in and out.
              charBuffer2 = saveSlot * 20 / eventTable[buttonH + 2];
              if (charBuffer2 < 3 || charBuffer2 > 16)
              {
                dialogX >>= 1;
                dialogY >>= 1;
              }
              if (charBuffer2 > 6 && charBuffer2 < 13)
              {
                dialogX += dialogX >> 1;
                dialogY += dialogY >> 1;
              }
              bulletY += dialogX;
              bulletSpeed += dialogY;
              // bulletY and bulletSpeed hold positions in half pixels. objX is a byte, so bulletY
              // must stay below 256 to keep objX in 0..127.
              objX[loopIndex] = (byte) (bulletY >> 1);
              objY[loopIndex] = bulletSpeed >> 1;
              // When a record runs out, its successor is chained in and that record's duration is
              // reloaded.
              if (saveSlot == 0)
              {
                lastKey = eventTable[buttonH + 3];
                saveSlot = eventTable[lastKey * 5 + 2];
              }
              buttonH = eventTable[lastKey * 5 + 4];
              if (buttonH == 1)
              {
                // With a 50-frame record, the two ramps meet at saveSlot 40, where both give 69.
                // saveSlot 45 gives 37.
                if (saveSlot < 40)
                {
                  bodyHeightA = 5 + saveSlot * 64 / 40;
                } else
                {
                  bodyHeightA = 5 + (50 - saveSlot) * 64 / 10;
                }
              }
              if (buttonH == 2)
              {
                // Pulls angleStep toward angle 128, so the point swings back and forth like a
                // pendulum starting from angle 123 and step 11.
                if (angle > 128)
                {
                  angleStep--;
                }
                if (angle < 128)
                {
                  angleStep++;
                }
                angle += angleStep;
                computeVector(angle, 30);
              }
              if (buttonH == 3)
              {
                // The radius shrinks by 1 per frame down to 24 while turning 4 units per frame,
                // one full turn every 64 frames.
                if (enemyX > 24)
                {
                  enemyX--;
                }
                angle += 4;
                computeVector(angle, enemyX);
              }
              if (buttonH == 4)
              {
                if (enemyX < 60)
                {
                  enemyX++;
                }
                angle += 4;
                computeVector(angle, enemyX);
              }
              if (buttonH == 5)
              {
                if (saveSlot > 40)
                {
                  bodyHeightA = 5 + (50 - saveSlot) * 64 / 10;
                }
                else if (saveSlot > 20)
                {
                  bodyHeightA = 5 + (saveSlot - 20) * 64 / 20;
                }
                if (saveSlot > 20)
                {
                  if (saveSlot < 30)
                  {
                    bodyHeightB = 5 + (30 - saveSlot) * 64 / 10;
                  }
                } else
                {
                  bodyHeightB = 5 + saveSlot * 64 / 20;
                }
              }
              if (buttonH == 6)
              {
                angle += 4;
                computeVector(angle, 40);
                // Copies the first vector before the second call overwrites carWidth and
                // bodyHeightA. The second point sits half a turn (128) away.
                bodyWidth = carWidth;
                bodyHeightB = bodyHeightA;
                computeVector(angle + 128, 40);
              }
              if (buttonH == 7)
              {
                angle += 2;
                if (characterIndex == 6)
                {
                  angle++;
                }
                // The negated angle runs this point the opposite way. The second point turns at
                // twice the rate with radius 60.
                computeVector(-angle, 30);
                bodyWidth = carWidth;
                bodyHeightB = bodyHeightA;
                computeVector(angle << 1, 60);
              }
              break;
            case 2:
              saveSlot--;
              if (saveSlot == 0)
              {
                bossPhase2 = 3;
              }
              accelStep++;
              accumX += accelStep;
              break;
            case 3:
              hitTimer2 = 0;
              objY[loopIndex]--;
              accelStep++;
              accumX += accelStep;
              if (objY[loopIndex] <= -32)
              {
                startFadeIn();
                bossPhase2 = -1;
              }
              break;
            default:
              break;
            }
            // With no fuel, about 55 frames in 256 spawn a type 19 puff near the object.
            if (fuelLevel == 0 && (random.nextInt() & 0xFF) > 200)
            {
              flagX = 1;
              // Java % keeps the sign of the dividend, so these offsets range over -15..15 and
              // -7..7.
              spawnObject(objX[loopIndex] + random.nextInt() % 16 - 9, objY[loopIndex] + random.nextInt() % 8, 19, 0);
            }
            // A masked random value is at most 255, so fuelLevel 256 emits nothing. Otherwise one
            // particle is spawned per 32 below 256, rounded up; fuelLevel 200 gives two.
            if ((random.nextInt() & 0xFF) > fuelLevel)
            {
              actorHp = 256;
              while (actorHp > fuelLevel)
              {
                spawnObject(objX[loopIndex] + 8 + random.nextInt() % 4, objY[loopIndex] + random.nextInt() % 4, 21, 0);
                actorHp -= 32;
              }
            }
          }
          break;
        case 21:
          objX[loopIndex] += 2;
          objY[loopIndex] -= 2;
          objState[loopIndex]++;
          if (objState[loopIndex] == 12)
          {
            objType[loopIndex] = -1;
          }
          break;
        case 22:
          objX[loopIndex] += objAnim[loopIndex];
          objY[loopIndex] += objState[loopIndex];
          objState[loopIndex]++;
          if (objY[loopIndex] >= cameraY2 + 128)
          {
            objType[loopIndex] = -1;
          }
          break;
        default:
          break;
        }
      }
    }

    // While hitStun is set, types 0 and 20 and the player are frozen, and fire clears it.
    if (hitStun != 0)
    {
      setTarget(1, 4);
      if (fireKey == 1)
      {
        hitStun = 0;
        fireKey = 0;
        setTarget(0, 4);
      }
      if (upKey > 0)
      {
        if (bonusEnergy > 0)
        {
          bonusEnergy--;
        }
        timer = 5;
      }
      if (downKey > 0)
      {
        // Raises bonusEnergy only while bonusEnergy + bonusReserve is at most glyphX. It never
        // goes below 0.
        if (bonusEnergy + bonusReserve <= glyphX)
        {
          bonusEnergy++;
        }
        timer = 5;
      }
    } else
    {
      if (timer > 0)
      {
        timer--;
      }
      if (timer == 0)
      {
        if (modeTimer > 0)
        {
          modeTimer--;
        }
        if (bestTimes[4] != 0 && chargeKey == 1)
        {
          startFadeIn();
        }
        if (eventType != 5 && (crashFlag == 0 || doorY > 0) && modeTimer == 0)
        {
          if (leftKey == 1 || countA == 1)
          {
            if (dirSign > 0)
            {
              dirSign = 0;
            } else
            {
              // Each input doubles the speed and subtracts 4: 0 becomes -4, then -12, which is
              // clamped to -10. Pressing against the current direction only zeroes it.
              dirSign += dirSign - 4;
              if (dirSign < -10)
              {
                dirSign = -10;
              }
            }
            facing = 0;
          }
          if (rightKey == 1 || bonusA == 1)
          {
            if (dirSign < 0)
            {
              dirSign = 0;
            } else
            {
              dirSign += dirSign + 4;
              if (dirSign > 10)
              {
                dirSign = 10;
              }
            }
            facing = 1;
          }
        }
        if (dirSign < 0)
        {
          dirSign++;
        }
        if (dirSign > 0)
        {
          dirSign--;
        }
        switch (eventType)
        {
        case 0:
          startIdle();
          break;
        case 1:
          updateJump();
          break;
        case 2:
          updateSpawn();
          break;
        case 3:
          startSquat();
          break;
        case 4:
          startRun();
          break;
        case 5:
          fallStep();
          break;
        default:
          break;
        }
        // The arithmetic shift rounds toward negative, so a dirSign of -1 still moves left while
        // +1 does not move.
        playerX += dirSign >> 1;
        if (playerX < 0)
        {
          playerX = 0;
        }
        if (playerX > 127)
        {
          playerX = 127;
        }
        // The camera follows only upward, keeping the player at least 56 rows below its top, and
        // it never scrolls above 0.
        if (playerY < cameraY2 + 56)
        {
          cameraY2 = playerY - 56;
        }
        if (cameraY2 < 0)
        {
          cameraY2 = 0;
        }
        // Dropping 144 rows below the camera top starts the fall state and the fade out, which
        // leads to state 6 after 40 frames.
        if (playerY > cameraY2 + 144 && eventType != 5)
        {
          crashFlag = 0;
          doorY = -10;
          dirSign = 0;
          eventType = 5;
          playerY = cameraY2 + 144 - 1;
          startFadeOut();
        }
      }
      if (bestTimes[1] == 0)
      {
        // Takes 21 frames per damageTaken tick (bossPhase 0, 2, ... 42). Sixty ticks roll into
        // comboCount, which stops at 9.
        bossPhase += 2;
        if (bossPhase > 40)
        {
          bossPhase = 0;
          damageTaken++;
          if (damageTaken > 59)
          {
            damageTaken = 0;
            if (comboCount < 9)
            {
              comboCount++;
            }
          }
        }
      }
    }
    // Fades keep counting even during hitStun. A fade in ends in state 14.
    if (fadeDir == 1)
    {
      fadeTimer--;
      if (fadeTimer == 0)
      {
        nextState = 14;
      }
    }
    if (fadeDir == 2)
    {
      fadeTimer--;
      if (fadeTimer == 0)
      {
        nextState = 6;
      }
    }
  }

    private void fallStep()
    {
      playerY += doorY;
      doorY++;
      if (doorY > 7)
      {
        doorY = 7;
      }
    }

    private void startRun()
    {
      eventType = 1;
      playerY -= 4;
    }

    private void startSquat()
    {
      dirSign = 0;
      eventType = 4;
      modeTimer = 1;
    }

    private void startIdle()
    {
      resetShip();
      bonusCount = 1;
    }

    private void updateJump()
    {
      // A jump needs doorY within -6..8, no earlier jump in this airtime (bonus) and canFire.
      // Triggering it with countA or bonusA clears canFire.
      if (doorY >= -6 && doorY <= 8 && bonus == 0 && crashFlag == 0
          && canFire && (countA == 1 || countB == 1 || bonusA == 1 || fireKey == 1))
      {
        fireKey = 0;
        countB = 0;
        bonus = 1;
        doorY = -6;
        if (countA == 1 || bonusA == 1)
        {
          canFire = false;
        }
      }
      // Gravity adds 1 per frame to the speed, capped at 7 rows per frame.
      playerY += doorY;
      doorY++;
      if (doorY > 7)
      {
        doorY = 7;
      }
      updateObjects2();
    }

    private void updateSpawn()
    {
      playEffect(10);
      playerY -= 4;
      countdown--;
      if (countdown == 0)
      {
        eventType = 1;
        crashFlag = 0;
        doorY = 0;
        // bulletY 128 matches the spawn x of 64. bossPhase2 0 makes the first update load record
        // patternTable[characterIndex], so characterIndex must be 0..6.
        spawnObject(64, -48, 20, random.nextInt() & 1);
        bulletY = 128;
        bulletSpeed = -96;
        boostFlag = 0;
        fuelLevel = 256;
        hitTimer2 = 0;
        bossPhase2 = 0;
        if (introDone == 2)
        {
          showMessage(69);
          introPlayed = 1;
          setTarget(1, 4);
        }
      }
      collectCoins();
    }
  }
