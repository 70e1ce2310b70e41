package com.velralor.exportlib.dsfinvk;

import app.log.AppLog;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import com.velralor.exportlib.CSVWriter;
import com.velralor.exportlib.Encryption;
import com.velralor.pos.common.CZwischenStandInfo;
import com.velralor.shareddb.contentproviderpos.ReadOnlyDBProvider;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Base of the DSFinV-K CSV generators: reads the day's database through ReadOnlyDBProvider and
 * writes one CSV file into the export directory, every row starting with the basic columns
 * Z_KASSE_ID, Z_ERSTELLUNG and Z_NR.
 */
public abstract class DSFinVKAbstract {

    private static final String TAG = "DSFinVKAbstract";

    private static final String[] BASIC_HEADER = new String[]{"Z_KASSE_ID", "Z_ERSTELLUNG", "Z_NR"};

    private static final String EXTRA_TSE_INFO_FALLBACK = "extra_tse_info_fallback";
    private static final String EXTRA_TSE_CLIENT_INFO_FALLBACK = "extra_tse_client_info_fallback";

    protected final ContentResolver mResolver;
    protected final String mDirExportPath;
    protected final String mDbFileName;
    protected final boolean mDbExtInt;
    protected final String mFileName;
    protected final Date mDBdate;
    protected final Bundle mExtraInfo;
    private String mKasseId;
    private Long mZNr;

    /**
     * The parameters are, in this order, what DSFinVKBase.generateAll() passes by reflection.
     */
    public DSFinVKAbstract(ContentResolver resolver, String dirExportPath, String dbFileName, boolean dbExtInt,
                           String fileName, Date dbDate, Bundle extraInfo) {
        mResolver = resolver;
        mDirExportPath = dirExportPath;
        mDbFileName = dbFileName;
        mDbExtInt = dbExtInt;
        mFileName = fileName;
        mDBdate = dbDate;
        mExtraInfo = extraInfo;
    }

    public abstract void generate();

    // ---------------------------------------------------------------------------------------------
    // logging

    protected void FileLoggerD(String tag, String msg) {
        AppLog.debug(tag, msg);
    }

    protected void FileLoggerW(String tag, String msg) {
        AppLog.warn(tag, msg);
    }

    protected void FileLoggerE(String tag, Exception e) {
        AppLog.error(tag, String.valueOf(e.getMessage()), e);
    }

    // ---------------------------------------------------------------------------------------------
    // database and files

    /**
     * Runs the SQL on the day's database; the provider takes the statement as selection.
     */
    protected Cursor query(String sql) {
        return query(sql, null);
    }

    private Cursor query(String sql, String[] args) {
        Uri base = mDbExtInt ? ReadOnlyDBProvider.DB_CONTENT_URI_EXT : ReadOnlyDBProvider.DB_CONTENT_URI_INT;
        return mResolver.query(Uri.withAppendedPath(base, mDbFileName), null, sql, args, null);
    }

    /**
     * SQL for the part of a bill's or bon's sum that the grouped bestellungen_produkte rows carry, e.g. those of
     * one payment type: the sum times their prices (product with options) over the prices of all its lines
     * (allLines, as l). Lines of one payment type carry the whole sum.
     */
    protected static String sumShare(String sum, String allLines) {
        return sum + "*SUM(" + linePrice("bestellungen_produkte") + ")/(SELECT SUM(" + linePrice("l") + ") FROM " + allLines + ")";
    }

    private static String linePrice(String line) {
        return "(SELECT p_preis FROM produkte WHERE produkte._id=" + line + "._bp_produkt)+COALESCE((SELECT SUM(po_preis)"
                + " FROM bestellungen_produkte_optionen JOIN produkt_optionen ON produkt_optionen._id=_bpo_produkte_optionen"
                + " WHERE _bpo_bestellungen_produkte_produkte_optionen=" + line + "._ba_bestellungen_produkte_produkte_optionen), 0)";
    }

