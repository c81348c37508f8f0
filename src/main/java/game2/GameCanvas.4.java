package game2;

import java.io.DataInputStream;
import java.io.InputStream;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import unnamed.Launcher;

public final class GameCanvas extends BaseCanvas {

    public static GameCanvas instance;
    public Graphics graphics;
    public Sprite blankSprite = new Sprite();
    public Graphics bufferGraphics;
    public static int languageIndex;
    public byte[] menuSelections = new byte[34];
    public int upKey = 0;
    public int downKey = 0;
    public int leftKey = 0;
    public int rightKey = 0;
    public int fireKey = 0;
    public int combo = 0;
    public int dirtyFlag = 0;
    public int backPressed = 0;
    public int hitX = 0;
    public int chargeKey = 0;
    public int countA = 0;
    public int countB = 0;
    public int bonusA = 0;
    public int bonusB = 0;
    public boolean canFire = true;
    public int fadeLevel2 = 0;

    public int menuState = 0;
    public int nextState = 3;
    public int phase = 1;
    public int timer;
    public int keyMode = 1;
    // [0] = keyMode, [10..30] = unlock flags, [31..] = packed colour values
    public byte[] saveData = new byte[220];
    private Sprite menuSprite = null;
    private Sprite iconSprite = null;
    private Sprite mapSprite = null;
    private Sprite introSprite = new Sprite(196618);
    private Sprite backgroundSprite = null;
    private Sprite overlaySprite = null;
    private Sprite tileSprite = null;
    public int loopIndex;
    private Sprite markerSprite;
    private Sprite[] characterSprites = new Sprite[6];
    private Sprite[] secondarySprites = new Sprite[6];
    private Sprite[] tertiarySprites = new Sprite[6];
    private Sprite[] primarySprites = new Sprite[6];
    private Sprite pathSprite;
    private int screenWidth;
    private int screenHeight;
    public int frameCount;
    public int unlockCodePos = 0;
    public int toggleCodePos = 0;
    /**
     * Each sequence ends at its first 0. The codes are static and shared, while the match
     * positions belong to each instance.
     */
    public static int[] unlockCode = {49, 51, 57, 55, 51, 49, 0, 0};
    public static int[] toggleCode = {49, 55, 57, 51, 55, 49, 0, 0};
    public int[] gameFlags = {0, 0, 0, 0, 0, 0};
    public int menuChoice;
    public int pendingState;
    public int mapDataSize;
    public short[] mapSectionSizes = new short[21];
    public short[] mapSectionOffsets = new short[21];
    public byte[] mapData;
    private Sprite demoSprite;
    public boolean redrawPending = false;
    public int originX;
    public int originY;
    public int extentX;
    public int extentY;
    public int drawMode;
    public int levelSelect;
    public int targetArg;
    public int lastSelection = 0;
    public Graphics drawGraphics;
    public int tickCounter = 0;
    public int cheatFlag = 0;
    public int animTick;
    public int animState = 0;
    private Sprite headerSprite;
    public int difficulty = 2;
    public String upSell = Launcher.getAppProperty(GameMidlet.instance, "ms-upSell");
    public String upSellUrl = Launcher.getAppProperty(GameMidlet.instance, "ms-upSellUrl");
    public String demoMode = Launcher.getAppProperty(GameMidlet.instance, "ms-demoMode");
    public String demoUrl = Launcher.getAppProperty(GameMidlet.instance, "ms-demoUrl");
    public String vodaDemo = Launcher.getAppProperty(GameMidlet.instance, "ms-vodaDemo");
    public int hudTop = 0;
    public int demoEnabled = 0;
    public int[] frameIndices;
    public int levelIndex = 1;
    public int cursorOffsetY = 0;
    public int drawCountB = 0;
    public String[] menuItems = new String[50];
    public int lineCount;
    public int charLimit;
    public int locked;
    public int blinkPhase = 0;
    public int demoFlag = 0;
    public int charPos;
    public int lastChar;
    public char[] charBuffer;
    public int charX;
    public int charY;
    public int bonusEnergy;
    public int bonusReserve;
    public int charIndex;
    public int afterScreen;
    public String lineBuffer = "";
    public int splitCount = 0;
    public int cursorRow;
    public int cursorCol;
    public int advancedFlag = 0;
    public int scrollValue;
    public static String[] strings;


