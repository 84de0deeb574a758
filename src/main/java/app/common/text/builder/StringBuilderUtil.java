/*
 * Small stateless helpers that start or extend StringBuilders and join strings for display text;
 * the methods that take a builder append to it in place.
 */
package app.common.text.builder;

import android.widget.TextView;

/**
 * Starts the StringBuilders that texts are built in.
 */
public final class StringBuilderUtil {
    private StringBuilderUtil() {
    }

    public static StringBuilder newBuilder(String text) {
        return new StringBuilder(text);
    }

    public static StringBuilder builderOfPair(String first, String second) {
        return new StringBuilder(first).append(second);
    }

    public static String concat(String text, Object value) {
        return text + value;
    }

    public static String append(String text, String more) {
        return text + more;
    }

    /**
     * The caller's builder keeps the appended text: a builder holding "Speed " with 90 and "km/h"
     * returns "Speed 90km/h".
     */
    public static String appendRoadSpeed(StringBuilder builder, int speed, String unit) {
        return builder.append(speed).append(unit).toString();
    }

    public static StringBuilder newBuilderWithTag(String text, String tag, String more) {
        return new StringBuilder(text).append(tag).append(more);
    }

    public static void appendAndSetText(StringBuilder builder, String text, String more, TextView view) {
        view.setText(builder.append(text).append(more).toString());
    }
}
