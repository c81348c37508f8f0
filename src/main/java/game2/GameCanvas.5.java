package game2;

import unnamed.Launcher;

/**
 * Holds the game state and one update method per screen. Each method runs its setup block when
 * stateInit is 1, reads the key flags and chooses the following screen by setting nextScreen.
 */
public final class GameCanvas extends BaseCanvas {
    public static GameCanvas instance;
    public static int languageIndex;
    /**
     * mapFlags[n] holds the highlighted entry of the menu updated with updateMenu(n, ...), so
     * setting it in a setup block picks the entry the cursor starts on.
     */
    public byte[] mapFlags = new byte[34];
    public int upKey = 0;
    public int downKey = 0;
    public int leftKey = 0;
    public int rightKey = 0;
    public int fireKey = 0;
    public int exitRequested = 0;
    public int backKey = 0;
    public boolean needsRepaint = true;
    public int keyHeld = 0;
    public int returnState = 0;
    public int nextScreen = 3;
    /**
     * 1 makes the next update of a screen run its setup block, which resets it to 0. The level
     * intro reuses it as a frame counter.
     */
    public int stateInit = 1;
    /**
     * Frames left before input is read again; screens count it down by one per update.
     */
    public int inputDelay;
    public int soundMode = 1;
    public int vibration = 0;
    /**
     * Settings are written here before saveSettings is called. Index 0 holds soundMode, 1
     * vibration, 3 languageIndex and 5 a flag set after level 17. From 10 on there is one byte per
     * level at 10 + levelIndex: 0 keeps the cursor off that cell and 2 counts as completed.
     */
    public byte[] saveFlags = new byte[220];
    public int vibrationTimer = 0;
    public int loopIndex;
    private int slideDistanceX;
    private int slideDistanceY;
    public int currentLevel;
    public int menuChoice;
    public boolean introSoundPlayed = true;
    private Sprite brandImage = new Sprite();
    private int brandIndex = 0;
    private long lastBrandTime = System.currentTimeMillis();
    private boolean brandEnabled = true;
    private boolean brandLoadFailed = false;
    public boolean gameActive = false;
    public int savedReturnState;
    public int savedScreen;
    public int savedLeftSoftKey;
    public int savedRightSoftKey;
    public int savedSoundRequest;
    public int scoreBonus;
    public int setupDone = 0;
    public int highScore = 0;
    public int timeLeft;
    public int hintState;
    public int comboCount = 0;
    public int levelRow;
    public int levelColumn;
    public int worldIndex;
    public int playerX;
    public int playerY;
    public int playerSpeedX;
    public int playerSpeedY;
    public int playerFrame;
    public int playerState = 0;
    public int targetX;
    public int targetY;
    public int cameraX;
    public int cameraY;
    public int mapWidth;
    public int mapHeight;
    public int tileCount;
    public int frameLimit;
    public int attemptCount;
    public int levelIndex = 0;
    public int cursorColumn = 0;
    public int cursorRow = 0;
    public int levelScore;
    public int bonusTimer;
    public int flashTimer;
    public int highlightedItem;
    public int shakeTimer;
    public int soundRequest = 0;
    public int soundCapability = 2;
    public String multiLang = Launcher.getAppProperty(GameMidlet.instance, "ms-multiLang");
    public String upSell = Launcher.getAppProperty(GameMidlet.instance, "ms-upSell");
    public String upSellUrl = Launcher.getAppProperty(GameMidlet.instance, "ms-upSellUrl");
    public String demoMode = Launcher.getAppProperty(GameMidlet.instance, "ms-demoMode");
    public String demoUrl = Launcher.getAppProperty(GameMidlet.instance, "ms-demoUrl");
    public String vodaDemo = Launcher.getAppProperty(GameMidlet.instance, "ms-vodaDemo");
    public int languageOption = 0;
    public int cutsceneIndex = 1;
    public int slideOffsetX = 0;
    public int slideOffsetY = 0;
    public int scrollAnimation = 0;
    public int textLineCount;
    public int pendingEffect;
    public int completedCount;
    public int messageX;
    public int textScroll;
    public int textVisibleLines;
    public int messageLines;
    public int textReturnState;
    public int gridColumn;
    public int gridRow;
    public int previousLanguage;
    public int bonusUnlocked = 0;
    public int maxRow = 0;
    public int messageActive;
    public int demoTimer;
    public int frameCount;
    public static String[] strings;

