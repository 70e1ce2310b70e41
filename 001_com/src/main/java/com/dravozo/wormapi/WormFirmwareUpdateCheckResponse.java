/*
 * Native result of a firmware update check: whether an update is available and a download URL,
 * each fetched through WormAPIJNI on every call. delete, close and finalize release the native
 * object at most once, and only when this wrapper owns it.
 */
package com.dravozo.wormapi;

import java.io.Closeable;

public class WormFirmwareUpdateCheckResponse implements Closeable {
  protected transient boolean swigCMemOwn;
  private transient long swigCPtr;

  public WormFirmwareUpdateCheckResponse(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(WormFirmwareUpdateCheckResponse obj) {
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
        WormAPIJNI.delete_WormFirmwareUpdateCheckResponse(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  /**
   * The string is produced by the native call on each invocation rather than stored here.
   */
  public String downloadUrl() {
    return WormAPIJNI.WormFirmwareUpdateCheckResponse_downloadUrl(swigCPtr, this);
  }

  public void finalize() {
    delete();
  }

  public boolean isAvailable() {
    return WormAPIJNI.WormFirmwareUpdateCheckResponse_isAvailable(swigCPtr, this);
  }

}
