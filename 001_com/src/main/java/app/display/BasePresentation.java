/*
 * Base for secondary-screen presentations that share one process-wide PresentationRegistry. Each
 * instance takes the next integer id at construction and is stored under that id. Showing one sets
 * its window parameters and registers it again. It then calls setActive(false) on every other
 * registered presentation and setActive(true) on itself, and posts its id to the registry's
 * DisplayHandler, which hides whichever presentation was active before. Dismissing removes the
 * entry, while hiding keeps it so the presentation can be shown again.
 */
package app.display;

import android.app.Presentation;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import app.log.AppLog;
import app.log.DeviceHelper;

public abstract class BasePresentation extends Presentation implements View.OnClickListener {

    public final PresentationRegistry registry;
    public final int presentationId;
    public final Context context;
    /**
     * True only after show() has finished; hide() and dismiss() set it back to false.
     */
    public boolean shown;

    public BasePresentation(Context context, Display display) {
        super(context, display);
        // lazily create the shared registry (double-checked locking)
        PresentationRegistry shared = PresentationRegistry.instance;
        if (PresentationRegistry.instance == null) {
            synchronized (PresentationRegistry.class) {
                shared = PresentationRegistry.instance;
                if (PresentationRegistry.instance == null) {
                    shared = new PresentationRegistry();
                    // Counters start at -1, so the first presentation ever built gets id 0, which
                    // DisplayHandler treats specially; activeId -1 matches no entry.
                    shared.idCounter = -1;
                    shared.activeId = -1;
                    shared.handler = new DisplayHandler(shared);
                    shared.presentations = new SparseArray<>();
                    PresentationRegistry.instance = shared;
                }
            }
        }
        this.registry = shared;
        // Ids only grow and a dismissed presentation's id is never handed out again; the first
        // three instances get 0, 1 and 2.
        int id = this.registry.idCounter + 1;
        this.registry.idCounter = id;
        ((SparseArray) this.registry.presentations).put(id, this);
        this.presentationId = this.registry.idCounter;
        this.context = context;
    }

    @Override
    public final void dismiss() {
        // Cleared before the platform dismiss; the entry is removed afterwards, so later show()
        // loops and handler messages no longer reach this instance.
        shown = false;
        DeviceHelper.logError("BasePresentation", "dismiss");
        super.dismiss();
        ((SparseArray) registry.presentations).remove(presentationId);
    }

    @Override
    public final void hide() {
        // Unlike dismiss, the registry entry stays, so the presentation still receives
        // setActive(false) when another one is shown.
        super.hide();
        shown = false;
        DeviceHelper.logError("BasePresentation", "hide");
    }

    public abstract void setActive(boolean active);

    @Override
    public final void onClick(View v) { }
    @Override
    public void onCreate(Bundle savedInstanceState) { super.onCreate(savedInstanceState); }

    @Override
    public final void show() {
        // Below Android 8 a system alert type is set first; unless the Sunmi check below holds,
        // the layout parameters then replace it.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            this.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        }
        // Any exception while setting the window is logged, and show() goes on with whatever
        // window settings are already in place.
        try {
            if (!DeviceHelper.isSunmiCustomerDisplay(context)) {

                // From Android 12 the presentation's window context fixes its window type; another type is refused.
                int priority = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) ? getWindow().getAttributes().type : (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) ?
                        WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY :
                        WindowManager.LayoutParams.TYPE_PHONE;

                // Full width, content height, translucent, and flagged neither touchable nor
                // focusable, so this window takes no touches and no key focus.
                WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
                        WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT,
                        priority,
                        WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
                getWindow().setAttributes(lp);
            }
        } catch (Exception e) { AppLog.warn("BasePresentation", e.getMessage()); }

        super.show();
        DeviceHelper.logError("BasePresentation", "show");

        // deactivate every other presentation, then activate this one
        SparseArray presentations = (SparseArray) registry.presentations;
        // Put again because dismiss removes the entry, so showing a dismissed presentation
        // registers it once more under its old id.
        presentations.put(presentationId, this);
        // Other entries are deactivated first; the message sent after setActive(true) makes
        // DisplayHandler hide the previous one. Example: showing id 2 while 1 is active hides 1.
        for (int i = 0; i < presentations.size(); i++) {
            int key = presentations.keyAt(i);
            if (key != presentationId && presentations.get(key) != null) ((BasePresentation) presentations.get(key)).setActive(false);
        }

        ((BasePresentation) presentations.get(presentationId)).setActive(true);
        ((DisplayHandler) registry.handler).sendEmptyMessage(presentationId);
        shown = true;
    }
}