    private void updateOptionsMenu() {
        if (stateInit == 1) {
            inputDelay = 10;
            stateInit = 0;
            setSoftKeys(1, 2);
            soundRequest = 1;
            slideOffsetX = slideDistanceX;
            mapFlags[15] = 0;
        }
        // number of sound entries shown before the vibration entry
        int soundItems = 0;
        // soundCapability 1 offers only the on/off toggle, 2 only volume, 3 both and 0 neither.
        if (soundCapability == 1 || soundCapability == 2) {
            soundItems = 1;
        }
        if (soundCapability == 3) {
            soundItems = 2;
        }
        // Entries: the sound entries from 0, vibration at soundItems, language at soundItems + 1
        // when languageOption is 1, and last the entry leading to screen 21. Example:
        // soundCapability 3 with languageOption 1 gives five entries: 0 toggle, 1 volume, 2
        // vibration, 3 language, 4 screen 21.
        updateMenu(15, 1 + soundItems + 1 + languageOption);
        if (menuChoice != -1) {
            soundRequest = 1;
        }
        if (soundItems == 1) {
            if (menuChoice == 0) {
                if (soundCapability == 1) {
                    toggleSound();
                }
                else {
                    changeVolume();
                }
                saveSettings();
                applySettings();
                if (soundCapability == 1) {
                    // Replaces the click request set above, so the click is not requested on top
                    // of this playSound call.
                    soundRequest = -1;
                    playSound(1, -1, 1);
                }
            }
        }
        else if (soundItems == 2) {
            if (menuChoice == 0) {
                toggleSound();
                saveSettings();
                applySettings();
                soundRequest = -1;
                playSound(1, -1, 1);
            }
            if (menuChoice == 1) {
                changeVolume();
                saveSettings();
                applySettings();
            }
        }
        if (menuChoice == soundItems) {
            vibration = 1 - vibration;
            vibrationTimer = 2;
            // Mirrored into saveFlags before saveSettings so the choice persists.
            saveFlags[1] = (byte) vibration;
            saveSettings();
            applySettings();
        }
        if (languageOption == 1 && menuChoice == soundItems + 1) {
            // With multiLang "1" the language menu is shown; otherwise lang.dat is reloaded in
            // place.
            if (multiLang.equals("1")) {
                nextScreen = 3;
            }
            else {
                loadLanguageFile("lang.dat");
            }
        }
        if (menuChoice == soundItems + 1 + languageOption) {
            nextScreen = 21;
        }
        if (backKey == 1) {
            nextScreen = 2;
        }
    }

    private void updateGridNavigation() {
        if (stateInit == 1) {
            inputDelay = 10;
            stateInit = 0;
            setSoftKeys(0, 2);
            soundRequest = 1;
            slideOffsetX = slideDistanceX;
        }
        if (inputDelay == 0) {
            if (upKey == 1 && gridRow > 0) {
                gridRow--;
                slideOffsetY = -slideDistanceY;
                // The 5-frame delay is applied only when keyHeld was 0. With keyHeld already 1,
                // this method does not throttle further moves.
                if (keyHeld == 0) {
                    keyHeld = 1;
                    inputDelay = 5;
                }
            }
            // Moving down or right needs the target cell's flag to be nonzero, using the same 10 +
            // row * 3 + column layout as level select. Up and left are allowed anywhere inside the
            // grid.
            if (downKey == 1 && gridRow < 6 && saveFlags[10 + gridRow * 3 + gridColumn + 3] != 0) {
                gridRow++;
                slideOffsetY = slideDistanceY;
                if (keyHeld == 0) {
                    keyHeld = 1;
                    inputDelay = 5;
                }
            }
            if (leftKey == 1 && gridColumn > 0) {
                gridColumn--;
                slideOffsetX = -slideDistanceX;
                if (keyHeld == 0) {
                    keyHeld = 1;
                    inputDelay = 5;
                }
            }
            if (rightKey == 1 && gridColumn < 2 && saveFlags[10 + gridRow * 3 + gridColumn + 1] != 0) {
                gridColumn++;
                slideOffsetX = slideDistanceX;
                if (keyHeld == 0) {
                    keyHeld = 1;
                    inputDelay = 5;
                }
            }
            if (backKey == 1) {
                nextScreen = 2;
                return;
            }
        }
        else {
            inputDelay--;
        }
    }

