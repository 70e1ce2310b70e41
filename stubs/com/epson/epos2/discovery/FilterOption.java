// Stand-in for the Epson ePOS2 SDK class com.epson.epos2.discovery.FilterOption (vendor jar + libepos2.so, not on Maven);
// only the members the app uses, no device behind it.
package com.epson.epos2.discovery;

/** The search filter the app sets; the discovery stand-in reports only the devices handed to it, unfiltered, so nothing reads it back. */
public class FilterOption {
    private int deviceModel, deviceType, epsonFilter, portType;

    public void setDeviceModel(int value) { deviceModel = value; }
    public void setDeviceType(int value) { deviceType = value; }
    public void setEpsonFilter(int value) { epsonFilter = value; }
    public void setPortType(int value) { portType = value; }
}
