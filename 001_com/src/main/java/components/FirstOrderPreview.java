/*
 * Singleton preview body that draws the full order card for the first entry of
 * AusgabestellePreviewData.orders(). It follows the same steps as the completed-order preview: an
 * early skip check, optional trace events, five positional remembered callbacks, then one
 * AusgabestelleComponentsKt.orderCard call with fixed flags.
 */
package components;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.ui.Modifier;

import com.velralor.pos.kds.presentation.viewmodel.AusgabestellePreviewData;
import com.velralor.pos.kds.presentation.viewmodel.OrderUiModel;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

// Preview content showing the full order card for the first sample order.
public final class FirstOrderPreview implements Function2 {
    public static final FirstOrderPreview INSTANCE = new FirstOrderPreview();

    @Override
    public final Object invoke(Object composerObject, Object changedObject) {
        Composer composer = (Composer) composerObject;
        int changed = ((Number) changedObject).intValue();
        // Returns early only for flags whose low two bits are 2 while the composer is skipping;
        // for example, changed 6 gives 6 & 3 = 2.
        if ((changed & 3) == 2 && composer.getSkipping()) {
            composer.skipToGroupEnd();
            return Unit.INSTANCE;
        }
        // traceEventStart and traceEventEnd are both guarded by isTraceInProgress, so they stay
        // paired.
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventStart(1940048085, changed, -1, "com.velralor.pos.kds.component.ComposableSingletons$AusgabestelleComponentsKt.lambda$1940048085.<anonymous> (AusgabestelleComponents.kt:553)");
        }
        // CollectionsKt.first throws NoSuchElementException if orders() is empty, so this preview
        // needs at least one sample order.
        OrderUiModel firstOrder = CollectionsKt.first(AusgabestellePreviewData.INSTANCE.orders());
        // On first composition each of the five slots is empty and gets a new callback stored. On
        // recomposition the stored instances come back in the same order, so the card sees
        // unchanged callbacks.
        composer.startReplaceGroup(1849434622);
        Object rememberedPrimary = composer.rememberedValue();
        if (rememberedPrimary == Composer.Companion.getEmpty()) {
            rememberedPrimary = new androidx.room.g(23);
            composer.updateRememberedValue(rememberedPrimary);
        }
        Function0 onPrimaryAction = (Function0) rememberedPrimary;
        composer.endReplaceGroup();
        composer.startReplaceGroup(1849434622);
        Object rememberedSecondary = composer.rememberedValue();
        if (rememberedSecondary == Composer.Companion.getEmpty()) {
            rememberedSecondary = new androidx.room.g(24);
            composer.updateRememberedValue(rememberedSecondary);
        }
        Function0 onSecondaryAction = (Function0) rememberedSecondary;
        composer.endReplaceGroup();
        composer.startReplaceGroup(1849434622);
        Object rememberedTertiary = composer.rememberedValue();
        if (rememberedTertiary == Composer.Companion.getEmpty()) {
            rememberedTertiary = new androidx.room.g(25);
            composer.updateRememberedValue(rememberedTertiary);
        }
        Function0 onTertiaryAction = (Function0) rememberedTertiary;
        composer.endReplaceGroup();
        composer.startReplaceGroup(1849434622);
        Object rememberedLongPress = composer.rememberedValue();
        if (rememberedLongPress == Composer.Companion.getEmpty()) {
            rememberedLongPress = new androidx.room.g(26);
            composer.updateRememberedValue(rememberedLongPress);
        }
        Function0 onLongPress = (Function0) rememberedLongPress;
        composer.endReplaceGroup();
        composer.startReplaceGroup(1849434622);
        Object rememberedDismiss = composer.rememberedValue();
        if (rememberedDismiss == Composer.Companion.getEmpty()) {
            rememberedDismiss = new androidx.room.g(27);
            composer.updateRememberedValue(rememberedDismiss);
        }
        Function0 onDismiss = (Function0) rememberedDismiss;
        composer.endReplaceGroup();
        // Expanded is false, and title and contentModifier are null. The call shape is identical
        // to the completed preview apart from the order passed.
        AusgabestelleComponentsKt.orderCard(firstOrder, onPrimaryAction, onSecondaryAction, onTertiaryAction, false, onLongPress, onDismiss, null, Modifier.Companion, null, composer, 102460848, 640);
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventEnd();
        }
        return Unit.INSTANCE;
    }
}