    /**
     * frameRects holds four ints per frame: width, height, and the frame's x and y in the sheet.
     * Frame 3 uses entries 12 to 15.
     */
    private void drawAt(Sprite sprite, int positionX, int positionY, int frame) {
        int base = frame << 2;
        this.drawClipped(sprite, positionX, positionY, this.frameRects[base], this.frameRects[base + 1],
                this.frameRects[base + 2], this.frameRects[base + 3]);
    }

    private void drawCentered(Sprite sprite, int position, int v3, int frame) {
        int posX;    // Center X position
        int posY;    // Center Y position
        // Positions are in 128ths of the screen: 64 on a 240-pixel width gives 120. The frame is
        // centred on posX, with its bottom edge 2 pixels below the scaled point.
        posX = (position * this.screenWidth >> 7);
        posY = (v3 * this.screenHeight >> 7);

        posY += 2;

        this.drawClipped(
                sprite,
                posX - (this.frameRects[frame << 2] >> 1),
                posY - this.frameRects[(frame << 2) + 1],
                this.frameRects[frame << 2],
                this.frameRects[(frame << 2) + 1],
                this.frameRects[(frame << 2) + 2],
                this.frameRects[(frame << 2) + 3]);
    }

    private void drawBottomCentered(Sprite sprite, int position, int v2, int frame) {
        int posX;    // Center X position
        int posY;    // Center Y position
        // Same scaling, but the frame's top edge is placed at posY.
        posX = (position * this.screenWidth >> 7);
        posY = (v2 * this.screenHeight >> 7);

        this.drawClipped(
                sprite,
                posX - (this.frameRects[frame << 2] >> 1),
                posY,
                this.frameRects[frame << 2],
                this.frameRects[(frame << 2) + 1],
                this.frameRects[(frame << 2) + 2],
                this.frameRects[(frame << 2) + 3]);
    }

    // Clips to the frame rectangle and shifts the sheet so that the frame lands at (x, y)
    private void drawClipped(Sprite sprite, int x, int y, int width, int height, int offsetX, int offsetY) {
        // The clip stays set, so later drawing on drawGraphics is limited to it until it is reset.
        this.drawGraphics.setClip(x, y, width, height);
        // Anchor 20 is TOP | LEFT.
        sprite.draw(this.drawGraphics, x - offsetX, y - offsetY, 20);
    }

    /**
     * Keys not listed keep the action passed in. Keys mapped to 0 never trigger a direction or
     * fire, whatever the device reports for them.
     */
    private static int mapKeyToAction(int keyCode, int action) {
        switch (keyCode) {
            case 35:
            case 42:
            case 48:
            case 100:
            case 107:
                action = 0;
                break;
            case 50:
                action = 1;
                break;
            case 52:
                action = 2;
                break;
            case 53:
                action = 8;
                break;
            case 54:
                action = 5;
                break;
            case 56:
                action = 6;
        }

        return action;
    }

    public final void keyPressed(int keyCode) {
        // A key advances the match only when it equals the next expected code. Any other key
        // resets the position to 0 and is not tried as the start of a new match. The 0 entry ends
        // the sequence, so the position never goes past index 6.
        if (keyCode == unlockCode[unlockCodePos]) {
            unlockCodePos++;
            if (unlockCode[unlockCodePos] == 0) {
                unlockCodePos = 0;
                this.setDisplayCount(21);

                // setDisplayCount(21) has just set flags 10..30 to 1; this raises 10..29 to 2 and
                // leaves index 30 at 1.
                for (this.loopIndex = 0; this.loopIndex < 20; ++this.loopIndex) {
                    this.saveData[10 + this.loopIndex] = 2;
                }

                this.advancedFlag = 1;
                this.cheatFlag = 1;
            }
        } else {
            unlockCodePos = 0;
        }

        if (keyCode == toggleCode[toggleCodePos]) {
            toggleCodePos++;
            if (toggleCode[toggleCodePos] == 0) {
                toggleCodePos = 0;
                this.gameFlags[5] = 1 - this.gameFlags[5];
            }
        } else {
            toggleCodePos = 0;
        }


        // '*' cycles languageIndex through 1..6
        if (gameFlags[3] > 0 && keyCode == 42) {
            languageIndex += 1;
            if (languageIndex == 7) languageIndex = 1;
            loadLanguage(languageIndex);
        }

        // These two codes bypass setKeyState, so they set no held-key flags.
        if (keyCode == -6) {
            this.applyState();
        } else if (keyCode == -7) {
            this.applyStateCode(this.targetArg);
        } else {
            setKeyState(1, keyCode);
        }
    }

