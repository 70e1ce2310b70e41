/*
 * Bridges a WLAN server node and the local database layer. Incoming packets arrive through
 * einkommendespaket and are routed by type in paketerhalten. A packet is either applied through
 * the SQL command listener and passed on to the other paired terminals, answered with a full
 * database dump, or turned into a print, fiscal-signature or voucher intent. Node events such as
 * pairing requests are posted to a Handler and delivered on its thread in eventerhalten, to the
 * primary listener or else the reserve one. Both setters register this object as callback of the
 * attached component, and packet handling does nothing until the SQL listener is set.
 */
package com.velralor.shareddb.databasehelper;

import app.log.AppLog;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.velralor.shareddb.WlanKnoten.IdentifierName;
import com.velralor.shareddb.WlanKnoten.Paket;
import com.velralor.shareddb.WlanKnoten.ServerKnotenCallback;
import com.velralor.shareddb.WlanKnoten.WlanServerKnoten;
import com.velralor.shareddb.fiscal.FiscalData;
import com.velralor.shareddb.fiscal.rksv.RKSVDataContainer;
import com.velralor.shareddb.fiscal.rksv.RKSVSignatureService;
import com.velralor.shareddb.fiscal.tse.TSEDataContainer;
import com.velralor.shareddb.fiscal.tse.TSESignatureService;
import com.velralor.shareddb.printer.PrintService;
import com.velralor.shareddb.smartorderservice.OrderUpService;
import com.velralor.shareddb.smartorderservice.ServicePreferencesNew;
import com.velralor.shareddb.support.Support;

import java.nio.ByteBuffer;

// Nimmt Pakete entgegen, wenn SQL-Commando-Sequenzen eintreffen, die an die lokale Datenbank weitergegeben
// und an die anderen angemeldeten Terminals verschickt werden müssen.
public class ServerDispatcher implements ServerKnotenCallback, DBHelperCommandListener {
  private static final String TAG = "ServerDispatcher";
  /**
   * Codes carried in Message.arg1 that tell eventerhalten which listener method to call; the
   * pairing request carries an IdentifierName in obj, the others a String.
   */
  public static final int EVENT_MAXDELAYUEBERSCHRITTEN = 1;
  public static final int EVENT_CLIENTPAIRINGANFRAGE = 2;
  public static final int EVENT_CLIENTDEVICEWECHSEL = 3;
  public static final int EVENT_CLIENTPABGEMELDET = 4;
  public static final int EVENT_ABMELDEACKEMPFANGEN = 5;
  private static final String DEFAULT_NAME = "defaultname";
  private Context ctx = null;
  public WlanServerKnoten m_wlanserverknoten = null;
  public ServerDispatcherEventListener eventlistener = null;
  /**
   * Set in the constructor and used by eventerhalten only while eventlistener is null.
   */
  public ServerDispatcherEventListener reserveeventlistener = null;
  public DispatcherSQLCommandListener sqllistener = null;
  public DispatcherNachrichtenListener nachrlistener = null;
  private android.os.Handler eventempfaenger = null;

  public ServerDispatcher(Context context, ServerDispatcherEventListener alternateServerEvent) {
    super();
    ctx = context;
    reserveeventlistener = alternateServerEvent;

    // The no-argument Handler uses the constructing thread's Looper, so the dispatcher must be
    // created on a thread that has one; every posted event ends in eventerhalten on that thread
    // rather than on the thread that delivered the node callback.
    eventempfaenger = new Handler() {
      @Override
      public void handleMessage(Message m) {
        super.handleMessage(m);
        eventerhalten(m);
      }
    };
  }

