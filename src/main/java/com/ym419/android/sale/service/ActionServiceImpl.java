/*
 * Runs the native side of the page's actions. Each public method gets arguments already converted
 * by ActionPlugin and answers through a CallbackContext, mostly with {"status", "data"} JSON built
 * by reply. Work that needs another activity (camera, gallery, scanner, video, OCR) is started
 * with Cordova's startActivityForResult and finished in onActivityResult. That method finds the
 * waiting callback in imageCallbackContext, scanCallback or UpVideoActivity.callbackContext.
 * Blocking work such as downloads, payment, compression and upload runs on Cordova's thread pool.
 * init must run first, because every helper reaches the activity through cordova.
 */
package com.ym419.android.sale.service;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.view.WindowManager;

import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.FileProvider;

import com.alipay.sdk.app.PayTask;
import com.baidu.location.BDLocation;
import com.google.gson.Gson;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.ym419.android.sale.MainActivity;
import com.ym419.android.sale.cache.MemberSession;
import com.ym419.android.sale.common.Constants;
import com.ym419.android.sale.entity.MemberEntity;
import com.ym419.android.sale.entity.ShareEntity;
import com.ym419.android.sale.manager.ActivityResultManager;
import com.ym419.android.sale.manager.BDLocationManager;
import com.ym419.android.sale.manager.Config;
import com.ym419.android.sale.manager.JSONManager;
import com.ym419.android.sale.manager.MessageManager;
import com.ym419.android.sale.manager.OCRInitAccessTokenManger;
import com.ym419.android.sale.manager.SocialShareManager;
import com.ym419.android.sale.manager.UpdateManager;
import com.ym419.android.sale.ui.ScanTempActivity;
import com.ym419.android.sale.ui.SelectPictureDialog;
import com.ym419.android.sale.ui.SelectVideoDialog;
import com.ym419.android.sale.ui.ShowVideoActivity;
import com.ym419.android.sale.ui.UpVideoActivity;
import com.ym419.android.sale.ui.WebActivityCanBack;
import com.ym419.android.sale.ui.view.CommonShareDialog;
import com.ym419.android.sale.ui.view.CommonShareDialog2;
import com.ym419.android.sale.ui.view.HaibaoDialog;
import com.ym419.android.sale.ui.view.HaibaoImgeShareDialog2;
import com.ym419.android.sale.ui.view.SelectDateDialog;
import com.ym419.android.sale.ui.view.dialog.DownLoadShareDialog;
import com.ym419.android.sale.ui.view.dialog.NotificationSetingDialog;
import com.ym419.android.sale.ui.view.dialog.ShareImgesDialog;
import com.ym419.android.sale.util.Base64Utils;
import com.ym419.android.sale.util.DisplayUtil;
import com.ym419.android.sale.util.DownLoadImage;
import com.ym419.android.sale.util.ImageFactory;
import com.ym419.android.sale.util.QRCodeUtil;
import com.ym419.android.sale.util.ScreenUtils;
import com.ym419.android.sale.util.SystemUtil;
import com.ym419.android.sale.wxapi.WXEntryActivity;
import com.ym419.android.sale.wxapi.WXPayEntryActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONException;
import org.json.JSONObject;

public class ActionServiceImpl implements ActionService {

    /**
     * Request codes this class starts itself. onActivityResult separates them from the image and
     * OCR codes handled further down, so they must not equal 106, 111, 123, 601 to 604 or 69.
     */
    private static final int VIDEO_PICK = 701;
    private static final int VIDEO_CAPTURE = 702;
    private static final int REQUEST_SCAN = 703;
    /** The failure status WXPayEntryActivity and WXEntryActivity answer. */
    private static final int PAY_FAIL = 2;

    /**
     * Kept from init for startActivityForResult, so results return through
     * ActionPlugin.onActivityResult to this class.
     */
    private CordovaPlugin plugin;
    private CordovaInterface cordova;
    /**
     * Runs the photo, crop and scan follow-ups and turns their results into page answers; it is
     * built from the same cordova and plugin.
     */
    private ActivityResultManager activityResultManager;
    /**
     * Kept apart from imageCallbackContext, so a pending scan and a pending picture request do not
     * overwrite each other's callback.
     */
    private CallbackContext scanCallback;
    /**
     * Its checkTokenStatus decides whether recognition runs in onActivityResult.
     */
    private OCRInitAccessTokenManger ocrManager;
    /** 等待图片结果（上传、证件识别）的页面回调 */
    private CallbackContext imageCallbackContext;
    /** 证件识别结果的contentType（身份证正反面） */
    private String ocrContentType;
    /** 头像改用"user/"前，其他图片的上传目录 */
    private static final String UPLOAD_OBJECT = Config.UPLOAD_OBJECT;

