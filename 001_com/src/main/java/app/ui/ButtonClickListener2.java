/*
 * Click handler that opens the fragment's booking dialog: type 0 requests dialog mode 1, and every
 * other type requests mode 2.
 */
package app.ui;

import android.view.View;

public final class ButtonClickListener2 implements View.OnClickListener {
        public final int type;
        public final CashbookFragment fragment;

        public ButtonClickListener2(CashbookFragment fragment, int type) {
            this.type = type;
            this.fragment = fragment;
        }

        @Override
        public void onClick(View v) {
            // Any type other than 0, for example 1 or 5, falls to the default branch and opens
            // mode 2.
            switch (type) {
                case 0:
                    fragment.getActivity();
                    CashbookFragment.showBookingDialog(fragment, 1);
                    return;
                default:
                    fragment.getActivity();
                    CashbookFragment.showBookingDialog(fragment, 2);
                    return;
            }
        }
    }
