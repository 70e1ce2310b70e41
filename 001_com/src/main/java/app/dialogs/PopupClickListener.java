/*
 * Shows a popup anchored below the tapped row with the user, device and table-change value stored
 * for one order, read through the host's database. Nothing appears when no info exists for the
 * order id. The popup closes through its close button or a touch outside it.
 */
package app.dialogs;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import app.ui.handlers.ClickDispatcher;

import com.velralor.pos.R;
import com.velralor.pos.common.CBestellungInfo;
import com.velralor.pos.guihelper.MyTischDialogCursorAdapter;

// Shows the order details in a popup
public final class PopupClickListener implements MyTischDialogCursorAdapter.onTischDlgPopupClickListener {

  public final TableDialogFragment host;

  public PopupClickListener(TableDialogFragment host) {
    this.host = host;
  }

  @Override
  public void onTischDialogPopupClick(long orderId, View nearView) {
    TableDialogFragment theDialog = host;
    CBestellungInfo bestellungInfo = theDialog.db.getBestellungInfo(orderId);
    if (bestellungInfo != null) {
      LayoutInflater inflaterService = (LayoutInflater) theDialog.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

      // The layout is inflated without a parent because the PopupWindow, not a view group, will
      // hold it.
      View inflaterRoot = inflaterService.inflate(R.layout.popup_tischdlg_info, null);

      // The popup spans the full width and is only as tall as its content.
      PopupWindow window = new PopupWindow(inflaterRoot, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
      // Outside-touchable together with focusable lets a touch outside the window dismiss it.
      window.setOutsideTouchable(true);
      window.setFocusable(true);
      TextView textUser = inflaterRoot.findViewById(R.id.popup_text_user);
      TextView textGeraet = inflaterRoot.findViewById(R.id.popup_text_geraet);
      TextView textTischwechsel = inflaterRoot.findViewById(R.id.popup_text_tischwechsel);
      textUser.setText(bestellungInfo.User);
      textGeraet.setText(bestellungInfo.Geraet);

      // Any exception while turning Tischwechsel into text falls back to showing "0".
      try {
        textTischwechsel.setText(String.valueOf(bestellungInfo.Tischwechsel));
      } catch (Exception e) {
        textTischwechsel.setText("0");
      }

      Button closeButton = inflaterRoot.findViewById(R.id.popup_action_close);
      final PopupWindow popup = window;
      // The close button is served by a ClickDispatcher given the popup and code 15.
      closeButton.setOnClickListener(new ClickDispatcher(popup, 15));
      window.showAsDropDown(nearView);
    }
  }
}
