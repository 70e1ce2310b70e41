package components;

import androidx.compose.material3.ButtonKt;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.runtime.internal.ComposableLambdaKt;

import com.velralor.pos.kds.presentation.viewmodel.OrderProductUiModel;

import kotlin.Function;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function3;

/**
 * Composable content for the info dialog's buttons, plus a product callback; variant decides
 * which, and the types of data and action change with it.
 */
public final class DialogLambda implements Function2 {
    public final Object data;
    public final Function action;
    public final int variant;

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object p1, Object p2) {
        // Variants 0 and 1 need data as a String and action as a Function0. Any other variant
        // needs an OrderProductUiModel and a Function3, or the casts throw ClassCastException.
        switch (variant) {
            case 0:
                Composer composer = (Composer) p1;
                int intValue = ((Number) p2).intValue();
                // The button is skipped only when the low two flag bits equal 2 and the composer
                // reports it may skip.
                if ((intValue & 3) == 2 && composer.getSkipping()) {
                    composer.skipToGroupEnd();
                } else {
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventStart(-1848470986, intValue, -1, "com.velralor.pos.kds.component.InfoDialog.<anonymous> (DialogComponent.kt:25)");
                    }
                    // The label lambda is remembered, so recomposition reuses it instead of
                    // allocating a new one.
                    ButtonKt.TextButton((Function0) action, null, false, null, null, null, null, null, null, ComposableLambdaKt.rememberComposableLambda(184141081, true, new DialogTextLambda((String) data, 0), composer, 54), composer, 805306368, 510);
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventEnd();
                    }
                }
                return Unit.INSTANCE;
            case 1:
                Composer composer2 = (Composer) p1;
                int intValue2 = ((Number) p2).intValue();
                if ((intValue2 & 3) == 2 && composer2.getSkipping()) {
                    composer2.skipToGroupEnd();
                } else {
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventStart(-1510183436, intValue2, -1, "com.velralor.pos.kds.component.InfoDialog.<anonymous> (DialogComponent.kt:30)");
                    }
                    ButtonKt.TextButton((Function0) action, null, false, null, null, null, null, null, null, ComposableLambdaKt.rememberComposableLambda(522428631, true, new DialogTextLambda((String) data, 1), composer2, 54), composer2, 805306368, 510);
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventEnd();
                    }
                }
                return Unit.INSTANCE;
            default:
                // Here p1 is an int and p2 a Boolean. A null p2 throws NullPointerException before
                // action runs, and action receives the product id, that int and the flag.
                int intValue3 = ((Number) p1).intValue();
                ((Boolean) p2).getClass();
                ((Function3) action).invoke(((OrderProductUiModel) data).getId(), Integer.valueOf(intValue3), (Boolean) p2);
                return Unit.INSTANCE;
        }
    }

    public DialogLambda(Function action, Object data, int variant) {
        this.variant = variant;
        this.action = action;
        this.data = data;
    }
}
