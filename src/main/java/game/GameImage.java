package game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class GameImage {

	public int width;
	public int height;
	private Image image;

	/** Decodes PNG data*/
	public GameImage(byte[] data){
		this(Image.createImage(data,0,data.length));
	}

	/** Decodes PNG data and scales it to w by h*/
	public GameImage(byte[] data,int w,int h){
		this(scale(Image.createImage(data,0,data.length),w,h));
	}

	private GameImage(Image image){
		this.image=image;
		width=image.getWidth();
		height=image.getHeight();
	}

	/** Nearest pixel resampling*/
	private static Image scale(Image source,int w,int h){
		int sw=source.getWidth();
		int sh=source.getHeight();
		int[] pixels=new int[sw*sh];
		source.getRGB(pixels,0,sw,0,0,sw,sh);
		int[] scaled=new int[w*h];
		for(int y=0;y<h;y++){
			for(int x=0;x<w;x++){
				// Source coordinates round down: with sw=100 and w=50, x=10 reads source x 20.
				scaled[x+y*w]=pixels[(x*sw/w)+(y*sh/h)*sw];
			}
		}
		// The true flag keeps the alpha channel, so transparent pixels stay transparent.
		return Image.createRGBImage(scaled,w,h,true);
	}

	/** n frames of equal width, left to right*/
	public GameImage[] split(int n){
		GameImage[] frames=new GameImage[n];
		// Leftover columns are dropped: width 130 split in 4 gives frames 32 wide, and the last 2
		// columns are unused.
		int w=width/n;
		for(int i=0;i<n;i++){
			frames[i]=new GameImage(Image.createImage(image,i*w,0,w,height,Sprite.TRANS_NONE));
		}
		return frames;
	}

	/** Draws with the top left corner at x,y*/
	public void draw(Graphics g,int x,int y){
		g.drawImage(image,x,y,Graphics.TOP|Graphics.LEFT);
	}

	/** Same placement as draw*/
	public void drawAt(Graphics g,int x,int y){
		draw(g,x,y);
	}
}
