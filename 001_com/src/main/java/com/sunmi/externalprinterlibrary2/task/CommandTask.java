/*
 * Sends a raw command array to the device port on the executing thread in 1024-byte chunks,
 * reading no reply.
 */
package com.sunmi.externalprinterlibrary2.task;

import com.sunmi.externalprinterlibrary2.io.DevicePort;

/**
 * 指令任务，发送指令到打印机
 */
public class CommandTask extends BaseTask {

    private static final int BUFFER_NUM = 1024;

    public CommandTask(DevicePort devicePort, byte[] command) {
        super(devicePort, command, Priority.LOW);
    }

    @Override
    public void run() {
        byte[] buffer = new byte[BUFFER_NUM];
        // Example: 2500 bytes gives delta 2 full chunks and left 452. The remainder goes out in
        // its own exact-size array, so it carries no leftover bytes from the shared buffer.
        int delta = sendData.length / BUFFER_NUM;
        int left = sendData.length % BUFFER_NUM;
        int j = 0;
        for (; j < delta; j++) {
            System.arraycopy(sendData, j * BUFFER_NUM, buffer, 0, BUFFER_NUM);
            devicePort.sendData(buffer);
        }
        if (left > 0) {
            byte[] bs = new byte[left];
            System.arraycopy(sendData, j * BUFFER_NUM, bs, 0, bs.length);
            devicePort.sendData(bs);
        }
    }
}
