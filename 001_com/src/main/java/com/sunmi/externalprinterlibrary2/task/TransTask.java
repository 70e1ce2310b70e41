/*
 * Sends a print job to the device port in 1024-byte pieces, then polls the printer and reports the
 * outcome once through the optional callback. run first probes the link and reconnects if the
 * probe is silent and the port reports disconnected. After sending, it asks for a four-byte job
 * id, then alternates batches of ten job-state queries with a full printer-status check, for at
 * most ten rounds. All replies are read into one shared buffer, which is zeroed before each read.
 */
package com.sunmi.externalprinterlibrary2.task;

import android.os.SystemClock;

import com.sunmi.externalprinterlibrary2.ResultCallback;
import com.sunmi.externalprinterlibrary2.io.DevicePort;
import com.sunmi.externalprinterlibrary2.style.CloudPrinterStatus;
import com.sunmi.externalprinterlibrary2.utils.EscUtil;

import java.util.Arrays;

/**
 * 数据传输任务，发送完成后会检查是否打印完成或者打印机状态
 */
public class TransTask extends BaseTask {

    private static final int BUFFER_SIZE = 1024;
    private static final int RETRY_TIME = 5;

    private final byte[] buffer = new byte[BUFFER_SIZE];
    private final ResultCallback callback;

    public TransTask(DevicePort devicePort, byte[] data, ResultCallback callback) {
        super(devicePort, data, Priority.LOW);
        this.callback = callback;
    }

    /**
     * After a 100 ms pause, reads one status byte and tests its bits in a fixed order: bit 5
     * cover, bit 1 out of paper, bit 3 jam, then bits 4, 6 and 7. Only if none of those is set
     * does 4 or 5 mean near out of paper and 0 or 1 mean running. Example: 0x22 has bits 1 and 5
     * set and yields COVER. A reply of more than one byte counts as running. With no reply, the
     * result is OFFLINE only if the port reports disconnected.
     */
    private CloudPrinterStatus checkPrinter() {
        SystemClock.sleep(100);
        // Received data is flushed before each query so that the read which follows is meant to
        // return this query's reply.
        devicePort.flushRecv();
        int status = devicePort.sendData(EscUtil.customQueryStatus());
        if (status > 0) {
            Arrays.fill(buffer, (byte) 0);
            int len = devicePort.recvData(buffer);
            if (len == 1) {
                int value = buffer[0];
                if (((value >> 5) & 1) == 1) {
                    return CloudPrinterStatus.COVER;
                } else if (((value >> 1) & 1) == 1) {
                    return CloudPrinterStatus.OUT_PAPER;
                } else if (((value >> 3) & 1) == 1) {
                    return CloudPrinterStatus.JAM_PAPER;
                } else if (((value >> 4) & 1) == 1) {
                    return CloudPrinterStatus.PICK_PAPER;
                } else if (((value >> 6) & 1) == 1) {
                    return CloudPrinterStatus.OVER_HOT;
                } else if (((value >> 7) & 1) == 1) {
                    return CloudPrinterStatus.MOTOR_HOT;
                } else if (value == 4 || value == 5) {
                    return CloudPrinterStatus.NEAR_OUT_PAPER;
                } else if (value == 0 || value == 1) {
                    return CloudPrinterStatus.RUNNING;
                }
                return CloudPrinterStatus.UNKNOWN;
            } else if (len > 0) {
                return CloudPrinterStatus.RUNNING;
            }
        }
        if (!devicePort.isConnected()) {
            return CloudPrinterStatus.OFFLINE;
        }
        return CloudPrinterStatus.UNKNOWN;
    }

    /**
     * Returns the printer's single reply byte for the job with this id as a signed value. Returns
     * -1 when the send reports no bytes or the reply is not exactly one byte.
     */
    private int checkTask(byte[] key) {
        SystemClock.sleep(100);
        devicePort.flushRecv();
        int state = devicePort.sendData(EscUtil.customQueryId(key));
        int result = -1;
        if (state > 0) {
            Arrays.fill(buffer, (byte) 0);
            int len = devicePort.recvData(buffer);
            if (len == 1) {
                result = buffer[0];
            }
        }
        return result;
    }

