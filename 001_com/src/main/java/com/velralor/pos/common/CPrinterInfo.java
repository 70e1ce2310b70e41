/*
 * Holds one printer's settings as public fields, set one by one after the empty constructor or all
 * at once through the full constructor, which copies each argument to the field of the same
 * meaning.
 */
package com.velralor.pos.common;

/**
 * Daten eines Druckers (Tabelle printer)
 */
public class CPrinterInfo {
	public String Name;
	public String ipAddr;
	public String type;
	public boolean sound;
	public int drawer;
	public int connect_mode;
	public String DisplayName;
	public boolean control;

	public CPrinterInfo() {
	}

	public CPrinterInfo(String aName, String aIpAddr, String aType, boolean aSound, int aDrawer, int aConnectMode, String aDisplayName, boolean aControl) {
		Name = aName;
		ipAddr = aIpAddr;
		type = aType;
		sound = aSound;
		drawer = aDrawer;
		connect_mode = aConnectMode;
		DisplayName = aDisplayName;
		control = aControl;
	}
}