    public final void keyReleased(int code) {
        fadeLevel2 = 0;
        setKeyState(0, code);
        // Releasing any key restarts the input delay, except in states 10, 11 and 19.
        if (menuState != 10 && menuState != 11 && menuState != 19) {
            this.timer = 0;
        }

        // Fire is re-armed only when key 49 or 51 is released.
        if (code == 49 || code == 51) {
            this.canFire = true;
        }
    }

    public final void keyRepeated(int keyCode) {
    }

    private void setKeyState(int pressed, int keyCode) {
        if (keyCode == -5) {
            fireKey = pressed;
        } else {
            if (keyCode == 42) {
                this.hitX = pressed;
            }

            if (keyCode == 35) {
                this.chargeKey = pressed;
            }

            if (keyCode == 50) {
                this.upKey = pressed;
            }

            if (keyCode == 52) {
                this.leftKey = pressed;
            }

            if (keyCode == 54) {
                this.rightKey = pressed;
            }

            if (keyCode == 56) {
                this.downKey = pressed;
            }

            if (keyCode == 53) {
                this.fireKey = pressed;
            }

            if (keyCode == 49) {
                this.countA = pressed;
            }

            if (keyCode == 50) {
                this.countB = pressed;
            }

            if (keyCode == 51) {
                this.bonusA = pressed;
            }

            if (keyCode == 55 || keyCode == 57 || keyCode == 48) {
                this.bonusB = pressed;
            }

            int action;
            // mapKeyToAction gives digit keys fixed actions in place of the device's game action,
            // using the Canvas values UP=1, LEFT=2, RIGHT=5, DOWN=6, FIRE=8. One key can set
            // several flags: 50 sets upKey both directly and through action 1, and also sets
            // countB.
            if ((action = mapKeyToAction(keyCode, ((Canvas) this).getGameAction(keyCode))) == 1) {
                this.upKey = pressed;
            }

            if (action == 6) {
                this.downKey = pressed;
            }

            if (action == 2) {
                this.leftKey = pressed;
            }

            if (action == 5) {
                this.rightKey = pressed;
            }

            if (action == 8) {
                this.fireKey = pressed;
            }

        }
    }

    private void updateIntro() {
        if (this.phase == 1) {
            this.lastSelection = 1;
            this.phase = 0;
            // This 280 is overwritten just below; the intro waits 10 ticks before it accepts keys.
            this.timer = 280;
            this.setTarget(0, 0);
            this.timer = 10;
            this.animState = 1;
        }

        if (this.timer == 0) {
            if (this.upKey == 1 || this.downKey == 1 || this.leftKey == 1 || this.rightKey == 1 || this.fireKey == 1 || this.combo == 1 || this.dirtyFlag == 1 || this.backPressed == 1 || this.hitX == 1 || this.chargeKey == 1 || this.countA == 1 || this.countB == 1 || this.bonusA == 1 || this.bonusB == 1) {
                // All flags are cleared so the key that leaves the intro does not also act on
                // state 2.
                this.upKey = 0;
                this.downKey = 0;
                this.leftKey = 0;
                this.rightKey = 0;
                this.fireKey = 0;
                this.combo = 0;
                this.dirtyFlag = 0;
                this.backPressed = 0;
                this.hitX = 0;
                this.chargeKey = 0;
                this.countA = 0;
                this.countB = 0;
                this.bonusA = 0;
                this.bonusB = 0;
                this.nextState = 2;
            }
        } else {
            --this.timer;
        }
    }

