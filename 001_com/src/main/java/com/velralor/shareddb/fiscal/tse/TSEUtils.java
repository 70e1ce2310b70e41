/*
 * Turns receipt line items into the delimited texts built for TSE records. Callers pass each line
 * to addTSEData, which folds it into a map of TSEData keyed by signed receipt ID. That entry sums
 * gross amounts per tax type and per payment type, and counts identical items.
 * getProcessDataKassenbelegV1 and getProcessDataBestellungV1 then render those totals and counts
 * as text. TaxType.convert sorts a numeric rate into one of five tax slots, and PRundenSimple
 * formats every amount. The remaining members are log wrappers, a random code generator and enums
 * that carry string values.
 */
package com.velralor.shareddb.fiscal.tse;

import app.log.AppLog;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import org.apache.commons.collections.MapIterator;
import org.apache.commons.collections.keyvalue.MultiKey;
import org.apache.commons.collections.map.MultiKeyMap;

public class TSEUtils {

    private static final String TAG = "TSE";

    public static final String SQL_KONF_KEY_TSE_ENABLED_KEY = "tseEnabled";
    public static final String SQL_KONF_KEY_TSE_ID_KEY = "tseID";
    public static final String SQL_KONF_KEY_TSE_INFO_KEY = "tseInfo";
    public static final String SQL_KONF_KEY_TSE_QRCODE_KEY = "tseQRCode";
    public static final String SQL_KONF_KEY_TSE_DEVICETYPE_KEY = "tseDeviceType";
    /**
     * addTSEData copies these table and column names onto each TSEData entry, depending on whether
     * the entry belongs to an invoice, a bon or an order.
     */
    public static final String BESTELLUNGEN_TABLENAME = "bestellungen";
    public static final String BESTELLUNGEN_SIGNATUREFIELD = "tse_data";
    public static final String RECHNUNGEN_TABLENAME = "rechnungen";
    public static final String RECHNUNGEN_SIGNATUREFIELD = "tse_data";
    public static final String BONS_TABLENAME = "bons";
    public static final String BONS_SIGNATUREFIELD = "tse_data";

    /**
     * Takes one bound parameter, the invoice number. It returns the b_zeit of the earliest order
     * joined to it, because ORDER BY with LIMIT 1 keeps only the first row.
     */
    public static final String BESTELLUNGEN_RECHNUNGEN_ERSTBESTELLUNG_SQL = "SELECT b_zeit FROM bestellungen JOIN bestellungen_produkte ON bestellungen_produkte._bp_bestellung=bestellungen._id WHERE bestellungen_produkte._r_nummer=? ORDER BY b_zeit LIMIT 1";
    /**
     * Same as above, but it reaches the orders through bestellungen_produkte_bons and binds the
     * bon ID instead.
     */
    public static final String BESTELLUNGEN_BONS_ERSTBESTELLUNG_SQL = "SELECT b_zeit FROM bestellungen JOIN bestellungen_produkte ON bestellungen_produkte._bp_bestellung=bestellungen._id JOIN bestellungen_produkte_bons ON bestellungen_produkte._id=bestellungen_produkte_bons._bpb_bestellungen_produkte WHERE bestellungen_produkte_bons._bpb_bons=? ORDER BY b_zeit LIMIT 1";

    /**
     * TaxType.convert compares rates against these values by exact float equality.
     */
    private static final float TAX_NULL = 0.0f;
    private static final float TAX_ERMAESSIGT = 7.0f;
    private static final float TAX_NORMAL = 19.0f;
    private static final float TAX_NORMAL_CORONA = 16.0f;
    private static final float TAX_ERMAESSIGT_CORONA = 5.0f;
    private static final float TAX_DURCHSCHNITT_1 = 10.7f;
    private static final float TAX_DURCHSCHNITT_2 = 5.5f;

    public static final String GARBAGE_PROCESS_DATA_MSG = "offene Transaktion wurde automatisiert abgebrochen";

    /**
     * Math.round on value*100 gives whole cents: 3.456f becomes 345.6, which rounds to 346 and
     * then divides back to 3.46. The comma-to-dot replace keeps the output "3.46" even under a
     * locale whose decimal separator is a comma.
     */
    public static String PRundenSimple(float value) {
        /* Round to 2 decimals */

        double doubleTwoPrecision = Math.round( value * 100) / 100.0;
        return String.format("%.02f", doubleTwoPrecision).replace(",",".");
    }

