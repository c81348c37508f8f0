package game2;

import java.io.DataInputStream;
import java.util.Random;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;

import unnamed.Launcher;

public final class GameCanvas extends BaseCanvas {
 
  public static GameCanvas instance;
  public Graphics graphics;
  public Sprite buffer=new Sprite();
  public Graphics graphics2;
  public static int languageIndex;
  public byte[]choices=new byte[34];
  public int upKey=0,downKey=0,leftKey=0,rightKey=0,fireKey=0,delay=0;
  public int combo=0,dirtyFlag=0;
  public int backPressed=0,hitX=0,chargeKey=0,countA=0,countB=0,bonusA=0;
  public int holdKey=0;
  public boolean canFire=true;
  public int fadeLevel2=0;
  public int menuState=0,nextState=0x3,phase=1,timer;
  public int keyMode=1,brightness=0;
  public Alert alert=null;
  public RecordStore recordStore=null;
  public byte[]saveData=new byte[0xdc];
  private Random random;
  public int flagX=0;
  private Sprite logoSprite=null,fontImage=null,backgroundImage=null;
  private Sprite logoImage=new Sprite(0x3000a);
  private Sprite itemImage=null,enemyImage=null,bossImage=null;
  public int loopIndex;
  public int cameraZ;
  private Sprite bgImages;
  private Sprite[]sprites6=new Sprite[6];
  private Sprite[]levelImages=new Sprite[27];
  private Sprite[]effectImages=new Sprite[6];
  private Sprite[]sprites6C=new Sprite[6];
  private Sprite[]iconImages=new Sprite[6];
  private Sprite curSpriteA,curSpriteB,curSpriteC;
  private Sprite curBlockA,curBlockB;
  private Sprite arrowImage,carSprite,iconSprite;
  private int drawX,drawY,screenWidth,screenHeight;
  public int frameCount;
  private Sprite arrowSprite;
  public byte[]objX=new byte[0x162];
  public int[]objY=new int[0x162];
  public byte[]objType=new byte[0x163];
  public byte[]objParam=new byte[0x162];
  public int[]objAnim=new int[0x162];
  public int[]objState=new int[0x162];
  public int cameraX,cameraY,counter;
  public int codeIndexA=0,codeIndexB=0;
  public static int[]codeSequenceA={0x31,0x33,0x39,0x37,0x33,0x31,0x0,0x0};
  public static int[]codeSequenceB={0x31,0x37,0x39,0x33,0x37,0x31,0x0,0x0};
  public int[]bestTimes={0x0,0x0,0x0,0x0,0x0,0x0};
  public int bossHp,bossPhase,comboCount,damageTaken,bonusPoints;
  public short[]animFrames=new short[0x15];
  public short[]animDurations=new short[0x15];
  public DataInputStream dataStream;
  public byte[]levelData;
  public boolean firstFrame=true;
  private Sprite brandImage=new Sprite();
  private int brandIndex=0;
  private long lastBrandTime=System.currentTimeMillis();
  private boolean brandEnabled=true,brandLoadFailed=false;
  private Sprite demoImage;
  public boolean busy=false;
  public int pageCount,menuCount,cursorX,cursorY,returnFlag,levelSelect,selection;
  public int lastSelection=0;
  public Graphics overlayGraphics;
  public int frameCounter=0,delayTimer,dropY,holdCounter=0;
  public int hitBoxX,hitBoxY,hitBoxW,playerX,playerY,dirSign;
  public int facing,eventType,modeTimer=0,bonus;
  public int bonusCount,crashFlag,doorY,cameraY2,cameraBase,countdown;
  public int coins,bonusCount2,score,bonusTimer,messageTimer;
  public String message;
  public int fadeLevel,daylight,introDone=0,attempts=0,hoverRow=0;
  public int animFrame,ammo,iconIndex,hitTimer,panelY,bulletTimer;
  public int boostFlag,fuelLevel,hitTimer2,bossPhase2,saveSlot;
  public int lastKey,carWidth,bodyHeightA,bodyWidth,bodyHeightB;
  public int angle,angleStep,enemyX,accumX,accelStep,bulletY;
  public int bulletSpeed,animState=0,fadeDir,fadeTimer;
  public static int frameDelay=0;
  /**
   * Sine over 16 steps per turn, scaled by 256. For example, 22.5 degrees gives 0.383 times 256,
   * which is 98. The four extra entries let index plus 4 serve as cosine for any index from 0 to
   * 15.
   */
  public int[]sineTable={
0,98,181,237,256,237,181,98,0,-98,-181,-237,-256,-237,-181,-98,0,98,181,237
  };
  public byte[]keyCodeMap={
2,3,3,3,3,1,1,3,1,1,2,2,2,2,2,2,2,2
  };
  private Sprite altFontImage;
  public byte[]heightMap;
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
  public int[]sceneOffsets={
0,0,0,0,0,0
  };
  public int[]sceneWidths={
26,21,24,26,21,24
  };
  public int[]sceneHeights={
7,9,11,7,8,7
  };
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
  public int[]patternTable={
1,12,8,19,71,79,79
  };
  public int difficultyLevel=2;
  public String appVersion=Launcher.getAppProperty(GameMidlet.instance,"MIDlet-Version");
  public String langFile=Launcher.getAppProperty(GameMidlet.instance,"ms-multiLang");
  public String upSell=Launcher.getAppProperty(GameMidlet.instance,"ms-upSell");
  public String upSellUrl=Launcher.getAppProperty(GameMidlet.instance,"ms-upSellUrl");
  public String skipPosition=Launcher.getAppProperty(GameMidlet.instance,"ms-skPos");
  public String demoMode=Launcher.getAppProperty(GameMidlet.instance,"ms-demoMode");
  public String demoUrl=Launcher.getAppProperty(GameMidlet.instance,"ms-demoUrl");
  public String vodaDemo=Launcher.getAppProperty(GameMidlet.instance,"ms-vodaDemo");
  public int hudLeft=0,hudTop=0,demoEnabled=0,swapFlag=0;
  public int[]frameIndices;
  public int levelIndex=1;
  public byte[]spriteTable={
0,4,0,0,0,0,0,0,0,1,1,1,1,2,2,2,2,2,1,2,2,2,2,3,3,3,1
  };
  public int cursorOffsetY=0,cursorOffsetX=0,drawCountA=0,drawCountB=0;
  public int[]indexMap={
0x15,0x9,0xb,0xa,0xc,0xe,0xd,0x7,0xbe,0xc0,0xbf
  };
  public int barX;
  public int[]charWidths={
5,0,0,0,0,0,0,0,0,0,3,1,
      2,5,2,4,4,3,4,4,5,4,4,4,
      4,4,5,8,4,4,4,4,3,3,4,4,
      3,4,4,3,5,4,4,4,5,4,3,3,
      4,5,5,3,3,4,6,5,6,2,1,5,
      1,2,2,2,1
  };
  public int[]charOffsets=new int[0x37];
  public String[]menuItems=new String[0x32];
  public int lineCount;
  public int charsDrawn,charLimit,locked,blinkPhase=0;
  public int bubbleX,barHeight,barRemainder=0,bubbleSize;
  public int panelHeight,flashTimer,glyphX,glyphY,glyphW,glyphH;
  public int glyphIndex,glyphCount;
  public int actorX,actorY,actorSpeed,actorState;
  public int actorFrame,actorTimer,actorDir,actorHp,actorMaxHp;
  public int actorDamage,actorKills,actorScore,actorLevel;
  public int actorCoins,actorItems,actorKeys;
  public int actorRows,actorCols,actorTiles,demoFlag=0;
  public int charPos,lastChar;
  public char[]charBuffer;
  public int charX,charY,bonusEnergy,bonusReserve;
  public int charIndex,afterScreen;
  public String lineBuffer="";
  public int splitCount=0,cursorRow,cursorCol,saveSlots;
  public int advancedFlag=0,maxColumn=0,hitStun,introPlayed,hasSave;
  public int lastCellIndex=-1,bonusHundreds,bonusUnits;
  public int buttonW,buttonH,dialogX,dialogY;
  public int charBuffer2,targetIndex,dialogTimer,damage;
  public int dialogCount,hudAlpha,hudScale;
  public int objCount;
  public static String[]strings;
  public int lastChar2,mappedChar;
  public String mappedText;
  public int keyIndex,keyGroup;