    private void loadMapStep() {
        InputStream in;
        DataInputStream stream;
        if (this.phase == 1) {
            ++this.phase;
            // 280 / 4 gives 70 calls before state 19; the loading itself finishes within the first
            // two calls.
            this.timer = 280;
            this.mapSprite = new Sprite(196620);
            // mapDataSize must already be set by initStep phase 4. Read failures are swallowed and
            // leave mapData partly or wholly zero.
            this.mapData = new byte[mapDataSize];

            try {
                in = Launcher.getResourceAsStream(this.getClass(), "/map.bin");
                stream = new DataInputStream(in);
                stream.readFully(this.mapData, 0, mapDataSize);
                stream.close();
            } catch (Exception ignored) {
            }
        } else if (this.phase == 2) {
            if (this.tileSprite == null) {
                this.tileSprite = new Sprite(196621);
            }

            if (this.pathSprite == null) {
                this.pathSprite = new Sprite(196617);
            }

            if (this.markerSprite == null) {
                this.markerSprite = new Sprite(196619);
            }

            this.phase = 0;
        }

        this.timer -= 4;
        if (this.timer <= 0) {
            this.nextState = 19;
        }

    }

    private void loadSpritesStep() {
        if (this.phase == 1) {
            ++this.phase;
            this.timer = 280;
            this.backgroundSprite = new Sprite(196615);
            System.gc();
            this.setTarget(0, 0);
        } else {
            if (this.phase == 2) {
                for (this.loopIndex = 0; this.loopIndex < 6; ++this.loopIndex) {
                    // The null checks let a repeated pass keep sprites that are already loaded.
                    if (this.characterSprites[this.loopIndex] == null) {
                        this.characterSprites[this.loopIndex] = new Sprite(196608 + this.loopIndex);
                    }
                }

                ++this.phase;
            } else if (this.phase == 3) {
                // Ids are 131072 + 3*i + k, with k = 0 for primary, 1 for secondary and 2 for
                // tertiary. Example: i = 2 gives 131078, 131079 and 131080.
                for (this.loopIndex = 0; this.loopIndex < 6; ++this.loopIndex) {
                    if (this.secondarySprites[this.loopIndex] == null) {
                        this.secondarySprites[this.loopIndex] = new Sprite((this.loopIndex << 1) + this.loopIndex + 131073);
                    }
                }

                ++this.phase;
            } else if (this.phase == 4) {
                for (this.loopIndex = 0; this.loopIndex < 6; ++this.loopIndex) {
                    if (this.primarySprites[this.loopIndex] == null) {
                        this.primarySprites[this.loopIndex] = new Sprite((this.loopIndex << 1) + this.loopIndex + 131072);
                    }
                }

                ++this.phase;
            } else if (this.phase == 5) {
                for (this.loopIndex = 0; this.loopIndex < 6; ++this.loopIndex) {
                    if (this.tertiarySprites[this.loopIndex] == null) {
                        this.tertiarySprites[this.loopIndex] = new Sprite((this.loopIndex << 1) + this.loopIndex + 131074);
                    }
                }

                this.phase = 0;
            }
        }

        this.timer -= 4;
        if (this.timer <= 0) {
            this.nextState = 12;
        }

    }

    private void initStep() {
        if (this.phase == 1) {
            ++this.phase;
            // Counts down 4 per call, so about 80 calls pass before state 11. Phase 1 returns
            // early and skips that call's countdown.
            this.timer = 320;
            if (this.introSprite == null) {
                this.introSprite = new Sprite(196618);
            }

            this.setTarget(0, 0);
            return;
        }

        if (this.phase == 2) {
            ++this.phase;
        } else if (this.phase == 3) {
            ++this.phase;
        } else if (this.phase == 4) {
            this.mapSectionSizes[0] = 288;
            this.mapSectionSizes[1] = 324;
            this.mapSectionSizes[2] = 366;
            this.mapSectionSizes[3] = 326;
            this.mapSectionSizes[4] = 342;
            this.mapSectionSizes[5] = 382;
            this.mapSectionSizes[6] = 334;
            this.mapSectionSizes[7] = 398;
            this.mapSectionSizes[8] = 398;
            this.mapSectionSizes[9] = 404;
            this.mapSectionSizes[10] = 364;
            this.mapSectionSizes[11] = 458;
            this.mapSectionSizes[12] = 492;
            this.mapSectionSizes[13] = 464;
            this.mapSectionSizes[14] = 452;
            this.mapSectionSizes[15] = 444;
            this.mapSectionSizes[16] = 460;
            this.mapSectionSizes[17] = 480;
            this.mapSectionSizes[18] = 420;
            this.mapSectionSizes[19] = 588;
            this.mapSectionSizes[20] = 674;
            // Offsets are running sums of the fixed sizes: 0, 288, 612, 978 and so on. The total,
            // 8858, becomes mapDataSize, which loadMapStep needs before it reads map.bin.
            short offset = 0;

            for (int i = 0; i < 21; ++i) {
                this.mapSectionOffsets[i] = offset;
                offset += this.mapSectionSizes[i];
            }

            this.mapDataSize = offset;
            ++this.phase;
        } else if (this.phase == 5) {
            try {
                // Any exception here drops difficulty to 0. toggleSound and toggleOption then
                // reapply keyMode without changing it.
                this.handleKey(0, 0, 0);
            } catch (Exception ignored) {
                this.difficulty = 0;
            }

            ++this.phase;
        } else if (this.phase == 6) {
            if (this.menuSprite == null) {
                this.menuSprite = new Sprite(196622);
            }

            if (this.iconSprite == null) {
                this.iconSprite = new Sprite(196616);
            }

            // Overlay and header share menuSprite rather than loading their own.
            if (this.overlaySprite == null) {
                this.overlaySprite = this.menuSprite;
            }

            if (this.headerSprite == null) {
                this.headerSprite = this.menuSprite;
            }

            // && binds tighter than ||, so this sprite loads for demoMode 1, or for demoMode 2
            // only when vodaDemo is 1. A load failure leaves demoSprite null.
            if (this.demoMode.equals("1") || this.demoMode.equals("2") && this.vodaDemo.equals("1")) {
                try {
                    this.demoSprite = new Sprite(196614);
                } catch (Exception ignored) {
                }
            }

            this.phase = 0;
        }

        this.timer -= 4;
        if (this.timer <= 0) {
            this.nextState = 11;
        }

    }

