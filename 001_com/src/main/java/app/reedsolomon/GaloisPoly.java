/*
 * Represents a polynomial over a GaloisField as a coefficient array ordered from the highest
 * degree down to the constant term, and evaluates, adds, multiplies and prints polynomials in that
 * form. The constructor strips leading zeros, so index 0 is nonzero except in the zero polynomial,
 * which is the single element 0; isZero and getDegree depend on that. Each operation that builds a
 * new polynomial passes its result back through the constructor, and add and multiply reject
 * operands from different fields.
 */
package app.reedsolomon;

public final class GaloisPoly
{
  public final GaloisField field;
  public final int[] coefficients;

  /**
   * When there is no leading zero, the caller's array is kept as is and not copied, so changing
   * that array later changes this polynomial.
   */
  public GaloisPoly(GaloisField field, int[] coefficients)
  {
    if (coefficients.length == 0) {
      throw new IllegalArgumentException();
    }
    this.field = field;
    int coefficientsLength = coefficients.length;
    // strip leading zero coefficients
    if ((coefficientsLength > 1) && (coefficients[0] == 0))
    {
      int firstNonZero = 1;
      while ((firstNonZero < coefficientsLength) && (coefficients[firstNonZero] == 0)) {
        firstNonZero++;
      }
      // An all-zero input such as {0, 0, 0} collapses to {0}, the same form as the field's zero
      // polynomial.
      if (firstNonZero == coefficientsLength)
      {
        this.coefficients = new int[] { 0 };
      }
      else
      {
        this.coefficients = new int[(coefficientsLength - firstNonZero)];
        System.arraycopy(coefficients, firstNonZero, this.coefficients, 0, this.coefficients.length);
      }
    }
    else
    {
      this.coefficients = coefficients;
    }
  }

  public final int getCoefficient(int degree)
  {
    // Degree counts from the end of the array: for {5, 0, 7}, degree 0 gives 7 and degree 2 gives
    // 5.
    return this.coefficients[(this.coefficients.length - 1 - degree)];
  }

  public final int evaluateAt(int a)
  {
    if (a == 0)
    {
      return getCoefficient(0);
    }
    int size = this.coefficients.length;
    // At a = 1 every power of a is 1, so the value is the field sum, the XOR, of all coefficients.
    if (a == 1)
    {
      int result = 0;
      for (int coefficient : this.coefficients)
      {
        result ^= coefficient;
      }
      return result;
    }
    // Horner's rule: multiply the running value by a, then add the next lower coefficient.
    int result = this.coefficients[0];
    for (int i = 1; i < size; i++)
    {
      result = this.field.multiply(a, result) ^ this.coefficients[i];
    }
    return result;
  }

  public final GaloisPoly add(GaloisPoly other)
  {
    if (!this.field.equals(other.field)) {
      throw new IllegalArgumentException("GenericGFPolys do not have same GenericGF field");
    }
    if (isZero()) {
      return other;
    }

    if (other.isZero()) {
      return this;
    }

    // The two arrays are aligned on their last element, the constant term; for {1, 2, 3} plus {5,
    // 6}, lengthDiff is 1 and the sum is {1, 2 ^ 5, 3 ^ 6} = {1, 7, 5}.
    int[] smallerCoefficients = this.coefficients;
    int[] largerCoefficients = other.coefficients;
    if (smallerCoefficients.length > largerCoefficients.length)
    {
      int[] temp = smallerCoefficients;
      smallerCoefficients = largerCoefficients;
      largerCoefficients = temp;
    }
    int[] sumDiff = new int[largerCoefficients.length];
    int lengthDiff = largerCoefficients.length - smallerCoefficients.length;

    // addition in a binary field is XOR
    System.arraycopy(largerCoefficients, 0, sumDiff, 0, lengthDiff);
    for (int i = lengthDiff; i < largerCoefficients.length; i++) {
      sumDiff[i] = (smallerCoefficients[(i - lengthDiff)] ^ largerCoefficients[i]);
    }
    // Equal leading terms cancel to zero, and the constructor then trims those leading zeros.
    return new GaloisPoly(this.field, sumDiff);
  }

