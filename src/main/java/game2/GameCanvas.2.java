package game2;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import unnamed.Launcher;

public final class GameCanvas extends BaseCanvas
{
  public static GameCanvas instance;
  public Graphics graphics;
  public Sprite buffer = new Sprite();
  public Graphics graphics2;
  public int password_1 = 0;
  public int password_0 = 0;
  public int downKey = 0;
  public int fireKey = 0;
  public int delay = 0;
  public int combo = 0;
  public int dirtyFlag = 0;
  public int backPressed = 0;
  public int timeout = 0;
  public int hitX = 0;
  public int chargeKey = 0;
  public int fire = 0;
  public int immune = 0;
  public int menuState = 0;
  public int nextState = 3;
  public int phase = 1;
  public int timer;
  public int keyMode = 1;
  public int brightness = 0;
  public byte[] saveData = new byte[220];
  public int flagX = 0;
  private Sprite logoSprite = null;
  private Sprite fontImage = null;
  private Sprite backgroundImage = null;
  private Sprite logoImage = new Sprite(196618);
  private Sprite itemImage = null;
  private Sprite enemyImage = null;
  public int slot;
  private Sprite[] sprites6 = new Sprite[6];
  private Sprite[] levelImages = new Sprite[27];
  private Sprite[] effectImages = new Sprite[6];
  private Sprite[] sprites6C = new Sprite[6];
  private Sprite[] iconImages = new Sprite[6];
  private Sprite curSpriteA;
  private Sprite curSpriteB;
  private Sprite curSpriteC;
  private Sprite curBlockA;
  private Sprite curBlockB;
  private Sprite curBlockC;
  private Sprite carSprite;
  private int screenWidth;
  private int screenHeight;
  public int frameCount;
  private Sprite arrowSprite;
  public int cameraX;
  public int cameraY;
  public int counter;
  public int codeIndexA = 0;
  public int codeIndexB = 0;
  public int damageTaken;
  public int bonusPoints;
  public int submenu;
  public int lastSubmenu;
  public boolean firstFrame = true;
  public int pageCount;
  public int menuCount;
  public int cursorY;
  public int returnFlag;
  public int levelSelect;
  public int levelSelect2;
  public Graphics overlayGraphics;
  public int frameCounter = 0;
  public int rollCount;
  public int idleTimes;
  public int holdCounter = 0;
  public int nitroWidth;
  public int hitBoxY;
  public int hitBoxW;
  public int playerX;
  public int playerY;
  public int dirSign;
  public int facing;
  public int eventType;
  public int modeTimer = 0;
  public int crashHp;
  public int bonus;
  public int bonusCount;
  public int crashFlag;
  public int doorY;
  public int cameraY2;
  public int cameraBase;
  public int countdown;
  public int coins;
  public int bonusCount2;
  public String demoMode = Launcher.getAppProperty(GameMidlet.instance, "ms-demoMode");
  public int swapFlag = 0;
  public int[] frameIndices;
  public int levelIndex = 1;
  public int cursorOffsetY = 0;
  public int cursorOffsetX = 0;
  public int drawCountA = 0;
  public int drawCountB = 0;
  public int[] indexMap = { 21, 9, 11, 10, 12, 14, 13, 7, 190, 192, 191 };
  public int barX;
  public int[] charOffsets = new int[55];
  public int charsDrawn;
  public int charLimit;
  public int locked;
  public int blinkPhase = 0;
  public int bubbleX;
  public int barHeight;
  public int barRemainder = 0;
  public int actorHp;
  public int charBuffer2;
  public static String[] strings;

