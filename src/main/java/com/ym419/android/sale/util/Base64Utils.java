/*
 * Decodes base64 text with the platform Base64 decoder, either into a Bitmap in memory or into raw
 * bytes written to a file path.
 */
package com.ym419.android.sale.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * base64 图片数据的解码
 */
public class Base64Utils {

    /**
     * base64 转 Bitmap，数据不是图片时返回 null
     */
    public static Bitmap base64ToBitmap(String base64Data) {
        byte[] bytes = Base64.decode(base64Data, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    /**
     * base64 解码后写入文件
     */
    public static void decodeToFile(String filePath, String base64Data) throws IOException {
        byte[] bytes = Base64.decode(base64Data, Base64.DEFAULT);
        // The file is created or overwritten, and try-with-resources closes the stream even when
        // the write throws.
        try (FileOutputStream out = new FileOutputStream(filePath)) {
            out.write(bytes);
        }
    }
}