    /**
     * Merges one line item into the TSEData entry for its receipt, creating the entry on first
     * sight. A payment method ID above zero adds mBetrag_Brutto to the tax-type and payment-type
     * totals, and an order ID above zero counts the item. Example: two 2.50 "Cola" lines at 19%
     * paid cash on receipt 5 give NORMAL=5.0, BAR=5.0 and (Cola, 2.5)=2.
     */
    public static void addTSEData(Map<Long, TSEData> payloadMap,
                                  long mBelegnummer_SQLID,
                                  long mBestellung_SQLID,
                                  float mBetrag_Brutto,
                                  String mName,
                                  float mSteuersatz,
                                  long mPaymentMethodSQLID,
                                  Set<Long> PaymentMethodsCashSQLID) {

        TSEData mTseData = payloadMap.get(mBelegnummer_SQLID);
        if (mTseData != null) {
            /* add Belegnummer to Data */

            if (mPaymentMethodSQLID > 0) {

                TaxType mTaxType = TaxType.convert(mSteuersatz);
                Float mTaxPrice = mTseData.mTSETaxMap.get(mTaxType);
                if (mTaxPrice != null) {
                    mTaxPrice += mBetrag_Brutto;
                } else {
                    mTaxPrice = mBetrag_Brutto;
                }
                mTseData.mTSETaxMap.put(mTaxType, mTaxPrice);

                PaymentType mPaymentType;
                // Cash depends only on whether the method ID is in the caller's cash set; any
                // other positive ID counts as UN_BAR.
                if (PaymentMethodsCashSQLID.contains(mPaymentMethodSQLID)) {
                    mPaymentType = PaymentType.BAR;
                } else {
                    mPaymentType = PaymentType.UN_BAR;
                }
                Float mPaymentPrice = mTseData.mTSEPaymentMap.get(mPaymentType);
                if (mPaymentPrice != null) {
                    mPaymentPrice += mBetrag_Brutto;
                } else {
                    mPaymentPrice = mBetrag_Brutto;
                }
                mTseData.mTSEPaymentMap.put(mPaymentType, mPaymentPrice);
            }

            if (mBestellung_SQLID > 0) {

                // Name and gross price together form the key. The same name at a different price
                // therefore produces a separate line with its own count.
                MultiKey mMultiKey = new MultiKey(mName, mBetrag_Brutto);
                Integer mCount = (Integer) mTseData.mTSEOrderMap.get(mMultiKey);
                if (mCount != null) {
                    mCount++;
                } else {
                    mCount = 1;
                }
                mTseData.mTSEOrderMap.put(mMultiKey, mCount);
            }

        } else {

            mTseData = new TSEData();

            /* positive IDs refer to invoices, negative IDs to bons */
            if (mBelegnummer_SQLID > 0) {
                mTseData.mBelegnummer_SQLTable = RECHNUNGEN_TABLENAME;
                mTseData.mBelegnummer_SQLSignatureField = RECHNUNGEN_SIGNATUREFIELD;
                mTseData.mBelegnummer_SQLID = mBelegnummer_SQLID;
                mTseData.mErstbestellung_SQL = BESTELLUNGEN_RECHNUNGEN_ERSTBESTELLUNG_SQL;
            } else if (mBelegnummer_SQLID < 0) {
                mTseData.mBelegnummer_SQLTable = BONS_TABLENAME;
                mTseData.mBelegnummer_SQLSignatureField = BONS_SIGNATUREFIELD;
                // The stored ID is negated back to positive, while the map key keeps the negative
                // sign. This keeps bon IDs apart from invoice IDs with the same number.
                mTseData.mBelegnummer_SQLID = -1*mBelegnummer_SQLID;
                mTseData.mErstbestellung_SQL = BESTELLUNGEN_BONS_ERSTBESTELLUNG_SQL;
            }

            mTseData.mTSETaxMap = new HashMap<>();

            mTseData.mTSEPaymentMap = new HashMap<>();

            mTseData.mTSEOrderMap = new MultiKeyMap();

            if (mPaymentMethodSQLID > 0) {

                mTseData.mTSETaxMap.put(TaxType.convert(mSteuersatz), mBetrag_Brutto);
                if (PaymentMethodsCashSQLID.contains(mPaymentMethodSQLID)) {
                    mTseData.mTSEPaymentMap.put(PaymentType.BAR, mBetrag_Brutto);
                } else {
                    mTseData.mTSEPaymentMap.put(PaymentType.UN_BAR, mBetrag_Brutto);
                }
            }
            if (mBestellung_SQLID > 0) {
                mTseData.mBestellung_SQLTable = BESTELLUNGEN_TABLENAME;
                mTseData.mBestellung_SQLSignatureField = BESTELLUNGEN_SIGNATUREFIELD;
                mTseData.mBestellung_SQLID = mBestellung_SQLID;
                mTseData.mTSEOrderMap.put(new MultiKey(mName, mBetrag_Brutto), 1);
            }

            payloadMap.put(mBelegnummer_SQLID, mTseData);
        }
    }