  //#####################################
  // private Methoden (dieser Knoten)
  //#####################################
  private void komplettdatabaseversenden(String dbname, Paket paketi) {
    // Same order as datenbankholen: the requester's identifier goes to assignfirstcluster before
    // the dump is fetched.
    sqllistener.assignfirstcluster(paketi.mit);
    byte[] paketdb = sqllistener.ongetkomplettedb();
    byte[] dbname_bytes = dbname.getBytes();
    int dbname_bytes_len = dbname_bytes.length;
    // Reply layout is a 4-byte big-endian name length, the name in the platform default charset,
    // then the raw dump; e.g. a name of 8 bytes and a 1000-byte dump give 1012 bytes starting
    // 0,0,0,8. An empty name yields a zero length prefix followed directly by the dump.
    ByteBuffer bufo = ByteBuffer.allocate(4 + dbname_bytes_len
                                          + paketdb.length);
    bufo.position(0);
    bufo.putInt(dbname_bytes_len);
    bufo.put(dbname_bytes);
    bufo.put(paketdb);
    // Sent back only to the requesting terminal, as packet type 52.
    m_wlanserverknoten.paketversenden(new Paket(paketi.mit, 52, null, bufo.array()));
  }

  //#####################################
  // public Methoden (andere Knoten)
  //#####################################
  public void SetDispatcherEventListener(ServerDispatcherEventListener readerdiscoveryeventlistener) {
    this.eventlistener = readerdiscoveryeventlistener;
  }

  public void SetDispatcherSQLCommandListener(DispatcherSQLCommandListener l) {
    // Passing null first detaches the current listener from this dispatcher; a non-null listener
    // gets this dispatcher set as its command listener so it can call back into the
    // DBHelperCommandListener methods here.
    if (l == null) {
      if (this.sqllistener != null) {
        this.sqllistener.setdbhelpercommandlistener(null);
      }
    }
    this.sqllistener = l;
    if (l != null) {
      l.setdbhelpercommandlistener(this);
    }
  }

  public void SetWlanServerKnoten(WlanServerKnoten wlanserverknt) {
    // Same pattern for the node: null unhooks the old node's callback, a non-null node gets this
    // dispatcher as callback so its packets and events arrive here.
    if (wlanserverknt == null) {
      if (m_wlanserverknoten != null) {
        m_wlanserverknoten.callbacksetzen(null);
      }
    }
    m_wlanserverknoten = wlanserverknt;
    if (wlanserverknt != null) {
      wlanserverknt.callbacksetzen(this);
    }
  }

  // Ein Remote-Terminal versucht sich als Device bei diesem zu paaren.
  public void clientdevicewechselpairinganfrage(String identifiziererclient) {
    // das Event wird in den UI-Thread verschoben, damit die Anwendung dort auf die Anfrage reagieren kann.
    Message msg = Message.obtain(eventempfaenger);
    msg.arg1 = EVENT_CLIENTDEVICEWECHSEL;
    msg.obj = identifiziererclient;
    msg.sendToTarget();
  }

  // Ein Remote-Terminal versucht sich bei diesem zu paaren.
  public void clientpairinganfrage(String identifiziererclient, String recnam) {
    // das Event wird in den UI-Thread verschoben, damit die Anwendung dort auf die Anfrage reagieren kann.
    Message msg = Message.obtain(eventempfaenger);
    msg.arg1 = EVENT_CLIENTPAIRINGANFRAGE;
    // Identifier and name travel together in one IdentifierName, which eventerhalten unpacks
    // again.
    msg.obj = new IdentifierName(identifiziererclient, recnam);
    msg.sendToTarget();
  }

  public void maxdelayueberschritten(String client) {
    // das Event wird in den UI-Thread verschoben, damit die Anwendung dort auf die Anfrage reagieren kann.
    Message msg = Message.obtain(eventempfaenger);
    msg.arg1 = EVENT_MAXDELAYUEBERSCHRITTEN;
    msg.obj = client;
    msg.sendToTarget();
  }

  public void clientabgemeldet(String ident) {
    // das Event wird in den UI-Thread verschoben, damit er dort verarbeitet werden kann.
    Message msg = Message.obtain(eventempfaenger);
    msg.arg1 = EVENT_CLIENTPABGEMELDET;
    msg.obj = ident;
    msg.sendToTarget();
  }

