/*
 * Callback that receives a selected value as a string.
 */
package app.dialogs;

public interface ValueCallback {
    public void onValueSelected(String value);
}
