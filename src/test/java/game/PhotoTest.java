/*
 * Plays the sliding puzzle from a photo picked in the emulated file system. A real 40 by 30 PNG
 * under root c/ becomes the shared photoImage, scaled to width 150, and the puzzle uses it as its
 * image. A text file under e/ named as a JPEG raises an alert with message 254 and clears
 * photoImage and photoPath. The puzzle then falls back to an image 120 wide.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.List;

import org.junit.Test;

import unnamed.Suite;

/** The sliding puzzle (PUZZLE 6) cut from a photo chosen in the device's file system*/
public class PhotoTest {

	/** Picks the sliding puzzle, the list entry named file, and the first tier; returns the puzzle once built*/
	private static PuzzleScreen play(String file) throws Exception {
		Play.pick(5);
		Suite.waitFor("the photo list", () -> Suite.current() instanceof List, 20000);
		List list = (List) Suite.current();
		// Steps down from the selected entry until the named file is selected; the assertion ends
		// the loop once there have been more steps than entries.
		for (int i = 0; !list.getString(list.getSelectedIndex()).equals(file); i++) {
			assertTrue(file + " is listed", i < list.size());
			Suite.step(Suite.DOWN);
		}
		Suite.step(Suite.FIRE);
		Suite.waitFor("the tier menu", () -> Suite.current() instanceof Game.View, 20000);
		Play.menu(Menu.TIERS);
		Suite.step(Suite.FIRE);
		Suite.waitFor("the puzzle", () -> Game.screen != null, 20000);
		return Game.screen;
	}

	@Test
	public void choosePhotoThenBrokenFile() throws Exception {
		// The emulator's file system lies under user.home: roots c/ and e/
		File home = Files.createTempDirectory("home").toFile();
		// user.home is set before the launch, so the emulator finds its file system in the
		// temporary tree.
		System.setProperty("user.home", home.getPath());
		File fs = new File(home, ".microemulator/filesystem");
		new File(fs, "e").mkdirs();
		new File(fs, "c").mkdirs();
		ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", new File(fs, "c/photo.png"));
		Files.write(new File(fs, "e/broken.jpg").toPath(), "no picture".getBytes());
		Play.launch();
		assertTrue(Media.photoAvailable);

		PuzzleScreen s = play("photo.png");
		assertEquals(150, PuzzleScreen.photoImage.width);
		assertSame(PuzzleScreen.photoImage, s.puzzleImage);
		assertNull(PuzzleScreen.photoPath);
		// Waits for the first round in play, then the finish key ends the session; leaving the
		// summary returns to the puzzle grid, whose left soft key goes back to the main menu.
		Play.round(0, -1);
		Suite.step(Play.SOFT_LEFT);
		Play.leaveSummary(Play.state(3));
		Play.menu(Menu.PUZZLES);
		Suite.step(Play.SOFT_LEFT);
		Play.menu(Menu.MAIN);

		s = play("broken.jpg");
		Suite.waitFor("the alert", () -> Suite.current() instanceof Alert, 20000);
		assertEquals(Game.messages[254], ((Alert) Suite.current()).getString());
		assertNull(PuzzleScreen.photoImage);
		assertNull(PuzzleScreen.photoPath);
		assertEquals(120, s.puzzleImage.width);
	}
}
