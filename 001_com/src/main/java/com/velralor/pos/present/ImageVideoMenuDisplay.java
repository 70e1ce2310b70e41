/*
 * Shows a media file next to a live list of order lines on a secondary display. onCreate chooses
 * one of five layouts by device model, brand and screen size. It then resolves views and sets up
 * image or video playback the same way ImageVideoDisplay does. Order rows reach the list through
 * changeCursor into a PresentMenusAdapter, and setTotalView fills the total text. Playback
 * position is kept in ImageVideoDisplay.positon, which both classes read and write. onStop
 * releases the player.
 */
package com.velralor.pos.present;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.view.Display;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.velralor.loggerlib.FileLogger;
import com.velralor.pos.R;
import com.velralor.pos.present.player.IMPlayListener;
import com.velralor.pos.present.player.IMPlayer;
import com.velralor.pos.present.player.MPlayer;
import com.velralor.pos.present.player.MPlayerException;
import com.velralor.pos.present.player.MinimalDisplay;

public class ImageVideoMenuDisplay extends BasePresentation {

    private final String TAG = "VideoMenuDisplay";
    private SurfaceView mPlayerView;
    private LinearLayout llyRight;
    private LinearLayout container;
    private ImageView mImageView;
    private MPlayer player;
    private String path;
    private View mScaleView;

    public ImageVideoMenuDisplay(Context outerContext, Display display, String path) {
        super(outerContext, display);
        this.path = path;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // D2mini and D3mini share the smallest layout. For the other two cases, SUNMI devices
        // whose model is "D3 PRO" or contains "T3" get a right-to-left variant. Any model
        // containing "T3 PRO" also contains "T3".
        if (CustomerDisplayHelper.isD2mini()) {
            setContentView(R.layout.vice_video_menu_min_min_layout);
        } else if (CustomerDisplayHelper.isD3mini()) {
            setContentView(R.layout.vice_video_menu_min_min_layout);
        } else if (ScreenManager.getInstance().isMinScreen()) {
            if ((Build.MODEL.equals("D3 PRO") || Build.MODEL.contains("T3 PRO") || Build.MODEL.contains("T3"))
                    && Build.BRAND.equals("SUNMI")) {
                setContentView(R.layout.vice_video_menu_min_layout_right_to_left);
            } else {
                setContentView(R.layout.vice_video_menu_min_layout);
            }
        } else { // SHOW a normal screen
            if ((Build.MODEL.equals("D3 PRO") || Build.MODEL.contains("T3 PRO") || Build.MODEL.contains("T3"))
                    && Build.BRAND.equals("SUNMI")) {
                setContentView(R.layout.vice_video_menu_layout_right_to_left);
            } else {
                setContentView(R.layout.vice_video_menu_layout);
            }
        }
        // Must run before the media block, because that block only runs when the image and player
        // views were found in the chosen layout.
        initView();
        if (path != null && mImageView != null && mPlayerView != null) {
            try {
                boolean isImage = CustomerDisplayHelper.isImageFile(path);
                if (isImage) {
                    Bitmap bitmap = BitmapFactory.decodeFile(path);
                    mImageView.setImageBitmap(bitmap);
                    mImageView.setVisibility(View.VISIBLE);
                    mPlayerView.setVisibility(View.GONE);
                } else {
                    boolean isVideo = CustomerDisplayHelper.isVideoFile(path);
                    if (isVideo) {
                        mImageView.setVisibility(View.GONE);
                        mPlayerView.setVisibility(View.VISIBLE);
                        initPlayer();
                    }
                }
            } catch (Exception e) {
                FileLogger.e(TAG, e);
            }
        }
        // The second pass resolves the same views again and installs a fresh adapter on the list.
        // No cursor can have been given yet, because changeCursor ignores calls while menusAdapter
        // is null.
        initView();
    }

    private void initView() {
        mImageView = findViewById(R.id.mImageView);
        mPlayerView = findViewById(R.id.mPlayerView);
        container = findViewById(R.id.playerContainer);
        llyRight = findViewById(R.id.lly_right);

        mTitle = findViewById(R.id.title);
        mLv = findViewById(R.id.lv);
        // Compact item rows for the two mini devices; all other devices use the standard row
        // layout.
        int viewRes = CustomerDisplayHelper.isD2mini() || CustomerDisplayHelper.isD3mini() ?
                R.layout.menus_presentation_items_d2mini_layout
                : R.layout.menus_presentation_items_layout;
        // Column 6 of the cursor is the free-price column: when its integer value is positive it
        // replaces the listed price.
        menusAdapter = new PresentMenusAdapter(getContext(), viewRes, mFrom,
                mTo, mCurrency, 6);
        mLv.setAdapter(menusAdapter);
        tvMenusRight1 = findViewById(R.id.tv_menus_right1);
        mScaleView = findViewById(R.id.lay_customer_scale);
    }

    private PresentMenusAdapter menusAdapter;
    private ListView mLv;

    private TextView mTitle, tvMenusRight1;
    /**
     * Three source columns feed the first three target views. The fourth target, lly_bg, has no
     * column and gets only the alternating row colour.
     */
    private static final String[] mFrom = new String[]{"anzahl", "p_name", "p_preis"};
    private static final int[] mTo = new int[]{R.id.tvId, R.id.tvName, R.id.tvMoney,
            R.id.lly_bg};
    /**
     * Indexed in step with mTo. Only the third entry, the price column, is formatted as money.
     */
    private static final boolean[] mCurrency = new boolean[]{false, false, true, false};

    /**
     * Replaces the list's cursor and then selects and scrolls to the last row, so the newest line
     * is visible. With an empty cursor the index passed is -1. Before onCreate the adapter is null
     * and the call is ignored.
     */
    public void changeCursor(Cursor cursor) {
        if (menusAdapter != null) {
            menusAdapter.swapCursor(cursor);
            mLv.setSelection(menusAdapter.getCount() - 1);
            mLv.smoothScrollToPosition(menusAdapter.getCount() - 1);
        }
    }

    public void setTotalView(String totalTitle) {
        // Null when the chosen layout has no such view.
        if (tvMenusRight1 != null)
            tvMenusRight1.setText(totalTitle);
    }

    public View getScaleView() {
        return mScaleView;
    }

    /**
     * Same setup as in ImageVideoDisplay: it binds the surface and loops from 0 on completion, and
     * sets no source.
     */
    private void initPlayer() {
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
                try {
                    player.setSource(path, 0);
                } catch (MPlayerException e) {
                    FileLogger.e(TAG, e);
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
            // Nulling the player after destroy makes onSelect return early afterwards.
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
        if (player == null) {
            return;
        }
        if (isShow) {
            try {
                // Unlike ImageVideoDisplay, this skips the reload while a video is already
                // playing, and it makes no delayed retry on failure.
                if (!player.isPlaying()) {
                    player.setSource(path, ImageVideoDisplay.positon);
                    player.onResume();
                }
            } catch (MPlayerException e) {
                FileLogger.e(TAG, e);
                FileLogger.d(TAG, "onCreate: ---------->" + e.getMessage(), new Object[0]);
            }
        } else {
            // Writes into the field shared with ImageVideoDisplay; a zero reading keeps the
            // earlier value.
            if (player.getPosition() != 0) {
                ImageVideoDisplay.positon = player.getPosition();
            }
        }
    }
}
