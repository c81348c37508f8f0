package game2;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * One image of the game, or none. An image id is (group << 16) | index and names the resource
 * "/s" + group + "_" + index + ".png" at the jar root, so 196617 (group 3, index 9) is /s3_9.png.
 */
public class Sprite {

    private Image image;

    public Sprite() {
    }

    public Sprite(int id) {
        // Only the low 16 bits give the index, so an index above 65535 spills into the group.
        this("/s" + (id >> 16) + "_" + (id & 0xffff) + ".png");
    }

    // A missing image leaves the sprite empty, and an empty sprite draws nothing.
    public Sprite(String path) {
        try {
            load(path);
        } catch (IOException e) {
        }
    }

    /**
     * Replaces the image with the one at path. Throws when there is no such resource, and then
     * keeps the old image.
     */
    public void load(String path) throws IOException {
        image = Image.createImage(path);
    }

    // A blank mutable image, to draw on through getGraphics
    public void create(int w, int h) {
        image = Image.createImage(w, h);
    }

    /**
     * Works only after create: an empty sprite has no image, and a loaded image is immutable,
     * which MIDP does not let getGraphics draw on.
     */
    public Graphics getGraphics() {
        return image.getGraphics();
    }

    public void draw(Graphics g, int x, int y, int anchor) {
        if (image != null) {
            g.drawImage(image, x, y, anchor);
        }
    }
}
