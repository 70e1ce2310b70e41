// Stand-in for com.dravozo.wormapi.WormAPIJNI, the native (SWIG/JNI) glue of the Swissbit TSE
// "WORM API" Android SDK (vendor aar + libWormAPI.so, not on Maven). No TSE is behind it:
// objects get no native pointer, entries are empty and invalid, exports deliver no data.
package com.dravozo.wormapi;

/**
 * Plain Java bodies stand in for the SDK's native JNI entry points, so no call reaches a TSE. Each
 * returns a fixed value: pointers are 0, entries are invalid and empty, and callbacks report no
 * data.
 */
public class WormAPIJNI {
    public static void delete_WormEntry(long ptr) { }
    public static long WormEntry_id(long ptr, WormEntry self) { return 0; }
    public static boolean WormEntry_isValid(long ptr, WormEntry self) { return false; }
    public static long WormEntry_logMessageLength(long ptr, WormEntry self) { return 0; }
    public static void WormEntry_next(long ptr, WormEntry self) { }
    public static long WormEntry_processDataLength(long ptr, WormEntry self) { return 0; }
    public static byte[] WormEntry_readLogMessage(long ptr, WormEntry self) { return new byte[0]; }
    public static byte[] WormEntry_readProcessData(long ptr, WormEntry self) { return new byte[0]; }
    public static int WormEntry_type(long ptr, WormEntry self) { return 0; }

    public static void delete_WormExportTarCallback(long ptr) { }
    public static long new_WormExportTarCallback() { return 0; }
    public static int WormExportTarCallback_onNewData(long ptr, WormExportTarCallback self, byte[] data) { return 0; }
    public static void WormExportTarCallback_change_ownership(WormExportTarCallback self, long ptr, boolean own) { }
    public static void WormExportTarCallback_director_connect(WormExportTarCallback self, long ptr, boolean memOwn, boolean weakGlobal) { }

    public static void delete_WormExportTarIncrementalCallback(long ptr) { }
    public static long new_WormExportTarIncrementalCallback() { return 0; }
    public static int WormExportTarIncrementalCallback_onNewData(long ptr, WormExportTarIncrementalCallback self, byte[] data,
                                                                 long firstSignatureCounter, long lastSignatureCounter) { return 0; }
    public static void WormExportTarIncrementalCallback_change_ownership(WormExportTarIncrementalCallback self, long ptr, boolean own) { }
    public static void WormExportTarIncrementalCallback_director_connect(WormExportTarIncrementalCallback self, long ptr, boolean memOwn, boolean weakGlobal) { }

    public static void delete_WormExportTarIncrementalResponse(long ptr) { }
    /**
     * Every incremental export reads as complete at once, with both signature counters 0 and an
     * empty new state.
     */
    public static boolean WormExportTarIncrementalResponse_allDataExported(long ptr, WormExportTarIncrementalResponse self) { return true; }
    public static long WormExportTarIncrementalResponse_firstSignatureCounter(long ptr, WormExportTarIncrementalResponse self) { return 0; }
    public static long WormExportTarIncrementalResponse_lastSignatureCounter(long ptr, WormExportTarIncrementalResponse self) { return 0; }
    public static byte[] WormExportTarIncrementalResponse_newState(long ptr, WormExportTarIncrementalResponse self) { return new byte[0]; }

    public static void delete_WormFirmwareUpdateCheckResponse(long ptr) { }
    public static String WormFirmwareUpdateCheckResponse_downloadUrl(long ptr, WormFirmwareUpdateCheckResponse self) { return ""; }
    public static boolean WormFirmwareUpdateCheckResponse_isAvailable(long ptr, WormFirmwareUpdateCheckResponse self) { return false; }

    public static void delete_WormFlashHealthSummary(long ptr) { }
    public static boolean WormFlashHealthSummary_needsReplacement(long ptr, WormFlashHealthSummary self) { return false; }
    /**
     * Flash health always reads 100 percent remaining, with no ECC errors and no replacement
     * needed.
     */
    public static short WormFlashHealthSummary_percentageRemainingEraseCounts(long ptr, WormFlashHealthSummary self) { return 100; }
    public static short WormFlashHealthSummary_percentageRemainingSpareBlocks(long ptr, WormFlashHealthSummary self) { return 100; }
    public static short WormFlashHealthSummary_percentageRemainingTenYearsDataRetention(long ptr, WormFlashHealthSummary self) { return 100; }
    public static long WormFlashHealthSummary_uncorrectableEccErrors(long ptr, WormFlashHealthSummary self) { return 0; }
}
