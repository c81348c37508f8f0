package game2;
import java.util.Random;
import javax.microedition.lcdui.Graphics;

import unnamed.Launcher;

public final class GameCanvas extends BaseCanvas {

    public static GameCanvas instance;
    public Graphics graphics2;
    /**
     * Holds the selected row of each menu, by slot: 2 main, 3 language, 8 settings, 13 purchase,
     * 15 options, 17 confirm, 21 about, 26 demo, 28 credits.
     */
    public byte[] choices = new byte[34];
    public int upKey = 0;
    public int downKey = 0;
    public int fireKey = 0;
    public int dirtyFlag = 0;
    public int hitX = 0;
    public int chargeKey = 0;
    public int countA = 0;
    public int countB = 0;
    public int bonusA = 0;
    public int bonusB = 0;
    public int fadeLevel2 = 0;
    public int menuState = 0;
    public int nextState = 3;
    public int phase = 1;
    public int timer;
    public int keyMode = 1;
    public int brightness = 0;
    /**
     * Bytes 10 to 30 hold a 7 by 3 grid at 10 + column*3 + row, read by buildActivationMenu and
     * drawCarList. Byte 5 adds the seventh list row.
     */
    public byte[] saveData = new byte[220];
    private Random random;
    public int flagX = 0;
    private Sprite bossImage = null;
    public int loopIndex;
    public int cameraX;
    private Sprite bgImages;
    private Sprite curBlockA;
    private Sprite curBlockB;
    private Sprite arrowImage;
    private Sprite carSprite;
    private Sprite iconSprite;
    private int screenWidth;
    private int screenHeight;
    public int frameCount;
    private Sprite arrowSprite;
    public int codeIndexA;
    public int cameraY;
    public int counter;
    public int steerAngle = 0;
    public int[] bestTimes = {
        0, 0, 0, 0, 0, 0
    };
    public int comboCount;
    private Sprite brandImage = new Sprite();
    private Sprite demoImage;
    public Graphics overlayGraphics;
    public int characterIndex;
    public int hitBoxY;
    public int score;
    public int attempts = 0;
    public int hoverRow = 0;
    public int difficulty = 2;
    public String langFile = Launcher.getAppProperty(GameMidlet.instance, "ms-multiLang");
    public String upSell = Launcher.getAppProperty(GameMidlet.instance, "ms-upSell");
    public String demoMode = Launcher.getAppProperty(GameMidlet.instance, "ms-demoMode");
    public String vodaDemo = Launcher.getAppProperty(GameMidlet.instance, "ms-vodaDemo");
    public int hudLeft = 0;
    public int hudTop = 0;
    public int demoEnabled = 0;
    /**
     * Five entries per level, starting at levelIndex*5.
     */
    public int[] frameIndices;
    public int levelIndex = 1;
    // Anchor mode used by drawAnchoredSprite for each frame index
    public byte[] spriteTable = {
        0, 4, 0, 0, 0, 0, 0, 0, 0, 1,
        1, 1, 1, 2, 2, 2, 2, 2, 1, 2,
        2, 2, 2, 3, 3, 3, 1
    };
    public int cursorOffsetY = 0;
    public int cursorOffsetX = 0;
    public int drawCountA = 0;
    public int drawCountB = 0;
    public int barX;
    /**
     * Rows are read from bonusEnergy onward, so bonusEnergy plus the visible row count must not
     * pass 50.
     */
    public String[] menuItems = new String[50];
    public int lineCount;
    public int charsDrawn;
    public int charLimit;
    public int locked;
    public int barHeight;
    public int bubbleSize;
    public int panelHeight;
    public int flashTimer;
    public int demoFlag = 0;
    public int bonusEnergy;
    public int bonusReserve;
    public int charIndex;
    public int cursorRow;
    public int cursorCol;
    public int saveSlots;
    public int advancedFlag = 0;
    public int lastCellIndex = -1;
    public int bonusHundreds;
    public int bonusUnits;
    public static String[] strings;

