/*
 * Serves several unrelated roles and casts its two untyped fields to whatever each role needs: a
 * cross-process file lock, a billing purchase callback, a pairing listener that runs the logout
 * dialog's destroy steps on rejection, an order-header binder for a grouped list, and setup checks
 * over the local admin database. Each check writes a four-bit field of a BigInteger through
 * encodeStatusBits, and the product and target checks OR in their sub-checks, so one number can
 * carry the state of every area. The checks are synchronized and need the Context constructor,
 * which puts the database handle into store. A method used on fields set up for another role fails
 * on its casts.
 */
package app.installation;

import app.dialogs.LogoutDialog;
import app.dispatch.TaskDispatcher;
import app.log.AppLog;
import app.menu.LicenseMenuFragment;
import app.storage.BackgroundTask;
import app.ui.ProductListFragment;
import app.ui.handlers.TaskRunnable;




import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.util.Preconditions;

import com.velralor.pos.R;
import com.velralor.pos.billing.util.BillingResult;
import com.velralor.pos.billing.util.Purchase;
import com.velralor.pos.common.BestellungZeitInfo;
import com.velralor.pos.common.CKonfigInfo;
import com.velralor.pos.common.ConfigFile;
import com.velralor.pos.db.Datenbankzugriff;
import com.velralor.pos.db.DatenbankzugriffLokalAdmin;
import com.velralor.pos.guihelper.onGroupBindlistener;
import com.velralor.shareddb.smartorderservice.PairingListener;
import com.velralor.shareddb.support.ServiceSupporter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.math.BigInteger;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.channels.OverlappingFileLockException;

import org.json.JSONException;
import org.json.JSONObject;



public final class SyncStatusTracker implements PairingListener, onGroupBindlistener {

  /**
   * Holds a value that depends on the role: the LicenseMenuFragment, a Context, the
   * ProductListFragment, a BackgroundTask or a FileLock, set by the constructor and never
   * reassigned.
   */
  public final Object wrapped;
  /**
   * Holds the second role-dependent value: the database handle, a FileChannel, the header label or
   * a Context. onPurchaseFinished overwrites it with the purchase, so a tracker used for billing
   * no longer holds what its constructor put here.
   */
  public Object store;

  public SyncStatusTracker(Object wrapped) {
    this.wrapped = wrapped;
  }

  /**
   * This is the only constructor that can give onGroupBind its label and pairingabgelehnt its
   * Context in store.
   */
  public SyncStatusTracker(Object wrapped, Object store) {
    this.wrapped = wrapped;
    this.store = store;
  }

  /**
   * Puts the channel into store and the lock into wrapped, in reverse of the parameter order,
   * matching the casts in releaseLock.
   */
  public SyncStatusTracker(FileChannel channel, FileLock lock) {
    this.store = channel;
    this.wrapped = lock;
  }

  /**
   * Every status check needs this constructor, because the checks cast store to the admin database
   * and the configuration check also casts wrapped to a Context.
   */
  public SyncStatusTracker(Context context) {
    wrapped = context;
    store = DatenbankzugriffLokalAdmin.getInstance(context);
  }

  public static SyncStatusTracker acquireLock(Context context) {
    FileLock lock = null;
    FileChannel channel = null;
    try {
      // The lock file lives in the app's files directory, so processes that use the same file name
      // contend for the same lock.
      final File lockFile = new File(context.getFilesDir(), "generatefid.lock");
      channel = new RandomAccessFile(lockFile, "rw").getChannel();
      // lock() blocks until no other process holds the lock. Within this JVM, an overlapping lock
      // that is already held throws OverlappingFileLockException instead of waiting.
      lock = channel.lock();
      return new SyncStatusTracker(channel, lock);
    } catch (IOException | Error | OverlappingFileLockException e) {
      Log.e("CrossProcessLock", "encountered error while creating and acquiring the lock, ignoring", e);
      // Undoes whatever was acquired before the failure, releasing first and closing second, and
      // swallows errors from either step so the method still returns null.
      if (lock != null) {
        try {
          lock.release();
        } catch (IOException ignored) {
        }
      }
      if (channel != null) {
        try {
          channel.close();
        } catch (IOException ignored) {
        }
      }
      // A null result means no lock is held, and the caller must not call releaseLock on it.
      return null;
    }
  }

  /**
   * Valid only on an instance built by acquireLock. The lock is released before its channel is
   * closed, and IOExceptions are logged, not thrown.
   */
  public void releaseLock() {
    try {
      ((FileLock)wrapped).release();
      ((FileChannel)store).close();
    } catch (IOException e) {
      Log.e("CrossProcessLock", "encountered error while releasing, ignoring", e);
    }
  }

  public void onPurchaseFinished(BillingResult billingResult, Purchase purchase) {
    AppLog.info(
        "MenuLizensEingabeFragment",
        "onIabPurchaseFinished() Kauf fertig: " + billingResult + ", Kauf: " + purchase);
    LicenseMenuFragment licenseMenuFragment = (LicenseMenuFragment) wrapped;
    // Without a billing helper on the fragment, the result is dropped and nothing is shown or
    // started.
    if (licenseMenuFragment.billingHelper == null) {
      return;
    }

    // Any nonzero response code counts as a failure. Code -1005 returns without a message, and
    // every other code shows the purchasefailed string with the result appended.
    if (billingResult.responseCode != 0) {
      if (billingResult.responseCode != -1005) {
        licenseMenuFragment.showError(
            licenseMenuFragment.getResources().getString(R.string.purchasefailed) + ": " + billingResult);
      }
      return;
    }

    // The purchase is stored on this tracker before the tracker is handed to the TaskDispatcher,
    // so the purchase is in place when the thread starts.
    this.store = purchase;
    final Runnable runnable =
        new TaskRunnable(licenseMenuFragment, new TaskDispatcher(this, 29), 20);
    // The task runs on its own thread, so the success log line below can appear before or after
    // the task's work.
    new Thread(runnable).start();
    AppLog.info("MenuLizensEingabeFragment", "Kauf war erfolgreich. Sku: " + purchase.sku);
  }

