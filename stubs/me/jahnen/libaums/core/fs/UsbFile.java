/*
 * Stands in for me.jahnen.libaums.core.fs.UsbFile of libaums (USB mass storage library, not served
 * here). TSESwissbitInterface only declares a field of this type.
 */
package me.jahnen.libaums.core.fs;

public interface UsbFile {
}