    /**
     * Emits one line per distinct (name, price) key, in the form count;"name";price followed by a
     * newline. Example: "2;\"Cola\";2.50". The line order follows the map's iteration, not
     * insertion, and an empty map yields "".
     */
    public static String getProcessDataBestellungV1(MultiKeyMap orderMap) {
        String mResultOrder = "";

        MapIterator mapIterator = orderMap.mapIterator();
        LogD(TAG, "* Order List");
        String mAnzahl;
        String mArtikelBeschreibung;
        float mArtikelBetrag_Brutto;
        while(mapIterator.hasNext()) {
            mapIterator.next();
            MultiKey mMultiKey = (MultiKey) mapIterator.getKey();
            mArtikelBeschreibung = (String) mMultiKey.getKey(0);
            // The price went into the MultiKey as a boxed Float, so this cast unboxes it back to
            // float.
            mArtikelBetrag_Brutto = (float) mMultiKey.getKey(1);
            mAnzahl = String.valueOf((Integer) mapIterator.getValue());
            LogD(TAG, " qty: " + mAnzahl + ", name: " + mArtikelBeschreibung + ", price: " + mArtikelBetrag_Brutto);

            mResultOrder += mAnzahl+";\""+mArtikelBeschreibung+"\";"+PRundenSimple(mArtikelBetrag_Brutto)+"\n";
        }

        return mResultOrder;
    }

    /**
     * Builds "Beleg^" plus five tax amounts joined by "_", then "^", then each payment as
     * amount:Bar or amount:Unbar joined by "_". Example: NORMAL 11.9, ERMAESSIGT 2.0 and BAR 13.9
     * give "Beleg^11.90_2.00_0.00_0.00_0.00^13.90:Bar". The returned string is built entirely
     * here.
     */
    public static String getProcessDataKassenbelegV1(Map<PaymentType, Float> paymentMap,
                                                     Map<TaxType, Float> taxMap,
                                                     String ProcessData) {

        String mResultBeleg = "Beleg^";

        LogD(TAG, "* Tax List");

        // Slot numbers fix the output order as NORMAL, ERMAESSIGT, DURCHSCHNITT_1, DURCHSCHNITT_2,
        // NULL, whatever order taxMap iterates in.
        Map<Integer, Float> taxProcessingList = new LinkedHashMap<>();
        for(Map.Entry<TaxType, Float> entry: taxMap.entrySet()) {
            TaxType mTaxType = entry.getKey();
            Float mTaxPrice = entry.getValue();
            switch (mTaxType) {
                case NORMAL:
                    taxProcessingList.put(0, mTaxPrice);
                    break;
                case ERMAESSIGT:
                    taxProcessingList.put(1, mTaxPrice);
                    break;
                case DURCHSCHNITT_1:
                    taxProcessingList.put(2, mTaxPrice);
                    break;
                case DURCHSCHNITT_2:
                    taxProcessingList.put(3, mTaxPrice);
                    break;
                case NULL:
                    taxProcessingList.put(4, mTaxPrice);
                    break;
            }
        }
        // Every one of the five slots is written, and a tax type with no amount shows as 0.00.
        // This keeps the field count constant.
        for (int id=0; id<5; id++) {
            Float mTaxPrice = taxProcessingList.get(id);
            if (mTaxPrice == null) {
                mTaxPrice = 0f;
            }
            LogD(TAG, "price: " + mTaxPrice);

            mResultBeleg += PRundenSimple(mTaxPrice)+"_";
        }
        // Drops the trailing "_" of the last tax amount and closes the tax section with "^".
        mResultBeleg = mResultBeleg.substring(0, mResultBeleg.length() - 1) + "^";

        LogD(TAG, "* Payment List");

        // Only payment types present in paymentMap are emitted. Their order follows paymentMap's
        // iteration, because this LinkedHashMap keeps insertion order.
        Map<Integer, Float> paymentProcessingList = new LinkedHashMap<>();
        for(Map.Entry<PaymentType, Float> entry: paymentMap.entrySet()) {
            PaymentType mPaymentType = entry.getKey();
            Float mPaymentPrice = entry.getValue();
            switch (mPaymentType) {
                case BAR:
                    paymentProcessingList.put(0, mPaymentPrice);
                    break;
                case UN_BAR:
                    paymentProcessingList.put(1, mPaymentPrice);
                    break;
            }
        }
        Set<Map.Entry<Integer, Float>> mPaymentProcessingEntrySet = paymentProcessingList.entrySet();
        Iterator<Map.Entry<Integer, Float>> mProdukteProcessingIterator = mPaymentProcessingEntrySet.iterator();
        while (mProdukteProcessingIterator.hasNext()) {
            Map.Entry<Integer, Float> mProdukteProcessingPair = mProdukteProcessingIterator.next();
            int mPaymentID = mProdukteProcessingPair.getKey();
            Float mPaymentPrice = mProdukteProcessingPair.getValue();

            LogD(TAG, "price: " + mPaymentPrice);

            if (mPaymentID == 0) {
                mResultBeleg += PRundenSimple(mPaymentPrice)+":"+"Bar_";
            } else {
                mResultBeleg += PRundenSimple(mPaymentPrice)+":"+"Unbar_";
            }
        }

        // Drops the trailing "_" of the last payment. If paymentMap is empty, it drops the "^"
        // instead, and the result ends after the tax amounts.
        ProcessData = mResultBeleg.substring(0, mResultBeleg.length() - 1);

        LogD(TAG, "processData: " + ProcessData);
        return ProcessData;
    }

