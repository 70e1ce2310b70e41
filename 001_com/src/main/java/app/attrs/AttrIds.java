/*
 * Holds one shared, fixed array of integer attribute identifiers that callers read by index.
 */
package app.attrs;

public abstract class AttrIds {
  public static final int[] attrIds = new int[]{2130968829, 2130969000, 2130969005, 2130969071, 2130969072, 2130969887, 2130969888};
}
