// Stand-in for the video-processor library, which no registry serves. process() copies the input
// video to the output path unchanged: no re-encoding, so the size, bit-rate and frame-rate
// settings are kept but not applied.
package com.hw.videoprocessor;

import android.content.Context;
import android.net.Uri;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The whole copy runs on the calling thread, and only input and output are ever read. An existing
 * output file is overwritten, and a Uri the resolver cannot open ends in an IOException.
 */
public final class VideoProcessor {
    private VideoProcessor() {
    }

    public static Processor processor(Context context) {
        return new Processor(context);
    }

    public static class Processor {
        private final Context context;
        private Uri input;
        private String output;
        private int outWidth, outHeight, bitrate, frameRate;

        Processor(Context context) {
            this.context = context;
        }

        public Processor input(Uri input) { this.input = input; return this; }

        public Processor output(String output) { this.output = output; return this; }

        public Processor outWidth(int width) { this.outWidth = width; return this; }

        public Processor outHeight(int height) { this.outHeight = height; return this; }

        public Processor bitrate(int bitrate) { this.bitrate = bitrate; return this; }

        public Processor frameRate(int frameRate) { this.frameRate = frameRate; return this; }

        public void process() throws IOException {
            InputStream in = context.getContentResolver().openInputStream(input);
            if (in == null) throw new IOException("cannot open " + input);
            try (InputStream is = in; OutputStream os = new FileOutputStream(output)) {
                byte[] buf = new byte[64 * 1024];
                for (int n; (n = is.read(buf)) > 0; ) os.write(buf, 0, n);
            }
        }
    }
}
