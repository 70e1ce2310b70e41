/*
 * Draws a dotted line as a Compose Canvas 2 dp tall, with a dot spacing of 4 dp converted to
 * pixels through the current density. drawDottedLine follows the restart-group protocol: it folds
 * whether modifier and color changed into the flags, skips the body when nothing changed, and
 * registers a restart lambda holding the same arguments. The draw lambda is remembered and rebuilt
 * only when the pixel spacing or the color changes.
 */
package components;

import androidx.compose.foundation.CanvasKt;
import androidx.compose.foundation.layout.SizeKt;
import androidx.compose.material3.MaterialTheme;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.runtime.ScopeUpdateScope;
import androidx.compose.ui.Modifier;
import androidx.compose.ui.platform.CompositionLocalsKt;
import androidx.compose.ui.unit.Dp;

import kotlin.jvm.functions.Function1;

public abstract class DottedLine {
    public static final float dotSpacing;
    public static final float lineHeight;

    static {
        float spacing = 4;
        float height = 2;

        dotSpacing = Dp.constructor_impl(spacing);
        lineHeight = Dp.constructor_impl(height);
    }

    public static final void drawDottedLine(Modifier modifier, long color, Composer composer, int changedFlags) {
        int changed;
        Composer startRestartGroup = composer.startRestartGroup(1862944359);
        // The modifier slot (mask 6) is computed only when the caller left it unset: 4 means
        // changed and 2 means unchanged.
        if ((changedFlags & 6) == 0) {
            changed = (startRestartGroup.changed(modifier) ? 4 : 2) | changedFlags;
        } else {
            changed = changedFlags;
        }
        // The color slot is marked 32 if color changed and 16 if not, when the caller left it unset.
        if ((changedFlags & 48) == 0) {
            changed |= startRestartGroup.changed(color) ? 32 : 16;
        }
        // Masks bits 0, 1 and 4. For example, modifier unchanged (2) plus color unchanged (16)
        // gives 18, and the body is skipped. A changed color gives 2 | 32 = 34, and 34 & 19 = 2,
        // so the line is redrawn.
        if ((changed & 19) == 18 && startRestartGroup.getSkipping()) {
            startRestartGroup.skipToGroupEnd();
        } else {
            startRestartGroup.startDefaults();
            // On a call with bit 0 set and valid defaults, the defaults group is skipped. The
            // passed color is always used.
            if ((changedFlags & 1) != 0 && !startRestartGroup.getDefaultsInvalid()) {
                startRestartGroup.skipToGroupEnd();
            }
            startRestartGroup.endDefaults();
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(1862944359, changed & (-113), -1, "com.velralor.pos.kds.component.DottedLine (DottedLine.kt:20)");
            }
            // At a density of 2, the 4 dp spacing becomes 8 px.
            float dotSpacingPx = startRestartGroup.consume(CompositionLocalsKt.getLocalDensity()).toPx_0680j_4(dotSpacing);
            Modifier lineModifier = SizeKt.height_3ABfNKs(modifier, lineHeight);
            startRestartGroup.startReplaceGroup(-1633490746);
            boolean invalid = startRestartGroup.changed(dotSpacingPx) | startRestartGroup.changed(color);
            Object rememberedValue = startRestartGroup.rememberedValue();
            // Rebuilding on either key keeps the Canvas lambda in step with the current spacing
            // and color.
            if (invalid || rememberedValue == Composer.Companion_2.getEmpty()) {
                rememberedValue = new DottedLineCanvasLambda(dotSpacingPx, color);
                startRestartGroup.updateRememberedValue(rememberedValue);
            }
            startRestartGroup.endReplaceGroup();
            CanvasKt.Canvas(lineModifier, (Function1) rememberedValue, startRestartGroup, 0);
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd();
            }
        }
        ScopeUpdateScope endRestartGroup = startRestartGroup.endRestartGroup();
        if (endRestartGroup != null) {
            // The restart is registered with the caller's original flags, not the computed ones.
            endRestartGroup.updateScope(new com.velralor.pos.kds.presentation.view.waiterControls.WaiterControlsLambda(modifier, color, changedFlags, 1));
        }
    }
}
