/*
 * Java side of a native callback that receives export data through onNewData. The no-arg
 * constructor creates the native object and connects it as a SWIG director, so native calls reach
 * an onNewData override in a subclass. The base method forwards to the native implementation. The
 * ownership methods decide whether delete frees the native object.
 */
package com.dravozo.wormapi;

import java.io.Closeable;

public class WormExportTarCallback implements Closeable {
  protected transient boolean swigCMemOwn;
  private transient long swigCPtr;

  public WormExportTarCallback(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(WormExportTarCallback obj) {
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
        WormAPIJNI.delete_WormExportTarCallback(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public void finalize() {
    delete();
  }

  public int onNewData(byte[] data) {
    return WormAPIJNI.WormExportTarCallback_onNewData(swigCPtr, this, data);
  }

  /**
   * Ownership is cleared first, so delete only zeroes the pointer and leaves the native object
   * alive.
   */
  public void swigDirectorDisconnect() {
    swigCMemOwn = false;
    delete();
  }

  public void swigReleaseOwnership() {
    swigCMemOwn = false;
    WormAPIJNI.WormExportTarCallback_change_ownership(this, swigCPtr, false);
  }

  public void swigTakeOwnership() {
    swigCMemOwn = true;
    WormAPIJNI.WormExportTarCallback_change_ownership(this, swigCPtr, true);
  }

  public WormExportTarCallback() {
    this(WormAPIJNI.new_WormExportTarCallback(), true);
    WormAPIJNI.WormExportTarCallback_director_connect(this, swigCPtr, true, true);
  }

}
