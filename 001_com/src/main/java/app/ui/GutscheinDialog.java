package app.ui;

import com.velralor.pos.guihelper.MyProdukteCursorListAdapter;

/**
 * Receives a press on a product row's option button (ProductAddListener); longClick tells a long
 * press from a short one.
 */
public interface GutscheinDialog {
    void addProduct(MyProdukteCursorListAdapter.ItemInfo item, boolean longClick);
}
