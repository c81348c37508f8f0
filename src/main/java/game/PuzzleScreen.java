/*
 * Runs one puzzle stage of repeated rounds. The mode field picks a memory sequence (0), a
 * typed-number question (2) or a grid board (3), and difficulty holds the puzzle kind within that
 * mode. The constructor loads the kind's images and calls setupStage, which builds a round. Each
 * tick, update advances the shared state machine and then the mode's own updater, and paint draws
 * from the same state. A judged round returns to setupStage after a pause; when the timer runs
 * out, submitAnswer scores the stage against parWins, records bests and leads to the summary.
 * Kinds reuse puzzleValues, answerOrder, answerGuess, grid, gridState, lockFlags and selectedOp
 * with different meanings.
 */
package game;

import java.util.Random;

import javax.microedition.lcdui.Graphics;

public final class PuzzleScreen {

	/**
	 * Only the values 1 and 2 are tested. With 1, a digit key writes straight into the cell under
	 * the cursor in kinds 4 and 5. With 2, the select press must first open the cell for editing
	 * (selectedOp 1) before a digit is taken.
	 */
	public static int inputMode = 1;

	/**
	 * One entry for each of the 18 puzzle indices. The values 0, 2 and 3 are the mode numbers the
	 * constructor switches on, and puzzleKinds below holds the matching kind for the same index.
	 */
	public static final int[] puzzleModes = {0,0,2,2, 3,3,2,2, 2,2,0,2, 0,3,2,2, 3,3};
	/**par wins for each puzzle, one column per tier*/
	public static final int[][] parWins = new int[][]{
			{11,8,5},
			{10,8,5},
			{11,10,8},
			{9,12,8},
			{11,9,5},
			{15,7,6},
			{13,25,11},
			{9,4,2},
			{10,6,5},
			{13,13,14},
			{12,17,10},
			{9,9,9},
			{0,0,0},
			{6,3,2},
			{11,12,11},
			{9,11,11},
			{7,5,5},
			{0,0,0}
	};
	/**
	 * Parallel to puzzleModes, with one kind per puzzle index. For example, index 15 gives kind
	 * 14, the ladder, which update also treats specially by that same index.
	 */
	public static final int[] puzzleKinds = new int[]{0,1,0,2,0,1,3,7, 9,10,3,11,0,2,12,14, 4,5};
	/**
	 * The two indices that update and paint treat specially: their end-banner title does not
	 * shake, the countdown and end banner set no redraw flags, and the judged mark gets a white
	 * disc behind it.
	 */
	public static final int[] specialLevels=new int[]{16,17};
	/** Hud icon slot used for each puzzle*/
	public static final int[] iconSlots = new int[]{1,1,2,0,1,3,0,3, 2,0,0,2,0,1,2,3, 3,3};
	public static String[] hintTexts;
	/**
	 * Four rows holding 16 distinct puzzle indices; 12 and 17 are not among them.
	 */
	public static final int[][] selectGrid = new int[][]{
		{6,9,3,10},
		{1,4,13,0},
		{2,14,11,8},
		{15,5,16,7}
	};
	public static String[] levelNames;
	public static String[] statusTexts;
	/**
	 * Best points per puzzle index and tier. submitAnswer replaces an entry only when the new
	 * points are strictly higher, so a tie keeps the earlier holder.
	 */
	public static int[][] bestScores = new int[18][3];
	public static String[][] bestNames = new String[18][3];//best player for each puzzle and tier
	public static String[] menuLabels;
	/**
	 * Starting at Integer.MAX_VALUE makes the first finished tutorial in a mode and tier a record,
	 * since tutorial scores start at 0 and grow by 50 per playing tick.
	 */
	public static int[][] bestTimes = new int[][]{{Integer.MAX_VALUE,Integer.MAX_VALUE,Integer.MAX_VALUE},{Integer.MAX_VALUE,Integer.MAX_VALUE,Integer.MAX_VALUE}};//lowest tutorial score per mode and tier
	public static String[][] bestPlayers = new String[2][3];//player holding each tutorial record

	private Game game;
	public static GameImage photo;
	public static GameImage photoImage;
	public GameImage titleImage;
	public GameImage clockIcon;
	public GameImage[] ribbonImages;
	public GameImage cursorImage;
	public GameImage[] numberImages;
	public GameImage boardImage;
	public GameImage timerBarImage;
	public GameImage frameImage;
	public GameImage[] markImages;
	public GameImage[] buttonImages;
	public GameImage hintImage;
	public GameImage[] pieceImages;
	/**
	 * Base tick budgets indexed by mode: 300 for modes 0 and 1 and 500 for modes 2 and 3, before
	 * the per-puzzle multipliers in computeTimeLimit.
	 */
	public static final int[] timeLimits = new int[]{(10*30),(10*30),(50*10),(50*10)};
	/**
	 * 0 shows or prepares a round, 1 takes input, 2 shows the judged mark, 3 is the summary, 4 the
	 * opening countdown and 5 the end banner. Both update and paint switch on it.
	 */
	public int state;
	public int mode;
	/**
	 * The puzzle kind passed to the constructor, not the tier. The setup, update and draw methods
	 * switch on it within each mode.
	 */
	public int difficulty;
	/**
	 * Rewritten by update every tick: 4 by default, 0 in the end banner, 2 in the summary and 8
	 * during the countdown.
	 */
	public int frameDelay;
	/**
	 * Per-state tick counter. Most state changes reset it, and it also serves as the step timer of
	 * the sequence and slide-in previews and as the fill animation of the summary bar.
	 */
	public int stateTicks;

	public int wins;
	public int losses;

	/**
	 * Rounds judged so far. A value of 0 makes setupStage open with the countdown, and most
	 * generators raise their size or speed from it.
	 */
	public int roundCount;
	public boolean lastAnswerCorrect;

	public int digitCount;
	/**
	 * Ticks left in the stage; tickTimer ends the stage when it reaches exactly 0.
	 */
	public int timerTicks;
	/**
	 * The full budget set by computeTimeLimit, used as the divisor for the timer bar width.
	 */
	public int timeBudget;
	public int frameCount;
	/**
	 * Up to five typed digit strings. Empty strings mark unused slots, so joining all slots yields
	 * the typed number.
	 */
	public String[] typedDigits;
	public String answerText;
	public static boolean tutorialMode;
	/** Set when the whole screen has to be redrawn*/
	public boolean needsRedraw=true;
	/** Set when the board has to be repainted without clipping*/
	public boolean needsRepaint=true;
	private int backHeight;
	private int boardWidth;
	private int photoSize;//width of the picture used by the sliding puzzle
	public static int boardCenterY;
	public static int boardY;
	public int score;
	/**
	 * Score out of 1000 derived from resultRatio. It is compared with bestScores and, in
	 * campaigns, added to Game.totalScore.
	 */
	public int points;
	/**
	 * A percentage taken off resultRatio in submitAnswer; each point removes 256/100 of the ratio.
	 */
	public int bonus;
	/**
	 * 2, 1 or 0 for the three ribbon grades and -1 for none. It indexes ribbonImages and
	 * ribbonNames on the summary.
	 */
	public int ratingIndex;
	public boolean newRecord;
	/**
	 * Fixed-point result where 256 means the par was reached. It never goes below 0, but it can
	 * exceed 256 when wins beat the par.
	 */
	public int resultRatio;
	public int percent;
	public boolean previousCorrect;
	/**
	 * Bonus for consecutive correct rounds; each further correct round in a run adds the current
	 * streakBonus.
	 */
	public int streak;
	/**
	 * Next value to add to streak. It is reset to 10 after any round that is not part of a correct
	 * pair and raised by one after each payment.
	 */
	public int streakBonus;
	public static String[] hintLabels;
	public static String[] ribbonNames;
	public int panelHeight;//height of the score panel at the top of the screen in tutorial mode
	public static final int[] palette = new int[]{
			0x4DB5FF,0x4DFF5B,0xFF4E77,0xFFF13D
		};//colours for shape grids and board cells
	public static int colours[];//shuffled copy of the palette
	public int answerOrder[];//correct order of the answers
	public int answerGuess[];//player's guesses for these
	public GameImage[] tileImages;
	public GameImage[] gemImages;
	public GameImage[] arrowImages;
	public GameImage[] scoreBarImages;

	public int ticksPerStep;
	/**
	 * Position in the shown or guessed sequence, the highlighted vertex for kind 3 questions, or
	 * the flat cell index under the grid cursor. It is -1 before the first memory-sequence step is
	 * shown.
	 */
	public int cursorIndex;
	/**
	 * The option just picked. drawSequenceMode leaves that option out for one draw as feedback and
	 * then resets this to -1.
	 */
	public int lastPicked=-1;
	/**
	 * Options shown around the centre in the sequence puzzle: 4 normally, 3 on tier 0, or the
	 * shape count for kind 3. The bottom option only accepts input when this is above 3.
	 */
	public int optionCount;
	public static final String[] operators=new String[]{"+","-","*","/"};
	public int bounceHeight;
	/**
	 * Layout depends on kind: two operands; shape ids; polygon vertices as x,y pairs in fixed
	 * point; a single answer; six ints per moving number or bouncing object; or two clock hours.
	 */
	public int[] puzzleValues;
	/**
	 * Among its uses: the operator index, the shape to count, the 1-based correct object, ladder
	 * line or final piece total, the piece revealed first in pairs, and the cell-editing flag (1
	 * while editing) in kinds 4 and 5.
	 */
	public int selectedOp;			//various uses
	public int answerValue;//calculated answer for number input
	public int lastGuess;//value of the last guess for number input
	public int highlightColor;
	/**
	 * Shape angle in degrees for kind 3, an angle offset growing by one per tick for the clocks,
	 * and the number of pieces revealed in the current try of the pairs board.
	 */
	public int rotation;
	public int timeout;
	public String sequenceText;//formatted number sequence shown to the player
	public int gridRows;
	/**
	 * Previous vertex count or sequence signature, kept so that the next round never repeats it.
	 */
	public int lastTarget=-1;
	public int askSlowest;
	public boolean previewing;
	/**
	 * Last direction the ladder walker took (2 right, 0 left, 3 down). stepGridCursor refuses to
	 * go back the way it came along a rung.
	 */
	public static int lastMove=-1;

	public int gridCols=3;
	public int cellSize=20;
	public GameImage puzzleImage;//image used by the sliding puzzle
	/**
	 * Target or solution value per cell. For the ladder it is a bit set: 0x01 vertical line, 0x02
	 * rung, 0x04 walked rung, 0x08 walked line.
	 */
	public int[] grid;
	/**
	 * The player's current values, compared cell by cell with grid in isBoardDone. Kind 5 is the
	 * exception: it is checked against its clues instead.
	 */
	public int[] gridState;
	/**
	 * 0 means free, 1 revealed or being edited, 2 fixed (given, matched or block). Values above 3
	 * are a countdown before a mismatched pair is hidden again.
	 */
	public int[] lockFlags;
	public int cursorCol;
	public int cursorRow;
	private int lastCursorIndex;//cursor position on the previous draw

	/**
	 * Per-cell clues for kind 5, stored on the block cell that starts a run: rowClues holds the
	 * run to its right and colClues the run below it.
	 */
	public static int[] rowClues;
	public static int[] colClues;
	public static String photoPath;

	/**
	 * Loads the common images first, then the board, tiles and extras that the mode and kind need;
	 * the draw code for each kind reads the images loaded for it here. Fields left null, such as
	 * boardImage in the tutorial for kinds 4 and 5, lead to fallback drawing. It ends by deriving
	 * the board layout and building the first round.
	 */
	public PuzzleScreen(Game game, int gameMode, int kind){
		this.game = game;
		Media.playCue(4,4);

		Game.stages=4;

		Game.rng=new Random();
		mode=gameMode;
		difficulty=kind;
		buttonImages=new GameImage[1];
		buttonImages[0] = new GameImage(Game.loadBytes(65539));
		timerBarImage=new GameImage(Game.loadBytes(65593));
		clockIcon = new GameImage(Game.loadBytes(65571));
		cursorImage=new GameImage(Game.loadBytes(65542));
		titleImage=new GameImage(Game.loadBytes(65594));
		markImages = new GameImage(Game.loadBytes(65541)).split(2);
		switch(mode){
		case 0:
			frameImage = new GameImage(Game.loadBytes(65559));
			switch (kind) {
			case 0:
				boardImage = new GameImage(Game.loadBytes(65586));
				// The palette is copied so that the shuffle below does not reorder the shared
				// table.
				colours=new int[4];

				for (int i=0; i<4; i++){
					colours[i]=palette[i];
				}
				// Each slot swaps with a random slot, so the four colours stay a permutation while
				// the colour of each option position changes between stages.
				for (int i=0;i<4;i++){//shuffle
					int i2=Game.nextInt(4);
					int temp=colours[i];
					colours[i]=colours[i2];
					colours[i2]=temp;
				}
				break;
			case 1:
				boardImage = new GameImage(Game.loadBytes(65586));
				// Game.variant modulo 3 selects one of three matching gem and tile sheets.
				if(Game.variant%3==0){
					gemImages = new GameImage(Game.loadBytes(65563)).split(4);
					tileImages = new GameImage(Game.loadBytes(65566)).split(4);
				}else if(Game.variant%3==1){
					gemImages = new GameImage(Game.loadBytes(65565)).split(4);
					tileImages = new GameImage(Game.loadBytes(65568)).split(4);
				}else{
					gemImages = new GameImage(Game.loadBytes(65564)).split(4);
					tileImages = new GameImage(Game.loadBytes(65567)).split(4);
				}

				// Gems and tiles are swapped at the same indices so that gem i and tile i keep
				// depicting the same item. The preview draws gemImages, while the answer row draws
				// tileImages and the options draw arrowImages.
				for (int i=0;i<4;i++){//shuffle
					int i2=Game.nextInt(4);
					GameImage gem=gemImages[i];
					GameImage tile=tileImages[i];
					gemImages[i]=gemImages[i2];
					tileImages[i]=tileImages[i2];
					gemImages[i2]=gem;
					tileImages[i2]=tile;
				}
				// The answer options around the centre are drawn from arrowImages, so here they
				// are the same shuffled tiles.
				arrowImages=tileImages;
				break;
			case 3:
				gemImages = new GameImage(Game.loadBytes(65565)).split(4);
				tileImages = new GameImage(Game.loadBytes(65568)).split(4);
				arrowImages=tileImages;
				boardImage = new GameImage(Game.loadBytes(65587));
				break;
			}
			break;
		case 2:
			switch (kind) {
			case 0:
			case 7:
				boardImage = new GameImage(Game.loadBytes(65578));
				break;
			case 2:
				boardImage = new GameImage(Game.loadBytes(65580));
				tileImages = new GameImage(Game.loadBytes(65567)).split(4);
				gemImages = new GameImage(Game.loadBytes(65564)).split(4);
				break;
			case 3:
				boardImage = new GameImage(Game.loadBytes(65591));
				tileImages=new GameImage[1];
				tileImages[0]=new GameImage(Game.loadBytes(65573));
				break;
			case 9:
				boardImage = new GameImage(Game.loadBytes(65585));
				break;
			case 10:
				boardImage = new GameImage(Game.loadBytes(65577));
				tileImages = new GameImage(Game.loadBytes(65570)).split(6);
				break;
			case 11:
				boardImage = new GameImage(Game.loadBytes(65579));
				break;
			case 12:
				boardImage = new GameImage(Game.loadBytes(65581));
				pieceImages = new GameImage(Game.loadBytes(65546)).split(2);
				hintImage = new GameImage(Game.loadBytes(65543));
				break;
			case 14:
				boardImage = new GameImage(Game.loadBytes(65589));
				tileImages = new GameImage(Game.loadBytes(65572)).split(1);
				break;
			}
			break;
		case 3:
			switch (kind) {
			case 0:
				boardImage = new GameImage(Game.loadBytes(65588));
				break;
			case 1:
				boardImage = new GameImage(Game.loadBytes(65582));
				// A chosen photo is read once. photoPath is cleared whether or not reading
				// succeeds, so a failed read is reported by the dialog and not retried on the next
				// stage.
				if(Media.photoAvailable&&photoPath!=null){//load the chosen photo
					photo=null;
					photoImage=null;
					byte[] tmp = Media.readPhoto();
					boolean gotPhoto=false;
					if(tmp!=null){
						photo=new GameImage(tmp,150,150);
						gotPhoto=true;
						photoPath=null;
						photoImage=photo;
					}else{
						photoImage=null;
					}
					Game.resetState();
					Game.hudAlpha=100;
					if(!gotPhoto){
						photoPath=null;
						Game.alertPending=true;
						Game.showDialog(Game.makeDialog("",Game.messages[254],null,null,3),false);
					}
				}
				// Without a photo, the bundled picture is used instead.
				if(photoImage!=null){
					puzzleImage=photoImage;
				}else{
					puzzleImage = new GameImage(Game.loadBytes(65561));
				}
				// 150 matches the size the photo is loaded at. Otherwise the image's own width
				// sets the picture size that drawGrid splits into tiles.
				if(puzzleImage==null){
					photoSize=150;
				}else{
					photoSize=puzzleImage.width;
				}
				arrowImages = new GameImage(Game.loadBytes(65569)).split(4);
				break;
			case 2:
				boardImage = new GameImage(Game.loadBytes(65586));
				// Eight faces for the pairs board: slots 0 to 3 come from one sheet and 4 to 7
				// from another, matching piece ids 0 to 7 in setupBoard.
				numberImages=new GameImage[8];
				GameImage[] tmpImages=new GameImage(Game.loadBytes(65567)).split(4);
				for (int i=0;i<tmpImages.length;i++){
					numberImages[i]=tmpImages[i];
				}
				tmpImages=new GameImage(Game.loadBytes(65568)).split(4);
				for (int i=0;i<tmpImages.length;i++){
					numberImages[i+4]=tmpImages[i];
				}
				break;
			case 4:
			case 5:
				// The tutorial runs these kinds without a board image, which changes the layout
				// below.
				if(!tutorialMode){
					boardImage = new GameImage(Game.loadBytes(65582));
				}
				break;
			}
			break;
		}
		// 56 is the height of the band that drawBand paints at the bottom of the board, so boardY
		// is the playing height above it. For a 200-pixel board, boardY is 144 and boardCenterY is
		// 24 + 72 = 96, where 24 is the board's top offset.
		if(boardImage!=null){
			boardY=boardImage.height-56;
			backHeight=boardImage.height;
			boardWidth=boardImage.width;
		}else{
			backHeight=0;
			boardWidth=0;
			// With no board, backHeight is 0 and boardY becomes -56 outside the tutorial. The
			// tutorial instead uses 240 minus the backdrop image height.
			if(!tutorialMode){
				boardY = backHeight - 56;
			}else{
				boardY =240-Game.backdropImage.height;
			}
		}
		boardCenterY=24+(boardY>>1);
		// Called last because the round generators read boardWidth, backHeight and boardY.
		setupStage();
	}

