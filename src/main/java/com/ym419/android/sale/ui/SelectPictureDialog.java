/*
 * Shows a bottom-anchored dialog with take-photo, pick-from-gallery and cancel buttons, and
 * forwards the choice to an OnSelectedListener as 0, 1 or 2. The constructor inflates the layout
 * and binds the buttons once. Each showDialog call then builds a new Dialog around that same view.
 * Pressing back dismisses the dialog and answers the Cordova callback with
 * JSONManager.createJOB(2), without calling the listener.
 */
package com.ym419.android.sale.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.ym419.android.sale.R;
import com.ym419.android.sale.manager.JSONManager;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaWebViewImpl;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择图片拍照获取图片的弹出框
 */
public class SelectPictureDialog implements View.OnClickListener {
    private View mMenuView;
    private Button takePhotoBtn, pickPictureBtn, cancelBtn;
    private OnSelectedListener mOnSelectedListener;
    /**
     * Used only by the back-key handler; button clicks go to mOnSelectedListener instead.
     */
    private CallbackContext callbackContext;

    public SelectPictureDialog(Context context, CallbackContext callbackContext) {
        this.callbackContext = callbackContext;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mMenuView = inflater.inflate(R.layout.get_image_dialog, null);
        takePhotoBtn = mMenuView.findViewById(R.id.takePhotoBtn);
        pickPictureBtn = mMenuView.findViewById(R.id.pickPhotoBtn);
        cancelBtn = mMenuView.findViewById(R.id.cancelBtn);

        takePhotoBtn.setOnClickListener(this);
        pickPictureBtn.setOnClickListener(this);
        cancelBtn.setOnClickListener(this);
    }

    private Dialog dialog;

    public void showDialog(Activity activity) {
        dialog = new Dialog(activity, R.style.MyDialogStyle);
        dialog.setContentView(mMenuView);
        dialog.setCanceledOnTouchOutside(false); // 外部点击不取消

        Window window = dialog.getWindow();

        // 设置显示位置
        window.setGravity(Gravity.BOTTOM);

        // 返回键关闭弹框并回调
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
                // Checking getRepeatCount() == 0 reacts only to the first event of a back press,
                // so holding the key does not answer the callback repeatedly.
                if (keyCode == KeyEvent.KEYCODE_BACK && keyEvent.getRepeatCount() == 0) {
                    CordovaWebViewImpl.isOCR = true;
                    dialogInterface.dismiss();
                    try {
                        JSONObject jsonObject = JSONManager.createJOB(2);
                        callbackContext.success(jsonObject);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Returning true consumes the key, so the dialog's own back handling does not
                    // run on top of this.
                    return true;
                } else {
                    return false; // 默认返回 false
                }
            }
        });
        dialog.show();
    }

    /**
     * Does nothing when no dialog is showing. Clearing the reference means the next showDialog
     * builds a fresh Dialog.
     */
    public void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks do not dismiss the dialog here; that is left to the caller through dismissDialog.
        // With no listener set, clicks have no effect.
        switch (v.getId()) {
            case R.id.takePhotoBtn:// 拍照
                if (null != mOnSelectedListener) {
                    mOnSelectedListener.OnSelected(v, 0);
                }
                break;
            case R.id.pickPhotoBtn:// 相册选择
                if (null != mOnSelectedListener) {
                    mOnSelectedListener.OnSelected(v, 1);
                }
                break;
            case R.id.cancelBtn:// 取消
                if (null != mOnSelectedListener) {
                    mOnSelectedListener.OnSelected(v, 2);
                }
                break;
            default:
                break;
        }
    }

    public interface OnSelectedListener {
        /**
         * 点击弹框中的按钮时回调该方法
         *
         * @param v    被点击的按钮
         * @param type 0:拍照 1:相册选择 2:取消
         */
        public void OnSelected(View v, int type);
    }

    public void setOnSelectedListener(OnSelectedListener listener) {
        this.mOnSelectedListener = listener;
    }
}
