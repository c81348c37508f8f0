package game;
import javax.microedition.lcdui.Graphics;

import unnamed.Launcher;

/**
 * A canvas that draws the game scene with its HUD, the start menu and the results text. The last
 * instance is kept in a static field.
 */
public final class GameScreen extends BaseCanvas
{
  public static GameScreen instance;
  
  public Graphics graphics;
  
  public byte[] choices = new byte[34];
  
  public int cursor = 0;
  
  public int state = 0;
  
  public int lastKey = 0;
  
  public int screenMode = 0;
  
  public int loopIndex;
  
  private Sprite bgImages;
  
  private Sprite curSpriteA;
  
  private Sprite curSpriteB;
  
  private Sprite curSpriteC;
  
  private Sprite carSprite;
  
  private Sprite iconSprite;
  
  private int drawX;
  
  private int drawY;
  
  private int screenWidth;
  
  private int screenHeight;
  
  public int frameCount;
  
  private Sprite arrowSprite;
  
  public byte[] objX = new byte[354];
  
  public int[] objY = new int[354];
  
  public byte[] objType = new byte[355];
  
  public byte[] objParam = new byte[354];
  
  public int[] objAnim = new int[354];
  
  public int[] objState = new int[354];
  
  public int textY;
  
  public int stateTimer = 0;
  
  public int[] bestTimes = new int[] { 0, 0, 0, 0, 0, 0 };
  
  public int lapTimer;
  
  public int lapIndex;
  
  public int comboCount;
  
  public int damageTaken;
  
  public Graphics overlayGraphics;
  
  public int delayTimer;
  
  public int debugMode = 0;
  
  public int characterIndex;
  
  public int hitBoxY;
  
  public int hitBoxW;
  
  public int playerX;
  
  public int playerY;
  
  public int facing;
  
  public int eventType;
  
  public int bonus;
  
  public int bonusCount;
  
  public int crashFlag;
  
  public int doorY;
  
  public int cameraY2;
  
  public int cameraY;
  
  public int countdown;
  
  public int coins;
  
  public int bonusCount2;
  
  public int score;
  
  public int messageTimer;
  
  public String message;
  
  public int fadeLevel;
  
  public int daylight;
  
  public int boostFlag;
  
  public int fuelLevel;
  
  public int hitStun;
  
  public int bossPhase2;
  
  public int carWidth;
  
  public int bodyHeightA;
  
  public int bodyWidth;
  
  public int bodyHeightB;
  
  public int accumX;
  
  /**
   * Sine over 16 steps per turn, scaled by 256. The four extra entries let index+4 give the cosine
   * for any angle 0-15.
   */
  public int[] sineTable = new int[] { 0, 98, 181, 237, 256, 237, 181, 98, 0, -98, -181, -237, -256, -237, -181, -98, 
      0, 98, 181, 237 };
  
  public byte[] heightMap;
  
  public String demoMode = Launcher.getAppProperty(GameMidlet.instance, "ms-demoMode");
  
  public int drawCountA = 0;
  
  public int drawCountB = 0;
  
  public String[] menuItems = new String[50];
  
  public int lineCount;
  
  public int charsDrawn;
  
  public int charLimit;
  
  public int barHeight;
  
  public int menuPage;
  
  public int glyphY;
  
  public int glyphW;
  
  public int glyphH;
  
  public int glyphIndex;
  
  public int glyphCount;
  
  public int actorX;
  
  public int actorY;
  
  public int actorSpeed;
  
  public int actorState;
  
  public int actorFrame;
  
  public int actorTimer;
  
  public int actorDir;
  
  public int actorHp;
  
  public int cloudIndex;
  
  public int actorDamage;
  
  public int actorKills;
  
  public int playerFrame;
  
  public int overlayFrame;
  
  public int playerOffsetY;
  
  public int actorKeys;
  
  public int actorRows;
  
  public int actorCols;
  
  public int actorTiles;
  
  public int bonusEnergy;
  
  public int bonusReserve;
  
  public int listVisible;
  
  public int introPlayed;
  
  public int hasSave;
  
  public int objectType;
  
  public int dialogY;
  
  public int carriedIndex;
  
  public int carriedOffset;
  
  public int objCount;
  
  public static String[] strings;