    /**
     * menuChoice ends as -1 when nothing happened, -2 when the cursor moved, and the selected
     * index on fire. The selection wraps: with count 6, up from 0 gives 5 and down from 5 gives 0.
     */
    private void cycleChoice(int index, int count) {
        this.menuChoice = -1;
        if (this.timer == 0) {
            if (this.drawCountB == 0 && this.drawCountB == 0) {
                if (this.upKey == 1) {
                    --this.menuSelections[index];
                    if (this.menuSelections[index] == -1) {
                        this.menuSelections[index] = (byte) (count - 1);
                    }

                    // Only the first move of a held key waits 5 ticks. fadeLevel2 stays 1 until a
                    // key is released, so later moves repeat every tick.
                    if (this.fadeLevel2 == 0) {
                        this.fadeLevel2 = 1;
                        this.timer = 5;
                    }

                    this.frameCount = 0;
                    this.menuChoice = -2;
                    this.blinkPhase = 4;
                }

                if (this.downKey == 1) {
                    ++this.menuSelections[index];
                    if (this.menuSelections[index] == count) {
                        this.menuSelections[index] = 0;
                    }

                    if (this.fadeLevel2 == 0) {
                        this.fadeLevel2 = 1;
                        this.timer = 5;
                    }

                    this.frameCount = 0;
                    this.menuChoice = -2;
                    this.blinkPhase = 4;
                }

                if (this.fireKey == 1) {
                    this.fireKey = 0;
                    this.menuChoice = this.menuSelections[index];
                    this.timer = 5;
                    this.fadeLevel2 = 1;
                }
            }
        } else {
            --this.timer;
        }

    }

    private void pollFire() {
        this.menuChoice = -1;
        if (this.timer == 0) {
            if (this.drawCountB == 0 && this.drawCountB == 0 && this.fireKey == 1) {
                this.fireKey = 0;
                this.menuChoice = 1;
                this.timer = 5;
            }
        } else {
            --this.timer;
        }

    }

    private void setTarget(int lev, int targ) {
        this.levelSelect = lev;
        this.targetArg = targ;
    }

