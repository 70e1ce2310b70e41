/*
 * Builds a tap tutorial over an activity's toolbar and nearby views, then passes it to
 * TapTutorials.show under the number 5 with a null last argument. The constructor only stores the
 * activity and six views, and run reads their visibility when it executes. Every target depends on
 * one checkbox found inside the products view: unless products and that checkbox are both visible,
 * the list stays empty. Otherwise the optional view targets come first, followed by four toolbar
 * targets added without any check, each with an id equal to its list position. Any exception is
 * logged and passed to TapTutorials.markShown with the number 5.
 */
package app.tutorial;

import com.getkeepsafe.taptargetview.TapTarget;

import app.log.AppLog;

import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;

import com.velralor.pos.R;
import com.velralor.pos.guihelper.MyActionBarCheckBox;

import java.util.ArrayList;

/**
 * The fields are public and final, so the set of views is fixed at construction. Only their
 * visibility can change between construction and run.
 */
public final class ToolbarTapTutorialTask implements Runnable {
    public final FragmentActivity activity;
    public final View products;
    public final MyActionBarCheckBox selectAll;
    public final View customer;
    public final View payment;
    public final View pin;
    public final View searchItem;

    /**
     * Any view argument may be null and is checked in run. The activity must not be null, because
     * the catch block uses it as well.
     */
    public ToolbarTapTutorialTask(FragmentActivity activity, View products,
                                  MyActionBarCheckBox selectAll, View customer, View payment,
                                  View pin, View searchItem) {
        this.activity = activity;
        this.products = products;
        this.selectAll = selectAll;
        this.customer = customer;
        this.payment = payment;
        this.pin = pin;
        this.searchItem = searchItem;
    }