  private void drawStartMenu() {
    // Drawing the scene also advances frameCount, which drives every blink that uses frameCount.
    drawScene();
    this.textY = 10;
    drawTitleLine("");
    drawTitleLine("");
    drawTitleLine("");
    if (this.menuPage != 0) {
      drawTitleLine("");
      drawTitleLine("");
      drawTextLine(strings[37]);
    } else {
      this.overlayGraphics.setClip(0, 0, this.screenWidth, this.screenHeight);
      drawDialogFrame(78);
      drawTitleLine(strings[40]);
      advanceLine();
      // choices[6] holds the selected option, 0 or 1.
      drawMenuOption((this.choices[6] == 0), strings[19]);
      // In demo mode "1" or "2", the second option shows a different label.
      if (!this.demoMode.equals("1") && !this.demoMode.equals("2")) {
        drawMenuOption((this.choices[6] == 1), strings[1]);
      } else {
        drawMenuOption((this.choices[6] == 1), strings[188]);
      } 
    } 
  }

  private void drawGameOver() {
    drawScene();
    drawResults();
  }

  private void drawResults() {
    this.textY = 10;
    drawTitleLine("");
    drawTitleLine("");
    drawTextLine(strings[61 + this.characterIndex]);
    drawTextLine(strings[34]);
    // hitBoxY is shown counting from 1.
    drawTextLine((new StringBuffer()).append(strings[44]).append(" ").append(this.hitBoxY + 1).toString());
    drawTextLine(strings[36]);
    drawTitleLine("");
    // When a save exists, this line is hidden on alternate four-frame spans, so it blinks.
    if (this.hasSave != 0 && (this.frameCount & 0x4) == 0)
      drawTitleLine(strings[59]); 
  }

  // Keeps up to two frames that are drawn after the player sprite.
  private void queueIcon(int frame, int x, int y) {
    // The first queued icon goes to the glyphY slot. Every later one in the same frame overwrites
    // the glyphW slot.
    if (this.glyphY == -1) {
      this.glyphY = frame;
      this.glyphH = x;
      this.glyphIndex = y;
    } else {
      this.glyphW = frame;
      this.glyphCount = x;
      this.actorX = y;
    } 
  }

