/*
 * Takes, picks, crops and compresses images for a Cordova plugin, uploads them through
 * PutObjectManger and answers the JavaScript callback with JSON that holds the uploaded URL and,
 * for documents, the fields read by OCR. takePhoto and pickPhoto store the wanted size and start
 * the camera or gallery with request codes 601–604. cropImage then opens a crop or preview screen
 * under code 69, and handleCropResult uploads whatever image comes back. Between these calls the
 * object shares mPhotoUri/stepTakePhotoUri, written by takePhoto, and width/height, which
 * cropImage reads and then resets, so the order take or pick, then cropImage, then
 * handleCropResult matters. handleOCRResult uploads a saved document image first and then passes
 * it by request code to ID card, business licence or bank card recognition.
 */
package com.ym419.android.sale.manager;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.baidu.ocr.sdk.OCR;
import com.baidu.ocr.sdk.OnResultListener;
import com.baidu.ocr.sdk.exception.OCRError;
import com.baidu.ocr.sdk.model.IDCardParams;
import com.baidu.ocr.sdk.model.IDCardResult;
import com.baidu.ocr.ui.service.RecognizeService;
import com.google.gson.Gson;
import com.kevin.crop.UCrop;
import com.ym419.android.sale.GLApplication;
import com.ym419.android.sale.entity.LicenseEntity;
import com.ym419.android.sale.ui.CropActivity;
import com.ym419.android.sale.ui.UncropActivity;
import com.ym419.android.sale.util.Fileutil;
import com.ym419.android.sale.util.ImageFactory;
import com.ym419.android.sale.util.TextUtil;
import com.ym419.android.sale.util.ToastUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONException;
import org.json.JSONObject;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

/**
 * 处理activity回调管理
 */

public class ActivityResultManager {

    private static final int REQUEST_CODE_TAKE_PHOTO = 1001;

    /**
     * Gives access to the host Activity and starts every activity below; results are routed back
     * to plugin's onActivityResult.
     */
    private CordovaInterface cordova;
    private CordovaPlugin plugin;
    /**
     * Camera output URI from the last takePhoto; handleCropResult falls back to it when the
     * returned intent carries neither crop output nor data.
     */
    private Uri mPhotoUri;
    /**
     * Fixed file cropImage.jpeg in the app cache; every fixed-ratio crop writes here, so each crop
     * overwrites the previous one.
     */
    private Uri mDestinationUri;
    /**
     * Same URI as mPhotoUri after takePhoto; cropImage starts from it and replaces it only when
     * the picker returned a URI.
     */
    public Uri stepTakePhotoUri;
    private String mTempPhotoPath;

    /**
     * Crop size for the next cropImage; positive values select a fixed-ratio crop capped at this
     * size, and cropImage resets both to 201 once it has launched.
     */
    private int width = 800;
    private int height = 800;

    /**
     * Reads the Activity's cache and external storage paths at construction, so cordova must
     * already have an Activity.
     */
    public ActivityResultManager(CordovaInterface cordova, CordovaPlugin plugin) {
        this.cordova = cordova;
        this.plugin = plugin;
        mDestinationUri = Uri.fromFile(new File(cordova.getActivity().getCacheDir(), "cropImage.jpeg"));
        // Fixed temp path on external storage; handleCropResult deletes it.
        mTempPhotoPath = Environment.getExternalStorageDirectory() + File.separator + "photo" + ".jpeg";
    }


    /**
     * Reports a scan result to JavaScript; a null intent returns without answering the callback.
     * The "type" extra defaults to 0, and only type 2 reads a URL from the "data" extra, e.g. type
     * 2 with data "abc" gives type 2, url "abc", while type 1 gives url "".
     */
    public void scanResult(Intent intent, CallbackContext callbackContext) {
        if (intent == null) {
            return;
        }
        int type = intent.getIntExtra("type", 0);
        String url = "";
        if (type == 2) {
            url = intent.getStringExtra("data");
        }
        try {
            // A JSONException from building the reply is turned into an error callback with its
            // message, so the callback is answered either way.
            JSONObject json = JSONManager.create(Config.SUCCESS).put("type", type).put("url", url).getJson();
            callbackContext.success(json);
        } catch (JSONException e) {
            e.printStackTrace();
            callbackContext.error(e.getMessage());
        }
    }


    /**
     * Stores the size that the next cropImage reads; it must run before the activity starts,
     * because cropImage is only called once the result arrives.
     */
    private void setWidthAndHeight(int width, int height) {
        this.width = width;
        this.height = height;

    }

    /**
     * Leaves a positive default after each crop, so a later cropImage without a new take or pick
     * still runs a fixed 1:1 crop capped at 201×201, since 201/201 gives ratio 1.
     */
    private void resetWidthAndHeight() {
        this.width = 201;
        this.height = 201;

    }

