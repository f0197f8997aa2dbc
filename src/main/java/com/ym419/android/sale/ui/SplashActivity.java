/*
 * Decides the first screen at launch. An empty "Privacyvison" preference marks a first start:
 * LauncherManager runs on the splash image, then a privacy dialog appears; accepting stores a
 * value, initialises the application and opens WelcomeActivity, while declining opens a second
 * dialog that either returns to the privacy dialog or closes the splash. When the preference is
 * already set, MainActivity opens at once.
 */
package com.ym419.android.sale.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.WindowManager;
import android.widget.ImageView;

import com.ym419.android.sale.GLApplication;
import com.ym419.android.sale.MainActivity;
import com.ym419.android.sale.R;
import com.ym419.android.sale.manager.LauncherManager;
import com.ym419.android.sale.ui.view.FirstPrivacy2Dialog;
import com.ym419.android.sale.ui.view.FirstPrivacyDialog;
import com.ym419.android.sale.util.SPUtil;

public class SplashActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_splash);
        // When this activity is not the root of its task, for example when launched again onto a
        // task that already exists, it finishes at once instead of running the startup flow again.
        if (!this.isTaskRoot()) {
            Log.d("ttt", "isTaskRoot:false");
            finish();
            return;
        }


        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        //判断第一次安装启动App，需要弹出声明，点击同意后进入欢迎页面
        boolean isFirstStart =
                TextUtils.isEmpty((String) SPUtil.get(GLApplication.getInstance(), "Privacyvison", ""));

        //进入App
        openPrivacyOrAd(isFirstStart);
    }

    public void openPrivacyOrAd(boolean isFirstStart) {

        if (isFirstStart) {
            ImageView launcherImage = findViewById(R.id.sproot);
            LauncherManager.start(this, launcherImage, new LauncherManager.CallBack() {
                @Override
                public void handle() {
                    // The preference is read again inside the callback instead of reusing
                    // isFirstStart, so if it was stored meanwhile, MainActivity opens instead of
                    // the dialog.
                    if (TextUtils.isEmpty((String) SPUtil.get(GLApplication.getInstance(), "Privacyvison", ""))) {
                        // Posting through the image view queues showPrivacy on the UI thread,
                        // whichever thread LauncherManager calls handle on.
                        launcherImage.post(new Runnable() {
                            @Override
                            public void run() {
                                showPrivacy();
                            }
                        });

                    } else {
                        Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                        startActivity(intent);
                        finish();
                    }
                }
            });
        } else {
            Log.d("000000000000000000", "isTaskRoot:false");
            startActivity(new Intent(this, MainActivity.class));
            finish();
        }

    }

    public void showPrivacy() {

        FirstPrivacyDialog privacyDialog = new FirstPrivacyDialog(this, new FirstPrivacyDialog.ResultOnclick() {
            @Override
            public void onclick(boolean isok) {
                if (isok) {
                    checkPermission();
                } else {
                    showConfirmCloseDialog();
                }
            }

            @Override
            public void onclickurl(String url) {
                // Links in the privacy text open in WebActivityCanBack on top of the splash, which
                // stays underneath with its dialog.
                Intent intent = new Intent(SplashActivity.this, WebActivityCanBack.class);
                intent.putExtra("url", url);
                startActivity(intent);
            }
        });
        privacyDialog.show();
    }

    private void showConfirmCloseDialog() {
        FirstPrivacy2Dialog closeDialog = new FirstPrivacy2Dialog(this, new FirstPrivacy2Dialog.ResultOnclick() {
            @Override
            public void onclick(boolean isok) {
                // true goes back to the first privacy dialog; false finishes the splash without
                // storing consent, so the next launch asks again.
                if (isok) {
                    showPrivacy();
                } else {
                    finish();
                }
            }

            @Override
            public void onclickurl() {

            }
        });


        closeDialog.show();
    }


    private void checkPermission() {
        turnWelcomeActivity();
    }

    private void turnWelcomeActivity() {
        // Storing a non-empty value is what makes isFirstStart false on later launches, and
        // app.init() runs only once consent has been given.
        SPUtil.put(GLApplication.getInstance(), "Privacyvison", "11");
        GLApplication app = (GLApplication) this.getApplication();
        app.init();
        Intent intent = new Intent(this, WelcomeActivity.class);
        startActivity(intent);
        finish();
    }
}
