/*
 * Singleton Compose body that draws one Material icon, reading the colour scheme from
 * MaterialTheme through the current Composer so the tint follows whatever theme surrounds it. It
 * uses the same skip check and trace bracketing as the preview bodies.
 */
package components;

import androidx.compose.material.icons.Icons;
import androidx.compose.material.icons.filled.MoreVertKt;
import androidx.compose.material3.IconKt;
import androidx.compose.material3.MaterialTheme;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

// Draws the "more" overflow icon tinted with the surface variant color.
public final class MoreMenuIconPreview implements Function2 {
    public static final MoreMenuIconPreview INSTANCE = new MoreMenuIconPreview();

    @Override
    public final Object invoke(Object composerObject, Object changedObject) {
        Composer composer = (Composer) composerObject;
        int changed = ((Number) changedObject).intValue();
        if ((changed & 3) == 2 && composer.getSkipping()) {
            composer.skipToGroupEnd();
            return Unit.INSTANCE;
        }
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventStart(-690756466, changed, -1, "com.velralor.pos.kds.component.ComposableSingletons$AusgabestelleComponentsKt.lambda$-690756466.<anonymous> (AusgabestelleComponents.kt:253)");
        }
        // The content description and the third argument are both null; the final 48 and 4 are
        // flags passed as given.
        IconKt.Icon_ww6aTOc(MoreVertKt.getMoreVert(Icons.INSTANCE.getDefault()), null, null, MaterialTheme.INSTANCE.getColorScheme(composer, MaterialTheme.$stable).getOnSurfaceVariant_0d7_KjU(), composer, 48, 4);
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventEnd();
        }
        return Unit.INSTANCE;
    }
}
