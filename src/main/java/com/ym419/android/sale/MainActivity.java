/*
 * Runs a Cordova web app as the main screen and passes native events into the page by loading
 * javascript: URLs such as broadcastMsgNum, broadcastLogout and notifyMsg. onCreate registers with
 * EventBus, loads the start page, sets up an optional banner ad and handles a launch from a
 * notification. onMessage turns the page-finished signal into a WebLoadOverEvent, which sets
 * isH5LoadingOver and runs any notification call stored in pendingNotify while the page was
 * loading. Long-pressing an image leads to saveWebImg, which downloads the image or decodes it
 * from base64. Permission prompts start in privacyOk and their results come back to
 * onRequestPermissionsResult.
 */
package com.ym419.android.sale;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.Toast;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;
import com.ym419.android.sale.db.UserDBHelper;
import com.ym419.android.sale.event.ReceiveMessage;
import com.ym419.android.sale.event.UserLoginEvent;
import com.ym419.android.sale.event.WebLoadOverEvent;
import com.ym419.android.sale.manager.Config;
import com.ym419.android.sale.manager.DBManager;
import com.ym419.android.sale.manager.JSONManager;
import com.ym419.android.sale.manager.MessageManager;
import com.ym419.android.sale.manager.NotiManager;
import com.ym419.android.sale.manager.UpdateManager;
import com.ym419.android.sale.ui.view.FirstQuanXingDialog;
import com.ym419.android.sale.ui.view.dialog.LoadingDialog;
import com.ym419.android.sale.util.Base64Utils;
import com.ym419.android.sale.util.DisplayUtil;
import com.ym419.android.sale.util.DownLoadImage;
import com.ym419.android.sale.util.ImageFactory;
import com.ym419.android.sale.util.JsonUtil;
import com.ym419.android.sale.util.SPUtil;
import com.ym419.android.sale.util.ScreenUtils;
import com.ym419.android.sale.util.SystemUtil;
import com.ym419.android.sale.util.ToastUtil;
import com.ym419.android.sale.util.csjad.TTAdManagerHolder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.cordova.CordovaActivity;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Other classes can reach the live activity through the static instance field, which is set in
 * onCreate and set back to null in onDestroy.
 */
public class MainActivity extends CordovaActivity {

    /**
     * Static, so one callback is shared by every instance; it is called only for permission
     * results with request code 887.
     */
    static PermiSonin permiSonin;
    private boolean flag = true;

    /**
     * Assigned the same fixed value on every onCreate and public static, so other classes can read
     * it without an activity reference.
     */
    public static String type;
    public static boolean isWelReady;
    /**
     * Becomes true when a WebLoadOverEvent arrives and is never reset in this class; until then
     * notification() stores its call instead of making it.
     */
    private boolean isH5LoadingOver = false;
    /**
     * Created on the first showLoading call and reused after that.
     */
    LoadingDialog loadingDialog;
    public static MainActivity instance;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        ScreenUtils.statusBarColor(this);
        type = "prod-ym419";
        Bundle extras = getIntent().getExtras();
        // The task is moved to the back when this extra is true, but the rest of onCreate still
        // runs, so the page still loads.
        if (extras != null && extras.getBoolean("cdvStartInBackground", false)) {
            moveTaskToBack(true);
        }
        // Registration has to come before loadUrl, because the page-finished signal reaches this
        // activity only as an EventBus event.
        EventBus.getDefault().register(this);

        // The observer registered here only logs the setting's value.
        ScreenUtils.registerNavigationBarObserver(this,mNavigationStatusObserver);

