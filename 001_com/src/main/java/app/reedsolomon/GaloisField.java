/*
 * Builds log and antilog tables for a binary Galois field of size elements from a reduction value,
 * then computes inverses and products of field elements through those tables. The static block
 * builds six shared fields once, and defaultField and field64Default refer to the same objects as
 * field256 and field64. Each constructor also creates the zero and one polynomials that GaloisPoly
 * returns for zero and trivial results.
 */
package app.reedsolomon;

import util.MiscHelpers;

public final class GaloisField
{
  public static final GaloisField defaultField;
  public static final GaloisField field16;
  public static final GaloisField field256;
  public static final GaloisField field256Base0;
  public static final GaloisField field1024;
  public static final GaloisField field4096;
  public static final GaloisField field64;
  public static final GaloisField field64Default;

  public final GaloisPoly one;
  public final int primitive;
  public final int size;
  public final int generatorBase;
  public final int[] expTable;
  public final int[] logTable;
  public final GaloisPoly zero;



  static
  {
    field4096 = new GaloisField(4201, 4096, 1);
    field1024 = new GaloisField(1033, 1024, 1);
    field64 = new GaloisField(67, 64, 1);
    field16 = new GaloisField(19, 16, 1);
    field256Base0 = new GaloisField(285, 256, 0);
    field256 = new GaloisField(301, 256, 1);
    defaultField = field256;
    field64Default = field64;
  }

  public GaloisField(int primitive, int size, int generatorBase) {
    this.primitive = primitive;
    this.size = size;
    this.generatorBase = generatorBase;
    this.expTable = new int[size];
    this.logTable = new int[size];
    // build the exponent and logarithm tables from the primitive polynomial
    int x = 1;
    // Each step doubles x and, once x reaches size, XORs in primitive and masks to size - 1; for
    // size 16 and primitive 19 the entries run 1, 2, 4, 8, then (16 ^ 19) & 15 = 3.
    for (int i = 0; i < size; i++) {
      this.expTable[i] = x;
      x <<= 1;
      if (x >= size) {
        x = (x ^ primitive) & (size - 1);
      }
    }
    // Only the first size - 1 powers are logged and logTable[0] stays 0, so zero has to be handled
    // before any log lookup, as multiply and inverse do.
    for (int i = 0; i < size - 1; i++) {
      this.logTable[this.expTable[i]] = i;
    }
    this.zero = new GaloisPoly(this, new int[]{0});
    this.one = new GaloisPoly(this, new int[]{1});
  }

  public final int inverse(int a)
  {
    if (a == 0) {
      throw new ArithmeticException();
    }
    // The inverse has log (size - 1) - log a; in the 16-element field, a = 2 has log 1, so its
    // inverse is expTable[14].
    return this.expTable[(this.size - this.logTable[a] - 1)];
  }

  public final int multiply(int a, int b) {
    if ((a == 0) || (b == 0)) {
      return 0;
    }

    // Logs are added, then wrapped modulo size - 1, the count of nonzero elements, to stay inside
    // the table.
    return this.expTable[((this.logTable[a] + this.logTable[b]) % (this.size - 1))];
  }

  public final GaloisPoly buildMonomial(int degree, int coefficient) {
    if (degree < 0) {
      throw new IllegalArgumentException();
    }
    if (coefficient == 0) {
      return this.zero;
    }
    // Coefficients run from highest degree down, so index 0 holds the coefficient of x^degree and
    // every other slot stays zero.
    int[] coefficients = new int[degree + 1];
    coefficients[0] = coefficient;

    return new GaloisPoly(this,coefficients);
  }

  @Override
  public final String toString()
  {
    StringBuilder s= new StringBuilder("GF(0x");
    s.append(Integer.toHexString(this.primitive));
    s.append(',');

    // Produces text such as GF(0x13,16) for the field built from 19 and 16.
    return MiscHelpers.INSTANCE.appendIntAndChar(s, this.size, ')');
  }

}