  public final void paint(Graphics graphics)
  {
	  this.graphics = graphics;
	  this.overlayGraphics = this.graphics2;
	  // blinkPhase counts down and wraps within 0..255.
	  this.blinkPhase -= 1;
	  this.blinkPhase &= 255;

	  // update pass: switch state if requested, then run the state's logic
	  this.actorHp = 0;
	  // The loop runs exactly once per paint; actorHp is only a pass counter here and is zeroed
	  // every frame.
	  while (this.actorHp < 1)
	  {
	    // A new nextState takes effect at the start of the next paint's update. Entering a state
	    // always runs resetFlags, then sets phase to 1 and timer to 10.
	    if (this.menuState != this.nextState)
	    {
	      resetFlags();
	      this.menuState = this.nextState;
	      this.phase = 1;
	      this.timer = 10;
	      switch (this.menuState)
	      {
	      case 24: 
	      case 14: 
	      case 9: 
	      case 6: 
	      case 1: 
	        // hitBoxW indexes the six-slot sprite arrays, so it must be 0..5. The three images
	        // load once and stay cached. Their ids are 131072 + 3*hitBoxW plus 0, 1 or 2, so
	        // hitBoxW 2 loads 131078..131080.
	        this.carSprite = this.sprites6[this.hitBoxW];
	        if (this.effectImages[this.hitBoxW] == null) {
	          this.effectImages[this.hitBoxW] = new Sprite(131073 + 3 * this.hitBoxW);
	        }
	        if (this.sprites6C[this.hitBoxW] == null) {
	          this.sprites6C[this.hitBoxW] = new Sprite(131074 + 3 * this.hitBoxW);
	        }
	        if (this.iconImages[this.hitBoxW] == null) {
	          this.iconImages[this.hitBoxW] = new Sprite(131072 + 3 * this.hitBoxW);
	        }
	        this.curSpriteA = this.effectImages[this.hitBoxW];
	        this.curSpriteB = this.sprites6C[this.hitBoxW];
	        this.curSpriteC = this.iconImages[this.hitBoxW];
	        break;
	      case 22: 
	      case 20: 
	        // Each level has five ints in frameIndices starting at levelIndex*5, and only the
	        // first three are used here. The first is loaded with no zero check. A zero in the
	        // second or third skips loading, and that block takes levelImages[0]. Entry n maps to
	        // image id 65536 + n - 1 and must be below 27.
	        int i = this.levelIndex * 5;
	        if (this.levelImages[this.frameIndices[i]] == null) {
	          this.levelImages[this.frameIndices[i]] = new Sprite(65536 + (this.frameIndices[i] - 1));
	        }
	        if ((this.levelImages[this.frameIndices[(i + 1)]] == null) && (this.frameIndices[(i + 1)] != 0)) {
	          this.levelImages[this.frameIndices[(i + 1)]] = new Sprite(65536 + (this.frameIndices[(i + 1)] - 1));
	        }
	        if ((this.levelImages[this.frameIndices[(i + 2)]] == null) && (this.frameIndices[(i + 2)] != 0)) {
	          this.levelImages[this.frameIndices[(i + 2)]] = new Sprite(65536 + (this.frameIndices[(i + 2)] - 1));
	        }
	        this.curBlockA = this.levelImages[this.frameIndices[i]];
	        this.curBlockB = this.levelImages[this.frameIndices[(i + 1)]];
	        this.curBlockC = this.levelImages[this.frameIndices[(i + 2)]];
	      }
	    }
	    if (this.menuState == 1) {
	      updateObjects();
	    }
	    if (this.menuState == 2) {
	      updateMainMenu();
	    }
	    if (this.menuState == 3) {
	      handleLanguageMenu();
	    }
	    if (this.menuState == 4) {
	      handleKeyNavigation();
	    }
	    if (this.menuState == 5) {
	      handleLevelGrid();
	    }
	    if (this.menuState == 9) {
	      handleIntro();
	    }
	    if (this.menuState == 6) {
	      updateMenu();
	    }
	    if (this.menuState == 7) {
	      handleReturnToMenu();
	    }
	    if (this.menuState == 8) {
	      handleOptionsMenu();
	    }
	    if (this.menuState == 10) {
	      initStep();
	    }
	    if (this.menuState == 11) {
	      loadMapStep();
	    }
	    if (this.menuState == 12) {
	      updateIntro();
	    }
	    if (this.menuState == 13) {
	      handleSettingsMenu();
	    }
	    if (this.menuState == 14) {
	      updateLevelEnd();
	    }
	    if (this.menuState == 15) {
	      handleMainMenu();
	    }
	    if (this.menuState == 16) {
	      handleTimerTick();
	    }
	    if (this.menuState == 17) {
	      handleModeMenu();
	    }
	    if (this.menuState == 19) {
	      loadSpritesStep();
	    }
	    if (this.menuState == 20) {
	      updateConfirm();
	    }
	    if (this.menuState == 21) {
	      handleHelpScreen();
	    }
	    if (this.menuState == 22) {
	      updateLevelText();
	    }
	    if (this.menuState == 24) {
	      updateLevelSelect();
	    }
	    if (this.menuState == 26) {
	      handleUpsellMenu();
	    }
	    if (this.menuState == 27) {
	      handleDemoUpsell();
	    }
	    if (this.menuState == 28) {
	      handleUrlMenu();
	    }
	    if (this.menuState == 29) {
	      loadBrandImage();
	    }
	    if (this.menuState == 31) {
	      handleStartGame();
	    }
	    if (this.menuState == 32) {
	      handleDemoLink();
	    }
	    if (this.menuState == 33) {
	      handleLanguageChoice();
	    }
	    this.actorHp += 1;
	  }
	  // draw pass for the current state
	  this.drawCountA = this.cursorOffsetY;
	  // The text routines add drawCountA to x and drawCountB to y. drawCountA takes cursorOffsetY
	  // and drawCountB takes cursorOffsetX, so the state's drawing slides by these offsets.
	  this.drawCountB = this.cursorOffsetX;
	  if (this.menuState == 1) {
	    drawScene();
	  }
	  if (this.menuState == 2) {
	    buildMainMenu();
	  }
	  if (this.menuState == 3) {
	    buildLanguageMenu();
	  }
	  if (this.menuState == 5) {
	    drawGrid();
	  }
	  if (this.menuState == 4) {
	    buildActivationMenu();
	  }
	  if (this.menuState == 9) {
	    drawResultSummary();
	  }
	  if (this.menuState == 6) {
	    drawStartMenu();
	  }
	  if (this.menuState == 7) {
	    buildHelpMenu();
	  }
	  if (this.menuState == 8) {
	    buildSettingsMenu();
	  }
	  if (this.menuState == 10) {
	    drawOverlayC();
	  }
	  if (this.menuState == 11) {
	    drawOverlayA();
	  }
	  if (this.menuState == 12) {
	    drawLogoScreen();
	  }
	  if (this.menuState == 13) {
	    buildPurchaseMenu();
	  }
	  if (this.menuState == 14) {
	    drawGameOver();
	  }
	  if (this.menuState == 15) {
	    buildOptionsMenu();
	  }
	  if (this.menuState == 16) {
	    buildListMenu();
	  }
	  if (this.menuState == 17) {
	    buildConfirmMenu();
	  }
	  if (this.menuState == 19) {
	    drawOverlayB();
	  }
	  if (this.menuState == 20) {
	    buildCreditsMenu();
	  }
	  if (this.menuState == 21) {
	    buildHelpScreen();
	  }
	  if (this.menuState == 22) {
	    drawPlayfield();
	  }
	  if (this.menuState == 24) {
	    drawResultScreen();
	  }
	  if (this.menuState == 26) {
	    buildDemoMenu();
	  }
	  if (this.menuState == 27) {
	    buildListMenu();
	  }
	  if (this.menuState == 28) {
	    drawLogo();
	  }
	  if (this.menuState == 29) {
	    drawPauseScreen();
	  }
	  if (this.menuState == 31) {
	    drawConfirmScreen();
	  }
	  if (this.menuState == 32) {
	    drawBackdrop();
	  }
	  if (this.menuState == 33) {
	    buildListMenu();
	  }
	  // Offsets shrink to two thirds each frame and truncate to 0, e.g. 30, 20, 13, 8, 5, 3, 2, 1,
	  // 0.
	  this.cursorOffsetY = (this.cursorOffsetY * 2 / 3);
	  this.cursorOffsetX = (this.cursorOffsetX * 2 / 3);
	  // These are zeroed before the soft-key labels so the labels stay fixed while content slides.
	  this.drawCountA = 0;
	  this.drawCountB = 0;
	  int j = this.levelSelect;
	  int k = this.levelSelect2;
	  // j is the left soft key and k the right; swapFlag exchanges the sides.
	  if (this.swapFlag != 0)
	  {
	    j = this.levelSelect2;
	    k = this.levelSelect;
	  }
	  // Values 7..10 are text labels through indexMap (eleven entries). Values 1..6 pick a 26x22
	  // icon from cells 28 pixels apart, and 0 draws nothing.
	  if (j > 6) {
	    drawText(1, this.screenHeight - 14 - 2, strings[this.indexMap[j]], 0);
	  } else if (j > 0) {
	    drawClipped(this.arrowSprite, 1, this.screenHeight - 22 - 1, 26, 22, 28 * (j - 1), 136);
	  }
	  if (k > 6) {
	    drawText(0, this.screenHeight - 14 - 2, strings[this.indexMap[k]], 2);
	  } else if (k > 0) {
	    drawClipped(this.arrowSprite, this.screenWidth - 26 - 1, this.screenHeight - 22 - 1, 26, 22, 28 * (k - 1), 136);
	  }
	  // The clip is reset to the full screen before the buffer is copied out; anchor 20 is
	  // TOP|LEFT.
	  this.graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
	  this.buffer.draw(this.graphics, 0, 0, 20);
	  // firstFrame is true only during the first paint.
	  this.firstFrame = false;
	}