    @Override
    public void run() {
        FragmentActivity ctx = activity;
        try {
            ArrayList<TapTarget> targets = new ArrayList<TapTarget>();
            if (products != null && products.getVisibility() == View.VISIBLE) {
                // findViewById searches products and its descendants for R.id.Bezahl_Checkbox and
                // returns null when no such view exists. In that case nothing is added and the
                // list stays empty.
                View restaurant = products.findViewById(R.id.Bezahl_Checkbox);
                // All further targets are only added while this view is showing.
                if (restaurant != null && restaurant.getVisibility() == View.VISIBLE) {
                    TapTarget restaurantTarget = TapTarget.forView(restaurant, ctx.getText(2131952819),
                        ctx.getText(2131952818));
                    restaurantTarget.cancelable(true);
                    restaurantTarget.dimColor(2131100550);
                    restaurantTarget.outerCircleColor(2131100551);
                    restaurantTarget.targetCircleColor(2131100552);
                    restaurantTarget.transparentTarget(true);
                    restaurantTarget.tintTarget(true);
                    // The checkbox and selectAll use radius 50, customer and payment use 80, and
                    // pin and searchItem use 100. The toolbar targets below set no radius.
                    restaurantTarget.targetRadius(50);
                    restaurantTarget.titleTextColor(2131100553);
                    restaurantTarget.descriptionTextColor(2131100553);
                    // The id is read from the list size just before add, so it always equals the
                    // target's index. Skipped targets leave no gap: with selectAll and customer
                    // hidden, payment gets id 1 and pin gets id 2.
                    restaurantTarget.id(targets.size());
                    targets.add(restaurantTarget);
                    // The target is built around the view returned by selectAll.getView, not
                    // around selectAll itself, and only that returned view's visibility is
                    // checked.
                    if (selectAll != null) {
                        View cb = selectAll.getView();
                        if (cb.getVisibility() == View.VISIBLE) {
                            TapTarget target = TapTarget.forView(cb, ctx.getText(2131952821),
                                ctx.getText(2131952820));
                            target.cancelable(true);
                            target.dimColor(2131100550);
                            target.outerCircleColor(2131100551);
                            target.targetCircleColor(2131100552);
                            target.transparentTarget(true);
                            target.tintTarget(true);
                            target.targetRadius(50);
                            target.titleTextColor(2131100553);
                            target.descriptionTextColor(2131100553);
                            target.id(targets.size());
                            targets.add(target);
                        }
                    }
                    // Customer, payment, pin and searchItem are checked independently of one
                    // another. Hiding one only lowers the ids of the targets after it by one.
                    if (customer != null && customer.getVisibility() == View.VISIBLE) {
                        TapTarget target = TapTarget.forView(customer, ctx.getText(2131952823),
                            ctx.getText(2131952822));
                        target.cancelable(true);
                        target.dimColor(2131100550);
                        target.outerCircleColor(2131100551);
                        target.targetCircleColor(2131100552);
                        target.transparentTarget(true);
                        target.tintTarget(true);
                        target.targetRadius(80);
                        target.titleTextColor(2131100553);
                        target.descriptionTextColor(2131100553);
                        target.id(targets.size());
                        targets.add(target);
                    }
                    if (payment != null && payment.getVisibility() == View.VISIBLE) {
                        // Payment's title comes from a named string resource while its description
                        // uses a numeric id. Pin, searchItem and the toolbar targets follow the
                        // same pattern.
                        TapTarget target = TapTarget.forView(payment, ctx.getText(R.string.taptut_txt_tabelpayment4_titel),
                            ctx.getText(2131952824));
                        target.cancelable(true);
                        target.dimColor(2131100550);
                        target.outerCircleColor(2131100551);
                        target.targetCircleColor(2131100552);
                        target.transparentTarget(true);
                        target.tintTarget(true);
                        target.targetRadius(80);
                        target.titleTextColor(2131100553);
                        target.descriptionTextColor(2131100553);
                        target.id(targets.size());
                        targets.add(target);
                    }
                    if (pin != null && pin.getVisibility() == View.VISIBLE) {
                        TapTarget target = TapTarget.forView(pin, ctx.getText(R.string.taptut_txt_tabelpayment5_titel),
                            ctx.getText(2131952826));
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
                    // With all six optional views visible, searchItem gets id 5 and the four
                    // toolbar targets take ids 6 to 9.
                    if (searchItem != null && searchItem.getVisibility() == View.VISIBLE) {
                        TapTarget target = TapTarget.forView(searchItem, ctx.getText(R.string.taptut_txt_tabelpayment6_titel),
                            ctx.getText(2131952828));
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
                    // Three toolbar menu items and the toolbar's navigation icon.
                    Toolbar posToolbar = (Toolbar) ctx.findViewById(R.id.toolbar);
                    // Unlike the view targets above, the toolbar targets set neither tintTarget
                    // nor targetRadius and are added without a visibility check. With every
                    // optional view hidden, they get ids 1 to 4.
                    TapTarget calculator = TapTarget.forToolbarMenuItem(posToolbar, 2131363161,
                        ctx.getText(R.string.taptut_txt_tabelpayment7_titel),
                        ctx.getText(2131952830));
                    calculator.cancelable(true);
                    calculator.dimColor(2131100550);
                    calculator.outerCircleColor(2131100551);
                    calculator.targetCircleColor(2131100552);
                    calculator.transparentTarget(true);
                    calculator.titleTextColor(2131100553);
                    calculator.descriptionTextColor(2131100553);
                    calculator.id(targets.size());
                    targets.add(calculator);
                    TapTarget refresh = TapTarget.forToolbarMenuItem(posToolbar, 2131363164,
                        ctx.getText(R.string.taptut_txt_tabelpayment8_titel),
                        ctx.getText(2131952832));
                    refresh.cancelable(true);
                    refresh.dimColor(2131100550);
                    refresh.outerCircleColor(2131100551);
                    refresh.targetCircleColor(2131100552);
                    refresh.transparentTarget(true);
                    refresh.titleTextColor(2131100553);
                    refresh.descriptionTextColor(2131100553);
                    refresh.id(targets.size());
                    targets.add(refresh);
                    TapTarget clear = TapTarget.forToolbarMenuItem(posToolbar, 2131363163,
                        ctx.getText(R.string.taptut_txt_tabelpayment9_titel),
                        ctx.getText(2131952834));
                    clear.cancelable(true);
                    clear.dimColor(2131100550);
                    clear.outerCircleColor(2131100551);
                    clear.targetCircleColor(2131100552);
                    clear.transparentTarget(true);
                    clear.titleTextColor(2131100553);
                    clear.descriptionTextColor(2131100553);
                    clear.id(targets.size());
                    targets.add(clear);
                    // The navigation icon target is always last. With all optional views visible
                    // it has id 9, and the list holds ten targets.
                    TapTarget navigation = TapTarget.forToolbarNavigationIcon(posToolbar,
                        ctx.getText(R.string.taptut_txt_tabelpayment10_titel),
                        ctx.getText(2131952816));
                    navigation.cancelable(true);
                    navigation.dimColor(2131100550);
                    navigation.outerCircleColor(2131100551);
                    navigation.targetCircleColor(2131100552);
                    navigation.transparentTarget(true);
                    navigation.titleTextColor(2131100553);
                    navigation.descriptionTextColor(2131100553);
                    navigation.id(targets.size());
                    targets.add(navigation);
                }
            }
            // This call is reached both when the list is full and when it is empty because
            // products or its checkbox was hidden. The fourth argument is always null here.
            TapTutorials.show(ctx, 5, targets, null);
        } catch (Exception e) {
            // Any exception is caught here, including a ClassCastException when R.id.toolbar is
            // not a Toolbar. It is logged, and then markShown receives the activity, 5 and true,
            // matching the number passed to show.
            AppLog.error("TapTutorial", e);
            TapTutorials.markShown(ctx, 5, true);
        }
    }
}
