package game2;

import javax.microedition.lcdui.Alert;
import javax.microedition.rms.RecordStore;

import unnamed.Launcher;

public final class GameCanvas extends BaseCanvas {
    public static GameCanvas instance;
    public int counter = 0;
    public int backPressed = 0;
    public int keyMode = 1;
    public Alert alert = null;
    public RecordStore recordStore = null;
    public byte[] saveData = new byte[220];
    private int screenWidth;
    public int bossHp;
    public int introDone = 0;
    public int lastKey;
    public int animState = 0;
    public byte[] keyCodeMap = {2, 3, 3, 3, 3, 1, 1, 3, 1, 1, 2, 2, 2, 2, 2, 2, 2, 2};
    public int difficulty = 2;
    public String demoMode = Launcher.getAppProperty(GameMidlet.instance, "ms-demoMode");
    public String demoUrl = Launcher.getAppProperty(GameMidlet.instance, "ms-demoUrl");
    public String vodaDemo = Launcher.getAppProperty(GameMidlet.instance, "ms-vodaDemo");
    public int[] frameIndices;
    public int charX;
    public int charIndex;
    public static String[] strings;
    public int lastChar2;
    public int mappedChar;
    public String mappedText;
    public int keyIndex;
    public int keyGroup;

    // Maps accented characters to the glyph sequences used by the bitmap font.
    private String toDisplayString(char c) {
        // The input and the result are also left in lastChar2 and mappedText. Callers that read
        // those fields see the last converted character.
        this.lastChar2 = c;
        switch (this.lastChar2) {
            case 161:
                mappedText = new String(new char[]{'+'});
                break;
            case 191:
                mappedText = new String(new char[]{'-'});
                break;
            // Each mapped character expands to two glyph characters, so the returned string is one
            // or two characters long.
            case 192:
                mappedText = new String(new char[]{'A', 'j'});
                break;
            case 193:
                mappedText = new String(new char[]{'A', 'i'});
                break;
            case 194:
                mappedText = new String(new char[]{'A', 'h'});
                break;
            case 195:
                mappedText = new String(new char[]{'A', 'f'});
                break;
            case 196:
                mappedText = new String(new char[]{'A', 'g'});
                break;
            case 199:
                mappedText = new String(new char[]{'k', 'C'});
                break;
            case 200:
                mappedText = new String(new char[]{'E', 'j'});
                break;
            case 201:
                mappedText = new String(new char[]{'E', 'i'});
                break;
            case 202:
                mappedText = new String(new char[]{'E', 'h'});
                break;
            case 203:
                mappedText = new String(new char[]{'E', 'g'});
                break;
            case 204:
                mappedText = new String(new char[]{'I', 'j'});
                break;
            case 205:
                mappedText = new String(new char[]{'I', 'i'});
                break;
            case 206:
                mappedText = new String(new char[]{'I', 'h'});
                break;
            case 207:
                mappedText = new String(new char[]{'I', 'g'});
                break;
            case 209:
                mappedText = new String(new char[]{'I', 'f'});
                break;
            case 210:
                mappedText = new String(new char[]{'O', 'j'});
                break;
            case 211:
                mappedText = new String(new char[]{'O', 'i'});
                break;
            case 212:
                mappedText = new String(new char[]{'O', 'h'});
                break;
            case 213:
                mappedText = new String(new char[]{'O', 'f'});
                break;
            case 214:
                mappedText = new String(new char[]{'O', 'g'});
                break;
            case 217:
                mappedText = new String(new char[]{'U', 'j'});
                break;
            case 218:
                mappedText = new String(new char[]{'U', 'i'});
                break;
            case 219:
                mappedText = new String(new char[]{'U', 'h'});
                break;
            case 220:
                mappedText = new String(new char[]{'U', 'g'});
                break;
            case 221:
                mappedText = new String(new char[]{'Y', 'i'});
                break;
            // Characters without an entry are passed through as a single-character string.
            default:
                mappedText = new String(new char[]{(char) this.lastChar2});
                break;
        }
        return mappedText;
    }

