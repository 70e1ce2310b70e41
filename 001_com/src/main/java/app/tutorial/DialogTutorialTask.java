/*
 * Builds a list of TapTargetView highlights for up to three views of a dialog and hands it to
 * TapTutorials.showInDialog, choosing texts, radii and a tutorial key by mode. Each view is
 * included only when it is non-null and VISIBLE, in first, second, third order, and each target's
 * id is its position in the list. When building or showing throws, the error is logged and
 * TapTutorials.markShown is called with the same key and true.
 */
package app.tutorial;

import com.getkeepsafe.taptargetview.TapTarget;
import com.velralor.pos.R;
import app.log.AppLog;

import android.app.Dialog;
import android.view.View;

import java.util.ArrayList;

/**
 * Shows tutorials in program dialogs.
 */
public final class DialogTutorialTask implements Runnable {

	/** Selects which tutorial and texts are shown. */
	public final int mode;
	/**
	 * Provides the Context for every getText call and is the dialog the targets are shown in. It
	 * must not be null, because the catch handlers also call dialog.getContext(), so a null here
	 * would escape run() as an exception.
	 */
	public final Dialog dialog;	
	/**
	 * This view and the two below may each be null; a null or non-VISIBLE view is left out of the
	 * tutorial rather than causing an error.
	 */
	public final View firstView;	
	public final View secondView;
	public final View thirdView;
	
	/**
	 * Constructs instance.
	 * @param dialog {@linkplain Dialog} tutorial to show in
	 * @param firstView first view to show in tutorial
	 * @param secondView second view to show in tutorial
	 * @param thirdView third view to show in tutorial
	 * @param mode tutorial mode
	 */
	public DialogTutorialTask(Dialog dialog, View firstView, View 
			secondView, View thirdView, int mode) {
		// Arguments are stored as given with no checks; visibility is tested only when run()
		// builds the targets.
		this.mode = mode;
		this.dialog = dialog;
		this.firstView = firstView;
		this.secondView = secondView;
		this.thirdView = thirdView;	
	}