  // With swapped soft keys this key runs the action of the current selection, else it acts as fire
  public final void onSoftKey() {
    // swapFlag decides which of the two soft-key handlers runs the selection's action and which
    // one fires.
    if(swapFlag!=0){
      if(selection==2){
        backPressed=1;
      }
      if(selection==4){
        nextState=13;
      }
      if(selection==5){
        // Skips level entries whose fifth field is 0. Entries are five ints wide. A nonzero entry
        // must exist at or after levelIndex, or the scan runs off the end of frameIndices.
        while(frameIndices[levelIndex*5+4]==0){
          levelIndex++;
        }
        fireKey=1;
        locked=0;
        charLimit=0;
      }
      if(selection==6){
        nextState=1;
      }
      if(selection==7){
        delay=1;
      }
      // Selection 10 ends the handler here.
      if(selection==10){
        nextState=2;
        return;
      }
    }else{
      fireKey=1;
    }
  }

  // With swapped soft keys this key acts as fire, else it runs the given action
  public final void onSoftKeyAction(int action) {
    if(swapFlag!=0){
      fireKey=1;
      return;
    }
    if(action==2){
      backPressed=1;
    }
    if(action==4){
      nextState=13;
    }
    if(action==5){
      // The same five-wide scan as in onSoftKey, with the same need for a nonzero entry ahead.
      while(frameIndices[levelIndex*5+4]==0){
        levelIndex++;
      }
      menuState=23;
      // Field 4 of the entry picks the next state: -1 gives 2, -2 gives 9, -3 gives 5, and -6
      // restarts at level 0 with state 20. Any other nonzero value leaves nextState unchanged, so
      // only menuState becomes 23.
      int base=levelIndex*5;
      if(frameIndices[base+4]==-1){
        nextState=2;
      }
      if(frameIndices[base+4]==-2){
        nextState=9;
      }
      if(frameIndices[base+4]==-3){
        nextState=5;
      }
      if(frameIndices[base+4]==-6){
        levelIndex=0;
        nextState=20;
      }
    }
    if(action==6){
      nextState=1;
    }
    if(action==7){
      delay=1;
    }
    if(action==10){
      nextState=2;
    }
  }

