/*
 * Two preview bodies share one Function2 class and choose their branch from classId, which is
 * fixed when the two static instances are built at class load. Each branch takes a sample order
 * from AusgabestellePreviewData, picks a ColorPalette pair, remembers four callbacks in positional
 * replace groups, and draws AusgabestelleComponentsKt.orderCardHeader. The branches differ in the
 * order, the colour pair, the boolean passed as the fourth header argument, and which callback
 * objects fill the remembered slots.
 */
package components;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;

import com.velralor.pos.kds.presentation.viewmodel.AusgabestellePreviewData;
import com.velralor.pos.kds.presentation.viewmodel.OrderUiModel;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

import theme.ColorPalette;

// Preview content for the order card header: variant 0 shows the completed order, variant 1 the first order.
public final class OrderCardPreviewLambda implements Function2 {
    public static final OrderCardPreviewLambda COMPLETED_ORDER;
    public static final OrderCardPreviewLambda FIRST_ORDER;
    /**
     * Selects the branch in invoke: 0 draws the completed order, and any other value draws the
     * first order.
     */
    public final int classId;

    static {
        // FIRST_ORDER is built with 1 and COMPLETED_ORDER with 0. Any id other than 0 reaches the
        // default branch, so 1 has no case of its own.
        OrderCardPreviewLambda orderCardPreviewLambda = new OrderCardPreviewLambda(1);
        FIRST_ORDER = orderCardPreviewLambda;
        COMPLETED_ORDER = new OrderCardPreviewLambda(0);
    }

    public OrderCardPreviewLambda(int classId) {
        this.classId = classId;
    }