        loadUrl(launchUrl);
        initTTSDKConfig();
        // 长按网页中的图片时交给onMessage("savePicture")保存
        appView.getView().setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                WebView.HitTestResult result = ((WebView) v).getHitTestResult();
                if (result != null && (result.getType() == WebView.HitTestResult.IMAGE_TYPE
                        || result.getType() == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE)) {
                    appView.getPluginManager().postMessage("savePicture", result.getExtra());
                    // Returning true consumes the long press for image hits; any other hit type
                    // returns false and the web view handles it as usual.
                    return true;
                }
                return false;
            }
        });

        // The page is usually still loading at this point, so a notification launch here normally
        // ends up in pendingNotify.
        checkIntent(getIntent());
    }



    /**
     * Renders the stored ad at most once for each activity. If no ad has loaded yet, it does
     * nothing and leaves isShowedBanner false, so a later call can try again.
     */
    public void showBanner() {

        if (isShowedBanner) {
            return;
        }
        if (mTTAd != null) {
            TTAdManagerHolder.get().requestPermissionIfNecessary(this);
            mTTAd.render();
            isShowedBanner = true;
        }
    }

    /**
     * 表示adRootView是否已经展示过
     */
    private boolean isShowedBanner = false;
    private boolean mHasShowDownloadActive = false;
    /**
     * 加载express广告的Container
     */
    private ViewGroup adRootView;
    /**
     * Created only when TTAdManagerHolder.sStart is true; otherwise it stays null and no ad is
     * ever requested.
     */
    private TTAdNative mTTAdNative;
    /**
     * Holds the one ad kept from the latest successful load; an older ad is destroyed before it is
     * replaced.
     */
    private TTNativeExpressAd mTTAd;

    private void initTTSDKConfig(){
        // When sStart is false, adRootView and mTTAd stay null, so showBanner returns without
        // rendering anything.
        if (TTAdManagerHolder.sStart) {
            adRootView =  (ViewGroup) LayoutInflater.from(this).inflate(R.layout.view_ad_banner,null);
            // The container goes into the activity's root layout before the request, so the render
            // callback has somewhere to put the ad view.
            rootView.addView(adRootView);
            mTTAdNative = TTAdManagerHolder.get().createAdNative(this);
            // Asks for a banner of 300 x 75 dp at the banner position id.
            loadExpressAd(TTAdManagerHolder.POSITION_BANNER,300,75);
        }
    }
    /**
     * 加载express广告
     */
    private void loadExpressAd(String codeId,int expressViewWidth,int expressViewHeight) {

        // Empties the container so that no view from an earlier load stays on screen while the new
        // request is pending.
        adRootView.removeAllViews();
        //AdSlot对象，用于配置广告相关的参数
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(codeId)
                .setAdCount(3)
                .setExpressViewAcceptedSize(expressViewWidth, expressViewHeight)//期望个性化模板广告view的size,单位dp
                .build();
        // Loading only stores the ad. Rendering waits for showBanner, and the rendered view is
        // attached in onRenderSuccess.
        mTTAdNative.loadBannerExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String message) {
                Log.d("ttt", "load error : " + code + ", " + message);
                adRootView.removeAllViews();
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                // A null or empty result keeps whatever ad was stored before.
                if (ads == null || ads.size() == 0) {
                    return;
                }
                if (mTTAd != null) {
                    mTTAd.destroy();
                }
                //取第一条广告数据
                mTTAd = ads.get(0);
                // 30*1000 = 30000 ms, so the banner slides every 30 seconds.
                mTTAd.setSlideIntervalTime(30*1000);
                bindAdListener(mTTAd);
            }
        });
    }

    /**
     * 绑定广告事件
     * @param ad
     */
    private void bindAdListener(TTNativeExpressAd ad) {
        ad.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
            @Override
            public void onAdClicked(View view, int type) {
            }

            @Override
            public void onAdShow(View view, int type) {

            }

            @Override
            public void onRenderFail(View view, String msg, int code) {
                Log.e("ttt","render fail:");
            }

            @Override
            public void onRenderSuccess(View view, float width, float height) {
                //返回view的宽高 单位 dp
                Log.e("ttt","onRenderSuccess");
                // Replaces whatever the container held with the newly rendered ad view.
                adRootView.removeAllViews();
                adRootView.addView(view);
            }
        });
        bindDislike(ad);
    }

    /**
     * 设置广告的不喜欢原因
     * @param ad
     */
    private void bindDislike(TTNativeExpressAd ad) {
        // Opening the dislike dialog and choosing a reason both empty the container and detach it
        // from rootView. Nothing in this class adds it back, and isShowedBanner stays true.
        ad.setDislikeCallback(this, new TTAdDislike.DislikeInteractionCallback() {
            @Override
            public void onShow() {
                adRootView.removeAllViews();
                rootView.removeView(adRootView);
            }

            @Override
            public void onSelected(int position, String value, boolean enforce) {
                adRootView.removeAllViews();
                rootView.removeView(adRootView);
            }

            @Override
            public void onCancel() {
            }
        });
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // Runs on every resume, including the first one after onCreate and each return from
        // another app.
        update();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * 检查版本更新
     */
    private void update() {
        UpdateManager.checkUpdate(cordovaInterface);
    }

    /**
     * 接收消息
     *
     * @param entity
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ReceiveMessage entity) {
        // Turns the event into JSON with Gson and reads a message list from DBManager for the
        // table that matches the event type. It then sends the page the event as data, together
        // with the first entry of that list as item.
        try {
            Gson gson = new Gson();
            //通知
            JSONObject message = new JSONObject(gson.toJson(entity));
            List list = DBManager.getMessageList(UserDBHelper.class, UserDBHelper.getTableName(entity.getType()), 1, 10, MessageManager.getCallbackClass(entity.getType()));
            JSONObject all = JSONManager.create(Config.SUCCESS)
                    .put("list", new JSONArray(gson.toJson(list))).getJson();
            // The object named all is built only for this log line and is never sent to the page.
            Log.i(getClass().getName(), "JPush-->" + JsonUtil.getPrettyJson(all));
            //列表
            JSONObject item = new JSONObject(gson.toJson(list.get(0)));
            JSONObject msg = JSONManager.create(Config.SUCCESS)
                    .setData(message)
                    .put("item", item)
                    .getJson();
            Log.i(getClass().getName(), "JPush-->receive message:" + JsonUtil.getPrettyJson(msg));
            loadUrl("javascript:broadcastMsgNum(" + msg.toString() + ")");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 其它地方强制退出登录
     *
     * @param event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(UserLoginEvent event) {
        // Wraps the event's token in a success object and hands it to the page's broadcastLogout
        // function.
        try {
            JSONObject data = JSONManager.create(Config.SUCCESS)
                    .put("token", event.getToken()).getJson();
            loadUrl("javascript:broadcastLogout(" + data.toString() + ")");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A notification tap that arrives while the activity already exists comes through here
        // instead of onCreate.
        checkIntent(intent);
    }

    /**
     * 检查是否从通知栏启动
     *
     * @param intent
     */
    private void checkIntent(Intent intent) {
        // Only intents whose action equals NotiManager.ACTION count; the type extra is passed on
        // as it is.
        if (intent != null && NotiManager.ACTION.equals(intent.getAction())) {
            notification(intent.getStringExtra("type"));
        }
    }

    /**
     * 通知
     *
     * @param type
     */
    private void notification(final String type) {
        try {
            final JSONObject json = JSONManager.create(Config.SUCCESS)
                    .put("type", type).getJson();
            Log.e("jsonjsonjsonjson", json.toString());
            // Once the page has loaded, the call goes straight to the page and any stored deferred
            // call is dropped.
            if (isH5LoadingOver) {
                loadUrl("javascript:notifyMsg(" + json + ")");
                pendingNotify = null;
            } else {
                // Until the page has finished loading, the call is held in pendingNotify instead
                // of being made. Each call overwrites it, so only the most recent notification type is kept.
                pendingNotify = new Runnable() {
                    @Override
                    public void run() {
                        loadUrl("javascript:notifyMsg(" + json + ")");

                        pendingNotify = null;
                    }
                };
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Holds the deferred notifyMsg call; it is cleared after it runs or when a direct call
     * replaces it.
     */
    private Runnable pendingNotify;
    /**
     * Created together with the activity on the main thread, so runnables posted to it run on the
     * UI thread after the current event finishes.
     */
    private Handler handler = new Handler();

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the temporary image file named by ImageFactory.imgFilename, if it exists, when
        // the activity is destroyed.
        File file = new File(ImageFactory.imgFilename);
        if (file.exists()) {
            file.delete();
        }
        // Paired with the registration in onCreate, so no EventBus event reaches an activity that
        // has been destroyed.
        EventBus.getDefault().unregister(this);
        instance = null;
    }

    @Override
    public Object onMessage(String id, Object data) {
        // The parent gets every id first. Only the two ids below get extra handling, and this
        // method returns null whatever the parent returned.
        super.onMessage(id, data);
        if ("onPageFinished".equals(id)) {
            // Sent through EventBus, so any subscriber, this activity included, learns that the
            // page has finished loading.
            EventBus.getDefault().post(new WebLoadOverEvent());
        } else if ("savePicture".equals(id)) {
            saveWebImg(data);
        }
        return null;
    }

    /**
     * 保存webview中图片
     *
     * @param data
     */
    private void saveWebImg(final Object data) {
        // Shows a confirm dialog for the long-pressed image; data is the image URL taken from the
        // hit test.
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        final View view = LayoutInflater.from(this).inflate(R.layout.dialog_save_web_img, null);
        WindowManager.LayoutParams attrs = dialog.getWindow().getAttributes();
        attrs.width = getWindowManager().getDefaultDisplay().getWidth();
        dialog.show();
        dialog.setContentView(view);
        // Sets the width to the screen width minus 40 dp, overriding the attrs width set earlier.
        // For example, a 1080 px screen where 40 dp is 120 px gives 960 px; the height wraps the
        // content.
        dialog.getWindow().setLayout(ScreenUtils.getScreenWidth(this) - DisplayUtil.dip2px(this, 40), ViewGroup.LayoutParams.WRAP_CONTENT);
        final Button btConfirm = view.findViewById(R.id.btConfirm);
        final Button btCancel = view.findViewById(R.id.btCancel);

        btConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Downloading and decoding run on a new thread; the success toast comes back to
                // the UI thread through view.postDelayed.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        dialog.dismiss();
                        // Only URLs beginning with "http:" or "https:" are downloaded. Any other
                        // prefix except "data:" saves nothing.
                        if (data.toString().startsWith("http:") || data.toString().startsWith("https:")) {
                            String path = DownLoadImage.download(MainActivity.this, data.toString(), true);
                            // An empty path means no file was saved, so no toast is shown.
                            if (!TextUtils.isEmpty(path)) {
                                // The toast appears 1500 ms after the download returns.
                                view.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        ToastUtil.show(MainActivity.this, "保存成功！", Toast.LENGTH_LONG);
                                    }
                                }, 1500);
                            }
                        } else if (data.toString().startsWith("data:")) {
                            // Splits at "base64," and decodes the part after it; for example,
                            // data:image/png;base64,AAAA yields AAAA.
                            String[] arr = data.toString().split("base64,");
                            Bitmap bitmap = Base64Utils.base64ToBitmap(arr[1]);
                            ImageFactory.saveImageToGallery(MainActivity.this, bitmap, MainActivity.this);
                        }
                    }
                }).start();
            }
        });
        btCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Repeated calls reuse the same dialog instead of creating new ones.
     */
    public void showLoading() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
        }
        loadingDialog.show();
    }

    /**
     * Safe to call before any showLoading, because the dialog may still be null.
     */
    public void dismissLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Static setter; the callback it sets is reused for every later result with code 887 until it
     * is replaced.
     */
    public static void setPermiSonin(PermiSonin permiSonin) {
        MainActivity.permiSonin = permiSonin;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Hands the result on to a Cordova plug-in that asked for it.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Log.e("权限申请码====", requestCode + "   ");
        // Goes through each permission with its matching result, so two denied known permissions
        // give two toasts.
        for (int i = 0; i < permissions.length; i++) {
            Log.e("权限申请====", permissions[i]);
            // Each denied permission of the four known ones gets its own toast.
            if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permissions[i]) && grantResults[i] == PackageManager.PERMISSION_DENIED) {
                ToastUtil.showLong(this, "储存权限已被禁止");
            } else if (Manifest.permission.CAMERA.equals(permissions[i]) && grantResults[i] == PackageManager.PERMISSION_DENIED) {
                ToastUtil.showLong(this, "相机权限已被禁止");
            } else if (Manifest.permission.ACCESS_FINE_LOCATION.equals(permissions[i]) && grantResults[i] == PackageManager.PERMISSION_DENIED) {
                ToastUtil.showLong(this, "定位权限已被禁止");
            } else if (Manifest.permission.READ_EXTERNAL_STORAGE.equals(permissions[i]) && grantResults[i] == PackageManager.PERMISSION_DENIED) {
                ToastUtil.showLong(this, "读取权限已被禁止");
            }
        }
        // Counts as all granted only if at least one result came back and none was denied; an
        // empty array, as when a request is interrupted, counts as not granted.
        boolean isPermissionGranted = true;
        if (grantResults.length == 0) isPermissionGranted = false;
        for (int ret : grantResults) {
            if (ret == PackageManager.PERMISSION_DENIED) isPermissionGranted = false;
        }

        // Only request code 887 reaches permiSonin. privacyOk asks with code 100, so its result
        // triggers only the toasts and the version check.
        if (887 == requestCode) {
            if (permiSonin != null) {
                permiSonin.onpermisinon(isPermissionGranted);
            }
        }

        // Runs after every permission result. If a stored version code exists and differs from the
        // current one, for example stored "5" and current "6", FIRST_RUN is set back to TRUE; an
        // empty stored value leaves it as it is.
        String storedVersionCode = (String) SPUtil.get(getApplicationContext(), Config.APP_VERSIONCODE, "");
        String currentVersionCode = SystemUtil.getVersionCode(this);//获取当前apk的版本code
        if (!"".equals(storedVersionCode) && !currentVersionCode.equals(storedVersionCode)) {//获取之前储存的版本号
            SPUtil.put(this, Config.FIRST_RUN, Config.TRUE);
        }

    }

    /**
     * Callback with one method, which receives whether every permission in the last request with
     * code 887 was granted.
     */
    public static abstract class PermiSonin {
        /**
         * @param isallpermi 是否允许全部权限
         */
        public abstract void onpermisinon(boolean isallpermi);
    }

    /**
     * On Android 6.0 and later, collects whichever of camera, fine location, write storage and
     * read storage are not yet granted, and shows FirstQuanXingDialog if there are any. Confirming
     * requests exactly those permissions with code 100, and cancelling finishes the activity. On
     * older versions, or when all four are granted, nothing happens.
     */
    public void privacyOk()
    {
        final List<String> permissionsList = new ArrayList<>();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int cameraPermission = checkSelfPermission(Manifest.permission.CAMERA);
            int locationPermission = checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION);
            int writeStoragePermission = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            int readStoragePermission = checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE);


            if (cameraPermission != PackageManager.PERMISSION_GRANTED) {
                permissionsList.add(Manifest.permission.CAMERA);
            }
            if (locationPermission != PackageManager.PERMISSION_GRANTED) {
                permissionsList.add(Manifest.permission.ACCESS_FINE_LOCATION);
            }
            if (writeStoragePermission != PackageManager.PERMISSION_GRANTED) {
                permissionsList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
            if (readStoragePermission != PackageManager.PERMISSION_GRANTED) {
                permissionsList.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            }


            if (permissionsList.size() > 0) {
                FirstQuanXingDialog firstDialog = new FirstQuanXingDialog(this, new FirstQuanXingDialog.ResultOnclick() {
                    @Override
                    public void onclick(boolean isqueding) {
                        if (isqueding) {//确定
                            requestPermissions(permissionsList.toArray(new String[permissionsList.size()]), 100);
                        } else {//取消
                            finish();
                        }

                    }

                    @Override
                    public void onclickurl(String url) {

                    }
                });
                firstDialog.show();
            }


        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(WebLoadOverEvent event) {
        // The flag is set before the deferred call runs, so a notification that arrives afterwards
        // is sent directly.
        isH5LoadingOver = true;
        if (pendingNotify != null) {
            // Posted rather than run here; the runnable clears pendingNotify itself after calling
            // the page.
            handler.post(pendingNotify);
        }
    }

    /**
     * Reads navigationbar_is_min from System settings below Android 5.0 and from Global settings
     * from 5.0 on, using 0 when the key is missing, and only logs the value.
     */
    private ContentObserver mNavigationStatusObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            int navigationBarIsMin = 0;
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {//4.4
                navigationBarIsMin = Settings.System.getInt(getContentResolver(),
                        "navigationbar_is_min", 0);
            } else {//5.0
                navigationBarIsMin = Settings.Global.getInt(getContentResolver(),
                        "navigationbar_is_min", 0);
            }
            Log.e(TAG, "onChange: "+navigationBarIsMin );
        }
    };
}
