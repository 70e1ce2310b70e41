/*
 * Builds the TextViews that a ViewSwitcher asks for, styled by the code given at construction.
 * Styles 0 and 1 give identical bold text at 22sp, raised to 28sp on large and extra-large
 * screens; any other style gives bold italic, right-aligned light green text at 18sp, or 28sp on
 * those large screens. The size comes from the size bits of the screen layout, so every child one
 * factory makes looks the same.
 */
package app.ui;

import android.content.res.Configuration;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.velralor.pos.R;

public final class TextViewFactory implements ViewSwitcher.ViewFactory {

    public final int style;

    public final Fragment fragment;

    public TextViewFactory(final Fragment fragment, final int style) {
        this.style = style;
        this.fragment = fragment;
    }

    @Override
    public View makeView() {
        switch (style) {
            case 0:
                final TextView tv = new TextView(fragment.getActivity());
                tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22f);
                tv.setTypeface(tv.getTypeface(), Typeface.BOLD);

                // Larger text on large screens
                final int size = fragment.getResources()
                        .getConfiguration().screenLayout
                        & Configuration.SCREENLAYOUT_SIZE_MASK;
                // Masking with SCREENLAYOUT_SIZE_MASK leaves only the size class; small, normal
                // and undefined sizes match no case and keep 22sp.
                switch (size) {
                    case Configuration.SCREENLAYOUT_SIZE_LARGE,
                            Configuration.SCREENLAYOUT_SIZE_XLARGE:
                        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 28f);
                        break;
                }
                fragment.getActivity();
                return tv;
            case 1:
                // Same settings as style 0.
                final TextView priceText = new TextView(fragment.getActivity());
                priceText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22f);
                priceText.setTypeface(priceText.getTypeface(), Typeface.BOLD);

                final int displaySize = fragment.getResources()
                        .getConfiguration().screenLayout
                        & Configuration.SCREENLAYOUT_SIZE_MASK;
                switch (displaySize) {
                    case Configuration.SCREENLAYOUT_SIZE_LARGE,
                            Configuration.SCREENLAYOUT_SIZE_XLARGE:
                        priceText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 28f);
                        break;
                }
                fragment.getActivity();
                return priceText;
            default:
                final TextView textView = new TextView(fragment.getActivity());
                final int screenSize = fragment.getResources()
                        .getConfiguration().screenLayout
                        & Configuration.SCREENLAYOUT_SIZE_MASK;
                // Unlike styles 0 and 1, the default branch sets the size in both cases rather
                // than overriding a base size. Example: a normal phone screen gives 18sp, a screen
                // reporting LARGE gives 28sp.
                switch (screenSize) {
                    case Configuration.SCREENLAYOUT_SIZE_LARGE,
                            Configuration.SCREENLAYOUT_SIZE_XLARGE:
                        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 28f);
                        break;
                    default:
                        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f);
                }
                textView.setTypeface(textView.getTypeface(), Typeface.BOLD_ITALIC);
                textView.setGravity(Gravity.RIGHT);
                textView.setTextColor(ContextCompat.getColor(fragment.getActivity(), R.color.light_green));
                return textView;
        }
    }
}
