/*
 * Fetches an image URL synchronously with OkHttp and writes the body to a new timestamped file in
 * the cache directory. It then records that file in ImageFactory.imgFilename and, if asked,
 * decodes it into the gallery through ImageFactory.saveBitmap. An HTTP failure, an I/O error or a
 * gallery failure each yields null.
 */
package com.ym419.android.sale.util;

import android.content.Context;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 下载网络图片，须在子线程调用
 */
public class DownLoadImage {

    /**
     * 把图片下载到缓存目录的临时文件（记在 ImageFactory.imgFilename，MainActivity 销毁时删除），
     * saveToGallery 为 true 时再存入相册。不弹 toast。
     *
     * @return 下载文件的路径，下载或存相册失败返回 null
     */
    public static String download(Context context, String url, boolean saveToGallery) {
        Request request = new Request.Builder().url(url).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            if (!response.isSuccessful()) {
                return null;
            }
            // The millisecond timestamp gives each call its own file name, so an earlier download
            // is not overwritten.
            File file = new File(context.getCacheDir(), "gl_" + System.currentTimeMillis() + ".jpg");
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(response.body().bytes());
            }
            ImageFactory.imgFilename = file.getAbsolutePath();
            // The toast is off because this runs off the main thread. A file that fails to decode
            // gives a null bitmap, which insertImage reports as a failure.
            if (saveToGallery && !ImageFactory.saveBitmap(context,
                    BitmapFactory.decodeFile(file.getAbsolutePath()), file.getName(), false)) {
                return null;
            }
            return file.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
