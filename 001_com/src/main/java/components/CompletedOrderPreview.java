/*
 * Singleton Compose preview body, taking a Composer and change flags, that draws one order card
 * for the completed sample order from AusgabestellePreviewData. It returns early when the composer
 * allows skipping, and brackets the work in trace events while tracing runs. It remembers five
 * callbacks in separate replace groups so they keep their identity across recompositions, then
 * passes them to AusgabestelleComponentsKt.orderCard.
 */
package components;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.ui.Modifier;

import com.velralor.pos.kds.presentation.viewmodel.AusgabestellePreviewData;
import com.velralor.pos.kds.presentation.viewmodel.OrderUiModel;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

// Preview content showing the full order card for the completed sample order.
public final class CompletedOrderPreview implements Function2 {
    public static final CompletedOrderPreview INSTANCE = new CompletedOrderPreview();

    @Override
    public final Object invoke(Object composerObject, Object changedObject) {
        Composer composer = (Composer) composerObject;
        int changed = ((Number) changedObject).intValue();
        // Skips only when the low two bits of the flags equal 2 and the composer is skipping:
        // changed 2 gives 2 & 3 = 2 and returns early, while changed 3 gives 3 and draws.
        if ((changed & 3) == 2 && composer.getSkipping()) {
            composer.skipToGroupEnd();
            return Unit.INSTANCE;
        }
        // Start and end share the same guard, so a trace section opens and closes only while
        // tracing is running.
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventStart(1893984512, changed, -1, "com.velralor.pos.kds.component.ComposableSingletons$AusgabestelleComponentsKt.lambda$1893984512.<anonymous> (AusgabestelleComponents.kt:589)");
        }
        OrderUiModel completedOrder = AusgabestellePreviewData.INSTANCE.completedOrder();
        // Each group reads the next remembered slot. On first composition the slot is empty, so a
        // callback object is created and stored; later recompositions reuse it. The five groups
        // must keep this order because slots are matched by position.
        composer.startReplaceGroup(1849434622);
        Object rememberedPrimary = composer.rememberedValue();
        if (rememberedPrimary == Composer.Companion.getEmpty()) {
            rememberedPrimary = new androidx.room.g(18);
            composer.updateRememberedValue(rememberedPrimary);
        }
        Function0 onPrimaryAction = (Function0) rememberedPrimary;
        composer.endReplaceGroup();
        composer.startReplaceGroup(1849434622);
        Object rememberedSecondary = composer.rememberedValue();
        if (rememberedSecondary == Composer.Companion.getEmpty()) {
            rememberedSecondary = new androidx.room.g(19);
            composer.updateRememberedValue(rememberedSecondary);
        }
        Function0 onSecondaryAction = (Function0) rememberedSecondary;
        composer.endReplaceGroup();
        composer.startReplaceGroup(1849434622);
        Object rememberedTertiary = composer.rememberedValue();
        if (rememberedTertiary == Composer.Companion.getEmpty()) {
            rememberedTertiary = new androidx.room.g(20);
            composer.updateRememberedValue(rememberedTertiary);
        }
        Function0 onTertiaryAction = (Function0) rememberedTertiary;
        composer.endReplaceGroup();
        composer.startReplaceGroup(1849434622);
        Object rememberedLongPress = composer.rememberedValue();
        if (rememberedLongPress == Composer.Companion.getEmpty()) {
            rememberedLongPress = new androidx.room.g(21);
            composer.updateRememberedValue(rememberedLongPress);
        }
        Function0 onLongPress = (Function0) rememberedLongPress;
        composer.endReplaceGroup();
        composer.startReplaceGroup(1849434622);
        Object rememberedDismiss = composer.rememberedValue();
        if (rememberedDismiss == Composer.Companion.getEmpty()) {
            rememberedDismiss = new androidx.room.g(22);
            composer.updateRememberedValue(rememberedDismiss);
        }
        Function0 onDismiss = (Function0) rememberedDismiss;
        composer.endReplaceGroup();
        // Passes false for expanded, null for title and contentModifier, and Modifier.Companion as
        // the modifier, in the parameter order OrderCardRenderer captures. The two trailing ints
        // are fixed flags for this call.
        AusgabestelleComponentsKt.orderCard(completedOrder, onPrimaryAction, onSecondaryAction, onTertiaryAction, false, onLongPress, onDismiss, null, Modifier.Companion, null, composer, 102460848, 640);
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventEnd();
        }
        return Unit.INSTANCE;
    }
}
