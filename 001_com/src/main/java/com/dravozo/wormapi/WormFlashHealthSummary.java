/*
 * Native flash health summary exposing a replacement flag, three remaining percentages and an
 * uncorrectable ECC error count. Every getter calls WormAPIJNI with the stored pointer instead of
 * caching values, so the summary must stay open while it is read. delete, close and finalize free
 * it at most once when owned.
 */
package com.dravozo.wormapi;

import java.io.Closeable;

public class WormFlashHealthSummary implements Closeable {
  protected transient boolean swigCMemOwn;
  private transient long swigCPtr;

  public WormFlashHealthSummary(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(WormFlashHealthSummary obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  @SuppressWarnings("deprecation")
  public void close() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        WormAPIJNI.delete_WormFlashHealthSummary(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public void finalize() {
    delete();
  }

  public boolean needsReplacement() {
    return WormAPIJNI.WormFlashHealthSummary_needsReplacement(swigCPtr, this);
  }

  /**
   * Percentages arrive as short, and the getter passes on whatever the native side reports without
   * range checks.
   */
  public short percentageRemainingEraseCounts() {
    return WormAPIJNI.WormFlashHealthSummary_percentageRemainingEraseCounts(swigCPtr, this);
  }

  public short percentageRemainingSpareBlocks() {
    return WormAPIJNI.WormFlashHealthSummary_percentageRemainingSpareBlocks(swigCPtr, this);
  }

  public short percentageRemainingTenYearsDataRetention() {
    return WormAPIJNI.WormFlashHealthSummary_percentageRemainingTenYearsDataRetention(swigCPtr, this);
  }

  public long uncorrectableEccErrors() {
    return WormAPIJNI.WormFlashHealthSummary_uncorrectableEccErrors(swigCPtr, this);
  }

}