    private void updateLevelComplete() {
        if (stateInit == 1) {
            inputDelay = 10;
            stateInit = 0;
            setSoftKeys(1, 0);
            soundRequest = 1;
            slideOffsetY = slideDistanceY;
        }
        if (frameCount < frameLimit) {
            frameCount++;
            // Runs once, on the frame the count reaches 50, and only when frameLimit is above 50.
            if (frameCount == 50) {
                pendingEffect = 2;
                soundRequest = 105;
            }
        }
        pollMenuChoice();
        if (menuChoice != -1) {
            soundRequest = 1;
        }
        // A press while frameCount is still counting only skips to the end of the count. A second
        // press is needed to leave the screen.
        if (menuChoice != -1) {
            if (frameCount < frameLimit) {
                frameCount = frameLimit;
                return;
            }
            // Demo builds step straight to the next column's level with no cutscene. cursorColumn
            // is not wrapped here, so levelIndex simply follows cursorColumn + cursorRow * 3.
            if (demoMode.equals("1") || demoMode.equals("2")) {
                cursorColumn++;
                levelScore = 0;
                hintState = 0;
                fireKey = 0;
                inputDelay = 5;
                levelIndex = cursorColumn + cursorRow * 3;
                levelRow = levelIndex / 3;
                levelColumn = levelIndex - levelRow * 3;
                worldIndex = levelRow;
                if (worldIndex > 5) {
                    worldIndex = 5;
                }
                nextScreen = 9;
                return;
            }
            nextScreen = 5;
            // the last level of each world leads to a cutscene
            if (levelIndex == 2) {
                cutsceneIndex = 14;
                nextScreen = 22;
            }
            if (levelIndex == 5) {
                cutsceneIndex = 20;
                nextScreen = 22;
            }
            if (levelIndex == 8) {
                cutsceneIndex = 22;
                nextScreen = 22;
            }
            if (levelIndex == 11) {
                cutsceneIndex = 32;
                nextScreen = 22;
            }
            if (levelIndex == 14) {
                cutsceneIndex = 53;
                nextScreen = 22;
            }
            if (levelIndex == 17) {
                cutsceneIndex = 65;
                nextScreen = 22;
                // saveFlags[5] is set on finishing level 17 and cleared again by the progress
                // reset.
                saveFlags[5] = 1;
            }
            if (levelIndex == 20) {
                cutsceneIndex = 86;
                nextScreen = 22;
            }
            // levelIndex now points past the finished level. Without the bonus row the 18 main
            // levels wrap to 0, and the early return keeps the nextScreen already set above.
            levelIndex++;
            if (bonusUnlocked == 0) {
                if (levelIndex == 18) {
                    levelIndex = 0;
                    return;
                }
            }
            else {
                // Bonus levels 18 to 20 loop among themselves. After level 20, for example, 21
                // wraps to 18. If flags 28, 29 and 30 all read 2, cutscene 89 replaces the 86
                // chosen above.
                if (levelIndex == 21) {
                    levelIndex = 18;
                }
                if (levelIndex >= 18) {
                    completedCount = 0;
                    loopIndex = 18;
                    while (loopIndex < 21) {
                        if (saveFlags[loopIndex + 10] == 2) {
                            completedCount++;
                        }
                        loopIndex++;
                    }
                    if (completedCount == 3) {
                        cutsceneIndex = 89;
                        nextScreen = 22;
                    }
                }
            }
        }
    }

    private void updateLanguageMenu() {
        // A multiLang value of lang.dat skips the menu. Language 1 is taken from that file and the
        // flow continues as if it had been chosen.
        if (multiLang.equals("lang.dat")) {
            loadLanguageFile("lang.dat");
            languageIndex = 1;
            saveFlags[3] = (byte) languageIndex;
            saveSettings();
            nextScreen = 15;
            // On first run (setupDone 0) the sound setup screen 17 follows. With no sound to set
            // it goes on to the brand splash 29, or to 10 if brand loading failed.
            if (setupDone == 0) {
                nextScreen = 17;
                if (soundCapability == 0) {
                    if (!brandLoadFailed) {
                        nextScreen = 29;
                        return;
                    }
                    nextScreen = 10;
                }
            }
            return;
        }
        if (stateInit == 1) {
            inputDelay = 10;
            stateInit = 0;
            mapFlags[3] = 0;
            previousLanguage = languageIndex;
            // languageIndex is 1-based with 0 meaning none chosen yet, so the right soft key and
            // the preset cursor appear only when a language already exists.
            if (languageIndex > 0) {
                setSoftKeys(1, 2);
            }
            else {
                setSoftKeys(1, 0);
            }
            if (languageIndex > 0) {
                mapFlags[3] = (byte) (languageIndex - 1);
                slideOffsetY = slideDistanceY;
            }
        }
        int hadLanguage = 0;
        if (previousLanguage > 0) {
            hadLanguage = 1;
        }
        updateMenu(3, 6);
        if (hadLanguage == 1 && menuChoice != -1) {
            soundRequest = 1;
        }
        if (menuChoice == 6) {
            nextScreen = 15;
        }
        if (menuChoice >= 0 && menuChoice <= 5) {
            // Entries 0 to 5 map to languages 1 to 6.
            languageIndex = mapFlags[3] + 1;
            saveFlags[3] = (byte) languageIndex;
            saveSettings();
            loadLanguage(languageIndex);
            nextScreen = 15;
            if (setupDone == 0) {
                nextScreen = 17;
                if (soundCapability == 0) {
                    if (!brandLoadFailed) {
                        nextScreen = 29;
                    }
                    else {
                        nextScreen = 10;
                    }
                }
            }
        }
        if (backKey == 1) {
            nextScreen = 15;
        }
    }

