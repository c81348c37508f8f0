/*
 * Menus drawn between puzzles, run as a state machine on static state: current names the screen
 * and selection the highlighted entry. When no puzzle is running, Game.run calls update and then
 * paint once per frame. Fire on the main menu opens the select grid, starts a campaign or opens
 * the time attack list. Both lists lead to the tier menu, which starts the chosen puzzle.
 * Game.setScreen switches screens and puts selection back to 0.
 */
package game;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.List;

/** The drawn menus between puzzles*/
final class Menu {

	static final int MAIN=0;
	static final int PUZZLES=1;//the select grid
	static final int TIERS=2;
	static final int TIME=3;//time attack puzzles
	static final int NOTICE=4;
	static final int TOTAL=5;//campaign result

	static int current;
	static int selection;
	private static String noticeText;
	private static List photoList;
	private static Vector photoUrls;//file URL of each list entry after the first

	/** Shows a text until a key is pressed, then goes to Game.pendingScreen*/
	static void showNotice(String text){
		Game.setScreen(NOTICE);
		noticeText=text;
	}

	/** Tier t of the chosen puzzle can be played*/
	static boolean tierOpen(int t){
		// Time attack opens tier 0 always and the other tiers unless the demo build locks them.
		// Other puzzles go by the session table, whose constructor opens only tier 0 of each of
		// the 18 puzzles.
		if(PuzzleScreen.tutorialMode){
			return t==0||!Game.tierLocked();
		}
		return Game.session.unlocked[Game.puzzleIndex][t];
	}

	static void update(){
		switch(current){
		// NOTICE and TOTAL return before the back-key and fire checks, so any key, the back key
		// included, just leaves them.
		case NOTICE:
			if(anyKey()){
				Game.unlockHint=-1;
				Game.dirty=false;
				Game.setScreen(Game.pendingScreen);
			}
			return;
		case TOTAL:
			if(anyKey()){
				Game.setScreen(MAIN);
			}
			return;
		}
		if(current!=MAIN&&Game.wasPressed(4096)){//back
			Game.setScreen(MAIN);
			return;
		}
		switch(current){
		case MAIN:
			moveSelection(3,1);
			break;
		case PUZZLES:
			moveSelection(16,4);
			break;
		case TIERS:
			moveSelection(3,1);
			break;
		case TIME:
			moveSelection(PuzzleScreen.specialLevels.length,1);
			break;
		}
		if(!Game.wasPressed(16)){
			return;
		}
		// Drops this frame's presses and key before the chosen action runs.
		Game.pollInput();
		switch(current){
		case MAIN:
			if(selection==0){
				Game.setScreen(PUZZLES);
			}else if(selection==1){
				Game.startCampaign();
			}else{
				Game.setScreen(TIME);
			}
			break;
		case PUZZLES:
			Game.puzzleIndex=PuzzleScreen.selectGrid[selection/4][selection%4];
			PuzzleScreen.tutorialMode=false;
			// After a puzzle, Game.run may show a notice, and a notice returns to pendingScreen,
			// so play comes back to this menu.
			Game.pendingScreen=PUZZLES;
			Game.setScreen(TIERS);
			//the sliding puzzle can be cut from a photo of the device
			if(Media.photoAvailable&&PuzzleScreen.puzzleModes[Game.puzzleIndex]==3&&PuzzleScreen.puzzleKinds[Game.puzzleIndex]==1){
				showPhotos();
			}
			break;
		case TIME:
			Game.modeIndex=selection;
			Game.puzzleIndex=PuzzleScreen.specialLevels[selection];
			PuzzleScreen.tutorialMode=true;
			Game.pendingScreen=TIME;
			Game.setScreen(TIERS);
			break;
		case TIERS:
			// Fire on a locked tier does nothing.
			if(tierOpen(selection)){
				Game.tier=selection;
				Game.campaignMode=false;
				Game.startPuzzle(Game.puzzleIndex);
			}
			break;
		}
	}

	/** Lists the pictures in the file system's roots; the first entry keeps the built-in picture*/
	private static void showPhotos(){
		photoList=new List(Game.messages[Game.TEXT_PHOTOS],List.IMPLICIT);
		photoList.append(Game.messages[Game.TEXT_PHOTOS+1],null);
		photoUrls=new Vector();
		try{
			for(Enumeration roots=FileSystemRegistry.listRoots();roots.hasMoreElements();){
				String root="file:///"+roots.nextElement();
				// Any exception ends the scan, but the entries found so far stay and the list is
				// still shown.
				FileConnection folder=(FileConnection)Connector.open(root,Connector.READ);
				for(Enumeration files=folder.list();files.hasMoreElements();){
					String name=(String)files.nextElement();
					String lower=name.toLowerCase();
					if(lower.endsWith(".png")||lower.endsWith(".jpg")){
						photoList.append(name,null);
						photoUrls.addElement(root+name);
					}
				}
				folder.close();
			}
		}catch(Exception e){
		}
		photoList.setCommandListener(new PhotoChoice());
		Game.showList(photoList);
	}