  /**
   * repaint followed by serviceRepaints blocks until the pending paint has run, so callers get a
   * finished frame. instance must already be set.
   */
  public static void flushFrame() {
    ((Canvas)instance).repaint();
    ((Canvas)instance).serviceRepaints();
  }

  private void drawText(int x, int y, String text, int align) {
    // The width pass counts 14 for every char below 'f', 2 less for 'I' and '!', and 8 less for a
    // space (net 6). Chars 'f' and above add nothing. Align 0 draws at x; 1 and 3 centre with x as
    // an offset; 2 right-aligns with x as the margin from the right edge; 4 centres on x. For "AB"
    // on a 176-wide screen with align 1 and x 0, the width is 28 and the start is 74.
    int j = text.length();
    char[] arrayOfChar = text.toCharArray();

    int i = 0;

    int c2;
    for (int k = 0; k < j; k++) {
      if (arrayOfChar[k] < 'f')
        i += 14;
      if (arrayOfChar[k] == 'I')
        i -= 2;
      if (arrayOfChar[k] == '!')
        i -= 2;
      if (arrayOfChar[k] == ' ')
        i -= 8;
    }
    if (align == 1)
      x += (this.screenWidth - i >> 1);
    if (align == 2)
      x = this.screenWidth - 1 - x - i;
    if (align == 3) {
      x = (this.screenWidth - i >> 1) + x;
    }
    if (align == 4)
      x -= (i >> 1);
    x += this.drawCountA;
    y += this.drawCountB;
    // barX keeps the aligned start so drawOptionLine can place its icon.
    this.barX = x;
    // Only the first newline splits the text. Both halves are centred at cameraY and cameraY+24,
    // ignoring x, y and align, and further newlines are handled by the recursive call on the
    // second half. cameraY ends one line lower.
    for (int k = 0; k < j; k++)
      if (arrayOfChar[k] == '\n') {
        String str1 = "";
        String str2 = "";
        for (int m = 0; m < k; m++)
          str1 = new StringBuffer().append(str1).append(arrayOfChar[m]).toString();
        for (int m = k + 1; m < j; m++)
          str2 = new StringBuffer().append(str2).append(arrayOfChar[m]).toString();
        drawText(0, this.cameraY, str1, 1);
        this.cameraY += 24;
        drawText(0, this.cameraY, str2, 1);
        return;
      }
	
    for (int k = 0; k < j; k++) {
      if ((c2 = arrayOfChar[k]) > ' ') { 
    	  // The glyph index is code - 13, minus 5 more when above 49, then minus 28. A result of
    	  // 28 or more moves to the second row, 14 pixels down. For example, 'A' (65) goes 52, 47,
    	  // 19 and '0' (48) goes 35, 7. frameCounter shifts to another row block.
    	  if (c2 < 'f') {           
    		  c2 += '\001';
    		  c2 -= '\016';
    		  if (c2 > '1') {
    		        c2 -= '\005';
    		      }
    		      int m = this.frameCounter;
    		      c2 -= 28;
    		      if (c2 >= 28) {
    		        c2 -= 28;
    		        m += 14;
    		      }
    		      this.overlayGraphics.setClip(x, y, 14, 14);
    		      this.arrowSprite.draw(this.overlayGraphics, x - c2 * 14, y - m, 20);
    	  } else {
    		  // 'f'..'k' are marks placed on the preceding glyph
    		  if (c2 != 'k') {
    		    // Marks back up one cell to sit over the previous glyph, and the shared step below
    		    // restores x. 'k' neither backs up nor advances.
    		    x -= 14;
    		  }
    		  if (c2 == 'f') {
    		    drawClipped(this.arrowSprite, x + 2, y - 6, 11, 6, 376, 118 + this.frameCounter);
    		  }
    		  if (c2 == 'g') {
    		    drawClipped(this.arrowSprite, x + 4, y - 3, 9, 4, 376, 124 + this.frameCounter);
    		  }
    		  if (c2 == 'h') {
    		    drawClipped(this.arrowSprite, x + 4, y - 6, 8, 6, 376, 128 + this.frameCounter);
    		  }
    		  if (c2 == 'i') {
    		    drawClipped(this.arrowSprite, x + 4, y - 6, 7, 7, 376, 134 + this.frameCounter);
    		  }
    		  if (c2 == 'j') {
    		    drawClipped(this.arrowSprite, x + 4, y - 6, 7, 7, 376, 141 + this.frameCounter);
    		  }
    		  if (c2 == 'k') {
    		    drawClipped(this.arrowSprite, x + 5, y + 13, 6, 8, 376, 148 + this.frameCounter);
    		  }
    	  }
      }
      
      // A space nets 6 pixels, matching the width pass.
      if (c2 == ' ') {
        x -= 8;
      }

      if (c2 != 'k') {
        x += 14;
      }

      if (arrayOfChar[k] == 'I')
        x -= 2;
    }
  }