    /**
     * Called from ActionPlugin.initialize before any action. Both managers are built here from the
     * same cordova and plugin, so none of the actions works before this call.
     */
    @Override
    public void init(CordovaPlugin plugin, CordovaInterface cordova) {
        this.plugin = plugin;
        this.cordova = cordova;
        this.activityResultManager = new ActivityResultManager(cordova, plugin);
        this.ocrManager = new OCRInitAccessTokenManger(cordova);
    }

    /**
     * Read on every call instead of being cached. It is also called from pool threads in
     * saveImages, downloadPDF and onActivityResult.
     */
    private Activity activity() {
        return cordova.getActivity();
    }

    /**
     * Answers {"status": status} alone, as the picture and video dialogs answer their Back key.
     */
    private static void replyStatus(CallbackContext callbackContext, int status) {
        // A JSONException while building the body becomes an error answer carrying its message.
        try {
            callbackContext.success(JSONManager.createJOB(status));
        } catch (JSONException e) {
            callbackContext.error(e.getMessage());
        }
    }

    /**
     * Answers {"status": status, "data": {key: value, ...}} from the key/value pairs given.
     */
    private static void reply(CallbackContext callbackContext, int status, Object... keyValues) {
        try {
            JSONManager json = JSONManager.create(status);
            // Keys and values alternate, so the arguments must come in pairs with String keys.
            // reply(cb, SUCCESS, "height", 48) puts height 48 into data.
            for (int i = 0; i < keyValues.length; i += 2) {
                json.put((String) keyValues[i], keyValues[i + 1]);
            }
            callbackContext.success(json.getJson());
        } catch (JSONException e) {
            callbackContext.error(e.getMessage());
        }
    }

    /**
     * SUCCESS only means the check has been started.
     */
    @Override
    public void updateApk(CallbackContext callbackContext) {
        UpdateManager.checkUpdate(cordova);
        reply(callbackContext, Config.SUCCESS);
    }

    /**
     * The host activity must be MainActivity; otherwise the cast throws ClassCastException, which
     * ActionPlugin sends back as an error.
     */
    @Override
    public void privacyOk(CallbackContext callbackContext) {
        ((MainActivity) activity()).privacyOk();
        reply(callbackContext, Config.SUCCESS);
    }

    @Override
    public void getBottomSafeAreaHeight(CallbackContext callbackContext) {
        reply(callbackContext, Config.SUCCESS, "height", ScreenUtils.getNavigationBarHeight(activity()));
    }

    @Override
    public void getStatusBarHeight(CallbackContext callbackContext) {
        // Taken from Constants, which GLApplication.onCreate fills once, so it is 0 when the
        // platform has no status_bar_height resource.
        reply(callbackContext, Config.SUCCESS, "height", Constants.STATUS_BAR_HEIGHT);
    }

    /**
     * Both ID card sides use request code 106 and are told apart only by the contentType saved in
     * ocrContentType.
     */
    @Override
    public void scanIdCardFont(CallbackContext callbackContext, String type, String callType, String maxFontSize, String minFontSize) {
        scanCard(callbackContext, type, 106, "IDCardFront");
    }

    @Override
    public void scanIdCardBack(CallbackContext callbackContext, String type, String callType, String maxFontSize, String minFontSize) {
        scanCard(callbackContext, type, 106, "IDCardBack");
    }

    /**
     * Bank cards and licences pass a null contentType, so handleOCRResult receives a null
     * contentType extra for them.
     */
    @Override
    public void scanBank(CallbackContext callbackContext, String type, String callType, String maxFontSize, String minFontSize) {
        scanCard(callbackContext, type, 111, null);
    }

    @Override
    public void scanBusinessLicense(CallbackContext callbackContext, String type, String callType, String maxFontSize, String minFontSize) {
        scanCard(callbackContext, type, 123, null);
    }

