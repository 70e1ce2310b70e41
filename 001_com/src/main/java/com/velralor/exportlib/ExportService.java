/*
 * Runs one export per service instance as a started Android service. onStartCommand copies the
 * intent extras into a TaskInfos and a few shared fields, then starts ExportTask, whose callbacks
 * drive an ongoing progress notification while doInBackground does the work. doInBackground picks
 * one of three outputs from the export file name: an Excel workbook filled through a library
 * loaded by reflection, a JSON file of signed receipt entries, or a zip built by DSFinVKBase. It
 * then walks the listed database files through a content provider and afterwards sends the file by
 * SMTP or hands it to a mail app. A broadcast receiver pauses, resumes or terminates the export
 * through a shared flag, and onPostExecute schedules terminateExport, which stops the service and
 * kills the process.
 */
package com.velralor.exportlib;

import app.toast.ToastHelper;

import app.log.AppLog;
import app.log.DeviceHelper;
import app.task.BackgroundTask;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Process;
import android.util.JsonWriter;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import com.velralor.exportlib.dsfinvk.DSFinVKBase;
import com.velralor.shareddb.contentproviderpos.ReadOnlyDBProvider;
import com.velralor.shareddb.fiscal.rksv.RKSVDepData;
import com.velralor.shareddb.fiscal.rksv.json.BelegGruppe;
import com.velralor.shareddb.fiscal.rksv.json.DEPExport;
import com.velralor.shareddb.fiscal.rksv.json.JSONUtils;
import com.velralor.shareddb.support.Support;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.security.Provider;
import java.security.Security;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Properties;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.mail.Address;
import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

public class ExportService extends Service{

  private static final String TAG = "ExportService";
  /**
   * Shared by the progress notification and the error notification. On O and later the channel is
   * created only once, by whichever of onPreExecute or the error path in onPostExecute first finds
   * it missing.
   */
  private static final String NOTIFICATION_CHANNEL_ID = "4879162138";
  /**
   * The progress notification is cancelled in onPostExecute and again in terminateExport. The
   * error notification uses a separate id, so it stays visible after the progress one is removed.
   */
  private static final int NOTIFICATION_ID              = 158892187;
  private static final int NOTIFICATION_ERROR_ID        = 158892188;
  /**
   * Values of the BROADCAST_CANCEL_ARG int extra on a BROADCAST_CANCEL_ACTION broadcast.
   * DlgReceiver treats a missing extra as resume and ignores any other value.
   */
  public static final int BROADCAST_CANCEL_ARG_PAUSE       = 1;
  public static final int BROADCAST_CANCEL_ARG_RESUME      = 2;
  public static final int BROADCAST_CANCEL_ARG_TERMINATE   = 3;
  public static final String BROADCAST_CANCEL_ACTION = "com.velralor.exportlib.cancel_req";
  public static final String BROADCAST_CANCEL_ARG = "action";
  /**
   * Weights for the notification progress bar. doInBackground sums them into the maximum, and each
   * publishProgressInt call adds its weight to the running total. With three database files the
   * maximum is 5 + 10 + 15 + 3×7 + 3×2 = 57.
   */
  private static final int PROGRESS_MAX_INIT_COPY       = 5;
  private static final int PROGRESS_MAX_INIT_DEX        = 10;
  private static final int PROGRESS_MAX_ONE_FILE        = 7;
  private static final int PROGRESS_MAX_ONE_SEND        = 2;
  private static final int PROGRESS_MAX_SAVE            = 15;

  /**
   * Template names looked up in the export directory. copyTemplate uses the xlsm template for any
   * target name containing xlsx or xlsm, and the xls template for every other name.
   */
  private static final String XLS_TEMPLATE_FILE_NAME      = "template_xls.xls";
  private static final String XLSM_TEMPLATE_FILE_NAME     = "template_xlsx.xlsm";

  /**
   * Extra keys read from the start intent. Absent keys give false from getBoolean, 0 from getInt
   * and null from getString. The two local-tax keys are the exception: they are read only when
   * present, so a null there means the value was not given.
   */
  public static final String BUNDLE_DB_EXT_INT            = "db_ext_int";
  public static final String BUNDLE_DB_FILE_LIST          = "db_files";
  public static final String BUNDLE_EXPORT_FILE           = "exp_file";
  public static final String BUNDLE_MAIL_ADDR_TO          = "mail_to";
  public static final String BUNDLE_MAIL_SUBJECT          = "mail_subject"; 
  public static final String BUNDLE_MAIL_TEXT             = "mail_text";
  public static final String BUNDLE_MAIL_ADDR_FROM        = "mail_from";
  public static final String BUNDLE_MAIL_PWD_FROM         = "mail_from_pwd";
  public static final String BUNDLE_MAIL_USERNAME         = "mail_username";
  public static final String BUNDLE_MAIL_HOST             = "mail_host";
  public static final String BUNDLE_MAIL_SMTPPORT         = "mail_smtp_port";
  public static final String BUNDLE_MAIL_STARTTTLSENABLED = "mail_startttlsenable";
  public static final String BUNDLE_EXPORT_DIRECTORY      = "export_directory";
  public static final String BUNDLE_DB_SUFFIX             = "db_suffix";
  public static final String BUNDLE_INTERNAL_DIRECTORY    = "internal_directory";
  public static final String BUNDLE_EXTRA_KASSE_SW_VERSION= "extra_kasse_sw_version";
  public static final String BUNDLE_EXTRA_KASSE_SW_BRAND  = "extra_kasse_sw_brand";
  public static final String BUNDLE_EXTRA_KASSE_TSE_CLIENT_INFO_FALLBACK= "extra_tse_client_info_fallback";
  public static final String BUNDLE_EXTRA_KASSE_TSE_INFO_FALLBACK      = "extra_tse_info_fallback";
  public static final String BUNDLE_EXTRA_INFO            = "extra_info";
  public static final String BUNDLE_LOCALTAX_VALUE        = "localtax_value";
  public static final String BUNDLE_LOCALTAX_NAME         = "localtax_name";

  /**
   * These fields are static because ExportTask is a static nested class and can read only static
   * members of the service. They are set only by the start command that begins an export.
   */
  private static String mInternalDirectory = null;
  private static String mDbSuffix = null;
  private static String mExportDirectory = null;
  
  /**
   * Set by the first start that carries extras and never cleared, so later starts on the same
   * instance only show a toast. The process is killed when the export ends, so the next start gets
   * a new instance.
   */
  private ExportTask mExportTask = null;
  /**
   * Target file name of the running export. terminateExport uses it to delete that file when the
   * export failed or was cancelled.
   */
  private String mExtfileName = null;
  
  private NotificationManager mNM;
  /**
   * Set and cleared by DlgReceiver and polled by the worker in publishProgressInt. AtomicBoolean
   * makes a change made on one thread visible to the other.
   */
  private AtomicBoolean mPause = new AtomicBoolean(false);

  /**
   * This can be called from the broadcast receiver and from the delayed handler in onPostExecute.
   * It is synchronized so the two calls run one after the other. With fail set, it deletes the
   * file named by the bundle's export file name in the export directory before stopping.
   */
  private synchronized void terminateExport(boolean fail) {

    AppLog.logInfo(TAG, "terminateExport(), deleteFile: " + fail);

    if (fail) {
      try {
        // The path is rebuilt from the same external path and export directory that doInBackground
        // writes to, so it names the file created for mExtfileName. Exceptions are only logged, so
        // the shutdown continues.
        File file = new File(VariantHelper.getExternalPath(getApplicationContext()) + File.separator + mExportDirectory, mExtfileName);
        file.delete();
      } catch (Exception e) { AppLog.logError(null, e); }
    }

    // Cancelled here as well as in onPostExecute, because a terminate broadcast can arrive while
    // the progress notification is still showing.
    mNM.cancel(NOTIFICATION_ID);

    stopSelf();
    // Killing the app's own process also ends a doInBackground that is still running and clears
    // the static fields. No code after this call runs.
    Process.killProcess(Process.myPid());
  }

  /**
   * Handles the BROADCAST_CANCEL_ACTION broadcasts registered in onCreate. Pause and resume only
   * flip mPause, so a paused worker stops at its next publishProgressInt call. Terminate ends the
   * process at once and deletes the export file.
   */
  public class DlgReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {

      // A broadcast without the extra defaults to resume, which clears any pause.
      int action = intent.getIntExtra(BROADCAST_CANCEL_ARG, BROADCAST_CANCEL_ARG_RESUME);

      AppLog.logInfo(TAG, "DlgReceiver onReceive(), Action: " + action);

