package components;

import com.velralor.pos.kds.presentation.viewmodel.OrderProductUiModel;

import kotlin.Function;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function3;

/**
 * Product quantity callback of the order item rows: passes the product id of data, the quantity
 * and the flag to action.
 */
public final class DialogLambda implements Function2 {
    public final Object data;
    public final Function action;
    public final int variant;

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object p1, Object p2) {
        // data must be an OrderProductUiModel and action a Function3, or the casts throw
        // ClassCastException.
        switch (variant) {
            default:
                // Here p1 is an int and p2 a Boolean. A null p2 throws NullPointerException before
                // action runs, and action receives the product id, that int and the flag.
                int quantity = ((Number) p1).intValue();
                ((Boolean) p2).getClass();
                ((Function3) action).invoke(((OrderProductUiModel) data).getId(), Integer.valueOf(quantity), (Boolean) p2);
                return Unit.INSTANCE;
        }
    }

    public DialogLambda(Function action, Object data, int variant) {
        this.variant = variant;
        this.action = action;
        this.data = data;
    }
}