  /**
   * Clears the per-frame input and counters. holdKey and canFire are left as they are.
   */
  private void resetKeys() {
    combo=0;
    dirtyFlag=0;
    upKey=0;
    leftKey=0;
    fireKey=0;
    rightKey=0;
    downKey=0;
    backPressed=0;
    hitX=0;
    chargeKey=0;
    countA=0;
    countB=0;
    bonusA=0;
  }

  // Saves the current state and switches to the pause state (7)
  public final void pause() {
    // Pause is ignored in states 0, 10, 11 and 19.
    if(menuState!=10&&menuState!=11&&menuState!=19&&menuState!=0){
      // When already paused, nothing is saved again. Otherwise the pause state itself would
      // overwrite the state to return to.
      if(menuState!=7){
        // These five fields hold everything needed to leave the pause state: menu state, next
        // state, both selections and the Engine state.
        pageCount=menuState;
        menuCount=nextState;
        cursorX=levelSelect;
        cursorY=selection;
        returnFlag=Engine.getState();
        applyState(2,0,0);
        animState=-1;
        applyState(1,-1,1);
        nextState=7;
        menuState=7;
        phase=1;
        // Clears latched input, so a key held while pausing does not also act in the pause state.
        resetKeys();
      }
      return;
    }
  }

  public GameCanvas() {
    // These app properties are read during field initialisation. Any that come back null get a
    // default here, before the equals calls below use them. upSellUrl and demoUrl get no default.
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
    // The screen size is taken once, here. createBuffer instead reads the size at the time it is
    // called.
    screenWidth=((Displayable)this).getWidth();
    screenHeight=((Displayable)this).getHeight();
    ((Canvas)this).getKeyCode(8);
    ((Canvas)this).getKeyCode(1);
    ((Canvas)this).getKeyCode(6);
    ((Canvas)this).getKeyCode(2);
    ((Canvas)this).getKeyCode(5);
    arrowSprite=new Sprite("/font.png");
    int i=0;
    // charOffsets is the running sum of the widths, starting at charWidths[10]. Widths 3, 1, 2, 5
    // give offsets 0, 3, 4, 6. Its 55 entries end exactly at the last of the 65 widths.
    for(int c=0;c<0x37;c++){
        charOffsets[c]=i;
        i+=charWidths[c+0xa];
    }
    // A missing brand image is not fatal. It only changes the start state chosen below.
    try{
        brandImage.load("/brand"+brandIndex+".png");
    }catch(Exception e){
    	brandLoadFailed=true;
    }
    random=new Random();
    // Defaults for keyMode, brightness and language go in before loading. Any byte the saved data
    // does not set keeps these values.
    saveData[0]=0;
    saveData[1]=1;
    saveData[3]=0;
    saveData[4]=1;
    saveData[5]=0;
    setDisplayCount(1);
    initResources();
    initGlyphTable();
    // A skPos property of "1" swaps the two soft-key handlers.
    if(skipPosition.equals("1")){
        swapFlag=1;
    }
    loadSave();
    // The store is written back before its values are read into fields.
    writeSave();
    // Save layout: byte 0 is keyMode, byte 1 is brightness, byte 3 is the language index.
    keyMode=saveData[0];
    brightness=saveData[1];
    languageIndex=saveData[3];
    // A saved language skips the language choice. The next state is 0x1d when the brand image
    // loaded, and 0xa when it did not.
    if(languageIndex!=0){
        loadLanguage(languageIndex);
        if(!brandLoadFailed){
            nextState=0x1d;
        }else{
            nextState=0xa;
        }
    }else{
        // With no saved language, a langFile of "1" selects language 1. Any other value, including
        // the default, loads "lang.dat".
        if(langFile.equals("1")){
            loadLanguage(1);
        }else{
            loadStrings("lang.dat");
        }
    }
  }

  /**
   * The back buffer is sized to the canvas at this call, and graphics2 must be taken from the new
   * buffer.
   */
  public final void createBuffer() {
    buffer.create(((Displayable)this).getWidth(),((Displayable)this).getHeight());
    graphics2=buffer.getGraphics();
  }

}
