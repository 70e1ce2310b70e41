/*
 * Customer-facing screen shown on a given Display, switching between waiting, payment and order
 * screens. onCreate picks a layout from DisplayHelper's second-display flag and a device check,
 * finds its views and attaches an ItemCursorAdapter to a horizontal list. updateState then swaps
 * backgrounds, images, titles, visibility and text sizes for a numbered state. updateState depends
 * on the views that onCreate assigns, so it must run after onCreate; before that, the failure is
 * caught and only logged.
 */
package app.display;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.log.AppLog;
import app.log.DeviceHelper;

import com.velralor.pos.R;

public final class TextDisplay extends BasePresentation {

    /**
     * Kept apart from the presentation's own context; used for the list's layout manager and for
     * the title strings.
     */
    public final Context outerContext;

    // Komponenten-Verwaltung fuer GUI
    public TextView pTitle, pTime, pAmount, pSubtitle;
    public RecyclerView mRvDisplay;
    public ItemCursorAdapter mAdapter;
    public ImageView imageView2;
    public LinearLayout loadingprogress;
    public LinearLayout mRoot;
    public LinearLayout loadingLogo;
    public ProgressBar progressBar;



    public TextDisplay(Context outerContext, Display display) {
        super(outerContext, display);
        this.outerContext = outerContext;
    }


    /**
     * Only logs; this screen does nothing else when it is shown or hidden.
     */
    @Override
    public void setActive(boolean isShow) {
        AppLog.logFormatted("TextDisplay", "onSelect(), isShow: " + isShow);
    }


    @SuppressLint("ResourceType")
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // The flag is set only by DisplayHelper.detectDisplays; if that has not run, this takes
        // the single-display layout.
        if (DisplayHelper.getInstance().hasSecondDisplay) {
            if (DeviceHelper.isSunmiD3Mini())
                setContentView(R.layout.activity_order_display_d2mini);
            else
                setContentView(R.layout.activity_order_display);
        } else
            setContentView(R.layout.activity_order_display_single);


        // Views suchen
        mRoot = findViewById(R.id.orderroot);
        pTitle = findViewById(R.id.titletext);
        pTime = findViewById(R.id.ptime);
        pAmount = findViewById(R.id.paymsg);
        loadingprogress = findViewById(R.id.progressLoading);

        pSubtitle = findViewById(R.id.subTitle);

        mRvDisplay = (RecyclerView) findViewById(R.id.rvItem);

        // Items are laid out in one horizontal row.
        mRvDisplay.setLayoutManager(new LinearLayoutManager(outerContext, LinearLayoutManager.HORIZONTAL, false));

        mAdapter = new ItemCursorAdapter();
        mRvDisplay.setAdapter(mAdapter);

        imageView2 = findViewById(R.id.accessdeny);

