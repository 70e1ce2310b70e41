/*
 * Downloads an APK over HTTPS for an expected hash into the app's files directory, and resumes a
 * partial file when the server honors a Range request. download sends a GET with package, key,
 * device and hash query parameters on a client that is created once and then reused. writeFile
 * stores the response body, and the MD5 of the stored file is then compared with the expected
 * hash. On a match the hash is recorded through HashHandler and clearOldFiles removes other stored
 * APKs; on a mismatch the file is deleted. isStarted is reset to false whenever download returns.
 */
package com.torveria.android;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.SingleClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

/**
 * Downloads the configured application, with resume support.
 *
 */
class DownloadHandler {

	private Context context;
	private HttpClient httpclient;
	protected boolean isStarted;
	private HashHandler hashHandler;
	private Configuration configuration;
	
	public DownloadHandler(Context context, HashHandler hashHandler, Configuration configuration) {
		this.context = context;
		this.hashHandler = hashHandler;
		this.configuration = configuration;
	}
	
	/**
	 * Downloads the new APK file if necessary.
	 * 
	 * @param hash the hash of the APK file to be downloaded if necessary.
	 */
	protected void download(String hash) {
		try {						
			// The client is built on the first call and kept for later calls. It registers only
			// the https scheme on the configured port, and SingleClientConnManager holds a single
			// connection.
			if (httpclient == null) {
				HttpParams params = new BasicHttpParams();
				// Timeouts are configured in seconds and converted to milliseconds, so 30 becomes
				// 30000.
				HttpConnectionParams.setConnectionTimeout(params, configuration.getConnectionTimeoutInSeconds() * 1000);
				HttpConnectionParams.setSoTimeout(params, configuration.getHttpSocketTimeoutInSeconds() * 1000);				
				SchemeRegistry schemeRegistry = new SchemeRegistry();				
				SSLSocketFactory sslSocketFactory = SSLSocketFactory.getSocketFactory();
				schemeRegistry.register(new Scheme("https", sslSocketFactory, configuration.getHttpPort()));
				ClientConnectionManager  cm = new SingleClientConnManager (params, schemeRegistry);
				
				httpclient = new DefaultHttpClient(cm, params);
			}
			
			String url = "https://" + configuration.getHttpHost() + ":" + configuration.getHttpPort() + "/download?";
			url += "package=" + URLEncoder.encode(configuration.getPackageName(), "UTF-8");
			url += "&api_key=" + URLEncoder.encode(configuration.getApiKey(), "UTF-8");
			// Every query value goes through URLEncoder. A null from any of these getters throws,
			// and that exception is caught by the Throwable handler below, which ends the attempt.
			url += "&hash=" + URLEncoder.encode(hashHandler.getCurrentInstalledApkHash(), "UTF-8");
			url += "&pid=" + String.valueOf(android.os.Process.myPid());
			url += "&deviceId=" + URLEncoder.encode(configuration.getDeviceId(), "UTF-8");
			url += "&plVersion=" + URLEncoder.encode(configuration.getPushLinkVersion(), "UTF-8");
			url += "&androidId=" + URLEncoder.encode(configuration.getAndroidId(), "UTF-8");
			url += "&lastDownloadHash=" + URLEncoder.encode(hashHandler.getLastDownloadHash(), "UTF-8");
			
				
			HttpGet request = new HttpGet(url);
			
			Log.e("PUSHLINK", "Trying to download the APK...");
            // The local name is the expected hash plus ".apk". A 32-character hash gives a
            // 36-character name, which is the length clearOldFiles matches.
            String newHashFileName = hash + ".apk";			
			
            //checks if some part of the file has already been downloaded,
            //so can continue downloading it, without further bandwidth waste.
            int bytesDownloaded = 0;
			final File partialDownloadedFile = new File(context.getFilesDir(), newHashFileName);
			if (partialDownloadedFile.exists()) {
				// The length of the existing file becomes the resume offset: 4096 stored bytes
				// produce the header "Range: bytes=4096-".
				bytesDownloaded = (int) partialDownloadedFile.length();
			}
            if (bytesDownloaded > 0) {
                request.addHeader("Range", "bytes=" + bytesDownloaded + "-");
            }
			        				
			HttpResponse response = httpclient.execute(request);
			HttpEntity entity = response.getEntity();
			
			Header[] contentRangeHeaders = response.getHeaders("Content-Range");
			// A Content-Range header in the response is taken to mean the server honored the
			// range. Without it the body is the whole file, and the mode stays non-appending, so
			// the partial file is overwritten.
			boolean isDownloadingRemainingFileContent = contentRangeHeaders != null && contentRangeHeaders.length > 0;
			// the file is world readable below API 24
			int mode = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? Context.MODE_PRIVATE : Context.MODE_WORLD_READABLE;
			// Appending requires both an existing partial file and a ranged response; either one
			// alone would write a corrupt or duplicated file.
			if (bytesDownloaded > 0 && isDownloadingRemainingFileContent) {
				Log.e("PUSHLINK", "Resuming download. Remaining " + entity.getContentLength() + " bytes.");
				mode |= Context.MODE_APPEND;
			}
			
	        // If the entity or its content type is missing, nothing is written and the partial
	        // file stays as it is.
	        if (entity != null && entity.getContentType() != null) {
	        	
	        	//download was not an apk file (an auth error probably occurred)
	            if (!entity.getContentType().toString()
                            .contains("application/vnd.android.package-archive")) {
	            	// A non-APK body is logged as text and nothing is written to disk.
	            	Log.e("PUSHLINK", EntityUtils.toString(entity));
	            } else  {
                    // writeFile closes both streams, so the file is complete before it is reopened
                    // for hashing.
                    writeFile(entity.getContent(), context.openFileOutput(newHashFileName, mode));

                    // The MD5 covers the whole file on disk, so a resumed download is checked as
                    // the joined old and new parts.
                    String downloadedHash = hashHandler.md5(context.openFileInput(newHashFileName));
                    if (hash.equals(downloadedHash)) {
                        hashHandler.setLastDownloadHash(downloadedHash);
                        Log.e("PUSHLINK", "Download successfully performed!");
                        clearOldFiles(downloadedHash);
                    } else {
                        // Removing the file means the next call finds no partial file and requests
                        // the APK again from byte 0.
                        context.deleteFile(newHashFileName);
                        Log.e("PUSHLINK", "Hash mismatch. Old file deleted. Trying a new download from beginning...");
                    }
	            } 	
	        }
			
		} catch (SocketTimeoutException e) {
			// Do nothing, just give up
		} catch (Throwable t) {
			// All other failures are logged at debug level and not rethrown, so callers see no
			// error.
			Log.d("PUSHLINK", "DownloadHandler", t);
		} finally {
			// Runs on every exit path, including the early give-up on a socket timeout.
			isStarted = false;
		}
	}	
	