    private void updateResetConfirm() {
        if (stateInit == 1) {
            inputDelay = 10;
            stateInit = 0;
            // The cursor starts on entry 1, which leaves without resetting.
            mapFlags[21] = 1;
            setSoftKeys(1, 2);
            slideOffsetY = slideDistanceY;
        }
        updateMenu(21, 2);
        if (menuChoice != -1) {
            soundRequest = 1;
        }
        if (menuChoice == 0) {
            levelIndex = 0;
            resetProgress(1);
            initProgress();
            // Set again after the two calls so the reset always ends on level 0, whatever they
            // leave in it.
            levelIndex = 0;
            saveFlags[5] = 0;
            saveSettings();
            nextScreen = 15;
        }
        if (menuChoice == 1) {
            nextScreen = 15;
        }
        if (backKey == 1) {
            nextScreen = 15;
        }
    }

    private void updateSoundSetup() {
        if (stateInit == 1) {
            inputDelay = 10;
            stateInit = 0;
            // The cursor starts on entry 1, which turns sound off.
            mapFlags[17] = 1;
            setSoftKeys(1, 0);
        }
        updateMenu(17, 2);
        if (menuChoice >= 0) {
            // A yes picks soundMode 2 when volume control exists and 1 for plain on/off. Any other
            // soundCapability leaves soundMode as it was, but it is still saved.
            if (soundCapability == 3) {
                if (menuChoice == 0) {
                    soundMode = 2;
                }
                else {
                    soundMode = 0;
                }
            }
            else if (soundCapability == 2) {
                if (menuChoice == 0) {
                    soundMode = 2;
                }
                else {
                    soundMode = 0;
                }
            }
            else if (soundCapability == 1) {
                if (menuChoice == 0) {
                    soundMode = 1;
                }
                else {
                    soundMode = 0;
                }
            }
            saveFlags[0] = (byte) soundMode;
            saveSettings();
            if (!brandLoadFailed) {
                nextScreen = 29;
                return;
            }
            nextScreen = 10;
        }
    }

    private void updateRestoreDialog() {
        if (stateInit == 1) {
            inputDelay = 10;
            stateInit = 0;
            setSoftKeys(1, 0);
            mapFlags[7] = 0;
            soundRequest = -1;
        }
        updateMenu(7, 1);
        if (menuChoice == 0) {
            applySettings();
            // Restores the screen, sound request and soft keys held in the saved fields.
            returnState = savedReturnState;
            nextScreen = savedScreen;
            soundRequest = savedSoundRequest;
            setSoftKeys(savedLeftSoftKey, savedRightSoftKey);
        }
    }

    private void updateExitConfirm() {
        if (stateInit == 1) {
            inputDelay = 10;
            stateInit = 0;
            setSoftKeys(1, 2);
            // The cursor starts on entry 1, which returns to screen 2 instead of exiting.
            mapFlags[8] = 1;
            slideOffsetX = slideDistanceX;
        }
        updateMenu(8, 2);
        if (menuChoice != -1) {
            soundRequest = 1;
        }
        if (menuChoice == 0) {
            soundRequest = -1;
            exitRequested = 1;
        }
        if (menuChoice == 1) {
            nextScreen = 2;
        }
        if (backKey == 1) {
            nextScreen = 2;
        }
    }

