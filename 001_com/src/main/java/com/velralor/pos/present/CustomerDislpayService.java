/*
 * Drives a customer-facing second screen from a bound Android service. On creation it takes one of
 * two paths. For one specific device model it binds to an external AIDL service through
 * serviceConnection. Otherwise it detects a presentation display itself, builds three presentation
 * windows on it and shows only the first. Text output goes through displayService: sendTopText
 * stores the header, and showLine pairs that header with a row from lines. Both send only while
 * displayService is non-null. onDestroy dismisses whatever presentations initDisplay created.
 */
package com.velralor.pos.present;

import app.display.DisplayHelper;
import app.display.DisplayServiceConnection;
import app.display.LocalBinder;
import app.display.PlaybackState;
import app.display.TextDisplay;
import app.display.VideoDisplay;

import app.log.AppLog;
import app.log.DeviceHelper;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.velralor.pos.common.ConfigFile;
import com.velralor.pos.common.VariantHelper;

import aidl.AidlService;
import aidl.AidlServiceProxy;

import java.io.File;

public class CustomerDislpayService extends Service {

   /**
    * All three presentation windows stay null until initDisplay finds a presentation display whose
    * default-screen height does not exceed its width.
    */
   public TextDisplay secondaryPresentation = null;
   public PlaybackState mainPresentation = null;
   public VideoDisplay auxPresentation = null;
   /**
    * Every send casts this to AidlServiceProxy, so it must hold that implementation or the cast
    * throws ClassCastException.
    */
   public AidlService displayService;
   public boolean bindingActive;
   /**
    * Rows that showLine picks by index; while null, showLine does nothing.
    */
   public String[] lines;
   /** True while the closing sequence of a sale runs on the display. */
   public boolean busy;

   public final DisplayHelper displayManager;
   public final LocalBinder binder;
   /**
    * Last non-null header passed to sendTopText; it starts empty, which blocks sending in both
    * text methods until a non-empty header arrives.
    */
   public String topText = "";
   /**
    * Row most recently taken from lines by showLine, kept even when the send itself is skipped.
    */
   public String currentLine = "";

   /**
    * Konstruktor
    */
   public CustomerDislpayService() {
      super();
      displayManager = DisplayHelper.getInstance();
      // onBind hands this binder, which wraps this service instance, to every client.
      binder = new LocalBinder(this);
   }

   /**
    * Created together with the instance, so onCreate can already pass it to bindService.
    */
   public final DisplayServiceConnection serviceConnection = new DisplayServiceConnection(this, 0);
   @Override
   public final IBinder onBind(Intent intent) {
      return binder;
   }

   @Override
   public final int onStartCommand(Intent intent, int flags, int startId) {
      // START_NOT_STICKY: after the system kills the service it is not recreated until a new start
      // or bind arrives.
      return START_NOT_STICKY;
   }

   @Override
   public final void onCreate() {
      super.onCreate();
      AppLog.info("CustomerDislpayService", "onCreate()");
      // Without a customer display nothing here binds or builds presentations, so the presentation
      // fields stay null.
      if(DeviceHelper.hasCustomerDisplay(this)) {
         if(DeviceHelper.isSunmiT2Mini()) {
            try {
               
               /**
                * bindService(Intent,ServiceConnection, int) hat 3 Parameter,
                * 1. Parameter: Intent, in welchem der gewünschte Service definiert ist. 
                * 2. Parameter: ServiceConnection, ein ServiceConnection-Objekt zur Applikationssteuerung.  
                * 3. Parameter: int, Flags für die Bindung (hier BIND_AUTO_CREATE).
                * 
                */
               Intent intent = new Intent();
               // The external service is addressed by explicit package and action; any exception
               // while binding is only logged, leaving the screen unused.
               intent.setPackage("woyou.aidlservice.jiuiv5");
               intent.setAction("woyou.aidlservice.jiuiv5.IWoyouService");
               bindService(intent, serviceConnection, BIND_AUTO_CREATE);

            } catch (Exception e) {
               AppLog.error("CustomerDislpayService", e);
            }
         }
         else {
            initDisplay(this);
         }
      }
   }
   
