/*
 * Holds one sale line: name, code, group id, weight and four prices as boxed Float, which can
 * therefore be null. Quantity starts at 1, and only quantity and weight can change after
 * construction.
 */
package app.pos.misc;

public final class LineItem {
    public final Float priceA;
    public final Float priceB;
    public final Float priceC;
    public final Float priceD;
    public final String name;
    public int quantity;
    public final int code;
    public float weight;
    public final int groupId;

    public LineItem(String name, int code, float weight, int groupId, Float priceA, Float priceB, Float priceC, Float priceD) {
        this.name = name;
        this.code = code;
        this.quantity = 1;
        this.weight = weight;
        this.groupId = groupId;
        this.priceA = priceA;
        this.priceB = priceB;
        this.priceC = priceC;
        this.priceD = priceD;
    }
}
