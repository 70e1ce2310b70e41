/*
 * Keeps the service settings in one process-wide object, saved as a single serialized blob under a
 * fixed key through ServiceStatesDBOpenHelper. getinstance returns the cached object, or restores
 * it from the blob, or creates and stores a fresh one; newinstance always starts fresh. Each
 * setter assigns its field and then calls store. store serializes the static singleton rather than
 * the receiver, so setters only persist changes made on the object that getinstance or newinstance
 * handed out. The conflict map of tables and timestamp columns travels inside the same blob and
 * can also be exchanged as raw bytes.
 */
package com.velralor.shareddb.smartorderservice;

import app.log.AppLog;

import android.content.Context;

import com.velralor.shareddb.support.Support;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

@SuppressWarnings("serial")
public class ServicePreferences implements Serializable {

	private static final String TAG = "ServicePreferences";
	private static final String GLOBALPREFS_KEY = "globalprefskey";
	/**
	 * Print timeouts are in milliseconds. Inside the setters, 0 selects the default and any value
	 * below the minimum, negatives included, is raised to the minimum.
	 */
	private static final int PRINTSERVICE_DEFAULT_CONNECT_TIMEOUT = 6000;
	private static final int PRINTSERVICE_MIN_CONNECT_TIMEOUT = 5000;
	private static final int PRINTSERVICE_DEFAULT_STATUS_TIMEOUT = 6000;
	private static final int PRINTSERVICE_MIN_STATUS_TIMEOUT = 1500;
	/**
	 * Static, so it is never part of the blob itself; store always serializes whatever object this
	 * field points at.
	 */
	protected static transient ServicePreferences m_instance = null;
	/**
	 * Fixed so that blobs written before fields were added or removed still deserialize. Fields
	 * missing from an old blob come back as 0, false or null rather than their initializers,
	 * because deserialization runs no field initializers of this class.
	 */
	private static final long serialVersionUID = 5061509182414137103L;
    /**
     * Upper bound in milliseconds applied by getServerseekdelay.
     */
    private static final int MAX_SERVERSEEK_DELAY = 120000;

    //region PRINT
	protected int printConnectTimeout = 0;
	/**
	 * Both print timeouts stay 0 until their setters run, because the 6000 ms default is applied
	 * only inside those setters.
	 */
	protected int printStatusTimeout = 0;
	protected boolean printDisableExtraLogging = false;
	protected boolean printFastConnectMode = false;
	//endregion

	protected String RKSVAESKey = "";
	protected String RKSVCashId = "";

	//region RKSV

	protected boolean RKSVEnable = false;
	protected int RKSVSignatureDevicePort = 0;
	protected int RKSVSignatureDeviceTimeout = 2000;
	protected boolean RKSVSignatureDeviceStandby = false;
	protected int RKSVSignatureQRSize = 0;
	
	protected int syncServerIP = 0;
	protected int syncServerPort = 0;
	protected int syncServerInterval = 0;
	protected String syncServerUserName = "";
	protected String syncServerPWD = "";
	protected String syncWorkingDir = "";
	protected String RKSVCertSerial = "";
	protected String RKSVDeviceAddress = "";
	protected String RKSVTurnoverPreviuosReceiptTable = "";
	protected String RKSVTurnoverPreviuosReceiptField = "";
	protected String RKSVTurnoverPreviuosReceiptKey = "";
	protected String RKSVTurnoverValue = "";
	protected String RKSVPreviuosReceiptValue = "";
	protected String RKSVNetPwd = "";
	protected String RKSVNetUser = "";
	//endregion



	protected String dbPath = "";

    protected boolean syncEnable = false;
	protected boolean lockSSID = true;
	protected String staticSSID = "";
	protected boolean ipStaticDynamic = false;
	protected boolean TCPoverUDP = false;
	protected int serverIP = 0;
	protected int UDPserverPort = 0;
	protected int UDPclientPort = 0;
	protected int TCPserverPort = 0;
	protected int TCPclientPort = 0;