    private static final String ALLOWED_CHARACTERS ="0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ";

    /**
     * Each character is drawn independently and uniformly from the 36 allowed characters. A size
     * of zero returns "", and a negative size makes the StringBuilder constructor throw.
     */
    public static String getRandomString(int sizeOfRandomString) {
        Random random=new Random();
        StringBuilder sb=new StringBuilder(sizeOfRandomString);

        for(int i=0;i<sizeOfRandomString;i++) {
            sb.append(ALLOWED_CHARACTERS.charAt(random.nextInt(ALLOWED_CHARACTERS.length())));
        }
        return sb.toString();
    }

    public static void LogD(String sTAG, String sDebugMSG) {
        AppLog.debug(sTAG, sDebugMSG);
    }

    public static void LogE(String sTAG, String sErrorMSG, Exception aException) {
        AppLog.exception(null, aException, sTAG, sErrorMSG);
    }

    public static void LogE(String sTAG, String sErrorMSG) {
        AppLog.error(sTAG, sErrorMSG);
    }

    public enum TaxType {
        NORMAL("NORMAL"),
        ERMAESSIGT("REDUCED_1"),
        DURCHSCHNITT_1("SPECIAL_RATE_1"),
        DURCHSCHNITT_2("SPECIAL_RATE_2"),
        NULL("NULL");

        private final String value;

        TaxType(String value) {
            this.value = value;
        }

        /**
         * Both rates in each pair map to the same slot: 19 and 16 become NORMAL, 7 and 5 become
         * ERMAESSIGT. Because the comparisons are exact, any rate not listed, such as 19.5, falls
         * through to NULL, the same as 0.
         */
        public static TaxType convert(float steuersatz) {
            TaxType mTaxType;

            if (steuersatz == TAX_NORMAL || steuersatz == TAX_NORMAL_CORONA) {
                mTaxType = TaxType.NORMAL;
            } else if (steuersatz == TAX_ERMAESSIGT || steuersatz == TAX_ERMAESSIGT_CORONA) {
                mTaxType = TaxType.ERMAESSIGT;
            } else if (steuersatz == TAX_DURCHSCHNITT_1) {
                mTaxType = TaxType.DURCHSCHNITT_1;
            } else if (steuersatz == TAX_DURCHSCHNITT_2) {
                mTaxType = TaxType.DURCHSCHNITT_2;
            } else  if (steuersatz == TAX_NULL) {
                mTaxType = TaxType.NULL;
            } else {
                mTaxType = TaxType.NULL;
            }

            return mTaxType;
        }

        /**
         * Returns the string given in the constant's declaration, such as "REDUCED_1" for
         * ERMAESSIGT.
         */
        public String getTaxType() {
            return value;
        }
    }

    public enum PaymentType {
        BAR("CASH"),
        UN_BAR("NON_CASH");

        private final String value;

        PaymentType(String value) {
            this.value = value;
        }

        /**
         * Returns "CASH" or "NON_CASH", matching BAR and UN_BAR.
         */
        public String getPaymentType() {
            return value;
        }
    }

    public enum ProcessType {
        KassenbelegV1 ("Kassenbeleg-V1"),
        BestellungV1 ("Bestellung-V1"),
        SonstigerVorgang ("SonstigerVorgang");

        private final String value;

        ProcessType(String value) {
            this.value = value;
        }

        /**
         * Returns the hyphenated name given in the declaration, such as "Kassenbeleg-V1".
         */
        public String getProcessType() {
            return value;
        }
    }
}
