/*
 * Serializable wrapper pairing a Brief with the time it was added and the time it was last sent,
 * which starts at 0.
 */
package com.velralor.shareddb.WlanKnoten;

import java.io.Serializable;

public class StapelBrief implements Serializable
{
    private static final long serialVersionUID = -5007837148101380112L;

    Brief brief;
    long addzeit;
    long letztesendezeit;

    public StapelBrief(Brief param, long zeit)
    {
        this.brief=param;
        this.addzeit=zeit;
        this.letztesendezeit=0;
    }
}
