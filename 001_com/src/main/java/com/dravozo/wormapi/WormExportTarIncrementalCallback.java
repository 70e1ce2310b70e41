/*
 * Java side of a native incremental export callback: onNewData receives each data chunk with a
 * first and a last signature counter. It is a SWIG director, so the no-arg constructor connects
 * this instance and a subclass override receives native calls. The base method forwards to native
 * code.
 */
package com.dravozo.wormapi;

import java.io.Closeable;

public class WormExportTarIncrementalCallback implements Closeable {
  protected transient boolean swigCMemOwn;
  private transient long swigCPtr;

  public WormExportTarIncrementalCallback(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(WormExportTarIncrementalCallback obj) {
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
        WormAPIJNI.delete_WormExportTarIncrementalCallback(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public void finalize() {
    delete();
  }

  public int onNewData(byte[] data, long firstSignatureCounter, long lastSignatureCounter) {
    return WormAPIJNI.WormExportTarIncrementalCallback_onNewData(swigCPtr, this, data, firstSignatureCounter, lastSignatureCounter);
  }

  public void swigDirectorDisconnect() {
    swigCMemOwn = false;
    delete();
  }

  /**
   * Hands freeing to the native side: with swigCMemOwn false, delete and finalize drop the pointer
   * without deleting the native object; swigTakeOwnership reverses this.
   */
  public void swigReleaseOwnership() {
    swigCMemOwn = false;
    WormAPIJNI.WormExportTarIncrementalCallback_change_ownership(this, swigCPtr, false);
  }

  public void swigTakeOwnership() {
    swigCMemOwn = true;
    WormAPIJNI.WormExportTarIncrementalCallback_change_ownership(this, swigCPtr, true);
  }

  public WormExportTarIncrementalCallback() {
    this(WormAPIJNI.new_WormExportTarIncrementalCallback(), true);
    WormAPIJNI.WormExportTarIncrementalCallback_director_connect(this, swigCPtr, true, true);
  }

}
