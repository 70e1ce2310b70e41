/*
 * Wraps one native entry reached through WormAPIJNI: swigCPtr is the native pointer and
 * swigCMemOwn says whether this wrapper must free it. Every accessor passes the pointer to a
 * native call. next returns nothing and moves the same object onward, so id, type and the read
 * methods report whatever entry it holds at that moment.
 */
package com.dravozo.wormapi;

import java.io.Closeable;

public class WormEntry implements Closeable {
  protected transient boolean swigCMemOwn;
  private transient long swigCPtr;

  public WormEntry(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(WormEntry obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  @SuppressWarnings("deprecation")
  public void close() {
    delete();
  }

  /**
   * Synchronized and repeatable: the pointer is zeroed and the own flag cleared, so close and
   * finalize together free the native object at most once.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        WormAPIJNI.delete_WormEntry(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public void finalize() {
    delete();
  }

  public long id() {
    return WormAPIJNI.WormEntry_id(swigCPtr, this);
  }

  public boolean isValid() {
    return WormAPIJNI.WormEntry_isValid(swigCPtr, this);
  }

  public long logMessageLength() {
    return WormAPIJNI.WormEntry_logMessageLength(swigCPtr, this);
  }

  public void next() {
    WormAPIJNI.WormEntry_next(swigCPtr, this);
  }

  public long processDataLength() {
    return WormAPIJNI.WormEntry_processDataLength(swigCPtr, this);
  }

  public byte[] readLogMessage() {
    return WormAPIJNI.WormEntry_readLogMessage(swigCPtr, this);
  }

  public byte[] readProcessData() {
    return WormAPIJNI.WormEntry_readProcessData(swigCPtr, this);
  }

  public WormEntryType type() {
    return WormEntryType.swigToEnum(WormAPIJNI.WormEntry_type(swigCPtr, this));
  }

}
