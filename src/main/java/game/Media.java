package game;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.InputConnection;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

import unnamed.Launcher;

public final class Media {

	/** The device can read files, so a photo can be chosen for the sliding puzzle*/
	public static boolean photoAvailable=System.getProperty("microedition.io.file.FileConnection.version")!=null;

	private static Player player;//the cue playing, one at a time

	/** Plays the cue "/puzzle/"+kind+"_"+id+".wav"; a device that cannot play stays silent*/
	public static void playCue(int kind,int id){
		try{
			if(player!=null){
				// The previous cue is closed first, so at most one player is held.
				player.close();
			}
			player=Manager.createPlayer(Launcher.getResourceAsStream(Media.class,"/puzzle/"+kind+"_"+id+".wav"),"audio/x-wav");
			player.start();
		}catch(Exception e){
			player=null;
		}
	}

	/** Holds the game for ms milliseconds*/
	public static void pause(int ms){
		try{
			Thread.sleep(ms);
		}catch(InterruptedException e){
		}
	}

	/** The bytes of the photo at PuzzleScreen.photoPath, or null when it is no picture*/
	public static byte[] readPhoto(){
		try{
			// Any failure to open, read or decode the file returns null.
			InputConnection connection=(InputConnection)Connector.open(PuzzleScreen.photoPath,Connector.READ);
			InputStream is=connection.openInputStream();
			ByteArrayOutputStream out=new ByteArrayOutputStream();
			byte[] block=new byte[1024];
			for(int read;(read=is.read(block))!=-1;){
				out.write(block,0,read);
			}
			is.close();
			connection.close();
			byte[] data=out.toByteArray();
			Image.createImage(data,0,data.length);//bytes that are no picture give null too
			return data;
		}catch(Exception e){
			return null;
		}
	}
}
