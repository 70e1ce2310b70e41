package app.ui;

import com.velralor.pos.gui.Bestellung;
import com.velralor.pos.guihelper.MyProdukteCursorListAdapter;

/**
 * Adds a picked product to the hosting activity's order list. The flag chooses between the order
 * path and the group path.
 */
public final class ProductAddListener implements GutscheinDialog {

    public final ProductListFragment fragment;

    public ProductAddListener(ProductListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void addProduct(MyProdukteCursorListAdapter.ItemInfo item, boolean addToOrderActivity) {
        if (addToOrderActivity) {
            OrderActivity activity = (OrderActivity) fragment.getActivity();
            // A detached fragment has no activity, so in that case the product is dropped without
            // adding it.
            if (activity == null) {
                return;
            }
            ((Bestellung) activity).orderItems.addItem(item.id,
                    item.optionId,
                    item.varianId,
                    item.hasGangFolgen,
                    item.price,
                    true,
                    false,
                    item.productType,
                    null);
        } else {
            GroupActivity activity = (GroupActivity) fragment.getActivity();
            // As above, no activity means nothing is added.
            if (activity == null) {
                return;
            }
            ((Bestellung) activity).orderItems.addItemFromGroup(item.id,
                    item.optionId,
                    item.varianId,
                    item.hasGangFolgen,
                    item.price,
                    true,
                    null,
                    false,
                    item.productType,
                    null);
        }
    }

}
