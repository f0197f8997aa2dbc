package com.ym419.android.sale.service;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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

import com.google.gson.Gson;
import com.ym419.android.sale.MainActivity;
import com.ym419.android.sale.cache.MemberSession;
import com.ym419.android.sale.common.Constants;
import com.ym419.android.sale.entity.MemberEntity;
import com.ym419.android.sale.manager.ActivityResultManager;
import com.ym419.android.sale.manager.Config;
import com.ym419.android.sale.manager.JSONManager;
import com.ym419.android.sale.manager.MessageManager;
import com.ym419.android.sale.manager.OCRInitAccessTokenManger;
import com.ym419.android.sale.manager.UpdateManager;
import com.ym419.android.sale.ui.SelectPictureDialog;
import com.ym419.android.sale.ui.WebActivityCanBack;
import com.ym419.android.sale.ui.view.SelectDateDialog;
import com.ym419.android.sale.ui.view.dialog.NotificationSetingDialog;
import com.ym419.android.sale.util.ImageFactory;
import com.ym419.android.sale.util.ScreenUtils;
import com.ym419.android.sale.util.SystemUtil;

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

import javax.crypto.Cipher;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONException;
import org.json.JSONObject;

public class ActionServiceImpl implements ActionService {

    private static final String NOT_AVAILABLE = "not available";

    private CordovaPlugin plugin;
    private CordovaInterface cordova;
    private ActivityResultManager activityResultManager;
    private OCRInitAccessTokenManger ocrManager;
    /** 等待图片结果（上传、证件识别）的页面回调 */
    private CallbackContext imageCallbackContext;
    /** 证件识别结果的contentType（身份证正反面） */
    private String ocrContentType;
    /** 头像改用"user/"前，其他图片的上传目录 */
    private static final String UPLOAD_OBJECT = Config.UPLOAD_OBJECT;

    @Override
    public void init(CordovaPlugin main, CordovaInterface cordova) {
        this.plugin = main;
        this.cordova = cordova;
        this.activityResultManager = new ActivityResultManager(cordova, main);
        this.ocrManager = new OCRInitAccessTokenManger(cordova);
    }

    private Activity activity() {
        return cordova.getActivity();
    }

    private static void reply(CallbackContext callbackContext, JSONManager json) {
        callbackContext.success(json.getJson());
    }

    @Override
    public void updateApk(CallbackContext callbackContext) {
        UpdateManager.checkUpdate(cordova);
        try {
            reply(callbackContext, JSONManager.create(Config.SUCCESS));
        } catch (JSONException e) {
            callbackContext.error(e.getMessage());
        }
    }

    @Override
    public void privacyOk(CallbackContext callbackContext) {
        ((MainActivity) activity()).privacyOk();
        try {
            reply(callbackContext, JSONManager.create(Config.SUCCESS));
        } catch (JSONException e) {
            callbackContext.error(e.getMessage());
        }
    }

    @Override
    public void getBottomSafeAreaHeight(CallbackContext callbackContext) {
        try {
            reply(callbackContext, JSONManager.create(Config.SUCCESS).put("height", ScreenUtils.getNavigationBarHeight(activity())));
        } catch (JSONException e) {
            callbackContext.error(e.getMessage());
        }
    }

    @Override
    public void getStatusBarHeight(CallbackContext callbackContext) {
        try {
            reply(callbackContext, JSONManager.create(Config.SUCCESS).put("height", Constants.STATUS_BAR_HEIGHT));
        } catch (JSONException e) {
            callbackContext.error(e.getMessage());
        }
    }

    @Override
    public void scanIdCardFont(CallbackContext callbackContext, String type, String callType, String maxFontSize, String minFontSize) {
        scanCard(callbackContext, type, 106, "IDCardFront");
    }