    private void updateMainMenu() {
        this.redrawPending = false;
        if (this.phase == 1) {
            this.timer = 10;
            this.phase = 0;
            this.animState = 1;
            this.setTarget(1, 0);
            cursorOffsetY = -screenWidth;
            this.menuSelections[2] = 0;
        }

        // Once set, hudTop, demoFlag and demoEnabled are never cleared in this class.
        int menuIndex = 2;
        if (this.upSell.equals("1") || this.upSell.equals("2")) {
            this.hudTop = 1;
        }

        if (this.demoMode.equals("1")) {
            this.demoFlag = 1;
        }

        if (this.demoMode.equals("2")) {
            this.demoEnabled = 1;
            this.demoFlag = 2;
        }

        // The item count grows by one for each optional entry: gameFlags[0], the upsell entry
        // (hudTop) and the demo entry (demoEnabled). Later entries shift by hudTop + demoEnabled;
        // with both at 1, choice 3 leads to state 4 and choice 7 to state 8.
        cycleChoice(menuIndex, 6 + this.gameFlags[0] + this.hudTop + this.demoEnabled);
        if (this.menuChoice != -1) {
            this.animState = 1;
        }

        if (this.demoMode.equals("1") && this.menuChoice == 0) {
            this.nextState = 31;
        }

        if (this.demoMode.equals("2")) {
            if (this.menuChoice == 0) {
                BaseCanvas.openUrl(this.demoUrl);
            }

            if (this.menuChoice == 1) {
                this.nextState = 31;
            }
        }

        // The upsell entry sits at index demoFlag, after any demo entries: 0, 1 or 2 depending on
        // demoMode.
        if (this.hudTop == 1 && this.menuChoice == 0 + this.demoFlag) {
            this.charX = this.screenWidth - 56;
            this.charIndex = 197;
            if (this.upSell.equals("1")) {
                if (this.upSellUrl != null && !this.upSellUrl.equals("")) {
                    this.wrapText(GameCanvas.strings[198]);
                } else {
                    this.wrapText(GameCanvas.strings[200]);
                }
            } else if (this.upSell.equals("2")) {
                if (this.upSellUrl != null && !this.upSellUrl.equals("")) {
                    this.wrapText(GameCanvas.strings[199]);
                } else {
                    this.wrapText(GameCanvas.strings[200]);
                }
            } else {
                this.wrapText(GameCanvas.strings[200]);
            }

            this.nextState = 27;
        }

        if (this.demoMode.equals("0") && this.menuChoice == 0 + this.hudTop) {
            this.resetCounters();
            this.nextState = 5;
        }

        if (this.menuChoice == 1 + this.hudTop + this.demoEnabled) {
            this.cursorRow = 0;
            this.cursorCol = 0;
            this.nextState = 4;
        }

        if (this.menuChoice == 2 + this.hudTop + this.demoEnabled) {
            this.nextState = 15;
        }

        if (this.menuChoice == 3 + this.hudTop + this.demoEnabled) {
            this.charX = this.screenWidth - 56;
            this.charIndex = 5;
            this.wrapText(GameCanvas.strings[68]);
            this.nextState = 16;
        }

        if (this.menuChoice == 4 + this.hudTop + this.demoEnabled) {
            this.charX = this.screenWidth - 56;
            this.charIndex = 6;
            this.wrapText(GameCanvas.strings[71]);
            this.nextState = 16;
        }

        if (this.menuChoice == 5 + this.hudTop + this.demoEnabled) {
            if (this.demoMode.equals("1") || this.demoMode.equals("2")) {
                if (this.vodaDemo.equals("1")) {
                    this.checkDemo();
                } else {
                    this.checkDemo();
                }
            }

            this.nextState = 8;
        }

    }