    /**
     * hudTop, demoFlag and demoEnabled are set here but never cleared. Repeated calls give the
     * same result because they depend only on the property strings.
     */
    private void buildMainMenu() {
        drawIntro(1);
        this.cameraY = 30;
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
        // Panel height is 36 plus 24 per line: six lines always, plus bestTimes[0], hudTop and
        // demoEnabled. With both flags set and bestTimes[0] at 0 this is 36 + 8*24 = 228.
        drawPanel(36 + ((bestTimes[0] + 6 + this.hudTop + this.demoEnabled) * 24));
        drawMenuLine(strings[1]);
        advanceLine();
        if (this.demoMode.equals("1")) {
            drawOptionLine(this.choices[2] == 0, strings[187]);
        } else if (this.demoMode.equals("2")) {
            drawOptionLine(this.choices[2] == 0, strings[185]);
            drawOptionLine(this.choices[2] == 1, strings[187]);
        }
        if (this.hudTop == 1) {
            // This index shifts past the demo rows above. With demoMode "2" those rows take 0 and
            // 1, so this row is 2.
            drawOptionLine(this.choices[2] == 0 + this.demoFlag, strings[197]);
        }
        if (this.demoMode.equals("0")) {
            drawOptionLine(this.choices[2] == 0 + this.hudTop, strings[2]);
        }
        // Every later row is offset by hudTop + demoEnabled to match the rows inserted above. A
        // new optional row needs the same offset added here.
        drawOptionLine(this.choices[2] == 1 + this.hudTop + this.demoEnabled, strings[3]);
        drawOptionLine(this.choices[2] == 2 + this.hudTop + this.demoEnabled, strings[4]);
        drawOptionLine(this.choices[2] == 3 + this.hudTop + this.demoEnabled, strings[5]);
        drawOptionLine(this.choices[2] == 4 + this.hudTop + this.demoEnabled, strings[6]);
        advanceLine();
        if (this.demoMode.equals("1") || this.demoMode.equals("2")) {
            drawOptionLine(this.choices[2] == 5 + this.hudTop + this.demoEnabled, strings[179]);
        } else {
            drawOptionLine(this.choices[2] == 5 + this.hudTop + this.demoEnabled, strings[7]);
        }
    }

    private void drawPlayfield() {
        drawIntro(0);
        this.frameCount++;
        this.bubbleSize = 140;
        this.cameraY = 11 + this.bubbleSize;
        // frameIndices holds five entries per level and the first three are used here, so it needs
        // at least levelIndex*5 + 3 entries.
        int level = this.levelIndex * 5;
        // Resets the clip to the whole screen so the sprites below are not cut by a clip left from
        // earlier drawing.
        this.overlayGraphics.setClip(0, 0, this.screenWidth, this.screenHeight);
        drawAnchoredSprite(this.curBlockA, this.frameIndices[level]);
        drawAnchoredSprite(this.curBlockB, this.frameIndices[level + 1]);
        drawAnchoredSprite(this.arrowImage, this.frameIndices[level + 2]);
        this.panelHeight = this.screenHeight - this.bubbleSize;
        this.overlayGraphics.setColor(16, 52, 123);
        this.overlayGraphics.fillRect(0, this.bubbleSize, this.screenWidth, this.panelHeight);
        this.panelHeight -= 24;
        // Visible text rows are 20 pixels each. Example: screenHeight 320 gives panelHeight 180,
        // then 156 after the 24 subtraction, and (156 - 22) / 20 = 6 rows.
        this.bonusReserve = (this.panelHeight - 22) / 20;
        this.overlayGraphics.setColor(255, 155, 0);
        this.overlayGraphics.fillRect(1, this.bubbleSize + 1, this.screenWidth - 2, this.panelHeight - 2);
        drawFrame(1, 1 + this.bubbleSize, this.screenWidth - 2, this.panelHeight - 2, 255, 255, 150, 209, 125, 0);
        // The inner frame is inset 6 pixels and swaps the outer frame's two colours, so the two
        // bevels face opposite ways.
        drawFrame(7, 1 + this.bubbleSize + 6, (this.screenWidth - 2) - 12, (this.panelHeight - 2) - 12, 209, 125, 0, 255, 255, 150);
        // Bit 2 of frameCount hides the scroll arrows for 4 frames out of every 8, so they blink.
        if ((this.frameCount & 4) == 0) {
            if (this.bonusEnergy > 0) {
                drawClipped(this.arrowSprite, (this.screenWidth - 10) >> 1, 1 + this.bubbleSize, 9, 5, 0, 0);
            }
            // The up arrow shows while bonusEnergy, the first shown row, is above 0. The down
            // arrow shows while rows remain past the visible window.
            if (this.bonusEnergy + this.bonusReserve <= this.lineCount) {
                drawClipped(this.arrowSprite, (this.screenWidth - 10) >> 1, (this.bubbleSize + this.panelHeight) - 6, 9, 5, 0, 4);
            }
        }
        this.charsDrawn = 0;
        this.locked = 0;
        this.loopIndex = 0;
        // Reads menuItems[bonusEnergy + i], so bonusEnergy + bonusReserve must stay within the
        // 50-entry array.
        while (this.loopIndex < this.bonusReserve) {
            drawStyledText(9, this.cameraY, this.menuItems[this.loopIndex + this.bonusEnergy], 0);
            this.cameraY += 20;
            this.loopIndex++;
        }
        // charLimit grows by one per frame and stops at 9999. buildListMenu sets it to 9999
        // directly.
        if (this.charLimit < 9999) {
            this.charLimit++;
        }
    }

