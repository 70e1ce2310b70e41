/*
 * Installs bundled sound resources as notification sounds on external storage and stores each
 * resulting media URI in a shared preference. The constructor keeps three parallel arrays (raw
 * resource ids, titles, preference keys) and starts saveTask in the background when none of them
 * is null. The task walks the arrays and calls saveResource for each id whose
 * "RingtonesInstalled_" flag is not yet set, and sets the flag only when saveResource returns
 * true. saveResource writes the resource into the micropos/Notifications folder if it is missing,
 * registers it with the media store and saves the returned URI under the given key.
 */
package com.velralor.pos.common;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;

import com.velralor.pos.R;

import app.log.AppLog;
import app.task.BackgroundTask;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class NotificationStoreManager {
	private static final String TAG = "NotificationStoreManager";
	private Context ctx;
    /**
     * Indexed in step with mNotificationRes, so each of the three arrays needs at least its
     * length.
     */
    private String[] mNotificationName;
	private String[] mNotificationPref;
	private int[] mNotificationRes;
	public NotificationStoreManager(Context ctx, int[] mNotificationRes, String[] mNotificationName, String[] mNotificationPref) {

    	this.ctx = ctx;
		this.mNotificationRes = mNotificationRes;
		this.mNotificationName = mNotificationName;
		this.mNotificationPref = mNotificationPref;
		if (mNotificationRes != null && mNotificationName != null && mNotificationPref != null) {
			try {
				// Any exception while starting the task is ignored, and the sounds then stay
				// uninstalled until a later construction.
				new saveTask().execute();
			} catch (Exception e) {
			}
		}
    }
	public class saveTask extends BackgroundTask  {
		@Override
		public Object doInBackground(Object params) {
			// Forwards the untyped call to the Void overload below.
			return doInBackground((Void) params);
		}

		@Override
		public void onBackgroundError(Exception ex) {
			AppLog.info(TAG, "onBackgroundError", ex);
		}

		public Void doInBackground(Void aVoid) {

            try {
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
                // A resource that fails keeps its flag unset and is tried again by the next
                // saveTask; an exception stops the loop for all remaining resources.
                for (int i = 0; i < mNotificationRes.length; i++)
                {
                    // The flag key is built from the resource id, e.g. id 42 uses
                    // RingtonesInstalled_42.
                    String macDevKey = "RingtonesInstalled_"+mNotificationRes[i];
                    if (prefs.getBoolean(macDevKey, false) == false) {
                        if (saveResource(mNotificationRes[i], mNotificationName[i],mNotificationPref[i])) {
                            SharedPreferences.Editor edit = prefs.edit();
                            edit.putBoolean(macDevKey, true);
                            edit.commit();
                        }
                    }

                }
            } catch (Exception e) {

            }
			return null;
		}


	}

    /**
     * Returns true only when the media store insert yields a URI. Without writable external
     * storage, externalPath stays null and the method returns false.
     */
    private boolean saveResource(int ringtone, String name, String pref) {
    	String externalPath = null;
    	if (isExternalStorageWritable()) {
    		externalPath = VariantHelper.getExternalPath(ctx) + "/micropos/Notifications/";
    		if(!(new File(externalPath).exists())) {
                new File(externalPath).mkdirs();
            }
    		AppLog.info(TAG, "SD Path manuel: " + externalPath);
    	}

    	//ringtone-Dateiname auslesen
    	String fileName = ctx.getResources().getResourceEntryName(ringtone);
    	// The file name is the resource's entry name plus .ogg, e.g. an entry named bell becomes
    	// bell.ogg.
    	fileName = fileName + ".ogg";

    	//wenn es die Datei noch nicht gibt, dann wird diese aus der Ressource extrahiert und auf Platte persistiert
    	if (externalPath != null) {
	    	// An existing file is reused as it is, so a changed resource does not replace it; the
	    	// media store registration below runs in both cases.
	    	if(!(new File(externalPath+fileName).exists())) {
	    		//extrahieren
	    	    byte[] buffer = null;
	    	    InputStream fIn = ctx.getResources().openRawResource(
	    	    		ringtone);
	    	    try {
		    	    int size;
					// The buffer is sized from available(), and each read fills it from the start
					// until the end of the stream.
					size = fIn.available();
			    	buffer = new byte[size];
			    	while(fIn.read(buffer) != -1)
			    		;
			    	fIn.close();
	    	    } catch (IOException e1) {
		    	    return false;
	    	    }
	    	    AppLog.info(TAG, "Ringtone gelöscht: " + externalPath + fileName);
	
	    	    //Auf Platte persistieren
	    	    FileOutputStream save = null;
	    	    try {
		    	    save = new FileOutputStream(externalPath + fileName);
		    	    save.write(buffer);
		    	    save.flush();
	    	    } catch (FileNotFoundException e) {
		    	    return false;
	    	    } catch (IOException e) {
		    	    return false;
	    	    } finally {
		    	    try {
			    	    if (save != null) {
		    	    		save.close();
			    	    }
		    	    } catch (IOException e) {
			    	    //do nothing
		    	    }
	    	    }
	    	} else {
	    		AppLog.info(TAG, "Ringtone exisitiert schon => nichts machen: " + externalPath + fileName);
	    	}
	
	        // The media store row holds the file path, the given title and the app name as artist,
	        // and is flagged as a notification sound only.
	        File ringtoneFile = new File(externalPath, fileName);
	        ContentValues values = new ContentValues();
	        values.put(MediaStore.MediaColumns.DATA, ringtoneFile.getAbsolutePath());
	        values.put(MediaStore.MediaColumns.TITLE, name);
	        values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/ogg");
	        values.put(MediaStore.Audio.Media.ARTIST, ctx.getResources().getString(R.string.app_name));
	        values.put(MediaStore.Audio.Media.IS_RINGTONE, false);
	        values.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
	        values.put(MediaStore.Audio.Media.IS_ALARM, false);
	        values.put(MediaStore.Audio.Media.IS_MUSIC, false);
	
	        //Run the media scanner
	        ctx.sendBroadcast (new Intent (Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
	            Uri.parse("file://" + externalPath + fileName)));
	
	        //Insert it into the database
	        ctx.getContentResolver().delete(MediaStore.Audio.Media.getContentUriForPath(externalPath + fileName), MediaStore.MediaColumns.DATA + "=\"" + externalPath + fileName + "\"", null);
	        // The delete just before this removes any earlier row for the same path, so repeated
	        // installs leave a single entry.
	        Uri uri = ctx.getContentResolver().insert(MediaStore.Audio.Media.getContentUriForPath(
	        		ringtoneFile.getAbsolutePath()), values);
	        if (uri != null) {
	        	AppLog.info(TAG, ringtoneFile.getAbsolutePath() + "");
		    	String uriStr = uri.toString();
		    	
		    	SharedPreferences prefs = PreferenceManager
		    			.getDefaultSharedPreferences(ctx.getApplicationContext());
		    	SharedPreferences.Editor prefsEdit = prefs.edit();
		    	// The URI string is stored under the caller's key for this resource.
		    	prefsEdit.putString(pref, uriStr);
		    	prefsEdit.commit();
		    	
		    	// Extra .nomedia-Datei im Verzeichnis anlegen
		        File noMediaFile = new File(externalPath + ".nomedia");
		        // The .nomedia file is created after a successful insert; if creating it fails,
		        // that is ignored and the result stays true.
		        try {
		        	noMediaFile.createNewFile();
		        } catch (IOException e) {
		        }
		    	return true;
	        } else {
	        	AppLog.info(TAG, "Ringtone konnte nicht hinzugefügt werden: " + ringtoneFile.getAbsolutePath());
	        }
    	} else {
    		return false;
    	}
        return false;
    }
    /**
     * MEDIA_MOUNTED_READ_ONLY counts as readable but not as writable.
     */
    public boolean isExternalStorageReadable() {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state) ||
            Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            return true;
        }
        return false;
    }
    /**
     * Only MEDIA_MOUNTED counts, and saveResource requires it.
     */
    public boolean isExternalStorageWritable() {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            return true;
        }
        return false;
    }
}
