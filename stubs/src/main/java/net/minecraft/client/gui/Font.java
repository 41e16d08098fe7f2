// Stand-in for the game (Minecraft), not available here: only what the mod and the stand-in host call.
package net.minecraft.client.gui;

/** Every character is 6 pixels wide; a section sign and the code after it take no room. */
public class Font {
    public static final int CHAR_WIDTH = 6;

    public int width(String text) {
        int width = 0;
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == '\u00a7') {
                i++;
            } else {
                width += CHAR_WIDTH;
            }
        }
        return width;
    }

    /** The longest start of the text that fits in maxWidth. */
    public String plainSubstrByWidth(String text, int maxWidth) {
        int end = 0;
        while (end < text.length() && width(text.substring(0, end + 1)) <= maxWidth) {
            end++;
        }
        return text.substring(0, end);
    }
}
