/*
 * Shows short messages through one Toast shared by the whole class. The first call builds it with
 * a custom layout, centred, and later calls reuse it, so a new message replaces the one on screen.
 */
package com.auto.fabestexpress.util;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.auto.fabestexpress.R;

public class ToastUtil {

	/**
	 * Built from the application context, so no activity is held here.
	 */
	private static Toast mToast;

	public static void showToast(String msg,Context context) {

		if (mToast == null) {
			mToast = new Toast(context.getApplicationContext());
			View view = View.inflate(context.getApplicationContext(), R.layout.toast_layout, null);

			mToast.setView(view);
			mToast.setText(msg);
			mToast.setDuration(Toast.LENGTH_LONG);
			mToast.setGravity(Gravity.CENTER,0,0);
		} else {
			mToast.setText(msg);
			mToast.setDuration(Toast.LENGTH_LONG);
		}
		mToast.show();

	}

	/**
	 * If nothing has been shown yet, this does nothing. The field is not cleared, so the next
	 * showToast reuses the same Toast.
	 */
	public static void cancleToast() {
		if (mToast != null) {
			mToast.cancel();
		}
	}
}
