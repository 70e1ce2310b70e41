/*
 * Static int table sized by OrderStatus.values().length and filled once at class load. Each index
 * is a status ordinal and each value is 1 to 4; any status not listed keeps 0.
 */
package components;

import com.velralor.pos.kds.domain.model.OrderStatus;

// Maps order status ordinals to switch case labels.
public abstract class OrderStatusSwitchMap {
    public static final int[] $SwitchMap$com$orderup$pos$kds$domain$model$OrderStatus;

    static {
        int[] mapping = new int[OrderStatus.values().length];
        // Each entry sits in its own try, so a NoSuchFieldError for one constant leaves that slot
        // at 0 and the remaining entries still fill.
        try {
            mapping[OrderStatus.NEW.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            mapping[OrderStatus.CAUTION.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            mapping[OrderStatus.COMPLETED.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            mapping[OrderStatus.LATE.ordinal()] = 4;
        } catch (NoSuchFieldError ignored) {
        }
        $SwitchMap$com$orderup$pos$kds$domain$model$OrderStatus = mapping;
    }
}
