/*
 * A full-screen popup that shows one product's image, title and attribute, a merchant's name and
 * address, and a QR image. The constructor stores these values and then calls initView,
 * addListener and setWindow in that order. That order matters because the listeners and the popup
 * content use the views that initView inflates. A long press on the root opens a confirmation
 * dialog whose confirm button saves the llRoot view as an image through ImageFactory on a new
 * thread. The cancel icon closes the popup.
 */
package com.ym419.android.sale.ui.view.popup;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ym419.android.sale.R;
import com.ym419.android.sale.util.DisplayUtil;
import com.ym419.android.sale.util.ImageFactory;
import com.ym419.android.sale.util.ScreenUtils;

/**
 * <p>二维码小票弹窗类</p>
 */

public class QRPopWindow extends BasePopWindow {

    /**
     * 商品首图链接
     */
    private String goodImg;

    private String goodTitle;

    private String goodAttr;

    private String merchantName;

    private String merchantAddress;

    /**
     * String that Glide loads into ivQR.
     */
    private String qrCodeImg;

    private View contentView;
    private Activity activity;
    private RelativeLayout rlRoot;
    private TextView tvTitle;
    private ImageView ivProduct;
    private TextView tvProductName;
    private TextView tvAttr;
    private TextView tvMerchantName;
    private TextView tvMerchantAddress;
    private ImageView ivQR;
    private ImageView ivCancel;
    /**
     * The view passed to ImageFactory.saveImage, so only this part of the layout is saved.
     */
    private LinearLayout llRoot;

    public QRPopWindow(Activity context, String goodImg, String goodTitle, String goodAttr, String merchantName, String merchantAddress, String qrCodeImg) {
        super(context);
        this.activity = context;
        this.goodImg = goodImg;
        this.goodTitle = goodTitle;
        this.goodAttr = goodAttr;
        this.merchantName = merchantName;
        this.merchantAddress = merchantAddress;
        this.qrCodeImg = qrCodeImg;

        // initView must run first, because addListener and setWindow use the views and contentView
        // it creates.
        initView();
        addListener();
        setWindow();
    }


    private void initView() {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The layout is inflated without a parent, so its root layout params are ignored, and the
        // popup's size comes from setWindow instead.
        contentView = inflater.inflate(R.layout.popup_qr, null);
        rlRoot = contentView.findViewById(R.id.rlRoot);
        tvTitle = contentView.findViewById(R.id.tvTitle);
        ivProduct = contentView.findViewById(R.id.ivProduct);
        tvProductName = contentView.findViewById(R.id.tvProductName);
        tvAttr = contentView.findViewById(R.id.tvAttr);
        tvMerchantName = contentView.findViewById(R.id.tvMerchantName);
        tvMerchantAddress = contentView.findViewById(R.id.tvMerchantAddress);
        ivQR = contentView.findViewById(R.id.ivQR);
        ivCancel = contentView.findViewById(R.id.ivCancel);
        llRoot = contentView.findViewById(R.id.llRoot);

        tvProductName.setText(goodTitle);
        tvAttr.setText(goodAttr);
        tvMerchantName.setText(merchantName);
        tvMerchantAddress.setText(merchantAddress);
        // Glide fills both images asynchronously, tied to the activity, so the images can appear
        // after the popup is already shown.
        Glide.with(activity).load(goodImg).into(ivProduct);
        Glide.with(activity).load(qrCodeImg).into(ivQR);
    }

    private void addListener() {
        rlRoot.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                alertDialog();
                // Returning false leaves the long press unconsumed, so a click listener on rlRoot,
                // if one is set, can still fire on release.
                return false;
            }
        });

        ivCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });


    }

    private void setWindow() {
        //设置PopupWindow View
        this.setContentView(contentView);
        // The popup covers the whole screen. Being focusable, outside touchable and given a
        // non-null transparent background lets it take key input and be dismissed by touches that
        // land outside it.
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setFocusable(true);
        this.setOutsideTouchable(true);
        this.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    private void alertDialog() {
        final AlertDialog dialog = new AlertDialog.Builder(activity).create();
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_save_web_img, null);//(是获取你的布局)
        //Guarantee the width that dialog is full screen
        WindowManager wm = activity.getWindowManager();
        int width = wm.getDefaultDisplay().getWidth();
        // The display width is written here before show(), but the setLayout call below replaces
        // it.
        dialog.getWindow().getAttributes().width = width;

        dialog.show();
        // The content is set after show(), which replaces the alert's own layout. setLayout is
        // then applied last so that its width wins. For example, if dip2px returns 120 px on a
        // 1080 px wide screen, the dialog ends up 960 px wide.
        dialog.setContentView(view);
        dialog.getWindow().setLayout(ScreenUtils.getScreenWidth(activity) - DisplayUtil.dip2px(activity, 40), LinearLayout.LayoutParams.WRAP_CONTENT);
        Button btConfirm = view.findViewById(R.id.btConfirm);//确定按钮
        Button btCancel = view.findViewById(R.id.btCancel);//取消按钮
        //点击确定触发的事件
        btConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each confirm tap starts a new thread, which dismisses the dialog and then saves
                // llRoot.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        dialog.dismiss();
                        ImageFactory.saveImage(activity, llRoot);
                    }
                }).start();
            }
        });
        //点击取消触发的事件
        btCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closes only the confirmation dialog and leaves the QR popup on screen.
                dialog.dismiss();
            }
        });
    }
}