  /**
   * Testet alle Konfigurationsdaten auf Veränderung. Gibt den Status als Bitmuster zurück
   */
  public synchronized BigInteger checkForChangesKonfiguration() {
    // Field 0 (bits 0 to 3) gets 4 when no UID value is stored and 1 otherwise. A missing UID row
    // leaves the string empty and therefore also gives 4. Example: with a UID present the result
    // is 0x1, logged as #1.
    BigInteger changeStatus = BigInteger.valueOf(0);

    String Lokal = "";
    String Firma = "";
    String UID = "";
    String addresse = "";
    try {
      final CKonfigInfo konfigInfo = new CKonfigInfo();
      final DatenbankzugriffLokalAdmin dbAdmin = ((DatenbankzugriffLokalAdmin)store);
      // Daten entnehmen
      CKonfigInfo configObject = dbAdmin.getKonfigValue("Lokal");
      if (configObject != null) {
        Lokal = configObject.Value;
      }
      configObject = dbAdmin.getKonfigValue("Firma");
      if (configObject != null) {
        Firma = configObject.Value;
      }
      configObject = dbAdmin.getKonfigValue("UID");
      if (configObject != null) {
        UID = configObject.Value;
      }
      configObject = dbAdmin.getKonfigValue("Adresse");
      if (configObject != null) {
        addresse = configObject.Value;
      }

      final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences((Context) wrapped);
      // Prüfen ob OnlineUpdate möglich
      final boolean onlineUpdatesDeactivated =
          preferences.getBoolean("pref_ConfigDisableUpdates", true);
      ConfigFile.getInstance(((Context) wrapped).getApplicationContext());

      if (!onlineUpdatesDeactivated) {
        final SharedPreferences.Editor edit = preferences.edit();
        edit.putString("Type", "Server");
        edit.putString("Lokal", Lokal);
        edit.putString("Firma", Firma);
        edit.putString("UID", UID);
        edit.putString("Adresse", addresse);
        edit.commit();
      }
      if (UID.length() == 0) {
        changeStatus = this.encodeStatusBits(changeStatus, 0, 4);
      } else {
        changeStatus = this.encodeStatusBits(changeStatus, 0, 1);
      }
    } catch (Exception e) {
      // A failure anywhere in the lookups is logged, and the status built up to that point,
      // possibly 0, is returned; the same pattern holds in every check below.
      AppLog.error("MenuButtonStatus", e);
    }
    AppLog.info(
        "MenuButtonStatus",
        "checkForChangesKonfiguration(): #" + changeStatus.toString(16));
    return changeStatus;
  }

  /**
   * Testet alle Kundendaten auf Veränderung. Gibt den Status als Bitmuster zurück
   */
  public synchronized BigInteger getTabCount() {
    // Customer rows go into field 16 (bits 64 to 67), which lies beyond the range of a long. Both
    // an empty table and a table where every row has a column 1 description give 1, which is bit
    // 64 alone, logged as #10000000000000000. The first row with an empty description gives 4.
    BigInteger changeStatus = BigInteger.valueOf(0);

    try {
      final Cursor cursor = ((DatenbankzugriffLokalAdmin)store).getKunden(null);
      if (cursor == null || cursor.getCount() == 0) {
        changeStatus = this.encodeStatusBits(changeStatus, 16, 1);
      } else {
        cursor.moveToFirst();
        boolean teminaleEintrag = false;
        // Walks the rows from the first. The loop stops at the first offending row, so later rows
        // are not examined, or when moveToNext reports the end.
        while (true) {
          final String beschreibung = cursor.getString(1);
          if (beschreibung.length() == 0) {
            changeStatus = this.encodeStatusBits(changeStatus, 16, 4);
            teminaleEintrag = true;
            break;
          }
          if (!cursor.moveToNext()) {
            break;
          }
        }
        if (teminaleEintrag == false) {
          changeStatus = this.encodeStatusBits(changeStatus, 16, 1);
        }
      }
      if (cursor != null) {
        cursor.close();
      }
    } catch (Exception e) {
      AppLog.error("MenuButtonStatus", e);
    }
    AppLog.info(
        "MenuButtonStatus", "checkForChangesKunden(): #" + changeStatus.toString(16));
    return changeStatus;
  }

  /**
   * Liefert den Status der Lizenz als Bitmuster
   */
  public synchronized BigInteger initializeData() {

    // Licence field 17 is fixed at 6: bits 69 and 70 are set and bits 68 and 71 are cleared. The
    // result is therefore 6 shifted left by 68, logged as #600000000000000000.
    BigInteger changeStatus = BigInteger.valueOf(0);
    try {
      changeStatus = this.encodeStatusBits(changeStatus, 17, 6);
    } catch (Exception e) {
      AppLog.error("MenuButtonStatus", e);
    }
    AppLog.info("MenuButtonStatus", "checkForChangesLizens(): #" + changeStatus.toString(16));
    return changeStatus;
  }

