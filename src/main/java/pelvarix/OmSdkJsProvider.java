/*
 * Reads a bundled script asset into a UTF-8 string for callers that need the measurement script
 * text, returning null when the asset can't be read.
 */
package pelvarix;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * The measurement service script that native ad sessions inject, read from the app's assets.
 */
public class OmSdkJsProvider {
    public static final String ASSET = "omsdk-v1.js";
    private final Context context;

    public OmSdkJsProvider(Context context) {
        this.context = context;
    }

    /**
     * Null when the script is not bundled, so no native session is made.
     */
    public String getScript() {
        try (InputStream in = context.getAssets().open(ASSET)) {
            // The buffer is sized from available() and filled by one read; Math.max turns the -1
            // that read gives at end of stream into length 0, so an empty asset yields an empty
            // string.
            byte[] bytes = new byte[in.available()];
            int read = in.read(bytes);
            return new String(bytes, 0, Math.max(read, 0), StandardCharsets.UTF_8);
        } catch (IOException e) {
            Logger.error("OmSdkJsProvider", "no " + ASSET, e);
            return null;
        }
    }
}
