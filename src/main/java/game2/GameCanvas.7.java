package game2;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;
import javax.microedition.rms.RecordStoreNotOpenException;

import unnamed.Launcher;

public final class GameCanvas extends BaseCanvas {
    public static GameCanvas instance = null;

    public Graphics graphics2;
    public byte[] choices = new byte[34];
    public int fireKey = 0;
    public int delay = 0;
    public int combo = 0;
    public int dirtyFlag = 0;
    public boolean canFire = true;
    public Alert alert = null;
    public RecordStore recordStore = null;
    public byte[] saveData = new byte[220];
    private Random random;
    public int flagX = 0;

    private Sprite fontImage = null;
    public int loopIndex;
    public int cameraZ;
    private int drawY;
    /**
     * These are parallel arrays over one 354-slot object pool. objType -1 marks a free slot.
     */
    public byte[] objX = new byte[354];
    public int[] objY = new int[354];
    public byte[] objType = new byte[355];
    public byte[] objParam = new byte[354];
    public int[] objAnim = new int[354];
    public int[] objState = new int[354];
    public int cameraX;
    public int counter;
    public int[] bestTimes = {0, 0, 0, 0, 0, 0};

    public int bossPhase;
    public int comboCount;
    public int damageTaken;
    public short[] animFrames = new short[21];
    public short[] animDurations = new short[21];

    public DataInputStream dataStream;
    public byte[] levelData;

    public int delayTimer;
    public int dropY;

    public int characterIndex;
    public int hitBoxY;
    public int hitBoxW;
    public int playerX;
    public int playerY;
    public int dirSign;
    public int eventType;
    public int modeTimer = 0;
    public int bonus;
    public int crashFlag;
    public int doorY;
    public int cameraY2;
    public int cameraBase;
    public int countdown;
    public int coins;
    public int bonusCount2;
    public int score;
    public int bonusTimer;
    public int messageTimer;
    public String message;
    public int fadeLevel;
    public int daylight;

    public int introDone = 0;
    public int animFrame;
    public int ammo;
    public int iconIndex;
    public int hitTimer;
    public int panelY;
    public int bulletTimer;
    public int boostFlag;
    public int fuelLevel;
    public int hitTimer2;
    public int bossPhase2;

    public int saveSlot;
    public int carWidth;
    public int bodyHeightA;
    public int bodyWidth;
    public int bodyHeightB;
    public int animState = 0;
    public int fadeDir;
    public byte[] heightMap;
    public int[] sceneOffsets = {0, 0, 0, 0, 0, 0};
    public int[] sceneWidths = {26, 21, 24, 26, 21, 24};
    public int[] sceneHeights = {7, 9, 11, 7, 8, 7};
    /**
     * These properties may be null when the descriptor lacks them. loadStrings checks the last
     * three for null before use.
     */
    public String appVersion = Launcher.getAppProperty(GameMidlet.instance, "MIDlet-Version");
    public String upSellUrl = Launcher.getAppProperty(GameMidlet.instance, "ms-upSellUrl");
    public String demoMode = Launcher.getAppProperty(GameMidlet.instance, "ms-demoMode");
    public String demoUrl = Launcher.getAppProperty(GameMidlet.instance, "ms-demoUrl");
    public int actorDamage;
    public int hitStun;
    public int introPlayed;
    public int buttonW;
    public int dialogX;
    public int dialogY;
    public int charBuffer2;
    public int targetIndex;
    public int dialogTimer;
    public int damage;
    public int dialogCount;
    public int hudAlpha;
    public int hudScale;
    public int objCount;
    public static String[] strings;

    private void spawnParticles(int count) {
        int sx = super.screenMetrics[56] + (countdown >> 1);
        int dx = playerX;
        int dy = playerY - cameraY2 + countdown % 16;
        for (int i = 0; i < count; i++) {
            // nextInt() % n may be negative, so particles spread on both sides.
            spawnObject(dx + random.nextInt() % (sx >> 1), (dy + random.nextInt() % dy >> 1) + cameraY2, 10, 0);
        }
    }