    private void updateLevelText() {
        // Each level has five entries in frameIndices. [3] is a string index, or -1 for no text;
        // [4] chooses what follows the last page. Example: level 2 reads indices 13 and 14.
        int base = this.levelIndex * 5;
        if (this.phase == 1) {
            this.timer = 10;
            this.phase = 0;
            if (this.levelIndex >= 86) {
                this.animState = 113;
            } else {
                this.animState = 114;
            }

            this.setTarget(3, 5);
            this.charX = screenWidth - 18;
            if (this.frameIndices[base + 3] != -1) {
                this.wrapText(GameCanvas.strings[this.frameIndices[base + 3]]);
            } else {
                // A one-character text makes wrapText return with no lines.
                this.wrapText(" ");
            }

            this.charLimit = 0;
        }

        if (this.timer == 0) {
            if (this.fireKey == 1) {
                this.fireKey = 0;
                this.timer = 5;
                if (this.locked == 0) {
                    // Fire advances bonusEnergy until bonusEnergy + bonusReserve exceeds
                    // lineCount. After that, [4] picks the next step: 0 goes to the next level, -1
                    // to state 2, -2 to state 9, -3 to state 5, and -6 to level 0 and state 20.
                    if (this.bonusEnergy + this.bonusReserve <= this.lineCount) {
                        ++this.bonusEnergy;
                    } else {
                        this.menuState = 23;
                        if (this.frameIndices[base + 4] == 0) {
                            ++this.levelIndex;
                        }

                        if (this.frameIndices[base + 4] == -1) {
                            this.nextState = 2;
                        }

                        if (this.frameIndices[base + 4] == -2) {
                            this.nextState = 9;
                        }

                        if (this.frameIndices[base + 4] == -3) {
                            this.nextState = 5;
                        }

                        if (this.frameIndices[base + 4] == -6) {
                            this.levelIndex = 0;
                            this.nextState = 20;
                        }
                    }
                } else {
                    // While locked is non-zero, fire only sets charLimit to 9999 instead of
                    // advancing.
                    this.charLimit = 9999;
                }
            }

            if (this.upKey > 0) {
                if (this.bonusEnergy > 0) {
                    --this.bonusEnergy;
                }

                this.timer = 5;
            }

            if (this.downKey > 0) {
                if (this.bonusEnergy + this.bonusReserve <= this.lineCount) {
                    ++this.bonusEnergy;
                }

                this.timer = 5;
            }
        } else {
            --this.timer;
        }

    }

    private void updateConfirm() {
        if (this.phase == 1) {
            this.timer = 10;
            this.phase = 0;
            this.animState = 113;
            this.setTarget(1, 0);
        }

        this.pollFire();
        if (this.menuChoice != -1) {
            this.menuState = 23;
            this.nextState = 12;
        }

    }

    /**
     * Reads up to the next space or newline, consumes it and stores it in lastChar. Only a final
     * character that is not a separator sets lastChar to 0, which is what stops wrapText.
     * Consecutive separators give empty words.
     */
    private String readWord() {
        String word = "";

        char ch;
        do {
            ch = this.charBuffer[this.charPos];
            ++this.charPos;
            if (ch == '\n') {
                this.lastChar = ch;
                break;
            }

            if (ch == ' ') {
                this.lastChar = ch;
                break;
            }

            if (this.charPos == this.charY) {
                word = word + ch;
                this.lastChar = 0;
                break;
            }

            word = word + ch;
        } while (true);

        return word;
    }

    private void wrapText(String text) {
        this.afterScreen = this.menuState;
        this.bonusEnergy = 0;
        this.charBuffer = text.toCharArray();
        this.charY = text.length();

        // menuItems holds 50 lines, so the wrapped text must fit in that many.
        for (this.loopIndex = 0; this.loopIndex < 50; ++this.loopIndex) {
            this.menuItems[this.loopIndex] = "";
        }

        this.lineCount = 0;
        this.charPos = 0;
        // Any one-character text, a space included, gives no lines. charY is the text length and
        // marks the end for readWord.
        if (this.charY == 1) {
            return;
        }

        int lineWidth = 0;

        while (true) {
            while (true) {
                String word = this.readWord();
                int wordWidth = this.textWidth(word);
                if (this.lastChar == 10) {
                    ++this.lineCount;
                    lineWidth = 0;
                    continue;
                }

                if (wordWidth > this.charX) {
                    // Word wider than a line: cut it into equal slices over several lines
                    char[] chars = word.toCharArray();

                    // splitCount becomes the smallest n with n*charX >= wordWidth. Example: width
                    // 250 with charX 100 gives 3 slices of length/3 characters each.
                    for (this.splitCount = 0; this.splitCount * this.charX < wordWidth; ++this.splitCount) {
                    }

                    for (int part = 0; part < this.splitCount; ++part) {
                        this.lineBuffer = "";

                        for (int k = chars.length / this.splitCount * part; k < chars.length / this.splitCount * (part + 1); ++k) {
                            this.lineBuffer += chars[k];
                        }

                        this.menuItems[this.lineCount] = this.lineBuffer;
                        ++this.lineCount;
                    }

                    // Steps back so the last slice stays the current line and the next word can
                    // join it.
                    --this.lineCount;
                    lineWidth = 0;
                } else if (lineWidth + wordWidth <= this.charX) {
                    word = this.menuItems[this.lineCount] + word;
                    this.menuItems[this.lineCount] = word;
                    lineWidth += wordWidth;
                } else {
                    ++this.lineCount;
                    this.menuItems[this.lineCount] = word;
                    lineWidth = wordWidth;
                }

                if (this.lastChar == 0) {
                    return;
                }

                String padded = this.menuItems[this.lineCount] + " ";
                this.menuItems[this.lineCount] = padded;
                // Each separator counts as twice charWidths[0] plus 2 pixels of width.
                lineWidth += this.charWidths[0] << 1;
                lineWidth += 2;
            }
        }

    }

