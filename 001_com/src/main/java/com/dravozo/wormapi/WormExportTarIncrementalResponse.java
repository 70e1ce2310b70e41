/*
 * Read-only view of a native incremental export result: whether all data was exported, a first and
 * a last signature counter, and a newState byte array. Each accessor queries the native object
 * anew through WormAPIJNI, so values must be read before close or delete zeroes the pointer.
 */
package com.dravozo.wormapi;

import java.io.Closeable;

public class WormExportTarIncrementalResponse implements Closeable {
  protected transient boolean swigCMemOwn;
  private transient long swigCPtr;

  public WormExportTarIncrementalResponse(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(WormExportTarIncrementalResponse obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  public boolean allDataExported() {
    return WormAPIJNI.WormExportTarIncrementalResponse_allDataExported(swigCPtr, this);
  }

  @SuppressWarnings("deprecation")
  public void close() {
    delete();
  }

  /**
   * Frees the native result only when this wrapper owns it; a wrapper built with cMemoryOwn false
   * just forgets the pointer.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        WormAPIJNI.delete_WormExportTarIncrementalResponse(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public void finalize() {
    delete();
  }

  public long firstSignatureCounter() {
    return WormAPIJNI.WormExportTarIncrementalResponse_firstSignatureCounter(swigCPtr, this);
  }

  public long lastSignatureCounter() {
    return WormAPIJNI.WormExportTarIncrementalResponse_lastSignatureCounter(swigCPtr, this);
  }

  public byte[] newState() {
    return WormAPIJNI.WormExportTarIncrementalResponse_newState(swigCPtr, this);
  }

}
