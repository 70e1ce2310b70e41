/*
 * Callbacks a navigation drawer host receives when the drawer closes, opens or an item is chosen.
 */
package app.ui;

public interface DrawerListener {
    void onDrawerClosed();

    void onDrawerOpened();

    void onItemSelected(int position);
}
