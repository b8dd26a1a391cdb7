/*
 * Static helpers for views and backend text. One tiles a view's bitmap background and another
 * scales dp by the screen density. isBlank treats null and whitespace-only text alike.
 * unEscapeHtml scans the text once; at each '&' it asks entity about the text up to the next ';',
 * and keeps the original characters wherever entity returns null.
 */
package com.mobile.promkitti.impactapp.util;

import android.content.Context;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

public class Utility {

    private Utility() {
    }

    /**
     * A bitmap background set in a layout is tiled, not stretched.
     */
    public static void fixBackgroundRepeat(View view) {
        if (view == null) {
            return;
        }
        Drawable background = view.getBackground();
        if (background instanceof BitmapDrawable) {
            // mutate gives this view its own drawable state, so the tile mode does not spread to
            // other views that share the same bitmap resource.
            BitmapDrawable bitmap = (BitmapDrawable) background.mutate();
            bitmap.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        }
    }

    public static int convertDpToPx(Context context, int dp) {
        // For example, 10 dp at density 1.5 gives 15 px, and at density 1.33 Math.round turns 13.3
        // into 13.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static boolean isBlank(String value) {
        return value == null || value.trim().isEmpty();
    }

    /**
     * Turns the HTML entities of a backend text into the characters they stand for, for example
     * "Rock &amp; Roll" into "Rock & Roll" and "&#3585;" into "ก".
     */
    public static String unEscapeHtml(String text) {
        if (text == null || text.indexOf('&') < 0) {
            return text;
        }
        StringBuilder result = new StringBuilder(text.length());
        int i = 0;
        while (i < text.length()) {
            char c = text.charAt(i);
            // end > i + 1 needs at least one character between '&' and ';'. A lone '&', "&;", or a
            // name entity does not know is copied one character at a time, and the scan carries on
            // after it.
            int end = c == '&' ? text.indexOf(';', i) : -1;
            String character = end > i + 1 ? entity(text.substring(i + 1, end)) : null;
            if (character == null) {
                result.append(c);
                i++;
            } else {
                result.append(character);
                // Jumps past the semicolon, so "&amp;" is consumed whole and yields a single '&'.
                i = end + 1;
            }
        }
        return result.toString();
    }

    private static String entity(String name) {
        switch (name) {
            case "amp":
                return "&";
            case "lt":
                return "<";
            case "gt":
                return ">";
            case "quot":
                return "\"";
            case "apos":
                return "'";
            case "nbsp":
                return " ";
            default:
                break;
        }
        // Only numeric references are left. "#65" is read as decimal and "#x41" as hex, and both
        // give "A".
        if (name.charAt(0) != '#' || name.length() < 2) {
            return null;
        }
        try {
            boolean hex = name.charAt(1) == 'x' || name.charAt(1) == 'X';
            int codePoint = hex ? Integer.parseInt(name.substring(2), 16) : Integer.parseInt(name.substring(1));
            return new String(Character.toChars(codePoint));
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