  // Draws background, track objects, player and HUD for one frame.
  private void drawScene() {
    this.drawCountA = 0;
    this.drawCountB = 0;
    this.frameCount++;
    // This is a slower vertical scroll for the background. With cameraY2 512 and height 320, it is
    // 640 normally, 320 when hitBoxW is 1, and 40 when hitBoxW is 5.
    this.actorY = this.cameraY2 * this.screenHeight >> 8;
    if (this.hitBoxW == 1)
      this.actorY = this.cameraY2 * this.screenHeight >> 9; 
    if (this.hitBoxW == 5)
      this.actorY = this.cameraY2 * this.screenHeight >> 12; 
    // This is the start y for the four clouds, 128 apart, so they wrap every 128 pixels.
    this.actorSpeed = 0 - this.actorY % 128;
    // The camera offset is split into a 64-pixel row and a pixel offset inside it. For example, a
    // remainder of 150 gives actorFrame 2 and actorState -22, so the first row starts 22 pixels
    // above the top and fills the gap. actorFrame then becomes 8 because each row uses four
    // heightMap entries.
    this.actorState = this.actorY % BaseCanvas.tileSizes[this.hitBoxW];
    this.actorFrame = this.actorState >> 6;
    this.actorState -= this.actorFrame << 6;
    this.actorState = 0 - this.actorState;
    this.actorFrame <<= 2;
    if (this.hitBoxW == 5) {
      this.actorHp = 0;
      while (this.actorHp < 6) {
        this.overlayGraphics.setClip(0, this.actorState, this.screenWidth, 64);
        this.actorTimer = 0;
        this.loopIndex = 0;
        while (this.loopIndex < 4) {
          // The clip limits drawing to one 64-pixel band, and the sprite is shifted up by
          // heightMap*64, so only that strip of the sprite shows in this row.
          this.curSpriteB.draw(this.overlayGraphics, this.actorTimer, this.actorState - (this.heightMap[this.actorFrame] << 6), 20);
          this.actorFrame++;
          this.actorTimer += 64;
          this.loopIndex++;
        } 
        // This fifth column repeats the entry two back without advancing, so each row still uses
        // exactly four heightMap entries. Six rows read actorFrame through actorFrame+23, so
        // heightMap must be at least that long.
        this.curSpriteB.draw(this.overlayGraphics, this.actorTimer, this.actorState - (this.heightMap[this.actorFrame - 2] << 6), 20);
        this.actorState += 64;
        this.actorHp++;
      } 
      // The clip must be reset after the row bands, or everything below would be limited to the
      // last 64-pixel strip.
      this.overlayGraphics.setClip(0, 0, this.screenWidth, this.screenHeight);
      if (this.characterIndex == 5)
        this.curSpriteA.draw(this.overlayGraphics, 0, this.screenHeight - 320 + (this.cameraY - this.cameraY2 >> 3), 20); 
    } else {
      this.overlayGraphics.setClip(0, 0, this.screenWidth, this.screenHeight);
      if (this.hitBoxW == 1) {
        this.overlayGraphics.setColor(63, 137, 255);
        this.overlayGraphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
        this.curSpriteC.draw(this.overlayGraphics, 0, this.screenHeight - 86 + (this.cameraY - this.cameraY2 >> 5), 20);
        this.actorHp = 0;
        while (this.actorHp < 6) {
          this.overlayGraphics.setClip(0, this.actorState, this.screenWidth, 64);
          this.actorTimer = 0;
          this.loopIndex = 0;
          while (this.loopIndex < 4) {
            this.curSpriteB.draw(this.overlayGraphics, this.actorTimer, this.actorState - (this.heightMap[this.actorFrame] << 6), 20);
            this.actorFrame++;
            this.actorTimer += 80;
            this.loopIndex++;
          } 
          this.actorState += 64;
          this.actorHp++;
        } 
      } else {
        // The 320-pixel-high image scrolls in step with the camera. cameraY must not be zero here
        // or at the progress bar below.
        this.curSpriteA.draw(this.overlayGraphics, 0, 0 - this.cameraY2 * (320 - this.screenHeight) / this.cameraY, 20);
        this.cloudIndex = 0;
        while (this.cloudIndex < 4) {
          this.curSpriteC.draw(this.overlayGraphics, 32, this.actorSpeed, 20);
          this.actorSpeed += 128;
          this.cloudIndex++;
        } 
        this.actorHp = 0;
        while (this.actorHp < 6) {
          this.overlayGraphics.setClip(0, this.actorState, this.screenWidth, 64);
          this.actorTimer = 64;
          this.loopIndex = 0;
          while (this.loopIndex < 3) {
            this.curSpriteB.draw(this.overlayGraphics, this.actorTimer, this.actorState - (this.heightMap[this.actorFrame] << 6), 20);
            this.actorFrame++;
            this.actorTimer += 64;
            this.loopIndex++;
          } 
          // Three draws plus this extra increment keep four heightMap entries per row, matching
          // the other branches.
          this.curSpriteB.draw(this.overlayGraphics, this.actorTimer, this.actorState - (this.heightMap[this.actorFrame - 2] << 6), 20);
          this.actorFrame++;
          this.actorState += 64;
          this.actorHp++;
        } 
      } 
    } 
    int spare = 0;
    // Objects and the player are laid out in a 240-wide area against the right edge. translate is
    // cumulative, so lines 629-630 must undo it before the HUD is drawn at full width.
    int offsetX = getWidth() - 240;
    this.overlayGraphics.translate(offsetX, 0);
    this.screenWidth = 240;
    // -1 marks both queueIcon slots empty at the start of each frame. They are drawn after the
    // player, at lines 625-628.
    this.glyphY = -1;
    this.glyphW = -1;
    this.loopIndex = 0;
    while (this.loopIndex < this.objCount) {
      this.objectType = this.objType[this.loopIndex];
      // A negative type means the slot holds no object.
      if (this.objectType > -1) {
        this.drawY = this.objY[this.loopIndex] - this.cameraY2;
        // Only objects between 16 units above and 128 units below the camera in the 128-unit
        // logical space are drawn.
        if (this.drawY < 128 && this.drawY > -16) {
          this.drawX = 0 + this.objX[this.loopIndex];
          switch (this.objectType) {
            case 14:
              drawSpinner(this.loopIndex, this.drawX, this.drawY, 0);
              break;
            case 10:
              // The frame advances once every four state ticks. For example, a state of 9 gives
              // frame 30.
              drawSpriteFrame(this.iconSprite, this.drawX, this.drawY, 28 + (this.objState[this.loopIndex] >> 2));
              break;
            case 8:
              if (this.hitBoxY < 2) {
                // This reads the state of the object three slots further on, so that index must
                // stay inside the arrays.
                this.actorDamage = this.loopIndex + 3;
                this.actorKills = 0;
                if (this.objState[this.actorDamage] > 0)
                  this.actorKills = 4;
                this.drawX += 4;
                drawCloudBand(this.drawX, this.drawY + this.actorKills);
                drawFrameScaled(this.bgImages, this.drawX, this.drawY + this.actorKills, 39);
              }
              break;
            case 1:
            case 13:
              this.drawX += this.objAnim[this.loopIndex];
              if (this.objState[this.loopIndex] < 4) {
                if (this.objState[this.loopIndex] != 0 && this.objState[this.loopIndex] <= 2)
                  this.drawY += 4; 
                drawSpriteFrame(this.carSprite, this.drawX, this.drawY, 1);
              } else {
                // States 4-7 give frame 26 and states 8-11 give frame 27.
                drawSpriteFrame(this.carSprite, this.drawX, this.drawY, 26 + (this.objState[this.loopIndex] - 4 >> 2));
              } 
              break;
            case 0:
            case 9:
              if (this.objState[this.loopIndex] > 0)
                this.drawY += 4; 
              drawSpriteFrame(this.carSprite, this.drawX + this.objAnim[this.loopIndex], this.drawY, 0);
              break;
            case 2:
            case 12:
              if (this.objState[this.loopIndex] > 0)
                this.drawY += 4; 
              this.drawX += this.objAnim[this.loopIndex];
              drawSpriteFrame(this.carSprite, this.drawX, this.drawY, 2);
              break;
            case 3:
              if (this.objState[this.loopIndex] == 0) {
                // Cycles frames 6-9, changing every second frame.
                this.actorDir = this.frameCount >> 1;
                this.actorDir &= 0x3;
                this.actorDir += 6;
                drawFrameScaled(this.iconSprite, this.drawX, this.drawY, this.actorDir);
              } else {
                drawSpriteFrame(this.iconSprite, this.drawX, this.drawY, 28 + (this.objState[this.loopIndex] >> 2));
              } 
              break;
            case 4:
            case 11:
              this.drawX += this.objAnim[this.loopIndex];
              if (this.objState[this.loopIndex] > 0) {
                if (this.objState[this.loopIndex] > 4) {
                  this.drawY += 4;
                  drawSpriteFrame(this.iconSprite, this.drawX, this.drawY, 51);
                } else {
                  this.drawY -= 2;
                  drawSpriteFrame(this.iconSprite, this.drawX, this.drawY, 10);
                } 
              } else {
                drawSpriteFrame(this.iconSprite, this.drawX, this.drawY, 13);
              } 
              break;
            case 5:
              this.actorDir = this.objState[this.loopIndex] >> 2;
              if (this.actorDir == 0) {
                drawFrameScaled(this.bgImages, this.drawX, this.drawY, 11);
                // When the player is within 16 units above and 24 units below this object, its top
                // part is queued so it is drawn over the player.
                this.dialogY = this.playerY - this.objY[this.loopIndex];
                if (this.dialogY < 24 && this.dialogY > -16) {
                  queueIcon(52, this.drawX, this.drawY + 2);
                } else {
                  drawFrameScaled(this.bgImages, this.drawX, this.drawY + 2, 52);
                } 
              } 
              if (this.actorDir == 1)
                drawFrameScaled(this.bgImages, this.drawX, this.drawY, 53); 
              if (this.actorDir == 2)
                drawFrameScaled(this.bgImages, this.drawX, this.drawY, 54); 
              break;
            case 6:
              this.actorDir = this.objState[this.loopIndex] >> 2;
              if (this.actorDir == 0) {
                drawFrameScaled(this.bgImages, this.drawX, this.drawY, 12);
                this.dialogY = this.playerY - this.objY[this.loopIndex];
                if (this.dialogY < 24 && this.dialogY > -16) {
                  queueIcon(55, this.drawX, this.drawY + 2);
                } else {
                  drawFrameScaled(this.bgImages, this.drawX, this.drawY + 2, 55);
                } 
              } 
              if (this.actorDir == 1)
                drawFrameScaled(this.bgImages, this.drawX, this.drawY, 56); 
              if (this.actorDir == 2)
                drawFrameScaled(this.bgImages, this.drawX, this.drawY, 57); 
              break;
            case 20:
              if (this.hitStun > 0)
                this.drawY += 4; 
              if (this.boostFlag != 0 && (this.frameCount & 0x2) != 0) {
                drawFrameScaled(this.iconSprite, this.drawX, this.drawY, 92 + this.hitBoxW);
              } else if (this.hitBoxW == 5) {
                drawFrameScaled(this.carSprite, this.drawX, this.drawY, 81);
              } else {
                drawFrameScaled(this.iconSprite, this.drawX, this.drawY, 76 + this.hitBoxW);
              } 
              // This branch draws two straight-down segments 14 units either side and skips the
              // shared segment below.
              if (this.hitBoxW == 3) {
                drawRoadSegment(this.drawX - 14, this.drawY + 10, this.drawX - 14, this.drawY + 10 + this.bodyHeightA, 0);
                drawRoadSegment(this.drawX + 14, this.drawY + 10, this.drawX + 14, this.drawY + 10 + this.bodyHeightB, 0);
                break;
              } 
              drawRoadSegment(this.drawX, this.drawY + 10, this.drawX + this.carWidth, this.drawY + 10 + this.bodyHeightA, 0);
              if (this.hitBoxW >= 4)
                drawRoadSegment(this.drawX, this.drawY + 10, this.drawX + this.bodyWidth, this.drawY + 10 + this.bodyHeightB, 1); 
              break;
            case 7:
              if (this.objState[this.loopIndex] > 4)
                this.drawY += 4; 
              if (this.hitBoxW == 0) {
                this.actorDir = 58;
                if ((this.frameCount & 0x2) == 0)
                  this.actorDir += 2; 
                if (this.objParam[this.loopIndex] == 0)
                  this.actorDir++; 
                drawFrameScaled(this.carSprite, this.drawX + this.objAnim[this.loopIndex], this.drawY, this.actorDir);
              } 
              if (this.hitBoxW == 1) {
                this.actorDir = 62;
                if ((this.frameCount & 0x4) == 0)
                  this.actorDir += 2; 
                if (this.objParam[this.loopIndex] == 0)
                  this.actorDir++; 
                drawFrameScaled(this.carSprite, this.drawX + this.objAnim[this.loopIndex], this.drawY, this.actorDir);
              } 
              if (this.hitBoxW == 2) {
                this.actorDir = 66;
                if ((this.frameCount & 0x2) == 0)
                  this.actorDir += 2; 
                if (this.objParam[this.loopIndex] == 0)
                  this.actorDir++; 
                drawFrameScaled(this.carSprite, this.drawX + this.objAnim[this.loopIndex], this.drawY, this.actorDir);
              } 
              if (this.hitBoxW == 3) {
                this.actorDir = 70;
                if (this.objParam[this.loopIndex] == 0)
                  this.actorDir = 102; 
                if ((this.frameCount & 0x2) == 0)
                  this.actorDir++; 
                drawFrameScaled(this.carSprite, this.drawX + this.objAnim[this.loopIndex], this.drawY, this.actorDir);
              } 
              if (this.hitBoxW == 4) {
                this.actorDir = 72;
                if (this.objParam[this.loopIndex] == 0)
                  this.actorDir = 74; 
                if ((this.frameCount & 0x4) == 0)
                  this.actorDir++; 
                drawFrameScaled(this.carSprite, this.drawX + this.objAnim[this.loopIndex], this.drawY, this.actorDir);
              } 
              if (this.hitBoxW == 5) {
                // This gives a back-and-forth cycle 0,1,2,3,4,3,2,1, which makes frames 104-108.
                this.actorDir = this.frameCount >> 1 & 0x7;
                if (this.actorDir > 4)
                  this.actorDir = 8 - this.actorDir; 
                this.actorDir += 104;
                drawFrameScaled(this.carSprite, this.drawX + this.objAnim[this.loopIndex], this.drawY, this.actorDir);
              }
              break;
            case 19:
              drawSpriteFrame(this.iconSprite, this.drawX, this.drawY, 45 + (this.objState[this.loopIndex] >> 1));
              break;
            case 21:
              drawSpriteFrame(this.iconSprite, this.drawX, this.drawY, 82 + (this.objState[this.loopIndex] >> 1));
              break;
            case 22:
              this.actorDir = this.objParam[this.loopIndex] + 88;
              drawSpriteFrame(this.iconSprite, this.drawX, this.drawY, this.actorDir);
              break;
            case 18:
              // The counter is a byte and wraps from 127 to -128. The later shift and &3 still
              // give 0-3, so the frame stays within 6-9.
              this.objParam[this.loopIndex] = (byte) (this.objParam[this.loopIndex] + 1);
              this.actorDir = this.objParam[this.loopIndex] >> 1;
              this.actorDir &= 0x3;
              this.actorDir += 6;
              drawSpriteFrame(this.iconSprite, this.drawX, this.drawY, this.actorDir);
              break;
          } 
        } 
      } 
      this.loopIndex++;
    } 
    this.playerFrame = 14;
    this.overlayFrame = -1;
    this.playerOffsetY = 0;
    switch (this.eventType) {
      case 1:
        if (this.crashFlag == 1) {
          this.playerFrame = 43;
          break;
        }
        if (this.doorY < -13) {
          this.playerFrame = 16;
          break;
        }
        if (this.doorY > 3) {
          this.playerFrame = 18;
          break;
        }
        this.playerOffsetY = -2;
        // With doorY between -13 and 3, this picks frame 20, 22 or 24. Odd frames are the facing
        // variants added at line 614.
        this.playerFrame = 20 + ((this.doorY - -13) % 3 << 1);
        if (this.bonus != 0 && this.doorY < 0)
          this.overlayFrame = 30 + (this.doorY - -13) % 4; 
        break;
      case 2:
        this.playerFrame = 20 + (this.countdown % 3 << 1);
        break;
      case 3:
        this.playerFrame = 37;
        if (this.bonusCount == 0)
          this.playerOffsetY = 4; 
        break;
      case 5:
        this.playerFrame = 49;
        break;
      case 6:
        // The player rides along with the carried object's current x plus a fixed offset.
        this.playerX = this.objX[this.carriedIndex] + this.objAnim[this.carriedIndex] + this.carriedOffset;
        break;
      case 4:
        this.playerFrame = 37;
        if (this.bonusCount == 0)
          this.playerOffsetY = 4; 
        break;
    } 
    if (this.facing > 0)
      this.playerFrame++; 
    // While delayTimer is running, the player is drawn only on even frames, so it blinks.
    if (this.delayTimer == 0 || (this.frameCount & 0x1) == 0) {
      drawFrameCentered(this.bgImages, this.playerX, this.playerY - this.cameraY2 + this.playerOffsetY + 1, this.playerFrame);
      if (this.overlayFrame >= 0)
        if (this.facing > 0) {
          drawFrameCentered(this.bgImages, this.playerX, this.playerY - this.cameraY2, this.overlayFrame + 98 - 30);
        } else {
          drawFrameCentered(this.bgImages, this.playerX, this.playerY - this.cameraY2, this.overlayFrame);
        }  
    } 
    if (this.glyphY >= 0)
      drawFrameScaled(this.bgImages, this.glyphH, this.glyphIndex, this.glyphY); 
    if (this.glyphW >= 0)
      drawFrameScaled(this.bgImages, this.glyphCount, this.actorX, this.glyphW);
    this.screenWidth = getWidth();
    this.overlayGraphics.translate(-offsetX, 0);
    if (this.messageTimer > 0) {
      this.messageTimer--;
      if ((this.frameCount & 0x2) == 0) {
        this.textY = 48;
        drawTextLine(this.message);
      } 
    } 
    if (this.bossPhase2 != -1) {
      this.overlayGraphics.setClip(0, 0, this.screenWidth, this.screenHeight);
      this.overlayGraphics.setColor(0, 0, 100);
      this.overlayGraphics.fillRect(this.screenWidth - 112 >> 1, this.screenHeight - 7, 112, 6);
      this.overlayGraphics.setColor(255, 0, 0);
      // fuelLevel is on a 0-256 scale of the 110-pixel bar. For example, 128 fills 55 pixels.
      this.overlayGraphics.fillRect(this.screenWidth - 110 >> 1, this.screenHeight - 6, 110 * this.fuelLevel >> 8, 4);
    } 
    drawIcon(this.iconSprite, 2, 2, 34);
    drawHudText(23, 2, (new StringBuffer()).append("").append(this.coins).toString(), 0);
    if (this.bestTimes[5] == 0 || (this.frameCount & 0x2) == 0)
      drawIcon(this.bgImages, 2, 22, 35); 
    drawHudText(31, 25, (new StringBuffer()).append("").append(this.bonusCount2).toString(), 0);
    // This shows one combo digit, "e", and two damage digits. For example, combo 3 and damage 7
    // gives "3e07".
    drawHudText(2, 2, (new StringBuffer()).append("").append(this.comboCount % 10).append("e").append(this.damageTaken / 10).append(this.damageTaken % 10).toString(), 2);
    drawHudText(2, 26, (new StringBuffer()).append("").append(this.score).toString(), 2);
    this.overlayGraphics.setClip(0, 0, this.screenWidth, this.screenHeight);
    this.actorRows = this.screenWidth - 6;
    this.actorCols = 60;
    this.actorTiles = 160;
    // The filled part of the progress bar is 160*cameraY2/cameraY. When cameraY2 is half of
    // cameraY, it fills 80 pixels.
    this.actorKeys = this.actorTiles * this.cameraY2 / this.cameraY;
    this.overlayGraphics.setColor(0, 0, 0);
    this.overlayGraphics.fillRect(this.actorRows - 1, this.actorCols - 1, 4, this.actorTiles + 2);
    this.overlayGraphics.setColor(255, 255, 0);
    this.overlayGraphics.fillRect(this.actorRows, this.actorCols, 2, this.actorTiles);
    this.overlayGraphics.setColor(255, 0, 0);
    this.overlayGraphics.fillRect(this.actorRows, this.actorCols, 2, this.actorKeys);
    drawIcon(this.iconSprite, this.actorRows - 9, this.actorCols + this.actorKeys - 5, 36);
    if (this.debugMode != 0) {
      this.charsDrawn = 0;
      this.charLimit = 9999;
      drawTextBlock(0, this.screenHeight - 20, (new StringBuffer()).append("").append(this.cameraY2).toString(), 1);
    } 
    if (this.listVisible != 0 && this.screenMode == 1) {
      this.overlayGraphics.setClip(0, 0, this.screenWidth, this.screenHeight);
      if (this.introPlayed == 0)
        this.bonusReserve = 4; 
      if (this.introPlayed == 1)
        this.bonusReserve = 8; 
      this.textY = 40;
      this.barHeight = 0;
      if (this.introPlayed == 0)
        this.barHeight = 118; 
      if (this.introPlayed == 1)
        this.barHeight = 202; 
      drawDialogFrame(this.barHeight);
      if (this.bonusEnergy > 0)
        drawRegion(this.arrowSprite, this.screenWidth - 10 >> 1, this.textY + 24, 9, 5, 0, 0); 
      if (this.bonusEnergy + this.bonusReserve <= this.lineCount)
        drawRegion(this.arrowSprite, this.screenWidth - 10 >> 1, this.textY + this.barHeight + 19, 9, 5, 0, 4); 
      drawTitleLine(strings[5]);
      advanceLine();
      this.charsDrawn = 0;
      this.charLimit = 9999;
      this.loopIndex = 0;
      while (this.loopIndex < this.bonusReserve) {
        // The visible window reads from bonusEnergy to bonusEnergy+bonusReserve-1, which must stay
        // below the 50 menuItems.
        drawTextBlock(0, this.textY, this.menuItems[this.loopIndex + this.bonusEnergy], 1);
        this.textY += 20;
        this.loopIndex++;
      } 
    } 
    // The results text is drawn over the finished scene for this event.
    if (this.eventType == 6 && this.hitBoxY == 2)
      drawResults(); 
  }

