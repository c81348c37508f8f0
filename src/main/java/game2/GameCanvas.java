/*
 * Runs the whole game on one MIDP canvas as a numbered state machine. Key callbacks only set flag
 * fields. Each paint applies any pending nextScreen, runs the update method for menuState, draws
 * that state into an off-screen buffer and copies the buffer to the screen. Settings, level unlock
 * flags and best scores share the byte array saveData, which is read from and written back to
 * record 1 of a record store. Text comes from a language file loaded into the static strings array
 * and is drawn with bitmap fonts cut from one sheet. During play up to 354 objects live in
 * parallel pool arrays filled from packed map data; updateObjects moves them and the player,
 * checkCollisions resolves contacts, and drawScene renders them under the HUD.
 */
package game2;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;
import javax.microedition.rms.RecordStoreNotOpenException;

import unnamed.Launcher;

/**
 * Extends BaseCanvas. frameRects is read through super and the large-font tables through
 * BaseCanvas, while glyphWidths is used unqualified. Nearly every field below is shared between a
 * state's update method and its draw method, so a value an update sets is what the draw pass sees
 * in the same paint.
 */
public final class GameCanvas extends BaseCanvas {
 
  /**
   * Set to this canvas by the constructor. flushFrame reaches the canvas only through this field,
   * so it has to be set before flushFrame is called.
   */
  public static GameCanvas instance;
  /**
   * Only valid inside paint. It is replaced with the platform's Graphics on every call, and it
   * receives the finished back buffer at the end of that call.
   */
  public Graphics graphics;
  /**
   * Off-screen frame. Every drawing helper writes into it through overlayGraphics, and paint
   * copies it to the screen in one draw at the end of the frame.
   */
  public Sprite buffer=new Sprite();
  /**
   * Must be taken again whenever buffer is recreated, as createBuffer does. paint copies it into
   * overlayGraphics at the start of each frame.
   */
  public Graphics bufferGraphics;
  public int password_1 = 0;
  public int password_0 = 0;
  /**
   * 0 means no language has been chosen yet, and the constructor then leaves nextScreen on the
   * language menu. Values 1 to 6 select the files listed in loadLanguage, and the value is stored
   * in saveData[3].
   */
  public static int languageIndex;
  /**
   * choices[n] holds the highlighted entry of the menu updated with cycleChoice(n, ...), so
   * setting it in a setup block picks the entry the cursor starts on.
   */
  public byte[]choices=new byte[34];
  public int cursor = 0;
  public int state = 0;
  /**
   * Input flags hold 1 while the matching key is down. setKeyState writes them and resetKeys
   * clears them on every state change, and handlers clear fireKey or backKey themselves so one
   * press is not read twice. exitRequest is raised in several places but never cleared in this
   * class.
   */
  public int upKey=0,downKey=0,leftKey=0,rightKey=0,fireKey=0,exitRequest=0;
  public int combo=0,dirtyFlag=0;
  /**
   * During play key1 and key3 steer like left and right and can also start a jump. key2 and
   * fireKey only start a jump.
   */
  public int backKey=0,starKey=0,poundKey=0,key1=0,key2=0,key3=0;
  public int timeout = 0;
  public int fire = 0;
  public int immune = 0;
  /**
   * Set by the key codes 55, 57 and 48. Only updateIntro reads it, as one of the keys that leave
   * the title screen.
   */
  public int bonusB=0;
  /**
   * Cleared when key1 or key3 starts a jump and set again only when key code 49 or 51 is released.
   * Holding a side key therefore gives one jump per press, while fire and key2 can jump again at
   * once.
   */
  public boolean canFire=true;
  /**
   * Set to 1 by the first menu move of a press and cleared by any key release. While it is 1,
   * later moves skip the five-frame pause, so a held key repeats every frame.
   */
  public int keyHeld=0;
  /**
   * menuState is the running state and nextScreen the requested one; paint switches when they
   * differ. phase 1 tells an update method that its state has just been entered. inputDelay counts
   * frames during which input is ignored, and in the loading states it is also the progress
   * countdown.
   */
  public int menuState=0,nextScreen=0x3,phase=1,inputDelay;
  /**
   * soundMode 0 is silent, and 1 and 2 are the two modes soundCommand tells apart; which modes can
   * be reached depends on soundSupport. soundMode and vibrationOn are mirrored into saveData bytes
   * 0 and 1 before each save.
   */
  public int soundMode=1,vibrationOn=0;
  public Alert alert=null;
  /**
   * Opened by openSaveStore and closed again after every single read or write, so it is not held
   * open between calls.
   */
  public RecordStore recordStore=null;
  /**
   * Bytes 10 to 30 hold a 7 by 3 grid at 10 + column*3 + row, read by buildActivationMenu and
   * drawLevelSelect. Byte 5 adds the seventh list row.
   */
  // [0] = soundMode, [10..30] = unlock flags, [31..] = packed best scores
  /**
   * Settings are written here before writeSave is called. Index 0 holds soundMode, 1
   * vibration, 3 languageIndex and 5 a flag set after level 17. From 10 on there is one byte per
   * level at 10 + levelIndex: 0 keeps the cursor off that cell and 2 counts as completed.
   */
  public byte[]saveData=new byte[0xdc];
  /**
   * Shared by level loading (random start phases), particle and coin spawns, the boss, and the
   * sparkle on the level select screen.
   */
  private Random random;
  /**
   * Raised to 1 or 2 by kills, hits and the vibration toggle. Nothing in this class lowers it.
   */
  public int vibratePulses=0;
  /**
   * menuSprite and fontImage load in initStep phase 6. backgroundImage is set by loadMapStep and
   * dropped after it has been drawn once.
   */
  private Sprite menuSprite=null,fontImage=null,backgroundImage=null;
  /**
   * Created together with the field, so the null check in initStep finds it already present and
   * never replaces it.
   */
  private Sprite logoImage=new Sprite(0x3000a);
  /**
   * enemyImage is never loaded on its own; initStep phase 6 points it at menuSprite, and
   * drawMenuBackground(1) needs that to have happened. itemImage is set by loadSpritesStep, and
   * levelSelectImage loads in loadMapStep phase 2.
   */
  private Sprite itemImage=null,enemyImage=null,levelSelectImage=null;
  public int slot;
  /**
   * One counter shared by the loops of many methods. A method called from inside such a loop that
   * also sets loopIndex moves the outer loop along with it, so a new loop is better written with a
   * local variable.
   */
  public int loopIndex;
  /**
   * Byte position in levelData of the next two-byte entry while loadLevel runs.
   */
  public int levelDataPos;
  private Sprite playerSheet;
  /**
   * Indexed by worldTheme 0..5 and filled by loadSpritesStep. The entry block in paint copies the
   * current world's set into worldSheet and curSpriteA to curSpriteC.
   */
  private Sprite[]worldSheets=new Sprite[6];
  /**
   * Indexed directly by the picture numbers in frameIndices, so slot 0 stays empty and valid
   * numbers are 1 to 26.
   */
  private Sprite[]levelImages=new Sprite[27];
  private Sprite[]effectImages=new Sprite[6];
  private Sprite[]tileImages=new Sprite[6];
  private Sprite[]iconImages=new Sprite[6];
  /**
   * Chosen when a scene state is entered, so drawScene draws the backgrounds of the world that was
   * current at that moment.
   */
  private Sprite curSpriteA,curSpriteB,curSpriteC;
  private Sprite curBlockA,curBlockB;
  private Sprite curBlockC,worldSheet,hudSheet;
  /**
   * drawScene sets screenWidth to 240 while objects and the player are drawn and restores it from
   * getWidth() afterwards, so any helper called in between scales to 240 pixels.
   */
  private int drawX,drawY,screenWidth,screenHeight;
  /**
   * Advanced by the draw methods, not by paint itself. Tests of bit 1 or bit 2 give blinking with
   * two- or four-frame phases, and cycleChoice sets it to 0 on a move so blinking parts restart in
   * their visible half.
   */
  public int frameCount;
  /**
   * Loaded from /font.png in the constructor. Besides both fonts it holds the soft key icons,
   * scroll arrows, panel borders and accent marks, each at fixed source coordinates.
   */
  private Sprite fontSheet;
  /**
   * Object pool of 354 slots held as parallel arrays indexed by slot. objX is a byte, so x
   * positions must stay within -128..127; the scene uses 0..127, scaled to a 240-pixel-wide area
   * when drawn.
   */
  public byte[]objX=new byte[0x162];
  /**
   * World y positions of the pool objects. Smaller values are higher up the level, and drawing
   * subtracts cameraY.
   */
  public int[]objY=new int[0x162];
  /**
   * One entry longer than the other pool arrays. -1 marks a free slot for spawnObject. Map entries
   * give kinds 0 to 15, and kinds 16 to 22 are created while the game runs.
   */
  public byte[]objType=new byte[0x163];
  /**
   * Per-object byte: oscillating kinds use it as a direction flag, kind 18 as an animation counter
   * and kind 22 as its frame choice.
   */
  public byte[]objParam=new byte[0x162];
  /**
   * Mostly a horizontal offset added to objX when drawing and colliding. Kinds 18 and 22 use it as
   * x speed, and checkpoints use it as the hand angle.
   */
  public int[]objAnim=new int[0x162];
  /**
   * Per-kind timer: the dip countdown of platforms, the pickup or break animation counter, and the
   * y speed of the falling kinds.
   */
  public int[]objState=new int[0x162];
  /**
   * mapLevel is the levelIndex whose map section loadLevel reads. textY is the running y cursor of
   * the text helpers, and each drawn line moves it down.
   */
  public int mapLevel,textY,counter;
  public int steerAngle = 0;
  public int stateTimer = 0;
  /**
   * Index of the next expected key in unlockCode and toggleCode. Any key that does not match
   * resets it to 0.
   */
  public int unlockCodePos=0,toggleCodePos=0;
  /**
   * Key code sequences matched one key at a time in keyPressed. Reaching the first 0 completes a
   * sequence.
   */
  public static int[]unlockCode={0x31,0x33,0x39,0x37,0x33,0x31,0x0,0x0};
  public static int[]toggleCode={0x31,0x37,0x39,0x33,0x37,0x31,0x0,0x0};
  /**
   * Six switches. [0] adds one to the main menu item count, [1] freezes the level clock and loads
   * only 35 map entries with 50 coins, [3] lets '*' cycle languages, [4] lets '#' start the
   * level-end fade, and [5] makes the player immune. In this class only [5] changes, through
   * toggleCode.
   */
  public int[]cheatFlags={0x0,0x0,0x0,0x0,0x0,0x0};
  /**
   * menuChoice is -1 when nothing happened this frame, -2 after a cursor move and the chosen index
   * after fire. The timer fields are the level clock shown in the HUD.
   */
  public int menuChoice,timerFrames,timerMinutes,timerSeconds,mapDataSize;
  public int submenu;
  public int lastSubmenu;
  public int pendingState;
  /**
   * One entry per level, 21 in all: byte length and start offset of that level's section in
   * levelData. Both are filled by initStep phase 4.
   */
  public short[]mapSectionSizes=new short[0x15];
  public short[]mapSectionOffsets=new short[0x15];
  public DataInputStream dataStream;
  /**
   * All map sections back to back, read once from /map.bin by loadMapStep.
   */
  public byte[]levelData;
  /**
   * Cleared at the end of every paint. updateLevelIntro sets it back to true when it requests the
   * intro sound.
   */
  public boolean firstFrame=true;
  private Sprite brandImage=new Sprite();
  /**
   * Number of the next brand image to load. The constructor loads image 0 before the splash state
   * starts.
   */
  private int brandIndex=0;
  /**
   * Time of the last brand image change, used for the two-second hold in updateBrandSplash.
   */
  private long lastBrandTime=System.currentTimeMillis();
  /**
   * brandEnabled ends the splash sequence at the first image that fails to load. brandLoadFailed
   * makes every route into the splash go straight to loading state 10.
   */
  private boolean brandEnabled=true,brandLoadFailed=false;
  private Sprite demoImage;
  public boolean redrawPending=false;
  /**
   * The paused fields hold what pause saved, so updateRestoreDialog can put the game back.
   * leftSoftKey and rightSoftKey are soft key codes: 0 shows nothing, 1 to 6 pick icons and 7 to
   * 10 text labels.
   */
  public int pausedMenuState,pausedNextScreen,pausedLeftSoftKey,pausedRightSoftKey,pausedSound,leftSoftKey,rightSoftKey;
  public int scoreBonus;
  /**
   * 0 until the title screen has run. The language menu uses it to tell the first start-up pass
   * from a later visit.
   */
  public int lastSelection=0;
  /**
   * Target of all drawing helpers, set to bufferGraphics at the start of each paint. Clip and
   * translation changes made on it persist until something resets them.
   */
  public Graphics overlayGraphics;
  /**
   * glyphRowOffset moves drawText to another row block of the font sheet. delayTimer is the
   * 50-frame window after a hit during which hurtPlayer does nothing and the player blinks. A
   * nonzero dropY stops showHint. A nonzero holdCounter shows cameraY at the bottom of the scene.
   */
  public int glyphRowOffset=0,delayTimer,dropY,holdCounter=0;
  public int animTick;
  /**
   * worldIndex 0..6 and actIndex 0..2 come from levelIndex = worldIndex*3 + actIndex. worldTheme
   * is worldIndex capped at 5 and picks the graphics and maps. updateObjects clamps playerX to
   * 0..127 and velocityX to -10..10.
   */
  public int worldIndex,actIndex,worldTheme,playerX,playerY,velocityX;
  /**
   * eventType is the player mode run by updateObjects: 0 start, 1 airborne, 2 boss intro rise, 3
   * and 4 the two bounce frames, 5 falling out and 6 riding an object at the end. Steering is
   * blocked while modeTimer is above 0. bonus marks that the jump of the current airtime has been
   * used.
   */
  public int facing,eventType,modeTimer=0,bonus;
  public int crashHp;
  /**
   * crashFlag is set while the player is knocked back after a hit. cameraY is the world y of the
   * top of the view. cameraBase keeps its start value and is the divisor of the progress bar and
   * background scroll in drawScene.
   */
  public int bonusCount,crashFlag,velocityY,cameraY,cameraBase,countdown;
  /**
   * bonusTimer is the coin count that gives the next extra life; it starts at 50 and rises by 50
   * each time. messageTimer counts the frames left for message.
   */
  public int coins,lives,score,bonusTimer,messageTimer;
  public String message;
  /**
   * fadeLevel and daylight drive drawCloudBand. levelIndex 0..20 is the level chosen or last
   * played, and cursorColumn and cursorRow are its place on the level select grid.
   */
  public int fadeLevel,daylight,levelIndex=0,cursorColumn=0,cursorRow=0;
  /**
   * animFrame 0 starts a level from its map start. A nonzero value restores the checkpoint fields,
   * and the value 2 also replays the boss intro.
   */
  public int animFrame,checkpointX,checkpointY,checkpointSeconds,checkpointMinutes,checkpointFrames;
  /**
   * Boss data. bossHealth runs from 256 down to 0. bossState -1 means no boss, 0 waiting to start,
   * 1 moving, 2 defeated and waiting, and 3 leaving.
   */
  public int bossHurtTimer,bossHealth,bossDipTimer,bossState,bossTimer;
  /**
   * bossRecord is the current eventTable record. armAX/armAY and armBX/armBY are the tip offsets
   * of the two arms, and computeVector leaves its output in the first pair.
   */
  public int bossRecord,armAX,armAY,armBX,armBY;
  /**
   * angle and angleStep drive arm rotation and armRadius the arm length. After defeat accumX grows
   * by a rising accelStep and pushes the arms down in drawArm. bossHalfX and bossHalfY are the
   * boss position in half pixels.
   */
  public int angle,angleStep,armRadius,accumX,accelStep,bossHalfX;
  /**
   * soundRequest holds the sound number wanted, 1 to 18 or 100 to 114, and soundCommand(1, ...)
   * acts only while it is positive. fadeDir 0 means no fade, 1 a fade to the level end and 2 a
   * fade to the retry menu; fadeTimer counts it down.
   */
  public int bossHalfY,soundRequest=0,fadeDir,fadeTimer;
  public static int frameDelay=0;
  /**
   * Sixteen samples per turn of 256 angle units, scaled by 256. Reading index + 4 gives the value
   * a quarter turn later, and the four repeated entries keep index 15 + 4 in range.
   */
  public int[]sineTable={
0,98,181,237,256,237,181,98,0,-98,-181,-237,-256,-237,-181,-98,0,98,181,237
  };
  /**
   * One group per sound number once soundCommand has moved 100 and up down by 96. Group 2 is
   * skipped in soundMode 1 and group 1 in soundMode 2.
   */
  public byte[]soundGroups={
2,3,3,3,3,1,1,3,1,1,2,2,2,2,2,2,2,2
  };
  private Sprite headerSprite;
  public byte[]heightMap;
  /**
   * drawScene reads these height maps four entries per 64-pixel background row, and each value
   * times 64 picks the source row of the tile sheet. resetLevel points heightMap at one of them
   * according to worldTheme.
   */
  private static final byte[]levelTileMap={
0,0,0,0,1,1,1,0,0,6,0,0,1,7,1,0,0,0,0,0,1,1,5,0,0,0,0,0,1,1,1,0,0,0,6,0,5,1,7,0,0,0,0,0,1,1,5,0,6,0,0,0,7,5,1,0,0,0,0,0,1,1,1,0,0,6,0,0,1,7,1,0,0,0,0,0
  };
  private static final byte[]levelObjectMap={
0,0,5,1,1,0,6,0,0,0,1,0,0,7,0,0,1,0,0,4,2,3,0,0,0,0,1,0,1,0,0,0,0,0,7,1,0,5,1,0,0,6,4,2,7,0,1,0,0,1,0,0,3,0,7,0,0,7,1,4,1,0,0,0,0,0,5,1,1,0,6,0,0,0,1,0,0,7,0,0,1,0,0,4
  };
  private static final byte[]levelEnemyMap={
0,0,3,0,3,6,6,0,2,4,4,0,2,5,5,0,0,4,4,0,3,6,6,0,2,7,7,0,1,2,1,0,0,0,3,0,3,6,6,0,2,4,4,0,2,5,5,0,0,4,4,0
  };
  private static final byte[]levelItemMap={
0,0,6,0,1,7,1,0,0,4,0,0,1,5,1,0,2,0,4,0,3,1,5,0,0,6,0,0,1,1,7,0,6,0,2,0,1,7,3,0,0,0,4,0,1,1,5,0,0,2,6,0,7,3,1,0,0,0,6,0,1,7,1,0,0,4,0,0,1,5,1,0,2,0,4,0
  };
  private static final byte[]levelDoorMap={
0,0,7,0,1,5,4,0,2,7,2,0,3,1,3,0,6,4,5,0,5,7,6,0,0,2,7,0,1,3,2,0,0,0,7,0,1,5,4,0,2,7,2,0,3,1,3,0,6,4,5,0
  };
  private static final byte[]levelPathMap={
1,5,7,5,2,1,4,5,3,7,1,7,1,5,7,6,1,7,1,7,6,5,2,5,5,7,3,5,1,4,5,1,1,5,7,5,2,1,4,5,3,7,1,7,1,5,7,6,1,7,1,7
  };
  /**
   * Per-worldTheme hit box for kind 7 objects: diffY must lie in sceneOffsets..sceneWidths-1 and
   * the absolute value of diffX must be below sceneHeights.
   */
  public int[]sceneOffsets={
0,0,0,0,0,0
  };
  public int[]sceneWidths={
26,21,24,26,21,24
  };
  public int[]sceneHeights={
7,9,11,7,8,7
  };
  /**
   * Boss path records of five ints: x step and y step in half pixels per frame, duration in
   * frames, index of the next record, and the arm motion mode that updateObjects handles for
   * values 1 to 7. Each record names its successor, so a path is a chain starting at
   * patternTable[worldIndex].
   */
  public int[]eventTable={
0,0,10,0,0,0,4,38,2,0,-4,0,
      20,3,0,0,0,50,4,1,4,0,40,5,
      0,0,0,50,6,1,-4,0,20,7,0,0,
      0,50,2,1,0,4,50,9,2,-4,0,20,
      10,2,4,0,40,11,2,-4,0,40,10,2,
      -2,4,40,13,3,2,0,80,14,3,-8,6,
      20,15,3,2,0,80,16,3,-8,-6,10,17,
      3,0,0,160,18,4,-8,-6,10,13,3,0,
      4,38,20,0,4,0,20,21,0,0,0,50,
      22,5,-4,0,40,23,0,0,0,50,24,5,
      4,0,20,25,0,0,0,50,26,5,-4,0,
      20,27,0,0,8,16,28,0,0,-4,32,29,
      0,16,0,10,30,0,0,8,16,31,0,0,
      -4,32,32,0,-16,0,10,33,0,16,0,5,
      34,0,0,8,16,35,0,0,-4,32,36,0,
      4,0,20,37,0,0,0,50,38,5,-4,0,
      40,39,0,4,0,20,40,0,0,0,50,41,
      5,-4,0,20,42,0,0,0,50,43,5,4,
      0,40,44,0,0,8,16,45,0,0,-4,32,
      46,0,-16,0,10,47,0,0,8,16,48,0,
      0,-4,32,49,0,16,0,10,50,0,-16,0,
      5,51,0,0,8,16,52,0,0,-4,32,53,
      0,-4,0,20,54,0,0,0,50,55,5,4,
      0,40,56,0,-4,0,20,57,0,0,0,50,
      58,5,-4,0,20,59,0,4,0,40,60,0,
      0,0,50,61,5,-4,0,20,62,0,0,8,
      16,63,0,0,-4,32,64,0,16,0,5,65,
      0,-16,0,10,66,0,0,8,16,67,0,0,
      -4,32,68,0,16,0,10,69,0,0,8,16,
      70,0,0,-4,32,21,0,0,4,45,72,6,
      -2,0,40,73,6,2,0,80,74,6,-2,0,
      80,75,6,0,2,40,76,6,2,0,80,77,
      6,0,-2,40,78,6,-2,0,80,73,6,0,
      4,50,80,7,2,0,40,81,7,0,0,50,
      82,7,-8,4,20,83,7,0,-2,40,84,7,
      0,0,50,85,7,8,4,20,86,7,0,-2,
      40,87,7,0,0,50,88,7,-4,-2,20,89,
      7,0,0,50,90,7,-4,2,20,91,7,0,
      0,50,92,7,4,-2,20,93,7,0,0,50,
      94,7,4,2,20,81,7
  };
  /**
   * Index of the first eventTable record for each worldIndex from 0 to 6.
   */
  public int[]patternTable={
1,12,8,19,71,79,79
  };
  /**
   * With 1 or 2 the menus show one sound entry, with 3 two entries, and with 0 none. initStep
   * drops it to 0 when sound detection throws or reports 0.
   */
  public int soundSupport=2;
  /**
   * Application properties, read once when the canvas is built. Each may be null; the constructor
   * gives defaults to langFile, upSell, skipPosition, demoMode and vodaDemo, but not to the URLs
   * or appVersion.
   */
  public String appVersion=Launcher.getAppProperty(GameMidlet.instance,"MIDlet-Version");
  public String langFile=Launcher.getAppProperty(GameMidlet.instance,"ms-multiLang");
  public String upSell=Launcher.getAppProperty(GameMidlet.instance,"ms-upSell");
  public String upSellUrl=Launcher.getAppProperty(GameMidlet.instance,"ms-upSellUrl");
  public String skipPosition=Launcher.getAppProperty(GameMidlet.instance,"ms-skPos");
  public String demoMode=Launcher.getAppProperty(GameMidlet.instance,"ms-demoMode");
  public String demoUrl=Launcher.getAppProperty(GameMidlet.instance,"ms-demoUrl");
  public String vodaDemo=Launcher.getAppProperty(GameMidlet.instance,"ms-vodaDemo");
  /**
   * showLanguageRow adds the language entry to the options menu when langFile is "1". hudTop adds
   * the upsell entry to the main menu and demoEnabled the demo entry. swapFlag exchanges the roles
   * of the two soft keys.
   */
  public int showLanguageRow=0,hudTop=0,demoEnabled=0,swapFlag=0;
  /**
   * Five entries per level, starting at cutsceneIndex*5.
   */
  public int[]frameIndices;
  /**
   * Current cutscene entry in frameIndices. States 20 and 22 read entry cutsceneIndex, and
   * updateLevelText or a soft key moves it on.
   */
  public int cutsceneIndex=1;
  // Anchor mode used by drawAnchoredSprite for each frame index
  public byte[]spriteTable={
0,4,0,0,0,0,0,0,0,1,1,1,1,2,2,2,2,2,1,2,2,2,2,3,3,3,1
  };
  /**
   * slideOffsetX and slideOffsetY are set a screen away when a menu is entered and shrink to two
   * thirds each frame. drawOffsetX and drawOffsetY copy them for the draw pass only and are zeroed
   * after it.
   */
  public int slideOffsetX=0,slideOffsetY=0,drawOffsetX=0,drawOffsetY=0;
  /**
   * Indexed by soft key codes 7 to 10; each entry is the strings index of that label.
   */
  public int[]softKeyLabels={
0x15,0x9,0xb,0xa,0xc,0xe,0xd,0x7,0xbe,0xc0,0xbf
  };
  /**
   * x where the last drawText began after alignment and offset. Menus use it to place icons just
   * left of a line.
   */
  public int barX;
  /**
   * Widths of character codes 32 + n in the styled font sheet, in units that are doubled when
   * drawn. The constructor sums the entries from 10 on into charOffsets, and wrapText uses entry 0
   * as the width of a space.
   */
  public int[]charWidths={
5,0,0,0,0,0,0,0,0,0,3,1,
      2,5,2,4,4,3,4,4,5,4,4,4,
      4,4,5,8,4,4,4,4,3,3,4,4,
      3,4,4,3,5,4,4,4,5,4,3,3,
      4,5,5,3,3,4,6,5,6,2,1,5,
      1,2,2,2,1
  };
  /**
   * charOffsets[c - 42] is the summed width of codes 42 up to c - 1, that is where glyph c starts
   * in the sheet before doubling.
   */
  public int[]charOffsets=new int[0x37];
  /**
   * Rows are read from scrollRow onward, so scrollRow plus the visible row count must not
   * pass 50.
   */
  public String[]wrappedLines=new String[0x32];
  /**
   * Index of the last row wrapText filled, so the text has lineCount + 1 rows. This is why the
   * scroll handlers keep going while scrollRow + visibleRows <= lineCount.
   */
  public int lineCount;
  /**
   * Typewriter state for drawStyledText: drawing stops once charsDrawn reaches charLimit and
   * locked is set. Draw methods reset charsDrawn before each pass, so the limit counts characters
   * across all lines of that pass.
   */
  public int charsDrawn,charLimit,locked,blinkPhase=0;
  public int bubbleX,barHeight,barRemainder=0,panelTop;
  public int panelHeight,flashTimer,menuPage,iconAFrame,iconBFrame,iconAX;
  public int highlightedItem;
  public int shakeTimer;
  public int completedCount;
  public int iconAY,iconBX;
  public int iconBY,bgScrollY,cloudY,rowY;
  public int tileIndex,columnX,spriteFrame,loopCount,cloudIndex;
  public int neighbourSlot,bounceY,playerFrame,overlayFrame;
  public int playerOffsetY,actorItems,progressFill;
  public int progressX,progressY,progressLength,demoFlag=0;
  public int charPos,lastChar;
  /**
   * Text being wrapped. charPos is the next index to read and lastChar the separator readWord
   * stopped at.
   */
  public char[]charBuffer;
  /**
   * wrapWidth is the row width limit in textWidth units. scrollRow is the first row shown and
   * visibleRows how many rows fit.
   */
  public int wrapWidth,textLength,scrollRow,visibleRows;
  /**
   * titleIndex is the strings entry shown as the heading of a list. returnScreen is the state that
   * called wrapText, and back in the text screen leads there.
   */
  public int titleIndex,returnScreen;
  public String lineBuffer="";
  /**
   * splitCount is the number of slices of an over-long word. gridColumn (act) and cursorCol
   * (world) place the best-score view of state 4. languageOnEntry is languageIndex at the moment
   * the language menu opened.
   */
  public int splitCount=0,gridColumn,cursorCol,languageOnEntry;
  /**
   * bonusUnlocked is 1 once all 18 regular levels are completed or the unlock code was entered.
   * maxRow is the last selectable row of the level select. hintShowing pauses play while a hint is
   * open. newBestScore marks a run that entered the best score table.
   */
  public int bonusUnlocked=0,maxRow=0,hintShowing,introPlayed,newBestScore;
  public int scrollValue;
  public int demoTimer;
  /**
   * lastCellIndex is the best score cell written by the last run, which blinks in state 4; -1
   * means none. coinsTallied counts up to coins on the result screen, and timeBonus holds the time
   * award.
   */
  public int lastCellIndex=-1,coinsTallied,timeBonus;
  /**
   * objKind, buttonH, diffX and diffY are scratch values shared by the update, collision and draw
   * loops.
   */
  public int objKind,buttonH,diffX,diffY;
  /**
   * easePhase scales boss speed. targetIndex and rideOffsetX hold the object the player rides at
   * the end and the horizontal offset kept on it. damage is the last boss hit.
   */
  public int easePhase,targetIndex,rideOffsetX,damage;
  /**
   * spawnedSlot is where spawnObject put its last object, or -1. lastRow and pageOffset follow map
   * rows across 256-row pages while a level loads.
   */
  public int spawnedSlot,lastRow,pageOffset;
  /**
   * Number of pool slots that are updated, drawn and collided. loadLevel sets it to the map entry
   * count, and the boss intro raises it to the full 354.
   */
  public int objCount;
  /**
   * Static and replaced as a whole by each loadStrings call.
   */
  public static String[]strings;
  /**
   * Scratch results of mapChar and toDisplayString.
   */
  public int mappedInput,mappedChar;
  public String mappedText;
  /**
   * Scratch values of soundCommand.
   */
  public int soundIndex,soundGroup;
  public Command exitCommand;
  public boolean inputPending;

