/*
 * Maps the native entry type codes 0, 1 and 2 to constants; SwigNext holds the code that a
 * constructor without an explicit code would take.
 */
package com.dravozo.wormapi;

public enum WormEntryType {
  WORM_ENTRY_TYPE_TRANSACTION(0),
  WORM_ENTRY_TYPE_SYSTEM_LOG_MESSAGE(1),
  WORM_ENTRY_TYPE_SE_AUDIT_LOG_MESSAGE(2);

  public final int swigValue() {
    return swigValue;
  }

  /**
   * Tries the constant at index swigValue first, then scans all constants. Example: 2 hits index 2
   * directly; 7 fails the range check, matches nothing in the scan and throws
   * IllegalArgumentException.
   */
  public static WormEntryType swigToEnum(int swigValue) {
    WormEntryType[] swigValues = WormEntryType.class.getEnumConstants();
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (WormEntryType swigEnum : swigValues)
      if (swigEnum.swigValue == swigValue)
        return swigEnum;
    throw new IllegalArgumentException("No enum " + WormEntryType.class + " with value " + swigValue);
  }

  @SuppressWarnings("unused")
  private WormEntryType() {
    this.swigValue = SwigNext.next++;
  }

  @SuppressWarnings("unused")
  private WormEntryType(int swigValue) {
    this.swigValue = swigValue;
    SwigNext.next = swigValue+1;
  }

  @SuppressWarnings("unused")
  private WormEntryType(WormEntryType swigEnum) {
    this.swigValue = swigEnum.swigValue;
    SwigNext.next = this.swigValue+1;
  }

  private final int swigValue;

  public static class SwigNext {
    private static int next = 0;

    private SwigNext() {
    }
  }
}