    private boolean selectTarget(int index) {
        // When this returns false, the caller skips its usual state change and resetShip. Instead,
        // the object index and the horizontal offset are kept for eventType 6.
        if (fadeDir == 1 || bossPhase2 == 2 || bossPhase2 == 3) {
            eventType = 6;
            dirSign = 0;
            doorY = 0;
            playerY = objY[index];
            modeTimer = 999;
            targetIndex = index;
            dialogTimer = playerX - (objX[index] + objAnim[index]);
            return false;
        }
        return true;
    }

    private void tryFireAt(int ox, int oy) {
        int dx = playerX - ox;
        int dy = playerY - oy;
        // Boxes are measured from the point passed in. hitBoxW 0 and 3 use dy -6..15 and dx
        // -16..15. Other values use dy -6..19 and dx -10..9.
        if (hitBoxW == 0 || hitBoxW == 3) {
            if (dy >= -6 && dy < 16 && dx >= -16 && dx < 16) {
                fireShot(dx);
                return;
            }
        } else if (dy >= -6 && dy < 20 && dx >= -10 && dx < 10) {
            fireShot(dx);
        }
    }

    private void updateObjects2() {
        if (fadeDir == 2) {
            return;
        }

        loopIndex = 0;

        // objCount bounds the scan. Setting it to 354 makes objects spawned later in the pool take
        // part too.
        while (loopIndex < objCount) {
            buttonW = objType[loopIndex];

            if (buttonW >= 0) {
                drawY = objY[loopIndex] - cameraY2;

                if (drawY <= 128 || drawY >= -16) {
                    // Both offsets are player minus object, so dialogY >= 0 means the player is at
                    // or below the object's y.
                    dialogY = playerY - objY[loopIndex];
                    dialogX = playerX - objX[loopIndex];

                    switch (buttonW) {
                        case 0:
                        case 9:
                            if (dialogY - doorY < 2 && dialogY >= 0 && dialogY < 8) {
                                dialogX -= objAnim[loopIndex];

                                if (dialogX >= -6 && dialogX < 30) {
                                    playerY = objY[loopIndex];
                                    // This checks the pool slot just before the landed object.
                                    // loadLevel spawns in file order, so that is the preceding
                                    // level entry.
                                    actorDamage = loopIndex - 1;

                                    if (actorDamage >= 0 && objType[actorDamage] == 14 && objState[actorDamage] == 0) {
                                        animState = 105;
                                        objState[actorDamage] = 1;
                                        animFrame = 1;
                                        // The player's resume point and counters are saved here.
                                        // resetLevel restores them when animFrame is nonzero.
                                        ammo = objX[actorDamage] + 4;
                                        iconIndex = objY[actorDamage] + 8;
                                        hitTimer = damageTaken;
                                        panelY = comboCount;
                                        bulletTimer = bossPhase;
                                    }

                                    if (selectTarget(loopIndex)) {
                                        objState[loopIndex] = 4;
                                        resetShip();
                                    }

                                    if (introDone == 0 && introPlayed == 0 && cameraY2 < 1563) {
                                        showMessage(69);
                                        introPlayed = 1;
                                        dropY = 1;
                                        setTarget(1, 4);
                                    }
                                }
                            }
                            break;
                        case 1:
                        case 13:
                            if (doorY >= 0 && objState[loopIndex] == 0 && dialogY - doorY < 2 && dialogY >= 0 && dialogY < 8) {
                                dialogX -= objAnim[loopIndex];

                                if (dialogX >= -6 && dialogX < 30) {
                                    if (selectTarget(loopIndex)) {
                                        objState[loopIndex] = 1;
                                        resetShip();
                                    }

                                    playerY = objY[loopIndex];
                                }
                            }
                            break;
                        case 2:
                        case 12:
                            if (doorY >= 0) {
                                if (dialogY - doorY < 2 && dialogY >= 0 && dialogY < 8) {
                                    dialogX -= objAnim[loopIndex];

                                    if (dialogX >= -6 && dialogX < 30 && selectTarget(loopIndex)) {
                                        objState[loopIndex] = 4;
                                        resetShip();
                                    }
                                }
                            } else if (dialogY >= 12 && dialogY < 20) {
                                dialogX -= objAnim[loopIndex];

                                if (dialogX >= 0 && dialogX < 20) {
                                    fireShot(dialogX - 12);
                                }
                            }
                            break;
                        case 3:
                            if (objState[loopIndex] == 0) {
                                if (dialogY >= 0 && dialogY < 24 && dialogX > -12 && dialogX < 12) {
                                    objState[loopIndex] = 1;
                                    coins++;
                                    animState = 102;

                                    // Coins only rise one at a time, so the equality test can't
                                    // skip a threshold. Each threshold reached moves the next one
                                    // 50 higher.
                                    if (coins == bonusTimer) {
                                        message = strings[42];
                                        messageTimer = 20;
                                        bonusCount2++;
                                        bonusTimer += 50;
                                    }
                                }
                            }
                            break;
                        case 4:
                        case 11:
                            if (doorY >= 0) {
                                if (dialogY - doorY < 2 && dialogY >= 0 && dialogY < 8) {
                                    dialogX -= objAnim[loopIndex];

                                    if (dialogX >= -6 && dialogX < 30) {
                                        playerY = objY[loopIndex];

                                        if (selectTarget(loopIndex)) {
                                            objState[loopIndex] = 8;
                                            resetShip();
                                            bonus = 0;
                                            doorY = -13;
                                        }
                                    }
                                }
                            }
                            break;
                        case 5:
                            if (objState[loopIndex] == 0 && dialogY >= 0 && dialogY < 14 && dialogX > -18 && dialogX < 18) {
                                objState[loopIndex] = 1;
                                awardBonus(dialogX);
                            }
                            break;
                        case 6:
                            if (objState[loopIndex] == 0 && doorY <= 0 && dialogY >= 0 && dialogY < 14 && dialogX > -18 && dialogX < 18) {
                                eventType = 1;
                                bonus = 0;
                                crashFlag = 0;
                                doorY = -19;
                                objState[loopIndex] = 1;
                                awardBonus(dialogX);
                            }
                            break;
                        case 7:
                            if (objState[loopIndex] == 0) {
                                dialogX -= objAnim[loopIndex];

                                if (dialogY >= sceneOffsets[hitBoxW] && dialogY < sceneWidths[hitBoxW] && dialogX > -sceneHeights[hitBoxW] && dialogX < sceneHeights[hitBoxW]) {
                                    if (hasShield() == 0) {
                                        fireShot(dialogX);
                                    } else {
                                        objState[loopIndex] = 1;
                                    }
                                }
                            }
                            break;
                        case 8:
                            if (objState[loopIndex] == 0) {
                                if (hitBoxY < 2) {
                                    if (dialogY > -16 && dialogY < 8) {
                                        startFadeIn();
                                    }
                                } else if (dialogY >= -16 && dialogY < 8) {
                                    objState[loopIndex] = 1;
                                    eventType = 2;
                                    objCount = 354;
                                    countdown = 53;
                                }
                            }
                            break;
                        case 20:
                            // bossPhase2 starts at -1 in resetLevel, so the test only fails when
                            // it is exactly 0.
                            if (fuelLevel > 0 && crashFlag == 0 && boostFlag == 0 && bossPhase2 != 0) {
                                if (hitBoxW == 3) {
                                    tryFireAt(objX[loopIndex] - 14, objY[loopIndex] + 10 + bodyHeightA);
                                    tryFireAt(objX[loopIndex] + 14, objY[loopIndex] + 10 + bodyHeightB);
                                } else {
                                    tryFireAt(objX[loopIndex] + carWidth, objY[loopIndex] + 10 + bodyHeightA);

                                    if (hitBoxW >= 4) {
                                        tryFireAt(objX[loopIndex] + bodyWidth, objY[loopIndex] + 10 + bodyHeightB);
                                    }
                                }

                                if (dialogY >= 0 && dialogY < 30 && dialogX > -22 && dialogX < 22) {
                                    dirSign = -dirSign;

                                    if (hasShield() == 0) {
                                        fireShot(dialogX);
                                    } else {
                                        flagX = 2;
                                        spawnObject(playerX - (dialogX >> 1) - 8, playerY - (dialogY >> 1) - 8, 19, 0);

                                        // The burst count is set before damage is taken: one burst
                                        // for each step of 32 from 256 down to fuelLevel. For
                                        // example, fuelLevel 100 gives 256, 224, 192, 160 and 128,
                                        // so 5 bursts. A fuelLevel above 256 gives none.
                                        for (int shot = 256; shot >= fuelLevel; shot -= 32) {
                                            spawnBurst();
                                        }

                                        animState = 103;
                                        // Damage is 64, or 52 for characterIndex 1 or 6, and 1.5
                                        // times that while bonus is nonzero (96 or 78).
                                        damage = 64;

                                        if (characterIndex == 1) {
                                            damage = 52;
                                        }

                                        if (characterIndex == 6) {
                                            damage = 52;
                                        }

                                        if (bonus != 0) {
                                            damage = damage * 3 / 2;
                                        }

                                        fuelLevel -= damage;

                                        if (fuelLevel <= 0) {
                                            fuelLevel = 0;
                                            score += 10000;
                                            bossPhase2 = 2;
                                            saveSlot = 30;
                                        } else {
                                            // A nonzero boostFlag blocks further hits on this
                                            // object, because the outer test needs boostFlag == 0.
                                            boostFlag = 24;
                                        }
                                    }

                                    if (doorY > 0) {
                                        hitTimer2 = 2;
                                        doorY = -9;
                                    }
                                }
                            }
                            break;
                    }
                }
            }

            loopIndex++;
        }
    }