  // With swapped soft keys this key runs the action of the current selection, else it acts as fire
  public final void onSoftKey() {
    // Called for key code -6. With swapFlag set the two soft keys trade roles, so this key runs
    // the action of rightSoftKey; codes 1, 3, 8 and 9 do nothing in this branch.
    if(swapFlag!=0){
      if(rightSoftKey==2){
        backKey=1;
      }
      if(rightSoftKey==4){
        nextScreen=13;
      }
      if(rightSoftKey==5){
        // Skips level entries whose fifth field is 0. Entries are five ints wide. A nonzero entry
        // must exist at or after cutsceneIndex, or the scan runs off the end of frameIndices.
        while(frameIndices[cutsceneIndex*5+4]==0){
          cutsceneIndex++;
        }
        // Action 5 here does not choose the next state itself. It marks fire as pressed, clears
        // locked so updateLevelText treats that press as an advance, and zeroes charLimit so the
        // typing restarts.
        fireKey=1;
        locked=0;
        charLimit=0;
      }
      if(rightSoftKey==6){
        nextScreen=1;
      }
      if(rightSoftKey==7){
        exitRequest=1;
      }
      if(rightSoftKey==10){
        nextScreen=2;
        return;
      }
    }else{
      fireKey=1;
    }
  }

  // With swapped soft keys this key acts as fire, else it runs the given action
  public final void onSoftKeyAction(int action) {
    // Runs one soft key action code: 2 back, 4 pause menu, 5 skip the cutscene, 6 resume play, 7
    // exit and 10 main menu. Other codes do nothing.
    if(swapFlag!=0){
      fireKey=1;
      return;
    }
    if(action==2){
      backKey=1;
    }
    if(action==4){
      nextScreen=13;
    }
    if(action==5){
      while(frameIndices[cutsceneIndex*5+4]==0){
        cutsceneIndex++;
      }
      // State 23 has no update or draw of its own. Setting menuState to it makes the next paint
      // see menuState differ from nextScreen, so with nextScreen unchanged the current state is
      // entered again with the new cutsceneIndex.
      menuState=23;
      // Field 4 of the entry picks the next state: -1 gives 2, -2 gives 9, -3 gives 5, and -6
      // restarts at level 0 with state 20. Any other nonzero value leaves nextScreen unchanged, so
      // only menuState becomes 23.
      int base=cutsceneIndex*5;
      if(frameIndices[base+4]==-1){
        nextScreen=2;
      }
      if(frameIndices[base+4]==-2){
        nextScreen=9;
      }
      if(frameIndices[base+4]==-3){
        nextScreen=5;
      }
      if(frameIndices[base+4]==-6){
        cutsceneIndex=0;
        nextScreen=20;
      }
    }
    if(action==6){
      nextScreen=1;
    }
    if(action==7){
      exitRequest=1;
    }
    if(action==10){
      nextScreen=2;
    }
  }

  /**
   * Clears the per-frame input and counters. bonusB and canFire are left as they are.
   */
  private void resetKeys() {
    combo=0;
    dirtyFlag=0;
    upKey=0;
    leftKey=0;
    fireKey=0;
    rightKey=0;
    downKey=0;
    backKey=0;
    starKey=0;
    poundKey=0;
    key1=0;
    key2=0;
    key3=0;
  }

  // Saves the current state and switches to the pause state (7)
  public final void pause() {
    // States 10, 11 and 19 are the loading steps, and 0 is the value before the first state has
    // been entered; none of these can be paused, and a second pause while in 7 changes nothing.
    if(menuState!=10&&menuState!=11&&menuState!=19&&menuState!=0){
      if(menuState!=7){
        // These five fields hold everything needed to leave the pause state: menu state, next
        // state, both soft keys and the sound playing.
        pausedMenuState=menuState;
        pausedNextScreen=nextScreen;
        pausedLeftSoftKey=leftSoftKey;
        pausedRightSoftKey=rightSoftKey;
        pausedSound=getSoundState();
        soundCommand(2,0,0);
        soundRequest=-1;
        soundCommand(1,-1,1);
        // menuState and nextScreen are both set to 7, so paint sees no change and skips its entry
        // block; that is why phase and the key reset are done here by hand.
        nextScreen=7;
        menuState=7;
        phase=1;
        resetKeys();
      }
      return;
    }
  }

  public GameCanvas() {
    // Missing application properties get defaults, so the equals calls here and in the menus
    // always have a string to compare for these five fields.
    if(langFile==null){
        langFile="lang.dat";
    }
    if(upSell==null){
        upSell="0";
    }
    if(skipPosition==null){
        skipPosition="0";
    }
    if(demoMode==null){
    demoMode="0";
    }
    if(vodaDemo==null){
    vodaDemo="0";
    }
    instance=this;
    screenWidth=getWidth();
    screenHeight=getHeight();
    getKeyCode(Canvas.FIRE);
    getKeyCode(Canvas.UP);
    getKeyCode(Canvas.DOWN);
    getKeyCode(Canvas.LEFT);
    getKeyCode(Canvas.RIGHT);
    fontSheet=new Sprite("/font.png");
    int i=0;
    // Prefix sums over charWidths[10..64]. For example, widths 3, 1 and 2 for the first three
    // codes give offsets 0, 3, 4 and 6.
    for(int c=0;c<0x37;c++){
        charOffsets[c]=i;
        i+=charWidths[c+0xa];
    }
    // Only image 0 is tried here. Failure sets brandLoadFailed, which later sends every route that
    // would show the splash straight to loading state 10.
    try{
        brandImage.load("/brand"+brandIndex+".png");
    }catch(Exception e){
    	brandLoadFailed=true;
    }
    random=new Random();
    // Defaults for soundMode, vibrationOn and language go in before loading. Any byte the saved data
    // does not set keeps these values.
    saveData[0]=0;
    saveData[1]=1;
    saveData[3]=0;
    saveData[4]=1;
    saveData[5]=0;
    // A fresh game has only the first level open and the default best scores. loadSave then
    // overwrites these bytes with the stored record when there is one.
    setUnlockedLevels(1);
    resetBestScores();
    initGlyphTable();
    if(skipPosition.equals("1")){
        swapFlag=1;
    }
    // Writing right after loading replaces record 1 with the bytes just read. In demo modes
    // writeSave returns without writing.
    loadSave();
    writeSave();
    // Save layout: byte 0 is soundMode, byte 1 is vibrationOn, byte 3 is the language index.
    soundMode=saveData[0];
    vibrationOn=saveData[1];
    languageIndex=saveData[3];
    // A stored language skips the language menu and goes to the splash, or to loading when the
    // brand image failed. Without one, nextScreen keeps its initial 3, the language menu, and
    // default text is loaded so that menu and the following screens have strings.
    if(languageIndex!=0){
        loadLanguage(languageIndex);
        if(!brandLoadFailed){
            nextScreen=0x1d;
        }else{
            nextScreen=0xa;
        }
    }else{
        if(langFile.equals("1")){
            loadLanguage(1);
        }else{
            loadStrings("lang.dat");
        }
    }
  }

  /**
   * The back buffer is sized to the canvas at this call, and bufferGraphics must be taken from the new
   * buffer.
   */
  public final void createBuffer() {
    buffer.create(getWidth(),getHeight());
    bufferGraphics=buffer.getGraphics();
  }

  // Runs once after construction, so the first paint finds the back buffer
  public final void initialize() {
    createBuffer();
  }

  // The exit command raises the same exit request as the exit soft key
  public final void handleCommand(Command command) {
    if(command==exitCommand){
      exitRequest=1;
    }
  }

  // Acts as the right soft key
  public final void goBack() {
    onSoftKeyAction(rightSoftKey);
  }