	/**Rebuilds the answer text and adds a typed digit to it*/
	private void appendDigit() {
		// The text is rebuilt from the slots before the new digit is stored, so a digit typed now
		// appears in answerText only on the next call. With "1" and "2" stored and key 51 pressed,
		// answerText is "12" now and "123" on the next tick.
		answerText = "";
		for(int i=0;i<digitCount;i++){
			answerText=answerText+typedDigits[i];
		}
		// Accepts codes 48 to 57, which subtracting 48 turns into digits 0 to 9, and only while a
		// slot is free. Resetting stateTicks delays updateQuestion's wrong-prefix check, which
		// fires at stateTicks 2, until two ticks after the latest digit.
		if(Game.lastKey>47&&Game.lastKey<58&&digitCount<typedDigits.length){
			stateTicks=0;//restart the timer
			int digit=Game.lastKey-48;//number
			Game.pollInput();
			typedDigits[Math.min(typedDigits.length,digitCount)]=""+digit;
			if(digitCount<typedDigits.length){
				digitCount++;
			}
		}
	}

	/**Clears the typed answer; every slot starts as an empty string*/
	private void resetAnswer() {
		digitCount = 0;
		answerText = "";
		// Five slots cap a typed answer at five digits.
		typedDigits = new String[5];
		for(int i=0;i<typedDigits.length;i++){
			typedDigits[i]="";
		}
	}

	/**
	 * Builds a new round for the current mode. State 0 lets the round show its preview or pass
	 * straight to input. Only the first round (roundCount 0) opens with the countdown in state 4
	 * instead, which update leaves through beginRound.
	 */
	private void setupStage(){

		Game.pollInput();
		stateTicks = 0;

		switch(mode){
		case 0:
			setupSequence();
			break;
		case 2:
			setupQuestion();
			break;
		case 3:
			setupBoard();
			break;
		}
		state = 0;

		if(roundCount==0){
			state=4;//countdown shown at the start
		}
		needsRedraw = true;needsRepaint=true;
	}

	/**
	 * The HUD icon for the current puzzle is drawn only at full HUD alpha (100). The text is
	 * always centred at x 160 on the line given by Game.lineY(11).
	 */
	public static void drawHint(Graphics g,String str){
		if(Game.hud.icons!=null){
			GameImage hint=Game.hud.icons[iconSlots[Game.puzzleIndex]];
			if(Game.hudAlpha==100){
				hint.draw(g,6,6);
			}
		}
		Game.drawText(1,g, str, 160, Game.lineY(11), 17);
	}

	/** set time limits*/
	private void computeTimeLimit(){
		// Also clears the score, so the tutorial count, which grows by 50 per tick, starts from 0.
		score = 0;
		timeBudget = timeLimits[mode];
		//increase the time for certain levels
		switch(Game.puzzleIndex){
		case 13:
			if(Game.tier==2){
				timeBudget*=6;
			}else{
				timeBudget*=4;
			}break;
		case 14:
			timeBudget/=2;
			break;
		case 4:
			if(Game.tier==2){
				timeBudget*=6;
			}else{
				timeBudget*=2;
			}
			break;
		case 16:
			if(Game.tier==2){
				timeBudget*=6;
			}else{
				timeBudget*=2;
			}
			break;
		case 5:
			timeBudget*=2;
			break;
		case 6:
			if(Game.tier==0){
				timeBudget/=2;
			}
			break;
		case 7:
			if(Game.tier==2){
				timeBudget*=2;
			}
			break;
		}
		// The countdown starts full.
		timerTicks = timeBudget;
	}

	/**decreases the timer, scores the round when it reaches 0*/
	private void tickTimer() {
		// The test is for exactly 0. submitAnswer then leaves state 1, so the timer is not ticked
		// again.
		timerTicks--;
		if (timerTicks==0) {
			submitAnswer();
		}
	}

	/**
	 * Tests whether the current input is correct
	 */
	private void checkAnswer(){
		// Stores the verdict and enters state 2, where update plays the sound, waits and counts
		// the result. The tutorial skips judging and scores the stage at once.
		Game.pollInput();
		stateTicks = 0;
		if(tutorialMode){
			submitAnswer();//the tutorial goes straight to scoring
			return;
		}
		switch(mode){
		case 0:
			lastAnswerCorrect=matchesAnswer();
			state=2;
			break;
		case 2:
			lastAnswerCorrect=isGuessCorrect();
			state=2;
			break;
		case 3:
			lastAnswerCorrect = isBoardDone();
			state=2;
			needsRedraw = true;needsRepaint=true;
			break;default:
				lastAnswerCorrect=true;
				state=2;
		}
	}

	/**
	 * Scores the finished puzzle, records results and moves to the result state
	 */
	private void submitAnswer(){
		// The ratio is wins/par minus losses/(2·par) minus the bonus percent, clamped at 0, in
		// fixed point with 256 as 1. For par 10 with 8 wins and 2 losses, that is about 205 − 26 ≈
		// 179, giving roughly 700 points and 70 percent, which earns rating 1. Tutorial stages
		// skip this part.
		Game.pollInput();

		if(!tutorialMode){
			resultRatio = Game.divide(wins<<8,parWins[Game.puzzleIndex][Game.tier]<<8);
			int subTime=Game.divide(losses<<8,(parWins[Game.puzzleIndex][Game.tier]*2)<<8);
			resultRatio-=subTime;
			int subBonus = 256*bonus/100;
			resultRatio-=subBonus;
			resultRatio=Math.max(0, resultRatio);
			points =Game.multiply(resultRatio,1000*256)>>8;
			percent=Game.multiply(resultRatio,100*256)>>8;
		}

		if(percent<50&&!tutorialMode){//low results play a different cue
			Media.playCue(3,1);
		}else{
			Media.playCue(3,6);
		}

		// Outside campaigns, tutorials keep the lowest score (50 per tick spent) and go straight
		// to the summary, while other stages grade the percent and show the end banner first.
		if(!Game.campaignMode){
			if(tutorialMode){
				if(score<bestTimes[Game.modeIndex][Game.tier]){
					newRecord=true;
					bestTimes[Game.modeIndex][Game.tier]=score;
					bestPlayers[Game.modeIndex][Game.tier]=Game.session.name;
				}
				finishStage();
			}else{
				// 80 percent unlocks the next tier of this puzzle unless this is the top tier or
				// Game.tierLocked() returns true. unlockHint is set only when that tier was still
				// locked.
				if(percent>=80){
					if(Game.tier<2&&!Game.tierLocked()){
						if(!Game.session.unlocked[Game.puzzleIndex][Game.tier+1]){
							Game.unlockHint=Game.tier+1;
							Game.session.unlocked[Game.puzzleIndex][Game.tier+1]=true;//unlock the next tier
						}
					}
					ratingIndex=2;
				}else if(percent>=50){
					ratingIndex=1;
				}else if(percent>=20){
					ratingIndex=0;
				}else{
					ratingIndex=-1;//no rating
				}
				//Test for a high score
				if(points>bestScores[Game.puzzleIndex][Game.tier]){
					newRecord=true;
					bestScores[Game.puzzleIndex][Game.tier]=points;
					bestNames[Game.puzzleIndex][Game.tier]=Game.session.name;
				}

				// Recorded for every graded stage, including those with rating -1.
				Game.session.recordResult(Game.puzzleIndex,ratingIndex);
				state=5;
			}
		}else if(Game.campaignMode){
			// Campaign results add to the running total and fill the puzzle's slot in roundScores,
			// capped at 100. The last round of Game.roundList saves all slots at once.
			Game.totalScore+=points;
			Game.roundScores[iconSlots[Game.puzzleIndex]]=Math.min(100,percent);
			if(Game.roundIndex==Game.roundList.length-1){
				Game.session.recordAll(Game.roundScores);
			}
			state=5;
		}
		// Restarts the counter that the end banner waits on.
		stateTicks=0;
	}

	/**
	 * Called when the countdown reaches frame 50. It sets the time budget and drops into state 0
	 * so that the first round's preview runs.
	 */
	public final void beginRound() {
		computeTimeLimit();
		frameDelay=4;
		state = 0;
		needsRedraw = true;needsRepaint=true;

	}

	/**
	 * Runs the shared state machine first and the mode's updater after it, so a state change made
	 * here is seen by the updater in the same tick. The two key flags checked first end the stage
	 * immediately; the second one also sets wins to 40 before scoring.
	 */
	public final void update() {

		frameCount++;
		frameDelay=4;
		if(Game.inputReady){
			if(Game.wasPressed(4096)){
				Game.pollInput();
				submitAnswer();
			}else if(Game.wasPressed(16384)){
				Game.pollInput();
				wins=4*10;
				submitAnswer();
			}
		}

		switch (state){
		case 0:

			break;
		// The tutorial has no timer. Its score climbs by 50 per tick, so a faster finish means a
		// lower score.
		case 1://main playing state

			if(!tutorialMode){
				tickTimer();	break;
			}else{
				score+=50;//the tutorial score grows while playing
				break;
			}
		// The end banner lasts 40 ticks before finishStage switches to the summary.
		case 5:
			stateTicks++;
			frameDelay=0;
			if(stateTicks>=20*2){
				stateTicks=0;
				Game.pollInput();
				finishStage();
			}
			if(Game.puzzleIndex!=16&&Game.puzzleIndex!=17){
				needsRepaint=true;needsRedraw=true;
			}
			break;
		case 2:	{//the answer has been judged
			needsRedraw = true;needsRepaint=true;
			// checkAnswer resets stateTicks to 0, and the increment comes after this test, so the
			// sound plays on the second tick of the state.
			if(stateTicks==1){
				if(lastAnswerCorrect){
					Media.playCue(3,4);//correct sound effect
				}else{
					Media.playCue(3,5);//incorrect sound effect
					Media.pause(400);
				}
			}
			stateTicks++;
			boolean b=false;
			// The ladder puzzle (index 15) waits until the path animation reaches the bottom row;
			// other puzzles wait 21 ticks.
			if(Game.puzzleIndex==15){
				if(cursorRow==gridRows-1)
					b=true;
			}else{
				if(stateTicks>20){
					b=true;
				}
			}if(b){
				stateTicks=0;
				Game.pollInput();
				// Two correct rounds in a row pay the current streakBonus and raise it. After a
				// wrong round, three correct ones add 0, 10 and then 11.
				if(previousCorrect&&lastAnswerCorrect){
					streak+=streakBonus;
					streakBonus++;
				}else{
					streakBonus=10;
				}
				previousCorrect = lastAnswerCorrect;
				if(lastAnswerCorrect)wins++;else losses++;
				// The counters are updated before setupStage, so the next round's size and speed
				// use the new roundCount.
				roundCount++;
				setupStage();

			}
			break;}

		case 3:
			frameDelay=2;
			stateTicks++;
			break;
		case 4://countdown before the first round
			frameDelay=8;
			// frameCount counts every update from construction, so the countdown lasts 50 ticks.
			// paint shows 3 for frames 0 to 15, 2 for frames 16 to 31 and 1 from frame 32 on.
			if(frameCount==50){
				beginRound();
			}
			if(Game.puzzleIndex!=16&&Game.puzzleIndex!=17){
				needsRedraw = true;needsRepaint=true;
			}
			Game.playSound(3);
			Game.flushSound();
			break;
		}
		switch(mode){
		case 0:
			updateSequenceInput();
			break;
		case 2:
			updateQuestion();
			break;
		case 3:
			updateBoard();
			break;
		}

	}

