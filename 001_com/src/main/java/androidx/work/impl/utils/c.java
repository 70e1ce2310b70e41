/*
 * Deferred call object: invoke switches on the kind fixed at construction, casts the two stored
 * objects to the types that kind expects, and passes them to a static helper or runs a short
 * inline action. The same class serves kotlinx.serialization helpers, a waiter view-model order
 * filter, a Compose callback, a preference listener removal and WorkManager helpers.
 */
package androidx.work.impl.utils;

import androidx.compose.runtime.State;
import androidx.lifecycle.SavedStateHandle;
import androidx.work.impl.WorkDatabase;
import androidx.work.impl.WorkManagerImpl;

import com.velralor.pos.kds.data.source.pref.KdsPreferenceChangeListener;
import com.velralor.pos.kds.data.source.pref.KdsPreferences;
import com.velralor.pos.kds.presentation.viewmodel.KdsWaiterViewModel;
import com.velralor.pos.kds.presentation.viewmodel.PrepProductSummaryUiModel;

import java.util.UUID;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function3;

import kotlinx.serialization.SealedClassSerializer;
import kotlinx.serialization.descriptors.SerialDescriptor;
import kotlinx.serialization.internal.EnumSerializer;
import kotlinx.serialization.internal.ObjectSerializer;
import kotlinx.serialization.json.Json;
import kotlinx.serialization.json.JsonNamingStrategy;
import kotlinx.serialization.json.internal.JsonNamesMapKt;

public final class c implements Function0{

    public final int a;
    public final Object b;
    public final Object c;

    /**
     * first and second have no fixed type, so a kind paired with the wrong objects fails with
     * ClassCastException only when invoke runs, not here.
     */
    public c(Object first, Object second, int kind) {
        this.a = kind;
        this.b = first;
        this.c = second;
    }

    @Override
    public final Object invoke() {
        switch (this.a) {
            // Any kind without its own case lands here, including 9 and above and negative values.
            default: {
                return JsonNamesMapKt.b((SerialDescriptor)this.b, (JsonNamingStrategy)this.c);
            }
            case 8: {
                return JsonNamesMapKt.a((SerialDescriptor)this.b, (Json)this.c);
            }
            case 7: {
                return ObjectSerializer.b((String)this.b, (ObjectSerializer)this.c);
            }
            case 6: {
                return EnumSerializer.a((EnumSerializer)this.b, (String)this.c);
            }
            case 5: {
                return SealedClassSerializer.c((String)this.b, (SealedClassSerializer)this.c);
            }
            case 4: {
                return KdsWaiterViewModel.createOrderFilter((SavedStateHandle)this.b, (KdsWaiterViewModel)this.c);
            }
            case 3: {
                // The State is read at invoke time, so the function it holds now is called, not
                // the one present when this object was built.
                Function3 fStr3 = (Function3) ((State) this.b).getValue();
                PrepProductSummaryUiModel m = (PrepProductSummaryUiModel) this.c;
                fStr3.invoke(m.getName(), m.getKey(), m.getTotalQuantity());
                return Unit.INSTANCE;
            }
            case 2: {
                // Removes the listener stored in the second slot from KdsPreferences.prefs and
                // returns Unit so the caller still gets a value.
                KdsPreferences remove = (KdsPreferences) b;
                remove.prefs.unregisterOnSharedPreferenceChangeListener((KdsPreferenceChangeListener) c);
                return Unit.INSTANCE;
            }
            case 1: {
                return StatusRunnable.e((Function1) this.b, (WorkDatabase)this.c);
            }
            // Kind 0 falls out of the switch to the CancelWorkRunnable call after it.
            case 0: 
        }
        return CancelWorkRunnable.c((WorkManagerImpl)this.b, (UUID)this.c);
    }
}
