/*
 * Plain holder of price, net, tare, new-product tare and factor values, with toString listing all
 * five.
 */
package app.dialog;

public final class ScaleReading {
	public float price;
	public Double factor;
	public int net;
	public Double newProductTara;
	public int tara;

	@Override
	public final String toString() {
		return "mPrice: " + this.price + " | mNet: " + this.net + " | mTara: " + this.tara + " | mNewProductTara: " + this.newProductTara + " | mFactor: " + this.factor;
	}
}