    // Maps punctuation to the character codes used by the bitmap font.
    private char mapChar(char c) {
        // The input and the result are also stored in lastChar2 and mappedChar.
        this.lastChar2 = c;
        switch (this.lastChar2) {
            case 33:
                mappedChar = 95;
                break;
            case 34:
                mappedChar = 42;
                break;
            case 39:
                mappedChar = 97;
                break;
            case 40:
                mappedChar = 98;
                break;
            case 41:
                mappedChar = 99;
                break;
            case 45:
                mappedChar = 94;
                break;
            case 58:
                mappedChar = 101;
                break;
            case 60:
                mappedChar = 52;
                break;
            case 62:
                mappedChar = 54;
                break;
            case 63:
                mappedChar = 58;
                break;
            case 94:
                mappedChar = 50;
                break;
            case 118:
                mappedChar = 56;
                break;
            case 121:
                mappedChar = 53;
                break;
            case 122:
                mappedChar = 45;
                break;
            case 123:
                mappedChar = 49;
                break;
            case 125:
                mappedChar = 51;
                break;
            // Characters without an entry are returned unchanged.
            default:
                mappedChar = this.lastChar2;
                break;
        }
        char result;
        return result = (char) mappedChar;
    }

    /**
     * Replaces only the first occurrence and returns str itself when target is absent, so
     * replaceFirst("a%b%", "%", "1") gives "a1b%". An empty target matches at index 0, which puts
     * the replacement in front of str.
     */
    private static String replaceFirst(String str, String target, String replacement) {
        Object placeholder = null;
        int start = 0;
        int indexOf;
        String result;
        if ((indexOf = str.indexOf(target)) != -1) {
            result = new StringBuffer().append(str.substring(0, indexOf)).append(replacement)
                    .append(str.substring(indexOf + target.length())).toString();
        } else {
            result = str;
        }
        return result;
    }

    private void loadLanguage(int index) {
        String s = "";
        // Index 1 selects the default file. Indexes outside 1 to 6 still call loadStrings, with an
        // empty name.
        switch (index) {
            case 1:
                s = "lang.dat";
                break;
            case 2:
                s = "fr.dat";
                break;
            case 3:
                s = "it.dat";
                break;
            case 4:
                s = "de.dat";
                break;
            case 5:
                s = "es.dat";
                break;
            case 6:
                s = "pt.dat";
                break;
            default:
                break;
        }
        loadStrings(s);
    }

    private void initGlyphTable() {
        // A new array is allocated on every call, replacing any table assigned earlier.
        frameIndices = new int[]{1, 0, 0, 72, -1, 2, 0, 0, 73, 0, 2, 0, 0, 73, 0, 2, 12, 0, 74, 0, 2, 11, 0, 75, 0, 3, 15, 0, 76,
                0, 2, 9, 0, 77, 0, 3, 15, 0, 78, 0, 2, 11, 0, 79, 0, 3, 15, 0, 80, 0, 2, 11, 0, 81, 0, 3, 14, 0, 82, 0,
                2, 11, 0, 83, 0, 2, 9, 0, 84, -2, 3, 11, 0, 85, 0, 3, 12, 0, 86, 0, 3, 12, 21, 87, 0, 3, 12, 21, 88, 0,
                3, 12, 20, 89, 0, 3, 23, 0, 90, -3, 4, 12, 0, 91, 0, 4, 12, 0, 92, -3, 5, 12, 13, 93, 0, 5, 12, 22, 94,
                0, 5, 12, 22, 95, 0, 5, 12, 21, 96, 0, 5, 12, 0, 97, 0, 5, 12, 15, 98, 0, 5, 12, 15, 99, 0, 5, 12, 15,
                100, 0, 5, 12, 15, 101, 0, 5, 11, 15, 102, -3, 6, 26, 20, 103, 0, 6, 12, 0, 104, 0, 6, 18, 20, 105, 0,
                6, 18, 21, 106, 0, 6, 26, 21, 107, 0, 6, 26, 21, 108, 0, 6, 12, 21, 109, 0, 6, 12, 20, 110, 0, 6, 12,
                20, 111, 0, 6, 12, 20, 112, 0, 6, 12, 21, 113, 0, 6, 14, 0, 114, 0, 6, 19, 0, 115, 0, 6, 12, 19, 116, 0,
                6, 15, 0, 117, 0, 6, 14, 0, 118, 0, 6, 14, 0, 119, 0, 6, 11, 14, 120, 0, 6, 12, 15, 121, 0, 6, 12, 14,
                122, 0, 6, 10, 14, 123, -3, 7, 20, 0, 124, 0, 7, 12, 20, 125, 0, 7, 12, 21, 126, 0, 7, 12, 20, 127, 0,
                7, 24, 0, 168, 0, 7, 11, 0, 128, 0, 7, 11, 15, 129, 0, 7, 9, 15, 130, 0, 7, 9, 14, 131, 0, 7, 10, 14,
                132, 0, 7, 10, 17, 133, 0, 7, 12, 0, 134, -3, 8, 22, 0, 135, 0, 8, 10, 22, 136, 0, 8, 10, 22, 137, 0, 8,
                25, 0, 138, 0, 8, 25, 0, 139, 0, 3, 15, 0, 140, 0, 3, 11, 15, 141, 0, 3, 11, 13, 142, 0, 3, 9, 17, 143,
                0, 3, 10, 17, 144, 0, 3, 10, 16, 145, 0, 3, 9, 16, 146, 0, 3, 9, 19, 147, 0, 3, 9, 19, 148, 0, 3, 9, 19,
                149, 0, 3, 10, 19, 150, 0, 3, 10, 19, 151, -1, 3, 15, 0, 152, 0, 3, 12, 15, 153, 0, 3, 12, 19, 154, 0,
                3, 11, 19, 155, -2, 8, 12, 0, 156, 0, 8, 12, 20, 157, 0, 8, 11, 20, 158, -1, 8, 9, 0, 159, 0, 8, 9, 20,
                160, 0, 8, 10, 20, 161, 0, 8, 9, 22, 162, 0, 8, 12, 0, 163, 0, 3, 15, 0, 164, 0, 3, 9, 13, 165, 0, 3, 9,
                16, 166, 0, 3, 9, 16, 167, -6};
    }

