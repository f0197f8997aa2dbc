/*
 * A centred confirmation dialog that is built and shown as soon as it is constructed. Its OK
 * button calls the supplied ResultHandler and then closes the dialog, while its cancel button only
 * closes it. Because the dialog is not cancelable, these two buttons are the only way to close it.
 */
package com.ym419.android.sale.ui.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;

import com.ym419.android.sale.R;

public class NotificationSetingDialog implements View.OnClickListener {


	Context context;
	private Dialog dialog;
	private ResultHandler handler;
	/**
	 * Construction alone shows the dialog, so callers need no separate show call.
	 */
	public NotificationSetingDialog(Context context,ResultHandler handler) {
	this.context  = context;
	this.handler = handler;
	this.initDialog();
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tv_ok:
				// The callback runs before dismiss, while the dialog is still on screen.
				handler.handle();
				dialog.dismiss();
				break;
			case R.id.quxiaobt:
				dialog.dismiss();
				break;
		}

	}



	private void initDialog() {
		if (dialog == null) {
			dialog = new Dialog(context, R.style.custom_dialog_style);
			// The back key cannot close the dialog, so only the two buttons close it.
			dialog.setCancelable(false);
			// Android requires window features to be requested before setContentView, which is why
			// this comes first.
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.notifi_seting_dialog);
			dialog.getWindow().setGravity(Gravity.CENTER);
		}
		dialog.show();
		this.initView();
	}

	private void initView() {
		this.dialog.findViewById(R.id.quxiaobt).setOnClickListener(this);
		this.dialog.findViewById(R.id.tv_ok).setOnClickListener(this);
	}

	/**
	 * Callback invoked only when the OK button is pressed.
	 */
	public interface ResultHandler{
		void handle();
	}

}
