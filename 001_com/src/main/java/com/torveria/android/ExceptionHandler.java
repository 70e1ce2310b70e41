/*
 * Stores crashes and reported exceptions in a DAO-backed queue and later posts them to the
 * server's /exception endpoint. uncaughtException merges global and exception metadata and queues
 * the throwable when exception notification is enabled, then hands it to the previous system
 * handler. sendAsyncException gathers the last logcat lines, an optional screenshot and
 * identifying fields on a worker thread, then inserts them through the DAO. sendLazyException
 * drains the queue through sendSyncException and deletes an entry only after a successful post, so
 * failed entries stay for a later call.
 */
package com.torveria.android;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.SingleClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

/**
 * Catches uncaught exceptions, queues them and sends them to the exception
 * endpoint, with a screenshot, log cat, stack trace, current hash and user info.
 *
 */
class ExceptionHandler implements Thread.UncaughtExceptionHandler {
	
	private HttpClient httpclient;
	private HashHandler hashHandler;
	private Configuration configuration;	
	/**
	 * Holds the ids of queued entries whose send failure has already been logged. A repeatedly
	 * failing entry is logged once until it is sent successfully.
	 */
	private Set<String> logOnce = new HashSet<String>();
	private Screenshot screenshot;	
	private HashMap<String, String> globalMetadata;	
	private HashMap<String, String> exceptionMetadata;
	private Thread.UncaughtExceptionHandler systemUncaughtExceptionHandler;
	private DAO dao;
	
	protected ExceptionHandler(HashHandler hashHandler, 
			Thread.UncaughtExceptionHandler systemUncaughtExceptionHandler,
			HashMap<String, String> globalMetadata,
			HashMap<String, String> exceptionMetadata,
			DAO dao, Configuration configuration) {
		this.hashHandler = hashHandler;
		this.systemUncaughtExceptionHandler = systemUncaughtExceptionHandler;
		this.globalMetadata = globalMetadata;
		this.exceptionMetadata = exceptionMetadata;
		this.dao = dao;
		this.configuration = configuration;
	}	
	
	public void setScreenshot(Screenshot screenshot) {
		this.screenshot = screenshot;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable throwable) {
		// sendAsyncException joins its worker for unhandled throwables, so the entry is stored
		// before control passes to the system handler.
		if (configuration.isExceptionNotification()) {
			HashMap<String, String> allUserInfo = new HashMap<String, String>();
			// exceptionMetadata is copied after globalMetadata, so on a shared key the
			// exception-specific value wins.
			allUserInfo.putAll(globalMetadata);
			allUserInfo.putAll(exceptionMetadata);
			sendAsyncException(throwable, allUserInfo, false);
		}
		// Delegation happens whether or not exception notification is enabled.
		systemUncaughtExceptionHandler.uncaughtException(thread, throwable);
	}
	
	protected void sendLazyException() throws IOException, ClassNotFoundException {
		List<DAO.ExceptionMsg> list = dao.findOlderExceptionToSend(); 
		// Each entry is tried on its own, so one failure does not stop the entries after it.
		for (DAO.ExceptionMsg nv : list) {
			try {
				String result = sendSyncException(nv);
				// The entry is deleted only after sendSyncException returns, and it returns only
				// for a 2xx status.
				dao.delete(nv);				
				logOnce.remove(nv.getId().toString());
				Log.e("PUSHLINK", result);
			} catch (Throwable e) {
				if (!logOnce.contains(nv.getId().toString())) {
					logOnce.add(nv.getId().toString());
					Log.e("PUSHLINK", "Exception not sent but queued due to:", e);
				}
			}
		}
	}
	