	// True = highperformance
	protected boolean wifiLockType = true;
	protected int version = 1;
	protected boolean istserver = false;
	protected int geraeteMode = 0;

	protected int geraeteTimeout = 0;
	/**
	 * Reads as -1 until setAusgabestelleId stores a value.
	 */
	protected long ausgabestelleId = -1;
	/**
	 * Stored as a Class object inside the blob, so restoring needs that class to still be
	 * loadable.
	 */
	protected Class<?> Classvonhomeactivity = null;

	protected String notificationTitle = "";
	protected String notificationText = "";
	protected String notificationScrollText = "";
	/**
	 * Boxed, so it reads back as null after setdbExt(null) or from a blob that lacked this field.
	 */
	protected Boolean dbExt = false;

	/**
	 * Private but not transient, so it is serialized with everything else and its last stored
	 * value survives a restart.
	 */
	private boolean knotengestartet = false;
	/**
	 * Also drives getServerseekdelay, which returns half of it.
	 */
	protected long maxbriefdelay = 60000;
	protected String identifier = "";
	protected String deviceName = "";
	protected int pollingdelay = 1000;

	protected boolean lizenzgestoppt = false;

	/**
	 * Map mit Namen der Tabellen und mit Namen der Spalten, wo Zeitstempel
	 * evaluiert werden muss
	 */

	protected Map<String, HashMap<String, Boolean>> timeStampCol = new HashMap<String, HashMap<String, Boolean>>();

	/**
	 * Transient, so a restored object has null here until getinstance sets it; every setter passes
	 * it to store.
	 */
	protected transient Context m_context = null;

	/**
	 * Holds the application context, which lives as long as the process, rather than the caller's
	 * possibly shorter-lived context.
	 */
	public ServicePreferences(Context context) {
		m_context = context.getApplicationContext();
	}

	/**
	 * Synchronized on the class so two threads cannot both restore or create. The order is cached
	 * object, then stored blob, then fresh defaults that are stored right away so the next start
	 * finds a blob.
	 */
	public static synchronized ServicePreferences getinstance(Context context) {
        // The cached path returns early and leaves m_context as it was set on the first call.
        if (m_instance != null) {
            return m_instance;
        }

        AppLog.log(TAG, "getinstance() m_instance==null 1.");
        m_instance = restore(context);
        if (m_instance == null) {
            AppLog.log(TAG, "getinstance() m_instance==null 2.");
            m_instance = new ServicePreferences(context);
            m_instance.store(m_instance.m_context);
        }

        // Needed after restore because m_context is transient and comes back null, and later
        // setters rely on it in store.
        m_instance.m_context = context.getApplicationContext();

        return m_instance;
    }

	/**
	 * Discards current settings: the defaults object replaces the singleton and overwrites the
	 * blob under the same key, so earlier values are lost.
	 */
	public static synchronized ServicePreferences newinstance(Context context){
		m_instance = new ServicePreferences(context);
		m_instance.store(m_instance.m_context);
		
		return m_instance;
	}

	/**
	 * Does not touch m_instance, and the object it returns has a null m_context until getinstance
	 * fills it in.
	 */
	public static ServicePreferences restore(Context context) {
		// Diese Methode stellt Preferences wieder her oder gibt null
		byte[] preferencesRawbyteArray = null;

		// Tries once more on failure: if the first read throws, cleanupterminals runs and the read
		// is repeated. A second failure is only logged and the method then returns null.
		try {
			preferencesRawbyteArray = ServiceStatesDBOpenHelper.getinstance(
					context).getblob(GLOBALPREFS_KEY);
		} catch (Exception e) {
			AppLog.log(TAG, "Fehler beim öffnen von Tabelle knotenstatstable");
			AppLog.exception(null, e);
			try {
				ServiceStatesDBOpenHelper.getinstance(context)
						.cleanupterminals();
				preferencesRawbyteArray = ServiceStatesDBOpenHelper
						.getinstance(context).getblob(GLOBALPREFS_KEY);
				AppLog.log(TAG, "Tabelle knotenstatstable neu erzeugt");
			} catch (Exception e2) {
				AppLog.exception(null, e2);
			}
		}

		// A null blob means nothing was stored yet; getinstance then creates and stores defaults.
		if (preferencesRawbyteArray != null) {
			return (ServicePreferences) Support
					.deserializearray(preferencesRawbyteArray);
		}

		return null;
	}