  public void abmeleackempfangen(String ident) {
    // das Event wird in den UI-Thread verschoben, damit er dort verarbeitet werden kann.
    Message msg = Message.obtain(eventempfaenger);
    msg.arg1 = EVENT_ABMELDEACKEMPFANGEN;
    msg.obj = ident;
    msg.sendToTarget();
  }

  // Eingehendes Datenpaket von einem entfernten Knoten wurde erkannt.
  // Falls der Knoten es nicht selber verarbeiten kann, so gibt er es hiermit weiter an den Dispatcher.
  @Override
  public boolean einkommendespaket(Paket paketi) {
    // Returns whether the packet was handled; paketerhalten decides when that is false.
    return paketerhalten(paketi);
  }

  /**
   * Unlike packet type 51, this returns the dump to the caller instead of sending it.
   */
  public byte[] datenbankholen(String identifiziererclient) {
    sqllistener.assignfirstcluster(identifiziererclient);
    return sqllistener.ongetkomplettedb();
  }

  //#####################################################################
  // eingehenden Paket-Typ ermitteln und dann entsprechendes Ereignis ausloesen
  // (das kann z.B. die Aktualisierung einer lokalen Datenbank sein, ein Drucker-Job etc.)
  //#####################################################################
  public boolean paketerhalten(Paket paketi) {
    boolean result = false;

    // With no SQL listener every packet, whatever its type, is reported unhandled (false).
    if (sqllistener != null) {
      result = false;
      switch (paketi.typ) {
        case 51:
          String dbname = "";
          try {
            // Read from a static helper; if reading throws, as a NullPointerException for a null
            // helper would, the name stays empty and the dump is still sent.
            dbname = OrderUpService.m_sdhlpr.datenbankname;
          } catch (Exception e) {
          }
          AppLog.log(TAG, "komplettdatabaseversenden");
          komplettdatabaseversenden(dbname, paketi);
          result = true;
          break;
        case 50:
          byte[] btar = paketi.bytes;
          // Parsing works on a copy of the packet's bytes, not on the packet's own array.
          byte[] btsdclone = new byte[btar.length];
          ByteBuffer bf = ByteBuffer.wrap(btar);
          bf.position(0);
          bf.get(btsdclone);
          SQLCommandSequence sqlcmdseq = SQLCommandSequence.arraytoCommandSequence(btsdclone); // bytes sind Inhalt der SQLCommand-Sequenz
          // An unparseable payload or a failed clone leaves result false and nothing is executed
          // or forwarded.
          if (sqlcmdseq == null) {
            break;
          }
          else {
            // The clone, with fiscal and direct-print data intact, goes to the local listener; the
            // original has those two fields nulled and is what gets forwarded, so other terminals
            // do not receive them.
            SQLCommandSequence bearbeiteteSequenz = (SQLCommandSequence) sqlcmdseq.clone();
            if (bearbeiteteSequenz == null) {
              break;
            }
            else {
              sqlcmdseq.m_FiscalData = null;
              sqlcmdseq.m_DirectPrintData = null;
              result = sqllistener.incomingcommandsequence(paketi.mit, bearbeiteteSequenz);
              // Forwarding happens only after local execution succeeds, and skips the original
              // sender paketi.mit.
              if (result) {
                sharecommandtoallterminals(paketi.mit, sqlcmdseq);
                result = true;
              }
              else {
                result = false;
              }
            }
          }
          break;
        case 54:
          // Counted as handled even when no message listener is set.
          if (nachrlistener != null) {
            nachrlistener.incomingnachricht(paketi.string);
          }
          result = true;
          break;
        case 55:
          // Druckauftrag erhalten.
          // Im String steckt der Adresstyp (IP, MAC, usb) (bzw. wo soll hingedruckt werden)
          if (paketi.bytes == null) {
            break;
          }
          AppLog.log(TAG, "Brief.BRIEFTYP_PRINT. Len: " + paketi.bytes.length);
          print(paketi.string, paketi.bytes);
          result = true;
          break;
        case 56:
          // Es kommen RKSV bzw. TSE-Daten an, die an den Signaturservice gereicht werden müssen.
          if (paketi.bytes == null) {
            break;
          }
          AppLog.log(TAG, "Brief.PAKET_SIGNATUR. Len: " + paketi.bytes.length);
          fiscalSignature(paketi.bytes);
          result = true;
          break;

        case 57:
          if (paketi.string == null) {
            break;
          }
          AppLog.log(TAG, "Brief.PAKET_SETVOUCHER. absender: " + paketi.mit);
          // The broadcast is limited to this app's package, with sender and payload as bundle
          // extras; types 61 and 59 follow the same pattern with their own action and keys.
          Intent voic = new Intent();
          voic.setAction("com.velralor.setvoucher");
          Bundle voib = new Bundle();
          voib.putString("com.velralor.setvoucher.absender", paketi.mit);
          voib.putString("com.velralor.setvoucher.data", paketi.string);
          voic.putExtras(voib);
          voic.setPackage(ctx.getPackageName());
          ctx.sendBroadcast(voic);
          result = true;
          break;

        case 61:
          if (paketi.string == null) {
            break;
          }
          AppLog.log(TAG, "Brief.PAKET_GETVOUCHER_SERVERID. absender: " + paketi.mit);
          Intent voic3 = new Intent();
          voic3.setAction("com.velralor.getvoucher_serverid");
          Bundle voib3 = new Bundle();
          voib3.putString("com.velralor.getvoucher.absender_serverid", paketi.mit);
          voib3.putString("com.velralor.getvoucher.data_serverid", paketi.string);
          voic3.putExtras(voib3);
          voic3.setPackage(ctx.getPackageName());
          ctx.sendBroadcast(voic3);
          result = true;
          break;
        case 59:
          // Gutscheinsystem-Daten angekommen.
          // Intent an das Programm verschicken.
          if (paketi.string == null) {
            break;
          }
          AppLog.log(TAG, "Brief.PAKET_GETVOUCHER. absender: " + paketi.mit);
          Intent voic2 = new Intent();
          voic2.setAction("com.velralor.getvoucher");
          Bundle voib2 = new Bundle();
          voib2.putString("com.velralor.getvoucher.absender", paketi.mit);
          voib2.putString("com.velralor.getvoucher.data", paketi.string);
          voic2.putExtras(voib2);
          voic2.setPackage(ctx.getPackageName());
          ctx.sendBroadcast(voic2);
          result = true;
          break;
        default:
          // Unknown packet types are acknowledged as handled without any action.
          result = true;
          break;
      }
    }
    return result;
  }