    private void updateQuitToMenuConfirm() {
        if (stateInit == 1) {
            inputDelay = 10;
            stateInit = 0;
            setSoftKeys(1, 2);
            // The cursor starts on entry 1, which goes back to screen 13.
            mapFlags[26] = 1;
            slideOffsetX = slideDistanceX;
        }
        updateMenu(26, 2);
        if (menuChoice != -1) {
            soundRequest = -1;
        }
        if (menuChoice == 0) {
            // Demo builds end the game and go to screen 32 instead of screen 2.
            if (!demoMode.equals("1") && !demoMode.equals("2")) {
                nextScreen = 2;
            }
            else {
                stopGame();
                nextScreen = 32;
            }
        }
        if (menuChoice == 1) {
            nextScreen = 13;
        }
        if (backKey == 1) {
            nextScreen = 13;
        }
    }

    private void updatePauseMenu() {
        if (stateInit == 1) {
            inputDelay = 10;
            stateInit = 0;
            setSoftKeys(1, 6);
            mapFlags[13] = 0;
            soundRequest = -1;
            playSound(2, 0, 0);
        }
        // number of sound entries shown before the vibration entry
        int soundItems = 0;
        if (soundCapability == 1 || soundCapability == 2) {
            soundItems = 1;
        }
        if (soundCapability == 3) {
            soundItems = 2;
        }
        // Entries: 0 resume, 1 restart, sound entries from 2, vibration at 2 + soundItems, the
        // strings[68] message at 3 + soundItems and last the quit prompt at 4 + soundItems.
        // Example: soundCapability 1 gives six entries.
        updateMenu(13, 4 + soundItems + 1);
        if (menuChoice == 0) {
            nextScreen = 1;
        }
        if (menuChoice == 1) {
            // Up to two attempts restart with a full level reset; after that only the score is
            // cleared.
            if (attemptCount <= 2) {
                resetLevelState();
            }
            else {
                levelScore = 0;
            }
            nextScreen = 9;
        }
        if (soundItems == 1) {
            if (menuChoice == 2) {
                if (soundCapability == 1) {
                    toggleSound();
                }
                else {
                    changeVolume();
                }
                saveSettings();
                applySettings();
                if (soundCapability == 1) {
                    soundRequest = -1;
                    playSound(1, -1, 1);
                }
            }
        }
        else if (soundItems == 2) {
            if (menuChoice == 2) {
                toggleSound();
                saveSettings();
                applySettings();
                soundRequest = -1;
                playSound(1, -1, 1);
            }
            if (menuChoice == 3) {
                changeVolume();
                saveSettings();
                applySettings();
            }
        }
        if (menuChoice == 2 + soundItems) {
            vibration = 1 - vibration;
            vibrationTimer = 2;
            saveFlags[1] = (byte) vibration;
            saveSettings();
            applySettings();
        }
        if (menuChoice == 2 + soundItems + 1) {
            messageX = slideDistanceX - 56;
            messageLines = 5;
            showMessage(strings[68]);
            nextScreen = 16;
        }
        if (menuChoice == 3 + soundItems + 1) {
            nextScreen = 26;
        }
    }

    private void updateTextScreen() {
        if (stateInit == 1) {
            soundRequest = 1;
            inputDelay = 10;
            stateInit = 0;
            setSoftKeys(0, 2);
            slideOffsetX = slideDistanceX;
        }
        if (inputDelay == 0) {
            if (scrollAnimation == 0 && scrollAnimation == 0) {
                if (backKey == 1) {
                    backKey = 0;
                    nextScreen = textReturnState;
                }
                if (upKey > 0) {
                    if (textScroll > 0) {
                        textScroll--;
                    }
                    inputDelay = 5;
                }
                if (downKey > 0) {
                    // textScroll stays between 0 and textLineCount - textVisibleLines + 1.
                    // Example: 10 lines with 4 visible lets it reach 7.
                    if (textScroll + textVisibleLines <= textLineCount) {
                        textScroll++;
                    }
                    inputDelay = 5;
                    return;
                }
            }
        }
        else {
            inputDelay--;
        }
    }

    private void updateUpsellScreen() {
        if (stateInit == 1) {
            inputDelay = 10;
            stateInit = 0;
            // upSell 2 adds a fire action leading to screen 28; 1 only allows leaving.
            if (upSell.equals("2")) {
                setSoftKeys(1, 2);
            }
            else if (upSell.equals("1")) {
                setSoftKeys(0, 2);
            }
            slideOffsetX = slideDistanceX;
        }
        if (inputDelay == 0) {
            if (fireKey == 1 && upSell.equals("2")) {
                fireKey = 0;
                nextScreen = 28;
            }
            if (backKey == 1) {
                backKey = 0;
                nextScreen = 2;
            }
            if (upKey > 0) {
                if (textScroll > 0) {
                    textScroll--;
                }
                inputDelay = 5;
            }
            if (downKey > 0) {
                if (textScroll + textVisibleLines <= textLineCount) {
                    textScroll++;
                }
                inputDelay = 5;
                return;
            }
        }
        else {
            inputDelay--;
        }
    }

