package com.velralor.pos.present.player;

public interface IMPlayer
{

	/**
	 * Start the player or resume if not started
	 */
	void play() throws MPlayerException;

	/**
	 * Pause if playing
	 */
	void pause();



	/**
	 * Set data source
	 * @param resource source to play
	 * @param type source type
	 */
	void setSource(String resource, int type) throws MPlayerException;


	/**
	 * Set a display to player if your player is need
	 * @param display IMDisplay
	 */
	void setDisplay(IMDisplay display);

	/**
	 * You must call this into your OnDestroy method in view or activity
	 */
	void onDestroy();

	/**
	 * Forward from the owning view or activity lifecycle, as with onDestroy.
	 */
	void onResume();

	void onPause();


}
