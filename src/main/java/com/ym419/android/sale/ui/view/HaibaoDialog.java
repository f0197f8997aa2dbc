/*
 * Shows a bottom dialog with a share poster decoded from a base64 string, and lets the user
 * cancel, save it, or share it to QQ or WeChat. setSrcBeas64 must run first: it strips the
 * data-URI prefix, stores the payload and shows it in the image view. The click handler decodes
 * that stored payload again on each action. The three share buttons write it to a timestamped PNG
 * in the public DCIM directory and hand the file to SocialShareManager. Cancel only dismisses.
 */
package com.ym419.android.sale.ui.view;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.ym419.android.sale.R;
import com.ym419.android.sale.common.Constants;
import com.ym419.android.sale.manager.SocialShareManager;
import com.ym419.android.sale.util.Base64Utils;
import com.ym419.android.sale.util.DisplayUtil;
import com.ym419.android.sale.util.ImageFactory;
import com.ym419.android.sale.util.ToastUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * 分享海报
 */
public class HaibaoDialog extends Dialog implements View.OnClickListener {

    Activity context;
    /**
     * Holds only the base64 payload, without any "data:...;base64," prefix; the image view and all
     * save and share actions decode from it.
     */
    String srcBeas64;
    ImageView haibaoimg;
    public ArrayList<Object> list = new ArrayList<>();

    public HaibaoDialog(Activity activity) {
        super(activity);
        context = activity;
        init();
    }

    private void init() {
        // The theme is applied before setContentView so the layout is inflated with the custom
        // dialog style.
        getContext().setTheme(R.style.dialog_custom);
        super.setContentView(R.layout.haibao_dialog);
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = Constants.SCREEN_WIDTH;
        lp.gravity = Gravity.BOTTOM;
        lp.x = 0;
        // With BOTTOM gravity, y moves the window up from the bottom edge, here by 52dp converted
        // to pixels.
        lp.y = DisplayUtil.dip2px(context, 52);
        window.setAttributes(lp);
        TextView quxiao = findViewById(R.id.quxiao);
        TextView baocun = findViewById(R.id.baocunimg);
        TextView qq = findViewById(R.id.qqv);
        TextView pengyouq = findViewById(R.id.pengyouquan);
        TextView weixin = findViewById(R.id.weixin);
        haibaoimg = findViewById(R.id.haibaoimg);
        quxiao.setOnClickListener(this);
        baocun.setOnClickListener(this);
        qq.setOnClickListener(this);
        pengyouq.setOnClickListener(this);
        weixin.setOnClickListener(this);
    }

    public void setSrcBeas64(String srcBeas64) {
        if (srcBeas64 != null && srcBeas64.length() > 10) {
            // Keeps the text after the data-URI marker; for example
            // "data:image/png;base64,ABCD..." becomes "ABCD...".
            this.srcBeas64 = srcBeas64.split("base64,")[1];
        } else {
            ToastUtil.showShort(context, "海报生成失败");
        }
        // The stored payload is decoded and shown right away, so the poster appears as soon as
        // this setter returns.
        Bitmap bitmap = Base64Utils.base64ToBitmap(this.srcBeas64);
        haibaoimg.setImageBitmap(bitmap);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.quxiao:
                dismiss();
                break;
            case R.id.baocunimg:
                // The current time in milliseconds makes the saved name unique per save, e.g.
                // "gl_" followed by the millisecond count.
                long millis = System.currentTimeMillis();
                Bitmap bitmap = Base64Utils.base64ToBitmap(srcBeas64);
                ImageFactory.saveBitmap(context, bitmap, "gl_" + millis,true );
                break;
            case R.id.qqv:  //QQ
                // The pattern gives a 14-digit, second-resolution name, so two shares within the
                // same second use the same file path.
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
                Date date = new Date();
                String time = dateFormat.format(date);
                String imageFileName = time + ".png";
                // The file goes into the shared DCIM directory so the share target app can read
                // it.
                File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
                File f = new File(dcim, imageFileName);
                try {
                    // If the poster can't be written, the share below is skipped.
                    Base64Utils.decodeToFile(f.getPath(), srcBeas64);
                } catch (Exception e) {
                    ToastUtil.showShort(context, "海报生成失败");
                    return;
                }
                // The poster file is handed to the QQ share helper with false as its boolean
                // option.
                SocialShareManager.qqZoneShareImg(context, false, f);
                break;
            case R.id.pengyouquan:     //朋友圈
                dateFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
                date = new Date();
                time = dateFormat.format(date);
                imageFileName = time + ".png";
                dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
                f = new File(dcim, imageFileName);
                try {
                    Base64Utils.decodeToFile(f.getPath(), srcBeas64);
                } catch (Exception e) {
                    ToastUtil.showShort(context, "海报生成失败");
                    return;
                }
                // For the pengyouquan button the WeChat helper gets 1; the weixin button below
                // passes 0 to the same helper.
                SocialShareManager.weChatShareImg(context, f, 1);
                break;
            case R.id.weixin:
                dateFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
                date = new Date();
                time = dateFormat.format(date);
                imageFileName = time + ".png";
                dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
                f = new File(dcim, imageFileName);
                try {
                    Base64Utils.decodeToFile(f.getPath(), srcBeas64);
                } catch (Exception e) {
                    ToastUtil.showShort(context, "海报生成失败");
                    return;
                }
                SocialShareManager.weChatShareImg(context, f, 0);
                break;
        }
    }

}
