/*
 * Shows a poster dialog for a ShareEntity. The dialog holds the entity's remote image, loaded by
 * Glide, and a QR code made from entity.url, placed in one of four layout slots chosen by
 * indexsrc. Each click handler first captures the root_imge view as a bitmap. It then writes that
 * bitmap to a file and shares it to WeChat, or saves it to storage once write permission is
 * granted. setShareEntity must be called before showShareDialog. A second path downloads
 * entity.bitmap over HTTP on a worker thread, behind a progress dialog, before running a share
 * callback.
 */
package com.ym419.android.sale.ui.view;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.nordnetab.chcp.main.utils.ViewToImgUtil;
import com.ym419.android.sale.R;
import com.ym419.android.sale.entity.ShareEntity;
import com.ym419.android.sale.manager.SocialShareManager;
import com.ym419.android.sale.util.DisplayUtil;
import com.ym419.android.sale.util.ImageFactory;
import com.ym419.android.sale.util.QRCodeUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HaibaoImgeShareDialogBgHaibao{
	
	/**
	 * Built on the first showShareDialog call and kept afterwards, so later calls re-show the
	 * content bound at that first call.
	 */
	private Dialog dialog;
	private GLProgressDialog mProgressDialog;
	private Activity mContext;
	private ShareEntity entity;
	ImageView imgeV;
	/**
	 * Remains null when indexsrc is not "1" to "4" or the QR bitmap is null, which leaves every QR
	 * slot hidden.
	 */
	ImageView ewmimageV;
	public HaibaoImgeShareDialogBgHaibao(Activity context){
		this.mContext = context;
	}

	public void setShareEntity(ShareEntity entity){
		this.entity = entity;
	}

	public void showShareDialog() throws RuntimeException{
		// Fails fast with an unchecked exception when setShareEntity was never called.
		if(entity == null){
			throw new RuntimeException("未初始化分享内容！");
		}
		if(dialog == null){
			dialog = new Dialog(mContext, R.style.custom_dialog_style3);
		}else{
			dialog.show();
			return;
		}
		dialog.setContentView(R.layout.haibao_imge_dialog_bghaibao);
		dialog.show();
		Window window = dialog.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.width =WindowManager.LayoutParams.MATCH_PARENT;
		lp.gravity = Gravity.CENTER;
		window.setAttributes(lp);

		View.OnClickListener clickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()){
					case R.id.wx_friend_layout:		//分享到微信好友
						// The capture is taken at click time, so it holds whatever imgeV shows
						// then: the Glide placeholder if the download has not finished. The
						// current-millis file name gives each share its own file.
						Bitmap haibaowxBitmap = ViewToImgUtil.getCacheBitmapFromView(dialog.findViewById(R.id.root_imge));
						long fileNamex = System.currentTimeMillis();
						File shareFilex = ViewToImgUtil.saveBitmapToSdCard(mContext, haibaowxBitmap,"gl_" + fileNamex);
						// The last argument selects the WeChat target: 0 here for a friend, 1 in
						// the moments case.
						SocialShareManager.weChatShareImg(mContext,shareFilex, 0);
						break;
					case R.id.baocunll:	
					     Bitmap baocunBitmap = ViewToImgUtil.getCacheBitmapFromView(dialog.findViewById(R.id.root_imge));
							// The bitmap is captured before the permission check. Without
							// WRITE_EXTERNAL_STORAGE the click only requests both storage
							// permissions with request code 1 and saves nothing, so the user must
							// tap again after granting.
							String[] PERMISSIONS_REQUIRED = {
									Manifest.permission.READ_EXTERNAL_STORAGE,
							        Manifest.permission.WRITE_EXTERNAL_STORAGE,
							};
					 //权限判断
					    if (ContextCompat.checkSelfPermission(mContext,
					            Manifest.permission.WRITE_EXTERNAL_STORAGE)
					            != PackageManager.PERMISSION_GRANTED){
					        //申请WRITE_EXTERNAL_STORAGE权限
					    	ActivityCompat.requestPermissions(mContext, PERMISSIONS_REQUIRED, 1);
					    }else{
					        //有权限，直接保存
							long millis = System.currentTimeMillis();
					    	ImageFactory.saveBitmap(mContext,baocunBitmap,"gl_" + millis,true);	
					    }
					      break;
					case R.id.wx_pyq_layout:		//分享到微信朋友圈
						Bitmap haibaopyqBitmap = ViewToImgUtil.getCacheBitmapFromView(dialog.findViewById(R.id.root_imge));
						long fileNamey = System.currentTimeMillis();
						File shareFiley = ViewToImgUtil.saveBitmapToSdCard(mContext, haibaopyqBitmap,"gl_" + fileNamey);
						SocialShareManager.weChatShareImg(mContext,shareFiley, 1);
						break;
					case R.id.xx_dialog:	
						// The close button's listener is attached last, after the image load has
						// been started.
						dialog.dismiss();
					break;
					default:
						break;
				}
			}
		};
		dialog.findViewById(R.id.baocunll).setOnClickListener(clickListener);
		dialog.findViewById(R.id.wx_friend_layout).setOnClickListener(clickListener);
		dialog.findViewById(R.id.wx_pyq_layout).setOnClickListener(clickListener);
		imgeV  = dialog.findViewById(R.id.imge);
		
		Bitmap logobitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.logo_hua);
		// The QR code encodes entity.url at 150dp square, converted to pixels, with the logo_hua
		// drawable passed in.
		Bitmap ewm = QRCodeUtil.createQRImage(entity.url, DisplayUtil.dip2px(mContext, 150), DisplayUtil.dip2px(mContext, 150),logobitmap);
		if(ewm!=null) {
			// indexsrc "1" to "4" picks which of the four QR slots in the layout is made visible
			// and filled; any other value shows no QR slot.
			if("1".equals(entity.indexsrc)) {
				ewmimageV  = dialog.findViewById(R.id.ewmimage1);
				dialog.findViewById(R.id.ewmimagell1).setVisibility(View.VISIBLE);
			}else if("2".equals(entity.indexsrc)) {
				ewmimageV  = dialog.findViewById(R.id.ewmimage2);
				dialog.findViewById(R.id.ewmimagell2).setVisibility(View.VISIBLE);
			}else if("3".equals(entity.indexsrc)) {
				ewmimageV  = dialog.findViewById(R.id.ewmimage3);
				dialog.findViewById(R.id.ewmimagell3).setVisibility(View.VISIBLE);
			}else if("4".equals(entity.indexsrc)) {
				ewmimageV  = dialog.findViewById(R.id.ewmimage4);
				dialog.findViewById(R.id.ewmimagell4).setVisibility(View.VISIBLE);
			}
			if (ewmimageV != null) {
				ewmimageV.setImageBitmap(ewm);
			}
		}
		// Glide loads asynchronously, skipping the memory cache. It shows the launcher drawable
		// both while loading and if the load fails.
		Glide.with(mContext).asBitmap().load(entity.bitmapUrl).skipMemoryCache(true).placeholder(R.drawable.launcher).error(R.drawable.launcher).into(imgeV);
		dialog.findViewById(R.id.xx_dialog).setOnClickListener(clickListener);
	}
	
	/**
	 * Routes through shareCommonHandle so entity.bitmap is fetched first when absent. flag is
	 * passed to weChatShare as given.
	 */
	private void wxShare(final int flag) {
		shareCommonHandle(new CallBack() {
			
			@Override
			public void onCall() {
				SocialShareManager.weChatShare(mContext, flag, entity);
			}
		});
		
	}
	private interface CallBack{
		public void onCall();
	}
	private void qqZoneShare(boolean hideQzone) {
		SocialShareManager.qqZoneShare(mContext, hideQzone, entity);
	}
	
	public void dismissProgressDialog(){
		// Safe to call when the progress dialog was never created or is already hidden.
		if(mProgressDialog != null && mProgressDialog.isShowing()){
            mProgressDialog.dismiss();
        }
	}
	
	public void showProgressDialog(){
        // Created lazily once and reused, with the tip text reset on each call.
        if(mProgressDialog == null){
            mProgressDialog = new GLProgressDialog(mContext);
        }
        mProgressDialog.setTips("加载中...");
        if(!mProgressDialog.isShowing()){
            mProgressDialog.show();
        }
    }
	
	private void shareCommonHandle(final CallBack mCallBack){
		// When entity.bitmap is null it is downloaded on a new thread, then the progress dialog is
		// dismissed and the callback runs. The callback runs even if the download returned null.
		// Otherwise the callback also runs on a new thread, so it never runs on the calling
		// thread.
		if(entity.bitmap == null){
			showProgressDialog();
			new Thread(){
				public void run() {
					entity.bitmap = getShareBitmap(entity.bitmapUrl);
					dismissProgressDialog();
					mCallBack.onCall();
				};
			}.start();
		}else{
			new Thread(){
				public void run() {
					mCallBack.onCall();
				};
			}.start();
		}
	}
	/**
	 * Returns null for a non-200 response, for any IOException (including a malformed URL), or
	 * when BitmapFactory cannot decode the bytes. The whole body is buffered in memory in
	 * 1024-byte reads before decoding, and the connection is always disconnected.
	 */
	public Bitmap getShareBitmap(String path){
		Bitmap result = null;
		HttpURLConnection conn = null;
		try {
			URL url = new URL(path);
			conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(5000);
			int code = conn.getResponseCode();
			if(code == HttpURLConnection.HTTP_OK){
				InputStream is = conn.getInputStream();
				byte[] buffer = new byte[1024];
				int length = -1;
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				while((length = is.read(buffer)) != -1){
					baos.write(buffer, 0, length);
				}
				baos.close();
				is.close();
				result = BitmapFactory.decodeByteArray(baos.toByteArray(), 0, baos.size());
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		return result;
	}
}
