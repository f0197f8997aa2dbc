/*
 * Checks a server for a newer build of the app, then downloads, verifies and launches the
 * installer for the apk. checkUpdate fetches the update JSON on the Cordova thread pool, and judge
 * compares version codes on the UI thread to pick a forced or optional prompt in showUpdate.
 * Confirming either installs an already verified apk or starts loadApk, whose worker thread
 * resumes a temp file with an HTTP Range request and reports progress to a main-looper Handler
 * that drives ProgressDialog. The static flags keepDownloading and isLoading are shared between
 * that thread and the dialog's back-key cancel prompt; when the download ends for any reason the
 * update prompt is shown again.
 */
package com.ym419.android.sale.manager;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.RequiresApi;
import androidx.core.content.FileProvider;

import com.google.gson.Gson;
import com.ym419.android.sale.GLApplication;
import com.ym419.android.sale.MainActivity;
import com.ym419.android.sale.R;
import com.ym419.android.sale.common.Constants;
import com.ym419.android.sale.entity.UpdateEntity;
import com.ym419.android.sale.util.FileUtils;
import com.ym419.android.sale.util.SPUtil;
import com.ym419.android.sale.util.SystemUtil;
import com.ym419.android.sale.util.TextUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.apache.cordova.CordovaInterface;

public class UpdateManager {
    /**
     * Set true when a download thread starts and false only by the "yes" button of the cancel
     * prompt; the copy loop checks it before every read, so cancelling stops at the next 1024-byte
     * chunk.
     */
    private static boolean keepDownloading = false;//下载标志位
    /**
     * True only between receiving the HTTP response code and the end of the download, so a back
     * press while still connecting does not offer the cancel prompt.
     */
    private static boolean isLoading = false;

    /**
     * 获取apk最终路径
     */
    private static File getApkPath(Context context, String apkName) {
        // Final name of a verified apk, e.g. version 25 gives glsh_25.apk, kept next to the temp
        // file from getTempApkPath so renameTo stays inside one directory.
        String fileName = "glsh_" + apkName + ".apk";
        // The file name is appended directly to the download directory, with no separator added
        // here.
        String tempFilePath = FileUtils.getInnerDownloadPath(context) + fileName;
        File tempFile = new File(tempFilePath);
        if (!tempFile.getParentFile().exists()) {
            tempFile.getParentFile().mkdirs();
        }
        return new File(tempFilePath);
    }

    /**
     * 获取apk临时路径
     */
    private static File getTempApkPath(Context context, String tempApkName) {
        // Uses the name exactly as given; loadApk passes glsh_<version>.wcl.tmp, so a later
        // attempt for the same version finds the same partial file and can resume it.
        String tempFilePath = FileUtils.getInnerDownloadPath(context) + tempApkName;
        File tempFile = new File(tempFilePath);
        if (!tempFile.getParentFile().exists()) {
            tempFile.getParentFile().mkdirs();
        }
        return new File(tempFilePath);
    }

    /**
     * 通知handler进度条发生改变
     */
    public static void send(Handler handler, final int total, final int current) {
        // what=2 is the progress code in loadApk's Handler, which passes arg1 and arg2 to
        // ProgressDialog.setProgress(current, total).
        Message message = handler.obtainMessage();
        message.what = 2;
        message.arg1 = current;
        message.arg2 = total;
        handler.sendMessage(message);
    }