    private void updateUpsellLink() {
        if (stateInit == 1) {
            inputDelay = 10;
            stateInit = 0;
            setSoftKeys(1, 2);
            mapFlags[28] = 0;
            slideOffsetX = slideDistanceX;
        }
        if (inputDelay == 0) {
            updateMenu(28, 2);
            if (menuChoice == 0) {
                BaseCanvas.openUrl(upSellUrl);
            }
            if (menuChoice == 1) {
                nextScreen = 2;
            }
            if (backKey == 1) {
                nextScreen = 2;
                return;
            }
        }
        else {
            inputDelay--;
        }
    }

    private void updateBrandSplash() {
        setSoftKeys(0, 0);
        if (brandEnabled) {
            // each brand image stays for two seconds, until no further one can be loaded
            if (System.currentTimeMillis() - lastBrandTime <= 2000) {
                return;
            }
            // The clock restarts before the load, so a slow load counts against the next image's
            // two seconds.
            lastBrandTime = System.currentTimeMillis();
            try {
                // Images are read as /brand0.png, /brand1.png and so on. The first is tried only
                // two seconds after the canvas is created, since lastBrandTime starts at
                // construction.
                brandImage.load("/brand" + brandIndex + ".png");
                brandIndex++;
            }
            catch (Exception e) {
                brandEnabled = false;
                nextScreen = 10;
                return;
            }
        }
        else {
            // Drops the image reference once branding is over.
            brandImage = null;
            nextScreen = 10;
        }
    }

    private void updateDemoStart() {
        // Cleared on every update while this screen is shown.
        gameActive = false;
        if (stateInit == 1) {
            inputDelay = 10;
            stateInit = 0;
            setSoftKeys(8, 7);
            if (vodaDemo == null || vodaDemo == "") {
                slideOffsetX = slideDistanceX;
            }
        }
        if (vodaDemo.equals("1")) {
            playSound(2, 0, 0);
            soundRequest = -1;
        }
        if (fireKey == 1) {
            fireKey = 0;
            GameMidlet.instance.onInput();
            cursorColumn = 0;
            cursorRow = 0;
            // The demo always starts at level 0: row 0, column 0, world 0.
            levelIndex = cursorColumn + cursorRow * 3;
            levelRow = levelIndex / 3;
            levelColumn = levelIndex - levelRow * 3;
            worldIndex = levelRow;
            resetLevelState();
            nextScreen = 9;
            demoTimer = 0;
            hintState = 0;
        }
        if (backKey == 1) {
            exitRequested = 1;
        }
    }

    private void updateDemoEnd() {
        // With vodaDemo 1 this screen has no input delay or scrolling, and back returns to screen
        // 2 at once.
        if (vodaDemo.equals("1")) {
            if (stateInit == 1) {
                inputDelay = 10;
                stateInit = 0;
                if (demoUrl != "" && demoUrl != null && demoMode.equals("2")) {
                    setSoftKeys(9, 10);
                }
                else {
                    setSoftKeys(0, 10);
                }
                playSound(2, 0, 0);
                soundRequest = -1;
            }
            if (fireKey == 1) {
                fireKey = 0;
                // The URL opens only when demoUrl is set and demoMode is 2.
                if (demoUrl != "" && demoUrl != null && demoMode.equals("2")) {
                    BaseCanvas.openUrl(demoUrl);
                }
            }
            if (backKey == 1) {
                nextScreen = 2;
                return;
            }
        }
        else {
            if (stateInit == 1) {
                soundRequest = 1;
                inputDelay = 10;
                stateInit = 0;
                if (demoUrl != "" && demoUrl != null && !demoMode.equals("1")) {
                    setSoftKeys(9, 10);
                }
                else {
                    setSoftKeys(0, 10);
                }
                slideOffsetX = slideDistanceX;
            }
            if (inputDelay == 0) {
                if (fireKey == 1) {
                    fireKey = 0;
                    if ((demoUrl != "" && demoUrl != null) && demoMode.equals("2")) {
                        BaseCanvas.openUrl(demoUrl);
                    }
                }
                if (backKey == 1) {
                    backKey = 0;
                    nextScreen = 2;
                }
                if (upKey > 0) {
                    if (textScroll > 0) {
                        textScroll--;
                    }
                    inputDelay = 5;
                }
                if (downKey > 0) {
                    if (textScroll + textVisibleLines <= textLineCount) {
                        textScroll++;
                    }
                    inputDelay = 5;
                    return;
                }
            }
            else {
                inputDelay--;
            }
        }
    }