    /**
     * Frame 0 draws nothing. Any other frame must be below 27, the length of spriteTable.
     */
    private void drawAnchoredSprite(Sprite sprite, int frame) {
        if (frame != 0) {
            byte anchor = this.spriteTable[frame];
            if (anchor == 0) {
                // The last argument follows the Graphics anchor constants: 20 is TOP|LEFT, 36 is
                // BOTTOM|LEFT, 40 is BOTTOM|RIGHT and 3 is HCENTER|VCENTER.
                sprite.draw(this.overlayGraphics, 0, 0, 20);
            }
            if (anchor == 1) {
                // Anchors 1 and 2 set the sprite's bottom on the panel's top edge at bubbleSize.
                // Anchor 3 centres it in the area above; anchor 4 centres it on the whole screen.
                sprite.draw(this.overlayGraphics, 4, this.bubbleSize, 36);
            }
            if (anchor == 2) {
                sprite.draw(this.overlayGraphics, this.screenWidth - 4, this.bubbleSize, 40);
            }
            if (anchor == 3) {
                sprite.draw(this.overlayGraphics, this.screenWidth / 2, this.bubbleSize / 2, 3);
            }
            if (anchor == 4) {
                int height = this.screenHeight;
                sprite.draw(this.overlayGraphics, this.screenWidth / 2, height / 2, 3);
            }
        }
    }

    private void drawBackdrop() {
        drawIntro(0);
        int level = this.levelIndex * 5;
        drawAnchoredSprite(this.curBlockA, this.frameIndices[level]);
    }

    private void buildOptionsMenu() {
        drawIntro(1);
        this.cameraY = 30;
        int padding = 0;
        // padding counts the key-mode rows: one for difficulty 1 or 2, two for 3, none for 0. The
        // later row indices and the panel height both use it.
        if (this.difficulty == 1 || this.difficulty == 2) {
            padding = 1;
        }
        if (this.difficulty == 3) {
            padding = 2;
        }
        if (this.langFile.equals("1")) {
            this.hudLeft = 1;
        }
        // Example: difficulty 3 and hudLeft 1 give (2 + 3 + 1) * 24 + 6 = 150 pixels.
        drawPanel((padding + 2 + 1 + this.hudLeft) * 24 + 6);
        drawMenuLine(strings[4]);
        advanceLine();
        if (this.difficulty != 0) {
            if (this.difficulty == 1) {
                if (this.keyMode == 0) {
                    drawOptionLine(this.choices[15] == 0, strings[58]);
                } else if (this.keyMode == 1) {
                    drawOptionLine(this.choices[15] == 0, strings[57]);
                }
            } else if (this.difficulty == 2) {
                if (this.keyMode == 0) {
                    drawOptionLine(this.choices[15] == 0, strings[56]);
                } else if (this.keyMode == 2) {
                    drawOptionLine(this.choices[15] == 0, strings[55]);
                }
            } else if (this.keyMode == 0) {
                drawOptionLine(this.choices[15] == 0, strings[58]);
                drawOptionLine(this.choices[15] == 1, strings[56]);
            } else if (this.keyMode == 1) {
                drawOptionLine(this.choices[15] == 0, strings[57]);
                drawOptionLine(this.choices[15] == 1, strings[56]);
            } else {
                drawOptionLine(this.choices[15] == 0, strings[58]);
                drawOptionLine(this.choices[15] == 1, strings[55]);
            }
        }
        if (this.brightness == 0) {
            drawOptionLine(this.choices[15] == padding, strings[17]);
        } else {
            drawOptionLine(this.choices[15] == padding, strings[16]);
        }
        if (this.hudLeft == 1) {
            drawOptionLine(this.choices[15] == padding + 1, strings[18]);
        }
        // This last row follows the optional language row, so its index moves from padding + 1 to
        // padding + 2 when hudLeft is 1.
        drawOptionLine(this.choices[15] == (padding + 1) + this.hudLeft, strings[50]);
    }

