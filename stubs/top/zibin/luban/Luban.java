// Stand-in for the Luban image-compression library, which no registry serves. A picture larger
// than the ignoreBy size (KB) is decoded, scaled down to at most 1280 px on its longer side and
// written as JPEG (quality 60) into the target folder; a smaller one is handed back as it is.
// launch() runs synchronously: the listener hears onStart, then onSuccess or onError, on the
// calling thread before launch() returns.
package top.zibin.luban;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public final class Luban {
    private static final int MAX_SIDE = 1280;
    private static final int QUALITY = 60;

    private Luban() {
    }

    public static Builder with(Context context) {
        return new Builder(context);
    }

    public static class Builder {
        private final Context context;
        private File source;
        private int ignoreByKb = 100;
        private String targetDir;
        private OnCompressListener listener;

        Builder(Context context) {
            this.context = context;
        }

        public Builder load(String path) {
            source = path == null ? null : new File(path);
            return this;
        }

        public Builder load(File file) {
            source = file;
            return this;
        }

        public Builder ignoreBy(int kb) {
            ignoreByKb = kb;
            return this;
        }

        public Builder setTargetDir(String dir) {
            targetDir = dir;
            return this;
        }

        public Builder setCompressListener(OnCompressListener listener) {
            this.listener = listener;
            return this;
        }

        public void launch() {
            if (listener != null) listener.onStart();
            File result;
            try {
                result = compress();
            } catch (Exception e) {
                if (listener != null) listener.onError(e);
                return;
            }
            if (listener != null) listener.onSuccess(result);
        }

        private File compress() throws IOException {
            if (source == null || !source.isFile()) throw new FileNotFoundException("no picture: " + source);
            if (source.length() <= ignoreByKb * 1024L) return source;

            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(source.getPath(), opts);
            int longer = Math.max(opts.outWidth, opts.outHeight);
            opts = new BitmapFactory.Options();
            opts.inSampleSize = 1;
            while (longer / (opts.inSampleSize * 2) >= MAX_SIDE) opts.inSampleSize *= 2;
            // EXIF orientation is not applied, so a rotated photo is written as it is stored,
            // whereas Luban turns a JPEG upright.
            Bitmap bitmap = BitmapFactory.decodeFile(source.getPath(), opts);
            if (bitmap == null) throw new IOException("cannot decode " + source);
            int side = Math.max(bitmap.getWidth(), bitmap.getHeight());
            if (side > MAX_SIDE) {
                float s = MAX_SIDE / (float) side;
                Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * s)),
                        Math.max(1, Math.round(bitmap.getHeight() * s)), true);
                if (scaled != bitmap) bitmap.recycle();
                bitmap = scaled;
            }

            File dir = targetDir != null ? new File(targetDir) : context.getCacheDir();
            dir.mkdirs();
            File out = new File(dir, System.nanoTime() + ".jpg");
            try (OutputStream os = new FileOutputStream(out)) {
                // The output is always JPEG, so any transparency is lost, whereas Luban keeps PNG
                // when focusAlpha is set.
                bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, os);
            } finally {
                bitmap.recycle();
            }
            return out;
        }
    }
}
