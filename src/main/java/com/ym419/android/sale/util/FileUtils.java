/*
 * Helpers for installer downloads: a private download directory path, a streaming MD5 of a file
 * for checking it, and handing a URL to whatever app answers ACTION_VIEW.
 */
package com.ym419.android.sale.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 安装包下载相关的文件操作
 */
public class FileUtils {

    /**
     * 应用内部的下载目录，以 "/" 结尾
     */
    public static String getInnerDownloadPath(Context context) {
        // The trailing separator lets callers append a file name directly.
        return context.getFilesDir().getAbsolutePath() + File.separator + "download" + File.separator;
    }

    /**
     * 文件的 MD5（小写十六进制），读取失败返回 null
     */
    public static String getApkFileMD5(File file) {
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int len;
            // Reading in 8 KB chunks keeps memory use flat for large packages.
            while ((len = in.read(buffer)) != -1) {
                digest.update(buffer, 0, len);
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : digest.digest()) {
                // %02x pads each byte to two digits and prints negative bytes unsigned, so 0x0a
                // gives "0a" and -1 gives "ff". The 16-byte digest becomes 32 characters.
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (IOException | NoSuchAlgorithmException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 交给浏览器下载
     */
    public static void webDownload(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        context.startActivity(intent);
    }
}