  private void drawRoadSegment(int fromX, int fromY, int toX, int toY, int variant) {
    // The start is offset by accumX and the end by twice that, so the segment also tilts as accumX
    // changes.
    fromY += this.accumX;
    toY += this.accumX << 1;
    int startX = fromX * this.screenWidth >> 7;
    int startY = fromY * this.screenHeight >> 7;
    int endX = toX * this.screenWidth >> 7;
    int endY = toY * this.screenHeight >> 7;
    int deltaX = endX - startX;
    int deltaY = endY - startY;
    // The step is in 8.8 fixed point, one seventh of the span. For example, deltaX 70 gives 2560,
    // and step 3 lands 30 pixels along.
    int stepX = (deltaX << 8) / 7;
    int stepY = (deltaY << 8) / 7;
    // The markers cover steps 0-6. The end point itself gets the character icon below instead.
    for (int step = 0; step < 7; step++)
      drawMarker(startX + (stepX * step >> 8), startY + (stepY * step >> 8)); 
    if (this.characterIndex == 0)
      drawIcon(this.iconSprite, endX - 24, endY - 12, 120); 
    if (this.characterIndex == 1)
      drawIcon(this.iconSprite, endX - 12, endY - 12, 119); 
    if (this.characterIndex == 2)
      drawIcon(this.iconSprite, endX - 12, endY - 12, 121); 
    if (this.characterIndex == 3)
      drawIcon(this.iconSprite, endX - 24, endY - 12, 122); 
    if (this.characterIndex == 4)
      drawIcon(this.iconSprite, endX - 12, endY - 12, 127); 
    if (this.characterIndex == 5) {
      if (variant == 0) {
        drawIcon(this.iconSprite, endX - 12, endY - 12, 123);
      } else {
        drawIcon(this.iconSprite, endX - 12, endY - 12, 125);
      } 
    } else if (this.characterIndex == 6) {
      if (variant == 0) {
        drawIcon(this.iconSprite, endX - 12, endY - 12, 126);
      } else {
        drawIcon(this.iconSprite, endX - 12, endY - 12, 125);
      } 
    } 
  }

