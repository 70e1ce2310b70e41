/*
 * Sequence listener that TapTutorials.show and showInDialog create and fill in before the sequence
 * starts. Finishing the sequence stores the tutorial as shown. Each step can click views from an
 * optional TutorialHolder, and cancelling does nothing.
 */
package app.tutorial;

import com.getkeepsafe.taptargetview.TapTarget;
import com.getkeepsafe.taptargetview.TapTargetSequence;

import app.ui.holders.TutorialHolder;

import android.content.Context;
import android.view.View;

public final class TutorialCallback implements TapTargetSequence.Listener {
    public Object targetHolder;
    public int tutorialId;
    /**
     * Must hold a Context when the sequence finishes, since onSequenceFinish casts it; both show
     * paths assign one.
     */
    public Object activity;

    public TutorialCallback() {
    }

    @Override
    public void onSequenceFinish() {
        // The end of the sequence stores the shown flag as true and resets the cache entry for this id.
        TapTutorials.markShown((Context) this.activity, this.tutorialId, true);
    }

    @Override
    public void onSequenceStep(TapTarget target, boolean fromUser) {
        TutorialHolder holder = (TutorialHolder) this.targetHolder;
        if (holder != null) {
            // MainTutorialRunnable and ToolbarMenuTutorial set ids to list positions, so 20 would
            // be the 21st target there. A null holder skips both actions.
            if (target.id() == 20) {
                if (!holder.blocked) {
                    View highlighted = (View) holder.expand;
                    if (highlighted != null) {
                        highlighted.callOnClick();
                    }
                }
            } else if (target.id() == 30) {
                View view = (View) holder.view;
                if (view != null) {
                    view.callOnClick();
                }
            }
        }
    }

    @Override
    public void onSequenceCanceled(TapTarget lastTarget) {
    }
}