	public long getAusgabestelleId() {
		return ausgabestelleId;
	}

	public Class<?> getClassvonhomeactivity() {
		return Classvonhomeactivity;
	}

	/**
	 * Returns the column map stored for the table name, or null when the table has no entry.
	 */
	public HashMap<String, Boolean> getConflictColumns(String table) {
		return timeStampCol.get(table);
	}

	/**
	 * Serializes the whole table map; putConflictTableRaw accepts these bytes back.
	 */
	public byte[] getConflictColumnsRaw() {
		return Support.serializeobject(timeStampCol);
	}

	public String getDbPath() {
		return dbPath;
	}

	public String getDeviceName() {
		return deviceName;
	}

	public int getGeraeteMode() {
		return geraeteMode;
	}
	
	public int getGeraeteTimeout() {
		return geraeteTimeout;
	}

	public String getIdentifier() {
		return identifier;
	}

	public boolean getLockSSID() {
		return lockSSID;
	}

	public long getMaxbriefdelay() {
		return maxbriefdelay;
	}

	public String getNotificationScrollText() {
		return notificationScrollText;
	}

	public String getNotificationText() {
		return notificationText;
	}

	public String getNotificationTitle() {
		return notificationTitle;
	}

	public int getPollingdelay() {
		return pollingdelay;
	}

	public int getPrintConnectTimeout() {
		return printConnectTimeout;
	}

	public boolean getPrintDisableExtraLogging() {
		return printDisableExtraLogging;
	}

	public boolean getPrintFastConnectMode() {
		return printFastConnectMode;
	}

	public int getPrintStatusTimeout() {
		return printStatusTimeout;
	}

	public String getRKSVAESKey() {
		return RKSVAESKey;
	}

	public String getRKSVCashId() {
		return RKSVCashId;
	}

	public String getRKSVCertSerial() {
		return RKSVCertSerial;
	}

	public String getRKSVDeviceAddress() {
		return RKSVDeviceAddress;
	}

	/**
	 * Logs on every read, so frequent callers add one log line per call.
	 */
	public boolean getRKSVEnable() {
		AppLog.log(TAG, "get RKSVEnable: " + RKSVEnable);
		return RKSVEnable;
	}

	public String getRKSVNetPwd() {
		return RKSVNetPwd;
	}

	public String getRKSVNetUser() {
		return RKSVNetUser;
	}

	public String getRKSVPreviuosReceiptValue() {
		return RKSVPreviuosReceiptValue;
	}

	public int getRKSVSignatureDevicePort() {
		return RKSVSignatureDevicePort;
	}

	public boolean getRKSVSignatureDeviceStandby() {
		return RKSVSignatureDeviceStandby;
	}

	public int getRKSVSignatureDeviceTimeout() {
		return RKSVSignatureDeviceTimeout;
	}

	public int getRKSVSignatureQRSize() {
		return RKSVSignatureQRSize;
	}

	public String getRKSVTurnoverPreviuosReceiptField() {
		return RKSVTurnoverPreviuosReceiptField;
	}

	public String getRKSVTurnoverPreviuosReceiptKey() {
		return RKSVTurnoverPreviuosReceiptKey;
	}

	public String getRKSVTurnoverPreviuosReceiptTable() {
		return RKSVTurnoverPreviuosReceiptTable;
	}

	public String getRKSVTurnoverValue() {
		return RKSVTurnoverValue;
	}

	public int getServerIP() {
		return serverIP;
	}

	/**
	 * Half of maxbriefdelay, capped at MAX_SERVERSEEK_DELAY. The default 60000 gives 30000.
	 * Anything up to 240000 passes through halved, while 300000 gives 150000 and is cut to 120000.
	 */
	public long getServerseekdelay() {
        long longdelay = (maxbriefdelay / 2);
        return longdelay > MAX_SERVERSEEK_DELAY ? MAX_SERVERSEEK_DELAY : longdelay;
	}