   /**
    * Kundendisplays, wenn vorhanden, initialisieren
    * 
    * @param context
    */
   public final void initDisplay(Context context) {
      DisplayHelper dispHelper = displayManager;
      try {
         AppLog.info("CustomerDislpayService", "initDisplay()");
         // Displays must be detected before findPresentationDisplay can return one; a null result
         // ends setup with every presentation still null.
         dispHelper.detectDisplays(context);
         Display display = dispHelper.findPresentationDisplay();
         AppLog.info("CustomerDislpayService", "initDisplay(), display==null: " + (display == null));

         if(display == null)
            return;

         // Kundendisplay nur bei Breitbildformat
         String bildName = VariantHelper.getExternalPath(context) + "/micropos/" + "CustomerScreen.jpg";
         // Lookup order: CustomerScreen.jpg in the micropos folder under the external path, else
         // the file named by customerDisplayBackgroundFile in the same folder. If neither exists,
         // bildName ends as null; an empty or missing config value gives null without checking any
         // file.
         File bildFile = new File(bildName);
         if (!bildFile.exists()) {
            // Hintergrunddatei aus der Konfiguration
            String picturePath = ConfigFile.getInstance(context).getStringValue("customerDisplayBackgroundFile");
            if (picturePath != null && picturePath.length() > 0) {
               bildName = VariantHelper.getExternalPath(context) + "/micropos/" + picturePath;
               File bildFile2 = new File(bildName);
               if (!bildFile2.exists())
                  bildName = null;
            } else
               bildName = null;
         }
         DisplayMetrics metrics = new DisplayMetrics();
         WindowManager winman = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
         // Width and height come from the device's default display, not from the presentation
         // display, so orientation is judged on the main screen.
         winman.getDefaultDisplay().getMetrics(metrics);
         int breite = metrics.widthPixels;
         int hoehe = metrics.heightPixels;
         AppLog.info("CustomerDislpayService", "Densitiy: " + metrics.densityDpi + "  "
               + metrics.density);
         try {
            // Example: width 1920 and height 1080 pass, so all three presentations are built;
            // width 800 and height 1280 leave all three null.
            if (hoehe <= breite) {
               mainPresentation = new PlaybackState(context, display);
               // The handler is bound to the main thread's looper, whatever thread runs
               // initDisplay.
               mainPresentation.handler = new Handler(Looper.getMainLooper());
               mainPresentation.imagePath = bildName;

               auxPresentation = new VideoDisplay(context, display);
               auxPresentation.imagePath = bildName;

              
               secondaryPresentation = new TextDisplay(context, display);

               // Only mainPresentation is shown here; the video and text presentations are built
               // but not shown by this method.
               mainPresentation.show();
            }
         } catch (Exception e) {
            // A failure while building is logged and keeps the fields assigned up to that point,
            // so some presentations may be set while later ones stay null.
            AppLog.error("CustomerDislpayService", e);
         }
      } catch (Exception e) {
         AppLog.error("CustomerDislpayService", e);
      }
   }

   @Override
   public final void onDestroy() {
      super.onDestroy();
      AppLog.info("CustomerDislpayService", "onDestroy()");
      // the presentations' windows on the secondary display end with the service
      if (secondaryPresentation != null) secondaryPresentation.dismiss();
      if (auxPresentation != null) auxPresentation.dismiss();
      if (mainPresentation != null) mainPresentation.dismiss();
      auxPresentation = null;
      mainPresentation = null;
   }

   /**
    * Text schreiben
    * 
    * @param topLine
    */
   public final void sendTopText(String topLine) {
      // A null argument keeps the previous header, so the call then just resends it.
      if (topLine != null)
         topText = topLine;

      if (displayService != null)
         try {
            // Nothing is sent for an empty header, including the initial empty value.
            if (topText != null && topText.length() > 0) {
                ((AidlServiceProxy) displayService).sendText(topText);
            }
         } catch (RemoteException e) {
            AppLog.error("CustomerDislpayService", e);
         }
   }

   
   /**
    * Zeile anzeigen
    */
   public final void showLine(int wert) {
      // Only the upper bound is checked: with three rows, index 3 or more changes nothing, so
      // callers pass an index of zero or more.
      if (lines != null && displayService != null && lines.length > wert) {
         currentLine = lines[wert];
         try {
            // Both the header and the row must be non-empty to send; currentLine has already been
            // updated either way.
            if (topText.length() > 0 && currentLine.length() > 0)
                ((AidlServiceProxy) displayService).sendTextLines(topText, currentLine);
         } catch (RemoteException e) {
            AppLog.error("CustomerDislpayService", e);
         }
      }
   }
   
}
