/*
 * Drives a remote fiscal signing unit through the Fiskaly SDK's HTTP client. connect stores the
 * unit id, builds the client from the given credentials and creates the Android-id cache, and each
 * request method depends on that state. A transaction runs in two steps. startTransaction puts a
 * new random transaction id into the ACTIVE state and returns it with its revision. A finish
 * method then puts the same id into FINISHED with an order or receipt body, sending that revision
 * as last_revision. Failures are logged and returned as null or false rather than thrown.
 */
package com.velralor.shareddb.fiscal.tse.fiskaly;

import android.content.Context;

import com.fiskaly.sdk.FiskalyClientException;
import com.fiskaly.sdk.FiskalyHttpClient;
import com.fiskaly.sdk.FiskalyHttpException;
import com.fiskaly.sdk.FiskalyHttpResponse;
import com.fiskaly.sdk.FiskalyHttpTimeoutException;
import com.velralor.shareddb.fiscal.tse.TSEAbstractDevice;
import com.velralor.shareddb.fiscal.tse.TSEStartTransationReturn;
import com.velralor.shareddb.fiscal.tse.TSEUtils;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.collections.MapIterator;
import org.apache.commons.collections.keyvalue.MultiKey;
import org.apache.commons.collections.map.MultiKeyMap;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TSEFiskalyOnlineDevice extends TSEAbstractDevice {
    private static final String TAG = "TSEFiskalyOnlineDevice";

    /**
     * Error code that startTransactionInt compares with a failed request's code to decide whether
     * to attempt one re-initialization.
     */
    private static final String E_TSS_NOT_INITIALIZED = "E_TSS_NOT_INITIALIZED";
    /**
     * State that initTSE sends and then expects back in the response.
     */
    private static final String E_TSS_INITIALIZED = "INITIALIZED";

    private final Charset UTF8_CHARSET = Charset.forName("UTF-8");

    /**
     * Set in connect and null until then, so connect must run before any request method.
     */
    private FiskalyHttpClient mClient;
    private Map<String, String> mClientMap;     // Android ID -> Fiskaly client ID

    /**
     * Unit id given to connect as machineUid; it forms the /tss/<id> prefix of every request path.
     */
    private String mTSEId;
    /**
     * Controls timing and payload logging; connect resets it to false.
     */
    private boolean mDeepDebug;

    public TSEFiskalyOnlineDevice(Context ctx) {
        super(ctx);
    }

    /**
     * Formats with two decimals and forces a dot separator, because String.format uses the default
     * locale: 2.5f gives "2,50" under a comma locale and becomes "2.50".
     */
    private String PRundenSimple(float value) {
        return String.format("%.02f", value).replace(",", ".");
    }

    /**
     * Registers a new client under this unit. A fresh random UUID serves as both the path id and
     * serial_number, and the Android id goes into metadata. Returns the UUID string only on status
     * 200, otherwise null; SDK and JSON exceptions propagate to the caller.
     */
    private String createClient(String clientId) throws FiskalyClientException, FiskalyHttpException, FiskalyHttpTimeoutException, IOException, JSONException {
        UUID uuid = UUID.randomUUID();

        JSONObject root = new JSONObject();
        root.put("serial_number", uuid);

        JSONObject metadata = new JSONObject();
        metadata.put("android_id", clientId);
        root.put("metadata", metadata);

        String data = root.toString();
        FiskalyHttpResponse res = mClient.request("PUT", "/tss/" + mTSEId + "/client/" + uuid, data.getBytes());
        TSEUtils.LogD(TAG, "createClient(), clientId: " + clientId + ", uuid: " + uuid);
        if(res.status == 200) {
            return uuid.toString();
        }

        return null;
    }

    // clientId: Android Device UID
    private String getClient(String clientId) {
        // Resolves the server client id for an Android id. A cached mapping wins; otherwise the
        // unit's client list is fetched. An empty list leads to createClient, and a non-empty list
        // yields the first entry's _id. Only successful results are cached, so a null result is
        // retried on the next call, and any exception is logged and gives null.
        TSEUtils.LogD(TAG, "assignClient(), androidId: " + clientId);
        try {

            // found in map
            if(mClientMap.containsKey(clientId)) {
                return mClientMap.get(clientId);
            }

            // get list of all clients assigned to the TSE, the first one is used
            FiskalyHttpResponse res = mClient.request("GET", "/tss/" + mTSEId + "/client", null, null);
            if (res.status == 200) {
                String responseString = new String(res.body, UTF8_CHARSET);
                JSONObject jsonObject = new JSONObject(responseString);

                JSONArray json_data = jsonObject.getJSONArray("data");
                // An empty data array means no client exists yet for this unit.
                if(json_data.length() == 0) {
                    String newClientId = createClient(clientId);

                    if (newClientId != null) {
                        mClientMap.put(clientId, newClientId);
                        return newClientId;
                    }

                }
                else {
                    JSONObject json_client = json_data.getJSONObject(0);
                    String fiskalyClientId = json_client.getString("_id");

                    // metadata must be present as an object, or getJSONObject throws and the
                    // method returns null; android_id inside it is optional and is only logged.
                    JSONObject json_metadata = json_client.getJSONObject("metadata");
                    String metadata_android_id = null;
                    if(json_metadata.has("android_id")) {
                        metadata_android_id = json_metadata.getString("android_id");
                    }

                    TSEUtils.LogD(TAG, "fiskalyClientId: " + fiskalyClientId + ", metadata_android_id: " + metadata_android_id);

                    // The first client is cached for this Android id whatever its metadata holds,
                    // so later calls for the same id skip the request.
                    mClientMap.put(clientId, fiskalyClientId);
                    return fiskalyClientId;
                }
            }
        } catch (Exception e) {
            TSEUtils.LogE(TAG, "connect()", e);
        }

        return null;
    }

    /**
     * Reads an existing transaction and pairs its latest_revision with the given id, the same
     * shape startTransactionInt returns; null on a non-200 status or any exception.
     */
    private TSEStartTransationReturn getTransaction(UUID uuidTransation) {
        long start, end;
        start = System.currentTimeMillis();

        TSEUtils.LogD(TAG, "getTransaction()");

        try {
            FiskalyHttpResponse res = mClient.request("GET", "/tss/" + mTSEId + "/tx/" + uuidTransation);
            if(res.status == 200) {
                end = System.currentTimeMillis();

                String responseString = new String(res.body, UTF8_CHARSET);
                JSONObject jsonObject = new JSONObject(responseString);

                int latest_revision = jsonObject.getInt("latest_revision");

                if(mDeepDebug) {
                    TSEUtils.LogD(TAG, "time: " + (end - start) + "ms" + ", res: " + res);
                }

                return new TSEStartTransationReturn(uuidTransation, latest_revision);
            }
        } catch (Exception e) {
            TSEUtils.LogE(TAG, "startTransaction()", e);
        }

        return null;
    }

    /**
     * Puts the unit into the INITIALIZED state. Returns true only when a 200 response echoes that
     * state; any other state, status or exception gives false.
     */
    private boolean initTSE() {
        long start, end;
        start = System.currentTimeMillis();

        TSEUtils.LogD(TAG, "initTSE()");

        try {
            JSONObject root = new JSONObject();
            root.put("state", E_TSS_INITIALIZED);

            String data = root.toString();
            FiskalyHttpResponse res = mClient.request("PUT", "/tss/" + mTSEId, data.getBytes());
            if(res.status == 200) {
                end = System.currentTimeMillis();

                String responseString = new String(res.body, UTF8_CHARSET);
                JSONObject jsonObject = new JSONObject(responseString);

                String state = jsonObject.getString("state");

                if(mDeepDebug) {
                    TSEUtils.LogD(TAG, "time: " + (end - start) + "ms" + ", res: " + res);
                }

                if (state.equals(E_TSS_INITIALIZED)) {
                    return true;
                }
            }
        } catch (Exception e) {
            TSEUtils.LogE(TAG, "startTransaction()", e);
        }

        return false;
    }

    /**
     * Opens a transaction. The Android id is resolved first, a fresh UUID becomes the transaction
     * id, and a PUT with state ACTIVE and the client id creates it. On 200 the id and the
     * response's latest_revision are returned for the finish methods. flag marks a retry: a first
     * failure coded E_TSS_NOT_INITIALIZED runs initTSE once and recurses with flag true, so a
     * second such failure is logged instead of looping.
     */
    private TSEStartTransationReturn startTransactionInt(String clientId, boolean flag) {

        long start, end;

        String fiskalyClientId = getClient(clientId);
        // Timing starts after the client lookup, so the logged time covers only the PUT.
        start = System.currentTimeMillis();

        TSEUtils.LogD(TAG, "startTransaction(), androidId: " + clientId + " -> clientId: " + fiskalyClientId);

        // A new id is drawn on every call, including the retry, so a failed attempt's id is not
        // sent again.
        UUID uuidTransation = UUID.randomUUID();

        try {
            JSONObject root = new JSONObject();
            root.put("state", "ACTIVE");
            root.put("client_id", fiskalyClientId);

            String data = root.toString();
            FiskalyHttpResponse res = mClient.request("PUT", "/tss/" + mTSEId + "/tx/" + uuidTransation, data.getBytes());
            if(res.status == 200) {
                end = System.currentTimeMillis();

                String responseString = new String(res.body, UTF8_CHARSET);
                JSONObject jsonObject = new JSONObject(responseString);

                // Kept so the finish methods can send it as last_revision.
                int latest_revision = jsonObject.getInt("latest_revision");

                if(mDeepDebug) {
                    TSEUtils.LogD(TAG, "time: " + (end - start) + "ms" + ", res: " + res);
                }

                return new TSEStartTransationReturn(uuidTransation, latest_revision);
            }
        } catch (FiskalyHttpException e) {
            String errorDesc = e.getError();
            String errorCode = e.getCode();

            // try re-init
            if(errorCode != null && errorCode.equals(E_TSS_NOT_INITIALIZED) && flag == false) {
                TSEUtils.LogD(TAG, "startTransaction(), TSE not initialized");

                if(initTSE()) {
                    return startTransactionInt(clientId, true);
                }
            }

            // Reached when the code differs, a retry already ran or initTSE returned false; the
            // method then returns null.
            TSEUtils.LogE(TAG, "startTransaction()" + ", error: " + errorDesc + ", code: " + errorCode);
            TSEUtils.LogE(TAG, "startTransaction()", e);
        } catch (Exception e) {
            TSEUtils.LogE(TAG, "startTransaction()", e);
        }

        return null;
    }

    /**
     * Only machineUid, androidId, user and password are used; user and password go to the HTTP
     * client with a fixed base URL, and baudRate and port are ignored. A new client map is created
     * on each call, dropping earlier mappings. Returns true even when the client lookup yields
     * null, because getClient catches its own errors; false comes only from an exception thrown
     * here.
     */
    @Override
    public boolean connect(String machineUid, String androidId, String user, String password, String baudRate, String port) {

        TSEUtils.LogD(TAG, "connect(), tseId: " + machineUid);

        try {
            mDeepDebug = false;

            mTSEId = machineUid;
            mClient = new FiskalyHttpClient(user, password, "https://kassensichv.io/api/v1");
            mClientMap = new HashMap<String, String>();

            // Fills the cache for this device; the result itself only reaches the log.
            String fiskalyClientId = getClient(androidId);
            TSEUtils.LogD(TAG, "clientId: " + fiskalyClientId);

            return true;
        }
        catch (Exception e) {
            TSEUtils.LogE(TAG, "connect()", e);
        }

        return false;
    }

    /**
     * process_type is not used; each call starts with flag false, so one re-init retry is allowed.
     */
    @Override
    public TSEStartTransationReturn startTransaction(String clientId, TSEUtils.ProcessType process_type) {
        return startTransactionInt(clientId, false);
    }

    /**
     * Empty body: nothing is done for this device type.
     */
    @Override
    public void garbageTasks(String clientId) {
    }

    /**
     * Puts the unit into the DISABLED state; true only when a 200 response reports DISABLED, false
     * for any other state, status or exception.
     */
    public boolean disableTSE() {

        long start, end;
        start = System.currentTimeMillis();

        TSEUtils.LogD(TAG, "disableTSE()");

        try {
            JSONObject root = new JSONObject();
            root.put("state", "DISABLED");

            String data = root.toString();
            FiskalyHttpResponse res = mClient.request("PUT", "/tss/" + mTSEId, data.getBytes());
            if(res.status == 200) {
                end = System.currentTimeMillis();

                String responseString = new String(res.body, UTF8_CHARSET);
                JSONObject jsonObject = new JSONObject(responseString);

                String state = jsonObject.getString("state");

                if(mDeepDebug) {
                    TSEUtils.LogD(TAG, "time: " + (end - start) + "ms" + ", res: " + res);
                }

                if (state.equals("DISABLED")) {
                    return true;
                }
            }
        } catch (Exception e) {
            TSEUtils.LogE(TAG, "startTransaction()", e);
        }

        return false;
    }

    /**
     * Sets the transaction from startTransaction to FINISHED with an order body. orders maps
     * (name, unit price) keys to quantities: key ("Tea", 2.5f) with value 3 becomes the line item
     * {quantity "3", text "Tea", price_per_unit "2.50"}. The PUT sends the start call's revision
     * as last_revision and returns the raw response body on 200, otherwise null.
     */
    @Override
    public String finishTransactionOrder(String clientId, TSEStartTransationReturn tseStartTransationReturn, MultiKeyMap orders) {

        String data;
        long start, end;

        String fiskalyClientId = getClient(clientId);
        start = System.currentTimeMillis();
        // tseStartTransationReturn must not be null: this toString call sits outside the try, so a
        // null would throw out of the method.
        TSEUtils.LogD(TAG, "finishTransactionOrder(), androidId: " + clientId + " -> clientId: " + fiskalyClientId + ", lastTransaction: " + tseStartTransationReturn.toString());

        String result = null;

        try {
            JSONObject root = new JSONObject();
            root.put("state", "FINISHED");
            root.put("client_id", fiskalyClientId);

            JSONObject schema = new JSONObject();
            JSONObject standard_v1 = new JSONObject();
            JSONObject order = new JSONObject();
            JSONArray line_items = new JSONArray();

            MapIterator it = orders.mapIterator();

            TSEUtils.LogD(TAG, "* Order List");

            while (it.hasNext()) {
                it.next();

                MultiKey mk = (MultiKey)it.getKey();

                String name = (String)mk.getKey(0);
                // Names longer than 255 characters are cut to their first 255.
                if(name.length() > 255) {
                    name = name.substring(0, 255);
                }

                // Key part 0 must be a String, key part 1 a Float and the value an Integer, or a
                // cast throws and the whole call returns null.
                Float price_per_unit = ((Float)mk.getKey(1));
                Integer quantity = (Integer) it.getValue();

                TSEUtils.LogD(TAG, " qty: " + quantity + ", name: " + name + ", price: " + price_per_unit);

                JSONObject item1 = new JSONObject();
                // Quantity is sent as a string, not a number.
                item1.put("quantity", quantity.toString());
                item1.put("text", name);
                item1.put("price_per_unit", PRundenSimple(price_per_unit));
                line_items.put(item1);
            }

            order.put("line_items", line_items);
            standard_v1.put("order", order);
            schema.put("standard_v1", standard_v1);

            root.put("schema", schema);

            data = root.toString();

            // An anonymous HashMap subclass holding the single query parameter, with the revision
            // cast to int.
            Map querys = new HashMap<String, Integer>() {{
                put("last_revision", (int) tseStartTransationReturn.latest_revision);
            }};

            if(mDeepDebug) {
                TSEUtils.LogD(TAG, "data: " + data);
            }

            // The path reuses the transaction id chosen by startTransactionInt.
            FiskalyHttpResponse res = mClient.request("PUT", "/tss/" + mTSEId + "/tx/" + tseStartTransationReturn.tx_id, data.getBytes(), querys);
            if(res.status == 200) {
                result = new String(res.body, UTF8_CHARSET);
            }

            if(mDeepDebug) {
                end = System.currentTimeMillis();
                TSEUtils.LogD(TAG, "time: " + (end - start) + "ms" + ", res: " + res);
            }
        } catch (Exception e) {
            TSEUtils.LogE(TAG, "startTransaction()", e);
        }

        return result;
    }

    /**
     * Sets the transaction to FINISHED with a receipt body of type RECEIPT. It has one
     * amounts_per_vat_rate entry per taxMap entry and one amounts_per_payment_type entry per
     * paymentMap entry. Each amount is formatted by PRundenSimple, and every payment carries the
     * same currency. Empty maps give empty arrays. As in finishTransactionOrder, last_revision is
     * sent and the raw body is returned on 200, otherwise null.
     */
    @Override
    public String finishTransactionReceipt(String clientId, TSEStartTransationReturn tseStartTransationReturn, Map<TSEUtils.PaymentType, Float> paymentMap, Map<TSEUtils.TaxType, Float> taxMap, String currency) {

        String data;
        long start, end;
        start = System.currentTimeMillis();

        String fiskalyClientId = getClient(clientId);
        // The same non-null requirement on tseStartTransationReturn applies here, since toString
        // runs outside the try.
        TSEUtils.LogD(TAG, "finishTransactionReceipt(), androidId: " + clientId + " -> clientId: " + fiskalyClientId + ", lastTransaction: " + tseStartTransationReturn.toString());

        String result = null;

        try {
            JSONObject root = new JSONObject();
            root.put("state", "FINISHED");
            root.put("client_id", fiskalyClientId);

            JSONObject schema = new JSONObject();
            JSONObject standard_v1 = new JSONObject();
            JSONObject receipt = new JSONObject();
            receipt.put("receipt_type", "RECEIPT");

            JSONArray amounts_per_vat_rate = new JSONArray();

            TSEUtils.LogD(TAG, "* Tax List");

            for (Map.Entry<TSEUtils.TaxType, Float> entry : taxMap.entrySet()) {
                TSEUtils.TaxType type = entry.getKey();
                Float price = entry.getValue();

                TSEUtils.LogD(TAG, " type: " + type + ", price: " + price);

                JSONObject item = new JSONObject();
                item.put("vat_rate", type.getTaxType());
                item.put("amount", PRundenSimple(price));
                amounts_per_vat_rate.put(item);
            }

            receipt.put("amounts_per_vat_rate", amounts_per_vat_rate);

            // get payments info
            JSONArray amounts_per_payment_type = new JSONArray();

            TSEUtils.LogD(TAG, "* Payment List");

            for (Map.Entry<TSEUtils.PaymentType, Float> entry : paymentMap.entrySet()) {
                TSEUtils.PaymentType type = entry.getKey();
                Float price = entry.getValue();

                TSEUtils.LogD(TAG, " type: " + type + ", price: " + price);

                JSONObject item = new JSONObject();
                // An entry with a null amount throws inside PRundenSimple's unboxing, and the call
                // returns null.
                item.put("payment_type", type.getPaymentType());
                item.put("amount", PRundenSimple(price));
                item.put("currency_code", currency);
                amounts_per_payment_type.put(item);
            }

            receipt.put("amounts_per_payment_type", amounts_per_payment_type);

            standard_v1.put("receipt", receipt);
            schema.put("standard_v1", standard_v1);

            root.put("schema", schema);

            data = root.toString();

            // Same single last_revision query as in finishTransactionOrder.
            Map querys = new HashMap<String, Integer>() {{
                put("last_revision", (int) tseStartTransationReturn.latest_revision);
            }};

            if(mDeepDebug) {
                TSEUtils.LogD(TAG, "data: " + data);
            }

            FiskalyHttpResponse res = mClient.request("PUT", "/tss/" + mTSEId + "/tx/" + tseStartTransationReturn.tx_id, data.getBytes(), querys);
            if(res.status == 200) {
                result = new String(res.body, UTF8_CHARSET);
            }

            if(mDeepDebug) {
                end = System.currentTimeMillis();
                TSEUtils.LogD(TAG, "time: " + (end - start) + "ms" + ", res: " + res);
            }
        } catch (Exception e) {
            TSEUtils.LogE(TAG, "startTransaction()", e);
        }

        return result;
    }

    /**
     * Only logs; no request is sent.
     */
    @Override
    public void updateTransaction(String clientId) {
        TSEUtils.LogD(TAG, "updateTransaction(), androidId: " + clientId);
    }

    /**
     * clientId is not used; returns the unit's raw JSON from a GET, or null on a non-200 status or
     * any exception.
     */
    @Override
    public String getTSEInfo(String clientId) {
        long start, end;
        start = System.currentTimeMillis();

        TSEUtils.LogD(TAG, "getTSEInfo()");

        try {
            FiskalyHttpResponse res = mClient.request("GET", "/tss/" + mTSEId);
            if(res.status == 200) {
                end = System.currentTimeMillis();
                String responseString = new String(res.body, UTF8_CHARSET);

                if(mDeepDebug) {
                    TSEUtils.LogD(TAG, "time: " + (end - start) + "ms" + ", res: " + res);
                }

                return responseString;
            }
        } catch (Exception e) {
            TSEUtils.LogE(TAG, "getTSEInfo()", e);
        }

        return null;
    }

    /**
     * Resolves the Android id through getClient, then returns that client's raw JSON, or null on a
     * non-200 status or any exception.
     */
    @Override
    public String getTSEClientInfo(String clientId) {
        long start, end;
        start = System.currentTimeMillis();

        String fiskalyClientId = getClient(clientId);

        TSEUtils.LogD(TAG, "getTSEClientInfo()");

        try {
            FiskalyHttpResponse res = mClient.request("GET", "/tss/" + mTSEId + "/client/" + fiskalyClientId);
            if(res.status == 200) {
                end = System.currentTimeMillis();
                String responseString = new String(res.body, UTF8_CHARSET);

                if(mDeepDebug) {
                    TSEUtils.LogD(TAG, "time: " + (end - start) + "ms" + ", res: " + res);
                }

                return responseString;
            }
        } catch (Exception e) {
            TSEUtils.LogE(TAG, "getTSEClientInfo()", e);
        }

        return null;
    }

}
