/*
 * Builds raw printer command byte sequences as static, stateless helpers that callers concatenate
 * and send to the printer in order. Fixed commands return a short literal array. Parameterised
 * ones place the argument in the last byte(s). The payload commands prepend a command header to
 * the caller's data through BytesUtil.byteMerger.
 */
package com.sunmi.externalprinterlibrary2.utils;

public class EscUtil {
    public static byte TAB = 0x09;

    /*****************************************************************************************************/
    //Line Setting
    public static byte[] setDefaultLineSpace() {
        return new byte[]{0x1B, 0x32};
    }

    public static byte[] setLineSpace(int space) {
        return new byte[]{};
    }

//    ESC
    public static byte[] skipDots(int dot) {
        // The int argument is narrowed to a single byte, so only its low 8 bits reach the printer:
        // 30 sends 30, 256 sends 0 and 300 sends 44. The same narrowing applies to every (byte)
        // parameter in this class.
        return new byte[]{0x1B, 0x4A, (byte) dot};
    }

    public static byte[] skipLine(int line) {
        // The line count is one byte, so a request above 255 wraps just like skipDots.
        return new byte[]{0x1B, 0x64, (byte) line};
    }

    public static byte[] setLeftSpace(int space) {
        return new byte[]{};
    }

    public static byte[] setZoom(int widthTimes, int heightTimes) {
        return new byte[]{};
    }

    public static byte[] setAlign(int align) {
        // The align value is passed through unchecked as the third byte. Its meaning is whatever
        // the printer assigns to that byte.
        return new byte[]{0x1B, 0x61, (byte) align};
    }

//    ESC
    public static byte[] setBold(int isBold) {
        // Takes an int rather than a boolean, so the caller supplies the numeric on/off value that
        // the printer expects.
        return new byte[]{0x1B, 0x47, (byte) isBold};
    }

    public static byte[] setInverse(int isInverse) {
        // Starts with 0x1D (ASCII GS) rather than 0x1B (ESC), unlike the neighbouring style
        // commands.
        return new byte[]{0x1D, 0x42, (byte)isInverse};
    }

//    ESC
    public static byte[] setUnderline(int underline) {
        return new byte[]{0x1B, 0x2D, (byte) underline};
    }

    public static byte[] setUpside(int upside) {
        return new byte[]{0x1B, 0x7B, (byte) upside};
    }

    /*****************************************************************************************************/
    //Text Set
    public static byte[] setCodePage(int codePage) {
        // Changes how later text bytes are interpreted, so it has to be sent before the text it
        // should apply to.
        return new byte[]{0x1B, 0x74, (byte) codePage};
    }

    /*****************************************************************************************************/
    //Print Text
    public static byte[] printBitmap(byte[] data) {
        return BytesUtil.byteMerger(new byte[]{}, data);
    }

    /*****************************************************************************************************/
    //Barcode Set
    public static byte[] getBarcodeHeight(int dotHeight) {
        // Barcode height, width and HRI are separate commands with no effect of their own; send
        // them before printBarcode so the barcode picks them up.
        return new byte[]{0x1D, 0x68, (byte) dotHeight};
    }

    public static byte[] getBarcodeWidth(int dotWidth) {
        return new byte[]{0x1D, 0x77, (byte) dotWidth};
    }

    public static byte[] getBarcodeHri(int quality) {
        return new byte[]{0x1D, 0x48, (byte) quality};
    }

    /*****************************************************************************************************/
    //Print Barcode
    public static byte[] printBarcode(int barcodeType, int contentSize, byte[] content) {
        // contentSize is written as one byte and is not checked against content.length, so the
        // caller keeps the two equal. A length of 300 would be sent as 44.
        return BytesUtil.byteMerger(new byte[]{0x1D, 0x6B, (byte) barcodeType, (byte) contentSize}, content);
    }

    /*****************************************************************************************************/
    //QR Code Set
    public static byte[] getQrcodeSize(int dotCode) {
        return new byte[]{};
    }

    public static byte[] getQrcodeError(int level) {
        return new byte[]{};
    }