  public final boolean isZero()
  {
    // Correct only because the constructor leaves a leading zero in no polynomial except the
    // single-element zero.
    return this.coefficients[0] == 0;
  }

  public final GaloisPoly multiply(GaloisPoly other)
  {
    if (!this.field.equals(other.field)) {
      throw new IllegalArgumentException("GenericGFPolys do not have same GenericGF field");
    }
    if ((isZero()) || (other.isZero())) {
      return this.field.zero;
    }

    int[] aCoefficients = this.coefficients;
    int aLength = aCoefficients.length;
    int[] bCoefficients = other.coefficients;
    int bLength = bCoefficients.length;
    int[] product = new int[aLength + bLength - 1];
    // Each pair of coefficients adds into the slot for the sum of their positions; XOR is field
    // addition, so the order of the terms does not matter.
    for (int i = 0; i < aLength; i++)
    {
      int aCoeff = aCoefficients[i];
      for (int j = 0; j < bLength; j++) {
        product[(i + j)] ^= this.field.multiply(aCoeff, bCoefficients[j]);
      }
    }
    return new GaloisPoly(this.field, product);
  }

  public final GaloisPoly multiplyByMonomial(int degree, int coefficient)
  {
    if (degree < 0) {
      throw new IllegalArgumentException();
    }
    if (coefficient == 0) {
      return this.field.zero;
    }

    // The extra degree slots at the end stay zero, which shifts by x^degree; {3, 1} with degree 2
    // becomes {3·c, 1·c, 0, 0}, where the products are taken in the field.
    int[] product = new int[this.coefficients.length + degree];
    int i = 0;
    while (i < this.coefficients.length)
    {
      product[i] = this.field.multiply(this.coefficients[i], coefficient);
      i++;
    }
    return new GaloisPoly(this.field, product);
  }

  public final GaloisPoly multiplyByScalar(int other)
  {
    if (other == 0) {
      return this.field.zero;
    }
    if (other == 1) {
      // Multiplying by 1 returns this same object, not a copy.
      return this;
    }
    int coefficientsLength = this.coefficients.length;
    int[] products = new int[coefficientsLength];
    for (int i = 0; i < coefficientsLength; i++) {
      products[i] = this.field.multiply(this.coefficients[i], other);
    }
    return new GaloisPoly(this.field, products);
  }

  public final int getDegree()
  {
    return this.coefficients.length - 1;
  }

  @Override
  public final String toString()
  {
    if (isZero()) {
      return "0";
    }

    // Terms are listed from the highest degree down, zero coefficients are skipped, and
    // coefficients print as powers of a through the field's log table, so 1 prints as 1 and 2 as
    // a.
    StringBuilder result = new StringBuilder(8 * getDegree());
    for (int degree = getDegree(); degree >= 0; degree--) {
      int coefficient = getCoefficient(degree);
      if (coefficient != 0)
      {
        if (coefficient < 0)
        {
          if (degree == getDegree()) {
            result.append("-");
          } else {
            result.append(" - ");
          }
          coefficient = -coefficient;
        }
        else if (result.length() > 0)
        {
          result.append(" + ");
        }
        // A coefficient of 1 is left out before a power of x, but the constant term always prints
        // its coefficient.
        if (!(degree != 0 && coefficient == 1)) {
          if (coefficient == 0)
          {
            throw new IllegalArgumentException();
          }
          int alphaPower = this.field.logTable[coefficient];
          if (alphaPower == 0)
          {
            result.append('1');
          }
          else
          {
            if (alphaPower == 1) {
              result.append('a');
            } else {
              result.append("a^");
              result.append(alphaPower);
            }
          }
        }
        if (degree != 0) {
          if (degree == 1) {
            result.append('x');
          } else {
            result.append("x^");
            result.append(degree);
          }
        }
      }
    }
    return result.toString();
  }
}