  private void drawMarker(int x, int y) {
    drawIcon(this.iconSprite, x - 5, y - 5, 118);
  }

  private void drawSpinner(int index, int x, int y, int offsetY) {
    int stateIndex = index + 1;
    int bounce = 0;
    // The state is taken from the next object, or from the one after it when the next object's
    // type is not 0.
    if (this.objType[stateIndex] != 0)
      stateIndex++; 
    if (this.objState[stateIndex] > 0)
      bounce = 4; 
    x += 4;
    y += 8;
    drawFrameCentered(this.bgImages, x, y + bounce, 42);
    int angle = this.objAnim[index] & 0xF;
    byte worldX = this.objX[index];
    int worldY = offsetY + this.objY[index] + bounce - this.cameraY2;
    int pivotX = worldX * this.screenWidth >> 7;
    int pivotY = worldY * this.screenHeight >> 7;
    pivotX += 7;
    pivotY -= 6;
    // The hand is 17 pixels long. For example, angle 4 gives 17*256>>8 = 17 across and 0 up.
    int handX = 17 * this.sineTable[angle] >> 8;
    int handY = 17 * this.sineTable[angle + 4] >> 8;
    this.overlayGraphics.setClip(0, 0, this.screenWidth, this.screenHeight);
    this.overlayGraphics.setColor(132, 132, 132);
    // Two grey lines one pixel off are drawn first, so the lighter line on top reads as a thicker,
    // shaded hand.
    this.overlayGraphics.drawLine(pivotX + 1, pivotY, pivotX + 1 + handX, pivotY - handY);
    this.overlayGraphics.drawLine(pivotX, pivotY + 1, pivotX + handX, pivotY + 1 - handY);
    this.overlayGraphics.setColor(214, 214, 214);
    this.overlayGraphics.drawLine(pivotX, pivotY, pivotX + handX, pivotY - handY);
    int frame = 40;
    if (this.objAnim[index] > 15 && (this.frameCount & 0x4) == 0)
      frame = 41; 
    drawIcon(this.bgImages, pivotX + handX - 4, pivotY - handY - 5, frame);
  }