  /**
   * Testet alle Drucker auf Veränderung. Gibt den Status als Bitmuster zurück
   */
  public synchronized BigInteger setForegroundColor() {
    // Printers use field 4 (bits 16 to 19). No rows give 2, the first incomplete row gives 4, and
    // otherwise the field is 1; for example, a 4 here returns 0x40000.
    BigInteger changeStatus = BigInteger.valueOf(0);

    try {
      final Cursor cursor = ((DatenbankzugriffLokalAdmin)store).getPrinters(null);
      if (cursor == null || cursor.getCount() == 0) {
        changeStatus = this.encodeStatusBits(changeStatus, 4, 2);
      } else {
        // leere Einträge prüfen
        cursor.moveToFirst();
        boolean emptyEntry = false;
        while (true) {
          final String description = cursor.getString(1);
          final String ip = cursor.getString(2);
          // Example: a row of type 6 that has a description and an empty column 2 passes. The same
          // row with type 1 sets state 4.
          final int printerType = cursor.getInt(6);

          // bei den Druckertypen 3, 6 und 7 ist keine IP erforderlich
          if ((description.length() == 0)
              || ((printerType != 3)
              && (printerType != 6)
              && (printerType != 7)
              && (ip.length() == 0))) {
            changeStatus = this.encodeStatusBits(changeStatus, 4, 4);
            emptyEntry = true;
            break;
          }

          if (!cursor.moveToNext()) {
            break;
          }
        }
        if (emptyEntry == false) {
          changeStatus = this.encodeStatusBits(changeStatus, 4, 1);
        }
      }
      if (cursor != null) {
        cursor.close();
      }
    } catch (Exception e) {
      AppLog.error("MenuButtonStatus", e);
    }
    AppLog.info("MenuButtonStatus", "checkForChangesPrinter(): #" + changeStatus.toString(16));
    return changeStatus;
  }

  /**
   * Testet alle Geräte auf Veränderung. Gibt den Status als Bitmuster zurück
   */
  public synchronized BigInteger queryMimeType() {
    // Devices use field 11 (bits 44 to 47). No rows give 1, the same value as a valid table. An
    // empty description gives 4. A row whose column 6 id finds no target through getZiel gives 3.
    BigInteger changeStatus = BigInteger.valueOf(0);

    try {
      final Cursor cursor = ((DatenbankzugriffLokalAdmin)store).getGeraete(null);
      if (cursor == null || cursor.getCount() == 0) {
        changeStatus = this.encodeStatusBits(changeStatus, 11, 1);
      } else {
        // leere Einträge prüfen
        cursor.moveToFirst();
        boolean emptyEntry = false;
        boolean notValid = false;
        while (true) {
          final String description = cursor.getString(1);
          if (description.length() == 0) {
            changeStatus = this.encodeStatusBits(changeStatus, 11, 4);
            emptyEntry = true;
            break;
          }
          // The target lookup is done only for rows with 2 in column 5. The description test runs
          // first, so a row that fails both reports 4.
          if (cursor.getInt(5) == 2) {
            if (((DatenbankzugriffLokalAdmin)store).getZiel(cursor.getLong(6)) == null) {
              changeStatus = this.encodeStatusBits(changeStatus, 11, 3);
              notValid = true;
              break;
            }
          }
          if (!cursor.moveToNext()) {
            break;
          }
        }
        if ((emptyEntry == false) && (notValid == false)) {
          changeStatus = this.encodeStatusBits(changeStatus, 11, 1);
        }
      }
      if (cursor != null) {
        cursor.close();
      }
    } catch (Exception e) {
      AppLog.error("MenuButtonStatus", e);
    }
    AppLog.info("MenuButtonStatus", "checkForChangesGeraete(): #" + changeStatus.toString(16));
    return changeStatus;
  }

  /**
   * Testet alle Benutzer auf Veränderung. Gibt den Status als Bitmuster zurück
   */
  public synchronized BigInteger initialize() {
    // Users use field 12 (bits 48 to 51). No rows give 5. Otherwise the description scan gives 1
    // or 4, and the all-functions test below may replace that with 5.
    BigInteger changeStatus = BigInteger.valueOf(0);
    try {
      final Cursor cursor = ((DatenbankzugriffLokalAdmin)store).getBenutzer(null);
      if (cursor == null || cursor.getCount() == 0) {
        // kein Benutzer vorhanden
        changeStatus = this.encodeStatusBits(changeStatus, 12, 5);
      } else {
        // Benutzerdaten prüfen
        cursor.moveToFirst();
        boolean teminaleEintrag = false;
        // Starts as true and is cleared by any scanned row with positive values in columns 12, 13
        // and 9. Rows after an empty description are never scanned, so they cannot clear it.
        boolean neuNefunden = true;
        while (true) {
          final boolean erlaubteFuktionen = (cursor.getInt(12) > 0);
          final boolean RegisterFunktionen = (cursor.getInt(13) > 0);
          final boolean KundenFunktionen = (cursor.getInt(9) > 0);
          if (erlaubteFuktionen && RegisterFunktionen && KundenFunktionen) {
            neuNefunden = false;
          }
          final String beschreibung = cursor.getString(1);
          if (beschreibung.length() == 0) {
            changeStatus = this.encodeStatusBits(changeStatus, 12, 4);
            teminaleEintrag = true;
            break;
          }
          if (!cursor.moveToNext()) {
            break;
          }
        }
        if (teminaleEintrag == false) {
          changeStatus = this.encodeStatusBits(changeStatus, 12, 1);
        }
        // Runs after the 1-or-4 result and replaces it. When no scanned row has all three columns
        // set, the field ends as 5. Example: a single user with columns 12 and 13 set but column 9
        // at 0 returns 5 shifted left by 48, logged as #5000000000000.
        if (neuNefunden == true) {
          changeStatus = this.encodeStatusBits(changeStatus, 12, 5);
        }
      }
      if (cursor != null) {
        cursor.close();
      }
    } catch (Exception e) {
      AppLog.error("MenuButtonStatus", e);
    }
    AppLog.info("MenuButtonStatus", "checkForChangesBenutzer(): #" + changeStatus.toString(16));
    return changeStatus;
  }

