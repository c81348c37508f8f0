package game;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

import unnamed.Launcher;
import unnamed.MIDletInterface;

/**
 * The midlet, its game loop and shared helpers. All game state is static, and one thread both
 * updates and paints each frame.
 */
public class Game implements MIDletInterface, Runnable {

	private static Game instance;
	private static Display display;
	private static View view;
	private static Image buffer;//the screen is drawn here and never cleared between frames
	private static boolean running;
	private static boolean paused;

	public static int stages=4;//puzzles in a campaign, one per hud icon slot
	public static Random rng=new Random();
	public static int variant;
	public static int puzzleIndex;
	public static int tier;
	public static int modeIndex;
	public static boolean campaignMode;
	public static int roundIndex;
	public static int[] roundList;
	public static int[] roundScores;
	public static int totalScore;
	public static Session session;
	public static int unlockHint=-1;
	public static Hud hud;
	public static int hudAlpha=100;
	public static GameImage panelImage;
	public static GameImage backdropImage;
	public static int[] fontHeights;
	public static String[] messages;
	public static boolean inputReady;
	public static boolean alertPending;
	public static boolean dirty;
	public static int pendingScreen;
	/** The running puzzle, null while a menu is shown*/
	static PuzzleScreen screen;

	/** text indexes used by Game and Menu*/
	static final int TEXT_LEVELS=0;
	static final int TEXT_TIERS=18;
	static final int TEXT_RIBBONS=21;
	static final int TEXT_MENU=24;
	static final int TEXT_LOCKED=27;
	static final int TEXT_UNLOCKED=28;
	static final int TEXT_TOTAL=29;
	static final int TEXT_CATEGORY=30;
	static final int TEXT_PLAYER=31;
	static final int TEXT_PHOTOS=255;//the photo list's title, then its built-in entry

	/** resource ids of Game's own images*/
	private static final int HUD_ICONS=65536;
	private static final int BACKDROP=65537;
	private static final int ANSWER_PANEL=65538;

	//Key masks: 1 up, 2 down, 4 left, 8 right, 16 fire, 4096 finish the session, 16384 debug
	public static int lastKey;
	public static int pendingInput;//presses buffered until a board puzzle takes them
	private static int pressed;//presses seen this frame
	private static int newPresses;//presses since the frame started
	private static int newKey;
	private static int newInput;

	private static Font[] fonts;
	private static final int[] fontColours=new int[]{0x000000,0x1B487D,0xFFFFFF,0x000000,0x000000};
	private static final int[] sines=new int[360];
	private static int queuedSound=-1;

	static{
		for(int i=0;i<360;i++){
			// Sines are kept as 8-bit fixed point rounded to the nearest integer: sin 30 gives 128
			// and sin 90 gives 256.
			sines[i]=(int)Math.floor(Math.sin(Math.toRadians(i))*256+0.5);
		}
	}

	public void oldInit(){
		instance=this;
		display=Launcher.getDisplay(this);
		fonts=new Font[]{
				Font.getFont(Font.FACE_PROPORTIONAL,Font.STYLE_BOLD,Font.SIZE_MEDIUM),
				Font.getFont(Font.FACE_PROPORTIONAL,Font.STYLE_PLAIN,Font.SIZE_MEDIUM),
				Font.getFont(Font.FACE_PROPORTIONAL,Font.STYLE_BOLD,Font.SIZE_MEDIUM),
				Font.getFont(Font.FACE_PROPORTIONAL,Font.STYLE_BOLD,Font.SIZE_LARGE),
				Font.getFont(Font.FACE_PROPORTIONAL,Font.STYLE_PLAIN,Font.SIZE_SMALL)
		};
		fontHeights=new int[fonts.length];
		for(int i=0;i<fonts.length;i++){
			fontHeights[i]=fonts[i].getHeight();
		}
		messages=loadText("/puzzle/text.txt");
		PuzzleScreen.levelNames=copyText(TEXT_LEVELS,18);
		PuzzleScreen.ribbonNames=copyText(TEXT_RIBBONS,3);
		PuzzleScreen.menuLabels=copyText(TEXT_MENU,3);
		hud=new Hud();
		hud.icons=new GameImage(loadBytes(HUD_ICONS)).split(4);
		backdropImage=new GameImage(loadBytes(BACKDROP));
		session=new Session(messages[TEXT_PLAYER]);
		buffer=Image.createImage(320,240);
		view=new View();
		setScreen(Menu.MAIN);
	}

