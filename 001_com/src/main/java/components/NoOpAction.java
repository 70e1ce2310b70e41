/*
 * Function0 whose variant is fixed at construction. OrderCardPreviewLambda remembers variants 0
 * and 1 as the secondary and tertiary header callbacks, so in that preview those two callbacks
 * have no effect.
 */
package components;

import androidx.compose.runtime.ProvidableCompositionLocal;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

// Variants 0 and 1 do nothing; any other variant yields the default value 14.
public final class NoOpAction implements Function0 {
    public final int classId;

    public NoOpAction(int classId) {
        this.classId = classId;
    }

    @Override
    public final Object invoke() {
        switch (this.classId) {
            case 0:
                return Unit.INSTANCE;
            case 1:
                return Unit.INSTANCE;
            default:
                ProvidableCompositionLocal localOrderCardStyle = CompositionLocals.LocalOrderCardStyle;
                return 14;
        }
    }
}
