/*
 * Accessors for a USB stream's file descriptor, packet size and endpoint address.
 */
package com.velralor.shareddb.printer.usb;

public interface UsbSerialStream {

    int getFileDescriptor();

    int getMaxPacketSize();

    int getEndpointAddress();
}
