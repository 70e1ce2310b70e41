package app.tutorial;

import G.r_2;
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
	 * A null dialog is not guarded against. Its getContext calls, including those inside the catch
	 * blocks, would throw out of run. The three views may be null.
	 */
	public final Dialog dialog;	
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
		this.mode = mode;
		this.dialog = dialog;
		this.firstView = firstView;
		this.secondView = secondView;
		this.thirdView = thirdView;	
	}

	@Override
	public final void run() {
		// Mode 0 shows tutorial 2, mode 1 shows tutorial 8, and every other value falls through to
		// tutorial 9. Each branch passes markShown the same id it passes to showInDialog.
		switch (mode) {
		case 0:
			{
				ArrayList<G.d> targets;
				try {
					targets = new ArrayList<>();
				} catch (Exception x) {
					AppLog.logError("TapTutorial", x);		
					TapTutorials.markShown(dialog.getContext(), 2, true);
					// break leaves the switch, so no show call is made for this mode.
					break;
				}
				try {
					// A view that is null or not VISIBLE is skipped. The remaining entries keep
					// the order first, second, third.
					if (firstView != null && firstView.getVisibility() == 
							View.VISIBLE) {
						r_2 t = new r_2(firstView, dialog.
							getContext().getText(2131952866), dialog.
							getContext().getText(2131952865));
						t.q = true;
						t.i = 2131100550;
						t.g = 2131100551;
						t.h = 2131100552;
						t.s = true;
						t.r = true;
						t.d = 100;
						t.j = 2131100553;
						t.k = 2131100553;	
						// p receives the index the entry takes in the list, so the numbering has
						// no gaps. For example, with only the second and third views visible they
						// get 0 and 1.
						t.p = targets.size();
						targets.add(t);
					}
					if (secondView != null && secondView.getVisibility() == 
							View.VISIBLE) {
						r_2 t = new r_2(secondView, dialog.
							getContext().getText(2131952868), dialog.
							getContext().getText(2131952867));
						t.q = true;
						t.i = 2131100550;
						t.g = 2131100551;
						t.h = 2131100552;
						t.s = true;
						t.r = true;							
						t.d = 100;
						t.j = 2131100553;
						t.k = 2131100553;		
						t.p = targets.size();
						targets.add(t);
					}
					if (thirdView != null && thirdView.getVisibility() == 
							View.VISIBLE) {
						r_2 t = new r_2(thirdView, dialog.
							getContext().getText(2131952870), dialog.
							getContext().getText(2131952869));
						t.q = true;
						t.i = 2131100550;
						t.g = 2131100551;
						t.h = 2131100552;
						t.s = true;
						t.r = true;							
						t.d = 100;
						t.j = 2131100553;
						t.k = 2131100553;		
						t.p = targets.size();
						targets.add(t);
					}			
					// This is called even when no view was visible and the list is empty.
					TapTutorials.showInDialog(dialog, 2, targets);			
				} catch (Exception x) {
					AppLog.logError("TapTutorial", x);		
					TapTutorials.markShown(dialog.getContext(), 2, true);
				}
			}		
			break;
		case 1:
			{
				ArrayList<G.d> targets;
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
						r_2 t = new r_2(firstView, dialog.
							getContext().getText(2131952872), dialog.
							getContext().getText(2131952871));
						t.q = true;
						t.i = 2131100550;
						t.g = 2131100551;
						t.h = 2131100552;
						t.s = true;
						t.r = true;
						t.d = 100;
						t.j = 2131100553;
						t.k = 2131100553;	
						t.p = targets.size();
						targets.add(t);
					}
					if (secondView != null && secondView.getVisibility() == 
							View.VISIBLE) {
						r_2 t = new r_2(secondView, dialog.
							getContext().getText(2131952874), dialog.
							getContext().getText(2131952873));
						t.q = true;
						t.i = 2131100550;
						t.g = 2131100551;
						t.h = 2131100552;
						t.s = true;
						t.r = true;							
						t.d = 100;
						t.j = 2131100553;
						t.k = 2131100553;		
						t.p = targets.size();
						targets.add(t);
					}
					if (thirdView != null && thirdView.getVisibility() == 
							View.VISIBLE) {
						r_2 t = new r_2(thirdView, dialog.
							getContext().getText(2131952876), dialog.
							getContext().getText(2131952875));
						t.q = true;
						t.i = 2131100550;
						t.g = 2131100551;
						t.h = 2131100552;
						t.s = true;
						t.r = true;							
						t.d = 100;
						t.j = 2131100553;
						t.k = 2131100553;		
						t.p = targets.size();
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
				ArrayList<G.d> targets;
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
						r_2 t = new r_2(firstView, dialog.
							getContext().getText(2131952745), dialog.
							getContext().getText(2131952744));
						t.q = true;
						t.i = 2131100550;
						t.g = 2131100551;
						t.h = 2131100552;
						t.s = true;
						t.r = true;
						// Only this mode gives each view a different d: 150 for the first and 50
						// for the other two. The other modes use 100 for every view.
						t.d = 150;
						t.j = 2131100553;
						t.k = 2131100553;	
						t.p = targets.size();
						targets.add(t);
					}
					if (secondView != null && secondView.getVisibility() == 
							View.VISIBLE) {
						r_2 t = new r_2(secondView, dialog.
							getContext().getText(2131952747), dialog.
							getContext().getText(2131952746));
						t.q = true;
						t.i = 2131100550;
						t.g = 2131100551;
						t.h = 2131100552;
						t.s = true;
						t.r = true;
						t.d = 50;
						t.j = 2131100553;
						t.k = 2131100553;	
						t.p = targets.size();
						targets.add(t);
					}
					if (thirdView != null && thirdView.getVisibility() == 
							View.VISIBLE) {
						r_2 t = new r_2(thirdView, dialog.
							getContext().getText(2131952749), dialog.
							getContext().getText(2131952748));
						t.q = true;
						t.i = 2131100550;
						t.g = 2131100551;
						t.h = 2131100552;
						t.s = true;
						t.r = true;
						t.d = 50;
						t.j = 2131100553;
						t.k = 2131100553;		
						t.p = targets.size();
						targets.add(t);
					}
					TapTutorials.showInDialog(dialog, 9, targets);		
				} catch (Exception x) {
					AppLog.logError("TapTutorial", x);		
					TapTutorials.markShown(dialog.getContext(), 9, true);
				}
			}
		}
	}
}
