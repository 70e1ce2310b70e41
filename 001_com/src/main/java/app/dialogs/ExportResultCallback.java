/*
 * Callback with one onResult method receiving a file name, three longs, two Floats and a string.
 */
package app.dialogs;

public interface ExportResultCallback {
	public void onResult(String fileName, long totalCount, long signCount, long counterBegin, Float sumBeforeTSE, Float sumAfterTSE, String txnMin);
}