    /**
     * 证件照片：type 2 拍照存入ImageFactory.getSaveFile，否则从相册选；结果由onActivityResult交给handleOCRResult
     */
    private void scanCard(CallbackContext callbackContext, String type, int requestCode, String contentType) {
        // Resets the shared upload prefix, because headImageUpload leaves Config.UPLOAD_OBJECT at
        // "user/". UPLOAD_OBJECT holds the value Config had when this class was initialised.
        Config.UPLOAD_OBJECT = UPLOAD_OBJECT;
        // Only one image request can wait at a time; a new call replaces the callback of any
        // earlier request that has not yet returned.
        imageCallbackContext = callbackContext;
        ocrContentType = contentType;
        Intent intent;
        if ("2".equals(type)) {
            // The camera writes straight into ImageFactory.getSaveFile through the FileProvider
            // authority. That is why onActivityResult copies nothing when no Uri comes back.
            intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT,
                    FileProvider.getUriForFile(activity(), "com.ym419.android.sale.provider", ImageFactory.getSaveFile(activity())));
        } else {
            intent = new Intent(Intent.ACTION_PICK).setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        }
        // Started through Cordova, so the result arrives at ActionPlugin.onActivityResult and then
        // here with requestCode 106, 111 or 123.
        cordova.startActivityForResult(plugin, intent, requestCode);
    }

    /**
     * maxFontSize and minFontSize serve as the crop width and height. Integer.parseInt throws
     * NumberFormatException for null, "" or any non-number, and ActionPlugin reports that as an
     * error.
     */
    @Override
    public void uploadLocalImage(CallbackContext callbackContext, String type, String callType, String maxFontSize, String minFontSize, String tag, String apiPath) {
        Config.UPLOAD_OBJECT = UPLOAD_OBJECT;
        selectPicture(callbackContext, true, Integer.parseInt(maxFontSize), Integer.parseInt(minFontSize));
    }

    @Override
    public void headImageUpload(CallbackContext callbackContext, String type, String callType, String maxFontSize, String minFontSize) {
        // Other upload entry points restore UPLOAD_OBJECT before their own selection, so the
        // "user/" prefix lasts only until one of them is called.
        Config.UPLOAD_OBJECT = "user/";
        selectPicture(callbackContext, true, Integer.parseInt(maxFontSize), Integer.parseInt(minFontSize));
    }

    @Override
    public void imageUpload(CallbackContext callbackContext, String title, String text, String confirmButtonText, String cancelButtonText) {
        Config.UPLOAD_OBJECT = UPLOAD_OBJECT;
        // No crop, and a 0 by 0 size gives no aspect ratio.
        selectPicture(callbackContext, false, 0, 0);
    }

    /**
     * 拍照、相册或取消（取消与返回键一样回2）；needCrop时经裁剪页（宽高大于0时按该比例裁剪）
     */
    private void selectPicture(final CallbackContext callbackContext, final boolean needCrop, final int width, final int height) {
        imageCallbackContext = callbackContext;
        final SelectPictureDialog dialog = new SelectPictureDialog(activity(), callbackContext);
        dialog.setOnSelectedListener(new SelectPictureDialog.OnSelectedListener() {
            @Override
            public void OnSelected(View v, int type) {
                // The dialog closes first, whatever the choice.
                dialog.dismissDialog();
                if (type == 0) {
                    // Type 0 takes a photo and type 1 picks one. Either result returns through
                    // onActivityResult to the imageCallbackContext set above.
                    activityResultManager.takePhoto(needCrop, width, height);
                } else if (type == 1) {
                    activityResultManager.pickPhoto(needCrop, width, height);
                } else {
                    replyStatus(callbackContext, 2);
                }
            }
        });
        dialog.showDialog(activity());
    }

    /**
     * Gson maps the page's login JSON onto MemberEntity; malformed JSON throws
     * JsonSyntaxException, which ActionPlugin sends back as an error. There is no callback
     * parameter, so success is never answered.
     */
    @Override
    public void login(String loginInfo) {
        MemberSession.getSession().login(new Gson().fromJson(loginInfo, MemberEntity.class));
    }

    @Override
    public void loginout() {
        MemberSession.getSession().loginout();
    }

    @Override
    public void getMessageList(String userId, int pageNum, int pageSize, CallbackContext callbackContext) {
        MessageManager.getMessageList(userId, pageNum, pageSize, callbackContext);
    }

    @Override
    public void getUnreadMessageCount(CallbackContext callbackContext) {
        MessageManager.getUnreadMessageCount(callbackContext);
    }

    @Override
    public void setAllMessageHasRead(String userId, CallbackContext callbackContext) {
        MessageManager.setAllMessageHasRead(userId, callbackContext);
    }

    @Override
    public void deleteMessageByBatch(String messageIds, String userId, CallbackContext callbackContext) {
        // MessageManager takes userId first, the reverse of the page's order.
        MessageManager.deleteMessageByBatch(userId, messageIds, callbackContext);
    }

    @Override
    public void setMessageHasRead(String messageId, String userId, CallbackContext callbackContext) {
        // Arguments are swapped here in the same way.
        MessageManager.setMessageHasRead(userId, messageId, callbackContext);
    }

    @Override
    public void telephone(String phone) {
        // Null or empty numbers are ignored. ACTION_DIAL opens the dialer with the number filled
        // in and does not place the call.
        if (TextUtils.isEmpty(phone)) {
            return;
        }
        activity().startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone)));
    }

    @Override
    public void alertQRCodeImg(final CallbackContext callbackContext, String type, String errormsg, String title, String text, String confirmButtonText, String cancelButtonText) {
        // Both buttons share this listener: the positive button answers SUCCESS and the negative
        // button CANCEL.
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                reply(callbackContext, which == DialogInterface.BUTTON_POSITIVE ? Config.SUCCESS : Config.CANCEL);
            }
        };
        // Not cancelable, so Back and taps outside the dialog cannot close it, and the page always
        // gets one of the two answers.
        new AlertDialog.Builder(activity()).setTitle(title).setMessage(text)
                .setPositiveButton(confirmButtonText, listener)
                .setNegativeButton(cancelButtonText, listener)
                .setCancelable(false).show();
    }

    /**
     * Text after the first comma is decoded: "data:image/png;base64,ABC" decodes "ABC", and with
     * no comma indexOf gives -1, so the whole string is used. The file name is gl_ plus the
     * current milliseconds, so saves in different milliseconds never share a name.
     */
    @Override
    public void saveQRImage(String base64, CallbackContext callbackContext) {
        // 可带 data:image/png;base64, 前缀
        Bitmap bitmap = Base64Utils.base64ToBitmap(base64.substring(base64.indexOf(",") + 1));
        boolean saved = ImageFactory.saveBitmap(activity(), bitmap, "gl_" + System.currentTimeMillis(), true);
        reply(callbackContext, saved ? Config.SUCCESS : Config.FAIL);
    }

    @Override
    public void isNetworkConnected(CallbackContext callbackContext) {
        // Only -1 from GetNetype is answered as FAIL; every other value counts as connected.
        reply(callbackContext, SystemUtil.GetNetype(activity()) == -1 ? Config.FAIL : Config.SUCCESS);
    }

    @Override
    public void getDeviceIdAndClientId(CallbackContext callbackContext) {
        // ANDROID_ID is read from secure settings; clientId is always Config.CLIENT_ID.
        String deviceId = Settings.Secure.getString(activity().getContentResolver(), Settings.Secure.ANDROID_ID);
        reply(callbackContext, Config.SUCCESS, "deviceId", deviceId, "clientId", Config.CLIENT_ID);
    }

    @Override
    public void launchMiniProgram(String path, CallbackContext callbackContext) {
        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        req.userName = "YOUR_MINI_PROGRAM_ID";
        req.path = path;
        // The callback is stored before sending so WXEntryActivity can answer when WeChat returns.
        // If sending fails, sendToWeChat answers here instead.
        WXEntryActivity.setCallbackContext(callbackContext);
        sendToWeChat(req, callbackContext);
    }

    /** Without WeChat (or with a request it refuses) sendReq returns false: the page gets a failure. */
    private void sendToWeChat(BaseReq req, CallbackContext callbackContext) {
        if (!WXAPIFactory.createWXAPI(activity(), "YOUR_WECHAT_APP_ID").sendReq(req)) {
            reply(callbackContext, PAY_FAIL);
        }
    }

    @Override
    public void upVideo(final CallbackContext callbackContext, String type, String email, String userId, String tag) {
        // UpVideoActivity answers through this static field once a video has been chosen. A type
        // other than "1" or "2" starts nothing.
        UpVideoActivity.callbackContext = callbackContext;
        if ("2".equals(type)) {
            pickVideo();
        } else if ("1".equals(type)) {
            final SelectVideoDialog dialog = new SelectVideoDialog(activity(), callbackContext);
            dialog.setOnSelectedListener(new SelectVideoDialog.OnSelectedListener() {
                @Override
                public void OnSelected(View v, int which) {
                    dialog.dismissDialog();
                    // Choice 1 opens the picker; any other value is sent straight back as the
                    // status.
                    if (which == 1) {
                        pickVideo();
                    } else {
                        replyStatus(callbackContext, which);
                    }
                }
            });
            dialog.showDialog(activity());
        }
    }

    private void pickVideo() {
        Intent intent = new Intent();
        intent.setType("video/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        // ACTION_GET_CONTENT inside a chooser. On RESULT_OK, onActivityResult passes the returned
        // Uri to UpVideoActivity as videoUrl.
        cordova.startActivityForResult(plugin, Intent.createChooser(intent, "选择文件"), VIDEO_PICK);
    }

    @Override
    public void mapLocation(CallbackContext callbackContext) {
        location(callbackContext);
    }

    @Override
    public void getVersionCode(CallbackContext callbackContext) {
        reply(callbackContext, Config.SUCCESS, "versionCode", SystemUtil.getVersionCode(activity()));
    }

    @Override
    public void shareImages(String apiPath, String tag, String phone, String email, String userId, String onlineUrl, String token, String areaPath, String liteUrl, String shopName, List<String> imageList, CallbackContext callbackContext) {
        saveImages(imageList, null, true, callbackContext);
    }

    /**
     * 子线程下载图片存入相册，回到主线程后复制 text（不为 null 时）、弹出打开微信的框（share 为 true 时分享框，否则下载框），
     * 回答存入的张数
     */
    private void saveImages(final List<String> urls, final String text, final boolean share, final CallbackContext callbackContext) {
        // Downloads block, so they run on the pool; UI work returns to the main thread through
        // runOnUiThread.
        cordova.getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                int saved = 0;
                for (String url : urls) {
                    // A non-null result counts as saved. With three URLs and one failed download,
                    // the page gets count 2, still under SUCCESS.
                    if (DownLoadImage.download(activity(), url, true) != null) {
                        saved++;
                    }
                }
                final int count = saved;
                activity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Only the material calls pass text, and it replaces the current clipboard
                        // content.
                        if (text != null) {
                            ClipboardManager clipboard = (ClipboardManager) activity().getSystemService(Context.CLIPBOARD_SERVICE);
                            clipboard.setPrimaryClip(ClipData.newPlainText("text", text));
                        }
                        // The dialog appears even when no image was saved.
                        if (share) {
                            new ShareImgesDialog(activity()).showShareDialog();
                        } else {
                            new DownLoadShareDialog(activity()).showShareDialog();
                        }
                        reply(callbackContext, Config.SUCCESS, "count", count);
                    }
                });
            }
        });
    }

    @Override
    public void appExit(CallbackContext callbackContext) {
        // Finishes the host activity and sends no answer to the page.
        activity().finish();
    }

    @Override
    public void showMainContent(CallbackContext callbackContext) {
        // Clearing FLAG_FULLSCREEN shows the status bar again.
        activity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        reply(callbackContext, Config.SUCCESS);
    }

    @Override
    public void getNotifySwitch(CallbackContext callbackContext) {
        // The app-level notification switch is answered as data.isOpen, true or false.
        reply(callbackContext, Config.SUCCESS, "isOpen", NotificationManagerCompat.from(activity()).areNotificationsEnabled());
    }

    @Override
    public void setNotifySwitch(final CallbackContext callbackContext, String jsonString) {
        // The dialog's handler opens this app's notification settings. The page is answered only
        // when handle runs.
        new NotificationSetingDialog(activity(), new NotificationSetingDialog.ResultHandler() {
            @Override
            public void handle() {
                Intent intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                intent.putExtra(Settings.EXTRA_APP_PACKAGE, activity().getPackageName());
                activity().startActivity(intent);
                reply(callbackContext, Config.SUCCESS);
            }
        });
    }

    @Override
    public void downloadImages(String apiPath, String tag, String email, String userName, String shopName, String userId, String templateId, String type, String offlineUrl, String onlineUrl, List<String> imageList, CallbackContext callbackContext) {
        // Same flow as shareImages, but it ends with the download dialog instead of the share
        // dialog.
        saveImages(imageList, null, false, callbackContext);
    }

    @Override
    public void loginEncrypt(String url, String object, CallbackContext callbackContext) {
        try {
            // The url comes back unchanged next to the ciphertext.
            reply(callbackContext, Config.SUCCESS, "url", url, "encrypt", rsa(object));
        } catch (Exception e) {
            callbackContext.error(e.getMessage());
        }
    }

    @Override
    public void getRSA(String encode, CallbackContext callbackContext) {
        try {
            reply(callbackContext, Config.SUCCESS, "rsa", rsa(encode));
        } catch (Exception e) {
            callbackContext.error(e.getMessage());
        }
    }

    /**
     * 用Config.PUBLIC_KEY（Base64的X.509公钥）做RSA加密，结果Base64
     */
    private static String rsa(String text) throws Exception {
        // PKCS#1 v1.5 padding limits the input to the key length in bytes minus 11, which is 245
        // bytes for a 2048-bit key. Longer UTF-8 text makes doFinal throw, and the calling methods
        // turn that into callbackContext.error.
        PublicKey key = KeyFactory.getInstance("RSA")
                .generatePublic(new X509EncodedKeySpec(Base64.decode(Config.PUBLIC_KEY, Base64.DEFAULT)));
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key);
        // NO_WRAP keeps the Base64 output on one line.
        return Base64.encodeToString(cipher.doFinal(text.getBytes("UTF-8")), Base64.NO_WRAP);
    }

    @Override
    public void selectDate(final CallbackContext callbackContext) {
        SelectDateDialog dialog = new SelectDateDialog(activity());
        dialog.setmListener(new SelectDateDialog.OnSelcetDateListener() {
            @Override
            public void onSelectDate(String[] date) {
                // The dialog gives year, month and day as strings at indexes 0, 1 and 2.
                reply(callbackContext, Config.SUCCESS, "year", date[0], "month", date[1], "day", date[2]);
            }
        });
        dialog.show();
    }

    @Override
    public void getMD5(String url, CallbackContext callbackContext) {
        try {
            StringBuilder md5 = new StringBuilder();
            // Hashes the UTF-8 bytes of url. %02x prints each byte as two lowercase hex digits, 10
            // as "0a" and -1 as "ff", so the answer is 32 characters long.
            for (byte b : MessageDigest.getInstance("MD5").digest(url.getBytes("UTF-8"))) {
                md5.append(String.format("%02x", b));
            }
            reply(callbackContext, Config.SUCCESS, "md5", md5.toString());
        } catch (Exception e) {
            callbackContext.error(e.getMessage());
        }
    }

    @Override
    public void shareImagesMaterial(int items, String shopText, String userName, List<String> httpUrl, CallbackContext callbackContext) {
        saveImages(httpUrl, shopText, true, callbackContext);
    }

    @Override
    public void downloadImagesMaterial(int items, String shopText, String userName, List<String> httpUrl, CallbackContext callbackContext) {
        saveImages(httpUrl, shopText, false, callbackContext);
    }

    @Override
    public void copyText(String content, CallbackContext callbackContext) {
        ClipboardManager clipboard = (ClipboardManager) activity().getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("text", content));
        reply(callbackContext, Config.SUCCESS);
    }

    @Override
    public void newWebView(String url, CallbackContext callbackContext) {
        // The page's url goes to WebActivityCanBack as the "url" extra. SUCCESS is sent as soon as
        // the activity is started.
        Intent intent = new Intent(activity(), WebActivityCanBack.class);
        intent.putExtra("url", url);
        activity().startActivity(intent);
        reply(callbackContext, Config.SUCCESS);
    }

    @Override
    public void beepTone(CallbackContext callbackContext) {
        // Plays a 200 ms beep at full volume on the notification stream, using a new ToneGenerator
        // on each call.
        new ToneGenerator(AudioManager.STREAM_NOTIFICATION, ToneGenerator.MAX_VOLUME).startTone(ToneGenerator.TONE_PROP_BEEP, 200);
        reply(callbackContext, Config.SUCCESS);
    }

    @Override
    public void generateCode(String type, CallbackContext callbackContext) {
        // The QR code encodes type and is a 200 dp square converted to pixels. It is compressed as
        // PNG, where the quality of 100 has no effect because PNG is lossless, and sent as Base64
        // after Config.IMAGE_TYPE_CONNECTIONT_BASE.
        int size = DisplayUtil.dip2px(activity(), 200);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        QRCodeUtil.createQRImage(type, size, size, null).compress(Bitmap.CompressFormat.PNG, 100, out);
        reply(callbackContext, Config.SUCCESS, "code", Config.IMAGE_TYPE_CONNECTIONT_BASE + Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP));
    }

    @Override
    public void scan(CallbackContext callbackContext) {
        // Uses scanCallback rather than imageCallbackContext, so a pending picture request is left
        // alone. The scanner's result goes to activityResultManager.scanResult.
        scanCallback = callbackContext;
        cordova.startActivityForResult(plugin, new Intent(activity(), ScanTempActivity.class), REQUEST_SCAN);
    }

    @Override
    public void location(final CallbackContext callbackContext) {
        BDLocationManager.startLocation(new BDLocationManager.LocationListener() {
            @Override
            public void onLocaion(BDLocation location) {
                // Only GPS and network fixes count. Any other location type answers FAIL with no
                // data.
                int type = location.getLocType();
                if (type != BDLocation.TypeGpsLocation && type != BDLocation.TypeNetWorkLocation) {
                    reply(callbackContext, Config.FAIL);
                    return;
                }
                reply(callbackContext, Config.SUCCESS,
                        "latitude", location.getLatitude(), "longitude", location.getLongitude(),
                        "address", location.getAddrStr(), "country", location.getCountry(),
                        "province", location.getProvince(), "city", location.getCity(),
                        "district", location.getDistrict(), "street", location.getStreet());
            }
        });
    }

    @Override
    public void weChatPay(String orderInfo, CallbackContext callbackContext) {
        try {
            JSONObject order = new JSONObject(orderInfo);
            PayReq req = new PayReq();
            // getString throws for any missing key. An incomplete order is then answered with an
            // error before the callback is stored or WeChat is called.
            req.appId = order.getString("appid");
            req.partnerId = order.getString("partnerid");
            req.prepayId = order.getString("prepayid");
            req.packageValue = order.getString("package");
            req.nonceStr = order.getString("noncestr");
            req.timeStamp = order.getString("timestamp");
            req.sign = order.getString("sign");
            // Stored before sending, so WXPayEntryActivity can answer the page with the payment
            // result.
            WXPayEntryActivity.setCallbackContext(callbackContext);
            sendToWeChat(req, callbackContext);
        } catch (JSONException e) {
            callbackContext.error(e.getMessage());
        }
    }

    /** PayTask.payV2 waits for Alipay's answer, so it runs on Cordova's thread pool. */
    @Override
    public void aliPayPay(final String orderInfo, final CallbackContext callbackContext) {
        cordova.getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                // Blocks until Alipay returns. The whole result map goes into data; only
                // resultStatus "9000" is answered as SUCCESS, and every other status as PAY_FAIL.
                Map<String, String> result = new PayTask(activity()).payV2(orderInfo, true);
                try {
                    callbackContext.success(JSONManager.create("9000".equals(result.get("resultStatus")) ? Config.SUCCESS : PAY_FAIL)
                            .setData(new JSONObject(result)).getJson());
                } catch (JSONException e) {
                    callbackContext.error(e.getMessage());
                }
            }
        });
    }

    @Override
    public void spitslot() {
        // Clears the static callback, so UpVideoActivity has no page callback for this recording.
        UpVideoActivity.callbackContext = null;
        // A recorded video then follows the same path as a picked one: on RESULT_OK,
        // onActivityResult starts UpVideoActivity.
        cordova.startActivityForResult(plugin, new Intent(MediaStore.ACTION_VIDEO_CAPTURE), VIDEO_CAPTURE);
    }

    @Override
    public void downloadImagesNoCode(ArrayList<String> localImagePaths, CallbackContext callbackContext) {
        // Runs on the UI thread, where ActionPlugin invokes every action, and decodes each file
        // there. Each image keeps its own file name, so /x/a.jpg is saved as a.jpg. count is the
        // number of calls where saveBitmap returned true.
        int count = 0;
        for (String path : localImagePaths) {
            if (ImageFactory.saveBitmap(activity(), BitmapFactory.decodeFile(path), new File(path).getName(), false)) {
                count++;
            }
        }
        reply(callbackContext, Config.SUCCESS, "count", count);
    }

    @Override
    public void downloadPDF(final String Url, final CallbackContext callbackContext) {
        cordova.getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                // The whole body is read into memory. A non-2xx response raises an IOException,
                // which is answered as an error.
                try (Response response = new OkHttpClient().newCall(new Request.Builder().url(Url).build()).execute()) {
                    if (!response.isSuccessful()) {
                        throw new IOException("Unexpected code " + response);
                    }
                    // Stored in internal files under the URL's last path segment, so a URL whose
                    // path ends in /docs/report.pdf gives report.pdf. A later download with the
                    // same name overwrites the earlier file.
                    File file = new File(activity().getFilesDir(), Uri.parse(Url).getLastPathSegment());
                    try (FileOutputStream out = new FileOutputStream(file)) {
                        out.write(response.body().bytes());
                    }
                    reply(callbackContext, Config.SUCCESS, "path", file.getAbsolutePath());
                } catch (IOException e) {
                    callbackContext.error(e.getMessage());
                }
            }
        });
    }

    @Override
    public void openPDF(String Address, CallbackContext callbackContext) {
        // The file must lie under a root configured for this provider authority, otherwise
        // getUriForFile throws IllegalArgumentException. The viewer is granted read access to the
        // Uri.
        Uri uri = FileProvider.getUriForFile(activity(), "com.ym419.android.sale.provider", new File(Address));
        Intent intent = new Intent(Intent.ACTION_VIEW).setDataAndType(uri, "application/pdf")
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity().startActivity(intent);
        reply(callbackContext, Config.SUCCESS);
    }

    @Override
    public void onActivityResult(final int requestCode, int resultCode, final Intent intent) {
        // Captured at entry, because a later image request could replace the field while the pool
        // tasks below are still running.
        final CallbackContext callbackContext = imageCallbackContext;
        if (requestCode == REQUEST_SCAN) {
            // scanResult receives the intent exactly as delivered, including null when the scanner
            // returns none.
            activityResultManager.scanResult(intent, scanCallback);
        } else if (requestCode == VIDEO_PICK || requestCode == VIDEO_CAPTURE) {
            // A cancelled pick or recording sends nothing from here.
            if (resultCode == Activity.RESULT_OK) {
                activity().startActivity(new Intent(activity(), UpVideoActivity.class).putExtra("videoUrl", intent.getData()));
            }
        } else if (requestCode == 602 || requestCode == 604) {
            if (resultCode == Activity.RESULT_OK) {
                activityResultManager.cropImage(intent);
            }
        } else if (requestCode == 601 || requestCode == 603 || requestCode == 69) {
            if (resultCode == Activity.RESULT_OK) {
                // 压缩和上传是同步的，放到线程池
                cordova.getThreadPool().execute(new Runnable() {
                    @Override
                    public void run() {
                        // Uses the callback captured at entry, not the field's current value.
                        activityResultManager.handleCropResult(intent, callbackContext);
                    }
                });
            }
        } else if (requestCode == 106 || requestCode == 111 || requestCode == 123) {
            // 相机可不带回Intent；身份证的正反面由contentType带给handleOCRResult
            final Intent data = resultCode != Activity.RESULT_OK ? null
                    : (intent != null ? intent : new Intent()).putExtra("contentType", ocrContentType);
            // Copying and recognition block, so they run on the pool. After a cancel, data is
            // null: nothing is copied, and handleOCRResult still receives null data when the token
            // check passes.
            cordova.getThreadPool().execute(new Runnable() {
                @Override
                public void run() {
                    // 相册选的图片存到ImageFactory.getSaveFile，识别读那里
                    if (data != null && data.getData() != null) {
                        try (InputStream in = activity().getContentResolver().openInputStream(data.getData());
                             OutputStream out = new FileOutputStream(ImageFactory.getSaveFile(activity()))) {
                            // Copies in 8 KiB chunks. A read or write IOException ends the task
                            // before recognition.
                            byte[] buffer = new byte[8192];
                            for (int len; (len = in.read(buffer)) != -1; ) {
                                out.write(buffer, 0, len);
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                            return;
                        }
                    }
                    // Recognition runs only when checkTokenStatus returns true.
                    if (ocrManager.checkTokenStatus()) {
                        activityResultManager.handleOCRResult(data, callbackContext, requestCode);
                    }
                }
            });
        }
    }

    @Override
    public void glShare(String userId, String Email, String Phone, String Tag, String My_us, String activityId, String codePageUrl, CallbackContext callbackContext) {
        CommonShareDialog dialog = new CommonShareDialog(activity());
        // codePageUrl becomes the share entity's url; title, description and image are null.
        dialog.setShareEntity(SocialShareManager.initShareEntity(null, null, null, codePageUrl, false));
        dialog.showShareDialog();
        reply(callbackContext, Config.SUCCESS);
    }

    @Override
    public void showAdList() {
        // Starts ShowVideoActivity; this action has no callback.
        activity().startActivity(new Intent(activity(), ShowVideoActivity.class));
    }

    /**
     * The host activity must be MainActivity, or the cast throws ClassCastException.
     */
    @Override
    public void showBanner() {
        ((MainActivity) activity()).showBanner();
    }

    @Override
    public void glShareHaibao(String info, CallbackContext callbackContext) {
        try {
            // info 的键与 ShareEntity 的字段同名
            JSONObject json = new JSONObject(info);
            // optString gives "" and optBoolean gives false for missing keys, so absent fields
            // become empty strings rather than null. Only info that is not valid JSON reaches the
            // catch.
            ShareEntity entity = SocialShareManager.initShareEntity(json.optString("title"), json.optString("description"),
                    json.optString("bitmapUrl"), json.optString("url"), json.optBoolean("isBgHaibao"));
            entity.type = json.optString("type");
            entity.shareType = json.optString("shareType");
            entity.payType = json.optString("payType");
            entity.indexsrc = json.optString("indexsrc");
            entity.price = json.optString("price");
            entity.marketeprice = json.optString("marketeprice");
            entity.unit = json.optString("unit");
            entity.preferPrice = json.optString("preferPrice");
            entity.baPreferPrice = json.optString("baPreferPrice");
            entity.happyBean = json.optString("happyBean");
            CommonShareDialog2 dialog = new CommonShareDialog2(activity());
            dialog.setShareEntity(entity);
            dialog.showShareDialog();
            reply(callbackContext, Config.SUCCESS);
        } catch (JSONException e) {
            callbackContext.error(e.getMessage());
        }
    }

    @Override
    public void glShareBgHaibao(String sid, String type, String rid, String herf, String Email, CallbackContext callbackContext) {
        HaibaoDialog dialog = new HaibaoDialog(activity());
        // herf is handed to the dialog as its Base64 image source.
        dialog.setSrcBeas64(herf);
        dialog.show();
        reply(callbackContext, Config.SUCCESS);
    }

    @Override
    public void glSharePoster(String Head, String name, String phone, String ReferrerName, String ReferrerImg, String img, String sid, String rid, String Email, String token, String url, String bgImg, String type, String path, CallbackContext callbackContext) {
        // name becomes the title and img the picture, while url serves as both the share link and
        // haibaourl.
        ShareEntity entity = SocialShareManager.initShareEntity(name, null, img, url, false);
        entity.headUrl = Head;
        entity.haibaourl = url;
        HaibaoImgeShareDialog2 dialog = new HaibaoImgeShareDialog2(activity());
        dialog.setShareEntity(entity);
        dialog.showShareDialog();
        reply(callbackContext, Config.SUCCESS);
    }
}