  private void drawCloudBand(int x, int y) {
    int phase = this.fadeLevel & 0xFF;
    // This folds the 0-255 cycle into a triangle that rises 0-127 and falls back.
    if (phase > 127)
      phase = 255 - phase; 
    int srcY = 76;
    if (this.daylight == 0)
      srcY += 28; 
    x = x * this.screenWidth >> 7;
    y = y * this.screenHeight >> 7;
    y -= 28;
    if ((phase = 50 * phase >> 7) == 50) {
      drawRegion(this.bgImages, x - 25, y, 50, 28, 90, srcY);
    } else {
      if (phase == 0)
        phase = 1; 
      // The narrowed band stays centred on x.
      x -= phase >> 1;
      int step = 127 * 50;
      // This is the source step per column in 1/128 pixel. For example, phase 25 gives 254, so
      // about every second source column is used.
      step /= phase;
      int srcOffset = 0;
      // Squeezes the 50 pixel wide image into the current width one column at a time.
      for (byte column = 0; column < phase; srcOffset += step, column++) {
        drawRegion(this.bgImages, x, y, 1, 28, 90 + (srcOffset >> 7), srcY);
        x++;
      } 
    } 
  }

  private void drawSpriteFrame(Sprite sprite, int x, int y, int frame) {
    // Logical coordinates span 0-127 and are scaled to the screen. For example, x 64 on a 240-wide
    // area gives 120.
    x = x * this.screenWidth >> 7;
    y = y * this.screenHeight >> 7;
    // frameRects holds four ints per frame, so frame 3 reads entries 12-15. They are passed in
    // drawRegion's argument order after x and y.
    frame <<= 2;
    drawRegion(sprite, x, y, this.frameRects[frame], this.frameRects[frame + 1], this.frameRects[frame + 2], this.frameRects[frame + 3]);
  }
}