	public void startApp(){
		if(running){//resumed after a pause
			paused=false;
			return;
		}
		running=true;
		display.setCurrent(view);
		new Thread(this).start();
	}

	public void pauseApp(){
		paused=true;
	}

	public void destroyApp(boolean unconditional){
		running=false;
	}

	/** One update and one paint per frame, all on this thread*/
	public void run(){
		Graphics g=buffer.getGraphics();
		while(running){
			long start=System.currentTimeMillis();
			// Menus keep delay 2, which gives 30+2*5 = 40 ms a frame less the time the frame took.
			int frameDelay=2;
			// While an alert covers the canvas the puzzle waits; showNotify ends the wait.
			if(!paused&&!alertPending){
				takeInput();
				if(screen!=null){
					// update may replace or clear Game.screen, so the puzzle just updated is held
					// here and screen is read again before painting.
					PuzzleScreen current=screen;
					// The finish and debug keys would score the session again once it is over.
					inputReady=current.state<3;
					current.update();
					frameDelay=current.frameDelay;
					//leave the summary with a key once its bar has filled
					if(current.state==3&&current.stateTicks>40&&(pressed!=0||lastKey!=0)){
						// The key that leaves the summary is consumed here, before the timer
						// check.
						pollInput();
						current.checkTimer();
						if(unlockHint>=0){
							Menu.showNotice(formatStatus(TEXT_UNLOCKED,new String[]{messages[TEXT_TIERS+unlockHint]}));
						}else if(dirty){
							Menu.showNotice(messages[241]);
						}
					}
				}else{
					Menu.update();
				}
				// screen is read again because the update above may have cleared it or started
				// another puzzle.
				if(screen!=null){
					screen.paint(g);
				}else{
					Menu.paint(g);
				}
				view.repaint();
				view.serviceRepaints();
			}
			// frameDelay 4 (play) gives 50 ms a frame, so the time attack score (50 a frame)
			// counts milliseconds.
			long wait=30+frameDelay*5-(System.currentTimeMillis()-start);
			try{
				// A frame that overran its time, say 60 ms against 50, still sleeps 1 ms.
				Thread.sleep(Math.max(1,wait));
			}catch(InterruptedException e){
			}
		}
	}

	/** Shows a menu; the running puzzle is dropped*/
	public static void setScreen(int menu){
		screen=null;
		Menu.current=menu;
		Menu.selection=0;
	}

	/** Builds the puzzle at index p; tier, campaignMode and PuzzleScreen.tutorialMode are set*/
	static void startPuzzle(int p){
		puzzleIndex=p;
		variant=nextInt(3);
		// Only mode 0 puzzles use the answer panel. unloadPuzzle drops it again.
		if(PuzzleScreen.puzzleModes[p]==0){
			panelImage=new GameImage(loadBytes(ANSWER_PANEL));
		}
		pendingInput=0;
		session.moveCount++;
		screen=new PuzzleScreen(instance,PuzzleScreen.puzzleModes[p],PuzzleScreen.puzzleKinds[p]);
	}

