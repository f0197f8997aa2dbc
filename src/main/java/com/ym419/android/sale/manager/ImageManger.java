/*
 * Starts image-picking and camera activities for a caller Activity, which receives the result in
 * onActivityResult under request code 10 for the gallery or 11 for either camera method.
 * getImageFromCamera saves the full photo to a timestamped file under the app's image folder,
 * while getImageFromCameraZoom passes no output target. Both camera paths first check that
 * external storage is mounted; if it is not, they show a toast on the UI thread.
 */
package com.ym419.android.sale.manager;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ImageManger {

    private static final int REQUEST_CODE_PICK_IMAGE = 10;//相册
    private static final int REQUEST_CODE_CAPTURE_CAMERA = 11;//拍照
    private static final int REQUEST_CODE_CUTTING = 12;

    public static void getImageFromAlbum(Activity context) {
        Intent pickIntent = new Intent(Intent.ACTION_PICK);
        pickIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        context.startActivityForResult(pickIntent, REQUEST_CODE_PICK_IMAGE);
    }

    public static void getImageFromCameraZoom(final Activity context) {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // Without EXTRA_OUTPUT, the camera app returns only a small bitmap in the result
            // extras under data.
            context.startActivityForResult(intent, REQUEST_CODE_CAPTURE_CAMERA);
        } else {
            context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, "请确认已经插入SD卡", Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    public static void getImageFromCamera(final Activity context) {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // The folder must exist before the camera app writes into it, so it is created on
            // demand.
            String appDirPath = Config.SAVED_IMAGE_DIR_PATH + "image/";
            File appDir = new File(appDirPath);
            if (!appDir.exists()) {
                appDir.mkdirs();
            }
            // The stamp has 14 digits at one-second resolution, so two shots taken within the same
            // second share one file path.
            String fileName = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
            String filePath = Config.SAVED_IMAGE_DIR_PATH + "image/" + fileName + ".jpg";
            Uri uri = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                uri = FileProvider.getUriForFile(context,"com.ym419.android.sale.provider",new File(filePath));
            }else {
                uri = Uri.fromFile(new File(filePath));
            }
            intent.putExtra(MediaStore.EXTRA_OUTPUT,uri);
            intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
            context.startActivityForResult(intent, REQUEST_CODE_CAPTURE_CAMERA);
        } else {
            context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, "请确认已经插入SD卡", Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    public static void setPicToSave(Intent picdata) {
        Bundle extras = picdata.getExtras();
        if (extras != null) {
            Bitmap photo = extras.getParcelable("data"); // get bitmap
        }
    }
}