    /**
     * 打开apk
     */
    private static void openApk(File toInstall) {
        //调用系统隐式意图安装apk
        Intent in = new Intent();//创建Intent对象
        // The activity is started from the application context, which needs
        // FLAG_ACTIVITY_NEW_TASK.
        in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);//为intent添加一个flag
        in.setAction(Intent.ACTION_VIEW);//从一个意图给一个操作
        Uri data;//创建一个Uri
        //7.0适配
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            data = FileProvider.getUriForFile(GLApplication.getInstance(), "com.ym419.android.sale.provider", toInstall);
        } else {
            data = Uri.fromFile(toInstall);//将路径转换成uri类型
        }
        in.setDataAndType(data, "application/vnd.android.package-archive");//安装的url和类型

        GLApplication.getInstance().startActivity(in);//启动这个意图
    }

    /**
     * 打开apk
     */
    private static void openApk(final Activity activity, final File toInstall, final boolean isForce) {
        Log.i("ttt", "启动权限申请.....");
        // Called from the download worker thread, so the intent is built and started on the UI
        // thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                //调用系统隐式意图安装apk
                Intent install = new Intent(Intent.ACTION_VIEW);
                install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                //7.0适配
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    Uri contentUri = FileProvider.getUriForFile(activity, "com.ym419.android.sale.provider", toInstall);
                    // Lets the package installer read the content Uri, which it would otherwise be
                    // denied.
                    install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    install.setDataAndType(contentUri, "application/vnd.android.package-archive");

                    //8.0判断是否有安装权限
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        // When the app may not install packages, the unknown-sources settings
                        // screen is started first and the install intent is still started right
                        // after it.
                        if (!activity.getPackageManager().canRequestPackageInstalls()) {
                            startInstallPermissionSettingActivity(activity);
                        }
                    }
                } else {
                    install.setDataAndType(Uri.fromFile(toInstall), "application/vnd.android.package-archive");
                }
                GLApplication.getInstance().startActivity(install);//启动这个意图

                // Stores the forced flag and Config.TRUE under Config.FIRST_RUN in SPUtil after
                // the installer has been launched.
                SPUtil.put(GLApplication.getInstance(), Config.IS_FORCE, isForce);
                SPUtil.put(GLApplication.getInstance(), Config.FIRST_RUN, Config.TRUE);
            }


        });

    }

    /**
     * 开启安装权限界面
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    private static void startInstallPermissionSettingActivity(final Context context) {
        //注意这个是8.0新API
        Uri packageURI = Uri.parse("package:" + context.getPackageName());
        // The package: Uri opens the unknown-sources switch for this app rather than the general
        // list.
        Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * 弹窗提示版本更新
     */
    private static void showUpdate(final Activity activity, final UpdateEntity updateEntity, final boolean isForce) {
        // When MainActivity.instance is null the method returns without showing any prompt.
        if (MainActivity.instance == null) {
            return;
        }
        final Dialog dialog = new Dialog(activity, R.style.dialog_custom);
        dialog.setContentView(R.layout.apk_update_layout);
        dialog.show();
        // Together with the key listener below, the dialog cannot be closed by a touch outside or
        // by the back key; only the buttons close it.
        dialog.setCancelable(false);

        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // The first back press is consumed; repeat events return false and fall to default
                // handling, which the non-cancelable dialog ignores.
                if (keyCode == KeyEvent.KEYCODE_BACK
                        && event.getRepeatCount() == 0) {
                    return true;
                } else {
                    return false; // 默认返回 false
                }
            }
        });
        Window window = dialog.getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        //position
        layoutParams.gravity = Gravity.CENTER;
        layoutParams.y = -50;

        window.setAttributes(layoutParams);

        TextView tv_cancel = dialog.findViewById(R.id.updae_cancel);
        TextView tv_yes = dialog.findViewById(R.id.update_confirm);
        TextView tv_detail = dialog.findViewById(R.id.update_detail);
        // A forced update hides cancel, so the only way out of the dialog is confirming.
        tv_cancel.setVisibility(isForce ? View.GONE : View.VISIBLE);
        tv_detail.setText(updateEntity.getDescription());
        View.OnClickListener onClickListener = new View.OnClickListener() {
            // Swaps the update dialog for a confirmation dialog; its "no" button re-shows the same
            // update dialog instead of building a new one.
            void show() {
                dialog.dismiss();
                final Dialog noticeDialog = new Dialog(activity, R.style.dialog_custom);
                noticeDialog.setContentView(R.layout.notice_dialog_layout);
                noticeDialog.show();
                noticeDialog.setCancelable(false);
                noticeDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        if (keyCode == KeyEvent.KEYCODE_BACK
                                && event.getRepeatCount() == 0) {
                            return true;
                        } else {
                            return false; // 默认返回 false
                        }
                    }
                });

                Window noticeWindow = noticeDialog.getWindow();
                WindowManager.LayoutParams noticeLayoutParams = noticeWindow.getAttributes();
                noticeLayoutParams.gravity = Gravity.CENTER;
                noticeLayoutParams.y = -50;
                noticeWindow.setAttributes(noticeLayoutParams);
                View.OnClickListener noticeClickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        switch (v.getId()) {
                            case R.id.yes://确定使用无线网络
                                // "Yes" starts the download with the update dialog already
                                // dismissed.
                                loadApk(activity, updateEntity, isForce);
                                break;
                            case R.id.no:
                                dialog.show();
                                break;
                        }
                        noticeDialog.dismiss();
                    }
                };
                noticeDialog.findViewById(R.id.yes).setOnClickListener(noticeClickListener);
                noticeDialog.findViewById(R.id.no).setOnClickListener(noticeClickListener);
            }

            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.update_confirm:
                        // checkPermission requests missing storage permissions and returns false,
                        // so after granting them the user must tap confirm again.
                        if (checkPermission(activity)) {
                            File apkPath = getApkPath(activity, updateEntity.getLastVersion() + "");
                            // An apk already renamed after a matching MD5 is installed straight
                            // away, with no download.
                            if (apkPath.exists() && updateEntity.getMd5().equalsIgnoreCase(FileUtils.getApkFileMD5(apkPath))) {
                                openApk(activity, apkPath, isForce);
                            } else {
                                // -1 only shows a toast and keeps the dialog open; type 1
                                // downloads at once; any other type first asks via show().
                                int netWorkType = SystemUtil.GetNetype(GLApplication.getInstance());
                                if (netWorkType == -1) {
                                    Toast.makeText(activity, "网络未链接", Toast.LENGTH_SHORT).show();
                                } else if (netWorkType == 1) {
                                    dialog.dismiss();
                                    loadApk(activity, updateEntity, isForce);
                                } else {
                                    show();
                                }
                            }
                        }
                        break;
                    case R.id.updae_cancel:
                        dialog.dismiss();
                        break;
                }

            }
        };
        tv_cancel.setOnClickListener(onClickListener);
        tv_yes.setOnClickListener(onClickListener);
    }

    /**
     * 从服务端获取更新数据
     */
    private static String readFromServer(Activity activity) throws IOException {
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder()
                .url(Constants.getAPK_UPDATE_URL(activity))
                .build();
        // A blocking call, so it must run off the main thread, as checkUpdate arranges.
        Response response = client.newCall(request).execute();
        if (response.isSuccessful()) {
            return response.body().string();
        }
        // A non-success response is closed and turned into an IOException, which checkUpdate
        // catches, so no prompt is shown.
        response.close();
        throw new IOException("Unexpected code " + response);
    }

    /**
     * 检测更新
     */
    public static void checkUpdate(final CordovaInterface cordova) {
        // Network and JSON parsing run on Cordova's thread pool; only judge moves work to the UI
        // thread.
        cordova.getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                UpdateEntity updateEntity = null;
                String json = null;
                try {
                    json = readFromServer(cordova.getActivity());
                    Log.i(UpdateManager.class.getName(), "wust-->" + json);
                    updateEntity = new Gson().fromJson(json, UpdateEntity.class);
                    // Any failure in fetching or parsing is printed and dropped, so the user sees
                    // nothing.
                    judge(cordova.getActivity(), updateEntity);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 判断是否需要更新
     */
    private static void judge(final Activity activity, final UpdateEntity updateEntity) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                int currentVersionCode = Integer.parseInt(SystemUtil.getVersionCode(GLApplication.getInstance()));
                Log.i(UpdateManager.class.getName(), "wust-->currentVersionCode=" + currentVersionCode + " entity.getForceVersion()==" + updateEntity.getForceVersion());

                // The forced threshold is checked first, e.g. installed 10, forceVersion 12 gives
                // a forced prompt; forceVersion 8 and lastVersion 11 give an optional prompt;
                // lastVersion 10 gives none.
                if (currentVersionCode < updateEntity.getForceVersion()) {
                    showUpdate(activity, updateEntity, true);
                } else if (currentVersionCode < updateEntity.getLastVersion()) {
                    showUpdate(activity, updateEntity, false);
                }
            }
        });
    }

    /**
     * 判断权限是否存在
     */
    static boolean checkPermission(Activity activity) {
        List<String> permissionList = new ArrayList<>();
        // Below Android 6.0 permissions are granted at install time, so the method returns true
        // there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (activity.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                permissionList.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            }
            if (activity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                permissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
            if (permissionList.size() > 0) {
                // Request code 100; the method returns false at once and does not wait for the
                // user's answer.
                activity.requestPermissions(permissionList.toArray(new String[permissionList.size()]), 100);
                return false;
            }
        }
        return true;
    }

    /**
     * 弹窗显示下载更新apk内容
     */
    private static void loadApk(final Activity activity, final UpdateEntity updateEntity, final boolean isForce) {
        // Runs on the main looper so the worker thread can drive the dialog: 1 creates and shows
        // it, 2 updates progress, 3 dismisses it.
        final Handler handler = new Handler(activity.getMainLooper()) {
            // Stays null until message 1 is handled; progress messages that arrive before it are
            // ignored.
            ProgressDialog dialog;

            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:
                        if (dialog == null) {
                            dialog = new ProgressDialog(activity, R.style.dialog_custom);
                        }
                        break;
                    case 2:
                        if (dialog != null) {
                            dialog.setProgress(msg.arg1, msg.arg2);
                        }
                        break;
                    case 3:
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                    default:
                        break;
                }
            }
        };
        // Download and MD5 hashing run on a plain thread; all UI work goes through the handler or
        // runOnUiThread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String message = null;
                Log.i("ttt2", "线程启动----------------------");
                // Resets both flags in case an earlier download was cancelled or failed and left
                // them changed.
                keepDownloading = true;
                isLoading = false;
                handler.sendEmptyMessage(1);
                File tempApkFile = getTempApkPath(activity, "glsh_" + updateEntity.getLastVersion() + ".wcl.tmp");
                HttpURLConnection con = null;
                FileOutputStream fos = null;
                try {

                    int downloadedLength = 0;
                    // A leftover temp file from an interrupted attempt sets the resume offset,
                    // e.g. 300000 bytes gives the header bytes=300000-.
                    if (tempApkFile.exists()) {
                        downloadedLength = (int) tempApkFile.length();
                    }
                    String downloadUrl = updateEntity.getDownloadUrl();
                    URL url = new URL(downloadUrl);
                    Log.i(UpdateManager.class.getName(), "wust-->DownloadUrl=" + downloadUrl);
                    con = (HttpURLConnection) url.openConnection();
                    con.setRequestMethod("GET");
                    con.setConnectTimeout(20000);
                    con.setReadTimeout(20000);

                    con.setRequestProperty("Range", "bytes=" + downloadedLength + "-");

                    int code = con.getResponseCode();
                    Log.i(UpdateManager.class.getName(), "wust-->responseCode=" + code);
                    isLoading = true;

                    // 206 means the server honoured the Range header and sends only the rest of
                    // the file.
                    if (code == HttpURLConnection.HTTP_OK || code == HttpURLConnection.HTTP_PARTIAL) {//200 全部下载
                        if (code == HttpURLConnection.HTTP_OK) {
                            // 服务器返回完整文件，已下载部分作废
                            downloadedLength = 0;
                        }
                        Log.i(UpdateManager.class.getName(), "wust-->response:" + con.getContent());
                        InputStream is = con.getInputStream();
                        long lastTime = 0;
                        // Total size for the progress bar is bytes already on disk plus what this
                        // response sends, e.g. 300000 + 700000 = 1000000 for a 206.
                        int length = downloadedLength + con.getContentLength(); // 应下载文件总长
                        // Appends only for 206; a 200 reply overwrites the temp file, matching the
                        // offset reset above.
                        fos = new FileOutputStream(tempApkFile, code == HttpURLConnection.HTTP_PARTIAL);
                        byte[] bs = new byte[1024];
                        int len = -1;
                        // keepDownloading turns false when the user confirms cancelling in the notice dialog.
                        while (keepDownloading && (len = is.read(bs)) != -1) {
                            downloadedLength += len;
                            fos.write(bs, 0, len);
                            // Progress is sent at most every 500 ms; lastTime starts at 0, so the
                            // first chunk reports at once.
                            if (System.currentTimeMillis() - lastTime > 500) {
                                send(handler, length, downloadedLength);
                                lastTime = System.currentTimeMillis();
                                Log.i("ttt", "下载中---" + downloadedLength + "/" + length);
                            }
                        }
                        // The stream is closed before hashing so the MD5 below reads every byte
                        // written.
                        fos.close();
                        is.close();
                        con.disconnect();
                        if (!keepDownloading) {
                            // Cancelled: the part already written stays for the next ranged request.
                            return;
                        }
                        Log.i("ttt", "下载完成？");
                        // On a match the temp file becomes glsh_<version>.apk, which lets a later
                        // confirm in showUpdate install it without downloading.
                        if (updateEntity.getMd5().equalsIgnoreCase(FileUtils.getApkFileMD5(tempApkFile))) {
                            File apkFile = getApkPath(activity, updateEntity.getLastVersion() + "");
                            tempApkFile.renameTo(apkFile);
                            openApk(activity, apkFile, isForce);
                        } else {
                            Log.i("ttt", "wust-->MD5校验失败");
                            // A mismatched file is deleted so the next attempt starts from byte 0
                            // instead of resuming corrupt data, and the download URL is passed to
                            // FileUtils.webDownload.
                            tempApkFile.delete();
                            message = "下载失败，切换游览器下载";
                            FileUtils.webDownload(activity, updateEntity.getDownloadUrl());
                        }
                    } else if (updateEntity.getMd5().equalsIgnoreCase(FileUtils.getApkFileMD5(tempApkFile))) {
                        //下载完成
                        File apkFile = getApkPath(activity, updateEntity.getLastVersion() + "");
                        tempApkFile.renameTo(apkFile);
                        openApk(activity, apkFile, isForce);
                    } else {
                        Log.i("ttt", "wust-->找不到资源或服务器异常");
                        tempApkFile.delete();
                        message = "下载失败，切换游览器下载";
                        FileUtils.webDownload(activity, updateEntity.getDownloadUrl());
                    }
                } catch (Exception e) {
                    Log.i("ttt", "下载出错了，做兼容" + e.getMessage());
                    // Any exception discards the partial file as well, so the next attempt cannot
                    // resume from it.
                    tempApkFile.delete();
                    message = "下载失败，切换游览器下载";
                    FileUtils.webDownload(activity, updateEntity.getDownloadUrl());
                } finally {
                    // The finally block also runs after the cancel return, so a cancelled, failed
                    // or finished download always ends by closing the progress dialog and showing
                    // the update prompt again.
                    isLoading = false;
                    if (con != null) {
                        con.disconnect();
                    }
                    if (fos != null) {
                        try {
                            fos.close();
                        } catch (IOException ignored) {
                        }
                    }
                    // Copied into a final local so the UI runnable can read it; it stays null
                    // after a successful or cancelled download, so no toast appears.
                    final String err = message;
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            handler.sendEmptyMessage(3);
                            showUpdate(activity, updateEntity, isForce);//返回升级提示
                            if (!TextUtils.isEmpty(err))
                                Toast.makeText(activity, err, Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * 进度条对话框
     */
    private static class ProgressDialog extends Dialog {
        private ProgressBar bar;//进度条
        private TextView cur;
        private TextView total;
        private TextView rate;
        /**
         * Built on the first back press during a download and reused later; dismissed together
         * with this dialog.
         */
        private Dialog noticeDialog;

        @SuppressLint("SetTextI18n")
        ProgressDialog(Context context, int themeResId) {
            super(context, themeResId);
            setContentView(R.layout.update_progress_layout);
            bar = findViewById(R.id.progress);
            cur = findViewById(R.id.curTxt);
            total = findViewById(R.id.totalTxt);
            rate = findViewById(R.id.progress_rate);
            show();
            setCancelable(false);
            setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK
                            && event.getRepeatCount() == 0) {
                        // While still connecting the back press is consumed with no prompt.
                        if (isLoading) {
                            if (noticeDialog == null) {
                                noticeDialog = new Dialog(getContext(), R.style.dialog_custom);
                                noticeDialog.setContentView(R.layout.notice_dialog_layout);
                                noticeDialog.show();
                                ((TextView) noticeDialog.findViewById(R.id.content)).setText("是否取消下载？");
                                noticeDialog.setCancelable(false);
                                Window noticeWindow = noticeDialog.getWindow();
                                WindowManager.LayoutParams noticeLayoutParams = noticeWindow.getAttributes();
                                noticeLayoutParams.gravity = Gravity.CENTER;
                                // The cancel prompt is sized to three quarters of
                                // Constants.SCREEN_WIDTH, narrower than the progress dialog's
                                // 13/16.
                                noticeLayoutParams.width = Constants.SCREEN_WIDTH * 3 / 4;
                                noticeLayoutParams.y = -50;
                                noticeWindow.setAttributes(noticeLayoutParams);

                                View.OnClickListener noticeClickListener = new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        switch (v.getId()) {
                                            case R.id.yes:
                                                // Only clears the flag; the worker thread leaves the
                                                // loop, keeps the partial file and then shows the
                                                // update prompt again.
                                                keepDownloading = false;
                                                break;
                                            case R.id.no:
                                                break;
                                        }
                                        // Both buttons close the prompt; "no" lets the download go
                                        // on untouched.
                                        noticeDialog.dismiss();
                                    }
                                };
                                noticeDialog.findViewById(R.id.yes).setOnClickListener(noticeClickListener);
                                noticeDialog.findViewById(R.id.no).setOnClickListener(noticeClickListener);
                            } else {
                                noticeDialog.show();
                            }
                        }
                        return true;
                    } else {
                        return false; // 默认返回 false
                    }
                }
            });
            Window window = getWindow();
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.width = Constants.SCREEN_WIDTH * 13 / 16;
            layoutParams.gravity = Gravity.CENTER;
            layoutParams.y = -50;
            window.setAttributes(layoutParams);

        }

        @Override
        public void dismiss() {
            super.dismiss();
            // Closes an open cancel prompt too, so it cannot stay on screen after message 3 ends
            // the download.
            if (noticeDialog != null) {
                noticeDialog.dismiss();
            }
        }

        /**
         * 设置进度
         */
        @SuppressLint({"SetTextI18n", "StringFormatInvalid"})
        void setProgress(int curV, int totalV) {
            // Max is set before progress because ProgressBar clamps progress to the current max.
            bar.setMax(totalV);
            bar.setProgress(curV);
            cur.setText(TextUtil.numFormat("" + (float) curV / (1024 * 1024)) + "M");
            total.setText(String.format("/%s%s", TextUtil.numFormat("" + (float) totalV / (1024 * 1024)), "M"));
            // Truncated percentage, e.g. 524288 of 1048576 bytes gives (0.5 * 100) = 50, so "50%".
            String rateStr = (int) (((float) curV / totalV) * 100f) + "%";
            // When the value reaches "100%" the rate text is not updated, so the view keeps the
            // last lower percentage.
            if (!"100%".equals(rateStr)) {
                SpannableString spanString = new SpannableString(rateStr);
                AbsoluteSizeSpan span = new AbsoluteSizeSpan(16, true);
                // Only the last character, the "%" sign, gets the 16dip size; the number keeps the
                // layout's text size.
                spanString.setSpan(span, rateStr.length() - 1, rateStr.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                rate.setText(spanString);
            }
            Log.d("ttt", "下载中：" + TextUtil.numFormat("" + (float) curV / (1024 * 1024)) + "M/" + TextUtil.numFormat("" + (float) totalV / (1024 * 1024)) + "M");
        }
    }
}
