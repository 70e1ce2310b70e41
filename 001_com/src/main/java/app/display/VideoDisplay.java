/*
 * Presentation that shows either an image or a video next to a menu list. onCreate picks a layout
 * by device model, brand and DisplayHelper's second-display flag and binds the views through
 * initViews. It then checks imagePath's file name: an image is decoded into placeHolder, and a
 * video gets a Renderer bound to the surface view. setActive(true) prepares and starts that
 * Renderer at videoPosition, setActive(false) saves the position back, and onStop releases it.
 */
package app.display;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.view.Display;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.dispatch.AppContextHolder;
import app.log.AppLog;
import app.log.DeviceHelper;
import app.player.Renderer;
import app.wrapper.WrapperHolder;

import com.velralor.pos.R;
import com.velralor.pos.present.player.MPlayerException;

import java.net.URLConnection;

public final class VideoDisplay extends BasePresentation {


    public ImageView placeHolder;
    public SurfaceView mVideoView;

    public View mPlaceholderView;
    public ListView mlv;
    public TextView tver;
    public TextView titleView;

    /** Playback position kept across show and hide, in ms. */
    public static int videoPosition;


    public Renderer videoPlayer;

    /**
     * Media file path, read in onCreate and passed to prepare in setActive. It has to be assigned
     * before onCreate runs, since the constructor does not set it.
     */
    public String imagePath;

    // MenuCursorAdapter um Menueintraege anzuzeigen
    public MenuCursorAdapter mvideoAdapter;


    // Spalten aus MenuDB, die angezeigt werden sollen
    public static final String[] fromColumns = {"anzahl", "p_name", "p_preis"};
    /**
     * Four view ids for three columns: the last one, a LinearLayout, gets no column value and is
     * used by MenuCursorAdapter only for row shading.
     */
    public static final int[] toViewIds = {R.id.menuanzahl, R.id.menuname, R.id.menupreis, R.id.menu_linear1};


    /**
     * Indexed like toViewIds. Only p_preis is formatted as a price, and its value is replaced by
     * cursor column 6 when that column is above zero.
     */
    public static final boolean[] isPrice = {
            false,
            false,
            true,
            false
    };

    @SuppressLint("ResourceType")
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        boolean isD2Mini = (Build.MODEL.equals("D2mini") && Build.BRAND.equals("SUNMI"));
        if (isD2Mini)
            setContentView(R.layout.activity_video_menu_d2mini);

        if (isD2Mini || DeviceHelper.isSunmiD3Mini()) {
            setContentView(R.layout.activity_video_menu_d2mini);
        } else {
            // With a second display the SUNMI D3 PRO and T3 models get their own layout, and so do
            // they without one. The D2mini and D3 Mini branch ignores the display count.
            if (DisplayHelper.getInstance().hasSecondDisplay)
                if ((Build.MODEL.equals("D3 PRO") || Build.MODEL.contains("T3 PRO") || Build.MODEL.contains("T3"))
                        && Build.BRAND.equals("SUNMI"))
                    setContentView(R.layout.activity_video_menu_t3);
                else
                    setContentView(R.layout.activity_video_menu);
            else {
                if ((Build.MODEL.equals("D3 PRO") || Build.MODEL.contains("T3 PRO") || Build.MODEL.contains("T3"))
                        && Build.BRAND.equals("SUNMI"))
                    setContentView(R.layout.activity_video_menu_single_t3);
                else
                    setContentView(R.layout.activity_video_menu_single);
            }
        }

        // Views must be found before the media setup below, which needs placeHolder and
        // mVideoView.
        initViews();


        String path = imagePath;

