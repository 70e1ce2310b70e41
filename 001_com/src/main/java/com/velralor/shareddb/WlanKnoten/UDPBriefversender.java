/*
 * Sends one Brief by UDP to the given socket address and returns an int result.
 */
package com.velralor.shareddb.WlanKnoten;

import java.net.SocketAddress;

public interface UDPBriefversender
{
    public int UDPversenden(Brief aBrief,SocketAddress parammulticast4000);
}
