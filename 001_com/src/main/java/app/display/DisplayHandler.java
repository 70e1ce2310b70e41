/*
 * Handler that keeps registry.activeId on the presentation whose show() last posted its id, hiding
 * the previously active one.
 */
package app.display;

import android.os.Handler;
import android.os.Message;
import android.util.SparseArray;

public final class DisplayHandler extends Handler {

    public DisplayHandler(PresentationRegistry registry) {
        this.registry = registry;
    }

    @Override
    public final void handleMessage(Message message) {
        super.handleMessage(message);
        SparseArray presentations = (SparseArray) registry.presentations;
        if (presentations != null && presentations.size() != 0) {
            // An unset (-1) or dismissed active id is just replaced; nothing is hidden.
            if (presentations.get(registry.activeId) == null) {
                registry.activeId = message.what;
            } else if (registry.activeId != message.what) {
                // Id 0 is hidden only when a higher id takes over. Example: active 3, message 1
                // hides presentation 3.
                if (registry.activeId == 0 && message.what > 0) ((BasePresentation) presentations.get(0)).hide();
                if (registry.activeId > 0) ((BasePresentation) presentations.get(registry.activeId)).hide();
                registry.activeId = message.what;
            }
        }
    }

    public final PresentationRegistry registry;
}