    /**
     * Creates the CSV file (UTF-8, ';' separated, '"' quoted, CRLF) and writes the header line with
     * the basic columns first. Returns null when the file cannot be created.
     */
    protected CSVWriter getCSVWriter(String fileName, String[] header) {
        try {
            File file = new File(mDirExportPath, fileName);
            CSVWriter writer = new CSVWriter(new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8),
                    ';', '"', '"', "\r\n");
            writer.writeNext(concat(BASIC_HEADER, header));
            return writer;
        } catch (Exception e) {
            FileLoggerE(TAG, e);
            return null;
        }
    }

    protected Object[] concat(Object[] first, Object[] second) {
        Object[] result = new Object[first.length + second.length];
        System.arraycopy(first, 0, result, 0, first.length);
        System.arraycopy(second, 0, result, first.length, second.length);
        return result;
    }

    /**
     * Z_KASSE_ID (the cash register serial the TSE knows, as in cashregister.csv; without TSE the
     * konfiguration UID), Z_ERSTELLUNG (the closing day) and Z_NR (the number of cash closings,
     * the Z bons kept in xz_bons).
     */
    protected Object[] getBasicData() {
        if (mKasseId == null) {
            mKasseId = getKASSE_SERIENNR(getTSEClientInfo());
            if (mKasseId.length() == 0) {
                mKasseId = getKonfigValueByType("UID");
            }
        }
        String kasseId = mKasseId;
        String erstellung = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).format(mDBdate);
        if (mZNr == null) {
            mZNr = 0L;
            Cursor c = query("SELECT COUNT(*) FROM xz_bons WHERE xz_type=?", new String[]{String.valueOf(CZwischenStandInfo.XZType.Z_BON.getXZType())});
            if (c != null) {
                if (c.moveToFirst()) {
                    mZNr = c.getLong(0);
                }
                c.close();
            }
        }
        Long zNr = mZNr;
        return new Object[]{cut(kasseId, 50), erstellung, zNr};
    }

    private String getKonfigValueByType(String type) {
        return getKonfigColumn(type, "k_konfigurations_wert");
    }

    private String getKonfigColumn(String type, String column) {
        String value = "";
        // column is one of this class's constants
        Cursor c = query("SELECT " + column + " FROM konfiguration WHERE k_konfigurations_typ=?", new String[]{type});
        if (c != null) {
            if (c.moveToFirst() && !c.isNull(0)) {
                value = c.getString(0);
            }
            c.close();
        }
        return value;
    }

    /**
     * Configuration values by number: 1 company name, 2 address, 3 tax id (UID), 5 currency.
     */
    protected String getKonfigValue(int id) {
        switch (id) {
            case 1:
                return getKonfigValueByType("Firma");
            case 2:
                return getKonfigValueByType("Adresse");
            case 3:
                return getKonfigValueByType("UID");
            case 5:
                return getKonfigValueByType("Waehrung");
            default:
                return "";
        }
    }

    protected String getStringExtra(String key) {
        return mExtraInfo == null ? null : mExtraInfo.getString(key);
    }

    /**
     * Database schema version (SQLite user_version).
     */
    protected int getVersion() {
        int version = 0;
        Cursor c = query("PRAGMA user_version");
        if (c != null) {
            if (c.moveToFirst()) {
                version = c.getInt(0);
            }
            c.close();
        }
        return version;
    }

    /**
     * Opening cash stand from the konfiguration entry "sollStand", stored encrypted as the cash
     * book and closing dialogs write it; a missing value counts as 0.
     */
    protected float getIstStand() {
        String value = Encryption.getDefault("ENCRYPTION_KEY_PLACEHOLDER", "ENCRYPTION_SALT_PLACEHOLDER", new byte[16])
                .decryptOrNull(getKonfigValueByType("sollStand"));
        try {
            return Float.parseFloat(value.replace(',', '.'));
        } catch (NullPointerException | NumberFormatException e) {
            FileLoggerW(TAG, "getIstStand(): no plain value");
            return 0f;
        }
    }

    // ---------------------------------------------------------------------------------------------
    // values

    protected String cut(String value, int maxLen) {
        if (value == null) {
            return null;
        }
        return value.length() > maxLen ? value.substring(0, maxLen) : value;
    }

    private static Float round(float value, int scale) {
        return new BigDecimal(Float.toString(value)).setScale(scale, RoundingMode.HALF_UP).floatValue();
    }

    protected Float round2(float value) {
        return round(value, 2);
    }

    protected Float round3(float value) {
        return round(value, 3);
    }

    protected Float round5(float value) {
        return round(value, 5);
    }

    protected String getBON_ID(String bonId, int index) {
        return bonId + "_" + index;
    }

    /**
     * "yyyy-MM-dd HH:mm:ss" as stored in the database to ISO 8601 "yyyy-MM-ddTHH:mm:ss".
     */
    protected String convertISO8601andRFC3339Date(String date) {
        return date == null ? null : date.trim().replace(' ', 'T');
    }

    protected String getCurrencyISO(String currency) {
        if (currency == null) {
            return "EUR";
        }
        String c = currency.trim();
        if (c.equals("€") || c.isEmpty()) {
            return "EUR";
        }
        if (c.equals("$")) {
            return "USD";
        }
        if (c.equals("Fr.") || c.equals("SFr.")) {
            return "CHF";
        }
        return c.toUpperCase(Locale.ROOT);
    }

    /**
     * Payment type index of the bezahlart table: 0 is cash, -1 the order placeholder.
     */
    protected String convertPaymentTyp(int paymentTypeIndex) {
        if (paymentTypeIndex == 0) {
            return "Bar";
        }
        if (paymentTypeIndex < 0) {
            return "Keine";
        }
        return "Unbar";
    }

    /**
     * Product type to the DSFinV-K business case type.
     */
    protected String convertGVTyp(int productType) {
        if (productType == 200) {
            return "MehrzweckgutscheinKauf";
        }
        return "Umsatz";
    }

    /**
     * -1 orders, 0 invoices, otherwise the product type of a bon.
     */
    protected BonTyp convertBonTyp(int type) {
        if (type < 0) {
            return new BonTyp("AVBestellung", "Bestellung");
        }
        if (type == 0) {
            return new BonTyp("Beleg", "Rechnung");
        }
        return new BonTyp("Beleg", "Bon");
    }

    /**
     * Tax rate in percent to the DSFinV-K tax key; other rates get keys from 1000 upward.
     */
    protected VatType convertVat(float rate) {
        float r = round(rate, 2);
        if (r == 19f) return new VatType(1, r, "Regelsteuersatz");
        if (r == 7f) return new VatType(2, r, "Ermäßigter Steuersatz");
        if (r == 10.7f) return new VatType(3, r, "Durchschnittsatz (§ 24 Abs. 1 Nr. 3 UStG)");
        if (r == 5.5f) return new VatType(4, r, "Durchschnittsatz (§ 24 Abs. 1 Nr. 1 UStG)");
        if (r == 0f) return new VatType(5, r, "Nicht Steuerbar");
        if (r == 16f) return new VatType(11, r, "Regelsteuersatz (2020)");
        if (r == 5f) return new VatType(12, r, "Ermäßigter Steuersatz (2020)");
        return new VatType(1000 + Math.round(r * 100), r, "Steuersatz " + r + "%");
    }

    /**
     * "street, zip city[, country]" or the same on separate lines.
     */
    protected Address parseAddress(String text) {
        Address a = new Address();
        if (text == null) {
            return a;
        }
        String[] parts = text.split("[,\\n]");
        if (parts.length > 0) {
            a.street = parts[0].trim();
        }
        if (parts.length > 1) {
            String zipCity = parts[1].trim();
            int sp = zipCity.indexOf(' ');
            if (sp > 0) {
                a.plz = zipCity.substring(0, sp);
                a.city = zipCity.substring(sp + 1).trim();
            } else {
                a.city = zipCity;
            }
        }
        if (parts.length > 2 && parts[2].trim().length() == 3) {
            a.code = parts[2].trim().toUpperCase(Locale.ROOT);
        }
        return a;
    }

    // ---------------------------------------------------------------------------------------------
    // TSE

    protected boolean hasTSE() {
        return getTSEInfoString().length() > 0;
    }

    private String getTSEInfoString() {
        String info = getKonfigColumn("tseInfo", "k_konfigurations_wert");
        if (info.length() == 0 && getStringExtra(EXTRA_TSE_INFO_FALLBACK) != null) {
            info = getStringExtra(EXTRA_TSE_INFO_FALLBACK);
        }
        return info;
    }

    protected String getTSEClientInfo() {
        String info = getKonfigColumn("tseInfo", "k_konfigurations_wert_opt");
        if (info.length() == 0 && getStringExtra(EXTRA_TSE_CLIENT_INFO_FALLBACK) != null) {
            info = getStringExtra(EXTRA_TSE_CLIENT_INFO_FALLBACK);
        }
        return info;
    }

    /**
     * The fiscalData entries of a stored TSE container ({"fiscalType":..,"fiscalData":[..]}),
     * each held as a JSON string or as an object; an entry that is no JSON object gives null.
     */
    private static List<JSONObject> fiscalDataEntries(String container) {
        List<JSONObject> list = new ArrayList<>();
        if (container == null || container.length() == 0) {
            return list;
        }
        try {
            JSONArray array = new JSONObject(container).optJSONArray("fiscalData");
            if (array == null) {
                return list;
            }
            for (int i = 0; i < array.length(); i++) {
                Object entry = array.get(i);
                if (entry instanceof JSONObject) {
                    list.add((JSONObject) entry);
                } else if (entry instanceof String && ((String) entry).trim().startsWith("{")) {
                    list.add(new JSONObject((String) entry));
                } else {
                    list.add(null);
                }
            }
        } catch (Exception e) {
            AppLog.warn(TAG, "fiscalData not readable: " + e.getMessage());
        }
        return list;
    }

    protected String getKASSE_SERIENNR(String clientInfo) {
        List<JSONObject> entries = fiscalDataEntries(clientInfo);
        if (entries.isEmpty() || entries.get(0) == null) {
            return "";
        }
        return entries.get(0).optString("serial_number", "");
    }

    protected TSEInfo getTSEInfo() {
        List<JSONObject> entries = fiscalDataEntries(getTSEInfoString());
        if (entries.isEmpty() || entries.get(0) == null) {
            return null;
        }
        JSONObject tss = entries.get(0);
        TSEInfo info = new TSEInfo();
        info.mTSE_ID = 1;
        info.mTSE_SERIAL = tss.optString("serial_number", null);
        info.mTSE_SIG_ALGO = tss.optString("signature_algorithm", null);
        info.mTSE_ZEITFORMAT = tss.optString("signature_timestamp_format", null);
        info.mTSE_PD_ENCODING = "UTF-8";
        info.mTSE_PUBLIC_KEY = tss.optString("public_key", null);
        String cert = tss.optString("certificate", "");
        info.mTSE_ZERTIFIKAT_I = cert.length() > 1000 ? cert.substring(0, 1000) : cert;
        info.mTSE_ZERTIFIKAT_II = cert.length() > 1000 ? cert.substring(1000) : "";
        return info;
    }

    /**
     * One entry per transaction in a stored TSE container. The values come from the
     * transaction's QR code data (V0;client;process type;process data;transaction number;
     * signature counter;start;end;algorithm;time format;signature;public key). A failed
     * transaction gives an entry with only TSE_TA_FEHLER set.
     */
    protected List<TSEData> getTSEData(String container, String defaultVorgangsart) {
        List<TSEData> list = new ArrayList<>();
        for (JSONObject tx : fiscalDataEntries(container)) {
            TSEData d = new TSEData();
            d.mTSE_ID = 1;
            d.mTSE_TA_VORGANGSART = defaultVorgangsart;
            String qr = tx == null ? "" : tx.optString("qr_code_data", "");
            String[] f = qr.split(";", -1);
            if (f.length >= 12) {
                d.mTSE_TA_VORGANGSART = f[2];
                d.mTSE_TA_VORGANGSDATEN = f[3];
                d.mTSE_TANR = parseLong(f[4]);
                d.mTSE_TA_SIGZ = parseLong(f[5]);
                d.mTSE_TA_START = f[6];
                d.mTSE_TA_ENDE = f[7];
                d.mTSE_TA_SIG = f[10];
                d.mTSE_TA_FEHLER = "";
            } else {
                d.mTSE_TA_FEHLER = "TSE ERROR";
            }
            list.add(d);
        }
        return list;
    }

    private static Long parseLong(String s) {
        try {
            return Long.valueOf(s.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    // ---------------------------------------------------------------------------------------------
    // value holders

    public static class TSEData {
        public Integer mTSE_ID;
        public Long mTSE_TANR;
        public String mTSE_TA_START;
        public String mTSE_TA_ENDE;
        public String mTSE_TA_VORGANGSART;
        public Long mTSE_TA_SIGZ;
        public String mTSE_TA_SIG;
        public String mTSE_TA_FEHLER;
        public String mTSE_TA_VORGANGSDATEN;
    }

    public static class TSEInfo {
        public Integer mTSE_ID;
        public String mTSE_SERIAL;
        public String mTSE_SIG_ALGO;
        public String mTSE_ZEITFORMAT;
        public String mTSE_PD_ENCODING;
        public String mTSE_PUBLIC_KEY;
        public String mTSE_ZERTIFIKAT_I;
        public String mTSE_ZERTIFIKAT_II;
    }

    public static class Address {
        public String street = "";
        public String plz = "";
        public String city = "";
        /** ISO 3166 alpha-3; DSFinV-K exports are German cash registers */
        public String code = "DEU";
    }

    public static class VatType {
        public final Integer mId;
        public final Float mSatz;
        public final String mBeschreibung;

        public VatType(int id, float satz, String beschreibung) {
            mId = id;
            mSatz = satz;
            mBeschreibung = beschreibung;
        }
    }

    public static class BonTyp {
        public final String mTyp;
        public final String mName;

        public BonTyp(String typ, String name) {
            mTyp = typ;
            mName = name;
        }
    }
}
