// Stand-in for com.sunmi.externalprinterlibrary2.task.BaseTask of the Sunmi external (cloud) printer SDK, externalprinterlibrary2 (vendor aar, not on Maven);
// only the members the app and the library pieces in the tree use.
package com.sunmi.externalprinterlibrary2.task;

import com.sunmi.externalprinterlibrary2.io.DevicePort;

/** A job for a printer's queue: the bytes to send, its priority and its queue number. */
public abstract class BaseTask implements Runnable {
    public enum Priority { HIGH, NORMAL, LOW }

    protected final DevicePort devicePort;
    protected final byte[] sendData;
    public final Priority priority;
    public long SEQ;

    public BaseTask(DevicePort devicePort, byte[] sendData, Priority priority) {
        this.devicePort = devicePort;
        this.sendData = sendData;
        this.priority = priority;
    }
}
