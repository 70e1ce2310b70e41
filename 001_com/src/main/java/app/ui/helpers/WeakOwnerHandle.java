/*
 * Pairs an int value and a marked flag with a weakly held owner that this handle does not keep
 * alive.
 */
package app.ui.helpers;

import java.lang.ref.WeakReference;

public final class WeakOwnerHandle {

    public final WeakReference ownerRef;
    public int value;
    public boolean marked;

    public WeakOwnerHandle(int value, Object browserAdapter) {
        this.ownerRef = new WeakReference(browserAdapter);
        this.value = value;
    }
}