  @Override
  public void execcommand(SQLCommandSequence cmds) {
    // Locally originated sequences use this node's own identifier as sender, so every paired
    // terminal whose identifier differs receives them.
    sharecommandtoallterminals(getknotenname(), cmds);
  }

  @Override
  public String getknotenname() {
    // Falls back to a fixed placeholder name when no server node is attached.
    String ret = DEFAULT_NAME;
    if (m_wlanserverknoten != null) {
      ret = m_wlanserverknoten.getprefs().getIdentifier(ctx);
    }
    return ret;
  }

  // versendet die SQL-Commandsequence an alle gepaarten Terminals außer dem Absender
  public void sharecommandtoallterminals(String absender, SQLCommandSequence sscs) {
    // senden
    if (m_wlanserverknoten != null) {
      // Serialized once, yet each recipient gets its own freshly allocated copy of the bytes; e.g.
      // paired terminals A, B, C with absender B send two type-50 packets, to A and C.
      byte[] bt = sscs.toarray();
      String paarterm[] = m_wlanserverknoten.getpairedterminals();
      for (int i = 0; i < paarterm.length; i++) {
        String cmp = paarterm[i];
        if (!cmp.equals(absender)) {
          ByteBuffer bf = ByteBuffer.allocate(bt.length);
          bf.put(bt);
          byte[] btbuf = bf.array();
          m_wlanserverknoten.paketversenden(new Paket(cmp, 50, null, btbuf));
        }
      }
    }
  }

  @Override
  public long getSyncTime() {
    if (m_wlanserverknoten != null) {
      return m_wlanserverknoten.getSyncTime();
    }
    else {
      // Without a node the local clock value is returned as sync time.
      return System.currentTimeMillis();
    }
  }