	public boolean getStaticDynamic() {
		return ipStaticDynamic;
	}

	public String getStaticSSID() {
		return staticSSID;
	}

	public boolean getSyncEnable() {
		return syncEnable;
	}

	public int getSyncServerIP() {
		return syncServerIP;
	}

	public int getSyncServerInterval() {
		return syncServerInterval;
	}

	public String getSyncServerPWD() {
		return syncServerPWD;
	}

	public int getSyncServerPort() {
		return syncServerPort;
	}

	public String getSyncServerUserName() {
		return syncServerUserName;
	}

	public String getSyncWorkingDir() {
		return syncWorkingDir;
	}

	public int getTCPClientPort() {
		return TCPclientPort;
	}

	public int getTCPServerPort() {
		return TCPserverPort;
	}

	public boolean getTCPoverUDP() {
		return TCPoverUDP;
	}

	public int getUDPClientPort() {
		return UDPclientPort;
	}

	public int getUDPServerPort() {
		return UDPserverPort;
	}

	public int getVersion() {
		return version;
	}

	public boolean getWIFILockType() {
		return wifiLockType;
	}

	public Boolean getdbExt() {
		return dbExt;
	}

	public boolean isIstserver() {
		return istserver;
	}

	public boolean isKnotengestartet() {
		return knotengestartet;
	}
	
	public boolean isLizenzgestoppt() {
		return lizenzgestoppt;
	}

