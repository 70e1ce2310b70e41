/*
 * Reacts to a tick in an option group tab. When the reported count is zero or less it shows a
 * short error toast. When the dialog has only one tab, it submits the selection at once.
 */
package app.dialogs;

import android.widget.Toast;

import com.velralor.pos.R;
import com.velralor.pos.guihelper.OptionsGruppeVariantAdapterEingabe;
import app.toast.ToastHelper;

public final class OptionsVariantListener implements OptionsGruppeVariantAdapterEingabe.OnOptionsVariantSelectListener {

  public final OptionsGroupFragment fragment;

  public OptionsVariantListener(OptionsGroupFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void onOptionsVariantSelected(long id, int selectedCount) {
    ProductOptionsDialog parentFragment = (ProductOptionsDialog) fragment.getParentFragment();

    // A tab without a parent fragment ignores the event.
    if(parentFragment != null) {
      if(selectedCount <= 0 ) {
        CharSequence text = fragment.getResources().getText(R.string.ProduktOptionenDialog_error_not_in_option_group);

        ToastHelper.makeText(fragment.appContext, text, Toast.LENGTH_SHORT).show();
      } else if(parentFragment.pagerAdapter.getCount() == 1) {
        parentFragment.submitSelection();
      }
    }
  }
}
