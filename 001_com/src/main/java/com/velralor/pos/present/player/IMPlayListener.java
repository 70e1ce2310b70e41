/*
 * Callbacks for start, resume, pause and completion, each receiving the player.
 */
package com.velralor.pos.present.player;

public interface IMPlayListener {

	void onStart(IMPlayer player);

	void onResume(IMPlayer player);


	void onPause(IMPlayer player);

	void onComplete(IMPlayer player);

}
