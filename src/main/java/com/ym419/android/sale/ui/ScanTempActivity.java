/*
 * Runs the bank card OCR scanner with a custom overlay and returns the result to the caller.
 * onCreate inflates the overlay, wires its back and manual-entry buttons, registers it with the
 * BankManager singleton, restricts recognition to portrait and starts scanning. The activity
 * itself is the ViewEvent callback: onBankCardDetected returns the card info, and
 * getRectByOrientation supplies the guide frame from BankScanView. CordovaWebViewImpl.isOCR is set
 * true when scanning starts and false when detection reports.
 */
package com.ym419.android.sale.ui;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ym419.android.sale.R;
import com.ym419.android.sale.base.BaseActivity;
import com.ym419.android.sale.ui.view.BankScanView;

import exocr.bankcard.BankManager;
import exocr.bankcard.EXBankCardInfo;
import exocr.bankcard.ViewEvent;

import org.apache.cordova.CordovaWebViewImpl;

public class ScanTempActivity extends BaseActivity implements ViewEvent, View.OnClickListener {
    private View customView;
    private BankScanView scanView;
    private ImageView ivBack;
    private TextView tv_manual;
    /**
     * Holds the next flash state to request. openLight sends it and then flips it, so the first
     * call passes true.
     */
    boolean isOpen = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 1. 添加自定义的overlay view
        customView = getLayoutInflater().inflate(R.layout.id_scan_view, null);
        ivBack = customView.findViewById(R.id.iv_ocr_back);
        tv_manual = customView.findViewById(R.id.tv_manual);
        tv_manual.setOnClickListener(this);
        ivBack.setOnClickListener(this);
        scanView = customView.findViewById(R.id.custom_id);
        // The overlay must be registered before scan() calls recognize.
        BankManager.getInstance().setView(customView);
        // 2. 设置默认方向时竖屏
        BankManager.getInstance().setRecoSupportOrientation(BankManager.supportOrientations.onlyPortrait);

        // 3. 识别
        scan();
    }

    public void scan() {
        CordovaWebViewImpl.isOCR = true;
        BankManager.getInstance().showLogo(false);
        // This activity is passed as both the context and the ViewEvent listener.
        BankManager.getInstance().recognize(this, this);
    }

    @Override
    protected void onRestart() {
        // Coming back to this activity after it was stopped finishes it instead of resuming the
        // scan.
        super.onRestart();
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onBankCardDetected(boolean finish) {
        // 识别完成后，返回识别结果
        if (finish) {
            EXBankCardInfo info = BankManager.getInstance().getCardInfo();
            // When finish is false or there is no card info, no result is set, so the caller gets
            // the default RESULT_CANCELED.
            if (info != null) {
                Intent intent = new Intent();
                intent.putExtra("data", info);
                setResult(RESULT_OK, intent);
            }
        }
        CordovaWebViewImpl.isOCR = false;
        finish();
    }

    @Override
    public void invalideView(int errCode) {

    }

    @Override
    public Rect getRectByOrientation(int orientation) {
        // 识别框的区域
        return scanView.getGuide();
    }

    @Override
    public void onCameraDenied() {
        // 未获取camera权限, 显示提示
        Toast.makeText(this, "camera denied", Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops recognition however the activity ends: detection, back or manual entry.
        BankManager.getInstance().stopRecognize();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_ocr_back:
                finish();
                break;
            case R.id.tv_manual:
                // Manual entry returns RESULT_OK with type 1 and a String "2" under "data" rather
                // than card info, so the caller must tell the two cases apart.
                Intent intent = new Intent();
                // 自定义字段
                intent.putExtra("type", 1);
                intent.putExtra("data", "2");
                setResult(RESULT_OK, intent);
                finish();
                break;
        }
    }

    public void openLight(View view) {
        BankManager.getInstance().setFlash(isOpen);
        isOpen = !isOpen;
    }
}
