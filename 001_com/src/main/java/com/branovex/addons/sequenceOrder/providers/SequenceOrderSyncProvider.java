/*
 * Declares the content provider for order sequence sync data, identified only by the fixed
 * authority string below.
 */
package com.branovex.addons.sequenceOrder.providers;

import com.branovex.core.orm.provider.BaseModelProvider;

/**
 * 订单序列数据同步
 */
public class SequenceOrderSyncProvider  extends BaseModelProvider {
    public static final String TAG = "SequenceOrderSyncProvider";

    @Override
    public String authority() {
        return "com.branovex.core.provider.content.sync.sequence_order";
    }
}
