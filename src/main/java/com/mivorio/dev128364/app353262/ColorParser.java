/*
 * Parses a color string with Color.parseColor, first expanding the short forms #RGB and #ARGB by
 * doubling each digit.
 */
package com.mivorio.dev128364.app353262;

import android.graphics.Color;

public final class ColorParser {
    public static int parseHexColor(final String color) {
        String duplicated = color;

        // Case 5 falls through to case 4: "#f0a" becomes "#ff00aa" and "#8f0a" becomes
        // "#88ff00aa". An empty string throws at charAt(0).
        if (color != null && color.charAt(0) == '#') {
            switch (color.length()) {
            case 5:
                // #ARGB -> #AARRGGBB
            case 4:
                // #RGB -> #RRGGBB
                duplicated = "#";
                int length = color.length();

                for (int i = 1; i < length; i++) {
                    char repeat = color.charAt(i);

                    duplicated += repeat;
                    duplicated += repeat;
                }
                break;
            default:
                break;
            }
        }
        return Color.parseColor(duplicated);
    }
}
