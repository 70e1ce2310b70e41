/*
 * Text presentation of the payment flow on a secondary display. onCreate picks a layout by screen
 * size and device and wires a horizontal list of payment methods fed through changeCursor.
 * update(amount, change, state) then switches among five screens. State 0 is amount payable with
 * the first method highlighted, 1 is paid with an animated icon, 2 is goodbye, 3 is paying with a
 * spinner, and 4 is a full reset. All views are resolved in onCreate, so update, setSelect and
 * changeCursor need it to have run first.
 */
package com.velralor.pos.present;

import android.content.Context;
import android.database.Cursor;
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

import com.velralor.loggerlib.FileLogger;
import com.velralor.pos.R;

public class TextDisplay extends BasePresentation {
    private static final String TAG = "TextDisplay";

    private final Context mCtx;
    /**
     * Holds the last state passed to update, including values that no case handles.
     */
    public int state;
    private ProgressBar presentProgress;
    private LinearLayout llPresentInfo;
    private TextView tv;
    private TextView tvChangeMoney;
    private LinearLayout root;
    private TextView tvTitle;
    private LinearLayout llPresentChoosePayMode;
    private TextView tvPaySuccess;
    private RecyclerView paymentMethodView;
    private PaymentMethodAdapter mAdapter;
    private ImageView ivTitle;

    public TextDisplay(Context ctx, Display display) {
        super(ctx, display);
        this.mCtx = ctx;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On a small screen, D3mini gets its own layout; every other device uses the shared small
        // or normal text layout.
        if (ScreenManager.getInstance().isMinScreen()) {
            if (CustomerDisplayHelper.isD3mini()) {
                setContentView(R.layout.vice_text_min_d3mini_layout);
            } else {
                setContentView(R.layout.vice_text_min_layout);
            }
        } else {
            setContentView(R.layout.vice_text_layout);
        }
        root = findViewById(R.id.root);
        tvTitle = findViewById(R.id.tv_title);
        tvChangeMoney = findViewById(R.id.tv_changemoney);
        tv = findViewById(R.id.tv);
        llPresentChoosePayMode = findViewById(R.id.ll_present_choose_pay_mode);
        tvPaySuccess = findViewById(R.id.tv_pay_success);
        paymentMethodView = findViewById(R.id.recycler_payment_method);
        paymentMethodView.setLayoutManager(new LinearLayoutManager(mCtx,
                LinearLayoutManager.HORIZONTAL, false));
        // Each method row shows the "ba_name" column. The list is empty until changeCursor
        // supplies a cursor.
        mAdapter = new PaymentMethodAdapter(R.layout.vice_text_item, "ba_name",
                R.id.payment_method_tv);
        paymentMethodView.setAdapter(mAdapter);
        ivTitle = findViewById(R.id.iv_title);
        llPresentInfo = findViewById(R.id.ll_present_info);
        presentProgress = findViewById(R.id.present_progress);
    }

    public void changeCursor(Cursor cursor) {
        FileLogger.d(TAG, "changeCursor", new Object[0]);
        mAdapter.swapCursor(cursor);
    }

