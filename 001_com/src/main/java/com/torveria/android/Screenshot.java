/*
 * Captures the activity's window as a JPEG by drawing the decor view onto a bitmap the size of the
 * default display and compressing it. If capture fails it logs the error and returns null.
 */
package com.torveria.android;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

class Screenshot {

	private Activity activity;

	public Screenshot(Activity activity) {
		this.activity = activity;
	}

	/**
	 * Returns the JPEG bytes at quality 70, or null when the decor view is missing or any step
	 * throws. The exception is logged, not rethrown.
	 */
	protected byte[] screenShot() throws IOException {
		View rootView = this.activity.getWindow().getDecorView();
		byte[] bb = null;
		if (rootView == null) {
			Log.e("PUSHLINK","Screen shot not captured. Use PushLink.setCurrentActivity inside onResume");
		} else {
			try {
			     Display d = ((WindowManager) activity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay(); 
			     // ARGB_8888 uses four bytes per pixel, so a 1080x1920 display needs 8,294,400
			     // bytes before compression.
			     Bitmap b = Bitmap.createBitmap(d.getWidth(), d.getHeight(), Bitmap.Config.ARGB_8888);
			     rootView.draw(new Canvas(b));
			     ByteArrayOutputStream bs = new ByteArrayOutputStream();
			     b.compress(Bitmap.CompressFormat.JPEG,70,bs);
			     bb = bs.toByteArray();
			     bs.close();
			} catch (Exception e) {
				Log.e("PUSHLINK","Screen shot not captured.", e);
			}
		}
		return bb;
	}
}