  private int textWidth(String text)
  {
    // Widths are stored at half the drawn size, so width+1 per glyph is summed and then doubled. A
    // char below ' ' would index before the table.
    int j = text.length();
    char[] arrayOfChar = text.toCharArray();

    int i = 0;
    for (int k = 0; k < j; k++) {
      char c2;
      if ((c2 = arrayOfChar[k]) >= 'f')
        continue;
      if (c2 >= 'A')
        c2 = (char)(c2 - '\005');
      i += glyphWidths[(c2 - ' ')];

      i++;
    }

    return i << 1;
  }

  private void drawStyledText(int x, int y, String text, int align) {
    int k = 0;
    int j = text.length();
    char[] arrayOfChar = text.toCharArray();

    int length = 0;
    for (int m = 0; m < j; m++) {
      char c3;
      if ((c3 = arrayOfChar[m]) >= 'f')
        continue;
      if (c3 >= 'A')
        c3 = (char)(c3 - '\005');
      length += glyphWidths[(c3 - ' ')];

      length++;
    }

    // A trailing space is dropped from the aligned width, but only when the text is longer than
    // one char.
    if ((j > 1) && (arrayOfChar[(j - 1)] == ' ')) {
      length -= glyphWidths[0];
    }

    length <<= 1;

    if (align == 1)
      x += (this.screenWidth - length >> 1);
    if (align == 2)
      x = this.screenWidth - 1 - x - length;
    if (align == 3)
      x = (this.screenWidth - length >> 1) + x;
    if (align == 4) {
      x -= (length >> 1);
    }
    x += this.drawCountA;
    y += this.drawCountB;

    for (int m = 0; m < j; m++) {
      char c2;
      if ((c2 = arrayOfChar[m]) < 'f') {
        // charsDrawn carries across calls, so charLimit caps all glyphs drawn since its last
        // reset. On reaching the cap this sets locked and returns mid-string. Marks are not
        // counted.
        if (this.charsDrawn >= this.charLimit) {
          this.locked = 1;
          return;
        }
        if (c2 >= 'A') {
          c2 = (char)(c2 - '\005');
        }
        k = glyphWidths[(c2 - ' ')] << 1;
        if (c2 > ' ') {
          // shadow first, then the glyph itself
          this.overlayGraphics.setClip(x + 2, y + 2, k, 16);
          // charOffsets is indexed from '*' and is also halved. The shadow comes from row 159
          // offset by 2,2, and the glyph from row 30.
          this.arrowSprite.draw(this.overlayGraphics, x + 2 - (this.charOffsets[(c2 - '*')] << 1), y + 2 - 159, 20);

          this.overlayGraphics.setClip(x, y, k, 16);
          this.arrowSprite.draw(this.overlayGraphics, x - (this.charOffsets[(c2 - '*')] << 1), y - 30, 20);
        }

        k += 2;
        this.charsDrawn += 1;
      } else {
        if (c2 != 'k') {
          // A mark steps back by k, the previous glyph's advance (width plus 2). A mark first in
          // the string steps back 0.
          x -= k;
        }
        if (c2 == 'f') {
          drawClipped(this.arrowSprite, x + 2, y - 4 + 2, 9, 4, 390, 125);
          drawClipped(this.arrowSprite, x, y - 4, 9, 4, 406, 0);
        }
        if (c2 == 'g') {
          drawClipped(this.arrowSprite, x + 1 + 2, y - 2 + 2, 6, 2, 390, 130);
          drawClipped(this.arrowSprite, x + 1, y - 2, 6, 2, 406, 5);
        }
        if (c2 == 'h') {
          drawClipped(this.arrowSprite, x + 2, y - 4 + 2, 6, 4, 390, 133);
          drawClipped(this.arrowSprite, x, y - 4, 6, 4, 406, 8);
        }
        if (c2 == 'i') {
          drawClipped(this.arrowSprite, x + 2, y - 5 + 2, 5, 5, 390, 138);
          drawClipped(this.arrowSprite, x, y - 5, 5, 5, 406, 13);
        }
        if (c2 == 'j') {
          drawClipped(this.arrowSprite, x + 2, y - 5 + 2, 5, 5, 390, 144);
          drawClipped(this.arrowSprite, x, y - 5, 5, 5, 406, 19);
        }
        if (c2 == 'k') {
          drawClipped(this.arrowSprite, x + 2 + 2, y + 14 + 2, 4, 6, 390, 150);
          drawClipped(this.arrowSprite, x + 2, y + 14, 4, 6, 406, 25);
        }
      }
      if (c2 != 'k') {
        x += k;
      }
    }
  }

