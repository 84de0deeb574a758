package app.common.text.builder;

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
}