	/**frees the puzzle images and loads the summary images*/
	private void finishStage() {
		// Loads the summary's three ribbons, indexed by ratingIndex, and the empty and filled
		// score-bar images.
		state=3;
		Game.unloadPuzzle();
		boardImage=null;
		pieceImages=null;
		arrowImages=null;
		hintImage=null;
		gemImages=null;
		markImages=null;
		ribbonImages=new GameImage(Game.loadBytes(65547)).split(3);
		scoreBarImages=new GameImage(Game.loadBytes(65592)).split(2);
	}

	/**draws the bar at the top of the screen that shows how much time is left*/
	private void drawTimerBar(Graphics g) {
		// The bar's width is timerTicks/timeBudget of 290 pixels; with half the budget left, it is
		// 145 pixels wide.
		timerBarImage.drawAt(g, 0, 0);
		g.setColor(0x315952);
		g.fillRect(20, 9, Game.multiply(Game.divide(timerTicks<<8, timeBudget<<8),290<<8)>>8, 5);
	}

	private void drawPuzzle(Graphics g) {
		switch(mode){
		case 0:
			drawSequenceMode(g);
			break;
		case 2:
			drawQuestion(g);
			break;
		case 3:
			drawGridMode(g);
			break;
		}
	}

	private void drawResultTexts(Graphics g) {
		// Tutorial summary: two message lines with the score between them, each step being the
		// height of font 3 plus 10 pixels, starting above y 111.
		int y =111-Game.fontHeights[3]-10;
		Game.drawText(0,g,Game.messages[190], 160, y, 3);
		y+=(Game.fontHeights[3]+10);
		Game.drawText(3,g,Game.formatScore(score, true, true), 160, y, 3);
		y+=(Game.fontHeights[3]+10);
		Game.drawText(0,g,Game.messages[191], 160, y, 3);

	}

	public final void paint(Graphics g) {
		// A full clear happens only when both redraw flags are set. drawGrid clears them, so later
		// frames redraw only the changed parts.
		if(needsRedraw&&needsRepaint){
			g.setClip(0,0,320,240);
			Game.drawBackdrop(g);
		}
		// The tutorial's score strip is repainted every frame inside a clip, drawn twice one pixel
		// apart to give a shadow.
		if(tutorialMode&&state!=3){//draw the tutorial score at the top
			panelHeight=4+Game.fontHeights[0]+1;
			g.setClip(0,0,320,panelHeight);
			Game.drawBackdrop(g);
			String tmp=Game.formatScore(score, true, true);
			Game.drawText(0, g, tmp, 160, 5, 17);
			Game.drawText(2, g, tmp, 159, 4, 17);
			g.setClip(0,0,320,240);
		}
		if(state!=3){
			if(needsRedraw&&needsRepaint){
				drawBackground(g,(320-boardWidth)>>1,24);
			}
			if(!tutorialMode){//draw the timer bar
				drawTimerBar(g);
			}
		}
		if(state==3&&Game.campaignMode){
			Game.formatStatus(212,new String[]{""+(Game.roundIndex+1)});
		}
		switch (state){
		case 0:
			drawPuzzle(g);
			break;
		case 1:
		case 2:
		case 5:
			drawPuzzle(g);
			//Draw the mark
			if(state==2){
				int img=0;
				if(!lastAnswerCorrect)
					img=1;
				int x=(320-markImages[img].width)>>1;
				int y=(240-markImages[img].height)>>1;
				if(Game.puzzleIndex==16||Game.puzzleIndex==17){
					g.setColor(0xFFFFFF);
					g.fillArc(x-0,y-0,markImages[img].height+0,markImages[img].height+0,0,360);
				}
				// The mark blinks: it is shown for three ticks and hidden for three.
				if(stateTicks%6<3){
					markImages[img].draw(g,x,y);
				}
			}else if(state==5){
				// The title shakes by a random offset each frame, except on puzzles 16 and 17. The
				// label is drawn at four one-pixel offsets in font 0 and then in font 2 on top,
				// forming an outline.
				int shakeX =Game.randomOffset(3);
				int shakeY =Game.randomOffset(3);
				if(Game.puzzleIndex==16||Game.puzzleIndex==17){
					shakeX=0;
					shakeY=0;
				}
				titleImage.draw(g,((320-titleImage.width)>>1)+shakeX,((240-titleImage.height)>>1)+shakeY);
				Game.drawText(0, g, Game.messages[223], 160, 130, 3);
				Game.drawText(0, g, Game.messages[223], 160+1, 130, 3);
				Game.drawText(0, g, Game.messages[223], 160, 130+1, 3);
				Game.drawText(0, g, Game.messages[223], 160, 130-1, 3);
				Game.drawText(0, g, Game.messages[223], 160-1, 130, 3);
				Game.drawText(2, g, Game.messages[223], 160, 130, 3);
			}
			break;
		case 3://draws the level summary
			Game.drawPanel(g,3,5,320-6,240-27,false);
			if(tutorialMode){
				drawResultTexts(g);
				break;
			}
			// Ratings show only outside campaigns and only when one was earned.
			boolean showRating=false;
			if((!Game.campaignMode)){
				if(ratingIndex>=0){
					showRating=true;
				}
			}

			String resultText="";
			int lineH =Game.fontHeights[0];
			int ty =5+lineH;
			// A new record replaces the grade message, except in campaigns.
			if(!newRecord||Game.campaignMode){
				if(percent>=100)resultText=Game.messages[195];else if(percent>=80)resultText=Game.messages[196];else if(percent>=50)resultText=Game.messages[197];else resultText=Game.messages[198];

			}else{
				resultText=Game.messages[194];
			}

			g.setColor(0xFFFFFF);g.fillRect(7,9,10,10);clockIcon.draw(g,13,(ty-(clockIcon.height>>1))+4);
			Game.drawText(0,g,resultText, 160, ty, 17);
			ty+=lineH;
			ty+=(lineH>>1);
			if(!showRating){
				ty+=(ribbonImages[0].height>>1);
			}
			Game.textWidth(3,""+points);
			//draw the score bar
			scoreBarImages[0].draw(g,((320-scoreBarImages[0].width)>>1)-0,ty);
			// maxLevel is the fillable height scaled by resultRatio. currentLevel grows with
			// stateTicks up to 40, since min(40, t)·256/10240 is t/40. At tick 20, with a ratio of
			// 256 and a 120-pixel bar, half of 100 pixels, that is 50, is filled.
			int maxLevel=Game.multiply(resultRatio,(scoreBarImages[0].height-20)<<8);
			int currentLevel=Game.multiply(Game.divide(Math.min(40,stateTicks)<<8,10*1024),maxLevel)>>8;
			// The clip shows only the bottom currentLevel pixels of the filled bar over the empty
			// one, ending 10 pixels above its base.
			g.setClip(0,ty+scoreBarImages[0].height-currentLevel-10,320,currentLevel);
			scoreBarImages[1].draw(g,((320-scoreBarImages[0].width)>>1)-0,ty);
			g.setClip(0,0,320,240);
			Game.drawText(3,g,new StringBuffer().append(points).append("").toString(), 160, ty+(scoreBarImages[0].height>>1), 3);
			//draw stats window
			ty+=lineH+scoreBarImages[1].height;
			g.setColor(0xE0E0E0);
			g.fillRect(8,ty,304,lineH*3);
			g.setColor(0xFFFFFF);
			g.fillRect(8,ty+1,304,1);
			g.fillRect(8,ty+(lineH*3)-2,304,1);
			ty+= lineH>>1;
			Game.drawText(0,g, Game.formatStatus(199,new String[]{""+wins}), 160, ty, 17);ty+= lineH;
			Game.drawText(0,g, Game.formatStatus(200,new String[]{""+losses}), 160, ty, 17);ty+= lineH;
			ty+=lineH;
			if(showRating){
				ribbonImages[ratingIndex].draw(g,(320-ribbonImages[0].width)>>1,ty);
				ty+=(lineH>>1)+ribbonImages[0].height;
				Game.drawText(0,g,Game.formatStatus(201,new String[]{ribbonNames[ratingIndex]}), 160, ty, 17);
			}
			break;

		case 4://countdown
			// Shows 3, 2 and 1 in steps of 16 frames and never goes below 1 before beginRound
			// leaves this state at frame 50.
			int goCountDown = Math.max(1,3-frameCount/16);
			Game.hud.draw(g,0,0);
			buttonImages[0].drawAt(g,160,40);
			Game.drawText(3,g,""+goCountDown,211,78,3);
			break;
		}

	}

	private static void drawPixel(Graphics g,int color,int x,int y) {
		g.setColor(color);
		g.fillRect(x, y, 1, 1);

	}

	/**Draws a 56 pixel band with a black top edge at the bottom of the backdrop*/
	private void drawBand(Graphics g,int color) {
		// These are the same 56 pixels the constructor subtracts for boardY, so the band sits just
		// under the playing area.
		int y=24+backHeight-56;
		g.setColor(color);
		g.fillRect(0, y, 320, 56);
		g.setColor(0x0);
		g.fillRect(0, y, 320, 1);
	}

	/**
	 * With no board image, each puzzle index gets its own flat fills and bands, and only a single
	 * pixel is drawn at the board position itself. Tutorials draw nothing here.
	 */
	private void drawBackground(Graphics g,int backOffX, int y) {
		if(boardImage!=null){
			boardImage.draw(g,backOffX,y);
		}else if(!tutorialMode){
			switch(Game.puzzleIndex){
			case 0:
			case 1:
			case 13:
				drawPixel(g,0x3A5C7A,backOffX,y);
				break;
			case 2:
			case 7:
				drawPixel(g,0x83D2E9,backOffX,y);
				g.setColor(0xC7F2FF);
				g.fillRect(0,120,320,120);
				g.setColor(0xFFFFFF);
				g.fillRect(5,(80)-(Game.fontHeights[3]>>1)-2,320-10,Game.fontHeights[3]+4);
				break;
			case 3:
				drawPixel(g,0x23794B,backOffX,y);
				drawBand(g,0xFFFFFF);
				break;
			case 4:
				drawPixel(g,0x1B487D,backOffX,y);
				g.setColor(0x022E);
				g.fillRect(10,34,320-20,240);
				break;
			case 6:
			case 15:
				drawPixel(g,0x0D3263,backOffX,y);
				drawBand(g,0xFFFFFF);
				break;
			case 8:
				drawPixel(g,0xFFFFFF,backOffX,y);
				drawBand(g,0xFFDDCC);
				break;
			case 9:
				drawPixel(g,0x8ECAFD,backOffX,y);
				g.setColor(0xB69F71);
				g.fillRect(0,143,320,240);
				drawBand(g,0xFFFFFF);
				break;
			case 10:
				drawPixel(g,0x23794B,backOffX,y);
				break;
			case 11:
				drawPixel(g,0x9DBDB4,backOffX,y);
				drawBand(g,0xFFFFFF);
				break;
			case 14:
				drawPixel(g,0x063379,backOffX,y);
				g.setColor(0x6B9E63);
				g.fillRect(0,117+(pieceImages[0].height),320,120);
				drawBand(g,0xFFFFFF);
				break;
			}
		}
	}

	/**Draws a box outline in one colour and fills it with another*/
	public static void drawFramedRect(Graphics g,int x,int y,int w,int h, int fillColor, int borderColor){

		// The outline lies one pixel outside the fill, so the drawn box is w+2 by h+2.
		g.setColor(borderColor);
		g.drawRect(x-1, y-1, w+1, h+1);
		g.setColor(fillColor);

		g.fillRect(x, y, w, h);
	}



	/**
	 * Compares every ordered pair. An array of repeated zeros counts as having duplicates, which
	 * makes setupSequence's generation loop run at least once.
	 */
	private static boolean hasDuplicate(int[] arr) {
		for(int i=0;i<arr.length;i++){
			for(int j=0;j<arr.length;j++){
				if(j!=i&&arr[i]==arr[j]){
					return true;
				}
			}
		}
		return false;
	}

	/** Sets up the values for the memory sequence*/
	private void setupSequence() {
		// ticksPerStep starts at 20 − min(14, roundCount + 2): 18 in round 0, falling to 6 from
		// round 12 on. Tier 1 keeps it at 14 or more; tier 2 subtracts roundCount again, with a
		// floor of 10.
		cursorIndex = -1;
		ticksPerStep = 20-Math.min(14,(roundCount+2));
		int choiceCount = 2;
		optionCount = 4;
		switch (Game.tier) {
		case 0:
			//limit the maximum number of choices
			choiceCount=2+(roundCount/3);
			if(roundCount>2)
				choiceCount=Math.max(choiceCount,3);
			choiceCount=Math.min(4,choiceCount);
			break;
		case 1:
			ticksPerStep=Math.max(14,ticksPerStep);
			//limit the maximum number of choices
			choiceCount=3+(roundCount/3);
			choiceCount=Math.min(5,choiceCount);
			break;
		case 2:
			//limit the maximum number of choices
			choiceCount=4+(roundCount/2);
			ticksPerStep-=(roundCount*1);
			ticksPerStep=Math.max(10,ticksPerStep);
			choiceCount=Math.min(6,choiceCount);
			break;
		}
		answerOrder = new int[choiceCount];
		stateTicks = 0;
		if (difficulty==3) {//order shapes by how often they appear
			// Kind 3 shows a grid of 8, 16 or 24 random shapes at once (cursorIndex 0). The answer
			// is the shape ids ordered from most to least frequent.
			cursorIndex=0;
			int count=3;
			if(Game.tier==2)
				count=4;
			optionCount=count;
			answerOrder=new int[count];
			puzzleValues=new int[8+(Game.tier*8)];
			int[] shapeCounts=new int[count];
			// Starting from an all-zero count array makes the body run at least once. It repeats
			// until no two shapes share a count, so the expected order is unambiguous.
			while(hasDuplicate(shapeCounts)){//repeat until every shape has a different count
			shapeCounts=new int[count];
			for (int i = 0; i < puzzleValues.length; i++) {
				puzzleValues[i] = Game.nextInt(count);
			}
			for (int i = 0; i < puzzleValues.length; i++) {
				shapeCounts[puzzleValues[i]]++;
			}
			}
			for(int i=0;i<count;i++){
				answerOrder[i]=i;
			}

			// Bubble sort by count, descending, moving answerOrder along with the counts. Counts
			// 2, 5 and 1 for shapes 0, 1 and 2 give the order 1, 0, 2.
			boolean sorted=false;
			while(!sorted){
				sorted=true;
				for(int i=1;i<shapeCounts.length;i++){
					if(shapeCounts[i]>shapeCounts[i-1]){
						int tmp=shapeCounts[i-1];
						shapeCounts[i-1]=shapeCounts[i]	;
						shapeCounts[i]=tmp;
						tmp=answerOrder[i-1];
						answerOrder[i-1]=answerOrder[i];
						answerOrder[i]=tmp;
						sorted=false;
					}
				}
			}

		} else {
			// Other kinds choose random options with no option twice in a row; on a repeat, i--
			// redraws the current position.
			if (Game.tier == 0) {
				optionCount = 3;
			}
			for (int i = 0; i < answerOrder.length; i++) {
				answerOrder[i] = Game.nextInt(optionCount);
				if (i > 0 && answerOrder[i] == answerOrder[i - 1]) {
					i--;
				}
			}
		}
		// -1 marks an unanswered slot. It never equals an option, so matchesAnswer stays false
		// until every slot is filled correctly.
		answerGuess = new int[answerOrder.length];
		for (int i = 0; i < answerOrder.length; i++) {
			answerGuess[i] = -1;
		}
	}