	/**
	 * Each call builds a fresh target list from the views' visibility at that moment, so the
	 * result depends on when the task runs, not on when it was created.
	 */
	@Override
	public final void run() {
		// Mode picks the tutorial key: 0 maps to key 2, 1 maps to key 8, and any other value, for
		// example 5 or -1, falls to the default branch with key 9.
		switch (mode) {
		case 0:
			{
				ArrayList<TapTarget> targets;
				try {
					targets = new ArrayList<>();
				} catch (Exception x) {
					AppLog.logError("TapTutorial", x);		
					TapTutorials.markShown(dialog.getContext(), 2, true);
					// Leaves the switch at once, so no targets are built or shown for this key.
					break;
				}
				try {
					// A view that is INVISIBLE or GONE when the task runs is skipped, even if it
					// was visible when the task was created.
					if (firstView != null && firstView.getVisibility() == 
							View.VISIBLE) {
						TapTarget t = TapTarget.forView(firstView, dialog.
							getContext().getText(R.string.taptut_txt_table_dlg1_titel), dialog.
							getContext().getText(2131952865));
						// All targets in this class share the same cancelable, tint, transparency
						// and color resource settings; only the texts and the target radius
						// differ.
						t.cancelable(true);
						t.dimColor(2131100550);
						t.outerCircleColor(2131100551);
						t.targetCircleColor(2131100552);
						t.transparentTarget(true);
						t.tintTarget(true);
						t.targetRadius(100);
						t.titleTextColor(2131100553);
						t.descriptionTextColor(2131100553);	
						// The id is the list size before adding, so ids stay consecutive from 0
						// whichever views were skipped. If only the second and third views are
						// visible, they get ids 0 and 1.
						t.id(targets.size());
						targets.add(t);
					}
					if (secondView != null && secondView.getVisibility() == 
							View.VISIBLE) {
						TapTarget t = TapTarget.forView(secondView, dialog.
							getContext().getText(R.string.taptut_txt_table_dlg2_titel), dialog.
							getContext().getText(2131952867));
						t.cancelable(true);
						t.dimColor(2131100550);
						t.outerCircleColor(2131100551);
						t.targetCircleColor(2131100552);
						t.transparentTarget(true);
						t.tintTarget(true);							
						t.targetRadius(100);
						t.titleTextColor(2131100553);
						t.descriptionTextColor(2131100553);		
						t.id(targets.size());
						targets.add(t);
					}
					if (thirdView != null && thirdView.getVisibility() == 
							View.VISIBLE) {
						TapTarget t = TapTarget.forView(thirdView, dialog.
							getContext().getText(R.string.taptut_txt_table_dlg3_titel), dialog.
							getContext().getText(2131952869));
						t.cancelable(true);
						t.dimColor(2131100550);
						t.outerCircleColor(2131100551);
						t.targetCircleColor(2131100552);
						t.transparentTarget(true);
						t.tintTarget(true);							
						t.targetRadius(100);
						t.titleTextColor(2131100553);
						t.descriptionTextColor(2131100553);		
						t.id(targets.size());
						targets.add(t);
					}			
					// This is also called when no view qualified, and the list passed is then
					// empty.
					TapTutorials.showInDialog(dialog, 2, targets);			
				} catch (Exception x) {
					// Errors from building the targets and from showing them both end here, and
					// are handled the same way as a failure to create the list.
					AppLog.logError("TapTutorial", x);		
					TapTutorials.markShown(dialog.getContext(), 2, true);
				}
			}		
			break;
		case 1:
			{
				ArrayList<TapTarget> targets;
				try {
					targets = new ArrayList<>();
				} catch (Exception x) {
					AppLog.logError("TapTutorial", x);		
					TapTutorials.markShown(dialog.getContext(), 8, true);
					break;
				}
				try {
					if (firstView != null && firstView.getVisibility() == 
							View.VISIBLE) {
						TapTarget t = TapTarget.forView(firstView, dialog.
							getContext().getText(2131952872), dialog.
							getContext().getText(2131952871));
						t.cancelable(true);
						t.dimColor(2131100550);
						t.outerCircleColor(2131100551);
						t.targetCircleColor(2131100552);
						t.transparentTarget(true);
						t.tintTarget(true);
						t.targetRadius(100);
						t.titleTextColor(2131100553);
						t.descriptionTextColor(2131100553);	
						t.id(targets.size());
						targets.add(t);
					}
					if (secondView != null && secondView.getVisibility() == 
							View.VISIBLE) {
						TapTarget t = TapTarget.forView(secondView, dialog.
							getContext().getText(2131952874), dialog.
							getContext().getText(2131952873));
						t.cancelable(true);
						t.dimColor(2131100550);
						t.outerCircleColor(2131100551);
						t.targetCircleColor(2131100552);
						t.transparentTarget(true);
						t.tintTarget(true);							
						t.targetRadius(100);
						t.titleTextColor(2131100553);
						t.descriptionTextColor(2131100553);		
						t.id(targets.size());
						targets.add(t);
					}
					if (thirdView != null && thirdView.getVisibility() == 
							View.VISIBLE) {
						TapTarget t = TapTarget.forView(thirdView, dialog.
							getContext().getText(2131952876), dialog.
							getContext().getText(2131952875));
						t.cancelable(true);
						t.dimColor(2131100550);
						t.outerCircleColor(2131100551);
						t.targetCircleColor(2131100552);
						t.transparentTarget(true);
						t.tintTarget(true);							
						t.targetRadius(100);
						t.titleTextColor(2131100553);
						t.descriptionTextColor(2131100553);		
						t.id(targets.size());
						targets.add(t);
					}			
					TapTutorials.showInDialog(dialog, 8, targets);				
				} catch (Exception x) {
					AppLog.logError("TapTutorial", x);		
					TapTutorials.markShown(dialog.getContext(), 8, true);
				}
			}	
			break;
		default:
			{
				ArrayList<TapTarget> targets;
				try {
					targets = new ArrayList<>();
				} catch (Exception x) {
					AppLog.logError("TapTutorial", x);		
					TapTutorials.markShown(dialog.getContext(), 9, true);
					break;
				}	
				try {
					if (firstView != null && firstView.getVisibility() == 
							View.VISIBLE) {
						TapTarget t = TapTarget.forView(firstView, dialog.
							getContext().getText(2131952745), dialog.
							getContext().getText(2131952744));
						t.cancelable(true);
						t.dimColor(2131100550);
						t.outerCircleColor(2131100551);
						t.targetCircleColor(2131100552);
						t.transparentTarget(true);
						t.tintTarget(true);
						// In the default branch the first target uses radius 150 and the other two
						// use 50, whereas modes 0 and 1 use 100 for all three.
						t.targetRadius(150);
						t.titleTextColor(2131100553);
						t.descriptionTextColor(2131100553);	
						t.id(targets.size());
						targets.add(t);
					}
					if (secondView != null && secondView.getVisibility() == 
							View.VISIBLE) {
						TapTarget t = TapTarget.forView(secondView, dialog.
							getContext().getText(2131952747), dialog.
							getContext().getText(2131952746));
						t.cancelable(true);
						t.dimColor(2131100550);
						t.outerCircleColor(2131100551);
						t.targetCircleColor(2131100552);
						t.transparentTarget(true);
						t.tintTarget(true);
						t.targetRadius(50);
						t.titleTextColor(2131100553);
						t.descriptionTextColor(2131100553);	
						t.id(targets.size());
						targets.add(t);
					}
					if (thirdView != null && thirdView.getVisibility() == 
							View.VISIBLE) {
						TapTarget t = TapTarget.forView(thirdView, dialog.
							getContext().getText(2131952749), dialog.
							getContext().getText(2131952748));
						t.cancelable(true);
						t.dimColor(2131100550);
						t.outerCircleColor(2131100551);
						t.targetCircleColor(2131100552);
						t.transparentTarget(true);
						t.tintTarget(true);
						t.targetRadius(50);
						t.titleTextColor(2131100553);
						t.descriptionTextColor(2131100553);		
						t.id(targets.size());
						targets.add(t);
					}
					// Key 9 covers every mode other than 0 and 1.
					TapTutorials.showInDialog(dialog, 9, targets);		
				} catch (Exception x) {
					AppLog.logError("TapTutorial", x);		
					TapTutorials.markShown(dialog.getContext(), 9, true);
				}
			}
		}
	}
}