    /**
     * 拍照
     */
    public void takePhoto(Boolean needCrop, int width, int height) {

        // Saved before the camera starts because the result comes back later through cropImage or
        // handleCropResult, which read the stored size.
        setWidthAndHeight(width, height);
        Intent intentFromCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        ContentValues cv = new ContentValues();

        // Inserts an empty MediaStore image row for the camera app to write the full picture into.
        // It is kept as mPhotoUri too, because ACTION_IMAGE_CAPTURE with EXTRA_OUTPUT may return
        // no data: then cropImage and handleCropResult read the shot from here.
        mPhotoUri = stepTakePhotoUri = cordova.getActivity().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cv);

        //指定拍照获取的图片位置
        intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT, stepTakePhotoUri);

        // The request code carries the crop choice back to the result handler: 602 when a crop is
        // wanted, 601 when not.
        cordova.startActivityForResult(plugin, intentFromCapture, needCrop ? 602 : 601);
    }


    /**
     * 选择图片
     */
    public void pickPhoto(Boolean needCrop, int width, int height) {
        // Stores the size for cropImage, just as takePhoto does.
        setWidthAndHeight(width, height);
        Intent intent = new Intent(Intent.ACTION_PICK, null);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        // As in takePhoto, the code encodes the crop choice: 604 with crop, 603 without.
        cordova.startActivityForResult(plugin, intent, needCrop ? 604 : 603);
    }

    /**
     * 裁剪图片
     *
     * @param data 来自相机或者相册的Intent
     */
    public void cropImage(Intent data) {
        // Defaults to the last camera URI, which is the source when the camera returned no intent
        // or no data.
        Uri sourceUri = stepTakePhotoUri;


        // A positive width and height request a fixed-ratio crop; any other size opens the
        // uncropped preview instead. In both cases a URI returned by the picker replaces the
        // camera shot.
        if (width > 0 && height > 0) {
            if (data != null && data.getData() != null) {
                sourceUri = data.getData();
            }
            // Passes aspect ratio 1 : height/width, e.g. width 800 and height 600 give 1 : 0.75
            // (4:3), with output capped at 800×600; the float cast keeps that division from
            // truncating to 0.
            startCropActivity(sourceUri, 1, (float) height / width, width, height);
        } else {
            if (data != null && data.getData() != null) {
                sourceUri = data.getData();
            }

            // With no usable size the image goes to UncropActivity instead, under the same request
            // code 69, so both screens return through one result path.
            Intent intent = new Intent(cordova.getActivity(), UncropActivity.class);
            intent.putExtra("com.gld365.android.sale.InputUri", sourceUri);
            cordova.startActivityForResult(plugin, intent, 69);
        }
        // Safe to reset here because the size was already passed into the crop intent above.
        resetWidthAndHeight();
    }

    /**
     * Builds a UCrop request that writes into mDestinationUri and shows it in CropActivity instead
     * of the library's own screen; the result returns under code 69.
     */
    private void startCropActivity(Uri uri, float x, float y, int width, int height) {
        UCrop uCrop = UCrop.of(uri, mDestinationUri)
                .withAspectRatio(x, y)
                .withMaxResultSize(width, height)
                .withTargetActivity(CropActivity.class);
        cordova.startActivityForResult(plugin, uCrop.getIntent(cordova.getActivity()), 69);
    }

    /**
     * 拍照或者相册结果处理
     *
     * @param data 来自相机或者相册的Intent
     */
    public void handleCropResult(final Intent data, final CallbackContext callbackContext) {
        // Source of the image: with a "user/" upload prefix or from a crop screen, the crop output
        // (OutputUri); otherwise the returned intent's data; with neither, mPhotoUri (the camera shot).
        Uri resultUri = mPhotoUri;
        // With a "user/" prefix resultUri is the crop output even when that is null, so a missing
        // crop output ends in the failure toast at the bottom instead of falling back.
        if (Config.UPLOAD_OBJECT.contains("user/") || UCrop.getOutput(data) != null) {
            resultUri = UCrop.getOutput(data);
        } else if (data != null && data.getData() != null) {
            resultUri = data.getData();
        }
        if (resultUri != null) {
            try {
                // Decodes the whole image through the content resolver; a missing or unreadable
                // URI throws FileNotFoundException or IOException, which are only logged, and the
                // callback is not answered.
                Bitmap bm = MediaStore.Images.Media.getBitmap(cordova.getActivity().getContentResolver(), resultUri);
                int w = bm.getHeight();
                int h = bm.getWidth();
                // With a "user/" prefix the bitmap is compressed into ImageFactory.tempImagePath,
                // which is uploaded.
                if (Config.UPLOAD_OBJECT.contains("user/")) {
                    // This upload runs on the calling thread; a null URL makes upLoadImageResult
                    // skip the reply, and the temp file is deleted in both cases.
                    ImageFactory.compressImage(bm);
                    String imgName = Config.UPLOAD_OBJECT + "profile_" + System.currentTimeMillis() + ".jpg";
                    upLoadImageResult(new PutObjectManger(Config.BUCKET, imgName, ImageFactory.getBytes(ImageFactory.tempImagePath)).putObjectFromLocalFile(), callbackContext);
                    deleteTempPhotoFile(ImageFactory.tempImagePath);
                } else {
                    // A result intent means a picker or crop screen returned; without one the
                    // image is the camera shot, which is handled in the last branch.
                    if (data != null) {

                        // Asks the resolver for the DATA column, the file-system path Luban needs
                        // as input.
                        String[] filePathColumn = {MediaStore.Images.Media.DATA};

                        Cursor cursor = GLApplication.getInstance().getContentResolver().query(
                                resultUri, filePathColumn, null, null, null);


                        if (!TextUtil.isEmpty(resultUri.getAuthority())) {
                            try {
                                // An empty cursor is closed and nothing is reported to the
                                // callback.
                                if (cursor.moveToFirst()) {
                                    int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                                    String outPutPath = cordova.getActivity().getExternalFilesDir(null).getAbsolutePath();
                                    String imgPath = cursor.getString(columnIndex);
                                    // Luban compresses on its own schedule and launch() returns at
                                    // once; ignoreBy(500) leaves files of 500 KB or less
                                    // uncompressed. The cursor stays open until one of the
                                    // listener methods closes it.
                                    Luban.with(cordova.getActivity())
                                            .load(imgPath)
                                            .ignoreBy(500)
                                            .setTargetDir(cordova.getActivity().getExternalFilesDir(null).getAbsolutePath())
                                            .setCompressListener(new OnCompressListener() {
                                                public void onStart() {
                                                }

                                                // Runs after compression; reads the output bytes,
                                                // uploads them and reports the URL, and an empty
                                                // read posts a toast on the UI thread instead.
                                                public void onSuccess(File file) {
                                                    Log.e("handleCropResult1111: ", "Luban Success" + file.getAbsolutePath());
                                                    byte[] imageBytes = ImageFactory.getBytes(file.getAbsolutePath());
                                                    if (imageBytes != null && imageBytes.length != 0) {
                                                        String imgName = Config.UPLOAD_OBJECT + "profile_" + System.currentTimeMillis() + ".jpg";
                                                        //上传图片
                                                        String url = new PutObjectManger(Config.BUCKET, imgName, imageBytes).putObjectFromLocalFile();
                                                        Log.i(getClass().getName(), "wust-->url" + ":" + url);
                                                        upLoadImageResult(url, callbackContext);


                                                    } else {
                                                        cordova.getActivity().runOnUiThread(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                Toast.makeText(cordova.getActivity(), "图片无法上传，请重新选择", Toast.LENGTH_SHORT).show();
                                                            }
                                                        });
                                                    }

                                                    String fileName = file.getAbsolutePath();
                                                    File f = new File(fileName);
                                                    if (f.exists() && f.isFile()) {
                                                        // The file is deleted only when it sits under the
                                                        // target folder, so an original that Luban returned
                                                        // unchanged (under 500 KB) is never removed.
                                                        if (fileName.contains(outPutPath)) {
                                                            Log.e("handleCropResult1111", "ddd删除成功??" + f.delete());
                                                        }
                                                    }
                                                    deleteTempPhotoFile(ImageFactory.tempImagePath);
                                                    // Closed here and not before launch(), because the
                                                    // listener outlives the surrounding try block.
                                                    cursor.close();
                                                }

                                                public void onError(Throwable e) {
                                                    Log.e("handleCropResult1111: ", "Luban fail" + e.toString());
                                                    // A compression failure is only logged; the callback
                                                    // gets no reply.
                                                    cursor.close();
                                                }
                                            }).launch();
                                } else {
                                    cursor.close();
                                }

                            } catch (Exception e) {
                                // Any failure while reading the cursor or starting Luban closes
                                // the cursor and shows an upload-failed toast.
                                if (cursor != null) cursor.close();
                                showToast("图片上传失败");
                            }

                        } else {
                            // The cursor is not needed for a file URI, so it is closed before the
                            // path is resolved from the URI itself.
                            if (cursor != null) cursor.close();
                            String path = Fileutil.getPath(cordova.getActivity(), resultUri);
                            String outPutPath = cordova.getActivity().getExternalFilesDir(null).getAbsolutePath();
                            Luban.with(cordova.getActivity())
                                    .load(path)
                                    .ignoreBy(500)
                                    .setTargetDir(cordova.getActivity().getExternalFilesDir(null).getAbsolutePath())
                                    .setCompressListener(new OnCompressListener() {
                                        public void onStart() {
                                        }

                                        // Same upload, report and cleanup as the content-URI
                                        // branch, without a cursor to close.
                                        public void onSuccess(File file) {
                                            Log.e("handleCropResult2222: ", "Luban Success" + file.getAbsolutePath());
                                            byte[] imageBytes = ImageFactory.getBytes(file.getAbsolutePath());
                                            if (imageBytes != null && imageBytes.length != 0) {
                                                String imgName = Config.UPLOAD_OBJECT + "profile_" + System.currentTimeMillis() + ".jpg";
                                                //上传图片
                                                String url = new PutObjectManger(Config.BUCKET, imgName, imageBytes).putObjectFromLocalFile();
                                                Log.i(getClass().getName(), "wust-->url" + ":" + url);
                                                upLoadImageResult(url, callbackContext);


                                            } else {
                                                cordova.getActivity().runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        Toast.makeText(cordova.getActivity(), "图片无法上传，请重新选择", Toast.LENGTH_SHORT).show();
                                                    }
                                                });
                                            }

                                            String fileName = file.getAbsolutePath();
                                            File f = new File(fileName);
                                            if (f.exists() && f.isFile()) {
                                                if (fileName.contains(outPutPath)) {
                                                    Log.e("handleCropResult11111", "ddd删除成功??" + f.delete());
                                                }
                                            }
                                            deleteTempPhotoFile(ImageFactory.tempImagePath);

                                        }

                                        // As above, a compression failure only logs and leaves the
                                        // callback unanswered.
                                        public void onError(Throwable e) {
                                            Log.e("handleCropResult2222: ", "Luban fail" + e.toString());
                                        }
                                    }).launch();
                        }
                    } else {

                        // No intent: the camera wrote into mPhotoUri, so its file path is read
                        // through the DATA column; this gives null if the row has no path.
                        String path = getPathFromUri(cordova.getActivity(), resultUri);

                        // Compressed copies go to the app's external files folder, which is also
                        // the folder used to decide what to delete afterwards.
                        String outPutPath = cordova.getActivity().getExternalFilesDir(null).getAbsolutePath();


                        Log.e("handleCropResult3333: ", "target path" + outPutPath);

                        Log.e("handleCropResult3333: ", "path" + path);


                        // resultUri is reassigned above, so the anonymous listener needs this
                        // effectively final copy.
                        Uri finalResultUri = resultUri;
                        Luban.with(cordova.getActivity())
                                .load(path)
                                .ignoreBy(500)
                                .setTargetDir(outPutPath)
                                .setCompressListener(new OnCompressListener() {
                                    public void onStart() {
                                    }

                                    // Upload and report as in the other branches, followed by
                                    // removal of the camera's MediaStore row.
                                    public void onSuccess(File file) {
                                        Log.e("handleCropResult3333: ", "Luban Success" + file.getAbsolutePath());
                                        byte[] imageBytes = ImageFactory.getBytes(file.getAbsolutePath());
                                        if (imageBytes != null && imageBytes.length != 0) {
                                            String imgName = Config.UPLOAD_OBJECT + "profile_" + System.currentTimeMillis() + ".jpg";
                                            //上传图片
                                            String url = new PutObjectManger(Config.BUCKET, imgName, imageBytes).putObjectFromLocalFile();
                                            Log.i(getClass().getName(), "wust-->url" + ":" + url);
                                            upLoadImageResult(url, callbackContext);


                                        } else {
                                            cordova.getActivity().runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    Toast.makeText(cordova.getActivity(), "图片无法上传，请重新选择", Toast.LENGTH_SHORT).show();
                                                }
                                            });
                                        }

                                        String fileName = file.getAbsolutePath();
                                        File f = new File(fileName);
                                        if (f.exists() && f.isFile()) {
                                            if (fileName.contains(outPutPath)) {
                                                Log.e("handleCropResult3333", "ddd删除成功??" + f.delete());
                                            }
                                        }
                                        deleteTempPhotoFile(ImageFactory.tempImagePath);
                                        // Only this camera branch deletes the MediaStore row that
                                        // takePhoto inserted, which removes the shot from the
                                        // gallery once it has been uploaded.
                                        if (finalResultUri != null) {
                                            deleteFileFromUri(cordova.getActivity(), finalResultUri);
                                        }
                                    }

                                    public void onError(Throwable e) {
                                        Log.e("handleCropResult3333: ", "Luban fail" + e.toString());
                                    }
                                }).launch();
                    }

                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // Runs as soon as compression has been launched, not when it finishes, so the
                // photo.jpeg temp file must not be the input of any pending compression.
                deleteTempPhotoFile(mTempPhotoPath);
            }
        } else {
            // Reached when no image URI was found; only a toast is shown and the callback gets no
            // reply.
            cordova.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(cordova.getActivity(), "图片上传失败", Toast.LENGTH_SHORT).show();

                }
            });

        }
    }

    /**
     * Resolves a content URI to a file path through the DATA column; returns null for a null URI,
     * a null cursor or an empty cursor, and always closes a cursor it opened.
     */
    public static String getPathFromUri(Context context, Uri uri) {
        String result = null;
        if (uri != null) {

            String[] proj = {MediaStore.Images.Media.DATA};

            Cursor cursor = context.getContentResolver().query(uri, proj, null, null,
                    null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    int columnIndex = cursor
                            .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                    result = cursor.getString(columnIndex);
                }
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Writes the bitmap as PNG to the given name in the external storage root; an existing file is
     * deleted and then recreated by FileOutputStream. The quality 90 has no effect on PNG, which
     * is lossless.
     */
    public void saveBitmap(Bitmap bp, String picName) {
        File file = new File(Environment.getExternalStorageDirectory() + File.separator + picName);
        if (file.exists()) {
            file.delete();
        } else {
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        FileOutputStream fos = null;
        try {
            // Stream failures are printed and swallowed, so the caller cannot tell whether the
            // file was written.
            fos = new FileOutputStream(file);
            bp.compress(Bitmap.CompressFormat.PNG, 90, fos);
            fos.flush();
            fos.close();
            Log.e("bbbbbb", "已经保存" + file.getAbsolutePath());
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes the path only if it is an existing regular file; a missing path or a folder is left
     * alone, and the delete result is only logged.
     */
    public void deleteTempPhotoFile(String path) {
        File tempFile = new File(path);
        if (tempFile.exists() && tempFile.isFile()) {
            Log.e("ddddddddd", "ddd删除成功??" + tempFile.delete());
        }
    }

    /**
     * Removes the row, and with it the media file, behind a content URI; every exception is
     * printed and swallowed.
     */
    public void deleteFileFromUri(Context context, Uri uri) {
        if (uri != null) {
            try {
                ContentResolver contentResolver = context.getContentResolver();
                contentResolver.delete(uri, null, null);
                Log.e("ddddddddd", "uri删除成功");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Maps the OCR placeholder "无" to an empty string and keeps any other text as it is.
     */
    private String replaceString(String string) {
        return string.equals("无") ? "" : string;
    }

    /**
     * Any bank card result ending in "error" becomes an empty number.
     */
    private String replaceBankId(String string) {
        return string.endsWith("error") ? "" : string;
    }


    /**
     * 识别身份证正面和反面
     */
    public void recIDCard(final String idCardSide, String filePath, final CallbackContext callbackContext, final String url) {

        Log.e("recIDCard", "recIDCard: idCardSide=" + idCardSide + ",filePath=" + filePath + "url=" + url);
        // The request reads the image from filePath, detects rotation and re-encodes at quality 20
        // before sending; the result arrives in the listener.
        IDCardParams param = new IDCardParams();
        param.setImageFile(new File(filePath));
        // 设置身份证正反面
        param.setIdCardSide(idCardSide);
        // 设置方向检测
        param.setDetectDirection(true);
        // 设置图像参数压缩质量0-100, 数据量越小传输速度越快 但失真越严重
        param.setImageQuality(20);
        // 调用身份证识别服务
        OCR.getInstance(cordova.getActivity()).recognizeIDCard(param, new OnResultListener<IDCardResult>() {
            @Override
            public void onResult(IDCardResult result) {
                Log.e("ewrwerdfdsfsd", result.toString());
                if (result != null) {
                    // Only "front" gives name, ID number and address; any other side value is
                    // handled as the back of the card.
                    if (idCardSide.equals("front")) {
                        try {
                            JSONObject jsonObject = JSONManager.create(Config.SUCCESS)
                                    .put("name", result.getName())
                                    .put("idCard", result.getIdNumber())
                                    .put("address", result.getAddress())
                                    .put("imageUrl", url)
                                    .getJson();
                            callbackContext.success(jsonObject);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            callbackContext.error(e.getMessage());
                        }

                    } else {
                        // The back of the card is reported with dates; the sign date is read
                        // without a null check, so the back path expects it to be set.
                        if (result.getExpiryDate() != null) {
                            String expiryDate = result.getExpiryDate().toString();
                            String legalPersonIdCodeBeginTime = result.getSignDate().toString();
                            String dottedExpiryDate = "";
                            String dottedBeginTime = "";
                            // Dates longer than 7 characters are dotted, e.g. "12345678" becomes
                            // "1234.56.78"; shorter values leave the key empty.
                            if (expiryDate.length() > 7 && !TextUtil.isEmpty(expiryDate)) {
                                dottedExpiryDate = insertPoint(expiryDate);
                            }
                            if (legalPersonIdCodeBeginTime.length() > 7 && !TextUtil.isEmpty(legalPersonIdCodeBeginTime)) {
                                dottedBeginTime = insertPoint(legalPersonIdCodeBeginTime);
                            }
                            try {
                                // issuingDate keeps the raw sign date, while expiryDate and
                                // legalPersonIdCodeBeginTime carry the dotted forms.
                                JSONObject jsonObject = JSONManager.create(Config.SUCCESS)
                                        .put("issuingDate", result.getSignDate())
                                        .put("expiryDate", dottedExpiryDate)
                                        .put("legalPersonIdCodeBeginTime", dottedBeginTime)
                                        .put("imageUrl", url)
                                        .getJson();
                                callbackContext.success(jsonObject);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                callbackContext.error(e.getMessage());
                            }
                        } else {
                            try {
                                // Without an expiry date, expiryDate is "" and
                                // legalPersonIdCodeBeginTime is left out of the reply.
                                JSONObject jsonObject = JSONManager.create(Config.SUCCESS)
                                        .put("issuingDate", result.getSignDate())
                                        .put("expiryDate", "")
                                        .put("imageUrl", url)
                                        .getJson();
                                callbackContext.success(jsonObject);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                callbackContext.error(e.getMessage());
                            }
                        }
                    }

                }

            }

            @Override
            public void onError(OCRError error) {
                // On an OCR error only a toast appears; the callback is never answered.
                showToast("获取身份证信息失败" + error.getMessage());
            }
        });
    }

    /**
     * 添加小数点
     */

    public String insertPoint(String date) {
        // Inserts dots after the 4th and 6th characters; the second index is 7 because the first
        // dot has already shifted the text by one. Input shorter than 6 characters would make the
        // second insert throw, which callers avoid by checking for more than 7.
        StringBuilder stringBuilder = new StringBuilder(date);
        String string = stringBuilder.insert(4, ".").toString();
        StringBuilder stringBuilder1 = new StringBuilder(string);
        return stringBuilder1.insert(7, ".").toString();
    }

    /**
     * 营业执照识别的结果处理
     */
    public void handleOCRLicenseResult(final String url, final CallbackContext callbackContext, String compressFilePath) {


        // An empty path skips recognition and answers nothing.
        if (!TextUtil.isEmpty(compressFilePath)) {
        // The service returns raw JSON text, which Gson maps onto LicenseEntity; a parse failure
        // shows the sample hint and returns.
        RecognizeService.recBusinessLicense(cordova.getActivity(), compressFilePath, new RecognizeService.ServiceListener() {
            @Override
            public void onResult(String result) {
                Log.e(getClass().getName(), result);
                LicenseEntity licenseEntity = null;
                try {
                    Gson gson = new Gson();
                    licenseEntity = gson.fromJson(result, LicenseEntity.class);
                } catch (Exception e) {
                    ToastUtil.showShort(cordova.getActivity(), "请按照右侧样例上传");
                    return;
                }
                // An empty reply or an error reply has no words_result: the same request for a new image.
                if (licenseEntity == null || licenseEntity.getWords_result() == null) {
                    showToast("请按照右侧样例上传");
                    return;
                }
                // Starts from the long-term value and keeps it when the validity field is absent,
                // "无" or empty; otherwise the recognised text is used.
                String dateString = "长期";
                if (licenseEntity != null) {
                    if (licenseEntity.getWords_result() != null) {
                        if (licenseEntity.getWords_result().getLimitedPeriodBean() != null) {
                            String words = licenseEntity.getWords_result().getLimitedPeriodBean().getWords();
                            if (words.equals("无") || words.equals("")) {
                                dateString = "长期";
                            } else {
                                dateString = licenseEntity.getWords_result().getLimitedPeriodBean().getWords();
                            }
                        }
                    }
                }
                try {
                    // Each missing licence field is sent as "", so the reply always has the same
                    // key set.
                    JSONManager jsonManager = JSONManager.create(Config.SUCCESS);
                    if (licenseEntity.getWords_result().getCompanyNameBean() != null) {
                        jsonManager.put("companyName", replaceString(licenseEntity.getWords_result().getCompanyNameBean().getWords()));
                    } else {
                        jsonManager.put("companyName", "");
                    }
                    if (licenseEntity.getWords_result().getSocialCreditCodeBean() != null) {
                        jsonManager.put("socialCreditCode", replaceString(licenseEntity.getWords_result().getSocialCreditCodeBean().getWords()));
                    } else {
                        jsonManager.put("socialCreditCode", "");
                    }
                    if (licenseEntity.getWords_result().getCreditCodeBean() != null) {
                        jsonManager.put("certificateNumber", replaceString(licenseEntity.getWords_result().getCreditCodeBean().getWords()));
                    } else {
                        jsonManager.put("certificateNumber", "");
                    }
                    if (licenseEntity.getWords_result().getAddressBean() != null) {
                        jsonManager.put("address", replaceString(licenseEntity.getWords_result().getAddressBean().getWords()));
                    } else {
                        jsonManager.put("address", "");
                    }
                    if (licenseEntity.getWords_result().getRegisterDateBean() != null) {
                        jsonManager.put("licenseBeginTime", replaceString(licenseEntity.getWords_result().getRegisterDateBean().getWords()));
                    } else {
                        jsonManager.put("licenseBeginTime", "");
                    }
                    if (licenseEntity.getWords_result().getLegalPersonBean() != null) {
                        jsonManager.put("legalPerson", replaceString(licenseEntity.getWords_result().getLegalPersonBean().getWords()));
                    } else {
                        jsonManager.put("legalPerson", "");
                    }

                    // imageUrl is the address from the upload that handleOCRResult did before
                    // recognition.
                    jsonManager.put("expirationDate", replaceString(dateString));
                    jsonManager.put("imageUrl", url);
                    JSONObject jsonObject = jsonManager.getJson();
                    callbackContext.success(jsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                    callbackContext.error(e.getMessage());
                }
            }
        });
        }
    }


    /**
     * 银行卡 的结果处理
     */
    public void handleOCRBankResult(final String url, final CallbackContext callbackContext, String compressFilePath) {


        // An empty path skips recognition and answers nothing.
        if (!TextUtil.isEmpty(compressFilePath)) {

        RecognizeService.recBankCard(cordova.getActivity(), compressFilePath, new RecognizeService.ServiceListener() {
            @Override
            public void onResult(String result) {

                Log.d("ttt", "bankScan:" + result);
                try {
                    // The raw service text is used as the card number, and replaceBankId blanks it
                    // when it ends in "error".
                    JSONObject jsonObject = JSONManager.create(Config.SUCCESS)
                            .put("bankNumber", replaceBankId(result))
                            .put("imageUrl", url)
                            .getJson();
                    callbackContext.success(jsonObject);
                } catch (Exception e) {
                    callbackContext.error(e.getMessage());
                }

            }

        });

        }
    }


    /**
     * Answers only when both url and callbackContext are non-null; a failed upload (null URL)
     * leaves the callback unanswered.
     */
    public void upLoadImageResult(String url, CallbackContext callbackContext
    ) {
        if (url != null && callbackContext != null) {
            try {
                JSONObject jsonObject = JSONManager.create(Config.SUCCESS).put("imageUrl", url).getJson();
                callbackContext.success(jsonObject);
            } catch (JSONException e) {
                callbackContext.error("上传失败e");
            }
        }
    }


    /**
     * 证件拍照或者相册结果处理
     */
    public void handleOCRResult(final Intent data, final CallbackContext callbackContext, final int requestCode) {
        // The document camera's saved file is the input; without a result intent or that file the
        // step ends with a toast.
        if (data == null || ImageFactory.getSaveFile(cordova.getActivity().getApplicationContext()) == null) {
            showToast("图片上传失败");
            return;
        }
        String filePath = ImageFactory.getSaveFile(cordova.getActivity().getApplicationContext()).getAbsolutePath();
        // Code 123 compresses with Luban first and uploads the smaller copy; every other code
        // uploads the saved file as it is.
        if (requestCode == 123) {
            //compress  处理拍照结果进行图片压缩
            File file = new File(filePath);
            String outPutPath = cordova.getActivity().getExternalFilesDir(null).getAbsolutePath();


            Luban.with(cordova.getActivity())
                    .load(file)
                    .ignoreBy(500)
                    .setTargetDir(outPutPath)
                    .setCompressListener(new OnCompressListener() {
                        public void onStart() {
                        }

                        // Reads the compressed file, uploads it, then runs licence recognition on
                        // that same compressed copy.
                        public void onSuccess(File file) {
                            Log.e("handleOCRResult: ", "Luban Success" + file.getAbsolutePath());
                            Bitmap bitmap = ImageFactory.getBitmapByPath(file.getAbsolutePath());
                            try {
                                byte[] imageBytes = ImageFactory.getBytes(file.getAbsolutePath());

                                Log.e(getClass().getName(), "wust-->" + "OCRUrl" + "imgName" + "sdfsd");
                                Log.e(getClass().getName(), "wust-->" + "文件大小" + (imageBytes == null ? 0 : imageBytes.length));
                                if (imageBytes != null && imageBytes.length != 0) {
                                    String imgName = Config.UPLOAD_OBJECT + "profile_" + System.currentTimeMillis() + ".jpg";
                                    Log.e(getClass().getName(), "wust-->" + "OCRUrl" + "imgName" + ":" + imgName);
                                    //上传图片
                                    String url = new PutObjectManger(Config.BUCKET, imgName, imageBytes).putObjectFromLocalFile();
                                    Log.i(getClass().getName(), "wust-->" + "OCRUrl" + ":" + url);
                                    if (url == null) {
                                        // The upload failed: no recognised fields are sent without the picture.
                                        showToast("图片上传失败");
                                        return;
                                    }

                                    // The recognised fields and this URL go back together in one
                                    // reply from handleOCRLicenseResult.
                                    handleOCRLicenseResult(url, callbackContext, file.getAbsolutePath());
                                    if (bitmap != null) bitmap.recycle();

                                } else {
                                    Log.e(getClass().getName(), "wust-->" + "OCRUrl" + "imgName" + "sdf123435");
                                    cordova.getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(cordova.getActivity(), "图片无法上传，请重新选择", Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                    if (bitmap != null) bitmap.recycle();
                                }
                            } catch (Exception e) {
                                Log.e("ttt", e.toString());
                                showToast("图片上传失败");

                            }
                        }

                        public void onError(Throwable e) {
                            // A compression failure is only logged, so the callback is not
                            // answered.
                            Log.e("handleOCRResult: ", "Luban fail" + e.toString());
                        }
                    }).launch();
        } else {
            // Codes other than 123 upload the original file synchronously on the calling thread.
            Bitmap bitmap = ImageFactory.getBitmapByPath(filePath);
            try {
                byte[] imageBytes = ImageFactory.getBytes(filePath);
                if (imageBytes != null && imageBytes.length != 0) {
                    String imgName = Config.UPLOAD_OBJECT + "profile_" + System.currentTimeMillis() + ".jpg";
                    Log.e(getClass().getName(), "wust-->" + "OCRUrl" + "imgName" + ":" + imgName);
                    //上传图片
                    String url = new PutObjectManger(Config.BUCKET, imgName, imageBytes).putObjectFromLocalFile();
                    Log.i(getClass().getName(), "wust-->" + "OCRUrl" + ":" + url);
                    if (url == null) {
                        // The upload failed: no recognised fields are sent without the picture.
                        showToast("图片上传失败");
                        return;
                    }


                    // 106 goes to ID card recognition and 111 to bank card recognition; any other
                    // code uploads the image but sends no reply.
                    switch (requestCode) {
                        case 106:
                            handleOCRIDtResult(data, url, callbackContext);
                            break;
                        case 123:
                            handleOCRLicenseResult(url, callbackContext, filePath);
                            break;
                        case 111:
                            handleOCRBankResult(url, callbackContext, filePath);
                            break;
                        default:
                            break;
                    }
                    if (bitmap != null) bitmap.recycle();

                } else {
                    // An empty or unreadable file shows a "choose again" toast instead of
                    // uploading.
                    showToast("图片无法上传，请重新选择");
                    if (bitmap != null) bitmap.recycle();
                }
            } catch (Exception e) {
                Log.e("ttt", e.toString());
                showToast("图片上传失败");

            }
        }

    }

    /**
     * 身份证 的结果处理
     */
    public void handleOCRIDtResult(Intent data, final String url, final CallbackContext callbackContext) {
        // Without the result intent the side of the card is unknown, so nothing is recognised.
        if (data == null) {
            return;
        }
        String filePath = ImageFactory.getSaveFile(cordova.getActivity().getApplicationContext()).getAbsolutePath();
        // The "contentType" extra picks the side: IDCardFront gives "front", IDCardBack gives
        // "back", and anything else, or an empty value, gets no recognition and no reply.
        String contentType = data.getStringExtra("contentType");
        if (!TextUtils.isEmpty(contentType)) {
            if ("IDCardFront".equals(contentType)) {
                recIDCard("front", filePath, callbackContext, url);
            } else if ("IDCardBack".equals(contentType)) {
                recIDCard("back", filePath, callbackContext, url);
            }
        }
    }

    /**
     * Posts to the UI thread, so OCR, Luban and upload callbacks can call it from any thread.
     */
    private void showToast(final String toastString) {
        cordova.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(cordova.getActivity(), toastString, Toast.LENGTH_SHORT).show();
            }
        });

    }

}
