// Stand-in for the Epson ePOS2 SDK class com.epson.epos2.discovery.DeviceInfo (vendor jar + libepos2.so, not on Maven);
// only the members the app uses, no device behind it.
package com.epson.epos2.discovery;

/** One device a discovery found. */
public class DeviceInfo {
    private final int deviceType;
    private final String target, deviceName, ipAddress, bdAddress;

    public DeviceInfo(int deviceType, String target, String deviceName, String ipAddress, String bdAddress) {
        this.deviceType = deviceType;
        this.target = target;
        this.deviceName = deviceName;
        this.ipAddress = ipAddress;
        this.bdAddress = bdAddress;
    }

    public int getDeviceType() { return deviceType; }
    public String getTarget() { return target; }
    public String getDeviceName() { return deviceName; }
    public String getIpAddress() { return ipAddress; }
    public String getBdAddress() { return bdAddress; }
}
