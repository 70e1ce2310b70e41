/*
 * Shows one media file on the given Display: a still image decoded from the path, or a looping
 * video played in a SurfaceView through MPlayer. onCreate picks the mode from the path, and only
 * the video mode calls initPlayer, so for images, unknown file types or a null path the player
 * stays null and onSelect does nothing. onSelect(true) loads the source at the saved position and
 * resumes; onSelect(false) saves the current position. The saved position is a static field that
 * ImageVideoMenuDisplay also reads and writes. onStop destroys the player.
 */
package com.velralor.pos.present;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Display;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.velralor.loggerlib.FileLogger;
import com.velralor.pos.R;
import com.velralor.pos.present.player.IMPlayListener;
import com.velralor.pos.present.player.IMPlayer;
import com.velralor.pos.present.player.MPlayer;
import com.velralor.pos.present.player.MPlayerException;
import com.velralor.pos.present.player.MinimalDisplay;

public class ImageVideoDisplay extends BasePresentation {

    private final String 			TAG = "VideoDisplay";
    private SurfaceView mPlayerView;
    private FrameLayout 		container;
    private MPlayer player;
    private String path;
    private Handler myHandle=new Handler(Looper.getMainLooper());
    /**
     * Last saved playback position in the units MPlayer.getPosition reports. It is static, so it
     * outlives any one presentation and is shared with ImageVideoMenuDisplay.
     */
    public static int positon;
    private View mScaleView;
    public ImageVideoDisplay(Context outerContext, Display display,String path) {
        super(outerContext, display);
        this.path= path;
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vice_video_layout);
        ImageView mImageView = findViewById(R.id.mImageView);
        if (path!=null){
            try {
                // The image check runs first. A path that is neither an image nor a video leaves
                // both views at their layout defaults and creates no player.
                boolean isImage=CustomerDisplayHelper.isImageFile(path);
                // Looked up before branching because both branches set its visibility.
                mPlayerView = (SurfaceView)findViewById(R.id.mPlayerView);
                if (isImage){
                    Bitmap bitmap = BitmapFactory.decodeFile(path);
                    mImageView.setImageBitmap(bitmap);
                    mImageView.setVisibility(View.VISIBLE);
                    mPlayerView.setVisibility(View.GONE);
                }
                else {
                    boolean isVideo=CustomerDisplayHelper.isVideoFile(path);
                    if (isVideo){
                        mImageView.setVisibility(View.GONE);
                        mPlayerView.setVisibility(View.VISIBLE);
                        container = (FrameLayout)findViewById(R.id.playerContainer);
                        initPlayer();
                    }
                }
            }catch (Exception e){
                FileLogger.e(TAG,e);
            }
        } else {
            if (Build.MODEL.equals("D3 PRO") || Build.MODEL.contains("T3 PRO") || Build.MODEL.contains("T3")) {
                if (Build.BRAND.equals("SUNMI")) {
                }
            }
        }

        // Looked up for every path, including a null one, so getScaleView returns the same view in
        // all modes.
        mScaleView = findViewById(R.id.lay_customer_scale);
    }

    public View getScaleView(){
        return mScaleView;
    }

    /**
     * Binds the player to the surface and installs the loop listener. No source is set here; the
     * first setSource comes from onSelect(true).
     */
    private void initPlayer(){
        player = new MPlayer();
        player.setDisplay(new MinimalDisplay(mPlayerView));
        player.setPlayListener(new IMPlayListener() {

            @Override
            public void onStart(IMPlayer player) {
            }

            @Override
            public void onResume(IMPlayer player) {
            }

            @Override
            public void onPause(IMPlayer player) {
            }

            @Override
            public void onComplete(IMPlayer player) {
                // restart the video from the beginning when it ends
                try{
                    // Position 0 makes each completion restart the file from its start. The player
                    // used here is the listener parameter, not the field.
                    player.setSource(path, 0);
                }catch (MPlayerException e){
                    FileLogger.e(TAG,e);
                }

            }
        });
    }

    /**
     * Dismissed, also when its display is removed: the player frees its decoder and surface.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (player != null) {
            // Clearing the field after destroy makes later onSelect calls return at the null guard
            // instead of touching a released player.
            player.onDestroy();
            player = null;
        }
    }

    @Override
    public void onDisplayRemoved() {
        super.onDisplayRemoved();

    }

    @Override
    public void onSelect(boolean isShow) {
        // Null in image mode and after onStop.
        if (player == null) {
            return;
        }
        if (isShow){
            try{
                // Resumes at the shared saved position. If that call throws, the catch below posts
                // a second attempt from position 0 after 3000 ms on the main looper.
                player.setSource(path,positon);
                player.onResume();
            }catch (MPlayerException e){
                FileLogger.e(TAG,e);
               myHandle.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            player.setSource(path, 0);
                            player.onResume();
                        }catch (Exception ex){
                            FileLogger.e(TAG,ex);
                        }
                    }
                },3000);
                FileLogger.d(TAG, "onCreate: ---------->" + e.getMessage(),new Object[0]);
            }
        }
        else {
            // Only a non-zero reading is stored, so a reading of 0 leaves the earlier saved
            // position in place.
            if(player.getPosition()!=0){
                positon=player.getPosition();
            }
        }
    }

}