  private void drawCenteredText(int y, String text)
  {
    int k = 0;
    int j = text.length();
    char[] arrayOfChar = text.toCharArray();

    int length = 0;
    for (int m = 0; m < j; m++) {
      char c3;
      if ((c3 = arrayOfChar[m]) >= 'f')
        continue;
      if (c3 >= '_')
        c3 = (char)(c3 - '\004');
      if (c3 >= 'A')
        c3 = (char)(c3 - '\007');
      if (c3 >= '0')
        c3 = (char)(c3 - '\004');
      if (c3 >= '+')
        c3 = (char)(c3 - '\n');
      length += BaseCanvas.largeGlyphWidths[(c3 - ' ')];
      length++;
    }

    // Drawing starts centred, and counter is left at the end position. drawCountA/B are not
    // applied here.
    this.counter = this.screenWidth - length >> 1;
    for (int m = 0; m < j; m++) {
      char c2;
      // '.' draws its own 7x7 piece at the baseline and leaves k unchanged, so the cursor moves by
      // the previous glyph's advance.
      if ((c2 = arrayOfChar[m]) == '.') {
        drawClipped(this.arrowSprite, this.counter, y + 22 - 7, 7, 7, 242, 85);
      } else if (c2 < 'f') {
        // Glyphs below 'N' come from row 48, and 'N' and above from row 70; both rows are 22 high.
        int i = 48;
        if (c2 >= 'N') {
          i = 70;
        }
        if (c2 >= '_') {
          c2 = (char)(c2 - '\004');
        }
        if (c2 >= 'A') {
          c2 = (char)(c2 - '\007');
        }
        if (c2 >= '0') {
          c2 = (char)(c2 - '\004');
        }
        if (c2 >= '+') {
          c2 = (char)(c2 - '\n');
        }
        k = BaseCanvas.largeGlyphWidths[(c2 - ' ')];
        if (c2 > ' ') {
          this.overlayGraphics.setClip(this.counter, y, k, 22);
          this.arrowSprite.draw(this.overlayGraphics, this.counter - BaseCanvas.largeGlyphOffsets[(c2 - '!')], y - i, 20);
        }
        k++;
      } else {
        if (c2 != 'k') {
          this.counter -= k;
        }
        if (c2 == 'f') {
          drawClipped(this.arrowSprite, this.counter, y - 7, 17, 8, 359, 103);
        }
        if (c2 == 'g') {
          drawClipped(this.arrowSprite, this.counter, y - 7, 14, 6, 359, 111);
        }
        if (c2 == 'h') {
          drawClipped(this.arrowSprite, this.counter + 1, y - 7, 13, 8, 359, 117);
        }
        if (c2 == 'i') {
          drawClipped(this.arrowSprite, this.counter + 2, y - 7, 10, 10, 359, 125);
        }

        if (c2 == 'j') {
          drawClipped(this.arrowSprite, this.counter + 3, y - 7, 10, 10, 359, 135);
        }
        if (c2 == 'k') {
          drawClipped(this.arrowSprite, this.counter + 4, y + 19, 9, 11, 359, 145);
        }
      }
      if (c2 != 'k') {
        this.counter += k;
      }
    }
  }

