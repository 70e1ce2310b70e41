/*
 * Creates value views for the cashbook's view switcher: only type 0 follows the fragment's
 * incognito flag, while type 1 and every other type create a non-incognito view.
 */
package app.ui;

import android.view.View;
import android.widget.ViewSwitcher;

public final class ViewFactoryImpl implements ViewSwitcher.ViewFactory {
        public final int type;
        public final CashbookFragment fragment;

        public ViewFactoryImpl(CashbookFragment fragment, int type) {
            this.type = type;
            this.fragment = fragment;
        }

        @Override
        public View makeView() {
            switch(type) {
                case 0:
                    // The incognito flag is read each time a view is made.
                    return CashbookFragment.createValueView(fragment, fragment.incognito);
                case 1:
                    return CashbookFragment.createValueView(fragment, false);
                default:
                    return CashbookFragment.createValueView(fragment, false);
            }
        }
    }
