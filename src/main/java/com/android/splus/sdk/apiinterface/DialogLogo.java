/*
 * Keeps one DialogTx for the login chooser and reuses it while the same activity asks, so
 * closeDialog dismisses whichever chooser was shown last.
 */
package com.android.splus.sdk.apiinterface;

import android.app.Activity;
import android.view.View;

import com.android.splus.sdk._tencent.DialogTx;

/**
 * The one login chooser dialog, shown through DialogTx.
 */
public class DialogLogo {

	private static DialogTx dialogTx;
	private static Activity dialogActivity;

	public static View showDialogchoice(Activity activity, int theme, int layoutid) {
		// When a different activity asks, a new DialogTx replaces the old one, and the old one can
		// no longer be closed through closeDialog.
		if (dialogTx == null || dialogActivity != activity) {
			dialogTx = new DialogTx();
			dialogActivity = activity;
		}
		return dialogTx.showDialogchoice(activity, theme, layoutid, 1);
	}

	public static void closeDialog() {
		if (dialogTx != null) {
			dialogTx.canleDiagLog();
		}
	}
}
