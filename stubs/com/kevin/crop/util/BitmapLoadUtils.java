// Stand-in for the image-crop library, which no registry serves: stream helper.
package com.kevin.crop.util;

import java.io.Closeable;
import java.io.IOException;

public final class BitmapLoadUtils {
    private BitmapLoadUtils() {
    }

    /** Closes quietly; null is allowed. */
    public static void close(Closeable c) {
        if (c == null) return;
        try {
            c.close();
        } catch (IOException ignored) {
            // nothing to do
        }
    }
}