  private void drawTextLine(String text) {
    drawCenteredText(this.cameraY, text);
    this.cameraY += 24;
  }

  private void fillBackground(int red, int green, int blue) {
    this.overlayGraphics.setColor(red, green, blue);
    this.overlayGraphics.setClip(0, 0, this.screenWidth, this.screenHeight);
    this.overlayGraphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
  }

  private void drawIntro(int mode) {
    this.frameCount += 1;

    fillBackground(66, 150, 253);

    // Only mode 1 draws the image, and cameraY always ends at 40.
    if (mode == 1) {
      this.enemyImage.draw(this.overlayGraphics, this.screenWidth >> 1, this.screenHeight >> 1, 3);

      this.cameraY = 10;
    }

    this.cameraY = 10;
    this.cameraY += 30;
  }

  private void drawLogoScreen()
  {
    // Until logoSprite is set nothing is drawn and frameCount does not advance.
    if (this.logoSprite == null) {
      return;
    }
    this.frameCount += 1;

    fillBackground(66, 150, 253);

    this.logoSprite.draw(this.overlayGraphics, this.screenWidth >> 1, this.screenHeight >> 1, 3);

    if ((this.saveData[28] == 2) && (this.saveData[29] == 2) && (this.saveData[30] == 2)) {
      this.fontImage.draw(this.overlayGraphics, this.screenWidth >> 1, 15, 3);
    }

    // The prompt blinks on bit 2 of frameCount: shown four frames, hidden four.
    if ((this.frameCount & 0x4) == 0) {
      drawText(3, this.screenHeight * 80 / 100, strings[32], 1);

      drawText(3, this.screenHeight * 80 / 100 + 14, strings[33], 1);
    }

    // The reveal counter is reset with a high limit so the styled text here is not cut short.
    this.frameCounter = 0;
    this.charsDrawn = 0;
    this.charLimit = 9999;

    drawStyledText(2, this.screenHeight - 20, ";ACME", 0);

    if ((this.demoMode.equals("1")) || (this.demoMode.equals("2")))
      drawStyledText(this.screenWidth - (strings[178].length() + 1) * 14 + (strings[178].length() - 2) * 6, 10, strings[178], 0);
  }

  
  private void drawOverlayA()
  {
    if (this.backgroundImage != null) {
      fillBackground(0, 0, 0);

      this.backgroundImage.draw(this.overlayGraphics, this.screenWidth >> 1, this.screenHeight >> 1, 3);

      // The image is drawn once and then dropped, so later frames only redraw the bar over earlier
      // output. drawOverlayC keeps logoImage and redraws it every frame.
      this.backgroundImage = null;
    }

    // Fill width is base - timer/8, so timer 80 gives 65. The bases 40, 75 and 110 differ per
    // loading screen against a 110-pixel track; a negative width draws nothing.
    drawProgressBar(75 - this.timer / 8);
  }

