/*
 * Holds the preview content for the order list in each display mode and for the update header, one
 * shared instance per index. Three instances build an AusgabestelleUiState from the preview orders
 * with a fixed display mode and pass it to OrdersList. Three others wrap one of those instances in
 * a Material 3 Surface through the lambda singletons in OrderItemsComposableLambdas. The last one
 * renders UpdateItemsHeader for the first preview order. Every branch follows the same order: skip
 * check, optional trace start, content, then trace end.
 */
package com.velralor.pos.kds.presentation.view.updateOrderItem;

import androidx.compose.material3.SurfaceKt;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;

import com.velralor.pos.kds.domain.model.OrderListDisplayMode;
import com.velralor.pos.kds.presentation.viewmodel.AusgabestellePreviewData;
import com.velralor.pos.kds.presentation.viewmodel.AusgabestelleUiState;
import com.velralor.pos.kds.presentation.viewmodel.OrderUiModel;

import java.util.List;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public final class OrderItemsPreviewLambdas implements Function2 {
    /**
     * Each static field is one instance picked by index: 0 through 6 in declaration order from
     * defaultModeLambda to updatedHeaderLambda.
     */
    public static final OrderItemsPreviewLambdas defaultModeLambda;
    public static final OrderItemsPreviewLambdas singleItemLambda;
    public static final OrderItemsPreviewLambdas horizontalLambda;
    public static final OrderItemsPreviewLambdas verticalLambda;
    public static final OrderItemsPreviewLambdas surfaceLambda;
    public static final OrderItemsPreviewLambdas headerLambda;
    public static final OrderItemsPreviewLambdas updatedHeaderLambda;
    /**
     * Chooses the switch branch in invoke; any value above 5 renders the update header.
     */
    public final int index;

    static {
        // The instances are built once when the class is first initialised, so each composable
        // lambda singleton wraps the same instance.
        OrderItemsPreviewLambdas orderItemsPreviewLambdas = new OrderItemsPreviewLambdas(0);
        defaultModeLambda = orderItemsPreviewLambdas;
        OrderItemsPreviewLambdas orderItemsPreviewLambdas2 = new OrderItemsPreviewLambdas(1);
        singleItemLambda = orderItemsPreviewLambdas2;
        OrderItemsPreviewLambdas orderItemsPreviewLambdas3 = new OrderItemsPreviewLambdas(2);
        horizontalLambda = orderItemsPreviewLambdas3;
        verticalLambda = new OrderItemsPreviewLambdas(3);
        surfaceLambda = new OrderItemsPreviewLambdas(4);
        headerLambda = new OrderItemsPreviewLambdas(5);
        updatedHeaderLambda = new OrderItemsPreviewLambdas(6);
    }

    public OrderItemsPreviewLambdas(int index) {
        this.index = index;
    }

    // Preview content for the order list and the update header, selected by index.
    @Override
    public final Object invoke(Object composerArg, Object changedArg) {
        // Cases 0, 2 and 3 render OrdersList in MIXED, HORIZONTAL and VERTICAL mode. Case 1 wraps
        // case 3 in a Surface, case 4 wraps case 2, and case 5 wraps case 0.
        switch (this.index) {
            case 0:
                Composer composer = (Composer) composerArg;
                int intValue = ((Number) changedArg).intValue();
                // The two low bits equal 2 when nothing changed and no recomposition was forced;
                // for example, 2 & 3 == 2 can skip, while 3 & 3 == 3 always composes.
                if ((intValue & 3) == 2 && composer.getSkipping()) {
                    // Skipping still has to close the group the caller opened, so the composer
                    // moves to the group end instead of returning at once.
                    composer.skipToGroupEnd();
                    break;
                } else {
                    // Trace events are emitted only while a trace is recording, and each start is
                    // paired with the traceEventEnd below.
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventStart(-1212064658, intValue, -1, "com.velralor.pos.kds.presentation.view.updateOrderItem.ComposableSingletons$OrderItemsKt.lambda$-1212064658.<anonymous> (OrderItems.kt:320)");
                    }
                    // Only the order list and the display mode differ from the state built in
                    // cases 2 and 3, so the three previews differ by layout alone.
                    AusgabestelleUiState ausgabestelleUiState = new AusgabestelleUiState(AusgabestellePreviewData.INSTANCE.orders(), false, null, false, null, null, null, null, false, false, OrderListDisplayMode.MIXED, 0, 0, null, null, false, null, false, null, 523262, null);
                    // The replace group gives the remembered callback a stable slot, so it is
                    // created on the first composition and reused on later ones.
                    composer.startReplaceGroup(1849434622);
                    Object rememberedValue = composer.rememberedValue();
                    // The empty marker means nothing is stored yet, so the callback is created
                    // once and saved before use.
                    if (rememberedValue == Composer.Companion.getEmpty()) {
                        rememberedValue = new com.velralor.pos.kds.presentation.view.incompleteProduct.LazyItemLambdas(3);
                        composer.updateRememberedValue(rememberedValue);
                    }
                    Function1 function1 = (Function1) rememberedValue;
                    // The group must be closed before OrdersList runs, or the composer's groups
                    // would no longer nest correctly.
                    composer.endReplaceGroup();
                    // The null argument is passed as is, and the callback remembered above is
                    // passed as the second argument.
                    OrderItemsKt.OrdersList(ausgabestelleUiState, function1, null, composer, 48);
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventEnd();
                        break;
                    }
                }
                break;
            case 1:
                Composer composer2 = (Composer) composerArg;
                int intValue2 = ((Number) changedArg).intValue();
                if ((intValue2 & 3) == 2 && composer2.getSkipping()) {
                    composer2.skipToGroupEnd();
                    break;
                } else {
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventStart(-1692793233, intValue2, -1, "com.velralor.pos.kds.presentation.view.updateOrderItem.ComposableSingletons$OrderItemsKt.lambda$-1692793233.<anonymous> (OrderItems.kt:291)");
                    }
                    // The Surface gets the vertical preview as its content, so this index shows
                    // the vertical list inside a surface.
                    SurfaceKt.Surface_T9BRK9s(null, null, 0L, 0L, 0.0f, 0.0f, null, (Function2) OrderItemsComposableLambdas.lambda1155918922, composer2, 12582912, 127);
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventEnd();
                        break;
                    }
                }
                break;
            case 2:
                Composer composer3 = (Composer) composerArg;
                int intValue3 = ((Number) changedArg).intValue();
                if ((intValue3 & 3) == 2 && composer3.getSkipping()) {
                    composer3.skipToGroupEnd();
                    break;
                } else {
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventStart(-901467336, intValue3, -1, "com.velralor.pos.kds.presentation.view.updateOrderItem.ComposableSingletons$OrderItemsKt.lambda$-901467336.<anonymous> (OrderItems.kt:306)");
                    }
                    // Same as case 0 except for HORIZONTAL mode and a separate remembered callback
                    // instance.
                    AusgabestelleUiState ausgabestelleUiState2 = new AusgabestelleUiState(AusgabestellePreviewData.INSTANCE.orders(), false, null, false, null, null, null, null, false, false, OrderListDisplayMode.HORIZONTAL, 0, 0, null, null, false, null, false, null, 523262, null);
                    composer3.startReplaceGroup(1849434622);
                    Object rememberedValue2 = composer3.rememberedValue();
                    if (rememberedValue2 == Composer.Companion.getEmpty()) {
                        rememberedValue2 = new com.velralor.pos.kds.presentation.view.incompleteProduct.LazyItemLambdas(4);
                        composer3.updateRememberedValue(rememberedValue2);
                    }
                    Function1 function12 = (Function1) rememberedValue2;
                    composer3.endReplaceGroup();
                    OrderItemsKt.OrdersList(ausgabestelleUiState2, function12, null, composer3, 48);
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventEnd();
                        break;
                    }
                }
                break;
            case 3:
                Composer composer4 = (Composer) composerArg;
                int intValue4 = ((Number) changedArg).intValue();
                if ((intValue4 & 3) == 2 && composer4.getSkipping()) {
                    composer4.skipToGroupEnd();
                    break;
                } else {
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventStart(1155918922, intValue4, -1, "com.velralor.pos.kds.presentation.view.updateOrderItem.ComposableSingletons$OrderItemsKt.lambda$1155918922.<anonymous> (OrderItems.kt:292)");
                    }
                    // Same as case 0 except for VERTICAL mode, and case 1 embeds this branch
                    // through lambda1155918922.
                    AusgabestelleUiState ausgabestelleUiState3 = new AusgabestelleUiState(AusgabestellePreviewData.INSTANCE.orders(), false, null, false, null, null, null, null, false, false, OrderListDisplayMode.VERTICAL, 0, 0, null, null, false, null, false, null, 523262, null);
                    composer4.startReplaceGroup(1849434622);
                    Object rememberedValue3 = composer4.rememberedValue();
                    if (rememberedValue3 == Composer.Companion.getEmpty()) {
                        rememberedValue3 = new com.velralor.pos.kds.presentation.view.incompleteProduct.LazyItemLambdas(5);
                        composer4.updateRememberedValue(rememberedValue3);
                    }
                    Function1 function13 = (Function1) rememberedValue3;
                    composer4.endReplaceGroup();
                    OrderItemsKt.OrdersList(ausgabestelleUiState3, function13, null, composer4, 48);
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventEnd();
                        break;
                    }
                }
                break;
            case 4:
                Composer composer5 = (Composer) composerArg;
                int intValue5 = ((Number) changedArg).intValue();
                if ((intValue5 & 3) == 2 && composer5.getSkipping()) {
                    composer5.skipToGroupEnd();
                    break;
                } else {
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventStart(1675286557, intValue5, -1, "com.velralor.pos.kds.presentation.view.updateOrderItem.ComposableSingletons$OrderItemsKt.lambda$1675286557.<anonymous> (OrderItems.kt:305)");
                    }
                    // The content is lambda901467336, which wraps the horizontal preview at index
                    // 2.
                    SurfaceKt.Surface_T9BRK9s(null, null, 0L, 0L, 0.0f, 0.0f, null, (Function2) OrderItemsComposableLambdas.lambda901467336, composer5, 12582912, 127);
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventEnd();
                        break;
                    }
                }
                break;
            case 5:
                Composer composer6 = (Composer) composerArg;
                int intValue6 = ((Number) changedArg).intValue();
                if ((intValue6 & 3) == 2 && composer6.getSkipping()) {
                    composer6.skipToGroupEnd();
                    break;
                } else {
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventStart(863289129, intValue6, -1, "com.velralor.pos.kds.presentation.view.updateOrderItem.ComposableSingletons$OrderItemsKt.lambda$863289129.<anonymous> (OrderItems.kt:319)");
                    }
                    // The content is lambda1212064658, which wraps the MIXED mode preview at index
                    // 0.
                    SurfaceKt.Surface_T9BRK9s(null, null, 0L, 0L, 0.0f, 0.0f, null, (Function2) OrderItemsComposableLambdas.lambda1212064658, composer6, 12582912, 127);
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventEnd();
                        break;
                    }
                }
                break;
            default:
                Composer composer7 = (Composer) composerArg;
                int intValue7 = ((Number) changedArg).intValue();
                if ((intValue7 & 3) == 2 && composer7.getSkipping()) {
                    composer7.skipToGroupEnd();
                    break;
                } else {
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventStart(-2077451424, intValue7, -1, "com.velralor.pos.kds.presentation.view.updateOrderItem.ComposableSingletons$UpdatedHeaderKt.lambda$-2077451424.<anonymous> (updatedHeader.kt:89)");
                    }
                    // The Kotlin first() call throws NoSuchElementException if the preview order
                    // list is empty.
                    OrderUiModel orderUiModel = (OrderUiModel) CollectionsKt.first(AusgabestellePreviewData.INSTANCE.orders());
                    // The sections come from the same order, so the header and its section list
                    // always describe one order.
                    List sections = orderUiModel.getSections();
                    // Two separate replace groups remember the header's two callbacks, and each is
                    // created only on the first composition.
                    composer7.startReplaceGroup(1849434622);
                    Object rememberedValue4 = composer7.rememberedValue();
                    Composer.Companion companion = Composer.Companion;
                    if (rememberedValue4 == companion.getEmpty()) {
                        rememberedValue4 = new androidx.room.g(7);
                        composer7.updateRememberedValue(rememberedValue4);
                    }
                    Function0 function0 = (Function0) rememberedValue4;
                    composer7.endReplaceGroup();
                    composer7.startReplaceGroup(1849434622);
                    Object rememberedValue5 = composer7.rememberedValue();
                    if (rememberedValue5 == companion.getEmpty()) {
                        rememberedValue5 = new com.velralor.pos.kds.presentation.view.incompleteProduct.LazyItemLambdas(7);
                        composer7.updateRememberedValue(rememberedValue5);
                    }
                    composer7.endReplaceGroup();
                    // Both callbacks are passed as the instances stored in the composer, so later
                    // recompositions hand UpdateItemsHeader the same objects.
                    UpdateItemsHeaderKt.UpdateItemsHeader(orderUiModel, sections, function0, (Function1) rememberedValue5, composer7, 3456);
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventEnd();
                        break;
                    }
                }
                break;
        }
        return Unit.INSTANCE;
    }
}