    /**
     * The spinner is hidden first, and only state 3 shows it again. A state outside 0–4 just
     * records the value and hides the spinner. Any exception, including one from playAnim, is
     * logged and leaves the screen partly updated.
     */
    public void update(String string, String changeMoney, int state) {
        try {
            FileLogger.d(TAG, "update() amount: " + string + ", state: " + state, new Object[0]);
            this.state = state;
            presentProgress.setVisibility(View.GONE);
            switch (state) {
                // Reset screen: it clears all three texts and empties the method list by swapping
                // in a null cursor.
                case 4:
                    root.setBackgroundResource(R.drawable.present_bg_text1);
                    ivTitle.setImageResource(R.drawable.present_pay_iv1);
                    llPresentInfo.setVisibility(View.VISIBLE);
                    tvPaySuccess.setVisibility(View.GONE);
                    llPresentChoosePayMode.setVisibility(View.VISIBLE);
                    tvTitle.setText("");
                    tv.setText("");
                    tvChangeMoney.setText("");
                    mAdapter.swapCursor(null);
                    break;
                // Paying screen: the chooser is hidden and the wait text is shown. The info
                // block's visibility is left as it was, so after state 2 it stays hidden.
                case 3:
                    tvTitle.setText(R.string.txt_presenter_pay_paying);
                    // A null amount keeps the previous amount text, while a null change clears the
                    // change line. For example, change "2,50" shows the change label, a space, and
                    // "2,50".
                    if (string != null) {
                        tv.setText(string);

                    }
                    if (changeMoney != null) {
                        tvChangeMoney.setText(getResources().getText(R.string.txt_presenter_change_money) + " " + changeMoney);
                    } else {
                        tvChangeMoney.setText("");
                    }
                    presentProgress.setVisibility(View.VISIBLE);
                    tvPaySuccess.setVisibility(View.VISIBLE);
                    llPresentChoosePayMode.setVisibility(View.GONE);
                    root.setBackgroundResource(R.drawable.present_bg_text1);
                    ivTitle.setImageResource(R.drawable.present_pay_iv1);
                    tvPaySuccess.setText(R.string.txt_presenter_pay_paying_wait);
                    break;
                // Goodbye screen: the info block is hidden, and the amount text size is 90 on
                // small screens and 45 otherwise.
                case 2:
                    llPresentInfo.setVisibility(View.GONE);
                    root.setBackgroundResource(R.drawable.present_bg_text3);
                    ivTitle.setImageResource(R.drawable.present_pay_iv3);
                    tvTitle.setText(mCtx.getText(R.string.txt_presenter_tips_bye_again));
                    if (string != null) {
                        tv.setText(string);

                    }

                    if (changeMoney != null) {
                        tvChangeMoney.setText(getResources().getText(R.string.txt_presenter_change_money) + " " + changeMoney);
                    } else {
                        tvChangeMoney.setText("");
                    }
                    tv.setTextSize(ScreenManager.getInstance().isMinScreen() ? 90f:45f);
                    break;
                // Paid screen: the thank-you text is shown, and the amount is sized 110 or 68. The
                // icon animation starts only after present_pay_iv2 has been set.
                case 1:
                    tvPaySuccess.setVisibility(View.VISIBLE);
                    llPresentChoosePayMode.setVisibility(View.GONE);
                    root.setBackgroundResource(R.drawable.present_bg_text2);
                    ivTitle.setImageResource(R.drawable.present_pay_iv2);
                    tvTitle.setText(mCtx.getText(R.string.txt_presenter_pay));
                    tvPaySuccess.setText(R.string.txt_presenter_pay_thank_you);

                    if (string != null) {
                        tv.setText(string);

                    }
                    if (changeMoney != null) {
                        tvChangeMoney.setText(getResources().getText(R.string.txt_presenter_change_money) + " " + changeMoney);
                    } else {
                        tvChangeMoney.setText("");

                    }
                    tv.setTextSize(ScreenManager.getInstance().isMinScreen() ? 110f:68f);
                    playAnim();
                    break;
                // Payable screen: the info block and the method chooser come back, and the first
                // method is highlighted and scrolled into view.
                case 0:
                    llPresentInfo.setVisibility(View.VISIBLE);
                    tvPaySuccess.setVisibility(View.GONE);
                    llPresentChoosePayMode.setVisibility(View.VISIBLE);
                    root.setBackgroundResource(R.drawable.present_bg_text1);
                    ivTitle.setImageResource(R.drawable.present_pay_iv1);
                    setSelect(0);

                    tvTitle.setText(mCtx.getText(R.string.txt_presenter_payable));
                    if (string != null) {
                        tv.setText(string);

                    }

                    if (changeMoney != null) {
                        tvChangeMoney.setText(getResources().getText(R.string.txt_presenter_change_money) + " " + changeMoney);
                    } else {
                        tvChangeMoney.setText("");
                    }
                    tv.setTextSize(ScreenManager.getInstance().isMinScreen() ? 110f:68f);

                    break;

            }
        } catch (Exception e) {
            FileLogger.e(TAG, e);
        }
    }

    void playAnim() {
        // Works only when the icon's current drawable is an AnimationDrawable. Any other drawable
        // makes the cast throw, and update's catch logs it.
        AnimationDrawable animationDrawable = (AnimationDrawable) ivTitle.getDrawable();
        animationDrawable.start();
    }


    /**
     * Moves the highlight first, then scrolls the horizontal list so that item is in view.
     */
    public void setSelect(int pos) {
        mAdapter.setSelectedPosition(pos);
        paymentMethodView.smoothScrollToPosition(pos);
    }

    @Override
    public void onSelect(boolean isShow) {
        // Only logs; showing or hiding changes nothing here.
        FileLogger.d(TAG, "onSelect(), isShow: " + isShow, new Object[0]);
    }
}