  private void drawOverlayB() {
    if (this.itemImage != null) {
      fillBackground(255, 255, 255);

      this.itemImage.draw(this.overlayGraphics, this.screenWidth >> 1, this.screenHeight >> 1, 3);

      this.itemImage = null;
    }

    drawProgressBar(110 - this.timer / 8);
  }

  private void drawOverlayC() {
    if (this.logoImage != null) {
      fillBackground(255, 255, 255);

      this.logoImage.draw(this.overlayGraphics, this.screenWidth >> 1, this.screenHeight >> 1, 3);
    }

    drawProgressBar(40 - this.timer / 8);
  }

  private void drawProgressBar(int progress) {
    this.overlayGraphics.setClip(0, 0, this.screenWidth, this.screenHeight);

    this.overlayGraphics.setColor(0, 0, 100);
    // This draws a 112x4 frame, then a 110x2 track inside it, then the fill over the track from
    // the same left edge.
    this.overlayGraphics.fillRect((this.screenWidth >> 1) - 55, this.screenHeight - 5, 112, 4);

    this.overlayGraphics.setColor(63, 40, 127);
    this.overlayGraphics.fillRect((this.screenWidth >> 1) - 54, this.screenHeight - 4, 110, 2);

    this.overlayGraphics.setColor(239, 144, 16);
    this.overlayGraphics.fillRect((this.screenWidth >> 1) - 54, this.screenHeight - 4, progress, 2);
  }