  /**
   * Schreibt den Wert state in die vier Bits des Feldes tagId
   */
  public synchronized BigInteger encodeStatusBits(BigInteger status, int tagId, int state) {
    // Copies the low four bits of state into bits tagId*4 to tagId*4+3, least significant first,
    // and clears the bits whose state bit is 0. Each call therefore fully replaces the field, and
    // higher state bits are ignored. Example: tagId 3 with state 3 sets bits 12 and 13 and clears
    // 14 and 15, turning 0 into 0x3000. Because BigInteger has no fixed width, large tags simply
    // extend the number, while a negative tagId makes setBit or clearBit throw
    // ArithmeticException.
    for (int bitIndex = tagId * 4; bitIndex < (tagId * 4) + 4; bitIndex++) {
      if ((state & 1) == 1) {
        status = status.setBit(bitIndex);
      } else {
        status = status.clearBit(bitIndex);
      }
      state = state >> 1;
    }
    return status;
  }

  /**
   * Testet alle Gänge auf Veränderung. Gibt den Status als Bitmuster zurück
   */
  public synchronized BigInteger checkForChangesPaymentMethod() {
    // Rows from getGang use field 14 (bits 56 to 59). No rows, or only rows with descriptions,
    // give 1; the first empty description gives 4.
    BigInteger changeStatus = BigInteger.valueOf(0);

    try {
      final Cursor cursor =
          ((DatenbankzugriffLokalAdmin)store).getGang(null);
      if (cursor == null || cursor.getCount() == 0) {
        changeStatus = this.encodeStatusBits(changeStatus, 14, 1);
      } else {
        // leere Einträge prüfen
        cursor.moveToFirst();
        boolean emptyEntry = false;
        while (true) {
          final String description = cursor.getString(1);
          if (description.length() == 0) {
            changeStatus = this.encodeStatusBits(changeStatus, 14, 4);
            emptyEntry = true;
            break;
          }
          if (!cursor.moveToNext()) {
            break;
          }
        }
        if (emptyEntry == false) {
          changeStatus = this.encodeStatusBits(changeStatus, 14, 1);
        }
      }
      if (cursor != null) {
        cursor.close();
      }
    } catch (Exception e) {
      AppLog.error("MenuButtonStatus", e);
    }
    AppLog.info("MenuButtonStatus", "checkForChangesGang(): #" + changeStatus.toString(16));
    return changeStatus;
  }

  /**
   * Testet alle Happyhours auf Veränderung. Gibt den Status als Bitmuster zurück
   */
  public synchronized BigInteger checkForChangesHappyhour() {
    BigInteger changeStatus = BigInteger.valueOf(0);
    // The cursor is fetched before the try, so an exception from getHappyHour reaches the caller.
    // Failures inside the try still lead to the close after the catch.
    final Cursor cursor = ((DatenbankzugriffLokalAdmin)store).getHappyHour(null);
    try {
      if (((DatenbankzugriffLokalAdmin)store).checkHappyhour(-1) < 0) {
        changeStatus = this.encodeStatusBits(changeStatus, 13, 3);
      }
      // Happy hours use field 13 (bits 52 to 55), and a table without rows gives 1.
      if (cursor == null || cursor.getCount() == 0) {
        changeStatus = this.encodeStatusBits(changeStatus, 13, 1);
      } else {
        // leere Einträge prüfen
        cursor.moveToFirst();
        boolean emptyEntry = false;
        while (true) {
          final String description = cursor.getString(1);
          final String dayStart = cursor.getString(2);
          final String dayEnd = cursor.getString(3);
          final String timeStart = cursor.getString(12);
          final String timeEnd = cursor.getString(13);

          // An empty description or an empty start or end day gives 4, and equal start and end
          // days give 3.
          if ((description.length() == 0)
              || (dayStart.length() == 0)
              || (dayEnd.length() == 0)) {
            changeStatus = this.encodeStatusBits(changeStatus, 13, 4);
            emptyEntry = true;
            break;
          } else {
            if (dayStart.equals(dayEnd)) {
              changeStatus = this.encodeStatusBits(changeStatus, 13, 3);
              emptyEntry = true;
              break;
            }
            // Times are checked only when both columns are non-null. The XOR gives 4 when exactly
            // one time is empty, for example a start of 10:00 with an empty end. Two equal
            // non-empty times, such as 10:00 and 10:00, give 3.
            if (timeStart != null && timeEnd != null) {
              if (timeStart.length() == 0 ^ timeEnd.length() == 0) {
                changeStatus = this.encodeStatusBits(changeStatus, 13, 4);
                emptyEntry = true;
                break;
              }
              if (timeStart.length() > 0 && timeEnd.length() > 0) {
                if (timeStart.equals(timeEnd)) {
                  changeStatus = this.encodeStatusBits(changeStatus, 13, 3);
                  emptyEntry = true;
                  break;
                }
              }
            }
          }

          if (!cursor.moveToNext()) {
            break;
          }
        }
        if (emptyEntry == false) {
          changeStatus = this.encodeStatusBits(changeStatus, 13, 1);
        }
      }

    } catch (Exception e) {
      AppLog.error("MenuButtonStatus", e);
    }
    // Placed after the catch, so the cursor is closed on both the normal path and the exception
    // path.
    if (cursor != null) {
      cursor.close();
    }
    AppLog.info("MenuButtonStatus", "checkForChangesHappyhour(): #" + changeStatus.toString(16));
    return changeStatus;
  }