    public final void checkDemo() {
        setDisplayCount(1);
        introDone = 0;
        // animState is cleared to -1 unless bossHp is -1.
        if (bossHp != -1) {
            animState = -1;
        }
        // A message is chosen only when vodaDemo is null, "0" or empty. Any other value leaves the
        // text unchanged.
        if (vodaDemo == null || vodaDemo.equals("0") || vodaDemo.equals("")) {
            charIndex = 189;
            charX = screenWidth - 56;
            // A missing or empty demoUrl takes precedence over demoMode. strings must already hold
            // at least 185 entries for these indexes.
            if (demoUrl == null || demoUrl.equals("")) {
                wrapText(strings[184]);
                return;
            }
            // Of the demoMode values, only "2" picks a different message. Any other value,
            // including null, falls through to the default one.
            if ("2".equals(demoMode)) {
                wrapText(strings[182]);
                return;
            }
            wrapText(strings[181]);
        }
    }

    public final void handleKey(int key, int param1, int param2) {
        switch (key) {
            case 0:
                {
                    int result;
                    // A detect result of 0 turns difficulty off. Any other result leaves it
                    // unchanged.
                    if ((result = Clock.detect()) == 0) {
                        difficulty = 0;
                        return;
                    }
                    break;
                }
            case 1:
                // Nothing happens unless difficulty and keyMode are nonzero and animState is
                // positive. Once case 0 has set difficulty to 0, keys 1, 2 and 4 do nothing.
                if (difficulty != 0 && keyMode != 0 && animState > 0) {
                    keyIndex = animState;
                    // Values of 100 and up are moved down by 96, so 100 becomes 4. With 18 entries
                    // in keyCodeMap, animState must be 1 to 18 or 100 to 114 for the lookup to
                    // stay in range.
                    if (keyIndex >= 100) {
                        keyIndex -= 96;
                    }
                    keyGroup = keyCodeMap[keyIndex - 1];
                    // In mode 1, every group except 2 restarts the clock, and the method then runs
                    // on past the mode 2 check.
                    if (keyMode == 1 && keyGroup != 2) {
                        Clock.start(param1, param2);
                    }
                    // In mode 2, the clock is not restarted for group 1 or when animState already
                    // equals the clock's current state.
                    if (keyMode == 2 && keyGroup != 1 && animState != Clock.getState()) {
                        Clock.start(param1, param2);
                        return;
                    }
                }
                break;
            case 2:
                if (difficulty != 0) {
                    Clock.start(0, 1);
                }
                break;
            case 4:
                if (difficulty != 0 && keyMode != 0) {
                    Clock.stop();
                    return;
                }
                break;
            default:
                break;
        }
    }

    public static int getEngineState() {
        return Clock.getState();
    }

    public static int getEngineLevel() {
        return Clock.getLevel();
    }
}