  /**
   * Runs one frame: one update step, one draw step, the soft key overlay and the copy to the
   * screen. All state changes and game logic in this class happen inside this call, so the game
   * advances only when paint runs.
   */
  public final void paint(Graphics graphics)
  {
	  this.graphics = graphics;
	  this.overlayGraphics = this.bufferGraphics;
	  // blinkPhase counts down and wraps within 0..255. drawOptionLine animates its marker from
	  // the low two bits.
	  this.blinkPhase -= 1;
	  this.blinkPhase &= 255;

	  // update pass: switch state if requested, then run the state's logic
	  this.loopCount = 0;
	  // The loop runs exactly once per paint; loopCount is only a pass counter here and is zeroed
	  // every frame.
	  while (this.loopCount < 1)
	  {
	    // A new nextScreen takes effect at the start of the next paint's update. Entering a state
	    // always runs resetKeys, then sets phase to 1 and inputDelay to 10.
	    if (this.menuState != this.nextScreen)
	    {
	      resetKeys();
	      this.menuState = this.nextScreen;
	      this.phase = 1;
	      this.inputDelay = 10;
	      switch (this.menuState)
	      {
	      // The five states that draw the game scene share the current world's background images,
	      // loaded once per world and kept.
	      case 24: 
	      case 14: 
	      case 9: 
	      case 6: 
	      case 1: 
	        // worldTheme indexes the six-slot sprite arrays, so it must be 0..5. The three images
	        // load once and stay cached. Their ids are 131072 + 3*worldTheme plus 0, 1 or 2, so
	        // worldTheme 2 loads 131078..131080.
	        this.worldSheet = this.worldSheets[this.worldTheme];
	        if (this.effectImages[this.worldTheme] == null) {
	          this.effectImages[this.worldTheme] = new Sprite(131073 + 3 * this.worldTheme);
	        }
	        if (this.tileImages[this.worldTheme] == null) {
	          this.tileImages[this.worldTheme] = new Sprite(131074 + 3 * this.worldTheme);
	        }
	        if (this.iconImages[this.worldTheme] == null) {
	          this.iconImages[this.worldTheme] = new Sprite(131072 + 3 * this.worldTheme);
	        }
	        this.curSpriteA = this.effectImages[this.worldTheme];
	        this.curSpriteB = this.tileImages[this.worldTheme];
	        this.curSpriteC = this.iconImages[this.worldTheme];
	        break;
	      case 22: 
	      case 20: 
	        // Each level has five ints in frameIndices starting at cutsceneIndex*5, and only the
	        // first three are used here. The first is loaded with no zero check. A zero in the
	        // second or third skips loading, and that block takes levelImages[0]. Entry n maps to
	        // image id 65536 + n - 1 and must be below 27.
	        int i = this.cutsceneIndex * 5;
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
	    // Exactly one update method runs for the current state. States without a handler, such as
	    // 23, do nothing here and draw nothing below, so that frame only lays the soft keys over
	    // the previous picture.
	    if (this.menuState == 1) {
	      updateObjects();
	    }
	    if (this.menuState == 2) {
	      updateMainMenu();
	    }
	    if (this.menuState == 3) {
	      updateLanguageMenu();
	    }
	    if (this.menuState == 4) {
	      updateGridNavigation();
	    }
	    if (this.menuState == 5) {
	      updateLevelSelect();
	    }
	    if (this.menuState == 9) {
	      updateLevelIntro();
	    }
	    if (this.menuState == 6) {
	      updateMenu();
	    }
	    if (this.menuState == 7) {
	      updateRestoreDialog();
	    }
	    if (this.menuState == 8) {
	      updateExitConfirm();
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
	      updatePauseMenu();
	    }
	    if (this.menuState == 14) {
	      updateLevelEnd();
	    }
	    if (this.menuState == 15) {
	      updateOptionsMenu();
	    }
	    if (this.menuState == 16) {
	      updateTextScreen();
	    }
	    if (this.menuState == 17) {
	      updateSoundSetup();
	    }
	    if (this.menuState == 19) {
	      loadSpritesStep();
	    }
	    if (this.menuState == 20) {
	      updateConfirm();
	    }
	    if (this.menuState == 21) {
	      updateResetConfirm();
	    }
	    if (this.menuState == 22) {
	      updateLevelText();
	    }
	    if (this.menuState == 24) {
	      updateLevelComplete();
	    }
	    if (this.menuState == 26) {
	      updateQuitToMenuConfirm();
	    }
	    if (this.menuState == 27) {
	      updateUpsellScreen();
	    }
	    if (this.menuState == 28) {
	      updateUpsellLink();
	    }
	    if (this.menuState == 29) {
	      updateBrandSplash();
	    }
	    if (this.menuState == 31) {
	      updateDemoStart();
	    }
	    if (this.menuState == 32) {
	      updateDemoEnd();
	    }
	    if (this.menuState == 33) {
	      updateLanguageInfo();
	    }
	    this.loopCount += 1;
	  }
	  // draw pass for the current state
	  this.drawOffsetX = this.slideOffsetX;
	  // The text routines add drawOffsetX to x and drawOffsetY to y. drawOffsetX takes slideOffsetX
	  // and drawOffsetY takes slideOffsetY, so the state's drawing slides by these offsets.
	  this.drawOffsetY = this.slideOffsetY;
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
	    drawLevelSelect();
	  }
	  if (this.menuState == 4) {
	    buildActivationMenu();
	  }
	  if (this.menuState == 9) {
	    drawLevelIntro();
	  }
	  if (this.menuState == 6) {
	    drawStartMenu();
	  }
	  if (this.menuState == 7) {
	    buildRestoreMenu();
	  }
	  if (this.menuState == 8) {
	    buildExitMenu();
	  }
	  if (this.menuState == 10) {
	    drawInitLoading();
	  }
	  if (this.menuState == 11) {
	    drawMapLoading();
	  }
	  if (this.menuState == 12) {
	    drawTitleScreen();
	  }
	  if (this.menuState == 13) {
	    buildPauseMenu();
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
	    drawSpritesLoading();
	  }
	  if (this.menuState == 20) {
	    drawBackdrop();
	  }
	  if (this.menuState == 21) {
	    buildResetMenu();
	  }
	  if (this.menuState == 22) {
	    drawLevelText();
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
	    buildCreditsMenu();
	  }
	  if (this.menuState == 29) {
	    drawBrandSplash();
	  }
	  if (this.menuState == 31) {
	    drawPromoScreen();
	  }
	  if (this.menuState == 32) {
	    drawPromoOrList();
	  }
	  if (this.menuState == 33) {
	    buildListMenu();
	  }
	  // Slide offsets decay by integer thirds: 240 becomes 160, 106, 70, 46, 30, 20, 13, 8, 5, 3,
	  // 2, 1 and 0 over 13 frames. Negative values shrink the same way, because Java division
	  // truncates toward zero.
	  this.slideOffsetX = (this.slideOffsetX * 2 / 3);
	  this.slideOffsetY = (this.slideOffsetY * 2 / 3);
	  // Zeroed so the soft key labels below, and any text drawn outside the draw pass, are not
	  // shifted.
	  this.drawOffsetX = 0;
	  this.drawOffsetY = 0;
	  int j = this.leftSoftKey;
	  int k = this.rightSoftKey;
	  // With swapFlag the right key's code is drawn on the left and the left key's on the right,
	  // matching the swapped handlers.
	  if (this.swapFlag != 0)
	  {
	    j = this.rightSoftKey;
	    k = this.leftSoftKey;
	  }
	  // Values 7..10 are text labels through softKeyLabels (eleven entries). Values 1..6 pick a 26x22
	  // icon from cells 28 pixels apart, and 0 draws nothing.
	  if (j > 6) {
	    // The left label is drawn at x 1 with align 0. The right one uses align 2, which measures
	    // x from the right edge.
	    drawText(1, this.screenHeight - 14 - 2, strings[this.softKeyLabels[j]], 0);
	  } else if (j > 0) {
	    drawClipped(this.fontSheet, 1, this.screenHeight - 22 - 1, 26, 22, 28 * (j - 1), 136);
	  }
	  if (k > 6) {
	    drawText(0, this.screenHeight - 14 - 2, strings[this.softKeyLabels[k]], 2);
	  } else if (k > 0) {
	    drawClipped(this.fontSheet, this.screenWidth - 26 - 1, this.screenHeight - 22 - 1, 26, 22, 28 * (k - 1), 136);
	  }
	  // Widened to the full screen so the whole back buffer is copied, then drawn at the origin
	  // with TOP|LEFT (20).
	  this.graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
	  this.buffer.draw(this.graphics, 0, 0, 20);
	  // Cleared after every finished frame; updateLevelIntro reads it to know a paint has
	  // completed.
	  this.firstFrame = false;
	}

  /**
   * Requests a repaint and blocks until it has been serviced, so one full paint runs before this
   * returns.
   */
  public static void flushFrame() {
    instance.repaint();
    instance.serviceRepaints();
  }

  /**
   * Draws the small 14-pixel font. The width used for alignment is an estimate of 14 per character
   * with narrower I, ! and space, not a lookup in a width table.
   */
  private void drawText(int x, int y, String text, int align) {
    int j = text.length();
    char[] arrayOfChar = text.toCharArray();

    int i = 0;

    int c2;
    // Example: "HI!" measures 14 + 12 + 12 = 38. A space counts 6 and codes from 'f' on count 0.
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
    // align 0 uses x as given; 1 and 3 centre the text and add x; 2 right-aligns it, leaving x
    // pixels at the right edge; 4 centres the text on x.
    if (align == 1)
      x += (this.screenWidth - i >> 1);
    if (align == 2)
      x = this.screenWidth - 1 - x - i;
    if (align == 3) {
      x = (this.screenWidth - i >> 1) + x;
    }
    if (align == 4)
      x -= (i >> 1);
    x += this.drawOffsetX;
    y += this.drawOffsetY;
    this.barX = x;
    // Only the first newline splits the text. Both halves are centred at textY and textY+24,
    // ignoring x, y and align, and further newlines are handled by the recursive call on the
    // second half. textY ends one line lower.
    for (int k = 0; k < j; k++)
      if (arrayOfChar[k] == '\n') {
        String str1 = "";
        String str2 = "";
        for (int m = 0; m < k; m++)
          str1 = new StringBuffer().append(str1).append(arrayOfChar[m]).toString();
        for (int m = k + 1; m < j; m++)
          str2 = new StringBuffer().append(str2).append(arrayOfChar[m]).toString();
        drawText(0, this.textY, str1, 1);
        this.textY += 24;
        drawText(0, this.textY, str2, 1);
        return;
      }
	
    for (int k = 0; k < j; k++) {
      if ((c2 = arrayOfChar[k]) > ' ') { 
    	  // The glyph index is code - 13, minus 5 more when above 49, then minus 28. A result of
    	  // 28 or more moves to the second row, 14 pixels down. For example, 'A' (65) goes 52, 47,
    	  // 19 and '0' (48) goes 35, 7. glyphRowOffset shifts to another row block.
    	  if (c2 < 'f') {           
    		  c2 -= 13;
    		  if (c2 > '1') {
    		        c2 -= '\005';
    		      }
    		      int m = this.glyphRowOffset;
    		      c2 -= 28;
    		      if (c2 >= 28) {
    		        c2 -= 28;
    		        m += 14;
    		      }
    		      this.overlayGraphics.setClip(x, y, 14, 14);
    		      this.fontSheet.draw(this.overlayGraphics, x - c2 * 14, y - m, 20);
    	  } else {
    		  // 'f'..'k' are marks placed on the preceding glyph
    		  if (c2 != 'k') {
    		    x -= 14;
    		  }
    		  if (c2 == 'f') {
    		    drawClipped(this.fontSheet, x + 2, y - 6, 11, 6, 376, 118 + this.glyphRowOffset);
    		  }
    		  if (c2 == 'g') {
    		    drawClipped(this.fontSheet, x + 4, y - 3, 9, 4, 376, 124 + this.glyphRowOffset);
    		  }
    		  if (c2 == 'h') {
    		    drawClipped(this.fontSheet, x + 4, y - 6, 8, 6, 376, 128 + this.glyphRowOffset);
    		  }
    		  if (c2 == 'i') {
    		    drawClipped(this.fontSheet, x + 4, y - 6, 7, 7, 376, 134 + this.glyphRowOffset);
    		  }
    		  if (c2 == 'j') {
    		    drawClipped(this.fontSheet, x + 4, y - 6, 7, 7, 376, 141 + this.glyphRowOffset);
    		  }
    		  // 'k' neither steps back nor adds an advance, so its mark lands under the glyph that
    		  // follows. That is why toDisplayString puts 'k' before 'C'.
    		  if (c2 == 'k') {
    		    drawClipped(this.fontSheet, x + 5, y + 13, 6, 8, 376, 148 + this.glyphRowOffset);
    		  }
    	  }
      }
      
      // A space advances 6 in total, 14 minus 8, matching the width estimate.
      if (c2 == ' ') {
        x -= 8;
      }

      if (c2 != 'k') {
        x += 14;
      }

      // 'I' advances 12, again matching the estimate above.
      if (arrayOfChar[k] == 'I')
        x -= 2;
    }
  }

  /**
   * Width of text in the styled font: for each character its glyphWidths entry plus one gap, all
   * doubled at the end. Codes from 'A' move down by 5 to index the table, and mark codes from 'f'
   * add nothing. Example: two glyphs 4 and 3 wide give (5 + 4) * 2 = 18.
   */
  private int textWidth(String text)
  {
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

  /**
   * Draws the proportional font with a drop shadow. It measures like textWidth but leaves out a
   * trailing space. It is also a typewriter: glyphs past charLimit are not drawn, and charsDrawn
   * carries over between calls so one limit spans several lines.
   */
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
    x += this.drawOffsetX;
    y += this.drawOffsetY;

    for (int m = 0; m < j; m++) {
      char c2;
      if ((c2 = arrayOfChar[m]) < 'f') {
        // Returning here skips the rest of this line and, through locked, tells updateLevelText
        // that text is still appearing.
        if (this.charsDrawn >= this.charLimit) {
          this.locked = 1;
          return;
        }
        if (c2 >= 'A') {
          c2 = (char)(c2 - '\005');
        }
        // k keeps the advance of the last glyph, its width plus a 2-pixel gap, so a following mark
        // can step back by exactly that amount.
        k = glyphWidths[(c2 - ' ')] << 1;
        if (c2 > ' ') {
          // shadow first, then the glyph itself
          this.overlayGraphics.setClip(x + 2, y + 2, k, 16);
          // The shadow comes from the sheet row at y 159 and is drawn 2 pixels down and right; the
          // glyph itself comes from the row at y 30. Offsets are doubled like the widths.
          this.fontSheet.draw(this.overlayGraphics, x + 2 - (this.charOffsets[(c2 - '*')] << 1), y + 2 - 159, 20);

          this.overlayGraphics.setClip(x, y, k, 16);
          this.fontSheet.draw(this.overlayGraphics, x - (this.charOffsets[(c2 - '*')] << 1), y - 30, 20);
        }

        k += 2;
        this.charsDrawn += 1;
      } else {
        if (c2 != 'k') {
          x -= k;
        }
        if (c2 == 'f') {
          drawClipped(this.fontSheet, x + 2, y - 4 + 2, 9, 4, 390, 125);
          drawClipped(this.fontSheet, x, y - 4, 9, 4, 406, 0);
        }
        if (c2 == 'g') {
          drawClipped(this.fontSheet, x + 1 + 2, y - 2 + 2, 6, 2, 390, 130);
          drawClipped(this.fontSheet, x + 1, y - 2, 6, 2, 406, 5);
        }
        if (c2 == 'h') {
          drawClipped(this.fontSheet, x + 2, y - 4 + 2, 6, 4, 390, 133);
          drawClipped(this.fontSheet, x, y - 4, 6, 4, 406, 8);
        }
        if (c2 == 'i') {
          drawClipped(this.fontSheet, x + 2, y - 5 + 2, 5, 5, 390, 138);
          drawClipped(this.fontSheet, x, y - 5, 5, 5, 406, 13);
        }
        if (c2 == 'j') {
          drawClipped(this.fontSheet, x + 2, y - 5 + 2, 5, 5, 390, 144);
          drawClipped(this.fontSheet, x, y - 5, 5, 5, 406, 19);
        }
        if (c2 == 'k') {
          drawClipped(this.fontSheet, x + 2 + 2, y + 14 + 2, 4, 6, 390, 150);
          drawClipped(this.fontSheet, x + 2, y + 14, 4, 6, 406, 25);
        }
      }
      if (c2 != 'k') {
        x += k;
      }
    }
  }

  /**
   * Draws the large font, centred on the screen width at y. The four subtractions fold character
   * codes onto table indices: 'A' (65) becomes 58, 54 and 44, so it reads index 12 of
   * largeGlyphWidths and index 11 of largeGlyphOffsets.
   */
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

    // Drawing starts centred, and counter is left at the end position. drawOffsetX/B are not
    // applied here.
    this.counter = this.screenWidth - length >> 1;
    for (int m = 0; m < j; m++) {
      char c2;
      // '.' comes from a fixed cell near the baseline and does not set k, so its advance repeats
      // the one of the glyph before it.
      if ((c2 = arrayOfChar[m]) == '.') {
        drawClipped(this.fontSheet, this.counter, y + 22 - 7, 7, 7, 242, 85);
      } else if (c2 < 'f') {
        // Codes from 'N' on use the sheet row at y 70 and earlier ones the row at y 48. The test
        // uses the code before folding.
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
          this.fontSheet.draw(this.overlayGraphics, this.counter - BaseCanvas.largeGlyphOffsets[(c2 - '!')], y - i, 20);
        }
        k++;
      } else {
        if (c2 != 'k') {
          this.counter -= k;
        }
        if (c2 == 'f') {
          drawClipped(this.fontSheet, this.counter, y - 7, 17, 8, 359, 103);
        }
        if (c2 == 'g') {
          drawClipped(this.fontSheet, this.counter, y - 7, 14, 6, 359, 111);
        }
        if (c2 == 'h') {
          drawClipped(this.fontSheet, this.counter + 1, y - 7, 13, 8, 359, 117);
        }
        if (c2 == 'i') {
          drawClipped(this.fontSheet, this.counter + 2, y - 7, 10, 10, 359, 125);
        }

        if (c2 == 'j') {
          drawClipped(this.fontSheet, this.counter + 3, y - 7, 10, 10, 359, 135);
        }
        if (c2 == 'k') {
          drawClipped(this.fontSheet, this.counter + 4, y + 19, 9, 11, 359, 145);
        }
      }
      if (c2 != 'k') {
        this.counter += k;
      }
    }
  }

  /**
   * Large-font line centred at textY, then textY moves one 24-pixel line down.
   */
  private void drawTextLine(String text) {
    drawCenteredText(this.textY, text);
    this.textY += 24;
  }

  /**
   * Resets the clip first, because drawClipped leaves its last clip set on overlayGraphics.
   */
  private void fillBackground(int red, int green, int blue) {
    this.overlayGraphics.setColor(red, green, blue);
    this.overlayGraphics.setClip(0, 0, this.screenWidth, this.screenHeight);
    this.overlayGraphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
  }

  /**
   * Shared menu background: a sky blue fill and, in mode 1, the menu picture centred. It also
   * advances frameCount, which the blinking arrows of menus depend on.
   */
  private void drawMenuBackground(int mode) {
    this.frameCount += 1;

    fillBackground(66, 150, 253);

    // Only mode 1 draws the image, and textY always ends at 40.
    if (mode == 1) {
      this.enemyImage.draw(this.overlayGraphics, this.screenWidth >> 1, this.screenHeight >> 1, 3);

      this.textY = 10;
    }

    this.textY = 10;
    this.textY += 30;
  }

  private void drawTitleScreen()
  {
    // Until menuSprite is set nothing is drawn and frameCount does not advance.
    if (this.menuSprite == null) {
      return;
    }
    this.frameCount += 1;

    fillBackground(66, 150, 253);

    this.menuSprite.draw(this.overlayGraphics, this.screenWidth >> 1, this.screenHeight >> 1, 3);

    // The extra image is drawn only when the last three level entries, saveData 28 to 30, are all
    // completed.
    if ((this.saveData[28] == 2) && (this.saveData[29] == 2) && (this.saveData[30] == 2)) {
      this.fontImage.draw(this.overlayGraphics, this.screenWidth >> 1, 15, 3);
    }

    // The two prompt lines appear on alternate four-frame spans.
    if ((this.frameCount & 0x4) == 0) {
      drawText(3, this.screenHeight * 80 / 100, strings[32], 1);

      drawText(3, this.screenHeight * 80 / 100 + 14, strings[33], 1);
    }

    // glyphRowOffset goes back to the first row block for later drawText calls, and charLimit is
    // set so high that drawStyledText draws every character.
    this.glyphRowOffset = 0;
    this.charsDrawn = 0;
    this.charLimit = 9999;

    drawStyledText(2, this.screenHeight - 20, ";ACME", 0);

    if ((this.demoMode.equals("1")) || (this.demoMode.equals("2")))
      drawStyledText(this.screenWidth - (strings[178].length() + 1) * 14 + (strings[178].length() - 2) * 6, 10, strings[178], 0);
  }

  
  private void drawMapLoading()
  {
    if (this.backgroundImage != null) {
      fillBackground(0, 0, 0);

      this.backgroundImage.draw(this.overlayGraphics, this.screenWidth >> 1, this.screenHeight >> 1, 3);

      // The image is drawn once and then dropped, so later frames only redraw the bar over earlier
      // output. drawInitLoading keeps logoImage and redraws it every frame.
      this.backgroundImage = null;
    }

    // Fill width is base - inputDelay/8, so inputDelay 80 gives 65. The bases 40, 75 and 110 differ per
    // loading screen against a 110-pixel track; a negative width draws nothing.
    drawProgressBar(75 - this.inputDelay / 8);
  }

  /**
   * Third loading screen: a white backdrop with its picture drawn once, and a bar growing from 75
   * to 110 as inputDelay falls from 280.
   */
  private void drawSpritesLoading() {
    if (this.itemImage != null) {
      fillBackground(255, 255, 255);

      this.itemImage.draw(this.overlayGraphics, this.screenWidth >> 1, this.screenHeight >> 1, 3);

      this.itemImage = null;
    }

    drawProgressBar(110 - this.inputDelay / 8);
  }

  /**
   * First loading screen. The bar grows from 0 at inputDelay 320 to 40. Together the three loading
   * screens fill the 110-pixel track in runs of 0 to 40, 40 to 75 and 75 to 110.
   */
  private void drawInitLoading() {
    if (this.logoImage != null) {
      fillBackground(255, 255, 255);

      this.logoImage.draw(this.overlayGraphics, this.screenWidth >> 1, this.screenHeight >> 1, 3);
    }

    drawProgressBar(40 - this.inputDelay / 8);
  }

  /**
   * A dark 112x4 frame around a 110x2 track, then the fill from the left at the given width, all
   * just above the bottom edge.
   */
  private void drawProgressBar(int progress) {
    this.overlayGraphics.setClip(0, 0, this.screenWidth, this.screenHeight);

    this.overlayGraphics.setColor(0, 0, 100);
    this.overlayGraphics.fillRect((this.screenWidth >> 1) - 55, this.screenHeight - 5, 112, 4);

    this.overlayGraphics.setColor(63, 40, 127);
    this.overlayGraphics.fillRect((this.screenWidth >> 1) - 54, this.screenHeight - 4, 110, 2);

    this.overlayGraphics.setColor(239, 144, 16);
    this.overlayGraphics.fillRect((this.screenWidth >> 1) - 54, this.screenHeight - 4, progress, 2);
  }

  /**
   * One menu line. When hasIcon is true, the line is the highlighted one and gets an animated
   * marker, frames 113 to 116, placed from barX minus 14, minus half the frame's width, plus 5.
   */
  private void drawOptionLine(boolean hasIcon, String text) {
    this.bubbleX = 0;
    if (hasIcon) {
      drawText(this.bubbleX, this.textY, text, 1);
      int iconIndex = this.blinkPhase & 0x3;
      iconIndex += 113;
      drawAt(this.fontSheet, this.barX - 14 - (super.frameRects[iconIndex << 2] >> 1) + 5, this.drawOffsetY + this.textY - 1, iconIndex);
    } else {
      drawText(this.bubbleX, this.textY, text, 1);
    }
    this.textY += 24;
  }

  private void drawMenuLine(String text) {
    drawText(0, this.textY, text, 1);
    this.textY += 24;
  }

  private void advanceLine()
  {
    this.textY += 6;
  }

  /**
   * Draws a framed panel for menus: a 33-pixel header strip, a body, a 10-pixel footer and side
   * borders. textY is centred from whatever barHeight holds when this is called, before the new
   * value is stored. The new barHeight is height minus 30: drawPanel(186) leaves 156 and a panel
   * 33 + 156 + 10 = 199 pixels tall.
   */
  private void drawPanel(int height) {
    this.textY = (this.screenHeight - 14 - this.barHeight >> 1);

    this.barHeight = height;

    int left = 2 + this.drawOffsetX;
    int top = this.drawOffsetY + this.textY;

    top -= 6;
    // Header and body span screenWidth - 14 from x 2, and the 10-pixel right border, drawn at left
    // + panelWidth, ends 2 pixels from the right edge.
    int panelWidth = this.screenWidth - 4 - 10;

    this.barHeight -= 30 + 8;
    top -= 3;
    this.barHeight += 8;

    this.overlayGraphics.setColor(186, 177, 80);
    this.overlayGraphics.fillRect(left + 10, top + 33, panelWidth, this.barHeight);

    drawClipped(this.fontSheet, left, top, panelWidth, 33, 0, 92);
    drawClipped(this.fontSheet, left + panelWidth, top, 10, 33, 307, 92);

    // side borders are drawn in strips of at most 104 pixels
    if (this.barHeight < 104)
    {
      drawClipped(this.fontSheet, left, top + 33, 10, this.barHeight, 407, 70);

      drawClipped(this.fontSheet, left + panelWidth, top + 33, 10, this.barHeight, 407, 70);
    }
    else if (this.barHeight < 208)
    {
      drawClipped(this.fontSheet, left, top + 33, 10, 104, 407, 70);

      drawClipped(this.fontSheet, left + panelWidth, top + 33, 10, 104, 407, 70);

      this.barRemainder = (this.barHeight - 104);

      drawClipped(this.fontSheet, left, top + 33 + 104, 10, this.barRemainder + 1, 407, 70);

      drawClipped(this.fontSheet, left + panelWidth, top + 33 + 104, 10, this.barRemainder + 1, 407, 70);
    }
    else if (this.barHeight < 312)
    {
      drawClipped(this.fontSheet, left, top + 33, 10, 104, 407, 70);
      drawClipped(this.fontSheet, left + panelWidth, top + 33, 10, 104, 407, 70);
      drawClipped(this.fontSheet, left, top + 33 + 104, 10, 104, 407, 70);
      drawClipped(this.fontSheet, left + panelWidth, top + 33 + 104, 10, 104, 407, 70);

      this.barRemainder = (this.barHeight - 208);
      drawClipped(this.fontSheet, left, top + 33 + 208, 10, this.barRemainder + 2, 407, 70);
      drawClipped(this.fontSheet, left + panelWidth, top + 33 + 208, 10, this.barRemainder + 2, 407, 70);
    }

    drawClipped(this.fontSheet, left, top + 33 + this.barHeight, panelWidth, 10, 0, 126);
    drawClipped(this.fontSheet, left + panelWidth, top + 33 + this.barHeight, 10, 10, 307, 126);
  }

    private void buildMainMenu() {
        drawMenuBackground(1);
        this.textY = 30;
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
        // Panel height is 36 plus 24 per line: six lines always, plus cheatFlags[0], hudTop and
        // demoEnabled. With both flags set and cheatFlags[0] at 0 this is 36 + 8*24 = 228.
        drawPanel(36 + ((cheatFlags[0] + 6 + this.hudTop + this.demoEnabled) * 24));
        drawMenuLine(strings[1]);
        advanceLine();
        // Entry order: demo entries, the upsell entry, play when not in demo mode, four fixed
        // entries, then exit. Each choices[2] comparison adds the number of optional entries
        // before it, giving the same indices updateMainMenu acts on.
        if (this.demoMode.equals("1")) {
            drawOptionLine(this.choices[2] == 0, strings[187]);
        } else if (this.demoMode.equals("2")) {
            drawOptionLine(this.choices[2] == 0, strings[185]);
            drawOptionLine(this.choices[2] == 1, strings[187]);
        }
        if (this.hudTop == 1) {
            drawOptionLine(this.choices[2] == 0 + this.demoFlag, strings[197]);
        }
        if (this.demoMode.equals("0")) {
            drawOptionLine(this.choices[2] == 0 + this.hudTop, strings[2]);
        }
        drawOptionLine(this.choices[2] == 1 + this.hudTop + this.demoEnabled, strings[3]);
        drawOptionLine(this.choices[2] == 2 + this.hudTop + this.demoEnabled, strings[4]);
        drawOptionLine(this.choices[2] == 3 + this.hudTop + this.demoEnabled, strings[5]);
        drawOptionLine(this.choices[2] == 4 + this.hudTop + this.demoEnabled, strings[6]);
        advanceLine();
        // In demo modes the last entry has a different label but still leads to the exit
        // confirmation.
        if (this.demoMode.equals("1") || this.demoMode.equals("2")) {
            drawOptionLine(this.choices[2] == 5 + this.hudTop + this.demoEnabled, strings[179]);
        } else {
            drawOptionLine(this.choices[2] == 5 + this.hudTop + this.demoEnabled, strings[7]);
        }
    }

    /**
     * Cutscene screen of state 22: up to three pictures above a framed text panel that starts at y
     * 140, with the text typed one more character per frame.
     */
    private void drawLevelText() {
        drawMenuBackground(0);
        this.frameCount++;
        this.panelTop = 140;
        this.textY = 11 + this.panelTop;
        // frameIndices holds five entries per level and the first three are used here, so it needs
        // at least cutsceneIndex*5 + 3 entries.
        int level = this.cutsceneIndex * 5;
        this.overlayGraphics.setClip(0, 0, this.screenWidth, this.screenHeight);
        drawAnchoredSprite(this.curBlockA, this.frameIndices[level]);
        drawAnchoredSprite(this.curBlockB, this.frameIndices[level + 1]);
        drawAnchoredSprite(this.curBlockC, this.frameIndices[level + 2]);
        this.panelHeight = this.screenHeight - this.panelTop;
        this.overlayGraphics.setColor(16, 52, 123);
        this.overlayGraphics.fillRect(0, this.panelTop, this.screenWidth, this.panelHeight);
        this.panelHeight -= 24;
        // Rows are 20 pixels apart. With screen height 320 the panel is 180 high, the inner height
        // 156, and (156 - 22) / 20 gives 6 rows.
        this.visibleRows = (this.panelHeight - 22) / 20;
        this.overlayGraphics.setColor(255, 155, 0);
        this.overlayGraphics.fillRect(1, this.panelTop + 1, this.screenWidth - 2, this.panelHeight - 2);
        drawFrame(1, 1 + this.panelTop, this.screenWidth - 2, this.panelHeight - 2, 255, 255, 150, 209, 125, 0);
        drawFrame(7, 1 + this.panelTop + 6, (this.screenWidth - 2) - 12, (this.panelHeight - 2) - 12, 209, 125, 0, 255, 255, 150);
        if ((this.frameCount & 4) == 0) {
            if (this.scrollRow > 0) {
                drawClipped(this.fontSheet, (this.screenWidth - 10) >> 1, 1 + this.panelTop, 9, 5, 0, 0);
            }
            // The up arrow shows while scrollRow, the first shown row, is above 0. The down
            // arrow shows while rows remain past the visible window.
            if (this.scrollRow + this.visibleRows <= this.lineCount) {
                drawClipped(this.fontSheet, (this.screenWidth - 10) >> 1, (this.panelTop + this.panelHeight) - 6, 9, 5, 0, 4);
            }
        }
        this.charsDrawn = 0;
        this.locked = 0;
        this.loopIndex = 0;
        // Reads wrappedLines[scrollRow + i], so scrollRow + visibleRows must stay within the
        // 50-entry array.
        while (this.loopIndex < this.visibleRows) {
            drawStyledText(9, this.textY, this.wrappedLines[this.loopIndex + this.scrollRow], 0);
            this.textY += 20;
            this.loopIndex++;
        }
        if (this.charLimit < 9999) {
            this.charLimit++;
        }
    }

    /**
     * Places a cutscene picture by the anchor spriteTable gives for its picture number; number 0
     * means the slot is empty. The anchors are MIDP Graphics constants: 20 top-left, 36
     * bottom-left, 40 bottom-right and 3 centre.
     */
    private void drawAnchoredSprite(Sprite sprite, int frame) {
        if (frame != 0) {
            byte anchor = this.spriteTable[frame];
            if (anchor == 0) {
                sprite.draw(this.overlayGraphics, 0, 0, 20);
            }
            if (anchor == 1) {
                // Anchors 1 and 2 set the sprite's bottom on the panel's top edge at panelTop.
                // Anchor 3 centres it in the area above; anchor 4 centres it on the whole screen.
                sprite.draw(this.overlayGraphics, 4, this.panelTop, 36);
            }
            if (anchor == 2) {
                sprite.draw(this.overlayGraphics, this.screenWidth - 4, this.panelTop, 40);
            }
            if (anchor == 3) {
                sprite.draw(this.overlayGraphics, this.screenWidth / 2, this.panelTop / 2, 3);
            }
            if (anchor == 4) {
                sprite.draw(this.overlayGraphics, this.screenWidth / 2, this.screenHeight / 2, 3);
            }
        }
    }

    /**
     * State 20: only the first picture of the current cutscene entry, over the plain menu
     * background.
     */
    private void drawBackdrop() {
        drawMenuBackground(0);
        int level = this.cutsceneIndex * 5;
        drawAnchoredSprite(this.curBlockA, this.frameIndices[level]);
    }

    private void buildOptionsMenu() {
        drawMenuBackground(1);
        this.textY = 30;
        int padding = 0;
        // padding counts the sound rows: one for soundSupport 1 or 2, two for 3, none for 0. The
        // later row indices and the panel height both use it.
        if (this.soundSupport == 1 || this.soundSupport == 2) {
            padding = 1;
        }
        if (this.soundSupport == 3) {
            padding = 2;
        }
        if (this.langFile.equals("1")) {
            this.showLanguageRow = 1;
        }
        // Example: soundSupport 3 and showLanguageRow 1 give (2 + 3 + 1) * 24 + 6 = 150 pixels.
        drawPanel((padding + 2 + 1 + this.showLanguageRow) * 24 + 6);
        drawMenuLine(strings[4]);
        advanceLine();
        // The sound labels show the current soundMode. With soundSupport 1, modes 0 and 1 pick
        // strings 58 and 57; with 2, modes 0 and 2 pick 56 and 55; with 3 both rows are drawn.
        if (this.soundSupport != 0) {
            if (this.soundSupport == 1) {
                if (this.soundMode == 0) {
                    drawOptionLine(this.choices[15] == 0, strings[58]);
                } else if (this.soundMode == 1) {
                    drawOptionLine(this.choices[15] == 0, strings[57]);
                }
            } else if (this.soundSupport == 2) {
                if (this.soundMode == 0) {
                    drawOptionLine(this.choices[15] == 0, strings[56]);
                } else if (this.soundMode == 2) {
                    drawOptionLine(this.choices[15] == 0, strings[55]);
                }
            } else if (this.soundMode == 0) {
                drawOptionLine(this.choices[15] == 0, strings[58]);
                drawOptionLine(this.choices[15] == 1, strings[56]);
            } else if (this.soundMode == 1) {
                drawOptionLine(this.choices[15] == 0, strings[57]);
                drawOptionLine(this.choices[15] == 1, strings[56]);
            } else {
                drawOptionLine(this.choices[15] == 0, strings[58]);
                drawOptionLine(this.choices[15] == 1, strings[55]);
            }
        }
        // strings[17] is shown while vibrationOn is 0 and strings[16] otherwise, so the label
        // follows the saved setting.
        if (this.vibrationOn == 0) {
            drawOptionLine(this.choices[15] == padding, strings[17]);
        } else {
            drawOptionLine(this.choices[15] == padding, strings[16]);
        }
        if (this.showLanguageRow == 1) {
            drawOptionLine(this.choices[15] == padding + 1, strings[18]);
        }
        // This last row follows the optional language row, so its index moves from padding + 1 to
        // padding + 2 when showLanguageRow is 1.
        drawOptionLine(this.choices[15] == (padding + 1) + this.showLanguageRow, strings[50]);
    }

    /**
     * State 4: the three best scores of one level, picked by cursorCol (world) and gridColumn
     * (act). The arrows show where updateGridNavigation allows a move: up to an earlier world,
     * down when the same act of the next world is open, and left or right between open acts of a
     * world.
     */
    private void buildActivationMenu() {
        drawMenuBackground(1);
        this.textY = 30;
        drawPanel(198);
        drawMenuLine(strings[54]);
        advanceLine();
        if ((this.frameCount & 4) == 0) {
            this.counter += this.drawOffsetX;
            if (this.cursorCol > 0) {
                drawClipped(this.fontSheet, (((this.screenWidth - 10) >> 1) + this.drawOffsetX), ((this.textY + this.drawOffsetY) - 6), 9, 5, 0, 0);
            }
            if (this.cursorCol < 6 && this.saveData[(((this.cursorCol * 3) + 10) + this.gridColumn) + 3] != 0) {
                drawClipped(this.fontSheet, (((this.screenWidth - 10) >> 1) + this.drawOffsetX), (this.textY + this.drawOffsetY + 198) - 42, 9, 5, 0, 4);
            }
            if (this.gridColumn > 0) {
                drawClipped(this.fontSheet, this.drawOffsetX + 25, (this.textY + this.drawOffsetY) + 60, 5, 9, 0, 0);
            }
            if (this.gridColumn < 2 && this.saveData[(((this.cursorCol * 3) + 10) + this.gridColumn) + 1] != 0) {
                drawClipped(this.fontSheet, (this.screenWidth - 30) + this.drawOffsetX, (this.textY + this.drawOffsetY) + 60, 5, 9, 4, 0);
            }
        }
        advanceLine();
        drawMenuLine(strings[61 + this.cursorCol]);
        drawMenuLine(strings[34]);
        drawMenuLine(new StringBuffer().append("ACT ").append(this.gridColumn + 1).toString());
        advanceLine();
        for (int j = 0; j < 3; j++) {
            // cursorCol*9 + gridColumn*3 + j equals levelIndex*3 + rank for levelIndex =
            // cursorCol*3 + gridColumn, the same numbering updateLevelEnd stores in lastCellIndex.
            int cell = (this.cursorCol * 9) + (this.gridColumn * 3) + j;
            // The last changed cell blinks
            if (!(this.lastCellIndex == cell && (this.frameCount & 4) != 0)) {
                // Default entries are stored as -300, -200 and -100, so they appear here as 300,
                // 200 and 100.
                int value = getBestScore(this.gridColumn + (this.cursorCol * 3), j);
                // Only the magnitude of getBestScore is shown; the sign is dropped.
                if (value < 0) {
                    value = -value;
                }
                // Five leading spaces leave room for the rank icon drawn at barX, the left end of
                // the centred text.
                drawText(0, this.textY, new StringBuffer().append("     ").append(value).toString(), 1);
                drawClipped(this.fontSheet, this.barX, (this.textY + this.drawOffsetY) - 4, 22, 22, (j * 22) + 168, 136);
            }
            this.textY += 24;
        }
    }

    /**
     * Nothing is drawn when langFile is "lang.dat"; updateLanguageMenu leaves the state at once in
     * that case.
     */
    private void buildLanguageMenu() {
        if (!this.langFile.equals("lang.dat")) {
            int bg = 0;
            // Once languageOnEntry is above 0, background 1 is used and the title comes from strings.
            // Before that the title is a literal.
            if (this.languageOnEntry > 0) {
                bg = 1;
            }
            drawMenuBackground(bg);
            this.textY = 30;
            drawPanel(186);
            if (bg == 1) {
                drawMenuLine(strings[18]);
            } else {
                drawMenuLine("LANGUAGE");
            }
            advanceLine();
            // Lowercase letters in these labels are mark codes that drawText places over or under
            // the neighbouring capital.
            drawOptionLine(this.choices[3] == 0, "ENGLISH");
            drawOptionLine(this.choices[3] == 1, "FRANkCAIS");
            drawOptionLine(this.choices[3] == 2, "ITALIANO");
            drawOptionLine(this.choices[3] == 3, "DEUTSCH");
            drawOptionLine(this.choices[3] == 4, "ESPANfOL");
            drawOptionLine(this.choices[3] == 5, "PORTUGUEhS");
        }
    }

    /**
     * State 21: title, three lines of explanation and two answers. Index 0 confirms the reset, and
     * updateResetConfirm starts the cursor on index 1.
     */
    private void buildResetMenu() {
        drawMenuBackground(1);
        this.textY = 30;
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

    /**
     * State 17, the first start-up sound question. Index 0 turns sound on in updateSoundSetup; the
     * cursor starts on index 1.
     */
    private void buildConfirmMenu() {
        drawMenuBackground(0);
        this.textY = 30;
        drawPanel(78);
        drawMenuLine(strings[15]);
        advanceLine();
        drawOptionLine(this.choices[17] == 0, strings[25]);
        drawOptionLine(this.choices[17] == 1, strings[24]);
    }

    /**
     * State 7, shown after pause: two lines and no marked entries, since updateRestoreDialog
     * offers a single choice that fire confirms.
     */
    private void buildRestoreMenu() {
        drawMenuBackground(0);
        drawMenuLine(strings[26]);
        advanceLine();
        advanceLine();
        advanceLine();
        drawMenuLine(strings[27]);
    }

    /**
     * State 8: index 0 raises exitRequest in updateExitConfirm and index 1 returns to the main
     * menu; the cursor starts on 1.
     */
    private void buildExitMenu() {
        drawMenuBackground(1);
        this.textY = 30;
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

    /**
     * State 26, the quit-to-menu question reached from the pause menu. Its title differs in demo
     * modes.
     */
    private void buildDemoMenu() {
        drawMenuBackground(1);
        this.textY = 30;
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

    private void buildPauseMenu() {
        drawMenuBackground(1);
        this.textY = 30;
        int padding = 0;
        if (this.soundSupport == 1 || this.soundSupport == 2) {
            padding = 1;
        }
        if (this.soundSupport == 3) {
            padding = 2;
        }
        // Six fixed rows plus the sound rows. With padding 2 this gives 12 + 8*24 = 204.
        drawPanel(12 + (padding + 6) * 24);
        drawMenuLine(strings[26]);
        advanceLine();
        drawOptionLine(this.choices[13] == 0, strings[27]);
        drawOptionLine(this.choices[13] == 1, strings[20]);
        if (this.soundSupport != 0) {
            if (this.soundSupport == 1) {
                if (this.soundMode == 0) {
                    drawOptionLine(this.choices[13] == 2, strings[58]);
                } else if (this.soundMode == 1) {
                    drawOptionLine(this.choices[13] == 2, strings[57]);
                }
            } else if (this.soundSupport == 2) {
                if (this.soundMode == 0) {
                    drawOptionLine(this.choices[13] == 2, strings[56]);
                } else if (this.soundMode == 2) {
                    drawOptionLine(this.choices[13] == 2, strings[55]);
                }
            } else if (this.soundMode == 0) {
                drawOptionLine(this.choices[13] == 2, strings[58]);
                drawOptionLine(this.choices[13] == 3, strings[56]);
            } else if (this.soundMode == 1) {
                drawOptionLine(this.choices[13] == 2, strings[57]);
                drawOptionLine(this.choices[13] == 3, strings[56]);
            } else {
                drawOptionLine(this.choices[13] == 2, strings[58]);
                drawOptionLine(this.choices[13] == 3, strings[55]);
            }
        }
        // Rows 0 and 1 are fixed and sound rows start at 2. This row is at 2 + padding,
        // followed by two more.
        if (this.vibrationOn == 0) {
            drawOptionLine(this.choices[13] == 2 + padding, strings[17]);
        } else {
            drawOptionLine(this.choices[13] == 2 + padding, strings[16]);
        }
        drawOptionLine(this.choices[13] == (2 + padding) + 1, strings[5]);
        // The last entry opens the quit confirmation, state 26, and its label depends on the demo
        // mode.
        if (this.demoMode.equals("1") || this.demoMode.equals("2")) {
            drawOptionLine(this.choices[13] == (3 + padding) + 1, strings[188]);
        } else {
            drawOptionLine(this.choices[13] == (3 + padding) + 1, strings[1]);
        }
    }

    /**
     * Scrolling text list used by states 16, 27 and 33, and by 32 outside the red demo layout.
     * State 33 draws no panel or title and gets more height. Example: screen height 320 gives
     * barHeight 257, capped to 205, so (205 - 35) / 20 = 8 rows.
     */
    private void buildListMenu() {
        this.barHeight = 0;
        if (this.menuState == 33) {
            drawMenuBackground(0);
            this.barHeight = this.screenHeight - 10;
        } else {
            drawMenuBackground(1);
            this.barHeight = this.screenHeight - 40;
        }
        this.textY = 20;
        this.barHeight -= 23;
        if (this.barHeight > 205) {
            this.barHeight = 205;
        }
        if (this.menuState != 33) {
            drawPanel(this.barHeight);
            drawMenuLine(strings[this.titleIndex]);
        }
        advanceLine();
        this.visibleRows = (this.barHeight - 35) / 20;
        // Arrows are hidden while the list is still sliding in, and blink on bit 2 of frameCount.
        if (this.drawOffsetX == 0 && this.drawOffsetY == 0 && (this.frameCount & 4) == 0) {
            if (this.scrollRow > 0) {
                drawClipped(this.fontSheet, (this.screenWidth - 10) >> 1, this.textY - 6, 9, 5, 0, 0);
            }
            if (this.scrollRow + this.visibleRows <= this.lineCount) {
                drawClipped(this.fontSheet, (this.screenWidth - 10) >> 1, ((this.textY + this.barHeight) - 11) - 0, 9, 5, 0, 4);
            }
        }
        this.textY += 6;
        this.charsDrawn = 0;
        // Set straight to 9999, so this list skips the per-frame growth used in drawLevelText.
        this.charLimit = 9999;
        this.loopIndex = 0;
        while (this.loopIndex < this.visibleRows) {
            drawStyledText(30, this.textY, this.wrappedLines[this.loopIndex + this.scrollRow], 0);
            this.textY += 20;
            this.loopIndex++;
        }
    }

    /**
     * State 28: confirmation before opening upSellUrl; index 0 opens it.
     */
    private void buildCreditsMenu() {
        drawMenuBackground(1);
        this.textY = 30;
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

    /**
     * The catch also covers brandImage having been set to null by updateBrandSplash earlier in the
     * same frame.
     */
    private void drawBrandSplash() {
        fillBackground(255, 255, 255);
        try {
            this.brandImage.draw(this.overlayGraphics, this.screenWidth >> 1, this.screenHeight >> 1, 3);
        } catch (Exception e) {
        }
    }

    /**
     * State 31. With vodaDemo "1" a red full-screen layout with the demo picture at the top and
     * the text starting at y 90 after ten 6-pixel gaps; otherwise the same lines in a panel.
     */
    private void drawPromoScreen() {
        if (this.vodaDemo.equals("1")) {
            fillBackground(247, 0, 0);
            this.textY = 30;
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
        drawMenuBackground(1);
        this.textY = 30;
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

    /**
     * State 32: the red layout when vodaDemo is "1", otherwise the scrolling text checkDemo
     * prepared.
     */
    private void drawPromoOrList() {
        if (this.vodaDemo.equals("1")) {
            fillBackground(247, 0, 0);
            this.textY = 30;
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
        this.overlayGraphics.drawLine(x, y - 1, (x + w) - 1, y - 1);
        this.overlayGraphics.drawLine(x - 1, y, x - 1, (y + h) - 1);
        this.overlayGraphics.setColor(innerA, innerB, innerC);
        this.overlayGraphics.drawLine(x, y + h, (x + w) - 1, y + h);
        this.overlayGraphics.drawLine(x + w, y, x + w, (y + h) - 1);
    }

    /**
     * State 5: six rows of three levels, seven with the bonus row, drawn from levelSelectImage in
     * a 240-pixel-wide strip centred on the screen. Rows alternate between two source strips.
     * Locked rows get a greyed overlay, and open rows show their completion marks and name.
     */
    private void drawLevelSelect() {
        this.drawOffsetY = 0;
        this.drawOffsetX = 0;
        drawMenuBackground(0);
        int extra = 0;
        // A seventh row is drawn when bonusUnlocked is 1 or saveData[5] is 1. The title then moves
        // 17 pixels up.
        if (this.bonusUnlocked == 1 || this.saveData[5] == 1) {
            extra = 1;
        }
        if (extra == 1) {
            this.textY -= 17;
        }
        this.textY -= 4;
        drawTextLine(strings[60]);
        this.textY += 4;
        if (this.levelSelectImage == null) {
            fillBackground(255, 0, 255);
        }
        // Centres the 240-pixel grid and moves it up 46; the opposite translate at the end undoes
        // both.
        this.overlayGraphics.translate((this.screenWidth - 240) >> 1, -46);
        this.charsDrawn = 0;
        this.charLimit = 9999;
        for (int row = 0; row < 6 + extra; row++) {
            int alt = 0;
            if ((row & 1) == 0) {
                alt = 34;
            }
            drawClipped(this.levelSelectImage, 0, this.textY, 240, 34, 0, alt);
            // The highlight blinks on bit 1 of frameCount, twice as fast as the arrows elsewhere.
            // cursorColumn 0 to 2 picks one of three segments; other values draw no highlight.
            if (row == this.cursorRow && (this.frameCount & 2) == 0) {
                if (this.cursorColumn == 0) {
                    drawClipped(this.levelSelectImage, 32, this.textY, 54, 34, 0, alt + 136);
                }
                if (this.cursorColumn == 1) {
                    drawClipped(this.levelSelectImage, 71, this.textY, 76, 34, 54, alt + 136);
                }
                if (this.cursorColumn == 2) {
                    drawClipped(this.levelSelectImage, 132, this.textY, 54, 34, 130, alt + 136);
                }
            }
            // A row whose first level is still 0 is locked: it is drawn greyed, without marks or
            // name.
            if (this.saveData[(row * 3) + 10] == 0) {
                this.overlayGraphics.setClip(0, 0, this.screenWidth, this.screenHeight);
                if (alt == 0) {
                    this.overlayGraphics.setColor(33, 85, 189);
                } else {
                    this.overlayGraphics.setColor(16, 69, 156);
                }
                drawClipped(this.levelSelectImage, 0, this.textY, 240, 34, 0, alt + 264);
                drawClipped(this.levelSelectImage, 70, this.textY, 77, 34, 0, alt + 68);
                drawClipped(this.levelSelectImage, 131, this.textY, 55, 34, 77, alt + 68);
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
                // Levels not yet open in an open row get the locked overlay on their own segment
                // only.
                if (this.saveData[(row * 3) + 10 + 1] == 0) {
                    drawClipped(this.levelSelectImage, 70, this.textY, 77, 34, 0, alt + 68);
                }
                if (this.saveData[(row * 3) + 10 + 2] == 0) {
                    drawClipped(this.levelSelectImage, 131, this.textY, 56, 34, 77, alt + 68);
                }
                drawClipped(this.levelSelectImage, 3, this.textY + 5, 24, 24, 184, (row * 24) + 68);
                // With all three completed one combined mark replaces the three separate ones,
                // with a sparkle in about one frame in 256.
                if (stars == 7) {
                    drawClipped(this.levelSelectImage, 196, this.textY + 3, 36, 28, 208, (row * 28) + 68);
                    if ((this.random.nextInt() & 255) == 0) {
                        drawClipped(this.levelSelectImage, 193, this.textY - 2, 17, 17, 133, 68);
                    }
                } else {
                    if ((stars & 1) != 0) {
                        drawClipped(this.levelSelectImage, 189, this.textY + 3, 18, 28, 244, (row * 28) + 68);
                    } else {
                        drawClipped(this.levelSelectImage, 189, this.textY + 3, 18, 28, 240, 0);
                    }
                    if ((stars & 2) != 0) {
                        drawClipped(this.levelSelectImage, 205, this.textY + 3, 16, 28, 262, (row * 28) + 68);
                    } else {
                        drawClipped(this.levelSelectImage, 205, this.textY + 3, 16, 28, 258, 0);
                    }
                    if ((stars & 4) != 0) {
                        drawClipped(this.levelSelectImage, 219, this.textY + 3, 18, 28, 278, (row * 28) + 68);
                    } else {
                        drawClipped(this.levelSelectImage, 219, this.textY + 3, 18, 28, 274, 0);
                    }
                }
                // Row name followed by strings[34], centred on x 109 by align 4.
                drawStyledText(109, this.textY + 8, new StringBuffer().append(strings[61 + row]).append(" ").append(strings[34]).toString(), 4);
            }
            this.textY += 34;
        }
        this.overlayGraphics.translate(-((this.screenWidth - 240) >> 1), 46);
    }

    /**
     * State 24: the scene under a panel with the level name, score, coins, time bonus and total,
     * counted up by updateLevelComplete.
     */
    private void drawResultScreen() {
        drawScene();
        // slideOffsetX goes into drawOffsetX, which later shifts x, and slideOffsetY goes into
        // drawOffsetY, which shifts y.
        this.drawOffsetX = this.slideOffsetX;
        this.drawOffsetY = this.slideOffsetY;
        this.overlayGraphics.setClip(0, 0, this.screenWidth, this.screenHeight);
        this.textY = 20;
        drawPanel(210);
        drawMenuLine(strings[43]);
        advanceLine();
        drawMenuLine(strings[61 + this.worldIndex]);
        drawMenuLine(strings[34]);
        // At 50 or more, worldSheet is drawn, using frame 124 for worldIndex 6. flashTimer
        // counts down while above 0. Below 50, flashTimer is reset to 0.
        if (this.coinsTallied >= 50) {
            int frame = 111;
            if (this.worldIndex == 6) {
                frame = 124;
            }
            drawAt(this.worldSheet, (this.screenWidth >> 1) + 40, this.textY - 1, frame);
            if (this.flashTimer > 0) {
                this.flashTimer--;
                drawAt(this.playerSheet, (this.screenWidth >> 1) + 40, this.textY - 4, 117);
            }
        } else {
            drawAt(this.playerSheet, (this.screenWidth >> 1) + this.drawOffsetX + 40, (this.textY + this.drawOffsetY) - 1, 112);
            this.flashTimer = 0;
        }
        // actIndex is shown one-based.
        drawMenuLine(new StringBuffer().append(strings[44]).append(" ").append(this.actIndex + 1).toString());
        advanceLine();
        drawText(15, this.textY, strings[45], 0);
        drawText(15, this.textY, new StringBuffer().append("").append(this.score).toString(), 2);
        this.textY += 24;
        // Coin icon (frame 34) before the count; the right column shows the points the coins are
        // worth.
        drawAt(this.hudSheet, 15, (this.textY + this.drawOffsetY) - 2, 34);
        drawText(15, this.textY, new StringBuffer().append("    ").append(this.coinsTallied).toString(), 0);
        // Appending "00" shows coinsTallied times 100 as text, so 7 shows as 700 and matches the
        // total below.
        drawText(15, this.textY, new StringBuffer().append("").append(this.coinsTallied).append("00").toString(), 2);
        this.textY += 24;
        drawText(15, this.textY, strings[46], 0);
        drawText(15, this.textY, new StringBuffer().append("").append(this.timeBonus).toString(), 2);
        this.textY += 24;
        advanceLine();
        drawText(15, this.textY, strings[47], 0);
        // The total is score + coinsTallied*100 + timeBonus. For example, 1200, 7 and 35 give
        // 1935.
        drawText(15, this.textY, new StringBuffer().append("").append(this.score + (this.coinsTallied * 100) + this.timeBonus).toString(), 2);
    }

    /**
     * State 9: world name and act number over the frozen scene, waiting for fire.
     */
    private void drawLevelIntro() {
        drawScene();
        this.textY = 96;
        drawTextLine(strings[61 + this.worldIndex]);
        drawTextLine(strings[34]);
        advanceLine();
        drawTextLine(new StringBuffer().append(strings[44]).append(" ").append(this.actIndex + 1).toString());
    }

    /**
     * Draws frame number frame at screen pixel (x, y) without scaling. frameRects holds four ints
     * per frame: width, height, and source x and y.
     */
    private void drawAt(Sprite sprite, int positionX, int positionY, int frame) {
        int base = frame << 2;
        this.drawClipped(sprite, positionX, positionY, this.frameRects[base], this.frameRects[base + 1],
                this.frameRects[base + 2], this.frameRects[base + 3]);
    }

    /**
     * x and y are scene units scaled to the screen as x*screenWidth >> 7. The frame is centred on
     * x with its bottom 2 pixels below the scaled y. Example: x 64 at width 240 gives 120.
     */
    private void drawBottomAligned(Sprite sprite, int x, int y, int frame) {
        int posX;    // Center X position
        int posY;    // Center Y position
        posX = (x * this.screenWidth >> 7);
        posY = (y * this.screenHeight >> 7);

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

    /**
     * Like drawBottomAligned, but the frame's top sits at the scaled y with no extra offset.
     */
    private void drawTopAligned(Sprite sprite, int x, int y, int frame) {
        int posX;    // Center X position
        int posY;    // Center Y position
        posX = (x * this.screenWidth >> 7);
        posY = (y * this.screenHeight >> 7);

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
        // The clip stays set, so later drawing on overlayGraphics is limited to it until it is reset.
        this.overlayGraphics.setClip(x, y, width, height);
        sprite.draw(this.overlayGraphics, x - offsetX, y - offsetY, 20);
    }

    /**
     * Replaces the device's game action for some keys: codes 50, 52, 54, 56 and 53 always give up,
     * left, right, down and fire, while 35, 42, 48, 100 and 107 give no action. Other codes keep
     * the action passed in.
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

    /**
     * Checks the two key sequences, then routes the key: -6 and -7 go to the soft key handlers and
     * every other code to setKeyState as a press.
     */
    public final void keyPressed(int keyCode) {
        if (keyCode == unlockCode[unlockCodePos]) {
            unlockCodePos++;
            // The sequence is complete when the next expected code is the terminating 0.
            if (unlockCode[unlockCodePos] == 0) {
                unlockCodePos = 0;
                this.setUnlockedLevels(21);

                // setUnlockedLevels(21) has just set flags 10..30 to 1; this raises 10..29 to 2 and
                // leaves index 30 at 1.
                for (this.loopIndex = 0; this.loopIndex < 20; ++this.loopIndex) {
                    this.saveData[10 + this.loopIndex] = 2;
                }

                // Opens the bonus row and turns on the cameraY readout that drawScene shows while
                // holdCounter is nonzero.
                this.bonusUnlocked = 1;
                this.holdCounter = 1;
            }
        } else {
            unlockCodePos = 0;
        }

        if (keyCode == toggleCode[toggleCodePos]) {
            toggleCodePos++;
            if (toggleCode[toggleCodePos] == 0) {
                toggleCodePos = 0;
                // Each completion of toggleCode flips immunity on or off.
                this.cheatFlags[5] = 1 - this.cheatFlags[5];
            }
        } else {
            toggleCodePos = 0;
        }


        // '*' cycles languageIndex through 1..6
        if (cheatFlags[3] > 0 && keyCode == 42) {
            languageIndex += 1;
            if (languageIndex == 7) languageIndex = 1;
            loadLanguage(languageIndex);
        }

        if (keyCode == -6) {
            this.onSoftKey();
        } else if (keyCode == -7) {
            this.onSoftKeyAction(this.rightSoftKey);
        } else {
            setKeyState(1, keyCode);
        }
    }

    /**
     * Any release ends held-key repeating and the input pause, except in loading states 10, 11 and
     * 19, where inputDelay is the loading countdown and must not be cut short.
     */
    public final void keyReleased(int code) {
        keyHeld = 0;
        setKeyState(0, code);
        if (menuState != 10 && menuState != 11 && menuState != 19) {
            this.inputDelay = 0;
        }

        // Releasing code 49 or 51 allows the next side-key jump.
        if (code == 49 || code == 51) {
            this.canFire = true;
        }
    }

    /**
     * Repeats are ignored; a held key stays set until it is released.
     */
    public final void keyRepeated(int keyCode) {
    }

    /**
     * Sets (1) or clears (0) the flags for one key code. Digit codes set flags directly and again
     * through their game action, so one key may set several: code 53 sets fireKey both ways, and
     * code 50 sets upKey twice and key2.
     */
    private void setKeyState(int pressed, int keyCode) {
        if (keyCode == -5) {
            fireKey = pressed;
        } else {
            if (keyCode == 42) {
                this.starKey = pressed;
            }

            if (keyCode == 35) {
                this.poundKey = pressed;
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
                this.key1 = pressed;
            }

            if (keyCode == 50) {
                this.key2 = pressed;
            }

            if (keyCode == 51) {
                this.key3 = pressed;
            }

            if (keyCode == 55 || keyCode == 57 || keyCode == 48) {
                this.bonusB = pressed;
            }

            int action;
            // mapKeyToAction gives digit keys fixed actions in place of the device's game action,
            // using the Canvas values UP=1, LEFT=2, RIGHT=5, DOWN=6, FIRE=8. One key can set
            // several flags: 50 sets upKey both directly and through action 1, and also sets
            // key2.
            if ((action = mapKeyToAction(keyCode, getGameAction(keyCode))) == 1) {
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

    /**
     * State 12, the title: after the entry pause any key goes to the main menu.
     */
    private void updateIntro() {
        if (this.phase == 1) {
            // Marks that the title was reached, so later language menu visits are not treated as
            // the first start-up.
            this.lastSelection = 1;
            this.phase = 0;
            this.inputDelay = 280;
            this.setSoftKeys(0, 0);
            this.inputDelay = 10;
            this.soundRequest = 1;
        }

        // The check covers every input flag, so any press after the first 10 frames leaves the
        // title.
        if (this.inputDelay == 0) {
            if (this.upKey == 1 || this.downKey == 1 || this.leftKey == 1 || this.rightKey == 1 || this.fireKey == 1 || this.combo == 1 || this.dirtyFlag == 1 || this.backKey == 1 || this.starKey == 1 || this.poundKey == 1 || this.key1 == 1 || this.key2 == 1 || this.key3 == 1 || this.bonusB == 1) {
                this.upKey = 0;
                this.downKey = 0;
                this.leftKey = 0;
                this.rightKey = 0;
                this.fireKey = 0;
                this.combo = 0;
                this.dirtyFlag = 0;
                this.backKey = 0;
                this.starKey = 0;
                this.poundKey = 0;
                this.key1 = 0;
                this.key2 = 0;
                this.key3 = 0;
                this.bonusB = 0;
                this.nextScreen = 2;
            }
        } else {
            --this.inputDelay;
        }
    }

    /**
     * State 11, the second loading step. Phase 1 reads all map sections from /map.bin into
     * levelData and phase 2 loads three sheets. inputDelay falls by 4 per frame from 280, so the
     * state lasts 70 frames before going to 19.
     */
    private void loadMapStep() {
        InputStream in;
        DataInputStream stream;
        if (this.phase == 1) {
            ++this.phase;
            this.inputDelay = 280;
            this.backgroundImage = new Sprite(196620);
            // mapDataSize must already be set by initStep phase 4. Read failures are swallowed and
            // leave levelData partly or wholly zero.
            this.levelData = new byte[mapDataSize];

            try {
                in = Launcher.getResourceAsStream(this.getClass(), "/map.bin");
                stream = new DataInputStream(in);
                stream.readFully(this.levelData, 0, mapDataSize);
                stream.close();
            } catch (Exception ignored) {
            }
        } else if (this.phase == 2) {
            if (this.levelSelectImage == null) {
                this.levelSelectImage = new Sprite(196621);
            }

            if (this.hudSheet == null) {
                this.hudSheet = new Sprite(196617);
            }

            if (this.playerSheet == null) {
                this.playerSheet = new Sprite(196619);
            }

            this.phase = 0;
        }

        this.inputDelay -= 4;
        if (this.inputDelay <= 0) {
            this.nextScreen = 19;
        }

    }

    /**
     * State 19: phases 2 to 5 each load one set of six images, one phase per frame, and after 70
     * frames the title (12) follows. Image ids are base + 3*index, the same as in the entry block
     * of paint, so those images are found already loaded there.
     */
    private void loadSpritesStep() {
        if (this.phase == 1) {
            ++this.phase;
            this.inputDelay = 280;
            this.itemImage = new Sprite(196615);
            System.gc();
            this.setSoftKeys(0, 0);
        } else {
            if (this.phase == 2) {
                for (this.loopIndex = 0; this.loopIndex < 6; ++this.loopIndex) {
                    if (this.worldSheets[this.loopIndex] == null) {
                        this.worldSheets[this.loopIndex] = new Sprite(196608 + this.loopIndex);
                    }
                }

                ++this.phase;
            } else if (this.phase == 3) {
                for (this.loopIndex = 0; this.loopIndex < 6; ++this.loopIndex) {
                    if (this.effectImages[this.loopIndex] == null) {
                        this.effectImages[this.loopIndex] = new Sprite((this.loopIndex << 1) + this.loopIndex + 131073);
                    }
                }

                ++this.phase;
            } else if (this.phase == 4) {
                for (this.loopIndex = 0; this.loopIndex < 6; ++this.loopIndex) {
                    if (this.iconImages[this.loopIndex] == null) {
                        this.iconImages[this.loopIndex] = new Sprite((this.loopIndex << 1) + this.loopIndex + 131072);
                    }
                }

                ++this.phase;
            } else if (this.phase == 5) {
                for (this.loopIndex = 0; this.loopIndex < 6; ++this.loopIndex) {
                    if (this.tileImages[this.loopIndex] == null) {
                        this.tileImages[this.loopIndex] = new Sprite((this.loopIndex << 1) + this.loopIndex + 131074);
                    }
                }

                this.phase = 0;
            }
        }

        this.inputDelay -= 4;
        if (this.inputDelay <= 0) {
            this.nextScreen = 12;
        }

    }

    /**
     * State 10, the first loading step spread over frames: logo, map section table, sound
     * detection, then the menu images. It lasts 80 frames (320 / 4) and then goes to 11.
     */
    private void initStep() {
        if (this.phase == 1) {
            ++this.phase;
            this.inputDelay = 320;
            if (this.logoImage == null) {
                this.logoImage = new Sprite(196618);
            }

            this.setSoftKeys(0, 0);
            return;
        }

        if (this.phase == 2) {
            ++this.phase;
        } else if (this.phase == 3) {
            ++this.phase;
        } else if (this.phase == 4) {
            // Byte sizes of the 21 map sections. The prefix sums below give offsets 0, 288, 612
            // and so on, and a total mapDataSize of 8858. Entries take two bytes, so level 20's
            // 674 bytes hold 337 objects, within the 354-slot pool.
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
            short offset = 0;

            for (int i = 0; i < 21; ++i) {
                this.mapSectionOffsets[i] = offset;
                offset += this.mapSectionSizes[i];
            }

            this.mapDataSize = offset;
            ++this.phase;
        } else if (this.phase == 5) {
            try {
                // Any exception here drops soundSupport to 0. toggleSound and toggleOption then
                // reapply soundMode without changing it.
                this.soundCommand(0, 0, 0);
            } catch (Exception ignored) {
                this.soundSupport = 0;
            }

            ++this.phase;
        } else if (this.phase == 6) {
            if (this.menuSprite == null) {
                this.menuSprite = new Sprite(196622);
            }

            if (this.fontImage == null) {
                this.fontImage = new Sprite(196616);
            }

            if (this.enemyImage == null) {
                this.enemyImage = this.menuSprite;
            }

            if (this.headerSprite == null) {
                this.headerSprite = this.menuSprite;
            }

            // && binds tighter than ||, so this sprite loads for demoMode 1, or for demoMode 2
            // only when vodaDemo is 1. A load failure leaves demoImage null.
            if (this.demoMode.equals("1") || this.demoMode.equals("2") && this.vodaDemo.equals("1")) {
                try {
                    this.demoImage = new Sprite(196614);
                } catch (Exception ignored) {
                }
            }

            this.phase = 0;
        }

        this.inputDelay -= 4;
        if (this.inputDelay <= 0) {
            this.nextScreen = 11;
        }

    }

    /**
     * Shared menu cursor over count entries kept in choices[index], wrapping at both ends: up from
     * 0 gives count - 1 and down from count - 1 gives 0. menuChoice holds the chosen index only in
     * the frame fire is read; moves and selections start a 5-frame input pause.
     */
    private void cycleChoice(int index, int count) {
        this.menuChoice = -1;
        if (this.inputDelay == 0) {
            if (this.drawOffsetY == 0 && this.drawOffsetY == 0) {
                if (this.upKey == 1) {
                    --this.choices[index];
                    if (this.choices[index] == -1) {
                        this.choices[index] = (byte) (count - 1);
                    }

                    // Only the first move of a held key waits 5 ticks. keyHeld stays 1 until a
                    // key is released, so later moves repeat every tick.
                    if (this.keyHeld == 0) {
                        this.keyHeld = 1;
                        this.inputDelay = 5;
                    }

                    this.frameCount = 0;
                    this.menuChoice = -2;
                    // blinkPhase 4 makes the marker restart at frame 113, since 4 & 3 is 0, in
                    // this same frame's draw.
                    this.blinkPhase = 4;
                }

                if (this.downKey == 1) {
                    ++this.choices[index];
                    if (this.choices[index] == count) {
                        this.choices[index] = 0;
                    }

                    if (this.keyHeld == 0) {
                        this.keyHeld = 1;
                        this.inputDelay = 5;
                    }

                    this.frameCount = 0;
                    this.menuChoice = -2;
                    this.blinkPhase = 4;
                }

                if (this.fireKey == 1) {
                    this.fireKey = 0;
                    this.menuChoice = this.choices[index];
                    this.inputDelay = 5;
                    this.keyHeld = 1;
                }
            }
        } else {
            --this.inputDelay;
        }

    }

    /**
     * For single-action screens: menuChoice becomes 1 on fire and is -1 otherwise, with the same
     * delay handling as cycleChoice.
     */
    private void pollFire() {
        this.menuChoice = -1;
        if (this.inputDelay == 0) {
            if (this.drawOffsetY == 0 && this.drawOffsetY == 0 && this.fireKey == 1) {
                this.fireKey = 0;
                this.menuChoice = 1;
                this.inputDelay = 5;
            }
        } else {
            --this.inputDelay;
        }

    }

    /**
     * lev and targ are the left and right soft key codes that paint draws every frame.
     */
    private void setSoftKeys(int lev, int targ) {
        this.leftSoftKey = lev;
        this.rightSoftKey = targ;
    }

    /**
     * State 2: works out the same entry layout as buildMainMenu and acts on the chosen index.
     */
    private void updateMainMenu() {
        this.redrawPending = false;
        if (this.phase == 1) {
            this.inputDelay = 10;
            this.phase = 0;
            this.soundRequest = 1;
            this.setSoftKeys(1, 0);
            // The main menu slides in from the left, while the other menus enter from the right or
            // from below.
            slideOffsetX = -screenWidth;
            // Each entry into the menu puts the cursor back on the first entry.
            this.choices[2] = 0;
        }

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

        // The item count grows by one for each optional entry: cheatFlags[0], the upsell entry
        // (hudTop) and the demo entry (demoEnabled). Later entries shift by hudTop + demoEnabled;
        // with both at 1, choice 3 leads to state 4 and choice 7 to state 8.
        cycleChoice(menuIndex, 6 + this.cheatFlags[0] + this.hudTop + this.demoEnabled);
        if (this.menuChoice != -1) {
            this.soundRequest = 1;
        }

        if (this.demoMode.equals("1") && this.menuChoice == 0) {
            this.nextScreen = 31;
        }

        if (this.demoMode.equals("2")) {
            if (this.menuChoice == 0) {
                // Demo mode 2 opens demoUrl from its first entry and starts the demo from its
                // second.
                BaseCanvas.openUrl(this.demoUrl);
            }

            if (this.menuChoice == 1) {
                this.nextScreen = 31;
            }
        }

        // The upsell entry follows the demo entries. Its text depends on upSell and on whether a
        // URL is set.
        if (this.hudTop == 1 && this.menuChoice == 0 + this.demoFlag) {
            this.wrapWidth = this.screenWidth - 56;
            this.titleIndex = 197;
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

            this.nextScreen = 27;
        }

        if (this.demoMode.equals("0") && this.menuChoice == 0 + this.hudTop) {
            // Starting play from the menu resets lives before the level select opens.
            this.resetCounters();
            this.nextScreen = 5;
        }

        if (this.menuChoice == 1 + this.hudTop + this.demoEnabled) {
            this.gridColumn = 0;
            this.cursorCol = 0;
            this.nextScreen = 4;
        }

        if (this.menuChoice == 2 + this.hudTop + this.demoEnabled) {
            this.nextScreen = 15;
        }

        if (this.menuChoice == 3 + this.hudTop + this.demoEnabled) {
            this.wrapWidth = this.screenWidth - 56;
            this.titleIndex = 5;
            this.wrapText(GameCanvas.strings[68]);
            this.nextScreen = 16;
        }

        if (this.menuChoice == 4 + this.hudTop + this.demoEnabled) {
            this.wrapWidth = this.screenWidth - 56;
            this.titleIndex = 6;
            this.wrapText(GameCanvas.strings[71]);
            this.nextScreen = 16;
        }

        // Exit goes to the confirmation. In demo modes checkDemo first resets progress and
        // prepares the text shown when the demo ends.
        if (this.menuChoice == 5 + this.hudTop + this.demoEnabled) {
            if (this.demoMode.equals("1") || this.demoMode.equals("2")) {
                if (this.vodaDemo.equals("1")) {
                    this.checkDemo();
                } else {
                    this.checkDemo();
                }
            }

            this.nextScreen = 8;
        }

    }

    /**
     * State 22, cutscene entry cutsceneIndex. Phase 1 wraps its text and starts the typewriter at
     * 0 characters. Fire then either reveals the rest at once, scrolls, or moves on.
     */
    private void updateLevelText() {
        int base = this.cutsceneIndex * 5;
        if (this.phase == 1) {
            this.inputDelay = 10;
            this.phase = 0;
            // Entries from 86 on request sound 113 and earlier ones 114.
            if (this.cutsceneIndex >= 86) {
                this.soundRequest = 113;
            } else {
                this.soundRequest = 114;
            }

            this.setSoftKeys(3, 5);
            this.wrapWidth = screenWidth - 18;
            if (this.frameIndices[base + 3] != -1) {
                this.wrapText(GameCanvas.strings[this.frameIndices[base + 3]]);
            } else {
                this.wrapText(" ");
            }

            this.charLimit = 0;
        }

        if (this.inputDelay == 0) {
            if (this.fireKey == 1) {
                this.fireKey = 0;
                this.inputDelay = 5;
                if (this.locked == 0) {
                    // Fire advances scrollRow until scrollRow + visibleRows exceeds
                    // lineCount. After that, [4] picks the next step: 0 goes to the next level, -1
                    // to state 2, -2 to state 9, -3 to state 5, and -6 to level 0 and state 20.
                    if (this.scrollRow + this.visibleRows <= this.lineCount) {
                        ++this.scrollRow;
                    } else {
                        // With nextScreen still 22, as when [4] is 0, the next paint enters state
                        // 22 again and the following entry starts at phase 1.
                        this.menuState = 23;
                        if (this.frameIndices[base + 4] == 0) {
                            ++this.cutsceneIndex;
                        }

                        if (this.frameIndices[base + 4] == -1) {
                            this.nextScreen = 2;
                        }

                        if (this.frameIndices[base + 4] == -2) {
                            this.nextScreen = 9;
                        }

                        if (this.frameIndices[base + 4] == -3) {
                            this.nextScreen = 5;
                        }

                        if (this.frameIndices[base + 4] == -6) {
                            this.cutsceneIndex = 0;
                            this.nextScreen = 20;
                        }
                    }
                } else {
                    this.charLimit = 9999;
                }
            }

            if (this.upKey > 0) {
                if (this.scrollRow > 0) {
                    --this.scrollRow;
                }

                this.inputDelay = 5;
            }

            if (this.downKey > 0) {
                if (this.scrollRow + this.visibleRows <= this.lineCount) {
                    ++this.scrollRow;
                }

                this.inputDelay = 5;
            }
        } else {
            --this.inputDelay;
        }

    }

    /**
     * State 20: any fire goes to the title. Setting menuState to 23 makes paint run the entry
     * block of state 12 on the next frame.
     */
    private void updateConfirm() {
        if (this.phase == 1) {
            this.inputDelay = 10;
            this.phase = 0;
            this.soundRequest = 113;
            this.setSoftKeys(1, 0);
        }

        this.pollFire();
        if (this.menuChoice != -1) {
            this.menuState = 23;
            this.nextScreen = 12;
        }

    }

    /**
     * Reads up to the next space or newline, consumes it and stores it in lastChar. The text's
     * final character, a separator or not, sets lastChar to 0, which is what stops wrapText.
     * Consecutive separators give empty words.
     */
    private String readWord() {
        String word = "";

        char ch;
        do {
            ch = this.charBuffer[this.charPos];
            ++this.charPos;
            if (ch == '\n') {
                this.lastChar = this.charPos == this.textLength ? 0 : ch;
                break;
            }

            if (ch == ' ') {
                this.lastChar = this.charPos == this.textLength ? 0 : ch;
                break;
            }

            if (this.charPos == this.textLength) {
                word = word + ch;
                this.lastChar = 0;
                break;
            }

            word = word + ch;
        } while (true);

        return word;
    }

    /**
     * Splits text into rows no wider than wrapWidth, measured with textWidth, and stores them in
     * wrappedLines. Each word is appended to the current row with a space after it. A word that
     * does not fit starts a new row, a newline forces one, and a word wider than a row is cut into
     * equal slices.
     */
    private void wrapText(String text) {
        this.returnScreen = this.menuState;
        this.scrollRow = 0;
        this.charBuffer = text.toCharArray();
        this.textLength = text.length();

        // wrappedLines holds 50 lines, so the wrapped text must fit in that many.
        for (this.loopIndex = 0; this.loopIndex < 50; ++this.loopIndex) {
            this.wrappedLines[this.loopIndex] = "";
        }

        this.lineCount = 0;
        this.charPos = 0;
        // Any one-character text, a space included, gives no lines. textLength is the text length and
        // marks the end for readWord.
        if (this.textLength == 1) {
            return;
        }

        int lineWidth = 0;

        while (true) {
            while (true) {
                String word = this.readWord();
                int wordWidth = this.textWidth(word);
                if (wordWidth > this.wrapWidth) {
                    // Word wider than a line: cut it into equal slices over several lines
                    char[] chars = word.toCharArray();

                    // splitCount becomes the smallest n with n*wrapWidth >= wordWidth. Example: width
                    // 250 with wrapWidth 100 gives 3 slices of about length/3 characters each.
                    for (this.splitCount = 0; this.splitCount * this.wrapWidth < wordWidth; ++this.splitCount) {
                    }

                    for (int part = 0; part < this.splitCount; ++part) {
                        this.lineBuffer = "";

                        for (int k = chars.length * part / this.splitCount; k < chars.length * (part + 1) / this.splitCount; ++k) {
                            this.lineBuffer += chars[k];
                        }

                        this.wrappedLines[this.lineCount] = this.lineBuffer;
                        ++this.lineCount;
                    }

                    --this.lineCount;
                    lineWidth = 0;
                } else if (lineWidth + wordWidth <= this.wrapWidth) {
                    // The word fits and is appended to the current row, which already ends with
                    // the space added after the previous word.
                    word = this.wrappedLines[this.lineCount] + word;
                    this.wrappedLines[this.lineCount] = word;
                    lineWidth += wordWidth;
                } else {
                    ++this.lineCount;
                    this.wrappedLines[this.lineCount] = word;
                    lineWidth = wordWidth;
                }

                // A newline separator ends the row even when more would fit.
                if (this.lastChar == 10) {
                    ++this.lineCount;
                    lineWidth = 0;
                    continue;
                }

                if (this.lastChar == 0) {
                    return;
                }

                // The trailing space is counted as charWidths[0] doubled plus 2.
                this.wrappedLines[this.lineCount] += " ";
                lineWidth += this.charWidths[0] << 1;
                lineWidth += 2;
            }
        }

    }

    private void setUnlockedLevels(int count) {
        // Flags live at saveData[10..30]; count must be at most 21, or the loop writes into the
        // score bytes from 31.
        for (int i = 0; i < 21; i++) this.saveData[i + 10] = 0;
        for (int i = 0; i < count; i++) this.saveData[i + 10] = 1;
    }

    // Three signed bytes from offset 31, stored as value + 10000 with each byte shifted by -128
    private int getBestScore(int level, int rank) {
        // Entry (level, rank) takes three bytes at 31 + (level*3 + rank)*3, so 21 levels use
        // 189 bytes and fill saveData up to index 219. Example: -300 is stored as 9700, as bytes
        // 100, -91, -128, and reads back as 228 + 37*256 + 0 - 10000 = -300.
        int off = level * 3 + rank;
        return this.saveData[31 + off * 3] + 128 + (this.saveData[31 + off * 3 + 1] + 128 << 8) + (this.saveData[31 + off * 3 + 2] + 128 << 16) - 10000;
    }

    /**
     * Inverse of getBestScore: adds 10000 and stores three bytes, low byte first, each shifted by
     * -128. value + 10000 must stay within 0..16777215.
     */
    private void setBestScore(int level, int rank, int value) {
        int off = (level * 3 + rank) * 3;
        off += 31;
        value += 10000;
        this.saveData[off] = (byte) ((value & 255) - 128);
        this.saveData[off + 1] = (byte) (((value >> 8) & 255) - 128);
        this.saveData[off + 2] = (byte) ((value >> 16) - 128);
    }

    /**
     * Defaults are negative, so buildActivationMenu shows 300, 200 and 100 by magnitude, and
     * updateLevelEnd compares new totals against those magnitudes.
     */
    private void resetBestScores() {
        for (int i = 0; i < 21; i++) {
            setBestScore(i, 0, -300);
            setBestScore(i, 1, -200);
            setBestScore(i, 2, -100);
        }
    }

    private void toggleSound() {
        // With soundSupport 1, soundMode flips between 0 and 1. With soundSupport 3, 0 goes to 1, 1 goes
        // to 0 and 2 goes to 1. soundSupport 2 does nothing; any other value reapplies soundMode
        // unchanged.
        if (this.soundSupport == 1) {
            ++this.soundMode;
            if (this.soundMode >= 2) {
                this.soundMode = 0;
            }
        }

        if (this.soundSupport != 2) {
            if (this.soundSupport == 3) {
                ++this.soundMode;
                if (this.soundMode == 2) {
                    this.soundMode = 0;
                }

                if (this.soundMode == 3) {
                    this.soundMode = 1;
                }
            }

            // Mode 0 ends with soundRequest -1; any other mode ends with -3 after the second
            // soundCommand call.
            if (this.soundMode == 0) {
                this.soundRequest = -1;
                this.soundCommand(2, 0, 0);
            } else {
                this.soundCommand(2, 0, 0);
                this.soundRequest = 2;
                this.soundCommand(1, 2, 1);
                this.soundRequest = -3;
            }

            // soundMode is persisted in saveData[0].
            this.saveData[0] = (byte) this.soundMode;
        }
    }

    private void toggleOption() {
        if (this.soundSupport != 1) {
            // With soundSupport 2 or 3, soundMode cycles 0 to 2 to 0, and 1 goes to 2. soundSupport 1
            // does nothing; other values reapply soundMode unchanged.
            if (this.soundSupport == 2) {
                ++this.soundMode;
                if (this.soundMode == 1) {
                    this.soundMode = 2;
                }

                if (this.soundMode == 3) {
                    this.soundMode = 0;
                }
            }

            if (this.soundSupport == 3) {
                ++this.soundMode;
                if (this.soundMode == 1) {
                    this.soundMode = 2;
                }

                if (this.soundMode == 3) {
                    this.soundMode = 0;
                }
            }

            if (this.soundMode == 0) {
                this.soundRequest = -1;
                this.soundCommand(2, 0, 0);
            } else {
                this.soundCommand(2, 0, 0);
                this.soundRequest = 2;
                this.soundCommand(1, 2, 1);
                this.soundRequest = -3;
            }

            this.saveData[0] = (byte) this.soundMode;
        }
    }

    private void updateOptionsMenu() {
        if (phase == 1) {
            inputDelay = 10;
            phase = 0;
            setSoftKeys(1, 2);
            soundRequest = 1;
            slideOffsetX = screenWidth;
            choices[15] = 0;
        }
        // number of sound entries shown before the vibration entry
        int soundItems = 0;
        // soundSupport 1 offers only the on/off toggle, 2 only volume, 3 both and 0 neither.
        if (soundSupport == 1 || soundSupport == 2) {
            soundItems = 1;
        }
        if (soundSupport == 3) {
            soundItems = 2;
        }
        // Entries: the sound entries from 0, vibration at soundItems, language at soundItems + 1
        // when showLanguageRow is 1, and last the entry leading to screen 21. Example:
        // soundSupport 3 with showLanguageRow 1 gives five entries: 0 toggle, 1 volume, 2
        // vibration, 3 language, 4 screen 21.
        cycleChoice(15, 1 + soundItems + 1 + showLanguageRow);
        if (menuChoice != -1) {
            soundRequest = 1;
        }
        if (soundItems == 1) {
            if (menuChoice == 0) {
                if (soundSupport == 1) {
                    toggleSound();
                }
                else {
                    toggleOption();
                }
                // Every change is saved at once, and resetKeys drops all held flags after it.
                writeSave();
                resetKeys();
                if (soundSupport == 1) {
                    // Replaces the click request set above, so the click is not requested on top
                    // of this soundCommand call.
                    soundRequest = -1;
                    soundCommand(1, -1, 1);
                }
            }
        }
        else if (soundItems == 2) {
            if (menuChoice == 0) {
                toggleSound();
                writeSave();
                resetKeys();
                soundRequest = -1;
                soundCommand(1, -1, 1);
            }
            if (menuChoice == 1) {
                toggleOption();
                writeSave();
                resetKeys();
            }
        }
        if (menuChoice == soundItems) {
            vibrationOn = 1 - vibrationOn;
            // Two pulses follow every change of the vibration setting.
            vibratePulses = 2;
            // Mirrored into saveData before writeSave so the choice persists.
            saveData[1] = (byte) vibrationOn;
            writeSave();
            resetKeys();
        }
        if (showLanguageRow == 1 && menuChoice == soundItems + 1) {
            // With langFile "1" the language menu is shown; otherwise lang.dat is reloaded in
            // place.
            if (langFile.equals("1")) {
                nextScreen = 3;
            }
            else {
                loadStrings("lang.dat");
            }
        }
        if (menuChoice == soundItems + 1 + showLanguageRow) {
            nextScreen = 21;
        }
        // Back returns to the main menu wherever the cursor is.
        if (backKey == 1) {
            nextScreen = 2;
        }
    }

    /**
     * State 4: the arrows move through the best score view. Each move is allowed only toward an
     * open level, and the page slides in from the side of the move.
     */
    private void updateGridNavigation() {
        if (phase == 1) {
            inputDelay = 10;
            phase = 0;
            setSoftKeys(0, 2);
            soundRequest = 1;
            slideOffsetX = screenWidth;
        }
        if (inputDelay == 0) {
            if (upKey == 1 && cursorCol > 0) {
                cursorCol--;
                slideOffsetY = -screenHeight;
                if (keyHeld == 0) {
                    keyHeld = 1;
                    inputDelay = 5;
                }
            }
            // Down needs the same act of the next world to be open, the byte at 10 + (cursorCol +
            // 1)*3 + gridColumn.
            if (downKey == 1 && cursorCol < 6 && saveData[10 + cursorCol * 3 + gridColumn + 3] != 0) {
                cursorCol++;
                slideOffsetY = screenHeight;
                if (keyHeld == 0) {
                    keyHeld = 1;
                    inputDelay = 5;
                }
            }
            if (leftKey == 1 && gridColumn > 0) {
                gridColumn--;
                slideOffsetX = -screenWidth;
                if (keyHeld == 0) {
                    keyHeld = 1;
                    inputDelay = 5;
                }
            }
            if (rightKey == 1 && gridColumn < 2 && saveData[10 + cursorCol * 3 + gridColumn + 1] != 0) {
                gridColumn++;
                slideOffsetX = screenWidth;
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

    /**
     * State 24: counts coins up one per frame, then on fire leaves for the next level, a cutscene
     * or the level select.
     */
    private void updateLevelComplete() {
        if (phase == 1) {
            inputDelay = 10;
            phase = 0;
            setSoftKeys(1, 0);
            soundRequest = 1;
            slideOffsetY = screenHeight;
        }
        if (coinsTallied < coins) {
            coinsTallied++;
            // Runs once, on the frame the count reaches 50, and only when coins is above 50.
            if (coinsTallied == 50) {
                flashTimer = 2;
                soundRequest = 105;
            }
        }
        pollFire();
        if (menuChoice != -1) {
            soundRequest = 1;
        }
        // A press while coinsTallied is still counting only skips to the end of the count. A second
        // press is needed to leave the screen.
        if (menuChoice != -1) {
            if (coinsTallied < coins) {
                coinsTallied = coins;
                return;
            }
            // Demo modes skip the level select and go straight to the next level of the row.
            if (demoMode.equals("1") || demoMode.equals("2")) {
                cursorColumn++;
                animFrame = 0;
                dropY = 0;
                fireKey = 0;
                inputDelay = 5;
                levelIndex = cursorColumn + cursorRow * 3;
                worldIndex = levelIndex / 3;
                actIndex = levelIndex - worldIndex * 3;
                worldTheme = worldIndex;
                if (worldTheme > 5) {
                    worldTheme = 5;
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
                // saveData[5] is set on finishing level 17 and cleared again by the progress
                // reset.
                saveData[5] = 1;
            }
            if (levelIndex == 20) {
                cutsceneIndex = 86;
                nextScreen = 22;
            }
            // levelIndex now points at the next level, so the level select opens on it.
            levelIndex++;
            if (bonusUnlocked == 0) {
                if (levelIndex == 18) {
                    levelIndex = 0;
                    return;
                }
            }
            else {
                // With the bonus row open, levelIndex stays within 18 to 20, and completing all
                // three levels plays cutscene entry 89.
                if (levelIndex == 21) {
                    levelIndex = 18;
                }
                if (levelIndex >= 18) {
                    completedCount = 0;
                    loopIndex = 18;
                    while (loopIndex < 21) {
                        if (saveData[loopIndex + 10] == 2) {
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

    /**
     * State 3, the language list. It also runs the first start-up chain: language, then sound
     * setup, then the splash or loading.
     */
    private void updateLanguageMenu() {
        // A langFile value of lang.dat skips the menu. Language 1 is taken from that file and the
        // flow continues as if it had been chosen.
        if (langFile.equals("lang.dat")) {
            loadStrings("lang.dat");
            languageIndex = 1;
            saveData[3] = (byte) languageIndex;
            writeSave();
            nextScreen = 15;
            // On first run (lastSelection 0) the sound setup screen 17 follows. With no sound to set
            // it goes on to the brand splash 29, or to 10 if brand loading failed.
            if (lastSelection == 0) {
                nextScreen = 17;
                if (soundSupport == 0) {
                    if (!brandLoadFailed) {
                        nextScreen = 29;
                        return;
                    }
                    nextScreen = 10;
                }
            }
            return;
        }
        if (phase == 1) {
            inputDelay = 10;
            phase = 0;
            choices[3] = 0;
            // languageOnEntry 0 means no language was set yet: the right soft key is hidden and no
            // click sound is requested on a choice.
            languageOnEntry = languageIndex;
            if (languageIndex > 0) {
                setSoftKeys(1, 2);
            }
            else {
                setSoftKeys(1, 0);
            }
            if (languageIndex > 0) {
                // The list opens with the cursor on the current language.
                choices[3] = (byte) (languageIndex - 1);
                slideOffsetY = screenHeight;
            }
        }
        int hadLanguage = 0;
        if (languageOnEntry > 0) {
            hadLanguage = 1;
        }
        cycleChoice(3, 6);
        if (hadLanguage == 1 && menuChoice != -1) {
            soundRequest = 1;
        }
        if (menuChoice == 6) {
            nextScreen = 15;
        }
        if (menuChoice >= 0 && menuChoice <= 5) {
            // Language numbers are the list index plus 1, and the number is saved in saveData[3].
            languageIndex = choices[3] + 1;
            saveData[3] = (byte) languageIndex;
            writeSave();
            loadLanguage(languageIndex);
            nextScreen = 15;
            if (lastSelection == 0) {
                nextScreen = 17;
                if (soundSupport == 0) {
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

    /**
     * State 21: index 0 wipes unlocks, best scores and the saveData[5] flag and saves. Every way
     * out returns to the options (15).
     */
    private void updateResetConfirm() {
        if (phase == 1) {
            inputDelay = 10;
            phase = 0;
            choices[21] = 1;
            setSoftKeys(1, 2);
            slideOffsetY = screenHeight;
        }
        cycleChoice(21, 2);
        if (menuChoice != -1) {
            soundRequest = 1;
        }
        if (menuChoice == 0) {
            levelIndex = 0;
            setUnlockedLevels(1);
            resetBestScores();
            levelIndex = 0;
            saveData[5] = 0;
            writeSave();
            nextScreen = 15;
        }
        if (menuChoice == 1) {
            nextScreen = 15;
        }
        if (backKey == 1) {
            nextScreen = 15;
        }
    }

    /**
     * State 17, the first start-up sound question; afterwards the splash or loading follows.
     */
    private void updateSoundSetup() {
        if (phase == 1) {
            inputDelay = 10;
            phase = 0;
            // The cursor starts on index 1, the answer that turns sound off.
            choices[17] = 1;
            setSoftKeys(1, 0);
        }
        cycleChoice(17, 2);
        if (menuChoice >= 0) {
            // A yes picks soundMode 2 when volume control exists and 1 for plain on/off. Any other
            // soundSupport leaves soundMode as it was, but it is still saved.
            if (soundSupport == 3) {
                if (menuChoice == 0) {
                    soundMode = 2;
                }
                else {
                    soundMode = 0;
                }
            }
            else if (soundSupport == 2) {
                if (menuChoice == 0) {
                    soundMode = 2;
                }
                else {
                    soundMode = 0;
                }
            }
            else if (soundSupport == 1) {
                if (menuChoice == 0) {
                    soundMode = 1;
                }
                else {
                    soundMode = 0;
                }
            }
            saveData[0] = (byte) soundMode;
            writeSave();
            if (!brandLoadFailed) {
                nextScreen = 29;
                return;
            }
            nextScreen = 10;
        }
    }

    /**
     * State 7 after pause. Fire restores the saved state by assigning menuState and nextScreen
     * directly, so paint does not run the entry block and the interrupted state continues where it
     * stopped, with its soft keys and sound request.
     */
    private void updateRestoreDialog() {
        if (phase == 1) {
            inputDelay = 10;
            phase = 0;
            setSoftKeys(1, 0);
            choices[7] = 0;
            soundRequest = -1;
        }
        cycleChoice(7, 1);
        if (menuChoice == 0) {
            resetKeys();
            menuState = pausedMenuState;
            nextScreen = pausedNextScreen;
            soundRequest = pausedSound;
            setSoftKeys(pausedLeftSoftKey, pausedRightSoftKey);
        }
    }

    /**
     * State 8: the cursor starts on index 1. Index 0 sets soundRequest to -1 and raises
     * exitRequest.
     */
    private void updateExitConfirm() {
        if (phase == 1) {
            inputDelay = 10;
            phase = 0;
            setSoftKeys(1, 2);
            choices[8] = 1;
            slideOffsetX = screenWidth;
        }
        cycleChoice(8, 2);
        if (menuChoice != -1) {
            soundRequest = 1;
        }
        if (menuChoice == 0) {
            soundRequest = -1;
            exitRequest = 1;
        }
        if (menuChoice == 1) {
            nextScreen = 2;
        }
        if (backKey == 1) {
            nextScreen = 2;
        }
    }

    /**
     * State 26: index 0 leaves the level for the main menu, or for the demo end screen in demo
     * modes; index 1 or back returns to the pause menu.
     */
    private void updateQuitToMenuConfirm() {
        if (phase == 1) {
            inputDelay = 10;
            phase = 0;
            setSoftKeys(1, 2);
            choices[26] = 1;
            slideOffsetX = screenWidth;
        }
        cycleChoice(26, 2);
        if (menuChoice != -1) {
            soundRequest = -1;
        }
        if (menuChoice == 0) {
            if (!demoMode.equals("1") && !demoMode.equals("2")) {
                nextScreen = 2;
            }
            else {
                checkDemo();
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

    /**
     * State 13, the in-level pause menu. Entering it sets soundRequest to -1 and issues sound
     * command 2.
     */
    private void updatePauseMenu() {
        if (phase == 1) {
            inputDelay = 10;
            phase = 0;
            setSoftKeys(1, 6);
            choices[13] = 0;
            soundRequest = -1;
            soundCommand(2, 0, 0);
        }
        // number of sound entries shown before the vibration entry
        int soundItems = 0;
        if (soundSupport == 1 || soundSupport == 2) {
            soundItems = 1;
        }
        if (soundSupport == 3) {
            soundItems = 2;
        }
        // Entries: 0 resume, 1 restart, sound entries from 2, vibration at 2 + soundItems, the
        // strings[68] message at 3 + soundItems and last the quit prompt at 4 + soundItems.
        // Example: soundSupport 1 gives six entries.
        cycleChoice(13, 4 + soundItems + 1);
        if (menuChoice == 0) {
            nextScreen = 1;
        }
        if (menuChoice == 1) {
            // Restart from the start of the level: with 2 lives or fewer, lives are reset to 2,
            // and either way animFrame 0 drops the checkpoint.
            if (lives <= 2) {
                resetCounters();
            }
            else {
                animFrame = 0;
            }
            nextScreen = 9;
        }
        if (soundItems == 1) {
            if (menuChoice == 2) {
                if (soundSupport == 1) {
                    toggleSound();
                }
                else {
                    toggleOption();
                }
                writeSave();
                resetKeys();
                if (soundSupport == 1) {
                    soundRequest = -1;
                    soundCommand(1, -1, 1);
                }
            }
        }
        else if (soundItems == 2) {
            if (menuChoice == 2) {
                toggleSound();
                writeSave();
                resetKeys();
                soundRequest = -1;
                soundCommand(1, -1, 1);
            }
            if (menuChoice == 3) {
                toggleOption();
                writeSave();
                resetKeys();
            }
        }
        if (menuChoice == 2 + soundItems) {
            vibrationOn = 1 - vibrationOn;
            vibratePulses = 2;
            saveData[1] = (byte) vibrationOn;
            writeSave();
            resetKeys();
        }
        if (menuChoice == 2 + soundItems + 1) {
            wrapWidth = screenWidth - 56;
            titleIndex = 5;
            wrapText(strings[68]);
            nextScreen = 16;
        }
        // Index 4 + soundItems is the last entry, which the count 5 + soundItems passed to
        // cycleChoice makes reachable.
        if (menuChoice == 3 + soundItems + 1) {
            nextScreen = 26;
        }
    }

    /**
     * State 16: scrollable text prepared by wrapText. Back returns to the state that prepared it.
     */
    private void updateTextScreen() {
        if (phase == 1) {
            soundRequest = 1;
            inputDelay = 10;
            phase = 0;
            setSoftKeys(0, 2);
            slideOffsetX = screenWidth;
        }
        if (inputDelay == 0) {
            if (drawOffsetY == 0 && drawOffsetY == 0) {
                if (backKey == 1) {
                    backKey = 0;
                    nextScreen = returnScreen;
                }
                if (upKey > 0) {
                    if (scrollRow > 0) {
                        scrollRow--;
                    }
                    inputDelay = 5;
                }
                if (downKey > 0) {
                    // scrollRow stays between 0 and lineCount - visibleRows + 1.
                    // Example: 10 lines with 4 visible lets it reach 7.
                    if (scrollRow + visibleRows <= lineCount) {
                        scrollRow++;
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

    /**
     * State 27: with upSell "2", fire goes on to the link confirmation; with "1" only back and
     * scrolling work.
     */
    private void updateUpsellScreen() {
        if (phase == 1) {
            inputDelay = 10;
            phase = 0;
            if (upSell.equals("2")) {
                setSoftKeys(1, 2);
            }
            else if (upSell.equals("1")) {
                setSoftKeys(0, 2);
            }
            slideOffsetX = screenWidth;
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
                if (scrollRow > 0) {
                    scrollRow--;
                }
                inputDelay = 5;
            }
            if (downKey > 0) {
                if (scrollRow + visibleRows <= lineCount) {
                    scrollRow++;
                }
                inputDelay = 5;
                return;
            }
        }
        else {
            inputDelay--;
        }
    }

    /**
     * State 28: index 0 opens upSellUrl and stays on the screen; index 1 or back returns to the
     * main menu.
     */
    private void updateUpsellLink() {
        if (phase == 1) {
            inputDelay = 10;
            phase = 0;
            setSoftKeys(1, 2);
            choices[28] = 0;
            slideOffsetX = screenWidth;
        }
        if (inputDelay == 0) {
            cycleChoice(28, 2);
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

    /**
     * State 29: shows brand images in turn, two seconds each, until one fails to load, then goes
     * to loading state 10.
     */
    private void updateBrandSplash() {
        setSoftKeys(0, 0);
        if (brandEnabled) {
            // each brand image stays for two seconds, until no further one can be loaded
            if (System.currentTimeMillis() - lastBrandTime <= 2000) {
                return;
            }
            lastBrandTime = System.currentTimeMillis();
            try {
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
            brandImage = null;
            nextScreen = 10;
        }
    }

    /**
     * State 31: fire starts level 0 of world 0 directly at the level intro with fresh lives; back
     * raises the exit request.
     */
    private void updateDemoStart() {
        redrawPending = false;
        if (phase == 1) {
            inputDelay = 10;
            phase = 0;
            setSoftKeys(8, 7);
            if (vodaDemo == null || vodaDemo == "") {
                slideOffsetX = screenWidth;
            }
        }
        if (vodaDemo.equals("1")) {
            soundCommand(2, 0, 0);
            soundRequest = -1;
        }
        if (fireKey == 1) {
            fireKey = 0;
            GameMidlet.instance.onInput();
            cursorColumn = 0;
            cursorRow = 0;
            levelIndex = cursorColumn + cursorRow * 3;
            worldIndex = levelIndex / 3;
            actIndex = levelIndex - worldIndex * 3;
            worldTheme = worldIndex;
            resetCounters();
            nextScreen = 9;
            demoTimer = 0;
            dropY = 0;
        }
        if (backKey == 1) {
            exitRequest = 1;
        }
    }

    /**
     * State 32 after the demo: in demo mode 2 with a URL set, fire opens demoUrl; back goes to the
     * main menu. The layout without vodaDemo also scrolls its text.
     */
    private void updateDemoEnd() {
        if (vodaDemo.equals("1")) {
            if (phase == 1) {
                inputDelay = 10;
                phase = 0;
                if (demoUrl != "" && demoUrl != null && demoMode.equals("2")) {
                    setSoftKeys(9, 10);
                }
                else {
                    setSoftKeys(0, 10);
                }
                soundCommand(2, 0, 0);
                soundRequest = -1;
            }
            if (fireKey == 1) {
                fireKey = 0;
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
            if (phase == 1) {
                soundRequest = 1;
                inputDelay = 10;
                phase = 0;
                if (demoUrl != "" && demoUrl != null && !demoMode.equals("1")) {
                    setSoftKeys(9, 10);
                }
                else {
                    setSoftKeys(0, 10);
                }
                slideOffsetX = screenWidth;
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
                    if (scrollRow > 0) {
                        scrollRow--;
                    }
                    inputDelay = 5;
                }
                if (downKey > 0) {
                    if (scrollRow + visibleRows <= lineCount) {
                        scrollRow++;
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

    /**
     * State 33: a text page. Fire loads the stored language and continues to the splash or to
     * loading, or opens the language menu when no language is stored.
     */
    private void updateLanguageInfo() {
        if (phase == 1) {
            inputDelay = 10;
            phase = 0;
            setSoftKeys(1, 0);
        }
        if (inputDelay == 0) {
            if (fireKey == 1) {
                fireKey = 0;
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
                    if (langFile.equals("1")) {}
                    nextScreen = 3;
                }
            }
            if (upKey > 0) {
                if (scrollRow > 0) {
                    scrollRow--;
                }
                inputDelay = 5;
            }
            if (downKey > 0) {
                if (scrollRow + visibleRows <= lineCount) {
                    scrollRow++;
                }
                inputDelay = 5;
                return;
            }
        }
        else {
            inputDelay--;
        }
    }

    /**
     * State 5: moves the cursor over the open levels of the grid with wrap-around, and starts the
     * chosen level.
     */
    private void updateLevelSelect() {
        if (phase == 1) {
            soundRequest = 1;
            inputDelay = 10;
            phase = 0;
            setSoftKeys(1, 2);
            animFrame = 0;
            cursorColumn = levelIndex % 3;
            cursorRow = levelIndex / 3;
            // the bonus row opens once all of the first 18 levels are completed
            int wasUnlocked = bonusUnlocked;
            bonusUnlocked = 1;
            loopIndex = 0;
            while (loopIndex < 18) {
                if (saveData[loopIndex + 10] != 2) {
                    bonusUnlocked = 0;
                }
                loopIndex++;
            }
            if (bonusUnlocked == 1 && wasUnlocked == 0) {
                levelIndex = 18;
            }
        }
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
                    // Up from the top row wraps to the lowest open row of the same column. Setting
                    // row to 0 makes the search stop after its first hit.
                    for (int row = maxRow; row >= 0; row--) {
                        if (saveData[10 + row * 3 + 2] != 0) {
                            cursorRow = row;
                            row = 0;
                        }
                    }
                }
                else if (cursorColumn == 1) {
                    for (int row = maxRow; row >= 0; row--) {
                        if (saveData[10 + row * 3 + 1] != 0) {
                            cursorRow = row;
                            row = 0;
                        }
                    }
                }
                else if (cursorColumn == 0) {
                    for (int row = maxRow; row >= 0; row--) {
                        if (saveData[10 + row * 3 + 0] != 0) {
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
                // Down goes to the next row when the same column is open there, else to an open
                // column further left in it, else back to the top row.
                if (saveData[10 + cursorRow * 3 + cursorColumn + 3] != 0) {
                    cursorRow++;
                }
                else if (cursorColumn == 1) {
                    if (saveData[10 + cursorRow * 3 + 0 + 3] != 0) {
                        cursorRow++;
                        cursorColumn = 0;
                    }
                    else {
                        cursorRow = 0;
                    }
                }
                else if (cursorColumn == 2) {
                    if (saveData[10 + cursorRow * 3 + 1 + 3] != 0) {
                        cursorRow++;
                        cursorColumn = 1;
                    }
                    else if (saveData[10 + cursorRow * 3 + 0 + 3] != 0) {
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
                    // Left from the first level wraps to the last open level, scanning rows upward
                    // and columns from right to left.
                    for (int row = maxRow; row >= 0; row--) {
                        if (saveData[10 + row * 3 + 2] != 0) {
                            cursorRow = row;
                            cursorColumn = 2;
                            row = 0;
                        }
                        else if (saveData[10 + row * 3 + 1] != 0) {
                            cursorRow = row;
                            cursorColumn = 1;
                            row = 0;
                        }
                        else if (saveData[10 + row * 3 + 0] != 0) {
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
                // Right moves to the next open level of the row or on to the start of the next
                // row; reaching a closed level wraps to level 0.
                if (cursorColumn < 2) {
                    if (saveData[10 + cursorRow * 3 + cursorColumn + 1] != 0) {
                        cursorColumn++;
                    }
                    else {
                        cursorRow = 0;
                        cursorColumn = 0;
                    }
                }
                else if (saveData[10 + cursorRow * 3 + cursorColumn + 1] != 0) {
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
                dropY = 0;
                fireKey = 0;
                inputDelay = 5;
                // Example: cursor row 6, column 1 gives levelIndex 19, worldIndex 6, actIndex 1
                // and worldTheme clamped to 5, so the bonus row reuses world 5's index.
                levelIndex = cursorColumn + cursorRow * 3;
                worldIndex = levelIndex / 3;
                actIndex = levelIndex - worldIndex * 3;
                worldTheme = worldIndex;
                if (worldTheme > 5) {
                    worldTheme = 5;
                }
                nextScreen = 9;
                // Levels 0 and 18 show a cutscene first (entries 1 and 82); other levels go
                // straight to the intro.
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

    /**
     * State 9: sets up the level on entry (resetLevel reads mapLevel), requests the intro sound a
     * few frames later, then fire starts play in state 1 and back returns to the level select.
     */
    private void updateLevelIntro() {
        if (phase == 1) {
            inputDelay = 10;
            phase++;
            choices[9] = 0;
            setSoftKeys(1, 0);
            // mapLevel keeps the level being entered; row, column and clamped world are
            // derived as in level select.
            mapLevel = levelIndex;
            worldIndex = levelIndex / 3;
            actIndex = levelIndex - worldIndex * 3;
            worldTheme = worldIndex;
            if (worldTheme > 5) {
                worldTheme = 5;
            }
            resetLevel();
            highlightedItem = -1;
        }
        // phase keeps counting a few frames so the intro sound starts after a short delay
        if (phase < 6 && phase != 0) {
            phase++;
        }
        // Sound 100 is requested at phase 5 once a paint has finished since the flag was last set.
        if (!firstFrame && phase == 5) {
            soundRequest = 100;
            firstFrame = true;
            phase = 0;
        }
        cycleChoice(9, 1);
        if (menuChoice == 0) {
            inputDelay = 5;
            nextScreen = 1;
        }
        if (backKey == 1) {
            nextScreen = 5;
        }
    }

    private void showHint(int textIndex) {
        // Hints show only while dropY is 0.
        if (dropY == 0) {
            hintShowing = 1;
            wrapWidth = screenWidth - 56;
            wrapText(strings[textIndex]);
        }
    }

    /**
     * State 6 after a fall or a fatal hit. menuPage keeps the number of lives left on entry. With
     * lives left, fire spends one and restarts the level; with none, the player chooses between
     * continuing with reset lives and quitting.
     */
    private void updateMenu()
    {
      if (phase == 1)
      {
        inputDelay = 10;
        phase = 0;
        setSoftKeys(1, 0);
        choices[6] = 0;
        menuPage = lives;
      }
      if (menuPage == 0)
      {
        cycleChoice(6, 2);
        if (menuChoice == 0)
        {
          resetCounters();
          nextScreen = 9;
        }
        if (menuChoice == 1)
        {
          if (!demoMode.equals("1") && !demoMode.equals("2"))
          {
            nextScreen = 2;
            return;
          }
          checkDemo();
          nextScreen = 32;
          return;
        }
      } else
      {
        pollFire();
        if (menuChoice != -1)
        {
          lives--;
          nextScreen = 9;
        }
      }
    }

    private void updateLevelEnd()
    {
      if (phase == 1)
      {
        int changed = 0;
        inputDelay = 10;
        phase = 0;
        setSoftKeys(1, 0);
        choices[14] = 0;
        // Unlocks the slot after this entry only while levelIndex is below 20, and after entry 17
        // only with at least 50 coins. A slot that is already set leaves changed untouched.
        if (levelIndex < 20 && (levelIndex != 17 || coins >= 50) && saveData[levelIndex + 10 + 1] == 0)
        {
          saveData[levelIndex + 10 + 1] = 1;
          changed = 1;
        }
        if (coins >= 50 && saveData[levelIndex + 10] != 2)
        {
          saveData[levelIndex + 10] = 2;
          changed = 1;
        }
        coinsTallied = 0;
        timeBonus = 12500;
        if (timerMinutes > 1)
        {
          // The penalty counts only past the first timerMinutes unit, at 100 per timerSeconds tick.
          // Example: timerMinutes 2 and timerSeconds 5 give 12500 - 100 * 65 = 6000.
          timeBonus -= 100 * ((timerMinutes - 1) * 60 + timerSeconds);
          if (timeBonus < 0)
          {
            timeBonus = 0;
          }
        }
        int total = score + coins * 100 + timeBonus;

        int target;
        if ((target = getBestScore(levelIndex, 0)) < 0)
        {
          target = -target;
        }
        newBestScore = 1;
        // The table is kept in descending order of magnitude. A new total enters at the first rank
        // it beats and pushes lower ranks down: with 300, 200 and 100, a total of 250 moves 200 to
        // rank 2 and takes rank 1.
        if (total > target)
        {
          setBestScore(levelIndex, 2, getBestScore(levelIndex, 1));
          setBestScore(levelIndex, 1, getBestScore(levelIndex, 0));
          setBestScore(levelIndex, 0, total);
          changed = 1;
          // With worldIndex = levelIndex / 3 and actIndex = levelIndex % 3, as computed below,
          // this equals levelIndex * 3 + rank.
          lastCellIndex = worldIndex * 9 + actIndex * 3 + 0;
        } else
        {
          int altTarget;
          if ((altTarget = getBestScore(levelIndex, 1)) < 0)
          {
            altTarget = -altTarget;
          }
          if (total > altTarget)
          {
            setBestScore(levelIndex, 2, getBestScore(levelIndex, 1));
            setBestScore(levelIndex, 1, total);
            changed = 1;
            lastCellIndex = worldIndex * 9 + actIndex * 3 + 1;
          } else
          {
            int thirdTarget;
            if ((thirdTarget = getBestScore(levelIndex, 2)) < 0)
            {
              thirdTarget = -thirdTarget;
            }
            if (total > thirdTarget)
            {
              setBestScore(levelIndex, 2, total);
              changed = 1;
              lastCellIndex = worldIndex * 9 + actIndex * 3 + 2;
            } else
            {
              newBestScore = 0;
            }
          }
        }
        if (changed != 0)
        {
          writeSave();
        }
      }

      // Index 0 goes to the result tally (state 24). Index 1 skips it and goes to the level
      // select, or in demo modes to the next level.
      cycleChoice(14, 2);
      if (menuChoice == 0)
      {
        nextScreen = 24;
      }
      if (menuChoice == 1)
      {
        if (demoMode.equals("1") || demoMode.equals("2"))
        {
          cursorColumn++;
          animFrame = 0;
          dropY = 0;
          fireKey = 0;
          inputDelay = 5;
          // cursorColumn is bumped before use, so the following entry is loaded. worldTheme is capped at
          // 5, which keeps soundRequest in updateObjects within 107..112.
          levelIndex = cursorColumn + cursorRow * 3;
          worldIndex = levelIndex / 3;
          actIndex = levelIndex - worldIndex * 3;
          worldTheme = worldIndex;
          if (worldTheme > 5)
          {
            worldTheme = 5;
          }
          nextScreen = 9;
          return;
        }
        nextScreen = 5;
      }
    }

    /**
     * Starts the 40-frame fade that ends at the retry menu (state 6), unless a fade is already
     * running.
     */
    private void startFadeOut()
    {
      if (fadeDir == 0)
      {
        fadeDir = 2;
        fadeTimer = 40;
        soundRequest = 104;
      }
    }

    /**
     * Starts the 30-frame fade that ends at the level end (state 14), unless a fade is already
     * running.
     */
    private void startFadeIn()
    {
      if (fadeDir == 0)
      {
        fadeDir = 1;
        fadeTimer = 30;
        soundRequest = 101;
      }
    }

    // Interpolates the sine table at the given angle (0..255) and scales by amplitude
    private void computeVector(int angle, int amplitude)
    {
      int value;
      int index;
      // Worked example: angle 72 with amplitude 30 reads indices 4 and 5 with frac 8. x goes 30
      // and 27, blended to 28; y goes 0 and -12, blended to -6. The result is armAX 28 and armAY
      // 6.
      int nextIndex = (index = (value = angle & 0xFF) >> 4) + 1 & 0xF;
      int frac = value & 0xF;
      int a0 = amplitude * sineTable[index] >> 8;
      int b0 = amplitude * sineTable[index + 4] >> 8;
      int a1 = amplitude * sineTable[nextIndex] >> 8;
      int b1 = amplitude * sineTable[nextIndex + 4] >> 8;
      int dx;
      int xPos = (dx = (a1 - a0) * frac >> 4) + a0;
      int dy;
      int yPos = (dy = (b1 - b0) * frac >> 4) + b0;
      armAX = xPos;
      // y is stored negated. armAX and armAY are the only outputs, so a caller needing
      // two vectors must copy the first before calling again.
      armAY = -yPos;
    }

  /**
   * Landing response: clears the jump used in this airtime and starts the two-frame bounce
   * (eventType 3, then 4) before the player flies up at velocityY -9.
   */
  private void startBounce()
  {
    bonusCount = 0;
    bonus = 0;
    velocityY = -9;
    crashFlag = 0;
    eventType = 3;
  }

  /**
   * State 1 update. Advances every live object by kind, then either handles the open hint or runs
   * player input, movement, camera and fall checks, and finally the level clock and any fade.
   */
  private void updateObjects()
  {
    if (phase == 1)
    {
      phase = 0;
      setSoftKeys(0, 4);
      inputDelay = 5;
      // Level music per world: 107 to 112.
      soundRequest = 107 + worldTheme;
    }

    if (delayTimer > 0)
    {
      delayTimer--;
    }

    for (loopIndex = 0; loopIndex < objCount; loopIndex++)
    {
      // objType -1 marks a free slot, and objKind is reused to hold the type.
      if ((objKind = objType[loopIndex]) > -1)
      {
        drawY = objY[loopIndex] - cameraY;
        // Most kinds count their objState, run a short animation, or leave the pool once they are
        // 128 or more below the top of the view.
        switch (objKind)
        {
        case 0:
          if (drawY > 128 && drawY < -16)
          {
            break;
          }
          if (hintShowing != 0)
          {
            break;
          }
          if (objState[loopIndex] > 0)
          {
            // Platforms dip after a landing: checkCollisions sets 4 and this takes off 2 per
            // frame, while drawScene lowers the platform as long as the value is above 0.
            objState[loopIndex] = objState[loopIndex] - 2;
          }
          if (objY[loopIndex] >= cameraY + 128)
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
            // After a landing the count runs from 1 to 10, then the platform changes to kind 16.
            objState[loopIndex]++;
          }
          // Type 1 becomes 16 for 50 frames and then reverts to 1; types 13 and 17 pair the same
          // way. bossState == 2 cuts the wait short.
          if (objState[loopIndex] == 10)
          {
            objType[loopIndex] = 16;
            objState[loopIndex] = 50;
          }
          if (objY[loopIndex] >= cameraY + 128)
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
          if (objY[loopIndex] >= cameraY + 128)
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
            // A collected coin animates for 5 frames and then leaves the pool.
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
          if (objY[loopIndex] >= cameraY + 128)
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
          // After awardBonus kind 5 plays an 11-frame animation and then leaves.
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
          // Kind 6 returns to 0 after 35 frames and can launch the player again.
          if (objState[loopIndex] == 36)
          {
            objState[loopIndex] = 0;
          }
          break;
        case 7:
          // Kind 7 moves back and forth over 48 offsets through objAnim and objParam. A positive
          // objState is a countdown that turns it into a puff worth 2000 points, moved onto the
          // drawn position.
          if (objState[loopIndex] > 0)
          {
            objState[loopIndex]--;
            if (objState[loopIndex] == 0)
            {
              objX[loopIndex] += objAnim[loopIndex] - 9;
              soundRequest = 103;
              vibratePulses = 2;
              objType[loopIndex] = 19;
              objState[loopIndex] = 0;
              score += 2000;
            }
          } else if (objParam[loopIndex] == 0)
          {
            // objParam 0 counts objAnim up to 48, then 1 counts it back to 0: a 96-frame
            // back-and-forth.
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
          // In acts 0 and 1 kind 8 is the goal. During the fade it raises fadeLevel by 32 per
          // frame from 128 to at most 384, and daylight is set when it reaches 256.
          if (actIndex < 2)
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
          // In act 2 kind 8 only raises its objAnim to 16 after it has been touched.
          if (objState[loopIndex] > 0 && objAnim[loopIndex] < 16)
          {
            objAnim[loopIndex] += 2;
          }
          if (objY[loopIndex] >= cameraY + 120)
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
          if (objY[loopIndex] >= cameraY + 128)
          {
            objType[loopIndex] = -1;
          }
          break;
        case 10:
          if (drawY > 128 && drawY < -16)
          {
            break;
          }
          // Kind 10 particles rise 2 per frame for 6 frames.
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
          if (objY[loopIndex] >= cameraY + 128)
          {
            objType[loopIndex] = -1;
          }
          break;
        case 14:
          // Kind 14, the checkpoint: objAnim counts up to 16 once it is passed, and drawSpinner
          // uses it as the hand angle.
          if (objState[loopIndex] > 0 && objAnim[loopIndex] < 16)
          {
            objAnim[loopIndex] += 2;
          }
          if (objY[loopIndex] >= cameraY + 120)
          {
            objType[loopIndex] = -1;
          }
          break;
        case 16:
          objState[loopIndex]--;
          if (bossState == 2)
          {
            objState[loopIndex] = 0;
          }
          if (objState[loopIndex] == 0)
          {
            objType[loopIndex] = 1;
          }
          if (objY[loopIndex] >= cameraY + 128)
          {
            objType[loopIndex] = -1;
          }
          break;
        case 17:
          objState[loopIndex]--;
          if (bossState == 2)
          {
            objState[loopIndex] = 0;
          }
          if (objState[loopIndex] == 0)
          {
            objType[loopIndex] = 13;
          }
          if (objY[loopIndex] >= cameraY + 128)
          {
            objType[loopIndex] = -1;
          }
          break;
        case 18:
          // Kinds 18 and 22 fall under gravity: objAnim is the x speed and objState the y speed,
          // which starts between 0 and -8 and grows by 1 per frame.
          objX[loopIndex] += objAnim[loopIndex];
          objY[loopIndex] += objState[loopIndex];
          objState[loopIndex]++;
          if (objY[loopIndex] >= cameraY + 128)
          {
            objType[loopIndex] = -1;
          }
          break;
        case 19:
          // Puffs last 8 frames.
          objState[loopIndex]++;
          if (objState[loopIndex] == 8)
          {
            objType[loopIndex] = -1;
          }
          break;
        case 20:
          if (hintShowing == 0)
          {
            if (bossDipTimer > 0)
            {
              bossDipTimer--;
            }
            if (bossHurtTimer > 0)
            {
              bossHurtTimer--;
            }
            switch (bossState)
            {
            case 0:
              // Boss start: the first record of this world, with both arms and the rotation reset.
              bossRecord = patternTable[worldIndex];
              bossTimer = eventTable[bossRecord * 5 + 2];
              bossState = 1;
              armAX = 0;
              armAY = 5;
              armBX = 0;
              armBY = 5;
              angle = 123;
              angleStep = 11;
              armRadius = 24;
              accumX = 0;
              accelStep = 0;
              break;
            case 1:
              buttonH = bossRecord * 5;
              diffX = eventTable[buttonH + 0];
              diffY = eventTable[buttonH + 1];
              bossTimer--;
              // easePhase maps the remaining time to 0..19, and the duration must be nonzero.
              // Example with duration 40: bossTimer 39 gives 19 (half speed) and bossTimer 20 gives
              // 10 (one and a half speed), so the path eases in and out.
              easePhase = bossTimer * 20 / eventTable[buttonH + 2];
              if (easePhase < 3 || easePhase > 16)
              {
                diffX >>= 1;
                diffY >>= 1;
              }
              if (easePhase > 6 && easePhase < 13)
              {
                diffX += diffX >> 1;
                diffY += diffY >> 1;
              }
              bossHalfX += diffX;
              bossHalfY += diffY;
              // bossHalfX and bossHalfY hold positions in half pixels. objX is a byte, so bossHalfX
              // must stay below 256 to keep objX in 0..127.
              objX[loopIndex] = (byte) (bossHalfX >> 1);
              objY[loopIndex] = bossHalfY >> 1;
              // When a record's time runs out, the next record takes over and its duration is
              // loaded.
              if (bossTimer == 0)
              {
                bossRecord = eventTable[buttonH + 3];
                bossTimer = eventTable[bossRecord * 5 + 2];
              }
              // Arm mode of the current record, after any switch above.
              buttonH = eventTable[bossRecord * 5 + 4];
              if (buttonH == 1)
              {
                // With a 50-frame record, the two ramps meet at bossTimer 40, where both give 69.
                // bossTimer 45 gives 37.
                if (bossTimer < 40)
                {
                  armAY = 5 + bossTimer * 64 / 40;
                } else
                {
                  armAY = 5 + (50 - bossTimer) * 64 / 10;
                }
              }
              if (buttonH == 2)
              {
                // Mode 2 swings like a pendulum around angle 128: each frame angleStep is pulled
                // one step back toward the centre.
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
                // Modes 3 and 4 circle at 4 angle units per frame, shrinking toward radius 24 or
                // growing toward 60.
                if (armRadius > 24)
                {
                  armRadius--;
                }
                angle += 4;
                computeVector(angle, armRadius);
              }
              if (buttonH == 4)
              {
                if (armRadius < 60)
                {
                  armRadius++;
                }
                angle += 4;
                computeVector(angle, armRadius);
              }
              if (buttonH == 5)
              {
                // Mode 5 moves the two arm lengths in turn over a 50-frame record.
                if (bossTimer > 40)
                {
                  armAY = 5 + (50 - bossTimer) * 64 / 10;
                }
                else if (bossTimer > 20)
                {
                  armAY = 5 + (bossTimer - 20) * 64 / 20;
                }
                if (bossTimer > 20)
                {
                  if (bossTimer < 30)
                  {
                    armBY = 5 + (30 - bossTimer) * 64 / 10;
                  }
                } else
                {
                  armBY = 5 + bossTimer * 64 / 20;
                }
              }
              if (buttonH == 6)
              {
                angle += 4;
                computeVector(angle, 40);
                // Copies the first vector before the second call overwrites armAX and
                // armAY. The second point sits half a turn (128) away.
                armBX = armAX;
                armBY = armAY;
                computeVector(angle + 128, 40);
              }
              if (buttonH == 7)
              {
                // Mode 7: arm B turns backward at radius 30 while arm A turns forward at twice the
                // rate at radius 60; world 6 turns one unit faster per frame.
                angle += 2;
                if (worldIndex == 6)
                {
                  angle++;
                }
                computeVector(-angle, 30);
                armBX = armAX;
                armBY = armAY;
                computeVector(angle << 1, 60);
              }
              break;
            case 2:
              bossTimer--;
              if (bossTimer == 0)
              {
                bossState = 3;
              }
              // State 2 waits 30 frames while accumX grows by 1, 2, 3 and so on, so drawArm lowers
              // the arms faster and faster.
              accelStep++;
              accumX += accelStep;
              break;
            case 3:
              bossDipTimer = 0;
              // State 3 lifts the boss one unit per frame. Once it is at -32 or above the top, the
              // level-end fade starts and bossState -1 hides the health bar.
              objY[loopIndex]--;
              accelStep++;
              accumX += accelStep;
              if (objY[loopIndex] <= -32)
              {
                startFadeIn();
                bossState = -1;
              }
              break;
            default:
              break;
            }
            // With no health left, about 55 frames in 256 spawn a type 19 puff near the object.
            if (bossHealth == 0 && (random.nextInt() & 0xFF) > 200)
            {
              vibratePulses = 1;
              spawnObject(objX[loopIndex] + random.nextInt() % 16 - 9, objY[loopIndex] + random.nextInt() % 8, 19, 0);
            }
            // A masked random value is at most 255, so bossHealth 256 emits nothing. Otherwise one
            // particle is spawned per 32 below 256, rounded up; bossHealth 200 gives two.
            if ((random.nextInt() & 0xFF) > bossHealth)
            {
              loopCount = 256;
              while (loopCount > bossHealth)
              {
                spawnObject(objX[loopIndex] + 8 + random.nextInt() % 4, objY[loopIndex] + random.nextInt() % 4, 21, 0);
                loopCount -= 32;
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
          if (objY[loopIndex] >= cameraY + 128)
          {
            objType[loopIndex] = -1;
          }
          break;
        default:
          break;
        }
      }
    }

    // While hintShowing is set, types 0 and 20 and the player are frozen, and fire clears it.
    if (hintShowing != 0)
    {
      // While a hint is open, play is frozen and the soft keys offer to close it; up and down
      // scroll the hint text.
      setSoftKeys(1, 4);
      if (fireKey == 1)
      {
        hintShowing = 0;
        fireKey = 0;
        setSoftKeys(0, 4);
      }
      if (upKey > 0)
      {
        if (scrollRow > 0)
        {
          scrollRow--;
        }
        inputDelay = 5;
      }
      if (downKey > 0)
      {
        // Raises scrollRow only while scrollRow + visibleRows is at most lineCount. It never
        // goes below 0.
        if (scrollRow + visibleRows <= lineCount)
        {
          scrollRow++;
        }
        inputDelay = 5;
      }
    } else
    {
      if (inputDelay > 0)
      {
        inputDelay--;
      }
      if (inputDelay == 0)
      {
        if (modeTimer > 0)
        {
          modeTimer--;
        }
        // cheatFlags[4] lets '#' end the level at once.
        if (cheatFlags[4] != 0 && poundKey == 1)
        {
          startFadeIn();
        }
        // Steering works unless falling out, stunned while still rising after a hit, or blocked by
        // modeTimer. Each frame doubles the speed and adds 4 toward the key, and a reversal stops
        // first. Example from 0 holding left: -4, then -3 after friction; next frame -3*2 - 4 =
        // -10, then -9.
        if (eventType != 5 && (crashFlag == 0 || velocityY > 0) && modeTimer == 0)
        {
          if (leftKey == 1 || key1 == 1)
          {
            if (velocityX > 0)
            {
              velocityX = 0;
            } else
            {
              velocityX += velocityX - 4;
              if (velocityX < -10)
              {
                velocityX = -10;
              }
            }
            facing = 0;
          }
          if (rightKey == 1 || key3 == 1)
          {
            if (velocityX < 0)
            {
              velocityX = 0;
            } else
            {
              velocityX += velocityX + 4;
              if (velocityX > 10)
              {
                velocityX = 10;
              }
            }
            facing = 1;
          }
        }
        // Friction: the speed moves 1 toward 0 every frame.
        if (velocityX < 0)
        {
          velocityX++;
        }
        if (velocityX > 0)
        {
          velocityX--;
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
        // The arithmetic shift rounds toward negative, so a velocityX of -1 still moves left while
        // +1 does not move.
        playerX += velocityX >> 1;
        if (playerX < 0)
        {
          playerX = 0;
        }
        if (playerX > 127)
        {
          playerX = 127;
        }
        // The view keeps the player at least 56 units below its top by moving up. It never moves
        // down and stops at world y 0.
        if (playerY < cameraY + 56)
        {
          cameraY = playerY - 56;
        }
        if (cameraY < 0)
        {
          cameraY = 0;
        }
        // Dropping 144 below the top of the view starts the fall-out and the fade to the retry
        // menu.
        if (playerY > cameraY + 144 && eventType != 5)
        {
          crashFlag = 0;
          velocityY = -10;
          velocityX = 0;
          eventType = 5;
          playerY = cameraY + 144 - 1;
          startFadeOut();
        }
      }
      if (cheatFlags[1] == 0)
      {
        // Takes 21 frames per timerSeconds tick (timerFrames 0, 2, ... 42). Sixty ticks roll into
        // timerMinutes, which stops at 9.
        timerFrames += 2;
        if (timerFrames > 40)
        {
          timerFrames = 0;
          timerSeconds++;
          if (timerSeconds > 59)
          {
            timerSeconds = 0;
            if (timerMinutes < 9)
            {
              timerMinutes++;
            }
          }
        }
      }
    }
    // Fades keep counting even during hintShowing. A fade in ends in state 14.
    if (fadeDir == 1)
    {
      fadeTimer--;
      if (fadeTimer == 0)
      {
        nextScreen = 14;
      }
    }
    if (fadeDir == 2)
    {
      fadeTimer--;
      if (fadeTimer == 0)
      {
        nextScreen = 6;
      }
    }
  }

    /**
     * Falls under gravity, +1 per frame capped at 7, with no collision checks.
     */
    private void fallStep()
    {
      playerY += velocityY;
      velocityY++;
      if (velocityY > 7)
      {
        velocityY = 7;
      }
    }

    /**
     * Second bounce frame: lifts the player 4 units and switches to airborne.
     */
    private void startRun()
    {
      eventType = 1;
      playerY -= 4;
    }

    /**
     * First bounce frame: stops sideways motion and blocks steering for one frame.
     */
    private void startSquat()
    {
      velocityX = 0;
      eventType = 4;
      modeTimer = 1;
    }

    /**
     * Level start uses the same launch as a landing bounce.
     */
    private void startIdle()
    {
      startBounce();
      bonusCount = 1;
    }

    private void updateJump()
    {
      // A jump needs velocityY within -6..8, no earlier jump in this airtime (bonus) and canFire.
      // Triggering it with key1 or key3 clears canFire.
      if (velocityY >= -6 && velocityY <= 8 && bonus == 0 && crashFlag == 0
          && canFire && (key1 == 1 || key2 == 1 || key3 == 1 || fireKey == 1))
      {
        fireKey = 0;
        key2 = 0;
        bonus = 1;
        velocityY = -6;
        if (key1 == 1 || key3 == 1)
        {
          canFire = false;
        }
      }
      // Gravity adds 1 per frame with the fall speed capped at 7, then contacts are checked at the
      // new position.
      playerY += velocityY;
      velocityY++;
      if (velocityY > 7)
      {
        velocityY = 7;
      }
      checkCollisions();
    }

    /**
     * Boss intro: the player rises 4 units per frame for 53 frames among particles, then the boss
     * appears and normal flight resumes.
     */
    private void updateSpawn()
    {
      spawnParticles(10);
      playerY -= 4;
      countdown--;
      if (countdown == 0)
      {
        eventType = 1;
        crashFlag = 0;
        velocityY = 0;
        // bossHalfX 128 matches the spawn x of 64. bossState 0 makes the first update load record
        // patternTable[worldIndex], so worldIndex must be 0..6.
        spawnObject(64, -48, 20, random.nextInt() & 1);
        bossHalfX = 128;
        bossHalfY = -96;
        bossHurtTimer = 0;
        bossHealth = 256;
        bossDipTimer = 0;
        bossState = 0;
        if (levelIndex == 2)
        {
          showHint(69);
          introPlayed = 1;
          setSoftKeys(1, 4);
        }
      }
      collectCoins();
    }

    /**
     * Spawns count rising particles (kind 10) around the player. The x spread is half of player
     * frame 14's width (frameRects[56]) plus countdown/2, on both sides because % keeps the sign.
     * The y value lands between the top of the view and the player.
     */
    private void spawnParticles(int count) {
        int sx = super.frameRects[56] + (countdown >> 1);
        int dx = playerX;
        int dy = playerY - cameraY + countdown % 16;
        for (int i = 0; i < count; i++) {
            spawnObject(dx + random.nextInt() % (sx >> 1), (dy + random.nextInt() % dy >> 1) + cameraY, 10, 0);
        }
    }

    private boolean selectTarget(int index) {
        // When this returns false, the caller skips its usual state change and startBounce. Instead,
        // the object index and the horizontal offset are kept for eventType 6.
        if (fadeDir == 1 || bossState == 2 || bossState == 3) {
            eventType = 6;
            velocityX = 0;
            velocityY = 0;
            playerY = objY[index];
            modeTimer = 999;
            targetIndex = index;
            rideOffsetX = playerX - (objX[index] + objAnim[index]);
            return false;
        }
        return true;
    }

    private void tryFireAt(int ox, int oy) {
        int dx = playerX - ox;
        int dy = playerY - oy;
        // Boxes are measured from the point passed in. worldTheme 0 and 3 use dy -6..15 and dx
        // -16..15. Other values use dy -6..19 and dx -10..9.
        if (worldTheme == 0 || worldTheme == 3) {
            if (dy >= -6 && dy < 16 && dx >= -16 && dx < 16) {
                hurtPlayer(dx);
                return;
            }
        } else if (dy >= -6 && dy < 20 && dx >= -10 && dx < 10) {
            hurtPlayer(dx);
        }
    }

    /**
     * Tests the player against every live object near the view and acts by kind: landings,
     * springs, coins, bonuses, hazards, the goal and the boss. Nothing is tested during the fade
     * to the retry menu.
     */
    private void checkCollisions() {
        if (fadeDir == 2) {
            return;
        }

        loopIndex = 0;

        while (loopIndex < objCount) {
            objKind = objType[loopIndex];

            if (objKind >= 0) {
                drawY = objY[loopIndex] - cameraY;

                if (drawY <= 128 && drawY >= -16) {
                    // Both offsets are player minus object, so diffY >= 0 means the player is at
                    // or below the object's y.
                    diffY = playerY - objY[loopIndex];
                    diffX = playerX - objX[loopIndex];

                    switch (objKind) {
                        case 0:
                        case 9:
                            // A landing needs the player to have been above the top, or at most 1
                            // below it, before this frame's move, and 0 to 7 below it now.
                            // Example: top at 100, moving from 97 to 103 at velocityY 6 gives
                            // diffY 3 and 3 - 6 = -3, so it lands.
                            if (diffY - velocityY < 2 && diffY >= 0 && diffY < 8) {
                                diffX -= objAnim[loopIndex];

                                if (diffX >= -6 && diffX < 30) {
                                    playerY = objY[loopIndex];
                                    neighbourSlot = loopIndex - 1;

                                    // The checkpoint is the object loaded just before its
                                    // platform, so landing on that platform saves the position and
                                    // clock for a restart.
                                    if (neighbourSlot >= 0 && objType[neighbourSlot] == 14 && objState[neighbourSlot] == 0) {
                                        soundRequest = 105;
                                        objState[neighbourSlot] = 1;
                                        animFrame = 1;
                                        checkpointX = objX[neighbourSlot] + 4;
                                        checkpointY = objY[neighbourSlot] + 8;
                                        checkpointSeconds = timerSeconds;
                                        checkpointMinutes = timerMinutes;
                                        checkpointFrames = timerFrames;
                                    }

                                    if (selectTarget(loopIndex)) {
                                        objState[loopIndex] = 4;
                                        startBounce();
                                    }

                                    // The first level shows hint 69 once, on a landing while
                                    // cameraY is below 1563.
                                    if (levelIndex == 0 && introPlayed == 0 && cameraY < 1563) {
                                        showHint(69);
                                        introPlayed = 1;
                                        dropY = 1;
                                        setSoftKeys(1, 4);
                                    }
                                }
                            }
                            break;
                        case 1:
                        case 13:
                            if (velocityY >= 0 && objState[loopIndex] == 0 && diffY - velocityY < 2 && diffY >= 0 && diffY < 8) {
                                diffX -= objAnim[loopIndex];

                                if (diffX >= -6 && diffX < 30) {
                                    if (selectTarget(loopIndex)) {
                                        objState[loopIndex] = 1;
                                        startBounce();
                                    }

                                    playerY = objY[loopIndex];
                                }
                            }
                            break;
                        case 2:
                        case 12:
                            if (velocityY >= 0) {
                                if (diffY - velocityY < 2 && diffY >= 0 && diffY < 8) {
                                    diffX -= objAnim[loopIndex];

                                    if (diffX >= -6 && diffX < 30 && selectTarget(loopIndex)) {
                                        objState[loopIndex] = 4;
                                        startBounce();
                                    }
                                }
                            } else if (diffY >= 12 && diffY < 20) {
                                // Kinds 2 and 12 also hurt from below: a player rising 12 to 19
                                // units under them and within 20 units of their left end is
                                // knocked sideways.
                                diffX -= objAnim[loopIndex];

                                if (diffX >= 0 && diffX < 20) {
                                    hurtPlayer(diffX - 12);
                                }
                            }
                            break;
                        case 3:
                            if (objState[loopIndex] == 0) {
                                if (diffY >= 0 && diffY < 24 && diffX > -12 && diffX < 12) {
                                    objState[loopIndex] = 1;
                                    coins++;
                                    soundRequest = 102;

                                    // Coins rise one at a time, from 0 or from 50. Each threshold
                                    // reached moves the next one 50 higher.
                                    if (coins >= bonusTimer) {
                                        message = strings[42];
                                        messageTimer = 20;
                                        lives++;
                                        bonusTimer += 50;
                                    }
                                }
                            }
                            break;
                        case 4:
                        case 11:
                            // Springs, kinds 4 and 11, send the player up at -13 and allow another
                            // jump in the new airtime.
                            if (velocityY >= 0) {
                                if (diffY - velocityY < 2 && diffY >= 0 && diffY < 8) {
                                    diffX -= objAnim[loopIndex];

                                    if (diffX >= -6 && diffX < 30) {
                                        playerY = objY[loopIndex];

                                        if (selectTarget(loopIndex)) {
                                            objState[loopIndex] = 8;
                                            startBounce();
                                            bonus = 0;
                                            velocityY = -13;
                                        }
                                    }
                                }
                            }
                            break;
                        case 5:
                            if (objState[loopIndex] == 0 && diffY >= 0 && diffY < 14 && diffX > -18 && diffX < 18) {
                                objState[loopIndex] = 1;
                                awardBonus(diffX);
                            }
                            break;
                        case 6:
                            if (objState[loopIndex] == 0 && velocityY <= 0 && diffY >= 0 && diffY < 14 && diffX > -18 && diffX < 18) {
                                eventType = 1;
                                bonus = 0;
                                crashFlag = 0;
                                velocityY = -19;
                                objState[loopIndex] = 1;
                                awardBonus(diffX);
                            }
                            break;
                        case 7:
                            if (objState[loopIndex] == 0) {
                                diffX -= objAnim[loopIndex];

                                if (diffY >= sceneOffsets[worldTheme] && diffY < sceneWidths[worldTheme] && diffX > -sceneHeights[worldTheme] && diffX < sceneHeights[worldTheme]) {
                                    if (hasShield() == 0) {
                                        hurtPlayer(diffX);
                                    } else {
                                        objState[loopIndex] = 1;
                                    }
                                }
                            }
                            break;
                        case 8:
                            if (objState[loopIndex] == 0) {
                                if (actIndex < 2) {
                                    // Acts 0 and 1 end when the player comes within 16 above or 8
                                    // below the goal. In act 2 touching it starts the boss intro
                                    // once instead.
                                    if (diffY > -16 && diffY < 8) {
                                        startFadeIn();
                                    }
                                } else if (diffY >= -16 && diffY < 8) {
                                    objState[loopIndex] = 1;
                                    eventType = 2;
                                    objCount = 354;
                                    countdown = 53;
                                }
                            }
                            break;
                        case 20:
                            // bossState starts at -1 in resetLevel, so the test only fails when
                            // it is exactly 0.
                            if (bossHealth > 0 && crashFlag == 0 && bossHurtTimer == 0 && bossState != 0) {
                                if (worldTheme == 3) {
                                    tryFireAt(objX[loopIndex] - 14, objY[loopIndex] + 10 + armAY);
                                    tryFireAt(objX[loopIndex] + 14, objY[loopIndex] + 10 + armBY);
                                } else {
                                    tryFireAt(objX[loopIndex] + armAX, objY[loopIndex] + 10 + armAY);

                                    if (worldTheme >= 4) {
                                        tryFireAt(objX[loopIndex] + armBX, objY[loopIndex] + 10 + armBY);
                                    }
                                }

                                if (diffY >= 0 && diffY < 30 && diffX > -22 && diffX < 22) {
                                    velocityX = -velocityX;

                                    if (hasShield() == 0) {
                                        hurtPlayer(diffX);
                                    } else {
                                        vibratePulses = 2;
                                        spawnObject(playerX - (diffX >> 1) - 8, playerY - (diffY >> 1) - 8, 19, 0);

                                        // The burst count is set before damage is taken: one burst
                                        // for each step of 32 from 256 down to bossHealth. For
                                        // example, bossHealth 100 gives 256, 224, 192, 160 and 128,
                                        // so 5 bursts. A bossHealth above 256 gives none.
                                        for (int shot = 256; shot >= bossHealth; shot -= 32) {
                                            spawnBurst();
                                        }

                                        soundRequest = 103;
                                        // Damage is 64, or 52 for worldIndex 1 or 6, and 1.5
                                        // times that while bonus is nonzero (96 or 78).
                                        damage = 64;

                                        if (worldIndex == 1) {
                                            damage = 52;
                                        }

                                        if (worldIndex == 6) {
                                            damage = 52;
                                        }

                                        if (bonus != 0) {
                                            damage = damage * 3 / 2;
                                        }

                                        bossHealth -= damage;

                                        if (bossHealth <= 0) {
                                            bossHealth = 0;
                                            score += 10000;
                                            bossState = 2;
                                            bossTimer = 30;
                                        } else {
                                            // A nonzero bossHurtTimer blocks further hits on this
                                            // object, because the outer test needs bossHurtTimer == 0.
                                            bossHurtTimer = 24;
                                        }
                                    }

                                    if (velocityY > 0) {
                                        bossDipTimer = 2;
                                        velocityY = -9;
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
        // Unlike checkCollisions, this scans the whole pool regardless of objCount.
        for (loopIndex = 0; loopIndex < 354; loopIndex++) {
            if (objType[loopIndex] == 3) {
                diffY = playerY - objY[loopIndex];
                diffX = playerX - objX[loopIndex];

                if (objState[loopIndex] == 0 && diffY >= 0 && diffY < 24 && diffX > -12 && diffX < 12) {
                    objState[loopIndex] = 1;
                    coins++;
                    soundRequest = 102;

                    if (coins >= bonusTimer) {
                        message = strings[42];
                        messageTimer = 20;
                        lives++;
                        bonusTimer += 50;
                    }
                }
            }
        }
    }

    /**
     * Points fall with distance from the centre: 1000 at 0, 800 at 5 and down to 200 at 17, where
     * 17*4/17 = 4.
     */
    private void awardBonus(int distX) {
        if (distX < 0) {
            distX = -distX;
        }

        // the closer to the centre, the more points
        int points = (5 - distX * 4 / 17) * 200;
        message = new StringBuffer().append(strings[41]).append(" ").append(points).toString();
        score += points;
        messageTimer = 20;
        soundRequest = 105;
    }

    /**
     * Returns 1 when contact with kind 7 or the boss should hit that object instead of the player:
     * while immune, or while airborne with velocityY from -13 to 3. It returns 0 while the player
     * is knocked back.
     */
    private int hasShield() {
        if (crashFlag == 1) {
            return 0;
        }

        // hurtPlayer also returns early for cheatFlags[5] == 1, so this flag makes the player immune.
        if (cheatFlags[5] == 1) {
            return 1;
        }

        if (eventType == 1 && velocityY >= -13 && velocityY <= 3) {
            return 1;
        }

        return 0;
    }

    /**
     * Drops up to 10 coins as scattering kind 18 objects and knocks the player away from the
     * hazard: dir is player minus hazard, so a positive value pushes right. With no coins to drop
     * the hit is fatal.
     */
    private void hurtPlayer(int dir) {
        if (crashFlag != 0) {
            return;
        }

        if (delayTimer != 0) {
            return;
        }

        if (cheatFlags[5] == 1) {
            return;
        }

        int count = 10;

        if (coins < 10) {
            count = coins;
        }

        coins -= count;

        for (int i = 0; i < count; i++) {
            spawnObject(playerX, playerY, 18, random.nextInt());

            if (spawnedSlot != -1) {
                objAnim[spawnedSlot] = random.nextInt() % 5;
                int spin = random.nextInt() % 9;

                if (spin < 0) {
                    spin = -spin;
                }

                objState[spawnedSlot] = -spin;
            }
        }

        bonus = 0;
        velocityX = -6;

        if (dir > 0) {
            velocityX = 6;
        }

        if (count == 0) {
            velocityY = -9;
            eventType = 5;
            startFadeOut();
        } else {
            // A hit that is survived gives 50 frames without further hits, the knocked-back flag
            // and a short hop.
            delayTimer = 50;
            crashFlag = 1;
            velocityY = -6;
            eventType = 3;
            soundRequest = 106;
        }
    }

    /**
     * A kind 22 fragment with one of four frames (param 0..3) and random speeds.
     */
    private void spawnBurst() {
        spawnObject(playerX, playerY, 22, random.nextInt() & 3);

        if (spawnedSlot != -1) {
            objAnim[spawnedSlot] = random.nextInt() % 5;
            int spin = random.nextInt() % 9;

            if (spin < 0) {
                spin = -spin;
            }

            objState[spawnedSlot] = -spin;
        }
    }

    /**
     * This takes the first free slot in pool order. The slot index, or -1 when the pool is full,
     * is left in spawnedSlot, which callers read right after. param is cut to a byte as well.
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
                spawnedSlot = i;
                return;
            }
        }

        spawnedSlot = -1;
    }

    /**
     * Fresh game: two lives and no checkpoint.
     */
    private void resetCounters() {
        lives = 2;
        animFrame = 0;
    }

    /**
     * Clears per-run state, empties the pool and reloads the level from the map before any
     * checkpoint is applied, so every restart rebuilds all objects.
     */
    private void resetLevel() {
        score = 0;
        coins = 0;
        bonusTimer = 50;
        fadeDir = 0;
        messageTimer = 0;
        eventType = 0;
        crashFlag = 0;
        velocityX = 0;
        delayTimer = 0;
        fadeLevel = 128;
        daylight = 0;
        // -1 hides the boss bar until the boss intro spawns the boss.
        bossState = -1;
        timerFrames = 0;
        timerMinutes = 0;
        timerSeconds = 0;
        // worldTheme 1..5 picks another map. Any other value keeps levelTileMap.
        heightMap = levelTileMap;

        if (worldTheme == 1) {
            heightMap = levelObjectMap;
        }

        if (worldTheme == 2) {
            heightMap = levelEnemyMap;
        }

        if (worldTheme == 3) {
            heightMap = levelItemMap;
        }

        if (worldTheme == 4) {
            heightMap = levelDoorMap;
        }

        if (worldTheme == 5) {
            heightMap = levelPathMap;
        }

        for (loopIndex = 0; loopIndex < 354; loopIndex++) {
            objType[loopIndex] = -1;
        }

        loadLevel();

        if (levelIndex == 0) {
            showHint(70);
            setSoftKeys(1, 4);
        }

        introPlayed = 0;

        // A nonzero animFrame restores the player and counters saved when a type-14 object was
        // passed in checkCollisions.
        if (animFrame != 0) {
            hintShowing = 0;

            introPlayed = 1;
            playerX = checkpointX;
            playerY = checkpointY;
            cameraY = playerY - 120;
            timerSeconds = checkpointSeconds;
            timerMinutes = checkpointMinutes;
            timerFrames = checkpointFrames;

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
        lastRow = 0;
        pageOffset = 0;
        // mapSectionOffsets gives the start offset of level mapLevel in levelData. mapSectionSizes
        // gives its length in bytes, and each entry takes two bytes, hence the halving.
        levelDataPos = mapSectionOffsets[mapLevel];
        objCount = mapSectionSizes[mapLevel] / 2;

        // When cheatFlags[1] is 1, only the first 35 entries are read and coins start at 50. This
        // must follow resetLevel's coins = 0, which runs before loadLevel.
        if (cheatFlags[1] == 1) {
            objCount = 35;
            coins = 50;
        }

        for (int i = 0; i < objCount; i++) {
            byte packed = levelData[levelDataPos];
            levelDataPos++;
            byte row = levelData[levelDataPos];
            levelDataPos++;
            readLevelEntry(packed, row);
        }

    }

    // high nibble of the packed byte is the object type, low nibble the column;
    // the row byte wraps every 256, so a drop in value starts the next page
    private void readLevelEntry(int packed, int row) {
        // The packed byte is signed, so adding 128 maps -128..127 onto 0..255 before splitting it.
        // For example, -91 becomes 37, which gives type 2 and column 5, so x = 5 * 8 + 4 = 44.
        packed += 128;
        int type = packed >> 4;
        int col = packed & 15;
        int x = col * 8;
        int y;

        if (row < 0) {
            row += 256;
        }

        // Rows must arrive in non-decreasing order within a page. An equal row stays on the same
        // page, and any lower row counts as the next 256-row page. For example, rows 250 then 3
        // give y = (3 + 256) * 8 = 2072. loadLevel zeroes lastRow and pageOffset first, so each
        // level starts on page 0.
        if (row < lastRow) {
            pageOffset += 256;
        }

        lastRow = row;
        y = row + pageOffset;
        x += 4;
        y *= 8;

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

        spawnObject(x, y, type, 0);

        // Kinds 0 and 8 set the player start and a camera 120 above it; when several appear, the
        // last one read wins. A start on the goal (8) puts the player 32 lower.
        if (type == 0 || type == 8) {
            playerX = x + 12;

            if (type == 8) {
                y += 32;
            }

            playerY = y;
            cameraY = y - 120;
            cameraBase = cameraY;
        }

        // spawnedSlot must still hold the slot from the spawnObject call above. animFrame and
        // checkpointY are set by resetLevel's caller before loadLevel, so a type-14 object at the
        // saved height is spawned already marked.
        if (type == 14 && animFrame != 0 && checkpointY == y + 8) {
            objAnim[spawnedSlot] = 16;
        }

        // Moving kinds start at a random phase 0..47 so they do not all move in step.
        int rnd = random.nextInt() % 48;
        if (rnd < 0) {
            rnd += 48;
        }

        if (type == 7) {
            objAnim[spawnedSlot] += rnd;
        }

        if (type == 9) {
            objAnim[spawnedSlot] += rnd;
        }

        if (type == 11) {
            objAnim[spawnedSlot] += rnd;
        }

        if (type == 12) {
            objAnim[spawnedSlot] += rnd;
        }

        if (type == 13) {
            objAnim[spawnedSlot] += rnd;
        }
    }

    /**
     * Opens the store, creating it if needed. Returns false on any store error, and then load and
     * save are skipped.
     */
    private boolean openSaveStore() {
        try {
            recordStore = Launcher.openRecordStore("CCR", true);
            return true;
        } catch (RecordStoreNotFoundException e) {
            return false;
        } catch (RecordStoreException e) {
            return false;
        }
    }

    /**
     * Errors on closing are ignored.
     */
    private void closeSaveStore() {
        try {
            recordStore.closeRecordStore();
        } catch (RecordStoreNotOpenException e) {
        } catch (RecordStoreException e) {
        }
    }

    /**
     * Copies record 1 over saveData. If the record does not exist, the current defaults are added
     * as a new record; other errors leave the defaults. The finally block closes the store on
     * every path.
     */
    private void loadSave() {
        if (openSaveStore()) {
            try {
                recordStore.getRecord(1, saveData, 0);
            } catch (ArrayIndexOutOfBoundsException e) {
                return;
            } catch (InvalidRecordIDException e) {
                try {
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
            } finally {
                closeSaveStore();
            }
        }
    }

    /**
     * Replaces record 1 with all 220 bytes of saveData. Demo modes never write, so their changes
     * last only for the session. Failures are ignored.
     */
    private void writeSave() {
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
            } finally {
                closeSaveStore();
            }
        }
    }

    /**
     * File format: an int count followed by that many UTF strings. Strings 71, 198 and 181 have
     * placeholders replaced by appVersion and the two URLs, with the scheme removed and
     * upper-cased. Every character then passes through mapChar and toDisplayString, so the stored
     * text is already in font codes.
     */
    private void loadStrings(String path) {
        try {
            InputStream stream = Launcher.getResourceAsStream(this.getClass(), path);
            dataStream = new DataInputStream(stream);
            // A read error ends the loop, and entries not yet reached stay null.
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

                strings[i] = "";
                char[] letters = text.toCharArray();

                for (int i2 = 0; i2 < letters.length; i2++) {
                    letters[i2] = mapChar(letters[i2]);
                    String letter = toDisplayString(letters[i2]);
                    StringBuffer sb = new StringBuffer();
                    strings[i] = sb.append(strings[i]).append(letter).toString();
                }
            }

        } catch (Exception e) {
        } finally {
            try {
                dataStream.close();
            } catch (Exception e) {
            }
        }

    }

    // Maps accented characters to the glyph sequences used by the bitmap font.
    private String toDisplayString(char c) {
        // The input and the result are also left in mappedInput and mappedText. Callers that read
        // those fields see the last converted character.
        this.mappedInput = c;
        switch (this.mappedInput) {
            case 161:
                mappedText = new String(new char[]{'+'});
                break;
            case 191:
                mappedText = new String(new char[]{'-'});
                break;
            case 192:
                mappedText = new String(new char[]{'A', 'j'});
                break;
            case 193:
                mappedText = new String(new char[]{'A', 'i'});
                break;
            case 194:
                mappedText = new String(new char[]{'A', 'h'});
                break;
            case 195:
                mappedText = new String(new char[]{'A', 'f'});
                break;
            case 196:
                mappedText = new String(new char[]{'A', 'g'});
                break;
            case 199:
                mappedText = new String(new char[]{'k', 'C'});
                break;
            case 200:
                mappedText = new String(new char[]{'E', 'j'});
                break;
            case 201:
                mappedText = new String(new char[]{'E', 'i'});
                break;
            case 202:
                mappedText = new String(new char[]{'E', 'h'});
                break;
            case 203:
                mappedText = new String(new char[]{'E', 'g'});
                break;
            case 204:
                mappedText = new String(new char[]{'I', 'j'});
                break;
            case 205:
                mappedText = new String(new char[]{'I', 'i'});
                break;
            case 206:
                mappedText = new String(new char[]{'I', 'h'});
                break;
            case 207:
                mappedText = new String(new char[]{'I', 'g'});
                break;
            case 209:
                mappedText = new String(new char[]{'N', 'f'});
                break;
            case 210:
                mappedText = new String(new char[]{'O', 'j'});
                break;
            case 211:
                mappedText = new String(new char[]{'O', 'i'});
                break;
            case 212:
                mappedText = new String(new char[]{'O', 'h'});
                break;
            case 213:
                mappedText = new String(new char[]{'O', 'f'});
                break;
            case 214:
                mappedText = new String(new char[]{'O', 'g'});
                break;
            case 217:
                mappedText = new String(new char[]{'U', 'j'});
                break;
            case 218:
                mappedText = new String(new char[]{'U', 'i'});
                break;
            case 219:
                mappedText = new String(new char[]{'U', 'h'});
                break;
            case 220:
                mappedText = new String(new char[]{'U', 'g'});
                break;
            case 221:
                mappedText = new String(new char[]{'Y', 'i'});
                break;
            default:
                mappedText = new String(new char[]{(char) this.mappedInput});
                break;
        }
        return mappedText;
    }

    // Maps punctuation to the character codes used by the bitmap font.
    private char mapChar(char c) {
        // The input and the result are also stored in mappedInput and mappedChar.
        this.mappedInput = c;
        switch (this.mappedInput) {
            case 33:
                mappedChar = 95;
                break;
            case 34:
                mappedChar = 42;
                break;
            case 39:
                mappedChar = 97;
                break;
            case 40:
                mappedChar = 98;
                break;
            case 41:
                mappedChar = 99;
                break;
            case 45:
                mappedChar = 94;
                break;
            // 58 becomes 101, the code drawScene writes between minutes and seconds in the timer
            // text.
            case 58:
                mappedChar = 101;
                break;
            case 60:
                mappedChar = 52;
                break;
            case 62:
                mappedChar = 54;
                break;
            case 63:
                mappedChar = 58;
                break;
            case 94:
                mappedChar = 50;
                break;
            case 118:
                mappedChar = 56;
                break;
            case 121:
                mappedChar = 53;
                break;
            case 122:
                mappedChar = 45;
                break;
            case 123:
                mappedChar = 49;
                break;
            case 125:
                mappedChar = 51;
                break;
            default:
                mappedChar = this.mappedInput;
                break;
        }
        return (char) mappedChar;
    }

    /**
     * Replaces only the first occurrence: ("a%vb", "%v", "2") gives "a2b". Without a match str is
     * returned unchanged.
     */
    private static String replaceFirst(String str, String target, String replacement) {
        int indexOf;
        String result;
        if ((indexOf = str.indexOf(target)) != -1) {
            result = new StringBuffer().append(str.substring(0, indexOf)).append(replacement)
                    .append(str.substring(indexOf + target.length())).toString();
        } else {
            result = str;
        }
        return result;
    }

    /**
     * Language numbers 1 to 6 select the file; this is the number saveData[3] stores.
     */
    private void loadLanguage(int index) {
        String s = "";
        switch (index) {
            case 1:
                s = "lang.dat";
                break;
            case 2:
                s = "fr.dat";
                break;
            case 3:
                s = "it.dat";
                break;
            case 4:
                s = "de.dat";
                break;
            case 5:
                s = "es.dat";
                break;
            case 6:
                s = "pt.dat";
                break;
            default:
                break;
        }
        loadStrings(s);
    }

    /**
     * Fills frameIndices with the cutscene entries: three picture numbers (0 for none), a strings
     * index (-1 for none), and the next-step code (0 for the following entry, negative codes
     * handled by updateLevelText and onSoftKeyAction). Entry n starts at n*5.
     */
    private void initGlyphTable() {
        frameIndices = new int[]{1, 0, 0, 72, -1, 2, 0, 0, 73, 0, 2, 0, 0, 73, 0, 2, 12, 0, 74, 0, 2, 11, 0, 75, 0, 3, 15, 0, 76,
                0, 2, 9, 0, 77, 0, 3, 15, 0, 78, 0, 2, 11, 0, 79, 0, 3, 15, 0, 80, 0, 2, 11, 0, 81, 0, 3, 14, 0, 82, 0,
                2, 11, 0, 83, 0, 2, 9, 0, 84, -2, 3, 11, 0, 85, 0, 3, 12, 0, 86, 0, 3, 12, 21, 87, 0, 3, 12, 21, 88, 0,
                3, 12, 20, 89, 0, 3, 23, 0, 90, -3, 4, 12, 0, 91, 0, 4, 12, 0, 92, -3, 5, 12, 13, 93, 0, 5, 12, 22, 94,
                0, 5, 12, 22, 95, 0, 5, 12, 21, 96, 0, 5, 12, 0, 97, 0, 5, 12, 15, 98, 0, 5, 12, 15, 99, 0, 5, 12, 15,
                100, 0, 5, 12, 15, 101, 0, 5, 11, 15, 102, -3, 6, 26, 20, 103, 0, 6, 12, 0, 104, 0, 6, 18, 20, 105, 0,
                6, 18, 21, 106, 0, 6, 26, 21, 107, 0, 6, 26, 21, 108, 0, 6, 12, 21, 109, 0, 6, 12, 20, 110, 0, 6, 12,
                20, 111, 0, 6, 12, 20, 112, 0, 6, 12, 21, 113, 0, 6, 14, 0, 114, 0, 6, 19, 0, 115, 0, 6, 12, 19, 116, 0,
                6, 15, 0, 117, 0, 6, 14, 0, 118, 0, 6, 14, 0, 119, 0, 6, 11, 14, 120, 0, 6, 12, 15, 121, 0, 6, 12, 14,
                122, 0, 6, 10, 14, 123, -3, 7, 20, 0, 124, 0, 7, 12, 20, 125, 0, 7, 12, 21, 126, 0, 7, 12, 20, 127, 0,
                7, 24, 0, 168, 0, 7, 11, 0, 128, 0, 7, 11, 15, 129, 0, 7, 9, 15, 130, 0, 7, 9, 14, 131, 0, 7, 10, 14,
                132, 0, 7, 10, 17, 133, 0, 7, 12, 0, 134, -3, 8, 22, 0, 135, 0, 8, 10, 22, 136, 0, 8, 10, 22, 137, 0, 8,
                25, 0, 138, 0, 8, 25, 0, 139, 0, 3, 15, 0, 140, 0, 3, 11, 15, 141, 0, 3, 11, 13, 142, 0, 3, 9, 17, 143,
                0, 3, 10, 17, 144, 0, 3, 10, 16, 145, 0, 3, 9, 16, 146, 0, 3, 9, 19, 147, 0, 3, 9, 19, 148, 0, 3, 9, 19,
                149, 0, 3, 10, 19, 150, 0, 3, 10, 19, 151, -1, 3, 15, 0, 152, 0, 3, 12, 15, 153, 0, 3, 12, 19, 154, 0,
                3, 11, 19, 155, -2, 8, 12, 0, 156, 0, 8, 12, 20, 157, 0, 8, 11, 20, 158, -1, 8, 9, 0, 159, 0, 8, 9, 20,
                160, 0, 8, 10, 20, 161, 0, 8, 9, 22, 162, 0, 8, 12, 0, 163, 0, 3, 15, 0, 164, 0, 3, 9, 13, 165, 0, 3, 9,
                16, 166, 0, 3, 9, 16, 167, -6};
    }

    /**
     * Resets unlocks to the first level. Unless vodaDemo is set, it wraps the end-of-demo text for
     * state 32: strings 184 without demoUrl, 182 in demo mode 2, else 181.
     */
    public final void checkDemo() {
        setUnlockedLevels(1);
        levelIndex = 0;
        // soundRequest is cleared to -1 unless menuChoice is -1.
        if (menuChoice != -1) {
            soundRequest = -1;
        }
        if (vodaDemo == null || vodaDemo.equals("0") || vodaDemo.equals("")) {
            titleIndex = 189;
            wrapWidth = screenWidth - 56;
            if (demoUrl == null || demoUrl.equals("")) {
                wrapText(strings[184]);
                return;
            }
            if ("2".equals(demoMode)) {
                wrapText(strings[182]);
                return;
            }
            wrapText(strings[181]);
        }
    }

    /**
     * Commands: 0 checks sound support, 1 starts sound id with loop when soundRequest's group
     * suits soundMode, 2 issues Clock.start(0, 1), and 4 stops playback.
     */
    public final void soundCommand(int command, int id, int loop) {
        switch (command) {
            case 0:
                {
                    // A detect result of 0 turns soundSupport off. Any other result leaves it
                    // unchanged.
                    if (Clock.detect() == 0) {
                        soundSupport = 0;
                        return;
                    }
                    break;
                }
            case 1:
                // Nothing happens unless soundSupport and soundMode are nonzero and soundRequest is
                // positive. Once case 0 has set soundSupport to 0, commands 1, 2 and 4 do nothing.
                if (soundSupport != 0 && soundMode != 0 && soundRequest > 0) {
                    soundIndex = soundRequest;
                    // Values of 100 and up are moved down by 96, so 100 becomes 4. With 18 entries
                    // in soundGroups, soundRequest must be 1 to 18 or 100 to 114 for the lookup to
                    // stay in range.
                    if (soundIndex >= 100) {
                        soundIndex -= 96;
                    }
                    soundGroup = soundGroups[soundIndex - 1];
                    if (soundMode == 1 && soundGroup != 2) {
                        Clock.start(id, loop);
                    }
                    // In mode 2, the clock is not restarted for group 1 or when soundRequest already
                    // equals the clock's current state.
                    if (soundMode == 2 && soundGroup != 1 && soundRequest != Clock.getState()) {
                        Clock.start(id, loop);
                        return;
                    }
                }
                break;
            case 2:
                if (soundSupport != 0) {
                    Clock.start(0, 1);
                }
                break;
            case 4:
                if (soundSupport != 0 && soundMode != 0) {
                    Clock.stop();
                    return;
                }
                break;
            default:
                break;
        }
    }

    /**
     * The value pause saves and updateRestoreDialog puts back into soundRequest.
     */
    public static int getSoundState() {
        return Clock.getState();
    }

    public static int getSoundLevel() {
        return Clock.getLevel();
    }

  /**
   * State 6: over the scene, either the retry message when lives remain or the continue-or-quit
   * panel.
   */
  private void drawStartMenu() {
    drawScene();
    this.textY = 10;
    drawMenuLine("");
    drawMenuLine("");
    drawMenuLine("");
    if (this.menuPage != 0) {
      drawMenuLine("");
      drawMenuLine("");
      drawTextLine(strings[37]);
    } else {
      this.overlayGraphics.setClip(0, 0, this.screenWidth, this.screenHeight);
      drawPanel(78);
      drawMenuLine(strings[40]);
      advanceLine();
      drawOptionLine((this.choices[6] == 0), strings[19]);
      if (!this.demoMode.equals("1") && !this.demoMode.equals("2")) {
        drawOptionLine((this.choices[6] == 1), strings[1]);
      } else {
        drawOptionLine((this.choices[6] == 1), strings[188]);
      } 
    } 
  }

  private void drawGameOver() {
    drawScene();
    drawResults();
  }

  /**
   * Level name, act and result lines, with the blinking new-best line. drawScene also draws it
   * while the player rides the boss away at the end of act 2.
   */
  private void drawResults() {
    this.textY = 10;
    drawMenuLine("");
    drawMenuLine("");
    drawTextLine(strings[61 + this.worldIndex]);
    drawTextLine(strings[34]);
    // actIndex is shown counting from 1.
    drawTextLine((new StringBuffer()).append(strings[44]).append(" ").append(this.actIndex + 1).toString());
    drawTextLine(strings[36]);
    drawMenuLine("");
    // After a new best score this line is hidden on alternate four-frame spans, so it blinks.
    if (this.newBestScore != 0 && (this.frameCount & 0x4) == 0)
      drawMenuLine(strings[59]); 
  }

  // Keeps up to two frames that are drawn after the player sprite.
  private void queueIcon(int frame, int x, int y) {
    // The first queued icon goes to the iconAFrame slot. Every later one in the same frame overwrites
    // the iconBFrame slot.
    if (this.iconAFrame == -1) {
      this.iconAFrame = frame;
      this.iconAX = x;
      this.iconAY = y;
    } else {
      this.iconBFrame = frame;
      this.iconBX = x;
      this.iconBY = y;
    } 
  }

  // Draws background, track objects, player and HUD for one frame.
  private void drawScene() {
    this.drawOffsetX = 0;
    this.drawOffsetY = 0;
    this.frameCount++;
    // This is a slower vertical scroll for the background. With cameraY 512 and height 320, it is
    // 640 normally, 320 when worldTheme is 1, and 40 when worldTheme is 5.
    this.bgScrollY = this.cameraY * this.screenHeight >> 8;
    if (this.worldTheme == 1)
      this.bgScrollY = this.cameraY * this.screenHeight >> 9; 
    if (this.worldTheme == 5)
      this.bgScrollY = this.cameraY * this.screenHeight >> 12; 
    // The cloud strip starts at minus the remainder of bgScrollY by 128 and repeats every 128
    // pixels.
    this.cloudY = -(this.bgScrollY % 128);
    // The camera offset is split into a 64-pixel row and a pixel offset inside it. For example, a
    // remainder of 150 gives tileIndex 2 and rowY -22, so the first row starts 22 pixels
    // above the top and fills the gap. tileIndex then becomes 8 because each row uses four
    // heightMap entries.
    this.rowY = this.bgScrollY % BaseCanvas.tileSizes[this.worldTheme];
    this.tileIndex = this.rowY >> 6;
    this.rowY -= this.tileIndex << 6;
    this.rowY = -this.rowY;
    this.tileIndex <<= 2;
    // World 5 draws five 64-wide columns per row, world 1 four 80-wide columns over a plain fill,
    // and the others three columns from x 64 plus a fourth that reuses an earlier entry.
    if (this.worldTheme == 5) {
      this.loopCount = 0;
      while (this.loopCount < 6) {
        this.overlayGraphics.setClip(0, this.rowY, this.screenWidth, 64);
        this.columnX = 0;
        this.loopIndex = 0;
        while (this.loopIndex < 4) {
          this.curSpriteB.draw(this.overlayGraphics, this.columnX, this.rowY - (this.heightMap[this.tileIndex] << 6), 20);
          this.tileIndex++;
          this.columnX += 64;
          this.loopIndex++;
        } 
        // This fifth column repeats the entry two back without advancing, so each row still uses
        // exactly four heightMap entries. Six rows read tileIndex through tileIndex+23, so
        // heightMap must be at least that long.
        this.curSpriteB.draw(this.overlayGraphics, this.columnX, this.rowY - (this.heightMap[this.tileIndex - 2] << 6), 20);
        this.rowY += 64;
        this.loopCount++;
      } 
      this.overlayGraphics.setClip(0, 0, this.screenWidth, this.screenHeight);
      if (this.worldIndex == 5)
        this.curSpriteA.draw(this.overlayGraphics, 0, this.screenHeight - 320 + (this.cameraBase - this.cameraY >> 3), 20); 
    } else {
      this.overlayGraphics.setClip(0, 0, this.screenWidth, this.screenHeight);
      if (this.worldTheme == 1) {
        this.overlayGraphics.setColor(63, 137, 255);
        this.overlayGraphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
        this.curSpriteC.draw(this.overlayGraphics, 0, this.screenHeight - 86 + (this.cameraBase - this.cameraY >> 5), 20);
        this.loopCount = 0;
        while (this.loopCount < 6) {
          this.overlayGraphics.setClip(0, this.rowY, this.screenWidth, 64);
          this.columnX = 0;
          this.loopIndex = 0;
          while (this.loopIndex < 4) {
            this.curSpriteB.draw(this.overlayGraphics, this.columnX, this.rowY - (this.heightMap[this.tileIndex] << 6), 20);
            this.tileIndex++;
            this.columnX += 80;
            this.loopIndex++;
          } 
          this.rowY += 64;
          this.loopCount++;
        } 
      } else {
        // The 320-pixel-high image scrolls in step with the camera. cameraBase must not be zero here
        // or at the progress bar below.
        this.curSpriteA.draw(this.overlayGraphics, 0, -this.cameraY * (320 - this.screenHeight) / this.cameraBase, 20);
        this.cloudIndex = 0;
        while (this.cloudIndex < 4) {
          this.curSpriteC.draw(this.overlayGraphics, 32, this.cloudY, 20);
          this.cloudY += 128;
          this.cloudIndex++;
        } 
        this.loopCount = 0;
        while (this.loopCount < 6) {
          this.overlayGraphics.setClip(0, this.rowY, this.screenWidth, 64);
          this.columnX = 64;
          this.loopIndex = 0;
          while (this.loopIndex < 3) {
            this.curSpriteB.draw(this.overlayGraphics, this.columnX, this.rowY - (this.heightMap[this.tileIndex] << 6), 20);
            this.tileIndex++;
            this.columnX += 64;
            this.loopIndex++;
          } 
          this.curSpriteB.draw(this.overlayGraphics, this.columnX, this.rowY - (this.heightMap[this.tileIndex - 2] << 6), 20);
          this.tileIndex++;
          this.rowY += 64;
          this.loopCount++;
        } 
      } 
    } 
    // Objects and the player are laid out in a 240-wide area against the right edge. translate is
    // cumulative, so it is undone after the player is drawn, before the HUD at full width.
    int offsetX = getWidth() - 240;
    this.overlayGraphics.translate(offsetX, 0);
    this.screenWidth = 240;
    // -1 marks both queueIcon slots empty at the start of each frame. They are drawn after the
    // player, below.
    this.iconAFrame = -1;
    this.iconBFrame = -1;
    this.loopIndex = 0;
    while (this.loopIndex < this.objCount) {
      this.objKind = this.objType[this.loopIndex];
      if (this.objKind > -1) {
        this.drawY = this.objY[this.loopIndex] - this.cameraY;
        if (this.drawY < 128 && this.drawY > -16) {
          this.drawX = this.objX[this.loopIndex];
          switch (this.objKind) {
            case 14:
              drawSpinner(this.loopIndex, this.drawX, this.drawY, 0);
              break;
            case 10:
              drawSpriteFrame(this.hudSheet, this.drawX, this.drawY, 28 + (this.objState[this.loopIndex] >> 2));
              break;
            case 8:
              if (this.actIndex < 2) {
                // The goal dips 4 while the object three slots after it has a positive objState.
                this.neighbourSlot = this.loopIndex + 3;
                this.bounceY = 0;
                if (this.objState[this.neighbourSlot] > 0)
                  this.bounceY = 4;
                this.drawX += 4;
                drawCloudBand(this.drawX, this.drawY + this.bounceY);
                drawTopAligned(this.playerSheet, this.drawX, this.drawY + this.bounceY, 39);
              }
              break;
            case 1:
            case 13:
              this.drawX += this.objAnim[this.loopIndex];
              // Below 4 the object is whole and dips while 1 or 2; from 4 on the break animation
              // runs from frame 26 upward.
              if (this.objState[this.loopIndex] < 4) {
                if (this.objState[this.loopIndex] != 0 && this.objState[this.loopIndex] <= 2)
                  this.drawY += 4; 
                drawSpriteFrame(this.worldSheet, this.drawX, this.drawY, 1);
              } else {
                drawSpriteFrame(this.worldSheet, this.drawX, this.drawY, 26 + (this.objState[this.loopIndex] - 4 >> 2));
              } 
              break;
            case 0:
            case 9:
              if (this.objState[this.loopIndex] > 0)
                this.drawY += 4; 
              drawSpriteFrame(this.worldSheet, this.drawX + this.objAnim[this.loopIndex], this.drawY, 0);
              break;
            case 2:
            case 12:
              if (this.objState[this.loopIndex] > 0)
                this.drawY += 4; 
              this.drawX += this.objAnim[this.loopIndex];
              drawSpriteFrame(this.worldSheet, this.drawX, this.drawY, 2);
              break;
            case 3:
              if (this.objState[this.loopIndex] == 0) {
                this.spriteFrame = this.frameCount >> 1;
                this.spriteFrame &= 0x3;
                this.spriteFrame += 6;
                drawTopAligned(this.hudSheet, this.drawX, this.drawY, this.spriteFrame);
              } else {
                drawSpriteFrame(this.hudSheet, this.drawX, this.drawY, 28 + (this.objState[this.loopIndex] >> 2));
              } 
              break;
            case 4:
            case 11:
              this.drawX += this.objAnim[this.loopIndex];
              if (this.objState[this.loopIndex] > 0) {
                if (this.objState[this.loopIndex] > 4) {
                  this.drawY += 4;
                  drawSpriteFrame(this.hudSheet, this.drawX, this.drawY, 51);
                } else {
                  this.drawY -= 2;
                  drawSpriteFrame(this.hudSheet, this.drawX, this.drawY, 10);
                } 
              } else {
                drawSpriteFrame(this.hudSheet, this.drawX, this.drawY, 13);
              } 
              break;
            case 5:
              this.spriteFrame = this.objState[this.loopIndex] >> 2;
              if (this.spriteFrame == 0) {
                drawTopAligned(this.playerSheet, this.drawX, this.drawY, 11);
                this.diffY = this.playerY - this.objY[this.loopIndex];
                // When the player is close, the top icon is queued so it is drawn over the player.
                if (this.diffY < 24 && this.diffY > -16) {
                  queueIcon(52, this.drawX, this.drawY + 2);
                } else {
                  drawTopAligned(this.playerSheet, this.drawX, this.drawY + 2, 52);
                } 
              } 
              if (this.spriteFrame == 1)
                drawTopAligned(this.playerSheet, this.drawX, this.drawY, 53); 
              if (this.spriteFrame == 2)
                drawTopAligned(this.playerSheet, this.drawX, this.drawY, 54); 
              break;
            case 6:
              this.spriteFrame = this.objState[this.loopIndex] >> 2;
              if (this.spriteFrame == 0) {
                drawTopAligned(this.playerSheet, this.drawX, this.drawY, 12);
                this.diffY = this.playerY - this.objY[this.loopIndex];
                if (this.diffY < 24 && this.diffY > -16) {
                  queueIcon(55, this.drawX, this.drawY + 2);
                } else {
                  drawTopAligned(this.playerSheet, this.drawX, this.drawY + 2, 55);
                } 
              } 
              if (this.spriteFrame == 1)
                drawTopAligned(this.playerSheet, this.drawX, this.drawY, 56); 
              if (this.spriteFrame == 2)
                drawTopAligned(this.playerSheet, this.drawX, this.drawY, 57); 
              break;
            case 20:
              if (this.bossDipTimer > 0)
                this.drawY += 4; 
              if (this.bossHurtTimer != 0 && (this.frameCount & 0x2) != 0) {
                drawTopAligned(this.hudSheet, this.drawX, this.drawY, 92 + this.worldTheme);
              } else if (this.worldTheme == 5) {
                drawTopAligned(this.worldSheet, this.drawX, this.drawY, 81);
              } else {
                drawTopAligned(this.hudSheet, this.drawX, this.drawY, 76 + this.worldTheme);
              } 
              if (this.worldTheme == 3) {
                drawArm(this.drawX - 14, this.drawY + 10, this.drawX - 14, this.drawY + 10 + this.armAY, 0);
                drawArm(this.drawX + 14, this.drawY + 10, this.drawX + 14, this.drawY + 10 + this.armBY, 0);
                break;
              } 
              drawArm(this.drawX, this.drawY + 10, this.drawX + this.armAX, this.drawY + 10 + this.armAY, 0);
              if (this.worldTheme >= 4)
                drawArm(this.drawX, this.drawY + 10, this.drawX + this.armBX, this.drawY + 10 + this.armBY, 1); 
              break;
            case 7:
              if (this.objState[this.loopIndex] > 4)
                this.drawY += 4; 
              if (this.worldTheme == 0) {
                this.spriteFrame = 58;
                if ((this.frameCount & 0x2) == 0)
                  this.spriteFrame += 2; 
                if (this.objParam[this.loopIndex] == 0)
                  this.spriteFrame++; 
                drawTopAligned(this.worldSheet, this.drawX + this.objAnim[this.loopIndex], this.drawY, this.spriteFrame);
              } 
              if (this.worldTheme == 1) {
                this.spriteFrame = 62;
                if ((this.frameCount & 0x4) == 0)
                  this.spriteFrame += 2; 
                if (this.objParam[this.loopIndex] == 0)
                  this.spriteFrame++; 
                drawTopAligned(this.worldSheet, this.drawX + this.objAnim[this.loopIndex], this.drawY, this.spriteFrame);
              } 
              if (this.worldTheme == 2) {
                this.spriteFrame = 66;
                if ((this.frameCount & 0x2) == 0)
                  this.spriteFrame += 2; 
                if (this.objParam[this.loopIndex] == 0)
                  this.spriteFrame++; 
                drawTopAligned(this.worldSheet, this.drawX + this.objAnim[this.loopIndex], this.drawY, this.spriteFrame);
              } 
              if (this.worldTheme == 3) {
                this.spriteFrame = 70;
                if (this.objParam[this.loopIndex] == 0)
                  this.spriteFrame = 102; 
                if ((this.frameCount & 0x2) == 0)
                  this.spriteFrame++; 
                drawTopAligned(this.worldSheet, this.drawX + this.objAnim[this.loopIndex], this.drawY, this.spriteFrame);
              } 
              if (this.worldTheme == 4) {
                this.spriteFrame = 72;
                if (this.objParam[this.loopIndex] == 0)
                  this.spriteFrame = 74; 
                if ((this.frameCount & 0x4) == 0)
                  this.spriteFrame++; 
                drawTopAligned(this.worldSheet, this.drawX + this.objAnim[this.loopIndex], this.drawY, this.spriteFrame);
              } 
              if (this.worldTheme == 5) {
                this.spriteFrame = this.frameCount >> 1 & 0x7;
                if (this.spriteFrame > 4)
                  this.spriteFrame = 8 - this.spriteFrame; 
                this.spriteFrame += 104;
                drawTopAligned(this.worldSheet, this.drawX + this.objAnim[this.loopIndex], this.drawY, this.spriteFrame);
              }
              break;
            case 19:
              drawSpriteFrame(this.hudSheet, this.drawX, this.drawY, 45 + (this.objState[this.loopIndex] >> 1));
              break;
            case 21:
              drawSpriteFrame(this.hudSheet, this.drawX, this.drawY, 82 + (this.objState[this.loopIndex] >> 1));
              break;
            case 22:
              this.spriteFrame = this.objParam[this.loopIndex] + 88;
              drawSpriteFrame(this.hudSheet, this.drawX, this.drawY, this.spriteFrame);
              break;
            case 18:
              this.objParam[this.loopIndex] = (byte) (this.objParam[this.loopIndex] + 1);
              this.spriteFrame = this.objParam[this.loopIndex] >> 1;
              this.spriteFrame &= 0x3;
              this.spriteFrame += 6;
              drawSpriteFrame(this.hudSheet, this.drawX, this.drawY, this.spriteFrame);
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
        if (this.velocityY < -13) {
          this.playerFrame = 16;
          break;
        }
        if (this.velocityY > 3) {
          this.playerFrame = 18;
          break;
        }
        this.playerOffsetY = -2;
        // With velocityY between -13 and 3, this picks frame 20, 22 or 24. Odd frames are the facing
        // variants added below when facing is positive.
        this.playerFrame = 20 + ((this.velocityY + 13) % 3 << 1);
        if (this.bonus != 0 && this.velocityY < 0)
          this.overlayFrame = 30 + (this.velocityY + 13) % 4; 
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
        this.playerX = this.objX[this.targetIndex] + this.objAnim[this.targetIndex] + this.rideOffsetX;
        break;
      case 4:
        this.playerFrame = 37;
        if (this.bonusCount == 0)
          this.playerOffsetY = 4; 
        break;
    } 
    if (this.facing > 0)
      this.playerFrame++; 
    if (this.delayTimer == 0 || (this.frameCount & 0x1) == 0) {
      drawBottomAligned(this.playerSheet, this.playerX, this.playerY - this.cameraY + this.playerOffsetY + 1, this.playerFrame);
      if (this.overlayFrame >= 0)
        if (this.facing > 0) {
          drawBottomAligned(this.playerSheet, this.playerX, this.playerY - this.cameraY, this.overlayFrame + 98 - 30);
        } else {
          drawBottomAligned(this.playerSheet, this.playerX, this.playerY - this.cameraY, this.overlayFrame);
        }  
    } 
    if (this.iconAFrame >= 0)
      drawTopAligned(this.playerSheet, this.iconAX, this.iconAY, this.iconAFrame); 
    if (this.iconBFrame >= 0)
      drawTopAligned(this.playerSheet, this.iconBX, this.iconBY, this.iconBFrame);
    this.screenWidth = getWidth();
    this.overlayGraphics.translate(-offsetX, 0);
    if (this.messageTimer > 0) {
      this.messageTimer--;
      if ((this.frameCount & 0x2) == 0) {
        this.textY = 48;
        drawTextLine(this.message);
      } 
    } 
    if (this.bossState != -1) {
      this.overlayGraphics.setClip(0, 0, this.screenWidth, this.screenHeight);
      this.overlayGraphics.setColor(0, 0, 100);
      this.overlayGraphics.fillRect(this.screenWidth - 112 >> 1, this.screenHeight - 7, 112, 6);
      this.overlayGraphics.setColor(255, 0, 0);
      // bossHealth is on a 0-256 scale of the 110-pixel bar. For example, 128 fills 55 pixels.
      this.overlayGraphics.fillRect(this.screenWidth - 110 >> 1, this.screenHeight - 6, 110 * this.bossHealth >> 8, 4);
    } 
    drawAt(this.hudSheet, 2, 2, 34);
    drawText(23, 2, (new StringBuffer()).append("").append(this.coins).toString(), 0);
    if (this.cheatFlags[5] == 0 || (this.frameCount & 0x2) == 0)
      drawAt(this.playerSheet, 2, 22, 35); 
    drawText(31, 25, (new StringBuffer()).append("").append(this.lives).toString(), 0);
    drawText(2, 2, (new StringBuffer()).append("").append(this.timerMinutes % 10).append("e").append(this.timerSeconds / 10).append(this.timerSeconds % 10).toString(), 2);
    drawText(2, 26, (new StringBuffer()).append("").append(this.score).toString(), 2);
    this.overlayGraphics.setClip(0, 0, this.screenWidth, this.screenHeight);
    this.progressX = this.screenWidth - 6;
    this.progressY = 60;
    this.progressLength = 160;
    // The filled part of the progress bar is 160*cameraY/cameraBase. When cameraY is half of
    // cameraBase, it fills 80 pixels.
    this.progressFill = this.progressLength * this.cameraY / this.cameraBase;
    this.overlayGraphics.setColor(0, 0, 0);
    this.overlayGraphics.fillRect(this.progressX - 1, this.progressY - 1, 4, this.progressLength + 2);
    this.overlayGraphics.setColor(255, 255, 0);
    this.overlayGraphics.fillRect(this.progressX, this.progressY, 2, this.progressLength);
    this.overlayGraphics.setColor(255, 0, 0);
    this.overlayGraphics.fillRect(this.progressX, this.progressY, 2, this.progressFill);
    drawAt(this.hudSheet, this.progressX - 9, this.progressY + this.progressFill - 5, 36);
    if (this.holdCounter != 0) {
      this.charsDrawn = 0;
      this.charLimit = 9999;
      drawStyledText(0, this.screenHeight - 20, (new StringBuffer()).append("").append(this.cameraY).toString(), 1);
    } 
    if (this.hintShowing != 0 && this.menuState == 1) {
      this.overlayGraphics.setClip(0, 0, this.screenWidth, this.screenHeight);
      if (this.introPlayed == 0)
        this.visibleRows = 4; 
      if (this.introPlayed == 1)
        this.visibleRows = 8; 
      this.textY = 40;
      this.barHeight = 0;
      if (this.introPlayed == 0)
        this.barHeight = 118; 
      if (this.introPlayed == 1)
        this.barHeight = 202; 
      drawPanel(this.barHeight);
      if (this.scrollRow > 0)
        drawClipped(this.fontSheet, this.screenWidth - 10 >> 1, this.textY + 24, 9, 5, 0, 0); 
      if (this.scrollRow + this.visibleRows <= this.lineCount)
        drawClipped(this.fontSheet, this.screenWidth - 10 >> 1, this.textY + this.barHeight + 19, 9, 5, 0, 4); 
      drawMenuLine(strings[5]);
      advanceLine();
      this.charsDrawn = 0;
      this.charLimit = 9999;
      this.loopIndex = 0;
      while (this.loopIndex < this.visibleRows) {
        // The visible window reads from scrollRow to scrollRow+visibleRows-1, which must stay
        // below the 50 wrappedLines.
        drawStyledText(0, this.textY, this.wrappedLines[this.loopIndex + this.scrollRow], 1);
        this.textY += 20;
        this.loopIndex++;
      } 
    } 
    if (this.eventType == 6 && this.actIndex == 2)
      drawResults(); 
  }

  private void drawArm(int fromX, int fromY, int toX, int toY, int variant) {
    fromY += this.accumX;
    toY += this.accumX << 1;
    int startX = fromX * this.screenWidth >> 7;
    int startY = fromY * this.screenHeight >> 7;
    int endX = toX * this.screenWidth >> 7;
    int endY = toY * this.screenHeight >> 7;
    int deltaX = endX - startX;
    int deltaY = endY - startY;
    int stepX = (deltaX << 8) / 7;
    int stepY = (deltaY << 8) / 7;
    for (int step = 0; step < 7; step++)
      drawMarker(startX + (stepX * step >> 8), startY + (stepY * step >> 8)); 
    if (this.worldIndex == 0)
      drawAt(this.hudSheet, endX - 24, endY - 12, 120); 
    if (this.worldIndex == 1)
      drawAt(this.hudSheet, endX - 12, endY - 12, 119); 
    if (this.worldIndex == 2)
      drawAt(this.hudSheet, endX - 12, endY - 12, 121); 
    if (this.worldIndex == 3)
      drawAt(this.hudSheet, endX - 24, endY - 12, 122); 
    if (this.worldIndex == 4)
      drawAt(this.hudSheet, endX - 12, endY - 12, 127); 
    if (this.worldIndex == 5) {
      if (variant == 0) {
        drawAt(this.hudSheet, endX - 12, endY - 12, 123);
      } else {
        drawAt(this.hudSheet, endX - 12, endY - 12, 125);
      } 
    } else if (this.worldIndex == 6) {
      if (variant == 0) {
        drawAt(this.hudSheet, endX - 12, endY - 12, 126);
      } else {
        drawAt(this.hudSheet, endX - 12, endY - 12, 125);
      } 
    } 
  }

  private void drawMarker(int x, int y) {
    drawAt(this.hudSheet, x - 5, y - 5, 118);
  }

  private void drawSpinner(int index, int x, int y, int offsetY) {
    int stateIndex = index + 1;
    int bounce = 0;
    if (this.objType[stateIndex] != 0)
      stateIndex++; 
    if (this.objState[stateIndex] > 0)
      bounce = 4; 
    x += 4;
    y += 8;
    drawBottomAligned(this.playerSheet, x, y + bounce, 42);
    int angle = this.objAnim[index] & 0xF;
    byte worldX = this.objX[index];
    int worldY = offsetY + this.objY[index] + bounce - this.cameraY;
    int pivotX = worldX * this.screenWidth >> 7;
    int pivotY = worldY * this.screenHeight >> 7;
    pivotX += 7;
    pivotY -= 6;
    int handX = 17 * this.sineTable[angle] >> 8;
    int handY = 17 * this.sineTable[angle + 4] >> 8;
    this.overlayGraphics.setClip(0, 0, this.screenWidth, this.screenHeight);
    this.overlayGraphics.setColor(132, 132, 132);
    this.overlayGraphics.drawLine(pivotX + 1, pivotY, pivotX + 1 + handX, pivotY - handY);
    this.overlayGraphics.drawLine(pivotX, pivotY + 1, pivotX + handX, pivotY + 1 - handY);
    this.overlayGraphics.setColor(214, 214, 214);
    this.overlayGraphics.drawLine(pivotX, pivotY, pivotX + handX, pivotY - handY);
    int frame = 40;
    if (this.objAnim[index] > 15 && (this.frameCount & 0x4) == 0)
      frame = 41; 
    drawAt(this.playerSheet, pivotX + handX - 4, pivotY - handY - 5, frame);
  }

  private void drawCloudBand(int x, int y) {
    int phase = this.fadeLevel & 0xFF;
    if (phase > 127)
      phase = 255 - phase; 
    int srcY = 76;
    if (this.daylight == 0)
      srcY += 28; 
    x = x * this.screenWidth >> 7;
    y = y * this.screenHeight >> 7;
    y -= 28;
    if ((phase = 50 * phase / 127) == 50) {
      drawClipped(this.playerSheet, x - 25, y, 50, 28, 90, srcY);
    } else {
      if (phase == 0)
        phase = 1; 
      x -= phase >> 1;
      int step = 127 * 50;
      step /= phase;
      int srcOffset = 0;
      // Squeezes the 50 pixel wide image into the current width one column at a time.
      for (byte column = 0; column < phase; srcOffset += step, column++) {
        drawClipped(this.playerSheet, x, y, 1, 28, 90 + (srcOffset >> 7), srcY);
        x++;
      } 
    } 
  }

  private void drawSpriteFrame(Sprite sprite, int x, int y, int frame) {
    x = x * this.screenWidth >> 7;
    y = y * this.screenHeight >> 7;
    // frameRects holds four ints per frame, so frame 3 reads entries 12-15. They are passed in
    // drawClipped's argument order after x and y.
    frame <<= 2;
    drawClipped(sprite, x, y, this.frameRects[frame], this.frameRects[frame + 1], this.frameRects[frame + 2], this.frameRects[frame + 3]);
  }
}