  private void drawOptionLine(boolean hasIcon, String text) {
    this.bubbleX = 0;
    if (hasIcon) {
      drawText(this.bubbleX, this.cameraY, text, 1);
      // The icon cycles frames 113..116 on blinkPhase's low two bits and sits left of the text
      // start kept in barX.
      int iconIndex = this.blinkPhase & 0x3;
      iconIndex += 113;
      drawAt(this.arrowSprite, this.barX - 14 - (super.frameRects[iconIndex << 2] >> 1) + 5, this.drawCountB + this.cameraY - 1, iconIndex);
    } else {
      drawText(this.bubbleX, this.cameraY, text, 1);
    }
    this.cameraY += 24;
  }

  private void drawMenuLine(String text) {
    drawText(0, this.cameraY, text, 1);
    this.cameraY += 24;
  }

  private void advanceLine()
  {
    this.cameraY += 6;
  }

  private void drawPanel(int height) {
    // This centres on barHeight before it is overwritten below, so the start row follows the
    // previous call's panel height.
    this.cameraY = (this.screenHeight - 14 - this.barHeight >> 1);

    this.barHeight = height;

    int zero = 0;
    int left = 2 + this.drawCountA;
    int top = this.drawCountB + this.cameraY;

    top -= 6;
    int panelWidth = this.screenWidth - 4 - 10;

    // The net effect is barHeight = height - 30, the body under the 33-pixel top strip. For height
    // 200 the body is 170, drawn as one 104 strip plus a 66 remainder.
    this.barHeight -= 30 + 8;
    top -= 3;
    this.barHeight += 8;

    this.overlayGraphics.setColor(186, 177, 80);
    this.overlayGraphics.fillRect(left + 10, top + 33, panelWidth, this.barHeight);

    drawClipped(this.arrowSprite, left, top, panelWidth, 33, 0, 92);
    drawClipped(this.arrowSprite, left + panelWidth, top, 10, 33, 307, 92);

    // side borders are drawn in strips of at most 104 pixels
    if (this.barHeight < 104)
    {
      // Bodies of 312 or more match no branch and get no side borders.
      drawClipped(this.arrowSprite, left, top + 33, 10, this.barHeight, 407, 70);

      drawClipped(this.arrowSprite, left + panelWidth, top + 33, 10, this.barHeight, 407, 70);
    }
    else if (this.barHeight < 208)
    {
      drawClipped(this.arrowSprite, left, top + 33, 10, 104, 407, 70);

      drawClipped(this.arrowSprite, left + panelWidth, top + 33, 10, 104, 407, 70);

      this.barRemainder = (this.barHeight - 104);

      // The remainder strip is drawn one pixel taller (two in the three-strip case), overlapping
      // the bottom strip.
      drawClipped(this.arrowSprite, left, top + 33 + 104, 10, this.barRemainder + 1, 407, 70);

      drawClipped(this.arrowSprite, left + panelWidth, top + 33 + 104, 10, this.barRemainder + 1, 407, 70);
    }
    else if (this.barHeight < 312)
    {
      drawClipped(this.arrowSprite, left, top + 33, 10, 104, 407, 70);
      drawClipped(this.arrowSprite, left + panelWidth, top + 33, 10, 104, 407, 70);
      drawClipped(this.arrowSprite, left, top + 33 + 104, 10, 104, 407, 70);
      drawClipped(this.arrowSprite, left + panelWidth, top + 33 + 104, 10, 104, 407, 70);

      this.barRemainder = (this.barHeight - 208);
      drawClipped(this.arrowSprite, left, top + 33 + 208, 10, this.barRemainder + 2, 407, 70);
      drawClipped(this.arrowSprite, left + panelWidth, top + 33 + 208, 10, this.barRemainder + 2, 407, 70);
    }

    drawClipped(this.arrowSprite, left, top + 33 + this.barHeight, panelWidth, 10, 0, 126);
    drawClipped(this.arrowSprite, left + panelWidth, top + 33 + this.barHeight, 10, 10, 307, 126);
  }
}