	/** Steps through the sequence; when it is finished the player may start guessing*/
	private void stepSequence() {
		// Advances one item every ticksPerStep ticks. For the memory sequence, cursorIndex starts
		// at -1, so the first interval shows nothing. After the last item, cursorIndex resets to 0
		// and input starts in state 1.
		stateTicks++;
		if (stateTicks == ticksPerStep) {
			stateTicks = 0;
			cursorIndex++;
			if (cursorIndex == answerOrder.length) {
				cursorIndex = 0;
				Game.pollInput();
				state = 1;
			}
		}
	}

	private void updateSequenceInput(){
		switch (state) {
		case 0:
			stepSequence();
			break;
		case 1:
			boolean mismatch = false;
			// Any guessed slot before cursorIndex that differs from the answer ends the round
			// early.
			for (int i = 0; i < cursorIndex; i++) {
				if (answerGuess[i] != answerOrder[i]) {
					mismatch = true;
				}
			}
			// A complete, correct sequence is judged right away. A full or wrong one goes through
			// the next branch, whose counter test passes on its first tick, so it is judged at
			// once too.
			if (matchesAnswer()) {
				cursorIndex = answerGuess.length;
				checkAnswer();
			} else if (cursorIndex == answerGuess.length || mismatch) {
				stateTicks++;
				if (stateTicks > 0) {
					stateTicks = 0;
					checkAnswer();
				}
			} else {
				int move = -1;
				// Each flag picks the option drawn in the matching position: 1 the top option, 2
				// the bottom one (only with four options), 4 the left one and 8 the right one.
				if (Game.wasPressed(1)) {
					move = 1;
				} else if (Game.wasPressed(2) && optionCount > 3) {
					move = 3;
				} else if (Game.wasPressed(4)) {
					move = 0;
				} else if (Game.wasPressed(8)) {
					move = 2;
				}
				if (move != -1) {
					lastPicked = move;
					if (cursorIndex < answerGuess.length) {
						answerGuess[cursorIndex] = move;
					}
					Game.pollInput();
					cursorIndex++;
					if (cursorIndex == answerGuess.length) {
						stateTicks=0;
					}
				}
			}
			break;
		}
	}

	/**tests whether the player's answer matches the correct order*/
	private boolean matchesAnswer() {
		boolean b = true;
		for (int i = 0; i < answerGuess.length; i++) {
			if (answerGuess[i] != answerOrder[i]) {
				b = false;
				break;
			}
		}
		return b;
	}

	/**draws the sequence puzzle*/
	private void drawSequenceMode(Graphics g){
		// y is the vertical centre of the preview frame and of the option cross. 24 + backHeight
		// is the board's bottom edge, moved up by half the panel image height and 15 pixels more.
		int y=0;
		if(Game.panelImage!=null){
			y = Game.panelImage.height;
		}
		y = 24 + backHeight - (y>>1)-15;
		int x;
		switch (state) {
		case 0://show the sequence
			g.setColor(0x808080);
			if(difficulty!=3){
				if(frameImage!=null){
					frameImage.drawAt(g,(320-frameImage.width)>>1,y-(frameImage.height>>1));
				}else if(gemImages!=null){
					g.setColor(0xFFFFFF);
					int size=gemImages[0].width+(gemImages[0].width>>1);
					g.fillRect((320-size)>>1,y-(size>>1),size,size);
				}
			}
			// A cursorIndex of -1 means the first step has not started yet.
			if(cursorIndex!=-1){
				switch (difficulty) {
				case 0:
					drawFramedRect(g,133,y-27,55, 55,colours[answerOrder[cursorIndex]],0x808080);
					break;
				case 1:
					x=gemImages[answerOrder[cursorIndex]].width>>1;
					gemImages[answerOrder[cursorIndex]].draw(g,160-x,y-x);
					break;
				case 3:
					// Kind 3 draws its shape grid in four columns: 8, 16 or 24 shapes make 2, 4 or
					// 6 rows.
					drawPieceGrid(g,4,tileImages[0].width);
					break;
				}
			}
			if(difficulty!=3){
				// The answer row fills in the items presented so far, cursorIndex + 1 of them.
				drawSequenceTiles(g, answerOrder, cursorIndex+1);
			}
			break;
		case 1:
		case 2:
		case 5:
			Game.panelImage.draw(g,(320-Game.panelImage.width)>>1,y-(Game.panelImage.height>>1));
			// Options sit in a cross around the centre: 0 at x 124 and 2 at x 196 on the centre
			// line, and 1 and 3 near x 148, 36 pixels above and below.
			for (int i = 0; i < optionCount; i++) {
				if (i == 0||i==2) {
					x=124;
					if(i==2){x=196;}
					if (lastPicked != i) {
						switch (difficulty) {
						case 0:
							drawFramedRect(g,x-12,y-12,24,24,colours[i],0x808080);
							break;
						case 1:case 3:
							arrowImages[i].draw(g, x-12,y-12);
							break;
						}
					}
				}
				if (i == 1||i==3) {
					int oY=y-0-36;
					if(i==3){oY=y+0+36;}
					if (lastPicked != i) {
						switch (difficulty) {
						case 0:
							drawFramedRect(g,147,oY-12,24,24,colours[i],0x808080);
							break;
						case 1:case 3:
							arrowImages[i].draw(g,148,oY-12);
							break;
						}
					}
				}
			}
			// Cleared after drawing, so the picked option is hidden for exactly one frame.
			lastPicked = -1;
			drawSequenceTiles(g, answerGuess, cursorIndex);
			break;
		}
	}

	/**Draws a row of answer slots, filling the first count of them*/
	private void drawSequenceTiles(Graphics g,int[] array, int count) {
		// Slots are 28 pixels apart and centred; four slots start at (320 − 112)/2 + 2 = 106.
		// Negative entries are left blank.
		int x=(320-array.length*(28))>>1;
		x+=2;
		for(int i=0;i<array.length;i++){
			drawFramedRect(g,x-1,40,25,25,0xFFFFFF,0xFFFFFF);
			if(i<count&& array[i]>=0){
				switch(difficulty){
				case 0:
					g.setColor(colours[array[i]]);
					g.fillRect(x-1, 40, 25, 25);break;
				case 1:case 3:
					tileImages[array[i]].draw(g,x+12-(tileImages[array[i]].width>>1), 53-(tileImages[array[i]].height>>1));
					break;
				}
			}
			x+=28;
		}
	}

	/**sets up a question that is answered by typing a number*/
	private void setupQuestion(){
		resetAnswer();

		timeout=100;
		highlightColor=0;
		puzzleValues=new int[2];
		// Integer.MIN_VALUE stands for nothing typed, so isGuessCorrect fails until a number is
		// entered.
		lastGuess=Integer.MIN_VALUE;
		selectedOp=Game.nextInt(4);
		cursorIndex=-1;
		// Kind 12 replaces this with its own step time below.
		ticksPerStep=20-roundCount;
		switch(difficulty){
		case 0:
			// Tier 0 leaves out division.
			if(Game.tier==0){
				selectedOp=Game.nextInt(3);
			}
			switch(selectedOp){
			case 0:
				//sum
				puzzleValues[0]=Game.nextInt(10*(1+Game.tier));
				puzzleValues[1]=Game.nextInt(10*(1+Game.tier));
				break;
			case 1:
				puzzleValues[0]=Game.nextInt(20*(1+Game.tier));
				puzzleValues[1]=Game.nextInt(puzzleValues[0]-1);
				break;
			case 2:
				//product
				puzzleValues[0]=Game.nextInt(10*(1+Game.tier));
				puzzleValues[1]=Game.nextInt(10);
				// Tier 2 rejects 0 and 1 as the second factor.
				if(Game.tier==2){
					while(puzzleValues[1]==0||puzzleValues[1]==1)
						puzzleValues[1]=Game.nextInt(10);
				}
				break;
			case 3:
				//division without remainder
				puzzleValues[0]=1;
				puzzleValues[1]=1;
				// The outer loop redraws until the divisor is neither 1 nor equal to the dividend.
				// The inner loop redraws the divisor until it divides the dividend exactly, so the
				// quotient is a whole number.
				while(puzzleValues[1]==1||puzzleValues[1]==puzzleValues[0]){
					puzzleValues[0]=Game.nextInt(100*(1+Game.tier));
					puzzleValues[1]=Game.nextInt(100*(1+Game.tier))+1;
					while(puzzleValues[0]%puzzleValues[1]!=0){
						puzzleValues[1]=Game.nextInt(100*(1+Game.tier))+1;
					}
				}
				break;
			}
			break;
		case 2:{
			int choices=4;//number of different shapes
			if(Game.tier==0){
				choices=3;
			}
			selectedOp=Game.nextInt(choices);
			// 16, 20 or 24 shapes by tier. drawQuestion lays them out in 4 + tier columns, so
			// there are always four rows.
			puzzleValues=new int[16+(Game.tier*4)];
			for(int i=0;i<puzzleValues.length;i++){
				puzzleValues[i]=Game.nextInt(choices);
			}
			break;}
		case 3:{
			answerValue=lastTarget;
			highlightColor=0xFFE6A0;
			// Draws a vertex count different from the previous round's; tier 2 replaces the tier
			// formula with 4 + nextInt(7).
			while(answerValue==lastTarget){//vertex count
				answerValue=(3+Game.nextInt(4*(Game.tier+1)));
				if(Game.tier==2){
					answerValue=(4+Game.nextInt(7));
				}
			}
			int ang=0;
			lastTarget=answerValue;
			if(Game.tier==2){
				//random vertices that are not too close together
				puzzleValues=new int[answerValue*2];
				// Coordinates are fixed point (value << 8) inside boardWidth × boardY. A point is
				// redrawn while any earlier point lies within 10 pixels on both axes.
				for(int i=0;i<puzzleValues.length;i+=2){
					boolean tooClose=true;
					while(tooClose){
						puzzleValues[i]=Game.nextInt(boardWidth)<<8;
						puzzleValues[i+1]=Game.nextInt(boardY)<<8;
						tooClose=false;
						for(int j=0;j<i;j+=2){
							if(i!=j&&Math.abs(puzzleValues[i]-puzzleValues[j])<(10*256)){
								if(Math.abs(puzzleValues[i+1]-puzzleValues[j+1])<(10*256)){
									tooClose=true;
								}
							}
						}
					}
				}
			}else{
				//evenly distribute the vertices
				ang=360/answerValue;
				int angle=0;
				int len=0x6400;//edge length
				puzzleValues=new int[answerValue*2];
				// Walks edges of 0x6400 (100 pixels in fixed point), turning 360/n degrees after
				// each edge, so the walk closes into a regular polygon that starts at 0,0.
				for(int i=2;i<puzzleValues.length;i+=2){
					int xVal=Game.multiply(len,Game.sin(angle));
					int yVal=Game.multiply(len,Game.cos(angle));
					puzzleValues[i]=puzzleValues[i-2]+xVal;
					puzzleValues[i+1]=puzzleValues[i-1]+yVal;
					angle+=ang;
				}
			}
			// Scales both axes to a 75-pixel box centred on 0,0, so drawShape can place the shape
			// by its centre.
			normalizeShape(puzzleValues,75);
			int angle=-90;
			if(Game.tier<2&&answerValue>6&&(answerValue%2==0)){//pull every other vertex inwards to give a spiky look
				// Vertices at even positions move 20 pixels against the direction of their step
				// angle, which starts at -90 degrees and turns by ang each time; odd vertices stay
				// where they are.
				for(int j=0;j<puzzleValues.length;j+=2){
					int len2=0;
					if((j/2)%(2)==0){
						len2=-(20*256);
					}
					int xVal=Game.multiply(len2,Game.sin(angle));
					int yVal=Game.multiply(len2,Game.cos(angle));
					puzzleValues[j]+=xVal;
					puzzleValues[j+1]+=yVal;
					angle+=ang;
				}
			}
			break;}
		case 7:{
			puzzleValues=new int[1];
			int startValue=0;
			int addend=0;
			int factor=0;
			// Repeats until start + factor + addend differs from the previous round's value, which
			// is kept in lastTarget.
			int tmp=lastTarget;//find a different sequence than last time
			while(lastTarget==tmp){
				switch(Game.tier){
				case 0:
					startValue=1+Game.nextInt(2);//start
					addend=1+Game.nextInt(10);//added step
					break;
				case 1:
					startValue=(1+Game.nextInt(5));
					factor=(2+Game.nextInt(3));
					break;
				case 2:
					startValue=(3+Game.nextInt(4));
					factor=(3+Game.nextInt(4));
					break;
				}
				tmp=(startValue+factor+addend);
			}
			lastTarget=tmp;
			answerOrder=new int[3];
			answerOrder[0]=startValue;
			sequenceText=""+startValue;
			for(int i=1;i<3;i++){
				// Each term is prev + addend + prev*factor. In tier 0 factor is 0, so the sequence is
				// arithmetic: start 2 with step 5 gives 2,7,12 and the answer 17. In tier 1, start
				// 1 with factor=2 gives 1,3,9 and the answer 27.
				answerOrder[i]=answerOrder[i-1]+addend+answerOrder[i-1]*factor;
				sequenceText+=","+answerOrder[i];
			}
			puzzleValues[0]=answerOrder[2]+addend+answerOrder[2]*factor;//the next value is the answer
			break;}
		case 9:{//moving numbers
			selectedOp=3+Game.nextInt(4)+(Game.tier*3);//number of values on this level
			puzzleValues=new int[6*selectedOp];
			int moving=0;//number of moving values
			int movingMax=3+Game.tier;//max speed of moving values
			switch(Game.tier){
			case 0:
				// Tier 0 moves min(3, roundCount + 1) values plus a random extra; later tiers
				// allow up to 4 or 5, plus a larger random extra.
				moving=Math.min(3,roundCount+1)+Game.nextInt(2);
				break;
			case 1:
				moving=Math.min(4,roundCount+1)+Game.nextInt(3);
				break;
			case 2:
				moving=Math.min(5,roundCount+1)+Game.nextInt(3);
				break;
			}
			for(int i=0;i<puzzleValues.length;i+=6){//value,x,y,xStep,yStep,blink period
				puzzleValues[i]=Game.nextInt(10);
				puzzleValues[i+1]=Game.nextInt(boardWidth-boardWidth/3);
				puzzleValues[i+2]=Game.nextInt(backHeight-56-Game.fontHeights[3]);
				if(moving>0){
					moving--;
					// A moving value redraws its steps until at least one of them is nonzero, so
					// it never stands still.
					while(Math.abs(puzzleValues[i+3])<1&&Math.abs(puzzleValues[i+4])<1){
						puzzleValues[i+3]=Game.randomOffset(movingMax);
						puzzleValues[i+4]=Game.randomOffset(movingMax);
					}
				}else{
					puzzleValues[i+3]=0;
					puzzleValues[i+4]=0;
					if(difficulty==9){
						// On tier 2, stationary values blink one time in three, with a period of
						// about 12 ticks.
						if(Game.nextInt(3)==0){
							if(Game.tier==2){
								puzzleValues[i+5]=(12+Game.randomOffset(6));
							}
						}
					}
				}
			}
			//shift values that share a coordinate with the previous one
			for(int i=6;i<puzzleValues.length;i+=6){
				if(puzzleValues[i-6+1]==puzzleValues[i+1]||puzzleValues[i-6+2]==puzzleValues[i+2]){
					// The earlier value moves 5 pixels on both axes.
					puzzleValues[i-6+1]+=5;
					puzzleValues[i-6+2]+=5;
				}
			}
			break;}
		case 10:{//bouncing objects
			// The count is capped at 5 on tiers 0 and 1 and at 9 on tier 2, and starts at 2. On
			// tier 0, round 0 gives 2 + max(0, -1) = 2 and round 4 gives 5.
			int objectCount=	Math.min(Math.min(9,(Game.tier/2+1)*5),2+Math.max(0,roundCount-1+Game.tier));
			puzzleValues=new int[objectCount*6];//number,x,y,max speed,speed,x step
			askSlowest=0;
			if(Game.tier==2||Game.tier==1){
				askSlowest=Game.nextInt(2);//ask for the fastest or the slowest
			}
			bounceHeight=100;
			// An all-zero array fails isSpaced for two or more objects, so objects are generated
			// at least once. Generation repeats until every pair of top speeds differs by at least
			// 64, a quarter pixel per tick.
			while(!isSpaced(puzzleValues,64)){
				puzzleValues=new int[objectCount*6];
				int maxSpeed = 0;
				int minSpeed=Integer.MAX_VALUE;
				for(int i=0;i<puzzleValues.length;i+=6){
					int index=i/6;
					puzzleValues[i]=(i/6)+1;
					int w=tileImages[0].width;
					// Objects are spread evenly across the board width minus two tile widths.
					int x=((boardWidth-(w<<1))/(objectCount-1));
					x*=index;
					puzzleValues[i+1]=(x-(tileImages[0].width>>1)+w)<<8;
					puzzleValues[i+2]=Game.nextInt(bounceHeight<<8)/2;
					// Top speed in fixed point, from 1024 (4 pixels per tick) up to below 3328.
					// selectedOp keeps the 1-based number of the fastest or slowest object as the
					// answer.
					puzzleValues[i+3]=(1024+Game.nextInt(1024+(256*5)));
					if(askSlowest==0){
						if(maxSpeed<puzzleValues[i+3]){
							maxSpeed=puzzleValues[i+3];
							selectedOp=index+1;
						}
					}else{
						if(minSpeed>puzzleValues[i+3]){
							minSpeed=puzzleValues[i+3];
							selectedOp=index+1;
						}
					}
					if(Game.tier>0||roundCount>6){
						puzzleValues[i+5]=Game.randomOffset(3)<<8;//sideways drift
					}
				}
			}
			// Fifty steps are run in advance so that the objects are already bouncing at different
			// heights when first shown.
			for(int i=0;i<50;i++){
				stepBouncers();
			}
			break;}
		case 11:{
			puzzleValues=new int[2];//lower and upper value
			puzzleValues[0]=1+Game.nextInt(6);
			int extra=0;
			switch(Game.tier){
			case 0:
				extra=3;
				break;
			case 1:
				extra=8;
				break;
			case 2:
				extra=11;
				break;
			}
			// The upper hour lies 1 + nextInt(extra) above the lower one, so the answer, their
			// difference, is at least 1.
			puzzleValues[1]=puzzleValues[0]+1+Game.nextInt(extra);
			break;}
		case 12:{
			cursorIndex=0;
			// Tier 0 in round 0 gives 20 + 9 = 29 ticks per slide; the value never goes below 15.
			ticksPerStep=20-Math.min(10, roundCount);
			ticksPerStep+=((3-Game.tier)*3);
			ticksPerStep=Math.max(ticksPerStep,15);
			// The number of slides is then clamped between 1 and 7.
			int stackCount=(Game.tier+Math.min(2,roundCount)+Game.nextInt((Game.tier+1)*2));
			if(Game.tier==0&&roundCount>3)
				stackCount++;
			stackCount=Math.min(7,stackCount);
			stackCount=Math.max(1,stackCount);
			answerOrder=new int[stackCount];
			answerGuess=new int[stackCount];
			puzzleValues=new int[answerOrder.length];
			selectedOp=1+(Game.nextInt(3));//starting amount
			// Slot 0 holds the starting amount, slid in as an addition. Each later slot is an
			// operation in answerOrder (0 subtract, 1 add), with its amount in answerGuess.
			answerOrder[0]=1;
			answerGuess[0]=selectedOp;
			for(int i=1;i<answerOrder.length;i++){
				answerOrder[i]=Game.nextInt(2);//operation: add or subtract
				// A total below 2 forces an addition, so a subtraction always leaves at least 1
				// piece. For example, start 2, add 3 to make 5, subtract up to 4 to leave 1, and
				// the next step must add.
				if(selectedOp<2){
					answerOrder[i]=1;
				}
				switch(answerOrder[i]){
				case 0://subtract
					answerGuess[i]=1+(Game.nextInt(selectedOp-1));
					selectedOp-=answerGuess[i];
					break;
				case 1://add
					answerGuess[i]=1+Game.nextInt(3);
					selectedOp+=answerGuess[i];
					break;
				}
			}
			break;}
		case 14:{//ladder puzzle
			int startIndex=0;
			selectedOp=1;
			while(startIndex==selectedOp-1){//retry while the path ends below its start
				gridCols=17;gridRows=10;
				int lineCount=Math.max(3,(1+Game.tier)*2+Game.nextInt(4));
				grid=new int[gridCols*gridRows];
				int tmp =0;
				int[] lineRefs=new int[lineCount];
				// Five lines give a spacing of 17/4 = 4 and columns 0, 4, 8, 12 and 16; every line
				// runs the full height.
				int spacing=gridCols/(lineCount-1);
				for(int i=0;i<lineCount;i++){
					for(int j=0;j<gridRows;j++){
						grid[tmp+(j*gridCols)]=1;
					}
					lineRefs[i]=tmp;//column of this vertical line
					tmp+=spacing;
				}
				int modifier=2*Game.tier;
				switch(Game.tier){
				case 0:
					modifier+=(roundCount/5);
					break;
				case 1:
					modifier+=5;
					modifier+=(roundCount/2);
					break;
				case 2:
					modifier+=6;
					modifier+=roundCount;
					break;
				}
				int rungCount=lineCount+Game.nextInt(modifier);
				for(int i=0;i<rungCount;i++){//add rungs that do not touch an existing one
					// Rungs start on any line except the last, on rows 1 to gridRows − 2, and set
					// 0x02 on the spacing cells to the right.
					int rungCol=lineRefs[Game.nextInt(lineRefs.length-1)];
					int rungRow=1+Game.nextInt(gridRows-2);
					boolean leftBlock=false;
					if(rungCol>0){
						if((grid[(rungCol-1)+(rungRow*gridCols)]&0x02)!=0){
							leftBlock=true;
						}
					}
					// A rung is only placed when neither side of it already has a rung on that
					// row. Otherwise i is decremented so the rung count stays at rungCount.
					boolean rightBlock= ((grid[rungCol+spacing+(rungRow*gridCols)]&0x02)!=0);
					if(!leftBlock&&!rightBlock){
						for(int j=0;j<spacing;j++){
							grid[rungCol+j+(rungRow*gridCols)]|=0x02;
						}
					}else{
						i--;
					}
				}
				// The start line is walked to the bottom in preview, without marking, to find
				// where the path ends. The answer is that line's 1-based number, matching the
				// numbers drawn under the lines.
				startIndex=Game.nextInt(lineRefs.length);
				cursorCol=lineRefs[startIndex];
				cursorRow=0;
				previewing=true;
				while(cursorRow<gridRows-1){
					stepGridCursor();
				}
				previewing=false;
				for(int i=0;i<lineRefs.length;i++){//the line the path ends on is the answer
					if(cursorCol==lineRefs[i]){
						selectedOp=i+1;
					}
				}
				// The cursor and lastMove go back to the start, so the path can be animated after
				// judging.
				cursorRow=0;
				cursorCol=lineRefs[startIndex];
				lastMove=-1;
			}
			break;}
		}
		// Every kind stores the expected typed value here.
		answerValue=computeAnswer();
	}
	/**Tests whether the speeds of all objects differ by at least the given amount
	 * @param minDistance minimum speed difference between any two objects
	 * */
	private boolean isSpaced(int[] arr,int minDistance){
		// Checks every ordered pair of objects on the top-speed field (offset 3).
		boolean pass=true;
		for(int i=0;i<arr.length;i+=6){
			for(int j=0;j<arr.length;j+=6){
				if(i!=j&&Math.abs(puzzleValues[i+3]-puzzleValues[j+3])<minDistance){
					pass=false;
				}
			}
		}
		return pass;
	}

