package app.player;

import android.media.MediaPlayer;
import android.view.SurfaceView;

import app.dispatch.AppContextHolder;

import com.velralor.pos.present.player.MPlayerException;

/**
 * Plays one looping video on the SurfaceView held by the surface holder. prepare() loads the file
 * and seeks to the given position; start() begins playback.
 */
public final class Renderer {
    public MediaPlayer mediaPlayer;
    public AppContextHolder surface;
    /** Notified object of the owning presentation; kept for its owner. */
    public Object listener;
    public boolean started;
    /** Last known playback position in ms. */
    public int position;

    public void setSurface(AppContextHolder surface) {
        this.surface = surface;
    }

    public void prepare(int position, String path) throws MPlayerException {
        try {
            if (mediaPlayer == null) {
                mediaPlayer = new MediaPlayer();
            } else {
                mediaPlayer.reset();
            }
            mediaPlayer.setDataSource(path);
            if (surface != null && surface.context instanceof SurfaceView) {
                mediaPlayer.setDisplay(((SurfaceView) surface.context).getHolder());
            }
            mediaPlayer.setLooping(true);
            mediaPlayer.prepare();
            this.position = position;
            if (position > 0) {
                mediaPlayer.seekTo(position);
            }
        } catch (Exception e) {
            throw new MPlayerException("cannot prepare " + path, e);
        }
    }

    public void start() {
        if (mediaPlayer != null) {
            mediaPlayer.start();
        }
    }

    /** Frees the player and its decoder; the next prepare() makes a new one. */
    public void release() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
}
