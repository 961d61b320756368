package app.util;

/**
 * Builds cache keys for a GIF from its path and size.
 */
public class KeyBuilder {

    public static final KeyBuilder DEFAULT = new KeyBuilder();

    public String buildKey(String path, int width, int height) {
        return path + "@" + width + "x" + height;
    }
}
