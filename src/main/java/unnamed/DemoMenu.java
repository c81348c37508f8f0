/*
 * Runs a two-step demo picker on its own thread: a loop of about 60 ms per frame moves a static
 * state from init to an optional language list, then to a two-entry demo choice, and finally
 * constructs and starts a Launcher and ends the loop. keyPressed records key masks in static
 * fields, and the loop consumes them once per frame. paint reads the same static state, selection
 * and loaded resources to draw the screen. Text resources share one layout: an int count followed
 * by that many UTF strings.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class DemoMenu extends MenuBase implements Runnable, CommandListener {
	
	/**
	 * Loop condition for run; it is cleared right after the launcher starts, which ends the menu
	 * thread.
	 */
	public static boolean running;
	
	private static Display display;
	private static Main midlet;
	private static DemoMenu instance;
	
	private String[] resourceNames;
	private String[] labels;
	
	/**
	 * keyState holds only the mask of the latest press, because keyPressed resets it. pendingKeys
	 * ORs masks together until takePendingKeys clears it, so the loop reacts at most once per
	 * frame.
	 */
	private static int keyState;
	private static int pendingKeys;
	
	/**
	 * Indexes labels in the language state and logoImages/textLines in the demo state, and is
	 * reset to 0 between them.
	 */
	private static int selection = 0;
	private static int bounce = 0;
	private static int frameCounter = 0;

	private static Image tipImage;
	private static String[] textLines;
	private static Image[] logoImages;

	public static boolean paused;
	/**
	 * While true, the loop skips the state step, the repaint and the frame sleep.
	 */
	public static boolean suspended = false;
	
	private static final int STATE_INIT = 0;
	private static final int STATE_PICK_LANGUAGE = 1;
	private static final int STATE_PICK_DEMO = 2;
	private static final int STATE_LAUNCH = 3;
	
	/**
	 * Static so that paint, which runs on the UI side, sees the same value the loop thread sets.
	 */
	private static int state = STATE_INIT;

	private static Launcher launcher;
	
	/**
	 * instance and midlet must be set before the thread starts, because the first frame calls
	 * loadLocale, which reaches resources through them.
	 */
	public DemoMenu(Main midlet) {
		super(midlet);
		
		DemoMenu.midlet = midlet;
		instance = this;
		
        display = Display.getDisplay(midlet);
        display.setCurrent(this);
		
		running = true;
		(new Thread(this)).start();
	}

	public final void run() {
		
		while (running) {

			try {
				long t0 = System.currentTimeMillis();
				
				if (!suspended) {
					
					try {
						// An exception inside one frame is printed and the frame still repaints,
						// so a failing step is retried on the next frame.
						switch (state) {
						
						case STATE_INIT:
							loadLocale();
							break;

						//
						// IN-MENU STATES
						
						case STATE_PICK_LANGUAGE:
							
							// Acts only if a key arrived since the last frame; the branch below
							// reads just the most recent mask.
							if (takePendingKeys()) {
								
								switch (keyState) {
								
								case 1: // up
									--selection;
									break;
									
								case 2: // down
									++selection;
									break;
									
								case 64: // fire
									// Fire loads the chosen language's text lines before the
									// logos, and selection restarts at the first demo.
									loadLanguage(resourceNames[selection]);
									loadLogos();
									selection = 0;
									state = STATE_PICK_DEMO;
									break;
								}
								
								// Wraps around in both directions: with 3 labels, up from 0 gives
								// -1 and becomes 2, and down from 2 gives 3 and becomes 0.
								if (selection < 0) {
									selection = labels.length - 1;
								}
								
								if (selection == labels.length) {
									selection = 0;
								}
							}
							
							advanceAnimation();
							
							break;
							
						case STATE_PICK_DEMO:

							if (takePendingKeys()) {
								
								switch (keyState) {
								
								case 4: // left
									--selection;
									break;
									
								case 8: // right
									++selection;
									break;
									
								case 64: // fire
									state = STATE_LAUNCH;
									break;
								}

								// Only two demos exist here, so left from 0 becomes 1 and right
								// from 1 becomes 0.
								if (selection < 0) {
									selection = 1;
								}
								
								if (selection == 2) {
									selection = 0;
								}

							}
							
							advanceAnimation();
							
							break;
							
						//
						// LAUNCH
						
						case STATE_LAUNCH: 
							
							// The selection, 0 or 1, is passed to Launcher as the demo number.
							int demoNumber = selection;
							
							System.out.println("***** Constructing launcher demo number="+demoNumber+" *****");
							launcher = new Launcher(midlet, demoNumber);
							System.out.println("***** Launching launcher.startApp()");
							launcher.startApp();
							
							// Release demo selection menu resources:
							releaseMemory();
							
							// Stop the main loop:
							running = false;
							
							break;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					//
					// REPAINT SCREEN:
					repaint();
					
					// Frame pacing: a 15 ms frame sleeps 45 ms, and a frame of 60 ms or more does
					// not sleep.
					final int TARGET_FRAME_TIME = 60;
					long elapsed = System.currentTimeMillis() - t0;
					if (elapsed < TARGET_FRAME_TIME) {
						Thread.sleep(TARGET_FRAME_TIME - elapsed);
					}
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
	}

	/**
	 * Run only after state becomes STATE_LAUNCH, whose paint branch does not touch these arrays.
	 */
	private void releaseMemory() {
		
		// Release demo selection menu resources:
		tipImage = null;
		logoImages = null;
		textLines = null;
	}

	public final void paint(Graphics g) {
		
		int[] startRgb = GradientPalette.startRgb;
		int[] endRgb = GradientPalette.endRgb;
        
		// Vertical gradient background, two pixels per step:
		for (int y = 0, height = 120; y < height; ++y) {
        	
            // Linear blend over 120 steps; for a channel going from 0 to 200, row 60 gives 0 +
            // 60*200/120 = 100. Each step fills two pixel rows, covering 240 rows.
            int r = startRgb[0] + y * (endRgb[0] - startRgb[0]) / height;
            int gg = startRgb[1] + y * (endRgb[1] - startRgb[1]) / height;
            int b = startRgb[2] + y * (endRgb[2] - startRgb[2]) / height;
            
            g.setColor(r, gg, b);
            g.fillRect(0, y << 1, 320, 2);
		}

		// STATE_INIT and STATE_LAUNCH match no case, so they show only the background and the tip.
		switch (state) {
			
		//
		// Language select:
			
		case STATE_PICK_LANGUAGE: {
			
			g.setFont(font);

			// Get the line height:
			final int h = font.getHeight();
			
			// W = width = item width in px
			final int w = font.stringWidth(labels[selection]);
			
			// x,y = top left of the label
			final int x = (320 - w) >> 1;
			// Centres the label on a 320x240 screen.
			final int y = (240 - h) >> 1;
			
			// The frame reaches one line height past the text on each side and half a line above
			// and below, so it is 2h tall.
			drawFrame(x - h, y - (h >> 1), w + (h << 1), h << 1, FRAME_COLOR, FRAME_HI_COLOR, FRAME_LO_COLOR, g);
			
			g.setColor(0xffffff);
			g.drawString(labels[selection], x, y, Graphics.LEFT|Graphics.TOP);

			// Up arrow above the frame, down arrow below it:
			drawArrowButton(152, y - (h >> 1) - 5 - ARROW_BUTTON_SZ - bounce, ARROW_BUTTON_SZ, 16, 3, FRAME_COLOR, FRAME_HI_COLOR, g);
			// Arrows sit 5 px outside the frame; direction 3 points up and 2 points down, and
			// bounce pushes both further out.
			drawArrowButton(152, y - (h >> 1) + (h << 1) + 5 + bounce, ARROW_BUTTON_SZ, 16, 2, FRAME_COLOR, FRAME_HI_COLOR, g);
			
			break;
		}
			
		//
		// Demo select:
		
		case STATE_PICK_DEMO: {
			
			g.setFont(font);

			// Get the line height:
			final int h2 = font.getHeight();
			final int demoIndex = selection;
			// Falls back to a placeholder when the loaded text list has fewer entries than the
			// demo index.
			final String text = demoIndex < textLines.length ? textLines[demoIndex] : "No text: "+demoIndex;
			
			int numLines = 1;
	    	String[] lines = null;
	    	
	    	final int PAD = h2;
	    	final int W = 280;
	    	final int TH = h2 * 3;
	    	
	    	int textWidth = font.stringWidth(text);
	    	
	    	final int WW = font.stringWidth("WW");
	    	// Wraps only when the text plus the width of "WW" reaches the 280 px box, and then
	    	// wraps to 280 minus that margin.
	    	if (textWidth + WW >= W) {
				lines = wordWrap(text, W - WW, font);
				numLines = lines.length;
			}
	    	
	    	final int bw = W;
			// Box height is the text lines plus the logo plus three lines of padding.
			final int bh = h2 * numLines + logoImages[demoIndex].getHeight() + TH;

			final int bx = (320 - bw) >> 1;
    		final int by = (240 - bh) >> 1;
			// Content starts one line height below the frame's top edge.
			final int cy = by + PAD;
			
			drawFrame(bx, by, bw, bh, FRAME_COLOR, FRAME_HI_COLOR, FRAME_LO_COLOR, g);
			
			// Draw logo:
			g.drawImage(logoImages[demoIndex], (320 - logoImages[demoIndex].getWidth()) >> 1, cy, Graphics.LEFT|Graphics.TOP);
			
			// Draw text:
			final int x = (320 - textWidth) >> 1;
			final int y = cy + logoImages[demoIndex].getHeight() + h2;
			
			g.setColor(0xffffff);

	    	if (numLines < 2) {
	    		g.drawString(text, x, y, Graphics.LEFT|Graphics.TOP);
	    	}
	    	else {
	    		for (int i = 0; i < lines.length; ++i) {
		    		g.drawString(lines[i], 160, y + i * h2, Graphics.HCENTER|Graphics.TOP);
		    	}
	    	}

	    	// Arrows vertically centred on the frame:
	    	final int bty = by + ((bh) >> 1) - 8;
	    	// Direction 1 points left and 0 points right; bounce moves them outward from the
	    	// screen edges.
	    	drawArrowButton(5 - bounce, bty, ARROW_BUTTON_SZ, 16, 1, FRAME_COLOR, FRAME_HI_COLOR, g);
			drawArrowButton(305 + bounce, bty, ARROW_BUTTON_SZ, 16, 0, FRAME_COLOR, FRAME_HI_COLOR, g);
			break;
		}
		
		}

		// Draw midlet tip:
		if (tipImage != null)
		{
			// The tip is anchored to the bottom-left corner.
			g.drawImage(tipImage, 0, 240 - tipImage.getHeight(), Graphics.LEFT|Graphics.TOP);
		}
	}

    private void loadLocale() {
    	
		// The Glu-Locale application property chooses the source: "multi" reads a language list,
		// any other value names a text resource directly, and no value falls back to lang.dat.
		String gluLocale = midlet.getAppProperty("Glu-Locale");
		gluLocale = gluLocale != null ? gluLocale.trim() : null;
    	
		if (gluLocale != null) {
			
			if (gluLocale.equals("multi")) {
			
				try {
					final String resName = "multi.dat";
					// multi.dat holds an int count, then count display labels, then count resource
					// names, paired by index.
					byte[] data = readResource(resName, false);
					DataInputStream dis = new DataInputStream(new ByteArrayInputStream(data));
					final int numItems = dis.readInt();
					
					labels = new String[numItems];
					resourceNames = new String[numItems];
					
					for (int i = 0; i < numItems; ++i) {
						labels[i] = dis.readUTF();
					}
					
					for (int i = 0; i < numItems; ++i) {
						resourceNames[i] = dis.readUTF();
					}

				} catch (Exception e) { }
				
			}
			else {
				loadLanguage(gluLocale);
			}
			
		}
		else {
			loadLanguage("lang.dat");
		}

		// Load midlet tip:
		try { tipImage = Image.createImage("/tip.png"); } catch (Exception e) { }
        
		// With no language list the demo choice comes first:
		if (labels == null) {
			loadLogos();
			state = STATE_PICK_DEMO;
			return;
		}

		// Start language menu:
	    state = STATE_PICK_LANGUAGE;
    }
	
	public final void keyPressed(int k) {
		keyState = 0;

		int m = keyMask(k);
		
		keyState |= m;
		pendingKeys |= m;
	}

	/**
	 * Reports whether any press arrived since the last call and clears them, so each press is
	 * handled once.
	 */
	private final static boolean takePendingKeys() {
		if (pendingKeys != 0) {
			pendingKeys = 0;
			return true;
		}
		return false;
	}

	public final void commandAction(Command command, Displayable displayable) {
	}
	
	private static void loadLanguage(String resourceName) {
		loadTextLines("/"+resourceName);
	}
	
	private static void loadLogos() {
		// Always two slots; a logo that fails to load leaves its slot null.
		logoImages = new Image[2];
		for (int logo = 0; logo < 2; ++logo) {
			// Load logo:
			try { logoImages[logo] = Image.createImage("/logo_"+logo+".png"); } catch (Exception e) { }
		}
	}
	
	private static void loadTextLines(String resName) {
		InputStream is = null;
    	try {
    		// Resources are opened through the menu instance's class, so the constructor must have
    		// run first.
    		Class clazz = instance.getClass();
    		
			is = clazz.getResourceAsStream(resName);

			DataInputStream dis = new DataInputStream(is);
			final int numItems = dis.readInt();
			
			textLines = new String[numItems];
			
			for (int i = 0; i < numItems; ++i) {
				textLines[i] = dis.readUTF();
			}
    	} catch (Exception e) {
    	}
		// Close the input stream:
		try { is.close(); } catch (Exception e) { }
	}
	
	/**
	 * Copies the whole resource one byte at a time and returns null if any step throws.
	 */
	private static byte[] readResource(String resName, boolean skipHeader) {

		try { 
			// Construct a byte array output buffer:
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			// Make a reference to the menu midlet's class:
			Class clazz = midlet.getClass();
			// Open input stream to resource:
			InputStream is = clazz.getResourceAsStream("/"+resName);
			
			for (int read; (read = is.read()) != -1; ) {
				baos.write(read);
			}
			
			// Close the input stream:
			is.close();
			
			return baos.toByteArray();
		}
		catch (Exception e) {
			return null;
		}
	}

	private static void advanceAnimation() {
		
		// Menu animations:
		if (frameCounter % 3 == 0) {
			// bounce cycles 1, 2, 3 and changes every third frame, which is about every 180 ms at
			// full frame rate.
			if (bounce == 3) {
				bounce = 0;
			}
			
			++bounce;
		}
		
		
		++frameCounter;
	}

	
	private static final int FRAME_COLOR 	= 0x435465;
	private static final int FRAME_HI_COLOR 	= 0xFFC965;
	private static final int FRAME_LO_COLOR 	= 0xFDB230;	
	
	/**
	 * Fills the box, then draws a highlight ring on the edge and a second ring one pixel inside it
	 * in loColor. Each ring stops short of the corners and adds a single diagonal pixel there,
	 * which rounds the corners.
	 */
	private static void drawFrame(int x, int y, int w, int h, int baseColor, int hiColor, int loColor, Graphics g) {
		
		// Draw fill:
		
		g.setColor(baseColor);
		g.fillRect(x, y, w, h);

		// Draw frame:
		g.setColor(hiColor);
		// Horiz:
		g.fillRect(x + 2, y, w - 4, 1);
		g.fillRect(x + 2, y + h - 1, w - 4, 1);
		// Vert:
		g.fillRect(x, y + 2, 1, h - 4);
		g.fillRect(x + w - 1, y + 2,1,  h - 4);
		// Rounded corners:
		g.fillRect(x + 1, y + 1, 1, 1);
		g.fillRect(x + 1, y + h - 2, 1, 1);
		g.fillRect(x + w - 2, y + 1, 1, 1);
		g.fillRect(x + w - 2, y + h - 2, 1, 1);
		g.setColor(loColor);
		// Horiz:
		g.fillRect(x + 3, y + 1, w - 6, 1);
		g.fillRect(x + 3, y + h - 2, w - 6, 1);
		// Vert:
		g.fillRect(x + 1, y + 3, 1, h - 6);
		g.fillRect(x + w - 2, y + 3,1,  h - 6);
		// Rounded corners:
		g.fillRect(x + 2, y + 2, 1, 1);
		g.fillRect(x + 2, y + h - 3, 1, 1);
		g.fillRect(x + w - 3, y + 2, 1, 1);
		g.fillRect(x + w - 3, y + h - 3, 1, 1);
	}
	
	private static final int ARROW_BUTTON_SZ = 10;
	
	/**
	 * Draws the arrow in the first colour, then a copy one pixel inside it in the second colour,
	 * which leaves a one-pixel outline.
	 */
	private void drawArrowButton(int x, int y, int w, int h, int dir, int hiColor, int loColor, Graphics g) {
		
		drawArrow(x, y, w, h, dir, hiColor, g);
		drawArrow(x + 1, y + 1, w - 2, h - 2, dir, loColor, g);
			
	}
	
	private static void drawArrow(int x, int y, int w, int h, int dir, int color, Graphics g) {
		
		// With h = 16 and w = 10: j = 4 and k = 6. Rows 0 to 5 grow from 4 to 9, rows 6 to 9 are
		// 10 wide, and rows 10 to 15 shrink from 9 back to 4, giving a pointed shape.
		int j = h >> 2;
		int k = ((h - j) >> 1);
		// x2 starts at y and steps once per row. It is the row's y for left and right arrows, and,
		// offset by x, the column's x for up and down arrows.
		for (int i = 0, x2 = y, w2 = j; i < h; ++i) {
			
			g.setColor(color);
			
			switch (dir) {
			case 0:  
				// Rows grow from the left edge, so the widest middle forms a point to the right;
				// the LEFT case mirrors this from x + w.
				g.fillRect(x, x2, w2, 1);
				break; // RIGHT
			case	1:  
				g.fillRect(x + w - w2, x2, w2, 1);
				break; // LEFT
			case	2:  
				// Columns hang from the top edge, so the widest middle points down; UP anchors
				// them at the bottom.
				g.fillRect(x2 - y + x, y, 1, w2);
				break; // DOWN
			case	3:  
				g.fillRect(x2 - y + x, y + w - w2, 1, w2);
				break; // UP
			}
			
			
			if (i < k) {
				++w2;
			}
			else if (i >= k + j - 1) {
				--w2;
			}
			else {
				w2 = w;
			}
			
			++x2;
		}
	}
	
	/**
	 * Builds each line greedily, one word break at a time, until it is too wide, then backs off to
	 * the previous break. A newline forces a line end, and a first word that is too wide is cut
	 * one character at a time until it fits.
	 */
	private static String[] wordWrap(String str, int width, Font font) {

	        Vector vec = new Vector();
	        int index = 0;
	        int end = str.length();
	        String substring = null;
	        while (true) {
	        	
	        	// Start a new line at index:
	        	int endIndex = index;
	        	int newlineIdx = str.indexOf('\n', endIndex);
	        	
	        	while (true) {
	        		int lastIndex = endIndex;
	        		String lastSubstring = substring;
	        		endIndex = nextWordBreak(str, endIndex);
	            
	        		// A newline that comes before the next word break ends the line there.
	        		if (newlineIdx > -1 && newlineIdx < endIndex) {
	        			endIndex = newlineIdx;
	        		}
	            
	        		substring = str.substring(index, endIndex).trim();
	            
	        		if (font.stringWidth(substring) > width) {
	        			// lastIndex equals index only when the first word on the line is already
	        			// too wide.
	        			if (lastIndex == index) {
	        				// A single word is too wide: cut it to fit
	        				for (int i = substring.length() - 1; i > 0; i--) {
	        					String truncated = substring.substring(0, i);
	        					if (font.stringWidth(truncated) <= width) {
	        						endIndex = index + i;
	        						substring = truncated;
	        						break;
	        					}
	        				}
	        			}
	        			else {
	        				// Fall back to the previous word break
	        				endIndex = lastIndex;
	        				substring = lastSubstring;
	        			}
	        		}
	        		else if (endIndex == newlineIdx) {
	        			// Steps over the newline so the next line starts after it.
	        			++endIndex;
	        		}
	        		else if (endIndex < end) {
	        			// Line still fits: try to add the next word
	        			continue;
	        		}
	        		
	        		vec.addElement(substring);
	        		index = endIndex;
	        		// More text remains, so the outer loop starts another line; otherwise every
	        		// collected line is returned.
	        		if (endIndex < end) {
	        			break;
	        		}
	        		
	        		final String[] split = new String[vec.size()];
	        		vec.copyInto(split);
	        		// Done:
	        		return split;
	        	}
	        }
	}
	
	private static int nextWordBreak(String text, int startIdx) {
        
		// A wide character counts as a word on its own.
		char ch = text.charAt(startIdx);
        
		if (isWideChar(ch)) {
            // If this character is double-byte, only return this for the end of the break
            return startIdx + 1;
        }

		int endIdx = 0, spaceIdx;
		
        // We're at a `regular` character
        while ((spaceIdx = text.indexOf(' ', startIdx)) == 0) {
            // Space at the very start of the text
            startIdx++;
        }
        
        if (spaceIdx == -1) {
            // No new word was found. Just break at the end of the text
            endIdx = text.length();
        }
        else {
            // The break includes the space itself, which the caller trims off.
            endIdx = spaceIdx + 1;
        }
        
        // Run through this range, checking for any special chars
        for (int i = startIdx + 1; i < endIdx; ++i) {
            ch = text.charAt(i);
            // Stops before a wide character so it starts a break of its own.
            if (isWideChar(ch)) {
                // This is a danger point. Break here.
                return i;
            }
        }
        
        return endIdx;
    }
	
	/**
	 * Treats these three code-point ranges as characters that may end a line on either side, with
	 * no spaces needed.
	 */
	private static boolean isWideChar(int ch) {
        return 
            (ch >= 0x2e80 && ch < 0xac00)   || // CJK
            (ch >= 0xf900 && ch < 0xfb00)   || // Hanzi
            (ch >= 0xff00 && ch < 0xffe0);     // Full-width characters
    }
}
