/*
 * Supplies two slot lambdas for the top bar, chosen by variant: 0 draws the content as a title
 * text, and any other value draws a back icon button. The shared content field holds a String for
 * variant 0 and a Function0 click handler otherwise, so a mismatched pair throws
 * ClassCastException. Both paths skip their body when the flags report unchanged inputs and the
 * composer is skipping.
 */
package components;

import androidx.compose.material3.IconButtonKt;
import androidx.compose.material3.TextKt;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.runtime.internal.ComposableLambdaKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

public final class TopBarLambda implements Function2 {
    public final Object content;
    public final long tint;

    public final int variant;

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object p1, Object p2) {
        switch (variant) {
            case 0:
                Composer composer = (Composer) p1;
                int intValue = ((Number) p2).intValue();
                // (intValue & 3) == 2 means the inputs are unchanged and no run is forced.
                if ((intValue & 3) == 2 && composer.getSkipping()) {
                    composer.skipToGroupEnd();
                } else {
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventStart(792628398, intValue, -1, "com.velralor.pos.kds.component.OctoboxTopBar.<anonymous> (OctoboxTopBar.kt:27)");
                    }
                    // The title is drawn in the tint color; the other arguments are left null or
                    // zero.
                    TextKt.Text__4IGK_g((String) content, null, tint, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 0, 0, 131066);
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventEnd();
                    }
                }
                return Unit.INSTANCE;
            default:
                Composer composer2 = (Composer) p1;
                int intValue2 = ((Number) p2).intValue();
                if ((intValue2 & 3) == 2 && composer2.getSkipping()) {
                    composer2.skipToGroupEnd();
                } else {
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventStart(1739666284, intValue2, -1, "com.velralor.pos.kds.component.OctoboxTopBar.<anonymous> (OctoboxTopBar.kt:33)");
                    }
                    Function0 onClick = (Function0) content;
                    // A null handler draws no button at all, which leaves the slot empty.
                    if (onClick != null) {
                        // The icon content is remembered under key -1065019788, the same key
                        // TopBarIconLambda traces with, and it wraps a TopBarIconLambda built with
                        // this tint.
                        IconButtonKt.IconButton(onClick, null, false, null, null, ComposableLambdaKt.rememberComposableLambda(-1065019788, true, new TopBarIconLambda(tint), composer2, 54), composer2, 196608, 30);
                    }
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventEnd();
                    }
                }
                return Unit.INSTANCE;
        }
    }

    public TopBarLambda(Object content, long tint, int variant) {
        this.variant = variant;
        this.content = content;
        this.tint = tint;
    }
}