	/** Picks one puzzle of the select grid for each hud icon slot and starts the first*/
	static void startCampaign(){
		campaignMode=true;
		PuzzleScreen.tutorialMode=false;
		tier=0;
		roundList=new int[stages];
		for(int slot=0;slot<stages;slot++){
			// When no grid puzzle has this slot, count stays 0, nextInt(0) gives 0, and choices[0]
			// is still 0, so puzzle 0 is used.
			int[] choices=new int[16];
			int count=0;
			for(int i=0;i<16;i++){
				// The grid is read row by row: i=6 is row 1, column 2.
				int p=PuzzleScreen.selectGrid[i/4][i%4];
				if(PuzzleScreen.iconSlots[p]==slot){
					choices[count++]=p;
				}
			}
			roundList[slot]=choices[nextInt(count)];
		}
		roundIndex=0;
		roundScores=new int[stages];
		totalScore=0;
		startPuzzle(roundList[0]);
	}

	/** Starts the next campaign puzzle, or shows the total after the last one*/
	public void nextPuzzle(){
		// roundIndex is not advanced here. The puzzle at the current index is started.
		if(roundIndex<roundList.length){
			startPuzzle(roundList[roundIndex]);
		}else{
			campaignMode=false;
			setScreen(Menu.TOTAL);
		}
	}

	/** Frees the puzzle's own images when its summary starts*/
	public static void unloadPuzzle(){
		panelImage=null;
	}

	/** The demo build keeps every puzzle at its first tier*/
	public static boolean tierLocked(){
		String demoMode=Launcher.getAppProperty(instance,"ms-demoMode");
		// The literal comes first, so a missing property gives false instead of a
		// NullPointerException.
		return "1".equals(demoMode)||"2".equals(demoMode);
	}

	/** Reads resource id, kept in /puzzle/ apart from the other demo's files*/
	public static byte[] loadBytes(int id){
		return readResource("/puzzle/"+id+".bin");
	}

	private static byte[] readResource(String name){
		try{
			InputStream is=Launcher.getResourceAsStream(Game.class,name);
			ByteArrayOutputStream out=new ByteArrayOutputStream();
			byte[] block=new byte[1024];
			for(int read;(read=is.read(block))!=-1;){
				out.write(block,0,read);
			}
			is.close();
			return out.toByteArray();
		}catch(IOException e){
			// An unreadable resource gives null.
			return null;
		}
	}

	/** One entry per line, UTF-8*/
	private static String[] loadText(String name){
		String text;
		try{
			text=new String(readResource(name),"UTF-8");
		}catch(IOException e){
			return null;
		}
		Vector lines=new Vector();
		int start=0;
		// Lines split on '\n' only, so a '\r' before it stays in the entry. A trailing newline
		// adds an empty last entry: "a\nb\n" gives {"a","b",""}.
		for(int i=0;i<text.length();i++){
			if(text.charAt(i)=='\n'){
				lines.addElement(text.substring(start,i));
				start=i+1;
			}
		}
		lines.addElement(text.substring(start));
		String[] result=new String[lines.size()];
		lines.copyInto(result);
		return result;
	}

	private static String[] copyText(int first,int count){
		String[] result=new String[count];
		// messages must hold at least first+count entries, or arraycopy throws.
		System.arraycopy(messages,first,result,0,count);
		return result;
	}

	/** 0..n-1, and 0 when n is not positive*/
	public static int nextInt(int n){
		if(n<=0){
			return 0;
		}
		return rng.nextInt(n);
	}

	/** -r..r*/
	public static int randomOffset(int r){
		// r=2 gives nextInt(5)-2, which is -2..2.
		return nextInt(2*r+1)-r;
	}

	/** Fixed point with 8 fractional bits: 256 is 1.0*/
	public static int multiply(int a,int b){
		// The product is taken in long so it cannot overflow int. 384*512>>8 = 768, that is
		// 1.5*2.0 = 3.0.
		return (int)(((long)a*b)>>8);
	}

	/** Fixed point with 8 fractional bits; a zero divisor gives 0*/
	public static int divide(int a,int b){
		if(b==0){
			return 0;
		}
		// a is widened before the shift: 256<<8/512 = 128, that is 1.0/2.0 = 0.5.
		return (int)(((long)a<<8)/b);
	}