	/** Works out the result that the player should type*/
	private int computeAnswer() {
		int answer=0;
		// Kind 3 answers the vertex count, half the coordinate array. Kind 9 sums only values with
		// a nonzero step. Kinds 10, 12 and 14 read the answer stored in selectedOp during setup.
		switch(difficulty){
		case 0:
			switch(selectedOp){
			case 0:
				answer=puzzleValues[0]+puzzleValues[1];
				break;
			case 1:
				answer=puzzleValues[0]-puzzleValues[1];
				break;
			case 2:
				answer=puzzleValues[0]*puzzleValues[1];
				break;
			case 3:
				answer=puzzleValues[0]/puzzleValues[1];
				break;
			}
			break;
		case 2:{
			int count=0;
			for(int i=0;i<puzzleValues.length;i++){
				if(puzzleValues[i]==selectedOp){
					count++;
				}
			}
			answer=count;
			break;}
		case 3:
			answer=puzzleValues.length>>1;
			break;
		case 7:
			answer=puzzleValues[0];
			break;
		case 9:{
			int count=0;
			for(int i=0;i<puzzleValues.length;i+=6){//sum of the moving values
				if(puzzleValues[i+3]!=0||puzzleValues[i+4]!=0){
					count=count+puzzleValues[i];
				}
			}
			answer=count;
			break;}
		case 10:
		case 12:
		case 14:
			answer=selectedOp;
			break;
		case 11:
			answer=(puzzleValues[1]-puzzleValues[0]);
			break;
		}
		return answer;
	}

	/**Tests whether the typed guess matches the calculated answer*/
	private boolean isGuessCorrect(){

		// lastGuess holds Integer.MIN_VALUE while nothing is typed, so an empty answer never
		// passes.
		boolean pass=false;
		if(answerValue==lastGuess){
			pass=true;
		}
		return pass;
	}

	/**
	 * Moves the bouncing objects one step, reversing them at the limits
	 */
	private void stepBouncers(){
		// Gravity adds 128 to the vertical speed each step, capped at the object's top speed; at
		// the floor (bounceHeight), the speed flips upward. Sideways drift reverses at either
		// board edge.
		for(int i=0;i<puzzleValues.length;i+=6){
			puzzleValues[i+2]+=puzzleValues[i+4];
			puzzleValues[i+4]+=128;//acceleration
			puzzleValues[i+4]=Math.min(puzzleValues[i+3],puzzleValues[i+4]);
			if(puzzleValues[i+2]>=bounceHeight<<8){
				puzzleValues[i+2]=bounceHeight<<8;
				puzzleValues[i+4]=-puzzleValues[i+4];
			}
			puzzleValues[i+1]+=puzzleValues[i+5];
			if(puzzleValues[i+1]>=(boardWidth-tileImages[0].width<<8)){
				puzzleValues[i+1]=boardWidth-tileImages[0].width<<8;
				puzzleValues[i+5]=-puzzleValues[i+5];
			}else if(puzzleValues[i+1]<0){
				puzzleValues[i+1]=0;
				puzzleValues[i+5]=-puzzleValues[i+5];
			}
		}
	}

	/**moves the ladder cursor one step, marking the path when not previewing*/
	private void stepGridCursor(){
		// Tries right, then left, then down, taking the first open cell, while lastMove blocks
		// reversing along a rung. On a line with a rung to the right, the walker crosses it; once
		// across, left is blocked, so it goes down.
		boolean moved=false;
		if(cursorCol<gridCols-1){
			if(grid[(cursorCol+1)+(cursorRow*gridCols)]!=0&&lastMove!=0){
				lastMove=2;
				cursorCol++;moved=true;
			}
		}
		if(cursorCol>0){
			if(moved==false&&grid[(cursorCol-1)+(cursorRow*gridCols)]!=0&&lastMove!=2){
				lastMove=0;
				cursorCol--;moved=true;
			}
		}
		if(cursorRow<gridRows-1){
			if(moved==false&&grid[(cursorCol)+((cursorRow+1)*gridCols)]!=0){
				lastMove=3;
				cursorRow++;moved=true;
			}
		}

		// Outside the preview, a step down marks 0x08, and a sideways step or landing on a rung
		// cell marks 0x04. drawQuestion paints the marked segments after judging.
		if(!previewing&&moved){
			if(lastMove==3)
				grid[(cursorCol)+(cursorRow*gridCols)]|=0x08;
			//mark the rung we just walked on
			if(lastMove!=3||(grid[(cursorCol)+(cursorRow*gridCols)]&0x02)!=0){
				grid[(cursorCol)+(cursorRow*gridCols)]|=0x04;
			}
		}

	}

	/**Called once per tick to update the number input puzzles*/
	private void updateQuestion() {
		// Kind 12 plays its slide-in sequence in state 0; other kinds go straight to input.
		switch (state) {
		case 0:
			switch(difficulty){
			case 12:
				stepSequence();
				return;
			default:state = 1; return;
			}
		case 1:

			stateTicks++;
			if(difficulty==10){
				stepBouncers();
			}else if(difficulty==3){
				// The shape turns faster in later rounds, up to 15 degrees per tick.
				rotation+=Math.min(15,roundCount);
			}else if(difficulty==11){
				rotation++;
			}else if(difficulty==9){
				//move the values and bounce them at the edges
				for(int i=0;i<puzzleValues.length;i+=6){
					puzzleValues[i+1]+=puzzleValues[i+3];
					puzzleValues[i+2]+=puzzleValues[i+4];
					if(puzzleValues[i+1]<0){
						puzzleValues[i+1]=0;
						puzzleValues[i+3]=-puzzleValues[i+3];
					}
					int maxX=boardWidth-Game.textWidth(3, "8");
					if(puzzleValues[i+1]>=maxX){
						puzzleValues[i+1]=maxX;
						puzzleValues[i+3]=-puzzleValues[i+3];
					}
					if(puzzleValues[i+2]<0){
						puzzleValues[i+2]=0;
						puzzleValues[i+4]=-puzzleValues[i+4];
					}
					int maxY=backHeight-Game.fontHeights[3]-56;
					if(puzzleValues[i+2]>=maxY){
						puzzleValues[i+2]=maxY;
						puzzleValues[i+4]=-puzzleValues[i+4];
					}
				}
			}
			// The digits typed so far are compared with the answer's leading digits. For answer
			// 17, "2" typed is already wrong, while "1" is still open.
			String str=""+answerValue;
			int len = str.length();
			boolean wrongGuess=false;
			if(answerText.length()>0){
				int len2=Math.min(len,answerText.length());
				for(int i=0;i<len2;i++){//compare the typed digits with the answer
					char typed=answerText.charAt(i);
					char expected=str.charAt(i);
					if(typed!=expected)wrongGuess=true;
				}
			}
			if(isGuessCorrect()){
				checkAnswer();
			}else if((wrongGuess&&stateTicks==2)){//wrong guess
				checkAnswer();
			}else{
				appendDigit();
				if(answerText.length()>0){
					// Parses what was already shown; the digit stored in this call is included on
					// the next tick.
					lastGuess=Integer.parseInt(answerText);
				}else{
					lastGuess=Integer.MIN_VALUE;
				}

			}
			break;
		case 2:
		case 5:
			// After judging, the ladder cursor walks one step per tick to draw the path.
			if(difficulty==14)stepGridCursor();
			break;
		}
	}