  @Override
  public void sFTPClose() {
    // Both sFTP calls delegate straight to the SQL listener and need it to be set.
    sqllistener.sFTPClose();
  }

  @Override
  public void sFTPCopy(String guid, int paketid, String ip, String localpath, String remotepath) {
    sqllistener.sFTPCopy(guid, paketid, ip, localpath, remotepath);
  }

  public void eventerhalten(Message m) {
    // The primary listener is used whenever set, the reserve one only while it is null, and with
    // neither the event is dropped; unknown arg1 values are ignored.
    if (eventlistener != null) {
      switch (m.arg1) {
        case EVENT_CLIENTDEVICEWECHSEL:
          eventlistener.clientdevicewechselpairinganfrage((String) m.obj);
          break;
        case EVENT_CLIENTPABGEMELDET:
          eventlistener.clientabgemeldet((String) m.obj);
          break;
        case EVENT_ABMELDEACKEMPFANGEN:
          eventlistener.abmeldeackempfangen((String) m.obj);
          break;
        case EVENT_CLIENTPAIRINGANFRAGE:
          // Only this event carries an IdentifierName; the cast relies on clientpairinganfrage
          // having posted it.
          IdentifierName mit = (IdentifierName) m.obj;
          eventlistener.clientpairinganfrage(mit.mIdentifier, mit.mName);
          break;
        case EVENT_MAXDELAYUEBERSCHRITTEN:
          eventlistener.maxdelayueberschritten((String) m.obj);
          break;
      }
    }
    else if (reserveeventlistener != null) {
      switch (m.arg1) {
        case EVENT_CLIENTDEVICEWECHSEL:
          reserveeventlistener.clientdevicewechselpairinganfrage((String) m.obj);
          break;
        case EVENT_CLIENTPABGEMELDET:
          reserveeventlistener.clientabgemeldet((String) m.obj);
          break;
        case EVENT_ABMELDEACKEMPFANGEN:
          reserveeventlistener.abmeldeackempfangen((String) m.obj);
          break;
        case EVENT_CLIENTPAIRINGANFRAGE:
          IdentifierName mit = (IdentifierName) m.obj;
          reserveeventlistener.clientpairinganfrage(mit.mIdentifier, mit.mName);
          break;
        case EVENT_MAXDELAYUEBERSCHRITTEN:
          reserveeventlistener.maxdelayueberschritten((String) m.obj);
          break;
      }
    }
  }

  public void print(String addrtypestring, byte[] printdata) {

    // Target type, data and printer timeouts are read from preferences at call time and handed to
    // PrintService as extras.
    ServicePreferencesNew servicePreferencesNew = ServicePreferencesNew.getinstance(ctx);
    Intent intent = new Intent(ctx, PrintService.class);
    intent.putExtra("PRINTADDRTYPE", addrtypestring);
    intent.putExtra("PRINTDATA", printdata);
    intent.putExtra("RKSVQRSIZE", servicePreferencesNew.getRKSVSignatureQRSize(ctx));
    intent.putExtra("PRINT_CONNECT_TIMEOUT", servicePreferencesNew.getPrintConnectTimeout(ctx));

    // Timeout für Drucker-Statusabfragen
    intent.putExtra("PRINT_STATUS_TIMEOUT", servicePreferencesNew.getPrintStatusTimeout(ctx));
    intent.putExtra("PRINT_FAST_CONNECT_MODE", servicePreferencesNew.getPrintFastConnectMode(ctx));

    intent.putExtra("RKSV_PRINT_CONNECT_TIMEOUT", servicePreferencesNew.getRKSVSignatureDeviceTimeout(ctx));
    ctx.startService(intent);
  }