    private void buildActivationMenu() {
        drawIntro(1);
        this.cameraY = 30;
        drawPanel(198);
        drawMenuLine(strings[54]);
        advanceLine();
        if ((this.frameCount & 4) == 0) {
            this.counter += this.drawCountA;
            if (this.cursorCol > 0) {
                drawClipped(this.arrowSprite, (((this.screenWidth - 10) >> 1) + this.drawCountA), ((this.cameraY + this.drawCountB) - 6), 9, 5, 0, 0);
            }
            // saveData[10 + col*3 + row] holds one entry per cell of a 7 by 3 grid, so +3 is the
            // same row in the next column. The lower arrow shows only when that entry is non-zero.
            // Example: col 2, row 1 checks index 20.
            if (this.cursorCol < 6 && this.saveData[(((this.cursorCol * 3) + 10) + this.cursorRow) + 3] != 0) {
                drawClipped(this.arrowSprite, (((this.screenWidth - 10) >> 1) + this.drawCountA), (this.cameraY + this.drawCountB + 198) - 42, 9, 5, 0, 4);
            }
            if (this.cursorRow > 0) {
                drawClipped(this.arrowSprite, this.drawCountA + 25, (this.cameraY + this.drawCountB) + 60, 5, 9, 0, 0);
            }
            // +1 is the next row in the same column, so with col 2, row 1 this checks index 18.
            if (this.cursorRow < 2 && this.saveData[(((this.cursorCol * 3) + 10) + this.cursorRow) + 1] != 0) {
                drawClipped(this.arrowSprite, (this.screenWidth - 30) + this.drawCountA, (this.cameraY + this.drawCountB) + 60, 5, 9, 4, 0);
            }
        }
        advanceLine();
        drawMenuLine(strings[61 + this.cursorCol]);
        drawMenuLine(strings[34]);
        drawMenuLine(new StringBuffer().append("ACT ").append(this.cursorRow + 1).toString());
        advanceLine();
        for (int j = 0; j < 3; j++) {
            // Cells here are numbered 9 per column and 3 per row, unlike the saveData index. Col
            // 2, row 1, j 0 gives 21, and lastCellIndex must use this same numbering.
            int cell = (this.cursorCol * 9) + (this.cursorRow * 3) + j;
            // The last changed cell blinks
            if (!(this.lastCellIndex == cell && (this.frameCount & 4) != 0)) {
                int value = getColor(this.cursorRow + (this.cursorCol * 3), j);
                // Only the magnitude of getColor is shown; the sign is dropped.
                if (value < 0) {
                    value = -value;
                }
                drawText(0, this.cameraY, new StringBuffer().append("     ").append(value).toString(), 1);
                drawClipped(this.arrowSprite, this.barX, (this.cameraY + this.drawCountB) - 4, 22, 22, (j * 22) + 168, 136);
            }
            this.cameraY += 24;
        }
    }

    private void buildLanguageMenu() {
        // Nothing is drawn when langFile is "lang.dat".
        if (!this.langFile.equals("lang.dat")) {
            int bg = 0;
            // Once saveSlots is above 0, background 1 is used and the title comes from strings.
            // Before that the title is a literal.
            if (this.saveSlots > 0) {
                bg = 1;
            }
            drawIntro(bg);
            this.cameraY = 30;
            drawPanel(186);
            if (bg == 1) {
                drawMenuLine(strings[18]);
            } else {
                drawMenuLine("LANGUAGE");
            }
            advanceLine();
            drawOptionLine(this.choices[3] == 0, "ENGLISH");
            drawOptionLine(this.choices[3] == 1, "FRANkCAIS");
            drawOptionLine(this.choices[3] == 2, "ITALIANO");
            drawOptionLine(this.choices[3] == 3, "DEUTSCH");
            drawOptionLine(this.choices[3] == 4, "ESPANfOL");
            drawOptionLine(this.choices[3] == 5, "PORTUGUEhS");
        }
    }

    private void buildAboutMenu() {
        drawIntro(1);
        this.cameraY = 30;
        drawPanel(186);
        drawMenuLine(new StringBuffer().append(strings[50]).append(strings[28]).toString());
        advanceLine();
        drawMenuLine(strings[51]);
        drawMenuLine(strings[52]);
        drawMenuLine(strings[53]);
        advanceLine();
        advanceLine();
        drawOptionLine(this.choices[21] == 0, strings[25]);
        advanceLine();
        drawOptionLine(this.choices[21] == 1, strings[24]);
    }

    private void buildConfirmMenu() {
        drawIntro(0);
        this.cameraY = 30;
        drawPanel(78);
        drawMenuLine(strings[15]);
        advanceLine();
        drawOptionLine(this.choices[17] == 0, strings[25]);
        drawOptionLine(this.choices[17] == 1, strings[24]);
    }