	protected void sendAsyncException(final Throwable throwable, final HashMap<String, String> metadata, final boolean handled) {
		Thread worker = new Thread(new Runnable() {
			public void run() {
				try {
					// When the queue is full, the new exception is dropped and older entries are
					// kept: with a maximum of 10 and 10 queued, the eleventh is discarded.
					if (dao.findExceptionQueueSize() >= configuration.getMaxExceptionQueueSize()) {
						Log.e("PUSHLINK", "Exception not sent and discarded. You have reached the max exception queue size of " + 
								configuration.getMaxExceptionQueueSize() + ".");
						return;
					}			
					
					ArrayList<String> logcatList = new ArrayList<String>();
					fillLogcat(logcatList);
					// A screenshot is taken only for unhandled exceptions, and only when
					// setScreenshot has supplied a Screenshot.
					byte[] image = handled || screenshot == null ? null : screenshot.screenShot();

					HashMap<String, String> map = new HashMap<String, String>();
					map.put("package", configuration.getPackageName());
					map.put("api_key", configuration.getApiKey());
					map.put("hash", hashHandler.getCurrentInstalledApkHash());
					map.put("deviceId", configuration.getDeviceId());					
							
		    		dao.insert(throwable, metadata, logcatList, image, handled, map);
				} catch (Exception e) {
					Log.e("PUSHLINK", "", e);
				}
			}
		});
		worker.start();
		// For an unhandled throwable the caller blocks until the record is stored; a handled one
		// returns at once. If the join is interrupted, the thread's interrupt flag is restored.
		if (!handled) {
			try {
				worker.join();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}
			
	/**
	 * Connects to the PushLink server and sends a queued exception sync way.
	 * 
	 * @param nv - the queued exception to be sent.
	 * 
	 * @throws Throwable on a connection or IO error.
	 */
	private String sendSyncException(DAO.ExceptionMsg nv) throws Throwable {
		// The client is built lazily in the same way as DownloadHandler's: https only, on the
		// configured port, with a single-connection manager and timeouts converted from seconds.
		if (httpclient == null) {
			HttpParams params = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(params, configuration.getConnectionTimeoutInSeconds() * 1000);
			HttpConnectionParams.setSoTimeout(params, configuration.getHttpSocketTimeoutInSeconds() * 1000);
			SchemeRegistry schemeRegistry = new SchemeRegistry();
			SSLSocketFactory sslSocketFactory = SSLSocketFactory.getSocketFactory();
			schemeRegistry.register(new Scheme("https", sslSocketFactory, configuration.getHttpPort()));
			ClientConnectionManager  cm = new SingleClientConnManager (params, schemeRegistry);
			httpclient = new DefaultHttpClient(cm, params);
		}
		
		List<NameValuePair> list = nv.getNameValuePairs();
		// These fields are appended to the entry's own name-value pairs in this order: metadata,
		// stack trace, logcat, optional screenshot, handled flag.
		appendMetadata(nv.getMetadata(), list);	
		appendStackTrace(nv.getThrowable(), list);
		appendLogCat(nv.getLogcat(), list);
		if (nv.getScreen() != null) {
			list.add(new BasicNameValuePair("screen", Base64.encodeToString(nv.getScreen(), 0)));
		}
		list.add(new BasicNameValuePair("handled", String.valueOf(nv.isHandled())));
		
		HttpPost httpPost = new HttpPost("https://" + configuration.getHttpHost() + ":" + configuration.getHttpPort() + "/exception");
		httpPost.setEntity(new UrlEncodedFormEntity(list, "UTF-8"));
		HttpResponse response = httpclient.execute(httpPost);
		String responseBody = EntityUtils.toString(response.getEntity());
		int statusCode = response.getStatusLine().getStatusCode();
		// The body is read before the status is checked, so it can go into the exception message.
		// A non-2xx status throws, which leaves the entry queued.
		if (statusCode < 200 || statusCode >= 300) {
			throw new IOException("Server returned status " + statusCode + ": " + responseBody);
		}
		// A blank body is replaced by a default message, so the caller always has something to
		// log.
		if (responseBody.trim().length() > 0) {
			return responseBody;
		}
		return "Exception sent.";		
	}

	private void fillLogcat(ArrayList<String> logcatList) {
		Process process;
		try {
			// The "-d" flag dumps the current log buffer and exits, and "-v time" adds timestamps
			// to each line.
			process = Runtime.getRuntime().exec("logcat -v time -d");
			BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()));
	 
			String line = bufferedReader.readLine();
			LinkedList<String> list = new LinkedList<String>();
			
			while (line != null) {
				list.addLast(line);
				if (list.size() > 200) {
					list.removeFirst();
				}
				line = bufferedReader.readLine();
			}
			
			bufferedReader.close();
			
			// The lines are copied only after reading completes, so a failure while reading leaves
			// logcatList empty.
			for (String str : list) {
				logcatList.add(str);
			}
		} catch (Throwable e) {
			Log.e("PUSHLINK", "Can not read LogCat. ", e);
		}
	}
	
	private void appendMetadata(Map<String, String> metadata, List<NameValuePair> values) {
		int i = 0;
		for(Map.Entry<String, String> entry : metadata.entrySet()) {
			// Each metadata entry becomes two values under one indexed key: "userId"->"42" at
			// index 0 gives userInfo0[]=userId and userInfo0[]=42.
			values.add(new BasicNameValuePair("userInfo" + i + "[]", entry.getKey()));
			values.add(new BasicNameValuePair("userInfo" + i + "[]", entry.getValue()));
			i++;
		}		
	}

	private void appendStackTrace(Throwable throwable, List<NameValuePair> values) {
		final StringWriter writer = new StringWriter();
		final PrintWriter printWriter = new PrintWriter(writer);
		throwable.printStackTrace(printWriter);
		// The trace is split on "\n" so that each frame line is sent as a separate st[] value.
		String[] stArray = writer.toString().split("\n");
		printWriter.close();
		try {
			writer.close();
		} catch (IOException ignored) {
			//not thinkable
		}
		for (String stLine : stArray) {
			values.add(new BasicNameValuePair("st[]", stLine)); 
		}
	}

	private void appendLogCat(ArrayList<String> logcatList, List<NameValuePair> values) {
		for (String lcLine : logcatList) {
			values.add(new BasicNameValuePair("lc[]", lcLine));
		}
	}
}