  @Override
  public void fiscalSignature(byte[] fiscaldata) {
    // Intent an den Signaturservice senden.
    Object o = Support.deserializearray(fiscaldata, FiscalData.SERIALIZED_CLASSES);
    // Anything that does not deserialize to FiscalData, including a null result, is dropped
    // silently.
    if (!(o instanceof FiscalData)) {
      return;
    }
    FiscalData fds = (FiscalData) o;
    if (fds.getType() == FiscalData.FiscalType.typeRKSV) {
      ServicePreferencesNew servicePreferencesNew = ServicePreferencesNew.getinstance(ctx);
      String cashId = servicePreferencesNew.getRKSVCashId(ctx);
      // RKSV signing runs only when enabled in preferences; otherwise the cash id and identifier
      // are just logged.
      if (servicePreferencesNew.getRKSVEnable(ctx)) {
        AppLog.log(TAG, "Start RKSV call");
        Intent sintent = new Intent(ctx, RKSVSignatureService.class);
        // Only the element list of the RKSV container is sent, whereas the TSE branch below passes
        // the whole container.
        sintent.putExtra("SigData", ((RKSVDataContainer) fds).mRKSVElements); // Serializable-Kram geht damit
        sintent.putExtra("SigDeviceType", servicePreferencesNew.getRKSVSignatureDevicePort(ctx));
        sintent.putExtra("SigDeviceStandby", servicePreferencesNew.getRKSVSignatureDeviceStandby(ctx));
        sintent.putExtra("SigCashBoxId", cashId);
        sintent.putExtra("SigAESKey", servicePreferencesNew.getRKSVAESKey(ctx));
        sintent.putExtra("toprTable", servicePreferencesNew.getRKSVTurnoverPreviuosReceiptTable(ctx));
        sintent.putExtra("toprField", servicePreferencesNew.getRKSVTurnoverPreviuosReceiptField(ctx));
        sintent.putExtra("toprKey", servicePreferencesNew.getRKSVTurnoverPreviuosReceiptKey(ctx));
        sintent.putExtra("toVal", servicePreferencesNew.getRKSVTurnoverValue(ctx));
        sintent.putExtra("prVal", servicePreferencesNew.getRKSVPreviuosReceiptValue(ctx));
        sintent.putExtra("SigDeviceTimeout", servicePreferencesNew.getRKSVSignatureDeviceTimeout(ctx));

        sintent.putExtra("SigNetPwd", servicePreferencesNew.getRKSVNetPwd(ctx));
        sintent.putExtra("SigNetUser", servicePreferencesNew.getRKSVNetUser(ctx));
        ctx.startService(sintent);
      }
      else {
        AppLog.log(TAG, "No RKSV call, test cashId: " + cashId);
        AppLog.log(TAG, "No RKSV call, test identifier: " + servicePreferencesNew.getIdentifier(ctx));
      }
    }

    // #######################
    // TSE-Unterschrift......
    else if (fds.getType() == FiscalData.FiscalType.typeTSE) {
      ServicePreferencesNew servicePreferencesNew = ServicePreferencesNew.getinstance(ctx);
      // A disabled TSE, like any fiscal type other than RKSV or TSE, ends without action or log.
      if (servicePreferencesNew.getTSEEnable(ctx)) {
        String tseid = servicePreferencesNew.getTSEId(ctx);
        String tseapikey = servicePreferencesNew.getTSEApiKey(ctx);
        String tseapisecret = servicePreferencesNew.getTSEApiSecret(ctx);
        String tsepuk = servicePreferencesNew.getTSEApiPUK(ctx);
        String tsepin = servicePreferencesNew.getTSEApiPIN(ctx);
        String tsedevicemode = servicePreferencesNew.getTSEDeviceType(ctx);
        Intent sintent = new Intent(ctx, TSESignatureService.class);
        sintent.putExtra("SigData", (TSEDataContainer) fds);
        sintent.putExtra("TSEId", tseid);
        sintent.putExtra("TSEApiKey", tseapikey);
        sintent.putExtra("TSEApiSecret", tseapisecret);
        sintent.putExtra("TSEApiPUK", tsepuk);
        sintent.putExtra("TSEApiPIN", tsepin);
        sintent.putExtra("TSEDeviceType", tsedevicemode);
        ctx.startService(sintent);
      }
    }
  }
}
