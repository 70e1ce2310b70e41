/*
 * Click handler for an OrderFragment whose behaviour is set by the action code fixed at
 * construction. Action 0 logs and opens payment with false. Every other action reads the
 * fragment's filter levels from its database and builds a dropdown that marks the entry whose ID
 * equals the fragment's filterEbenId. It shows that dropdown centered under zielLabelView and
 * attaches a selection callback built from this listener.
 */
package app.ui;

import android.database.Cursor;
import android.view.View;

import com.velralor.pos.R;
import com.viewpagerindicator.Category;
import com.viewpagerindicator.CategoryDropdownMenu;

import java.util.ArrayList;

import app.log.AppLog;

public final class OrderFragment_ClickListener implements View.OnClickListener {

    public final int action;
    public final OrderFragment that;

    public OrderFragment_ClickListener(OrderFragment that, int action) {
        this.action = action;
        this.that = that;
    }

    @Override
    public final void onClick(View v) {
        switch (action) {
            case 0:
                AppLog.info("BestellungFragment", "BT bezahlen()");
                that.openPayment(false);
                break;
            default:
                ArrayList<Category> values = new ArrayList<>();

                // The cursor is closed after the loop whether or not it had rows. With no rows, no
                // menu is created and the previous mEbeneMenu is left as it was.
                Cursor filter = that.db.getFilterEbenen();
                if (filter.moveToFirst()) {
                    do {
                        long id = filter.getLong(0);
                        Category item = new Category(id, id == that.filterEbenId, filter.getString(1));
                        values.add(item);
                    } while (filter.moveToNext());

                    that.mEbeneMenu = new CategoryDropdownMenu(that.getActivity(), values, R.color.expliste_group_grau);
                    that.mEbeneMenu.setHeight(-2); // LayoutParams.WRAP_CONTENT

                    float dpWidth = 200.0f;
                    float density = that.getResources().getDisplayMetrics().density;
                    // Converts 200 dp to pixels, so at density 2.0 the menu is 400 px wide.
                    int w = (int) (dpWidth * density);
                    that.mEbeneMenu.setWidth(w);
                    that.mEbeneMenu.setOutsideTouchable(true);
                    that.mEbeneMenu.setFocusable(true);

                    // The horizontal offset centers the menu under the label: a 300 px label and a
                    // 400 px menu give 150 - 200 = -50, shifting it 50 px left, while the 10 px
                    // vertical offset drops it slightly below.
                    that.mEbeneMenu.showAsDropDown(that.zielLabelView, that.zielLabelView.getWidth() / 2 - w / 2, 10);
                    that.mEbeneMenu.setCategorySelectedListener(new ConfirmCallbackLambda(this));
                }
                filter.close();
                break;
        }
    }
}
