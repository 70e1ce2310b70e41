/*
 * Holds one printer's identity: a display name plus a Bluetooth MAC, a network address and port,
 * or a USB vendor and product id, depending on which constructor is used. Fields that constructor
 * leaves unset keep their Java defaults of null or 0.
 */
package com.sunmi.externalprinterlibrary2.printer;

/**
 * 打印机信息，包含 蓝牙,WiFi等
 */
@SuppressWarnings("unused")
public class CloudPrinterInfo {

    /**
     * Name prefix that BtHelper requires before it reports a discovered Bluetooth device as a
     * printer.
     */
    public static final String CLOUD_PRINTER = "CloudPrint_";

    public String name;
    public String mac; //蓝牙打印机时会通过搜索获得
    public String address; //网口打印机
    public int port; //网口打印机
    public int vid; //USB打印机
    public int pid; //USB打印机

    public CloudPrinterInfo(String name, String mac) {
        this.name = name;
        this.mac = mac;
    }

    public CloudPrinterInfo(String name, String address, int port) {
        this.name = name;
        this.address = address;
        this.port = port;
    }

    public CloudPrinterInfo(String name, int vid, int pid) {
        this.name = name;
        this.vid = vid;
        this.pid = pid;
    }

    @Override
    public String toString() {
        return "CloudPrinterInfo{" +
                "name='" + name + '\'' +
                ", vid=" + vid +
                ", pid=" + pid +
                ", mac='" + mac + '\'' +
                ", address='" + address + '\'' +
                ", port=" + port +
                '}';
    }
}
