// Stands in for the store's answer to the licence menu's item query (Google Play billing, served by no registry
// here): the licence items on offer, which LicenseMenuFragment.populateLicenses sorts and lists.
package com.velralor.pos.billing.util;

import java.util.ArrayList;

public class Inventory {
    public final ArrayList<SkuDetails> licenses = new ArrayList<>();

    public ArrayList<SkuDetails> getLicenses() {
        return licenses;
    }
}