    private void buildHelpMenu() {
        drawIntro(0);
        drawMenuLine(strings[26]);
        advanceLine();
        advanceLine();
        advanceLine();
        drawMenuLine(strings[27]);
    }

    private void buildSettingsMenu() {
        drawIntro(1);
        this.cameraY = 30;
        advanceLine();
        advanceLine();
        drawPanel(144);
        drawMenuLine(new StringBuffer().append(strings[22]).append(strings[28]).toString());
        advanceLine();
        drawMenuLine(strings[29]);
        advanceLine();
        advanceLine();
        drawOptionLine(this.choices[8] == 0, strings[25]);
        advanceLine();
        drawOptionLine(this.choices[8] == 1, strings[24]);
    }

    private void buildDemoMenu() {
        drawIntro(1);
        this.cameraY = 30;
        advanceLine();
        advanceLine();
        drawPanel(144);
        if (this.demoMode.equals("1") || this.demoMode.equals("2")) {
            drawMenuLine(new StringBuffer().append(strings[188]).append(strings[28]).toString());
        } else {
            drawMenuLine(new StringBuffer().append(strings[1]).append(strings[28]).toString());
        }
        advanceLine();
        drawMenuLine(strings[29]);
        advanceLine();
        advanceLine();
        drawOptionLine(this.choices[26] == 0, strings[25]);
        advanceLine();
        drawOptionLine(this.choices[26] == 1, strings[24]);
    }

    private void buildPurchaseMenu() {
        drawIntro(1);
        this.cameraY = 30;
        int padding = 0;
        if (this.difficulty == 1 || this.difficulty == 2) {
            padding = 1;
        }
        if (this.difficulty == 3) {
            padding = 2;
        }
        // Six fixed rows plus the key-mode rows. With padding 2 this gives 12 + 8*24 = 204.
        drawPanel(12 + (padding + 6) * 24);
        drawMenuLine(strings[26]);
        advanceLine();
        drawOptionLine(this.choices[13] == 0, strings[27]);
        drawOptionLine(this.choices[13] == 1, strings[20]);
        if (this.difficulty != 0) {
            if (this.difficulty == 1) {
                if (this.keyMode == 0) {
                    drawOptionLine(this.choices[13] == 2, strings[58]);
                } else if (this.keyMode == 1) {
                    drawOptionLine(this.choices[13] == 2, strings[57]);
                }
            } else if (this.difficulty == 2) {
                if (this.keyMode == 0) {
                    drawOptionLine(this.choices[13] == 2, strings[56]);
                } else if (this.keyMode == 2) {
                    drawOptionLine(this.choices[13] == 2, strings[55]);
                }
            } else if (this.keyMode == 0) {
                drawOptionLine(this.choices[13] == 2, strings[58]);
                drawOptionLine(this.choices[13] == 3, strings[56]);
            } else if (this.keyMode == 1) {
                drawOptionLine(this.choices[13] == 2, strings[57]);
                drawOptionLine(this.choices[13] == 3, strings[56]);
            } else {
                drawOptionLine(this.choices[13] == 2, strings[58]);
                drawOptionLine(this.choices[13] == 3, strings[55]);
            }
        }
        // Rows 0 and 1 are fixed and key-mode rows start at 2. This row is at 2 + padding,
        // followed by two more.
        if (this.brightness == 0) {
            drawOptionLine(this.choices[13] == 2 + padding, strings[17]);
        } else {
            drawOptionLine(this.choices[13] == 2 + padding, strings[16]);
        }
        drawOptionLine(this.choices[13] == (2 + padding) + 1, strings[5]);
        if (this.demoMode.equals("1") || this.demoMode.equals("2")) {
            drawOptionLine(this.choices[13] == (3 + padding) + 1, strings[188]);
        } else {
            drawOptionLine(this.choices[13] == (3 + padding) + 1, strings[1]);
        }
    }

