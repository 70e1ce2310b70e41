/*
 * Keeps the app's settings as a Java Properties table read from config.cfg in the micropos folder
 * of the external path, and serves them through one shared instance. The first getInstance call
 * reads that file. If reading fails, it copies the bundled config.cfg asset there with
 * copyConfigFile and reads again. Typed getters parse the stored text on every call and hide parse
 * errors behind 0, false or null. Edits made with set stay in memory until store rewrites the
 * whole file, while setBooleanValue sets, stores and reloads in one call.
 */
package com.velralor.pos.common;

import android.content.Context;
import android.content.res.AssetManager;

import app.log.AppLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class ConfigFile {

    private static final String TAG = "ConfigFile";
    /**
     * Default separator for the list getters. It is passed to String.split, which treats it as a
     * regular expression. A comma has no special meaning there, but a custom separator such as "|"
     * or "." would need escaping to split literally.
     */
    private static final String ITEM_SEPARATOR = ",";

    /**
     * Shared instance, created by the first call to either getInstance overload. Every later call
     * returns it as it is, so a path passed afterwards has no effect.
     */
    private static ConfigFile mInstance = null;

    // ************** Configs for print lines *************************

    public static final String CONFIG_PRINTER_PRODUCT_TOTAL_LINE_WIDTH = "config_printer_product_total_line_width";
    /**
     * Property keys for entries of config.cfg. Nothing in this class reads them itself; callers
     * pass them to get, set or the typed getters, and a key absent from the file gives that
     * getter's fallback value.
     */
    public static final String CONFIG_PRINTER_PRODUCT_TOTAL_LINE_WIDTH_MEDIUM = "config_printer_product_total_line_width_medium";
    public static final String CONFIG_PRINTER_PRODUCT_TOTAL_LINE_WIDTH_BIG = "config_printer_product_total_line_width_big";
    public static final String CONFIG_PRINTER_PRODUCT_TOTAL_LINE_WIDTH_FONTB_BIG = "config_printer_product_total_line_width_fontb_big";
    public static final String CONFIG_PRINTER_PRODUCT_DETAIL_MAX_CHARACTERS = "config_printer_product_detail_max_characters";
    public static final String CONFIG_PRINTER_PRODUCT_DETAIL_FONT = "config_printer_product_detail_font";
    public static final String CONFIG_PRINTER_TSE_MAX_CHARACTERS = "config_printer_tse_max_characters";
    public static final String CONFIG_PRINTER_TSE_FONT = "config_printer_tse_font";
    public static final String CONFIG_PRINTER_ERZEUGER_PRODUCT_SIZE = "config_printer_erzeuger_product_size";
    public static final String CONFIG_PRINTER_ERZEUGER_HEADER_SIZE ="config_printer_erzeuger_header_size";
    public static final String CONFIG_PRINTER_ORDER_PRINT_EXTRA_LINE ="config_printer_order_print_extra_line";
    public static final String CONFIG_PRINTER_ERZEUGER_EXTRA_LINE = "config_printer_erzeuger_extra_line";


    // *********************************************************************

    public static final String CONFIG_ENABLE_BON = "configEnableBon";
    public static final String CONFIG_ENABLE_LOGGING = "enableLogging";
    public static final String CONFIG_PRINT_COPY = "printCopy";
    public static final String CONFIG_PRINT_COPY_DIALOG = "printCopyDialog";
    public static final String CONFIG_PRINT_COPY_ON_ALTERNATIVE_ISSUEPLACE = "printCopyOnAlternativeIssueplace";
    public static final String CONFIG_PRINT_ANNOCIERBON_ON_ALTERNATIVE_ISSUEPLACE = "printAnnocierbonOnAlternativeIssueplace";
    public static final String CONFIG_PRINT_ORDER_NUMBER_BIG = "printOrderNumberBig";
    public static final String CONFIG_PRINT_NUMBER_BIG = "printBonRechnungsNumberBig";
    public static final String CONFIG_PRINT_TOTAL_BIG = "printTotalBig";
    public static final String CONFIG_PRINTSERVICE_CONNECT_TIMEOUT = "printServiceConnectTimeout";
    public static final String CONFIG_PRINTSERVICE_FAST_CONNECT_MODE = "printServiceFastConnectMode";
    public static final String CONFIG_PRINTSERVICE_STATUS_TIMEOUT = "printServiceStatusTimeout";
    public static final String CONFIG_BARCODE_SCANNER_ENABLED = "barcodeScannerEnabled";
    public static final String CONFIG_BARCODE_SCANNER_FIX_PRODUCT_START = "barcodeScannerFixProductStart";
    public static final String CONFIG_BARCODE_SCANNER_FIX_PRODUCT_END = "barcodeScannerFixProductEnd";
    public static final String CONFIG_BARCODE_SCANNER_FIX_INFO_START = "barcodeScannerFixInfoLenStart";
    public static final String CONFIG_BARCODE_SCANNER_FIX_INFO_END = "barcodeScannerFixInfoLenEnd";
    public static final String CONFIG_BARCODE_SCANNER_FIX_LAST_CRC_SKIP = "barcodeScannerFixLastCRCSkip";
    public static final String CONFIG_BON_TOGO_TAX = "printBonToGoTax";
    public static final String CONFIG_ERZEUGER_WITH_PRICE = "printBonPrice";
    public static final String CONFIG_PRINT_PRODUCTGROUP = "printProductGroup";
    public static final String CONFIG_SPLIT_CUT_PRODUCTS_AUSGABEBON = "splitCutProductsAusgabebon";
    public static final String CONFIG_DISABLE_SUMMARIZE_PRODUCTS_AUSGABEBON = "disableSummarizeProductsAusgabebon";
    public static final String CONFIG_DISABLE_SUMMARIZE_2ND_1ND_ISSUE_PLACE = "disableSummarize2nd1ndIssuePlace";
    public static final String CONFIG_ALLOW_SUMMARIZE_RECEIPT = "allowSummarizeReceipt";
    public static final String CONFIG_DETAIL_TAX_LIST = "detailTaxList";
    public static final String CONFIG_FORCE_NO_PRINT = "forceNoPrint";
    public static final String CONFIG_PRINT_MERGE = "printMerge";
    public static final String CONFIG_CLOUD_SUPPORT_FORCE = "cloudSupportForce";
    public static final String CONFIG_CLOUD_SUPPORT_DISABLED = "cloudSupportDisabled";
    public static final String CONFIG_PRINT_DECIMAL_POINTS = "printDecimalPoints";
    public static final String CONFIG_ENABLE_CHANGE_MONEY_ZX_BON = "enableChangeMoneyZX";
    public static final String CONFIG_LINE_DISPLAY_MODE1 = "lineDisplayMode1";
    public static final String CONFIG_LINE_DISPLAY_MODE2 = "lineDisplayMode2";
    public static final String CONFIG_LINE_DISPLAY_MODE3 = "lineDisplayMode3";
    public static final String CONFIG_SKIP_ONE_PRODUCT_OPTION_ON_PRINT = "skipOneProductOptionOnPrint";
    public static final String CONFIG_AUTO_MAIL_STARTTTLS_ENABLE = "auto_mail_starttls_enable";
    public static final String CONFIG_AUTO_MAIL_SMTP_PORT = "auto_mail_smtp_port";
    public static final String CONFIG_FORCE_INFO_ON_SEND = "forceInfoOnSend";
    public static final String CONFIG_FORCE_INFO_ON_PAY = "forceInfoOnPay";
    public static final String CONFIG_PRODUCT_SEARCH_NUMBER_FORMAT = "productSearchNumberFormat";
    public static final String CONFIG_ORDER_NUMBER_ENABLED = "orderNumberEnabled";
    public static final String CONFIG_ALTERNATIVE_ORDER_NUMBER_MAX = "alternativeOrderNumberMax";
    public static final String CONFIG_ALTERNATIVE_TABLE_NAME = "alternativeTableName";
    public static final String CONFIG_AUTO_PARING_NEW_DEVICES_ENABLED = "autoPairingNewDevicesEnabled";
    public static final String CONFIG_DISABLE_MEMORY_SIZE_CHECK = "memorySizeCheckDisabled";
    public static final String CONFIG_PRODUCT_PLACE_DECIMAL_PLACE = "productPriceDecimalPlace";
    public static final String CONFIG_BON_LOGO_KEY1 = "bonLogoKey1";
    public static final String CONFIG_BON_LOGO_KEY2 = "bonLogoKey2";
    public static final String CONFIG_RECHNUNG_LOGO_KEY1 = "rechnungLogoKey1";
    public static final String CONFIG_RECHNUNG_LOGO_KEY2 = "rechnungLogoKey2";
    public static final String CONFIG_RESTRICT_CASHREPORT = "restrictCashReport";
    public static final String CONFIG_TIP_CHANGE_MONEY_DISABLED = "tipChangeMoneyDisabled";
    public static final String CONFIG_CUSTOMER_DISPLAY_BACKGROUND = "customerDisplayBackgroundFile";
    public static final String CONFIG_CUSTOMER_DISPLAY_ENABLE = "customerDisplayEnable";
    public static final String CONFIG_CUSTOMER_HIDE_DISCOUNT = "customerHideDiscount";
    public static final String CONFIG_CUSTOMER_PRIVACY_ENABLED = "customerPrivacyEnabled";
    public static final String CONFIG_DISABLE_TOGO_TAX = "disableTogoTax";
    public static final String CONFIG_ADDIMAT_ENABLED = "addimatEnabled";
    public static final String CONFIG_DEFAULT_VOUCHER_OPTION_POSIVE = "defaultVoucherOptionPositive";
    public static final String CONFIG_DISABLE_VOUCHER_GENERATION = "disableOptionVoucherGeneration";
    public static final String CONFIG_ALLOW_DEVICE_DRAWER_KICK = "allowDeviceDrawerKick";
    public static final String CONFIG_FAST_DRAWER_KICK = "fastDrawerKick";
    public static final String CONFIG_DEFAULT_RAUMBASIERT = "defaultNewProductRaumbasiert";
    public static final String CONFIG_MAX_PRODUCT_NUMBER_PICKER = "maxProductNumberPicker";
    public static final String CONFIG_AUTO_CASHCLOSE_ENABLED = "autoCashCloseEnabled";
    public static final String CONFIG_AUTO_CASHCLOSE_TIME = "autoCashCloseTime";
    public static final String CONFIG_ZERO_PRODUCT_BEHAVOIR = "zeroProductBehavoir";
    public static final String CONFIG_PDF_PRINT_FORMAT = "pdfPrintFormat";
    public static final String CONFIG_PDF_PRINT_INTENT = "pdfPrintIntent";
    public static final String CONFIG_PDF_IMAGE_PATH = "pdfImagePath";
    public static final String CONFIG_PDF_IMAGE_SCALE = "pdfImageScale";
    public static final String CONFIG_PRODUCT_LAYER_CLIENT_INDIPENDENT = "productLayerClientIndipendent";
    public static final String CONFIG_PRODUCT_LAYER_MODE = "productLayerMode";
    public static final String CONFIG_HIDE_OPEN_ORDER_COUNTER = "hideOpenOrderCounter";
    public static final String CONFIG_HIDE_DONE_ORDERS = "hideDoneOrders";
    public static final String CONFIG_HIDE_SPLIT_KASSIEREN = "hideSplitKassieren";
    public static final String CONFIG_HIDE_PARKEN = "hideParken";
    public static final String CONFIG_PRODUCT_IGNORE_SCALE = "productIgnoreScale";
    public static final String CONFIG_BLOCK_PRINT_MODE = "blockPrintMode";
    public static final String CONFIG_DEFAULT_PRINT_MODE = "defaultPrintMode";
    public static final String CONFIG_UNBEARBEITET_NOT_HIGHLIGHTED = "unbearbeitetNotHighlighted";
    public static final String CONFIG_PRINT_RABATT_EXTRA = "printRabattExtra";
    public static final String CONFIG_PRINT_PRODUCTOPTIONS_HORIZONTAL = "printProductOptionHorizontal";
    public static final String CONFIG_CSV_SEPARATOR = "csvSeparator";
    public static final String CONFIG_CSV_ENCODING = "csvEncoding";
    public static final String CONFIG_WARENKORB_ODERBY_INPUT = "warenkorbOrderByInput";
    public static final String CONFIG_FIRST_MENU_POS = "firstMenuPos";
    public static final String CONFIG_DISABLE_CUSTOMER_INFO_PRINT = "disableCustomerInfoPrint";
    public static final String CONFIG_ADDITIONAL_PRINTER_DATA_DISABLED = "disableAdditionalPrinterData";
    public static final String CONFIG_DISABLE_DATA_EXPORT = "disableDataExport";
    public static final String CONFIG_DISABLE_FISCAL_POPUP = "disableFiscalPopup";
    public static final String CONFIG_DISABLE_LOCAL_SYNC_CHECK_ON_FINISH = "disableLocalSyncCheckOnFinish";
    public static final String CONFIG_FORCE_SEQUENCENUMBER_SEARCH = "forceSequenceNumberSearch";
    public static final String CONFIG_LOGGING_MAX_DAYS = "logMaxDays";
    public static final String CONFIG_LOGGING_MAX_SIZE = "logMaxSize";
    public static final String CONFIG_LOGGING_POLICY = "logPolicy";
    public static final String CONFIG_PRINT_ADDITIONAL_LINES_AMOUNT = "printAdditionalLinesAmount";
    public static final String CONFIG_PRINT_ADDITIONAL_LINES_NUMBER = "printAdditionalLinesNumber";
    public static final String CONFIG_PRINT_COMMENT_BON_RECHNUNG = "printCommentOnBonRechnung";

    //Menu gui

    public static final String CONFIG_DISABLE_MARQUEE = "disableMarquee";
    public static final String CONFIG_DISABLE_QUICK_PAYMENT = "disableQuickPayment";
    public static final String CONFIG_DISABLE_PRINT_USER = "disablePrintUser";
    public static final String CONFIG_DISABLE_PRODUCT_TOUR = "disableProductTour";
    public static final String CONFIG_DISABLE_TUTORIAL = "disableTutorial";
    public static final String CONFIG_ENABLE_TEMP_KASSIEREN_SETTING = "enableTempKassierenEinstellung";
    public static final String CONFIG_ENABLE_SESSION_LOCATION = "enableSessionLocation";
    public static final String CONFIG_RESTRICT_ARCHIVE_CNT = "restrictArchiveCnt";
    public static final String CONFIG_HIDE_DISABLED_STAMMDATEN = "hideDisabledStammdaten";

    public static final String CONFIG_DISABLE_STAMMDATEN_ALLGEMEIN = "disableStammdatenAllgemein";
    public static final String CONFIG_DISABLE_RABATTE_STAND = "disableRabattStand";
    public static final String CONFIG_DISABLE_RABATTE_KOR_STAND = "disableRabattKorrigiertStand";
    public static final String CONFIG_DISABLE_ADVERTISING = "disableAdvertising";

    public static final String CONFIG_DISABLE_AUTO_CONTINUE = "disableAutoContinue";
    public static final String CONFIG_ENABLE_PRODUCT_FILTER = "enableProductFilter";
    public static final String CONFIG_ENABLE_QUICK_PAYMENT = "enableQuickPayment";
    public static final String CONFIG_ENABLE_SHOPPINGCART_STATISTIC = "enableShoppingcardStatistic";
    public static final String CONFIG_DISABLE_SINGLE_PRICE = "disableSinglePrice";

    public static final String CONFIG_DISABLE_STAMMDATEN_PRODUKTE = "disableStammdatenProdukute";
    public static final String CONFIG_DISABLE_STAMMDATEN_PRODUKTGRUPPEN = "disableStammdatenProduktgruppen";
    public static final String CONFIG_DISABLE_STAMMDATEN_PRODUKTOPTIONEN = "disableStammdatenProduktoptionen";
    public static final String CONFIG_DISABLE_STAMMDATEN_TISCHE = "disableStammdatenTische";
    public static final String CONFIG_DISABLE_STAMMDATEN_RAUEME = "disableStammdatenRaeume";
    public static final String CONFIG_DISABLE_STAMMDATEN_BEZAHLARTEN = "disableStammdatenBezahlarten";
    public static final String CONFIG_DISABLE_STAMMDATEN_KUNDEN = "disableStammdatenKunden";
    public static final String CONFIG_DISABLE_STAMMDATEN_HAPPYHOUR = "disableStammdatenHappyHour";
    public static final String CONFIG_DISABLE_RABATT_LIST = "disableRabattList";
    public static final String CONFIG_DISABLE_STAMMDATEN_RABATTE = "disableStammdatenRabatte";
    public static final String CONFIG_DISABLE_STAMMDATEN_GANGFOLGEN = "disableStammdatenGangfolgen";
    public static final String CONFIG_DISABLE_STAMMDATEN_STORNOGRUENDE = "disableStammdatenStornogruende";
    public static final String CONFIG_DISABLE_COMMENT_PREFIX = "disableCommentPrefix";

    public static final String CONFIG_DISABLE_STAMMDATEN_AUSGABESTELLEN = "disableStammdatenAusgabestellen";
    public static final String CONFIG_DISABLE_STAMMDATEN_DRUCKER = "disableStammdatenDrucker";
    public static final String CONFIG_DISABLE_STAMMDATEN_BENUTZER = "disableStammdatenBenutzer";
    public static final String CONFIG_DISABLE_STAMMDATEN_GERAETE = "disableStammdatenGeraete";

    /**
     * Full path of the file that load reads and store overwrites, as set by the constructor.
     */
    private String mConfigurationFile;
    /**
     * In-memory entries: load clears and refills the table, set changes it and store writes it
     * out. Every getter reads only this table, never the file.
     */
    private Properties mConfiguration;

    /**
     * Creates and fills the shared instance on first use. It is synchronized so that two threads
     * cannot both see mInstance as null and build two instances.
     */
    public static synchronized ConfigFile getInstance(Context ctx) {
        if (mInstance == null) {
            mInstance = new ConfigFile(ctx);
            // Returns false when the file is missing or unreadable, and in that case the table is
            // left empty.
            boolean existsInExternalPath = mInstance.load(ctx);
            if (!existsInExternalPath) {
                // fall back to the default config shipped in the assets
                copyConfigFile(ctx, null);
                // The asset is copied to the same external path this instance reads from, so this
                // load can find it. Its result is not checked: if the copy also failed, the
                // instance holds no entries and every getter returns its fallback.
                mInstance.load(ctx);
            }
        }

        return mInstance;
    }


    /**
     * Copies an asset byte for byte to config.cfg in the micropos folder of the external path,
     * replacing any file already there. A null name selects the asset config.cfg. Failures are
     * only logged; callers notice them only when a later load returns false.
     */
    public static void copyConfigFile(Context ctx, String config) {
        AppLog.debug(TAG, "load default Config file");
        final AssetManager assetManager = ctx.getAssets();
        InputStream in = null;
        OutputStream out = null;
        try {
            if (config == null)
                in = assetManager.open("config.cfg");
            else
                in = assetManager.open(config);

            // The micropos folder is not created here. If it does not exist, FileOutputStream
            // throws, and the input already opened is closed in the catch below.
            String rootLevel = VariantHelper.getExternalPath(ctx);
            out = new FileOutputStream(new File(rootLevel + "/micropos/config.cfg"));
        } catch (IOException ex) {
            AppLog.debug(TAG, "Kann config.cfg nicht öffnen");
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
                in = null;
            }
        }

        byte[] buffer = new byte[1024];
        int read;
        // Copying happens only when both streams opened. An input opened without an output is
        // closed above; otherwise streams are closed on this path.
        if (in != null && out != null) {
            try {
                // Copies in chunks of up to 1024 bytes. read returns how many bytes it filled, so
                // only that many are written, and -1 marks the end of the asset.
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
                out.flush();
                AppLog.debug(TAG, "DB: config.cfg wurde kopiert");
            } catch (IOException ex) {
                AppLog.debug(TAG, "Fehler beim kopieren von: config.cfg");
            } finally {
                try {
                    in.close();
                    out.close();
                } catch (IOException ex) {
                }
            }
        }
    }

    /**
     * Points the instance at the external path's config.cfg but reads nothing. load must run
     * before the getters return anything other than their fallbacks.
     */
    public ConfigFile(Context ctx) {
        mConfigurationFile = VariantHelper.getExternalPath(ctx) + "/micropos/config.cfg";
        mConfiguration = new Properties();
    }

    /**
     * Same as the other constructor, but rooted at the given path: for a path "/data/x" it targets
     * "/data/x/micropos/config.cfg".
     */
    public ConfigFile(Context ctx, String path) {
        mConfigurationFile = path + "/micropos/config.cfg";
        mConfiguration = new Properties();
    }

    /**
     * Checks only the external path; a file under a custom root given to getInstance(ctx, path) is
     * not seen here.
     */
    public static boolean existsConfigFile(Context ctx) {
        String rootPath = VariantHelper.getExternalPath(ctx);

        File file = new File(rootPath + "/micropos/config.cfg");

        return file.exists();
    }

    /**
     * Like getInstance(ctx), but it first tries config.cfg under the given root. If that file
     * cannot be read, the default asset is copied to the external path instead, and the shared
     * instance is replaced by one that reads from there.
     */
    public static synchronized ConfigFile getInstance(Context ctx, String path) {
        if (mInstance == null) {
            mInstance = new ConfigFile(ctx, path);
            String filename = path + "/micropos/config.cfg";
            // The filename passed here takes effect only when the table is null, which the
            // constructor prevents. The file actually read is the one the constructor set, which
            // is the same path + "/micropos/config.cfg".
            boolean existsInExternalPath = mInstance.load(ctx, filename);
            if (!existsInExternalPath) {
                // fall back to the default config shipped in the assets
                copyConfigFile(ctx, null);
                // Drops the instance built for the custom root, so from now on load and store use
                // the external path.
                mInstance = new ConfigFile(ctx);
                mInstance.load(ctx);
            }
        }

        return mInstance;
    }

    /**
     * Returns the raw text of the entry, or null if the key is absent; no parsing is applied. A
     * null key also yields null, because the exception from the lookup is swallowed.
     */
    public String get(String property) {
        String value = null;
        try {
            value = mConfiguration.getProperty(property);
        } catch (Exception ex) {
        }
        return value;
    }

    public List<Boolean> getBooleanList(String property) {
        return getBooleanList(property, ITEM_SEPARATOR);
    }

    /**
     * Splits the entry at the separator, trims each piece, and reads a piece as true only when it
     * says "true" in any letter case; anything else becomes false rather than an error. For "true,
     * no,TRUE" the result is [true, false, true]. A missing key throws inside the try and gives
     * null, while an empty value gives [false].
     */
    public List<Boolean> getBooleanList(String property, String separator) {
        List<Boolean> value = null;
        try {
            value = new ArrayList<Boolean>();
            String tmp = mConfiguration.getProperty(property);
            // split drops trailing empty pieces, so "a,b,," yields two items. Empty pieces in the
            // middle stay and are parsed like any other piece.
            String[] tmps = tmp.split(separator);
            for (int i = 0; i < tmps.length; ++i)
                value.add(Boolean.parseBoolean(tmps[i].trim()));
        } catch (Exception ex) {
            value = null;
        }
        return value;
    }

    /**
     * A missing key gives null, which Boolean.parseBoolean turns into false without throwing, so
     * an absent entry and "false" return the same result.
     */
    public boolean getBooleanValue(String property) {
        boolean value = false;
        try {
            String tmp = mConfiguration.getProperty(property);
            value = Boolean.parseBoolean(tmp);
        } catch (Exception ex) {
        }
        return value;
    }

    public List<Byte> getByteList(String property) {
        return getByteList(property, ITEM_SEPARATOR);
    }

    /**
     * Parses each trimmed piece as a signed byte. A single bad or out-of-range piece, such as
     * "200" in "1,200", makes the whole result null instead of a partial list; a missing key also
     * gives null.
     */
    public List<Byte> getByteList(String property, String separator) {
        List<Byte> value = null;
        try {
            value = new ArrayList<Byte>();
            String tmp = mConfiguration.getProperty(property);
            String[] tmps = tmp.split(separator);
            for (int i = 0; i < tmps.length; ++i)
                value.add(Byte.parseByte(tmps[i].trim()));
        } catch (Exception ex) {
            value = null;
        }
        return value;
    }

    /**
     * Unlike the list getters, the single-value getters do not trim, so Byte.parseByte sees the
     * text exactly as stored. A missing key, a value outside -128..127, or a value with trailing
     * spaces all end in the caught exception and return 0, which looks the same as a stored 0.
     */
    public byte getByteValue(String property) {
        byte value = 0;
        try {
            String tmp = mConfiguration.getProperty(property);
            value = Byte.parseByte(tmp);
        } catch (Exception ex) {
        }
        return value;
    }

    public List<Character> getCharList(String property) {
        return getCharList(property, ITEM_SEPARATOR);
    }

    /**
     * Keeps only the first character of each trimmed piece, so "ab, c" gives ['a', 'c']. A piece
     * that is empty after trimming, such as the middle of "a, ,b", throws on charAt(0), and the
     * whole result becomes null.
     */
    public List<Character> getCharList(String property, String separator) {
        List<Character> value = null;
        try {
            value = new ArrayList<Character>();
            String tmp = mConfiguration.getProperty(property);
            String[] tmps = tmp.split(separator);
            for (int i = 0; i < tmps.length; ++i)
                value.add(tmps[i].trim().charAt(0));
        } catch (Exception ex) {
            value = null;
        }
        return value;
    }

    /**
     * Returns the first character of the stored, untrimmed text. A missing key or an empty value
     * ends in the caught exception and yields the char 0.
     */
    public char getCharValue(String property) {
        char value = 0;
        try {
            String tmp = mConfiguration.getProperty(property);
            value = tmp.charAt(0);
        } catch (Exception ex) {
        }
        return value;
    }

    /**
     * Counts the entries now in memory, not those in the file. The count is 0 after a failed load,
     * because load clears the table first.
     */
    public int getConfigSize() {
        return mConfiguration.size();
    }

    public List<Double> getDoubleList(String property) {
        return getDoubleList(property, ITEM_SEPARATOR);
    }

    /**
     * Each trimmed piece goes through Double.parseDouble, which also accepts forms like "1e3" and
     * "NaN". Any piece it rejects turns the whole result into null.
     */
    public List<Double> getDoubleList(String property, String separator) {
        List<Double> value = null;
        try {
            value = new ArrayList<Double>();
            String tmp = mConfiguration.getProperty(property);
            String[] tmps = tmp.split(separator);
            for (int i = 0; i < tmps.length; ++i)
                value.add(Double.parseDouble(tmps[i].trim()));
        } catch (Exception ex) {
            value = null;
        }
        return value;
    }

    /**
     * Double.parseDouble ignores surrounding whitespace itself, so trailing spaces do no harm
     * here, unlike in the integer getters. Missing or unparsable text returns 0.0.
     */
    public double getDoubleValue(String property) {
        double value = 0;
        try {
            String tmp = mConfiguration.getProperty(property);
            value = Double.parseDouble(tmp);
        } catch (Exception ex) {
        }
        return value;
    }

    public List<Float> getFloatList(String property) {
        return getFloatList(property, ITEM_SEPARATOR);
    }

    /**
     * Same splitting rules as getDoubleList, but at float precision, so "0.1" is held as the
     * nearest float value.
     */
    public List<Float> getFloatList(String property, String separator) {
        List<Float> value = null;
        try {
            value = new ArrayList<Float>();
            String tmp = mConfiguration.getProperty(property);
            String[] tmps = tmp.split(separator);
            for (int i = 0; i < tmps.length; ++i)
                value.add(Float.parseFloat(tmps[i].trim()));
        } catch (Exception ex) {
            value = null;
        }
        return value;
    }

    public float getFloatValue(String property) {
        float value = 0;
        try {
            String tmp = mConfiguration.getProperty(property);
            value = Float.parseFloat(tmp);
        } catch (Exception ex) {
        }
        return value;
    }

    public List<Integer> getIntList(String property) {
        return getIntList(property, ITEM_SEPARATOR);
    }

    /**
     * Parses each trimmed piece as a decimal int. "10, 20,30" gives [10, 20, 30], while "10,x" or
     * a piece beyond the int range gives null.
     */
    public List<Integer> getIntList(String property, String separator) {
        List<Integer> value = null;
        try {
            value = new ArrayList<Integer>();
            String tmp = mConfiguration.getProperty(property);
            String[] tmps = tmp.split(separator);
            for (int i = 0; i < tmps.length; ++i)
                value.add(Integer.parseInt(tmps[i].trim()));
        } catch (Exception ex) {
            value = null;
        }
        return value;
    }

    /**
     * Integer.parseInt does not skip whitespace, so "42 " stored with a trailing space returns 0
     * here, although getIntList would read it as 42.
     */
    public int getIntValue(String property) {
        int value = 0;
        try {
            String tmp = mConfiguration.getProperty(property);
            value = Integer.parseInt(tmp);
        } catch (Exception ex) {
        }
        return value;
    }

    public List<Long> getLongList(String property) {
        return getLongList(property, ITEM_SEPARATOR);
    }

    /**
     * Like getIntList but with the long range. A piece such as "3.5" fails and makes the whole
     * result null.
     */
    public List<Long> getLongList(String property, String separator) {
        List<Long> value = null;
        try {
            value = new ArrayList<Long>();
            String tmp = mConfiguration.getProperty(property);
            String[] tmps = tmp.split(separator);
            for (int i = 0; i < tmps.length; ++i)
                value.add(Long.parseLong(tmps[i].trim()));
        } catch (Exception ex) {
            value = null;
        }
        return value;
    }

    /**
     * Missing, fractional or out-of-range text returns 0.
     */
    public long getLongValue(String property) {
        long value = 0;
        try {
            String tmp = mConfiguration.getProperty(property);
            value = Long.parseLong(tmp);
        } catch (Exception ex) {
        }
        return value;
    }

    public List<Short> getShortList(String property) {
        return getShortList(property, ITEM_SEPARATOR);
    }

    /**
     * Every piece must fit in -32768..32767; a single "40000" anywhere in the list makes the
     * result null.
     */
    public List<Short> getShortList(String property, String separator) {
        List<Short> value = null;
        try {
            value = new ArrayList<Short>();
            String tmp = mConfiguration.getProperty(property);
            String[] tmps = tmp.split(separator);
            for (int i = 0; i < tmps.length; ++i)
                value.add(Short.parseShort(tmps[i].trim()));
        } catch (Exception ex) {
            value = null;
        }
        return value;
    }

    /**
     * Returns 0 when the text is missing, is not a plain integer as stored, or lies outside the
     * short range.
     */
    public short getShortValue(String property) {
        short value = 0;
        try {
            String tmp = mConfiguration.getProperty(property);
            value = Short.parseShort(tmp);
        } catch (Exception ex) {
        }
        return value;
    }

    public List<String> getStringList(String property) {
        return getStringList(property, ITEM_SEPARATOR);
    }

    /**
     * Returns the trimmed pieces without further checks, so empty pieces in the middle survive:
     * "a,,b" gives ["a", "", "b"]. A missing key gives null.
     */
    public List<String> getStringList(String property, String separator) {
        List<String> value = null;
        try {
            value = new ArrayList<String>();
            String tmp = mConfiguration.getProperty(property);
            String[] tmps = tmp.split(separator);
            for (int i = 0; i < tmps.length; ++i)
                value.add(tmps[i].trim());
        } catch (Exception ex) {
            value = null;
        }

        return value;
    }

    /**
     * Same result as get: the raw text, or null when the key is absent.
     */
    public String getStringValue(String property) {
        String value = null;
        try {
            String tmp = mConfiguration.getProperty(property);
            value = tmp;
        } catch (Exception ex) {
        }
        return value;
    }

    /**
     * Reads the file this instance was built for; the external path passed on matters only if the
     * table is null.
     */
    public boolean load(Context ctx) {
        return load(ctx, VariantHelper.getExternalPath(ctx));
    }

    /**
     * Replaces the in-memory entries with the file's contents and reports whether that worked.
     * Only IOException is caught here. A malformed Unicode escape in the file makes
     * Properties.load throw IllegalArgumentException, which reaches the caller.
     */
    public boolean load(Context ctx, String path) {
        long ts0 = System.currentTimeMillis();
        AppLog.debug(TAG, "load Config file begin");
        boolean success = true;
        try {
            // This branch is the only place the path argument is used, and it runs only if the
            // table is null; both constructors create the table.
            if (null == mConfiguration) {
                mConfigurationFile = path + "/micropos/config.cfg";
                mConfiguration = new Properties();
            }

            // Clearing first means keys removed from the file also disappear from memory. It also
            // means a missing file leaves an empty table rather than the previous entries.
            mConfiguration.clear();
            FileInputStream fis = new FileInputStream(mConfigurationFile);
            try {
                mConfiguration.load(fis);
            } finally {
                fis.close();
            }
        } catch (IOException ex) {
            AppLog.debug(TAG, "Config File error: " + ex.getMessage());
            success = false;
        }
        AppLog.debug(TAG, "load Config file end, time: " + (System.currentTimeMillis() - ts0) + "ms");
        return success;
    }

    /**
     * Changes only the in-memory entry; nothing reaches the file until store is called. Properties
     * rejects a null key or value with a NullPointerException, which is not caught here.
     */
    public void set(String property, String value) {
        mConfiguration.setProperty(property, value);
    }

    /**
     * Sets, writes and re-reads in one step. The reload reads the file store just wrote, so memory
     * matches the file. If store could not write, the reload brings back the file's previous
     * contents and the new value does not stay. Every exception is swallowed, so the caller gets
     * no sign of failure.
     */
    public void setBooleanValue(Context ctx, String property, boolean value) {
        try {
            mConfiguration.setProperty(property, value ? "true" : "false");
            store();
            load(ctx);
        } catch (Exception e) {
        }

    }

    /**
     * Overwrites the whole file with every in-memory entry. Properties.store writes entries in no
     * set order, escapes special characters and drops any comments the file had; with a null
     * comment it adds only its timestamp line. Returns false, after logging, when the file cannot
     * be opened or written.
     */
    public boolean store() {
        boolean success;
        try {
            FileOutputStream fos = new FileOutputStream(mConfigurationFile);
            try {
                mConfiguration.store(fos, null);
            } finally {
                fos.close();
            }
            success = true;
        } catch (IOException ex) {
            AppLog.debug(TAG, "Config File error: " + ex.getMessage());
            success = false;
        }
        return success;
    }

    /**
     * The default is used only when the key is absent. A present value other than "true" in any
     * case still gives false: with default true and a stored "yes", the result is false.
     */
    public boolean getBooleanValue(String property, boolean defaultValue) {
        boolean value = false;
        try {
            String tmp = mConfiguration.getProperty(property, defaultValue ? "true" : "false");
            value = Boolean.parseBoolean(tmp);
        } catch (Exception ex) {
        }
        return value;
    }
}
