/*
 * Innermost content of the waiter KDS activity. It reads the current KdsWaiterViewModel state and
 * the view model's effects flow. It passes both to WaiterScreen together with a remembered
 * onIntent handler. The view model is read from the activity's viewModelLazy on every run, so all
 * three values come from the same lazily created instance.
 */
package com.velralor.pos.kds.presentation.view;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.runtime.SnapshotStateKt;

import com.velralor.pos.kds.presentation.view.waiterControls.WaiterScreenKt;
import com.velralor.pos.kds.presentation.viewmodel.KdsWaiterContract;
import com.velralor.pos.kds.presentation.viewmodel.KdsWaiterViewModel;

import kotlin.Lazy;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.reflect.KFunction;

import kotlinx.coroutines.flow.Flow;

/**
 * Surface content of the waiter KDS screen: wires the view model's state, effects and intents into WaiterScreen.
 */
public final class WaiterKdsContentLambda implements Function2 {
    /**
     * Source of viewModelLazy. The lazy is read again on each recomposition rather than cached
     * here.
     */
    public final WaiterKdsControllerActivity activity;

    @Override
    public final Object invoke(Object composerArg, Object changedArg) {
        Composer composer = (Composer) composerArg;
        int intValue = ((Number) changedArg).intValue();
        // Skips only when the low two bits of the changed value are 2 and the composer allows
        // skipping.
        if ((intValue & 3) == 2 && composer.getSkipping()) {
            composer.skipToGroupEnd();
        } else {
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(1144486416, intValue, -1,
                        "com.velralor.pos.kds.presentation.view.WaiterKdsControllerActivity.onCreate.<anonymous>.<anonymous>.<anonymous> (WaiterKdsControllerActivity.kt:46)");
            }
            WaiterKdsControllerActivity activity = this.activity;
            // collectAsState subscribes to the state flow and triggers recomposition on each new
            // value. getValue reads the value current for this pass.
            KdsWaiterContract.State value = (KdsWaiterContract.State) SnapshotStateKt.collectAsState(((KdsWaiterViewModel) activity.viewModelLazy.getValue())
                    .getState(), null, composer, 0, 1).getValue();
            Lazy viewModelLazy = activity.viewModelLazy;
            Flow<KdsWaiterContract.Effect> effects = ((KdsWaiterViewModel) viewModelLazy.getValue()).getEffects();
            KdsWaiterViewModel viewModel = (KdsWaiterViewModel) viewModelLazy.getValue();
            // The replace group gives the remembered handler below a fixed slot, so
            // rememberedValue reads back the same slot on every pass.
            composer.startReplaceGroup(5004770);
            boolean changedInstance = composer.changedInstance(viewModel);
            Object remembered = composer.rememberedValue();
            // A new reference is built on first composition, when the slot holds the Empty marker,
            // or when a different view model instance arrives. Otherwise the cached object is
            // reused, so WaiterScreen receives the same handler across passes.
            if (changedInstance || remembered == Composer.Companion.getEmpty()) {
                // Built from the view model, its class, the onIntent name and its descriptor, with
                // arity 1.
                remembered = new IntentFunctionReference(1, viewModel, KdsWaiterViewModel.class, "onIntent",
                        "onIntent(Lcom/velralor/pos/kds/presentation/viewmodel/KdsWaiterContract$Intent;)V", 0);
                composer.updateRememberedValue(remembered);
            }
            // The cached object is used both as a KFunction and as the one-argument Function1
            // handed to WaiterScreen.
            KFunction function = (KFunction) remembered;
            // Closes the group opened before the remember lookup. The start and end calls must
            // stay paired.
            composer.endReplaceGroup();
            // Passes 0 as the changed flags, which gives WaiterScreen no hints about its
            // arguments.
            WaiterScreenKt.WaiterScreen(value, effects, (Function1) function, null,
                    composer, 0);
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd();
            }
        }
        return Unit.INSTANCE;
    }

    public WaiterKdsContentLambda(WaiterKdsControllerActivity activity) {
        this.activity = activity;
    }
}