    private void collectCoins() {
        // Unlike updateObjects2, this scans the whole pool regardless of objCount.
        for (loopIndex = 0; loopIndex < 354; loopIndex++) {
            if (objType[loopIndex] == 3) {
                dialogY = playerY - objY[loopIndex];
                dialogX = playerX - objX[loopIndex];

                if (objState[loopIndex] == 0 && dialogY >= 0 && dialogY < 24 && dialogX > -12 && dialogX < 12) {
                    objState[loopIndex] = 1;
                    coins++;
                    animState = 102;

                    if (coins == bonusTimer) {
                        message = strings[42];
                        messageTimer = 20;
                        bonusCount2++;
                        bonusTimer += 50;
                    }
                }
            }
        }
    }

    private void awardBonus(int distX) {
        if (distX < 0) {
            distX = -distX;
        }

        // the closer to the centre, the more points
        int points = (5 - distX * 4 / 17) * 200;
        // Callers only pass distances under 18, so distX * 4 / 17 is 0..4 and points run from 1000
        // down to 200. For example, 9 gives 36 / 17 = 2, so 600 points.
        message = new StringBuffer().append(strings[41]).append(" ").append(points).toString();
        score += points;
        messageTimer = 20;
        animState = 105;
    }

    private int hasShield() {
        // Order matters: crashFlag 1 wins over both shield sources.
        if (crashFlag == 1) {
            return 0;
        }

        // fireShot also returns early for bestTimes[5] == 1, so this flag makes the player immune.
        if (bestTimes[5] == 1) {
            return 1;
        }

        if (eventType == 1 && doorY >= -13 && doorY <= 3) {
            return 1;
        }

        return 0;
    }

