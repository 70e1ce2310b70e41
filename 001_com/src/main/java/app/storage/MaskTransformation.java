/*
 * Replaces a field's displayed text with a masking wrapper, chosen by the mode given at
 * construction.
 */
package app.storage;

import android.text.method.PasswordTransformationMethod;
import android.view.View;

import app.dialogs.MaskedCharSequence;

public final class MaskTransformation extends PasswordTransformationMethod {
    public final int mode;

    public MaskTransformation(int styleIndex) {
        this.mode = styleIndex;
    }

    @Override
    public final CharSequence getTransformation(CharSequence source, View view) {
        // Mode 0 gives a MaskedSequence, which shows every character as an asterisk. Any other
        // value, negatives included, takes the default branch and wraps the source in a
        // MaskedCharSequence. The password dialog passes 0.
        switch(this.mode) {
            case 0:
                MaskedSequence masked = new MaskedSequence();
                masked.source = source;
                return masked;
            default:
                MaskedCharSequence styled = new MaskedCharSequence();
                styled.source = source;
                return styled;
        }
    }
}
