package app.menu;

/**
 * Keeps the owning dialog for the com.astuetz.d implementation.
 */
public final class ItemClickBridge implements com.astuetz.d {
    public final MenuProduktOptionenDialog host;

    public ItemClickBridge(MenuProduktOptionenDialog context) {
        host = context;
    }
}