	/** Sine of whole degrees, 256 is 1.0*/
	public static int sin(int deg){
		// Java's % keeps the sign: -90%360 is -90, and adding 360 gives 270.
		deg%=360;
		if(deg<0){
			deg+=360;
		}
		return sines[deg];
	}

	public static int cos(int deg){
		// cos 0 is sin 90, which is 256.
		return sin(deg+90);
	}

	/** Moves the input that arrived since the last frame into this frame*/
	private static synchronized void takeInput(){
		pressed=newPresses;
		newPresses=0;
		lastKey=newKey;
		newKey=0;
		pendingInput|=newInput;
		newInput=0;
	}

	/**
	 * A repeat only marks the key as held. It is never a new press and never sets lastKey.
	 */
	static synchronized void keyEvent(int keyCode,int mask,boolean repeated){
		if(!repeated){
			newKey=keyCode;
			newPresses|=mask;
		}
		newInput|=mask;
	}

	/** Drops this frame's presses and key*/
	public static void pollInput(){
		pressed=0;
		lastKey=0;
	}

	public static boolean wasPressed(int mask){
		return (pressed&mask)!=0;
	}

	/** A buffered press; a key held down repeats through keyRepeated*/
	public static boolean isHeld(int mask){
		return (pendingInput&mask)!=0;
	}

	/** Covers the canvas with a list; the loop waits until the canvas is back*/
	static void showList(List list){
		// View.showNotify clears this flag when the canvas is shown again.
		alertPending=true;
		display.setCurrent(list);
	}

	/** Clears the input and brings the canvas back after a photo read*/
	public static void resetState(){
		pollInput();
		pendingInput=0;
		//setCurrent is queued, so it would replace an alert shown right after
		if(display.getCurrent()!=view){
			display.setCurrent(view);
		}
	}

	/** The font id carries the style and colour*/
	public static void drawText(int font,Graphics g,String s,int x,int y,int anchor){
		g.setFont(fonts[font]);
		g.setColor(fontColours[font]);
		if((anchor&Graphics.VCENTER)!=0){
			// drawString takes no VCENTER, so the text is moved up by half its height.
			y-=fontHeights[font]>>1;
			anchor=(anchor&~Graphics.VCENTER)|Graphics.TOP;
		}
		g.drawString(s,x,y,anchor);
	}

	public static int textWidth(int font,String s){
		return fonts[font].stringWidth(s);
	}

	/** y of text line n*/
	public static int lineY(int n){
		// Every line uses the height of font 0, whichever font draws it.
		return n*fontHeights[0];
	}

	/** The time attack score in milliseconds as m:ss.t*/
	public static String formatScore(int ms,boolean minutes,boolean tenths){
		// 75300 ms with minutes and tenths gives "1:15.3". 65000 with minutes only gives "1:05".
		int seconds=ms/1000;
		StringBuffer sb=new StringBuffer();
		if(minutes){
			sb.append(seconds/60).append(':');
			seconds%=60;
			if(seconds<10){
				sb.append('0');
			}
		}
		sb.append(seconds);
		if(tenths){
			sb.append('.').append((ms/100)%10);
		}
		return sb.toString();
	}

	/** The text with %0, %1.. replaced by the arguments*/
	public static String formatStatus(int id,String[] args){
		String s=messages[id];
		for(int i=0;i<args.length;i++){
			String marker="%"+i;
			// Only the first occurrence of each marker is replaced. A marker the text lacks is
			// skipped.
			int at=s.indexOf(marker);
			if(at>=0){
				s=s.substring(0,at)+args[i]+s.substring(at+marker.length());
			}
		}
		return s;
	}

	/** Paints the backdrop within the current clip*/
	public static void drawBackdrop(Graphics g){
		backdropImage.draw(g,0,0);
	}