	/**Rotates the points of a shape by the given angle*/
	private static void rotateShape(int[] a,int angle){
		// Rotates each x,y pair by angle degrees using Game's fixed-point sin and cos.
		for(int i=0;i<a.length;i+=2){
			int rotX=Game.multiply(a[i],Game.cos( angle))-Game.multiply(a[i+1],-Game.sin(angle));
			int rotY=Game.multiply(a[i],-Game.sin(angle))+Game.multiply(a[i+1],Game.cos(angle));
			a[i] = rotX;
			a[i+1] = rotY;

		}
	}

	/**Rescales the points so the shape fits a square of the given size centred on 0
	 * @param size the desired width and height of the shape
	 */
	private static void normalizeShape(int[] a,int size){
		// Shifts each axis so its minimum is 0, scales it to size pixels in fixed point, and
		// subtracts half the size. For size 75, x values from 0 to 100 pixels become -37.5 to
		// 37.5. Because the axes scale separately, the shape fills the square.
		int maxX=Integer.MIN_VALUE;
		int minX=Integer.MAX_VALUE;
		int maxY=Integer.MIN_VALUE;
		int minY=Integer.MAX_VALUE;

		for(int i=0;i<a.length;i++){//find the bounds of the shape
			if(i%2==0){
				minX=Math.min(minX,a[i]);
				maxX=Math.max(maxX,a[i]);
			}else{
				minY=Math.min(minY,a[i]);
				maxY=Math.max(maxY,a[i]);
			}
		}
		int xRange=maxX-minX;
		int yRange=maxY-minY;
		int range=size<<8;
		int xRatio=Game.divide(range, xRange);
		int yRatio=Game.divide(range, yRange);
		for(int i=0;i<a.length;i++){
			if(i%2==0){
				a[i]-=minX;
				a[i]=Game.multiply(a[i],xRatio);
				a[i]-=range>>1;
			}else{
				a[i]-=minY;
				a[i]=Game.multiply(a[i],yRatio);
				a[i]-=range>>1;
			}
		}
	}

	/**draws a shape with the given position and rotation
	 * @param highlight index of the vertex to mark with a small square */
	private void drawShape(final Graphics g, int[] a, int oX, int y, int rot,int highlight) {
		// Works on a copy so that the stored vertices keep their original angle; rotation is
		// passed as a total each frame.
		int[] coords=new int[a.length];
		for (int i=0;i <coords.length;i++){
			coords[i]=a[i];
		}
		if (rot!=0){
			rotateShape(coords,rot);
		}
		for (int i=0;i <coords.length;i++){
			coords[i]=coords[i]>>8;
		}
		for (int i=0;i <coords.length;i+=2){
			if(tileImages!=null){
				int half = (tileImages[0].width>>1);
				tileImages[0].draw(g, oX+coords[i]-half, y+coords[i+1]-half);
			}
			if(i>0){
				g.drawLine(oX+coords[i-2],y+coords[i-1],oX+coords[i],y+coords[i+1]);
			}
			// Only even indices are x coordinates, so highlight must be even; a cursorIndex of -1
			// gives -2, which highlights nothing.
			if(i==highlight){
				g.drawRect(oX+coords[i]-2,y+coords[i+1]-2,4,4);
			}
		}
		//join the last point to the first one
		int len=coords.length;
		g.drawLine(oX+coords[len-2],y+coords[len-1],oX+coords[0],y+coords[1]);

	}

	/**Draws the puzzle values as a grid of shapes*/
	private void drawPieceGrid(Graphics g,int columns,int cellWidth) {
		// Rows are centred on x 160 with cells cellWidth + 3 apart; four columns of width 20 start
		// at 160 − 69/2 = 126. Kinds 2 and 3 draw tile images, and other kinds draw coloured discs
		// from the palette.
		int half=cellWidth/2;
		int arrLen=puzzleValues.length;
		int rowStart=160-(((cellWidth+3)*(columns-1))>>1);
		int startX=rowStart;
		int cellSpacing = cellWidth+3;
		int rows=arrLen/columns;
		if(difficulty==3){
			// Kind 3 resets the shared boardCenterY to the middle of the board.
			boardCenterY=24+(backHeight>>1);
		}
		int offY=boardCenterY-((rows*cellSpacing)>>1);
		for(int i=0;i<arrLen;i++){
			if(difficulty!=2&&difficulty!=3){
				g.setColor(palette[puzzleValues[i]]);
				g.fillArc(startX-half,offY-half,cellWidth,cellWidth,0,360);
			}else{
				tileImages[puzzleValues[i]].draw(g, startX-half, offY);
			}
			startX+=cellWidth+3;
			if((i+1)%columns==0){
				offY+=cellSpacing;
				startX=rowStart;
			}
		}

	}

	/**
	 * The face and its 12 hour dots, 48 pixels out, are drawn only without a board image. The hour
	 * hand points at 180 − 30·hour − rotation degrees, so hour 0 points up and hour 3 right, while
	 * the other hand stays vertical. For radius 96 the hands are 24 and 36 pixels long.
	 */
	private void drawClock(Graphics g, int centerX, int y, int radius, int hour) {
		centerX-=1;
		if(boardImage==null){
			g.setColor(0xFFFFFF);
			g.fillArc(centerX-49,y-49,99,99,0,360);
			g.setColor(0x808080);
			g.drawArc(centerX-49,y-49,99,99,0,360);

			g.setColor(0x000000);
			for(int i=0;i<12;++i) {
				//hour marks
				int angle=(i*30);
				g.fillRect(centerX+(Game.multiply(12416,Game.sin(angle))>>8)-1,y+(Game.multiply(12416,Game.cos(angle))>>8)-1,2,2);
			}
		}
		int angle=180-(30*hour)-rotation;
		int p=radius-(radius/4);
		int px=Game.multiply(Game.sin(angle),((p/3)<<8))>>8;
		int py=Game.multiply(Game.cos(angle),((p/3)<<8))>>8;
		// A grey copy offset by one pixel is drawn first as a shadow.
		g.setColor(0xBBBBBB);
		g.drawLine(centerX+1,y-(p/2),centerX+1,y);
		g.drawLine(centerX,y+1,centerX+px,y+py+1);
		g.drawLine(centerX+1,y,centerX+px+1,y+py);

		g.setColor(0x000000);
		g.drawLine(centerX,y-(p/2),centerX,y);
		g.drawLine(centerX,y,centerX+px,y+py);
	}

	/**
	 * Drawn at y 117, the row the sliding pieces use.
	 */
	private void drawPieceBoard(Graphics g){
		hintImage.draw(g,((320-hintImage.width)>>1)-1, 117);
	}

	/**
	 * Draws the number input puzzles
	 */
	private void drawQuestion(Graphics g) {
		switch (state) {
		case 0:
			switch(difficulty){
			case 12:{
				//the pieces slide in from one side
				int piecesX=160;
				int pieceIndex=0;
				int travel=boardWidth>>1;
				// A subtraction (0) slides pieceImages[1] from just left of centre out across the
				// right half. An addition (1) slides the new pieces in from the left edge to the
				// centre, clipped to the left half.
				switch(answerOrder[cursorIndex]){
				case 0:
					piecesX=160-pieceImages[0].width;
					travel+=pieceImages[0].width;
					pieceIndex=1;
					g.setClip(160,24,(boardWidth>>1),backHeight);
					break;
				case 1:
					int start=160-travel;
					int off=(answerGuess[cursorIndex]*pieceImages[0].width);
					travel+=off;
					piecesX=start-off;
					g.setClip(((320-boardWidth)>>1),24,(boardWidth>>1),backHeight);
					break;
				}

				// The position grows linearly as start + travel × stateTicks / ticksPerStep and
				// reaches the end when stepSequence advances.
				int	pieceX=piecesX+(Game.multiply(travel<<8, Game.divide(stateTicks<<8, ticksPerStep<<8))>>8);
				for(int	i=0; i<answerGuess[cursorIndex];	i++){
					pieceImages[pieceIndex].draw(g,pieceX, 117);
					pieceX+=pieceImages[pieceIndex].width;
				}
				g.setClip(0,0,320,240);
				drawPieceBoard(g);
				break;}
			}

			break;
		case 1:
		case 2:
		case 5:
			switch(difficulty){
			case 0:
				// Shows, for example, "12+5=" followed by the typed digits.
				Game.drawText(3,g,new StringBuffer().append(puzzleValues[0]).append("").append(operators[selectedOp]).append("").append(puzzleValues[1]).append("=").append(answerText).toString(), 160, 80, 3);
				break;
			case 2:{
				int width =tileImages[0].width;
				drawPieceGrid(g,4+Game.tier,width);
				String rTextQuestionForm = Game.messages[211];
				int fQuestionLen =Game.textWidth(0,rTextQuestionForm);
				int fAnswerLen =gemImages[selectedOp].width;
				int fFinalLen =Game.textWidth(0," = ?");
				// The question text, the target shape image and " = ?" are measured and centred as
				// one line.
				int textX =(320-fAnswerLen-fQuestionLen-fFinalLen)>>1;
				int textY =190;
				Game.drawText(0,g,rTextQuestionForm, textX, textY, 6);
				textX+=fQuestionLen;
				gemImages[selectedOp].draw(g,textX,(textY-(gemImages[selectedOp].height>>1))+0);
				textX+=fAnswerLen;
				String span=" = ";
				String drawAnswer= "?";
				if(answerText.length()>0){
					drawAnswer=answerText;
				}
				Game.drawText(0,g,new StringBuffer().append(span).append(drawAnswer).toString(), textX, textY, 6);
				break;}
			case 3:
				g.setColor(highlightColor);
				drawShape(g, puzzleValues, 160,boardCenterY, rotation,cursorIndex*2);
				drawAnswerLine(g,Game.messages[204], answerText);
				break;
			case 7:{
				String str=answerText;
				if(answerText.length()==0){
					str="?";
				}
				Game.drawText(3,g,new StringBuffer().append(sequenceText).append(",").append(str).toString(), 160, 80, 3);
				break;}
			case 9:
			case 10:{
				int oY=24;
				int x=(320-boardWidth)>>1;
				if(difficulty==10){
					// Kind 10 shifts the area down so that the floor at bounceHeight 100 lands at
					// y 143.
					oY=24+(119-bounceHeight);
				}
				for(int i=0;i<puzzleValues.length;i+=6){
					int puzzleVal=puzzleValues[i];
					int xPos=puzzleValues[i+1];
					int yPos=puzzleValues[i+2];
					if(difficulty==10){
						int rowY=((yPos*100/100)>>8)+(bounceHeight-bounceHeight*100/100);
						int px=xPos>>8;
						int h=tileImages[0].height;
						int half=h>>1;
						tileImages[puzzleVal%tileImages.length].draw(g,x+px,oY+rowY-h);
						Game.drawText(4,g,new StringBuffer().append("").append(puzzleVal).toString(), x+px+half, oY+rowY-half, 3);
					}else if(puzzleValues[i+5]==0||frameCount%puzzleValues[i+5]>(puzzleValues[i+5]>>1)){//blink the values if necessary
						Game.drawText(3,g,new StringBuffer().append("").append(puzzleVal).toString(), x+xPos, oY+yPos, 20);
					}
				}
				if(difficulty==9){
					drawAnswerLine(g,Game.messages[206],answerText);
				}else if(difficulty==10){
					if(askSlowest==0){
						drawAnswerLine(g,Game.messages[209],answerText);
					}else{
						drawAnswerLine(g,Game.messages[210],answerText);
					}
				}

				break;}
			case 11:{
				int y =boardCenterY;
				drawClock(g,117,y-15,96, puzzleValues[0]);
				drawClock(g,203, y+11,96, puzzleValues[1]);
				drawAnswerLine(g,Game.messages[202] ,answerText);
				break;}
			case 12:
				drawPieceBoard(g);
				drawAnswerLine(g,Game.messages[203] ,answerText);
				break;

			case 14:{
				// Cells are (boardWidth − 20)/17 wide and (backHeight − 86)/10 tall, and each cell
				// draws its segments from the bit set in grid.
				int cellWidth =(boardWidth-20)/gridCols;
				int rowMargin=((320-(cellWidth*gridCols))>>1)+5;
				int startX=rowMargin;
				int offY=34;
				int cellHeight=(backHeight-66-20)/gridRows;
				int num=0;
				for(int i=0;i<gridRows;i++){
					for(int j=0;j<gridCols;j++){
						if((grid[j+(i*gridCols)]&0x01)!=0){
							g.setColor(0xAED4CD);
							// After judging, walked segments turn yellow.
							if((state==2||state==5)&&(grid[j+(i*gridCols)]&0x08)!=0){
								g.setColor(0xFFF200);
							}
							g.drawLine(startX,offY,startX,offY+cellHeight);
							// Line numbers are written under the last row, counting from 1 on the
							// left, the same numbering the answer uses.
							if(i==gridRows-1){
								num++;
								Game.drawText(2,g,""+num,startX,(offY+cellHeight)+3,17);
							}
						}
						if((grid[j+(i*gridCols)]&0x02)!=0){
							g.setColor(0xAED4CD);
							if((state==2||state==5)&&(grid[j+(i*gridCols)]&0x04)!=0){
								g.setColor(0xFFF200);
							}
							g.drawLine(startX,offY+cellHeight,startX+cellWidth,offY+cellHeight);
						}
						if(j==cursorCol&&i==cursorRow){
							tileImages[0].draw(g,startX-(tileImages[0].width>>1),offY);
						}
						startX+=cellWidth;
					}offY+=cellHeight;startX=rowMargin;
				}
				drawAnswerLine(g,Game.messages[205] ,answerText);
				break;}

			}
			break;
		}
	}

	private static void drawAnswerLine(Graphics g, String label,String answer) {
		// Shows "?" after the label until something is typed.
		String tmp = new String(label);
		if(answer.length()==0){
			tmp+="?";
		}else{
			tmp+=answer;
		}
		Game.drawText(0,g,tmp, 160, 190, 3);
	}

	/**Returns whether all items in the given array are the same*/
	private static boolean allEqual(int[] arr){
		// Compares every entry with the first one.
		boolean pass=true;
		int lvalue=arr[0];
		for(int i=0;i<arr.length;i++){
			if(arr[i]!=lvalue){
				pass=false;
				break;
			}
		}
		return pass;
	}