    private void setDisplayCount(int count) {
        // Flags live at saveData[10..30]; count must be at most 21, or the loop writes into the
        // colour bytes from 31.
        for (int i = 0; i < 21; i++) this.saveData[i + 10] = 0;
        for (int i = 0; i < count; i++) this.saveData[i + 10] = 1;
    }

    // Three signed bytes from offset 31, stored as value + 10000 with each byte shifted by -128
    private int getColor(int weapon, int color) {
        // Entry (weapon, color) takes three bytes at 31 + (weapon*3 + color)*3, so 21 weapons use
        // 189 bytes and fill saveData up to index 219. Example: -300 is stored as 9700, as bytes
        // 100, -91, -128, and reads back as 228 + 37*256 + 0 - 10000 = -300.
        int off = weapon * 3 + color;
        return this.saveData[31 + off * 3] + 128 + (this.saveData[31 + off * 3 + 1] + 128 << 8) + (this.saveData[31 + off * 3 + 2] + 128 << 16) - 10000;
    }

    /**
     * value + 10000 must lie in 0..16777215, since only three bytes are kept.
     */
    private void setColor(int weapon, int color, int value) {
        int off = (weapon * 3 + color) * 3;
        off += 31;
        value += 10000;
        this.saveData[off] = (byte) ((value & 255) - 128);
        this.saveData[off + 1] = (byte) (((value >> 8) & 255) - 128);
        this.saveData[off + 2] = (byte) ((((value >> 8) >> 8)) - 128);
    }

    private void resetPalette() {
        for (int i = 0; i < 21; i++) {
            setColor(i, 0, -300);
            setColor(i, 1, -200);
            setColor(i, 2, -100);
        }
    }

    private void toggleSound() {
        // With difficulty 1, keyMode flips between 0 and 1. With difficulty 3, 0 goes to 1, 1 goes
        // to 0 and 2 goes to 1. Difficulty 2 does nothing; any other value reapplies keyMode
        // unchanged.
        if (this.difficulty == 1) {
            ++this.keyMode;
            if (this.keyMode >= 2) {
                this.keyMode = 0;
            }
        }

        if (this.difficulty != 2) {
            if (this.difficulty == 3) {
                ++this.keyMode;
                if (this.keyMode == 2) {
                    this.keyMode = 0;
                }

                if (this.keyMode == 3) {
                    this.keyMode = 1;
                }
            }

            // Mode 0 ends with animState -1; any other mode ends with -3 after the second
            // handleKey call.
            if (this.keyMode == 0) {
                this.animState = -1;
                this.handleKey(2, 0, 0);
            } else {
                this.handleKey(2, 0, 0);
                this.animState = 2;
                this.handleKey(1, 2, 1);
                this.animState = -3;
            }

            // keyMode is persisted in saveData[0].
            this.saveData[0] = (byte) this.keyMode;
        }
    }

    private void toggleOption() {
        if (this.difficulty != 1) {
            // With difficulty 2 or 3, keyMode cycles 0 to 2 to 0, and 1 goes to 2. Difficulty 1
            // does nothing; other values reapply keyMode unchanged.
            if (this.difficulty == 2) {
                ++this.keyMode;
                if (this.keyMode == 1) {
                    this.keyMode = 2;
                }

                if (this.keyMode == 3) {
                    this.keyMode = 0;
                }
            }

            if (this.difficulty == 3) {
                ++this.keyMode;
                if (this.keyMode == 1) {
                    this.keyMode = 2;
                }

                if (this.keyMode == 3) {
                    this.keyMode = 0;
                }
            }

            if (this.keyMode == 0) {
                this.animState = -1;
                this.handleKey(2, 0, 0);
            } else {
                this.handleKey(2, 0, 0);
                this.animState = 2;
                this.handleKey(1, 2, 1);
                this.animState = -3;
            }

            this.saveData[0] = (byte) this.keyMode;
        }
    }

}