  /**
   * Testet alle Rabatte auf Veränderung. Gibt den Status als Bitmuster zurück
   */
  public synchronized BigInteger checkForChangesRabatte() {
    // Discounts use field 5 (bits 20 to 23). Unlike the customer and course checks, an empty table
    // gives 2 here instead of 1. The first empty description gives 4, and otherwise the field is
    // 1.
    BigInteger changeStatus = BigInteger.valueOf(0);

    try {
      final Cursor cursor =
          ((DatenbankzugriffLokalAdmin)store).getRabatte(null, false);
      if (cursor == null || cursor.getCount() == 0) {
        changeStatus = this.encodeStatusBits(changeStatus, 5, 2);
      } else {
        // leere Einträge prüfen
        cursor.moveToFirst();
        boolean emptyEntry = false;
        while (true) {
          final String description = cursor.getString(1);
          if (description.length() == 0) {
            changeStatus = this.encodeStatusBits(changeStatus, 5, 4);
            emptyEntry = true;
            break;
          }
          if (!cursor.moveToNext()) {
            break;
          }
        }
        if (emptyEntry == false) {
          changeStatus = this.encodeStatusBits(changeStatus, 5, 1);
        }
      }
      if (cursor != null) {
        cursor.close();
      }
    } catch (Exception e) {
      AppLog.error("MenuButtonStatus", e);
    }
    AppLog.info("MenuButtonStatus", "checkForChangesRabatte(): #" + changeStatus.toString(16));
    return changeStatus;
  }

  /**
   * Testet alle Stornogründe auf Veränderung. Gibt den Status als Bitmuster zurück
   */
  public synchronized BigInteger checkForChangesZiel() {
    // Cancellation reasons use field 7 (bits 28 to 31) with the same scheme: 2 for no rows, 4 for
    // the first empty description, and 1 otherwise.
    BigInteger changeStatus = BigInteger.valueOf(0);

    try {
      final Cursor cursor =
          ((DatenbankzugriffLokalAdmin)store).getStornogrund(null);
      if (cursor == null || cursor.getCount() == 0) {
        changeStatus = this.encodeStatusBits(changeStatus, 7, 2);
      } else {
        // leere Einträge prüfen
        cursor.moveToFirst();
        boolean emptyEntry = false;
        while (true) {
          final String description = cursor.getString(1);
          if (description.length() == 0) {
            changeStatus = this.encodeStatusBits(changeStatus, 7, 4);
            emptyEntry = true;
            break;
          }
          if (!cursor.moveToNext()) {
            break;
          }
        }
        if (emptyEntry == false) {
          changeStatus = this.encodeStatusBits(changeStatus, 7, 1);
        }
      }
      if (cursor != null) {
        cursor.close();
      }
    } catch (Exception e) {
      AppLog.error("MenuButtonStatus", e);
    }
    AppLog.info("MenuButtonStatus", "checkForChangesStornogrund(): #" + changeStatus.toString(16));
    return changeStatus;
  }

  /**
   * Testet alle Bezahlarten auf Veränderung. Gibt den Status als Bitmuster zurück
   */
  public synchronized BigInteger checkForChangesBezahlart() {
    // Payment types use field 6 (bits 24 to 27): 2 for no rows, 4 for the first empty description,
    // and 1 otherwise.
    BigInteger changeStatus = BigInteger.valueOf(0);

    try {
      final Cursor cursor =
          ((DatenbankzugriffLokalAdmin)store).getBezahlart(null);
      if (cursor == null || cursor.getCount() == 0) {
        changeStatus = this.encodeStatusBits(changeStatus, 6, 2);
      } else {
        // leere Einträge prüfen
        cursor.moveToFirst();
        boolean teminaleEintrag = false;
        while (true) {

          final String description = cursor.getString(1);
          final int paymentType = cursor.getInt(2);

          if (description.length() == 0) {
            changeStatus = this.encodeStatusBits(changeStatus, 6, 4);
            teminaleEintrag = true;
            break;
          }
          if (!cursor.moveToNext()) {
            break;
          }
        }
        if (teminaleEintrag == false) {
          changeStatus = this.encodeStatusBits(changeStatus, 6, 1);
        }
      }
      if (cursor != null) {
        cursor.close();
      }
    } catch (Exception e) {
      AppLog.error("MenuButtonStatus", e);
    }
    AppLog.info(
        "MenuButtonStatus", "checkForChangesBezahlart(): #" + changeStatus.toString(16));
    return changeStatus;
  }

