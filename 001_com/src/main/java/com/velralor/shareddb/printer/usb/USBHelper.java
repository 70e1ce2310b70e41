/*
 * Looks up a USB device's serial number and asks the user for USB permission. resolveUsbSerial
 * first tries the platform getter on API 31 and later, then falls back to reading the serial
 * string descriptor directly over a short-lived device connection. Both paths need permission, so
 * without it the result is null. requestPermission only starts the asynchronous request, so
 * callers must resolve the serial again once permission is granted.
 */
package com.velralor.shareddb.printer.usb;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;
import android.os.Build;

import androidx.annotation.Nullable;

import java.nio.charset.StandardCharsets;

public class USBHelper {

    /**
     * Reads the serial number string straight from the device's USB descriptors
     * (GET_DESCRIPTOR requests). Needs USB permission.
     */
    @Nullable
    private static String readSerialFromDescriptors(UsbManager manager, UsbDevice device) {
        // openDevice cannot work without permission, so the method stops before any connection is
        // attempted.
        if (!manager.hasPermission(device)) {
            return null;
        }
        UsbDeviceConnection connection = manager.openDevice(device);
        if (connection == null) {
            return null;
        }
        try {
            byte[] deviceDescriptor = new byte[18];
            // Standard GET_DESCRIPTOR (request 0x06) with wValue 0x0100 asks for descriptor type
            // 1, index 0, which is the 18-byte device descriptor; each transfer times out after
            // 200 ms.
            int devLen = connection.controlTransfer(
                    UsbConstants.USB_DIR_IN | UsbConstants.USB_TYPE_STANDARD,
                    0x06,
                    0x0100,
                    0,
                    deviceDescriptor,
                    deviceDescriptor.length,
                    200);
            if (devLen < 18) {
                return null;
            }
            // Byte 16 of the device descriptor is iSerialNumber, and a value of 0 means the device
            // has no serial string.
            int iSerial = deviceDescriptor[16] & 0xff;
            if (iSerial == 0) {
                return null;
            }
            byte[] langBuf = new byte[255];
            // US English is used whenever the language table cannot be read.
            int languageId = 0x0409;
            // String descriptor index 0 holds the supported language IDs, with the first one
            // stored little-endian in bytes 2 and 3; for example, bytes 0x09 and 0x04 give 0x0409.
            int langLen = connection.controlTransfer(
                    UsbConstants.USB_DIR_IN | UsbConstants.USB_TYPE_STANDARD,
                    0x06,
                    0x0300,
                    0,
                    langBuf,
                    langBuf.length,
                    200);
            if (langLen >= 4 && (langBuf[1] & 0xff) == 0x03) {
                languageId = ((langBuf[3] & 0xff) << 8) | (langBuf[2] & 0xff);
            }
            byte[] strBuf = new byte[255];
            // wValue 0x0300 | iSerial selects the serial string in the chosen language.
            int strLen = connection.controlTransfer(
                    UsbConstants.USB_DIR_IN | UsbConstants.USB_TYPE_STANDARD,
                    0x06,
                    0x0300 | iSerial,
                    languageId,
                    strBuf,
                    strBuf.length,
                    200);
            // Byte 1 must be 0x03, the string descriptor type.
            if (strLen < 2 || (strBuf[1] & 0xff) != 0x03) {
                return null;
            }
            // Byte 0 is the descriptor's own length, clamped to the bytes actually received before
            // the 2-byte header is skipped; for example, length 26 leaves 24 bytes, which is 12
            // UTF-16LE characters.
            int descLen = strBuf[0] & 0xff;
            int useLen = Math.min(descLen, strLen);
            String serial = new String(strBuf, 2, Math.max(0 , useLen - 2), StandardCharsets.UTF_16LE).trim();
            if (!serial.isEmpty()) {
                return serial;
            }
        } finally {
            // The connection is closed on every exit, including the early returns and any
            // exception.
            connection.close();
        }
        return null;
    }

    /**
     * Returns true only if permission is already held; otherwise it sends the request, returns
     * false, and the outcome arrives later as a broadcast with the given action.
     */
    public static boolean requestPermission(
            Context context,
            UsbManager currentUsbManager,                                      UsbDevice device
    ) {
        if (!currentUsbManager.hasPermission(device)) {
            PendingIntent permissionIntent = PendingIntent
                    .getBroadcast(
                            context,
                            0,
                            new Intent("com.velralor.pos.USB_PERMISSION"),
                            PendingIntent.FLAG_IMMUTABLE
                    );
            currentUsbManager.requestPermission(device, permissionIntent);
            return false;
        }
        return true;
    }

    public static String resolveUsbSerial(UsbManager manager, UsbDevice device) {
        // The serial getter may throw SecurityException here, and a blank result falls through to
        // the descriptor read, which also covers older API levels.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && manager.hasPermission(device)) {
            try {
                String serial = device.getSerialNumber();
                if (serial != null && !serial.trim().isEmpty()) {
                    return serial.trim();
                }
            } catch (SecurityException ignored) {
                // Permission missing for serial read (API 31+)
            }
        }
        String fromDescriptor = readSerialFromDescriptors(manager, device);
        if (fromDescriptor != null) {
            return fromDescriptor;
        }
        return null;
    }
}
