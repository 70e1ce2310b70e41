/*
 * Builds a tap tutorial over an order dialog and hands it to TapTutorials.showInDialog under the
 * number 7. The constructor only stores the dialog and up to seven views. run turns each non-null,
 * visible view into a TapTarget in a fixed order, and gives each target an id equal to its
 * position in the list. Views that are null or not VISIBLE are left out without leaving a gap in
 * the ids. Any exception while building or showing is logged and passed to TapTutorials.markShown
 * with the same number 7.
 */
package app.tutorial;

import com.getkeepsafe.taptargetview.TapTarget;

import app.log.AppLog;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.branovex.core.account.OdooLogin;

import java.util.ArrayList;

/**
 * Visibility is read inside run, so the views' state when run executes decides which targets
 * appear, not their state at construction.
 */
public final class DialogTapTutorialTask implements Runnable {
    public final AlertDialog dialog;
    public final View quantity;
    public final ListView categories;
    public final ListView products;
    public final ListView orderlines;
    public final View totalPayable;
    public final View receivedAmount;
    public final View total;

    /**
     * Any view argument may be null, because run checks each one before use. The dialog must not
     * be null, since the catch block also calls d.getContext().
     */
    public DialogTapTutorialTask(AlertDialog dialog, View quantity, ListView categories,
                                 ListView products, ListView orderlines,
                                 View totalPayable, View receivedAmount,
                                 View total) {
        this.dialog = dialog;
        this.quantity = quantity;
        this.categories = categories;
        this.products = products;
        this.orderlines = orderlines;
        this.totalPayable = totalPayable;
        this.receivedAmount = receivedAmount;
        this.total = total;
    }

