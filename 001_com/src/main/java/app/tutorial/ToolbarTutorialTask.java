/*
 * Builds a TapTargetView tutorial that mixes views of a FragmentActivity with its toolbar's menu
 * items and navigation icon, then passes it to TapTutorials.show with a null fourth argument. Mode
 * 0 uses key 3 and every other mode uses key 6. Both branches are gated on firstView: nothing is
 * added unless it qualifies. Once it does, the toolbar targets are always added and secondView
 * remains optional. Exceptions are logged and reported through TapTutorials.markShown with the
 * branch's key and true.
 */
package app.tutorial;

import com.getkeepsafe.taptargetview.TapTarget;
import com.velralor.pos.R;
import app.log.AppLog;
import app.logout.UserSession;

import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;

public final class ToolbarTutorialTask implements Runnable {

	/** Selects which tutorial is shown. */
	public final int mode; 
	/**
	 * Supplies the texts, the toolbar found by R.id.toolbar and the application context for
	 * UserSession. It is also used in the catch handlers, so it must not be null.
	 */
	public final FragmentActivity activity;	
	/**
	 * In mode 0 this view must contain a VISIBLE ListBEditShowOnStart child for any target to
	 * appear; in other modes its own visibility is enough.
	 */
	public final View firstView;
	public final View secondView;

	/**
	 * Constructs instance.
	 * @param activity {@linkplain FragmentActivity} tutorial to show in
	 * @param firstView first view to show in tutorial
	 * @param secondView second view to show in tutorial
	 * @param mode tutorial mode
	 */
	public ToolbarTutorialTask (FragmentActivity activity, View firstView, 
			View secondView, int mode) {
		// Stored unchecked; any mode other than 0 selects the default branch.
		this.mode = mode;
		this.activity = activity;		
		this.firstView = firstView;
		this.secondView = secondView;			
	}

