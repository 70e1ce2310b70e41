package app.tutorial;

import app.ui.handlers.TapTarget;
import app.ui.handlers.TutorialListener;
import app.ui.holders.TutorialHolder;
import app.ui.toast.TokenResult;
import app.util.AppUtils;

import android.app.Activity;
import android.view.View;

/**
 * Acts both as a tutorial listener and as a TokenResult builder, which is why activity and
 * targetHolder are typed Object.
 */
public final class TutorialCallback implements TutorialListener {
    public Object targetHolder;
    public int tutorialId;
    public Object activity;

    public TutorialCallback() {
    }

    @Override
    public void onDismiss() {
        // Dismissal stores the shown flag as true and resets the cache entry for this id.
        TapTutorials.markShown((Activity) this.activity, this.tutorialId, true);
    }

    @Override
    public void onAction(TapTarget target, boolean fromUser) {
        TutorialHolder holder = (TutorialHolder) this.targetHolder;
        if (holder != null) {
            // Without a holder nothing happens. Id 20 clicks the highlighted view unless the
            // holder is blocked. Id 30 clicks the holder's view. Other ids do nothing.
            if (target.id == 20) {
                if (!holder.blocked) {
                    View highlighted = AppUtils.highlightedView;
                    if (highlighted != null) {
                        highlighted.callOnClick();
                    }
                }
            } else if (target.id == 30) {
                View view = (View) holder.view;
                if (view != null) {
                    view.callOnClick();
                }
            }
        }
    }

    public TokenResult build() {
        String missing = "";
        if (!missing.isEmpty()) {
            throw new IllegalStateException("Missing required properties:" + missing);
        }
        // activity must hold a String and targetHolder a Long here, or the casts throw
        // ClassCastException.
        return new TokenResult((String) this.activity, (Long) this.targetHolder, this.tutorialId);
    }
}
