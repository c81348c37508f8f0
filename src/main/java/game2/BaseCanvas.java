package game2;

import javax.microedition.lcdui.Canvas;

import unnamed.Launcher;

/**
 * The full-screen canvas under GameCanvas, with the tables that describe the game's images: the
 * frame rectangles of the sprite sheets and the glyph metrics of the two fonts in /font.png.
 * GameCanvas does its own painting and key handling.
 */
public abstract class BaseCanvas extends Canvas {

    /**
     * Four ints per frame: width, height, and the frame's x and y in its sheet. One table serves
     * all sheets, as each frame number belongs to one sheet:
     * world sheets 0-2, 26, 27, 58-75, 81, 102-108, 111, 124;
     * player sheet 11, 12, 14-25, 30-33, 35, 37-44, 49, 50, 52-57, 98-101, 112, 117, clear of the
     * cloud band at x 90-139, y 76-131;
     * HUD sheet 6-10, 13, 28, 29, 34, 36, 45-48, 51, 76-80, 82-97, 118-123, 125-127;
     * /font.png 113-116. Frames 3-5, 109 and 110 are unused.
     */
    public int[] frameRects = {
        48, 16, 0, 0, 48, 16, 48, 0, 48, 16, 96, 0, 0, 0, 0, 0, // 0-3
        0, 0, 0, 0, 0, 0, 0, 0, 16, 16, 0, 0, 16, 16, 16, 0, // 4-7
        16, 16, 32, 0, 16, 16, 48, 0, 16, 16, 64, 0, 32, 16, 0, 0, // 8-11
        32, 16, 32, 0, 16, 16, 80, 0, 24, 32, 64, 0, 24, 32, 88, 0, // 12-15
        24, 32, 112, 0, 24, 32, 136, 0, 24, 32, 160, 0, 24, 32, 184, 0, // 16-19
        24, 32, 208, 0, 24, 32, 232, 0, 24, 32, 0, 32, 24, 32, 24, 32, // 20-23
        24, 32, 48, 32, 24, 32, 72, 32, 48, 16, 144, 0, 48, 16, 192, 0, // 24-27
        16, 16, 96, 0, 16, 16, 112, 0, 24, 16, 96, 32, 24, 16, 120, 32, // 28-31
        24, 16, 144, 32, 24, 16, 168, 32, 18, 18, 128, 0, 16, 16, 192, 32, // 32-35
        12, 12, 146, 0, 24, 32, 208, 32, 24, 32, 232, 32, 32, 16, 0, 64, // 36-39
        10, 10, 32, 64, 10, 10, 42, 64, 32, 32, 52, 64, 24, 32, 140, 64, // 40-43
        24, 32, 164, 64, 16, 16, 158, 0, 16, 16, 174, 0, 16, 16, 190, 0, // 44-47
        16, 16, 206, 0, 24, 32, 188, 64, 24, 32, 212, 64, 16, 16, 222, 0, // 48-51
        32, 16, 0, 96, 32, 16, 32, 96, 32, 16, 140, 96, 32, 16, 172, 96, // 52-55
        32, 16, 204, 96, 32, 16, 0, 112, 32, 32, 24, 16, 32, 32, 56, 16, // 56-59
        32, 32, 88, 16, 32, 32, 120, 16, 32, 32, 152, 16, 32, 32, 184, 16, // 60-63
        32, 32, 216, 16, 32, 32, 0, 48, 32, 32, 32, 48, 32, 32, 64, 48, // 64-67
        32, 32, 96, 48, 32, 32, 128, 48, 32, 32, 160, 48, 32, 32, 192, 48, // 68-71
        32, 32, 224, 48, 32, 32, 0, 80, 32, 32, 32, 80, 32, 32, 64, 80, // 72-75
        64, 48, 0, 18, 64, 48, 64, 18, 64, 48, 128, 18, 64, 48, 192, 18, // 76-79
        64, 48, 0, 66, 64, 48, 96, 80, 16, 16, 64, 66, 16, 16, 80, 66, // 80-83
        16, 16, 96, 66, 16, 16, 112, 66, 16, 16, 128, 66, 16, 16, 144, 66, // 84-87
        16, 16, 160, 66, 16, 16, 176, 66, 16, 16, 192, 66, 16, 16, 208, 66, // 88-91
        64, 48, 0, 114, 64, 48, 64, 114, 64, 48, 128, 114, 64, 48, 192, 114, // 92-95
        64, 48, 0, 162, 64, 48, 64, 162, 24, 16, 32, 112, 24, 16, 56, 112, // 96-99
        24, 16, 140, 112, 24, 16, 164, 112, 32, 32, 160, 80, 32, 32, 192, 80, // 100-103
        32, 32, 224, 80, 32, 32, 0, 128, 32, 32, 32, 128, 32, 32, 64, 128, // 104-107
        32, 32, 96, 128, 0, 0, 0, 0, 0, 0, 0, 0, 24, 24, 0, 16, // 108-111
        24, 24, 188, 112, 12, 14, 12, 0, 12, 14, 26, 0, 12, 14, 40, 0, // 112-115
        12, 14, 54, 0, 24, 24, 212, 112, 10, 10, 128, 162, 24, 24, 138, 162, // 116-119
        48, 24, 162, 162, 24, 24, 210, 162, 48, 24, 0, 210, 24, 24, 48, 210, // 120-123
        24, 24, 128, 128, 24, 24, 72, 210, 24, 24, 96, 210, 24, 24, 120, 210 // 124-127
    };