    private void fireShot(int dir) {
        if (crashFlag != 0) {
            return;
        }

        if (delayTimer != 0) {
            return;
        }

        if (bestTimes[5] == 1) {
            return;
        }

        // Up to 10 coins are dropped as type-18 objects. With no coins, the fade-out path runs
        // instead of the knock-back.
        int count = 10;

        if (coins < 10) {
            count = coins;
        }

        coins -= count;

        for (int i = 0; i < count; i++) {
            spawnObject(playerX, playerY, 18, random.nextInt());

            if (dialogCount != -1) {
                // objAnim gets -4..4. objState gets -8..0, because the remainder is made positive
                // and then negated.
                objAnim[dialogCount] = random.nextInt() % 5;
                int spin = random.nextInt() % 9;

                if (spin < 0) {
                    spin = 0 - spin;
                }

                objState[dialogCount] = -spin;
            }
        }

        bonus = 0;
        dirSign = -6;

        if (dir > 0) {
            dirSign = 6;
        }

        if (count == 0) {
            doorY = -9;
            eventType = 5;
            startFadeOut();
        } else {
            // crashFlag 1 makes later calls return at once, and it also makes hasShield report 0.
            delayTimer = 50;
            crashFlag = 1;
            doorY = -6;
            eventType = 3;
            animState = 106;
        }
    }

