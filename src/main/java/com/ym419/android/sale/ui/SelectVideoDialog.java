/*
 * Shows a bottom-anchored menu dialog built from the get_video_dialog layout and reports button
 * taps to a caller-supplied OnSelectedListener as index 1 or 2 (0 is mapped in onClick too, but
 * that button gets no click listener). The view is inflated once in the constructor, and
 * showDialog must then be given an Activity to host a new Dialog around it. The back key takes a
 * separate path: it dismisses the dialog and sends a success result straight to the Cordova
 * CallbackContext passed at construction.
 */
package com.ym419.android.sale.ui;

import android.annotation.SuppressLint;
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

public class SelectVideoDialog implements View.OnClickListener {

    // 定义Dialog
    private Dialog dialog;
    // 自定义布局
    private View mMenuView;
    // 拍照按钮
    private Button takePhotoBtn;
    // 从相册中选择按钮
    private Button pickPictureBtn;
    // 取消按钮
    private Button cancelBtn;
    // 单击监听
    private OnSelectedListener mOnSelectedListener;
    /**
     * Cordova callback that receives a result only when the back key closes the dialog; button
     * taps never reach it.
     */
    private CallbackContext callbackContext= null;

    /**
     * 自定义回调函数的接口
     *
     */
    public interface OnSelectedListener {
        /**
         * which is 0 for takePhotoBtn, 1 for pickPhotoBtn and 2 for cancelBtn, as mapped in
         * onClick; v is the tapped button.
         */
        public void OnSelected(View v, int which);
    }

    /**
     * 设置监听方法
     *
     * @param onSelectedListener
     */
    public void setOnSelectedListener(OnSelectedListener onSelectedListener) {
        // May be set before or after showDialog; taps that arrive while it is null are silently
        // dropped.
        mOnSelectedListener = onSelectedListener;
    }

    @SuppressLint("InflateParams")
    public SelectVideoDialog(Context context, CallbackContext callbackContext) {
        this.callbackContext = callbackContext;
        // 这个方法是把布局转成view对象
        mMenuView = ((LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                R.layout.get_video_dialog, null);

        // 初始化三个控件
        takePhotoBtn = mMenuView.findViewById(R.id.takePhotoBtn);
        pickPictureBtn = mMenuView.findViewById(R.id.pickPhotoBtn);
        cancelBtn = mMenuView.findViewById(R.id.cancelBtn);
        // 绑定单击监听（拍照按钮不绑定）
        pickPictureBtn.setOnClickListener(this);
        cancelBtn.setOnClickListener(this);

    }

    public void showDialog(Activity activity) {
        // A new Dialog is built on each call, and the single inflated mMenuView is attached to it,
        // so calling showDialog twice without dismissing puts one view into two dialogs.
        dialog = new Dialog(activity, R.style.MyDialogStyle);
        dialog.setContentView(mMenuView);
        // Touching outside does not close it, leaving the back key and the buttons as the only
        // ways out.
        dialog.setCanceledOnTouchOutside(false);
        // 获取Dialog布局参数并设置
        Window dialogWindow = dialog.getWindow();
        // 保证对话框在底部弹出
        dialogWindow.setGravity(Gravity.BOTTOM);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener()
        {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // A repeat count of 0 reacts only to the first key event, so holding the key does
                // not dismiss and report more than once.
                if(keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0)
                {
                    // The static Cordova flag is set before the dialog closes; returning true
                    // consumes the back key so the host activity does not also handle it.
                    CordovaWebViewImpl.isOCR = true;
                    dialog.dismiss();
                    try {
                        // A JSONException is only printed, in which case the JavaScript side gets
                        // no result for this back press.
                        JSONObject json = JSONManager.createJOB(2);
                        callbackContext.success(json);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    return true;
                }
                return false;
            }
        });
        dialog.show();
    }

    public void dismissDialog() {
        // The guard makes repeated calls harmless; after a back-key dismissal isShowing is false,
        // so the field is left set.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.takePhotoBtn:
                if (mOnSelectedListener != null) {
                    mOnSelectedListener.OnSelected(v, 0);
                }
                break;
            case R.id.pickPhotoBtn:
                if (mOnSelectedListener != null) {
                    mOnSelectedListener.OnSelected(v, 1);
                }
                break;
            case R.id.cancelBtn:
                if (mOnSelectedListener != null) {
                    mOnSelectedListener.OnSelected(v, 2);
                }
                break;
            default:
                break;
        }
    }
}
