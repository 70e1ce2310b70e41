/*
 * Unpairs a remote client when a dialog button is pressed. It reads the device id from
 * DeviceEntryFragment and asks the bound service's server node to end the pairing, showing a short
 * toast if that returns true. When built with activate set, it also deletes the fragment's current
 * entry.
 */
package app.menu;

import android.content.DialogInterface;
import android.widget.Toast;

import app.log.AppLog;
import app.toast.ToastHelper;

import com.velralor.pos.R;
import com.velralor.shareddb.support.ServiceSupporter;

public final class ClientDisconnectListener implements DialogInterface.OnClickListener
{
   public final DeviceEntryFragment mFrag;
   public final boolean m_activate;

   public ClientDisconnectListener(DeviceEntryFragment frag, boolean activate)
   {
      mFrag = frag;
      m_activate = activate;
   }

   @Override
   public void onClick(DialogInterface dialog, int which)
   {
      String RemoteClientId = mFrag.checkDeviceId();
      // A null id means no device is chosen, so nothing is unpaired or deleted.
      if (RemoteClientId == null)
         return;

      AppLog.debug("MenuGeraeteEingabeFragment", "Server meldet Client manuel ab!");
      if (ServiceSupporter.getinstance(mFrag.getActivity().getApplicationContext()).mBoundService.m_serverknoten.clientpairingbeenden(RemoteClientId))
      {
         ToastHelper.makeText(mFrag.getActivity(), mFrag.getResources().getString(R.string.txt_GeraeteAbmelden_erfolgreich), Toast.LENGTH_SHORT).show();
      }
      // The entry is deleted even when the unpairing call returned false.
      if (m_activate)
         mFrag.deleteItem();
   }
}