    @Override
    public void run() {
        Dialog d = dialog;
        try {
            // Targets are appended in display order, and each target's list position becomes its
            // id.
            ArrayList<TapTarget> targets = new ArrayList<TapTarget>();

            // The two sensors below are only tested for presence; neither is registered or read.
            // If getOwnerActivity returns null, this line throws and control goes to the catch
            // block.
            SensorManager manager = (SensorManager) d.getOwnerActivity().getSystemService(Context.SENSOR_SERVICE);
            Sensor accelerometer = manager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            Sensor magneticField = manager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
            // The mask keeps only the size bits of screenLayout, so other layout flags do not
            // affect the comparison with SCREENLAYOUT_SIZE_XLARGE.
            int screen = d.getContext().getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
            // The quantity target is skipped on extra-large screens and on devices with neither sensor.
            if (screen != Configuration.SCREENLAYOUT_SIZE_XLARGE && (accelerometer != null || magneticField != null)) {
                // Besides the screen and sensor check, quantity must also be non-null and VISIBLE.
                // INVISIBLE and GONE both count as hidden here, as they do for every view below.
                if (quantity != null && quantity.getVisibility() == View.VISIBLE) {
                    TapTarget target = TapTarget.forView(quantity, d.getContext().getText(2131952791),
                        d.getContext().getText(2131952790));
                    target.cancelable(true);
                    target.dimColor(2131100550);
                    target.outerCircleColor(2131100551);
                    target.targetCircleColor(2131100552);
                    target.titleTextColor(2131100553);
                    target.descriptionTextColor(2131100553);
                    // Unlike every other target here, quantity is not transparent and not tinted.
                    target.transparentTarget(false);
                    // Quantity and the three list views use radius 150, while the three amount
                    // views further down use 100.
                    target.targetRadius(150);
                    // The id is read from the size just before add, so it equals the target's index. If
                    // quantity is skipped, categories gets id 0 and products gets id 1.
                    target.id(targets.size());
                    targets.add(target);
                }
            }
            if (categories != null && categories.getVisibility() == View.VISIBLE) {
                TapTarget target = TapTarget.forView(categories, d.getContext().getText(2131952793),
                    d.getContext().getText(2131952792));
                target.cancelable(true);
                target.dimColor(2131100550);
                target.outerCircleColor(2131100551);
                target.targetCircleColor(2131100552);
                target.transparentTarget(true);
                target.tintTarget(true);
                target.targetRadius(150);
                target.titleTextColor(2131100553);
                target.descriptionTextColor(2131100553);
                target.id(targets.size());
                targets.add(target);
            }
            if (products != null && products.getVisibility() == View.VISIBLE) {
                TapTarget target = TapTarget.forView(products, d.getContext().getText(2131952795),
                    d.getContext().getText(2131952794));
                target.cancelable(true);
                target.dimColor(2131100550);
                target.outerCircleColor(2131100551);
                target.targetCircleColor(2131100552);
                target.transparentTarget(true);
                target.tintTarget(true);
                target.targetRadius(150);
                target.titleTextColor(2131100553);
                target.descriptionTextColor(2131100553);
                target.id(targets.size());
                targets.add(target);
            }
            // Order lines are also left out when getBasicRetailVersion returns true for the
            // application context. Because && short-circuits, that check runs only for a non-null,
            // visible view.
            if (orderlines != null && orderlines.getVisibility() == View.VISIBLE
                    && !OdooLogin.getBasicRetailVersion(d.getContext().getApplicationContext())) {
                TapTarget target = TapTarget.forView(orderlines, d.getContext().getText(2131952797),
                    d.getContext().getText(2131952796));
                target.cancelable(true);
                target.dimColor(2131100550);
                target.outerCircleColor(2131100551);
                target.targetCircleColor(2131100552);
                target.transparentTarget(true);
                target.tintTarget(true);
                target.targetRadius(150);
                target.titleTextColor(2131100553);
                target.descriptionTextColor(2131100553);
                target.id(targets.size());
                targets.add(target);
            }
            // Received amount is added before total payable, which is the reverse of the
            // constructor's parameter order. In a run where every view is shown, it gets id 4 and
            // total payable gets id 5.
            if (receivedAmount != null && receivedAmount.getVisibility() == View.VISIBLE) {
                TapTarget target = TapTarget.forView(receivedAmount, d.getContext().getText(2131952799),
                    d.getContext().getText(2131952798));
                target.cancelable(true);
                target.dimColor(2131100550);
                target.outerCircleColor(2131100551);
                target.targetCircleColor(2131100552);
                target.transparentTarget(true);
                target.tintTarget(true);
                target.targetRadius(100);
                target.titleTextColor(2131100553);
                target.descriptionTextColor(2131100553);
                target.id(targets.size());
                targets.add(target);
            }
            if (totalPayable != null && totalPayable.getVisibility() == View.VISIBLE) {
                TapTarget target = TapTarget.forView(totalPayable, d.getContext().getText(2131952801),
                    d.getContext().getText(2131952800));
                target.cancelable(true);
                target.dimColor(2131100550);
                target.outerCircleColor(2131100551);
                target.targetCircleColor(2131100552);
                target.transparentTarget(true);
                target.tintTarget(true);
                target.targetRadius(100);
                target.titleTextColor(2131100553);
                target.descriptionTextColor(2131100553);
                target.id(targets.size());
                targets.add(target);
            }
            // Total is always last when visible. With every view shown it gets id 6, which makes
            // seven targets.
            if (total != null && total.getVisibility() == View.VISIBLE) {
                TapTarget target = TapTarget.forView(total, d.getContext().getText(2131952803),
                    d.getContext().getText(2131952802));
                target.cancelable(true);
                target.dimColor(2131100550);
                target.outerCircleColor(2131100551);
                target.targetCircleColor(2131100552);
                target.transparentTarget(true);
                target.tintTarget(true);
                target.targetRadius(100);
                target.titleTextColor(2131100553);
                target.descriptionTextColor(2131100553);
                target.id(targets.size());
                targets.add(target);
            }

            // When every view is hidden the list is empty, but it is still passed on unchanged
            // under the number 7.
            TapTutorials.showInDialog(d, 7, targets);
        } catch (Exception e) {
            // Catching Exception covers failures from getOwnerActivity, the resource lookups and
            // showInDialog alike. After logging, markShown receives the dialog's context, the same
            // number 7, and true.
            AppLog.error("TapTutorial", e);
            TapTutorials.markShown(d.getContext(), 7, true);
        }
    }
}