      switch (action) {
        case BROADCAST_CANCEL_ARG_RESUME:
          mPause.set(false);
          break;

        case BROADCAST_CANCEL_ARG_TERMINATE:
          terminateExport(true);
          break;

        case BROADCAST_CANCEL_ARG_PAUSE:
          mPause.set(true);
          break;

        default:
          break;
      }
    }
  }

  /**
   * Returns null, so clients can only start this service; they cannot bind to it.
   */
  @Override
  public IBinder onBind(Intent intent) {
    return null;
  }

  @Override
  public void onCreate() {

    // Stored before any task exists. ExportTask reaches it through mService for every notification
    // update.
    mNM = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

    DlgReceiver   mMsgCancelListener;
    mMsgCancelListener = new DlgReceiver();
    // On Android 13 and later the receiver is registered as not exported, so broadcasts from other
    // apps are not delivered to it. Earlier versions use the plain registration.
    IntentFilter intentFilter = new IntentFilter(BROADCAST_CANCEL_ACTION);
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
      registerReceiver(mMsgCancelListener, intentFilter, Context.RECEIVER_NOT_EXPORTED);
    } else {
      registerReceiver(mMsgCancelListener, intentFilter);
    }

    super.onCreate();
  }

  @SuppressWarnings("deprecation")
  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {

    boolean                 dbExtInt = true;
    String[]                dbFileNameList = null;
    String[]                mailAddrTo = null;
    String                  mailSubject = null;
    String                  mailText    = null;
    String                  mailAddrFrom = null;
    String                  mailPwdFrom = null;
    String                  mailUserName = null;
    String                  mailHost      = null;
    Integer                 smtpPort      = null;
    Boolean                 startTTLSEnable = null;
    String                  exportDirectory = null;
    String                  dbSuffix = null;
    String                  extfileName = null;
    String                  internalDirectory = null;
    Float                   localTaxValue = null;
    String                  localTaxName = null;
    Bundle                  extraInfo = null;

    // The platform may pass a null intent when it restarts the service. There is nothing to export
    // then, and START_NOT_STICKY keeps the service from being restarted for it again.
    if (intent == null) {
      AppLog.logInfo(TAG, "onStartCommand() intent == NULL");
      return START_NOT_STICKY;
    } else {
      AppLog.logInfo(TAG, "onStartCommand() intent: " + intent + " flags: " + flags + " startId: " + startId);
    }

    Bundle b = intent.getExtras();
    // Without extras nothing is started, yet the method still returns START_REDELIVER_INTENT.
    if (b != null) {

      // Watch the defaults here. A missing db_ext_int key makes dbExtInt false despite its initial
      // true. A missing port gives 0, which createSessionObject later maps to 465. A missing
      // STARTTLS key gives false rather than null.
      dbExtInt = b.getBoolean(BUNDLE_DB_EXT_INT);
      dbFileNameList = b.getStringArray(BUNDLE_DB_FILE_LIST);
      extfileName = b.getString(BUNDLE_EXPORT_FILE);
      mailAddrTo = b.getStringArray(BUNDLE_MAIL_ADDR_TO);
      mailSubject = b.getString(BUNDLE_MAIL_SUBJECT);
      mailText = b.getString(BUNDLE_MAIL_TEXT);
      mailAddrFrom = b.getString(BUNDLE_MAIL_ADDR_FROM); 
      mailPwdFrom = b.getString(BUNDLE_MAIL_PWD_FROM);
      mailHost = b.getString(BUNDLE_MAIL_HOST);
      mailUserName = b.getString(BUNDLE_MAIL_USERNAME);
      smtpPort = b.getInt(BUNDLE_MAIL_SMTPPORT);
      startTTLSEnable = b.getBoolean(BUNDLE_MAIL_STARTTTLSENABLED);
      exportDirectory = b.getString(BUNDLE_EXPORT_DIRECTORY);
      dbSuffix = b.getString(BUNDLE_DB_SUFFIX);
      internalDirectory = b.getString(BUNDLE_INTERNAL_DIRECTORY);
      extraInfo = b.getBundle(BUNDLE_EXTRA_INFO);

      // Read only when present, so that a null Float tells doInBackground to skip the local-tax
      // query.
      if (b.containsKey(BUNDLE_LOCALTAX_VALUE)) {
        localTaxValue = b.getFloat(BUNDLE_LOCALTAX_VALUE);
      }

      if (b.containsKey(BUNDLE_LOCALTAX_NAME)) {
        localTaxName = b.getString(BUNDLE_LOCALTAX_NAME);
      }

      // Only one export runs per service instance. A second start only shows a toast; its extras
      // are not used.
      if (mExportTask == null) {
        // These fields must be set before execute, because doInBackground and the copy helpers
        // read them from the worker.
        mExtfileName = extfileName;
        mInternalDirectory = internalDirectory;
        mExportDirectory = exportDirectory;
        mDbSuffix = dbSuffix;
        // TaskInfos carries all other extras to doInBackground. Only the file name, the
        // directories and the suffix go through fields.
        TaskInfos taskInfos = new TaskInfos(dbExtInt, dbFileNameList, mExtfileName, mailAddrTo, mailSubject, mailText, mailAddrFrom,
            mailPwdFrom, mailHost, mailUserName, localTaxValue, localTaxName, smtpPort, startTTLSEnable, extraInfo);
        mExportTask = new ExportTask();
        mExportTask.setService(this);
        mExportTask.execute(taskInfos);
      } else {
        ToastHelper.makeText(this, getResources().getString(R.string.toast_in_progress), Toast.LENGTH_SHORT).show();
      }
    }

    // Asks the system to recreate the service and redeliver this intent if the process dies before
    // stopSelf runs.
    return START_REDELIVER_INTENT;
  }

  /**
   * Progress update passed from publishProgressInt to onProgress. mProgress is an increment added
   * to the running total, not an absolute value; 0 is used for the pause message.
   */
  public static class ProgressInfo {
    public int mProgress;
    public CharSequence mMsg;

    public ProgressInfo(int progress, CharSequence msg) {
      mProgress = progress;
      mMsg = msg;
    }
  }

  /**
   * Snapshot of the start extras, handed to execute and unpacked at the top of doInBackground.
   * mDbFileNameList must be non-null, because doInBackground reads its length before anything
   * else.
   */
  static public class TaskInfos {
    public boolean mDbExtInt;
    public String[] mDbFileNameList;
    public String mExtfileName;
    public String[] mMailAddrTo;
    public String mMailSubject;
    public String mMailText;
    public String mMailAddrFrom;
    public String mMailPwdFrom;
    public String mMailUserName;
    public String mMailHost;
    public Integer mSmtpPort;
    public Float mLocalTaxValue;
    public String mLocalTaxName;
    public Boolean mStartTTLSEnable;
    private final Bundle mExtraInfo;

    public TaskInfos(boolean dbExtInt, String[] dbFileNameList, String extfileName, String[] mailAddrTo,
                     String mailSubject, String mailText, String mailAddrFrom, String mailPwdFrom,
                     String mailHost, String mailUserName, Float localTaxValue, String localTaxName,
                     Integer smtpPort, Boolean startTTLSEnable, Bundle extraInfo) {
      mDbExtInt = dbExtInt;
      mDbFileNameList = dbFileNameList;
      mExtfileName = extfileName;
      mMailAddrTo = mailAddrTo;
      mMailSubject = mailSubject;
      mMailText = mailText;
      mMailAddrFrom = mailAddrFrom;
      mMailPwdFrom = mailPwdFrom;
      mMailHost = mailHost;
      mMailUserName = mailUserName;
      mLocalTaxValue = localTaxValue;
      mLocalTaxName = localTaxName;
      mSmtpPort = smtpPort;
      mStartTTLSEnable = startTTLSEnable;
      mExtraInfo = extraInfo;
    }
  }

  //column type codes passed to the Excel library for the order data sheet
  private static final int columnTypes[] = new int[] {
    5, 6, 2, 8, 5,
    5, 5, 5, 5, 5,
    2, 8, 5, 5, 6,
    0, 5, 5, 3, 3,
    6, 5, 3, 3, 5,
    5, 5, 6, 6, 5,
    2, 5, 3, 5, 6,
    6, 5, 5, 3, 5,
  };

  /**
   * Type codes for the debitor rows, one per column of the 27-column debitor query in select
   * order. They are used only for databases at version 189 and above.
   */
  private static final int columnTypesDeb[] = new int[] {
    5, 5, 5, 5, 5,
    2, 8, 8, 2, 5,
    0, 5, 5, 3, 3,
    3, 3, 5, 5, 5,
    6, 5, 2, 5, 3,
    5, 3,
  };

  /**
   * Type codes for the local-tax rows, one per column of the 29-column local-tax query in select
   * order.
   */
  private static final int columnTypesLocalTax[] = new int[] {
    5, 3, 3, 3, 5,
    2, 8, 5, 5, 5,
    5, 0, 3, 8, 2,
    5, 5, 5, 5, 6,
    5, 5, 5, 2, 6,
    5, 5, 5, 5,
  };

  //columnTypes.length muss mit nachfolgendem Array uebereinstimmen
  private static final int columnTypesCustomer[] = new int[] {
    7, 5, 5, 5, 5,
    5, 5, 5, 5, 5,
  };

  /**
   * Header names for the customer sheet, in the order the customer query selects its columns. At
   * version 208 and above the query returns all 10 columns. Older databases return fewer (7 below
   * 189, 8 from 189 to 207), while both arrays stay at 10 entries.
   */
  private static final String columnNamesCustomer[] = new String[] {
    "customer_id",
    "name",
    "address",
    "tel",
    "mail",

    "info",
    "tax_nr",
    "tel_2",
    "tel_3",
    "card_nr",
  };

  /**
   * doInBackground does the export, and the other callbacks drive the notification. setService
   * must be called before execute, because every callback reaches resources, the notification
   * manager and mPause through mService. mClazz and mLibObj hold the Excel exporter loaded by
   * reflection, from initialization until the write and save calls.
   */
  public static class ExportTask extends BackgroundTask<TaskInfos, ProgressInfo, Integer> {

    private Class<?> mClazz;
    private Object   mLibObj;
    private ExportService mService;

    private NotificationCompat.Builder mNotifyBuilder;
    private Integer mProgress;
    private int     mMaxProgress;
    /**
     * Next free row on the data sheet and on the customer sheet, both starting at 1. Each write
     * returns the next offset, so rows from a later database file follow those of earlier ones. In
     * the JSON path mDataRowOffset instead counts written entries plus one.
     */
    private int     mDataRowOffset,mCustomerRowOffset;

    /**
     * Private, so only the enclosing service creates the task, in onStartCommand.
     */
    private ExportTask() {
    }

    public void setService(ExportService s) {
      mService = s;
    }

    /**
     * Copies a template from the export directory to a file named xlsFileName in the same
     * directory and returns its absolute path. For example, a target ending in .xlsx is copied
     * from template_xlsx.xlsm. It returns null when storage is not mounted writable, when the
     * matching template is absent, or when copying throws.
     */
    private String copyTemplate(String xlsFileName) {

      String ret = null;
      InputStream myInput = null;
      OutputStream myOutput = null;

      // Proceeds only when the storage state is MEDIA_MOUNTED.
      if ((!isExternalStorageReadOnly()) && (isExternalStorageAvailable())) {
        try {

          File file = new File(VariantHelper.getExternalPath(mService.getApplicationContext()) +
              File.separator + mExportDirectory + File.separator);

          File xlsTemplateFile;

          if (xlsFileName.contains("xlsx") || xlsFileName.contains("xlsm")) {
            xlsTemplateFile = new File(file, XLSM_TEMPLATE_FILE_NAME);
          } else {
            xlsTemplateFile = new File(file, XLS_TEMPLATE_FILE_NAME);
          }

          boolean ex1 = xlsTemplateFile.exists();

          if (!ex1) {
            return null;
          } else {
            myInput = new FileInputStream(xlsTemplateFile);
          }

          //open file for writing
          file = new File(file, xlsFileName);
          myOutput = new FileOutputStream(file);

          //transfer bytes from the input file to output file
          byte[] buffer = new byte[1024*4];
          int length;

          // read returns -1 at end of stream, which ends the loop. Each pass writes out only the
          // count actually read into the 4 KiB buffer.
          while ((length = myInput.read(buffer))>0) {
            myOutput.write(buffer, 0, length);
          }

          ret = file.getAbsolutePath();

          //close and clear the streams
          myOutput.close();
          myOutput = null;
          myInput.close();
          myInput = null;
        } catch (IOException e) { AppLog.logError(null, e); } finally {
          // On the normal path both streams are closed and set to null first, so here closeQuietly
          // only closes what an exception left open.
          closeQuietly(myOutput, myInput);
        }
      }
      return ret;
    }

    /**
     * Writes the bundled raw template resource to filename in the export directory, creating the
     * directory first. With override false an existing file is kept and null is returned, so the
     * seeding in doInBackground never replaces a template already there. Otherwise it returns the
     * absolute path, or null on a storage or IO failure.
     */
    private String copyTemplateFromRaw(String filename, boolean override) {
      //Copy template from RAW Folder to the SD Card

      String ret = null;
      InputStream myInput = null;
      OutputStream myOutput = null;

      if ((!isExternalStorageReadOnly()) && (isExternalStorageAvailable())) {

        File file = new File(VariantHelper.getExternalPath(mService.getApplicationContext()) +
            File.separator + mExportDirectory + File.separator);
        file.mkdirs();

        File xlsTemplateFile = new File(file, filename);

        if ((!override) && (xlsTemplateFile.exists())) {
          return null;
        }
        try {
          // Uses the same name test as copyTemplate: the xlsx raw resource for xlsx or xlsm names,
          // the xls resource otherwise.
          if (filename.contains("xlsx") || filename.contains("xlsm")) {
            myInput = mService.getResources().openRawResource(R.raw.template_xlsx);
          } else {
            myInput = mService.getResources().openRawResource(R.raw.template_xls);
          }
          //open file for writing
          myOutput = new FileOutputStream(xlsTemplateFile);

          //transfer bytes from the input file to output file
          byte[] buffer = new byte[1024 * 4];
          int length;

          while ((length = myInput.read(buffer)) > 0) {
            myOutput.write(buffer, 0, length);
          }

          ret = xlsTemplateFile.getAbsolutePath();

          //close and clear the streams
          myOutput.close();
          myOutput = null;
          myInput.close();
          myInput = null;
        } catch (IOException e) { AppLog.logError(null, e); } finally {
          closeQuietly(myOutput, myInput);
        }
      }

      return ret;
    }

    /**
     * This loads the library, asks it for its resource directory (getXSBPath) and opens the
     * template. It returns false on any reflection or library failure.
     */
    private boolean initialization(String template, HashMap<String, Boolean> mapPrivateFields) {
      //load the Excel library via reflection and open the template
      boolean ret = false;
      try {
        // The class is looked up by name through the service's class loader; in doInBackground
        // this runs after the Dexter step. The instance is created through the constructor that
        // takes a Context.
        mClazz = mService.getClassLoader().loadClass("com.velralor.poiwrapperlib.ExcelExport");
        Constructor<?> constructor = mClazz.getConstructor(Context.class);
        mLibObj = constructor.newInstance(mService.getApplicationContext());
        Method method;

        String resourceDir = null;
        method = mClazz.getMethod("getXSBPath", String.class);
        resourceDir = (String)method.invoke(mLibObj, mInternalDirectory);

        // openExcel gets the copied template path, the map of private fields and the internal
        // directory. Its Boolean result becomes the return value; any exception leaves false.
        method = mClazz.getMethod("openExcel", String.class, HashMap.class, String.class);
        ret = (Boolean)method.invoke(mLibObj, template, mapPrivateFields, mInternalDirectory);
      }catch(Exception e) { AppLog.logError(null, e); }
      return ret;
    }

    /**
     * Calls writeCellsData on the library object with a cursor, the first row to write and
     * per-column type codes, and returns the next row offset it reports. The method is looked up
     * again on every call. Any reflection or library exception is logged and returned as -1, which
     * doInBackground treats as a failed export.
     */
    private int methodWriteCellsData(Cursor data, int offset, int[] columnTypes) {

      //wrap methods arround the new method in template
      Class[] parameterTypes = new Class[3];
      parameterTypes[0] = Cursor.class; parameterTypes[1] = int.class; parameterTypes[2] = int[].class;

      try {
        Method method = mClazz.getMethod("writeCellsData", parameterTypes);

        return (Integer)method.invoke(mLibObj, data, offset, columnTypes);

      } catch(Exception e) { AppLog.logError(null, e); }
      return -1;
    }

    /**
     * Same pattern for the customer sheet. It passes the id-keyed customer map, the start row, the
     * type codes and the header names, and returns the library's next offset, or -1 on any
     * exception.
     */
    private int methodWriteCellsCustomer(HashMap<Long, Object[]> data,int offset, int[] columnTypes, String[] columnNames) {
      //wrap methods arround the new method in template

      Class[] parameterTypes = new Class[4];
      parameterTypes[0] = HashMap.class; parameterTypes[1] = int.class; parameterTypes[2] = int[].class; parameterTypes[3] = String[].class;

      try {
        Method method= mClazz.getMethod("writeCellsCustomer", parameterTypes);

        return (Integer)method.invoke(mLibObj, data, offset, columnTypes, columnNames);
      } catch(Exception e) { AppLog.logError(null, e); }
      return -1;
    }

    /**
     * Saves the workbook through saveExcel. Returns false when the library returns false or when
     * any exception is thrown.
     */
    private boolean methodSaveExcel() {

      Class[] parameterTypes = new Class[0];
      try {
        Method method= mClazz.getMethod("saveExcel", parameterTypes);

        return (Boolean)method.invoke(mLibObj);

      } catch(Exception e) { AppLog.logError(null, e); }
      return false;
    }


    /**
     * Closes each non-null item in turn. An IOException from one item is logged and does not stop
     * the others from being closed.
     */
    private static void closeQuietly(Closeable... items) {
      for (Closeable item : items) {
        if (item != null) {
          try { item.close(); } catch (IOException e) { AppLog.logError(null, e); }
        }
      }
    }

    /** Checks if external storage is available for read and write */
    private static boolean isExternalStorageAvailable() {
      String state = Environment.getExternalStorageState();
      if (Environment.MEDIA_MOUNTED.equals(state)) {
        return true;
      }
      return false;
    }

    /** Checks if external storage is mounted read-only */
    private static boolean isExternalStorageReadOnly() {
      String state = Environment.getExternalStorageState();
      if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
        return true;
      }
      return false;
    }

    /**
     * Creates the progress notification and resets mProgress to 0, which onProgress then adds to.
     */
    @Override
    public void onPreExecute() {
      String notifyText = (String) mService.getResources().getText(R.string.notification_title);
      String notifyCh =   (String) mService.getResources().getText(R.string.notification_text_init);

      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        // Create the NotificationChannel
        NotificationManager mNotificationManager = mService.getSystemService(NotificationManager.class);

        // The channel is created only if it is missing, so its name and description come from
        // whichever caller creates it first. Low importance and no sound keep the frequent
        // progress updates quiet.
        if (mNotificationManager.getNotificationChannel(NOTIFICATION_CHANNEL_ID) == null) {
          NotificationChannel mChannel =
              new NotificationChannel(NOTIFICATION_CHANNEL_ID, notifyText, NotificationManager.IMPORTANCE_LOW);

          mChannel.setDescription(notifyCh);
          mChannel.setSound(null, null);
          mNotificationManager.createNotificationChannel(mChannel);
        }
      }

      //notification erzeugen
      mNotifyBuilder = new NotificationCompat.Builder(mService, NOTIFICATION_CHANNEL_ID);

      mProgress = Integer.valueOf(0);

      // Tapping the notification, or its cancel action, opens CancelActivity in a new task without
      // keeping it in history.
      Intent notificationIntent = new Intent(mService.getApplicationContext(), CancelActivity.class);
      notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_HISTORY);
      PendingIntent pendingIntent;
      // Android 12 and later require a mutability flag on a PendingIntent, so FLAG_IMMUTABLE is
      // added there. FLAG_CANCEL_CURRENT replaces any earlier PendingIntent with the same request
      // code 0.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
        pendingIntent = PendingIntent.getActivity(
            mService.getApplicationContext(), 0, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
      } else {
        pendingIntent = PendingIntent.getActivity(
            mService.getApplicationContext(), 0, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);
      }

      mNotifyBuilder.setContentTitle(notifyText)
          .setTicker(mService.getResources().getText(R.string.notification_title))
          .setContentText(notifyCh)
          .setSmallIcon(R.drawable.ic_stat_content_import_export)
          .setWhen(System.currentTimeMillis())
          .addAction(R.drawable.ic_stat_navigation_cancel, mService.getResources().getText(R.string.notification_text_action_cancel), pendingIntent)
          .setContentIntent(pendingIntent);

      Notification n = mNotifyBuilder.build();
      // FLAG_NO_CLEAR and FLAG_ONGOING_EVENT stop the user from swiping the notification away
      // during the export. onProgress sets them again, because each build returns a new
      // Notification.
      n.flags = Notification.FLAG_NO_CLEAR | Notification.FLAG_ONGOING_EVENT;
      mService.mNM.notify(NOTIFICATION_ID, n);
    }

    /**
     * Returns 0 when a checked step fails, 1 when the file was sent by SMTP, and 2 when a mail app
     * intent was used instead. onPostExecute maps these codes to the toast, the notification and
     * whether the file is deleted.
     */
    @Override
    public Integer doInBackground(TaskInfos infos) {

      boolean ret = true;
      boolean dbExtInt = infos.mDbExtInt;
      String[] dbFileNameList = infos.mDbFileNameList;
      String extfileName = infos.mExtfileName;
      String[] mailAddrTo = infos.mMailAddrTo;
      String mailSubject = infos.mMailSubject;
      String mailText = infos.mMailText;
      String mailAddrFrom = infos.mMailAddrFrom;
      String mailPwdFrom = infos.mMailPwdFrom;
      String mailUserName = infos.mMailUserName;
      String mailHost = infos.mMailHost;
      Float localTaxValue = infos.mLocalTaxValue;
      String localTaxName = infos.mLocalTaxName;
      Integer smtpPort = infos.mSmtpPort;
      Boolean startTTLSEnable = infos.mStartTTLSEnable;
      Bundle extraInfo = infos.mExtraInfo;

      // The maximum grows by 9 for every listed file, whether or not that file later passes the
      // name filter.
      mMaxProgress = (PROGRESS_MAX_INIT_COPY + PROGRESS_MAX_INIT_DEX + PROGRESS_MAX_SAVE +
          dbFileNameList.length * PROGRESS_MAX_ONE_FILE + dbFileNameList.length * PROGRESS_MAX_ONE_SEND);

      // A pause takes effect at any publishProgressInt call, since it blocks while mPause is set.
      publishProgressInt(PROGRESS_MAX_INIT_COPY, mService.getResources().getText(R.string.notification_text_init));

      //Excel export
      boolean kassafiscal = false;
      //false only for the DSFinV-K zip export
      boolean from1_DB_BONS_CLEANUP = true;
      //full path of the written export file
      String exportFilePath = null;
      // Opened only in the JSON branch and finished by JSONWriterEnd after the loop.
      JsonWriter jsonWriter = null;

      File file = new File(VariantHelper.getExternalPath(mService.getApplicationContext()) + File.separator + mExportDirectory);

      // The export directory must exist before any template, JSON or zip output is written into
      // it.
      if (!file.exists()) {
        file.mkdirs();
      }

      // The branch is chosen by substrings of the target name in this order, so a name containing
      // both xls and json takes the Excel path. A name that matches none leaves kassafiscal false
      // and from1_DB_BONS_CLEANUP true, so its files take the JSON per-file path with no writer
      // open.
      if (extfileName.contains("xlsx") || extfileName.contains("xlsm") || extfileName.contains("xls")) {

        DeviceHelper.logFormatted(TAG, "copy template to: " + extfileName);
        exportFilePath = copyTemplate(extfileName);

        // When no template is found in the export directory, both raw templates are seeded without
        // overwriting and the copy is tried once more. A second failure ends the export with 0.
        if (exportFilePath == null) {
          DeviceHelper.logFormatted(TAG, "copy default raw template to: " + XLS_TEMPLATE_FILE_NAME);
          copyTemplateFromRaw(XLS_TEMPLATE_FILE_NAME, false);
          DeviceHelper.logFormatted(TAG, "copy default raw template to: " + XLSM_TEMPLATE_FILE_NAME);
          copyTemplateFromRaw(XLSM_TEMPLATE_FILE_NAME, false);

          DeviceHelper.logFormatted(TAG, "copy template to: " + extfileName);
          exportFilePath = copyTemplate(extfileName);

          if (exportFilePath == null) {
            return 0;
          }
        }

        DeviceHelper.logFormatted(TAG, "copy finished");

        DeviceHelper.logFormatted(TAG, "load Library DexFiles...");

        publishProgressInt(PROGRESS_MAX_INIT_DEX, mService.getResources().getText(R.string.notification_text_init));

        // Dexter.loadAllFromAssets must succeed before initialization, which loads the Excel class
        // by name. Any exception here ends the export with 0.
        try {
          Dexter.loadAllFromAssets(mService.getApplicationContext());
        } catch (Exception e) {
          DeviceHelper.logException(e);
          return 0;
        }

        DeviceHelper.logFormatted(TAG, "Library DexFiles loaded");

        DeviceHelper.logFormatted(TAG, "initialization...");

        //private fields shown in the template
        HashMap<String,Boolean> mapPrivateFields = new HashMap<String, Boolean>();
        mapPrivateFields.put("dwell_time",true);
        mapPrivateFields.put("uid",true);

        // initialization opens the copied file as the workbook. A false result ends the export
        // with 0.
        ret = initialization(exportFilePath, mapPrivateFields);

        DeviceHelper.logFormatted(TAG, "initialization done: " + ret);

        if (!ret) {
          return 0;
        }

        // Set only after the library opened the workbook, so the later write and save calls always
        // have mClazz and mLibObj.
        kassafiscal = true;
      } else if (extfileName.contains("json")) {

        exportFilePath = VariantHelper.getExternalPath(mService.getApplicationContext()) + File.separator + mExportDirectory + File.separator + extfileName;

        DeviceHelper.logFormatted(TAG, "JSONExport");
        BelegGruppe[] belegGruppen = new BelegGruppe[1];
        // The DEPExport starts with one BelegGruppe built from an empty string and two nulls.
        // JSONWriterBegin writes it to exportFilePath and returns the writer that is later passed
        // to JSONWriterWrite and JSONWriterEnd.
        belegGruppen[0] = new BelegGruppe("", null, null);
        DEPExport export = new DEPExport(belegGruppen);

        File exp = new File(exportFilePath);
        // An existing file of the same name is removed before JSONWriterBegin writes a new one.
        if (exp.exists()) exp.delete();
        jsonWriter = JSONUtils.JSONWriterBegin(export, exportFilePath);

        DeviceHelper.logFormatted(TAG, "Customer write JSON begin");
      } else if (extfileName.contains("zip")) {

        exportFilePath = VariantHelper.getExternalPath(mService.getApplicationContext()) + File.separator+ mExportDirectory + File.separator + extfileName;

        DeviceHelper.logFormatted(TAG, "DSFinV_K");
        // clean runs once on the output directory and file name before the loop. generateAll then
        // runs for each database file, and packAll runs once at the end.
        DSFinVKBase mDSFinVKBase = new DSFinVKBase(VariantHelper.getExternalPath(mService.getApplicationContext()) + File.separator+ mExportDirectory, extfileName);
        mDSFinVKBase.clean();

        // Clearing this flag sends every accepted database file to DSFinVKBase inside the loop and
        // to packAll afterwards.
        from1_DB_BONS_CLEANUP = false;
      }

      // Both offsets start at row 1 for this run.
      mDataRowOffset = 1;
      mCustomerRowOffset = 1;

      String yearTimestamp;
      // Reassigned to a new map by each Excel-branch file at version 176 or above, and written to
      // the customer sheet once, after the loop.
      HashMap<Long, Object[]> customerTable = null;

      for (String dbFileName : dbFileNameList) {

        Date dateFile = null;

        // A file is used only if its name contains db and mDbSuffix and none of journal, wal, shm
        // or demo. The text before the first double underscore must also parse with the pattern
        // yyyy-MM-dd_HH-mm-ss. Otherwise dateFile stays null and the file is skipped.
        if ((dbFileName.contains("db")) && (dbFileName.contains(mDbSuffix)) &&
            (!dbFileName.contains("journal")) && (!dbFileName.contains("wal")) &&
            (!dbFileName.contains("shm")) && (!dbFileName.contains("demo"))) {

          DeviceHelper.logFormatted(TAG, "File: " + dbFileName);

          int pos = dbFileName.indexOf("__", 0);

          if (pos != -1) {
            yearTimestamp = dbFileName.substring(0,pos);
            // A parse failure is only logged; it leaves dateFile null, so that file is skipped
            // too.
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");
            try {
              dateFile = formatter.parse(yearTimestamp);
            } catch (java.text.ParseException e) { DeviceHelper.logException(e); }
          }
        }

        if (dateFile != null) {

          Uri dbUrl = null;

          // dbExtInt picks the provider's external or internal content URI, and the file name is
          // appended as a path segment.
          if (dbExtInt) {
            dbUrl = Uri.withAppendedPath(ReadOnlyDBProvider.DB_CONTENT_URI_EXT, dbFileName);
          } else {
            dbUrl = Uri.withAppendedPath(ReadOnlyDBProvider.DB_CONTENT_URI_INT, dbFileName);
          }

          int version = 2;

          //the provider reports the database version as type
          String dbVersion = mService.getContentResolver().getType(dbUrl);

          // A null type ends the whole export with 0 rather than skipping this file. The initial
          // value 2 is always replaced.
          if (dbVersion == null) {
            return 0;
          } else {
            version = Integer.valueOf(dbVersion).intValue();
          }

          //init XLS
          if (kassafiscal) {

            // The file's date in the default locale's short form labels this file's progress step.
            CharSequence parameterString = DateFormat.getDateInstance(DateFormat.SHORT).format(dateFile);

            publishProgressInt(PROGRESS_MAX_ONE_FILE,
                mService.getResources().getText(R.string.notification_text_export) + ": " + parameterString);

            final int[] columnTypes_ = columnTypes;

            Cursor dataCursor = null;
            Cursor debCursor = null;
            Cursor localTaxInfoCursor = null;

            try {
              // Each version check below picks SQL fragments for that database's schema. For
              // example, version 205 gets: the paying user (163+), the issue place through the
              // destination group (183+), customers joined through bons or invoices (204+), the
              // 200+ discount text, no voucher code (below 214) and the plain tax column (below
              // 229).
              String addLeftJoin_user = "LEFT OUTER JOIN user ON (bestellungen._b_user_id = user._id) ";
              if (version >= 163) {
                addLeftJoin_user = "LEFT OUTER JOIN user ON (bestellungen_produkte._bp_bezahlt_user_id = user._id) ";
              }

              String DB_STMT_MULITFILE_OPTION_PART4 = "LEFT OUTER JOIN erzeugerstandort " +
                  "ON (produkt_optionen._po_erzeugerstandort_id = erzeugerstandort._id) ";
              String DB_STMT_MULITFILE_ARTICLE_PART4;
              // From version 183, the issue place comes from the destination group when the
              // product or option is marked group-based and the group names one. Otherwise the
              // item's own issue place is joined.
              if (version >= 183) {
                DB_STMT_MULITFILE_ARTICLE_PART4 = "JOIN ziel_gruppen " +
                    "ON ziel_gruppen._id=ziel._z_ziel_gruppe " +
                    "LEFT JOIN erzeugerstandort " +
                    "ON ((produkte.p_erzeugerstandort_zg_based=0 OR ziel_gruppen._zg_erzeugerstandort_id = 0 OR ziel_gruppen._zg_erzeugerstandort_id IS NULL) " +
                    "AND produkte._p_erzeugerstandort_id=erzeugerstandort._id) " +
                    "OR (produkte.p_erzeugerstandort_zg_based<>0 AND ziel_gruppen._zg_erzeugerstandort_id=erzeugerstandort._id) ";
                DB_STMT_MULITFILE_OPTION_PART4 = "JOIN ziel_gruppen " +
                    "ON ziel_gruppen._id=ziel._z_ziel_gruppe " +
                    "LEFT JOIN erzeugerstandort " +
                    "ON ((produkt_optionen.po_erzeugerstandort_zg_based=0 OR ziel_gruppen._zg_erzeugerstandort_id = 0 OR ziel_gruppen._zg_erzeugerstandort_id IS NULL) " +
                    "AND produkt_optionen._po_erzeugerstandort_id=erzeugerstandort._id) " +
                    "OR (produkt_optionen.po_erzeugerstandort_zg_based<>0 AND ziel_gruppen._zg_erzeugerstandort_id=erzeugerstandort._id) ";
              } else {
                DB_STMT_MULITFILE_ARTICLE_PART4 = "LEFT OUTER JOIN erzeugerstandort " +
                    "ON (produkte._p_erzeugerstandort_id = erzeugerstandort._id) ";
              }

              //customer column and join
              String addColumnCustomer;
              String addLeftJoin_kunden;
              // The customer name comes from kunden, joined through the bon and its debitor
              // status; from version 204 an invoice's customer id also matches. A null name
              // becomes an empty string. Below 176 the customer column is an empty string and no
              // join is added.
              if (version >= 176) {
                addLeftJoin_kunden = version >= 204
                    ? "LEFT OUTER JOIN bestellungen_produkte_bons ON bestellungen_produkte._id=bestellungen_produkte_bons._bpb_bestellungen_produkte " +
                      "LEFT OUTER JOIN bons ON bons._id=bestellungen_produkte_bons._bpb_bons " +
                      "LEFT OUTER JOIN debitor_status ON debitor_status._ds_bon_id=bons._id " +
                      "LEFT OUTER JOIN kunden ON debitor_status._ds_debitor_id=kunden._id OR rechnungen._r_kunde_id=kunden._id "
                    : "LEFT OUTER JOIN bestellungen_produkte_bons ON bestellungen_produkte._id=bestellungen_produkte_bons._bpb_bestellungen_produkte " +
                      "LEFT OUTER JOIN bons ON bons._id=bestellungen_produkte_bons._bpb_bons " +
                      "LEFT OUTER JOIN debitor_status ON debitor_status._ds_bon_id=bons._id " +
                      "LEFT OUTER JOIN kunden ON debitor_status._ds_debitor_id=kunden._id ";
                addColumnCustomer = "CASE WHEN kunden.k_name IS NULL THEN '' ELSE kunden.k_name END AS customer, ";
              } else {
                addColumnCustomer = "'' AS customer, ";
                addLeftJoin_kunden = "";
              }

              // Price after discount for each row. For paid (1) or unpaid (0) rows it is: the full
              // price when no discount is linked; the full price, negated for a refunded bon or
              // invoice, when the product is excluded from discounts; otherwise price × (100 −
              // discount value) / 100. Any other state gives 0. Example: price 10.00 with discount
              // value 20 gives 8.00 after rounding to 2 places.
              String addColumnDiscount = "case when bestellungen_produkte.bp_bezahlt=1 OR bestellungen_produkte.bp_bezahlt=0 then case when bestellungen_produkte._ba_rabatte=0 then produkte.p_preis when produkte.p_no_discount=1 then (case when (COALESCE(bons.b_refund,0)=1 OR COALESCE(rechnungen.r_refund,0)=1) then -1 else 1 end)*produkte.p_preis else produkte.p_preis * (100.0 - rabatte.ra_wert) / 100 end else 0 end ";
              String addColumnDiscount_product = "case when bestellungen_produkte.bp_bezahlt=1 OR bestellungen_produkte.bp_bezahlt=0 then case when bestellungen_produkte._ba_rabatte=0 then produkt_optionen.po_preis when produkt_optionen.po_no_discount=1 then (case when (COALESCE(bons.b_refund,0)=1 OR COALESCE(rechnungen.r_refund,0)=1) then -1 else 1 end)*produkt_optionen.po_preis else produkt_optionen.po_preis * (100.0 - rabatte.ra_wert) / 100 end else 0 end ";
              if (version >= 200) {
                addColumnDiscount = "case when (bestellungen_produkte.bp_bezahlt=1 OR bestellungen_produkte.bp_bezahlt=0) then case when bestellungen_produkte._ba_rabatte=0 then produkte.p_preis when produkte.p_no_discount=1 then (case when (COALESCE(bons.b_refund,0)=1 OR COALESCE(rechnungen.r_refund,0)=1) then -1 else 1 end)*produkte.p_preis else produkte.p_preis * (100.0 - rabatte.ra_wert) / 100 end else 0 end ";
                addColumnDiscount_product = version >= 213
                    ? "case when (bestellungen_produkte.bp_bezahlt=1 OR bestellungen_produkte.bp_bezahlt=0) then case when bestellungen_produkte._ba_rabatte=0 then produkt_optionen.po_preis when produkt_optionen.po_no_discount=1 then (case when (COALESCE(bons.b_refund,0)=1 OR COALESCE(rechnungen.r_refund,0)=1) then -1 else 1 end)*produkt_optionen.po_preis else produkt_optionen.po_preis * (100.0 - rabatte.ra_wert) / 100 end else 0 end "
                    : "case when (bestellungen_produkte.bp_bezahlt=1 OR bestellungen_produkte.bp_bezahlt=0) then case when bestellungen_produkte._ba_rabatte=0 then produkt_optionen.po_preis when produkt_optionen.po_no_discount=1 then (case when (COALESCE(bons.b_refund,0)=1 OR COALESCE(rechnungen.r_refund,0)=1) then -1 else 1 end)*produkt_optionen.po_preis else produkt_optionen.po_preis * (100.0 - rabatte.ra_wert) / 100 end else 0 end";
              }

              //VoucherCode
              String addColumnVoucherCode = "'' AS voucherCode, ";
              String addLeftJoinGutschein;
              // From version 214 the voucher code comes from gutschein_konto rows linked to the
              // bon or the invoice. Only the product half of the union adds this join; the option
              // half selects an empty voucherCode.
              if (version >= 214) {
                addColumnVoucherCode = "gutschein_konto.gk_extradata  AS voucherCode, ";
                addLeftJoinGutschein = "LEFT OUTER JOIN gutschein_konto ON gutschein_konto._gk_bon_id=bons._id OR gutschein_konto._gk_rechnung_id=rechnungen._id  ";
              } else {
                addLeftJoinGutschein = "";
              }

              String addColumnTax = "produkte.p_steuer";
              String addColumnTax_product = "produkt_optionen.po_steuer";
              // From version 229 a positive bp_steuer_selection switches to the secondary tax
              // rate. For options, the secondary rate is used only when it is not null.
              if (version >= 229) {
                addColumnTax = "CASE WHEN bp_steuer_selection>0 THEN produkte.p_steuer_sec ELSE produkte.p_steuer END";
                addColumnTax_product = "CASE WHEN bp_steuer_selection>0 AND produkt_optionen.po_steuer_sec IS NOT NULL THEN produkt_optionen.po_steuer_sec ELSE produkt_optionen.po_steuer END";
              }

              // These localized labels are spliced into the SQL as string literals, so the result
              // cells hold display text rather than codes.
              CharSequence paid = mService.getResources().getText(R.string.paid_deleted_notpaid);
              CharSequence bezahlt = mService.getResources().getText(R.string.paid_deleted_paid);
              CharSequence storniert = mService.getResources().getText(R.string.paid_deleted_deleted);

              CharSequence monday = mService.getResources().getText(R.string.week_monday);
              CharSequence tuesday = mService.getResources().getText(R.string.week_tuesday);
              CharSequence wednesday = mService.getResources().getText(R.string.week_wednesday);
              CharSequence thursday = mService.getResources().getText(R.string.week_thursday);
              CharSequence friday = mService.getResources().getText(R.string.week_friday);
              CharSequence saturday = mService.getResources().getText(R.string.week_saturday);
              CharSequence sunday = mService.getResources().getText(R.string.week_sunday);
              CharSequence table = mService.getResources().getText(R.string.table) + ": ";
              CharSequence product = mService.getResources().getText(R.string.type_product);
              CharSequence option = mService.getResources().getText(R.string.type_option);

              //UID from the configuration
              Cursor uidCursor = mService.getContentResolver().query(dbUrl, null,
                  "SELECT konfiguration.k_konfigurations_wert FROM konfiguration WHERE konfiguration.k_konfigurations_typ = 'UID'",
                  null, null);
              // The UID configuration value is read once per file; with no row it becomes an empty
              // string. It is written into every data row as the uid column.
              String userQuery;
              if (uidCursor.moveToFirst()) {
                userQuery = uidCursor.getString(0);
              } else {
                userQuery = "";
              }
              uidCursor.close();

              // Products (type 0) and their options (type 1) are combined with UNION ALL, one row
              // per ordered item, ordered by item id so each option follows its product. The outer
              // select yields 40 columns, matching columnTypes. It derives price_clear =
              // price_with_discount / (1 + tax) and tax_price = price_with_discount × tax / (1 +
              // tax). Example: a stored tax of 19 gives tax 0.19, so 11.90 splits into 10.00 and
              // 1.90.
              final String DB_STMT_MULTIFILE = "SELECT case type_nr when 0 then '" + product +
                  "' else '" + option +
                  "' end AS type, sequence_number, order_date, order_time, product, product_group, issue_place, destination, paid_deleted, payment_method, payment_time, payment_date, discount, delete_reason, payment_number, order_done, user, device, product_price, tax,table_swap_count, comment, price_with_discount, price_with_discount / (1 + tax) AS price_clear, case cast (strftime('%w', turn_date) as integer) when 0 then '" +
                  sunday + "' when 1 then '" + monday + "' when 2 then '" + tuesday + "' when 3 then '" +
                  wednesday + "' when 4 then '" + thursday + "' when 5 then '" + friday + "' else '" + saturday +
                  "' end AS week, strftime('%m', turn_date)||'/'||year AS month, substr('00'||calendar_week, -2, 2)||'/'||year AS calendar_week, hour, case when dwell_time = 0 then Null else dwell_time end as dwell_time, turn_time, turn_date, '" +
                  userQuery +
                  "' as uid, price_with_discount * (tax / (1 + tax)) AS tax_price, master_product, id, master_product_nr, customer, voucherCode, '' AS debitor_deletion_price, '' AS debitor_deletion_name " +
                  "FROM (SELECT 0 AS type_nr, bestellungen_produkte.pk_auto_increment AS sequence_number, strftime('%d-%m-%Y', bestellungen.b_zeit) AS order_date, strftime('%H:%M:%S', bestellungen.b_zeit) AS order_time, produkte.p_name AS product, produktgruppen.pg_name AS product_group, erzeugerstandort.e_name AS issue_place, ' " +
                  table +
                  "'|| ziel.z_name AS destination, case when bestellungen_produkte.bp_bezahlt=0 then '" + paid +
                  "' else case when bestellungen_produkte.bp_bezahlt=1 then '" + bezahlt + "' else '" + storniert +
                  "' end end AS paid_deleted, bezahlart.ba_name AS payment_method, strftime('%H:%M:%S', bestellungen_produkte.bp_bezahlt_zeit) AS payment_time, strftime('%d-%m-%Y', bestellungen_produkte.bp_bezahlt_zeit) AS payment_date, case bestellungen_produkte.bp_bezahlt when 1 then rabatte.ra_name when 0 then '" +
                  paid + "' else '" + storniert +
                  "' end AS discount, stornogrund.sg_name AS delete_reason, case when rechnungen.rechnungen_sequence=0 then Null else rechnungen.rechnungen_sequence end AS payment_number, bestellungen_produkte.bp_bearbeitet AS order_done, user.u_name AS user, geraete.g_name AS device, produkte.p_preis AS product_price, " +
                  addColumnTax +
                  " / 100 AS tax, bestellungen_produkte.bp_kommentar AS comment, bestellungen.b_tischwechsel_count AS table_swap_count,ROUND( " +
                  addColumnDiscount +
                  ",2) AS price_with_discount, strftime('%W', bestellungen.b_zeit) + 1 AS calendar_week, cast (strftime('%H', bestellungen.b_zeit) as integer) AS hour, strftime('%Y', bestellungen.b_zeit) AS year, (strftime('%s', bestellungen_produkte.bp_bezahlt_zeit) - strftime('%s', bestellungen.b_zeit)) / 60 as dwell_time, (SELECT strftime('%H:%M', datetime(min(bestellungen.b_zeit))) || ' - ' || strftime('%H:%M', datetime(max(bestellungen.b_zeit))) FROM bestellungen) as turn_time, (SELECT bestellungen.b_zeit FROM bestellungen) as turn_date, '' AS master_product, bestellungen_produkte._id AS id, " +
                  addColumnCustomer + addColumnVoucherCode +
                  "'' AS master_product_nr FROM bestellungen_produkte LEFT OUTER JOIN bestellungen ON (bestellungen_produkte._bp_bestellung = bestellungen._id) LEFT OUTER JOIN rechnungen ON (bestellungen_produkte._r_nummer = rechnungen._id) LEFT OUTER JOIN rabatte ON (bestellungen_produkte._ba_rabatte = rabatte._id) LEFT OUTER JOIN stornogrund stornogrund ON (bestellungen_produkte._ba_stornogrund = stornogrund._id) LEFT OUTER JOIN bezahlart ON (bestellungen_produkte._ba_bezahlart = bezahlart._id) LEFT OUTER JOIN geraete ON (bestellungen._b_geraete_id = geraete._id) " +
                  addLeftJoin_user +
                  "LEFT OUTER JOIN ziel ON (bestellungen._b_ziel_id = ziel._id) LEFT OUTER JOIN produkte ON (bestellungen_produkte._bp_produkt = produkte._id) LEFT OUTER JOIN produktgruppen ON (produkte._p_produktgruppe_id = produktgruppen._id) " +
                  DB_STMT_MULITFILE_ARTICLE_PART4 + addLeftJoin_kunden + addLeftJoinGutschein +
                  "UNION ALL SELECT 1 AS type_nr, bestellungen_produkte_optionen.pk_auto_increment AS sequence_number, strftime('%d-%m-%Y', bestellungen.b_zeit) AS order_date, strftime('%H:%M:%S', bestellungen.b_zeit) AS order_time, produkt_optionen.po_name AS product, produktgruppen.pg_name AS product_group, erzeugerstandort.e_name AS issue_place, ' " +
                  table +
                  "'|| ziel.z_name AS destination, case when bestellungen_produkte.bp_bezahlt=0 then '" + paid +
                  "' else case when bestellungen_produkte.bp_bezahlt=1 then '" + bezahlt + "' else '" + storniert +
                  "' end end AS paid_deleted, bezahlart.ba_name AS payment_method, strftime('%H:%M:%S', bestellungen_produkte.bp_bezahlt_zeit) AS payment_time, strftime('%d-%m-%Y', bestellungen_produkte.bp_bezahlt_zeit) AS payment_date, case bestellungen_produkte.bp_bezahlt when 1 then rabatte.ra_name when 0 then '" +
                  paid + "' else '" + storniert +
                  "' end AS discount, stornogrund.sg_name AS delete_reason, case when rechnungen.rechnungen_sequence=0 then Null else rechnungen.rechnungen_sequence end AS payment_number, bestellungen_produkte_optionen.bpo_bearbeitet AS order_done, user.u_name AS user, geraete.g_name AS device, produkt_optionen.po_preis AS product_price, " +
                  addColumnTax_product +
                  " / 100 AS tax, '' AS comment, bestellungen.b_tischwechsel_count AS table_swap_count, ROUND(" +
                  addColumnDiscount_product +
                  ",2) AS price_with_discount, strftime('%W', bestellungen.b_zeit) + 1 AS calendar_week, cast (strftime('%H', bestellungen.b_zeit) as integer) AS hour, strftime('%Y', bestellungen.b_zeit) AS year, (strftime('%s', bestellungen_produkte.bp_bezahlt_zeit) - strftime('%s', bestellungen.b_zeit)) / 60 as dwell_time, (SELECT strftime('%H:%M', datetime(min(bestellungen.b_zeit))) || ' - ' || strftime('%H:%M', datetime(max(bestellungen.b_zeit))) FROM bestellungen) as turn_time, (SELECT bestellungen.b_zeit FROM bestellungen) as turn_date, produkte.p_name AS master_product, bestellungen_produkte._id AS id, " +
                  addColumnCustomer +
                  "'' AS voucherCode, bestellungen_produkte.pk_auto_increment AS master_product_nr FROM bestellungen_produkte LEFT OUTER JOIN bestellungen ON (bestellungen_produkte._bp_bestellung = bestellungen._id) LEFT OUTER JOIN rechnungen ON (bestellungen_produkte._r_nummer = rechnungen._id) LEFT OUTER JOIN rabatte ON (bestellungen_produkte._ba_rabatte = rabatte._id) LEFT OUTER JOIN stornogrund stornogrund ON (bestellungen_produkte._ba_stornogrund = stornogrund._id) LEFT OUTER JOIN bezahlart ON (bestellungen_produkte._ba_bezahlart = bezahlart._id) LEFT OUTER JOIN geraete ON (bestellungen._b_geraete_id = geraete._id) " +
                  addLeftJoin_user +
                  "LEFT OUTER JOIN ziel ON (bestellungen._b_ziel_id = ziel._id) LEFT OUTER JOIN produkte ON (bestellungen_produkte._bp_produkt = produkte._id) LEFT OUTER JOIN produktgruppen ON (produkte._p_produktgruppe_id = produktgruppen._id) JOIN bestellungen_produkte_optionen ON (bestellungen_produkte._ba_bestellungen_produkte_produkte_optionen=bestellungen_produkte_optionen._bpo_bestellungen_produkte_produkte_optionen) JOIN produkt_optionen ON (produkt_optionen._id=bestellungen_produkte_optionen._bpo_produkte_optionen) " +
                  DB_STMT_MULITFILE_OPTION_PART4 + addLeftJoin_kunden +
                  ")ORDER BY id, type_nr ASC, sequence_number";

              // The whole statement is passed as the selection argument with a null projection.
              // The cursor stays open until its rows are written after the try block.
              dataCursor = mService.getContentResolver().query(dbUrl, null, DB_STMT_MULTIFILE, null, null);

              //******************debitor****************
              if (version >= 189) {
                // Debitor rows exist only from version 189. The device is joined from 201, and the
                // debitor name on the booking from 203.
                String columnDebitorDevice = "'' AS device, ";
                String leftJoinDebitorDevice;
                if (version >= 201) {
                  columnDebitorDevice = "geraete.g_name AS device, ";
                  leftJoinDebitorDevice = "LEFT OUTER JOIN geraete ON (_dk_geraete_id = geraete._id) ";
                } else {
                  leftJoinDebitorDevice = "";
                }
                String columnDebitorDeletionName = "'' AS debitor_deletion_name, ";
                if (version >= 203) {
                  columnDebitorDeletionName = "debitor_konto.dk_debitor_name AS debitor_deletion_name, ";
                }
                CharSequence debitor = mService.getResources().getText(R.string.type_debitor);
                // Each debitor account booking becomes a paid row with zero prices, carrying the
                // same week, month and calendar-week columns as the order rows. strftime %w 0 maps
                // to Sunday. %W + 1 is padded to two digits, so week 5 shows as 05/ followed by
                // the year. turn_time spans the earliest to the latest booking.
                final String DB_STMT_MULITFILE_DEBITOR =  "SELECT '" + debitor +
                    "' AS type, '' AS product, '' AS product_group, '" + bezahlt +
                    "' AS paid_deleted, payment_method, payment_date AS order_date, payment_time AS order_time, payment_time, payment_date, discount, 1 AS order_done, user, device, 0 AS product_price, '' AS tax,0 AS price_with_discount, 0 AS price_clear, case cast (strftime('%w', turn_date) as integer) when 0 then '" +
                    sunday + "' when 1 then '" + monday + "' when 2 then '" + tuesday +
                    "' when 3 then '" + wednesday + "' when 4 then '" + thursday + "' when 5 then '" +
                    friday + "' else '" + saturday +
                    "' end AS week, strftime('%m', turn_date)||'/'||year AS month, substr('00'||calendar_week, -2, 2)||'/'||year AS calendar_week, hour, turn_time, turn_date, '" +
                    userQuery +
                    "' as uid, debitor_deletion_price, debitor_deletion_name, '' AS tax_price FROM (SELECT bezahlart.ba_name AS payment_method, strftime('%H:%M:%S', debitor_konto.odoo_create_date) AS payment_time, strftime('%d-%m-%Y', debitor_konto.odoo_create_date) AS payment_date, rabatte.ra_name AS discount, user.u_name AS user, " +
                    columnDebitorDevice + "dk_sum AS debitor_deletion_price, " + columnDebitorDeletionName +
                    "strftime('%W', debitor_konto.odoo_create_date) + 1 AS calendar_week, cast (strftime('%H', debitor_konto.odoo_create_date) as integer) AS hour, strftime('%Y', debitor_konto.odoo_create_date) AS year, (SELECT strftime('%H:%M', datetime(min(debitor_konto.odoo_create_date))) || ' - ' || strftime('%H:%M', datetime(max(debitor_konto.odoo_create_date))) FROM debitor_konto) AS turn_time, (SELECT debitor_konto.odoo_create_date FROM debitor_konto) AS turn_date FROM debitor_konto LEFT OUTER JOIN rabatte ON (debitor_konto._dk_rabatte_id = rabatte._id) LEFT OUTER JOIN bezahlart ON (debitor_konto._dk_bezahlart_id = bezahlart._id) " +
                    leftJoinDebitorDevice + "LEFT OUTER JOIN user ON (debitor_konto._dk_user_id = user._id) )";
                debCursor = mService.getContentResolver().query(dbUrl, null, DB_STMT_MULITFILE_DEBITOR, null, null);
              }

              //***************************** local tax ****************************************

              if ((version >= 212) && (localTaxValue != null) && (localTaxName != null) && (localTaxName.length() > 0)) {
                // The local-tax row is added only from version 212, and only when the start extras
                // gave both a rate and a non-empty name. String.valueOf of the Float is spliced
                // into the SQL and the label, so a rate of 5 appears as 5.0 and the product reads
                // as the name followed by (5.0%).
                String localTaxCorrectedPrice = String.valueOf(localTaxValue);
                CharSequence localTax = mService.getResources().getText(R.string.type_localtax);
                //quotes escaped for the SQL literal
                String localTaxNameSql = localTaxName.replace("'", "''");
                // The inner UNION ALL sums, per order, the list price and the discounted price of
                // paid items (bp_bezahlt 1) flagged for local tax, for products and options
                // separately. The outer query groups by order and multiplies by rate / 100, giving
                // one row per order. Example: a discounted sum of 40.00 at rate 5.0 gives 2.0 in
                // price_with_discount and price_clear.
                String dbMultiQuery = "SELECT '" + localTax +
                    "' AS type, SUM(query.summe) *" + localTaxCorrectedPrice +
                    "/100 AS product_price, SUM(query.summe_korrigiert) *" + localTaxCorrectedPrice +
                    "/100 AS price_with_discount, SUM(query.summe_korrigiert) *" + localTaxCorrectedPrice +
                    "/100 AS price_clear, '" + userQuery +
                    "' as uid, strftime('%d-%m-%Y', b_zeit) AS order_date, strftime('%H:%M:%S', b_zeit) AS order_time, '" +
                    localTaxNameSql + "(" + localTaxCorrectedPrice + "%)' AS product, '" + localTaxNameSql +
                    "' AS product_group, '" + bezahlt +
                    "' AS paid_deleted, payment_method, 1 AS order_done, '' AS tax, strftime('%H:%M:%S', payment_time) AS payment_time, strftime('%d-%m-%Y', payment_time) AS payment_date, user, device, discount, calendar_week, hour, strftime('%m', turn_date)||'/'||year AS month, substr('00'||calendar_week, -2, 2)||'/'||year AS calendar_week, turn_time, turn_date, payment_number, destination, delete_reason, issue_place, case cast (strftime('%w', turn_date) as integer) when 0 then '" +
                    sunday + "' when 1 then '" + monday + "' when 2 then '" + tuesday +
                    "' when 3 then '" + wednesday + "' when 4 then '" + thursday + "' when 5 then '" +
                    friday + "' else '" + saturday +
                    "' end AS week FROM ( SELECT SUM(ROUND(CASE WHEN produkte.p_no_discount=1 THEN (CASE WHEN COALESCE(rechnungen.r_refund,0)=1 THEN -1 ELSE 1 END)*produkte.p_preis ELSE produkte.p_preis*(100.0-rabatte.ra_wert)/100.0 END,2)) AS summe_korrigiert, SUM(produkte.p_preis) AS summe, bestellungen.b_zeit AS b_zeit, bestellungen._id AS b_id, bezahlart.ba_name AS payment_method, bestellungen_produkte.bp_bezahlt_zeit AS payment_time, u_name AS user, geraete.g_name AS device, rabatte.ra_name AS discount, strftime('%W', bestellungen.b_zeit) + 1 AS calendar_week, cast (strftime('%H', bestellungen.b_zeit) as integer) AS hour, strftime('%Y', bestellungen.b_zeit) AS year, (SELECT strftime('%H:%M', datetime(min(bestellungen.b_zeit))) || ' - ' || strftime('%H:%M', datetime(max(bestellungen.b_zeit))) FROM bestellungen) as turn_time, (SELECT bestellungen.b_zeit FROM bestellungen) as turn_date, case when rechnungen.rechnungen_sequence=0 then Null else rechnungen.rechnungen_sequence end AS payment_number, ' " +
                    table +
                    "'|| ziel.z_name AS destination, stornogrund.sg_name AS delete_reason, erzeugerstandort.e_name AS issue_place FROM bestellungen_produkte LEFT OUTER JOIN bestellungen ON (bestellungen_produkte._bp_bestellung = bestellungen._id) JOIN produkte ON bestellungen_produkte._bp_produkt=produkte._id JOIN rabatte ON bestellungen_produkte._ba_rabatte=rabatte._id LEFT OUTER JOIN bezahlart ON (bestellungen_produkte._ba_bezahlart = bezahlart._id) LEFT OUTER JOIN user ON (bestellungen_produkte._bp_bezahlt_user_id = user._id) LEFT OUTER JOIN geraete ON (bestellungen._b_geraete_id = geraete._id) LEFT OUTER JOIN rechnungen ON (bestellungen_produkte._r_nummer = rechnungen._id) LEFT OUTER JOIN ziel ON (bestellungen._b_ziel_id = ziel._id) LEFT OUTER JOIN stornogrund stornogrund ON (bestellungen_produkte._ba_stornogrund = stornogrund._id) JOIN ziel_gruppen ON ziel_gruppen._id=ziel._z_ziel_gruppe LEFT JOIN erzeugerstandort ON ((produkte.p_erzeugerstandort_zg_based=0 OR ziel_gruppen._zg_erzeugerstandort_id = 0 OR ziel_gruppen._zg_erzeugerstandort_id IS NULL) AND produkte._p_erzeugerstandort_id=erzeugerstandort._id) OR (produkte.p_erzeugerstandort_zg_based<>0 AND ziel_gruppen._zg_erzeugerstandort_id=erzeugerstandort._id) WHERE bestellungen_produkte.bp_bezahlt=1 AND produkte.p_local_tax=1 GROUP BY _bp_bestellung " +
                    "UNION ALL SELECT SUM(ROUND(CASE WHEN produkt_optionen.po_no_discount=1 THEN (CASE WHEN COALESCE(rechnungen.r_refund,0)=1 THEN -1 ELSE 1 END)*produkt_optionen.po_preis ELSE produkt_optionen.po_preis*(100.0-rabatte.ra_wert)/100.0 END,2)) AS summe_korrigiert, SUM(produkt_optionen.po_preis) AS summe, bestellungen.b_zeit AS b_zeit, bestellungen._id AS b_id, bezahlart.ba_name AS payment_method, bestellungen_produkte.bp_bezahlt_zeit AS payment_time, u_name AS user, geraete.g_name AS device, rabatte.ra_name AS discount, strftime('%W', bestellungen.b_zeit) + 1 AS calendar_week, cast (strftime('%H', bestellungen.b_zeit) as integer) AS hour, strftime('%Y', bestellungen.b_zeit) AS year, (SELECT strftime('%H:%M', datetime(min(bestellungen.b_zeit))) || ' - ' || strftime('%H:%M', datetime(max(bestellungen.b_zeit))) FROM bestellungen) as turn_time, (SELECT bestellungen.b_zeit FROM bestellungen) as turn_date, case when rechnungen.rechnungen_sequence=0 then Null else rechnungen.rechnungen_sequence end AS payment_number, ' " +
                    table +
                    "'|| ziel.z_name AS destination, stornogrund.sg_name AS delete_reason, erzeugerstandort.e_name AS issue_place FROM bestellungen_produkte LEFT OUTER JOIN bestellungen ON (bestellungen_produkte._bp_bestellung = bestellungen._id) JOIN rabatte ON bestellungen_produkte._ba_rabatte=rabatte._id LEFT JOIN bestellungen_produkte_optionen ON bestellungen_produkte._ba_bestellungen_produkte_produkte_optionen=bestellungen_produkte_optionen._bpo_bestellungen_produkte_produkte_optionen LEFT JOIN produkt_optionen ON produkt_optionen._id=bestellungen_produkte_optionen._bpo_produkte_optionen LEFT OUTER JOIN bezahlart ON (bestellungen_produkte._ba_bezahlart = bezahlart._id) LEFT OUTER JOIN user ON (bestellungen_produkte._bp_bezahlt_user_id = user._id) LEFT OUTER JOIN geraete ON (bestellungen._b_geraete_id = geraete._id) LEFT OUTER JOIN rechnungen ON (bestellungen_produkte._r_nummer = rechnungen._id) LEFT OUTER JOIN ziel ON (bestellungen._b_ziel_id = ziel._id) LEFT OUTER JOIN stornogrund stornogrund ON (bestellungen_produkte._ba_stornogrund = stornogrund._id) JOIN ziel_gruppen ON ziel_gruppen._id=ziel._z_ziel_gruppe LEFT JOIN erzeugerstandort ON ((produkt_optionen.po_erzeugerstandort_zg_based=0 OR ziel_gruppen._zg_erzeugerstandort_id = 0 OR ziel_gruppen._zg_erzeugerstandort_id IS NULL) AND produkt_optionen._po_erzeugerstandort_id=erzeugerstandort._id) OR (produkt_optionen.po_erzeugerstandort_zg_based<>0 AND ziel_gruppen._zg_erzeugerstandort_id=erzeugerstandort._id) WHERE bestellungen_produkte.bp_bezahlt=1 AND produkt_optionen.po_local_tax=1 GROUP BY _bp_bestellung ) AS query GROUP BY query.b_id ";

                localTaxInfoCursor = mService.getContentResolver().query(dbUrl, null, dbMultiQuery, null, null);
              }

              //**************** Customer Table *************************************************

              if (version >= 176) {
                //create new customer table
                customerTable = new HashMap<Long, Object[]>();

                // tax_nr (from version 189) and tel_2, tel_3 (from 208) are inserted before
                // card_nr, so the query returns 7, 8 or 10 columns depending on the version.
                String columnTax_nr = "";
                if (version >= 189) {
                  columnTax_nr = "CASE WHEN k_steuer_nr IS NULL THEN '' ELSE k_steuer_nr END AS tax_nr," ;
                }

                String columnTel_2 = "";
                String columnTel_3 = "";
                if (version >= 208) {
                  columnTel_2 = "CASE WHEN k_tel_2 IS NULL THEN '' ELSE k_tel_2 END AS tel_2,";
                  columnTel_3 = "CASE WHEN k_tel_3 IS NULL THEN '' ELSE k_tel_3 END AS tel_3,";
                }

                // Null customer fields become empty strings in the SQL, so every column after the
                // id can be read as a string.
                String DB_STMT_MULITFILE_CUSTOMER_TABLE =
                  "SELECT pk_auto_increment,"+
                          "CASE WHEN k_name IS NULL THEN '' ELSE k_name END AS name,"+
                          "CASE WHEN k_adresse IS NULL THEN '' ELSE k_adresse END AS address,"+
                          "CASE WHEN k_tel IS NULL THEN '' ELSE k_tel END AS tel,"+
                          "CASE WHEN k_mail IS NULL THEN '' ELSE k_mail END AS mail,"+
                          "CASE WHEN k_info IS NULL THEN '' ELSE k_info END AS info,"+
                           columnTax_nr+columnTel_2+columnTel_3+
                          "CASE WHEN k_kartennummer IS NULL THEN '' ELSE k_kartennummer END AS card_nr "+
                          "FROM kunden";

                Cursor customerCursor = mService.getContentResolver().query(dbUrl, null, DB_STMT_MULITFILE_CUSTOMER_TABLE, null, null);

                // Each customer row is copied into an array sized to the cursor's columns, with
                // the id as a Long in slot 0 and the other columns as strings. A duplicate id
                // replaces the earlier entry in the map.
                if (customerCursor.moveToFirst()) {
                  do {
                    Object[] values = new Object[customerCursor.getColumnCount()];
                    values[0] = customerCursor.getLong(0);//id

                    for (int j=1; j < customerCursor.getColumnCount(); j++) {
                      values[j] = customerCursor.getString(j);//columns
                    }
                    customerTable.put(customerCursor.getLong(0), values);//id
                  } while (customerCursor.moveToNext());
                }
                customerCursor.close();
              }
            } catch (Exception e) {
              DeviceHelper.logException(e);
              return 0;
            }

            DeviceHelper.logFormatted(TAG, "load data done, DB: " + dbFileName);
            DeviceHelper.logFormatted(TAG, "write cells...");

            // Order rows are written first, then debitor rows, then local-tax rows, each starting
            // where the previous write ended. A -1 from any write ends the export with 0.
            int newDataRowOffset = methodWriteCellsData(dataCursor, mDataRowOffset, columnTypes_);

            if (newDataRowOffset == -1) {
              return 0;
            }
            mDataRowOffset = newDataRowOffset;
            DeviceHelper.logFormatted(TAG, "write done: " + ret + " offset: " + mDataRowOffset);
            if (debCursor != null) {
              DeviceHelper.logFormatted(TAG, "Debitor write cells...");
              newDataRowOffset = methodWriteCellsData(debCursor, mDataRowOffset, columnTypesDeb);
              if (newDataRowOffset == -1) {
                return 0;
              }
              mDataRowOffset = newDataRowOffset;
              DeviceHelper.logFormatted(TAG, "Debitor write done: " + ret + " offset: " + mDataRowOffset);
              debCursor.close();
            }
            if (localTaxInfoCursor != null) {
              DeviceHelper.logFormatted(TAG, "Local Tax write cells...");
              newDataRowOffset = methodWriteCellsData(localTaxInfoCursor, mDataRowOffset, columnTypesLocalTax);
              if (newDataRowOffset == -1) {
                return 0;
              }
              mDataRowOffset = newDataRowOffset;
              DeviceHelper.logFormatted(TAG, "Local Tax write done: " + ret + " offset: " + mDataRowOffset);
              localTaxInfoCursor.close();
            }
            if (dataCursor != null) {
              dataCursor.close();
            }

            // Reached only after every write for this file succeeded. An earlier return of 0
            // leaves this database URI without the provider delete call.
            mService.getContentResolver().delete(dbUrl, null, null);

          } else {
            //JSON
            if (from1_DB_BONS_CLEANUP) {
              Cursor dataCursor = null;

              // JSON path: from version 216, the hash blobs of interim states, invoices and bons
              // are read in time order. Each non-null blob is deserialized to RKSVDepData and its
              // signed compact representation is collected. Older databases contribute nothing,
              // but the provider delete below still runs.
              if (version >= 216) {
                //load content of belege
                String SQL_SELECT_ALL= "SELECT * FROM (SELECT zs_zeit AS time, zs_hash AS hash FROM zwischenstand " +
                    "UNION ALL SELECT r_fp_datetime AS time, r_hash AS hash FROM rechnungen " +
                    "UNION ALL SELECT b_fp_datetime AS time, b_hash AS hash FROM bons) ORDER BY time";

                dataCursor = mService.getContentResolver().query(dbUrl, null, SQL_SELECT_ALL, null, null);

                // An empty result or a missing writer skips the write; the cursor is still closed.
                if ((dataCursor.moveToFirst() == true) && (jsonWriter != null)) {

                  int dbItems = dataCursor.getCount();
                  ArrayList<String> belegListe = new ArrayList<String>();

                  do {
                    byte[] bloValue = dataCursor.getBlob(1);
                    if (bloValue != null) {
                      RKSVDepData depData = (RKSVDepData) Support.deserializearray(bloValue);
                      belegListe.add(depData.mSignedJWSCompactRep);
                    }
                  } while (dataCursor.moveToNext());

                  String[] stockArr = new String[belegListe.size()];
                  stockArr = belegListe.toArray(stockArr);
                  // The writer reports how many entries it wrote, and that count is added to
                  // mDataRowOffset. With 3 entries and then 4 from two files, the offset goes 1,
                  // 4, 8, and JSONWriterEnd later receives 7.
                  int newWrittendataRowOffset = JSONUtils.JSONWriterWrite(jsonWriter, stockArr);
                  DeviceHelper.logFormatted(TAG, "Customer write JSON belege, count: " + newWrittendataRowOffset);
                  mDataRowOffset += newWrittendataRowOffset;
                }
                dataCursor.close();
              }
              // Runs for every accepted file in this branch, whether or not entries were written.
              mService.getContentResolver().delete(dbUrl, null, null);

            } else {
              // DSFinVKBase gets the resolver, the output directory, the database name and its
              // location flag, the target name, the file's date and the extra info bundle.
              // generateAll runs for each file before the provider delete.
              DSFinVKBase mDSFinVKBase = new DSFinVKBase(mService.getContentResolver(), VariantHelper.getExternalPath(mService.getApplicationContext()) + File.separator + mExportDirectory,
                  dbFileName, dbExtInt, extfileName, dateFile, extraInfo);
              mDSFinVKBase.generateAll();

              CharSequence parameterString = DateFormat.getDateInstance(DateFormat.SHORT).format(dateFile);

              publishProgressInt(PROGRESS_MAX_ONE_FILE, mService.getResources().getText(R.string.notification_text_export) + ": " + parameterString);

              mService.getContentResolver().delete(dbUrl, null, null);
            }
          }
        }
      }

      if (kassafiscal) {

        // Customer rows are written once, after all database files, starting at
        // mCustomerRowOffset. An empty or absent map writes nothing.
        if ((customerTable != null) && (customerTable.size() > 0)) {

          DeviceHelper.logFormatted(TAG, "Customer write cells...");

          int newRowOffset = methodWriteCellsCustomer(customerTable, mCustomerRowOffset, columnTypesCustomer, columnNamesCustomer);

          if (newRowOffset == -1) {
            return 0;
          } else {
            mCustomerRowOffset = newRowOffset;
            DeviceHelper.logFormatted(TAG, "Customer write done: " + ret + " offset: " + mCustomerRowOffset);
          }
        }

        DeviceHelper.logFormatted(TAG, "save...");

        // The save weight is published before saveExcel runs, and a false save ends the export
        // with 0.
        publishProgressInt(PROGRESS_MAX_SAVE, mService.getResources().getText(R.string.notification_text_save));

        ret = methodSaveExcel();

        DeviceHelper.logFormatted(TAG, "save done: " + ret);
        if (!ret) {
          return 0;
        }
      } else if (from1_DB_BONS_CLEANUP) {
        // Passes the entry count: mDataRowOffset started at 1, so subtracting one gives the total
        // written by JSONWriterWrite.
        if (jsonWriter != null) {
          JSONUtils.JSONWriterEnd(jsonWriter, mDataRowOffset - 1);
          DeviceHelper.logFormatted(TAG, "Customer write JSON end, count: " + mDataRowOffset);
        }
      } else {
        // Packs everything DSFinVKBase generated into the target once all files are done.
        publishProgressInt(PROGRESS_MAX_SAVE, mService.getResources().getText(R.string.notification_text_zip));
        DSFinVKBase mDSFinVKBase = new DSFinVKBase(VariantHelper.getExternalPath(mService.getApplicationContext()) + File.separator + mExportDirectory, extfileName);
        mDSFinVKBase.packAll(mService);
      }

      // The send weight is published in a single call, worth 2 per listed file.
      publishProgressInt(dbFileNameList.length * PROGRESS_MAX_ONE_SEND, mService.getResources().getText(R.string.notification_text_send));

      // Direct SMTP sending needs both a sender and recipients. Addresses are trimmed and joined
      // with commas, and the trailing comma is dropped, so ["a ", " b"] becomes a,b.
      if ((mailAddrFrom != null) && (mailAddrTo != null)) {

        String sendMailTo = "";
        for (String adr : mailAddrTo) {
          sendMailTo = sendMailTo + adr.trim() + ",";
        }
        sendMailTo = sendMailTo.substring(0, sendMailTo.length() - 1);

        // The export path is appended to the mail text, which both the SMTP route and the mail app
        // route use.
        mailText += mService.getResources().getText(R.string.export_fileinfo) + " " + exportFilePath;

        ret = sendMail(sendMailTo, mailSubject, mailText, mailHost, mailAddrFrom, mailUserName, mailPwdFrom, exportFilePath, smtpPort, startTTLSEnable);
        DeviceHelper.logFormatted(TAG, "direct send Mail done: " + ret +
            " MailTo: " + sendMailTo +
            " mailHost: " + mailHost +
            " mailAddrFrom: " + mailAddrFrom +
            " mailUserName: " + mailUserName +
            " port: " + smtpPort +
            " starttls_enable: " + startTTLSEnable +
            " Subject: " + mailSubject +
            " Text: " + mailText +
            " Attachment: " + exportFilePath
        );
      }

      // A mail app is tried when SMTP failed or when no sender or recipients were given.
      // Recipients are joined with semicolons for the mailto URI. The file is attached as a file
      // URI after being made readable by all users.
      if ((!ret) ||
          (mailAddrFrom == null) || (mailAddrTo == null)) {
        //try send mail manually
        Intent email = new Intent(Intent.ACTION_SENDTO);
        email.setType("text/plain");

        String sendMailTo = "";
        if (mailAddrTo != null) {
          for (String adr : mailAddrTo) {
            sendMailTo = sendMailTo + adr.trim() + ";";
          }
          sendMailTo = sendMailTo.substring(0, sendMailTo.length() - 1);
        }

        email.setData(Uri.parse("mailto:" + sendMailTo));
        email.putExtra(Intent.EXTRA_SUBJECT, mailSubject);
        email.putExtra(Intent.EXTRA_TEXT, mailText);
        email.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        File fileIn = new File(exportFilePath);
        fileIn.setReadable(true, false);
        Uri mFileUri=Uri.fromFile(fileIn);
        email.putExtra(Intent.EXTRA_STREAM, mFileUri);
        email.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // A failed startActivity is only logged. The method still returns 2, so onPostExecute
        // keeps the file either way.
        try {
          mService.startActivity(email);
          DeviceHelper.logFormatted(TAG, "Intent send Mail, MailTo: " + sendMailTo +
              " Subject: " + mailSubject +
              " Text: " + mailText +
            " Attachment: " + exportFilePath
          );
        } catch (Exception e) {
          DeviceHelper.logFormatted(TAG, "Intent send Mail fail");
        }

        //mail handed over to a mail app
        return 2;
      }

      return 1;
    }

    /**
     * 1 means the file was sent by SMTP, so it is deleted. Any other nonzero value means a mail
     * app has it, so it is kept. 0 shows an auto-cancel error notification under its own id and
     * deletes the file. In every case terminateExport runs 5 seconds later, stopping the service
     * and killing the process.
     */
    @Override
    public void onPostExecute(Integer result) {

      boolean removeFile = false;

      mService.mNM.cancel(NOTIFICATION_ID);

      if (result == 1) {
        AppLog.logInfo(TAG, "Export finished successfull");

        ToastHelper.makeText(mService.getApplicationContext(), mService.getResources().getString(R.string.toast_successfull), Toast.LENGTH_LONG).show();

        removeFile = true;
      } else if (result != 0) {
        AppLog.logInfo(TAG, "Export finished successfull(Mail send via Intent)");

        ToastHelper.makeText(mService.getApplicationContext(), mService.getResources().getString(R.string.toast_successfull), Toast.LENGTH_LONG).show();
      } else {
        CharSequence notificationTitle = mService.getResources().getText(R.string.notification_title);
        CharSequence notificationText = mService.getResources().getText(R.string.notification_text_error);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
          // Create the NotificationChannel
          NotificationManager mNotificationManager = mService.getSystemService(NotificationManager.class);

          if (mNotificationManager.getNotificationChannel(NOTIFICATION_CHANNEL_ID) == null) {
            NotificationChannel mChannel =
                new NotificationChannel(NOTIFICATION_CHANNEL_ID, (String) notificationTitle, NotificationManager.IMPORTANCE_LOW);

            mChannel.setDescription((String) notificationText);
            mChannel.setSound(null, null);
            mNotificationManager.createNotificationChannel(mChannel);
          }
        }

        //notification erzeugen
        NotificationCompat.Builder b = new NotificationCompat.Builder(mService, NOTIFICATION_CHANNEL_ID);
        b.setContentTitle(notificationTitle)
            .setTicker(mService.getResources().getText(R.string.notification_title))
            .setContentText(notificationText)
            .setSmallIcon(R.drawable.ic_stat_content_import_export)
            .setWhen(System.currentTimeMillis())
            .setAutoCancel(true);

        Notification n = b.build();
        mService.mNM.notify(NOTIFICATION_ERROR_ID, n);

        AppLog.logInfo(TAG, "Export finished NOT successfull!");

        ToastHelper.makeText(mService.getApplicationContext(), mService.getResources().getString(R.string.toast_error), Toast.LENGTH_LONG).show();

        removeFile = true;
      }

      final boolean finalRemoveFile = removeFile;

      // The Handler binds to the looper of the thread that calls this method. The toasts shown
      // above get 5 seconds before the process ends.
      Handler handler = new Handler();
      handler.postDelayed(new Runnable() {
          @Override
          public void run() {
            mService.terminateExport(finalRemoveFile);
          }
      }, 5000);//5 Sec
    }

    /**
     * Adds the increment to mProgress and redraws the ongoing notification with a determinate bar
     * against mMaxProgress. A 0 increment, as used for pause, changes only the text.
     */
    @Override
    public void onProgress(ProgressInfo msg) {

      mProgress = Integer.valueOf(mProgress.intValue() + msg.mProgress);
      mNotifyBuilder.setProgress(mMaxProgress, mProgress, false);
      mNotifyBuilder.setContentText(msg.mMsg);

      Notification n = mNotifyBuilder.build();
      n.flags = Notification.FLAG_NO_CLEAR | Notification.FLAG_ONGOING_EVENT;

      mService.mNM.notify(NOTIFICATION_ID, n);

      AppLog.logInfo(TAG, "updateProgress: " + mProgress + "/" + mMaxProgress + " Msg: " + msg.mMsg);
    }

    /**
     * Treated as a failed export: onPostExecute(0) shows the error notification, deletes the file
     * and schedules termination.
     */
    @Override
    public void onBackgroundError(Exception e) {
      AppLog.logInfo(TAG, "onBackgroundError", e);
      onPostExecute(0);
    }

    /**
     * Called from doInBackground only. While mPause is set, it publishes the pause text once and
     * sleeps in 100 ms steps until resume or process termination, then publishes the real step. An
     * interrupt is logged and the wait continues.
     */
    private void publishProgressInt(int progress, CharSequence msg) {

      if (mService.mPause.get()) {
        publishProgress(new ProgressInfo(0, mService.getResources().getText(R.string.notification_text_pause)));

        while (mService.mPause.get()) {
          AppLog.logInfo(TAG, "updateProgress, Paused");
          try { Thread.sleep(100); } catch (InterruptedException e) { AppLog.logError(null, e); }
        }
      }
      publishProgress(new ProgressInfo(progress, msg));
    }

    /**
     * Builds a session and a message and sends them synchronously. Address, messaging and encoding
     * errors return false, which makes doInBackground fall back to the mail app.
     */
    private boolean sendMail(String sendMailTo, String mSubject, String mText, String mailHost, String mailadresseFrom,
                              String userName, String passwordFrom, final String extfile, Integer smtpPort, Boolean startTTLSEnable) {
      boolean ret = false;
      Session session = null;

      session = createSessionObject(mailHost, userName, passwordFrom, smtpPort, startTTLSEnable);
      try {
        Message message = createMessage(sendMailTo, mSubject, mText, session, mailadresseFrom, extfile);

        Transport.send(message);

        ret = true;

      } catch (AddressException e) {
        AppLog.logError(null, e);
      } catch (MessagingException e) {
        AppLog.logError(null, e);
      } catch (UnsupportedEncodingException e) {
        AppLog.logError(null, e);
      }
      return ret;
    }

    /**
     * Registers the Harmony JSSE classes as a security provider.
     */
    public final class JSSEProvider extends Provider {
      public JSSEProvider() {
        super("HarmonyJSSE", 1.0, "Harmony JSSE Provider");
        // Maps the TLS SSLContext, its TLSv1 alias, and the X509 key and trust manager factories
        // to Harmony implementation class names.
        AccessController.doPrivileged(new PrivilegedAction<Void>() {
          @Override
          public Void run() {
            put("SSLContext.TLS",
                "org.apache.harmony.xnet.provider.jsse.SSLContextImpl");
            put("Alg.Alias.SSLContext.TLSv1", "TLS");
            put("KeyManagerFactory.X509",
                "org.apache.harmony.xnet.provider.jsse.KeyManagerFactoryImpl");
            put("TrustManagerFactory.X509",
                "org.apache.harmony.xnet.provider.jsse.TrustManagerFactoryImpl");
            return null;
          }
        });
      }

      private static final long serialVersionUID = 1434317987L;
    }

    /**
     * Without a port, or with a port of 0 or less, SMTPS on 465 is used. Unless STARTTLS is set for
     * a port other than 465, the socket factory makes the connection TLS from the start, with no
     * plain fallback.
     */
    private Session createSessionObject(
        final String mailhost, final String username, final String password,
        Integer smtpPort, Boolean startttlsEnable) {

      // Security.addProvider returns -1 without adding when a provider of the same name is already
      // installed, so repeated sends register it only once.
      Security.addProvider(new JSSEProvider());

        Properties properties = new Properties();
        properties.setProperty("mail.transport.protocol", "smtp");
        properties.put("mail.smtp.auth", "true");

        // Only a non-null flag is passed on. When the start intent had extras, onStartCommand
        // never leaves it null, so the property is set to true or false.
        if (startttlsEnable != null) {
          properties.put("mail.smtp.starttls.enable", startttlsEnable.toString());
        }

      properties.setProperty("mail.smtp.host", mailhost);

      // Example: port 587 with STARTTLS true skips the SSL socket factory below, so the connection
      // starts plain and is upgraded. Port 25 with STARTTLS false still gets the SSL factory.
      if ((smtpPort == null) || (smtpPort.intValue() <= 0)) {
        properties.put("mail.smtp.port", "465");
        properties.put("mail.smtp.socketFactory.port", "465");
      } else {
        properties.put("mail.smtp.port", smtpPort.toString());
        properties.put("mail.smtp.socketFactory.port", smtpPort.toString());
      }

        if (!Boolean.TRUE.equals(startttlsEnable) || (smtpPort == null) || (smtpPort.intValue() <= 0) || (smtpPort.intValue() == 465)) {
          properties.put("mail.smtp.socketFactory.class", "javax.net.ssl.SSLSocketFactory");
          properties.put("mail.smtp.socketFactory.fallback", "false");
        }

        // mail.smtp.quitwait false lets the transport close without waiting for the server's reply
        // to QUIT.
        properties.setProperty("mail.smtp.quitwait", "false");

        // A null password is sent as an empty string, so PasswordAuthentication always gets a
        // non-null value. mail.smtp.auth true makes the transport use this authenticator.
        Authenticator authenticator = new Authenticator() {
            @Override
            public PasswordAuthentication getPasswordAuthentication() {
                if (password == null) {
                  return new PasswordAuthentication(username, "");
                } else {
                  return new PasswordAuthentication(username, password);
              }
            }
        };

      return Session.getInstance(properties, authenticator);
    }

    /**
     * Builds a multipart message with the text body first, then the attachment when a path is
     * given. The sender gets an empty personal name.
     */
    private Message createMessage(String email, String subject,
        String messageBody, Session session, String fromEmail,
        String attachment) throws UnsupportedEncodingException, MessagingException {
      MimeMessage message = new MimeMessage(session);
      message.setFrom(new InternetAddress(fromEmail, ""));
      // The TO list set by addRecipient is replaced below. A comma after the first character means
      // several addresses, parsed by InternetAddress.parse; otherwise the whole string becomes one
      // address.
      message.addRecipient(Message.RecipientType.TO, new InternetAddress(email, email));

      if (email.indexOf(',') > 0) {
        message.setRecipients(Message.RecipientType.TO, InternetAddress.parse(email));
      } else {
        message.setRecipients(Message.RecipientType.TO, new Address[] { new InternetAddress(email) });
      }

      message.setSubject(subject);
      message.setSentDate(new Date());

      MimeMultipart multipart = new MimeMultipart();

      // Create and fill first part
      MimeBodyPart messageBodyPart = new MimeBodyPart();
      messageBodyPart.setText(messageBody);

      multipart.addBodyPart(messageBodyPart);

      // Create second part
      MimeBodyPart attachmentBodyPart = new MimeBodyPart();
      if (attachment != null) {
        File file = new File(attachment);
        // FileDataSource reads the file only when the message is written out by Transport.send, so
        // the file must still exist at that point.
        attachmentBodyPart.setDataHandler(new DataHandler(new FileDataSource(file)));
        // Sets the disposition "attachment" with the filename parameter, and the name parameter
        // of the content type.
        attachmentBodyPart.setFileName(file.getName());

        multipart.addBodyPart(attachmentBodyPart);
      }

      message.setContent(multipart);

      return message;
    }
  }
}
