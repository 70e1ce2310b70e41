package app.tutorial;

import G.r_2;

import app.log.AppLog;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.blackcat.currencyedittext.CurrencyEditText;
import com.branovex.core.account.OdooLogin;

import java.util.ArrayList;

/**
 * Runnable that gathers the dialog's tutorial targets and shows them inside the dialog as tutorial
 * 7. Null or hidden views are skipped, and the remaining targets keep their relative order.
 */
public final class DialogTapTutorialTask implements Runnable {
    public final AlertDialog dialog;
    public final View quantity;
    public final ListView categories;
    public final ListView products;
    public final ListView orderlines;
    public final CurrencyEditText totalPayable;
    public final CurrencyEditText receivedAmount;
    public final CurrencyEditText total;

    public DialogTapTutorialTask(AlertDialog dialog, View quantity, ListView categories,
                                 ListView products, ListView orderlines,
                                 CurrencyEditText totalPayable, CurrencyEditText receivedAmount,
                                 CurrencyEditText total) {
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
            ArrayList<G.d> targets = new ArrayList<G.d>();

            // getOwnerActivity() returns null when the dialog was given no owner activity. The
            // resulting NullPointerException, like a null sensor service, ends in the catch block.
            SensorManager manager = (SensorManager) d.getOwnerActivity().getSystemService(Context.SENSOR_SERVICE);
            Sensor accelerometer = manager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            Sensor magneticField = manager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
            // Only the size bits of screenLayout are kept, so the test below compares the size
            // class alone and ignores the other layout flags.
            int screen = d.getContext().getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
            // The quantity target is skipped on extra-large screens and on devices with neither sensor.
            if (screen != Configuration.SCREENLAYOUT_SIZE_XLARGE && (accelerometer != null || magneticField != null)) {
                if (quantity != null && quantity.getVisibility() == View.VISIBLE) {
                    G.d target = new r_2(quantity, d.getContext().getText(2131952791),
                        d.getContext().getText(2131952790));
                    target.q = true;
                    target.i = 2131100550;
                    target.g = 2131100551;
                    target.h = 2131100552;
                    target.j = 2131100553;
                    target.k = 2131100553;
                    // Unlike every other target here, quantity sets s to false and calls e with 4
                    // instead of setting r.
                    target.s = false;
                    target.e(d.getContext(), 4);
                    target.d = 150;
                    // p is read from the size just before add, so it equals the target's index. If
                    // quantity is skipped, categories gets p = 0 and products gets p = 1.
                    target.p = targets.size();
                    targets.add(target);
                }
            }
            if (categories != null && categories.getVisibility() == View.VISIBLE) {
                G.d target = new r_2(categories, d.getContext().getText(2131952793),
                    d.getContext().getText(2131952792));
                target.q = true;
                target.i = 2131100550;
                target.g = 2131100551;
                target.h = 2131100552;
                target.s = true;
                target.r = true;
                target.d = 150;
                target.j = 2131100553;
                target.k = 2131100553;
                target.p = targets.size();
                targets.add(target);
            }
            if (products != null && products.getVisibility() == View.VISIBLE) {
                G.d target = new r_2(products, d.getContext().getText(2131952795),
                    d.getContext().getText(2131952794));
                target.q = true;
                target.i = 2131100550;
                target.g = 2131100551;
                target.h = 2131100552;
                target.s = true;
                target.r = true;
                target.d = 150;
                target.j = 2131100553;
                target.k = 2131100553;
                target.p = targets.size();
                targets.add(target);
            }
            // Orderlines are left out whenever getBasicRetailVersion returns true, even when the
            // list is visible.
            if (orderlines != null && orderlines.getVisibility() == View.VISIBLE
                    && !OdooLogin.getBasicRetailVersion(d.getContext().getApplicationContext())) {
                G.d target = new r_2(orderlines, d.getContext().getText(2131952797),
                    d.getContext().getText(2131952796));
                target.q = true;
                target.i = 2131100550;
                target.g = 2131100551;
                target.h = 2131100552;
                target.s = true;
                target.r = true;
                target.d = 150;
                target.j = 2131100553;
                target.k = 2131100553;
                target.p = targets.size();
                targets.add(target);
            }
            // receivedAmount is added before totalPayable, so the tutorial order differs from the
            // constructor's argument order.
            if (receivedAmount != null && receivedAmount.getVisibility() == View.VISIBLE) {
                G.d target = new r_2(receivedAmount, d.getContext().getText(2131952799),
                    d.getContext().getText(2131952798));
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
            if (totalPayable != null && totalPayable.getVisibility() == View.VISIBLE) {
                G.d target = new r_2(totalPayable, d.getContext().getText(2131952801),
                    d.getContext().getText(2131952800));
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
            if (total != null && total.getVisibility() == View.VISIBLE) {
                G.d target = new r_2(total, d.getContext().getText(2131952803),
                    d.getContext().getText(2131952802));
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

            // The tutorial id 7 must stay the same as the one given to markShown in the catch
            // block.
            TapTutorials.showInDialog(d, 7, targets);
        } catch (Exception e) {
            AppLog.error("TapTutorial", e);
            TapTutorials.markShown(d.getContext(), 7, true);
        }
    }
}