    private void spawnBurst() {
        spawnObject(playerX, playerY, 22, random.nextInt() & 3);

        if (dialogCount != -1) {
            objAnim[dialogCount] = random.nextInt() % 5;
            int spin = random.nextInt() % 9;

            if (spin < 0) {
                spin = 0 - spin;
            }

            objState[dialogCount] = -spin;
        }
    }

    /**
     * This takes the first free slot in pool order. The slot index, or -1 when the pool is full,
     * is left in dialogCount, which callers read right after. param is cut to a byte as well.
     */
    private void spawnObject(int px, int py, int type, int param) {
        for (int i = 0; i < 354; i++) {
            if (objType[i] == -1) {
                objX[i] = (byte) px;
                objY[i] = py;
                objType[i] = (byte) type;
                objParam[i] = (byte) param;
                objAnim[i] = 0;
                objState[i] = 0;
                dialogCount = i;
                return;
            }
        }

        dialogCount = -1;
    }

    private void resetCounters() {
        bonusCount2 = 2;
        animFrame = 0;
    }

    private void resetLevel() {
        score = 0;
        coins = 0;
        bonusTimer = 50;
        fadeDir = 0;
        messageTimer = 0;
        eventType = 0;
        crashFlag = 0;
        dirSign = 0;
        delayTimer = 0;
        fadeLevel = 128;
        daylight = 0;
        bossPhase2 = -1;
        bossPhase = 0;
        comboCount = 0;
        damageTaken = 0;
        // hitBoxW 1..5 picks another map. Any other value keeps levelTileMap.
        heightMap = levelTileMap;

        if (hitBoxW == 1) {
            heightMap = levelObjectMap;
        }

        if (hitBoxW == 2) {
            heightMap = levelEnemyMap;
        }

        if (hitBoxW == 3) {
            heightMap = levelItemMap;
        }

        if (hitBoxW == 4) {
            heightMap = levelDoorMap;
        }

        if (hitBoxW == 5) {
            heightMap = levelPathMap;
        }

        // spawnObject only fills slots whose type is -1, so the pool must be emptied before
        // loadLevel. Otherwise objects from the last run would stay and take up slots.
        for (loopIndex = 0; loopIndex < 354; loopIndex++) {
            objType[loopIndex] = -1;
        }

        loadLevel();

        if (introDone == 0) {
            showMessage(70);
            setTarget(1, 4);
        }

        introPlayed = 0;

        // A nonzero animFrame restores the player and counters saved when a type-14 object was
        // passed in updateObjects2.
        if (animFrame != 0) {
            hitStun = 0;

            introPlayed = 1;
            playerX = ammo;
            playerY = iconIndex;
            cameraY2 = playerY - 120;
            damageTaken = hitTimer;
            comboCount = panelY;
            bossPhase = bulletTimer;

            // animFrame 2 resumes in the same state that a type-8 object sets: eventType 2 with
            // the whole pool scanned.
            if (animFrame == 2) {
                eventType = 2;
                objCount = 354;
                countdown = 53;
                spawnParticles(30);
            }
        }

        for (counter = 0; counter < 354; counter++) {
        }

    }

