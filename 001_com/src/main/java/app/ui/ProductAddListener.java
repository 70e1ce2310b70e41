package app.ui;

import com.velralor.pos.guihelper.MyProdukteCursorListAdapter;

/**
 * Hands a product whose option button was pressed to the host activity: a long press (flag true)
 * as a long click, a short press as a click, each with optionClick set.
 */
public final class ProductAddListener implements GutscheinDialog {

    public final ProductListFragment fragment;

    public ProductAddListener(ProductListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void addProduct(MyProdukteCursorListAdapter.ItemInfo item, boolean addToOrderActivity) {
        if (addToOrderActivity) {
            ProductListFragment.ProductLongClickTarget activity = (ProductListFragment.ProductLongClickTarget) fragment.getActivity();
            // A detached fragment has no activity, so in that case the product is dropped without
            // adding it.
            if (activity == null) {
                return;
            }
            activity.onBestellungLongListClick(item.id, item.optionId, item.varianId, item.hasGangFolgen, item.price,
                    true, item.productType);
        } else {
            ProductListFragment.ProductClickTarget activity = (ProductListFragment.ProductClickTarget) fragment.getActivity();
            // As above, no activity means nothing is added.
            if (activity == null) {
                return;
            }
            activity.onBestellungListClick(item.id, item.optionId, item.varianId, item.hasGangFolgen, item.price,
                    true, item.productType);
        }
    }

}