    /**
     * Small-font glyph widths in half pixels, from ' ' on; the same values as
     * GameCanvas.charWidths.
     */
    public int[] glyphWidths = {
        5, 0, 0, 0, 0, 0, 0, 0, 0, 0, 3, 1, 2, 5, 2, 4,
        4, 3, 4, 4, 5, 4, 4, 4, 4, 4, 5, 8, 4, 4, 4, 4,
        3, 3, 4, 4, 3, 4, 4, 3, 5, 4, 4, 4, 5, 4, 3, 3,
        4, 5, 5, 3, 3, 4, 6, 5, 6, 2, 1, 5, 1, 2, 2, 2,
        1
    };

    /**
     * Per world, the height in pixels after which the background tile rows repeat: the rows of
     * its height map, less the five the screen shows past the wrap, times 64.
     */
    public static int[] tileSizes = {896, 1024, 512, 896, 512, 512};

    /**
     * Large-font glyph widths, indexed by the folded char minus ' '; a glyph advances by its width
     * plus 1.
     */
    public static int[] largeGlyphWidths = {
        8, 8, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 14, 14, 14,
        14, 14, 14, 14, 14, 6, 14, 14, 14, 14, 14, 14, 14, 14, 14,
        14, 14, 14, 14, 14, 14, 14, 14, 8, 8, 8, 8, 8, 8, 8
    };

    /**
     * x of each large-font glyph in /font.png, indexed by the folded char minus '!'. Entries 0-23
     * lie in the row at y 48 and entries 24-43 in the row at y 70.
     */
    public static int[] largeGlyphOffsets = {
        0, 8, 20, 32, 44, 56, 68, 80, 92, 104, 116, 128,
        142, 156, 170, 184, 198, 212, 226, 240, 246, 260, 274, 288,
        0, 14, 28, 42, 56, 70, 84, 98, 112, 126, 140, 154,
        168, 182, 190, 198, 206, 214, 222, 230
    };

    public BaseCanvas() {
        // Full screen mode lets the canvas cover the whole display, soft key area included.
        setFullScreenMode(true);
    }

    // Opens the url on the device; a null url opens nothing
    public static void openUrl(String url) {
        Launcher.platformRequest(url);
    }
}