    @Override
    public void scanIdCardBack(CallbackContext callbackContext, String type, String callType, String maxFontSize, String minFontSize) {
        scanCard(callbackContext, type, 106, "IDCardBack");
    }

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
        imageCallbackContext = callbackContext;
        ocrContentType = contentType;
        Intent intent;
        if ("2".equals(type)) {
            intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT,
                    FileProvider.getUriForFile(activity(), "com.ym419.android.sale.provider", ImageFactory.getSaveFile(activity())));
        } else {
            intent = new Intent(Intent.ACTION_PICK).setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        }
        cordova.startActivityForResult(plugin, intent, requestCode);
    }

    @Override
    public void uploadLocalImage(CallbackContext callbackContext, String type, String callType, String maxFontSize, String minFontSize, String tag, String apiPath) {
        Config.UPLOAD_OBJECT = UPLOAD_OBJECT;
        selectPicture(callbackContext, true, Integer.parseInt(maxFontSize), Integer.parseInt(minFontSize));
    }

    @Override
    public void headImageUpload(CallbackContext callbackContext, String type, String callType, String maxFontSize, String minFontSize) {
        Config.UPLOAD_OBJECT = "user/";
        selectPicture(callbackContext, true, Integer.parseInt(maxFontSize), Integer.parseInt(minFontSize));
    }

    @Override
    public void imageUpload(CallbackContext callbackContext, String title, String text, String confirmButtonText, String cancelButtonText) {
        Config.UPLOAD_OBJECT = UPLOAD_OBJECT;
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
                dialog.dismissDialog();
                if (type == 0) {
                    activityResultManager.takePhoto(needCrop, width, height);
                } else if (type == 1) {
                    activityResultManager.pickPhoto(needCrop, width, height);
                } else {
                    try {
                        callbackContext.success(JSONManager.createJOB(2));
                    } catch (JSONException e) {
                        callbackContext.error(e.getMessage());
                    }
                }
            }
        });
        dialog.showDialog(activity());
    }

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
        MessageManager.deleteMessageByBatch(userId, messageIds, callbackContext);
    }

    @Override
    public void setMessageHasRead(String messageId, String userId, CallbackContext callbackContext) {
        MessageManager.setMessageHasRead(userId, messageId, callbackContext);
    }

    @Override
    public void telephone(String phone) {
        if (TextUtils.isEmpty(phone)) {
            return;
        }
        activity().startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone)));
    }

    @Override
    public void alertQRCodeImg(final CallbackContext callbackContext, String type, String errormsg, String title, String text, String confirmButtonText, String cancelButtonText) {
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    reply(callbackContext, JSONManager.create(which == DialogInterface.BUTTON_POSITIVE ? Config.SUCCESS : Config.CANCEL));
                } catch (JSONException e) {
                    callbackContext.error(e.getMessage());
                }
            }
        };
        new AlertDialog.Builder(activity()).setTitle(title).setMessage(text)
                .setPositiveButton(confirmButtonText, listener)
                .setNegativeButton(cancelButtonText, listener)
                .setCancelable(false).show();
    }

    @Override
    public void saveQRImage(String base64, CallbackContext callbackContext) {
        callbackContext.error(NOT_AVAILABLE);
    }

    @Override
    public void isNetworkConnected(CallbackContext callbackContext) {
        try {
            reply(callbackContext, JSONManager.create(SystemUtil.GetNetype(activity()) == -1 ? Config.FAIL : Config.SUCCESS));
        } catch (JSONException e) {
            callbackContext.error(e.getMessage());
        }
    }

    @Override
    public void getDeviceIdAndClientId(CallbackContext callbackContext) {
        try {
            String deviceId = Settings.Secure.getString(activity().getContentResolver(), Settings.Secure.ANDROID_ID);
            reply(callbackContext, JSONManager.create(Config.SUCCESS).put("deviceId", deviceId).put("clientId", Config.CLIENT_ID));
        } catch (JSONException e) {
            callbackContext.error(e.getMessage());
        }
    }

    @Override
    public void launchMiniProgram(String path, CallbackContext callbackContext) {
        callbackContext.error(NOT_AVAILABLE);
    }

    @Override
    public void upVideo(CallbackContext callbackContext, String type, String email, String userId, String tag) {
        callbackContext.error(NOT_AVAILABLE);
    }

    @Override
    public void mapLocation(CallbackContext callbackContext) {
        callbackContext.error(NOT_AVAILABLE);
    }

    @Override
    public void getVersionCode(CallbackContext callbackContext) {
        try {
            reply(callbackContext, JSONManager.create(Config.SUCCESS).put("versionCode", SystemUtil.getVersionCode(activity())));
        } catch (JSONException e) {
            callbackContext.error(e.getMessage());
        }
    }

    @Override
    public void shareImages(String apiPath, String tag, String phone, String email, String userId, String onlineUrl, String token, String areaPath, String liteUrl, String shopName, List<String> imageList, CallbackContext callbackContext) {
        callbackContext.error(NOT_AVAILABLE);
    }

    @Override
    public void appExit(CallbackContext callbackContext) {
        activity().finish();
    }

    @Override
    public void showMainContent(CallbackContext callbackContext) {
        activity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        try {
            reply(callbackContext, JSONManager.create(Config.SUCCESS));
        } catch (JSONException e) {
            callbackContext.error(e.getMessage());
        }
    }

    @Override
    public void getNotifySwitch(CallbackContext callbackContext) {
        try {
            boolean enabled = NotificationManagerCompat.from(activity()).areNotificationsEnabled();
            reply(callbackContext, JSONManager.create(Config.SUCCESS).put("isOpen", enabled));
        } catch (JSONException e) {
            callbackContext.error(e.getMessage());
        }
    }

    @Override
    public void setNotifySwitch(final CallbackContext callbackContext, String jsonString) {
        new NotificationSetingDialog(activity(), new NotificationSetingDialog.ResultHandler() {
            @Override
            public void handle() {
                Intent intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                intent.putExtra(Settings.EXTRA_APP_PACKAGE, activity().getPackageName());
                activity().startActivity(intent);
                try {
                    reply(callbackContext, JSONManager.create(Config.SUCCESS));
                } catch (JSONException e) {
                    callbackContext.error(e.getMessage());
                }
            }
        });
    }

    @Override
    public void downloadImages(String apiPath, String tag, String email, String userName, String shopName, String userId, String templateId, String type, String offlineUrl, String onlineUrl, List<String> imageList, CallbackContext callbackContext) {
        callbackContext.error(NOT_AVAILABLE);
    }

    @Override
    public void loginEncrypt(String url, String object, CallbackContext callbackContext) {
        try {
            reply(callbackContext, JSONManager.create(Config.SUCCESS).put("url", url).put("encrypt", rsa(object)));
        } catch (Exception e) {
            callbackContext.error(e.getMessage());
        }
    }

    @Override
    public void getRSA(String encode, CallbackContext callbackContext) {
        try {
            reply(callbackContext, JSONManager.create(Config.SUCCESS).put("rsa", rsa(encode)));
        } catch (Exception e) {
            callbackContext.error(e.getMessage());
        }
    }

    /**
     * 用Config.PUBLIC_KEY（Base64的X.509公钥）做RSA加密，结果Base64
     */
    private static String rsa(String text) throws Exception {
        PublicKey key = KeyFactory.getInstance("RSA")
                .generatePublic(new X509EncodedKeySpec(Base64.decode(Config.PUBLIC_KEY, Base64.DEFAULT)));
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key);
        return Base64.encodeToString(cipher.doFinal(text.getBytes("UTF-8")), Base64.NO_WRAP);
    }

    @Override
    public void selectDate(final CallbackContext callbackContext) {
        SelectDateDialog dialog = new SelectDateDialog(activity());
        dialog.setmListener(new SelectDateDialog.OnSelcetDateListener() {
            @Override
            public void onSelectDate(String[] strings) {
                try {
                    reply(callbackContext, JSONManager.create(Config.SUCCESS)
                            .put("year", strings[0]).put("month", strings[1]).put("day", strings[2]));
                } catch (JSONException e) {
                    callbackContext.error(e.getMessage());
                }
            }
        });
        dialog.show();
    }

    @Override
    public void getMD5(String url, CallbackContext callbackContext) {
        try {
            StringBuilder md5 = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(url.getBytes("UTF-8"))) {
                md5.append(String.format("%02x", b));
            }
            reply(callbackContext, JSONManager.create(Config.SUCCESS).put("md5", md5.toString()));
        } catch (Exception e) {
            callbackContext.error(e.getMessage());
        }
    }

    @Override
    public void shareImagesMaterial(int items, String shopText, String userName, List<String> httpUrl, CallbackContext callbackContext) {
        callbackContext.error(NOT_AVAILABLE);
    }

    @Override
    public void downloadImagesMaterial(int items, String shopText, String userName, List<String> httpUrl, CallbackContext callbackContext) {
        callbackContext.error(NOT_AVAILABLE);
    }

    @Override
    public void copyText(String content, CallbackContext callbackContext) {
        ClipboardManager clipboard = (ClipboardManager) activity().getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("text", content));
        try {
            reply(callbackContext, JSONManager.create(Config.SUCCESS));
        } catch (JSONException e) {
            callbackContext.error(e.getMessage());
        }
    }

    @Override
    public void newWebView(String url, CallbackContext callbackContext) {
        Intent intent = new Intent(activity(), WebActivityCanBack.class);
        intent.putExtra("url", url);
        activity().startActivity(intent);
        try {
            reply(callbackContext, JSONManager.create(Config.SUCCESS));
        } catch (JSONException e) {
            callbackContext.error(e.getMessage());
        }
    }

    @Override
    public void beepTone(CallbackContext callbackContext) {
        new ToneGenerator(AudioManager.STREAM_NOTIFICATION, 100).startTone(ToneGenerator.TONE_PROP_BEEP, 200);
        try {
            reply(callbackContext, JSONManager.create(Config.SUCCESS));
        } catch (JSONException e) {
            callbackContext.error(e.getMessage());
        }
    }

    @Override
    public void generateCode(String type, CallbackContext callbackContext) {
        callbackContext.error(NOT_AVAILABLE);
    }

    @Override
    public void scan(CallbackContext callbackContext) {
        callbackContext.error(NOT_AVAILABLE);
    }

    @Override
    public void location(CallbackContext callbackContext) {
        callbackContext.error(NOT_AVAILABLE);
    }

    @Override
    public void weChatPay(String orderInfo, CallbackContext callbackContext) {
        callbackContext.error(NOT_AVAILABLE);
    }

    @Override
    public void aliPayPay(String orderInfo, CallbackContext callbackContext) {
        callbackContext.error(NOT_AVAILABLE);
    }

    @Override
    public void spitslot() {
    }

    @Override
    public void downloadImagesNoCode(ArrayList<String> localImagePaths, CallbackContext callbackContext) {
        callbackContext.error(NOT_AVAILABLE);
    }

    @Override
    public void downloadPDF(String Url, CallbackContext callbackContext) {
        callbackContext.error(NOT_AVAILABLE);
    }

    @Override
    public void openPDF(String Address, CallbackContext callbackContext) {
        callbackContext.error(NOT_AVAILABLE);
    }

    @Override
    public void onActivityResult(final int requestCode, int resultCode, final Intent intent) {
        final CallbackContext callbackContext = imageCallbackContext;
        if (requestCode == 602 || requestCode == 604) {
            if (resultCode == Activity.RESULT_OK) {
                activityResultManager.cropImage(intent);
            }
        } else if (requestCode == 601 || requestCode == 603 || requestCode == 69) {
            if (resultCode == Activity.RESULT_OK) {
                // 压缩和上传是同步的，放到线程池
                cordova.getThreadPool().execute(new Runnable() {
                    @Override
                    public void run() {
                        activityResultManager.handleCropResult(intent, callbackContext);
                    }
                });
            }
        } else if (requestCode == 106 || requestCode == 111 || requestCode == 123) {
            // 相机可不带回Intent；身份证的正反面由contentType带给handleOCRResult
            final Intent data = resultCode != Activity.RESULT_OK ? null
                    : (intent != null ? intent : new Intent()).putExtra("contentType", ocrContentType);
            cordova.getThreadPool().execute(new Runnable() {
                @Override
                public void run() {
                    // 相册选的图片存到ImageFactory.getSaveFile，识别读那里
                    if (data != null && data.getData() != null) {
                        try (InputStream in = activity().getContentResolver().openInputStream(data.getData());
                             OutputStream out = new FileOutputStream(ImageFactory.getSaveFile(activity()))) {
                            byte[] buffer = new byte[8192];
                            for (int len; (len = in.read(buffer)) != -1; ) {
                                out.write(buffer, 0, len);
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                            return;
                        }
                    }
                    if (ocrManager.checkTokenStatus()) {
                        activityResultManager.handleOCRResult(data, callbackContext, requestCode);
                    }
                }
            });
        }
    }

    @Override
    public void glShare(String userId, String Email, String Phone, String Tag, String My_us, String activityId, String codePageUrl, CallbackContext callbackContext) {
        callbackContext.error(NOT_AVAILABLE);
    }

    @Override
    public void showAdList() {
    }

    @Override
    public void showBanner() {
        ((MainActivity) activity()).showBanner();
    }

    @Override
    public void glShareHaibao(String info, CallbackContext callbackContext) {
        callbackContext.error(NOT_AVAILABLE);
    }

    @Override
    public void glShareBgHaibao(String sid, String type, String rid, String herf, String Email, CallbackContext callbackContext) {
        callbackContext.error(NOT_AVAILABLE);
    }

    @Override
    public void glSharePoster(String Head, String name, String phone, String ReferrerName, String ReferrerImg, String img, String sid, String rid, String Email, String token, String url, String bgImg, String type, String path, CallbackContext callbackContext) {
        callbackContext.error(NOT_AVAILABLE);
    }
}