    private void buildListMenu() {
        this.barHeight = 0;
        // State 33 uses almost the full height and draws no panel or title.
        if (this.menuState == 33) {
            drawIntro(0);
            this.barHeight = this.screenHeight - 10;
        } else {
            drawIntro(1);
            this.barHeight = this.screenHeight - 40;
        }
        this.cameraY = 20;
        this.barHeight -= 23;
        // barHeight is capped at 205. With screenHeight 320 outside state 33 it is 320 - 40 - 23 =
        // 257, which is cut to 205, and (205 - 35) / 20 = 8 rows show.
        if (this.barHeight > 205) {
            this.barHeight = 205;
        }
        if (this.menuState != 33) {
            drawPanel((this.barHeight + 0));
            drawMenuLine(strings[this.charIndex]);
        }
        advanceLine();
        this.bonusReserve = (this.barHeight - 35) / 20;
        if (this.drawCountB == 0 && this.drawCountB == 0 && (this.frameCount & 4) == 0) {
            if (this.bonusEnergy > 0) {
                drawClipped(this.arrowSprite, (this.screenWidth - 10) >> 1, this.cameraY - 6, 9, 5, 0, 0);
            }
            if (this.bonusEnergy + this.bonusReserve <= this.lineCount) {
                drawClipped(this.arrowSprite, (this.screenWidth - 10) >> 1, ((this.cameraY + this.barHeight) - 11) - 0, 9, 5, 0, 4);
            }
        }
        this.cameraY += 6;
        this.charsDrawn = 0;
        // Set straight to 9999, so this list skips the per-frame growth used in drawPlayfield.
        this.charLimit = 9999;
        this.loopIndex = 0;
        while (this.loopIndex < this.bonusReserve) {
            drawStyledText(30, this.cameraY, this.menuItems[this.loopIndex + this.bonusEnergy], 0);
            this.cameraY += 20;
            this.loopIndex++;
        }
    }

    private void buildCreditsMenu() {
        drawIntro(1);
        this.cameraY = 30;
        advanceLine();
        advanceLine();
        drawPanel(120);
        drawMenuLine(new StringBuffer().append(strings[201]).append(strings[28]).toString());
        advanceLine();
        advanceLine();
        drawOptionLine(this.choices[28] == 0, strings[25]);
        advanceLine();
        drawOptionLine(this.choices[28] == 1, strings[24]);
    }

    private void drawLogo() {
        fillBackground(255, 255, 255);
        // Any exception while drawing the image is dropped, leaving only the white fill.
        try {
            this.brandImage.draw(this.overlayGraphics, this.screenWidth >> 1, this.screenHeight >> 1, 3);
        } catch (Exception e) {
        }
    }

    private void drawPromoScreen() {
        // With vodaDemo "1" the screen is filled red and the image is anchored at 17, TOP|HCENTER,
        // in place of the usual panel.
        if (this.vodaDemo.equals("1")) {
            fillBackground(247, 0, 0);
            this.cameraY = 30;
            if (this.demoImage != null) {
                this.demoImage.draw(this.overlayGraphics, this.screenWidth >> 1, 10, 17);
            }
            advanceLine();
            advanceLine();
            advanceLine();
            advanceLine();
            advanceLine();
            advanceLine();
            advanceLine();
            advanceLine();
            advanceLine();
            advanceLine();
            drawMenuLine(strings[0]);
            drawMenuLine(strings[178]);
            advanceLine();
            advanceLine();
            advanceLine();
            advanceLine();
            advanceLine();
            drawMenuLine(new StringBuffer().append("").append(60).toString());
            drawMenuLine(strings[193]);
            drawMenuLine(strings[194]);
            return;
        }
        drawIntro(1);
        this.cameraY = 30;
        advanceLine();
        advanceLine();
        drawPanel(120);
        drawMenuLine(strings[178]);
        advanceLine();
        advanceLine();
        drawMenuLine(new StringBuffer().append("").append(60).toString());
        drawMenuLine(strings[193]);
        drawMenuLine(strings[194]);
    }

    private void drawPromoOrList() {
        // Same red layout as drawPromoScreen. Otherwise this falls through to the list menu.
        if (this.vodaDemo.equals("1")) {
            fillBackground(247, 0, 0);
            this.cameraY = 30;
            if (this.demoImage != null) {
                this.demoImage.draw(this.overlayGraphics, this.screenWidth >> 1, 10, 17);
            }
            advanceLine();
            advanceLine();
            advanceLine();
            advanceLine();
            advanceLine();
            advanceLine();
            advanceLine();
            advanceLine();
            advanceLine();
            advanceLine();
            drawMenuLine(strings[0]);
            drawMenuLine(strings[189]);
            advanceLine();
            advanceLine();
            advanceLine();
            advanceLine();
            advanceLine();
            drawMenuLine(strings[185]);
            drawMenuLine(strings[195]);
            drawMenuLine(strings[196]);
            return;
        }
        buildListMenu();
    }