    /**
     * Waits 600 ms after the data has gone out, then requests the job id up to five times with no
     * pause between tries. Returns a copy of the reply only when it is exactly four bytes;
     * otherwise returns null.
     */
    private byte[] getPrintId() {
        SystemClock.sleep(600);
        int retry = RETRY_TIME;
        while (retry > 0) {
            int status;
            devicePort.flushRecv();
            status = devicePort.sendData(EscUtil.customGetId());
            if (status > 0) {
                Arrays.fill(buffer, (byte) 0);
                int len = devicePort.recvData(buffer);
                if (len == 4) {
                    return Arrays.copyOf(buffer, 4);
                }
            }
            retry--;
        }
        return null;
    }

    /**
     * Any reply bytes count as proof the link works. reconnect is called only when nothing came
     * back and the port also reports disconnected.
     */
    private void updatePrinter() {
        devicePort.flushRecv();
        int info = devicePort.sendData(EscUtil.REAL_TIME);
        boolean detected = false;
        if (info > 0) {
            Arrays.fill(buffer, (byte) 0);
            info = devicePort.recvData(buffer);
            if (info > 0) {
                detected = true;
            }
        }
        if (!detected && !devicePort.isConnected()) {
            devicePort.reconnect();
        }
    }

    @Override
    public void run() {
        updatePrinter();

        // 发送打印数据
        int lastByte = sendData.length;
        int pos = 0;
        while (pos < sendData.length) {
            byte[] temp;
            // Example: 2500 bytes go out as 1024, 1024, then 452. The loop ends when pos reaches
            // the array length.
            if (lastByte > BUFFER_SIZE) {
                temp = new byte[BUFFER_SIZE];
                System.arraycopy(sendData, pos, temp, 0, temp.length);
                pos += BUFFER_SIZE;
                lastByte -= BUFFER_SIZE;
            } else {
                temp = new byte[lastByte];
                System.arraycopy(sendData, pos, temp, 0, temp.length);
                pos += lastByte;
            }
            devicePort.sendData(temp);
        }

        byte[] id = getPrintId();
        if (id == null) {
            if (callback != null)
                callback.onFailed(CloudPrinterStatus.UNKNOWN);
            return;
        }

        // Runs at most 10 rounds of 10 job queries, each query waiting 100 ms, so the polling
        // takes at least ten seconds before giving up.
        int retry = 10;
        while (retry > 0) {
            int query = 10;
            int result;
            while (query > 0) {
                result = checkTask(id);
                // A -1 reply while the port is still connected just uses up one query.
                if (result == -1) {
                    if (!devicePort.isConnected()) {
                        if (callback != null) {
                            callback.onFailed(CloudPrinterStatus.OFFLINE);
                        }
                        return;
                    }
                } else if (result == 0) {
                    if (callback != null) {
                        callback.onFailed(CloudPrinterStatus.RUNNING);
                    }
                    return;
                } else if (result == 1 || result == 2) {
                } else if (result == 3) {
                    // State 3 is the only state that ends polling with success.
                    if (callback != null) {
                        callback.onComplete();
                    }
                    return;
                } else {
                    if (callback != null) {
                        callback.onFailed(CloudPrinterStatus.UNKNOWN);
                    }
                    return;
                }
                // States 1 and 2, and -1 on a live connection, reach this line and consume one
                // query.
                query--;
            }
            // After each batch of ten queries, any printer status other than RUNNING ends the job
            // with that status.
            CloudPrinterStatus status = checkPrinter();
            if (status != CloudPrinterStatus.RUNNING) {
                if (callback != null) {
                    callback.onFailed(status);
                }
                return;
            }
            retry--;
        }
        // If all rounds run out without a decisive state, the job is still reported as complete.
        if (callback != null) {
            callback.onComplete();
        }
    }
}
