/*
 * Receives callbacks from the electronic scale service and reflects them on the ScaleController.
 * Error codes switch the connection icons between red and green. Each data callback stores the
 * three readings on the controller, then posts ActionRunnable kind 5 to the UI thread. Price
 * callbacks are ignored.
 */
package app.dialog;

import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.content.res.AppCompatResources;

import com.velralor.pos.R;
import com.sunmi.electronicscaleservice.ScaleCallback;


import app.ui.handlers.ActionRunnable;

public final class ScaleCallbackImpl extends ScaleCallback.Stub {
	public final View view;
	public final ImageView image;
	public final ScaleController scale;

	public ScaleCallbackImpl(ScaleController scale, View view, ImageView image) {
		this.scale = scale;
		this.view = view;
		this.image = image;
	}

	@Override
	public final void error(int errorCode) {
		ImageView image = this.image;
		ScaleController scale = this.scale;
		// Zero means no error and turns both icons green; any other code turns them red and is
		// logged. The secondary icon is optional and is skipped when null.
		if (errorCode != 0) {
			image.setImageDrawable(AppCompatResources.getDrawable(scale.activity, R.drawable.ic_info_connect_red));
			ImageView secondaryIcon = scale.secondaryIcon;
			if (secondaryIcon != null) {
				secondaryIcon.setImageDrawable(AppCompatResources.getDrawable(scale.activity, R.drawable.ic_info_connect_red));
			}
			Object[] logArgs = new Object[]{"error(), errorCode: " + errorCode};
			scale.logger.LogE("SunmiS2Scale", logArgs);
		} else {
			image.setImageDrawable(AppCompatResources.getDrawable(scale.activity, R.drawable.ic_info_connect_green));
			ImageView secondaryIcon = scale.secondaryIcon;
			if (secondaryIcon != null) {
				secondaryIcon.setImageDrawable(AppCompatResources.getDrawable(scale.activity, R.drawable.ic_info_connect_green));
			}
		}
	}

	@Override
	public final void getData(int net, int weight, int tara) {
		ScaleController scale = this.scale;
		// The service passes net first, so the argument order differs from the field order here.
		// All three fields are written before the UI runnable is posted, so it reads this
		// callback's values.
		scale.weight = weight;
		scale.netWeight = net;
		scale.tareWeight = tara;
		scale.activity.runOnUiThread(new ActionRunnable(this, 5));
	}

	@Override
	public final void getPrice(int weight, int tara, int net, String unitLabel, String priceLabel, int factor) {
	}
}
