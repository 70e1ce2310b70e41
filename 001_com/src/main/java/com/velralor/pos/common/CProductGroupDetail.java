/*
 * Carries a product count and a summed amount for one product group, both set by the constructor.
 */
package com.velralor.pos.common;

/**
 * Detailed data for product groups
 */
public class CProductGroupDetail	{

    public CProductGroupDetail(int aCount, double aSum) {
        product_count = aCount;
        product_sum = aSum;
    }

    public int product_count;
    public double product_sum;
}
