/*
 * Holds one product option as its id, name and price, all public fields set once in the
 * constructor.
 */
package com.velralor.pos.print;

public class ProductOption {

    public long productOptionId;
    public String poName;
    public float pricePo;

    public ProductOption(
            long productOptionId,
            String poName,
            float pricePo
    )
    {
        this.productOptionId = productOptionId;
        this.poName = poName;
        this.pricePo = pricePo;

    }

}
