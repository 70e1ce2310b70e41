/*
 * Wraps a single refund flag in a Serializable object with a fixed serialVersionUID.
 */
package com.velralor.pos.common;

import java.io.Serializable;

public class CRefund implements Serializable {
    public CRefund(boolean aRefund) {
        mRefund = aRefund;
    }

    public boolean mRefund;

    private static final long serialVersionUID = 48168735L;
}
