package app.tutorial;

import G.r_2;

import app.log.AppLog;

import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;

import com.velralor.pos.guihelper.MyActionBarCheckBox;

import java.util.ArrayList;

/**
 * Runnable that collects this tutorial's targets from the supplied views and hands them to
 * TapTutorials as tutorial 5. Any view reference may be null; a null or hidden view only drops its
 * own target and leaves the rest in place.
 */
public final class ToolbarTapTutorialTask implements Runnable {
    public final FragmentActivity activity;
    public final View products;
    public final MyActionBarCheckBox selectAll;
    public final View customer;
    public final View payment;
    public final View pin;
    public final View searchItem;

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

    /**
     * Targets run in the order they are added. Nothing is added unless products is visible and
     * holds a visible child with the looked-up id. In that case show is still called, with an
     * empty list.
     */
    @Override
    public void run() {
        FragmentActivity ctx = activity;
        try {
            ArrayList<G.d> targets = new ArrayList<G.d>();
            if (products != null && products.getVisibility() == View.VISIBLE) {
                View restaurant = products.findViewById(2131361835);
                // All further targets are only added while this view is showing.
                if (restaurant != null && restaurant.getVisibility() == View.VISIBLE) {
                    G.d restaurantTarget = new r_2(restaurant, ctx.getText(2131952819),
                        ctx.getText(2131952818));
                    restaurantTarget.q = true;
                    restaurantTarget.i = 2131100550;
                    restaurantTarget.g = 2131100551;
                    restaurantTarget.h = 2131100552;
                    restaurantTarget.s = true;
                    restaurantTarget.r = true;
                    restaurantTarget.d = 50;
                    restaurantTarget.j = 2131100553;
                    restaurantTarget.k = 2131100553;
                    // p is read from the list size just before add, so it always equals the
                    // target's index. Skipped targets leave no gap: with selectAll and customer
                    // hidden, payment gets p = 1 and pin gets p = 2.
                    restaurantTarget.p = targets.size();
                    targets.add(restaurantTarget);
                    if (selectAll != null) {
                        // getView() is not checked for null. A null result throws here and ends in
                        // the catch block, so show is never reached.
                        View cb = selectAll.getView();
                        if (cb.getVisibility() == View.VISIBLE) {
                            G.d target = new r_2(cb, ctx.getText(2131952821),
                                ctx.getText(2131952820));
                            target.q = true;
                            target.i = 2131100550;
                            target.g = 2131100551;
                            target.h = 2131100552;
                            target.s = true;
                            target.r = true;
                            target.d = 50;
                            target.j = 2131100553;
                            target.k = 2131100553;
                            target.p = targets.size();
                            targets.add(target);
                        }
                    }
                    if (customer != null && customer.getVisibility() == View.VISIBLE) {
                        G.d target = new r_2(customer, ctx.getText(2131952823),
                            ctx.getText(2131952822));
                        target.q = true;
                        target.i = 2131100550;
                        target.g = 2131100551;
                        target.h = 2131100552;
                        target.s = true;
                        target.r = true;
                        // customer and payment use 80 for d and pin and searchItem use 100, where
                        // the two targets above use 50.
                        target.d = 80;
                        target.j = 2131100553;
                        target.k = 2131100553;
                        target.p = targets.size();
                        targets.add(target);
                    }
                    if (payment != null && payment.getVisibility() == View.VISIBLE) {
                        G.d target = new r_2(payment, ctx.getText(2131952825),
                            ctx.getText(2131952824));
                        target.q = true;
                        target.i = 2131100550;
                        target.g = 2131100551;
                        target.h = 2131100552;
                        target.s = true;
                        target.r = true;
                        target.d = 80;
                        target.j = 2131100553;
                        target.k = 2131100553;
                        target.p = targets.size();
                        targets.add(target);
                    }
                    if (pin != null && pin.getVisibility() == View.VISIBLE) {
                        G.d target = new r_2(pin, ctx.getText(2131952827),
                            ctx.getText(2131952826));
                        target.q = true;
                        target.i = 2131100550;
                        target.g = 2131100551;
                        target.h = 2131100552;
                        target.s = true;
                        target.r = true;
                        target.d = 100;
                        target.j = 2131100553;
                        target.k = 2131100553;
                        target.p = targets.size();
                        targets.add(target);
                    }
                    if (searchItem != null && searchItem.getVisibility() == View.VISIBLE) {
                        G.d target = new r_2(searchItem, ctx.getText(2131952829),
                            ctx.getText(2131952828));
                        target.q = true;
                        target.i = 2131100550;
                        target.g = 2131100551;
                        target.h = 2131100552;
                        target.s = true;
                        target.r = true;
                        target.d = 100;
                        target.j = 2131100553;
                        target.k = 2131100553;
                        target.p = targets.size();
                        targets.add(target);
                    }
                    // Three toolbar menu items and the toolbar's navigation icon.
                    Toolbar posToolbar = (Toolbar) ctx.findViewById(2131363652);
                    // Unlike the view targets above, the four toolbar targets set neither r nor d.
                    // They are added without any visibility check of their own.
                    G.d calculator = G.d.c(posToolbar, 2131363161,
                        ctx.getText(2131952831),
                        ctx.getText(2131952830));
                    calculator.q = true;
                    calculator.i = 2131100550;
                    calculator.g = 2131100551;
                    calculator.h = 2131100552;
                    calculator.s = true;
                    calculator.j = 2131100553;
                    calculator.k = 2131100553;
                    calculator.p = targets.size();
                    targets.add(calculator);
                    G.d refresh = G.d.c(posToolbar, 2131363164,
                        ctx.getText(2131952833),
                        ctx.getText(2131952832));
                    refresh.q = true;
                    refresh.i = 2131100550;
                    refresh.g = 2131100551;
                    refresh.h = 2131100552;
                    refresh.s = true;
                    refresh.j = 2131100553;
                    refresh.k = 2131100553;
                    refresh.p = targets.size();
                    targets.add(refresh);
                    G.d clear = G.d.c(posToolbar, 2131363163,
                        ctx.getText(2131952835),
                        ctx.getText(2131952834));
                    clear.q = true;
                    clear.i = 2131100550;
                    clear.g = 2131100551;
                    clear.h = 2131100552;
                    clear.s = true;
                    clear.j = 2131100553;
                    clear.k = 2131100553;
                    clear.p = targets.size();
                    targets.add(clear);
                    G.d navigation = G.d.d(posToolbar,
                        ctx.getText(2131952817),
                        ctx.getText(2131952816));
                    navigation.q = true;
                    navigation.i = 2131100550;
                    navigation.g = 2131100551;
                    navigation.h = 2131100552;
                    navigation.s = true;
                    navigation.j = 2131100553;
                    navigation.k = 2131100553;
                    navigation.p = targets.size();
                    targets.add(navigation);
                }
            }
            // The tutorial id 5 must stay the same as the one given to markShown in the catch
            // block. Otherwise a failed run would record a different tutorial as shown.
            TapTutorials.show(ctx, 5, targets, null);
        } catch (Exception e) {
            AppLog.error("TapTutorial", e);
            TapTutorials.markShown(ctx, 5, true);
        }
    }
}