  /**
   * Testet alle Erzeuger auf Veränderung. Gibt den Status als Bitmuster zurück
   */
  public synchronized BigInteger checkForChangesErzeuger() {
    // Producers use field 3 (bits 12 to 15), and no rows give 2. Otherwise only the row count
    // matters, and the rows themselves are not read.
    BigInteger changeStatus = BigInteger.valueOf(0);

    try {
      final Cursor cursor =
          ((DatenbankzugriffLokalAdmin)store).getErzeuger(null);
      if (cursor == null || cursor.getCount() == 0) {
        changeStatus = this.encodeStatusBits(changeStatus, 3, 2);
      } else {
        // Status der Checks prüfen
        final int userCheck = ((DatenbankzugriffLokalAdmin)store).checkErzeuger(-1);
        if (userCheck < 0) {
          changeStatus = this.encodeStatusBits(changeStatus, 3, 3);
        } else {
          changeStatus = this.encodeStatusBits(changeStatus, 3, 1);
        }
        if (userCheck >= 0) {
          final int printerCheck = ((DatenbankzugriffLokalAdmin)store).checkPrinterInErzeuger(-1);
          if (printerCheck == 1) {
            changeStatus = this.encodeStatusBits(changeStatus, 3, 3);
          } else {
            changeStatus = this.encodeStatusBits(changeStatus, 3, 1);
          }
          if (printerCheck != 1) {
            final int geraeteCheck = ((DatenbankzugriffLokalAdmin)store).checkGeraeteInErzeuger(-1);
            if (geraeteCheck == 1) {
              changeStatus = this.encodeStatusBits(changeStatus, 3, 3);
            } else {
              changeStatus = this.encodeStatusBits(changeStatus, 3, 1);
            }
          }
        }
      }
      if (cursor != null) {
        cursor.close();
      }
    } catch (Exception e) {
      AppLog.error("MenuButtonStatus", e);
    }
    AppLog.info(
        "MenuButtonStatus",
        "checkForChangesErzeuger(): #" + changeStatus.toString(16));
    return changeStatus;
  }

  /**
   * Server discovery needs no action here.
   */
  @Override
  public void servergefunden(String servername, String url) {}

  /**
   * Testet alle Produktoptionen auf Veränderung. Gibt den Status als Bitmuster zurück
   */
  public synchronized BigInteger checkForChangesProduktOptionen() {
    // Product options use field 15 (bits 60 to 63). No rows give 1. If
    // checkProduktoptionenInProdukt returns 0, the field is 4 without scanning any rows.
    BigInteger changeStatus = BigInteger.valueOf(0);
    long numProducts = -1;
    try {
      final Cursor cursor =
          ((DatenbankzugriffLokalAdmin)store).getProdukteOptionen(null);
      if (cursor == null || cursor.getCount() == 0) {
        changeStatus = this.encodeStatusBits(changeStatus, 15, 1);
      } else {
        numProducts = ((DatenbankzugriffLokalAdmin)store).checkProduktoptionenInProdukt(-1);
        if (numProducts == 0) {
          changeStatus = this.encodeStatusBits(changeStatus, 15, 4);
        } else {
          cursor.moveToFirst();
          boolean emptyEntry = false;
          while (true) {
            final String name = cursor.getString(1);
            final long productOptionId = cursor.getLong(8);
            final long optionId = cursor.getLong(4);

            // A row fails when its column 1 name is empty while column 8 is positive, or when
            // column 4 is zero or negative regardless of the name. Example: an empty name with
            // column 8 at 0 and column 4 at 5 passes.
            if (((name.length() == 0) && (productOptionId > 0)) || (optionId <= 0)) {
              changeStatus = this.encodeStatusBits(changeStatus, 15, 4);
              emptyEntry = true;
              break;
            }
            if (!cursor.moveToNext()) {
              break;
            }
          }
          if (emptyEntry == false) {
            changeStatus = this.encodeStatusBits(changeStatus, 15, 1);
          }
        }
      }
      if (cursor != null) {
        cursor.close();
      }
    } catch (Exception e) {
      AppLog.error("MenuButtonStatus", e);
    }
    AppLog.info(
        "MenuButtonStatus",
        "checkForChangesProduktOptionen(): #" + changeStatus.toString(16));
    return changeStatus;
  }

