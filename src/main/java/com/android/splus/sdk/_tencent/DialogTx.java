package com.android.splus.sdk._tencent;

import android.app.Activity;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

public class DialogTx {

	private Dialog logoDialog;
	private View logoView = null;

	public View showDialogchoice(Activity activity, int theme,int layoutid, float alpha) {
		System.out.println("showDialogchoice");
		logoView = LayoutInflater.from(activity).inflate(
				layoutid, null);
		// Built only on the first call; later calls reuse it with its first theme and alpha, and
		// show the view just inflated.
		if (logoDialog == null) {
			logoDialog = new Dialog(activity, theme);
			WindowManager.LayoutParams params = logoDialog.getWindow().getAttributes();
			params.alpha = alpha;
			logoDialog.getWindow().setAttributes(params);
			logoDialog.setCancelable(false);
			logoDialog.setCanceledOnTouchOutside(false);

		}
		logoDialog.setContentView(logoView);
		// Skips show() when the dialog is already visible.
		if (!logoDialog.isShowing()) {

			logoDialog.show();

		}
		System.out.println("showDialogchoice");

		return logoView;
	}

	/**
	 * No-op if no dialog exists yet or it is already hidden.
	 */
	public void canleDiagLog() {
		if (logoDialog != null) {
			if (logoDialog.isShowing()) {
				logoDialog.dismiss();
			}
		}
	}

}