    /*****************************************************************************************************/
    //Print QR Code
    public static byte[] getQrcode(byte[] data) {
        // The two length bytes are low byte first and count the data plus the three fixed bytes
        // that follow them. For 10 data bytes, 13 gives 13 and 0. For 300 bytes, 303 gives 47 and
        // 1. Nothing limits the length, so past 65532 bytes the high byte wraps.
        return BytesUtil.byteMerger(new byte[]{0x1d, (byte) 0x28, 0x6b, (byte) ((data.length + 3) % 256), (byte) ((data.length + 3) / 256),
                0x31, 0x50, 0x30}, data);
    }

    public static byte[] printQrcode() {
        return new byte[]{};
    }

    /*****************************************************************************************************/
    //Initialize
//    ESC
    public static byte[] init() {
        return new byte[]{0x1B, 0x40};
    }

    /*****************************************************************************************************/
    //Label Cutting
    public static byte[] cut(int cutType) {
        // The cut type is a single byte; cutMore adds a second byte for the distance.
        return new byte[]{0x1D, 0x56, (byte) cutType};
    }

    public static byte[] cutMore(int cutType, int distance) {
        // Both cutType and distance are narrowed to one byte each.
        return new byte[]{0x1D, 0x56, (byte) cutType, (byte) distance};
    }

    /*****************************************************************************************************/
    //Custom Method
    public static byte[] customSetFont(int size, int style) {
        // Uses the same length scheme as getQrcode: the bytes 3,0 are a low-first count of the
        // three bytes (6, size, style) that follow.
        return new byte[]{0x1D, 0x28, 0x45, 3, 0, 6, (byte) size, (byte) style};
    }
    public static byte[] customSpeed(int gear) {
        return new byte[]{};
    }

    public static byte[] customDensity(int value) {
        return new byte[]{};
    }

    public static byte[] customCutter(int value) {
        return new byte[]{};
    }

    public static byte[] customGetId() {
        return new byte[]{};
    }

    public static byte[] customQueryId(byte[] id) {
        return BytesUtil.byteMerger(new byte[]{}, id);
    }

    public static byte[] customQueryStatus() {
        return new byte[]{};
    }

    public static byte[] customQuerySn() {
        return new byte[]{};
    }

    public static byte[] customQueryModel() {
        return new byte[]{};
    }

    public static byte[] openCash() {
        return new byte[]{};
    }

    /*****************************************************************************************************/
    //输出实时控制命令
    public static final byte[] REAL_TIME = new byte[]{};

    /*****************************************************************************************************/
    //Page Mode
// ESC
    public static byte[] enterPageMode() {
        // Page-mode commands below are meant to be sent between this call and printAndExitPageMode
        // or exitPageMode.
        return new byte[]{0x1B, 0x4C};
    }

    public static byte[] clearInPageMode() {
        return new byte[]{0x18};
    }

    public static byte[] printAndExitPageMode() {
        // A lone 0x0C, whereas printInPageMode sends 0x1B 0x0C. The two differ only by the leading
        // ESC byte, so dropping or adding that byte swaps one command for the other.
        return new byte[]{0x0C};
    }

//    ESC
    public static byte[] setPrintDirectionInPageMode(int direction) {
        // The direction is one unvalidated byte.
        return new byte[]{0x1B, 0x54, (byte) direction};
    }

    public static byte[] setPrintAreaInPageMode(int x, int y, int width, int height) {
        return new byte[]{};
    }

    public static byte[] exitPageMode() {
        return new byte[]{0x1B, 0x53};
    }

    public static byte[] printInPageMode() {
        return new byte[]{0x1B, 0x0C};
    }

    public static byte[] setRelativePrintPositionInPageMode(int offset) {
        return new byte[]{};
    }

    public static byte[] setAbsolutePrintPositionInPageMode(int offset) {
        return new byte[]{};
    }

    public static byte[] moveAbsolutePos(int pos) {
        return new byte[]{};
    }

    public static byte[] moveRelativePos(int pos) {
        return new byte[]{};
    }

    /*****************************************************************************************************/
    //Mark
    public static byte[] printArea(int lines) {
        return new byte[]{};
    }
}