	private void clearOldFiles(String latestHash) {
		try {			
			Log.i("PUSHLINK", "Cleaning old apk files...");
			
			File[] files = context.getFilesDir().listFiles();
			for (File file : files) {
				String filename = file.getName();
				// Only names of 36 characters ending in ".apk" that do not contain the latest hash
				// are deleted, which is the hash-plus-extension pattern written above. Any other
				// file in the directory is left alone.
				if (filename.length() == 36 && 
						filename.endsWith(".apk") && 
						!filename.contains(latestHash)) {
					Log.i("PUSHLINK", "Removing " + file.getAbsolutePath());
					file.delete();
				}
			}
		} catch (Throwable t) {
			Log.e("PUSHLINK", "DownloadHandler - clearOldFiless", t);
		}
	}

	/**
	 * Copies in 1 KB chunks and flushes after each write. The nested finally closes the output
	 * even if closing the input throws.
	 */
	private void writeFile(InputStream input, OutputStream output) throws Throwable {
	    byte[] buffer = new byte[1024];
	    int read;
	    
	    try {
	    while((read = input.read(buffer)) != -1){
	      output.write(buffer,0,read);
	      output.flush();
	    }
	    
	    } finally {
	        try {
	            input.close();
	        } finally {
	            output.close();
	        }
	    }
	}
}