    private void updateLanguageInfo() {
        if (stateInit == 1) {
            inputDelay = 10;
            stateInit = 0;
            setSoftKeys(1, 0);
        }
        if (inputDelay == 0) {
            if (fireKey == 1) {
                fireKey = 0;
                // languageIndex 0 means no language picked yet, so the language menu 3 comes next.
                if (languageIndex != 0) {
                    loadLanguage(languageIndex);
                    if (!brandLoadFailed) {
                        nextScreen = 29;
                    }
                    else {
                        nextScreen = 10;
                    }
                }
                else {
                    if (multiLang.equals("1")) {}
                    nextScreen = 3;
                }
            }
            if (upKey > 0) {
                if (textScroll > 0) {
                    textScroll--;
                }
                inputDelay = 5;
            }
            if (downKey > 0) {
                if (textScroll + textVisibleLines <= textLineCount) {
                    textScroll++;
                }
                inputDelay = 5;
                return;
            }
        }
        else {
            inputDelay--;
        }
    }

    private void updateLevelSelect() {
        if (stateInit == 1) {
            soundRequest = 1;
            inputDelay = 10;
            stateInit = 0;
            setSoftKeys(1, 2);
            levelScore = 0;
            cursorColumn = levelIndex % 3;
            cursorRow = levelIndex / 3;
            // the bonus row opens once all of the first 18 levels are completed
            int wasUnlocked = bonusUnlocked;
            bonusUnlocked = 1;
            loopIndex = 0;
            while (loopIndex < 18) {
                if (saveFlags[loopIndex + 10] != 2) {
                    bonusUnlocked = 0;
                }
                loopIndex++;
            }
            // Only the first time the bonus row opens does the selection jump to level 18.
            // cursorColumn and cursorRow were derived above from the earlier levelIndex.
            if (bonusUnlocked == 1 && wasUnlocked == 0) {
                levelIndex = 18;
            }
        }
        // Rows 0 to 5 hold the 18 main levels; row 6, levels 18 to 20, is reachable only once
        // unlocked.
        if (bonusUnlocked == 1) {
            maxRow = 6;
        }
        else {
            maxRow = 5;
        }
        if (inputDelay == 0) {
            if (upKey == 1) {
                if (cursorRow > 0) {
                    cursorRow--;
                }
                else if (cursorColumn == 2) {
                    for (int row = maxRow; row >= 0; row--) {
                        if (saveFlags[10 + row * 3 + 2] != 0) {
                            cursorRow = row;
                            row = 0;
                        }
                    }
                }
                else if (cursorColumn == 1) {
                    for (int row = maxRow; row >= 0; row--) {
                        if (saveFlags[10 + row * 3 + 1] != 0) {
                            cursorRow = row;
                            row = 0;
                        }
                    }
                }
                else if (cursorColumn == 0) {
                    for (int row = maxRow; row >= 0; row--) {
                        if (saveFlags[10 + row * 3 + 0] != 0) {
                            cursorRow = row;
                            row = 0;
                        }
                    }
                }
                if (keyHeld == 0) {
                    keyHeld = 1;
                    inputDelay = 5;
                }
            }
            if (downKey == 1) {
                // Cell flags sit at 10 + row * 3 + column, so + 3 is the cell below. Example: row
                // 2, column 1 is flag 17 and the cell below is flag 20. When that is closed, the
                // lower columns of the next row are tried, then the cursor wraps to row 0.
                if (saveFlags[10 + cursorRow * 3 + cursorColumn + 3] != 0) {
                    cursorRow++;
                }
                else if (cursorColumn == 1) {
                    if (saveFlags[10 + cursorRow * 3 + 0 + 3] != 0) {
                        cursorRow++;
                        cursorColumn = 0;
                    }
                    else {
                        cursorRow = 0;
                    }
                }
                else if (cursorColumn == 2) {
                    if (saveFlags[10 + cursorRow * 3 + 1 + 3] != 0) {
                        cursorRow++;
                        cursorColumn = 1;
                    }
                    else if (saveFlags[10 + cursorRow * 3 + 0 + 3] != 0) {
                        cursorRow++;
                        cursorColumn = 0;
                    }
                    else {
                        cursorRow = 0;
                    }
                }
                else {
                    cursorRow = 0;
                }
                // Stops the step past the last allowed row, since the flag checks alone do not
                // stop at maxRow.
                if (cursorRow > maxRow) {
                    cursorRow = 0;
                }
                if (keyHeld == 0) {
                    keyHeld = 1;
                    inputDelay = 5;
                }
            }
            if (leftKey == 1) {
                if (cursorColumn > 0) {
                    cursorColumn--;
                }
                else if (cursorRow > 0) {
                    cursorRow--;
                    cursorColumn = 2;
                }
                else {
                    for (int row = maxRow; row >= 0; row--) {
                        if (saveFlags[10 + row * 3 + 2] != 0) {
                            cursorRow = row;
                            cursorColumn = 2;
                            row = 0;
                        }
                        else if (saveFlags[10 + row * 3 + 1] != 0) {
                            cursorRow = row;
                            cursorColumn = 1;
                            row = 0;
                        }
                        else if (saveFlags[10 + row * 3 + 0] != 0) {
                            cursorRow = row;
                            cursorColumn = 0;
                            row = 0;
                        }
                    }
                }
                if (keyHeld == 0) {
                    keyHeld = 1;
                    inputDelay = 5;
                }
            }
            if (rightKey == 1) {
                // + 1 is the cell to the right; at column 2 it is the first cell of the next row.
                // Moving right past the last open cell wraps to level 0.
                if (cursorColumn < 2) {
                    if (saveFlags[10 + cursorRow * 3 + cursorColumn + 1] != 0) {
                        cursorColumn++;
                    }
                    else {
                        cursorRow = 0;
                        cursorColumn = 0;
                    }
                }
                else if (saveFlags[10 + cursorRow * 3 + cursorColumn + 1] != 0) {
                    cursorRow++;
                    if (cursorRow > maxRow) {
                        cursorRow = 0;
                    }
                    cursorColumn = 0;
                }
                else {
                    cursorRow = 0;
                    cursorColumn = 0;
                }
                if (keyHeld == 0) {
                    keyHeld = 1;
                    inputDelay = 5;
                }
            }
            if (fireKey == 1) {
                hintState = 0;
                fireKey = 0;
                inputDelay = 5;
                // Example: cursor row 6, column 1 gives levelIndex 19, levelRow 6, levelColumn 1
                // and worldIndex clamped to 5, so the bonus row reuses world 5's index.
                levelIndex = cursorColumn + cursorRow * 3;
                levelRow = levelIndex / 3;
                levelColumn = levelIndex - levelRow * 3;
                worldIndex = levelRow;
                if (worldIndex > 5) {
                    worldIndex = 5;
                }
                nextScreen = 9;
                // Levels 0 and 18 open with a cutscene before play.
                if (levelIndex == 0) {
                    cutsceneIndex = 1;
                    nextScreen = 22;
                }
                if (levelIndex == 18) {
                    cutsceneIndex = 82;
                    nextScreen = 22;
                }
            }
            if (backKey == 1) {
                nextScreen = 2;
                return;
            }
        }
        else {
            inputDelay--;
        }
    }