	/** Takes the chosen photo and brings the tier menu back*/
	private static final class PhotoChoice implements CommandListener{

		public void commandAction(Command c,Displayable d){
			int i=photoList.getSelectedIndex();
			// Entry 0 is the built-in picture, so entry i maps to photoUrls element i-1.
			if(i>0){
				PuzzleScreen.photoPath=(String)photoUrls.elementAt(i-1);
			}else{
				PuzzleScreen.photoPath=null;
				PuzzleScreen.photoImage=null;
			}
			// Puts the canvas back, whose showNotify lets the loop run again.
			Game.resetState();
		}
	}

	private static boolean anyKey(){
		// The 0xFFFF mask covers every key mask, and lastKey also catches keys that map to mask 0.
		return Game.wasPressed(0xFFFF)||Game.lastKey!=0;
	}

	private static void moveSelection(int count,int columns){
		if(Game.wasPressed(1)){
			selection-=columns;
		}else if(Game.wasPressed(2)){
			selection+=columns;
		}else if(Game.wasPressed(4)){
			selection--;
		}else if(Game.wasPressed(8)){
			selection++;
		}
		// Wraps both ways: with 16 entries, up from 1 gives -3, and (-3+16)%16 is 13. This holds
		// while one step never goes below -count.
		selection=(selection+count)%count;
	}

	static void paint(Graphics g){
		g.setClip(0,0,320,240);
		Game.drawBackdrop(g);
		switch(current){
		case MAIN:
			drawList(g,PuzzleScreen.menuLabels);
			break;
		case PUZZLES:
			for(int i=0;i<16;i++){
				// A 4 by 4 grid of 75 by 50 panels on a 79 by 56 pitch; anchor 3 centres the name
				// on the panel's middle at x+37, y+25.
				int x=4+(i%4)*79;
				int y=12+(i/4)*56;
				Game.drawPanel(g,x,y,75,50,i==selection);
				Game.drawText(4,g,PuzzleScreen.levelNames[PuzzleScreen.selectGrid[i/4][i%4]],x+37,y+25,3);
			}
			break;
		case TIERS:{
			String[] labels=new String[3];
			for(int i=0;i<3;i++){
				labels[i]=Game.messages[Game.TEXT_TIERS+i];
				if(!tierOpen(i)){
					labels[i]=Game.formatStatus(Game.TEXT_LOCKED,new String[]{labels[i]});
				}
			}
			Game.drawText(0,g,PuzzleScreen.levelNames[Game.puzzleIndex],160,12,17);
			drawList(g,labels);
			int rating=Game.session.ratings[Game.puzzleIndex];
			// A rating of -1 means no ribbon yet, and time attack shows none.
			if(!PuzzleScreen.tutorialMode&&rating>=0){
				Game.drawText(0,g,Game.formatStatus(201,new String[]{PuzzleScreen.ribbonNames[rating]}),160,200,17);
			}
			break;}
		case TIME:{
			String[] labels=new String[PuzzleScreen.specialLevels.length];
			for(int i=0;i<labels.length;i++){
				labels[i]=PuzzleScreen.levelNames[PuzzleScreen.specialLevels[i]];
			}
			drawList(g,labels);
			break;}
		case NOTICE:
			Game.drawPanel(g,20,90,280,60,false);
			Game.drawText(0,g,noticeText,160,120,3);
			break;
		case TOTAL:{
			Game.drawPanel(g,20,30,280,180,false);
			Game.drawText(3,g,Game.formatStatus(Game.TEXT_TOTAL,new String[]{""+Game.totalScore}),160,60,3);
			int[] scores=Game.session.scores;
			for(int i=0;i<scores.length;i++){
				Game.drawText(0,g,Game.formatStatus(Game.TEXT_CATEGORY,new String[]{""+(i+1),""+scores[i]}),160,100+i*24,3);
			}
			break;}
		}
	}

	private static void drawList(Graphics g,String[] labels){
		for(int i=0;i<labels.length;i++){
			// Panels are 44 pixels apart, and the label at 68+i*44 is the middle of each 36-pixel
			// panel.
			Game.drawPanel(g,50,50+i*44,220,36,i==selection);
			Game.drawText(0,g,labels[i],160,68+i*44,3);
		}
	}
}