  /**
   * Testet alle Produkte samt Produktgruppen, Erzeugern, Happyhours und Produktoptionen auf
   * Veränderung. Gibt den Status als Bitmuster zurück
   */
  public synchronized BigInteger checkForChangesProdukte() {
    // ORs in the product-group, producer, happy-hour and product-option fields (2, 3, 13 and 15),
    // then writes its own field 1. The fields do not overlap, so OR keeps each sub-result intact,
    // and the nested synchronized calls re-enter the lock already held. Example: when every part
    // reports 1, the result is logged as #1010000000001110.
    BigInteger status = BigInteger.valueOf(0);
    try {
      // Each sub-check below catches and logs its own failures, so a failing area contributes only
      // the bits it set before failing and does not abort this method.
      final Cursor cursor = ((DatenbankzugriffLokalAdmin)store).getProdukte(null);
      // Teilstatus ermitteln
      status = status.or(this.checkForChangesProduktgruppen());
      status = status.or(this.checkForChangesErzeuger());
      status = status.or(this.checkForChangesHappyhour());
      status = status.or(this.checkForChangesProduktOptionen());

      if (cursor == null || cursor.getCount() == 0) {
        status = this.encodeStatusBits(status, 1, 2);
      } else {
        // prüfen ob alle Erzeuger, Happyhours und Produktgruppen vorhanden sind
        final int checkGroupStatus = ((DatenbankzugriffLokalAdmin)store).checkProduktgruppeInProdukt(-1);
        final int checkProducerStatus = ((DatenbankzugriffLokalAdmin)store).checkErzeugerInProdukt(-1);
        final int checkHappyHourStatus = ((DatenbankzugriffLokalAdmin)store).checkHappyhourInProdukt(-1);
        final int checkProductOptionStatus = ((DatenbankzugriffLokalAdmin)store).checkProduktoptionenInProdukt(-1);
        // Es existieren Produkte
        if ((checkGroupStatus != 0)
            && (checkProducerStatus != 0)
            && (checkHappyHourStatus != 0)) {
          // Reached only when the group, producer and happy-hour checks are all non-zero;
          // otherwise the field is 3. An option check of 0 gives 4 without scanning the rows.
          if (checkProductOptionStatus == 0) {
            status = this.encodeStatusBits(status, 1, 4);
          } else {
            // Only an empty column 1 name makes a row fail here.
            cursor.moveToFirst();
            boolean emptyEntry = false;
            while (true) {
              final String name = cursor.getString(1);
              final int vatRate = cursor.getInt(9);
              if (name.length() == 0) {
                status = this.encodeStatusBits(status, 1, 4);
                emptyEntry = true;
                break;
              }
              if (!cursor.moveToNext()) {
                break;
              }
            }
            if (emptyEntry == false) {
              status = this.encodeStatusBits(status, 1, 1);
            }
          }
        } else {
          // Abhängigkeit fehlt
          status = this.encodeStatusBits(status, 1, 3);
        }
      }
      if (cursor != null) {
        cursor.close();
      }
    } catch (Exception e) {
      AppLog.error("MenuButtonStatus", e);
    }
    AppLog.info("MenuButtonStatus", "checkForChangesProdukte(): #" + status.toString(16));
    return status;
  }

  /**
   * Testet alle Produktgruppen auf Veränderung. Gibt den Status als Bitmuster zurück
   */
  public synchronized BigInteger checkForChangesProduktgruppen() {
    BigInteger changeStatus = BigInteger.valueOf(0);
    // Product groups use field 2 (bits 8 to 11). This cursor is fetched outside the try, as in the
    // happy-hour check, and is closed after the catch. No rows give 2; otherwise the row scan ends
    // the field at 4 for an empty description or at 1.
    final Cursor cursor = ((DatenbankzugriffLokalAdmin)store).getProduktgruppen(null);
    try {
      if (cursor == null || cursor.getCount() == 0) {
        changeStatus = this.encodeStatusBits(changeStatus, 2, 2);
      } else {
        final int userCheck = ((DatenbankzugriffLokalAdmin)store).checkProduktgruppe(-1);
        if (userCheck < 0) {
          changeStatus = this.encodeStatusBits(changeStatus, 2, 3);
        } else {
          changeStatus = this.encodeStatusBits(changeStatus, 2, 1);
        }
        // leere Einträge prüfen
        cursor.moveToFirst();
        boolean emptyEntry = false;
        while (true) {
          final String description = cursor.getString(1);
          if (description.length() == 0) {
            changeStatus = this.encodeStatusBits(changeStatus, 2, 4);
            emptyEntry = true;
            break;
          }
          if (!cursor.moveToNext()) {
            break;
          }
        }
        if (emptyEntry == false) {
          changeStatus = this.encodeStatusBits(changeStatus, 2, 1);
        }
      }
    } catch (Exception e) {
      AppLog.error("MenuButtonStatus", e);
    }
    if (cursor != null) {
      cursor.close();
    }
    AppLog.info(
        "MenuButtonStatus", "checkForChangesProduktgruppen(): #" + changeStatus.toString(16));
    return changeStatus;
  }

  /**
   * Testet alle Zielgruppen auf Veränderung. Gibt den Status als Bitmuster zurück
   */
  public synchronized BigInteger checkForChangesTargetGroup() {
    // Target groups use field 9 (bits 36 to 39). No rows give 2, and an empty description gives 4
    // and skips the database checks.
    BigInteger changeStatus = BigInteger.valueOf(0);

    try {
      final Cursor cursor = ((DatenbankzugriffLokalAdmin)store).getZielgruppen(null);
      if (cursor == null || cursor.getCount() == 0) {
        changeStatus = this.encodeStatusBits(changeStatus, 9, 2);
      } else {
        changeStatus = this.encodeStatusBits(changeStatus, 9, 1);
        // leere Einträge prüfen
        cursor.moveToFirst();
        boolean emptyEntry = false;
        while (true) {
          final String description = cursor.getString(1);
          if (description.length() == 0) {
            changeStatus = this.encodeStatusBits(changeStatus, 9, 4);
            emptyEntry = true;
            break;
          }
          if (!cursor.moveToNext()) {
            break;
          }
        }
        if (emptyEntry == false) {
          changeStatus = this.encodeStatusBits(changeStatus, 9, 1);
        }
        // Runs only when every description is present. A producer-in-group result of 0 or a
        // negative group check turns the 1 into 3.
        if (emptyEntry == false) {
          final int producerInTargetGroupCheck = ((DatenbankzugriffLokalAdmin)store).checkErzeugerInZielgruppe(-1);
          final int targetCheck = ((DatenbankzugriffLokalAdmin)store).checkZielgruppe(-1);
          if ((targetCheck < 0) || (producerInTargetGroupCheck == 0)) {
            changeStatus = this.encodeStatusBits(changeStatus, 9, 3);
          }
        }
      }
      if (cursor != null) {
        cursor.close();
      }
    } catch (Exception e) {
      AppLog.error("MenuButtonStatus", e);
    }
    AppLog.info("MenuButtonStatus", "checkForChangesZielgruppen(): #" + changeStatus.toString(16));
    return changeStatus;
  }

