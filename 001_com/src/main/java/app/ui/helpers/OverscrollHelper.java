package app.ui.helpers;

import android.graphics.RenderNode;
import android.view.Window;

public abstract class OverscrollHelper {
    public static RenderNode createEdgeEffectNode() {
        return new RenderNode("AndroidEdgeEffectOverscrollEffect");
    }

    /**
     * Places the node at the origin with the given width and height.
     */
    public static void setNodeSize(RenderNode node, int width, int height) {
        // Left and top stay at zero, so width and height become right and bottom: 300 by 200 gives
        // (0, 0, 300, 200).
        node.setPosition(0, 0, width, height);
    }

    public static void disableStatusBarContrast(Window window) {
        window.setStatusBarContrastEnforced(false);
    }
}
