/*
 * Builds the TapTargetView tutorial with key 4 for a list row in a FragmentActivity and passes it
 * to TapTutorials.show with a null fourth argument. The chain is gated: the row's target and its
 * child's target are added only when both the first view and its listItemText child are VISIBLE.
 * The optional second, third and fourth views follow. Otherwise the list stays empty. Any
 * exception is logged and reported through TapTutorials.markShown with key 4 and true.
 */
package app.tutorial;

import com.getkeepsafe.taptargetview.TapTarget;
import com.velralor.pos.R;
import app.log.AppLog;

import android.view.View;

import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;

public final class ListTutorialTask implements Runnable {

	/**
	 * Supplies every text through getText and is passed to show and markShown. It must not be
	 * null, since the catch handlers use it too.
	 */
	public final FragmentActivity activity;
	/**
	 * This row view's subtree must hold the listItemText child; the other three views are
	 * considered only after this row qualifies.
	 */
	public final View firstView;	
	public final View secondView;	
	public final View thirdView;
	public final View fourthView;

	/**
	 * Constructs instance.
	 * @param activity {@linkplain FragmentActivity} tutorial to show in
	 * @param firstView first view to show in tutorial
	 * @param secondView second view to show in tutorial
	 * @param thirdView third view to show in tutorial
	 * @param fourthView fourth view to show in tutorial
	 */
	public ListTutorialTask (FragmentActivity activity, View firstView, 
			View secondView, View thirdView, View fourthView) {
		// Values are stored unchecked, and any of the four views may be null.
		this.activity = activity;		
		this.firstView = firstView;	
		this.secondView = secondView;	
		this.thirdView = thirdView;
		this.fourthView = fourthView;
	}

	/**
	 * Each call builds a fresh list from the views' visibility at that moment.
	 */
	@Override
	public final void run () {
		{
			ArrayList<TapTarget> targets;
			try {
				targets = new ArrayList<>();
			} catch (Exception x) {
				AppLog.logError("TapTutorial", x);		
				TapTutorials.markShown(activity, 4, true);
				// A return is used here because there is no switch to break out of; it ends run()
				// before any target is built.
				return;
			}
			try { 
				if (firstView != null && firstView.getVisibility() ==
						View.VISIBLE) {
					// findViewById searches firstView and its descendants, so the child must sit
					// inside this row. A row without it gives null, and no targets are built.
					View checkbt = firstView.findViewById(R.id.listItemText);
					// The remaining targets are only shown together with these two
					if (checkbt != null && checkbt.getVisibility() == 
							View.VISIBLE) {
						TapTarget t = TapTarget.forView(firstView, 
							activity.getText(R.string.taptut_txt_orderproductthird2_titel), 
							activity.getText(R.string.taptut_txt_orderproductthird2_msg));
						t.cancelable(true);
						t.dimColor(2131100550);
						t.outerCircleColor(2131100551);
						t.targetCircleColor(2131100552);
						t.transparentTarget(true);
						t.tintTarget(true);
						t.targetRadius(80);
						t.titleTextColor(2131100553);
						t.descriptionTextColor(2131100553);	
						t.id(targets.size());
						targets.add(t);
						// The variable t is reused for the child target. The row's target is
						// already in the list, so reassigning t does not affect it.
						t = TapTarget.forView(checkbt, 
							activity.getText(R.string.taptut_txt_orderproductthird3_titel), 
							activity.getText(R.string.taptut_txt_orderproductthird3_msg)); 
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
						// Each optional view gets the next consecutive id. With the second view
						// hidden and the third and fourth visible, the ids are row 0, child 1,
						// third 2 and fourth 3.
						if (secondView != null && secondView.getVisibility() == 
								View.VISIBLE) {
							TapTarget t2 = TapTarget.forView(secondView, 
								activity.getText(R.string.taptut_txt_orderproductthird4_titel), 
								activity.getText(R.string.taptut_txt_orderproductthird4_msg));
							t2.cancelable(true);
							t2.dimColor(2131100550);
							t2.outerCircleColor(2131100551);
							t2.targetCircleColor(2131100552);
							t2.transparentTarget(true);
							t2.tintTarget(true);
							t2.targetRadius(50);
							t2.titleTextColor(2131100553);
							t2.descriptionTextColor(2131100553);
							t2.id(targets.size());
							targets.add(t2);
						}
						if (thirdView != null && thirdView.getVisibility() == 
								View.VISIBLE) {
							TapTarget t2 = TapTarget.forView(thirdView, 
								activity.getText(R.string.taptut_txt_orderproductthird6_titel), 
									activity.getText(R.string.taptut_txt_orderproductthird6_msg));
							t2.cancelable(true);
							t2.dimColor(2131100550);
							t2.outerCircleColor(2131100551);
							t2.targetCircleColor(2131100552);
							t2.transparentTarget(true);
							t2.tintTarget(true);
							t2.targetRadius(80);
							t2.titleTextColor(2131100553);
							t2.descriptionTextColor(2131100553);
							t2.id(targets.size());
							targets.add(t2);
						}			
						if (fourthView != null && fourthView.getVisibility() == 
								View.VISIBLE) {
							TapTarget t2 = TapTarget.forView(fourthView, 
								activity.getText(R.string.taptut_txt_orderproductthird7_titel), 
								activity.getText(R.string.taptut_txt_orderproductthird7_msg)); 
							t2.cancelable(true);
							t2.dimColor(2131100550);
							t2.outerCircleColor(2131100551);
							t2.targetCircleColor(2131100552);
							t2.transparentTarget(true);
							t2.tintTarget(true);
							t2.targetRadius(100);
							t2.titleTextColor(2131100553);
							t2.descriptionTextColor(2131100553);		
							t2.id(targets.size());
							targets.add(t2);
						}
					}
				}
				// This is reached with an empty list when the row or its child is null or not
				// VISIBLE.
				TapTutorials.show(activity, 4, targets, null);			
			} catch (Exception x) {
				// Errors from creating the targets and from show both end here.
				AppLog.logError("TapTutorial", x);		
				TapTutorials.markShown(activity, 4, true);
			}
		}
	}

}