  /**
   * Testet alle Ziele samt Zielgruppen auf Veränderung. Gibt den Status als Bitmuster zurück
   */
  public synchronized BigInteger checkForChangesTarget() {
    // ORs in the target-group field 9, then writes its own field 8 (bits 32 to 35). That field is
    // 2 without rows, 3 when checkZielgruppeInZiel returns 0, and otherwise 4 or 1 from the
    // description scan. Example: when both fields are 1, the result is 0x1100000000.
    BigInteger changeStatus = BigInteger.valueOf(0);
    try {
      final Cursor cursor = ((DatenbankzugriffLokalAdmin)store).getZiel(null);
      // Teilstatus ermitteln
      changeStatus = changeStatus.or(this.checkForChangesTargetGroup());

      if (cursor == null || cursor.getCount() == 0) {
        changeStatus = this.encodeStatusBits(changeStatus, 8, 2);
      } else {
        // prüfen ob alle Zielgruppen vorhanden sind
        final int groupCheck = ((DatenbankzugriffLokalAdmin)store).checkZielgruppeInZiel(-1);
        if (groupCheck != 0) {
          cursor.moveToFirst();
          boolean emptyEntry = false;
          while (true) {
            final String description = cursor.getString(1);
            if (description.length() == 0) {
              changeStatus = this.encodeStatusBits(changeStatus, 8, 4);
              emptyEntry = true;
              break;
            }
            if (!cursor.moveToNext()) {
              break;
            }
          }
          if (emptyEntry == false) {
            changeStatus = this.encodeStatusBits(changeStatus, 8, 1);
          }
        } else {
          // Abhängigkeit fehlt
          changeStatus = this.encodeStatusBits(changeStatus, 8, 3);
        }
      }
      if (cursor != null) {
        cursor.close();
      }
    } catch (Exception e) {
      AppLog.error("MenuButtonStatus", e);
    }
    AppLog.info("MenuButtonStatus", "checkForChangesZiel(): #" + changeStatus.toString(16));
    return changeStatus;
  }

  /**
   * Shows the order header on a row only when that row starts a new order, meaning it is the first
   * row or the row before it has a different order id; otherwise the header is hidden.
   */
  @Override
  public void onGroupBind(Cursor cursor, View view, int position) {
    final TextView headerView = (TextView) view.findViewById(R.id.Bezahl_Bestellung);
    // Column 5 holds the order id, read as an int and widened to long.
    final long orderId = cursor.getInt(5);
    final Datenbankzugriff db = Datenbankzugriff.getInstance(((ProductListFragment) wrapped).getActivity().getApplicationContext());
    // Moves the caller's cursor back one row to compare order ids. The cursor is not moved forward
    // again, so after this call it sits on the previous row, or before the first row.
    final boolean hasPrevious = cursor.moveToPrevious();
    // store must hold a CharSequence label here, set through the two-argument constructor.
    final CharSequence label = (CharSequence) store;
    final String empty = "";
    // Überschrift nur beim ersten Eintrag einer Bestellung anzeigen
    if (!hasPrevious) {
      final BestellungZeitInfo info = db.BestellungsName(orderId);
      headerView.setVisibility(View.VISIBLE);
      final String mInfo = info.mInfo;
      // Example: the label Order, the time 12:30 and the info window\nseat give Order: 12:30
      // (window seat). Null or empty info adds nothing.
      final String suffix = mInfo != null && mInfo.length() > 0 ? " (" + info.mInfo.replace("\n", " ") + ")" : empty;
      headerView.setText(label + ": " + info.mZeit + suffix);
    } else if (orderId != cursor.getInt(5)) {
      final BestellungZeitInfo info = db.BestellungsName(orderId);
      headerView.setVisibility(View.VISIBLE);
      final String mInfo = info.mInfo;
      final String suffix = mInfo != null && mInfo.length() > 0 ? " (" + info.mInfo.replace("\n", " ") + ")" : empty;
      headerView.setText(label + ": " + info.mZeit + suffix);
    } else {
      headerView.setVisibility(View.GONE);
    }
  }

  /**
   * Needs a Context in store and a BackgroundTask in wrapped whose target is a LogoutDialog. The
   * service's pairing listener is cleared first, then the database is destroyed before the app.
   */
  @Override
  public void pairingabgelehnt(Object abmeldeCode, int numberBinding, String reason) {
    AppLog.info("AbmeldenDialog", "regulaer vom server abgemeldet");
    ServiceSupporter.getinstance((Context) store).mBoundService.setpairinglistener(null);
    final BackgroundTask task = (BackgroundTask)wrapped;
    LogoutDialog.destroyDb((LogoutDialog)task.target);
    LogoutDialog.destroyApp((LogoutDialog)task.target, false);
  }

  /**
   * Successful pairing needs no action here; only a rejected pairing triggers work.
   */
  @Override
  public void pairingok(int anzahlBindung) {}
}