	/**
	 * Replaces any earlier entry with the same name. If store throws, false is returned but the
	 * entry stays in memory, so memory and the stored blob differ until a later store succeeds.
	 */
	public boolean putConflictTable(String name,
			HashMap<String, Boolean> indexes) {
		try {
			timeStampCol.put(name, indexes);
			store(m_context);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Replaces the whole map with the deserialized bytes, such as those from
	 * getConflictColumnsRaw. Unlike putConflictTable, exceptions from deserializing or storing are
	 * not caught.
	 */
	@SuppressWarnings("unchecked")
	public void putConflictTableRaw(byte[] res) {
		timeStampCol = (Map<String, HashMap<String, Boolean>>) Support
				.deserializearray(res);
		store(m_context);
	}

		/**
		 * Like every setter below, assigns the field and then reserializes the full object, so
		 * changing several fields costs one database write each.
		 */
		public void setAusgabestelleId(long ausgabestelleId) {
		this.ausgabestelleId = ausgabestelleId;
		store(m_context);
	}

	public void setClassvonhomeactivity(Class<?> classvonhomeactivity) {
		Classvonhomeactivity = classvonhomeactivity;
		store(m_context);
	}

	public void setDbPath(String dbPath) {
		this.dbPath = dbPath;
		store(m_context);
	}

	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
		store(m_context);
	}

	public void setGeraeteMode(int geraeteMode) {
		this.geraeteMode = geraeteMode;
		store(m_context);
	}
	
	public void setGeraeteTimeout(int geraeteTimeout) {
		this.geraeteTimeout = geraeteTimeout;
		store(m_context);
	}

	public void setIdentifier(String identifier) {
		this.identifier = identifier;
		store(m_context);
	}

	public void setIstserver(boolean istserver) {
		this.istserver = istserver;
		store(m_context);
	}

	public void setKnotengestartet(boolean knotengestartet) {
		this.knotengestartet = knotengestartet;
		store(m_context);
	}

	public void setLizenzgestoppt(boolean lizenziert) {
		this.lizenzgestoppt = lizenziert;
		store(m_context);
	}

	public void setLockSSID(boolean lockSSID) {
		this.lockSSID = lockSSID;
		store(m_context);
	}

	public void setMaxbriefdelay(long maxbriefdelay) {
		this.maxbriefdelay = maxbriefdelay;
		store(m_context);
	}

	public void setNotificationScrollText(String scrollstatustext) {
		this.notificationScrollText = scrollstatustext;
		store(m_context);
	}

	public void setNotificationText(String statustext) {
		this.notificationText = statustext;
		store(m_context);
	}

	public void setNotificationTitle(String notificationTitle) {
		this.notificationTitle = notificationTitle;
		store(m_context);
	}

	public void setPollingdelay(int pollingdelay) {
		this.pollingdelay = pollingdelay;
		store(m_context);
	}

	/**
	 * 0 selects the 6000 ms default, anything below 5000 becomes 5000, and larger values are kept.
	 * For example, 0 gives 6000, 3000 gives 5000, -1 gives 5000, and 8000 stays 8000.
	 */
	public void setPrintConnectTimeout(int ms) {
		if (ms == 0) {
			printConnectTimeout = PRINTSERVICE_DEFAULT_CONNECT_TIMEOUT;
		}
		else if (ms < PRINTSERVICE_MIN_CONNECT_TIMEOUT) {
			printConnectTimeout = PRINTSERVICE_MIN_CONNECT_TIMEOUT;
		}
		else {
			printConnectTimeout = ms;
		}
		store(m_context);
	}

	public void setPrintDisableExtraLogging(boolean b) {
		printDisableExtraLogging = b;
		store(m_context);
	}

	public void setPrintFastConnectMode(boolean b) {
		printFastConnectMode = b;
		store(m_context);
	}

	/**
	 * Same rule with other bounds: 0 gives 6000, 1000 gives 1500, and 2000 stays 2000. Zero is
	 * checked first, so it gets the default rather than the minimum.
	 */
	public void setPrintStatusTimeout(int ms) {
		if (ms == 0) {
			printStatusTimeout = PRINTSERVICE_DEFAULT_STATUS_TIMEOUT;
		}
		else if (ms < PRINTSERVICE_MIN_STATUS_TIMEOUT) {
			printStatusTimeout = PRINTSERVICE_MIN_STATUS_TIMEOUT;
		}
		else {
			printStatusTimeout = ms;
		}
		store(m_context);
	}

	public void setRKSVAESKey(String RKSVAESKey) {
		this.RKSVAESKey = RKSVAESKey;
		store(m_context);
	}

	public void setRKSVCashId(String RKSVCashId) {
		this.RKSVCashId = RKSVCashId;
		store(m_context);
	}

	public void setRKSVCertSerial(String rKSVCertSerial) {
		RKSVCertSerial = rKSVCertSerial;
		store(m_context);
	}

	public void setRKSVDeviceAddress(String rKSVDeviceAddress) {
		RKSVDeviceAddress = rKSVDeviceAddress;
		store(m_context);
	}

	public void setRKSVEnable(boolean rKSVEnable) {
		AppLog.log(TAG, "set RKSVEnable: " + rKSVEnable);
		RKSVEnable = rKSVEnable;
		store(m_context);
	}

	public void setRKSVNetPwd(String rKSVNetPwd) {
		RKSVNetPwd = rKSVNetPwd;
		store(m_context);
	}

	public void setRKSVNetUser(String rKSVNetUser) {
		RKSVNetUser = rKSVNetUser;
		store(m_context);
	}

	public void setRKSVPreviuosReceiptValue(String rKSVPreviuosReceiptValue) {
		RKSVPreviuosReceiptValue = rKSVPreviuosReceiptValue;
		store(m_context);
	}

	public void setRKSVSignatureDevicePort(int rKSVSignatureDevicePort) {
		RKSVSignatureDevicePort = rKSVSignatureDevicePort;
		store(m_context);
	}

	public void setRKSVSignatureDeviceStandby(boolean rKSVSignatureDeviceStandby) {
		RKSVSignatureDeviceStandby = rKSVSignatureDeviceStandby;

		store(m_context);
	}

	public void setRKSVSignatureDeviceTimeout(int rKSVSignatureDeviceTimeout) {
		RKSVSignatureDeviceTimeout = rKSVSignatureDeviceTimeout;
		store(m_context);
	}

	public void setRKSVSignatureQRSize(int rKSVSignatureQRSize) {
		RKSVSignatureQRSize = rKSVSignatureQRSize;
		store(m_context);
	}

	public void setRKSVTurnoverPreviuosReceiptField(
			String rKSVTurnoverPreviuosReceiptField) {
		RKSVTurnoverPreviuosReceiptField = rKSVTurnoverPreviuosReceiptField;
		store(m_context);
	}

	public void setRKSVTurnoverPreviuosReceiptKey(
			String rKSVTurnoverPreviuosReceiptKey) {
		RKSVTurnoverPreviuosReceiptKey = rKSVTurnoverPreviuosReceiptKey;
		store(m_context);
	}

	public void setRKSVTurnoverPreviuosReceiptTable(
			String rKSVTurnoverPreviuosReceiptTable) {
		RKSVTurnoverPreviuosReceiptTable = rKSVTurnoverPreviuosReceiptTable;
		store(m_context);
	}

	public void setRKSVTurnoverValue(String rKSVTurnoverValue) {
		RKSVTurnoverValue = rKSVTurnoverValue;
		store(m_context);
	}

	public void setServerIP(int lastIpAdress) {
		this.serverIP = lastIpAdress;
		store(m_context);
	}

	public void setStaticDynamic(boolean staticDynamic) {
		this.ipStaticDynamic = staticDynamic;
		store(m_context);
	}

	public void setStaticSSID(String staticSSID) {
		this.staticSSID = staticSSID;
		store(m_context);
	}

	public void setSyncEnable(boolean syncEnable) {
		this.syncEnable = syncEnable;
		store(m_context);
	}

	public void setSyncServerIP(int syncServerIP) {
		this.syncServerIP = syncServerIP;
		store(m_context);
	}

	public void setSyncServerInterval(int syncServerInterval) {
		this.syncServerInterval = syncServerInterval;
		store(m_context);
	}

	public void setSyncServerPWD(String syncServerPWD) {
		this.syncServerPWD = syncServerPWD;
		store(m_context);
	}

	public void setSyncServerPort(int syncServerPort) {
		this.syncServerPort = syncServerPort;
		store(m_context);
	}

	public void setSyncServerUserName(String syncServerUserName) {
		this.syncServerUserName = syncServerUserName;
		store(m_context);
	}

	public void setSyncWorkingDir(String syncWorkingDir) {
		this.syncWorkingDir = syncWorkingDir;
		store(m_context);
	}

	public void setTCPClientPort(int tcpClientPtport) {
		this.TCPclientPort = tcpClientPtport;
		store(m_context);
	}

	public void setTCPServerPort(int tcpServerPort) {
		this.TCPserverPort = tcpServerPort;
		store(m_context);
	}

	public void setTCPoverUDP(boolean isTCPoverUDP) {
		this.TCPoverUDP = isTCPoverUDP;
		store(m_context);
	}

	public void setUDPClientPort(int udpClientPort) {
		this.UDPclientPort = udpClientPort;
		store(m_context);
	}

	public void setUDPServerPort(int udpServerPort) {
		this.UDPserverPort = udpServerPort;
		store(m_context);
	}

	public void setVersion(int version) {
		this.version = version;
		store(m_context);
	}

	public void setWIFILockType(boolean wifiLockType) {
		this.wifiLockType = wifiLockType;
		store(m_context);
	}

	public void setdbExt(Boolean useDbExt) {
		this.dbExt = useDbExt;
		store(m_context);
	}

	 /**
	  * Serializes m_instance, not this, and writes it under GLOBALPREFS_KEY, replacing the
	  * previous blob. The context argument only selects the database helper, and a separate
	  * instance's own changes are never written here.
	  */
	 public void store(Context context){
	// Diese Methode speichert die aktuelle Singleton-Instanz
		byte[] preferencesRawbyteArray = Support.serializeobject(m_instance);

		ServiceStatesDBOpenHelper.getinstance(context).storeblob(
				GLOBALPREFS_KEY, preferencesRawbyteArray);
	 }
}
