/*
 * Drives a remote TSE through a JSON REST API on a Volley queue. The token, API credentials, admin
 * PUK and PIN, TSS id and a client-id cache are instance state that every method shares. connect
 * must run first: it authenticates, switches to a newly created TSS when no usable PUK or PIN is
 * supplied, and resolves the device's client. Each call goes through volleyRequest, which blocks
 * the caller while it polls for the result and re-issues a request once after a token refresh or
 * an E_SMAERS server error. Transactions are opened at revision 1 by startTransaction and closed
 * at revision 2 by either finish method, while garbageTasks cancels any still ACTIVE.
 */
package com.velralor.shareddb.fiscal.tse.fiskaly;

import static com.velralor.shareddb.fiscal.tse.TSEUtils.LogD;
import static com.velralor.shareddb.fiscal.tse.TSEUtils.LogE;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.RequestFuture;
import com.android.volley.toolbox.Volley;
import com.fiskaly.sdk.FiskalyHttpClient;
import com.branovex.core.account.OdooLogin;
import com.velralor.shareddb.fiscal.tse.TSEAbstractDevice;
import com.velralor.shareddb.fiscal.tse.TSEStartTransationReturn;
import com.velralor.shareddb.fiscal.tse.TSEUtils;
import com.velralor.shareddb.fiscal.tse.TSEUtils.PaymentType;
import com.velralor.shareddb.fiscal.tse.TSEUtils.ProcessType;
import com.velralor.shareddb.fiscal.tse.TSEUtils.TaxType;
import com.velralor.shareddb.smartorderservice.ServicePreferencesNew;

