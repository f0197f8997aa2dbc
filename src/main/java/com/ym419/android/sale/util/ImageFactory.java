/*
 * Static image helpers: gallery inserts through MediaStore with optional toasts, a JPEG compressor
 * that steps down quality into a fixed cache file, and plain file read, decode and write routines.
 * insertImage is the single path into the gallery and is used by saveBitmap, saveImageToGallery
 * and saveImage. imgFilename and tempImagePath are shared static paths that other code writes and
 * later deletes. tempImagePath is computed at class load from GLApplication.getInstance(), so the
 * application must exist before this class is first touched.
 */
package com.ym419.android.sale.util;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Toast;

import com.nordnetab.chcp.main.utils.ViewToImgUtil;
import com.ym419.android.sale.GLApplication;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 图片的保存、读取与压缩
 */
public class ImageFactory {

    /**
     * 最近一次下载到本地的临时图片（DownLoadImage 写入），MainActivity 销毁时删除
     */
    public static String imgFilename = "";

    /**
     * compressImage 输出的临时图片，上传完成后由调用方删除
     */
    public static String tempImagePath = new File(GLApplication.getInstance().getCacheDir(), "gl_temp.jpeg").getAbsolutePath();

    /**
     * 存入相册（MediaStore），成功返回 true
     */
    private static boolean insertImage(Context context, Bitmap bitmap, String name) {
        // A null bitmap, such as a failed decode, is reported as a failure without creating a
        // MediaStore row.
        if (bitmap == null) {
            return false;
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        // insert returns null when the provider does not create the row, and then nothing is
        // written.
        Uri uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        if (uri == null) {
            return false;
        }
        try (OutputStream out = context.getContentResolver().openOutputStream(uri)) {
            // The image is always written as PNG, to match the MIME type above; the PNG encoder is
            // lossless, so it ignores the quality value.
            return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 把图片存入相册，isToast 为 true 时提示结果（须在主线程）
     *
     * @return 是否保存成功
     */
    public static boolean saveBitmap(Context context, Bitmap bitmap, String name, boolean isToast) {
        boolean saved = insertImage(context, bitmap, name);
        if (isToast) {
            Toast.makeText(context, saved ? "保存成功" : "保存失败", Toast.LENGTH_SHORT).show();
        }
        return saved;
    }

    /**
     * 子线程中把图片存入相册，结果在 activity 的主线程提示
     */
    public static void saveImageToGallery(Context context, Bitmap bitmap, final Activity activity) {
        // The insert runs on the calling thread; only the toast is posted to the UI thread,
        // because a Toast must be shown there.
        final boolean saved = insertImage(context, bitmap, "gl_" + System.currentTimeMillis());
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, saved ? "保存成功" : "保存失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 子线程中把控件截图存入相册
     */
    public static void saveImage(Activity activity, View view) {
        saveImageToGallery(activity, ViewToImgUtil.getCacheBitmapFromView(view), activity);
    }

    /**
     * 证件识别拍照的保存文件
     */
    public static File getSaveFile(Context context) {
        return new File(context.getFilesDir(), "pic.jpg");
    }

    /**
     * 读取文件的全部字节，失败返回 null
     */
    public static byte[] getBytes(String filePath) {
        try (InputStream in = new FileInputStream(filePath)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return out.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 按 JPEG 质量逐次降低压缩到 500KB 以内，写入 tempImagePath
     */
    public static void compressImage(Bitmap image) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int quality = 100;
        image.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        // Integer division counts whole kilobytes, and quality steps down 100, 90, 80 and so on.
        // For example, if the image is 1,200 KB at 100, 700 KB at 90 and 450 KB at 80, the loop
        // stops at 80. At quality 10 the loop ends even if the output is still above 500 KB.
        while (baos.toByteArray().length / 1024 > 500 && quality > 10) {
            // reset discards the previous attempt so that the size check measures only the latest
            // encoding.
            baos.reset();
            quality -= 10;
            image.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        }
        // An I/O error is only logged, which can leave tempImagePath missing or partly written.
        try (FileOutputStream out = new FileOutputStream(tempImagePath)) {
            baos.writeTo(out);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 从文件解码图片，失败返回 null
     */
    public static Bitmap getBitmapByPath(String filePath) {
        return BitmapFactory.decodeFile(filePath);
    }

    /**
     * 把图片以 JPEG 写入文件
     */
    public static void storeImage(Bitmap bitmap, String filePath) throws FileNotFoundException {
        // Throws before compressing if the path cannot be opened; errors on close are only logged.
        FileOutputStream out = new FileOutputStream(filePath);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        try {
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 按采样率 inSampleSize 从文件解码图片
     */
    public static Bitmap getBitmap(String filePath, int inSampleSize) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // A value above 1 shrinks each side by that factor: 4 decodes a 4000x3000 file as
        // 1000x750, one sixteenth of the pixels. BitmapFactory treats values below 1 as 1.
        options.inSampleSize = inSampleSize;
        return BitmapFactory.decodeFile(filePath, options);
    }
}
