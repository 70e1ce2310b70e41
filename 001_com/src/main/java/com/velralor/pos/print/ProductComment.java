/*
 * Public data holder for one commented line: name, count, type, price, id and a tax marker, plus
 * four boxed scale and tare values that may be null.
 */
package com.velralor.pos.print;

public class ProductComment {

    /**
     * Allowed values for the type field: a product, a product option, or a combined product
     * option.
     */
    public static final int TYPE_PRODUCT = 0;
    public static final int TYPE_PRODUCT_OPTION = 1;
    public static final int TYPE_COMBINED_PRODUCT_OPTION = 2;

    public String name;
    public int count;
    public int type;
    public float preis;
    public long id;
    public int secTax;

    public Float scaleWeight;
    public Float scaleTara;
    public Float scaleFactor;
    public Float productTara;

    public ProductComment(String name, int count, int type, float preis, long id, int secTax, Float scaleWeight,
                          Float scaleTara, Float scaleFactor, Float productTara)
    {
        this.name = name;
        this.count = count;
        this.type = type;
        this.preis = preis;
        this.id = id;
        this.secTax = secTax;

        this.scaleWeight = scaleWeight;
        this.scaleTara = scaleTara;
        this.scaleFactor = scaleFactor;
        this.productTara = productTara;
    }
}
