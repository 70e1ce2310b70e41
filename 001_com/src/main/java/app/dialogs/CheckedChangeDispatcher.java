/*
 * Routes a checkbox or switch change to a fragment, choosing the branch by the integer type code
 * fixed at construction. The stored fragment is cast to the class that code expects, so a
 * mismatched pair throws ClassCastException on the first toggle. Code 0 enables or disables the
 * detail checks of the cash-close dialog, and code 1 forwards to the order screen. Code 2 toggles
 * select-all on the second list of the table transfer screen. Code 3 and any other code switch
 * forced demo mode on the application object and refuse to leave demo mode unless the license
 * status allows it.
 */
package app.dialogs;

import android.widget.CompoundButton;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import app.menu.ConfigurationFragment;
import app.menu.LicenseMenuFragment;
import app.toast.ToastHelper;
import app.ui.OrderFragment;
import app.ui.TableTransferFragment;

import com.branovex.core.account.OdooLogin;
import com.velralor.pos.application.orderup;

public final class CheckedChangeDispatcher implements CompoundButton.OnCheckedChangeListener {
    public final int type;
    public final Fragment target;

    public CheckedChangeDispatcher(Fragment target, int typeCode) {
        this.type = typeCode;
        this.target = target;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean checked) {
        // Codes 0 to 3 have their own cases; any other value falls into the license menu branch.
        switch (type) {
            case 0: {
                CashCloseDialog dlg = (CashCloseDialog) this.target;
                if (checked) {
                    dlg.productGroupCheck.setEnabled(true);
                    dlg.productCheck.setEnabled(true);
                    dlg.productDetailsCheck.setEnabled(true);
                    // On checking, the single-user check is re-enabled only for per-user cash
                    // stands, and the cash-book check only when cash book is enabled for the app
                    // context; unchecking disables all five.
                    if (dlg.perUserStand) {
                        dlg.singleUserCheck.setEnabled(true);
                    }
                    if (OdooLogin.getCashBookEnabled(dlg.activity.getApplicationContext())) {
                        dlg.cashbookCheck.setEnabled(true);
                    }
                } else {
                    dlg.productGroupCheck.setEnabled(false);
                    dlg.productCheck.setEnabled(false);
                    dlg.productDetailsCheck.setEnabled(false);
                    dlg.singleUserCheck.setEnabled(false);
                    dlg.cashbookCheck.setEnabled(false);
                }
                return;
            }
            case 1:
                ((OrderFragment) this.target).onOptionCheckedChanged(buttonView, checked);
                return;
            case 2: {
                TableTransferFragment obj = (TableTransferFragment) this.target;
                // The new checked value is not passed on; the static helper works from the second
                // list's adapter, select-all control, selection, move button and list.
                TableTransferFragment.toggleSelectAll(obj, obj.secondAdapter, obj.secondSelectAll, obj.secondSelection, obj.moveToFirstButton, obj.secondList);
                return;
            }
            case 3: {
                ConfigurationFragment fragment = (ConfigurationFragment) this.target;
                // Checking always forces demo mode on and notifies the configuration screen.
                if (checked) {
                    ((orderup) fragment.getActivity().getApplicationContext()).setForceDemo(true);
                    ConfigurationFragment.notifyConfigChanged(fragment);
                } else if (((orderup) fragment.getActivity().getApplicationContext()).getIntLicenseStatus() && !checked) {
                    ((orderup) fragment.getActivity().getApplicationContext()).setForceDemo(false);
                    ConfigurationFragment.notifyConfigChanged(fragment);
                } else if (!checked) {
                    ToastHelper.makeText(fragment.getActivity(), fragment.getResources().getString(2131954427), Toast.LENGTH_SHORT).show();
                    buttonView.setChecked(true);
                    ConfigurationFragment.notifyConfigChanged(fragment);
                }
                return;
            }
            default: {
                // Same rule as code 3, but the license menu refreshes its parent activity instead
                // of notifying a configuration change.
                LicenseMenuFragment fragment = (LicenseMenuFragment) this.target;
                if (checked) {
                    ((orderup) fragment.getActivity().getApplicationContext()).setForceDemo(true);
                    fragment.refreshParentActivity();
                } else if (((orderup) fragment.getActivity().getApplicationContext()).getIntLicenseStatus() && !checked) {
                    ((orderup) fragment.getActivity().getApplicationContext()).setForceDemo(false);
                    fragment.refreshParentActivity();
                } else if (!checked) {
                    ToastHelper.makeText(fragment.getActivity(), fragment.getResources().getString(2131954427), Toast.LENGTH_SHORT).show();
                    buttonView.setChecked(true);
                    fragment.refreshParentActivity();
                }
                return;
            }
        }
    }
}