    private void updateLevelIntro() {
        if (stateInit == 1) {
            inputDelay = 10;
            stateInit++;
            mapFlags[9] = 0;
            setSoftKeys(1, 0);
            // currentLevel keeps the level being entered; row, column and clamped world are
            // derived as in level select.
            currentLevel = levelIndex;
            levelRow = levelIndex / 3;
            levelColumn = levelIndex - levelRow * 3;
            worldIndex = levelRow;
            if (worldIndex > 5) {
                worldIndex = 5;
            }
            loadLevelData();
            highlightedItem = -1;
        }
        // stateInit keeps counting a few frames so the intro sound starts after a short delay
        if (stateInit < 6 && stateInit != 0) {
            stateInit++;
        }
        if (!introSoundPlayed && stateInit == 5) {
            soundRequest = 100;
            introSoundPlayed = true;
            stateInit = 0;
        }
        updateMenu(9, 1);
        if (menuChoice == 0) {
            inputDelay = 5;
            nextScreen = 1;
        }
        if (backKey == 1) {
            nextScreen = 5;
        }
    }

    private void showHint(int textIndex) {
        // Hints show only while hintState is 0.
        if (hintState == 0) {
            messageActive = 1;
            messageX = slideDistanceX - 56;
            showMessage(strings[textIndex]);
        }
    }
}
