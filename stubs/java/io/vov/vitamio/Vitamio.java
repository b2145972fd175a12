/*
 * Stand-in for Vitamio (not served; a native FFmpeg player): playback goes through android.media,
 * which needs no set-up, so the library is always ready.
 */
package io.vov.vitamio;

import android.content.Context;

public class Vitamio {
    public static boolean isInitialized(Context context) {
        // True for any non-null context; Vitamio reports whether its native libraries have been
        // set up.
        return context != null;
    }
}
