// Stand-in for the Epson ePOS2 SDK class com.epson.epos2.discovery.FilterOption (vendor jar + libepos2.so, not on Maven);
// only the members the app uses, no device behind it.
package com.epson.epos2.discovery;

public class FilterOption {
    private int deviceModel, deviceType, epsonFilter, portType;

    public void setDeviceModel(int value) { deviceModel = value; }
    public int getDeviceModel() { return deviceModel; }
    public void setDeviceType(int value) { deviceType = value; }
    public int getDeviceType() { return deviceType; }
    public void setEpsonFilter(int value) { epsonFilter = value; }
    public int getEpsonFilter() { return epsonFilter; }
    public void setPortType(int value) { portType = value; }
    public int getPortType() { return portType; }
}