	@Override
	public final void run() {
		switch (mode) {	
		case 0:
			{
				ArrayList<TapTarget> targets;
				try {
					targets = new ArrayList<>();
				} catch (Exception x) {
					AppLog.logError("TapTutorial", x);		
					TapTutorials.markShown(activity, 3, true);
					// Ends the switch before any target is built.
					break;
				}
				try {				
					if (firstView != null && firstView.getVisibility() ==
							View.VISIBLE) {
						// The switch is looked up inside firstView's subtree, so it must belong to
						// this view.
						View switchCompat = firstView.findViewById(
								R.id.ListBEditShowOnStart);
						// The remaining targets are only shown together with these two
						if (switchCompat != null && switchCompat.
								getVisibility() == View.VISIBLE) {
							TapTarget t = TapTarget.forView(firstView, 
								activity.getText(2131952722),
								activity.getText(2131952721));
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
							t = TapTarget.forView(switchCompat, 
								activity.getText(2131952724),
								activity.getText(2131952723)); 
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
							// The toolbar is fetched from the whole activity only after both gates
							// pass. The menu item target and the navigation icon target both
							// depend on it.
							Toolbar toolbar = activity.findViewById(R.id.toolbar);
							TapTarget tt = TapTarget.forToolbarMenuItem(toolbar, R.id.
								addList, activity.getText(2131952726),
								activity.getText(2131952725));
							// Toolbar targets set no tintTarget or targetRadius, unlike the view
							// targets, so those settings keep the library defaults.
							tt.cancelable(true);
							tt.dimColor(2131100550);	
							tt.outerCircleColor(2131100551);
							tt.targetCircleColor(2131100552);
							tt.transparentTarget(true);
							tt.titleTextColor(2131100553);	
							tt.descriptionTextColor(2131100553);		
							tt.id(targets.size());
							targets.add(tt);
							// UserSession is obtained with the application context. Only a device
							// type equal to 2 selects the first navigation-icon description; every
							// other value selects the second.
							UserSession us = UserSession.getInstance(activity.
								getApplicationContext());
							CharSequence t1;
							if (us.getDeviceType() == 2) {
								t1 = activity.getText(2131952727);
							} else {
								t1 = activity.getText(2131952728);
							}
							tt = TapTarget.forToolbarNavigationIcon(toolbar, 
								activity.getText(2131952729),	t1);
							tt.cancelable(true);
							tt.dimColor(2131100550);	
							tt.outerCircleColor(2131100551);
							tt.targetCircleColor(2131100552);
							tt.transparentTarget(true);
							tt.titleTextColor(2131100553);	
							tt.descriptionTextColor(2131100553);		
							// In mode 0 the first four ids are fixed: row 0, switch 1, menu item 2
							// and navigation icon 3. secondView gets 4 when it is present.
							tt.id(targets.size());
							targets.add(tt);
							// Here secondView is added only when it is not null and VISIBLE.
							if (secondView != null && secondView.getVisibility() ==
									View.VISIBLE) {						
								TapTarget t2 = TapTarget.forView(secondView, activity.
									getText(2131952731), activity.
									getText(2131952730));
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
					// This is called with an empty list when firstView or its switch does not
					// qualify.
					TapTutorials.show(activity, 3, targets, null);
				} catch (Exception x) {
					AppLog.logError("TapTutorial", x);		
					TapTutorials.markShown(activity, 3, true);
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
					TapTutorials.markShown(activity, 6, true);
					break;
				}
				try {
					// The remaining targets are only shown together with the first one
					if (firstView != null && firstView.getVisibility() == 
							View.VISIBLE) {
						TapTarget t = TapTarget.forView(firstView, 
							activity.getText(2131952837), 
							activity.getText(2131952836));
						t.cancelable(true);
						t.dimColor(2131100550);
						t.outerCircleColor(2131100551);
						t.targetCircleColor(2131100552);
						t.transparentTarget(true);
						t.tintTarget(true);
						t.targetRadius(150);
						t.titleTextColor(2131100553);
						t.descriptionTextColor(2131100553);		
						t.id(targets.size());
						targets.add(t);
						// secondView is added before the toolbar items, so it shifts their ids.
						// When it is hidden the three items get 1, 2 and 3; when it is visible
						// they get 2, 3 and 4.
						if (secondView != null && secondView.getVisibility() == 
								View.VISIBLE) {						
							TapTarget t2 = TapTarget.forView(secondView, 
									activity.getText(2131952839), 
									activity.getText(2131952838));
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
						// This is the same toolbar lookup as in mode 0. The three menu items are
						// added as confirm, then forward, then order.
						Toolbar toolbar = activity.findViewById(R.id.toolbar);
						TapTarget tt = TapTarget.forToolbarMenuItem(toolbar, R.id.
								menu_confirm, activity.getText(2131952841), 
								activity.getText(2131952840));
						tt.cancelable(true);
						tt.dimColor(2131100550);	
						tt.outerCircleColor(2131100551);
						tt.targetCircleColor(2131100552);
						tt.transparentTarget(true);
						tt.titleTextColor(2131100553);	
						tt.descriptionTextColor(2131100553);		
						tt.id(targets.size());
						targets.add(tt);							
						tt = TapTarget.forToolbarMenuItem(toolbar, R.id.
								menu_forward, activity.getText(2131952843), 
								activity.getText(2131952842));
						tt.cancelable(true);
						tt.dimColor(2131100550);	
						tt.outerCircleColor(2131100551);
						tt.targetCircleColor(2131100552);
						tt.transparentTarget(true);
						tt.titleTextColor(2131100553);	
						tt.descriptionTextColor(2131100553);		
						tt.id(targets.size());
						targets.add(tt);						
						tt = TapTarget.forToolbarMenuItem(toolbar, R.id.
								menu_order, activity.getText(2131952845), 
								activity.getText(2131952844));
						tt.cancelable(true);
						tt.dimColor(2131100550);	
						tt.outerCircleColor(2131100551);
						tt.targetCircleColor(2131100552);
						tt.transparentTarget(true);
						tt.titleTextColor(2131100553);	
						tt.descriptionTextColor(2131100553);		
						tt.id(targets.size());
						targets.add(tt);
					}
					// Key 6 is shared by every mode except 0, so all those modes pass the same key
					// to show and markShown.
					TapTutorials.show(activity, 6, targets, null);	
				} catch (Exception x) {
					AppLog.logError("TapTutorial", x);		
					TapTutorials.markShown(activity, 6, true);
				}
			}
		}
	}
}
