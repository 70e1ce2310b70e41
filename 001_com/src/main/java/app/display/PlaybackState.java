/*
 * Decides in onCreate, from the file name's guessed MIME type, whether the file goes to the image
 * view or to a new Renderer. Only the video branch creates a renderer, so setActive and onStop do
 * nothing for images, for an unknown type or when imagePath is null. setActive(true) prepares and
 * starts playback from the shared position, and setActive(false) writes the current position back
 * there.
 */
package app.display;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;

import app.dispatch.AppContextHolder;
import app.log.AppLog;
import app.player.Renderer;

import com.velralor.pos.R;
import com.velralor.pos.present.player.MPlayerException;

import java.net.URLConnection;

/**
 * Main customer display presentation: shows the file at imagePath as a still image or as a
 * looping video. Showing resumes the video at VideoDisplay.videoPosition, hiding stores it there.
 */
public final class PlaybackState extends BasePresentation {
    public Handler handler;
    /**
     * Must be assigned before onCreate runs: a null path returns early, no view is picked and
     * renderer stays null.
     */
    public String imagePath;
    public Renderer renderer;

    public PlaybackState(Context context, Display display) {
        super(context, display);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vice_video_layout);
        ImageView imageView = findViewById(R.id.mImageView);
        SurfaceView playerView = findViewById(R.id.mPlayerView);
        if (imagePath == null || imageView == null || playerView == null) {
            return;
        }
        // The guess uses only the file name's extension, e.g. "a.png" gives "image/png"; an
        // unknown extension gives null, so neither branch runs.
        String mimeType = URLConnection.guessContentTypeFromName(imagePath);
        if (mimeType != null && mimeType.startsWith("image")) {
            imageView.setImageBitmap(BitmapFactory.decodeFile(imagePath));
            imageView.setVisibility(View.VISIBLE);
            playerView.setVisibility(View.GONE);
        } else if (mimeType != null && mimeType.startsWith("video")) {
            imageView.setVisibility(View.GONE);
            playerView.setVisibility(View.VISIBLE);
            renderer = new Renderer();
            // AppContextHolder built from one object carries the surface view as both its context
            // and its data.
            renderer.setSurface(new AppContextHolder(playerView));
        }
    }

    /**
     * Dismissed, also when its display is removed: the video's player is released. A show again
     * prepares a new one in setActive(true).
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (renderer != null) renderer.release();
    }

    @Override
    public void setActive(boolean active) {
        if (renderer == null) {
            return;
        }
        if (active) {
            try {
                // Keeps a repeated setActive(true) from restarting a video that is already
                // playing.
                if (renderer.mediaPlayer == null || !renderer.mediaPlayer.isPlaying()) {
                    renderer.prepare(VideoDisplay.videoPosition, imagePath);
                    renderer.started = true;
                    renderer.start();
                }
            } catch (MPlayerException e) {
                AppLog.logExceptionWithTag("VideoDisplay", e);
            }
        } else if (renderer.mediaPlayer != null && renderer.mediaPlayer.getCurrentPosition() != 0) {
            // Written to the class field VideoDisplay.videoPosition, so the next presentation's
            // setActive(true) resumes from here.
            renderer.position = renderer.mediaPlayer.getCurrentPosition();
            VideoDisplay.videoPosition = renderer.position;
        }
    }
}
