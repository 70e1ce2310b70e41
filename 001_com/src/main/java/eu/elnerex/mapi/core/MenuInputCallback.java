/*
 * One-method callback that receives a Menu together with skipped and aborted flags.
 */
package eu.elnerex.mapi.core;

public interface MenuInputCallback {
    void execute(Menu menu, boolean skipped, boolean aborted);
}