import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.apache.commons.collections.MapIterator;
import org.apache.commons.collections.keyvalue.MultiKey;
import org.apache.commons.collections.map.MultiKeyMap;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TSEFiskalyOnlineDeviceV2 extends TSEAbstractDevice {
	private static final String TAG = "TSEFiskalyOnlineDeviceV2";

	/**
	 * Indexed by the model number in createTSE, so model 2 gives "1 Year Model" and model 0 gives
	 * an empty label.
	 */
	private static final String[] mModelMap = new String[] {"", "3 Year Model", "1 Year Model", "1 Month Model"};
	/**
	 * Sent as the target state in initTSE rather than compared with error codes.
	 */
	private static final String E_TSS_INITIALIZED = "INITIALIZED";
	private static final String E_TSS_NOT_INITIALIZED = "E_TSS_NOT_INITIALIZED"; //TSS not initialized

	/**
	 * Used as milliseconds by the polling loop and the retry policy in _volleyRequest.
	 */
	private final static int TIMEOUT = 10000;
	/**
	 * Passed to ServicePreferencesNew.getTSEApiUrl, whose result becomes mUrl, the prefix of every
	 * request path.
	 */
	private final static String URL ="https://kassensichv-middleware.fiskaly.com/api/v2";



	private final Charset UTF8_CHARSET = Charset.forName("UTF-8");
	/**
	 * Gates the verbose request, response and timing logs; connect always resets it to false.
	 */
	private boolean mDeepDebug;
	private FiskalyHttpClient mClient;
	private String mTseApiKey;
	private String mTseApiSecret;
	/**
	 * TSS id placed in every /tss path; migration in connect can replace it with a newly created
	 * id.
	 */
	private String mTSEId;
	/**
	 * Bearer token copied into each FiskalyJsonObjectRequest at construction; _volleyRequest
	 * replaces it after a 401 E_UNAUTHORIZED.
	 */
	private String mToken;
	/**
	 * Admin PUK, set from the create response by createTSE, or from connect's argument when still
	 * null.
	 */
	private String mPUK;
	/**
	 * Admin PIN used for admin login; changePIN replaces it, and initTSE reloads it from OdooLogin
	 * when empty.
	 */
	private String mPIN;
	/**
	 * Maps an android id to its client id so getClient asks the server once per id; recreated on
	 * every connect.
	 */
	private Map<String, String> mClientMap;
	/**
	 * Id of the TSS created during migration; when set, createClient logs in as admin against it
	 * instead of mTSEId.
	 */
	private String mNewTseID;
	private final RequestQueue mRequestQueue;
	private final String mUrl;

	/**
	 * Builds the queue and resolves the base URL; no request is sent until connect.
	 */
	public TSEFiskalyOnlineDeviceV2(Context ctx){
		super(ctx);
		mRequestQueue = Volley.newRequestQueue(mCtx);
		mUrl = ServicePreferencesNew.getinstance(mCtx).getTSEApiUrl(mCtx, URL);
	}

	/**
	 * Formats to two decimals in the default locale and turns a decimal comma into a point, so
	 * 3.5f gives "3.50" even under a German locale.
	 */
	private String PRundenSimple(float value){
	  String str=String.format("%.02f",value);
	  str=str.replace(",",".");		
	  return str;
	}
	
	/**
	 * Holds the parsed error body and the success body of one request; both are null after a
	 * timeout or when the error body cannot be parsed.
	 */
	public class CVolleyReturn{
		public JSONObject mErrorCode;
		public JSONObject mData;

		public CVolleyReturn(JSONObject errorCode, JSONObject data)
		{
			mErrorCode = errorCode;
			mData = data;
		}
	}

	
	/**
	 * Sends the token captured at construction as a bearer Authorization header, so a refreshed
	 * mToken reaches only requests built afterwards.
	 */
	public static class FiskalyJsonObjectRequest extends JsonObjectRequest {
		private final String mToken;

		public FiskalyJsonObjectRequest(int method, String url, String token, JSONObject jsonRequest, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
			super(method, url, jsonRequest, listener, errorListener);
			mToken = token;
		}

		@Override
		public Map<String, String> getHeaders() {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("Authorization", "Bearer " + mToken);
			return params;
		}

		@Override
		public String getBodyContentType() {
			return "application/json";
		}
	}

	/**
	 * Runs one request synchronously: it builds the URL, queues the request, then polls every 20
	 * ms until a listener fills _response or _error or TIMEOUT passes. It returns null only to ask
	 * the caller for a re-issue, and only when recursively is false: after a 401 E_UNAUTHORIZED
	 * has produced a new token, or after a one-second pause following E_SMAERS with a 5xx status.
	 */
	private CVolleyReturn _volleyRequest(final int method, String requestPath, JSONObject request, HashMap<String, String> params, boolean recursively){
		// One-element arrays let the anonymous listeners, which Volley calls back on another
		// thread, hand their result to this method.
		final JSONObject[] _response = new JSONObject[1];
		final JSONObject[] _error = new JSONObject[1];
		try{
			if (mDeepDebug){
				LogD(TAG, "volleyRequest() >>>>");
				

				LogD(TAG, "volleyRequest(), method: " + method);
				LogD(TAG, "volleyRequest(), path: " + requestPath);
				LogD(TAG, "volleyRequest(), request: " + request);
				LogD(TAG, "volleyRequest(), params: " + params);
				LogD(TAG, "volleyRequest(), recursively: " + recursively);
				LogD(TAG, "volleyRequest() <<<<");
			}

			String url = mUrl + requestPath;
			// Appends the params as ?k1=v1&k2=v2 in HashMap order without URL-encoding, so
			// {tx_revision=1} adds ?tx_revision=1 and keys must arrive already encoded.
			if (params != null)
			{
				StringBuilder urlBuilder = new StringBuilder(url);

				int i = 1;
				Iterator<Map.Entry<String, String>> it = params.entrySet().iterator();
				while (it.hasNext()) {
					Map.Entry<String, String> pair = it.next();
					if (i == 1)
						urlBuilder.append("?" + pair.getKey() + "=" + pair.getValue());
					else
						urlBuilder.append("&" + pair.getKey() + "=" + pair.getValue());
					// Each entry is removed once appended, which leaves the caller's map empty;
					// volleyRequest clones it beforehand for that reason.
					it.remove();
					i++;
				}
				url = urlBuilder.toString();
			}
			Request<JSONObject> jsonRequest = new FiskalyJsonObjectRequest(method, url, mToken, request,
					new Response.Listener<JSONObject>()
					{
						@Override
						public void onResponse(JSONObject response)
						{
							try
							{
								_response[0] = response;
								if (mDeepDebug)
									LogD(TAG, "volleyRequest(), response: " + response);
							} catch (Exception ex)
							{
								LogE(TAG, "volleyRequest()", ex);
							}
						}
					},
					new Response.ErrorListener()
					{
						@Override
						public void onErrorResponse(VolleyError error)
						{
							try
							{
								// A timeout or connection failure has no networkResponse, so the
								// exception is logged and _error stays null.
								_error[0] = new JSONObject(new String(error.networkResponse.data));
							}
							catch (Exception ex)
							{
								LogE(TAG, "volleyRequest()", ex);
							}
						}
					})
			{
			};
			// One Volley-level retry with the same timeout, while the poll loop below stops
			// waiting after TIMEOUT in total, so a late retry result is not seen.
			jsonRequest.setRetryPolicy(new DefaultRetryPolicy(TIMEOUT, 1, 1f));
			mRequestQueue.add(jsonRequest);
			// wait for the response or the error, at most TIMEOUT ms
			long stime = System.currentTimeMillis();
			while (_response[0] == null && _error[0] == null)
			{
				// An interrupt is swallowed, and polling goes on until a result arrives or the
				// deadline passes.
				try
				{
					Thread.sleep(20);
				}
				catch (InterruptedException e){}

				if (System.currentTimeMillis() - stime >= TIMEOUT)
					break;
			}

			if (_error[0] != null)
			{
				// The error body must hold code, message, status_code and error; a missing key
				// throws, is caught below, and the error is returned without any retry.
				String errorCode = _error[0].getString("code");
				String errorMessage = _error[0].getString("message");
				int status_code = _error[0].getInt("status_code");
				String error = _error[0].getString("error");
				LogE(TAG, "volleyRequest(), code: " + errorCode);
				LogE(TAG, "volleyRequest(), message: " + errorMessage);
				LogE(TAG, "volleyRequest(), status_code: " + status_code);
				LogE(TAG, "volleyRequest(), error: " + error);

				// null tells the caller to re-issue the call once
				if (!recursively && errorCode.toUpperCase(Locale.ROOT).equals("E_UNAUTHORIZED") && status_code == 401)
				{
					LogD(TAG, "Access token expired -> authenticate new");
					// authenticate blocks on its own future; if it fails, mToken becomes null and
					// the 401 error is returned without a re-issue.
					mToken = authenticate();
					if (mToken != null)
					{
						LogD(TAG, "Re-issue Call, new token received");
						return null;
					}
					else
						LogE(TAG, "New Token error");
				}
				else if (!recursively && errorCode.toUpperCase(Locale.ROOT).equals("E_SMAERS") && status_code >= 500 && status_code <= 599)
				{
					LogD(TAG, "Re-issue Call after a delay");
					try
					{
						Thread.sleep(1000);
						return null;
					} catch (InterruptedException e)  {
						return null;
					}
				}
			}
		} catch (Exception ex)
		{
			LogE(TAG, "volleyRequest()", ex);
		}

		// Clearing the cache after every call keeps a later GET on the same URL from being
		// answered from Volley's cache.
		mRequestQueue.getCache().clear();
		return new CVolleyReturn(_error[0], _response[0]);
	}

	/**
	 * Runs _volleyRequest and, when it asks for a re-issue, repeats the call once with recursively
	 * set, so a second failure is returned as it is. It therefore never returns null, and callers
	 * read .mData directly. The clone is taken first because the first attempt empties params.
	 */
	private CVolleyReturn volleyRequest(int method, String requestPath, JSONObject request, HashMap<String, String> params){
		HashMap<String, String> params2 = (params == null) ? new HashMap<String, String>() : (HashMap<String, String>)params.clone();
		
		CVolleyReturn cvr = _volleyRequest(method, requestPath, request, params, false);
		if (cvr == null)
			cvr = _volleyRequest(method, requestPath, request, params2, true);

		return cvr;
	}

	/**
	 * POSTs the API key and secret to /auth through a RequestFuture, which carries no bearer
	 * header, and returns access_token, or null when the request, the wait or the parse fails.
	 */
	private String authenticate() {
		LogD(TAG, "authenticate()");
		String token = null;
		
		try{
		  JSONObject authReq = new JSONObject();
		  authReq.put("api_key", mTseApiKey);
		  authReq.put("api_secret", mTseApiSecret);

		  RequestFuture<JSONObject> future = RequestFuture.newFuture();
		  JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, mUrl + "/auth", authReq, future, future);
		  mRequestQueue.add(request);
		  JSONObject response = future.get(TIMEOUT, TimeUnit.SECONDS);
		  token = response.getString("access_token");
		  LogD(TAG, "token not NULL: " + (token != null));
		}
		catch(Exception ex){
			LogE(TAG, "connect()", ex);
		}

		return token;
	}
	
	/**
	 * Stores the credentials and fetches a token, then takes the migration path when the PUK or
	 * PIN argument is null, empty or "false" in any letter case. Otherwise the arguments fill the
	 * PUK and PIN fields only where those are still null. It ends by resetting the client cache
	 * and resolving the client, and returns true even when that lookup yields null.
	 */
	@Override
	public boolean connect(String tseId, String tseClientId, String tseApiKeyAES, String tseApiSecretAES, String mPUK, String mPIN) {
		LogD(TAG, "connect(), tseId: " + tseId);
		try{

			mDeepDebug = false;
			
			mTSEId = tseId; 
			mTseApiKey = tseApiKeyAES;
			mTseApiSecret = tseApiSecretAES;

			// A failed authentication leaves mToken null; the first 401 afterwards triggers
			// another attempt inside _volleyRequest.
			mToken = authenticate();

			// Determine whether migration of V1 TSE to V2 TSE is necessary
			// when no PUK or no PIN defined
			if (mPUK == null || mPUK.length() == 0 || (mPUK.length() > 0 && mPUK.toLowerCase(Locale.ROOT).equals("false")) ||
					mPIN == null || mPIN.length() == 0 || (mPIN.length() > 0 && mPIN.toLowerCase(Locale.ROOT).equals("false"))){

				LogD(TAG, "Start TSE V1->V2 Migration...");
				long stime = System.currentTimeMillis();
				OdooLogin.syncPOSConfig(mCtx);

				int newTseModel = OdooLogin.getTSEApiModel(mCtx);
				// createTSE also sets this.mPUK from the create response, which the next check
				// depends on.
				mNewTseID = createTSE(newTseModel);
				if (mNewTseID != null && this.mPUK != null){
					// From here every /tss path addresses the new TSS, even if a later step fails.
					mTSEId = mNewTseID;

					LogD(TAG, "Neue TSE erstellt: " + mNewTseID + ", PUK erstellt: " + (this.mPUK != null));				

					// initTSE logs in as admin and retries once if the service refuses the state
					// change.
					if (initTSE("UNINITIALIZED", false)){
						LogD(TAG, "TSE auf UNINITIALIZED");
						// changePIN uses the PUK to set a random 8-character PIN and stores it in
						// this.mPIN.
						if (changePIN(this.mPUK, mNewTseID)){
							if (this.mPIN != null){
								LogD(TAG, "PIN Code erstellt: " + (this.mPIN != null));
								ServicePreferencesNew spn = ServicePreferencesNew.newinstance(mCtx);												
								OdooLogin.setTSEApiPUK(mCtx, this.mPUK, false);
								spn.setTSEApiPUK(mCtx, this.mPUK);
								OdooLogin.setTSEApiPIN(mCtx, this.mPIN, false);
								spn.setTSEApiPIN(mCtx, this.mPIN);
								OdooLogin.setTSEId(mCtx, mNewTseID, false);
								spn.setTSEId(mCtx, mNewTseID);

								LogD(TAG, "alte TSE abschalten");
								// The previous TSS is disabled through the older
								// TSEFiskalyOnlineDevice, connected with the original tseId and no
								// PUK or PIN.
								TSEFiskalyOnlineDevice tseAltOld = new TSEFiskalyOnlineDevice(mCtx);
								tseAltOld.connect(tseId, tseClientId, tseApiKeyAES, tseApiSecretAES, null, null);
								tseAltOld.disableTSE();
							}
						}
						else
							LogE(TAG, "ERROR: PIN Code erstellt");
					}
					else
						LogE(TAG, "ERROR: TSE auf UNINITIALIZED");
				}
				else
					LogE(TAG, "ERROR: Neue TSE erstellt");

				// A failed step above is only logged; connect carries on with whatever TSS id and
				// PIN were set so far.
				LogD(TAG, "Migration beendet, time: " + (System.currentTimeMillis() - stime) + "ms");
			}
			else
			{
				if (this.mPUK == null)
					this.mPUK = mPUK;
				if (this.mPIN == null)
					this.mPIN = mPIN;
			}
			
			// Recreated so that client ids cached for a previous TSS are not reused.
			mClientMap = new HashMap<String, String>();
			String slrnId = getClient(tseClientId);
			LogD(TAG, "clientId: " + slrnId);
			
			return true;
		} catch (Exception ex){
			LogE(TAG, "connect()", ex);
		}
		return false;
	}

	/**
	 * Returns the cached id, or else lists the clients of the current TSS. With none listed it
	 * creates one tagged with androidId; otherwise it takes the first listed client whatever its
	 * android_id metadata holds. Either result is cached, and null is returned when a request or
	 * the creation fails.
	 */
	private String getClient(String androidId) {
		LogD(TAG, "getClient(), androidId: " + androidId);

		try{
			if (mClientMap.containsKey(androidId))
				return mClientMap.get(androidId);

			JSONObject json = volleyRequest(Request.Method.GET, "/tss/" + mTSEId + "/client", null, null).mData;
			if (json != null)
			{
				JSONArray dataArray = json.getJSONArray("data");
				if (dataArray.length() == 0)
				{
					String clientId = createClient(androidId, false);
					if (clientId != null)
					{
						mClientMap.put(androidId, clientId);
						return clientId;
					}
				}
				else
				{
					json = dataArray.getJSONObject(0);
					String fiskalyClientId = json.getString("_id");
					// A listed client without a metadata object throws here, so getClient returns
					// null.
					json = json.getJSONObject("metadata");
					String metadata_android_id = json.has("android_id") ? json.getString("android_id") : null;

					LogD(TAG, "fiskalyClientId: " + fiskalyClientId + ", metadata_android_id: " + metadata_android_id);
					mClientMap.put(androidId, fiskalyClientId);

					return fiskalyClientId;

				}
			}
		} catch (Exception ex){
			LogE(TAG, "getClient()", ex);
		}

		return null;
	}	
	
	
	/**
	 * PUTs a client whose serial number and path id are one random UUID, tagging its metadata with
	 * androidId. On E_ACCESS_DENIED or E_ADMIN_NOT_AUTHENTICATED it logs in as admin with mPIN and
	 * tries once more under a fresh UUID. It returns the UUID string only when the response has
	 * data and no error.
	 */
	private String createClient(String androidId, boolean recursively) throws JSONException {
		LogD(TAG, "createClient()");
		UUID clientID = UUID.randomUUID();

		JSONObject request = new JSONObject();
		request.put("serial_number", clientID);

		JSONObject metadata = new JSONObject();
		metadata.put("android_id", androidId);
		request.put("metadata", metadata);

		CVolleyReturn cvr = volleyRequest(Request.Method.PUT, "/tss/"+mTSEId+"/client/"+clientID, request, null);
		// An error body without a code key throws JSONException out to getClient, which then
		// returns null.
		if (cvr.mErrorCode != null && (cvr.mErrorCode.getString("code").equals("E_ACCESS_DENIED") || cvr.mErrorCode.getString("code").equals("E_ADMIN_NOT_AUTHENTICATED")))
		{
			if (!recursively)
			{
				LogD(TAG, "Admin login");

				if(loginAdmin(mPIN, mNewTseID == null ? mTSEId : mNewTseID)){
					LogD(TAG, "Admin login");

					return createClient(androidId, true);
				}
			}
		}

		return (cvr.mErrorCode == null && cvr.mData != null) ? clientID.toString() : null;
	}

	/**
	 * PATCHes the TSS to the given state and returns true whenever the response has a body,
	 * whatever state it reports. On an admin-auth error it fills an empty mPIN from OdooLogin,
	 * syncing the POS config first if still empty, then logs in and retries once.
	 */
	private boolean initTSE(String state, boolean recursively) {
		long stime = System.currentTimeMillis();
		LogD(TAG, "initTSE()");

    	try{
			JSONObject request = new JSONObject();
			request.put("state", state);

	    	CVolleyReturn cvr = volleyRequest(Request.Method.PATCH, "/tss/"+mTSEId, request, null);
			if (cvr.mData != null)
			{
				String resultState = cvr.mData.getString("state");
				if (mDeepDebug)
					LogD(TAG, "time: " + (System.currentTimeMillis() - stime) + "ms, state: " + resultState);

				return true;
			}
			else if (cvr.mErrorCode != null && (cvr.mErrorCode.getString("code").equals("E_ACCESS_DENIED") || cvr.mErrorCode.getString("code").equals("E_ADMIN_NOT_AUTHENTICATED")))
			{
				if (!recursively)
				{
					LogD(TAG, "Admin login");

					if (mPIN == null || (mPIN != null && mPIN.length() == 0))
						mPIN = OdooLogin.getTSEApiPIN(mCtx);
					if (mPIN == null || (mPIN != null && mPIN.length() == 0))
					{
						OdooLogin.syncPOSConfig(mCtx);
						mPIN = OdooLogin.getTSEApiPIN(mCtx);
					}
					if(loginAdmin(mPIN, mTSEId)){
						LogD(TAG, "Admin login");

						return initTSE(state, true);
					}
				}
			}
		}
		catch(Exception ex){
			LogE(TAG, "initTSE()", ex);
		}

		return false;
	}
	
	/**
	 * POSTs the PIN to /admin/auth and treats any result without an error body as success,
	 * including a timeout where neither body arrived.
	 */
	private boolean loginAdmin(String pin, String tseId) {
		LogD(TAG, "loginAdmin(), tseId: " + tseId);

		JSONObject request = new JSONObject();
		try {
			request.put("admin_pin", pin);
			CVolleyReturn cvr = volleyRequest(Request.Method.POST, "/tss/"+tseId+"/admin/auth", request, null);
			return (cvr.mErrorCode == null);
		} catch (JSONException ex) {
			LogE(TAG, "loginAdmin()", ex);
		}

		return false;
	}

	/**
	 * PUTs a new TSS under a random UUID with the model label as metadata my_property_1. It stores
	 * admin_puk from the response in mPUK and returns the UUID, or null when the response has an
	 * error, lacks data or lacks admin_puk.
	 */
	private String createTSE(int tseModel) {
		UUID tseID = UUID.randomUUID();
		LogD(TAG, "createTSE(), tseId: " + tseID + ", metadata: " + tseModel);

    JSONObject request=null;
    try{
			// A model outside 0 to 3 throws here and is logged, and request stays null, so the PUT
			// goes out without a body.
			String metadata = mModelMap[tseModel];
      request = new JSONObject();
      JSONObject metadata1 = new JSONObject();
      metadata1.put("my_property_1", metadata);
      request.put("metadata", metadata1);
    }
    catch(Exception ex){
			LogE(TAG, "createTSE()", ex);
    }

    try{
			CVolleyReturn cvr = volleyRequest(Request.Method.PUT, "/tss/"+tseID, request, null);
			if (cvr.mErrorCode == null && cvr.mData != null)
			{
				mPUK = cvr.mData.getString("admin_puk");
				return tseID.toString();
			}
		}
		catch(JSONException ex){
			LogE(TAG, "createTSE()", ex);
		}

    return null;
	}	
	
	@Override
	public void updateTransaction(String androidId) {
		LogD(TAG, "updateTransaction(), androidId: " + androidId);
	}

	@Override
	public TSEStartTransationReturn startTransaction(String androidId, ProcessType type) {
		return startTransactionInt(androidId, false);
	}
	
	/**
	 * Opens a transaction by PUTting state ACTIVE with tx_revision=1 under a random UUID, and
	 * returns that UUID with latest_revision. If the service answers E_TSS_NOT_INITIALIZED it sets
	 * the TSS to INITIALIZED and tries once more; any other failure gives null.
	 */
	private TSEStartTransationReturn startTransactionInt(String androidId, boolean recursively) {
		String clientId = getClient(androidId);
		long stime = System.currentTimeMillis();
		UUID txID = UUID.randomUUID();
		LogD(TAG, "startTransaction(), androidId: " + androidId + " -> clientId: " + clientId + ", uuid: " + txID);

		try{
			JSONObject request = new JSONObject();
			request.put("state", "ACTIVE");
			// A null clientId leaves client_id out, because JSONObject.put with a null value
			// removes the key.
			request.put("client_id", clientId);
			HashMap<String, String> params = new HashMap<String, String>(){
				{
					put("tx_revision", String.valueOf(1));
				}
			};
			CVolleyReturn cvr = volleyRequest(Request.Method.PUT, "/tss/" + mTSEId + "/tx/" + txID, request, params);
			if (cvr.mData != null)
			{
				int latest_revision = cvr.mData.getInt("latest_revision");
				if (mDeepDebug)
					LogD(TAG, "time: " + (System.currentTimeMillis() - stime) + "ms");

				return new TSEStartTransationReturn(txID, latest_revision);
			}
			else if (cvr.mErrorCode != null && cvr.mErrorCode.getString("code").equals(E_TSS_NOT_INITIALIZED) && !recursively)
			{
				LogD(TAG, "startTransaction(), TSE not initialized");
				if (initTSE(E_TSS_INITIALIZED, false))
					return startTransactionInt(androidId, true);
			}
		}
		catch(Exception ex){
			LogE(TAG, "startTransaction()", ex);
		}

		return null;
	}
	
	
	/**
	 * Closes the transaction as FINISHED with tx_revision=2 and a standard_v1 order built from
	 * orderList, whose keys are (name, price) pairs and whose values are quantities. It returns
	 * the success body as text, or null on any error inside the try.
	 */
	@Override
	public String finishTransactionOrder(String androidId, TSEStartTransationReturn tseTransaction, MultiKeyMap orderList) {
		String clientId = getClient(androidId);
		long stime = System.currentTimeMillis();
		// A null tseTransaction throws here, before the try, out to the caller.
		LogD(TAG, "finishTransactionOrder(), androidId: " + androidId + " -> clientId: " + clientId + ", lastTransaction: " + tseTransaction.toString());

		String responce = null;
    try{
      JSONObject request = new JSONObject();
      request.put("state", "FINISHED");
      request.put("client_id", clientId);

      JSONObject schema = new JSONObject();
      JSONObject standard = new JSONObject();
      JSONObject order = new JSONObject();

      JSONArray lineItems = new JSONArray();

      MapIterator mapIterator = orderList.mapIterator();

			LogD(TAG, "* Order List");
			while (mapIterator.hasNext()) {
				mapIterator.next();
				// Keys must be (String, Float) and values Integer; anything else throws
				// ClassCastException and the method returns null.
				MultiKey key = (MultiKey) mapIterator.getKey();
				String name = (String) key.getKey(0);
				// A 300-character name keeps only its first 255 characters.
				if (name.length() > 255)
					name = name.substring(0, 255);
				Float price = (Float) key.getKey(1);
				Integer qty = (Integer) mapIterator.getValue();
				LogD(TAG, " qty: " + qty + ", name: " + name + ", price: " + price);

				JSONObject lineItem = new JSONObject();
				// Quantity goes out as a string, and price goes through PRundenSimple, so 2.5f
				// becomes "2.50".
				lineItem.put("quantity", qty.toString());
				lineItem.put("text", name);
				lineItem.put("price_per_unit", PRundenSimple(price));
				lineItems.put(lineItem);
			}
			order.put("line_items", lineItems);

			standard.put("order", order);
			schema.put("standard_v1", standard);
			request.put("schema", schema);
			final String data = request.toString();

			HashMap<String, String> params = new HashMap<String, String>(){
				{
					put("tx_revision", String.valueOf(2));
				}
			};

			if (mDeepDebug)
				LogD(TAG, "data: " + data);

			// Revision 2 follows the revision 1 sent when startTransactionInt opened the
			// transaction.
			CVolleyReturn cvr = volleyRequest(Request.Method.PUT, "/tss/" + mTSEId + "/tx/" + tseTransaction.tx_id, request, params);
			if (cvr.mData != null)
				responce = cvr.mData.toString();

			if (mDeepDebug)
				LogD(TAG, "time: " + (System.currentTimeMillis() - stime) + "ms");
		}
		catch(Exception ex){
			LogE(TAG, "finishTransactionOrder()", ex);
		}

		return responce;
	}


	/**
	 * Closes the transaction as FINISHED with tx_revision=2 and a RECEIPT schema: one amount per
	 * tax type, and one amount with currencyCode per payment type, both formatted by
	 * PRundenSimple. Array order follows the maps' iteration order. It returns the success body as
	 * text or null, and a null tseTransaction throws before the try.
	 */
	@Override
	public String finishTransactionReceipt(String androidId, TSEStartTransationReturn tseTransaction, Map<PaymentType, Float> paymentTypeList, Map<TaxType, Float> taxList, String currencyCode) {
		long stime = System.currentTimeMillis();
		String clientId = getClient(androidId);
		LogD(TAG, "finishTransactionReceipt(), androidId: " + androidId + " -> clientId: " + clientId + ", lastTransaction: " + tseTransaction.toString());

		String responce = null;
    try{
        // Receipt schema: receipt_type, amounts_per_vat_rate and amounts_per_payment_type

        JSONObject json = new JSONObject();
        json.put("state", "FINISHED");
        json.put("client_id", clientId);

        JSONObject schema = new JSONObject();
        JSONObject schema_standard = new JSONObject();

        JSONObject receipt = new JSONObject();

        receipt.put("receipt_type", "RECEIPT");

        JSONArray amounts_per_vat_rate = new JSONArray();
        LogD(TAG, "* Tax List");
				for (Map.Entry<TaxType, Float> mapIterator : taxList.entrySet()) {
					TaxType type = mapIterator.getKey();
					Float price = mapIterator.getValue();
					LogD(TAG, " type: " + type + ", price: " + price);

					JSONObject amount = new JSONObject();
					amount.put("vat_rate", type.getTaxType());
					amount.put("amount", PRundenSimple(price));
					amounts_per_vat_rate.put(amount);
				}
        receipt.put("amounts_per_vat_rate", amounts_per_vat_rate);

        JSONArray amounts_per_payment_type = new JSONArray();
        LogD(TAG, "* Payment List");
				for (Map.Entry<PaymentType, Float> mapIterator : paymentTypeList.entrySet()) {
					PaymentType type = mapIterator.getKey();
					Float price = mapIterator.getValue();
					LogD(TAG, " type: " + type + ", price: " + price);

					JSONObject amount = new JSONObject();
					amount.put("payment_type", type.getPaymentType());
					amount.put("amount", PRundenSimple(price));
					amount.put("currency_code", currencyCode);
					amounts_per_payment_type.put(amount);
				}
        receipt.put("amounts_per_payment_type", amounts_per_payment_type);

        schema_standard.put("receipt", receipt);
        schema.put("standard_v1", schema_standard);
        json.put("schema", schema);
        final String data = json.toString();
    		HashMap<String, String> params = new HashMap<String, String>(){
          {
            put("tx_revision", String.valueOf(2));
          }
        };

				if (mDeepDebug)
					LogD(TAG, "data: " + data);

				CVolleyReturn cvr = volleyRequest(Request.Method.PUT, "/tss/" + mTSEId + "/tx/" + tseTransaction.tx_id, json, params);
				if (cvr.mData != null)
					responce = cvr.mData.toString();

				if (mDeepDebug)
					LogD(TAG, "time: " + (System.currentTimeMillis() - stime) + "ms");


    }
    catch(Exception ex){
			LogE(TAG, "finishTransactionReceipt()", ex);
    }

    return responce;
	}

	/**
	 * Reads one transaction and wraps its id with latest_revision; returns null when the GET fails
	 * or the field is missing.
	 */
	private TSEStartTransationReturn getTransaction(UUID txID){
		long stime = System.currentTimeMillis();
		LogD(TAG, "getTransaction()");
		
		try{
			JSONObject json = volleyRequest(Request.Method.GET, "/tss/" + mTSEId + "/tx/" + txID, null, null).mData;
			if (json != null)
			{
				int latest_revision = json.getInt("latest_revision");
				if (mDeepDebug)
					LogD(TAG, "time: " + (System.currentTimeMillis() - stime) + "ms");

				return new TSEStartTransationReturn(txID, latest_revision);
			}
		}
		catch(Exception ex){
			LogE(TAG, "getTransaction()", ex);
		}
		
		return null;
	}
	
	/**
	 * Lists ACTIVE transactions of the TSS and cancels each one with tx_revision=2 and a raw
	 * record of process type SonstigerVorgang carrying a Base64 text. Successes and failures are
	 * counted for the final log. An exception while cancelling one transaction is logged without
	 * being counted, and the loop moves on.
	 */
	@Override
	public void garbageTasks(String androidId) {
		String clientId = getClient(androidId);
		long stime = System.currentTimeMillis();
		LogD(TAG, "garbageTasks(), androidId: " + androidId + " -> clientId: " + clientId);

		try{
			JSONObject json = volleyRequest(Request.Method.GET, "/tss/" + mTSEId + "/tx", null, new HashMap<String, String>(){
				{
					// The key is passed already encoded, since _volleyRequest appends keys
					// verbatim; decoded, it reads states[0].
					put("states%5B0%5D", "ACTIVE");
				}
			}).mData;

			int successfully = 0;
			int error = 0;
			if (json != null)
			{
				JSONArray dataArray = json.getJSONArray("data");
				for (int i=0; i < dataArray.length(); i++){
					json = dataArray.getJSONObject(i);
					// The path of the cancel request uses the listed transaction's number field.
					int tx_id = json.getInt("number");

					try{
						JSONObject request = new JSONObject();
						request.put("state", "CANCELLED");
						request.put("client_id", clientId);

						JSONObject schema = new JSONObject();
						JSONObject raw = new JSONObject();

						raw.put("process_type", ProcessType.SonstigerVorgang.getProcessType());
						String data = "offene Transaktion wurde automatisiert abgebrochen";
						// getBytes uses the platform default charset, and Base64.DEFAULT ends the
						// output with a line break.
						raw.put("process_data", android.util.Base64.encodeToString(data.getBytes(), android.util.Base64.DEFAULT));
						schema.put("raw", raw);
						request.put("schema", schema);

						HashMap<String, String> params = new HashMap<String, String>(){
							{
								put("tx_revision", String.valueOf(2));
							}
						};

						CVolleyReturn cvr = volleyRequest(Request.Method.PUT, "/tss/" + mTSEId + "/tx/" + tx_id, request, params);
						if (cvr.mData != null)
						{
							LogD(TAG, "transaction: " + tx_id + ", cancelled");
							successfully++;
						}
						else
						{
							LogE(TAG, "ERROR transaction: " + tx_id + ", cancelled");
							error++;
						}
					} catch(Exception ex){
						LogE(TAG, "transaction cancel", ex);
					}
				}
			}
			LogD(TAG, "garbageTasks beendet, successfully: "+successfully + ", error: "+error+", time: " + (System.currentTimeMillis() - stime) + "ms");
		} catch (Exception ex){
			LogE(TAG, "getTransactions()", ex);
		}
	}	

	/**
	 * Resolves the client for androidId, fetches its record and returns it as JSON text, or null
	 * when the GET fails.
	 */
	@Override
	public String getTSEClientInfo(String androidId) {
		long stime = System.currentTimeMillis();
		String clientId = getClient(androidId);
		LogD(TAG, "getTSEClientInfo()");

    try{
      JSONObject json = volleyRequest(Request.Method.GET, "/tss/" + mTSEId + "/client/" + clientId, null, null).mData;
      if (json != null)
			{
				final String info = json.toString();
				if (mDeepDebug)
					LogD(TAG, "time: " + (System.currentTimeMillis() - stime) + "ms");

				return info;
			}
    }
    catch(Exception ex){
      LogE(TAG, "getTSEClientInfo()", ex);
    }

    return null;
	}

	/**
	 * Returns the current TSS record as JSON text, or null when the GET fails.
	 */
	@Override
	public String getTSEInfo(String androidId) {
		long stime = System.currentTimeMillis();
		LogD(TAG, "getTSEInfo()");

    try{
    	JSONObject json = volleyRequest(Request.Method.GET, "/tss/" + mTSEId, null, null).mData;
			if (json != null)
			{
				final String info = json.toString();
				if (mDeepDebug)
					LogD(TAG, "time: " + (System.currentTimeMillis() - stime) + "ms");

				return info;
			}
    }
    catch(Exception ex){
			LogE(TAG, "getTSEInfo()", ex);
    }

    return null;
	}

	/**
	 * PATCHes /admin with the PUK and a new random 8-character PIN. It stores that PIN in mPIN
	 * only when the service answers with data and no error.
	 */
	private boolean changePIN(String PUK, String tseId){
		LogD(TAG, "changePIN(), tseId: " + tseId);

    try{
      JSONObject request = new JSONObject();
      request.put("admin_puk", PUK);
   		String newPIN = TSEUtils.getRandomString(8);
      request.put("new_admin_pin", newPIN);

    	CVolleyReturn cvr = volleyRequest(Request.Method.PATCH, "/tss/"+tseId+"/admin", request, null);
    	if (cvr.mErrorCode == null && cvr.mData != null)
    	{
    		mPIN = newPIN;
    		return true;
    	}
    }
    catch(JSONException ex){
			LogE(TAG, "changePIN()", ex);
    }

    return false;
	}	
}