	/**Sets up the board puzzles*/
	private void setupBoard() {
		// Defaults to a square grid that grows by one every three rounds; most kinds replace it
		// with their own size.
		stateTicks=0;
		cursorIndex=0;
		cursorCol=0;
		rotation=0;
		cursorRow=0;
		gridCols=3+(roundCount/3);
		gridRows=gridCols;
		grid=new int[gridCols*gridCols];
		gridState=new int[grid.length];
		switch (difficulty) {
		case 0:{
			gridCols=3+Game.tier;
			gridRows=gridCols;
			grid=new int[gridCols*gridCols];
			gridState=new int[grid.length];
			// Tier 0 round 0 sets 1 cell, and round 4 on tier 1 sets 9. The count never reaches
			// the full board, and repeated positions can leave fewer cells set.
			int count=1+(roundCount*(Game.tier+1));
			count=Math.min(grid.length-1,count);
			for(int i=0;i<count;i++){
				grid[Game.nextInt(grid.length)]=1;
			}
			break;}
		case 1:{//sliding picture
			gridCols=3+Game.tier;
			gridRows=gridCols;
			grid=new int[gridCols*gridCols];
			gridState =new int[grid.length];
			int blankIndex=gridState.length-1;

			// grid and gridState start as equal zero arrays, so the body runs at least once. It
			// reshuffles whenever the random walk ends in the solved layout.
			while(isBoardDone()){
				for(int i=0;i<gridState.length;i++){
					gridState[i]=i;
					grid[i]=i;
				}//the last cell is the blank
				// Tiles are numbered by their home position, and the blank is -1 in both arrays.
				// The blank starts in the last cell, and cursorCol and cursorRow track it.
				gridState[blankIndex]=-1;
				grid[blankIndex]=-1;
				int moves = 0;
				switch(Game.tier){
				case 0:
					// Tier 0 makes 4 + roundCount random moves, up to 13. Higher tiers start at 6
					// and 8 and rise by two per round, up to 25 and 30.
					moves=Math.min(13,4+roundCount);
					break;
				case 1:
					moves=Math.min(25,6+(roundCount*2));
					break;
				case 2:
					moves=Math.min(30,8+(roundCount*2));
					break;
				}
				Game.nextInt(4);
				int move=-1;
				cursorCol=blankIndex%gridCols;
				cursorRow=blankIndex/gridCols;
				for(int i=0;i<moves;i++){
					//never undo the previous move
					int action=Game.nextInt(4);
					// Never undoing the previous move keeps the walk from cancelling itself
					// immediately.
					while(isOpposite(move,action)){
						action=Game.nextInt(4);
					}
					moveTile(action);
					move=action;
				}
			}
			break;}
		case 2:{//pairs
			// Sizes 3, 4 and 5 hold 9, 16 and 25 cells, while 4, 8 or 12 pairs fill 8, 16 or 24,
			// so tier 0 leaves cell 4 empty and tier 2 leaves cell 12. Ids repeat past 7, so on
			// tier 2 ids 0 to 3 appear four times.
			int[] gridLengths=new int[]{3,4,5};
			int[] pieceCounts=new int[]{4,8,12};
			int tier=Game.tier;
			int[] pieces=new int[pieceCounts[tier]];
			for(int i=0;i<pieces.length;i++){
				pieces[i]=(i)%8;
			}
			gridCols=gridLengths[tier];gridRows=gridCols;
			grid=new int[gridCols*gridRows];
			gridState =new int[grid.length];
			lockFlags = new int[grid.length];
			for(int i=0;i<grid.length;i++){
				grid[i]=-1;
				gridState[i]=-1;
			}
			for(int i=0;i<pieces.length;i++){
				int piece=pieces[i];
				int max=2;//each piece is placed twice
				while(max>0){
					int position=Game.nextInt(grid.length);
					System.out.println("placePosition: "+position);
					// A taken cell or the reserved centre cell is skipped, and a new position is
					// drawn.
					if(position==4&&Game.tier==0||position==12&&Game.tier==2||grid[position]!=-1){
						continue;
					}
					grid[position]=piece;
					max--;
				}
			}
			return;}
		case 3:
			// The target is all ones. The player starts from it after roundCount + 1 random
			// presses, repeated while the result is still uniform; pressing the same cells again
			// restores it, since each press flips a fixed set of cells.
			for(int i=0;i<gridState.length;i++){
				gridState[i]=1;
				grid[i]=1;
			}
			while(allEqual(gridState)){
				for(int j=0;j<roundCount+1;j++){//flip random cells
					toggleCell(gridState,Game.nextInt(gridCols),Game.nextInt(gridCols));
				}
			}
			break;
		case 4:{
			gridCols=9;
			gridRows=gridCols;
			grid = new int[gridCols*gridRows];
			gridState	= new int[grid.length];
			lockFlags = new int[grid.length];
			// One of 50 stored boards. Each of its 81 bytes holds the solution digit in the low
			// four bits and a given flag in the top bit; given cells are shown and locked with
			// flag 2.
			byte[] boardBytes = Game.loadBytes(65654+Game.nextInt(50));
			int blanks=0;
			for(int i=0;i<81;i++){
				byte packed=boardBytes[i];
				int val=(packed&15);
				int given=(packed&255)>>7;
				grid[i]=val;
				if(given==1){
					gridState[i]=val;
					lockFlags[i]=2;
				}else{
					blanks++;
					gridState[i]=-1;
				}
			}
			// keepVisible is the number of blank cells left to fill: tier 0 leaves 3 rising to 7,
			// tier 1 leaves 5 to 10, and tier 2 leaves 7 to 14. Tutorials leave 15 or 30, and on
			// tier 2 keep every stored blank.
			int keepVisible=10;
			if(!tutorialMode){
				switch(Game.tier){
				case 0:
					keepVisible=3+Math.min(4,roundCount/3);
					break;
				case 1:
					keepVisible=5+Math.min(5,roundCount/2);
					break;
				case 2:
					keepVisible=7+Math.min(7,roundCount);
					break;
				}
			}else{
				switch(Game.tier){
				case 0:
					keepVisible=15;
					break;
				case 1:
					keepVisible=30;
					break;
				}
			}

			if(Game.tier==2&&tutorialMode){
				break;
			}
			// Blanks are revealed at random, and all cells are recounted after each try, until no
			// more than keepVisible remain.
			while(blanks>keepVisible){//reveal cells until few enough are blank
				int index=Game.nextInt(gridState.length);
				if(gridState[index]==-1){
					lockFlags[index]=2;
					gridState[index]=grid[index];
				}
				blanks=0;
				for(int i=0;i<gridState.length;i++){
					if(gridState[i]==-1){
						blanks++;
					}
				}
			}
			break;}
		case 5:{
			int[] choices=new int[]{15,15,10};
			int[] offsets = new int[]{0, 15, 30};
			// Tier 0 picks from boards 0 to 14 of this group, tier 1 from 15 to 29 and tier 2 from
			// 30 to 39. The first two bytes give columns and rows and the rest give the cells: 0
			// is a block, locked with flag 2, and anything else is the solution digit.
			byte[] boardBytes = Game.loadBytes(65614+(offsets[Game.tier]+Game.nextInt(choices[Game.tier])));
			gridCols=boardBytes[0];
			gridRows=boardBytes[1];
			grid=new int[gridCols*gridRows];
			gridState =new int[grid.length];
			lockFlags = new int[grid.length];
			rowClues=new int[grid.length];
			colClues=new int[grid.length];
			for(int i=0;i<grid.length;i++){
				if(boardBytes[i+2]==0){
					lockFlags[i]=2;
				}else{
					grid[i]=boardBytes[i+2];
				}
			}
			int runSum=0;//sum of the run to the right of a blocked cell
			// Each row is scanned right to left, summing solution digits; at a block, the sum of
			// the run to its right is stored as its clue. The row 0,3,5,0,2 gives clue 2 on the
			// block at index 3 and clue 8 on index 0.
			for(int i=0;i<gridRows;i++){//row clues
				for(int j=gridCols-1;j>-1;j--){
					int val =grid[j+i*gridCols];
					if(val==0){
						if(runSum!=0){
							rowClues[j+i*gridCols]=runSum;
						}
						runSum=0;
					}else{
						runSum+=val;
					}
				}
				runSum=0;
			}
			//Repeat for columns
			runSum=0;
			// Columns are handled the same way, scanning bottom to top and storing the sum of the
			// run below each block.
			for(int i=0;i<gridCols;i++){
				for(int j=gridRows-1;j>-1;j--){
					int val =grid[i+j*gridCols];
					if(val==0){
						if(runSum!=0){
							colClues[i+j*gridCols]=runSum;
						}
						runSum=0;
					}else{
						runSum+=val;
					}
				}
				runSum=0;
			}
			return;}
		}
	}

	/**returns whether the two moves are opposite directions*/
	private static boolean isOpposite(int move, int i) {
		// Directions 0 and 2 are opposite, as are 1 and 3. The -1 used before the first move
		// matches nothing.
		if(move==0&&i==2)
			return true;
		else if(move==2&&i==0)
			return true;
		else if(move==1&&i==3)
			return true;
		else if(move==3&&i==1)
			return true;
		return false;

	}

	/**Returns true if every clue matches the sum of its run and no digit repeats in a run*/
	private boolean checkConstraints(){
		// For every clue, walks right or down until a block or the edge. An empty cell (0) fails
		// at once, the digits must add up to the clue exactly, and the seen counts reject any
		// digit used twice.
		int[] seen;
		int remaining,val;
		for(int i=0;i<gridCols;i++){
			for(int j=0;j<gridRows;j++){
				if(rowClues[i+j*gridCols]>0){
					seen=new int[11];
					remaining=rowClues[i+j*gridCols];
					for(int k=1;i+k<gridCols;k++){
						if(lockFlags[i+k+j*gridCols]==2){
							break;
						}
						if(gridState[i+k+j*gridCols]==0){
							return false;
						}
						val=gridState[i+k+j*gridCols];
						remaining-=val;
						seen[val]++;
					}
					if(remaining!=0)
						return false;
					for(int k=0;k<seen.length;k++){
						if(seen[k]>1)
							return false;
					}
				}
				if(colClues[i+j*gridCols]>0){
					seen=new int[11];
					remaining=colClues[i+j*gridCols];
					for(int k=1;j+k<gridRows;k++){
						if(lockFlags[i+(j+k)*gridCols]==2){
							break;
						}
						if(gridState[i+(j+k)*gridCols]==0){
							return false;
						}
						val=gridState[i+(j+k)*gridCols];
						remaining-=val;
						seen[val]++;
					}
					if(remaining!=0)
						return false;
					for(int k=0;k<seen.length;k++){
						if(seen[k]>1)
							return false;
					}
				}
			}
		}
		return true;

	}

	/**
	 * Kind 5 is checked against its clues, so any valid filling passes. Other kinds compare every
	 * cell with the target.
	 */
	private boolean isBoardDone() {
		if(difficulty==5){
			return checkConstraints();
		}else{
			boolean done=true;
			for(int i=0;i<grid.length;i++){
				if(grid[i]!=gridState[i]){
					done=false;
					break;
				}
			}
			return done;
		}
	}

	/**Called once per tick to update the board puzzles*/
	private void updateBoard() {
		// Kind 0 shows its target for 21 ticks in state 0; other kinds go straight to state 1.
		switch (state) {
		case 0:
			stateTicks++;
			if(difficulty!=1&&difficulty!=2&&difficulty!=3&&difficulty!=4&&difficulty!=5){
				if(stateTicks>20){
					stateTicks=0;
					Game.pollInput();
					state=1;
					needsRedraw = true;needsRepaint=true;
					return;
				}
				break;
			}
			stateTicks=0;
			state=1;
			needsRedraw = true;needsRepaint=true;
			return;
		case 1:
			switch (difficulty) {
			case 0:
			case 2:
			case 3:
				needsRepaint=true;
				break;
			case 1:
				needsRepaint=true;
				// Each direction flag moves the blank one step, and moveTile ignores moves off the
				// board. The sliding puzzle is judged only through isBoardDone and takes no other
				// input.
				if(Game.wasPressed(1)){
					moveTile(1);
					needsRedraw=true;
				}else if(Game.wasPressed(2)){
					moveTile(3);
					needsRedraw=true;
				}else if(Game.wasPressed(8)){
					moveTile(2);
					needsRedraw=true;
				}else if(Game.wasPressed(4)){
					moveTile(0);
					needsRedraw=true;
				}
				if(isBoardDone()){
					checkAnswer();
					needsRedraw=true;
				}
				return;
			case 4:
			case 5:
				break;
			default:
				return;
			}
			// Kinds 0, 2, 3, 4 and 5 are judged here and then take input.
			if(isBoardDone()){
				checkAnswer();
				needsRedraw=true;
			}else if(difficulty==0){
				//give up when as many cells are set as in the target
				int setCount=0;
				int targetCount=0;
				for(int i=0;i<gridState.length;i++){
					if(gridState[i]==1){
						setCount++;
					}
					if(grid[i]==1){
						targetCount++;
					}
				}
				// Kind 0 ends the round as wrong once the player has set as many cells as the
				// target holds without matching it.
				if(setCount==targetCount){
					lastAnswerCorrect=false;
					checkAnswer();
					needsRedraw=true;
				}
			}
			handleInput();
			break;
		}
	}

	/**slides the neighbouring tile into the blank cell
	 * @param i direction in which the blank moves*/
	private void moveTile(int i) {
		// Swaps the blank with its neighbour in direction i and moves the cursor with it. The row
		// limit uses gridCols, since these boards are square.
		int temp=0;
		switch (i) {
		case 0://right
			if(cursorCol<gridCols-1){
				temp=gridState[cursorCol+1+(cursorRow*gridCols)];
				gridState[cursorCol+1+(cursorRow*gridCols)]=-1;
				gridState[cursorCol+(cursorRow*gridCols)]=temp;
				cursorCol++;
			}
			break;
		case 1://down
			if(cursorRow<gridCols-1){
				temp=gridState[cursorCol+((cursorRow+1)*gridCols)];
				gridState[cursorCol+((cursorRow+1)*gridCols)]=-1;
				gridState[cursorCol+(cursorRow*gridCols)]=temp;
				cursorRow++;
			}
			break;
		case 2://left
			if(cursorCol>0){
				temp=gridState[cursorCol-1+(cursorRow*gridCols)];
				gridState[cursorCol-1+(cursorRow*gridCols)]=-1;
				gridState[cursorCol+(cursorRow*gridCols)]=temp;
				cursorCol--;
			}
			break;
		case 3://up
			if(cursorRow>0){
				temp=gridState[cursorCol+((cursorRow-1)*gridCols)];
				gridState[cursorCol+((cursorRow-1)*gridCols)]=-1;
				gridState[cursorCol+(cursorRow*gridCols)]=temp;
				cursorRow--;
			}
			break;
		}
	}

