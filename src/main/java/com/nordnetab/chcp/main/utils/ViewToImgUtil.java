/*
 * Renders a view into an ARGB bitmap and writes a bitmap as a PNG file in the app's external
 * Pictures directory. The two static helpers are independent, but the Bitmap returned by
 * getCacheBitmapFromView can go straight into saveBitmapToSdCard.
 */
package com.nordnetab.chcp.main.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 控件截图与保存
 */
public class ViewToImgUtil {

    /**
     * 把控件画成 Bitmap；还没布局过（宽或高为 0）的先按内容测量并布局
     */
    public static Bitmap getCacheBitmapFromView(View view) {
        if (view.getWidth() == 0 || view.getHeight() == 0) {
            // Size 0 with UNSPECIFIED lets the view pick its own size, so a view that wants 300 by
            // 120 pixels is laid out from 0,0 to 300,120. If it still measures 0 in either
            // direction, createBitmap throws IllegalArgumentException.
            int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            view.measure(spec, spec);
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * 把图片以 PNG 存到应用外部存储的 Pictures 目录，文件名为 name + ".png"
     */
    public static File saveBitmapToSdCard(Context context, Bitmap bitmap, String name) {
        File file = new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            // On an IOException the trace is printed and the same File is still returned, so a
            // returned File does not by itself mean the PNG was written.
            e.printStackTrace();
        }
        return file;
    }
}