        loadingLogo = findViewById(R.id.loadinglogo);
        progressBar = findViewById(R.id.progressOrder);


    }

    public void updateState(int state, String paymsg, String tableText) {
        try {

            AppLog.logFormatted("TextDisplay", "update() amount: " + paymsg + ", state: " + state);
            // Hidden first so that only state 3 shows the progress bar; any other state, including
            // an unknown number, leaves it hidden.
            progressBar.setVisibility(View.GONE);
            switch (state) {
                case 0:

                    loadingprogress.setVisibility(View.VISIBLE);
                    pSubtitle.setVisibility(View.GONE);
                    loadingLogo.setVisibility(View.VISIBLE);
                    mRoot.setBackgroundResource(R.drawable.background_service);
                    imageView2.setImageResource(R.drawable.mood);
                    // Resets the selection to the first item, then redraws the list and scrolls it
                    // back to its start.
                    mAdapter.selectedPosition = 0;
                    mAdapter.notifyDataSetChanged();
                    mRvDisplay.smoothScrollToPosition(0);

                    pTitle.setText(outerContext.getText(R.string.title_order_t));


                    // A null paymsg keeps the previous amount text, whereas a null tableText
                    // clears the time line; otherwise the line reads the memo string, a space and
                    // tableText.
                    if (paymsg != null)
                        pAmount.setText(paymsg);
                    if (tableText != null)
                        pTime.setText(getResources().getText(R.string.memo) + " " + tableText);
                    else
                        pTime.setText("");

                    // The amount text is larger on a two-display setup: 110 there, 68 on a single
                    // display.
                    if (DisplayHelper.getInstance().hasSecondDisplay)
                        pAmount.setTextSize(110);
                    else
                        pAmount.setTextSize(68);
                    break;

                case 1:
                    pSubtitle.setVisibility(View.VISIBLE);
                    loadingprogress.setVisibility(View.GONE);
                    mRoot.setBackgroundResource(R.drawable.background_warning);
                    imageView2.setImageResource(R.drawable.shoppingcard);
                    pTitle.setText(outerContext.getText((R.string.uberschrityte_pay)));
                    pSubtitle.setText(R.string.uberschrift_startpay);
                    if (paymsg != null)
                        pAmount.setText(paymsg);
                    if (tableText != null)
                        pTime.setText(getResources().getText(R.string.memo) + " " + tableText);
                    else
                        pTime.setText("");

                    if (DisplayHelper.getInstance().hasSecondDisplay)
                        pAmount.setTextSize(110);
                    else
                        pAmount.setTextSize(68);
                    // Works only while the image set above is an AnimationDrawable. Otherwise the
                    // cast throws after the texts are already set, and the catch logs it.
                    AnimationDrawable progressLoadAnimation = (AnimationDrawable) imageView2.getDrawable();
                    progressLoadAnimation.start();

                    break;

                case 2:
                    loadingLogo.setVisibility(View.GONE);
                    mRoot.setBackgroundResource(R.drawable.background_order);
                    imageView2.setImageResource(R.drawable.reebok);
                    pTitle.setText(outerContext.getText((R.string.login_t)));

                    if (paymsg != null)
                        pAmount.setText(paymsg);
                    if (tableText != null)
                        pTime.setText(getResources().getText(R.string.memo) + " " + tableText);
                    else
                        pTime.setText("");

                    // The order state uses smaller amount text than states 0 and 1: 90 or 45.
                    if (DisplayHelper.getInstance().hasSecondDisplay)
                        pAmount.setTextSize(90);
                    else
                        pAmount.setTextSize(45);


                    break;

                // Payment in progress: the only state that shows progressBar; it also shows the
                // subtitle and hides the loading view.
                case 3:
                    pTitle.setText(R.string.ueberschrift_pay);
                    if (paymsg != null)
                        pAmount.setText(paymsg);
                    if (tableText != null)
                        pTime.setText(getResources().getText(R.string.memo) + " " + tableText);
                    else
                        pTime.setText("");

                    progressBar.setVisibility(View.VISIBLE);
                    pSubtitle.setVisibility(View.VISIBLE);
                    loadingprogress.setVisibility(View.GONE);

                    mRoot.setBackgroundResource(R.drawable.background_service);
                    imageView2.setImageResource(R.drawable.mood);
                    pSubtitle.setText(R.string.untuberschrift_pay);
                    break;


                // Reset state: blanks all texts and drops the adapter's cursor, which notifies
                // removal of the current items.
                case 4:
                    mRoot.setBackgroundResource(R.drawable.background_service);
                    imageView2.setImageResource(R.drawable.mood);
                    loadingLogo.setVisibility(View.VISIBLE);
                    pSubtitle.setVisibility(View.GONE);
                    loadingprogress.setVisibility(View.VISIBLE);
                    pTitle.setText("");
                    pAmount.setText("");
                    pTime.setText("");
                    mAdapter.swapCursor(null);

                    break;

            }
        } catch (Exception e) {

            // Failures in every state end here and are only logged, so a partly applied state can
            // stay on screen.
            AppLog.logExceptionWithTag("TextDisplay", e);

        }
    }
}