        // A null imagePath means nothing is set up and videoPlayer stays null, so setActive then
        // does nothing.
        if (path != null && placeHolder != null && mVideoView != null) {
            try {
                // The type is guessed from the file name alone: a name ending in .png gives
                // image/png. An unknown extension gives null, so neither branch runs and
                // videoPlayer stays null.
                String mimeType = URLConnection.guessContentTypeFromName(path);
                boolean isImage = mimeType != null && mimeType.startsWith("image");

                if (isImage) {
                    // For images - decode and display as bitmap
                    Bitmap bitmap = BitmapFactory.decodeFile(path);
                    placeHolder.setImageBitmap(bitmap);
                    placeHolder.setVisibility(View.VISIBLE);
                    mVideoView.setVisibility(View.GONE);
                } else {
                    // For videos
                    String videoMimeType = URLConnection.guessContentTypeFromName(path);
                    if (videoMimeType != null && videoMimeType.startsWith("video")) {
                        placeHolder.setVisibility(View.GONE);
                        mVideoView.setVisibility(View.VISIBLE);

                        // Creating the Renderer here is what lets setActive play anything; image
                        // paths never get one.
                        videoPlayer = new Renderer();
                        videoPlayer.setSurface(new AppContextHolder(mVideoView));
                        videoPlayer.listener = new WrapperHolder(this);
                    }
                }
            } catch (Exception e) {
                AppLog.logWarning("VideoMenuDisplay", "onCreate: media setup failed", e);
            }
        }

        // Runs initViews a second time: the views are looked up again, and mlv gets a new
        // MenuCursorAdapter in place of the one set by the first call.
        initViews();
    }

    public void initViews() {
        placeHolder = findViewById(R.id.place_holder);
        mVideoView = findViewById(R.id.texturep_videoView);
        LinearLayout playerPlaceholder = findViewById(R.id.player_placeholder);
        LinearLayout menuContainer = findViewById(R.id.lly_right);
        titleView = findViewById(R.id.title);
        mlv = findViewById(R.id.listTitle);
        tver = findViewById(R.id.vers);
        // MenuCursorAdapter erstellen
        int layoutId = (Build.MODEL.equals("D2mini") && Build.BRAND.equals("SUNMI")
                || DeviceHelper.isSunmiD3Mini()) ? R.layout.list_video_menu_item_d2mini : R.layout.list_video_menu_item;

        // The adapter starts with no cursor, so the list shows no rows until a cursor is given to
        // it.
        mvideoAdapter = new MenuCursorAdapter(
                getContext(), layoutId, fromColumns, toViewIds, isPrice);
        mlv.setAdapter(mvideoAdapter);

        mPlaceholderView = findViewById(R.id.video_place_holder);
    }


    /**
     * Showing starts playback from videoPosition. Hiding stores the current
     * position there.
     */
    @Override
    public void setActive(boolean isShow) {
        if (videoPlayer != null) {
            if (isShow) {
                try {
                    // Starts only when no MediaPlayer exists yet or it is not playing, so a
                    // repeated show does not restart a running video.
                    if (videoPlayer.mediaPlayer == null || !videoPlayer.mediaPlayer.isPlaying()) {
                        videoPlayer.prepare(videoPosition, imagePath);
                        videoPlayer.started = true;
                        videoPlayer.start();
                    }
                } catch (MPlayerException e) {
                    AppLog.logExceptionWithTag("VideoMenuDisplay", e);
                    AppLog.logFormatted("VideoMenuDisplay", "onCreate: ---------->" + e.getMessage());
                }
            } else {
                // remember the playback position so showing again resumes from there
                MediaPlayer mediaPlayer = videoPlayer.mediaPlayer;
                int currentPosition;
                if (mediaPlayer != null) {
                    currentPosition = mediaPlayer.getCurrentPosition();
                    videoPlayer.position = currentPosition;
                } else {
                    currentPosition = 0;
                }
                // A position of 0, which includes having no MediaPlayer, leaves videoPosition
                // unchanged. Example: hidden at 12000 ms, videoPosition becomes 12000 and the next
                // show prepares from there. videoPosition is static, so all VideoDisplay instances
                // share it.
                if (currentPosition != 0) {
                    int savedPosition = 0;
                    MediaPlayer player = videoPlayer.mediaPlayer;
                    if (player != null) {
                        savedPosition = player.getCurrentPosition();
                        videoPlayer.position = savedPosition;
                    }
                    videoPosition = savedPosition;
                }
            }

        }
    }

    /**
     * Dismissed, also when its display is removed: the video's player is released. A show again
     * prepares a new one in setActive(true).
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (videoPlayer != null) videoPlayer.release();
    }

    /**
     * Sets no fields of its own; imagePath must be assigned separately.
     */
    public VideoDisplay(Context context, Display display) {
        super(context, display);
    }

}