    private void loadLevel() {
        hudAlpha = 0;
        hudScale = 0;
        // animDurations gives the start offset of level cameraX in levelData. animFrames gives its
        // length in bytes, and each entry takes two bytes, hence the halving.
        cameraZ = animDurations[cameraX];
        objCount = animFrames[cameraX] / 2;

        // When bestTimes[1] is 1, only the first 35 entries are read and coins start at 50. This
        // must follow resetLevel's coins = 0, which runs before loadLevel.
        if (bestTimes[1] == 1) {
            objCount = 35;
            coins = 50;
        }

        for (int i = 0; i < objCount; i++) {
            byte xb = levelData[cameraZ];
            cameraZ++;
            byte yb = levelData[cameraZ];
            cameraZ++;
            readLevelEntry(xb, yb);
        }

    }

    // high nibble of the packed byte is the object type, low nibble the column;
    // the row byte wraps every 256, so a drop in value starts the next page
    private void readLevelEntry(int packed, int level) {
        // The level byte is signed, so adding 128 maps -128..127 onto 0..255 before splitting it.
        // For example, -91 becomes 37, which gives type 2 and column 5, so x = 5 * 8 + 4 = 44.
        packed += 128;
        int type = packed >> 4;
        int col = packed & 15;
        int x = col * 8;
        int y;

        if (level < 0) {
            level += 256;
        }

        // Rows must arrive in non-decreasing order within a page. An equal row stays on the same
        // page, and any lower row counts as the next 256-row page. For example, rows 250 then 3
        // give y = (3 + 256) * 8 = 2072. loadLevel zeroes hudAlpha and hudScale first, so each
        // level starts on page 0.
        if (level < hudAlpha) {
            hudScale += 256;
        }

        hudAlpha = level;
        y = level + hudScale;
        x += 4;
        // Rows are 8 pixels high, so y is in pixels from here on.
        y *= 8;

        // Types 3, 5, 6 and 7 sit a further 4 pixels right, at col * 8 + 8.
        if (type == 3) {
            x += 4;
        }

        if (type == 5) {
            x += 4;
        }

        if (type == 6) {
            x += 4;
        }

        if (type == 7) {
            x += 4;
        }

        // spawnObject keeps only the low 8 bits of x, while y is stored whole.
        spawnObject(x, y, type, 0);

        // Type 0 and type 8 entries place the player, with the camera 120 pixels above. Type 8
        // puts the player 32 pixels lower.
        if (type == 0 || type == 8) {
            playerX = x + 12;

            if (type == 8) {
                y += 32;
            }

            playerY = y;
            cameraY2 = y - 120;
            cameraBase = cameraY2;
        }

        // dialogCount must still hold the slot from the spawnObject call above. animFrame and
        // iconIndex are set by resetLevel's caller before loadLevel, so a type-14 object at the
        // saved height is spawned already marked.
        if (type == 14 && animFrame != 0 && iconIndex == y + 8) {
            objAnim[dialogCount] = 16;
        }

        // Java's % keeps the sign of nextInt, so the raw value is -47..47 and the fix brings it to
        // 0..47. A value is drawn for every entry, even types that don't use it, so the random
        // sequence advances once per entry.
        int rnd = random.nextInt() % 48;
        if (rnd < 0) {
            rnd += 48;
        }

        if (type == 7) {
            objAnim[dialogCount] += rnd;
        }

        if (type == 9) {
            objAnim[dialogCount] += rnd;
        }

        if (type == 11) {
            objAnim[dialogCount] += rnd;
        }

        if (type == 12) {
            objAnim[dialogCount] += rnd;
        }

        if (type == 13) {
            objAnim[dialogCount] += rnd;
        }
    }

