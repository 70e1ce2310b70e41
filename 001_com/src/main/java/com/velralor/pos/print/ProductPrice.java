/*
 * Public data holder for one priced product line with tax, discount, payment and option flags;
 * instances sort by tax rate.
 */
package com.velralor.pos.print;

public class ProductPrice implements Comparable<ProductPrice>
{
    public int count;
    public float price, steuer, priceOhneRabatt, sumPrice, rabatt;
    public String name, rabattName, bezahlart, comment, productGroup;
    public int FPpaymentTypeIndex;      // payment type index for the fiscal printer
    public boolean localTax, isOption, hasOption;


    public ProductPrice(
            int count,
            float price,
            String name,
            float steuer,
            float rabatt,
            String rabattName,
            String bezahlart,
            boolean isOption,
            float priceOhneRabatt,
            int fpPaymentTypeIndex,
            String comment,
            String productGroup,
            boolean localTax,
            boolean hasOption

    )
    {
        this.count = count;
        this.price = price;
        // sumPrice starts equal to the unit price; count is not multiplied in here.
        this.sumPrice = price;
        this.name = name;
        this.steuer = steuer;
        this.rabatt = rabatt;
        this.rabattName = rabattName;
        this.bezahlart = bezahlart;
        FPpaymentTypeIndex = fpPaymentTypeIndex;
        this.isOption = isOption;
        this.priceOhneRabatt = priceOhneRabatt;
        this.comment = comment;
        this.productGroup = productGroup;
        this.localTax = localTax;
        this.hasOption = hasOption;
    }

    @Override
    public int compareTo(ProductPrice another) {

        Float shVal = another.steuer;
        Float thisVal = steuer;

        // Sorts ascending by steuer: with this at 7 and another at 19 the result is -1, so this
        // comes first; equal rates give 0 and keep no further order.
        return shVal > thisVal ? -1 : (shVal < thisVal) ? 1 : 0;
    }
}