    // Bevelled border: light colour on top and left, dark colour on bottom and right
    private void drawFrame(int x, int y, int w, int h, int borderA, int borderB, int borderC, int innerA, int innerB, int innerC) {
        this.overlayGraphics.setColor(borderA, borderB, borderC);
        // Lines sit one pixel outside the given rectangle, so the border surrounds the area
        // instead of covering it.
        this.overlayGraphics.drawLine(x, y - 1, (x + w) - 1, y - 1);
        this.overlayGraphics.drawLine(x - 1, y, x - 1, (y + h) - 1);
        this.overlayGraphics.setColor(innerA, innerB, innerC);
        this.overlayGraphics.drawLine(x, y + h, (x + w) - 1, y + h);
        this.overlayGraphics.drawLine(x + w, y, x + w, (y + h) - 1);
    }

    private void drawCarList() {
        this.drawCountB = 0;
        this.drawCountA = 0;
        drawIntro(0);
        int extra = 0;
        // A seventh row is drawn when advancedFlag is 1 or saveData[5] is 1. The title then moves
        // 17 pixels up.
        if (this.advancedFlag == 1 || this.saveData[5] == 1) {
            extra = 1;
        }
        if (extra == 1) {
            this.cameraY -= 17;
        }
        // Lifts only the title by 4 pixels; the restore after drawTextLine keeps the rows where
        // they were.
        this.cameraY -= 4;
        drawTextLine(strings[60]);
        this.cameraY += 4;
        if (this.bossImage == null) {
            fillBackground(255, 0, 255);
        }
        // Centres the 240-pixel-wide list and lifts it 46 pixels. The translate at the end must
        // undo exactly this, or every later draw is shifted. With screenWidth 320 the horizontal
        // offset is 40.
        this.overlayGraphics.translate((this.screenWidth - 240) >> 1, -46);
        this.charsDrawn = 0;
        this.charLimit = 9999;
        for (int row = 0; row < 6 + extra; row++) {
            int alt = 0;
            // Even rows take their source strip 34 pixels further down, so row images alternate.
            if ((row & 1) == 0) {
                alt = 34;
            }
            drawClipped(this.bossImage, 0, this.cameraY, 240, 34, 0, alt);
            // The highlight blinks on bit 1 of frameCount, twice as fast as the arrows elsewhere.
            // attempts 0 to 2 picks one of three segments; other values draw no highlight.
            if (row == this.hoverRow && (this.frameCount & 2) == 0) {
                if (this.attempts == 0) {
                    drawClipped(this.bossImage, 32, this.cameraY, 54, 34, 0, alt + 136);
                }
                if (this.attempts == 1) {
                    drawClipped(this.bossImage, 71, this.cameraY, 76, 34, 54, alt + 136);
                }
                if (this.attempts == 2) {
                    drawClipped(this.bossImage, 132, this.cameraY, 54, 34, 130, alt + 136);
                }
            }
            // A row whose first entry is 0 gets the overlay strips and no icon or text.
            if (this.saveData[(row * 3) + 10] == 0) {
                this.overlayGraphics.setClip(0, 0, this.screenWidth, this.screenHeight);
                if (alt == 0) {
                    this.overlayGraphics.setColor(33, 85, 189);
                } else {
                    this.overlayGraphics.setColor(16, 69, 156);
                }
                drawClipped(this.bossImage, 0, this.cameraY, 240, 34, 0, alt + 264);
                drawClipped(this.bossImage, 70, this.cameraY, 77, 34, 0, alt + 68);
                drawClipped(this.bossImage, 131, this.cameraY, 55, 34, 77, alt + 68);
            } else {
                // Bit mask of the row's three entries that have state 2
                int stars = 0;
                if (this.saveData[(row * 3) + 10 + 0] == 2) {
                    stars++;
                }
                if (this.saveData[(row * 3) + 10 + 1] == 2) {
                    stars += 2;
                }
                if (this.saveData[(row * 3) + 10 + 2] == 2) {
                    stars += 4;
                }
                int rowCopy = row;
                if (this.saveData[(row * 3) + 10 + 1] == 0) {
                    drawClipped(this.bossImage, 70, this.cameraY, 77, 34, 0, alt + 68);
                }
                if (this.saveData[(row * 3) + 10 + 2] == 0) {
                    drawClipped(this.bossImage, 131, this.cameraY, 56, 34, 77, alt + 68);
                }
                drawClipped(this.bossImage, 3, this.cameraY + 5, 24, 24, 184, (row * 24) + 68);
                // When all three entries are at state 2, one combined icon replaces the three
                // separate ones.
                if (stars == 7) {
                    drawClipped(this.bossImage, 196, this.cameraY + 3, 36, 28, 208, (rowCopy * 28) + 68);
                    // nextInt() & 255 is 0 with a chance of 1 in 256, so the extra sprite appears
                    // on roughly one frame in 256.
                    if ((this.random.nextInt() & 255) == 0) {
                        drawClipped(this.bossImage, 193, this.cameraY - 2, 17, 17, 133, 68);
                    }
                } else {
                    if ((stars & 1) != 0) {
                        drawClipped(this.bossImage, 189, this.cameraY + 3, 18, 28, 244, (rowCopy * 28) + 68);
                    } else {
                        drawClipped(this.bossImage, 189, this.cameraY + 3, 18, 28, 240, 0);
                    }
                    if ((stars & 2) != 0) {
                        drawClipped(this.bossImage, 205, this.cameraY + 3, 16, 28, 262, (rowCopy * 28) + 68);
                    } else {
                        drawClipped(this.bossImage, 205, this.cameraY + 3, 16, 28, 258, 0);
                    }
                    if ((stars & 4) != 0) {
                        drawClipped(this.bossImage, 219, this.cameraY + 3, 18, 28, 278, (rowCopy * 28) + 68);
                    } else {
                        drawClipped(this.bossImage, 219, this.cameraY + 3, 18, 28, 274, 0);
                    }
                }
                drawStyledText(109, this.cameraY + 8, new StringBuffer().append(strings[61 + row]).append(" ").append(strings[34]).toString(), 4);
            }
            this.cameraY += 34;
        }
        // Reverses the translate at the start, so both expressions must stay identical.
        this.overlayGraphics.translate(-((this.screenWidth - 240) >> 1), 46);
    }

