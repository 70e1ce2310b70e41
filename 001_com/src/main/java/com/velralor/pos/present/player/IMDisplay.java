package com.velralor.pos.present.player;

import android.view.SurfaceHolder;
import android.view.View;

/**
 * Display interface for IPlayer
 */
public interface IMDisplay extends IMPlayListener{


	/**
	 * get display holder for SurfaceView or TextureView when created
	 * @return Display SurfaceHolder
	 */
	SurfaceHolder getHolder();


	/**
	 * Through IMPlayListener, a display also receives the player's playback callbacks.
	 */
	View getDisplayView();

}
