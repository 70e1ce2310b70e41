/*
 * Captures every argument of Dropdown.dropdown, including the expanded state, selection callback,
 * selected index and item count, so invoking it with a Composer repeats that call unchanged.
 */
package components;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.ui.Modifier;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public final class DropdownLambda implements Function2 {
    public final int $$changed;
    public final boolean expanded;
    public final String label;
    public final Function1 onSelect;
    public final Modifier modifier;
    public final int selectedIndex;
    public final int itemCount;

    public DropdownLambda(boolean expanded, Function1 onSelect, Modifier modifier, int selectedIndex, int itemCount, String label, int $$changed) {
        this.expanded = expanded;
        this.onSelect = onSelect;
        this.modifier = modifier;
        this.selectedIndex = selectedIndex;
        this.itemCount = itemCount;
        this.label = label;
        this.$$changed = $$changed;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object p1, Object p2) {
        Composer composer = (Composer) p1;
        ((Integer) p2).intValue();
        // Only $$changed is adjusted: bit 0 is set and the result goes through updateChangedFlags.
        // Every other field goes to Dropdown.dropdown as stored, and the Integer argument is only
        // cast.
        int updateChangedFlags = RecomposeScopeImplKt.updateChangedFlags(this.$$changed | 1);
        Dropdown.dropdown(expanded, onSelect, modifier, selectedIndex, itemCount, label, composer, updateChangedFlags);
        return Unit.INSTANCE;
    }
}