	/** If the cursor is off the board, wrap it around to the opposite side*/
	private void wrapCursor(){
		// Wrapping makes the board a torus: moving left from column 0 leads to the last column.
		int iB=gridRows;
		if(cursorCol<0){
			cursorCol=gridCols-1;
		}
		if(cursorCol>=gridCols){
			cursorCol=0;
		}
		if(cursorRow<0){
			cursorRow=iB-1;
		}
		if(cursorRow>=gridRows){
			cursorRow=0;
		}
	}
	/**
	 * Digits 1 to 9 (codes 49 to 57; 0 is excluded) write into the cell under the cursor unless it
	 * is locked with flag 2. They are taken while a cell is being edited or, in inputMode 1,
	 * whenever a digit is pressed.
	 */
	private void handleInput() {

		if((difficulty==4||difficulty==5)&&(selectedOp==1||(inputMode==1&&Game.lastKey>48&&Game.lastKey<58))){//digit entry
			if(Game.lastKey>48&&Game.lastKey<58&&lockFlags[cursorCol+(cursorRow*gridCols)]!=2){
				gridState[cursorCol+(cursorRow*gridCols)]=Game.lastKey-48;
				Game.pollInput();
				selectedOp=0;
				lockFlags[cursorCol+(cursorRow*gridCols)]=0;
				needsRedraw = true;
			}
		}else{//move the cursor
			// Held direction flags move the cursor by one cell: 1 up, 2 down, 8 right and 4 left.
			if(Game.isHeld(1)){
				cursorRow--;
				needsRedraw = true;
			}else if(Game.isHeld(2)){
				cursorRow++;
				needsRedraw = true;
			}else if(Game.isHeld(8)){
				cursorCol++;
				needsRedraw = true;
			}
			else if(Game.isHeld(4)){
				cursorCol--;
				needsRedraw = true;
			}
		}
		wrapCursor();
		cursorIndex=cursorCol+(cursorRow*gridCols);
		// pending counts the cells still showing a mismatched pair. Their flag counts down from
		// 15, and at 3 they are hidden again, 12 ticks later. A flag that reaches 3 in this pass
		// adds and removes itself in the same iteration.
		int pending=0;
		if(difficulty==2){
			//count down the mismatched pairs and hide them again when they expire
			for(int i=0;i<lockFlags.length;i++){
				if(lockFlags[i]>3){
					lockFlags[i]--;
					pending++;

					needsRedraw = true;needsRepaint=true;
				}
				if(lockFlags[i]==3){
					needsRedraw = true;needsRepaint=true;
					pending--;
					lockFlags[i]=0;
					gridState[i]=-1;
				}
			}
			// On the empty cell of a pairs board, input is handled again so that a held direction
			// moves the cursor off it.
			if(grid[cursorIndex]==-1)
				handleInput();
		}
		if (Game.wasPressed(16)) {
			needsRedraw = true;
			switch (difficulty) {
			case 0:
				gridState[cursorIndex]=1-gridState[cursorIndex];
				break;
			case 2:
				//reveal the piece under the cursor
				if(lockFlags[cursorIndex]==0&&pending<2){
					// No new piece can be shown while a mismatched pair is still visible (pending
					// 2). rotation counts the pieces shown in this try, and the first one's id is
					// kept in selectedOp.
					rotation++;
					lockFlags[cursorIndex]=1;
					if(rotation==1){
						selectedOp=grid[cursorIndex];
					}
					gridState[cursorIndex]=grid[cursorIndex];
					//two pieces revealed: keep a match, time out a mismatch
					if(rotation==2){
						rotation=0;
						for(int i=0;i<lockFlags.length;i++){
							if(lockFlags[i]==1){
								if(selectedOp!=grid[cursorIndex]){
									lockFlags[i]=15;
								}else{
									lockFlags[i]=2;
								}
							}
						}
					}
				}
				break;
			case 3:
				toggleCell(gridState,cursorCol,cursorRow);
				break;
			case 4:
			case 5:
				// In inputMode 2, select opens a cell for digit entry (selectedOp 1, flag 1) or
				// closes it again; locked cells ignore it.
				if(inputMode==2&&lockFlags[cursorCol+(cursorRow*gridCols)]!=2){
					if(selectedOp==0){
						selectedOp=1;
						lockFlags[cursorCol+(cursorRow*gridCols)]=1;
					}else{
						selectedOp=0;
						lockFlags[cursorCol+(cursorRow*gridCols)]=0;
					}
				}
				break;
			default:
				break;

			}

		}

		// The pending input field is cleared on every call.
		Game.pollInput();
		Game.pendingInput=0;
	}

	/**
	 * Row-major: the element at x + index × width.
	 */
	private static void setCell(int[] arr, int x, int index,int val,int width) {
		arr[x+(index*width)]=val;
	}

	private static int getCell(int[] arr, int x, int index,int gridCols) {
		int j=arr[x+(index*gridCols)];
		return j;
	}

	/**flips the cell and its four neighbours*/
	private void toggleCell(int[] arr, int x, int index) {
		// Flips the cell and its in-bounds neighbours; rows are bounded by gridCols, so the board
		// is taken as square. Pressing (0,0) on a 3×3 board flips cells 0, 1 and 3.
		setCell(arr,x,index,1-getCell(arr,x,index,gridCols),gridCols);
		if(x-1>=0)
			setCell(arr,x-1,index,1-getCell(arr,x-1,index,gridCols),gridCols);
		if(x+1<=gridCols-1)
			setCell(arr,x+1,index,1-getCell(arr,x+1,index,gridCols),gridCols);
		if(index-1>=0)
			setCell(arr,x,index-1,1-getCell(arr,x,index-1,gridCols),gridCols);
		if(index+1<=gridCols-1)
			setCell(arr,x,index+1,1-getCell(arr,x,index+1,gridCols),gridCols);

	}

	/**
	 * Draws the board of the grid puzzles
	 */
	private void drawGrid(Graphics g,int[] arr,int yOffset) {
		// Sizes, places and paints the cells of the grid boards, redrawing only around the cursor
		// unless needsRepaint is set.
		int gap=4;
		int pieceSize=0;
		if(difficulty==0){
			// Kind 0 uses fixed 15-pixel cells.
			cellSize=15;
		}
		if(difficulty==5||difficulty==4){
			if(tutorialMode){
				yOffset+=0;
			}
			gap=0;
			int largestSize=24;
			if(difficulty==4){
				largestSize=20;
			}
			// Kinds 4 and 5 fit the board into 211 pixels of height, minus the tutorial panel, and
			// 310 of width, capped at 24 (20 for kind 4). A 9×9 board gets min(20, 23, 34) = 20.
			cellSize=Math.min(largestSize,(211-panelHeight)/gridRows);
			cellSize=Math.min(cellSize,310/gridCols);
		}
		if(difficulty==2){
			cellSize=numberImages[0].width;
		}
		// The term is gap·gridCols − 1. For a 3×3 kind 0 board it gives (45 + 11) >> 1 = 28, so
		// the grid starts at x 132.
		int halfWidth=(cellSize*gridCols+(gap*gridCols-1))>>1;
		if(difficulty==1){
			// The sliding picture splits photoSize evenly; 150 pixels on 3×3 make 50-pixel pieces.
			pieceSize=photoSize/gridCols;
			gap=1;
			halfWidth=photoSize/2;
		}
		int left=160-halfWidth;
		int oX=left;
		int top;
		if(!tutorialMode){
			top= 24 +(backHeight>>1)-halfWidth+yOffset;
		}else{
			top= 120-((gridRows*(cellSize+gap)+1)>>1)+yOffset;
		}

		int offY=top;
		// Kind 0 always starts at y 60, ignoring the offset.
		if(difficulty==0){
			offY=60;
			top=60;
		}
		int rowLine=0;
		if(!needsRepaint){
			//only the area around the cursor is redrawn
			g.setClip(left,top,(halfWidth<<1)+3,gridRows*(cellSize+gap)+1);
		}
		for(int i=0;i<arr.length;i++){
			int fill=palette[0];
			int border=0x808080;
			if(arr[i]==0){
				fill=0xFFFFFF;
			}
			if(difficulty==0){
				fill=0xFFE86B;border=0xFFFFFF;
				if(arr[i]==0){
					fill=0x041E4B;
				}
			}
			if(difficulty==1){//sliding picture
				// Each piece draws the whole picture, shifted so that the clip exposes its home
				// tile. Piece 5 on 3×3 with 50-pixel pieces is column 2, row 1, so the picture is
				// drawn 100 pixels left and 50 pixels up.
				int piece=gridState[i];
				if(piece!=-1){
					g.setClip(oX,offY,pieceSize,pieceSize);
					int pieceCol=piece%gridCols;
					int pieceRow=piece/gridCols;
					if(puzzleImage!=null)
						puzzleImage.draw(g,oX-pieceCol*pieceSize,offY-pieceRow*pieceSize);
					else{
						g.setColor(0xFFFFFF);
						g.fillRect(oX,offY,pieceSize,pieceSize);
						Game.drawText(3,g,""+(piece+1), oX+(pieceSize>>1), offY+(pieceSize>>1), 3);
					}
					g.setClip(0,0,320,240);
				}else{//blank cell: show arrows towards the movable tiles
					int arrowHalf=arrowImages[0].height>>1;
					if(cursorCol>0){
						arrowImages[0].draw(g, oX,offY+(pieceSize>>1)-arrowHalf);
					}
					if(cursorRow>0){
						arrowImages[1].draw(g, oX+(pieceSize>>1)-arrowHalf,offY);
					}
					if(cursorCol<gridCols-1){
						arrowImages[2].draw(g, oX+pieceSize-(arrowHalf<<1),offY+(pieceSize>>1)-arrowHalf);
					}
					if(cursorRow<gridCols-1){
						arrowImages[3].draw(g, oX+(pieceSize>>1)-arrowHalf,offY+pieceSize-(arrowHalf<<1));
					}
				}
				oX+=pieceSize+gap;
			}else{
				if(difficulty==2||difficulty==4||difficulty==5){
					fill=0xFFFFFF;
					if(difficulty==4||difficulty==5){
						if(lockFlags[i]==2){
							if(difficulty==5){
								fill=0xD3D3D3;
							}else{
								fill=0xD7D7D7;
							}
						}
						if(selectedOp==1&&cursorIndex==i){
							fill=0xAAAAEE;//cell being edited
						}
					}
				}
				// Outside full repaints, only cells in the 2×2 block at the cursor's new or
				// previous position are redrawn, and the pairs board skips its empty cell.
				if(grid[i]!=-1||difficulty!=2)
					if(cursorIndex==i||cursorIndex+1==i||cursorIndex+gridCols==i||cursorIndex+gridCols+1==i||lastCursorIndex==i||lastCursorIndex+1==i||lastCursorIndex+gridCols==i||lastCursorIndex+gridCols+1==i||needsRepaint){
						if(difficulty!=0&&difficulty!=2){
							g.setColor(fill);
							g.fillRect(oX+1,offY+1,cellSize,cellSize);
						}else{
							drawFramedRect(g,oX,offY,cellSize,cellSize,fill,border);
						}
						if(difficulty==2&& arr[i] >= 0){
							numberImages[arr[i]].draw(g,oX,offY);
						}else if((difficulty==4||difficulty==5)&&arr[i]>0){
							Game.drawText(4,g,""+arr[i],oX+(cellSize>>1),offY+(cellSize>>1),3);
						}
						//Draw clues on top of this square if any
						if(difficulty==5&&(rowClues[i]>0||colClues[i]>0)){
							g.setColor(0x808080);
							g.drawLine(oX,offY,oX+cellSize,offY+cellSize);
							if(rowClues[i]>0){
								Game.drawText(4,g,""+rowClues[i],oX+cellSize-2,offY+2,24);
							}
							if(colClues[i]>0){
								Game.drawText(4,g,""+colClues[i],oX+2,offY+cellSize-2,36);
							}
						}
					}
				oX+=cellSize+gap;
				int lineColor=border;
				// Vertical lines for kinds 4 and 5 are drawn once per column while passing the
				// last row. Kind 4 darkens every third one to mark the 3×3 blocks.
				if((difficulty==5||difficulty==4)&&i/gridCols==gridRows-1){//vertical grid lines
					if(difficulty==4&&i%3==0){
						lineColor=0;//block border
					}
					g.setColor(lineColor);
					g.drawRect(left+(i%gridCols)*(cellSize+gap),top,0,gridRows*(cellSize+gap));
				}
			}
			if((i+1)%gridCols==0){
				// Horizontal lines follow at each row end in the same way.
				if(difficulty==5||difficulty==4){//horizontal grid lines
					int lineColor=border;
					if(difficulty==4&&(i/gridCols)%3==0){
						lineColor=0;
					}
					g.setColor(lineColor);
					g.drawRect(left,top+(rowLine%gridRows)*(cellSize+gap),(halfWidth<<1)+1,0);
					rowLine++;
				}

				oX=left;
				if(difficulty==1){
					offY+=pieceSize+gap;
				}else{
					offY+=cellSize+gap;
				}
			}
		}
		// Draws the outer right and bottom edges; a board taller than it is wide also gets the
		// line above its last row.
		if(difficulty==5||difficulty==4){//outer border
			int lineColor=0x808080;
			if(difficulty==4){
				lineColor=0x000000;
			}
			g.setColor(lineColor);
			if(gridRows>gridCols){
				g.drawRect(left,top+((gridRows-1)*(cellSize+gap)),(halfWidth<<1)+1,0);
			}
			g.drawRect(left,top+(gridRows*(cellSize+gap)),(halfWidth<<1)+1,0);
			g.drawRect(left+(gridCols*(cellSize+gap)),top,0,(gridRows*(cellSize+gap)));
		}
		int curX=cursorCol*(cellSize+gap)+left;
		int curY=cursorRow*(cellSize+gap)+top;
		// The cursor is hidden for the sliding picture, in state 0, and while a cell of kind 4 or
		// 5 is being edited.
		if(difficulty!=1&&state!=0&& cursorRow < gridRows && (difficulty!=4&&difficulty!=5||selectedOp!=1 )){
			if(difficulty==4||difficulty==5){//erase the old cursor outside the board
				g.setClip(left+(halfWidth<<1)+3,top,cursorImage.width,gridRows*(cellSize+gap)+1 );
				Game.drawBackdrop(g);
				drawBackground(g,(320-boardWidth)>>1,24);
				g.setClip(left,top+(gridRows*(cellSize+gap)+1),320,cursorImage.height>>1);
				Game.drawBackdrop(g);
				drawBackground(g,(320-boardWidth)>>1,24);
			}
			g.setClip(0,0,320,240);
			cursorImage.draw(g,curX+(cellSize>>1),curY+(cellSize>>1));
		}
		g.setClip(0,0,320,240);
		// Both flags are cleared and the cursor position is stored, so the next call redraws only
		// around the old and new cursor cells.
		needsRedraw=false;
		needsRepaint=false;
		lastCursorIndex=cursorIndex;
	}

	/**
	 * Kind 0 shows its target in state 0 and the player's cells afterwards; the other listed kinds
	 * draw only when needsRedraw is set.
	 */
	private void drawGridMode(Graphics g) {
		switch(state){
		case 0:
			switch(difficulty){
			case 0:
				drawGrid(g,grid,15);
				break;
			}
			break;
		case 1:
		case 2:
		case 5:
			switch(difficulty){
			case 0:
				if(needsRedraw){
					drawGrid(g,gridState,15);
				}
				break;
			case 1:
			case 2:
			case 4:
			case 5:
				if(needsRedraw){
					drawGrid(g,gridState,0);
					drawGrid(g,gridState,0);
					drawGrid(g,gridState,0);
					drawGrid(g,gridState,0);
				}
				break;
			}

			break;
		}

	}

	/**
	 * Outside campaigns, it may set Game.dirty and count an attempt (when message 241 is not
	 * empty, no unlock hint is pending and the move count is a multiple of 4) before switching to
	 * Game.pendingScreen. In campaigns, it moves on to the next puzzle of the sequence.
	 */
	public final void checkTimer() {
		if(!Game.campaignMode){
			if(Game.messages[241].length()>0&&Game.unlockHint==-1&&Game.session.moveCount%4==0){
				Game.dirty=true;
				Game.session.attempts++;
			}
			Game.setScreen(Game.pendingScreen);
		}else{
			Game.roundIndex++;//go to the next puzzle in the sequence
			game.nextPuzzle();
		}
	}


}