    @Override
    public final Object invoke(Object composerObject, Object changedObject) {
        switch (this.classId) {
            case 0: {
                Composer composer = (Composer) composerObject;
                int changed = ((Number) changedObject).intValue();
                // When skipping, control falls through to the branch's return of Unit, because
                // this branch uses if-else rather than an early return.
                if ((changed & 3) == 2 && composer.getSkipping()) {
                    composer.skipToGroupEnd();
                } else {
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventStart(1318775917, changed, -1, "com.velralor.pos.kds.component.ComposableSingletons$AusgabestelleComponentsKt.lambda$1318775917.<anonymous> (AusgabestelleComponents.kt:606)");
                    }
                    OrderUiModel completedOrder = AusgabestellePreviewData.INSTANCE.completedOrder();
                    // The completed colour pair goes into the header's second and third arguments;
                    // the default branch puts the active pair in the same positions.
                    long primary = ColorPalette.completedPrimary;
                    long secondary = ColorPalette.completedSecondary;
                    // Four remembered slots are read in a fixed order: tap, primary, secondary,
                    // tertiary. On first composition each slot is empty, so a callback object is
                    // created and stored; on recomposition the stored one is returned and the same
                    // instance reaches the header.
                    composer.startReplaceGroup(1849434622);
                    Object rememberedTap = composer.rememberedValue();
                    if (rememberedTap == Composer.Companion.getEmpty()) {
                        rememberedTap = new androidx.room.g(14);
                        composer.updateRememberedValue(rememberedTap);
                    }
                    Function0 onTapCard = (Function0) rememberedTap;
                    composer.endReplaceGroup();
                    composer.startReplaceGroup(1849434622);
                    Object rememberedPrimary = composer.rememberedValue();
                    if (rememberedPrimary == Composer.Companion.getEmpty()) {
                        rememberedPrimary = new androidx.room.g(15);
                        composer.updateRememberedValue(rememberedPrimary);
                    }
                    Function0 onPrimaryAction = (Function0) rememberedPrimary;
                    composer.endReplaceGroup();
                    composer.startReplaceGroup(1849434622);
                    Object rememberedSecondary = composer.rememberedValue();
                    if (rememberedSecondary == Composer.Companion.getEmpty()) {
                        rememberedSecondary = new androidx.room.g(16);
                        composer.updateRememberedValue(rememberedSecondary);
                    }
                    Function0 onSecondaryAction = (Function0) rememberedSecondary;
                    composer.endReplaceGroup();
                    composer.startReplaceGroup(1849434622);
                    Object rememberedTertiary = composer.rememberedValue();
                    if (rememberedTertiary == Composer.Companion.getEmpty()) {
                        rememberedTertiary = new androidx.room.g(17);
                        composer.updateRememberedValue(rememberedTertiary);
                    }
                    Function0 onTertiaryAction = (Function0) rememberedTertiary;
                    composer.endReplaceGroup();
                    // Passes false as the fourth argument, which OrderCardSizedRenderer stores as
                    // showTrainingBadge, and uses the same flag value as the other branch.
                    AusgabestelleComponentsKt.orderCardHeader(completedOrder, primary, secondary, false, onTapCard, onPrimaryAction, onSecondaryAction, onTertiaryAction, composer, 14380464);
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventEnd();
                    }
                }
                return Unit.INSTANCE;
            }
            // This branch serves FIRST_ORDER and any classId other than 0.
            default: {
                Composer composer = (Composer) composerObject;
                int changed = ((Number) changedObject).intValue();
                if ((changed & 3) == 2 && composer.getSkipping()) {
                    composer.skipToGroupEnd();
                } else {
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventStart(751748808, changed, -1, "com.velralor.pos.kds.component.ComposableSingletons$AusgabestelleComponentsKt.lambda$751748808.<anonymous> (AusgabestelleComponents.kt:571)");
                    }
                    // Throws NoSuchElementException when orders() returns an empty list, since
                    // first has no element to return.
                    OrderUiModel firstOrder = CollectionsKt.first(AusgabestellePreviewData.INSTANCE.orders());
                    long primary = ColorPalette.activePrimary;
                    long secondary = ColorPalette.activeSecondary;
                    composer.startReplaceGroup(1849434622);
                    Object rememberedTap = composer.rememberedValue();
                    if (rememberedTap == Composer.Companion.getEmpty()) {
                        rememberedTap = new androidx.room.g(28);
                        composer.updateRememberedValue(rememberedTap);
                    }
                    Function0 onTapCard = (Function0) rememberedTap;
                    composer.endReplaceGroup();
                    composer.startReplaceGroup(1849434622);
                    Object rememberedPrimary = composer.rememberedValue();
                    if (rememberedPrimary == Composer.Companion.getEmpty()) {
                        rememberedPrimary = new androidx.room.g(29);
                        composer.updateRememberedValue(rememberedPrimary);
                    }
                    Function0 onPrimaryAction = (Function0) rememberedPrimary;
                    composer.endReplaceGroup();
                    composer.startReplaceGroup(1849434622);
                    Object rememberedSecondary = composer.rememberedValue();
                    if (rememberedSecondary == Composer.Companion.getEmpty()) {
                        // The secondary and tertiary slots hold NoOpAction variants 0 and 1, which
                        // both return Unit without doing anything.
                        rememberedSecondary = new NoOpAction(0);
                        composer.updateRememberedValue(rememberedSecondary);
                    }
                    Function0 onSecondaryAction = (Function0) rememberedSecondary;
                    composer.endReplaceGroup();
                    composer.startReplaceGroup(1849434622);
                    Object rememberedTertiary = composer.rememberedValue();
                    if (rememberedTertiary == Composer.Companion.getEmpty()) {
                        rememberedTertiary = new NoOpAction(1);
                        composer.updateRememberedValue(rememberedTertiary);
                    }
                    Function0 onTertiaryAction = (Function0) rememberedTertiary;
                    composer.endReplaceGroup();
                    // Passing true as the fourth argument is the only difference in call shape
                    // from the completed branch.
                    AusgabestelleComponentsKt.orderCardHeader(firstOrder, primary, secondary, true, onTapCard, onPrimaryAction, onSecondaryAction, onTertiaryAction, composer, 14380464);
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventEnd();
                    }
                }
                return Unit.INSTANCE;
            }
        }
    }
}