	public static void drawPanel(Graphics g,int x,int y,int w,int h,boolean selected){
		g.setColor(0x404040);
		g.fillRect(x,y,w,h);
		g.setColor(selected?0xFFE86B:0xF4F4F4);
		// The lighter fill leaves a 2 pixel dark border.
		g.fillRect(x+2,y+2,w-4,h-4);
	}

	/** An alert shown for the given number of seconds*/
	public static Alert makeDialog(String title,String text,Image image,AlertType type,int seconds){
		Alert alert=new Alert(title,text,image,type);
		alert.setTimeout(seconds*1000);
		return alert;
	}

	/** Returns at once; the canvas comes back when the alert is dismissed*/
	public static void showDialog(Alert alert,boolean modal){
		if(modal){
			alert.setTimeout(Alert.FOREVER);
		}
		// The canvas comes back after the alert through the second argument of setCurrent.
		display.setCurrent(alert,view);
	}

	public static void playSound(int id){
		// Only the last id queued before flushSound plays. Earlier requests are overwritten.
		queuedSound=id;
	}

	public static void flushSound(){
		if(queuedSound!=-1){
			Media.playCue(3,queuedSound);
			queuedSound=-1;
		}
	}

	/** The player's profile, kept in memory*/
	static final class Session{
		String name;
		/**
		 * Tier 0 of every puzzle is open from the start.
		 */
		boolean[][] unlocked=new boolean[18][3];
		int moveCount;//plays started so far
		int attempts;
		int[] ratings=new int[18];//best ribbon per puzzle, -1 for none
		int[] scores;//category scores of the last campaign

		Session(String name){
			this.name=name;
			for(int i=0;i<18;i++){
				unlocked[i][0]=true;
				ratings[i]=-1;
			}
		}

		void recordResult(int puzzle,int rating){
			// Only a better ribbon replaces the stored one. The first result always beats -1.
			ratings[puzzle]=Math.max(ratings[puzzle],rating);
		}

		void recordAll(int[] roundScores){
			scores=new int[roundScores.length];
			// The scores are copied, so later writes to the campaign array leave the session's
			// result unchanged.
			System.arraycopy(roundScores,0,scores,0,scores.length);
		}
	}

	/** Shows which puzzle comes next during the countdown*/
	static final class Hud{
		GameImage[] icons;

		void draw(Graphics g,int x,int y){
			// Anchor 20 is TOP|LEFT.
			icons[PuzzleScreen.iconSlots[puzzleIndex]].draw(g,x+6,y+30);
			drawText(0,g,PuzzleScreen.levelNames[puzzleIndex],x+36,y+30,20);
		}
	}

	/** The full screen canvas; it shows the buffer and passes keys on*/
	static final class View extends Canvas{

		View(){
			setFullScreenMode(true);
		}

		protected void paint(Graphics g){
			g.drawImage(buffer,0,0,Graphics.TOP|Graphics.LEFT);
		}

		protected void keyPressed(int keyCode){
			keyEvent(keyCode,keyMask(keyCode),false);
		}

		protected void keyRepeated(int keyCode){
			keyEvent(keyCode,keyMask(keyCode),true);
		}

		protected void showNotify(){
			alertPending=false;
			if(screen!=null){
				screen.needsRedraw=true;
				screen.needsRepaint=true;
			}
		}

		private int keyMask(int keyCode){
			switch(keyCode){
			case -6://left soft key
				return 4096;
			// The pound key is matched before the game actions, so it never counts as a direction.
			case KEY_POUND:
				return 16384;
			}
			try{
				// getGameAction throws for a code that is no key, and such a code gets mask 0.
				switch(getGameAction(keyCode)){
				case UP:
					return 1;
				case DOWN:
					return 2;
				case LEFT:
					return 4;
				case RIGHT:
					return 8;
				case FIRE:
					return 16;
				}
			}catch(IllegalArgumentException e){
			}
			return 0;
		}
	}
}
