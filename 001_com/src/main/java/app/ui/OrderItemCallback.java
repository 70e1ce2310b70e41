/*
 * Declares a marker interface with no methods.
 */
package app.ui;

public interface OrderItemCallback {
}