    private boolean openSaveStore() {
        try {
            // The store is created when missing. loadSave and writeSave share this name.
            recordStore = Launcher.openRecordStore("CCR", true);
            return true;
        } catch (RecordStoreNotFoundException e) {
            return false;
        } catch (RecordStoreException e) {
            return false;
        }
    }

    private void closeSaveStore() {
        try {
            recordStore.closeRecordStore();
        } catch (RecordStoreNotOpenException e) {
        } catch (RecordStoreException e) {
        }
    }

    private void loadSave() {
        if (openSaveStore()) {
            try {
                // A record longer than saveData's 220 bytes makes getRecord throw
                // ArrayIndexOutOfBoundsException.
                recordStore.getRecord(1, saveData, 0);
            } catch (ArrayIndexOutOfBoundsException e) {
                return;
            } catch (InvalidRecordIDException e) {
                try {
                    // When record 1 does not exist yet, the current saveData is stored as the
                    // first record. writeSave's setRecord(1, ...) relies on that.
                    recordStore.addRecord(saveData, 0, saveData.length);
                } catch (RecordStoreFullException ex) {
                } catch (RecordStoreNotOpenException ex) {
                } catch (RecordStoreException ex) {
                }
                return;
            } catch (RecordStoreNotOpenException e) {
                return;
            } catch (RecordStoreException e) {
                return;
            }

            closeSaveStore();
        }
    }

    private void writeSave() {
        // Nothing is saved when demoMode is "1" or "2".
        if (demoMode.equals("1") || demoMode.equals("2")) {
            return;
        }

        if (openSaveStore()) {
            try {
                recordStore.setRecord(1, saveData, 0, saveData.length);
            } catch (RecordStoreFullException e) {
                return;
            } catch (InvalidRecordIDException e) {
                return;
            } catch (RecordStoreNotOpenException e) {
                return;
            } catch (RecordStoreException e) {
                return;
            }

            closeSaveStore();
        }
    }

    private void loadStrings(String path) {
        try {
            InputStream stream = Launcher.getResourceAsStream(this.getClass(), path);
            dataStream = new DataInputStream(stream);
            // The resource holds an int count followed by that many readUTF strings.
            strings = new String[dataStream.readInt()];

            for (int i = 0; i < strings.length; i++) {
                String text = dataStream.readUTF();

                if (i == 71 && appVersion != null) {
                    try {
                        text = replaceFirst(text, "%v", appVersion);
                    } catch (Exception e) {
                    }
                }

                if (i == 198 && upSellUrl != null) {
                    try {
                        text = replaceFirst(text, "%@", replaceFirst(upSellUrl, "http://", "").toUpperCase());
                    } catch (Exception e) {
                    }
                }

                if (i == 181 && demoUrl != null) {
                    try {
                        text = replaceFirst(text, "%U", replaceFirst(demoUrl, "http://", "").toUpperCase());
                    } catch (Exception e) {
                    }
                }

                // Each character goes through mapChar and then toDisplayString, and the pieces are
                // joined in order.
                strings[i] = "";
                char[] letters = text.toCharArray();

                for (int i2 = 0; i2 < letters.length; i2++) {
                    letters[i2] = mapChar(letters[i2]);
                    String letter = toDisplayString(letters[i2]);
                    StringBuffer sb = new StringBuffer();
                    strings[i] = sb.append(strings[i]).append(letter).toString();
                }
            }

            // Any read failure stops loading silently. The entries after it stay null.
            dataStream.close();
        } catch (Exception e) {
        }

    }
}