    private void drawResultScreen() {
        drawScene();
        // cursorOffsetY goes into drawCountA, which later shifts x, and cursorOffsetX goes into
        // drawCountB, which shifts y.
        this.drawCountA = this.cursorOffsetY;
        this.drawCountB = this.cursorOffsetX;
        this.overlayGraphics.setClip(0, 0, this.screenWidth, this.screenHeight);
        this.cameraY = 20;
        drawPanel(210);
        drawMenuLine(strings[43]);
        advanceLine();
        drawMenuLine(strings[61 + this.characterIndex]);
        drawMenuLine(strings[34]);
        // At 50 or more, carSprite is drawn, using frame 124 for characterIndex 6. flashTimer
        // counts down while above 0. Below 50, flashTimer is reset to 0.
        if (this.bonusHundreds >= 50) {
            int frame = 111;
            if (this.characterIndex == 6) {
                frame = 124;
            }
            drawAt(this.carSprite, (this.screenWidth >> 1) + 40, this.cameraY - 1, frame);
            if (this.flashTimer > 0) {
                this.flashTimer--;
                drawAt(this.bgImages, (this.screenWidth >> 1) + 40, this.cameraY - 4, 117);
            }
        } else {
            drawAt(this.bgImages, (this.screenWidth >> 1) + this.drawCountA + 40, (this.cameraY + this.drawCountB) - 1, 112);
            this.flashTimer = 0;
        }
        // hitBoxY is shown one-based.
        drawMenuLine(new StringBuffer().append(strings[44]).append(" ").append(this.hitBoxY + 1).toString());
        advanceLine();
        drawText(15, this.cameraY, strings[45], 0);
        // The label and the value share one line; only the last argument differs.
        drawText(15, this.cameraY, new StringBuffer().append("").append(this.score).toString(), 2);
        this.cameraY += 24;
        drawAt(this.iconSprite, 15, (this.cameraY + this.drawCountB) - 2, 34);
        drawText(15, this.cameraY, new StringBuffer().append("    ").append(this.bonusHundreds).toString(), 0);
        // Appending "00" shows bonusHundreds times 100 as text, so 7 shows as 700 and matches the
        // total below.
        drawText(15, this.cameraY, new StringBuffer().append("").append(this.bonusHundreds).append("00").toString(), 2);
        this.cameraY += 24;
        drawText(15, this.cameraY, strings[46], 0);
        drawText(15, this.cameraY, new StringBuffer().append("").append(this.bonusUnits).toString(), 2);
        this.cameraY += 24;
        advanceLine();
        drawText(15, this.cameraY, strings[47], 0);
        // The total is score + bonusHundreds*100 + bonusUnits. For example, 1200, 7 and 35 give
        // 1935.
        drawText(15, this.cameraY, new StringBuffer().append("").append(this.score + (this.bonusHundreds * 100) + this.bonusUnits).toString(), 2);
    }

    private void drawResultSummary() {
        drawScene();
        this.cameraY = 96;
        drawTextLine(strings[61 + this.characterIndex]);
        drawTextLine(strings[34]);
        advanceLine();
        drawTextLine(new StringBuffer().append(strings[44]).append(" ").append(this.hitBoxY + 1).toString());
    }
}
