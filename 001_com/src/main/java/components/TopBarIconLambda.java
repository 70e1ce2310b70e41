/*
 * Draws the top bar's back icon from a drawable resource, with a content description from a string
 * resource, tinted with the color given at construction. TopBarLambda wraps it with
 * rememberComposableLambda under the same key that this lambda uses for tracing.
 */
package components;

import androidx.compose.material3.IconKt;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.ui.res.PainterResources_androidKt;
import androidx.compose.ui.res.StringResources_androidKt;

import com.velralor.pos.kds.R;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class TopBarIconLambda implements Function2 {
    public final long iconTint;

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object p1, Object p2) {
        Composer composer = (Composer) p1;
        int intValue = ((Number) p2).intValue();
        // Bit 0 clear with bit 1 set means no forced run and unchanged inputs, so a skipping
        // composer jumps past the icon. A value of 2 skips, while 3 or 0 draws.
        if ((intValue & 3) == 2 && composer.getSkipping()) {
            composer.skipToGroupEnd();
        } else {
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(-1065019788, intValue, -1, "com.velralor.pos.kds.component.OctoboxTopBar.<anonymous>.<anonymous> (OctoboxTopBar.kt:35)");
            }
            IconKt.Icon_ww6aTOc_3(PainterResources_androidKt.painterResource(R.drawable.octobox_back_bug, composer, 6), (String) StringResources_androidKt.stringResource(R.string.content_desc_back_button, composer, 6), null, this.iconTint, composer, 0, 4);
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd();
            }
        }
        return Unit.INSTANCE;
    }

    public TopBarIconLambda(long iconTint) {
        this.iconTint = iconTint;
    }
}
